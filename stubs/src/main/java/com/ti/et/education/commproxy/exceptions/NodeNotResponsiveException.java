/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.exceptions;

/**
 * A node does not answer, or is not connected.
 */
public class NodeNotResponsiveException extends Exception {
	private static final long serialVersionUID = 1L;
}
