/*
 * Holds the six optional text fields of a device credential and converts them to and from the
 * credential value structure. The field constructor goes through the setters, which wrap each
 * non-null string under its tag, then stores the built structure in value. Parsing keeps the
 * received object as value and hands each child to the overridable parseField.
 * getKMIPDataTypeObject overrides the base getter and rebuilds the structure from the current
 * fields, while the inherited value field keeps the object set at construction.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Credential value of type Device (KMIP 1.1): the device serial number, password and device, network, machine and media identifiers.
 */
public class KMIPv11CredentialDevice extends KMIPCredentialValue {

	/**
	 * Each field is null when absent; they are protected so subclasses can read them and fill them
	 * in parseField.
	 */
	protected KMIPDataTextString serialNumber;
	protected KMIPDataTextString password;
	protected KMIPDataTextString deviceIdentifier;
	protected KMIPDataTextString networkIdentifier;
	protected KMIPDataTextString machineIdentifier;
	protected KMIPDataTextString mediaIdentifier;

	public KMIPv11CredentialDevice(String serialNumber, String password, String deviceIdentifier, String networkIdentifier, String machineIdentifier, String mediaIdentifier) {
		setSerialNumber(serialNumber);
		setPassword(password);
		setDeviceIdentifier(deviceIdentifier);
		setNetworkIdentifier(networkIdentifier);
		setMachineIdentifier(machineIdentifier);
		setMediaIdentifier(mediaIdentifier);
		// The structure is built only after every setter has run, so value holds all the given
		// fields; setter calls made later do not update value.
		this.value = getKMIPDataTypeObject();
	}

	public KMIPv11CredentialDevice(ParsingContext context, KMIPDataTypeObject data) throws KMIPException {
		super(data);
		KMIPDataStruct struct = data.getDataStruct(data.getTag());
		ArrayList<KMIPDataTypeObject> list = struct.getValue();
		// A null or empty child list is rejected, but no single field is required, so a list of
		// only null children leaves every field null.
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPv11CredentialDevice"));
		for (KMIPDataTypeObject o : list) {
			if (o == null) continue;
			parseField(context, o);
		}
	}

	/**
	 * Takes one field of the structure; subclasses take their own fields first.
	 */
	protected void parseField(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		// Each tag fills its field only when Utilities.writeValue allows it given the field's
		// current value; unknown tags go to Utilities.handleUnrecognized under this class's name.
		int tag = o.getTag();
		switch (tag) {
		case 0x4200B0:
			if (Utilities.writeValue(serialNumber, tag)) serialNumber = o.getDataTextString(tag);
			break;
		case 0x4200A1:
			if (Utilities.writeValue(password, tag)) password = o.getDataTextString(tag);
			break;
		case 0x4200A2:
			if (Utilities.writeValue(deviceIdentifier, tag)) deviceIdentifier = o.getDataTextString(tag);
			break;
		case 0x4200AB:
			if (Utilities.writeValue(networkIdentifier, tag)) networkIdentifier = o.getDataTextString(tag);
			break;
		case 0x4200A9:
			if (Utilities.writeValue(machineIdentifier, tag)) machineIdentifier = o.getDataTextString(tag);
			break;
		case 0x4200AA:
			if (Utilities.writeValue(mediaIdentifier, tag)) mediaIdentifier = o.getDataTextString(tag);
			break;
		default:
			Utilities.handleUnrecognized(o, "KMIPv11CredentialDevice");
		}
	}

	public String getSerialNumber() {
		return serialNumber == null ? null : serialNumber.getValue();
	}

	public void setSerialNumber(String serialNumber) {
		// Null clears the field; the setters use the same tags as parseField, so a value set here
		// is written and read back under one tag.
		this.serialNumber = serialNumber == null ? null : new KMIPDataTextString(0x4200B0, serialNumber);
	}

	public String getPassword() {
		return password == null ? null : password.getValue();
	}

	public void setPassword(String password) {
		this.password = password == null ? null : new KMIPDataTextString(0x4200A1, password);
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier == null ? null : deviceIdentifier.getValue();
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier == null ? null : new KMIPDataTextString(0x4200A2, deviceIdentifier);
	}

	public String getNetworkIdentifier() {
		return networkIdentifier == null ? null : networkIdentifier.getValue();
	}

	public void setNetworkIdentifier(String networkIdentifier) {
		this.networkIdentifier = networkIdentifier == null ? null : new KMIPDataTextString(0x4200AB, networkIdentifier);
	}

	public String getMachineIdentifier() {
		return machineIdentifier == null ? null : machineIdentifier.getValue();
	}

	public void setMachineIdentifier(String machineIdentifier) {
		this.machineIdentifier = machineIdentifier == null ? null : new KMIPDataTextString(0x4200A9, machineIdentifier);
	}

	public String getMediaIdentifier() {
		return mediaIdentifier == null ? null : mediaIdentifier.getValue();
	}

	public void setMediaIdentifier(String mediaIdentifier) {
		this.mediaIdentifier = mediaIdentifier == null ? null : new KMIPDataTextString(0x4200AA, mediaIdentifier);
	}

	/**
	 * @return the KMIPv11CredentialDevice structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// Fields are added in a fixed order whatever order they were parsed in, under the same tag
		// that KMIPCredential uses for its byte-string value.
		KMIPDataStruct s = new KMIPDataStruct(0x420025);
		s.add(serialNumber);
		s.add(password);
		s.add(deviceIdentifier);
		s.add(networkIdentifier);
		s.add(machineIdentifier);
		s.add(mediaIdentifier);
		return s;
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
