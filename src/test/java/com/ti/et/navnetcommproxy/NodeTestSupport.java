/*
 * Gives the JUnit tests static helpers around one proxy and the NavNet stub's simulated handhelds.
 * start creates the proxy and registers the shared Recorder, so it must run before attach,
 * connectDummy or handle. attach and connectDummy drive a connection from the handheld or dummy
 * side. They then block on the recorder until the proxy reports it, and return the proxy's node
 * ID. Since all tests share one recorder queue, each event must be consumed in order.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.Version;
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IProgressListener;
import com.ti.et.education.commproxy.IUnsupportedNodeID;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.exceptions.NodeCommException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the proxy once per test JVM, attaches simulated handhelds and records what listeners are told.
 */
class NodeTestSupport {
	/**
	 * Pre-incremented in info, so serials start at 1 and never repeat within the JVM.
	 */
	private static int serial;

	static NavNetCommProxy proxy;
	/**
	 * Each start registers this same instance again, so the events of every test and every proxy
	 * land in one queue.
	 */
	static final Recorder recorder = new Recorder();

	static NavNetCommProxy start() throws Exception {
		proxy = NavNetCommProxy.init("Test", System.getProperty("java.io.tmpdir"), 0, 0, null, null);
		proxy.addNodeConnectionListener(recorder);
		return proxy;
	}

	/** Info of a handheld of the type, with a new electronic ID and the OS major version. */
	static NodeInfo info(int type, int major) {
		NodeInfo info = new NodeInfo();
		info.setDeviceCode((short) type);
		// Type in two hex digits, a fixed middle, then the serial in 11 hex digits: type 0x0F with
		// serial 1 gives "0F08000001CF2100000000001".
		info.setElectronicId(String.format("%02X08000001CF21%011X", type, ++serial));
		Version version = new Version();
		version.setMajor(major);
		info.setVersion(version);
		info.setOsExtensions(".tco,.tcc");
		return info;
	}

	/** Attaches the handheld and waits for the proxy to report it connected. */
	static INodeID attach(NodeInfo info) throws InterruptedException {
		NavNet.attachNode(info);
		// Index 1 of a nodeConnected record is the reported ID; the stub's NodeHandle is dropped
		// here, and handle maps the ID back to one.
		return (INodeID) recorder.expect("nodeConnected")[1];
	}

	static INodeID connectDummy(byte type) throws InterruptedException {
		INodeID id = DummyNodesHelper.getInstance().getNewDummyConnection(type);
		proxy.generateConnectionEvent(id);
		INodeID connected = (INodeID) recorder.expect("nodeConnected")[1];
		assertEquals(id, connected);
		return connected;
	}

	static NodeHandle handle(INodeID id) {
		return proxy.getHandle(id);
	}

	static File hostFile(String name, String content) throws IOException {
		// Makes a new folder on each call, so two files of the same name never overwrite each
		// other.
		File file = new File(Files.createTempDirectory("host").toFile(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/** Waits until the node was sent all of the entries. */
	static void awaitReceived(INodeID id, String... entries) throws InterruptedException {
		List<String> expected = Arrays.asList(entries);
		// Polls at most 50 times at 100 ms, about five seconds; containsAll ignores order and
		// repeats.
		for (int i = 0; i < 50 && !NavNet.received(handle(id)).containsAll(expected); i++)
			Thread.sleep(100);
		assertTrue(NavNet.received(handle(id)) + " lacks " + expected, NavNet.received(handle(id)).containsAll(expected));
	}

	interface Job {
		void run() throws Exception;
	}

	/** Asserts that the job throws exactly the type, with the tag and code when given. */
	static void assertFails(Class<? extends Exception> type, String tag, int code, Job job) throws Exception {
		try {
			job.run();
			// fail throws an AssertionError, which is not an Exception, so it passes the catch
			// below and fails the test.
			fail("expected " + type.getSimpleName());
		} catch (Exception e) {
			// Needs an exact class match, so a subclass of the expected type fails too.
			assertEquals(type, e.getClass());
			if (tag != null)
				assertEquals(tag, e.getMessage());
			// The code argument is ignored unless a NodeCommException was thrown.
			if (e instanceof NodeCommException)
				assertEquals(code, ((NodeCommException) e).getErrorCode());
		}
	}

	/** Records the events a listener is told of, in order. */
	static class Recorder implements INodeConnectionListener {
		/**
		 * Each record holds the kind at index 0 and the node ID or event at 1; response records
		 * also hold guid and data at 2 and 3.
		 */
		private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		public void nodeConnected(INodeID nodeID) {
			events.add(new Object[] { "nodeConnected", nodeID });
		}

		public void nodeDisconnected(INodeID nodeID) {
			events.add(new Object[] { "nodeDisconnected", nodeID });
		}

		public void nodeNotSupportedConnected(IUnsupportedNodeID nodeID) {
			events.add(new Object[] { "nodeNotSupportedConnected", nodeID });
		}

		public void nodeNotSupportedDisconnected(IUnsupportedNodeID nodeID) {
			events.add(new Object[] { "nodeNotSupportedDisconnected", nodeID });
		}

		public void responseChange(INodeID nodeID, String guid, String data) {
			events.add(new Object[] { "responseChange", nodeID, guid, data });
		}

		public void responseSubmit(INodeID nodeID, String guid, String data) {
			events.add(new Object[] { "responseSubmit", nodeID, guid, data });
		}

		public void nodeRequest(NodeRequestEvent event) {
			events.add(new Object[] { "nodeRequest", event });
		}

		/** Waits for the next event, which must be of the kind. */
		Object[] expect(String kind) throws InterruptedException {
			// Waits up to five seconds. An event of another kind is still removed from the queue
			// before the assertion fails.
			Object[] event = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + kind, event);
			assertEquals(kind, event[0]);
			return event;
		}

		boolean isQuiet() throws InterruptedException {
			// True when nothing arrives within 300 ms; an event that does arrive is consumed and
			// lost.
			return events.poll(300, TimeUnit.MILLISECONDS) == null;
		}
	}

	/** Records the progress reported to it. */
	static class Progress implements IProgressListener {
		/**
		 * Stays -1 until the first report; volatile, so reads from another thread see the latest
		 * write.
		 */
		volatile int lastDone = -1;
		volatile int percentage = -1;

		public boolean progressUpdate(int done, int total) {
			lastDone = done;
			return true;
		}

		public void setOpSource(Object source) {
		}

		public void setError(String error) {
		}

		public void setErrorDetail(Object detail) {
		}

		public void setProgressPercentage(int percentage) {
			this.percentage = percentage;
		}
	}
}
