/*
 * Defines the delete, restore and backup steps for a backup file in a directory. The overloads
 * differ only in the isStandalone flag, backupDatabase returns a String to the caller, and every
 * failure surfaces as KLMException.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.tklm.common.exception.KLMException;

/**
 * A cross-version database backup provider, loaded by class name.
 */
public interface IDBBackupV2V {

	public void deleteDataFromTables(String restoreDir, String restoreFile,
			String klmVersion, boolean isStandalone) throws KLMException;

	public void restoreDatabase(String restoreDir, String restoreFile,
			String klmVersion, boolean isStandalone) throws KLMException;

	public void restoreDatabase(String restoreDir, String restoreFile,
			String klmVersion) throws KLMException;

	public String backupDatabase(String backupdir, String backupFile) throws KLMException;

	public String backupDatabase(String backupdir, String backupFile, boolean isStandalone) throws KLMException;
}
