/*
 * Supplies the version-specific rules for migrating data from source SKLM_V26 to target SKLM_V30:
 * which tables are restored and in what order, which are skipped, which row handler each table
 * gets, how the config properties and truststore are carried over, and how user roles are restored
 * by an external script. The constructor must succeed first, because it reads the listener ports
 * from the live configuration and fills the restore order. updateConfigProperties later writes
 * those ports into the migrated properties. Truststore migration adds only certificates with a new
 * serial number and issuer pair to the target store. Most other methods return fixed names or
 * values read from the shared migration configuration.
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
import com.ibm.sklm.server.migrate.v2v.v20v25.V2SchedulerTaskDataHandler;
import com.ibm.sklm.server.migrate.v2v.v25v26.DeviceTypeRestoreDataHandlerV25;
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

public class MigrationHandlerV26_V30 implements IMigrationHandler {

	/**
	 * Trace sink for the truststore and user-role steps; their messages carry class names given as
	 * literals at each call.
	 */
	KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Returned unchanged by getTargetVersion.
	 */
	public String tklmTargetVersion = "SKLM_V30";

	/**
	 * Returned unchanged by getSourceVersion.
	 */
	public String tklmSourceVersion = "SKLM_V26";

	/**
	 * Filled by the constructor with the keystore path, keystore password and home directory, each
	 * stored as an empty string when the migration config has no value.
	 */
	protected Properties properties = new Properties();

	/**
	 * Directory name handed out by getDB2DetailsDir.
	 */
	protected static final String DB_DETAILS_DIR_PATH = "sklmV26properties";

	/**
	 * Serves both as the profile name returned by getProfilename and getRestoreProfilename and as
	 * the -profileName argument of the role-restore command.
	 */
	protected static final String KLMProfile = "KLMProfile";

	public static final String BACKUP_FILENAME_PREFFIX = "sklm_v";

	protected static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
	
	/**
	 * Passed to KeyStore.getInstance for both truststores in copyCertsFromTKLMToSKLM, so both
	 * files must be in this format or loading fails.
	 */
	protected String keystoreType = "JCEKS";
	

	/**
	 * Set by the constructor from the live config; stays null when the key is absent there.
	 */
	protected String agentPort  = null;
	protected String transportListenerPort = null;

	// Restore tables in specific order

	protected List<String> sequenceOfRestore30 = new LinkedList<String>();

	/**
	 * Matched case-insensitively in getDataHandlerObject, so a lower-case table name still selects
	 * KmtCryptoParamsHandler.
	 */
	protected String KMT_KMIP_ATTR_CRYPTOPARAMS = "KMT_KMIP_ATTR_CRYPTOPARAMS";

	/**
	 * skipTable compares against these constant names exactly, so a table name in another case is
	 * not skipped.
	 */
	protected enum SKIP_TABLES {
		/**
		 * Tables that are skipped while restoring.
		 */
		KMT_NOTIFICATIONS, KMT_NOTIFICATION_POLICY, KMT_TEMPL, KMT_KEYSTR, KMT_KMIP_CLIENT_ENCRYPT_DECRYPT, KMT_KEY_GROUPS, KMT_KEY_GROUP_MEMBERS, KMT_CFGT_INSTDETAILS, KMT_EXPORT_KEYGROUP_SUMMARY, KMT_CONFLICT_CHANGES, KMT_ALIAS_HANDLE, KMT_MM_INSTANCE, KMT_MM_INSTANCE_STATUS, KMT_MM_AGENT_TRUSTSTORE, KMT_KMIP_WRAPDATA, KMT_CHANGESET_TRACK, KMT_KMIP_ATTR_HSMATTRIBUTES, 
		
		KMT_MASTER_KEY_MGMT,
		KMT_DEVICE_TYPE_MASTER_KEY,
		KMT_CLIENT_POLICY,
	    KMT_CLIENT_POLICY_ACCESS,
	    KMT_CLIENT_USERS
		
	};

	/**
	 * Order matters here: ports are read before anything else so that updateConfigProperties can
	 * copy them later, and the restore order is filled last.
	 */
	public MigrationHandlerV26_V30() throws KLMException {
		System.out.println("MigrationHandlerV26_V30 initialized");

		Config config = null;
		// obtain agent and transport listener ports from the current config

		try {
			config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			config.init();
			this.agentPort = (String) config.get("AgentListener.ssl.port");
			System.out.println("Agent Port is : "+this.agentPort);
			this.transportListenerPort = (String) config.get("TransportListener.ssl.port");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Only the message is kept in the KLMException; the full stack trace goes to standard
			// error just before.
			throw new KLMException(ex.getMessage());
		}

		MigrationConfigV2V migrationConfig = MigrationConfigV2V.getInstance();

		String keyStoreFilePath = migrationConfig
				.getProperty(PropertyConstants.KEYSTORE_FILE_PATH.name());
		// Missing settings become empty strings because Properties rejects null values, which
		// would throw in the put calls below.
		if (keyStoreFilePath == null)
			keyStoreFilePath = "";

		String keyStorePassword = migrationConfig
				.getProperty(PropertyConstants.KEYSTORE_PASSWORD.name());
		if (keyStorePassword == null)
			keyStorePassword = "";

		String tipHome = migrationConfig
				.getProperty(PropertyConstants.TKLM_TIP_HOME.name());
		if (tipHome == null)
			tipHome = "";
		

		properties.put(PropertyConstants.KEYSTORE_FILE_PATH.name(),
				keyStoreFilePath);
		properties.put(PropertyConstants.KEYSTORE_PASSWORD.name(),
				keyStorePassword);
		properties.put(PropertyConstants.TKLM_TIP_HOME.name(), tipHome);
		
		// Runs once per instance; calling it again would append every table a second time.
		populateRestoreTableDetails();

	}

	/**
	 * Builds the 48-entry restore order used by getVersionSpecificRestoreTablesOrder. Seven
	 * entries, such as KMT_TEMPL and KMT_KEYSTR, also make skipTable return true.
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
	 * Linear scan over the enum constants; for example "KMT_CLIENT_USERS" returns true while
	 * "KMT_CLIENT" returns false.
	 */
	public boolean skipTable(String tableName) {

		SKIP_TABLES[] tbls = SKIP_TABLES.values();

		for (int i = 0; i < tbls.length; i++) {
			if (tbls[i].name().equals(tableName))
				return true;
		}
		return false;
	}

	/**
	 * Copies the list into a new array each call, so callers may change the result without
	 * affecting sequenceOfRestore30.
	 */
	public String[] getVersionSpecificRestoreTablesOrder() {
		System.out.println("SIZE OF sequenceOfRestore30 is "
				+ sequenceOfRestore30.size());
		String[] array = new String[sequenceOfRestore30.size()];
		for (int j = 0; j < sequenceOfRestore30.size(); j++) {
			array[j] = sequenceOfRestore30.get(j);
		}
		return array;
	}

	public String[] getMasterTableDetails() {
		return Constants.masterDataTablesFor30;

	}

	@Override
	public void migrateTruststore(String sklmFile, String tklmFile)
			throws Exception {
		// Both paths must name existing regular files; if either check fails the method only
		// traces and returns, leaving the target untouched.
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

		// Certificates flow from the store at tklmFile into the store at sklmFile, which is
		// rewritten.
		this.copyCertsFromTKLMToSKLM(tklmTSFile, sklmTSFile);

	}

	@Override
	public void migrateSKLMReplicationConfigData(String sklmFile,
			String tklmFile) throws KLMException {

		// Both file paths are ignored; the work is done entirely by the utility call.
		TKLMUtil.handleReplicationPasswordsMigration();

	}

	@Override
	public void migrateUserRoles(String userDir, String userGroupFilePath)
			throws Exception {
		System.out.println("Entry MigrationHandlerV27_V30 : migrateUserRoles");
		String wasHome = MigrationConfigV2V.getInstance().getProperty(
				"WAS_HOME");
		// Resolved before the password so the user id can fall back to WAS_USER when the install
		// properties cannot be read.
		String wasUser = getInstallWASUserIdValue();
		String wasUserPwd = MigrationConfigV2V.getInstance().getProperty(
				"WAS_USER_PWD");
		// userDir is both where the Python script is looked up and where restoreUserRoles.log is
		// written; userGroupFilePath becomes the restore file argument.
		this.restoreUserRoles(wasHome, wasUser, wasUserPwd, userDir, userDir
				+ File.separator + "restoreUserRoles.log", userGroupFilePath);
		System.out.println("Exit MigrationHandlerV27_V30 : migrateUserRoles");

	}

	@Override
	public String getRestoreProfilename() {
		return KLMProfile;
	}

	@Override
	public String getRestoreCellname() {
		return "SKLMCell";
	}

	@Override
	public String getRestoreAdminUserPwdProperty() {
		return "WAS_USER_PWD";
	}

	@Override
	public String getRestoreAdminUserPwdPropertyValue() {
		return MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
	}

	
	@Override
	public String getBackupFileNamePrefix() {
		return BACKUP_FILENAME_PREFFIX;
	}

	@Override
	public String getInstallWASUserIdProperty() {
		return "WASUserID";
	}

	@Override
	public String getInstallWASUserIdValue() {
		try {
			// Only an exception triggers the WAS_USER fallback; a missing key returns null from
			// here.
			return TKLMUtil.getTipProperties().getProperty(getInstallWASUserIdProperty());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return this.getAdminUserPropertyValue();
	}
	
	@Override
	public ITableDataHandler getDataHandler(String tableName) {
		
		// Backup-side handler choice: KMT_SCH_TASK and KMT_KMIP_ATTR_CRYPTOPARAMS get dedicated
		// handlers, every other table the timestamp-ignoring generic one. getRestoreDataHandler
		// chooses differently.
		if(Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName)){
			System.out.println(Constants.TGT_DB_TABLES.KMT_SCH_TASK.name() + " : V2SchedulerTaskDataHandler");
			return new V2SchedulerTaskDataHandler();
		}
		
		if(Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name().equals(tableName)){
			System.out.println(Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name() + " : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();
		}
		
		return new GenericIgnoreLastUpdateTimestampDataHandler();
	}
	

	@Override
	public ITableRestoreDataHandler getRestoreDataHandler(String tableName) {
		// Case-sensitive comparisons; a null tableName throws NullPointerException.
		if (tableName.equals("KMT_CERT"))
			return new SKLMKmtCertTableDataHandler();
		else if (tableName.equals("KMT_DEVICE_TYPE"))
			return new DeviceTypeRestoreDataHandlerV25();
		else 
		    return new GenericIgnoreLastUpdateTimestampDataHandler();
	}

	@Override
	public String getDB2DetailsDir() {
		return DB_DETAILS_DIR_PATH;
	}

	@Override
	public String getProfilename() {
		return KLMProfile;
	}

	@Override
	public String getAdminUserPropertyValue() {
		return MigrationConfigV2V.getInstance().getProperty("WAS_USER");
	}

	@Override
	public String getAdminUserProperty() {
		return "WAS_USER";
	}

	@Override
	public String getDefaultAdminUser() {
		return "wasadmin";
	}

	@Override
	public String getAdminUserPwdPropertyValue() {
		return MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
	}

	@Override
	public String getAdminUserPwdProperty() {
		return "WAS_USER_PWD";
	}

	@Override
	public String getCellname() {
		return "SKLMCell";
	}

	private void copyCertsFromTKLMToSKLM(File tklmTSFile, File sklmTSFile)
			throws Exception {

		FileInputStream tklmFis = null;
		FileInputStream sklmFis = null;
		try {
			KeyStore tklmKS = KeyStore
					.getInstance(keystoreType);
			tklmFis = new FileInputStream(tklmTSFile);
			// Both stores are opened with the same truststore password, and the target is later
			// saved with it too.
			tklmKS.load(tklmFis, TrustStore.getPassword());

			KeyStore sklmKS = KeyStore
					.getInstance(keystoreType);
			sklmFis = new FileInputStream(sklmTSFile);
			sklmKS.load(sklmFis, TrustStore.getPassword());

			// Snapshot taken once, so certificates added later in this loop are not compared
			// against; two identical source certificates under different aliases can both be
			// added.
			X509Certificate[] sklmCerts = this.loadAllSKLMCerts(sklmKS);

			Enumeration<String> aliases = tklmKS.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				// Assumes every entry holds an X.509 certificate; any other certificate type
				// causes a ClassCastException here.
				X509Certificate cert = (X509Certificate) tklmKS
						.getCertificate(alias);
				// Check if there is any duplicate cert
				boolean certPresent = this
						.sklmCertPresent(cert, sklmCerts);
				if (!certPresent) {
					// A clashing alias gets the suffix _1, for example "ca" becomes "ca_1", so the
					// existing entry keeps its name.
					if (sklmKS.containsAlias(alias))
						alias = alias + "_1";
					sklmKS.setCertificateEntry(alias, cert);
					// The whole target file is rewritten after each added certificate, so
					// additions made before a later failure are already on disk.
					FileOutputStream sklmFos = new FileOutputStream(sklmTSFile);
					try {
						sklmKS.store(sklmFos, TrustStore.getPassword());
					} finally {
						sklmFos.close();
					}
				} else {
					debug.trace("all", "MigrationHandlerV6_V30",
							"copyCertsFromTKLMToSKLM",
							"Certificate no. "
									+ cert.getSerialNumber()
									+ " issued by "
									+ cert.getIssuerX500Principal().getName()
									+ " is already present in the store");
				}
			}
		} catch (Exception e) {
			// Rethrown unchanged; the finally block still closes both input streams.
			throw e;
		} finally {
			if (tklmFis != null)
				tklmFis.close();

			if (sklmFis != null)
				sklmFis.close();
		}

	}

	private X509Certificate[] loadAllSKLMCerts(KeyStore ks) throws Exception {
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Certificate cert = ks.getCertificate(alias);
			certs.add((X509Certificate) cert);
		}
		return certs.toArray(new X509Certificate[0]);
	}

	private boolean sklmCertPresent(X509Certificate cert,
			X509Certificate[] sklmCerts) {
		boolean isCertPresent = false;
		for (int i = 0; i < sklmCerts.length; i++) {
			X509Certificate existingCert = sklmCerts[i];
			// A match needs both an equal serial number and an equal issuer name, so serial 5 from
			// issuer A does not match serial 5 from issuer B.
			if (existingCert.getSerialNumber().compareTo(cert.getSerialNumber()) == 0
					&& existingCert.getIssuerX500Principal().getName()
							.equals(cert.getIssuerX500Principal().getName())) {
				isCertPresent = true;
				break;
			}
		}
		return isCertPresent;
	}

	/**
	 * This method restores the user roles by running the wsadmin script.
	 * 
	 * @param wasPath
	 * @throws Exception
	 */
	private void restoreUserRoles(String wasPath, String wasUser,
			String wasUserPwd, String userDir, String logPath,
			String restoreFilePath) throws Exception {
		String[] cmdArr = null;
		// Argument positions: 0 script, 1-2 language, 3-4 profile, 5-6 user, 7 "-password", 8 the
		// password, which toCommandFormat masks; 9 "-f", then script path and three path
		// arguments.
		if (Util.isWindows()) {
			cmdArr = new String[] { wasPath + File.separator + "bin"
					+ File.separator + "wsadmin.bat", "-lang", "jython",
					"-profileName", KLMProfile, "-username", wasUser,
					"-password", wasUserPwd, "-f",
					userDir + File.separator + "restoreUserRolesGroups.py",
					wasPath.replace("\\", "/"),
					restoreFilePath.replace("\\", "/"), logPath.replace("\\", "/") };
		} else {
			cmdArr = new String[] { wasPath + File.separator + "bin"
					+ File.separator + "wsadmin.sh", "-lang", "jython",
					"-profileName", KLMProfile, "-username", wasUser,
					"-password", wasUserPwd, "-f",
					userDir + File.separator + "restoreUserRolesGroups.py",
					wasPath.replace("\\", "/"),
					restoreFilePath.replace("\\", "/"), logPath.replace("\\", "/") };
		}
		debug.trace("all", "MigrationHandlerV6_V30", "restoreUserRoles",
				"The command =" + toCommandFormat(cmdArr));

		// The array form runs the program directly, so arguments containing spaces are passed as
		// single arguments without shell quoting.
		Process process = Runtime.getRuntime().exec(cmdArr);

		// Both output streams are appended by separate readers into this one log, which differs
		// from the logPath the script itself writes.
		String processLogPath = userDir + File.separator + "restoreUsers.log";
		ProcessStreamReader inputStreamReader = new ProcessStreamReader(
				process.getInputStream(), processLogPath);
		ProcessStreamReader errStreamReader = new ProcessStreamReader(
				process.getErrorStream(), processLogPath);

		// Readers start before waitFor so the child's output is drained while it runs and cannot
		// block on full pipes.
		errStreamReader.start();
		inputStreamReader.start();

		process.waitFor();

		// Any nonzero exit code fails the step; the message uses the masked command, never the
		// real password.
		if (process.exitValue() != 0) {
			throw new Exception("Error while running the command ="
					+ toCommandFormat(cmdArr));
		}
	}

	// Joins the command for logging, masking the password argument at index 8
	private static String toCommandFormat(String[] cmdArr) {

		if (cmdArr == null || cmdArr.length == 0)
			return "";

		String cmd = "";
		// Joins with single spaces and no trailing space, for example {"a","b"} gives "a b".
		for (int i = 0; i < cmdArr.length; i++) {
			if (i == 8)
				cmd = cmd + "******";
			else
				cmd = cmd + cmdArr[i];
			if (i < cmdArr.length - 1)
				cmd = cmd + ' ';
		}
		return cmd;
	}

	/**
	 * This method reads the backed-up config.properties, updates it and
	 * writes it to the SKLM config.properties
	 * 
	 * @param sklmFile
	 * @param tklmFile
	 * @throws KLMException
	 */
	@Override
	public void migrateSKLMConfigData(String sklmFile, String tklmFile)
			throws KLMException {

		FileInputStream tklmFIS = null;
		try {
			File tklmCfgFile = new File(tklmFile);

			// A missing source file is not an error; the target config is simply left as it is.
			if (!tklmCfgFile.isFile())
				return;

			Properties tklmProps = new Properties();
			tklmFIS = new FileInputStream(tklmCfgFile);
			tklmProps.load(tklmFIS);

			// Values are adjusted in memory before anything is written, so the target receives the
			// source values plus these overrides.
			this.updateConfigProperties(tklmProps);
			tklmFIS.close();

			File sklmCfgFile = new File(sklmFile);

			FileOutputStream sklmOut = new FileOutputStream(sklmCfgFile);
			// The target file is replaced entirely by the adjusted source properties; keys present
			// only in the old target are lost.
			tklmProps.store(sklmOut, "");

			sklmOut.close();

		} catch (Exception e) {
			throw new KLMException(e);
		} finally {
			try {
				if (tklmFIS != null)
					tklmFIS.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * This method should further update the properties file.
	 * 
	 * @param tklmProps
	 */
	protected void updateConfigProperties(Properties tklmProps) {
		System.out
				.println("**************In updateConfigProperties of MigrationHandlerV26_V30***************");
		
		// These fixed values overwrite whatever the backed-up file held for the same keys.
		tklmProps.setProperty("config.hash.algo",
				"SHA-1");
		
		tklmProps.setProperty("displaySecretTags",
				"true");
		
		tklmProps.setProperty("Transport.ssl.vulnerableciphers.patterns",
				"_RC4_,RSA_EXPORT,_DES_");
		
		// If the live config had no agent port, this value is null and setProperty throws
		// NullPointerException, which migrateSKLMConfigData wraps in a KLMException.
		tklmProps.setProperty("AgentListener.ssl.port",
				this.agentPort);
		tklmProps.setProperty("tklm.ts.password", 
				"BB20EEFC2B2D10281C03E62F03301FDF2520FF2D1CEF0D1C2D202E0F302300341A0C");
		tklmProps.setProperty("stopAgentInvocation", 
				"true");

		// The port comes from the live configuration read in the constructor, not from the backup.
		tklmProps.remove("TransportListener.ssl.port");
		tklmProps.setProperty("TransportListener.ssl.port",transportListenerPort);
		
		System.out
				.println("**************OUT updateConfigProperties of MigrationHandlerV26_V30***************");
	}

	public String getSourceVersion() {
		return tklmSourceVersion;
	}

	public String getTargetVersion() {
		return tklmTargetVersion;
	}

	protected ITableDataHandler getCustomDataHandler(String tableName,
			Properties props) {

		// The cast always holds, because getDataHandlerObject returns only ITableDataHandler
		// implementations.
		return (ITableDataHandler) this.getDataHandlerObject(tableName);
	}

	private Object getDataHandlerObject(String tableName) {

		// Unlike getDataHandler, every other table here gets GenericTableDataHandler rather than
		// the timestamp-ignoring one.
		if (tableName.equalsIgnoreCase(KMT_KMIP_ATTR_CRYPTOPARAMS)) {
			System.out.println(Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name() + " : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();
		}
		return new GenericTableDataHandler();
	}

	/**
	 * Intentionally empty, so stored passwords pass through unchanged in this direction.
	 */
	public void decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(
			Key backupKey, char[] password) throws KLMException {

		// No password conversion for this source version

	}

	/**
	 * Intentionally empty, so stored passwords pass through unchanged in this direction as well.
	 */
	@Override
	public void decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(
			Key backupKey, char[] password) throws KLMException {

		// No password conversion for this source version

	}
	
	@Override
	public String getPBEAlgorithmForSourceVersion() {
		// Reuses the algorithm constant from MigrationHandlerV25_V30, so both handlers report the
		// same value.
		return MigrationHandlerV25_V30.PBE_ALGORITHM;
	}
	
}
