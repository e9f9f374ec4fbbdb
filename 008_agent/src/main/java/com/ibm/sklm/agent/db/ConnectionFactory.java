package com.ibm.sklm.agent.db;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class used for getting database connection and validating it
 *
 */
public class ConnectionFactory {

    private static final String CLASS_NAME = ConnectionFactory.class.getName();
    private static AgentLogger debug = AgentLogger.getInstance();
    private static final String DB2Driver = "com.ibm.db2.jcc.DB2Driver";

    //ConnectionFactory instance
    private static ConnectionFactory connFactory = null;

    //private constructor to disable instantiating
    private ConnectionFactory() {
    }

    /**
     * Returns the ConnectionFactory instance
     * @return ConnectionFactory
     */
    public static ConnectionFactory getInstance() {
        if (connFactory == null) {
            connFactory = new ConnectionFactory();
        }
        return connFactory;
    }


    /**
     * Method to get DB2 database connection
     * @param dbIP IP address of DB2 server
     * @param dbPort DB2 server port
     * @param dbName Name of DB2 database
     * @param dbUserName user name to be used for creating connection
     * @param dbPassword password to be used for creating connection
     * @return Connection
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public Connection getDbConnection(String dbIP, String dbPort, String dbName, String dbUserName, String dbPassword)
                                                                        throws ClassNotFoundException, SQLException {
        debug.entry("all", CLASS_NAME,"getDbConnection()");
        Connection connectionObj = null;
        Properties props = new Properties();
        // This throws ClassNotFoundException if the DB2 JDBC driver is not on the classpath.
        Class.forName(DB2Driver);
        String connectionString = "jdbc:db2://" + dbIP + ":" + dbPort + "/" + dbName;
        if(PropertyChecker.shouldDisplaySecretTags()){
        	debug.trace("all", CLASS_NAME,"getDbConnection()", connectionString);
        }else{
        	debug.trace("all", CLASS_NAME,"getDbConnection()", "jdbc:db2://******:" + dbPort + "/" + dbName);
        }
        
        // With Kerberos, the properties for this host replace the user name and password, which go
        // unused.
        if(PropertyChecker.isKerberosConfigured()){
			props = TKLMUtil.getKerberosPropertiesForIp(dbIP);
			connectionObj = DriverManager.getConnection(connectionString,props);
		}else{
			connectionObj = DriverManager.getConnection(connectionString, dbUserName, dbPassword);
		}
        debug.exit("all", CLASS_NAME,"getDbConnection()");
        return connectionObj;
    }

    /**
     * To Check whether provide db connection is readonly or not
     * @param conn Connection object to be validated
     * @return true, if db connection is readonly
     * @throws AgentException
     */
    public static boolean isConnectionReadonly(Connection conn) throws AgentException {
        String methodName = "isConnectionReadonly(Connection)";

        boolean canRead = false;
        boolean canWrite = false;
        boolean isReadonly = false;
        Statement stmt = null;
        String queryStr = null;
        try {
            stmt = conn.createStatement();

            queryStr = "SELECT INSTANCE_ID FROM KMT_MM_INSTANCE";
            stmt.executeQuery(queryStr);
            canRead = true;

            // This self-assignment changes no data but still needs write access to the table.
            queryStr = "UPDATE KMT_MM_INSTANCE SET INSTANCE_ID=INSTANCE_ID";
            stmt.executeUpdate(queryStr);

            // A commit failure also leaves canWrite false.
            conn.commit();
            canWrite = true;

            isReadonly = conn.getMetaData().isReadOnly();

        } catch (SQLException e) {
            // A failure before the SELECT completes is rethrown; any later failure is swallowed
            // and counted as "cannot write", which makes the method report read-only.
            if (!canRead) {
                debug.trace("all", CLASS_NAME, methodName, e);
                throw new AgentException("SQLException occurred : ", e);
            }
        } finally {
            // A failure to close is only traced and does not change the result.
            if (stmt != null)
                try {
                    stmt.close();
                } catch (SQLException e) {
                    debug.trace("all", CLASS_NAME, methodName, "Exception : " + e);
                }
        }
        // The result is true only when the SELECT succeeded and the UPDATE or commit did not, so a
        // connection that cannot read throws rather than returning false.
        isReadonly = (canRead && (!canWrite));
        return isReadonly;
    }

}
