/*
 * Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated
 * handheld whose storage is a folder of its own. The calls at the end are the handheld's own side.
 */
package com.ti.eps.navnet;

import com.ti.education.utils.files.FileUtilsGen;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The NavNet calls: services, connections, node info and screens, files and commands.
 */
public class NavNet {
	private static final int OK = 1;
	private static final int INVALID_CONNECTION = -257;
	private static final int NO_INFO = -259;
	private static final int NOT_FOUND = -264;
	private static final int INVALID_NODE_HANDLE = -268;
	private static final int END_OF_ENUMERATION = -274;
	private static final int PERMISSION_DENIED = -277;
	private static final int ALREADY_EXISTS = -279;
	private static final int FOLDER_NOT_EMPTY = -280;
	private static final int FINISHED = 10000;
	private static final int SYNC_FILE_RECEIVED = 2;

	/** Holds one storage folder per node pointer */
	private static final File STORAGE = FileUtilsGen.createTmpFolder("NavNetNodes");
	private static final Map<Long, NodeInfo> attached = new ConcurrentHashMap<Long, NodeInfo>();
	private static final Map<Long, byte[]> screens = new ConcurrentHashMap<Long, byte[]>();
	private static final Map<Long, List<String>> sent = new ConcurrentHashMap<Long, List<String>>();
	private static final Map<Integer, ServiceCallbackListener> services = new ConcurrentHashMap<Integer, ServiceCallbackListener>();
	private static long nextPointer = 1000;
	private static volatile boolean running;
	private static volatile NodeNotificationListener notifyListener;
	private static volatile LoginCallbackListener loginListener;
	private static volatile SyncCallbackListener syncListener;
	private static volatile String syncIncoming;

	public static int init(String cmdLineArgs) {
		running = true;
		return OK;
	}

	/**
	 * Stops the services; fails when NavNet is not running.
	 */
	public static int shutdown() {
		if (!running)
			return INVALID_CONNECTION;
		running = false;
		loginListener = null;
		syncListener = null;
		services.clear();
		return OK;
	}

	public static void registerNotifyCallback(NodeNotificationListener listener) {
		notifyListener = listener;
	}

	public static int loginServiceStart(LoginCallbackListener listener) {
		loginListener = listener;
		return OK;
	}

	public static int loginServiceStop() {
		loginListener = null;
		return OK;
	}

	public static int syncServiceStart(int flags, String incomingFolder, String outgoingFolder, SyncCallbackListener listener) {
		syncIncoming = incomingFolder;
		syncListener = listener;
		return OK;
	}

	public static int startService(int port, Context context, ServiceCallbackListener listener) {
		services.put(port, listener);
		return OK;
	}

	public static OpHandle createOperationHandle() {
		return new OpHandle();
	}

	public static void destroyOperationHandle(OpHandle op) {
		op.entries = null;
	}

	public static int getOperationProgress(OpHandle op, IntegerBox progress) {
		progress.setValue(op.progress);
		return OK;
	}

	public static void setOperationProgress(OpHandle op, int progress) {
		op.progress = progress;
	}

	/**
	 * Operations finish within their own call here, so none is left to cancel.
	 */
	public static void cancelOperation(OpHandle op) {
	}

	public static int connect(NodeHandle node, int port, ConnectionHandle connection) {
		connection.node = node.getCPtr();
		connection.port = port;
		return OK;
	}

	public static void disconnect(ConnectionHandle connection) {
		connection.node = 0;
	}

	public static int getNodeHandle(ConnectionHandle connection, NodeHandle node) {
		node.cPtr = connection.node;
		return OK;
	}

	/**
	 * Reads what the node sent on the connection.
	 */
	public static int read(ConnectionHandle connection, long timeout, byte[] buffer, IntegerBox length) {
		if (connection.data == null)
			return INVALID_CONNECTION;
		int count = Math.min(connection.data.length, length.getValue());
		System.arraycopy(connection.data, 0, buffer, 0, count);
		length.setValue(count);
		return OK;
	}

	public static int write(ConnectionHandle connection, byte[] data, int length) {
		record(connection.node, "write " + connection.port + " " + Arrays.toString(Arrays.copyOf(data, length)));
		return OK;
	}

	/**
	 * Fills the info with the one the node was attached with.
	 */
	public static int getNodeInfo(NodeHandle node, OpHandle op, NodeInfo info) {
		NodeInfo own = attached.get(node.getCPtr());
		if (own == null)
			return NO_INFO;
		try {
			for (Field field : NodeInfo.class.getDeclaredFields()) {
				field.setAccessible(true);
				field.set(info, field.get(own));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		op.progress = FINISHED;
		return OK;
	}

	/**
	 * Copies the node's screen bytes into the buffer; a screen that was never set is blank.
	 */
	public static int getNodeScreen(NodeHandle node, OpHandle op, byte[] buffer, IntegerBox size, Rectangle area) {
		byte[] screen = screens.get(node.getCPtr());
		if (screen != null)
			System.arraycopy(screen, 0, buffer, 0, Math.min(Math.min(buffer.length, size.getValue()), screen.length));
		op.progress = FINISHED;
		return OK;
	}

	/**
	 * @return 2 when the node's info says it is wireless, else 1 (USB)
	 */
	public static int getCurrentTransport(NodeHandle node) {
		NodeInfo info = attached.get(node.getCPtr());
		return info != null && (info.getWireless_type() == 1 || !"".equals(info.getSsid())) ? 2 : 1;
	}

	public static int putFile(ConnectionHandle connection, OpHandle op, String hostPath, String nodePath) {
		return copy(new File(hostPath), nodeFile(connection.node, nodePath), op);
	}

	public static int getFile(ConnectionHandle connection, OpHandle op, String nodePath, String hostPath) {
		return copy(nodeFile(connection.node, nodePath), new File(hostPath), op);
	}

	public static int copyFile(ConnectionHandle connection, OpHandle op, String nodePath, String newNodePath) {
		return copy(nodeFile(connection.node, nodePath), nodeFile(connection.node, newNodePath), op);
	}

	/**
	 * Deletes a file; a folder is refused.
	 */
	public static int deleteFile(ConnectionHandle connection, OpHandle op, String nodePath) {
		File file = nodeFile(connection.node, nodePath);
		if (!file.exists())
			return NOT_FOUND;
		if (file.isDirectory())
			return PERMISSION_DENIED;
		file.delete();
		op.progress = FINISHED;
		return OK;
	}

	public static int mkDir(ConnectionHandle connection, OpHandle op, String nodePath) {
		File folder = nodeFile(connection.node, nodePath);
		if (folder.exists())
			return ALREADY_EXISTS;
		return folder.mkdir() ? OK : NOT_FOUND;
	}

	public static int rmDir(ConnectionHandle connection, OpHandle op, String nodePath) {
		File folder = nodeFile(connection.node, nodePath);
		if (!folder.isDirectory())
			return NOT_FOUND;
		return folder.delete() ? OK : FOLDER_NOT_EMPTY;
	}

	public static int rename(ConnectionHandle connection, OpHandle op, String nodePath, String newNodePath) {
		File file = nodeFile(connection.node, nodePath);
		File target = nodeFile(connection.node, newNodePath);
		if (!file.exists())
			return NOT_FOUND;
		if (target.exists())
			return ALREADY_EXISTS;
		return file.renameTo(target) ? OK : NOT_FOUND;
	}

	public static int getFileAttributes(ConnectionHandle connection, OpHandle op, String nodePath, FileAttributes attributes) {
		File file = nodeFile(connection.node, nodePath);
		if (!file.exists())
			return NOT_FOUND;
		setAttributes(file, attributes);
		return OK;
	}

	public static int dirEnumInit(ConnectionHandle connection, OpHandle op, String nodePath) {
		File[] entries = nodeFile(connection.node, nodePath).listFiles();
		if (entries == null)
			return NOT_FOUND;
		Arrays.sort(entries);
		op.entries = Arrays.asList(entries).iterator();
		return OK;
	}

	/**
	 * Writes the next entry's name, 0-terminated, and its attributes; -274 after the last one.
	 */
	public static int dirEnumNext(OpHandle op, byte[] nameBuffer, int bufferLength, FileAttributes attributes) {
		if (op.entries == null || !op.entries.hasNext())
			return END_OF_ENUMERATION;
		File entry = op.entries.next();
		byte[] name = entry.getName().getBytes(StandardCharsets.UTF_8);
		int length = Math.min(name.length, bufferLength - 1);
		System.arraycopy(name, 0, nameBuffer, 0, length);
		nameBuffer[length] = 0;
		setAttributes(entry, attributes);
		return OK;
	}

	public static void dirEnumDone(OpHandle op) {
		op.entries = null;
	}

	public static int installOS(NodeHandle node, OpHandle op, String hostPath, IntegerBox totalSizeWhenDiskFull) {
		if (!new File(hostPath).isFile())
			return NOT_FOUND;
		op.progress = FINISHED;
		return command(node, "installOS " + hostPath);
	}

	public static int syncForce(NodeHandle node, OpHandle op) {
		return command(node, "syncForce");
	}

	public static int syncQueueEmpty(ConnectionHandle connection, OpHandle op) {
		record(connection.node, "syncQueueEmpty");
		return OK;
	}

	public static int sendRobotCommand(NodeHandle node, OpHandle op, int command, long percentage) {
		return command(node, "sendRobotCommand " + command + " " + percentage);
	}

	public static int sendClearHandheldCommand(NodeHandle node, OpHandle op) {
		return command(node, "sendClearHandheldCommand");
	}

	public static int sendResetCommand(NodeHandle node, OpHandle op) {
		return command(node, "sendResetCommand");
	}

	public static int sendEnterPTTCommand(NodeHandle node, OpHandle op, int angleFormat, int restrictions, int duration) {
		return command(node, "sendEnterPTTCommand " + angleFormat + " " + restrictions + " " + duration);
	}

	public static int sendLeavePTTCommand(NodeHandle node, OpHandle op) {
		return command(node, "sendLeavePTTCommand");
	}

	public static int sendSettingsCommand(NodeHandle node, OpHandle op, byte[] settings) {
		return command(node, "sendSettingsCommand " + Arrays.toString(settings));
	}

	public static int sendTestErrCodesCommand(NodeHandle node, OpHandle op, int testSuiteErrCode, int testCaseErrCode) {
		return command(node, "sendTestErrCodesCommand " + testSuiteErrCode + " " + testCaseErrCode);
	}

	private static int command(NodeHandle node, String entry) {
		if (node == null)
			return INVALID_NODE_HANDLE;
		record(node.getCPtr(), entry);
		return OK;
	}

	private static void record(long node, String entry) {
		sent.computeIfAbsent(node, k -> Collections.synchronizedList(new ArrayList<String>())).add(entry);
	}

	private static File nodeFile(long node, String nodePath) {
		File root = new File(STORAGE, String.valueOf(node));
		root.mkdirs();
		return new File(root, nodePath);
	}

	private static void setAttributes(File file, FileAttributes attributes) {
		attributes.directory = file.isDirectory();
		attributes.size = file.isDirectory() ? 0 : file.length();
		attributes.date = file.lastModified() / 1000;
		attributes.flags = 0;
	}

	private static int copy(File from, File to, OpHandle op) {
		if (!from.isFile())
			return NOT_FOUND;
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return PERMISSION_DENIED;
		}
		op.progress = FINISHED;
		return OK;
	}

	// The simulated handheld's own side

	/**
	 * Attaches a handheld with the info it gives and tells the notify listener.
	 */
	public static NodeHandle attachNode(NodeInfo info) {
		NodeHandle node = new NodeHandle();
		synchronized (NavNet.class) {
			node.cPtr = nextPointer++;
		}
		attached.put(node.cPtr, info);
		notifyListener.nodeNotificationCallback(node, 1);
		return node;
	}

	public static void detachNode(NodeHandle node) {
		attached.remove(node.getCPtr());
		notifyListener.nodeNotificationCallback(node, 2);
	}

	/**
	 * A user logs in on the handheld.
	 * 
	 * @return the login listener's result
	 */
	public static int loginNode(NodeHandle node, String user, String password, IntegerBox sessionHandle, IntegerBox userType) {
		LoginCallbackListener listener = loginListener;
		if (listener == null)
			return INVALID_CONNECTION;
		return listener.loginCallback(node, user, password, sessionHandle, userType, new IntegerBox());
	}

	/**
	 * The handheld connects to the service on the port and sends the data.
	 */
	public static void sendToService(NodeHandle node, int port, byte[] data) {
		ConnectionHandle connection = new ConnectionHandle();
		connection.node = node.getCPtr();
		connection.port = port;
		connection.data = data.clone();
		ServiceCallbackListener listener = services.get(port);
		if (listener != null)
			listener.serviceCallback(connection, new Context());
	}

	/**
	 * The handheld notifies the sync service. A sent file (type 2) is offered at progress 0 and, when
	 * accepted, copied into the incoming folder and notified again, finished.
	 * 
	 * @return the sync listener's last result
	 */
	public static int syncNotify(NodeHandle node, int type, String nodePath) {
		SyncCallbackListener listener = syncListener;
		if (listener == null)
			return INVALID_CONNECTION;
		OpHandle op = new OpHandle();
		String[] path = { nodePath };
		if (type == SYNC_FILE_RECEIVED) {
			File file = nodeFile(node.getCPtr(), nodePath);
			File incoming = new File(syncIncoming, file.getName());
			path[0] = incoming.getAbsolutePath();
			int result = listener.syncCallback(type, path, 0, op, node);
			if (result == OK)
				result = copy(file, incoming, op);
			if (result != OK)
				return result;
		}
		op.progress = FINISHED;
		return listener.syncCallback(type, path, 0, op, node);
	}

	public static void setNodeScreen(NodeHandle node, byte[] screen) {
		screens.put(node.getCPtr(), screen.clone());
	}

	/**
	 * @return everything the node was sent, one entry per write, command, OS install or sync call, in order
	 */
	public static List<String> received(NodeHandle node) {
		List<String> entries = sent.get(node.getCPtr());
		return entries == null ? new ArrayList<String>() : new ArrayList<String>(entries);
	}
}
