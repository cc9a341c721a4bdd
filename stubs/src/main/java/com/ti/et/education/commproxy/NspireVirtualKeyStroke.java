/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * A key stroke sent to a TI-Nspire node.
 */
public class NspireVirtualKeyStroke implements IEvent {
	/** Command that announces a key stroke packet to the node */
	public static final byte[] VIRTUAL_KEY_STROKE_EVENT_COMMAND = { (byte) 0x01, (byte) 0x00 };

	private final int eventType;
	private final byte[] keyCode;

	/**
	 * @param eventType
	 *            event type
	 * @param keyCode
	 *            the three key bytes
	 */
	public NspireVirtualKeyStroke(int eventType, byte[] keyCode) {
		this.eventType = eventType;
		this.keyCode = keyCode;
	}

	public int getEventType() {
		return eventType;
	}

	public byte[] getKeyCode() {
		return keyCode;
	}
}
