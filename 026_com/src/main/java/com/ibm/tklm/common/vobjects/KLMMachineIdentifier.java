/*
 * Holds the identifying details of one machine as a serializable value object: two identifying
 * strings (uuid and machineID), free text, a description and two int codes, familyType and
 * version. Each field is read and written through a plain getter and setter with no checks, and
 * toString dumps them all as text.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

public class KLMMachineIdentifier implements Serializable {

	//For generated Serial Version UID
	private static final long serialVersionUID = -5720434372660371361L;
	/**
	 * UUID.
	 */
	private String uuid = null;


	/**
	 * Machine ID.
	 */
	private String machineID = null;

	/**
	 * Machine text.
	 */
	private String machineText;

	/**
	 * Description.
	 */
	private String description;

	/**
	 * Family type.
	 */
	private int familyType = -1;

	/**
	 * Version.
	 */
	private int version = -1;

	public String getMachineID() {
		return machineID;
	}

	public String getMachineText() {
		return machineText;
	}

	public void setMachineID(String machineID) {
		this.machineID = machineID;
	}

	public void setMachineText(String machineText) {
		this.machineText = machineText;
	}

	public int getFamilyType() {
		return familyType;
	}

	public void setFamilyType(int familyType) {
		this.familyType = familyType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Builds one line per field, each starting with a newline, so the text itself begins with a
	 * line break; null strings print as null and an unset familyType or version prints as -1.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n uuid = " + uuid);
		sb.append("\n machineID = " + machineID );
		sb.append("\n description = " + description);
		sb.append("\n machineText = " + machineText);
		sb.append("\n familyType = " + familyType);
		sb.append("\n version = "  + version);
		return sb.toString();
	}

}
