package com.ti.et.navnetcommproxy;

/**
 * Thrown when NavNetCommProxy can not be initialized.
 * 
 */

public class NavNetInitException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Create a new exception for a cause.
	 * 
	 * @param cause
	 *            Cause of the failure
	 */
	public NavNetInitException(NavNetInitExceptionCause cause) {
		super("NavNet initialization failed: " + cause);
	}
}
