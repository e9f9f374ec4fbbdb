/*
 * Exposes backup and restore for management, each with its own running flag, progress, result and
 * file name getters; the result getters take an error option string.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMBackup;

import java.util.Collection;
import java.util.Date;

public interface BackupServiceMBean {

	/**
	 * The three passwords are plain Strings and keyCertBackup is a boxed Boolean, so null is legal
	 * at the call site; an int comes back.
	 */
	public int backup(String fileName, String password, String keyPassword, String dataKeyPassword, Boolean keyCertBackup) throws KLMException;

	public boolean isBackupRunning() throws KLMException;

	public int getBackupProgress() throws KLMException;

	public int getBackupResult(String errorOption) throws KLMException;

	public int restore(String fileName, String password) throws KLMException;

	public boolean isRestoreRunning() throws KLMException;

	public int getRestoreProgress() throws KLMException;

	public int getRestoreResult(String errorOption) throws KLMException;

	public Collection<KLMBackup> listBackups(String backupLocation) throws KLMException;

	public String getBackupFileName() throws KLMException;

	public String getRestoreFileName() throws KLMException;

	public void delete(String fileName) throws KLMException;

	public boolean existKeyCertWithNoBackup() throws KLMException;

	public boolean getBackupKeyCertBeforeServing() throws KLMException;

	public Date getLastBackupDate() throws KLMException;
}
