/*
 * Exposes backup and restore operations as a WebSphere runtime collaborator. The constructor
 * fetches a BackupService from ServiceFactory, and almost every method forwards its arguments to
 * the matching service method with a null user session. Two methods do not touch the service:
 * listBackups goes through a helper, and getBackupKeyCertBeforeServing reads configuration
 * directly.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMBackup;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.mbean.helper.BackupServiceMBeanHelper;
import com.ibm.tklm.server.mbeans.BackupServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Collection;
import java.util.Date;

public class BackupServiceMBeanImpl  extends RuntimeCollaborator implements BackupServiceMBean {
	/**
	 * Assigned once in the constructor and read by nearly every method, so it must not be null
	 * once construction succeeds.
	 */
	private BackupService backupService = null;

	/**
	 * Constructor
	 * 
	 * @throws KLMException
	 */
	public BackupServiceMBeanImpl() throws KLMException {
		// A KLMException here aborts construction; MBeansServlet creates this class by reflection,
		// wraps the failure in a KLMException and logs that activation failed.
		backupService = ServiceFactory.getBackupService();
	}

	public int backup(String fileName, String password, String keyPassword,
			String dataKeyPassword, Boolean keyCertBackup) throws KLMException {
		// The null cast to KLMUserSession gives the session argument a static type; the same
		// pattern repeats in each delegating method below.
		return backupService.backup((KLMUserSession) null, fileName, password, keyPassword, dataKeyPassword, keyCertBackup);
	}

	public boolean isBackupRunning() throws KLMException {
		return backupService.isBackupRunning((KLMUserSession) null);
	}

	public int getBackupProgress() throws KLMException {
		return backupService.getBackupProgress((KLMUserSession) null);
	}

	public int getBackupResult(String errorOption) throws KLMException {
		return backupService.getBackupResult((KLMUserSession) null, errorOption);
	}

	public int restore(String fileName, String password) throws KLMException {
		return backupService.restore((KLMUserSession) null, fileName, password);
	}

	public boolean isRestoreRunning() throws KLMException {
		return backupService.isRestoreRunning((KLMUserSession) null);
	}

	public int getRestoreProgress() throws KLMException {
		return backupService.getRestoreProgress((KLMUserSession) null);
	}

	public int getRestoreResult(String errorOption) throws KLMException {
		return backupService.getRestoreResult((KLMUserSession) null, errorOption);
	}

	public Collection<KLMBackup> listBackups(String backupLocation)
			throws KLMException {
		// Unlike the other methods, this builds a new BackupServiceMBeanHelper on each call and
		// does not use backupService.
		return new BackupServiceMBeanHelper().listBackups(backupLocation);
	}

	public String getBackupFileName() throws KLMException {
		return backupService.getBackupFileName((KLMUserSession) null);
	}

	public String getRestoreFileName() throws KLMException {
		return backupService.getRestoreFileName((KLMUserSession) null);
	}

	public void delete(String fileName) throws KLMException {
		backupService.delete((KLMUserSession) null, fileName);
	}
	
	public boolean existKeyCertWithNoBackup() throws KLMException {
		return backupService.existKeyCertWithNoBackup((KLMUserSession) null);
	}
	
	public boolean getBackupKeyCertBeforeServing() throws KLMException {
		// The cast assumes the stored value is a String; any other type throws ClassCastException.
		String property = (String) Config.getInstance().get("backup.keycert.before.serving");
		// Defaults to true: only the text "false", in any letter case, turns it off. For example
		// "FALSE" returns false, while "no" or a missing key returns true.
		if (property != null && property.equalsIgnoreCase("false"))
			return false;
		return true;
	}
	
	public Date getLastBackupDate() throws KLMException {
		return backupService.getLastBackupDate((KLMUserSession) null);
	}

}
