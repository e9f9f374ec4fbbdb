/*
 * Forwards backup, restore, listing, deletion and status queries to the provider held in spi, one
 * call per method. Every method passes on the caller's KLMUserSession. Nothing is kept here beyond
 * the provider reference, so progress and result queries depend entirely on what the provider
 * tracks.
 */
package com.ibm.tklm.server.api;

import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.BackupServiceSpi;

import java.util.Collection;
import java.util.Date;

/**
 * Service front over BackupServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class BackupService implements KLMService {

	private BackupServiceSpi spi;

	/**
	 * Package-private constructor: only this package can create the service and pick its provider,
	 * and nothing checks it for null.
	 */
	BackupService(BackupServiceSpi spi) {
		this.spi = spi;
	}

	/**
	 * The password, a null replica flag and the int result all pass through untouched; this class
	 * neither checks nor interprets them.
	 */
	public int backup(KLMUserSession user, String description, String backupDir, String databaseBackupDirectory, String password, Boolean replica) throws KLMException {
		return spi.backup(user, description, backupDir, databaseBackupDirectory, password, replica);
	}

	public int getBackupProgress(KLMUserSession user) throws KLMException {
		return spi.getBackupProgress(user);
	}

	/**
	 * backupId and restoreId are handed over as given; matching them to a run is left to the
	 * provider.
	 */
	public int getBackupResult(KLMUserSession user, String backupId) throws KLMException {
		return spi.getBackupResult(user, backupId);
	}

	public boolean isBackupRunning(KLMUserSession user) throws KLMException {
		return spi.isBackupRunning(user);
	}

	public int restore(KLMUserSession user, String backupFilePath, String password) throws KLMException {
		return spi.restore(user, backupFilePath, password);
	}

	public int getRestoreProgress(KLMUserSession user) throws KLMException {
		return spi.getRestoreProgress(user);
	}

	public int getRestoreResult(KLMUserSession user, String restoreId) throws KLMException {
		return spi.getRestoreResult(user, restoreId);
	}

	public boolean isRestoreRunning(KLMUserSession user) throws KLMException {
		return spi.isRestoreRunning(user);
	}

	public Collection<Backup> listBackups(KLMUserSession user, String backupDir) throws KLMException {
		return spi.listBackups(user, backupDir);
	}

	/**
	 * Returns nothing, so a failed deletion can only be reported through a KLMException from the
	 * provider.
	 */
	public void delete(KLMUserSession user, String backupFilePath) throws KLMException {
		spi.delete(user, backupFilePath);
	}

	public String getBackupFileName(KLMUserSession user) throws KLMException {
		return spi.getBackupFileName(user);
	}

	public String getRestoreFileName(KLMUserSession user) throws KLMException {
		return spi.getRestoreFileName(user);
	}

	public boolean existKeyCertWithNoBackup(KLMUserSession user) throws KLMException {
		return spi.existKeyCertWithNoBackup(user);
	}

	public Date getLastBackupDate(KLMUserSession user) throws KLMException {
		return spi.getLastBackupDate(user);
	}
}
