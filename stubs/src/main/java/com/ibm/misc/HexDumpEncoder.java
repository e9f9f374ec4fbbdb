// Stand-in for com.ibm.misc.HexDumpEncoder (the maker's runtime library), written from its callers.
package com.ibm.misc;

/**
 * Hex dump, 16 bytes a line: a 4-digit hex offset, the bytes in hex (an extra space after the
 * eighth) and the printable characters. encode separates the lines, encodeBuffer also ends the
 * last one.
 */
public class HexDumpEncoder {

	private static final String EOL = System.lineSeparator();

	public String encode(byte[] data) {
		String s = encodeBuffer(data);
		return s.endsWith(EOL) ? s.substring(0, s.length() - EOL.length()) : s;
	}

	public String encodeBuffer(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int off = 0; off < data.length; off += 16) {
			int n = Math.min(16, data.length - off);
			sb.append(String.format("%04X: ", off & 0xFFFF));
			for (int i = 0; i < 16; i++) {
				sb.append(i < n ? String.format("%02X ", data[off + i] & 0xFF) : "   ");
				if (i == 7) {
					sb.append(' ');
				}
			}
			sb.append(' ');
			for (int i = 0; i < n; i++) {
				int c = data[off + i] & 0xFF;
				sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
			}
			sb.append(EOL);
		}
		return sb.toString();
	}
}
