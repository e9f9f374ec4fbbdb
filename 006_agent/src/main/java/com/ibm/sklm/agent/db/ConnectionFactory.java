package com.ibm.sklm.agent.db;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.util.PropertyChecker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionFactory {
	private static final String CLASS_NAME = ConnectionFactory.class.getName();
	private static AgentLogger debug = AgentLogger.getInstance();

	private final static String DB2Driver = "com.ibm.db2.jcc.DB2Driver";

	private static ConnectionFactory connFactory = null;

	private static boolean shouldDisplaySecretTags = false;

	private ConnectionFactory() {
	}

	/**
	 * return singleton connection factory instance
	 *
	 * @return ConnectionFactory
	 */
	public static ConnectionFactory getInstance() {
		// The flag is static and is re-read on every call, not only when the instance is created,
		// so a changed property takes effect for all holders on the next getInstance call.
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
		if (connFactory == null)
			connFactory = new ConnectionFactory();
		return connFactory;
	}

	/**
	 * This method gets the connection of Db2.
	 *
	 * @param dbInstanceIP
	 * @param dbInstancePort
	 * @param dbName
	 * @param userName
	 * @param authPassword
	 * @return - the DB2 Connection object.
	 * @throws ClassNotFoundException if the DB2 driver cannot be loaded
	 * @throws SQLException if the connection cannot be established
	 */
	public Connection getDbConnection(String dbInstanceIP, String dbInstancePort, String dbName, String userName,
			String authPassword) throws ClassNotFoundException, SQLException {
		debug.entry("all", CLASS_NAME, "getDbConnection()");
		Connection connectionObj = null;
		Properties properties = new Properties();
		// Loads the DB2 JDBC driver and throws ClassNotFoundException if it is not on the
		// classpath.
		Class.forName(DB2Driver);
		String url = "jdbc:db2://" + dbInstanceIP + ":" + dbInstancePort + "/" + dbName;
		// When secret tags are hidden, the host is masked in the trace but the port and database
		// name are still logged; user name and password are never traced.
		if (shouldDisplaySecretTags)
			debug.trace("all", CLASS_NAME, "getDbConnection()", url);
		else
			debug.trace("all", CLASS_NAME, "getDbConnection()", "jdbc:db2://******:" + dbInstancePort + "/" + dbName);
		connectionObj = DriverManager.getConnection(url, userName, authPassword);
		debug.exit("all", CLASS_NAME, "getDbConnection()");
		return connectionObj;
	}

}
