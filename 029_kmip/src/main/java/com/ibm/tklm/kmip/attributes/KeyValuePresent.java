/*
 * Holds one boolean attribute value as a tagged KMIP boolean, built either from a Java boolean or
 * by reading the children of a parsed structure. The parsing constructor accepts an empty list or
 * one with only unknown children, so checkAllFields is the step that rejects a structure that
 * carried no boolean. getKMIPData wraps the boolean back into a structure under tag 4325387, the
 * same tag the attribute parser reads values from.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

/**
 * Key Value Present attribute value (KMIP 1.2): whether the key value is held by the server.
 */
public class KeyValuePresent extends KMIPAttributeValue {

	private KMIPDataBoolean keyValuePresent;

	public KeyValuePresent(boolean keyValuePresent) {
		this.keyValuePresent = new KMIPDataBoolean(0x4200BB, keyValuePresent);
	}

	public KeyValuePresent(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		// Null children are skipped and any tag other than 0x4200BB goes to
		// Utilities.handleUnrecognized. A repeated 0x4200BB is stored only when
		// Utilities.writeValue allows it, given the value already held.
		for (KMIPDataTypeObject dto : data.getValue()) {
			if (dto == null) continue;
			int tag = dto.getTag();
			if (tag == 0x4200BB) {
				if (Utilities.writeValue(keyValuePresent, tag))
					keyValuePresent = dto.getDataBoolean(tag);
			} else {
				Utilities.handleUnrecognized(dto, "KeyValuePresent");
			}
		}
	}

	public void checkAllFields() throws KMIPException {
		if (keyValuePresent == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KeyValuePresent"));
	}

	/**
	 * Returns null, not false, when no boolean was parsed.
	 */
	public Boolean getKeyValuePresent() {
		return keyValuePresent != null ? keyValuePresent.getValue() : null;
	}

	public KMIPDataTypeObject getKMIPData() {
		return new KMIPDataStruct(4325387, keyValuePresent);
	}

	public int hashCode() {
		return 1242897 + (keyValuePresent != null ? keyValuePresent.hashCode() : 0);
	}

	public boolean equals(Object o) {
		return o instanceof KeyValuePresent && Utilities.equals(keyValuePresent, ((KeyValuePresent) o).keyValuePresent);
	}

	public String toOnelineString() {
		return Utilities.getVariableValueAsString(0x4200BB, keyValuePresent);
	}
}
