/*
 * Exports one table into per-page CSV files in parallel and bundles them into one timestamped jar.
 * createKMTDevAuditTableArchive counts the rows and splits them into pages of pageCount rows. It
 * starts one TablePageToCSVTask thread per page; all of them share one connection, one path list
 * and one CountDownLatch. It waits on the latch, then archives the listed files and deletes them.
 * The singleton constructor creates the archive folder if it is missing.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public  class ServedDataBackup {
	/**
	 * Rows per page; each page gets its own thread and file.
	 */
	private static int pageCount = 50000;
	/**
	 * Set by the constructor; the page files and the jar are written here.
	 */
	private static File servedDatadirectory;
	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = ServedDataBackup.class.getName();
	private static ServedDataBackup instance = null;

	public static ServedDataBackup getInstance() throws Exception {
	      if(instance == null) {
	         instance = new ServedDataBackup();
	      }
	      return instance;
	}
	private ServedDataBackup() throws Exception{
		final String METHOD_NAME = "archiveServeDataList";
		debug.entry("replication", CLASS_NAME, METHOD_NAME );
		String directorypath = TKLMUtil.getDevAuditArchiveFolderPath();
		servedDatadirectory = new File(directorypath);
		if ( !servedDatadirectory.exists( ) ) {
			servedDatadirectory.mkdir( );
			debug.trace( "replication", CLASS_NAME, METHOD_NAME,  "ServedDataDirectory created" );
		} 
		debug.exit( "replication", CLASS_NAME, METHOD_NAME );
	}
	
	/**
	 * The schema is joined directly to the table name, so it must carry its own separator, e.g.
	 * "DB." and "T" give "DB.T". Returns the name that createArchiveOfGivenFiles gives back.
	 */
	public String createKMTDevAuditTableArchive(String databaseSchema, Connection conn, TableNameDetails tableNameDetails) throws KLMException {		
		final String METHOD_NAME = "createKMTDevAuditTableArchive";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		
		List<String> filePaths = new ArrayList<String>( );
		String tableName =  tableNameDetails.getTableName( );
		log("Table Name=" + tableNameDetails.getTableName());
		String countSql = "Select count(*) from " + databaseSchema + tableName;
		int totalCount =  getNumberOfRows(conn, countSql);
		int startRowNum = 0;
		int endRowNum;
		int latchCounter = 0;
		String tableDataSql;
		// count the pages so the latch can wait for every page task
		while ( startRowNum < totalCount ) {
			// Example with totalCount 120000: the pages are [0,50000), [50000,100000) and
			// [100000,120000), so latchCounter ends at 3. With 0 rows, or -1 when the count query
			// returns no row, no page is counted.
			endRowNum = ( startRowNum + pageCount > totalCount ) ? totalCount : startRowNum + pageCount;
			tableDataSql = "Select * from " + databaseSchema + tableName;
			startRowNum = endRowNum;
			latchCounter++;
		}
		log("latchCounter : " +  latchCounter);
		// Must equal the number of threads started below, because each task counts down once.
		CountDownLatch latch = new CountDownLatch( latchCounter );
		startRowNum = 0;
		while ( startRowNum < totalCount ) {
			endRowNum = ( startRowNum + pageCount > totalCount ) ? totalCount : startRowNum + pageCount;
			tableDataSql = "Select * from " + databaseSchema + tableName;
			log ("startRowNum=" + startRowNum + " endRowNum=" + endRowNum);
			TablePageToCSVTask tablepageTask = new TablePageToCSVTask(servedDatadirectory, conn, filePaths, tableNameDetails, tableName, startRowNum, endRowNum, tableDataSql, latch);
			// The thread name carries the page bounds, and each task logs it when it counts down.
			Thread th = new Thread (tablepageTask,"TablePageToCSVTask_Thread_"+startRowNum+"_"+endRowNum);			
			th.start();
			startRowNum = endRowNum;
		}
		try {
			// Returns once every task has counted down, whether or not its page succeeded; a
			// failed page just leaves no path in filePaths. With a count of zero it returns at
			// once.
			latch.await();
		} catch (InterruptedException e) {			
			logError("ServedDataBackup Thread is interrupted : ", e);
			throw new KLMException( e );
		}	
		log("Finished the CSV Task");
		Date startTimestamp = new Date( );
		// Local time plus zone offset, down to the second.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmssZ" );
		String strTime =  formatter.format( startTimestamp );
		String servedDatafileName = "ServedData_" + strTime + ".jar";
		debug.trace( "replication", CLASS_NAME, METHOD_NAME,  "ServedData fileName : " + servedDatafileName );
		String fileName = JarFileUtils.createArchiveOfGivenFiles(filePaths, servedDatadirectory, servedDatafileName);
		// The per-page files are only temporary; they are removed once archived.
		deleteFiles(filePaths);		
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		return( fileName );
	}

	private int getNumberOfRows(Connection conn, String countSql) throws KLMException {
		final String METHOD_NAME = "getNumberOfRows";	
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		try {
			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(countSql);
			if ( rs.next() ) {
				Object value = rs.getObject(1) ;
				log("Number of rows are : " +  value);				
				// Parses the driver's count through its string form, so any numeric type works.
				return( Integer.parseInt( value.toString() ) );
			}
		} catch (Exception e) {
			logError( e.getMessage( ), e );
			throw new KLMException( e );
		}
		debug.exit( "replication", CLASS_NAME, METHOD_NAME );
		// Reached only when the count query yields no row; the caller then starts no pages.
		return( -1 );
	}
	
	private void log(String txt) {
		debug.trace( "replication", CLASS_NAME, "log", txt );
	}
	
	private void logError(String txt, Throwable th) {
		debug.trace( "replication", CLASS_NAME, "log", txt, th );
	}
	
	private void deleteFiles(List<String> filePaths) {
		for (String filePath : filePaths) {
			File file = new File(filePath);
			if(file.exists()) {
				file.delete();
			}
		}
	}
	
}
