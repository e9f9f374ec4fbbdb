// Stand-in for com.ibm.security.x509.CertificateAlgorithmId (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

/** The signature algorithm field inside the signed part of a certificate. */
public class CertificateAlgorithmId {

	private final AlgorithmId algId;

	public CertificateAlgorithmId(AlgorithmId algId) {
		this.algId = algId;
	}

	public AlgorithmId getAlgorithmId() {
		return algId;
	}
}
