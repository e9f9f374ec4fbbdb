/*
 * Exports one page of a table query to a JSON file. The thread wraps the given SQL in a row-number
 * window and turns each result row into a JSON object keyed by upper-case column names. An
 * optional RowModifier may rewrite each object. The array is then serialized to a file, and the
 * file's path is appended to the caller's list. run reports the outcome only through the state
 * getProgress returns: CREATED, then INPROGRESS, then SUCESSFUL or FAILED.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.misc.BASE64Encoder;
import com.ibm.sklm.server.migrate.db.backup.IProgress;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class TablePageThread extends Thread implements IProgress {

    private final static String CLASS_NAME = TablePageThread.class.getName();
    private static KMSDebug debug = KMSDebug.getInstance();

    final File dbexportDir;
    final Connection conn;
    final TableNameDetails tableNameDetails;
    final String tableName;
    final int startRowNum;
    final int endRowNum;
    final String tableDataSql;

    /**
     * The caller's list, which receives the output path only after serialization succeeds, so it
     * never names a page whose write failed.
     */
    List<String> filePaths;

    IProgress.State state;

    RowModifier rowModifier;

    private void log(String txt) {
        debug.trace("all", CLASS_NAME, "log", txt);
    }

    private void logError(String txt, Throwable th) {
        debug.trace("all", CLASS_NAME, "log", txt, th);
    }

    public TablePageThread(File dbexportDir, Connection conn,
            List<String> filePaths, TableNameDetails tableNameDetails,
            String tableName, int startRowNum, int endRowNum,
            String tableDataSql, RowModifier rowModifier) {
        super();
        // The name encodes table and range, such as Tstart=0end=500, and is what toString and the
        // log lines show.
        setName(tableName + "start=" + startRowNum + "end=" + endRowNum);
        this.conn = conn;
        this.dbexportDir = dbexportDir;
        this.endRowNum = endRowNum;
        this.filePaths = filePaths;
        this.startRowNum = startRowNum;
        this.tableDataSql = tableDataSql;
        this.tableName = tableName;
        this.tableNameDetails = tableNameDetails;
        this.rowModifier = rowModifier;
        this.state = IProgress.State.CREATED;

    }

    public IProgress.State getProgress() {
        return this.state;
    }

    /**
     * Exceptions become FAILED without being logged here, because createTablePageDetailsFile logs
     * its failures before wrapping them.
     */
    public void run() {
        state = IProgress.State.INPROGRESS;

        long start = System.currentTimeMillis();
        log("Started thread " + this.getName() + " at " + start);
        try {
            createTablePageDetailsFile(dbexportDir, conn, filePaths,
                    tableNameDetails, tableName, startRowNum, endRowNum,
                    tableDataSql, rowModifier);

            state = IProgress.State.SUCESSFUL;
        } catch (Exception ex) {
            state = IProgress.State.FAILED;
        }
        long end = System.currentTimeMillis();
        log("Completed thread " + this.getName() + " at " + end);
        log("Time taken for thread " + this.getName() + " is "
                + (end - start) + "ms");

    }

    private void createTablePageDetailsFile(File dbexportDir,
            Connection conn, List<String> filePaths,
            TableNameDetails tableNameDetails, String tableName,
            int startRowNum, int endRowNum, String sql,
            RowModifier rowModifier)
            throws KLMException {

        Statement statement = null;
        ResultSet rs = null;
        JSONArray json = new JSONArray();

        try {
            long start = System.currentTimeMillis();
            // Keeps rows startRowNum+1 through endRowNum: the inner query is cut to its first
            // endRowNum rows, numbered from 1 by ROW_NUMBER() OVER(), and the outer filter drops
            // numbers up to startRowNum. With 500 and 1000, that gives rows 501 to 1000. ROW_NUM
            // also appears as a column in each exported row.
            String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
                    + sql + "  FETCH FIRST " + String.valueOf(endRowNum)
                    + " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE"
                    + " WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);
            statement = conn.createStatement();
            rs = statement.executeQuery(pagingSQL);
            long end = System.currentTimeMillis();
            log("Time taken for executing query =" + pagingSQL +  " is "
                    + (end - start) + "ms");
            start = System.currentTimeMillis();
            ResultSetMetaData rsmd = rs.getMetaData();
            int numColumns = rsmd.getColumnCount();
            Map<String, Object> fieldsMap = null;
            BASE64Encoder encoder = new BASE64Encoder();
            JSONObject obj = null;
            int currentRow = 0;
            while (rs.next()) {
            	obj = new JSONObject();
                for (int i = 1; i < numColumns + 1; i++) {
                    // Names are upper-cased, so the JSON keys are upper-case whatever case the
                    // driver reports.
                    String column_name = rsmd.getColumnName(i).toUpperCase();
                    Object value = rs.getObject(i);
                    if (value != null) {
                        if (value instanceof Blob) {
                            Blob blobValue = (Blob) value;
                            // The blob length is cast to int, and JDBC positions start at 1, so
                            // getBytes(1L, length) reads the whole value.
                            int length = (int) blobValue.length();

                            String hexEnc = encoder.encode(blobValue.getBytes(1L, length));

                            obj.put(column_name, hexEnc);
                        } else if (value instanceof Short) {
                            value = new Short(((Short)value).shortValue());
                            obj.put(column_name, value);
                        } else if (value instanceof Timestamp) {
                            // Stored as Timestamp.toString text, the form Timestamp.valueOf parses
                            // on import.
                            obj.put(column_name, value.toString());
                        } else if (value instanceof byte[]) {
                            String hexEnc = encoder.encode((byte[])value);
                            obj.put(column_name, hexEnc);
                         } else if (value instanceof Clob) {
                        	Clob clobValue = (Clob) value;
                            // Clob text is read whole from position 1 and stored as a plain
                            // string.
                            value = clobValue.getSubString(1L, (int) clobValue.length());
                            obj.put(column_name, value);
                         } else {
                            obj.put(column_name, value);
                        }
                    } else {
                        // Null values are still put under their column name, so every column
                        // appears as a key in each object.
                        obj.put(column_name, value);
                    }
                }
                // The modifier sees the fully converted object, with base64 text for binary
                // columns, and its returned object replaces the row.
                if (rowModifier != null) {
                	obj = rowModifier.modifyRow(obj);
                }
                json.add(obj);
                currentRow++;
            }
            end = System.currentTimeMillis();
            log("Time taken for creating xml " + this.getName() + " is "
                    + (end - start) + "ms");
        } catch (Exception e) {
            logError(e.getMessage(), e);
            // After logging, the original exception is wrapped in KLMException; the finally block
            // still closes the result set and statement.
            throw new KLMException(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        long start = System.currentTimeMillis();
        // The file name is the table name followed directly by startRowNum, such as T500.json, so
        // pages of one table need distinct start rows to avoid overwriting each other.
        String outputFilePath = dbexportDir.getAbsolutePath()
                + File.separator + tableName
                + startRowNum + ".json";
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(outputFilePath);

            // The whole page is held in memory as one JSONArray and written in a single call.
            json.serialize(fos);

            filePaths.add(outputFilePath);

        } catch (Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logError(e.getMessage(), e);
                }
            }
        }
        long end = System.currentTimeMillis();
        log("Time taken for storing xml " + this.getName() + " is "
                + (end - start) + "ms");

    }

    /**
     * Returns the name built in the constructor from table and row range.
     */
    public String toString() {
        return super.getName();
    }

}
