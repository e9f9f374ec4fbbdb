// Stand-in for com.ibm.security.x509.SubjectAlternativeNameExtension (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;

import java.io.IOException;

/** The subject alternative name extension (not critical). */
public class SubjectAlternativeNameExtension extends Extension {

	public SubjectAlternativeNameExtension(GeneralNames names) throws IOException {
		super(PKIXExtensions.SubjectAlternativeName_Id, false, null);
		DerOutputStream out = new DerOutputStream();
		names.encode(out);
		extensionValue = out.toByteArray();
	}
}
