// Stand-in for com.ibm.security.pkcs10.CertificationRequestInfo (the maker's PKCS #10 library), written from its callers.
package com.ibm.security.pkcs10;

import com.ibm.security.util.DerValue;
import com.ibm.security.x509.X500Name;

import java.io.IOException;
import java.math.BigInteger;

/** The signed part of a PKCS #10 request: version, subject name and public key. */
public class CertificationRequestInfo {

	private final BigInteger version;
	private final X500Name subject;
	private final byte[] subjectPublicKeyInfo;

	CertificationRequestInfo(DerValue seq) throws IOException {
		if (seq.getTag() != DerValue.tag_Sequence) {
			throw new IOException("CertificationRequestInfo is not a SEQUENCE");
		}
		version = seq.getData().getBigInteger();
		subject = new X500Name(seq.getData().getDerValue().toByteArray());
		DerValue spki = seq.getData().getDerValue();
		if (spki.getTag() != DerValue.tag_Sequence) {
			throw new IOException("SubjectPublicKeyInfo is not a SEQUENCE");
		}
		subjectPublicKeyInfo = spki.toByteArray();
	}

	public BigInteger getVersion() {
		return version;
	}

	public X500Name getSubjectName() {
		return subject;
	}

	/** The DER-encoded SubjectPublicKeyInfo. */
	public byte[] getSubjectPublicKeyInfo() {
		return subjectPublicKeyInfo.clone();
	}
}
