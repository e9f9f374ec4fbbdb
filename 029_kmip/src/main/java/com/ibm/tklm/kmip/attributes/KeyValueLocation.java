/*
 * Holds the Key Value Location attribute value as a location text and a location type. The
 * argument constructor always sets the type, but the text only when it is non-null. Parsing may
 * leave either field null, and checkAllFields requires both. The struct, hash, equality and text
 * forms skip or compare absent fields the same way.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Key Value Location attribute value (KMIP 1.2): where the key value is kept and the type of that location.
 */
public class KeyValueLocation extends KMIPAttributeValue {

	private KMIPDataTextString keyValueLocationValue;
	private KMIPDataEnumeration keyValueLocationType;

	/**
	 * The type is an int, so it is always wrapped; only a null location text leaves a field unset.
	 */
	public KeyValueLocation(String keyValueLocationValue, int keyValueLocationType) {
		if (keyValueLocationValue != null)
			this.keyValueLocationValue = new KMIPDataTextString(0x4200B9, keyValueLocationValue);
		this.keyValueLocationType = new KMIPDataEnumeration(0x4200BA, keyValueLocationType);
	}

	/**
	 * A parsed value may lack either field; checkAllFields must be called to enforce both.
	 */
	public KeyValueLocation(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		// A missing or empty child list fails at once with code 7.
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KeyValueLocation"));
		for (KMIPDataTypeObject dto : list) {
			if (dto == null) continue;
			int tag = dto.getTag();
			switch (tag) {
			case 0x4200B9:
				// The field is written only when Utilities.writeValue allows it for the current
				// value and tag.
				if (Utilities.writeValue(keyValueLocationValue, tag))
					keyValueLocationValue = dto.getDataTextString(tag);
				break;
			case 0x4200BA:
				if (Utilities.writeValue(keyValueLocationType, tag))
					keyValueLocationType = dto.getDataEnum(tag);
				break;
			default:
				// Unknown tags go to Utilities.handleUnrecognized under the name KeyValueLocation.
				Utilities.handleUnrecognized(dto, "KeyValueLocation");
			}
		}
	}

	public void checkAllFields() throws KMIPException {
		// Both fields are required, and either absence gives the same message.
		if (keyValueLocationValue == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KeyValueLocation"));
		if (keyValueLocationType == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KeyValueLocation"));
	}

	public String getKeyValueLocationValue() {
		return keyValueLocationValue != null ? keyValueLocationValue.getValue() : null;
	}

	public int getKeyValueLocationType() {
		// Unboxes to int, so it expects the type field to be present, as checkAllFields requires.
		return keyValueLocationType.getValue();
	}

	public KMIPDataTypeObject getKMIPData() {
		// Only the present fields are added; for example, a parsed value holding only a type gives
		// a struct with one child.
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		if (keyValueLocationValue != null) data.add(keyValueLocationValue);
		if (keyValueLocationType != null) data.add(keyValueLocationType);
		return data;
	}

	public int hashCode() {
		// A constant plus each present field's hash, so equal values hash alike.
		int result = 831361;
		if (keyValueLocationValue != null) result += keyValueLocationValue.hashCode();
		if (keyValueLocationType != null) result += keyValueLocationType.hashCode();
		return result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof KeyValueLocation)) return false;
		KeyValueLocation rhs = (KeyValueLocation) o;
		// Both fields are compared in pairs with Utilities.equals.
		return Utilities.equals(keyValueLocationValue, rhs.keyValueLocationValue) && Utilities.equals(keyValueLocationType, rhs.keyValueLocationType);
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		// The location text comes first, then the type, each printed under its own tag.
		sb.append(Utilities.getVariableValueAsString(0x4200B9, keyValueLocationValue));
		sb.append(Utilities.getVariableValueAsString(0x4200BA, keyValueLocationType));
		return sb.toString();
	}
}
