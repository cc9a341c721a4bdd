/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Told of sync notifications of nodes.
 */
public interface SyncCallbackListener {
	int syncCallback(int type, String[] path, int unused, OpHandle opHandle, NodeHandle handle);
}
