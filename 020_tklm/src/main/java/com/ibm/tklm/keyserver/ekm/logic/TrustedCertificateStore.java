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

/**
 * Wraps a key store of trusted signer certificates. Used to verify client
 * certificates.
 */

public class TrustedCertificateStore {

	protected KMSDebug debug = KMSDebug.getInstance();

	private void init() throws IOException, CertificateException, KLMException {
		try {
			loadKeyStore();
		} catch (Exception exeception) {
			debug.trace(strings[29], className, strings[25], exeception);
		}
	}

	private void loadKeyStore() throws KLMException {
		FileInputStream _fis = null;
		String _keyStoreFile = null;

		debug.entry(strings[29], className, strings[19]);

		try {
			if (keyStore != null) {
				return;
			}

			_keyStoreFile = EncryptionManager.getKeystoreDir() + File.separator + strings[36];

			debug.trace(strings[29], className, strings[19], strings[30] + _keyStoreFile);

			File f = new File(_keyStoreFile);

			keyStore = KeyStore.getInstance(strings[40], TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);

			if (!(f.exists())) {
				debug.trace(strings[29], className, strings[23], _keyStoreFile);
				try {
					if (audit.isOn(strings[5], strings[38])) {
						Runtime_Event runtime_Event = new Runtime_Event(this, strings[2], resources.getString(strings[13]),
								false);
						runtime_Event.setAuditMsg(_keyStoreFile);
						audit.record(runtime_Event);
					}
				} catch (KLMException e) {
				}
				throw new KLMException(strings[35]);
			}
			debug.trace(strings[29], className, strings[26], strings[16]);
			_fis = new FileInputStream(_keyStoreFile);
			keyStore.load(_fis, TrustStore.getPassword());
			_fis.close();

			debug.exit(strings[29], className, strings[46]);
		} catch (Exception e) {
			keyStore = null;
			try {
				if (audit.isOn(strings[3], strings[31])) {
					Runtime_Event runtime_Event = new Runtime_Event(this, strings[7], resources.getString(strings[41]), false);
					runtime_Event.setAuditMsg(e.getLocalizedMessage());
					audit.record(runtime_Event);
				}
			} catch (KLMException ex) {
			}
			debug.trace(strings[29], className, strings[19], e);

			throw new KLMException(strings[21] + e.getLocalizedMessage());
		}

		try {
			if (audit.isOn(strings[3], strings[27])) {
				Runtime_Event runtime_Event = new Runtime_Event(this, strings[7], resources.getString(strings[12]), true);
				audit.record(runtime_Event);
			}
		} catch (KLMException ex) {
		}
		debug.exit(strings[29], className, strings[19]);
	}

	protected static final String className;

	public static final String keyStoreFileName;

	public static final String keyStoreProvider;

	protected static Audit audit = null;

	protected static KeyStore keyStore = null;

	private static final String[] strings;
	protected static final PropertyResource resources;

	public TrustedCertificateStore(EkmManager keyserver_) throws KLMException {
		debug.entry(strings[29], className, strings[28]);

		try {
			audit = Audit.getInstance();
			init();
		} catch (Exception e) {
			debug.trace(strings[29], className, strings[1], strings[20] + e);
		}
		debug.exit(strings[29], className, strings[37]);
	}

	public byte[][] getPublicKeys() throws KeyStoreException {
		byte publickeys[][] = null;
		try {
			Enumeration<String> aliases = keyStore.aliases();
			ArrayList<PublicKey> pubkeys = new ArrayList<PublicKey>();
			String alias = null;
			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
					PublicKey publickey = cert.getPublicKey();
					pubkeys.add(publickey);
				}
			}
			if (!pubkeys.isEmpty()) {
				publickeys = new byte[pubkeys.size()][];
				for (int i = 0; i < pubkeys.size(); i++) {
					publickeys[i] = (pubkeys.get(i)).getEncoded();
				}
			}
		} catch (KeyStoreException _e) {
			debug.trace(strings[29], className, strings[42], _e);
			throw _e;
		}
		return publickeys;
	}

	/*********************************************************************************
	 * Examine each certificate entry of the keyStore. If the entry's subject name
	 * matches the issuer name of the incoming certificate, the incoming certificate
	 * is verified against the public key of that entry. Otherwise, if the subject
	 * names of both match, the two certificates are compared for equality.
	 ********************************************************************************/

	public boolean isTrusted(X509Certificate trustedCandidate_) throws KLMException {
		Enumeration<String> aliases;

		debug.trace(strings[17], strings[43], strings[32], trustedCandidate_.toString());

		debug.trace(strings[29], className, strings[39], trustedCandidate_.getIssuerDN().toString());

		try {
			trustedCandidate_.checkValidity();
		} catch (CertificateExpiredException ce) {
			debug.trace(strings[29], className, strings[10], ce);
			throw new KLMException(strings[33]);
		} catch (CertificateNotYetValidException cne) {
			debug.trace(strings[29], className, strings[10], cne);
			throw new KLMException(strings[24]);
		}

		try {

			aliases = keyStore.aliases();
			X509Certificate certInKeystore = null;

			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();

				if (keyStore.isCertificateEntry(alias) == false) {
					continue;
				}
				certInKeystore = (X509Certificate) keyStore.getCertificate(alias);

				debug.trace(strings[29], className, strings[11], alias);
				debug.trace(strings[29], className, strings[44], certInKeystore.toString());

				if (!trustedCandidate_.getIssuerX500Principal().equals(certInKeystore.getSubjectX500Principal())) {
					if (trustedCandidate_.getSubjectX500Principal().equals(certInKeystore.getSubjectX500Principal())) {
						debug.trace(strings[29], className, strings[0], strings[34] + alias);
						if (certInKeystore.equals(trustedCandidate_)) {
							debug.exit(strings[29], className, strings[18], true);
							return true;
						}
						continue;
					}

					continue;
				}

				debug.trace(strings[29], className, strings[9], strings[4] + alias);

				PublicKey keyStoreCafPublicKey = certInKeystore.getPublicKey();
				try {
					trustedCandidate_.verify(keyStoreCafPublicKey);
					debug.exit(strings[29], className, strings[15], true);
					return true;
				} catch (Exception vex) {
					debug.trace(strings[29], className, strings[8], vex);
					continue;
				}
			}
		} catch (Exception ex) {
			debug.trace(strings[29], className, strings[10], ex);
			throw new KLMException(ex);
		}
		debug.exit(strings[29], className, strings[10], false);
		return false;
	}

	public boolean isAnyTrusted(X509Certificate[] arrayOfCerts_x) throws KLMException {
		try {
			for (int i = 0; i < arrayOfCerts_x.length; i++) {
				X509Certificate cx = arrayOfCerts_x[i];
				boolean cxb = isTrusted(cx);
				if (cxb) {
					return true;
				}
			}
		} catch (KLMException kle) {
			throw kle;
		}
		return false;
	}

	static {
		String[] decoded = new String[47];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\n';
		int position = -1;
		int key = 81;
		boolean secondPart = false;
		int[] mask = { 105, 65, 82, 76, 2, 115, 51 };
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// switch over to the second packed part
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			position = -1;
			key = 114;
		}
		strings = decoded;
		keyStoreProvider = strings[45];
		className = strings[14];
		keyStoreFileName = strings[6];
		audit = null;
		resources = new PropertyResource(strings[22]);
	}
}
