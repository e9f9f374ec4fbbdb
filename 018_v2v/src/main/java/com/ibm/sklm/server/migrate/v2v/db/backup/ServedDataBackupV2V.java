package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.v2v.backup.BackupHandlerV2V;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * This class handles archiving of audit data. After logically splitting audit table into multiple chunks, an individual 
 * sub task is invoked and assigned with a chunk, which executes select query to split it into pages.
 *
 */
public class ServedDataBackupV2V {
	/**
	 * Rows per page; each page gets its own task, thread and CSV file. For example, 120000 rows
	 * gives pages 0-50000, 50000-100000 and 100000-120000, which means three threads.
	 */
	private static int pageCount = 50000;

	private static File servedDatadirectory;

	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = ServedDataBackupV2V.class.getName();

	private static ServedDataBackupV2V instance = null;

	private static final String DEV_AUDIT_NAME = "KMT_DEVAUDIT";

	public static final String DEV_AUDIT_ARCHIVE_PATH = "/ServedDataListArchives/";
		
	public static ServedDataBackupV2V getInstance() throws Exception {
		if (instance == null) {
			instance = new ServedDataBackupV2V();
		}
		return instance;
	}

	/**
	 * This is an initializer constructor that creates the directory for the served data archives.
	 * 
	 * @throws Exception
	 */
	private ServedDataBackupV2V() throws Exception {
	
		final String METHOD_NAME = "archiveServeDataList";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);

		//get location to store backup file of devices served.
		String directorypath = getDevAuditArchiveFolderPath();
         
		// mkdir creates only the last path element, so backupRootDir must already exist for the
		// folder to be created.
		servedDatadirectory = new File(directorypath);
		if (!servedDatadirectory.exists()) {
			servedDatadirectory.mkdir();
			debug.trace("replication", CLASS_NAME, METHOD_NAME, "ServedDataDirectory created");
		}
		
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		
        }

	/**
	 * This method is responsible for performing backup of KMT_DEVAUDIT table
	 * and storing in a archived file
	 * 
	 * @param databaseSchema Database schema
	 * @param conn DB connection object
	 * @param tableNameDetails Table names details
	 * @return Archived file path
	 * @throws KLMException Any audit back exceptions
	 */
	public String createKMTDevAuditTableArchive(String databaseSchema, Connection conn, TableNameDetails tableNameDetails)
			throws KLMException {
		final String METHOD_NAME = "createKMTDevAuditTableArchive";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);

		// filled concurrently by the page tasks
		List<String> filePaths = Collections.synchronizedList(new ArrayList<String>());

		String tableName = tableNameDetails.getTableName();
		log("Table Name=" + tableNameDetails.getTableName());
		// The schema is concatenated directly in front of the table name, so it must be empty or
		// end with its own separator, e.g. "SCHEMA.".
		String countSql = "Select count(*) from " + databaseSchema + tableName;
		int totalCount = getNumberOfRows(conn, countSql);
		int latchCounter = 0;
		int i = 0;
		// This first pass only counts the pages, so the latch can be sized before any thread
		// starts. It must use exactly the same bounds as the second loop.
		while (i < totalCount) {
			int startRowNum = i;
			// The last page is clamped to totalCount, so it may hold fewer than pageCount rows.
			int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
			String tableDataSql = "Select * from " + databaseSchema + tableName;
			i = endRowNum;
			latchCounter++;
		}
	
		log("latchCounter : " + latchCounter);

		// The count must equal the number of tasks started below. Fewer would release await early;
		// more would block it forever. With totalCount 0 or -1 the count is zero and await returns
		// at once.
		CountDownLatch latch = new CountDownLatch(latchCounter); //CountDownLatch : Provides a int count that initializes it
		i = 0;
		while (i < totalCount) {
			int startRowNum = i;
			int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;

			String tableDataSql = "Select * from " + databaseSchema + tableName;
			i = endRowNum;
			log("startRowNum=" + startRowNum + " endRowNum=" + endRowNum);
			// Every task gets the same connection and the same shared list of output files.
			TablePageToCSVTaskV2V tablepageTask = new TablePageToCSVTaskV2V(servedDatadirectory, conn, filePaths,
					tableNameDetails, tableName, startRowNum, endRowNum, tableDataSql, latch);
			Thread th = new Thread(tablepageTask, "TablePageToCSVTask_Thread_" + startRowNum + "_" + endRowNum);
			th.start();
		}
		
		try {
			// Each task counts down in a finally block, so this returns even when a page failed. A
			// failed page adds no path, so it is missing from the jar.
			latch.await(); //Causes the current thread to wait. When all threads complete execution (count reaches zero), creates a jar from the extracted files.
		} catch (InterruptedException e) {
			logError("ServedDataBackup Thread is interrupted : ", e);
			throw new KLMException(e);
		}

		log("Finished the CSV Task");
		
		//create jar file name to be stored in a specific location
		Date startTimestamp = new Date();
		// Second resolution plus zone offset, so two runs started in the same second produce the
		// same jar name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String strTime = formatter.format(startTimestamp);
		String servedDatafileName = "ServedData" + "_" + strTime + ".jar";
		debug.trace("replication", CLASS_NAME, METHOD_NAME, "ServedData fileName : " +  servedDatafileName);

		// convert CSV to JAR
		String fileName = JarFileUtils.createArchiveOfGivenFiles(filePaths, servedDatadirectory, servedDatafileName);

		// The CSVs are removed only after the jar is built. If archiving throws, they stay on
		// disk.
		deleteFiles(filePaths);

		debug.exit("replication", CLASS_NAME, METHOD_NAME);

		return fileName;
	}

	
	/**
	 * Method to get the number of records in a table
	 * @param conn DB connection object
	 * @param countSql SQL script to get the number of records
	 * @return Number of records
	 * @throws KLMException Any exceptions while fetching the count
	 */
	private int getNumberOfRows(Connection conn, String countSql) throws KLMException {
		final String METHOD_NAME = "getNumberOfRows";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		try {
			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(countSql);
			if (rs.next()) {
				Object value = rs.getObject(1);
				log("Number of rows are : " + value);
				// Parsing the text form accepts any integer type the driver returns. A count above
				// the int range throws NumberFormatException, which is wrapped below.
				return Integer.parseInt(value.toString());
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		// Reached only when the count query returns no row. The callers' loops then run zero
		// times.
		return -1;
	}
	

	/**
	 * Method to log a text message
	 * @param txt Text information
	 */
	private void log(String txt) {
		debug.trace("replication", CLASS_NAME, "log", txt);
		System.out.println(txt);
	}

	/**
	 * Method to log an exception with a message
	 * @param txt Text information
	 * @param th Throwable object
	 */
	private void logError(String txt, Throwable th) {
		debug.trace("replication", CLASS_NAME, "log", txt, th);
		System.out.println(txt);
		th.printStackTrace();
	}

	/**
	 * Method to delete the CSV files created by the sub tasks
	 * @param filePaths Paths of the files to delete
	 */
	private void deleteFiles(List<String> filePaths) {
		for (String filePath : filePaths) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}

	}

	private static String getDevAuditArchiveFolderPath() throws Exception {
		return BackupHandlerV2V.backupRootDir + DEV_AUDIT_ARCHIVE_PATH;
	
	}
}
