/*
 * Copies the rows of a source table into a target table over two JDBC connections. migrateData
 * checks that the source table exists and has rows, reads the target's columns, and prepares one
 * INSERT over every target column that skipInsertColumn keeps. It then reads source rows in pages
 * of 500, or all at once for smaller tables, and fills each placeholder from the same-named source
 * column after passing it through handleColumnValue. Log lines go to the stream held under the
 * LOG_STREAM custom property.
 */
package com.ibm.sklm.data.mig.v27v30;

import com.ibm.sklm.data.mig.common.ColumnData;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.common.PropertyConstants;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTableDataMigrator implements
		ITableDataMigrator {

	protected FileOutputStream fos;

	private Map<String, Object> customProps = new HashMap<>();

	/**
	 * Stays false until a LOG_STREAM property is found, so each log call retries initLog and a
	 * stream added later is still picked up.
	 */
	private boolean logInited = false;

	/**
	 * Page size: tables with at least this many rows are read in pages of this size, smaller ones
	 * in one query.
	 */
	private static final int maxRowReadLimit = 500;

	/**
	 * Returns after a log line when the source table is missing, its columns cannot be read or it
	 * has no rows. srcDB names the source table and tableName the target table, each qualified
	 * with its own connection's schema.
	 */
	public void migrateData(String srcDB, String tableName, Connection sourceConnection, Connection targetConnection)
			throws Exception {

		int rowMigrated = 0;

		int start = 0;
		PreparedStatement insertStmt = null;
		ResultSet resultSet = null;

		if ( ! isSourceTableExist(sourceConnection,srcDB)) {
			log("Source table does not exist :  " + srcDB);
			return;
		}

		int rowsCount = getRowsCountOfTable(sourceConnection,srcDB);
		List<ColumnData> srcColumns = getColumnsFromTable(sourceConnection,srcDB);;
		// The target's columns, not the source's, decide what is read and inserted, so a
		// source-only column is dropped and a target-only column is read as a failed lookup.
		List<ColumnData> destColumns = getColumnsFromTable(targetConnection,tableName);


		if (srcColumns == null) {
			log("Cannot retrieve Columns for " + srcDB);
			return;
		}

		if (rowsCount == 0) {
			log("No data to migrate : " + srcDB);
			return;
		}
		
		insertStmt = getInitialInsertStatement(tableName, destColumns, targetConnection);

		long start_time = System.currentTimeMillis();

		// start counts rows inserted so far and doubles as the page offset. With 1200 rows, pages
		// start at 0, 500 and 1000, the last returns 200 rows and start reaches 1200; with 300
		// rows one full read inserts 300 and ends the loop.
		while (start < rowsCount) {

			if (rowsCount >= maxRowReadLimit) {
				resultSet = getPartialTableData(sourceConnection,srcDB, maxRowReadLimit, start);
			} else {
				resultSet = getAllTableData(sourceConnection,srcDB);
			}

			rowMigrated = processMigrateData( resultSet,insertStmt, targetConnection, destColumns);
			start += rowMigrated;

		}
         log("Total record inserted : " + start);
			 log("Done in " + (System.currentTimeMillis() - start_time) + " MS");
	}
	
	public abstract boolean skipInsertColumn(String columnName);
	public abstract Object handleColumnValue(String columnName, Object columnData, boolean exceptionOccured);
	
	/**
	 * Runs one executeUpdate per row on the shared statement and returns the number of rows read,
	 * which migrateData adds to its offset. Placeholders are numbered over kept columns in list
	 * order, matching getInitialInsertStatement, so skipInsertColumn must answer alike in both
	 * passes.
	 */
	private int processMigrateData( ResultSet rs,PreparedStatement insertStmt,Connection destConnection, List<ColumnData> columns )
			throws SQLException {
		
		int totalRecordUpdated = 0; 
		

		int colCount = columns.size();
		Object obj = null;
				
		while (rs.next()) {
			
			int limit = 0;
			for (int i = 0; i < colCount; i++) {				
				ColumnData colData =  columns.get(i);
				String colName = colData.getName();
				

				// Check if we need to skip  column. Skip this column as the destination table 
				// does not have this coulmn 
				if (skipInsertColumn(colName)) {
					continue;
				}
				boolean exceptionOccured = false;
				try {
					
					// Reading by name tolerates a different source column order; a name the source
					// lacks throws, and the value becomes null with the flag set so
					// handleColumnValue can supply a default.
					obj = rs.getObject(colName);
				} catch (SQLException e) {
					obj = null;
					exceptionOccured = true;
					
				}
				
				obj = handleColumnValue(colName, obj,exceptionOccured);
							
				//  Place holder location starts with 1 
				limit++;
				
				insertStmt.setObject(limit, obj);
			
			}

			insertStmt.executeUpdate();
			totalRecordUpdated++;
		}
		return totalRecordUpdated;

	}
	
	
	protected ResultSet getAllTableData(Connection conn,String table) throws SQLException {

		return  conn.createStatement().executeQuery(
				"select * from " + conn.getSchema() + "."+ table);
	}

	/**
	 * Numbers the first (rowsRequired + startRowNum) rows and keeps those numbered above
	 * startRowNum. For example, 500 and 1000 fetch 1500 rows and keep rows 1001 to 1500. Rows are
	 * ordered by every column that both databases can compare, so every page sees the same order.
	 * The extra ROW_NUM column does no harm because values are read by name.
	 */
	protected ResultSet getPartialTableData(Connection conn, String table,int rowsRequired, int startRowNum)
			throws SQLException {
		// WHERE 1 = 0 returns no rows, so this query only supplies column metadata for the ORDER
		// BY list.
		ResultSetMetaData columns = conn.createStatement().executeQuery(
				"SELECT * FROM " + conn.getSchema() + "." + table + " WHERE 1 = 0").getMetaData();
		String order = "";
		for (int i = 1; i <= columns.getColumnCount(); i++) {
			int type = columns.getColumnType(i);
			if (type != Types.BLOB && type != Types.CLOB && type != Types.BINARY && type != Types.LONGVARBINARY) {
				order += (order.isEmpty() ? " ORDER BY " : ", ") + columns.getColumnName(i);
			}
		}
		return conn
				.createStatement()
				.executeQuery(
						"SELECT * FROM (SELECT ROW_NUMBER() OVER(" + order + ") AS ROW_NUM, INNER_TABLE.* "
								+ "FROM( SELECT * FROM " + conn.getSchema() + "."+ table + " " + order + " FETCH FIRST "
								+ (rowsRequired + startRowNum)
								+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE "
								+ "WHERE OUTER_TABLE.ROW_NUM > " + startRowNum);
	}

	protected int getRowsCountOfTable(Connection conn, String table) throws SQLException {

		ResultSet rs = conn.createStatement().executeQuery(
				"select count(*) from " + conn.getSchema() + "."+ table);
		rs.next();

		return rs.getInt(1);
	}

	/**
	 * Looks the name up in the catalog and checks only the first matching row.
	 */
	protected boolean isSourceTableExist(Connection conn, String srcDB) throws SQLException {

		// srcDB is compared with the uppercased catalog name, so it must be given in uppercase;
		// for example KMT_CERT finds tablename kmt_cert in PostgreSQL's pg_tables.
		String checkIfTableExist = "Select tablename from pg_tables where upper(tablename)=?";
		PreparedStatement checkStmt = conn.prepareStatement(checkIfTableExist);
		checkStmt.setString(1, srcDB);
		ResultSet rs =  checkStmt.executeQuery() ;
		if(rs.next()) {
			if(srcDB.equalsIgnoreCase(rs.getString(1))) {

				return true;
			} else {
				return false;
			}
		} 
		return false;
	}

	/**
	 * Casts the LOG_STREAM property to FileOutputStream, so that property must hold one; without
	 * it logging stays off.
	 */
	protected void initLog() {		
		
		if ( containsCustomProperty(PropertyConstants.LOG_STREAM.name()))  {
			fos = (FileOutputStream) getCustomProperty(PropertyConstants.LOG_STREAM.name());
			logInited = true;
		} else {
			logInited = false;
		}
	}
	
	/**
	 * Prefixes the current date, appends a newline and writes default-charset bytes; a write
	 * failure is swallowed so logging never stops a migration.
	 */
	protected void log(String msg) {
		
		
		if(!logInited) {
			initLog();
		}
		
		try {
			if (fos == null) {
				return;
			}
			msg = new Date() + " " + msg  + "\n";
			fos.write(msg.getBytes());

		}catch (Exception e) {
		}
	}
	
	protected void logException(Throwable e) {

		log(e.getMessage());
		StackTraceElement[] traceElement = e.getStackTrace();

		for(int i = 0; i < traceElement.length;i++) {
			log(traceElement[i].toString());
		}
	}
	
	/**
	 * Fetches at most one row just to reach the result metadata, so an empty table still yields
	 * its column list.
	 */
	protected List<ColumnData> getColumnsFromTable(Connection conn,String table) throws Exception {

		String getAllRecordQuery = "select * from " + conn.getSchema() + "." + table + " FETCH FIRST 1 ROWS ONLY";
		ResultSet rs = conn.createStatement().executeQuery(getAllRecordQuery);
		List<ColumnData> columns = getColumnsData(rs);
		while (rs.next()) {

		}
		return columns;
	}

	protected List<ColumnData> getColumnsData(ResultSet rs) throws Exception {
		if (rs == null) {
			return null;
		}

		// Populate the column info
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int colCount = rsMetaData.getColumnCount();
		List<ColumnData> columns = new ArrayList<>();

		for (int i = 1; i <= colCount; i++) {
			columns.add(new ColumnData(rsMetaData.getColumnType(i),
					rsMetaData.getColumnName(i), rsMetaData
							.getColumnClassName(i)));
		}
		return columns;
	}

	/**
	 * Example: columns A, MEMSEQNO, B with MEMSEQNO skipped give INSERT INTO schema.T ( A , B )
	 * VALUES ( ? , ? ). The statement is prepared once on the target and reused for every row.
	 */
	protected PreparedStatement getInitialInsertStatement(String tableName,
			List<ColumnData> columns, Connection connection) throws Exception {

		PreparedStatement prepStatement = null;
		StringBuilder query = new StringBuilder();
		String colNameStr = "";
		String placeHolderStr = "";
		int colCount = columns.size();

		for (int i = 0; i < colCount; i++) {
			ColumnData colData = columns.get(i);

			if (skipInsertColumn(colData.getName())) {
				continue;
			}

			if (!colNameStr.isEmpty()) {
				colNameStr += " , ";
				placeHolderStr += " , ";
			}
			colNameStr += colData.getName();
			placeHolderStr += "?";
		}
		query.append("INSERT INTO ").append(connection.getSchema()).append(".").append(tableName)
				.append(" ( ").append(colNameStr).append(" ) ")
				.append(" VALUES ( ").append(placeHolderStr)
				.append(" ) ");

		prepStatement = connection.prepareStatement(query.toString());

		return prepStatement;
	}

	public void addCustomProperty(String key, Object value) {
		this.customProps.put(key, value);
	}

	public Object getCustomProperty(String key) {
		return this.customProps.get(key);
	}

	public boolean containsCustomProperty(String key) {
		return this.customProps.containsKey(key);
	}
}
