// Stand-in for com.ibm.security.x509.RDN (the maker's X.509 library), handing on to javax.security.auth.x500.X500Principal.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/** One relative distinguished name: a set of attribute-value pairs. */
public class RDN {

	private final X500Principal single;
	private final List<AVA> avas = new ArrayList<AVA>();

	RDN(DerValue set) throws IOException {
		if (set.getTag() != DerValue.tag_Set) {
			throw new IOException("RDN is not a SET");
		}
		single = AVA.asName(set);
		while (set.getData().available() > 0) {
			avas.add(new AVA(set.getData().getDerValue()));
		}
	}

	public int size() {
		return avas.size();
	}

	public AVA getAVA(int index) {
		return avas.get(index);
	}

	public String toRFC1779String() {
		return single.getName(X500Principal.RFC1779, X500Name.KEYWORDS);
	}

	public String toRFC2253String() {
		return single.getName(X500Principal.RFC2253);
	}

	public String toRFC2253String(boolean canonical) {
		return canonical ? single.getName(X500Principal.CANONICAL) : toRFC2253String();
	}

	@Override
	public String toString() {
		return toRFC1779String();
	}
}
