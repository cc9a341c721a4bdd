/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Information about a node.
 */
public interface INodeInfo {
	SWVersionsInfo getNodeSWVersionsInfo();

	FilesInfo getNodeFilesInfo();

	WirelessInfo getWirelessInfo();

	/** Software versions of a node. */
	interface SWVersionsInfo {
		VersionInfo getVersion();
	}

	/** A version number. */
	interface VersionInfo {
		int getMajor();
	}

	/** File types of a node. */
	interface FilesInfo {
		String[] getOsExtensions();
	}

	/** Wireless connection of a node. */
	interface WirelessInfo {
		String getCradleId();
	}
}
