/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * Counts the events of a node.
 */
public interface IStatisticalObject {
	void registerEvent(int action);

	int getEventCount(int action);
}
