/*
 * Copies every row of the source device table into the target table through one prepared insert,
 * executed once per source row. The insert's column list comes from INSERT_COLS, while
 * populateDBFromDevice walks COLS in declaration order and skips names absent from INSERT_COLS, so
 * the n-th kept column binds to the n-th placeholder. Columns listed in NEW_COLS are not read from
 * the source but computed in getObjectForColumn.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V1DeviceDataHandler extends GenericTableDataMigrator {

	private static final Object TABLE_NAME = Constants.TGT_DB_TABLES.KMT_DEVICE.name();
	/**
	 * Columns whose values are derived by getObjectForColumn instead of being read from the source
	 * row.
	 */
	private enum NEW_COLS {
		DEVICEPENDING,
		ORIGDEVICETYPE
	}
	
	/**
	 * Defines the insert column list; its names must appear in the same relative order as in COLS,
	 * or values would bind to the wrong placeholders.
	 */
	private enum INSERT_COLS {
		DESCRIPTION,
		DEVICECERT,
		DEVICEPENDING,
		DEVICETYPE,
		KEYALIAS1,
		KEYALIAS2,
		ORIGDEVICETYPE,
		SERIALNO,
		SYMALIAS,
		UUID,
		VERSION,
		WWN
	}
	
	/**
	 * Full column walk order; DEVICEPENDINGDATE, DEVICETEXT and LAST_UPDATE_TIMESTAMP are not in
	 * INSERT_COLS and are therefore never bound.
	 */
	public enum COLS {
		DESCRIPTION,
		DEVICECERT,
		DEVICEPENDING,
		DEVICEPENDINGDATE,
		DEVICETEXT,
		DEVICETYPE,
		KEYALIAS1,
		KEYALIAS2,
		LAST_UPDATE_TIMESTAMP,
		ORIGDEVICETYPE,		
		SERIALNO,
		SYMALIAS,
		UUID,
		VERSION,
		WWN
	}
	
	/**
	 * @throws Exception
	 * @see com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator#migrateData(java.lang.String, java.lang.String, java.sql.Connection, java.sql.Connection)
	 */
	@Override
	public void migrateData(String sourceTable, String targetTable, Connection sourceDBConnection, Connection targetDBConnection) throws Exception {
		
		if (!sourceTable.equals(V1DeviceDataHandler.TABLE_NAME) || !targetTable.equals(V1DeviceDataHandler.TABLE_NAME)) {
			System.out.println("Invalid source/target table name");
		}
		
		// Get the source data
		Statement srcStatement = sourceDBConnection.createStatement();
		ResultSet srcResultSet = srcStatement.executeQuery("Select * from " + sourceTable);
		
		PreparedStatement targetPreparedStatement = targetDBConnection.prepareStatement(getSQLForPreparedStatement(targetTable));
		
		while(srcResultSet.next()) {
			populateDBFromDevice(targetTable, targetDBConnection, srcResultSet, targetPreparedStatement);
		}		
	}
	
	/**
	 * Traced binding: DESCRIPTION goes to parameter 1, DEVICECERT to 2, and DEVICEPENDING to 3
	 * with a computed value; the next two columns are skipped, so DEVICETYPE lands on parameter 4,
	 * and so on up to WWN at 12.
	 */
	private void populateDBFromDevice(String targetTable, Connection connection,
			ResultSet rs, PreparedStatement targetPreparedStatement) throws Exception {

		V1DeviceDataHandler.COLS[] cols = V1DeviceDataHandler.COLS.values();
		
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
	 * DEVICEPENDING is always set to 0, and ORIGDEVICETYPE copies the source DEVICETYPE, so each
	 * migrated device starts with its original type equal to its current one.
	 */
	private Object getObjectForColumn(String paramName, ResultSet rs) throws Exception {
		if (V1DeviceDataHandler.NEW_COLS.DEVICEPENDING.name().equals(paramName)) {
			return 0;
		} else if (V1DeviceDataHandler.NEW_COLS.ORIGDEVICETYPE.name().equals(paramName)) {
			return rs.getString(COLS.DEVICETYPE.name());
		}
		// should never come here
		return null;
	}

	/**
	 * Compares names case-insensitively against NEW_COLS.
	 */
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
	 * Produces, for example, "INSERT INTO <table>(DESCRIPTION, DEVICECERT, ..., WWN) VALUES (?, ?,
	 * ..., ?)" with one placeholder for each of the 12 INSERT_COLS entries, comma-separated with
	 * no trailing comma.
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
