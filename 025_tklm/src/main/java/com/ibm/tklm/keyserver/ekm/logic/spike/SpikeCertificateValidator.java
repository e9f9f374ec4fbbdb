/*
 * Decides whether a peer's X.509 certificate is trusted, adding a check of its own after the
 * inherited trust store check fails. The extra check searches, as system, for stored certificate
 * records that are marked trusted, active and of the SPIKE client device type. It then loads each
 * matching certificate from the key server's keystore by alias. The peer certificate is accepted
 * if it is byte-identical to a stored certificate with the same subject, or if a stored
 * certificate named as its issuer verifies its signature. isAnyTrusted applies this check along a
 * chain and also requires the chain to link back to the leaf.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;
import com.ibm.tklm.keyserver.ekm.logic.CertificateTrustStore;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public class SpikeCertificateValidator extends CertificateTrustStore {

	/**
	 * These fields are static, so every instance shares them and each constructor call overwrites
	 * them; isTrusted reads the keystore of whichever manager was stored last.
	 */
	private static KeyServerManager context;
	protected static CertificateOperationService certService;
	private static String blobName;
	
	/**
	 * Runs the base trust store setup, then stores the manager whose keystore isTrusted searches
	 * and fetches the certificate service.
	 */
	public SpikeCertificateValidator(KeyServerManager context) throws KLMException {
		super(context);

		debug.entry(_blobStrings(14),  blobName, _blobStrings(5));

		this.context = context;

		certService = ServiceFactory.getCertOperationService();
		
		debug.exit(_blobStrings(14),  blobName, _blobStrings(20));
	}

	@Override
	public boolean isTrusted(X509Certificate cert) throws KLMException {

		// The SPIKE-specific search runs only when the inherited check has already rejected the
		// certificate.
		boolean trusted = super.isTrusted(cert);

		if(trusted) {
			debug.exit(_blobStrings(7), blobName, _blobStrings(0), trusted);
			return trusted;
		}

		String methodName = _blobStrings(2);
		debug.trace(_blobStrings(14), blobName, methodName, _blobStrings(21));

		debug.trace(_blobStrings(14), blobName, _blobStrings(11), cert.getIssuerDN().toString());

		try {
			KeyManager2.initialize();
			KLMCertificate klmCert = new KLMCertificate();

			KeyStore ks = context.getKeyStore();

			// With no keystore nothing is searched, and control falls through to the final return
			// of false.
			if(ks != null) {
				// These three fields form the search template, so only records that are SPIKE
				// client, trusted and ACTIVE are returned.
				klmCert.setDeviceType(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
				klmCert.setTrusted(KLMCertificate.TRUSTED);

				klmCert.setState(KeyState.ACTIVE);

				TrustedCertSearch search = new TrustedCertSearch(this, klmCert);

				// run the search for stored trusted certificates as system
				Collection<KLMCertificate> results = (Collection<KLMCertificate>)

						PrivilegedExceptionActionExecutionHelper.getInstance().
						runAsSystem(search);

				if(results != null && !results.isEmpty()) {

					debug.trace(_blobStrings(14), blobName, _blobStrings(6), 
							_blobStrings(12) + results.size());

					Iterator<KLMCertificate> it = results.iterator();

					while(it.hasNext()) {

						KLMCertificate foundCert = it.next();

						debug.trace(_blobStrings(14), blobName, _blobStrings(8), 
								_blobStrings(15) + foundCert.getAlias() + _blobStrings(3) + foundCert.getIssuer());

						X509Certificate keyStoreCert = null;
						// The search result holds only record data; the certificate itself comes
						// from the keystore by alias, and aliases missing there are skipped.
						keyStoreCert = (X509Certificate) ks.getCertificate(foundCert.getAlias());

						if (keyStoreCert == null) {
							debug.trace(_blobStrings(14), blobName, _blobStrings(6), 
									_blobStrings(4) + foundCert.getAlias() + _blobStrings(22));
							continue;
						}

						// Example: a peer issued by CN=A next to a stored cert with subject CN=A
						// takes the signature branch. A peer whose own subject is CN=B next to a
						// stored CN=B takes the identity branch. Any other pairing is skipped.
						if(!cert.getIssuerX500Principal().equals(keyStoreCert.getSubjectX500Principal())) {

							// same subject: only an identical certificate is trusted
							if(cert.getSubjectX500Principal().equals(keyStoreCert.getSubjectX500Principal())) {

								debug.trace(_blobStrings(14), blobName, _blobStrings(16), 
										_blobStrings(17) + foundCert.getAlias());

								// Certificate.equals compares encoded forms, so a reissued
								// certificate with the same subject but a different encoding is
								// not accepted.
								if(keyStoreCert.equals(cert)) {

									debug.exit(_blobStrings(14), blobName, _blobStrings(18), true);
									return true;
								}
							}
						} else {

							// issued by the stored certificate: check the signature
							debug.trace(_blobStrings(14), blobName, _blobStrings(19), 
									_blobStrings(10) + foundCert.getAlias());

							PublicKey storedCertKey = keyStoreCert.getPublicKey();

							try {
								// verify throws when the stored key did not sign the peer
								// certificate; that is caught below and the loop moves on to the
								// next stored certificate.
								cert.verify(storedCertKey);

								debug.exit(_blobStrings(14), blobName, _blobStrings(13), true);
						        return true;

							} catch (Exception e2) {
								debug.trace(_blobStrings(14), blobName, _blobStrings(9), e2);
							}
						}
					}
				} else {
					debug.trace(_blobStrings(14), blobName, _blobStrings(6), _blobStrings(1));
					return false;
				}
			}

		} catch (Exception e1) {
			// Any failure, including a failed search or keystore access, is raised as KLMException
			// rather than reported as untrusted.
			debug.trace(_blobStrings(14), blobName, _blobStrings(9), e1);
			e1.printStackTrace();
			throw new KLMException(e1);
		}


		// Reached when the keystore is null or when no stored certificate matched or verified.
		debug.exit(_blobStrings(14), blobName, _blobStrings(6), false);

		return false;
	}

	@Override
	public boolean isAnyTrusted(X509Certificate[] certChain) throws KLMException {

		// Index 0 is the leaf. Example: for [leaf, intermediate, root] with only the intermediate
		// trusted, i=1 succeeds if the leaf is properly issued by it. An empty chain returns
		// false.
		for (int i = 0; i < certChain.length; i++) {

			if (isTrusted(certChain[i]) && isLinkedToLeaf(certChain, i)) {
				return true;
			}
		}
		return false;
	}

	// each certificate up to the given index must be issued and signed by the next one
	private static boolean isLinkedToLeaf(X509Certificate[] certChain, int index) {
		// For index 0 the loop body never runs, so a trusted leaf alone is enough.
		for (int j = 0; j < index; j++) {
			if (!certChain[j].getIssuerX500Principal().equals(certChain[j + 1].getSubjectX500Principal())) {
				return false;
			}
			boolean[] keyUsage = certChain[j + 1].getKeyUsage();
			// A negative basic constraints value means the issuer is not a CA. keyUsage[5] is
			// keyCertSign, and a missing key usage extension (null) is allowed.
			if (certChain[j + 1].getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
				return false;
			}
			try {
				certChain[j].verify(certChain[j + 1].getPublicKey());
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	static private String _blobStrings(int index) {
	return _strings[index];
	}

	static String getClassName() {
		return blobName;
	}

	/**
	 * Gives other classes in this package access to the debug instance inherited from the
	 * superclass.
	 */
	static KMSDebug debugOf(SpikeCertificateValidator t) {
	return t.debug;
	}

	static private final String[] _strings;

	static {

		// Fills the 23-entry debug-string table by XORing each char with key ^ mask. After the
		// first segment, each segment's length is read from the char that follows the previous
		// segment. A second pass starts with key 9 and length 34, and the loop ends after that
		// pass.
		String[] strings = new String[23];
		int count = 0;
		String cryptoBytes = "";
		int maxLen = "".length();
		int partLen = 33;
		int off = -1;
		int key = 50;
		boolean secondBlob = false;

		while (true) {
			off++;
			char[] buffer = cryptoBytes.substring(off, off + partLen).toCharArray();
			int localOff = 0;

			// each char is xored with the key and a value cycling with its position
			do {
				int mask;
				switch (localOff % 7) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 56;
					break;
				}
				buffer[localOff] = (char) (buffer[localOff] ^ (key ^ mask));
				localOff++;
			} while (localOff < buffer.length);

			strings[count++] = new String(buffer).intern();

			off += partLen;
			if (off < maxLen) {
				partLen = cryptoBytes.charAt(off);
			} else if (!secondBlob) {
				cryptoBytes = "";
				maxLen = "".length();
				partLen = 34;
				off = -1;
				key = 9;
				secondBlob = true;
			} else {
				break;
			}
		}

		_strings = strings;
		// blobName labels this class in every debug call; context stays null until a constructor
		// runs.
		blobName = SpikeCertificateValidator.class.getName();
		context = null;
	}

}
