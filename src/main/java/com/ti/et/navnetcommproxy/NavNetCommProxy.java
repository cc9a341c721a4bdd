package com.ti.et.navnetcommproxy;

import com.ti.education.utils.files.FileUtilsGen;
import com.ti.eps.navnet.ConnectionHandle;
import com.ti.eps.navnet.Context;
import com.ti.eps.navnet.FileAttributes;
import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.LoginCallbackListener;
import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.NodeNotificationListener;
import com.ti.eps.navnet.OpHandle;
import com.ti.eps.navnet.Rectangle;
import com.ti.eps.navnet.ServiceCallbackListener;
import com.ti.eps.navnet.SyncCallbackListener;
import com.ti.et.education.commproxy.CommProxy;
import com.ti.et.education.commproxy.IAuthenticator;
import com.ti.et.education.commproxy.ICommproxyNodeScreen;
import com.ti.et.education.commproxy.IEvent;
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.INodeInfo;
import com.ti.et.education.commproxy.IPressToTestSettings;
import com.ti.et.education.commproxy.IProgressListener;
import com.ti.et.education.commproxy.ISettings;
import com.ti.et.education.commproxy.IStatisticalObject;
import com.ti.et.education.commproxy.IUnsupportedNodeID;
import com.ti.et.education.commproxy.NspireVirtualKeyStroke;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.events.ProcessQueueEvent;
import com.ti.et.education.commproxy.events.UnpromptedSendEvent;
import com.ti.et.education.commproxy.exceptions.DeviceFileException;
import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;
import com.ti.et.education.commproxy.mhh.utils.PressToTestSettingsParser;
import com.ti.et.education.commproxy.mhh.utils.SettingsParser;
import com.ti.et.education.commproxy.utils.CommproxyUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Relies on members inherited from CommProxy: the fire... event methods,
 * nodeConnectionListenerList, validateListener, unsupportedNodes, notificationThreadLock,
 * getDefaultRoot and getDefaultFileSeparator.
 */
public class NavNetCommProxy extends CommProxy 
{
    /**
     * The single object that init creates and getInstance returns; init refuses a second call
     * while this is non-null, but if the constructor throws it stays null and init may be called
     * again.
     */
    private static NavNetCommProxy instance = null; 

    /**
     * Device codes that addNode accepts as supported; addNode works on a sorted copy from
     * getSupportedNodesTypeCodes, so the order of this array does not affect the binary search.
     */
    public static final byte[] SUPPORTED_NODES_TYPE = {(byte)0x1F,(byte)0x0F,(byte)0x20,(byte)0x10,(byte)0x0D,(byte)0x1D,(byte)0x1C, (byte) 0x2e};
    
    private final static Logger LOGGER=Logger.getLogger("NavnetCommProxy");
    /**
     * Node info per device ID, filled by getNodeInfo and addNode and emptied by removeNode;
     * getNodeInfoCached, validateFolderStructureOnNode, isOSFile and getScreen read it without
     * querying the node.
     */
    private final Map<INodeID,INodeInfo> deviceInfoMap =  Collections.synchronizedMap(new Hashtable<INodeID,INodeInfo>()); 
    /**
     * At most one open sync connection per node handle, created on demand by getSyncConnection and
     * closed by removeSyncConnection; removeNode drops the entry without calling disconnect.
     */
    private final Map<NodeHandle, ConnectionHandle> node2SyncConnection =  Collections.synchronizedMap(new Hashtable<NodeHandle,ConnectionHandle>());
    
    /** Minimum major version of the node that supports nested folders */
    public static final int IRIS_DEVICE_MAJOR_BUILD_NUMBER = 2;
    
    // Nested folder level allowed on older nodes
    private static final int IRIS_NESTED_FOLDER_LEVEL = 1;

    // User types
    private static final int USERTYPE_STUDENT = 2;
    /**
     * loginAction writes this value, or USERTYPE_STUDENT, into the userType box handed back to the
     * library, choosing by auth.isTeacher.
     */
    private static final int USERTYPE_TEACHER = 1;
	
    /** The node connectivity map */
    private final NodeMap  nodes = new NodeMap(); //We need a threadSafe object
    
    /**
     * Milliseconds between retries in stubbornGetNodeInfo; with four tries there are at most three
     * sleeps, so about 600 ms of extra waiting before it gives up.
     */
    private static final int NODEINFO_SLEEP = 200;
    
    //Message length.
    private static final int  MESSAGE_LENGTH = 2048;
    
    /**
     * The single byte sent by sendSessionEndMessage over the message service.
     */
    private static final int MSG_END_SESSION = 50;

    // The name of the folder on the node that is cleared by deleteAllFilesFromNode
    private static final String DEVELOPER_UNIT_FOLDER = "Developer Unit";
    
    /** Root of NavNet service connections*/
    private final File incommingRoot;
    /**
     * Outgoing folder given to syncServiceStart; only the protected constructor sets it, so
     * startSyncService relies on an instance built through init.
     */
    private File emptyOutgoingRoot = null;

    /** Indicates if sync service was started */
    static boolean syncServiceStarted = false;
    
    /**
     * Makes shutdown call NavNet.shutdown once; later calls only log.
     */
    private boolean shutdownCalled = false;
    
    /** Indicates if login service was started */
    private volatile boolean loginServiceStarted = false;

    /** Maximum name length in characters */
    protected final int MAX_NAME_LENGTH = 512;
    
    /**
     * Percentage scale handed to progress listeners.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Native progress value that means complete. ProgressUpdateThread maps native progress to
     * percent as value * 100 / 10000, so 2500 becomes 25, and setOperationMaxProgress writes this
     * value so the polling loop sees completion.
     */
    private static final int TOTAL_PROGRESS = 10000;
     
    // Minimum major version that supports the advanced MHH settings
    private static final int MAJOR_VERSION_MHH_ADVANCED = 5;
    
    /** Authenticator of the currently started class session. */
    private IAuthenticator authenticator;

    //some byte masks
    static final int AND_OPERAND_FF = 0xFF;
    /**
     * Shift width used to split the quick poll timeout into bytes, to assemble RGB565 pixels, and
     * to turn bits per pixel into a byte count in getScreen.
     */
    static final int BITS_PER_BYTES = 8;
    /**
     * Shift that moves the low gray pixel of a screen byte into the high nibble in getScreen.
     */
    static final int NIBBLE_SIZE = 4;
    
    /** X-resolution for the NSpire calculator screen */
    public static final int NSPIRE_WIDTH=320;
    /** Y-resolution for the NSpire calculator screen */
    public static final int NSPIRE_HEIGHT=240;
    
    /** X-resolution for the LEGACY calculator screen */
    public static final int LEGACY_WIDTH=96;
    /** Y-resolution for the LEGACY calculator screen */
    public static final int LEGACY_HEIGHT=64;	
	
	/**
	 * Used to turn the disk-full size reported by installOS into kilobytes and to size the
	 * ConnectionThread stack.
	 */
	private static final int KILOBYTE = 1024;
	/**
	 * Each ConnectionThread asks for a stack of 256 * 1024 = 262144 bytes.
	 */
	private static final int KILOBYTES_PER_THREAD=256;

	/**
	 * Event codes compared in ConnectionThread.run: ADD_EVENT runs addNode, LOGIN_EVENT runs the
	 * login path, and any other code is treated as a removal.
	 */
	private static final int ADD_EVENT = 1;
	private static final int LOGIN_EVENT = 3;
	/**
	 * Written by NodeListener under notificationThreadLock; each callback replaces it with the
	 * event of that callback before starting a ConnectionThread.
	 */
	NodeNotificationEvent notificationEvent;
	NodeNotificationEvent validateNode;
	
	/**
	 * The newest ConnectionThread per node handle; a new thread's constructor replaces the entry
	 * and keeps the old thread to join, and run removes the entry only while it still maps to
	 * itself.
	 */
	private final Map<NodeHandle, Thread> connectionsThreadMap =  Collections.synchronizedMap(new Hashtable<NodeHandle,Thread>());
	/**
	 * Set by a ConnectionThread while it waits for its predecessor; stubbornGetNodeInfo reads it
	 * to stop retrying when an event for the same handle is waiting. With several waiting threads
	 * the last one to set it wins, and the first to finish clears it.
	 */
	private ConnectionThread joinedThread;
	
    /** Is a folder */
	private static final int IS_FOLDER=1;	
		
	/** Is a file */
	private static final int IS_FILE=2;

	// QuickPoll message layout
	private final int  QUICK_POLL_CMD = 54;
	private final int GUID_LENGTH = 32;
	private final int HEADER_LENGTH = 4;
	/**
	 * 4 + 32 = 36: the quick poll GUID occupies bytes 4 to 35 and the UTF-8 answer text starts at
	 * byte 36.
	 */
	private final int RESPONSE_OFFSET = HEADER_LENGTH+GUID_LENGTH;
	/**
	 * When byte 1 of a quick poll message equals this value the message is reported as a response
	 * change; any other value reports a submit.
	 */
	private final byte WORKING = 0;

	/**
	 * First bytes of the messages built by startQuickPoll, stopQuickPoll, startMonitoring,
	 * stopMonitoring, pauseNodes and resumeNodes.
	 */
	private static final byte NAV_POLL_START = 0x35;
	private static final byte NAV_POLL_STOP = 0x34;
	private static final byte NAV_MONITOR_START = 0x50;
	private static final byte NAV_MONITOR_STOP = 0x51;
	private static final byte NAV_PAUSE = 0x37;
	private static final byte NAV_RESUME = 0x39;

	/**
	 * First byte of the network name messages; the second byte is ADD, followed by the name
	 * characters, or REMOVE_ALL on its own.
	 */
	private static final byte WCM_AP_LIST_CONTROL = (byte) 0xF2;
	private static final byte WCM_AP_LIST_ADD = 0x00;
	private static final byte WCM_AP_LIST_REMOVE_ALL = 0x01;

	// Device type codes of the nodes with a color display
	private static final byte[] COLOR_TYPES = new byte[] 
	{
	(byte) 0x0F,	
	(byte) 0x1F,		
	(byte) 0x10,
	(byte) 0x20,
	(byte) 0x1D,
	(byte) 0x1C,
	(byte) 0x2E
	};
	
	// Statistic event codes 
	private static final int CONNECTION_REGISTER = 1;
	/**
	 * Codes passed to registerEvent: connection in addNode, disconnection in removeNode, login and
	 * login failure in loginAction and ConnectionThread, connection failure in addNode.
	 */
	private static final int DISCONNECTION_REGISTER = 2;
	private static final int LOGIN_REGISTER = 3;
	private static final int CONNECTION_FAIL_REGISTER = 4;
	private static final int LOGIN_FAIL_REGISTER = 5;
	
	/**
	 * Statistics per node handle, created lazily by registerEvent; nothing in this class removes
	 * entries, and getStatisticalMap returns this live map.
	 */
	private  Map <Object, IStatisticalObject> statisticalMap = Collections.synchronizedMap(new Hashtable<Object, IStatisticalObject>());

	/**
	 * Initialised the CommProxy.
	 * @param  logDir the full path to the base location for the log file to be
	 * written.
	 * @return commProxy the commProxy implementation to use. A
	 * IllegalStateException will be thrown if this method is called twice.
	 */
	public static synchronized NavNetCommProxy init(String applicationName,String logDir, final int minNotificationsLoggingLevel, final int minConnectivityLoggingLevel,
			String pathToJavaBin, final String jvmOptions  ) throws NavNetInitException
	{
		// A second call is refused even with other arguments, since the native library is
		// initialized only once per instance.
		if( null != instance )
		{
			throw new IllegalStateException("NavNetCommProxy was already initialized ..."); 
		}
		
		// Null arguments fall back to defaults: an application name, the working directory for the
		// log, the running JVM's bin folder and no extra options.
		String appName = null != applicationName ? applicationName : "NavnetCommproxyApp";		
		String log = null != logDir ? logDir : System.getProperty("user.dir");	
		// The log file is always named navnetlog.log inside the chosen log folder.
		String logFile = new File(log, "navnetlog.log" ).getAbsolutePath();			
		String path = null != pathToJavaBin? pathToJavaBin : System.getProperty("java.home") + File.separator + "bin";	
		String options = null != jvmOptions ? jvmOptions  : ""; 
		
		StringBuffer sb = new StringBuffer();
			
			// Builds the library argument string; with levels 3 and 4, log folder /tmp, path
			// /jre/bin and no options the result is -c 3 -d 4 -l "/tmp/navnetlog.log" -r
			// "/jre/bin".
			addArgument2CmdLineArgs( sb, "-c", String.valueOf(minConnectivityLoggingLevel) );			
			addArgument2CmdLineArgs( sb, "-d", String.valueOf(minNotificationsLoggingLevel) );
			addArgument2CmdLineArgs( sb, "-l", addQuotes2Path(logFile) );
			addArgument2CmdLineArgs( sb, "-r", addQuotes2Path(path) );
			// An empty argument name appends the options as they stand, and empty options append
			// nothing.
			addArgument2CmdLineArgs( sb, "", options );
		
		// The constructor starts NavNet; if it throws, instance stays null.
		instance = new NavNetCommProxy(appName, sb.toString() );
		
		return instance;
	}

	
	/**
	 * Retrieves the instance of the CommProxy.
	 * @return commProxy the commProxy implementation to use. A
	 * IllegalStateException will be thrown if init had not been called.
	 */
	public static synchronized NavNetCommProxy getInstance() 
	{
		if( null == instance )
		{
			throw new IllegalStateException(" NavNetCommProxy needs to be initialized first prior to this call." ); 
		}
		return instance;
	}	

    /**
     * Appends the argument and then the value, each preceded by one space once the buffer holds
     * text; null and empty parts are skipped, so ("", "x") appends just x and ("-c", "") appends
     * just -c.
     */
    private static void addArgument2CmdLineArgs( StringBuffer cmdLineArgs, String argument, String value )
    {
        if( null == argument ) argument = "";
        if( null == value ) value = "";
        
        boolean validArgument = !argument.isEmpty();
        boolean validValue = !value.isEmpty();
        
        if( validArgument )
        {
            if( cmdLineArgs.length() > 0 ) cmdLineArgs.append(" ");
            cmdLineArgs.append( argument );
        }
        
        if( validValue )
        {
            if( cmdLineArgs.length() > 0 ) cmdLineArgs.append(" ");
            cmdLineArgs.append( value );
        }
    }
    
    /**
     * Wrapping in double quotes keeps a path with spaces as one argument; quotes inside the path
     * are left as they are.
     */
    private static String addQuotes2Path(String path)
    {
    	return "\"" + path + "\"";
    }
    
    /**
     * Constructor without parameters. The incoming root is an empty path and no NavNet initialization is done.
     */
    public NavNetCommProxy()
    {
    	// No NavNet init, no listener registration and no temporary folders; emptyOutgoingRoot
    	// stays null.
    	incommingRoot = new File("");
    }


    /**
     * The Constructor.
	 * @param applicationName name of the application, used as prefix of the temporary folders.
	 * @param  cmdLineArgs specify different commandLineArguments to be used by the native libraries. 
     * @throws NavNetInitException if there where problems initializing the
     * navnet library, such as a missing library or incompatible versions.
     */
    protected NavNetCommProxy (   String applicationName, String cmdLineArgs ) throws NavNetInitException
    {
    	LOGGER.log(Level.INFO, "Calling NavNet.init( " + cmdLineArgs + " )" );
		// 1 and -287 both count as success; -288 is reported as an incompatible running version
		// and any other code as a failure to start the server.
		int result = NavNet.init(cmdLineArgs);
		if (result != 1 && result != -287) 
		{
			NavNetInitExceptionCause cause = NavNetInitExceptionCause.NAVNET_LIB_UNABLE_TO_START_SERVER;
			if (result == -288) 
			{
				cause = NavNetInitExceptionCause.NAVNET_LIB_INCOMPATIBLE_VERSION_RUNNING;
			}
			NavNetInitException e = new NavNetInitException(cause);
			LOGGER.severe("NavNet.init failed with return code: " + result);
			throw e;
        }else{
        	LOGGER.fine("NavNet.init returned with result="+result);
        }
		
		LOGGER.fine("Calling NavNet.registerNotifyCallback");
        // Separate listener instances go to NavNet and to DummyNodesHelper, so real and simulated
        // node events both end in a ConnectionThread; the real login listener is registered later
        // by startLoginService.
        NavNet.registerNotifyCallback(new NodeListener());
        DummyNodesHelper.registerNodeListener(new NodeListener());
        DummyNodesHelper.registerLoginListener(new NavNetLoginCallbackListener());
        LOGGER.fine("NavNet.registerNotifyCallback returned");
		
		
		//create the incomming and outgoing directories
		//the sync service is started with an empty outgoing directory
    	File testFile = 	FileUtilsGen.createTmpFolder("ClassLink", "tmp",null);
    	if (!testFile.exists())
    	{
    		LOGGER.severe("Could not create temp file.  Sync service handler has nowhere to put incomming files.");
			throw new NavNetInitException(NavNetInitExceptionCause.TMP_FOLDER_NOT_ACCESSIBLE);
    	}		
    	    	
    	String name = applicationName;
    	if( null == name ) name = "";
 
		// The real folders are prefixed with the application name, or nothing when it is null, so
		// two applications get different incoming folders.
		incommingRoot =  FileUtilsGen.createTmpFolder(name + "Incomming");
		emptyOutgoingRoot = FileUtilsGen.createTmpFolder(name + "EmptyDir");
		
		// The test folder was only needed to check that temp folders can be created.
		testFile.delete();            
    }
    
    /**
     * This service MUST be run to allow for login of NTC Student accounts.
     * @return result of login service start
     */
    public synchronized int startLoginService(){
    	// Guarded by loginServiceStarted, so repeated calls return 1 without restarting; a result
    	// of zero or less leaves the flag false and a later call tries again.
    	LOGGER.info ("Calling NavNet.loginServiceStart");
    	int result = 1;
    	if (!loginServiceStarted){
			result =NavNet.loginServiceStart(new NavNetLoginCallbackListener());
			if (result <= 0) {
				LOGGER.severe("NavNet.loginServiceStart failed with return code: " + result);
			} else {
				LOGGER.info("NavNet.loginServiceStart succeeded. Returned result = " + result);
				loginServiceStarted = true;
			}
    	}
    	return result;
    }
    
     
   /**
	 * Starts the "Sync" service which allows us to copy files to\from NavNet nodes. This method needs to be
	 * invoked only once. Files received from the calculator are placed in the incoming folder, the outgoing
	 * folder is empty.
	 * @return Status of service start. If >0 then this result contains a unique service ID
	 */
	public synchronized int startSyncService()
	{
		// The flag is static and shared by all instances; once set, later calls return 1 without
		// calling the library.
		if (syncServiceStarted)
		{
			return 1;
		}
		
		int result = 1;
		LOGGER.fine("Calling NavNet.syncServiceStart");
		SyncCallbackListener handler = new SyncListener();
		// Incoming files land under incommingRoot and the outgoing folder is the empty one; only a
		// negative result counts as failure here, so 0 marks the service as started.
		if ((result = NavNet.syncServiceStart(
				0,
				incommingRoot.getAbsolutePath(),
				emptyOutgoingRoot.getAbsolutePath(), //empty path
				handler)) < 0)
		{
			LOGGER.severe("NavNet.syncServiceStart failed with return code: " + result);
		}
		else
		{
			// The service has started.
			syncServiceStarted = true;
			// Unlike startLoginService, a result of 0 is accepted as started.
			LOGGER.fine("NavNet.syncServiceStart returned with result="+result);
		}
		return result;
	}
	
	/**
	 * This method is a place holder for a function call to stop the 'Sync' service.
	 * @return RESULT of the operation (1) for success
	 */
	public int stopSyncService(){
		int result=1;
		return result;
	}
    
    /**
     * Gets the name, Os version, hardware version, etc from a node.  It potentially blocks
     * for up to a few seconds.
     * @param node node ID of the node we want to identify (not null)
     * @return the node info
     * @throws NodeCommException
     * @throws NodeNotResponsiveException
     */
    public INodeInfo getNodeInfo(INodeID node) throws NodeCommException, NodeNotResponsiveException
    {
    	INodeInfo result = null;
    	// Uses the handle stored inside the ID rather than the NodeMap, so it also works for IDs
    	// that are not currently mapped; node must not be null.
    	NodeHandle nodeHandle = (NodeHandle) node.getHandle();
 
    	NodeInfo nodeInfo = new NodeInfo ();
    	
    	// Locks the handle object, so concurrent calls for the same handle query the node one at a
    	// time.
    	synchronized(nodeHandle)
    	{
    		OpHandle opHandle = NavNet.createOperationHandle();
    		LOGGER.fine("Calling NavNet.getNodeInfo node=" + nodeHandleToString(nodeHandle));
    		int res = NavNet.getNodeInfo(nodeHandle, opHandle, nodeInfo);
    		LOGGER.fine("NavNet.getNodeInfo node=" + nodeHandleToString(nodeHandle) + " returned result=" + res);
    		// The operation handle is destroyed before the result is checked, so no path leaks it.
    		NavNet.destroyOperationHandle(opHandle);
    		
    		// Only 1 is success; -259 becomes NodeNotResponsiveException and every other code
    		// NodeCommException.
    		if(res != 1)
    		{
    			if(res == -259)
                {
    				throw new NodeNotResponsiveException();
    			}
                else
                {
    				throw new NodeCommException();
    			}
    		}
    		
        	result = new NavNetNodeInfo(nodeInfo);
        	// Refreshes the cache that getNodeInfoCached and the folder and OS-file checks read.
        	deviceInfoMap.put(node, result);
    	}
    	return result;
    }

	/*
	 * Queries the node info, retrying a few times while the node handle is reported as invalid.
	 */
	private int stubbornGetNodeInfo(NodeHandle node, NodeInfo nodeInfo)
	{
		// Starting at -259 makes the loop run at least once; only -259 is retried.
		int result = -259;
		//No endless loop, Max = 4 tries
		int tries = 4;
		// Trace: results -259, -259, 1 give three calls and two 200 ms sleeps, then 1 is returned;
		// four results of -259 give four calls, three sleeps and -259.
		while (result == -259 && tries > 0)
		{
    		OpHandle opHandle = NavNet.createOperationHandle();
    		LOGGER.fine("Calling NavNet.getNodeInfo node=" + nodeHandleToString(node));
    		result = NavNet.getNodeInfo(node, opHandle, nodeInfo);
    		LOGGER.fine("NavNet.getNodeInfo node=" + nodeHandleToString(node) + " returned result=" + result);
    		NavNet.destroyOperationHandle(opHandle);			
    		--tries;
    		if (result == -259 && tries > 0 ) 
    		{
    			// Stops retrying when a newer ConnectionThread for the same handle is already
    			// waiting for this one, so the waiting event is not held up by the sleeps.
    			if (validateJoinedThread(node)){
    				break;
    			}
    			try 
    			{    
    				Thread.sleep(NODEINFO_SLEEP);
    			} 
    			catch (Exception e) 
    			{
    				LOGGER.info("stubbornGetNodeInfo Exception: " + e.getMessage());
    			}
    		}
		}
		return result;
	}
	
	/**
	 * It checks if the current joined thread is this node handle.
	 * @param handle - the node handle that we want to validate
	 * @return boolean - if the handler received is the same the one on the joinned thread.
	 */
	public boolean validateJoinedThread(NodeHandle handle){
		// Compares native pointers with getCPtr, so two NodeHandle objects wrapping the same
		// pointer match; only the one thread stored in joinedThread is checked.
		ConnectionThread thread = joinedThread;
		if(thread != null && thread.getJoinedNodeHandle().getCPtr() == handle.getCPtr())
		{
			LOGGER.info("Disconnection event waiting");
			return true;
		}
		return false;
	}
    
    /**
     * Stops the login service.
     */
    public int stopLoginService() 
    {
    	LOGGER.info ("Calling NavNet.loginServiceStop");
    	int result = 1;
    	// The flag is cleared before the stop call and stays cleared whatever the result, so
    	// startLoginService will try to start again.
    	loginServiceStarted=false;

    	result = NavNet.loginServiceStop() ;
    	if (result <= 0) {
	    	LOGGER.severe ("NavNet.loginServiceStop failed with return code: " + result);
		} else {
			LOGGER.info("NavNet.loginServiceStop succeeded. Returned result = " + result);
		}
        // Also resets the session handle held by DummyNodesHelper, whatever the result of the
        // native stop.
        DummyNodesHelper.resetSessionHandle();
    	
    	return result;
    }
	

    /**
     * Fires the event of the parent on a separate thread.
	 * @param sendRequest 
     */
    @Override
	protected void fireNodeRequestEvent(final NodeRequestEvent sendRequest) 
	{
    	// Each event gets its own thread, so the sync callback that calls this returns without
    	// waiting for listeners; the order in which listeners see two events is not fixed.
    	Thread fireEvent = new Thread("NavNetCommProxy fireNodeRequestEvent " +  String.valueOf(sendRequest.getNodeID())) 
    	{
    		public void run() 
    		{
    			NavNetCommProxy.super.fireNodeRequestEvent(sendRequest);
    		}
    	};
    	fireEvent.start();
	}
    
    /**
     * Copies the file to a new temporary file with prefix NAV and the same extension and returns
     * its absolute path; a missing source or a failed copy returns null, and a half-written
     * temporary file is deleted.
     */
    private String copyFileToTempLocation(String fileName)
    {
    	File tmp=null;
    	File f = new File(fileName);
    	if(f.exists())
    	{
    		String extension = FileUtilsGen.getExtension(f.getName());
    		try 
    		{
    			tmp = File.createTempFile("NAV", extension);
    			FileUtilsGen.fileCopy(f.getAbsolutePath(), tmp.getAbsolutePath());
    		} 
    		catch (IOException e) 
    		{
    			LOGGER.info("copyFileToTempLocation Exception: "+e.getMessage());
    			if (tmp != null)
    				tmp.delete();
    			tmp = null;
    		}
    	}
    	else
    	{
    		tmp=null;
    	}
    	return tmp!=null ? tmp.getAbsolutePath() : null;
    }
    
	/**
	 * Locks the INodeID that the NodeMap holds for this handle; for an unknown handle that lookup
	 * is null, synchronized then throws NullPointerException, the catch logs it and null is
	 * returned.
	 */
	private ConnectionHandle getSyncConnection(NodeHandle nodeHandle)
	{
		ConnectionHandle connectionHandle = null;
		
		try{		
			synchronized(nodes.get(nodeHandle))
			{
				connectionHandle = node2SyncConnection.get(nodeHandle);
				// The connection is cached only when connect returns 1; on failure the new,
				// unconnected handle object is still returned, not null.
				if (connectionHandle == null)
				{
					connectionHandle = new ConnectionHandle();
					int res = NavNet.connect(nodeHandle, 16480, connectionHandle );
					if (res == 1)
					{
						node2SyncConnection.put( nodeHandle, connectionHandle );
					}
					else
					{
						LOGGER.log(Level.SEVERE, "NavNet.connect to Sync service failed with code:" + res + " for node " + nodeHandle);
					}
				}
			}
		}catch (Exception e){
			LOGGER.info ("getSyncConnection error: "+e.getMessage());
		}
		return connectionHandle;
	}	
	
	/**
	 * Takes the same per-node lock as getSyncConnection so a connection is not closed while
	 * another thread is creating it; an unknown handle is only logged.
	 */
	private void removeSyncConnection( NodeHandle nodeHandle )
	{
		try{	
			synchronized(nodes.get(nodeHandle))
			{
				ConnectionHandle connectionHandle = node2SyncConnection.get( nodeHandle );
				if( connectionHandle != null )
				{
					NavNet.disconnect(connectionHandle);
					node2SyncConnection.remove( nodeHandle );
				}
			}
		}catch (Exception e){
			LOGGER.info ("removeSyncConnection error: "+e.getMessage());
		}
	}	    
    
	/**
	 * @param deviceID 
	 * @return the node handle
	 */
	public NodeHandle getHandle(INodeID deviceID)
	{
		return nodes.get(deviceID);
	}
	
	/**
	 * @return the connected device IDs
	 */
	public INodeID[] getConnectedNodes()
	{
		// getDevices already builds a new array, and the clone hands out another copy.
		return nodes.getDevices().clone();
	}
	
	
	
	/**
	 * Callers test these three codes first and report them as NodeNotResponsiveException before
	 * mapping any other negative code.
	 */
	private boolean isLostConnectivityResult( int result )
	{
		boolean isNodeNotResponsive = false;
		if ((result == -273) ||
			(result == -258) ||
			(result == -259))
		{
			isNodeNotResponsive = true;
		}
		return isNodeNotResponsive;
	}
	
	/**
	 * replace, sync and uid are not used; the file goes through the plain three-argument send.
	 */
	public void sendQPFileToNode(INodeID destination, String fromHost,
			String toNode, boolean replace, boolean sync, int uid) throws NodeNotResponsiveException,
			NodeCommException
	{
		sendFileToNode(destination,fromHost,toNode);
	}
	
    public void sendFileToNode(INodeID nodeID, String filePathFrom, String filePathTo) throws NodeNotResponsiveException, NodeCommException
    {
    	sendFileToNode(nodeID, filePathFrom, filePathTo, null);
    }
    
    /**
	 * Sends a file to a device.
	 * @param nodeID
	 * @param filePathFrom the full path to the file on the computer.
	 * @param filePathTo the full path to the file on the calculator
	 * @param progressListener
	 * @throws NodeNotResponsiveException
	 * @throws NodeCommException
	 */
	public void sendFileToNode(INodeID nodeID, String filePathFrom, String filePathTo, IProgressListener progressListener) throws NodeNotResponsiveException, NodeCommException
	{
		// The handle comes from the NodeMap, so a node that addNode never registered ends in
		// NodeNotResponsiveException.
		NodeHandle handle = nodes.get(nodeID);
		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
			OpHandle opHandle = NavNet.createOperationHandle();
			
			ProgressUpdateThread progressUpdateThread = null;
			if (progressListener != null)
			{
				// Polls the operation every 500 ms while the blocking native call below runs, and
				// cancels it if the listener returns false.
				progressUpdateThread = new ProgressUpdateThread(progressListener, opHandle);
				progressUpdateThread.start();
			}
			int result;
			// OS files go through installOS on the node handle, ordinary files through putFile on
			// the sync connection.
			if (isOSFile(nodeID,filePathFrom)){
				// The sync connection is dropped before the OS install
				removeSyncConnection(handle);
				// Dropping the cached sync connection first means the next file call opens a new
				// one.
				LOGGER.fine("Calling NavNet.installOS for node=" + nodeHandleToString(handle) + " sourceFilePath=" + filePathFrom);
				result = NavNet.installOS(handle, opHandle, filePathFrom, new IntegerBox(0));
				LOGGER.fine("NavNet.installOS for node=" + nodeHandleToString(handle) + " sourceFilePath=" + filePathFrom + " returned result=" + result);
			}else{
				LOGGER.fine("Calling NavNet.putFile for node=" + nodeHandleToString(handle) + " sourceFilePath=" + filePathFrom);
				result = NavNet.putFile(connectionHandle, opHandle, filePathFrom, filePathTo);
				LOGGER.fine("NavNet.putFile for node=" + nodeHandleToString(handle) + " sourceFilePath=" + filePathFrom + " returned result=" + result);
			}
			// On success the progress is completed right away
			if (result > 0)
			{
				if (progressListener != null)
				{
					progressListener.progressUpdate(MAX_PROGRESS,MAX_PROGRESS);	// We were successful and have completed our update.
				}
				// Setting native progress to the complete value also ends the polling loop's
				// second exit condition.
				setOperationMaxProgress (opHandle);	
			}
			if (progressUpdateThread != null)
			{
				try
				{
					// Cancel and join before the handle is destroyed, so no progress callback runs
					// after the operation handle is gone or after this method returns.
					progressUpdateThread.cancel();
					progressUpdateThread.join();
				}
				catch (InterruptedException ie)
				{}
			}
			NavNet.destroyOperationHandle(opHandle);
			// A result of 0 or more returns normally; only negative codes raise an exception.
			if(isLostConnectivityResult(result))
			{
				throw new NodeNotResponsiveException();
			}
			else if (result < 0)
			{
				int errorCode = -1;
				String errorTag = "Error.GenericCommFailure";
				
				// Maps library codes to the tag and code of NodeCommException; for example -269
				// becomes ("Error.Busy", -9), -1 becomes ("Error.Rename.DeviceDiskFull", -4) and
				// any code not listed stays ("Error.GenericCommFailure", -1).
				switch (result)
				{
					case -271:
						errorCode = -3;
						errorTag = "Error.Battery";
						break;
					case -269:
						errorCode = -9;
						errorTag = "Error.Busy";
						break;
					case -283:
						errorCode = -8;
						errorTag = "Error.DeviceVersionSubfoldersRule";
						break;
					case -3:
						errorCode = -6;
						errorTag =  "Error.Version";
						break;
					case -270:
						errorCode = -7;
						errorTag = "SendFile.UnsupportedFilesSkipped.Message";
						break;
					case -257:
						errorCode = -10;
						errorTag =  "Error.InvalidConnection";
						break;
					case -1:
						errorCode = -4;
						errorTag =  "Error.Rename.DeviceDiskFull";
						break;
					case -277:
						errorCode = -2;
						errorTag =  "Error.DeviceFileXfer.PermissionDenied";
						break;
					case -264:
						errorCode = -2;
						errorTag =  "Error.DeviceFileNotFound";
						break;
					case -273:
						errorCode = -11;
						errorTag =  "Error.Protocol";
						break;
					case -285:
					case -284:
					case -282:
					case -278:
					case -276:
					case -275:
						// These path-related codes raise DeviceFileException and keep the library
						// code instead of a translated one.
						throw new DeviceFileException("Error.DeviceFileXfer.Send.BadPath", result);
					default: 
						break;
				}
				
				throw new NodeCommException(errorTag, errorCode);
			}
		}
		else
		{
			throw new NodeNotResponsiveException();
		}	
	}
	
	/**
	 * Unlike getFile, the sync connection stays open afterwards and no progress is reported.
	 */
	public void receiveFileFromNode(INodeID nodeID, String sourceFilePath, String destFilePath)  throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
			OpHandle opHandle = NavNet.createOperationHandle();
			
			// Catches the case where getSyncConnection failed with an exception, such as a handle
			// missing from the NodeMap.
			if( connectionHandle == null )
			{
				NavNet.destroyOperationHandle(opHandle);
				throw new NodeCommException( "Error.InvalidConnection", -10 );
			}
			LOGGER.fine("Calling NavNet.getFile for node=" + nodeHandleToString(handle) + " sourceFilePath=" + sourceFilePath);
			int result = NavNet.getFile(connectionHandle, opHandle, sourceFilePath, destFilePath);
			LOGGER.fine("NavNet.getFile for node=" + nodeHandleToString(handle) + " sourceFilePath=" + sourceFilePath + " returned result=" + result);
			NavNet.destroyOperationHandle(opHandle);
			if(isLostConnectivityResult(result))
			{
				throw new NodeNotResponsiveException();
			}
			else if (result < 0)
			{
				int errorCode = -1;
				String errorTag = "Error.GenericCommFailure";
				
				// -277, -270 and -264 raise DeviceFileException with the raw code, -257 becomes
				// ("Error.InvalidConnection", -10), -1 keeps code -1 with the disk-full tag, and
				// the rest are generic.
				switch (result)
				{
					case -257:
					{
						errorCode = -10;
						errorTag =  "Error.InvalidConnection";
						break;
					}
					case -277:
					case -270:
					case -264:
					{
						throw new DeviceFileException ("Error.DeviceFileXfer.Send.BadPath", result);
					}
					case -1:
					{
						errorCode = -1;
						errorTag =  "Error.Rename.DeviceDiskFull";
						break;
					}
					default:
						break;
				}
				
				throw new NodeCommException(errorTag, errorCode);
			}
		}
		else
		{
			throw new NodeNotResponsiveException();
		}
	}	
	
	public void sendPendingQueuedItemsNotification(INodeID nodeID)
	{
		// An unknown node is ignored silently, and the syncForce result is only logged.
		NodeHandle handle = nodes.get(nodeID);
		if(handle != null)
		{
			OpHandle opHandle = NavNet.createOperationHandle();
			LOGGER.fine("Calling NavNet.syncForce for node " + nodeHandleToString(handle));					
			int result = NavNet.syncForce(handle, opHandle);
			LOGGER.fine("NavNet.syncForce for node " + nodeHandleToString(handle) + " returned result=" + result);
			NavNet.destroyOperationHandle(opHandle);
		}
	}
	
	/**
	 * Closes the cached sync connection so the next file call reconnects; unknown nodes are
	 * ignored.
	 */
	public void releaseConnection(INodeID nodeID)
	{
		NodeHandle handle = nodes.get(nodeID);
		if(handle != null)
		{
			removeSyncConnection(handle);
		}
	}	
	
	public void sendQueueEmptyNotification(INodeID nodeID) throws NodeNotResponsiveException
	{
		NodeHandle handle = nodes.get(nodeID);
		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection( handle );
			// Nothing is sent when no connection object is available, and the result is only
			// logged.
			if( connectionHandle != null )
			{
				OpHandle opHandle = NavNet.createOperationHandle();
				LOGGER.fine("Calling NavNet.syncQueueEmpty for node " + nodeHandleToString(handle));
				int result = NavNet.syncQueueEmpty(connectionHandle, opHandle);
				LOGGER.fine("NavNet.syncQueueEmpty for node " + nodeHandleToString(handle) + " returned result=" + result);
				NavNet.destroyOperationHandle(opHandle);
			}
		}
	}
	
	/**
	 * Sends the node a message that the session has ended.
	 * @param node
	 */
	public void sendSessionEndMessage(INodeID node){
		// Sent on a separate thread, so the caller does not wait and failures are only logged.
		sendMessageToNodeAsync(node, new byte[]{MSG_END_SESSION}, 1);	
	}
	
	/**
	 * Queries the node to check existence of file/dir on the node
	 * @param nodeID
	 * @param nodePath 
	 * @return true if a path exists
	 * @throws NodeNotResponsiveException
	 */
	 public boolean doesPathExist(INodeID nodeID, String nodePath) throws NodeNotResponsiveException 
	 {
			// Result 1 gives true; -264, -282 and -276 give false; any other result, including
			// other positive ones, throws NodeNotResponsiveException.
			NodeHandle handle = nodes.get(nodeID);
			int result = 1;
			if(handle != null)
			{
				ConnectionHandle connectionHandle = getSyncConnection(handle);
				OpHandle opHandle = NavNet.createOperationHandle();
				FileAttributes fileAttributes = new FileAttributes();

				LOGGER.fine("Calling NavNet.getFileAttributes for node=" + nodeHandleToString(handle) + " path=" + nodePath);
				result = NavNet.getFileAttributes(connectionHandle, opHandle, nodePath, fileAttributes);
				LOGGER.fine("NavNet.getFileAttributes for node=" + nodeHandleToString(handle) + " path=" + nodePath + " returned result=" + result);
				
				NavNet.destroyOperationHandle(opHandle);
				
				if(result != 1)
				{
					if  ((result == -264) ||
					     (result == -282) ||
					  	 (result == -276))
					{
						return false;
					}
					else 
					{
						throw new NodeNotResponsiveException();
					}
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
			return true;
	    }

	public boolean isFile(INodeID nodeID, String path) throws NodeNotResponsiveException
		,NodeCommException
	{
		// isFolderPath yields 1 for a folder, 2 for a file, or the library code; -264 gives false
		// here instead of an exception.
		int result = isFolderPath(nodeID,path);
		if(result == -259)
		{
			throw new NodeNotResponsiveException();
		}
		else if(result < 0 && result != -264)
		{
			throw new NodeCommException();
		}
		// Every non-negative value other than IS_FILE, such as a folder, gives false.
		return result == IS_FILE;
	}

	public boolean isFolder (INodeID nodeID, String filename) throws NodeNotResponsiveException
		,NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		int result = 1;
		
		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
			OpHandle opHandle = NavNet.createOperationHandle();
			FileAttributes fileAttributes = new FileAttributes();
			
			LOGGER.fine("Calling NavNet.getFileAttributes for node=" + nodeHandleToString(handle) + " path=" + filename);
			// Result 1 reports the directory flag, -264 gives false, -259
			// NodeNotResponsiveException and any other code, positive ones included,
			// NodeCommException.
			result = NavNet.getFileAttributes(connectionHandle, opHandle, filename, fileAttributes);
			LOGGER.fine("NavNet.getFileAttributes for node=" + nodeHandleToString(handle) + " path=" + filename + " returned result=" + result);
			NavNet.destroyOperationHandle(opHandle);
			if(result == 1)
			{
				return fileAttributes.isDirectory();
			}
			else if(result == -264)
			{
				return false;
			}
			else if(result == -259)
			{
				throw new NodeNotResponsiveException();
			}
			else
			{
				throw new NodeCommException();
			}
		}
		else
		{
			throw new NodeNotResponsiveException();
		}
	}
	
	/**
	 * @param nodeID node identifier
	 * @param path path to resource on node
	 * @return IS_FOLDER | IS_FILE | the error result
	 * @throws NodeNotResponsiveException
	 */
	public int isFolderPath (INodeID nodeID, String path) throws NodeNotResponsiveException
		{
		// Returns IS_FOLDER (1) or IS_FILE (2) when the query succeeds, otherwise the raw library
		// code; for example an existing file gives 2 and a missing path typically surfaces
		// whatever negative code the library returns, such as -264.
		NodeHandle handle = nodes.get(nodeID);
		int result = 1;
		
		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
			OpHandle opHandle = NavNet.createOperationHandle();
			FileAttributes fileAttributes = new FileAttributes();

			LOGGER.fine("Calling NavNet.getFileAttributes for node=" + nodeHandleToString(handle) + " path=" + path);
			result = NavNet.getFileAttributes(connectionHandle, opHandle, path, fileAttributes);
			LOGGER.fine("NavNet.getFileAttributes for node=" + nodeHandleToString(handle) + " path=" + path + " returned result=" + result);
			
			NavNet.destroyOperationHandle(opHandle);
			
			if(result == 1)
			{
				result = (fileAttributes.isDirectory()? IS_FOLDER : IS_FILE);
			}

		}
		else
		{
			throw new NodeNotResponsiveException();
		}
		return result;
	}	
	
    /**
     * Checks that the folder nesting of the path is supported by the node.
     * @param nodeID
     * @param path
     * @throws NodeNotResponsiveException
     * @throws NodeCommException
     * @throws FolderStructureNotSupportedException 
     */
	public void validateFolderStructureOnNode(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException, FolderStructureNotSupportedException
	{
		if ((null == nodeID) || (null == path))
			throw new IllegalArgumentException();

    	// Only the cached info is consulted; if addNode or getNodeInfo has not stored it, the
    	// check fails with NodeNotResponsiveException without querying the node.
    	INodeInfo deviceInfo = getNodeInfoCached(nodeID);
		if(null==deviceInfo)
			throw new NodeNotResponsiveException();

		//only major number needed
		int majorVersion =  deviceInfo.getNodeSWVersionsInfo().getVersion().getMajor();
	
		// Counts the folder levels of the path. For example, with root and separator both "/",
		// "/a/b/" becomes "a/b/", then "a/b", and splits into 2 parts; "/a" gives 1 and "/" gives
		// 0. replaceFirst and split treat the separator as a regular expression.
		String workingPath = path.trim();
	
		// drop the leading root separator
		if (workingPath.startsWith(getDefaultRoot()))
			workingPath = workingPath.replaceFirst(getDefaultFileSeparator(),"");
	
		String fileSeparator = getDefaultFileSeparator();
		
		//trim trailing file seperator
		if (workingPath.endsWith(fileSeparator))
		{
			// Only one trailing separator is removed.
			int pos =  workingPath.lastIndexOf(fileSeparator);
			workingPath = workingPath.substring(0, pos);
		}
		
		int individualDirectories = 0;	
		// Segments are counted by split, which keeps empty strings between doubled separators, so
		// "a//b" counts as 3.
		if (workingPath.contains(fileSeparator))
			individualDirectories = workingPath.split(fileSeparator).length;
		else if (workingPath.length() > 0)
			individualDirectories = 1;
	
		boolean isSupported  = true;
		
		// Nodes with a major version below 2 accept exactly one level, so both 0 and 2 levels fail
		// there; version 2 and above accept any depth.
		if (majorVersion < IRIS_DEVICE_MAJOR_BUILD_NUMBER)
		{
			isSupported =  individualDirectories == IRIS_NESTED_FOLDER_LEVEL;
		}
	
		if (!isSupported)
			throw new FolderStructureNotSupportedException();


	}
	
	/**
	 * Makes the directory at the specified path if it does not exist yet.
	 * 
	 * Does nothing if nodeID or path is null.
	 * @param nodeID Node id for file system for which to create directories.
	 * @param path Full path including working path.
	 * @throws NodeNotResponsiveException
	 * @throws NodeCommException
	 */
    public void mkDirs(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException
    {
        // Null arguments return without doing anything; the depth check runs before anything is
        // sent to the node.
        if ((null == nodeID) || (null == path) )	return;

		this.validateFolderStructureOnNode(nodeID, path);   	
        
        String fileSeparator = getDefaultFileSeparator();
    	String workingPath = path;
    	
    	// One trailing separator is removed so the existence check and mkDir see the folder name
    	// itself.
    	if (path.endsWith(fileSeparator)) 
    	{
    		int lastIndex = path.lastIndexOf(fileSeparator);
            workingPath =  path.substring(0,lastIndex);
        } 
        else
        {
            workingPath = path;
        }
        
        boolean exists = doesPathExist(nodeID, workingPath);
         
        if (!exists) 
        {
            	// A single mkDir call creates the whole path; no parent folders are created level
            	// by level here.
            	mkDir(nodeID, workingPath);
        }
    }

    /**
     * Makes the single directory at the node 
     * @param nodeID
     * @param dirCalculator
     * @throws NodeNotResponsiveException
     * @throws NodeCommException
     */
    public void mkDir(INodeID nodeID, String dirCalculator) throws NodeNotResponsiveException, NodeCommException 
    {
		NodeHandle handle = nodes.get(nodeID);
		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
			
			OpHandle opHandle = NavNet.createOperationHandle();
			LOGGER.fine("Calling NavNet.mkDir for node=" + nodeHandleToString(handle) + " path=" + dirCalculator);
			// Lost-connectivity codes give NodeNotResponsiveException, the listed path codes
			// DeviceFileException with the raw code, -283 code -8, -1 code -4, and other negatives
			// the generic tag.
			int result = NavNet.mkDir(connectionHandle, opHandle, dirCalculator);
			LOGGER.fine("NavNet.mkDir for node=" + nodeHandleToString(handle) + " path=" + dirCalculator + " returned result=" + result);
			NavNet.destroyOperationHandle(opHandle);
			if(isLostConnectivityResult(result))
			{
				throw new NodeNotResponsiveException();
			}
			else if (result < 0)
			{
				int errorCode = -1;
				String errorTag = "Error.GenericCommFailure";
				
				switch (result)
				{
					case -283:
						errorCode = -8;
						errorTag = "Error.DeviceVersionSubfoldersRule";
						break;
					case -1:
						errorCode = -4;
						errorTag =  "Error.Rename.DeviceDiskFull";
						break;
					
					case -285:
					case -282:
					case -279:
					case -277:
					case -276:
					case -270:
					case -264:
					{
						throw new DeviceFileException("Error.DeviceFileXfer.Send.BadPath", result);
					}
					default: 
						break;
				}
				
				throw new NodeCommException(errorTag, errorCode);
			}
		}
		else
		{
			throw new NodeNotResponsiveException();
		}

    }
	
	public Vector<FileAttributesProxy> enumDirectory(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException 
	{
		Vector<FileAttributesProxy> folderContents = new Vector<FileAttributesProxy>();
		NodeHandle handle = nodes.get(nodeID);
		// Opens its own connection instead of the cached sync one, and the finally block closes
		// it, ends the enumeration and destroys the operation handle on every exit.
		ConnectionHandle connectionHandle = new ConnectionHandle();
		int result = 0;
		
		OpHandle opHandle = NavNet.createOperationHandle();
			
		try{
			
			if(handle != null){
				result = NavNet.connect(handle, 16480, connectionHandle );
				
				LOGGER.fine("dirEnumInit(" + nodeHandleToString(handle) + "," + path + ")");
				result = NavNet.dirEnumInit(connectionHandle, opHandle, path);
				LOGGER.fine("dirEnumInit() returned -> " + result);
				
				// A -264 at init, which elsewhere means not found, is reported here as
				// ("Error.Protocol", -273).
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result == -264)
				{
					// The path was not found on the node.
					throw new NodeCommException( "Error.Protocol", -273 );					
				}
				else if (result != 1)
				{
					throw new NodeCommException("Error.GenericCommFailure", -1);
				}
			}
			else{
				throw new NodeNotResponsiveException();
			}
			
			byte[] filenameBuf;
			FileAttributes fileAttr;
			FileAttributesProxy nextFileAttr;
			// The loop continues while the result is 1; result 2 still adds its entry but ends the
			// loop, and -274 ends it without error.
			while(result == 1){
				// New buffers for every entry, so each FileAttributesProxy gets its own name array
				// rather than a shared one.
				filenameBuf = new byte[MAX_NAME_LENGTH];
				fileAttr = new FileAttributes();
				nextFileAttr = new FileAttributesProxy();
				
				LOGGER.fine("  dirEnumNext()");
				result = NavNet.dirEnumNext(opHandle, filenameBuf, MAX_NAME_LENGTH, fileAttr);
				LOGGER.fine("  dirEnumNext() returned -> " + result);
				
				if (result == 1 ||
				    result == 2)
				{
					nextFileAttr.setDate(fileAttr.getDate());
					nextFileAttr.setFlags(fileAttr.getFlags());
					nextFileAttr.setIsDirectory(fileAttr.isDirectory());
					nextFileAttr.setNameAsBytes(filenameBuf);
					nextFileAttr.setSize(fileAttr.getSize());
					folderContents.add(nextFileAttr);
				}
				else
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					switch (result)
					{
						case -273:
						case -259:
						case -258:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						default:
							break;
					}
					// -274 marks the end of the enumeration
					if (result != -274)
					{
						// -273, -259 and -258 are reported as ("Error.NodeUnresponsive", -259);
						// other codes except -274 are generic.
						throw new NodeCommException(errorTag, errorCode);
					}
				}
			}
		}finally{
			LOGGER.fine(" enumDirectory returned: " + result);
			
			NavNet.dirEnumDone(opHandle);
			LOGGER.fine("dirEnumDone() returned");
			
			NavNet.disconnect(connectionHandle);
					
			NavNet.destroyOperationHandle(opHandle);
		}
		return folderContents;
	}
	
	/**
	 * progressListener must not be null: it is used unconditionally, also in the finally block.
	 */
	public void getFile(INodeID nodeID, String sourceFilePath, String destFilePath, IProgressListener progressListener) throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		int result = 0;
		try
		{
			if(handle != null)
			{
	    		ConnectionHandle connectionHandle = getSyncConnection(handle);			
				OpHandle opHandle = NavNet.createOperationHandle();
				LOGGER.fine("Calling NavNet.getFile for node=" + nodeHandleToString(handle) + " Source Path= " + sourceFilePath + " Dest Path: " + destFilePath);
				// Giving the listener the operation handle lets it follow or cancel the transfer
				// while getFile blocks.
				progressListener.setOpSource( opHandle );
				
				result = NavNet.getFile(connectionHandle, opHandle, sourceFilePath, destFilePath);
				NavNet.destroyOperationHandle(opHandle);
				// The sync connection is closed after each transfer, so the next call opens a new
				// one.
				this.removeSyncConnection(handle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result < 0)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					// Most codes keep the library value as the exception code, for example -282
					// becomes ("Error.RenamePathTooLong", -282); -266 also marks the listener as
					// cancelled.
					switch (result)
					{
						case -282:
						{
							errorCode = -282;
							errorTag =  "Error.RenamePathTooLong";
							break;
						}
						case -279:
						{
							errorCode = -279;
							errorTag =  "Error.DeviceFileXfer.HostIOFailed";
							break;
						}
						case -278:
						{
							errorCode = -278;
							errorTag = "Error.DeviceFileXfer.PermissionDenied";
							break;
						}
						case -277:
						{
							errorCode = -277;
							errorTag = "Error.DeviceFileXfer.PermissionDenied";
							break;
						}
						case -276:
						{
							errorCode = -276;
							errorTag =  "Error.DeviceFileXfer.Send.BadPath";
							break;
						}
						case -275:
						{
							errorCode = -275;
							errorTag = "Error.DestinationFileNotFound";
							break;
						}
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -266:
						{
							errorCode = -266;
							errorTag = "Error.OperationCancelled";
							progressListener.setError( "Error.OperationCancelled" );
							break;
						}
						case -264:
						{
							errorCode = -264;
							errorTag =  "Error.DeviceFileXfer.Get.BadPath";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						case -1:
						{
							errorCode = -1;
							errorTag =  "Error.Rename.DeviceDiskFull";
							break;
						}
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			// Runs on success and failure, so the listener always ends at 100 percent with no
			// operation attached.
			progressListener.setProgressPercentage(MAX_PROGRESS);
			progressListener.setOpSource( null );
			LOGGER.fine(" getFile returned: " + result);
		}
	}
	
	/**
	 * Copies a file on the node itself; same listener, connection and finally rules as getFile.
	 */
	public void copyFile(INodeID nodeID, String sourceFilePath, String destFilePath, IProgressListener progressListener) throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		int result = 0;
		try
		{
			if(handle != null)
			{
	    		ConnectionHandle connectionHandle = getSyncConnection(handle);
				OpHandle opHandle = NavNet.createOperationHandle();
				LOGGER.fine("Calling NavNet.copyFile for node=" + nodeHandleToString(handle) + " Source Path= " + sourceFilePath + " Dest Path: " + destFilePath);
				progressListener.setOpSource( opHandle );
				
				result = NavNet.copyFile(connectionHandle, opHandle, sourceFilePath, destFilePath);
				NavNet.destroyOperationHandle(opHandle);
				this.removeSyncConnection(handle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result < 0)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					switch (result)
					{
						case -283:
						{
							errorCode=-283;
							errorTag="Error.DeviceVersionSubfoldersRule";
							break;
						}
						case -282: {
							errorCode = -282;
							errorTag =  "Error.RenamePathTooLong";
							break;
						}
						case -278: {
							errorCode = -278;
							errorTag =  "Error.DeviceFileXfer.PermissionDenied";
							break;
						}
						case -277:
						{
							errorCode = -277;
							errorTag = "Error.DeviceFileXfer.PermissionDenied";
							break;
						}
						case -276: {
							errorCode = -276;
							errorTag =  "Error.DeviceFileXfer.Send.BadPath";
							break;
						}
						case -275:
						{
							errorCode = -275;
							errorTag = "Error.DestinationFileNotFound";
							break;
						}
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -266:
						{
							errorCode = -266;
							errorTag = "Error.OperationCancelled";
							progressListener.setError( "Error.OperationCancelled" );
							break;
						}
						case -264:
						{
							errorCode = -264;
							errorTag = "Error.DeviceFileNotFound";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						case -1:
						{
							errorCode = -1;
							errorTag =  "Error.Rename.DeviceDiskFull";
							break;
						}
						
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			progressListener.setProgressPercentage(MAX_PROGRESS);
			progressListener.setOpSource( null );
			LOGGER.fine("    copyFile returned: " + result);
		}
	}
	
	
	/**
	 * Sends a host file to the node with the same listener, connection and finally rules as
	 * getFile.
	 */
	public void sendFile(INodeID nodeID, String sourceFilePath, String destFilePath, IProgressListener progressListener) throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		int result = 0;
		try
		{
			if(handle != null)
			{
	    		ConnectionHandle connectionHandle = getSyncConnection(handle);
				OpHandle opHandle = NavNet.createOperationHandle();
				LOGGER.fine("Calling NavNet.putFile for node=" + nodeHandleToString(handle) + " Source Path= " + sourceFilePath + " Dest Path: " + destFilePath);
				progressListener.setOpSource( opHandle );
				
				result = NavNet.putFile(connectionHandle, opHandle, sourceFilePath, destFilePath);
				NavNet.destroyOperationHandle(opHandle);
				this.removeSyncConnection(handle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result < 0)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					switch (result)
					{
						// -284 also passes its tag to the listener as error detail, and -266 marks
						// the listener as cancelled.
						case -285:{
							errorCode = -285;
							errorTag= "Error.IllegalCharName";
							break;
						}
						case -284:
						{
							errorCode = -284;
							errorTag = "SendFile.UnsupportedFilesSkipped.Message";
							progressListener.setErrorDetail(errorTag);
							break;
						}
						case -283:{
							errorCode = -283;
							errorTag= "Error.DeviceVersionSubfoldersRule";
							break;
						}
						case -282: {
							errorCode = -282;
							errorTag =  "Error.RenamePathTooLong";
							break;
						}
						case -278:
						{
							errorCode = -278;
							errorTag = "Error.DeviceFileXfer.PermissionDenied";
							break;
						}
						case -277: {
							errorCode = -277;
							errorTag =  "Error.DeviceFileXfer.HostIOFailed";
							break;
						}
						case -276: {
							errorCode = -276;
							errorTag =  "Error.DeviceFileXfer.Send.DestMissing";
							break;
						}
						case -275:
						{
							errorCode = -275;
							errorTag = "Error.DestinationFileNotFound";
							break;
						}
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -266:
						{
							errorCode = -266;
							errorTag = "Error.OperationCancelled";
							progressListener.setError( "Error.OperationCancelled" );
							break;
						}
						case -264:
						{
							errorCode = -264;
							errorTag = "Error.DeviceFileNotFound";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						case -1:
						{
							errorCode = -1;
							errorTag =  "Error.DeviceFileXfer.DeviceDiskFull";
							break;
						}
						
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			progressListener.setProgressPercentage(MAX_PROGRESS);
			progressListener.setOpSource( null );
			LOGGER.fine("    sendFile returned: " + result);
		}
	}	

	
	/**
	 * installOS works on the node handle, not on a connection; the cached sync connection is still
	 * closed afterwards.
	 */
	private void installOperation(INodeID nodeID, String path, IProgressListener progressListener)
				throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		int result = 0;
		try
		{
			if(handle != null)
			{
				OpHandle opHandle = NavNet.createOperationHandle();
				LOGGER.fine("Calling NavNet.installOS for node=" + nodeHandleToString(handle) + " Path: " + path);
				progressListener.setOpSource( opHandle );
				
				// On a disk-full result the library fills this box with a size, which the -1 case
				// turns into kilobytes.
				IntegerBox totalSizeWhenDiskFull = new IntegerBox(0);
				result = NavNet.installOS(handle, opHandle, path, totalSizeWhenDiskFull);
				NavNet.destroyOperationHandle(opHandle);
				this.removeSyncConnection(handle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result < 0)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					switch (result)
					{
						case -277:
						{
							errorCode = -277;
							errorTag = "Error.DeviceFileXfer.PermissionDenied";
							break;
						}
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -271:
						{
							errorCode = -271;
							errorTag = "Error.DeviceInstallOS.BatteryLow";
							break;
						}
						case -270:
						{
							errorCode = -270;
							errorTag = "Error.DeviceInstallOS.BadFile";
							break;
						}
						case -269:
						{
							errorCode = -269;
							errorTag = "Error.DeviceInstallOS.Busy";
							break;
						}
						case -266:
						{
							errorCode = -266;
							errorTag = "Error.OperationCancelled";
							progressListener.setError( "Error.OperationCancelled" );
							break;
						}
						case -264:
						{
							errorCode = -264;
							errorTag = "Error.DeviceFileNotFound";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						case -3:
						{
							errorCode = -3;
							errorTag = "Error.CantDowngrade";
							break;
						}
						case -1:
						{
							int totalSizeWhenDiskFullInKB = totalSizeWhenDiskFull.getValue();
							// Integer division then a floor of 1: 5000 gives 4, 1500 gives 1, and
							// 0 is raised to 1 so the listener never shows zero.
							totalSizeWhenDiskFullInKB /= KILOBYTE;
							if (totalSizeWhenDiskFullInKB == 0)
								totalSizeWhenDiskFullInKB = 1;
							progressListener.setErrorDetail(totalSizeWhenDiskFullInKB);
							errorCode = -1;
							errorTag =  "Error.DeviceInstallOS.DiskFull";
							break;
						}
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			progressListener.setProgressPercentage(MAX_PROGRESS);
			progressListener.setOpSource( null );
			LOGGER.fine("    installOS returned: " + result);
		}
	}
	
	public byte[] getDeviceDisplayDataArray(INodeID nodeID, int size, IProgressListener progressListener, Object updateArea)
		throws NodeNotResponsiveException, NodeCommException
	{
		// The caller chooses the buffer size; the filled length returned in bufferSize is not read
		// back, so the whole array is returned.
		byte[] screenData = new byte[size];
		NodeHandle handle = nodes.get(nodeID);
		int result = 0;
		try
		{
			if(handle != null)
			{
				OpHandle opHandle = NavNet.createOperationHandle();
				
				LOGGER.fine("Calling NavNet.getNodeScreen for node=" + nodeHandleToString(handle));
				progressListener.setOpSource( opHandle );
				
				IntegerBox bufferSize = new IntegerBox(size);
				// updateArea must be a Rectangle or null, since it is cast; progressListener must
				// not be null.
				result = NavNet.getNodeScreen(handle, opHandle, screenData, bufferSize, (Rectangle)updateArea);
				NavNet.destroyOperationHandle(opHandle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result != 1)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					switch (result)
					{
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			progressListener.setProgressPercentage(MAX_PROGRESS);
			progressListener.setOpSource( null );
			LOGGER.fine("    getNodeScreen returned: " + result);
		}
		
		return screenData;
	}

	@Override
	public FileAttributes getFileAttributes(INodeID nodeID, String filename) throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		FileAttributes fileAttributes = new FileAttributes();
		int result = 0;
		try
		{
			if(handle != null)
			{
				ConnectionHandle connectionHandle = getSyncConnection(handle);
				OpHandle opHandle = NavNet.createOperationHandle();
				LOGGER.fine("Calling NavNet.FileAttributes for node=" + nodeHandleToString(handle) + " path=" + filename);
				// Only 1 counts as success; the sync connection is closed straight after the
				// query.
				result = NavNet.getFileAttributes(connectionHandle, opHandle, filename, fileAttributes);
				this.removeSyncConnection(handle);
				NavNet.destroyOperationHandle(opHandle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result != 1)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					switch (result)
					{
						case -282: 
						{
							errorCode = -282;
							errorTag =  "Error.RenamePathTooLong";
							break;
						}
						case -276:
						{
							errorCode = -276;
							errorTag =  "Error.DeviceFileXfer.Send.BadPath";
							break;
						}
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -270:
						{
							errorCode = -270;
							errorTag = "SendFile.UnsupportedFilesSkipped.Message";
							break;
						}
						case -264:
						{
							errorCode = -264;
							errorTag =  "Error.DeviceFileNotFound";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			LOGGER.fine("    getFileAttributes returned: " + result);
		}

		return fileAttributes;
	}
	
	public void rmDir(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		int result = 0;
		try
		{
			if(handle != null)
			{
				ConnectionHandle connectionHandle = getSyncConnection(handle);
				OpHandle opHandle = NavNet.createOperationHandle();
				
				LOGGER.fine("Calling NavNet.rmDir for node=" + nodeHandleToString(handle) + " path=" + path);
				// Removes a folder; negative results are mapped to NodeCommException keeping the
				// library code, for example -268 becomes ("Error.InvalidNodeHandle", -268).
				result = NavNet.rmDir(connectionHandle, opHandle, path);
				NavNet.destroyOperationHandle(opHandle);
				this.removeSyncConnection(handle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result < 0)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					switch (result)
					{
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -270:
						{
							errorCode = -270;
							errorTag = "SendFile.UnsupportedFilesSkipped.Message";
							break;
						}
						case -268:
						{
							errorCode = -268;
							errorTag = "Error.InvalidNodeHandle";
							break;
						}
						case -264:
						{
							errorCode = -264;
							errorTag =  "Error.DeviceFileNotFound";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						case -208:
						{
							errorCode = -208;
							errorTag =  "Error.DataCorrupted";
							break;
						}
						case -2:
						{
							errorCode = -2;
							errorTag =  "Error.GenericCommFailure";
							break;
						}
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			LOGGER.fine("    rmDir returned: " + result);
		}
	}
	
	public void rename(INodeID nodeID, String path, String newName, String newPath) 
		throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		int result = 0;
		try
		{
			if(handle != null)
			{
				ConnectionHandle connectionHandle = getSyncConnection(handle);
				OpHandle opHandle = NavNet.createOperationHandle();
				
				LOGGER.fine("Calling NavNet.rename for node=" + nodeHandleToString(handle) + " path= " + path + " new path= " + newName);
				
				// newPath is what the node receives; newName only appears in the log line above.
				result = NavNet.rename(connectionHandle, opHandle, path, newPath);
				NavNet.destroyOperationHandle(opHandle);
				this.removeSyncConnection(handle);
				
				if (isLostConnectivityResult(result))
				{
					throw new NodeNotResponsiveException();
				}
				else if (result < 0)
				{
					int errorCode = -1;
					String errorTag = "Error.GenericCommFailure";
					
					switch (result)
					{
						case -285:
						{
							errorCode = -285;
							errorTag = "Error.IllegalCharName";
							break;
						}
						case -283:
						{
							errorCode=-283;
							errorTag="Error.DeviceVersionSubfoldersRule";
							break;
						}
						case -282: 
						{
							errorCode = -282;
							errorTag =  "Error.RenamePathTooLong";
							break;
						}
						case -279 :
						{
							errorCode = -279;
							errorTag = "Error.RenameAlreadyExists";
							break;
						}
						case -276: 
						{
							errorCode = -276;
							errorTag = "Error.RenameInvalidFile";
							break;
						}
						case -273:
						{
							errorCode = -273;
							errorTag = "Error.Protocol";
							break;
						}
						case -270:
						{
							errorCode = -270;
							errorTag = "Error.RenameInvalidFile";
							break;
						}
						case -269:
						{
							errorCode = -269;
							errorTag = "Error.Busy";
							break;
						}
						case -268 :
						{
							errorCode = -268;
							errorTag = "Error.InvalidNodeHandle";
							break;
						}
						case -259:
						{
							errorCode = -259;
							errorTag = "Error.NodeUnresponsive";
							break;
						}
						case -258:
						{
							errorCode = -258;
							errorTag =  "Error.IncompleteTransaction";
							break;
						}
						case -208:
						{
							errorCode = -208;
							errorTag =  "Error.DataCorrupted";
							break;
						}
						case -2:
						{
							errorCode = -2;
							errorTag =  "Error.GenericCommFailure";
							break;
						}
						case -1:
						{
							errorCode = -1;
							errorTag =  "Error.Rename.DeviceDiskFull";
							break;
						}
						default: 
							break;
					}
					
					throw new NodeCommException(errorTag, errorCode);
				}
			}
			else
			{
				throw new NodeNotResponsiveException();
			}
		}
		finally
		{
			LOGGER.fine("    rename returned: " + result);
		}
	}
		
	public void installOS(INodeID nodeID, String sourceFilePath, IProgressListener progressListener) 
			throws NodeNotResponsiveException, NodeCommException
	{
		installOperation(nodeID, sourceFilePath, progressListener);
	}
	
	/**
	 * Tries deleteFile first; on failure it reconnects, asks isFolderPath what the path is, and
	 * either removes a folder with rmDir or reports the delete failure. Every error here uses code
	 * -5.
	 */
	public void deleteFileFromNode(INodeID nodeID, String filePath) throws NodeNotResponsiveException, NodeCommException
	{ 
		NodeHandle handle = nodes.get(nodeID);
		int result = 1;		

		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
						
			OpHandle opHandle = NavNet.createOperationHandle();
			LOGGER.fine("Calling NavNet.deleteFile for node=" + nodeHandleToString(handle) + " filePath=" + filePath);
			
			result = NavNet.deleteFile(connectionHandle, opHandle, filePath);
			LOGGER.fine("NavNet.deleteFile for node=" + nodeHandleToString(handle) + " filePath=" + filePath + " returned result=" + result);
			NavNet.destroyOperationHandle(opHandle);
			// Closes the cached connection after the delete, so the folder check below starts a
			// fresh one.
			this.releaseConnection(nodeID);
			
			if (result < 0)
			{
				connectionHandle = getSyncConnection(handle);
				
			    String errorTag = "Error.GenericCommFailure";
			    
			    // May itself throw NodeNotResponsiveException if the node disappeared from the
			    // NodeMap meanwhile.
			    int filePathResult = isFolderPath(nodeID,filePath);
			    if (filePathResult == IS_FOLDER)
			    {
			    	// The path is a folder, remove it with rmDir
					OpHandle opHandleRmdir = NavNet.createOperationHandle();
					// Folder path: a successful rmDir ends the method, because filePathResult is 1
					// and the final check below does not fire.
					LOGGER.fine("Calling NavNet.rmDir for node=" + nodeHandleToString(handle) + " filePath=" + filePath);
					result = NavNet.rmDir(connectionHandle, opHandleRmdir, filePath);
					LOGGER.fine("NavNet.rmDir for node=" + nodeHandleToString(handle) + " filePath=" + filePath + " returned result=" + result);
					NavNet.destroyOperationHandle(opHandleRmdir);
					
					if (isLostConnectivityResult(result))
					{
						throw new NodeNotResponsiveException();
					}
					else if (result < 0)
					{						
						switch (result)
						{
						case -282: 
						{
							errorTag =  "Error.RenamePathTooLong";
							break;
						}	
						case -280:
						{
							errorTag =  "Error.DirectoryNotEmpty";
							break;
						}
						case -277: 
						{
							errorTag = "Error.DeviceFileXfer.PermissionDenied";
							break;
						}	
						case -270:
						{
							errorTag = "SendFile.UnsupportedFilesSkipped.Message";
							break;
						}
						case -269:
				        {
				        	errorTag = "Error.Busy";
				        	break;
				        }
						case -264:
						{
							errorTag =  "Error.DeviceFileNotFound";
							break;
						}
						default:
							break;
						}
						throw new NodeCommException(errorTag, -5);
					}
			    }			    
			    // Otherwise report the delete failure, except for .csv files
			    else if (!filePath.endsWith(".csv"))
			    {
			    	
			    	// For any path that is not a folder and does not end in .csv, the delete
			    	// failure always raises an exception here.
			    	if (isLostConnectivityResult(result))
					{
			    		throw new NodeNotResponsiveException();
					}
					else
					{
						switch (result)
						{						
							case -277: 
							{
				        		errorTag = "Error.DeviceFileXfer.PermissionDenied";
				        		break;
							}
							case -270:
							{
								errorTag = "SendFile.UnsupportedFilesSkipped.Message";
								break;
							}
							case -264: 
							{
								errorTag =  "Error.DeviceFileNotFound";
								break;
							}
							default: 
					        	break;
						}
						throw new NodeCommException(errorTag, -5);
			    	}
			    	
			    }
			    // Reached for folders and .csv paths. A .csv file that still exists (result 2)
			    // ends without an exception, while a missing one, typically -264, gives
			    // ("Error.DeviceFileNotFound", -5).
			    if (filePathResult < 0)
		    	{
			    	switch (filePathResult)
					{						
			    	case -282: 
			    	{
			    		errorTag = "Error.RenamePathTooLong";
			    		break;
			    	}	
					case -280:
					{
						errorTag =  "Error.DirectoryNotEmpty";
						break;
					}
					case -277:
					{
						errorTag = "Error.DeviceFileXfer.PermissionDenied";
						break;
					}
					case -270:
					{
						errorTag = "SendFile.UnsupportedFilesSkipped.Message";
						break;
					}
					case -269:
			        {
			        	errorTag = "Error.Busy";
			            break;
			        }
					case -264: 
					{
						errorTag =  "Error.DeviceFileNotFound";
						break;
					} 
					default:
						break;
					}
					
					throw new NodeCommException(errorTag, -5);			
		    	}
			
			}			
		}
		else
		{
			throw new NodeNotResponsiveException();
		}	
    }
	
	public String[] listChildren(INodeID nodeID, String root) throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		FileAttributes attrs = new FileAttributes();
		int enumResult = 1;
		Vector<String> dirEntries = new Vector<String>();
		// Room for twice MAX_NAME_LENGTH bytes per name; the buffer is reused for each entry.
		byte[] dirEntryBuffer = new byte[MAX_NAME_LENGTH*2];
		
		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
			OpHandle opHandle = NavNet.createOperationHandle();
			
			// Get folder contents
			enumResult = NavNet.dirEnumInit(connectionHandle, opHandle, root);
			
			// Continues while the result is positive, so unlike enumDirectory a result of 2 does
			// not end the listing.
			while(enumResult > 0)
			{
				enumResult = NavNet.dirEnumNext(opHandle, dirEntryBuffer, dirEntryBuffer.length, attrs);
				
				if(enumResult > 0)
				{
					String dirEntryName;
					try
					{
						// The name ends at the first zero char, which cuts off bytes left over
						// from a longer earlier name; an entry without a zero char makes substring
						// throw, the catch logs it and the entry is skipped.
						dirEntryName = new String(dirEntryBuffer, "UTF-8");
						int end = dirEntryName.indexOf(0);
						dirEntryName = dirEntryName.substring(0, end);
						dirEntries.add(dirEntryName);
					}
					catch(Exception e)
					{
						LOGGER.severe("listChildren() could not parse dirEntryName as a UTF-8 encoded string!");
					}
				}
			}
			
			NavNet.dirEnumDone(opHandle);
			NavNet.destroyOperationHandle(opHandle);
			
			// A -264 result means the folder is missing and gives null rather than an exception.
			if(enumResult == -264)
			{
				return null;
			}
			// -274 marks the end of the enumeration
			if(enumResult < 0 && enumResult != -274)
			{
				if(isLostConnectivityResult(enumResult))
				{
					throw new NodeNotResponsiveException();
				}
				int errorCode = -1;
				String errorTag = "Error.GenericCommFailure";
				if(enumResult == -270)
				{
					errorCode = -270;
					errorTag = "SendFile.UnsupportedFilesSkipped.Message";
				}
				else if(enumResult == -264)
				{
					errorCode = -264;
					errorTag = "Error.DeviceFileNotFound";
				}
				throw new NodeCommException(errorTag, errorCode);
			}
			return dirEntries.toArray(new String[dirEntries.size()]);
		}
		else
		{
			throw new NodeNotResponsiveException();
		}
	}
	
	
	/**
	 * Converts a handle to a simpler to read string
	 * @param nodeHandle
	 * @return the log friendly node handle
	 */
	private String nodeHandleToString(NodeHandle nodeHandle)
	{
		String result;
		if (nodeHandle == null)
		{
			result = "NULL";
		}
		else
		{
			// Uses the Java object's hash code, not the native pointer, so two handle objects for
			// one node can print differently.
			result = Integer.toHexString( nodeHandle.hashCode() );
		}
		return result;
	}
	
	private void setOperationMaxProgress (OpHandle opHandle)
	{
		// Marks the native operation as complete.
		NavNet.setOperationProgress( opHandle, TOTAL_PROGRESS );	
	}
	
	/**
	 * Sends a key event to the node.
	 * @param  node The node to which to send.
	 * @param  event the event to send to the node.
	 * @throws NodeCommException if there is a problem communicating with the
	 * node.
	 * @throws NodeNotResponsiveException 
	 */
	public void sendEventToNode( INodeID node, IEvent event) throws NodeNotResponsiveException, NodeCommException
    {
		NodeHandle nodeHandle = nodes.get(node);
		
    	if(nodeHandle != null)
    	{
    		// event must be an NspireVirtualKeyStroke and its key code must hold at least three
    		// bytes.
    		NspireVirtualKeyStroke keyStroke = (NspireVirtualKeyStroke)event;
    		byte[] keyCode = keyStroke.getKeyCode();
    		
    		if(keyCode != null)
    		{
	    		ConnectionHandle connectionHandle = new ConnectionHandle();
	    		// Opens a new connection to service number 16450 for each key event and closes it
	    		// on every path below.
	    		int res = NavNet.connect(nodeHandle, 16450, connectionHandle);
	    		
	    		if(res == 1)
	    		{
	    			res = NavNet.write( connectionHandle, NspireVirtualKeyStroke.VIRTUAL_KEY_STROKE_EVENT_COMMAND, 
	    					NspireVirtualKeyStroke.VIRTUAL_KEY_STROKE_EVENT_COMMAND.length );
	    			
	    			if(res == 1)
	    			{
		    			// 26-byte packet: byte 4 holds the event type, byte 5 the fixed 0x02,
		    			// bytes 6, 8 and 24 the three key code bytes, and all others are zero.
		    			byte[] buffer = new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)(keyStroke.getEventType() & AND_OPERAND_FF),
		    			(byte)0x02, (byte)(keyCode[0]&AND_OPERAND_FF), (byte)0x00,
		    			(byte)(keyCode[1]&AND_OPERAND_FF), (byte)0x00, (byte)0x00, (byte)0x00,
		    			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		    			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		    			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		    			(byte)(keyCode[2]&AND_OPERAND_FF), (byte)0x00
		    			};
		    			
		    			res = NavNet.write( connectionHandle, buffer, buffer.length );
		    				    			
		    			if(res != 1)
		    			{
		    				NavNet.disconnect(connectionHandle);
		    				if(isLostConnectivityResult(res))
		    				{
		    					throw new NodeNotResponsiveException();
		    				}
		    				else
		    				{
		    					// Failed to somehow send the packet
		    					throw new NodeCommException("Sending key event failure ", -1 );	
		    				}
		    			}
		    			try {
							// Waits 250 ms after a successful write before disconnecting.
							Thread.sleep(250);
						} catch (InterruptedException e) {
						}
		    			NavNet.disconnect(connectionHandle);
	    			}
	    			else
	    			{
	    				NavNet.disconnect(connectionHandle);
	    				if(isLostConnectivityResult(res))
	    				{
	    					throw new NodeNotResponsiveException();
	    				}
	    				else
	    				{
	    					// Failed to send command
	    					throw new NodeCommException("Sending key event command failure ", -1 );	
	    				}
	    			}
	    		}
	    		else
	    		{
	    			if(isLostConnectivityResult(res))
	    			{
	    				throw new NodeNotResponsiveException();
	    			}
	    			else
	    			{
	    				// Failed to connect to TE service
	    				throw new NodeCommException("Connectig to TE service failed ", -1 );	
	    			}
	    		}
    		}
    		else
    		{
    			throw new NodeCommException("Can not send null key object to device ", -1 );
    		}
    	}
    	else
    	{
			throw new NodeNotResponsiveException();
		}
    }
	
	/**
	 * Shutdown control of navnet Service
	 */
	public synchronized void shutdown()
	{
		// Stops the login service first if it runs; shutdownCalled is set even when
		// NavNet.shutdown fails, so there is no second attempt.
		if(!shutdownCalled)
		{
			if(loginServiceStarted){
				LOGGER.info("Stopping login service...");
				stopLoginService();
			}
			
			int returnVal = 1;
	    	LOGGER.info ("Calling NavNet.shutdown...");
			if ((returnVal = NavNet.shutdown()) < 0) {
				LOGGER.severe("NavNet.shutdown failed with return code: " + returnVal);
			} 
			shutdownCalled = true;
		}
		else
		{
			LOGGER.info("NavNet.shutdown was already Called");
		}
	}
    
 
	/**
	 * Checks only that the node is in the connection list; it does not query the node.
	 * @param  node The node to check for being connected
	 * @return true if the node is a connected device, false otherwise.
	 */
	public boolean isConnected(INodeID node)
	{
		boolean isConnected = false;
		
		// Only NavNetNodeID objects registered by addNode count; unsupported-node IDs are never
		// put in the NodeMap, so they give false.
		if( null != node &&
			(node instanceof NavNetNodeID) &&
			(null != nodes.get(node)) )
		{			
			isConnected = true;
		}

		return isConnected;
	}
	
	private void sendMessageToNode(final INodeID nodeID, byte[] data, int len) throws NodeNotResponsiveException{
		// Null arguments throw at once; an unknown node returns silently without sending anything.
		if( null == nodeID || null == data )
			throw new IllegalArgumentException("node and / or data can not be null...");
		
		final NodeHandle nodeHandle = nodes.get(nodeID);		
    	if(nodeHandle != null){
    		final ConnectionHandle connectionHandle = new ConnectionHandle();
    		// Opens a new connection to service 16465, the one startMessageService listens on, for
    		// every message.
    		int res = NavNet.connect(nodeHandle, 16465, connectionHandle );
    		if(res != 1){
    			LOGGER.log(Level.SEVERE, "Unable to connect to Navnet Msg service" + nodeHandleToString(nodeHandle));
    			throw new NodeNotResponsiveException();
    		}
    		res = NavNet.write(connectionHandle, data, len);
   			// Disconnects before checking the write result, so the connection is closed on both
   			// paths; a connect or write failure becomes NodeNotResponsiveException.
   			NavNet.disconnect(connectionHandle);
    		if(res != 1){
    			LOGGER.log(Level.WARNING, "Unable to send message to " + nodeHandleToString(nodeHandle));
    			throw new NodeNotResponsiveException();
    		}else
    			LOGGER.log(Level.INFO, "Message sent to " + nodeHandleToString(nodeHandle) + "msg:"+data[0] +" Thread id: "+Thread.currentThread().getId());
    	}
	}
	
	/**
	 * Null arguments still throw in the caller's thread; for an unknown node no thread is started,
	 * and send failures are only logged.
	 */
	private void sendMessageToNodeAsync(final INodeID nodeID, final byte[] data, final int len){
		if(null == nodeID || null == data)
			throw new IllegalArgumentException("node and / or data can not be null...");

		NodeHandle nodeHandle = nodes.get(nodeID);
		if (nodeHandle != null){
			Thread sendMessageThread = new Thread("Sending message to " +nodeID) {
				public void run() {
				try {
					sendMessageToNode(nodeID, data, len);
				} catch (NodeNotResponsiveException e) {
					LOGGER.info ("sendMessageToNodeAsync Exception: "+e.getMessage());
				}
			}};
			sendMessageThread.start();
		}
	}
	
	/**
	 * Sends the node the transfer state: 0 = start, 1 = stop, 2 = finished.
	 */
	public void updateTransferState (INodeID nodeID, int state) throws NodeNotResponsiveException
	{
		byte[] msg = null;
		// State 0 sends the start message, 1 the stop message and 2 the finished message; any
		// other value throws before anything is sent.
		switch(state){
			case 0: msg = MessageFactory.createTransferStartStateMessage().toByteArray();break;
			case 1:msg = MessageFactory.createTransferStopStateMessage().toByteArray();break;
			case 2: msg = MessageFactory.createTransferFinishedStateMessage().toByteArray();break;
			default: break;
		}
		if (null == msg)
			throw new IllegalArgumentException("Invalid state value...");
		
		sendMessageToNodeAsync(nodeID, msg, msg.length);
	}

	/**
	 * @param node
	 * @return true if the node is connected over USB
	 */
	public boolean isUSBConnection(NavNetNodeID node)
	{
		if(null == node)
			throw new IllegalArgumentException("Invalid NavNetNodeID object");
		NodeHandle nodeHandle = nodes.get(node);
		if(null == nodeHandle)
			throw new IllegalArgumentException("Invalid NavNetNodeID object");		
		// True when getCurrentTransport reports 1.
		int transport = NavNet.getCurrentTransport(nodeHandle);
		return (transport == 1);
	}

	/**
	 * Uses the OS file extensions of the node info to tell whether the file is an OS file.
	 * @param nodeId
	 * @param filePathFrom
	 * @return boolean isOsFile
	 */
	private boolean isOSFile(INodeID nodeId, String filePathFrom){
		boolean isOsFile = false;
		
		// Uses the cached info when present, otherwise a live query whose failures are logged and
		// give false.
		INodeInfo deviceInfo = getNodeInfoCached(nodeId);
		if (deviceInfo==null){
			try {
				deviceInfo = getNodeInfo(nodeId);
			} catch (NodeCommException e) {
				LOGGER.info ("isOSFile Exception: "+e.getMessage());
			} catch (NodeNotResponsiveException e) {
				LOGGER.info ("isOSFile Exception: "+e.getMessage());
			}
		}
		if (deviceInfo!=null){
			String extension = FileUtilsGen.getExtension(filePathFrom);
			if (extension!=null){
				String[] ext = deviceInfo.getNodeFilesInfo().getOsExtensions();
				for(int i=0; i<ext.length; i++){
					// The test is endsWith, not equality, so a node OS extension "abc" also
					// matches a file extension "bc"; a file without an extension is never treated
					// as an OS file.
					if (ext[i].endsWith(extension)){
						isOsFile=true;
						break;
					}
				}
			}
		}
		return isOsFile;
	}

	/**
	 * Returns the cached node info of the device, or null if none is cached.
	 */
	public INodeInfo getNodeInfoCached(INodeID deviceID)
	{
		return deviceInfoMap.get(deviceID);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#startClassSession(com.ti.et.education.commproxy.IAuthenticator)
	 */	
	public void startClassSession(IAuthenticator authenticator)
	{
		// Only one authenticator at a time: a second start without endClassSession throws;
		// SyncListener and loginAction read it, and without it file receipts and logins are
		// refused.
		if (authenticator == null )
			throw new IllegalArgumentException ("authenticator cannot be null");
		if (this.authenticator!=null)
			throw new IllegalStateException ("cannot start a class while another class is already started");
		this.authenticator = authenticator;
	} 
	
	/*
	 * (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#endClassSession()
	 */	
	public void endClassSession()
	{
		if (authenticator!=null){
			authenticator= null;
		}
	} 	
	
	public void startMessageService()
	{
        // Start the message service which handles messages from the device.
		int result = NavNet.startService(
				16465,
				new Context(),
				new ServiceCallbackListener() 
				{
					@Override
					public void serviceCallback(ConnectionHandle connectionHandle, Context context) {
						LOGGER.fine("message service handler called");
		                //read data from calculator
		                byte[] buffer = new byte[MESSAGE_LENGTH];
		                IntegerBox bufferLen = new IntegerBox(MESSAGE_LENGTH);
		                NodeHandle nodeHandle = new NodeHandle();
		                int res = NavNet.getNodeHandle(connectionHandle, nodeHandle);
		                if(res == 1)
		                {
							INodeID nodeId = nodes.get(nodeHandle);
							if(nodeId != null)
							{
				                res = NavNet.read(connectionHandle, 0L, buffer, bufferLen);
				                int bufferInputLen = bufferLen.getValue();
								// Needs a successful read of more than 2 bytes that fits the
								// 2048-byte buffer; anything else is logged as a failed read.
								if(res == 1 && bufferInputLen > 2 && bufferInputLen <= buffer.length)
								{
									int index = 0;
					                byte commandByte = buffer[index++];
									
                                    if(LOGGER.isLoggable(Level.FINE))
									{
										LOGGER.fine("COMMAND "+commandByte);
									}

									// Messages with command byte 66 and at least 17 bytes carry a
									// GUID in bytes 1 to 16 and UTF-8 activity data from byte 17.
									final int RESP_CHANGE_CMD = 66;
				                    // if alert-style message:
				                    if (commandByte == RESP_CHANGE_CMD && bufferInputLen >= 17) 
				                    {
				                    	try 
				                    	{
		                                    // bytes 1..16 hold the GUID, the activity data follows
				                            String activityData = new String(buffer, 17, bufferLen.getValue()-17, "UTF-8");
				                            StringBuffer guid = new StringBuffer(GUID_LENGTH);
		                                    for (int i = 1; i < 17; i++) 
		                                    {
		                                    	// Each GUID byte becomes two lowercase hex digits,
		                                    	// with a leading 0 when needed, so 0x0A gives "0a"
		                                    	// and 16 bytes give 32 characters.
		                                    	int value = buffer[i] & AND_OPERAND_FF;
		                                    	String valueStr = Integer.toHexString( value );
		                                    	if( valueStr.length() < 2 )
		                                    	{
		                                    		guid.append('0');
		                                    	}
		                                    	guid.append( valueStr );
		                                    }
		                                    
		                                    fireResponseChange( nodeId, guid.toString(), activityData );
				                        } 
				                    	catch (UnsupportedEncodingException e) 
				                    	{
											LOGGER.info ("serviceCallback Exception: "+e.getMessage());
				                        }
				                    }
				                    
				                    if(commandByte == QUICK_POLL_CMD){
				                    	
				                    	try 
				                    	{ 
				                    		//GUID[4..35] needs to be read, workingField on Byte[1], structAlertField ignored

				                    		if (bufferLen.getValue() >= RESPONSE_OFFSET){
				                    			// Quick poll messages carry the GUID as 32
				                    			// single-byte characters in bytes 4 to 35 and the
				                    			// answer text from byte 36; shorter messages are
				                    			// skipped.
				                    			String activityString = new String(buffer,RESPONSE_OFFSET, bufferLen.getValue()-RESPONSE_OFFSET, "UTF-8");

				                    			StringBuffer guid = new StringBuffer(GUID_LENGTH);
				                    			for (int i = HEADER_LENGTH; i < RESPONSE_OFFSET; i++) 
				                    			{
				                    				guid.append((char)buffer[i]);
				                    			}
				                    	
				                    			//commanding field
				                    			if (buffer[1] == WORKING){
				                    				fireResponseChange(nodeId, guid.toString(), activityString);
				                    			}else{
				                    				fireResponseSubmit(nodeId, guid.toString(), activityString);
				                    			}
				                    		}

				                    	} 
				                    	catch (Exception e) 
				                    	{
				                    		LOGGER.log(Level.SEVERE, "Error parsing quick poll message", e);
				                    	}

				                    	
				                    }else{
				                    	LOGGER.info("unknown command value="+commandByte);
				                    }
								}
								else
								{
									LOGGER.info("read failed result="+res);
								}
							}
							else
							{
								LOGGER.info("DeviceID was null for nodeHandle="+nodeHandle.getCPtr());
								NodeHandle[] nodeHandles = nodes.getNodes();
								LOGGER.info("Known nodes:");
								for(NodeHandle nh:nodeHandles)
								{
									LOGGER.info("  node:"+nh.getCPtr());
								}
							}
		            	}
						else{
							// failed to get node handle
							LOGGER.info("get node handle failed result="+res);
						}
					}
				});
		
		LOGGER.info ("startService(MESSAGE_SERVICE) returned: "+result);			
		
	}	
	
	private void addNode(NodeNotificationEvent event)
	{
		NodeInfo nodeInfo = new NodeInfo();
		// Runs on a ConnectionThread for both connect and login events.
		NodeHandle node = event.getNodeHandle() ;
		int result = 0;
		// Simulated handles take their node info from DummyNodesHelper and count as success
		// without asking the library.
		if (node instanceof DummyNodeHandle)
		{
			//The Node has to mach the given handle
			nodeInfo = DummyNodesHelper.getInstance().getDummyNodeInfo(nodeInfo, (int) node.getCPtr(), ((DummyNodeHandle)node).getDeviceType());
			result = 1;
		}else
		{
			result= stubbornGetNodeInfo(node, nodeInfo);
		}
		
		if(result > 0)
		{
			byte deviceId = nodeInfo.getDeviceCode();
			
			//avoid problems when the array is not sorted.
			byte[] supportedTypes = getSupportedNodesTypeCodes();
			Arrays.sort(supportedTypes);
			byte[] eid = CommproxyUtils.eidStringToByteArray(nodeInfo.getElectronicId());
	        INodeID deviceID = new NavNetNodeID(deviceId, eid);
			
			// The handle is stored inside the ID, which getNodeInfo and getScreen read directly.
			deviceID.setHandle(node);
			if (Arrays.binarySearch(supportedTypes, deviceId)>= 0)
			{
				
				// If this exact handle and ID are already paired, only a warning is logged and no
				// second connected event is fired.
				if (!validateHandleId(node, deviceID)){
					//put into the deviceInfoMap.
					deviceInfoMap.put(deviceID, new NavNetNodeInfo(nodeInfo));
					// Clears any earlier pairing of this handle first, which fires a disconnect
					// for a previous device on it; NodeMap.put does not remove old pairings
					// itself.
					removeNode(event);
					
					LOGGER.log(Level.INFO, "ADDING NODE, DeviceId: " + deviceID + ",  NodeHandle: " + (node.getCPtr()) + ", Cradle ID: " + nodeInfo.getCradleID());
		
					nodes.put(node, deviceID);
					// Closes any sync connection left from before so file calls start on a new
					// one.
					releaseConnection(deviceID);
		            fireNodeConnected(deviceID);
		            
		            registerEvent(node, deviceID, CONNECTION_REGISTER);
				}else{
					LOGGER.log(Level.WARNING,"We are adding the same deviceID and handle ---> DEVICE: "+ deviceID + " HANDLE: " +node.getCPtr());
				}

			}
			else
			{
	    		// Unsupported device codes are reported with their own event type and never enter
	    		// the NodeMap.
	    		boolean isWireless = false;
	    		// The node is wireless if it reports a wireless type or a non-empty SSID
	    		if(nodeInfo.getWireless_type() == 1 || !"".equals(nodeInfo.getSsid()))
	    		{
	    			isWireless = true;
	    		}

	    		IUnsupportedNodeID unsupportedNodeID = new NavnetUnsupportedNode(deviceId, isWireless);
	    		unsupportedNodeID.setHandle(node);
	    		
	    		LOGGER.log(Level.INFO, "Unsupported device detected, skipping the connected node event...");
		    	LOGGER.log(Level.INFO, "cradleType: " +nodeInfo.getCradleType()
						+" mac: "+nodeInfo.getMac()
						+" wirelessType: "+nodeInfo.getWireless_type()
						+" SSID: "+nodeInfo.getSsid() 
						+" isWireless: "+isWireless);
		    	
	    		fireNodeNotSupportedConnected(unsupportedNodeID);
	    		registerEvent(node, null, CONNECTION_FAIL_REGISTER);
			}
		}
		else
		{
			// Happens when stubbornGetNodeInfo gave up, for example after four -259 results or
			// when a newer event for the handle was waiting.
			LOGGER.warning("Could not get the node info for node handle: " + node.getCPtr());
			registerEvent(node, null, CONNECTION_FAIL_REGISTER);
		}
	}
	
	/**
	 * True only when both directions are mapped, the known handle has the same native pointer and
	 * the known ID has the same string form; synchronized on this instance.
	 */
	private synchronized boolean validateHandleId( NodeHandle node, INodeID deviceID ) {
		NodeHandle knownHandle = nodes.get(deviceID);
		INodeID knownDevice = nodes.get(node); 
		if (knownHandle!=null && knownDevice!= null){
			if (knownHandle.getCPtr()==node.getCPtr() && knownDevice.toString().equals(deviceID.toString())){
				return true;
			}
		}
		return false;
	}

	private void removeNode(NodeNotificationEvent event)
	{
		// Removes the handle mapping and the cached sync connection entry before deciding which
		// event to fire.
		INodeID deviceID = nodes.get(event.getNodeHandle());
		nodes.remove(event.getNodeHandle());
		node2SyncConnection.remove(event.getNodeHandle());
		
        if(deviceID == null)
        {
            // A handle missing from the NodeMap is matched by native pointer against the
            // unsupported nodes, which get their own disconnect event; if none matches, nothing is
            // fired.
            for(IUnsupportedNodeID unsupportedNodeID : unsupportedNodes)
            {
                if (((NodeHandle)unsupportedNodeID.getHandle()).getCPtr() == event.getNodeHandle().getCPtr())
                {
                	deviceID = unsupportedNodeID;
        			LOGGER.info("REMOVING UNSUPPORTED NODE, DeviceId: " + deviceID + ",  NodeHandle: " + (event.getNodeHandle().getCPtr()));
        			fireNodeNotSupportedDisconnected(unsupportedNodeID);
        			registerEvent(event.getNodeHandle(), unsupportedNodeID, DISCONNECTION_REGISTER);
        			return;
                }
            }
        }
		else
		{
			// For known devices the cached info is dropped after logging, and listeners get the
			// disconnected event.
			LOGGER.info("REMOVING NODE, DeviceId: " + deviceID + ",  NodeHandle: " + (event.getNodeHandle().getCPtr()) + ", Cradle ID: " + deviceInfoMap.get(deviceID).getWirelessInfo().getCradleId());	
			deviceInfoMap.remove(deviceID);
			fireNodeDisconnected(deviceID);
			registerEvent(event.getNodeHandle(), deviceID, DISCONNECTION_REGISTER);
		}
	}
	
	public String dumpDevices() 
	{
		return this.nodes.dumpDevices();
	}
	
	/**
	 * Always throws; node logins arrive through the login callback and loginAction.
	 */
	public int login(INodeID nodeID, String username, String password) throws NodeNotResponsiveException, NodeCommException
	{
		throw new RuntimeException("This should not be called for NavnetCommProxy...");
	}

	/**
	 * Always throws, like login.
	 */
	public void logout(INodeID node) throws NodeNotResponsiveException, NodeCommException
	{
		throw new RuntimeException("This should not be called for NavnetCommProxy...");		
	}

	public void reportResponseChange(INodeID node, String applicationID, String data, boolean retry) throws NodeNotResponsiveException, NodeCommException
	{
		throw new RuntimeException("method not implemented yet");				
	}


	public ICommproxyNodeScreen getScreen(INodeID deviceID, boolean raw) throws NodeNotResponsiveException 
	{
		// Requires cached info, stored as a NavNetNodeInfo, for this ID.
		NodeInfo nodeInfo = ( (NavNetNodeInfo) getNodeInfoCached(deviceID) ).getNodeInfo();
		
		IntegerBox sizeOfBuffer = new IntegerBox();

		Rectangle nodeRect = new Rectangle();
		
		int width, height, bpp;
		width = nodeInfo.getScreen().getWidth();
		height = nodeInfo.getScreen().getHeight();
		bpp = nodeInfo.getScreen().getBitsPerPixel();
		// Bytes needed = bits per pixel * width * height / 8, for example 16 * 320 * 240 / 8 =
		// 153600, or 4 * 320 * 240 / 8 = 38400.
		byte[] data = new byte[bpp*width*height/BITS_PER_BYTES];
		
		NavNetNodeScreen niScreen=null;
		
		BufferedImage image = null;
		
		sizeOfBuffer.setValue(bpp*width*height/BITS_PER_BYTES );
		
		OpHandle opHandle = NavNet.createOperationHandle();
		
		// Uses the handle stored in the ID, not the NodeMap; a result of zero or less becomes
		// NodeNotResponsiveException.
		int screenResult = NavNet.getNodeScreen((NodeHandle)deviceID.getHandle(), opHandle, data, sizeOfBuffer, nodeRect);
		NavNet.destroyOperationHandle(opHandle);
		if( screenResult > 0 )
		{
			if( null != data )
	    	{	
				if( !isColorNode(deviceID))
		    	{   
					// Each byte holds two 4-bit gray pixels
					image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		    	
					// The gray path writes two pixels per byte, high nibble first, each moved into
					// the high nibble of an 8-bit gray value, so it fills the image when bits per
					// pixel is 4.
					DataBuffer dataBuffer = image.getRaster().getDataBuffer();
		    		int index = 0;
		    		int shiftBit = 0;
		    		for(int i = 0; i < data.length; i++){
		    			// For the byte 0x3A the two pixels are 0x30 (from & 0xF0) and 0xA0 (low
		    			// nibble shifted up).
		    			shiftBit = (data[i] << NIBBLE_SIZE) & 0xF0;
		    			dataBuffer.setElem(index++, data[i] & 0xF0);
		    			dataBuffer.setElem(index++, shiftBit);
		    		}
		    	}
				else
		    	{
		    		// Two little-endian bytes per RGB565 pixel
					image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_565_RGB);
					// Color data is read as 16-bit values, low byte first.
					DataBuffer dataBuffer = image.getRaster().getDataBuffer();
		    		for(int i = 0; i < data.length; i+=2)
		    		{
						// Bytes 0x1F then 0xF8 form the pixel 0xF81F.
						dataBuffer.setElem(i/2, data[i] & AND_OPERAND_FF | (data[i+1] & AND_OPERAND_FF)<<BITS_PER_BYTES);
		    		}
		    	}
				niScreen = new NavNetNodeScreen(image);
	    	}
		}
		else
		{
			throw new NodeNotResponsiveException();
		}
		
		return niScreen;
	}
	
	public void deleteAllFilesFromNode(INodeID deviceID) 
        throws NodeNotResponsiveException, NodeCommException
	{	
		List<String> directorypaths = new LinkedList<String>();
		// Hands a one-element list, the default root followed by the DEVELOPER_UNIT_FOLDER name,
		// to the list overload.
		String path = getDefaultRoot()+DEVELOPER_UNIT_FOLDER;
		directorypaths.add( path );
		this.deleteAllFilesFromNode(deviceID, directorypaths);
	}

    /* (non-Javadoc)
     * @see com.ti.et.education.commproxy.ICommProxy#identifyNode(com.ti.et.education.commproxy.INodeId, boolean)
     */
    public void identifyNode(INodeID nodeID, boolean blink) throws NodeNotResponsiveException, NodeCommException
    {
	// Starts with the blink-off message and switches to blink-on when requested.
	byte[] msg = MessageFactory.createBlinkOFFMessage().toByteArray();
	if(blink)
	{
	    msg = MessageFactory.createBlinkONMessage().toByteArray();
	}
	sendMessage2Node(nodeID, msg);
    }
    
    /**
     * Null arguments throw IllegalArgumentException and an unknown node throws
     * NodeNotResponsiveException in the caller's thread; the send itself runs on a new thread
     * whose failures are only logged.
     */
    private void sendMessage2Node(INodeID nodeID, final byte[] msg)
		throws NodeNotResponsiveException
	{
		if(null == nodeID || null == msg )
		{
			throw new IllegalArgumentException("node or msg cannot be null...");
		}
		else
		{
			final NodeHandle connectedNode = nodes.get(nodeID);
			
			if( null == connectedNode )
			{
				throw new NodeNotResponsiveException();
			}
			else
			{
				Thread sendMessageThread = new Thread("Sending message to " + nodeID) 
				{
			    	public void run() 
			    	{
			    		final ConnectionHandle connectionHandle = new ConnectionHandle();
			    		// Uses the same message service number as sendMessageToNode and
			    		// disconnects right after the write.
			    		int res = NavNet.connect(connectedNode, 16465, connectionHandle );
			    		if (res == 1)
			    		{
				    		res = NavNet.write(connectionHandle, msg, msg.length);
				   			NavNet.disconnect(connectionHandle);
				    		if(res == 1)
				    		{
				    			LOGGER.log(Level.FINE, "Message sent to " + printableNodePtr(connectedNode));
				    		}
				    		else{
				    			LOGGER.log(Level.WARNING, "Unable to send message to " + printableNodePtr(connectedNode));
				    		}
			    		}
			    		else
			    		{
			    			LOGGER.log(Level.SEVERE, "Unable to connect to Navnet Msg service");
			    		}
			    	}
				};
				sendMessageThread.start();
			}
		}
	}
	
	/**
	 * Same output as nodeHandleToString: "NULL" or the object's hash code in hex.
	 */
	private String printableNodePtr(NodeHandle handle)
	{
		if( null == handle )
		{
			return "NULL";
		}
		else
		{
			return Integer.toHexString( handle.hashCode() );
		}
	}	
	
	/**
	 * One thread per connect, disconnect or login event; threads of the same handle run their work
	 * one after another because each joins the thread it replaced in connectionsThreadMap.
	 */
	class ConnectionThread extends Thread
	{
		private NodeNotificationEvent notificationEvent;
		private LoginObject loginObject;
		private int loginResult;
		private Thread previous;
		
		public ConnectionThread(NodeNotificationEvent event)
		{
			// No thread group and no Runnable; the last argument asks for a 256 KB stack.
			super (null, null, "ConnectionThread", KILOBYTES_PER_THREAD * KILOBYTE);
			notificationEvent=event;
			// Registering in the constructor fixes the order when the thread is created, in the
			// caller's thread, not when it starts running.
			previous = connectionsThreadMap.put(event.getNodeHandle(), this);
		}
		
		public NodeHandle getJoinedNodeHandle(){
			return notificationEvent.getNodeHandle();
		}
		
		public void setLoginObject(LoginObject loginObj)
		{
			loginObject=loginObj;
		}
		
		public int getLoginResult()
		{
			return loginResult;
		}
			
		public void run()
		{
			if (previous != null){
				try {    
		            LOGGER.log(Level.INFO, "JOIN: " +  notificationEvent.getNodeHandle().getCPtr());
		            // Publishing this thread lets stubbornGetNodeInfo in the predecessor stop
		            // retrying for the same handle.
		            joinedThread = this;
		            previous.join();
		            joinedThread = null;
		        } catch (Exception e) {
		            LOGGER.info(e.getMessage() + " for: " + notificationEvent.getNodeHandle());
		        }
			}

			if (notificationEvent.getEvent() == ADD_EVENT)
			{
				addNode(notificationEvent);
			}			
			else if (notificationEvent.getEvent() == LOGIN_EVENT)
			{
				// A login is only handled for a handle already in the NodeMap; addNode runs again,
				// and validateHandleId keeps it from firing a second connect when the pairing is
				// unchanged.
				INodeID nodeID = nodes.get(loginObject.getLoginNodeHandle());
				if(nodeID != null){
					addNode(notificationEvent);
					loginResult=(loginAction(loginObject.getLoginNodeHandle(), loginObject.getLoginUser(), loginObject.getLoginPass(), 
							loginObject.getLoginSessionHandle(), loginObject.getLoginUserType(), loginObject.getLoginActions()));
				}else{
					// Unknown handles get -272, the same code loginAction uses for a rejected
					// login.
					loginResult=-272;
					registerEvent(notificationEvent.getNodeHandle(), nodeID, LOGIN_FAIL_REGISTER);
				}

			}
			else
			{
				removeNode(notificationEvent);
			}
	        
	        // The two-argument remove only deletes the entry if it still points to this thread, so
	        // a newer thread for the same handle stays registered.
	        connectionsThreadMap.remove(notificationEvent.getNodeHandle(), this);
		}
	}
	
	/**
	 * Each library notification builds an event and starts a ConnectionThread while holding
	 * notificationThreadLock, so the creation order matches the callback order.
	 */
	class NodeListener implements NodeNotificationListener 
	{		
		ConnectionThread connectionThread;
		
	    public void nodeNotificationCallback(NodeHandle handle, int event) 
	    {
    		synchronized (notificationThreadLock) 
    		{
				LOGGER.log(Level.FINE, "nodeNotificationCallback(" + handle.getCPtr() + ", " + event + ")" );
				notificationEvent = new NodeNotificationEvent(handle, event);
				
				if (notificationEvent != null)
				{
					connectionThread = new ConnectionThread(notificationEvent);
					connectionThread.start();
				}
				else
				{
					LOGGER.severe("Trying to notify on an emtpy queue");
				}
    		}
	    }
	}
	
	/**
	 * Immutable pair of a node handle and an event code.
	 */
	private class NodeNotificationEvent
	{
	
		private NodeHandle node;
		private int event;
		
		public NodeNotificationEvent (	NodeHandle node, int event)
		{
			this.node  = node;
			this.event = event;
		}
		
		public NodeHandle getNodeHandle()
		{
			return node;
		}
		
		public int getEvent()
		{
			return event;
		}		
	}

	
	/**
	 * Receives the sync notifications from navnet.
	 */
	private class SyncListener implements SyncCallbackListener 
	{
		/**
		 * type 2 is asked twice per file: with zero progress it acts as a gate and the result
		 * decides whether the transfer may go on; with nonzero progress the file has arrived.
		 */
		public int syncCallback(int type, String[] path, int unused, OpHandle opHandle, NodeHandle handle) 
		{ 
			
			LOGGER.fine("syncCallback: node=" + nodeHandleToString(handle) + " type=" + type);
			int result = 1;
			IntegerBox progressSize = new IntegerBox(0);
			
			// ------------------------------------------------------------------------------------------------------------------------------------------
            
            // file received
            if(type == 2) 
            {
            	// If the handle is unknown or the progress query does not return 1, the query's
            	// own result is returned and no session check takes place.
            	INodeID deviceID = nodes.get(handle);
				result = NavNet.getOperationProgress(opHandle, progressSize);
            	if(progressSize.getValue() == 0)
            	{
	        		// Initial notification with zero progress acts as a filter

	            	if(deviceID != null && result == 1)
		            {
	            		// Don't allow file transfer if the sync session and the NavNet node are not in sync.
	            		IAuthenticator auth = authenticator;
	            		// With an active session the node must belong to it (else -272); with no
	            		// session at all the result is -5; otherwise the result stays 1.
	            		if(auth != null && 
	            				auth.isSessionActive()) //If session started			            		
	            		{
	            			if(!auth.isNodeInSession(deviceID))
	            			{
	            			    //Client is not this session.
				            	result = -272;
		            		}
	            		}
	            		else //no active session
	            		{
	            			result = -5;
		            	}
		            }
            	}
            	else
            	{
		            // A file was successfully received
		            if(deviceID != null && result == 1)
		            {
		                // The node was found; get file path data
		            	String receivedFileName = path[0];
		            	// The listener event gets the received file's parent folder, its bare name
		            	// and the path of the temporary copy, which is null if the copy failed.
		            	File receivedFile = new File(receivedFileName);
		                String fileRelativePath = receivedFile.getName();
		                File parent = receivedFile.getParentFile();
		                String fileDir = "";
		                
		                if(parent != null)
		                {
			                fileDir = parent.getPath();
		                }
		                
		                // Copy file to tmp directory
						String incomingFile = copyFileToTempLocation(receivedFile.getAbsolutePath());
		                
		                // Fired on a separate thread by fireNodeRequestEvent, so the copy must
		                // already exist before the event is sent.
		                UnpromptedSendEvent event = new UnpromptedSendEvent(deviceID, fileDir, fileRelativePath, incomingFile);
		                fireNodeRequestEvent(event);
		                
		                // Clean up the received file once it is copied
		                if (incomingFile != null)
		                	receivedFile.delete();
		            }
            	}
            } 

            // ------------------------------------------------------------------------------------------------------------------------------------------
            
            // file create
            else if(type == 6)
            {
            	// For a create notification with progress, a folder named after the last path
            	// element is made under the incoming root.
            	NavNet.getOperationProgress(opHandle, progressSize);
            	if(progressSize.getValue() > 0)
            	{
            		File receivedFile = new File(path[0]);
            		
	                String fileRelativePath = receivedFile.getName();

	            	File incomingPath = new File(incommingRoot, fileRelativePath);
            		
            		incomingPath.mkdirs();            		
            	}
            }
            // process queue
            else if(type == 9)
            {
            	// With progress, listeners get a ProcessQueueEvent; the node ID is null if the
            	// handle is unknown.
            	NavNet.getOperationProgress(opHandle, progressSize);
            	if(progressSize.getValue() > 0)
            	{
            		INodeID nodeID = nodes.get(handle);
    				LOGGER.fine("TI_NN_SYNCTYPE_PROCESS_QUEUE for deviceID=" + nodeID);
    				ProcessQueueEvent queueEvent = new ProcessQueueEvent( nodeID );
    				fireNodeRequestEvent( queueEvent );            		
            	}
            }

            // ------------------------------------------------------------------------------------------------------------------------------------------            
          
			LOGGER.fine("syncCallback node=" + nodeHandleToString(handle) + " type=" + type + "-> " + result);
            // Any other type returns 1 unchanged.
            return result;
        }
	}

	
	
	/**
	 * Report progress
	 *
	 */
	private class ProgressUpdateThread extends Thread
	{
		/**
		 * Milliseconds between polls of the native progress.
		 */
		private static final int INTERVAL = 500;
		/**
		 * Same value as the outer MAX_PROGRESS, which it hides inside this class.
		 */
		private static final int MAX_PROGRESS = 100;
		private final IProgressListener listener;
		private final OpHandle op;
		/**
		 * volatile so a cancel from the thread running the operation is seen by this loop.
		 */
		private volatile boolean hasBeenCancelled = false;
		
		public ProgressUpdateThread( IProgressListener systemProgressMonitor, OpHandle _op)
		{
			setName("ProgressMonitorThread");
			this.listener = systemProgressMonitor;
			op = _op;
		}
		
		void cancel()
		{
			hasBeenCancelled = true;
		}
		
		public void run()
		{
			IntegerBox progress = new IntegerBox();
			
			// Runs until cancelled or until the native progress reaches TOTAL_PROGRESS, which
			// setOperationMaxProgress also forces.
			while( !hasBeenCancelled && progress.getValue() < TOTAL_PROGRESS )
			{
				NavNet.getOperationProgress( op, progress );
				
				if( progress.getValue() < TOTAL_PROGRESS )
				{
					// Cancel the operation if the listener asks for it
					int percentComplete = (progress.getValue() * MAX_PROGRESS) / TOTAL_PROGRESS;
			    	// Example: native progress 7350 gives 7350 * 100 / 10000 = 73 percent. If the
			    	// listener returns false the operation is cancelled, but polling continues
			    	// until the caller cancels this thread.
			    	if( !listener.progressUpdate(percentComplete, MAX_PROGRESS) )
			    	{
			    		NavNet.cancelOperation( op );
			    	}
				    
					// Update the monitor at this interval
			    	try
			    	{
			    		sleep(INTERVAL);
			    	}
			    	catch (Exception e) 
			    	{
						LOGGER.info ("GetProgressUpdateThread Exception: "+e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Carries the login callback arguments to the ConnectionThread; the three IntegerBox values
	 * are outputs that loginAction writes back for the library.
	 */
	private class LoginObject
	{
		private NodeHandle nodeHandle;
		private String username;
		private String password;
		private IntegerBox sessionHandle;
		private IntegerBox userType;
		private IntegerBox actions;
		
		public LoginObject(NodeHandle nodeHandle, String username, String password, IntegerBox sessionHandle, IntegerBox userType, IntegerBox actions){
			this.nodeHandle = nodeHandle;
			this.username=username;
			this.password=password;
			this.sessionHandle=sessionHandle;
			this.userType = userType;
			this.actions = actions;
		}
		
		public NodeHandle getLoginNodeHandle()
		{
			return nodeHandle;
		}
		
		public String getLoginUser()
		{
			return username;
		}
		
		public String getLoginPass()
		{
			return password;
		}
		
		public IntegerBox getLoginSessionHandle()
		{
			return sessionHandle;
		}
		
		public IntegerBox getLoginUserType()
		{
			return userType;
		}
		
		public IntegerBox getLoginActions()
		{
			return actions;
		}
	}
	
	class NavNetLoginCallbackListener implements LoginCallbackListener 
	{		
		NodeNotificationEvent loginNode;
		
		/**
		 * Runs the login as a LOGIN_EVENT ConnectionThread so it waits behind earlier events of
		 * the same node, and blocks the callback until it ends.
		 */
		public int loginCallback (NodeHandle sourceNode, String username, String password, IntegerBox sessionHandle, IntegerBox userType, IntegerBox actions)
		{
			LOGGER.info("loginCallback- nodeHandle:" + sourceNode.getCPtr() + "  username:" + username);
			
			loginNode = new NodeNotificationEvent(sourceNode, LOGIN_EVENT);
			LoginObject loginObject = new LoginObject(sourceNode, username, password, sessionHandle, userType, actions);
			ConnectionThread connectionThread = new ConnectionThread(loginNode);
			connectionThread.setLoginObject(loginObject);
			connectionThread.start();
			
			try 
			{
				// If interrupted, the join ends early and getLoginResult returns the field as it
				// stands, 0 if the thread has not set it yet.
				connectionThread.join();
			} catch (InterruptedException e) 
			{
			}
			
			return connectionThread.getLoginResult();
		}

	}
	
	/**
	 * Handles a login request of a node.
	 */
	private int loginAction(NodeHandle sourceNode, String username, String password, IntegerBox sessionHandle, IntegerBox userType, IntegerBox actions)
	{
		// Returns -5 when no class session authenticator is set, 1 on success and -272 when
		// validation or login fails.
		int serviceResult = -5;	
		
		// Get deviceID
		INodeID deviceID = nodes.get(sourceNode);
		IAuthenticator auth = authenticator;
		if( null != auth)
		{
			int serverHandle = 0;
            // password==null means the request comes from validating a previous session handle
			if(password == null)
			{
				// Validation keeps the session handle the node already holds when the
				// authenticator accepts it; otherwise serverHandle stays 0.
				LOGGER.info("VALIDATING... UserName: "+username+" SessionHandle: "+sessionHandle.getValue()+" NodeID: "+sourceNode+" NodeHandle: "+sourceNode.getCPtr());
				boolean isSessionActive = auth.validateSession(username, sessionHandle.getValue(),deviceID);
				LOGGER.info("loginCallback-  isValidSession?: " + isSessionActive);
				if( isSessionActive )
				{
					serverHandle = sessionHandle.getValue();
				}
			}
            // When a password is entered from a response.
			else
			{
				LOGGER.info("loginCallback valid sesion: ");
				boolean result;
				// Simulated handles skip password checking but still call auth.login.
				if (sourceNode instanceof DummyNodeHandle){
					result = true; 
				}else{				
					result = auth.authenticate( username, password );  
				}
				if( result )
				{
					serverHandle = auth.login(username, deviceID);
				}
			}

			// Example: auth.login returns 17, so the node gets session 17, a user type and actions
			// 0, and the result is 1; a return of 0 gives -272 and a login failure event.
			if( 0 < serverHandle )			
			{       

				sessionHandle.setValue( serverHandle );
				userType.setValue( auth.isTeacher(username) ? USERTYPE_TEACHER : USERTYPE_STUDENT );
				actions.setValue( 0 );

				serviceResult = 1;
				registerEvent(sourceNode, deviceID, LOGIN_REGISTER);
			}
			else
			{
				serviceResult = -272;
				registerEvent(sourceNode, deviceID, LOGIN_FAIL_REGISTER);
			}
		}
		return serviceResult;
	}

	/**
	 *  @return a copy of the supported node type codes
	*/
	public byte[] getSupportedNodesTypeCodes()
	{	
		// Returns a clone, so sorting or changing the result leaves the constant untouched.
		return SUPPORTED_NODES_TYPE.clone();
	}

	/**
	 * Request to start quick poll mode.
	 * @param nodeID - the node
	 * @param quickPoll - quick poll flag
	 * @param fullScreen - full screen flag
	 * @param timeOut - time out, sent as 4 little-endian bytes
	*/
	public void startQuickPoll(INodeID nodeID, boolean quickPoll, boolean fullScreen, int timeOut) throws NodeNotResponsiveException
	{	
		// 9 bytes: command, full-screen flag, quick-poll flag, the fixed value 4, the timeout in 4
		// little-endian bytes and a trailing 0; timeOut 300 (0x12C) gives 0x2C, 0x01, 0x00, 0x00.
		// Sent synchronously.
		byte[] data = new byte[9];
		int pos=0;	
		data[pos++]  = NAV_POLL_START;
		data[pos++]  = (byte)(fullScreen?1:0);
		data[pos++]  = (byte)(quickPoll?1:0);		
		data[pos++]  = (byte)4;
		data[pos++]  = (byte)timeOut;
		data[pos++]  = (byte)(timeOut >> BITS_PER_BYTES);
		data[pos++]  = (byte)(timeOut >> BITS_PER_BYTES*2);
		data[pos++]  = (byte)(timeOut >> BITS_PER_BYTES*3);
		data[pos++]  = (byte)0;
		sendMessageToNode(nodeID, data, data.length);
	}

	/**
	 * Stop the quick poll on the node
	 * @param nodeID - the node
	*/
	public void stopQuickPoll(INodeID nodeID) throws NodeNotResponsiveException
	{	
		// Single-byte messages such as this one are sent synchronously, and failures raise
		// NodeNotResponsiveException.
		byte[] data = new byte[1];
		data[0] = NAV_POLL_STOP;
		
		sendMessageToNode(nodeID, data, data.length);
	}	
	
	/**
	 *  Start monitoring  
	 *  @param nodeID - the node
	*/
	public void startMonitoring(INodeID nodeID) throws NodeNotResponsiveException
	{
		byte[] data = new byte[1];
		data[0] = NAV_MONITOR_START;
		sendMessageToNode(nodeID, data, data.length);
	}

	/**
	 *  Stop monitoring  
	 *  @param nodeID - the node
	*/
	public void stopMonitoring(INodeID nodeID) throws NodeNotResponsiveException
	{
		byte[] data = new byte[1];
		data[0] = NAV_MONITOR_STOP;
		sendMessageToNode(nodeID, data, data.length);
	}

	/**
	 *  Pause activity  
	 *  @param nodeID - the node to be paused
	*/
	public void pauseNodes(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException
	{
		byte[] data = new byte[1];
		data[0] = NAV_PAUSE;
		
		// Sent on a background thread, so failures are only logged despite the declared
		// exceptions.
		sendMessageToNodeAsync( nodeID, data, data.length);
	}

	/**
	 *  Resume paused activity
	 *  @param nodeID - the node to be resumed
	*/
	public void resumeNodes(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException
	{
		byte[] data = new byte[1];
		data[0] = NAV_RESUME;
		
		sendMessageToNodeAsync( nodeID, data, data.length);
	}

	/**
	 * Send network name to the node
	 * @param name - The string to be send
	*/
	public void sendNetworkNameToNode(INodeID nodeID, String name) throws NodeNotResponsiveException
	{			
		int pos = 0;
		// name must not be null; each char is cast to a byte, so only its low 8 bits are sent and
		// no terminator follows.
		char[] valueChars = name.toCharArray();
		
		byte[] byteSeq = new byte[2 + name.length()];
		byteSeq[pos++] = WCM_AP_LIST_CONTROL;
		byteSeq[pos] = WCM_AP_LIST_ADD;
		for (char c : valueChars){
			// Pre-increment places the characters from index 2 on; "Lab" gives 5 bytes: control,
			// ADD, 'L', 'a', 'b'.
			byteSeq[++pos] = (byte) c;
		}

    	sendMessageToNode(nodeID, byteSeq, byteSeq.length);
	}
	
	/**
	 *  Remove network names from the node
	 *  @param nodeID - the node
	*/
	public void clearNetworkNameFromNode(INodeID nodeID) throws NodeNotResponsiveException
	{	
		byte[] data = new byte[2];
		data[0] = WCM_AP_LIST_CONTROL;
		data[1] = WCM_AP_LIST_REMOVE_ALL;
		
		// Clears every stored name with one two-byte message.
		sendMessageToNode(nodeID, data, data.length);
	}
	
	/**
	* Tells whether the node has a color display, based on its node type code.
	*/
	public static boolean isColorNode(INodeID deviceID) 
	{
		boolean isColorType = false;

		if (deviceID ==null)
			throw new IllegalArgumentException();
		
		// Every supported code except 0x0D is in COLOR_TYPES, so nodes with that code take the
		// gray path in getScreen.
		byte deviceType = deviceID.getNodeTypeCode();
			for (byte value : COLOR_TYPES)
			{
				if (deviceType == value){
					isColorType = true;
					break;
				}
			}
		return isColorType;
	}	
	
	/**
	 *  NOT IMPLEMENTED AT THE MOMENT, always returns the root path
	*/
	public synchronized String getUserDataPath(INodeID nodeID) 
	{
		return "/";
	}
	
	/**
	 *  NOT IMPLEMENTED AT THE MOMENT, always returns true
	*/

	public synchronized boolean isDeviceStillResponsive(INodeID nodeID) 
	{
		return true;
	}

	
	/**
	 * @param commListener
	 */
	public synchronized void addNodeConnectionListener(INodeConnectionListener commListener)
	{	
		// Holding notificationThreadLock keeps NodeListener from starting new ConnectionThreads
		// while the list changes and the replay runs.
		synchronized (notificationThreadLock) 
		{
			if( validateListener( commListener ) )
			{
				nodeConnectionListenerList.add(commListener);
			}
			// Already connected devices are replayed to this listener, even when validateListener
			// rejected it.
			INodeID[] connectedDevices = nodes.getDevices();
	    	
			if( connectedDevices.length != 0 )
			{
	    		for( INodeID dev : connectedDevices )
	    		{	    		
	    			commListener.nodeConnected(dev);
				}
				LOGGER.info ("We found nodes on the listener registration.");
			}
		}
	}
	
	/**
	 * Registers an event.
	 * @param node
	 * @param deviceID
	 * @param action
	 */
	private void registerEvent( NodeHandle node, INodeID deviceID, int action )
	{
		// The first call for a handle creates the statistics object with the device ID of that
		// call, which may be null; later events for the handle reuse it.
		if(statisticalMap.get(node) == null)
		{
			DeviceStatisticalObject statisticalObject = new DeviceStatisticalObject(deviceID);
			statisticalMap.put(node, statisticalObject);
			statisticalMap.get(node).registerEvent(action);
		}
		else
		{
			statisticalMap.get(node).registerEvent(action);
		}	
	}
	
	/**
	 * @param deviceID
	 * @return statisticalMap
	 */
	public Map<Object, IStatisticalObject> getStatisticalMap(INodeID deviceID)
	{
		// deviceID is not used; the whole live map is returned.
		return statisticalMap;
	}

	/**
	 * Same as receiveFileFromNode, with a ProgressUpdateThread on the operation handle while
	 * getFile blocks.
	 */
	public void receiveFileFromNodeProgress(INodeID nodeID, String sourceFilePath, String destFilePath, IProgressListener progressListener) throws NodeNotResponsiveException, NodeCommException
	{
		NodeHandle handle = nodes.get(nodeID);
		if(handle != null)
		{
    		ConnectionHandle connectionHandle = getSyncConnection(handle);
			OpHandle opHandle = NavNet.createOperationHandle();
			
			if( connectionHandle == null )
			{
				NavNet.destroyOperationHandle(opHandle);
				throw new NodeCommException( "Error.InvalidConnection", -10 );
			}
			
			ProgressUpdateThread progressUpdateThread = null;
			if (progressListener != null)
			{
				progressUpdateThread = new ProgressUpdateThread (progressListener, opHandle);
				progressUpdateThread.start();
			}			
			
			LOGGER.fine("Calling NavNet.getFile for node=" + nodeHandleToString(handle) + " sourceFilePath=" + sourceFilePath);
			int result = NavNet.getFile(connectionHandle, opHandle, sourceFilePath, destFilePath);
			LOGGER.fine("NavNet.getFile for node=" + nodeHandleToString(handle) + " sourceFilePath=" + sourceFilePath + " returned result=" + result);

			// On success the listener gets 100 of 100 and native progress is set to complete
			// before the polling thread is stopped.
			if (result > 0)
			{
				if (progressListener != null)
				{
					progressListener.progressUpdate(MAX_PROGRESS,MAX_PROGRESS);	// We were successful and have completed our update.
				}
				setOperationMaxProgress (opHandle);	
			}
			if (progressUpdateThread != null)
			{
				try
				{
					progressUpdateThread.cancel();
					progressUpdateThread.join();
				}
				catch (InterruptedException ie)
				{}
			}
			NavNet.destroyOperationHandle(opHandle);
			if(isLostConnectivityResult(result))
			{
				throw new NodeNotResponsiveException();
			}
			else if (result < 0)
			{
				int errorCode = -1;
				String errorTag = "Error.GenericCommFailure";
				
				switch (result)
				{
					case -257:
					{
						errorCode = -10;
						errorTag =  "Error.InvalidConnection";
						break;
					}
					case -277:
					case -270:
					case -264:
					{
						throw new DeviceFileException ("Error.DeviceFileXfer.Send.BadPath", result);
					}
					case -1:
					{
						errorCode = -1;
						errorTag =  "Error.Rename.DeviceDiskFull";
						break;
					}
					default: 
						break;
				}
				
				throw new NodeCommException(errorTag, errorCode);
			}
		}
		else
		{
			throw new NodeNotResponsiveException();
		}
	}
	
	/**
	 * Same delete, folder fallback and .csv rules as deleteFileFromNode, with a
	 * ProgressUpdateThread polling the delete operation.
	 */
	public void deleteFileFromNodeProgress(INodeID nodeID, String filePath, IProgressListener progressListener) throws NodeNotResponsiveException, NodeCommException
	{ 
		NodeHandle handle = nodes.get(nodeID);
		int result = 1;		

		if(handle != null)
		{
			ConnectionHandle connectionHandle = getSyncConnection(handle);
						
			OpHandle opHandle = NavNet.createOperationHandle();
			
			ProgressUpdateThread progressUpdateThread = null;
			if (progressListener != null)
			{
				progressUpdateThread = new ProgressUpdateThread (progressListener, opHandle);
				progressUpdateThread.start();
			}			
			
			LOGGER.fine("Calling NavNet.deleteFile for node=" + nodeHandleToString(handle) + " filePath=" + filePath);
			
			result = NavNet.deleteFile(connectionHandle, opHandle, filePath);
			LOGGER.fine("NavNet.deleteFile for node=" + nodeHandleToString(handle) + " filePath=" + filePath + " returned result=" + result);
			
			if (result > 0)
			{
				if (progressListener != null)
				{
					progressListener.progressUpdate(MAX_PROGRESS,MAX_PROGRESS);	// We were successful and have completed our update.
				}
				setOperationMaxProgress (opHandle);	
			}
			if (progressUpdateThread != null)
			{
				try
				{
					progressUpdateThread.cancel();
					progressUpdateThread.join();
				}
				catch (InterruptedException ie)
				{}
			}
			NavNet.destroyOperationHandle(opHandle);
			// Closes the cached connection after the delete so the folder check below starts a
			// fresh one.
			this.releaseConnection(nodeID);
			
			if (result < 0)
			{
				connectionHandle = getSyncConnection(handle);
				
			    String errorTag = "Error.GenericCommFailure";
			    
			    int filePathResult = isFolderPath(nodeID,filePath);
			    if (filePathResult == IS_FOLDER)
			    {
			    	// The path is a folder, remove it with rmDir
					OpHandle opHandleRmdir = NavNet.createOperationHandle();

					LOGGER.fine("Calling NavNet.rmDir for node=" + nodeHandleToString(handle) + " filePath=" + filePath);
					result = NavNet.rmDir(connectionHandle, opHandleRmdir, filePath);
					LOGGER.fine("NavNet.rmDir for node=" + nodeHandleToString(handle) + " filePath=" + filePath + " returned result=" + result);

					NavNet.destroyOperationHandle(opHandleRmdir);
					
					if (isLostConnectivityResult(result))
					{
						throw new NodeNotResponsiveException();
					}
					else if (result < 0)
					{						
						switch (result)
						{
						case -282: 
						{
							errorTag =  "Error.RenamePathTooLong";
							break;
						}	
						case -280:
						{
							errorTag =  "Error.DirectoryNotEmpty";
							break;
						}
						case -277: 
						{
							errorTag = "Error.DeviceFileXfer.PermissionDenied";
							break;
						}	
						case -270:
						{
							errorTag = "SendFile.UnsupportedFilesSkipped.Message";
							break;
						}
						case -269:
						{
							errorTag = "Error.Busy";
							break;
						}
						case -264:
						{
							errorTag =  "Error.DeviceFileNotFound";
							break;
						}
						default:
							break;
						}
						throw new NodeCommException(errorTag, -5);
					}
			    }			    
			    // Otherwise report the delete failure, except for .csv files
			    else if (!filePath.endsWith(".csv"))
			    {
			    	
			    	if (isLostConnectivityResult(result))
					{
			    		throw new NodeNotResponsiveException();
					}
					else
					{
						switch (result)
						{						
							case -277: 
							{
				        		errorTag = "Error.DeviceFileXfer.PermissionDenied";
				        		break;
							}
							case -270:
							{
								errorTag = "SendFile.UnsupportedFilesSkipped.Message";
								break;
							}
							case -264: 
							{
								errorTag =  "Error.DeviceFileNotFound";
								break;
							}
							default: 
					        	break;
						}
						throw new NodeCommException(errorTag, -5);
			    	}
			    	
			    }
			    if (filePathResult < 0)
		    	{
			    	switch (filePathResult)
					{						
			    	case -282: 
			    	{
			    		errorTag = "Error.RenamePathTooLong";
			    		break;
			    	}	
					case -280:
					{
						errorTag =  "Error.DirectoryNotEmpty";
						break;
					}
					case -277:
					{
						errorTag = "Error.DeviceFileXfer.PermissionDenied";
						break;
					}
					case -270:
					{
						errorTag = "SendFile.UnsupportedFilesSkipped.Message";
						break;
					}
					case -269:
			        {
			        	errorTag = "Error.Busy";
			            break;
			        }
					case -264: 
					{
						errorTag =  "Error.DeviceFileNotFound";
						break;
					} 
					default:
						break;
					}
					
					throw new NodeCommException(errorTag, -5);			
		    	}
			
			}			
		}
		else
		{
			throw new NodeNotResponsiveException();
		}	
    }	

	/* (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#sendRobotStudentCommand()
	 */
	public int sendRobotStudentCommand(INodeID nodeID, int command, long percentage) throws NodeCommException, NodeNotResponsiveException 
	{
		OpHandle opHandle = NavNet.createOperationHandle();
		int result = 0;
		NodeHandle node = nodes.get(nodeID);

		LOGGER.fine(this.getClass().getName() + "->sendStudentRobotCommand(): " + "cmd = " + command +" node: "+nodeHandleToString(node));
		// Commands outside 0 to 3 return -262 without calling the library; otherwise the library
		// result is returned unchanged, with no exception raised for it.
		if(command <0  || command >3){
			LOGGER.fine("Error: Incorrect Robot Student Command"+" on node: "+nodeHandleToString(node));
			result = -262;
		}else{
			result = NavNet.sendRobotCommand(node, opHandle, command, percentage);	
		}

		NavNet.destroyOperationHandle(opHandle);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#sendClearHandheldCommand()
	 */	
	public int sendClearHandheldCommand(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException {
		OpHandle opHandle = NavNet.createOperationHandle();
		NodeHandle node = nodes.get(nodeID);
		
		LOGGER.fine(this.getClass().getName() + "->sendClearHandheldCommand(): node: " + nodeHandleToString(node));
		// The library result is returned as it is.
		int result = NavNet.sendClearHandheldCommand(node, opHandle);
		NavNet.destroyOperationHandle(opHandle);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#sendResetCommand()
	 */		
	public int sendResetCommand(INodeID nodeID)
			throws NodeCommException, NodeNotResponsiveException {
		OpHandle opHandle = NavNet.createOperationHandle();
		NodeHandle node = nodes.get(nodeID);
		
		LOGGER.fine(this.getClass().getName() + "->sendResetCommand(): node: " + nodeHandleToString(node));
		int result = NavNet.sendResetCommand(node, opHandle);
		NavNet.destroyOperationHandle(opHandle);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#sendEnterPTTCommand()
	 */
	public int sendEnterPTTCommand(INodeID nodeID,
			IPressToTestSettings pressToTestSettings, int duration) {
		
		OpHandle opHandle = NavNet.createOperationHandle();
		NodeHandle node = nodes.get(nodeID);
		
		LOGGER.fine(this.getClass().getName() + "->sendEnterPTTCommand(): node: " + nodeHandleToString(node));
		
		// Reduces the settings to an angle format value and a restrictions value before sending.
		PressToTestSettingsParser pttParser = new PressToTestSettingsParser(pressToTestSettings);
		int angleFormat =pttParser.getAngleFormat();
		int restrictions = pttParser.getRestrictionsValue();
		int result = NavNet.sendEnterPTTCommand(node, opHandle, angleFormat, restrictions, duration);
		NavNet.destroyOperationHandle(opHandle);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#sendLeavePTTCommand()
	 */
	public int sendLeavePTTCommand(INodeID nodeID) {
		OpHandle opHandle = NavNet.createOperationHandle();
		NodeHandle node = nodes.get(nodeID);
		
		LOGGER.fine(this.getClass().getName() + "->sendLeavePTTCommand(): node: " + nodeHandleToString(node));
		
		int result = NavNet.sendLeavePTTCommand(node, opHandle);
		NavNet.destroyOperationHandle(opHandle);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#sendSettingsCommand()
	 */		
	public int sendSettingsCommand(INodeID nodeID, ISettings settings) {
		OpHandle opHandle = NavNet.createOperationHandle();
		//Parse the settings to simple bytes
		SettingsParser settingsParser = new SettingsParser(settings, supportsAdvancedMHH(nodeID));
		NodeHandle node = nodes.get(nodeID);
		
		LOGGER.fine(this.getClass().getName() + "->sendSettingsCommand(): node: " + nodeHandleToString(node));
		int result = NavNet.sendSettingsCommand(node, opHandle, settingsParser.getSettingsCommand());
		NavNet.destroyOperationHandle(opHandle);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ti.et.education.commproxy.ICommProxy#sendTestErrCodesCommand()
	 */		
	public int sendTestErrCodesCommand(INodeID nodeID,	int testSuiteErrCode, int testCaseErrCode)
			throws NodeCommException, NodeNotResponsiveException {
		OpHandle opHandle = NavNet.createOperationHandle();
		NodeHandle node = nodes.get(nodeID);
		LOGGER.fine(this.getClass().getName() + "->sendTestErrCodesCommand(): node: " + nodeHandleToString(node));
		int result = NavNet.sendTestErrCodesCommand(node, opHandle, testSuiteErrCode, testCaseErrCode);
		NavNet.destroyOperationHandle(opHandle);
		return result;
	}
	
	/**
	 * True only when node info could be fetched and its major version is at least 5; any failure
	 * gives false.
	 */
	private boolean supportsAdvancedMHH(INodeID deviceID) {
		INodeInfo nodeInfo = null;
		try {
			nodeInfo = getNodeInfo(deviceID);
		} catch (Exception ex) {
			// a missing node info means no advanced support
			LOGGER.log(Level.INFO, "Unable to retrieve he nodeInfo of " + deviceID.getIDDisplayString());
		}
		return nodeInfo != null && nodeInfo.getNodeSWVersionsInfo().getVersion().getMajor() >= MAJOR_VERSION_MHH_ADVANCED;
	}
	
		/**
		 * DummyNodesHelper was given a NodeListener and a login listener in the constructor.
		 */
		public void generateConnectionEvent(INodeID nodeId) {
			DummyNodesHelper.getInstance().generateConnectionEvent(nodeId);
		}

		public void generateDisconnectionEvent(INodeID deviceID) {
			DummyNodesHelper.getInstance().generateDisconnectionEvent(deviceID);
		}

		public void generateLoginEvent(INodeID device) {
			DummyNodesHelper.getInstance().generateLoginEvent(device);
		}

	/**
	 * Thread safe two-way map between node handles and device IDs.
	 */
	public class NodeMap
	{
		/**
		 * Kept in step by put and remove so a lookup works in both directions; the mutating
		 * methods lock the NodeMap itself.
		 */
		private final Map<NodeHandle, INodeID> node2Device = Collections.synchronizedMap(new HashMap<NodeHandle, INodeID>());
		private final Map<INodeID, NodeHandle> device2Node = Collections.synchronizedMap(new HashMap<INodeID, NodeHandle>());
		
		private NodeMap()
		{
		}
		
		/**
		 * Does not clear an earlier pairing of either key, which is why addNode calls removeNode
		 * before put.
		 */
		public synchronized void put(NodeHandle nodeHandle, INodeID deviceID)
		{
			LOGGER.fine("Doing a Put in node2Device - Node Handle: " + nodeHandle.getCPtr() + "   Device ID: " + deviceID);
			node2Device.put(nodeHandle, deviceID);
			LOGGER.fine("Doing a Put in device2Node - Node Handle: " + nodeHandle.getCPtr() + "   Device ID: " + deviceID);
			device2Node.put(deviceID, nodeHandle);
		}
		
		/**
		 * Removes both directions for a known handle; an unknown handle changes nothing.
		 */
		public synchronized void remove(NodeHandle nodeHandle)
		{
			LOGGER.info("remove(NodeHandle)" + nodeHandle.getCPtr());
			if (node2Device.containsKey(nodeHandle))
			{
				INodeID deviceID = node2Device.get(nodeHandle);
				node2Device.remove(nodeHandle);
				device2Node.remove(deviceID);
			}
		}
		
		/**
		 * Removes both directions for a known device ID; an unknown ID changes nothing.
		 */
		public synchronized void remove(INodeID deviceID)
		{
			LOGGER.info("remove(deviceID)" + deviceID);
			if (device2Node.containsKey(deviceID))
			{
				NodeHandle nodeHandle = device2Node.get(deviceID);
				node2Device.remove(nodeHandle);
				device2Node.remove(deviceID);
			}
		}
		
		/**
		 * Returns a new array with the devices present when called.
		 */
		public synchronized INodeID[] getDevices()
		{
			return device2Node.keySet().toArray(new INodeID[device2Node.size()]);
		}
		
		public synchronized NodeHandle[] getNodes()
		{
			return node2Device.keySet().toArray(new NodeHandle[node2Device.size()]);
		}
		
		public synchronized INodeID get(NodeHandle nodeHandle)
		{
			return node2Device.get(nodeHandle);
		}
		
		/**
		 * Not synchronized on the NodeMap; it relies on the synchronized map for the single
		 * lookup.
		 */
		public NodeHandle get(INodeID deviceID)
		{
			return device2Node.get(deviceID);
		}
		
		public synchronized INodeID[] getWirelessDevices()
		{
			return new ArrayList<INodeID>().toArray(new INodeID[0]);
		}
		
		/**
		 * One line per entry in each direction, native pointer first or second, for example "Node
		 * 2 Device\n123:ID\nDevice 2 Node\nID:123\n".
		 */
		public String dumpDevices()
		{
			String result = "Node 2 Device\n";
			for (NodeHandle nodeHandle : node2Device.keySet())
			{
				result = result + nodeHandle.getCPtr() + ":" + String.valueOf(node2Device.get(nodeHandle)) + "\n";
			}
			result = result + "Device 2 Node\n";
			for (INodeID deviceID : device2Node.keySet())
			{
				result = result + deviceID + ":" + device2Node.get(deviceID).getCPtr() + "\n";
			}
			return result;
		}
	}

}
