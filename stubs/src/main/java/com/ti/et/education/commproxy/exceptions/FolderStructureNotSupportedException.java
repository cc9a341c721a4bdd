/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.exceptions;

/**
 * The node does not support the folder nesting of a path.
 */
public class FolderStructureNotSupportedException extends NodeCommException {
	private static final long serialVersionUID = 1L;
}
