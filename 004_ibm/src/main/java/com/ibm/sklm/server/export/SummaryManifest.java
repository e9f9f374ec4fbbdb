/*
 * Collects, for one key group, the manifest entries of devices, keys, certificates, key groups,
 * clients and device types that an export summarises. Each list stays null until its setter or its
 * add method runs, so callers of the getters must handle null. The add methods create an ArrayList
 * on first use and then append to it. Setters store the caller's list object itself, so later add
 * calls append to that same list, and changes the caller makes show up here as well.
 */
package com.ibm.sklm.server.export;

import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has the summary information related to the export.It provides
 * list of summary devices,keys,key groups,certificates and LTO key groups.
 * 
 */
public class SummaryManifest {
	
	/**
	 * Name and identifier of the summarised key group; both are plain strings with no checks and
	 * stay null until set.
	 */
	private String keyGroupName;
	private String keyGroupId;

	private List<KeyGroupDBManifestInfo.DeviceManifest> devicesList;
	private List<KeyGroupDBManifestInfo.KeyManifest> keysList;
	private List<KeyGroupDBManifestInfo.CertificateManifest> certificatesList;
	private List<KeyGroupDBManifestInfo.KeyGroupManifest> keyGroupsList;
	/**
	 * Clients use the same device manifest type as devicesList but are kept in their own list,
	 * filled through addClient or setClientsList.
	 */
	private List<KeyGroupDBManifestInfo.DeviceManifest> clientsList;
	/**
	 * Has a getter and addDeviceType but no setter, so this list can only be built one entry at a
	 * time.
	 */
	private List<KeyGroupDBManifestInfo.DeviceTypeManifest> deviceTypesList;

	public String getKeyGroupName() {
		return keyGroupName;
	}
	public void setKeyGroupName(String keyGroupName) {
		this.keyGroupName = keyGroupName;
	}
	public String getKeyGroupId() {
		return keyGroupId;
	}
	public void setKeyGroupId(String keyGroupId) {
		this.keyGroupId = keyGroupId;
	}
	public List<KeyGroupDBManifestInfo.DeviceManifest> getDevicesList() {
		return devicesList;
	}
	public void setDevicesList(List<KeyGroupDBManifestInfo.DeviceManifest> devicesList) {
		this.devicesList = devicesList;
	}
	/**
	 * Creates the list on first use, so the first call on a fresh object yields a one-element
	 * list. Duplicates and null entries are appended as given, and insertion order is kept.
	 */
	public void addDevice(KeyGroupDBManifestInfo.DeviceManifest device) {
		if (this.devicesList == null) {
			this.devicesList = new ArrayList<KeyGroupDBManifestInfo.DeviceManifest>();
		}
		this.devicesList.add(device);
	}
	
	public List<KeyGroupDBManifestInfo.KeyManifest> getKeysList() {
		return keysList;
	}

	public void setKeysList(List<KeyGroupDBManifestInfo.KeyManifest> keysList) {
		this.keysList = keysList;
	}
	
	public void addKey(KeyGroupDBManifestInfo.KeyManifest key) {
		// Same lazy creation as addDevice. After setKeysList, new keys go into the caller's list
		// rather than a fresh one.
		if (this.keysList == null) {
			this.keysList = new ArrayList<KeyGroupDBManifestInfo.KeyManifest>();
		}
		this.keysList.add(key);
	}

	public List<KeyGroupDBManifestInfo.CertificateManifest> getCertificatesList() {
		return certificatesList;
	}
	public void setCertificatesList(
			List<KeyGroupDBManifestInfo.CertificateManifest> certificatesList) {
		this.certificatesList = certificatesList;
	}
	public void addCertificate(KeyGroupDBManifestInfo.CertificateManifest cert) {
		if (this.certificatesList == null) {
			this.certificatesList = new ArrayList<KeyGroupDBManifestInfo.CertificateManifest>();
		}
		this.certificatesList.add(cert);
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();

	}
	
	public List<KeyGroupDBManifestInfo.KeyGroupManifest> getKeyGroupsList() {
		return this.keyGroupsList;
	}

	public void setKeyGroupsList(List<KeyGroupDBManifestInfo.KeyGroupManifest> keyGroupsList) {
		this.keyGroupsList = keyGroupsList;
	}

	public void addKeyGroup(KeyGroupDBManifestInfo.KeyGroupManifest keyGroup) {
		if (this.keyGroupsList == null) {
			this.keyGroupsList = new ArrayList<KeyGroupDBManifestInfo.KeyGroupManifest>();
		}
		this.keyGroupsList.add(keyGroup);
	}
	public List<KeyGroupDBManifestInfo.DeviceManifest> getClientsList() {
		return clientsList;
	}
	public void setClientsList(List<KeyGroupDBManifestInfo.DeviceManifest> clientsList) {
		this.clientsList = clientsList;
	}
	/**
	 * Appends to clientsList only, never to devicesList, even though both hold device manifests.
	 */
	public void addClient(KeyGroupDBManifestInfo.DeviceManifest device) {
		if (this.clientsList == null) {
			this.clientsList = new ArrayList<KeyGroupDBManifestInfo.DeviceManifest>();
		}
		this.clientsList.add(device);
	}
	public List<KeyGroupDBManifestInfo.DeviceTypeManifest> getDeviceTypesList() {
		return deviceTypesList;
	}
	/**
	 * Same lazy creation rule as the other add methods; this is the only way to fill
	 * deviceTypesList.
	 */
	public void addDeviceType(KeyGroupDBManifestInfo.DeviceTypeManifest deviceType) {
		if (this.deviceTypesList == null) {
			this.deviceTypesList = new ArrayList<KeyGroupDBManifestInfo.DeviceTypeManifest>();
		}
		this.deviceTypesList.add(deviceType);
	}
}
