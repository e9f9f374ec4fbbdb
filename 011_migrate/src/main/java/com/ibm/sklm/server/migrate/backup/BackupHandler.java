/*
 * Builds an encrypted backup jar holding this server's configuration files, keystores, a database
 * export and a list of scheduled rollover tasks, and prunes and locates replication backup files
 * in the backup directory. The entry point backup() checks the password and claims the running
 * flag under the shared lock, then calls initialize to set up the manifest model, file name and
 * temp directory. It then chooses or creates a backup key and re-encrypts stored passwords under
 * it. Next it collects one FileType per item, and createManifest plus JarFileUtils.write produce
 * the jar. Per-run state lives in fields of one shared instance, so a second backup is refused
 * while one runs, and cleanup in the finally block deletes the temporary files and resets that
 * state.
 */
package com.ibm.sklm.server.migrate.backup;

import com.ibm.sklm.server.migrate.db.backup.DBBackup;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.CannotUpdateLastBackupInfoException;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.AppAuthorizationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.UserContext;
import com.ibm.tklm.server.api.UserContextThreadLocal;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.dao.Db2Backup;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.TimerServiceLocal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.ejb.Timer;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Single shared instance whose fields carry the state of the backup in progress; ITEM_TYPE and
 * BACKUP_TYPE are used unqualified because BackupType is implemented.
 */
public class BackupHandler implements MigrationConfigProperties, BackupType {
    /**
     * Message IDs handed to KLMException and looked up in resource to build the trace text.
     */
    static final String CTGKM0901E = "CTGKM0901E";

    public static final String CTGKM0903W = "CTGKM0903W";

    static final String CTGKM0904W = "CTGKM0904W";

    static final String CTGKM0905E = "CTGKM0905E";

    static final String CTGKM0906E = "CTGKM0906E";

    static final String CTGKM0907E = "CTGKM0907E";

    static final String CTGKM0908E = "CTGKM0908E";

    static final String CTGKM0909E = "CTGKM0909E";

    static final String CTGKM0915W = "CTGKM0915W";

    public static final String EXCPT_INVALID_PARAM_VALUE = "CTGKM0630E";

    private static final String CLASS_NAME = BackupHandler.class.getName();

    /**
     * Appended to every backup base name; the replication pruning code also uses it to recognise
     * backup files in the directory.
     */
    private static final String BACKUP_FILENAME_EXTENSION = ".jar";

    /**
     * Pattern for the per-item FILE-DATE manifest attribute, always formatted in GMT:
     * year.month.day hour:minute:second followed by a numeric offset such as +0000.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ssZ";

    public static final String BACKUP_FILENAME_SUFFIX = "backup";

    public static final String REPLICATION_BACKUP_FILENAME_PREFFIX = "replicationBackup";

    public static final String REPLICATION_INCREMENTAL_BACKUP_FILENAME_PREFFIX = "replicationIncrementalBackup";

    /**
     * Leads the name of a normal backup and also forms the tail of replication backup names, after
     * their timestamp, so the pruning code rebuilds names with it.
     */
    public static final String BACKUP_FILENAME_PREFFIX = "sklm_v";

    public static final String TKLM_BACKUP_FILENAME_PREFFIX = "tklm_v";

    public static final String JCEKS = "JCEKS";

    private static final int AES_ALGORITHM_KEY_SIZE = 256;

    /**
     * Fallback text for the manifest DESCRIPTION attribute when the caller gives no description.
     */
    private static final String DEFAULT_DESCRIPTION =  new PropertyResource().getOemString("default_backup_description");

    private static String BACKUP_FILE_PRPOPERTIES = "backup.properties";

    /**
     * Monitor for the backup/restore check; string literals are interned by the language, so every
     * use of this same literal text in the JVM locks the same object.
     */
    protected static final String BACKUP_RESTORE_LOCK = "BACKUP_RESTORE_LOCK";

    /**
     * Alias under which createBackupKey stores the generated AES key inside the backup keystore.
     */
    public static final String BACKUP_KEY_ALIAS = "backup-key-alias";

    /**
     * File name of the backup keystore, placed inside the per-run temp directory by
     * getBackupKeyStoreLocation.
     */
    public static final String BACKUP_KEY_STORE_FILE_EXTENSION = "backupKeyStore.jceks";

    public final static String EKM_BACKUP_FILENAME_PREFFIX = "ekm_v";

	public final static String WAS_HOME = "WAS_HOME";

	static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Refreshed on each getInstance call; read for the incremental version counter, the
	 * incremental check frequency and the maximum numbers of replication files kept.
	 */
	static ReplicationConfig replicationConfig = null;

    /**
     * Message bundle; the constructor fixes its locale to US so the traced text does not depend on
     * the server locale.
     */
    private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

    /**
     * Created eagerly, so the null check in getInstance only matters if this field is ever
     * cleared.
     */
    static BackupHandler theInstance = new BackupHandler();

    /**
     * Moment the run began; feeds the normal file name, the manifest time and, for full backups,
     * the last-backup date. The replication name builders replace it.
     */
    private Date startTimestamp;

    /**
     * Target directory; resolved in initialize, stripped of one trailing slash and set to null
     * again by cleanup.
     */
    private String backupRootDir;

    /**
     * Base name without the .jar extension; the temp directory and the database export are named
     * from it, and replica runs replace it after initialize.
     */
    private String backupFileName;

    /**
     * Per-run working directory that holds the backup keystore and is handed to
     * JarFileUtils.write; cleanup deletes it.
     */
    private File tempDirFile;

    /**
     * Path of schedulerTask.txt written into the backup directory by backupRollover; cleanup
     * deletes that file.
     */
    private String schedulerFilePath;

    /**
     * Manifest model that gathers every FileType item of the run, in the order config, keystores,
     * database, rollover.
     */
    private Backup backupInfo;

    /**
     * Full path of the jar; cleanup does not clear it, so getBackupFilePath still reports the last
     * run afterwards.
     */
    private String backupFilePath;

    private boolean disableDatabaseBackup;

    private String backupId;

    private String description;

    /**
     * True selects the replication naming and pruning rules in backup().
     */
    private Boolean replica;
    
    /**
     * Backup password as characters; protects the backup keystore and is the password-based key
     * when backupKey is null.
     */
    private char[] passwordChars;
    
    /**
     * Ordinal of BACKUP_RESTORE_RESULT, or -1 from the moment a run claims the handler until it
     * ends.
     */
    private int result;

    /**
     * True when the configured key size is 256; selects an AES backup key instead of password-only
     * encryption.
     */
    private boolean isMasterKey256Bit;

    /**
     * Ordinal of BACKUP_PROGRESS, stepped forward by backup() so callers can poll getProgress.
     */
    private int progress;

    /**
     * AES key from createBackupKey or an HSM key; null means items and passwords are protected
     * with passwordChars alone.
     */
    private Key backupKey;

    /**
     * Guarded by this instance's monitor; true from the claim in backup() until its finally block.
     */
    private boolean isRunning;

    /**
     * Path of the database export produced by backupDatabase; cleanup deletes this file after the
     * jar is written.
     */
    private String databaseBackupFileName = null;

    /**
     * When true, backupDatabase uses the database-dependent export into dbTempDirFile instead of
     * writing into the backup directory.
     */
    private boolean enableHighScaleBackup = false;

    private File dbTempDirFile = null;

    /**
     * Set by initialize; with an HSM it decides between a password-derived key and an HSM backup
     * key, and the BACKUP-PROCESS-TYPE manifest value.
     */
    private boolean isPBEEnabledInHSM=false;
    
    private ConfigService configSvc;

    /**
     * Loaded by initialize; encryptPasswordByBackupKey deletes stale derived entries through it.
     */
    private Config config;

    /**
     * Private so callers go through getInstance; fixes the message locale for traces.
     */
    private BackupHandler() {
	resource.setLocale(Locale.US);
    }
    
    
	/**
	 * Reloads the replication configuration on every call, so later replication settings are seen
	 * without a restart; a load failure is only printed and the shared instance is still returned.
	 */
	public static BackupHandler getInstance() {
		try {
			replicationConfig = ReplicationConfig.getInstance();
			if(replicationConfig != null) {
				replicationConfig.init();
			}		
		} catch (KLMException e) {
			e.printStackTrace();
		}
		if (theInstance == null) {
			theInstance = new BackupHandler();
		}		
		return theInstance;
	}

	/**
	 * Must run first in a backup: it stamps the start time, resolves the directory, and only then
	 * builds the name and temp directory, because both depend on those values.
	 */
	private void initialize(Date incrementFromTime) throws KLMException, IOException {
      startTimestamp = new Date();
      backupRootDir = BackupRestoreUtils.resolveBackupDirectory(backupRootDir);
      
      // A directory that cannot be resolved ends the run with CTGKM0901E before any file is
      // created.
      if (backupRootDir == null) {
          String messageId = CTGKM0901E;
          Object args[] = { backupRootDir };
          debug.trace("klmapi", CLASS_NAME,
                  "initialize", resource
                          .getFormattedString(messageId, args));
          throw new KLMException(messageId, args);
      }

      // Reads startTimestamp, so it has to follow the stamp set at the top of this method.
      backupFileName = createBackupFileName();
      // Created from the directory as resolved, before the trailing slash is removed below.
      tempDirFile = createTempDir();
      backupInfo = new Backup();
      backupInfo.setInfo(new InfoType());
      backupInfo.setKLMInfo(new KLMType());
      backupInfo.setSourceOS(new SourceOSType());

      // Set info to backup.
      
      backupRootDir = removeEndingSlash(backupRootDir);

      // With root "/backups" and base name "sklm_v<version>_<time>_backup" the jar path becomes
      // "/backups/sklm_v<version>_<time>_backup.jar".
      File file = new File(backupRootDir, backupFileName +
              BACKUP_FILENAME_EXTENSION);
      backupFilePath = file.toString();
      backupInfo.getInfo().setPath(backupFilePath);
      backupInfo.getInfo().setVersion("2.0");
      backupInfo.getSourceOS().setType(BackupRestoreUtils.getOS());
      backupInfo.getSourceOS().setDescription(BackupRestoreUtils.getOSDetails());

      // The manifest time is the start time converted to UTC by TKLMUtil.formatDateToUTC; if no
      // DatatypeFactory is available the time is left unset and only a stack trace is printed.
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(TKLMUtil.formatDateToUTC(startTimestamp));
      
      try {
          backupInfo.getInfo().setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(cal));
      } catch (DatatypeConfigurationException e) {
          e.printStackTrace();
      }
      // The incremental from-time is recorded only when the caller supplies one.
      if (incrementFromTime != null) {
          cal = new GregorianCalendar();
          cal.setTime(TKLMUtil.formatDateToUTC(incrementFromTime));
          
          try {
              backupInfo.getInfo().setIncrementalBackupFromTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(cal));
          } catch (DatatypeConfigurationException e) {
              e.printStackTrace();
          }
      }

      String productHomeDir=BackupRestoreUtils.getConfigLocation();
      backupInfo.getKLMInfo().setProductHome(productHomeDir);
      backupInfo.getKLMInfo().setProductVersion("4.1.0.1 202103261338");
      backupInfo.getInfo().setCreatedBy("System");
      // The algorithm recorded here is the fixed PBKDF2WithHmacSHA1 value; backup() replaces it
      // with AES for 256-bit keys. The config loaded here is the one encryptPasswordByBackupKey
      // later edits, and a failed load is only traced.
      String encryptAlgo="PBKDF2WithHmacSHA1";
      try {
    	String propertiesFilePath =   TKLMUtil.getConfigFile();
    	config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
		config.init(propertiesFilePath);
      }catch(Exception ex) {
          debug.trace("klmapi", CLASS_NAME, "initialize", "failed to get encryption algorithm from config file, use default algorithm.");
      }

      backupInfo.getInfo().setAlgorithm(encryptAlgo);
      // These flags are read once per run here and steer the database step, the key choice and the
      // manifest.
      disableDatabaseBackup = BackupRestoreUtils.isDatabaseBackupDisabled();
      enableHighScaleBackup = BackupRestoreUtils.enableHighScaleBackup();
      isPBEEnabledInHSM=BackupRestoreUtils.isPBEEnabledInHSM();
      // Only the database-dependent mode needs its own temp directory; cleanup deletes it.
      if(enableHighScaleBackup) {
          dbTempDirFile = RestoreHandler.createTempDirectory();
      }
	}
	/**
	 * Method to get DB2 instance from tip config file
	 * @return String
	 */
	public static String getDB2Instance(){
		// Reads TKLM_DB_HOME and TKLM_DB_ADMIN from the tip properties and returns them joined by
		// "/", for example "/home/db" and "inst1" give "/home/db/inst1". It returns null if the
		// file cannot be read or either value is null or empty.
		String METHOD_NAME = "getDB2Instance";
	     debug.entry("replication", CLASS_NAME, METHOD_NAME);
		debug.trace("replication", CLASS_NAME, METHOD_NAME, "Reading tip.properties for DB2 instance.");
		Properties properties = null;
		try {
			properties = TKLMUtil.getTipProperties();
		} catch (Exception e1) {
			debug.trace("replication", CLASS_NAME, METHOD_NAME, "Error reading tip.properties for DB2 instance.", e1);
			return null;
		}
		String dbhome = properties.getProperty("TKLM_DB_HOME");
		String dbadmin = properties.getProperty("TKLM_DB_ADMIN");
		
		debug.trace("replication", CLASS_NAME, METHOD_NAME, "TKLM_DB_HOME is: " + dbhome);
		debug.trace("replication", CLASS_NAME, METHOD_NAME, "TKLM_DB_ADMIN is: " + dbadmin);
		
		if(!isEmptyString(dbhome) && !isEmptyString(dbadmin)){
			debug.trace("replication", CLASS_NAME, METHOD_NAME, "TKLM_DB_HOME and TKLM_DB_ADMIN are not empty.");
			debug.exit("replication", CLASS_NAME, METHOD_NAME);
			return (dbhome + "/" + dbadmin);
		}
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		return null;
	}
	
	/**
	 * Only null and the exact empty string count as empty; a value of spaces is treated as
	 * present.
	 */
	private static boolean isEmptyString(String str){
		if(str == null){
			return true;
		}
		if(str.equalsIgnoreCase("")){
			return true;
		}
		return false;
	}
	
    public synchronized boolean isRunning() {
        return isRunning;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * The task id is ignored; the value is the result of the most recent run of this shared
     * handler.
     */
    public synchronized int getResult(String taskId) {
        return this.result;
    }

    public synchronized void setResult(int res) {
        this.result = res;
    }

    /**
     * @return the backupFilePath
     */
    public String getBackupFilePath() {
        // Not synchronized, and it keeps the last path after cleanup.
        return this.backupFilePath;
    }
    
    /**
     * Defaults used by the shorter backup overloads. The full overload overwrites them on each
     * call, so a later short call reuses whatever the last full call stored.
     */
    private boolean isStandalone=false;
    private String databaseSchema="";
    private Connection conn=null;

    /**
     * Pattern used by createRestoreUTCStoptime, for example "2024-01-02-03.04.05" for year, month,
     * day, hour, minute and second.
     */
    private static final String UTC_DATE_FORMAT = "yyyy-MM-dd-HH.mm.ss";
    
    /**
     * Full, non-incremental backup that records the session user as creator when the caller id
     * gives none.
     */
    public int backup(String backupId, String description, String backupDir,
            String databaseBackupDirectory, String password, Boolean replica, KLMUserSession userSession) throws KLMException {
        return backup(backupId, description, backupDir, databaseBackupDirectory, password, replica, 
        		isStandalone, conn, databaseSchema, false, null, userSession);
    }
    
    /**
     * Incremental or full backup without a session; incrementFromTime must be non-null when
     * isIncremental is true.
     */
    public int backup(String backupId, String description, String backupDir,
            String databaseBackupDirectory, String password, Boolean replica, boolean isIncremental, Date incrementFromTime) throws KLMException {
    	return backup(backupId, description, backupDir, 
                databaseBackupDirectory, password, replica,
                isStandalone, conn, databaseSchema, isIncremental, incrementFromTime, null);
    }
    
    /**
     * Full backup in which the caller states the standalone mode, connection and schema
     * explicitly.
     */
    public int backup(String backupId, String description, String backupDir,
            String databaseBackupDirectory, String password, Boolean replica, 
            boolean isStandalone, Connection conn, String databaseSchema) throws KLMException {
        return backup(backupId, description, backupDir, 
                databaseBackupDirectory, password, replica,
                isStandalone, conn, databaseSchema, false, null, null);
    }
    
    /**
     * Main entry point. Steps in order: password policy, claim of the running flag, directory
     * check, flag reset and lock, initialize, key choice, password re-encryption, config files,
     * keystores, database, rollover, jar, then last-backup bookkeeping. The finally block always
     * runs cleanup and releases the state.
     */
    public int backup(String backupId, String description, String backupDir,
            String databaseBackupDirectory, String password, Boolean replica, 
            boolean isStandalone, Connection conn, String databaseSchema,
            boolean isIncremental, Date incrementFromTime, KLMUserSession userSession) throws KLMException {
        // Stored before any check because backupRollover and backupDatabase read these fields
        // later in the run.
        this.isStandalone=isStandalone;
        this.conn=conn;
        this.databaseSchema=databaseSchema;
        // Used only for the elapsed time written to the trace at the end.
        Date startTime = new Date();
        Object[] params = new Object[] { backupId, description, backupDir };
        debug.entry("klmapi", CLASS_NAME, "backup", params);


       // Validate password
        if(!EncryptorFactory.isHSMInUse())
        {
        if (password != null) {
            try {
                PasswordPolicyAuthority.getInstance().validate(password);
            } catch (PasswordPolicyAuthorityException e) {
                result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();
                throw new KLMException(e.getLocalizedMessage(), false);
            }
        }
        }
        
        // Lock order is the shared backup/restore monitor first, then this instance. A running
        // restore is refused with CTGKM0903W and a running backup with CTGKM0904W.
        synchronized (BACKUP_RESTORE_LOCK) {
            if (RestoreHandler.getInstance().isRunning()) {
                String messageId = CTGKM0903W;
                Object args[] = null;
                debug.trace("klmapi", CLASS_NAME, "backup", resource
                        .getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }

            // A null replica flag is treated as a normal, non-replication backup.
            if (replica == null) {
                replica = false;
            }

            synchronized (this) {
                if (isRunning()) {
                    String messageId = CTGKM0904W;
                    Object args[] = null;
                    debug.trace("klmapi", CLASS_NAME, "backup", resource
                            .getFormattedString(messageId, args));
                    throw new KLMException(messageId, args);
                }

                this.backupId = backupId;
                this.description = description;
                this.backupRootDir = backupDir;
                this.replica = replica;
                // A null password stays null here, which the key selection below rejects for
                // 256-bit keys that are not backed by an HSM.
                this.passwordChars = (password != null) ? password.toCharArray() : null;
                isRunning = true;
                // -1 marks a run in progress until success or failure is recorded.
                result = -1;
            }
        }

        // An explicit directory must lie inside the data folder as judged by TKLMUtil; any error
        // in that check counts as outside. The flag is cleared by hand because the try/finally
        // below has not been entered yet. A null directory skips the check and initialize resolves
        // a default.
        if (backupRootDir != null) {
            File fileToCheck = new File(backupRootDir);
            boolean isPathInDataFolder = false;
            try {
                isPathInDataFolder = TKLMUtil
                        .isFileWithinDataFolderPath(fileToCheck);
            } catch (Exception ioe) {
                ioe.printStackTrace();
                debug.trace("console", CLASS_NAME, "backup", ioe.getMessage(),
                        ioe);
                isPathInDataFolder = false;
            }
            if (!isPathInDataFolder) {
                isRunning = false;
                String messageId = CTGKM0901E;
                Object[] args = { backupRootDir };
                debug.trace("klmapi", CLASS_NAME, "backup", resource
                        .getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }
        }
        
        boolean bkupDateChanged = false;
        debug.trace("KLMLOCKS", CLASS_NAME, "backup","acquire backupRestoreWriteLock lock");

        try {
            // Clears the change flags of the insert, update and delete helpers at the start; the
            // catch block below sets their incremental-required flags again if the run fails.
            Insert.resetDBUpdatedFlag();
            Update.resetDBUpdatedFlag();
            Delete.resetDBUpdatedFlag();
            // Only full backups take the write lock; the finally block unlocks under the same
            // condition so the calls stay paired.
            if (!isIncremental) {
            KLMLock.backupRestoreWriteLock.tryLock();
            }

            progress = KLMConstants.BACKUP_PROGRESS.INITIALIZE.ordinal();

            initialize(incrementFromTime);
            // A 256-bit master key switches the manifest algorithm to AES, and the run stops with
            // CTGKM0942E if EncryptionManager reports that AES-256 is not available.
            isMasterKey256Bit = isMasterKey256Bit();
            if (isMasterKey256Bit) {
                backupInfo.getInfo().setAlgorithm("AES");
                if(!EncryptionManager.isAES256BitSupported()) {
                    String messageId = "CTGKM0942E";
                    Object[] args = null;
                    debug.trace("klmapi", CLASS_NAME, "backup",
                            resource.getFormattedString(messageId, args));
                    isRunning = false;
                    result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();
                    progress = KLMConstants.BACKUP_PROGRESS.COMPLETED.ordinal();
                    throw new KLMException(messageId, args);
                }
            }

            // Creator rule: use the caller id unless it is null or "null"; when it contains
            // UNAUTHENTICATED use the thread's UserContext id; when still unusable use the session
            // user name; otherwise "Unknown". For example, caller "UNAUTHENTICATED" with no thread
            // context and session user "admin" gives "admin". Standalone runs always record
            // "System".
            if (!isStandalone)
            {
	            String createdby = null;
	            String calledId = TKLMUtil.getCallerId();
	            if (calledId != null && !calledId.equals("null"))
	            	createdby = calledId;
	            //If the caller is UNAUTHENTICATED, use username if present
	            if (calledId != null && calledId.contains("UNAUTHENTICATED"))
	            {
	            	UserContext userContext = UserContextThreadLocal.get();
	            	if (userContext != null)
	            		createdby = userContext.userID;
	            }
	            if ((createdby == null || calledId.equals("null") || calledId.contains("UNAUTHENTICATED")) && userSession != null) {
	            	createdby = userSession.getUsername();
	            }
	            if (createdby == null)
	            	createdby = "Unknown";
	            backupInfo.getInfo()
	                    .setCreatedBy(createdby);
            }
            else
            {
            	backupInfo.getInfo()
                    .setCreatedBy("System");
            }

            if (isIncremental) {
                backupInfo.getInfo()
                .setBackupStrategy("INCREMENTAL_BACKUP");
            } else {
                backupInfo.getInfo()
                .setBackupStrategy("FULL_BACKUP");
            }

            // Key choice: a 256-bit key with an HSM and no PBE uses an HSM backup key. Any other
            // 256-bit setup needs a non-blank password (CTGKM0944E otherwise) and a generated AES
            // key. A smaller key size leaves backupKey null, so password-based encryption is used
            // throughout.
            if (isMasterKey256Bit) {
                if (EncryptionManager.getInstance().isHSMBased()) {
                    if (isPBEEnabledInHSM) {
                        if (password == null) {
                            String messageId = "CTGKM0944E";
                            Object[] args = null;
                            debug.trace("klmapi", CLASS_NAME, "backup",
                                    resource.getFormattedString(messageId, args));
                            isRunning = false;
                            result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();
                            progress = KLMConstants.BACKUP_PROGRESS.COMPLETED.ordinal();
                            throw new KLMException(messageId, args);
                        }
                        // Rejects a password that is blank after trimming before any keystore is
                        // written with it.
                        Utils.checkBlankInput(password.trim(), "password");
                        backupKey = createBackupKey();
                    } else
                        backupKey = EncryptionManager.getInstance().createHSMBackupKey();
                } else {
                    if (password == null) {
                        String messageId = "CTGKM0944E";
                        Object[] args = null;
                        debug.trace("klmapi", CLASS_NAME, "backup",
                                resource.getFormattedString(messageId, args));
                        isRunning = false;
                        result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();
                        progress = KLMConstants.BACKUP_PROGRESS.COMPLETED.ordinal();
                        throw new KLMException(messageId, args);
                    }
                    Utils.checkBlankInput(password.trim(), "password");
                    backupKey = createBackupKey();
                }
            } else {
                backupKey = null;
            }

            progress = KLMConstants.BACKUP_PROGRESS.BACKUP_CONFIG_FILES.ordinal();
            List<FileType> configItems = null;
            
            // Encrypt all Keystore passwords with backup key
            boolean isKeystorePwdEncpDone = encryptPasswordByBackupKey();
            if(!isKeystorePwdEncpDone) {
            	debug.trace("KLMLOCKS", CLASS_NAME, "Unable to encrypt keystore password with backupKey", "");
            }

            // Replication runs rename the backup after initialize. Incremental runs keep only
            // files changed since incrementFromTime and number the file one past
            // replication.var.lastIncrementalBackupversion, for example stored version 3 gives a
            // name ending "_4". A missing counter counts as 0.
            if (replica) {
                if (isIncremental) {

                    configItems = backupChangedConfigurationFiles(incrementFromTime);
                    Integer lastIncrementalVersion = null;
                    String lastIncrementalVersionStr = (String) replicationConfig.get("replication.var.lastIncrementalBackupversion");
                    if (lastIncrementalVersionStr != null) {
                        lastIncrementalVersion = Integer.parseInt(lastIncrementalVersionStr);
                    } else {
                        lastIncrementalVersion = 0;
                    }

                    backupInfo.getInfo()
                    .setBackupStrategy("INCREMENTAL_BACKUP");
                    backupFileName = createReplicationIncrementalBackupFileName()+"_"+(lastIncrementalVersion+1);
                } else {
                    configItems = backupReplicationConfigurationFiles();
                    backupFileName = createReplicationBackupFileName();
                }
                debug.trace("KLMLOCKS", CLASS_NAME, "backup","calling method to check the number of the backup files. ");
                // Pruning runs before the new file exists, so the limits leave room for it:
                // incremental files go by version number, full replication files by the timestamp
                // in their names.
                if (isIncremental) {

                	deleteIncrementalBackupFilesBelow(backupRootDir);
                } else {
                	CheckBackupFileNum(backupRootDir);
                }
                // The jar path must be rebuilt because backupFileName changed; the temp directory
                // keeps the name that initialize gave it.
                File file = new File(backupRootDir, backupFileName +
                        BACKUP_FILENAME_EXTENSION);
                backupFilePath = file.toString();
                backupInfo.getInfo().setPath(backupFilePath);
            } else {
                // A normal backup takes every matching config file, the replication configuration
                // file included.
                configItems = backupConfigurationFiles();
            }
            backupInfo.getFiles().addAll(configItems);

            progress = KLMConstants.BACKUP_PROGRESS.BACKUP_KEYSTORES.ordinal();
            List<FileType> keystoreItems = null;
            // Incremental runs may send no keystores at all, or only the backup keystore, when the
            // main stores are unchanged.
            if (isIncremental) {
                keystoreItems = backupKeystoresIfUpdated(incrementFromTime);
            } else {
                keystoreItems = backupKeystores();
            }

            backupInfo.getFiles().addAll(keystoreItems);

            progress = KLMConstants.BACKUP_PROGRESS.BACKUP_DATABASE.ordinal();
            // When disabled, no database item is added and cleanup skips the database file.
            if (disableDatabaseBackup) {
                debug.trace("klmapi", CLASS_NAME, "backup", "-> Database backup disabled");
            } else {
                backupInfo.getFiles().add(backupDatabase(isIncremental, incrementFromTime));
            }
            // The scheduled rollover list is captured only in full backups.
            if (!isIncremental) {
                backupInfo.getFiles().add(backupRollover());
            }


            progress = KLMConstants.BACKUP_PROGRESS.CREATE_BACKUP_JAR.ordinal();
            // All items must be listed before this call, because the manifest and the jar are
            // produced from backupInfo at this point.
            createBackupJar();

            // Success is recorded before the bookkeeping below, whose failures are only traced and
            // do not change the result.
            result = KLMConstants.BACKUP_RESTORE_RESULT.SUCCESS.ordinal();
            
            File f = null;
            if (backupRootDir != null) {
                f = new File(backupRootDir);
            }
            // The tklm.backup.dir property is rewritten only when the directory exists and differs
            // from the stored value.
            if (f != null && f.exists()) {
              if (!backupRootDir.equals(BackupRestoreUtils.getConfigProperty("tklm.backup.dir")))
                  BackupRestoreUtils.updateBackupDirProperty(backupRootDir);
          }

            // After a full backup the start time becomes the last backup date, through the data
            // store in server mode or Db2Backup in standalone mode. The update flag is read before
            // that write and reset only when the database had not changed.
            if (!isIncremental) {
            try {
              boolean isDBUpdated = Update.isDBUpdatedAfterIncrementalBackup();
              if(!isStandalone)
              {
                  DataStoreLocal ds=BackupRestoreUtils.getDataStore();
                  ds.updateLastBackupDate(startTimestamp);
              }
              else
              {
                  Db2Backup.getInstance().updateLastBackupDate(startTimestamp);
              }
              if (!isDBUpdated) {
                  Update.resetDBUpdatedFlag();
              }
              } catch (Exception e) {
                  debug.trace("KLMLOCKS", CLASS_NAME, "backup", e);
              }
            }
        } catch (Throwable th) {
            Insert.setFlagIncrementalBackupRequired();
            Update.setFlagIncrementalBackupRequired();
            Delete.setFlagIncrementalBackupRequired();
            if(th instanceof CannotUpdateLastBackupInfoException) {
                result = KLMConstants.BACKUP_RESTORE_RESULT.WRITE_LASTBACKUPINFO_FAILED.ordinal();
                debug.trace("klmapi", CLASS_NAME, "backup", "Cannot write the information about last successful backup. Exception=", th);
                return result;
            }
            result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();
            // A KLMException whose message ID is in the bundle is rethrown unchanged; other
            // failures are wrapped in CTGKM0905E with the jar path and the cause's message.
            if (th instanceof KLMException) {
                KLMException exception = (KLMException) th;
                debug.trace("klmapi", CLASS_NAME, "backup",
                        "resource.getString(exception.getMessageID())=" +
                                resource.getString(exception.getMessageID()));
                if (resource.getString(exception.getMessageID()) != null) {
                    throw exception;
                }
            }
            String messageId = CTGKM0905E;
            Object args[] = { backupInfo.getInfo().getPath(), th.getMessage() };
            debug.trace("klmapi", CLASS_NAME, "backup", th);
            debug.trace("klmapi", CLASS_NAME, "backup", resource
                    .getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        } finally {
            synchronized (this) {
                try {
                    progress = KLMConstants.BACKUP_PROGRESS.CLEANUP.ordinal();
                    cleanup();
                } catch (Throwable th) {
                    debug.warning("KLMLOCKS", CLASS_NAME, "backup", "Error cleaningup", th);
                } finally {
                    isRunning = false;
                    progress = KLMConstants.BACKUP_PROGRESS.COMPLETED.ordinal();
                }
            }
            debug.trace("KLMLOCKS", CLASS_NAME, "backup","release backupRestoreWriteLock lock");
            if (!isIncremental) {
            KLMLock.backupRestoreWriteLock.unlock();
            }
            Date endTime=new Date();
            debug.trace("klmapi", CLASS_NAME, "backup", 
            		"Total time: {0} seconds", new Object[] { ((double)(endTime.getTime()-startTime.getTime()))/1000 });
            debug.exit("klmapi", CLASS_NAME, "backup", result);
        }

        return result;
    }

    /**
     * Writes schedulerTask.txt into the backup directory with one CSV line per scheduled rollover
     * task and returns it as a SCHEDULER item. The "!INTERNAL" part of its entry name makes
     * createManifest add EXTRA_ATTR INTERNAL.
     */
    private FileType backupRollover() throws KLMException {
      final String methodName = "backupRollover";
      FileType metadataItem=new FileType();
      // The file lives in the backup directory rather than the temp directory; cleanup deletes it
      // through schedulerFilePath.
      schedulerFilePath=backupRootDir+File.separator+"schedulerTask.txt";
      String formattedString="";
      try {
      File f= new File(schedulerFilePath);
      if(!f.exists()) {
          f.createNewFile();
      }
      metadataItem.setBackupType(BackupType.BACKUP_TYPE.FILE.name());
      metadataItem.setPath(schedulerFilePath);
      metadataItem.setType(BackupType.ITEM_TYPE.SCHEDULER.name());
      String jarEntryName = ITEM_TYPE.SCHEDULER + "!" + "INTERNAL" +
      "-" + UUID.randomUUID() + "_schedulerTask.txt";
      metadataItem.setName(jarEntryName);
      
      // Standalone mode has no timer service in this process, so it runs the findEJBTimers script
      // against server1 and parses its text output.
      if(isStandalone)
      {
	      // The environment variable wins over a system property of the same name.
	      String wasHome=System.getenv(WAS_HOME);
	      if(wasHome == null) {
	          wasHome = System.getProperty(WAS_HOME);
	      }
	      
	      // Credentials come from the instance row whose IP_HOSTNAME equals this host's name,
	      // using the given connection or a new one from ConnectionFactory.
	      String sql = "SELECT * FROM KMT_MM_INSTANCE where IP_HOSTNAME = ?";
          PreparedStatement stmt = null;
          if(conn==null) {
              stmt = ConnectionFactory.getInstance().getConnection().prepareStatement(sql);
          }
          else {
              stmt =conn.prepareStatement(sql);
          }
          InetAddress addr  = InetAddress.getLocalHost();
          stmt.setString(1, addr.getHostName());
          ResultSet rs = stmt.executeQuery();
	      String wasUser="";
          String decryptedPassword="";
	      // Only the first matching row is used; with no row the user and password stay empty
	      // strings.
	      if(rs.next()) {
	          wasUser=rs.getString("WAS_USERNAME");
	          String wasPassword=rs.getString("WAS_PASSWORD");
	          int instanceType = rs.getInt("INSTANCE_TYPE");
	          // Returns null when decryption fails, which the command below passes as the text
	          // "null".
	          decryptedPassword = decryptInstancePassword(wasPassword, instanceType);
	      }
	      
	      // One argument each, so a space stays inside its value; a null user or password (an
	      // empty column, a failed decryption) is passed as "null", as the joined command line did.
	      String[] command;
	      if(TKLMUtil.isWindows()) {
	          command=new String[] {wasHome+File.separator+"bin"+File.separator+"findEJBTimers.bat", "server1", "-all", "-username",
	                  String.valueOf(wasUser), "-password", String.valueOf(decryptedPassword)};
	      }
	      else {
	          command=new String[] {wasHome+File.separator+"bin"+File.separator+"findEJBTimers.sh", "server1", "-all", "-username",
	                  String.valueOf(wasUser), "-password", String.valueOf(decryptedPassword)};
	      }
	      // Passing an array runs the script directly with no shell parsing, using the inherited
	      // environment and working directory.
	      Process p  = Runtime.getRuntime().exec(command, null, null);
	      
	      InputStream is = p.getInputStream();
	      StringBuffer streamContent = new StringBuffer(); 
	      InputStreamReader isr = new InputStreamReader(is);
	      BufferedReader br = new BufferedReader(isr);
	      String line = null;
	      debug.trace("klmapi", CLASS_NAME,  methodName, "reading content.");
	      // Standard output is read to the end before waitFor, so the child cannot stall on a full
	      // output pipe.
	      while((line = br.readLine()) != null) {
	           streamContent.append(line).append("\n");
	      }

	      br.close();
	      p.waitFor();

	      // A non-zero exit is only traced; whatever output arrived is still parsed.
	      if (p.exitValue() > 0) {
	    	  debug.trace("klmapi", CLASS_NAME,  methodName, "Error while taking backup of Rollover tasks");
	      }
	      
	      formattedString = parseRolloverData(streamContent.toString());
      }
      else
      {
      // Server mode reads the live timers; only those whose info is a KLMSchedulerTask are
      // written, with the start reduced to yyyy-MM-dd.
      TimerServiceLocal timerServiceLocal=APIUtil.getTimerService();
      Collection<Timer> timers = timerServiceLocal.listAllTimers();
      
        Connection dbConn = null;
        if(conn != null) {
            dbConn = conn;
        }
        else {
            dbConn = ConnectionFactory.getInstance().getConnection();
        }

      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      for(Timer timer:timers) {
          if(timer.getInfo() instanceof KLMSchedulerTask) {
              KLMSchedulerTask task = (KLMSchedulerTask) timer.getInfo();
              formattedString+= formatRolloverTask(task.getTaskId(),task.getTaskType(),task.getName(),
                      task.getDetails(),dateFormatter.format(task.getStartTime()),dbConn);
          }
          
      }
      }
      // Overwrites the file with the platform's default encoding; with no tasks the file is left
      // empty.
      FileOutputStream outStream = new FileOutputStream(f);
      outStream.write(formattedString.getBytes());
      outStream.close();
      }catch(InterruptedException e) {
          debug.trace("klmapi", CLASS_NAME, methodName, e.getMessage());
          throw new KLMException(e);
      }catch (IOException ioe) {
          debug.trace("klmapi", CLASS_NAME, methodName, ioe.getMessage());
          throw new KLMException(ioe);
      } catch (SQLException e) {
          debug.trace("klmapi", CLASS_NAME, methodName, e.getMessage());
          throw new KLMException(e);
      } catch (KLMException e) {
          debug.trace("klmapi", CLASS_NAME, methodName, e.getMessage());
          throw e;
      } catch (ParseException e) {
          debug.trace("klmapi", CLASS_NAME, methodName, e.getMessage());
          throw new KLMException(e);
      }
      debug.exit("klmapi", CLASS_NAME,  methodName);
      return metadataItem;
    }


	/**
	 * Splits the script output on "Programmatic timer" and handles each chunk that contains
	 * KLMScheduledTask. Each field is the text between its label plus two characters and the next
	 * label, so the labels must appear in that order or substring throws.
	 */
	private String parseRolloverData(String rolloverOutStr) throws TklmDataStoreException, ParseException  {
		String formatedTasks="";
		String[] strs = rolloverOutStr.split("Programmatic timer");
		
        Connection dbConn = null;
        if(conn != null) {
            dbConn = conn;
        }
        else {
            dbConn = ConnectionFactory.getInstance().getConnection();
        }

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		for(String task : strs) {
			if(task.contains("KLMScheduledTask")) {
				task = task.trim();
				task = task.replaceAll("\r\n", "");
				// "taskId" is 6 characters and +8 also skips two separator characters, so "taskId:
				// 42 taskType: ..." yields "42". taskType, name, details and startTime use the
				// same label length plus two.
				String taskId = task.substring(task.indexOf("taskId") + 8,task.indexOf("taskType")).trim();
				String taskType = task.substring(task.indexOf("taskType") + 10,task.indexOf("timeCreated")).trim();
				String taskName = task.substring(task.indexOf("name") + 6,task.indexOf("details")).trim();
		        // Pipes are removed from details here and again in formatRolloverTask.
		        String details = task.substring(task.indexOf("details") + 9,task.indexOf("nextFireTime")).trim().replace("|", "");
		        String startTime = task.substring(task.indexOf("startTime") + 11,task.indexOf("repeatsLeft")).trim();
		        
		        // This is the pattern of Date.toString(), parsed with the English locale. Only the
		        // date part survives the reformatting below.
		        SimpleDateFormat dateformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
		        Date startDate = dateformat.parse(startTime);
		        String formatedString = formatRolloverTask(taskId, taskType, taskName, details, dateFormatter.format(startDate), dbConn);
		        formatedTasks+=formatedString;
			}
		}
		return formatedTasks;
	}


	/**
	 * Maps the task type to a device and rollover type: JAG_SYSTEM_DEFAULT_ROLLOVER gives "3592"
	 * and 1, JAG_SYSTEM_PARTNER_ROLLOVER gives "3592" and 2, any "LTO" prefix gives "LTO" and 0,
	 * and other types keep "" and 0. The result is one CSV line ending in a newline.
	 */
	private  String formatRolloverTask(String taskId, String taskType,
              String taskName, String details, String startTime, Connection dbConn) {
          String deviceType ="";
          int rollOverType = 0;
          if(taskType.equals("JAG_SYSTEM_DEFAULT_ROLLOVER")) {
              deviceType="3592";
              rollOverType=1;
          }else if(taskType.equals("JAG_SYSTEM_PARTNER_ROLLOVER")) {
              deviceType="3592";
              rollOverType=2;
          }else if(taskType.startsWith("LTO")) {
              deviceType="LTO";
              rollOverType=0;
          }
          
          details = details.replace("|", "");
          String entityName=null;
          // details of the form "<uuid>&<device>" override deviceType; for example "abc&LTO" gives
          // entityName "abc" and device "LTO". Without '&', entityName is null and the lookup
          // below yields "".
          if (details.contains("&")) {

              entityName = details.substring(0, details.indexOf('&'));//uuid
              deviceType = details.substring(details.indexOf('&') + 1);

          }

          // Type 0 looks up a key group name and types 1 and 2 a certificate alias; both lookups
          // return "" when nothing is found.
          if(rollOverType == 0) {
              entityName = getGroupNameForKeyGroup(dbConn,entityName);
          }
          else if(rollOverType == 1 || rollOverType == 2){
              entityName =  getAliasForCertificate(dbConn,entityName);
          }

          
          // For task 7, type "LTO_X", name "n" and details "g1&LTO", the line is
          // "7","|LTO_X|n|g1&LTO",0,"<group name>","<start>","LTO","g1&LTO".
          String name = "|" + taskType + "|" + taskName + "|" + (details!=null?details:"");
          return "\"" + taskId + "\",\"" + name + "\"," + rollOverType + ",\"" +
                  entityName +"\",\"" + startTime + "\",\"" + deviceType + "\",\"" + details +"\"\n";

        }

    /**
     * Returns the alias joined from KMT_CERT and KMT_CERTSTR_RN for the UUID. It returns "" when
     * no row matches, the column is null or any error occurs; a null UUID matches no row under SQL
     * comparison rules.
     */
    private String getAliasForCertificate(Connection con,String uuid) {

          String alias = "";
             try{
              String sql = "SELECT KMT_CERTSTR_RN.ALIAS from KMT_CERT, KMT_CERTSTR_RN where KMT_CERT.UUID= ? AND KMT_CERT.UUID=KMT_CERTSTR_RN.UUID";
              PreparedStatement aliasSt = con.prepareStatement(sql);
              aliasSt.setString(1, uuid);
              ResultSet aliasRS = aliasSt.executeQuery();
                  if (aliasRS.next()) {
                       alias = aliasRS.getString(1);      
                  }
                  if(alias == null) {
                      alias="";
                  }
                      
            }catch(Exception e) {
                //some transaction error
            }
                
       return alias;
        }
        
        
      /**
       * Returns GROUPNAME from KMT_GROUP for the UUID, or "" for no row, a null column or any
       * error.
       */
      private String getGroupNameForKeyGroup(Connection con,String uuid) {
              
           String alias = "";
              try {
                      String sql = "SELECT GROUPNAME from KMT_GROUP WHERE UUID = ?";
                      
                      PreparedStatement aliasSt = con.prepareStatement(sql);
                      aliasSt.setString(1, uuid);
                      ResultSet aliasRS = aliasSt.executeQuery();
                      if (aliasRS.next()) {
                           alias = aliasRS.getString(1);      
                      }
                      if(alias == null) {
                          alias="";
                  }
              }catch(Exception e) {
                      //some transaction error
                  }
                      
             return alias;
       }
        
    /**
     * Reads the main configuration file fresh from disk on every call rather than through the
     * config field, so it sees values that writePropertyInConfig has just stored; the result is
     * null when the key is absent.
     */
    private Object getPropertyFromConfig(String propName) throws KLMException {

        final String METHOD_NAME="getPropertyFromConfig";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        debug.trace("replication", CLASS_NAME, METHOD_NAME, "propName :"+propName);

        FileInputStream fis = null;
        Object proValue=null;
        try {
            String propertiesFilePath =   TKLMUtil.getConfigFile();

            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            proValue=props.get(propName);
        } catch (Exception ex) {
            throw new KLMException(ex);
        } finally {
          try {
            if(fis != null) {
                fis.close();
            }
          }catch (IOException e) {
              e.printStackTrace();
          }
      }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);
        return proValue;
    }
    
    
    /**
     * Like getPropertyFromConfig for the replication file, but a missing file gives null instead
     * of an error.
     */
    private Object getPropertyFromReplicationConfig(String propName) throws KLMException {

        final String METHOD_NAME="getPropertyFromReplicationConfig";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        debug.trace("replication", CLASS_NAME, METHOD_NAME, "propName :"+propName);

        FileInputStream fis = null;
        Object proValue=null;
        try {
            String propertiesFilePath =   TKLMUtil.getReplicationConfigFile();

            File file = new File(propertiesFilePath);
            if(!file.exists()) {
                return null;
            }
            
            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            proValue=props.get(propName);
        } catch (Exception ex) {
            throw new KLMException(ex);
        } finally {
          try {
            if(fis != null) {
                fis.close();
            }
          }catch (IOException e) {
              e.printStackTrace();
          }
      }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);
        return proValue;
    }
    
    
    /**
     * Loads the whole file, reopens the same path for writing, which empties it, and stores every
     * property back with the new one added. Properties.store also writes a date comment and does
     * not keep the original order or comments. It returns true or throws.
     */
    private boolean writePropertyInConfig(String propName , Object value) 
            throws KLMException {
        final String METHOD_NAME="writePropertyInConfig";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        debug.trace("replication", CLASS_NAME, METHOD_NAME, 
                "propName :"+propName+"\t value:" +value);

        boolean result=false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
        	String propertiesFilePath =   TKLMUtil.getConfigFile();

            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            fos = new FileOutputStream(propertiesFilePath);
            props.put(propName, value);
            props.store(fos, "");
            result=true;
        } catch (Exception ex) {
            throw new KLMException(ex);
        } finally {
          try {
            if(fis != null) {
                fis.close();
            }
            if(fos != null) {
            fos.close();
        }
          }catch (IOException e) {
              e.printStackTrace();
          }
      }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);
        return result;
    }
    
    /**
     * Same read-modify-write on the replication file; here a missing file fails with KLMException.
     */
    private boolean writePropertyInReplicationConfig(String propName , Object value) 
            throws KLMException {
        final String METHOD_NAME="writePropertyInReplicationConfig";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        debug.trace("replication", CLASS_NAME, METHOD_NAME, 
                "propName :"+propName+"\t value:" +value);

        boolean result=false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            String propertiesFilePath =   TKLMUtil.getReplicationConfigFile();
            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            fos = new FileOutputStream(propertiesFilePath);
            props.put(propName, value);
            props.store(fos, "");
            result=true;
        } catch (Exception ex) {
            throw new KLMException(ex);
        } finally {
          try {
            if(fis != null) {
                fis.close();
            }
            if(fos != null) {
            fos.close();
        }
          }catch (IOException e) {
              e.printStackTrace();
          }
      }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);
        return result;
    }
    
    private boolean encryptPasswordByBackupKey() throws KLMException {
        final String METHOD_NAME="encryptPasswordByBackupKey";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);

        boolean result=false;

        try {
            String encryptedPassword = (String) getPropertyFromConfig("tklm.encryption.password");
            String encryptedPIN = (String) getPropertyFromConfig("pkcs11.pin.obfuscated");
            String encryptedMMSynchronizingBackupPasswordObf = (String) getPropertyFromConfig
                    ("data.synchronizing.backup.password.obf");
            // The truststore password is taken straight from TrustStore and is not passed through
            // operation2 like the other values.
            String trustStorePassword = new String(TrustStore.getPassword());
            String replicationBackupPassword = (String) getPropertyFromReplicationConfig("backup.ObfuscatedEncryptionPassword");
            
            PasswordHandler keystorePasswordHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
            if(encryptedPassword != null) {
                String decryptedPassword = keystorePasswordHandler.operation2(encryptedPassword);
                String backupKeyEncryptedPassword = encryptKeystorePasswordFromBackupKey(decryptedPassword);    
                writePropertyInConfig("tklm.backupkey.enc.password",backupKeyEncryptedPassword);
            }else if(config.get("tklm.backupkey.enc.password") != null) {
                config.delete("tklm.backupkey.enc.password");
            }
            
            if(encryptedPIN != null) {
                String decryptedPIN = keystorePasswordHandler.operation2(encryptedPIN);
                String backupKeyEncryptedPIN = encryptKeystorePasswordFromBackupKey(decryptedPIN);    
                writePropertyInConfig("tklm.backupkey.hsm.pin.obfuscated",backupKeyEncryptedPIN);
            }else if(config.get("tklm.backupkey.hsm.pin.obfuscated") != null) {
                config.delete("tklm.backupkey.hsm.pin.obfuscated");
            }

			if (encryptedMMSynchronizingBackupPasswordObf != null) {
                String decryptedMMSynchronizingBackupPassword = keystorePasswordHandler.operation2(encryptedMMSynchronizingBackupPasswordObf);
                String backupEncryptedMMSynchronizingBackupPasswordObf = encryptKeystorePasswordFromBackupKey
                            (decryptedMMSynchronizingBackupPassword);
                writePropertyInConfig("tklm.data.synchronizing.backup.password", backupEncryptedMMSynchronizingBackupPasswordObf);
            }else if(config.get("tklm.data.synchronizing.backup.password") != null) {
                config.delete("tklm.data.synchronizing.backup.password");
            }
            
            if(trustStorePassword != null) {
                String backupKeyEncryptedPassword = encryptKeystorePasswordFromBackupKey(trustStorePassword);    
                writePropertyInConfig("tklm.backupkey.ts.password",backupKeyEncryptedPassword);
            } 
            
            // Encrypt Replication Backup password
            if(replicationBackupPassword != null) {
                String decryptedBackupPassword = keystorePasswordHandler.operation2(replicationBackupPassword);
                String backupKeyEncryptedPIN = encryptKeystorePasswordFromBackupKey(decryptedBackupPassword);    
                writePropertyInReplicationConfig("replication.backupkey.backup.password.Obfuscated",backupKeyEncryptedPIN);
            }
            
        }catch(Exception e) {
            e.printStackTrace();
            throw new KLMException(e);
        }
        result= true;
        debug.exit("replication", CLASS_NAME, "encryptPasswordByBackupKey");
        return result;
    }
    
    /**
     * With a backup key, encrypts through Cipher using the key's algorithm name and the default
     * mode and padding of EncryptionManager's provider, then hex-encodes the result. Without one,
     * EncryptionManager.encrypt derives protection from passwordChars with PBKDF2WithHmacSHA1. The
     * text is turned into bytes with the platform default charset.
     */
    private String encryptKeystorePasswordFromBackupKey(String plainPassword) throws KLMException{
        final String METHOD_NAME="encryptKeystorePasswordFromBackupKey";
        debug.entry("replication", CLASS_NAME, "encryptKeystorePasswordFromBackupKey");

        String encryptedPasswordStr=null;
        
    try {
            byte[] plainTextBytes = plainPassword.getBytes();
            if(backupKey != null) {
                 debug.trace("replication", CLASS_NAME, "encryptKeystorePasswordFromBackupKey",
                         "encrypting with key.");
                    Cipher c = Cipher.getInstance(backupKey.getAlgorithm(), EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
                    c.init(Cipher.ENCRYPT_MODE, backupKey);
                    byte[] encryptedPassword = c.doFinal(plainTextBytes);
                    encryptedPasswordStr = TKLMUtil.byteArrayToHexString(encryptedPassword);
             }else {
            	 debug.trace("replication", CLASS_NAME, 
            			 "encryptKeystorePasswordFromBackupKey", 
                         "encrypting with password.");
            	 encryptedPasswordStr =EncryptionManager.encrypt(plainPassword, passwordChars, 
                     "PBKDF2WithHmacSHA1");
               }
            
            } catch(Exception e) {
                e.printStackTrace();
                throw new KLMException(e);
            }
         debug.exit("replication", CLASS_NAME, "encryptKeystorePasswordFromBackupKey");
         return encryptedPasswordStr;
    
    }

    /**
     * A missing tklm.encryption.keysize counts as 256; "128" gives false, and a non-numeric value
     * throws NumberFormatException, which backup() reports as a failed run.
     */
    private boolean isMasterKey256Bit() throws KLMException {
        String keySizeStr = (String) Config.getInstance().get("tklm.encryption.keysize");
        int keySize = 256;
        if (keySizeStr != null) {
            keySize = Integer.parseInt(keySizeStr);
        }
        if (keySize == 256) {
            return true;
        } else {
        	return false;	
        }

    }

    /**
     * This method creates the backup passphrase(AES) which is used for the
     * encryption of the items stored inside the jar. The passphrase(AES) is in
     * turn stored inside a keystore in the temp directory which is protected
     * by the backup password.
     */
    private Key createBackupKey() throws KLMException {
        SecretKey aesKey = null;
        final String METHOD_NAME="createBackupKey";
        debug.entry("klmapi", CLASS_NAME, "createBackupKey");
        debug.trace("klmapi", CLASS_NAME, "createBackupKey",
                "tempDirFile is: " + tempDirFile);
        try {
            KeyStore keyStore = KeyStore.getInstance(JCEKS);
            // Loading from null creates an empty keystore; it is saved at once so the file exists
            // before the key is added.
            keyStore.load(null, passwordChars);

            // Create a keystore file in temp directory.
            File keyStoreFile = getBackupKeyStoreLocation();

            FileOutputStream keyStoreFileFos = new FileOutputStream(
                    keyStoreFile);
            keyStore.store(keyStoreFileFos, passwordChars);
            keyStoreFileFos.close();

            debug.trace("klmapi", CLASS_NAME, "createBackupKey",
                    "Created Backup Key Store at location: "
                            + keyStoreFile.getAbsolutePath());

            // Uses the algorithm stored on backupInfo, so backup() must set it to AES before this
            // call; the key length is AES_ALGORITHM_KEY_SIZE, 256 bits.
            KeyGenerator keygen = KeyGenerator.getInstance(backupInfo.getInfo()
                    .getAlgorithm(), EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
            SecureRandom random = TKLMUtil.getSecureRandom();
            keygen.init(AES_ALGORITHM_KEY_SIZE, random);
            aesKey = keygen.generateKey();
            debug.trace("klmapi", CLASS_NAME, "createBackupKey",
                    "Generated the backup key: " + aesKey);

            // The saved store is reloaded, the key entry is added under BACKUP_KEY_ALIAS with the
            // same password, and the store is saved again, so the keystore file holds the key for
            // backupKeystores to pick up.
            keyStore.load(new FileInputStream(keyStoreFile), passwordChars);
            keyStore.setKeyEntry(BACKUP_KEY_ALIAS, aesKey, passwordChars, null);

            keyStoreFileFos = new FileOutputStream(keyStoreFile);
            keyStore.store(keyStoreFileFos, passwordChars);
            debug.trace("klmapi", CLASS_NAME, "createBackupKey",
                    "Stored the backup key in the backup key store");
        } catch (Exception ex) {
            debug.trace("klmapi", CLASS_NAME, "createBackupKey", ex);
            throw new KLMException(ex);
        }
        backupKey = aesKey;
        debug.exit("klmapi", CLASS_NAME, "createBackupKey",
                aesKey);
        return aesKey;
    }

    private File getBackupKeyStoreLocation() {
    	
        // The same path is used when the keystore is written and when it is listed, for example
        // "<temp dir>/backupKeyStore.jceks".
        return new File(tempDirFile + File.separator + BACKUP_KEY_STORE_FILE_EXTENSION);	
    }

    /**
     * This method backs up only those files which has been changed since last incremental/full backup
     */
    private List<FileType> backupChangedConfigurationFiles(Date incrementFromTime)
            throws KLMException {
        String tklmConfigDirPath =  BackupRestoreUtils.getConfigLocation() +
                File.separator + "config";

        File configDirFile = new File(tklmConfigDirPath);
        File[] filesInConfigDir = configDirFile
                .listFiles(new TklmConfigFileNameFilter());

        List<FileType> configItems = new ArrayList<FileType>(filesInConfigDir.length);
        
        File replicationConfigFile = new File(TKLMUtil.getReplicationConfigFile());
        String replicationConfigFileName = replicationConfigFile.getName();
        
        for (File fileInConfigDir : filesInConfigDir) {
            if (fileInConfigDir.lastModified() < incrementFromTime.getTime()) {
                debug.trace("klmapi", CLASS_NAME, "backupChangedConfigurationFiles",
                        "not taking backup for unchanged file: " + fileInConfigDir.getName());
            } else {
            	
            	// Ignore Replication config file.
            	if(replicationConfigFileName.equals(fileInConfigDir.getName())) {
            	  continue;	
            	}
            	
                FileType configItem = new FileType();

                // If the canonical path cannot be read the item keeps no path; the failure is
                // printed and traced.
                try {
                    configItem.setPath(fileInConfigDir.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    debug.trace("replication", CLASS_NAME,
                            "backupChangedConfigurationFiles", "should not happen:", e);
                }
                String jarEntryName = ITEM_TYPE.CONFIG.name() + "-" + UUID.randomUUID()
                        + "_" + fileInConfigDir.getName();

                configItem.setName(jarEntryName);
                configItem.setType(ITEM_TYPE.CONFIG.name());
                configItem.setBackupType(BACKUP_TYPE.FILE.name());
                debug.trace("klmapi", CLASS_NAME, "backupChangedConfigurationFiles",
                        "taking backup for file: " + fileInConfigDir.getName());
                configItems.add(configItem);
            }

        }

        return configItems;
    }
    
    /**
     * Lists every .properties and .xml file in "<config location>/config", each as a FILE item
     * with a unique CONFIG-<UUID>_<name> entry name.
     */
    private List<FileType> backupConfigurationFiles() throws KLMException {
        String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() +
                File.separator + "config";

        File configDirFile = new File(tklmConfigDirPath);
        File[] filesInConfigDir = configDirFile
                .listFiles(new TklmConfigFileNameFilter());

        List<FileType> configItems = new ArrayList<FileType>(filesInConfigDir.length);

        for (File fileInConfigDir : filesInConfigDir) {
        	
            FileType configItem = new FileType();

            try {
                configItem.setPath(fileInConfigDir.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            String jarEntryName = ITEM_TYPE.CONFIG.name() + "-" + UUID.randomUUID()
                    + "_" + fileInConfigDir.getName();

            configItem.setName(jarEntryName);
            configItem.setType(ITEM_TYPE.CONFIG.name());
            configItem.setBackupType(BACKUP_TYPE.FILE.name());
            configItems.add(configItem);
        }

        return configItems;
    }
    
    /**
     * Same listing for full replication backups, except that the replication configuration file
     * itself is left out.
     */
    private List<FileType> backupReplicationConfigurationFiles() throws KLMException {
        String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() +
                File.separator + "config";

        File configDirFile = new File(tklmConfigDirPath);
        File[] filesInConfigDir = configDirFile
                .listFiles(new TklmConfigFileNameFilter());

        List<FileType> configItems = new ArrayList<FileType>(filesInConfigDir.length);
        
        File replicationConfigFile = new File(TKLMUtil.getReplicationConfigFile());
        String replicationConfig = replicationConfigFile.getName();
        
        for (File fileInConfigDir : filesInConfigDir) {
        	// Ignore Replication related config files.
        	if(replicationConfig.equals(fileInConfigDir.getName())) {
        	  continue;	
        	}

            FileType configItem = new FileType();

            try {
                configItem.setPath(fileInConfigDir.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            String jarEntryName = ITEM_TYPE.CONFIG.name() + "-" + UUID.randomUUID()
                    + "_" + fileInConfigDir.getName();

            configItem.setName(jarEntryName);
            configItem.setType(ITEM_TYPE.CONFIG.name());
            configItem.setBackupType(BACKUP_TYPE.FILE.name());
            configItems.add(configItem);
        }

        return configItems;
    }

    /**
     * Produces the single META_DATA item for the database. Database-dependent mode exports into
     * dbTempDirFile and records the export's backup and roll-forward timestamps. Otherwise a plain
     * DATABASE export is written next to the jar under backupFileName.
     */
    private FileType backupDatabase(boolean isIncremental, Date incrementFromTime) throws KLMException {

      FileType metadataItem = new FileType();
      if(enableHighScaleBackup) {

          KLMBackupDatabaseItem backDbItem = null;
          if(!isStandalone)
          {
              DataStoreLocal ds=BackupRestoreUtils.getDataStore();
              backDbItem =  ds.backup(dbTempDirFile.getAbsolutePath());
          }
          else
          {
              backDbItem =  Db2Backup.getInstance().backup(dbTempDirFile.getAbsolutePath(),conn);
          }

          metadataItem.setBackupType(BACKUP_TYPE.DATABASE_DEPENDENT.name());
          metadataItem.setBackupTimestamp(backDbItem.getBackupTimestamp());
          metadataItem.setRollforwardStopTimestamp(backDbItem.getRollforwardStopTime());

          // TKLM backup file path
          databaseBackupFileName = backDbItem.getBackupFilePath();
          File file = new File(databaseBackupFileName);
          metadataItem.setName(BackupType.ITEM_TYPE.META_DATA + "_" + file.getName());
          metadataItem.setPath(databaseBackupFileName);
      } else {
          
          // An incremental window is widened backwards by replication.Incremental.CheckFrequency
          // seconds, for example 60 moves the from-time back 60000 ms. setTime changes the
          // caller's Date object itself, and a missing or non-numeric value leaves it unchanged.
          int incrementalReplicationInterval = -1;
          if(isIncremental) {
              String incrementalReplicationIntervalStr = null;
              try {
                  incrementalReplicationIntervalStr = (String)
                          replicationConfig.get("replication.Incremental.CheckFrequency");
                  incrementalReplicationInterval = Integer.parseInt(incrementalReplicationIntervalStr);
                  incrementFromTime.setTime(incrementFromTime.getTime() - (incrementalReplicationInterval * 1000));
              } catch (KLMException e) {
                  debug.trace("replication", CLASS_NAME, "backupDatabase()",
                          "Error opening the Replication config file.", e);
              } catch (NumberFormatException e) {
                  debug.trace("replication", CLASS_NAME, "backupDatabase()",
                          "Error reading CheckFrequency.", e);
              }
          }
          
          // Server mode exports through the data store for incremental runs and through DBBackup
          // for full runs; standalone mode uses DBBackup for both with the given connection and
          // schema.
          if(!isStandalone)
           {
              DataStoreLocal ds=BackupRestoreUtils.getDataStore();
              if(isIncremental) {
              databaseBackupFileName =  ds.incrementalBackup(backupRootDir, backupFileName,incrementFromTime);
              }
              else {
                  databaseBackupFileName =  DBBackup.getInstance().backupDatabase(backupRootDir, backupFileName,false,conn,databaseSchema);
              }
           }
           else
           {
               if(isIncremental) {
                   databaseBackupFileName =  DBBackup.getInstance().incrementalBackupDatabase(backupRootDir, backupFileName,conn,databaseSchema,incrementFromTime);
                   }
               else {
                   databaseBackupFileName =  DBBackup.getInstance().backupDatabase(backupRootDir, backupFileName,conn,databaseSchema);
               }
           }
      metadataItem.setBackupType(BACKUP_TYPE.DATABASE.name());

      // The entry name is META_DATA_ followed by the export's file name, and its path is kept so
      // cleanup can delete the export later.
      File file = new File(databaseBackupFileName);
      metadataItem.setName(BackupType.ITEM_TYPE.META_DATA + "_" + file.getName());
      metadataItem.setPath(databaseBackupFileName);
      }

        metadataItem.setType(ITEM_TYPE.META_DATA.name());

        return metadataItem;
    }
    
  /**
   * Formats in the JVM's default time zone with UTC_DATE_FORMAT; no conversion to UTC happens
   * here.
   */
  public static String createRestoreUTCStoptime(Date date) {
      DateFormat df = new SimpleDateFormat(UTC_DATE_FORMAT);
      df.setTimeZone((TimeZone.getDefault()));
      return df.format(date);
  }

    private List<FileType> backupKeystores() throws KLMException {

        List<FileType> keystoreItems = new ArrayList<FileType>();

        String productHomeDir = this.backupInfo.getKLMInfo().getProductHome();
        String internalKeyStorePath = productHomeDir + File.separator
                + "keystore" + File.separator + "tklmKeystore.jceks";
        FileType keystoreItem = new FileType();
        keystoreItem.setBackupType(BACKUP_TYPE.FILE.name());
        keystoreItem.setPath(internalKeyStorePath);
        File keystoreFile = new File(internalKeyStorePath);
        if (keystoreFile.exists()) {
            String jarEntryName =ITEM_TYPE.KEYSTORE + "!"
                    + "INTERNAL" + "-"
                    + UUID.randomUUID() + "_" + keystoreFile.getName();
            keystoreItem.setName(jarEntryName);
            keystoreItem.setType(ITEM_TYPE.KEYSTORE.name());
            keystoreItems.add(keystoreItem);
        }

        if (isMasterKey256Bit) {
            FileType backupKeystoreItem = new FileType();
            File backupKeystoreFile = getBackupKeyStoreLocation();
            backupKeystoreItem.setPath(backupKeystoreFile.getAbsolutePath());
            if (backupKeystoreFile.exists()) {

                String jarEntryName = ITEM_TYPE.KEYSTORE + "!"
                        + "INTERNAL" + "-"
                        + UUID.randomUUID() + "_" + backupKeystoreFile.getName();
                backupKeystoreItem.setName(jarEntryName);
                backupKeystoreItem.setType(ITEM_TYPE.KEYSTORE.name());
                backupKeystoreItem.setBackupType(BACKUP_TYPE.FILE.name());
                keystoreItems.add(backupKeystoreItem);

            }
        }
        String trustStorePath = productHomeDir + File.separator
                + "keystore" + File.separator + "tklmTruststore.jceks";
        FileType truststoreItem = new FileType();
        truststoreItem.setBackupType(BACKUP_TYPE.FILE.name());
        truststoreItem.setPath(trustStorePath);
        File truststoreFile = new File(trustStorePath);
        if (truststoreFile.exists()) {
            String jarEntryName =ITEM_TYPE.KEYSTORE + "!"
                    + "INTERNAL" + "-"
                    + UUID.randomUUID() + "_" + truststoreFile.getName();
            truststoreItem.setName(jarEntryName);
            truststoreItem.setType(ITEM_TYPE.KEYSTORE.name());
            keystoreItems.add(truststoreItem);
        }
        return keystoreItems;
    }
    
    /**
     * Lists the same files as backupKeystores. If neither the internal keystore nor the truststore
     * was modified after incrementFromTime, the list is cut down to the backup keystore item
     * alone, or to nothing.
     */
    private List<FileType> backupKeystoresIfUpdated(Date incrementFromTime) throws KLMException {

        List<FileType> keystoreItems = new ArrayList<FileType>();

        String productHomeDir = this.backupInfo.getKLMInfo().getProductHome();
        String internalKeyStorePath = productHomeDir + File.separator
                + "keystore" + File.separator + "tklmKeystore.jceks";
        FileType keystoreItem = new FileType();
        keystoreItem.setBackupType(BACKUP_TYPE.FILE.name());
        keystoreItem.setPath(internalKeyStorePath);
        File keystoreFile = new File(internalKeyStorePath);
        boolean keyStoreUpdated = false;
        if (keystoreFile.exists()) {
            String jarEntryName =ITEM_TYPE.KEYSTORE + "!"
                    + "INTERNAL" + "-"
                    + UUID.randomUUID() + "_" + keystoreFile.getName();
            keystoreItem.setName(jarEntryName);
            keystoreItem.setType(ITEM_TYPE.KEYSTORE.name());
            keystoreItems.add(keystoreItem);

            // The comparison is strict, so a file whose time equals the from-time counts as
            // unchanged.
            if(keystoreFile.lastModified() > incrementFromTime.getTime()) {
                keyStoreUpdated = true;
                debug.trace("klmapi", CLASS_NAME, "backupKeystoresifUpdated",
                        "Taking backup for file: " + internalKeyStorePath);
            }
        }
        FileType backupKeystoreItem = null;
        if (isMasterKey256Bit) {
            backupKeystoreItem = new FileType();
            File backupKeystoreFile = getBackupKeyStoreLocation();
            backupKeystoreItem.setPath(backupKeystoreFile.getAbsolutePath());
            if (backupKeystoreFile.exists()) {

                String jarEntryName = ITEM_TYPE.KEYSTORE + "!"
                        + "INTERNAL" + "-"
                        + UUID.randomUUID() + "_" + backupKeystoreFile.getName();
                backupKeystoreItem.setName(jarEntryName);
                backupKeystoreItem.setType(ITEM_TYPE.KEYSTORE.name());
                backupKeystoreItem.setBackupType(BACKUP_TYPE.FILE.name());
                keystoreItems.add(backupKeystoreItem);
                // The backup keystore's own time is only traced; it never marks the stores as
                // updated.
                if(backupKeystoreFile.lastModified() > incrementFromTime.getTime()) {
                    debug.trace("klmapi", CLASS_NAME, "backupKeystoresifUpdated",
                            "Taking backup for file: " + backupKeystoreFile);
                }
            } else {
                backupKeystoreItem = null;
            }

        }
        String trustStorePath = productHomeDir + File.separator
                + "keystore" + File.separator + "tklmTruststore.jceks";
        FileType truststoreItem = new FileType();
        truststoreItem.setBackupType(BACKUP_TYPE.FILE.name());
        truststoreItem.setPath(trustStorePath);
        File truststoreFile = new File(trustStorePath);
        if (truststoreFile.exists()) {
            String jarEntryName =ITEM_TYPE.KEYSTORE + "!"
                    + "INTERNAL" + "-"
                    + UUID.randomUUID() + "_" + truststoreFile.getName();
            truststoreItem.setName(jarEntryName);
            truststoreItem.setType(ITEM_TYPE.KEYSTORE.name());
            keystoreItems.add(truststoreItem);
            if(truststoreFile.lastModified() > incrementFromTime.getTime()) {
                keyStoreUpdated = true;
                debug.trace("replication", CLASS_NAME, "backupKeystoresifUpdated",
                        "Taking backup for file: " + trustStorePath);
            }
        }
        // Backup all keystore files if keystore file/files has been updated.
        if(!keyStoreUpdated) {
            debug.trace("replication", CLASS_NAME, "backupKeystoresifUpdated",
                    "keystore not updated");
            keystoreItems = new ArrayList<FileType>();
            if(backupKeystoreItem != null) {
                debug.trace("replication", CLASS_NAME, "backupKeystoresifUpdated",
                        "Only adding backup keystore to send");
                keystoreItems.add(backupKeystoreItem);
            }
        } else {
            debug.trace("replication", CLASS_NAME, "backupKeystoresifUpdated",
                    "Keystore changed all files sending");
        }

        return keystoreItems;
    }

    private String createBackupFileName() throws KLMException {
        // Local time with a numeric zone offset, giving for example
        // "sklm_v<version>_<yyyyMMddHHmmss+hhmm>_backup".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
        String strTime = formatter.format(this.startTimestamp);
        String versionNumber="4.1.0.1";
        return BACKUP_FILENAME_PREFFIX + versionNumber + "_" + strTime + "_"
                + BACKUP_FILENAME_SUFFIX;
    }
    
    /**
     * Replaces startTimestamp and forms "replicationBackup_<14-digit GMT time>_sklm_v<version>".
     * The prefix, the underscore and the time together fill exactly the first 32 characters, which
     * CheckBackupFileNum and getLastUpdatedFile rely on.
     */
    private String createReplicationBackupFileName() throws KLMException {
    	debug.entry("replication", CLASS_NAME, "createReplicationBackupFileName");
        startTimestamp = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // TimeZone returns GMT for an ID it does not recognise, so the time is rendered in GMT
        // either way.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT:00"));
        String strTime = formatter.format(this.startTimestamp);
        String versionNumber="4.1.0.1";
        String fileName = new StringBuilder().append(REPLICATION_BACKUP_FILENAME_PREFFIX)
        		.append("_").append(strTime)
        		.append("_").append(BACKUP_FILENAME_PREFFIX).append(versionNumber).toString();
        		
        debug.trace("replication", CLASS_NAME, "createReplicationBackupFileName", 
        		"Creating file name for the replication backup file as: " + fileName);
        debug.exit("replication", CLASS_NAME, "createReplicationBackupFileName");
        return fileName;
    }
    
    /**
     * Same pattern with the incremental prefix; backup() appends "_<version>" so the pruning code
     * can read the number between the last "_" and ".jar".
     */
    private String createReplicationIncrementalBackupFileName() throws KLMException {
        debug.entry("replication", CLASS_NAME, "createReplicationIncrementalBackupFileName");
        startTimestamp = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT:00"));
        String strTime = formatter.format(this.startTimestamp);
        String versionNumber="4.1.0.1";
        String fileName = new StringBuilder().append(REPLICATION_INCREMENTAL_BACKUP_FILENAME_PREFFIX)
                .append("_").append(strTime)
                .append("_").append(BACKUP_FILENAME_PREFFIX).append(versionNumber).toString();
                
        debug.trace("replication", CLASS_NAME, "createReplicationIncrementalBackupFileName", 
                "Creating file name for the replication backup file as: " + fileName);
        debug.exit("replication", CLASS_NAME, "createReplicationIncrementalBackupFileName");
        return fileName;
    }

    /**
     * Files are read and written into the jar only now, protected by passwordChars or backupKey,
     * with tempDirFile as working space.
     */
    private void createBackupJar() throws IOException, KLMException {
        Manifest manifest = createManifest();
        JarFileUtils.write(this.backupInfo, manifest, this.passwordChars, backupKey, tempDirFile);
    }

    /**
     * Builds the main manifest attributes from backupInfo and adds one attribute section per item,
     * keyed by its jar entry name. Items missing on disk get size 0 and a date of the epoch,
     * because File reports 0 for both.
     */
    private Manifest createManifest() throws IOException, KLMException {
        Collection<FileType> fileItems = this.backupInfo
                .getFiles();
        Manifest man = new Manifest();
        Attributes global = man.getMainAttributes();
        Map<String, Attributes> entries = man.getEntries();

        global.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (this.backupInfo.getInfo().getBackupStrategy() != null &&
        "INCREMENTAL_BACKUP".equals(this.backupInfo.getInfo().getBackupStrategy())) {
            global.put(Attributes.Name.CONTENT_TYPE, "TKLM INCREMENTAL BACKUP");
        } else {
            global.put(Attributes.Name.CONTENT_TYPE, "TKLM BACKUP");
        }
        // Newlines are replaced because a manifest attribute value must stay on one line; a null
        // description falls back to DEFAULT_DESCRIPTION below.
        description = checkManifestAttribute(description);
        
		
        // In a container the user list is stored with a leading comma, for example users a and b
        // give ",a,b". An authorization failure is only traced and the attribute is then omitted.
        if(PropertyChecker.isRunningInContainer()) {
        	try {
           	    AppAuthorizationService appAuthorizationService = ServiceFactory.getAppAuthorizationService();
           	    List<String> allusers = appAuthorizationService.getUsersList();
           	    
           	    StringBuilder AllUsersString = new StringBuilder();
    			String sep = ",";
           	    for (String each : allusers) {
           	    	AllUsersString.append(sep).append(each);
           	}
               global.put(new Attributes.Name("TKLM-USERS"), AllUsersString.toString());
            }
        	catch(KLMException e) {
               Object authError = e;
               debug.trace("klmapi", CLASS_NAME, "checkKMIPPermission", (Throwable)authError);
               if (!(authError instanceof KLMAuthorizationException))
                   authError = new KLMAuthorizationException((Throwable)authError);
               debug.trace("klmapi", CLASS_NAME, "AuthorizationServiceImpl()", (Throwable)authError);
           }
        }
        if(description == null) {
            description = DEFAULT_DESCRIPTION;
        }
        global.put(new Attributes.Name("DESCRIPTION"), description);
        global.put(new Attributes.Name("FILE-PATH"), backupInfo.getInfo().getPath());
        global.put(new Attributes.Name("PRODUCT-VERSION"), backupInfo.getKLMInfo().getProductVersion());
        global.put(new Attributes.Name("SOURCE-OS-DESCRIPTION"), backupInfo.getSourceOS().getDescription());
        global.put(new Attributes.Name("SOURCE-OS-TYPE"), backupInfo.getSourceOS().getType());
        global.put(new Attributes.Name("BACKUP_TIMESTAMP"), backupInfo.getInfo().getTime().toString());
        if (backupInfo.getInfo().getIncrementalBackupFromTime() != null) {
            global.put(new Attributes.Name("INCREMENTAL_BACKUP_FROM_TIMESTAMP"), backupInfo.getInfo().getIncrementalBackupFromTime().toString());
        }
        global.put(new Attributes.Name("BACKUP-VERSION"), backupInfo.getInfo().getVersion());
        global.put(new Attributes.Name("PRODUCT-HOME"), backupInfo.getKLMInfo().getProductHome());
        global.put(new Attributes.Name("CREATED-BY"), backupInfo.getInfo().getCreatedBy());
        // 256-bit runs record the key algorithm under ALGORITHM; others record the password
        // algorithm under PBE_ALGORITHM.
        if (isMasterKey256Bit) {
            global.put(new Attributes.Name("ALGORITHM"),
                    backupInfo.getInfo().getAlgorithm());
        } else {
            global.put(new Attributes.Name("PBE_ALGORITHM"), backupInfo.getInfo().getAlgorithm());
        }

        // HSM appears only when an HSM is used without PBE; every other case is marked PBE.
        boolean isHSMEnabled = false;
        if(EncryptionManager.getInstance().isHSMBased()) {
            if(!isPBEEnabledInHSM) {
                isHSMEnabled = true;
            }
        } 
        String attributeValue = null;
        if (isHSMEnabled) {
            attributeValue = "HSM";
        } else {
            attributeValue = "PBE";
        }
        global.put(new Attributes.Name("BACKUP-PROCESS-TYPE"), attributeValue);

        // The backup key's encoded bytes are encrypted by EncryptionManager and hex-encoded; no
        // identifier is written without a key.
        if (backupKey != null) {
            String backupIdentifier = TKLMUtil
                    .byteArrayToHexString(EncryptionManager.getInstance()
                            .encrypt(backupKey.getEncoded()));
            global.put(new Attributes.Name("BACKUP-IDENTIFIER"), backupIdentifier);
        }

        for (FileType fileItem : fileItems) {
            String originalFilePath = fileItem.getPath();

            File f = new File(originalFilePath);
            Attributes attr = new Attributes();

            attr.put(new Attributes.Name("FILE-SIZE"), String.valueOf(f.length()));
            attr.put(new Attributes.Name("FILE-DATE"), getTimestampString(DATE_FORMAT, new Date(f.lastModified()), TimeZone.getTimeZone("GMT")));
            attr.put(new Attributes.Name("ORIGINAL-FILE-PATH"), originalFilePath);
            attr.put(new Attributes.Name("BACKUP-TYPE"), fileItem.getBackupType());
            attr.put(new Attributes.Name("ITEM-TYPE"), fileItem.getType());

            String jarEntryName = fileItem.getName();
                    // The "!INTERNAL" tag must follow at least one character, as in
                    // KEYSTORE!INTERNAL-..., to set EXTRA_ATTR.
                    if (jarEntryName.indexOf("!INTERNAL") > 0) {
                attr.put(new Attributes.Name("EXTRA_ATTR"), "INTERNAL");
            }

            String backupTimestamp = fileItem.getBackupTimestamp();
            attr.put(new Attributes.Name("TIMESTAMP"), backupTimestamp);
            String rollforwardStoptime = fileItem.getRollforwardStopTimestamp();
            attr.put(new Attributes.Name("ROLLFORWARD_STOPTIME"), rollforwardStoptime);

            entries.put(jarEntryName, attr);
        }

        if (disableDatabaseBackup) {
            debug.trace("klmapi", CLASS_NAME, "backupKeystores",
                    "-> NOT performing backup on database because disableDatabaseBackup was true");
        }

        return man;
    }
    
    /**
     * A null zone leaves the formatter on the JVM default time zone.
     */
    public static String getTimestampString(String format, Date date, TimeZone zone) throws KLMException {
    	SimpleDateFormat formatter  = new SimpleDateFormat(format);
    	
    	if (null != zone) {
    		formatter.setTimeZone(zone);
    	}
    	return formatter.format(date);  
    }

    /**
     * Replaces each line feed with a space and trims the ends, so "first\nsecond " becomes "first
     * second"; carriage returns are kept, and null is returned as null.
     */
    private String checkManifestAttribute(String attributeValue){
        
        if(attributeValue == null) {
            return attributeValue;
        }
        
        char charToReplace = '\n';
        char charWithReplacement = ' ';
        char[] chars = attributeValue.toCharArray();
        
        StringBuffer buff = new StringBuffer(description.length());
        for(char c : chars){
            if(c == charToReplace){
                buff.append(charWithReplacement);
            }else{
                buff.append(c); 
            }
        }
        
        return buff.toString().trim();

    }

    /**
     * Called from initialize after backupRootDir and backupFileName are set, since both name the
     * directory.
     */
    private File createTempDir() throws KLMException {
        return BackupRestoreUtils.createTempDirectory(backupRootDir, backupFileName);
    }

    /**
     * Runs in backup()'s finally block whatever the outcome. It deletes both temp directories, the
     * scheduler file and the database export; on FAILURE it also deletes the jar at the manifest
     * path. It then resets the per-run fields, sets progress to IDLE and leaves backupFilePath in
     * place.
     */
    private void cleanup() {
        debug.entry("replication", CLASS_NAME, "cleanup");
        if (tempDirFile != null && tempDirFile.exists()) {
            debug.trace("replication", CLASS_NAME, "cleanup()",
                "deleting tempDirFile used for creating backup: "+tempDirFile+".");
            FileUtil.deleteDirectory(tempDirFile);
        }

        if(dbTempDirFile != null && dbTempDirFile.exists()) {
            debug.trace("replication", CLASS_NAME, "cleanup()",
                "deleting dbTempDirFile used for creating backup: "+dbTempDirFile.getAbsolutePath()+".");
            FileUtil.deleteDirectory(dbTempDirFile);
        }
        
        if (schedulerFilePath != null) {
          File f =new File(schedulerFilePath);
          if(f.exists()) {
              f.delete();
          }
        }
        
        // The database export is deleted here because its content has already been copied into the
        // jar by the time cleanup runs.
        if (!disableDatabaseBackup) {
        	// Cleanup metadata item which is in the database backup directory.
                if(databaseBackupFileName != null) {
                    File f =new File(databaseBackupFileName);
                    if(f.exists()) {
                        f.delete();
                        // delete the parent directory if it is empty.
                        if (f.getParentFile().exists()) {
                            debug.trace("replication", CLASS_NAME, "cleanup()",
                            "deleting databaseBackupFileName directory used for creating backup: "+f.getParentFile().getAbsolutePath()+".");
                            f.getParentFile().delete();
                        }   
                    }
                }
            
        } else {
            debug.trace("klmapi", CLASS_NAME, "cleanup", "-> Not cleaning up databaseMetaDataItem because disableDatabaseBackup was true");
        }

        // Only a run marked FAILURE loses its jar; a WRITE_LASTBACKUPINFO_FAILED run keeps it.
        if (result == KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal()
                && backupInfo != null && backupInfo.getInfo() != null) {
            String strFileName = backupInfo.getInfo().getPath();
            if (strFileName != null) {
                File f =new File(strFileName);
                if(f.exists()) {
                        f.delete();
                }
            }
        }

        tempDirFile = null;
        backupRootDir = null;
        startTimestamp = null;
        backupInfo = null;
        backupFileName = null;
        backupId = null;
        schedulerFilePath = null;
        description = "TKLM BACKUP";
        progress = KLMConstants.BACKUP_PROGRESS.IDLE.ordinal();
        debug.exit("replication", CLASS_NAME, "cleanup");
    }

    /**
     * Accepts names ending in .properties or .xml with at least one character before the suffix:
     * "x.xml" is accepted, while ".xml" alone is rejected by the length test.
     */
    private static final class TklmConfigFileNameFilter implements
            FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            String TEST[] = { ".properties", ".xml", };
            for (int i = 0; i < TEST.length; i++) {
                String test1 = TEST[i];
                if (name != null && name.trim().length() > test1.length()) {
                    String test = name.substring(name.length()
                            - test1.length());
                    if (test.equals(test1)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Removes a single trailing slash or backslash: "C:\b\" becomes "C:\b" and "/a//" becomes
     * "/a/".
     */
    private String removeEndingSlash(String path) {
        int len = path.length() - 1;
        char test = path.toCharArray()[len];
        if (test == '\\' || test == '/') {
            path = path.substring(0, len);
        }
        return path;
    }
    
    /**
     * Deletes incremental replication files whose number, the text between the last "_" and the
     * last ".", is at most tillVersion; for example tillVersion 3 removes _1, _2 and _3. With no
     * run active it resolves the default directory and returns quietly if none is found.
     */
    public void deleteAllIncrementalBackupFilesTillVersion(int tillVersion){
        final String methodName="deleteAllIncrementalBackupFilesBelow";
        debug.entry("replication", CLASS_NAME, methodName);
        if(backupRootDir == null) {
            try {
                backupRootDir = BackupRestoreUtils.resolveBackupDirectory(backupRootDir);
            } catch (KLMException e) {
                debug.trace("replication", CLASS_NAME, 
                        "deleteIncrementalBackupFilesBelow", "Not able to get backup dir",e);
            }
            if(backupRootDir == null) {
                return;
            }
            
            backupRootDir = removeEndingSlash(backupRootDir);
        }
        
        debug.trace("replication", CLASS_NAME, 
                "replicationNow()", "Full Replication progress log: deleting incremental backup file below verison "
                        +tillVersion);

        File folder = new File(backupRootDir);
        debug.trace("replication", CLASS_NAME, 
                methodName, "The backup dir is: " + folder);
        File[] listOfFiles = folder.listFiles();
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile()) {
                String filename = listOfFiles[i].getName();
                if (filename.startsWith(REPLICATION_INCREMENTAL_BACKUP_FILENAME_PREFFIX)) {
                    Integer fileversion = new Integer(filename.substring(filename.lastIndexOf("_")+1, filename.lastIndexOf(".")));
                    if(fileversion <= tillVersion) {
                       
                        debug.trace("replication", CLASS_NAME, 
                                "replicationNow()", "Full Replication progress log: deleting incremental backup file below verison "
                                        +fileversion);
                    listOfFiles[i].delete();
                    }
                }
            }
        }
        debug.exit("replication", CLASS_NAME, "deleteIncrementalBackupFilesBelow");
    }
    
    /**
     * Keeps at most replication.Incremental.MaxBackupNum incremental files, limited to 2 through
     * 10 with 10 as the default. With N files and a limit of M, where N >= M, it deletes the N-M+1
     * lowest versions, so the new file brings the count back to M; for example limit 5 with
     * versions 1 to 6 deletes 1 and 2.
     */
    private void deleteIncrementalBackupFilesBelow(String backupDir){
    	debug.entry("replication", CLASS_NAME, 
    			"deleteIncrementalBackupFilesBelow");

    	int backupNum = 10;
    	String backupMaxNum = null;
    	try {
    	  backupMaxNum = (String)replicationConfig.get("replication.Incremental.MaxBackupNum");
    	} catch (KLMException e) {
    	  debug.trace("replication", CLASS_NAME, "deleteIncrementalBackupFilesBelow", 
    			  "Exception when retrieving the replication.MaxBackupNum from the config file", e);
    	}
    	if(backupMaxNum != null){     	  
    	  backupNum = Integer.parseInt(backupMaxNum);
    	  if (2 > backupNum || backupNum > 10) {
    		backupNum = 10;	  
    		debug.trace("replication", CLASS_NAME, 
    				"deleteIncrementalBackupFilesBelow", 
    				"replication.MaxBackupNum in the config file is not valid. Defaulting to 10");
    	   }
    	   debug.trace("replication", CLASS_NAME, "deleteIncrementalBackupFilesBelow", 
    			   "replication.MaxBackupNum from the config file is: " + backupNum + ".");
    	} else {
    	  backupNum = 10;
    	  debug.trace("replication", CLASS_NAME, "deleteIncrementalBackupFilesBelow", 
    			  "replication.MaxBackupNum doesn't exist in replication config file. Defaulting to: "+backupNum + ".");
    	}
    	
    	// The TreeMap orders files by version number, so firstKey is always the lowest remaining;
    	// two files with the same number keep only the later one listed.
    	final SortedMap<Integer,File> replicationbackupFilesMap = new TreeMap<Integer,File>();
    	File folder = new File(backupDir);
    	debug.trace("replication", CLASS_NAME, 
    			"deleteIncrementalBackupFilesBelow", "The backup dir is: " + folder);
    	File[] listOfFiles = folder.listFiles();
    	for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile()) {
                String filename = listOfFiles[i].getName();
                if (filename.startsWith(REPLICATION_INCREMENTAL_BACKUP_FILENAME_PREFFIX)) {
                    String backupversion = filename.substring(filename.lastIndexOf("_")+1, filename.lastIndexOf("."));
                    replicationbackupFilesMap.put(new Integer(backupversion), listOfFiles[i]);
                }
            }
        }
    	if (replicationbackupFilesMap.size() >= backupNum) {
    	  int filestoDelete = replicationbackupFilesMap.size() - backupNum + 1; 	
    	  while(filestoDelete > 0) {
    	    File filetoDelete = replicationbackupFilesMap.remove(replicationbackupFilesMap.firstKey());
    	    debug.trace("replication", CLASS_NAME, 
    	          				"deleteIncrementalBackupFilesBelow", "YY the oldest file name to be deleted "
    	          				+ filetoDelete.getAbsolutePath());
    	          		boolean success = filetoDelete.delete();
    	          		debug.trace("replication", CLASS_NAME, 
    	          				"deleteIncrementalBackupFilesBelow", "the oldest file deleted.");
    	          		if (!success) {
    	          			debug.trace("replication", CLASS_NAME, 
    	          					"deleteIncrementalBackupFilesBelow", "Error! deleting of"
    	          					+ " the replication backup file: "+filetoDelete.getAbsolutePath()+"failed.");
    	          		}
    	          		filestoDelete--;
    	  }
    	}
    	
    	debug.exit("replication", CLASS_NAME, "deleteIncrementalBackupFilesBelow");
    }
    

    /**
     * Repeatedly lists replicationBackup_*.jar files and reads the 14-digit time from characters
     * 18 to 32 of each name. While more than MaxBackupNum-1 remain, it deletes every file sharing
     * the oldest time. It stops once the count fits or a delete fails; for example limit 3 with 4
     * files deletes the two oldest.
     */
    private void CheckBackupFileNum(String backupDir){

    	debug.entry("replication", CLASS_NAME, "CheckBackupFileNum");
    	boolean backNumnExceedMax = false;

    	while (!backNumnExceedMax) {
    		debug.trace("replication", CLASS_NAME, 
    				"CheckBackupFileNum", 
    				"Checking the number of the replication backup files.");
    		ArrayList<String> replicationbackupDate = new ArrayList<String>();

    		File folder = new File(backupDir);
    		debug.trace("replication", CLASS_NAME, 
    				"CheckBackupFileNum", "The backup dir is: " + folder);
    		File[] listOfFiles = folder.listFiles();

    		for (int i = 0; i < listOfFiles.length; i++)
    			if (listOfFiles[i].isFile()) {
    				String files = listOfFiles[i].getName();
    				if (files.startsWith(REPLICATION_BACKUP_FILENAME_PREFFIX + "_")
    						&& files.endsWith(BACKUP_FILENAME_EXTENSION)) {
    					String backupDate = files.substring(
    							REPLICATION_BACKUP_FILENAME_PREFFIX.length()+1, 32);
    					replicationbackupDate.add(backupDate);

    				}
    			}

    		debug.trace("replication", CLASS_NAME, 
    				"CheckBackupFileNum", 
    				"Finding the oldest backup file.");
    		long timeDifferent = 0;
    		int backNum = replicationbackupDate.size();
    		
    		debug.trace("replication", CLASS_NAME, 
    				"CheckBackupFileNum", 
    				"Retrieving the replication.MaxBackupNum from the config file.");
    		
    		// Same range rule as the incremental limit: values outside 2 to 10, or a missing
    		// value, give 10.
    		int backupNum = 10;
    		String backupMaxNum = null;
    		try {
      		  backupMaxNum = (String)replicationConfig.get("replication.MaxBackupNum");
      		} catch (KLMException e) {
      		  debug.trace("replication", CLASS_NAME, "CheckBackupFileNum", 
      				  "Exception when retrieving the replication.MaxBackupNum from the config file", e);
      		}
      		if(backupMaxNum != null){     	  
      		  backupNum = Integer.parseInt(backupMaxNum);
      	      if (2 > backupNum || backupNum > 10) {
      		    backupNum = 10;	  
      		    debug.trace("replication", CLASS_NAME, 
      				"CheckBackupFileNum", "replication.MaxBackupNum in the config file is not valid. Defaulting to 10");
             }
             debug.trace("replication", CLASS_NAME, 
      			"CheckBackupFileNum", "replication.MaxBackupNum from the config file is: " + backupNum + ".");
        } else {
    	     backupNum = 10;
       	     debug.trace("replication", CLASS_NAME, "CheckBackupFileNum", 
       			  "replication.MaxBackupNum doesn't exist in replication config file. Defaulting to: "+backupNum + ".");
        }
    		
    		if (backNum > (backupNum -1)) {
    			debug.trace("replication", CLASS_NAME, 
    					"CheckBackupFileNum", "Found more replication backup files than specified in MaxBackupNum.");
    			ArrayList<Long> dates = new ArrayList<Long>();
    			for (int i = 0; i < replicationbackupDate.size(); i++) {
    				dates.add(Long.valueOf(replicationbackupDate.get(i)));
    			}

    			// The 14-digit yyyyMMddHHmmss times sort chronologically as numbers, so the first
    			// after sorting is the oldest.
    			Collections.sort(dates);
    			long timeDuration = dates.get(0);
    			timeDifferent = timeDuration;
    			debug.trace("replication", CLASS_NAME, 
    					"CheckBackupFileNum", "Deleting the oldest backup file.");
    			
    			String versionNumber="4.1.0.1";
    			String file;
				file = REPLICATION_BACKUP_FILENAME_PREFFIX + "_" + timeDifferent
						+ "_" + BACKUP_FILENAME_PREFFIX + versionNumber + BACKUP_FILENAME_EXTENSION;
    			debug.trace("replication", CLASS_NAME, 
    					"CheckBackupFileNum", "The file found is: " + file);
    			if (file != null) {

    				folder = new File(backupDir);
    				listOfFiles = folder.listFiles(new FilenameFilter() {
    					public boolean accept(File dir, String name) {
    						if (name.startsWith(REPLICATION_BACKUP_FILENAME_PREFFIX + "_") && name.endsWith(BACKUP_FILENAME_EXTENSION)) {
    							return true;
    						} else {
    							return false;
    						}
    					}
    				});
    				debug.trace("replication", CLASS_NAME, 
    						"CheckBackupFileNum", "The list of files is: " + listOfFiles);
    				debug.trace("replication", CLASS_NAME, 
    						"CheckBackupFileNum", 
    						"The list of files lenght is: " + listOfFiles.length);
    				for (int i = 0; i < listOfFiles.length; i++) {
    					if (listOfFiles[i].isFile()) {

    						debug.trace("replication", CLASS_NAME, 
    								"CheckBackupFileNum", 
    								"The selected file name from the list of file is : "
    										+ listOfFiles[i]);
    						String files = listOfFiles[i].getName();
    						debug.trace("replication", 
    								CLASS_NAME, "CheckBackupFileNum", 
    								"The file which compares with  the old file is : "
    										+ files);
    						// Matching on the first 32 characters compares prefix and time only,
    						// so a file with that time is deleted whatever version follows it.
    						if (files.toString().substring(0, 32)
    								.equalsIgnoreCase(file.substring(0, 32))) {

    							debug.trace("replication", 
    									CLASS_NAME, "CheckBackupFileNum",
    									"the file name to be deleted " + files.toString());

    							File oldestFile = new File(backupDir + "/"
    									+ files);
    							debug.trace("replication", 
    									CLASS_NAME, "CheckBackupFileNum", 
    									"the oldest file name to be deleted "
    											+ oldestFile);
    							boolean success = oldestFile.delete();
    							debug.trace("replication", 
    									CLASS_NAME, "CheckBackupFileNum", 
    									"the oldest file deleted.");
    							if (!success) {
    								debug.trace("replication", 
    										CLASS_NAME, "CheckBackupFileNum", 
    										"Error! deleting of the replication backup file: "+oldestFile+"failed.");
    								backNumnExceedMax = true;
    							}
    						}
    					}
    				}
    			} else {
    				debug.trace("replication", CLASS_NAME, 
    						"CheckBackupFileNum", 
    						"No backup file found to delete.");
    				backNumnExceedMax = true;
    			}

    		} else {
    			backNumnExceedMax = true;
    		}
    	}
    	debug.exit("replication", CLASS_NAME, "CheckBackupFileNum");
    }

    /**
     * Returns the replication backup with the greatest timestamp in its name, or null when there
     * are none. The returned File is rebuilt from that time and the fixed version string rather
     * than taken from the listing.
     */
    public static File getLastUpdatedFile(String backupDir){
    	File latestBackupFile = null;
    	debug.entry("replication", CLASS_NAME, "getLastUpdatedFile");
    	debug.trace("replication", CLASS_NAME, 
    			"getLastUpdatedFile()", "backupDir is: " + backupDir);
    	
    	debug.trace("replication", CLASS_NAME, 
    			"getLastUpdatedFile()", "Checking the list of the backup files.");
    	ArrayList<String> replicationbackupDate = new ArrayList<String>();

    	File folder = new File(backupDir);
    	File[] listOfFiles = folder.listFiles();

    	for (int i = 0; i < listOfFiles.length; i++)
    		if (listOfFiles[i].isFile()) {
    			String files = listOfFiles[i].getName();
    			debug.trace("replication", CLASS_NAME, 
    					"getLastUpdatedFile()", "Found file: "+files+".");
    			// Matches names starting with "replicationBackup"; incremental files start with
    			// "replicationIncremental" and are not picked up.
    			if (files.startsWith(REPLICATION_BACKUP_FILENAME_PREFFIX)) {
    				debug.trace("replication", CLASS_NAME, 
        					"getLastUpdatedFile()", "File is a replication backup file. Parsing date from file.");
    				String backupDate = files.substring(
    						REPLICATION_BACKUP_FILENAME_PREFFIX.length()+1, 32);
    				debug.trace("replication", CLASS_NAME, 
        					"getLastUpdatedFile()", "Date parsed from file is:" +backupDate+".");
    				replicationbackupDate.add(backupDate);

    			}
    		}
    	if (replicationbackupDate.size()==0) {
    		debug.trace("replication", CLASS_NAME, 
    				"getLastUpdatedFile()", 
					"Could not find any replication backup files.");
    		return latestBackupFile;
    	}

    	debug.trace("replication", CLASS_NAME, 
    			"getLastUpdatedFile()", "Retrieving the latest backup file.");
    	Calendar cal1 = Calendar.getInstance();
    	Calendar cal2 = Calendar.getInstance();
    	String latestDate = null;
    	Long firstDate = 0L;
    	if(replicationbackupDate.size()>0)
    		firstDate = Long.valueOf(replicationbackupDate.get(0));
    	Long secondDate = 0L;

    	if(replicationbackupDate.size()==1){
    		debug.trace("replication", CLASS_NAME, 
        			"getLastUpdatedFile()", "Only one backup file found, using that as latest backup file.");
    		latestDate = String.valueOf(firstDate);
    	}
    	// The 14-digit times are loaded as milliseconds purely for ordering; since larger numbers
    	// are later backups, before() acts as a numeric comparison and the largest value wins.
    	for (int i = 1; i < replicationbackupDate.size(); i++) {
    		cal1.setTimeInMillis(firstDate);
    		secondDate = Long.valueOf(replicationbackupDate.get(i));
    		cal2.setTimeInMillis(secondDate);
    		
    		if(cal1.before(cal2)){
    			firstDate = secondDate;
    			latestDate = String.valueOf(secondDate);
    		}
    		else{
    			latestDate = String.valueOf(firstDate);	
    		}			
    	}
    	String versionNumber="4.1.0.1";
    	String file= REPLICATION_BACKUP_FILENAME_PREFFIX + "_" + latestDate
    			+ "_" + BACKUP_FILENAME_PREFFIX + versionNumber + BACKUP_FILENAME_EXTENSION;
    	if (file == null) {
    		debug.trace("replication", CLASS_NAME, 
    				"getLastUpdatedFile()", "Error retrieving the latest backup file!");
    		return null;
    	}
    	latestBackupFile = new File(backupDir + "/" + file);
    	debug.trace("replication", CLASS_NAME, 
    			"getLastUpdatedFile()", "latestBackupFile is: " + latestBackupFile.getAbsolutePath());
    	debug.exit("replication", CLASS_NAME, "getLastUpdatedFile()");
    	return latestBackupFile;
    }
    
    /**
     * Multi-master rows hold hex text that EncryptionManager decrypts to UTF-8; other instance
     * types go through the keystore handler's operation2. Any failure is traced and gives null.
     */
    private static String decryptInstancePassword(String password, int instanceType) throws KLMException  {
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            try {
                byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
                return new String(pswd,"UTF-8");
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, "decryptInstancePassword", e);
            }
        } else {

            try {
                PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
                return passHandler.operation2(password);
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, "decryptInstancePassword", e);
            }
        }
        return null;
    }
    

    /**
     * Command-line run: reads ID, description, directories and password from MigrationConfig with
     * built-in defaults, creates the directory, and runs a full standalone backup with no
     * connection, so database and rollover steps open their own. Errors are only printed.
     */
    public static void main(String[] args) {
        try {
                System.out.println("WAS_HOME="+System.getenv("WAS_HOME"));
                System.out.println("LOC="+TKLMUtil.getConfigLocation());            

                MigrationConfig migrationConfig = MigrationConfig.getInstance();
                String backupId = migrationConfig.getProperty("BACKUP_ID", "backupId");
                String backupDesc = migrationConfig.getProperty("BACKUP_DESC", "description");
                String backupDir = migrationConfig.getProperty("BACKUP_DIR", "C:\\testbackup");
                String backupDBDir = migrationConfig.getProperty("BACKUP_DB_DIR", "C:\\testbackup\\databaseBackupDirectory");
                String backupPassword = migrationConfig.getProperty("BACKUP_PASSWORD", "password");

                File backupDirFile = new File(backupDir);
                if (!backupDirFile.exists())
                        backupDirFile.mkdirs();
                BackupHandler.getInstance().backup(backupId, backupDesc, backupDir, backupDBDir, backupPassword, false, true, null, "", false, null, null);
        } catch (Exception e) {
                e.printStackTrace();
        }
        
        
    }


    
}
