/*
 * Runs a certificate search as a PrivilegedExceptionAction, so the search can be passed to a
 * privileged-execution call. run delegates to the static certificate operation service held by
 * SpikeCertificateVerifier. Any failure is turned into a trace entry and a null result.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.security.PrivilegedExceptionAction;

public class CertificateSearchAction implements PrivilegedExceptionAction {
	KLMCertificate certificate;
	final SpikeCertificateVerifier verifier;
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] { decode(""), decode("") };
	}

	/*
	 * Removes the XOR mask from an encoded string constant.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			// The mask depends on the position modulo 5, so position 5 uses the same mask as
			// position 0. Interning lets equal decoded constants share one String.
			switch (pos % 5) {
			case 0:  mask = 93; break;
			case 1:  mask = 22; break;
			case 2:  mask = 48; break;
			case 3:  mask = 57; break;
			default: mask = 74; break;
			}
			chars[pos] = (char) (chars[pos] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * The verifier is used only to reach its debug logger when run fails.
	 */
	public CertificateSearchAction(SpikeCertificateVerifier aSpikeCertificateVerifier, KLMCertificate certificate){
		this.verifier = aSpikeCertificateVerifier;
        this.certificate = certificate;
	}
	@Override
	public Object run() throws Exception {
		try {
			// The first argument is passed as null, and the service's result is returned unchanged
			// to whoever runs the action.
			return SpikeCertificateVerifier.certOperationService.searchCertificates(null, certificate);
		}
		catch (Exception e) {
			// Every exception is logged and swallowed, so a caller gets null for a failed search
			// and cannot tell it from a search that itself returned null.
			e.printStackTrace();
			SpikeCertificateVerifier.getDebug(verifier).trace(STRINGS[1],
					SpikeCertificateVerifier.getClassName(), STRINGS[0],
					e);
		}
		return null;
	}
}
