/*
 * Writes one page of a table's rows to a CSV file as a Runnable and counts down a latch shared
 * with the code that waits for all pages. The page is picked with the same ROW_NUMBER paging as
 * the XML worker. The header comes from the column details of a blank row instance, and each value
 * is written with toString. On success the file path is added to the shared list; on any failure
 * the error is only logged.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.xml.datatype.DatatypeFactory;

public class TablePageToCSVTask implements Runnable{
	private static final String CLASS_NAME = TablePageToCSVTask.class.getName( );
	
	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String COMMA_DELIMITER = ",";
	private static final String LINE_SEPARATOR = "\n";
	private DatatypeFactory datatypeFactory;
	File dbbackupDir;
	Connection conn;
	TableNameDetails tableNameDetails;
	String tableName;
	int startRowNum;
	int endRowNum;
	String tableDataSql; 
	List<String> filePaths;
	/**
	 * Counted down exactly once per run, in the finally block.
	 */
	CountDownLatch latch;
	
	public TablePageToCSVTask(File dbbackupDir, Connection conn,
			List<String> filePaths, TableNameDetails tableNameDetails,
			String tableName, int startRowNum, int endRowNum,
			String tableDataSql, CountDownLatch latch) {		
		this.conn = conn;
		this.dbbackupDir = dbbackupDir;
		this.endRowNum = endRowNum;
		this.filePaths = filePaths;
		this.startRowNum = startRowNum;
		this.tableDataSql = tableDataSql;
		this.tableName = tableName;
		this.tableNameDetails =  tableNameDetails;
		this.latch = latch;
	}
	
	@Override
	public void run() {
		 try {
			 	createTablePageDetailsCSVFile(
					dbbackupDir,
					conn, filePaths, tableNameDetails,
					tableName, startRowNum,
					endRowNum, tableDataSql);
		} catch(Exception ex) {
			logError("Failed to write ServedData in CSV file", ex);
		} finally {
			// Sits in finally so the waiting thread is released even when the page fails.
			latch.countDown();
			log("Latch is counted down by : " + getName( ));
		}
	}

	private void createTablePageDetailsCSVFile(File dbbackupDir, Connection conn,
			List<String> filePaths, TableNameDetails tableNameDetails,
			String tableName, int startRowNum, int endRowNum, String sql)
			throws KLMException {
		SKLMDB sklmdb = new SKLMDB();
		log("entry createTablePageDetailsCSVFile");
		FileWriter writer = null;
		Statement statement = null;
		try {
			Object table = tableNameDetails.getTableClass().newInstance();
			JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(),
					table);
			Class rowClass = tableNameDetails.getRowClass();
			rowClass.getDeclaredFields();

			datatypeFactory = DatatypeFactory.newInstance();

			long start = System.currentTimeMillis();
			// Keeps ROW_NUM startRowNum+1 to endRowNum; bounds 100000 and 120000 give the last
			// 20000 rows.
			String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
					+ sql
					+ "  FETCH FIRST "
					+ String.valueOf(endRowNum)
					+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
					+ String.valueOf(startRowNum);
			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(pagingSQL);			
			long end = System.currentTimeMillis();
			log("Time taken for executing query =" + pagingSQL + " is "
					+ (end - start) + "ms");
			start = System.currentTimeMillis();
			List<TableColumnDetails> columnDetails = null;
			String outputFilePath = dbbackupDir.getAbsolutePath()
					+ File.separator + tableName + startRowNum + ".csv";
			writer = new FileWriter(outputFilePath);
			// This blank row is built only to read the column list from it.
			Object row = rowClass.newInstance();
			if (columnDetails == null) {
				columnDetails = JAXBHelper.getAllTableColumnDetails(row);
			}
			log("writing csv file header");
			List<String> columnNames = new ArrayList<>();
			StringBuilder builder = new StringBuilder( );
			for (TableColumnDetails tableColumnDetails : columnDetails) {			
				columnNames.add(tableColumnDetails.getColumnName());				
				builder.append(tableColumnDetails.getColumnName());
				builder.append(COMMA_DELIMITER);
			}
			builder.append(LINE_SEPARATOR);
			// In Java, $ also matches just before a final line break, so the trailing comma goes
			// and the newline stays: columns A and B give "A,B,\n", then "A,B\n".
			String line = builder.toString().replaceAll(",$", "");
			writer.append(line);
			log("writing table rows");
			while (rs.next()) {
				builder = new StringBuilder( );
				for (String columnName : columnNames) {
					Object obj = rs.getObject(columnName);
					// A null value becomes an empty field: values 1 and null give "1,,\n", trimmed
					// to "1,\n".
					if(obj !=null) {
						// Values are written in their toString form, without quoting.
						builder.append(obj.toString());
						builder.append(COMMA_DELIMITER);
					} else {
						builder.append(COMMA_DELIMITER);
					}
				}
				builder.append(LINE_SEPARATOR);
				line = builder.toString().replaceAll(",$", "");
				writer.append(line);
				// Flushing after each row writes it out to the file at once.
				writer.flush();
			}
			log("FINISHED writing table rows");
			// Reached only when every row was written, so a failed page adds no path.
			filePaths.add(outputFilePath);
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ie) {
					logError("Writer failed to closed", ie);
				}
			}
			if (statement != null) {
				try {
					// Closing the statement also closes its result set.
					statement.close();
				} catch (SQLException se) {
					logError("Statement failed to close", se);
				}
			}
		}
	}
	 
	private void log(String txt) {
		debug.trace( "all", CLASS_NAME, "log", txt );
	}
	
	private void logError(String txt, Throwable th) {
		debug.trace( "all", CLASS_NAME, "log", txt, th );
	}
	
	/**
	 * Returns the running thread's name, which ServedDataBackup sets to include the page bounds.
	 */
	private String getName( ) {
	    return( Thread.currentThread( ).getName( ) );
	}

}
