/*
 * Copies every row of the source group table into the target table through one prepared insert,
 * executed once per source row. The insert's column list comes from INSERT_COLS, while
 * populateDBFromGroup walks COLS in declaration order and skips names absent from INSERT_COLS, so
 * the n-th kept column binds to the n-th placeholder. DEVICE_TYPE_ID, the only entry in NEW_COLS,
 * is not read from the source but set to a fixed value by getObjectForColumn.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V1GroupDataHandler extends GenericTableDataMigrator {

	/**
	 * Compared with the passed table names in migrateData.
	 */
	private static final Object TABLE_NAME = Constants.TGT_DB_TABLES.KMT_GROUP.name();
	private enum NEW_COLS {
		DEVICE_TYPE_ID
	}
	
	/**
	 * Defines the insert column list; the order must match the relative order of these names in
	 * COLS so each value meets the right placeholder.
	 */
	private enum INSERT_COLS {
		ACTIVATIONDATE,
		ACTIVESTATEDURATION,
		DEVICE_TYPE_ID,
		GROUPNAME,
		GROUPTYPE,
		INITIALIZATIONDATE,	
		KEYCOUNT,
		KEYUNUSED,
		LASTACTIVEMEMBER,
		UUID,
		VERSION
	}
	
	/**
	 * Full walk order; only LAST_UPDATE_TIMESTAMP is missing from INSERT_COLS, so 11 of the 12
	 * columns are bound.
	 */
	public enum COLS {
		ACTIVATIONDATE,
	    ACTIVESTATEDURATION,
	    DEVICE_TYPE_ID,
	    GROUPNAME,
	    GROUPTYPE,
	    INITIALIZATIONDATE,
	    KEYCOUNT,
	    KEYUNUSED,
	    LASTACTIVEMEMBER,
	    LAST_UPDATE_TIMESTAMP,
	    UUID,
	    VERSION
	}
	
	/**
	 * @throws Exception
	 * @see com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator#migrateData(java.lang.String, java.lang.String, java.sql.Connection, java.sql.Connection)
	 */
	@Override
	public void migrateData(String sourceTable, String targetTable, Connection sourceDBConnection, Connection targetDBConnection) throws Exception {
		
		if (!sourceTable.equals(V1GroupDataHandler.TABLE_NAME) || !targetTable.equals(V1GroupDataHandler.TABLE_NAME)) {
			System.out.println("Invalid source/target table name");
		}
		
		// Get the source data
		Statement srcStatement = sourceDBConnection.createStatement();
		ResultSet srcResultSet = srcStatement.executeQuery("Select * from " + sourceTable);
		
		PreparedStatement targetPreparedStatement = targetDBConnection.prepareStatement(getSQLForPreparedStatement(targetTable));
		
		while(srcResultSet.next()) {
			populateDBFromGroup(targetTable, targetDBConnection, srcResultSet, targetPreparedStatement);
		}		
	}
	
	/**
	 * Traced binding: ACTIVATIONDATE through LASTACTIVEMEMBER fill parameters 1 to 9, with
	 * DEVICE_TYPE_ID at 3 computed; LAST_UPDATE_TIMESTAMP is skipped, so UUID takes 10 and VERSION
	 * takes 11.
	 */
	private void populateDBFromGroup(String targetTable, Connection connection,
			ResultSet rs, PreparedStatement targetPreparedStatement) throws Exception {

		V1GroupDataHandler.COLS[] cols = V1GroupDataHandler.COLS.values();
		
		int targetParamIndex = 0;
		for (int i=0; i< cols.length; i++) {
			if (!skipColumn(cols[i].name())) {
				targetParamIndex++;
				if (!isNewColumn(cols[i].name())) {
					targetPreparedStatement.setObject(targetParamIndex, rs.getObject(cols[i].name()));
				} else {
					targetPreparedStatement.setObject(targetParamIndex, getObjectForColumn(cols[i].name(), rs));
				}
			}
		}
		// Do the insert
		targetPreparedStatement.execute();		
	}
	
	/**
	 * Every migrated group is assigned device type 2, whatever the source row holds.
	 */
	private Object getObjectForColumn(String paramName, ResultSet rs) throws Exception {
		if (V1GroupDataHandler.NEW_COLS.DEVICE_TYPE_ID.name().equals(paramName)) {
			return 2;
		}
		// should never come here
		return null;
	}

	private boolean isNewColumn(String name) {
		NEW_COLS[] newCols = NEW_COLS.values();
		for (int i=0; i<newCols.length; i++) {
			if (newCols[i].name().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for any column not listed in INSERT_COLS, matched case-insensitively.
	 */
	private boolean skipColumn(String name) {
		
		INSERT_COLS[] newCols = INSERT_COLS.values();
		for (int j=0; j< newCols.length; j++) {
			if (newCols[j].name().equalsIgnoreCase(name)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Builds "INSERT INTO <table>(ACTIVATIONDATE, ..., VERSION) VALUES (?, ..., ?)" with 11
	 * comma-separated placeholders, one per INSERT_COLS entry.
	 */
	private String getSQLForPreparedStatement(String table) {
		StringBuffer buffer = new StringBuffer("INSERT INTO ");

		buffer.append(table).append("(");
		INSERT_COLS[] newCols = INSERT_COLS.values();
		for (int i=0; i<newCols.length; i++) {
			buffer.append(newCols[i]);
			if (i < newCols.length -1) {
				buffer.append(", ");
			}
		}
		
		buffer.append(") VALUES (");
		
		for (int i=0; i<newCols.length; i++) {
			buffer.append('?');
			if (i < newCols.length -1) {
				buffer.append(", ");
			}
		}
		
		buffer.append(')');
		return buffer.toString();
	}
	
}
