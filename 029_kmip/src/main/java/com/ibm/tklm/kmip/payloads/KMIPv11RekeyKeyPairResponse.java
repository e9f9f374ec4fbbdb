/*
 * Reuses the Create Key Pair response layout for Re-key Key Pair. Both constructors pass straight
 * to KMIPCreateKeyPairResponse, which holds, parses and serialises the fields. This class only
 * changes the operation code that getOperation reports.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Re-key Key Pair response payload (KMIP 1.1): laid out as the Create Key Pair response (the new
 * private and public key identifiers and their changed attributes).
 */
public class KMIPv11RekeyKeyPairResponse extends KMIPCreateKeyPairResponse {

	public KMIPv11RekeyKeyPairResponse(String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier,
			ArrayList<KMIPAttribute> privateKeyAttributes, ArrayList<KMIPAttribute> publicKeyAttributes) throws KMIPException {
		super(privateKeyUniqueIdentifier, publicKeyUniqueIdentifier, privateKeyAttributes, publicKeyAttributes);
	}

	public KMIPv11RekeyKeyPairResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		// The parsing context is not passed on; the parent parses from the list range alone.
		super(v, index, size);
	}

	/**
	 * Same code as KMIPv11RekeyKeyPairRequest, in place of the parent's code.
	 */
	public int getOperation() {
		return 29;
	}
}
