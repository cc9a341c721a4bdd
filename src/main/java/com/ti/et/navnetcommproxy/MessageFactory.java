package com.ti.et.navnetcommproxy;

/**
 * Builds the messages sent to the message service of a node.
 * 
 */

public class MessageFactory {

	/** Command byte of the transfer state messages */
	private static final byte TRANSFER_STATE_CMD = 0x38;
	/** Command byte of the blink messages */
	private static final byte BLINK_CMD = 0x3A;

	/**
	 * A message of a command byte and a value byte.
	 */
	public static class Message {

		/** Command byte */
		private byte command;
		/** Value byte */
		private byte value;

		/**
		 * Create a message.
		 * 
		 * @param command
		 *            Command byte
		 * @param value
		 *            Value byte
		 */
		public Message(byte command, byte value) {
			this.command = command;
			this.value = value;
		}

		/**
		 * Get the bytes to send.
		 * 
		 * @return Return the command byte and the value byte
		 */
		public byte[] toByteArray() {
			return new byte[] { command, value };
		}
	}

	/**
	 * @return Return the message that a transfer started
	 */
	public static Message createTransferStartStateMessage() {
		return new Message(TRANSFER_STATE_CMD, (byte) 0);
	}

	/**
	 * @return Return the message that a transfer stopped
	 */
	public static Message createTransferStopStateMessage() {
		return new Message(TRANSFER_STATE_CMD, (byte) 1);
	}

	/**
	 * @return Return the message that a transfer finished
	 */
	public static Message createTransferFinishedStateMessage() {
		return new Message(TRANSFER_STATE_CMD, (byte) 2);
	}

	/**
	 * @return Return the message that starts the node blinking
	 */
	public static Message createBlinkONMessage() {
		return new Message(BLINK_CMD, (byte) 1);
	}

	/**
	 * @return Return the message that stops the node blinking
	 */
	public static Message createBlinkOFFMessage() {
		return new Message(BLINK_CMD, (byte) 0);
	}
}
