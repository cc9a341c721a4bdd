/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.mhh.utils;

import com.ti.et.education.commproxy.ISettings;

/**
 * Turns handheld settings into the bytes of the settings command.
 */
public class SettingsParser {
	private final ISettings settings;
	private final boolean advanced;

	/**
	 * @param advanced
	 *            whether the node takes the advanced values too
	 */
	public SettingsParser(ISettings settings, boolean advanced) {
		this.settings = settings;
		this.advanced = advanced;
	}

	/**
	 * @return the basic values, followed by the advanced ones when the node takes them
	 */
	public byte[] getSettingsCommand() {
		byte[] basic = settings.getBasicValues();
		if (!advanced)
			return basic.clone();
		byte[] extra = settings.getAdvancedValues();
		byte[] command = java.util.Arrays.copyOf(basic, basic.length + extra.length);
		System.arraycopy(extra, 0, command, basic.length, extra.length);
		return command;
	}
}
