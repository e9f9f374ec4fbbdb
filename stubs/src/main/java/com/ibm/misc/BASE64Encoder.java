// Stand-in for com.ibm.misc.BASE64Encoder (the maker's runtime library), handing on to java.util.Base64.
package com.ibm.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 text in lines of 76 characters (57 bytes each). encode separates the lines, encodeBuffer
 * also ends the last one.
 */
public class BASE64Encoder {

	private static final String EOL = System.lineSeparator();

	public String encode(byte[] data) {
		String s = Base64.getMimeEncoder(76, EOL.getBytes(StandardCharsets.US_ASCII)).encodeToString(data);
		// A whole last line of 57 bytes is ended too.
		return (data.length > 0 && data.length % 57 == 0) ? s + EOL : s;
	}

	public String encodeBuffer(byte[] data) {
		String s = Base64.getMimeEncoder(76, EOL.getBytes(StandardCharsets.US_ASCII)).encodeToString(data);
		return data.length > 0 ? s + EOL : s;
	}

	public void encodeBuffer(byte[] data, OutputStream out) throws IOException {
		out.write(encodeBuffer(data).getBytes(StandardCharsets.US_ASCII));
	}
}
