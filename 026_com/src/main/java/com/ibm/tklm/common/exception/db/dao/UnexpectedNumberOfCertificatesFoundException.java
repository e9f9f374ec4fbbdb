/*
 * Data store exception recording how many certificates were found and how many were expected, both
 * set after construction; Integer.MIN_VALUE in either means it was never set.
 */
package com.ibm.tklm.common.exception.db.dao;

public class UnexpectedNumberOfCertificatesFoundException extends TklmDataStoreException {

    private static final long serialVersionUID = -7939503040718228578L;

	private int certificatesFound = Integer.MIN_VALUE;
	private int certificatesExpected = Integer.MIN_VALUE;
	public int getCertificatesExpected() {
		return certificatesExpected;
	}

	public void setCertificatesExpected(int certificatesExpected) {
		this.certificatesExpected = certificatesExpected;
	}

	public int getCertificatesFound() {
		return certificatesFound;
	}

	public void setCertificatesFound(int certificatesFound) {
		this.certificatesFound = certificatesFound;
	}

}
