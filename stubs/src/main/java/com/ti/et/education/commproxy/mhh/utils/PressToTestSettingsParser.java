/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.mhh.utils;

import com.ti.et.education.commproxy.IPressToTestSettings;

/**
 * Turns press-to-test settings into the values of the enter press-to-test command.
 */
public class PressToTestSettingsParser {
	private final IPressToTestSettings settings;

	public PressToTestSettingsParser(IPressToTestSettings settings) {
		this.settings = settings;
	}

	public int getAngleFormat() {
		return settings.getAngleFormat();
	}

	/**
	 * @return the restrictions, bit i set when switch i is on
	 */
	public int getRestrictionsValue() {
		int value = 0;
		boolean[] restrictions = settings.getRestrictions();
		for (int i = 0; i < restrictions.length; i++) {
			if (restrictions[i])
				value |= 1 << i;
		}
		return value;
	}
}
