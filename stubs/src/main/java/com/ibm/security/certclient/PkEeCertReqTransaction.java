// Stand-in for com.ibm.security.certclient.PkEeCertReqTransaction (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient;

import java.security.PrivateKey;
import java.security.PublicKey;

/** A PKCS #10 certificate request together with the key pair it was made for. */
public interface PkEeCertReqTransaction {

	byte[] getPKCS10CertReq();

	PublicKey getPublicKey();

	PrivateKey getPrivateKey();
}
