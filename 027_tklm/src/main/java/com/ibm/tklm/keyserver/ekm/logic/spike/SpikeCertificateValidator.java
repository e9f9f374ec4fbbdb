/*
 * Decides whether an X.509 certificate or chain is trusted for SPIKE clients. isTrusted rejects
 * certificates outside their validity dates, then defers to the superclass check. Only if that
 * says no does it search stored certificate metadata for active, trusted SPIKE-client entries and
 * load each by alias from the key server's key store. A certificate is accepted when a stored
 * certificate is its issuer and verifies its signature, or when it equals a stored certificate.
 * isTrustedChain applies isTrusted from the leaf upward, stopping at the first trusted link or the
 * first broken issuer link.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.logic.KeyGroupLoader;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class SpikeCertificateValidator extends KeyGroupLoader  {

	private static String className = SpikeCertificateValidator.class.getName();
	private static final String[] strings;
	/**
	 * Static, so all instances share the key server and certificate service set by the most
	 * recently constructed validator; isTrusted reads the key store through this field.
	 */
	private static EkmManager keyServer = null;
	protected static CertificateOperationService certService = null;	
	

	static {
		strings = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
		};
		className = SpikeCertificateValidator.class.getName();
		keyServer = null;
	}

	// Decodes an XOR-masked string literal.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 53;
				break;
			case 1:
				key = 66;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 58;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	 
	
	public SpikeCertificateValidator(EkmManager keyServer) throws KLMException {
		super(keyServer);
		debug.entry(strings[1], className, strings[0]);
		SpikeCertificateValidator.keyServer = keyServer;

		certService = ServiceFactory.getCertOperationService();
		debug.exit(strings[1], className, strings[0]);

	}

	@Override
	public boolean isTrusted(X509Certificate x509) throws KLMException {

		try {
			// Expired or not-yet-valid certificates fail here with KLMException before any trust
			// lookup, so they never reach the superclass check.
			x509.checkValidity();
		} catch (CertificateException e) {
			throw new KLMException(e);
		}

		// The superclass result short-circuits; the key-store search below runs only when it
		// returns false.
		boolean isTrusted = super.isTrusted(x509);
		if(isTrusted) {
			debug.exit(strings[1], className, strings[6], isTrusted);
			return isTrusted;
		}
		debug.trace(strings[1], className, strings[5], strings[4]);


		String issuerDN = x509.getIssuerDN().toString();
		debug.trace(strings[1], className, strings[3], issuerDN);
		try {
			EkmKeyManager.getInstance();
			KLMCertificate search = new KLMCertificate();
			// With no key store the search is skipped and control falls through to the final
			// return false.
			KeyStore keyStore = keyServer.getKeyStore();
			if(keyStore != null) {
				// The search template restricts results to active, trusted certificates of the
				// SPIKE-client device type.
				search.setDeviceType(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
				search.setTrusted(KLMCertificate.TRUSTED);
				search.setState(KeyState.ACTIVE);

				CertificateSearchAction searchAction = new CertificateSearchAction(this, search);
				// The search runs under the system identity; a null or empty result returns false
				// at once.
				Collection<KLMCertificate> trustCertificates = (Collection<KLMCertificate>) ContextManagerFactory.getInstance().runAsSystem(searchAction);
				if(trustCertificates != null && !trustCertificates.isEmpty()) {
					debug.trace(strings[1], className, strings[5], strings[17] + trustCertificates.size());

					for(KLMCertificate trust : trustCertificates) {
						debug.trace(strings[1], className, strings[16], strings[15] + trust.getAlias() + strings[14] + trust.getIssuer());
						// Metadata names certificates by alias; an alias with no entry in the key
						// store is skipped rather than failing the check.
						X509Certificate trustCert = (X509Certificate) keyStore.getCertificate(trust.getAlias());
						if(trustCert == null) {
							debug.trace(strings[1], className, strings[5], strings[13] + trust.getAlias() + strings[12]);
							continue;
						}
						// Issuer match is by X.500 principal; a signature that fails to verify is
						// only traced and the loop tries the next stored certificate.
						if(x509.getIssuerX500Principal().equals(trustCert.getSubjectX500Principal())) {
							debug.trace(strings[1], className, strings[11], strings[10] + trust.getAlias());
							PublicKey trustKey = trustCert.getPublicKey();
			
							try {
								x509.verify(trustKey);
								debug.exit(strings[1], className, strings[9], true);
								return true;
							} catch (Exception e) {
								debug.trace(strings[1], className, strings[9], e);
							}
						} else if(x509.getSubjectX500Principal().equals(trustCert.getSubjectX500Principal())) {
							debug.trace(strings[1], className, strings[11], strings[8] + trust.getAlias());
							// Same subject alone is not enough; the whole certificate must equal
							// the stored one, which compares encoded forms.
							if(trustCert.equals(x509)) {
								debug.exit(strings[1], className, strings[7], true);
								return true;
							}
						}
					}
				} else {
					debug.trace(strings[1], className, strings[5], strings[2]);
					return false;
				}
				
			}
		} catch(Exception e) {
			debug.trace(strings[1], className, strings[9], e);
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit(strings[1], className, strings[5], false);
		return false;
	}



	@Override
	public boolean isTrustedChain(X509Certificate[] chain) throws KLMException {
		// Example: for [leaf, intermediate, root], if the leaf is untrusted but signed by the
		// intermediate, the intermediate is checked next; if it is trusted the result is true.
		boolean isTrusted = false;
		for(int i = 0; i < chain.length; i++) {
			X509Certificate x509 = chain[i];
			isTrusted = isTrusted(x509);
			if(isTrusted) {
				break;
			}
			// A broken link ends the walk, so a trusted certificate beyond the break cannot vouch
			// for the leaf.
			if(i + 1 < chain.length && !isIssuedBy(x509, chain[i + 1])) {
				break;
			}
		}
		return isTrusted;
	}

	private static boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		if(!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		boolean[] keyUsage = issuer.getKeyUsage();
		// getBasicConstraints returns -1 for non-CA certificates; when key usage is present, bit 5
		// (keyCertSign) must be set, while absent key usage does not block.
		if(issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			return false;
		}
		try {
			// Any verification exception, whatever its kind, becomes false here.
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}



	static KMSDebug getDebug(SpikeCertificateValidator obj) {
		return obj.debug;
	}

	static String getClassName() {
		return className;
	}
}
