/*
 * Exposes key group import operations: each method checks the caller's Restore or Backup_IsRunning
 * permission, then delegates to the ImportHandler singleton. Imports that change key groups first
 * call isDGKMOrMKMRunning, which refuses them with CTGKM3366E while a device type master key run
 * or a master key management run is active or pending. Outcomes are recorded as resource
 * management audit events through private helpers that do nothing without an audit instance and
 * swallow their own audit errors. The data store bound in the constructor is used only by that
 * busy check.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.ImportHandler;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.ImportServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.util.Locale;

public class ImportServiceImpl implements ImportServiceSpi {
    private final static String CLASS_NAME = ImportServiceImpl.class.getName();

    /**
     * Auditing
     */
    private static Audit audit = APIUtil.getAudit();

    /*
     * Logging / Tracing
     */
    private static KMSDebug debug = KMSDebug.getDebug();

    /**
     * Resource Bundle Wrapper for NLS
     */
    private PropertyResource resource = null;

    /*
     * Instance Variables
     */
    private AuthorizationService authService;
    private DataStoreLocal dataStore;

    /**
     * Failure to bind the authorization service or the data store is traced and rethrown, so a
     * constructed instance always has both fields set.
     */
    public ImportServiceImpl() throws KLMException {
        resource = new PropertyResource("com.ibm.tklm.messages."); //$NON-NLS-1$
        // Messages are always formatted in US English, whatever the server's default locale.
        resource.setLocale(Locale.US);
        try {
            authService = ServiceFactory.getAuthorizationService();
            dataStore = APIUtil.getDataStore();
        } catch (KLMException ex) {
            debug.trace("klmapi", CLASS_NAME, "ExportServiceImpl()", ex);
            throw ex;
        }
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
     *            Description of the affected file
     */
    private void auditSuccess(String action, String method, String filePath) {
        // The filePath argument is free text describing the file and the outcome, as the callers
        // below build it, and the method name becomes the audit message.
        if (audit == null)
            return;

        try {
            if (audit.isOn("resource_management", "success")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(this, action,
                        filePath, APIUtil.getCallerId(), true);
                event.setAuditMsg(method);
                audit.record(event);
            }
        } catch (KLMException e) {
            // Audit errors are only traced, so recording an event never changes the result of the
            // import operation itself.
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
     *            Description of the affected file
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
                // Without an exception the failure is still recorded, with a null audit message.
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
     * Audit unsuccessful operations as ResourceMgmt_Events, using the method
     * name as the audit message, if resource management failure auditing is on
     * 
     * @param action
     *            Name of action performed
     * @param method
     *            Name of method performing action
     * @param filePath
     *            Description of the affected file
     */
    private void auditFailure(String action, String method, String filePath) {
        // Used when the handler returns a failing status without throwing, so there is no
        // exception to take a message from and the method name is recorded instead.
        if (audit == null)
            return;

        try {
            if (audit.isOn("resource_management", "failure")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(this, action,
                        filePath, APIUtil.getCallerId(), false);
                event.setAuditMsg(method);
                audit.record(event);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    /**
     * Permission is checked before the busy check, so an unauthorized caller gets the permission
     * error even during a master key run. The returned status is audited as success whatever its
     * value; only a thrown KLMException is audited as a failure and rethrown.
     */
    @Override
    public int importKeyGroup(KLMUserSession user, String importFilePath,
            String password, boolean ignoreDeviceGroupConflict)
            throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "importKeyGroup");
        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Restore, null);
        isDGKMOrMKMRunning();

        try {
            int status = ImportHandler.getInstance().importKeyGroup(
                    importFilePath, password, ignoreDeviceGroupConflict);
            auditSuccess("create", "importKeyGroup", "Imported File - "
                    + importFilePath + " status=" + status);
            debug.serviceExit("klmapi", CLASS_NAME, "importKeyGroup status="
                    + status);
            return status;
        } catch (KLMException e) {
            auditFailure("create", "importKeyGroup", "Failed to import file - "
                    + importFilePath, e);
            throw e;
        }

    }

    /**
     * No busy check runs here and success is not audited; only a thrown KLMException produces a
     * failure event before being rethrown.
     */
    @Override
    public ImportConflicts getImportKeyGroupConflicts(KLMUserSession user,
            String importFilePath, String password) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "importKeyGroup");
        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Restore, null);

        try {
            ImportConflicts importConflicst = ImportHandler.getInstance()
                    .getImportKeyGroupConflicts(importFilePath, password);
            debug.serviceExit("klmapi", CLASS_NAME, "importKeyGroup status="
                    + importConflicst);
            return importConflicst;
        } catch (KLMException e) {
            auditFailure("create", "getImportKeyGroupConflicts",
                    "Failed to get the conflicts - " + importFilePath, e);
            throw e;
        }

    }

    /**
     * There is no try block: a KLMException from the handler propagates without an audit event,
     * while any returned status, zero or not, is audited as success.
     */
    @Override
    public int exportImportConflictsToCSVFile(KLMUserSession user,
            String importConflictReportPath, String password)
            throws KLMException {
        final String METHOD_NAME =
                "exportImportConflictsToCSVFile(user, importConflictReportPath, fileName)";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Restore, null);

        int status = ImportHandler.getInstance().exportImportConflictReport(
                importConflictReportPath, password);
        auditSuccess("create", METHOD_NAME,
                "Import conflicts saved to - " + importConflictReportPath + " with status = " + status);
        debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME, "status = "
                + status);
        return status;
    }

    /**
     * Unlike importKeyGroup, the status decides the audit: 0 is audited as success and any other
     * value, such as 1, as failure, yet both are returned to the caller rather than thrown.
     * Exceptions from the handler propagate with no audit event.
     */
    @Override
    public int importKeyGroupWithNewDeviceGroupName(KLMUserSession user,
            String importFilePath, String password, String newDeviceGroupName)
            throws KLMException {
        final String METHOD_NAME =
                "importKeyGroupWithNewDeviceGroupName(user, importFilePath, password, newDeviceGroupName)";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

        // Check to see if caller has permission to perform this role
        authService.checkPermission(user, KLMOperation.Restore, null);
        isDGKMOrMKMRunning();

        int status =
                ImportHandler
                        .getInstance()
                        .importKeyGroupWithNewDeviceGroupName(importFilePath,
                                password, newDeviceGroupName);
        if (status == 0) {
            auditSuccess("create", METHOD_NAME, "Imported File - "
                    + importFilePath + " status=" + status);
        } else {
            auditFailure("create", METHOD_NAME, "Imported File - "
                    + importFilePath + " status=" + status);
        }
        debug.serviceExit("klmapi", CLASS_NAME, "importKeyGroup status="
                + status);
        return status;
    }

    /**
     * Checks Backup_IsRunning rather than Restore, so polling import status is authorized
     * separately from running an import.
     */
    @Override
    public Boolean isImportRunning(KLMUserSession user) throws KLMException {
        authService.checkPermission(user, KLMOperation.Backup_IsRunning, null);

        return ImportHandler.getInstance().isRunning();
    }

    /**
     * Throws CTGKM3366E when DeviceTypeKeyImpl or MasterKeyMgmtServiceImpl report a run in memory,
     * when any device type has deviceTypeMasterKeyPending set to "true", or when the stored master
     * key management entry is InProgress; otherwise it returns normally, including when both
     * lookups return null.
     */
    public void isDGKMOrMKMRunning() throws KLMException {
        Integer[] devices = dataStore.getDeviceTypeIdsByAttribute(
                "deviceTypeMasterKeyPending", Boolean.TRUE.toString());
        // && binds tighter than ||, so the array length is read only when the array is non-null.
        if (DeviceTypeKeyImpl.isDGMKRunning() || devices != null
                && devices.length > 0) {
            throw new KLMException("CTGKM3366E");
        }
        KMTMasterKeyMgmt entry = dataStore.searchMKMEntry();
        // The status is compared by enum ordinal, so this test depends on the declaration order of
        // the MKMstatus constants matching what is stored.
        if (MasterKeyMgmtServiceImpl.isMKMRunning()
                || entry != null
                && entry.getStatus() == KMTMasterKeyMgmt.MKMstatus.InProgress
                        .ordinal()) {
            throw new KLMException("CTGKM3366E");
        }
    }

}
