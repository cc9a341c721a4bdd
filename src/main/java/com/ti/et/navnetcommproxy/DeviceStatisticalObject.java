package com.ti.et.navnetcommproxy;

import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IStatisticalObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the connection and login events of a node.
 * 
 */

public class DeviceStatisticalObject implements IStatisticalObject {

	/** ID of the node, null when it is not known */
	private INodeID deviceID;
	/** Count of each event */
	private Map<Integer, Integer> eventCounts = new HashMap<Integer, Integer>();

	/**
	 * Create the counts of a node.
	 * 
	 * @param deviceID
	 *            ID of the node
	 */
	public DeviceStatisticalObject(INodeID deviceID) {
		super();
		this.deviceID = deviceID;
	}

	/**
	 * Counts an event.
	 * 
	 * @param action
	 *            Event code
	 */
	public synchronized void registerEvent(int action) {
		eventCounts.merge(action, 1, Integer::sum);
	}

	/**
	 * Get how often an event happened.
	 * 
	 * @param action
	 *            Event code
	 * @return Return the count
	 */
	public synchronized int getEventCount(int action) {
		return eventCounts.getOrDefault(action, 0);
	}
}
