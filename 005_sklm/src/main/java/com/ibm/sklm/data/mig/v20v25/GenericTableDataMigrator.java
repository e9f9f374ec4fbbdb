/*
 * Copies every row of a source table into a target table whose columns carry the same names,
 * binding values by position, and gives subclasses shared helpers. The helpers capture column
 * metadata, build INSERT text, keep a string-keyed property map and log timestamped lines. The log
 * stream comes from the LOG_STREAM custom property, so addCustomProperty must be called before
 * logging if output is wanted.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.ColumnData;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.common.PropertyConstants;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenericTableDataMigrator implements ITableDataMigrator {

	protected FileOutputStream fos;
	
	private Map<String, Object> customProps = new HashMap<String, Object>();
	private boolean logInited = false;
	
	/**
	 * The INSERT lists the source's column names in result-set order, so row values are bound by
	 * index without any name lookup.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void migrateData(String sourceTable, String targetTable,
			Connection sourceConn, Connection targetConn) throws Exception {

		Statement srcStatement = sourceConn.createStatement();
		ResultSet rs = srcStatement.executeQuery("select * from " + sourceTable);
		
		List<ColumnData> columnsData = getColumnsData(rs);
		if(columnsData == null) {
			log("Cannot retrieve Columns for " + sourceTable);
			return;
		}
		
		PreparedStatement targetPS = targetConn.prepareStatement(getInitialInsertStatement(targetTable, columnsData));
		
		int cols = columnsData.size();
		
		int i = 1;
		
		long s = System.currentTimeMillis();
		
		while(rs.next()) {
			for(int j = 1; j <= cols; j++) {
				targetPS.setObject(j, rs.getObject(j));
			}
			targetPS.execute();
			i++;
		}
		
		log("Done in " + (System.currentTimeMillis() - s) + " MS");
	}
	
	/**
	 * Only a present LOG_STREAM property marks logging as ready; without it, every log call tries
	 * again, so a stream added later is still picked up.
	 */
	protected void initLog() {
		if(containsCustomProperty(PropertyConstants.LOG_STREAM.name())) {
			fos = (FileOutputStream)getCustomProperty(PropertyConstants.LOG_STREAM.name());
			logInited = true;
		}
		else {
			logInited = false;
		}
	}
	
	/**
	 * Prefixes the current date and appends a newline; with no stream it writes nothing, and write
	 * failures are ignored.
	 */
	protected void log(String str) {
		if(!logInited) {
			initLog();
		}
		try {
			if(fos == null) return;
			str = new Date() + " " + str + "\n";
			fos.write(str.getBytes());
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Writes the message, then one log line per stack frame.
	 */
	protected void logException(Throwable t) {
		log(t.getMessage());
		StackTraceElement[] stackTrace = t.getStackTrace();
		for(int i = 0; i < stackTrace.length; i++) {
			log(stackTrace[i].toString());
		}
	}
	
	protected List<ColumnData> getColumnsData(ResultSet rs) throws Exception {
		if(rs == null) return null;
		
		ResultSetMetaData metaData = rs.getMetaData();
		int colCnt = metaData.getColumnCount();
		
		List<ColumnData> colData = new ArrayList<ColumnData>();
		
		for(int i = 1; i <= colCnt; i++) {
			colData.add(new ColumnData(metaData.getColumnType(i), metaData.getColumnName(i), metaData.getColumnClassName(i)));
		}
		
		return colData;
	}
	
	protected String getInitialInsertStatement(String targetTable,
			List<ColumnData> columnsData) {
		return "INSERT INTO " + targetTable + getColumnNames(columnsData) + " VALUES (" + getParamString(columnsData.size()) + ")";
	}

	/**
	 * Joins cnt placeholders with commas, e.g. 3 gives "?, ?, ?" and 0 gives "".
	 */
	protected String getParamString(int cnt) {
		String str = "";
		
		for(int i = 0; i < cnt; i++) {
			str += "?";
			if(i < cnt - 1) {
				str += ", ";
			}
		}
		return str;
	}
	
	/**
	 * Wraps the names in parentheses, e.g. columns A and B give "(A, B)".
	 */
	protected String getColumnNames(List<ColumnData> columnsData) {
		String str = "(";
		
		for(Iterator<ColumnData> it = columnsData.iterator(); it.hasNext();) {
			ColumnData next = it.next();
			str += next.getName();
			if(it.hasNext()) {
				str += ", ";
			}
		}
		
		return str + ")";
	}
	
	public void addCustomProperty(String key, Object value) {
		customProps.put(key, value);
	}

	public Object getCustomProperty(String key) {
		return customProps.get(key);
	}

	public boolean containsCustomProperty(String key) {
		return customProps.containsKey(key);
	}
}
