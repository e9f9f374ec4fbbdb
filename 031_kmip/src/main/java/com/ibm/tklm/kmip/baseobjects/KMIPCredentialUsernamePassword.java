/*
 * Holds a username and an optional password as text strings and keeps the inherited value field in
 * step with them. The field constructor builds the value structure itself. The parsing constructor
 * keeps the received object as value, pulls the two strings out of it and rejects a missing
 * username.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

/**
 * Credential value of type Username and Password: a username and an optional password.
 */
public class KMIPCredentialUsernamePassword extends KMIPCredentialValue {

	private KMIPDataTextString username;
	private KMIPDataTextString password;

	public KMIPCredentialUsernamePassword(String username, String password) {
		this.username = new KMIPDataTextString(0x420099, username);
		if (password != null) this.password = new KMIPDataTextString(0x4200A1, password);
		// With a null password the structure holds only the username child, and getPassword later
		// returns null.
		this.value = password == null ? new KMIPDataStruct(0x420025, this.username) : new KMIPDataStruct(0x420025, this.username, this.password);
	}

	public KMIPCredentialUsernamePassword(ParsingContext context, KMIPDataTypeObject obj) throws KMIPException {
		super(obj);
		KMIPDataStruct struct = obj.getDataStruct(obj.getTag());
		for (KMIPDataTypeObject o : struct.getValue()) {
			if (o == null) continue;
			int tag = o.getTag();
			if (tag == 0x420099) username = o.getDataTextString(tag);
			else if (tag == 0x4200A1) password = o.getDataTextString(tag);
		}
		// Unknown children and a missing password are ignored, and a repeated tag keeps its last
		// value; only the username is required.
		if (username == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_USERNAME"));
	}

	public String getUsername() {
		return username.getValue();
	}

	public String getPassword() {
		return password == null ? null : password.getValue();
	}
}
