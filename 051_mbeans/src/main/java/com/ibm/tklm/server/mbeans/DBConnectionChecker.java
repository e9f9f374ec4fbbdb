/*
 * Blocks in the servlet context start callback until the JNDI data source jdbc/sklmDS hands out a
 * connection, retrying a configured number of times. On start the listener reads NumOfRetry and
 * SleepTime from the servlet context. Each attempt looks the data source up again and runs
 * getConnection through the inner Callable on a one-thread executor, so a hung call is cut off
 * after 10 seconds. The first connection obtained stays in the conn field and ends the loop.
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
	 * Set only by a successful attempt; a non-null value is what ends the retry loop.
	 */
	Connection conn = null;

	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
	}

	class DBConnectionExecutor implements Callable<Connection> {

		DataSource dataSource = null;

		public DBConnectionExecutor(DataSource datasource) {
			this.dataSource = datasource;
		}

		@Override
		public Connection call() throws Exception {
			return dataSource.getConnection();
		}

	}

	@Override
	public void contextInitialized(ServletContextEvent arg0) {
		String methodName = "contextInitialized";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, null);
		try {
			ServletContext context = arg0.getServletContext();
			// Both parameters must be present and numeric. new Integer on null or non-numeric text
			// throws NumberFormatException, which the outer catch rethrows as a RuntimeException.
			String numOfRetry = context.getInitParameter("NumOfRetry");

			String sleepTime = context.getInitParameter("SleepTime");
			/* convert number of retries and sleep time to integers */
			Integer numOfRetryInt = new Integer(numOfRetry);
			Integer sleepTimeInt = new Integer(sleepTime);

			try {
				// A NumOfRetry of 0 or less skips the loop entirely, leaving conn null with no
				// attempt made.
				for (int i = 0; i < numOfRetryInt.intValue(); i++) {

					/* Get a fresh DataSource on each attempt */
					DataSource dataSource = getDataSource();
					
					ExecutorService executor = Executors.newSingleThreadExecutor(); 
					DBConnectionExecutor dbExecutor = new DBConnectionExecutor(dataSource);
					Future<Connection> future = executor.submit(dbExecutor);
					// Each attempt waits at most 10 seconds. A timeout, or a failure from
					// getConnection, is traced and the next attempt follows after the sleep.
					try {
						conn = future.get(10, TimeUnit.SECONDS);
					} catch (ExecutionException | TimeoutException e) {
						debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized", e);
					} finally {
						// shutdownNow interrupts the worker if getConnection is still running
						// after a timeout, so each attempt's thread is released before the next
						// attempt.
						executor.shutdownNow();
					}
					if ( conn != null) break;
					debug.trace("klmstoreapi",CLASS_NAME,"contextInitialized","No database connection exists");
					// SleepTime is in minutes: a value of 2 gives 2 * 60 * 1000 = 120000 ms. The
					// sleep also runs after the last failed attempt.
					Thread.sleep(sleepTimeInt.intValue()* 60 * 1000);
				}

				debug.exit("klmstoreapi", CLASS_NAME, "contextInitialized");
			} catch (Throwable th) {
				debug.trace("klmstoreapi", CLASS_NAME, "contextInitialized",
						th);
			}
		} catch (Exception e) {

			debug.trace("kmipserver", CLASS_NAME,
					"DataSource connection failed", e.getMessage());
			throw new RuntimeException(e.getMessage());
		}

	}

	private DataSource getDataSource() throws DataStoreNamingException {
		DataSource ds = null;

		try {
			InitialContext initCtx = new InitialContext();

			// get POOL
			ds = (DataSource) initCtx.lookup(DATASOURCE_JNDI_NAME);

		} catch (NamingException namingException) {

			DataStoreNamingException dsne = new DataStoreNamingException(
					namingException);
			dsne.setDataSourceName(DATASOURCE_JNDI_NAME);
			throw dsne;
		}
		return ds;
	}

}
