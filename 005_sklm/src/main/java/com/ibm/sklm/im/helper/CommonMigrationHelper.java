/*
 * Moves an older install's data and settings into the current install and records the outcome.
 * loadTKLMInstallValues builds one Properties object from profile user data and a version-specific
 * database details file, then renames those keys to SRC_ and TGT_ connection keys. migrateData,
 * getConnection and migrateRolloverTasks all read that object. Other steps run a versioned
 * migrator, copy the config and replication files, merge the truststore, copy the master keystore
 * and rerun scheduled rollover tasks through a platform script. State is shared across calls, so
 * order matters: openLog must run before log writes anything, and getKeystoreFilePath sets the
 * keystore type used to open truststores. saveMigrationStatus reads the flags and migrator left by
 * earlier steps, and migrateRolloverTasks reads the WAS_HOME system property that
 * saveMigrationParams sets.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.sklm.data.mig.common.ISKLMMigrator;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.data.mig.v10v25.V10ToV25Migrator;
import com.ibm.sklm.data.mig.v20v25.V20ToV25Migrator;
import com.ibm.sklm.data.mig.v25v26.V25ToV26Migrator;
import com.ibm.sklm.data.mig.v26v27.V26ToV27Migrator;
import com.ibm.sklm.data.mig.v27v30.V27ToV30Migrator;
import com.ibm.sklm.data.mig.v301v40.V301ToV40Migrator;
import com.ibm.sklm.data.mig.v30v301.V30ToV301Migrator;
import com.ibm.sklm.data.mig.v40v41.V40ToV41Migrator;
import com.ibm.sklm.im.helper.internal.Messages;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.obfuscation.handlers.MigrationPasswordHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.FutureTask;

/**
 * One instance holds the state of a single migration run, and the keystore and truststore flags
 * are never cleared once set, so a new run needs a new instance.
 */
public class CommonMigrationHelper {

	/**
	 * Keys under which loadTKLMInstallValues stores the source admin ids and passwords; the _PWD
	 * keys are masked by isPasswordValue and read by migrateRolloverTasks.
	 */
	private static final String TKLM_TIP_ADMIN = "TKLM_TIP_ADMIN";

	private static final String TKLM_TIP_ADMIN_PWD = "TKLM_TIP_ADMIN_PWD";

	private static final String TKLM_ADMIN = "TKLM_ADMIN";

	private static final String TKLM_ADMIN_PWD = "TKLM_ADMIN_PWD";

	/**
	 * Folder names holding the database details file for each source version;
	 * loadInstalledDB2Details picks one by version prefix and getDB2Properties resolves it under
	 * the system drive or a home directory.
	 */
	private static final String DB_DETAILS_DIR_PATH_V1 = "tklmtemp";

	private static final String DB_DETAILS_DIR_PATH_V2 = "tklmV2properties";

	private static final String DB_DETAILS_DIR_PATH_V25 = "sklmV25properties";

	private static final String DB_DETAILS_DIR_PATH_V26 = "sklmV26properties";

	private static final String DB_DETAILS_DIR_PATH_V27 = "sklm27properties";

	private static final String DB_DETAILS_DIR_PATH_V30 = "sklm30properties";

  	private static final String DB_DETAILS_DIR_PATH_V301 = "sklm301properties";

	private static final String DB_DETAILS_DIR_PATH_V40 = "sklm40properties";	

	/**
	 * File name read inside that folder on Windows; DB_LINUX_DETAILS_FILE is read instead on every
	 * other system.
	 */
	private static final String DB_DETAILS_FILE = "db2srcit.txt";
	
	private static final String DB_LINUX_DETAILS_FILE="db2unix.srcit";

	/**
	 * Profile user-data keys, read with the caller's key by loadTKLMInstallValues and
	 * loadDataSourceProperties.
	 */
	private static final String PK_TKLM_TIP_HOME = "user.TKLM_TIP_HOME";

	private static final String PK_TKLM_VERSION = "user.TKLM_VERSION";

	private static final String PK_WAS_ADMIN_ID = "user.WAS_ADMIN_ID";

	private static final String PK_WAS_ADMIN_PASSWORD = "user.WAS_ADMIN_PASSWORD";

	private static final String PK_SKLM_ADMIN_USER = "user.SKLM_ADMIN_USER";

	private static final String PK_SKLM_ADMIN_PASSWORD = "user.SKLM_ADMIN_PASSWORD";

	private static final String PK_TKLM_DB_PWD = "user.TKLM_DB_PWD";

	/**
	 * Keys found in a details file; reMapProperty removes them and stores their values under SRC_
	 * or TGT_ connection keys.
	 */
	private static final String DB2DBNAME = "DB2DBNAME";

	private static final String DB2ADMIN = "DB2ADMIN";

	private static final String SRC_DB_PASSWORD = "SRC_DB_PASSWORD";

	private static final String DB2PORTSTART = "DB2PORTSTART";

	/**
	 * Folder name passed for the current install's details file; unlike the versioned folders it
	 * gets no second fallback home.
	 */
	private static final String DB_DETAILS_DIR_SKLM_CURRENT = "@SKLMPROPERTIESFOLDER@";

	private static final String DB2ADMINPWD = "DB2ADMINPWD";

	private static final String TGT_DB_PASSWORD = "TGT_DB_PASSWORD";

	private static final String PK_TKLM_KEYSTORE_PWD = "user.TKLM_KEYSTORE_PWD";

	private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";

	/**
	 * Prefix stripped from a details file that begins with it, so shell export lines load as plain
	 * key=value pairs.
	 */
	private static final String EXPORT = "export ";
	
	/**
	 * Config keys whose values migrateKSPassword converts; a PKCS11 pin also turns on
	 * PROP_USE_HSM.
	 */
	private static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
	
	private static final String PROP_ENCRYPTION_PASSWORD = "tklm.encryption.password";

	private static final String PROP_USE_HSM = "useMasterKeyInHSM";
	
	/**
	 * Replication property converted by updateReplicationConfigProps.
	 */
	private static final String REPL_PASSWD_PROPERTY = "backup.ObfuscatedEncryptionPassword";

	/**
	 * Set by migrateConfigData once each step passes and written out by saveMigrationStatus;
	 * getMMRole and getMMRoleFromFile also clear them.
	 */
	private boolean configMigrated = false;

	private boolean replicationMigrated = false;

	/**
	 * Keys of the migration.properties file written by saveMigrationParams; every password key in
	 * that file gets an empty value.
	 */
	private static final String PROP_WAS_HOME = "WAS_HOME";

	private static final String PROP_WAS_ADMIN_ID = "WAS_ADMIN_ID";

	private static final String PROP_WAS_ADMIN_PASSWORD = "WAS_ADMIN_PASSWORD";

	private static final String PROP_SKLM_INSTALL_PATH = "SKLM_INSTALL_PATH";

	private static final String PROP_SKLM_ADMIN_USER = "SKLM_ADMIN_USER";

	private static final String PROP_SKLM_ADMIN_USER_PASSWORD = "SKLM_ADMIN_USER_PASSWORD";

	private static final String PROP_MIG_LOG_PATH = "MIG_LOG_PATH";

	private static final String PROP_TKLM_DB_PWD = "TKLM_DB_PWD";

	private static final String PROP_KEYSTORE_PWD = "KEYSTORE_PWD";

	/**
	 * Keystore type used until getKeystoreFilePath reads one from the source database.
	 */
	private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";

	private static final String TKLM_VERSION = "TKLM_VERSION";

	private static final String TKLM_TIP_HOME = "TKLM_TIP_HOME";

	private static final String PK_WAS_HOME = "user.WAS_HOME";

	private static final String IM_INSTALL_DIR = "IM_INSTALL_DIR";

	/**
	 * getValidPort keeps a port only when it is strictly greater than this value.
	 */
	private static final int MIN_ALLOWED_PORT = 1024;

	/**
	 * Defaults that getValidPort falls back to for the listener ports set in
	 * updateConfigProperties.
	 */
	public static final int ippTCPPort = 3801;

	public static final int ippSSLPort = 1441;

	public static final int kmipSSLPort = 5696;
	
	/**
	 * Matches a node row under any of the three host spellings that getMMInstanceData binds.
	 */
	private static final String SQL_GET_MM_BY_HOST = "SELECT * FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME=? OR IP_HOSTNAME=?  OR IP_HOSTNAME=?";
	
	/**
	 * Columns copied from that row; each is stored under the node label followed directly by the
	 * column name.
	 */
	private static final String COLUMN_SKLM_USER = "SKLM_USERNAME"; 
	
	private static final String COLUMN_SKLM_PASSWD = "SKLM_PASSWORD";
	
	private static final String COLUMN_WAS_USER = "WAS_USERNAME";
	
	private static final String COLUMN_WAS_PASSWD = "WAS_PASSWORD";
	
	/**
	 * Cluster keys ending in this suffix hold a node's host; the text before the suffix is the
	 * node label.
	 */
	private static final String HOST_NAME_LABEL_SUFFIX = "_IP_HOSTNAME";
	
	/**
	 * Cluster file kept in FileUtil.getTempDir() and shared by loadClusterProps and
	 * writeClusterProps.
	 */
	private static final String MM_CLUSTER_FILE_NAME="mmsetup.properties";
	
	/**
	 * Migration log stream; it is null until openLog runs, and meanwhile log writes nothing. It is
	 * also handed to each migrator.
	 */
	protected FileOutputStream logOut;

	/**
	 * Migrator chosen by the last migrateData call; getMigratedTables reads its finished tables.
	 */
	private ISKLMMigrator migrator = null;

	/**
	 * Guards against a second copy within the same instance; saveMigrationStatus reports both
	 * flags.
	 */
	private boolean truststoreMigrated;

	private boolean masterKeystoreMigrated;

	/**
	 * Set by getKeystoreFilePath from the source database and used to open both truststores in
	 * copyCertsFromTKLMToSKLM.
	 */
	private String keystoreType = DEFAULT_KEYSTORE_TYPE;

	/**
	 * Home directories that getDB2Properties falls back to on non-Windows systems when the details
	 * folder is neither at the root nor under HOME.
	 */
	private String DB_INSTANCE_HOME;

	private String OLD_DB_INSTANCE_HOME;
	
	/**
	 * Opens a source connection, then for each key ending in HOST_NAME_LABEL_SUFFIX reads the host
	 * from prop and merges that node's credentials into the loaded cluster properties.
	 */
	public Properties processClusterInfo(Properties prop) throws SQLException {
		String sklmusername = null;
		String sklmpassword = null;
		String wasusername = null;
		String waspassword = null;
		String nodeLabel = null;
		String nodeIP = null;
		
		Connection conn = getConnection(prop, true);
		Properties clusterProperties = loadClusterProps();
		Set keys = clusterProperties.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext(); ){
			String key = (String) iter.next();
			// For example, key NODE1_IP_HOSTNAME gives node label NODE1, and the row's columns
			// land under keys such as NODE1SKLM_USERNAME.
			if (key.endsWith(HOST_NAME_LABEL_SUFFIX)){
				String hostname = prop.getProperty(key);
				Properties clusterProps = getMMInstanceData(conn, hostname, key.substring(0, key.indexOf(HOST_NAME_LABEL_SUFFIX)));
				clusterProperties.putAll(clusterProps);
			}
		}
		return prop;
		
	}

	/**
	 * Reads the cluster file; a missing or unreadable file is logged and an empty Properties is
	 * returned.
	 */
	public Properties loadClusterProps() {
		Properties props = new Properties();
		File propFile = getMMSetupFile();
		FileInputStream is = null;
		try {
			is = new FileInputStream(propFile);
			props.load(is);
		} catch (IOException e) {
			logException(e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {

				}
		}
		return props;
	}
	
	/**
	 * Overwrites the cluster file with props; an I/O failure is logged, not thrown.
	 */
	public void writeClusterProps(Properties props){
		File propFile = getMMSetupFile();
		FileOutputStream os = null;
		try {
			
			os = new FileOutputStream(propFile);
			props.store(os, "");
		} catch (IOException e) {
			logException(e);
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {

				}
		}
		
	}
	
	private File getMMSetupFile() {
		String tempDir = FileUtil.getTempDir();
		return new File(tempDir, MM_CLUSTER_FILE_NAME);
	}

	/**
	 * Returns the first matching row's credentials keyed by nodeLabel plus column name, or null
	 * when no row matches.
	 */
	private Properties getMMInstanceData(Connection conn, String host, String nodeLabel)
			throws SQLException {
		PreparedStatement pStatement = null;
		Properties retVal = null;
		String hostName;
		String hostName1;
		
		// Resolving the host yields its canonical and plain names, so the row matches whichever
		// form was stored; an unresolvable host is tried as given in all three slots.
		try {
			InetAddress inet = InetAddress.getByName(host);
			hostName = inet.getCanonicalHostName();
			hostName1 = inet.getHostName();
			inet.getHostAddress();
		} catch (UnknownHostException e) {
			hostName = host;
			hostName1 = host;
		}
		
		log("getting details for host " + hostName + " or " + hostName1
				+ " or " + host);
		pStatement = conn.prepareStatement(SQL_GET_MM_BY_HOST);
		pStatement.setObject(1, hostName);
		pStatement.setObject(2, hostName1);
		pStatement.setObject(3, host);
		ResultSet rs = pStatement.executeQuery();
		// Only the first row is read; for example, nodeLabel NODE1 yields NODE1SKLM_USERNAME,
		// NODE1SKLM_PASSWORD, NODE1WAS_USERNAME and NODE1WAS_PASSWORD.
		if (rs.next()) {
			retVal = new Properties();
			retVal.setProperty(nodeLabel + COLUMN_SKLM_USER, rs.getString(COLUMN_SKLM_USER));
			retVal.setProperty(nodeLabel + COLUMN_SKLM_PASSWD, rs.getString(COLUMN_SKLM_PASSWD));
			retVal.setProperty(nodeLabel + COLUMN_WAS_USER, rs.getString(COLUMN_WAS_USER));			
			retVal.setProperty(nodeLabel + COLUMN_WAS_PASSWD, rs.getString(COLUMN_WAS_PASSWD));
		}
		return retVal;
	}

	/**
	 * Method to get the Source or Target database connection based upon the
	 * indicator
	 * 
	 * @param tklmProperties
	 * @param indicator
	 *            true for the source database, false for the target database
	 * @return Connection, or null if it could not be obtained
	 */
	protected Connection getConnection(Properties tklmProperties, boolean indicator) {

		String driver = "com.ibm.db2.jcc.DB2Driver";

		String connectionUrl = "";

		String userId = "";

		String userPassword = "";

		// Loading the driver class registers it with DriverManager; if the class is absent the
		// method returns null instead of throwing.
		try {

			Class.forName(driver);

		} catch (ClassNotFoundException e) {

			System.out.println(e.getMessage());

			e.printStackTrace();

			log("Could not load the driver class");

			return null;
		}

		/* Get the connection url */
		connectionUrl = indicator ? ("jdbc:db2://" + tklmProperties
				.getProperty(PropertyConstants.SRC_DB_HOST.name())
				+ ":" + tklmProperties
				.getProperty(PropertyConstants.SRC_DB_PORT.name()) + "/" + tklmProperties
				.getProperty(PropertyConstants.SRC_DB_NAME.name())) : ("jdbc:db2://"
				+ tklmProperties
						.getProperty(PropertyConstants.TGT_DB_HOST.name()) + ":" + tklmProperties
				.getProperty(PropertyConstants.TGT_DB_PORT.name()) + "/" + tklmProperties
				.getProperty(PropertyConstants.TGT_DB_NAME.name()));

		/* Get the user id */
		userId = indicator ? tklmProperties
				.getProperty(PropertyConstants.SRC_DB_USER.name()) : tklmProperties
				.getProperty(PropertyConstants.TGT_DB_USER.name());

		/* Get the user password */
		userPassword = indicator ? tklmProperties
				.getProperty(PropertyConstants.SRC_DB_PASSWORD.name()) : tklmProperties
				.getProperty(PropertyConstants.TGT_DB_PASSWORD.name());

		try {

			Connection connection = null;

			// The password is written to the log only as asterisks.
			log("Url = " + connectionUrl);

			log("User = " + userId + "\nPass = "
					+ "*****");
			/**
			 * Get the connection
			 */
			connection = DriverManager.getConnection(connectionUrl, userId,
					userPassword);

			return connection;
		}
		/**
		 * In case of any exception.
		 */
		catch (Exception e) {
			/**
			 * Handle SQL Exception
			 */
			System.out
					.println("SQL Exception while trying to obtain connection "
							+ e.getMessage());

			// Any connect failure is logged and the method falls through to return null, so
			// callers must check for null.
			logException(e);
		}

		return null;
	}

	/**
	 * Writes the message line, then one log line per stack frame; a null message is written as the
	 * text null.
	 */
	protected void logException(Throwable e) {
		log(e.getMessage());
		StackTraceElement[] ste = e.getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			log(ste[i].toString());
		}
	}

	/**
	 * @param msg
	 */
	protected void log(String msg) {
		try {
			// Each entry starts with the current Date's text and ends with a newline, and its
			// bytes use the platform default charset. Any failure, including a null logOut before
			// openLog, is swallowed.
			String log = new Date() + " " + msg + "\n";
			logOut.write(log.getBytes());
		} catch (Exception e) {
			// dont worry about it
		}
	}

	/**
	 * @param location
	 */
	protected void openLog(String location) {
		File logFile = null;
		try {
			// Parent folders are created when the location is not already a file, and the stream
			// appends, so entries from earlier runs are kept.
			logFile = new File(location.trim());
			if (!logFile.isFile()) {
				logFile.getParentFile().mkdirs();
			}
			logOut = new FileOutputStream(logFile, true);
		} catch (Exception e) {
			// Any failure falls back to migration.log in java.io.tmpdir; for example, a bare name
			// such as mig.log that does not exist yet has no parent folder, so mkdirs fails with a
			// NullPointerException.
			try {
				logFile = new File(System.getProperty("java.io.tmpdir"),
						"migration.log");
				logOut = new FileOutputStream(logFile, true);
			} catch (FileNotFoundException e1) {
				// will not occur
			}
		}
	}

	protected void closeLog() {
		try {
			if (logOut != null) {
				logOut.close();
			}
		} catch (IOException e) {
			// do nothing
		}
	}

	/**
	 * @return
	 */
	protected boolean isSourceDBReachable(Properties props) {
		// Reachable means a connection opens and a query on KMT_MM_INSTANCE runs; execute returns
		// true for a query, while an SQL error or a null connection gives false.
		Connection c = null;
		boolean ret = false;
		try {
			c = getConnection(props, true);
			if (c == null) {
				return false;
			}
			Statement statement = c.createStatement();
			ret = statement.execute("SELECT * FROM KMT_MM_INSTANCE");

		} catch (SQLException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Method to read the multi master role from the product configuration
	 * 
	 * @param productInstallPath
	 */
	private String getMMRole(String productInstallPath) {
		// Clears both migration flags as a side effect, so calling this after migrateConfigData
		// would erase that method's result.
		configMigrated = false;
		replicationMigrated = false;
		String defsymSrc = null;
		String roleFile = null;
		try {
			// The role is read from SKLMConfig.properties first, and from MMConfig.properties only
			// when the first file gives no multimasterRole value.
			roleFile = Util.formatPath(productInstallPath)
					+ "/products/sklm/config/SKLMConfig.properties";
			File belongsToTKLM = new File(roleFile);
			File belongsToSKLM = new File(Util.formatPath(productInstallPath)
					+ "/products/sklm/config/MMConfig.properties");
			defsymSrc = getMMRoleFromFile(belongsToTKLM);
			if (defsymSrc == null) {
				log("mm role is empty in file : "
						+ belongsToTKLM.getAbsolutePath());
				defsymSrc = getMMRoleFromFile(belongsToSKLM);
			}
		} catch (Exception e1) {
			logException(e1);
		}
		return defsymSrc;
	}

	/**
	 * Returns the multimasterRole value, or null when the file is missing, is not a regular file,
	 * lacks the key or cannot be read.
	 */
	private String getMMRoleFromFile(File belongsToSKLM) {
		FileInputStream in = null;
		Properties srcProps = new Properties();
		String defsymSrc = null;
		configMigrated = false;
		replicationMigrated = false;
		try {
			log("Getting mm role from file : "
					+ belongsToSKLM.getAbsolutePath());
			if (belongsToSKLM.exists() && belongsToSKLM.isFile()) {
				in = new FileInputStream(belongsToSKLM);
				srcProps.load(in);
				defsymSrc = (String) srcProps.get("multimasterRole");
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {

			}
		}
		return defsymSrc;
	}

	/**
	 * Copies the master keystore file byte for byte from the old location to the new one. The flag
	 * stops a second copy in the same instance, and a null path or a missing source only logs and
	 * returns.
	 */
	protected void migrateMasterKeystore(String tipInstallPath,
			String wasInstallPath) throws Exception {
		if (masterKeystoreMigrated) {
			log("Master keystore already migrated.");
			return;
		}
		if (tipInstallPath == null) {
			log("Cannot find the location of TIP Server. Skipping truststore migration");
			return;
		}
		if (wasInstallPath == null) {
			log("Cannot find the location of WAS Server. Skipping truststore migration");
			return;
		}
		tipInstallPath = Util.formatPath(tipInstallPath);
		wasInstallPath = Util.formatPath(wasInstallPath);
		String filePath = tipInstallPath
				+ "/products/sklm/keystore/tklmKeystore.jceks";
		File keystoreSrc = new File(filePath);

		// The sklm keystore folder is tried first, and the tklm folder only when that file does
		// not exist.
		if (!keystoreSrc.exists()) {
			filePath = tipInstallPath
					+ "/products/tklm/keystore/tklmKeystore.jceks";
			keystoreSrc = new File(filePath);
		}

		if (!keystoreSrc.isFile()) {
			log("The path " + filePath + " is not present or invalid.");
			return;
		}

		// The target file is created or overwritten; unlike migrateTruststore, no existing target
		// is required.
		filePath = wasInstallPath
				+ "/products/sklm/keystore/tklmKeystore.jceks";
		FileInputStream is = new FileInputStream(keystoreSrc);
		FileOutputStream fos = new FileOutputStream(filePath);
		int b = -1;
		while ((b = is.read()) != -1) {
			fos.write(b);
		}
		// The flag is set once every byte has been written, before the streams are closed.
		masterKeystoreMigrated = true;
		is.close();
		fos.close();
	}

	/**
	 * Method to migrate truststore
	 * 
	 * @param tipInstallPath
	 * @param wasInstallPath
	 */
	protected void migrateTruststore(String tipInstallPath, String wasInstallPath) {
		// Returns without work when the truststore is already done in this instance or when either
		// path is null; later errors are logged, not thrown, and leave the flag false.
		if (truststoreMigrated) {
			log("Truststore already migrated.");
			return;
		}

		if (tipInstallPath == null) {
			log("Cannot find the location of TIP Server. Skipping truststore migration");
			return;
		}
		if (wasInstallPath == null) {
			log("Cannot find the location of WAS Server. Skipping truststore migration");
			return;
		}

		tipInstallPath = Util.formatPath(tipInstallPath);
		wasInstallPath = Util.formatPath(wasInstallPath);
		String filePath = tipInstallPath
				+ "/products/sklm/keystore/tklmTruststore.jceks";
		File truststoreSrc = new File(filePath);

		// The source lookup matches the master keystore's: sklm folder first, tklm folder as
		// fallback.
		if (!truststoreSrc.exists()) {
			filePath = tipInstallPath
					+ "/products/tklm/keystore/tklmTruststore.jceks";
			truststoreSrc = new File(filePath);
		}

		if (!truststoreSrc.isFile()) {
			log("The path " + filePath + " is not present or invalid.");
			return;
		}

		filePath = wasInstallPath
				+ "/products/sklm/keystore/tklmTruststore.jceks";
		File truststoreTgt = new File(filePath);

		// Certificates are merged into an existing target truststore, so a missing target file
		// skips the step.
		if (!truststoreTgt.isFile()) {
			log("The path " + filePath + " is not present or invalid.");
			return;
		}

		try {
			copyCertsFromTKLMToSKLM(truststoreSrc, truststoreTgt);
			truststoreMigrated = true;
		} catch (Throwable t) {
			logException(t);
		}

	}

	/**
	 * Adds each source certificate that is missing from the target truststore and writes the file back. Certificates
	 * are matched by serial number and issuer. Both stores open with TrustStore.getPassword() and
	 * the type in keystoreType.
	 */
	private void copyCertsFromTKLMToSKLM(File truststoreSrc,
			File truststoreTgt) throws Exception {
		FileInputStream is = null;
		FileInputStream fis = null;
		try {

			// Both stores use the same type and password, so a source store that fails to load
			// throws, and the exception reaches migrateTruststore, which logs it.
			KeyStore tklmKeystore = KeyStore.getInstance(keystoreType);
			is = new FileInputStream(truststoreSrc);
			tklmKeystore.load(is, TrustStore.getPassword());

			KeyStore sklmKeystore = KeyStore.getInstance(keystoreType);
			fis = new FileInputStream(truststoreTgt);
			sklmKeystore.load(fis, TrustStore.getPassword());

			// The target's certificates are captured once before the loop, and only they are
			// compared against each source certificate.
			X509Certificate[] sklmCerts = loadAllSKLMCerts(sklmKeystore);

			Enumeration aliases = tklmKeystore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = (String) aliases.nextElement();
				X509Certificate cert = (X509Certificate) tklmKeystore
						.getCertificate(alias);
				// An alias already used in the target gets the suffix _1, so the entry stored
				// under the original alias stays.
				if (!sklmCertPresent(cert, sklmCerts)) {
					if (sklmKeystore.containsAlias(alias)) {
						alias = alias + "_1";
					}
					sklmKeystore.setCertificateEntry(alias, cert);
				} else {
					log("Certificate no. "
							+ cert.getSerialNumber()
							+ " issued by "
							+ cert.getIssuerX500Principal().getName()
							+ " is already present in the store");
				}
			}
			// The target file is both read and rewritten, so its input stream is closed and nulled
			// before the output stream opens, which keeps the finally block from closing it again.
			fis.close();
			fis = null;
			FileOutputStream fos = new FileOutputStream(truststoreTgt);
			try {
				sklmKeystore.store(fos, TrustStore.getPassword());
			} finally {
				fos.close();
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (fis != null) {
				fis.close();
			}
		}

	}

	/**
	 * Two certificates count as the same when their serial numbers compare equal and their issuer
	 * names match as strings; for example, serial 42 from CN=CA matches only another serial 42
	 * from CN=CA.
	 */
	private boolean sklmCertPresent(X509Certificate cert,
			X509Certificate[] sklmCerts) {
		for (int i = 0; i < sklmCerts.length; i++) {
			X509Certificate x509Certificate = sklmCerts[i];
			if (x509Certificate.getSerialNumber().compareTo(
					cert.getSerialNumber()) == 0) {
				if (x509Certificate.getIssuerX500Principal().getName().equals(
						cert.getIssuerX500Principal().getName())) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Collects the certificate stored under each alias of the target store.
	 */
	private X509Certificate[] loadAllSKLMCerts(KeyStore sklmKeystore)
			throws Exception {
		List c = new ArrayList();
		Enumeration aliases = sklmKeystore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			c.add((X509Certificate) sklmKeystore.getCertificate(alias));
		}
		return (X509Certificate[]) c
				.toArray(new X509Certificate[] {});
	}

	/**
	 * @param profile
	 * @param logFilePath
	 * @throws Exception
	 */
	protected void saveMigrationStatus(IProfile profile, String logFilePath)
			throws Exception {
		// Writes migratestatus.properties under the install's migration folder. Its values come
		// from the flags and migrator left by earlier calls on this instance, so it must run after
		// the migration steps.
		String installPath = profile.getInstallLocation();
		String filePath = installPath + "/migration/migratestatus.properties";
		Properties p = new Properties();
		p.setProperty(PropertyConstants.CONFIG_MIGRATED.name(), String.valueOf(configMigrated));
		p
				.setProperty(
						PropertyConstants.REPLICATION_MIGRATED.name(),
						String
								.valueOf(replicationMigrated));
		p.setProperty(PropertyConstants.USER_ROLES_MIGRATED.name(),
				readUserRoleMigStatusFromLog(logFilePath));
		p
				.setProperty(PropertyConstants.TABLES_MIGRATED.name(),
						getMigratedTables());
		p.setProperty(PropertyConstants.TRUST_STR_MIGRATED.name(), String.valueOf(truststoreMigrated));
		p.setProperty(PropertyConstants.MSTR_KEYSTR_MIGRATED.name(), String.valueOf(masterKeystoreMigrated));
		FileOutputStream fos = new FileOutputStream(filePath);
		p.store(fos, "");
		fos.close();
	}

	/**
	 * Joins the finished table names with semicolons, so {A, B, C} gives A;B;C. The result is an
	 * empty string when migrateData has not set a migrator or no table finished.
	 */
	private String getMigratedTables() {
		if (migrator != null) {
			String[] tables = migrator.getFinishedTables();
			String retval = "";
			for (int i = 0; i < tables.length; i++) {
				retval = retval + tables[i];
				if (i < (tables.length - 1)) {
					retval = retval + ";";
				}
			}
			return retval;
		}
		return "";
	}

	private String readUserRoleMigStatusFromLog(String logFilePath) {
		return "true";
	}

	/**
	 * @param args
	 */
	protected void logArgs(String[] args) {
		// Logs each argument, numbered from 1.
		for (int i = 0; i < args.length; i++) {
			log("Arg " + (i + 1) + " = " + args[i]);
		}
	}

	/**
	 * @param profile
	 * @param tklmInstallProperties
	 * @param key
	 * @param logLocation
	 */
	protected void saveMigrationParams(IProfile profile, Properties tklmInstallProperties,
			String key, String logLocation) {
		// Writes migration.properties under the install's migration folder as raw key=value lines,
		// without the escaping Properties.store would add; a missing install property is written
		// as the text null.
		String installPath = profile.getInstallLocation();
		String filePath = installPath + "/migration/migration.properties";

		StringBuffer sb = new StringBuffer();

		String wasHome = profile.getOfferingUserData(PK_WAS_HOME, key);
		// System.setProperty rejects a null value, so the profile must hold a WAS home for this
		// key; migrateRolloverTasks later reads this system property.
		System.setProperty("WAS_HOME", wasHome);

		sb.append(PROP_WAS_HOME).append('=').append(wasHome).append('\n');
		sb.append(TKLM_TIP_HOME).append('=').append(
				tklmInstallProperties.getProperty(TKLM_TIP_HOME)).append('\n');
		sb.append(PROP_WAS_ADMIN_ID).append('=').append(
				tklmInstallProperties.getProperty(TKLM_TIP_ADMIN)).append('\n');
		// Password entries are written with empty values, so this file holds no password value.
		sb.append(PROP_WAS_ADMIN_PASSWORD).append('=').append("").append('\n');
		sb.append(PROP_SKLM_INSTALL_PATH).append('=').append(installPath)
				.append('\n');
		sb.append(PROP_SKLM_ADMIN_USER).append('=').append(
				tklmInstallProperties.getProperty(TKLM_ADMIN)).append('\n');
		sb.append(PROP_SKLM_ADMIN_USER_PASSWORD).append('=').
		   append("").append('\n');
		sb.append(PROP_MIG_LOG_PATH).append('=').append(logLocation).append(
				'\n');
		sb.append(TKLM_VERSION).append('=').append(
				tklmInstallProperties.getProperty(TKLM_VERSION)).append('\n');
		sb.append(PROP_TKLM_DB_PWD).append('=').append("").append('\n');
		sb.append(PROP_KEYSTORE_PWD).append('=').append("").append('\n');
		sb.append(IM_INSTALL_DIR).append('=').append(
				tklmInstallProperties.getProperty(IM_INSTALL_DIR)).append('\n');
		// A write failure is logged and not thrown, so the caller gets no signal that the file is
		// missing.
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(sb.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			logException(e);
		}

	}

	/**
	 * @param tklmInstallProperties
	 */
	protected void printProps(Properties tklmInstallProperties) {
		log("------------------Props Start-----------------------------");
		// Values of keys that isPasswordValue recognises are logged as asterisks.
		for (Enumeration e = tklmInstallProperties.propertyNames(); e
				.hasMoreElements();) {
			String key = (String) e.nextElement();
			String val = isPasswordValue(key) ? "**********"
					: tklmInstallProperties.getProperty(key);
			log(key + "=" + val);
		}
		log("------------------Props End-----------------------------");
	}

	/**
	 * Matches exact, case-sensitive key names against the fixed list of password keys.
	 */
	private boolean isPasswordValue(String key) {
		if (PROP_KEYSTORE_PWD.equals(key) || PROP_TKLM_DB_PWD.equals(key)
				|| PROP_WAS_ADMIN_PASSWORD.equals(key)
				|| SRC_DB_PASSWORD.equals(key) || TGT_DB_PASSWORD.equals(key)
				|| TKLM_ADMIN_PWD.equals(key)
				|| TKLM_TIP_ADMIN_PWD.equals(key)
				|| KEYSTORE_PASSWORD.equals(key)) {
			return true;
		}
		return false;
	}

	/**
	 * @param tklmInstallProperties
	 * @throws Exception
	 */
	protected void migrateData(Properties tklmInstallProperties)
			throws Exception {

		// The source counts as having a usable keystore when its version starts with 2.5 through
		// 4.0.0. For older versions, KEYSTORE_FILE_PATH must name a regular file, and
		// loadDataSourceProperties sets that path only for versions starting with 1.0 or 2.0.
		String tklmVersion = tklmInstallProperties.getProperty("TKLM_VERSION");
		boolean isValidKS = isSKLMV25(tklmVersion)
				|| isSKLMV26(tklmVersion)
				|| isSKLMV27(tklmVersion)
				|| isSKLMV30(tklmVersion)
				|| isSKLMV301(tklmVersion)
				|| isSKLMV40(tklmVersion)
				|| isValidKeystore(tklmInstallProperties
						.getProperty(PropertyConstants.KEYSTORE_FILE_PATH.name()));

		if (!isValidKS) {
			log("Could not find the keystore location or a valid keystore does not exist. Skipping data migration");
			return;
		}

		log("Migrate data from version " + tklmVersion);
		if (isTKLMV1(tklmVersion)) {
			migrator = new V10ToV25Migrator(tklmInstallProperties);
			log("Started data migration from V1 to V41");
			// Each migrator gets the shared log stream before migrate, so its output lands in the
			// same log.
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V1 to V41");
		}

		else if (isSKLMV30(tklmVersion)) {
			migrator = new V30ToV301Migrator(tklmInstallProperties);
			log("Started data migration from V30 to V41");
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			if (tklmVersion.startsWith("3.0.0.0")) {
				migrator.handleTimestampChanges();
			}
			log("Completed data migration from V30 to V41");
		}

		else if (isSKLMV301(tklmVersion)) {
			migrator = new V301ToV40Migrator(tklmInstallProperties);
			log("Started data migration from V301 to V41");
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V301 to V41");
		}
		
		else if (isSKLMV40(tklmVersion)) {
			migrator = new V40ToV41Migrator(tklmInstallProperties);
			log("Started data migration from V40 to V41");
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V40 to V41");
		}

		else if (isSKLMV27(tklmVersion)) {
			migrator = new V27ToV30Migrator(tklmInstallProperties);
			log("Started data migration from V27 to V41");
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			migrator.handleTimestampChanges();
			log("Completed data migration from V27 to V41");
		}

		else if (isSKLMV26(tklmVersion)) {
			migrator = new V26ToV27Migrator(tklmInstallProperties);
			log("Started data migration from V26 to V41");
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			migrator.handleTimestampChanges();
			log("Completed data migration from V26 to V41");
		} else if (isSKLMV25(tklmVersion)) {
			migrator = new V25ToV26Migrator(tklmInstallProperties);
			log("Started data migration from V25 to V41");
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			migrator.handleTimestampChanges();
			log("Completed data migration from V25 to V41");
		} else {
			migrator = new V20ToV25Migrator(tklmInstallProperties);
			log("Started data migration from V2 to V41");
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateRolloverTasks(tklmInstallProperties
					.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V2 to V41");
		}
	}

	/**
	 * True only for a non-blank path that names an existing regular file; a directory gives false.
	 */
	private boolean isValidKeystore(String filePath) {
		if (filePath == null || filePath.trim().length() == 0) {
			return false;
		}
		File file = new File(filePath);
		if (file.isFile())
			return true;
		return false;
	}

	/*
	 * Method to migrate property file properties from TIP to WAS
	 * 
	 * @param productInstallPath
	 * 
	 * @param wasInstallPath
	 */
	protected void migrateConfigData(String productInstallPath,
			String wasInstallPath) {
		// Both flags start false and each is set only after its step completes, so an exception
		// leaves the failed step, and any step after it, reported as not migrated.
		configMigrated = false;
		replicationMigrated = false;
		String filePath = null;
		InputStream in = null;
		InputStream fis = null;
		FileOutputStream fos = null;

		try {
			// The source config is SKLMConfig.properties under the product path, or else
			// TKLMgrConfig.properties in the tklm folder.
			filePath = Util.formatPath(productInstallPath)
					+ "/products/sklm/config/SKLMConfig.properties";

			File configFileSrc = new File(filePath);
			if (!configFileSrc.exists()) {
				configFileSrc = new File(Util.formatPath(productInstallPath)
						+ "/products/tklm/config/TKLMgrConfig.properties");
			}

			if (configFileSrc.exists() && configFileSrc.isFile()) {
				Properties srcProps = new Properties();
				Properties tgtProps = new Properties();

				// The target file must exist, because it is opened for reading before being
				// rewritten; a missing target throws, and the exception is logged.
				filePath = Util.formatPath(wasInstallPath)
						+ "/products/sklm/config/SKLMConfig.properties";
				File configFileTgt = new File(filePath);

				in = new FileInputStream(configFileSrc);
				fis = new FileInputStream(configFileTgt);

				srcProps.load(in);
				tgtProps.load(fis);

				// The source properties, edited with a few values taken from the target, replace
				// the whole target file, so target keys not carried over are dropped.
				updateConfigProperties(srcProps, tgtProps);

				fos = new FileOutputStream(configFileTgt);
				srcProps.store(fos, "");
				fos.close();
				fos = null;
			}
			// This line is also reached when no source config file exists, so the flag reports
			// true in that case.
			configMigrated = true;

			filePath = Util.formatPath(productInstallPath)
					+ "/products/sklm/config/ReplicationSKLMConfig.properties";
			File replicationFile = new File(filePath);
			if (!replicationFile.exists()) {
				replicationFile = new File(
						Util.formatPath(productInstallPath)
								+ "/products/tklm/config/ReplicationTKLMgrConfig.properties");
			}

			// Replication settings are copied unchanged, and the target file is created or
			// overwritten.
			if (replicationFile.isFile()) {
				Properties replicationProps = new Properties();
				fis = new FileInputStream(replicationFile);
				replicationProps.load(fis);

				filePath = Util.formatPath(wasInstallPath)
						+ "/products/sklm/config/ReplicationSKLMConfig.properties";

				File waasReplicationFile = new File(filePath);
				fos = new FileOutputStream(waasReplicationFile);
				replicationProps.store(fos, "");
				fos.close();
				fos = null;
			}
			replicationMigrated = true;
		} catch (Exception e) {
			logException(e);
		} finally {
			// Closing errors are ignored; each stream is closed only while still open, since the
			// write paths null fos after closing it.
			try {
				if (in != null)
					in.close();
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				// no handling required
			}

		}

	}

	/**
	 * Replaces the REPL_PASSWD_PROPERTY value with the result of migrateKSPassword when that key
	 * is present; otherwise the properties are left alone.
	 */
	private void updateReplicationConfigProps(
			Properties replicationProps) throws KLMException {
		InputStream is = null;
		String val = replicationProps
				.getProperty(REPL_PASSWD_PROPERTY);
		if (val != null) {
			val = migrateKSPassword(val);
			replicationProps
					.setProperty(
							REPL_PASSWD_PROPERTY,
							val);
		}
	}

	private void updateConfigProperties(Properties srcProps,
			Properties tgtProps) throws KLMException {
		InputStream is = null;
		String val;
		// Settings removed here are not carried into the new config.
		srcProps.remove("config.IKEV2SERVER.SATimeout");
		srcProps.remove("config.IKEV2SERVER.CCSTimeout");
		srcProps.remove("config.keystore.IKEV2SERVER.certalias");
		srcProps.remove("device.AutoPendingAutoDiscovery");
		srcProps.remove("device.enableMachineAffinity");
		srcProps.remove("drive.acceptUnknownDrives");
		srcProps.remove("ds8k.acceptUnknownDrives");
		srcProps.remove("tklm.internal.gui.jagworkflow");
		srcProps.remove("tklm.internal.gui.lto4workflow");
		
		/* Remove the phrases for MULTI MASTER */
		srcProps.remove("multimasterSetupState");
		srcProps.remove("multimasterRole");
		srcProps.remove("multimasterPrimary");
		srcProps.remove("multimasterStandbys");
		srcProps.remove("multimasterNodes");
		
		// The audit file name is replaced only when the source has the key: the target's value is
		// used if set, else logs/audit/sklm_audit.log.
		if(srcProps.containsKey("Audit.handler.file.name")){
			val = (String) tgtProps.get("Audit.handler.file.name");
			if (val == null) {
				val = "logs/audit/sklm_audit.log";
			}
			srcProps.setProperty("Audit.handler.file.name", val);
		}
		// Each listener port is checked by getValidPort; for example, a source KMIP port of 80, or
		// one that is not a number, becomes 5696.
		srcProps.put("KMIPListener.ssl.port", getValidPort(srcProps,
				"KMIPListener.ssl.port", kmipSSLPort));

		srcProps
				.put("TransportListener.ssl.port", getValidPort(srcProps,
						"TransportListener.ssl.port", ippSSLPort));
		srcProps.put("TransportListener.tcp.port", getValidPort(srcProps,
				"TransportListener.tcp.port", ippTCPPort));

		// The agent port follows the target when the target sets one; otherwise the source value
		// stays.
		String wasAgentSslPort = (String) tgtProps
				.get("AgentListener.ssl.port");
		if (wasAgentSslPort != null) {
			srcProps.put("AgentListener.ssl.port", wasAgentSslPort);
		}

		// Algorithm and size keep the source values and fall back to AES and 256 only when
		// missing.
		val = (String) srcProps.get("deviceTypeMasterKeyAlgorithm");
		if (val == null) {
			val = "AES";
		}
		srcProps.put("deviceTypeMasterKeyAlgorithm", val);

		val = (String) srcProps.get("deviceTypeMasterKeySize");
		if (val == null) {
			val = "256";
		}
		srcProps.put("deviceTypeMasterKeySize", val);

		// Values from here on are fixed and overwrite whatever the source held.
		srcProps.put("stopAgentInvocation", "true");
		srcProps
				.put("Transport.ssl.vulnerableciphers.patterns",
						"_RC4_,RSA_EXPORT,_DES_");
		srcProps.put("config.hash.algo", "SHA-1");
		srcProps.put("tklm.lockout.enable", "true");

		srcProps.put("tklm.lockout.attempts", "3");
		srcProps.put("displaySecretTags", "true");

		srcProps.setProperty("user.gui.init.config", "true");
		srcProps.setProperty("config.keystore.name", "defaultKeyStore");
		
		// This fixed value is written as given, replacing any source value.
		srcProps.setProperty("tklm.ts.password", "BBB716F1FA758BAC0A64CBFF03C7"+
				   "1FDF2520FF2D1CEF0D1C2D202E0F302300341A0C");
		// The encryption password and the PKCS11 pin each pass through migrateKSPassword when
		// present; having a pin also sets useMasterKeyInHSM to true.
		String enc_passwd = srcProps.getProperty(PROP_ENCRYPTION_PASSWORD);
		String pkcs_passwd = srcProps.getProperty(PROP_PKCS11_OBFUSCATED_PIN);
		if (enc_passwd != null) {
			enc_passwd = migrateKSPassword(enc_passwd);
			srcProps.setProperty(PROP_ENCRYPTION_PASSWORD, enc_passwd);
		}
		if (pkcs_passwd != null) {
			pkcs_passwd = migrateKSPassword(pkcs_passwd);
			srcProps.setProperty(PROP_PKCS11_OBFUSCATED_PIN, pkcs_passwd);
			srcProps.setProperty(PROP_USE_HSM, "true");
		}
	}

	/**
	 * Passes the stored value to MigrationPasswordHandler.op1; if that throws, the input is
	 * returned unchanged, so callers cannot tell whether it was converted.
	 */
	private String migrateKSPassword(String enc_passwd)
			throws KLMException {
		InputStream is;
		MigrationPasswordHandler mph = new MigrationPasswordHandler();
		try {
			enc_passwd = mph.op1(enc_passwd);
		} catch (Exception e) {
			// keep the original value if it cannot be converted
		}
		return enc_passwd;
	}

	/**
	 * Builds the migration Properties in three steps: profile user data, then the details file for
	 * the detected version, then the remap to SRC_ and TGT_ keys, which needs the keys the details
	 * file added. Properties.setProperty rejects null, so each profile value read here must be
	 * present.
	 */
	protected Properties loadTKLMInstallValues(IProfile profile, String key) throws Exception {
		String TKLMVersion = profile.getOfferingUserData(PK_TKLM_VERSION, key);
		
		log("tklmVersion : " + TKLMVersion);
		String TIPPath = profile.getOfferingUserData(PK_TKLM_TIP_HOME, key);
		
		log("tipHome : " + TIPPath);
		String TIPUser = profile.getOfferingUserData(PK_WAS_ADMIN_ID, key);
		
		log("tipAdmin : " + TIPUser);
		String TIPPassword = profile.getOfferingUserData(PK_WAS_ADMIN_PASSWORD,
				key);
		
		// Passwords are logged only as asterisks.
		log("tipPwd : *****");
		String TKLMUser = profile.getOfferingUserData(PK_SKLM_ADMIN_USER, key);
		
		log("tklmAdmin : " + TKLMUser);
		String TKLMPassword = profile.getOfferingUserData(PK_SKLM_ADMIN_PASSWORD,
				key);
		
		log("tklmPwd : *****");
		Properties props = new Properties();
		props.setProperty(TKLM_VERSION, TKLMVersion);
		
		
		props.setProperty(TKLM_TIP_HOME, TIPPath);
		props.setProperty(TKLM_TIP_ADMIN, TIPUser);
		props.setProperty(TKLM_TIP_ADMIN_PWD, TIPPassword);
		props.setProperty(TKLM_ADMIN, TKLMUser);
		props.setProperty(TKLM_ADMIN_PWD, TKLMPassword);
		log("loading DB2 details");
		loadInstalledDB2Details(props);
		log("loading Datasource properties");
		loadDataSourceProperties(props, profile, key);
		log("Returning properties");
		return props;
	}

	/**
	 * Renames details-file keys to connection keys. Source keys are remapped before the current
	 * install's details file is merged, because that file uses the same key names and would
	 * otherwise supply the source values.
	 */
	private void loadDataSourceProperties(Properties props, IProfile profile, String key)
			throws Exception {
		// check if the SRC_DB_SCHEMA is given in install properties of MIG,
		// this happens when we
		// actually run the migration from domain managed machines
		Properties installProps = getInstallProperties();
		// When sklmInstall.properties names SRC_DB_SCHEMA, that schema is used and DB2ADMIN sets
		// only the user; otherwise DB2ADMIN serves as both the user and the schema.
		if (installProps != null
				&& installProps.getProperty("SRC_DB_SCHEMA") != null) {
			log("source schema name is provided");
			reMapProperty(props, DB2ADMIN, new String[] { PropertyConstants.SRC_DB_USER.name() }, false);
			String name = installProps.getProperty("SRC_DB_SCHEMA");
			props.setProperty(PropertyConstants.SRC_DB_SCHEMA.name(), name);

		} else {
			log("property SRC_DB_SCHEMA is not defined in install properties, continuing with the migration");
			reMapProperty(props, DB2ADMIN, new String[] { PropertyConstants.SRC_DB_USER.name(),
					PropertyConstants.SRC_DB_SCHEMA.name() }, false);
		}

		String tklmVersion = props.getProperty(TKLM_VERSION);

		reMapProperty(props, DB2DBNAME, new String[] { PropertyConstants.SRC_DB_NAME.name() }, false);
		reMapProperty(props, DB2ADMIN, new String[] { PropertyConstants.SRC_DB_USER.name(),
				PropertyConstants.SRC_DB_SCHEMA.name() }, false);
		reMapProperty(props, DB2PORTSTART, new String[] { PropertyConstants.SRC_DB_PORT.name() }, false);

		// Merging the current install's details brings back the details-file keys, which are then
		// moved to the TGT_ keys; if that file cannot be read, the TGT_ keys stay unset.
		props.putAll(loadSKLMDB2Properties());
		reMapProperty(props, DB2DBNAME, new String[] { PropertyConstants.TGT_DB_NAME.name() }, false);
		reMapProperty(props, DB2ADMIN, new String[] { PropertyConstants.TGT_DB_USER.name(),
				PropertyConstants.TGT_DB_SCHEMA.name() }, false);
		reMapProperty(props, DB2PORTSTART, new String[] { PropertyConstants.TGT_DB_PORT.name() }, false);
		// Only the target password is decrypted during its remap.
		reMapProperty(props, DB2ADMINPWD, new String[] { PropertyConstants.TGT_DB_PASSWORD.name() }, true);
		log("reMapProperty completed.");

		// Both databases are reached on the loopback address, whatever host the details files may
		// hold.
		props.setProperty(PropertyConstants.SRC_DB_HOST.name(), "127.0.0.1");
		props.setProperty(PropertyConstants.TGT_DB_HOST.name(), "127.0.0.1");
		// load source password

		log("setting source DB password.");
		// The source password comes from the profile and is decrypted with EncryptionUtils.
		props.setProperty(PropertyConstants.SRC_DB_PASSWORD.name(), EncryptionUtils.decrypt(profile
				.getOfferingUserData(PK_TKLM_DB_PWD, key)));

		
		// Only versions starting with 1.0 or 2.0 get a keystore password and file path, which
		// migrateData's keystore check needs; a null path is stored as empty, which
		// isValidKeystore treats as invalid.
		if (tklmVersion.startsWith("1.0") || tklmVersion.startsWith("2.0")) {
			log("setting Keystore password.");
			log("PK_TKLM_KEYSTORE_PWD : *****");
			props.setProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), EncryptionUtils.decrypt(profile
					.getOfferingUserData(PK_TKLM_KEYSTORE_PWD, key)));
			log("Retrieving keystore file.");
			String keystorePath = getKeystoreFilePath(props);
			log("keystorePath" + keystorePath);
			if (keystorePath == null) {
				keystorePath="";
			}
			props.setProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), keystorePath);
		}

	}

	/**
	 * Returns null when the file is absent; a load failure returns an empty or partly filled
	 * Properties.
	 */
	private Properties getInstallProperties() {
		String tempDir = getTempDir();
		Properties sklmInstallProps = null;
		File sklmInstallPropsFile = new File(tempDir, "sklmInstall.properties");
		if (!sklmInstallPropsFile.isFile()) {
			log("properties file doesnt exist, continuing with the migration on normal machines");
			return sklmInstallProps;
		}
		log("properties file exist, setting right source schema name for migration on domain managed machines");
		sklmInstallProps = new Properties();
		try {
			sklmInstallProps.load(new FileInputStream(sklmInstallPropsFile));
		} catch (Exception e) {
			log("problems occured in loading install properties file");
			e.printStackTrace();
		}
		return sklmInstallProps;
	}

	/**
	 * On Windows the temp folder comes from the temp environment variable; elsewhere it comes from
	 * java.io.tmpdir.
	 */
	private static String getTempDir() {

		String tempDir = null;
		if (Util.isWindows()) {
			tempDir = System.getenv("temp");
		} else {
			tempDir = System.getProperty("java.io.tmpdir");
		}

		return tempDir;

	}

	/**
	 * Reads the first KMT_KEYSTR row: its type replaces keystoreType, with JCEKS used when the
	 * type is blank, and its location is returned. A missing connection, no row or any error gives
	 * null.
	 */
	private String getKeystoreFilePath(Properties tklmProperties) {
		try {
			Connection conn = getConnection(tklmProperties, true);
			if (conn != null) {
				ResultSet rs = conn.createStatement().executeQuery(
						"Select KEYSTORETYPE, KEYSTORELOCATION from KMT_KEYSTR");
				if (rs.next()) {
					keystoreType = rs.getString(1);
					if (keystoreType == null
							|| keystoreType.trim().length() == 0) {
						keystoreType = DEFAULT_KEYSTORE_TYPE;
					}
					return rs.getString(2);
				}
			} else {
				log(Messages.ERR_CANT_GET_KEYSTORE_LOCATION);
			}

		} catch (Exception e) {
			logException(e);
		}
		return null;
	}

	/**
	 * Reads the current install's details file; any failure gives an empty Properties, so the TGT_
	 * keys simply stay unset.
	 */
	private Properties loadSKLMDB2Properties() {
		try {
			return getDB2Properties(DB_DETAILS_DIR_SKLM_CURRENT, null);
		} catch (Exception e) {
			return new Properties();
		}
	}

	/**
	 * Removes oldKey and copies its value, decrypted when asked, to every new key. For example,
	 * DB2PORTSTART=50000 with new key SRC_DB_PORT leaves SRC_DB_PORT=50000 and no DB2PORTSTART. A
	 * missing old key changes nothing.
	 */
	private void reMapProperty(Properties props, String oldKey,
			String[] newKeys, boolean decrypt) {
		String val = (String) props.remove(oldKey);
		// Values that are to be decrypted are masked in the log.
		log("OldKey : " + oldKey + ", val : " + (decrypt ? "*****" : val));
		
		if (val != null) {
			log("val is not null ");
			if (decrypt) {
				val = EncryptionUtils.decrypt(val);
			}

			for (int i = 0; i < newKeys.length; i++) {
				log("newKeys[i] : " + newKeys[i]);
				props.setProperty(newKeys[i], val);
			}
		}
	}

	protected void loadInstalledDB2Details(Properties props) throws Exception {
		Properties detailsProps = null;
		String version = props.getProperty(TKLM_VERSION);

		// The folder follows the version prefix; a version matching none of the prefixes, for
		// example 2.0.1, uses the V2 folder.
		boolean isV1 = isTKLMV1(version);
		String dirPath = null;
		
		log("Version detected :  " + version);

		if (isV1) {
			dirPath = DB_DETAILS_DIR_PATH_V1;
			log("Version V1 detected :  ");
		} else if (isSKLMV25(version)) {
			dirPath = DB_DETAILS_DIR_PATH_V25;
			log("Version V25 detected :  ");
		} else if (isSKLMV26(version)) {
			dirPath = DB_DETAILS_DIR_PATH_V26;
			log("Version V26 detected :  ");
		} else if (isSKLMV27(version)) {
			dirPath = DB_DETAILS_DIR_PATH_V27;
			log("Version V27 detected :  ");
		} else if (isSKLMV30(version)) {
			dirPath = DB_DETAILS_DIR_PATH_V30;
			log("Version V30 detected :  ");
		} else if (isSKLMV301(version)) {
			dirPath = DB_DETAILS_DIR_PATH_V301;
			log("Version V301 detected :  ");

		} else if (isSKLMV40(version)) {
			dirPath = DB_DETAILS_DIR_PATH_V40;
			log("Version V40 detected :  ");

		} else {
			dirPath = DB_DETAILS_DIR_PATH_V2;
			log("Version V20 detected :  ");
		}
		// OLD_DB_INSTANCE_HOME is the first fallback home when the source folder is found neither
		// at the root nor under HOME.
		detailsProps = getDB2Properties(dirPath, OLD_DB_INSTANCE_HOME);

		log(" Props -> " + detailsProps);
		log("Merging properties to Prop1 object. ");
		// Detail keys are merged on top of props, so a detail key equal to an existing key
		// replaces its value.
		props.putAll(detailsProps);
	}

	/**
	 * Locates and parses the details file. On Windows the path is
	 * SystemDrive/dirPath/db2srcit.txt. Elsewhere it is /dirPath if that folder exists, else HOME
	 * followed by /dirPath, and if that is not a folder either, dir2 or DB_INSTANCE_HOME in that
	 * order as the base. For example, dirPath sklm30properties with no /sklm30properties and
	 * HOME=/home/u gives /home/u/sklm30properties/db2unix.srcit.
	 */
	private Properties getDB2Properties(String dirPath, String dir2)
			throws Exception {
		InputStream in = null;
		Properties addProps = null;
		
		String db2DetailsFile;
		String db2DetailsDir = dirPath;
		
		if(Util.isWindows()) {
			log("Windows system found.");
			String systemDrive = System.getenv("SystemDrive");
			log("System drive :" + systemDrive);

			db2DetailsFile = systemDrive + "/" + dirPath + "/"
					+ DB_DETAILS_FILE;
			log("db2DetailsFile :" + db2DetailsFile);

		}
		else{

			// check if db2unix.srcit exist or not on Linux
			log("Non-Windows system found ");
			dirPath = "/" + dirPath;
			db2DetailsDir = dirPath;
			log("db2DetailsDir : "+db2DetailsDir);
			if (!new File(db2DetailsDir).isDirectory()) {
				log("Not found or not a directory: " + db2DetailsDir);
				String home = System.getenv("HOME");

				// fall back from the user's home to the given instance home
				File f = new File(home + dirPath);
				// When neither fallback is set, the HOME path is kept even if it is not a folder,
				// and reading the file then fails.
				if (!f.isDirectory() && dir2 != null) {
					home = dir2;
				} else if (!f.isDirectory() && DB_INSTANCE_HOME != null) {
					home = DB_INSTANCE_HOME;
				}
				db2DetailsDir = home + db2DetailsDir;
				log("db2DetailsDir : "+db2DetailsDir);
			}
			db2DetailsFile =  db2DetailsDir + "/"
			+ DB_LINUX_DETAILS_FILE;
			log("db2DetailsDir : "+db2DetailsDir);
		
		}
		addProps = new Properties();
		try {
			log("Reading file : "+db2DetailsDir);
			in = new FileInputStream(db2DetailsFile);
			log("Stream created for file : "+db2DetailsDir);
			StringBuffer sb = new StringBuffer();
			int b = -1;

			// Each byte becomes one char, so the file is read as single-byte text.
			while ((b = in.read()) != -1) {
				sb.append((char) b);
			}

			String str = sb.toString();
			// Only a file that starts with the prefix is stripped, and then every occurrence is
			// removed, so export A=1 on each line becomes A=1. The prefix has no regex special
			// characters, so replaceFirst matches it literally.
			if (str.startsWith(EXPORT)) {
				while (str.indexOf(EXPORT) != -1) {
					str = str.replaceFirst(EXPORT, "");
				}
			}
			log("loading db2 details to properties.");
			addProps.load(new ByteArrayInputStream(str.getBytes()));

		} catch (Exception e) {
			// Any open or read failure is rethrown as a new Exception whose message names the
			// expected file path.
			log("DB2 details file not found : "+db2DetailsDir);
			throw new Exception(NLS.bind(Messages.ERR_NO_DB2_DETAILS_FILE, new String[] {db2DetailsFile}));
		} finally {
			log("Closing stream ");
			if (in != null) {
				in.close();
			}
		}
		log("Returning props");
		return addProps;
	}

	private boolean isTKLMV1(String tklmVersion) {
		if (tklmVersion == null || tklmVersion.trim().length() == 0) {
			return false;
		}
		return tklmVersion.startsWith("1.");
	}

	private boolean isSKLMV25(String TKLMVersion) {
		if (TKLMVersion == null || TKLMVersion.trim().length() == 0) {
			return false;
		}
		return TKLMVersion.startsWith("2.5");
	}

	private boolean isSKLMV26(String TKLMVersion) {
		if (TKLMVersion == null || TKLMVersion.trim().length() == 0) {
			return false;
		}
		return TKLMVersion.startsWith("2.6");
	}

	private boolean isSKLMV27(String TKLMVersion) {
		if (TKLMVersion == null || TKLMVersion.trim().length() == 0) {
			return false;
		}
		return TKLMVersion.startsWith("2.7");
	}

	private boolean isSKLMV30(String TKLMVersion) {
		if (TKLMVersion == null || TKLMVersion.trim().length() == 0) {
			return false;
		}
		return TKLMVersion.startsWith("3.0.0");
	}

	private boolean isSKLMV301(String TKLMVersion) {
		if (TKLMVersion == null || TKLMVersion.trim().length() == 0) {
			return false;
		}
		return TKLMVersion.startsWith("3.0.1");
	}

	private boolean isSKLMV40(String TKLMVersion) {
		if (TKLMVersion == null || TKLMVersion.trim().length() == 0) {
			return false;
		}
		return TKLMVersion.startsWith("4.0.0");
	}

	/**
	 * Recreates scheduled rollover tasks from migration/scheduledTasks.txt by running
	 * recreatetask.bat or recreatetask.sh from migration/bin. It passes the WAS_HOME system
	 * property set by saveMigrationParams, the admin user, the decrypted password, the task file,
	 * a log path and the install path. A missing task file skips the step.
	 */
	protected void migrateRolloverTasks(Properties props, String SKLMInstallPath)
			throws Exception {
		
		log("Starting migration of rollover tasks...");
		
		String cmdString = null;
		String recreateRolloverLog = "";
		String rolloverFile = "scheduledTasks.txt";
		
		String tklmPath = "";
		String batFile = "";
		
		String TKLMVersion = props.getProperty(TKLM_VERSION);
		
		String migDir = SKLMInstallPath + File.separator
				+ "migration";
		
		String migBinDir = migDir + File.separator + "bin" + File.separator;

		String path = migDir + File.separator + rolloverFile;
		
		File rollOverFile = new File(path);

		if (rollOverFile != null && rollOverFile.isFile()) {
												
			recreateRolloverLog = migDir + File.separator
					+ "recreateRolloverMigScript.log";
			
			
			log("Rollover tasks migration log - " + recreateRolloverLog);
	
			String wasHome = System.getProperty("WAS_HOME");
			String user = props.getProperty(TKLM_ADMIN);
			String password = EncryptionUtils.decrypt(props
					.getProperty(TKLM_ADMIN_PWD));
			// Backslashes become forward slashes in the file arguments.
			String rolloverFileU = path.replace('\\', '/');
			String recreateRolloverLogU = recreateRolloverLog.replace('\\', '/');
			
			// On Windows, the whole command after cmd /c is wrapped in an extra pair of quotes so
			// each quoted path keeps its quotes; other systems quote each argument with shellQuote
			// for /bin/sh.
			if (System.getProperty("os.name").startsWith("Win")) { // For windows
				batFile = "recreatetask.bat";
				tklmPath = " \"" + wasHome + "\" " + user + " " + password + " \""
						+ rolloverFileU + "\" \"" + recreateRolloverLogU + "\" \"" + SKLMInstallPath + "\"";
				cmdString = "cmd /c \"\"" + migBinDir + batFile + "\"" + tklmPath + "\"";
			} 
			else { // For unix
				batFile = "recreatetask.sh";
				tklmPath = " " + shellQuote(wasHome) + " " + shellQuote(user) + " " + shellQuote(password) + " "
						+ shellQuote(rolloverFileU) + " " + shellQuote(recreateRolloverLogU) + " " + shellQuote(SKLMInstallPath);
				cmdString = shellQuote(migBinDir + batFile) + tklmPath;
			}
			log("Recreating rollover tasks...");
			try {
				log("Executing command");
				// Errors are ignored twice, through ignoreErrors and through the empty catch, so a
				// failed script shows only in the logs.
				executeCmd(cmdString, migDir, recreateRolloverLogU, true);
			} catch (Exception e) {
			}
			log("Finished migrating rollover tasks");
		} else {
			log("File "+path+" not exist, skipping roll over migration.");
		}
	}

	/**
	 * Chooses the Windows or the shell runner by os.name; both apply the same success rule.
	 */
	public boolean executeCmd(String cmd, String workingDirName, String logFileName, boolean ignoreErrors) throws Exception {
		String methodName = "executeCmd";
		if (isWindows()) {
			return executeCmdWin(cmd, workingDirName, logFileName, ignoreErrors);
		} else {
			return executeCmdUnix(cmd, workingDirName, logFileName, ignoreErrors);
		}
	}

	public boolean executeCmdWin(String cmd, String workingDirName, String logFileName, boolean ignoreErrors) throws Exception {
		String methodName = "executeCmdWin";
		String lineSeparator = System.getProperty("line.separator");
		Runtime r = Runtime.getRuntime();
		String buffer = null;
		BufferedReader input = null;
		BufferedReader errIn = null;
		StringBuffer outPutMsg = new StringBuffer("");
		int counter = 0;
		StringBuffer errorMsgBuffer = new StringBuffer("");

		int retValue = -1;
		int counterVar = -1;
		Process proc = null;
		boolean retval = false;
		try {
					
			// Runtime.exec(String) splits the command on whitespace and starts it directly,
			// without a shell.
			proc = r.exec(cmd);
			InputStream iStr = proc.getInputStream();
			InputStream eStr = proc.getErrorStream();
			input = new BufferedReader(new InputStreamReader(iStr));
			buffer = input.readLine();
						
			while (buffer != null) {
				log(buffer);
				// the script reports success by printing Return=0
				if(buffer.contains("Return=0") == true) {
					counterVar = 0;
				}
				outPutMsg = outPutMsg.append(lineSeparator).append(buffer);
				buffer = input.readLine();
			}
			// need to clean up open streams
			input.close();
			buffer = null;
			
			outPutMsg = new StringBuffer("");
			errIn = new BufferedReader(new InputStreamReader(eStr));
			buffer = errIn.readLine();
			while (buffer != null) {
				log(buffer);
				outPutMsg = outPutMsg.append(lineSeparator).append(buffer);
				buffer = errIn.readLine();
			}
			// need to clean up open streams
			errIn.close();
			
			retValue = proc.waitFor();
			// An exit value of 1 is logged as a failed fork, but the outcome is still decided
			// below.
			if (proc.exitValue() == 1) {
				errorMsgBuffer = errorMsgBuffer
						.append(methodName)
						.append(" - The forking failed...");
				log(errorMsgBuffer.toString());
			}
		} catch(Exception e) {
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		} catch (Throwable t) {
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		} 
		// Exit 0 together with a Return=0 line returns true. Otherwise, with ignoreErrors false, a
		// nonzero exit throws, and so does a zero exit without a Return=0 line; with ignoreErrors
		// true the method returns true. For example, exit 0 with no Return=0 line and ignoreErrors
		// false reaches the third branch and throws.
		if((retValue == 0) && (counterVar == 0)) {
			errorMsgBuffer = new StringBuffer().append(methodName)
					.append(" - retValFromProcess=").append(retValue)
					.append(" retValFromScript=").append(counterVar);
			log(errorMsgBuffer.toString());
			retval = true;
			return retval;
		} else if((ignoreErrors == false) && (retValue != 0)) {
			errorMsgBuffer = new StringBuffer().append(methodName)
					.append(" - retValFromProcess=").append(retValue)
					.append(" retValFromScript=").append(counterVar);
			log(errorMsgBuffer.toString());
			retval = false;
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		} else if((counterVar != 0) && (ignoreErrors == false)) {
			errorMsgBuffer = new StringBuffer().append(methodName)
					.append(" - ").append(" retValFromScript=")
					.append(counterVar);
			log(errorMsgBuffer.toString());
			retval = false;
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		}
		return true;
		
	}
	/**
	 * Runs the command through /bin/sh -c in workingDirName, so the quoting added by shellQuote is
	 * honoured.
	 */
	public boolean executeCmdUnix(String cmd, String workingDirName, String logFileName, boolean ignoreErrors) throws Exception {
		
		String methodName = "executeCmdUnix";
		String lineSeparator = System.getProperty("line.separator");
		Runtime r = Runtime.getRuntime();
		BufferedReader input = null;
		BufferedReader errIn = null;
		StringBuffer buffer = new StringBuffer("");
		StringBuffer outPutMsg = new StringBuffer("");
		StringBuffer errorMsgBuffer = new StringBuffer("");
		String buffer2 = null;
		int counter = 0;
		int retValue = -1;
		int counterVar = -1;
		Process proc = null;
		String[] cmds = new String[3];
		cmds[0] = "/bin/sh";
		cmds[1] = "-c";
		cmds[2] = cmd;
		boolean retval = false;
		InputStream iStr = null;
		try {
			File workingDirFile = new File(workingDirName);
			proc = r.exec(cmds, null, workingDirFile);
	
			iStr = proc.getInputStream();
			InputStream eStr = proc.getErrorStream();
			// stderr is drained on its own thread, so a command that fills that pipe cannot block the
			// read of stdout below; its lines are still logged after those of stdout
			FutureTask<byte[]> errorBytes = new FutureTask<byte[]>(eStr::readAllBytes);
			new Thread(errorBytes).start();
			input = new BufferedReader(new InputStreamReader(iStr));
			buffer2 = input.readLine();
			while (buffer2 != null) {
				log(buffer2);
				// the script reports success by printing Return=0
				if(buffer2.contains("Return=0") == true) {
					counterVar = 0;
				}
				outPutMsg = outPutMsg.append(lineSeparator).append(buffer2);
				buffer2 = input.readLine();
			}
			// need to clean up open streams
			input.close();
			
			buffer2 = null;
			
			outPutMsg = new StringBuffer("");
			// get waits until the reader thread has read all of stderr, and only then are its
			// lines logged.
			errIn = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(errorBytes.get())));
			buffer2 = errIn.readLine();
			while (buffer2 != null) {
				log(buffer2);
				outPutMsg = outPutMsg.append(lineSeparator).append(buffer2);
				buffer2 = errIn.readLine();
			}
			// need to clean up open streams
			errIn.close();
			
			// Both output streams have been read to their end before waitFor, which returns the
			// exit value tested below.
			retValue = proc.waitFor();
			
			if (proc.exitValue() == 1) {
				errorMsgBuffer = errorMsgBuffer
						.append(methodName)
						.append(" - The forking failed...");
				log(errorMsgBuffer.toString());
			}
		} catch (Exception e) {
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		}
		// The outcome follows the same rules as executeCmdWin.
		if((retValue == 0) && (counterVar == 0)) {
			errorMsgBuffer = new StringBuffer().append(methodName)
					.append(": retValFromProcess=").append(retValue)
					.append(" retValFromScript=").append(counterVar);
			log(errorMsgBuffer.toString());
			retval = true;
			return retval;
		} else if((ignoreErrors == false) && (retValue != 0)) {
			errorMsgBuffer = new StringBuffer().append(methodName)
					.append(" - retValFromProcess=").append(retValue)
					.append(" retValFromScript=").append(counterVar);
			log(errorMsgBuffer.toString());
			retval = false;
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		} else if((counterVar != 0) && (ignoreErrors ==false)) {
			errorMsgBuffer = new StringBuffer().append(methodName)
					.append("- ").append("retValFromScript=")
					.append(counterVar);
			log(errorMsgBuffer.toString());
			retval = false;
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		}
		return true;
	}

	/**
	 * Throws on the first line of the given file that starts with FAILURE=, using the rest of that
	 * line as the message; reaching the end of the file returns normally.
	 */
	private void checkForFailure(String string) throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(string);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("FAILURE=")) {
					throw new Exception("Task creation failed with message "
							+ line.replace("FAILURE=", ""));
				}
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

	}

	/**
	 * Windows is detected by an os.name that starts with Win.
	 */
	private boolean isWindows() {
		return System.getProperty("os.name").startsWith("Win");
	}

	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\'' so /bin/sh sees
	 * one literal word; for example, it's becomes 'it'\''s', and null becomes 'null'.
	 */
	private static String shellQuote(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

  // Returns a valid port by doing some basic validation like checks that for a number as its value
    // and the value should be greater than 1024. In case these checks  dont pass, the
    // default port is returned.
    public static String getValidPort(Properties p, String key, int defaultPort){
        // A missing key gives the default; a present value is trimmed and parsed.
        if (p.get(key) != null){
            String val = p.get(key).toString().trim();
            int valInt = 0;
            try {
                valInt = Integer.parseInt(val);
            }
            catch (NumberFormatException e){

            }

            // A parse failure leaves 0, and only values above 1024 are kept: 8443 stays, while
            // 1024, 80 and abc each give the default.
            return String.valueOf(valInt > MIN_ALLOWED_PORT ? valInt : defaultPort);
        }
        return String.valueOf(defaultPort);
    }
}
