/*
 * Holds a name attribute value made of a text value and a name type enumeration, each optional
 * until checkAllFields runs. It remembers the tag of the struct it was parsed from, or a default
 * value tag when built from Java values. getKMIPData writes the struct back under that tag, which
 * setTag can change. Parsing matches children by tag, and a later duplicate overwrites an earlier
 * one. Equality and hashing use only the two fields, not the tag.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Name extends KMIPAttributeValue {

	private static Logger logger = Logger.getLogger(Name.class.getName());

	private KMIPDataTextString nameValue;
	private KMIPDataEnumeration nameType;
	private int structureTag;

	public Name(String nameValue, Integer nameType) {
		super();
		// Defaults to the same value tag that KMIPAttribute uses for attribute values.
		structureTag = 4325387;
		if (nameValue != null) {
			this.nameValue = new KMIPDataTextString(4325461, nameValue);
		}
		if (nameType != null) {
			this.nameType = new KMIPDataEnumeration(4325460, nameType);
		}
	}

	public Name(ParsingContext context, KMIPDataStruct name) throws KMIPException {
		this(name);
	}

	public Name(KMIPDataStruct name) throws KMIPException {
		logger.debug(Messages.getString("Name.0"));
		// Keeping the incoming tag lets getKMIPData reproduce the struct under whatever tag it
		// arrived with.
		structureTag = name.getTag();
		ArrayList<KMIPDataTypeObject> children = name.getValue();
		if (children == null || children.size() == 0) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_NAME"));
		}
		KMIPDataTypeObject parsedObject;
		for (int idx = 0; idx < children.size(); idx++) {
			parsedObject = children.get(idx);
			if (parsedObject == null) {

				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int type = parsedObject.getTag();
			switch (type) {
			case 4325461:
				nameValue = parsedObject.getDataTextString(type);
				break;
			case 4325460:
				nameType = parsedObject.getDataEnum(type);
				break;
			default:
				Utilities.handleUnrecognized(parsedObject, KMIPText.getFieldName("KMIPText.FIELD_NAME"));
				break;
			}
		}

	}

	public void checkAllFields() throws KMIPException {
		if (nameValue == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_NAME_VALUE"));
		}
		if (nameType == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_NAME_TYPE"));
		}
	}

	/**
	 * Only two tags are expected here; any other tag is logged as a warning with its name and hex
	 * form but is still stored.
	 */
	public void setTag(int tagValue) {
		/* Unexpected tags are logged but still used */
		if ((tagValue != 4325387) && (tagValue != 4325459)) {
			logger.warn(MessageFormat.format(Messages.getString("Name.1"), Utilities.getTagAsString(tagValue), Utilities.intToHex(tagValue)));
		}
		structureTag = tagValue;
		
	}
	public String getName() {

		if (nameValue != null) {
			return nameValue.getValue();
		} else
			return null;
	}

	public Integer getNameType() {
		if (nameType != null) {
			return nameType.getValue();
		} else
			return null;
	}

	@Override
	public KMIPDataStruct getKMIPData() {	// need	the tag for the structure
		// The stored tag is passed instead of a fixed one, so a name parsed under the second
		// accepted tag is written back under that tag.
		return new KMIPDataStruct(structureTag, nameValue, nameType);
	}

	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" - ");
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_NAME"));

		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325461, nameValue, ""));
		sb.append(Utilities.getVariableValueAsString(4325460, nameType));
		sb.append(" } ");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		int hash = 234981;
		if (nameValue != null) {
			hash += nameValue.hashCode();
		}
		if (nameType != null) {
			hash += nameType.hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		// Two names that differ only in structure tag are equal, since the tag is not compared.
		if (obj == null) {
			return false;
		}
		if (obj instanceof Name) {
			Name nme = (Name) obj;
			if (!Utilities.equals(nameValue, nme.nameValue)) {
				return false;
			}
			return Utilities.equals(nameType, nme.nameType);
		} else {
			return false;
		}
	}

}
