// Stand-in for com.ibm.security.x509.CertificateSerialNumber (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import java.math.BigInteger;

/** The certificate serial number field. */
public class CertificateSerialNumber {

	private final BigInteger serial;

	public CertificateSerialNumber(BigInteger serial) {
		this.serial = serial;
	}

	public BigInteger getSerialNumber() {
		return serial;
	}
}
