/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

import java.io.File;
import java.util.Iterator;

/**
 * An operation and its progress.
 */
public class OpHandle {
	volatile int progress;
	/** The entries left of a folder enumeration */
	Iterator<File> entries;
}
