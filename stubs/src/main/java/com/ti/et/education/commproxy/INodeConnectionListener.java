/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.events.NodeRequestEvent;

/**
 * Told of the nodes that connect and disconnect and of what they send.
 */
public interface INodeConnectionListener {
	void nodeConnected(INodeID nodeID);

	void nodeDisconnected(INodeID nodeID);

	void nodeNotSupportedConnected(IUnsupportedNodeID nodeID);

	void nodeNotSupportedDisconnected(IUnsupportedNodeID nodeID);

	void responseChange(INodeID nodeID, String guid, String data);

	void responseSubmit(INodeID nodeID, String guid, String data);

	void nodeRequest(NodeRequestEvent event);
}
