/*
 * Declares a setup step and a connection getter, and both report failure as
 * TklmDataStoreException.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.sql.Connection;

/**
 * Source of database connections for ConnectionFactory. A provider other than the internal data
 * source is named by the tklm.connection.provider environment variable or system property.
 */
public interface IConnectionProvider {

	public void initialize() throws TklmDataStoreException;

	public Connection getConnection() throws TklmDataStoreException;
}
