// Stand-in for com.ibm.security.x509.RFC822Name (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** General name holding an e-mail address (an IA5String). */
public class RFC822Name implements GeneralNameInterface {

	private final String name;

	public RFC822Name(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return NAME_RFC822;
	}

	public void encode(DerOutputStream out) throws IOException {
		out.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) NAME_RFC822), name.getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public String toString() {
		return name;
	}
}
