/*
 * Restores one table's rows from one XML page file into the database on its own thread. run parses
 * the file through JAXBHelper and builds one INSERT covering the first row's columns, leaving out
 * MEMSEQNO, SRNO and ID. It binds each row's values with timestamp conversion and executes them in
 * batches of 5000. It then commits the shared connection and appends "Completed <filePath>"
 * through RestoreStatusV2V. The state moves CREATED, INPROGRESS, then SUCESSFUL or FAILED, and
 * callers read it through getProgress.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.v2v.backup.RestoreStatusV2V;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class RestorePageThread extends Thread implements IProgress {

	private static final String CLASS_NAME = RestorePageThread.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	public static final String COLUMN_MEMSEQNO = "MEMSEQNO";
	private static int insertBatchSize = 5000;
	public static final String COLUMN_SRNO = "SRNO";
	public static final String COLUMN_ID = "ID";
	final String databaseSchema;
	final Connection conn;
	final TableNameDetails tableNameDetails;
	final String tableName;
	final Boolean skipTimestampChanges;
	RestoreStatusV2V restoreStatusV2V = RestoreStatusV2V.getInstance();

	/**
	 * Written by run on this thread and read by other threads through getProgress.
	 */
	IProgress.State state;
	private boolean details = false;
	private boolean lastUpdateTimeNotRequired = false;
	private String filePath;

	/**
	 * Always traced; also printed to standard output only when the log level was "ALL", whereas
	 * logError always prints.
	 */
	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
		if (details) {
			System.out.println(txt);
		}
	}

	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
		System.out.println(txt);
	}

	public RestorePageThread(String databaseSchema, Connection conn, String tableName, TableNameDetails tableNameDetails,
			String filePath, Boolean skipTimestampChanges, String logLevel, boolean lastUpdateTimeNotRequired)  {
		// The name joins table and file so each page thread is distinct; toString returns it for
		// logs.
		setName(tableName + " filePath=" + filePath);
		this.conn = conn;
		this.databaseSchema = databaseSchema;
		this.tableName = tableName;
		this.tableNameDetails = tableNameDetails;
		this.skipTimestampChanges = skipTimestampChanges;
		this.filePath = filePath;
		this.lastUpdateTimeNotRequired = lastUpdateTimeNotRequired;
		
		if (null != logLevel && logLevel.equalsIgnoreCase("ALL")) {
			details = true;
		}
		state = IProgress.State.CREATED;
	}

	public IProgress.State getProgress() {
		return state;
	}

	public void run() {
		state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		log("Started thread " + this.getName() + " at " + start);
		try {
			insertFileDataToTable(databaseSchema, conn,tableName, tableNameDetails);
			// Commit comes before the status marker, so a page whose commit fails is not recorded
			// as completed and is redone on a rerun.
			conn.commit();
			restoreStatusV2V.updateStatusFile("Completed " + filePath);
			state = IProgress.State.SUCESSFUL;
		} catch (SQLException ex) {
			// On a batch failure the driver chains the underlying SQL error, so that chained
			// exception is the one logged.
			if (ex.getMessage().contains("Batch failure")) {
				logError("Error in thread " + this.getName(), ex.getNextException());
			}
			ex.printStackTrace();
			state = IProgress.State.FAILED;
		} catch (Exception ex) {
			logError("Error in thread " + this.getName(), ex);
			ex.printStackTrace();
			state = IProgress.State.FAILED;
		}
		long end = System.currentTimeMillis();
		log("Completed thread " + this.getName() + " at " + end);
		log("Time taken for thread " + this.getName() + " is " + (end - start) + "ms");
	}

	public void insertFileDataToTable(String databaseSchema, Connection conn, String tableName,
			TableNameDetails tableNameDetails) throws KLMException, SQLException, IllegalAccessException,
			InstantiationException, IOException, ParseException {
		// The whole page file is parsed into memory before any insert.
		SKLMDB readSklmdb = JAXBHelper.readXML(filePath);
		Object table = JAXBHelper.getField(readSklmdb, tableNameDetails.getJavaFieldName());
		@SuppressWarnings("rawtypes")
		List rows = JAXBHelper.getRows(table);
		if (null != rows && rows.size() > 0) {
			List<TableColumnDetails> columnDetails = null;
			if (null == columnDetails) {
				// The column list comes from the first row and is reused for every row, so all
				// rows must share that shape.
				columnDetails = JAXBHelper.getAllTableColumnDetails(rows.get(0));
			}
			String insertSql = createPreparedStatemntSQL(databaseSchema, tableName, columnDetails);
			log("insertSql=" + insertSql);
			PreparedStatement insertPSSql = conn.prepareStatement(insertSql);
			int insertCount = 0;
			for (int currentRow = 0; currentRow < rows.size(); currentRow++) {
				Object row = rows.get(currentRow);
				log("===============================Processing Row=" + currentRow + " for Table=" + tableName
						+ "======================");
				// Advances only for columns that are bound, keeping parameter positions in step
				// with the placeholders; with columns ID, NAME, DATA, NAME binds to 1 and DATA to
				// 2.
				int setColumnIndex = 1;
				for (int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++) {
					TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);
					log("column=" + tableColumnDetails.getColumnName());
					if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
							&& !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
							&& !tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
						Object value = JAXBHelper.getField(row, tableColumnDetails.getJavaFieldName());
						log("javatype=" + tableColumnDetails.getJavaType());
						log("value=" + value);
						if (null != value) {
							log("valuetype=" + value.getClass());
							if (value instanceof XMLGregorianCalendar) {
								// A present lastupdatetimestamp is replaced by the current time in
								// UTC unless lastUpdateTimeNotRequired is set; other dates keep
								// their value, converted either ignoring the timezone or to UTC.
								if("lastupdatetimestamp".equalsIgnoreCase(tableColumnDetails.getJavaFieldName()) && !lastUpdateTimeNotRequired) {
									value = TKLMUtil.formatDateToUTC(new Date());
								} else {
									XMLGregorianCalendar cal = (XMLGregorianCalendar) value;
									if (skipTimestampChanges) {
										value = TKLMUtil.formatDateToTimestampIgnoreTimezone(cal.toGregorianCalendar());
									} else {
										value = TKLMUtil.formatDateToUTC(cal.toGregorianCalendar().getTime());
									}
								} 
								log("UTC Value = " + value);
							}
							if(tableColumnDetails.getJavaType().equals(Short.class)) {
								value = ((Short)value).shortValue();
							}
							if(tableColumnDetails.getJavaType().equals(short.class)) {
								value = ((Short)value).shortValue();
							}
							
							// Blob values are bound as byte arrays; the length is cast to int, and
							// getBytes is 1-based.
							if (value instanceof Blob) {
								log("Blob");
								Blob blobValue = (Blob) value;
								int length = (int) blobValue.length();
								byte[] data = new byte[length];
								log("   Body Size = " + length);
								data = blobValue.getBytes(1, length);
								value = data;
							}
						} else if("lastupdatetimestamp".equalsIgnoreCase(tableColumnDetails.getJavaFieldName())) {
							if (skipTimestampChanges) {
							value =  TKLMUtil.formatDateToUTC(new Date());
							} else {
								value = new Timestamp(new Date().getTime());
							}
						}
						insertPSSql.setObject(setColumnIndex, value);
						setColumnIndex++;
					}
					
				}
				insertPSSql.addBatch();
				// Flushes every 5000 rows: the 5000th addBatch finds insertCount at 4999. For
				// 12000 rows, batches run after rows 5000 and 10000, and the final 2000 are
				// flushed below.
				if (insertCount == insertBatchSize - 1) {
					int[] numberOfInserts = insertPSSql.executeBatch();
					log("inserted number of rows = " + numberOfInserts.length + " in  " + tableName);
					insertCount = 0;
				} else {
					insertCount++;
				}

			}

			// For an exact multiple of 5000, insertCount is 0 here and no empty batch is sent.
			if (insertCount > 0) {
				int[] numberOfInserts = insertPSSql.executeBatch();
				log("inserted remaining number of rows = " + numberOfInserts.length + " in  " + tableName);
			}
			insertPSSql.close();
		}
	}

	/**
	 * databaseSchema is joined straight onto the table name, so it must carry its own trailing
	 * separator if one is needed.
	 */
	private String createPreparedStatemntSQL(String databaseSchema, String tableName,
			List<TableColumnDetails> columnDetails) {
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO ").append(databaseSchema).append(tableName).append("  (");
		int columnsSize = columnDetails.size();
		for (int i = 0; i < columnsSize; i++) {
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
					&& !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
					&& !tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
				insertSql.append(tableColumnDetails.getColumnName());
				// If the last column is one of the skipped ones, the previous column leaves a
				// trailing ", "; with NAME, ID the list is "NAME, " and the check below turns it
				// into "NAME ) ".
				if (i < columnsSize - 1) {
					insertSql.append(", ");
				} else {
					insertSql.append(" ) ");
				}
			}
		}
		if (insertSql.toString().endsWith(", ")) {
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}
		// The placeholder list uses the same skip and trim rules, so its count of "?" always
		// equals the number of named columns.
		insertSql.append(" VALUES ( ");
		for (int i = 0; i < columnsSize; i++) {
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
					&& !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
					&& !tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
				insertSql.append(" ? ");
				if (i < columnsSize - 1) {
					insertSql.append(", ");
				} else {
					insertSql.append(" ) ");
				}
			}
		}
		if (insertSql.toString().endsWith(", ")) {
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}
		return insertSql.toString();
	}

	public String toString() {
		return super.getName();
	}

}
