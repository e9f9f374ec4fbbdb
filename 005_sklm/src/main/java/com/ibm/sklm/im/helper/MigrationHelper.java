/*
 * Migrates the data and settings of an older installation into the current one, as an installer
 * action whose entry point is run. run gathers profile user data and a version-specific database
 * details file into one Properties map. It writes parameter files and stops agents, merges
 * truststore certificates and copies the master keystore. It then reads the multimaster role,
 * rewrites the config files, migrates database data through an ISKLMMigrator chosen by version
 * prefix, and recreates rollover tasks through a script. All steps write to the one append-mode
 * stream in logOut, and the status flags they set are saved to migratestatus.properties in a
 * finally block, so a failed run still records which steps finished.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IMStatuses;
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
import java.io.PrintWriter;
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
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class MigrationHelper {
	
	/**
	 * run accepts exactly this many arguments, in this order: profile id, migration log path, IM
	 * install dir and DB instance home.
	 */
	private static final int EXP_ARGS = 4;

	// v1 properties
	private static final String TKLM_VERSION = "TKLM_VERSION";
	/**
	 * These TKLM_* names are the keys of the working Properties map that loadTKLMInstallValues
	 * fills from the profile's user.* offering data.
	 */
	private static final String TKLM_TIP_HOME = "TKLM_TIP_HOME";
	private static final String TKLM_TIP_ADMIN = "TKLM_TIP_ADMIN";
	private static final String TKLM_TIP_ADMIN_PWD = "TKLM_TIP_ADMIN_PWD";
	private static final String TKLM_ADMIN = "TKLM_ADMIN";
	private static final String TKLM_ADMIN_PWD = "TKLM_ADMIN_PWD";

	// db details dir path for V1
	private static final String DB_DETAILS_DIR_PATH_V1 = "tklmtemp";
	
	// db details dir path for V2
	private static final String DB_DETAILS_DIR_PATH_V2 = "tklmV2properties";
	
	// db details dir path for V25
	private static final String DB_DETAILS_DIR_PATH_V25 = "sklmV25properties";
	
	// db details dir path for V26
	private static final String DB_DETAILS_DIR_PATH_V26 = "sklmV26properties";

	// db details dir path for V27
	private static final String DB_DETAILS_DIR_PATH_V27 = "sklm27properties";
	
	// db details dir path for V30
	private static final String DB_DETAILS_DIR_PATH_V30 = "sklm30properties";
	
	// db details dir path for V301
	private static final String DB_DETAILS_DIR_PATH_V301 = "sklm301properties";

	// db details dir path for V40
	private static final String DB_DETAILS_DIR_PATH_V40 = "sklm40properties";
	
	// previous sklm details are stored in this file.
	private static final String PRE_SKLM_FILE_NAME = "klmPrev.properties";
	
	// db details file name.
	private static final String DB_DETAILS_FILE = "db2srcit.txt";
	
	// db linux details file name
	private static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";
	
	// pack property keys
	private static final String PK_TKLM_TIP_HOME = "user.TKLM_TIP_HOME";
	private static final String PK_TKLM_VERSION = "user.TKLM_VERSION";
	private static final String PK_WAS_ADMIN_ID = "user.WAS_ADMIN_ID";
	private static final String PK_WAS_ADMIN_PASSWORD = "user.WAS_ADMIN_PASSWORD";
	private static final String PK_SKLM_ADMIN_USER = "user.SKLM_ADMIN_USER";
	private static final String PK_SKLM_ADMIN_PASSWORD = "user.SKLM_ADMIN_PASSWORD";
	private static final String PK_TKLM_DB_PWD = "user.TKLM_DB_PWD";
	private static final String PK_SKLM_INSTALL_DIR = "user.SKLM_INSTALL_DIR";
	
	// db details properties keys
	private static final String DB2DBNAME = "DB2DBNAME";
	private static final String DB2ADMIN = "DB2ADMIN";
	private static final String SRC_DB_PASSWORD = "SRC_DB_PASSWORD";
	private static final String DB2PORTSTART = "DB2PORTSTART";
	private static final String DB_DETAILS_DIR_SKLM_CURRENT = "sklm41properties";
	private static final String DB2ADMINPWD = "DB2ADMINPWD";
	private static final String TGT_DB_PASSWORD ="TGT_DB_PASSWORD";
	private static final String PK_TKLM_KEYSTORE_PWD = "user.TKLM_KEYSTORE_PWD";
	private static final String	KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";
	private static final String EXPORT = "export ";
	
	
	// new properties
	private static final String PK_WAS_HOME = "user.WAS_HOME";
	private static final String PROP_WAS_HOME = "WAS_HOME";
	private static final String PROP_WAS_ADMIN_ID = "WAS_ADMIN_ID";
	private static final String PROP_WAS_ADMIN_PASSWORD = "WAS_ADMIN_PASSWORD";
	private static final String PROP_SKLM_INSTALL_PATH = "SKLM_INSTALL_PATH";
	private static final String PROP_SKLM_ADMIN_USER = "SKLM_ADMIN_USER";
	private static final String PROP_SKLM_ADMIN_USER_PASSWORD = "SKLM_ADMIN_USER_PASSWORD";
	private static final String PROP_MIG_LOG_PATH = "MIG_LOG_PATH";
	private static final String PROP_TKLM_DB_PWD = "TKLM_DB_PWD";
	private static final String PROP_KEYSTORE_PWD = "KEYSTORE_PWD";
	private static final String IM_INSTALL_DIR = "IM_INSTALL_DIR";
	
	
	private static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
	private static final String PROP_ENCRYPTION_PASSWORD = "tklm.encryption.password";
	private static final String PROP_USE_HSM = "useMasterKeyInHSM";
	private static final String REPL_PASSWD_PROPERTY = "backup.ObfuscatedEncryptionPassword";
	private static final String PROP_SKLM_INSTALL_DIR = "SKLM_INSTALL_DIR";

	/**
	 * Set from args[3] in run; getDB2Properties uses it as the last fallback home for the details
	 * directory when neither $HOME nor the previous install's INSTANCEHOME has it.
	 */
	private String DB_INSTANCE_HOME;
	
	
	/**
	 * One shared append stream used by log and passed to each migrator; it is replaced by openLog
	 * and closed, but not cleared, by closeLog.
	 */
	private FileOutputStream logOut;
	/**
	 * Kept after migrateData so saveMigrationStatus can list the tables it finished; it stays null
	 * when data migration is skipped or never reached.
	 */
	private ISKLMMigrator migrator;
	// Status properties
    private boolean configMigrated = false;
    /**
     * Both config flags are reset to false by migrateConfigData, getMMRole and getMMRoleFromFile,
     * and set to true only at the end of each successful part of migrateConfigData.
     */
    private boolean replicationMigrated = false;
    /**
     * Guards migrateTruststore so it runs once per instance; it becomes true only after the
     * certificate merge has been written back.
     */
    private boolean truststoreMigrated;
	/**
	 * Guards migrateMasterKeystore so the copy runs once per instance; set after the last byte is
	 * written.
	 */
	private boolean masterKeystoreMigrated;
	private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
	/**
	 * Store type used to open both truststores; getKeystoreFilePath replaces it with the
	 * KEYSTORETYPE column of KMT_KEYSTR, and falls back to JCEKS when that column is blank.
	 */
	private String keystoreType = DEFAULT_KEYSTORE_TYPE;
	/**
	 * Cluster information
	 */
	private String mmRole = null;
	/**
	 * Three placeholders so one host can be matched by its canonical name, its resolved host name
	 * or the name exactly as written in the cluster file.
	 */
	private static final String SQL_GET_MM_BY_HOST = "SELECT * FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME=? OR IP_HOSTNAME=?  OR IP_HOSTNAME=?";
	private static final String COLUMN_SKLM_USER = "SKLM_USERNAME";
	private static final String COLUMN_SKLM_PASSWD = "SKLM_PASSWORD";
	private static final String COLUMN_WAS_USER = "WAS_USERNAME";
	private static final String COLUMN_WAS_PASSWD = "WAS_PASSWORD";
	/**
	 * Cluster file keys ending with this suffix hold host names; the text before the suffix, plus
	 * its leading underscore, becomes the prefix of the credential keys added for that host.
	 */
	private static final String HOST_NAME_LABEL_SUFFIX = "_IP_HOSTNAME";

	/**
	 * Lives in the temp directory given by FileUtil.getTempDir and is both read and rewritten by
	 * the cluster steps of run.
	 */
	private static final String MM_CLUSTER_FILE_NAME="mmsetup.properties";
	
	private static final String SKLM_CURRENT_VERSION = "@FIXPAKVERSION@";
	
	/**
	 * Runs the whole migration. The order matters: getMMRole must run before migrateConfigData,
	 * since updateConfigProperties reads mmRole, and saveMigrationParams must run before
	 * migrateRolloverTasks, which reads the WAS_HOME system property it sets. Any Throwable after
	 * argument checking is logged rather than rethrown; a wrong argument count raises a
	 * CoreException.
	 */
	public void run(IInvokeContext context, String[] args,
			PrintWriter writer, IProgressMonitor monitor)
			throws Exception {

		// With a null path, logPath.trim() throws NullPointerException inside openLog, so this
		// first log always lands in migration.log under java.io.tmpdir.
		openLog(null);
		
		log("MigrationHelper - Executing MigrationHelper to migrate data from older version");

		// A null array or any count other than four goes to the else branch; the message reports 0
		// for a null or empty array.
		if (args != null && args.length == EXP_ARGS) {

			logArgs(args);
			
			log("MigrationHelper.run - getting profile data.");
			IProfile profile = context.getProfile();
			log("MigrationHelper.run - profile data.");
			
			// The temp log is closed here so the rest of the run writes to the log path passed as
			// args[1].
			closeLog();

			try {
				String profileId = args[0];
				openLog(args[1]);
				logArgs(args);
				
				log("Profile id = " + profileId);
				log("DB_INSTANCE_HOME : "+args[3]);
				DB_INSTANCE_HOME = args[3];
				// Builds the working map from profile data plus the previous version's database
				// details; it also sets keystoreType when the version starts with 1.0 or 2.0,
				// before the truststore is opened below.
				Properties props = loadTKLMInstallValues(profile, profileId);
				log("IM_INSTALL_DIR : "+args[2]);
				props.setProperty(IM_INSTALL_DIR, args[2]);
				
				printProps(props);

				String siteLocation = profile.getInstallLocation();
				// Published as a system property for code that reads SKLM_HOME rather than taking
				// the profile.
				System.setProperty("SKLM_HOME", siteLocation);

				// Also stops the agents and sets the WAS_HOME system property that
				// migrateRolloverTasks reads later.
				saveMigrationParams(profile, props, profileId, args[1]);

				// The old install home from the profile; migrateTruststore and
				// migrateMasterKeystore both skip their work and log when it or wasHome is null.
				String tipHome = props.getProperty(TKLM_TIP_HOME);
				String wasHome = profile.getOfferingUserData(PK_WAS_HOME,
						profileId);
				// The truststore merge runs before the keystore copy, but neither depends on the
				// other; only the truststore step catches its own exceptions.
				migrateTruststore(tipHome, wasHome);
				migrateMasterKeystore(tipHome, wasHome);
				// Must come before migrateConfigData: getMMRole resets the config flags, and
				// updateConfigProperties uses mmRole to decide whether to drop the SSL certificate
				// alias.
				mmRole = getMMRole(tipHome);
				migrateConfigData(profile, props, profileId);
				
				log("Multimaster Role : "+mmRole);
				// Data is migrated for no role or LOCAL; for PRIMARY or STANDBY only when a test
				// query on the source database succeeds; any other role value skips it.
				if(mmRole == null || mmRole.equalsIgnoreCase("LOCAL") || ((mmRole.equalsIgnoreCase("PRIMARY") 
						|| mmRole.equalsIgnoreCase("STANDBY")) && isSourceDBReachable(props)))
				{
					log("Migrating data as system database is active.");
					migrateData(props);
				}
				else
				{
					log("Skipping data mugration as system unable to connect to database.");
				}
				
				// Runs whether or not data was migrated; it does nothing when scheduledTasks.txt
				// is absent from the migration directory.
				migrateRolloverTasks(props, siteLocation);
				
				// Cluster credentials are filled in only for PRIMARY or STANDBY roles, and only
				// when the source database answers again, since processClusterInfo queries it.
				if( mmRole != null && (mmRole.equalsIgnoreCase("PRIMARY")
						|| mmRole.equalsIgnoreCase("STANDBY")) && isSourceDBReachable(props))
				{
					log("Writing cluster properties");
					Properties existingClusterProps = null;
					// Returns null when mmsetup.properties is missing, in which case the file is
					// left untouched.
					Properties clusterProps = loadClusterProps();
					log("Cluster properties"+clusterProps);
					if( clusterProps != null)
					{
						// Adds per-host SKLM and WAS user and password keys from KMT_MM_INSTANCE
						// to the loaded cluster properties before they are written back.
						clusterProps =processClusterInfo(clusterProps, props);
						writeClusterProps(clusterProps);
					}
					log("Finish writing cluster properties");
				}
				
				closeLog();
			} catch (Throwable e) {
				// Records the flags as they stood at the failure; the finally block writes the
				// same file again with the same values.
				saveMigrationStatus(profile,args[1]);

				logException(e);
			}
			finally
			{
				// Runs on success and failure alike, so migratestatus.properties always reflects
				// the flags reached; an exception from this write leaves run.
				saveMigrationStatus(profile,args[1]);
			}

		} else {
			// Fills the message with the action name, the expected count and the count received.
			String msg = Messages
					.bind(
							Messages.Message_InvalidNumberOfParameters$message,
							new Object[] { "MigrationHelper",
									EXP_ARGS,
									(args != null && args.length > 0 ? args.length
											: 0) });

			IStatus status = IMStatuses.ERROR
					.get(
							Messages.Message_InvalidNumberOfParameters$uuid,
							Messages.Message_InvalidNumberOfParameters$explanation,
							Messages.Message_InvalidNumberOfParameters$useraction,
							0, msg, new Object[0]);

			log("MigrationHelper.run - invalid arguments.");
			throw new CoreException(status);
		}
	}
	
	/**
	 * Copies the old master keystore file byte by byte over the one under wasHome, replacing it.
	 * Failures to open or write the files propagate to run's handler and leave
	 * masterKeystoreMigrated false. The log texts on the null checks mention the truststore even
	 * though this step copies the keystore.
	 */
	private void migrateMasterKeystore(String tipHome, String wasHome)throws Exception{
		//this module need to be invoked only once.
		if(masterKeystoreMigrated)
		{
			log("Master keystore already migrated.");
			return;
		}
		
		if(tipHome == null)
		{
			log("Cannot find the location of TIP Server. Skipping truststore migration");
			return;
		}
		if(wasHome == null)
		{
			log("Cannot find the location of WAS Server. Skipping truststore migration");
			return;
		}
		// Util.formatPath normalizes both homes before the fixed /products/... suffixes are
		// appended.
		tipHome = Util.formatPath(tipHome);
		wasHome = Util.formatPath(wasHome);
		
		// The products/sklm path is tried first and the products/tklm path only when it does not
		// exist; if neither is a regular file the step is skipped without setting the flag.
		String sklmMasterKeystore = tipHome+"/products/sklm/keystore/tklmKeystore.jceks";
		
		File masterKeystoreFile = new File(sklmMasterKeystore);
		
		if(!masterKeystoreFile.exists())
		{
			sklmMasterKeystore = tipHome+"/products/tklm/keystore/tklmKeystore.jceks";
		}
		
		masterKeystoreFile = new File(sklmMasterKeystore);
		
		if(!masterKeystoreFile.isFile())
		{
			log("The path "+sklmMasterKeystore +" is not present or invalid.");
			return;
		}
		String wasMasterKeystore = wasHome+"/products/sklm/keystore/tklmKeystore.jceks";
				
		// FileOutputStream creates the target or truncates an existing one, so the new keystore
		// becomes an exact copy of the old.
		FileInputStream fis = new FileInputStream(masterKeystoreFile);
		FileOutputStream fos = new FileOutputStream(wasMasterKeystore);
		int l = -1;
		
		while( (l = fis.read()) != -1)
		{
			fos.write(l);
		}
		// Set before the streams are closed; an exception from a close still leaves the flag true.
		masterKeystoreMigrated = true;
		fis.close();
		fos.close();
	}
	/**
	 * Merges certificates from the old truststore into the one under wasHome instead of replacing
	 * it. Both files must already exist. Any error is logged and swallowed here, so run continues
	 * and truststoreMigrated stays false.
	 */
	private void migrateTruststore(String tipHome, String wasHome) {
		//this module need to be invoked only once.
		if(truststoreMigrated)
		{
			log("Truststore already migrated.");
			return;
		}
		
		if(tipHome == null)
		{
			log("Cannot find the location of TIP Server. Skipping truststore migration");
			return;
		}
		if(wasHome == null)
		{
			log("Cannot find the location of WAS Server. Skipping truststore migration");
			return;
		}
		tipHome = Util.formatPath(tipHome);
		wasHome = Util.formatPath(wasHome);
		
		// The lookup order is the same as for the master keystore: products/sklm first,
		// products/tklm when that path is missing.
		String sklmTruststore = tipHome+"/products/sklm/keystore/tklmTruststore.jceks";
		
		File truststoreFile = new File(sklmTruststore);
		
		if(!truststoreFile.exists())
		{
			sklmTruststore = tipHome+"/products/tklm/keystore/tklmTruststore.jceks";
		}
		
		truststoreFile = new File(sklmTruststore);
		
		if(!truststoreFile.isFile())
		{
			log("The path "+sklmTruststore +" is not present or invalid.");
			return;
		}
		//copy the contents of V1 truststore to V2
		String wasTruststore = wasHome+"/products/sklm/keystore/tklmTruststore.jceks";
				
		// The target must already be a file, because the merge loads it and adds to its entries
		// rather than creating a new store.
		File wasTruststoreFile = new File(wasTruststore);
		
		if(!wasTruststoreFile.isFile())
		{
			log("The path "+wasTruststore +" is not present or invalid.");
			return;
		}
		// copyCertsFromTKLMToSKLM writes the target only after every certificate has been checked,
		// so a failure while reading leaves the target as it was.
		try {
			copyCertsFromTKLMToSKLM(truststoreFile, wasTruststoreFile);
			truststoreMigrated = true;
		} catch (Throwable e) {
			logException(e);
		}
	}

	/**
	 * Loads both stores with keystoreType and the TrustStore password, and adds to the second each
	 * certificate of the first that it lacks. A certificate counts as present when its serial
	 * number and issuer name both match. The second store is saved over its own file. Any
	 * exception is logged and rethrown, and the input streams are closed in finally.
	 */
	private void copyCertsFromTKLMToSKLM(File truststore1File, File truststore2File)throws Exception
	{
		FileInputStream truststore1Stream = null;
		FileInputStream truststore2Stream = null;
		
		try
		{
			// Both stores must be of the type set in keystoreType; a file of another type fails at
			// load and the exception reaches migrateTruststore.
			KeyStore truststore1 = KeyStore.getInstance(keystoreType);
			
			truststore1Stream = new FileInputStream(truststore1File);
			truststore1.load(truststore1Stream, TrustStore.getPassword());

			KeyStore truststore2 = KeyStore.getInstance(keystoreType);
			truststore2Stream = new FileInputStream(truststore2File);
			
			truststore2.load(truststore2Stream, TrustStore.getPassword());
			
			// The target's certificates are captured once, before adding, so certificates added in
			// this loop are not compared against each other.
			X509Certificate[] truststore2Certs = loadAllSKLMCerts(truststore2);
			
			String alias = null;
			Enumeration<?> aliases = truststore1.aliases();
			X509Certificate tempCert = null;
			while(aliases.hasMoreElements())
			{
				// Each alias is cast to X509Certificate; an entry that is not an X.509 certificate
				// makes the cast throw and aborts the whole merge.
				alias = (String)aliases.nextElement();
				tempCert = (X509Certificate)truststore1.getCertificate(alias);
				if(!sklmCertPresent(tempCert, truststore2Certs))
				{
					// On an alias clash a single _1 suffix is added, for example server becomes
					// server_1, so the existing entry under server is kept.
					if(truststore2.containsAlias(alias))
					{
						alias = alias+"_1";
					}
					truststore2.setCertificateEntry(alias, tempCert);
				}
				else
				{
					log("Certificate no. "+tempCert.getSerialNumber()+" issued by "+tempCert.getIssuerX500Principal().getName()+" is already present in the store");
				}
			}
			// The read stream on the target is closed and nulled before the file is reopened for
			// writing, so the finally block does not close it a second time.
			truststore2Stream.close();
			truststore2Stream = null;
			// Truncates the target file; store then writes every entry, old and new, back into it.
			FileOutputStream truststore2Out = new FileOutputStream(truststore2File);
			try
			{
				truststore2.store(truststore2Out, TrustStore.getPassword());
			}
			finally
			{
				truststore2Out.close();
			}
		}
		catch(Exception x)
		{
			log(x.getMessage());
			throw x;
		}
		finally
		{
			if(truststore1Stream != null)
			{
				truststore1Stream.close();
			}
			if(truststore2Stream != null)
			{
				truststore2Stream.close();
			}
		}
	}//end copyCertsFromTKLMToSKLM
	
	/**
	 * Linear scan over the target's certificates; it returns true on the first one with an equal
	 * serial number and an identical issuer distinguished name string.
	 */
	private boolean sklmCertPresent(X509Certificate aliasCert,
			X509Certificate[] truststore2Certs) {
		for(int i=0; i < truststore2Certs.length; i++)
		{
			X509Certificate tempCert = truststore2Certs[i];
			// compareTo on BigInteger is used for value equality; the issuer names are compared as
			// exact strings, so the same issuer written in a different form counts as different.
			if(tempCert.getSerialNumber().compareTo(aliasCert.getSerialNumber()) == 0
					&& tempCert.getIssuerX500Principal().getName().equals(aliasCert.getIssuerX500Principal().getName())
					)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects the certificate of every alias in the store into an array, in the order aliases
	 * returns them.
	 */
	private X509Certificate[] loadAllSKLMCerts(KeyStore truststore2) throws Exception
	{
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		
		Enumeration<?> aliases = truststore2.aliases();
				
		while(aliases.hasMoreElements())
		{
			certs.add((X509Certificate)truststore2.getCertificate((String)aliases.nextElement()));
		}
		return certs.toArray(new X509Certificate[0]);
	}

	/**
	 * Writes the six migration status flags as true or false strings to
	 * migration/migratestatus.properties under the install location, replacing the file each time.
	 * TABLES_MIGRATED holds the finished table names joined by semicolons.
	 */
	private void saveMigrationStatus(IProfile profile, String migLogPath) throws Exception
	{
		String siteLocation = profile.getInstallLocation();
		String statusFile = siteLocation+"/migration/migratestatus.properties";
		Properties statusProps = new Properties();
		
		statusProps.setProperty(PropertyConstants.CONFIG_MIGRATED.name(), String.valueOf(configMigrated));
		statusProps.setProperty(PropertyConstants.REPLICATION_MIGRATED.name(), String.valueOf(replicationMigrated));
		// readUserRoleMigStatusFromLog returns true for any path, so this flag is always true.
		statusProps.setProperty(PropertyConstants.USER_ROLES_MIGRATED.name(), readUserRoleMigStatusFromLog(migLogPath));
		statusProps.setProperty(PropertyConstants.TABLES_MIGRATED.name(), getMigratedTables());
		statusProps.setProperty(PropertyConstants.TRUST_STR_MIGRATED.name(), String.valueOf(truststoreMigrated));
		statusProps.setProperty(PropertyConstants.MSTR_KEYSTR_MIGRATED.name(), String.valueOf(masterKeystoreMigrated));
		
		// FileOutputStream creates or truncates the file; an IOException here propagates out of
		// run's finally.
		FileOutputStream fos = new FileOutputStream(statusFile);
		statusProps.store(fos, "");
		fos.close();
	}
	
	/**
	 * Joins the migrator's finished table names with semicolons: ["A","B","C"] gives A;B;C, and an
	 * empty array or a null migrator gives an empty string.
	 */
	private String getMigratedTables()
	{
		if(migrator != null)
		{
			String[] tables = migrator.getFinishedTables();
			String migratedTables = "";
			// The separator is added after every entry except the last, so there is no trailing
			// semicolon.
			for(int i=0; i<tables.length; i++)
			{
				migratedTables += tables[i];
				if(i < (tables.length - 1))
				{
					migratedTables +=";";
				}
			}
			return migratedTables;
		}
		return "";
	}
	
	/**
	 * Ignores its argument and always reports user roles as migrated.
	 */
	private String readUserRoleMigStatusFromLog(String logPath)
	{
		//by default consider user roles are migrated fine.
		return "true";
	}
	
	private void logArgs(String[] args) {
		for (int i = 0; i < args.length; i++) {
			log("Arg " + (i + 1) + " = " + args[i]);
		}
	}
	
	/**
	 * Runs agent/stopAgent.sh, or stopAgent.bat on Windows, from installDir, with wasHome as its
	 * argument. ignoreErrors is false, so a failed script makes executeCmd throw; that exception
	 * is caught and logged, and the migration continues.
	 */
	private void stopAgent(String installDir, String wasHome)
	{

		String cmd = null;		
		String path = null;
		String logFile = null;
		String stopagent = ".sh";
		String  dirname = null;
		if (isWindows()) {
			stopagent = ".bat";			
		}
		dirname = installDir+File.separator+"agent";
		path = dirname+File.separator+"stopAgent"+stopagent;
		
		if (isWindows()) {
			// On Windows the script path and wasHome are each wrapped in double quotes so that
			// paths with spaces stay whole.
			cmd = "\"" + path + "\""+"  \""+wasHome+"\"";
		} else {
			// On other systems each part is single-quoted by shellQuote, since executeCmdUnix
			// hands the whole string to /bin/sh -c.
			cmd = shellQuote(path) + "  " + shellQuote(wasHome);
		}
		// Passed along to executeCmd; the script's output is logged through log line by line.
		logFile = dirname+File.separator+"stopAgent_1.log";
		log("Command : " + cmd);

		try {
			boolean exe = false;
			exe = executeCmd(cmd, dirname, logFile, false);
			log("Agent stop status :"+exe);
		} catch (Exception e) {
			log("Error stoping agent :"+e);
		}
	}

	/**
	 * Writes migration/migration.properties and migration/bin/cluster.properties under the install
	 * location, after stopping the agents of the new install and, when known, of the previous one.
	 * Password entries are written empty. A write failure is logged, not thrown, so run goes on.
	 */
	private void saveMigrationParams(IProfile profile, Properties props, String profileId, String migLogPath) {

		String siteLocation = profile.getInstallLocation();
		String propFile = siteLocation + "/migration/migration.properties";
		String cluster_prop_file = siteLocation + "/migration/bin/cluster.properties";

		StringBuffer buffer = new StringBuffer();
		StringBuffer buffer1 = new StringBuffer();
		// A null WAS home from the profile makes System.setProperty below throw
		// NullPointerException, which run's handler logs, ending the run before any files are
		// written.
		String wasHome = profile
				.getOfferingUserData(PK_WAS_HOME, profileId);
		Properties propFilefromFile  = null;
		// May be null when the temp directory is unknown or reading fails; the code below checks
		// for null before using it.
		propFilefromFile =  getPreviousVersionInfo();
		
		// migrateRolloverTasks reads this property instead of the profile, so it has to be set
		// before that step runs.
		System.setProperty(PROP_WAS_HOME, wasHome);
		
		// Each entry is written as KEY=value followed by a newline; a null property value is
		// written as the text null.
		buffer.append(PROP_WAS_HOME).append('=').append(wasHome).append('\n');
		buffer.append(TKLM_TIP_HOME).append('=').append(
				props.getProperty(TKLM_TIP_HOME)).append('\n');
		buffer.append(PROP_WAS_ADMIN_ID).append('=').append(
				props.getProperty(TKLM_TIP_ADMIN)).append('\n');
		
		// Assume empty pwd for now
		buffer.append(PROP_WAS_ADMIN_PASSWORD).append('=').append("").append(
				'\n');

		// The new install location goes here; the previous install's directory is added under
		// SKLM_INSTALL_DIR further down.
		buffer.append(PROP_SKLM_INSTALL_PATH).append('=').append(siteLocation).append(
				'\n');

		buffer.append(PROP_SKLM_ADMIN_USER).append('=').append(
				props.getProperty(TKLM_ADMIN)).append('\n');
		// Assume empty pwd for now
		buffer.append(PROP_SKLM_ADMIN_USER_PASSWORD).append('=').append("")
				.append('\n');
		
		buffer.append(PROP_MIG_LOG_PATH).append('=').append(migLogPath).append('\n');
		
		buffer.append(TKLM_VERSION).append('=').append(props.getProperty(TKLM_VERSION)).append('\n');
		
		// Assume empty pwd for now
		buffer.append(PROP_TKLM_DB_PWD).append('=').append("")
		.append('\n');
		
		buffer.append(PROP_KEYSTORE_PWD).append('=').append("").append('\n');
		buffer.append(IM_INSTALL_DIR).append('=').append(props.getProperty(IM_INSTALL_DIR)).append('\n');
		
		// The value comes from the previous version file's user.SKLM_INSTALL_DIR key; a missing
		// key is written as null.
		if (propFilefromFile != null) {
			buffer.append(PROP_SKLM_INSTALL_DIR).append('=')
					.append(propFilefromFile.getProperty(PK_SKLM_INSTALL_DIR))
					.append('\n');
		}
		
//cluster properties		
		
		buffer1.append(PROP_WAS_HOME).append('=').append(wasHome).append('\n');
		
		// JAVA_HOME is wasHome followed by java/8.0 with platform separators, for example /opt/was
		// plus /java/8.0 gives /opt/was/java/8.0.
		String tmp = File.separator+"java"+File.separator+"8.0";
		String jreHome=wasHome+tmp;
		buffer1.append("JAVA_HOME").append('=').append(jreHome).append('\n');
		
		buffer1.append(PROP_SKLM_INSTALL_PATH).append('=').append(siteLocation).append(
				'\n');
		
		
		buffer1.append(IM_INSTALL_DIR).append('=').append(props.getProperty(IM_INSTALL_DIR)).append('\n');
		
		// The current install's agent is stopped before the files are written; a failure here is
		// logged inside stopAgent.
		stopAgent(siteLocation, wasHome); 
		
		
		// The previous install is located by its SKLM_INSTALL_DIR key, which is a different key
		// from the user.SKLM_INSTALL_DIR written above.
		if (propFilefromFile != null) {
			String existingSKLMPath = propFilefromFile
					.getProperty(PROP_SKLM_INSTALL_DIR);
			if(existingSKLMPath != null){
				// The old agent script receives the previous version's TKLM_TIP_HOME as its home
				// argument.
				String oldtipHome = propFilefromFile.getProperty("TKLM_TIP_HOME");
				stopAgent(existingSKLMPath, oldtipHome);
			}
		
		}
		// Both files are replaced; the bytes use the platform default charset.
		try {
			FileOutputStream fos = new FileOutputStream(propFile);
			FileOutputStream fos1 = new FileOutputStream(cluster_prop_file);

			fos.write(buffer.toString().getBytes());
			fos1.write(buffer1.toString().getBytes());
			
			fos.close();
			fos1.close();
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Closes the log stream, ignoring close errors; logOut keeps the closed stream until openLog
	 * replaces it, and writes in between fail silently in log.
	 */
	private void closeLog() {
		if (logOut != null) {
			try {
				logOut.close();
			} catch (IOException e) {

			}
		}

	}

	/**
	 * Opens logPath for appending and creates missing parent directories first. On any failure,
	 * including a null path, it falls back to migration.log in java.io.tmpdir. If that also fails,
	 * logOut keeps whatever stream it held before.
	 */
	private void openLog(String logPath) {
		try {
			File file = new File(logPath.trim());

			// Parent directories are created only when the file does not yet exist as a regular
			// file; an existing log is appended to.
			if (!file.isFile()) {
				file.getParentFile().mkdirs();
			}

			logOut = new FileOutputStream(file, true);
		} catch (Exception e) {
			try {
				logOut = new FileOutputStream(new File(System
						.getProperty("java.io.tmpdir"), "migration.log"), true);
			} catch (FileNotFoundException e1) {

			}
		}
	}

	/**
	 * Logs every entry of the working map between start and end markers, with values of the keys
	 * listed in isPasswordValue shown as asterisks.
	 */
	private void printProps(Properties props) {
		log("------------------Props Start-----------------------------");
		for (Enumeration propsEnum = props.propertyNames(); propsEnum
				.hasMoreElements();) {
			String key = (String) propsEnum.nextElement();
			// DB2ADMINPWD never shows up here, because reMapProperty has already moved it to
			// TGT_DB_PASSWORD, which is masked.
			String value = (isPasswordValue(key) ? "**********" : props
					.getProperty(key));
			log(key + "=" + value);
		}
		
		log("------------------Props End-----------------------------");
	}

	/**
	 * Matches exact key names only; SRC_DB_PASSWORD, TGT_DB_PASSWORD and KEYSTORE_PASSWORD equal
	 * the name() values of the PropertyConstants entries used as keys, so those values are masked.
	 */
	private boolean isPasswordValue(String key) {
		if (PROP_KEYSTORE_PWD.equals(key) || PROP_TKLM_DB_PWD.equals(key) || PROP_WAS_ADMIN_PASSWORD.equals(key)
				|| SRC_DB_PASSWORD.equals(key) || TGT_DB_PASSWORD.equals(key) || TKLM_ADMIN_PWD.equals(key)
				|| TKLM_TIP_ADMIN_PWD.equals(key) || KEYSTORE_PASSWORD.equals(key))
			return true;
			
		return false;
	}
	
	/**
	 * Appends one timestamped line to logOut. All failures, including a null logOut, are
	 * swallowed, so logging never stops the migration.
	 */
	private void log(String msg) {
		try {
			// The prefix is Date.toString in the default locale and time zone.
			msg = (new Date() + " " + msg + "\n");

			logOut.write(msg.getBytes());
		} catch (Exception e) {

		}
		
	}
	
	private void migrateData(Properties props) throws Exception {
		
		String oldVersion = props.getProperty(TKLM_VERSION);
		
		// Versions 2.5 through 4.0 pass straight on. Other versions need an existing keystore file
		// at KEYSTORE_FILE_PATH, which loadDataSourceProperties fills only for versions starting
		// 1.0 or 2.0.
		if (!(isSKLMV25(oldVersion) || isSKLMV26(oldVersion) || isSKLMV27(oldVersion) || isSKLMV30(oldVersion) || isSKLMV301(oldVersion) || isSKLMV40(oldVersion)) && !isValidKeystore(props.getProperty(PropertyConstants.KEYSTORE_FILE_PATH.name()))) {
			log("Could not find the keystore location or a valid keystore does not exist. Skipping data migration");
			return;
		}

		log("Migrate data from version " + oldVersion);

		if (isTKLMV1(oldVersion)) {
			migrator = new V10ToV25Migrator(props);
			
			log("Started data migration from V1 to V41");

			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			//migrate roll over tasks
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V1 to V41");
		}
		else if(isSKLMV30(oldVersion))
		{
			migrator = new V30ToV301Migrator(props);
			
			log("Started data migration from V30 to V41");
			
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			if(oldVersion.startsWith("3.0.0.0"))
			{
				migrator.handleTimestampChanges();
			}
			log("Completed data migration from V30 to V41");

		}
		else if(isSKLMV301(oldVersion))
		{
			migrator = new V301ToV40Migrator(props);
			
			log("Started data migration from V301 to V41");
			
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V301 to V41");

		}
		else if(isSKLMV40(oldVersion))
		{
			migrator = new V40ToV41Migrator(props);
			
			log("Started data migration from V40 to V41");
			
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V40 to V41");

		}
		else if (isSKLMV27(oldVersion)) {
			migrator = new V27ToV30Migrator(props);
			
			log("Started data migration from V27 to V41");
			
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			
			//migrate the clients data
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			migrator.handleTimestampChanges();
			log("Completed data migration from V27 to V41");
		} else if (isSKLMV26(oldVersion)) {
			migrator = new V26ToV27Migrator(props);
			
			log("Started data migration from V26 to V41");
			
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			
			//migrate the clients data
			migrator.migrateClientsData();
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			migrator.handleTimestampChanges();
			log("Completed data migration from V26 to V41");
		} else if (isSKLMV25(oldVersion)) {
			migrator = new V25ToV26Migrator(props);
			
			log("Started data migration from V25 to V41");
			
			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			
			//migrate the clients data
			migrator.migrateClientsData();
			
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			migrator.handleTimestampChanges();
			log("Completed data migration from V25 to V41");
		} else { //default
			// Reached for every version with no branch above, including 2.0 versions, but also any
			// prefix not listed, such as 4.1.
			migrator = new V20ToV25Migrator(props);
			
			log("Started data migration from V2 to V41");

			migrator.setLogOutputStream(logOut);
			migrator.migrate();
			//migrate roll over tasks
			migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_PATH));
			log("Completed data migration from V2 to V41");
		}
		
	}
	
	/**
	 * True only for a non-blank path naming an existing regular file; a directory, a missing file,
	 * null or whitespace all give false.
	 */
	private boolean isValidKeystore(String keystorePath){
		if(keystorePath == null || keystorePath.trim().length() == 0)
			return false;
		File keystoreFile = new File(keystorePath);
		
		if(keystoreFile.isFile())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Rewrites the new install's SKLMConfig.properties from the old config file and copies the old
	 * replication config into the new location. Both flags start false and become true only when
	 * their part ends without an exception, so a missing old file still counts as migrated.
	 * Exceptions are logged, not thrown.
	 */
	private void migrateConfigData(IProfile profile, Properties props, String profileId)  {

		configMigrated = false;
		replicationMigrated = false;
		FileInputStream sklmConfigFile = null;
		FileInputStream sklmReplConfigFile = null;
		FileOutputStream reqWASFileReplStream = null;
		try {

			
			String oldVersion = props.getProperty(TKLM_VERSION);
			
			// The old home is read again from the profile here, instead of from the tipHome value
			// run already has.
			String v1SKLMHome = profile.getOfferingUserData(PK_TKLM_TIP_HOME, profileId);
			String wasHome = profile.getOfferingUserData(PK_WAS_HOME, profileId);

			v1SKLMHome = Util.formatPath(v1SKLMHome);
			wasHome = Util.formatPath(wasHome);
			// SKLMConfig.properties under products/sklm is tried first and TKLMgrConfig.properties
			// under products/tklm only when it is missing.
			File v1SKLMConfigFile = new File(v1SKLMHome
					+ "/products/sklm/config/SKLMConfig.properties");
			
			if(!v1SKLMConfigFile.exists())
			{
				v1SKLMConfigFile = new File(v1SKLMHome
				+ "/products/tklm/config/TKLMgrConfig.properties");
			}
			
			
			// The merge starts from the old values; updateConfigProperties then takes a few values
			// from the new file before the old map is written over it.
			if (v1SKLMConfigFile.exists() && v1SKLMConfigFile.isFile()) {
				Properties wasReplProps = new Properties();
				Properties v1SKLMProps =  new Properties();
				File wasSKLMConfigFile = new File(wasHome
						+ "/products/sklm/config/SKLMConfig.properties");
				sklmConfigFile = new FileInputStream(v1SKLMConfigFile);
				// The new install's config must exist; if it does not, FileInputStream throws, the
				// exception is logged and configMigrated stays false.
				FileInputStream wasReplConfigFile = new FileInputStream(wasSKLMConfigFile);

				v1SKLMProps.load(sklmConfigFile);
				wasReplProps.load(wasReplConfigFile);

				
				// Has to run before store, because it removes obsolete keys, applies defaults and
				// converts stored passwords in v1SKLMProps.
				updateConfigProperties(v1SKLMProps, wasReplProps, oldVersion);
				
				// The old properties, updated, overwrite the new install's config file completely,
				// so keys found only in the new file and not copied in updateConfigProperties are
				// dropped.
				FileOutputStream reqWASFileStream = new FileOutputStream(wasSKLMConfigFile);
				v1SKLMProps.store(reqWASFileStream, "");
				reqWASFileStream.close();
			}
			
			// Set once the main config step has finished or been skipped because no old file
			// exists.
			configMigrated = true;
			
			// Same fallback order as the main config: ReplicationSKLMConfig.properties under
			// products/sklm, then ReplicationTKLMgrConfig.properties under products/tklm.
			File v1replconfig = new File(v1SKLMHome
					+ "/products/sklm/config/ReplicationSKLMConfig.properties");
			
			if(!v1replconfig.exists())
			{
				v1replconfig = new File(v1SKLMHome
				+ "/products/tklm/config/ReplicationTKLMgrConfig.properties");
			}
			
			// When no replication file exists, nothing is written and replicationMigrated still
			// becomes true below.
			if(v1replconfig.isFile())
			{
				Properties replProps = new Properties();

				sklmReplConfigFile = new FileInputStream(v1replconfig);
				replProps.load(sklmReplConfigFile);
				updateReplicationConfigProps(replProps);
				File wasreplconfig = new File(wasHome+
						"/products/sklm/config/ReplicationSKLMConfig.properties");
				reqWASFileReplStream = new FileOutputStream(wasreplconfig);
				replProps.store(reqWASFileReplStream, "");
				reqWASFileReplStream.close();
				
			}
			
			// Not reached if anything in this try block threw, which leaves the flag false from
			// the reset at the top.
			replicationMigrated = true;
			
		} catch (Exception e) {
			logException(e);
		}
		finally
		{
			try
			{
				if(sklmConfigFile != null)
				{
					sklmConfigFile.close();
				}
				if(sklmReplConfigFile != null)
				{
					sklmReplConfigFile.close();
				}
				if(reqWASFileReplStream != null)
				{
					reqWASFileReplStream.close();
				}
			}
			catch(Exception x)
			{
				//nothing
			}
		}
	}

	private void updateReplicationConfigProps(Properties v1SKLMProps) throws KLMException {
		// update the password obfuscation of properties
		
		MigrationPasswordHandler migPWD = null;
		// A missing key is skipped, so a replication file without a backup password is written
		// back as it was read.
		String val = v1SKLMProps.getProperty(REPL_PASSWD_PROPERTY);
		if(val != null)
		{
			v1SKLMProps.setProperty(REPL_PASSWD_PROPERTY, migrateKSPassword(val));
		}
		
	}

	/**
	 * Edits v1SKLMProps in place: it removes obsolete and cluster keys, takes the audit path and
	 * agent port from the new install's config, fills port and master key defaults, forces a fixed
	 * set of settings, and converts stored passwords. The encryption password is converted only
	 * for versions not starting with 3.0; the PKCS11 PIN is always converted.
	 */
	private void updateConfigProperties(Properties v1SKLMProps, Properties wasSKLMProps, String oldVersion)
			throws KLMException {
		MigrationPasswordHandler migPWD = null;
		
		// These keys are removed unconditionally, so any values they had in the old install are
		// not carried over.
		v1SKLMProps.remove("config.IKEV2SERVER.SATimeout");
		v1SKLMProps.remove("config.IKEV2SERVER.CCSTimeout");
		v1SKLMProps.remove("config.keystore.IKEV2SERVER.certalias");
		v1SKLMProps.remove("device.AutoPendingAutoDiscovery");
		v1SKLMProps.remove("device.enableMachineAffinity");
		v1SKLMProps.remove("drive.acceptUnknownDrives");
		v1SKLMProps.remove("ds8k.acceptUnknownDrives");
		v1SKLMProps.remove("tklm.internal.gui.jagworkflow");
		v1SKLMProps.remove("tklm.internal.gui.lto4workflow");
		v1SKLMProps.remove("multimasterSetupState");
		
		// The SSL certificate alias is removed only when a role is set and is neither PRIMARY nor
		// LOCAL, for example STANDBY; with no role the alias is kept.
		if(mmRole != null && !(mmRole.equalsIgnoreCase("PRIMARY") || mmRole.equalsIgnoreCase("LOCAL")))
		{
			//remove the ssl certificate alias
			v1SKLMProps.remove("config.keystore.ssl.certalias");
		}
		
		v1SKLMProps.remove("multimasterRole");
		v1SKLMProps.remove("multimasterPrimary");
		v1SKLMProps.remove("multimasterStandbys");
		v1SKLMProps.remove("multimasterNodes");
		
		
		// The audit file name is replaced only when the old file has the key; the new file's value
		// is used, or logs/audit/sklm_audit.log when the new file lacks it.
		if(v1SKLMProps.containsKey("Audit.handler.file.name"))
		{
			String wasVal = (String)wasSKLMProps.get("Audit.handler.file.name"); 
			v1SKLMProps.setProperty("Audit.handler.file.name", (wasVal != null ? wasVal : "logs/audit/sklm_audit.log"));
		}
		
		// The third argument is the default port passed to getValidPort for each listener key:
		// 5696, 1441 and 3801.
		v1SKLMProps.put("KMIPListener.ssl.port", CommonMigrationHelper.getValidPort(v1SKLMProps, "KMIPListener.ssl.port", 5696));
		v1SKLMProps.put("TransportListener.ssl.port", CommonMigrationHelper.getValidPort(v1SKLMProps, "TransportListener.ssl.port", 1441));
		v1SKLMProps.put("TransportListener.tcp.port", CommonMigrationHelper.getValidPort(v1SKLMProps, "TransportListener.tcp.port", 3801));
		// When the new file has an agent port it replaces the old value; otherwise the old value,
		// if any, is kept.
		String agentPort = (String)wasSKLMProps.get("AgentListener.ssl.port");
		if( agentPort != null)
		{
			v1SKLMProps.put("AgentListener.ssl.port", agentPort);
		}
		
		// The algorithm defaults to AES and the key size to 256 only when the old file lacks the
		// key; existing values are written back unchanged.
		String driveTypeMKeyAlg = (String)v1SKLMProps.get("deviceTypeMasterKeyAlgorithm");
		if(driveTypeMKeyAlg == null)
		{
			driveTypeMKeyAlg = "AES";
		}
		v1SKLMProps.put("deviceTypeMasterKeyAlgorithm", driveTypeMKeyAlg);
		
		String driveTypeMKeySize = (String)v1SKLMProps.get("deviceTypeMasterKeySize");
		if(driveTypeMKeySize == null)
		{
			driveTypeMKeySize = "256";
		}
		v1SKLMProps.put("deviceTypeMasterKeySize", driveTypeMKeySize);
		
		// Every setting from here to tklm.ts.password is forced to a fixed value, whatever the old
		// file held.
		v1SKLMProps.put("stopAgentInvocation", "true");
		v1SKLMProps.put("Transport.ssl.vulnerableciphers.patterns", "_RC4_,RSA_EXPORT,_DES_");
		v1SKLMProps.put("config.hash.algo", "SHA-1");
		v1SKLMProps.put("tklm.lockout.enable", "true");
		v1SKLMProps.put("tklm.lockout.attempts", "3");
		v1SKLMProps.put("displaySecretTags", "true");
		v1SKLMProps.setProperty("user.gui.init.config", "true");
		v1SKLMProps.setProperty("config.keystore.name", "defaultKeyStore");
		v1SKLMProps.setProperty("tklm.ts.password", "BB2CA97DB332658EB018853F2DCA97BEAAEB51FA97156B4EF4146F91938A90D7F0D6");
		
		// Both values are read after the fixed settings are applied, and neither of those settings
		// touches these keys.
		String encryptionPassword = v1SKLMProps.getProperty(PROP_ENCRYPTION_PASSWORD);
		String pinPassword = v1SKLMProps.getProperty(PROP_PKCS11_OBFUSCATED_PIN);
		
		//update the password obfuscation style based on the version.
		if(encryptionPassword != null)
		{
			log("Old version : "+oldVersion);
			if( oldVersion == null || !oldVersion.startsWith("3.0") )
			{
				encryptionPassword = migrateKSPassword(encryptionPassword);
			}
			v1SKLMProps.setProperty(PROP_ENCRYPTION_PASSWORD,encryptionPassword);
		}
		
		// A PIN entry also switches useMasterKeyInHSM to true.
		if(pinPassword != null)
		{
			pinPassword = migrateKSPassword(pinPassword);
			v1SKLMProps.setProperty(PROP_PKCS11_OBFUSCATED_PIN, pinPassword);
			v1SKLMProps.setProperty(PROP_USE_HSM, "true");
		}
	}
	/**
	 * Returns the result of the handler's op1 on pwd; if op1 throws, the failure is logged and the
	 * input is returned unchanged, so a value that cannot be converted passes through as it is.
	 */
	private String migrateKSPassword(String pwd) throws KLMException
	{
		MigrationPasswordHandler migPWD = new MigrationPasswordHandler();
		String migratedPWD = null;
		try
		{
			// Any exception from op1 is caught, so this method never fails because of the
			// conversion itself.
			migratedPWD = migPWD.op1(pwd); //de obfuscate the keystore password
		}
		catch(Exception x)
		{
			// The exception message is appended without a separator.
			log("Unable to decrypt password as it may already be encrypted with new logic"+x.getMessage());
			migratedPWD = pwd;
		}
		
		return migratedPWD;
	}
	
	/**
	 * Builds the working map from six profile values under the TKLM_* keys, then adds the previous
	 * version's database details and remaps them to source and target data source keys.
	 * Properties.setProperty rejects null values, so a missing profile value throws
	 * NullPointerException out to run. Password values are logged as asterisks.
	 */
	private Properties loadTKLMInstallValues(IProfile profile, String profileId)
			throws Exception {

		
		String tklmVersion = profile.getOfferingUserData(PK_TKLM_VERSION,
				profileId);
		
		log("tklmVersion : "+tklmVersion);

		String tipHome = profile.getOfferingUserData(PK_TKLM_TIP_HOME,
				profileId);
		
		log("tipHome : "+tipHome);

		String tipAdmin = profile
				.getOfferingUserData(PK_WAS_ADMIN_ID, profileId);
		
		log("tipAdmin : "+tipAdmin);

		String tipPwd = profile.getOfferingUserData(
				PK_WAS_ADMIN_PASSWORD, profileId);
		
		log("tipPwd : *****");

		String tklmAdmin = profile.getOfferingUserData(PK_SKLM_ADMIN_USER,
				profileId);
		
		log("tklmAdmin : "+tklmAdmin);

		String tklmPwd = profile.getOfferingUserData(
				PK_SKLM_ADMIN_PASSWORD, profileId);
		
		log("tklmPwd : *****");

		// The version key must be set first, since loadInstalledDB2Details and
		// loadDataSourceProperties both choose their paths from it.
		Properties props = new Properties();

		props.setProperty(TKLM_VERSION, tklmVersion);
		props.setProperty(TKLM_TIP_HOME, tipHome);
		props.setProperty(TKLM_TIP_ADMIN, tipAdmin);
		props.setProperty(TKLM_TIP_ADMIN_PWD, tipPwd);
		props.setProperty(TKLM_ADMIN, tklmAdmin);
		props.setProperty(TKLM_ADMIN_PWD, tklmPwd);

		// Load DB2 details
		log("loading DB2 details");
		// Adds the raw keys of the old version's details file, such as DB2DBNAME, DB2ADMIN and
		// DB2PORTSTART, which the next step renames.
		loadInstalledDB2Details(props);

		log("loading Datasource properties");
		// Must follow the details load, because it moves those raw keys to SRC_* and then refills
		// them from the current version's file for the TGT_* keys.
		loadDataSourceProperties(props, profile, profileId);
		
		log("Returning properties");

		return props;
	}

	private void loadDataSourceProperties(Properties props, IProfile profile,
			String profileId) throws Exception {

		// sklmInstall.properties in the temp directory may provide an explicit source schema;
		// without it the schema is the source user name.
		Properties p1 = getInstallProperties();
		
		if (p1 == null || p1.getProperty(PropertyConstants.SRC_DB_SCHEMA.name())==null) {
			log("property SRC_DB_SCHEMA is not defined in install properties, continuing with the migration");
			
			// For example DB2ADMIN=db2inst1 sets both SRC_DB_USER and SRC_DB_SCHEMA to db2inst1
			// and removes DB2ADMIN.
			reMapProperty(props, DB2ADMIN, new String[] {PropertyConstants.SRC_DB_USER.name(),PropertyConstants.SRC_DB_SCHEMA.name()}, false);
		}
		else {
			log("source schema name is provided");
			
			// Only the user comes from DB2ADMIN here; the schema is taken from the install file.
			reMapProperty(props, DB2ADMIN, new String[] {PropertyConstants.SRC_DB_USER.name()}, false);
			String schema_name = p1.getProperty(PropertyConstants.SRC_DB_SCHEMA.name());
			props.setProperty(PropertyConstants.SRC_DB_SCHEMA.name(), schema_name);
		}
		String oldVersion = props.getProperty(TKLM_VERSION);

		// reMapProperty removes each raw key, so when the current version's file lacks a key no
		// source value is left behind for the TGT_* remap to pick up.
		reMapProperty(props, DB2DBNAME, new String[] { PropertyConstants.SRC_DB_NAME.name() }, false);
		reMapProperty(props, DB2PORTSTART, new String[] { PropertyConstants.SRC_DB_PORT.name() }, false);

		// Failure to read the current version's file gives an empty map, so the TGT_* keys below
		// are then not set at all.
		props.putAll(loadSKLMDB2Properties());

		// DB2ADMIN supplies both the target user and the target schema.
		reMapProperty(props, DB2DBNAME, new String[] { PropertyConstants.TGT_DB_NAME.name() }, false);
		reMapProperty(props, DB2ADMIN, new String[] { PropertyConstants.TGT_DB_USER.name(), PropertyConstants.TGT_DB_SCHEMA.name() }, false);
		reMapProperty(props, DB2PORTSTART, new String[] { PropertyConstants.TGT_DB_PORT.name() }, false);
		// Only the target password is decrypted during remapping; the source password is taken
		// from the profile below.
		reMapProperty(props, DB2ADMINPWD, new String[] { PropertyConstants.TGT_DB_PASSWORD.name() }, true);
		log("reMapProperty completed.");
		//Host

		props.setProperty(PropertyConstants.SRC_DB_HOST.name(),"127.0.0.1");
		// Both the source and target databases are reached through the loopback address; only the
		// ports and names differ.
		props.setProperty(PropertyConstants.TGT_DB_HOST.name(),"127.0.0.1");
		
		// Pass word

		log("setting source DB password.");
		// A missing profile password reaches EncryptionUtils.decrypt as null, and a null result
		// makes setProperty throw.
		props.setProperty(PropertyConstants.SRC_DB_PASSWORD.name(), EncryptionUtils
				.decrypt(profile.getOfferingUserData(PK_TKLM_DB_PWD,
						profileId)));

		// Calls startsWith on the version, so a null version throws NullPointerException here and
		// the run stops.
		if (oldVersion.startsWith("1.0") || oldVersion.startsWith("2.0")){
			log("setting Keystore password.");
			log("PK_TKLM_KEYSTORE_PWD : *****");
			props.setProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), EncryptionUtils
					.decrypt(profile.getOfferingUserData(PK_TKLM_KEYSTORE_PWD,
							profileId)));
			// The path comes from the source database, which is now reachable with the SRC_* keys
			// set above.
			log("Retrieving keystore file.");
			//Keystore file path
			String keystorePath = getKeystoreFilePath(props);
			log("keystorePath"+keystorePath);
			// A null path is stored as an empty string, which isValidKeystore then rejects, so
			// migrateData skips the data step.
			if(keystorePath == null){
				keystorePath = "";
			}
			props.setProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), keystorePath);
		}

	}
	
	/**
	 * Loads sklmInstall.properties from the temp directory. It returns null when the file is
	 * absent, and an empty or partly filled map when loading fails.
	 */
	private Properties getInstallProperties() {
		
		String tmp_path = getTempDir();
		Properties p1 = null;

		File f = new File(tmp_path, "sklmInstall.properties");

		// isFile is false both for a missing file and for a null temp directory resolving to a
		// relative path that does not exist.
		if(!f.isFile()) {
			log("properties file doesnt exist, continuing with the migration on normal machines");
			return p1;
		}
		
		log("properties file exist, setting right source schema name for migration on domain managed machines");

		p1 = new Properties();
		try {
			p1.load(new FileInputStream(f));
		} catch (Exception exc) {
			log("problems occured in loading install properties file");
			exc.printStackTrace();
		}
		
		return p1;
	}
	
	/**
	 * Reads the first row of KMT_KEYSTR from the source database and returns its KEYSTORELOCATION,
	 * updating keystoreType from KEYSTORETYPE along the way. It returns null when the connection
	 * fails, the table is empty or any exception is logged.
	 */
	private String getKeystoreFilePath(Properties props) {
		try
		{
			
			// true selects the SRC_* host, port, name, user and password.
			Connection orgCon = getConnection(props,true);
			
			if (orgCon != null) {
				Statement stmt = orgCon.createStatement();

				ResultSet rset = stmt
							.executeQuery("Select KEYSTORETYPE, KEYSTORELOCATION from KMT_KEYSTR");
				if (rset.next()) {
					// Saved to the field so the truststore merge later opens stores of the same
					// type.
					keystoreType = rset.getString(1);
					if(keystoreType == null || keystoreType.trim().length() == 0)
					{
						keystoreType = DEFAULT_KEYSTORE_TYPE;
					}
					return rset.getString(2);
				}

			}
			else
			{
				log(Messages.ERR_CANT_GET_KEYSTORE_LOCATION);
			}
			return null;
		}
		catch(Exception x)
		{
			logException(x);
		}
		
		return null;
	}
	
	/**
	 * Loads the JDBC driver class by name and connects with the SRC_* or TGT_* keys. It returns
	 * null when the driver class is missing or the connection fails, after logging the cause.
	 */
	protected Connection getConnection(Properties props, boolean source) {
		Connection con = null;
		try {
		      Class.forName("com.ibm.db2.jcc.DB2Driver");
		    }
		    catch(ClassNotFoundException ex) {
		    	System.out.println(ex.getMessage());
		    	ex.printStackTrace();
		    	log("Could not load the driver class");
		      return null;
		    }
		 String url = null;
		 if(source)
		 {
			 url = "jdbc:db2://" +props.getProperty(PropertyConstants.SRC_DB_HOST.name()) + ":" + props.getProperty(PropertyConstants.SRC_DB_PORT.name()) + "/" +props.getProperty(PropertyConstants.SRC_DB_NAME.name());
		 }
		 else
		 {
			 url = "jdbc:db2://" +props.getProperty(PropertyConstants.TGT_DB_HOST.name()) + ":" + props.getProperty(PropertyConstants.TGT_DB_PORT.name()) + "/" +props.getProperty(PropertyConstants.TGT_DB_NAME.name());
		 }
		 
		String username = source ? props.getProperty(PropertyConstants.SRC_DB_USER.name()) : props.getProperty(PropertyConstants.TGT_DB_USER.name());
		String passwd = source ? props.getProperty(PropertyConstants.SRC_DB_PASSWORD.name()) : props.getProperty(PropertyConstants.TGT_DB_PASSWORD.name());
		
		try
		{
			log("Url = "+url);
			log("User = "+username + "\nPass = *****");
			// Connection errors are logged and turned into a null return, so callers must check
			// for null.
			con = DriverManager.getConnection(url, username, passwd);
		}
		catch(Exception x)
		{
			logException(x);
		}
		return con;
	}
	
	/**
	 * Logs the message and then each stack frame on its own line; the cause chain is not followed.
	 */
	private void logException(Throwable x) {
		log(x.getMessage());
		
		StackTraceElement[] stElements = x.getStackTrace();
		for(int i=0; i < stElements.length; i++)
		{
			log(stElements[i].toString());
		}
	}
	
	/**
	 * Reads the current version's details file from the sklm41properties directory, without an
	 * instance home fallback, and returns an empty map on any failure.
	 */
	private Properties loadSKLMDB2Properties()  {
		
		try
		{
			return getDB2Properties(DB_DETAILS_DIR_SKLM_CURRENT, null);
		}
		catch(Exception x)
		{
			return new Properties();
		}
	}
	
	/**
	 * Moves the value of oldKey to every key in newKeys, decrypting it first when toDecrypt is
	 * true, and removes oldKey. If oldKey is absent, nothing is set and the new keys keep any
	 * earlier values.
	 */
	private void reMapProperty(Properties p, String oldKey, String[] newKeys, boolean toDecrypt) {
		// The remove is what lets the same raw key name be reused for the target details later in
		// loadDataSourceProperties.
		String val = (String) p.remove(oldKey);
		log("OldKey : "+oldKey+", val : "+val);
		if (val != null) {
			log("val is not null ");
			if(toDecrypt)
			{
				val = EncryptionUtils.decrypt(val);
			}
			for (int i = 0; i < newKeys.length; i++) {
				log("newKeys[i] : "+newKeys[i]);
				p.setProperty(newKeys[i], val);
			}
		}
	}

	/**
	 * Picks the details directory name from the old version's prefix and merges the keys of its
	 * file into props. An unreadable file throws and stops the run. The previous version file's
	 * INSTANCEHOME is passed as the second fallback home.
	 */
	protected void loadInstalledDB2Details(Properties props)
			throws Exception {
		
		Properties p = null;
		String dbDetailsDirPath = null;
		
		String oldVersion = props.getProperty(TKLM_VERSION);
		
		// The branch order below does not matter, because the prefixes 1., 2.5, 2.6, 2.7, 3.0.0,
		// 3.0.1 and 4.0.0 cannot overlap.
		boolean isV1 = isTKLMV1(oldVersion);
		
		log("Version detected :  "+oldVersion);
		
		if(isV1)
		{
			dbDetailsDirPath = DB_DETAILS_DIR_PATH_V1;
			log("Version V1 detected :  ");
		}
		else
		{
			if(isSKLMV25(oldVersion))
			{
				dbDetailsDirPath = DB_DETAILS_DIR_PATH_V25;
				log("Version V25 detected :  ");
			}
			else if(isSKLMV26(oldVersion))
			{
				dbDetailsDirPath = DB_DETAILS_DIR_PATH_V26;
				log("Version V26 detected :  ");
			}
			else if(isSKLMV27(oldVersion)) {
				dbDetailsDirPath = DB_DETAILS_DIR_PATH_V27;
				log("Version V27 detected :  ");
			}
			else if(isSKLMV30(oldVersion))
			{
				dbDetailsDirPath = DB_DETAILS_DIR_PATH_V30;
				log("Version V30 detected :  ");
			}
			else if(isSKLMV301(oldVersion))
			{
				dbDetailsDirPath = DB_DETAILS_DIR_PATH_V301;
				log("Version V301 detected :  ");
			}
			else if(isSKLMV40(oldVersion))
			{
				dbDetailsDirPath = DB_DETAILS_DIR_PATH_V40;
				log("Version V40 detected :  ");
			}
			else
			{
				dbDetailsDirPath = DB_DETAILS_DIR_PATH_V2;
				log("Version V20 detected :  ");
			}
		}
		
		// getPreviousVersionInfo returns null when the temp directory is unknown or reading fails,
		// and calling getProperty on that throws NullPointerException.
		p = getDB2Properties(dbDetailsDirPath, getPreviousVersionInfo().getProperty("INSTANCEHOME"));
		
		log(" Props -> "+p);

		// Merge the props

		log("Merging properties to Prop1 object. ");
		// Details keys overwrite any same-named keys already in props.
		props.putAll(p);

	}
	
	/**
	 * Locates and parses a shell-style details file. On Windows it is
	 * %SystemDrive%/dir/db2srcit.txt; elsewhere it is /dir/db2unix.srcit, falling back to the same
	 * directory under $HOME, then under instanceHome, then under DB_INSTANCE_HOME. Leading export
	 * words are stripped before loading as properties. Any read error is rethrown with the file
	 * path in the message.
	 */
	private Properties getDB2Properties(String dbDetailsDirPath, String instanceHome) throws Exception {
		
			
			String dbDetailsDir = null;
			String dbDetailsFile = null;
			
			if(Util.isWindows()) {
				log("Windows system found.");

				String drive = System.getenv("SystemDrive");

				log("System drive :"+drive);

				// For example SystemDrive C: and dir sklm40properties give
				// C:/sklm40properties/db2srcit.txt.
				dbDetailsDir = drive+ "/" + dbDetailsDirPath + "/";
				dbDetailsFile = dbDetailsDir + DB_DETAILS_FILE;
				
				log("db2DetailsFile :"+dbDetailsFile);
			} else {
				log("Non-Windows system found ");
				
				// The directory is looked for at the filesystem root first.
				dbDetailsDirPath = "/" + dbDetailsDirPath;
				log("db2DetailsDir : "+dbDetailsDirPath);
				
				// fall back to the home or DB instance directory when the root directory is missing
				File rootDir = new File(dbDetailsDirPath);
				
				// Fallbacks are tried only when the root directory does not exist.
				if(!rootDir.isDirectory())
				{
					log("Not found or not a directory: "+dbDetailsDirPath);
					// If HOME is unset, the candidate path starts with the text null.
					String home = System.getenv("HOME");
					File presHomeDir = new File(home+dbDetailsDirPath);
					// With /sklm40properties and /home/u/sklm40properties both missing and
					// instanceHome /db/inst, the result is /db/inst/sklm40properties; when
					// instanceHome is null, DB_INSTANCE_HOME is used instead.
					if(!presHomeDir.isDirectory() && instanceHome != null)
					{
						home = instanceHome;
					}else if(!presHomeDir.isDirectory() && DB_INSTANCE_HOME != null) {
						// When both fallbacks are null, home stays $HOME even if that directory is
						// missing, and the read below fails.
						home = DB_INSTANCE_HOME;
					}
					
					// The prefix is joined directly to the path, which already starts with a
					// slash.
					dbDetailsDirPath = home + dbDetailsDirPath;
					
					log("db2DetailsDir : "+dbDetailsDirPath);
				}
				
				dbDetailsDir = dbDetailsDirPath + "/";
				// The Unix details file name differs from the Windows one.
				dbDetailsFile = dbDetailsDir + DB_LINUX_DETAILS_FILE;

				log("db2DetailsDir : "+dbDetailsDirPath);
				
			}

			Properties p = new Properties();

			FileInputStream fis = null;

			try {
				// Load the DB2 details file
				log("Reading file : "+dbDetailsDirPath);
				// A missing file makes FileInputStream throw, which the catch below turns into
				// ERR_NO_DB2_DETAILS_FILE.
				fis = new FileInputStream(dbDetailsFile);
				log("Stream created for file : "+dbDetailsDirPath);
				StringBuffer buffer = new StringBuffer();

				// read data
				
				int next = -1;

				// Each byte becomes one char, so multi-byte characters are not decoded.
				while ((next = fis.read()) != -1) {
					buffer.append((char) next);
				}
				
				String data = buffer.toString();
				// Preprocess reader to remove export
				
				if (data.startsWith(EXPORT)) {
					// Runs only when the data begins with export; then every occurrence of export
					// and a space is removed, wherever it appears. For example, export
					// DB2DBNAME=X, newline, export DB2ADMIN=Y becomes DB2DBNAME=X and DB2ADMIN=Y.
					while (data.indexOf(EXPORT) != -1) {
						data = data.replaceFirst(EXPORT, "");
					}
				}
				
				log("loading db2 details to properties.");
				
				// The text is re-encoded with the platform charset and parsed with standard
				// properties rules, so lines of the form KEY=value become entries.
				p.load(new ByteArrayInputStream(data.getBytes()));
				

			} catch (Exception e) {
				log("DB2 details file not found : "+dbDetailsDirPath);
				// All exceptions, including parse errors, are reported as the details file not
				// being found.
				throw new Exception(
						NLS
								.bind(
										Messages.ERR_NO_DB2_DETAILS_FILE,
										new String[] { dbDetailsFile }));

			} finally {
				// Close the input stream
				log("Closing stream ");

				if (fis != null)
					fis.close();
			}

			log("Returning props");

			return p;
	}


	private boolean isTKLMV1(String oldVersion) {
		
		if(oldVersion == null || oldVersion.trim().length() == 0)
		{
			return false;
		}
		
		// startsWith is on the untrimmed string, so a version with leading spaces matches none of
		// these checks.
		return oldVersion.startsWith("1.");
	}

	/**
	 * Matches versions starting with 2.5; the checks below follow the same pattern with their own
	 * prefixes.
	 */
	private boolean isSKLMV25(String oldVersion) {
		if(oldVersion == null || oldVersion.trim().length() == 0)
		{
			return false;
		}
		
		return oldVersion.startsWith("2.5");
	}
	
	private boolean isSKLMV26(String oldVersion) {
		if(oldVersion == null || oldVersion.trim().length() == 0) {
			return false;
		}
		
		return oldVersion.startsWith("2.6");
	}

	private boolean isSKLMV27(String oldVersion) {
		if(oldVersion == null || oldVersion.trim().length() == 0) {
			return false;
		}
		
		return oldVersion.startsWith("2.7");
	}

	/**
	 * Matches only 3.0.0 prefixes, so 3.0.1 versions fall to isSKLMV301 instead.
	 */
	private boolean isSKLMV30(String oldVersion) {
		if(oldVersion == null || oldVersion.trim().length() == 0) {
			return false;
		}
		
		return oldVersion.startsWith("3.0.0");
	}

	/**
	 * Matches versions starting with 3.0.1.
	 */
	private boolean isSKLMV301(String oldVersion) {
		if(oldVersion == null || oldVersion.trim().length() == 0) {
			return false;
		}
		
		return oldVersion.startsWith("3.0.1");
	}

	/**
	 * Matches only 4.0.0; any other 4.x version matches no check and takes the default migration
	 * path.
	 */
	private boolean isSKLMV40(String oldVersion) {
		if(oldVersion == null || oldVersion.trim().length() == 0) {
			return false;
		}
		
		return oldVersion.startsWith("4.0.0");
	}

	/**
	 * When migration/scheduledTasks.txt exists under the install location, runs recreatetask.bat
	 * or recreatetask.sh from migration/bin. The arguments are the WAS home, the admin user, the
	 * decrypted admin password, the tasks file, the log path and the install location. Script
	 * failures are ignored.
	 */
	private void migrateRolloverTasks( Properties props, String installLocation ) throws Exception
	{
		log("Starting migration of rollover tasks...");
		
		String cmdPath = null;
		String tasksFile = null;
		String v1Location = null;
		
		// Assigned but not read again in this method.
		v1Location = props.getProperty(TKLM_VERSION);
		
		
		// migDir is also the working directory of the script on Unix.
		String migDir = installLocation+File.separator+"migration";
		String binDir = migDir+File.separator+"bin"+File.separator;
		
		// The tasks file's presence is the only switch for this step.
		tasksFile = migDir + File.separator + "scheduledTasks.txt"; 
		File f = new File(tasksFile);
		
		// f is never null here; only the isFile test decides.
		if( f == null || !f.isFile() )
		{
			log("File "+tasksFile+" not exist, skipping roll over migration.");
			
		}
		else
		{
			String rollMigLog = migDir + File.separator + "recreateRolloverMigScript.log";
			
			log("Rollover tasks migration log - "+rollMigLog );
			
			// Set by saveMigrationParams, which must have run first; without it the WAS home
			// argument would be null.
			String wasHome = System.getProperty(PROP_WAS_HOME);
			String tklmAdmin = props.getProperty(TKLM_ADMIN);
			// The admin password is decrypted only when the tasks file exists, so a missing
			// password does not matter when there are no tasks.
			String tklmAdminPw = EncryptionUtils.decrypt(props.getProperty(TKLM_ADMIN_PWD));
				
				// Backslashes become forward slashes in both paths before they are placed in the
				// command line.
				tasksFile = tasksFile.replace('\\', '/');
				rollMigLog = rollMigLog.replace('\\', '/');
				
				// The same check as isWindows, written out inline.
				if (System.getProperty("os.name").startsWith("Win")) {
					String args=" \""+wasHome+"\" "+tklmAdmin+" "+tklmAdminPw+" \""+tasksFile + "\" \""+rollMigLog+"\" \""+installLocation+"\"";
					
					// cmd /c with the whole command in an outer pair of quotes, so the inner
					// quoted path and arguments reach cmd intact.
					cmdPath = "cmd /c \"\"" + binDir + "recreatetask.bat\""+args+"\"";
	
				} else {
							
					// Every argument is single-quoted so /bin/sh sees each one as one word, even
					// with spaces in it.
					String args = " "+shellQuote(wasHome)+" "+shellQuote(tklmAdmin)+" "+shellQuote(tklmAdminPw)+" "+shellQuote(tasksFile) + " "+shellQuote(rollMigLog)+" "+shellQuote(installLocation);
					cmdPath = shellQuote(binDir + "recreatetask.sh")+args;
					
				}
				
				log("Recreating rollover tasks...");
				
				try
				{
					log("Executing command");
					// ignoreErrors is true, so only a failure to start or read the process throws,
					// and that is caught just below.
					executeCmd(cmdPath, migDir, rollMigLog, true);
				}
				catch(Exception x)
				{
					//ignore
				}
				
				
				log("Finished migrating rollover tasks");
		}
	}	//end migrateRolloverTasks()
	
	 // Generic script execution command
	 public boolean executeCmd(String cmd, String dirLocation, String logFile,
	   boolean ignoreErrors) throws Exception {

	  // Runs cmd through executeCmdWin or executeCmdUnix according to os.name. It returns true on
	  // success and throws when errors are not ignored and the process exit code is not 0 or no
	  // output line contains Return=0. With ignoreErrors it returns true whatever the results.
	  String methodName = "executeCmd";
	  // Return value
	  boolean retValue = true;

	  // The Windows variant ignores the working directory argument, which only the Unix variant
	  // applies.
	  if (isWindows())
	   retValue = executeCmdWin(cmd, dirLocation, logFile, ignoreErrors);
	  else
	   retValue = executeCmdUnix(cmd, dirLocation, logFile, ignoreErrors);
	  return retValue;
	 }

	 // Issue a command
	 public boolean executeCmdWin(String cmd, String dirLocation, String logFile,
	   boolean ignoreErrors) throws Exception {

	  // Runs cmd through Runtime.exec, logs stdout and then stderr line by line, and waits for the
	  // exit code. Success means exit code 0 and a stdout line containing Return=0.
	  String methodName = "executeCmdWin";

	  String ls_str;

	  // Get the system line separator
	  String lineSep = System.getProperty("line.separator");

	  // Return value
	  boolean retValue = true;

	  // Get a reference to the Runtime
	  Runtime rt = Runtime.getRuntime();

	  Process proc;

	  BufferedReader stdInput;
	  BufferedReader stdError;

	  StringBuffer execLog = new StringBuffer("");

	  // Both stay at -1 unless set, so a script that never prints Return=0 counts as failed.
	  int retValFromScript = -1;
	  int retValFromProcess = -1;

	  try {
	   // Execute the command
	   proc = null;
	   // The single-string form of exec splits the command on whitespace; quoting inside cmd is
	   // then handled by the cmd program.
	   proc = rt.exec(cmd);

	  

	   // InputStream
	   InputStream istr = proc.getInputStream();

	   InputStream estr = proc.getErrorStream();

	  Object exitValue = null;

	   stdInput = new BufferedReader(new InputStreamReader(istr));

	   // stdout is read to the end before stderr is read.
	   ls_str = stdInput.readLine();
	   while (ls_str != null) {

	    log(ls_str);
	
	    // contains matches anywhere in the line, so Return=0 inside a longer line, such as
	    // Return=01, also counts.
	    if (ls_str.contains(("Return=" + 0))) {
	     retValFromScript = 0;
	    }

	    execLog.append(lineSep).append(ls_str);

	    ls_str = stdInput.readLine();

	   } // end while

	   stdInput.close();

	   StringBuffer errLog = new StringBuffer("");

	   // Zero out the string
	   ls_str = "";

	   // stderr is read only after stdout has closed.
	   stdError = new BufferedReader(new InputStreamReader(estr));
	   ls_str = stdError.readLine();
	   while (ls_str != null) {
	    log(ls_str);

	    errLog.append(lineSep).append(ls_str);
	    ls_str = stdError.readLine();

	   } // end while

	   stdError.close();

	   // Retrieve the return value of the process
	   retValFromProcess = proc.waitFor();

	   // Only logs; the outcome is decided by the checks after the try block.
	   if (proc.exitValue() == 1)
	    log(methodName + " - The forking failed...");

	   
	  } catch (Exception e) {
	   // Every failure to start, read or wait for the process becomes the same generic exception,
	   // and the cause is not kept.
	   throw new Exception("The migration program failed to execute a batch file or a shell script");
	  }
	  catch( Throwable x)
	  {
		  throw new Exception("The migration program failed to execute a batch file or a shell script");
	  }

	  // Decision table: exit 0 with Return=0 gives true; exit nonzero without ignoreErrors throws;
	  // exit 0 without Return=0 and without ignoreErrors throws; with ignoreErrors the result is
	  // true.
	  if (retValFromProcess == 0 && retValFromScript == 0) {
	   retValue = true;
	   log(methodName + " - retValFromProcess=" + retValFromProcess
	     + " retValFromScript=" + retValFromScript);

	  } else if (!ignoreErrors && retValFromProcess != 0) {
	   // DEBUG
	   log(methodName + " - retValFromProcess=" + retValFromProcess
	     + " retValFromScript=" + retValFromScript);
	   // Set just before the throw, so this value is never returned.
	   retValue = false;

	   // Thrown outside the try block, so it reaches the caller unchanged.
	   throw new Exception("The migration program failed to execute a batch file or a shell script");
	  } else if ((retValFromScript != 0) && (!ignoreErrors)) {
	   log(methodName + " -  retValFromScript=" + retValFromScript);

	   throw new Exception("The migration program failed to execute a batch file or a shell script");

	  }

	  return retValue;
	 }

	 // Issue a command
	 public boolean executeCmdUnix(String cmd, String dirLocation, String logFile,
	   boolean ignoreErrors) throws Exception {

	  // Runs the command through /bin/sh -c with dirLocation as the working directory. It uses the
	  // same Return=0 and exit code rules as executeCmdWin, but reads stderr on a separate thread.
	  String methodName = "executeCmdUnix";

	  String ls_str;

	  // Get the system line separator
	  String lineSep = System.getProperty("line.separator");

	  // Return value
	  boolean retValue = true;

	  // Get a reference to the Runtime
	  Runtime rt = Runtime.getRuntime();

	  // Process
	  Process proc;

	  BufferedReader stdInput;
	  BufferedReader stdError;

	  StringBuffer execLog = new StringBuffer("");

	  // Passing the whole command to the shell lets the single quotes from shellQuote group the
	  // arguments.
	  String[] cmds = new String[3];

	  cmds[0] = "/bin/sh";
	  cmds[1] = "-c";
	  cmds[2] = cmd;

	  // Defaults of -1, as in executeCmdWin, mean an unseen marker or an unread exit code counts
	  // as failure.
	  int retValFromScript = -1;
	  int retValFromProcess = -1;

	  try {
	   // Execute the command
	   File dir = new File(dirLocation);
	   proc = null;
	   // A null environment means the child inherits this process's environment.
	   proc = rt.exec(cmds, null, dir);

	   InputStream istr = proc.getInputStream();

	   InputStream estr = proc.getErrorStream();
	   // stderr is drained on its own thread, so a command that fills that pipe cannot block the
	   // read of stdout below; its lines are still logged after those of stdout
	   FutureTask<byte[]> errorBytes = new FutureTask<byte[]>(estr::readAllBytes);
	   // An unnamed thread that ends when stderr is closed.
	   new Thread(errorBytes).start();

	  Object exitValue = null;
	
	   stdInput = new BufferedReader(new InputStreamReader(istr));

	   // stdout is read on this thread until the process closes it.
	   ls_str = stdInput.readLine();
	   while (ls_str != null) {

	    // DEBUG
	    log(ls_str);

	    // Same substring test as on Windows.
	    if (ls_str.contains(("Return=" + 0))) {
	     retValFromScript = 0;
	    }

	    execLog.append(lineSep).append(ls_str);

	    ls_str = stdInput.readLine();

	   } // end while

	   stdInput.close();

	   StringBuffer errLog = new StringBuffer("");

	   // Zero out the string
	   ls_str = "";

	   // get blocks until the stderr thread has read everything, so all of stderr is logged after
	   // stdout.
	   stdError = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(errorBytes.get())));
	   ls_str = stdError.readLine();
	   while (ls_str != null) {
	    // DEBUG
	    log(ls_str);

	    errLog.append(lineSep).append(ls_str);
	    ls_str = stdError.readLine();

	   } // end while

	   stdError.close();

	   // Retrieve the return value of the process
	   retValFromProcess = proc.waitFor();

	   // Only logs; the decision is made after the try.
	   if (proc.exitValue() == 1)
	    log(methodName + " - The forking failed...");

	  } catch (Exception e) {
	   // Interruption or failure of the stderr reader also ends up here, as an Exception with the
	   // generic message.
	   throw new Exception("The migration program failed to execute a batch file or a shell script");

	  }

	  // Same decision table as executeCmdWin.
	  if (retValFromProcess == 0 && retValFromScript == 0) {
	  
	   retValue = true;
	   log(methodName + ": retValFromProcess=" + retValFromProcess
	     + " retValFromScript=" + retValFromScript);
	   
	  } else if (!ignoreErrors && retValFromProcess != 0) {
	   // DEBUG
	   log(methodName + " - retValFromProcess=" + retValFromProcess
	     + " retValFromScript=" + retValFromScript);
	   // Assigned just before the throw, so it is never returned.
	   retValue = false;

	   // Thrown outside the try, so callers see it directly.
	   throw new Exception("The migration program failed to execute a batch file or a shell script");
	  } else if ((retValFromScript != 0) && (!ignoreErrors)) {
	   // DEBUG
	   log(methodName + "- retValFromScript=" + retValFromScript);

	   // Reached when the exit code is 0 but no Return=0 line was printed.
	   throw new Exception("The migration program failed to execute a batch file or a shell script");

	  }

	  return retValue;
	 }
	 
	 /**
	  * Reads tmpFile line by line and throws on the first line starting with FAILURE=, using the
	  * rest of that line as the message. It returns normally when no such line exists.
	  */
	 private void checkForFailure(String tmpFile) throws Exception
	 {
		 FileInputStream fis = null;
		 try
		 {
			 fis = new FileInputStream(tmpFile);
			 BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			 String str = null;
			 while((str = br.readLine()) != null)
			 {
				 // Only the prefix at the start of a line counts; FAILURE= elsewhere in a line is
				 // ignored.
				 if(str.startsWith("FAILURE="))
				 {
					 throw new Exception("Task creation failed with message "+str.replace("FAILURE=", ""));
				 }
			 }
			
		 }
		 finally
		 {
			 if( fis != null)
			 {
				 fis.close();
			 }
		 } //end
	 }
	 
	 /**
	  * True when os.name starts with Win; getDB2Properties and getTempDir use Util.isWindows
	  * instead.
	  */
	 private boolean isWindows()
	 {
		 return System.getProperty("os.name").startsWith("Win");
	 }
	 
	 // Wraps a value in single quotes so that /bin/sh passes it as one literal argument
	 private static String shellQuote(String value)
	 {
		 // Each embedded quote becomes the four characters quote, backslash, quote, quote: it's
		 // gives 'it'\''s'. A null value becomes the text null in quotes.
		 return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	 }
	 
	 /**
	  * For each cluster key ending in _IP_HOSTNAME, looks up that host in KMT_MM_INSTANCE and adds
	  * its four credential columns to clusterProps under the key's prefix. Hosts with no row add
	  * nothing. SQL errors propagate, and run's handler logs them.
	  */
	 public Properties processClusterInfo(Properties clusterProps, Properties props) throws SQLException
	 {
		 Properties v1InstanceProperties = null;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 Properties tempProps = null;
		 InetAddress inetAddr = null;
		 String canonicalName = null;
		 String name = null;
		 String address = null;
		 
		 // Connects to the source database; a null connection fails on the first host lookup.
		 Connection con = getConnection(props,true);
		 
		 // Iterating over a copy lets putAll add keys to clusterProps without changing the
		 // collection being iterated.
		 tempProps = new Properties();
		 tempProps.putAll(clusterProps);
			
		 // Only the copied keys are visited, so the credential keys added during the loop are not
		 // processed again.
		 for (Iterator iterator = tempProps.keySet().iterator(); iterator.hasNext();) {
			 String name1 = (String) iterator.next();
			 if(name1.endsWith(HOST_NAME_LABEL_SUFFIX))
			 {
				 // The prefix includes the underscore: NODE1_IP_HOSTNAME has the suffix at index
				 // 5, so substring(0, 6) gives NODE1_ and the keys added are NODE1_SKLM_USERNAME
				 // and so on.
				 Properties tempProps1 = getMMInstanceData(con, tempProps.getProperty(name1), name1.substring(0, name1.indexOf(HOST_NAME_LABEL_SUFFIX)+1));
				 if(tempProps1 != null)
				 {
					 clusterProps.putAll(tempProps1);
				 }
			 }
		}
		 
		 return clusterProps;
	 }

	
	/**
	 * Returns the properties of mmsetup.properties in the temp directory, or null when the file
	 * does not exist. A read error is logged, and the partly loaded map is returned.
	 */
	public Properties loadClusterProps()
	{
		FileInputStream fis = null;
		Properties clusterProps = null;
		// Uses FileUtil.getTempDir, not this class's getTempDir, so the directory can differ from
		// the one used for klmPrev.properties.
		File clusterFile = getMMSetupFile();
		
		try
		{
			//get the file from temp location
			
			if(clusterFile.exists())
			{
				
				// The map is created only for an existing file, which is how callers tell a
				// missing file from an empty one.
				clusterProps = new Properties();
				fis = new FileInputStream(clusterFile);
				clusterProps.load(fis);
			}
		}
		catch( IOException x)
		{
			logException(x);
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(IOException x)
				{
					//nothing to do
				}
			}
		}
		// Null means there is no cluster file, and run then leaves cluster handling alone.
		return clusterProps;
	}
	
	/**
	 * Overwrites mmsetup.properties in the temp directory with clusterProps; write errors are
	 * logged, not thrown.
	 */
	public void writeClusterProps(Properties clusterProps)
	{
		File clusterFile = getMMSetupFile();
		FileOutputStream fos = null;
		
		
		
		try
		{
		
			// Truncates the file before store writes the merged map.
			fos = new FileOutputStream(clusterFile);
	        clusterProps.store(fos, "");
			
		}
		catch( IOException x)
		{
			logException(x);
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException x)
				{
					//nothing to do
				}
			}
		}
	}
	
	/**
	 * Both cluster methods go through this, so the read and the write use the same file.
	 */
	private File getMMSetupFile() {
		// FileUtil.getTempDir is used here, not the getTempDir defined in this class.
		String tmpDir = FileUtil.getTempDir();
		return new File(tmpDir, MM_CLUSTER_FILE_NAME);
	}
	
	/**
	 * Resolves origHostName and queries KMT_MM_INSTANCE by its canonical name, its host name or
	 * the name as given. Returns the four credential columns of the first matching row under
	 * labelPrefix, or null when no row matches.
	 */
	private Properties getMMInstanceData(Connection con, String origHostName, String labelPrefix) throws SQLException
	{
		Properties p = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		InetAddress inetAddr = null;
		String canonicalName = null;
		String name = null;
		String address = null;
		
		try
		{
			// Resolution can return a different name form than the cluster file used, which is why
			// all three forms are tried in the query.
			inetAddr = InetAddress.getByName(origHostName);
			canonicalName = inetAddr.getCanonicalHostName();
			name = inetAddr.getHostName();
			address = inetAddr.getHostAddress();
		}
		catch(UnknownHostException x)
		{
			// When the name does not resolve, both parameters fall back to the original text and
			// address stays null.
			canonicalName = origHostName;
			name = origHostName;
		}
		
		log("getting details for host "+canonicalName+ " or "+name+ " or "+origHostName);
		
		// Statement and result set are left open here.
		ps = con.prepareStatement(SQL_GET_MM_BY_HOST);
		ps.setObject(1, canonicalName);
		ps.setObject(2, name);
		ps.setObject(3, origHostName);
		rs = ps.executeQuery();
		// Only the first row is used; further matches are ignored.
		if( rs.next() )
		{
		
			log("Updating details for host "+canonicalName+ " or "+name);
			p = new Properties();
			
			// A null column value makes setProperty throw NullPointerException, which propagates
			// to the caller.
			p.setProperty(labelPrefix+COLUMN_SKLM_USER, rs.getString(COLUMN_SKLM_USER));
			p.setProperty(labelPrefix+COLUMN_SKLM_PASSWD, rs.getString(COLUMN_SKLM_PASSWD));
			p.setProperty(labelPrefix+COLUMN_WAS_USER, rs.getString(COLUMN_WAS_USER));
			p.setProperty(labelPrefix+COLUMN_WAS_PASSWD, rs.getString(COLUMN_WAS_PASSWD));
		}
		else
		{
			log("Unable to get details for host "+origHostName);
		}
		// Null tells processClusterInfo to add nothing for this host.
		return p;
	}
	
	/**
	 * Reads multimasterRole from SKLMConfig.properties under products/sklm and, when it is absent
	 * there, from MMConfig.properties. It returns null when neither has it or an exception is
	 * logged.
	 */
	private String getMMRole(String v1SKLMHome)
	{
		// Resets both config flags; migrateConfigData sets them again afterwards.
		configMigrated = false;
	    replicationMigrated = false;
	    
	    String mmRole = null;
	    
		try
		{

			// Only the products/sklm paths are checked; the products/tklm fallback used elsewhere
			// is not applied here.
			File mainProperties = new File(Util.formatPath(v1SKLMHome)
					+ "/products/sklm/config/SKLMConfig.properties");
			
			File mmConfigFile = new File(Util.formatPath(v1SKLMHome)
				+ "/products/sklm/config/MMConfig.properties");
			
			// A value in the main config wins over MMConfig.properties.
			mmRole = getMMRoleFromFile(mainProperties);
			if(mmRole == null)
			{
				log("mm role is empty in file : "+mainProperties.getAbsolutePath());
				mmRole = getMMRoleFromFile(mmConfigFile);
			}
		}
		catch(Exception x)
		{
			logException(x);
		}
		return mmRole;
	}
	/**
	 * Returns the multimasterRole value of the given properties file, or null when the file is
	 * missing, not a regular file or the load fails.
	 */
	private String getMMRoleFromFile(File factorFile)
	{
		Properties mmRoleProps = new Properties();
		
		// Resets the config flags again, as getMMRole does, before each read.
		configMigrated = false;
	    replicationMigrated = false;
	    
	    FileInputStream fis = null;
	    
	    String mmRole = null;
		try
		{

			log("Getting mm role from file : "+factorFile.getAbsolutePath());
			// A missing or non-regular file is not an error; the role is then null.
			if(factorFile.exists() && factorFile.isFile())
			{
				fis = new FileInputStream(factorFile);
				mmRoleProps.load(fis);
				// The value is returned as read, with its case unchanged; callers compare it
				// case-insensitively.
				mmRole = (String)mmRoleProps.get("multimasterRole");
			}
		}
		catch(Exception x)
		{
			logException(x);
		}
		finally
		{
			try
			{
				if(fis != null)
				{
					fis.close();
				}
			}
			catch(Exception x)
			{
				//nothing
			}
		}
		return mmRole;
	}
	/**
	 * Check the source db connectivity
	 */
	protected boolean isSourceDBReachable(Properties props)
	{
		// Returns true only when a source connection opens and SELECT * FROM KMT_MM_INSTANCE runs;
		// a null connection or any SQLException gives false.
		Connection c = null;
		boolean rval = false;
		try {
			c = getConnection(props,true);
			if (c == null) {
				return false;
			}
			Statement ps = c.createStatement();
			// Statement.execute returns true when the first result is a result set, which a
			// successful SELECT gives.
			rval = ps.execute("SELECT * FROM KMT_MM_INSTANCE");
		} catch (SQLException e) {

			// An SQL failure, such as a missing table, is treated the same as an unreachable
			// database.
			rval = false;
		}
		return rval;
	}
	
	/**
	 * Returns the temp environment variable on Windows and java.io.tmpdir elsewhere; it can return
	 * null when temp is unset on Windows.
	 */
	private static String getTempDir() {
		String dirLoc = null;
		// Util.isWindows decides here, not this class's isWindows.
		if (Util.isWindows()) {
			dirLoc = System.getenv("temp");
		} else {
			dirLoc = System.getProperty("java.io.tmpdir");
		}
		
		return dirLoc;
	}
	
	/**
	 * Loads klmPrev.properties from the temp directory. It returns an empty map when the file is
	 * absent, and null when the temp directory is unknown or loading fails.
	 */
	public Properties getPreviousVersionInfo() {
		Properties p = null;

		try {

			String tempDirLoc = getTempDir();

			log("tempDirLoc : "+tempDirLoc);

			// Null here means no previous version info at all; saveMigrationParams checks for it,
			// and loadInstalledDB2Details calls getProperty on the result directly.
			if (tempDirLoc == null) {
				log("temporary location is null.");
				return null;
			}

			// The previous version file lives in the same temp directory as
			// sklmInstall.properties.
			File prevSklmFile = new File(tempDirLoc, PRE_SKLM_FILE_NAME);
			p = new Properties();

			// A missing file still returns an empty map, so callers receive null for every key.
			if (prevSklmFile.isFile()) {
				p.load(new FileInputStream(prevSklmFile));
			}
			log("returning prev version properties.");

		} catch (Exception x) {

			log("unable to get previous version info."+ x.getMessage());
			x.printStackTrace();
			// A load failure discards the partly filled map and returns null.
			return null;
		}

		return p;
	}

}
