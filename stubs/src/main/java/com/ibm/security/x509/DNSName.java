// Stand-in for com.ibm.security.x509.DNSName (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** General name holding a DNS host name (an IA5String). */
public class DNSName implements GeneralNameInterface {

	private final String name;

	/**
	 * Any string is taken here; the library constructor rejects malformed DNS names with an
	 * IOException.
	 */
	public DNSName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return NAME_DNS;
	}

	public void encode(DerOutputStream out) throws IOException {
		out.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) NAME_DNS), name.getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public String toString() {
		return name;
	}
}
