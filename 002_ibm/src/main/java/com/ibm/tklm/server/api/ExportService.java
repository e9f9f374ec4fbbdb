/*
 * Forwards export-related requests to the ExportServiceSpi supplied at construction. These cover
 * writing a key group export, listing and deleting export files, reading export summaries,
 * checking whether an export is running and archiving the device audit table. Each method is a
 * single call that passes the user session and its other arguments through unchanged, with no
 * change-set handling. The constructor is package-private, so only classes in this package can
 * create instances.
 */
package com.ibm.tklm.server.api;

import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.Export;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.server.api.spi.ExportServiceSpi;

import java.io.IOException;
import java.util.Collection;

public class ExportService implements KLMService {

	private ExportServiceSpi spi;
	
	ExportService(ExportServiceSpi spi) {
		this.spi = spi;
	}
	
	public int export(KLMUserSession user, String keyGroupName, String exportDir, String password, String description) throws KLMException {
		// The int result and any KLMException come straight from the SPI; the password is
		// forwarded as a plain String.
		return spi.export(user, keyGroupName, exportDir, password, description);
	}
	
	public String getExportFileName(KLMUserSession user) throws KLMException {
		return spi.getExportFileName(user);
	}
	
	public Collection<Export> getExportFilesInADirectory(KLMUserSession user, String exportDir) throws KLMException {
		return spi.getExportFilesInADirectory(user, exportDir);
	}
	
	public int deleteExportFile(KLMUserSession user, String exportFilePath) throws KLMException {
		return spi.deleteExportFile(user, exportFilePath);
	}
	
	// Get export key group information
	public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntries(KLMUserSession user) throws KLMException {
		return spi.getAllExportKeyGroupOperationEntries(user);
	}
	
	public KMTExportKeyGroup getSummary(KLMUserSession user, String exportUUID) throws KLMException {
		return spi.getSummary(user, exportUUID);	
	}

	
	// Get export file information
	public JSONObject getSummaryOfAnExportFile(KLMUserSession user, String exportFilePath, String password) throws KLMException, IOException {
		// The only method here that also declares IOException, which lets that checked exception
		// pass through to the caller along with KLMException.
		return spi.getSummaryOfAnExportFile(user, exportFilePath, password);
	}
	
	public Boolean isExportRunning(KLMUserSession userSession) throws KLMException {
		return spi.isExportRunning(userSession);
	}

	public String archiveDevAuditTable(KLMUserSession userSession) throws KLMException {
		return spi.archiveDevAuditTable(userSession);
	}
}
