/*
 * Builds credential and key block objects from parsed structures. parseAuthentication first builds
 * a generic credential, then lets parseCredentialValue replace its value with a typed one, and
 * creates a new credential only when the value changed.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialUsernamePassword;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

/**
 * Reads the base objects of KMIP 1.0 (credentials, key blocks); version parsers add the base
 * objects of their version.
 */
public class KMIPBaseObjectParser {

	/**
	 * Reads the Authentication structure of a request header.
	 */
	public KMIPCredential parseAuthentication(ParsingContext context, KMIPDataStruct authentication) throws KMIPException {
		KMIPCredential credential = new KMIPCredential(authentication);
		KMIPCredentialValue value = parseCredentialValue(context, credential);
		// An identity comparison: when parseCredentialValue hands back the same value object, the
		// first credential is reused instead of rebuilt.
		return value == credential.getValue() ? credential : new KMIPCredential(credential.getType(), value);
	}

	/**
	 * The value of a Username and Password credential (type 1) is read as such; others are kept
	 * as sent.
	 */
	protected KMIPCredentialValue parseCredentialValue(ParsingContext context, KMIPCredential credential) throws KMIPException {
		// The typed value is read from the data object of the generic value already parsed.
		if (credential.getType() == 1)
			return new KMIPCredentialUsernamePassword(context, credential.getValue().getKMIPDataTypeObject());
		return credential.getValue();
	}

	/**
	 * No version-specific handling here; KMIPKeyBlock reads its own structure.
	 */
	public KMIPKeyBlock parseKeyBlock(ParsingContext context, KMIPDataStruct keyBlock) throws KMIPException {
		return new KMIPKeyBlock(context, keyBlock);
	}
}
