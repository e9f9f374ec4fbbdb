/*
 * Holds descriptive details of a device as plain mutable properties. These include the serial
 * number, the device group, machine and media identifiers, a world wide name, free text, and the
 * group family and type. Three setters turn null into an empty string. toString reports only a
 * subset of the fields.
 */
package com.ibm.tklm.common.vobjects.kmip;

import java.io.Serializable;

// simply a class to encapsulate some device details
public class DeviceMetadata implements Serializable {
	private static final long serialVersionUID = 5356241069491585444L;
	@SuppressWarnings("unused")
	private static final String EMPTY_S = "";
	/**
	 * Default group assigned to every new instance until setDeviceGroup is called.
	 */
	public static final String DEFAULT_DEVICE = "GENERIC";

	/**
	 * Starts null, but once set through its setter it can never be null again, because null
	 * becomes an empty string.
	 */
	private String deviceSerialNumber = null;
	/**
	 * Unlike the other fields this one starts non-null; setDeviceGroup does accept null, though.
	 */
	private String deviceGroup = DEFAULT_DEVICE;
	private String deviceText;
	private String machineID = null;
	private String mediaID = null;
	private String worldWideName;
	private String machineText;

	private String deviceGroupFamily;
	private String deviceGroupType;

	public DeviceMetadata() {
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		// A null argument is stored as "" so that later reads see an empty string rather than
		// null.
		this.deviceSerialNumber = deviceSerialNumber == null ? "" : deviceSerialNumber;
	}

	public String getDeviceGroup() {
		return deviceGroup;
	}

	public void setDeviceGroup(String deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	public String getDeviceText() {
		return deviceText;
	}

	public void setDeviceText(String deviceText) {
		this.deviceText = deviceText;
	}

	public String getMachineID() {
		return machineID;
	}

	public void setMachineID(String machineID) {
		// Same null-to-empty rule as the serial number.
		this.machineID = machineID == null ? "" : machineID;
	}

	public String getMediaID() {
		return mediaID;
	}

	public void setMediaID(String mediaID) {
		// Same null-to-empty rule as the serial number.
		this.mediaID = mediaID == null ? "" : mediaID;
	}

	public String getWorldWideName() {
		return worldWideName;
	}

	public void setWorldWideName(String worldWideName) {
		this.worldWideName = worldWideName;
	}

	public String getMachineText() {
		return machineText;
	}

	public void setMachineText(String machineText) {
		this.machineText = machineText;
	}

	/**
	 * Lists group, serial number, text, world wide name and media ID. The machine ID, machine
	 * text, group family and group type are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" device group:" + getDeviceGroup());
		sb.append(" serial number:" + getDeviceSerialNumber());
		sb.append(" device Text:" + getDeviceText());
		sb.append(" wwn:" + getWorldWideName());
		sb.append(" media ID:" + getMediaID());
		return sb.toString();
	}

	public String getDeviceGroupFamily() {
		return deviceGroupFamily;
	}

	public void setDeviceGroupFamily(String deviceGroupFamily) {
		this.deviceGroupFamily = deviceGroupFamily;
	}

	public String getDeviceGroupType() {
		return deviceGroupType;
	}

	public void setDeviceGroupType(String deviceType) {
		this.deviceGroupType = deviceType;
	}
}
