/*
 * Backs up one page of a table's rows to an XML file on its own thread. run moves the progress
 * state from CREATED to INPROGRESS and then to SUCESSFUL or FAILED, and getProgress exposes that
 * state to whoever polls it. The work wraps the given query in a row-numbered window and turns
 * each result row into an instance of the table's row class, converting JDBC values to the field
 * types. It then attaches the filled table to a new SKLMDB and writes it through JAXBHelper. The
 * output path is appended to the shared filePaths list only after the file is written.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;

public class TablePageThreadV2V extends Thread implements IProgress{

	private static final String CLASS_NAME = TablePageThreadV2V.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	private DatatypeFactory datatypeFactory;
	
	final File dbbackupDir;

	final Connection conn;

	final TableNameDetails tableNameDetails;

	final String tableName;

	final int startRowNum;

	final int endRowNum;

	final String tableDataSql;

	final ITableDataHandler datahandler;

	List<String> filePaths;

	IProgress.State state;
	
	/**
	 * Set when the log level is ALL in any case; log then also echoes each message to standard
	 * output.
	 */
	boolean details = false;

	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
		if(details) {
			System.out.println(txt);
		}
	}
	
	private void logError(String txt,  Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
	}


	public TablePageThreadV2V(File dbbackupDir, Connection conn, List<String> filePaths, TableNameDetails tableNameDetails,
			String tableName, int startRowNum, int endRowNum, String tableDataSql, ITableDataHandler dataHandler, String logLevel) {
		// The thread name carries the page bounds: table T with rows 0 to 500 gives
		// Tstart=0end=500. toString also returns this name.
		super.setName(tableName + "start=" + startRowNum + "end=" + endRowNum);
		this.conn = conn;
		this.dbbackupDir = dbbackupDir;
		this.endRowNum = endRowNum;
		this.filePaths = filePaths;
		this.startRowNum = startRowNum;
		this.tableDataSql = tableDataSql;
		this.tableName = tableName;
		this.tableNameDetails = tableNameDetails;
		this.datahandler = dataHandler;
		if(logLevel != null && logLevel.equalsIgnoreCase("ALL")) {
			details = true;
		}
		this.state = IProgress.State.CREATED;
	}

	@Override
	public IProgress.State getProgress() {
		return state;
	}

	/**
	 * Any exception from the page work ends as FAILED and is not rethrown; the cause has already
	 * been logged inside createTablePageDetailsFile.
	 */
	public void run() {
		state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		log("Started thread " + super.getName() + " at " + start);
		try {
			createTablePageDetailsFile(dbbackupDir, conn, filePaths, tableNameDetails, tableName, startRowNum, endRowNum, tableDataSql,
					datahandler);
			state = IProgress.State.SUCESSFUL;
		} catch (Exception ex) {
			state = IProgress.State.FAILED;
		}
		long end = System.currentTimeMillis();
		log("Completed thread " + super.getName() + " at " + end);
		log("Time taken for thread " + super.getName() + " is " + (end - start) + "ms");
	}

	private void createTablePageDetailsFile(File dbbackupDir, Connection conn, List<String> filePaths,
			TableNameDetails tableNameDetails, String backuptableName, int startRowNum, int endRowNum, String sql, 
			ITableDataHandler datahandler)
			throws KLMException {
		SKLMDB sklmdb = new SKLMDB();

		try {
			Object table = tableNameDetails.getTableClass().newInstance();

			JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(), table);
			// The query must accept a trailing FETCH FIRST clause. Example: startRowNum 100 and
			// endRowNum 200 keep the first 200 rows, number them from 1, and return numbers 101 to
			// 200.
			String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.*"
					+ " FROM(" + sql
					+ "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE"
					+ " WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);

			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(pagingSQL);
			List<TableColumnDetails> columnDetails = null;
			int currentRow = 0;
			while (rs.next()) {
				Object row = tableNameDetails.getRowClass().newInstance();

				JAXBHelper.addRow(table, row);
				// Column details come from the first row object and are reused for every later
				// row, because all rows share one class.
				if (columnDetails == null) {
					columnDetails = JAXBHelper.getAllTableColumnDetails(row);
				}
				log("===============================Processing Row=" + currentRow + " for Table=" + backuptableName + "======================");
				/* This need to be done so that the data handler can retrieve 
				 * information from the result set before proceeding further
				 */
				if(datahandler != null) {
					datahandler.preGetObjectofColumns(rs);
				}
				for (TableColumnDetails tableColumnDetails : columnDetails) {
					String columnName = tableColumnDetails.getColumnName();
					log("columnName=" + columnName);
					// With a handler, obsolete columns are skipped, new columns get values the
					// handler makes, and existing columns are read through the handler rather than
					// straight from the result set.
					if (datahandler != null && datahandler.isObsolete(columnName)) {
						// Ignore the column.
						continue;
					}
					Object value;
					if (datahandler != null && datahandler.isNewColumn(columnName)) {
						value = datahandler.getObjectForColumn(columnName);
					} else if (datahandler != null) {
						value = datahandler.getObjectForExistingColumn(columnName);
					} else {
						value = rs.getObject(columnName);
					}
					log("javatype=" + tableColumnDetails.getJavaType());
					log("value=" + value);

					if (value != null) {
						log("valuetype=" + value.getClass());
						// A timestamp becomes an XMLGregorianCalendar through a GregorianCalendar
						// set to the same instant.
						if (value instanceof java.sql.Timestamp) {
							GregorianCalendar cal = new GregorianCalendar();
							cal.setTime(((java.sql.Timestamp) value));
							value = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
						}
						// Integer or String values are narrowed for both Short and primitive short
						// fields. A String that is not a valid short throws NumberFormatException,
						// which fails the whole page.
						if (tableColumnDetails.getJavaType().equals(Short.class)) {
							if (value instanceof Integer) {
								value = new Short(((Integer) value).shortValue());
							}
							if (value instanceof String) {
								value = new Short((String) value);
							}
						}
						if (tableColumnDetails.getJavaType().equals(Short.TYPE)) {
							if (value instanceof Integer) {
								value = ((Integer) value).shortValue();
							}
							if (value instanceof String) {
								value = Short.parseShort(((String) value));
							}
						}
						if (value instanceof java.sql.Blob) {
							log("Blob");
							// Convert the blob to a byte array.
							java.sql.Blob blobValue = (java.sql.Blob) value;

							// The length is cast to int, and the blob is read as one array
							// starting at position 1, which is JDBC's first byte.
							int length = (int) blobValue.length();
							// Create the byte array to hold the data
							byte[] data = new byte[length];
							log("   Body Size = " + length);
							// Extract the byte array from the blob.
							data = blobValue.getBytes(1, length);

							value = data;
						}
					}
					// This check sits outside the null test, but instanceof is false for null, so
					// null values are set unchanged.
					if (value instanceof java.sql.Clob) {
						java.sql.Clob clobValue = (java.sql.Clob) value;
						value = clobValue.getSubString(1, (int) clobValue.length());
					}
					JAXBHelper.setField(row, tableColumnDetails.getJavaFieldName(),	value);
				}
				++currentRow;
			}

			rs.close();
			statement.close();

			// Named from table and start row, so T100.xml holds the page that starts after row 100
			// and each page of a table gets its own file.
			String outputFilePath = dbbackupDir.getAbsolutePath() + File.separator + backuptableName + startRowNum + ".xml";
			JAXBHelper.createBackupFile(outputFilePath, sklmdb);

			filePaths.add(outputFilePath);
		} catch (Exception e) {
			// Every failure is printed, traced and rethrown wrapped in KLMException, which run
			// turns into FAILED.
			e.printStackTrace(System.out);
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} 
	}

	@Override
	public String toString() {
		return super.getName();
	}
}
