package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.exception.db.dao.DataStoreNamingException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * <p>
 * This class provides means to retrieve a java.sql.Connection for an SKLM
 * database. It will retrieve the connection object from the connection pool.
 */
class InternalDataSourceConnectionProvider implements IConnectionProvider {

	/**
	 * Both data sources are cached after the first successful JNDI lookup. A lookup is repeated
	 * only while the field is still null, so a failed lookup is retried on the next call.
	 */
	DataSource _ds = null;
	DataSource _alt_ds = null;

	private static boolean firstTime = true;

	private final static String DATASOURCE_JNDI_NAME = "jdbc/sklmDS";
	private final static String ALT_DATASOURCE_JNDI_NAME = "jdbc/sklmAltXADS";
	private final static String DS_PREFIX_CONTAINER = "java:comp/env/";

	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	private KMSDebug debug = KMSDebug.getDebug();

	public static final String CLASS_NAME = InternalDataSourceConnectionProvider.class.getName();

	/**
	 * prevents instantiation from other packages.
	 * 
	 */
	InternalDataSourceConnectionProvider() {
	}

	public void initialize() throws TklmDataStoreException {

	}

	/**
	 * Each call() asks the wrapped data source for a new connection. This lets the request run as
	 * a Callable.
	 */
	class DBConnectionExecutor implements Callable<Connection> {

		DataSource dataSource = null;

		public DBConnectionExecutor(DataSource dataSource) {
			this.dataSource = dataSource;
		}

		public Connection call() throws Exception {
			return dataSource.getConnection();
		}
	}

	/**
	 * get a java.sql.Connection object. The returned Connection MUST NOT be held on to longer than it is needed.
	 * 
	 * @return the connection instance from the connection pool
	 * 
	 * @throws TklmDataStoreException
	 */
	public Connection getConnection() throws TklmDataStoreException {

		String methodName = "getConnection()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		boolean isConFailed = false;
		boolean isConReadOnly = false;

		Connection connection = null;

		try {

			DataSource dataSource = getDataSource();
			connection = dataSource.getConnection();

			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Connection metadata flag isReadonly : " + connection.getMetaData().isReadOnly());

			/*
			 * Do not perform the connection test when the multimaster role is not set.
			 */
			if (!PropertyChecker.isMultimasterRolePropertySet()) {
				// Without the multimaster role the primary connection is returned as is. It is not
				// checked for read-only, and the read-only flag in PropertyChecker is left
				// unchanged.
				return connection;
			}

			// A read-only primary does not fail here. It is what sends the flow to the alternate
			// data source below.
			isConReadOnly = PropertyChecker.isConnectionReadonly(connection);

			debug.exit("klmstoreapi", CLASS_NAME, methodName);

		} catch (Throwable th) {

			debug.trace("klmstoreapi", CLASS_NAME, methodName, th);

			// Falling through to the alternate data source happens only outside a container, with
			// the multimaster role set and the alternate allowed. Every other failure is rethrown,
			// wrapped and tagged with the primary JNDI name.
			isConFailed = true;

			// If we are running in JEE container just throw the exception.
			if (PropertyChecker.isRunningInContainer() || !PropertyChecker.isMultimasterRolePropertySet() || !PropertyChecker.canConnectionFromAlternateDataSource()) {

				BadConnectionException bce = new BadConnectionException(th);
				bce.setDataSourceName(InternalDataSourceConnectionProvider.DATASOURCE_JNDI_NAME);
				throw bce;
			}
		}

		/*
		 * There can be two cases here. 1. Connection got successful but it is read-only. (Happy path) In this scenario
		 * test from the alternate datasource, if valid connection then return the new connection from the new
		 * datasource. 2. Connection failed so test from alternate datasource. If alternate DS is not valid throw the
		 * exception.
		 */
		if (isConFailed || isConReadOnly) {

			// The alternate connection is opened before the primary is closed. If the alternate
			// fails, a read-only primary is still open and can be returned.
			try {
				Connection connection1 = getAlternateDataSource().getConnection();
				// The connection is null here when the primary attempt failed.
				if (connection != null)
					connection.close();

				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Alt Connection metadata flag isReadonly : " + connection1.getMetaData().isReadOnly());

				/*
				 * New connection from the alternate datasource created successfully. Write an audit event here.
				 */
				TKLMUtil.writeAuditRuntimeSuccessEvent(this, tpr.getString("CTGKM3569I"));

				/*
				 * In case both the datasources are pointing to a read-only instance then the connection will be
				 * reported as read-only & isConReadOnly will be set to true again.
				 */
				if (PropertyChecker.isConnectionReadonly(connection1)) {
					// The flag is recomputed so that it describes the connection actually
					// returned, not the primary.
					isConReadOnly = true;
				} else {
					isConReadOnly = false;
				}

				connection = connection1;

			} catch (SQLException e) {

				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);

				/*
				 * Can't get a connection from the primary datasource and from the alternate datasource so there is no
				 * way forward. Throw the exception.
				 */
				if (isConFailed) {
					// Only a failed primary makes an alternate failure fatal. When the primary was
					// merely read-only, the error is swallowed and that primary is returned with
					// the read-only flag set.
					BadConnectionException bce = new BadConnectionException(e);
					bce.setDataSourceName(InternalDataSourceConnectionProvider.DATASOURCE_JNDI_NAME);
					throw bce;
				}
			}
		}

		/*
		 * Setting the DB to a read-only mode in PropertyChecker class.
		 */
		PropertyChecker.setIsDBReadonly(isConReadOnly);

		/*
		 * Return the db connection
		 */
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		// The caller owns this connection and must close it.
		return connection;
	}

	/**
	 * Retrieve a data source.
	 * 
	 * @return DataSource in JNDI.
	 * 
	 * @throws DataStoreNamingException
	 */
	private DataSource getDataSource() throws DataStoreNamingException, SQLException {

		String methodName = "getDataSource()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		try {

			if (_ds == null) {

				InitialContext initCtx = new InitialContext();

				// When we running in JEE container we need to use the correct java:comp/env/ prefix.
				if (PropertyChecker.isRunningInContainer()) {

					// In a container the name is resolved through the component environment, e.g.
					// "java:comp/env/jdbc/sklmDS".
					_ds = (DataSource) initCtx.lookup(InternalDataSourceConnectionProvider.DS_PREFIX_CONTAINER + InternalDataSourceConnectionProvider.DATASOURCE_JNDI_NAME);

				} else {

					// Outside a container the bare name "jdbc/sklmDS" is looked up.
					_ds = (DataSource) initCtx.lookup(InternalDataSourceConnectionProvider.DATASOURCE_JNDI_NAME);

				}
			}
		} catch (NamingException namingException) {

			debug.trace("klmstoreapi", CLASS_NAME, methodName, namingException);

			DataStoreNamingException dsne = new DataStoreNamingException(namingException);
			dsne.setDataSourceName(DATASOURCE_JNDI_NAME);
			throw dsne;
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return _ds;
	}

	/**
	 * Retrieve the alternate data source.
	 * 
	 * @return DataSource in JNDI.
	 * 
	 * @throws DataStoreNamingException
	 */
	private DataSource getAlternateDataSource() throws DataStoreNamingException, SQLException {

		String methodName = "getAlternateDataSource()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		try {

			// If the datasource exists then go ahead & return it otherwise perform the lookup.
			if (_alt_ds == null) {

				InitialContext initCtx = new InitialContext();

				// When we running in JEE container we need to use the correct java:comp/env/ prefix.
				if (PropertyChecker.isRunningInContainer()) {

					_alt_ds = (DataSource) initCtx.lookup(InternalDataSourceConnectionProvider.DS_PREFIX_CONTAINER + InternalDataSourceConnectionProvider.ALT_DATASOURCE_JNDI_NAME);

				} else {

					_alt_ds = (DataSource) initCtx.lookup(InternalDataSourceConnectionProvider.ALT_DATASOURCE_JNDI_NAME);

				}
			}

		} catch (NamingException namingException) {

			debug.trace("klmstoreapi", CLASS_NAME, methodName, namingException);

			DataStoreNamingException dsne = new DataStoreNamingException(namingException);
			dsne.setDataSourceName(ALT_DATASOURCE_JNDI_NAME);
			throw dsne;

		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return _alt_ds;
	}

	// This method though unused is part of the code base.
	private boolean testDataSource() {
		String methodName = "testDataSource()";
		if (_ds == null) {
			return false;
		}

		Connection conn = null;
		try {
			conn = _ds.getConnection();
			return true;
		} catch (Throwable th) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, th);
			return false;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
	}
}
