/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Identifies a connected node of a type that is not supported.
 */
public interface IUnsupportedNodeID extends INodeID {
	boolean isWireless();
}
