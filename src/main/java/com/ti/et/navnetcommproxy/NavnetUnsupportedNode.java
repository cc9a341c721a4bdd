package com.ti.et.navnetcommproxy;

import com.ti.et.education.commproxy.IUnsupportedNodeID;

/**
 * Implements IDs of connected NavNet nodes whose type is not supported.
 * 
 */

public class NavnetUnsupportedNode implements IUnsupportedNodeID {

	/** Device code (1 byte) */
	private byte deviceCode;
	/** Whether the node is connected wirelessly */
	private boolean isWireless;
	/** Handle object containing the handle for this object */
	private Object handle;

	/**
	 * Create an unsupported node ID.
	 * 
	 * @param deviceCode
	 *            NavNet device code
	 * @param isWireless
	 *            true if the node is connected wirelessly
	 */
	public NavnetUnsupportedNode(byte deviceCode, boolean isWireless) {
		super();
		this.deviceCode = deviceCode;
		this.isWireless = isWireless;
	}

	/**
	 * Returns the handle object containing the handle
	 * 
	 * @return Return object containing handle
	 */
	public Object getHandle() {
		return handle;
	}

	/**
	 * Sets the handle for this node.
	 * 
	 * @param handle
	 *            Object containing the handle
	 */
	public void setHandle(Object handle) {
		this.handle = handle;
	}

	/**
	 * Get the NavNet device code.
	 * 
	 * @return Return device code
	 */
	public byte getNodeTypeCode() {
		return deviceCode;
	}

	/**
	 * Tells whether the node is connected wirelessly.
	 * 
	 * @return Return true if wireless
	 */
	public boolean isWireless() {
		return isWireless;
	}

	/**
	 * Returns the device code in hex.
	 * 
	 * @return Display string of the node
	 */
	public String getIDDisplayString() {
		return toString();
	}

	/**
	 * Returns a String showing the device code in hex
	 * 
	 * @return Return string of the node
	 */
	public String toString() {
		return String.format("Unsupported node 0x%02X", deviceCode & 0xFF);
	}
}
