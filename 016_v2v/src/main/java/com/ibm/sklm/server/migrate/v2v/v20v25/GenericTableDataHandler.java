/*
 * A do-nothing default for both the backup and the restore hooks. The pre and post steps are
 * empty, no extra rows or template data are added, every row is processed and every column is read
 * from the current source row. Subclasses override only the hooks they need. The class also keeps
 * a small map of custom properties for the handler's own use.
 */
package com.ibm.sklm.server.migrate.v2v.v20v25;

import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.tklm.common.exception.KLMException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs up and restores a table whose columns are the same in the source and the target: on
 * backup every column is read from the source row under its own name, and nothing is added or
 * left out; on restore the rows go in unchanged.
 */
public class GenericTableDataHandler implements ITableDataHandler, ITableRestoreDataHandler {

	/**
	 * Set by preGetObjectofColumns and read by getObjectForExistingColumn. That method must
	 * therefore be called first, or the read fails on null.
	 */
	protected ResultSet rs = null;

	/**
	 * A plain HashMap: a repeated key replaces the older value, a missing key gives null, and
	 * access is not synchronized.
	 */
	private final Map<String, Object> custProperties = new HashMap<String, Object>();

	public void preTableProcessing(Connection connection, TableNameDetails tableNameDetails, String backupDir,
			List<String> filePaths) throws Exception {
	}

	public Object addDefaultValues(TableNameDetails tableNameDetails) throws Exception {
		return null;
	}

	public boolean processRows() {
		return true;
	}

	public void preGetObjectofColumns(ResultSet rs) throws Exception {
		this.rs = rs;
	}

	public boolean isObsolete(String columnName) {
		return false;
	}

	public boolean isNewColumn(String columnName) {
		return false;
	}

	public Object getObjectForColumn(String columnName) throws Exception {
		return null;
	}

	public Object getObjectForExistingColumn(String columnName) throws Exception {
		// Reads by column label from the row the ResultSet is positioned on, so the cursor must be
		// moved to the right row before this is asked.
		return rs.getObject(columnName);
	}

	public void postTableProcessing() throws Exception {
	}

	public void preTableRestoreProcessing(Connection connection, TableNameDetails sourceTgtTableNameDetails,
			String extractedTablePath) throws Exception {
	}

	public boolean handleTemplateData(SKLMDB sklmDB) throws KLMException {
		return false;
	}

	public void postRestoreTableProcessing(Connection connection, String extractedTablePath) throws Exception {
	}

	public void processDefaultValues(TableNameDetails sourceTgtTableNameDetails, String extractedTablePath,
			Connection connection, List<String> okColList) throws Exception {
	}

	public void addCustProperty(String customTaskKey, Object customTaskValue) {
		custProperties.put(customTaskKey, customTaskValue);
	}

	public Object getCustProperty(String customTaskKey) {
		return custProperties.get(customTaskKey);
	}
}
