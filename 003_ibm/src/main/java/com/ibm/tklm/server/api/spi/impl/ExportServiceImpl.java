/*
 * Exposes export (backup) operations behind the caller's authorization. Each public method first
 * runs checkPermission for the Backup or Backup_IsRunning operation, then delegates to the
 * ExportHandler or ImportHandler singletons or to the data store. Export itself is refused while a
 * device type master key run or a master key management run is active or pending, and most read
 * operations are refused while an export is running. Export and delete outcomes are recorded as
 * resource management audit events through the private audit helpers, which trace and swallow
 * their own errors so auditing never changes a method's result.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.Export;
import com.ibm.sklm.server.export.ExportHandler;
import com.ibm.sklm.server.export.ImportHandler;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.ExportServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

@SuppressWarnings("nls")
public class ExportServiceImpl implements ExportServiceSpi {
    private final static String CLASS_NAME = ExportServiceImpl.class.getName();

    /**
     * Auditing
     */
    private static Audit audit = APIUtil.getAudit();

    /*
     * Logging / Tracing
     */
    private static KMSDebug debug = KMSDebug.getDebug();
    private static File directory;

    /**
     * Resource Bundle Wrapper for NLS
     */
    private PropertyResource resource = null;
    /**
     * Message IDs resolved through resource for traces and audit text: CTGKM0901E is raised for a
     * null or unusable export directory and CTGKM2902W whenever the export handler reports a run
     * in progress.
     */
    private static final String CTGKM0901E = "CTGKM0901E";
    private static final String CTGKM0902E = "CTGKM0902E";
    private static final String CTGKM2902W = "CTGKM2902W";

    /*
     * Instance Variables
     */
    private AuthorizationService authService;
    /**
     * Bound once in the constructor and used only for the busy checks in export; the other methods
     * fetch a data store from APIUtil on each call.
     */
    private DataStoreLocal dataStore;

    /**
     * Any failure to obtain the authorization service or the data store is traced and rethrown, so
     * a constructed instance always has both fields set.
     */
    public ExportServiceImpl() throws KLMException {
        resource = new PropertyResource("com.ibm.tklm.messages."); //$NON-NLS-1$
        // Messages are always formatted in US English, whatever the server's default locale, so
        // traced and audited text does not vary between installations.
        resource.setLocale(Locale.US);

        try {
            authService = ServiceFactory.getAuthorizationService();
            dataStore = APIUtil.getDataStore();
        } catch (KLMException ex) {
            debug.trace("klmapi", CLASS_NAME, "ExportServiceImpl()", ex);
            throw ex;
        }
    }

    @Override
    public int export(KLMUserSession user, String keyGroupName,
            String exportDir, String password, String description)
            throws KLMException {

        debug.serviceEntry("klmapi", CLASS_NAME, "export");

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        // Export is refused while DeviceTypeKeyImpl reports a run in progress, or while any device
        // type still has deviceTypeMasterKeyPending set to "true".
        Integer[] devices = dataStore.getDeviceTypeIdsByAttribute(
                "deviceTypeMasterKeyPending", Boolean.TRUE.toString());
        // && binds tighter than ||, so the length test only runs on a non-null array; a null or
        // empty result alone does not block the export.
        if (DeviceTypeKeyImpl.isDGMKRunning() || devices != null
                && devices.length > 0) {
            throw new KLMException("CTGKM3366E");
        }
        // The stored master key management entry is checked as well as the in-memory flag, so an
        // entry recorded as InProgress blocks export even when isMKMRunning() is false; both paths
        // raise the same CTGKM3366E as the device type check.
        KMTMasterKeyMgmt entry = dataStore.searchMKMEntry();
        if (MasterKeyMgmtServiceImpl.isMKMRunning()
                || entry != null
                && entry.getStatus() == KMTMasterKeyMgmt.MKMstatus.InProgress
                        .ordinal()) {
            throw new KLMException("CTGKM3366E");
        }

        try {
            // The handler's int result goes straight back to the caller; only a KLMException from
            // it is audited as a failure, and other runtime exceptions propagate with no audit
            // event.
            int result = ExportHandler.getInstance().export(keyGroupName,
                    exportDir, password, description);
            // The audited path comes from getExportFileName, which repeats the Backup permission
            // check and asks the handler for its export file path instead of using exportDir.
            auditSuccess("create", "export", getExportFileName(user));
            debug.serviceExit("klmapi", CLASS_NAME, "export");
            return result;
        } catch (KLMException e) {
            // The failure event carries the exception's message, and the same exception is
            // rethrown unchanged to the caller.
            auditFailure("create", "export", getExportFileName(user), e);
            throw e;
        }
    }

    /**
     * Serves callers directly and also supplies the file path for every audit event this class
     * records about exports and deletions.
     */
    @Override
    public String getExportFileName(KLMUserSession user) throws KLMException {
        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        return ExportHandler.getInstance().getExportFilePath();
    }

    /**
     * Audit successful operations as ResourceMgmt_Events, if resource
     * management success auditing is on
     * 
     * @param action
     *            Name of action performed
     * @param method
     *            Name of method performing action
     * @param filePath
     *            Path of the affected file
     */
    private void auditSuccess(String action, String method, String filePath) {
        // With no audit instance, or with resource management success auditing switched off,
        // nothing is recorded and the caller proceeds as normal.
        if (audit == null)
            return;

        try {
            if (audit.isOn("resource_management", "success")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(this, action,
                        filePath, APIUtil.getCallerId(), true);
                // For success events the method argument, not a result message, becomes the
                // event's audit message.
                event.setAuditMsg(method);
                audit.record(event);
            }
        } catch (KLMException e) {
            // Audit errors are only traced, so a successful operation is never turned into a
            // failure by its own audit record.
            debug.trace("klmapi", CLASS_NAME, "auditSuccess",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    /**
     * Audit unsuccessful operations with Exception thrown as
     * ResourceMgmt_Events, if resource management failure auditing is on
     * 
     * @param action
     *            Name of action performed
     * @param method
     *            Name of method performing action
     * @param filePath
     *            Path of the affected file
     * @param excpt
     *            Exception to be audited
     */
    private void auditFailure(String action, String method, String filePath,
            Exception excpt) {
        if (audit == null)
            return;

        try {
            if (audit.isOn("resource_management", "failure")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(this, action,
                        filePath, APIUtil.getCallerId(), false);
                // When no exception is passed the event is still recorded, but with a null audit
                // message.
                String msg = (excpt != null ? excpt.getMessage() : null);
                event.setAuditMsg(msg);
                audit.record(event);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    /**
     * Audit unsuccessful operations with a failure message as
     * ResourceMgmt_Events, if resource management failure auditing is on
     * 
     * @param action
     *            Name of action performed
     * @param method
     *            Name of method performing action
     * @param filePath
     *            Path of the affected file
     * @param excpt
     *            Message to be audited
     */
    private void auditFailure(String action, String method, String filePath,
            String excpt) {
        // This overload records an already formatted message, such as the rejection text built in
        // deleteExportFile, instead of an exception's message.
        if (audit == null)
            return;

        try {
            if (audit.isOn("resource_management", "failure")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(this, action,
                        filePath, APIUtil.getCallerId(), false);
                event.setAuditMsg(excpt);
                audit.record(event);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    /**
     * Lists the readable export files in exportDir. Permission is checked before the directory is
     * validated, so an unauthorized caller gets the permission error even for a bad path.
     */
    @Override
    public Collection<Export> getExportFilesInADirectory(KLMUserSession user,
            String exportDir) throws KLMException {
        String methodName = "getExportFilesInADirectory";

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        Export export = null;
        // The null check must precede new File, whose constructor throws NullPointerException on
        // null; the message is raised with a null argument.
        if (exportDir == null) {
            String messageId = CTGKM0901E;
            Object[] args = {exportDir};
            throw new KLMException(messageId, args);
        }
        File f = new File(exportDir);
        // A path that does not exist, or names a plain file, fails the same way as null with
        // CTGKM0901E, after the formatted message is traced.
        if (f.exists() && f.isDirectory()) {
            Collection<Export> exportList = new ArrayList<Export>();
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean retVal = false;
                    // Accepts any name containing sklm_v anywhere and ending in _export.exp:
                    // a_sklm_vX_export.exp matches, while sklm_vX_export.exp.bak and
                    // sklm_X_export.exp do not. Only the name is tested.
                    if ((name.indexOf("sklm_v") > -1)
                            && name.endsWith("_export.exp")) {
                        retVal = true;
                    }
                    return retVal;
                }
            };
            File[] files = f.listFiles(filter);
            for (File exportFile : files) {
                try {
                    // A file whose descriptor cannot be read is traced and skipped, so one damaged
                    // file does not fail the whole listing; an empty or non-matching directory
                    // yields an empty collection.
                    export = ImportHandler.readExportDescriptor(exportFile);
                    String exportFilePath = exportFile.getAbsolutePath();
                    // The descriptor's path is overwritten with the file's absolute location, so
                    // the returned info points at the file as it was found in this directory.
                    export.getInfo().setPath(exportFilePath);
                    exportList.add(export);
                } catch (Exception e) {
                    debug.trace("klmapi", CLASS_NAME, methodName,
                            e.getMessage(), e);
                }
            }
            return exportList;
        } else {
            String messageId = CTGKM0901E;
            Object[] args = {exportDir};
            debug.trace("klmapi", CLASS_NAME, methodName,
                    resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
    }

    /**
     * Deletes one export file, returning 1 if it was removed and 0 if it did not exist or
     * File.delete() returned false; rejections throw instead. Checks run in order: permission,
     * null and .exp suffix, location under the data folder, then no export running.
     */
    public int deleteExportFile(KLMUserSession user, String exportFilePath)
            throws KLMException {
        String methodName = "deleteExportFile";

        debug.serviceEntry("klmapi", CLASS_NAME, "deleteExportFile");
        int retVal = 0;

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        // A null path and a path not ending in .exp both throw CTGKM3461E without any audit
        // record; backup.exp passes this step, backup.exp.old does not.
        if (exportFilePath == null) {
            String messageId = "CTGKM3461E";
            Object[] args = {exportFilePath};
            throw new KLMException(messageId, args);
        } else if (!exportFilePath.endsWith(".exp")) {
            String messageId = "CTGKM3461E";
            Object[] args = {exportFilePath};
            throw new KLMException(messageId, args);
        }

        boolean isPathInDataFolder = false;

        // Any exception while resolving the location counts as outside the data folder, so the
        // request is rejected rather than attempted.
        try {
            File fileToCheck = new File(exportFilePath);
            isPathInDataFolder = TKLMUtil
                    .isFileWithinDataFolderPath(fileToCheck);
        } catch (Exception ioe) {
            ioe.printStackTrace();
            debug.trace("console", CLASS_NAME, "deleteExportFile",
                    ioe.getMessage(), ioe);
            isPathInDataFolder = false;
        }

        // A rejection here is traced, audited as a failure with the formatted message, and then
        // thrown as CTGKM3461E.
        if (isPathInDataFolder == false) {
            String messageId = "CTGKM3461E";
            Object[] args = {exportFilePath};
            debug.trace("klmapi", CLASS_NAME, "deleteExportFile",
                    resource.getFormattedString(messageId, args));
            auditFailure("delete", "export", getExportFileName(user),
                    resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }

        // Deletion is refused with CTGKM2902W while the export handler reports a run, and the
        // refusal is audited before it is thrown.
        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, "deleteExportFile",
                    resource.getFormattedString(messageId, args));
            auditFailure("delete", "export", getExportFileName(user),
                    resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        File f = new File(exportFilePath);
        // A missing file is not an error: the method returns 0 and records no audit event.
        if (f.exists()) {
            debug.trace("klmapi", CLASS_NAME, "deleteExportFile",
                    "Deleting export File = " + f.getName());
            // Only an actual deletion is audited as success; a delete that returns false leaves
            // retVal at 0 and records nothing.
            if (f.delete()) {
                retVal = 1;
                auditSuccess("delete", "export", getExportFileName(user));
            }

        }
        debug.serviceExit("klmapi", CLASS_NAME, "deleteExportFile");
        return retVal;
    }

    /**
     * Returns every export key group operation entry from the data store, but only when no export
     * is running; otherwise CTGKM2902W is thrown.
     */
    public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntries(
            KLMUserSession user) throws KLMException {
        String methodName = "getAllExportKeyGroupOperationEntries";
        debug.serviceEntry("klmapi", CLASS_NAME,
                "getAllExportKeyGroupOperationEntries");

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, methodName,
                    resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        // The exit trace is written before the data store call, so it appears even if that call
        // then throws.
        debug.serviceExit("klmapi", CLASS_NAME,
                "getAllExportKeyGroupOperationEntries");

        return APIUtil.getDataStore().getAllExportKeyGroupOperationEntry();
    }

    /**
     * Looks up the stored summary for exportUUID under the same Backup permission and not-running
     * guard as the entry listing above.
     */
    public KMTExportKeyGroup getSummary(KLMUserSession user, String exportUUID)
            throws KLMException {
        String methodName = "getSummary";
        debug.serviceEntry("klmapi", CLASS_NAME, "getSummary");

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, methodName,
                    resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        debug.serviceExit("klmapi", CLASS_NAME, "getSummary");

        return APIUtil.getDataStore().getSummary(exportUUID);
    }

    /**
     * Reads an export file's summary through ImportHandler with the supplied password; the
     * not-running guard of the export handler still applies, and IOException from the read reaches
     * the caller.
     */
    @Override
    public JSONObject getSummaryOfAnExportFile(KLMUserSession user,
            String exportFilePath, String password) throws KLMException,
            IOException {
        String methodName = "getSummaryOfAnExportFile";
        debug.serviceEntry("klmapi", CLASS_NAME, "getSummaryOfAnExportFile");

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, methodName,
                    resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        debug.serviceExit("klmapi", CLASS_NAME, "getSummaryOfAnExportFile");
        return ImportHandler.getInstance().getSummaryOfAnExportFile(
                exportFilePath, password);
    }

    /**
     * Checks Backup_IsRunning rather than Backup, so permission to poll export status is granted
     * separately from permission to run exports.
     */
    public Boolean isExportRunning(KLMUserSession user) throws KLMException {
        authService.checkPermission(user, KLMOperation.Backup_IsRunning, null);

        return ExportHandler.getInstance().isRunning();
    }

    /**
     * API method to archive the Dev Audit table and then purge all data from
     * it. Returns the name of the archived file.
     * */
    @Override
    public String archiveDevAuditTable(KLMUserSession user)
            throws KLMException {
        String methodName = "exportDevAuditTable";
        debug.serviceEntry("klmapi", CLASS_NAME, "exportDevAuditTable");
        String archivedFileName = null;

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Backup, null);

        // Purge is called only after the archive call returns, so table rows are never purged here
        // unless archiving completed first.
        DataStoreLocal dsLocal = APIUtil.getDataStore();
        try {
            archivedFileName = dsLocal.archiveDevAuditTable();

            debug.trace("klmapi", CLASS_NAME, "exportDevAuditTable",
                    "Dev Audit exported successfully");

            // Purge Dev Audit Table here
            dsLocal.purgeDevAuditTable();
            // Success is audited only after both archive and purge finish, using message
            // CTGKM3437I.
            TKLMUtil.auditRuntimeEventSuccess(this,
                    "Archive Served Data", "Served Data",
                    resource.getString("CTGKM3437I"));

            debug.trace("klmapi", CLASS_NAME, "exportDevAuditTable",
                    "Dev Audit Purged successfully");
        } catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, "exportDevAuditTable",
                    "Fail to Archive Dev Audit Data", e);
            TKLMUtil.auditRuntimeEventFailure(this,
                    "Archive Served Data", "Served Data",
                    resource.getFormattedString("CTGKM3438E",
                            new Object[] {e.getMessage()}));
            throw new KLMException(e);
        }
        debug.serviceExit("klmapi", CLASS_NAME, "exportDevAuditTable");
        return archivedFileName;
    }

}
