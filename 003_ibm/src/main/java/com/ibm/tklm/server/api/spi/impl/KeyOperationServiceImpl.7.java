package com.ibm.tklm.server.api.spi.impl;

import com.ibm.security.util.DerInputStream;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.util.Date;
import java.util.HashMap;
import javax.crypto.SecretKey;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

	private DataStoreLocal store = null;
	private KMIPDataStoreLocal kmipStore = null;

	private static String className = KeyOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Stores a private key, its public key and the whole certificate chain under one alias.
	 * templates[0] must be a key template and templates[1] a certificate template. The chain must
	 * hold at least one certificate, and the first one supplies the dates and the public key.
	 */
	private void internalImportPrivateKey(String alias, KeyStore.PrivateKeyEntry keyEntry, KLMKeyStore klmKeyStore,
			KLMTemplate[] templates, String usage) throws KLMException {

		debug.entry("klmapi", className, "internalImportPrivateKey, alias is " + alias);

		int devTypeInt = -1;
		KLMDeviceType devType = null;
		try {
			if (usage != null) {
				devType = APIUtil.getDataStore().lookupDeviceType(usage);
				devTypeInt = devType.getInstanceId();
			}
		} catch (KLMException ex) {
			debug.trace(
					"klmapi",
					className,
					"internalImportPrivateKey",
					"Exception occured during setup for import of private key into the PKDS.");

			debug.trace("klmapi", className, "internalImportPrivateKey", ex);

			throw new KLMException("CTGKM0599E", ex);

		}

		Date currentDate = new Date();

		Crypto crypto = new Crypto(klmKeyStore);

		boolean isProtected = crypto.checkCCAFlag();

		Key privKey = null;

		if (isProtected) {
			debug.trace("klmapi", className, "internalImportPrivateKey",
					"ICSF Protection flag turned on. Key will be imported into PKDS.");
			try {

				// Hardware provider classes are loaded by reflection, so they are needed only when
				// the protection flag is on. Any failure here, including a missing class, becomes
				// CTGKM0599E.
				Class hwattrClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.RSAKeyHWAttributes");
				Class[] hwattrClassArgs = { byte.class, byte.class };
				Constructor hwattrCon = hwattrClass.getConstructor(hwattrClassArgs);
				Object[] hwattrArgs = { (byte)0, (byte)4 };
				Object hwAttr = hwattrCon.newInstance(hwattrArgs);

				// Wrap private key with hardware attributes, allows key to be
				// saved in PKDS
				Class wrapClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.WrapperKey");
				Class attributesClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.KeyHWAttributes");
				Class[] wrapClassArgs = { PrivateKey.class, attributesClass };
				Constructor wrapCon = wrapClass.getConstructor(wrapClassArgs);
				Object[] wrapArgs = { keyEntry.getPrivateKey(), hwAttr };
				privKey = (Key) wrapCon.newInstance(wrapArgs);

			} catch (Exception e) {
				debug.trace(
						"klmapi",
						className,
						"internalImportPrivateKey",
						"Exception occured during setup for import of private key into the PKDS.");
				debug.trace("klmapi", className, "internalImportPrivateKey", e);
				throw new KLMException("CTGKM0599E", e);
			}
		} else {
			privKey = keyEntry.getPrivateKey();
		}

		// the whole certificate chain is imported
		Certificate[] certs = keyEntry.getCertificateChain();
		debug.trace("klmapi", className, "internalImportPrivateKey", "first cert in cert chain is " + certs[0]);

		Date startDate = ((X509Certificate) certs[0]).getNotBefore();
		Date expirationDate = ((X509Certificate) certs[0]).getNotAfter();
		PublicKey pubKey = certs[0].getPublicKey();

		long validity = 0;

		// Whole days with truncation: 365 days and 23 hours gives 365. The value is only traced.
		validity = (expirationDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);

		debug.trace("klmapi", className, "internalImportPrivateKey", "get the validity from first certificate "
				+ validity);

		KLMKey klmKey = APIUtil.fillInWithKeyTemplate((KLMKeyTemplate) templates[0], currentDate, startDate,
				expirationDate);

		KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate((KLMKeyTemplate) templates[0], currentDate, startDate,
				expirationDate);

		// Taken from privKey, which may be the hardware wrapper, not the original key.
		String algorithm = privKey.getAlgorithm();

		// Workaround: there is mismatch between kmip required key algorithm and
		// Java Key algorithm
		if (algorithm.equals("DESede")) {
			algorithm = AlgorithmType.TRIPLE_DES.name();
		} else if (algorithm.startsWith("EC")) {
			algorithm = AlgorithmType.ECDSA.name();
		}

		klmKey.setAlgorithm(algorithm);

		klmKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
		klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());

		klmKey.setKeyMaterial(privKey);

		klmKey.setAlias(alias);
		klmPubKey.setAlias(alias);
		klmKey.setKeyStoreName(klmKeyStore.getKeyStoreName());
		klmPubKey.setKeyStoreName(klmKeyStore.getKeyStoreName());
		klmKey.setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());
		klmPubKey.setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());

		klmKey.setHashValue(crypto.calculateHashValue(privKey));
		klmPubKey.setHashValue(crypto.calculateHashValue(((X509Certificate) certs[0]).getPublicKey()));

		klmPubKey.setKeyMaterial(pubKey);

		klmKey.setKeyFormat(KeyFormat.PKCS8);
		klmPubKey.setKeyFormat(KeyFormat.X509);

		// Add the keyDigest row
		APIUtil.recordDigest(privKey, null, klmKey, null, klmKeyStore);
		APIUtil.recordDigest(((X509Certificate) certs[0]).getPublicKey(), null, klmPubKey, null, klmKeyStore);

		// DS8K and 3592 device families only accept RSA keys
		if (devType != null && (devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
				|| devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())) {
			debug.trace("klmapi", className, "internalImportPrivateKey",
					"The usage is one of ds8k or 3592 families, key algorithm is " + algorithm);

			// Raised before the locks are taken and before any certificate is created.
			if (!algorithm.equalsIgnoreCase("RSA")) {
				throw new KLMException("CTGKM0252E", new Object[] { devType.getName() });
			}

		}

		// Key lengths are the RSA modulus bit length, the DSA public value Y's bit length or the
		// EC field size. Other key types leave the length unset.
		if (pubKey instanceof RSAKey) {
			BigInteger bits = ((RSAKey) pubKey).getModulus();
			int bitLen = bits.bitLength();
			klmPubKey.setLength(bitLen);
		} else if (pubKey instanceof DSAKey) {
			BigInteger bits = ((DSAPublicKey) pubKey).getY();
			int bitLen = bits.bitLength();
			klmPubKey.setLength(bitLen);
		} else if (pubKey instanceof ECPublicKey) {
			int keysize = ((ECPublicKey) pubKey).getParams().getCurve().getField().getFieldSize();
			klmPubKey.setLength(keysize);
		}

		if (privKey instanceof RSAKey) {
			BigInteger bits = ((RSAKey) privKey).getModulus();
			int bitLen = bits.bitLength();
			klmKey.setLength(bitLen);
		} else if (privKey instanceof DSAKey) {
			byte[] bits = privKey.getEncoded();
			// length of the whole encoding, not of the key value alone
			klmKey.setLength(bits.length * 8);
		} else if (privKey instanceof ECKey) {
			int keysize = ((ECPrivateKey) privKey).getParams().getCurve().getField().getFieldSize();
			klmKey.setLength(keysize);
		}

		// -1 means no usage was given, so the template's device type stays.
		if (devTypeInt != -1) {
			klmKey.setDeviceType(devTypeInt);
			klmPubKey.setDeviceType(devTypeInt);
		}

		debug.trace("klmapi", className, "internalImportPrivateKey", "private key metadata is "
				+ klmKey.toString() + ", public key metadata is " + klmPubKey.toString());

		// store certificate into db
		KLMCertificate[] klmCerts = new KLMCertificate[certs.length];

		for (int i = 0; i < certs.length; i++) {
			startDate = ((X509Certificate) certs[i]).getNotBefore();
			expirationDate = ((X509Certificate) certs[i]).getNotAfter();
			KLMCertificate certTemp = APIUtil.fillInWithCertTemplate((KLMCertificateTemplate) templates[1],
					currentDate, startDate, expirationDate);
			certTemp.setAlias(alias);
			klmCerts[i] = certTemp;
			klmCerts[i].setKeyStoreName(klmKeyStore.getKeyStoreName());
			klmCerts[i].setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());
			klmCerts[i].setCertificateMaterial((X509Certificate) certs[i]);
			// This hash covers the certificate's signature bytes, not the whole encoding.
			byte[] hashData = crypto.calculateHashValue(((X509Certificate) certs[i]).getSignature(), "SHA256");
			klmCerts[i].setHashValue(hashData);
			klmCerts[i].setIssuerName(((X509Certificate) certs[i]).getIssuerDN().getName().toString());
			klmCerts[i].setSubjectName(((X509Certificate) certs[i]).getSubjectDN().getName().toString());
			klmCerts[i].setSerialNumber(((X509Certificate) certs[i]).getSerialNumber());

			if (devTypeInt != -1) {
				klmCerts[i].setDeviceType(devTypeInt);
			}

			// A certificate expiring at or before the import time is marked not trusted. Others
			// keep the trust value from the template.
			if (!expirationDate.after(currentDate)) {
				klmCerts[i].setTrusted(KLMCertificate.NOT_TRUSTED);
			}

			klmCerts[i].setDigitalSignatureAlgorithm(((X509Certificate) certs[i]).getSigAlgName());

			TKLMUtil.setCertAlgAndLength(klmCerts[i], certs[i].getPublicKey());

			UsageMask um = TKLMUtil.computeUsageMask((X509Certificate) certs[i]);
			if (um != null) {
				klmCerts[i].setUsageMask(um);
			}

			// set certificate length
			byte[] encodedCert = null;
			try {
				encodedCert = ((X509Certificate) certs[i]).getEncoded();
				klmCerts[i].setCertificateLength(Integer.valueOf(encodedCert.length));
			} catch (CertificateEncodingException e) {
				debug.trace("klmapi", className, "internalImportPrivateKey", e);
				throw new KLMException(e);
			}

			debug.trace("klmapi", className, "internalImportPrivateKey",
					"certificate metadata is " + klmCerts[i]);

		}

		debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "acquire locks");
		// All metadata is built before this point so the locks cover only the store calls. They
		// are released in reverse order in the finally block, even when a store call throws.
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock });

		try {
			debug.trace("klmapi", className, "internalImportPrivateKey", "klmcert is " + klmCerts[0]
					+ ", klmkey is " + klmKey);
			// Only the first certificate is stored together with the private and public key
			// records.
			kmipStore.createCertificate(klmCerts[0], klmKey, klmPubKey);

			// the remaining certificates of the chain are stored without keys
			if (klmCerts.length > 1) {
				for (int i = 1; i < klmCerts.length; i++) {
					debug.trace("klmapi", className, "internalImportPrivateKey", "klmcerts[" + i + "] is "
							+ klmCerts[i]);
					kmipStore.createCertificate(klmCerts[i], null, null);
				}
			}

		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "internalImportPrivateKey", ex);
			throw ex;
		} finally {

			debug.trace("KLMLOCKS", className, "internalImportPrivateKey", "release locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock });

		}

		debug.exit("klmapi", className, "internalImportPrivateKey");

	}

	// read the import file and decrypt it with the key protector into a secret
	// key map, which maps each alias to its secret key.
	private HashMap getSecretKey(String importfile, PrivateKey privKey, String oldAlias, KLMKeyStore klmKeyStore)
			throws KLMException {

		debug.entry("klmapi", className, "getSecretKey");
		HashMap<String, SecretKey> result = new HashMap<String, SecretKey>();

		FileInputStream fis = null;
		int available = 0;
		byte[] buffer = null;

		try {
			fis = new FileInputStream(importfile);
			// available() is taken as the whole file size, and the loop below uses it as the end
			// of the data.
			available = fis.available();
			if (available == 0) {
				// the import file is empty
				throw new KLMException("CTGKM0414E");
			} else {
				buffer = new byte[available];
				fis.read(buffer);
			}
		} catch (FileNotFoundException ex) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException("CTGKM0415E", new Object[] { importfile });
		} catch (IOException ex) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException("CTGKM0588E", new Object[] { importfile });
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					debug.trace("klmapi", className, "getSecretKey", ex);
				}
			}
		}

		int totalRead = 0;

		try {

			// each entry is a 4-byte big-endian length followed by a DER record
			while (totalRead < available) {
				byte[] lengthba = new byte[4];
				System.arraycopy(buffer, totalRead, lengthba, 0, 4);
				totalRead += 4;
				int length = toIntFromByte4(lengthba);

				// Rejects zero or negative lengths and any record running past the end of the
				// buffer. With available 10, a header at offset 0 leaves 6 bytes, so a length of 7
				// fails. If fewer than 4 bytes remain for a header, the arraycopy above throws
				// instead, and that is reported as CTGKM0588E.
				if (length <= 0 || length > available - totalRead) {
					throw new Exception("import file are corrupted");
				}

				byte[] derBuf = null;
				if (length < 4096) {
					derBuf = new byte[length];
				} else {
					// Only records of 4096 bytes or more guard the allocation, so a huge declared
					// length ends in CTGKM0588E instead of an OutOfMemoryError.
					try {
						derBuf = new byte[length];
					} catch (java.lang.OutOfMemoryError ex) {
						debug.trace("klmapi", className, "getSecretKey", ex);
						throw new KLMException("CTGKM0588E", new Object[] { importfile });
					}
				}

				System.arraycopy(buffer, totalRead, derBuf, 0, length);
				totalRead += length;

				if (getDerTag() != (byte) derBuf[0]) { // check the der tag
					throw new Exception("import file are corrupted");
				}

				// The DER stream starts after the tag byte, hence offset 1 and length - 1. Fields
				// are read in order: alias, key algorithm, then the encrypted key octets.
				DerInputStream derIs = new DerInputStream(derBuf, 1, length - 1);
				String alias = derIs.getGeneralString();
				String skeyalg = derIs.getGeneralString();
				debug.trace("klmapi", className, "getSecretKey", "Get the secret key alias " + alias
						+ ", secret key alg " + skeyalg);
				byte[] cipherKey = derIs.getOctetString();
				Crypto crypto = new Crypto(klmKeyStore);
				SecretKey secretKey = crypto.decryptSecretKey(cipherKey, skeyalg, privKey);
				// With oldAlias set, only the first case-insensitive match is returned and
				// scanning stops there, though earlier entries are still decrypted. If nothing
				// matches, the map comes back empty. Without oldAlias every entry is kept, and a
				// repeated alias replaces the earlier key.
				if (oldAlias != null) {
					if (alias.equalsIgnoreCase(oldAlias)) {
						result.put(alias, secretKey);
						// found secret key
						break;
					}
				} else {
					result.put(alias, secretKey);
				}
			}
		} catch (KLMException ex) {
			// Rethrown unchanged so codes set inside the loop, such as the out-of-memory case, are
			// kept. Every other failure, including DER parse errors, becomes CTGKM0588E.
			throw ex;
		} catch (Exception ex) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException("CTGKM0588E", new Object[] { importfile });
		}

		debug.exit("klmapi", className, "getSecretKey");
		return result;
	}

	private final int toIntFromByte4(byte[] lengthBytes) {

		// Byte 0 is left unmasked, so its sign fills the top bits. Bytes 00 00 01 02 give 258, but
		// a first byte of 0x80 or above gives a negative value, which the length check in
		// getSecretKey rejects.
		int length = (lengthBytes[0] << 24) | (lengthBytes[1] & 0xff) << 16 | (lengthBytes[2] & 0xff) << 8
				| (lengthBytes[3] & 0xff);

		return length;
	}

	/**
	 * Returns 0 when stored, 1 when targetAlias is already used by a key or certificate in this
	 * keystore, and 2 on a data store or template failure. newAlias, when not null, replaces
	 * alias.
	 */
	private int internalImportSecretKey(String alias, SecretKey secKey, KLMKeyStore klmKeyStore, String newAlias)
			throws KLMException {

		debug.entry("klmapi", className, "internalImportSecretKey(String, SecretKey, KLMKeyStore, String)");
		int result = 0;
		String targetAlias = null;

		if (newAlias != null) {
			targetAlias = newAlias;
		} else {
			targetAlias = alias;
		}

		// check if the alias exists
		try {

			KLMKey[] klmKeys = store.lookupKeyByAlias(targetAlias, klmKeyStore.getKeyStoreName());
			KLMCertificate klmCert = store.lookupCertificateByAlias(targetAlias, klmKeyStore.getKeyStoreName());

			// An alias held by either a key or a certificate blocks the import.
			if ((klmKeys != null && klmKeys.length != 0) || (klmCert != null)) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "internalImportSecretKey", ex);
			result = 2;
		}

		if (result == 0) {

			TemplateServiceImpl templateService = new TemplateServiceImpl();
			KLMKeyTemplate keyTemplate = null;
			try {

				if (secKey.getAlgorithm().equalsIgnoreCase("AES")) {
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_SYMMETRICKEY_AES_METADATA_DEFAULTS");
				} else if (secKey.getAlgorithm().equalsIgnoreCase("DESede")) {
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
				} else {
					debug.trace("klmapi", className, "internalImportSecretKey", "secret key algorithm="
							+ secKey.getAlgorithm());
					// Algorithms other than AES and DESede reuse the DESede template with the
					// algorithm and key type overwritten.
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
					keyTemplate.setKeyAlg(secKey.getAlgorithm());
					keyTemplate.setKeyType(secKey.getAlgorithm() + "Key");
				}
			} catch (KLMException ex) {
				debug.trace("klmapi", className, "internalImportSecretKey", ex);
				result = 2;
				return result;
			}

			if (keyTemplate == null) {
				debug.trace("klmapi", className, "internalImportSecretKey",
						"Cannot get the symmetric key template from database");
				result = 2;
				return result;
			}

			Date currentDate = new Date();
			long currentTime = currentDate.getTime();

			KLMKey resultKey = fillInWithSecretKeyTemplate(keyTemplate, currentDate, currentTime);

			String algorithm = secKey.getAlgorithm();

			// Workaround: there is mismatch between kmip required key algorithm
			// and Java Key algorithm
			if (algorithm.equals("DESede")) {
				algorithm = AlgorithmType.TRIPLE_DES.name();
			} else if (algorithm.startsWith("EC")) {
				algorithm = AlgorithmType.ECDSA.name();
			}

			resultKey.setAlgorithm(algorithm);
			resultKey.setType(ObjectType.ObjectTypes.SYMMETRIC_KEY.name());
			// Length comes from the encoded bytes: a 32-byte AES key gives 256.
			resultKey.setLength(secKey.getEncoded().length * 8);
			resultKey.setAlias(targetAlias);

			// The alias is also recorded as a KMIP text name on the key.
			Name kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, targetAlias));
			resultKey.addName(kmipName);

			resultKey.setKeyStoreName(klmKeyStore.getKeyStoreName());
			resultKey.setKeyStoreUuid(klmKeyStore.getKeyStoreUuid());

			resultKey.setKeyFormat(KeyFormat.RAW);

			Crypto crypto = new Crypto(klmKeyStore);
			resultKey.setHashValue(crypto.calculateHashValue(secKey));

			// Add the keyDigest row
			APIUtil.recordDigest(secKey, null, resultKey, null, klmKeyStore);

			debug.trace("klmapi", className, "internalImportSecretKey", "secret key metadata is " + resultKey);

			try {
				kmipStore.createKey(resultKey);
				result = 0;
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "internalImportSecretKey", ex);
				result = 2;
			}
		}
		debug.exit("klmapi", className, "internalImportSecretKey");
		return result;
	}

}
