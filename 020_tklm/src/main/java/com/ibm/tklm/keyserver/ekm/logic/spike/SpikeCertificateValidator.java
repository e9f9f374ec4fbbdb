/*
 * Decides whether an X.509 certificate is trusted for SPIKE clients, on top of the inherited trust
 * store check. If that check fails, a query runs as the system for stored certificates that are
 * trusted, active and of the SPIKE client device type. Each hit is looked up by alias in the key
 * provider's key store. The input is accepted if a stored certificate is its issuer and its
 * signature verifies with that certificate's key, or if the two are equal. isAnyTrusted walks a
 * chain from the leaf upward and stops at the first link that is not a valid issuance.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;
import com.ibm.tklm.keyserver.ekm.logic.TrustedCertificateStore;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class SpikeCertificateValidator extends TrustedCertificateStore {
	private static String className7 = SpikeCertificateValidator.class.getName();
	protected static CertificateOperationService certOperationService;
	/**
	 * Static and set by every constructor call, so all instances use the key provider passed to
	 * the most recently built validator.
	 */
	private static EkmKeyServer keyProvider = null;
	private static final String[] strings;

	/*
	 * Decodes the packed string table: each segment is preceded by its length
	 * character and XOR-decoded with a per-part key and a 7-entry mask.
	 */
	static {
		String[] decoded = new String[23];
		int count = 0;
		String[] packed = { "", "" };
		char[] firstLengths = { '%', '*' };
		int[] keys = { 14, 22 };
		int[] mask = { 94, 56, 81, 18, 76, 25, 71 };
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int length = firstLengths[part];
			int start = 0;
			while (true) {
				char[] chars = source.substring(start, start + length).toCharArray();
				int index = 0;
				do {
					chars[index] ^= (char) (keys[part] ^ mask[index % 7]);
				} while (++index < chars.length);
				decoded[count++] = new String(chars).intern();
				int next = start + length;
				if (next >= source.length()) {
					break;
				}
				length = source.charAt(next);
				start = next + 1;
			}
		}
		strings = decoded;
	}

	/**
	 * Besides calling the parent constructor, fills both static fields; isTrusted depends on
	 * keyProvider having been set here.
	 */
	public SpikeCertificateValidator(EkmKeyServer aKeyProvider) throws KLMException {
		super(aKeyProvider);
		debug.entry(strings[19], className7, strings[20]);
		keyProvider = aKeyProvider;
		certOperationService = ServiceFactory.getCertOperationService();
		debug.exit(strings[2], className7, strings[11]);
	}

	@Override
	public boolean isTrusted(final X509Certificate certificate) throws KLMException {
		// A positive answer from the inherited store returns at once, so the key store query only
		// runs for certificates it rejects.
		boolean isTrusted = super.isTrusted(certificate);
		try {

			if (isTrusted) {
				debug.exit(strings[2], className7, strings[8], isTrusted);
				return isTrusted;
			}
		} catch (Exception e) {
			throw e;
		}

		debug.trace(strings[2], className7, strings[5], strings[16]);
		debug.trace(strings[2], className7, strings[10], certificate.getIssuerDN().toString());
		try {
			KeyManager2.initialize();
			final KLMCertificate klmCert = new KLMCertificate();
			KeyStore keyStore = keyProvider.getKeyStore();
			// With no key store, no stored certificate is checked and the method falls through to
			// the final false.
			if (keyStore != null) {
				// These three settings act as the query filter: SPIKE client device type, trusted,
				// and ACTIVE state.
				klmCert.setDeviceType(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
				klmCert.setTrusted(KLMCertificate.TRUSTED);
				klmCert.setState(KeyState.ACTIVE);
				CertificateQueryAction queryAction = new CertificateQueryAction(this, klmCert);
				Collection<KLMCertificate> certificates = (Collection<KLMCertificate>) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(
						queryAction);
				if (certificates != null && !certificates.isEmpty()) {
					debug.trace(strings[2], className7, strings[22], strings[0] + certificates.size());
					for (KLMCertificate keyCert : certificates) {
						debug.trace(strings[2], className7, strings[3], strings[9] + keyCert.getAlias() + strings[13]
								+ keyCert.getIssuer());
						// A stored alias can be missing from the key store; that gives null, and
						// the entry is skipped below.
						X509Certificate cert2 = (X509Certificate) keyStore.getCertificate(keyCert.getAlias());
						try {
							if (cert2 == null) {
								debug.trace(strings[2], className7, strings[22], strings[21] + keyCert.getAlias()
										+ strings[12]);
								continue;
							}
						} catch (Exception e) {
							throw e;
						}

						// When the stored certificate is the issuer, a failed signature check
						// moves on to the next stored certificate without trying the equality
						// match below.
						if (certificate.getIssuerX500Principal().equals(cert2.getSubjectX500Principal())) {
							debug.trace(strings[2], className7, strings[15], strings[6] + keyCert.getAlias());
							PublicKey cpk = cert2.getPublicKey();
							try {
								certificate.verify(cpk);
								debug.exit(strings[2], className7, strings[14], true);
								return true;
							} catch (Exception signatureException) {
								debug.trace(strings[2], className7, strings[1], signatureException);
							}
							continue;
						}
						try {
							// The equality match is only tried when the subjects are equal;
							// otherwise the next stored certificate is checked.
							if (certificate.getSubjectX500Principal().equals(cert2.getSubjectX500Principal())) {
								debug.trace(strings[2], className7, strings[17],
										strings[18] + keyCert.getAlias());
								
							}else{
								continue;
							}
						} catch (Exception e) {
							throw e;
						}
						if (cert2.equals(certificate)) {
							debug.exit(strings[2], className7, strings[4], true);
							return true;
						}
					}
				} else {
					debug.trace(strings[2], className7, strings[22], strings[7]);
					return false;
				}
			}
		} catch (Exception e) {
			debug.trace(strings[2], className7, strings[1], e);
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit(strings[2], className7, strings[22], false);
		return false;
	}

	@Override
	public boolean isAnyTrusted(X509Certificate[] certificates) throws KLMException {
		// For a chain [leaf, intermediate, root], an untrusted leaf leads on to the intermediate
		// only if isIssuedBy(leaf, intermediate) holds, and so on up the chain. An empty array
		// returns false.
		for (int i = 0; i < certificates.length; i++) {
			if (isTrusted(certificates[i]))
				return true;
			if (i + 1 < certificates.length && !isIssuedBy(certificates[i], certificates[i + 1]))
				break;
		}
		return false;
	}

	/**
	 * The issuer must be a CA (getBasicConstraints is -1 otherwise), and if it has key usage, bit
	 * 5 (keyCertSign) must be set. Any verification exception yields false.
	 */
	private static boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		boolean[] keyUsage = issuer.getKeyUsage();
		if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			return false;
		}
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String getClassName() {
		return className7;
	}

	static KMSDebug getDebug(SpikeCertificateValidator aJava13CertificateValidator) {
		return aJava13CertificateValidator.debug;
	}
}
