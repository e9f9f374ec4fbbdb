/*
 * Wraps one boolean as the Fresh attribute value. The element is always created in the
 * constructor, so isFresh, hashCode and equals can read it without null checks.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

/**
 * Fresh attribute value (KMIP 1.1): whether the object has not yet been served to a client.
 */
public class Fresh extends KMIPAttributeValue {

	private KMIPDataBoolean fresh;

	public Fresh(boolean fresh) {
		// The element is tagged 4325387, while toOnelineString prints under 0x4200A8.
		this.fresh = new KMIPDataBoolean(4325387, fresh);
	}

	public boolean isFresh() {
		return fresh.getValue();
	}

	/**
	 * Nothing is checked, because the only field is always set by the constructor.
	 */
	public void checkAllFields() throws KMIPException {
	}

	public KMIPDataTypeObject getKMIPData() {
		// Returns the boolean element itself instead of wrapping it in a struct.
		return fresh;
	}

	public String toOnelineString() {
		return Utilities.getVariableValueAsString(0x4200A8, fresh);
	}

	public int hashCode() {
		return fresh.hashCode();
	}

	public boolean equals(Object o) {
		// Equality looks only at the boolean value, matching hashCode, which uses the same
		// element.
		return o instanceof Fresh && ((Fresh) o).isFresh() == isFresh();
	}
}
