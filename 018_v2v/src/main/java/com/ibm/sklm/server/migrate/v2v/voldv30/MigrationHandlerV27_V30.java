/*
 * Supplies the migration framework with what it needs to carry a server from the "SKLM_V27" layout
 * to "SKLM_V301": a restore order of table names, a skip list, and per-table backup and restore
 * handlers. It also has routines that merge truststore certificates, rewrite a configuration
 * properties file, and restore user roles through an external wsadmin Jython script. The
 * constructor must run first. It reads the two SSL ports from the live configuration, collects
 * keystore and home-path settings, builds the restore order and skip list, and may put
 * KMT_CFGT_INSTDETAILS first. The ports it reads are later written into the migrated configuration
 * by updateConfigProperties, and the table lists are served by skipTable and
 * getVersionSpecificRestoreTablesOrder.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.backup.MigrationConfigV2V;
import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.im.helper.ProcessStreamReader;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.server.migrate.v2v.common.Util;
import com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MigrationHandlerV27_V30 implements IMigrationHandler {
	KMSDebug debug = KMSDebug.getInstance();
	public String tklmTargetVersion = "SKLM_V301";
	public String tklmSourceVersion = "SKLM_V27";

	/**
	 * Holds the keystore path, keystore password and home path copied from the migration
	 * configuration; a missing setting is stored as an empty string.
	 */
	protected Properties properties = new Properties();

	protected static final String DB_DETAILS_DIR_PATH = "sklm27properties";

	protected static final String KLMProfile = "KLMProfile";

	public static final String BACKUP_FILENAME_PREFFIX = "sklm_v";

	protected static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
	protected String keystoreType = DEFAULT_KEYSTORE_TYPE;

	/**
	 * Table names that skipTable reports as skipped; matching is exact and case-sensitive.
	 */
	protected List<String> tablesToSkip = new ArrayList<String>();

	/**
	 * Restore order of table names, earliest first; a LinkedList so the constructor can cheaply
	 * insert at index 0.
	 */
	protected List<String> sequenceOfRestore30 = new LinkedList<String>();

	/**
	 * Replaced in the constructor by the MIGRATE_INSTANCE_ID setting, so it can become null when
	 * that setting is absent.
	 */
	protected String isInstanceIdMigrationRequire = "N";
	
    /**
     * Both ports stay null until the constructor reads them, and updateConfigProperties copies
     * them into the migrated configuration.
     */
    protected String agentPort=null;
	
	protected String transportListenerPort= null;
	
	/**
	 * Compared case-insensitively in getDataHandlerObject, unlike the exact enum-name match in
	 * getDataHandler.
	 */
	protected String KMT_KMIP_ATTR_CRYPTOPARAMS = "KMT_KMIP_ATTR_CRYPTOPARAMS";

	public MigrationHandlerV27_V30() throws KLMException {
		System.out.println("MigrationHandlerV27_V30 initialized");
		Config config=null;
		// Any failure loading the configuration is rethrown as a KLMException carrying only the
		// message, so construction stops before the table lists are built.
		try {
			config =Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			config.init();
			agentPort=(String)config.get("AgentListener.ssl.port");
			transportListenerPort=(String)config.get("TransportListener.ssl.port");
			System.out.println("Agent Port is : "+agentPort);
		
		}catch(Exception ex) {
			ex.printStackTrace();
			throw new KLMException(ex.getMessage());
		}
		MigrationConfigV2V migrationConfig = MigrationConfigV2V.getInstance();
		String keyStoreFilePath = migrationConfig.getProperty(PropertyConstants.KEYSTORE_FILE_PATH.name());
		// Nulls become empty strings because Properties, being a Hashtable, throws
		// NullPointerException on a null value.
		if (keyStoreFilePath == null) {
			keyStoreFilePath = "";
		}
		String keyStorePassword = migrationConfig.getProperty(PropertyConstants.KEYSTORE_PASSWORD.name());
		if (keyStorePassword == null) {
			keyStorePassword = "";
		}
		String tipHome = migrationConfig.getProperty(PropertyConstants.TKLM_TIP_HOME.name());
		if (tipHome == null) {
			tipHome = "";
		}
		properties.put(PropertyConstants.KEYSTORE_FILE_PATH.name(), keyStoreFilePath);
		properties.put(PropertyConstants.KEYSTORE_PASSWORD.name(), keyStorePassword);
		properties.put(PropertyConstants.TKLM_TIP_HOME.name(), tipHome);

		// Must run before the optional insert below, so that KMT_CFGT_INSTDETAILS lands ahead of
		// every other table.
		populateRestoreTableDetails();

		tablesToSkip.add("KMT_ALIAS_HANDLE");
		tablesToSkip.add("KMT_MM_INSTANCE");
		tablesToSkip.add("KMT_MM_INSTANCE_STATUS");
		tablesToSkip.add("KMT_MM_AGENT_TRUSTSTORE");
		isInstanceIdMigrationRequire = MigrationConfigV2V.getInstance().getProperty("MIGRATE_INSTANCE_ID");
		System.out.println("isInstanceIdMigrationRequire : " + isInstanceIdMigrationRequire);
		// Only "Y" or "YES", in any letter case, prepend the instance-details table; null or any
		// other value leaves the order unchanged. With "yes" the order grows from 49 to 50 names,
		// and KMT_CFGT_INSTDETAILS is restored first.
		if (isInstanceIdMigrationRequire != null) {
			if (isInstanceIdMigrationRequire.equalsIgnoreCase("Y")
					|| isInstanceIdMigrationRequire.equalsIgnoreCase("YES")) {
				sequenceOfRestore30.add(0, "KMT_CFGT_INSTDETAILS");
			}
		}

		// These three names also appear at the end of the restore order, and skipTable still
		// reports them as skipped.
		tablesToSkip.add("KMT_KMIP_WRAPDATA");
		tablesToSkip.add("KMT_CHANGESET_TRACK");
		tablesToSkip.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
		tablesToSkip.add("KMT_MASTER_KEY_MGMT");
		tablesToSkip.add("KMT_DEVICE_TYPE_MASTER_KEY");

	}

	/**
	 * Appends 49 table names in the order they are restored; moving an entry changes when its rows
	 * are inserted relative to the others.
	 */
	private void populateRestoreTableDetails() {

		sequenceOfRestore30.add("KMT_TEMPL");
		sequenceOfRestore30.add("KMT_SCH_LMGR");
		sequenceOfRestore30.add("KMT_SCH_LMPR");
		sequenceOfRestore30.add("KMT_SCH_TASK");
		sequenceOfRestore30.add("KMT_SCH_TREG");
		sequenceOfRestore30.add("KMT_METADATA");
		sequenceOfRestore30.add("KMT_NOTIFICATION_POLICY");
		sequenceOfRestore30.add("KMT_POLICY");
		sequenceOfRestore30.add("KMT_LICENSE");
		sequenceOfRestore30.add("KMT_BACKUP");
		sequenceOfRestore30.add("KMT_DEVAUDIT");
		sequenceOfRestore30.add("KMT_MACHINE");
		sequenceOfRestore30.add("KMT_DEVICE");
		sequenceOfRestore30.add("KMT_KEYPOLICY_RN");
		sequenceOfRestore30.add("KMT_CERPOLICY_RN");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_OPAQUE");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_OBJECTGROUP");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CRYPTOPARAMS");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CUSTOM");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_DIGEST");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_LINK");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_ALTERNATIVE_NAME");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_APPINFO");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_TEMPLATE");
		sequenceOfRestore30.add("KMT_KMIP_GLOBAL_NAMES");
		sequenceOfRestore30.add("KMT_CERT");
		sequenceOfRestore30.add("KMT_KEY");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE");
		sequenceOfRestore30.add("KMT_KEYSTR");
		sequenceOfRestore30.add("KMT_MACHINE_DEVICE");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_TEMPLATE_BODY");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_NAME");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CERTISSUER");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CERTSUBJECT");
		sequenceOfRestore30.add("KMT_KEYSTR_RN");
		sequenceOfRestore30.add("KMT_KEY_GROUPS");
		sequenceOfRestore30.add("KMT_CLIENT");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE_ATTRIBUTES");
		sequenceOfRestore30.add("KMT_CERTSTR_RN");
		sequenceOfRestore30.add("KMT_GROUP");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_SECRET_DATA");
		sequenceOfRestore30.add("KMT_OBJECT");
		sequenceOfRestore30.add("KMT_OBJECT_CLIENT_RN");
		sequenceOfRestore30.add("KMT_NOTIFICATIONS");
		sequenceOfRestore30.add("KMT_CLIENT_KEY_CERT_LIST");
		sequenceOfRestore30.add("KMT_GROUP_MEMBERS");
		sequenceOfRestore30.add("KMT_KMIP_WRAPDATA");
		sequenceOfRestore30.add("KMT_CHANGESET_TRACK");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_HSMATTRIBUTES");

	}

	/**
	 * Linear exact-match scan of the skip list; a null name matches nothing and returns false.
	 */
	public boolean skipTable(String tableName) {
		for (String table : tablesToSkip) {
			if (table.equals(tableName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the order into a new array, so later changes to the list do not affect arrays already
	 * returned.
	 */
	public String[] getVersionSpecificRestoreTablesOrder() {
		System.out.println("SIZE OF sequenceOfRestore30 is " + sequenceOfRestore30.size());
		String[] array = new String[sequenceOfRestore30.size()];
		for (int j = 0; j < sequenceOfRestore30.size(); j++) {
			array[j] = sequenceOfRestore30.get(j);
		}
		return array;
	}

	public String[] getMasterTableDetails() {
		return null;
	}

	/**
	 * Returns quietly, after a trace, when either path is not a regular file; certificates flow
	 * from the second argument's store into the first's.
	 */
	public void migrateTruststore(String sklmFile, String tklmFile) throws Exception {

		File tklmTSFile = new File(tklmFile);
		if (!tklmTSFile.isFile()) {
			debug.trace("all", "MigrationHandlerV1_V26", "migrateTruststore",
					"The path " + tklmFile + " is not present or invalid.");
			return;
		}

		File sklmTSFile = new File(sklmFile);
		if (!sklmTSFile.isFile()) {
			debug.trace("all", "MigrationHandlerV1_V26", "migrateTruststore",
					"The path " + sklmFile + " is not present or invalid.");
			return;
		}
		copyCertsFromTKLMToSKLM(tklmTSFile, sklmTSFile);
	}

	/**
	 * Both file arguments are ignored; the work is delegated to TKLMUtil.
	 */
	public void migrateSKLMReplicationConfigData(String sklmFile, String tklmFile) throws KLMException {
		TKLMUtil.handleReplicationPasswordsMigration();
	}

	/**
	 * The admin user comes from getInstallWASUserIdValue. The role script writes its log to
	 * restoreUserRoles.log in userDir, and userGroupFilePath is passed as the file to restore
	 * from.
	 */
	public void migrateUserRoles(String userDir, String userGroupFilePath) throws Exception {
		System.out.println("Entry MigrationHandlerV27_V30 : migrateUserRoles");
		String wasHome = MigrationConfigV2V.getInstance().getProperty("WAS_HOME");
		String wasUser = getInstallWASUserIdValue();
		String wasUserPwd = MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
		restoreUserRoles(wasHome, wasUser, wasUserPwd, userDir, userDir + File.separator + "restoreUserRoles.log",
				userGroupFilePath);

		System.out.println("Exiting MigrationHandlerV27_V30 : migrateUserRoles");
	}

	/**
	 * Profile and cell names are fixed; the restore and non-restore getters below return the same
	 * values, and the property-value getters reread the migration configuration on each call.
	 */
	public String getRestoreProfilename() {
		return KLMProfile;
	}

	public String getRestoreCellname() {
		return "SKLMCell";
	}

	public String getRestoreAdminUserPwdProperty() {
		return "WAS_USER_PWD";
	}

	public String getRestoreAdminUserPwdPropertyValue() {
		return MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
	}

	public String getBackupFileNamePrefix() {
		return BACKUP_FILENAME_PREFFIX;
	}

	public String getInstallWASUserIdProperty() {
		return "WASUserID";
	}

	/**
	 * Falls back to the WAS_USER setting only when reading the properties throws; if the key is
	 * simply absent, null is returned.
	 */
	public String getInstallWASUserIdValue() {
		try {
			return TKLMUtil.getTipProperties().getProperty(getInstallWASUserIdProperty());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getAdminUserPropertyValue();
	}

	/**
	 * Backup-side choice: only the exact name KMT_KMIP_ATTR_CRYPTOPARAMS gets the
	 * crypto-parameters handler, and every other table gets the handler that ignores last-update
	 * timestamps.
	 */
	@Override
	public ITableDataHandler getDataHandler(String tableName) {

		if (Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name().equals(tableName)) {
			System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();
		}
		return new GenericIgnoreLastUpdateTimestampDataHandler();
	}

	/**
	 * Restore-side choice; three tables get dedicated handlers. tableName must not be null,
	 * because equals is called on it.
	 */
	public ITableRestoreDataHandler getRestoreDataHandler(String tableName) {
		if (tableName.equals("KMT_CFGT_INSTDETAILS")) {
			return new SKLMInstanceIdConfigTableDataHandler();
		} else if (tableName.equals("KMT_CERT")) {
			return new SKLMKmtCertTableDataHandler();
		} else if (tableName.equals("KMT_DEVICE_TYPE")) {
			return new DeviceTypeRestoreHandlerV30();
		}
		return new GenericIgnoreLastUpdateTimestampDataHandler();
	}

	public String getDB2DetailsDir() {
		return DB_DETAILS_DIR_PATH;
	}

	public String getProfilename() {
		return KLMProfile;
	}

	public String getAdminUserPropertyValue() {
		return MigrationConfigV2V.getInstance().getProperty("WAS_USER");
	}

	public String getAdminUserProperty() {
		return "WAS_USER";
	}

	public String getDefaultAdminUser() {
		return "wasadmin";
	}

	public String getAdminUserPwdPropertyValue() {
		return MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
	}

	public String getAdminUserPwdProperty() {
		return "WAS_USER_PWD";
	}

	public String getCellname() {
		return "SKLMCell";
	}

	/**
	 * Both custom getters share getDataHandlerObject and cast its result, so each returned handler
	 * type must implement the interface being cast to.
	 */
	protected ITableDataHandler getCustomDataHandler(String tableName, Properties props) {
		return (ITableDataHandler) getDataHandlerObject(tableName);
	}

	protected ITableRestoreDataHandler getCustomRestoreDataHandler(String tableName, Properties props) {
		return (ITableRestoreDataHandler) getDataHandlerObject(tableName);
	}

	/**
	 * The fallback here is GenericTableDataHandler, not the timestamp-ignoring handler that
	 * getDataHandler returns.
	 */
	private Object getDataHandlerObject(String tableName) {
		if (tableName.equalsIgnoreCase(KMT_KMIP_ATTR_CRYPTOPARAMS)) {
			System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();
		}
		return new GenericTableDataHandler();
	}

	/**
	 * Opens both stores with the same keystore type (JCEKS unless changed) and the same TrustStore
	 * password. The destination certificates are snapshotted once before the loop, and a
	 * certificate counts as present when its serial number and issuer name match.
	 */
	private void copyCertsFromTKLMToSKLM(File tklmTSFile, File sklmTSFile) throws Exception {

		FileInputStream tklmFis = null;
		FileInputStream sklmFis = null;
		try {
			KeyStore tklmKS = KeyStore.getInstance(keystoreType);

			tklmFis = new FileInputStream(tklmTSFile);
			tklmKS.load(tklmFis, TrustStore.getPassword());

			KeyStore sklmKS = KeyStore.getInstance(keystoreType);

			sklmFis = new FileInputStream(sklmTSFile);
			sklmKS.load(sklmFis, TrustStore.getPassword());

			X509Certificate[] sklmCerts = loadAllSKLMCerts(sklmKS);

			Enumeration<String> aliases = tklmKS.aliases();

			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				X509Certificate cert = (X509Certificate) tklmKS.getCertificate(alias);

				// On an alias clash with a different certificate, "_1" is appended; for example, a
				// source alias "ca" whose certificate differs from the destination's "ca" is
				// stored as "ca_1".
				if (!sklmCertPresent(cert, sklmCerts)) {
					if (sklmKS.containsAlias(alias)) {
						alias = alias + "_1";
					}

					sklmKS.setCertificateEntry(alias, cert);
					// The whole destination store is rewritten after each added certificate, so
					// entries added before a later failure are already saved.
					FileOutputStream sklmFos = new FileOutputStream(sklmTSFile);
					try {
						sklmKS.store(sklmFos, TrustStore.getPassword());
					} finally {
						sklmFos.close();
					}
				}

				else {
					debug.trace("all", "MigrationHandlerV27_V30", "copyCertsFromTKLMToSKLM", "Certificate no. "
							+ cert.getSerialNumber() + " issued by " + cert.getIssuerX500Principal().getName()
							+ " is already present in the store");
				}
			}
		} catch (Exception e) {
			// Rethrown unchanged; the finally block still closes whichever input streams were
			// opened.
			throw e;
		} finally {
			if (tklmFis != null)
				tklmFis.close();
			if (sklmFis != null)
				sklmFis.close();
		}
	}

	/**
	 * Collects the certificate of every alias; the cast assumes each entry is an X.509
	 * certificate.
	 */
	private X509Certificate[] loadAllSKLMCerts(KeyStore ks) throws Exception {

		List<X509Certificate> certs = new ArrayList();
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Certificate cert = ks.getCertificate(alias);
			certs.add((X509Certificate) cert);
		}

		return certs.toArray(new X509Certificate[0]);
	}

	/**
	 * The same serial number under a different issuer name counts as absent, so such a certificate
	 * would be added.
	 */
	private boolean sklmCertPresent(X509Certificate cert, X509Certificate[] sklmCerts) {

		for (int i = 0; i < sklmCerts.length; i++) {
			X509Certificate sklmCert = sklmCerts[i];
			if ((sklmCert.getSerialNumber().compareTo(cert.getSerialNumber()) == 0) && (sklmCert
					.getIssuerX500Principal().getName().equals(cert.getIssuerX500Principal().getName()))) {
				return true;
			}
		}
		return false;
	}

	private void restoreUserRoles(String wasPath, String wasUser, String wasUserPwd, String userDir, String logPath,
			String restoreFilePath) throws Exception {
		String[] cmdArr = null;
		// The executable path keeps native separators, while the three script arguments have
		// backslashes turned into forward slashes for the Jython script. The password sits at
		// index 8, which toCommandFormat relies on.
		if (Util.isWindows()) {
			cmdArr = new String[] { wasPath + File.separator + "bin" + File.separator + "wsadmin.bat", "-lang",
					"jython", "-profileName", "KLMProfile", "-username", wasUser, "-password", wasUserPwd, "-f",
					userDir + File.separator + "restoreUserRolesGroups.py", wasPath.replace("\\", "/"),
					restoreFilePath.replace("\\", "/"), logPath.replace("\\", "/") };
		} else {
			cmdArr = new String[] { wasPath + File.separator + "bin" + File.separator + "wsadmin.sh", "-lang", "jython",
					"-profileName", "KLMProfile", "-username", wasUser, "-password", wasUserPwd, "-f",
					userDir + File.separator + "restoreUserRolesGroups.py", wasPath.replace("\\", "/"),
					restoreFilePath.replace("\\", "/"), logPath.replace("\\", "/") };
		}

		debug.trace("all", "MigrationHandlerV1_V26", "restoreUserRoles",
				"The command =" + toCommandFormat(cmdArr));
		// The argument array is passed straight to the process, with no shell parsing in between.
		Process p = Runtime.getRuntime().exec(cmdArr);

		String processLogPath = userDir + File.separator + "restoreUsers.log";
		// Both output streams are drained into the same restoreUsers.log on their own threads,
		// started before waitFor, so the child cannot block on a full pipe.
		ProcessStreamReader inputStreamReader = new ProcessStreamReader(p.getInputStream(), processLogPath);
		ProcessStreamReader errStreamReader = new ProcessStreamReader(p.getErrorStream(), processLogPath);

		errStreamReader.start();
		inputStreamReader.start();
		p.waitFor();
		// Any nonzero exit code becomes an exception whose message carries the masked command.
		if (p.exitValue() != 0) {
			throw new Exception("Error while running the command =" + toCommandFormat(cmdArr));
		}
	}

	/**
	 * Joins the elements with single spaces and no trailing space; for example, {"a","b","c"}
	 * gives "a b c", and null or empty gives "".
	 */
	private static String toCommandFormat(String[] cmdArr) {
		if ((cmdArr == null) || (cmdArr.length == 0)) {
			return "";
		}
		String cmd = "";
		for (int i = 0; i < cmdArr.length; i++) {
			// index 8 holds the password argument, which is masked
			if (i == 8) {
				cmd = cmd + "******";
			} else {
				cmd = cmd + cmdArr[i];
			}
			if (i < cmdArr.length - 1) {
				cmd = cmd + ' ';
			}
		}
		return cmd;
	}

	/**
	 * When tklmFile is not a regular file nothing is written. Otherwise its properties are loaded,
	 * adjusted, and stored over sklmFile, replacing that file's contents. Any failure is wrapped
	 * in a KLMException.
	 */
	public void migrateSKLMConfigData(String sklmFile, String tklmFile) throws KLMException {
		FileInputStream tklmFIS = null;

		System.out.println("sklmFile : " + sklmFile);
		System.out.println("tklmFile : " + tklmFile);
		try {
			File tklmCfgFile = new File(tklmFile);
			if (tklmCfgFile.isFile()) {
				Properties tklmProps = new Properties();
				tklmFIS = new FileInputStream(tklmCfgFile);
				tklmProps.load(tklmFIS);

				updateConfigProperties(tklmProps);

				tklmFIS.close();

				File sklmCfgFile = new File(sklmFile);
				FileOutputStream sklmOut = new FileOutputStream(sklmCfgFile);
				tklmProps.store(sklmOut, "");
				sklmOut.close();
			}
		} catch (Exception e) {
			throw new KLMException(e);
		} finally {
			try {
				if (tklmFIS != null) {
					tklmFIS.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overrides or adds keys in the loaded properties. If either port was missing from the live
	 * configuration, setProperty throws NullPointerException, which migrateSKLMConfigData wraps.
	 */
	protected void updateConfigProperties(Properties tklmProps) {
		System.out.println("**************In updateConfigProperties of MigrationHandlerV27_V30***************");
		tklmProps.setProperty("config.hash.algo", "SHA-1");
		tklmProps.setProperty("displaySecretTags", "true");
		tklmProps.setProperty("AgentListener.ssl.port", agentPort);
		// The fixed value is written as-is, replacing whatever the source file held for this key.
		tklmProps.setProperty("tklm.ts.password","BB2CA97DB332658EB018853F2DCA97BEAAEB51FA97156B4EF4146F91938A90D7F0D6");
		tklmProps.setProperty("stopAgentInvocation", "true");
		tklmProps.remove("TransportListener.ssl.port");
		tklmProps.setProperty("TransportListener.ssl.port", transportListenerPort);
		System.out.println("**************OUT updateConfigProperties of MigrationHandlerV27_V30***************");
	}

	/**
	 * These fields are public, so the versions reported here can differ from the defaults when
	 * callers reassign them.
	 */
	@Override
	public String getSourceVersion() {
		return tklmSourceVersion;
	}

	@Override
	public String getTargetVersion() {
		return tklmTargetVersion;
	}

	@Override
	public void decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(Key backupKey, char[] passwords)
			throws KLMException {

	}

	@Override
	public void decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(Key backupKey, char[] passwords)
			throws KLMException {

	}

	/**
	 * Reuses MigrationHandlerV25_V30's PBE algorithm constant, so both handlers report the same
	 * algorithm.
	 */
	@Override
	public String getPBEAlgorithmForSourceVersion() {
		return MigrationHandlerV25_V30.PBE_ALGORITHM;
	}

}
