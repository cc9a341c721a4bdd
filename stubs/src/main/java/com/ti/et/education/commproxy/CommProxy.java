/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the communication proxies: keeps the listeners and tells them of node events.
 */
public abstract class CommProxy implements IDummyActions {
	protected final Object notificationThreadLock = new Object();
	protected final List<INodeConnectionListener> nodeConnectionListenerList = new CopyOnWriteArrayList<INodeConnectionListener>();
	protected final List<IUnsupportedNodeID> unsupportedNodes = new CopyOnWriteArrayList<IUnsupportedNodeID>();

	/**
	 * @return true if the listener is not null and not registered yet
	 */
	protected boolean validateListener(INodeConnectionListener listener) {
		return listener != null && !nodeConnectionListenerList.contains(listener);
	}

	protected void fireNodeConnected(INodeID nodeID) {
		for (INodeConnectionListener l : nodeConnectionListenerList)
			l.nodeConnected(nodeID);
	}

	protected void fireNodeDisconnected(INodeID nodeID) {
		for (INodeConnectionListener l : nodeConnectionListenerList)
			l.nodeDisconnected(nodeID);
	}

	protected void fireNodeNotSupportedConnected(IUnsupportedNodeID nodeID) {
		unsupportedNodes.add(nodeID);
		for (INodeConnectionListener l : nodeConnectionListenerList)
			l.nodeNotSupportedConnected(nodeID);
	}

	protected void fireNodeNotSupportedDisconnected(IUnsupportedNodeID nodeID) {
		unsupportedNodes.remove(nodeID);
		for (INodeConnectionListener l : nodeConnectionListenerList)
			l.nodeNotSupportedDisconnected(nodeID);
	}

	protected void fireResponseChange(INodeID nodeID, String guid, String data) {
		for (INodeConnectionListener l : nodeConnectionListenerList)
			l.responseChange(nodeID, guid, data);
	}

	protected void fireResponseSubmit(INodeID nodeID, String guid, String data) {
		for (INodeConnectionListener l : nodeConnectionListenerList)
			l.responseSubmit(nodeID, guid, data);
	}

	protected void fireNodeRequestEvent(NodeRequestEvent event) {
		for (INodeConnectionListener l : nodeConnectionListenerList)
			l.nodeRequest(event);
	}

	public String getDefaultRoot() {
		return "/";
	}

	public String getDefaultFileSeparator() {
		return "/";
	}

	/**
	 * Empties each of the folders that exists on the node; the folders themselves stay.
	 */
	public void deleteAllFilesFromNode(INodeID nodeID, List<String> folders) throws NodeNotResponsiveException, NodeCommException {
		for (String folder : folders) {
			String[] children = listChildren(nodeID, folder);
			if (children == null)
				continue;
			for (String child : children) {
				String path = folder + getDefaultFileSeparator() + child;
				if (isFolder(nodeID, path))
					deleteAllFilesFromNode(nodeID, java.util.Collections.singletonList(path));
				deleteFileFromNode(nodeID, path);
			}
		}
	}

	public abstract Object getFileAttributes(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	public abstract String[] listChildren(INodeID nodeID, String root) throws NodeNotResponsiveException, NodeCommException;

	public abstract boolean isFolder(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	public abstract void deleteFileFromNode(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;
}
