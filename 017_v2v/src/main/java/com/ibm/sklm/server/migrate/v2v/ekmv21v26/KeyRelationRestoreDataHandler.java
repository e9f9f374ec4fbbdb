/*
 * Encrypts the key passwords in backed-up KMT_KEYSTR_RN rows before they are restored.
 * preTableRestoreProcessing checks the table name and picks the table's numbered XML backup files
 * with getFilesForTable. It reads each file into an SKLMDB object, replaces every row's
 * KEYPASSWORD with its encrypted string, and writes the object back over the same file. The other
 * interface methods do nothing, returning false or null where a value is required.
 */
package com.ibm.sklm.server.migrate.v2v.ekmv21v26;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyRelationRestoreDataHandler implements
		ITableRestoreDataHandler {
    private static KMSDebug debug = KMSDebug.getInstance();
    private static final String KMTKEYSTRRN = "KMT_KEYSTR_RN";
    /**
     * Sends each message both to the debug trace under "all" and to standard output.
     */
    protected void log(String txt){
        debug.trace("all", this.getClass().getName(),
                   "log", txt); //$NON-NLS-1$                     
        System.out.println(txt);
    }
    
    /**
     * Returns the absolute paths of files named tableName plus digits and "xml". For example
     * "/bk/KMT_KEYSTR_RN2.xml" matches with group 1 "2", while "/bk/KMT_KEYSTR_RN.xml" has no
     * digits and is skipped.
     */
    private List<String> getFilesForTable(String tableName, File[] allFiles){
        // The separator is prefixed with a backslash so that a Windows "\" stays literal.
        // tableName goes in unescaped, and the dot before xml matches any character.
        Pattern pattern = Pattern.compile(".*\\"+File.separator+tableName+"(\\d+).xml");

        List<String> files = new ArrayList<>();
        String filePath = null;
        Matcher matcher = null;
        for(File file:allFiles){
            filePath = file.getAbsolutePath();
            matcher = pattern.matcher(filePath);
            if(matcher.matches()){
                log(matcher.group(0));
                log(matcher.group(1));
                files.add(filePath);
            }
        }
        return files;
    }
    @Override
    public void preTableRestoreProcessing(Connection conn,
            TableNameDetails tableNameDetails, String backpFilePath)
            throws Exception {
        final String METHOD = "preTableRestoreProcessing(conn, tableNameDetails, backpFilePath)";
        File backupDir = new File(backpFilePath);
        log("Entry : "+METHOD);
        
        FileOutputStream fout = null;
        
        String tableName = tableNameDetails.getTableName();
        
        log(METHOD+" tableName="+tableName);
        // The upper-cased suffix check lets "kmt_keystr_rn" or "SCHEMA.KMT_KEYSTR_RN" through; any
        // other table returns with no file changes.
        if (!tableName.toUpperCase().endsWith(KMTKEYSTRRN)){
            log("Exit : "+METHOD+", table is not "+KMTKEYSTRRN);
            return;
        }
            
            
        try{
            log(METHOD+", Loading backupFile "+backpFilePath);
            
            File[] files = backupDir.listFiles();
            List<String> fileList = getFilesForTable(tableName, files);
            
            SKLMDB readSklmdb;
            List<SKLMDB.KMTKEYSTRRN.Row> keyList;
            
            String password = null;
            String encryptedPass = null;
            
            // Each file is read, changed and rewritten before the next one is opened, so a failure
            // partway leaves the earlier files already rewritten.
            for(String filePath:fileList){
                readSklmdb  = JAXBHelper.readXML(filePath);
                keyList=  readSklmdb.getKMTKEYSTRRN().getRow();
                
                password = null;
                encryptedPass = null;
                
                log(METHOD+", Encryption Key data. ");
                for(SKLMDB.KMTKEYSTRRN.Row keyStrRn : keyList){
                    password = keyStrRn.getKEYPASSWORD();
                    // Each call encrypts whatever value is present, so the files must hold plain
                    // passwords when this step runs.
                    encryptedPass = EncryptionManager.getInstance().encrypt(password);
                    keyStrRn.setKEYPASSWORD(encryptedPass);
                } 
                log(METHOD+", Key data encryption complete. ");
                
                log(METHOD+", Writing Key data to backup file."+filePath);
                // Opening the stream truncates the existing file, so the same path is replaced by
                // the encrypted content.
                fout = new FileOutputStream(filePath);
                JAXBHelper.toXml(readSklmdb, fout);
                fout.flush();
                fout.close();
                // Cleared after a successful close, so the finally block only closes a stream left
                // open by a failure while writing.
                fout = null;
                log(METHOD+", File writing complete. ");
                
            }
            
        }catch(EncryptionException encx){
            log("Exit : "+METHOD+", unable to encrypt certificate dat,: "+encx.getMessage());
            throw encx;
        }catch(FileNotFoundException fex){
            log("Exit : "+METHOD+",canot write to file, "+backpFilePath+"not found.");
            throw fex;
        }catch(IOException ioex){
            log("Exit : "+METHOD+", error writing to file, "+backpFilePath+ioex.getMessage());
            throw ioex;
        }catch(KLMException kex){
            log("Exit : "+METHOD+", Error loading file to object. "+backpFilePath);
            throw kex;
        }finally{
            if(fout!=null){
                fout.flush();
                fout.close();
            }
        }
        log("Exit : "+METHOD);
        

    }

    @Override
    public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
        return false;
    }

    /**
     * No work is done after the table is restored.
     */
    @Override
    public void postRestoreTableProcessing(Connection conn, String tableName)
            throws Exception {

    }

    @Override
    public void processDefaultValues(TableNameDetails tableNameDetails, String databaseSchema,
            Connection conn, List<String> defaultFiles) throws Exception {

    }

    @Override
    public void addCustProperty(String property, Object value) {
        
    }

    @Override
    public Object getCustProperty(String property) {
        return null;
    }

}
