/*
 * Supplies database connections through one process-wide factory that delegates to a pluggable
 * IConnectionProvider. The provider class is chosen at initialization and replaced only by renew.
 * A public static restrictAccess flag, which Backup raises during a backup, makes getConnection
 * refuse requests. Two helpers detect a read-only database by trying a read and then a no-op write
 * on the KMT_MM_INSTANCE table.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionFactory {    
    private static final KMSDebug debug = KMSDebug.getDebug();
    private static final String CLASS_NAME = ConnectionFactory.class.getName();
    /**
     * Read on every getConnection call. While it is true, getConnection throws
     * TklmDataStoreException with message key CTGKM0914W before reaching the provider.
     */
    public static boolean restrictAccess = false;//When set to true will cause attempts by normal users to raise errors
    public static final String TKLM_CONNECTION_PROVIDER="tklm.connection.provider";
    private static ConnectionFactory factory = null;
    private IConnectionProvider provider = null;

    /**
     * The new factory is published only after initialize succeeds, so a failed initialization
     * leaves factory null and the next call retries. Because the method is synchronized,
     * concurrent first calls cannot build two providers.
     */
    public static synchronized ConnectionFactory getInstance() throws TklmDataStoreException {
        if (factory == null) {
            ConnectionFactory newFactory = new ConnectionFactory();
            newFactory.initialize();
            factory = newFactory;
        }
        return factory;
    }

    private void initialize() throws TklmDataStoreException{
        final String methodName = "initialize()";
        //verify if an connection provider class is specified   
        String strProviderClassName = System.getenv(TKLM_CONNECTION_PROVIDER);
        if(strProviderClassName == null)
        {
            strProviderClassName = System.getProperty(TKLM_CONNECTION_PROVIDER);
        }
        //use the default data source connection provider
        if( strProviderClassName == null ) {
            // Only a named provider has initialize() called on it here.
            provider = new InternalDataSourceConnectionProvider();
        } else { //provider class is specified, load the specific provider
            try {
                Class clazz = Class.forName(strProviderClassName);
                // The named class needs an accessible no-argument constructor and must implement
                // IConnectionProvider. A class that does not implement it throws
                // ClassCastException, which none of the catch blocks below handle.
                provider = (IConnectionProvider)clazz.newInstance();
                provider.initialize();
            } catch(ClassNotFoundException e) {
                debug.trace( "klmstoreapi", CLASS_NAME, methodName, e);
                throw new TklmDataStoreException(e);
            } catch (IllegalAccessException e) {
                debug.trace( "klmstoreapi", CLASS_NAME, methodName, e);
                throw new TklmDataStoreException(e);
            } catch (InstantiationException e) {
                debug.trace( "klmstoreapi", CLASS_NAME, methodName, e);
                throw new TklmDataStoreException(e);
            }         
        }
    }
    /**
     * Obtains a connection to the database
     * 
     * @return connections
     * @throws TklmDataStoreException
     */
    public Connection getConnection() throws TklmDataStoreException {
        String methodName = "getConnection()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        
        if(restrictAccess){
            throw new TklmDataStoreException("CTGKM0914W");
        }
        
        //get connection from the provider
        Connection connection = provider.getConnection();
        // If reading the isolation level for the trace fails, the error goes to the default
        // handler. The connection is still returned when that handler does not throw.
        try {
			printConnectionProperties(connection);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		}
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return connection;
    }

	/**
	 * Checks whether the connection is for a readonly database.
	 * 
	 * @param conn
	 *            Database connection.
	 * @return true If database is a readonly database; false, otherwise.
	 * @throws TklmStoreSqlException
	 */
	public static boolean isConnectionReadonly(Connection conn) throws TklmStoreSqlException {
		String methodName = "isConnectionReadonly(Connection)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		// canRead and canWrite record how far the probe got, so the catch block can tell a failed
		// read from a failed write.
		boolean canRead = false, canWrite = false;
		boolean isReadonly = false;
		Statement stmt = null;

		try {
			stmt = conn.createStatement();
			stmt.executeQuery("SELECT INSTANCE_ID FROM KMT_MM_INSTANCE");
			canRead = true;
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "canRead : " + canRead);

			// Setting the column to itself changes no data but still needs write permission. On a
			// read-only database this throws and leaves canWrite false.
			stmt.executeUpdate("UPDATE KMT_MM_INSTANCE SET INSTANCE_ID=INSTANCE_ID");
			canWrite = true;
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "canWrite : " + canWrite);
		} catch (SQLException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "SQL Error : ", e);
			// Only a failed read goes to the default handler, because a failed write is the
			// expected read-only outcome.
			if (!canRead) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
			}
		} catch (Exception e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Error : ", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {

				}
			}
		}

		// If the read fails with a non-SQL exception, both flags stay false and the result is
		// false, the same as for a writable database.
		isReadonly = (canRead && !canWrite);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "isReadonly : " + isReadonly);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return isReadonly;
	}

	/**
	 * 
	 * @return boolean, true if connected to readonly database; false otherwise
	 * @throws TklmStoreSqlException 
	 * @throws TklmDataStoreException 
	 */
	public boolean isConnectedToReadonlyDB() throws TklmDataStoreException {
		String methodName = "isConnectedToReadonlyDB()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Connection conn = null;
		boolean isReadonly = false;
		// Borrows a fresh connection, so this throws while restrictAccess is set. The connection
		// is closed in finally, and close errors are ignored.
		conn = getConnection();
		try {
			isReadonly = isConnectionReadonly(conn);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {

				}
			}
		}
		
		return isReadonly;
	}

	private void printConnectionProperties(Connection connection) throws SQLException {
		String methodName = "printConnectionProperties(connection)";
		
		String isolationLevel = null;
		// An isolation value outside the five JDBC constants leaves isolationLevel null, which the
		// trace prints as null.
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
		default:
			break;
		}
		
		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Transaction isolation level: " + isolationLevel);
	}

    /**
     * Replaces the singleton with a new factory that rereads the environment variable and system
     * property, so a changed provider setting takes effect.
     */
    public static ConnectionFactory renew() throws TklmDataStoreException {
        factory= null;
        factory = new ConnectionFactory();
        factory.initialize();

        return factory;
    }
}
