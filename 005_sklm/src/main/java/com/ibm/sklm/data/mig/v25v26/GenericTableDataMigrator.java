/*
 * Default table copier: selects all rows of the source table qualified by the source connection's
 * schema and reads their column metadata. It then builds an INSERT listing those column names with
 * one placeholder each and copies every row by column position, logging the row count and elapsed
 * milliseconds. Subclasses reuse the SQL-building helpers and the logging. Log messages go to a
 * FileOutputStream supplied under the LOG_STREAM custom property, are set up lazily on first use,
 * and are dropped when no stream is present.
 */
package com.ibm.sklm.data.mig.v25v26;

import com.ibm.sklm.data.mig.common.ColumnData;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.common.PropertyConstants;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenericTableDataMigrator implements ITableDataMigrator {

	protected  FileOutputStream fos;
	/**
	 * Caller-supplied settings, such as the LOG_STREAM stream used by initLog.
	 */
	private Map<String, Object> customProps = new HashMap<String, Object>();
	private boolean logInited = false;
	
	@Override
	public void migrateData(String sourceTableName, String targetTableName, Connection sourceConn, Connection targetConn) throws Exception {
		// The target must accept the source's column names, because the INSERT lists exactly the
		// columns found in the source result set.
		ResultSet sourceRS = sourceConn.createStatement().executeQuery("select * from " + sourceConn.getSchema() + '.' + sourceTableName);
		List<ColumnData> columns = getColumnsData(sourceRS);
		if(columns == null) {
			log("Cannot retrieve Columns for " + sourceTableName);
			return;
		}
		
		PreparedStatement tgtPS = targetConn.prepareStatement(
				getInitialInsertStatement(targetTableName, columns));
		
		final int colCount = columns.size();
		int count = 0;
		long st = System.currentTimeMillis();
		while(sourceRS.next()){
			for (int i = 1; i <= colCount; i++) {
				// Binding by position works because the INSERT's column list came from the same
				// metadata in the same order: source column i fills parameter i.
				tgtPS.setObject(i, sourceRS.getObject(i));
			}
			tgtPS.execute();
			++count;
		}
		
		log("Total record inserted : " + count);
		log("Done in " + (System.currentTimeMillis() - st) + " MS");
	}

	protected void initLog() {
		if(containsCustomProperty(PropertyConstants.LOG_STREAM.name())) {
			fos = (FileOutputStream) getCustomProperty(PropertyConstants.LOG_STREAM.name());
			logInited = true;
		} else {
			logInited = false;
		}
	}
	
	protected void log(String msg) {
		
		// While LOG_STREAM is absent, logInited stays false, so every call retries, and a stream
		// added later is still picked up.
		if(! logInited) initLog();
		
		try {
			if(fos == null) return;
	
			// Each line is prefixed with the current Date's toString. Write errors are swallowed
			// so that logging cannot interrupt a migration.
			msg = new Date() + " " + msg + "\n";
			fos.write(msg.getBytes());
		} catch(Exception e) {}
	}
	
	protected void logException(Throwable th) {
		log(th.getMessage());
		StackTraceElement[] stackTrace = th.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			log(stackTrace[i].toString());
		}
	}
	
	
	protected List<ColumnData> getColumnsFromTable(Connection conn, String tableName) throws Exception {
		return getColumnsData(conn.createStatement().executeQuery("select * from " + tableName)); 
	}
	
	/**
	 * Returns null only for a null result set. Otherwise it gives one ColumnData per column, in
	 * result set order.
	 */
	protected List<ColumnData> getColumnsData(ResultSet rs) throws Exception {
		
		if(rs == null) return null;
		
		final ResultSetMetaData metaData = rs.getMetaData();
		final int colCount = metaData.getColumnCount();
		List<ColumnData> cols = new ArrayList<ColumnData>();
		
		for (int i = 1; i <= colCount; i++) {
			cols.add(new ColumnData(metaData.getColumnType(i), 
										metaData.getColumnName(i),
										metaData.getColumnClassName(i)));
		}
		
		return cols;
	}
	
	protected String getInitialInsertStatement(String targetTableName, List<ColumnData> columns) {
		// For columns A and B on table T, this yields "INSERT INTO T(A, B) VALUES (?, ?)".
		return "INSERT INTO " + targetTableName + getColumnNames(columns) + " VALUES (" + getParamString(columns.size()) + ")";  
	}
	
	/**
	 * A length of 0 yields an empty string, and 3 yields "?, ?, ?".
	 */
	protected String getParamString(int len) {
		String params = "";
		for (int i = 0; i < len; i++) {
			params += "?";
			if(i < len-1) params += ", ";
		}
		return params;
	}
	
	protected String getColumnNames(List<ColumnData> columns) {
		String cols = "(";
		Iterator<ColumnData> iterator = columns.iterator();
		while(iterator.hasNext()) {
			ColumnData column = iterator.next();
			cols += column.getName();
			if(iterator.hasNext()) cols += ", ";
		}
		return cols + ")";
	}

	public void addCustomProperty(String propName, Object value) {
		customProps.put(propName, value);
	}
	
	public Object getCustomProperty(String propName) {
		return customProps.get(propName);
	}
	
	public boolean containsCustomProperty(String propName) {
		return customProps.containsKey(propName);
	}
}
