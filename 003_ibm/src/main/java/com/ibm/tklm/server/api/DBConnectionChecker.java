/*
 * Checks, when the web application starts, that the injected data source can hand out a
 * connection, retrying a configured number of times, then reads the stored schema version and
 * compares it with a fixed product version. contextInitialized drives the whole path: it gets a
 * connection through DBConnectionExecutor on a short-lived executor, queries the version table,
 * and passes the first row to isProductVersionHigher. contextDestroyed does nothing.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.ProductVersion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

public class DBConnectionChecker implements ServletContextListener{

	private static String CLASS_NAME = DBConnectionChecker.class.getName();
	private static KMSDebug debug=KMSDebug.getInstance();
	Connection conn=null;

	@Resource(lookup="jdbc/sklmDS")
	DataSource dataSource;

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}

	/**
	 * Wraps getConnection in a Callable so the caller can bound its wait with a Future timeout.
	 */
	class DBConnectionExecutor implements Callable<Connection> {
		DataSource dataSource = null;

		public DBConnectionExecutor(DataSource dataSource) {
			this.dataSource = dataSource;
		}

		@Override
		public Connection call() throws Exception {
			return dataSource.getConnection();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String methodName = "contextInitialized";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, null);
		try {
			ServletContext context=event.getServletContext();
			String numOfRetry=context.getInitParameter("NumOfRetry");
			String sleepTime=context.getInitParameter("SleepTime");
			// Both init parameters must be present and numeric; otherwise the
			// NumberFormatException falls to the outer catch and is rethrown as a RuntimeException
			// carrying only its message. A retry count of zero or less skips the loop and ends at
			// the null-connection return.
			Integer numOfRetryInt=new Integer(numOfRetry);
			Integer sleepTimeInt=new Integer(sleepTime);
			for(int i=0;i<numOfRetryInt;i++){
				ExecutorService executor = Executors.newSingleThreadExecutor();
				try{
					DBConnectionExecutor dbExecutor=new DBConnectionExecutor(dataSource);
					Future<Connection> future=executor.submit(dbExecutor);
					// Waits at most 10 seconds per attempt; a timeout or a failure inside
					// getConnection lands in the catch, so the break is reached only with a
					// connection.
					conn=future.get(10, TimeUnit.SECONDS);
					break;
				}catch(Exception e){
					debug.trace("kmipserver",CLASS_NAME, methodName, "Unable to get database connection");
					try {
						// SleepTime is in seconds, so a value of 5 gives a 5000 ms pause before
						// the next attempt; an interrupted sleep is logged and the loop goes on.
						Thread.sleep(sleepTimeInt.intValue()*1000);
					} catch (InterruptedException ex) {
						debug.error("kmipserver",CLASS_NAME, methodName, ex.getMessage(), ex);
					}
				}finally{
					// Each attempt makes its own executor, so shutting it down here on success or
					// failure interrupts the worker and keeps threads from piling up across
					// retries.
					executor.shutdownNow();
				}
			}
			if(conn==null){
				debug.trace("kmipserver",CLASS_NAME, methodName, "Unable to get database connection ");
				return;
			}
			Statement stmtObj=null;
			ResultSet rs=null;
			try{
				stmtObj=conn.createStatement();
				// Descending UUID order makes the first row, the only one read, the entry with the
				// largest UUID; an empty table skips the check.
				rs=stmtObj.executeQuery("SELECT APP_VERSION FROM KMT_VERSIONINFO ORDER BY UUID DESC");
				if(rs.next()){
					String schemaVersion=rs.getString(1);
					debug.trace("kmipserver",CLASS_NAME, methodName, "Schema version "+schemaVersion);
					// Both outcomes only log; no database changes follow here.
					if(!isProductVersionHigher(schemaVersion, "4.1.0.4")){
						debug.exit("kmipserver",CLASS_NAME, methodName, "Version is same, not executing database changes");
					}
				}
			}catch(SQLException e){
				debug.trace("kmipserver",CLASS_NAME, methodName, "Unable to get database connection "+e.getMessage());
			}finally{
				if(stmtObj!=null)
					stmtObj.close();
				if(rs!=null)
					rs.close();
				conn.close();
			}
			debug.exit("klmstoreapi", CLASS_NAME, "contextInitialized");
		} catch (Exception e) {
			debug.trace("kmipserver",CLASS_NAME, "DataSource connection failed", e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
	}

	private static boolean isProductVersionHigher(String dbVersion, String productVersion) {
		boolean result=false;
		if(dbVersion!=null && dbVersion.trim().length()!=0){
			String []versions=dbVersion.split(" ");
			ProductVersion supportedVersion=new ProductVersion(productVersion);
			ProductVersion backupVersion=new ProductVersion(versions[0]);
			if(backupVersion.compareTo(supportedVersion)<0){
				result=true;
			}
			return result;
		}
		return false;
	}

}
