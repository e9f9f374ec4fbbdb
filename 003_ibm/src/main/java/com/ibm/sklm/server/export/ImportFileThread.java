/*
 * Loads one JSON file, an array of row objects, into one database table over a connection it is
 * given. The rows are inserted in batches and committed once at the end. run drives
 * insertFileDataToTable and sets the state that getProgress reports: CREATED, then INPROGRESS,
 * then SUCESSFUL or FAILED. Any error rolls the connection back. The INSERT statement is built
 * from the column list of the table's row class, leaving out MEMSEQNO, SRNO and ID, and the value
 * loop skips the same columns so that parameter positions line up. Unless the thread is
 * standalone, it closes the connection when it finishes.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.misc.BASE64Decoder;
import com.ibm.sklm.server.migrate.backup.RestoreStatus;
import com.ibm.sklm.server.migrate.db.backup.IProgress;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class ImportFileThread extends Thread implements IProgress {

	private static final String CLASS_NAME = ImportFileThread.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Columns named MEMSEQNO, SRNO or ID are left out of both the INSERT column list and the value
	 * binding, so they are never taken from the file.
	 */
	public static final String COLUMN_MEMSEQNO = "MEMSEQNO";
	/**
	 * This field is static and not final, so a change affects every thread that fills a batch
	 * afterwards; a batch is sent each time this many rows have been added.
	 */
	public static int insertBatchSize = 5000;
	public static final String COLUMN_SRNO = "SRNO";
	public static final String COLUMN_ID = "ID";
	/**
	 * Audit columns: whatever the file holds for them is replaced by the current time during
	 * import.
	 */
	private static final String COLUMN_LAST_UPDATE_TIMESTAMP = "lastupdatetimestamp";
	private static final String COLUMN_LAST_CHANGED_DATE = "lastchangeddate";

	final Connection conn;

	final String databaseSchema;

	final TableNameDetails tableNameDetails;

	final String tableName;

	final String filePath;

	final boolean isStandalone;

	List<String> filePaths;

	IProgress.State state;
	/**
	 * Optional hook; when it is null, each JSON row is bound exactly as read.
	 */
	RowObjectModifier rowModifier;

	/**
	 * Shared status sink that receives one line per file after that file's commit.
	 */
	RestoreStatus restoreStatus = RestoreStatus.getInstance();

	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
	}

	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
	}

	public ImportFileThread(String databaseSchema, Connection conn, String tableName, TableNameDetails tableNameDetails, String filePath,
	        RowObjectModifier rowModifier,boolean isStandalone) {
		// The thread name combines table and path; ImportStatusTracker keys running threads by
		// this name, and toString returns it.
		super.setName(tableName + " filePath=" + filePath);
		this.conn = conn;
		this.databaseSchema = databaseSchema;
		this.tableName = tableName;
		this.filePath = filePath;
		this.tableNameDetails = tableNameDetails;
		this.rowModifier = rowModifier;
		this.isStandalone = isStandalone;
		this.state = IProgress.State.CREATED;
	}

	public IProgress.State getProgress() {
		return this.state;
	}

	/**
	 * No row is committed until every batch for the file has run, and any Throwable, not only
	 * SQLException, leads to a rollback and the FAILED state.
	 */
	public void run() {
		state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		log("Started thread " + super.getName() + " at " + start);
		try {
			insertFileDataToTable(databaseSchema, conn, tableName, tableNameDetails, filePath);
			// A single commit covers all batches of the file, so on a connection without
			// auto-commit a failure in a late batch also undoes rows sent in earlier batches.
			conn.commit();
			restoreStatus.updateStatusFile("Completed " + tableName + "=" + filePath);
			// In standalone mode the caller keeps the connection. Otherwise it is closed here,
			// after the rollback on failure.
			if(!isStandalone) {
				conn.close();
			}
			state = IProgress.State.SUCESSFUL;
		} catch (SQLException ex) {
			// For a batch failure, the exception chained through getNextException is the one
			// logged; other SQL errors only reach the stack trace.
			if (ex.getMessage().contains("Batch failure")) {
				logError("Error in thread " + super.getName(), ex.getNextException());
			}
			ex.printStackTrace();
			state = IProgress.State.FAILED;
			try {
				conn.rollback();
			} catch (SQLException e) {
				logError("Error in rollback of thread " + super.getName(), e);
			}
		} catch (Throwable ex) {
			logError("Error in thread " + super.getName(), ex);
			ex.printStackTrace();
			state = IProgress.State.FAILED;
			try {
				conn.rollback();
			} catch (SQLException e) {
				logError("Error in rollback of thread " + super.getName(), e);
			}
		}
		// The close comes after the rollback in the catch blocks, so the rollback still runs on an
		// open connection.
		if (state == IProgress.State.FAILED && !isStandalone) {
			try {
				conn.close();
			} catch (SQLException e) {
				logError("Error in close of thread " + super.getName(), e);
			}
		}
		long end = System.currentTimeMillis();
		log("Completed thread " + super.getName() + " at " + end);
		log("Time taken for thread " + super.getName() + " is " + (end - start) + "ms");
	}

	/**
	 * Reads the whole file into memory as one JSON array and inserts each element as a row through
	 * a single prepared statement. Nothing here commits, so the caller decides the outcome of the
	 * transaction.
	 */
	@SuppressWarnings("resource")
	public void insertFileDataToTable(String databaseSchema, Connection conn, String tableName, TableNameDetails tableNameDetails, String filePath) throws KLMException, SQLException, IllegalAccessException,
	        InstantiationException, IOException, ParseException {

		FileInputStream fio = new FileInputStream(new File(filePath));

		JSONArray jsonArray = JSONArray.parse(fio);
		fio.close();
		
		// A null or empty array inserts nothing and prepares no statement.
		if (jsonArray != null && jsonArray.size() > 0) {
			// The row class is created through its no-argument constructor; the instance only
			// supplies column details and is passed to the row modifier.
			Object rowObject = tableNameDetails.getRowClass().newInstance();

			List<TableColumnDetails> columnDetails = null;

			if (columnDetails == null) {
				// The order of this list fixes both the SQL column list and the order of bound
				// parameters, so both loops must skip the same columns.
				columnDetails = JAXBHelper.getAllTableColumnDetails(rowObject);
			}

			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String insertSql = createPreparedStatemntSQL(databaseSchema, tableName, columnDetails);
			log("insertSql=" + insertSql);
			PreparedStatement insertPSSql = conn.prepareStatement(insertSql);
			int currentRow = 0;
			JSONObject row = null;
			int insertCount = 0;
			// Used only for byte[] columns, whose JSON values are Base64 text.
			BASE64Decoder decoder = new BASE64Decoder();
			for (currentRow = 0; currentRow < jsonArray.size(); currentRow++) {
				row = (JSONObject) jsonArray.get(currentRow);
				log("===============================Processing Row=" + currentRow + " for Table=" + tableName + "======================");
				if (rowModifier != null) {
					row = rowModifier.modifyRow(row, rowObject);
				}
				TableColumnDetails tableColumnDetails = null;
				// JDBC parameters start at 1, and this index advances only for kept columns, so it
				// stays aligned with the placeholders from createPreparedStatemntSQL.
				int setColumnIndex = 1;
				for (int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++) {
					tableColumnDetails = columnDetails.get(columnIndex);
					if (tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) || tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
					        || tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
						continue;
					}

					// A key missing from the row yields null, which is bound as SQL null.
					Object value = row.get(tableColumnDetails.getColumnName());
					if (tableColumnDetails.getColumnName().equals(COLUMN_LAST_UPDATE_TIMESTAMP) || tableColumnDetails.getColumnName().equals(COLUMN_LAST_CHANGED_DATE)) {
						value = TKLMUtil.formatDateToUTC(new Date());
					}
					if (value != null) {
						// Timestamp.valueOf accepts only text shaped like yyyy-[m]m-[d]d
						// hh:mm:ss[.f...]; any other shape throws IllegalArgumentException and
						// fails the whole file.
						if (tableColumnDetails.getJavaType().equals(XMLGregorianCalendar.class)) {
							value = Timestamp.valueOf(value.toString());
						}
						// JSON integers arrive as Long, and the cast to short keeps only the low
						// 16 bits, so 70000 becomes 4464. A value that is neither Long nor Short,
						// such as a String, throws ClassCastException.
						if (tableColumnDetails.getJavaType().equals(Short.class)) {
							if (value instanceof Long)
								value = ((Long) value).shortValue();
							else
								value = ((Short) value);
						}
						if (tableColumnDetails.getJavaType().equals(short.class)) {
							if (value instanceof Long)
								value = ((Long) value).shortValue();
							else
								value = ((Short) value);
						}
						if (tableColumnDetails.getJavaType().equals(byte[].class)) {
							byte[] data = decoder.decodeBuffer(value.toString());
							value = data;
						}
					}

					insertPSSql.setObject(setColumnIndex, value);
					setColumnIndex++;
				}

				insertPSSql.addBatch();
				// insertCount holds the number of rows since the last send minus one. With the
				// default of 5000, the batch goes out when the 5000th row is added, and the
				// counter resets to zero.
				if (insertCount == (insertBatchSize - 1)) {
					int numberOfInserts [] = insertPSSql.executeBatch();
					log("inserted number of rows = " + numberOfInserts.length + " in  " + tableName);
					insertCount = 0;
				}else {
					insertCount++; 
				}
			}

			// Sends the remaining rows. For 12001 rows, two full batches already went out in the
			// loop and 2001 rows remain here; an exact multiple of the batch size leaves nothing
			// to send.
			if (insertCount > 0) {
				int numberOfInserts [] = insertPSSql.executeBatch();
				log("inserted remaining number of rows = " + numberOfInserts.length + " in  " + tableName);				
			}

			insertPSSql.close();

		}
	}

	/**
	 * Appends the schema and table name with no separator between them, so a non-empty schema must
	 * end with its own dot. For columns A, ID, B, schema S. and table T, the result is INSERT INTO
	 * S.T  (A, B )  VALUES (  ? ,  ?  ) . At least one column other than MEMSEQNO, SRNO and ID is
	 * needed, otherwise no closing parenthesis is written.
	 */
	private String createPreparedStatemntSQL(String databaseSchema, String tableName, List<TableColumnDetails> columnDetails) {
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO ").append(databaseSchema).append(tableName).append("  (");

		TableColumnDetails tableColumnDetails = null;
		int columnsSize = columnDetails.size();
		for (int i = 0; i < columnsSize; i++) {
			tableColumnDetails = columnDetails.get(i);
			if (tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) || tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
			        || tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
				continue;
			}
			insertSql.append(tableColumnDetails.getColumnName());
			if (hasKeptColumnAfter(columnDetails, i)) {
				insertSql.append(", ");
			} else {
				insertSql.append(" ) ");
			}

		}

		insertSql.append(" VALUES ( ");

		for (int i = 0; i < columnsSize; i++) {
			tableColumnDetails = columnDetails.get(i);
			if (tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) || tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
			        || tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
				continue;
			}
			insertSql.append(" ? ");
			if (hasKeptColumnAfter(columnDetails, i)) {
				insertSql.append(", ");
			} else {
				insertSql.append(" ) ");
			}

		}

		return insertSql.toString();
	}

	/**
	 * Looks ahead past skipped columns so the last kept column closes the list instead of taking a
	 * comma. For columns A, B, ID, the check at B finds only ID after it and returns false.
	 */
	private boolean hasKeptColumnAfter(List<TableColumnDetails> columnDetails, int index) {
		for (int j = index + 1; j < columnDetails.size(); j++) {
			String name = columnDetails.get(j).getColumnName();
			if (!(name.equals(COLUMN_MEMSEQNO) || name.equals(COLUMN_SRNO) || name.equals(COLUMN_ID))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returning the thread name makes the thread lists in ImportStatusTracker.printStatus
	 * readable.
	 */
	public String toString() {
		return super.getName();
	}

}
