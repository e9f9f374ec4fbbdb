/*
 * Wraps the data object of a credential value; subclasses fill value from their typed fields, and
 * equality and hashing look only at that object.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

/**
 * Credential Value of a credential: an octet string or a structure, by credential type.
 */
public class KMIPCredentialValue {

	protected KMIPDataTypeObject value;

	protected KMIPCredentialValue() {
	}

	public KMIPCredentialValue(KMIPDataTypeObject value) {
		this.value = value;
	}

	public KMIPDataTypeObject getKMIPDataTypeObject() {
		return value;
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Instances of different subclasses can be equal, since only the type check and the
		// wrapped objects are compared.
		if (!(o instanceof KMIPCredentialValue)) return false;
		KMIPDataTypeObject other = ((KMIPCredentialValue) o).getKMIPDataTypeObject();
		return value == null ? other == null : value.equals(other);
	}
}
