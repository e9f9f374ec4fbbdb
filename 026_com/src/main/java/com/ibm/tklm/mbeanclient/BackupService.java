package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMBackup;

import java.util.Collection;
import java.util.Date;

/**
 * A client for BackupService MBean.
 */

public class BackupService extends MBeanClient {
	private static final String SERVICE_NAME = "BackupService";
	private static BackupService client;

	// private constructor
	private BackupService() throws KLMException {
		super(SERVICE_NAME);
	}

	/**
	 * Singleton instance.
	 * 
	 * @return an instance of BackupService
	 * @throws KLMException
	 */
	public static BackupService getInstance() throws KLMException {
		if (client == null) {
			client = new BackupService();
		}
		return client;
	}

	/**
	 * List backups
	 * 
	 * @param backupDirectory
	 *            the operation which lists current backup files in the system
	 * @return collection of backup information
	 * @throws KLMException
	 */
	public Collection<KLMBackup> listBackups(String backupDirectory)
			throws KLMException {
		final String opName = "listBackups";
		// The remote operation is selected by name plus these type names, so they must stay in
		// step with params.
		final String[] signature = { "java.lang.String" };
		final Object[] params = { backupDirectory };
		Object result = invoke(opName, params, signature);
		// Unchecked cast; element types are not verified here, so a wrong element type surfaces
		// only when the caller reads it.
		return (Collection<KLMBackup>) result;
	}

	/**
	 * Backup
	 * 
	 * @param description a simple backup description
	 * @param backupDirectory the directory to store different backups
	 * @param databaseBackupDirectory set the user provided backup directory
	 * @param password password to encrypt the backup file with. It must be
	 *            provided by the user during the restore.
	 * @param replica whether this is a replica backup
	 * @return the backup task id
	 * @throws KLMException
	 */
	public int backup(String description, String backupDirectory, String databaseBackupDirectory,
                      String password, Boolean replica) throws KLMException {
		final String opName = "backup";
		// Five types ending in java.lang.Boolean; the four-argument overload sends the same
		// signature, so both reach one remote operation.
		final String[] signature = { "java.lang.String", "java.lang.String", 
                                     "java.lang.String", "java.lang.String", "java.lang.Boolean" };
		final Object[] params = { description, backupDirectory, databaseBackupDirectory, password, replica };
		Object result = invoke(opName, params, signature);
        // Unboxing throws NullPointerException if the operation returns null, and
        // ClassCastException if it returns anything other than Integer.
        return ((Integer)result).intValue();
}

	public int backup(String description, String backupDirectory, String databaseBackupDirectory,
				  String password) throws KLMException {
		final String opName = "backup";
		// Keeps the Boolean type even without a replica argument, because the remote operation
		// takes five parameters.
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.Boolean" };
		// The literal false is autoboxed to Boolean.FALSE, so this overload always requests a
		// non-replica backup.
		final Object[] params = { description, backupDirectory, databaseBackupDirectory, password, false };
		Object result = invoke(opName, params, signature);
		return ((Integer)result).intValue();
	}

	/**
	 * Restore
	 * 
	 * @param backupFilePath
	 *            the path of restore file
	 * @param password
	 *            password to decrypt the backup file with. It must be the value
	 *            that was set with during backup operations.
	 * @return the restore task id
	 * @throws KLMException
	 */
	public int restore(String backupFilePath, String password)
			throws KLMException {
		// The int task id returned here must be turned into a String before it is passed to
		// getRestoreResult.
		final String opName = "restore";
		final String[] signature = { "java.lang.String", "java.lang.String" };
		final Object[] params = { backupFilePath, password };
		Object result = invoke(opName, params, signature);
		return ((Integer)result).intValue();
	}

	/**
	 * Return <code>true</code> if backup is running; <code>false</code>
	 * otherwise
	 * 
	 * @return true or false if a backup task is running
	 * @throws KLMException
	 */
	public boolean isBackupRunning() throws KLMException {
		final String opName = "isBackupRunning";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		// A null result fails on unboxing rather than reading as false.
		return ((Boolean)result).booleanValue();
	}

	/**
	 * Retrieve the backup progress percentage
	 * 
	 * @return progress
	 * @throws KLMException
	 */
	public int getBackupProgress() throws KLMException {
		final String opName = "getBackupProgress";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		// Passed through as received; no 0 to 100 range check is done here.
		return ((Integer)result).intValue();
	}

	/**
	 * Retrieve the result (integer) for the specified backup task id
	 * 
	 * @param backupTaskId
	 *            Backup task id you would like to poll the result for
	 * @return backup result
	 * @throws KLMException
	 */
	public int getBackupResult(String backupTaskId) throws KLMException {
		final String opName = "getBackupResult";
		final String[] signature = { "java.lang.String" };
		// Takes the task id as a String, although backup returns it as an int.
		final Object[] params = { backupTaskId };
		Object result = invoke(opName, params, signature);
		return ((Integer)result).intValue();
	}

	/**
	 * Return <code>true</code> if restore is running; <code>false</code>
	 * otherwise
	 * 
	 * @return true or false if a restore task is running
	 * @throws KLMException
	 */
	public boolean isRestoreRunning() throws KLMException {
		final String opName = "isRestoreRunning";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		return ((Boolean)result).booleanValue();
	}

	/**
	 * Retrieve the restore progress percentage
	 * 
	 * @return progress
	 * @throws KLMException
	 */
	public int getRestoreProgress() throws KLMException {
		final String opName = "getRestoreProgress";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		return ((Integer)result).intValue();
	}

	/**
	 * Return the result (integer) for the specified restore task id
	 * 
	 * @param restoreTaskId
	 *            Restore task id you would like to poll the result for
	 * @return restore result
	 * @throws KLMException
	 */
	public int getRestoreResult(String restoreTaskId) throws KLMException {
		final String opName = "getRestoreResult";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { restoreTaskId };
		Object result = invoke(opName, params, signature);
		return ((Integer)result).intValue();
	}

	/**
	 * Retrieve the backup file name after successful backup
	 * 
	 * @return backup file name
	 * @throws KLMException
	 */
	public String getBackupFileName() throws KLMException {
		final String opName = "getBackupFileName";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		// A null result is returned as null.
		return ((String) result);
	}
	
	/**
	 * Retrieve the restore file name after successful restore
	 * 
	 * @return retrieve successful restore file name
	 * @throws KLMException
	 */
	public String getRestoreFileName() throws KLMException {
		final String opName = "getRestoreFileName";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		return ((String) result);
	}

	/**
	 * Delete backup file from the directory
	 * 
	 * @param backupFilePath
	 *            backup file path
	 * @throws KLMException
	 */
	public void delete(String backupFilePath) throws KLMException {
		final String opName = "delete";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { backupFilePath };
		// Any return value of the operation is discarded.
		invoke(opName, params, signature);
	}
	
	/**
	 * Get last backup info
	 * 
	 * @return a KLMBackup object
	 * @throws KLMException
	 */
	public KLMBackup getLastBackupInfo() throws KLMException {
		final String opName = "getLastBackupInfo";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		// Null passes through the cast unchanged.
		return (KLMBackup)result;
	}
	
	/**
	 * Check if any key/cert has been added/modified since last backup
	 * 
	 * @return a boolean
	 * @throws KLMException
	 */
	public boolean existKeyCertWithNoBackup() throws KLMException {
		final String opName = "existKeyCertWithNoBackup";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		return ((Boolean)result).booleanValue();
	}
	
	/**
	 * Get last backup date
	 * 
	 * @return a Date object
	 * @throws KLMException
	 */
	public Date getLastBackupDate() throws KLMException {
		final String opName = "getLastBackupDate";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		// Null passes through the cast unchanged, as for the other object-returning queries.
		return (Date)result;
	}
	
	/**
	 * Whether keys and certificates must be backed up before they are served
	 * 
	 * @return a boolean
	 * @throws KLMException
	 */
	public boolean getBackupKeyCertBeforeServing() throws KLMException {
		final String opName = "getBackupKeyCertBeforeServing";
		final String[] signature = null;
		final Object[] params = null;
		Object result = invoke(opName, params, signature);
		return ((Boolean) result).booleanValue();
	}
}
