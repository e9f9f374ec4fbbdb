/*
 * Migrates an older key manager installation into a new one when run from the command line with
 * exactly eleven arguments. main restores per-step done-flags from migratestatus.properties, opens
 * an append log and builds one Properties map holding the version, admin credentials and source
 * and target database settings. With that map it merges the truststore, copies the master
 * keystore, rewrites the config and replication files, and migrates table data through the
 * ISKLMMigrator picked by the old version string. It then recreates rollover tasks, refreshes
 * cluster setup data and stops both agents. Instance fields carry the flags, log stream and chosen
 * migrator between steps, and saveMigrationStatus writes the flags back so a rerun skips finished
 * file steps.
 */
package com.ibm.sklm.im.helper;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;

/**
 * The instance keeps state across one run: the log stream, the four done-flags read by
 * setConfigMigrationStatus and written by saveMigrationStatus, the status file path, the chosen
 * migrator and the keystore type read from the source database. The static DB_INSTANCE_HOME and
 * OLD_DB_INSTANCE_HOME are set by main before any DB2 details lookup.
 */
public class MigrationRunner {

    /**
     * Key in the run's Properties map that holds the old version string; every version check and
     * the choice of migrator read it.
     */
    private static final String TKLM_VERSION = "TKLM_VERSION";

    private static final String TKLM_TIP_HOME = "TKLM_TIP_HOME";

    private static final String TKLM_TIP_ADMIN = "TKLM_TIP_ADMIN";

    private static final String TKLM_TIP_ADMIN_PWD = "TKLM_TIP_ADMIN_PWD";

    private static final String SKLM_ADMIN_USER = "SKLM_ADMIN_USER";

    private static final String SKLM_ADMIN_USER_PASSWORD = "SKLM_ADMIN_USER_PASSWORD";

    /**
     * Directory names holding the DB2 connection details file of each installed version;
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
     * Details file name used on Windows; DB_LINUX_DETAILS_FILE is the name looked up on every
     * other system.
     */
    private static final String DB_DETAILS_FILE = "db2srcit.txt";

    private static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";

    /**
     * Keys as they appear in the DB2 details files; reMapProperty moves their values onto
     * PropertyConstants names for the source and the target.
     */
    private static final String DB2DBNAME = "DB2DBNAME";

    private static final String DB2ADMIN = "DB2ADMIN";

    private static final String SRC_DB_PASSWORD = "SRC_DB_PASSWORD";

    private static final String DB2PORTSTART = "DB2PORTSTART";

    /**
     * Details directory of the new installation, read by loadSKLMDB2Properties with no old
     * instance home fallback to build the target settings.
     */
    private static final String DB_DETAILS_DIR_SKLM_CURRENT = "sklm41properties";

    private static final String DB2ADMINPWD = "DB2ADMINPWD";

    private static final String TGT_DB_PASSWORD = "TGT_DB_PASSWORD";

    private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";

    /**
     * Prefix stripped from shell-style details files so that lines such as "export DB2ADMIN=x"
     * load as plain properties.
     */
    private static final String EXPORT = "export ";

    /**
     * main requires exactly this many arguments, and getDummyArgs fills an array of the same size.
     */
    private static final int STD_ALONE_ARGS = 11;

    
    /**
     * Keys in the old config and replication files whose values migrateKSPassword converts;
     * PROP_USE_HSM is forced to true whenever a PKCS11 PIN is present.
     */
    private static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
    private static final String PROP_ENCRYPTION_PASSWORD = "tklm.encryption.password";
    private static final String REPL_PASSWD_PROPERTY = "backup.ObfuscatedEncryptionPassword";
    private static final String PROP_USE_HSM = "useMasterKeyInHSM";
    private static final String PROP_SKLM_INSTALL_DIR = "SKLM_INSTALL_DIR";
    
    private FileOutputStream logOut;

    /**
     * Done-flags for the file steps: restored from the status file at start, set true when a step
     * finishes and saved at the end, so a rerun skips steps already done.
     */
    private Boolean configMigrated = false;

    private Boolean replicationMigrated = false;

    private String statusFilePath;

    /**
     * Set by migrateData to the version-specific migrator; getMigratedTables reads its finished
     * tables, and it stays null when data migration is skipped.
     */
    private ISKLMMigrator migrator;

    private boolean masterKeystoreMigrated;

    private boolean truststoreMigrated;

    private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";

    private static final String WAS_HOME = "WAS_HOME";

    /**
     * Overwritten by getKeystoreFilePath with the KEYSTORETYPE of the first KMT_KEYSTR row, or
     * with JCEKS when that value is empty or contains "dummy".
     */
    private String keystoreType = DEFAULT_KEYSTORE_TYPE;

    /**
     * Set from arguments in main and used by getDB2Properties as fallback parent directories for
     * the details directory on systems other than Windows.
     */
    private static String DB_INSTANCE_HOME;
    private static String OLD_DB_INSTANCE_HOME;

    /**
     * Matches a cluster member row by any of three host name forms: the canonical name, the
     * resolved name, or the name as configured.
     */
    private static final String SQL_GET_MM_BY_HOST = "SELECT * FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME=? OR IP_HOSTNAME=?  OR IP_HOSTNAME=? ";
    private static final String COLUMN_SKLM_USER = "SKLM_USERNAME";
    private static final String COLUMN_SKLM_PASSWD = "SKLM_PASSWORD";
    private static final String COLUMN_WAS_USER = "WAS_USERNAME";
    private static final String COLUMN_WAS_PASSWD = "WAS_PASSWORD";
	/**
	 * Keys in mmsetup.properties ending with this suffix name a cluster host; the part before it,
	 * plus the underscore, prefixes the credential keys added for that host.
	 */
	private static final String HOST_NAME_LABEL_SUFFIX = "_IP_HOSTNAME";
	private static final String MM_CLUSTER_FILE_NAME = "mmsetup.properties";
	


    /**
     * Close errors are ignored; main calls this only from its finally block, after every step has
     * run or failed.
     */
    private void closeLog() {
        if (logOut != null) {
            try {
                logOut.close();
            } catch (IOException e) {
                //Ignore
            }
        }
    }

    /**
     * Opens the log in append mode so reruns add to the same file. If the path is not an existing
     * file its parent directories are created first; any failure there, including a bare file name
     * whose parent is null, falls back to migration.log in java.io.tmpdir. If even that fails,
     * logOut stays null and log() drops every line.
     */
    private void openLog(String logFileName) {
        try {
            File logFile = new File(logFileName.trim());
            if (!logFile.isFile()) {
                File parentDir = logFile.getParentFile();
                parentDir.mkdirs();
            }
            logOut = new FileOutputStream(logFile, true);
        } catch (Exception e) {
            try {
                logOut = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "migration.log"), true);
            } catch (FileNotFoundException e1) {
                //Ignore
            }
        }
    }

    /**
     * Dumps the run's properties between start and end markers, with the values of the keys
     * accepted by isPasswordValue replaced by asterisks.
     */
    private void printProps(Properties properties) {
        log("------------------Props Start-----------------------------");
        Enumeration propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String key = (String) propertyNames.nextElement();
            String value = (isPasswordValue(key)) ? "**********" : properties.getProperty(key);
            log(key + "=" + value);
        }
        log("------------------Props End-----------------------------");

    }

    /**
     * Only these five exact keys are masked; every other key is printed with its value by
     * printProps.
     */
    private boolean isPasswordValue(String key) {
        if (SRC_DB_PASSWORD.equals(key) || TGT_DB_PASSWORD.equals(key) || SKLM_ADMIN_USER_PASSWORD.equals(key) || TKLM_TIP_ADMIN_PWD.equals(key)
                || KEYSTORE_PASSWORD.equals(key))
            return true;
        return false;
    }

    /**
     * Each line is prefixed with the current Date's toString form and ended with a newline. Every
     * failure, such as logOut still being null before openLog has run, is swallowed, so logging
     * never interrupts a migration step.
     */
    private void log(String logLine) {
        try {
            logLine = new Date() + " " + logLine + "\n";
            logOut.write(logLine.getBytes());
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Picks the migrator from the version prefix and runs migrate, then migrateRolloverTasks with
     * the old install directory from props; for some versions handleTimestampChanges follows. The
     * 3.0.0 check comes before 3.0.1, and anything unmatched, including a null, empty or 2.0
     * version, falls to V20ToV25Migrator. Example: "3.0.1000.00" fails startsWith("3.0.0"), passes
     * startsWith("3.0.1") and uses V301ToV40Migrator.
     */
    private void migrateData(Properties props) throws Exception {
        String oldVersion = props.getProperty(TKLM_VERSION);
        if (isSKLMV30(oldVersion)) {
        	migrator = new V30ToV301Migrator(props);
            log("Started data migration from V30 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks( props.getProperty(PROP_SKLM_INSTALL_DIR));
            if(oldVersion.startsWith("3.0.0.0"))
            	migrator.handleTimestampChanges();
            
            log("Completed data migration from V30 to V41");        	
        	
        } else if (isSKLMV301(oldVersion)) {
            migrator = new V301ToV40Migrator(props);
            log("Started data migration from V301 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks( props.getProperty(PROP_SKLM_INSTALL_DIR));
            log("Completed data migration from V301 to V41");
        } 
        else if (isSKLMV40(oldVersion)) {
            migrator = new V40ToV41Migrator(props);
            log("Started data migration from V40 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks( props.getProperty(PROP_SKLM_INSTALL_DIR));
            log("Completed data migration from V40 to V41");
        }        
        else if (isSKLMV25(oldVersion)) {
            migrator = new V25ToV26Migrator(props);
            log("Started data migration from V25 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks( props.getProperty(PROP_SKLM_INSTALL_DIR));
            // As in the V26 and V27 branches, V25 runs handleTimestampChanges after
            // migrateRolloverTasks; the V1, V2, V301 and V40 branches do not call it.
            migrator.handleTimestampChanges();
            log("Completed data migration from V25 to V41");
        } else if (isTKLMV1(oldVersion)) {
            migrator = new V10ToV25Migrator(props);
            log("Started data migration from V1 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks( props.getProperty(PROP_SKLM_INSTALL_DIR));
            log("Completed data migration from V1 to V41");
        } else if (isSKLMV26(oldVersion)) {
            migrator = new V26ToV27Migrator(props);
            log("Started data migration from V26 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_DIR));
            migrator.handleTimestampChanges();
            log("Completed data migration from V26 to V41");
        } else if (isSKLMV27(oldVersion)) {
            migrator = new V27ToV30Migrator(props);
            log("Started data migration from V27 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks(props.getProperty(PROP_SKLM_INSTALL_DIR));
            migrator.handleTimestampChanges();
            log("Completed data migration from V27 to V41");
        } else {
            migrator = new V20ToV25Migrator(props);
            log("Started data migration from V2 to V41");
            migrator.setLogOutputStream(logOut);
            migrator.migrate();
            migrator.migrateRolloverTasks( props.getProperty(PROP_SKLM_INSTALL_DIR));
            log("Completed data migration from V2 to V41");
        }
    }

    /**
     * Recreates scheduled rollover tasks by running recreatetask.bat or recreatetask.sh from
     * <install>/migration/bin, passing the WAS home, SKLM admin user and password, the task list,
     * a log path and the install directory. Nothing runs unless
     * <install>/migration/scheduledTasks.txt exists. Errors are not propagated: executeCmd is
     * called with ignoreError true and any exception is discarded, so this step never stops main.
     */
    private void migrateRolloverTasks(Properties props, String sklmInstallDir) throws Exception {

        log("Starting migration of rollover tasks...");
        File tmpResFile;
        String cmdLine = null;
        String rolloverLogLoc = null;
        String sklmMigrationDir = sklmInstallDir + File.separator + "migration";
        String binDir = sklmMigrationDir + File.separator + "bin" + File.separator;
        String scheduledTaskLoc = sklmMigrationDir + File.separator + "scheduledTasks.txt";
        
        
        tmpResFile = new File(scheduledTaskLoc);
        if(tmpResFile!=null && tmpResFile.isFile())
        {
        	rolloverLogLoc = sklmMigrationDir + File.separator + "recreateRolloverMigScript.log";
            log("Rollover tasks migration log - " + rolloverLogLoc);
            // WAS_HOME is the system property main sets from its eighth argument before this runs.
            String wasInstallDir = System.getProperty(WAS_HOME);
            String sklmAdminUser = props.getProperty(SKLM_ADMIN_USER);
            String sklmAdminPassword = props.getProperty(SKLM_ADMIN_USER_PASSWORD);

            // Backslashes in the task list and log paths become forward slashes before being
            // handed to the script. Example: C:\x\migration\scheduledTasks.txt becomes
            // C:/x/migration/scheduledTasks.txt.
            String scheduledTaskRepLoc = scheduledTaskLoc.replace('\\', '/');
            rolloverLogLoc = rolloverLogLoc.replace('\\', '/');

            if (System.getProperty("os.name").startsWith("Win")) {
                String scriptArgs = " \"" + wasInstallDir + "\" " + sklmAdminUser + " " + sklmAdminPassword + " \"" + scheduledTaskRepLoc + "\" \""
                        + rolloverLogLoc + "\" \"" + sklmInstallDir + "\"";
                // The whole text after /c is wrapped in an extra pair of quotes because cmd strips
                // the first and last quote of such a string, leaving the quoted script path and
                // arguments intact.
                cmdLine = "cmd /c \"\"" + binDir + "recreatetask.bat\"" + scriptArgs + "\"";
            } else {
                // The arguments are joined with single spaces and no quotes, so a value containing
                // a space becomes several shell words under /bin/sh -c.
                String scriptArgs = " " + wasInstallDir + " " + sklmAdminUser + " " + sklmAdminPassword + " " + scheduledTaskRepLoc + " " + rolloverLogLoc
                        + " " + sklmInstallDir;
                cmdLine = binDir + "recreatetask.sh " + scriptArgs;
            }

            log("Recreating rollover tasks...");

            try {
                log("Executing command");
                @SuppressWarnings("unused")
                boolean returnValue = executeCmd(cmdLine, sklmMigrationDir, rolloverLogLoc, true);

            } catch (Exception e) {
                // Ignore
            }
            log("Finished migrating rollover tasks");
        }
        
        else
        {
        	log("File "+scheduledTaskLoc + " not exist, skipping roll over migration.");
        }
        
        

    }

    /**
     * Returns true only for a non-blank path naming an existing regular file.
     */
    private boolean isValidKeystore(String keystoreLocation) {
        if ((keystoreLocation == null || keystoreLocation.trim().length() == 0)) {
            return false;
        }

        File keystoreFile = new File(keystoreLocation);
        if (!keystoreFile.isFile()) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites the new install's SKLMConfig.properties from the old install's config and copies
     * the replication file, each part guarded by its done-flag; the old sklm folder is tried
     * before the tklm one. The stored result is the old properties as updated by
     * updateConfigProperties, so keys found only in the new file are lost except the two that
     * method copies over. Any exception is logged and leaves the failing part's flag false for a
     * rerun.
     */
    private void migrateConfigData(String oldTipHome, String newWASHome, String oldSklmVersion) {
        FileInputStream configFis = null;
        FileInputStream newConfigFis = null;
        FileInputStream replFis = null;
        FileOutputStream replNewFos = null;

        try {
            if (!configMigrated) {
                File configPropFile = new File(Util.formatPath(oldTipHome) + "/products/sklm/config/SKLMConfig.properties");
                // For V2 files are in TKLM
                if (!configPropFile.exists())
                    configPropFile = new File(Util.formatPath(oldTipHome) + "/products/tklm/config/TKLMgrConfig.properties");
                if (configPropFile.isFile()) {
                    Properties configProps = new Properties();
                    Properties newConfProps = new Properties();
                    File configFileNew = new File(Util.formatPath(newWASHome) + "/products/sklm/config/SKLMConfig.properties");
                    configFis = new FileInputStream(configPropFile);
                    // The new file is read fully and closed before it is reopened for writing
                    // below, because the FileOutputStream truncates it.
                    newConfigFis = new FileInputStream(configFileNew);
                    configProps.load(configFis);
                    newConfProps.load(newConfigFis);
                    newConfigFis.close();
                    newConfigFis = null;
                    updateConfigProperties(configProps, newConfProps, oldSklmVersion);
                    // Store config data
                    FileOutputStream configFos = new FileOutputStream(configFileNew);
                    configProps.store(configFos, "");
                    configFos.close();

                }
                // Also reached when no old config file exists, so that case counts as done.
                configMigrated = true;
            }
            if (!replicationMigrated) {
                File replPropFile = new File(Util.formatPath(oldTipHome) + "/products/sklm/config/ReplicationSKLMConfig.properties");
                if (!replPropFile.exists())
                    replPropFile = new File(Util.formatPath(oldTipHome) + "/products/tklm/config/ReplicationTKLMgrConfig.properties");
                if (replPropFile.isFile()) {
                    Properties replProps = new Properties();
                    replFis = new FileInputStream(replPropFile);
                    replProps.load(replFis);
                    // A conversion failure here throws before the store, leaving the new
                    // replication file unwritten and replicationMigrated false.
                    updateReplicationConfigProps(replProps);
                    // Store the data
                    File replFileNew = new File(Util.formatPath(newWASHome) + "/products/sklm/config/ReplicationSKLMConfig.properties");
                    replNewFos = new FileOutputStream(replFileNew);
                    replProps.store(replNewFos, "");
                    replNewFos.close();
                }
                replicationMigrated = true;
            }
        } catch (Exception e) {
            logException(e);
        } finally {
            try {
                if (configFis != null)
                    configFis.close();
                if (newConfigFis != null)
                    newConfigFis.close();
                if (replFis != null)
                    replFis.close();
                if (replNewFos != null)
                    replNewFos.close();
            } catch (Exception e) {
                // Ignore
            }

        }

    }

	
    /**
     * Replaces the value under REPL_PASSWD_PROPERTY with its migrateKSPassword conversion;
     * properties without that key are left unchanged. Conversion failures propagate as
     * KLMException.
     */
    private void updateReplicationConfigProps(Properties replProps) throws KLMException {
        String decrPassword = null;
        String deviceDiscEncryptedPassword = replProps.getProperty(REPL_PASSWD_PROPERTY);
        if (deviceDiscEncryptedPassword != null) {
            decrPassword = migrateKSPassword(deviceDiscEncryptedPassword);
            replProps.setProperty(REPL_PASSWD_PROPERTY, decrPassword);
        }
    }

    /**
     * Runs <agentPath>/agent/stopAgent.sh, or .bat on Windows, with the WAS directory as its
     * argument and the agent directory as working directory. executeCmd either returns true or
     * throws, so the logged status is true unless an exception occurred, and that exception is
     * only logged.
     */
    private void stopAgent(String sklmAgentPath, String wasInstallDir) {

        String ext = ".sh";
        
        String cmdLine = null;
        String logPath = null;
        if(isWindows()) {
        	ext = ".bat";
        }
        String sklmAgentHome = sklmAgentPath  + File.separator + "agent";

        String stopAgentScriptPath = sklmAgentHome + File.separator + "stopAgent" + ext;
                    
        cmdLine = "\"" + stopAgentScriptPath + "\"  \"" + wasInstallDir + "\"";
        // Look for Log file
        logPath = sklmAgentHome  + File.separator + "stopAgent_1.log";
        log("Command : " + cmdLine);
        try {
        	boolean success= executeCmd(cmdLine, sklmAgentHome, logPath, false);
        	log("Agent stop status :"+success);
        	
        } catch (Exception e) {
        	log("Error stoping agent :"+e);
            
        }
   
    	
    	
    }

    
    
	/**
	 * Prepares the old config properties to be stored as the new config. Retired keys and all
	 * multimaster keys are removed, and the three listener ports go through
	 * CommonMigrationHelper.getValidPort with 5696, 1441 and 3801 passed as defaults. A few values
	 * are copied from the new file, newly introduced settings get fixed values, and the keystore
	 * password and PKCS11 PIN are converted. Conversion errors propagate as KLMException to
	 * migrateConfigData.
	 */
	private void updateConfigProperties(Properties oldConfigProps, Properties newConfigProps, String oldSklmVersion) throws KLMException {
        
        String oldEncryptedObfuscatedKSPass = null;
        String newObfuscatedPassToBeStored = null;
        String obfuscatedPKCS11Pwd = null;
        String oldConfigProp = null;
        
		oldConfigProps.remove("config.IKEV2SERVER.SATimeout");
        oldConfigProps.remove("config.IKEV2SERVER.CCSTimeout");
        oldConfigProps.remove("config.keystore.IKEV2SERVER.certalias");
        
        oldConfigProps.remove("device.AutoPendingAutoDiscovery");
        oldConfigProps.remove("device.enableMachineAffinity");
        oldConfigProps.remove("drive.acceptUnknownDrives");
        oldConfigProps.remove("ds8k.acceptUnknownDrives");
        oldConfigProps.remove("tklm.internal.gui.jagworkflow");
        oldConfigProps.remove("tklm.internal.gui.lto4workflow");
        oldConfigProps.remove("multimasterSetupState");
        // The SSL certificate alias survives only when the role is missing, PRIMARY or LOCAL; any
        // other role, such as STANDBY, drops it. The role key itself is removed just below in
        // every case.
        String role = oldConfigProps.getProperty("multimasterRole");
        if(role != null && (!role.equalsIgnoreCase("PRIMARY") && !role.equalsIgnoreCase("LOCAL")))
        {	
        	oldConfigProps.remove("config.keystore.ssl.certalias");
        }
        oldConfigProps.remove("multimasterRole");
        oldConfigProps.remove("multimasterPrimary");
        oldConfigProps.remove("multimasterStandbys");
        oldConfigProps.remove("multimasterNodes");

        //For audit handler file name new property must be added
        if(oldConfigProps.containsKey("Audit.handler.file.name"))    	
        {
        	// The old key stays but takes the new file's value, or logs/audit/sklm_audit.log when
        	// the new file lacks it; if the old file has no such key, nothing is added.
        	oldConfigProp = (String) newConfigProps.get("Audit.handler.file.name");
        	if(oldConfigProp != null) {
        		oldConfigProps.setProperty("Audit.handler.file.name", oldConfigProp);
        	} else {
        		oldConfigProps.setProperty("Audit.handler.file.name", "logs/audit/sklm_audit.log");
        	}
        	
        }        
    	oldConfigProps.put("KMIPListener.ssl.port", CommonMigrationHelper.getValidPort(oldConfigProps, "KMIPListener.ssl.port", 5696));

    	oldConfigProps.put("TransportListener.ssl.port", CommonMigrationHelper.getValidPort(oldConfigProps, "TransportListener.ssl.port", 1441));

    	oldConfigProps.put("TransportListener.tcp.port", CommonMigrationHelper.getValidPort(oldConfigProps, "TransportListener.tcp.port", 3801));
    	
    	// Unlike the listener ports above, the agent port comes from the new file and replaces the
    	// old value only when the new file defines it.
    	oldConfigProp = (String) newConfigProps.get("AgentListener.ssl.port");
    	if(oldConfigProp!=null)
    		oldConfigProps.put("AgentListener.ssl.port",oldConfigProp);
    	
        // set the default NEWLY introduced properties
    	String algName = (String) oldConfigProps.get("deviceTypeMasterKeyAlgorithm");
        // An existing algorithm and key size are kept; only missing ones get AES and 256.
        if(algName == null) {
            algName = "AES";
        }
        oldConfigProps.put("deviceTypeMasterKeyAlgorithm", algName);
        
        String keySize = (String) oldConfigProps.get("deviceTypeMasterKeySize");
        if(keySize == null) {
        	keySize = "256";
        }
        oldConfigProps.put("deviceTypeMasterKeySize", keySize);
        // These settings are written unconditionally, replacing whatever the old file held.
        oldConfigProps.put("stopAgentInvocation", "true");
        oldConfigProps.put("Transport.ssl.vulnerableciphers.patterns", "_RC4_,RSA_EXPORT,_DES_");

        oldConfigProps.put("config.hash.algo", "SHA-1");
        oldConfigProps.put("tklm.lockout.enable", "true");
        oldConfigProps.put("tklm.lockout.attempts", "3");
        oldConfigProps.put("displaySecretTags", "true");
        
        oldConfigProps.setProperty("user.gui.init.config", "true");
        oldConfigProps.setProperty("config.keystore.name", "defaultKeyStore");        
        oldConfigProps.setProperty("tklm.ts.password", "BB2CA97DB332658EB018853F2DCA97BEAAEB51FA97156B4EF4146F91938A90D7F0D6");
        
        oldEncryptedObfuscatedKSPass = oldConfigProps.getProperty(PROP_ENCRYPTION_PASSWORD);
        obfuscatedPKCS11Pwd = oldConfigProps.getProperty(PROP_PKCS11_OBFUSCATED_PIN);
        
        if (oldEncryptedObfuscatedKSPass != null) {
			log("Old version : " + oldSklmVersion);
			// Passwords from versions other than 3.0 are converted by the migration password handler
			if (oldSklmVersion == null || !oldSklmVersion.startsWith("3.0")) {
				newObfuscatedPassToBeStored = oldEncryptedObfuscatedKSPass;
				newObfuscatedPassToBeStored = migrateKSPassword(newObfuscatedPassToBeStored);
			} else {
				newObfuscatedPassToBeStored = oldEncryptedObfuscatedKSPass;
			}
			oldConfigProps.setProperty(PROP_ENCRYPTION_PASSWORD, newObfuscatedPassToBeStored);
		}
        
		// Update hsm pin.
		if (obfuscatedPKCS11Pwd != null) {
			// The PIN is converted whatever the version, and its presence alone sets
			// useMasterKeyInHSM to true.
			newObfuscatedPassToBeStored = migrateKSPassword(obfuscatedPKCS11Pwd);
			oldConfigProps.setProperty(PROP_PKCS11_OBFUSCATED_PIN, newObfuscatedPassToBeStored);
			oldConfigProps.setProperty(PROP_USE_HSM, "true");
		}
        

    }

    //KS password migration
    private String migrateKSPassword(String oldEncryptedObfuscatedKSPass) throws KLMException {
    	// Converts a stored password with MigrationPasswordHandler.op1. Any failure is logged and
    	// rethrown wrapped in KLMException, which in migrateConfigData stops the current part and
    	// leaves its done-flag false.
    	String returnEncryptedPass = null;
        MigrationPasswordHandler ph = new MigrationPasswordHandler();
        
        try {
    		returnEncryptedPass = ph.op1(oldEncryptedObfuscatedKSPass);
        } catch(Exception ex) {
            log("Unable to decrypt password as it may already be encrypted with new logic" + ex.getMessage());
            throw new KLMException(ex);
        }       
		return returnEncryptedPass;
    }
    	
    /**
     * Fills the run's properties with source and target connection settings. Source keys are
     * remapped from the old install's DB2 details first, because loadSKLMDB2Properties brings the
     * same DB2DBNAME, DB2ADMIN and DB2PORTSTART keys for the new install and putAll would
     * overwrite them. The keystore lookup comes last because getKeystoreFilePath connects to the
     * source database and needs host, port, name, user and password already set.
     */
    private void loadDataSourceProperties(Properties dataConProps, String srcDBPassword, String keystorePassword) throws Exception {
        Properties installProps = getInstallProperties();
        
        // When sklmInstall.properties in the temp directory names SRC_DB_SCHEMA, the schema comes
        // from there and DB2ADMIN supplies only the user; otherwise DB2ADMIN is both user and
        // schema.
        if (installProps != null && installProps.getProperty("SRC_DB_SCHEMA") != null) {
            log("source schema name is provided");
            String sourceSchemaName = installProps.getProperty("SRC_DB_SCHEMA");
            reMapProperty(dataConProps, DB2ADMIN, new String[] { PropertyConstants.SRC_DB_USER.name() });
            dataConProps.setProperty(PropertyConstants.SRC_DB_SCHEMA.name(), sourceSchemaName);
        } else {
            log("property SRC_DB_SCHEMA is not defined in install properties, continuing with the migration");
            reMapProperty(dataConProps, DB2ADMIN, new String[] { PropertyConstants.SRC_DB_USER.name(), PropertyConstants.SRC_DB_SCHEMA.name() });

        }
        reMapProperty(dataConProps, DB2DBNAME, new String[] { PropertyConstants.SRC_DB_NAME.name() });
        reMapProperty(dataConProps, DB2ADMIN, new String[] { PropertyConstants.SRC_DB_USER.name(), PropertyConstants.SRC_DB_SCHEMA.name() });
        reMapProperty(dataConProps, DB2PORTSTART, new String[] { PropertyConstants.SRC_DB_PORT.name() });
        // If the new install's details file cannot be read, loadSKLMDB2Properties yields empty
        // properties and no target name, user or port is set below.
        dataConProps.putAll(loadSKLMDB2Properties());
        reMapProperty(dataConProps, DB2DBNAME, new String[] { PropertyConstants.TGT_DB_NAME.name() });
        reMapProperty(dataConProps, DB2ADMIN, new String[] { PropertyConstants.TGT_DB_USER.name(), PropertyConstants.TGT_DB_SCHEMA.name() });
        reMapProperty(dataConProps, DB2PORTSTART, new String[] { PropertyConstants.TGT_DB_PORT.name() });
        // Decrypt the target DB2 password
        decryptSKLMDB2Password(dataConProps);
        // The decrypted DB2ADMINPWD value becomes TGT_DB_PASSWORD, and the DB2ADMINPWD key is
        // removed by the remap.
        reMapProperty(dataConProps, DB2ADMINPWD, new String[] { PropertyConstants.TGT_DB_PASSWORD.name() });
        // Source and target databases are on the local machine
        dataConProps.setProperty(PropertyConstants.SRC_DB_HOST.name(), "127.0.0.1");
        dataConProps.setProperty(PropertyConstants.TGT_DB_HOST.name(), "127.0.0.1");
        // Additional properties
        dataConProps.setProperty(PropertyConstants.SRC_DB_PASSWORD.name(), srcDBPassword);
        dataConProps.setProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), keystorePassword);
        // A failed or empty keystore lookup is stored as an empty path rather than left unset.
        String keystoreLocation = getKeystoreFilePath(dataConProps);
        if (keystoreLocation == null) {
            keystoreLocation = "";
        }
        dataConProps.setProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), keystoreLocation);
    }

    /**
     * Reads sklmInstall.properties from getTempDir. Returns null when the file is missing and
     * possibly empty properties when loading fails, so callers must handle both null and an absent
     * key.
     */
    private Properties getInstallProperties() {
        String userTempFolder = getTempDir();
        File propertiesFile = new File(userTempFolder, "sklmInstall.properties");

        Properties props = null;
        if (!propertiesFile.isFile()) {
            log("properties file doesnt exist, continuing with the migration on normal machines");
            return props;
        } else {
            log("properties file exist, setting right source schema name for migration on domain managed machines");
            props = new Properties();
            try {
                props.load(new FileInputStream(propertiesFile));
            } catch (Exception e) {
                log("problems occured in loading install properties file");
                e.printStackTrace();
            }
        }
        return props;

    }

    /**
     * On Windows the temp environment variable is used, elsewhere java.io.tmpdir.
     */
    private static String getTempDir() {
        String tdir = null;

        if (Util.isWindows()) {
            tdir = System.getenv("temp");
        } else {
            tdir = System.getProperty("java.io.tmpdir");
        }
        return tdir;
    }

    /**
     * Replaces DB2ADMINPWD in place with its EncryptionUtils.decrypt result; when the key is
     * missing the properties are unchanged.
     */
    private void decryptSKLMDB2Password(Properties dataConProps) {
        String encrPassword = dataConProps.getProperty(DB2ADMINPWD);
        if (encrPassword != null) {
            dataConProps.setProperty(DB2ADMINPWD, EncryptionUtils.decrypt(encrPassword));
        }

    }

    /**
     * Reads the first KMT_KEYSTR row from the source database: column 1 updates keystoreType and
     * column 2 is returned as the keystore path. Returns null when no connection can be made, when
     * the table has no rows, or when the query fails, since exceptions are logged and not
     * rethrown.
     */
    private String getKeystoreFilePath(Properties oldSKLMProperties) throws Exception {
        String keystoreLocation = null;
        try {
            Connection con = getConnection(oldSKLMProperties, true);
            if (con == null) {
                log(Messages.ERR_CANT_GET_KEYSTORE_LOCATION);
                return null;
            }
            ResultSet rs = con.createStatement().executeQuery("Select KEYSTORETYPE, KEYSTORELOCATION from KMT_KEYSTR");
            if (rs.next()) {
                keystoreType = rs.getString(1);
                /**
                 * if keystore type is empty or a dummy then set JCEKS as default keystore type
                 */
                if (keystoreType == null || keystoreType.trim().length() == 0 || keystoreType.toLowerCase().contains("dummy")) {
                    keystoreType = DEFAULT_KEYSTORE_TYPE;
                }
                keystoreLocation = rs.getString(2);
            }

        } catch (Exception e) {
            logException(e);
        }
        return keystoreLocation;

    }

    protected Connection getConnection(Properties props, boolean isSourceDB) {

        Connection con = null;
        try {
            Class.forName("com.ibm.db2.jcc.DB2Driver");
        } catch (ClassNotFoundException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            log("Could not load the driver class");
            return con;
        }

        String dbUrl = null, dbUser = null, dbPwd = null;
        dbUrl = isSourceDB ? "jdbc:db2://" + props.getProperty(PropertyConstants.SRC_DB_HOST.name()) + ":"
                + props.getProperty(PropertyConstants.SRC_DB_PORT.name()) + "/" + props.getProperty(PropertyConstants.SRC_DB_NAME.name())
                : "jdbc:db2://" + props.getProperty(PropertyConstants.TGT_DB_HOST.name()) + ":" + props.getProperty(PropertyConstants.TGT_DB_PORT.name())
                        + "/" + props.getProperty(PropertyConstants.TGT_DB_NAME.name());
        dbUser = isSourceDB ? props.getProperty(PropertyConstants.SRC_DB_USER.name()) : props.getProperty(PropertyConstants.TGT_DB_USER.name());
        dbPwd = isSourceDB ? props.getProperty(PropertyConstants.SRC_DB_PASSWORD.name()) : props.getProperty(PropertyConstants.TGT_DB_PASSWORD.name());
        try {
            log("Url = " + dbUrl);
            log("User = " + dbUser + "\nPass = ******");
            con = DriverManager.getConnection(dbUrl, dbUser, dbPwd);

        } catch (Exception e) {
            con = null;
            logException(e);
        }
        return con;
    }

    /**
     * Logs the message and then one line per stack frame; causes are not followed.
     */
    private void logException(Throwable t) {
        Throwable e = t;
        log(e.getMessage());
        StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            log(elements[i].toString());
        }
    }

    /**
     * Any error, including a missing details file, yields empty properties instead of an
     * exception. Passing null as the instance home leaves only the home directory and
     * DB_INSTANCE_HOME fallbacks.
     */
    private Properties loadSKLMDB2Properties() {
        Properties props = null;
        try {
            props = getDB2Properties(DB_DETAILS_DIR_SKLM_CURRENT, null);
        } catch (Exception e) {
            props = new Properties();
        }
        return props;
    }

    /**
     * Moves a value from oldKey to every key in newKeys and deletes oldKey; when oldKey is absent
     * nothing changes. Example: with DB2ADMIN=u and newKeys SRC_DB_USER and SRC_DB_SCHEMA, both
     * end up as u and DB2ADMIN is gone.
     */
    private void reMapProperty(Properties props, String oldKey, String[] newKeys) {
        String val = (String) props.remove(oldKey);
        if (val != null) {
            for (int i = 0; i < newKeys.length; i++) {
                props.setProperty(newKeys[i], val);
            }
        }
    }

    /**
     * Picks the details directory for the detected version and merges that install's DB2 details
     * into mapping, with OLD_DB_INSTANCE_HOME as an extra fallback. The same prefix checks as
     * migrateData are used, and unmatched versions fall to the V2 directory.
     */
    protected void loadInstalledDB2Details(Properties mapping) throws Exception {
    	String dbPropsFile = null;
        String detectedVersion = mapping.getProperty(TKLM_VERSION);

        if (isTKLMV1(detectedVersion)) {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V1;
            log("Version V1 detected :  ");
        } else if (isSKLMV25(detectedVersion)) {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V25;
            log("Version V25 detected :  ");
        } else if (isSKLMV26(detectedVersion)) {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V26;
            log("Version V26 detected :  ");
        } else if (isSKLMV27(detectedVersion)) {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V27;
            log("Version V27 detected :  ");
        } else if (isSKLMV30(detectedVersion)) {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V30;
            log("Version V30 detected :  ");
        }else if (isSKLMV301(detectedVersion)) {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V301;
            log("Version V301 detected :  ");
        } else if (isSKLMV40(detectedVersion)) {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V40;
            log("Version V40 detected :  ");
        } else {
        	dbPropsFile = DB_DETAILS_DIR_PATH_V2;
            log("Version V20 detected :  ");
        }
        mapping.putAll(getDB2Properties(dbPropsFile, OLD_DB_INSTANCE_HOME));
        
    }

    /**
     * Loads DB2 details for a directory name. On Windows the file is db2srcit.txt under
     * SystemDrive; elsewhere it is db2unix.srcit under /<dir>, or under $HOME/<dir> if /<dir> is
     * not a directory. If that is missing too, oldDB_INSTANCE_HOME is used when non-null, and
     * DB_INSTANCE_HOME only when it is null. Example: /sklm40properties missing and HOME=/home/u
     * with that folder present gives /home/u/sklm40properties/db2unix.srcit.
     */
    private Properties getDB2Properties(String dbPropsFile, String oldDB_INSTANCE_HOME) throws Exception {
        String dbDetailsFile = null;
        String db2DetailsDir = null;

        if (Util.isWindows()) {
            String sysDrive = System.getenv("SystemDrive");
            dbDetailsFile = sysDrive + "/" + dbPropsFile + "/" + DB_DETAILS_FILE;
        } else {
        	db2DetailsDir = "/"+dbPropsFile;
        	File file =  new File(db2DetailsDir);
        	if(!file.isDirectory()){
        		log("Not found or not a directory: "+db2DetailsDir);
        		String homeDir = System.getenv("HOME");        		
        		file = new File(homeDir+db2DetailsDir);
				if(!file.isDirectory()&&(oldDB_INSTANCE_HOME!=null)) {
        			file = new File(oldDB_INSTANCE_HOME+db2DetailsDir);
        			homeDir=oldDB_INSTANCE_HOME;
        		}
        		else if(!file.isDirectory() && DB_INSTANCE_HOME!=null) {
        			file = new File(DB_INSTANCE_HOME+db2DetailsDir);
        			homeDir=DB_INSTANCE_HOME;
        		}
        		db2DetailsDir = homeDir+db2DetailsDir;
        		log("db2DetailsDir : "+db2DetailsDir);
        	}
            dbDetailsFile = db2DetailsDir  + "/" + DB_LINUX_DETAILS_FILE;
            log("db2DetailsDir : "+db2DetailsDir);
        	
        }

        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(dbDetailsFile);
            StringBuffer sb = new StringBuffer();
			
            // Each byte is read singly and widened to a char.
            for (int string = -1; (string = fis.read()) != -1;) {
                sb.append((char) string);
            }
            String stringContent = sb.toString();
            // Only text that starts with "export " is stripped, and then every occurrence is
            // removed. Example: "export A=1\nexport B=2" loads as A=1 and B=2.
            if (stringContent.startsWith(EXPORT)) {
                for (; stringContent.indexOf(EXPORT) != -1;) {
                    stringContent = stringContent.replaceFirst(EXPORT, "");
                }
            }
				
			
			
            props.load(new ByteArrayInputStream(stringContent.getBytes()));
        } catch (Exception e) {
            // The caught exception is dropped; only the message naming the file path remains.
            throw new Exception(NLS.bind(Messages.ERR_NO_DB2_DETAILS_FILE, new String[] { dbDetailsFile }));
        } finally {
            if (fis != null)
                fis.close();
        }

        return props;
    }

    private boolean isTKLMV1(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("1.");
    }

    private boolean isTKLMV2(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("2.0");
    }

    private boolean isSKLMV25(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("2.5");
    }

    private boolean isSKLMV26(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("2.6");
    }

    private boolean isSKLMV27(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("2.7");
    }

    /**
     * The 3.0.0 and 3.0.1 prefixes do not overlap, so a 3.0 version matches at most one of
     * isSKLMV30 and isSKLMV301; a bare "3.0" matches neither.
     */
    private boolean isSKLMV30(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("3.0.0");
    }
    
    private boolean isSKLMV301(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("3.0.1");
    }
    
    private boolean isSKLMV40(String detectedVersion) {
        if (detectedVersion == null || detectedVersion.trim().length() == 0)
            return false;
        return detectedVersion.startsWith("4.0.0");
    }

    /**
     * Returns an eleven-entry example argument array in the order main expects, with placeholder
     * credentials and Windows paths. Its version "3.0.1000.00" selects the V301 branches.
     */
    public static String[] getDummyArgs() {
        String[] args = new String[STD_ALONE_ARGS];

        args[0] = "wasadmin";
        args[1] = "WAS_ADMIN_PASSWORD";
        args[2] = "DB2_PASSWORD";
        args[3] = "";
        args[4] = "3.0.1000.00";
        args[5] = "c:\\migration.log";
		args[6] = "C:\\local_env_files";
		args[7] = "C:\\local_env_files_1";
		args[8] = "C:\\local_sklm_home";

        args[9] = "sklmadmin";
        args[10] = "SKLM_ADMIN_PASSWORD";

        return args;
    }

    /**
     * Exits with status 1 unless exactly eleven arguments are given. Positions: 0 and 1 TIP admin
     * and password, 2 source DB2 password, 3 keystore password, 4 old version, 5 log path, 6 old
     * TIP home, 7 new WAS home, 8 new install dir; 9 and 10 are read both by loadTKLMInstallValues
     * and as the two DB instance homes. Any Throwable is printed, logged and followed by a status
     * save; finally saves status again and closes the log.
     */
    public static void main(String[] args) {
        MigrationRunner testRunner = new MigrationRunner();
        Properties props;
        try {
            if (args.length != STD_ALONE_ARGS) {
                printUsage();
                System.exit(1);
            }
            String tipHome = args[6];
            String wasHome = args[7];
            String sklmInstallDir = args[8];
            
            // These static fields must be set before loadTKLMInstallValues, whose DB2 details
            // lookup reads them.
            DB_INSTANCE_HOME = args[9];
            OLD_DB_INSTANCE_HOME = args[10];
            System.setProperty(WAS_HOME, wasHome);
            System.setProperty("SKLM_HOME",sklmInstallDir);
            // Runs before openLog, so its log lines are dropped; it still has to run first to set
            // statusFilePath and the done-flags checked by the steps below.
            testRunner.setConfigMigrationStatus(sklmInstallDir);
            testRunner.openLog(args[5]);
            
            props = testRunner.loadTKLMInstallValues(args);
            testRunner.printProps(props);
            testRunner.migrateTruststore(tipHome, wasHome);
            // Of these three steps only the keystore copy throws, and its exception reaches the
            // catch below and skips every later step.
            testRunner.migrateMasterKeystore(tipHome, wasHome);
            testRunner.migrateConfigData(tipHome, wasHome, props.getProperty(TKLM_VERSION));
            String mmRole = testRunner.getMMRole(tipHome);
			
            testRunner.log("Multimaster Role : " + mmRole);
            // Data is migrated when no role is found or the role is LOCAL, or for PRIMARY and
            // STANDBY only when the source database answers a query on KMT_MM_INSTANCE. Example:
            // STANDBY with an unreachable source, or any other role such as NODE, skips data
            // migration.
            if (mmRole == null || mmRole.equalsIgnoreCase("LOCAL") || ((mmRole.equalsIgnoreCase("PRIMARY") || mmRole.equalsIgnoreCase("STANDBY")) && testRunner.isSourceDBReachable(props)) ) {
                testRunner.log("Migrating data as system is not 'STANDBY' nor 'NODE'");
                testRunner.migrateData(props);
            } else {
                testRunner.log("Skipping data mugration as system has multi master role either 'STANDBY' or 'NODE'");
            }	
			// Runs whether or not data was migrated; it returns early when no scheduled task list
			// exists.
			testRunner.migrateRolloverTasks(props, sklmInstallDir);
			// Reachability is tested again here with a new connection.
			if(mmRole!=null && (mmRole.equalsIgnoreCase("PRIMARY") || mmRole.equalsIgnoreCase("STANDBY")) && testRunner.isSourceDBReachable(props)) {
				testRunner.log("Writing cluster properties");
				Properties clusterProps=null;
				// loadClusterProps returns null when mmsetup.properties does not exist, which
				// skips both the lookup and the write.
				clusterProps=testRunner.loadClusterProps();
				if(clusterProps!=null)
				{
					// processClusterInfo adds the credentials into clusterProps itself, so writing
					// clusterProps saves them.
					testRunner.processClusterInfo(clusterProps, props);
					testRunner.writeClusterProps(clusterProps);
				}
				testRunner.log("Finish writing cluster properties");
			}		
            
			// Stop the agents of the new and the old installation
            testRunner.stopAgent(sklmInstallDir, wasHome);  
            // The old agent is stopped with the install directory and home taken from the run's
            // properties rather than from the arguments.
            testRunner.stopAgent(props.getProperty(PROP_SKLM_INSTALL_DIR), props.getProperty(TKLM_TIP_HOME));
        } catch (Throwable e) {
            e.printStackTrace();
            testRunner.saveMigrationStatus(args[5]);
            testRunner.logException(e);
        } finally {
        	
            testRunner.saveMigrationStatus(args[5]);
            testRunner.closeLog();
        }

    }

    /**
     * Copies the old tklmKeystore.jceks byte for byte over the new install's copy, trying the sklm
     * folder of the old home before the tklm one. Returns early when already done, when either
     * home is null or when no old file exists. I/O errors propagate to main, and the done-flag is
     * set only after a complete copy.
     */
    private void migrateMasterKeystore(String oldTipHome, String newWASHome) throws Exception {
        if (masterKeystoreMigrated) {
            log("Master keystore already migrated.");
            return;
        }
        if (oldTipHome == null) {
            log("Cannot find the location of TIP Server. Skipping keystore migration");
            return;
        }
        if (newWASHome == null) {
            log("Cannot find the location of WAS Server. Skipping keystore migration");
            return;
        }
        oldTipHome = Util.formatPath(oldTipHome);
        newWASHome = Util.formatPath(newWASHome);
        String keyStoreFilePath = oldTipHome + "/products/sklm/keystore/tklmKeystore.jceks";
        File tklmKeyStoreFile = new File(keyStoreFilePath);
        // for V20 check
        if (!tklmKeyStoreFile.exists()) {
            keyStoreFilePath = oldTipHome + "/products/tklm/keystore/tklmKeystore.jceks";
            tklmKeyStoreFile = new File(keyStoreFilePath);
        }
        if (!tklmKeyStoreFile.isFile()) {
            log("The path " + keyStoreFilePath + " is not present or invalid.");
            return;
        }
        String newKSFilePath = newWASHome + "/products/sklm/keystore/tklmKeystore.jceks";

        FileInputStream fisTKLMKS = new FileInputStream(tklmKeyStoreFile);
        FileOutputStream fosSKLMKS = new FileOutputStream(newKSFilePath);
        for (int i = -1; (i = fisTKLMKS.read()) != -1;) {
            fosSKLMKS.write(i);
        }
        masterKeystoreMigrated = true;
        fisTKLMKS.close();
        fosSKLMKS.close();

    }

    /**
     * Merges certificates from the old truststore into the existing new truststore; both files
     * must exist, otherwise the step is only logged and left undone. Failures are logged and not
     * thrown, leaving truststoreMigrated false so a rerun tries again.
     */
    private void migrateTruststore(String oldTipHome, String newWASHome) {
        if (truststoreMigrated) {
            log("Truststore already migrated.");
            return;
        }
        if (oldTipHome == null) {
            log("Cannot find the location of TIP Server. Skipping truststore migration");
            return;
        }
        if (newWASHome == null) {
            log("Cannot find the location of WAS Server. Skipping truststore migration");
            return;
        }
        oldTipHome = Util.formatPath(oldTipHome);
        newWASHome = Util.formatPath(newWASHome);
        String tklmTrustStoreFilePath = oldTipHome + "/products/sklm/keystore/tklmTruststore.jceks";
        File tklmTrustStoreFile = new File(tklmTrustStoreFilePath);
        if (!tklmTrustStoreFile.exists()) {
            tklmTrustStoreFilePath = oldTipHome + "/products/tklm/keystore/tklmTruststore.jceks";
            tklmTrustStoreFile = new File(tklmTrustStoreFilePath);
        }

        if (!tklmTrustStoreFile.isFile()) {
            log("The path " + tklmTrustStoreFilePath + " is not present or invalid.");
            return;
        }
        String newTSFilePath = newWASHome + "/products/sklm/keystore/tklmTruststore.jceks";
        File newTKLMTrustStoreFile = new File(newTSFilePath);
        if (!newTKLMTrustStoreFile.isFile()) {
            log("The path " + newTSFilePath + " is not present or invalid.");
            return;
        }
        try {
            copyCertsFromTKLMToSKLM(tklmTrustStoreFile, newTKLMTrustStoreFile);
            truststoreMigrated = true;
        } catch (Throwable t) {
            logException(t);
        }
    }

    /**
     * Loads both stores as JCEKS with TrustStore.getPassword, adds each old certificate the new
     * store lacks, judged by serial number and issuer, and stores the result over the new file. An
     * alias clash gets "_1" appended: an old "ca" entry whose certificate differs from the new
     * store's "ca" is added as "ca_1". An exception before the output stream is opened leaves the
     * new file untouched.
     */
    private void copyCertsFromTKLMToSKLM(File tklmTrustStoreFile, File newTKLMTrustStoreFile) throws Exception {
        FileInputStream fisTKLM = null;
        FileInputStream fisNewTKLM = null;

        try {
            // Loads the Source truststore
            KeyStore tklmKeyStore = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);
            fisTKLM = new FileInputStream(tklmTrustStoreFile);
            tklmKeyStore.load(fisTKLM, TrustStore.getPassword());
            KeyStore newSklmKeyStore = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);
            fisNewTKLM = new FileInputStream(newTKLMTrustStoreFile);
            newSklmKeyStore.load(fisNewTKLM, TrustStore.getPassword());

            X509Certificate[] allSKLMCerts = loadAllSKLMCerts(newSklmKeyStore);
            String alias = null;
            for (Enumeration<?> aliases = tklmKeyStore.aliases(); aliases.hasMoreElements();) {
                alias = (String) aliases.nextElement();
                X509Certificate tklmCert = (X509Certificate) tklmKeyStore.getCertificate(alias);
                if (!sklmCertPresent(tklmCert, allSKLMCerts)) {
                    if (newSklmKeyStore.containsAlias(alias)) {
                        alias = alias + "_1";
                    }
                    newSklmKeyStore.setCertificateEntry(alias, tklmCert);
                } else {
                    log("Certificate no. " + tklmCert.getSerialNumber() + " issued by " + tklmCert.getIssuerX500Principal().getName()
                            + " is already present in the store");
                }
            }
            // The input stream on the new file is closed before the same file is opened for
            // writing.
            fisNewTKLM.close();
            fisNewTKLM = null;
            FileOutputStream fosNewTKLM = new FileOutputStream(newTKLMTrustStoreFile);
            try {
                newSklmKeyStore.store(fosNewTKLM, TrustStore.getPassword());
            } finally {
                fosNewTKLM.close();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (fisTKLM != null) {
                fisTKLM.close();
            }
            if (fisNewTKLM != null) {
                fisNewTKLM.close();
            }
        }

    }

    /**
     * Two certificates count as the same when their serial numbers are equal and their issuer
     * names, in the RFC 2253 form returned by getName, are equal as strings.
     */
    private boolean sklmCertPresent(X509Certificate newCert, X509Certificate[] allSKLMCerts) {
        boolean retVal = false;
        for (int i = 0; i < allSKLMCerts.length; i++) {
            X509Certificate oldCert = allSKLMCerts[i];
            if (oldCert.getSerialNumber().compareTo(newCert.getSerialNumber()) == 0) {
                if (oldCert.getIssuerX500Principal().getName().equals(newCert.getIssuerX500Principal().getName()))
                    return true;
            }
        }
        return retVal;
    }

    /**
     * Snapshot of the new store's certificates, taken once before any old entries are added.
     */
    private X509Certificate[] loadAllSKLMCerts(KeyStore newSklmKeyStore) throws Exception {
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        X509Certificate allSKLMCerts[] = null;
        for (Enumeration<?> aliases = newSklmKeyStore.aliases(); aliases.hasMoreElements();) {
            String alias = (String) aliases.nextElement();
            certs.add((X509Certificate) newSklmKeyStore.getCertificate(alias));
        }
        allSKLMCerts = certs.toArray(new X509Certificate[0]);
        return allSKLMCerts;
    }

    /**
     * Points statusFilePath at <install>/migration/migratestatus.properties even when the file is
     * missing, so saveMigrationStatus can still create it. A missing key reads as false through
     * Boolean.valueOf, and a missing file leaves all four flags at false.
     */
    private void setConfigMigrationStatus(String sklmInstall) {
        try {
            statusFilePath = sklmInstall + "/migration/migratestatus.properties";
            if (!new File(statusFilePath).isFile()) {
                log("The file " + statusFilePath + " could not be found.");
                return;
            }
            Properties props = new Properties();
            FileInputStream fis = new FileInputStream(statusFilePath);
            props.load(fis);
            configMigrated = Boolean.valueOf(props.getProperty(PropertyConstants.CONFIG_MIGRATED.name()));
            replicationMigrated = Boolean.valueOf(props.getProperty(PropertyConstants.REPLICATION_MIGRATED.name()));
            truststoreMigrated = Boolean.valueOf(props.getProperty(PropertyConstants.TRUST_STR_MIGRATED.name()));
            masterKeystoreMigrated = Boolean.valueOf(props.getProperty(PropertyConstants.MSTR_KEYSTR_MIGRATED.name()));
            fis.close();
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Version, old home and admin credentials are set from the arguments first, because
     * loadInstalledDB2Details picks its directory from the version and loadDataSourceProperties
     * remaps the DB2 keys that call loads. The status file path is added to the map that
     * migrateData later hands to the migrator constructor.
     */
    private Properties loadTKLMInstallValues(String[] args) throws Exception {
        Properties mapping = new Properties();
        mapping.setProperty(TKLM_VERSION, args[4]);
        mapping.setProperty(TKLM_TIP_HOME, args[6]);
        mapping.setProperty(TKLM_TIP_ADMIN, args[0]);
        mapping.setProperty(TKLM_TIP_ADMIN_PWD, args[1]);
        mapping.setProperty(SKLM_ADMIN_USER, args[9]);
        mapping.setProperty(SKLM_ADMIN_USER_PASSWORD, args[10]);
        loadInstalledDB2Details(mapping);
        loadDataSourceProperties(mapping, args[2], args[3]);
        mapping.setProperty(PropertyConstants.MIG_STATUS_FILE_PATH.name(), args[8] + "/migration/migratestatus.properties");
        return mapping;

    }

    /**
     * Writes the four done-flags plus the user-role and table status to statusFilePath, replacing
     * the file. Errors, such as a null statusFilePath, are only logged.
     */
    private void saveMigrationStatus(String logFileName) {
        try {
            Properties props = new Properties();
            props.setProperty(PropertyConstants.CONFIG_MIGRATED.name(), String.valueOf(configMigrated));
            props.setProperty(PropertyConstants.REPLICATION_MIGRATED.name(), String.valueOf(replicationMigrated));
            props.setProperty(PropertyConstants.USER_ROLES_MIGRATED.name(), readUserRoleMigStatusFromLog(logFileName));
            props.setProperty(PropertyConstants.TABLES_MIGRATED.name(), getMigratedTables());
            props.setProperty(PropertyConstants.TRUST_STR_MIGRATED.name(), String.valueOf(truststoreMigrated));
            props.setProperty(PropertyConstants.MSTR_KEYSTR_MIGRATED.name(), String.valueOf(masterKeystoreMigrated));
            FileOutputStream fos = new FileOutputStream(statusFilePath);
            props.store(fos, "");
            fos.close();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Joins the migrator's finished table names with semicolons, for example A and B give "A;B";
     * with no migrator, as when data migration was skipped, the value is empty.
     */
    private String getMigratedTables() {

        if (migrator != null) {
            String[] migratedTables = migrator.getFinishedTables();
            String tables = "";
            for (int i = 0; i < migratedTables.length; i++) {
                tables += migratedTables[i];
                if (i < migratedTables.length - 1)
                    tables += ";";
            }
            return tables;
        }

        return "";
    }

    private String readUserRoleMigStatusFromLog(String fileName) {
        return String.valueOf(true);
    }

    /**
     * Prints the expected argument order, which matches the positions main and
     * loadTKLMInstallValues read.
     */
    private static void printUsage() {
        System.out
                .println("Usage: java com.ibm.sklm.im.helper.MigrationRunner <TIP Admin ID> <TIP Admin Password> <TKLM DB2 Password> <Keystore Password> <TKLM Version> <Log file path> <TIP Home> <WAS Home> <SKLM Install Dir><SKLMAdminUser><SKLMAdminUserPassword>");
        System.out.println("If the path to the log file/tip/was home/sklm install dir contains space character, then provide it within \"\" symbol.");

    }

    public boolean isWindows() {
        return System.getProperty("os.name").startsWith("Win");
    }

    /**
     * Dispatches by os.name; both variants either return true or throw, so callers never receive
     * false.
     */
    public boolean executeCmd(String command, String workingDir, String logFilePath, boolean ignoreError) throws Exception {
        final String methodName = "executeCmd";
        if (isWindows()) {
            return executeCmdWin(command, workingDir, logFilePath, ignoreError);
        } else {
            return executeCmdUnix(command, workingDir, logFilePath, ignoreError);
        }
    }

    /**
     * Runs the command string with Runtime.exec, logs all of stdout and then all of stderr, and
     * waits for the exit code. Success needs exit code 0 and a stdout line containing "Return=0";
     * otherwise it throws unless ignoreError is set, in which case it still returns true. Example:
     * exit 0 without the marker throws when ignoreError is false.
     */
    public boolean executeCmdWin(String command, String workingDir, String logFilePath, boolean ignoreError) throws Exception {
        final String methodName = "executeCmdWin";
        String newline = System.getProperty("line.separator");
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        InputStream inputStream = null;
        StringBuffer inputStreamData = new StringBuffer("");
        int retValFromProcess = -1;
        int retValFromScript = -1;
        try {
            process = runtime.exec(command);
            inputStream = process.getInputStream();
            InputStream errorStream = process.getErrorStream();
            String line = null;
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            line = in.readLine();
            while (line != null) {
                log(line);
                if (line.contains("Return=0")) {
                    retValFromScript = 0;
                }
                inputStreamData = inputStreamData.append(newline).append(line);
                line = in.readLine();
            }
            in.close();

            inputStreamData = new StringBuffer("");
            in = new BufferedReader(new InputStreamReader(errorStream));
            line = in.readLine();
            while (line != null) {
                log(line);
                inputStreamData = inputStreamData.append(newline).append(line);
                line = in.readLine();
            }
            in.close();
            retValFromProcess = process.waitFor();
            // An exit code of 1 is only logged here; the checks below decide whether the call
            // fails.
            if (process.exitValue() == 1) {
                log(methodName + " - The forking failed...");
            }
        } catch (Exception exception) {
            // Any exception or error from starting or reading the process is replaced by a generic
            // exception that drops the cause.
            throw new Exception("The migration program failed to execute a batch file or a shell script");
        } catch (Throwable exception) {
            throw new Exception("The migration program failed to execute a batch file or a shell script");
        }

        if (retValFromProcess != 0 || retValFromScript != 0) {
            if (!(retValFromProcess == 0 && retValFromScript == 0) && !ignoreError) {
                if (retValFromProcess != 0) {
                    log(methodName + " - retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
                    throw new Exception("The migration program failed to execute a batch file or a shell script");

                } else if (retValFromScript != 0 && !ignoreError) {
                    log(methodName + " -  retValFromScript=" + retValFromScript);
                    throw new Exception("The migration program failed to execute a batch file or a shell script");

                }
            }
        } else {
            log(methodName + " - retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
            return true;
        }
        return true;
    }

    /**
     * Same result rules as executeCmdWin, but the command runs through /bin/sh -c in workingDir
     * with the inherited environment, so shell syntax in the string is honoured.
     */
    public boolean executeCmdUnix(String command, String workingDir, String logFilePath, boolean ignoreError) throws Exception {
        final String methodName = "executeCmdUnix";
        String newline = System.getProperty("line.separator");
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        InputStream inputStream = null;
        StringBuffer inputStreamData = new StringBuffer("");
        String[] cmdArray = new String[3];
        cmdArray[0] = "/bin/sh";
        cmdArray[1] = "-c";
        cmdArray[2] = command;
        int retValFromProcess = -1;
        int retValFromScript = -1;
        int tempScriptValue = -1;
        try {
            File workingDirFile = new File(workingDir);
            process = runtime.exec(cmdArray, null, workingDirFile);
            inputStream = process.getInputStream();
            InputStream errorStream = process.getErrorStream();
            // stderr is drained on its own thread, so a command that fills that pipe cannot block the
            // read of stdout below; its lines are still logged after those of stdout
            FutureTask<byte[]> errorBytes = new FutureTask<byte[]>(errorStream::readAllBytes);
            new Thread(errorBytes).start();
            String line = null;
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            line = in.readLine();
            while (line != null) {
                log(line);
                if (line.contains("Return=0")) {
                    retValFromScript = 0;
                }
                inputStreamData = inputStreamData.append(newline).append(line);
                line = in.readLine();
            }
            in.close();
            inputStreamData = new StringBuffer("");
            in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(errorBytes.get())));
            line = in.readLine();
            while (line != null) {
                log(line);
                inputStreamData = inputStreamData.append(newline).append(line);
                line = in.readLine();
            }
            in.close();
            retValFromProcess = process.waitFor();
            if (process.exitValue() == 1) {
                log(methodName + " - The forking failed...");
            }
        } catch (Exception exception) {
            throw new Exception("The migration program failed to execute a batch file or a shell script");
        }

        if (retValFromProcess != 0 || retValFromScript != 0) {
            if (!(retValFromProcess == 0 && retValFromScript == 0) && !(ignoreError)) {
                if (retValFromProcess != 0) {
                    log(methodName + " - retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
                    throw new Exception("The migration program failed to execute a batch file or a shell script");

                } else if (retValFromScript != 0 && !(ignoreError)) {
                    log(methodName + "- retValFromScript=" + retValFromScript);
                    throw new Exception("The migration program failed to execute a batch file or a shell script");

                }
            }
        } else {
            log(methodName + ": retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
            return true;
        }
        return true;
    }

    /**
     * Scans a script log for a line starting with FAILURE= and throws with the rest of that line
     * as the message; a log without such a line returns normally.
     */
    private void checkForFailure(String scriptLogPath) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(scriptLogPath);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
            String read = null;
            while((read = in.readLine())!=null){
            	if(read.startsWith("FAILURE=")){
            		throw new Exception("Task creation failed with message "+read.replace("FAILURE=", ""));
            	}
            }

        } finally {
            fis.close();
        }
    }

    
	
	/**
	 * For each key ending in _IP_HOSTNAME, looks up that host's credentials in KMT_MM_INSTANCE
	 * over a source database connection and adds them to values. Iteration runs over a copy so
	 * adding to values cannot disturb the iterator, and values itself is returned. Example: key
	 * NODE1_IP_HOSTNAME gives the prefix NODE1_ and keys such as NODE1_SKLM_USERNAME.
	 */
	public Properties processClusterInfo(Properties values, Properties tklmProperties) throws SQLException {
		String ipAddress=null,key=null;
		Properties clusterInfo=null;
        Connection conn = null;
        conn=getConnection(tklmProperties, true);
    	clusterInfo = new Properties();
    	clusterInfo.putAll(values);
    	for(Iterator iterator = clusterInfo.keySet().iterator();iterator.hasNext();)
    	{
    		key= (String )iterator.next();
    		if(key.endsWith(HOST_NAME_LABEL_SUFFIX))
    		{
    			ipAddress=clusterInfo.getProperty(key);
    			Properties nodeInfo=null;
    			// Adding one to the index keeps the underscore that starts the suffix in the
    			// prefix.
    			nodeInfo=getMMInstanceData(conn, ipAddress, key.substring(0, (key.indexOf(HOST_NAME_LABEL_SUFFIX)+1)));
    			if(nodeInfo!=null)
    			{
    				values.putAll(nodeInfo);
    			}
    			
    			
    		}
    		
    	}
    	clusterInfo = values;
        	
        return clusterInfo;
		
	}
	
	/**
	 * Returns null when mmsetup.properties is missing from FileUtil's temp directory; a load error
	 * is logged and whatever was read before it is returned.
	 */
	public Properties loadClusterProps() {
		Properties clusterInfo=null;
		clusterInfo = new Properties();
		File file = getMMSetupFile();
		FileInputStream fis=null; 
		if(!file.exists())
			return null;
		try
		{
			fis = new FileInputStream(file);
			clusterInfo.load(fis);
		}
		catch(IOException e1)
		{
			logException(e1);
		}
		finally
		{
			if(fis!=null) {
				try {
					fis.close();
				} catch (IOException ignored) {}
			}
		}
		return clusterInfo;
	}
	/**
	 * Overwrites mmsetup.properties in the same temp directory with the given properties; errors
	 * are only logged.
	 */
	public void writeClusterProps(Properties propToRestore) {
		File file = getMMSetupFile();
		FileOutputStream fos=null; 
		try
		{
			fos = new FileOutputStream(file);
			propToRestore.store(fos,"");
		}
		catch(IOException e1)
		{
			logException(e1);
		}
		finally
		{
			if(fos!=null)
				try {
					fos.close();
				} catch (IOException ex) {}
		}

	}
	private File getMMSetupFile()
	{
		String userTempFolder = FileUtil.getTempDir();
		return new File(userTempFolder, MM_CLUSTER_FILE_NAME);
		
	}
	/**
	 * Resolves hostName to its canonical name, resolved name and address; if resolution fails both
	 * names fall back to hostName. The first matching KMT_MM_INSTANCE row supplies four values
	 * stored under hostLabel plus the column name, and no match returns null. SQL errors propagate
	 * to the caller.
	 */
	private Properties getMMInstanceData(Connection conn, String hostName, String hostLabel) throws SQLException {
		String dbHostName=null,dbHostAlias=null,dbAddress=null;
		Properties retVal = null;
		PreparedStatement preparedStatement=null;
		ResultSet rs =null;
		try
		{
			InetAddress addr = InetAddress.getByName(hostName);
			dbHostName=addr.getCanonicalHostName();
			dbHostAlias=addr.getHostName();
			dbAddress=addr.getHostAddress();
		}
		catch(UnknownHostException e)
		{
			dbHostName=hostName;
			dbHostAlias=hostName;
		}
		log("getting details for host "+dbHostName+" or "+dbHostAlias+" or "+hostName);
			preparedStatement= conn.prepareStatement(SQL_GET_MM_BY_HOST);
			preparedStatement.setObject(1, dbHostName);
			preparedStatement.setObject(2,dbHostAlias);
			preparedStatement.setObject(3, hostName);
			rs = preparedStatement.executeQuery();
			if(rs.next())
			{
				log("Updating details for host "+hostName);
				retVal = new Properties();
				retVal.setProperty((hostLabel+COLUMN_SKLM_USER), rs.getString(COLUMN_SKLM_USER));
				retVal.setProperty((hostLabel+COLUMN_SKLM_PASSWD), rs.getString(COLUMN_SKLM_PASSWD));
				retVal.setProperty((hostLabel+COLUMN_WAS_USER), rs.getString(COLUMN_WAS_USER));
				retVal.setProperty((hostLabel+COLUMN_WAS_PASSWD), rs.getString(COLUMN_WAS_PASSWD));
			}
			else
			{
				log("Unable to get details for host "+hostName);
			}
			return retVal;
	}
	
	/**
	 * Reads multimasterRole from the old home's SKLMConfig.properties and, when that yields
	 * nothing, from MMConfig.properties in the same folder; returns null when neither has the key.
	 */
	private String getMMRole(String tipHome) {
        String role = null;
        // Setting both flags false here means the status saved at the end of main records the
        // config and replication steps as not done.
        configMigrated = false;
        replicationMigrated = false;
        File file = null;
        try {

            file = new File(Util.formatPath(tipHome) + "/products/sklm/config/SKLMConfig.properties");
            File envfile = new File(Util.formatPath(tipHome) + "/products/sklm/config/MMConfig.properties");
            role = getMMRoleFromFile(file);
            if (role == null) {
            	log("mm role is empty in file : " + file.getAbsolutePath());
                role = getMMRoleFromFile(envfile);
            }
        } catch (Exception e) {
            logException(e);
        }
        
        return role;
    }

	/**
	 * A missing file, a read error or a missing key all give null.
	 */
	private String getMMRoleFromFile(File file) {
		Properties configProps = new Properties();
		String role = null;
		configMigrated = false;
		replicationMigrated = false;
		FileInputStream fis = null;

		try {
			log("Getting mm role from file : " + file.getAbsolutePath());
			if (!file.exists() || !file.isFile()) {
			} else {
				fis = new FileInputStream(file);
				configProps.load(fis);
				role = (String) configProps.get("multimasterRole");
			}
		} catch (Exception e) {
			logException(e);
			
		} finally {
			try {
				if (fis != null)
				{
					fis.close();
				}  
			} catch (Exception ignored) {}
		}
		return role;
	}

    /**
     * Opens a source connection and runs a SELECT on KMT_MM_INSTANCE; true means the query
     * produced a result set. No connection or an SQL error gives false.
     */
    protected boolean isSourceDBReachable(Properties props) {
        Connection conn = null;
        int maxReached =0;
        boolean success;      
        try
        {
            conn = getConnection(props, true);
            if (conn == null) {
                return false;
            }
            success = conn.createStatement().execute("SELECT * FROM KMT_MM_INSTANCE");
        }
        catch(SQLException e)
        {
            success = false;        	
        }
		return success;
	}

}
