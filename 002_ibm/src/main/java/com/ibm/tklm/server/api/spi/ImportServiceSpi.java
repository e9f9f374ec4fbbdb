package com.ibm.tklm.server.api.spi;

import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;

/**
 * Import side of the key group file operations. Every method takes a file path. The import and
 * conflict methods also take a wrap password, which the method docs say is an empty string when no
 * wrapping is used. Calling getImportKeyGroupConflicts first shows which aliases already exist on
 * the server. The caller can then choose between importKeyGroup with force and
 * importKeyGroupWithNewDeviceGroupName. isImportRunning returns a boxed Boolean, so unboxing a
 * null result throws NullPointerException.
 */
public interface ImportServiceSpi {
	
    /**
     * Imports the keys into the keygroup with same name. <p>
     * 
     * If a key group exists with same name, force 
     * indicates if the group has to be overwritten or not.   
     * 
     * @param clientSession - already established session with or without authentication
     * @param wrapPassword  - an empty string if wrapping is not required 
     * @param filePath to import key(s) from
     * @param force - flag to force import a new key group or not
     * 
     * @return the number of keys imported
     */
    public int importKeyGroup(KLMUserSession clientSession, String wrapPassword, String filePath, 
            boolean force) throws KLMException;

    /**
     * Get the key(s) in the import file that conflict with keys in the
     * server with the same alias.
     * 
     * @param clientSession - already established session with or without authentication
     * @param wrapPassword  - an empty string if wrapping is not required 
     * @param filePath to import key(s) from
     * 
     * @return ImportConflicts object that contains conflict info
     */
    public ImportConflicts getImportKeyGroupConflicts(KLMUserSession clientSession, String wrapPassword, String filePath) throws KLMException;

    /**
     * Exports the key import conflict info to a CSV file at the desired path. <p>
     * 
     * The key(s) that conflict with keys in the
     * server with the same alias are put in this file.
     * 
     * @param session
     * @param keyFileName to read
     * @param csvFileName to write
     * 
     * @return the number of records found
     */
    public int exportImportConflictsToCSVFile(KLMUserSession session, String keyFileName, String csvFileName) throws KLMException;

    /**
     * Imports the keys into the keygroup, while remapping 
     * the keys to conflict resolution device group.   
     * 
     * @param clientSession - already established session with or without authentication
     * @param wrapPassword  - an empty string if wrapping is not required 
     * @param filePath to import key(s) from
     * @param conflictDG name of the conflict device group
     * 
     * @return the number of keys imported
     */
    public int importKeyGroupWithNewDeviceGroupName(KLMUserSession clientSession, String wrapPassword, 
            String filePath, String conflictDG) throws KLMException;

    /**
     * determine whether a regular import is running
     * 
     * @param clientSession
     * 
     * @return Boolean that represents whether an import is running
     */
    public Boolean isImportRunning(KLMUserSession clientSession) throws KLMException;
    
}
