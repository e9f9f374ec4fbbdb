package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;
import com.ibm.tklm.keyserver.ekm.logic.TrustStoreValidator;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

/**
 * Trust checker that also accepts certificates matching an active, trusted
 * SPIKE client certificate in the key store.
 */
public class SpikeCertificateValidator extends TrustStoreValidator {
	private static String className = SpikeCertificateValidator.class.getName();
	private static EkmKeyServer keyStoreSource = null;
	protected static CertificateOperationService certOperationService = null;

	private static final String[] messages4;

	static {
		// Decodes the message table.
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 16;
		int position = -1;
		int key = 10;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 3;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 11;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '"';
			position = -1;
			key = 109;
			lastPart = true;
		}
		messages4 = decoded;
	}

	public SpikeCertificateValidator(EkmKeyServer keyStoreSource)
			throws KLMException {
		super(keyStoreSource);
		debug.entry(messages4[3], className, messages4[13]);

		SpikeCertificateValidator.keyStoreSource = keyStoreSource;
		certOperationService = ServiceFactory.getCertOperationService();
		debug.exit(messages4[3], className, messages4[7]);
	}

	/**
	 * Checks whether the certificate is trusted.
	 * 
	 * @param c certificate to be checked.
	 * @throws KLMException If an error occurs while searching the stored certificates.
	 * @return boolean to indicate the cert is trusted.
	 */
	@Override
	public boolean isTrusted(final X509Certificate c) throws KLMException {

		boolean result = super.isTrusted(c);

		if (result) {
			debug.exit(messages4[9], className, messages4[6], result);

			return (result);
		}
		debug.trace(messages4[3], className, messages4[15], messages4[21]);
		debug.trace(messages4[3], className, messages4[16], c
				.getIssuerDN().toString());

		boolean zMakesNoSense = false;

		try {
			KeyManager2.initialize();
			KLMCertificate search = new KLMCertificate();
			KeyStore kS = keyStoreSource.getKeyStore();
			if (kS != null) {

				search.setDeviceType(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
				search.setTrusted(KLMCertificate.TRUSTED);
				search.setState(KeyState.ACTIVE);

				CertificateSearchAction csa = new CertificateSearchAction(
						this, search	);

				Collection klmCerts = null;
				klmCerts = (Collection) ContextManagerFactory
						.getInstance().runAsSystem(csa);

				if (klmCerts != null && !klmCerts.isEmpty()) {

					debug.trace(messages4[3], className,
							messages4[11],
							messages4[18]
									+ klmCerts.size());
					for (Iterator ix = klmCerts.iterator(); ix.hasNext();) {
						KLMCertificate kLMCrt = (KLMCertificate) ix.next();

						debug.trace(messages4[3], className,
								messages4[12],
								messages4[20]
										+ kLMCrt.getAlias() + messages4[8]
										+ kLMCrt.getIssuer());

						X509Certificate di_crt = (X509Certificate) kS
								.getCertificate(kLMCrt.getAlias());
						if (di_crt == null) {

							debug.trace(messages4[3], className,
									messages4[11],
									messages4[22]
											+ kLMCrt.getAlias()
											+ messages4[19]);
							continue;
						}

						// 1. partial trust test
						// Case A: incoming IssuerDN = storedSubjectDN
						if (false == c.getIssuerX500Principal().equals(
								di_crt.getSubjectX500Principal())) {

							// 2. partial trust test
							// Case B: both subjectDNs are equal
							if (c.getSubjectX500Principal().equals(
									di_crt.getSubjectX500Principal())) {

								debug.trace(messages4[3], className,
										messages4[10],
										messages4[4]
												+ kLMCrt
														.getAlias());
								if (di_crt.equals(c)) {
									debug
											.exit(messages4[3],
													className,
													messages4[5],
													true);
									return true;
								}

							}// continue the loop
							continue;
						}
						debug.trace(messages4[3], className,
								messages4[2],
								messages4[17]
										+ kLMCrt.getAlias());

						PublicKey pK = di_crt.getPublicKey();
						try {
							c.verify(pK);
						} catch (Exception e2) {
							debug.trace(messages4[3], className,
									messages4[14],
									e2);
							continue;
						}

						debug.exit(messages4[3], className,
								messages4[0], true);
						return true;

					}
				} else {
					debug.trace(messages4[3], className,
							messages4[11],
							messages4[1]);
					return zMakesNoSense;
				}

			}
		} catch (Exception e21) {
			debug.trace(messages4[3], className,
					messages4[14],
					e21);
			e21.printStackTrace();
			throw new KLMException(e21);
		}

		debug.exit(messages4[3], className, messages4[11],
				zMakesNoSense);
		return zMakesNoSense;
	}

	/**
	 * Called to test for trusted status of one or more chained certificates.
	 * 
	 * @param cs X509Certificate array containing certificate chain
	 * @return true if any of the certificates is trusted and the certificates
	 *         before it in the array form a signed chain up to it.
	 * @throws KLMException If an error occurs.
	 */
	@Override
	public boolean isAnyTrusted(final X509Certificate[] cs) throws KLMException {

		for (int i = 0; i < cs.length; i++) {
			if (isChainedTo(cs, i) && isTrusted(cs[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks that each certificate from the first up to the given index is
	 * issued and signed by the certificate that follows it.
	 */
	private static boolean isChainedTo(final X509Certificate[] cs, int end) {
		for (int j = 1; j <= end; j++) {
			if (!cs[j - 1].getIssuerX500Principal().equals(
					cs[j].getSubjectX500Principal())) {
				return false;
			}
			boolean[] keyUsage = cs[j].getKeyUsage();
			if (cs[j].getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
				return false;
			}
			try {
				cs[j - 1].verify(cs[j].getPublicKey());
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	static String getClassName() {
		return className;
	}

	static KMSDebug getDebug(SpikeCertificateValidator validator) {
		return validator.debug;
	}

}
