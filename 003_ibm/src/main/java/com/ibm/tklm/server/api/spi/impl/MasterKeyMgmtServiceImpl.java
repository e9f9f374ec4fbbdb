/*
 * Re-encrypts every stored secret (key material, certificates, KMIP secret data, opaque objects,
 * device-group master keys and multi-master instance passwords) under a new master key. refreshKey
 * rotates the key in place through the EncryptionManager singleton, while the two migrate methods
 * move protection between a keystore and an HSM using a source and a target IKSEncryptor. These
 * three operations claim a static running flag, refuse to start while a backup, export, import or
 * restore runs, and record progress in a master-key-management entry whose tablesProcessed string
 * names the finished tables, so that a pending run can resume. On a clustered node they push
 * configuration, cache clears and key changes to peer instances over REST. Failures go through
 * throwAnError, which audits the failure, clears the running flag and throws MKMException.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.crypto.util.IKSEncryptor;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.MKMException;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FipsOption;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ExportService;
import com.ibm.tklm.server.api.ImportService;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MasterKeyMgmtServiceSpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the master-key SPI. The fields configSvc, dataStoreLocal and multiMasterService are
 * set only at the start of refreshKey and the two migrate methods. Every private re-encryption
 * helper reads them, so those helpers may run only after one of these operations has assigned the
 * fields.
 */
public class MasterKeyMgmtServiceImpl implements MasterKeyMgmtServiceSpi {

	/**
	 * Looks up the backup, import and export services at construction so that the operations can
	 * later ask whether any conflicting job is running. A factory failure is traced and rethrown,
	 * so no instance exists without these three services.
	 */
	public MasterKeyMgmtServiceImpl() throws KLMException {

		try {
			backupService = ServiceFactory.getBackupService();
			importService = ServiceFactory.getImportService();
			exportService = ServiceFactory.getExportService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "BackupServiceImpl()", ex);
			throw ex;
		}
	}

	public static final String DEFAULT_PKCS11_PROVIDER = "IBMPKCS11Impl-TKLM";

	/**
	 * Resolved once when the class loads, from the configured JCE provider passed through
	 * FipsOption. isAES256BitSupported uses it for both the key generator and the cipher.
	 */
	public static final String DEFAULT_ENCRYPTION_PROVIDER = FipsOption
			.Provider(TKLMUtil.getConfiguredJCEProvider());

	private static KMSDebug debug = KMSDebug.getDebug();

	private static final String CLASS_NAME = "MasterKeymgmtServiceImpl";

	public static final String PROP_ENCRYPTION_KEYSTORE = "tklm.encryption.keystore";

	public static final String DEFAULT_ENCRYPTION_ALGORITHM = "AES";

	public static final String EXCPT_INVALID_PARAM_VALUE = "CTGKM0630E";

	public static final String PROP_PKCS11_CONFIG_FILE = "pkcs11.config";

	public static final String PROP_PKCS11_PIN = "pkcs11.pin";

	public static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";

	public static final String PROP_ENCRYPTION_PASSWORD = "tklm.encryption.password";

	protected static final String KEYSTORE_DIR = "keystore";

	/**
	 * Assigned from APIUtil.getDataStore() at the start of each rotation or migration. It is used
	 * for reading rows, for metadata lookups and for writing the re-encrypted material back.
	 */
	private DataStoreLocal dataStoreLocal;

	private static final String UTF8 = "UTF-8";

	private static final String PROP_USE_HSM = "useMasterKeyInHSM";

	protected Locale locale;

	/**
	 * Static, so it is shared by every instance. checkPendingMKMStatus sets it to true when an
	 * unfinished entry exists. The operations then read it to skip key creation, skip entry
	 * creation and skip tables already named in tablesProcessed.
	 */
	private static boolean isMKMStatusPending = false;

	/**
	 * Single shared flag object that marks whether a rotation or migration is in progress.
	 * tryStartRunning sets it, and both throwAnError and the success path of each operation clear
	 * it.
	 */
	private static MKMStatus runningStatus = MKMStatus
			.getInstance();

	private static final String CTGKM3344E = "CTGKM3344E";

	public static final String CTGKM3321E_LOAD_ENCRYPTOR_ERROR = "CTGKM3321E";

	/**
	 * The KMT_* markers are appended to tablesProcessed and tested with String.contains. Each
	 * marker therefore must not occur as a substring of another, or a table could be skipped on
	 * resume.
	 */
	private static final String KMT_KMIP_OBJECT_SECRET_DATA = "KMT_KMIP_OBJECT_SECRET_DATA";

	private static final String KMT_KMIP_OBJECT_OPAQUE = "KMT_KMIP_OBJECT_OPAQUE";

	private static final String KMT_KEY = "KMT_KEY";

	private static final String KMT_CERT = "KMT_CERT";

	public static final String DEFAULT_ENCRYPTION_KEYSTORENAME = "tklmKeystore.jceks";

	private static final String KMT_DEVICE_TYPE_MASTER_KEY = "KMT_DEVICE_TYPE_MASTER_KEY";

	private static final String KMT_MM_INSTANCE = "KMT_MM_INSTANCE";

	/**
	 * Alias sent with the key transfer during refreshKey. The migration path passes null instead.
	 */
	private static final String NEW_MASTERKEY_ALIAS = "NewMasterKey";

	private ConfigService configSvc;

	private MultiMasterService multiMasterService;

	private BackupService backupService;

	private ExportService exportService;

	private ImportService importService;

	private static final String PROP_ENCRYPTION_KEYSIZE = "tklm.encryption.keysize";

	/**
	 * Relative REST path posted to each peer to clear its caches. The helpers combine it with the
	 * peer's host and HTTP port.
	 */
	private static String CLEAR_CLASS_CACHE_REST = "SKLM/rest/v1/refreshKeyCache";

	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

	public static String DELETE_KEYSTORE_REST_URL = "SKLM/rest/v1/keystore";

	/**
	 * Peer endpoint that applies a master key already transferred to that peer. It is called only
	 * from refreshKey on a keystore-based node, after the tables have been re-encrypted.
	 */
	public static String APPLY_MASTER_KEY_REST_URL = "SKLM/rest/v1/ckms/masterKey/receiver"
			+ "/applyMasterKey";

	/**
	 * Probes for 256-bit AES by generating a 256-bit key and initialising an AES cipher with it
	 * through the configured provider. Any exception, such as a provider without that key size,
	 * yields false. The result only drives a trace in checkKeySupport.
	 */
	private static boolean isAES256BitSupported() {

		try {

			KeyGenerator keygen = KeyGenerator.getInstance("AES", DEFAULT_ENCRYPTION_PROVIDER);
			keygen.init(256);
			SecretKey aesKey = keygen.generateKey();

			Cipher cipher = Cipher.getInstance("AES", DEFAULT_ENCRYPTION_PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);

			debug.trace("klmstoreapi", CLASS_NAME, "isAES256BitSupported", "AES 256 bit supported");

			return true;

		} catch (Exception e) {

			debug.trace("klmstoreapi", CLASS_NAME, "isAES256BitSupported", "AES 256 bit not supported");
			return false;
		}

	}

	/**
	 * Works out which RSA key spec a DER blob holds by peeking at tags. The outer element must be
	 * a SEQUENCE. If its first element is a SEQUENCE, the blob is treated as an X.509
	 * SubjectPublicKeyInfo. If its first element is an INTEGER, the value chooses between a
	 * private key (0 or 1) and a PKCS#1 public key (any other value). Any other first tag leaves
	 * keySpec null. The spec is then turned into a Key by an RSA-only KeyFactory.
	 */
	private Key deduceKey(byte[] derStuff) throws InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchProviderException {

		KeySpec keySpec = null;

		try {

			DerInputStream derInput = new DerInputStream(derStuff);
			int tag = derInput.peekByte();

			if (tag != DerValue.tag_Sequence) {
				throw new InvalidKeySpecException("input is not a DER sequence");
			}

			DerValue derValue = derInput.getDerValue();

			tag = derValue.getData().peekByte();
			switch (tag) {
			case DerValue.tag_Integer:

				BigInteger first = derValue.getData().getBigInteger();

				// A leading version of 0 or 1 marks a private key; otherwise it is a public modulus
				if (BigInteger.ZERO.equals(first) || BigInteger.ONE.equals(first)) {

					if (BigInteger.ZERO.equals(first)) {

						// For version 0, the next element decides between PKCS#8 and PKCS#1.
						// PKCS#8 PrivateKeyInfo follows the version with an AlgorithmIdentifier
						// SEQUENCE that starts with an OBJECT IDENTIFIER, and in that case the
						// whole input is handed to PKCS8EncodedKeySpec unchanged.
						tag = derValue.getData().peekByte();
						if (tag == DerValue.tag_Sequence) {

							derValue = derValue.getData().getDerValue();

							tag = derValue.getData().peekByte();
							if (tag == DerValue.tag_ObjectId) {

								keySpec = new PKCS8EncodedKeySpec(derStuff);
								break;
							}
						}
					}

					// PKCS#1 RSAPrivateKey path: after the version come modulus, public exponent
					// and private exponent, then the five CRT values. If the CRT values are
					// missing, the IOException is swallowed, and the key falls back to a plain
					// modulus-and-exponent spec.
					BigInteger primeP = null;
					BigInteger primeQ = null;
					BigInteger primeExponentP = null;
					BigInteger primeExponentQ = null;
					BigInteger coefficient = null;

					boolean canDoCrtPrivate = false;
					boolean canDoMultiPrime = false;

					BigInteger modulus = derValue.getData().getBigInteger();
					BigInteger publicExponent = derValue.getData().getBigInteger();
					BigInteger privateExponent = derValue.getData().getBigInteger();

					ArrayList<RSAOtherPrimeInfo> otherPrimeInfoList = new ArrayList<RSAOtherPrimeInfo>();

					try {

						primeP = derValue.getData().getBigInteger();
						primeQ = derValue.getData().getBigInteger();
						primeExponentP = derValue.getData().getBigInteger();
						primeExponentQ = derValue.getData().getBigInteger();
						coefficient = derValue.getData().getBigInteger();

						canDoCrtPrivate = true;

						DerValue otherDerValue = null;

						// Reused buffer for the three integers of one RSAOtherPrimeInfo: prime,
						// exponent and coefficient, in that order.
						BigInteger otherPrimeInfo[] = new BigInteger[3];

						try {

							// Reading the optional otherPrimeInfos element. The loop has no exit
							// test: it ends only when a read throws IOException, which the empty
							// catch turns into the end of the list.
							otherDerValue = derValue.getData().getDerValue();

							// Reads other prime infos until the data runs out
							while (true) {

								for (int i = 0; i < otherPrimeInfo.length; i++) {
									otherPrimeInfo[i] = otherDerValue.getData().getBigInteger();
								}

								otherPrimeInfoList.add(new RSAOtherPrimeInfo(otherPrimeInfo[0], otherPrimeInfo[1],
										otherPrimeInfo[2]));

								canDoMultiPrime = true;
							}

						} catch (IOException ioe) {
						}

					} catch (IOException ioe) {
					}

					// Picks the richest spec that was fully read. Example: a two-prime PKCS#1 key
					// carries nine integers (version, n, e, d, p, q, dP, dQ, qInv); all five CRT
					// reads succeed, no other-prime entry is read, so canDoCrtPrivate is true,
					// canDoMultiPrime is false, and an RSAPrivateCrtKeySpec is built.
					keySpec = canDoMultiPrime
							? new RSAMultiPrimePrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP,
									primeQ, primeExponentP, primeExponentQ, coefficient,
									otherPrimeInfoList.toArray(new RSAOtherPrimeInfo[0]))
							: canDoCrtPrivate
									? new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP,
											primeQ, primeExponentP, primeExponentQ, coefficient)
									: new RSAPrivateKeySpec(modulus, privateExponent);

					break;

				}

				// A first integer other than 0 or 1 is taken as the modulus of a PKCS#1
				// RSAPublicKey, and the second integer as its public exponent. Example: SEQUENCE {
				// n, 65537 } gives RSAPublicKeySpec(n, 65537).
				BigInteger second = derValue.getData().getBigInteger();

				keySpec = new RSAPublicKeySpec(first, second);

				break;
			case DerValue.tag_Sequence:

				keySpec = new X509EncodedKeySpec(derStuff);

				break;
			}

		} catch (IOException ioe) {

			// DER parse errors are rethrown as InvalidKeySpecException, so callers handle a single
			// exception type for malformed input.
			throw new InvalidKeySpecException(ioe.getMessage(), ioe);

		}

		KeyFactory keyFactory = KeyFactory.getInstance("RSA", Crypto.getStaticProviderName());

		Key wrapKey = null;

		// Public specs go to generatePublic. Every other spec, including PKCS#8 and every RSA
		// private form, goes to generatePrivate.
		if (keySpec instanceof X509EncodedKeySpec || keySpec instanceof RSAPublicKeySpec
				|| keySpec instanceof ECPublicKeySpec || keySpec instanceof DHPublicKeySpec
				|| keySpec instanceof DSAPublicKeySpec) {

			wrapKey = keyFactory.generatePublic(keySpec);
		} else {

			wrapKey = keyFactory.generatePrivate(keySpec);
		}

		return wrapKey;

	}

	/**
	 * Rebuilds a Key from decrypted bytes so that callers can store key.getEncoded(). This also
	 * checks that the bytes parse as a key of the recorded type. keyType is matched
	 * case-insensitively by substring. Symmetric keys are wrapped as they are. RSA goes through
	 * deduceKey, which accepts either public or private DER. Other algorithms use X.509 for public
	 * keys and PKCS#8 for private keys. If keyType contains neither PUBLIC nor PRIVATE, the method
	 * returns null. All three checked crypto exceptions are traced and wrapped in MKMException.
	 */
	private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws MKMException {
		final String methodName = "getKeyFromEncodedBytes";

		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Key key = null;

		try {

			if (keyType.toUpperCase().contains("SYMMETRIC")) {

				key = new SecretKeySpec(encodedBytes, algorithm);

			} else if ("RSA".equals(algorithm)) {

				key = deduceKey(encodedBytes);
			} else {

				String algStr = new String(algorithm);

				// The standard KeyFactory name for elliptic-curve keys is "EC", so the stored
				// "ECDSA" algorithm name is translated before the lookup.
				if ("ECDSA".equals(algorithm)) {

					algStr = "EC";
				}

				if (keyType.toUpperCase().contains("PUBLIC")) {

					key = KeyFactory.getInstance(algStr).generatePublic(new X509EncodedKeySpec(encodedBytes));

				} else if (keyType.toUpperCase().contains("PRIVATE")) {

					key = KeyFactory.getInstance(algStr).generatePrivate(new PKCS8EncodedKeySpec(encodedBytes));
				}
			}

		} catch (InvalidKeySpecException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
			throw new MKMException(e);
		} catch (NoSuchAlgorithmException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
			throw new MKMException(e);
		} catch (NoSuchProviderException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
			throw new MKMException(e);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return key;
	}

	/**
	 * Returns the configured location with a trailing separator. Example: "/opt/cfg" becomes
	 * "/opt/cfg/", while "/opt/cfg/" is returned unchanged. Any failure to read the location
	 * becomes an EncryptionException.
	 */
	private String getHomeDir() throws EncryptionException {
		String homeDir = null;
		debug.entry("klmstoreapi", CLASS_NAME, "getHomeDir()");
		try {
			homeDir = TKLMUtil.getConfigLocation();
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "getHomeDir()", e.getMessage(), e);
			debug.exit("klmstoreapi", CLASS_NAME, "getHomeDir()");
			throw new EncryptionException("Unable to get SKLM_HOME location" + e.getMessage());
		}

		if (!homeDir.endsWith(File.separator)) {
			homeDir = homeDir + File.separator;
		}
		debug.exit("klmstoreapi", CLASS_NAME, "getHomeDir()");
		return homeDir;
	}

	/**
	 * Builds <home>/keystore with no trailing separator, so callers add File.separator before a
	 * file name. A failure from getHomeDir is rethrown as CTGKM3321E with the cause's message as
	 * its argument.
	 */
	private String getKeystoreDir() throws EncryptionException {

		final String METHOD_NAME = "getKeystoreDir()";
		String tklmHomeDir = null;
		debug.entry("klmstoreapi", CLASS_NAME, "getKeystoreDir");
		try {
			tklmHomeDir = getHomeDir();
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while getting keystore directory", e);
			debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);

			EncryptionException error = new EncryptionException(CTGKM3321E_LOAD_ENCRYPTOR_ERROR,
					new Object[] { e.getMessage() }, e);
			throw error;
		}

		if (!tklmHomeDir.endsWith(File.separator)) {
			tklmHomeDir = tklmHomeDir + File.separator;
		}

		debug.exit("klmstoreapi", CLASS_NAME, "getKeystoreDir");
		return tklmHomeDir + KEYSTORE_DIR;
	}

	/**
	 * Moves every key row from the source encryptor to the target. For each row it decrypts with
	 * the source, rebuilds the key through getKeyFromEncodedBytes, encrypts with the target and
	 * writes the result with the key's current version. If the source cannot decrypt a row but the
	 * target can, the row is treated as already migrated by an earlier interrupted run and is
	 * skipped. If neither can decrypt it, the whole migration stops. Any other failure while
	 * decoding is wrapped in MKMException.
	 */
	private void encryptKeyTableData(IKSEncryptor sourceEncryptor, IKSEncryptor targetEncryptor)
			throws MKMException, TklmDataStoreException {

		final String METHOD_NAME = "encryptKeyTableData";
		debug.entry("server", CLASS_NAME, "encryptKeyTableData");

		Map<String, byte[]> keyMap = dataStoreLocal.getAllKeysWithKeyMaterial();
		Set<String> keyIdSet = keyMap.keySet();
		Iterator<String> keyIdIter = keyIdSet.iterator();
		while (keyIdIter.hasNext()) {

			String keyUUID = keyIdIter.next();
			byte[] encKeyMaterial = keyMap.get(keyUUID);
			byte[] keyMaterial = null;
			byte[] encryptedKeyMaterial = null;
			try {
				byte[] aKeyMaterial = sourceEncryptor.decrypt(encKeyMaterial);

				KLMKey keyTemplate = new KLMKey();
				keyTemplate.setUUID(keyUUID);

				// get(0) expects the metadata search to find the key. An empty result throws
				// IndexOutOfBoundsException, which the catch-all below turns into MKMException.
				KLMKey thisKey = ((ArrayList<KLMKey>) APIUtil.getDataStore().searchKeysMeta(keyTemplate))
						.get(0);

				keyMaterial = getKeyFromEncodedBytes(thisKey.getType(), thisKey.getAlgorithm(), aKeyMaterial)
						.getEncoded();

			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptKeyTableData", "Key with " + keyUUID
						+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					// Only tests whether the target can read the row. The decrypted value is
					// discarded and nothing is written for this row.
					targetEncryptor.decrypt(encKeyMaterial);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptKeyTableData");
					throw new MKMException(ex);
				}
				debug.trace("server", CLASS_NAME, "encryptKeyTableData",
						"Key with UUID - " + keyUUID + " already encrypted with new Master Key...");
				continue;
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptKeyTableData", e.getMessage());
				throw new MKMException(e);
			}

			try {
				encryptedKeyMaterial = targetEncryptor.encrypt(keyMaterial);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptKeyTableData", e.getMessage());
				throw new MKMException(e);
			}

			KLMKey keyTemplate = new KLMKey();
			keyTemplate.setUUID(keyUUID);
			// The metadata is looked up again just before the write, so the version passed to
			// updateKeyMaterial is the one current at update time.
			KLMKey thisKey = ((ArrayList<KLMKey>) dataStoreLocal.searchKeysMeta(keyTemplate)).get(0);
			dataStoreLocal.updateKeyMaterial(keyUUID, encryptedKeyMaterial, thisKey.getVersion());

		}
		debug.exit("server", CLASS_NAME, "encryptKeyTableData");
	}

	/**
	 * refreshKey variant. It decrypts with EncryptionManager's current master key and encrypts
	 * with the new master key created by createKey. The already-migrated test uses
	 * decryptWithNewMasterKey. There is no catch-all here, so an MKMException from decoding
	 * propagates as it is.
	 */
	private void encryptKeyTableData() throws MKMException, TklmDataStoreException {

		final String METHOD_NAME = "encryptKeyTableData";
		debug.entry("server", CLASS_NAME, "encryptKeyTableData");

		Map<String, byte[]> keyMap = dataStoreLocal.getAllKeysWithKeyMaterial();
		Set<String> keyIdSet = keyMap.keySet();
		Iterator<String> keyIdIter = keyIdSet.iterator();
		while (keyIdIter.hasNext()) {

			String keyUUID = keyIdIter.next();
			byte[] encKeyMaterial = keyMap.get(keyUUID);
			byte[] keyMaterial = null;
			byte[] encryptedKeyMaterial = null;
			try {
				byte[] aKeyMaterial = EncryptionManager.getInstance().decrypt(encKeyMaterial);
				// Concatenating a byte array prints only its type and identity hash, not the key
				// bytes.
				debug.trace("server", CLASS_NAME, "ketable data function(byte[] in)",
						"keymaterial" + aKeyMaterial);
				KLMKey keyTemplate = new KLMKey();
				keyTemplate.setUUID(keyUUID);
				KLMKey thisKey = ((ArrayList<KLMKey>) dataStoreLocal.searchKeysMeta(keyTemplate)).get(0);

				keyMaterial = getKeyFromEncodedBytes(thisKey.getType(), thisKey.getAlgorithm(), aKeyMaterial)
						.getEncoded();

			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptKeyTableData", "Key with " + keyUUID
						+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					EncryptionManager.getInstance().decryptWithNewMasterKey(encKeyMaterial);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptKeyTableData");
					throw new MKMException(ex);
				}
				debug.trace("server", CLASS_NAME, "encryptKeyTableData",
						"Key with UUID - " + keyUUID + " already encrypted with new Master Key...");
				continue;
			}

			try {
				encryptedKeyMaterial = EncryptionManager.getInstance().encryptWithNewMasterKey(keyMaterial);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptKeyTableData", e.getMessage());
				throw new MKMException(e);
			}
			KLMKey keyTemplate = new KLMKey();
			keyTemplate.setUUID(keyUUID);
			KLMKey thisKey = ((ArrayList<KLMKey>) dataStoreLocal.searchKeysMeta(keyTemplate)).get(0);
			dataStoreLocal.updateKeyMaterial(keyUUID, encryptedKeyMaterial, thisKey.getVersion());

		}
		debug.exit("server", CLASS_NAME, "encryptKeyTableData");
	}

	/**
	 * Moves every certificate row from the source encryptor to the target. The decrypted bytes are
	 * parsed as X.509 and re-encoded, so a row that is not a valid certificate aborts the run: its
	 * CertificateException is wrapped in KLMException and then in MKMException by the catch-all.
	 * The skip rule for rows already under the target matches encryptKeyTableData.
	 */
	private void encryptCertificateTableData(IKSEncryptor sourceEncryptor, IKSEncryptor targetEncryptor)
			throws MKMException, TklmDataStoreException {

		final String METHOD_NAME = "encryptCertificateTableData";
		debug.entry("server", CLASS_NAME, "encryptCertificateTableData");

		Map<String, byte[]> certMap = dataStoreLocal.getAllCertsWithCertMaterial();
		Set<String> certIdSet = certMap.keySet();
		Iterator<String> certIdIter = certIdSet.iterator();
		while (certIdIter.hasNext()) {
			String certUUID = certIdIter.next();
			byte[] encCertMaterial = certMap.get(certUUID);
			byte[] certMaterial = null;

			try {
				byte[] aCertMaterial = sourceEncryptor.decrypt(encCertMaterial);

				try {
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					X509Certificate xklmCert = (X509Certificate) certFactory
							.generateCertificate(new ByteArrayInputStream(aCertMaterial));
					certMaterial = xklmCert.getEncoded();
				} catch (CertificateException e) {
					throw new KLMException(e);
				}
			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptCertificateTableData", "Certificate  with " + certUUID
						+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					targetEncryptor.decrypt(encCertMaterial);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptCertificateTableData");
					throw new MKMException(ex);
				}
				debug.trace("server", CLASS_NAME, "encryptCertificateTableData",
						"Certificate  with UUID - " + certUUID + " already encrypted with new Master Key ...");
				continue;
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptCertificateTableData", e.getMessage());
				throw new MKMException(e);
			}

			byte[] encryptedCertMaterial;
			try {
				encryptedCertMaterial = targetEncryptor.encrypt(certMaterial);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptCertificateTableData", e.getMessage());
				throw new MKMException(e);
			}

			KLMCertificate certTemplate = new KLMCertificate();
			certTemplate.setUUID(certUUID);
			KLMCertificate thisCert = ((ArrayList<KLMCertificate>) dataStoreLocal
					.searchCertificatesMeta(certTemplate)).get(0);
			dataStoreLocal.updateCertificateMaterial(certUUID, encryptedCertMaterial, thisCert.getVersion());

		}
		debug.exit("server", CLASS_NAME, "encryptCertificateTableData");
	}

	/**
	 * refreshKey variant for certificates, using EncryptionManager's current and new master keys.
	 * Here a parse failure is traced and becomes an MKMException directly.
	 */
	private void encryptCertificateTableData() throws MKMException, TklmDataStoreException {

		final String METHOD_NAME = "encryptCertificateTableData";
		debug.entry("server", CLASS_NAME, "encryptCertificateTableData");

		Map<String, byte[]> certMap = dataStoreLocal.getAllCertsWithCertMaterial();
		Set<String> certIdSet = certMap.keySet();
		Iterator<String> certIdIter = certIdSet.iterator();
		while (certIdIter.hasNext()) {
			String certUUID = certIdIter.next();
			byte[] encCertMaterial = certMap.get(certUUID);
			byte[] certMaterial = null;

			try {
				byte[] aCertMaterial = EncryptionManager.getInstance().decrypt(encCertMaterial);

				try {
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					X509Certificate xklmCert = (X509Certificate) certFactory
							.generateCertificate(new ByteArrayInputStream(aCertMaterial));
					certMaterial = xklmCert.getEncoded();
				} catch (CertificateException e) {
					debug.trace("server", CLASS_NAME, "encryptCertificateTableData", e.getMessage());
					throw new MKMException(e);
				}
			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptCertificateTableData", "Certificate  with " + certUUID
						+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					EncryptionManager.getInstance().decryptWithNewMasterKey(encCertMaterial);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptCertificateTableData");
					throw new MKMException(ex);
				}
				debug.trace("server", CLASS_NAME, "encryptCertificateTableData",
						"Certificate  with UUID - " + certUUID + " already encrypted with new Master Key ...");
				continue;
			}

			byte[] encryptedCertMaterial;
			try {
				encryptedCertMaterial = EncryptionManager.getInstance().encryptWithNewMasterKey(certMaterial);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptCertificateTableData", e.getMessage());
				throw new MKMException(e);
			}

			KLMCertificate certTemplate = new KLMCertificate();
			certTemplate.setUUID(certUUID);
			KLMCertificate thisCert = ((ArrayList<KLMCertificate>) dataStoreLocal
					.searchCertificatesMeta(certTemplate)).get(0);
			dataStoreLocal.updateCertificateMaterial(certUUID, encryptedCertMaterial, thisCert.getVersion());

		}
		debug.exit("server", CLASS_NAME, "encryptCertificateTableData");
	}

	/**
	 * Secret data is stored as strings. The ciphertext is turned into UTF-8 bytes before it is
	 * decrypted, and the plaintext is read back as UTF-8. A row that the source cannot read but
	 * the target can is skipped. If neither can read it, a KLMException is thrown that wraps the
	 * source's error.
	 */
	private void encryptSecretDataTableData(IKSEncryptor sourceEncryptor, IKSEncryptor targetEncryptor)
			throws KLMException {

		final String METHOD_NAME = "encryptSecretDataTableData";
		debug.entry("server", CLASS_NAME, "encryptSecretDataTableData");

		Map<String, String> secretDataMap = APIUtil.getKMIPDataStore().getAllSecretDataWithSecret();
		Set<String> secretDataIdSet = secretDataMap.keySet();
		Iterator<String> secertDataIdIter = secretDataIdSet.iterator();
		while (secertDataIdIter.hasNext()) {
			String secretDataUUID = secertDataIdIter.next();
			String encSecret = secretDataMap.get(secretDataUUID);
			byte[] secdata = null;
			String secret = null;
			try {
				secdata = sourceEncryptor.decrypt(encSecret.getBytes(UTF8));
				secret = new String(secdata, UTF8);
			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptSecretDataTableData",
						"SecretData with UUID:" + secretDataUUID
								+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					targetEncryptor.decrypt(encSecret.getBytes(UTF8));
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptSecretDataTableData");
					throw new KLMException(e);
				}
				debug.trace("server", CLASS_NAME, "encryptSecretDataTableData",
						"SecretData with UUID:" + secretDataUUID + " already encrypted with new Master Key...");
				continue;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String encryptedSecret;
			try {
				encryptedSecret = new String(targetEncryptor.encrypt(secret.getBytes(UTF8)));
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptSecretDataTableData", e.getMessage());
				throw new KLMException(e);
			}

			SecretData secretDataTemplate = new SecretData();
			secretDataTemplate.setUUID(secretDataUUID);
			SecretData thisSecretData = APIUtil.getKMIPDataStore().getSecretData(secretDataUUID,
					KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			APIUtil.getKMIPDataStore().updateSecret(secretDataUUID, encryptedSecret, thisSecretData.getVersion());

		}
		debug.exit("server", CLASS_NAME, "encryptSecretDataTableData");
	}

	/**
	 * refreshKey variant for secret data. It uses EncryptionManager's String decrypt overload for
	 * the current key and byte-level calls for the new-key check and for encryption. The new
	 * ciphertext is converted back to a String as UTF-8.
	 */
	private void encryptSecretDataTableData() throws KLMException {

		final String METHOD_NAME = "encryptSecretDataTableData";
		debug.entry("server", CLASS_NAME, "encryptSecretDataTableData");

		Map<String, String> secretDataMap = APIUtil.getKMIPDataStore().getAllSecretDataWithSecret();
		Set<String> secretDataIdSet = secretDataMap.keySet();
		Iterator<String> secertDataIdIter = secretDataIdSet.iterator();
		while (secertDataIdIter.hasNext()) {
			String secretDataUUID = secertDataIdIter.next();
			String encSecret = secretDataMap.get(secretDataUUID);
			String secret = null;
			try {
				secret = EncryptionManager.getInstance().decrypt(encSecret);
			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptSecretDataTableData",
						"SecretData with UUID:" + secretDataUUID
								+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					EncryptionManager.getInstance().decryptWithNewMasterKey(encSecret.getBytes(UTF8));
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptSecretDataTableData");
					throw new KLMException(e);
				}
				debug.trace("server", CLASS_NAME, "encryptSecretDataTableData",
						"SecretData with UUID:" + secretDataUUID + " already encrypted with new Master Key...");
				continue;
			}

			String encryptedSecret;
			try {
				encryptedSecret = new String(EncryptionManager.getInstance().encryptWithNewMasterKey(secret.getBytes(UTF8)), UTF8);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptSecretDataTableData", e.getMessage());
				throw new KLMException(e);
			}

			SecretData secretDataTemplate = new SecretData();
			secretDataTemplate.setUUID(secretDataUUID);
			SecretData thisSecretData = APIUtil.getKMIPDataStore().getSecretData(secretDataUUID,
					KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			APIUtil.getKMIPDataStore().updateSecret(secretDataUUID, encryptedSecret, thisSecretData.getVersion());

		}
		debug.exit("server", CLASS_NAME, "encryptSecretDataTableData");
	}

	/**
	 * Device-group master keys are always symmetric, so decoding passes "SYMMETRIC" together with
	 * the algorithm stored in the group entry. The update call takes no version, unlike the key
	 * and certificate updates.
	 */
	private void encryptDGMKeyTableData(IKSEncryptor sourceEncryptor, IKSEncryptor targetEncryptor)
			throws MKMException, TklmDataStoreException {

		final String METHOD_NAME = "encryptDGMKeyTableData";
		debug.entry("server", CLASS_NAME, "encryptDGMKeyTableData");

		Map<String, byte[]> keyMap = dataStoreLocal.getAllWithDeviceGroupMasterKeyMaterial();
		Set<String> keyIdSet = keyMap.keySet();
		Iterator<String> keyIdIter = keyIdSet.iterator();
		while (keyIdIter.hasNext()) {

			String keyUUID = keyIdIter.next();
			byte[] encKeyMaterial = keyMap.get(keyUUID);
			byte[] keyMaterial = null;
			byte[] encryptedKeyMaterial = null;
			try {
				byte[] aKeyMaterial = sourceEncryptor.decrypt(encKeyMaterial);

				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = dataStoreLocal.getDGMKEntry(keyUUID);
				keyMaterial = getKeyFromEncodedBytes("SYMMETRIC",
						klmDeviceTypeMasterKey.getKeyAlgorithm(), aKeyMaterial).getEncoded();

			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptDGMKeyTableData", "Key with " + keyUUID
						+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					targetEncryptor.decrypt(encKeyMaterial);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptDGMKeyTableData");
					throw new MKMException(ex);
				}
				debug.trace("server", CLASS_NAME, "encryptDGMKeyTableData",
						"Key with UUID - " + keyUUID + " already encrypted with new Master Key...");
				continue;
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptDGMKeyTableData", e.getMessage());
				throw new MKMException(e);
			}

			try {
				encryptedKeyMaterial = targetEncryptor.encrypt(keyMaterial);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptDGMKeyTableData", e.getMessage());
				throw new MKMException(e);
			}
			dataStoreLocal.updateDeviceGroupMasterKeyMaterial(keyUUID, encryptedKeyMaterial);

		}
		debug.exit("server", CLASS_NAME, "encryptDGMKeyTableData");
	}

	/**
	 * refreshKey variant for device-group master keys. SecretKeySpec stores the bytes as given, so
	 * the algorithm string passed here has no effect on the encoded result.
	 */
	private void encryptDGMKeyTableData() throws MKMException, TklmDataStoreException {

		final String METHOD_NAME = "encryptDGMKeyTableData";
		debug.entry("server", CLASS_NAME, "encryptDGMKeyTableData");

		Map<String, byte[]> keyMap = dataStoreLocal.getAllWithDeviceGroupMasterKeyMaterial();
		Set<String> keyIdSet = keyMap.keySet();
		Iterator<String> keyIdIter = keyIdSet.iterator();
		while (keyIdIter.hasNext()) {

			String keyUUID = keyIdIter.next();
			byte[] encKeyMaterial = keyMap.get(keyUUID);
			byte[] keyMaterial = null;
			byte[] encryptedKeyMaterial = null;
			try {
				byte[] aKeyMaterial = EncryptionManager.getInstance().decrypt(encKeyMaterial);
				debug.trace("server", CLASS_NAME, "ketable data function(byte[] in)",
						"keymaterial" + aKeyMaterial);

				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = dataStoreLocal.getDGMKEntry(keyUUID);
				keyMaterial = getKeyFromEncodedBytes("SYMMETRIC",
						klmDeviceTypeMasterKey.getUuid(), aKeyMaterial).getEncoded();

			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptDGMKeyTableData", "Key with " + keyUUID
						+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					EncryptionManager.getInstance().decryptWithNewMasterKey(encKeyMaterial);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptDGMKeyTableData");
					throw new MKMException(ex);
				}
				debug.trace("server", CLASS_NAME, "encryptDGMKeyTableData",
						"Key with UUID - " + keyUUID + " already encrypted with new Master Key...");
				continue;
			}

			try {
				encryptedKeyMaterial = EncryptionManager.getInstance().encryptWithNewMasterKey(keyMaterial);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptDGMKeyTableData", e.getMessage());
				throw new MKMException(e);
			}
			dataStoreLocal.updateDeviceGroupMasterKeyMaterial(keyUUID, encryptedKeyMaterial);

		}
		debug.exit("server", CLASS_NAME, "encryptDGMKeyTableData");
	}

	/**
	 * Re-encrypts the four stored passwords of each MULTI_MASTER instance in this cluster;
	 * instances of other types are left alone. The passwords are stored as hex strings of
	 * ciphertext. All four are decrypted with the source before any is rewritten. If any of them
	 * fails, all four must decrypt under the target for the instance to be skipped as already
	 * migrated. A null instance list is treated as nothing to do.
	 */
	private void encryptMMInstanceTableData(IKSEncryptor sourceEncryptor, IKSEncryptor targetEncryptor,
			KLMUserSession userSession) throws MKMException, TklmDataStoreException {
		final String METHOD_NAME = "encryptMMInstanceTableData";

		debug.entry("server", CLASS_NAME, "encryptMMInstanceTableData");

		List<KMTMultiMasterInstance> existingInstances = null;

		try {
			existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData", e.getMessage());
			throw new MKMException(e);
		}

		if (existingInstances != null) {
			for (KMTMultiMasterInstance instance : existingInstances) {
				if (instance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {

					String encryptedDb2Password = instance.getDbPassword();
					String encryptedSKLMPassword = instance.getSklmPassword();
					String encryptedWASPassword = instance.getWasPassword();
					String encryptedAgentKSPassword = instance.getAgentKeyStorePassword();

					String decryptedDb2Password = null;
					String decryptedSKLMPassword = null;
					String decryptedWASPassword = null;
					String decryptedAgentKSPassword = null;

					try {
						decryptedDb2Password = new String(
								sourceEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedDb2Password)), UTF8);
						decryptedSKLMPassword = new String(
								sourceEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedSKLMPassword)), UTF8);
						decryptedWASPassword = new String(
								sourceEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedWASPassword)), UTF8);
						decryptedAgentKSPassword = new String(
								sourceEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedAgentKSPassword)), UTF8);

					} catch (com.ibm.tklm.common.util.EncryptionException e) {
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData",
								"Passwords - unable to decrypt with old master key.Attempt to decrypt with new master key...");
						try {

							targetEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedDb2Password));
							targetEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedSKLMPassword));
							targetEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedWASPassword));
							targetEncryptor.decrypt(TKLMUtil.hexStringToByteArray(encryptedAgentKSPassword));
						} catch (Exception ex) {
							debug.exit("server", CLASS_NAME, "encryptMMInstanceTableData");
							throw new MKMException(ex);
						}
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData",
								"Passwords already encrypted with new Master Key...");
						continue;
					} catch (Exception e) {
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData", e.getMessage());
						throw new MKMException(e);
					}

					try {
						// Each password is encrypted with the target and hex-encoded again, so it
						// is stored in the same format it was read in.
						encryptedDb2Password = TKLMUtil
								.byteArrayToHexString(targetEncryptor.encrypt(decryptedDb2Password.getBytes(UTF8)));
						encryptedSKLMPassword = TKLMUtil
								.byteArrayToHexString(targetEncryptor.encrypt(decryptedSKLMPassword.getBytes(UTF8)));
						encryptedWASPassword = TKLMUtil
								.byteArrayToHexString(targetEncryptor.encrypt(decryptedWASPassword.getBytes(UTF8)));
						encryptedAgentKSPassword = TKLMUtil.byteArrayToHexString(
								targetEncryptor.encrypt(decryptedAgentKSPassword.getBytes(UTF8)));
					} catch (Exception e) {
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData", e.getMessage());
						throw new MKMException(e);
					}

					instance.setDbPassword(encryptedDb2Password);
					instance.setSklmPassword(encryptedSKLMPassword);
					instance.setWasPassword(encryptedWASPassword);
					instance.setAgentKeyStorePassword(encryptedAgentKSPassword);

					// The four new values are written back in a single update, keyed by instance
					// ID.
					dataStoreLocal.updateInstanceEntry(instance.getInstanceId(), instance);

				}

			}
		}

		debug.exit("server", CLASS_NAME, "encryptMMInstanceTableData");
	}

	/**
	 * refreshKey variant for the instance passwords. It uses EncryptionManager's current key to
	 * decrypt and its new master key to encrypt, with the same all-four rule for skipping an
	 * instance.
	 */
	private void encryptMMInstanceTableData(KLMUserSession userSession)
			throws MKMException, TklmDataStoreException {
		final String METHOD_NAME = "encryptMMInstanceTableData";

		debug.entry("server", CLASS_NAME, "encryptMMInstanceTableData");

		List<KMTMultiMasterInstance> existingInstances = null;

		try {
			existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData", e.getMessage());
			throw new MKMException(e);
		}

		if (existingInstances != null) {
			for (KMTMultiMasterInstance instance : existingInstances) {
				if (instance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {

					String encryptedDb2Password = instance.getDbPassword();
					String encryptedSKLMPassword = instance.getSklmPassword();
					String encryptedWASPassword = instance.getWasPassword();
					String encryptedAgentKSPassword = instance.getAgentKeyStorePassword();

					String decryptedDb2Password = null;
					String decryptedSKLMPassword = null;
					String decryptedWASPassword = null;
					String decryptedAgentKSPassword = null;

					try {
						decryptedDb2Password = new String(EncryptionManager.getInstance()
								.decrypt(TKLMUtil.hexStringToByteArray(encryptedDb2Password)), UTF8);
						decryptedSKLMPassword = new String(EncryptionManager.getInstance()
								.decrypt(TKLMUtil.hexStringToByteArray(encryptedSKLMPassword)), UTF8);
						decryptedWASPassword = new String(EncryptionManager.getInstance()
								.decrypt(TKLMUtil.hexStringToByteArray(encryptedWASPassword)), UTF8);
						decryptedAgentKSPassword = new String(EncryptionManager.getInstance()
								.decrypt(TKLMUtil.hexStringToByteArray(encryptedAgentKSPassword)), UTF8);

					} catch (com.ibm.tklm.common.util.EncryptionException e) {
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData",
								"Passwords - unable to decrypt with old master key.Attempt to decrypt with new master key...");
						try {

							EncryptionManager.getInstance()
									.decryptWithNewMasterKey(TKLMUtil.hexStringToByteArray(encryptedDb2Password));
							EncryptionManager.getInstance()
									.decryptWithNewMasterKey(TKLMUtil.hexStringToByteArray(encryptedSKLMPassword));
							EncryptionManager.getInstance()
									.decryptWithNewMasterKey(TKLMUtil.hexStringToByteArray(encryptedWASPassword));
							EncryptionManager.getInstance()
									.decryptWithNewMasterKey(TKLMUtil.hexStringToByteArray(encryptedAgentKSPassword));
						} catch (Exception ex) {
							debug.exit("server", CLASS_NAME, "encryptMMInstanceTableData");
							throw new MKMException(ex);
						}
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData",
								"Passwords already encrypted with new Master Key...");
						continue;
					} catch (Exception e) {
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData", e.getMessage());
						throw new MKMException(e);
					}

					try {
						encryptedDb2Password = TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance()
								.encryptWithNewMasterKey(decryptedDb2Password.getBytes(UTF8)));
						encryptedSKLMPassword = TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance()
								.encryptWithNewMasterKey(decryptedSKLMPassword.getBytes(UTF8)));
						encryptedWASPassword = TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance()
								.encryptWithNewMasterKey(decryptedWASPassword.getBytes(UTF8)));
						encryptedAgentKSPassword = TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance()
								.encryptWithNewMasterKey(decryptedAgentKSPassword.getBytes(UTF8)));
					} catch (Exception e) {
						debug.trace("server", CLASS_NAME, "encryptMMInstanceTableData", e.getMessage());
						throw new MKMException(e);
					}

					instance.setDbPassword(encryptedDb2Password);
					instance.setSklmPassword(encryptedSKLMPassword);
					instance.setWasPassword(encryptedWASPassword);
					instance.setAgentKeyStorePassword(encryptedAgentKSPassword);

					dataStoreLocal.updateInstanceEntry(instance.getInstanceId(), instance);

				}

			}
		}

		debug.exit("server", CLASS_NAME, "encryptMMInstanceTableData");
	}

	/**
	 * refreshKey variant for KMIP opaque objects. Each blob is decrypted with the current key and
	 * encrypted with the new one; a blob that only the new key can read is skipped. The update
	 * carries no version.
	 */
	private void encryptOpaqueObjectTableData() throws KLMException {

		final String METHOD_NAME = "encryptOpaqueObjectTableData";
		debug.entry("server", CLASS_NAME, "encryptOpaqueObjectTableData");

		Map<String, byte[]> opaqueDataMap = APIUtil.getKMIPDataStore().getAllOpaqueData();
		Set<String> opaqueDataIdSet = opaqueDataMap.keySet();
		Iterator<String> opaqueDataIdIter = opaqueDataIdSet.iterator();
		while (opaqueDataIdIter.hasNext()) {
			String opaqueDataUUID = opaqueDataIdIter.next();
			byte[] encOpaqueData = opaqueDataMap.get(opaqueDataUUID);
			byte[] opaqueData = null;

			try {
				opaqueData = EncryptionManager.getInstance().decrypt(encOpaqueData);

			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptOpaqueObjectTableData",
						"OpaqueData with UUID:" + opaqueDataUUID
								+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					EncryptionManager.getInstance().decryptWithNewMasterKey(encOpaqueData);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, "encryptOpaqueObjectTableData");
					throw new KLMException(e);
				}
				debug.trace("server", CLASS_NAME, "encryptOpaqueObjectTableData",
						"OpaqueData with UUID:" + opaqueDataUUID + " already encrypted with new Master Key...");
				continue;
			}

			byte[] encryptedOpaqueData;
			try {
				encryptedOpaqueData = EncryptionManager.getInstance().encryptWithNewMasterKey(opaqueData);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptOpaqueObjectTableData", e.getMessage());
				throw new KLMException(e);
			}

			OpaqueObject opaqueObjectTemplate = new OpaqueObject();
			opaqueObjectTemplate.setUUID(opaqueDataUUID);
			APIUtil.getKMIPDataStore().updateOpaqueData(opaqueDataUUID, encryptedOpaqueData);

		}
		debug.exit("server", CLASS_NAME, "encryptOpaqueObjectTableData");
	}

	/**
	 * Encryptor-based variant for opaque objects, used by both migrations. The skip and abort
	 * rules match the other table helpers. It uses the service entry and exit traces.
	 */
	public void encryptOpaqueObjectTableData(IKSEncryptor sourceEncryptor, IKSEncryptor targetEncryptor)
			throws KLMException {

		final String METHOD_NAME = "encryptOpaqueObjectTableData";
		debug.serviceEntry("server", CLASS_NAME, "encryptOpaqueObjectTableData");

		Map<String, byte[]> opaqueDataMap = APIUtil.getKMIPDataStore().getAllOpaqueData();
		Set<String> opaqueDataIdSet = opaqueDataMap.keySet();
		Iterator<String> opaqueDataIdIter = opaqueDataIdSet.iterator();
		while (opaqueDataIdIter.hasNext()) {
			String opaqueDataUUID = opaqueDataIdIter.next();
			byte[] encOpaqueData = opaqueDataMap.get(opaqueDataUUID);
			byte[] opaqueData = null;

			try {
				opaqueData = sourceEncryptor.decrypt(encOpaqueData);

			} catch (com.ibm.tklm.common.util.EncryptionException e) {
				debug.trace("server", CLASS_NAME, "encryptOpaqueObjectTableData",
						"OpaqueData with UUID:" + opaqueDataUUID
								+ " - unable to decrypt with old master key.Attempt to decrypt with new master key...");
				try {
					targetEncryptor.decrypt(encOpaqueData);
				} catch (Exception ex) {
					debug.serviceExit("server", CLASS_NAME, "encryptOpaqueObjectTableData");
					throw new KLMException(e);
				}
				debug.trace("server", CLASS_NAME, "encryptOpaqueObjectTableData",
						"OpaqueData with UUID:" + opaqueDataUUID + " already encrypted with new Master Key...");
				continue;
			}

			byte[] encryptedOpaqueData;
			try {
				encryptedOpaqueData = targetEncryptor.encrypt(opaqueData);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "encryptOpaqueObjectTableData", e.getMessage());
				throw new KLMException(e);
			}

			OpaqueObject opaqueObjectTemplate = new OpaqueObject();
			opaqueObjectTemplate.setUUID(opaqueDataUUID);
			APIUtil.getKMIPDataStore().updateOpaqueData(opaqueDataUUID, encryptedOpaqueData);

		}
		debug.serviceExit("server", CLASS_NAME, "encryptOpaqueObjectTableData");
	}

	/**
	 * Asks EncryptionManager to create a new master key of the given size. The key is not applied
	 * here: the table helpers encrypt with it, and updateSKLMKeyStore applies it at the end of
	 * refreshKey. Any failure becomes an MKMException.
	 */
	private void createKey(int keySize) throws MKMException {

		final String METHOD_NAME = "createKey";
		debug.entry("server", CLASS_NAME, "createKey");

		try {

			debug.exit("server", CLASS_NAME, "createKey");

			EncryptionManager.getInstance().createNewMasterKey(keySize);
		} catch (Exception e) {
			debug.exit("server", CLASS_NAME, "createKey");
			throw new MKMException(e);
		}

	}

	/**
	 * Shared failure path for the three operations. It traces the message, records a failed audit
	 * event, clears the running flag and throws an MKMException carrying both the message ID and
	 * the text. It never returns normally. Because the compiler cannot see that, callers keep
	 * fallback return values after calling it.
	 */
	private void throwAnError(Exception e, String errorMessage, String messageID, final String METHOD_NAME)
			throws MKMException {
		debug.trace("server", CLASS_NAME, METHOD_NAME, errorMessage);
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		APIUtil.auditResourceMgmtEventFailure(this, "modify", "Master key management", e);
		MKMException exec = new MKMException(e);
		exec.setTklm_messageId(messageID);
		exec.setErrorMessage(errorMessage);
		runningStatus.setIsRunning(false);
		throw exec;

	}

	private void updateSKLMConfig(KLMUserSession userSession) throws KLMException {
		final String METHOD_NAME = "updateSKLMConfig";
		debug.entry("server", CLASS_NAME, "updateSKLMConfig");
		try {
			configSvc.deleteConfigEntry(userSession, PROP_PKCS11_CONFIG_FILE, null);
			configSvc.deleteConfigEntry(userSession, PROP_PKCS11_OBFUSCATED_PIN, null);

		} catch (KLMException e) {

			debug.exit("server", CLASS_NAME, "updateSKLMConfig");
			throw e;

		}
		debug.exit("server", CLASS_NAME, "updateSKLMConfig");
	}

	/**
	 * Deletes the local keystore file, then its password property. A file that is already gone is
	 * accepted. If an existing file cannot be deleted, CTGKM3351E is thrown and the password
	 * property is kept.
	 */
	private void deleteKeystoreAndProperty(KLMUserSession userSession) throws MKMException {

		final String METHOD_NAME = "deleteKeystoreAndProperty";
		debug.entry("server", CLASS_NAME, "deleteKeystoreAndProperty");
		try {

			String keyStorePath = null;
			// Example: with home "/opt/cfg/" and "/" as the separator, the path is
			// "/opt/cfg/keystore/tklmKeystore.jceks".
			keyStorePath = getKeystoreDir() + File.separator + DEFAULT_ENCRYPTION_KEYSTORENAME;

			File ksFile = new File(keyStorePath);
			if (ksFile.exists() && !ksFile.delete()) {
				throw new MKMException("CTGKM3351E");
			}
			debug.trace("server", CLASS_NAME, "deleteKeystoreAndProperty", "Keystore file deleted successfully.");
			configSvc.deleteConfigEntry(userSession, PROP_ENCRYPTION_PASSWORD, null);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, "deleteKeystoreAndProperty");
			throw new MKMException(e);

		}
		debug.exit("server", CLASS_NAME, "deleteKeystoreAndProperty");
	}

	/**
	 * Stores the key size as a decimal string. Example: 256 is written as "256".
	 */
	private void updateMasterKeySizeConfiguration(int masterKeySize, KLMUserSession userSession) throws KLMException {

		final String METHOD_NAME = "updateMasterKeySizeConfiguration";
		debug.entry("server", CLASS_NAME, "updateMasterKeySizeConfiguration");
		try {
			configSvc.updateConfig(userSession, PROP_ENCRYPTION_KEYSIZE, String.valueOf(masterKeySize), null);

		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, "updateMasterKeySizeConfiguration");
			throw e;
		}
		debug.exit("server", CLASS_NAME, "updateMasterKeySizeConfiguration");
	}

	/**
	 * Has EncryptionManager switch its keystore and ciphers to the new master key. refreshKey
	 * calls this only after every table and every peer has been handled.
	 */
	private void updateSKLMKeyStore() throws KLMException {
		final String METHOD_NAME = "updateSKLMKeyStore";
		debug.entry("server", CLASS_NAME, "updateSKLMKeyStore");
		try {
			EncryptionManager.getInstance().updateKeyStoreAndCiphersWithNewMasterKey();
		} catch (Exception e) {
			debug.exit("server", CLASS_NAME, "updateSKLMKeyStore");
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, "updateSKLMKeyStore");
	}

	/**
	 * Validates the inputs only, without contacting the HSM. The path must be non-empty and name
	 * an existing regular file, and the PIN must be non-empty. Each failed check returns false
	 * instead of throwing.
	 */
	@Override
	public boolean checkHSMConnection(String libPath, String pin) throws MKMException {

		if (libPath == null || libPath.length() == 0) {

			debug.serviceExit("klmstoreapi", CLASS_NAME, "checkPKCS11(Properties prop)");
			return false;
		}

		File libFile = new File(libPath);
		if (!libFile.exists() || !libFile.isFile()) {

			debug.serviceExit("klmstoreapi", CLASS_NAME,
					"checkPKCS11(Properties prop) config file path is invalid-" + libPath);
			return false;
		}

		if (pin == null || pin.length() == 0) {

			debug.serviceExit("klmstoreapi", CLASS_NAME, "checkPKCS11(Properties prop)");
			return false;
		}

		return true;

	}

	/**
	 * Only 128 and 256 are accepted. Example: 192 throws CTGKM0630E with the arguments
	 * "masterKeySize" and 192. A 256-bit request on a provider that cannot use 256-bit AES is only
	 * traced, and the method still returns true.
	 */
	@Override
	public boolean checkKeySupport(int masterKeySize) throws MKMException {
		if (masterKeySize != 128 && masterKeySize != 256) {

			throw new MKMException(EXCPT_INVALID_PARAM_VALUE,
					new Object[] { "masterKeySize", masterKeySize });

		} else if (masterKeySize == 256 && !isAES256BitSupported()) {

			debug.serviceExit("server", CLASS_NAME, "isAES256BitSupported");

		}
		return true;
	}

	/**
	 * Looks up the unfinished master-key-management entry, if there is one, and sets
	 * isMKMStatusPending from the result. A pending run may be resumed only from the same host and
	 * by the same user (both compared case-insensitively) with the same key size. A mismatch
	 * clears the running flag and throws CTGKM3344E naming the field and its recorded value.
	 * Example: an entry from "hostA", "admin", 256 rejects a resume from hostA by admin asking for
	 * 128.
	 */
	public KMTMasterKeyMgmt checkPendingMKMStatus(int masterKeySize,
			KLMUserSession userSession) throws MKMException {
		final String METHOD_NAME = "checkPendingMKMStatus(int masterKeySize, KLMUserSession userSession)";
		KMTMasterKeyMgmt searchEntry = null;
		try {

			searchEntry = dataStoreLocal.searchMKMEntry();

			isMKMStatusPending = (searchEntry != null);
			if (isMKMStatusPending) {

				InetAddress localHost = InetAddress.getLocalHost();
				String hostName = localHost.getHostName();
				String userid = userSession.getUsername();

				if (!hostName.equalsIgnoreCase(searchEntry.getStartedOnHost())) {
					runningStatus.setIsRunning(false);
					throw new MKMException(CTGKM3344E, new Object[] { "hostName", searchEntry.getStartedOnHost() });

				}
				if (!userid.equalsIgnoreCase(searchEntry.getStartedByUserid())) {
					runningStatus.setIsRunning(false);
					throw new MKMException(CTGKM3344E, new Object[] { "userid", searchEntry.getStartedByUserid() });

				}
				if (masterKeySize != searchEntry.getMasterKeySize()) {
					runningStatus.setIsRunning(false);
					throw new MKMException(CTGKM3344E, new Object[] { "masterKeySize", searchEntry.getMasterKeySize() });
				}

			}

		} catch (TklmDataStoreException e) {
			// Data-store failures go through throwAnError. An unresolvable local host name is
			// wrapped directly, without throwAnError.
			throwAnError(e, e.getMessage(), e.getMessageID(),
					"checkPendingMKMStatus(int masterKeySize, KLMUserSession userSession)");
		} catch (UnknownHostException e) {
			throw new MKMException(e);
		}
		return searchEntry;
	}

	/**
	 * Creates the progress entry with status InProgress and records the operation, the source and
	 * destination stores, the local host name, the user and the key size. Strings become enum
	 * ordinals through valueOf, so op and the store names must match the enum constants exactly,
	 * as in "Refresh", "HSMToKS", "KSToHSM", "KS" and "HSM". An unknown name throws
	 * IllegalArgumentException, which is not caught here.
	 */
	private KMTMasterKeyMgmt createMKMEntry(KLMUserSession userSession, int masterKeySize, String op,
			String sourceStore, String destStore) throws MKMException {
		final String METHOD_NAME = "createMKMEntry(KLMUserSession userSession,int masterKeySize, String op, String sourceStore, String destStore)";
		KMTMasterKeyMgmt createdEntry = new KMTMasterKeyMgmt();
		KMTMasterKeyMgmt newkmtMasterKeyMgmtEntry = new KMTMasterKeyMgmt();

		try {

			int operation = KMTMasterKeyMgmt.MKMOperationType.valueOf(op).ordinal();
			newkmtMasterKeyMgmtEntry.setOperation(operation);
			int fromStore = KMTMasterKeyMgmt.MKMStoreType.valueOf(sourceStore).ordinal();
			newkmtMasterKeyMgmtEntry.setFromStore(fromStore);
			int toStore = KMTMasterKeyMgmt.MKMStoreType.valueOf(destStore).ordinal();
			newkmtMasterKeyMgmtEntry.setToStore(toStore);
			int Status = KMTMasterKeyMgmt.MKMstatus.InProgress.ordinal();
			newkmtMasterKeyMgmtEntry.setStatus(Status);
			InetAddress localHost = InetAddress.getLocalHost();
			String startedOnHost = localHost.getHostName();
			newkmtMasterKeyMgmtEntry.setStartedOnHost(startedOnHost);
			String startedByUserid = userSession.getUsername();
			newkmtMasterKeyMgmtEntry.setStartedByUserid(startedByUserid);
			newkmtMasterKeyMgmtEntry.setMasterKeySize(masterKeySize);
			createdEntry = dataStoreLocal.createNewMKMEntry(newkmtMasterKeyMgmtEntry);

		} catch (UnknownHostException e) {

			throw new MKMException(e);
		} catch (KLMException e) {
			throwAnError(e, e.getMessage(), "CTGKM3365E",
					"createMKMEntry(KLMUserSession userSession,int masterKeySize, String op, String sourceStore, String destStore)");
		}
		return createdEntry;

	}

	/**
	 * Returns the stored entry. Callers replace their own reference with the result so that later
	 * tablesProcessed reads see what was saved.
	 */
	private KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt)
			throws MKMException {
		final String METHOD_NAME = "updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt)";
		KMTMasterKeyMgmt updatedEntry = new KMTMasterKeyMgmt();
		try {

			updatedEntry = dataStoreLocal.updateMKMEntry(kmtMasterKeyMgmt);
		} catch (TklmDataStoreException e) {

			throwAnError(e, e.getMessage(), e.getMessageID(), "updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt)");
		}
		return updatedEntry;
	}

	/**
	 * Checks a requested source and destination against the current state. With no entry on
	 * record, only the source is checked, against whether the HSM is currently in use. With an
	 * entry on record, both source and destination must match the stores it recorded.
	 */
	@Override
	public void validateSourceDestination(String source, String destination) throws MKMException {

		KMTMasterKeyMgmt searchEntry = null;

		searchEntry = getMKMEntry();
		// If no entry found in the kmt_master_key_mgmt table. Means no records were
		// created in kmt_master_key_mgmt table.
		// Hence we don't have previous source and destination to match with. So here we
		// will check what is the current source.
		if (searchEntry == null) {
			if (source != null && source.equalsIgnoreCase("HSM")) {
				if (!EncryptorFactory.isHSMInUse()) {
					String msg = "HSM master key is not in use currently";
					throw new MKMException(EXCPT_INVALID_PARAM_VALUE, new Object[] { "source", msg });
				}
			}
			else if(source != null && source.equalsIgnoreCase("Keystore")) {
				if (EncryptorFactory.isHSMInUse()) {
					String msg = "Keystore master key is not in use currently";
					throw new MKMException(EXCPT_INVALID_PARAM_VALUE, new Object[] { "source", msg });
				}
			}
		}
		else {
			// If kmt_master_key_mgmt table have previous record in it.Lets check the source
			// here.
			if (source != null && destination != null) {

				int currentSource = searchEntry.getFromStore();
				int currentDestination = searchEntry.getToStore();

				// Normalises the user-facing names "keystore" and "hsm" (in any case) to the enum
				// constants KS and HSM. Any other string reaches valueOf unchanged and must match
				// a constant exactly.
				if (source.equalsIgnoreCase("keystore")) {
					source = "KS";
				}
				if (source.equalsIgnoreCase("hsm")) {
					source = "HSM";
				}
				if (destination.equalsIgnoreCase("keystore")) {
					destination = "KS";
				}
				if (destination.equalsIgnoreCase("hsm")) {
					destination = "HSM";
				}
				if (KMTMasterKeyMgmt.MKMStoreType.valueOf(source).ordinal() != currentSource) {
					// The mismatch error carries the recorded host as its argument.
					throw new MKMException(CTGKM3344E, new Object[] { "Source", searchEntry.getStartedOnHost() });
				}
				if (KMTMasterKeyMgmt.MKMStoreType.valueOf(destination).ordinal() != currentDestination) {
					throw new MKMException(CTGKM3344E, new Object[] { "destination", searchEntry.getStartedOnHost() });
				}
			}
		}
	}

	/**
	 * Returns the entry, or null when there is none. A lookup failure goes through throwAnError,
	 * which also clears the running flag even when no operation is running.
	 */
	@Override
	public KMTMasterKeyMgmt getMKMEntry() throws MKMException {
		final String METHOD_NAME = "getMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt)";
		KMTMasterKeyMgmt updatedEntry = null;
		try {

			return APIUtil.getDataStore().searchMKMEntry();
		} catch (KLMException e) {

			throwAnError(e, e.getMessage(), e.getMessageID(), "getMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt)");
		}
		return updatedEntry;
	}

	/**
	 * Rotates the master key without changing where it is stored. The order is: claim the flag,
	 * reject conflicting jobs, load services, check for a pending run, create the key on a fresh
	 * run, push the key size (and, on a keystore node, the key) to peers, record the entry,
	 * re-encrypt the tables, apply the key on peers and locally, and finally mark the entry
	 * Success.
	 */
	@Override
	public void refreshKey(int masterKeySize, KLMUserSession userSession, PropertyResource resource)
			throws MKMException {

		final String METHOD_NAME = "refreshKey";

		debug.serviceEntry("server", CLASS_NAME, "refreshKey");

		String encryptor = null;
		KMTMasterKeyMgmt Entry = new KMTMasterKeyMgmt();
		String tablesProcessed = null;
		// Checked and set in one step, so a second call fails with CTGKM3345E without touching
		// any state.
		if (!tryStartRunning()) {
			MKMException exec = new MKMException();
			exec.setTklm_messageId("CTGKM3345E");
			exec.setErrorMessage(resource.getFormattedString("CTGKM3345E", null));
			throw exec;
		}

		try {

			// The then-branch is empty on purpose: when none of the four jobs is running,
			// execution continues. Otherwise CTGKM3366E is thrown, caught just below and reported
			// through throwAnError, so the running flag is cleared.
			if (!backupService.isBackupRunning(userSession) && !exportService.isExportRunning(userSession)
					&& !importService.isImportRunning(userSession) && !backupService.isRestoreRunning(userSession)) {

			} else {
				throw new MKMException("CTGKM3366E");
			}
		} catch (KLMException e) {
			String message = resource.getFormattedString(e.getMessageID(), e.getArguments());
			throwAnError(e, message, "CTGKM3366E", METHOD_NAME);
		}

		runningStatus.setIsRunning(true);
		try {

			// These three fields must be set before any helper runs, because the helpers read them
			// directly.
			configSvc = ServiceFactory.getConfigService();

			dataStoreLocal = APIUtil.getDataStore();

			multiMasterService = ServiceFactory
					.getMultiMasterService();

		} catch (KLMException e1) {

			String message = resource.getFormattedString(e1.getMessageID(), e1.getArguments());
			throwAnError(e1, message, "CTGKM2928E", METHOD_NAME);

		}
		// Sets isMKMStatusPending, which the rest of the method reads. It returns the pending
		// entry, or null on a fresh run; a fresh run replaces the null once createMKMEntry has
		// run.
		Entry = checkPendingMKMStatus(masterKeySize, userSession);
		if (!isMKMStatusPending) {
			// Runs only on a fresh run. A resumed run does not create another master key.
			try {

				createKey(masterKeySize);
			} catch (KLMException e) {
				String message = "Error creating Master Key:" + e.getMessage();
				throwAnError(e, message, "CTGKM6063E", METHOD_NAME);
			}
		}

		try {

			// The label is recorded as both the source and the destination of the entry. It also
			// decides whether the new key must be sent to peers: that happens only for "KS".
			if (EncryptionManager.getInstance().isHSMBased()) {

				encryptor = "HSM";
			} else {
				encryptor = "KS";
			}
		} catch (EncryptionException e1) {
			e1.printStackTrace();
		}
		List<KMTMultiMasterInstance> existingInstances = new ArrayList<KMTMultiMasterInstance>();
		KMTMultiMasterInstance presentNode = null;
		try {

			// The peers' passwords are decrypted in memory so that the REST helpers can log in to
			// each peer with them.
			presentNode = multiMasterService.getMyNodeInstance(userSession);
			existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			if (existingInstances != null) {

				for (KMTMultiMasterInstance instance : existingInstances) {
					MultimasterUtil.decryptPasswordsForInstance(instance);

				}
			}
		} catch (KLMException e) {
			throwAnError(e, e.getMessage(), "CTGKM2928E", METHOD_NAME);
		}
		// Runs only when this node's instance type is 2. The new key size (and, on a keystore
		// node, the new key) is pushed to every other instance, and their caches are cleared,
		// before any local table is rewritten.
		if (presentNode != null && presentNode.getInstanceType() == 2) {
			try {
				if (encryptor.equalsIgnoreCase("KS")) {
					transferMasterKeyInMMCluster(userSession, existingInstances, presentNode, NEW_MASTERKEY_ALIAS);
				}
				updateConfigInMMCluster(PROP_ENCRYPTION_KEYSIZE, String.valueOf(masterKeySize), resource,
						existingInstances, presentNode);

				clearCacheInMMCluster(resource, existingInstances, presentNode);
			} catch (KLMException e) {
				throwAnError(e, e.getMessage(), "CTGKM2928E", METHOD_NAME);
			}
		}

		try {

			updateMasterKeySizeConfiguration(masterKeySize, userSession);

		} catch (KLMException e) {
			String message = "Error when updating MasterKey size configuration:" + e.getMessage();
			throwAnError(e, message, "CTGKM6067E", METHOD_NAME);
		}

		if (!isMKMStatusPending) {
			// On a fresh run the entry is created only now, after the configuration has been
			// pushed. A failure earlier in the run therefore leaves no pending entry to resume.
			Entry = createMKMEntry(userSession, masterKeySize, "Refresh", encryptor,
					encryptor);
		}

		// tablesProcessed grows as a comma-separated list. Example for a fresh run: "" becomes
		// "KMT_KEY", then "KMT_KEY,KMT_CERT", then "KMT_KEY,KMT_CERT,KMT_KMIP_OBJECT_SECRET_DATA",
		// and so on. The entry is saved after each table, so an interrupted run resumes at the
		// first table not named in the list.
		tablesProcessed = Entry.getTablesProcessed();

		if (tablesProcessed == null) {
			tablesProcessed = new String();
		}

		// A fresh run processes every table. A resumed run skips a table whose marker already
		// appears in the recorded list.
		if (!isMKMStatusPending || !tablesProcessed.contains(KMT_KEY)) {
			try {
				encryptKeyTableData();

				tablesProcessed = Entry.getTablesProcessed();

				if (tablesProcessed == null) {
					tablesProcessed = KMT_KEY;
				} else {
					tablesProcessed = tablesProcessed.concat(KMT_KEY);
				}

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				// A lost database connection is reported as CTGKM3365E. Other data-store errors
				// keep their own message ID, and any other KLMException is reported as CTGKM2928E.
				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		// From here on the code calls concat on getTablesProcessed() directly, relying on the key
		// table's block having stored a non-null list.
		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_CERT)) {
			try {

				encryptCertificateTableData();

				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_CERT);
				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_KMIP_OBJECT_SECRET_DATA)) {
			try {

				encryptSecretDataTableData();
				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_KMIP_OBJECT_SECRET_DATA);
				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_KMIP_OBJECT_OPAQUE)) {
			try {

				encryptOpaqueObjectTableData();

				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_KMIP_OBJECT_OPAQUE);
				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		// This check reads the local copy, which holds the last list written to the entry.
		if (!isMKMStatusPending || !tablesProcessed.contains(KMT_DEVICE_TYPE_MASTER_KEY)) {

			try {

				encryptDGMKeyTableData();
				tablesProcessed = Entry.getTablesProcessed();

				if (tablesProcessed == null) {
					tablesProcessed = KMT_DEVICE_TYPE_MASTER_KEY;
				} else {
					tablesProcessed = tablesProcessed.concat("," + KMT_DEVICE_TYPE_MASTER_KEY);
				}

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);

			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {
					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}
		if (!isMKMStatusPending || !tablesProcessed.contains(KMT_MM_INSTANCE)) {

			try {

				encryptMMInstanceTableData(userSession);

				tablesProcessed = Entry.getTablesProcessed();
				if (tablesProcessed == null) {
					tablesProcessed = KMT_MM_INSTANCE;
				} else {
					tablesProcessed = tablesProcessed.concat("," + KMT_MM_INSTANCE);
				}

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);

			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {
					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		// Once the tables are done, each peer on a keystore node is told to apply the transferred
		// key, and then every peer's cache is cleared. Any peer that fails to apply the key
		// produces an MKMException, which is reported as CTGKM3325E.
		if (presentNode != null && presentNode.getInstanceType() == 2) {
			List<String> instances = null;
			try {
				if (encryptor.equalsIgnoreCase("KS")) {
					instances = applyMasterKeyInMMCluster(resource, existingInstances, presentNode);
				}
				clearCacheInMMCluster(resource, existingInstances, presentNode);

				if (instances != null && !instances.isEmpty()) {
					throw new MKMException();

				} else {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
							"Successfully applied new master in MMcluster");

				}
			} catch (KLMException e) {
				throwAnError(e, e.getMessage(), "CTGKM3325E", METHOD_NAME);
			}
		}

		try {

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Applying new master key on primary");
			// The new key is applied locally only after every peer has applied it.
			updateSKLMKeyStore();
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Successfully applied new master on primary");

		} catch (KLMException e) {
			String message = "Error when updating SKLM KeyStore with the new MasterKey:" + e.getMessage();
			throwAnError(e, message, "CTGKM6068E", METHOD_NAME);
		}

		// Clears the cached encryptors so that encryptors obtained afterwards are created afresh.
		EncryptorFactory.clearEncryptorCache();

		Date lastModifiedDate = new Date();
		Entry.setLastModifiedDate(lastModifiedDate);
		// The only non-error place in this method where the running flag is cleared. The entry is
		// marked Success and a success audit event is recorded.
		Entry.setStatus(KMTMasterKeyMgmt.MKMstatus.Success.ordinal());
		Entry = updateMKMEntry(Entry);
		runningStatus.setIsRunning(false);
		APIUtil.auditResourceMgmtEventSuccess(this, "modify", "Master key management");

		debug.serviceExit("server", CLASS_NAME, "refreshKey");
	}

	/**
	 * Moves protection from the HSM to the keystore. It claims the flag, rejects conflicting jobs,
	 * loads services, checks for a pending run, gets an HSM source encryptor and a keystore target
	 * encryptor, and ensures the keystore has a master key. It then turns the HSM flag off locally
	 * and on peers, re-encrypts every table from source to target, removes the PKCS#11 settings
	 * locally and on peers, and restarts the peers' agents.
	 */
	@Override
	public void migrateDataFromHSMtoKS(int masterKeySize, KLMUserSession userSession,
			PropertyResource resource) throws MKMException {

		final String METHOD_NAME = "migrateDataFromHSMtoKS";

		debug.serviceEntry("server", CLASS_NAME, "migrateDataFromHSMtoKS");

		IKSEncryptor sourceEncryptor = null;
		IKSEncryptor targetEncryptor = null;

		KMTMasterKeyMgmt Entry = new KMTMasterKeyMgmt();

		String tablesProcessed = null;

		if (!tryStartRunning()) {

			MKMException exec = new MKMException();
			exec.setTklm_messageId("CTGKM3345E");
			exec.setErrorMessage(resource.getFormattedString("CTGKM3345E", null));
			throw exec;

		}

		try {

			if (!backupService.isBackupRunning(userSession) && !exportService.isExportRunning(userSession)
					&& !importService.isImportRunning(userSession) && !backupService.isRestoreRunning(userSession)) {

			} else {
				throw new MKMException("CTGKM3366E");

			}
		} catch (KLMException e) {
			String message = resource.getFormattedString(e.getMessageID(), e.getArguments());
			throwAnError(e, message, "CTGKM3366E", METHOD_NAME);
		}

		runningStatus.setIsRunning(true);

		try {

			configSvc = ServiceFactory.getConfigService();

			dataStoreLocal = APIUtil.getDataStore();
			multiMasterService = ServiceFactory
					.getMultiMasterService();

		} catch (KLMException e1) {
			String message = resource.getFormattedString(e1.getMessageID(), e1.getArguments());
			throwAnError(e1, message, "CTGKM2928E", METHOD_NAME);

		}

		Entry = checkPendingMKMStatus(masterKeySize, userSession);

		try {

			sourceEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("HSM");
			targetEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("KEYSTORE");

		} catch (com.ibm.tklm.common.util.EncryptionException e) {
			// The cause's localized message is appended to the formatted message so that the
			// reported error names the underlying failure.
			Throwable th = e.getCause();
			String causeMessage = th.getLocalizedMessage();
			String message = resource.getFormattedString(e.getMessageID(), e.getArguments());

			throwAnError(e, message + " " + causeMessage, CTGKM3321E_LOAD_ENCRYPTOR_ERROR, METHOD_NAME);

		}
		try {
			// Without a keystore master key, one of the requested size is created and applied, and
			// both encryptors are fetched again from a cleared cache so that the target uses the
			// new key.
			if (!targetEncryptor.isMasterKeyExist()) {

				targetEncryptor.createNewMasterKey(masterKeySize);
				targetEncryptor.applyNewMasterKey();
				EncryptorFactory.clearEncryptorCache();
				sourceEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("HSM");
				targetEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("KEYSTORE");
			} else {
				// An existing keystore key keeps its configured size, which replaces the requested
				// size for the rest of the run. Example: request 128 with a configured "256" gives
				// 256. The pending-run check above compared the size as passed in, before this
				// replacement.
				String masterKey = (String) configSvc.getConfigEntry(userSession, PROP_ENCRYPTION_KEYSIZE, null);

				if (masterKey != null) {
					masterKeySize = Integer.parseInt(masterKey);
				}

			}

		} catch (com.ibm.tklm.common.util.EncryptionException e) {
			String message = "Error creating Master Key:" + e.getMessage();
			throwAnError(e, message, "CTGKM6063E", METHOD_NAME);
		} catch (KLMException e) {
			String message = "Error getting master key size from SKLMConfig.properties" + e.getMessage();
			throwAnError(e, message, "CTGKM3346E", METHOD_NAME);
		}
		List<KMTMultiMasterInstance> existingInstances = new ArrayList<KMTMultiMasterInstance>();
		KMTMultiMasterInstance presentNode = null;
		try {

			presentNode = multiMasterService.getMyNodeInstance(userSession);
			existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			if (existingInstances != null) {

				for (KMTMultiMasterInstance instance : existingInstances) {
					MultimasterUtil.decryptPasswordsForInstance(instance);

				}
			}
		} catch (KLMException e) {
			throwAnError(e, e.getMessage(), "CTGKM2928E", METHOD_NAME);

		}

		try {
			// The HSM flag is switched before the encryptors are reloaded. A failure here stops
			// the migration.
			configSvc.updateConfig(userSession, PROP_USE_HSM, "false", null);
		} catch (KLMException e1) {
			String message = "Error when updating SKLMConfig" + e1.getMessage();
			throwAnError(e1, message, "CTGKM3346E", METHOD_NAME);
		}

		// After the flag change, the cache is cleared and both encryptors are fetched again, so
		// the table pass uses encryptors built from the updated configuration.
		EncryptorFactory.clearEncryptorCache();

		try {

			sourceEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("HSM");
			targetEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("KEYSTORE");

		} catch (com.ibm.tklm.common.util.EncryptionException e) {

			String message = resource.getFormattedString(e.getMessageID(), e.getArguments());

			throwAnError(e, message, CTGKM3321E_LOAD_ENCRYPTOR_ERROR, METHOD_NAME);
		}

		try {

			if (presentNode != null && presentNode.getInstanceType() == 2) {

				// Peer order: switch off the HSM flag, clear caches, send the current master key
				// (with a null alias), then push the key size.
				updateConfigInMMCluster(PROP_USE_HSM, "false", resource, existingInstances, presentNode);
				clearCacheInMMCluster(resource, existingInstances, presentNode);

				transferMasterKeyInMMCluster(userSession, existingInstances, presentNode, null);
				updateConfigInMMCluster(PROP_ENCRYPTION_KEYSIZE, String.valueOf(masterKeySize), resource,
						existingInstances, presentNode);

			}

		} catch (KLMException e) {
			String message = "Error when updating SKLMConfig or clear class cache" + e.getMessage();
			throwAnError(e, message, "CTGKM3346E", METHOD_NAME);
		}

		// The entry records the sizes as resolved above, with HSM as the source and KS as the
		// destination.
		if (!isMKMStatusPending) {
			Entry = createMKMEntry(userSession, masterKeySize, "HSMToKS", "HSM", "KS");

		}

		tablesProcessed = Entry.getTablesProcessed();

		if (tablesProcessed == null) {
			tablesProcessed = new String();
		}

		// Same table order and resume rule as refreshKey, but each helper is given the HSM source
		// and keystore target encryptors.
		if (!isMKMStatusPending || !tablesProcessed.contains(KMT_KEY)) {
			try {
				encryptKeyTableData(sourceEncryptor, targetEncryptor);

				tablesProcessed = Entry.getTablesProcessed();

				if (tablesProcessed == null) {
					tablesProcessed = KMT_KEY;
				} else {
					tablesProcessed = tablesProcessed.concat(KMT_KEY);
				}

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_CERT)) {
			try {
				encryptCertificateTableData(sourceEncryptor, targetEncryptor);
				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_CERT);
				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}
		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_KMIP_OBJECT_SECRET_DATA)) {
			try {
				encryptSecretDataTableData(sourceEncryptor, targetEncryptor);
				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_KMIP_OBJECT_SECRET_DATA);
				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}
		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_KMIP_OBJECT_OPAQUE)) {
			try {
				encryptOpaqueObjectTableData(sourceEncryptor, targetEncryptor);
				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_KMIP_OBJECT_OPAQUE);
				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_DEVICE_TYPE_MASTER_KEY)) {

			try {
				encryptDGMKeyTableData(sourceEncryptor, targetEncryptor);
				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_DEVICE_TYPE_MASTER_KEY);
				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);

			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {
					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}
		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_MM_INSTANCE)) {

			try {
				encryptMMInstanceTableData(sourceEncryptor, targetEncryptor, userSession);
				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_MM_INSTANCE);

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);

			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {
					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		try {
			// The resolved key size is written locally only after every table has been
			// re-encrypted.
			updateMasterKeySizeConfiguration(masterKeySize, userSession);

		} catch (KLMException e) {
			String message = "Error when updating MasterKey size configuration:" + e.getMessage();
			throwAnError(e, message, "CTGKM6067E", METHOD_NAME);
		}

		try {

			updateSKLMConfig(userSession);

		} catch (KLMException e) {
			String message = "Error when updating SKLMConfig to delete the pkcs11 properties:" + e.getMessage();
			throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
		}

		EncryptorFactory.clearEncryptorCache();

		if (presentNode != null && presentNode.getInstanceType() == 2) {

			try {
				clearCacheInMMCluster(resource, existingInstances, presentNode);

				// One request names both PKCS#11 properties, separated by a comma, in a single
				// propertyName value.
				JSONObject obj = new JSONObject();
				obj.put("propertyName", PROP_PKCS11_CONFIG_FILE + "," + PROP_PKCS11_OBFUSCATED_PIN);

				// Failures are gathered as a list of peer hosts instead of stopping at the first
				// one. Any host in the list produces CTGKM3357E naming all of them.
				List<String> instances = deleteConfigInMMCluster(obj, resource, existingInstances, presentNode);
				if (!instances.isEmpty()) {
					throw new MKMException("CTGKM3357E", new Object[] { instances.toString() });

				}

			} catch (KLMException e) {
				// By this point every table has been re-encrypted, so the entry is marked Success
				// before the peer error is raised.
				Date lastModifiedDate = new Date();
				Entry.setLastModifiedDate(lastModifiedDate);
				Entry.setStatus(KMTMasterKeyMgmt.MKMstatus.Success.ordinal());
				Entry = updateMKMEntry(Entry);
				String message = "Error when updating SKLMConfig to delete the pkcs11 properties:" + e.getMessage();
				throwAnError(e, message, "CTGKM3357E", METHOD_NAME);

			}
		}

		if (presentNode != null && presentNode.getInstanceType() == 2) {
			try {

				// Agents are stopped and then started for the whole cluster list. A failure is
				// reported as CTGKM3359E after the entry has been marked Success.
				multiMasterService.stopAgentServices(userSession, existingInstances);
				multiMasterService.startAgentServices(userSession, existingInstances);

			} catch (Exception e) {
				Date lastModifiedDate = new Date();
				Entry.setLastModifiedDate(lastModifiedDate);
				Entry.setStatus(KMTMasterKeyMgmt.MKMstatus.Success.ordinal());
				Entry = updateMKMEntry(Entry);

				throwAnError(e, e.getMessage(), "CTGKM3359E", METHOD_NAME);

			}
		}

		Date lastModifiedDate = new Date();
		Entry.setLastModifiedDate(lastModifiedDate);
		Entry.setStatus(KMTMasterKeyMgmt.MKMstatus.Success.ordinal());
		Entry = updateMKMEntry(Entry);
		runningStatus.setIsRunning(false);
		APIUtil.auditResourceMgmtEventSuccess(this, "modify", "Master key management");

		debug.serviceExit("server", CLASS_NAME, "migrateDataFromHSMtoKS");
	}

	/**
	 * Moves protection from the keystore to the HSM. The steps mirror migrateDataFromHSMtoKS, with
	 * these differences: peers are switched to the HSM and given the key size before the local
	 * flag changes, no master key is sent to peers, and once the tables are done the local
	 * keystore file and its password property are deleted, along with the keystores on peers.
	 */
	@Override
	public void migrateDataFromKStoHSM(int masterKeySize, KLMUserSession userSession,
			PropertyResource resource) throws MKMException {

		final String METHOD_NAME = "migrateDataFromKStoHSM";

		debug.serviceEntry("server", CLASS_NAME, "migrateDataFromKStoHSM");

		IKSEncryptor sourceEncryptor = null;
		IKSEncryptor targetEncryptor = null;

		KMTMasterKeyMgmt Entry = new KMTMasterKeyMgmt();

		String tablesProcessed = null;

		if (!tryStartRunning()) {

			MKMException exec = new MKMException();
			exec.setTklm_messageId("CTGKM3345E");
			exec.setErrorMessage(resource.getFormattedString("CTGKM3345E", null));
			throw exec;

		}

		try {

			if (!backupService.isBackupRunning(userSession) && !exportService.isExportRunning(userSession)
					&& !importService.isImportRunning(userSession) && !backupService.isRestoreRunning(userSession)) {

			} else {
				throw new MKMException("CTGKM3366E");

			}
		} catch (KLMException e) {
			String message = resource.getFormattedString(e.getMessageID(), e.getArguments());
			throwAnError(e, message, "CTGKM3366E", METHOD_NAME);
		}
		runningStatus.setIsRunning(true);

		try {

			configSvc = ServiceFactory.getConfigService();
			dataStoreLocal = APIUtil.getDataStore();

			multiMasterService = ServiceFactory
					.getMultiMasterService();

		} catch (KLMException e1) {
			String message = resource.getFormattedString(e1.getMessageID(), e1.getArguments());

			throwAnError(e1, message, "CTGKM2928E", METHOD_NAME);

		}

		Entry = checkPendingMKMStatus(masterKeySize, userSession);

		try {

			sourceEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("KEYSTORE");
			targetEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("HSM");

		} catch (com.ibm.tklm.common.util.EncryptionException e) {
			Throwable th = e.getCause();
			String causeMessage = th.getLocalizedMessage();

			String message = resource.getFormattedString(e.getMessageID(), e.getArguments());

			throwAnError(e, message + " " + causeMessage, CTGKM3321E_LOAD_ENCRYPTOR_ERROR, METHOD_NAME);

		}
		try {

			// Without an HSM master key, one of the requested size is created and applied, and
			// both encryptors are fetched again. Otherwise the configured key size replaces the
			// requested one.
			if (!targetEncryptor.isMasterKeyExist()) {

				targetEncryptor.createNewMasterKey(masterKeySize);
				targetEncryptor.applyNewMasterKey();
				EncryptorFactory.clearEncryptorCache();
				sourceEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("KEYSTORE");
				targetEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("HSM");
			} else {
				String masterKey = (String) configSvc.getConfigEntry(userSession, PROP_ENCRYPTION_KEYSIZE, null);

				if (masterKey != null) {
					masterKeySize = Integer.parseInt(masterKey);
				}

			}

		} catch (com.ibm.tklm.common.util.EncryptionException e) {
			String message = "Error creating Master Key:" + e.getMessage();
			throwAnError(e, message, "CTGKM6063E", METHOD_NAME);
		} catch (KLMException e) {
			String message = "Error getting master key size from SKLMConfig.properties" + e.getMessage();
			throwAnError(e, message, "CTGKM3346E", METHOD_NAME);
		}
		List<KMTMultiMasterInstance> existingInstances = new ArrayList<KMTMultiMasterInstance>();
		KMTMultiMasterInstance presentNode = null;
		try {

			presentNode = multiMasterService.getMyNodeInstance(userSession);
			existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			if (existingInstances != null) {

				for (KMTMultiMasterInstance instance : existingInstances) {
					MultimasterUtil.decryptPasswordsForInstance(instance);

				}
			}
		} catch (KLMException e) {
			throwAnError(e, e.getMessage(), "CTGKM2928E", METHOD_NAME);

		}

		try {

			if (presentNode != null && presentNode.getInstanceType() == 2) {
				// Peers get the HSM flag and then a cache clear, followed by the key size.
				updateConfigInMMCluster(PROP_USE_HSM, "true", resource, existingInstances, presentNode);
				clearCacheInMMCluster(resource, existingInstances, presentNode);
				updateConfigInMMCluster(PROP_ENCRYPTION_KEYSIZE, String.valueOf(masterKeySize), resource,
						existingInstances, presentNode);

			}

		} catch (KLMException e) {
			String message = "Failed to update Config or clear cache in MM cluster : " + e.getMessage();
			throwAnError(e, message, "CTGKM6063E", METHOD_NAME);
		}
		try {

			// Here the key size is written locally before the tables are processed, while the
			// other migration writes it after.
			updateMasterKeySizeConfiguration(masterKeySize, userSession);

		} catch (KLMException e) {
			String message = "Error when updating MasterKey size configuration:" + e.getMessage();
			throwAnError(e, message, "CTGKM6067E", METHOD_NAME);
		}

		try {
			// The flag is set locally after the peers have been updated. A failure here stops
			// the migration.
			configSvc.updateConfig(userSession, PROP_USE_HSM, "true", null);
		} catch (KLMException e1) {
			String message = "Error when updating SKLMConfig" + e1.getMessage();
			throwAnError(e1, message, "CTGKM3346E", METHOD_NAME);
		}

		// After the flag change, the cache is cleared so that the encryptors fetched next reflect
		// the HSM setting.
		EncryptorFactory.clearEncryptorCache();

		try {

			sourceEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("KEYSTORE");
			targetEncryptor = (IKSEncryptor) EncryptorFactory.getInstance("HSM");
		} catch (com.ibm.tklm.common.util.EncryptionException e) {

			String message = e.getMessage();

			throwAnError(e, message, CTGKM3321E_LOAD_ENCRYPTOR_ERROR, METHOD_NAME);

		}

		if (!isMKMStatusPending) {

			// The entry records KS as the source and HSM as the destination.
			Entry = createMKMEntry(userSession, masterKeySize, "KSToHSM", "KS", "HSM");
		}

		tablesProcessed = Entry.getTablesProcessed();

		if (tablesProcessed == null) {
			tablesProcessed = new String();
		}

		// Same table order and resume rule as the other operations, with the keystore as the
		// source and the HSM as the target.
		if (!isMKMStatusPending || !tablesProcessed.contains(KMT_KEY)) {

			try {
				encryptKeyTableData(sourceEncryptor, targetEncryptor);

				tablesProcessed = Entry.getTablesProcessed();

				if (tablesProcessed == null) {

					tablesProcessed = KMT_KEY;
				} else {
					tablesProcessed = tablesProcessed.concat(KMT_KEY);
				}

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_CERT)) {
			try {
				encryptCertificateTableData(sourceEncryptor, targetEncryptor);

				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_CERT);

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}
		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_KMIP_OBJECT_SECRET_DATA)) {
			try {
				encryptSecretDataTableData(sourceEncryptor, targetEncryptor);

				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_KMIP_OBJECT_SECRET_DATA);

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_KMIP_OBJECT_OPAQUE)) {
			try {
				encryptOpaqueObjectTableData(sourceEncryptor, targetEncryptor);

				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_KMIP_OBJECT_OPAQUE);

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);
			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {

					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_DEVICE_TYPE_MASTER_KEY)) {

			try {
				encryptDGMKeyTableData(sourceEncryptor, targetEncryptor);

				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_DEVICE_TYPE_MASTER_KEY);

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);

			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {
					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		if (!isMKMStatusPending || !Entry.getTablesProcessed().contains(KMT_MM_INSTANCE)) {

			try {
				encryptMMInstanceTableData(sourceEncryptor, targetEncryptor, userSession);
				tablesProcessed = Entry.getTablesProcessed().concat("," + KMT_MM_INSTANCE);

				Entry.setTablesProcessed(tablesProcessed);
				Entry = updateMKMEntry(Entry);

			} catch (TklmDataStoreException e) {

				if (e instanceof BadConnectionException) {
					throwAnError(e, e.getMessage(), "CTGKM3365E", METHOD_NAME);
				} else {
					throwAnError(e, e.getMessage(), e.getMessageID(), METHOD_NAME);
				}
			} catch (KLMException e) {
				String message = resource.getFormattedString("CTGKM2928E", null);
				throwAnError(e, message, "CTGKM2928E", METHOD_NAME);
			}
		}

		try {
			// Runs only after every table has been re-encrypted with the HSM key. Its failure is
			// reported as CTGKM3351E.
			deleteKeystoreAndProperty(userSession);
		} catch (MKMException e) {
			throwAnError(e, e.getMessage(), "CTGKM3351E", METHOD_NAME);
		}

		EncryptorFactory.clearEncryptorCache();

		if (presentNode != null && presentNode.getInstanceType() == 2) {
			try {
				clearCacheInMMCluster(resource, existingInstances, presentNode);

				// Each peer is asked to delete its own keystore. The failing hosts are collected
				// and reported together as CTGKM3356E, after the entry has been marked Success.
				List<String> instances = deleteKeystoreInMMCluster(resource, existingInstances, presentNode);
				if (!instances.isEmpty()) {
					throw new MKMException("CTGKM3356E", new Object[] { instances.toString() });

				}

			} catch (KLMException e) {
				Date lastModifiedDate = new Date();
				Entry.setLastModifiedDate(lastModifiedDate);
				Entry.setStatus(KMTMasterKeyMgmt.MKMstatus.Success.ordinal());
				Entry = updateMKMEntry(Entry);
				String message = "Error when deleting Keystore in MM:" + e.getMessage();
				throwAnError(e, message, "CTGKM3356E", METHOD_NAME);

			}
		}

		if (presentNode != null && presentNode.getInstanceType() == 2) {
			try {

				multiMasterService.stopAgentServices(userSession, existingInstances);
				multiMasterService.startAgentServices(userSession, existingInstances);

			} catch (Exception e) {
				Date lastModifiedDate = new Date();
				Entry.setLastModifiedDate(lastModifiedDate);
				Entry.setStatus(KMTMasterKeyMgmt.MKMstatus.Success.ordinal());
				Entry = updateMKMEntry(Entry);

				throwAnError(e, e.getMessage(), "CTGKM3359E", METHOD_NAME);

			}
		}

		Date lastModifiedDate = new Date();
		Entry.setLastModifiedDate(lastModifiedDate);
		Entry.setStatus(KMTMasterKeyMgmt.MKMstatus.Success.ordinal());
		Entry = updateMKMEntry(Entry);
		runningStatus.setIsRunning(false);
		APIUtil.auditResourceMgmtEventSuccess(this, "modify", "Master key management");

		debug.serviceExit("server", CLASS_NAME, "migrateDataFromKStoHSM");
	}

	/**
	 * Sends a cache clear of type "All" to every instance except this one, matching instance IDs
	 * case-insensitively. The response field named by the resource string CTGKM6008I must equal
	 * "0". The first failure stops the loop with CTGKM3337E naming that host, so later peers are
	 * not cleared.
	 */
	private void clearCacheInMMCluster(PropertyResource resource, List<KMTMultiMasterInstance> existingInstances,
			KMTMultiMasterInstance presentNode) throws KLMException {

		JSONObject input = new JSONObject();

		input.put("type", "All");
		for (KMTMultiMasterInstance instance : existingInstances) {
			if (!instance.getInstanceId().equalsIgnoreCase(presentNode.getInstanceId())) {

				try {
					JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
							instance.getHttpPort(), CLEAR_CLASS_CACHE_REST, "POST", input,
							instance.getSklmUserName(), instance.getSklmPassword());

					String code = (String) response.get(resource.getString("CTGKM6008I"));
					if (!code.equals("0"))

					{
						// This throw is caught by the catch below and rethrown with the same
						// message ID and host.
						throw new MKMException("CTGKM3337E", new Object[] { instance.getIpHostname() });

					}

				} catch (Exception e) {
					debug.trace("klmapi", CLASS_NAME, "clearClassCache", e.getMessage());

					throw new MKMException("CTGKM3337E", new Object[] { instance.getIpHostname() });
				}
			}
		}
	}

	/**
	 * Sets one property on every other instance with a PUT. The first element of the response
	 * array must carry a status equal to one of two localized messages. The first failing peer
	 * aborts the loop with CTGKM3000E, so later peers keep their old value.
	 */
	private void updateConfigInMMCluster(String attrName, String attrValue, PropertyResource resource,
			List<KMTMultiMasterInstance> existingInstances, KMTMultiMasterInstance presentNode) throws KLMException {

		JSONObject input = new JSONObject();

		input.put(attrName, attrValue);
		for (KMTMultiMasterInstance instance : existingInstances) {
			if (!instance.getInstanceId().equalsIgnoreCase(presentNode.getInstanceId())) {
				try {

					JSONArray response = (JSONArray) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
							instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input,
							instance.getSklmUserName(), instance.getSklmPassword());
					JSONObject responseObj = (JSONObject) response.get(0);

					if (!responseObj.get("status").equals(resource.getFormattedString("CTGKM0607I", null))
							&& !responseObj.get("status").equals(resource.getFormattedString("CTGKM0606I", null))) {

						throw new MKMException("CTGKM3000E", new Object[] { instance.getIpHostname() });

					}

				} catch (Exception e) {
					debug.trace("klmapi", CLASS_NAME, "updateConfigInMMCluster", e.getMessage());
					throw new MKMException("CTGKM3000E", new Object[] { instance.getIpHostname() });

				}
			}
		}
	}

	/**
	 * Deletes properties on every other instance. Unlike updateConfigInMMCluster, it records each
	 * failing host and continues. An empty list means every peer succeeded.
	 */
	private List<String> deleteConfigInMMCluster(JSONObject input, PropertyResource resource,
			List<KMTMultiMasterInstance> existingInstances, KMTMultiMasterInstance presentNode)
			throws KLMException {

		List<String> failed = new ArrayList<String>();

		for (KMTMultiMasterInstance instance : existingInstances) {
			if (!instance.getInstanceId().equalsIgnoreCase(presentNode.getInstanceId())) {
				try {

					JSONArray response = (JSONArray) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
							instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input,
							instance.getSklmUserName(), instance.getSklmPassword());
					JSONObject responseObj = (JSONObject) response.get(0);

					if (!responseObj.get("status").equals(resource.getFormattedString("CTGKM0607I", null))
							&& !responseObj.get("status").equals(resource.getFormattedString("CTGKM0606I", null))) {

						failed.add(instance.getIpHostname());

					}

				} catch (Exception e) {
					debug.trace("klmapi", CLASS_NAME, "deleteConfigInMMCluster", e.getMessage());
					failed.add(instance.getIpHostname());
				}
			}
		}

		return failed;
	}

	/**
	 * Sends a DELETE with no body to each other instance's keystore endpoint. A response code
	 * other than "0", or any exception, adds that host to the returned list.
	 */
	private List<String> deleteKeystoreInMMCluster(PropertyResource resource,
			List<KMTMultiMasterInstance> existingInstances, KMTMultiMasterInstance presentNode)
			throws KLMException {

		List<String> failed = new ArrayList<String>();

		for (KMTMultiMasterInstance instance : existingInstances) {
			if (!instance.getInstanceId().equalsIgnoreCase(presentNode.getInstanceId())) {

				try {

					JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
							instance.getHttpPort(), DELETE_KEYSTORE_REST_URL, "DELETE", null,
							instance.getSklmUserName(), instance.getSklmPassword());

					String code = (String) response.get(resource.getString("CTGKM6008I"));

					if (!code.equals("0"))

					{
						failed.add(instance.getIpHostname());

					}

				} catch (Exception e) {
					debug.trace("klmapi", CLASS_NAME, "deleteKeystoreInMMCluster", e.getMessage());
					failed.add(instance.getIpHostname());
				}
			}
		}

		return failed;
	}

	/**
	 * Sends the current master key to each other instance through the transmitter service. A false
	 * status or a KLMException stops the loop with CTGKM3000E naming the peer, so later peers do
	 * not receive the key.
	 */
	private void transferMasterKeyInMMCluster(KLMUserSession userSession,
			List<KMTMultiMasterInstance> existingInstances, KMTMultiMasterInstance presentNode, String alias)
			throws KLMException {

		MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory.getMasterKeyTransmitterService();
		for (KMTMultiMasterInstance instance : existingInstances) {
			if (!instance.getInstanceId().equalsIgnoreCase(presentNode.getInstanceId())) {
				try {
					Boolean status = masterKeyTransmitterService.sendMasterKey(userSession, instance, alias);
					if (!status) {
						throw new MKMException("CTGKM3000E", new Object[] { instance.getIpHostname() });
					}
				} catch (KLMException e) {
					throw new MKMException("CTGKM3000E", new Object[] { instance.getIpHostname() });
				}
			}

		}

	}

	/**
	 * Asks each other instance to apply the key it received. Failing hosts are collected instead
	 * of stopping the loop, and refreshKey treats a non-empty list as a failure.
	 */
	private List<String> applyMasterKeyInMMCluster(PropertyResource resource,
			List<KMTMultiMasterInstance> existingInstances, KMTMultiMasterInstance presentNode)
			throws KLMException {

		ServiceFactory.getMasterKeyTransmitterService();
		List<String> failed = new ArrayList<String>();
		for (KMTMultiMasterInstance instance : existingInstances) {
			if (!instance.getInstanceId().equalsIgnoreCase(presentNode.getInstanceId())) {
				try {
					JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
							instance.getHttpPort(), APPLY_MASTER_KEY_REST_URL, "POST", null,
							instance.getSklmUserName(), instance.getSklmPassword());

					String code = (String) response.get(resource.getString("CTGKM6008I"));

					if (!code.equals("0"))

					{
						failed.add(instance.getIpHostname());

					}

				} catch (Exception e) {
					debug.trace("klmapi", CLASS_NAME, "deleteConfigInMMCluster", e.getMessage());
					failed.add(instance.getIpHostname());
				}
			}

		}

		return failed;

	}

	/**
	 * Lets other components check whether a rotation or migration is currently in progress.
	 */
	public static boolean isMKMRunning() {
		return runningStatus.getIsRunning();
	}

	/**
	 * Check and set happen under the MKMStatus monitor, so of two concurrent callers exactly one
	 * gets true. setIsRunning locks the same object, which is allowed because Java monitors are
	 * reentrant.
	 */
	private static boolean tryStartRunning() {
		synchronized (runningStatus) {
			if (runningStatus.getIsRunning()) {
				return false;
			}
			runningStatus.setIsRunning(true);
			return true;
		}
	}

	/**
	 * Lazily created singleton holding one boolean. getInstance is synchronized on the class, so
	 * only one instance is ever created. Reads and writes lock the instance, so a value set by one
	 * thread is seen by others.
	 */
	public static class MKMStatus {

		private MKMStatus() {
		}

		private static MKMStatus _instance = null;
		private boolean isRunning = false;

		public static synchronized MKMStatus getInstance() {
			if (_instance == null) {

				_instance = new MKMStatus();

			}

			return _instance;
		}

		public void setIsRunning(boolean status) {
			synchronized (this) {
				this.isRunning = status;
			}

			return;
		}

		public boolean getIsRunning() {
			synchronized (this) {

				return this.isRunning;
			}
		}
	}
}
