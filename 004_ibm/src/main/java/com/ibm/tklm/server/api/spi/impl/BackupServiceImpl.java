/*
 * Exposes backup, restore, listing and deletion of backup files, each behind a permission check
 * through the AuthorizationService obtained at construction. The real work goes to the
 * BackupHandler and RestoreHandlerAdapter singletons. This class adds path checks, audit events
 * and the removal of a temporary property from the config file. Backup and restore record an audit
 * event on success or on KLMException. After a successful run, both remove
 * tklm.backupkey.enc.password from the properties file on disk and reload Config. Paths given to
 * restore, listBackups and delete must lie inside the data folder, or CTGKM0901E is thrown.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.sklm.server.migrate.backup.BackupHandler;
import com.ibm.sklm.server.migrate.backup.RestoreCompatibilityResolver;
import com.ibm.sklm.server.migrate.backup.RestoreHandlerAdapter;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.BackupServiceSpi;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class BackupServiceImpl implements BackupServiceSpi {

	private static final String CLASS_NAME = BackupServiceImpl.class.getName();
	/**
	 * Shared by all instances and may be null, in which case auditSuccess and auditFailure return
	 * without recording anything.
	 */
	private static Audit audit = APIUtil.getAudit();
	private static KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Bundle fixed to Locale.US and used only to format debug trace text; each thrown KLMException
	 * carries the message id and arguments, not the formatted string.
	 */
	private PropertyResource resource = null;
	private static final String CTGKM0901E = "CTGKM0901E"; //$NON-NLS-1$
	private static final String CTGKM0902E = "CTGKM0902E"; //$NON-NLS-1$
	private AuthorizationService authService;
	
	/**
	 * Construction fails if no AuthorizationService can be obtained, so every public method can
	 * rely on authService being set.
	 */
	public BackupServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages."); //$NON-NLS-1$
		resource.setLocale(Locale.US);
		try {
			authService = ServiceFactory.getAuthorizationService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "BackupServiceImpl()", ex);
			throw ex;
		}
	}
	
	/**
	 * Runs the backup through BackupHandler with a null first argument, then strips the temporary
	 * property and audits, using the path reported by getBackupFileName, which repeats the Backup
	 * permission check.
	 */
	@Override
	public int backup(KLMUserSession user, String description,
			String backupDir, String databaseBackupDirectory, String password, Boolean replica) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "backup"); //$NON-NLS-1$ //$NON-NLS-2$
		// The permission check is outside the try, so a denied caller produces no audit event.
		authService.checkPermission(user, KLMOperation.Backup, null);
		try {
			int result = BackupHandler.getInstance().backup(null, description, backupDir, databaseBackupDirectory, password, replica);
			// Cleanup runs only when BackupHandler returns normally; a KLMException from the
			// backup skips it and goes straight to the failure audit.
			cleanAllTemporaryAddedProperties();
			
			// A result of 2 audits with the localized CTGKM0916W text as the message; any other
			// value audits with the plain "backup" message, and the result is returned unchanged
			// either way.
			if(result == 2) {
				auditSuccess("create", resource.getString("CTGKM0916W"), getBackupFileName(user)); //$NON-NLS-1$
			} else {
				auditSuccess("create", "backup", getBackupFileName(user)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			debug.exit("klmapi", CLASS_NAME, "backup"); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} catch (KLMException e) {
			// The file name for the failure event comes from getBackupFileName, which checks
			// permission again; if that call throws, its exception propagates instead of e.
			auditFailure("create", "backup", getBackupFileName(user), e); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		}
	}
	
	/**
	 * Rewrites the config file without the tklm.backupkey.enc.password entry, then reloads Config
	 * so the in-memory settings match the file.
	 */
	private void cleanAllTemporaryAddedProperties() throws KLMException {
		deletePropertyInConfig("tklm.backupkey.enc.password");
		Config.getInstance().reload();
	}
	
	@Override
	public int getBackupProgress(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup, null);
		
		return BackupHandler.getInstance().getProgress();
	}
	
	@Override
	public int getBackupResult(KLMUserSession user, String backupId) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup, null);
		
		return BackupHandler.getInstance().getResult(backupId);
	}
	
	@Override
	public boolean isBackupRunning(KLMUserSession user) throws KLMException {
		// Checks Backup_IsRunning rather than Backup, so this status query is gated separately
		// from starting a backup.
		authService.checkPermission(user, KLMOperation.Backup_IsRunning, null);
		
		return BackupHandler.getInstance().isRunning();
	}
	
	/**
	 * Rejects paths outside the data folder, then delegates to RestoreHandlerAdapter with a null
	 * first argument, audits success and removes the temporary property. The containment check
	 * throws inside the try, so a rejected path is audited as a restore failure just like an error
	 * from the restore itself.
	 */
	@Override
	public int restore(KLMUserSession user, String backupFilePath, String password) throws KLMException {
		authService.checkPermission(user, KLMOperation.Restore, null);
		
		try{
			File fileToCheck = new File(backupFilePath);
			boolean isPathInDataFolder = false;
			try {
				// Any exception from the containment check is treated as outside the data folder,
				// so an unresolvable path is rejected rather than restored.
				isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(fileToCheck);
			} catch (Exception ioe) {
				ioe.printStackTrace();
				debug.trace("console", CLASS_NAME, "restore", ioe.getMessage(), ioe);
				isPathInDataFolder = false;
			}
	
			if (!isPathInDataFolder) {
				String messageId = CTGKM0901E;
				Object objects[] = new Object[] { backupFilePath };
				debug.trace("klmapi", CLASS_NAME, "restore", resource.getFormattedString(messageId, objects));
				throw new KLMException(messageId, objects);
			}
			
			int result= RestoreHandlerAdapter.getInstance().restore(null, backupFilePath, password);
			auditSuccess("restore", "restore", backupFilePath);
			cleanAllTemporaryAddedProperties();
			
			return result;
		}
		catch(KLMException e){
			auditFailure("restore", "restore", backupFilePath, e);
			throw e;
		}
	}
	
	@Override
	public int getRestoreProgress(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Restore, null);
		
		return RestoreHandlerAdapter.getInstance().getProgress();
	}
	
	@Override
	public int getRestoreResult(KLMUserSession user, String restoreId) throws KLMException {
		authService.checkPermission(user, KLMOperation.Restore, null);
		
		return RestoreHandlerAdapter.getInstance().getResult(restoreId);
	}
	
	@Override
	public boolean isRestoreRunning(KLMUserSession user) throws KLMException {
		// Uses Restore_IsRunning, a separate operation from Restore, for the status query.
		authService.checkPermission(user, KLMOperation.Restore_IsRunning, null);
		
		return RestoreHandlerAdapter.getInstance().isRunning();
	}
	
	/**
	 * Returns one Backup descriptor per readable backup file in backupDir, falling back to the
	 * configured backup directory when backupDir is null. The directory must exist (else
	 * CTGKM0901E), be a directory (else CTGKM0902E) and lie inside the data folder (else
	 * CTGKM0901E).
	 */
	@Override
	public Collection<Backup> listBackups(KLMUserSession user, String backupDir) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup_List, null);
		
		if (backupDir == null) {
			try {
				backupDir = BackupRestoreUtils.getBackupDirectory();
			} catch (IOException e) {
				// The IOException is only traced, so backupDir stays null and the checks below
				// decide the outcome.
				debug.trace("klmapi", CLASS_NAME, "listBackups", e.getMessage());
			}	
		}
		File f = new File(backupDir, "."); //$NON-NLS-1$
		if (!f.exists()) {
			String messageId = CTGKM0901E;
			Object objects[] = new Object[] { backupDir };
			debug.trace("klmapi", CLASS_NAME, "listBackups", resource.getFormattedString(messageId, objects));
			throw new KLMException(messageId, objects);
		}

		if (!f.isDirectory()) {
			String messageId = CTGKM0902E;
			Object objects[] = new Object[] { backupDir };
			debug.trace("klmapi", CLASS_NAME, "listBackups", resource.getFormattedString(messageId, objects));
			throw new KLMException(messageId, objects);
		}
		
		boolean isPathInDataFolder = false;
		try {
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(f);
		} catch (Exception ioe) {
			ioe.printStackTrace();
			debug.trace("console", CLASS_NAME, "getFileSystem", ioe.getMessage(), ioe);
			isPathInDataFolder = false;
		}

		if (!isPathInDataFolder) {
			String messageId = CTGKM0901E;
			Object objects[] = new Object[] { backupDir };
			debug.trace("klmapi", CLASS_NAME, "listBackups", resource.getFormattedString(messageId, objects));
			throw new KLMException(messageId, objects);
		}

		Collection<Backup> backupList = new ArrayList<Backup>();
		// Only names accepted by RestoreCompatibilityResolver.checkBackupFileFilter are read as
		// backups.
		FilenameFilter filter = new TklmBackupFileNameFilter();
		File[] files = f.listFiles(filter);
		for (File backupFile : files) {
			try {
				// The descriptor is read from inside the file, and its info path is overwritten
				// with the absolute file path, giving callers a path they can pass to restore or
				// delete.
				Backup backup = RestoreHandlerAdapter.readBackupDescriptor(backupFile);
				String backupFilePath = backupFile.getAbsolutePath();
				backup.getInfo().setPath(backupFilePath);
				backupList.add(backup);
			} catch (Exception e) {
				// Do not return broken backups
				debug.trace("klmapi", CLASS_NAME, "listBackups", e.getMessage());
				continue;
			}	
		}
		
		return backupList;
	}

	/**
	 * Accepts exactly the names that checkBackupFileFilter accepts for the given directory.
	 */
	private static final class TklmBackupFileNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return RestoreCompatibilityResolver.checkBackupFileFilter(dir, name);
		}
	}
	
	/**
	 * Records a resource_management success event carrying the caller id, with method as the audit
	 * message. It returns quietly when audit is null or the category is off, and a KLMException
	 * from auditing is traced, not thrown, so it does not change the caller's result.
	 */
	private void auditSuccess(String action, String method, String filePath){
		if (audit==null){
			return;
		}
		try {
			if (audit.isOn("resource_management", "success")){
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, action, filePath, APIUtil.getCallerId(), true);
				event.setAuditMsg(method);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}
	
	/**
	 * Mirrors auditSuccess for the failure category; the audit message is the exception's message,
	 * or null when excpt is null.
	 */
	private void auditFailure(String action, String method, String filePath, Exception excpt){
		if (audit==null){
			return;
		}
		try {
			if (audit.isOn("resource_management", "failure")){
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, action, filePath, APIUtil.getCallerId(), false);
				String msg = excpt!=null ? excpt.getMessage(): null;
				event.setAuditMsg(msg);
				audit.record(event);				
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Removes one backup file after the same data-folder check as restore. A null path returns
	 * silently after the permission check, and a path that does not exist is ignored.
	 */
	@Override
	public void delete(KLMUserSession user, String backupFilePath) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup, null);

		if (backupFilePath == null){
			return;
		}
		
		File fileToCheck = new File(backupFilePath);
		boolean isPathInDataFolder = false;
		try {
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(fileToCheck);
		} catch (Exception ioe) {
			ioe.printStackTrace();
			debug.trace("console", CLASS_NAME, "delete", ioe.getMessage(), ioe);
			isPathInDataFolder = false;
		}

		if (!isPathInDataFolder) {
			String messageId = CTGKM0901E;
			Object objects[] = new Object[] { backupFilePath };
			debug.trace("klmapi", CLASS_NAME, "delete", resource.getFormattedString(messageId, objects));
			throw new KLMException(messageId, objects);
		}

		String restoreFileName = RestoreHandlerAdapter.getInstance().getRestoreFilePath();
		// Refuses with CTGKM0903W only when the path equals the current restore file, ignoring
		// case, and a restore is running. The comparison is on the strings as given, so the same
		// file written another way does not match.
		if (restoreFileName != null && restoreFileName.equalsIgnoreCase(backupFilePath) && RestoreHandlerAdapter.getInstance().isRunning()) {
			String messageId = "CTGKM0903W"; //$NON-NLS-1$
			Object objects[] = null;
			debug.trace("klmapi", CLASS_NAME, "delete", resource.getFormattedString(messageId, objects));
			throw new KLMException(messageId, objects);
		}
		
		File f = new File(backupFilePath);
		if (f.exists()){
			f.delete();
		}
	}

	@Override
	public String getBackupFileName(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup, null);

		return BackupHandler.getInstance().getBackupFilePath();
	}

	@Override
	public String getRestoreFileName(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Restore, null);

		return RestoreHandlerAdapter.getInstance().getRestoreFilePath();
	}

	/**
	 * Permission-checked wrapper around replicationExistKeyCertWithNoBackup.
	 */
	@Override
	public boolean existKeyCertWithNoBackup(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup_IsNeeded, null);
		
		return replicationExistKeyCertWithNoBackup();
	}
	
	/**
	 * Public and without a permission check. Returns true if any of the four store queries reports
	 * items with no backup; the || chain stops at the first query that returns true, so later
	 * stores are not queried.
	 */
	public boolean replicationExistKeyCertWithNoBackup() throws KLMException {
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();
		boolean exists = dataStore.existCertificatesWithNoBackup() || 
				dataStore.existKeysWithNoBackup() ||
				dataStore.existObjectsWithNoBackup() ||
				kmipStore.existKMIPObjectWithNoBackup();
		
		return exists;
	}

	@Override
	public Date getLastBackupDate(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup_IsNeeded, null);

		DataStoreLocal dataStore = APIUtil.getDataStore();
		return dataStore.getLastBackupDate();
	}
	

	
	/**
	 * Loads the config properties file, removes propName and writes the remaining entries back to
	 * the same path with an empty header comment. Any failure is wrapped in KLMException, and true
	 * is returned only after store completes. Properties.store writes a timestamp comment and
	 * entries in hash order, so the file's original ordering and comments are not kept.
	 */
	private static boolean deletePropertyInConfig(String propName) throws KLMException {
		final String METHOD_NAME = "deletePropertyInConfig"; //$NON-NLS-1$
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		boolean result = false;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			String propertiesFilePath = TKLMUtil.getConfigFile();
			Properties props = new Properties();
			fis = new FileInputStream(propertiesFilePath);
			props.load(fis);
			// Opened only after load has read the whole file into props, so the content to write
			// back is already in memory when the file is truncated.
			fos  = 	new FileOutputStream(propertiesFilePath);
			props.remove(propName);
			props.store(fos, "");
			result = true;
		} catch (Exception ex) {
			throw new KLMException(ex);
		} finally {
			try { 
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		return result;
	}

}
