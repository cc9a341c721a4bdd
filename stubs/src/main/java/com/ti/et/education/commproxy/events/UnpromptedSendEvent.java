/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.events;

import com.ti.et.education.commproxy.INodeID;

/**
 * A node sent a file without being asked.
 */
public class UnpromptedSendEvent extends NodeRequestEvent {
	private final String fileDir;
	private final String fileName;
	private final String incomingFile;

	/**
	 * @param incomingFile
	 *            host path of the received file
	 */
	public UnpromptedSendEvent(INodeID nodeID, String fileDir, String fileName, String incomingFile) {
		super(nodeID);
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.incomingFile = incomingFile;
	}

	public String getFileDir() {
		return fileDir;
	}

	public String getFileName() {
		return fileName;
	}

	public String getIncomingFile() {
		return incomingFile;
	}
}
