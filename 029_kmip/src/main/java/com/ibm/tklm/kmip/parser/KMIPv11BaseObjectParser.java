/*
 * Reads credential values: a credential of type 2 is built as a KMIPv11CredentialDevice from its
 * value's data object, and any other type goes to KMIPBaseObjectParser.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialValue;
import com.ibm.tklm.kmip.baseobjects.KMIPv11CredentialDevice;

/**
 * Base objects of KMIP 1.1: adds the Device credential (type 2).
 */
public class KMIPv11BaseObjectParser extends KMIPBaseObjectParser {

	@Override
	protected KMIPCredentialValue parseCredentialValue(ParsingContext context, KMIPCredential credential) throws KMIPException {
		// credential must not be null, since its type is read without a check.
		if (credential.getType() == 2)
			return new KMIPv11CredentialDevice(context, credential.getValue().getKMIPDataTypeObject());
		return super.parseCredentialValue(context, credential);
	}
}
