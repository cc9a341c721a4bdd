/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Handle of a node; equal and hashed by its pointer, since each callback brings a new object.
 */
public class NodeHandle {
	protected long cPtr;

	public long getCPtr() {
		return cPtr;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NodeHandle && ((NodeHandle) o).cPtr == cPtr;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(cPtr);
	}
}
