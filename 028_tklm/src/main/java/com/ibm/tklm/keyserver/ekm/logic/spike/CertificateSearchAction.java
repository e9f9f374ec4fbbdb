/*
 * Wraps a certificate search as a privileged action. The constructor stores the validator context
 * and the certificate to look up, and run passes that certificate to the validator's shared
 * certificate operation service. A failed search is traced through the context's debug tracer
 * using two entries from a string table decoded once in the static initializer, and run then
 * returns null instead of throwing.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.security.PrivilegedExceptionAction;

public class CertificateSearchAction implements PrivilegedExceptionAction {
	KLMCertificate certificate;
	/**
	 * The context is used only to reach the debug tracer when the search fails.
	 */
	final SpikeCertificateValidator context;
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[2];
		decodeStrings("", '\u0011', 96, decoded, 0);
		STRINGS = decoded;
	}

	// Decodes a packed, length-prefixed string table into out, starting at index.
	private static int decodeStrings(String packed, int firstLength, int key,
			String[] out, int index) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			// Each entry is the slice of length chars after one skipped char; later lengths come
			// from packed.charAt(pos).
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 14;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 65;
					break;
				}
				// Each char is XORed with key XOR a mask that cycles every 7 positions.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			out[index++] = new String(chars).intern();
			if ((pos += length) >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	public CertificateSearchAction(SpikeCertificateValidator context,
			KLMCertificate certificate) {
		this.context = context;
		this.certificate = certificate;
	}

	@Override
	public Object run() throws Exception {
		try {
			return (SpikeCertificateValidator.certOperationService
					.searchCertificates(null, certificate));
		} catch (Exception e) {
			e.printStackTrace();
			SpikeCertificateValidator.getDebug(context).trace(
					STRINGS[1],
					SpikeCertificateValidator.getClassName(),
					STRINGS[0], e);
		}
		// Reached only after an exception, so the caller sees null instead of a thrown error.
		return null;
	}
}
