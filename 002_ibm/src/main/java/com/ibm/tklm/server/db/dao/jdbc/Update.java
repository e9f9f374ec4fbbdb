/*
 * Runs one parameterized SQL UPDATE against a table described by database metadata, then records
 * the change. execute sets the shared static backup flag and gets the statement text from
 * UpdateSQLFactory. setParams binds the values to the statement, which is then run, and the bound
 * values go to Utils.updateChangeSet as an UPDATE change. Placeholders are positional, so
 * setParams must bind update values and then filter values in the same ordered-name sequence the
 * factory used when it built the SET and WHERE clauses.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;
import com.ibm.tklm.server.db.dao.jdbc.impl.TableColumn;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Update {

	private static final String CLASS_NAME = Update.class.getName();

	/**
	 * Null until the first reset or update call, so callers of isDBUpdatedAfterIncrementalBackup
	 * may see null rather than FALSE; the flag is static and shared by every Update instance.
	 */
	private static Boolean dBUpdatedAfterIncrementalBackup = null;

	public static Boolean isDBUpdatedAfterIncrementalBackup() {
		return Update.dBUpdatedAfterIncrementalBackup;
	}

	public static void resetDBUpdatedFlag() {
		Update.dBUpdatedAfterIncrementalBackup = Boolean.FALSE;
	}

	public static void setFlagIncrementalBackupRequired() {
		Update.dBUpdatedAfterIncrementalBackup = Boolean.TRUE;
	}

	private final KMSDebug debug = KMSDebug.getDebug();

	public void execute(String tableName, String tableNameSuffix,
			NamedParameters updateParams, NamedParameters filterParams)
			throws TklmDataStoreException {
		String methodName = "execute(tableName, tableNameSuffix, updateParams, filterParams)";

		// Set before the SQL is built or run, so the flag becomes TRUE even when the update later
		// fails.
		Update.setFlagIncrementalBackupRequired();

		if (PropertyChecker.shouldDisplaySecretTags()) {
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ tableName, tableNameSuffix, "*******", "******" });
		} else {
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ tableName, tableNameSuffix, "******", "******" });
		}

		String sql = UpdateSQLFactory.getInstance().generateParametersUpdate(
				tableName, tableNameSuffix, updateParams, filterParams);

		// The column list lets setParams find each named parameter's column, and so its SQL type
		// for binding nulls.
		Table table = (Table) DataBaseMetaData.getInstance().getTableMap()
				.get(tableName);
		List<TableColumn> columns = table.getColumnsWithGenerated();
		PreparedStatement prepSt = null;
		try {
			prepSt = Utils.createPreparedStatement(sql);
			// The returned Parameters splits values into non-null SET values, null SET values with
			// their SQL types, and filter values, which is the form handed to the change set
			// below.
			Parameters params = setParams(prepSt, updateParams, filterParams,
					columns);
			prepSt.executeUpdate();
			Utils.updateChangeSet(tableName, params,
					KLMChangeSet.CHANGE_OPERATION_TYPE.UPDATE.ordinal());
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Update.class.getName(), "execute()",
					sqlException);
		} catch (KLMException klmException) {
			throw new TklmDataStoreException(klmException);
		} finally {
			// prepSt stays null if createPreparedStatement failed, so there is nothing to close.
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sqlException) {
					Utils.defaultSqlExceptionHandler(Update.class.getName(),
							"execute()", sqlException);
				}
			}
		}
		this.debug.exit("klmstoreapi",CLASS_NAME, "execute(tableName, tableNameSuffix, updateParams, filterParams)");
	}

	/**
	 * Binds update values first, then filter values, with one running 1-based index; for update
	 * names A,B and filter name C, A gets 1, B gets 2 and C gets 3, matching "SET A=?,B=?"
	 * followed by the WHERE placeholders.
	 */
	private Parameters setParams(PreparedStatement prepSt,
			NamedParameters updateParams, NamedParameters filterParams,
			List<TableColumn> columns) throws SQLException {
		String methodName = "setParams(prepSt, updateParams, filterParams)";

		if (PropertyChecker.shouldDisplaySecretTags()) {
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ prepSt, "**********", "************" });
		} else {
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ prepSt, "******", "******" });
		}

		Map<String, TableColumn> mapColumns = new HashMap<String, TableColumn>();

		// Parameter names must match column names exactly; a name with no column gives a null
		// tblColumn and a NullPointerException below.
		for (TableColumn tableColumn : columns) {
			mapColumns.put(tableColumn.getColumnName(), tableColumn);
		}
		Iterator iter = updateParams.getOrderedNameIterator();
		Map<String, Object> filledParamMap = new HashMap<String, Object>();
		Map<String, Integer> emptyParamMap = new HashMap<String, Integer>();
		Map<String, Object> filterParamMap = new HashMap<String, Object>();

		// JDBC parameter indices start at 1.
		int i = 1;
		while (iter.hasNext()) {
			String paramName = (String) iter.next();
			Object paramValue = updateParams.getParamValue(paramName);
			TableColumn tblColumn = mapColumns.get(paramName);
			// A null is bound with the column's SQL type so the driver knows what kind of NULL to
			// send, and the type is kept in emptyParamMap for the change set.
			if (paramValue == null) {
				prepSt.setObject(i, null, tblColumn.getDataType());
				emptyParamMap.put(tblColumn.getColumnName(),
						tblColumn.getDataType());
			} else {
				prepSt.setObject(i, paramValue);
				filledParamMap.put(tblColumn.getColumnName(), paramValue);
			}
			i++;
		}
		// Continues with the same counter i, so the filter placeholders follow directly after the
		// SET placeholders.
		iter = filterParams.getOrderedNameIterator();
		while (iter.hasNext()) {
			String paramName = (String) iter.next();
			Object paramValue = filterParams.getParamValue(paramName);
			TableColumn tblColumn = mapColumns.get(paramName);
			// Filter values are bound without an explicit SQL type, null included.
			prepSt.setObject(i, paramValue);
			filterParamMap.put(tblColumn.getColumnName(), paramValue);
			i++;
		}
		this.debug.exit("klmstoreapi",CLASS_NAME, "setParams(prepSt, updateParams, filterParams)");
		return (new Parameters(filledParamMap, emptyParamMap, filterParamMap));
	}
}
