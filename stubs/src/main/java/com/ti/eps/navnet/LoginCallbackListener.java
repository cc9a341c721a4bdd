/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Answers the login requests of nodes.
 */
public interface LoginCallbackListener {
	int loginCallback(NodeHandle sourceNode, String username, String password, IntegerBox sessionHandle, IntegerBox userType, IntegerBox actions);
}
