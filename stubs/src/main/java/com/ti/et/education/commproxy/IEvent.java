/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

/**
 * An event that can be sent to a node.
 */
public interface IEvent {
}
