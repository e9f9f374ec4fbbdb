/*
 * Adapts BackupService for the MBean layer: most methods forward to the service obtained at
 * construction, passing a null KLMUserSession. listBackups holds most of the logic. It turns each
 * manifest Backup into a KLMBackup by copying its info, product-home and source OS fields and
 * formatting its time. It then splits the backup's file entries by type through three private
 * helpers that each scan the same file list. getBackupKeyCertBeforeServing bypasses the service
 * and reads a configuration flag directly.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.sklm.server.migrate.backup.BackupType;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMBackup;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMBackupFileItem;
import com.ibm.tklm.common.vobjects.KLMBackupItem;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.db.dao.jdbc.DataBaseMetaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BackupServiceMBeanHelper {

    /**
     * Set once by the constructor; if ServiceFactory throws, no helper is created.
     */
    private BackupService backupService = null;

    public BackupServiceMBeanHelper() throws KLMException {
        backupService = ServiceFactory.getBackupService();
    }

    public int backup(String description, String backupDirectory, String databaseBackupDirectory, String password, Boolean replica) throws KLMException {
        return backupService.backup((KLMUserSession) null, description, backupDirectory, databaseBackupDirectory, password, replica);
    }

    public boolean isBackupRunning() throws KLMException {
        return backupService.isBackupRunning((KLMUserSession) null);
    }

    public int getBackupProgress() throws KLMException {
        return backupService.getBackupProgress((KLMUserSession) null);
    }

    /**
     * Takes a task id string and returns the service's int result unchanged; the helper keeps no
     * record of started tasks.
     */
    public int getBackupResult(String backupTaskId) throws KLMException {
        return backupService.getBackupResult((KLMUserSession) null, backupTaskId);
    }

    public int restore(String backupFilePath, String password) throws KLMException {
        return backupService.restore((KLMUserSession) null, backupFilePath, password);
    }

    public boolean isRestoreRunning() throws KLMException {
        return backupService.isRestoreRunning((KLMUserSession) null);
    }

    public int getRestoreProgress() throws KLMException {
        return backupService.getRestoreProgress((KLMUserSession) null);
    }

    public int getRestoreResult(String restoreTaskId) throws KLMException {
        return backupService.getRestoreResult((KLMUserSession) null, restoreTaskId);
    }

    /**
     * Builds one KLMBackup per manifest entry, in the order the service returns them. An empty
     * result from the service gives an empty list.
     */
    public Collection<KLMBackup> listBackups(String backupDirectory) throws KLMException {
        Collection<Backup> backups = backupService.listBackups((KLMUserSession) null, backupDirectory);
        Collection<KLMBackup> returnBackups = new ArrayList<KLMBackup>();
        for (Backup backup : backups) {
            KLMBackup klmBackup = new KLMBackup();
            klmBackup.setAlgorithm(backup.getInfo().getAlgorithm());
            klmBackup.setBackupFilePath(backup.getInfo().getPath());
            klmBackup.setBackupVersion(backup.getInfo().getVersion());
            klmBackup.setCreatedBy(backup.getInfo().getCreatedBy());
            klmBackup.setDescription(backup.getInfo().getDescription());
            klmBackup.setPBEAlgorithm(backup.getInfo().getAlgorithm());
            klmBackup.setProductHomeDir(backup.getKLMInfo().getProductHome());
            klmBackup.setProductVersion(backup.getInfo().getVersion());
            klmBackup.setSourceOSDescription(backup.getSourceOS().getDescription());
            klmBackup.setSourceOSType(backup.getSourceOS().getType());
            klmBackup.setBackupProcessType(backup.getInfo().getBackupProcessType());
            // A new formatter is made for each backup. The pattern ends in Z, so the time is
            // rendered in the JVM default time zone with a numeric offset such as +0100 appended.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ssZ");
            // The manifest time is converted through a GregorianCalendar to a Date before
            // formatting.
            klmBackup.setTimestamp(dateFormat.format(backup.getInfo().getTime().toGregorianCalendar().getTime()));
            // Each helper rescans backup.getFiles(), so a file list of n entries is walked three
            // times per backup.
            Collection<KLMBackupItem> keyStoreSet = getKeystoreItems(backup);
            klmBackup.setKeystoreItems(keyStoreSet);
            Collection<KLMBackupFileItem> configSet = getConfigFileItems(backup);
            klmBackup.setConfigFileItems(configSet);
            // May be null when the manifest lists no META_DATA file.
            KLMBackupDatabaseItem dbSet = getDatabaseMetaDataItem(backup);
            klmBackup.setDatabaseMetaDataItem(dbSet);

            returnBackups.add(klmBackup);
        }
        return returnBackups;
    }

    /**
     * Returns an item for the first file entry whose type string equals META_DATA's enum name.
     * Returns null when the file list is null or has no such entry, and later META_DATA entries
     * are ignored.
     */
    private KLMBackupDatabaseItem getDatabaseMetaDataItem(Backup backup) {
        List<FileType> files = backup.getFiles();
        String dbVersion;
        Iterator<FileType> itObj = null;
        try {
            // The version comes from DataBaseMetaData at the time of listing, not from the backup
            // manifest, and falls back to an empty string when it cannot be read.
            dbVersion = DataBaseMetaData.getInstance().getProductVersion();
        } catch (TklmDataStoreException e) {
            e.printStackTrace();
            dbVersion = "";
        }

        if (files != null) {
            FileType fileType;
            itObj = files.iterator();
            while (itObj.hasNext()) {
                fileType = itObj.next();
                if (fileType.getType().equals(BackupType.ITEM_TYPE.META_DATA.name())) {
                    KLMBackupDatabaseItem backupDataItem = new KLMBackupDatabaseItem();
                    // The database type is set to DB2 whatever the manifest entry contains.
                    backupDataItem.setDatabaseType(KLMBackupDatabaseItem.DB_TYPE.DB2);
                    backupDataItem.setDBVersion(dbVersion);
                    backupDataItem.setBackupFilePath(fileType.getPath());
                    backupDataItem.setJarEntryName(fileType.getName());
                    backupDataItem.setItemType(KLMBackupItem.ITEM_TYPE.META_DATA);
                    return backupDataItem;
                }
            }
        }

        return null;
    }

    /**
     * Collects every CONFIG entry in list order, keeping its path and jar entry name. Returns an
     * empty collection, not null, when there are none or the file list is null.
     */
    private Collection<KLMBackupFileItem> getConfigFileItems(Backup backup) {
        List<FileType> files = backup.getFiles();
        Collection<KLMBackupFileItem> configItems = new ArrayList<KLMBackupFileItem>();
        Iterator<FileType> itObj = null;
        if (files != null) {
            FileType fileType;
            itObj = files.iterator();
            while (itObj.hasNext()) {
                fileType = itObj.next();
                // Types are matched by exact, case-sensitive string comparison with the enum
                // constant's name.
                if (fileType.getType().equals(BackupType.ITEM_TYPE.CONFIG.name())) {
                    KLMBackupFileItem configItem = new KLMBackupFileItem();
                    configItem.setOriginalFilePath(fileType.getPath());
                    configItem.setJarEntryName(fileType.getName());
                    configItem.setItemType(KLMBackupItem.ITEM_TYPE.CONFIG);
                    configItems.add(configItem);
                }
            }
        }

        return configItems;
    }

    /**
     * Same scan as getConfigFileItems but for KEYSTORE entries. The items are KLMBackupFileItem
     * instances held in a KLMBackupItem collection, the element type that setKeystoreItems takes.
     */
    private Collection<KLMBackupItem> getKeystoreItems(Backup backup) {
        List<FileType> files = backup.getFiles();
        Collection<KLMBackupItem> keystoreItems = new ArrayList<KLMBackupItem>();
        Iterator<FileType> itObj = null;
        if (files != null) {
            FileType fileType;
            itObj = files.iterator();
            while (itObj.hasNext()) {
                fileType = itObj.next();
                if (fileType.getType().equals(BackupType.ITEM_TYPE.KEYSTORE.name())) {
                    KLMBackupFileItem backupKeystoreItem = new KLMBackupFileItem();
                    backupKeystoreItem.setOriginalFilePath(fileType.getPath());
                    backupKeystoreItem.setJarEntryName(fileType.getName());
                    backupKeystoreItem.setItemType(KLMBackupItem.ITEM_TYPE.KEYSTORE);
                    keystoreItems.add(backupKeystoreItem);
                }
            }
        }
        return keystoreItems;
    }

    public String getBackupFileName() throws KLMException {
        return backupService.getBackupFileName((KLMUserSession) null);
    }

    public String getRestoreFileName() throws KLMException {
        return backupService.getRestoreFileName((KLMUserSession) null);
    }

    public void delete(String backupFilePath) throws KLMException {
        backupService.delete((KLMUserSession) null, backupFilePath);
    }

    public boolean existKeyCertWithNoBackup() throws KLMException {
        return backupService.existKeyCertWithNoBackup((KLMUserSession) null);
    }

    public boolean getBackupKeyCertBeforeServing() throws KLMException {
        // only when the value is explicitly set to "false", this method returns false
        String value = (String) Config.getInstance().get("backup.keycert.before.serving");
        // A missing key gives true. "FALSE" or "False" give false because the comparison ignores
        // case, while "no" or "0" give true.
        return value == null || !value.equalsIgnoreCase("false");
    }

    /**
     * Forwards directly, and whatever Date the service returns, including null, is passed back
     * unchanged.
     */
    public Date getLastBackupDate() throws KLMException {
        return backupService.getLastBackupDate((KLMUserSession) null);
    }
}
