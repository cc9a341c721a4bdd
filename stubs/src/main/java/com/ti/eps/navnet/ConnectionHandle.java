/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * A connection to a service of a node.
 */
public class ConnectionHandle {
	/** Pointer of the connected node, 0 when not connected */
	long node;
	int port;
	/** What the node sent on this connection */
	byte[] data;
}
