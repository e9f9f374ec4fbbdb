/*
 * Takes a standalone migration backup of a key manager installation and packs it into an encrypted
 * jar. main reads and checks credentials from MigrationConfigV2V, picks an IMigrationHandler for
 * the product version, loads the DB2 details, authenticates the TIP user and then calls backup on
 * the singleton. backup blocks a concurrent backup or restore, builds the Backup metadata in
 * initialize and makes a 256-bit AES backup key when the master key is 256 bits. It re-encrypts
 * stored passwords, then gathers config files, a user-roles export, keystores and a database dump
 * as FileType items before createBackupJar writes the manifest and the jar. Run state lives in
 * instance fields plus the static backupRootDir and handler, and cleanup resets it for the next
 * run.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.tklm.common.exception.CannotUpdateLastBackupInfoException;
import com.ibm.sklm.server.migrate.backup.BackupType;
import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.sklm.server.migrate.v2v.common.LoginAuthentication;
import com.ibm.sklm.im.helper.ProcessStreamReader;
import com.ibm.sklm.server.migrate.v2v.common.Util;
import com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V;
import com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.backup.BackupRestoreUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.Key;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Singleton that holds the state of one backup run at a time; isRunning, progress and result are
 * read through synchronized getters while backup runs.
 */
public class BackupHandlerV2V implements MigrationConfigPropertiesV2V, BackupType{

	/**
	 * Message ids passed to PropertyResource for trace text and to KLMException when a run is
	 * refused or fails.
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
	
	private static final String CLASS_NAME = BackupHandlerV2V.class.getName();
	/**
	 * Version-specific handler that must be set before backup, as main does; file naming, version
	 * checks, password re-encryption and the user-roles export all call it.
	 */
	public IMigrationHandler migrationHandler;
	public static final String userRolesGroupTxt = "UsersRolesGroups.txt";
	private static final String BACKUP_FILENAME_EXTENSION = ".jar";
	/**
	 * Pattern for the FILE-DATE manifest values; Z appends the zone offset, for example +0000 when
	 * formatted in GMT.
	 */
	private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ssZ";
	
	public static final String BACKUP_FILENAME_SUFFIX = "migration_backup";
	public static final String REPLICATION_BACKUP_FILENAME_PREFFIX = "replicationBackup";
	public static final String BACKUP_FILENAME_PREFFIX = "tklm_v";
	
	public static final String JCEKS = "JCEKS";
	private static final int AES_ALGORITHM_KEY_SIZE = 256;
	private static final String DB2DBNAME= "DB2DBNAME";
	private static final String DB2ADMIN="DB2ADMIN";
	private static final String SRC_DB_PASSWORD="SRC_DB_PASSWORD";
	private static final String DB2PORTSTART="DB2PORTSTART";

	private static final String DB_DETAILS_DIR_SKLM_V26="sklm41properties";
	private static final String DB2ADMINPWD="DB2ADMINPWD";
	private static final String TGT_DB_PASSWORD="TGT_DB_PASSWORD";
	private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";
	private static final String DB_DETAILS_FILE = "db2srcit.txt";
	private static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";
	
	private static final String BACKUP_LOG = "backup.log";
	private Config config;
	
	private static final String DEFAULT_DESCRIPTION = "Backup Description";
	
	/**
	 * Monitor for the busy checks in backup; it is a string literal, so every use of this same
	 * literal in the JVM locks the same interned object.
	 */
	protected static final String BACKUP_RESTORE_LOCK = "BACKUP_RESTORE_LOCK";
	
	public static final String BACKUP_KEY_ALIAS = "backup-key-alias";
	
	/**
	 * A whole file name inside the temp directory, not only an extension; both
	 * getBackupKeyStoreLocation and backupKeystores resolve it there.
	 */
	public static final String BACKUP_KEY_STORE_FILE_EXTENSION = "backupKeyStore.jceks";

	private BackupHandlerV2V(){
	}
	
	/**
	 * Created eagerly at class load; getInstance only builds a new one if this field has been set
	 * to null.
	 */
	static BackupHandlerV2V theInstance = new BackupHandlerV2V();
	
	static KMSDebug debug = KMSDebug.getInstance();

	private Date startTimestamp;
	
	// the backupRootDir is the directory where the backup jar file will be written
	public static String backupRootDir;
	/**
	 * Base name without .jar, built by createBackupFileName; it is also passed to createTempDir
	 * and to DBBackupV2V.backupDatabase.
	 */
	private String backupFileName;
	private File tempDirFile;		// this is the local working directory where all of the jar entries are copied prior to creating the jar
	/**
	 * Metadata for the current run; every file item added here becomes a jar entry and a manifest
	 * section. cleanup sets it to null after each run.
	 */
	private Backup backupInfo;
	private String backupFilePath;
	/**
	 * Read in initialize; when true, cleanup leaves the database dump on disk.
	 */
	private boolean disableDatabaseBackup;
	private String description;
	/**
	 * Backup password as chars; it protects the backup key store and its key entry and is passed
	 * to JarFileUtils. A null password in backup leaves the earlier value, because cleanup does
	 * not clear it.
	 */
	private char[] p2enc;
	/**
	 * Holds -1 while a run is in progress, then the ordinal of SUCCESS, FAILURE or UNKNOWN.
	 */
	private int result;
	
	private boolean isMasterKey256Bit;
	

	private int progress;
	
	/**
	 * AES key made by createBackupKey when the master key size is 256; null otherwise, which sends
	 * encryption down the password-based path.
	 */
	private Key backupKey;
	
	/**
	 * Returns the shared instance, building one only if the static field is null.
	 */
	public static BackupHandlerV2V getInstance () {
		if (theInstance == null)
			theInstance = new BackupHandlerV2V();
		return theInstance;
	}

	/**
	 * Path of the dump from backupDatabase; cleanup deletes this file and its parent directory.
	 */
	private String databaseBackupFileName = null;
	
	private static PropertyResource resource = null;
	
	/**
	 * Set by main and read by initialize for the PBE algorithm, so backup depends on main having
	 * set it first.
	 */
	private static IMigrationHandler handler = null;
	
	private boolean isRunning;
	
	/**
	 * Order matters here: startTimestamp is set before createBackupFileName formats it, the file
	 * name exists before createTempDir uses it, and the directory is resolved before both. A
	 * directory that cannot be resolved aborts the run with CTGKM0901E.
	 */
	private void initialize() throws com.ibm.tklm.common.exception.KLMException, java.io.IOException
    {
		startTimestamp = new Date();
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
		
		// The resolved value replaces the static field; a null result aborts below.
		backupRootDir = BackupRestoreUtils.resolveBackupDirectory(backupRootDir);
		
		if(backupRootDir == null) {
			String messageId = CTGKM0901E;
			Object[] args = { backupRootDir };
			PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
			resource.setLocale(Locale.US);
			debug.trace("klmapi", CLASS_NAME, "initialize", resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
				
		backupFileName = createBackupFileName();		
		tempDirFile = createTempDir();

		// initialize the backup data
		backupInfo = new Backup();
		// The info, KLM and source OS parts are created here so that later setters can call
		// getInfo, getKLMInfo and getSourceOS directly.
		backupInfo.setInfo(new InfoType());
		backupInfo.setKLMInfo(new KLMType());
		backupInfo.setSourceOS(new SourceOSType());

		// ensure the backupRootDir is correctly formatted
		backupRootDir = removeEndingSlash(backupRootDir);
		
		// Example: backupRootDir /data/bk and file name N give backupFilePath /data/bk/N.jar.
		File file = new File(backupRootDir, backupFileName + BACKUP_FILENAME_EXTENSION);
		backupFilePath = file.toString();
		backupInfo.getInfo().setPath(backupFilePath);				
		
		backupInfo.getSourceOS().setType(BackupRestoreUtils.getOS());
		backupInfo.getSourceOS().setDescription(BackupRestoreUtils.getOSDetails());
		
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(startTimestamp);
		// A factory failure is only printed, and the time stays unset.
		try {
			backupInfo.getInfo().setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(cal));
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}
		String productHomeDir = BackupRestoreUtils.getConfigLocation();
		backupInfo.getKLMInfo().setProductHome(productHomeDir);
		backupInfo.getKLMInfo().setProductVersion(Config.getProductVersion() + " " + getBuildVersion(Config.class));
		backupInfo.getInfo().setCreatedBy("Unknown");
		// PBE algorithm from the static handler, defaulting to PBKDF2WithHmacSHA1; createBackupKey
		// replaces it with AES when a backup key is made.
		String encryptAlgo = handler.getPBEAlgorithmForSourceVersion();
		if (encryptAlgo == null) {
			encryptAlgo = "PBKDF2WithHmacSHA1";
		}
		// Loads the config object that encryptPasswordByBackupKey uses to delete older backupkey
		// entries; a failure is only traced.
		try {
			String propertiesFilePath = TKLMUtil.getConfigFile();
		    config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");		
		    config.init(propertiesFilePath);
		} catch (Exception ex) {
			debug.trace("klmapi", CLASS_NAME, "initialize", "failed to get encryption algorithm from config file, use default algorithm.");
		}
		
		backupInfo.getInfo().setAlgorithm(encryptAlgo);
		
		// whether the database backup is disabled
		disableDatabaseBackup = BackupRestoreUtils.isDatabaseBackupDisabled();
    }
	
	/**
	 * Reads the static field PRODUCT_BUILD_LEVEL of Config by reflection; the argument to get is
	 * ignored for a static field. Any failure, such as the field being absent, yields an empty
	 * string, so the product version then ends in a bare space.
	 */
	private String getBuildVersion(Class<Config> config) {
		try {
			return (String) (config.getDeclaredField("PRODUCT_BUILD_LEVEL").get(String.class));
		} catch (Exception e) {
			debug.trace("migrate", CLASS_NAME, "getBuildVersion", e);
			return "";
		}
	}
	
	/**
	 * Returns TKLM_DB_HOME + "/" + TKLM_DB_ADMIN from tip.properties, for example /home/db and
	 * admin give /home/db/admin; null if the file cannot be read or either value is null or empty.
	 */
	public static String getDB2Instance(){
		debug.entry("migrate", CLASS_NAME, "getDB2Instance");
		debug.trace("migrate", CLASS_NAME, "getDB2Instance", "Reading tip.properties for DB2 instance.");
		Properties properties = null;
		try{
			properties = TKLMUtil.getTipProperties();
		} catch (Exception e1){
			debug.trace("migrate", CLASS_NAME, "getDB2Instance", "Error reading tip.properties for DB2 instance.", e1);
			return null;
		}
	    
	    String dbhome = properties.getProperty("TKLM_DB_HOME", null);
	    String dbadmin = properties.getProperty("TKLM_DB_ADMIN", null);
	    debug.trace("migrate", CLASS_NAME, "getDB2Instance", "TKLM_DB_HOME is: " + dbhome);
	    debug.trace("migrate", CLASS_NAME, "getDB2Instance", "TKLM_DB_ADMIN is: " + dbadmin);	    

	    if(isEmptyString(dbhome) || isEmptyString(dbadmin)){
	    	debug.exit("migrate", CLASS_NAME, "getDB2Instance");
	    	return null;
	    }
	    
	    debug.trace("migrate", CLASS_NAME, "getDB2Instance", "TKLM_DB_HOME and TKLM_DB_ADMIN are not empty.");
	    debug.exit("migrate", CLASS_NAME, "getDB2Instance");
	    return dbhome + "/" + dbadmin;
	}

	/**
	 * Only null or the exact empty string count as empty; a value of spaces passes here, unlike in
	 * validate.
	 */
	private static boolean isEmptyString(String str) {
		if (str == null) {
			return true;
		}
		if (str.equalsIgnoreCase("")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Synchronized so a caller on another thread sees the flag that backup sets and clears under
	 * the same monitor.
	 */
	public synchronized boolean isRunning() {
		return isRunning;
	}
	
	public synchronized int getProgress() {
		return progress;
	}
	
	/**
	 * Returns the result of the current or last run; -1 means a run is still in progress.
	 */
	public synchronized int getResult(String taskId){
		return result;
	}
	
	public String getBackupFilePath() {
		return backupFilePath;
	}

	private BackupStatus backupStatus = null;
	
	private static final String EXPORT = "export ";
	
	private static final String WAS_HOME = "WAS_HOME";
	
	/**
	 * Runs one backup and returns the result ordinal. A running restore or a running backup is
	 * refused with a KLMException; those checks and setting isRunning happen while holding
	 * BACKUP_RESTORE_LOCK and then this, so two callers cannot both get past them.
	 */
	public int backup(String backupId, String description, String backupDir, String password, 
			String tklmTipHome, Boolean replica, boolean isStandalone) throws KLMException {
		
		// Record the start of the backup
		System.out.println("Inside backup");
		Date startTime = new Date();
		Object[] params = { backupId, description, backupDir };
		debug.entry("klmapi", CLASS_NAME, "backup", params);

		// Status for backupDir; each step below marks its part done, and main saves it at the end.
		backupStatus = BackupStatus.getInstance(backupDir);
		
		synchronized (BACKUP_RESTORE_LOCK) {
			RestoreHandlerV2V handler = RestoreHandlerV2V.getInstance();
	        if (handler.isRunning()) {
	        	String messageId = "BackupRestoreUtils.CTGKM0903W";
	        	Object[] args = null;
				debug.trace("klmapi",CLASS_NAME, "backup", resource.getFormattedString(messageId, args));
	            throw new KLMException(messageId, args);
	        }
	        
	        // A null replica means a normal backup, which copies configuration files.
	        if(replica == null){
	        	replica = false;
	        }
	        
            synchronized (this) {
            	if (isRunning()) {
            		String messageId = CTGKM0904W;
			    	Object[] args = null;
					debug.trace("klmapi", CLASS_NAME, "backup", resource.getFormattedString(messageId, args));
            		throw new KLMException(messageId, args);
                }
			    this.description = description;
			    backupRootDir = backupDir;
			    if (password != null) {
			    	p2enc = password.toCharArray();
			    }
			    this.isRunning = true;
			    // -1 marks the run as in progress for getResult.
			    this.result = -1;
            }
		}

		debug.trace("migrate", CLASS_NAME, "backup", "acquire backupRestoreWriteLock lock");
		List<FileType> configItems;
		List<FileType> keystoreItems;

		try
	    {
			// Initialize for backup
			progress = KLMConstants.BACKUP_PROGRESS.INITIALIZE.ordinal();
			//Having set disableDatabaseBackup here because backupDir is also set here
			initialize();		
			
			if (!isStandalone){
				backupInfo.getInfo().setCreatedBy(TKLMUtil.getCallerId());
			}
			else{
				backupInfo.getInfo().setCreatedBy("Unknown");	
			}
			// A 256-bit master key selects an AES backup key; otherwise backupKey is null and
			// later steps encrypt with the password. createBackupKey needs tempDirFile, so this
			// follows initialize.
			if(isMasterKey256Bit()){
				System.out.println("Master Key is 256Bit");
				createBackupKey();
			}
			else{
				backupKey = null;
			}
			progress = KLMConstants.BACKUP_PROGRESS.BACKUP_CONFIG_FILES.ordinal();
			configItems=null;
			String sourceVer = migrationHandler.getSourceVersion();
			System.out.println("Source Version : " + sourceVer);
			String targetVer = migrationHandler.getTargetVersion();
			System.out.println("Target Version : " + targetVer);
			int sourceVersion=0;
			// Parses the digits after the six-character SKLM_V prefix, for example SKLM_V30 gives
			// 30; other formats leave 0 and skip re-encryption. A non-numeric suffix throws
			// NumberFormatException, which is wrapped as CTGKM0905E below.
			if(sourceVer.startsWith("SKLM_V"))
				sourceVersion =  Integer.parseInt(sourceVer.substring(6));
			if(sourceVersion >= 30){
				// Rewrites the keystore, HSM PIN, truststore and replication passwords, encrypted
				// under backupKey or the password, into the config files before those files are
				// listed. Errors arrive as KLMException; the boolean is only traced.
				boolean isKeystorePwdEncpDone = encryptPasswordByBackupKey();
				if(!isKeystorePwdEncpDone){		
					debug.trace("KLMLOCKS", CLASS_NAME, "Unable to encrypt keystore password with backupKey", "");	
				}
			}
			System.out.println ("replica = "+replica);
			// Replication runs skip the config directory; configItems stays null and nothing is
			// added.
			if(!replica){
				configItems = backupConfigurationFiles();
			}
			if(configItems != null){
				backupInfo.getFiles().addAll(configItems);
			}
			// Both flags are set even when replica skipped the config files.
			backupStatus.setConfigFilesBackup(true);			
			backupStatus.setReplicationFilesBackup(true);
			String userDir = System.getProperty("user.dir");
			String tipUser = migrationHandler.getInstallWASUserIdValue();
			String tipUserPwd = migrationHandler.getAdminUserPwdPropertyValue();
			// Exports users, roles and groups through wsadmin into the temp directory; a non-zero
			// exit throws and fails the backup.
			String userFilePath  = backupUserRoles(tklmTipHome, 
					tipUser, 
					tipUserPwd, 
					userDir, 
					userDir+File.separator+"backupUserRoles.log", 
					tempDirFile.getAbsolutePath());
			
			FileType configItem = new FileType();
			configItem.setPath(userFilePath);
			// Same CONFIG-<uuid>_ naming as backupConfigurationFiles, so the export is listed in
			// the manifest like the config files.
			String jarEntryName = BackupType.ITEM_TYPE.CONFIG.name() + "-" + UUID.randomUUID() + "_" + userRolesGroupTxt;
			configItem.setName(jarEntryName);
			configItem.setType(BackupType.ITEM_TYPE.CONFIG.name());
			configItem.setBackupType(BackupType.BACKUP_TYPE.FILE.name());
			backupInfo.getFiles().add(configItem);
			backupStatus.setUserRolesBackup(true);
			
			// Backup the keystores
			progress = KLMConstants.BACKUP_PROGRESS.BACKUP_KEYSTORES.ordinal();
			keystoreItems=null;
			keystoreItems= backupKeystores();
			// backupKeystores always returns a list, possibly empty.
			backupInfo.getFiles().addAll(keystoreItems);
			
			// generate a backup file of the database
			progress = KLMConstants.BACKUP_PROGRESS.BACKUP_DATABASE.ordinal();
			// The dump path enters the jar like any other file item.
			backupInfo.getFiles().add(backupDatabase());
			
			// create the jar file with metadata
			progress = KLMConstants.BACKUP_PROGRESS.CREATE_BACKUP_JAR.ordinal();
			// Must come last, because the manifest is built from every item added above.
			createBackupJar();
	
			result = KLMConstants.BACKUP_RESTORE_RESULT.SUCCESS.ordinal();

			File f = null;
			// Records the directory as the last used one only when it exists.
			if (backupRootDir != null) {
				f = new File(backupRootDir);
			}
			if (f != null && f.exists()) {
				BackupRestoreUtils.updateBackupDirProperty(backupRootDir);
			}
	    }
		catch (Throwable th) {
			// This exception leaves result UNKNOWN and is not rethrown, so backup returns that
			// ordinal.
			if (th instanceof CannotUpdateLastBackupInfoException) {
				//If there is a CannotUpdateLastBackupInfoException thrown, which won't affect the 
				//result of backup. Then we won't change the result of backup and still make
				//it as Unknown.
				result = KLMConstants.BACKUP_RESTORE_RESULT.UNKNOWN.ordinal();
				debug.trace("klmapi", CLASS_NAME, "backup", "Cannot write the information about last successful backup. Exception=", th);
			}else{
				result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();
			
				// A KLMException keeps its own message; any other Throwable, including errors, is
				// wrapped as CTGKM0905E with the jar path and the cause's text.
				if (th instanceof KLMException) {
					throw (KLMException) th;
				}
				String messageId = CTGKM0905E;
				Object[] args = { backupInfo.getInfo().getPath(), th.getMessage() };
				debug.trace("klmapi", CLASS_NAME, "backup", th);
				debug.trace("klmapi", CLASS_NAME, "backup", resource.getFormattedString(messageId, args));
		    	throw new KLMException(messageId, args);
			}
	    }
	    finally 
	    {
            // Cleanup runs on success and on failure; with result FAILURE it also deletes the
            // partial jar. isRunning is cleared even if cleanup throws.
            synchronized (this) {
	        // Release resources for next backup
                try {
                    progress = KLMConstants.BACKUP_PROGRESS.CLEANUP.ordinal();
                    cleanup();
                }
                catch (Throwable th) {
                    th.printStackTrace(); // It won't prevent us from doing anything else.
                }
                finally {
                    isRunning = false;
                    // Replaces the IDLE that cleanup set, so a finished run reads COMPLETED.
                    progress = KLMConstants.BACKUP_PROGRESS.COMPLETED.ordinal();
                }
            }

			debug.trace("migrate", CLASS_NAME, "backup", "release backupRestoreWriteLock lock");
		    Date endTime = new Date();
		    debug.trace("klmapi", CLASS_NAME, "backup", "Total time: {0} seconds",
		    		new Object[] { Double.valueOf((endTime.getTime() - startTime.getTime()) / 1000.0) });
		    
		    debug.exit("klmapi", CLASS_NAME, "backup", result);
	    }
		
	    return result;
	}
	
	private boolean encryptPasswordByBackupKey() throws KLMException{
		String METHOD_NAME = "encryptPasswordByBackupKey";
         debug.entry("replication",
                         CLASS_NAME,
                         METHOD_NAME);
         
         boolean result = false;

         try {
     		String encryptedPassword = (String)getPropertyFromConfig("tklm.encryption.password");
     		String  encryptedPIN = (String)getPropertyFromConfig("pkcs11.pin.obfuscated");
     		// new String never yields null, so the truststore branch below always runs.
     		String  trustStorePassword = new String(TrustStore.getPassword());
     		String replicationBackupPassword = (String)getPropertyFromReplicationConfig("backup.ObfuscatedEncryptionPassword");
     		PasswordHandler keystorePasswordHandler = PasswordHandlerFactory.getInstance()
     				.getPasswordHandler(PasswordHandlerType.KEYSTORE);
     		
     		if(encryptedPassword != null){     						
     			String decryptedPassword = keystorePasswordHandler.operation2(encryptedPassword);
     			String backupKeyEncryptedPassword = encryptKeystorePasswordFromBackupKey(decryptedPassword);
     			writePropertyInConfig("tklm.backupkey.enc.password", backupKeyEncryptedPassword);		
     		}
     		else{
     			if(config.get("tklm.backupkey.enc.password") != null)
     				config.delete("tklm.backupkey.enc.password");
     		}
     		if(encryptedPIN != null){  		
     				String decryptedPIN = keystorePasswordHandler.operation2(encryptedPIN);
     				String backupKeyEncryptedPIN = encryptKeystorePasswordFromBackupKey(decryptedPIN);
     				writePropertyInConfig("tklm.backupkey.hsm.pin.obfuscated", backupKeyEncryptedPIN);    			
     		}
     		else{
     			if(config.get("tklm.backupkey.hsm.pin.obfuscated") != null)
     				config.delete("tklm.backupkey.hsm.pin.obfuscated");
     		}
     		if(trustStorePassword != null){    			
     			String backupKeyEncryptedPassword = encryptKeystorePasswordFromBackupKey(trustStorePassword);
     			writePropertyInConfig("tklm.backupkey.ts.password", backupKeyEncryptedPassword);
     		}		
    		// Only found when the replication config file exists; getPropertyFromReplicationConfig
    		// returns null otherwise.
    		if(replicationBackupPassword != null){  		
    					String decryptedBackupPassword = keystorePasswordHandler.operation2(replicationBackupPassword);
    				String backupKeyEncryptedPIN = encryptKeystorePasswordFromBackupKey(decryptedBackupPassword);
    				writePropertyInReplicationConfig("replication.backupkey.backup.password.Obfuscated", backupKeyEncryptedPIN);    			
    		}
     		
         }
         catch (Exception e) {
             e.printStackTrace();
             throw new KLMException(e);
         } 

         result = true;

         debug.exit("replication", CLASS_NAME,
                         "encryptPasswordByBackupKey");

         return result;



	}
	
	/**
	 * With a backupKey, encrypts the default-charset bytes with a Cipher named by the key's
	 * algorithm and hex-encodes them, two characters per byte, so 16 encrypted bytes become 32
	 * characters. Without a key, it calls EncryptionManager.encrypt with the backup password and
	 * PBKDF2WithHmacSHA1.
	 */
	private  String encryptKeystorePasswordFromBackupKey(String plainPassword) throws KLMException {			
		String METHOD_NAME = "encryptKeystorePasswordFromBackupKey";
        debug.entry("replication",
                        CLASS_NAME,
                        METHOD_NAME);
        String encryptedPasswordStr = null;
        try {
            byte[] plainTextBytes = plainPassword.getBytes();
            if(backupKey != null){
            debug.trace("replication",
                    CLASS_NAME,
                    "encryptKeystorePasswordFromBackupKey","encrypting with key.");            	
            Cipher c = Cipher.getInstance(backupKey.getAlgorithm(), EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER); 			  
			  c.init(Cipher.ENCRYPT_MODE, backupKey);
			   
			  byte[] encryptedPassword = c.doFinal(plainTextBytes);
			  encryptedPasswordStr = TKLMUtil.byteArrayToHexString(encryptedPassword);
            }else{
                debug.trace("replication",
                        CLASS_NAME,
                        "encryptKeystorePasswordFromBackupKey","encrypting with password.");
           	 encryptedPasswordStr = EncryptionManager.encrypt(plainPassword, p2enc, "PBKDF2WithHmacSHA1");
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            throw new KLMException(e);
        } 

        debug.exit("replication", CLASS_NAME,
		                "encryptKeystorePasswordFromBackupKey");

        return encryptedPasswordStr;
	
	}
	
	/**
	 * Loads the main config file again on each call and returns the raw value, or null when the
	 * key is absent; a missing or unreadable file becomes a KLMException.
	 */
	private Object getPropertyFromConfig(String propName) throws KLMException{
        String METHOD_NAME = "getPropertyFromConfig";
        debug.entry("replication",
                        CLASS_NAME,
                        METHOD_NAME);
        debug.trace("replication",CLASS_NAME, METHOD_NAME,"propName :"+propName );		

        FileInputStream fis = null;
        Object proValue = null;

        try {
            String propertiesFilePath = TKLMUtil.getConfigFile();
            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            proValue = props.get(propName);
        }
        catch (Exception ex) {
        	throw new KLMException(ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);

        return proValue;
	
	}
	

	/**
	 * Works like getPropertyFromConfig on the replication config file, except that a missing file
	 * gives null instead of an error.
	 */
	private Object getPropertyFromReplicationConfig(String propName) throws KLMException{
        String METHOD_NAME = "getPropertyFromReplicationConfig";
        debug.entry("replication",
                        CLASS_NAME,
                        METHOD_NAME);
        debug.trace("replication",CLASS_NAME, METHOD_NAME,"propName :"+propName );		

        FileInputStream fis = null;
        Object proValue = null;

        try {
            String propertiesFilePath = TKLMUtil.getReplicationConfigFile();
            File file = new File(propertiesFilePath);
           if (!file.exists())return null;
            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            proValue = props.get(propName);
        }
        catch (Exception ex) {
        	throw new KLMException(ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);

        return proValue;
	
	}
	
	/**
	 * Reads tklm.encryption.keysize from the Config singleton; absent means 0 and false, only
	 * exactly 256 gives true, and a non-numeric value throws NumberFormatException. backup,
	 * backupKeystores and createManifest each read it again, so they agree only while the setting
	 * stays the same during a run.
	 */
	private boolean isMasterKey256Bit() throws KLMException{
		String keySizeStr = (String)Config.getInstance().get("tklm.encryption.keysize");
		int keySize = 0;
		if (keySizeStr != null) {
			keySize = Integer.parseInt(keySizeStr);
		}
		if(keySize == 256)
			return true;
		return false;		
	}
	
	/**
	 * Needs tempDirFile from initialize and p2enc. Writes an empty JCEKS store protected by p2enc,
	 * then generates a 256-bit AES key seeded by the IBMJCEFIPS SHA2DRBG random. It reloads the
	 * store, adds the key under BACKUP_KEY_ALIAS with p2enc and stores it again. It sets the
	 * backupInfo algorithm to AES, which createManifest writes as ALGORITHM. Sets and returns
	 * backupKey; failures become KLMException.
	 */
	private Key createBackupKey() throws KLMException{
		SecretKey aesKey = null;
		String METHOD_NAME = "createBackupKey";

		debug.entry("klmapi", CLASS_NAME, "createBackupKey");

		debug.trace("klmapi", CLASS_NAME, "createBackupKey", "tempDirFile is: " + tempDirFile);

		try{
			// The empty store is written first, so the file exists when it is loaded again below.
			KeyStore keyStore = KeyStore.getInstance(JCEKS);
			keyStore.load(null, p2enc);
			File keyStoreFile = getBackupKeyStoreLocation();
			FileOutputStream keyStoreFileFos = new FileOutputStream(keyStoreFile);
			keyStore.store(keyStoreFileFos, p2enc);
			keyStoreFileFos.close();
			System.out.println ("Created Backup Key Store at location: "+keyStoreFile.getAbsolutePath());
		
			//Generate Backup Key


			backupInfo.getInfo().setAlgorithm("AES");
			

			KeyGenerator keygen = KeyGenerator.getInstance(backupInfo.getInfo().getAlgorithm(), EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
			
			
			// Registers IBMJCEFIPS if it is absent, because the SecureRandom below is requested
			// from that provider by name.
			Provider fipsProvider = Security.getProvider("IBMJCEFIPS");
			System.out.println("fipsProvider : "+fipsProvider);
			if(fipsProvider == null){
				Security.addProvider(new IBMJCEFIPS());
			}				
			
			SecureRandom random = SecureRandom.getInstance("SHA2DRBG", "IBMJCEFIPS");
			keygen.init(AES_ALGORITHM_KEY_SIZE,random);
			aesKey = keygen.generateKey();
			System.out.println ("BackupKey Created : "+aesKey);
			
			debug.trace("klmapi", CLASS_NAME, "createBackupKey", "Generated the backup key: " + aesKey);

			// Store the backup key into the key store
			keyStore.load(new FileInputStream(keyStoreFile), p2enc);
			keyStore.setKeyEntry(BACKUP_KEY_ALIAS, aesKey, p2enc, null);
			keyStoreFileFos = new FileOutputStream(keyStoreFile);
			keyStore.store(keyStoreFileFos, p2enc);
			
			debug.trace("klmapi", CLASS_NAME, "createBackupKey", "Stored the backup key in the backup key store");
		}
		catch(Exception ex){
			ex.printStackTrace();
			debug.trace("klmapi", CLASS_NAME, "createBackupKey", ex);
			throw new KLMException(ex);
		}
		backupKey = aesKey;
		System.out.println ("exiting create backup key");	
		debug.exit("klmapi", CLASS_NAME, "createBackupKey", aesKey);
		return aesKey;
	}
	
	private File getBackupKeyStoreLocation() {
		return new File(tempDirFile +  File.separator + BACKUP_KEY_STORE_FILE_EXTENSION); 
	}
	
	
	/**
	 * For sources SKLM_V30 and later, it requires backupKey and has the handler re-encrypt
	 * passwords with it first. It then lists every .properties and .xml file directly in <config
	 * location>/config, a directory that must exist because listFiles returns null otherwise. Each
	 * file becomes a CONFIG item named CONFIG-<uuid>_<name>, where the UUID keeps entries
	 * distinct. A canonical path failure is printed and leaves that item's path unset.
	 */
	private List<FileType> backupConfigurationFiles() throws KLMException {
		// Grab all the filenames in the 'config' directory and store them individually in the 'configfile' item
		System.out.println("Inside backupConfigurationFiles() ");
		debug.trace("klmapi", CLASS_NAME, "BackupConfigurationFiles","Source Version is : " + migrationHandler.getSourceVersion());
		if(migrationHandler.getSourceVersion().startsWith("SKLM_V")){
			int sourceVer = Integer.parseInt(migrationHandler.getSourceVersion().substring(6));
			if(sourceVer >= 30){
				if(backupKey == null){
					System.out.println("backupKey is mandatory for migrating from SKLM_V30+ version");
					// A bare KLMException, without a message id.
					throw new KLMException();
				}
				debug.trace("klmapi", CLASS_NAME, "BackupConfigurationFiles","Starting reencryption of passwords for 30+ migrations");
				migrationHandler.decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(backupKey, p2enc);
				debug.trace("klmapi", CLASS_NAME, "BackupConfigurationFiles","Finished reencryption of passwords for 30+ migrations");
			}
		}
		// Get the TKLM configuration directory
		String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() + File.separator + "config";
		File configDirFile = new File(tklmConfigDirPath);
		File[] filesInConfigDir = configDirFile.listFiles(new TklmConfigFileNameFilter());
		List<FileType> configItems = new ArrayList<FileType>(filesInConfigDir.length);

		for(File fileInConfigDir : filesInConfigDir) {
			FileType configItem = new FileType();
			try {
				configItem.setPath(fileInConfigDir.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			String jarEntryName = BackupType.ITEM_TYPE.CONFIG.name() + "-" + UUID.randomUUID() + "_" + fileInConfigDir.getName();
			configItem.setName(jarEntryName);
			configItem.setType(BackupType.ITEM_TYPE.CONFIG.name());
			configItem.setBackupType(BackupType.BACKUP_TYPE.FILE.name());
			configItems.add(configItem);
		}
		return configItems;
	}
	
	
	/**
	 * Delegates the dump to DBBackupV2V with the root directory and file name. The returned path
	 * is kept for cleanup and becomes a META_DATA item of backup type DATABASE named <item
	 * type>_<dump file name>.
	 */
	private FileType backupDatabase() throws KLMException {
		FileType metadataItem = new FileType();
		databaseBackupFileName = DBBackupV2V.getInstance().backupDatabase(backupRootDir, backupFileName);
		File f = new File(databaseBackupFileName);
		metadataItem.setName(ITEM_TYPE.META_DATA +"_"+f.getName());
		metadataItem.setPath(databaseBackupFileName);
		metadataItem.setType(ITEM_TYPE.META_DATA.name());
		metadataItem.setBackupType(BACKUP_TYPE.DATABASE.name());
		return metadataItem;
	}
	
	private List<FileType> backupKeystores() throws KLMException{
		List<FileType> keystoreItems = new ArrayList<FileType>();
		
		// Grab the master keystore and store it in the 'keystore' item
		String productHomeDir = backupInfo.getKLMInfo().getProductHome();
		String internalKeyStorePath = productHomeDir + File.separator + "keystore" + File.separator + "tklmKeystore.jceks";
		FileType keystoreItem = new FileType();
		
		keystoreItem.setBackupType(BackupType.BACKUP_TYPE.FILE.name());
		keystoreItem.setPath(internalKeyStorePath);
		
		File keystoreFile = new File(internalKeyStorePath);
		if (keystoreFile.exists()) {
			String jarEntryName = BackupType.ITEM_TYPE.KEYSTORE + "!" + "INTERNAL" + "-" +
					UUID.randomUUID() + "_" + keystoreFile.getName();
			keystoreItem.setName(jarEntryName);
			keystoreItem.setType(BackupType.ITEM_TYPE.KEYSTORE.name());
			keystoreItems.add(keystoreItem);
		}
		
		backupStatus.setMasterKeystoreBackup(true);
		
		// Grab the internal truststore and store it in 'keystore' item
		String internalTrustKeyStorePath = productHomeDir + File.separator + "keystore" + File.separator + "tklmTruststore.jceks";
		FileType trustKeystoreItem = new FileType();
		
		trustKeystoreItem.setBackupType(BackupType.BACKUP_TYPE.FILE.name());
		trustKeystoreItem.setPath(internalTrustKeyStorePath);
		
		File trustKeystoreFile = new File(internalTrustKeyStorePath);
		if (trustKeystoreFile.exists()) {
			String jarEntryName = BackupType.ITEM_TYPE.KEYSTORE + "!" + "INTERNAL" + "-" +
					UUID.randomUUID() + "_" + trustKeystoreFile.getName();
			trustKeystoreItem.setName(jarEntryName);
			trustKeystoreItem.setType(BackupType.ITEM_TYPE.KEYSTORE.name());
			keystoreItems.add(trustKeystoreItem);
		}
		
		backupStatus.setTruststoreBackup(true);
		
		if(isMasterKey256Bit()){
			
			// Grab the backup key store and store it in 'keystore' item
			FileType backupKeystoreItem = new FileType();
			
			File backupKeystoreFile = getBackupKeyStoreLocation();
			backupKeystoreItem.setPath(backupKeystoreFile.getAbsolutePath());
			
			if(backupKeystoreFile.exists()){
				String jarEntryName = BackupType.ITEM_TYPE.KEYSTORE + "!" + "INTERNAL" + "-" +
						UUID.randomUUID() + "_" + backupKeystoreFile.getName();
				backupKeystoreItem.setName(jarEntryName);
				backupKeystoreItem.setType(BackupType.ITEM_TYPE.KEYSTORE.name());
				backupKeystoreItem.setBackupType(BackupType.BACKUP_TYPE.FILE.name());
				keystoreItems.add(backupKeystoreItem);
			}
		}
		
		return keystoreItems;
	}
	
	/**
	 * Builds <handler prefix><product version>_<timestamp>_migration_backup, with the timestamp
	 * formatted as yyyyMMddHHmmssZ in the JVM zone, so it ends in an offset such as +0000. Needs
	 * startTimestamp and migrationHandler set.
	 */
	private String createBackupFileName() throws KLMException {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String strTime = formatter.format(startTimestamp);
		String versionNumber = Config.getProductVersion();

		return migrationHandler.getBackupFileNamePrefix() + versionNumber  + "_" + strTime + "_" + BACKUP_FILENAME_SUFFIX;
	}
	
	/**
	 * Builds replicationBackup_<yyyyMMddHHmmss>_tklm_v<version>, the form that getLastUpdatedFile
	 * parses, and resets startTimestamp. TimeZone.getTimeZone returns GMT for an ID it does not
	 * recognize, so the stamp is in GMT either way.
	 */
	private String createReplicationBackupFileName() throws KLMException {
		debug.entry("migrate", CLASS_NAME, "createReplicationBackupFileName");  

		startTimestamp = new Date();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT:00"));
		String strTime = formatter.format(startTimestamp);
		String versionNumber = Config.getProductVersion();
		debug.trace("migrate", CLASS_NAME, "createReplicationBackupFileName", "Creating file name for the replication backup file.");
		String fileName = REPLICATION_BACKUP_FILENAME_PREFFIX + "_" + strTime+ "_" + BACKUP_FILENAME_PREFFIX + versionNumber;
		
		debug.exit("migrate", CLASS_NAME, "createReplicationBackupFileName");  
		return fileName;
	}	
	
	/**
	 * Builds the manifest from backupInfo, then hands the items, password, backup key and temp
	 * directory to JarFileUtils.write.
	 */
	private void createBackupJar() throws IOException, KLMException {
		Manifest manifest = createManifest();
		JarFileUtils.write(backupInfo,manifest,p2enc,backupKey,tempDirFile);
		 
	}
	/**
	 * Global attributes describe the run, and each file item gets one section keyed by its jar
	 * entry name. A section records the size, the GMT modification time, the original path, the
	 * backup type and the item type. The algorithm goes under ALGORITHM with a 256-bit master key
	 * and under PBE_ALGORITHM otherwise. A missing file gets FILE-SIZE 0, since File.length
	 * returns 0 for it.
	 */
	private Manifest createManifest() throws IOException, KLMException {
	    Collection<FileType> fileItems = backupInfo.getFiles();
	    Manifest man = new Manifest();
	    Attributes global = man.getMainAttributes();
	    Map<String, Attributes> entries =  man.getEntries();

	    global.put(Attributes.Name.MANIFEST_VERSION, "1.0");
	    global.put(Attributes.Name.CONTENT_TYPE, "TKLM BACKUP");
	    // Newlines become spaces, and a null description falls back to the default.
	    description = checkManifestAttribute(description);
	    if(description == null) {
	    	description = DEFAULT_DESCRIPTION;
	    }
	    global.put(new Attributes.Name("DESCRIPTION"), description);
	    global.put(new Attributes.Name("FILE-PATH"), backupInfo.getInfo().getPath());
	    global.put(new Attributes.Name("PRODUCT-VERSION"), backupInfo.getKLMInfo().getProductVersion());
	    global.put(new Attributes.Name("SOURCE-OS-DESCRIPTION"), backupInfo.getSourceOS().getDescription());
	    global.put(new Attributes.Name("SOURCE-OS-TYPE"), backupInfo.getSourceOS().getType());
	    global.put(new Attributes.Name("BACKUP_TIMESTAMP"), backupInfo.getInfo().getTime().toString());
	    global.put(new Attributes.Name("BACKUP-VERSION"), backupInfo.getInfo().getVersion());
	    global.put(new Attributes.Name("PRODUCT-HOME"), backupInfo.getKLMInfo().getProductHome());
	    global.put(new Attributes.Name("CREATED-BY"),backupInfo.getInfo().getCreatedBy());
	    
	    if(isMasterKey256Bit()){
	    	global.put(new Attributes.Name("ALGORITHM"), backupInfo.getInfo().getAlgorithm());
	    }else{
	    	global.put(new Attributes.Name("PBE_ALGORITHM"), backupInfo.getInfo().getAlgorithm());
	    }
	    
	    for(FileType fileItem : fileItems) {
	    	String originalFilePath = fileItem.getPath();
	    	File f = new File(originalFilePath);
	    	Attributes attr = new Attributes();
	    	attr.put(new Attributes.Name("FILE-SIZE"), String.valueOf(f.length()));
	    	attr.put(new Attributes.Name("FILE-DATE"), getTimestampString(DATE_FORMAT, new Date(f.lastModified()), TimeZone.getTimeZone("GMT")));
	    	attr.put(new Attributes.Name("ORIGINAL-FILE-PATH"), originalFilePath);
		    attr.put(new Attributes.Name("BACKUP-TYPE"), fileItem.getBackupType());
		    attr.put(new Attributes.Name("ITEM-TYPE"), fileItem.getType());
		    String jarEntryName = fileItem.getName();
		    // Keystore names put !INTERNAL after the item type, so a match is never at index 0.
		    if (jarEntryName.indexOf("!INTERNAL") > 0) {
		    	attr.put(new Attributes.Name("EXTRA_ATTR"), "INTERNAL");
		    }
		    entries.put(jarEntryName, attr);
	    }
	    return man;
	}
	
	/**
	 * A null zone keeps the JVM default zone.
	 */
	public static String getTimestampString(String format, Date date, TimeZone zone) throws KLMException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		if(zone != null)
			formatter.setTimeZone(zone);
		
		return formatter.format(date);
	}
	
	/**
	 * Replaces each newline with a space and trims, so " a", newline, "b " becomes "a b"; carriage
	 * returns are kept. The buffer is sized from the description field, which is the argument in
	 * the only call here.
	 */
	private String checkManifestAttribute(String attributeValue) {
		if(attributeValue == null) {
	    	return attributeValue;
	    }
	    
	    char[] chars = attributeValue.toCharArray();
	    StringBuffer buff = new StringBuffer(description.length());
	    for(char c : chars) {
	    	// check each character and replace '\n' with a space
	    	if(c == '\n') {
	    		buff.append(" ");
	    	} else {
	    		buff.append(c);
	    	}
	    }
	    
	    return buff.toString().trim();
	}
	
	/**
	 * Needs backupRootDir and backupFileName, so initialize calls it after createBackupFileName.
	 */
	private File createTempDir() throws KLMException {
		return BackupRestoreUtils.createTempDirectory(backupRootDir, backupFileName);
	}
	
	/**
	 * Deletes the temp directory, which holds the user-roles export and the backup key store.
	 * Unless database backup is disabled it also deletes the database dump and its parent
	 * directory, and on FAILURE the partial jar. It then clears the per-run fields, including the
	 * static backupRootDir, and sets progress to IDLE.
	 */
	private void cleanup() {
		if(tempDirFile != null && tempDirFile.exists())
			FileUtil.deleteDirectory(tempDirFile);
		
		//delete the temp database file unless the database backup is disabled
		if(!disableDatabaseBackup){
			if (databaseBackupFileName != null) {
				File f = new File(databaseBackupFileName);
				if (f.exists()) {
					f.delete();
					// File.delete returns false and leaves the parent in place if it still holds
					// other files.
					if (f.getParentFile().exists()) {
						f.getParentFile().delete();
					}
				}
			}
		}
		else{
			debug.trace("klmapi", CLASS_NAME, "cleanup","-> Not cleaning up databaseMetaDataItem because disableDatabaseBackup was true");
		}

		if (result == KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal()) {
			String strFileName = backupInfo.getInfo().getPath();
			if (strFileName != null) {
				File f = new File(strFileName);
				if (f.exists()) {
					f.delete();
				}
			}
		}


		
		tempDirFile = null;
		backupRootDir = null;
		startTimestamp = null;
		backupInfo =null;
		backupFileName=null;
		// Resets the description to a fixed text rather than null; the next backup sets it again.
		description = "TKLM BACKUP";
		progress = KLMConstants.BACKUP_PROGRESS.IDLE.ordinal();
	}
	
	
	/**
	 * Accepts names ending in .properties or .xml that are longer than the suffix, so a.xml passes
	 * but .xml alone does not. The length test uses the trimmed name, while the suffix test uses
	 * the untrimmed one.
	 */
	private static final class TklmConfigFileNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			String[] TEST = {".properties", ".xml"};
			for(String aTest : TEST) {
				if (name!=null && name.trim().length()> aTest.length()) {
					String test = name.substring(name.length()- aTest.length());
					if (test.equals(aTest)) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Drops a single trailing slash or backslash, so /data/bk/ becomes /data/bk but /data/bk//
	 * becomes /data/bk/. path must be non-empty.
	 */
	private String removeEndingSlash (String path) {
		int len = path.length() - 1;
		char test = path.toCharArray()[len];
		if(test == '\\' || test == '/') {
			path = path.substring(0, len);
		}
		
		return path;
	}
	
	/**
	 * Scans backupDir, which must be a directory since listFiles returns null otherwise, for files
	 * starting with replicationBackup. It takes characters 18 to 31 as the timestamp, because the
	 * prefix is 17 characters and index 17 is the underscore. Returns null when none match.
	 * Otherwise it builds the name for the newest stamp with the current product version and .jar,
	 * without checking that the file exists.
	 */
	public static File getLastUpdatedFile(String backupDir){
		debug.entry("migrate", CLASS_NAME, "getLastUpdatedFile");  
		File latestBackupFile = null;
		debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "backupDir is: " + backupDir);
    	debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "Checking the list of the backup files.");
    	ArrayList<String>replicationbackupDate = new ArrayList<String>();
    	File folder = new File(backupDir);
		File[] listOfFiles = folder.listFiles(); 
    	for (int i = 0; i < listOfFiles.length; i++){
    		if (listOfFiles[i].isFile()){
    			String files = listOfFiles[i].getName();
    			debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "Found file: " + files + ".");
    			if (files.startsWith(REPLICATION_BACKUP_FILENAME_PREFFIX)){ 
    				debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "File is a replication backup file. Parsing date from file.");
    				String backupDate = files.substring(18, 32);
    				debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "Date parsed from file is:" + backupDate + ".");
    				replicationbackupDate.add(backupDate);
    			}  			
    		}
    	}
    	
    	if(replicationbackupDate.size() == 0){
    		debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "Could not find any replication backup files.");
    		return null;
    	}
    	
    	debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "Retrieving the latest backup file.");
    	Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

    	String latestDate = null;
    	long firstDate = 0, secondDate=0;
    	
    	//get the first element in the arraylist and store it in firstdate variable
    	if (replicationbackupDate.size() > 0){
    		// The 14-digit stamps are read as longs; with a fixed width, a larger number is a
    		// later time.
    		firstDate = Long.valueOf(replicationbackupDate.get(0));
    	}
    	
    	// if there is only one file in the arraylist then we return it.
    	if (replicationbackupDate.size() == 1){
    		debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "Only one backup file found, using that as latest backup file.");
    		latestDate = String.valueOf(firstDate);
    	}
    	
		//loop the arraylist and store each element in secondDate variable with the firstDate and compare;
    	//	if first date is expired then we replace with second one.
    		for (int i=1; i<replicationbackupDate.size() ; i++){   			
    			// The Calendars get these longs as millisecond values, so before is a plain
    			// numeric comparison: for stamps A < B it holds, and B becomes firstDate. With one
    			// stamp the loop does not run and the value set above stands.
    			cal1.setTimeInMillis(firstDate);
    			secondDate = Long.valueOf(replicationbackupDate.get(i));
    			cal2.setTimeInMillis(secondDate);
    			if (cal1.before(cal2)){
    				firstDate = secondDate;
    				latestDate = String.valueOf(secondDate);
    			}
    			else{
    				latestDate = String.valueOf(firstDate);
    			}
    		}
    		String versionNumber = Config.getProductVersion(); 
	    	// Example: stamp S and product version V give replicationBackup_S_tklm_vV.jar.
	    	String file = REPLICATION_BACKUP_FILENAME_PREFFIX+"_"+latestDate+"_"+BACKUP_FILENAME_PREFFIX+versionNumber+BACKUP_FILENAME_EXTENSION;
	    	if(file == null){
	    		debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "Error retrieving the latest backup file!");
	    		return null;
	    	}
	    	else{
	    		latestBackupFile = new File(backupDir + "/" +file);
	    		debug.trace("migrate", CLASS_NAME, "getLastUpdatedFile()", "latestBackupFile is: " + latestBackupFile.getAbsolutePath());
	    	}
    		
    		debug.exit("migrate", CLASS_NAME, "getLastUpdatedFile()");
    		return latestBackupFile;
	}
	
	
	/**
	 * Reads the DB2 details file for the handler, renames its keys to the DB_* data-source names,
	 * adds the passwords and keystore path, and passes the result to migrationConfig.
	 */
	private Properties loadTKLMInstallValues(String version,String db2Pwd, String keystorePwd, MigrationConfigV2V migrationConfig) throws Exception {
		Properties props = loadInstalledDB2Details(version);
		loadDataSourceProperties(props, db2Pwd, keystorePwd, migrationConfig);
		migrationConfig.addAdditonalProperties(props);
		return props;
	}

	/**
	 * Moves the value from oldKey to every new key; oldKey is removed either way, and if it was
	 * absent nothing is set. Example: DB2ADMIN=admin becomes DB_USER=admin and DB_SCHEMA=admin.
	 */
	private void reMapProperty(Properties props, String oldKey, String[] newKeys){
		String val = (String)props.remove(oldKey);
		if(val != null){
			for(int i = 0; i < newKeys.length; i++){
				props.setProperty(newKeys[i], val);
			}
		}

	}

	protected Properties loadInstalledDB2Details (String version) throws Exception {

		return getDB2Properties(migrationHandler.getDB2DetailsDir());
	}
	
	/**
	 * On Windows it reads <SystemDrive>/<dir>/db2srcit.txt. Elsewhere it tries /<dir>, falling
	 * back to $HOME/<dir> when that is not a directory, and reads db2unix.srcit there. Any
	 * failure, including a parse error, is reported as a missing file with the computed path.
	 */
	private Properties getDB2Properties(String db2DetailsDir) throws Exception{
		String sysDrive= null;
		String db2DetailsFile;
		if(Util.isWindows()){
			sysDrive  = System.getenv("SystemDrive");
			db2DetailsFile = sysDrive + "/" + db2DetailsDir + "/" + DB_DETAILS_FILE;
		} else{
			db2DetailsDir = "/" + db2DetailsDir;
			File db2Dir = new File(db2DetailsDir);
			if(!db2Dir.isDirectory()){
				sysDrive  = System.getenv("HOME");
				db2DetailsDir = sysDrive  + db2DetailsDir;
			}
			db2DetailsFile = db2DetailsDir + "/" + DB_LINUX_DETAILS_FILE;
		}
		Properties props = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(db2DetailsFile);
			StringBuffer cnts = new StringBuffer();
			int ch = -1;
			// Bytes are cast straight to chars, so only single-byte text comes through unchanged.
			while( (ch = fis.read()) != -1){
				cnts.append( (char)ch);
			}
			String contents = cnts.toString();
			// Shell-style export lines become plain key=value lines, but only when the file starts
			// with export; then every occurrence is stripped.
			if(contents.startsWith(EXPORT)){
				while(contents.indexOf(EXPORT) != -1){
					contents = contents.replaceFirst(EXPORT, "");
				}
			}
			
			props.load(new ByteArrayInputStream(contents.getBytes()));
		} catch(Exception e){
			throw new Exception("No DB2 details file found with name = " + db2DetailsFile);
		}finally{
			if(fis != null){
				fis.close();
			}
		}
		return props;	
	}
	
	private void loadDataSourceProperties(Properties props, String db2Pwd, String keystorePwd, MigrationConfigV2V migrationConfig) throws Exception{
		reMapProperty(props, DB2DBNAME, new String[]{"DB_NAME"});
		reMapProperty(props, DB2ADMIN,new String[]{ "DB_USER", "DB_SCHEMA"});		
		reMapProperty(props, DB2PORTSTART, new String[]{"DB_PORT"});
		reMapProperty(props, DB2ADMINPWD,new String[]{ "DB_PASSWORD"} );
		props.setProperty("DB_IP", "127.0.0.1");
		
		props.setProperty("DB_PASSWORD",db2Pwd);
		migrationConfig.addAdditonalProperties(props);
		props.setProperty(KEYSTORE_PASSWORD, keystorePwd);		
		String keystorePath = DBBackupV2V.getKeystoreFilePath();
		if(keystorePath == null){
			keystorePath = "";
		} 
		props.setProperty("KEYSTORE_FILE_PATH",keystorePath);
		
	}
	
	/**
	 * Creates <backupDir>/UserRoles/ and runs wsadmin, .bat on Windows and .sh elsewhere, from
	 * <tipPath>/bin with the jython script backupUsersRolesGroups.py in userDir. It passes the TIP
	 * path, log path and output directory with forward slashes. Returns the path of
	 * UsersRolesGroups.txt in that directory, the file the script is expected to write.
	 */
	public String backupUserRoles(String tipPath, String tipUser, String tipUserPwd, String userDir, String logPath, String backupDir)
			  throws Exception
	  {
	    backupDir = backupDir + File.separator + "UserRoles" + File.separator;
	    File backupDirFile = new File(backupDir);
	    backupDirFile.mkdirs();
	    String[] cmdArr= null;
	    String profileName = migrationHandler.getProfilename();
	    if (Util.isWindows()) {
	      cmdArr = new String[] { tipPath + File.separator + "bin" + File.separator + "wsadmin.bat", "-lang", "jython", "-profileName", profileName, "-username", tipUser, "-password", tipUserPwd,
	        "-f", userDir + File.separator + "backupUsersRolesGroups.py", tipPath.replace("\\", "/"), logPath.replace("\\", "/"), backupDir.replace("\\", "/") };
	    }
	    else {
	      cmdArr = new String[] { tipPath + File.separator + "bin" + File.separator + "wsadmin.sh", "-lang", "jython", "-profileName", profileName, "-username", tipUser, "-password", tipUserPwd,
	        "-f", userDir + File.separator + "backupUsersRolesGroups.py", tipPath.replace("\\", "/"), logPath.replace("\\", "/"), backupDir.replace("\\", "/") };
	    }
	    debug.trace("all", "BackupHandlerV2V", "restoreUserRoles", "The command =" + toCommandFormat(cmdArr));
	    
	    // Both output streams are drained into backup.log on their own threads before waitFor, so
	    // a full pipe cannot stall the child process.
	    Process p = Runtime.getRuntime().exec(cmdArr);
	    
	    String processLogPath = userDir + File.separator + BACKUP_LOG;
	    ProcessStreamReader inputStreamReader = new ProcessStreamReader(p.getInputStream(), processLogPath);
	    ProcessStreamReader errStreamReader = new ProcessStreamReader(p.getErrorStream(), processLogPath);
	    errStreamReader.start();
	    inputStreamReader.start();
	    p.waitFor();
	   
	    if (p.exitValue() != 0) {
	      throw new Exception("Error while running the command =" + toCommandFormat(cmdArr));
	    }
	    return backupDir + userRolesGroupTxt;
	  }
	
	// formats the command for logging, masking the password argument
	private static String toCommandFormat(String[] cmdArr)
	  {
	    if ((cmdArr == null) || (cmdArr.length == 0)) return "";
	    String cmd = "";
	    for (int i = 0; i < cmdArr.length; i++) {
	      // Index 8 is the value after -password in both arrays built by backupUserRoles, so the
	      // TIP password is masked in the trace.
	      if (i == 8) {
	        cmd = cmd + "******";
	      }
	      else {
	        cmd = cmd + cmdArr[i];
	      }
	      if (i < cmdArr.length - 1) {
	        cmd = cmd + ' ';
	      }
	    }
	    return cmd;
	  }
	
	/**
	 * Standalone entry point, with args[0] as the TIP home. Checks run in order: product version,
	 * keystore and DB passwords, handler, install values, TIP password and login, DB connection,
	 * backup directory, backup password. Each failed check prints a message and exits -1. Exits
	 * inside try skip the finally block, so no status is saved for them.
	 */
	public static void main(String[] args){
		System.out.println("Inside Main");
		String userDir = System.getProperty("user.dir");
		String backupDir = userDir;
		int returnCode = 0;
		String tklmTipHome = null;
		if(args.length>=1){
			tklmTipHome = args[0];
		}
		if(tklmTipHome== null){
			System.out.println("Please provide the java program argument with value of TKLM TIP Home Location.");
			debug.trace("klmapi", CLASS_NAME, "main", "Please provide the java program argument with value of TKLM TIP Home Location.");
			System.exit(-1);
			return;
		}
		FileOutputStream fos = null;
		PrintStream ps = null;

		try {
			// Appends, so earlier runs stay in backup.log; stdout and stderr both go there from
			// now on.
			fos = new FileOutputStream(userDir + File.separator + BACKUP_LOG, true);
			ps = new PrintStream(new BufferedOutputStream(fos),true);
			System.setOut(ps);
			System.setErr(ps);
			System.out.println("Starting Backup at "+new Date());
			// Sets WAS_HOME as a system property; the environment and property values are printed
			// separately.
			System.setProperty(WAS_HOME,tklmTipHome);
			System.out.println(WAS_HOME + " env=" + System.getenv(WAS_HOME));
			System.out.println(WAS_HOME + " property=" + System.getProperty(WAS_HOME));
	    	System.out.println("LOC="+TKLMUtil.getConfigLocation());
	    	
			Date now=new Date();
			
			
			debug.trace("klmapi", CLASS_NAME, "main", "Starting Backup at "+new Date());
			debug.trace("klmapi", CLASS_NAME, "main", "LOC="+TKLMUtil.getConfigLocation());
	    	
			BackupHandlerV2V helper = getInstance();
			
	    	// Load the migration configurations
	    	MigrationConfigV2V migrationConfig = MigrationConfigV2V.getInstance();

			boolean valid;

			String version = Config.getProductVersion();
			if(version == null || "".equals(version.trim())){
				System.out.println("The Product version is missing");
				debug.trace("klmapi", CLASS_NAME, "main", "The Product version is missing");
				System.exit(-1);
				return;
			}

			System.out.println ("Product Version="+version);
			String keystorePwd= migrationConfig.getProperty(KEYSTORE_PASSWORD);
			valid = validate(keystorePwd, KEYSTORE_PASSWORD);
			if(!valid){
				System.out.println("Invalid keystore password.");
				debug.trace("klmapi", CLASS_NAME, "main", "Invalid keystore password.");
				System.exit(-1);
				return;
			}
			
			String db2Pwd = migrationConfig.getProperty("DB_PASSWORD");
			valid = validate(db2Pwd, "DB_PASSWORD");
			if(!valid){
				System.out.println("Invalid database password.");
				debug.trace("klmapi", CLASS_NAME, "main", "Invalid database password.");
				System.exit(-1);
				return;
			}

			// The handler is stored both in the static field read by initialize and on the
			// instance.
			handler = MigrationHandlerFactory.getMigrationHandler(version);
			if(handler == null){
				throw new KLMException("Migration not handled for the KLM Version="+version);
			}
			System.out.println ("Source Version is : "+handler.getSourceVersion());
			System.out.println ("Source Version is : "+handler.getSourceVersion());
			helper.migrationHandler = handler;
 
			helper.loadTKLMInstallValues(version, db2Pwd, keystorePwd,migrationConfig);
			// reload runs after the install values have been added to migrationConfig.
			migrationConfig.reload();
			String tipUser = handler.getInstallWASUserIdValue();
			String tipUserPwd = handler.getAdminUserPwdPropertyValue();
			valid = validate(tipUserPwd, handler.getAdminUserPwdProperty());
			if(!valid){
				System.out.println("Invalid TIPUser password.");
				debug.trace("klmapi", CLASS_NAME, "main", "Login Authentication for User " + tipUser +" failed");
				System.exit(-1);
				return;
			}
			if(!LoginAuthentication.authenticateUser(tipUser, tipUserPwd,tklmTipHome, handler.getProfilename(),handler.getCellname())){
				System.out.println("Login Authentication for User " + tipUser +" failed");
				debug.trace("klmapi", CLASS_NAME, "main", "Login Authentication for User " + tipUser +" failed");
				System.exit(-1);
				return;
			}

			if(!DBBackupV2V.isValidDBConnection()){
				
				System.out.println("Please check your database credentials");
				debug.trace("klmapi", CLASS_NAME, "main","Please check your database credentials");
				System.exit(-1);
				return;
			}
			

			// A missing BACKUP_DIR falls back to <working dir>/backup, and BACKUP_ID and
			// BACKUP_DESC get generated values below, but BACKUP_PASSWORD is required.
			backupDir = migrationConfig.getProperty("BACKUP_DIR");
			valid = validate(backupDir, "BACKUP_DIR");
			if(!valid){
				backupDir = userDir + File.separator + "backup";
			}


			String backupPassword= migrationConfig.getProperty("BACKUP_PASSWORD");
			valid = validate( backupPassword, "BACKUP_PASSWORD");
			if(!valid){
				System.out.println("Invalid backup password.");
				debug.trace("klmapi", CLASS_NAME, "main","Invalid backup password.");
				System.exit(-1);
				return;
			}


	    	// The local address only feeds the default description.
	    	String ipAddress = InetAddress.getLocalHost().getHostAddress();
	    	System.out.println ("ipAddress="+ipAddress);
	    	debug.trace("klmapi", CLASS_NAME, "main", "ipAddress="+ipAddress);
	    	
			String backupId = migrationConfig.getProperty("BACKUP_ID");
			
			valid = validate(backupId, "BACKUP_ID");
			if(!valid){
				// The default id is backupId followed by the current millisecond count.
				backupId = "backupId" + now.getTime();
			}

			String backupDesc = migrationConfig.getProperty("BACKUP_DESC");
			valid = validate(backupDesc, "BACKUP_DESC");
			if(!valid){
				backupDesc = "Backup taken on IP=" + ipAddress + " at " +  now.toString();
			}
			
			
			File backupDirFile = new File(backupDir);
			if(!backupDirFile.exists()){
				backupDirFile.mkdirs();
			}
	    	System.out.println("*******************Just Before calling backup**********");
	    	// replica false copies config files, and standalone true records the creator as
	    	// Unknown.
	    	helper.backup(backupId,backupDesc,backupDir, backupPassword, tklmTipHome, false/*replica*/, true/* Standalone mode*/);

	    } 
		catch (Throwable e) {
			returnCode = -1;
			e.printStackTrace();
			if (debug != null) {
				debug.trace("klmapi",CLASS_NAME, "main", e);
			}
		}
		finally {
			// Saved for the last backupDir value, which is the working directory if the run failed
			// before BACKUP_DIR was read.
			BackupStatus.getInstance(backupDir).saveBackupStatus();
			if (ps != null) {
				ps.println("Ending Backup at "+new Date());
			}
			if(debug != null){
				debug.trace("klmapi", CLASS_NAME, "main", "Ending Backup at "+new Date());
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ps != null) {
				ps.close();
			}
		} 
		System.exit(returnCode);
	}
	/**
	 * False for null or whitespace-only values, printing which property was missing or empty.
	 */
	private static boolean validate(String field, String fieldProperty) {
		debug.trace("klmapi", CLASS_NAME, "main", "fieldProperty=" + fieldProperty);
		if (field == null) {
			System.out.println("The field specified by the " + fieldProperty + " is missing");
			return false;
			}
		
		if ("".equals(field.trim())) {
			System.out.println("The field specified by the " + fieldProperty+ " is empty");
			return false;

		}
		return true;
	}
	
	
	/**
	 * Loads the whole file, then reopens it for writing, which truncates it, and stores every
	 * property back with the new one. Properties.store writes its own header and date line and
	 * drops earlier comments and ordering. Returns true or throws KLMException.
	 */
	private boolean writePropertyInConfig(String propName,Object value) throws KLMException{
        String METHOD_NAME = "writePropertyInConfig";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        debug.trace("replication",CLASS_NAME, METHOD_NAME,"propName :"+propName+"\t value:"+value );		
        boolean result = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
        	String propertiesFilePath = TKLMUtil.getConfigFile();
            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            fos = new FileOutputStream(propertiesFilePath);
            props.put(propName , value);
            props.store(fos, "");
            result = true;
        }
        catch (Exception ex) { 
        	throw new KLMException(ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);
        return result;
	}
	
	/**
	 * Same rewrite for the replication config file; unlike the reader, a missing file here throws.
	 */
	private boolean writePropertyInReplicationConfig(String propName,Object value) throws KLMException{
        String METHOD_NAME = "writePropertyInReplicationConfig";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        debug.trace("replication",CLASS_NAME, METHOD_NAME,"propName :"+propName+"\t value:"+value );		
        boolean result = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
        	String propertiesFilePath = TKLMUtil.getReplicationConfigFile();
            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            fos = new FileOutputStream(propertiesFilePath);
            props.put(propName , value);
            props.store(fos, "");
            result = true;
        }
        catch (Exception ex) { 
        	throw new KLMException(ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        debug.exit("replication", CLASS_NAME, METHOD_NAME);
        return result;
	}

}
