// Stand-in for com.ibm.security.x509.X500Name (the maker's X.509 library), handing on to javax.security.auth.x500.X500Principal.
package com.ibm.security.x509;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name. RDNs are indexed in encoding order, so index 0 is the last RDN of the
 * string form and index size()-1 the first.
 */
public class X500Name implements Principal {

	/** Keywords used in the RFC 1779 form beyond those X500Principal knows. */
	static final Map<String, String> KEYWORDS;
	static {
		Map<String, String> m = new HashMap<String, String>();
		m.put("1.2.840.113549.1.9.1", "EMAILADDRESS");
		m.put("2.5.4.5", "SERIALNUMBER");
		m.put("2.5.4.12", "T");
		m.put("2.5.4.4", "SURNAME");
		m.put("2.5.4.42", "GIVENNAME");
		m.put("2.5.4.43", "INITIALS");
		m.put("2.5.4.44", "GENERATION");
		m.put("2.5.4.46", "DNQUALIFIER");
		m.put("0.9.2342.19200300.100.1.25", "DC");
		m.put("0.9.2342.19200300.100.1.1", "UID");
		KEYWORDS = Collections.unmodifiableMap(m);
	}

	private final X500Principal principal;
	private final List<RDN> rdns = new ArrayList<RDN>();

	public X500Name(String dn) throws IOException {
		this(principal(dn));
	}

	public X500Name(byte[] encoded) throws IOException {
		this(principal(encoded));
	}

	private X500Name(X500Principal p) throws IOException {
		principal = p;
		DerInputStream in = new DerInputStream(p.getEncoded());
		for (DerValue set : in.getSequence(5)) {
			rdns.add(new RDN(set));
		}
	}

	private static X500Principal principal(Object o) throws IOException {
		try {
			return o instanceof String ? new X500Principal((String) o) : new X500Principal((byte[]) o);
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid distinguished name: " + e.getMessage(), e);
		}
	}

	public int size() {
		return rdns.size();
	}

	public RDN getRDN(int index) {
		return rdns.get(index);
	}

	/** The value of the most specific CN attribute (the first in the string form), or null. */
	public String getCommonName() {
		for (int i = rdns.size() - 1; i >= 0; i--) {
			RDN rdn = rdns.get(i);
			for (int j = 0; j < rdn.size(); j++) {
				if ("2.5.4.3".equals(rdn.getAVA(j).getObjectIdentifier().toString())) {
					return rdn.getAVA(j).getValue();
				}
			}
		}
		return null;
	}

	public String getName() {
		return toString();
	}

	public String getRFC1779Name() {
		return principal.getName(X500Principal.RFC1779, KEYWORDS);
	}

	public String getRFC2253Name() {
		return principal.getName(X500Principal.RFC2253);
	}

	public String getRFC2253CanonicalName() {
		return principal.getName(X500Principal.CANONICAL);
	}

	public X500Principal asX500Principal() {
		return principal;
	}

	public void encode(DerOutputStream out) throws IOException {
		byte[] der = principal.getEncoded();
		out.write(der, 0, der.length);
	}

	@Override
	public String toString() {
		return getRFC1779Name();
	}

	/** Names are equal when their canonical forms are. */
	@Override
	public boolean equals(Object o) {
		return o instanceof X500Name && ((X500Name) o).getRFC2253CanonicalName().equals(getRFC2253CanonicalName());
	}

	@Override
	public int hashCode() {
		return getRFC2253CanonicalName().hashCode();
	}
}
