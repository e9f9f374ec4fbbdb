/*
 * Supplies JDBC connections from a DataSource looked up through JNDI under one fixed name.
 * getConnection obtains the DataSource from getDataSource, which does the lookup only while the
 * cached _ds field is null and reuses the result afterwards. It then asks that DataSource for a
 * connection. Any failure on this path reaches the caller as a BadConnectionException tagged with
 * the JNDI name. initialize is empty, so getConnection needs no prior setup call.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.exception.db.dao.DataStoreNamingException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

class InternalDataSourceConnectionProvider implements IConnectionProvider{

	/**
	 * Set by the first successful lookup; it stays null after a failed lookup, so the next call
	 * tries again.
	 */
	DataSource _ds = null;
	private static boolean firstTime = true;

	private static final String DATASOURCE_JNDI_NAME = "java:comp/env/jdbc/sklmDS";

	private KMSDebug debug = KMSDebug.getDebug();

	public static final String CLASS_NAME = InternalDataSourceConnectionProvider.class.getName();

	@Override
	public void initialize() throws TklmDataStoreException {
	}

	/**
	 * Wraps getConnection on a given DataSource as a Callable, so a connection request can run as
	 * a task.
	 */
	class DBConnectionExecutor  implements  Callable<Connection> {
		DataSource dataSource = null;
		public DBConnectionExecutor(DataSource dataSource) {
			this.dataSource = dataSource;
		}
		@Override
		public Connection call() throws Exception {
			return this.dataSource.getConnection();
		}
	}



	@Override
	public Connection getConnection() throws TklmDataStoreException {

		String methodName = "getConnection()";

		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Connection connection = null;

		try {

			DataSource dataSource = getDataSource();
			connection = dataSource.getConnection();

			debug.exit("klmstoreapi", CLASS_NAME, methodName);

			return connection;

		} catch (Throwable th) {
			// Throwable is caught, so a naming failure, an SQLException or even an Error all
			// surface as BadConnectionException.
			debug.trace("klmstoreapi", CLASS_NAME, methodName, th);
			BadConnectionException bce = new BadConnectionException(th);
			bce.setDataSourceName(DATASOURCE_JNDI_NAME);
			throw bce;
		}
	}

	private DataSource getDataSource() throws DataStoreNamingException, SQLException {

		String methodName = "getDataSource()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		try {

			if (_ds  == null) {

				 // Runs only while nothing is cached, creating a fresh InitialContext from the
				 // environment defaults.
				 InitialContext initCtx = new InitialContext();
                 _ds = (DataSource) initCtx.lookup(DATASOURCE_JNDI_NAME);
			}

		} catch (NamingException namingException) {
			// Converts the NamingException and records the JNDI name that failed to resolve.
			debug.trace("klmstoreapi", CLASS_NAME, methodName, namingException);
			DataStoreNamingException dsne = new DataStoreNamingException(namingException);
			dsne.setDataSourceName(DATASOURCE_JNDI_NAME);
			throw dsne;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return (DataSource) _ds;
	}

	/**
	 * Returns false when no DataSource is cached or when getConnection throws, and true otherwise.
	 * The trial connection is closed in finally, and any error while closing it is ignored.
	 */
	private boolean testDataSource() {

		String methodName = "testDataSource()";
		if (_ds == null ) {
			return false;
		}
		Connection conn = null;

		try {
			conn = _ds.getConnection();
		} catch (Throwable th) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, th);
			return false;
		}
		finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqlException) {}
			}
		}

		return true;
	}
}
