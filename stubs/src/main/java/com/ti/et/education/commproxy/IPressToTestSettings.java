/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Press-to-test settings; implemented by the application.
 */
public interface IPressToTestSettings {
	int getAngleFormat();

	/** @return the restriction switches, on or off */
	boolean[] getRestrictions();
}
