/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Actions that simulate node events for dummy nodes.
 */
public interface IDummyActions {
	void generateConnectionEvent(INodeID nodeID);

	void generateDisconnectionEvent(INodeID nodeID);

	void generateLoginEvent(INodeID nodeID);
}
