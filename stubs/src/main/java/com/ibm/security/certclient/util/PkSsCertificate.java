// Stand-in for com.ibm.security.certclient.util.PkSsCertificate (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient.util;

import com.ibm.security.certclient.base.PkException;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/** A self-signed certificate together with its key pair. */
public interface PkSsCertificate {

	PrivateKey getKey();

	X509Certificate getCertificate();

	PublicKey getPublicKey();

	String getSubjectName();

	String getSigAlg();

	byte[] getSubjectKeyIdentifier();

	void setToKeyStore(String alias, String password, KeyStore ks) throws PkException;
}
