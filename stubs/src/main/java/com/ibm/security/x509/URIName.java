// Stand-in for com.ibm.security.x509.URIName (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** General name holding a URI (an IA5String). */
public class URIName implements GeneralNameInterface {

	private final String name;

	public URIName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return NAME_URI;
	}

	public void encode(DerOutputStream out) throws IOException {
		out.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) NAME_URI), name.getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public String toString() {
		return name;
	}
}
