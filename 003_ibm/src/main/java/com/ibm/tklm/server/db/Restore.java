/*
 * Restores the key-manager database from a backup by running a restore script: a batch file
 * launched through db2cmd on Windows, and a shell script on other systems. Before the script runs,
 * it saves the first multi-master instance row, read either through a caller-supplied connection
 * or through the data store. Database name, admin, install directory and home come from the TIP
 * properties, and each missing value fails with its own exception type. After a successful run
 * started without a connection, the saved instance row is written back with the local host name.
 * ConnectionFactory.restrictAccess is lowered only around database access and is reset to true in
 * finally blocks.
 */
package com.ibm.tklm.server.db;

import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.tklm.common.config.KerberosConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.RestoreException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceEntity;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class Restore {


	/**
	 * Created lazily by getInstance on first use and then returned for every later call.
	 */
	private static Restore theInstance = null;
	
	

	/**
	 * Default Constructor
	 * 
	 */
	private Restore() {
	}

	/**
	 * Get singleton instance
	 * 
	 * @return singleton instance
	 */
	public static Restore getInstance() {
		if (theInstance == null) {
			theInstance = new Restore();
		}

		return theInstance;
	}

	private static final String className = Restore.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Keys looked up in the TIP properties; note that the install-directory constant holds the key
	 * DB2_INSTALL_DIRECTORY, not its own name.
	 */
	private static String TKLM_DB_NAME = "TKLM_DB_NAME";
	private static String TKLM_DB_ADMIN = "TKLM_DB_ADMIN";
	private static String TKLM_DB_INSTALL_DIR = "DB2_INSTALL_DIRECTORY";
	private static String TKLM_DB_HOME = "TKLM_DB_HOME";

	/**
	 * Unpacks the backup item into directory, timestamp and rollforward stop time and passes no
	 * connection, so the data store path is used.
	 */
	public void restore(KLMBackupDatabaseItem backupDatabaseItem)
			throws RestoreException {
		restore( backupDatabaseItem.getBackupDirectoryPath(), backupDatabaseItem.getBackupTimestamp(), backupDatabaseItem.getRollforwardStopTime());
	}

	public void restore( String backupDirectoryPath, String backupTimeStamp, String rollforwardStoptime)
			throws RestoreException
	{
		restore(backupDirectoryPath, backupTimeStamp, rollforwardStoptime, null);
	}
	
	/**
	 * A null conn makes the method read and later rewrite the instance row through the data store.
	 * A non-null conn is used only to read that row, and nothing is written back after the
	 * restore.
	 */
	public void restore(String backupDirectoryPath, String backupTimeStamp, String rollforwardStoptime, Connection conn)
			throws RestoreException {

		final String methodName = "restore";
		debug.entry("klmstoreapi", className, "restore");
		
		KMTMultiMasterInstance instance = null;
		DataStoreLocal ds = null;
		
		try
		{
			// Access restriction is lifted so the instance table can be read, and the finally
			// block puts it back even if the read throws.
			ConnectionFactory.restrictAccess = false;
			Collection<KMTMultiMasterInstance>allInstances = null;
			if (conn != null)
			{
				allInstances = MultiMasterInstanceEntity.getInstance().getAll(conn);
			}
			else
			{
				ds = BackupRestoreUtils.getDataStore();
				allInstances = ds.getAllInstanceEntries();
			}
			debug.trace("klmstoreapi", className, methodName, "allInstances=" + allInstances);
			// Only the first instance returned is kept; a null or empty collection leaves instance
			// null, which skips the write-back after the restore.
			if (allInstances != null &&  allInstances.size() > 0)
			{
				Iterator<KMTMultiMasterInstance>itObj = allInstances.iterator();
				instance = itObj.next();			
			}
		}
		catch (Exception e)
		{
			// Any failure reading instances stops the restore before any script runs, reported as
			// type 3 with the cause attached.
			RestoreException re = new  RestoreException("CTGKM0850E", e);
			re.setExceptionType(3);
			throw re;
		}
		finally
		{
			ConnectionFactory.restrictAccess = true;
		}
		debug.trace("klmstoreapi", className, methodName, "instance=" + instance);
		String databaseName = null;
		String dbInstance = null;
		String dbInstallDir = null;
		String dbInstanceHome = null;
		String dbInstallDirFixed = null;
		try {
			// Read the database settings from the TIP properties
			Properties props = TKLMUtil.getTipProperties();
			databaseName = props.getProperty(TKLM_DB_NAME);
			dbInstance = props.getProperty(TKLM_DB_ADMIN);
			dbInstallDir = props.getProperty(TKLM_DB_INSTALL_DIR);
			dbInstanceHome = props.getProperty(TKLM_DB_HOME);
			
		} catch (Exception Ex) {	
			// Raised as type 5 without the underlying exception attached.
			RestoreException re = new  RestoreException("CTGKM0806E");
			re.setExceptionType(5);
			throw re;
		}

		// Passed as a bare file name as the first argument of the restore script on both
		// platforms.
		String logFile = "db2restore.log";
		
		// Settings are checked in a fixed order: name (type 0), admin (type 4), then the
		// platform-specific one. The first missing one raises CTGKM0807E with its key as the
		// token.
		if ( databaseName == null )
		{
			RestoreException re = new  RestoreException("CTGKM0807E",new Object[]{TKLM_DB_NAME});
			re.setExceptionType(0);
			throw re;
		}
		debug.trace("klmstoreapi", className, methodName,
				"databaseName=" + databaseName);
		
		if (dbInstance == null) {
			RestoreException re = new  RestoreException("CTGKM0807E",new Object[]{TKLM_DB_ADMIN});
			re.setExceptionType(4);
			throw re;
		}
		debug.trace("klmstoreapi", className, methodName,
				"dbInstance=" + dbInstance);
		
		
		
		// Windows requires the install directory (type 7) and other systems require the instance
		// home (type 8); the setting for the other platform is never checked.
		if (System.getProperty("os.name").startsWith("Windows")) {	
			if (dbInstallDir == null) {
				RestoreException re = new  RestoreException("CTGKM0807E",new Object[]{TKLM_DB_INSTALL_DIR});
				re.setExceptionType(7);
				throw re;
			}
			// db2cmd lives in the BIN directory of the DB2 install
			dbInstallDirFixed = dbInstallDir + "\\" + "BIN";
			// For example, an install directory of C:\DB2 gives C:\DB2\BIN, where db2cmd is then
			// invoked.
			debug.trace("klmstoreapi", className, methodName,
					"dbInstallDirFixed=" + dbInstallDirFixed);
		} else 
		{
			if (dbInstanceHome == null) {
				RestoreException re = new  RestoreException("CTGKM0807E",new Object[]{TKLM_DB_HOME});
				re.setExceptionType(8);
				throw re;
			}
			debug.trace("klmstoreapi", className, methodName,
					"dbInstanceHome=" + dbInstanceHome);
		}

		

		String backupFilePath = null;
		
		try{
			// Maps the caller's directory to the actual backup location; a data store error is
			// rethrown with the same message id and tokens.
			backupFilePath = BackupRestoreUtils.resolveDatabaseBackupDirectoryPath(backupDirectoryPath);
		} catch (TklmDataStoreException e1) {
			throw new RestoreException(e1.getMessageID(), e1.getTokens());
		}

		if (backupFilePath == null) {
			RestoreException re = new  RestoreException("CTGKM0808E");
			re.setExceptionType(1);
			throw re;
		}

		debug.trace("klmstoreapi", className, methodName,
				"Restore files from backupFilePath=" + backupFilePath);

		// The timestamp is required (type 9), but a null rollforward stop time is not rejected and
		// ends up as the text "null" in the script arguments.
		if (backupTimeStamp == null) {
			RestoreException re = new  RestoreException("CTGKM0809E");
			re.setExceptionType(9);
			throw re;
		}

		String scriptExtension = null;
		String scriptToExecute = null;
		String cmdToExecute = null;
		
		String db2ServicePrincipal = "";
		
		// The principal stays an empty string unless Kerberos is configured, and it is always
		// passed as the last Unix script argument.
		if (PropertyChecker.isKerberosConfigured()) {
			KerberosConfig krbConfig = TKLMUtil.getKerberosConfig(true);
			try {
				db2ServicePrincipal = (String) krbConfig.get("kerberos.db2ServicePrincipal");
			} catch (KLMException e) {
				RestoreException re = new  RestoreException("CTGKM3566E", e);
				re.setExceptionType(3);
				throw re;
			}		
		}
		if (System.getProperty("os.name").startsWith("Windows")) {
			scriptExtension = ".bat";
			scriptToExecute = TKLMUtil.TKLM_ROOT + "\\BIN\\DB\\dbtklmrestore"+ scriptExtension;
			// The quoted path always ends with a backslash before the closing quote. C:\bk\ is
			// closed with a bare quote, while C:\bk gets a backslash and quote, so both become
			// C:\bk\" followed by a space.
			char      lastChar = backupFilePath.charAt(backupFilePath.length() - 1);
			String padSlash = null;
			if (lastChar == '\\')
			{
				padSlash = "\" ";
			}
			else
			{
				padSlash = "\\\" ";
			}
			// The Windows command is a single string parsed by cmd. A backup path, timestamp or
			// stop time containing any character listed in hasCmdMetaChars aborts with type 3
			// before anything runs.
			if (hasCmdMetaChars(backupFilePath) || hasCmdMetaChars(backupTimeStamp) || hasCmdMetaChars(rollforwardStoptime))
			{
				RestoreException re = new  RestoreException("CTGKM0850E");
				re.setExceptionType(3);
				throw re;
			}
			// Runs db2cmd from the BIN directory, which runs the batch script with these
			// arguments: log file, admin, database name, quoted backup path, timestamp and stop
			// time.
			cmdToExecute = "cmd /c \"\"" + dbInstallDirFixed + "\\" + "db2cmd\" /w /c /i \\\"" + scriptToExecute + "\\\" " + logFile + " " + dbInstance + " " + databaseName  + " \\\"" + backupFilePath + padSlash+ backupTimeStamp + " " + rollforwardStoptime+"\"";
			debug.trace("klmstoreapi", className, methodName,
					 "cmdToExecute(Windows) =" + cmdToExecute);
		} else {
			scriptExtension = ".sh";
			scriptToExecute = TKLMUtil.TKLM_ROOT + "/bin/db/dbtklmrestore"+ scriptExtension;
			// On Unix this string is only traced; the process is started from cmdArray. The
			// argument order there is: log, admin, database name, home, backup path, timestamp,
			// admin again, stop time, principal.
			cmdToExecute = scriptToExecute + " " + logFile + " " + dbInstance + " " + databaseName + " " + dbInstanceHome + " " + backupFilePath + " " + backupTimeStamp + " " + dbInstance + " " + rollforwardStoptime + " " + db2ServicePrincipal;
			debug.trace("klmstoreapi", className, methodName,
					"cmdToExecute(Unix) =" + cmdToExecute);
		}
		
		Runtime rt = Runtime.getRuntime();
		
		
		BufferedReader br = null;
		String outputString = null;
		StringBuffer outputBuff = new StringBuffer("");
		String newline = System.getProperty("line.separator");
		
		// The script and its arguments are passed as separate parameters to the shell
		String[] cmdArray = new String[] {
				"/bin/sh",
				"-c",
				"set -f; \"$0\" $@",
				scriptToExecute,
				logFile,
				String.valueOf(dbInstance),
				String.valueOf(databaseName),
				String.valueOf(dbInstanceHome),
				String.valueOf(backupFilePath),
				String.valueOf(backupTimeStamp),
				String.valueOf(dbInstance),
				String.valueOf(rollforwardStoptime),
				String.valueOf(db2ServicePrincipal) };
		
		
		// Both start at -1, so the restore counts as successful only if the process exits with 0
		// and some stdout line contains "Return=0".
		int retValFromScript = -1;
		int retValFromProcess = -1;
		try {
			// The working directory is applied only to the Unix process; the Windows command runs
			// without one.
			File workingDir = new File( TKLMUtil.TKLM_ROOT + "/restore/" );
			Process proc = null;
			if (System.getProperty("os.name").startsWith("Windows")) {	
				proc = rt.exec(cmdToExecute);
			}
			else
			{
				proc = rt.exec(cmdArray, null, workingDir);
			}
			InputStream in = proc.getInputStream();
			InputStream err = proc.getErrorStream();

			br = new BufferedReader(new InputStreamReader(in));
			// Stdout is read to the end before stderr is touched. Any line containing the
			// substring "Return=0" marks the script as successful.
			outputString = br.readLine();
			while (outputString != null) {
				if (outputString.contains("Return=0") )
				{
					retValFromScript = 0;
				}

				outputBuff = outputBuff.append(newline).append(outputString);
				outputString = br.readLine();				
			}
			
			br.close();
			// The buffer is cleared so that stderr lines are collected on their own.
			outputBuff = new StringBuffer ("");
			
			br = new BufferedReader(new InputStreamReader(err));			
			outputString = br.readLine();
			while (outputString != null) {
				outputBuff = outputBuff.append(newline).append(outputString);
				outputString = br.readLine();				
			}
			br.close();
			// The exit code is awaited only after both output streams have reached end of file.
			retValFromProcess = proc.waitFor();

		} catch (Exception e) {
			RestoreException re = new  RestoreException("CTGKM0850E", e);
			re.setExceptionType(3);
			throw re;
		} 
		if (retValFromProcess == 0 && retValFromScript == 0 )
		{
			// Restore the instance info
			if (instance != null)
			{
				try
				{
					ConnectionFactory.restrictAccess = false;
					// All instance rows are deleted and the saved one is re-created with the local
					// host name. This happens only on the data store path; ds is non-null exactly
					// when conn was null.
					if (conn == null)
					{
						ds.deleteAllInstanceEntries();
						instance.setIpHostname(InetAddress.getLocalHost().getHostName());
						ds.createInstanceEntry(instance);
					}
				}
				catch (Exception e)
				{
					RestoreException re = new  RestoreException("CTGKM0850E", e);
					re.setExceptionType(3);
					throw re;
				}
				finally
				{
					ConnectionFactory.restrictAccess = true;
				}
			}
			
			debug.exit("klmstoreapi", className, methodName,
					"Restore done successfully.");
		}

		else {
			// A non-zero exit code or a missing "Return=0" marker is reported as type 3 with no
			// cause attached.
			RestoreException re = new  RestoreException("CTGKM0850E");
			re.setExceptionType(3);
			throw re;


		}

	}

	/**
	 * Returns true if any character is one of & | < > ^ " % CR or LF; a null value counts as
	 * having none, so a null stop time passes.
	 */
	private static boolean hasCmdMetaChars(String value) {
		if (value == null) {
			return false;
		}
		for (char c : value.toCharArray()) {
			if ("&|<>^\"%\r\n".indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unpacks a manifest file entry into path, backup timestamp and rollforward stop timestamp,
	 * with no connection.
	 */
	public void restore(FileType metadataItem)
			throws RestoreException {

		restore(metadataItem.getPath(), metadataItem.getBackupTimestamp(), metadataItem.getRollforwardStopTimestamp());
		
	}

}
