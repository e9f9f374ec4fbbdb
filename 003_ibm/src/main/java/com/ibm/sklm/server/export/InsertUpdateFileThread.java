/*
 * Loads a JSON array of exported rows from a file into a database table. Rows whose UUID already
 * exists are updated, and the rest are inserted. run calls insertFileDataToTable, which reads the
 * whole file and builds insert, update and select SQL from the row class's column details. For
 * each row it then probes by UUID and binds converted values in the column order the SQL builders
 * used. The inherited state field moves from INPROGRESS to SUCESSFUL or FAILED.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.misc.BASE64Decoder;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Works on the connection, table, file path and standalone flag held in base class fields, which
 * the constructor sets through super.
 */
public class InsertUpdateFileThread extends ImportFileThread {
	
	private final static String CLASS_NAME = InsertUpdateFileThread.class.getName();	
	private static KMSDebug debug = KMSDebug.getInstance();	

	/**
	 * MEMSEQNO and SRNO are left out of both the insert column list and the insert binding loop,
	 * so the database must supply their values on insert. An update still writes them from the
	 * row.
	 */
	public static final String COLUMN_MEMSEQNO = "MEMSEQNO";
	public static final String COLUMN_SRNO = "SRNO";
	/**
	 * Matches file rows to table rows; in the update it is bound only in the WHERE clause, never
	 * in the SET list.
	 */
	private static final String COLUMN_UUID = "UUID";
	/**
	 * On both insert and update, the file values of these two columns are replaced with the
	 * current time from TKLMUtil.formatDateToUTC. Matching is exact and case-sensitive against the
	 * column names JAXBHelper returns.
	 */
	private static final String COLUMN_LAST_UPDATE_TIMESTAMP = "lastupdatetimestamp";
	private static final String COLUMN_LAST_CHANGED_DATE = "lastchangeddate";
	
	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
	}

	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
	}


	public InsertUpdateFileThread(String databaseSchema, Connection conn,
			String tableName, TableNameDetails tableNameDetails,
			String filePath, RowObjectModifier keyObjectDataModifier, boolean isStandalone) {

		super(databaseSchema, conn, tableName,
				tableNameDetails, filePath, keyObjectDataModifier, isStandalone);
		
	}


	/**
	 * Callers poll this; it holds the last state run assigned.
	 */
	public IProgress.State getProgress() {
		return this.state;
	}

	/**
	 * The commit runs only after every row in the file has been written. Any exception skips the
	 * commit, rolls back and closes a non-standalone connection, and marks the thread FAILED.
	 */
	public void run() {
		state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		log("Started thread " + this.getName() + " at " + start);
		try {
			insertFileDataToTable(this.databaseSchema, this.conn,
					this.tableName, this.tableNameDetails, this.filePath);
			conn.commit();
			// A standalone connection belongs to the caller and stays open after the commit; only
			// a non-standalone one is closed here.
			if(!isStandalone) {
				conn.close();
			}
			state = IProgress.State.SUCESSFUL;
		} catch (Exception ex) {
			logError("Error in thread " + this.getName(), ex);
			ex.printStackTrace();
			// Rollback and close are tried separately, so a failed rollback still lets the close
			// run. A standalone connection is neither rolled back nor closed here.
			if(!isStandalone) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					logError("Rollback failed in thread " + this.getName(), e);
				}
				try {
					conn.close();
				} catch (SQLException e) {
					logError("Close failed in thread " + this.getName(), e);
				}
			}
			state = IProgress.State.FAILED;
		}
		long end = System.currentTimeMillis();
		log("Completed thread " + this.getName() + " at " + end);
		log("Time taken for thread " + this.getName() + " is " + (end - start)
				+ "ms");

	}

	/**
	 * The first failing row throws, leaving earlier rows written but uncommitted, and run then
	 * skips the commit. An array with no elements writes nothing and returns normally, so run
	 * still commits.
	 */
	@Override
	public void insertFileDataToTable(String databaseSchema, Connection conn,
			String tableName, TableNameDetails tableNameDetails,
			String filePath) throws KLMException, SQLException, IOException,
			IllegalAccessException, InstantiationException, ParseException {

		// The whole file is parsed into memory before any statement is prepared. A missing file
		// throws FileNotFoundException out to run.
		FileInputStream fio = new FileInputStream(new File(filePath));
		JSONArray jsonArray = JSONArray.parse(fio);
		fio.close();
		
		List<TableColumnDetails> columnDetails = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePSSql = null;
		PreparedStatement selectPSSql = null;
		String insertSql = null;
		String updateSql = null;
		String selectSql = null;
		BASE64Decoder decoder = new BASE64Decoder();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (jsonArray != null && jsonArray.size() > 0) {
			// A scratch instance of the table's row class, used only so JAXBHelper can list its
			// columns. Without an accessible no-argument constructor, newInstance throws.
			Object rowInstance = tableNameDetails.getRowClass().newInstance();
			
			if (columnDetails == null) {
				columnDetails = JAXBHelper.getAllTableColumnDetails(rowInstance);
				insertSql = createInsertPreparedStatemntSQL(databaseSchema,
					tableName, columnDetails);
				updateSql = createUpdatePreparedStatemntSQL(databaseSchema,
						tableName, columnDetails);
				selectSql = createSelectPreparedStatemntSQL(databaseSchema,
						tableName, columnDetails);
			} 
			log("insertSql=" + insertSql);
			// Each of the three statements is prepared once and reused for every row, with its
			// parameters overwritten per row.
			pstmt = conn.prepareStatement(insertSql);
			updatePSSql = conn.prepareStatement(updateSql);
			selectPSSql = conn.prepareStatement(selectSql);
			int currentRow = 0;
			for(currentRow = 0 ;currentRow < jsonArray.size(); currentRow++) {
				JSONObject row = (JSONObject)jsonArray.get(currentRow);
				// construct UUID from row obj
				Object uuid = row.get(COLUMN_UUID);
				log("===============================Processing Row=" + currentRow + " for Table=" + tableName + "======================");
				// If the select returns at least one row, this file row takes the update path.
				if(rowExistsWithUUID(selectPSSql, uuid)) {
					// Parameter numbers follow the update's SET list, which is every column except
					// UUID in columnDetails order. That is why the counter advances only for bound
					// columns.
					int setColumnIndex = 1;
					for(int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++ ) {
						TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);
						if(!tableColumnDetails.getColumnName().equals(COLUMN_UUID) ) {
							Object value = row.get(tableColumnDetails.getColumnName());
							
							if(tableColumnDetails.getColumnName().equals(COLUMN_LAST_UPDATE_TIMESTAMP) || 
									tableColumnDetails.getColumnName().equals(COLUMN_LAST_CHANGED_DATE)) {
								value = TKLMUtil.formatDateToUTC(new Date());
							}
							// Null values skip every conversion and reach setObject unchanged.
							if(value != null) {
								if (tableColumnDetails.getJavaType()
										.equals(XMLGregorianCalendar.class)) {
									// Export writes timestamps with Timestamp.toString, in the
									// yyyy-mm-dd hh:mm:ss[.f] form that Timestamp.valueOf parses
									// back. Other text makes valueOf throw
									// IllegalArgumentException and fails the thread.
									value = Timestamp.valueOf(value.toString());
								}
								// JSON integers arrive as Long and are narrowed with shortValue,
								// which keeps only the low 16 bits, so 40000 binds as -25536. Any
								// non-Long value must already be a Short, or the cast throws
								// ClassCastException.
								if (tableColumnDetails.getJavaType().equals(
										Short.class)) {
									if(value instanceof Long)
										value = ((Long)value).shortValue();
									else
										value = (Short)value;
								}
								if (tableColumnDetails.getJavaType().equals(
										short.class)) {
									if(value instanceof Long)
										value = ((Long)value).shortValue();
									else
										value = ((Short)value).shortValue();
								}
								// Binary columns hold base64 text in the file, the form
								// TablePageThread writes, and are decoded back to bytes here.
								if (tableColumnDetails.getJavaType().equals(
										byte[].class)) {
									byte[] data = decoder.decodeBuffer(value.toString());
									value=data;
								}
							} 
							updatePSSql.setObject(setColumnIndex, value);
							setColumnIndex++;
						}
					}
					// UUID fills the last parameter, the one in the WHERE clause after the SET
					// list.
					updatePSSql.setObject(setColumnIndex, uuid);
					int numberOfUpdates = updatePSSql.executeUpdate();
					log("updated number of rows = "+ numberOfUpdates + " in  "  + tableName);
				} else {
					// Insert parameters follow the insert column list: every column except
					// MEMSEQNO and SRNO. Unlike the update, UUID is included.
					int setColumnIndex = 1;
					for(int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++ ) {
						TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);
						if(!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
							Object value = row.get(tableColumnDetails.getColumnName());
							if(tableColumnDetails.getColumnName().equals(COLUMN_LAST_UPDATE_TIMESTAMP) || 
									tableColumnDetails.getColumnName().equals(COLUMN_LAST_CHANGED_DATE)) {
								value = TKLMUtil.formatDateToUTC(new Date());
							}
							if(value != null) {
								if (tableColumnDetails.getJavaType()
										.equals(XMLGregorianCalendar.class)) {
									value = Timestamp.valueOf(value.toString());
								}
								if (tableColumnDetails.getJavaType().equals(
										Short.class)) {
									if(value instanceof Long)
										value = ((Long)value).shortValue();
									else
										value = (Short)value;
								}
								if (tableColumnDetails.getJavaType().equals(
										short.class)) {
									if(value instanceof Long)
										value = ((Long)value).shortValue();
									else
										value = ((Short)value).shortValue();
								}
								if (tableColumnDetails.getJavaType().equals(
										byte[].class)) {
									byte[] data = decoder.decodeBuffer(value.toString());
									value=data;
								}
							} 
							pstmt.setObject(setColumnIndex, value);
							setColumnIndex++;
						}
					}
					int numberOfInserts = pstmt.executeUpdate();
					log("inserted number of rows = "+ numberOfInserts + " in  "  + tableName);
				}
			}
		}
	}

	/**
	 * Runs the UUID query and returns true if it yields at least one row; no row data is read.
	 */
	private boolean rowExistsWithUUID(PreparedStatement selectPSSql,
			Object uuid) throws SQLException {
		selectPSSql.setObject(1, uuid);
		ResultSet rs = selectPSSql.executeQuery();
		if(rs.next()) {
			return true;
		}
		return false;
	}


	private String createSelectPreparedStatemntSQL(String databaseSchema,
			String tableName, List<TableColumnDetails> columnDetails) {
		StringBuffer selectSql = new StringBuffer();
		
		// databaseSchema is joined to tableName with nothing between them, so any separator such
		// as a dot must already end databaseSchema.
		selectSql.append("SELECT * FROM ").append(databaseSchema)
		.append(tableName).append(" WHERE ").append(COLUMN_UUID).append("=?");
		
		return selectSql.toString();
	}


	/**
	 * Builds a SET list of every column except UUID. For columns [UUID, NAME, DATA] it yields SET
	 * NAME=?, DATA=?  WHERE UUID=?. For [NAME, UUID] the loop leaves NAME=?, followed by a comma
	 * that the trim below removes.
	 */
	private String createUpdatePreparedStatemntSQL(String databaseSchema,
			String tableName, List<TableColumnDetails> columnDetails) {
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("UPDATE ").append(databaseSchema)
				.append(tableName).append(" SET ");
		int columnsSize = columnDetails.size();
		for (int i = 0; i < columnsSize; i++) {
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if(!tableColumnDetails.getColumnName().equals(COLUMN_UUID)) {
				updateSql.append(tableColumnDetails.getColumnName()).append("=?");
				if (i < columnsSize - 1) {
					updateSql.append(", ");
				} else {
					updateSql.append(" ");
				}
			}
		}
		// This trim matters only when UUID is the last column, because then the comma after the
		// previous column has nothing after it.
		if (updateSql.toString().endsWith(", ")) {
			updateSql.setLength(updateSql.length() - 2);
		}
		updateSql.append(" WHERE ").append(COLUMN_UUID).append("=?");
		return updateSql.toString();
	}

	/**
	 * Builds matching column and placeholder lists that leave out MEMSEQNO and SRNO. For columns
	 * [UUID, NAME, SRNO] both lists end with a dangling comma, and the two trims replace it with a
	 * closing parenthesis: (UUID, NAME ) VALUES ( ? , ? ).
	 */
	private String createInsertPreparedStatemntSQL(String databaseSchema,
			String tableName, List<TableColumnDetails> columnDetails) {
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO ").append(databaseSchema)
				.append(tableName).append("  (");
		int columnsSize = columnDetails.size();
		for (int i = 0; i < columnsSize; i++) {
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if(!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
				insertSql.append(tableColumnDetails.getColumnName());
				if (i < columnsSize - 1) {
					insertSql.append(", ");
				} else {
					insertSql.append(" ) ");
				}
			}
		}
		// Runs when the last column is a skipped one; otherwise the loop has already closed the
		// list.
		if (insertSql.toString().endsWith(", ")) {
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}
		insertSql.append(" VALUES ( ");
		for (int i = 0; i < columnsSize; i++) {
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if(!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
				insertSql.append(" ? ");
				if (i < columnsSize - 1) {
					insertSql.append(", ");
				} else {
					insertSql.append(" ) ");
				}
			}
		}
		// Same closing step for the placeholder list, under the same condition.
		if (insertSql.toString().endsWith(", ")) {
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}
		return insertSql.toString();
	}

	/**
	 * Returns the thread name, the same text run writes to the log.
	 */
	public String toString() {
	    return super.getName();
	  }

}
