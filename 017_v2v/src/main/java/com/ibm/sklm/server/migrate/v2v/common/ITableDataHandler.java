/*
 * The hooks a per-table handler offers to backup: work before the table, extra rows, a switch for
 * the table's own rows, per-row column values and work after the table. isNewColumn marks a column
 * the source lacks, and its value comes from getObjectForColumn. The other columns come from
 * getObjectForExistingColumn on the row given to preGetObjectofColumns.
 */
package com.ibm.sklm.server.migrate.v2v.common;

import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

/* This is structure for adding any Java processing into backup 
 * of any tables
 */

public interface ITableDataHandler {

	/**
	 * Runs before a table's rows are backed up; files the handler writes into backupDir are added
	 * to filePaths.
	 */
	void preTableProcessing(Connection connection, TableNameDetails tableNameDetails, String backupDir,
			List<String> filePaths) throws Exception;

	/**
	 * Rows to back up besides the table's own, as an SKLMDB, or null when there are none.
	 */
	Object addDefaultValues(TableNameDetails tableNameDetails) throws Exception;

	/**
	 * False when the table's own rows are not to be backed up.
	 */
	boolean processRows();

	/**
	 * Gives the handler the source row before its columns are asked for.
	 */
	void preGetObjectofColumns(ResultSet rs) throws Exception;

	boolean isObsolete(String columnName);

	boolean isNewColumn(String columnName);

	/**
	 * The value of a column the source table does not have.
	 */
	Object getObjectForColumn(String columnName) throws Exception;

	/**
	 * The value of a column of the source row.
	 */
	Object getObjectForExistingColumn(String columnName) throws Exception;

	void postTableProcessing() throws Exception;

}
