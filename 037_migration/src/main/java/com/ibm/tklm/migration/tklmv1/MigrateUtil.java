/*
 * Static helpers for migrating an older key manager install to a newer one. They read install
 * roots from tip.properties, check files, ports, database connection and schema version, and
 * convert old key types, algorithms and states to new values. Several helpers build shell or
 * Windows command lines for external scripts and run them through executeCmd, which judges success
 * by exit code and a "Return=0" line on stdout. getConfigFile sets the shared TKLMV1_ROOT and
 * TKLMV2_ROOT fields, and SCRIPT_DIR must be set before any script helper runs. A single
 * append-mode migrate.log writer is shared: openMigrateLog must come before the write methods and
 * closeMigrateLog after them.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.server.db.dao.KeyStoreMetaDataEntity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

/**
 * Helper methods used by the migration from TKLM version 1.
 */

public class MigrateUtil {

    private static Config config = null;
	// Compile the static debug object provided by TKLM Servicability 
	private static final KMSDebug debug = 
			KMSDebug.getInstance();
   	// Compile a static class name string
    private static final String className = 
    		com.ibm.tklm.migration.tklmv1.MigrateUtil.class.getName();

	// log information to a file
	private static String migrateLog = null;
	/**
	 * Shared writer for migrate.log. It is null until openMigrateLog succeeds, and every write
	 * method uses it directly, so calling them earlier throws NullPointerException.
	 */
	private static BufferedWriter migrateOut = null;
  	
    /**
     * getConfigFile sets TKLMV1_ROOT for index 1 and TKLMV2_ROOT for index 2. Every script helper
     * builds its working directory from TKLMV2_ROOT, so if it is unset the path begins with the
     * text "null".
     */
    public static String TKLMV1_ROOT;
    public static String TKLMV2_ROOT;
    
    /**
     * Key read from tip.properties whose value is taken as a product install root.
     */
    private static final String TKLM_INSTALL_ROOT = "TKLM_INSTALL_ROOT"; 
	
    //Configuration file to be used in the TKLM server
    public static final String CONFIG_FILE = "/config/" + OEMVendorProperties.config_file_name;
	/**
	 * Both config paths are relative and start with a slash, so callers append them directly to an
	 * install root, as getConfigFile does.
	 */
	public static final String CONFIG_FILE_SAVED = "/config/" + OEMVendorProperties.config_file_name + 
			".migrationInProgress";

    public static final String DATASTORE_FILE = "/config/datastore.properties";

	//Resource bundle to get the NLS messages
	private static PropertyResource pr = 
			new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Used as a bare prefix, as in SCRIPT_DIR + "tipconnect", so it must already end with a path
	 * separator or it merges into the script's file name.
	 */
	public static String SCRIPT_DIR = null;
	public static final String LINE_SEP = System.getProperty("line.separator");
    
	/**
	 * Get the install root stored in the "tip.properties" file. 
	 * @param installRoot
	 * @return install root
	 * @throws Exception
	 */
	public static String getConfigLocation(String installRoot) 
			throws Exception {
		// Forward slashes are used on every OS; java.io.File accepts them on Windows as well.
		String propsLocation = installRoot + "/properties";
		String propsFileName = propsLocation + "/tip.properties";

		// Load properties from the stored "tip.properties" file before returning it.
		if ( !( new File(propsFileName).exists() ) )  {
			throw new KLMException("TIP PropsUtil file does not exist");
		}

		InputStream fis = new FileInputStream(propsFileName);
		Properties props = new Properties();
		props.load(fis);
		fis.close();		// Done reading File

		// Returns null if the file has no TKLM_INSTALL_ROOT entry; getConfigFile would then build
		// a path starting with "null".
		return props.getProperty(TKLM_INSTALL_ROOT);

	}
	
	/**
	 * Load the "tip.properties" file. 
	 * @param installRoot
	 * @return properties
	 * @throws Exception
	 */
	public static Properties getTipProperties(String installRoot) 
			throws Exception {
		// Same file lookup as getConfigLocation, but returns every property, not just the install
		// root.
		String propsLocation = installRoot + "/properties";
		String propsFileName = propsLocation + "/tip.properties";

		// Load properties from the stored "tip.properties" file before returning it.
		if ( !( new File(propsFileName).exists() ) )  {
			throw new KLMException("TIP PropsUtil file does not exist");
		}

		InputStream fis = new FileInputStream(propsFileName);
		Properties props = new Properties();
		props.load(fis);
		fis.close();		// Done reading File

		return props;
	}	

	/**
	 * Besides returning the path, this stores the root in TKLMV1_ROOT or TKLMV2_ROOT, which later
	 * helpers read. Example: index 2 with a root of "/opt/km" returns "/opt/km/config/" plus the
	 * vendor config file name.
	 */
	public static String getConfigFile(String installRoot, int index) throws Exception {
    	String configLocation = null;
		// Get the config location where the TKLM server product is 
		// installed
        if (index == 1) {
        	// Get the Version 1 install root from the "tip.properties" file.
        	TKLMV1_ROOT = getConfigLocation(installRoot);
        	// Add expected Product Config file location.
        	configLocation = TKLMV1_ROOT + CONFIG_FILE;
		} else if (index == 2) {
        	// Get the Version 2 install root from the "tip.properties" file.
        	TKLMV2_ROOT = getConfigLocation(installRoot);
        	// Add expected Product Config file location.
        	configLocation = TKLMV2_ROOT + CONFIG_FILE;
        } else {
        	// Any index other than 1 or 2, such as 0 or 3, is rejected.
        	throw new KLMException("The version " + String.valueOf(index) + "is not supported.");
        }
        
        return configLocation;
	}
	
	/**
	 * loadProps
	 * @param String resourceFileName
	 * @return Properties
	 * @throws Exception
	 */
	public static Properties loadProps(String resourceFileName) 
			throws Exception {
		// Ignores its argument and returns a new, empty Properties object.
		return new Properties();
	}
	

	/*
	 * Check File permissions for read and write
	 */
	public static void checkFilePermissions(String filepath, String access) throws KLMException {
		// The file must exist first; a missing file gets its own message key, separate from the
		// permission failures.
		File f = null;
		f = new File(filepath);
		if(!f.exists()) {
			String msg = 
					pr.getFormattedString("CTGKS0124E", new Object[] {filepath});
			throw new KLMException(msg);
		}
		// access is matched by substring, so "read,write" checks both permissions and "read"
		// checks only readability. Read and write failures share one message key.
		if (!f.canRead() && access.contains("read")) {
			String msg = 
					pr.getFormattedString("CTGKS0104E", new Object[] {filepath});
			throw new KLMException(msg);
		}

		if (!f.canWrite() && access.contains("write")) {
			String msg = 
					pr.getFormattedString("CTGKS0104E", new Object[] {filepath});
			throw new KLMException(msg);
		}

	}
	
	/*
	 * Validate Port
	 */
	public static boolean validatePort(String ipAddress, String port, String name) throws KLMException {
		// Never returns false: every invalid input throws, and valid input returns true.
		Integer portInt = null;
		if(ipAddress == null) {
			String msg = 
					pr.getFormattedString("CTGKS0127E", new Object[] {name, ipAddress});
			throw new KLMException(msg);
		}
		
		// A null ipAddress or an empty port both throw the same message key, with name and
		// ipAddress as its arguments.
		if(port == null || port.equals("")) {
			String msg = 
					pr.getFormattedString("CTGKS0127E", new Object[] {name, ipAddress});
			throw new KLMException(msg);
		}
		
		try {
			portInt = Integer.valueOf(port);
			// Only a lower bound is checked: "2" passes, while "1", "0" and "-5" fail. This
			// KLMException is not a NumberFormatException, so it passes the catch below unchanged.
			if (portInt <= 1) {
				String msg = 
						pr.getFormattedString("CTGKS0128E", new Object[] {ipAddress, port});
				throw new KLMException(msg);
			}
		}catch (NumberFormatException nfe) {
			// Non-numeric text such as "abc" or " 80" makes Integer.valueOf throw, which is
			// reported with the same message as a port that is too low.
			String msg = 
					pr.getFormattedString("CTGKS0128E", new Object[] {ipAddress, port});
			throw new KLMException(msg);
		}
		return true;
	}
	
	/*
	 * Check if the O/S is WINDOWS OS
	 */
	public static boolean isWindows() {
		//check whether its Windows or Linux or AIX
		String osName = System.getProperty("os.name");
		// Case-sensitive prefix test on the os.name system property.
		return (osName.startsWith("Win"));
	}
	
	/*
	 * executeCmd - Execute the input command based on the OS.
	 */
	public static boolean executeCmd(String fullCmd, 
			String workingDirectory, String logFileName, boolean ignoreRetVal) 
					throws Exception {
		// Both branches either return true or throw, so callers never see false from this method.
		String methodName = "executeCmd";
		boolean retVal = true;
		if (isWindows()) {
			retVal = executeCmdWin(fullCmd,workingDirectory,logFileName,ignoreRetVal);
		} else {
			retVal = executeCmdUnix(fullCmd,workingDirectory,logFileName,ignoreRetVal);
		}
	return retVal;
	}

	/*
	 * executeCmdWin - Execute the Input command in Windows.
	 */
	public static boolean executeCmdWin(String fullCmd, 
			String workingDirectory, String logFileName, boolean ignoreRetVal) 
					throws Exception {
		String methodName = "executeCmdWin";
		File fDir = null;
		int retValFromProcess = -1;
		int retValFromScript = -1;
		
		BufferedReader br = null;
		
		String lineSep = 
				System.getProperty("line.separator");
		Runtime rt = Runtime.getRuntime();
		
		Process p = null;
		InputStream is = null;
		InputStream error = null;
		InputStream sto = null;
		String tLine = "";
		StringBuffer ret2screen= new StringBuffer("");
		int cnt = -1;
		
		try {
			// The single-string form of exec splits the command into tokens on whitespace; no
			// shell is started.
			p = rt.exec(fullCmd);

			is = p.getInputStream();
			error = p.getErrorStream();

			// The error stream goes to StreamConsumer, started before the stdout loop, because
			// this thread then blocks in readLine until the child closes its stdout.
			StreamConsumer errConsumer = new StreamConsumer(error, "ERROR");
			errConsumer.start();

			br = new BufferedReader(new InputStreamReader(is));
			tLine = br.readLine();
			while (tLine != null) {
				// Script success is flagged by any stdout line containing "Return=0". Once set,
				// later lines never clear it.
				if (tLine.contains("Return=0")) 
					retValFromScript=0;
				ret2screen = ret2screen.append(lineSep).append(tLine);
				tLine = br.readLine();
			}
			br.close();
			
			// waitFor runs only after stdout reaches end of stream. An exit value of 1 is traced
			// here but not treated as a failure on its own.
			retValFromProcess = p.waitFor();
			int exitVal = p.exitValue();
			if(exitVal == 1) {
				//Indicates that the forking failed.
				debug.trace("migrate", className, methodName, 
						"The forking failed...");			
			}
		} catch (Exception e) {
			// Every failure to start or read the process is replaced by one generic message, and
			// the original cause is not attached.
			throw new Exception(pr.getString("CTGKS0191E"));
		} catch (Throwable t) {
			throw new Exception(pr.getString("CTGKS0191E"));
		} 
		
		// Check the return value of the process and return an exception with the message if some exception happens
		if (retValFromProcess == 0 && retValFromScript==0) {
			debug.trace("migrate", className, methodName, 
					"retValFromProcess=" + retValFromProcess + 
					" retValFromScript=" + retValFromScript);			
			return true; 
		} else if (ignoreRetVal == false 
				&& retValFromProcess != 0 ) {
			debug.trace("migrate", className, methodName, 
					"retValFromProcess=" + retValFromProcess + 
					" retValFromScript=" + retValFromScript);
			throw new Exception(pr.getString("CTGKS0191E"));
		} else if (retValFromScript!=0 
				&& ignoreRetVal == false){
			debug.trace("migrate", className, methodName, 
					" retValFromScript=" + retValFromScript);
			throw new Exception(pr.getString("CTGKS0191E"));
		} else {
			return true;
		}
		
	}

	/*
	 * executeCmdUnix - Execute the Input command in UNIX.
	 */
	public static boolean executeCmdUnix(String fullCmd,
			String workingDirectory, String logFileName, boolean ignoreRetVal) 
					throws Exception {
		String methodName = "executeCmdUnix";
		File fDir = null;
		int retValFromProcess = -1;
		int retValFromScript = -1;
		
		BufferedReader br = null;
		String lineSep = 
				System.getProperty("line.separator");
		Runtime rt = Runtime.getRuntime();
		
		Process p = null;
		
		InputStream is = null;
		InputStream error = null;
		InputStream sto = null;
		
		String tLine = "";
		StringBuffer ret2screen= new StringBuffer("");
		// We need to invoke a shell through Java as the redirection operators 
		// (i.e. pipes and redirections (<, >)) are not supported by default
		// when a process is invoked through Java.
		String[] cmdToRun = new String[3];
		// Running through /bin/sh -c lets the shell interpret the whole command string, so any
		// argument built into fullCmd must be quoted by the caller, as quoteForShell does.
		cmdToRun[0]="/bin/sh";
		cmdToRun[1]="-c";
		cmdToRun[2]=fullCmd;
		
		int cnt = -1;
		
		try {
			// When we do have a working directory mentioned
			// then change the directory to complete the forking operation.
			fDir = new File(workingDirectory);
			// A null environment makes the child inherit this JVM's environment variables; fDir
			// becomes its current directory.
			p = rt.exec(cmdToRun,null, fDir);
			is = p.getInputStream();
			error = p.getErrorStream();

			StreamConsumer errConsumer = new StreamConsumer(error, "ERROR");
			errConsumer.start();

			br = new BufferedReader(new InputStreamReader(is));
			
			tLine = br.readLine();
			while (tLine != null) {
				if (tLine.contains("Return=0")) 
					retValFromScript=0;
				ret2screen = ret2screen.append(lineSep).append(tLine);
				tLine = br.readLine();
			}
			br.close();
			
			// Same decision table as executeCmdWin: the exit code and the "Return=0" flag are
			// combined with ignoreRetVal below.
			retValFromProcess = p.waitFor();
			int exitVal = p.exitValue();
			if(exitVal == 1) {
				//Indicates that the forking failed.
				debug.trace("migrate", className, methodName, 
						"The forking failed...");
			}		
		} catch (Exception e) {
			throw new Exception(pr.getString("CTGKS0191E"));
		}

		// Check the return value of the process and return an exception with the message if some exception happens
		if (retValFromProcess == 0 && retValFromScript==0) {
			debug.trace("migrate", className, methodName, 
					"retValFromProcess=" + retValFromProcess + 
					" retValFromScript=" + retValFromScript);
			return true; 
		} else if (ignoreRetVal == false 
				&& retValFromProcess != 0 ) {
			debug.trace("migrate", className, methodName, 
					"retValFromProcess=" + retValFromProcess + 
					" retValFromScript=" + retValFromScript);
			throw new Exception(pr.getString("CTGKS0191E"));
		} else if (retValFromScript!=0 
				&& ignoreRetVal == false){
			debug.trace("migrate", className, methodName, 
					" retValFromScript=" + retValFromScript);
			throw new Exception(pr.getString("CTGKS0191E"));
		} else {
			return true;
		}
	
	}

	/*
	 * Quote a single argument so that /bin/sh passes it on literally.
	 */
	static String quoteForShell(String arg) {
		// Wraps arg in single quotes and turns each embedded quote into '\'' (close the quote, add
		// an escaped quote, reopen). Example: it's becomes 'it'\''s'. A null arg becomes 'null'
		// through String.valueOf.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/*
	 * validateDbConnection - Validate the DB connection.
	 */
	public static void validateDbConnection(MigrationProps props) throws KLMException {
		try {
			// Success only means getInstance did not throw; any exception is rethrown with its
			// localized text inside a message.
			GetDbConnection.getInstance(props);
		} catch (Exception e) {
			String msg = 
					pr.getFormattedString("CTGKS0130E", new Object[] {e.getLocalizedMessage()});
			throw new KLMException(msg);
		}
		
	}

	/*
	 * validateSchemaVersion - Validate the schema version of the DB.
	 */
	public static void validateSchemaVersion(MigrationProps props) throws Exception {
		// Reads every SchemaMajorVersion row. "1" passes and "2" or higher throws. Text that is
		// not a number throws NumberFormatException, and no matching row passes without error.
		String methodName = "validateSchemaVersion";
		Statement st = null;
		ResultSet rs = null;
		String schemaNoStr = null;
		int schemaNo = 0;
		
		try {
			st = GetDbConnection.getInstance(props).createStatement();

			rs = st.executeQuery("SELECT PROPERTY_VALUE from KMT_METADATA " + 
					"WHERE PROPERTY_NAME='SchemaMajorVersion'"); 
			while(rs.next()) {
				schemaNoStr = rs.getString("PROPERTY_VALUE");
				schemaNo = Integer.parseInt(schemaNoStr);
				debug.trace("migrate", className, methodName, 
						"schema version=" + schemaNo);
				// A schema major version of 2 or higher is rejected
				if (schemaNo >= 2 ) {
					// The thrown exception carries an empty message, so callers learn only the
					// exception type.
					throw new Exception("");
				}
			}			
		} catch (SQLException e) {
			throw e;
		} catch(Exception e) {
			throw e;
		} finally {
			// The result set is closed before its statement. Close failures are swallowed so they
			// cannot hide an exception already thrown from the try block.
			if(rs != null) {
				try {
					rs.close();
					rs = null;
				}catch (SQLException e) {
					rs = null;
				}
			}

			if(st != null) {
				try {
					st.close();
					st = null;
				}catch (SQLException e) {
					st = null;
				}
			}

		}	
	}

	/**
	 * Runs the tipconnect script from TKLMV2_ROOT/migration with ignoreRetVal false, so a nonzero
	 * exit or no "Return=0" line on stdout makes this throw.
	 */
	public static void validateTipPassword(String dbName, String tklmAdmin, 
			String tipAdminPassword, String tipHomeDir) throws Exception 
					{
		String workingDirectory = null;
		String fullCmd = null;
		StringBuilder tipConnectStr = null;
		String methodName = "validateTipPassword()";
		
		String scriptCmd = MigrateUtil.SCRIPT_DIR + "tipconnect";
		
		if(isWindows()) {
			tipConnectStr = 
					new StringBuilder().append(" ").
					append(dbName).append(" ").
					append(tklmAdmin).append(" ").
					append(tipAdminPassword).append(" ").
					append("\"").
					append(tipHomeDir).append("\"");
			
			// On Windows only the script path is quoted, which lets SCRIPT_DIR contain spaces.
			fullCmd = "\"" + scriptCmd + ".bat\"" +
					" " + dbName + " " + tklmAdmin + " " + tipAdminPassword + " " + tipHomeDir + " ";
		} else {
			tipConnectStr = 
					new StringBuilder().append(" ").
					append(dbName).append(" ").
					append(tklmAdmin).append(" ").
					append(tipAdminPassword).append(" ").
					append(tipHomeDir).append(" ");
			// Each argument is quoted, so spaces or shell characters in the password reach the
			// script as one literal argument.
			fullCmd = scriptCmd + ".sh "+ quoteForShell(dbName) + " " + quoteForShell(tklmAdmin) + " " 
					+ quoteForShell(tipAdminPassword) + " " + quoteForShell(tipHomeDir) + " ";
		}

		workingDirectory = 
				TKLMV2_ROOT + File.separator + "migration" + File.separator;
		
		executeCmd(fullCmd, workingDirectory, "testtipconnect.log", false);
	}
	
	/**
	 * Script arguments, in order: TIP home, admin user, admin password, fileSource and ruleName.
	 * ruleName is also the name of the result file that checkForFailure reads afterwards.
	 */
	public static void recreateRollOverTasks(MigrationProps props, String fileSource, 
			String ruleName) throws Exception {
		String methodName = "recreateTasks";
		String cmdName = null;
		String workingDirectory = null;
		String fullCmd = null;
		String fileName =null;
		
		if(isWindows()) {
			String cmdStr = new StringBuilder().append(" ").
					append(props.getTipHomeDir()).append(" ").
					append(props.getTklmAdmin()).append(" ").
					append("\"").
					append(props.getTklmAdminPwd()).append("\"").append(" ").
					append(fileSource).append(" ").
					append(ruleName).toString();
			
			// The closing quote after the script name pairs with the one added below, so the
			// script path is quoted and its arguments follow.
			cmdName = MigrateUtil.SCRIPT_DIR +  "recreatetask.bat" + "\"" + cmdStr;
			// When its argument starts with a quote, cmd /c strips the first and last quote,
			// leaving "script.bat" followed by the arguments.
			fullCmd = "cmd /c " + "\"" + "\"" +  cmdName + "\"";
		} else {
			String cmdStr = new StringBuilder().append(" ").
					append(quoteForShell(props.getTipHomeDir())).append(" ").
					append(quoteForShell(props.getTklmAdmin())).append(" ").
					append(quoteForShell(props.getTklmAdminPwd())).append(" ").
					append(quoteForShell(fileSource)).append(" ").
					append(quoteForShell(ruleName)).toString();
			
			cmdName = MigrateUtil.SCRIPT_DIR  +  "recreatetask.sh";
			fullCmd = cmdName + " " + cmdStr;
		}

		workingDirectory = 
				TKLMV2_ROOT + File.separator + "migration" + File.separator;
	
		boolean isSuccess = true;
		boolean ignoreError = true;		
		
		try {
			// Errors are ignored here, so exit codes decide nothing; success is judged by the
			// FAILURE= scan of the ruleName file. That relative name resolves against the JVM's
			// current directory.
			executeCmd(fullCmd,workingDirectory,ruleName, ignoreError);
		} catch(Exception e) {
			// Scanning first means a FAILURE= line from the script is thrown in place of the
			// generic exec error. If the file is missing, its FileNotFoundException propagates
			// instead.
			checkForFailure(ruleName);
			throw new KLMException(e);
		}
		checkForFailure(ruleName);
	}
	
	/**
	 * Throws on the first line that starts with "FAILURE=". Example: "FAILURE=rule exists" gives
	 * "Task creation failed with message rule exists". A file with no such line returns normally.
	 */
	private static void checkForFailure(String ruleName) throws Exception {
		BufferedReader reader = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(ruleName);
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
	
			while ((line = reader.readLine()) != null) {
				if(line.startsWith("FAILURE=")) {	
					throw new KLMException("Task creation failed with message " +
							line.replace("FAILURE=", ""));
				}
			}
		} finally {
			// Closing the underlying stream also releases the file the reader wraps.
			if(fis != null) {
				fis.close();
			}
		}
	}
	
	
	/**
	 *  Replace the back slash with forward slash 
	 *  if the file name contains a backslash.
	 */
	public static String backslashReplaceWithSlash(String name) {
		// Example: "C:\keys\a.jks" becomes "C:/keys/a.jks". A null name throws
		// NullPointerException.
		char[] nameChar = name.toCharArray();
		char ch = '\\';
		int count = nameChar.length;
		for(int i=0; i< count; i++) {
			if(nameChar[i] == ch) {
				nameChar[i] = '/';
			}
		}
		
		return new String(nameChar);	
	}

	
	/**
	 * Strips leading '0' characters, turns every dot into a space and trims. Examples: "002.1"
	 * gives "2 1", "0.5" gives "5", and "000" gives an empty string.
	 */
	public static String replaceLeadingZerosFromNumber(String version2) {
		if(version2 == null) {
			return null;
		}
		char [] temp = version2.toCharArray();
		int i = 0;
		for(i = 0; i < temp.length; i++) {
			if (temp[i] == '0') {
				continue;
			} else {
				break;
			}
		}

		String version3 = version2.substring(i);

		return version3.replace('.', ' ').trim();
	}
	
	/**
	 * A missing file is skipped without error, and the result of delete is not passed back.
	 */
	public static void removeFile(String filename) {
		File file = new File(filename);
		if(file.exists()) {
			file.delete();
		}
	}
	
	/*
	 *  Remove the directory from the give File object
	 */
	public static boolean deleteDirectory(File dir, ArrayList doNotRemoveList)  
	{  
		// Deletes depth-first and returns the result of the final dir.delete. A kept entry leaves
		// its parent non-empty, so that delete fails and every ancestor of a kept file survives as
		// well. dir must be a directory.
		String methodName = "deleteDirectory";
		debug.entry("migrate", className, methodName);
		
		//Display the contents of the doNotRemoveList
        Iterator itr = doNotRemoveList.iterator();
        File file = null;
        while(itr.hasNext()) {
        	file = new File((String )itr.next()); 
        	if(file.exists()){
              	 String absolutePath = file.getAbsolutePath();
              	 debug.trace("migrate", className, methodName, 
              			 "doNotRemoveList="+ absolutePath);
        	}      	
         }

		if (dir.exists()) {			
			File[] children = dir.listFiles();
			for (int i=0; i<children.length; i++) {
				if(children[i].isDirectory()) {
			           // A protected subdirectory is skipped whole, together with everything
			           // inside it.
			           if(isDoNotRemoveList(children[i],doNotRemoveList)){
				               	debug.trace("migrate", className, methodName, 
				               			"Not removing the directory = " + children[i].getAbsolutePath());				            	   
				     } else {
				            // The recursive result is not checked here; a subdirectory that fails
				            // to delete shows up later when this dir.delete returns false.
				            boolean success = deleteDirectory(children[i], doNotRemoveList);  
				     }
				} else {
		            	if(isDoNotRemoveList(children[i], doNotRemoveList)){
		            		// files in the do not remove list are kept
		            	} else {
				            boolean success = children[i].delete();  
		            	}
					}
				}
			}
		
		// The directory is now empty so delete it  
		return dir.delete();  
	}
	
	/*
	 * Compare the file list with do not remove list
	 */
	public static boolean isDoNotRemoveList(File file, ArrayList doNotRemoveList) {
		// Compares absolute paths, ignoring case on Windows and exactly elsewhere. getAbsolutePath
		// does not normalize, so "/a/./b" does not match "/a/b". Relative list entries resolve
		// against the JVM's current directory.
		String methodName = "isDoNotRemoveList";
		debug.entry("migrate", className, methodName);
	    boolean isDoNotRemove = false;
	    
	    String fileName = file.getAbsolutePath();
	    debug.trace("migrate", className, methodName, 
	    		"Filename="+fileName);
        
        Iterator itr = doNotRemoveList.iterator();
        File f = null;
        String name = null;
        while(itr.hasNext()) {
        	f = new File((String)itr.next());
        	name = f.getAbsolutePath();
	    	if(isWindows() && name.equalsIgnoreCase(fileName)) {
	    		isDoNotRemove = true;
	    	} else if(!isWindows() && name.equals(fileName)){
	    		isDoNotRemove = true;
	    	}
        }
        
	    debug.exit("migrate", className, methodName, 
	     		"Filename="+ fileName + " doNotRemove=" + isDoNotRemove);
        return isDoNotRemove;
	}

	public static void openMigrateLog(MigrationProps props) {
		// Opens only once. A failure is printed and leaves migrateOut null, so later writes throw
		// NullPointerException.
		if(migrateOut == null) {
			try {
				String migrateLog = props.getTklmHome() +  
						File.separator + "migration" + File.separator + "migrate.log";
				// The true flag appends, so entries from earlier runs are kept.
				migrateOut = new BufferedWriter( new FileWriter(migrateLog, true) );
			} catch(IOException e) {
				System.out.println("Cannot open migrate.log. Exception=" + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Echoes to the console and the log, flushing each line so the log stays complete if the run
	 * stops. Lines end with "\n" on every OS.
	 */
	public static void writeMigrateLog(String strLine)
	{
        System.out.println(strLine);
        try {
        	migrateOut.write(strLine + "\n");
        	migrateOut.flush();
        }
        catch(IOException ie) {
        	System.out.println("Cannot write to migrate.log. Exception=" + ie.getMessage());
        }

	}

	/**
	 * Writes a dot with no newline to both outputs, so repeated calls form one progress line.
	 */
	public static void showProgress()
	{
        System.out.print('.');

        try {
        	migrateOut.write(".");
        	migrateOut.flush();
        }
		catch(IOException ie) {
			System.out.println("Cannot write to migrate.log. Exception=" + ie.getMessage());
		}

	}

	/**
	 * Writes to the log only, with nothing on the console.
	 */
	public static void writeExceptionToMigrateLog(String errString) 
	{
        try {
        	migrateOut.write(errString + "\n");
        	migrateOut.flush();
        }
        catch(IOException ie) {
        	System.out.println("Cannot write to migrate.log. Exception=" + ie.getMessage());
        }
	}
	
	/**
	 * Copies the file one character at a time using the platform's default charset. A missing file
	 * and any read or write error are ignored without a message.
	 */
	public static void appendLogToMigrateLog(String filename) throws KLMException
	{

		FileReader in = null;
        String msg = null;
        msg = "Appending data from the log file " + filename;
		try 
		{
			in = new FileReader(filename);
			int c;
			while ((c = in.read()) != -1) {
				migrateOut.write(c);
			}
			migrateOut.flush();
		} 
		catch(FileNotFoundException fe) 
		{
			// Ignore exceptions for file not found
		}
		catch(IOException ie) 
		{
		}
	    finally 
	    {
	    	if(in != null) 
	    	{
		    	try 
		    	{   in.close();
	    		} 
		    	catch (IOException e) 
		    	{
	    		}
	    	}
	    }
	}

	/**
	 * Must come last: migrateOut is not reset to null, so a later openMigrateLog will not reopen
	 * it and later writes only print an IOException message.
	 */
	public static void closeMigrateLog() throws KLMException
	{
		try {
			migrateOut.close();
		}
		catch(IOException ie) {};

}
		

	/**
	 * startStopTip - Start / Stop the TIP based on input param.
	 * Input Parameters are
	 * 1. Migration properties
	 * 2. 0- Start TIP or 1- Stop TIP
	 * 3. true to use the TKLM admin credentials, false to use the TIP admin credentials
	 * @throws KLMException
	 * */
	public static void startStopTip(MigrationProps props, int startStopParam,
			boolean useTklmUserId) throws KLMException  {

		String tipHome = props.getTipHomeDir();
		String migration = "migration";
		String fullCmd = null;
		String startCmd = null;
		String userId = null;
		String password = null;
		String workingDirectory = null;
		String logFileName = "startstoptip.log";
		String scriptCmd = null;

		// Picks the credential pair passed to the script according to useTklmUserId.
		if(useTklmUserId) {
			userId = props.getTklmAdmin();
			password = props.getTklmAdminPwd();
		} else{
			userId = props.getTipAdmin();
			password = props.getTipAdminPwd();
		}

		scriptCmd = MigrateUtil.SCRIPT_DIR + "start_stop_tip";

		// Start TIP	
		if(startStopParam == 0) {
			writeMigrateLog(pr.getFormattedString("CTGKS0177I", 
					new Object[] { props.getTipHomeDir()}));
		} else { // Stop TIP					
			writeMigrateLog(pr.getFormattedString("CTGKS0176I", 
					new Object[] { props.getTipHomeDir()}));
		}

		if(isWindows()) {
			// On Windows the TIP home and password are quoted but the user ID is not.
			startCmd = "\"" + scriptCmd + ".bat \" " 
					+ "\"" + tipHome + "\"" + " "
					+ userId + " "
					+ "\"" + password + "\"" + " "
					+ startStopParam;
			fullCmd = startCmd;
		} else {
			startCmd = scriptCmd + ".sh " 
					+ quoteForShell(tipHome) + " "
					+ quoteForShell(userId) + " "
					+ quoteForShell(password) + " "
					+ startStopParam;
			fullCmd = startCmd;
		}

		workingDirectory = 
				TKLMV2_ROOT + File.separator + migration + File.separator;

		boolean isSuccess = true;
		// With errors ignored, only a failure to start or read the process throws; a nonzero exit
		// still reaches the end normally.
		boolean ignoreError = true;
		try {
			isSuccess = 
					executeCmd(fullCmd,workingDirectory,logFileName, ignoreError);
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}

	public static String mapV1KeyTypeToV2(String v1KeyType) {

		String v2KeyType = null;
		String methodName = "mapV1KeyTypeToV2";
		debug.entry("migrate", className, methodName, 
				new Object[] {v1KeyType});
		// Substring tests in order: "PublicKey" first, then "PrivateKey". Example: "RSAPrivateKey"
		// maps to PRIVATE_KEY. Any other text, even unrelated text, maps to SYMMETRIC_KEY, and
		// null throws NullPointerException.
		if (v1KeyType.contains("PublicKey")) {
			v2KeyType = ObjectType.ObjectTypes.PUBLIC_KEY.name();
		} else if (v1KeyType.contains("PrivateKey")) {
			v2KeyType = ObjectType.ObjectTypes.PRIVATE_KEY.name();
		} else {
			v2KeyType = ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
		}
		debug.exit("migrate", className, methodName, 
				"V1 type converted to V2 type " + v2KeyType);
		return v2KeyType;

	}	

	/**
	 * startStopDb - Start / Stop the DB2 database based on input param.
	 * Input Parameters are
	 * 1. Migration properties
	 * 2. 0- Start DB or 1- Stop DB
	 * @throws KLMException
	 * */
	public static void startStopDb(MigrationProps props, int startStopParam) throws KLMException  {
		
		String fullCmd = null;
		String startCmd = null;
		int retVal = 0;
		boolean isSuccess = false;
		boolean ignoreError = true;
		String db2Home = null;
		String logFileName = "startstopdb2.log";
		String workingDirectory = null;
		String scriptCmd = null;
		
		String tklmHome = MigrateUtil.TKLMV2_ROOT;
		String db2Install = null;

		// Windows passes the database install location as the home argument; other systems pass
		// the instance owner's home directory.
		if(isWindows()) {
			db2Install = props.getDb2Location();
			db2Home = props.getDb2Location();
		} else {
			db2Install = props.getDbInstOwnerHome();
			db2Home = props.getDbInstOwnerHome();
		}
		workingDirectory = MigrateUtil.TKLMV2_ROOT + File.separator + "migration" + File.separator; 
		String userId = props.getDbInstOwner();
		scriptCmd = MigrateUtil.SCRIPT_DIR + "start_stop_db2";
		
		if(isWindows()) {
			startCmd = "\"" + scriptCmd + ".bat\""
					+ " " + "\"" + tklmHome + "\"" 
					+ "  " + "\"" + db2Home + "\"" + " "
					+ userId + " " +startStopParam ;
			
			fullCmd = startCmd;
		} else {
			// Arguments in order: TKLMV2_ROOT, database home, instance owner and the 0/1 flag.
			// Errors are ignored, so only exec failures throw.
			startCmd = 
					scriptCmd + ".sh " + quoteForShell(tklmHome) + " " + quoteForShell(db2Install) + " " 
					+ quoteForShell(userId) + " "
			+startStopParam ;
			fullCmd = startCmd;
		}

		try {
			isSuccess = 
					executeCmd(fullCmd,workingDirectory,logFileName, ignoreError);
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}
	
	/**
	 *  Find out if the user keystore created in V1 is under the old TIP
	 */	
	public static boolean isUserKeyStoreUnderOldTip(MigrationProps props, KLMKeyStore oldKeyStore) 
			throws KLMException {
		KeyStoreMetaDataEntity v1Keystore = null;
		String v1KeyStorePrefix = null;
		boolean isTipHomeChanged = false;
		String methodName = "isUserKeyStoreUnderOldTip";
		debug.entry("migrate", className, methodName);
		// look up the keystore by the name from the configuration
		v1Keystore = KeyStoreMetaDataEntity.getInstance();
		// When the configuration names a keystore, the result of the database lookup replaces the
		// oldKeyStore argument; otherwise the argument is used as passed.
		if(props.getKeyStoreName() != null) {
			oldKeyStore = 
					v1Keystore.searchByName(props.getKeyStoreName());
		}
		
		// A configured name that is not found in the database throws. No configured name and no
		// keystore returns false.
		if(oldKeyStore == null && props.getKeyStoreName() != null) {
			debug.trace("migrate", className, methodName, 
					"Cannot find the keystore name" + props.getKeyStoreName() +
					"in the database but configuration file points to a keystore");
	       	throw new KLMException("Cannot find the keystore name" + props.getKeyStoreName() +
					"in the database but configuration file points to a keystore");
		} else if (oldKeyStore == null) {
			debug.exit("migrate", className, methodName, 
					"Key store is null. returning false");
			return false;
		}
		
		String v1FullKeyStoreName = oldKeyStore.getKeyStoreLocation();
		String orgTipHome = props.getTipHomeDir();

		debug.trace("migrate", className, methodName, 
				"V1 Key store location=" + v1FullKeyStoreName + 
					" V1 tip Home=" + orgTipHome);
		// The location must be longer than the TIP home to lie under it. A location equal to the
		// home path, or shorter, returns false.
		if(v1FullKeyStoreName.length() <= orgTipHome.length()) {
					debug.exit("migrate", className, methodName, 
							"Key store is store outside of old tip");
				return false;
		} else {
			debug.trace("migrate", className, methodName, 
					"V1 Key store location=" + v1FullKeyStoreName);
			// Example: TIP home "/opt/tip" and location "/opt/tip/ks/a.jks" give the prefix
			// "/opt/tip", which matches, so the method returns true.
			v1KeyStorePrefix = v1FullKeyStoreName.substring(0, orgTipHome.length());
		}

		if(isWindows()) {
			isTipHomeChanged = 
					v1KeyStorePrefix.equalsIgnoreCase(orgTipHome);
		} else {
			isTipHomeChanged = 
					v1KeyStorePrefix.equals(orgTipHome);
		}

		debug.exit("migrate", className, methodName, 
				"keyStoreUnderOldTip=" + isTipHomeChanged);
		return isTipHomeChanged;
	}

	/**
	 *  This function returns the size of a given directory
	 */
	public static long getDirectorySize(File fileObj) {
		String methodName = "getDirectorySize";
		debug.entry("migrate", className, methodName, 
				new Object[] {fileObj.getName()});
		long lengthOfDir = 0; 
		     File[] fileList = fileObj.listFiles();
		     int listLength = 0;
		     // listFiles returns null for a non-directory or an unreadable directory, which then
		     // counts as size 0.
		     if(fileList != null) {
		            listLength = fileList.length;
		     }
		     for(int i=0; i < listLength; i++) {
		            File file = fileList[i];
		            
		            // Subdirectories are summed recursively. Only file lengths are added, so a
		            // tree of empty directories totals 0.
		            if(file.isDirectory()) {
		                   lengthOfDir += getDirectorySize(file);
		            } else {
		                   // add size of this single file.
		                   lengthOfDir += file.length();
		                 }
		     }
		     
		     debug.exit("migrate", className, methodName, 
		    		 "Size of " + fileObj.getName() + "=" + lengthOfDir);
		    return lengthOfDir;
	}
	

	/**
	 *  This function converts the key types defined in TKLMv2 to KMIP based V3 enum
	 */
		public static String KeyToKMIPAlgorithm(String v2KeyType) {
			String v3KeyType = null;
			// The first substring match wins, so the order of these checks matters. Examples:
			// "DESede" gives TRIPLE_DES, and "AES" matches nothing and is returned unchanged.
			if(v2KeyType.contains("RSA")) {
				v3KeyType = AlgorithmType.RSA.name();
			} else if(v2KeyType.contains("DSA")) {
				v3KeyType = AlgorithmType.DSA.name();
			} else if(v2KeyType.contains("DESede")) {
				v3KeyType = AlgorithmType.TRIPLE_DES.name();
			} else if(v2KeyType.contains("EC")) {
				v3KeyType = AlgorithmType.ECDSA.name();
			} else {
				v3KeyType = v2KeyType;
			}
			return v3KeyType;
		}
		
	/**
	 *  This function maps Key States defined in V1 to equivalent V2 key state
	 */
	public static int MapV1StateToV2State(int v1State) {
		int v2State;
		
		String methodName = "mapV1StateToV2State";
		debug.entry("migrate", className, methodName, 
				new Object[] {v1State});
		// -2 and 0 map to UNUSED and -1 maps to UNKNOWN. 1 and 2 pass through, and 3, 4 and 5 all
		// become 3. 6, 7 and 8 map to named constants, and any other value, such as 9, passes
		// through unchanged.
		switch(v1State) {
			case -2:
			case 0:
				v2State = KeyState.UNUSED;
				break;
			case -1:
				v2State = KeyState.UNKNOWN;
				break;
			case 1:
			case 2:
				v2State = v1State;
				break;
			case 3:
			case 4:
				v2State = 3;
				break;
			case 5:
				v2State = 3;
				break;
			case 6:
				v2State = KeyState.COMPROMISED;
				break;
			case 7:
				v2State = KeyState.DESTROYED;
				break;
			case 8:
				v2State = KeyState.DESTROYED_COMPROMISED;
				break;
			default:
				v2State = v1State;
				break;
		};
			
		debug.exit("migrate", className, methodName, 
				"V1 to V2 state v1 state=" + v1State + 
				" v2 state=" + v2State);
		return v2State;
	}

	public static Date getEarlierDate(Date v1Date1, Date v1Date2) {
		String methodName = "getV2date";
		Date returnDate = null;
		debug.entry("migrate", className, methodName, 
				new Object[] {v1Date1, v1Date2});
		
		// Both null returns the current time. One null returns the other date.
		if(v1Date1 == null && v1Date2 == null) {
			returnDate = new Date();
		} else if (v1Date1 == null) {
			returnDate = v1Date2;
		} else if (v1Date2 == null) {
			returnDate = v1Date1;
		} else {
			// both have a date 
			if (v1Date1.compareTo(v1Date2) > 0) {
				returnDate = v1Date2;
			} else {
				returnDate = v1Date1;
			}
		}
		debug.exit("migrate", className, methodName, 
				" returnDate=" + returnDate);
		return returnDate;
	}

}
