// Stand-in for com.ibm.security.x509.CertificateExtensions (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The extensions of a certificate, kept by name in the order they were set. */
public class CertificateExtensions {

	private final Map<String, Extension> map = new LinkedHashMap<String, Extension>();

	public void set(String name, Object obj) throws IOException {
		if (!(obj instanceof Extension)) {
			throw new IOException("not an Extension: " + obj);
		}
		map.put(name, (Extension) obj);
	}

	/**
	 * An absent name gives null in this stub, where the library class throws an IOException.
	 */
	public Object get(String name) {
		return map.get(name);
	}

	public int size() {
		return map.size();
	}

	public void encode(DerOutputStream out) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		for (Extension e : map.values()) {
			e.encode(seq);
		}
		out.write(DerValue.tag_Sequence, seq);
	}
}
