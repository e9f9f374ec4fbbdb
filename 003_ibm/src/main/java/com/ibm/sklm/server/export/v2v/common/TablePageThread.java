/*
 * Exports one page of a database table's rows to an XML file on its own thread. run marks the
 * state INPROGRESS and calls createTablePageDetailsFile. That method wraps the given query in a
 * row-number window and copies each row's columns into a new JAXB row object. The row objects hang
 * off a table object inside an SKLMDB root, and the root is written to a file in the export
 * directory. The file's path goes into the caller's list only once the write succeeds. run turns
 * any exception into the FAILED state, so callers learn the outcome by polling getProgress.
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

public class TablePageThread extends Thread implements IProgress{

	private static final String CLASS_NAME = TablePageThread.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	final File dbexportDir;
	final Connection conn;
	final TableNameDetails tableNameDetails;
	final String tableName;
	final int startRowNum;
	final int endRowNum;
	final String tableDataSql;
	/**
	 * Supplied by the caller; this thread only appends the finished XML path to it.
	 */
	List<String> filePaths;
	/**
	 * Starts as CREATED in the constructor; run moves it to INPROGRESS, then to SUCESSFUL or
	 * FAILED.
	 */
	IProgress.State state;
	/**
	 * Optional hook; when null, column values are stored as read.
	 */
	RowModifier rowModifier;

	private void log(String txt){
		debug.trace("all",CLASS_NAME, "log", txt);
	}

	private void logError(String txt, Throwable th){
		debug.trace("all",CLASS_NAME, "log", txt,th);
	}

	public TablePageThread(File dbexportDir,Connection conn, List<String> filePaths, TableNameDetails tableNameDetails, String tableName, int startRowNum, int endRowNum, String tableDataSql, RowModifier rowModifier){
		// The name is both the log label and the toString value; table T with rows 0 to 500 gives
		// "Tstart=0end=500".
		setName(tableName+"start="+startRowNum+"end="+endRowNum);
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

	public IProgress.State getProgress (){
		return state;
	}

	@Override
	public void run(){
		state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		log("Started thread "+getName()+" at "+start);
		try {
			createTablePageDetailsFile (this.dbexportDir, this.conn, this.filePaths, this.tableNameDetails, this.tableName, this.startRowNum, this.endRowNum, this.tableDataSql, rowModifier);
			state = IProgress.State.SUCESSFUL;
		} catch (Exception ex){
			state = IProgress.State.FAILED;
		}
		long end = System.currentTimeMillis();
		log("Completed thread "+getName()+" at "+end);
		log("Time taken for thread "+getName()+" is "+(end-start)+"ms");
	}

	private void createTablePageDetailsFile(
			File dbexportDir,
			Connection conn,
			List<String> filePaths,
			TableNameDetails tableNameDetails,
			String tableName,
			int startRowNum,
			int endRowNum,
			String sql,
			RowModifier rowModifier) throws KLMException {

		SKLMDB sklmdb = new SKLMDB();
		Statement statement = null;
		try {


			// The table object is built by reflection from the class in tableNameDetails and set
			// on the SKLMDB field named there, so the XML holds only this table.
			Object table = tableNameDetails.getTableClass().newInstance();

			JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(), table);

			long start = System.currentTimeMillis();
			// ROW_NUMBER numbers the first endRowNum rows from 1, and the outer filter keeps those
			// above startRowNum; with startRowNum 100 and endRowNum 200 that is rows 101 to 200,
			// 100 rows.
			String pagingSQL="SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("+sql+"  FETCH FIRST "+String.valueOf(endRowNum)+" ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "+String.valueOf(startRowNum);

			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(pagingSQL);
			long end = System.currentTimeMillis();
			log("Time taken for executing query ="+pagingSQL+" is "+(end-start)+"ms");


			start = System.currentTimeMillis();

			List<TableColumnDetails> columnDetails=null;
			Map<String, Object> fieldsMap=null;
			int currentRow=0;

			while(rs.next()) {
				Object row = tableNameDetails.getRowClass().newInstance();

				JAXBHelper.addRow(table, row);

				fieldsMap = new HashMap<String, Object>();

				// Column details are read once from the first row object and reused for every
				// later row of the same class.
				if(columnDetails==null) {
					columnDetails = JAXBHelper.getAllTableColumnDetails(row);
				}

				for (TableColumnDetails tableColumnDetails : columnDetails){
					// Values are looked up by column name, not position, so the extra ROW_NUM
					// column is never read.
					Object value = rs.getObject(tableColumnDetails.getColumnName());

					if (value!=null){
						if (value instanceof Timestamp){
							GregorianCalendar cal = new GregorianCalendar();
							cal.setTime((Timestamp)value);
							value = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
						}

						if (tableColumnDetails.getJavaType().equals(Short.class)){
							value = new Short(((Integer)value).shortValue());
						}

						if (tableColumnDetails.getJavaType().equals(short.class)){
							value = ((Integer)value).shortValue();
						}

						// The whole Blob is read into a byte array. free is a JDBC 4 method, so a
						// driver lacking it raises AbstractMethodError, which is logged while the
						// bytes already read are kept.
						if (value instanceof Blob){
							Blob blobValue = (Blob)value;
							int length = (int)blobValue.length();
							byte[] data = new byte[length];
							data = blobValue.getBytes(1, length);
							try{
								blobValue.free();
							}catch(java.lang.AbstractMethodError e){
								log(e.getMessage());
								blobValue=null;
							}
							value = data;
						}

						// JDBC positions are 1-based, so reading from 1 for the full length
						// returns the whole text.
						if (value instanceof Clob){
							Clob clobValue = (Clob)value;
							value = clobValue.getSubString(1, (int)clobValue.length());
						}
					}
					fieldsMap.put(tableColumnDetails.getJavaFieldName(),value);
				}

				// Whatever map the modifier returns is the one set on the row.
				if (rowModifier!=null)
					fieldsMap = rowModifier.modifyRow(fieldsMap);

				JAXBHelper.setFields(row, fieldsMap);
				currentRow++;
			}

			end = System.currentTimeMillis();
			log("Time taken for creating xml "+getName()+" is "+(end-start)+"ms");


		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} finally {
			// Closing the statement also closes its ResultSet; a close failure is only logged, so
			// it does not replace the loop's result.
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					logError(e.getMessage(), e);
				}
			}
		}

		long start = System.currentTimeMillis();
		// File name is the table name followed by the start row; table T starting at 100 gives
		// T100.xml.
		String outputFilePath = dbexportDir.getAbsolutePath()+File.separator+tableName+startRowNum+".xml";
		FileOutputStream fos=null;
		try {
			fos = new FileOutputStream(outputFilePath);
			JAXBHelper.toXml(sklmdb, fos);
			// Added only after toXml returns, so a failed write leaves the list unchanged.
			filePaths.add(outputFilePath);
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}finally{
			if (fos !=null){
				try {
					fos.close();
				} catch (IOException e) {
					logError(e.getMessage(), e);
				}
			}
		}

		long end = System.currentTimeMillis();
		log("Time taken for storing xml "+getName()+" is "+(end-start)+"ms");
	}

	@Override
	public String toString() {
		return super.getName();
	}

}
