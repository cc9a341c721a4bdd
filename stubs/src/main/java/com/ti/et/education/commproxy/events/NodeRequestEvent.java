/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.events;

import com.ti.et.education.commproxy.INodeID;

/**
 * A request that a node makes of the application.
 */
public class NodeRequestEvent {
	private final INodeID nodeID;

	public NodeRequestEvent(INodeID nodeID) {
		this.nodeID = nodeID;
	}

	public INodeID getNodeID() {
		return nodeID;
	}
}
