/*
 * Probes at web-application start-up whether a connection can be taken from the data source bound
 * as jdbc/sklmDS. It retries as often and as slowly as the NumOfRetry and SleepTime context
 * parameters say. Each attempt runs getConnection on a fresh single-thread executor and waits a
 * bounded time. The first connection obtained ends the retries and is closed at once, so the check
 * only proves reachability and keeps nothing open.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.DataStoreNamingException;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.sql.Connection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

public class DBConnectionChecker implements ServletContextListener {
	
	private static String CLASS_NAME =  DBConnectionChecker.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static final String DATASOURCE_JNDI_NAME = "jdbc/sklmDS";
	/**
	 * Shared by the retry loop and the closing finally block. It stays null until an attempt
	 * succeeds, and while null the loop goes on.
	 */
	Connection conn = null;
	
    public void contextDestroyed(ServletContextEvent event) {
        
    }
    
    /**
     * Runs getConnection on the executor's thread so the caller can give up after a timeout
     * instead of blocking on an unreachable database.
     */
    class DBConnectionExecutor implements Callable<Connection> {
    	DataSource dataSource = null;
    	public DBConnectionExecutor(DataSource dataSource){
    		this.dataSource = dataSource;
    	}

	    public Connection call() throws Exception {
    		return dataSource.getConnection();
    	}    

    }

    public void contextInitialized(ServletContextEvent event) {
    	final String methodName = "contextInitialized";
    	debug.entry("klmstoreapi", CLASS_NAME, methodName, null);
        try {
        	ServletContext servletContext = event.getServletContext();
        	String numOfRetry = servletContext.getInitParameter("NumOfRetry");
        	String sleepTime = servletContext.getInitParameter("SleepTime"); // in minutes
        	// A missing or non-numeric parameter throws NumberFormatException here. It reaches the
        	// outer catch and leaves contextInitialized as a RuntimeException.
        	Integer numOfRetryInt= new Integer(numOfRetry);
        	Integer sleepTimeInt= new Integer(sleepTime);
        	try {
	            for(int i=0; i<numOfRetryInt.intValue(); i++) {
					DataSource dataSource = getDataSource();
					ExecutorService executor = Executors.newSingleThreadExecutor();
					DBConnectionExecutor dbExecutor = new DBConnectionExecutor(dataSource);
					Future<Connection> future = executor.submit(dbExecutor);
					// Waits at most 10 seconds. A timeout or a failed getConnection is traced and
					// the next attempt follows after the sleep.
					try {
						conn = future.get(10, TimeUnit.SECONDS);
					} catch (ExecutionException e) {
						debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized", e);
					} catch (TimeoutException e) {
						debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized", e);
					} finally {
						// Interrupts a getConnection still running after the timeout. A new
						// executor is created for each attempt.
						executor.shutdownNow();
					}
					if (conn != null) {
						debug.exit("klmstoreapi", CLASS_NAME, "contextInitialized");
						return;
					}
					debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized", "No database connection exists");
		        	// SleepTime is in minutes: 2 gives 2 * 60 * 1000 = 120000 ms. A NumOfRetry of
		        	// zero or less makes no attempt at all.
		        	Thread.sleep(sleepTimeInt.intValue() * 60 * 1000);
	            }
	            debug.exit("klmstoreapi", CLASS_NAME, "contextInitialized");
        	}
        	catch (Throwable t) {
        		// Naming failures and interrupts end the retries here; they are traced, not
        		// rethrown.
        		debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized", t);
        	}
        	finally {
                if (conn != null) {
                    try {
                    	conn.close();
                    }  catch(Exception e) {
                  	  debug.trace("klmstoreapi", CLASS_NAME, "DataSource connection closing error", e.getMessage());
                    }
                }
        	}
        } catch (Exception e) {
      	  debug.trace("kmipserver", CLASS_NAME, "DataSource connection failed", e.getMessage());
      	  throw new RuntimeException(e.getMessage());
        }
    }
    
	private DataSource getDataSource() throws DataStoreNamingException {
		DataSource ds = null;
		try {
			InitialContext initCtx = new InitialContext();
			ds = (DataSource)initCtx.lookup(DATASOURCE_JNDI_NAME);
		} catch (NamingException namingException) {
			DataStoreNamingException dsne = new DataStoreNamingException(namingException);
			dsne.setDataSourceName(DATASOURCE_JNDI_NAME);
			throw dsne;
		} 
		return ds;
	}
}
