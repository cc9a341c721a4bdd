/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.exceptions;

/**
 * A file operation on a node failed because of the file or its path.
 */
public class DeviceFileException extends NodeCommException {
	private static final long serialVersionUID = 1L;

	public DeviceFileException(String errorTag, int errorCode) {
		super(errorTag, errorCode);
	}
}
