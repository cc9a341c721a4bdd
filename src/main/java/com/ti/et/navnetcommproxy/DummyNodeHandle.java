package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.NodeHandle;

/**
 * Implements node handles of dummy (simulated) nodes.
 * 
 */

public class DummyNodeHandle extends NodeHandle {

	/** NavNet device code */
	private byte deviceType;
	/** Session handle, kept as one object so that a login can write into it */
	private IntegerBox sessionHandle = new IntegerBox(0);
	/** Password used for logging in */
	private String passUser;
	/** User name used for logging in */
	private String loginUser;

	/**
	 * Set the pointer of the handle.
	 * 
	 * @param cPtr
	 *            Pointer
	 */
	public void setCPtr(long cPtr) {
		this.cPtr = cPtr;
	}

	/**
	 * Get the NavNet device code.
	 * 
	 * @return Return device code
	 */
	public byte getDeviceType() {
		return deviceType;
	}

	/**
	 * Set the NavNet device code.
	 * 
	 * @param deviceType
	 *            Device code
	 */
	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Get the session handle.
	 * 
	 * @return Return the box holding the session handle
	 */
	public IntegerBox getSessionHandle() {
		return sessionHandle;
	}

	/**
	 * Set the session handle.
	 * 
	 * @param sessionHandle
	 *            Session handle
	 */
	public void setSessionHandle(int sessionHandle) {
		this.sessionHandle.setValue(sessionHandle);
	}

	/**
	 * Get the password used for logging in.
	 * 
	 * @return Return the password
	 */
	public String getPassUser() {
		return passUser;
	}

	/**
	 * Set the password used for logging in.
	 * 
	 * @param passUser
	 *            Password
	 */
	public void setPassUser(String passUser) {
		this.passUser = passUser;
	}

	/**
	 * Get the user name used for logging in.
	 * 
	 * @return Return the user name
	 */
	public String getLoginUser() {
		return loginUser;
	}

	/**
	 * Set the user name used for logging in.
	 * 
	 * @param loginUser
	 *            User name
	 */
	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}
}
