/*
 * Holds one row of client data: identity, parent group, type, contact details, capability texts,
 * device type and five free additional-information fields. The int fields start at -1 and the
 * strings at null, so a freshly built object sets no filter until fields are assigned.
 * getClientType turns a type code into a short label for messages.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * A client as stored in KMT_CLIENT. The type is one of the TYPE_ codes; a group of clients is a
 * client of TYPE_GROUP, and puuid names the group a client belongs to. The int fields use -1
 * for "not set", which the searches skip as a filter.
 */
public class KLMClient implements Serializable {

	private static final long serialVersionUID = 2338724182157063189L;

	/**
	 * Values of the TYPE column. Clients created with a device type (and those the migration
	 * creates) are stored with 3.
	 */
	public static final int TYPE_KMIP = 1;
	public static final int TYPE_REST = 2;
	public static final int TYPE_CLIENT = 3;
	public static final int TYPE_GROUP = 4;

	private String uuid;
	/**
	 * UUID of the TYPE_GROUP client this client belongs to, or null for a client with no group.
	 */
	private String puuid;
	private String name;
	/**
	 * Expected to hold one of the TYPE_ codes once set; the setter accepts any int.
	 */
	private int type = -1;
	private String host;
	/**
	 * Stays -1 until set, which keeps a search built from this object from filtering on port.
	 */
	private int port = -1;
	private String primaryEMail;
	private String primaryPhone;
	private String backupEMail;
	private String backupPhone;
	/**
	 * Capabilities, mechanisms, information and crypto usage are held as free text; this class
	 * neither parses nor checks them.
	 */
	private String capabilities;
	private String mechanisms;
	private String information;
	private String cryptoUsage;
	/**
	 * An int despite its name, and -1 until set like the other int fields.
	 */
	private int deviceTypeUUID = -1;
	/**
	 * The five additional-information fields are stored and returned exactly as given.
	 */
	private String additionalInfo1;
	private String additionalInfo2;
	private String additionalInfo3;
	private String additionalInfo4;
	private String additionalInfo5;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPuuid() {
		return puuid;
	}

	public void setPuuid(String puuid) {
		this.puuid = puuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPrimaryEMail() {
		return primaryEMail;
	}

	public void setPrimaryEMail(String primaryEMail) {
		this.primaryEMail = primaryEMail;
	}

	public String getPrimaryPhone() {
		return primaryPhone;
	}

	public void setPrimaryPhone(String primaryPhone) {
		this.primaryPhone = primaryPhone;
	}

	public String getBackupEMail() {
		return backupEMail;
	}

	public void setBackupEMail(String backupEMail) {
		this.backupEMail = backupEMail;
	}

	public String getBackupPhone() {
		return backupPhone;
	}

	public void setBackupPhone(String backupPhone) {
		this.backupPhone = backupPhone;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public String getMechanisms() {
		return mechanisms;
	}

	public void setMechanisms(String mechanisms) {
		this.mechanisms = mechanisms;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getCryptoUsage() {
		return cryptoUsage;
	}

	public void setCryptoUsage(String cryptoUsage) {
		this.cryptoUsage = cryptoUsage;
	}

	public int getDeviceTypeUUID() {
		return deviceTypeUUID;
	}

	public void setDeviceTypeUUID(int deviceTypeUUID) {
		this.deviceTypeUUID = deviceTypeUUID;
	}

	public String getAdditionalInfo1() {
		return additionalInfo1;
	}

	public void setAdditionalInfo1(String additionalInfo1) {
		this.additionalInfo1 = additionalInfo1;
	}

	public String getAdditionalInfo2() {
		return additionalInfo2;
	}

	public void setAdditionalInfo2(String additionalInfo2) {
		this.additionalInfo2 = additionalInfo2;
	}

	public String getAdditionalInfo3() {
		return additionalInfo3;
	}

	public void setAdditionalInfo3(String additionalInfo3) {
		this.additionalInfo3 = additionalInfo3;
	}

	public String getAdditionalInfo4() {
		return additionalInfo4;
	}

	public void setAdditionalInfo4(String additionalInfo4) {
		this.additionalInfo4 = additionalInfo4;
	}

	public String getAdditionalInfo5() {
		return additionalInfo5;
	}

	public void setAdditionalInfo5(String additionalInfo5) {
		this.additionalInfo5 = additionalInfo5;
	}

	/**
	 * Name of a TYPE_ code for messages, or the number itself for any other code.
	 */
	public String getClientType(int type) {
		// The switch reads the argument, not this object's type field, so callers pass getType()
		// to label this client. For example, 4 gives "GROUP" and 7 gives "7".
		switch (type) {
		case TYPE_KMIP:
			return "KMIP";
		case TYPE_REST:
			return "REST";
		case TYPE_CLIENT:
			return "CLIENT";
		case TYPE_GROUP:
			return "GROUP";
		default:
			// Unknown codes, including the -1 "not set" value, come back as their decimal text, so
			// a label is always produced.
			return String.valueOf(type);
		}
	}

}
