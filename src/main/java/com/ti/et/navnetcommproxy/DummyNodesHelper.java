package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.Rectangle;
import com.ti.eps.navnet.Version;
import com.ti.et.education.commproxy.IDummyActions;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.utils.CommproxyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class provides helper methods for dummy node connection classes.
 */
public class DummyNodesHelper implements IDummyActions {

  /**
   * Holds exactly 60 IDs, the limit checked in generateDummyConnection. A list index plus one is
   * the 1-based device number used by getDummyNodeInfo and setCPtr.
   */
  private ArrayList<String> dummyIds = new ArrayList<String>();
  /**
   * Keys compare by electronic ID bytes only, so two IDs with the same bytes but different device
   * codes are one entry.
   */
  private final Map<INodeID, DummyNodeHandle> dummyConnections = Collections.synchronizedMap(new Hashtable<INodeID, DummyNodeHandle>());
  /**
   * Live list that callers mutate through getConnectedNodes(). A handle is only here between a
   * connection event and a disconnection event.
   */
  private ArrayList<DummyNodeHandle> nodeHandleConnected = new ArrayList<DummyNodeHandle>();
  private static NavNetCommProxy.NodeListener nodeListener = null;
  private static NavNetCommProxy.NavNetLoginCallbackListener loginListener = null;
  /**
   * Single shared object. setOsVersion changes this object in place and does not replace it.
   */
  private static Version osVersion = new Version();

  private static DummyNodesHelper instance;

  /**
   * Constructor. Builds internal dummy array lists and creates a dummy
   * connection map.
   */
  private DummyNodesHelper() {
    // Generate a list of available dummy connection IDs
    generateDummyIds();
  }

  /**
   * Get the helper instance.
   * 
   * @return Helper instance.
   */
  public static DummyNodesHelper getInstance() {
    // Created on the first call, so the ID list is built only once.
    if (instance == null) {
      instance = new DummyNodesHelper();
    }
    return instance;
  }

  /**
   * Get the array of currently connected nodes.
   * 
   * @return Array of currently connected nodes.
   */
  public ArrayList<DummyNodeHandle> getConnectedNodes() {
    return nodeHandleConnected;
  }

  /**
   * Register a nodelistener.
   * 
   * @param nodeListener
   *          Node listener to be registered.
   */
  public static void registerNodeListener(NavNetCommProxy.NodeListener nodeListener) {
    DummyNodesHelper.nodeListener = nodeListener;
  }

  /**
   * Register a login callback listener.
   * 
   * @param listener
   *          Login callback listener to be registered.
   */
  public static void registerLoginListener(NavNetCommProxy.NavNetLoginCallbackListener listener) {
    DummyNodesHelper.loginListener = listener;
  }

  /**
   * Get a dummy node info.
   * 
   * @param ni
   *          {@link NodeInfo node info} to be updated.
   * @param deviceNumber
   *          Device number of the dummy device.
   * @param deviceId
   *          Device ID of the dummy device.
   * @return Updated {@link NodeInfo node info}.
   */
  public NodeInfo getDummyNodeInfo(NodeInfo ni, int deviceNumber, int deviceId) {
    // deviceNumber is 1-based. For example, 1 reads dummyIds index 0. Values outside 1..60 throw
    // IndexOutOfBoundsException.
    int dummyDeviceNumber = deviceNumber - 1;
    Version boot1Version = new Version();
    boot1Version.setBuild(99);
    Version boot2Version = new Version();
    boot2Version.setBuild(120);
    Rectangle screen = new Rectangle();
    screen.setHeight(NavNetCommProxy.NSPIRE_HEIGHT);
    screen.setWidth(NavNetCommProxy.NSPIRE_WIDTH);
    screen.setBitsPerPixel(4);

    // The cast keeps only the low 16 bits of deviceId.
    ni.setDeviceCode((short) deviceId);
    ni.setElectronicId(dummyIds.get(dummyDeviceNumber));
    ni.setName("DUMMY DEVICE");
    ni.setBattery(-1);
    ni.setCharging((short) 1);
    ni.setClockSpeed((short) 132);
    ni.setCradleAttached((short) 0);
    ni.setCradleBatteryCapacity(-1);
    ni.setCradleBatteryCharging((short) 0);
    ni.setCradleType((short) -1);
    ni.setFileExtensions(".tns");
    ni.setHardwareVersion(0L);
    ni.setKeypadType((short) 4);
    ni.setOsExtensions(".tct2");
    ni.setRam(39586000L);
    ni.setRamAvailable(39453920L);
    ni.setRechargeableBatteryCapacity(100);
    ni.setRechargeableBatteryCharging((short) 1);
    ni.setRunLevel((short) 2);
    ni.setSerialNumber("800000752450F2C0");
    ni.setStorage(120848384L);
    ni.setStorageAvailable(100958208L);
    ni.setBoot1Version(boot1Version);
    ni.setBoot2Version(boot2Version);
    // Passes the shared static version set by setOsVersion.
    ni.setVersion(osVersion);
    ni.setScreen(screen);

    return ni;
  }

  /**
   * Get the map of dummy connections.
   * 
   * @return Map of dummy connections.
   */
  public Map<INodeID, DummyNodeHandle> getDummyConnections() {
    return dummyConnections;
  }

  /**
   * Generates a new dummy connection.
   * 
   * @param type
   *          Type of the desired connection.
   * @return ID of the connected node.
   */

  public INodeID getNewDummyConnection(byte type) {
    return generateDummyConnection(type);
  }

  /**
   * Disconnects all nodes in the node connection list.
   */
  public void disconectAllNodes() {
    // Iterate over a copy, since disconnecting removes entries from the map
    new Hashtable<INodeID, DummyNodeHandle>(dummyConnections).forEach((nodeID, nodeHandle) -> {
      // Skips handles that exist in the map but never had a connection event. Those entries stay
      // in the map.
      if (getConnectedNodes().contains(nodeHandle))
        generateDisconnectionEvent(nodeID);
    });
  }

  /**
   * Sets the operating system version.
   * 
   * @param major
   *          Major version.
   * @param minor
   *          Minor version.
   * @param build
   *          Build version.
   */
  public static void setOsVersion(int major, int minor, int build) {
    osVersion.setMajor(major);
    osVersion.setMinor(minor);
    osVersion.setBuild(build);
  }

  /**
   * Generates a new dummy connection.
   * 
   * @param typeCode
   *          Type of the desired connection.
   * @return ID of the connected node.
   */
  private INodeID generateDummyConnection(byte typeCode) {
    NavNetNodeID result = null;
    // 60 is the size of dummyIds. When the map is full, this returns null and does not reuse an
    // ID.
    if (dummyConnections.size() < 60) {
      int id = -1;
      byte[] validID = null;
      // Picks the lowest list index whose ID no key holds. A free one exists when every key came
      // from this method, because fewer than 60 keys are present.
      do {
        id++;
        // Get the dummy ID and convert it to byte array
        validID = CommproxyUtils.eidStringToByteArray(dummyIds.get(id));
      } while (isDummyElectronicIDUsed(validID));

      DummyNodeHandle dummyNodeHandle = new DummyNodeHandle();
      // Stores the 1-based device number, matching the deviceNumber argument of getDummyNodeInfo.
      dummyNodeHandle.setCPtr(id + 1);
      dummyNodeHandle.setDeviceType(typeCode);
      // 0 means not logged in. generateLoginEvent fires only for a non-zero handle.
      dummyNodeHandle.setSessionHandle(0);
      // The key is built from the same bytes that were checked for reuse above.
      result = new NavNetNodeID(typeCode, validID);
      dummyConnections.put(result, dummyNodeHandle);
    }
    return result;
  }

  /**
   * Generate a connection event for the dummy devices.
   * 
   * @param nodeID
   *          Dummy node ID.
   */
  public void generateConnectionEvent(INodeID nodeID) {
    // Add node to connected devices list
    getConnectedNodes().add(dummyConnections.get(nodeID));
    // Reset passthru information
    dummyConnections.get(nodeID).setPassUser(null);
    // Fire a node notification event
    if (nodeListener != null)
      nodeListener.nodeNotificationCallback(dummyConnections.get(nodeID), 1);

  }

  /**
   * Generate a disconnection event for the dummy devices.
   * 
   * @param nodeID
   *          Dummy node ID.
   */
  public void generateDisconnectionEvent(INodeID nodeID) {
    // Fire a node notification event
    if (nodeListener != null)
      nodeListener.nodeNotificationCallback(dummyConnections.get(nodeID), 2);
    // Remove node from connected devices
    getConnectedNodes().remove(dummyConnections.get(nodeID));
    // The map entry is removed last, because the listener call and the list removal above both
    // look the handle up by nodeID.
    dummyConnections.remove(nodeID);
  }

  /**
   * Generate a Login event for the dummy devices.
   * 
   * @param nodeID
   *          Dummy node ID.
   */
  public void generateLoginEvent(INodeID nodeID) {
    if (loginListener != null) {
      // nodeID must be in the map, or this throws NullPointerException. Nothing fires while the
      // session handle is 0.
      boolean loggedIn = dummyConnections.get(nodeID).getSessionHandle().getValue() != 0;
      if (loggedIn)
        loginListener.loginCallback(dummyConnections.get(nodeID),
            dummyConnections.get(nodeID).getLoginUser(), dummyConnections.get(nodeID).getPassUser(),
            dummyConnections.get(nodeID).getSessionHandle(), new IntegerBox(0), new IntegerBox(0));
    }
  }

  /**
   * Reset session handles for all dummy connections.
   */
  public static void resetSessionHandle() {
    // Does nothing if getInstance was never called, since there are then no connections.
    if (instance != null)
      instance.resetDummySessionHandle();
  }

  /**
   * Reset session handles for all dummy connections. Not public.
   */
  private void resetDummySessionHandle() {
    // Setting 0 stops generateLoginEvent from reporting these nodes until a non-zero handle is set
    // again.
    for (INodeID id : dummyConnections.keySet()) {
      dummyConnections.get(id).setSessionHandle(0);
    }
  }

  /**
   * Check whether an Electronic ID is already in use.
   * 
   * @param electronicId
   *          Electronic ID to be checked.
   * @return True if used, False otherwise.
   */
  private boolean isDummyElectronicIDUsed(byte[] electronicId) {
    boolean result = false;
    for (Map.Entry<INodeID, DummyNodeHandle> e : dummyConnections.entrySet()) {
      // Assumes every key is a NavNetNodeID. Compares contents, because getID returns a fresh
      // copy.
      if (Arrays.equals(((NavNetNodeID) e.getKey()).getID(), electronicId)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Generate a list of hardcoded dummy device IDs.
   */
  private void generateDummyIds() {
    // Clearing first keeps the list at 60 entries if this runs again. The order fixes which ID
    // each device number gets.
    dummyIds.clear();

    dummyIds.add("0F08000001CF213D2604184B886");

    dummyIds.add("1008000001CF2114310B827B140");

    dummyIds.add("0F08000001CF2131280426C69C7");

    dummyIds.add("0F08000001CF211F140CD1F34C3");

    dummyIds.add("0F08000001CF212F150C4115D88");

    dummyIds.add("0F08000001CF21131F0702F4600");

    dummyIds.add("0F08000001CF210E2503415D575");

    dummyIds.add("100800000752451D0B0FA1924C0");

    dummyIds.add("1008000001CF210E380B9F835F3");

    dummyIds.add("0F08000001CF21241E0C5514F2F");

    dummyIds.add("0F0800000752451329031934A7C");

    dummyIds.add("1008000001CF212C3D055D53DB7");

    dummyIds.add("0F08000001CF213F210CA51EE25");

    dummyIds.add("0F08000001CF21162901EED996A");

    dummyIds.add("1008000001CF211E3A0D9101189");

    dummyIds.add("0F08000001CF21172500DEC6126");

    dummyIds.add("1008000001CF212C3F0F527A3B8");

    dummyIds.add("1008000001CF2113360936A3151");

    dummyIds.add("1008000001CF21272D0E4162632");

    dummyIds.add("10080000075245160C058F436C2");

    dummyIds.add("0F080000075245122C0B6F0CCEF");

    dummyIds.add("0F08000001CF21321F03E5813AD");

    dummyIds.add("0F08000001CF212223093B5A0A5");

    dummyIds.add("1008000001CF213A2C096D5A01E");

    dummyIds.add("1008000001CF212C43016A5C521");

    dummyIds.add("0F08000001CF212B29075E186FF");

    dummyIds.add("1008000001CF2119300334C3E24");

    dummyIds.add("1008000001CF21322D00D83970D");

    dummyIds.add("1008000001CF2140310AD2B194B");

    dummyIds.add("1008000001CF21243A01284D8AE");

    dummyIds.add("100800000786F31E44018B13901");

    dummyIds.add("0F08000001CF21201B08E6B7D50");

    dummyIds.add("100800000786F32B3E0798228CD");

    dummyIds.add("1008000001CF212F3D0F54DEB05");

    dummyIds.add("1008000001CF211E3704D726F56");

    dummyIds.add("0F08000001CF2117170AF770AA0");

    dummyIds.add("0F08000001CF21361F042AD5FA8");

    dummyIds.add("0F080000075245122A0160252E0");

    dummyIds.add("0F08000001CF2135230C63A3943");

    dummyIds.add("1008000001CF212A3A07EF2F51B");

    dummyIds.add("1008000001CF212A390850E7730");

    dummyIds.add("1008000001CF21373F00C317337");

    dummyIds.add("0F08000001CF2140240AA8EBA9F");

    dummyIds.add("1008000001CF21113206A543821");

    dummyIds.add("1008000001CF21242B061B72BFA");

    dummyIds.add("0F080000075245162A06AF71EE5");

    dummyIds.add("0F08000001CF2139280BB86F1CD");

    dummyIds.add("0F08000001CF212B260C866BBD7");

    dummyIds.add("1008000001CF21183B03E67FBE5");

    dummyIds.add("0F08000001CF21372703F043033");

    dummyIds.add("1008000001CF21273100347ABB9");

    dummyIds.add("0F08000001CF2122290B90F7DF8");

    dummyIds.add("0F080000075245352B0EA713C42");

    dummyIds.add("0F0800000752450F2C04FE61C60");

    dummyIds.add("1008000001CF212D2D0488F6F5B");

    dummyIds.add("0F08000001CF211E290B274D003");

    dummyIds.add("0F08000001CF211B130862506BC");

    dummyIds.add("100800000752451D150BDBA3744");

    dummyIds.add("100800000752451F15001A01F9D");

    dummyIds.add("100800000752451F15001A01FA1");
  }
}
