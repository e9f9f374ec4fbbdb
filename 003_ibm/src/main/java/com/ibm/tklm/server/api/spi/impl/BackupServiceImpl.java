/*
 * Gives API callers backup, restore, backup listing and backup deletion, checking each caller's
 * permission through the authorization service before passing the work to the BackupHandler and
 * RestoreHandlerAdapter singletons. Backup and restore first refuse to start while a device-group
 * master key change or a master key management job is pending or running, and then record a
 * resource-management audit event for success or failure. The paths that callers supply for
 * restore, delete and listing must lie inside the data folder, or a KLMException with message
 * CTGKM0901E is thrown. After a backup or restore returns, a temporary password property is
 * removed from the configuration file and the configuration is reloaded. Helper methods decide
 * whether an incremental backup is needed by asking the data store and, when it answers false, by
 * comparing configuration file timestamps.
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
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.mbeanclient.KLMConstants;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class BackupServiceImpl implements BackupServiceSpi
{
    private static final String CLASS_NAME = BackupServiceImpl.class.getName(); 

    /**
     * May be null; auditSuccess and auditFailure then return without recording anything.
     */
    private static Audit audit = APIUtil.getAudit();
    private static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Used only to format message text for debug traces and for the warning-result audit message;
     * the constructor pins it to the US locale.
     */
    private PropertyResource resource = null;
    
    /**
     * Thrown when a path does not exist or lies outside the data folder; CTGKM0902E is thrown when
     * a listing path exists but is not a directory.
     */
    private static final String CTGKM0901E = "CTGKM0901E";
    private static final String CTGKM0902E = "CTGKM0902E";
    
    private AuthorizationService authService;
    
    /**
     * Used only by isDGKMOrMKMRunning; the other methods fetch a data store from APIUtil on each
     * call.
     */
    private DataStoreLocal dataStore;

    
    /**
     * If either service lookup fails, the cause is traced and rethrown, so no instance is built
     * without both collaborators.
     */
    public BackupServiceImpl() throws KLMException
    {
        resource = new PropertyResource("com.ibm.tklm.messages.");
        resource.setLocale(Locale.US);
        
        try {
            authService = ServiceFactory.getAuthorizationService();
            dataStore = APIUtil.getDataStore();
        } catch (KLMException ex) {
            debug.trace("klmapi", CLASS_NAME, "BackupServiceImpl()", ex);
            throw ex;
        }
    }

    @Override
    public int backup(KLMUserSession user, String description, String backupDir, 
            String databaseBackupDirectory, String password, Boolean replica) throws KLMException
    {
        debug.serviceEntry("klmapi", CLASS_NAME, "backup");
        debug.info("klmapi", CLASS_NAME, "backup", "create backup");

        // Both checks run before the try block, so a permission failure or a running key job
        // throws without a backup audit event.
        authService.checkPermission(user, KLMOperation.Backup, null);
        isDGKMOrMKMRunning();

        try {
            // A KLMException from the handler skips the property cleanup below and goes straight
            // to the failure audit.
            int result = BackupHandler.getInstance().backup(null, description, backupDir, databaseBackupDirectory,
                    password, replica, user);

            cleanAllTemporaryAddedProperties();

            // A handler result of 2 is audited as a success, but with the localized CTGKM0916W
            // text as the audit message instead of the plain "backup" label.
            if (result == 2) {
                // getBackupFileName repeats the Backup permission check, which the caller has
                // already passed.
                auditSuccess("create", resource.getString("CTGKM0916W"), getBackupFileName(user));
            } else {
                auditSuccess("create", "backup", getBackupFileName(user));
            }
            
            debug.serviceExit("klmapi", CLASS_NAME, "backup");
            return result;
        } catch (KLMException e) {
            auditFailure("create", "backup", getBackupFileName(user), e);
            debug.warning("klmapi", CLASS_NAME, "backup", "Failure creating backup", e);        
            throw e;
        }
    }

    /**
     * Deletes the temporary key password property from the config file on disk and then reloads
     * Config, so the in-memory configuration stops holding the value.
     */
    private void cleanAllTemporaryAddedProperties() throws KLMException
    {
        deletePropertyInConfig("tklm.backupkey.enc.password");
        Config.getInstance().reload();
    }

    /**
     * Each progress, result and running query only checks permission and then reads state from the
     * handler singleton; none of them starts any work.
     */
    @Override
    public int getBackupProgress(KLMUserSession user) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Backup, null);

        return BackupHandler.getInstance().getProgress();
    }

    @Override
    public int getBackupResult(KLMUserSession user, String backupId) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Backup, null);

        return BackupHandler.getInstance().getResult(backupId);
    }
    
    @Override
    public boolean isBackupRunning(KLMUserSession user) throws KLMException
    {
        // Uses the narrower Backup_IsRunning operation, so a caller can poll for a running backup
        // without holding full Backup rights.
        authService.checkPermission(user, KLMOperation.Backup_IsRunning, null);

        return BackupHandler.getInstance().isRunning();
    }
    
    @Override
    public int restore(KLMUserSession user, String backupFilePath, String password) 
            throws KLMException
    {
        debug.info("klmapi", CLASS_NAME, "restore", "restoring backup");
        authService.checkPermission(user, KLMOperation.Restore, null);
        isDGKMOrMKMRunning();
        
        // The data folder check sits inside the try, so a rejected path is also caught below and
        // recorded as a restore failure.
        try{
             File fileToCheck = new File(backupFilePath);
             boolean isPathInDataFolder = false;
             // Any exception from the data folder check is treated as "outside the folder", so the
             // restore is refused.
             try
             {
                 isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(fileToCheck);
             } catch (Exception ioe)
             {
                 ioe.printStackTrace();
                 debug.trace( "console", CLASS_NAME, "restore", ioe.getMessage(), ioe);
                 isPathInDataFolder=false;
             }
             if (!isPathInDataFolder){
                 String messageId = CTGKM0901E;
                 Object[] args = {backupFilePath};
                 debug.trace("klmapi", CLASS_NAME, "restore", resource.getFormattedString(messageId, args));
                 throw new KLMException(messageId, args);
             }
             int result = RestoreHandlerAdapter.getInstance().restore(null, backupFilePath, password);
             // Success is audited before the cleanup; if deletePropertyInConfig then throws, the
             // catch records a failure event as well.
             auditSuccess("restore", "restore", backupFilePath);
             cleanAllTemporaryAddedProperties();
             return result;
        } catch (KLMException e){
            auditFailure("restore", "restore", backupFilePath, e);
            throw e;
        }
    }
    
    @Override
    public int getRestoreProgress(KLMUserSession user) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Restore, null);

        return RestoreHandlerAdapter.getInstance().getProgress();
    }

    @Override
    public int getRestoreResult(KLMUserSession user, String restoreId) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Restore, null);

        return RestoreHandlerAdapter.getInstance().getResult(restoreId);
    }

    @Override
    public boolean isRestoreRunning(KLMUserSession user) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Restore_IsRunning, null);

        return RestoreHandlerAdapter.getInstance().isRunning();
    }

    
    
    @Override
    public Collection<Backup> listBackups(KLMUserSession user, String backupDir) 
            throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Backup_List, null);
        // A null directory means the default backup directory; if that lookup throws IOException,
        // the error is only traced and backupDir stays null.
        if (backupDir==null){//the default value
            try
            {
                backupDir=BackupRestoreUtils.getBackupDirectory();
            } catch (IOException e){
                debug.trace("klmapi", CLASS_NAME, "listBackups", e.getMessage());
            }
        }
        // The checks run in a fixed order: existence (CTGKM0901E), then directory type
        // (CTGKM0902E), then data folder containment (CTGKM0901E).
        File f = new File(backupDir, ".");
        if (!f.exists()){
            String messageId = CTGKM0901E;
            Object[] args = {backupDir};
            debug.trace("klmapi", CLASS_NAME, "listBackups", resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        if (!f.isDirectory()){
            String messageId = CTGKM0902E;
            Object[] args = {backupDir};
            debug.trace("klmapi", CLASS_NAME, "listBackups", resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        
        boolean isPathInDataFolder = false;
        try
        {
            isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(f);
        } catch (Exception ioe)
        {
            ioe.printStackTrace();
            debug.trace( "console", CLASS_NAME, "getFileSystem", ioe.getMessage(), ioe);
            isPathInDataFolder=false;
        }
        if (!isPathInDataFolder){
            String messageId = CTGKM0901E;
            Object[] args = {backupDir};
            debug.trace("klmapi", CLASS_NAME, "listBackups", resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        Collection<Backup> backupList =new ArrayList<>();
        FilenameFilter filter = new TklmBackupFileNameFilter();
        
        // Only names accepted by RestoreCompatibilityResolver are listed, and they are sorted
        // oldest first by last-modified time; Arrays.sort on objects is stable, so files with
        // equal times keep their listFiles order.
        File [] files= f.listFiles(filter);
        Arrays.sort(files, new Comparator<File>() {
            
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });

        // A file whose descriptor cannot be read is traced and skipped, so the result can hold
        // fewer entries than the number of matching files.
        for (File backupFile: files){
            try{
                Backup backup = RestoreHandlerAdapter.readBackupDescriptor(backupFile);
                String backupFilePath = backupFile.getAbsolutePath();
                // The descriptor's path is replaced with the file's absolute path, so callers can
                // pass it straight to restore or delete.
                backup.getInfo().setPath(backupFilePath);
                backupList.add(backup);
            } catch (Exception e){
                debug.trace("klmapi", CLASS_NAME, "listBackups", e.getMessage());
            }
            
        }
        return backupList;
    }
        
    private static final class TklmBackupFileNameFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name)
        {
            return RestoreCompatibilityResolver.checkBackupFileFilter(dir, name);
        }
    }

    /**
     * Records an event only when resource-management success auditing is on; the method argument
     * becomes the audit message, and audit errors are traced and never reach the caller.
     */
    private void auditSuccess(String action, String method, String filePath){
        if (audit == null) return;
        try {
            if (audit.isOn("resource_management", "success")){
                ResourceMgmt_Event event = new ResourceMgmt_Event(this, 
                        action, 
                        filePath,
                        APIUtil.getCallerId(),
                        true);
                event.setAuditMsg(method);
                audit.record(event);
            }
        } catch (KLMException e){
            debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: \n"+e.getMessage(), e);
        }
    }
    
    /**
     * Same as auditSuccess, except that it uses the failure switch and the message is the
     * exception's message, or null when no exception is given.
     */
    private void auditFailure(String action, String method, String filePath, Exception excpt){
        if (audit == null) return;
        try {
            if (audit.isOn("resource_management", "failure")){
                ResourceMgmt_Event event = new ResourceMgmt_Event(this, 
                        action, 
                        filePath,
                        APIUtil.getCallerId(),
                        false);                
                String msg = excpt!=null? excpt.getMessage():null;
                event.setAuditMsg(msg);
                audit.record(event);
            }
        } catch (KLMException e){
            debug.trace("klmapi", CLASS_NAME, "auditFailure", "Error logging Audit Event: \n"+e.getMessage(), e);
        }
    }

    @Override
    public void delete(KLMUserSession user, String backupFilePath) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Backup, null);
        
        debug.info("klmapi", CLASS_NAME, "delete", "Deleting backup file"+backupFilePath);
        // A null path returns after the permission check, with no audit event.
        if (backupFilePath == null) return;
        
        File fileToCheck = new File(backupFilePath);
        
        boolean isPathInDataFolder = false;
        try
        {
            isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(fileToCheck);
        } catch (Exception ioe)
        {
            ioe.printStackTrace();
            debug.trace( "console", CLASS_NAME, "delete", ioe.getMessage(), ioe);
            isPathInDataFolder=false;
        }
        if (!isPathInDataFolder){
            String messageId = CTGKM0901E;
            Object[] args = {backupFilePath};
            debug.trace("klmapi", CLASS_NAME, "delete", resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        
        // Deletion is refused with CTGKM0903W only when a restore is running and its file path
        // matches this one, ignoring case; a finished restore of the same file does not block
        // deletion.
        String restoreFileName = RestoreHandlerAdapter.getInstance().getRestoreFilePath();
        if (restoreFileName != null && restoreFileName.equalsIgnoreCase(backupFilePath) && 
                RestoreHandlerAdapter.getInstance().isRunning()){
            String messageId = "CTGKM0903W";
            Object [] args = null;
            debug.warning("klmapi", CLASS_NAME, "delete", resource.getFormattedString(messageId, args), null);
            throw new KLMException(messageId, args);
        }
               
        File f = new File (backupFilePath);
        // The success audit below is recorded whether or not the file existed or was actually
        // removed.
        if (f.exists()){
            f.delete();
        }
        auditSuccess("delete", "DELETE BACKUP", backupFilePath);
    }

    @Override
    public String getBackupFileName(KLMUserSession user) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Backup, null);
        return BackupHandler.getInstance().getBackupFilePath();
    }

    @Override
    public String getRestoreFileName(KLMUserSession user) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Restore, null);
        return RestoreHandlerAdapter.getInstance().getRestoreFilePath();
    }

    @Override
    public boolean existKeyCertWithNoBackup(KLMUserSession user) throws KLMException
    { 
        authService.checkPermission(user, KLMOperation.Backup_IsNeeded, null);
        
       // All the work happens in replicationExistKeyCertWithNoBackup, which performs no permission
       // check of its own.
       return replicationExistKeyCertWithNoBackup();        
    }

    public boolean replicationExistKeyCertWithNoBackup() throws KLMException
    {
        DataStoreLocal dataStore = APIUtil.getDataStore();
        KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();
        // Short-circuits in order: certificates, keys, other objects, then KMIP objects; the first
        // store that reports an object not yet backed up makes the result true.
        return dataStore.existCertificatesWithNoBackup() || dataStore.existKeysWithNoBackup() || dataStore.existObjectsWithNoBackup() || kmipStore.existKMIPObjectWithNoBackup();
    }

    /**
     * The data store answer has three states: null falls back to the not-backed-up object check,
     * false falls back to the config file timestamp scan, and true is returned as is;
     * incrementFromTime is used only in the false case.
     */
    public boolean isIncrementalBackupRequired(Date incrementFromTime) throws KLMException
    {
        DataStoreLocal dataStore = APIUtil.getDataStore(); 
        Boolean isbackUpRequired = dataStore.isIncrementalBackupRequired();
        if (isbackUpRequired==null){
            return replicationExistKeyCertWithNoBackup();                
        }
        if (!isbackUpRequired){
            return checkIfConfigurationFilesChanged(incrementFromTime);
        }
        return isbackUpRequired;        
    }

    /**
     * Returns true at the first .properties or .xml file (matched ignoring case) in the config
     * directory, other than the replication config file, whose last-modified time is at or after
     * incrementFromTime; for example, a file changed at exactly the increment time counts as
     * changed.
     */
    private boolean checkIfConfigurationFilesChanged(Date incrementFromTime) throws KLMException
    {
        String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() + File.separator + "config";
        File configDirFile = new File(tklmConfigDirPath);
        File[] filesInConfigDir = configDirFile.listFiles();
        ArrayList<String> arrayList = new ArrayList<String>(filesInConfigDir.length);
        File replicationConfigFile = new File(TKLMUtil.getReplicationConfigFile());
        String replicationConfigFileName = replicationConfigFile.getName();
        File fileInConfigDir;
        for (int i = 0; i < filesInConfigDir.length; i++) {
            fileInConfigDir = filesInConfigDir[i];
            if (fileInConfigDir.getName().toLowerCase().endsWith(".properties") || fileInConfigDir.getName().toLowerCase().endsWith(".xml")) {
                if (!replicationConfigFileName.equals(fileInConfigDir.getName())) {
                    if (fileInConfigDir.lastModified() >= incrementFromTime.getTime()) {
                        debug.trace("klmapi", CLASS_NAME, "checkIfConfigurationFilesChanged", "File changed: " + fileInConfigDir.getName());
                        return true;
                    } else {
                        debug.trace("klmapi", CLASS_NAME, "checkIfConfigurationFilesChanged", "File unchanged: " + fileInConfigDir.getName());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Date getLastBackupDate(KLMUserSession user) throws KLMException
    {
        authService.checkPermission(user, KLMOperation.Backup_IsNeeded, null);
        DataStoreLocal dataStore = APIUtil.getDataStore();
        return dataStore.getLastBackupDate();
    }
    
    
    /**
     * Rewrites the whole config file without the named property; Properties.store does not keep
     * the file's original comments or key order, and any failure is wrapped in a KLMException.
     */
    private static boolean deletePropertyInConfig(String propName) throws KLMException
    {
        String METHOD_NAME = "deletePropertyInConfig";
        debug.entry("replication", CLASS_NAME, METHOD_NAME);
        
        boolean result = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        try 
        {
            String propertiesFilePath = TKLMUtil.getConfigFile();
            Properties props = new Properties();
            fis = new FileInputStream(propertiesFilePath);
            props.load(fis);
            // Opening the output stream truncates the file, so the properties must be fully loaded
            // before this line.
            fos = new FileOutputStream(propertiesFilePath);
            props.remove(propName);
            props.store(fos, "");        
            result = true;
            
        } catch (Exception ex)
        {
            throw new KLMException(ex);
        } finally
        {
            try
            {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();                
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        debug.exit("replication", CLASS_NAME, METHOD_NAME);
        return result;
    }
    
    /**
     * Despite the query-style name, returns nothing and throws CTGKM3366E when a key job is
     * active; before throwing it sets BackupHandler's result to FAILURE, so a caller polling
     * getBackupResult sees a failure even when restore made the call.
     */
    public void isDGKMOrMKMRunning() throws KLMException
    {
        Integer[] devices = dataStore.getDeviceTypeIdsByAttribute(
                "deviceTypeMasterKeyPending", 
                Boolean.TRUE.toString());
        
        // First check: the device-group master key job flag, or any device type whose
        // deviceTypeMasterKeyPending attribute is "true".
        if (DeviceTypeKeyImpl.isDGMKRunning()
                || (devices != null && devices.length > 0)){
            BackupHandler.getInstance().setResult(KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal());
            throw new KLMException("CTGKM3366E");
        }
        
        
        KMTMasterKeyMgmt entry = dataStore.searchMKMEntry();
        
        // Second check: the master key management running flag, or a stored management entry whose
        // status is InProgress.
        if (MasterKeyMgmtServiceImpl.isMKMRunning()
                || (entry != null && entry.getStatus() == KMTMasterKeyMgmt.MKMstatus.InProgress.ordinal())){
            BackupHandler.getInstance().setResult(KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal());
            throw new KLMException("CTGKM3366E");
        }
         
    }
}
