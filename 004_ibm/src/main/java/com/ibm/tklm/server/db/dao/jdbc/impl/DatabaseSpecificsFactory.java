/*
 * Creates one DatabaseSpecificsImpl from the first connection's metadata and user name, then
 * returns that same instance to every later caller, whatever connection they pass. Both methods
 * are synchronized on the class, so two first calls cannot build two instances. clearCache makes
 * the next call build a new one.
 */
package com.ibm.tklm.server.db.dao.jdbc.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Builds the DatabaseSpecifics of a connection once and keeps it until clearCache is called.
 */
public class DatabaseSpecificsFactory {

	private static final String className = DatabaseSpecificsFactory.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();

	private static DatabaseSpecifics cachedSpecifics = null;

	private DatabaseSpecificsFactory() {
	}

	public static synchronized DatabaseSpecifics getDatabaseSpecifics(Connection connection)
			throws TklmStoreSqlException {
		final String methodName = "getDatabaseSpecifics(Connection)";
		debug.entry("klmstoreapi", className, methodName);
		if (cachedSpecifics == null) {
			try {
				DatabaseMetaData metaData = connection.getMetaData();
				cachedSpecifics = new DatabaseSpecificsImpl(metaData.getUserName(), metaData);
			} catch (SQLException sqlException) {
				// After an SQL error cachedSpecifics stays null, so the next call tries to build
				// it again.
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", className, methodName);
		return cachedSpecifics;
	}

	public static synchronized void clearCache() {
		cachedSpecifics = null;
	}
}
