/*
 * Gives the table entry-point classes a shared way to close result sets, and a row-existence check
 * built on it.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Common base of the entry-point classes of the data store tables. Each subclass is a singleton
 * that passes its work to the Search, Factory and Update classes of its table.
 */
public abstract class TklmEntity {

	/**
	 * Closes the statement of a result set and the result set itself; a null result set is
	 * ignored. The statement is fetched first, because a closed result set cannot give it.
	 */
	static void close(ResultSet rs, String className, String methodName) throws TklmStoreSqlException {
		if (rs == null) {
			return;
		}
		try {
			rs.getStatement().close();
			rs.close();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		}
	}

	/**
	 * True when the query, which takes no parameters, gives at least one row.
	 */
	static boolean exists(String sql, String className, String methodName) throws TklmDataStoreException {
		// The SQL text runs as given with no parameters bound.
		ResultSet rs = new Search().executeSQL(sql, new NamedParameters());
		try {
			// Only the first row is fetched; a null result set counts as no rows.
			return rs != null && rs.next();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			// Reached only if the handler returns instead of throwing; the query then counts as
			// having no rows.
			return false;
		} finally {
			// This close runs after the return value is computed, so the statement is released on
			// every path.
			close(rs, className, methodName);
		}
	}
}
