/*
 * Checks at web application startup that the data source under jdbc/sklmDS can hand out a database
 * connection, retrying a configured number of times. contextInitialized reads the retry count and
 * sleep minutes from servlet init parameters. For each attempt it looks up the data source through
 * getDataSource and runs DBConnectionExecutor on a new single-thread executor, waiting at most 10
 * seconds. The shared conn field ends the loop once set, and getDataSource closes it if it is set.
 * Bad parameters fail startup, while connection failures are only traced.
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
	private static String CLASS_NAME = DBConnectionChecker.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static final String DATASOURCE_JNDI_NAME = "jdbc/sklmDS"; 
	/**
	 * Holds the connection from the successful attempt and stays null while attempts fail.
	 */
	Connection conn=null;
	

    public void contextDestroyed(ServletContextEvent arg0) {
    }

    /**
     * Runs getConnection on a worker thread so the caller can bound the wait through Future.get.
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
		
		String methodName = "contextInitialized";
		debug.entry("klmstoreapi", CLASS_NAME, methodName , null);		 

		try {			 
			ServletContext context = event.getServletContext();
			String numOfRetry=context.getInitParameter("NumOfRetry");
			String sleepTime=context.getInitParameter("SleepTime");
			// A missing or non-numeric parameter throws NumberFormatException here, which the
			// outer catch turns into a RuntimeException that fails context startup.
			Integer numOfRetryInt = new Integer(numOfRetry);
			Integer sleepTimeInt =new Integer(sleepTime);
			// A lookup error ends the retries at once; it is only traced, and startup goes on. A
			// failed or timed-out attempt is traced and the next one follows after the sleep.
			try {
				// A count of zero or less makes no attempt and goes straight to the exit trace.
				for(int i=0; i< numOfRetryInt.intValue(); i++) {
				  DataSource dataSource = getDataSource();		    
				  ExecutorService executor = Executors.newSingleThreadExecutor();					
				  DBConnectionExecutor dbExecutor = new DBConnectionExecutor (dataSource);
				  Future<Connection> future = executor.submit(dbExecutor);
				  // wait at most 10 seconds for the connection attempt
				  try {
					  conn = future.get(10, TimeUnit.SECONDS);
				  } catch (ExecutionException | TimeoutException e) {
					  debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized" , e);
				  } finally {
					  // Interrupts a worker still blocked after a timeout, so each attempt's
					  // thread does not outlive it.
					  executor.shutdownNow();
				  }
				  if ( conn != null ) {
					  break;
				  }
				  // The sleep also follows the last failed attempt; for example, SleepTime 2 gives
				  // 2*60*1000 = 120000 ms.
				  debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized" , "No database connection exists");
				  // SleepTime is given in minutes
				  Thread.sleep(sleepTimeInt.intValue()* 60 * 1000) ; 
				}								
				debug.exit("klmstoreapi", CLASS_NAME, "contextInitialized");
			 
			} catch (Throwable th) {
				// Also catches an InterruptedException from get or sleep, so no attempt failure
				// stops startup.
				debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized" , th);
			}
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "DataSource connection failed" ,e.getMessage());
		    // Only the message is kept, so the original stack trace is not carried into the new
		    // exception.
		    throw new RuntimeException(e.getMessage());
		} 

	}

	/**
	 * A new InitialContext is built on each call, and a NamingException is rethrown as
	 * DataStoreNamingException carrying the JNDI name.
	 */
	private DataSource getDataSource() throws DataStoreNamingException { 
		DataSource ds = null ;
		try {
		    InitialContext initCtx = new InitialContext();
		    ds = (DataSource) initCtx.lookup(DATASOURCE_JNDI_NAME);
		    		    
		} catch (NamingException namingException ) {
			DataStoreNamingException dsne = new DataStoreNamingException(namingException);
			dsne.setDataSourceName(DATASOURCE_JNDI_NAME);
			throw dsne;
		} finally {
			// close the connection obtained by an earlier check, if any
			if ( conn != null ) {
			   try {
			     conn.close();
			   } catch (Exception e) {
				   debug.trace("klmstoreapi", CLASS_NAME, "DataSource connection closing error" ,e.getMessage());
			   }
			}
		}
		return ds ;
	}
}
