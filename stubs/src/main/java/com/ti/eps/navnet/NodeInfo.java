/* Stand-in for the NavNet device library (native, talks to TI-Nspire handhelds): every node is a simulated handheld. */
package com.ti.eps.navnet;

/**
 * Information that a node gives about itself.
 */
public class NodeInfo {
	private short deviceCode;
	private String electronicId;
	private String name;
	private int battery;
	private short charging;
	private short clockSpeed;
	private short cradleAttached;
	private int cradleBatteryCapacity;
	private short cradleBatteryCharging;
	private short cradleType;
	private String fileExtensions;
	private long hardwareVersion;
	private short keypadType;
	private String osExtensions;
	private long ram;
	private long ramAvailable;
	private int rechargeableBatteryCapacity;
	private short rechargeableBatteryCharging;
	private short runLevel;
	private String serialNumber;
	private long storage;
	private long storageAvailable;
	private Version boot1Version;
	private Version boot2Version;
	private Version version;
	private Rectangle screen;
	private String cradleID;
	private short wireless_type;
	private String ssid = "";
	private String mac;

	public void setDeviceCode(short deviceCode) {
		this.deviceCode = deviceCode;
	}

	public byte getDeviceCode() {
		return (byte) deviceCode;
	}

	public String getElectronicId() {
		return electronicId;
	}

	public void setElectronicId(String electronicId) {
		this.electronicId = electronicId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setCharging(short charging) {
		this.charging = charging;
	}

	public void setClockSpeed(short clockSpeed) {
		this.clockSpeed = clockSpeed;
	}

	public void setCradleAttached(short cradleAttached) {
		this.cradleAttached = cradleAttached;
	}

	public void setCradleBatteryCapacity(int cradleBatteryCapacity) {
		this.cradleBatteryCapacity = cradleBatteryCapacity;
	}

	public void setCradleBatteryCharging(short cradleBatteryCharging) {
		this.cradleBatteryCharging = cradleBatteryCharging;
	}

	public short getCradleType() {
		return cradleType;
	}

	public void setCradleType(short cradleType) {
		this.cradleType = cradleType;
	}

	public void setFileExtensions(String fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	public void setHardwareVersion(long hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setKeypadType(short keypadType) {
		this.keypadType = keypadType;
	}

	public String getOsExtensions() {
		return osExtensions;
	}

	public void setOsExtensions(String osExtensions) {
		this.osExtensions = osExtensions;
	}

	public void setRam(long ram) {
		this.ram = ram;
	}

	public void setRamAvailable(long ramAvailable) {
		this.ramAvailable = ramAvailable;
	}

	public void setRechargeableBatteryCapacity(int rechargeableBatteryCapacity) {
		this.rechargeableBatteryCapacity = rechargeableBatteryCapacity;
	}

	public void setRechargeableBatteryCharging(short rechargeableBatteryCharging) {
		this.rechargeableBatteryCharging = rechargeableBatteryCharging;
	}

	public void setRunLevel(short runLevel) {
		this.runLevel = runLevel;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setStorage(long storage) {
		this.storage = storage;
	}

	public void setStorageAvailable(long storageAvailable) {
		this.storageAvailable = storageAvailable;
	}

	public void setBoot1Version(Version boot1Version) {
		this.boot1Version = boot1Version;
	}

	public void setBoot2Version(Version boot2Version) {
		this.boot2Version = boot2Version;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public Rectangle getScreen() {
		return screen;
	}

	public void setScreen(Rectangle screen) {
		this.screen = screen;
	}

	public String getCradleID() {
		return cradleID;
	}

	public short getWireless_type() {
		return wireless_type;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMac() {
		return mac;
	}
}
