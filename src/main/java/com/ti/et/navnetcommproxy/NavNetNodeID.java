package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.NodeHandle;
import com.ti.et.education.commproxy.INodeID;

import java.util.Arrays;

/**
 * Implements node IDs for supporting NavNet.
 * 
 */

public class NavNetNodeID implements INodeID {

	/** Device code (1 byte) */
	private byte deviceCode;
	/** Array of bytes that contain the Electronic ID of a device */
	private byte id[];
	/** Handle object containing the handle for this object */
	private NodeHandle handle;

	/**
	 * Create a new NodeID object given a device code (1 byte) and an Electronic
	 * ID (variable number of bytes)
	 * 
	 * @param deviceCode
	 *            NavNet device code
	 * @param id
	 *            Byte array containing the electronic ID of a device
	 */
	public NavNetNodeID(byte deviceCode, byte[] id) {
		super();

		this.deviceCode = deviceCode;

		// Copies the array, so later changes to the caller's array cannot change this key's hash
		// or equality.
		setID(id);

	}

	/**
	 * Uninitialized NodeID with default constructor. Can't be used right away.
	 */
	public NavNetNodeID() {
		// id stays null here, so getID, hashCode, toString and getIDDisplayString throw
		// NullPointerException.
		super();
	}

	/**
	 * Build a NodeID object from a deviceCode, an Electronic ID and a handle.
	 * 
	 * @param typeCode
	 *            NavNet device code
	 * @param id
	 *            byte array containing the Electronic ID
	 * @param handle
	 *            NavNet handle
	 */
	public NavNetNodeID(byte typeCode, byte[] id, NodeHandle handle) {
		super();
		this.handle = handle;
		this.deviceCode = typeCode;
		setID(id);
	}

	/**
	 * Get the electronic ID as byte array.
	 * 
	 * @return Return byte array containing electronic ID
	 */
	public byte[] getID() {
		// Returns a copy so callers cannot alter the bytes of an ID already used as a map key.
		byte[] copy = new byte[id.length];
		for (int i = 0; i < id.length; i++) {
			copy[i] = id[i];
		}
		return copy;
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
	 * Set the electronic ID.
	 * 
	 * @param id
	 *            byte array containing the electronic ID
	 */
	private void setID(byte[] id) {
		this.id = new byte[id.length];
		System.arraycopy(id, 0, this.id, 0, id.length);
	}

	/**
	 * Convert ID numbers to hash code form.
	 * 
	 * @return Return hash code of ID
	 */
	public int hashCode() {
		int retValue = 0;
		for (byte b : id) {
			// Bytes are sign-extended before XOR. Every 4-bit shift pushes earlier bytes out, so
			// only about the last 8 bytes count. For example, {0x01, 0x02} gives (1 << 4) ^ 2 =
			// 18.
			retValue = (retValue << 4) ^ b;
		}
		return retValue;
	}

	/**
	 * Compares if two IDs are equal.
	 * 
	 * @param o
	 *            Object to compare
	 * @return Return true if objects are equal, else false
	 */	
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
    	
        if (!(o instanceof NavNetNodeID)) {
            return false;
        }
        
        NavNetNodeID that = (NavNetNodeID) o;
         
        // deviceCode and handle take no part in equality, which matches hashCode using only id.
        return Arrays.equals(id, that.id);
    }
	
	/**
	 * Returns a String for the ID in Hex
	 * 
	 * @return Return string of ID
	 */
	public String toString() {
		// Two lower-case hex digits per byte, separated by spaces. For example, {0x0F, 0xA0} gives
		// "0f a0".
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < id.length; i++) {
			byte b = id[i];
			if ((b & 0xFF) < 0x10)
				buff.append("0");
			buff.append(Integer.toHexString(b & 0xFF));
			if (i < (id.length - 1))
				buff.append(" ");
		}

		return buff.toString();
	}

	/**
	 * Returns the ID in upper-case hex, without its first digit.
	 * 
	 * @return Display string of ID
	 */
	public String getIDDisplayString() {
		StringBuffer result = new StringBuffer();
		for (byte b : id) {
			int val = b & 0xFF;
			if (val < 0x10)
				result.append("0");
			result.append(Integer.toHexString(val));
		}
		// For example, {0x0F, 0x08} gives "0f08", shown as "F08". An empty id throws
		// StringIndexOutOfBoundsException.
		return result.toString().substring(1).toUpperCase();
	}

	/**
	 * Returns the handle object containing the handle
	 * 
	 * @return Return object containing handle
	 */
	public Object getHandle() {
		// Asks the proxy on every call and keeps the last known handle when the proxy returns
		// null.
		NodeHandle newHandle = NavNetCommProxy.getInstance().getHandle(this);
		if (newHandle != null)
			handle = newHandle;
		return handle;
	}

	/**
	 * Sets the handle for this node.
	 * 
	 * @param handle
	 *            Object containing the handle
	 */
	public void setHandle(Object handle) {
		// A null argument is ignored, so the handle cannot be cleared here. A non-NodeHandle
		// argument throws ClassCastException.
		if (handle != null) {
			this.handle = (NodeHandle) handle;
		}
	}
}
