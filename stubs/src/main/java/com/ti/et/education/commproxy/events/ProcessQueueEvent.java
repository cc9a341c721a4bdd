/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.events;

import com.ti.et.education.commproxy.INodeID;

/**
 * A node asks for its queue of pending items to be processed.
 */
public class ProcessQueueEvent extends NodeRequestEvent {
	public ProcessQueueEvent(INodeID nodeID) {
		super(nodeID);
	}
}
