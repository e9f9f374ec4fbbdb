/*
 * Holds an extension's name, tag and type as optional typed values, set through the setters or
 * read from a received structure one child at a time via parseField. getKMIPDataTypeObject
 * rebuilds the structure from the current fields on every call. Equality, hashing and toString all
 * go through it, so two instances match when their rebuilt structures match.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Extension Information of a Query response (KMIP 1.1): an extension the server supports.
 */
public class KMIPv11ExtensionInformation {

	protected KMIPDataTextString extensionName;
	protected KMIPDataInteger extensionTag;
	protected KMIPDataInteger extensionType;

	public KMIPv11ExtensionInformation(String extensionName, Integer extensionTag, Integer extensionType) {
		setExtensionName(extensionName);
		setExtensionTag(extensionTag);
		setExtensionType(extensionType);
	}

	/**
	 * The struct is read as given; context is not used here but is passed to parseField for
	 * subclasses.
	 */
	public KMIPv11ExtensionInformation(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		KMIPDataStruct struct = data;
		ArrayList<KMIPDataTypeObject> list = struct.getValue();
		// An empty or missing child list fails, but no single field is required, so a list of only
		// null children leaves all three fields null.
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPv11ExtensionInformation"));
		for (KMIPDataTypeObject o : list) {
			if (o == null) continue;
			parseField(context, o);
		}
	}

	/**
	 * Takes one field of the structure; subclasses take their own fields first.
	 */
	protected void parseField(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		// A repeated tag replaces its field only when Utilities.writeValue allows it; other tags
		// go to Utilities.handleUnrecognized.
		int tag = o.getTag();
		switch (tag) {
		case 0x4200A5:
			if (Utilities.writeValue(extensionName, tag)) extensionName = o.getDataTextString(tag);
			break;
		case 0x4200A6:
			if (Utilities.writeValue(extensionTag, tag)) extensionTag = o.getDataInteger(tag);
			break;
		case 0x4200A7:
			if (Utilities.writeValue(extensionType, tag)) extensionType = o.getDataInteger(tag);
			break;
		default:
			Utilities.handleUnrecognized(o, "KMIPv11ExtensionInformation");
		}
	}

	public String getExtensionName() {
		return extensionName == null ? null : extensionName.getValue();
	}

	public void setExtensionName(String extensionName) {
		this.extensionName = extensionName == null ? null : new KMIPDataTextString(0x4200A5, extensionName);
	}

	public Integer getExtensionTag() {
		return extensionTag == null ? null : extensionTag.getValue();
	}

	public void setExtensionTag(Integer extensionTag) {
		this.extensionTag = extensionTag == null ? null : new KMIPDataInteger(0x4200A6, extensionTag);
	}

	public Integer getExtensionType() {
		return extensionType == null ? null : extensionType.getValue();
	}

	public void setExtensionType(Integer extensionType) {
		this.extensionType = extensionType == null ? null : new KMIPDataInteger(0x4200A7, extensionType);
	}

	/**
	 * @return the KMIPv11ExtensionInformation structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// Fields are written in the order name, tag, type.
		KMIPDataStruct s = new KMIPDataStruct(0x4200A4);
		s.add(extensionName);
		s.add(extensionTag);
		s.add(extensionType);
		return s;
	}

	public int hashCode() {
		// The structure is rebuilt on every call, so the hash follows later setter changes; an
		// instance used as a hash key must not be changed afterwards.
		return getKMIPDataTypeObject().hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof KMIPv11ExtensionInformation && getKMIPDataTypeObject().equals(((KMIPv11ExtensionInformation) o).getKMIPDataTypeObject());
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
