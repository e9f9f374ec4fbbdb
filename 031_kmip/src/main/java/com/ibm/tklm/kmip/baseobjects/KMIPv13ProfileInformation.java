/*
 * Carries one supported profile as an enumerated name, a text URI and an integer port, and
 * converts between these fields and a KMIPDataStruct. Values enter either through the
 * three-argument constructor, which goes through the setters, or through the parsing constructor,
 * which dispatches each child to parseField by tag. getKMIPDataTypeObject rebuilds the struct, and
 * equals, hashCode and toString are built on it.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Profile Information of a Query response (KMIP 1.3): a profile the server supports, with the URI and port where it serves it.
 */
public class KMIPv13ProfileInformation {

	protected KMIPDataEnumeration profileName;
	protected KMIPDataTextString serverUri;
	protected KMIPDataInteger serverPort;

	/**
	 * Any argument may be null, which leaves that field unset. There is no no-argument
	 * constructor, so an instance built from scratch must come through here.
	 */
	public KMIPv13ProfileInformation(Integer profileName, String serverUri, Integer serverPort) {
		setProfileName(profileName);
		setServerUri(serverUri);
		setServerPort(serverPort);
	}

	/**
	 * A null or empty child list throws KMIPException with code 7. Null children are skipped, and
	 * each remaining child is matched in list order by parseField.
	 */
	public KMIPv13ProfileInformation(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		KMIPDataStruct struct = data;
		ArrayList<KMIPDataTypeObject> list = struct.getValue();
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPv13ProfileInformation"));
		for (KMIPDataTypeObject o : list) {
			if (o == null) continue;
			parseField(context, o);
		}
	}

	/**
	 * Takes one field of the structure; subclasses take their own fields first.
	 */
	protected void parseField(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		switch (tag) {
		// Each tag is read with the accessor for its field's type: enumeration for the name, text
		// string for the URI, integer for the port.
		case 0x4200EC:
			if (Utilities.writeValue(profileName, tag)) profileName = o.getDataEnum(tag);
			break;
		case 0x4200ED:
			if (Utilities.writeValue(serverUri, tag)) serverUri = o.getDataTextString(tag);
			break;
		case 0x4200EE:
			if (Utilities.writeValue(serverPort, tag)) serverPort = o.getDataInteger(tag);
			break;
		default:
			Utilities.handleUnrecognized(o, "KMIPv13ProfileInformation");
		}
	}

	public Integer getProfileName() {
		return profileName == null ? null : profileName.getValue();
	}

	public void setProfileName(Integer profileName) {
		this.profileName = profileName == null ? null : new KMIPDataEnumeration(0x4200EC, profileName);
	}

	public String getServerUri() {
		return serverUri == null ? null : serverUri.getValue();
	}

	public void setServerUri(String serverUri) {
		this.serverUri = serverUri == null ? null : new KMIPDataTextString(0x4200ED, serverUri);
	}

	public Integer getServerPort() {
		return serverPort == null ? null : serverPort.getValue();
	}

	public void setServerPort(Integer serverPort) {
		// The port is stored as a plain KMIP integer with no range check here, so values outside 0
		// to 65535 pass through unchanged.
		this.serverPort = serverPort == null ? null : new KMIPDataInteger(0x4200EE, serverPort);
	}

	/**
	 * @return the KMIPv13ProfileInformation structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// Fields go out in the order name, URI, port, and equals between two instances compares
		// these structs.
		KMIPDataStruct s = new KMIPDataStruct(0x4200EB);
		s.add(profileName);
		s.add(serverUri);
		s.add(serverPort);
		return s;
	}

	public int hashCode() {
		return getKMIPDataTypeObject().hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof KMIPv13ProfileInformation && getKMIPDataTypeObject().equals(((KMIPv13ProfileInformation) o).getKMIPDataTypeObject());
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
