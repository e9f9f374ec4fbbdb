/*
 * Runs a database backup by passing a command to the SYSPROC.ADMIN_CMD stored procedure; the
 * command is built from the configured pattern tklm.backup.db2.command. While the call runs,
 * ConnectionFactory.restrictAccess is raised so that ConnectionFactory.getConnection refuses
 * requests. The finally block lowers the flag again whatever the outcome.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.DataStoreConfig;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

public class Backup {
    private static final String CLASS_NAME = Backup.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();

    public ResultSet backup(String dbName, String backupFilePath, Connection conn) throws SQLException, TklmDataStoreException {
        String METHOD_NAME = "backup(dbName, backupFilePath, Connection)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME, new Object[] {dbName, backupFilePath});
        CallableStatement callStmt = null;
        ResultSet rs = null;
        
        String sql = "CALL SYSPROC.ADMIN_CMD(?)";
        String backupCmdPattern = (String) DataStoreConfig.getInstance().get("tklm.backup.db2.command");
        // Pattern slot {0} gets the database name and slot {1} gets the path wrapped in single
        // quotes.
        String backupCmd = MessageFormat.format(backupCmdPattern, dbName, "'" + backupFilePath + "'");
        debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, backupCmd);
        
        try{
            // With a null connection the one-argument Utils helper is used. The two-argument
            // backup overload always takes that path.
            if (conn!= null)
                callStmt = Utils.createCallableStatement(conn, sql);
            else
                callStmt = Utils.createCallableStatement(sql);
            
          //Disable user access 
            ConnectionFactory.restrictAccess  = true;

            callStmt.setString(1, backupCmd);
            callStmt.execute();
            
            rs = callStmt.getResultSet();
            
      
        }catch(SQLException sqlException){     
            // Online-backup-disabled, bad-path and no-disk-space errors go back to the caller
            // unchanged. Any other SQLException goes to the default handler, and rs stays null.
            if (Utils.isOnlineBackupNotEnabled(sqlException)|| Utils.isInvalidBackupPath(sqlException) || Utils.isNoDiskSpaceError(sqlException) )
                throw sqlException;
           Utils.defaultSqlExceptionHandler(Backup.class.getName(), "backup(dbName, backupFilePath, Connection)", sqlException);
           // The statement is closed here only on failure. On success it stays open, because
           // closing a JDBC statement also closes the ResultSet returned below.
           if (callStmt != null){
                       try{
                              callStmt.close();
                       }catch(SQLException sql1Exception){               
                              Utils.defaultSqlExceptionHandler(Backup.class.getName(), "backup(dbName, backupFilePath, Connection)", sql1Exception);
                         }
               }
        } finally {
            
            //Resume user access
            ConnectionFactory.restrictAccess  = false;
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
        return rs;
    }
    
    public ResultSet backup(String dbName, String backupFilePath) throws SQLException, TklmDataStoreException {
        return backup(dbName, backupFilePath, null);
    }  
}
