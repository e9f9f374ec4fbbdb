/*
 * Copies KMIP secret-data rows from a source database to a target database, then records whether
 * that worked in a status properties file. main takes eleven positional arguments and opens an
 * append-mode log. It then builds one Properties object from three places: the arguments, a
 * shell-style details file for the source connection, and a second such file for the target
 * connection, plus a keystore path read through the source connection. migrateData opens both
 * connections and hands them to the secret-data handler, but only when that keystore path names an
 * existing file. The log stream is shared by most methods, so openLog must run before anything
 * worth keeping is logged. The shell-command helpers run a command and decide success from its
 * exit code and from a "Return=0" line in its output.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.data.mig.v20v25.V20ToV25Migrator;
import com.ibm.sklm.data.mig.v20v25.V2KMIPSecretDataHandler_Update;
import com.ibm.sklm.im.helper.internal.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.FutureTask;

public class SecretDataMigrationRunner {
	
	/**
	 * Keys under which main stores its positional arguments; isPasswordValue masks the values of
	 * the password keys when printProps prints them.
	 */
	private final static String TKLM_VERSION = "TKLM_VERSION"; //$NON-NLS-1$
	private final static String TKLM_TIP_HOME="TKLM_TIP_HOME"; //$NON-NLS-1$
	private final static String TKLM_TIP_ADMIN = "TKLM_TIP_ADMIN";
	private final static String TKLM_TIP_ADMIN_PWD = "TKLM_TIP_ADMIN_PWD";
	private final static String SKLM_ADMIN_USER = "SKLM_ADMIN_USER";
	private final static String SKLM_ADMIN_USER_PASSWORD = "SKLM_ADMIN_USER_PASSWORD";
	// cross platform
	private final static String DB_DETAILS_DIR_PATH_V1 = "tklmtemp"; //$NON-NLS-1$

	/**
	 * Details-file directory used when TKLM_VERSION does not start with "1.".
	 */
	private final static String DB_DETAILS_DIR_PATH_V2 = "tklmV2properties"; //$NON-NLS-1$
	// windows
	private final static String DB_DETAILS_FILE = "db2srcit.txt"; //$NON-NLS-1$

	// unix
	private final static String DB_LINUX_DETAILS_FILE = "db2unix.srcit"; //$NON-NLS-1$

	// cross platform
	private final static String DB2DBNAME = "DB2DBNAME"; //$NON-NLS-1$

	private final static String DB2ADMIN = "DB2ADMIN"; //$NON-NLS-1$

	private final static String SRC_DB_PASSWORD = "SRC_DB_PASSWORD"; //$NON-NLS-1$

	private final static String DB2PORTSTART = "DB2PORTSTART"; //$NON-NLS-1$

	// sklm 2.6 values
	private final static String DB_DETAILS_DIR_SKLM_V26 = "sklm41properties"; //$NON-NLS-1$

	/**
	 * The second details file holds this key as encrypted text. decryptSKLMDB2Password turns it
	 * into plaintext before it is renamed to the target password key.
	 */
	private final static String DB2ADMINPWD = "DB2ADMINPWD"; //$NON-NLS-1$

	private final static String TGT_DB_PASSWORD = "TGT_DB_PASSWORD"; //$NON-NLS-1$
	
	private final static String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";

	/**
	 * Removed from the details file text so that lines such as "export DB2DBNAME=X" parse as plain
	 * properties.
	 */
	private final static String EXPORT = "export "; //$NON-NLS-1$
	
	/**
	 * main needs exactly this many arguments; any other count prints usage and exits with status
	 * 1.
	 */
	private final static int    STD_ALONE_ARGS= 11;

	/**
	 * Stays null until openLog succeeds. log swallows every exception, so writes made while it is
	 * null are dropped without error.
	 */
	private FileOutputStream logOut;
	private Boolean configMigrated;
	private Boolean replicationMigrated;
	private String statusFilePath;
	private V20ToV25Migrator migrator;
	private boolean masterKeystoreMigrated;
	private boolean truststoreMigrated;
	/**
	 * Outcome written as SECRETDATA_MIGRATED. It starts true and only main's catch block clears
	 * it.
	 */
	private static boolean secretdataMigrated = true;
	private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
	private static final String WAS_HOME = "WAS_HOME";
	/**
	 * Overwritten by getKeystoreFilePath from the KMT_KEYSTR row, with JCEKS as the fallback when
	 * that column is blank.
	 */
	private String keystoreType = DEFAULT_KEYSTORE_TYPE;
	
	/**
	 * Errors on close are ignored so that main's finally block always completes.
	 */
	private void closeLog(){
		if(logOut != null){
			try {
				logOut.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * The path is trimmed first. Parent directories are created unless the path is already a file.
	 * On any failure the log falls back to migration.log in java.io.tmpdir. For example, a bare
	 * name such as "x.log" has no parent, so mkdirs throws a NullPointerException and the temp
	 * file is used. If the fallback also fails, logOut stays null.
	 */
	private void openLog(String logFile){
		try {
			File logFileObj = new File(logFile.trim());
			if(logFileObj.isFile()){
				//no action
			}else{
				logFileObj.getParentFile().mkdirs();
			}
			// Append mode, so repeated runs add to the same log instead of truncating it.
			logOut = new FileOutputStream(logFileObj ,true);
		} catch (Exception e) {
			try {
				logOut  = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"),"migration.log"),true);
			} catch (FileNotFoundException e1) {
				
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void printProps(Properties props) {
		log("------------------Props Start-----------------------------");
		Enumeration propertyNames = props.propertyNames();
		while(propertyNames.hasMoreElements()){
			String pName = (String)propertyNames.nextElement();
			String pValue = "";
			if(isPasswordValue(pName))
				pValue = "**********";
			else 
				pValue = props.getProperty(pName);
			log(pName+"="+pValue);
		}
		log("------------------Props End-----------------------------");

	}	
	
	/**
	 * Case-sensitive exact match against the five sensitive key names.
	 */
	private boolean isPasswordValue(String pName) {
		if(SRC_DB_PASSWORD.equals(pName) || TGT_DB_PASSWORD.equals(pName) || SKLM_ADMIN_USER_PASSWORD.equals(pName)
				|| TKLM_TIP_ADMIN_PWD.equals(pName) || KEYSTORE_PASSWORD.equals(pName))
		return true;
		return false;
	}

	@SuppressWarnings("unused")
	private void log(String string) {
		try {
			string = new Date() + " " + string +"\n";
			logOut.write(string.getBytes());
		} catch (Exception e) {
		}
	}


	/**
	 * Both connections are opened before the handler runs. getConnection returns null on failure,
	 * and that value is passed to migrateData as is. The keystore path and password values are
	 * always present when props comes from loadTKLMInstallValues, so their toString calls have a
	 * value to work on.
	 */
	private void migrateData(Properties props) throws Exception{
		if(isValidKeystore(props.getProperty(PropertyConstants.KEYSTORE_FILE_PATH.name()))){
			String tklmVersion = props.getProperty(TKLM_VERSION);
			Connection sourceCon = getConnection(props, true);
			Connection targetCon = getConnection(props, false);
			V2KMIPSecretDataHandler_Update migrator = new V2KMIPSecretDataHandler_Update();
			migrator.addCustomProperty(PropertyConstants.LOG_STREAM.name(), logOut);
			migrator.addCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), props.get(PropertyConstants.KEYSTORE_FILE_PATH.name()).toString());
			migrator.addCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), props.get(PropertyConstants.KEYSTORE_PASSWORD.name()).toString());		
			migrator.addCustomProperty(PropertyConstants.TKLM_TIP_HOME.name(), props.getProperty(PropertyConstants.TKLM_TIP_HOME.name()));
			log("Started Migration of Secret Data");
			// The same table name is used on both sides: rows are read from the source table and
			// written to the identically named target table.
			migrator.migrateData("KMT_KMIP_OBJECT_SECRET_DATA", "KMT_KMIP_OBJECT_SECRET_DATA", sourceCon, targetCon);
			log("Finished Migration of Secret Data");
		}else{
			log("TKLM Keystore file Path = " + props.getProperty(PropertyConstants.KEYSTORE_FILE_PATH.name())
					);
			log("Could not find the keystore location or a valid keystore does not exist. Skipping data migration");
		}
	}

	
	/**
	 * Null, empty or whitespace-only paths give false, and so does a path naming a directory,
	 * because only isFile counts. loadDataSourceProperties stores "" for an unknown path, so that
	 * case lands here as false.
	 */
	private boolean isValidKeystore(String keystoreFilePath){
		if(keystoreFilePath==null || keystoreFilePath.trim().length()==0)
			return false;
		File file = new File(keystoreFilePath);
		if(file.isFile())
			return true;
		return false;
	}
	/**
	 * The order of steps matters. The first three remaps remove DB2DBNAME, DB2ADMIN and
	 * DB2PORTSTART from the first file's values and turn them into source keys. The putAll then
	 * brings in fresh values under those same names, and the next remaps turn those into target
	 * keys. For example, DB2PORTSTART=50000 in the first file and 50010 in the second give
	 * SRC_DB_PORT 50000 and TGT_DB_PORT 50010. The keystore path is looked up last because it uses
	 * the source connection, which needs the host and password set just before.
	 */
	private void loadDataSourceProperties(Properties props, String dB2AdminPassword, String keyStorePwd) throws Exception{
		reMapProperty(props, DB2DBNAME, new String[]{PropertyConstants.SRC_DB_NAME.name()});
		reMapProperty(props, DB2ADMIN, new String[]{PropertyConstants.SRC_DB_USER.name(), PropertyConstants.SRC_DB_SCHEMA.name()});
		reMapProperty(props, DB2PORTSTART, new String[]{PropertyConstants.SRC_DB_PORT.name()});
		// loadSKLMDB2Properties returns empty Properties on any error, so a missing second file
		// leaves the target keys unset instead of throwing.
		props.putAll(loadSKLMDB2Properties());
		reMapProperty(props, DB2DBNAME, new String[]{PropertyConstants.TGT_DB_NAME.name()});
		reMapProperty(props, DB2ADMIN, new String[]{PropertyConstants.TGT_DB_USER.name(), PropertyConstants.TGT_DB_SCHEMA.name()});
		reMapProperty(props, DB2PORTSTART, new String[]{PropertyConstants.TGT_DB_PORT.name()});
		decryptSKLMDB2Password(props);
		reMapProperty(props, DB2ADMINPWD, new String[]{PropertyConstants.TGT_DB_PASSWORD.name()});
		props.setProperty(PropertyConstants.SRC_DB_HOST.name(), "127.0.0.1");
		props.setProperty(PropertyConstants.TGT_DB_HOST.name(), "127.0.0.1");
		props.setProperty(PropertyConstants.SRC_DB_PASSWORD.name(), dB2AdminPassword);
		props.setProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), keyStorePwd);
		String keystoreFilePath = getKeystoreFilePath(props);
		if(keystoreFilePath==null) keystoreFilePath = "";
		props.setProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), keystoreFilePath);		
	}

	/**
	 * Acts only when DB2ADMINPWD is present, replacing the encrypted value in place.
	 */
	private void decryptSKLMDB2Password(Properties props) {
		String SRC_DB_PASSWORD = props.getProperty(DB2ADMINPWD);
		if(SRC_DB_PASSWORD!=null)
			props.setProperty(DB2ADMINPWD, EncryptionUtils.decrypt(SRC_DB_PASSWORD));
	}

	/**
	 * Reads only the first row of KMT_KEYSTR and, as a side effect, sets keystoreType. An empty
	 * table, a null connection or any exception (which is logged) gives null.
	 */
	private String getKeystoreFilePath(Properties props) throws Exception {
		Connection conn = null;
		try {  
			String keystoreLocation = null;
			conn = getConnection(props, true);
			if (conn!=null) {
				 Statement stmt = conn.createStatement();
				 ResultSet rs = stmt.executeQuery("Select KEYSTORETYPE, KEYSTORELOCATION from KMT_KEYSTR");				
				 if (rs.next()) {
					 keystoreType = rs.getString(1);
					 if(keystoreType == null || keystoreType.trim().length()==0)  keystoreType = DEFAULT_KEYSTORE_TYPE;
					keystoreLocation = rs.getString(2);
				}

			}else{
				log(Messages.ERR_CANT_GET_KEYSTORE_LOCATION);
			}
			return keystoreLocation;
		} catch (Exception e)   {			
			logException(e);
		}
		return null;
	}

	protected Connection getConnection(Properties props, boolean source){

		try {
			Class.forName ("com.ibm.db2.jcc.DB2Driver");
		} catch (ClassNotFoundException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			log("Could not load the driver class");
			return null;
		}
		String dbUrl = source?"jdbc:db2://"+props.getProperty(PropertyConstants.SRC_DB_HOST.name())+":"+props.getProperty(PropertyConstants.SRC_DB_PORT.name())+"/"+props.getProperty(PropertyConstants.SRC_DB_NAME.name()):
			"jdbc:db2://"+props.getProperty(PropertyConstants.TGT_DB_HOST.name())+":"+props.getProperty(PropertyConstants.TGT_DB_PORT.name())+"/"+props.getProperty(PropertyConstants.TGT_DB_NAME.name());
		String userName = (source?props.getProperty(PropertyConstants.SRC_DB_USER.name()):props.getProperty(PropertyConstants.TGT_DB_USER.name()));
		String pasword = source?props.getProperty(PropertyConstants.SRC_DB_PASSWORD.name()):props.getProperty(PropertyConstants.TGT_DB_PASSWORD.name());
		Connection targetConnection = null;
		try{
			log("Url = " + dbUrl );
			log("User = " + userName + "\nPass = ******");
			targetConnection = DriverManager.getConnection(dbUrl, userName, pasword);
		}catch (Exception e) {
			System.out.println("SQL Exception while trying to obtain connection "+ e.getMessage());
			logException(e);
		} 
		return targetConnection;				
	}


	/**
	 * Logs the message and then each stack frame as its own timestamped line; causes are not
	 * followed.
	 */
	private void logException(Throwable e) {
		log(e.getMessage());
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			String string = trace[i].toString();
			log(string);
		}
	}


	private Properties loadSKLMDB2Properties() {
		try {
		    return  getDB2Properties(DB_DETAILS_DIR_SKLM_V26);
		} catch (Exception e) {
			return new Properties();
		}
	}

	/**
	 * Removes oldKey and copies its value to each of newKeys. For example, DB2ADMIN=dbuser sets
	 * both SRC_DB_USER and SRC_DB_SCHEMA to dbuser. An absent oldKey changes nothing, so target
	 * keys already present are kept.
	 */
	private void reMapProperty(Properties props, String oldKey, String[] newKeys) {
		String Atn = (String) props.remove(oldKey);
		if(Atn!=null){
			for(int i=0; i< newKeys.length; i++){
			props.setProperty(newKeys[i], Atn);
			}
		}
	}



	/**
	 * Unlike loadSKLMDB2Properties, errors propagate from here, so a missing first details file
	 * ends the run through main's catch block.
	 */
	protected void loadInstalledDB2Details(Properties props) throws Exception {
		String dirPath = null;
		props.putAll(getDB2Properties(isTKLMV1(props.getProperty(TKLM_VERSION))? DB_DETAILS_DIR_PATH_V1 : DB_DETAILS_DIR_PATH_V2));
	}

	/**
	 * When Util.isWindows() is true, the path is %SystemDrive%/propDir/db2srcit.txt. Otherwise it
	 * is /propDir/db2unix.srcit, or $HOME/propDir/db2unix.srcit when /propDir is not a directory.
	 * For example, with "tklmtemp", HOME=/home/u and no /tklmtemp, the path is
	 * /home/u/tklmtemp/db2unix.srcit. Any failure is rethrown as a message that names the full
	 * path.
	 */
	private Properties getDB2Properties(String propDir) throws Exception{
		String dirPath = null;
		String fileName = null;
		if(Util.isWindows()){
			String sysDriveVar = System.getenv("SystemDrive"); //$NON-NLS-1$
			dirPath = sysDriveVar    +"/" + propDir; //$NON-NLS-1$
			fileName = DB_DETAILS_FILE;
		} else {
			//the user (in our case dbuser) home or in the propDir directly
			dirPath = "/" + propDir; //$NON-NLS-1$
			if (!new File(dirPath).isDirectory()){
				String home= System.getenv("HOME"); //$NON-NLS-1$
				dirPath = home+dirPath;
			}
			fileName = DB_LINUX_DETAILS_FILE;
		}
		String fullPath = dirPath + "/"  + fileName;

		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fullPath);
			int readValue = -1;
			StringBuffer buffer = new StringBuffer();
			// Reads one byte at a time and casts each byte to a char, so every byte becomes a
			// character in the range 0–255.
			while ((readValue = fis.read()) != -1) {
				buffer.append((char) readValue);
			}
			String str = buffer.toString();
			// strip shell "export " prefixes so the file parses as properties
			if (str.startsWith(EXPORT)) {
				while (str.indexOf(EXPORT) != -1) {
					str = str.replaceFirst(EXPORT, "");
				}
			}


			props.load(new ByteArrayInputStream(str.getBytes()));
		} catch (Exception e) {
			throw new Exception(
					NLS.bind(Messages.ERR_NO_DB2_DETAILS_FILE, new String[]{fullPath}));
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return props;
	}
	/**
	 * True only for a non-blank string starting with "1.". For example, "1.0.1" gives true, while
	 * "10.0" and "2.0" give false.
	 */
	private boolean isTKLMV1(String versionStr){
		if(versionStr == null || versionStr.trim().length()==0){
			return false;
		}else if (versionStr.startsWith("1.")){
			return true;
		}
		return false;
	}
	/**
	 * Argument order follows printUsage: admin id and password, database password, keystore
	 * password, version, log path, TIP home, WAS home, install dir, then the admin user and
	 * password. WAS_HOME and SKLM_HOME are set as system properties before any other work is done.
	 */
	public static void main(String[] args) {
		SecretDataMigrationRunner secretDataMigration = new SecretDataMigrationRunner();
		try {
			if(args.length!=STD_ALONE_ARGS){
				printUsage();
				// System.exit skips the finally block, so a wrong argument count leaves the status
				// file untouched.
				System.exit(1);
			}
			String TIP_HOME = args[6];
			String WAS_HOME = args[7];
			String installDir = args[8];
			System.setProperty("WAS_HOME", WAS_HOME);
			System.setProperty("SKLM_HOME", installDir);
			secretDataMigration.openLog(args[5]);
			Properties props = secretDataMigration.loadTKLMInstallValues(args);		
			secretDataMigration.printProps(props);			
			secretDataMigration.migrateData(props);		
		}catch (Throwable e) {
			// On failure the flag is cleared before the status is saved. On success the finally
			// block saves true.
			secretdataMigrated = false;
			secretDataMigration.saveMigrationStatus(args[8]);
			secretDataMigration.logException(e);
		} finally{			
			secretDataMigration.saveMigrationStatus(args[8]);
			secretDataMigration.closeLog();
		}
	}	
	
	/**
	 * Arguments are stored first, then the first details file is merged, which can overwrite keys
	 * with the same name, and then the data-source keys are derived. The status file path is the
	 * install dir plus /migration/migratestatus.properties.
	 */
	private Properties loadTKLMInstallValues(String[] args) throws Exception {
		Properties props = new Properties();		
		props.setProperty(TKLM_VERSION, args[4]);
		props.setProperty(TKLM_TIP_HOME, args[6]);
		props.setProperty(TKLM_TIP_ADMIN, args[0]);
		props.setProperty(TKLM_TIP_ADMIN_PWD, args[1]);
		props.setProperty(SKLM_ADMIN_USER, args[9]);
		props.setProperty(SKLM_ADMIN_USER_PASSWORD, args[10]);
		loadInstalledDB2Details(props);
		loadDataSourceProperties( props, args[2], args[3]);
		props.setProperty(PropertyConstants.MIG_STATUS_FILE_PATH.name(), args[8]+"/migration/migratestatus.properties");
		return props;
	}
	
	/**
	 * A missing status file is only logged; the file is never created here. An existing file is
	 * read, given the outcome as SECRETDATA_MIGRATED, and written back in Properties format with
	 * an empty comment.
	 */
	private void saveMigrationStatus(String installDir) {
		try{
			// Rebuilt on every call from installDir, so the field always holds the path of the
			// most recent save.
			statusFilePath = installDir+"/migration/migratestatus.properties";
			if(!new File(statusFilePath).isFile()){
				log("The file " + statusFilePath + " could not be found.");
				return;
			}
			Properties props = new Properties();
			props.load(new FileInputStream(statusFilePath));
			props.setProperty(PropertyConstants.SECRETDATA_MIGRATED.name(), String.valueOf(secretdataMigrated));

			FileOutputStream fileOut = new FileOutputStream(statusFilePath);
			props.store(fileOut, "");
			fileOut.close();
		}catch(Exception e){
			logException(e);
		}
		
	}

	private String readUserRoleMigStatusFromLog(String logFile) {
		return "true";
	}

	private static void printUsage() {
		System.out.println("Usage: java com.ibm.sklm.im.helper.SecretData.MigrationRunner <TIP Admin ID> <TIP Admin Password> <TKLM DB2 Password> <Keystore Password> <TKLM Version> <Log file path> <TIP Home> <WAS Home> <SKLM Install Dir><SKLMAdminUser><SKLMAdminUserPassword>");
		System.out.println("If the path to the log file/tip/was home/sklm install dir contains space character, then provide it within \"\" symbol.");
	}
	
	/**
	 * Case-sensitive prefix test on os.name.
	 */
	public boolean isWindows(){
		String os = System.getProperty("os.name"); //$NON-NLS-1$
		return os.startsWith("Win"); //$NON-NLS-1$
	}

	/**
	 * Picks the runner by isWindows. fileName is passed through as the working directory in the
	 * Unix case.
	 */
	public boolean executeCmd(String setupCommand, String fileName, String option, boolean ignoreErrors) throws Exception
	{
		boolean retValue = true;
		String methodName = "executeCmd";
		if (isWindows())
			retValue = executeCmdWin(setupCommand, fileName, option, ignoreErrors);
		else
			retValue = executeCmdUnix(setupCommand, fileName, option, ignoreErrors);
		return retValue;
	}

	/**
	 * runtime.exec(String) splits the command on whitespace and runs it without a shell. stdout is
	 * read to the end before stderr is read. The call succeeds when the exit code is 0 and some
	 * stdout line contains "Return=0". Otherwise, with ignoreErrors false, it throws. For example,
	 * exit 0 with no such line throws, while the same result with ignoreErrors true returns true.
	 */
	public boolean executeCmdWin(String setupCommand, String fileName, String option, boolean ignoreErrors) throws Exception
	{
		String methodName = "executeCmdWin";
		String newline = System.getProperty("line.separator");
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		StringBuffer buff = new StringBuffer("");
		int retValFromScript = -1;
		int retValFromProcess = -1;
		try {
			process = runtime.exec(setupCommand);
			InputStream inputStream = process.getInputStream();
			InputStream errorStream = process.getErrorStream();
			BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine = inputStreamReader.readLine();
			while (inputLine != null) {
				log(inputLine);
				if (inputLine.contains("Return=0")) retValFromScript = 0;				 
				buff = buff.append(newline).append(inputLine);
				inputLine = inputStreamReader.readLine();
			}
			inputStreamReader.close();
			StringBuffer errorString = new StringBuffer("");
			inputStreamReader = new BufferedReader(new InputStreamReader(errorStream));
			inputLine = inputStreamReader.readLine();
			while (inputLine != null) {
				log(inputLine);
				errorString = errorString.append(newline).append(inputLine);
				inputLine = inputStreamReader.readLine();
			}
			inputStreamReader.close();
			// waitFor returns the exit code. exitValue repeats that code, and a code of 1 is also
			// logged as a fork failure.
			retValFromProcess = process.waitFor();
			int pFailed = process.exitValue();
			if (pFailed == 1) {
				log(methodName + " - The forking failed...");
			}
		} catch (Exception e) {
			// Any exception or error, such as a command that cannot be found, is replaced by a
			// generic message, and the original cause is dropped.
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		} catch (Throwable t) {
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		}
		if ((retValFromProcess == 0) && (retValFromScript == 0)) {
			log(methodName  + " - retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
			return true;
		} else if ((!ignoreErrors) && (retValFromProcess != 0)) {
			log(methodName  + " - retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		} else if ((retValFromScript != 0) && (!ignoreErrors)) {
			log(methodName +" -  retValFromScript=" + retValFromScript);
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		}
		return true;
	}

	/**
	 * Runs the command through /bin/sh -c, so shell syntax such as pipes and redirection works,
	 * with fileLocation as the working directory. The result follows the same rules as
	 * executeCmdWin.
	 */
	public boolean executeCmdUnix(String setupCommand, String fileLocation, String option, boolean ignoreErrors) throws Exception
	{
		String methodName = "executeCmdUnix";
		String newline = System.getProperty("line.separator");
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		StringBuffer buff = new StringBuffer("");
		String[] scriptAndOptions = new String[3];
		scriptAndOptions[0] = "/bin/sh";
		scriptAndOptions[1] = "-c";
		scriptAndOptions[2] = setupCommand;
		int retValFromScript = -1;
		int retValFromProcess = -1;
		try {
			File scriptsLocation = new File(fileLocation);
			process = runtime.exec(scriptAndOptions, null, scriptsLocation);

			InputStream inputStream = process.getInputStream();
			InputStream errorStream = process.getErrorStream();
			// stderr is drained on its own thread, so a command that fills that pipe cannot block the
			// read of stdout below; its lines are still logged after those of stdout
			FutureTask<byte[]> errorBytes = new FutureTask<byte[]>(errorStream::readAllBytes);
			new Thread(errorBytes).start();
			BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine = inputStreamReader.readLine();
			while (inputLine != null) {
				log(inputLine);
				if (inputLine.contains("Return=0")) retValFromScript = 0;				 
				buff = buff.append(newline).append(inputLine);
				inputLine = inputStreamReader.readLine();
			}
			inputStreamReader.close();
			StringBuffer errorString = new StringBuffer("");
			// get() blocks until the stderr reader thread reaches end of stream. An exception
			// thrown there is turned into the generic failure message.
			inputStreamReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(errorBytes.get())));
			inputLine = inputStreamReader.readLine();
			while (inputLine != null) {
				log(inputLine);
				errorString = errorString.append(newline).append(inputLine);
				inputLine = inputStreamReader.readLine();
			}
			inputStreamReader.close();
			retValFromProcess = process.waitFor();
			int pFailed = process.exitValue();
			if (pFailed == 1) {
				log(methodName + " - The forking failed...");
			}
		} catch (Exception e) {
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		}
		if ((retValFromProcess == 0) && (retValFromScript == 0)) {
			log(methodName + ": retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
			return true;
		} else if ((!ignoreErrors) && (retValFromProcess != 0)) {
			log(methodName + " - retValFromProcess=" + retValFromProcess + " retValFromScript=" + retValFromScript);
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		} else if ((retValFromScript != 0) && (!ignoreErrors)) {
			log(methodName + "- retValFromScript=" + retValFromScript);
			throw new Exception("The migration program failed to execute a batch file or a shell script");
		}
		return true;
	}	
	/**
	 * Reads the file line by line. The first line starting with "FAILURE=" throws with that marker
	 * removed, so "FAILURE=timeout" becomes "Task creation failed with message timeout". A file
	 * with no such line returns normally, and a missing file throws FileNotFoundException.
	 */
	private void checkForFailure(String wrHandlerOutFile) throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(wrHandlerOutFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String str = null;
			while ((str = br.readLine()) != null) {
				if (str.startsWith("FAILURE=")) {
					throw new Exception(
							"Task creation failed with message " + str.replace("FAILURE=", ""));
				}
			}

		} finally {
			if (fis != null) {
				fis.close();
			}
		}

	}
}
