/*
 * Converts one page of a table into an XML file on its own thread and records whether that worked.
 * run moves state from CREATED to INPROGRESS and then to SUCESSFUL or FAILED. It swallows any
 * error, so callers learn the outcome only through getProgress. The page is read with a ROW_NUMBER
 * query and each row becomes an instance of the table's row class inside a fresh SKLMDB tree. An
 * optional RowModifier may rewrite each row first. The tree is then marshalled to a file whose
 * path is appended to the shared list.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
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
import javax.xml.datatype.XMLGregorianCalendar;

public class TablePageThread extends Thread implements IProgress {
	private static final String CLASS_NAME = TablePageThread.class.getName( );
	private static KMSDebug debug = KMSDebug.getInstance( );
	/**
	 * Created anew for each page conversion; it turns timestamps into XML dates.
	 */
	private DatatypeFactory datatypeFactory;
	final File dbbackupDir;
	final Connection conn;
	final TableNameDetails tableNameDetails;
	final String tableName;
	final int startRowNum;
	final int endRowNum;
	final String tableDataSql;
	/**
	 * May be null, in which case rows are stored as read.
	 */
	RowModifier rowModifier;
	/**
	 * Shared with other page workers; a path is added only after its file is fully written.
	 */
	List<String> filePaths;
	IProgress.State state;

	private void log(String txt) {
		debug.trace( "all", CLASS_NAME, "log", txt );
	}

	private void logError(String txt, Throwable th) {
		debug.trace( "all", CLASS_NAME, "log", txt, th );
	}

	public TablePageThread(File dbbackupDir, Connection conn,
			List<String> filePaths, TableNameDetails tableNameDetails,
			String tableName, int startRowNum, int endRowNum,
			String tableDataSql, RowModifier rowModifier) {
		// The name joins the table and the bounds: table T from 0 to 50000 gives
		// "Tstart=0end=50000".
		this.setName( tableName + "start="+startRowNum + "end="+endRowNum);
		this.conn = conn;
		this.dbbackupDir = dbbackupDir;
		this.endRowNum = endRowNum;
		this.filePaths = filePaths;
		this.startRowNum = startRowNum;
		this.tableDataSql = tableDataSql;
		this.tableName = tableName;
		this.tableNameDetails =  tableNameDetails;
		this.rowModifier= rowModifier;
		this.state = IProgress.State.CREATED;
	}

	public IProgress.State getProgress() {
		return( this.state );
	}

	public void run() {
		this.state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		log("Started thread " + this.getName()
				+ " at " + start);
		try {
			createTablePageDetailsFile(
					dbbackupDir,
					conn, filePaths, tableNameDetails,
					tableName, startRowNum,
					endRowNum, tableDataSql, rowModifier);
			this.state = IProgress.State.SUCESSFUL;
		} catch(Exception ex) {
			this.state = IProgress.State.FAILED;
		}
		long end = System.currentTimeMillis();
		log("Completed thread " + this.getName()
				+ " at " + end);
		log("Time taken for thread "+this.getName()+" is " + (end-start) +"ms");
	}

	private void createTablePageDetailsFile(File dbbackupDir, Connection conn,
			List<String> filePaths, TableNameDetails tableNameDetails,
			String tableName, int startRowNum, int endRowNum, String sql,
			RowModifier rowModifier) throws KLMException {
		SKLMDB sklmdb = new SKLMDB();
		Statement statement = null;
		try {
			// A new empty table object is attached to this page's own SKLMDB root, so no two pages
			// share a tree.
			Object table = tableNameDetails.getTableClass().newInstance();
			JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(),
					table);
			Class rowClass = tableNameDetails.getRowClass();
			Field[] fields = rowClass.getDeclaredFields();
			
			datatypeFactory = DatatypeFactory.newInstance();

			long start = System.currentTimeMillis();
			// Selects rows startRowNum+1 through endRowNum: FETCH FIRST keeps the first endRowNum
			// rows and the outer filter drops the first startRowNum. Start 50000 and end 100000
			// give ROW_NUM 50001 to 100000, which is 50000 rows.
			String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + "  FETCH FIRST "+String.valueOf( endRowNum ) +" ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "+String.valueOf(startRowNum);
			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(pagingSQL);						
			long end = System.currentTimeMillis();
			log("Time taken for executing query =" +pagingSQL+" is " + (end-start) +"ms");
			start = System.currentTimeMillis();
			List<TableColumnDetails> columnDetails = null;
			Map<String, Object> fieldsMap = null;
			int currentRow = 0;
			while (rs.next()) {
				Object row = rowClass.newInstance();
				// The row is attached to the table before its fields are filled, so the filled
				// values end up in the marshalled tree.
				JAXBHelper.addRow(table, row);		
				fieldsMap = new HashMap<String, Object>();
				if (columnDetails == null) {
					// Column metadata is read once, from the first row, and reused for every later
					// row.
					columnDetails = JAXBHelper.getAllTableColumnDetails(row);
				}
				
				for (TableColumnDetails tableColumnDetails : columnDetails) {
					Object value = rs.getObject(tableColumnDetails
							.getColumnName());
					
					if (value != null) {
						if (value instanceof java.sql.Timestamp ) {
							GregorianCalendar cal = new GregorianCalendar();
							cal.setTime((java.sql.Timestamp ) value);
							XMLGregorianCalendar xmlCal = datatypeFactory.newXMLGregorianCalendar(cal);
							value = xmlCal;
						}
						// Both short cases, boxed and primitive, expect the driver to return an
						// Integer for these columns.
						if (tableColumnDetails.getJavaType( ).equals( java.lang.Short.class )) {
							value = new Short(((Integer)value).shortValue());
						}
						if (tableColumnDetails.getJavaType( ).equals( short.class)) {
							value = ((Integer)value).shortValue();
						}
						
						if (value instanceof java.sql.Blob) {
							Blob blobValue = (java.sql.Blob) value;
							// The length is cast to int, so the blob is read into one array; JDBC
							// positions are one-based, hence the 1.
							int length = (int) blobValue.length();
						    byte[] data = new byte[length];
						    data = blobValue.getBytes(1, length);
						    try {
						    	// Frees the driver's blob resources once the bytes are copied.
						    	blobValue.free();
						    } catch(AbstractMethodError e) {
						    	// driver does not implement free()
						    	log( e.getMessage( ) );
						    	blobValue = null;
							}						    
						    value = data;
						}
						
						if (value instanceof java.sql.Clob) {
							Clob clobValue = (java.sql.Clob) value;						    						   
						    // Reads the whole clob as a String, again from one-based position 1.
						    value = clobValue.getSubString(1, (int) clobValue.length());
						}
					}
					// Null column values are also stored under their field name, as null.
					fieldsMap.put(tableColumnDetails.getJavaFieldName(), value);					
				}
				if (rowModifier != null) {
					// The modifier sees values that are already converted and may return a
					// different map, which replaces this one.
					fieldsMap = rowModifier.modifyRow(fieldsMap);
				}
				// Matches the row class's declared fields against the map keys.
				JAXBHelper.setFields(row, fields, fieldsMap);
				currentRow++;
			}
			end = System.currentTimeMillis();
			log("Time taken for creating xml " + this.getName()
					+ " is " + (end-start) +"ms");
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} finally {
			// Closing the statement also closes its result set.
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					logError(e.getMessage(), e);
				}
			}
		}
		long start = System.currentTimeMillis();
		// The name is the table name followed directly by the start row, e.g. T and 50000 give
		// T50000.xml. The statement is already closed here, and the file is written from the
		// in-memory tree.
		String outputFilePath = dbbackupDir.getAbsolutePath() + File.separator
				+ tableName + startRowNum+".xml";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFilePath);
			JAXBHelper.toXml(sklmdb, fos);
			// Reached only if marshalling succeeded.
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
		log("Time taken for storing xml " + this.getName()
				+ " is " + (end-start) +"ms");
	}

	 /**
	  * Shows the thread name set in the constructor.
	  */
	 public String toString() {
	    return( super.getName( ) );
	  }

}
