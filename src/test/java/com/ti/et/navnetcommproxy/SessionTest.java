/*
 * Tests the proxy's login and sync services by playing the handheld side through the NavNet stub,
 * with ClassSession as the authenticator. start runs once for the class and brings up the proxy
 * and both services. endSession ends any class session after each test, so session state never
 * carries over. Each assertion checks the status the proxy's callback hands back to the stub, such
 * as 1 for success.
 */
package com.ti.et.navnetcommproxy;

import static com.ti.et.navnetcommproxy.NodeTestSupport.attach;
import static com.ti.et.navnetcommproxy.NodeTestSupport.awaitReceived;
import static com.ti.et.navnetcommproxy.NodeTestSupport.handle;
import static com.ti.et.navnetcommproxy.NodeTestSupport.hostFile;
import static com.ti.et.navnetcommproxy.NodeTestSupport.info;
import static com.ti.et.navnetcommproxy.NodeTestSupport.proxy;
import static com.ti.et.navnetcommproxy.NodeTestSupport.read;
import static com.ti.et.navnetcommproxy.NodeTestSupport.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.et.education.commproxy.IAuthenticator;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.events.ProcessQueueEvent;
import com.ti.et.education.commproxy.events.UnpromptedSendEvent;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SessionTest {
	/**
	 * ClassSession.login hands out this handle and validateSession accepts it; any other handle
	 * fails validation.
	 */
	private static final int SERVER_HANDLE = 77;

	/** A class session whose users log in with the password "pw-" and their name. */
	static class ClassSession implements IAuthenticator {
		/**
		 * Only IDs added here count as in the session; the set relies on INodeID equality.
		 */
		final Set<INodeID> nodes = new HashSet<INodeID>();

		public boolean isSessionActive() {
			return true;
		}

		public boolean isNodeInSession(INodeID nodeID) {
			return nodes.contains(nodeID);
		}

		public boolean validateSession(String user, int sessionHandle, INodeID nodeID) {
			return sessionHandle == SERVER_HANDLE;
		}

		public boolean authenticate(String user, String password) {
			return ("pw-" + user).equals(password);
		}

		public int login(String user, INodeID nodeID) {
			return SERVER_HANDLE;
		}

		public boolean isTeacher(String user) {
			return "teacher".equals(user);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		NodeTestSupport.start();
		proxy.startLoginService();
		proxy.startSyncService();
	}

	@After
	public void endSession() {
		proxy.endClassSession();
	}

	private static int login(NodeHandle node, String user, String password, int sessionHandle, int expectedUserType) {
		// Prefilled with the handle the handheld presents; on success the box must come back
		// holding SERVER_HANDLE.
		IntegerBox session = new IntegerBox(sessionHandle);
		IntegerBox userType = new IntegerBox();
		int result = NavNet.loginNode(node, user, password, session, userType);
		if (result == 1) {
			assertEquals(SERVER_HANDLE, session.getValue());
			assertEquals(expectedUserType, userType.getValue());
		}
		return result;
	}

	@Test
	public void handheldsLogInDuringAClassSession() throws Exception {
		NodeHandle node = handle(attach(info(0x0F, 3)));
		assertEquals(-5, login(node, "ann", "pw-ann", 0, 0));
		proxy.startClassSession(new ClassSession());
		// The teacher gets user type 1 and other users get 2, following isTeacher.
		assertEquals(1, login(node, "teacher", "pw-teacher", 0, 1));
		assertEquals(1, login(node, "ann", "pw-ann", 0, 2));
		assertEquals(-272, login(node, "ann", "wrong", 0, 0));
		// A null password succeeds with the server's handle but fails with handle 5, so the
		// presented handle is checked in place of the password.
		assertEquals(1, login(node, "ann", null, SERVER_HANDLE, 2));
		assertEquals(-272, login(node, "ann", null, 5, 0));
		proxy.endClassSession();
		assertEquals(-5, login(node, "ann", "pw-ann", 0, 0));
		// Stopping the service clears the stub's login listener, so loginNode fails with -257
		// before reaching the proxy. The service is restarted for the class's other tests.
		proxy.stopLoginService();
		assertEquals(-257, login(node, "ann", "pw-ann", 0, 0));
		proxy.startLoginService();
	}

	@Test
	public void dummyNodeLogsInWithItsSessionHandle() throws Exception {
		proxy.startClassSession(new ClassSession());
		INodeID dummy = NodeTestSupport.connectDummy((byte) 0x10);
		DummyNodeHandle handle = DummyNodesHelper.getInstance().getDummyConnections().get(dummy);
		handle.setLoginUser("ann");
		handle.setPassUser("secret");
		// Presets 5 so that the check below shows the login replaced it with SERVER_HANDLE.
		handle.setSessionHandle(5);
		proxy.generateLoginEvent(dummy);
		assertEquals(SERVER_HANDLE, handle.getSessionHandle().getValue());
	}

	@Test
	public void filesPushedByNodesOfTheSessionReachListeners() throws Exception {
		INodeID inside = attach(info(0x0F, 3));
		INodeID outside = attach(info(0x0F, 3));
		String file = hostFile("hw.tns", "homework").getPath();
		proxy.sendFileToNode(inside, file, "/hw.tns");
		proxy.sendFileToNode(outside, file, "/hw.tns");
		// Refused before the session, so the stub returns early without copying anything or
		// calling back again.
		assertEquals(-5, NavNet.syncNotify(handle(inside), 2, "/hw.tns"));
		ClassSession session = new ClassSession();
		session.nodes.add(inside);
		proxy.startClassSession(session);

		// Accepted, so the stub copies the file into the sync incoming folder, and the proxy
		// reports an UnpromptedSendEvent that points at that copy.
		assertEquals(1, NavNet.syncNotify(handle(inside), 2, "/hw.tns"));
		UnpromptedSendEvent event = (UnpromptedSendEvent) recorder.expect("nodeRequest")[1];
		assertEquals(inside, event.getNodeID());
		assertEquals("hw.tns", event.getFileName());
		assertEquals("homework", read(event.getIncomingFile()));
		assertEquals(-272, NavNet.syncNotify(handle(outside), 2, "/hw.tns"));
		assertTrue(recorder.isQuiet());

		// Type 9 skips the stub's copy step and makes a single finished callback, which the proxy
		// reports as a ProcessQueueEvent.
		NavNet.syncNotify(handle(inside), 9, "");
		assertEquals(inside, ((ProcessQueueEvent) recorder.expect("nodeRequest")[1]).getNodeID());
		proxy.sendPendingQueuedItemsNotification(inside);
		proxy.sendQueueEmptyNotification(inside);
		// Polls for both notifications in the stub's log of what the node received.
		awaitReceived(inside, "syncForce", "syncQueueEmpty");
	}
}
