/*
 * Exports one page of a database table to its own XML file on a separate thread. run calls
 * createTablePageDetailsFile and records the result in state, which moves from CREATED to
 * INPROGRESS and then to SUCESSFUL or FAILED; getProgress exposes that state to whoever polls the
 * thread. The given SQL is wrapped in a ROW_NUMBER paging query, and each result row is copied
 * into a JAXB row object of the table's class, optionally passing through the RowModifier. The
 * SKLMDB object holding that single table is written to dbexportDir, and the file's path is
 * appended to the filePaths list that the caller supplied.
 */
package com.ibm.sklm.server.export.v2v.common;

import com.ibm.sklm.server.migrate.db.backup.IProgress;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;

public class TablePageThread extends Thread  implements IProgress {

    private static final String CLASS_NAME = TablePageThread.class.getName();

    private static KMSDebug debug = KMSDebug.getInstance();

    private void log(String txt) {
        debug.trace("all", CLASS_NAME, "log", txt);
    }

    private void logError(String txt, Throwable th) {
        debug.trace("all", CLASS_NAME, "log", txt, th);
    }
    
    final File dbexportDir;
    final Connection conn;
    final TableNameDetails tableNameDetails;
    final String tableName;
    final int startRowNum;
    final int endRowNum;
    final String tableDataSql;
    List<String> filePaths;
    IProgress.State state;

    RowModifier rowModifier;
    
    /**
     * Creates a thread that exports the rows after startRowNum up to endRowNum
     * of the given table into an xml file under dbexportDir.
     */
    public TablePageThread(File dbexportDir, Connection conn, List<String> filePaths,TableNameDetails tableNameDetails, String tableName, int startRowNum,
            int endRowNum, String tableDataSql, RowModifier rowModifier) {
        // For example, "KEYS" with rows 0 to 500 gives "KEYSstart=0end=500". This name appears in
        // every log line and in toString.
        this.setName(tableName+"start="+startRowNum+"end="+endRowNum);
        this.conn = conn;
        this.dbexportDir = dbexportDir;
        this.endRowNum = endRowNum;
        this.filePaths = filePaths;
        this.startRowNum = startRowNum;
        this.tableDataSql = tableDataSql;
        this.tableName = tableName;
        this.tableNameDetails = tableNameDetails;
        this.rowModifier = rowModifier;
        state = IProgress.State.CREATED;
    }

    @Override
    public IProgress.State getProgress() {
        return this.state;
    }
    /**
     * State is set before and after the export, so a poller sees INPROGRESS for the whole
     * duration.
     */
    public void run() {
        state = IProgress.State.INPROGRESS;
        long start = System.currentTimeMillis();
        log("Started thread "+getName()+" at "+start);
        try {
                createTablePageDetailsFile(dbexportDir, conn, filePaths, tableNameDetails, tableName, startRowNum, endRowNum, tableDataSql, rowModifier);
            state = IProgress.State.SUCESSFUL;
        } catch (Exception ex) {
            state = IProgress.State.FAILED;
        }
        long end = System.currentTimeMillis();
        log("Completed thread "+getName()+" at "+end);
        log("Time taken for thread "+getName()+" is "+(end-start)+"ms");
    }
    
    private void createTablePageDetailsFile(File dbexportDir, Connection conn, List<String> filePaths,TableNameDetails tableNameDetails, String tableName, int startRowNum,
            int endRowNum, String sql, RowModifier rowModifier) throws KLMException {
        SKLMDB sklmdb = new SKLMDB();
        Statement statement = null;
        ResultSet rs = null;
        try {
            // The table object is created reflectively and set on the SKLMDB field named by
            // getJavaFieldName, so the output document holds only this table.
            Object table =  tableNameDetails.getTableClass().newInstance() ;
            JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(), table);
            long start = System.currentTimeMillis();
            // With startRowNum 500 and endRowNum 1000, the inner query takes the first 1000 rows
            // of sql and numbers them 1 to 1000, and the outer query keeps ROW_NUM > 500, giving
            // 500 rows. The sql must accept an appended FETCH FIRST clause.
            String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("+
                    sql +
                    "  FETCH FIRST "+String.valueOf(endRowNum)+" ROWS ONLY) "+
                    "AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "+String.valueOf(startRowNum);
            statement = conn.createStatement();
            rs = statement.executeQuery(pagingSQL);
            long end = System.currentTimeMillis();
            log("Time taken for executing query ="+pagingSQL+" is "+(end-start)+"ms");
            start = System.currentTimeMillis();
            List<TableColumnDetails> columnDetails = null;
            Map<String, Object> fieldsMap =  null;
            int currentRow = 0;
            while(rs.next()) {
                // The row is attached to the table before it is filled; setFields later populates
                // this same object.
                Object row = tableNameDetails.getRowClass().newInstance();
                JAXBHelper.addRow(table, row);
                fieldsMap = new HashMap<String, Object>();
                // Column details are read once, from the first row object, and reused for every
                // row.
                if(columnDetails == null) {
                    columnDetails = JAXBHelper.getAllTableColumnDetails(row);
                }
                for(TableColumnDetails tableColumnDetails : columnDetails) {
                    // Values are fetched by column name, so each detail's column name must exist
                    // in the result set.
                    Object value = rs.getObject(tableColumnDetails.getColumnName());
                    if(value != null) {
                        if(value instanceof Timestamp) {
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime((java.sql.Timestamp)value); 
                            // Timestamps become XMLGregorianCalendar values, in the default time
                            // zone, so JAXB can marshal them.
                            value = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
                        }
                        // Both branches expect the driver to return an Integer here, and narrow it
                        // to the Short or short field type.
                        if(tableColumnDetails.getJavaType().equals(Short.class)) {
                            value = new Short(((Integer)value).shortValue()); 
                        }
                        if(tableColumnDetails.getJavaType().equals(short.class)) {
                            value = ((Integer)value).shortValue(); 
                        }
                        if(value instanceof Blob) {
                            Blob blobValue = (Blob)value;
                            int length = (int)blobValue.length();  //assuming length less than Integer.MAX_VALUE
                            byte[] data = new byte[length];
                            // JDBC Blob positions start at 1, so this reads the whole value into a
                            // byte array.
                            data = blobValue.getBytes(1L, length);
                            try {
                                blobValue.free();
                            }catch(AbstractMethodError e) {
                                //Some of the JDBC driver versions might not support Blob#free() method.
                                log(e.getMessage());
                                blobValue = null;
                            }
                            value = data;
                        }
                        if(value instanceof Clob) {
                            Clob clobValue = (Clob)value;
                            // The whole Clob, from position 1 for its full length, becomes a
                            // String.
                            value = clobValue.getSubString(1L, (int)clobValue.length());
                        }
                    }
                    // Null column values are still put in the map, so setFields receives an
                    // explicit null for them.
                    fieldsMap.put(tableColumnDetails.getJavaFieldName(), value);
                }
                
                if(rowModifier != null) {
                    // The returned map replaces the current one, so a modifier may return either a
                    // new map or the same map changed.
                    fieldsMap = rowModifier.modifyRow(fieldsMap);
                }
                JAXBHelper.setFields(row, fieldsMap);
                currentRow++;
            }
            end = System.currentTimeMillis();
            log("Time taken for creating xml "+getName()+" is "+(end-start)+"ms");
        }catch(Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        }finally {
            try {
                if(rs != null) {
                    rs.close();
                }
                if(statement != null) {
                    statement.close();
                }
            }catch(SQLException e) {
                logError(e.getMessage(), e);
            }
        }
        //Store the object
        long start = System.currentTimeMillis();
        // The file is reached only after the query step succeeds. The start row tells pages of one
        // table apart, e.g. "KEYS" with startRowNum 500 is written as KEYS500.xml.
        String outputFilePath = dbexportDir.getAbsolutePath()+File.separator+tableName+startRowNum+".xml";

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFilePath);
            JAXBHelper.toXml(sklmdb, fos);
            // The path is recorded only after toXml succeeds, so filePaths lists only files that
            // were fully written.
            filePaths.add(outputFilePath);
        }catch(Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        }finally {
            if(fos != null) {
                try {
                    fos.close();
                }catch(IOException e) {
                   logError(e.getMessage(), e);
                }
            }
        }
        long end = System.currentTimeMillis();
        log("Time taken for storing xml "+getName()+" is "+(end-start)+"ms");
    }
    @Override
    public String toString() {
        // Returns the thread name set in the constructor, so printed instances show the table and
        // row range.
        return super.getName();
    }
}
