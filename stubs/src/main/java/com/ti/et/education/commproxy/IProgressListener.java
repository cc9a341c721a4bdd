/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Follows the progress of an operation; implemented by the application.
 */
public interface IProgressListener {
	/** @return false to ask for the operation to be cancelled */
	boolean progressUpdate(int done, int total);

	void setOpSource(Object source);

	void setError(String error);

	void setErrorDetail(Object detail);

	void setProgressPercentage(int percentage);
}
