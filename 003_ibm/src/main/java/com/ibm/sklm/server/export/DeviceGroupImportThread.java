/*
 * Imports one device group's exported JSON table files into the database on a thread of its own.
 * run reads the group's device type to decide whether client tables are skipped, then walks the
 * restore sequence level by level. For each table in a level it starts one worker thread per data
 * file, throttled by an ImportStatusTracker, and waits for the whole level before starting the
 * next. The outcome is exposed only through the progress state that callers poll with getProgress.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.migrate.backup.RestoreStatus;
import com.ibm.sklm.server.migrate.db.backup.IProgress;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This Thread class imports the data files of one device group into the db
 */
public class DeviceGroupImportThread extends Thread implements IProgress {

	private static final String CLASS_NAME = DeviceGroupImportThread.class.getName();

	private static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Goes from CREATED to INPROGRESS, then to SUCESSFUL or FAILED, and is read from other threads
	 * through getProgress.
	 */
	IProgress.State state;
	private List<String> allFiles;
	private Map<String, TableNameDetails> mapTables;
	private String databaseSchema;
	private Connection conn;
	private boolean upsert;
	private RowObjectModifier keyObjectDataModifier;
	/**
	 * Ordered levels of table names: the files of one level import in parallel, and each level
	 * starts only after the previous one is done.
	 */
	private String[][] sequenceOfRestorev26;
	private boolean isStandalone;

	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
	}

	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
	}
	private RestoreStatus restoreStatus = RestoreStatus.getInstance();
	private String deviceGroupName;
	/**
	 * Set when the group's base family id is 12 or 14; the three client tables are then skipped.
	 */
	private boolean skipGPFSClientsData = false;

	public DeviceGroupImportThread(Connection conn, List<String> allFiles, Map<String, TableNameDetails> mapTables, String databaseSchema,
			boolean upsert, RowObjectModifier keyObjectDataModifier, String[][] sequenceOfRestorev26,
			boolean isStandalone, String deviceGroupName) {
		setName("Device Group " + deviceGroupName);
		this.conn = conn;
		this.allFiles = allFiles;
		this.mapTables = mapTables;
		this.databaseSchema = databaseSchema;
		this.upsert = upsert;
		this.keyObjectDataModifier = keyObjectDataModifier;
		this.sequenceOfRestorev26 = sequenceOfRestorev26;
		this.isStandalone = isStandalone;
		this.deviceGroupName = deviceGroupName;
		state = IProgress.State.CREATED;
	}

	/**
	 * Any exception only sets FAILED; it is neither logged nor rethrown, and the restore status
	 * file is updated only on success.
	 */
	@Override
	public void run() {
		state = IProgress.State.INPROGRESS;
		long start = System.currentTimeMillis();
		log("Started thread " + getName() + " at " + start);
		try {
			insertFilesDataToTable(allFiles, mapTables, databaseSchema, conn, upsert, keyObjectDataModifier);
			state = IProgress.State.SUCESSFUL;
			restoreStatus.updateStatusFile("Completed " + deviceGroupName + "  Device Group");
		} catch (Exception ex) {
			state = IProgress.State.FAILED;
		}
		long end = System.currentTimeMillis();
		log("Completed thread " + getName() + " at " + end);
		log("Time taken for thread " + getName() + " is " + (end - start) + "ms");
	}

	// insert the objects data in the database
	private void insertFilesDataToTable(List<String> allFiles, Map<String, TableNameDetails> mapTables,
			String databaseSchema, Connection conn, boolean upsert, RowObjectModifier keyObjectDataModifier)
					throws KLMException {
		// One tracker for the whole run gates the file workers started below and tells when a
		// level is done.
		ImportStatusTracker importStatusTracker = new ImportStatusTracker();

		// Get the base family of the device type
		List<String> files = getFilesForTable("KMT_DEVICE_TYPE", allFiles);
		// Only the first KMT_DEVICE_TYPE file and its first row are read, and BASE_FAMILY_ID must
		// be present as a Long or the cast fails. A read error is only logged and leaves the
		// client tables included.
		if (files != null && files.size() > 0) {
			try {
				String file = files.get(0);
				FileInputStream fio = new FileInputStream(new File(file));
				JSONArray jsonArray = JSONArray.parse(fio);
				fio.close();
				if (jsonArray != null && jsonArray.size() > 0) {
					JSONObject obj = (JSONObject) jsonArray.get(0);
					Long baseDeviceType = (Long) obj.get("BASE_FAMILY_ID");
					int baseDeviceInt = baseDeviceType.intValue();
					if (baseDeviceInt == 12 || baseDeviceInt == 14) {
						skipGPFSClientsData = true;
					}
				}
			} catch (IOException ex) {
				logError("Failed to read base family type", ex);
			}
		}
		try {
			// Import each level of restore entities.
			for (String[] levelOfRestore : sequenceOfRestorev26) {

				for (String tableName : levelOfRestore) {
					insertFilesDataToTable(allFiles, mapTables, databaseSchema, conn, tableName, importStatusTracker,
							upsert, keyObjectDataModifier);
				}

		// Wait for current level of restore to complete.
		while(!importStatusTracker.isProcessingComplete()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
		}
		} catch (Exception e) {
importStatusTracker.printStatus();
throw new KLMException(e);
	}
	}

	/**
	 * Starts one worker thread per file of tableName and returns without waiting for them, since
	 * the caller waits per level. mapTables must hold an entry for tableName, because its details
	 * are read without a check.
	 */
	private void insertFilesDataToTable(List<String> allFiles, Map<String, TableNameDetails> mapTables,
			String databaseSchema, Connection conn, String tableName, ImportStatusTracker importStatusTracker,
			boolean upsert, RowObjectModifier keyObjectDataModifier) throws KLMException, SQLException {
		long start = System.currentTimeMillis();
		
		// Client tables are not imported for these device families
		if (skipGPFSClientsData) {
			if (tableName.equalsIgnoreCase("KMT_CLIENT") || tableName.equalsIgnoreCase("KMT_CLIENT_KEY_CERT_LIST")
			|| tableName.equalsIgnoreCase("KMT_OBJECT_CLIENT_RN")) {
				return;
			}
		}

		TableNameDetails tableNameDetails = mapTables.get(tableName);
		log("Table Name=" + tableName);
		log("Table Name Class=" + tableNameDetails.getJavaFieldName());

		List<String> files = getFilesForTable(tableName, allFiles);
		log("files=" + files);

		try {

			for (String filePath : files) {
				
				// Skip files already restored, keyed by the path after the db files dir
				if(restoreStatus != null) {
				// The restore-status key is the path after the _dbfiles marker, which is 8
				// characters long. For /x_dbfiles/g1/KMT_KEY1.json the key is /g1/KMT_KEY1.json,
				// and files already listed under their key are skipped.
				String subStr = filePath.substring(filePath.indexOf("_dbfiles") + 8);
				if (restoreStatus.isExists(subStr)){
					continue;
				}
				}
				// Waits in 10 ms steps until the tracker allows another worker.
				while (!importStatusTracker.canStartNewThread()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
				
				// Outside standalone mode each file worker gets a new connection from the factory;
				// in standalone mode all workers share the one passed in.
				if(!isStandalone) {
					conn = ConnectionFactory.getInstance().getConnection();
				}
				
				conn.setAutoCommit(false);

				// With upsert, KMT_MACHINE_DEVICE still uses the plain import worker and every
				// other table uses the insert-or-update worker; without upsert, all tables use the
				// plain import worker. Each worker is registered before start, so the tracker
				// counts it at once.
				if (upsert) {
					if(tableName.equalsIgnoreCase("KMT_MACHINE_DEVICE")) {
						ImportFileThread importFileThread = new ImportFileThread(databaseSchema, conn, tableName,
								tableNameDetails, filePath, keyObjectDataModifier, isStandalone);
						importStatusTracker.registerThread(importFileThread);
						importFileThread.start();
					}
					else {
					InsertUpdateFileThread insertUpdateFileThread = new InsertUpdateFileThread(databaseSchema, conn,
								tableName, tableNameDetails, filePath, keyObjectDataModifier, isStandalone);
					importStatusTracker.registerThread(insertUpdateFileThread);
						insertUpdateFileThread.start();
					}
				} else {
					ImportFileThread importFileThread = new ImportFileThread(databaseSchema, conn, tableName,
							tableNameDetails, filePath, keyObjectDataModifier, isStandalone);
					importStatusTracker.registerThread(importFileThread);
					importFileThread.start();
				}
			}

			long end = System.currentTimeMillis();
			log("Time taken for taking database import  is " + (end - start) + "ms");
		} catch (Exception e) {
importStatusTracker.printStatus();
throw new KLMException(e);
		}

		log("Inserted =" + tableName);

	}

	private List<String> getFilesForTable(String tableName, List<String> allFiles) {

		// Matches paths that end in a slash or backslash, the table name, digits and json.
		// KMT_CLIENT matches /d/KMT_CLIENT3.json but not /d/KMT_CLIENT_KEY_CERT_LIST3.json,
		// because digits must follow the name directly.
		Pattern pattern = Pattern.compile(".*[\\\\//]" + tableName + "(\\d+).json");
		List<String> files = new ArrayList<String>();
		for (String filePath : allFiles) {
			Matcher matcher = pattern.matcher(filePath);
			if (matcher.matches()) {
				log(matcher.group(0));
				log(matcher.group(1));
				files.add(filePath);
			}
		}
		return files;
	}

	public IProgress.State getProgress() {
		return state;
	}

}
