/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.exceptions;

/**
 * Communication with a node failed; the message is the error tag.
 */
public class NodeCommException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public NodeCommException() {
		this(null, -1);
	}

	public NodeCommException(String errorTag, int errorCode) {
		super(errorTag);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
