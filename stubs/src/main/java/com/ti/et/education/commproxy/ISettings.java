/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Handheld settings; implemented by the application.
 */
public interface ISettings {
	byte[] getBasicValues();

	byte[] getAdvancedValues();
}
