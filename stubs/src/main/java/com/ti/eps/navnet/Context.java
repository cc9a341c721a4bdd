/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Context handed to a service callback.
 */
public class Context {
}
