/*
 * Moves the entries of a configured keystore, plus an optional listener keystore and truststore,
 * into the server's key and certificate metadata tables. It builds each record by filling a fresh
 * template from MigrateUtil and passing it to KeyMetaDataEntity or CertificateMetaDataEntity. The
 * constructor runs init to check the configuration, then loadKeyStore fills the static store and
 * password fields. migrate then runs checkKeyStore, the config store pass, the transport keystore
 * pass, the truststore pass and dumpStat, in that order. The transport pass records the chosen SSL
 * certificate alias in a static field, and migrateDeviceTypes later reads that field when it
 * reassigns device types to the stored records. Keystores, passwords, counters and that alias are
 * all static, so every instance in one JVM shares them.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.migration.MigrateConfigException;
import com.ibm.tklm.common.exception.migration.MigrateHWKeystoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.enums.HashAlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;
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

public class KeyStoreMigrate extends MigrateComp {
	
	/**
	 * Table of text constants, built once at class load by passing each literal through
	 * prepareChars and then decode. Entries are used only by index: as property keys, keystore
	 * type names, message keys and trace text. Static initializers run in source order, so this
	 * table must stay above every static field that indexes into it, such as pr.
	 */
	private static final String[] stringTable = {
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
		decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))
	};

	private Connection conn;
	/**
	 * Configuration passed to the constructor. Store locations, store types, passwords and the CA
	 * and issuer aliases used by IdentifyDeviceType are all looked up here under keys taken from
	 * stringTable.
	 */
	private Properties config;
	/**
	 * Scratch record objects. Every migration step replaces them with a fresh template from
	 * MigrateUtil before setting fields, so no value carries over from one alias to the next.
	 */
	KLMCertificate klmCert=null;
	KLMKey klmPrivateKey = null;
	KLMKey klmPublicKey = null;
	/**
	 * Shared by every instance and by the static addKeysForMultipleGroups. crypto stays null until
	 * a constructor has run, so that method needs an instance to have been built first.
	 */
	static KLMKey klmSecretKey = null;
	static Crypto crypto=null;
	/**
	 * Used only by loadKeyStoreByName, to log a load failure at SEVERE before it is wrapped and
	 * rethrown.
	 */
	private Logger traceLogger = Logger.getLogger(stringTable[51]);

	// =========================== static variable ======================

	private final static String CLASS = KeyStoreMigrate.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Set by init from the store type property, falling back to TYPE_JCEKS. checkKeyStore tests it
	 * before any entry is migrated.
	 */
	private static String ks_type = null;
	private static String ksLocn = null;
	/**
	 * Password of the config keystore, set when loadKeyStore handles TAPEDRIVE_KEYSTORE. It reads
	 * key entries from configKs, protects entries copied into configKs, and is attached to each
	 * migrated key record.
	 */
	private static char[] configPwd = null;
	private static KeyStore configKs = null;
	/**
	 * Alias of the private key chosen for SSL, set only by migrateTransportKeystore.
	 * IdentifyDeviceType compares aliases against it, so migrateDeviceTypes must run after
	 * migrate; otherwise the value is still null and no record is marked SSL.
	 */
	private static String sslCertAlias = null;
	/**
	 * Per-kind tallies reported by dumpStat. They are static and never reset, so they add up
	 * across every instance migrated in the same JVM.
	 */
	static int countCerts = 0;
	static int countPrivKeys = 0;
	static int countSecKeys = 0;
	static int countTrustCerts = 0;
	
	/**
	 * The listener stores stay null when no location is configured, or when the location equals
	 * the config store's; the transport and truststore passes both check for null.
	 */
	private static KeyStore transportTs = null;
	private static KeyStore transportKs = null;
	private static char[] transportPwd = null;
	/**
	 * Current suffix for aliases made by addKeysForMultipleGroups. suffix holds the text form of
	 * suffix_long, and both advance together in steps of COUNT_INC.
	 */
	static String suffix = decode(prepareChars(""));
	static long suffix_long = 0;

	private static final String category = decode(prepareChars(""));
	/**
	 * Message resource used for every localized exception and log text. It is built from
	 * stringTable[161], so it relies on the table being initialized above.
	 */
	private static PropertyResource pr = new PropertyResource(stringTable[161]);
	static final String SSL_CERT_ALIAS = decode(prepareChars(""));
	
	public static final String LISTENER_TRUSTSTORE = decode(prepareChars(""));
	public static final String LISTENER_KEYSTORE = decode(prepareChars(""));
	
	public static final String TAPEDRIVE_KEYSTORE = decode(prepareChars(""));

	static final String NEW_KEYS_PREFIX = decode(prepareChars(""));

	/**
	 * Step by which suffix_long grows each time a candidate alias is already taken in configKs.
	 */
	static final long COUNT_INC = 100;

	static final String TYPE_JCEKS = decode(prepareChars(""));

	static final String RACF_KRING = decode(prepareChars(""));

	static final String RACF_USER = decode(prepareChars(""));

	static final String KEYSTORE_NAME = decode(prepareChars(""));
	static final String KEYSTORE_UUID = decode(prepareChars(""));
	static final String TKLM_CONFIG_KEYSTORE_NAME = decode(prepareChars(""));

	/**
	 * Accumulates status properties passed to reportStatus. Later keys overwrite earlier ones with
	 * the same name.
	 */
	static Properties statusProps= new Properties();
	
	// ======================== static variable ========================

	public KeyStoreMigrate(Connection conn1, Properties config1) throws Exception {

		// config must be assigned before init, because init and loadKeyStore read every setting
		// from it.
		config = config1;
		
		// init runs first: it sets CURRENT_OS, which loadKeyStore needs for password handling, and
		// it rejects bad store-type combinations before any store is opened.
		init();
		// The config store is loaded first and sets configPwd. The two listener loads may return
		// null, and the later passes allow for that.
		configKs = loadKeyStore(TAPEDRIVE_KEYSTORE);
		
		transportKs = loadKeyStore(LISTENER_KEYSTORE);
		transportTs= loadKeyStore(LISTENER_TRUSTSTORE);
		
		
		// Created with no keystore; this class uses it only to compute hash values and key sizes.
		crypto = new Crypto((KLMKeyStore) null, config);

		
	}

	void checkKeyStore() throws Exception{

		String methodName = stringTable[141];
		// indexOf <= 0 treats a match at position 0 the same as no match: a type that begins with
		// stringTable[138] passes, while one that contains it further in is rejected. Example: a
		// match found at index 3 gives 3 > 0, so the exception is thrown.
		if (!ks_type.equalsIgnoreCase(stringTable[105]) && ks_type.indexOf(stringTable[138]) <= 0 && ks_type.indexOf(stringTable[137])<=0) 
		{
			Properties p= new Properties();
		
			// A passing check is recorded in the shared statusProps through reportStatus, not
			// returned to the caller.
			p.setProperty(stringTable[140], stringTable[139]);
			reportStatus(p);
		
		}
		else
		{
			throw new MigrateHWKeystoreException(pr.getFormattedString(stringTable[104], new Object[]{ks_type }));
		}
	}


	
	@Override
	public void init() throws Exception {
		String methodName = stringTable[78];
		// CURRENT_OS is read from a system property. loadKeyStore later compares it with two
		// values to decide whether a decrypted password must be re-encoded.
		CURRENT_OS = System.getProperty(stringTable[77]);
		debug.trace(category, CLASS, methodName, stringTable[76] + CURRENT_OS);
		ks_type = (String) config.get(stringTable[75]);
		if (ks_type == null) {
			ks_type = TYPE_JCEKS;
		}
		ksLocn = (String) config.get(stringTable[74]);
		
		// The three types excluded here are the ones loadKeyStoreByName opens through a
		// reflectively loaded stream built from parseRacfFileName. They have no file path to
		// check.
		if (!ks_type.equalsIgnoreCase(stringTable[73]) && !ks_type.equalsIgnoreCase(stringTable[90]) && !ks_type.equalsIgnoreCase(stringTable[89]))  
		{
			File f = new File(ksLocn);
			if (!f.exists()) {
				// A relative location that does not exist as given is retried under a home
				// directory taken from a system property. Example: "keys/a.ks" becomes home +
				// separator + "keys/a.ks". If neither path exists, a KLMException names the last
				// path tried.
				String home = System.getProperty(stringTable[88]);
				if (home != null) {
					ksLocn = home + File.separator + ksLocn;
					f = new File(ksLocn);
				}
			}

			if (!f.exists()) {
				throw new KLMException(stringTable[87] + ksLocn);
			}

		}

		debug.trace(category, CLASS, methodName, stringTable[86] + ksLocn);
		
		// These templates are replaced again before each entry is migrated; these calls only make
		// sure the fields are filled before any pass runs.
		klmCert = MigrateUtil.readTemplates();
		klmPrivateKey = MigrateUtil.readKeyTemplates();
		klmPublicKey = MigrateUtil.readKeyTemplates();
		klmSecretKey = MigrateUtil.readSecretKeyTemplate();
		
		 // Each of the three store types falls back to TYPE_JCEKS on its own, so a missing
		 // property never counts as a conflict below.
		 String ks_config_type = (String)config.get(stringTable[75]);
		 String ks_listener_type = (String)config.get(stringTable[85]);
		 String ts_listener_type = (String)config.get(stringTable[84]);
		 
		 if(ks_config_type==null){
			 ks_config_type = TYPE_JCEKS;
		 }
		 
		 if(ks_listener_type==null){
			 ks_listener_type = TYPE_JCEKS;
		 }
		 
		 if(ts_listener_type==null){
			 ts_listener_type = TYPE_JCEKS;
		 }
		 
		 
		 // When the config store type is stringTable[83] or [89], both listener store types must
		 // also be one of those two; otherwise the constructor fails. Example: config [83],
		 // listener keystore [83], truststore [89] passes this test.
		 if((ks_config_type.equalsIgnoreCase(stringTable[83])||ks_config_type.equalsIgnoreCase(stringTable[89])) && ((!ks_listener_type.equalsIgnoreCase(stringTable[83]) && !ks_listener_type.equalsIgnoreCase(stringTable[89])) || (!ts_listener_type.equalsIgnoreCase(stringTable[83]) && !ts_listener_type.equalsIgnoreCase(stringTable[89])))) {
			 throw new Exception(pr.getString(stringTable[82]));
		 }else if((ks_config_type.equalsIgnoreCase(stringTable[83])||ks_config_type.equalsIgnoreCase(stringTable[81])||ks_config_type.equalsIgnoreCase(stringTable[80])) && (ks_listener_type.equalsIgnoreCase(stringTable[89])||ts_listener_type.equalsIgnoreCase(stringTable[89])||ks_listener_type.equalsIgnoreCase(stringTable[73])||ts_listener_type.equalsIgnoreCase(stringTable[73])||ks_listener_type.equalsIgnoreCase(stringTable[90])||ts_listener_type.equalsIgnoreCase(stringTable[90]))){
			 System.out.println(pr.getString(stringTable[79]));
		 }
		 
	}

	@Override
	public void migrate() throws Exception {
		String methodName = category;
		debug.entry(category, CLASS, methodName);
		// DEFAULT_KS_NAME is set before any pass so that it is in place for every step of the
		// migration.
		DEFAULT_KS_NAME = MigrateUtil.readDefaultKeyStoreName();
		
		// The config store is migrated before the transport stores, because the transport and
		// truststore passes skip aliases that configKs already holds.
		try {
			checkKeyStore();
			migrateConfigKeyStore();
			migrateTransportKeystore();
			migrateTransportTruststore();
		
			
			dumpStat();
			
		} catch (Exception e) {
			// The exception is rethrown unchanged. The exit trace below is written only when every
			// step succeeds.
			throw e;
		}
		debug.exit(category, CLASS, methodName);
	}

	private void migrateCert(String alias, X509Certificate cert, KeyStore ks)
			throws Exception {

		String methodName = stringTable[142];
		// A null alias or certificate creates no record and is not counted.
		if (alias == null || cert == null) {
			return;
		}

		debug.trace(category, CLASS, methodName, stringTable[115] + alias);


		try {
		
				klmCert = MigrateUtil.readTemplates();
				klmCert.setAlias(alias);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				klmCert.setActivationDate(cert.getNotBefore());
				klmCert.setDeactivationDate(cert.getNotAfter());
				klmCert.setIssuerName(cert.getIssuerDN().getName().toString());
				klmCert.setSubjectName(cert.getSubjectDN().getName().toString());
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				// The hash is computed over the certificate's signature bytes, using the algorithm
				// named in stringTable[37]. The other certificate paths in this class use the same
				// input.
				klmCert.setHashValue(crypto.calculateHashValue(cert
						.getSignature(), stringTable[37]));

				// Dates come from the store passed in, so truststore entries keep their own
				// creation dates.
				klmCert.setInitialDate(ks.getCreationDate(alias));
				LastChanged lc = new LastChanged((klmCert.getInitialDate()));
				klmCert.setLastChanged(lc);
				
				// Every certificate starts as UNKNOWN; migrateDeviceTypes may replace this later.
				int DEFAULT_DEVICE_TYPE = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

				klmCert.setDeviceType(DEFAULT_DEVICE_TYPE);
				
				klmCert.setNotify(1);
				klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
				klmCert.setCertificateLength(cert.getEncoded().length);

				CertificateMetaDataEntity cmde = CertificateMetaDataEntity
						.getInstance();
				
				debug.trace(category, CLASS, methodName, stringTable[36] + klmCert.toString());
				cmde.create(klmCert);

				debug.trace(category, CLASS, methodName, stringTable[109] + alias);

				// create public key.

				debug.trace(category, CLASS, methodName, stringTable[111] + alias);

				// The public key record is derived from the certificate's key, so one certificate
				// yields two rows: a certificate record and a public key record.
				PublicKey pk = cert.getPublicKey();
				klmPublicKey = MigrateUtil.readKeyTemplates();
				klmPublicKey.setType(ObjectTypes.PUBLIC_KEY.name());
				klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(pk.getAlgorithm()));
				klmPublicKey.setAlias(alias);
				klmPublicKey.setKeyMaterial(pk);
				klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
				klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
				
				klmPublicKey.setHashValue(crypto.calculateHashValue(pk.getEncoded(), stringTable[37]));
				klmPublicKey.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());


				klmPublicKey.setLength(crypto.keySize(pk));
				// This method never sets an initial date on the public key, so LastChanged gets
				// whatever initial date the fresh template already holds.
				LastChanged lc1 = new LastChanged(klmPublicKey.getInitialDate());
				klmPublicKey.setLastChanged(lc1);
				
				klmPublicKey.setKeyFormat(KeyFormat.X509);
				
				
				klmPublicKey.setKeyMaterial(pk);

				KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
				debug.trace(category,CLASS,methodName, stringTable[35] + klmPublicKey.toString());

				kmde.create(klmPublicKey);
				// Counted as a trusted certificate; countCerts is kept for the config store
				// passes.
				countTrustCerts++;
				debug.trace(category, CLASS, methodName, stringTable[113] + alias);

		} catch (Exception ex) {
			throw ex;
		}
	}

	private void migrateKeyStore(KeyStore ks, char[] keyStorePassword) throws KLMException {

		String methodName = stringTable[114];
		
		// keyCert maps the leaf certificate of each private key entry to its alias. certReady
		// holds every certificate already migrated as a certificate entry. The second loop uses
		// both so the same certificate is not stored twice.
		Hashtable keyCert = new Hashtable();
		Hashtable certReady = new Hashtable();

		
		try {
			for (Enumeration en = ks.aliases(); en.hasMoreElements();) {
				String alias = (String)en.nextElement();
				// Certificate entries yield a certificate record and a public key record. Key
				// entries are split below into private and secret keys; any other key type creates
				// no record.
				if (ks.isCertificateEntry(alias)) {
					
					debug.trace(category, CLASS, methodName, stringTable[115] + alias);

					// Certificate
					X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
					klmCert = MigrateUtil.readTemplates();
					klmCert.setAlias(alias);
					klmCert.setKeyStoreUuid(KEYSTORE_UUID);
					klmCert.setIssuerName(cert.getIssuerDN().getName().toString());
					klmCert.setSubjectName(cert.getSubjectDN().getName().toString());
					klmCert.setKeyStoreName(KEYSTORE_NAME);
					klmCert.setSerialNumber(cert.getSerialNumber());
					klmCert.setCertificateMaterial(cert);
					klmCert.setKeyStoreName(KEYSTORE_NAME);
					klmCert.setKeyStoreUuid(KEYSTORE_UUID);

					klmCert.setActivationDate(cert.getNotBefore());
					klmCert.setDeactivationDate(cert.getNotAfter());
					// The entry's creation date in the keystore becomes the initial date, and
					// LastChanged is set to the same value below.
					klmCert.setInitialDate(ks.getCreationDate(alias));
					klmCert.setHashValue(crypto.calculateHashValue(cert
							.getSignature(), stringTable[37]));
					
					int DEFAULT_DEVICE_TYPE = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
					
					
					klmCert.setDeviceType(DEFAULT_DEVICE_TYPE);
					LastChanged lc = new LastChanged(klmCert.getInitialDate());
					klmCert.setLastChanged(lc);
					
					klmCert.setNotify(1);
					klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
					klmCert.setCertificateLength(cert.getEncoded().length);
					CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
					debug.trace(category,CLASS,methodName,stringTable[36]+klmCert.toString());
					cmde.create(klmCert);
					// create public key.
					debug.trace(category, CLASS, methodName, stringTable[109] + alias);
					PublicKey pk = cert.getPublicKey();
					
							debug.trace(category,	CLASS, methodName, stringTable[111] + alias);
							klmPublicKey = MigrateUtil.readKeyTemplates();
							klmPublicKey.setType(ObjectTypes.PUBLIC_KEY.name());
							klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(pk.getAlgorithm()));
							klmPublicKey.setAlias(alias);
							// The config store password is attached to each key record made from
							// this store.
							klmPublicKey.setPassword(configPwd);
							klmPublicKey.setKeyMaterial(pk);
							klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
							klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
							
							
							klmPublicKey.setLength(crypto.keySize(pk));
							
							klmPublicKey.setActivationDate(cert.getNotBefore());
							klmPublicKey.setInitialDate(ks.getCreationDate(alias));
							klmPublicKey.setDeactivationDate(cert.getNotAfter());
							klmPublicKey.setHashValue(crypto.calculateHashValue(pk.getEncoded(), stringTable[37]));
							klmPublicKey.setDeviceType(DEFAULT_DEVICE_TYPE);
							
							
							LastChanged lc1 = new LastChanged(klmPublicKey.getInitialDate());
							klmPublicKey.setLastChanged(lc1);
							
							KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
							debug.trace(category, CLASS, methodName, stringTable[35] + klmPublicKey.toString());
							klmPublicKey.setKeyMaterial(pk);
							klmPublicKey.setKeyFormat(KeyFormat.X509);

							kmde.create(klmPublicKey);
							
							
							// Keyed by the certificate itself, so a private key whose leaf
							// certificate equals this one is skipped in the second loop.
							// X509Certificate equality compares the encoded forms.
							certReady.put(cert, alias);
							countCerts++;
							debug.trace(category, CLASS, methodName,stringTable[113] + alias);
						

				}

				else
				{

					// Every key entry is read with the single store password, so an entry
					// protected by a different password fails here and aborts the whole pass.
					Key key = ks.getKey(alias, keyStorePassword);

					if (key instanceof PrivateKey) {

						debug.trace(category, CLASS, methodName, stringTable[106] + alias);

						Certificate[] chain = ks.getCertificateChain(alias);
						if (chain != null && chain.length > 0) {
							// The loop bound of 1 keeps only chain[0], the entry's own
							// certificate; the rest of the chain is not migrated.
							for (int i = 0; i < 1; i++) {
								keyCert.put((X509Certificate) chain[i], alias);

							}
						}

						klmPrivateKey = MigrateUtil.readKeyTemplates();
						klmPrivateKey.setType(ObjectTypes.PRIVATE_KEY.name());
						klmPrivateKey.setAlgorithm(MigrateUtil
								.KeyToKMIPAlgorithm(key.getAlgorithm()));
						klmPrivateKey.setAlias(alias);
						klmPrivateKey.setKeyMaterial(key);
						klmPrivateKey.setKeyStoreName(KEYSTORE_NAME);
						klmPrivateKey.setKeyStoreUuid(KEYSTORE_UUID);

						
						klmPrivateKey.setLength(crypto.keySize(key));
						
						// With an empty chain, the activation, deactivation and initial dates keep
						// their template values.
						if (chain.length != 0) {
							klmPrivateKey.setActivationDate(((X509Certificate) chain[0])
									.getNotBefore());
							klmPrivateKey.setInitialDate(ks.getCreationDate(alias));
							klmPrivateKey.setDeactivationDate((((X509Certificate) chain[0])
									.getNotAfter()));

						}
						// The hash is taken over the encoded private key, and the record is
						// labelled PKCS8 below.
						klmPrivateKey.setHashValue(crypto.calculateHashValue(key
								.getEncoded(),stringTable[37]));
						
						klmPrivateKey.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
						
						klmPrivateKey.setPassword(configPwd);
						LastChanged lc = new LastChanged(klmPrivateKey.getInitialDate());
						klmPrivateKey.setLastChanged(lc);
						
						klmPrivateKey.setKeyFormat(KeyFormat.PKCS8);
						KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
						debug.trace(category, CLASS, methodName, stringTable[34] + klmPrivateKey.toString());
						kmde.create(klmPrivateKey);
						countPrivKeys++;
						debug.trace(category, CLASS, methodName,stringTable[33] + alias);
					

					}

					else if (key instanceof SecretKey){
						
						
							// Secret keys become symmetric key records, and their device type is
							// set to LTO instead of UNKNOWN.
							debug.trace(category, CLASS, methodName,stringTable[108] + alias);
							klmSecretKey = MigrateUtil.readSecretKeyTemplate();
							klmSecretKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(key.getAlgorithm()));
							klmSecretKey.setAlias(alias);
							klmSecretKey.setKeyMaterial(key);
							klmSecretKey.setPassword(configPwd);
							klmSecretKey.setKeyStoreName(KEYSTORE_NAME);
							klmSecretKey.setKeyStoreUuid(KEYSTORE_UUID);
							
							// Length in bits is bytes times 8. Example: a 32-byte key is recorded
							// as 256.
							klmSecretKey.setLength(((SecretKey) key).getEncoded().length*8);
							
							klmSecretKey.setType(ObjectTypes.SYMMETRIC_KEY.name());
							klmSecretKey.setInitialDate(ks.getCreationDate(alias));
							
							klmSecretKey.setHashValue(crypto.calculateHashValue(key.getEncoded(),stringTable[37]));
							// Besides the hash value, the record gets a SHA256 digest over the raw
							// key bytes, tagged with the RAW format ordinal.
							Digest digest = new Digest(HashAlgorithmType.SHA256.name(),key.getEncoded(), KeyFormat.RAW.ordinal());
							klmSecretKey.addDigest(digest);
							
							
							int DEFAULT_DEVICE_TYPE = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
							
							
							klmSecretKey.setDeviceType(DEFAULT_DEVICE_TYPE);
							
							LastChanged lc = new LastChanged(klmSecretKey.getInitialDate());
							klmSecretKey.setLastChanged(lc);
							klmSecretKey.setKeyFormat(KeyFormat.RAW);
							KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
							debug.trace(category, CLASS, methodName, stringTable[70] + klmSecretKey.toString());
							kmde.create(klmSecretKey);
							countSecKeys++;
							debug.trace(category, CLASS, methodName,stringTable[110] + alias);
						
						
						
					}
				}
				// Traced once per alias, including aliases whose key type created no record.
				debug.trace(category, CLASS, methodName, stringTable[112]);

			}


			// update key entry certificate

			Iterator it = keyCert.keySet().iterator();
			// Second loop: each private key's leaf certificate that was not also present as a
			// certificate entry becomes its own certificate record and public key record, under
			// the private key's alias.
			while (it.hasNext()) {
				X509Certificate cert = (X509Certificate
						) it.next();					
				String alias = (String) keyCert.get(cert);

				// A certificate already migrated as a certificate entry is skipped. Without this
				// check, the same certificate would get two rows under two aliases.
				if (certReady.containsKey(cert)) {
					debug.trace(category, CLASS, methodName, stringTable[45] + alias);
					continue;
				}

				debug.trace(category, CLASS, methodName, stringTable[44] + alias);

				klmCert = MigrateUtil.readTemplates();
				klmCert.setAlias(alias);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);

				 klmCert.setDeactivationDate((cert.getNotAfter()));
				 klmCert.setIssuerName(cert.getIssuerDN().getName().toString());
				 klmCert.setSubjectName(cert.getSubjectDN().getName().toString());
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);

				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				klmCert.setActivationDate(cert.getNotBefore());
				
				// The creation date is that of the private key entry, because the certificate
				// shares its alias.
				klmCert.setInitialDate(ks.getCreationDate(alias));
				klmCert.setHashValue(crypto.calculateHashValue(cert
						.getSignature(), stringTable[37]));
				
				klmCert.setNotify(1);
				klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
				klmCert.setCertificateLength(cert.getEncoded().length);

				LastChanged lc = new LastChanged(klmCert.getInitialDate());
				klmCert.setLastChanged(lc);

				CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
				debug.trace(category, CLASS, methodName, stringTable[36] + klmCert.toString());
				cmde.create(klmCert);

				debug.trace(category, CLASS, methodName, stringTable[43] + alias);

				debug.trace(category, CLASS, methodName, stringTable[42] + alias);
				PublicKey pk = cert.getPublicKey();
				klmPublicKey = MigrateUtil.readKeyTemplates();
				klmPublicKey.setType(ObjectTypes.PUBLIC_KEY.name());
				klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(pk.getAlgorithm()));
				klmPublicKey.setAlias(alias);
				klmPublicKey.setKeyMaterial(pk);
				klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
				klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
				klmPublicKey.setActivationDate(cert.getNotBefore());

				klmPublicKey.setDeactivationDate(cert.getNotAfter());
				klmPublicKey.setInitialDate(ks.getCreationDate(alias));
				// The hash here uses the single-argument overload on the key object, not the
				// encoded bytes plus the algorithm name used by the other paths.
				klmPublicKey.setHashValue(crypto.calculateHashValue(pk));
				klmPublicKey.setLength(crypto.keySize(pk));
				
				klmPublicKey.setKeyFormat(KeyFormat.X509);
				
				LastChanged lc1 = new LastChanged(klmPublicKey.getInitialDate());
				klmPublicKey.setLastChanged(lc1);
				
				KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
				debug.trace(category, CLASS, methodName, stringTable[35] + klmPublicKey.toString());
				kmde.create(klmPublicKey);
				// Leaf certificates of private keys are added to the same countCerts tally as
				// plain certificate entries.
				countCerts++;
				debug.trace(category, CLASS, methodName, stringTable[107] + alias);

			}
		} catch (Exception e) {
			debug.trace(category, CLASS, methodName, e);
			// Any failure ends the pass and is rethrown as a KLMException that carries only the
			// message; the original exception is written to the trace.
			throw new KLMException(e.getMessage());
		}
		

	}

	
	private boolean migratePrivateKeyFromTransportKeystore(String alias, char[] keyStorePassword) throws KLMException {

		String methodName = stringTable[41];
		debug.entry(category, CLASS, methodName, new Object[]{alias});
		
		// Holds at most one entry: the leaf certificate of this alias's chain.
		Hashtable keyCertTKLM24Pre = new Hashtable();
		
		try {
			Key key = transportKs.getKey(alias, keyStorePassword);
			// Returns false when the alias holds no private key, and migrates nothing.
			if (!(key instanceof PrivateKey)){
				debug.exit(category, CLASS, methodName, stringTable[40]);
				return false;
			}

			// If configKs already holds the alias, a valid certificate there means it was migrated
			// already and true is returned. A non-private entry there returns false. An invalid
			// certificate falls through, and the transport copy is migrated.
			if (configKs.containsAlias(alias)) {
				if (!(configKs.getKey(alias, keyStorePassword) instanceof PrivateKey)) {
					return false;
				} else {
					Certificate[] certs = configKs.getCertificateChain(alias);
					boolean valid = MigrateUtil.validateCert(((X509Certificate) certs[0]));
					if (valid) return true;
				}
			}
			
			// Only chain[0] is queued. The dates below also read chain[0], so the alias must have
			// a non-empty chain.
			Certificate[] chain = transportKs.getCertificateChain(alias);
			if (chain != null && chain.length > 0) {
				for (int i = 0; i < 1; i++) {
					keyCertTKLM24Pre.put((X509Certificate) chain[i], alias);
				}
			}
			
					klmPrivateKey = MigrateUtil.readKeyTemplates();
					klmPrivateKey.setType(ObjectTypes.PRIVATE_KEY.name());
					klmPrivateKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(key.getAlgorithm()));
					klmPrivateKey.setAlias(alias);
					klmPrivateKey.setKeyMaterial(key);
					klmPrivateKey.setKeyStoreName(KEYSTORE_NAME);
					klmPrivateKey.setKeyStoreUuid(KEYSTORE_UUID);
					klmPrivateKey.setHashValue(crypto.calculateHashValue(key
							.getEncoded(), stringTable[37]));
					klmPrivateKey.setLength(crypto.keySize(key));
					klmPrivateKey.setActivationDate(((X509Certificate) chain[0])
							.getNotBefore());
	
					klmPrivateKey.setDeactivationDate((((X509Certificate) chain[0])
							.getNotAfter()));
	
					// The creation date comes from the transport keystore entry, not from
					// configKs.
					klmPrivateKey.setInitialDate(transportKs.getCreationDate(alias));
					LastChanged lc = new LastChanged(klmPrivateKey.getInitialDate());
					klmPrivateKey.setLastChanged(lc);
					
					klmPrivateKey.setKeyFormat(KeyFormat.PKCS8);
					klmPrivateKey.setPassword(configPwd);
					
					KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
					debug.trace(category, CLASS, methodName, stringTable[34] + klmPrivateKey.toString());
					kmde.create(klmPrivateKey);
	
					debug.trace(category, CLASS, methodName,	stringTable[33] + alias);
				
				
			// For the leaf certificate, a certificate record and a public key record are created
			// only when configKs does not yet hold the alias. The private key entry is then copied
			// into configKs.
			Iterator itr = keyCertTKLM24Pre.keySet().iterator();
			while (itr.hasNext()) {
				X509Certificate x509cert = (X509Certificate)itr.next();
				String cert_alias = (String) keyCertTKLM24Pre.get(x509cert);
				
				if (configKs.containsAlias(cert_alias)) {
					debug.trace(category, CLASS, methodName, stringTable[45] + cert_alias);
					continue;
				}
				
				debug.trace(category, CLASS, methodName, stringTable[44] + cert_alias);
				
				klmCert = MigrateUtil.readTemplates();
				klmCert.setAlias(cert_alias);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);
				klmCert.setActivationDate(x509cert.getNotBefore());
				klmCert.setDeactivationDate(x509cert.getNotAfter());
				klmCert.setIssuerName(x509cert.getIssuerDN().getName().toString());
				klmCert.setSubjectName(x509cert.getSubjectDN().getName().toString());
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setSerialNumber(x509cert.getSerialNumber());
				klmCert.setCertificateMaterial(x509cert);
				klmCert.setKeyStoreName(KEYSTORE_NAME);
				klmCert.setKeyStoreUuid(KEYSTORE_UUID);

				klmCert.setInitialDate(transportKs.getCreationDate(cert_alias));
				LastChanged lc1 = new LastChanged(klmCert.getInitialDate());
				klmCert.setLastChanged(lc1);
				klmCert.setHashValue(crypto.calculateHashValue(x509cert.getSignature(), stringTable[37]));
				klmCert.setNotify(1);
				klmCert.setDigitalSignatureAlgorithm(x509cert.getSigAlgName());
				klmCert.setCertificateLength(x509cert.getEncoded().length);

				CertificateMetaDataEntity cmda = CertificateMetaDataEntity.getInstance();
				debug.trace(category, CLASS, methodName, stringTable[36] + klmCert.toString());
				cmda.create(klmCert);

				debug.trace(category, CLASS, methodName, stringTable[43] + cert_alias);

				debug.trace(category, CLASS, methodName, stringTable[42] + cert_alias);
				PublicKey pk = x509cert.getPublicKey();
				klmPublicKey = MigrateUtil.readKeyTemplates();
				klmPublicKey.setType(ObjectTypes.PUBLIC_KEY.name());
				klmPublicKey.setActivationDate(x509cert.getNotBefore());
				klmPublicKey.setDeactivationDate(x509cert.getNotAfter());
		
				klmPublicKey.setInitialDate(transportKs.getCreationDate(cert_alias));
				
				klmPublicKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(pk.getAlgorithm()));
				klmPublicKey.setAlias(cert_alias);
				klmPublicKey.setKeyMaterial(pk);
				klmPublicKey.setKeyStoreName(KEYSTORE_NAME);
				klmPublicKey.setKeyStoreUuid(KEYSTORE_UUID);
				
				klmPublicKey.setHashValue(crypto.calculateHashValue(pk.getEncoded(), stringTable[37]));
				klmPublicKey.setPassword(configPwd);
				klmPublicKey.setLength(crypto.keySize(pk));

				LastChanged lc2 = new LastChanged(klmPublicKey.getInitialDate());
				klmPublicKey.setLastChanged(lc2);
				klmPublicKey.setKeyFormat(KeyFormat.X509);
	
				KeyMetaDataEntity pkmde= KeyMetaDataEntity.getInstance();
				debug.trace(category, CLASS, methodName, stringTable[35] + klmPublicKey.toString());
				
				pkmde.create(klmPublicKey);
				
				debug.trace(category, CLASS, methodName,stringTable[39] + cert_alias);
				// The private key is copied into configKs under configPwd, so from here on it
				// opens with the config store password. The change is held in memory; this class
				// never calls store on configKs.
				configKs.setKeyEntry(cert_alias, key, configPwd,chain);
				
				debug.trace(category, CLASS, methodName,stringTable[38] + cert_alias);
			}
			
	} catch (Exception e) {
		// Errors are traced and swallowed, and true is still returned. The only caller ignores the
		// result.
		debug.trace(category, CLASS, methodName, e);
	}
	return true;
}

	private void migrateConfigKeyStore() throws Exception {
		// The config store is migrated with its own password.
		migrateKeyStore(configKs, configPwd);
	}
	
private void migrateTransportKeystore() throws KLMException{
		

		String methodName= stringTable[149];
		debug.entry(category, CLASS, methodName);
		
		
		
		// With no transport keystore, the search further down falls back to aliases of configKs.
		if(transportKs==null) {
			debug.trace(category, CLASS, methodName,
					stringTable[147]);
		}
		
		try {

			// migrate the first valid private key entry that the config
			// keystore does not contain yet
			if(transportKs != null) {
				// First phase: the first key entry in the transport keystore that configKs lacks,
				// holding a private key whose leaf certificate passes MigrateUtil.validateCert,
				// becomes the SSL alias and is migrated. The loop stops there.
				for (Enumeration en = transportKs.aliases(); en.hasMoreElements();) {
					String alias = (String)en.nextElement();
					if (transportKs.isKeyEntry(alias)) {
		
						if (configKs.containsAlias(alias))
							continue;

						Key key = transportKs.getKey(alias, transportPwd);
		
						if (!(key instanceof PrivateKey))
							continue;
						
						debug.trace(category, CLASS, methodName,
								stringTable[151] + alias);
						
						
						Certificate[] certs = transportKs.getCertificateChain(alias);
		
						// Only chain[0] is validated. A key entry without a certificate chain
						// cannot be examined here.
						if (MigrateUtil.validateCert((X509Certificate)certs[0])) {
							
							sslCertAlias = alias;
		
							 migratePrivateKeyFromTransportKeystore(alias, transportPwd);

							break;
						}
					}
				}
			}
			
			// Second phase, used only when no SSL alias was chosen above: look for a private key
			// entry in configKs with a valid leaf certificate.
			if(sslCertAlias == null){
				
				
				Enumeration en = null;
				
				// Aliases are listed from the transport store when it exists, but each one is
				// checked in configKs. An alias present only in the transport store is not a key
				// entry of configKs and is passed over.
				if(transportKs != null)
				{
					en = transportKs.aliases();
				}
					
				else {
					en = configKs.aliases();
				}

				for(;en.hasMoreElements();){
					String alias =(String)en.nextElement(); 
					if (configKs.isKeyEntry(alias)) {
		
						Key key = configKs.getKey(alias, configPwd);
		
						if (!(key instanceof PrivateKey))
							continue;
		
						Certificate[] certs = configKs.getCertificateChain(alias);
		
						if (MigrateUtil.validateCert((X509Certificate)certs[0])) {
							sslCertAlias = alias;
		
							break;
						}
					}
				}
			}

			// The chosen alias is written to the configuration file under SSL_CERT_ALIAS. If none
			// was found, nothing is written and only a trace is left.
			if (sslCertAlias != null) {
				debug.trace(category, CLASS, methodName, stringTable[150] + sslCertAlias);
				Properties p = new Properties();
				p.put(SSL_CERT_ALIAS, sslCertAlias);
				MigrateUtil.writeToTKLMConfigFile(p);
			} else {
				debug.trace(category, CLASS, methodName, stringTable[148]);
			}

			debug.exit(category, CLASS, methodName);
			
		} catch (Exception e) {
			debug.trace(category, CLASS, methodName, e);
			// Failures become KLMException with the localized message only.
			throw new KLMException(e.getLocalizedMessage());
		}
		
	}
	
	
	private void migrateTransportTruststore() throws KLMException{

		String methodName = stringTable[32];
		debug.entry(category, CLASS, methodName);
		// No truststore configured, or one that shares the config store's location: nothing to
		// migrate.
		if(transportTs == null){
			debug.trace(category, CLASS, methodName,stringTable[30]);
			return;
		}

		try {

			Enumeration en = transportTs.aliases();

			debug.trace(category, CLASS, methodName,stringTable[29]);

			for (; en.hasMoreElements();) {
				String alias = (String)en.nextElement();

				if (transportTs.isCertificateEntry(alias)) {
					X509Certificate cert = (X509Certificate) transportTs.getCertificate(alias);
					// Skipped when configKs already has a certificate under the same alias, even
					// if the certificate differs.
					if (configKs.getCertificate(alias) != null) {
						debug.exit(category, CLASS, methodName, stringTable[28] + alias + stringTable[27]);
						continue;
					}

					// The truststore is passed in so that creation dates come from its own
					// entries.
					migrateCert(alias, cert, transportTs);

					// Added to configKs in memory, so a later pass sees this alias as already
					// present.
					configKs.setCertificateEntry(alias, cert);
					debug.trace(category, CLASS, methodName,stringTable[31] + alias);
				}
			}

			debug.exit(category, CLASS, methodName);
			
		} catch (Exception e) {
			debug.trace(category, CLASS, methodName, e);
			throw new KLMException(e.getLocalizedMessage());
			
		}
	}
	
	public KeyStore loadKeyStore(String name) throws KLMException {
		
		KeyStore ks = null;
		String methodName = stringTable[118];

		
		// Each of the three store names has its own config keys. The tape name is matched ignoring
		// case; the other two must match exactly. Any other name throws.
		if (name.equalsIgnoreCase(TAPEDRIVE_KEYSTORE))
		{
			

			String ks_location = (String) config.get(stringTable[74]);
			String ks_ks_type = (String) config.get(stringTable[75]);
			String ks_encry_pwd = (String) config.get(stringTable[121]);
			debug.trace(stringTable[47], CLASS, methodName,
					stringTable[126] + ks_location + stringTable[128]
					                                             + ks_ks_type);
			// Password lookup order: the encrypted password in config, then the same key in
			// alternateProps, then a plaintext password under stringTable[130]. If all three are
			// missing, MigrateConfigException is thrown.
			if (ks_encry_pwd == null){
				/* check alternate location for encrypted password */
				ks_encry_pwd = alternateProps.getProperty(stringTable[121]);
			}

			if (ks_encry_pwd == null){
				// A plaintext password is used as given; only the encrypted form goes through
				// SmudgedBytes.operation2 and the re-encoding below.
				ks_encry_pwd = (String) config.get(stringTable[130]);
				if (ks_encry_pwd == null)
					throw new MigrateConfigException(pr.getFormattedString(stringTable[132],new Object[]{ stringTable[121] }));
				configPwd = ks_encry_pwd.toCharArray();
			}
			else {

				ks_encry_pwd = SmudgedBytes.operation2(ks_encry_pwd);
				// On the two operating systems named in stringTable[134] and [136], the decrypted
				// password is re-encoded: its bytes in the charset named by a system property are
				// read back as stringTable[120]. If that fails, the text is used as it is.
				if ((CURRENT_OS.equalsIgnoreCase(stringTable[134])) || (CURRENT_OS.equalsIgnoreCase(stringTable[136]))){
					String fileEnc = null;
					try
					{
						configPwd = new String(ks_encry_pwd.getBytes(
								System.getProperty(stringTable[117])),
								stringTable[120]).toCharArray();
					}catch (Exception e) {
						configPwd = ks_encry_pwd.toCharArray();
					}
				}	
				else 
					configPwd = ks_encry_pwd.toCharArray();
			}

			if (ks_ks_type == null){
				ks_ks_type = TYPE_JCEKS;
			}
			// This type is refused with MigrateHWKeystoreException; checkKeyStore refuses it too.
			if(ks_ks_type.equals(stringTable[105]) ){
				throw new MigrateHWKeystoreException(pr.getFormattedString(stringTable[104], new Object[]{stringTable[105]}));
			}
			// The location is checked only after the password is resolved, so a missing password
			// is reported first.
			if (ks_location == null) {
				throw new KLMException(pr.getFormattedString(stringTable[132], new Object[]{stringTable[74] }));
			}

			ks = loadKeyStoreByName(ks_location, ks_ks_type, configPwd);

		}

		
		else if (name.equals(LISTENER_KEYSTORE)) {

			String listener_ks_location = (String) config.get(stringTable[123]);
			String listener_ks_ks_type = (String) config.get(stringTable[85]);
			debug.trace(stringTable[47], CLASS, methodName,	stringTable[125] + listener_ks_location + stringTable[127] + listener_ks_ks_type);
			if (listener_ks_ks_type == null){
				listener_ks_ks_type = TYPE_JCEKS;
			}
			// With no listener keystore location, null is returned; migrateTransportKeystore then
			// searches configKs alone.
			if (listener_ks_location == null) {
				return ks;
			}
			
			if (listener_ks_ks_type.equals(stringTable[105])) 
			{
				throw new MigrateHWKeystoreException(pr.getFormattedString(stringTable[104], new Object[]{stringTable[105]}));
			}
			// A listener keystore at the same location as the config store is not loaded again,
			// which stops one store from being migrated twice.
			if (listener_ks_location.equals((String) config.get(stringTable[74]))) 
			{
				debug.trace(stringTable[47], CLASS, methodName,stringTable[129]);
					return ks;
			}
			// Same lookup order as for the config store, with keys of its own. The decrypted or
			// plaintext result is stored in transportPwd.
			String ks_encry_pwd = (String) config.get(stringTable[131]);
			if (ks_encry_pwd == null){
				ks_encry_pwd = alternateProps.getProperty(stringTable[131]);
			}

			if (ks_encry_pwd == null){
				ks_encry_pwd = (String) config.get(stringTable[133]);
				if (ks_encry_pwd == null)
					throw new MigrateConfigException(pr.getFormattedString(stringTable[132],new Object[]{ stringTable[121] }));
				transportPwd = ks_encry_pwd.toCharArray();
			}
			else {


				ks_encry_pwd = SmudgedBytes.operation2(ks_encry_pwd);
				if ((CURRENT_OS.equalsIgnoreCase(stringTable[134])) || (CURRENT_OS.equalsIgnoreCase(stringTable[136]))){
					String fileEnc = null;
					try
					{
						transportPwd = new String(ks_encry_pwd.getBytes(
								System.getProperty(stringTable[117])),
								stringTable[120]).toCharArray();
					}catch (Exception e) {
						transportPwd = ks_encry_pwd.toCharArray();
					}
				}	
				else 
					transportPwd = ks_encry_pwd.toCharArray();
			}



			ks = loadKeyStoreByName(listener_ks_location, listener_ks_ks_type,transportPwd);

		}
		else if (name.equals(LISTENER_TRUSTSTORE)) {
			

			String listener_ts_location = (String) config.get(stringTable[135]);
			String listener_ts_ks_type = (String) config.get(stringTable[84]);
			debug.trace(stringTable[47], CLASS, methodName,
					stringTable[116] + listener_ts_location + stringTable[119]
					                                                   + listener_ts_ks_type);
			if (listener_ts_ks_type == null){
				listener_ts_ks_type = TYPE_JCEKS;
			}
			// Unlike the other two stores, a truststore of the refused type is skipped quietly by
			// returning null, without an exception.
			if(listener_ts_ks_type.equals(stringTable[105]) ){
				return ks;
			}
			
			if (listener_ts_location == null) {
				return ks;
			}
			
			// A truststore sharing the config store's location is skipped, for the same reason as
			// the listener keystore.
			if (listener_ts_location.equals((String) config.get(stringTable[74]))) 
			{
				debug.trace(stringTable[47], CLASS, methodName,stringTable[122]);
					return ks;
			}

			// Truststores are opened without a password, through loadTrustStore.
			ks = loadTrustStore(listener_ts_location, listener_ts_ks_type);

		}
		else {
			throw new KLMException(stringTable[124]);
		}
		return ks;
	}

	private KeyStore loadTrustStore(String name, String ks_type_prop) throws KLMException {

		String methodName = stringTable[103];
		debug.entry(stringTable[47], CLASS, methodName,
				new Object[] { name, ks_type_prop });

		KeyStore ks = null;

		
		try {

			// loadTrustStore also rejects the refused type itself, but inside its own try block,
			// so the caller receives only the generic KLMException built below.
			if (ks_type_prop.equalsIgnoreCase(stringTable[105])) {
				throw new MigrateHWKeystoreException(pr.getFormattedString(stringTable[104], new Object[]{stringTable[105]}));
			}

			// Types [73] and [90] load the class named in stringTable[102]; type [89] loads the
			// one in stringTable[101]. Either class is built with (user, ring, null) through its
			// (String, String, char[]) constructor and read as an InputStream.
			if(ks_type_prop.equalsIgnoreCase(stringTable[73])||ks_type_prop.equalsIgnoreCase(stringTable[90])||ks_type_prop.equalsIgnoreCase(stringTable[89]))
			{

				if (ks_type_prop.equalsIgnoreCase(stringTable[73])||ks_type_prop.equalsIgnoreCase(stringTable[90])) {
					

					Class c = Class.forName(stringTable[102]);
					String user = parseRacfFileName(RACF_USER, name);
					String racfK = parseRacfFileName(RACF_KRING, name);

					Object[] args = new Object[3];
					args[0] = user;
					args[1] = racfK;
					args[2] = null;
					InputStream ra = (InputStream) c.getConstructor(
							new Class[] { String.class, String.class,
									char[].class }).newInstance(args);
					ks = KeyStore.getInstance(ks_type_prop);
					ks.load(ra, null);
				} else {

					Class c = Class.forName(stringTable[101]);
					String user = parseRacfFileName(RACF_USER, name);
					String racfK = parseRacfFileName(RACF_KRING, name);

					Object[] args = new Object[3];
					args[0] = user;
					args[1] = racfK;
					args[2] = null;
					InputStream ra = (InputStream) c.getConstructor(
							new Class[] { String.class, String.class,
									char[].class }).newInstance(args);
					ks = KeyStore.getInstance(ks_type_prop);
					ks.load(ra, null);
				}


			} else {

				// File-based truststores: a missing relative path is retried under the home
				// directory, as in init.
				ks = KeyStore.getInstance(ks_type_prop);
				File f = new File(name);

				/* verify keystore file */
				if (!f.exists()) {
				

					String home = System.getProperty(stringTable[88]);
					debug.trace(stringTable[47], CLASS, methodName,
							stringTable[100] + home);
					if (home != null) {

						String tsLocn = home + File.separator + name;
						f = new File(tsLocn);

						debug.trace(stringTable[47], CLASS, methodName,
								stringTable[99] + tsLocn);

					}

					if (!f.exists()) {
						throw new KLMException(pr.getFormattedString(stringTable[98], new Object[]{name }));
					}

				}
				// Loading with a null password skips the keystore integrity check, as
				// java.security.KeyStore.load documents.
				ks.load(new FileInputStream(f), null);
			}
			debug.exit(stringTable[47], CLASS, methodName);

		} catch (Exception ex) {
			debug.trace(stringTable[47], CLASS, methodName, ex);
			// Every failure, including a missing file or a refused type, becomes the same generic
			// message; the cause is only traced.
			throw new KLMException(pr.getString(stringTable[50]));
			
		}

		return ks;
	}
	
	private KeyStore loadKeyStoreByName(String name, String keyStoreType,
			char[] password) throws KLMException {

		String methodName = stringTable[146];
		InputStream i = null;
		KeyStore ks = null;
		try {
			debug.trace(stringTable[47], CLASS, methodName, stringTable[145]
			                                                          + name);

			if (keyStoreType.equalsIgnoreCase(stringTable[105])) {
	
				throw new MigrateHWKeystoreException(pr.getFormattedString(stringTable[104], new Object[]{stringTable[105]}));
			}

			// Ring-based types are opened through the same reflective stream classes as in
			// loadTrustStore, but the password is passed both to the constructor and to load.
			if(keyStoreType.equalsIgnoreCase(stringTable[73]) || keyStoreType.equalsIgnoreCase(stringTable[90])||keyStoreType.equalsIgnoreCase(stringTable[89])){

				if (keyStoreType.equalsIgnoreCase(stringTable[73])||keyStoreType.equalsIgnoreCase(stringTable[90])) {
					Class keyc = Class.forName(stringTable[102]);
					String user = parseRacfFileName(RACF_USER, name);
					String racfK = parseRacfFileName(RACF_KRING, name);
					Object aruguments[] = new Object[3];
					aruguments[0] = user;
					aruguments[1] = racfK;
					aruguments[2] = password;
					InputStream ra = (InputStream) keyc
					.getConstructor(
							new Class[] { String.class, String.class,
									char[].class }).newInstance(aruguments);
					ks = KeyStore.getInstance(keyStoreType);
					ks.load(ra, password);
				} else {
					Class keyc = Class.forName(stringTable[101]);
					String user = parseRacfFileName(RACF_USER, name);
					String racfK = parseRacfFileName(RACF_KRING, name);
					Object aruguments[] = new Object[3];
					aruguments[0] = user;
					aruguments[1] = racfK;
					aruguments[2] = password;
					InputStream ra = (InputStream) keyc
					.getConstructor(
							new Class[] { String.class, String.class,
									char[].class }).newInstance(aruguments);
					ks = KeyStore.getInstance(keyStoreType);
					ks.load(ra, password);
				}
				
			} else {

				ks = KeyStore.getInstance(keyStoreType);
				URL uri = null;
				try {
					// The name is first tried as a URL. If that is malformed, it is treated as a
					// file path, resolved with the home fallback, and turned into a URL from the
					// prefix in stringTable[144] plus the canonical path.
					uri = new URL(name);
				} catch (MalformedURLException malformedURL) {
					File f = new File(name);
					/* verify keystore file */
					if (!f.exists()) {
						String home = System.getProperty(stringTable[88]);
						if (home != null) {
							String tsLocn = home + File.separator + name;
							f = new File(tsLocn);
						}

						if (!f.exists()) {
							throw new KLMException(pr.getFormattedString(stringTable[98], new Object[]{name }));
						}

					}
					uri = new URL(stringTable[144] +getCanonicalPath(f));
					
				}
			
				// openStream returns null on an IOException. KeyStore.load with a null stream
				// creates an empty keystore, so an unreadable URL yields an empty store rather
				// than an error.
				i = openStream(uri);
				ks.load(i, password);
			}

		} catch (Exception ex) {
			traceLogger.logp(Level.SEVERE, CLASS, methodName , stringTable[143], ex);
			KLMException kme = new KLMException(ex.getLocalizedMessage());
			// Unlike loadTrustStore, the original exception is kept as the cause.
			throw (KLMException) kme.initCause(ex);
			
		}

		return ks;
	}
	
	static String parseRacfFileName(String name, String fullName)
	throws KLMException {
		String ring = null;
		String methodName = stringTable[49];
		debug.entry(stringTable[47], CLASS, methodName);
		try {
			// The name is split around a marker. The user part starts two characters after the
			// marker's index and ends at ei; the ring part is everything after ei. If either
			// search fails, KLMException is thrown.
			int si = fullName.indexOf(stringTable[48]);
			if (si == -1)
				throw new Exception(stringTable[46]);
			int ei = fullName.indexOf("", si + 2);
			if (ei == -1)
				throw new Exception(stringTable[46]);
			// Example: with si 3, ei 9 and a 20-character name, the user part is characters 5 to 8
			// (9-3-2 = 4 characters) and the ring part is characters 10 to 19 (20-9-1 = 10
			// characters).
			char[] user = new char[ei - si - 2];
			fullName.getChars(si + 2, ei, user, 0);
			String ansUser = String.valueOf(user);
			// The test compares references, so callers must pass the RACF_USER constant itself.
			// Any other argument returns the ring part.
			if (name == RACF_USER) {

				ring = ansUser;
			} else {
				char[] ks = new char[fullName.length() - ei -1];
				fullName.getChars(ei + 1, fullName.length(),ks, 0);
				ring = String.valueOf(ks);
			}

		} catch (Exception ex) {
			debug.trace(stringTable[47], CLASS, methodName, ex);
			throw new KLMException(pr.getString(stringTable[50]));
		}
		return ring;
	}
	
	static void reportStatus(Properties config) {
		
		// Copies every entry into the shared statusProps, replacing values that have the same key.
		statusProps.putAll(config);
	}
	
	static String getCanonicalPath(final File file) throws Exception {
		 
		   // Runs inside a privileged action. An IOException gives null instead of an exception,
		   // and the caller then joins that null into the URL text.
		   return (String)AccessController.doPrivileged
		      (new PrivilegedAction() {

		         public Object run(){
		            try {
		               return file.getCanonicalPath();
		      } catch(IOException ex){
		         return null;
		      }
		   }
		 });
	}
	
	static InputStream openStream(final URL url) throws Exception {
		 
		// Also privileged. Failure to open gives null, which loadKeyStoreByName passes straight to
		// KeyStore.load.
		return (InputStream)AccessController.doPrivileged
		   (new PrivilegedAction() {

		      public Object run(){
		         try {
		            return url.openStream();
		          } catch(IOException ex){
		            return null;
		          }
		      }
		   });
	}
	
	static boolean fileExists(final File file) {
		
		// Privileged existence check, returned as a primitive boolean.
		return ((Boolean)AccessController.doPrivileged
		   (new PrivilegedAction() {

		      public Object run(){

		         return file.exists();
		       
		      }
		   })).booleanValue();
	}
	
	
@Override
public void dumpStat() {

		String methodName = stringTable[156];

		// The separator read from a system property goes around each count line, and the banner
		// text stringTable[152] opens and closes the report.
		String crlf=System.getProperty(stringTable[154]);;
		StringBuffer buffer = new StringBuffer();
		buffer.append(crlf+stringTable[152]);	
		buffer.append(crlf+stringTable[158]+countCerts+crlf);
		buffer.append(crlf+stringTable[157]+countPrivKeys+crlf);
		buffer.append(crlf+stringTable[155]+countSecKeys+crlf);
		
		buffer.append(crlf+stringTable[153]+countTrustCerts+crlf);
		buffer.append(stringTable[152]+crlf);
		// The report goes only to the debug trace; the counters are not reset afterwards.
		debug.trace(category,CLASS, methodName,buffer.toString());
		
	}
	
@Override
public void rollback() throws Exception {
		// Rollback deletes the encryption keystore file under the EncryptionManager keystore
		// directory; database rows are not touched here.
		deleteTKLMEncryptionKeystore();
	
	}

static void deleteTKLMEncryptionKeystore() throws KLMException  {
	String methodName = stringTable[95];
	debug.entry(category, CLASS, methodName);
	try {
		String tklmKsDir = EncryptionManager.getKeystoreDir();
		String tklmEncrptionKs = tklmKsDir + File.separator + stringTable[94];
		File ks =new File(tklmEncrptionKs);
		
		if(ks.exists()){
			debug.trace(category, CLASS, methodName, stringTable[93]);
			// The boolean result of delete is ignored, so a file that could not be removed still
			// counts as success.
			ks.delete();
		}
	} catch (Exception ex) {
		ex.printStackTrace();
		// Any failure prints its stack trace and is replaced by a fixed localized message.
		throw new KLMException(pr.getFormattedString(stringTable[92],
				new Object[] {stringTable[91]}));
	} 
}

static KLMKey addKeysForMultipleGroups(String alias, String group) throws Exception {
	String methodName = stringTable[64];

	debug.entry(stringTable[47],CLASS, methodName, new Object[] { alias });
	try {
		// Reads the key and chain of an existing config store alias. The chain is only read here;
		// the copy below is stored with a null chain.
		Key key = configKs.getKey(alias, configPwd);
		Certificate[] certs = configKs.getCertificateChain(alias);
		// The first candidate alias is NEW_KEYS_PREFIX plus the current suffix.
		String newAlias = NEW_KEYS_PREFIX + suffix;
		boolean unique = false;
		long newSuffix = suffix_long;
		debug.trace(stringTable[47],CLASS, methodName, stringTable[63]+ unique + stringTable[62]+ newSuffix);
		// While the candidate is taken, suffix_long grows by COUNT_INC and suffix is rebuilt as
		// the hex form of its bytes. Example: taken at 0 and at 100 moves suffix_long to 200. The
		// Long.MAX_VALUE bound ends the search if the count runs out.
		while (!unique && newSuffix < Long.MAX_VALUE){
			debug.trace(stringTable[47],CLASS, methodName, stringTable[61]+ newAlias);
			if (configKs.containsAlias(newAlias)){
				// The shared suffix is not advanced after success, so the next call first finds
				// the alias just created, sees it taken, and steps past it.
				suffix_long = suffix_long + COUNT_INC;
				suffix = EkmSettings.toHexString(EkmSettings.longToBytes(suffix_long));
				newAlias = NEW_KEYS_PREFIX + suffix;
				newSuffix = newSuffix + COUNT_INC;
			}
			else {
				unique = true;
			}
		}
		debug.trace(stringTable[47],CLASS, methodName, stringTable[60]+ newAlias);
		if (unique){
			// The copy is stored with a null chain. KeyStore accepts that only for entries that
			// are not private keys, so alias must name a secret key entry.
			configKs.setKeyEntry(newAlias, key, configPwd, null);
			// The key is read back from the new alias so that the record describes what configKs
			// now holds.
			Key secret = configKs.getKey(newAlias, configPwd);

			debug.trace(category, CLASS, methodName, stringTable[71] + alias);
			
			klmSecretKey = MigrateUtil.readSecretKeyTemplate();
			klmSecretKey.setAlgorithm(MigrateUtil.KeyToKMIPAlgorithm(secret.getAlgorithm()));
			klmSecretKey.setAlias(newAlias);
			klmSecretKey.setKeyMaterial(secret);
			klmSecretKey.setPassword(configPwd);
			klmSecretKey.setKeyStoreName(KEYSTORE_NAME);
			klmSecretKey.setKeyStoreUuid(KEYSTORE_UUID);
			klmSecretKey.setType(ObjectTypes.SYMMETRIC_KEY.name());
			// As in migrateKeyStore, the record gets both a hash value and a SHA256 digest of the
			// raw bytes, with the length in bits set to bytes times 8.
			klmSecretKey.setHashValue(crypto.calculateHashValue(secret));
			 LastChanged lc = new LastChanged(klmSecretKey.getInitialDate());
			 klmSecretKey.setLastChanged(lc);
			Digest digest = new Digest(HashAlgorithmType.SHA256.name(),secret.getEncoded(), KeyFormat.RAW.ordinal());
			klmSecretKey.addDigest(digest);
			klmSecretKey.setKeyFormat(KeyFormat.RAW);
			klmSecretKey.setLength((secret.getEncoded().length)*8);
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			debug.trace(category, CLASS, methodName, stringTable[70] + klmSecretKey.toString());
			// create returns the stored record; its UUID is traced and the record is returned to
			// the caller.
			KLMKey pmd = kmde.create(klmSecretKey);
			
			debug.trace(stringTable[47],CLASS, methodName, stringTable[69]
			  	                                                      + group + stringTable[68] + alias + stringTable[67]
			  	                                                                                                     + newAlias + stringTable[66] +pmd.getUUID() );
			return pmd;
		}
		else {
			debug.trace(stringTable[47],CLASS, methodName, stringTable[65] + alias);
		}

	}
	catch (Exception e){
		debug.trace(stringTable[47],CLASS, methodName, e);
		throw e;

	}
	// Reached only when no free alias was found, so null means nothing was copied.
	return null;
}



public void migrateDeviceTypes() throws Exception{
	String methodName =stringTable[59];
	
	debug.entry(category, CLASS, methodName);
	KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
	debug.trace(category, CLASS, methodName, stringTable[58]);
	// Every key record of KEYSTORE_NAME is reclassified. The size trace allows for a null result,
	// but the loop below still iterates it.
	Collection<KLMKey> result = kmde.searchKeysInKeyStore(KEYSTORE_NAME, null, -1);
	if (result != null){
		debug.trace(category, CLASS, methodName, stringTable[57] + result.size());
	}
	else {
		debug.trace(category, CLASS, methodName, stringTable[56]);
	}
	for (KLMKey lt : result){
		
		IdentifyDeviceType(lt, config);
		// The update object carries only the version and the newly computed device type.
		KLMKey ltd = new KLMKey();
		ltd.setVersion(lt.getVersion());
		ltd.setDeviceType(lt.getDeviceType());
		debug.trace(category, CLASS, methodName, stringTable[55] + ltd.toString());

		kmde.update(lt.getUUID(), ltd);
	}
	CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
	
	Collection<KLMCertificate> result1 = cmde.searchCertsInKeyStore(KEYSTORE_NAME, null, -1);
	if (result1 != null){
		debug.trace(category, CLASS, methodName, stringTable[54] + result1.size());
	}
	else {
		debug.trace(category, CLASS, methodName, stringTable[53]);
	}
	for (KLMCertificate crt : result1){
		
		
		IdentifyDeviceType(crt, config);

		// Certificates are updated the same way: version plus new device type only.
		KLMCertificate dcrt = new KLMCertificate();
		dcrt.setVersion(crt.getVersion());
		dcrt.setDeviceType(crt.getDeviceType());

		debug.trace(category, CLASS, methodName, stringTable[52] + dcrt.toString());

		cmde.update(crt.getUUID(), dcrt);
	}
	
}

public void IdentifyDeviceType(KLMKey lt, Properties cfg) throws KLMException{
	String methodName = stringTable[23];
	debug.entry(category, CLASS, methodName, 
			new Object[]{lt.getAlias()
			});
	
	// Symmetric keys are always LTO, whatever their current type, and no alias or device lookup is
	// done for them.
	if (lt != null && lt.getType().equals(ObjectTypes.SYMMETRIC_KEY.name())){
		lt.setDeviceType(DefaultDeviceType.LTO.ordinal());
		debug.exit(category, CLASS, methodName, stringTable[160]);
		return;
	}
	
	
	int deviceType =IdentifyDeviceType(lt.getDeviceType(), lt.getAlias(),
			lt.getUUID(), cfg);
	
	lt.setDeviceType(deviceType);
	debug.exit(category, CLASS, methodName, stringTable[159] + deviceType);
	
	
}

public void IdentifyDeviceType(KLMCertificate crt, Properties cfg) throws KLMException{
	
	// Certificates always go through the full alias and device lookup.
	int deviceType =IdentifyDeviceType(crt.getDeviceType(), crt.getAlias(),
			crt.getUUID(), cfg);
	
	crt.setDeviceType(deviceType);
}
private int IdentifyDeviceType(int deviceType, String alias, String uuid, Properties cfg) throws KLMException{
	String methodName = stringTable[23];
	debug.entry(category, CLASS, methodName, 
			new Object[]{stringTable[4], alias,
			stringTable[7],uuid
			});
	
	// The result starts from the record's current type; each rule below can only refine it or turn
	// it into CONFLICTED.
	int newClientCertType = deviceType;
	
	
	// CA and issuer aliases come from the configuration; sslCertAlias comes from
	// migrateTransportKeystore.
	String caCertAlias = (String) cfg.get(stringTable[10]);
	String issCertAlias = (String) cfg.get(stringTable[13]);
	debug.trace(category, CLASS, methodName,
			stringTable[16] + caCertAlias);
	debug.trace(category, CLASS, methodName,stringTable[19] +
			issCertAlias);
	debug.trace(category, CLASS, methodName,stringTable[22] +
			sslCertAlias);
	
	String[] string = new String[]{caCertAlias, issCertAlias};
	debug.trace(category, CLASS, methodName,stringTable[26], string);
	
	// The SSL alias match ignores case and sets SSL, whatever the type was before.
	if (sslCertAlias != null && sslCertAlias.equalsIgnoreCase(alias)){
		newClientCertType = DefaultDeviceType.SSL.ordinal();
		debug.trace(category, CLASS, methodName,stringTable[1]);
		
	}
	
	// The CA alias match also ignores case. UNKNOWN becomes TS3592, SSL becomes CONFLICTED, and
	// any other type is kept. Example: an alias equal to both the SSL and the CA alias ends as
	// CONFLICTED.
	if (caCertAlias != null
			&& caCertAlias.equalsIgnoreCase(alias)) {
		if (newClientCertType == DefaultDeviceType.UNKNOWN
				.ordinal()) {
			newClientCertType = DefaultDeviceType.TS3592.ordinal();
			debug.trace(category, CLASS, methodName,stringTable[3]);
		} else {
			if (newClientCertType == DefaultDeviceType.SSL.ordinal()){
				debug.trace(category, CLASS, methodName,stringTable[6] + alias + stringTable[9]);
				newClientCertType = DefaultDeviceType.CONFLICTED.ordinal();
			}
		}

	}

	// The issuer alias is matched case-sensitively. UNKNOWN or TS3592 becomes TS3592; anything
	// else, including SSL, becomes CONFLICTED.
	if (issCertAlias != null
			&& issCertAlias.equals(alias)) {

		if (newClientCertType == DefaultDeviceType.UNKNOWN.ordinal()
				|| newClientCertType == DefaultDeviceType.TS3592
				.ordinal()) {
			debug.trace(category, CLASS, methodName,stringTable[3]);
			newClientCertType = DefaultDeviceType.TS3592.ordinal();
		} else {
			debug.trace(category, CLASS, methodName,stringTable[6] + alias + stringTable[9]);
			newClientCertType = DefaultDeviceType.CONFLICTED.ordinal();
		}

	}
	
	// A conflict found from the aliases is returned at once, without searching device records.
	if (newClientCertType == DefaultDeviceType.CONFLICTED.ordinal()) {
		debug.exit(category, CLASS, methodName,
				stringTable[12] + alias);
		return newClientCertType;
	}
	
	debug.trace(category, CLASS, methodName,  stringTable[6] + alias + stringTable[15]);
	
	DeviceMetaDataEntity dmde = DeviceMetaDataEntity
	.getInstance();

	// Device records that list this alias as their first key alias are checked first.
	KLMDevice dmd = new KLMDevice();
	dmd.setKeyAlias1(alias);

	debug.trace(category, CLASS, methodName, stringTable[18] + dmd.toString());
	Collection<KLMDevice> result = dmde.searchByTemplate(dmd);
	KLMDevice ansResult=null;
	if (result != null) {
		Iterator<KLMDevice> dres = result.iterator();

		while (dres.hasNext()) {

			ansResult = dres.next();
			// A device whose type differs either supplies the type, when the current one is
			// UNKNOWN, or causes an immediate CONFLICTED. Example: devices of LTO then TS3592 give
			// LTO first, then CONFLICTED.
			if (ansResult.getDeviceType() != newClientCertType) {
				if (newClientCertType == DefaultDeviceType.UNKNOWN
						.ordinal()) {
					newClientCertType = ansResult.getDeviceType();
					debug.trace(category, CLASS, methodName, 
							stringTable[21] + alias + stringTable[25] + newClientCertType);
				}

				else {
					debug.trace(category, CLASS, methodName,
							stringTable[0]
							                            + newClientCertType + stringTable[2] + ansResult.getDeviceType());
					newClientCertType = DefaultDeviceType.CONFLICTED.ordinal();
					debug.trace(category, CLASS, methodName, 
							stringTable[21] + alias + stringTable[25] + stringTable[5]);
					debug.exit(category, CLASS, methodName,stringTable[8] + uuid + stringTable[11]
					                                                                         + newClientCertType);
					return newClientCertType;
				}
			}

		}
	}
	else {
		debug.trace(category, CLASS, methodName, stringTable[14]);
	}
	
	// The first-alias criterion is cleared, so the second search matches on the second key alias
	// alone.
	dmd.setKeyAlias1(null);
	dmd.setKeyAlias2(alias);
	debug.trace(category, CLASS, methodName, stringTable[18] + dmd.toString());
	result = dmde.searchByTemplate(dmd);
	if (result != null) {

		Iterator<KLMDevice> dres = result.iterator();

		while (dres.hasNext()) {
			ansResult = dres.next();
			// Same rule for devices that list the alias as their second key alias; a type adopted
			// in the first search is now compared against these devices.
			if (ansResult.getDeviceType() != newClientCertType) {
				if (newClientCertType == DefaultDeviceType.UNKNOWN
						.ordinal()) {
					debug.trace(category, CLASS, methodName,
							stringTable[17]
							                           + newClientCertType + stringTable[2] + ansResult.getDeviceType());
					newClientCertType = ansResult.getDeviceType();
					debug.trace(category, CLASS, methodName, 
							stringTable[21] + alias + stringTable[25] + newClientCertType);
				}

				else {
					debug.trace(category, CLASS, methodName,
							stringTable[20]
							                               + newClientCertType + stringTable[2] + ansResult.getDeviceType());
					newClientCertType = DefaultDeviceType.CONFLICTED.ordinal();
					debug.trace(category, CLASS, methodName, 
							stringTable[21] + alias + stringTable[25] + stringTable[5]);
					debug.exit(category, CLASS, methodName,stringTable[8] + uuid + stringTable[11]
					                                                                         + newClientCertType);
					return newClientCertType;
				}
			} 



		}
	}
	else {
		debug.trace(category, CLASS, methodName,
				stringTable[24]);
	}
	
	debug.trace(category, CLASS, methodName,  
			stringTable[8] + uuid + stringTable[11]+ newClientCertType);
	// No conflict: the type from the alias rules or from matching devices, or the starting type if
	// nothing matched.
	return newClientCertType;
}

public void listUnknownDevices() throws KLMException{
	
	KLMDevice device = new KLMDevice();
	// The search template is filtered on UNKNOWN device type; each device found is written to the
	// migration log by serial number.
	device.setDeviceType(DefaultDeviceType.UNKNOWN.ordinal());
	
	DeviceMetaDataEntity dmde = DeviceMetaDataEntity.getInstance();
	Collection<KLMDevice> coll = dmde.searchByTemplate(device);
	if (coll == null){
		return;
	}
	Iterator<KLMDevice> itd = coll.iterator();
	
	while (itd.hasNext()){
		KLMDevice unkDev = itd.next();
		MigrateUtil.writeMigrateLog((pr.getFormattedString(stringTable[72], new Object[]{unkDev.getSerialNumber()})));
		
	}
	
}

public void listCerts(int deviceType) throws KLMException{
	
	KLMCertificate cmd = new KLMCertificate();
	cmd.setDeviceType(deviceType);
	CertificateMetaDataEntity dmde = CertificateMetaDataEntity.getInstance();
	// Certificates are found by device type. Log lines are written only for CONFLICTED and
	// UNKNOWN; any other type is iterated with no output.
	Collection<KLMCertificate> coll = dmde.searchCertificateByTemplate(cmd);
	if (coll == null){
		return;
	}
	Iterator<KLMCertificate> itd = coll.iterator();
	while (itd.hasNext()){
		KLMCertificate dcert = itd.next();
		if (deviceType == DefaultDeviceType.CONFLICTED.ordinal()) {
			MigrateUtil.writeMigrateLog((pr.getFormattedString(stringTable[97], new Object[] {dcert.getAlias()})));
		}
		else if (deviceType == DefaultDeviceType.UNKNOWN.ordinal()) {
			MigrateUtil.writeMigrateLog((pr.getFormattedString(stringTable[96],new Object[] {dcert.getAlias()})));
		}
		
		
	}
	
}

	// Single-character constants get an extra XOR before decoding.
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		// Arrays of any other length are returned unchanged. The array is changed in place, and
		// decode then changes it again.
		if (chars.length == 1) {
			chars[0] ^= 0xc;
		}
		return chars;
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every five characters, so character 7 uses the same mask as
			// character 2.
			switch (i % 5) {
			case 0:
				mask = 34;
				break;
			case 1:
				mask = 96;
				break;
			case 2:
				mask = 61;
				break;
			case 3:
				mask = 89;
				break;
			default:
				mask = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// The result is interned, so equal constants share one String instance. Reference tests
		// such as the one in parseRacfFileName depend on that.
		return new String(chars).intern();
	}

}
