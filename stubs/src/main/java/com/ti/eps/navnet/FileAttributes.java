/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Attributes of a file on a node.
 */
public class FileAttributes {
	boolean directory;
	long size;
	long date;
	int flags;

	public boolean isDirectory() {
		return directory;
	}

	public long getSize() {
		return size;
	}

	public long getDate() {
		return date;
	}

	public int getFlags() {
		return flags;
	}
}
