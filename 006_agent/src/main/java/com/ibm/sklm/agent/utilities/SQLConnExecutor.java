/*
 * Opens a database connection as a Callable, so the attempt can be submitted to an executor and
 * its result collected through a Future. The constructor captures the address, port, database
 * name, user and password, and call() passes them to the ConnectionFactory singleton, traces the
 * connection it got, and turns a SQL failure or a missing driver into AgentException after tracing
 * the cause.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.sklm.agent.db.ConnectionFactory;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Callable;

class SQLConnExecutor implements Callable<Connection> {

    private static AgentLogger debug = AgentLogger.getInstance();
    private String databaseIP;
    private String databasePort;
    private String databaseName;
    private String databaseUsername;
    private String databasePassword;
  
    SQLConnExecutor(String dbIP, String dbPort, String dbName, String dbUserName, String dbPassword){
        this.databaseIP = dbIP;
        this.databasePort = dbPort; 
        this.databaseName = dbName; 
        this.databaseUsername = dbUserName;  
        this.databasePassword = dbPassword;
    }

    /**
     * Each invocation goes back to the factory, and this method never closes what it returns, so
     * the caller that receives the Connection is responsible for closing it.
     */
    @Override
    public Connection call() throws  AgentException {
        String methodName = "call()";
        Connection conn = null ;
        try {
        	
            conn = ConnectionFactory.getInstance().getDbConnection(this.databaseIP, this.databasePort, this.databaseName, this.databaseUsername, this.databasePassword);
			debug.trace("AGENT", this.getClass().getName(), methodName, "Connection:" + conn);
        } catch (SQLException se) {
			debug.trace("AGENT", this.getClass().getName(), methodName,
					"ConnectionFactory.getDbConnection() : Unable to open database connection" + se.toString());
            throw new AgentException(se);
        } catch (ClassNotFoundException ce) {
            debug.trace("AGENT", this.getClass().getName(), methodName,
					"ConnectionFactory.getDbConnection() : Unable to load Database driver." + ce.toString());
            throw new AgentException(ce);
        }
        return conn;
    } 
   }
