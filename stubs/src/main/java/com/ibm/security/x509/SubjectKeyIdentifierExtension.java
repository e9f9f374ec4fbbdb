// Stand-in for com.ibm.security.x509.SubjectKeyIdentifierExtension (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;

import java.io.IOException;

/** The subject key identifier extension (not critical). */
public class SubjectKeyIdentifierExtension extends Extension {

	public SubjectKeyIdentifierExtension(byte[] keyId) throws IOException {
		super(PKIXExtensions.SubjectKey_Id, false, null);
		DerOutputStream out = new DerOutputStream();
		out.putOctetString(keyId);
		extensionValue = out.toByteArray();
	}
}
