package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.NodeInfo;
import com.ti.et.education.commproxy.INodeInfo;

/**
 * Implements node info for supporting NavNet.
 * 
 */

public class NavNetNodeInfo implements INodeInfo {

	/** NavNet node info */
	private NodeInfo nodeInfo;

	/**
	 * Create a node info from a NavNet node info.
	 * 
	 * @param nodeInfo
	 *            NavNet node info
	 */
	public NavNetNodeInfo(NodeInfo nodeInfo) {
		super();
		this.nodeInfo = nodeInfo;
	}

	/**
	 * Get the NavNet node info.
	 * 
	 * @return Return the NavNet node info
	 */
	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}

	/**
	 * Get the software versions; its version's major number is the OS major version.
	 * 
	 * @return Return the software versions
	 */
	public SWVersionsInfo getNodeSWVersionsInfo() {
		return () -> () -> nodeInfo.getVersion().getMajor();
	}

	/**
	 * Get the file info; its OS extensions are those of the node info split at commas.
	 * 
	 * @return Return the file info
	 */
	public FilesInfo getNodeFilesInfo() {
		return () -> nodeInfo.getOsExtensions().split(",");
	}

	/**
	 * Get the wireless info, holding the cradle ID.
	 * 
	 * @return Return the wireless info
	 */
	public WirelessInfo getWirelessInfo() {
		return () -> nodeInfo.getCradleID();
	}
}
