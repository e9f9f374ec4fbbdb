/*
 * Builds a DB2 JDBC URL from migration properties and registers it with DBPropertiesProviderImpl.
 * It then names the connection providers through system properties and keeps the factory's
 * connection in a static field with auto-commit off. getInstance constructs the object once; that
 * stores the properties in a static field and calls initialize, and later calls return the stored
 * connection without reading the properties passed. renewConnection commits and closes the current
 * connection, then takes a fresh one from a renewed factory and reinitializes the database
 * metadata with it. All state is static, so every caller shares one connection.
 */
package com.ibm.tklm.migration.tklmv1;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class establishes a database connection from the server using JDBC.
 * 
 */

public class GetDbConnection {

	private static final String DEFAULT_DB2_JDBC_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";

	// The connection to be used for the database connection.
	static Connection connection = null;

	// The instance to be used for the this singleton object.
	private static GetDbConnection theInstance = null;
	
	public static final String TYPE_DB2 = "db2";

	private static com.ibm.tklm.common.nls.PropertyResource pr = new com.ibm.tklm.common.nls.PropertyResource( "com.ibm.tklm.messages." );

	/**
	 * Set by the constructor and read by the static initialize, so initialize needs a constructor
	 * call to have stored it first.
	 */
	private static com.ibm.tklm.migration.tklmv1.MigrationProps migrationProps = null;
	
   private static final com.ibm.tklm.common.debug.KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getDebug();
   private static final String className = com.ibm.tklm.migration.tklmv1.GetDbConnection.class.getName();

	/** 
	 * Constructor
	 *
	 */
	public GetDbConnection(  com.ibm.tklm.migration.tklmv1.MigrationProps migrationProps) throws com.ibm.tklm.common.exception.KLMException
	{
		super();
            String METHODNAME="GetDbConnection";
            
            debug.entry("migrate", className, METHODNAME);
            
            this.migrationProps = migrationProps;
		initialize();
            
            debug.exit("migrate", className, METHODNAME);

	}
	
	/**
	 * Initialize the DB Connection.
	 * 
	 * @throws KLMException
	 *             Thrown if any error occurs.
	 */
	static public void initialize() throws com.ibm.tklm.common.exception.KLMException
	{
		String METHODNAME="initiliaze";
		
		String jdbcURL = "jdbc:"+ "db2" + "://" + migrationProps.getHostname() + ":" + migrationProps.getDbPort() + "/" + migrationProps.getDbName();
		debug.trace("migrate", className, METHODNAME, "jdbcURL="+ jdbcURL);
		try
		{
			com.ibm.tklm.migration.tklmv1.DBPropertiesProviderImpl.setConnectionProperties(jdbcURL, 
					migrationProps.getDbInstOwner(), migrationProps.getJdbcPwd(), DEFAULT_DB2_JDBC_DRIVER_CLASS);

			// These two system properties name the connection provider class and
			// DBPropertiesProviderImpl as the properties provider, which serves the URL, user and
			// password just stored in its shared Properties.
			System.setProperty("tklm.connection.provider", "com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider");
			System.setProperty("tklm.connection.properties.provider", "com.ibm.tklm.migration.tklmv1.DBPropertiesProviderImpl");
		}
		catch (Exception e)
		{
			debug.trace("migrate", className, METHODNAME, e);
			throw new com.ibm.tklm.common.exception.KLMException(e);
		}

		// With auto-commit turned off, changes made on this connection are kept only when
		// committed, as renewConnection does before closing.
		connection = com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory.getInstance().getConnection();
	try {
			connection.setAutoCommit(false);
	}
	catch (java.sql.SQLException e) {
		debug.trace("migrate", className, METHODNAME, e);
	    throw new com.ibm.tklm.common.exception.KLMException(e);
    }
	if (connection == null)
	{
		throw new com.ibm.tklm.common.exception.KLMException( pr.getString("CTGKS0102E") );
	}
	try {
	connection.setAutoCommit(false);
	}
	catch (java.sql.SQLException e) {
		debug.trace("migrate", className, METHODNAME, e);
		throw new com.ibm.tklm.common.exception.KLMException(e);
	}
	if (connection == null) {
		throw new com.ibm.tklm.common.exception.KLMException( pr.getString("CTGKS0102E") );
	}
	debug.trace("all", className, METHODNAME, "Got the DB Connection!");
	return;
}
		
	/**
	 * This method allows to get the single instance of the this class.
	 */
	public static Connection getInstance(com.ibm.tklm.migration.tklmv1.MigrationProps migrationProps) throws com.ibm.tklm.common.exception.KLMException {
        if(theInstance == null) { theInstance = new GetDbConnection(migrationProps); }
        return connection; 
    }

    public static Connection renewConnection() throws com.ibm.tklm.common.exception.KLMException
    {
    	String METHODNAME="renewConnection";
    	// The commit runs before the close so that work done on the old connection is kept. The
    	// cast requires the connection to be an ExternalConnectionWrapper, whose wrapped
    	// connection is the one closed.
    	if (connection != null) {
    		try {
    			connection.commit();
    			((com.ibm.tklm.server.db.dao.jdbc.ExternalConnectionWrapper)connection).getWrappedConnection().close();
    		} catch (SQLException e) {
    			// If the commit fails, the close is still attempted and any error from it is
    			// ignored. Uncommitted work is then not saved, so the error is passed to the caller.
    			try {
    				((com.ibm.tklm.server.db.dao.jdbc.ExternalConnectionWrapper)connection).getWrappedConnection().close();
    			} catch (SQLException e1) {
    			}
    			connection = null;
    			debug.trace("migrate", className, METHODNAME, e);
    			throw new com.ibm.tklm.common.exception.KLMException(e);
    		}	
    		// The field is cleared before a new connection is requested, so a failure below does
    		// not leave the closed connection in place.
    		connection = null;
    	}
    	try
        {
            connection = com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory.renew().getConnection();
   	    try {
    		    connection.setAutoCommit(false);
    	    } catch (java.sql.SQLException e) {
    		debug.trace("migrate", className, METHODNAME, e);
                throw new com.ibm.tklm.common.exception.KLMException(e);
            }
    	    if (connection == null) {
    		    throw new com.ibm.tklm.common.exception.KLMException( pr.getString("CTGKS0102E") );
    	    }
    	    try {
    	    connection.setAutoCommit(false);
    	    } catch (SQLException e) {
    	    	debug.trace("migrate", className, METHODNAME, e);
    		throw new com.ibm.tklm.common.exception.KLMException(e);
    	    }
    	    if (connection == null) {
    		    throw new com.ibm.tklm.common.exception.KLMException( pr.getString("CTGKS0102E") );
    	    }
   	    debug.trace("all", className, METHODNAME, "Got the DB Connection!");
                
	    // The metadata is handed the new connection, since the previous one has just been closed.
	    com.ibm.tklm.server.db.dao.jdbc.DataBaseMetaData.reinitialize(connection);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException e) {
    		throw e;
    	}
        return connection;
    }
}
