/*
 * Wraps a certificate search as a privileged action so it can be run under the platform's
 * access-control checks, for example through AccessController.doPrivileged. run() asks the static
 * certService of SpikeCertificateValidator to search for certificates that match the held
 * certificate. Any exception is printed, traced through the owner's debug object and turned into a
 * null result rather than rethrown.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.security.PrivilegedExceptionAction;

public class CertificateSearchAction implements PrivilegedExceptionAction {
	KLMCertificate certificate;
	/**
	 * Used only to reach the debug tracer when the search fails.
	 */
	final SpikeCertificateValidator owner;

	private static final String[] strings;
	static {
		String[] ss = new String[2];
		ss[0] = decode("");
		ss[1] = decode("");
		strings = ss;
	}

	// Decodes a string masked with a five-character XOR key.
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 92;
				break;
			case 1:
				k = 7;
				break;
			case 2:
				k = 14;
				break;
			case 3:
				k = 82;
				break;
			default:
				k = 113;
				break;
			}
			cs[i] = (char) (cs[i] ^ k);
		}
		return new String(cs).intern();
	}

	public CertificateSearchAction(SpikeCertificateValidator owner,
			KLMCertificate certificate) {
		this.owner = owner;
		this.certificate = certificate;
	}

	@Override
	public Object run() throws Exception {
		try {
			return SpikeCertificateValidator.certService
					.searchCertificates(null, certificate);
		} catch (Exception e) {
			e.printStackTrace();
			SpikeCertificateValidator.getDebug(owner).trace(
					strings[1], SpikeCertificateValidator.getClassName(), strings[0], e);
			// Callers must treat null as a failed search, because the exception is not passed on.
			return null;
		}
	}
}
