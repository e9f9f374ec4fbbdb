/*
 * Builds PKCS #10 requests with PkEeCertReqFactory from one RSA key pair made before all tests,
 * then parses the encoded request back to check its subject, public key and signature, and checks
 * that an unknown key usage is refused.
 */
package com.ibm.tklm.server.api.spi.impl.certclient.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.certclient.PkEeCertReqTransaction;
import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.pkcs10.CertificationRequest;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PKCS #10 requests made by PkEeCertReqFactory for a given key pair. */
class PkEeCertReqFactoryTest {

	static KeyPair rsa;

	@BeforeAll
	static void makeKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		rsa = g.generateKeyPair();
	}

	@Test
	void requestNamesTheSubjectCarriesTheKeyAndIsSignedByIt() throws Exception {
		// The subject CN and the separate base DN are joined, CN first, into the request's
		// subject, as the next check shows.
		PkEeCertReqTransaction req = PkEeCertReqFactory.newCertRequest(2048, "CN=kms.test", 365, "RSA",
				"SHA256withRSA", false, Arrays.asList(null, "kms.test"), Arrays.asList("digital_signature"),
				Arrays.asList("ServerAuth_Id"), null, null, "OU=Dev,O=Acme,C=US", rsa);
		byte[] encoded = req.getPKCS10CertReq();

		CertificationRequest parsed = new CertificationRequest(encoded);
		assertEquals(new X500Principal("CN=kms.test,OU=Dev,O=Acme,C=US"),
				parsed.getCertRequestInfo().getSubjectName().asX500Principal());
		assertArrayEquals(rsa.getPublic().getEncoded(), parsed.getCertRequestInfo().getSubjectPublicKeyInfo());
		// assertSame shows the factory uses the given pair itself rather than generating a new one
		// from the 2048 key size.
		assertSame(rsa.getPublic(), req.getPublicKey());
		assertSame(rsa.getPrivate(), req.getPrivateKey());

		// A PKCS #10 request is a sequence of three parts, the request info, the signature
		// algorithm and the signature, and the signature covers the DER encoding of the first
		// part.
		DerValue[] parts = new DerInputStream(encoded).getSequence(3);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(rsa.getPublic());
		verifier.update(parts[0].toByteArray());
		assertTrue(verifier.verify(parsed.getSignature()));
	}

	@Test
	void unknownKeyUsageIsRefused() {
		PkRejectionException e = assertThrows(PkRejectionException.class,
				() -> PkEeCertReqFactory.newCertRequest(2048, "CN=kms.test", 365, "RSA", "SHA256withRSA", false,
						null, Arrays.asList("sign_everything"), null, null, null, null, rsa));
		// The exception message is the NLS constant itself, not text built from it.
		assertEquals(PkNLSConstants.CERT_BAD_KEY_USAGE, e.getMessage());
	}
}
