/*
 * Contract a backup provider implements: starting a backup or a restore, polling its progress,
 * fetching its result by id and asking whether one is running, plus listing, deleting and naming
 * backup files and reporting backup state. Unlike the other provider contracts here, it is an
 * interface and does not extend KLMService. Every method takes the caller's session and may throw
 * KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import java.util.Collection;
import java.util.Date;

/**
 * Provider side of BackupService: backup and restore.
 */
public interface BackupServiceSpi{

	/**
	 * replica is a boxed Boolean, so callers can pass null as well as true or false.
	 */
	public int backup(KLMUserSession user, String description, String backupDir, String databaseBackupDirectory, String password, Boolean replica) throws KLMException;

	public int getBackupProgress(KLMUserSession user) throws KLMException;

	public int getBackupResult(KLMUserSession user, String backupId) throws KLMException;

	public boolean isBackupRunning(KLMUserSession user) throws KLMException;

	public int restore(KLMUserSession user, String backupFilePath, String password) throws KLMException;

	public int getRestoreProgress(KLMUserSession user) throws KLMException;

	public int getRestoreResult(KLMUserSession user, String restoreId) throws KLMException;

	public boolean isRestoreRunning(KLMUserSession user) throws KLMException;

	public Collection<Backup> listBackups(KLMUserSession user, String backupDir) throws KLMException;

	public void delete(KLMUserSession user, String backupFilePath) throws KLMException;

	public String getBackupFileName(KLMUserSession user) throws KLMException;

	public String getRestoreFileName(KLMUserSession user) throws KLMException;

	public boolean existKeyCertWithNoBackup(KLMUserSession user) throws KLMException;

	public Date getLastBackupDate(KLMUserSession user) throws KLMException;
}
