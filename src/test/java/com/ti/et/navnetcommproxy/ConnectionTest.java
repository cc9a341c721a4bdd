/*
 * Checks how the proxy reports node connections: NavNet.attachNode and detachNode, and the dummy
 * node helper, raise connection events that the shared NodeTestSupport recorder takes in order
 * through expect. Each test then checks the proxy's view of the node, such as getConnectedNodes,
 * isConnected, the cached node info and the event counts per handle. All tests work on the one
 * proxy that NodeTestSupport.start sets up.
 */
package com.ti.et.navnetcommproxy;

import static com.ti.et.navnetcommproxy.NodeTestSupport.info;
import static com.ti.et.navnetcommproxy.NodeTestSupport.proxy;
import static com.ti.et.navnetcommproxy.NodeTestSupport.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IStatisticalObject;
import com.ti.et.education.commproxy.IUnsupportedNodeID;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {
	@BeforeClass
	public static void start() throws Exception {
		NodeTestSupport.start();
	}

	/** The count of the node's events of the action, once it is counted: listeners are told first. */
	private static int count(NodeHandle handle, int action) throws InterruptedException {
		// Polls up to 50 times with 20 ms sleeps, so for about one second, and returns 0 if the
		// count never becomes positive.
		for (int i = 0; i < 50; i++) {
			// The statistics map is keyed by the NavNet handle; a null entry means nothing has
			// been counted for the node yet.
			IStatisticalObject counts = proxy.getStatisticalMap(null).get(handle);
			if (counts != null && counts.getEventCount(action) > 0)
				return counts.getEventCount(action);
			Thread.sleep(20);
		}
		return 0;
	}

	@Test
	public void initGivesTheProxyOnceOnly() throws Exception {
		// The proxy is a single instance, so a second init, even with null arguments, is expected
		// to throw IllegalStateException instead of building another.
		assertSame(proxy, NavNetCommProxy.getInstance());
		try {
			NavNetCommProxy.init(null, null, 0, 0, null, null);
			fail("second init");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void attachedHandheldConnectsAndDisconnects() throws Exception {
		NodeInfo info = info(0x1F, 3);
		NodeHandle handle = NavNet.attachNode(info);
		// Element 1 of a recorded event is the node ID; for an attached handheld its display
		// string is the electronic ID of the node info.
		INodeID id = (INodeID) recorder.expect("nodeConnected")[1];
		assertEquals(info.getElectronicId(), id.getIDDisplayString());
		assertTrue(Arrays.asList(proxy.getConnectedNodes()).contains(id));
		assertTrue(proxy.isConnected(id));
		// The cached info reports OS major 3, the second argument given to info.
		assertEquals(3, proxy.getNodeInfoCached(id).getNodeSWVersionsInfo().getVersion().getMajor());

		NodeTestSupport.Recorder later = new NodeTestSupport.Recorder();
		// A listener added after the node connected is still told about it, so a late listener
		// sees the nodes already present.
		proxy.addNodeConnectionListener(later);
		assertEquals(id, later.expect("nodeConnected")[1]);

		NavNet.detachNode(handle);
		assertEquals(id, recorder.expect("nodeDisconnected")[1]);
		assertFalse(proxy.isConnected(id));
		assertNull(proxy.getNodeInfoCached(id));
		// Action codes 1 and 2 are each expected to be counted exactly once for this handle.
		assertEquals(1, count(handle, 1));
		assertEquals(1, count(handle, 2));
	}

	@Test
	public void unsupportedTypeIsReportedAndWirelessByItsSsid() throws Exception {
		NodeInfo wireless = info(0x0E, 3);
		wireless.setSsid("Classroom");
		NodeHandle handle = NavNet.attachNode(wireless);
		// Type 0x0E is reported through the not-supported events and is kept out of
		// getConnectedNodes.
		IUnsupportedNodeID id = (IUnsupportedNodeID) recorder.expect("nodeNotSupportedConnected")[1];
		assertEquals(0x0E, id.getNodeTypeCode());
		// Setting an SSID is what makes the node count as wireless; the second attach below,
		// without one, is not wireless.
		assertTrue(id.isWireless());
		assertEquals(0, proxy.getConnectedNodes().length);
		NavNet.detachNode(handle);
		// The disconnect event carries the same ID object as the connect event.
		assertSame(id, recorder.expect("nodeNotSupportedDisconnected")[1]);
		assertEquals(1, count(handle, 4));

		NavNet.attachNode(info(0x0E, 3));
		assertFalse(((IUnsupportedNodeID) recorder.expect("nodeNotSupportedConnected")[1]).isWireless());
	}

	@Test
	public void dummyNodesConnectWithTheirIdAndOsVersion() throws Exception {
		DummyNodesHelper helper = DummyNodesHelper.getInstance();
		// The OS version set on the helper becomes the major version in the cached info of the
		// dummy nodes made afterwards.
		DummyNodesHelper.setOsVersion(4, 1, 7);
		INodeID first = helper.getNewDummyConnection((byte) 0x0F);
		INodeID second = helper.getNewDummyConnection((byte) 0x10);
		// Connection events can be raised through either the proxy or the helper, and both reach
		// the listeners.
		proxy.generateConnectionEvent(first);
		INodeID connected = (INodeID) recorder.expect("nodeConnected")[1];
		assertEquals(first, connected);
		assertEquals(first.getIDDisplayString(), connected.getIDDisplayString());
		assertEquals(4, proxy.getNodeInfoCached(first).getNodeSWVersionsInfo().getVersion().getMajor());
		helper.generateConnectionEvent(second);
		assertEquals(second, recorder.expect("nodeConnected")[1]);
		assertFalse(first.equals(second));

		helper.disconectAllNodes();
		// Compared as sets so the test does not depend on the order of the two disconnect events.
		assertEquals(new HashSet<Object>(Arrays.asList(first, second)), new HashSet<Object>(Arrays.asList(
				recorder.expect("nodeDisconnected")[1], recorder.expect("nodeDisconnected")[1])));
		assertEquals(0, proxy.getConnectedNodes().length);
	}

	@Test
	public void aNodeDisconnectedRightAfterConnectingIsHandledInThatOrder() throws Exception {
		DummyNodesHelper helper = DummyNodesHelper.getInstance();
		// Ten rounds of connect followed at once by disconnect; each round expects the two events
		// in that order and the node no longer connected.
		for (int i = 0; i < 10; i++) {
			INodeID id = helper.getNewDummyConnection((byte) 0x0F);
			helper.generateConnectionEvent(id);
			helper.generateDisconnectionEvent(id);
			assertEquals(id, recorder.expect("nodeConnected")[1]);
			assertEquals(id, recorder.expect("nodeDisconnected")[1]);
			assertFalse(proxy.isConnected(id));
		}
	}
}
