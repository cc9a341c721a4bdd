/*
 * Exercises the proxy's file jobs on nodes: sending and receiving files, installing an OS, making,
 * querying, listing, renaming, copying and deleting files and folders, and the exceptions these
 * jobs raise. Most tests work on one dummy node with OS major 3 connected before the tests, while
 * others attach NavNet nodes with a chosen type and OS major. Files put on the node are checked by
 * fetching them back into a temporary host folder with getFile and reading them, so these tests
 * depend on getFile as well as on the job under test.
 */
package com.ti.et.navnetcommproxy;

import static com.ti.et.navnetcommproxy.NodeTestSupport.assertFails;
import static com.ti.et.navnetcommproxy.NodeTestSupport.attach;
import static com.ti.et.navnetcommproxy.NodeTestSupport.hostFile;
import static com.ti.et.navnetcommproxy.NodeTestSupport.info;
import static com.ti.et.navnetcommproxy.NodeTestSupport.proxy;
import static com.ti.et.navnetcommproxy.NodeTestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.eps.navnet.FileAttributes;
import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.Rectangle;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.exceptions.DeviceFileException;
import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileJobsTest {
	private static INodeID node;
	private static File host;

	@BeforeClass
	public static void start() throws Exception {
		NodeTestSupport.start();
		// Set before connecting so the dummy node is created with OS major 3.
		DummyNodesHelper.setOsVersion(3, 0, 0);
		node = NodeTestSupport.connectDummy((byte) 0x0F);
		host = Files.createTempDirectory("received").toFile();
	}

	/**
	 * Fetches a node file into the one host file named back and returns its text; each call
	 * overwrites the copy made by the call before.
	 */
	private static String back(String nodePath) throws Exception {
		String hostPath = new File(host, "back").getPath();
		proxy.getFile(node, nodePath, hostPath, new NodeTestSupport.Progress());
		return read(hostPath);
	}

	@Test
	public void sendJobsPutTheHostBytesOnTheNode() throws Exception {
		String file = hostFile("a.tns", "alpha").getPath();
		NodeTestSupport.Progress progress = new NodeTestSupport.Progress();
		proxy.mkDir(node, "/send");
		proxy.sendFileToNode(node, file, "/send/1.tns");
		proxy.sendFileToNode(node, file, "/send/2.tns", progress);
		// Only the call given a progress object is checked for progress, and it must end at 100.
		assertEquals(100, progress.lastDone);
		// The quick poll send also puts the plain file bytes on the node, as the loop below
		// checks.
		proxy.sendQPFileToNode(node, file, "/send/3.tns", true, false, 7);
		proxy.sendFile(node, file, "/send/4.tns", new NodeTestSupport.Progress());
		for (int i = 1; i <= 4; i++)
			assertEquals("alpha", back("/send/" + i + ".tns"));
	}

	@Test
	public void receiveJobsBringTheNodeBytesToTheHost() throws Exception {
		proxy.mkDir(node, "/receive");
		proxy.sendFileToNode(node, hostFile("b.tns", "beta").getPath(), "/receive/b.tns");
		String first = new File(host, "first.tns").getPath();
		String second = new File(host, "second.tns").getPath();
		NodeTestSupport.Progress progress = new NodeTestSupport.Progress();
		proxy.receiveFileFromNode(node, "/receive/b.tns", first);
		// Both receive variants are read back; the progress one must end at 100, and the node copy
		// must stay unchanged afterwards.
		proxy.receiveFileFromNodeProgress(node, "/receive/b.tns", second, progress);
		assertEquals("beta", read(first));
		assertEquals("beta", read(second));
		assertEquals(100, progress.lastDone);
		assertEquals("beta", back("/receive/b.tns"));
	}

	@Test
	public void osFilesAreInstalled() throws Exception {
		// Type 0x10 is attached through NavNet here instead of the dummy helper used elsewhere in
		// this class.
		INodeID handheld = attach(info(0x10, 3));
		String os = hostFile("os.tcc", "os image").getPath();
		proxy.sendFileToNode(handheld, os, "/os.tcc");
		// Sending a .tcc file leaves no file at the node path.
		assertFalse(proxy.doesPathExist(handheld, "/os.tcc"));
		proxy.installOS(handheld, os, new NodeTestSupport.Progress());
		// The node must have recorded installOS with this host path exactly twice, matching the
		// two calls above.
		assertEquals(2, NavNet.received(NodeTestSupport.handle(handheld)).stream().filter(("installOS " + os)::equals).count());
	}

	@Test
	public void foldersAreMadeQueriedAndListed() throws Exception {
		proxy.mkDirs(node, "/f");
		// mkDirs accepts a trailing slash and an already existing parent.
		proxy.mkDirs(node, "/f/sub/");
		proxy.mkDir(node, "/f/other");
		proxy.sendFileToNode(node, hostFile("a.tns", "12345").getPath(), "/f/sub/a.tns");
		assertTrue(proxy.doesPathExist(node, "/f/sub"));
		assertFalse(proxy.doesPathExist(node, "/f/none"));
		assertTrue(proxy.isFolder(node, "/f/sub"));
		assertFalse(proxy.isFolder(node, "/f/sub/a.tns"));
		assertTrue(proxy.isFile(node, "/f/sub/a.tns"));
		assertFalse(proxy.isFile(node, "/f/none"));
		// isFolderPath gives 1 for a folder and 2 for a file.
		assertEquals(1, proxy.isFolderPath(node, "/f/sub"));
		assertEquals(2, proxy.isFolderPath(node, "/f/sub/a.tns"));
		FileAttributes attributes = proxy.getFileAttributes(node, "/f/sub/a.tns");
		// The size is the 5 bytes of the text 12345.
		assertEquals(5, attributes.getSize());
		assertFalse(attributes.isDirectory());

		Vector<FileAttributesProxy> entries = proxy.enumDirectory(node, "/f");
		// Only the two direct children of /f are listed, not the file inside /f/sub, and the test
		// expects them in name order.
		assertEquals(2, entries.size());
		assertEquals("other", entries.get(0).getName());
		assertEquals("sub", entries.get(1).getName());
		assertTrue(entries.get(1).isDirectory());
		assertArrayEquals(new String[] { "a.tns" }, proxy.listChildren(node, "/f/sub"));
	}

	@Test
	public void filesAreRenamedCopiedAndDeleted() throws Exception {
		proxy.mkDir(node, "/g");
		proxy.mkDir(node, "/g/empty");
		proxy.sendFileToNode(node, hostFile("a.tns", "gamma").getPath(), "/g/a.tns");
		// rename takes both the new name and the full new path.
		proxy.rename(node, "/g/a.tns", "b.tns", "/g/b.tns");
		proxy.copyFile(node, "/g/b.tns", "/g/c.tns", new NodeTestSupport.Progress());
		// listChildren is expected to return the names in sorted order, folders mixed in with
		// files.
		assertArrayEquals(new String[] { "b.tns", "c.tns", "empty" }, proxy.listChildren(node, "/g"));
		assertEquals("gamma", back("/g/c.tns"));
		proxy.deleteFileFromNode(node, "/g/b.tns");
		// The progress variant also deletes an empty folder.
		proxy.deleteFileFromNodeProgress(node, "/g/c.tns", new NodeTestSupport.Progress());
		proxy.deleteFileFromNodeProgress(node, "/g/empty", new NodeTestSupport.Progress());
		assertArrayEquals(new String[0], proxy.listChildren(node, "/g"));
		// rmDir is called only once /g is empty.
		proxy.rmDir(node, "/g");
		assertFalse(proxy.doesPathExist(node, "/g"));
	}

	@Test
	public void deleteAllFilesEmptiesTheDeveloperUnitFolder() throws Exception {
		proxy.mkDir(node, "/Developer Unit");
		proxy.mkDir(node, "/Developer Unit/sub");
		proxy.sendFileToNode(node, hostFile("x.tns", "x").getPath(), "/Developer Unit/x.tns");
		proxy.sendFileToNode(node, hostFile("y.tns", "y").getPath(), "/Developer Unit/sub/y.tns");
		// Only the contents go: listChildren still returns an empty array, while for a missing
		// folder it returns null, as a later test shows.
		proxy.deleteAllFilesFromNode(node);
		assertArrayEquals(new String[0], proxy.listChildren(node, "/Developer Unit"));
	}

	@Test
	public void missingSourcesEndInTheSwitchesExceptions() throws Exception {
		String missingHost = new File(host, "missing.tns").getPath();
		String hostPath = new File(host, "out.tns").getPath();
		NodeTestSupport.Progress progress = new NodeTestSupport.Progress();
		// Each check names the expected exception class, message key and code; the same missing
		// host file gives -2 through sendFileToNode but -264 through sendFile.
		assertFails(NodeCommException.class, "Error.DeviceFileNotFound", -2, () -> proxy.sendFileToNode(node, missingHost, "/m.tns"));
		assertFails(NodeCommException.class, "Error.DeviceFileNotFound", -264, () -> proxy.sendFile(node, missingHost, "/m.tns", progress));
		// Receive failures come as DeviceFileException instead of the plain NodeCommException of
		// the other jobs.
		assertFails(DeviceFileException.class, null, -264, () -> proxy.receiveFileFromNode(node, "/m.tns", hostPath));
		assertFails(DeviceFileException.class, null, -264, () -> proxy.receiveFileFromNodeProgress(node, "/m.tns", hostPath, progress));
		assertFails(NodeCommException.class, "Error.DeviceFileXfer.Get.BadPath", -264, () -> proxy.getFile(node, "/m.tns", hostPath, progress));
		assertFails(NodeCommException.class, "Error.DeviceFileNotFound", -264, () -> proxy.copyFile(node, "/m.tns", "/n.tns", progress));
		assertFails(NodeCommException.class, "Error.DeviceFileNotFound", -264, () -> proxy.getFileAttributes(node, "/m.tns"));
		// Deleting a missing file gives code -5, the same code as deleting a non-empty folder in
		// the next test.
		assertFails(NodeCommException.class, "Error.DeviceFileNotFound", -5, () -> proxy.deleteFileFromNode(node, "/m.tns"));
		assertFails(NodeCommException.class, "Error.DeviceFileNotFound", -264, () -> proxy.installOS(node, missingHost, progress));
		assertFails(NodeCommException.class, "Error.Protocol", -273, () -> proxy.enumDirectory(node, "/m"));
		// The shared progress is expected to reach 100 even though every job failed.
		assertEquals(100, progress.percentage);
	}

	@Test
	public void foldersRefuseWhatTheNodeCanNotHold() throws Exception {
		// A node with OS major 1 refuses nested folders such as /a/b but takes a single level; one
		// with OS major 2 takes both.
		INodeID first = attach(info(0x0F, 1));
		assertFails(FolderStructureNotSupportedException.class, null, -1, () -> proxy.validateFolderStructureOnNode(first, "/a/b"));
		assertFails(FolderStructureNotSupportedException.class, null, -1, () -> proxy.mkDirs(first, "/a/b"));
		proxy.mkDirs(first, "/a/");
		assertTrue(proxy.isFolder(first, "/a"));
		INodeID second = attach(info(0x0F, 2));
		proxy.mkDirs(second, "/a");
		proxy.mkDirs(second, "/a/b");
		assertTrue(proxy.isFolder(second, "/a/b"));

		// Making a folder that exists gives -279, removing a non-empty one fails generically with
		// -1, and deleting it gives DirectoryNotEmpty with -5.
		assertFails(DeviceFileException.class, null, -279, () -> proxy.mkDir(second, "/a"));
		assertFails(NodeCommException.class, "Error.GenericCommFailure", -1, () -> proxy.rmDir(second, "/a"));
		assertFails(NodeCommException.class, "Error.DirectoryNotEmpty", -5, () -> proxy.deleteFileFromNode(second, "/a"));
		// A missing folder lists as null instead of an empty array.
		assertNull(proxy.listChildren(second, "/none"));
	}

	@Test
	public void everyJobOnANodeNotConnectedThrows() throws Exception {
		// The ID is built directly and never attached, so the proxy has no connection for it.
		INodeID gone = new NavNetNodeID((byte) 0x0F, new byte[] { 1, 2, 3 });
		String file = hostFile("a.tns", "a").getPath();
		NodeTestSupport.Progress progress = new NodeTestSupport.Progress();
		NodeTestSupport.Job[] jobs = { () -> proxy.sendFileToNode(gone, file, "/a.tns"), () -> proxy.sendFileToNode(gone, file, "/a.tns", progress),
				() -> proxy.sendQPFileToNode(gone, file, "/a.tns", true, true, 1), () -> proxy.sendFile(gone, file, "/a.tns", progress),
				() -> proxy.installOS(gone, file, progress), () -> proxy.receiveFileFromNode(gone, "/a.tns", file),
				() -> proxy.receiveFileFromNodeProgress(gone, "/a.tns", file, progress), () -> proxy.getFile(gone, "/a.tns", file, progress),
				() -> proxy.mkDirs(gone, "/a"), () -> proxy.mkDir(gone, "/a"), () -> proxy.doesPathExist(gone, "/a"),
				() -> proxy.isFolder(gone, "/a"), () -> proxy.isFile(gone, "/a"), () -> proxy.isFolderPath(gone, "/a"),
				() -> proxy.getFileAttributes(gone, "/a"), () -> proxy.enumDirectory(gone, "/a"), () -> proxy.listChildren(gone, "/a"),
				() -> proxy.rename(gone, "/a", "b", "/b"), () -> proxy.copyFile(gone, "/a", "/b", progress), () -> proxy.rmDir(gone, "/a"),
				() -> proxy.deleteFileFromNode(gone, "/a"), () -> proxy.deleteFileFromNodeProgress(gone, "/a", progress),
				() -> proxy.deleteAllFilesFromNode(gone), () -> proxy.getDeviceDisplayDataArray(gone, 4, progress, new Rectangle()) };
		// Every job, queries and the screen fetch included, must fail with
		// NodeNotResponsiveException and code 0.
		for (NodeTestSupport.Job job : jobs)
			assertFails(NodeNotResponsiveException.class, null, 0, job);
	}
}
