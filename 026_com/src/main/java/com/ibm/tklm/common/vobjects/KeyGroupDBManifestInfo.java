/*
 * Records what a key group export wrote: the file name plus lists of device, key, certificate and
 * key group entries, each a small holder of a UUID and a label. Code that writes the export calls
 * the add methods item by item, and readers walk the lists, relying on each holder's toString for
 * its text form. DeviceTypeManifest has no list of its own in this class.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Manifest of a device based key group export: the exported file and the devices, keys,
 * certificates and LTO key groups it holds. Lists stay null until the first add, so readers must
 * treat null as "nothing recorded".
 */
public class KeyGroupDBManifestInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 3185907416263542786L;

	/**
	 * A key, by UUID and alias. toString gives "uuid=<uuid>, alias=<alias>", the form the manifest
	 * readers split again.
	 */
	public static class KeyManifest implements Serializable {

		private static final long serialVersionUID = 386003189916763381L;

		private String uuid;
		private String alias;

		/**
		 * Stores both values as given; a null value is allowed and prints as "null" in toString.
		 */
		public KeyManifest(String uuid, String alias) {
			this.uuid = uuid;
			this.alias = alias;
		}

		public String getUuid() {
			return uuid;
		}

		public String getAlias() {
			return alias;
		}

		@Override
		public String toString() {
			// For example, uuid "k1" and alias "tape" give "uuid=k1, alias=tape".
			return "uuid=" + uuid + ", alias=" + alias;
		}
	}

	/**
	 * A certificate, by UUID and alias. toString gives "uuid=<uuid>, alias=<alias>", the form the manifest
	 * readers split again.
	 */
	public static class CertificateManifest implements Serializable {

		private static final long serialVersionUID = 79681288991598455L;

		private String uuid;
		private String alias;

		/**
		 * Same layout as KeyManifest, but a distinct type, so the key and certificate lists cannot
		 * be mixed.
		 */
		public CertificateManifest(String uuid, String alias) {
			this.uuid = uuid;
			this.alias = alias;
		}

		public String getUuid() {
			return uuid;
		}

		public String getAlias() {
			return alias;
		}

		@Override
		public String toString() {
			return "uuid=" + uuid + ", alias=" + alias;
		}
	}

	/**
	 * A device or client, by UUID and name. toString gives "uuid=<uuid>, clientName=<clientName>", the form the manifest
	 * readers split again.
	 */
	public static class DeviceManifest implements Serializable {

		private static final long serialVersionUID = 475720485379436139L;

		private String uuid;
		private String clientName;

		/**
		 * Stores both values as given; a null name prints as "null" in toString.
		 */
		public DeviceManifest(String uuid, String clientName) {
			this.uuid = uuid;
			this.clientName = clientName;
		}

		public String getUuid() {
			return uuid;
		}

		public String getClientName() {
			return clientName;
		}

		@Override
		public String toString() {
			// For example, uuid "d1" and clientName "lib1" give "uuid=d1, clientName=lib1".
			return "uuid=" + uuid + ", clientName=" + clientName;
		}
	}

	/**
	 * An LTO key group, by UUID and name. toString gives "uuid=<uuid>, name=<name>", the form the manifest
	 * readers split again.
	 */
	public static class KeyGroupManifest implements Serializable {

		private static final long serialVersionUID = 759974581805516606L;

		private String uuid;
		private String name;

		public KeyGroupManifest(String uuid, String name) {
			this.uuid = uuid;
			this.name = name;
		}

		public String getUuid() {
			return uuid;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "uuid=" + uuid + ", name=" + name;
		}
	}

	/**
	 * A device type, by UUID and name. toString gives "uuid=<uuid>, deviceTypeName=<deviceTypeName>", the form the manifest
	 * readers split again.
	 */
	public static class DeviceTypeManifest implements Serializable {

		private static final long serialVersionUID = 380750897662887965L;

		private String uuid;
		private String deviceTypeName;

		public DeviceTypeManifest(String uuid, String deviceTypeName) {
			this.uuid = uuid;
			this.deviceTypeName = deviceTypeName;
		}

		public String getUuid() {
			return uuid;
		}

		public String getDeviceTypeName() {
			return deviceTypeName;
		}

		@Override
		public String toString() {
			return "uuid=" + uuid + ", deviceTypeName=" + deviceTypeName;
		}
	}

	/**
	 * Name of the exported file; null until setFileName is called.
	 */
	private String fileName;
	/**
	 * The four lists below are created only by the matching add method, and this class never
	 * resets them to null.
	 */
	private List<DeviceManifest> devicesList;
	private List<KeyManifest> keysList;
	private List<CertificateManifest> certificatesList;
	private List<KeyGroupManifest> keyGroupsList;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the live list or null; adding through the returned list changes this manifest.
	 */
	public List<DeviceManifest> getDevicesList() {
		return devicesList;
	}

	/**
	 * Creates the list on first use, so callers need not set one before adding.
	 */
	public void addDevice(DeviceManifest item) {
		// Later adds reuse the same list, so entries keep insertion order and duplicates are kept.
		if (this.devicesList == null) {
			this.devicesList = new ArrayList<DeviceManifest>();
		}
		this.devicesList.add(item);
	}

	/**
	 * Null until addKey runs for the first time.
	 */
	public List<KeyManifest> getKeysList() {
		return keysList;
	}

	/**
	 * Creates the list on first use, so callers need not set one before adding.
	 */
	public void addKey(KeyManifest item) {
		if (this.keysList == null) {
			this.keysList = new ArrayList<KeyManifest>();
		}
		this.keysList.add(item);
	}

	/**
	 * Null until addCertificate runs for the first time.
	 */
	public List<CertificateManifest> getCertificatesList() {
		return certificatesList;
	}

	/**
	 * Creates the list on first use, so callers need not set one before adding.
	 */
	public void addCertificate(CertificateManifest item) {
		if (this.certificatesList == null) {
			this.certificatesList = new ArrayList<CertificateManifest>();
		}
		this.certificatesList.add(item);
	}

	/**
	 * Null until addKeyGroup runs for the first time.
	 */
	public List<KeyGroupManifest> getKeyGroupsList() {
		return keyGroupsList;
	}

	/**
	 * Creates the list on first use, so callers need not set one before adding.
	 */
	public void addKeyGroup(KeyGroupManifest item) {
		if (this.keyGroupsList == null) {
			this.keyGroupsList = new ArrayList<KeyGroupManifest>();
		}
		this.keyGroupsList.add(item);
	}

	/**
	 * A shallow copy: the copy shares the lists of this manifest.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Only field values are copied. setFileName on the copy leaves this manifest alone, and an
		// add on the copy to a list that is still null creates a list only in the copy.
		return super.clone();
	}

}
