/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Told of node events: 1 connected, 2 disconnected.
 */
public interface NodeNotificationListener {
	void nodeNotificationCallback(NodeHandle handle, int event);
}
