/*
 * Supplies the migration hooks that a generic migration driver calls through IMigrationHandler for
 * this version pair: which tables to leave out, which restore handler each table gets, and how the
 * EKM properties file is merged into the SKLM one. skipTable and getRestoreDataHandler are plain
 * lookups by table name. migrateSKLMConfigData reads both files with loadProperties, overlays
 * values key by key using the defaults in sklmPropKeys, and writes the result back over the SKLM
 * file. Most other interface methods return null or a fixed value, or do nothing; the PBE
 * algorithm and master table list come from other classes.
 */
package com.ibm.sklm.server.migrate.v2v.ekmv21v26;

import com.ibm.sklm.server.migrate.v2v.backup.MigrationConfigV2V;
import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.MigrationHandlerV25_V30;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.Properties;

public class MigrationHandlerEKMV21_V26 implements IMigrationHandler {

	KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Each entry is "key=default". The merge splits it on "=", takes the trimmed text before the
	 * first "=" as the key and the untrimmed text after it as the default, so
	 * "Audit.event.outcome=success,failure" gives the default "success,failure".
	 */
	public String[] sklmPropKeys = {
		"KMIPListener.ssl.port=5696",
		"TransportListener.ssl.timeout=120",
		"Audit.handler.file.size=10000",
		"user.gui.init.config=true",
		"config.keystore.name=defaultKeyStore",
		"TransportListener.ssl.clientauthentication=0",
		"Audit.event.types=all",
		"enableKeyRelease=false",
		"TransportListener.tcp.port=3801",
		"Audit.eventQueue.max=0",
		"config.keystore.batchUpdateTimer=60000",
		"Audit.handler.file.name=logs/audit/sklm_audit.log",
		"debug=all",
		"TransportListener.ssl.ciphersuites=JSSE_ALL",
		"TransportListener.tcp.timeout=120",
		"backup.keycert.before.serving=false",
		"TransportListener.ssl.protocols=SSL_TLS",
		"cert.valiDATE=false",
		"config.keystore.batchUpdateSize=10000",
		"useSKIDefaultLabels=true",
		"maximum.keycert.expiration.period.in.years=50",
		"TransportListener.ssl.port=1441",
		"zOSCompatibility=false",
		"fips=off",
		"Audit.event.outcome=success,failure"
	};

	public static final String BACKUP_FILENAME_PREFFIX = "ekm_v";

	/**
	 * Constant names are the exact table names that skipTable matches, so each entry must be
	 * spelled in upper case as the table name is passed in.
	 */
	protected enum SKIP_TABLES {
		  KMT_BACKUP,KMT_CLIENT,KMT_KEYSTR,KMT_CLIENT_KEY_CERT_LIST,
		  KMT_DEVAUDIT,KMT_TEMPL,KMT_METADATA,KMT_DEVICE_TYPE,
		  KMT_KMIP_ATTR_APPINFO,KMT_KMIP_ATTR_CERTISSUER,
		  KMT_KMIP_ATTR_CERTSUBJECT,KMT_KMIP_ATTR_CRYPTOPARAMS,
		  KMT_KMIP_ATTR_CUSTOM,KMT_KMIP_ATTR_DIGEST,
		  KMT_KMIP_ATTR_LINK,KMT_KMIP_ATTR_NAME,
		  KMT_KMIP_ATTR_ALTERNATIVE_NAME,KMT_KMIP_ATTR_OBJECTGROUP,
		  KMT_KMIP_GLOBAL_NAMES,KMT_KMIP_OBJECT_OPAQUE,
		  KMT_KMIP_OBJECT_SECRET_DATA,KMT_KMIP_OBJECT_TEMPLATE,
		  KMT_KMIP_OBJECT_TEMPLATE_BODY,KMT_LICENSE,
		  KMT_MACHINE,KMT_MACHINE_DEVICE,
		  KMT_NOTIFICATIONS,KMT_NOTIFICATION_POLICY,
		  KMT_SCH_LMGR,KMT_SCH_LMPR,
		  KMT_SCH_TASK,KMT_SCH_TREG,
		  KMT_POLICY,KMT_KEYPOLICY_RN,
		  KMT_CERPOLICY_RN,KMT_OBJECT,
		  KMT_OBJECT_CLIENT_RN
	}
	
	protected Properties properties = new Properties();
	
	private static final String KLMProfile = "KLMProfile";
	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#skipTable(java.lang.String)
	 */
	@Override
	public boolean skipTable(String tableName) {
		// The match is case-sensitive and exact: "KMT_CLIENT" is skipped, but "kmt_client" is not,
		// unlike the upper-casing lookup in getRestoreDataHandler.
		SKIP_TABLES tbls[] = SKIP_TABLES.values();
		for(int i=0;i<tbls.length;i++) {
			if(tbls[i].name().equals(tableName)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getDataHandler(java.lang.String)
	 */
	@Override
	public ITableDataHandler getDataHandler(String tableName) {
		// No table gets a backup data handler from this class, so callers always receive null
		// here.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getRestoreDataHandler(java.lang.String)
	 */
	@Override
	public ITableRestoreDataHandler getRestoreDataHandler(String tableName) {
		// Names are upper-cased before comparing, so "kmt_cert" also gets the certificate handler;
		// any other table name falls through to GenericTableDataHandler. A null name throws
		// NullPointerException.
		if(tableName.toUpperCase().equals("KMT_CERT")) {
			return new CertRestoreDataHandler();
		}
		if(tableName.toUpperCase().equals("KMT_KEY")) {
			return new KeyRestoreDataHandler();
		}
		if(tableName.toUpperCase().equals("KMT_KEYSTR_RN")) {
			return new KeyRelationRestoreDataHandler();
		}
		
		return new GenericTableDataHandler();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#migrateTruststore(java.lang.String, java.lang.String)
	 */
	@Override
	public void migrateTruststore(String sklmFile, String tklmFile) throws Exception {
	}

	/**
	 * Reads a properties file into a new Properties object. A missing file raises a KLMException,
	 * which the catch below wraps again in a new KLMException. The stream is closed in finally,
	 * and a failure to close is only printed.
	 */
	public Properties loadProperties(String file) throws KLMException {
		File propFile = new File(file);
		Properties retProp = new Properties();
		FileInputStream fin = null;
		try {
			if(!propFile.exists()) {
				throw new KLMException("Property File " + file + " does not exists.");
			}
			fin = new FileInputStream(propFile);
			retProp.load(fin);
		} catch (Exception e) {
			throw new KLMException(e);
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retProp;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#migrateSKLMConfigData(java.lang.String, java.lang.String)
	 */
	@Override
	public void migrateSKLMConfigData(String sklmFile, String tklmFile)
			throws KLMException {
		// Step 1: Load SKLM Properties file
		Properties sklmProps = loadProperties(sklmFile);
		// Step 2: Load EKM properties file
		Properties ekmProps = loadProperties(tklmFile);
		// Step 3: Merge properties EKM store into default SKLM store.
		String propKey = null;
		String propDefVal = null;
		String tklmVal = null;
		String sklmVal = null;
		String[] keyStr = null;
		// Precedence for each listed key: an EKM value always wins, an existing SKLM value is kept
		// when EKM has none, and the default is used only when both are absent. With "fips=off",
		// EKM fips=on gives on; EKM absent and SKLM fips=on keeps on; both absent gives off. Keys
		// outside the list stay as the SKLM file has them, and EKM-only keys are not copied.
		for(int i=0;i<sklmPropKeys.length;i++) {
			keyStr = sklmPropKeys[i].split("=");
			propKey = keyStr[0].trim();
			propDefVal = keyStr[1];
			tklmVal = ekmProps.getProperty(propKey);
			sklmVal = sklmProps.getProperty(propKey);
			if(tklmVal != null) {
				sklmProps.put(propKey, tklmVal);
			}
			else if(tklmVal == null && sklmVal == null) {
				sklmProps.put(propKey, propDefVal);
			}
		}
		// The SSL certificate alias has no default, so it is copied only when the EKM file defines
		// it and otherwise left as the SKLM file has it.
		String sslCertVal = ekmProps.getProperty("config.keystore.ssl.certalias");
		if(sslCertVal != null) {
			sklmProps.put("config.keystore.ssl.certalias", sslCertVal);
		}
		
		// Step 4: Write back properties into file
		writePropertiesToFile(sklmProps,sklmFile);
	}
	
	/**
	 * Overwrites the file with the merged properties. Properties.store writes entries in no fixed
	 * order and adds a comment line and a timestamp line, so the original ordering and comments in
	 * the file are lost.
	 */
	private void writePropertiesToFile(Properties props,String file) throws KLMException {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			props.store(fout,"");
			// Closing here and setting fout to null stops the finally block from closing the
			// stream a second time; if writing fails first, finally still closes it.
			fout.close();
			fout = null;
		} catch (Exception e) {
			throw new KLMException(e);
		}
		finally {
			if(fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#migrateSKLMReplicationConfigData(java.lang.String, java.lang.String)
	 */
	@Override
	public void migrateSKLMReplicationConfigData(String sklmFile,
			String tklmFile) throws KLMException {
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#migrateUserRoles(java.lang.String, java.lang.String)
	 */
	@Override
	public void migrateUserRoles(String userDir, String userGroupFilePath)
			throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getDB2DetailsDir()
	 */
	@Override
	public String getDB2DetailsDir() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getProfilename()
	 */
	@Override
	public String getProfilename() {
		return null;
	}

	public String getAdminUserPropertyValue() {
		return null;
	}

	public String getAdminUserProperty() {
		return null;
	}

	public String getDefaultAdminUser(){
		return null;
	}

	public String getAdminUserPwdPropertyValue() {
		return null;
	}

	public String getAdminUserPwdProperty() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getBackupFileNamePrefix()
	 */
	@Override
	public String getBackupFileNamePrefix() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getInstallWASUserIdProperty()
	 */
	@Override
	public String getInstallWASUserIdProperty() {
		return "WASUserID";
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getCellname()
	 */
	@Override
	public String getCellname() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getInstallWASUserIdValue()
	 */
	@Override
	public String getInstallWASUserIdValue() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getRestoreProfilename()
	 */
	@Override
	public String getRestoreProfilename() {
		// The restore profile name is the fixed KLMProfile constant, while getProfilename returns
		// null.
		return KLMProfile;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getRestoreCellname()
	 */
	public String getRestoreCellname() {
		return "SKLMCell";
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getRestoreAdminUserPwdProperty()
	 */
	@Override
	public String getRestoreAdminUserPwdProperty() {
		return "WAS_USER_PWD";
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getRestoreAdminUserPwdPropertyValue()
	 */
	@Override
	public String getRestoreAdminUserPwdPropertyValue() {
		// The value comes from the MigrationConfigV2V singleton under "WAS_USER_PWD", the same key
		// name that getRestoreAdminUserPwdProperty returns.
		return MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler#getVersionSpecificRestoreTablesOrder()
	 */
	@Override
	public String[] getVersionSpecificRestoreTablesOrder() {
		return null;
	}

	@Override
	public String[] getMasterTableDetails() {
		// The master table list is shared through Constants rather than declared in this class.
		return Constants.masterDataTablesFor26;
	}

	@Override
	public String getSourceVersion() {
		return null;
	}

	@Override
	public String getTargetVersion() {
		return null;
	}

	/**
	 * Does nothing, so the passwords array is left exactly as passed in.
	 */
	@Override
	public void decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(Key backupKey,
			char[] passwords) throws KLMException {
	}

	/**
	 * Also does nothing; the passwords array is returned to the caller unchanged.
	 */
	@Override
	public void decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(Key backupKey,
			char[] passwords) throws KLMException {
	}

	@Override
	public String getPBEAlgorithmForSourceVersion() {
		// The PBE algorithm is the one that MigrationHandlerV25_V30 declares, so both handlers
		// report the same value.
		return MigrationHandlerV25_V30.PBE_ALGORITHM;
	}
	
}
