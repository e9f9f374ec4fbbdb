// Stand-in for com.ibm.misc.BASE64Decoder (the maker's runtime library), handing on to java.util.Base64.
package com.ibm.misc;

import java.io.IOException;
import java.util.Base64;

/** Decodes Base64 text; line breaks and other non-alphabet characters are skipped. */
public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
