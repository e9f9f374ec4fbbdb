/*
 * Checks that PkSsCertFactory.newSsCert turns one shared 2048-bit RSA key pair into a self-signed
 * certificate that carries the requested names, usages and validity. It also checks that bad
 * requests are rejected, each with its own message constant. The key pair is generated once before
 * all tests, and every certificate is made through the make helper, which fixes the arguments no
 * test varies. The first test also stores the certificate in an in-memory PKCS12 keystore and
 * reads it back.
 */
package com.ibm.tklm.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.certclient.base.PkException;
import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.certclient.util.PkSsCertificate;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Self-signed certificates made by PkSsCertFactory from a given key pair. */
class PkSsCertFactoryTest {

	/**
	 * Set once by makeKeyPair before any test runs; the factory signs with it and the checks
	 * verify against it, so every test depends on that setup having run.
	 */
	static KeyPair rsa;

	@BeforeAll
	static void makeKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		rsa = g.generateKeyPair();
	}

	private static PkSsCertificate make(String sigAlg, String dn, int days, Date notBefore, List<String> altNames,
			List<String> kUsage, List<String> extKUsage, boolean ca) throws PkRejectionException {
		// Passes 0, null, false and empty strings for the arguments the tests never vary, and
		// always signs with the shared pair rsa.
		return PkSsCertFactory.newSsCert(0, null, sigAlg, dn, days, notBefore, false, altNames, kUsage, extKUsage,
				"", rsa, ca, "");
	}

	@Test
	void signedCertificateCarriesTheRequestedExtensionsAndGoesIntoAKeystore() throws Exception {
		// The usage names are in mixed case, so this shows the factory accepts them in any case;
		// the null among the alternative names is dropped, since only three names come back below.
		PkSsCertificate cert = make("SHA256withRSA", "CN=kms.test, OU=Dev, O=Acme, C=US", 30, null,
				Arrays.asList("admin@kms.test", "kms.test", null, "127.0.0.1"),
				Arrays.asList("DIGITAL_SIGNATURE", "key_encipherment"), Arrays.asList("serverauth_id", "ClientAuth_Id"),
				true);
		X509Certificate x = cert.getCertificate();
		// Throws unless the signature checks against the pair's own public key; with issuer equal
		// to subject below, that makes the certificate self-signed.
		x.verify(rsa.getPublic());
		assertSame(rsa.getPrivate(), cert.getKey());
		assertEquals(3, x.getVersion());
		assertEquals("SHA256withRSA", cert.getSigAlg());
		assertEquals("CN=kms.test, OU=Dev, O=Acme, C=US", cert.getSubjectName());
		assertEquals(x.getSubjectX500Principal(), x.getIssuerX500Principal());
		// Thirty days is 30*24*60*60*1000 = 2,592,000,000 ms between notBefore and notAfter, with
		// one second of tolerance.
		assertEquals(30L * 24 * 60 * 60 * 1000, x.getNotAfter().getTime() - x.getNotBefore().getTime(), 1000);
		// Java indexes key usage bits as X.509 does: 0 is digitalSignature, 1 nonRepudiation and 2
		// keyEncipherment, so only the two requested bits are set.
		assertTrue(x.getKeyUsage()[0] && x.getKeyUsage()[2] && !x.getKeyUsage()[1]);
		// These are the standard serverAuth and clientAuth identifiers, in the order they were
		// requested.
		assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.1", "1.3.6.1.5.5.7.3.2"), x.getExtendedKeyUsage());
		// Java reports each alternative name as [type, value], where 1 is an e-mail name, 2 a DNS
		// name and 7 an IP address; the factory chose each type from the form of the string.
		assertEquals("[[1, admin@kms.test], [2, kms.test], [7, 127.0.0.1]]", x.getSubjectAlternativeNames().toString());
		// Java returns MAX_VALUE for a CA with no path length limit, which comes from ca=true.
		assertEquals(Integer.MAX_VALUE, x.getBasicConstraints());
		assertEquals(20, cert.getSubjectKeyIdentifier().length);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty store; a KeyStore throws on any use before it is
		// loaded.
		ks.load(null, null);
		cert.setToKeyStore("self", "pass", ks);
		assertArrayEquals(x.getEncoded(), ks.getCertificate("self").getEncoded());
		// An empty alias is refused, and the exception's message is the constant itself rather
		// than rendered text.
		PkException e = assertThrows(PkException.class, () -> cert.setToKeyStore("", "pass", ks));
		assertEquals(PkNLSConstants.HTTP_BAD_OR_MISSING_ALIAS, e.getMessage());
	}

	@Test
	void badRequestsAreRejected() {
		// Each call fails one check and gets its own constant: a real but unsupported algorithm,
		// an unknown algorithm name, zero days of validity, a subject that is not a distinguished
		// name, and a key usage the factory refuses.
		assertEquals(PkNLSConstants.INCORRECT_SIGNATURE_ALGORITHM, assertThrows(PkRejectionException.class,
				() -> make("SHA224withRSA", "CN=a", 1, null, null, null, null, false)).getMessage());
		assertEquals(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION, assertThrows(PkRejectionException.class,
				() -> make("NoSuchAlg", "CN=a", 1, null, null, null, null, false)).getMessage());
		assertEquals(PkNLSConstants.VALIDITY_PERIOD_NOT_ALLOWED, assertThrows(PkRejectionException.class,
				() -> make("SHA256withRSA", "CN=a", 0, null, null, null, null, false)).getMessage());
		assertEquals(PkNLSConstants.INVALID_SUBJECT_NAME, assertThrows(PkRejectionException.class,
				() -> make("SHA256withRSA", "not a name", 1, null, null, null, null, false)).getMessage());
		assertEquals(PkNLSConstants.INVALID_ATTRIBUTE, assertThrows(PkRejectionException.class,
				() -> make("SHA256withRSA", "CN=a", 1, null, null, Arrays.asList("crl_sign"), null, false)).getMessage());
		// A start date four days in the past is refused; only the exception type is checked, not
		// its message.
		Date fourDaysAgo = new Date(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
		assertThrows(PkRejectionException.class,
				() -> make("SHA256withRSA", "CN=a", 1, fourDaysAgo, null, null, null, false));
	}
}
