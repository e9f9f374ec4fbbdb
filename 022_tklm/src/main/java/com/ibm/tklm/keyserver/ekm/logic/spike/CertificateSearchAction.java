package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.security.PrivilegedExceptionAction;

public class CertificateSearchAction implements PrivilegedExceptionAction {
	final SpikeCertificateValidator host;
	KLMCertificate certificate;
	private static final String[] STRINGS;

	// Decodes the packed string table used for the log messages.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 14;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 114;
					break;
				}
				chars[index] = (char) (chars[index] ^ (49 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = decoded;
	}

	public CertificateSearchAction(SpikeCertificateValidator host, KLMCertificate certificate) {
		this.host = host;
		this.certificate = certificate;
	}

	@Override
	public Object run() throws Exception {
		try {
			return SpikeCertificateValidator.certOperationService.searchCertificates(null,
					this.certificate);
		} catch (Exception e) {
			e.printStackTrace();
			SpikeCertificateValidator.getLogger(this.host).trace(STRINGS[0], SpikeCertificateValidator.getClassName(),
					STRINGS[1], e);
		}
		return null;
	}
}
