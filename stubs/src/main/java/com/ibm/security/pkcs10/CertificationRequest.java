// Stand-in for com.ibm.security.pkcs10.CertificationRequest (the maker's PKCS #10 library), written from its callers.
package com.ibm.security.pkcs10;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A PKCS #10 certificate request read from its DER encoding, or from PEM text around it. Bytes
 * after the request are ignored. The signature is not checked.
 */
public class CertificationRequest {

	private final CertificationRequestInfo info;
	private final AlgorithmId sigAlg;
	private final byte[] signature;

	public CertificationRequest(byte[] encoded) throws IOException {
		String text = new String(encoded, StandardCharsets.US_ASCII);
		int begin = text.indexOf("-----BEGIN");
		if (begin >= 0) {
			int start = text.indexOf('\n', begin);
			int end = text.indexOf("-----END", begin);
			if (start < 0 || end < start) {
				throw new IOException("incomplete PEM certificate request");
			}
			try {
				encoded = Base64.getMimeDecoder().decode(text.substring(start + 1, end));
			} catch (IllegalArgumentException e) {
				throw new IOException("bad Base64 in certificate request", e);
			}
		}
		DerValue[] parts = new DerInputStream(encoded).getSequence(3);
		if (parts.length != 3) {
			throw new IOException("a certificate request has 3 parts, not " + parts.length);
		}
		info = new CertificationRequestInfo(parts[0]);
		sigAlg = AlgorithmId.parse(parts[1]);
		if (parts[2].getTag() != DerValue.tag_BitString || parts[2].length() < 1) {
			throw new IOException("certificate request signature is not a BIT STRING");
		}
		byte[] bits = parts[2].getDataBytes();
		signature = java.util.Arrays.copyOfRange(bits, 1, bits.length);
	}

	public CertificationRequestInfo getCertRequestInfo() {
		return info;
	}

	public AlgorithmId getSignatureAlgorithm() {
		return sigAlg;
	}

	public byte[] getSignature() {
		return signature.clone();
	}
}
