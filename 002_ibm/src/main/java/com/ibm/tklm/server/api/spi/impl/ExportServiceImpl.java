/*
 * Exposes backup and export operations, each behind a Backup-family permission check. export
 * refuses to start while device-type master key work or master key management is running or
 * pending, then hands off to the ExportHandler singleton and audits using the handler's current
 * export file path. Directory listing reads the descriptor of each matching file and skips files
 * it cannot read. Deletion accepts only paths inside the data folder. Deletion and the summary
 * lookups are refused while an export runs. archiveDevAuditTable archives the device audit table
 * and then purges it.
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

public class ExportServiceImpl implements ExportServiceSpi {
    private static final String CLASS_NAME = ExportServiceImpl.class.getName();
    private static File directory;
    private static Audit audit = APIUtil.getAudit();
    private static KMSDebug debug = KMSDebug.getDebug();
    private PropertyResource resource = null;
    /**
     * Message keys passed to KLMException, and formatted through resource for trace output.
     */
    private static final String CTGKM0901E = "CTGKM0901E";
    private static final String CTGKM0902E = "CTGKM0902E";
    private static final String CTGKM2902W = "CTGKM2902W";
    private AuthorizationService authService;
    /**
     * Fetched once in the constructor and used by export; the other methods call
     * APIUtil.getDataStore() on each call.
     */
    private DataStoreLocal dataStore;

    /**
     * Obtains the authorization service and the data store; a failure in either is traced and
     * rethrown, so no half-built instance is returned.
     */
    public ExportServiceImpl() throws KLMException {
        resource = new PropertyResource("com.ibm.tklm.messages.");
        resource.setLocale(Locale.US);

        try {
            this.authService = ServiceFactory.getAuthorizationService();
            this.dataStore = APIUtil.getDataStore();
        } catch (KLMException ex) {
            debug.trace("klmapi", CLASS_NAME, "ExportServiceImpl()", ex);
            throw ex;
        }
    }

    /**
     * Checks run in order: permission, then pending device-type master keys, then master key
     * management. The last two raise the same CTGKM3366E key, and none of these rejections is
     * audited. Both outcomes audit the path from getExportFileName, which checks Backup again.
     */
    @Override
	public int export(KLMUserSession user, String keyGroupName, String exportDir, String password, String description)
			throws KLMException {
    	  debug.serviceEntry("klmapi", CLASS_NAME, "export");
    	  this.authService.checkPermission(user, KLMOperation.Backup, null);
    	  // Gets the device-type ids whose deviceTypeMasterKeyPending attribute is "true"; a null
    	  // or empty result means nothing is pending.
    	  Integer[] devices = dataStore.getDeviceTypeIdsByAttribute("deviceTypeMasterKeyPending", Boolean.TRUE.toString());
    	  if(DeviceTypeKeyImpl.isDGMKRunning() || (devices != null && devices.length > 0)){
    	      throw new KLMException("CTGKM3366E");
    	  }
    	  KMTMasterKeyMgmt entry = dataStore.searchMKMEntry();
   		  if (MasterKeyMgmtServiceImpl.isMKMRunning() || 
    			(entry != null && entry.getStatus() == KMTMasterKeyMgmt.MKMstatus.InProgress.ordinal())) {
    		  throw new KLMException("CTGKM3366E");
    	  }
        
       
        try {
            // The handler's result is returned unchanged.
            int result = ExportHandler.getInstance().export(keyGroupName, exportDir, password, description);
            auditSuccess("create", "export", getExportFileName(user));
            debug.serviceExit("klmapi", CLASS_NAME, "export");
            return result;
        } catch (KLMException e) {
            auditFailure("create", "export", getExportFileName(user), e);
            throw e;
        }
    }

    @Override
    public String getExportFileName(KLMUserSession user) throws KLMException {
        // Check for permissions
        this.authService.checkPermission(user, KLMOperation.Backup, null);
        // Returns whatever path the handler currently holds; export uses it only to label audit
        // events.
        return ExportHandler.getInstance().getExportFilePath();
    }

    private void auditSuccess(String action, String method, String filePath) {
        if (audit == null)
            return;

        try {
            if (audit.isOn("resource_management", "success")) {
                ResourceMgmt_Event eventObject = new ResourceMgmt_Event(this, action, filePath,
                        APIUtil.getCallerId(), true);
                eventObject.setAuditMsg(method);
                audit.record(eventObject);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    private void auditFailure(String action, String method, String filePath, Exception excpt) {
        if (audit == null)
            return;

        try {
            if (audit.isOn("resource_management", "failure")) {
                ResourceMgmt_Event eventObject = new ResourceMgmt_Event(this, action, filePath,
                        APIUtil.getCallerId(), false);
                String msg = excpt != null ? excpt.getMessage() : null;
                eventObject.setAuditMsg(msg);
                audit.record(eventObject);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    /**
     * Returns descriptors for the export files found directly in exportDir, each with its absolute
     * path set. The result is empty when no file matches. A null, missing or non-directory
     * exportDir raises CTGKM0901E.
     */
    @Override
    public Collection<com.ibm.sklm.server.export.Export> getExportFilesInADirectory(KLMUserSession user,
            String exportDir) throws KLMException {
        final String methodName = "getExportFilesInADirectory";
        // Check for permissions
        this.authService.checkPermission(user, KLMOperation.Backup, null);

        com.ibm.sklm.server.export.Export export = null;
        // check that a directory was given and exists
        if (exportDir == null) {
            String messageId = CTGKM0901E;
            Object[] args = { exportDir };
            throw new KLMException(messageId, args);
        }

        File f = new File(exportDir);
                
        if (!f.exists() || !f.isDirectory()) {
            String messageId = CTGKM0901E;
            Object[] args = { exportDir };
            debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }

        
        Collection<com.ibm.sklm.server.export.Export> exportList =  new ArrayList<com.ibm.sklm.server.export.Export>();
    	// Accepts names that contain "sklm_v" anywhere and end with "_export.exp", so
    	// "sklm_v_x_export.exp" matches and "sklm_v_x.exp" does not.
    	FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean retVal = false;
				if(name.indexOf("sklm_v")> -1 && name.endsWith("_export.exp")){
					retVal = true;
				}
				return retVal;
			}
		};
		File[] files = f.listFiles(filter);
        String exportFilePath;
		for(File exportFile:files){
           
			// A file whose descriptor cannot be read is traced and left out, so one bad file does
			// not fail the whole listing.
			try {
	            export = com.ibm.sklm.server.export.ImportHandler
                    .readExportDescriptor(exportFile);
	            exportFilePath = exportFile.getAbsolutePath();
				export.getInfo().setPath(exportFilePath);
                exportList.add(export);
			} catch (Exception e) {
				debug.trace("klmapi", CLASS_NAME, methodName,
						e.getMessage(), e);
			}
		}
		
		
        return exportList;
    }

    /**
     * Returns 1 when the file was deleted, and 0 when it did not exist or File.delete returned
     * false. A null path, or a path outside the data folder, raises CTGKM3461E. A running export
     * raises CTGKM2902W.
     */
    @Override
    public int deleteExportFile(KLMUserSession user, String exportFilePath) throws KLMException {
        final String methodName = "deleteExportFile";
        debug.serviceEntry("klmapi", CLASS_NAME, "deleteExportFile");
        int retVal = 0;

        // Check for permissions
        this.authService.checkPermission(user, KLMOperation.Backup, null);

        // check that a path was given
        if (exportFilePath == null) {
            String messageId = "CTGKM3461E";
            Object[] args = { exportFilePath };
            throw new KLMException(messageId, args);
        } 

        File f, fileToCheck;
        boolean isPathInDataFolder = false;
        // Any exception while checking containment counts as outside the data folder, so a path
        // that cannot be checked is rejected rather than deleted.
        try {
        	fileToCheck = new File(exportFilePath);
        	isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(fileToCheck);
        } catch (Exception ioe) {
            ioe.printStackTrace();
			debug.trace("console", CLASS_NAME, "deleteExportFile",
					ioe.getMessage(), ioe);
        	isPathInDataFolder = false;
        }
        if (!isPathInDataFolder) {
            String messageId = "CTGKM3461E";
            Object[] args = { exportFilePath };
            debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        
        // check if there is an export going on
        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        
        
        f = new File(exportFilePath);
        if (f.exists()) {
            debug.trace("klmapi", CLASS_NAME, methodName, "Deleting export File = " + f.getName());
            if (f.delete()) {
                retVal = 1;
            }
        }
        
        debug.serviceExit("klmapi", CLASS_NAME, "deleteExportFile");
        return retVal;

    }

    /**
     * Refused while an export runs; otherwise it returns every stored export key group operation
     * entry.
     */
    @Override
    public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntries(KLMUserSession user) throws KLMException {
        final String methodName = "getAllExportKeyGroupOperationEntries";
        debug.serviceEntry("klmapi", CLASS_NAME, "getAllExportKeyGroupOperationEntries");
        // Check for permissions
        this.authService.checkPermission(user, KLMOperation.Backup, null);
        
        // check if there is an export going on
        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        debug.serviceExit("klmapi", CLASS_NAME, "getAllExportKeyGroupOperationEntries");
        return APIUtil.getDataStore().getAllExportKeyGroupOperationEntry();
    }

    /**
     * Looks up the stored summary for exportUUID, refusing while an export runs.
     */
    @Override
    public KMTExportKeyGroup getSummary(KLMUserSession user, String exportUUID) throws KLMException {
        final String methodName = "getSummary";
        debug.serviceEntry("klmapi", CLASS_NAME, "getSummary");
        // Check for permissions
        this.authService.checkPermission(user, KLMOperation.Backup, null);
        
        // check if there is an export going on
        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        debug.serviceExit("klmapi", CLASS_NAME, "getSummary");
        return APIUtil.getDataStore().getSummary(exportUUID);
    }

    /**
     * The password goes straight to ImportHandler to read the file at exportFilePath; the call is
     * refused while an export runs.
     */
    @Override
    public JSONObject getSummaryOfAnExportFile(KLMUserSession user, String exportFilePath, String password) throws KLMException, IOException {
        final String methodName = "getSummaryOfAnExportFile";
        debug.serviceEntry("klmapi", CLASS_NAME, "getSummaryOfAnExportFile");
        // Check for permissions
        this.authService.checkPermission(user, KLMOperation.Backup, null);
        
        // check if there is an export going on
        if (ExportHandler.getInstance().isRunning()) {
            String messageId = CTGKM2902W;
            Object[] args = null;
            debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }
        debug.serviceExit("klmapi", CLASS_NAME, "getSummaryOfAnExportFile");
        return ImportHandler.getInstance().getSummaryOfAnExportFile(exportFilePath, password);
    }

    /**
     * Checks Backup_IsRunning rather than Backup, so it can be granted separately from the other
     * operations here.
     */
    @Override
    public Boolean isExportRunning(KLMUserSession user) throws KLMException {
        // Check for permissions
        this.authService.checkPermission(user, KLMOperation.Backup_IsRunning, null);
        return ExportHandler.getInstance().isRunning();
    }
    
    /**
     * The table is archived first and purged only after the archive returns. If archiving throws,
     * nothing is purged. If purging throws, the archive already exists but its name is lost,
     * because every exception is wrapped in a KLMException. No audit events are recorded.
     */
    @Override
    public String archiveDevAuditTable(KLMUserSession user) throws KLMException{
        final String methodName = "exportDevAuditTable";
    	debug.serviceEntry("klmapi", CLASS_NAME, "exportDevAuditTable");
    	String archivedFileName = null;
        this.authService.checkPermission(user, KLMOperation.Backup, null);
    	DataStoreLocal dsLocal = APIUtil.getDataStore();
    	try {
    		archivedFileName = dsLocal.archiveDevAuditTable();
    		debug.trace("klmapi", CLASS_NAME, methodName, "Dev Audit exported successfully");
    		dsLocal.purgeDevAuditTable();
    		debug.trace("klmapi", CLASS_NAME, methodName, "Dev Audit Purged successfully");
    	}
    	catch(Exception e){
    		 debug.trace("klmapi", CLASS_NAME, methodName, "Fail to Archive Dev Audit Data", e);
    		 throw new KLMException(e);
    	}
    	debug.serviceExit("klmapi", CLASS_NAME, "exportDevAuditTable");
    	return archivedFileName;
    }
}
