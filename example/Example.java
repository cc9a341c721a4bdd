/*
 * Sets up a proxy, creates two dummy nodes, fires their connection events and blocks until the
 * listener has seen both. Then it writes a temporary file, creates a folder on the first node,
 * sends the file into that folder and prints the folder's children before shutting the proxy down.
 */
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IUnsupportedNodeID;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.navnetcommproxy.DummyNodesHelper;
import com.ti.et.navnetcommproxy.NavNetCommProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Connects two dummy nodes, sends a file to one and lists its folder. */
public class Example {
	public static void main(String[] args) throws Exception {
		NavNetCommProxy proxy = NavNetCommProxy.init("Example", null, 0, 0, null, null);
		// The count of 2 matches the two connection events generated below, so the await returns
		// once nodeConnected has run twice.
		CountDownLatch connected = new CountDownLatch(2);
		// The listener is added before any connection event is generated, so those events can
		// reach it and count down the latch.
		proxy.addNodeConnectionListener(new INodeConnectionListener() {
			public void nodeConnected(INodeID node) {
				System.out.println("connected: " + node.getIDDisplayString());
				connected.countDown();
			}
			public void nodeDisconnected(INodeID node) {}
			public void nodeNotSupportedConnected(IUnsupportedNodeID node) {}
			public void nodeNotSupportedDisconnected(IUnsupportedNodeID node) {}
			public void responseChange(INodeID node, String guid, String data) {}
			public void responseSubmit(INodeID node, String guid, String data) {}
			public void nodeRequest(NodeRequestEvent event) {}
		});
		DummyNodesHelper helper = DummyNodesHelper.getInstance();
		INodeID first = helper.getNewDummyConnection((byte) 0x0F);
		INodeID second = helper.getNewDummyConnection((byte) 0x10);
		helper.generateConnectionEvent(first);
		helper.generateConnectionEvent(second);
		connected.await();

		File file = File.createTempFile("lesson", ".tns");
		Files.write(file.toPath(), "Lesson 1".getBytes());
		// The folder is created before the file is sent to a path inside it.
		proxy.mkDirs(first, "/Lessons");
		proxy.sendFileToNode(first, file.getPath(), "/Lessons/lesson1.tns");
		System.out.println("/Lessons on " + first.getIDDisplayString() + ": " + Arrays.toString(proxy.listChildren(first, "/Lessons")));
		proxy.shutdown();
	}
}
