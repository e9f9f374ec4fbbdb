// Stand-in for com.ibm.security.x509.CertificateX509Key (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import java.security.PublicKey;

/** The subject public key field. */
public class CertificateX509Key {

	private final PublicKey key;

	public CertificateX509Key(PublicKey key) {
		this.key = key;
	}

	public PublicKey getKey() {
		return key;
	}
}
