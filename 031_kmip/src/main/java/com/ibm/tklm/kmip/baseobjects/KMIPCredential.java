/*
 * Models a request credential as an integer type plus a KMIPCredentialValue, built either from
 * Java values or by reading a parsed structure. Parsing accepts the outer Authentication
 * structure, whose Credential child it unwraps, or the Credential itself, and both type and value
 * must be present. getKMIPDataTypeObject always rebuilds the two-level form, so a credential
 * parsed from a bare Credential is written back wrapped in Authentication.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

/**
 * Credential of a request header: its type and its value, sent inside the Authentication
 * structure.
 */
public class KMIPCredential {

	private int type;
	private KMIPCredentialValue value;

	public KMIPCredential(int type, KMIPCredentialValue value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * A credential whose value is a byte string; the value is required.
	 */
	public KMIPCredential(int type, byte[] value) throws KMIPException {
		this(type, new KMIPCredentialValue(new KMIPDataOctetString(0x420025, value)));
		if (value == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CREDENTIAL_VALUE"));
	}

	/**
	 * Reads the Authentication structure, or the Credential structure itself.
	 */
	public KMIPCredential(KMIPDataStruct struct) throws KMIPException {
		// Given the Authentication tag, struct is swapped for its Credential child; if several
		// such children exist the last one wins.
		if (struct.getTag() == 0x42000C) {
			for (KMIPDataTypeObject o : struct.getValue())
				if (o != null && o.getTag() == 0x420023) struct = o.getDataStruct(0x420023);
		}
		// Boxed so that a missing type enumeration can be told apart from type 0.
		Integer credentialType = null;
		for (KMIPDataTypeObject o : struct.getValue()) {
			if (o == null) continue;
			int tag = o.getTag();
			if (tag == 0x420024) credentialType = o.getDataEnum(tag).getValue();
			else if (tag == 0x420025) value = new KMIPCredentialValue(o);
		}
		if (credentialType == null || value == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CREDENTIAL"));
		type = credentialType;
	}

	public int getType() {
		return type;
	}

	public KMIPCredentialValue getValue() {
		return value;
	}

	/**
	 * @return the Authentication structure holding this credential
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		KMIPDataStruct credential = new KMIPDataStruct(0x420023, new KMIPDataEnumeration(0x420024, type), value.getKMIPDataTypeObject());
		return new KMIPDataStruct(0x42000C, credential);
	}
}
