/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Identifies a node (handheld).
 */
public interface INodeID {
	Object getHandle();

	void setHandle(Object handle);

	byte getNodeTypeCode();

	String getIDDisplayString();
}
