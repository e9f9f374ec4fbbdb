package com.ibm.tklm.server.api.spi;

import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.Export;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;

import java.io.IOException;
import java.util.Collection;

/**
 * The ExportService class provides a way for the clients to perform export operations
 * 
 */
public interface ExportServiceSpi {

	/**
	 * Exports the keys in the group/device group to a file in the desired location.
	 * 
	 * @param clientSession already established session with or without authentication
	 * @param deviceGroup name of the device group
	 * @param keyGroup the name of the group of keys to export
	 * @param filename filename for the exported keys file
	 * @param password password to protect the exported keys file
	 * 
	 * @return the number of keys exported
	 */
	public int export(KLMUserSession clientSession, String deviceGroup, String keyGroup, String filename, String password) throws KLMException;

    /**
     * Get exported file name
     * 
     * @param clientSession
     * 
     * @return String that represents a fileName
     */
    public String getExportFileName(KLMUserSession clientSession) throws KLMException;

    /**
     * Gets a list of all files exported in the specified folder
     * 
     * @param clientSession
     * @param directoryName contains the location of desired export folder (directory)
     * 
     * @return Collection that contains a list of all the exported files in the specified folder
     */
    Collection<Export> getExportFilesInADirectory(KLMUserSession clientSession, String directoryName) throws KLMException;

    /**
     * Delete the specified exported file
     * 
     * @param clientSession
     * @param fileName
     * 
     * @return int that represents whether export file is successfully deleted
     */
    public int deleteExportFile(KLMUserSession clientSession, String fileName) throws KLMException;
    
    /**
     * gets a list of all key group export operation entries
     * 
     * @param clientSession
     * 
     * @return Collection that contains a list of all key group export operation entries
     */
    public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntries(KLMUserSession clientSession) throws KLMException;
    
    /**
     * return summary of a specific export operation
     * 
     * @param clientSession
     * @param exportName
     * 
     * @return KMTExportKeyGroup
     */
    public KMTExportKeyGroup getSummary(KLMUserSession clientSession, String exportName) throws KLMException;
    
    /**
     * Gets the summary of the specified exported file
     * 
     * @param clientSession
     * @param fileName
     * @param password
     * 
     * @return JSONObject with a summary of the specified exported file
     */
    public JSONObject getSummaryOfAnExportFile(KLMUserSession clientSession, String fileName, String password) throws KLMException, IOException;

    /**
     * determine whether an export is running
     * 
     * @param clientSession
     * 
     * @return Boolean that represents whether an export is running
     */
    public Boolean isExportRunning(KLMUserSession clientSession) throws KLMException;
    
    /**
     * Archive the device audit records from the internal table.
     * 
     * @param clientSession
     * 
     * @return String representation file name
     */
    public String archiveDevAuditTable(KLMUserSession clientSession) throws KLMException;
}
