// Stand-in for com.ibm.security.x509.CertificateVersion (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

/** The certificate version field; 2 stands for X.509 v3. */
public class CertificateVersion {

	private final int version;

	public CertificateVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}
}
