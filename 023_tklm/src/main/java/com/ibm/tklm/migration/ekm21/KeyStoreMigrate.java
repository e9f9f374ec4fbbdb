/*
 * Copies the certificate, private-key and secret-key entries of up to three configured keystores
 * into the key server's certificate and key metadata tables, then assigns device types to what was
 * stored. The constructor runs init, which checks keystore types and locations and reads record
 * templates, then loads the configuration keystore, the listener keystore and the listener
 * truststore, keeping their passwords in static fields. migrate runs a type check, copies the
 * configuration keystore, moves at most one private key from the listener keystore while choosing
 * the SSL alias, copies the truststore certificates and traces counters. The loaded keystores,
 * counters and SSL alias are static and shared by all methods, so migrateDeviceTypes, which
 * classifies stored keys and certificates by alias and by the devices that reference them, relies
 * on migrate having run first.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.migration.MigrateConfigException;
import com.ibm.tklm.common.exception.migration.MigrateHWKeystoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.enums.HashAlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

/**
 * Implements the init, migrate, dumpStat and rollback steps of MigrateComp; CURRENT_OS,
 * DEFAULT_KS_NAME and alternateProps are not declared here and come from the superclass chain.
 */
public class KeyStoreMigrate extends MigrateComp {
	
	// encoded string table, decoded once when the class is loaded
	private static final String[] strings = decodeAll(new String[] {
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" });

	/**
	 * Step added to suffix_long each time addKeysForMultipleGroups finds its candidate alias
	 * already in use, so candidates go 0, 100, 200 and so on.
	 */
	static final long COUNT_INC = 100L;	// increment to use with counter
	private Properties config = null;
	/**
	 * An instance field, so it is created after the static table is ready; it is written to only
	 * by the SEVERE log in loadKeyStoreByName.
	 */
	private Logger traceLogger = Logger.getLogger(strings[13]);
	private static final String CLASS = KeyStoreMigrate.class.getName();
	private static final String category = decode("");
	private static KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Static and shared: migrateKeyStore and addKeysForMultipleGroups each refill it from the
	 * secret key template before every use, so values from an earlier key never leak into the next
	 * record.
	 */
	static KLMKey klmSecretKey = null;


	/**
	 * These static fields are shared by every instance; init sets ks_type and ksLocn, and each new
	 * constructor call overwrites them.
	 */
	private static String ks_type = null;
	private static String ksLocn = null;
	/**
	 * Filled by loadKeyStore for the configuration keystore. It is then the entry password for
	 * every key read from or written into configKs, and it is also set on migrated key records.
	 */
	private static char[] configPwd = null;
	private static KeyStore configKs = null;

	/**
	 * Static, so once migrateTransportKeystore picks an alias it keeps it, and IdentifyDeviceType
	 * then classifies the matching entry as SSL.
	 */
	private static String sslCertAlias = null;
	/**
	 * Counters are static and never reset here, so dumpStat reports totals across every migration
	 * run in the same JVM.
	 */
	static int countCerts = 0;
	static int countPrivKeys = 0;
	static int countSecKeys = 0;
	static int countTrustCerts = 0;
	
	/**
	 * Either listener store may be null when it is not configured or points at the configuration
	 * keystore; the migrate steps test for that.
	 */
	private static KeyStore transportTs = null;
	private static KeyStore transportKs = null;
	private static char[] transportPwd = null;
	static Crypto crypto=null;
	
	private Connection conn = null;

	/**
	 * Working records refilled from templates before each entry is built; init loads them once,
	 * and every migration method reloads them.
	 */
	KLMCertificate klmCert = null;
	KLMKey klmPrivateKey = null;
	KLMKey klmPublicKey = null;
	
	/*
	 * Initialize the suffix that will be incremented to find non-conflicting
	 * label names for secret keys created from old secret keys and secret key
	 * templates.
	 */
	static String suffix = decode("");
	/**
	 * Numeric counterpart of suffix; addKeysForMultipleGroups raises it by COUNT_INC and rebuilds
	 * suffix from it as hex text.
	 */
	static long suffix_long =0L;

	// ********** Literals **********
	// what to prepend to all the new-style names
	static final String NEW_KEYS_PREFIX = decode(""); 
	/**
	 * Selectors that loadKeyStore compares whichKS against to choose the configuration, location
	 * and password keys to read.
	 */
	public static final String LISTENER_KEYSTORE = decode("");
	public static final String LISTENER_TRUSTSTORE = decode("");
	public static final String TAPEDRIVE_KEYSTORE = decode("");
	static final String SSL_CERT_ALIAS = decode("");
	static final String TKLM_CONFIG_KEYSTORE_NAME = decode("");
	static final String KEYSTORE_UUID = decode("");
	static final String KEYSTORE_NAME = decode("");
	static final String TYPE_JCEKS = decode("");
	static final String RACF_USER = decode("");
	static final String RACF_KRING = decode("");
	private static PropertyResource messageProperties = new PropertyResource(
			strings[161]);
	/**
	 * Accumulates every map passed to reportStatus; a later call overwrites a key that an earlier
	 * call set.
	 */
	static Properties statusProps = new Properties();

	/**
	 * Order matters: init sets CURRENT_OS, which loadKeyStore needs to decode passwords, and the
	 * configuration keystore must load first because the listener loaders compare their location
	 * with its configured location. Crypto is built without a key store record and is used only
	 * for hash values.
	 */
	public KeyStoreMigrate(Connection cnt, Properties config)
			throws Exception {
		this.config = config;
		init();
		configKs = loadKeyStore(TAPEDRIVE_KEYSTORE);
		transportKs = loadKeyStore(LISTENER_KEYSTORE);
		transportTs = loadKeyStore(LISTENER_TRUSTSTORE);
		crypto = new Crypto((KLMKeyStore)null, config);
	}
	
	/**
	 * Relies on init having set ks_type. When the type passes all three string tests it records a
	 * status entry; otherwise it stops the migration with MigrateHWKeystoreException naming the
	 * type.
	 */
	void checkKeyStore()throws Exception
	{
		final String methodName = strings[49];
		Properties props;
		if (!ks_type.equalsIgnoreCase(strings[54]) &&
				ks_type.indexOf(strings[52])<=0 &&
				ks_type.indexOf(strings[51])<=0){
			props = new Properties();
			props.setProperty(strings[55], strings[53]);
			reportStatus(props);
		}else
			throw new MigrateHWKeystoreException(messageProperties.getFormattedString(strings[50],new Object[]{ks_type}));
		
	}

	/**
	 * Reads the OS name, the keystore type and the keystore location, and makes sure that a
	 * file-based keystore exists before any loading starts.
	 */
	@Override
	public void init() throws Exception {
		final String methodName = strings[28];
		CURRENT_OS = System.getProperty(strings[27]);
		debug.trace(category, CLASS, methodName, strings[26] + CURRENT_OS);

		// GET THE KEYSTORE TYPE INFORMATION
		ks_type = (String) config.get(strings[25]);
		// A missing type means JCEKS, the same default used for the listener and trust types below
		// and in loadKeyStore.
		if (ks_type == null)
			ks_type = TYPE_JCEKS;

		// GET THE KEYSTORE INFORMATION
		ksLocn = (String) config.get(strings[24]);
		// The three types checked here are not opened as files (the loaders build them through
		// reflection from a user and key ring), so only other types get the existence check. For
		// those types ksLocn must be set, since new File(null) throws NullPointerException.
		if (!ks_type.equalsIgnoreCase(strings[23])
				&& !ks_type.equalsIgnoreCase(strings[22])
				&& !ks_type.equalsIgnoreCase(strings[21])) {
			File file = new File(ksLocn);
			// A relative location that does not exist is retried under the base directory from a
			// system property; for example, location ks.jceks with base /opt/app becomes /opt/app
			// plus the separator plus ks.jceks.
			if (!file.exists()) {
				String baseDir = System.getProperty(strings[20]);
				if (baseDir != null) {
					ksLocn = baseDir + File.separator + ksLocn;
					file = new File(ksLocn);
				}
			}

			if (!file.exists()) {
				throw new KLMException(strings[19] + ksLocn);
			}
		}
		debug.trace(category, CLASS, methodName, strings[18] + ksLocn);
		// Loads fresh templates; migration methods reload them per entry, so these first values
		// matter only until the first entry is built.
		klmCert = MigrateUtil.readTemplates();
		klmPrivateKey =MigrateUtil.readKeyTemplates();
		klmPublicKey = MigrateUtil.readKeyTemplates();
		klmSecretKey = MigrateUtil.readSecretKeyTemplate();

		/*
		 * NOTE the default type is set to JCEKS in the case that no type is
		 * specified
		 */
		String config_ksType = (String) config.get(strings[25]);
		String config_listenerType = (String) config.get(strings[17]);
		String config_trustType = (String) config.get(strings[16]);
		if (config_ksType == null)
			config_ksType = TYPE_JCEKS;
		if (config_listenerType == null)
			config_listenerType = TYPE_JCEKS;
		if (config_trustType == null)
			config_trustType = TYPE_JCEKS;

		// Fails when the keystore type is one of the two types in this test but either the
		// listener or the trust type is not one of them; for example, a keystore of type
		// strings[15] with a JCEKS listener store stops init with an exception.
		if ((config_ksType.equalsIgnoreCase(strings[15]) || config_ksType
				.equalsIgnoreCase(strings[21]))
				&& ((!config_listenerType.equalsIgnoreCase(strings[15]) && !config_listenerType
						.equalsIgnoreCase(strings[21])) || (!config_trustType
						.equalsIgnoreCase(strings[15]) && !config_trustType
						.equalsIgnoreCase(strings[21])))) {
			throw new Exception(messageProperties.getString(strings[14]));
		}

		// Only warns on standard output, without failing, when the keystore type is in the first
		// group and either listener type is one of the three reflection-loaded types.
		if ((config_ksType.equalsIgnoreCase(strings[15])
				|| config_ksType.equalsIgnoreCase(strings[31]) || config_ksType
				.equalsIgnoreCase(strings[30]))
				&& (config_listenerType.equalsIgnoreCase(strings[21])
						|| config_trustType.equalsIgnoreCase(strings[21])
						|| config_listenerType.equalsIgnoreCase(strings[23])
						|| config_trustType.equalsIgnoreCase(strings[23])
						|| config_listenerType.equalsIgnoreCase(strings[22]) || config_trustType
						.equalsIgnoreCase(strings[22]))) {
			System.out.println(messageProperties.getString(strings[29]));
		}
	}

	/**
	 * Runs the steps in a fixed order: configKs must be migrated before the listener keystore and
	 * truststore steps, which skip aliases that already exist in configKs and add new entries to
	 * it in memory.
	 */
	@Override
	public void migrate() throws Exception {
		// GET IN
		final String methodName = KeyStoreMigrate.category;
		debug.entry(category, CLASS, methodName);
		// Read from the migration utility before the steps run, so the superclass field is set for
		// this run.
		DEFAULT_KS_NAME = MigrateUtil.readDefaultKeyStoreName();
		try {
			checkKeyStore();
			migrateConfigKeyStore();
			migrateTransportKeystore();
			migrateTransportTruststore();
			dumpStat();
		}
		catch (Exception e) {
			throw e;
		}
		// GET OUT
		debug.exit(category, CLASS, methodName);
	}

	/**
	 * Stores one truststore certificate and its public key as two records, and does nothing when
	 * the alias or the certificate is null. Both records get device type UNKNOWN for
	 * migrateDeviceTypes to fix later; any failure propagates to migrateTransportTruststore.
	 */
	private void migrateCert(String ts_certAlias, X509Certificate ts_cert,
			KeyStore store)
	throws Exception{
		if (ts_certAlias != null && ts_cert != null) {
			final String methodName = strings[39];
			debug.trace(category, CLASS, methodName, strings[38]+ ts_certAlias);
			try {
				klmCert = MigrateUtil.readTemplates();
				klmCert.setAlias(ts_certAlias);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				klmCert.setActivationDate(ts_cert.getNotBefore());
				klmCert.setDeactivationDate(ts_cert.getNotAfter());
				klmCert.setIssuerName(ts_cert.getIssuerDN().getName().toString());
				klmCert.setSubjectName(ts_cert.getSubjectDN().getName()
						.toString());
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setSerialNumber(ts_cert.getSerialNumber());
				klmCert.setCertificateMaterial(ts_cert);
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				// The certificate's hash is computed over its signature bytes with the algorithm
				// named in strings[37], not over the whole encoded certificate.
				klmCert.setHashValue(crypto.calculateHashValue(ts_cert
						.getSignature(),strings[37]));
				// The creation date comes from the source store, and LastChanged then copies it,
				// so both dates show when the entry was made in the keystore.
				klmCert.setInitialDate(store.getCreationDate(ts_certAlias));
				LastChanged lastChanged= new LastChanged(klmCert.getInitialDate());
				klmCert.setLastChanged(lastChanged);
				klmCert.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
				klmCert.setNotify(1);
				klmCert.setDigitalSignatureAlgorithm(ts_cert.getSigAlgName());
				klmCert.setCertificateLength(ts_cert.getEncoded().length);
				CertificateMetaDataEntity certDao = CertificateMetaDataEntity
				.getInstance();
				debug.trace(category, CLASS, methodName, strings[36]+ klmCert.toString());

				certDao.create(klmCert);
				debug.trace(category, CLASS, methodName, strings[35]+ ts_certAlias);

				debug.trace(category, CLASS, methodName, strings[34]+ ts_certAlias);
				// The public key record is built from the certificate's key; since no initial date
				// is set on it, LastChanged takes whatever the template holds.
				PublicKey ts_pubKey = ts_cert.getPublicKey();
				klmPublicKey = MigrateUtil.readKeyTemplates();
				klmPublicKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
				klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(ts_pubKey
						.getAlgorithm()));
				klmPublicKey.setAlias(ts_certAlias);
				klmPublicKey.setKeyMaterial(ts_pubKey);
				klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
				klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
				klmPublicKey.setHashValue(crypto.calculateHashValue(ts_pubKey
						.getEncoded(),strings[37]));
				klmPublicKey.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
				// Key length comes from Crypto.keySize on the key object, while the certificate
				// length above is the byte count of its encoded form.
				klmPublicKey.setLength(Crypto.keySize(ts_pubKey));
				LastChanged lc1= new LastChanged(klmPublicKey.getInitialDate());
				klmPublicKey.setLastChanged(lc1);
				klmPublicKey.setKeyFormat(KeyFormat.X509);
				klmPublicKey.setKeyMaterial(ts_pubKey);
				KeyMetaDataEntity keyDao = KeyMetaDataEntity.getInstance();
				debug.trace(category, CLASS, methodName, strings[33]+ klmPublicKey.toString());

				keyDao.create(klmPublicKey);

				// A certificate and its public key together count as one trusted certificate in
				// dumpStat.
				countTrustCerts ++;

				debug.trace(category, CLASS, methodName, strings[32]+ ts_certAlias);

			} catch (Exception ce) {
				throw ce;
			}
		}
	}



	/**
	 * Walks every alias of store once. Certificate entries become a certificate and public key
	 * record pair; private keys and secret keys become key records. A second pass then adds the
	 * leaf certificates of private-key chains that were not already stored. Any failure is traced
	 * and rethrown as a KLMException that carries only the message text.
	 */
	private void migrateKeyStore(KeyStore store, char[] storePwd)
	throws KLMException {
			try {
				// certsInKeystore maps each private key's leaf certificate to its alias, and
				// certsInDb maps certificates already stored; Hashtable keys use
				// X509Certificate.equals, which compares encoded forms, so the same certificate
				// under two aliases counts as one.
				Hashtable<X509Certificate,String> certsInKeystore = new Hashtable<X509Certificate,String>();
				Hashtable<X509Certificate,String> certsInDb = new Hashtable<X509Certificate,String>();
				Enumeration<String> aliases = store.aliases();
				
				while (aliases.hasMoreElements()) {
					String certAlias = aliases.nextElement();
					// Entries that are neither certificate entries nor private or secret keys fall
					// through both branches and are skipped without a record.
					if (store.isCertificateEntry(certAlias)) {
						final String methodName = strings[90];
						debug.trace(category, CLASS, methodName, strings[38]+ certAlias);
						X509Certificate ks_cert = (X509Certificate) store.getCertificate(certAlias);
						klmCert = MigrateUtil.readTemplates();
						klmCert.setAlias(certAlias);
						klmCert.setKeyStoreUuid(KEYSTORE_UUID);
						klmCert.setIssuerName(ks_cert.getIssuerDN().getName().toString());
						klmCert.setSubjectName(ks_cert.getSubjectDN().getName().toString());
						klmCert.setKeyStoreName(KEYSTORE_NAME);
						klmCert.setSerialNumber(ks_cert.getSerialNumber());
						klmCert.setCertificateMaterial(ks_cert);
						klmCert.setKeyStoreName(KEYSTORE_NAME);
						klmCert.setKeyStoreUuid(KEYSTORE_UUID);
						klmCert.setActivationDate(ks_cert.getNotBefore());
						klmCert.setDeactivationDate(ks_cert.getNotAfter());
						// Both the certificate and its public key take the entry's creation date
						// from the keystore as their initial date.
						klmCert.setInitialDate(store.getCreationDate(certAlias));
						klmCert.setHashValue(crypto.calculateHashValue(ks_cert
								.getSignature(),strings[37]));
						klmCert.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
						LastChanged lastChanged= new LastChanged(klmCert.getInitialDate());
						klmCert.setLastChanged(lastChanged);
						klmCert.setNotify(1);
						klmCert.setDigitalSignatureAlgorithm(ks_cert.getSigAlgName());
						klmCert.setCertificateLength(ks_cert.getEncoded().length);
						CertificateMetaDataEntity certDao = CertificateMetaDataEntity.getInstance();
						debug.trace(category, CLASS, methodName, strings[36]+ klmCert.toString());

						certDao.create(klmCert);
						debug.trace(category, CLASS, methodName, strings[35]+ certAlias);

						debug.trace(category, CLASS, methodName, strings[34]+ certAlias);

						// read the certificate, all the validity dates from the
						// certificate

						PublicKey ks_pubKey = ks_cert.getPublicKey();
						klmPublicKey = MigrateUtil.readKeyTemplates();
						klmPublicKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
						klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(ks_pubKey.getAlgorithm()));
						klmPublicKey.setAlias(certAlias);
						// The store password is recorded on the public key record as well as on
						// private and secret key records.
						klmPublicKey.setPassword(configPwd);
						klmPublicKey.setKeyMaterial(ks_pubKey);
						klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
						klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
						klmPublicKey.setLength(Crypto.keySize(ks_pubKey));
						klmPublicKey.setActivationDate(ks_cert.getNotBefore());
						klmPublicKey.setInitialDate(store.getCreationDate(certAlias));
						klmPublicKey.setDeactivationDate(ks_cert.getNotAfter());
						klmPublicKey.setHashValue(crypto.calculateHashValue(ks_pubKey
								.getEncoded(),strings[37]));
						klmPublicKey.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
			                LastChanged lc1= new LastChanged(klmPublicKey.getInitialDate());
			                klmPublicKey.setLastChanged(lc1);
						KeyMetaDataEntity keyDao = KeyMetaDataEntity.getInstance();
						debug.trace(category, CLASS, methodName, strings[33]+ klmPublicKey.toString());

						klmPublicKey.setKeyMaterial(ks_pubKey);
						klmPublicKey.setKeyFormat(KeyFormat.X509);
						keyDao.create(klmPublicKey);
						// Recording the stored certificate lets the second pass skip a private
						// key's leaf certificate that is also present as a certificate entry.
						certsInDb.put(ks_cert,certAlias);
						countCerts ++;
						debug.trace(category, CLASS, methodName, strings[32]+ certAlias);

					} else {
						// Key entries are read with the store password, so every key entry must
						// share that password or getKey throws and the whole migration stops.
						Key ks_key = store.getKey(certAlias, storePwd);
						// IF THE KEY IS A PRIVATE KEY YOU HAVE TO UPDATE
						// THE CERTIFICATE LIST ALSO
						if (ks_key instanceof PrivateKey) {
							final String methodName = strings[90];
							debug.trace(category, CLASS, methodName, strings[92]+ certAlias);
							Certificate[] certChain = (Certificate[]) store
									.getCertificateChain(certAlias);
							// Only certChain[0], the leaf certificate, is kept for the second
							// pass; the loop runs exactly once. When two private keys share a
							// leaf, the later alias wins.
							if (certChain != null && certChain.length > 0) {
								// ONLY IMPORT THE FIRST CERTIFICATE IN THE CHAIN
								for (int i = 0; i < 1; i++){
									certsInKeystore.put((X509Certificate)certChain[i],certAlias);		
								}
							}
							klmPrivateKey =MigrateUtil.readKeyTemplates();
							klmPrivateKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
							klmPrivateKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(ks_key.getAlgorithm()));
							klmPrivateKey.setAlias(certAlias);
							klmPrivateKey.setKeyMaterial(ks_key);
							klmPrivateKey.setKeyStoreName(KEYSTORE_NAME);
							klmPrivateKey.setKeyStoreUuid(KEYSTORE_UUID);
							klmPrivateKey.setLength(Crypto.keySize(ks_key));
							// Validity dates come from the leaf certificate, so a private key with
							// no chain keeps the template's dates.
							if (certChain != null && certChain.length != 0) {
								klmPrivateKey.setActivationDate(((X509Certificate) certChain[0])
										.getNotBefore());
								klmPrivateKey.setInitialDate(store.getCreationDate(certAlias));
								klmPrivateKey.setDeactivationDate(((X509Certificate) certChain[0])
										.getNotAfter());
							}
							klmPrivateKey.setHashValue(crypto.calculateHashValue(ks_key
									.getEncoded(),strings[37]));
							klmPrivateKey.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
							klmPrivateKey.setPassword(configPwd);
				                LastChanged lc1= new LastChanged(klmPrivateKey.getInitialDate());
				                klmPrivateKey.setLastChanged(lc1);
				                klmPrivateKey.setKeyFormat(KeyFormat.PKCS8);
							KeyMetaDataEntity keyDao = KeyMetaDataEntity
									.getInstance();
							debug.trace(category, CLASS, methodName, strings[94]+ klmPrivateKey.toString());

							keyDao.create(klmPrivateKey);
							countPrivKeys ++;
							debug.trace(category, CLASS, methodName, strings[96]+ certAlias);
						} else { 
							// Secret keys are marked LTO at once, while private and public keys
							// start as UNKNOWN and are classified later.
							if (ks_key instanceof SecretKey) {
							final String methodName = strings[90];
							debug.trace(category, CLASS, methodName, strings[97]+ certAlias);
							klmSecretKey = MigrateUtil.readSecretKeyTemplate();
							klmSecretKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(ks_key.getAlgorithm()));
							klmSecretKey.setAlias(certAlias);
							klmSecretKey.setKeyMaterial(ks_key);
							klmSecretKey.setPassword(configPwd);
							klmSecretKey.setKeyStoreName(KEYSTORE_NAME);
							klmSecretKey.setKeyStoreUuid(KEYSTORE_UUID);
							// Length in bits is the encoded length times eight; a 32-byte key
							// gives 256.
							klmSecretKey.setLength(ks_key.getEncoded().length
									* 8);
							klmSecretKey.setType(ObjectType.ObjectTypes.SYMMETRIC_KEY.name());
							klmSecretKey.setInitialDate(store.getCreationDate(certAlias));
							klmSecretKey
									.setHashValue(crypto.calculateHashValue(
											ks_key.getEncoded(),strings[37]));
					        // Besides the hash value, a SHA256 digest object is built over the raw
					        // key bytes and attached with format RAW.
					        Digest d = new Digest(HashAlgorithmType.SHA256.name(), ks_key.getEncoded(), KeyFormat.RAW.ordinal());
					        klmSecretKey.addDigest(d);
							klmSecretKey.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
							LastChanged lc1= new LastChanged(klmSecretKey.getInitialDate());
							klmSecretKey.setLastChanged(lc1);
							klmSecretKey.setKeyFormat(KeyFormat.RAW);
							KeyMetaDataEntity keyDao = KeyMetaDataEntity
									.getInstance();
							debug.trace(category, CLASS, methodName, strings[5]+ klmSecretKey.toString());

							keyDao.create(klmSecretKey);
							countSecKeys ++;
							debug.trace(category, CLASS, methodName, strings[98]+ certAlias);
						}
					}
					}
					final String methodName = strings[90];

					debug.trace(category, CLASS, methodName, strings[99]);
				}
				//Now import the remaining public certs from the new cert chains in private keys   
				//that have not been put into the DB yet.
				for(X509Certificate newCert : certsInKeystore.keySet()){
					String certAlias=certsInKeystore.get(newCert);
					
					// Leaf certificates already stored as certificate entries are skipped, so no
					// duplicate certificate record is created.
					if(certsInDb.containsKey(newCert)){
						final String methodName = strings[90];
						debug.trace(category, CLASS, methodName, strings[88]+ certAlias);
						continue;
					}
					
					final String methodName = strings[90];
					debug.trace(category, CLASS, methodName, strings[89]+ certAlias);
					
					//Create a KLMCert for the new entry
					klmCert = MigrateUtil.readTemplates();
					klmCert.setAlias(certAlias);
					klmCert.setKeyStoreUuid(KEYSTORE_UUID);
					klmCert.setDeactivationDate(newCert.getNotAfter());
					klmCert.setIssuerName(newCert.getIssuerDN().getName().toString());
					klmCert.setSubjectName(newCert.getSubjectDN().getName().toString());
					klmCert.setKeyStoreName(KEYSTORE_NAME);
					klmCert.setSerialNumber(newCert.getSerialNumber());
					klmCert.setCertificateMaterial(newCert);
					klmCert.setKeyStoreName(KEYSTORE_NAME);
					klmCert.setKeyStoreUuid(KEYSTORE_UUID);
					klmCert.setActivationDate(newCert.getNotBefore());
					klmCert.setInitialDate(store.getCreationDate(certAlias));
					klmCert.setHashValue(crypto.calculateHashValue(newCert
							.getSignature(),strings[37]));
					klmCert.setNotify(1);
					klmCert.setDigitalSignatureAlgorithm(newCert
							.getSigAlgName());
					klmCert.setCertificateLength(newCert.getEncoded().length);
					LastChanged lc1= new LastChanged(klmCert.getInitialDate());
					klmCert.setLastChanged(lc1);
					CertificateMetaDataEntity certDao = CertificateMetaDataEntity
					.getInstance();
					debug.trace(category, CLASS, methodName, strings[36]+ klmCert.toString());
					certDao.create(klmCert);
					debug.trace(category, CLASS, methodName, strings[91]+ certAlias);
					//Now import the public key
					debug.trace(category, CLASS, methodName, strings[93]+ certAlias);
					PublicKey ts_pubKey = newCert.getPublicKey();
					klmPublicKey = MigrateUtil.readKeyTemplates();
					klmPublicKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
					klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(ts_pubKey
							.getAlgorithm()));
					klmPublicKey.setAlias(certAlias);
					klmPublicKey.setKeyMaterial(ts_pubKey);
					klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
					klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
					klmPublicKey
					.setActivationDate(newCert.getNotBefore());
					klmPublicKey.setDeactivationDate(newCert
							.getNotAfter());
					klmPublicKey.setInitialDate(store.getCreationDate(certAlias));
					// This public key hash uses the one-argument calculateHashValue overload,
					// unlike the byte-and-algorithm form used for other records.
					klmPublicKey.setHashValue(crypto.calculateHashValue(ts_pubKey));
					klmPublicKey.setLength(Crypto.keySize(ts_pubKey));
					klmPublicKey.setKeyFormat(KeyFormat.X509);
		                LastChanged lc2= new LastChanged(klmPublicKey.getInitialDate());
		                klmPublicKey.setLastChanged(lc2);

					KeyMetaDataEntity keyDao = KeyMetaDataEntity.getInstance();
					debug.trace(category, CLASS, methodName, strings[33]+ klmPublicKey.toString());
					keyDao.create(klmPublicKey);
					// Certificates added in this pass count toward the same total as certificate
					// entries.
					countCerts ++;
					debug.trace(category, CLASS, methodName, strings[95]+ certAlias);
				}
		}
		catch (Exception e) {
			debug.trace(category, CLASS, strings[90], e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * Copies one private key from the listener keystore into the metadata tables and into configKs
	 * in memory. It returns false when the listener entry is not a private key or when configKs
	 * holds a non-private-key entry under that alias, and true early when configKs already holds a
	 * private key whose leaf certificate validates. Otherwise it imports the key. Exceptions are
	 * only traced, so a failure during the import still returns true.
	 */
	private boolean migratePrivateKeyFromTransportKeystore(String transportKeyAlias,char[] passwd)
	throws KLMException {
		final String methodName = strings[100];
		debug.entry(category, CLASS, methodName,new Object[] {transportKeyAlias});
		boolean retval=true;
		try {
			Hashtable<X509Certificate,String> cert2DBAlias = new Hashtable<X509Certificate,String>();
			Key key = transportKs.getKey(transportKeyAlias, passwd);
			if(!(key instanceof PrivateKey)){
				retval = false;
				debug.exit(category, CLASS, methodName, strings[103]);
				return retval;
			}
			// A clash with a private key is resolved by validating the one already in configKs;
			// when that certificate fails validation, the listener key is imported over it.
			if(configKs.containsAlias(transportKeyAlias)){
				Key key2 = configKs.getKey(transportKeyAlias, passwd);
				if(!(key2 instanceof PrivateKey)){
					//there is a naming conflict with another key, fail the migration
					retval=false;
					return retval;
				}
				else{
				// begin some heavy-duty checking
				X509Certificate cert = (X509Certificate) configKs.getCertificateChain(transportKeyAlias)[0];
					if(MigrateUtil.validateCert(cert)){
						retval = true;
					return retval;
					}
				}
			}
			// The import uses certChain[0] below without a null check, so a key with no chain ends
			// in the traced exception path.
			Certificate[] certChain = (Certificate[]) transportKs
			.getCertificateChain(transportKeyAlias);
			if (certChain != null && certChain.length > 0) {
				// ONLY IMPORT THE FIRST CERTIFICATE IN THE CHAIN
				for (int i = 0; i < 1; i++){
					cert2DBAlias.put((X509Certificate)certChain[i],transportKeyAlias);		
				}
			}
			klmPrivateKey =MigrateUtil.readKeyTemplates();
			klmPrivateKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
			klmPrivateKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(key.getAlgorithm()));
			klmPrivateKey.setAlias(transportKeyAlias);
			klmPrivateKey.setKeyMaterial(key);
			klmPrivateKey.setKeyStoreName(KEYSTORE_NAME);
			klmPrivateKey.setKeyStoreUuid(KEYSTORE_UUID);
			klmPrivateKey.setHashValue(crypto.calculateHashValue(key.getEncoded(),strings[37]));
			klmPrivateKey.setLength(Crypto.keySize(key));
			klmPrivateKey.setActivationDate(((X509Certificate) certChain[0])
					.getNotBefore());
			klmPrivateKey.setDeactivationDate(((X509Certificate) certChain[0])
					.getNotAfter());
			klmPrivateKey.setInitialDate(transportKs.getCreationDate(transportKeyAlias));
			LastChanged lc1= new LastChanged(klmPrivateKey.getInitialDate());
			klmPrivateKey.setLastChanged(lc1);
			klmPrivateKey.setKeyFormat(KeyFormat.PKCS8);
			klmPrivateKey.setPassword(configPwd);
			KeyMetaDataEntity keyDao = KeyMetaDataEntity.getInstance();
			debug.trace(category, CLASS, methodName, strings[94]+ klmPrivateKey.toString());

			// The private key is stored before its certificate, and the certificate loop below
			// only adds the leaf certificate and public key.
			keyDao.create(klmPrivateKey);
			debug.trace(category, CLASS, methodName, strings[96]+ transportKeyAlias);
			for(X509Certificate newCert : cert2DBAlias.keySet()){
				String certAlias= cert2DBAlias.get(newCert);
				PublicKey ts_pubKey = null;
				// if the certificate is already in the config keystore, ignore it, otherwise insert it
				if(configKs.containsAlias(certAlias)){
					debug.trace(category, CLASS, methodName, strings[88]+ certAlias);
					continue;
				}
				debug.trace(category, CLASS, methodName, strings[89]+ certAlias);
				klmCert = MigrateUtil.readTemplates();
				klmCert.setAlias(certAlias);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				klmCert.setActivationDate(newCert.getNotBefore());
				klmCert.setDeactivationDate(newCert.getNotAfter());
				klmCert.setIssuerName(newCert.getIssuerDN().getName().toString());
				klmCert.setSubjectName(newCert.getSubjectDN().getName().toString());
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setSerialNumber(newCert.getSerialNumber());
				klmCert.setCertificateMaterial(newCert);
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				klmCert.setInitialDate(transportKs.getCreationDate(certAlias));
				lc1= new LastChanged(klmCert.getInitialDate());
				klmCert.setLastChanged(lc1);
				klmCert.setHashValue(crypto.calculateHashValue(newCert
						.getSignature(),strings[37]));
				klmCert.setNotify(1);
				klmCert.setDigitalSignatureAlgorithm(newCert
						.getSigAlgName());
				klmCert.setCertificateLength(newCert.getEncoded().length);
				CertificateMetaDataEntity certDao = CertificateMetaDataEntity
				.getInstance();
				debug.trace(category, CLASS, methodName, strings[36]+ klmCert.toString());
				certDao.create(klmCert);
				debug.trace(category, CLASS, methodName, strings[91]+ certAlias);

				//Now import the public key
				debug.trace(category, CLASS, methodName, strings[93]+ certAlias);
				ts_pubKey = newCert.getPublicKey();
				klmPublicKey = MigrateUtil.readKeyTemplates();
				klmPublicKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
				klmPublicKey
				.setActivationDate(newCert.getNotBefore());
				klmPublicKey.setDeactivationDate(newCert
						.getNotAfter());
				klmPublicKey.setInitialDate(transportKs.getCreationDate(certAlias));

				klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(ts_pubKey
						.getAlgorithm()));
				klmPublicKey.setAlias(certAlias);
				klmPublicKey.setKeyMaterial(ts_pubKey);
				klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
				klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
				klmPublicKey.setHashValue(crypto.calculateHashValue(ts_pubKey
						.getEncoded(),strings[37]));
				klmPublicKey.setPassword(configPwd);
				klmPublicKey.setLength(Crypto.keySize(ts_pubKey));
				LastChanged lc2= new LastChanged(klmPublicKey.getInitialDate());
				klmPublicKey.setLastChanged(lc2);
				klmPublicKey.setKeyFormat(KeyFormat.X509);
				KeyMetaDataEntity keyDao2 = KeyMetaDataEntity.getInstance();
				debug.trace(category, CLASS, methodName, strings[33]+ klmPublicKey.toString());
				keyDao2.create(klmPublicKey);
				// store the key and its chain in the config keystore
				debug.trace(category, CLASS, methodName, strings[102]+ certAlias);
				// Adds the key with its full chain to configKs under the configuration password,
				// so the truststore step and addKeysForMultipleGroups see it. This changes only
				// the in-memory keystore.
				configKs.setKeyEntry(certAlias, key, configPwd, (Certificate[]) certChain);
				debug.trace(category, CLASS, methodName, strings[101]+ certAlias);
	}
}
	catch (Exception e) {
			debug.trace(category, CLASS, methodName, e);
		}
		return retval;
}

/**
 * The configuration keystore is migrated with its own password; its errors arrive as KLMException
 * from migrateKeyStore.
 */
private void migrateConfigKeyStore() throws Exception  {
	migrateKeyStore(configKs, configPwd);
	return;
	}

	/**
	 * Picks the SSL alias and writes it to the configuration file. The first choice is the first
	 * listener key entry not already in configKs whose private key has a valid leaf certificate;
	 * that key is also migrated. If none qualifies, a private key already in configKs with a valid
	 * leaf certificate is used instead.
	 */
	private void migrateTransportKeystore() throws KLMException {
		final String methodName = strings[156];
		debug.entry(category, CLASS, methodName);
		if(transportKs==null)
			debug.trace(category, CLASS, methodName,strings[154]);
		try {
			if (transportKs != null) {
				Enumeration<String> aliases = transportKs.aliases();
				while (aliases.hasMoreElements()) {
					String certAlias = aliases.nextElement();
					// Aliases already in configKs were migrated by migrateConfigKeyStore, so only
					// new listener keys are candidates.
					if (true == transportKs.isKeyEntry(certAlias)
							&& !configKs.containsAlias(certAlias)) {
						Key key = transportKs.getKey(certAlias, transportPwd);
						if (key instanceof PrivateKey) {
							debug.trace(category, CLASS, methodName, strings[153]+ certAlias);
							// use the first alias that has a valid certificate
							// in it
							if (MigrateUtil.validateCert((X509Certificate) transportKs
									.getCertificateChain(certAlias)[0])) {
								sslCertAlias = certAlias;
								migratePrivateKeyFromTransportKeystore(certAlias, transportPwd);
								break;
							}
						}
					}
				}
			}
			//if we have successfully migrated a private key from ts_ks to config_ks it should be the ssl alias                       
			if (sslCertAlias == null) {
				Enumeration<String> aliases;
				if(transportKs!=null)
					aliases = transportKs.aliases();
				else
					aliases = configKs.aliases();
				while (aliases.hasMoreElements()) {
					String certAlias = (String) aliases.nextElement();
					// The alias list comes from the listener keystore when one is loaded, but
					// entries are read from configKs, so only aliases present in both stores can
					// match.
					if (true == configKs.isKeyEntry(certAlias)) {
						Key key = configKs.getKey(certAlias, configPwd);
						if (key instanceof PrivateKey) {
							if (MigrateUtil.validateCert((X509Certificate) configKs
									.getCertificateChain(certAlias)[0])) {
								sslCertAlias = certAlias;
								break;
							}
						}
					}
				}
			}
			// The alias is written to the configuration file under SSL_CERT_ALIAS; when none was
			// found, only a trace records it.
			if(sslCertAlias!=null){
				debug.trace(category, CLASS, methodName, strings[157]+sslCertAlias);
				// write the listener keystore ssl certificate to KLM_CONFIG
				// file
				Properties aliasProp = new Properties();
				aliasProp.put(SSL_CERT_ALIAS, sslCertAlias);
				MigrateUtil.writeToTKLMConfigFile(aliasProp);
			}
			else
				debug.trace(category, CLASS, methodName, strings[155]);
			
			
			debug.exit(category, CLASS, methodName);
			return;
		} catch (Exception e) {
			debug.trace(category, CLASS, methodName, e);
			throw new KLMException(e.getLocalizedMessage());
		}
	}

	/**
	 * Copies each certificate entry of the listener truststore that has no alias in configKs,
	 * stores it through migrateCert, and adds it to configKs in memory.
	 */
	private void migrateTransportTruststore() throws KLMException {
		final String methodName = strings[115];
		debug.entry(category, CLASS, methodName);

		// if the transport truststore, doesn't exist there is nothing to do
		if (transportTs == null) {
			debug.trace(category, CLASS, methodName, strings[119]);
			return;
		}

		try {
			Enumeration<String> aliases = transportTs.aliases();
			debug.trace(category, CLASS, methodName, strings[118]);
			while (aliases.hasMoreElements()) {
				String certAlias = (String) aliases.nextElement();
				if (true == transportTs.isCertificateEntry(certAlias)) {
					X509Certificate ts_cert = (X509Certificate) transportTs
					.getCertificate(certAlias);
					// KeyStore.getCertificate also returns the leaf certificate of a key entry, so
					// aliases used by configKs keys are skipped as well as certificate entries.
					Certificate tklm_cert = configKs
					.getCertificate(certAlias);
					// IF THE CERTIFICATE ALREADY EXISTS IN THE CONFIG KEYSTORE (by
					// alias) THEN IGNORE
					if (tklm_cert != null) {
						debug.exit(category, CLASS, methodName, strings[117]+ certAlias + strings[116]);
						continue;
					}
					migrateCert(certAlias, ts_cert, transportTs);

					// ALSO WRITE THE CERTIFICATE TO MEMORY KEYSTORE
					configKs.setCertificateEntry(certAlias, ts_cert);
					debug.trace(category, CLASS, methodName, strings[114]+ certAlias);

				}
			}
			debug.exit(category, CLASS, methodName);
			return;
		} catch (Exception e) {
			debug.trace(category, CLASS, methodName, e);
			throw new KLMException(e.getLocalizedMessage());
		}
	}

	

	
	/**
	 * Returns the keystore chosen by whichKS, or null when the listener keystore or truststore is
	 * not configured or points at the same location as the configuration keystore. It records
	 * configPwd or transportPwd as a side effect, and any other selector throws a KLMException.
	 */
	public KeyStore loadKeyStore(String whichKS) throws KLMException {

		String ksLoc = null;
		String ks_type = null;
		char[] ks_pwd = null;

		// The configuration keystore selector is matched ignoring case, while the two listener
		// selectors must match exactly.
		if (whichKS.equalsIgnoreCase(TAPEDRIVE_KEYSTORE)) {
			ksLoc = (String) config.get(strings[24]);
			ks_type = (String) config.get(strings[25]);
			String passwd = (String) config.get(strings[64]);

			/*
			 * Don't put the passwd into this log, otherwise the password is
			 * printed in the trace logs.
			 */
			debug.trace(strings[8], CLASS, strings[69],strings[72]+ ksLoc+ strings[74]+ ks_type);

			// Password lookup order: the encoded config value, then the same key in
			// alternateProps, then a clear-text config value under strings[76]. Only when all
			// three are missing does loading fail with a MigrateConfigException.
			if (passwd == null) {
				passwd = alternateProps.getProperty(strings[64]);
			}
			if (passwd == null) {
				passwd = (String) config.get(strings[76]);
				if (passwd == null) {
					throw new MigrateConfigException(messageProperties
							.getFormattedString(strings[57],
									new Object[] { strings[64] }));
				}
				ks_pwd = passwd.toCharArray();
			} else {
				// An encoded password is hex text; its bytes are turned back into clear text by
				// SmudgedBytes.getClearTextPWstring.
				byte[] passwd_bytes = TKLMUtil.hexStringToByteArray(passwd);
				String passwd_str = SmudgedBytes
				.getClearTextPWstring(passwd_bytes);
				// On the two OS names tested here the clear text is converted to bytes with the
				// charset named by a system property and read back with the charset in
				// strings[66]; if either charset is unknown, the clear text is used as it is.
				if (CURRENT_OS.equalsIgnoreCase(strings[59])
						|| CURRENT_OS.equalsIgnoreCase(strings[61])) {
					byte[] passwd_bytes2 = null;
					try {
						passwd_bytes2 = passwd_str.getBytes(System.getProperty(strings[63]));
						ks_pwd = new String(passwd_bytes2, strings[66])
						.toCharArray();
					} catch (Exception e) {
						ks_pwd = passwd_str.toCharArray();
					}
				} else {
					ks_pwd = passwd_str.toCharArray();
				}
			}
			// Recorded before the type and location checks, so configPwd is set even when loading
			// then fails.
			configPwd = ks_pwd;
			if (ks_type == null)
				ks_type = TYPE_JCEKS;

			if (ks_type.equals(strings[54]))
				throw new MigrateHWKeystoreException(messageProperties
						.getFormattedString(strings[50], new Object[] { strings[54] }));

			// The password is resolved before the location is checked, so a configuration missing
			// both reports the password first.
			if (ksLoc == null)
				throw new KLMException(messageProperties.getFormattedString(
						strings[57], new Object[] { strings[24] }));
			return loadKeyStoreByName(ksLoc, ks_type, ks_pwd);
		}
		// Listener keystore: an unset location or one equal to the configuration keystore location
		// returns null, and migrateTransportKeystore then falls back to configKs.
		if (whichKS.equals(LISTENER_KEYSTORE)) {
			ksLoc = (String) config.get(strings[68]);
			ks_type = (String) config.get(strings[17]);
			String passwd = null;
			debug.trace(strings[8], CLASS, strings[69],strings[71]+ ksLoc+ strings[73]+ ks_type);
			if (ks_type == null)
				ks_type = TYPE_JCEKS;

			if (ksLoc == null)
				return null;
			if (ks_type.equals(strings[54])) {
				throw new MigrateHWKeystoreException(messageProperties
						.getFormattedString(strings[50], new Object[] { strings[54] }));
			}
			if (ksLoc.equals((String) config.get(strings[24]))) {
				debug.trace(strings[8], CLASS, strings[69],
				strings[75]
				        );
				return null;
			} else {
				// Same three-step password lookup as the configuration keystore, using the
				// listener's own encoded and clear-text keys.
				passwd = (String) config.get(strings[56]);

				if (passwd == null) {
					passwd = alternateProps.getProperty(strings[56]);
				}
				if (passwd == null) {
					passwd = (String) config.get(strings[58]);
					if (passwd == null) {
						throw new MigrateConfigException(
								messageProperties.getFormattedString(
										strings[57],
										new Object[] { strings[64] }));
					}
					ks_pwd = passwd.toCharArray();
				} else {
					byte[] passwd_bytes = TKLMUtil
					.hexStringToByteArray(passwd);
					String passwd_str = SmudgedBytes
					.getClearTextPWstring(passwd_bytes);
					if (CURRENT_OS.equalsIgnoreCase(strings[59])
							|| CURRENT_OS.equalsIgnoreCase(strings[61])) {
						byte[] passwd_bytes2 = null;
						try {
							passwd_bytes2 = passwd_str.getBytes(System.getProperty(strings[63]));
							ks_pwd = new String(passwd_bytes2, strings[66]).toCharArray();
						} catch (Exception e) {
							ks_pwd = passwd_str.toCharArray();
						}
					} else {
						ks_pwd = passwd_str.toCharArray();
					}
				}
			}

			// transportPwd is set only when a listener keystore is actually loaded, because the
			// early returns above leave it untouched.
			transportPwd = ks_pwd;
			return loadKeyStoreByName(ksLoc, ks_type, ks_pwd);
		} else if (whichKS.equals(LISTENER_TRUSTSTORE)) {
			/*
			 * The listener truststore does not require a password.
			 */
			ksLoc = (String) config.get(strings[60]);
			ks_type = (String) config.get(strings[16]);
			debug.trace(strings[8], CLASS, strings[69],strings[62]+ ksLoc+ strings[65]+ ks_type);

			if (ks_type == null)
				ks_type = TYPE_JCEKS;

			// Unlike the other two selectors, this type returns null here instead of throwing, so
			// the truststore step is simply skipped.
			if (ks_type.equals(strings[54]))
				return null;
			if (ksLoc == null)
				return null;
			// Sharing the configuration keystore's location means its certificates were already
			// migrated, so no second copy is loaded.
			if (ksLoc.equals((String) config.get(strings[24]))) {
				debug.trace(strings[8], CLASS, strings[69],
				strings[67]);
				return null;
			}

			// No password is needed for the listener truststore
			return loadTrustStore(ksLoc, ks_type);
		} else {
			throw new KLMException(strings[70]);
		}
	}

	/**
	 * Loads a truststore without a password: file-based types are read from the given path or the
	 * base directory, and the three reflection-loaded types are built from the user and key ring
	 * parsed from the location. Any failure is traced and replaced by a KLMException with a fixed
	 * message.
	 */
	private KeyStore loadTrustStore(String ksLocn, String ktype)
	throws KLMException {

		final String methodName = strings[160];
		debug.entry(strings[8], CLASS, methodName,new Object[] { ksLocn, ktype });

		KeyStore ks = null;
		InputStream fis = null;

		try {

			if (ktype.equalsIgnoreCase(strings[54])) {
				throw new MigrateHWKeystoreException(messageProperties
						.getFormattedString(strings[50], new Object[] { strings[54] }));
			}

			// File-based types do not try a URL first, unlike loadKeyStoreByName, and a missing
			// file gives a KLMException naming the location.
			if (!ktype.equalsIgnoreCase(strings[23])
					&& !ktype.equalsIgnoreCase(strings[22])
					&& !ktype.equalsIgnoreCase(strings[21])) {
				ks = KeyStore.getInstance(ktype);
				File ksFile = new File(ksLocn);
				if (!ksFile.exists()) {
					String baseDir = System.getProperty(strings[20]);
					debug.trace(strings[8], CLASS, methodName, strings[159]+ baseDir);
					if (baseDir != null) {
						String fullPath = baseDir + File.separator + ksLocn;
						ksFile = new File(fullPath);
						debug.trace(strings[8], CLASS, methodName, strings[158]+ fullPath);
					}
					if (!ksFile.exists()) {
						throw new KLMException(messageProperties
								.getFormattedString(strings[111],
										new Object[] { ksLocn }));
					}
				}
				fis = new FileInputStream(ksFile);
				// By the KeyStore contract, a null password loads the entries without checking the
				// store's integrity.
				ks.load(fis, null);
			} else {
				// The stream class is loaded by name; the first two types share one class and the
				// third uses another. Each is built through a (String, String, char[])
				// constructor, here given a null password.
				Class inpStrmKeystoreClass = null;

				if (ktype.equalsIgnoreCase(strings[23])
						|| ktype.equalsIgnoreCase(strings[22])) {
					inpStrmKeystoreClass = Class
					.forName(strings[113]);
				} else {
					inpStrmKeystoreClass = Class
					.forName(strings[112]);
				}
				String user = parseRacfFileName(RACF_USER, ksLocn);
				String kring = parseRacfFileName(RACF_KRING, ksLocn);
				Object[] parms = new Object[] { user, kring, null };
				fis = (InputStream) inpStrmKeystoreClass.getConstructor(
						new Class[] { String.class, String.class, char[].class })
						.newInstance(parms);
				ks = KeyStore.getInstance(ktype);
				ks.load(fis, null);
			}

			debug.exit(strings[8], CLASS, methodName);
			return ks;
		} catch (Exception e) {
			debug.trace(strings[8], CLASS, methodName, e);
			throw new KLMException(messageProperties
					.getString(strings[48]));
		}
	}

	/**
	 * Opens a password-protected keystore. For file-based types ksLoc is tried first as a URL and
	 * otherwise as a file path, which is resolved against the base directory when missing and then
	 * turned into a URL from its canonical path. The three other types are read through a
	 * reflection-built stream from the user and key ring. Any failure is logged at SEVERE and
	 * rethrown as a KLMException with the original as cause.
	 */
	private KeyStore loadKeyStoreByName(String ksLoc, String ksType,
			char[] ksPasswd) throws KLMException {

		InputStream fis = null;
		KeyStore ks = null;
		try {

			debug.trace(strings[8], CLASS, strings[110],strings[109] + ksLoc);

			if (ksType.equalsIgnoreCase(strings[54])) {
				throw new MigrateHWKeystoreException(messageProperties
						.getFormattedString(strings[50], new Object[] { strings[54] }));
			}

			if (!ksType.equalsIgnoreCase(strings[23])
					&& !ksType.equalsIgnoreCase(strings[22])
					&& !ksType.equalsIgnoreCase(strings[21])) {
				ks = KeyStore.getInstance(ksType);
				URL ksURL = null;
				// A location such as a file URL is used directly; only a MalformedURLException
				// makes the code treat it as a file path.
				try {
					ksURL = new URL(ksLoc);
				} catch (MalformedURLException mfe) {
					File ksFile = new File(ksLoc);
					if (!ksFile.exists()) {
						String baseDir = System.getProperty(strings[20]);
						if (baseDir != null) {
							String fullPath = baseDir + File.separator + ksLoc;
							ksFile = new File(fullPath);
						}
						if (!ksFile.exists()) {
							throw new KLMException(
									messageProperties.getFormattedString(
											strings[111],
											new Object[] { ksLoc }));
						}
					}
					ksURL = new URL(strings[108] + KeyStoreMigrate.getCanonicalPath(ksFile));
				}
				// openStream returns null on an IOException, and KeyStore.load with a null stream
				// makes a new empty keystore, so an unreadable URL gives an empty store instead of
				// an error.
				fis = KeyStoreMigrate.openStream(ksURL);
				ks.load(fis, ksPasswd);
			} else {
				// Same reflective stream as loadTrustStore, except that the password is passed to
				// both the stream constructor and KeyStore.load.
				Class inpStrmKeystoreClass = null;

				if (ksType.equalsIgnoreCase(strings[23])
						|| ksType.equalsIgnoreCase(strings[22])) {
					inpStrmKeystoreClass = Class
					.forName(strings[113]);
				} else {
					inpStrmKeystoreClass = Class
					.forName(strings[112]);
				}
				String user = parseRacfFileName(RACF_USER, ksLoc);
				String kring = parseRacfFileName(RACF_KRING, ksLoc);
				Object[] parms = new Object[] { user, kring, ksPasswd };
				fis = (InputStream) inpStrmKeystoreClass.getConstructor(
						new Class[] { String.class, String.class, char[].class })
						.newInstance(parms);
				ks = KeyStore.getInstance(ksType);
				ks.load(fis, ksPasswd);
			}

			return ks;
		}

		catch (Exception e) {
			traceLogger.logp(Level.SEVERE, CLASS, strings[110],strings[107], e);
			throw (KLMException) new KLMException(e.getLocalizedMessage())
			.initCause(e);
		}
	}

	/**
	 * Splits a location into a user id and a key ring around the marker in strings[46]; which part
	 * is returned depends on keyword. A location without the marker, or without the separator
	 * after it, fails with a KLMException carrying a fixed message.
	 */
	static String parseRacfFileName(String keyword, String fullyQualifiedName)
	throws KLMException {

		char[] cpyOfUser = null;
		char[] cpyOfKring = null;
		String ret_val = null;
		debug.entry(strings[8], CLASS, strings[47]);
		try {

			// The user id starts two characters past the marker and runs up to the separator, and
			// the key ring is everything after the separator to the end.
			int markerIndex = fullyQualifiedName.indexOf(strings[46]);
			if (markerIndex != -1) {
				int separatorIndex = fullyQualifiedName.indexOf("",
						markerIndex + 2);
				if (separatorIndex != -1) {
					// USERID
					cpyOfUser = new char[separatorIndex - markerIndex - 2];
					fullyQualifiedName.getChars(markerIndex + 2, separatorIndex,
							cpyOfUser, 0);
					// keyword is compared by reference with RACF_USER, so callers must pass that
					// constant itself, not an equal string built elsewhere.
					String userId = String.valueOf(cpyOfUser);

					// KEYRING or file depending on what was asked for
					if (keyword == RACF_USER) {
						ret_val = userId;
					} else {
						// KEYRING
						cpyOfKring = new char[fullyQualifiedName.length()
						                      - separatorIndex - 1];
						fullyQualifiedName.getChars(separatorIndex + 1,
								fullyQualifiedName.length(), cpyOfKring, 0);
						String krName = String.valueOf(cpyOfKring);
						ret_val = krName;
					}
				} else {
					throw new Exception(strings[45]);
				}
			} else {
				throw new Exception(strings[45]);
			}

			return ret_val;
		} catch (Exception e) {
			debug.trace(strings[8], CLASS, strings[47], e);
			throw new KLMException(messageProperties
					.getString(strings[48]));
		}
	}

	/**
	 * Merges into the shared static statusProps, so status entries from every call stay together
	 * for later readers.
	 */
	static void reportStatus(Properties props) {
		statusProps.putAll(props);
	}

	/**
	 * Runs inside doPrivileged so that resolving the path uses this class's own permissions when a
	 * security manager is active.
	 */
	static String getCanonicalPath(final File ksFile) throws Exception {
		return (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				return ksFile.getCanonicalPath();
			}
		});
	}

	/**
	 * IOException is turned into a null return, so callers cannot tell an open failure from
	 * success except by the null.
	 */
	static InputStream openStream(final URL ksURL) throws Exception {
		return (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					return ksURL.openStream();
				} catch (IOException e) {
					return null;
				}
			}
		});
	}

	/**
	 * Performs the existence check under doPrivileged and unwraps the boxed result.
	 */
	static boolean fileExists(final File file) {
		return ((Boolean) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return new Boolean(file.exists());
					}
				})).booleanValue();
	}

	/**
	 * Builds one trace message with the four static counters, each line bounded by the separator
	 * read from a system property, between two header lines.
	 */
	@Override
	public void dumpStat() {
		String delimiter = System.getProperty(strings[151]);
		StringBuffer buffer = new StringBuffer();

		buffer.append(delimiter + strings[149]);
		buffer.append(delimiter + strings[147]+ countCerts+ delimiter);
		buffer.append(delimiter + strings[146]+ countPrivKeys+ delimiter);
		buffer.append(delimiter + strings[152]+ countSecKeys+ delimiter);
		buffer.append(delimiter + strings[150]+ countTrustCerts+ delimiter);
		buffer.append(strings[149] + delimiter);

		debug.trace(category, CLASS, strings[148],  buffer.toString());
	}

	/**
	 * Rollback only removes the encryption keystore file; metadata records already created by
	 * migrate are not touched here.
	 */
	@Override
	public void rollback() throws Exception {

		// delete the TKLM encryption keystore
		deleteTKLMEncryptionKeystore();
	}

	/**
	 * Deletes the file named by strings[44] in the EncryptionManager keystore directory when it
	 * exists. Any exception is printed and replaced by a KLMException with a fixed formatted
	 * message.
	 */
	static void deleteTKLMEncryptionKeystore() throws KLMException {
		final String methodName = strings[40];
		debug.entry(category, CLASS, methodName);

		File encryptionKs = null;
		String keystoreDir = null;
		try {
			keystoreDir = EncryptionManager.getKeystoreDir();

			String encryptKeystoreLoc = keystoreDir + File.separator
			+ strings[44];
			encryptionKs = new File(encryptKeystoreLoc);
			if (encryptionKs.exists()) {
				debug.trace(category, CLASS, methodName,strings[43]); 
				encryptionKs.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(messageProperties.getFormattedString(
					strings[42], new Object[] { strings[41] }));
		}
	}

	/**
	 * Copies the key stored under old_label in configKs to the first free alias built from
	 * NEW_KEYS_PREFIX and the current suffix, then creates a symmetric key record for the copy and
	 * returns the record created by the key DAO. It returns null only if no free alias is found
	 * before the counter limit.
	 */
	static KLMKey addKeysForMultipleGroups(String old_label,
			String old_group_name) throws Exception {

		final String methodName = strings[12];
		debug.entry(strings[8], CLASS, methodName,
		new Object[] { old_label });
		try {

			// ***********************************************************
			// FIRST GET THE SECRET KEY ASSOCIATED WITH THIS OLD ALIAS
			// ***********************************************************
			Key key = configKs.getKey(old_label, configPwd);
			configKs.getCertificateChain(old_label);
			/*
			 * For each secret associated with this alias, generate a new keystore
			 * alias that is not yet used and then store the secret under that new
			 * alias and save a new secret in SKLM's key repository for the new
			 * alias.
			 */

			KLMKey newKLMKey = null;
			boolean found = false;
			Key eKey = null;
			
			// The first candidate uses the current suffix. Because suffix and suffix_long are
			// static and the chosen alias is then occupied in configKs, the next call starts from
			// that alias, finds it taken and moves on.
			String alias = NEW_KEYS_PREFIX+ suffix;
			
			/*
			 * longval is used as a counter to avoid trying to create a key with
			 * an alias that has already been used.
			 */
			
			long longval = suffix_long;
			debug.trace(strings[8], CLASS, methodName,strings[11] + found+ strings[10] + longval);

			// Each taken alias raises both counters by COUNT_INC and rebuilds suffix as hex text
			// from suffix_long; for example, three taken aliases starting from 0 leave suffix_long
			// at 300.
			while (!found && longval < Long.MAX_VALUE) {
				debug.trace(strings[8], CLASS, methodName,strings[9]+ alias);

				if (configKs.containsAlias(alias)) {
					suffix_long += COUNT_INC;
					suffix = RequestHandler.toHexString(RequestHandler
							.longToBytes(suffix_long));
					alias = NEW_KEYS_PREFIX+ suffix;
					longval += COUNT_INC;
				}

				else {
					// the alias is available
					found = true;
				}
			}
			debug.trace(strings[8], CLASS, methodName,strings[7]+ alias);
			// The key is written under the new alias with no chain and the configuration password,
			// then read back, so the record below describes the entry as stored in configKs.
			if (found) {
				// StoreTheKey underneath the new ks alias
				configKs.setKeyEntry(alias, key, configPwd,(Certificate[]) null);
				eKey = configKs.getKey(alias, configPwd);
				debug.trace(category, CLASS, methodName,strings[6] + old_label);
				
				klmSecretKey = MigrateUtil.readSecretKeyTemplate();

				klmSecretKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(eKey
						.getAlgorithm()));
				klmSecretKey.setAlias(alias);
				klmSecretKey.setKeyMaterial(eKey);
				klmSecretKey.setPassword(configPwd);
				klmSecretKey.setKeyStoreName(KEYSTORE_NAME);
				klmSecretKey.setKeyStoreUuid(KEYSTORE_UUID);
				klmSecretKey.setType(ObjectType.ObjectTypes.SYMMETRIC_KEY.name());
				klmSecretKey
				.setHashValue(crypto.calculateHashValue(eKey));
                LastChanged lc1= new LastChanged(klmSecretKey.getInitialDate());
                klmSecretKey.setLastChanged(lc1);
				Digest d = new Digest(HashAlgorithmType.SHA256.name(), eKey.getEncoded(), KeyFormat.RAW.ordinal());
				klmSecretKey.addDigest(d);
                klmSecretKey.setKeyFormat(KeyFormat.RAW);
				// Length in bits is eight times the encoded length, so a 16-byte key is recorded
				// as 128.
				klmSecretKey.setLength(eKey.getEncoded().length * 8);
				KeyMetaDataEntity keyDao = KeyMetaDataEntity.getInstance();
				debug.trace(category, CLASS, methodName,strings[5] + klmSecretKey.toString());

				// The DAO returns the created record, and its UUID is traced alongside the old
				// group, old label and new alias.
				newKLMKey = keyDao.create(klmSecretKey);
				
				debug.trace(strings[8], CLASS, methodName,strings[4] + old_group_name
						+ strings[3] + old_label + strings[2]+ alias
						+ strings[1] + newKLMKey.getUUID());

				return newKLMKey;
			}
			debug.trace(strings[8], CLASS, methodName,strings[0]+ old_label);
			return (KLMKey)null;
		}

		catch (Exception e) {
			debug.trace(strings[8], CLASS, methodName,e);
			throw e;
		}
	}	

	/**
	 * Reclassifies every key and certificate stored under KEYSTORE_NAME. Each one is updated
	 * through a new object that carries only its version and the computed device type, so other
	 * stored fields are not sent in the update.
	 */
	public void migrateDeviceTypes() throws Exception {
		final String methodName = strings[82];
		debug.entry(category, CLASS,methodName);
		KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
		debug.trace(category, CLASS,methodName,strings[81]);
		//Check to see if there are any keys in the keystore that need their device type set.
		Collection<KLMKey> keys = kmde.searchKeysInKeyStore(KEYSTORE_NAME,null,-1);
		// A null search result is only traced; the loop below is skipped.
		if(keys!=null)
			debug.trace(category, CLASS,methodName,strings[80]+keys.size());
		else
			debug.trace(category, CLASS,methodName,strings[87]);
		if(keys!=null){
			for(KLMKey key:keys){
				IdentifyDeviceType(key, config);
				// The sparse update object holds the version read from the search along with the
				// new type.
				KLMKey keyUpdate = new KLMKey();
				keyUpdate.setVersion(key.getVersion());
				keyUpdate.setDeviceType(key.getDeviceType());
				debug.trace(category, CLASS,methodName,strings[86]+keyUpdate.toString());
				kmde.update(key.getUUID(),keyUpdate);
			}
		}
		//Check to see if there are any certificates in the keystore that need their device type set.
		CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
		Collection<KLMCertificate> certs = cmde.searchCertsInKeyStore(KEYSTORE_NAME,null,-1);
		if(certs!=null)
			debug.trace(category, CLASS,methodName,strings[85]+certs.size());
		else
			debug.trace(category, CLASS,methodName,strings[84]);
		if(certs!=null){
			for(KLMCertificate cert:certs){
				IdentifyDeviceType(cert, config);
				KLMCertificate certUpdate = new KLMCertificate();
				certUpdate.setVersion(cert.getVersion());
				certUpdate.setDeviceType(cert.getDeviceType());
				debug.trace(category, CLASS,methodName,strings[83]+certUpdate.toString());
				cmde.update(cert.getUUID(),certUpdate);
			}
		}
	}
	
	/**
	 * Symmetric keys are always LTO and skip alias and device matching; every other key type goes
	 * through the alias and device rules of the private overload.
	 */
	public void IdentifyDeviceType(KLMKey key,Properties configProps)
	throws KLMException{
		final String methodName = strings[105];
		debug.entry(category, CLASS,methodName,new Object[]{key.getAlias()});
		if(key!=null && key.getType().equals(ObjectType.ObjectTypes.SYMMETRIC_KEY.name())) {			
			key.setDeviceType(DefaultDeviceType.LTO.ordinal());
			debug.exit(category, CLASS,methodName,strings[104]);
			return;
		}
		int deviceType = IdentifyDeviceType(key.getDeviceType(),key.getAlias(),key.getUUID(),configProps);
		key.setDeviceType(deviceType);		
		debug.exit(category, CLASS,methodName,strings[106]+deviceType);
	}

	/**
	 * Certificates have no symmetric shortcut and always go through the alias and device rules.
	 */
	public void IdentifyDeviceType(KLMCertificate cert,Properties configProps)throws KLMException{
		cert.setDeviceType(IdentifyDeviceType(cert.getDeviceType(),cert.getAlias(),cert.getUUID(),configProps));
	}
	
	/**
	 * Starts from the entry's current type and refines it in three stages: aliases (the SSL alias,
	 * then two configured aliases), then devices naming it as key alias 1, then devices naming it
	 * as key alias 2. CONFLICTED ends the search at once; otherwise an UNKNOWN type takes the
	 * first differing device type, and any later disagreement becomes CONFLICTED.
	 */
	private int IdentifyDeviceType(int currentDeviceType,String alias,String UUID,Properties configProps)
	throws KLMException{
		
		final String methodName = strings[105];
		debug.entry(category, CLASS,methodName,new Object[]{strings[130],alias,strings[133],UUID});
		int keyDeviceType = currentDeviceType;
		/* Compare the alias with the two configured aliases and with the
		 * SSL alias to classify the entry.
		 */
		String configuredAlias1 = (String)configProps.get(strings[136]);
		String configuredAlias2 = (String)configProps.get(strings[139]);
		debug.trace(category, CLASS,methodName,strings[142]+configuredAlias1);
		debug.trace(category, CLASS,methodName,strings[145]+configuredAlias2);
		debug.trace(category, CLASS,methodName,strings[122]+sslCertAlias);
		String[] split = {configuredAlias1, configuredAlias2};
		debug.trace(category, CLASS,methodName,strings[125],split);
		
		// SSL is set whatever the current type is, matching the alias without regard to case.
		if(sslCertAlias!=null && sslCertAlias.equalsIgnoreCase(alias))
		{
			keyDeviceType = KLMDeviceType.DefaultDeviceType.SSL.ordinal();
			debug.trace(category, CLASS,methodName,strings[127]);
		}
		// The first configured alias is matched ignoring case: UNKNOWN becomes TS3592, SSL becomes
		// CONFLICTED, and any other type is left unchanged.
		if(configuredAlias1!=null&&configuredAlias1.equalsIgnoreCase(alias)){
			if(keyDeviceType==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()){
				keyDeviceType = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				debug.trace(category, CLASS,methodName,strings[129]);
			}
			else if (keyDeviceType==KLMDeviceType.DefaultDeviceType.SSL.ordinal()){
				debug.trace(category, CLASS,methodName,strings[132]+alias+
						strings[135]);
				keyDeviceType = KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal();
			}
		}
		//if the alias matches the second configured alias and it doesnt match some other entry, 
		//then its a TS3592, otherwise it is CONFLICTED
		if(configuredAlias2!=null&&configuredAlias2.equals(alias)){
			// The second configured alias is matched case-sensitively. UNKNOWN or TS3592 becomes
			// TS3592, and any other type becomes CONFLICTED; for example, an alias that is both
			// the SSL alias and the second configured alias ends as CONFLICTED.
			if(keyDeviceType==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ||
					keyDeviceType==KLMDeviceType.DefaultDeviceType.TS3592.ordinal()){
				debug.trace(category, CLASS,methodName,strings[129]);
				keyDeviceType=KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
			}
			else{
			debug.trace(category, CLASS,methodName,strings[132]+alias+
					strings[135]);
			keyDeviceType =KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal(); 
			}
		}
		
		//if there is a conflict with a previous discovery method then
		//return conflicted otherwise don't
		if(keyDeviceType==KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()){
			// Returning here keeps the device searches from replacing a conflict found by the
			// alias rules.
			debug.exit(category, CLASS,methodName,strings[138]+alias);
			return keyDeviceType;
		}
		
		/* Check the devices that reference this alias, first as the first
		 * key alias and then as the second key alias.
		 */
		debug.trace(category, CLASS,methodName,strings[132]+alias+strings[141]);
		// The template carries only the alias as key alias 1, so the search finds devices that
		// name this entry as their first key.
		DeviceMetaDataEntity dmde = DeviceMetaDataEntity.getInstance();
		KLMDevice template = new KLMDevice();
		
		template.setKeyAlias1(alias);
		debug.trace(category, CLASS,methodName,strings[144]+template.toString());
		Collection<KLMDevice> devices = dmde.searchByTemplate(template);
		Iterator<KLMDevice> iter = null;
		if(devices!=null)
			iter=devices.iterator();
		else
			debug.trace(category, CLASS,methodName,strings[140]);
	
		while(iter!=null&&iter.hasNext()){
			KLMDevice device = iter.next();	
			// Worked case: starting from UNKNOWN, a device of type X sets the type to X, and a
			// later device of type Y different from X returns CONFLICTED. Devices that already
			// match the current type change nothing.
			if(device.getDeviceType()!=keyDeviceType){
				if(keyDeviceType==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()){
					//overide the UNKNOWN, must be for another device
					keyDeviceType=device.getDeviceType();
					debug.trace(category, CLASS,methodName,strings[121]+alias+
							strings[124]+keyDeviceType);
				}
				else{
					debug.trace(category, CLASS,methodName,strings[126]+keyDeviceType+
							strings[128]+device.getDeviceType());
					keyDeviceType =KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal();
					
					debug.trace(category, CLASS,methodName,strings[121]+alias+
							strings[124]+strings[131]);
					debug.exit(category, CLASS,methodName,strings[134]+UUID+
							strings[137]+keyDeviceType);
					
					return keyDeviceType;
				}
			}
		}
		
		// The alias is moved to key alias 2 for the second search, and the type already found by
		// the first search carries into it.
		template.setKeyAlias1(null);
		template.setKeyAlias2(alias);
		debug.trace(category, CLASS,methodName,strings[144]+template.toString());
		devices = dmde.searchByTemplate(template);
		iter = null;
		if(devices!=null)
			iter=devices.iterator();
		else
			debug.trace(category, CLASS,methodName,strings[123]);
		while(iter!=null&&iter.hasNext()){
			KLMDevice device = iter.next();	
			if(device.getDeviceType()!=keyDeviceType){
				if(keyDeviceType==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()){
					//overide the UNKNOWN, must be for another device
					debug.trace(category, CLASS,methodName,strings[143]+keyDeviceType
							+strings[128]+device.getDeviceType());
					keyDeviceType=device.getDeviceType();
					debug.trace(category, CLASS,methodName,strings[121]+alias+
							strings[124]+keyDeviceType);
				}
				else{
					debug.trace(category, CLASS,methodName,strings[120]+keyDeviceType+
							strings[128]+device.getDeviceType());
					keyDeviceType =KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal();
					
					debug.trace(category, CLASS,methodName,strings[121]+alias+
							strings[124]+strings[131]);
					debug.exit(category, CLASS,methodName,strings[134]+UUID+
							strings[137]+keyDeviceType);
					
					return keyDeviceType;
				}
			}
		}
			
		debug.trace(category, CLASS,methodName,strings[134]+UUID+
				strings[137]+keyDeviceType);
		return keyDeviceType;
	}
	
	/**
	 * Writes one migration log line, with the serial number, for each device whose type is
	 * UNKNOWN; a null search result writes nothing.
	 */
	public void listUnknownDevices() throws KLMException{
		DeviceMetaDataEntity dmde = DeviceMetaDataEntity.getInstance();
		KLMDevice klmDev = new KLMDevice();
		//list all the devices that had UNKNOWN device types
		klmDev.setDeviceType(DefaultDeviceType.UNKNOWN.ordinal());
		Collection<KLMDevice> results = dmde.searchByTemplate(klmDev);
		if(results==null)
			return;
		for(KLMDevice result:results){
			MigrateUtil.writeMigrateLog(messageProperties.getFormattedString(strings[79],new Object[]{result.getSerialNumber()}));
		}
	}
	/**
	 * Searches certificates by device type but writes log lines only for CONFLICTED and UNKNOWN;
	 * any other devType runs the search and logs nothing.
	 */
	public void listCerts(int devType) throws KLMException{
		CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
		KLMCertificate klmCert = new KLMCertificate();
		//list all the certificates with the given device type
		klmCert.setDeviceType(devType);
		Collection<KLMCertificate> results = cmde.searchCertificateByTemplate(klmCert);
		if(results==null)
			return;
		for(KLMCertificate result:results){
			if(devType==DefaultDeviceType.CONFLICTED.ordinal()){
				MigrateUtil.writeMigrateLog(messageProperties.getFormattedString(strings[78],new Object[]{result.getAlias()}));
			}
			else if(devType==DefaultDeviceType.UNKNOWN.ordinal()){
				MigrateUtil.writeMigrateLog(messageProperties.getFormattedString(strings[77],new Object[]{result.getAlias()}));
			}
		}
	}

	/**
	 * Applies decode to each entry in order, so index i of the result matches index i of the
	 * input.
	 */
	private static String[] decodeAll(String[] encoded) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		return decoded;
	}

	// single-character strings get an extra XOR before the positional XOR key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2b;
		}
		// The key cycles with period five by position: positions 0 to 4 use 33, 84, 20, 16 and 43,
		// and position 5 starts again at 33. Since XOR undoes itself, applying the same key twice
		// gives back the original character.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the shared pooled instance, so equal results from separate calls are
		// the same object.
		return new String(chars).intern();
	}
}
