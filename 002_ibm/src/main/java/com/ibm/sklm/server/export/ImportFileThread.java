/*
 * Imports the rows of one table from a backup XML file into a database table on its own thread,
 * reporting its state through IProgress. run calls insertFileDataToTable, which reads the file
 * with JAXBHelper and takes the column list from the first row. It then builds one INSERT with
 * createPreparedStatemntSQL and executes it once per row on the connection given to the
 * constructor. An optional RowObjectModifier may rewrite each row before its values are bound.
 * Both methods must skip SRNO and MEMSEQNO in the same column order, or placeholders and bound
 * values stop lining up.
 */
package com.ibm.sklm.server.export;

import com.ibm.sklm.server.migrate.db.backup.IProgress;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class ImportFileThread extends Thread implements IProgress {

	private static final String CLASS_NAME = ImportFileThread.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();	
	public static final String COLUMN_MEMSEQNO = "MEMSEQNO"; 
	public static final String COLUMN_SRNO = "SRNO";
	private static final String COLUMN_LAST_UPDATE_TIMESTAMP = "lastupdatetimestamp";
	private static final String COLUMN_LAST_CHANGED_DATE = "lastchangeddate";

	final String databaseSchema;
	final Connection conn;
	final TableNameDetails tableNameDetails;
	final String tableName;
	final String filePath;
	List<String> filePaths;
	/**
	 * Starts as CREATED in the constructor. run writes it and getProgress reads it, possibly from
	 * another thread.
	 */
	IProgress.State state;
	RowObjectModifier rowModifier;

	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
	}

	
	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt,th);
	}


	public ImportFileThread(String databaseSchema, Connection conn, String tableName, TableNameDetails tableNameDetails, String filePath, RowObjectModifier rowModifier){
		// The thread name carries the table and file, and toString returns it, so log lines
		// identify the work item.
		this.setName(tableName+" filePath="+ filePath);
		this.conn = conn;
		this.databaseSchema = databaseSchema;
		this.tableName = tableName;
		this.filePath = filePath;
		this.tableNameDetails = tableNameDetails;
		this.rowModifier = rowModifier;
		this.state = IProgress.State.CREATED;
	}


	public IProgress.State getProgress() {
		return this.state;
	}
	
	
	/**
	 * Any Exception from the import is caught and logged here and shows only as state FAILED. It
	 * is never rethrown, so callers learn the outcome through getProgress.
	 */
	public void run(){
		this.state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		this.log("Started thread " + this.getName()+ " at " + start);
		
		try{
			insertFileDataToTable(databaseSchema, conn, tableName, tableNameDetails, filePath);
			this.state = IProgress.State.SUCESSFUL;
		} catch(Exception ex){
			this.logError("Error in thread " + this.getName(), ex);
			ex.printStackTrace();
			this.state = IProgress.State.FAILED;
		}

		long end = System.currentTimeMillis();
		this.log("Completed thread " + this.getName() + " at " + end);

		this.log("Time taken for thread " + this.getName() + " is "+ (end - start) + "ms");
	}

	/**
	 * Inserts the rows from file to table in tableNameDetails
	 */
	public void insertFileDataToTable(String databaseSchema, Connection conn, String tableName, TableNameDetails tableNameDetails, String filePath) throws KLMException, SQLException{

		// The whole file is parsed into memory, then the table's field is picked from it by the
		// Java field name in tableNameDetails.
		SKLMDB readSklmdb = JAXBHelper.readXML(filePath);
		Object table = JAXBHelper.getField(readSklmdb, tableNameDetails.getJavaFieldName());
		List rows = JAXBHelper.getRows(table);

		// A null or empty row list inserts nothing, and no statement is prepared.
		if(rows != null && rows.size() >0){
			List<TableColumnDetails> columnDetails = null;

			if(columnDetails ==null){
				// Column details are taken from the first row of the backup file
				columnDetails = JAXBHelper.getAllTableColumnDetails(rows.get(0));
			}

			//Create prepared statement insert sql
			String insertSql = createPreparedStatemntSQL(databaseSchema, tableName, columnDetails);
			this.log("insertSql="+insertSql);
			PreparedStatement insertPSSql = conn.prepareStatement(insertSql);
			
			// Each row is inserted by its own executeUpdate on the one prepared statement. Every
			// placeholder is set again per row, so no value carries over from the previous row.
			for(int currentRow = 0; currentRow < rows.size(); currentRow++){
				Object row = rows.get(currentRow);
				this.log("===============================Processing Row="+currentRow+" for Table="+tableName+"======================");

				if(this.rowModifier !=null){
					row = rowModifier.modifyRow(row);
				}

				// The parameter index advances only for inserted columns, so it must follow
				// the same column order and skipping as the generated insert statement.
				int setColumnIndex = 1;
				for(int columnIndex =0; columnIndex < columnDetails.size(); columnIndex++){
					TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);

					// Do not use SRNO or MEMSEQNO
					if(!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && ! tableColumnDetails.getColumnName().equals(COLUMN_SRNO)){
						Object value = JAXBHelper.getField(row, tableColumnDetails.getJavaFieldName());
						
						// Last update timestamp and last changed date are set to the current time
						if(tableColumnDetails.getColumnName().equals(COLUMN_LAST_UPDATE_TIMESTAMP) || tableColumnDetails.getColumnName().equals(COLUMN_LAST_CHANGED_DATE)){
							// Whatever the file held is replaced by the current time, formatted as
							// UTC by TKLMUtil.
							value = TKLMUtil.formatDateToUTC(new Date());
						}

						/* Convert calendar, short and BLOB values into types suitable for JDBC. */
						if (value != null) {

							// JDBC receives calendar values as a Timestamp built from the
							// calendar's milliseconds.
							if (value instanceof XMLGregorianCalendar) {
								XMLGregorianCalendar cal = (XMLGregorianCalendar) value;
								value = new Timestamp(cal.toGregorianCalendar().getTimeInMillis());
							}

							if (tableColumnDetails.getJavaType().equals(Short.class)) {
								value = (Short) value;
							}

							if (tableColumnDetails.getJavaType().equals(short.class)) {
								value = (Short) value;
							}

							if (value instanceof Blob) {
								Blob blobValue = (Blob) value;
								// The Blob is copied into a byte array whose size is its length
								// cast to int, and the Blob is freed once copied.
								int length = (int) blobValue.length();
								byte[] data = new byte[length];

								data = blobValue.getBytes(1L, length);
								blobValue.free();
								value = data;
							}
						}
						
						// A missing value is passed to setObject as null.
						insertPSSql.setObject(setColumnIndex, value);
						setColumnIndex++;
					}

				}
				// The returned count is only logged.
				int numberOfInserts = insertPSSql.executeUpdate();
				this.log("inserted number of rows = "+numberOfInserts+ " in  "+tableName);
			}

		}
	}

	/**
	 * Creates the insert sql for the table and columns, with one placeholder per column,
	 * skipping SRNO and MEMSEQNO.
	 *
	 * example :
	 * INSERT INTO KLM_AUDITLOG  (DATATYPE, AUDITCOMPONENT, AUDITLEVEL ) VALUES (  ? ,  ? ,  ?  ) 
	 */    
	private String createPreparedStatemntSQL(String databaseSchema, String tableName, List<TableColumnDetails> columnDetails){
		StringBuffer insertSql = new StringBuffer();
		// databaseSchema is joined directly to tableName with nothing between them, so any
		// separator must already be in databaseSchema. For example, "DB." and "KLM_AUDITLOG" give
		// "DB.KLM_AUDITLOG".
		insertSql.append("INSERT INTO ")
		.append(databaseSchema)
		.append(tableName)
		.append("  (");


		int columnsSize = columnDetails.size();
		for(int i =0; i < columnsSize; i++){
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if(!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && ! tableColumnDetails.getColumnName().equals(COLUMN_SRNO)){
				insertSql.append(tableColumnDetails.getColumnName());
				// The separator depends on position among all columns, not among inserted ones. A
				// skipped column in last place therefore leaves a trailing comma.
				if(i < columnsSize -1){
					insertSql.append(", ");
				} else {
					insertSql.append(" ) ");
				}
			}
		}

		// Trims that trailing comma. For columns A, B, SRNO the loop yields "A, B, ", which
		// becomes "A, B ) ".
		if(insertSql.toString().endsWith(", ")){
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}

		insertSql.append(" VALUES ( ");

		// Placeholders follow the same skipping as the column names, giving one ? per inserted
		// column.
		for(int i =0; i < columnsSize; i++){
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if(!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && ! tableColumnDetails.getColumnName().equals(COLUMN_SRNO)){
				insertSql.append(" ? ");
				if(i < columnsSize -1){
					insertSql.append(", ");
				} else {
					insertSql.append(" ) ");
				}
			}
		}

		// The same trim applies when the last column is skipped in the placeholder loop.
		if(insertSql.toString().endsWith(", ")){
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}

		return insertSql.toString();
	}
	
	public String toString(){
		return super.getName();
	}
}
