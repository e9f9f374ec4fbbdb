package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EkmManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CertificateTrustStore {

	/**
	 * The encoded string table, decoded once at class initialization.
	 */
	private static final String[] STRINGS = decodeStrings();

	/**
	 * The debug utility for the key server.
	 */
	protected KMSDebug debug = KMSDebug.getInstance();

	/**
	 * The reference to the audit utility.
	 */
	protected static Audit audit;

	protected static final String component = STRINGS[35];

	public static final String keyStoreType = STRINGS[46];

	public static final String keyStoreLabel = STRINGS[42];

	/**
	 * The key store instance handling the trust store operations.
	 */
	protected static KeyStore keyStore;

	/**
	 * The NLS properties resource bundle.
	 */
	protected static final PropertyResource messages = new PropertyResource(
			STRINGS[41]);

	/**
	 * Decodes the packed string segments. Each segment is a sequence of
	 * chunks, every chunk after the first being preceded by its length.
	 */
	private static String[] decodeStrings() {
		String[] table = new String[47];
		int count = 0;
		String[] packedSegments = { "", "" };
		char[] firstLengths = { '\u0007', '\n' };
		int[] segmentKeys = { 40, 99 };
		for (int segment = 0; segment < packedSegments.length; segment++) {
			String packed = packedSegments[segment];
			int chunkLength = firstLengths[segment];
			int pos = -1;
			while (true) {
				pos++;
				table[count++] = decodeChunk(
						packed.substring(pos, pos + chunkLength),
						segmentKeys[segment]);
				pos += chunkLength;
				if (pos >= packed.length()) {
					break;
				}
				chunkLength = packed.charAt(pos);
			}
		}
		return table;
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 71;
				break;
			case 2:
				mask = 32;
				break;
			case 3:
				mask = 70;
				break;
			case 4:
				mask = 40;
				break;
			case 5:
				mask = 121;
				break;
			default:
				mask = 63;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Load the key store.
	 * 
	 * @throws KLMException
	 */
	private void loadKeyStore() throws KLMException {

		debug.entry(STRINGS[9], component, STRINGS[23]);

		try {

			if (keyStore != null) {
				return;
			}

			String ksLoc = EncryptionManager.getKeystoreDir() + File.separator
					+ STRINGS[1];

			debug.trace(STRINGS[9], component, STRINGS[23], STRINGS[13]
					+ ksLoc);

			File ksFile = new File(ksLoc);
			keyStore = KeyStore.getInstance(STRINGS[37],
					TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);

			if (!ksFile.exists()) {
				debug.trace(STRINGS[9], component, STRINGS[44], ksLoc);
				try {
					if (audit.isOn(STRINGS[2], STRINGS[34])) {
						Runtime_Event event = new Runtime_Event(this,
								STRINGS[24], messages.getString(STRINGS[18]),
								false);
						event.setAuditMsg(ksLoc);
						audit.record(event);
					}
				} catch (KLMException e) {
					// auditing failures are ignored
				}
				throw new KLMException(STRINGS[8]);
			}

			debug.trace(STRINGS[9], component, STRINGS[10], STRINGS[25]);

			FileInputStream ksIS = new FileInputStream(ksLoc);
			keyStore.load(ksIS, TrustStore.getPassword());
			ksIS.close();

			debug.exit(STRINGS[9], component, STRINGS[16]);

		} catch (Exception e) {
			keyStore = null;
			try {
				if (audit.isOn(STRINGS[43], STRINGS[0])) {
					Runtime_Event event = new Runtime_Event(this, STRINGS[14],
							messages.getString(STRINGS[29]), false);
					event.setAuditMsg(e.getLocalizedMessage());
					audit.record(event);
				}
			} catch (KLMException ex) {
				// auditing failures are ignored
			}
			debug.trace(STRINGS[9], component, STRINGS[23], e);
			throw new KLMException(STRINGS[27] + e.getLocalizedMessage());
		}

		try {
			if (audit.isOn(STRINGS[43], STRINGS[30])) {
				Runtime_Event event = new Runtime_Event(this, STRINGS[14],
						messages.getString(STRINGS[31]), true);
				audit.record(event);
			}
		} catch (KLMException e) {
			// auditing failures are ignored
		}

		debug.exit(STRINGS[9], component, STRINGS[23]);
	}

	private void initialize() throws IOException, CertificateException,
			KLMException {

		try {
			loadKeyStore();
		} catch (Exception e) {
			debug.trace(STRINGS[36], STRINGS[6], STRINGS[19], e);
		}

	}

	/**
	 * Creates the trust store and loads the key store; failures are only
	 * traced.
	 * 
	 * @throws KLMException
	 */
	public CertificateTrustStore(EkmManager manager) throws KLMException {

		debug.entry(STRINGS[9], component, STRINGS[38]);

		try {
			audit = Audit.getInstance();
			initialize();
			
		} catch (Exception e) {
			debug.trace(STRINGS[9], component, STRINGS[20], STRINGS[11]
					+ e);
		}

		debug.exit(STRINGS[9], component, STRINGS[4]);

	}

	/**
	 * This method returns an array of byte arrays representing the public keys
	 * of the certificate entries in the key store.
	 * 
	 * @return The array of public keys or null.
	 * @throws KeyStoreException
	 */
	public byte[][] getPublicKeys() throws KeyStoreException {

		byte[][] publicKeys = null;

		try {

			Enumeration<String> ksEntries = keyStore.aliases();
			List<PublicKey> pubKeys = new ArrayList<>();
			X509Certificate serverCert = null;

			while (ksEntries.hasMoreElements()) {
				String alias = ksEntries.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					serverCert = (X509Certificate) keyStore
							.getCertificate(alias);
					pubKeys.add(serverCert.getPublicKey());
				}
			}

			if (!pubKeys.isEmpty()) {
				publicKeys = new byte[pubKeys.size()][];
				for (int i = 0; i < pubKeys.size(); i++) {
					publicKeys[i] = pubKeys.get(i).getEncoded();
				}
			}

		} catch (KeyStoreException e) {

			debug.trace(STRINGS[9], component, STRINGS[22], e);
			throw e;
		}

		return publicKeys;

	}

	/**
	 * Determines whether input certificate can be trusted.
	 * 
	 * @param certificate
	 *            the certificate to check.
	 * @return true the certificate can be trusted, otherwise false.
	 */
	public boolean isTrusted(X509Certificate certificate) throws KLMException {

		debug.trace(STRINGS[9], component, STRINGS[12],
				certificate.toString());
		debug.trace(STRINGS[9], component, STRINGS[39],
				certificate.getIssuerDN().toString());

		try {
			certificate.checkValidity();
		} catch (CertificateExpiredException e) {
			debug.trace(STRINGS[9], component, STRINGS[3],
					e);
			throw new KLMException(
					STRINGS[21]);
		} catch (CertificateNotYetValidException e) {
			debug.trace(STRINGS[9], component, STRINGS[3],
					e);
			throw new KLMException(
					STRINGS[33]);
		}

		try {
			String alias;
			Enumeration<String> ksEntries = keyStore.aliases();
			X509Certificate trustedCert;

			while (ksEntries.hasMoreElements()) {
				alias = ksEntries.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					trustedCert = (X509Certificate) keyStore
							.getCertificate(alias);
					debug.trace(STRINGS[9], component,
							STRINGS[7],
							alias);
					debug.trace(STRINGS[9], component,
							STRINGS[26],
							trustedCert.toString());

					if (certificate.getIssuerX500Principal().equals(
							trustedCert.getSubjectX500Principal())) {
						debug.trace(STRINGS[9], component,
								STRINGS[40],
								STRINGS[5] + alias);
						PublicKey issuerPublicKey = trustedCert.getPublicKey();
						try {
							certificate.verify(issuerPublicKey);
							debug.exit(STRINGS[9], component,
									STRINGS[32], true);
							return true;
						} catch (Exception e_verify) {
							debug.trace(STRINGS[9], component,
									STRINGS[15], e_verify);
						}
					} else {
						if (certificate.getSubjectX500Principal().equals(
								trustedCert.getSubjectX500Principal())) {
							debug.trace(
									STRINGS[9],
									component,
									STRINGS[45],
									STRINGS[28] + alias);
							if (trustedCert.equals(certificate)) {
								debug.exit(STRINGS[9], component,
										STRINGS[17],
										true);
								return true;
							}
						}

					}
				}
			}
		} catch (Exception e) {
			debug.trace(STRINGS[9], component, STRINGS[3], e);
			throw new KLMException(e);
		}

		debug.exit(STRINGS[9], component, STRINGS[3], false);

		return false;
	}

	/**
	 * Determines whether the given certificate chain can be trusted.
	 * 
	 * @param certChain
	 *            the certificates to check, starting with the end entity
	 *            certificate.
	 * @return true, if one of the input certificates can be trusted and every
	 *         certificate before it is issued by the one that follows it,
	 *         otherwise false.
	 */
	public boolean isAnyTrusted(X509Certificate[] certChain)
			throws KLMException {

		try {
			for (int i = 0; i < certChain.length; i++) {
				if (isTrusted(certChain[i])) {
					return true;
				}
				if (i + 1 >= certChain.length
						|| !isIssuedBy(certChain[i], certChain[i + 1])) {
					break;
				}
			}
		} catch (KLMException e) {
			throw e;
		}

		return false;
	}

	private boolean isIssuedBy(X509Certificate certificate,
			X509Certificate issuer) {
		boolean[] keyUsage = issuer.getKeyUsage();
		if (!certificate.getIssuerX500Principal().equals(
				issuer.getSubjectX500Principal())
				|| issuer.getBasicConstraints() < 0
				|| (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			return false;
		}
		try {
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
