/*
 * Hands out JDBC connections through one lazily built factory that wraps a pluggable
 * IConnectionProvider, chosen from the tklm.connection.provider environment variable or system
 * property, with InternalDataSourceConnectionProvider as the fallback. getInstance builds and
 * initializes the factory once under the class lock. getConnection checks the restrictAccess
 * switch, waits briefly for initialization, then delegates to the provider and traces the
 * isolation level. The static probes run queries against KMT_MM_INSTANCE on a caller's connection,
 * while the instance variants open a connection, probe it and close it.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This ConnectionFactory class is used to initialize the connection provider
 * and provide the instance to get the database connections.
 * <p>
 * Refer the class IConnectionProvider for configuring the provider.
 */
public class ConnectionFactory {

	private static final KMSDebug debug = KMSDebug.getDebug();
	private static final String CLASS_NAME = ConnectionFactory.class.getName();

	/**
	 * While this variable is TRUE, the getConnection() method throws an
	 * exception instead of handing out a connection. Use this variable and
	 * getConnection() method with great care.
	 */
	public static boolean restrictAccess = false;

	/**
	 * Name looked up first as an environment variable and then as a system property by initialize.
	 */
	public static final String TKLM_CONNECTION_PROVIDER = "tklm.connection.provider";
	/**
	 * Assigned in getInstance only after initialize returns; renew replaces it outright.
	 */
	private static ConnectionFactory factory = null;
	
	// the provider will used to provide the connections to clients
	private IConnectionProvider provider = null;

	/**
	 * Set to true only by getInstance, after the factory has been assigned; getConnection polls it
	 * before using provider.
	 */
	private static boolean providerInitialised = false;
	
	
	/**
	 * This method returns the connection factory instance after
	 * initializing the provider.
	 * @throws TklmDataStoreException 
	 */
	public static ConnectionFactory getInstance() throws TklmDataStoreException {
		// The unlocked check avoids taking the lock once the factory exists; the second check
		// inside the lock stops two threads that both saw null from each building a provider.
		if ( factory==null ) {
			//  only one thread should get to initialise the DataStore
			synchronized (ConnectionFactory.class) {
				if ( factory==null )  {
					ConnectionFactory newfactory = new ConnectionFactory();
					// If initialize throws, the exception leaves before the assignment, so factory
					// stays null and the next call tries again.
					newfactory.initialize();

					// assign this to factory only after initialization is complete
					// so other threads don't pick an incomplete factory object
					factory = newfactory;
					providerInitialised = true;
				}
			}			
		}
		return factory;
	}


	/**
	 * Initializes the connection provider with the configured provider class.
	 * @throws TklmDataStoreException 
	 */
	private void initialize() throws TklmDataStoreException {
		String methodName = "initialize()";
		
		// The environment variable wins over the system property; when both are null the internal
		// default provider is used.
		String strProviderClassName = System.getenv(TKLM_CONNECTION_PROVIDER);
		
		if (strProviderClassName == null) {
			strProviderClassName = System.getProperty(TKLM_CONNECTION_PROVIDER);
		}	

		if (strProviderClassName == null) {	
			// The default provider is only constructed here; provider.initialize() runs just for a
			// class named by configuration.
			provider = new InternalDataSourceConnectionProvider();
		} else {

			try{

				// The named class must be loadable, have an accessible no-argument constructor and
				// implement IConnectionProvider; a failed cast is an unchecked ClassCastException
				// and is not caught below.
				Class clazz = Class.forName(strProviderClassName);
				provider = (IConnectionProvider)clazz.newInstance();
				provider.initialize();
				
			} catch (ClassNotFoundException e) {
				
				// Each reflection failure is traced and rethrown wrapped in
				// TklmDataStoreException; a TklmDataStoreException from provider.initialize passes
				// through unwrapped.
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			}catch (IllegalAccessException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			}catch (InstantiationException e){
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			}
		}
	}	
	/**
	 * This method returns a connection object from the provider to interact
	 * with the database.
	 * @throws TklmDataStoreException 
	 */
	public Connection getConnection() throws TklmDataStoreException {
		String methodName = "getConnection()";
		Connection connection = null;
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		// Checked before any waiting or provider use, so a restricted factory never touches the
		// database.
		if (restrictAccess) throw new TklmDataStoreException("CTGKM0914W");  // access to the database is not authorized

		// The provider may not be initialized yet when this method is called.
		if( !providerInitialised ) {
			// Polls at most 10 times at 500 ms, about 5 seconds in all; after that it goes on to
			// the provider whether or not initialization finished. An interrupt is traced and
			// still counts as one attempt.
			int count = 0;
			while(count < 10 && !providerInitialised) {
				try {
					Thread.sleep(500);  // wait 1/2 second to check for provider initialization
				} catch (InterruptedException e) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, "Error in getting connection: ", e);
				}
				count++;
			}
		}

		connection = provider.getConnection();
		try {
			// Tracing the isolation level needs a live call on the connection; an SQLException
			// from it goes to Utils.defaultSqlExceptionHandler.
			printConnectionProperties(connection);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return connection;
	}

	/**
	 * This method validates database connectivity.
	 * @param conn  Connection to validate
	 * @throws TklmStoreSqlException 
	 */

	public static boolean isDBConnected( Connection conn ) throws TklmStoreSqlException {
		String methodName = "isDBConnected(Connection)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		boolean isConnected = false;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			
			
			stmt.executeQuery( "SELECT INSTANCE_ID FROM KMT_MM_INSTANCE" );
			isConnected = true;
		} catch( SQLException e ) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "SQL Error : ", e);
		} catch( Exception e ) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Error : ", e);
		} finally {
			if( stmt != null ) {
				try { stmt.close(); } catch (Exception e) {}
			}
		}

		debug.trace("klmstoreapi", CLASS_NAME, methodName, "isConnected : "+isConnected);
			
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return isConnected;
	}

	/**
	 * Uses getConnection, so restrictAccess and the initialization wait apply and their exceptions
	 * propagate; the connection is closed even if the probe throws.
	 */
	public boolean isConnectedToDB() throws TklmDataStoreException {
		String methodName = "isConnectedToDB()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Connection conn = null;
		boolean isDBConnected = false;

		conn = getConnection();

		try {
			isDBConnected = isDBConnected( conn );
		} finally {
			if( conn != null ) {
				try { conn.close(); } catch (SQLException e) {}
			}	
		}
		
		return isDBConnected;
	}
	

	/**
	 * This method determines whether the database connection is read-only.
	 * @param conn  Connection to validate
	 */

	public static boolean isConnectionReadonly( Connection conn ) throws TklmStoreSqlException {
		String methodName = "isConnectionReadonly(Connection)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		boolean canRead = false;
		boolean canWrite = false;
		boolean isReadonly = false;
		Statement stmt = null;
		
		
		try {
			
			stmt = conn.createStatement();
			
			stmt.executeQuery( "SELECT INSTANCE_ID FROM KMT_MM_INSTANCE" );
			
			canRead = true;
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "canRead : "+canRead);

			stmt.executeUpdate( "UPDATE KMT_MM_INSTANCE SET INSTANCE_ID=INSTANCE_ID" );
			canWrite = true;
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "canWrite : "+canWrite);
		} catch( SQLException e ) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "SQL Error : ", e);
			// A failure on the read means the connection is unusable, while a failure on the write
			// is the expected read-only signal.
			if( !canRead ) {
				// Only need to bother throwing the exception if it was caught on the canRead operation
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
			}
		} catch( Exception e ) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Error : ", e);
		} finally {
			if( stmt != null ) {
				try { stmt.close(); } catch (Exception e) {}
			}
		}
		
		isReadonly = (canRead && !canWrite);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, "isReadonly : "+isReadonly);
			

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return isReadonly;
	}

	/**
	 * Same open-probe-close pattern as isConnectedToDB, with the connection always closed.
	 */
	public boolean isConnectedToReadonlyDB() throws TklmDataStoreException {
		String methodName = "isConnectedToReadonlyDB()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Connection conn = null;
		boolean isReadonly = false;

		conn = getConnection();

		try {
			isReadonly = isConnectionReadonly( conn );
		} finally {
			if( conn != null ) {
				try { conn.close(); } catch (SQLException e) {}
			}	
		}
		
		return isReadonly;
	}

	/**
	 * Gets the transaction isolation level from the connection and writes it to the trace
	 * 
	 * @throws SQLException
	 */
	private void printConnectionProperties(Connection connection)
			throws SQLException {

		final String methodName = "printConnectionProperties(connection)";
		String isolationLevel = null;
		// Maps the JDBC isolation constants to text; a vendor-specific value matches no case and
		// is traced as null.
		switch (connection.getTransactionIsolation()) {
		case Connection.TRANSACTION_NONE:
			isolationLevel = "NONE";
			break;
		case Connection.TRANSACTION_READ_UNCOMMITTED:
			isolationLevel = "READ UNCOMMITTED";
			break;
		case Connection.TRANSACTION_READ_COMMITTED:
			isolationLevel = "READ COMMITTED";
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
			isolationLevel = "REPEATABLE READ";
			break;
		case Connection.TRANSACTION_SERIALIZABLE:
			isolationLevel = "SERIALIZABLE";
			break;
		}
		debug.trace("klmstoreapi", CLASS_NAME, methodName,
				"Transaction isolation level: " + isolationLevel);
	}

	/**
	 * This method reestablishes ConnectionFactory and its provider
	 * @throws TklmDataStoreException 
	 */
	public static ConnectionFactory renew() throws TklmDataStoreException {
		// Builds a new factory and provider unconditionally, without the lock getInstance uses;
		// providerInitialised keeps its earlier value.
		factory = null;
		factory = new ConnectionFactory();
		factory.initialize();
		return factory;
	}

	
}
