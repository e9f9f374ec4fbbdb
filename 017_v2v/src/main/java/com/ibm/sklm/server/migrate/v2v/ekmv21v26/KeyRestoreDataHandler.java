/*
 * Encrypts the key data in backed-up KMT_KEY rows before they are restored.
 * preTableRestoreProcessing checks the table name, selects the table's numbered XML backup files,
 * and reads each one into an SKLMDB object. It replaces every row's KEYDATA bytes with their
 * encrypted form, writes the object back over the same file, and logs the total number of rows
 * encrypted. The other interface methods do nothing, returning false or null where a value is
 * required.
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

public class KeyRestoreDataHandler implements ITableRestoreDataHandler {
    private static KMSDebug debug = KMSDebug.getInstance();
    private static final String KMTKEY = "KMT_KEY";
    /**
     * Sends each message both to the debug trace under "migrate" and to standard output.
     */
    protected void log(String txt){
        debug.trace("migrate", this.getClass().getName(),
                   "log", txt); //$NON-NLS-1$                     
        System.out.println(txt);
    }
    
    /**
     * Digits must follow the table name directly. For "KMT_KEY", "/bk/KMT_KEY4.xml" matches with
     * group 1 "4", while "/bk/KMT_KEYSTR_RN4.xml" does not, so related tables' files are left
     * alone.
     */
    private List<String> getFilesForTable(String tableName, File[] allFiles){
        // The separator is prefixed with a backslash to keep a Windows "\" literal. tableName is
        // inserted unescaped, and the dot before xml matches any character.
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
        // "KMT_KEYSTR_RN" does not end in KMT_KEY, so that table returns here, while "kmt_key" or
        // "SCHEMA.KMT_KEY" go on to be processed.
        if (!tableName.toUpperCase().endsWith(KMTKEY)){
            log("Exit : "+METHOD+", table is not "+KMTKEY);
            return;
        }
            
            
        try{
            log(METHOD+", Loading backupFile "+backpFilePath);
            
            File[] files = backupDir.listFiles();
            List<String> fileList = getFilesForTable(tableName, files);
            
            SKLMDB readSklmdb;
            List<SKLMDB.KMTKEY.Row> keyList;
            
            byte[] rowData = null;
            byte[] encrypted = null;
            // Counts rows over all files, so files holding 2 and 5 rows log a total of 7.
            int encCount = 0;
            
            // Each file is rewritten before the next is read, so a failure partway leaves the
            // earlier files already encrypted.
            for(String filePath:fileList){
                readSklmdb  = JAXBHelper.readXML(filePath);
                keyList=  readSklmdb.getKMTKEY().getRow();
                
                rowData = null;
                encrypted = null;
                
                log(METHOD+", Encryption Key data. ");
                for(SKLMDB.KMTKEY.Row key : keyList){
                    rowData = key.getKEYDATA();
                    // Each call encrypts the bytes present, so the files must hold plain key data
                    // when this step runs.
                    encrypted = EncryptionManager.getInstance().encrypt(rowData);
                    key.setKEYDATA(encrypted);
                    encCount++;
                } 
                log(METHOD+", Key data encryption complete. ");
                
                log(METHOD+", Writing Key data to backup file."+filePath);
                // Opening the stream truncates the file, so the encrypted object replaces the old
                // content at the same path.
                fout = new FileOutputStream(filePath);
                JAXBHelper.toXml(readSklmdb, fout);
                fout.flush();
                fout.close();
                // Cleared after a successful close, so the finally block closes only a stream left
                // open by a write failure.
                fout = null;
                log(METHOD+", File writing complete. ");
                
            }
            log(METHOD+", Total "+encCount+" keys are encrypted. ");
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
        // Always reports that template data was not handled.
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
