/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * An int that a call can write back.
 */
public class IntegerBox {
	private int value;

	public IntegerBox() {
	}

	public IntegerBox(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
