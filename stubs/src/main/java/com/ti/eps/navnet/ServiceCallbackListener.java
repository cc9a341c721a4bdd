/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Called when a node connects to a service.
 */
public interface ServiceCallbackListener {
	void serviceCallback(ConnectionHandle connectionHandle, Context context);
}
