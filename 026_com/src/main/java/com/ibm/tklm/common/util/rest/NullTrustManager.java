/*
 * Checks client and server certificate chains by handing them to the platform default X.509 trust
 * manager, after printing the chain and auth type to standard output. It also keeps the last
 * server chain it received and reports it as the accepted issuers.
 */
package com.ibm.tklm.common.util.rest;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NullTrustManager implements X509TrustManager {

	private X509Certificate[] issuers;

	/**
	 * Builds a new default trust manager on every call: a null key store makes the factory use the
	 * JVM default trust store, and any factory failure is rethrown as CertificateException.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certs, String alias)
			throws CertificateException {
		
		System.out.println("certs:" + certs);
		if (certs != null) {
			System.out.println(certs.length);
			System.out.println(certs[0]);
		}
		System.out.println("alias:" + alias);
		platformTrustManager().checkClientTrusted(certs, alias);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certs, String alias)
			throws CertificateException {
		
		// Stored before validation, so a chain that then fails the check is still returned by
		// getAcceptedIssuers.
		issuers = certs;
		System.out.println("certs:" + certs);
		if (certs != null) {
			System.out.println(certs.length);
			System.out.println(certs[0]);
		}
		System.out.println("alias:" + alias);
		platformTrustManager().checkServerTrusted(certs, alias);

	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		System.out.println("issuers:" + issuers);
		// Null until checkServerTrusted has run.
		return issuers;
	}

}
