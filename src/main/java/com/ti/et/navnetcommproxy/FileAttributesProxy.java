package com.ti.et.navnetcommproxy;

import java.nio.charset.StandardCharsets;

/**
 * Holds the attributes of a file on a node, as enumerated from a folder.
 * 
 */

public class FileAttributesProxy {

	/** Name as 0-terminated UTF-8 bytes */
	private byte name[];
	/** Whether the entry is a folder */
	private boolean isDirectory;
	/** Size in bytes */
	private long size;
	/** Date of the file */
	private long date;
	/** NavNet file flags */
	private int flags;

	/**
	 * Get the name: the name bytes as UTF-8 up to the first 0.
	 * 
	 * @return Return the name
	 */
	public String getName() {
		int end = 0;
		while (end < name.length && name[end] != 0)
			end++;
		return new String(name, 0, end, StandardCharsets.UTF_8);
	}

	/**
	 * Set the name bytes.
	 * 
	 * @param name
	 *            UTF-8 bytes of the name, 0-terminated
	 */
	public void setNameAsBytes(byte[] name) {
		this.name = name.clone();
	}

	/**
	 * Tells whether the entry is a folder.
	 * 
	 * @return Return true for a folder
	 */
	public boolean isDirectory() {
		return isDirectory;
	}

	/**
	 * Set whether the entry is a folder.
	 * 
	 * @param isDirectory
	 *            true for a folder
	 */
	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	/**
	 * Get the size.
	 * 
	 * @return Return size in bytes
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Set the size.
	 * 
	 * @param size
	 *            Size in bytes
	 */
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Get the date.
	 * 
	 * @return Return the date
	 */
	public long getDate() {
		return date;
	}

	/**
	 * Set the date.
	 * 
	 * @param date
	 *            Date of the file
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Get the flags.
	 * 
	 * @return Return NavNet file flags
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Set the flags.
	 * 
	 * @param flags
	 *            NavNet file flags
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}
}
