/*
 * Forwards key group import requests to the ImportServiceSpi given to the public constructor.
 * These cover importing an export file, listing or writing out conflicts, importing under a new
 * device group name, and checking whether an import is running. Each method passes the session,
 * file path and password through unchanged and returns the SPI's result, and none opens a
 * change-set context.
 */
package com.ibm.tklm.server.api;

import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.ImportServiceSpi;

public class ImportService implements KLMService {
	private ImportServiceSpi spi; 
	public ImportService(ImportServiceSpi spi) {
		this.spi = spi;
	}
	
	public int importKeyGroup(KLMUserSession user, String importFilePath, String password, boolean ignoreDeviceGroupConflict) throws KLMException {		
		// ignoreDeviceGroupConflict is forwarded as is; this layer does not call
		// getImportKeyGroupConflicts before importing.
		return spi.importKeyGroup(user, importFilePath, password, ignoreDeviceGroupConflict);
	}

	public ImportConflicts getImportKeyGroupConflicts(KLMUserSession user, String importFilePath, String password) throws KLMException {		
		return spi.getImportKeyGroupConflicts(user, importFilePath, password);
	}
		
	public int exportImportConflictsToCSVFile(KLMUserSession user, String importConflictReportPath, String password) throws KLMException {		
		return spi.exportImportConflictsToCSVFile(user, importConflictReportPath, password);
	}
	
	public int importKeyGroupWithNewDeviceGroupName(KLMUserSession user, String importFilePath, String password, String newDeviceGroupName) throws KLMException {		
		// The replacement device group name is passed straight to the SPI with no check that it is
		// non-null or differs from the name in the file.
		return spi.importKeyGroupWithNewDeviceGroupName(user, importFilePath, password, newDeviceGroupName);
	}
	
	public Boolean isImportRunning(KLMUserSession user) throws KLMException {
		return spi.isImportRunning(user);
	}
}
