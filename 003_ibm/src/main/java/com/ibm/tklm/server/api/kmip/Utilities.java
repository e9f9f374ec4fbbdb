/*
 * Static helpers with no shared state: hex formatting and array copies for byte buffers, and three
 * lookups that turn numeric KMIP enumeration codes into text. Each lookup falls back to an
 * extension check for codes outside its table.
 */
package com.ibm.tklm.server.api.kmip;

/**
 * Byte array helpers and the names of KMIP cryptographic parameter codes (block cipher mode,
 * hashing algorithm, padding method) as used in JCE transformations.
 */
public class Utilities {

	/**
	 * Indexed by a nibble value from 0 to 15, so each byte maps to exactly two characters.
	 */
	private static final String HEX = "0123456789ABCDEF";

	/** Codes with these top bits set are vendor extensions. */
	private static final int EXTENSION_MASK = 0xf0000000;
	private static final int EXTENSION_VALUE = 0x80000000;

	private Utilities() {
	}

	/**
	 * Upper case hex digits of the bytes, two per byte; null for null.
	 */
	public static String byteArrayToHexString(byte[] buf) {
		if (buf == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// The mask after the shift drops sign extension: byte 0xA5 is -91, -91 >> 4 is -6, and
			// -6 & 0x0f is 10, giving 'A'; then 0xA5 & 0x0f is 5, so the pair is "A5".
			sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
		}
		return sb.toString();
	}

	/**
	 * Copies source to the start of destination and returns destination. A null destination, or
	 * one shorter than source, is replaced by a new array of source's length. Null source gives
	 * null.
	 */
	public static byte[] copyOfByteArray(byte[] source, byte[] destination) {
		if (source == null) {
			return null;
		}
		// A longer destination is kept, and only its first source.length bytes are overwritten;
		// the rest keep their old contents.
		if (destination == null || destination.length < source.length) {
			destination = new byte[source.length];
		}
		System.arraycopy(source, 0, destination, 0, source.length);
		return destination;
	}

	/**
	 * The first numBytes bytes of source, left aligned in destination (a new array when
	 * destination is null or too short).
	 */
	public static byte[] mostSignificantBytes(byte[] source, byte[] destination, int numBytes) {
		if (source == null) {
			throw new IllegalArgumentException("Source is null");
		}
		if (destination == null || destination.length < numBytes) {
			destination = new byte[numBytes];
		}
		// When source is shorter than numBytes, only source.length bytes are copied and the rest
		// of destination is left as it was, which is zeros for a new array.
		System.arraycopy(source, 0, destination, 0, Math.min(numBytes, source.length));
		return destination;
	}

	/**
	 * JCE name of a KMIP block cipher mode; null for null, "" for an unknown code.
	 */
	public static String getBlockCipherMode(Integer mode) {
		if (mode == null) {
			return null;
		}
		switch (mode.intValue()) {
		case 1: return "CBC";
		case 2: return "ECB";
		case 3: return "PCBC";
		case 4: return "CFB";
		case 5: return "OFB";
		case 6: return "CTR";
		case 7: return "CMAC";
		case 8: return "CCM";
		case 9: return "GCM";
		case 10: return "CBC-MAC";
		case 11: return "XTS";
		case 12: return "AESKeyWrapPadding";
		case 13: return "NISTKeyWrap";
		case 14: return "X9.102 AESKW";
		case 15: return "X9.102 TDKW";
		case 16: return "X9.102 AKW1";
		case 17: return "X9.102 AKW2";
		}
		// A code outside the table reports "Extension" when its top four bits are 1000; e.g.
		// 0x80000001 & 0xf0000000 is 0x80000000, while 18 masks to 0 and yields an empty string.
		return isExtension(mode.intValue()) ? "Extension" : "";
	}

	/**
	 * Standard name of a KMIP hashing algorithm; null for null, "" for an unknown code.
	 */
	public static String getHashingAlgorithm(Integer algorithm) {
		if (algorithm == null) {
			return null;
		}
		switch (algorithm.intValue()) {
		case 1: return "MD2";
		case 2: return "MD4";
		case 3: return "MD5";
		case 4: return "SHA-1";
		case 5: return "SHA-224";
		case 6: return "SHA-256";
		case 7: return "SHA-384";
		case 8: return "SHA-512";
		case 9: return "RIPEMD-160";
		case 10: return "Tiger";
		case 11: return "Whirlpool";
		case 12: return "SHA-512/224";
		case 13: return "SHA-512/256";
		case 14: return "SHA3-224";
		case 15: return "SHA3-256";
		case 16: return "SHA3-384";
		case 17: return "SHA3-512";
		}
		return isExtension(algorithm.intValue()) ? "Extension" : "";
	}

	/**
	 * Name of a KMIP padding method; "" for an unknown code.
	 */
	public static String getPaddingMethodAsString(int method) {
		// Takes a primitive int, so unlike the other two lookups it has no null case.
		switch (method) {
		case 1: return "None";
		case 2: return "OAEP";
		case 3: return "PKCS5";
		case 4: return "SSL3";
		case 5: return "Zeros";
		case 6: return "ANSI X9.23";
		case 7: return "ISO 10126";
		case 8: return "PKCS1 v1.5";
		case 9: return "X9.31";
		case 10: return "PSS";
		}
		return isExtension(method) ? "Extension" : "";
	}

	private static boolean isExtension(int code) {
		return (code & EXTENSION_MASK) == EXTENSION_VALUE;
	}
}
