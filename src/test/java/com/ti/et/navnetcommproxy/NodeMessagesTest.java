/*
 * Checks what the proxy sends to nodes and what it reports from them: node info, connection kind,
 * screen images, service messages, key strokes, commands, and node responses passed to listeners.
 * Nodes are attached through NavNet, and the tests read NavNet.received for a node to compare the
 * exact writes or commands the proxy made, in order. The message service is started once before
 * the tests.
 */
package com.ti.et.navnetcommproxy;

import static com.ti.et.navnetcommproxy.NodeTestSupport.assertFails;
import static com.ti.et.navnetcommproxy.NodeTestSupport.attach;
import static com.ti.et.navnetcommproxy.NodeTestSupport.awaitReceived;
import static com.ti.et.navnetcommproxy.NodeTestSupport.handle;
import static com.ti.et.navnetcommproxy.NodeTestSupport.info;
import static com.ti.et.navnetcommproxy.NodeTestSupport.proxy;
import static com.ti.et.navnetcommproxy.NodeTestSupport.recorder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.Rectangle;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IPressToTestSettings;
import com.ti.et.education.commproxy.ISettings;
import com.ti.et.education.commproxy.NspireVirtualKeyStroke;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.awt.image.DataBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class NodeMessagesTest {
	@BeforeClass
	public static void start() throws Exception {
		NodeTestSupport.start();
		proxy.startMessageService();
	}

	/**
	 * Attaches a node whose info carries the given screen size and bits per pixel, then gives
	 * NavNet the raw screen bytes that getScreen converts.
	 */
	private static INodeID attachWithScreen(int type, int width, int height, int bitsPerPixel, byte[] screen) throws Exception {
		NodeInfo info = info(type, 3);
		Rectangle rectangle = new Rectangle();
		rectangle.setWidth(width);
		rectangle.setHeight(height);
		rectangle.setBitsPerPixel(bitsPerPixel);
		info.setScreen(rectangle);
		INodeID node = attach(info);
		NavNet.setNodeScreen(handle(node), screen);
		return node;
	}

	@Test
	public void nodeInfoAndConnectionKind() throws Exception {
		INodeID wired = attach(info(0x0F, 6));
		assertEquals(6, proxy.getNodeInfo(wired).getNodeSWVersionsInfo().getVersion().getMajor());
		// A fresh ID with the same ID bytes but no handle still finds the node info.
		NavNetNodeID withoutHandle = new NavNetNodeID((byte) 0x0F, ((NavNetNodeID) wired).getID());
		assertEquals(6, proxy.getNodeInfo(withoutHandle).getNodeSWVersionsInfo().getVersion().getMajor());
		INodeID dummy = NodeTestSupport.connectDummy((byte) 0x0D);
		// getNodeInfo on a dummy node throws NodeNotResponsiveException.
		assertFails(NodeNotResponsiveException.class, null, 0, () -> proxy.getNodeInfo(dummy));
		assertTrue(NavNetCommProxy.isColorNode(wired));
		assertFalse(NavNetCommProxy.isColorNode(dummy));
		// Attached without an SSID the node counts as USB; with one it does not.
		assertTrue(proxy.isUSBConnection((NavNetNodeID) wired));
		NodeInfo wirelessInfo = info(0x0F, 3);
		wirelessInfo.setSsid("Classroom");
		assertFalse(proxy.isUSBConnection((NavNetNodeID) attach(wirelessInfo)));
		byte[] codes = proxy.getSupportedNodesTypeCodes();
		// Writing into the returned array must not change the next result, so each call hands out
		// its own array.
		codes[0] = 0;
		assertArrayEquals(NavNetCommProxy.SUPPORTED_NODES_TYPE, proxy.getSupportedNodesTypeCodes());
	}

	@Test
	public void screensOfGreyAndColourNodes() throws Exception {
		byte[] bytes = { 0x12, 0x34, (byte) 0xAB, (byte) 0xCD };
		INodeID grey = attachWithScreen(0x0D, 4, 2, 4, bytes);
		DataBuffer pixels = proxy.getScreen(grey, false).getImage().getRaster().getDataBuffer();
		// With 4 bits per pixel each byte gives two pixels, high nibble first, each shifted up by
		// 4: 0x12 becomes 0x10 and 0x20, so 4 bytes fill the 4 by 2 screen.
		int[] expected = { 0x10, 0x20, 0x30, 0x40, 0xA0, 0xB0, 0xC0, 0xD0 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], pixels.getElem(i));
		// getDeviceDisplayDataArray returns the raw screen bytes unchanged.
		assertArrayEquals(bytes, proxy.getDeviceDisplayDataArray(grey, 4, new NodeTestSupport.Progress(), new Rectangle()));

		INodeID colour = attachWithScreen(0x0F, 2, 1, 16, bytes);
		pixels = proxy.getScreen(colour, false).getImage().getRaster().getDataBuffer();
		// At 16 bits per pixel each byte pair is read low byte first: 0x12, 0x34 becomes 0x3412.
		assertEquals(0x3412, pixels.getElem(0));
		assertEquals(0xCDAB, pixels.getElem(1));
	}

	@Test
	public void messagesReachTheNodeAsBytes() throws Exception {
		INodeID node = attach(info(0x0F, 3));
		proxy.sendSessionEndMessage(node);
		proxy.updateTransferState(node, 0);
		proxy.updateTransferState(node, 1);
		proxy.updateTransferState(node, 2);
		// Only transfer states 0, 1 and 2 are valid.
		assertFails(IllegalArgumentException.class, null, 0, () -> proxy.updateTransferState(node, 3));
		proxy.identifyNode(node, true);
		proxy.identifyNode(node, false);
		proxy.startQuickPoll(node, true, false, 0x01020304);
		proxy.stopQuickPoll(node);
		proxy.startMonitoring(node);
		proxy.stopMonitoring(node);
		proxy.pauseNodes(node);
		proxy.resumeNodes(node);
		proxy.sendNetworkNameToNode(node, "AB");
		proxy.clearNetworkNameFromNode(node);
		// Transfer states appear as [56, n] and identify as [58, 1] or [58, 0], matching the 0x38
		// and 0x3A command bytes of MessageFactory; the name bytes 65, 66 are the ASCII of AB, and
		// -14 is how Arrays.toString prints the byte 0xF2.
		awaitReceived(node, "write 16465 [50]", "write 16465 [56, 0]", "write 16465 [56, 1]", "write 16465 [56, 2]",
				"write 16465 [58, 1]", "write 16465 [58, 0]", "write 16465 [53, 0, 1, 4, 4, 3, 2, 1, 0]", "write 16465 [52]",
				"write 16465 [80]", "write 16465 [81]", "write 16465 [55]", "write 16465 [57]", "write 16465 [-14, 0, 65, 66]",
				"write 16465 [-14, 1]");
		// Exactly 14 writes, so none of the calls sent more than its one message.
		assertEquals(14, NavNet.received(handle(node)).size());
	}

	@Test
	public void responsesFromNodesReachListeners() throws Exception {
		INodeID node = attach(info(0x0F, 3));
		// 22 bytes: a first byte of 66, a 16 byte ID at offsets 1 to 16, and the 5 bytes of hello
		// from offset 17.
		byte[] change = new byte[22];
		change[0] = 66;
		for (int i = 1; i <= 16; i++)
			change[i] = (byte) (i * 15);
		System.arraycopy("hello".getBytes(StandardCharsets.UTF_8), 0, change, 17, 5);
		NavNet.sendToService(handle(node), 16465, change);
		// The ID bytes i times 15 print as lowercase hex, from 0f for i = 1 to f0 for i = 16.
		assertEquals(Arrays.asList("responseChange", node, "0f1e2d3c4b5a69788796a5b4c3d2e1f0", "hello"),
				Arrays.asList(recorder.expect("responseChange")));

		String guid = "0123456789abcdef0123456789abcdef";
		// A text response: four leading characters, then the 32 character ID, then the answer.
		byte[] poll = ("6\0\0\0" + guid + "x=2").getBytes(StandardCharsets.UTF_8);
		NavNet.sendToService(handle(node), 16465, poll);
		assertEquals(Arrays.asList("responseChange", node, guid, "x=2"), Arrays.asList(recorder.expect("responseChange")));
		// Changing the second byte from 0 to 1 turns the same response into a submit.
		poll[1] = 1;
		NavNet.sendToService(handle(node), 16465, poll);
		assertEquals(Arrays.asList("responseSubmit", node, guid, "x=2"), Arrays.asList(recorder.expect("responseSubmit")));
	}

	@Test
	public void keyStrokesReachTheNode() throws Exception {
		INodeID node = attach(info(0x0F, 3));
		proxy.sendEventToNode(node, new NspireVirtualKeyStroke(3, new byte[] { 0x11, 0x22, 0x33 }));
		// Expected packet of 26 bytes: 3 at offset 4, 2 at offset 5, and the three key bytes at
		// offsets 6, 8 and 24.
		byte[] packet = new byte[26];
		packet[4] = 3;
		packet[5] = 2;
		packet[6] = 0x11;
		packet[8] = 0x22;
		packet[24] = 0x33;
		assertEquals(Arrays.asList("write 16450 " + Arrays.toString(NspireVirtualKeyStroke.VIRTUAL_KEY_STROKE_EVENT_COMMAND),
				"write 16450 " + Arrays.toString(packet)), NavNet.received(handle(node)));
		// A key stroke without bytes fails with code -1.
		assertFails(NodeCommException.class, null, -1, () -> proxy.sendEventToNode(node, new NspireVirtualKeyStroke(3, null)));
	}

	@Test
	public void commandsReachTheNode() throws Exception {
		INodeID five = attach(info(0x0F, 5));
		INodeID four = attach(info(0x0F, 4));
		IPressToTestSettings pressToTest = new IPressToTestSettings() {
			public int getAngleFormat() {
				return 1;
			}

			public boolean[] getRestrictions() {
				return new boolean[] { true, false, true };
			}
		};
		ISettings settings = new ISettings() {
			public byte[] getBasicValues() {
				return new byte[] { 1, 2 };
			}

			public byte[] getAdvancedValues() {
				return new byte[] { 9 };
			}
		};
		assertEquals(1, proxy.sendRobotStudentCommand(five, 2, 50));
		// Robot command 4 returns -262 and, as the list below shows, is not recorded on the node.
		assertEquals(-262, proxy.sendRobotStudentCommand(five, 4, 50));
		assertEquals(1, proxy.sendClearHandheldCommand(five));
		assertEquals(1, proxy.sendResetCommand(five));
		assertEquals(1, proxy.sendEnterPTTCommand(five, pressToTest, 60));
		assertEquals(1, proxy.sendLeavePTTCommand(five));
		assertEquals(1, proxy.sendSettingsCommand(five, settings));
		assertEquals(1, proxy.sendTestErrCodesCommand(five, 3, 4));
		// The PTT restrictions true, false, true arrive as 5, bit 0 plus bit 2, and the OS 5 node
		// gets the basic and advanced settings together as [1, 2, 9].
		assertEquals(Arrays.asList("sendRobotCommand 2 50", "sendClearHandheldCommand", "sendResetCommand", "sendEnterPTTCommand 1 5 60",
				"sendLeavePTTCommand", "sendSettingsCommand [1, 2, 9]", "sendTestErrCodesCommand 3 4"), NavNet.received(handle(five)));
		proxy.sendSettingsCommand(four, settings);
		// The OS 4 node gets only the basic settings.
		assertEquals(Arrays.asList("sendSettingsCommand [1, 2]"), NavNet.received(handle(four)));
	}
}
