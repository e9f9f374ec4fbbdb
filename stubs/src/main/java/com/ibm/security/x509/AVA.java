// Stand-in for com.ibm.security.x509.AVA (the maker's X.509 library), handing on to javax.security.auth.x500.X500Principal.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

/** One attribute-value pair of an RDN, such as CN=host. */
public class AVA {

	private final ObjectIdentifier oid;
	private final DerValue value;
	private final X500Principal single;

	AVA(DerValue seq) throws IOException {
		if (seq.getTag() != DerValue.tag_Sequence) {
			throw new IOException("AVA is not a SEQUENCE");
		}
		DerOutputStream set = new DerOutputStream();
		set.write(DerValue.tag_Set, seq.toByteArray());
		single = asName(new DerValue(set.toByteArray()));
		oid = seq.getData().getOID();
		value = seq.getData().getDerValue();
	}

	/** The one-RDN name made of the given SET, for the string forms. */
	static X500Principal asName(DerValue set) throws IOException {
		DerOutputStream name = new DerOutputStream();
		name.write(DerValue.tag_Sequence, set.toByteArray());
		return new X500Principal(name.toByteArray());
	}

	public ObjectIdentifier getObjectIdentifier() {
		return oid;
	}

	/** The attribute keyword (CN, OU, ...) or, for others, OID.n.n.n. */
	public String getName() {
		String s = toString();
		return s.substring(0, s.indexOf('='));
	}

	/** The value as text; a value of no string type in its RFC 2253 form. */
	public String getValue() {
		try {
			String s = value.getAsString();
			if (s != null) {
				return s;
			}
		} catch (IOException e) {
			// falls back to the RFC 2253 form
		}
		String s = single.getName(X500Principal.RFC2253);
		return s.substring(s.indexOf('=') + 1);
	}

	@Override
	public String toString() {
		return single.getName(X500Principal.RFC1779, X500Name.KEYWORDS);
	}
}
