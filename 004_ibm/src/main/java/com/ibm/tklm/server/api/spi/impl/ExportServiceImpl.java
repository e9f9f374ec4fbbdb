/*
 * Provides backup operations, each guarded by the Backup permission. export delegates to
 * ExportHandler and audits the result, using the handler's current export path as the audit text.
 * The list and delete methods work directly on the file system and share isExportFileName, so they
 * recognise the same files. The summary and delete methods refuse with the CTGKM2902W message
 * while ExportHandler reports that an export is running. The audit helpers behave the same way as
 * the conflict service's helpers.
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
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.ExportServiceSpi;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

@SuppressWarnings("restriction")
public class ExportServiceImpl implements ExportServiceSpi {

	private static final String CLASS_NAME = ExportServiceImpl.class.getName();
	/**
	 * May be null. The audit helpers then return without recording anything.
	 */
	private static Audit audit = APIUtil.getAudit();
	private static KMSDebug debug = KMSDebug.getDebug();
	private PropertyResource resource = null;

	/**
	 * Message IDs passed both to KLMException and to resource, which formats the trace text.
	 */
	private static final String CTGKM0901E = "CTGKM0901E";
	private static final String CTGKM0902E = "CTGKM0902E";
	private static final String CTGKM2902W = "CTGKM2902W";

	private AuthorizationService authService;

	/**
	 * Fails construction when the authorization service cannot be obtained, so later calls can use
	 * authService without a null check.
	 */
	public ExportServiceImpl() throws KLMException {

		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);

		try {
			authService = ServiceFactory.getAuthorizationService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "ExportServiceImpl()", ex);
			throw ex;
		}
	}

	/**
	 * Permission is checked before the try block, so a denied call is not audited.
	 * getExportFileName checks the permission again and supplies the audit text in both the
	 * success and failure paths.
	 */
	@Override
	public int export(KLMUserSession user, String keyGroupName, String exportDir, String password, String description)
			throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "export");
		authService.checkPermission(user, KLMOperation.Backup, null);

		try {
			int result = ExportHandler.getInstance().export(keyGroupName, exportDir, password, description);
			auditSuccess("create", "export", getExportFileName(user));
			debug.exit("klmapi", CLASS_NAME, "export");

			return result;
		} catch (KLMException e) {
			auditFailure("create", "export", getExportFileName(user), e);
			throw e;
		}
	}

	/**
	 * Returns whatever path the handler currently holds. This is also the source of the audit text
	 * used by export.
	 */
	@Override
	public String getExportFileName(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Backup, null);
		return ExportHandler.getInstance().getExportFilePath();
	}

	/**
	 * Records only when the success category is enabled. Audit errors are traced rather than
	 * thrown.
	 */
	private void auditSuccess(final String action, final String method, final String filePath) {

		if (audit == null) {
			return;
		}

		try {
			if (audit.isOn("resource_management", "success")) {
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, action, filePath, APIUtil.getCallerId(), true);
				event.setAuditMsg(method);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Uses the exception message as the audit message. It is null when excpt is null.
	 */
	private void auditFailure(final String action, final String method, final String filePath, final Exception excpt) {
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("resource_management", "failure")) {
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, action, filePath, APIUtil.getCallerId(),
						false);
				String msg = null;
				if (excpt != null) {
					msg = excpt.getMessage();
				}
				event.setAuditMsg(msg);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * This method will look for the export files in the specified directory
	 * 
	 * @param exportDir
	 *            Full path of the directory to look for the export files
	 * @return Collection of export objects
	 * @throws KLMException
	 */
	@Override
	public Collection<Export> getExportFilesInADirectory(KLMUserSession user, String exportDir) throws KLMException {
		String methodName = "getExportFilesInADirectory";

		authService.checkPermission(user, KLMOperation.Backup, null);

		Export export = null;

		// A null path is rejected with the same message ID as a bad directory, but without a trace
		// entry.
		if (exportDir == null) {
			String messageId = CTGKM0901E;
			Object[] args = { exportDir };
			throw new KLMException(messageId, args);
		}

		File f = new File(exportDir);
		// if the file is not a directory then error out
		if (!f.exists() || !f.isDirectory()) {
			String messageId = CTGKM0901E;
			Object[] args = { exportDir };
			debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		Collection<Export> exportList = new ArrayList<Export>();
		// accept only exp files
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return isExportFileName(name);
			}
		};

		File[] files = f.listFiles(filter);
		for (File exportFile : files) {
			// Each file is read on its own. A descriptor that cannot be read is traced and
			// skipped, so one bad file does not abort the listing. The stored path is set to the
			// absolute path.
			try {
				export = ImportHandler.readExportDescriptor(exportFile);
				String exportFilePath = exportFile.getAbsolutePath();
				export.getInfo().setPath(exportFilePath);
				exportList.add(export);
			} catch (Exception e) {
				debug.trace("klmapi", CLASS_NAME, methodName, e.getMessage(), e);
			}
		}

		return exportList;
	}

	/**
	 * This method will delete specified export file from the file system
	 * 
	 * @param exportFilePath
	 *            Full path of the export file
	 * @return 1 if the file was deleted, otherwise 0
	 * @throws KLMException
	 */
	@Override
	public int deleteExportFile(KLMUserSession user, String exportFilePath) throws KLMException {
		String methodName = "deleteExportFile";
		debug.entry("klmapi", CLASS_NAME, methodName);
		int retVal = 0;
		authService.checkPermission(user, KLMOperation.Backup, null);

		if (exportFilePath == null) {
			String messageId = CTGKM0901E;
			Object[] args = { exportFilePath };
			throw new KLMException(messageId, args);
		}

		// Deletion is refused while an export is in progress.
		if (ExportHandler.getInstance().isRunning()) {
			String messageId = CTGKM2902W;
			Object[] args = null;
			debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		// remove the export file
		File f = new File(exportFilePath);
		// Only a regular file whose name passes isExportFileName is deleted. A directory, a
		// missing file or a non-matching name returns 0 without an exception.
		if (f.isFile() && isExportFileName(f.getName())) {
			debug.trace("klmapi", CLASS_NAME, methodName, "Deleting export File = " + f.getName());
			if (f.delete()) {
				retVal = 1;
			}
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
		return retVal;
	}

	/**
	 * Requires "sklm_v" anywhere in the name and "_export.exp" at the end. For example,
	 * "a_sklm_v1_export.exp" passes and "sklm_v1.exp" fails. A null name returns false.
	 */
	private static boolean isExportFileName(String name) {
		return name != null && name.indexOf("sklm_v") > -1 && name.endsWith("_export.exp");
	}

	/**
	 * This method will return the key group operation entries
	 * 
	 * @return Collection of KMTExportKeyGroup objects
	 * @throws KLMException
	 */
	@Override
	public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntries(KLMUserSession user) throws KLMException {
		String methodName = "getAllExportKeyGroupOperationEntries";
		debug.entry("klmapi", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Backup, null);
		// Refuses while an export is running. Otherwise it reads all key-group operation entries
		// from the data store.
		if (ExportHandler.getInstance().isRunning()) {
			String messageId = CTGKM2902W;
			Object[] args = null;
			debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return APIUtil.getDataStore().getAllExportKeyGroupOperationEntry();
	}

	/**
	 * This method will return the export key group summary
	 * 
	 * @return KMTExportKeyGroup object
	 * @throws KLMException
	 */
	@Override
	public KMTExportKeyGroup getSummary(KLMUserSession user, String exportUUID) throws KLMException {
		String methodName = "getSummary";
		debug.entry("klmapi", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Backup, null);
		// The same running-export guard applies before the summary for exportUUID is looked up in
		// the data store.
		if (ExportHandler.getInstance().isRunning()) {
			String messageId = CTGKM2902W;
			Object[] args = null;
			debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return APIUtil.getDataStore().getSummary(exportUUID);
	}

	/**
	 * This method will return the export file summary
	 * 
	 * @return JSONObject object
	 * @throws KLMException
	 * @throws IOException
	 */
	@Override
	public JSONObject getSummaryOfAnExportFile(KLMUserSession user, String exportFilePath, String password)
			throws KLMException, IOException {

		String methodName = "getSummaryOfAnExportFile";
		debug.entry("klmapi", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Backup, null);
		// Opening the export file and applying the password are left to ImportHandler. This method
		// adds only the permission check and the running-export guard.
		if (ExportHandler.getInstance().isRunning()) {
			String messageId = CTGKM2902W;
			Object[] args = null;
			debug.trace("klmapi", CLASS_NAME, methodName, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return ImportHandler.getInstance().getSummaryOfAnExportFile(exportFilePath, password);
	}
}
