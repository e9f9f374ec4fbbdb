/*
 * Exports database tables as paged JSON files in category folders packed into an archive, restores
 * such archives, and checks an import manifest against existing rows for UUID and name clashes.
 * getInstance must run before any export, since it parses the table-relations resource into the
 * static per-category select maps that the export methods read. Export and import hand work to
 * threads: each loop waits on a status tracker for a free slot, registers and starts a thread,
 * then polls the tracker until all are done. Imports follow the three levels of
 * sequenceOfRestorev26, and a full restore records progress in RestoreStatus so a rerun skips
 * finished steps.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.backup.RestoreStatus;
import com.ibm.sklm.server.migrate.db.backup.CustomAttributeModifier;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo.CertificateManifest;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo.DeviceManifest;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo.DeviceTypeManifest;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo.KeyGroupManifest;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo.KeyManifest;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.Key;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Export and import tables data.
 */

public class DBExportImport {

	/**
	 * Rows per export page, and manifest entries per IN-list batch in the conflict checks. With
	 * 120000 rows the export starts three page threads covering rows 0–50000, 50000–100000 and
	 * 100000–120000, the last page being cut short at the total.
	 */
	private static int pageCount = 50000;

	private static final String CLASS_NAME = DBExportImport.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	/**
	 * The single shared instance handed out by getInstance; the constructor is private, so
	 * per-call state such as isStandalone and restoreStatus lives on this one object for every
	 * caller.
	 */
	private static DBExportImport dbExport = new DBExportImport();
	/**
	 * Section name to section body, filled by loadTableRelations; the keys are the first lines of
	 * the resource's blank-line-separated sections, such as "Keys" or "Other tables", and the
	 * bodies are the remaining trimmed lines.
	 */
	private static Map<String, String> tableRelationMap = new HashMap<String, String>();
	/**
	 * Config key checked by importDatabase; the value counts as true only when it equals "true"
	 * ignoring case, and only then are tables whose line starts with KMT_APP restored.
	 */
	private static final String AUTHORIZATION_RESTORE = "enableAuthorizationRestore";
	/**
	 * Milliseconds that every wait loop sleeps between polls of a status tracker.
	 */
	private static long threadSleepTime = 100;

	/**
	 * Table name to its schema details, built once when the class loads. The insert methods look
	 * up each table here, and parseStatements uses the row class to find the first two columns for
	 * ORDER BY, so every table named in the resource or in the restore levels has to be a key.
	 */
	static Map<String, TableNameDetails> mapTables = null;
	static {
		SKLMDB sklmdb = new SKLMDB();
		mapTables = JAXBHelper.getAllTableNameDetailsMap(sklmdb);

	}

	/**
	 * Device group folders that importDatabase restores first, started in this order; they are
	 * then removed from the devicegroups folder listing so the second pass does not start them
	 * again.
	 */
	static ArrayList<String> defaultDeviceGroups = new ArrayList<String>();
	static {
		defaultDeviceGroups.add("UNSET");
		defaultDeviceGroups.add("UNKNOWN");
		defaultDeviceGroups.add("SSLCLIENT");
		defaultDeviceGroups.add("SSLSERVER");
		defaultDeviceGroups.add("IKEV2SERVER");
		defaultDeviceGroups.add("IKEV2CLIENT");
	}

	/**
	 * First restore level. insertFilesDataToTable starts threads for every table of a level and
	 * waits until all of them finish before starting the next level, so tables in a later level
	 * are only written after every table of the earlier levels is done.
	 */
	static String[] level1_sequenceOfRestorev26 = new String[] { "KMT_KEY","KMT_CERT", "KMT_DEVICE_TYPE", "KMT_KEYSTR", "KMT_SCH_TASK", "KMT_SCH_LMGR", "KMT_SCH_LMPR", "KMT_SCH_TREG", "KMT_METADATA",
			"KMT_NOTIFICATION_POLICY", "KMT_POLICY", "KMT_LICENSE", "KMT_BACKUP", "KMT_DEVAUDIT", "KMT_MACHINE", "KMT_DEVICE", "KMT_KEYPOLICY_RN", "KMT_CERPOLICY_RN" };

	static String[] level2_sequenceOfRestorev26 = new String[] { "KMT_MACHINE_DEVICE", "KMT_KMIP_GLOBAL_NAMES", "KMT_KMIP_ATTR_DIGEST", "KMT_KMIP_ATTR_LINK", "KMT_TEMPL",
			"KMT_KMIP_OBJECT_OPAQUE", "KMT_KMIP_ATTR_OBJECTGROUP", "KMT_KMIP_ATTR_CRYPTOPARAMS", "KMT_KMIP_ATTR_CUSTOM", "KMT_KMIP_ATTR_ALTERNATIVE_NAME", "KMT_KMIP_ATTR_APPINFO",
			"KMT_KMIP_OBJECT_TEMPLATE", "KMT_KMIP_OBJECT_TEMPLATE_BODY", "KMT_KMIP_ATTR_CERTISSUER", "KMT_KMIP_ATTR_CERTSUBJECT", "KMT_KEYSTR_RN", "KMT_CLIENT",
			"KMT_DEVICE_TYPE_ATTRIBUTES", "KMT_CERTSTR_RN", "KMT_GROUP", "KMT_KMIP_OBJECT_SECRET_DATA", "KMT_OBJECT" };

	static String[] level3_sequenceOfRestorev26 = new String[] { "KMT_NOTIFICATIONS", "KMT_KMIP_ATTR_NAME", "KMT_CLIENT_KEY_CERT_LIST", "KMT_GROUP_MEMBERS", "KMT_OBJECT_CLIENT_RN",
			"KMT_CLIENT_USERS", "KMT_CLIENT_POLICY_ACCESS" };

	/**
	 * The three levels in restore order; the same array is also handed to DeviceGroupImportThread
	 * during full restores.
	 */
	static String[][] sequenceOfRestorev26 = new String[][] { level1_sequenceOfRestorev26, level2_sequenceOfRestorev26, level3_sequenceOfRestorev26 };

	/**
	 * Set from importDatabase's argument and kept on the shared instance afterwards. When false,
	 * each import file gets its own connection from ConnectionFactory; when true, the connection
	 * passed in is reused for every file.
	 */
	boolean isStandalone = false;

	/**
	 * Per-category maps from table name to select statement, built by parseStatements in
	 * loadDefaultTablesMap. Most statements carry "?" where the export methods paste in a device
	 * type id, and each ends with an ORDER BY on the table's first two columns when those could be
	 * found. They stay null until getInstance has run.
	 */
	private static Map<String, String> certificateStmts;
	private static Map<String, String> clientStmts;
	private static Map<String, String> devicesStmts;
	private static Map<String, String> keysStmts;
	private static Map<String, String> kmipCertificateAttrStmts;
	private static Map<String, String> kmipCommonAttrStmts;
	private static Map<String, String> kmtGroupsStmts;
	private static Map<String, String> opaqueObjectStmts;
	private static Map<String, String> secretDataStmts;
	private static Map<String, String> masterDataStmts;
	private static Map<String, String> metaDataStmts;

	/**
	 * Set only by importDatabase; while it is non-null, the table import used by full restores
	 * skips files already recorded in it.
	 */
	private RestoreStatus restoreStatus;

	/**
	 * Config keys read by importDatabase to override the import thread counts and the insert batch
	 * size.
	 */
	private final String tableThreads = "tableThreads";
	private final String deviceGroupThreads = "deviceGroupThreads";
	private final String batchSize = "batchSize";

	private DBExportImport() {

	}

	/**
	 * @return
	 */
	public static DBExportImport getInstance() {
		// Each call rereads the resource and rebuilds all statement maps before returning the
		// shared instance, so the export methods see the statements as they stand in the resource
		// at that moment.
		loadTableRelations();
		loadDefaultTablesMap();
		return dbExport;
	}

	/**
	 * @param txt
	 */
	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
	}

	/**
	 * @param txt
	 * @param th
	 */
	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
	}

	/**
	 * @param rootDirPath
	 * @param dirName
	 * @return
	 */
	public static File createTempDirectory(String rootDirPath, String dirName) {
		// The System.nanoTime value gives each call a time-based prefix; for root "/tmp" and name
		// "dbfiles" the result looks like "/tmp/81234567_dbfiles". The mkdir result is not
		// checked, so the root must already exist. The "_dbfiles" suffix is what the restore
		// import searches for when it builds the relative path it checks in RestoreStatus.
		long uuid = System.nanoTime();
		String dirFullPath = rootDirPath + File.separator + uuid + "_" + dirName;
		File f = new File(dirFullPath);
		f.mkdir();
		return f;
	}

	/**
	 * @param importDir
	 * @param importFile
	 * @param key
	 * @param deviceType
	 * @param klmDeviceTypeMasterKey
	 * @throws KLMException
	 */
	public void importDeviceBasedKeyGroup(String importDir, String importFile, Key key, KLMDeviceType deviceType, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws KLMException {
		// Passing null for the connection and schema makes the full overload take a connection
		// from ConnectionFactory with an empty schema prefix.
		importDeviceBasedKeyGroup(importDir, importFile, key, deviceType, null, null, klmDeviceTypeMasterKey);
	}

	/**
	 * @param importDir
	 * @param importFile
	 * @param key
	 * @param deviceType
	 * @param conn
	 * @param databaseSchema
	 * @param klmDeviceTypeMasterKey
	 * @throws KLMException
	 */
	public void importDeviceBasedKeyGroup(String importDir, String importFile, Key key, KLMDeviceType deviceType, Connection conn, String databaseSchema,
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws KLMException {
		// Extraction folder named "<nanoTime>_dbfiles" under importDir.
		File dbexportDir = createTempDirectory(importDir, "dbfiles");

		// Create folders
		createBasicFolders(dbexportDir);
		// Read contents of db archive and get all the file paths created.
		List<String> allFiles = null;

		// The returned paths are what every later step selects from, by folder name through
		// getFilesForCategory and by file name through getFilesForTable.
		allFiles = JarFileUtils.readDBArchive(dbexportDir.getAbsolutePath(), importFile);

		// Read files and import

		SKLMDB sklmdb = new SKLMDB();

		// Get connection

		if (conn == null) {
			// The schema string is prefixed straight onto table names, so a non-empty schema
			// passed in must already end with its separator; the factory connection uses no
			// prefix.
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		log("Conn=" + conn);

		// If deviceType is null insert devices, keys etc.
		if (deviceType == null) {
			// With no target device type the archive is restored as it stands: devices are
			// upserted, keys and certificates go through KeyObjectDataModifier built from key, and
			// key groups are inserted unchanged. Each insertFilesDataToTable call runs all three
			// restore levels and waits for them, so the four categories load one after another.
			RowObjectModifier keyObjectDataModifier = new KeyObjectDataModifier(key);
			try {
				insertFilesDataToTable(getFilesForCategory(allFiles, "devices"), mapTables, databaseSchema, conn, true, null);

				insertFilesDataToTable(getFilesForCategory(allFiles, "keys"), mapTables, databaseSchema, conn, false, keyObjectDataModifier);
				insertFilesDataToTable(getFilesForCategory(allFiles, "certs"), mapTables, databaseSchema, conn, false, keyObjectDataModifier);
				insertFilesDataToTable(getFilesForCategory(allFiles, "kmtgroups"), mapTables, databaseSchema, conn, false, null);
			} catch (Exception e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

		} else {

			// Get root devicetype json.
			List<String> deviceTypefiles = getFilesForTable("KMT_DEVICE_TYPE", allFiles);
			// Only the first KMT_DEVICE_TYPE file is read and only the first element of its array
			// is used. Its UUID must parse as an integer; UUID and NAME are just logged, while the
			// modifiers below receive the caller's deviceType instance id instead.
			log("deviceTypefiles=" + deviceTypefiles);

			// Get devicetype as JSONARRAY, JSON[] SHOULD HAVE ONLy 1 OBJECT
			JSONArray jsonArray;
			JSONObject jsonObject;
			try {
				FileInputStream fio = new FileInputStream(new File(deviceTypefiles.get(0)));
				jsonArray = JSONArray.parse(fio);
				fio.close();

			} catch (FileNotFoundException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			} catch (IOException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			if (jsonArray != null) {
				jsonObject = (JSONObject) jsonArray.get(0);
				int originalDeviceId = Integer.parseInt(jsonObject.get("UUID").toString());
				String originalDeviceName = jsonObject.get("NAME").toString();
				log("originalDeviceId=" + originalDeviceId);
				log("originalDeviceName=" + originalDeviceName);
				// Get all values for a devicetype, use object modifiers to set
				// and
				// import.

				RowObjectModifier keyObjectDataModifier = null;

				// With a device group master key the modifier also gets that key's encrypted
				// cipher; the export side uses the decrypted cipher of the same master key for the
				// same tables.
				if (klmDeviceTypeMasterKey != null) {
					keyObjectDataModifier = new DevicesDeviceGroupKeyObjectDataModifier(key, klmDeviceTypeMasterKey.getEnc_dgmkCipher(), deviceType.getInstanceId());
				} else {
					keyObjectDataModifier = new DevicesKeyObjectDataModifier(key, deviceType.getInstanceId());
				}
				// getFilesForCategory returns a fresh list, so removing entries from it here does
				// not touch allFiles.
				List<String> files = getFilesForCategory(allFiles, "devices");

				log("devices files=" + files);
				// Leave out the devicetype files.
				files.removeAll(deviceTypefiles);

				// Taking the KMT_DEVICE_TYPE files out keeps the archive's own device type row
				// from being inserted.
				log("devices files without devicetype files=" + files);
				insertFilesDataToTable(files, mapTables, databaseSchema, conn, false, keyObjectDataModifier);
				// The same modifier serves devices, keys, certificates and key groups, unless the
				// branch below swaps it before the certificates.
				insertFilesDataToTable(getFilesForCategory(allFiles, "keys"), mapTables, databaseSchema, conn, false, keyObjectDataModifier);
				// DS8K and TS3592 certificates are not restored under the device group master key.
				if ( klmDeviceTypeMasterKey!=null
						&& ( (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() || 
								deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()))) {
					// Once swapped, this modifier stays in place for the key group files imported
					// after the certificates as well.
					keyObjectDataModifier = new DevicesKeyObjectDataModifier(key, deviceType.getInstanceId());
				}
				insertFilesDataToTable(getFilesForCategory(allFiles, "certs"), mapTables, databaseSchema, conn, false, keyObjectDataModifier);
				insertFilesDataToTable(getFilesForCategory(allFiles, "kmtgroups"), mapTables, databaseSchema, conn, false, keyObjectDataModifier);

			}

		}

	}

	/**
	 * Returns the files lying in a folder named after the category.
	 *
	 * @param allFiles
	 * @param category
	 * @return
	 */
	private List<String> getFilesForCategory(List<String> allFiles, String category) {
		// The pattern matches any path with a folder named exactly category, bounded by "/" or
		// "\", anywhere in it: ".../81234567_dbfiles/keys/KMT_KEY0.json" is in category "keys",
		// and ".../devicegroups/SSLCLIENT/keys/KMT_KEY0.json" is in both "SSLCLIENT" and "keys".
		// The category is not quoted, so regex characters in it act as regex.
		Pattern pattern = Pattern.compile(".*[\\\\//]" + category + "[\\\\//].*");
		// A new list is built on every call, and callers are free to modify it.
		List<String> files = new ArrayList<>();
		for (String filePath : allFiles) {
			if (matches(filePath, pattern)) {
				files.add(filePath);
			}
		}
		return files;

	}

	/**
	 * @param path
	 * @param pattern
	 * @return
	 */
	private static boolean matches(String path, Pattern pattern) {
		// Matcher.matches needs the whole path to fit the pattern, not just a part of it.
		Matcher matcher = pattern.matcher(path);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * @param allFiles
	 * @param mapTables
	 * @param databaseSchema
	 * @param conn
	 * @param upsert
	 * @param keyObjectDataModifier
	 * @throws KLMException
	 */
	private void insertFilesDataToTable(List<String> allFiles, Map<String, TableNameDetails> mapTables, String databaseSchema, Connection conn, boolean upsert,
			RowObjectModifier keyObjectDataModifier) throws KLMException {

		// One tracker spans all levels. For each level every table's files are handed to threads,
		// then the loop polls until the tracker reports all threads done; an interrupt during the
		// wait is only printed and the wait goes on. Any exception prints the tracker status and
		// is rethrown as KLMException.
		ImportStatusTracker importStatusTracker = new ImportStatusTracker();
		try {
			for (String[] levelOfRestore : sequenceOfRestorev26) {

				for (String tableName : levelOfRestore) {
					insertFilesDataToTable(allFiles, mapTables, databaseSchema, conn, tableName, importStatusTracker, upsert, keyObjectDataModifier);
				}
				while (!importStatusTracker.isProcessingComplete()) {
					try {
						Thread.sleep(threadSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			importStatusTracker.printStatus();
			throw new KLMException(e);
		}

	}

	/**
	 * @param allFiles
	 * @param mapTables
	 * @param databaseSchema
	 * @param conn
	 * @param tableName
	 * @param importStatusTracker
	 * @param upsert
	 * @param keyObjectDataModifier
	 * @throws KLMException
	 * @throws SQLException
	 */
	private void insertFilesDataToTable(List<String> allFiles, Map<String, TableNameDetails> mapTables, String databaseSchema, Connection conn, String tableName,
			ImportStatusTracker importStatusTracker, boolean upsert, RowObjectModifier keyObjectDataModifier) throws KLMException, SQLException {
		// Starts one thread per file of tableName and returns without waiting; the caller decides
		// when to wait, so the logged time covers handing out threads, not loading data. Files are
		// picked by getFilesForTable, which needs digits right after the table name, so related
		// tables with longer names are not mixed in.
		long start = System.currentTimeMillis();
		TableNameDetails tableNameDetails = mapTables.get(tableName);
		log("Table Name=" + tableName);
		log("Table Name Class=" + tableNameDetails.getJavaFieldName());

		// This may include keys,certs,devices files
		List<String> files = getFilesForTable(tableName, allFiles);
		log("files=" + files);

		try {

			for (String filePath : files) {

				// Blocks until the tracker allows another running thread, which caps parallel
				// inserts at the tracker's thread count.
				while (!importStatusTracker.canStartNewThread()) {
					try {
						Thread.sleep(threadSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Outside standalone mode each file gets its own connection; in standalone mode
				// every thread receives the same connection object.
				if (!isStandalone)
					conn = ConnectionFactory.getInstance().getConnection();
				// Auto-commit is turned off before the connection is handed to the thread.
				conn.setAutoCommit(false);

				if (upsert) {

					// Even in upsert mode KMT_MACHINE_DEVICE rows go through the plain
					// ImportFileThread, while every other table uses InsertUpdateFileThread.
					if (tableName.equalsIgnoreCase("KMT_MACHINE_DEVICE")) {

						ImportFileThread importFileThread = new ImportFileThread(databaseSchema, conn, tableName, tableNameDetails, filePath, keyObjectDataModifier, isStandalone);
						importStatusTracker.registerThread(importFileThread);
						importFileThread.start();
					} else {
						InsertUpdateFileThread insertUpdateFileThread = new InsertUpdateFileThread(databaseSchema, conn, tableName, tableNameDetails, filePath, keyObjectDataModifier,
								isStandalone);
						importStatusTracker.registerThread(insertUpdateFileThread);
						insertUpdateFileThread.start();
					}

				} else {

					// Without upsert every table uses ImportFileThread with the given row
					// modifier.
					ImportFileThread importFileThread = new ImportFileThread(databaseSchema, conn, tableName, tableNameDetails, filePath, keyObjectDataModifier, isStandalone);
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

	/**
	 * @param allFiles
	 * @param mapTables
	 * @param databaseSchema
	 * @param conn
	 * @param tableName
	 * @param importStatusTracker
	 * @throws KLMException
	 * @throws SQLException
	 */
	private void insertFilesDataToTable(List<String> allFiles, Map<String, TableNameDetails> mapTables, String databaseSchema, Connection conn, String tableName,
			ImportStatusTracker importStatusTracker) throws KLMException, SQLException {
		// Variant used by full restores: no row modifier, no upsert, and files already listed in
		// restoreStatus are skipped, so a rerun resumes file by file.
		long start = System.currentTimeMillis();
		TableNameDetails tableNameDetails = mapTables.get(tableName);
		log("Table Name=" + tableName);
		log("Table Name Class=" + tableNameDetails.getJavaFieldName());

		// This may include keys,certs,devices files
		List<String> files = getFilesForTable(tableName, allFiles);
		log("files=" + files);

		try {

			for (String filePath : files) {
				if (restoreStatus != null) {
					// The lookup key is the path after the "_dbfiles" folder name:
					// "/tmp/81234567_dbfiles/master/KMT_X0.json" gives "/master/KMT_X0.json",
					// which is the same again when a later run extracts into a new timestamped
					// folder.
					String subStr = filePath.substring(filePath.indexOf("_dbfiles") + 8);
					if (restoreStatus.isExists(subStr)) {
						continue;
					}
				}
				while (!importStatusTracker.canStartNewThread()) {
					try {
						Thread.sleep(threadSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!isStandalone)
					conn = ConnectionFactory.getInstance().getConnection();
				conn.setAutoCommit(false);
				ImportFileThread importFileThread = new ImportFileThread(databaseSchema, conn, tableName, tableNameDetails, filePath, null, isStandalone);
				importStatusTracker.registerThread(importFileThread);
				importFileThread.start();
			}
			long end = System.currentTimeMillis();
			log("Time taken for taking database import  is " + (end - start) + "ms");
		} catch (Exception e) {
			importStatusTracker.printStatus();
			throw new KLMException(e);
		}
		log("Inserted =" + tableName);

	}

	/**
	 * @param dbexportDir
	 */
	private void createBasicFolders(File dbexportDir) {
		// create devices folder
		File devices = new File(dbexportDir, "devices");
		// Creates five fixed category folders inside the extraction folder before the archive is
		// read; folders that already exist are left as they are.
		if (!devices.exists()) {
			devices.mkdir();
		}

		// create certs folder
		File certs = new File(dbexportDir, "certs");
		if (!certs.exists()) {
			certs.mkdir();
		}
		// create keys folder
		File keys = new File(dbexportDir, "keys");
		if (!keys.exists()) {
			keys.mkdir();
		}
		// Create folder named kmtgroups, store all kmt group files
		File kmtgroups = new File(dbexportDir, "kmtgroups");
		if (!kmtgroups.exists()) {
			kmtgroups.mkdir();
		}
		// Create folder named devicegroups , store all devicetype group files
		File deviceGreoups = new File(dbexportDir, "devicegroups");
		if (!deviceGreoups.exists()) {
			deviceGreoups.mkdir();
		}
	}

	/**
	 * Returns the json files of the table, named table name plus page number.
	 * 
	 * @param tableName
	 * @param allFiles
	 * @return
	 */
	private List<String> getFilesForTable(String tableName, List<String> allFiles) {
		// The name must be followed directly by one or more digits, the page number captured in
		// group 1, so "KMT_KEYSTR" matches "KMT_KEYSTR0.json" but not "KMT_KEYSTR_RN0.json". A "/"
		// or "\" must come right before the name, and the dot before "json" is unescaped, so it
		// matches any character.
		Pattern pattern = Pattern.compile(".*[\\\\//]" + tableName + "(\\d+).json");
		List<String> files = new ArrayList<>();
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

	/**
	 * @param exportDir
	 * @param exportFile
	 * @param devType
	 * @param key
	 * @param klmDeviceTypeMasterKey
	 * @return
	 * @throws KLMException
	 */
	public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(String exportDir, String exportFile, KLMDeviceType devType, Key key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			throws KLMException {
		// Null connection and schema make the full overload use a ConnectionFactory connection
		// with no schema prefix.
		return exportDeviceBasedKeyGroup(exportDir, exportFile, devType, key, null, null, klmDeviceTypeMasterKey);
	}

	/**
	 * @param exportDir
	 * @param exportFile
	 * @param devType
	 * @param key
	 * @param conn
	 * @param databaseSchema
	 * @param klmDeviceTypeMasterKey
	 * @return
	 * @throws KLMException
	 */
	public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(String exportDir, String exportFile, KLMDeviceType devType, Key key, Connection conn, String databaseSchema,
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws KLMException {
		// The export folder is named "<nanoTime>_<exportFile>" under exportDir.
		File dbexportDir = createTempDirectory(exportDir, exportFile);

		// Get connection

		if (conn == null) {
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		log("Conn=" + conn);

		// Returns only after every page thread has finished, so all JSON files exist before the
		// archive is written.
		List<String> filePaths = exportDatabaseTablesForDeviceType(databaseSchema, dbexportDir, conn, devType, key, klmDeviceTypeMasterKey);
		// The archive holds the listed files; the returned name is what the manifest records.
		String fileName = JarFileUtils.writeExportDBArchive(filePaths, dbexportDir);
		KeyGroupDBManifestInfo keyGroupDBManifestInfo = new KeyGroupDBManifestInfo();
		keyGroupDBManifestInfo.setFileName(fileName);
		// Read UUID and ALIAS of keys and certs, UUID and SERIALNO of devices
		// and UUID and GROUPNAME of key groups from the database.
		keyGroupDBManifestInfo = getDBManifestInfo(conn, databaseSchema, keyGroupDBManifestInfo, String.valueOf(devType.getInstanceId()));
		// Only the listed JSON files are removed; the folders created for the export remain.
		deleteFiles(filePaths);

		return keyGroupDBManifestInfo;
	}

	/**
	 * @param conn
	 * @param databaseSchema
	 * @param keyGroupDBManifestInfo
	 * @param deviceType
	 * @return
	 */
	private KeyGroupDBManifestInfo getDBManifestInfo(Connection conn, String databaseSchema, KeyGroupDBManifestInfo keyGroupDBManifestInfo, String deviceType) {
		// Fills the manifest from four queries keyed by the device type id: key and certificate
		// UUIDs with aliases, device UUIDs with serial numbers, and key group UUIDs with names. An
		// SQLException is logged and the manifest is returned with whatever was added before it.
		String tableName = "KMT_KEYSTR_RN";
		String tableDataSql = "Select UUID, ALIAS from " + databaseSchema + tableName + " where DEVICE_TYPE_ID=" + deviceType;
		try {
			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(tableDataSql);
			while (rs.next()) {
				keyGroupDBManifestInfo.addKey(new KeyManifest(rs.getString("UUID"), rs.getString("ALIAS")));
			}
			rs.close();
			statement.close();

			// Certs
			tableName = "KMT_CERTSTR_RN";
			tableDataSql = "Select UUID, ALIAS from " + databaseSchema + tableName + " where DEVICE_TYPE_ID=" + deviceType;
			statement = conn.createStatement();
			rs = statement.executeQuery(tableDataSql);
			while (rs.next()) {
				keyGroupDBManifestInfo.addCertificate(new CertificateManifest(rs.getString("UUID"), rs.getString("ALIAS")));
			}
			rs.close();
			statement.close();

			// DEVICES

			tableName = "KMT_DEVICE";
			tableDataSql = "Select UUID, SERIALNO from " + databaseSchema + tableName + " where DEVICETYPE=" + deviceType;
			statement = conn.createStatement();
			rs = statement.executeQuery(tableDataSql);
			while (rs.next()) {

				keyGroupDBManifestInfo.addDevice(new DeviceManifest(rs.getString("UUID"), rs.getString("SERIALNO")));
			}
			rs.close();
			statement.close();

			// Keygroups
			tableName = "KMT_GROUP";
			tableDataSql = "Select UUID, GROUPNAME from " + databaseSchema + tableName + " where DEVICE_TYPE_ID=" + deviceType;
			statement = conn.createStatement();
			rs = statement.executeQuery(tableDataSql);
			while (rs.next()) {
				keyGroupDBManifestInfo.addKeyGroup(new KeyGroupManifest(rs.getString("UUID"), rs.getString("GROUPNAME")));
			}
			rs.close();
			statement.close();

		} catch (SQLException e) {
			logError(e.getMessage(), e);
		}

		return keyGroupDBManifestInfo;
	}

	/**
	 * Delete the files
	 * 
	 * @param filePaths
	 */
	private void deleteFiles(List<String> filePaths) {
		// Paths that no longer exist are skipped, and a failed delete is not reported.
		for (String filePath : filePaths) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}

	}

	/**
	 * @param databaseSchema
	 * @param dbexportDir
	 * @param conn
	 * @param devType
	 * @param key
	 * @param klmDeviceTypeMasterKey
	 * @return
	 * @throws KLMException
	 */
	private List<String> exportDatabaseTablesForDeviceType(String databaseSchema, File dbexportDir, Connection conn, KLMDeviceType devType, Key key,
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws KLMException {
		// Builds its own schema map and tracker, starts all page threads for one device type
		// outside backup mode, then polls until the tracker reports every thread done before
		// returning the collected paths.
		long start = System.currentTimeMillis();

		List<String> filePaths = new ArrayList<String>();
		SKLMDB sklmdb = new SKLMDB();
		Map<String, TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetailsMap(sklmdb);

		ExportStatusTracker exportStatusTracker = new ExportStatusTracker();

		try {

			exportDevicesForDeviceTypes(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, devType, key, klmDeviceTypeMasterKey, false);
			while (!exportStatusTracker.isProcessingComplete()) {
				try {
					Thread.sleep(threadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			long end = System.currentTimeMillis();
			log("Time taken for taking database export  is " + (end - start) + "ms");
		} catch (Exception e) {
			exportStatusTracker.printStatus();
			throw new KLMException(e);
		}

		return filePaths;
	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param devType
	 * @param key
	 * @param klmDeviceTypeMasterKey
	 * @throws KLMException
	 */
	private void exportDevicesForDeviceTypes(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, KLMDeviceType devType, Key key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey, boolean isBackup) throws KLMException {
		// Each call only starts page threads; the caller waits for them. The isBackup flag reaches
		// keys, certificates, opaque and secret objects, where true drops the row modifiers and
		// the KMIP attribute tables; devices, client data and key groups are exported the same way
		// in both modes.
		exportDevices(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()), key);
		exportKeys(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()), key, klmDeviceTypeMasterKey, isBackup);
		exportCertificates(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, devType, key, klmDeviceTypeMasterKey, isBackup);
		exportOpaqueObject(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()), key, klmDeviceTypeMasterKey, isBackup);
		exportSecretData(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()), key, klmDeviceTypeMasterKey, isBackup);
		exportClientData(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()), key, klmDeviceTypeMasterKey);
		exportKMTGroups(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()), key);

	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param deviceType
	 * @param key
	 * @throws KLMException
	 */
	private void exportKMTGroups(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String deviceType, Key key) throws KLMException {

		// Writes into a "kmtgroups" subfolder. Tables are visited in HashMap key-set order, so
		// their order is not fixed.
		File groupsFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "kmtgroups");
		groupsFolder.mkdir();
		Set<String> tables = kmtGroupsStmts.keySet();

		for (String tableName : tables) {
			String tableDataSql = kmtGroupsStmts.get(tableName);
			// String.replace swaps every "?" for the id, and the count query swaps every "*" for
			// count(*). With "select * from KMT_GROUP where DEVICE_TYPE_ID = ? ORDER BY
			// UUID,GROUPNAME" and id 7, the data query ends "= 7 ORDER BY UUID,GROUPNAME" and the
			// count query reads "select count(*) from KMT_GROUP where DEVICE_TYPE_ID = 7 ORDER BY
			// ..." until exportTableDataFortheSql cuts the ORDER BY off.
			tableDataSql = tableDataSql.replace("?", deviceType);
			String countSql = tableDataSql.replace("*", "count(*)");

			exportTableDataFortheSql(groupsFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, null);

		}

	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param devType
	 * @param key
	 * @param klmDeviceTypeMasterKey
	 * @throws KLMException
	 */
	private void exportCertificates(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, KLMDeviceType devType, Key key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey, boolean isBackup) throws KLMException {

		// Certificates go into a "certs" subfolder. Outside backup, KMT_CERT rows get a row
		// modifier: the device group master key is used only for the two base families tested
		// here, and any other family, or a call without a master key, gets KeyDataModifier built
		// from key alone.
		File certsFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "certs");
		certsFolder.mkdir();

		Set<String> tables = certificateStmts.keySet();

		for (String tableName : tables) {
			String tableDataSql = certificateStmts.get(tableName);
			tableDataSql = tableDataSql.replace("?", String.valueOf(devType.getInstanceId()));
			String countSql = tableDataSql.replace("*", "count(*)");
			RowModifier rowModifier = null;
			if (tableName.equals("KMT_CERT") && !isBackup) {
				// Only DS8K and TS3592 certificates use the device group master key.
				if ( klmDeviceTypeMasterKey!=null
						&& ( (devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() || 
								devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()))) {
					// The decrypted cipher of the master key is handed over here; the import side
					// uses the encrypted one.
					rowModifier = new DeviceGroupKeyDataModifier(key, klmDeviceTypeMasterKey.getDec_dgmkCipher());
				} else {
					rowModifier = new KeyDataModifier(key);
				}
			}

			exportTableDataFortheSql(certsFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, rowModifier);

		}

		if (!isBackup) {
			// The common KMIP attribute rows follow the certificates into the same folder,
			// selected through KMT_CERTSTR_RN; that relationship table also triggers the extra
			// link export in exportKmipManageObjectCommonAttributes.
			exportKmipManageObjectCommonAttributes(certsFolder, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()),
				"KMT_CERTSTR_RN");
		}
		if (!isBackup) {
			exportKmipCertificateAttributes(certsFolder, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, String.valueOf(devType.getInstanceId()));
		}
	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param deviceType
	 * @throws KLMException
	 */
	private void exportKmipCertificateAttributes(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String deviceType) throws KLMException {

		// Writes into whatever folder it is given, here the certs folder, with no row modifier.
		Set<String> tables = kmipCertificateAttrStmts.keySet();
		for (String tableName : tables) {
			String tableDataSql = kmipCertificateAttrStmts.get(tableName);
			tableDataSql = tableDataSql.replace("?", deviceType);
			String countSql = tableDataSql.replace("*", "count(*)");
			exportTableDataFortheSql(dbexportDir, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, null);
		}
	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param devType
	 * @param key
	 * @param klmDeviceTypeMasterKey
	 * @throws KLMException
	 */
	private void exportKeys(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String devType, Key key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey, boolean isBackup) throws KLMException {

		// Unlike certificates, KMT_KEY uses the master key modifier whenever a master key is
		// given, whatever the base family.
		File keysFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "keys");
		keysFolder.mkdir();

		Set<String> tables = keysStmts.keySet();
		for (String tableName : tables) {
			String tableDataSql = keysStmts.get(tableName);
			tableDataSql = tableDataSql.replace("?", devType);
			String countSql = tableDataSql.replace("*", "count(*)");
			RowModifier rowModifier = null;

			if (tableName.equals("KMT_KEY") && !isBackup) {

				if (klmDeviceTypeMasterKey != null) {
					rowModifier = new DeviceGroupKeyDataModifier(key, klmDeviceTypeMasterKey.getDec_dgmkCipher());
				} else {
					rowModifier = new KeyDataModifier(key);
				}
			}

			exportTableDataFortheSql(keysFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, rowModifier);
		}
		if (!isBackup) {
			// Common KMIP attributes for keys are selected through KMT_KEYSTR_RN.
			exportKmipManageObjectCommonAttributes(keysFolder, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, devType, "KMT_KEYSTR_RN");
		}
	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param devType
	 * @param key
	 * @param klmDeviceTypeMasterKey
	 * @throws KLMException
	 */
	private void exportOpaqueObject(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String devType, Key key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey, boolean isBackup) throws KLMException {

		// Follows the same steps as exportKeys but writes to an "opaque" folder, and the opaque
		// object table itself serves as the relationship table for the common attributes.
		File keysFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "opaque");
		keysFolder.mkdir();

		Set<String> tables = opaqueObjectStmts.keySet();
		for (String tableName : tables) {
			String tableDataSql = opaqueObjectStmts.get(tableName);
			tableDataSql = tableDataSql.replace("?", devType);
			String countSql = tableDataSql.replace("*", "count(*)");
			RowModifier rowModifier = null;

			if (tableName.equals("KMT_KMIP_OBJECT_OPAQUE") && !isBackup) {

				if (klmDeviceTypeMasterKey != null) {
					rowModifier = new DeviceGroupKeyDataModifier(key, klmDeviceTypeMasterKey.getDec_dgmkCipher());
				} else {
					rowModifier = new KeyDataModifier(key);
				}
			}

			exportTableDataFortheSql(keysFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, rowModifier);
		}
		if (!isBackup) {
			exportKmipManageObjectCommonAttributes(keysFolder, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, devType, "KMT_KMIP_OBJECT_OPAQUE");
		}
	}

	/**
	 * Same steps for secret data, into a "secret" folder, with KMT_KMIP_OBJECT_SECRET_DATA as both
	 * the modified table and the relationship table.
	 */
	private void exportSecretData(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String devType, Key key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey, boolean isBackup) throws KLMException {

		File keysFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "secret");
		keysFolder.mkdir();

		Set<String> tables = secretDataStmts.keySet();
		for (String tableName : tables) {
			String tableDataSql = secretDataStmts.get(tableName);
			tableDataSql = tableDataSql.replace("?", devType);
			String countSql = tableDataSql.replace("*", "count(*)");
			RowModifier rowModifier = null;

			if (tableName.equals("KMT_KMIP_OBJECT_SECRET_DATA") && !isBackup) {

				if (klmDeviceTypeMasterKey != null) {
					rowModifier = new DeviceGroupKeyDataModifier(key, klmDeviceTypeMasterKey.getDec_dgmkCipher());
				} else {
					rowModifier = new KeyDataModifier(key);
				}
			}

			exportTableDataFortheSql(keysFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, rowModifier);
		}
		if (!isBackup) {
			exportKmipManageObjectCommonAttributes(keysFolder, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, devType, "KMT_KMIP_OBJECT_SECRET_DATA");
		}
	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param devType
	 * @param key
	 * @param klmDeviceTypeMasterKey
	 * @throws KLMException
	 */
	private void exportClientData(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String devType, Key key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws KLMException {

		// Client tables go into a "client" folder without any row modifier. The device type is
		// looked up again through the data store from the id string, so devType must parse as an
		// integer that names an existing device type.
		File keysFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "client");
		keysFolder.mkdir();
		int devTypeInt = Integer.valueOf(devType);
		KLMDeviceType dtype = APIUtil.getDataStore().lookupDeviceType(devTypeInt);

		Set<String> tables = clientStmts.keySet();
		for (String tableName : tables) {

			// KMT_CLIENT and KMT_CLIENT_KEY_CERT_LIST are skipped for the
			// many-devices-to-many-keys and P2P-to-many-keys families.
			if ((dtype.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()
							|| dtype.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
					&& (tableName.equalsIgnoreCase("KMT_CLIENT") || tableName.equalsIgnoreCase("KMT_CLIENT_KEY_CERT_LIST"))) {
				continue;
			} else{

				String tableDataSql = clientStmts.get(tableName);
				tableDataSql = tableDataSql.replace("?", devType);
				String countSql = tableDataSql.replace("*", "count(*)");

				exportTableDataFortheSql(keysFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, null);
			}
		}

	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @throws KLMException
	 */
	private void exportMasterData(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames) throws KLMException {

		// Exports each master table into a "master" folder; no device type id is substituted into
		// these statements. Rows of KMT_KMIP_ATTR_CUSTOM pass through CustomAttributeModifier.
		File keysFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "master");
		keysFolder.mkdir();

		Set<String> tables = masterDataStmts.keySet();
		for (String tableName : tables) {
			String tableDataSql = masterDataStmts.get(tableName);
			String countSql = tableDataSql.replace("*", "count(*)");

			RowModifier rowModifier = null;

			if (tableName.equalsIgnoreCase("KMT_KMIP_ATTR_CUSTOM")) {
				rowModifier = new CustomAttributeModifier();
			}

			exportTableDataFortheSql(keysFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, rowModifier);

		}

	}

	/**
	 * Same steps as exportMasterData, but reads metaDataStmts and writes to a "metadata" folder.
	 */
	private void exportMetaData(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames) throws KLMException {

		File keysFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "metadata");
		keysFolder.mkdir();

		Set<String> tables = metaDataStmts.keySet();
		for (String tableName : tables) {
			String tableDataSql = metaDataStmts.get(tableName);
			String countSql = tableDataSql.replace("*", "count(*)");

			RowModifier rowModifier = null;

			if (tableName.equalsIgnoreCase("KMT_KMIP_ATTR_CUSTOM")) {
				rowModifier = new CustomAttributeModifier();
			}

			exportTableDataFortheSql(keysFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, rowModifier);

		}

	}

	/**
	 * This section is not passed through parseStatements: each line is "table,select statement",
	 * used as written with no ORDER BY added. Because the line is split on every comma and only
	 * the second field is taken, the statement must contain no comma; "KMT_X,select * from KMT_X"
	 * gives table KMT_X and that statement.
	 */
	private void exportOtherData(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames) throws KLMException {

		File keysFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "otherdata");
		keysFolder.mkdir();

		String othertablesStr = tableRelationMap.get("Other tables");
		String[] otherTables = othertablesStr.split("\\n");
		// Each line holds the table name and its select statement, separated by a comma.
		for (String othertable : otherTables) {
			String[] queries = othertable.split(",");
			String tableName = queries[0];
			String tableDataSql = queries[1];
			String countSql = tableDataSql.replace("*", "count(*)");

			RowModifier rowModifier = null;

			if (tableName.equalsIgnoreCase("KMT_KMIP_ATTR_CUSTOM")) {
				rowModifier = new CustomAttributeModifier();
			}

			exportTableDataFortheSql(keysFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, rowModifier);

		}

	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param deviceType
	 * @param relationShipTable
	 * @throws KLMException
	 */
	private void exportKmipManageObjectCommonAttributes(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String deviceType, String relationShipTable) throws KLMException {

		// Exports the common KMIP attribute tables for the objects listed in relationShipTable
		// under the given device type id. Both "?" and the literal "<relationship table>" in each
		// statement are replaced, so the same statement text serves keys, certificates, opaque and
		// secret objects.
		Set<String> tables = kmipCommonAttrStmts.keySet();

		for (String tableName : tables) {
			String tableDataSql = kmipCommonAttrStmts.get(tableName);
			tableDataSql = tableDataSql.replace("?", deviceType);
			tableDataSql = tableDataSql.replace("<relationship table>", relationShipTable);
			String countSql = tableDataSql.replace("*", "count(*)");
			exportTableDataFortheSql(dbexportDir, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, null);
		}
		// For certificates, also export the links from and to the keys of the
		// device type.
		if (relationShipTable.equals("KMT_CERTSTR_RN")) {
			// For certificates, links are exported whose target or source is a key of this device
			// type; the UNION drops rows matched by both conditions. The count query wraps the
			// same UNION in a subquery aliased count so that a single number comes back.
			relationShipTable = "KMT_KEYSTR_RN";
			String tableName = "KMT_KMIP_ATTR_LINK";
			String countSql = "Select count(*) from (Select * from " + databaseSchema + tableName + " where LINK_TARGET_OBJECT_UUID in (Select UUID from " + databaseSchema
					+ relationShipTable + " where DEVICE_TYPE_ID=" + deviceType + ") union " + "Select * from " + databaseSchema + tableName
					+ " where LINK_SOURCE_OBJECT_UUID in (Select UUID from " + databaseSchema + relationShipTable + " where DEVICE_TYPE_ID=" + deviceType + ")) as count";
			String tableDataSql = "Select * from " + databaseSchema + tableName + " where LINK_TARGET_OBJECT_UUID in (Select UUID from " + databaseSchema + relationShipTable
					+ " where DEVICE_TYPE_ID=" + deviceType + ") union " + "Select * from " + databaseSchema + tableName + " where LINK_SOURCE_OBJECT_UUID in (Select UUID from "
					+ databaseSchema + relationShipTable + " where DEVICE_TYPE_ID=" + deviceType + ")";
			exportTableDataFortheSql(dbexportDir, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, null);
		}
	}

	/**
	 * @param dbexportDir
	 * @param conn
	 * @param filePaths
	 * @param exportStatusTracker
	 * @param databaseSchema
	 * @param tableNames
	 * @param deviceType
	 * @param key
	 * @throws KLMException
	 */
	private void exportDevices(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, String databaseSchema,
			Map<String, TableNameDetails> tableNames, String deviceType, Key key) throws KLMException {

		// Device tables go into a "devices" folder with no row modifier; each statement's "?"
		// becomes the device type id.
		File deviceFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "devices");
		deviceFolder.mkdir();

		Set<String> tables = devicesStmts.keySet();
		for (String tableName : tables) {
			String tableDataSql = devicesStmts.get(tableName);
			tableDataSql = tableDataSql.replace("?", deviceType);
			String countSql = tableDataSql.replace("*", "count(*)");

			exportTableDataFortheSql(deviceFolder, conn, filePaths, exportStatusTracker, tableNames.get(tableName), countSql, tableDataSql, tableName, null);
		}

	}

	/**
	 * Splits the query result into pages of pageCount rows and starts one TablePageThread per
	 * page, each given its start and end row numbers, the data query, the row modifier and the
	 * shared filePaths list. Only threads are started here; callers wait on the tracker.
	 */
	private void exportTableDataFortheSql(File dbexportDir, Connection conn, List<String> filePaths, ExportStatusTracker exportStatusTracker, TableNameDetails tableNameDetails,
			String countSql, String tableDataSql, String tableName, RowModifier rowModifier) throws KLMException {

		// Get total number of rows in the table. 50K recs/page
		if (countSql.contains("ORDER BY")) {
			// The ORDER BY added by parseStatements is cut from the count query, which needs no
			// order; the data query keeps it, so every page thread runs the same ordered query.
			countSql = countSql.substring(0, countSql.indexOf("ORDER BY"));
		}
		// A count of 0, or -1 when the count query returns no row, starts no threads.
		int totalCount = getNumberOfRows(conn, countSql);
		log("Total Records=" + totalCount);

		int i = 0;

		while (i < totalCount) {
			int startRowNum = i;
			// The end is capped at the total; with 50000 per page and 70000 rows the pages are
			// 0–50000 and 50000–70000.
			int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
			i = endRowNum;

			log("startRowNum=" + startRowNum + " endRowNum=" + endRowNum);

			// Waits for a free slot so that no more page threads run at once than the tracker
			// allows.
			while (!exportStatusTracker.canStartNewThread()) {
				try {

					Thread.sleep(threadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			TablePageThread tablepageThread = new TablePageThread(dbexportDir, conn, filePaths, tableNameDetails, tableName, startRowNum, endRowNum, tableDataSql, rowModifier);
			exportStatusTracker.registerThread(tablepageThread);

			tablepageThread.start();

		}

	}

	/**
	 * Reads the first column of the first row through toString, so any numeric type the driver
	 * returns works; a value beyond int range fails in parseInt and becomes KLMException. Closing
	 * the statement in finally also closes its result set under JDBC rules.
	 */
	private int getNumberOfRows(Connection conn, String countSql) throws KLMException {

		Statement statement = null;
		try {
			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(countSql);
			if (rs.next()) {
				Object value = rs.getObject(1);

				return Integer.parseInt(value.toString());
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return -1;

	}

	/**
	 * @param summaryManifest
	 * @return
	 * @throws KLMException
	 */
	public ImportConflicts getChangeSetImportConflicts(SummaryManifest summaryManifest) throws KLMException {
		// Uses a fresh connection and no schema prefix. Compared with getImportConflicts it adds
		// the client check and leaves out the check on the manifest's own key group id.
		ImportConflicts keyGroupManifestActualConflicts = new ImportConflicts();

		Connection conn = ConnectionFactory.getInstance().getConnection();
		String databaseSchema = "";
		getKeyConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getCertificateConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getDeviceConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getLTOKeyGroupConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getClientConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getActualDeviceTypeConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);

		return keyGroupManifestActualConflicts;
	}

	/**
	 * @param summaryManifest
	 * @return
	 * @throws KLMException
	 */
	public ImportConflicts getImportConflicts(SummaryManifest summaryManifest) throws KLMException {

		// A null connection makes the next overload take one from ConnectionFactory with an empty
		// schema prefix.
		return getImportConflicts(summaryManifest, null, null);
	}

	/**
	 * Checks the summary manifest against the database for conflicts.
	 * 
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @return
	 * @throws KLMException
	 */
	public ImportConflicts getImportConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema) throws KLMException {
		// All checks write into one ImportConflicts object. The device type check runs first and
		// parses the manifest's key group id as an integer, so a non-numeric id ends the call
		// there with a NumberFormatException before any list check runs.
		ImportConflicts keyGroupManifestActualConflicts = new ImportConflicts();

		if (conn == null) {
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		getDeviceTypeConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getDeviceConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getKeyConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getCertificateConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getLTOKeyGroupConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		getActualDeviceTypeConflicts(summaryManifest, conn, databaseSchema, keyGroupManifestActualConflicts);
		return keyGroupManifestActualConflicts;
	}

	/**
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @param deviceTypeManifestActualConflicts
	 * @throws KLMException
	 */
	private void getActualDeviceTypeConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema, ImportConflicts deviceTypeManifestActualConflicts)
			throws KLMException {
		// Checks the manifest's device types in batches of up to pageCount: each batch becomes one
		// IN query on UUID and one on NAME, and every value the database returns is added to the
		// device type conflicts. A null list adds nothing.
		List<DeviceTypeManifest> deviceTypeList = summaryManifest.getDeviceTypesList();
		if (deviceTypeList != null) {
			int totalCount = deviceTypeList.size();

			int i = 0;

			while (i < totalCount) {
				int startRowNum = i;
				int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
				i = endRowNum;

				StringBuffer uuidSb = new StringBuffer();
				StringBuffer nameSb = new StringBuffer();
				for (int j = startRowNum; j < endRowNum; j++) {
					DeviceTypeManifest deviceTypeManifest = deviceTypeList.get(j);
					try {
						// UUIDs are parsed as integers and written unquoted; anything non-numeric,
						// including a null that String.valueOf turns into "null", aborts with
						// KLMException.
						uuidSb.append(Integer.parseInt(String.valueOf(deviceTypeManifest.getUuid()).trim()));
					} catch (NumberFormatException e) {
						throw new KLMException(e);
					}
					// Names are quoted with inner quotes doubled, so a'b becomes 'a''b'. For a
					// batch with UUIDs 10001 and 10002 the UUID list reads "10001 ,10002"; no
					// separator follows the batch's last entry.
					nameSb.append("'").append(String.valueOf(deviceTypeManifest.getDeviceTypeName()).replace("'", "''")).append("'");
					if (j != endRowNum - 1) {
						uuidSb.append(" ,");
						nameSb.append(" ,");
					}

				}

				String tableName = "KMT_DEVICE_TYPE";
				String tableDataSql = "Select UUID from " + databaseSchema + tableName + " where UUID in (" + uuidSb + ")";
				Statement statement = null;
				ResultSet rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						deviceTypeManifestActualConflicts.getDeviceTypeConflicts().addDeviceTypeId(rs.getInt("UUID") + "");
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

				tableName = "KMT_DEVICE_TYPE";
				tableDataSql = "Select NAME from " + databaseSchema + tableName + " where NAME in (" + nameSb + ")";
				statement = null;
				rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						deviceTypeManifestActualConflicts.getDeviceTypeConflicts().addDeviceTypeName(rs.getString("NAME"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

			}

		}

	}

	/**
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @param keyGroupManifestActualConflicts
	 * @throws KLMException
	 */
	private void getDeviceTypeConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema, ImportConflicts keyGroupManifestActualConflicts) throws KLMException {
		// Sets four flags from the manifest's key group id and name: the id already exists as a
		// device type, the name already exists, the id owns any KMT_KEYSTR_RN row, and it owns any
		// device. One row is enough to set each flag. The id is reparsed for each integer query.
		String tableName = "KMT_DEVICE_TYPE";
		String tableDataSql = "Select UUID from " + databaseSchema + tableName + " where UUID=?";

		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = conn.prepareStatement(tableDataSql);
			statement.setInt(1, Integer.parseInt(summaryManifest.getKeyGroupId()));
			rs = statement.executeQuery();
			if (rs.next()) {
				keyGroupManifestActualConflicts.setDeviceTypeIdConflict(true);
			}
		} catch (SQLException e) {
			throw new KLMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				logError(e.getMessage(), e);
			}

		}

		tableName = "KMT_DEVICE_TYPE";
		tableDataSql = "Select UUID from " + databaseSchema + tableName + " where NAME=?";
		statement = null;
		rs = null;
		try {
			statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, summaryManifest.getKeyGroupName());
			rs = statement.executeQuery();
			if (rs.next()) {
				keyGroupManifestActualConflicts.setDeviceTypeNameConflict(true);
			}
		} catch (SQLException e) {
			throw new KLMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				logError(e.getMessage(), e);
			}

		}

		// Does the device type have any key?
		tableName = "KMT_KEYSTR_RN";
		tableDataSql = "Select UUID from " + databaseSchema + tableName + " where DEVICE_TYPE_ID=?";
		statement = null;
		rs = null;
		try {
			statement = conn.prepareStatement(tableDataSql);
			statement.setInt(1, Integer.parseInt(summaryManifest.getKeyGroupId()));
			rs = statement.executeQuery();
			if (rs.next()) {
				keyGroupManifestActualConflicts.setDeviceTypeHasAnyKey(true);
			}
		} catch (SQLException e) {
			throw new KLMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				logError(e.getMessage(), e);
			}

		}

		// Does the device type have any device?
		tableName = "KMT_DEVICE";
		tableDataSql = "Select UUID from " + databaseSchema + tableName + " where DEVICETYPE=?";
		statement = null;
		rs = null;
		try {
			statement = conn.prepareStatement(tableDataSql);
			statement.setInt(1, Integer.parseInt(summaryManifest.getKeyGroupId()));
			rs = statement.executeQuery();
			if (rs.next()) {
				keyGroupManifestActualConflicts.setDeviceTypeHasAnyDevices(true);
			}
		} catch (SQLException e) {
			throw new KLMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				logError(e.getMessage(), e);
			}

		}

		// Check if deviceType is user defined. If id >=10000, user defined
		// devicetype.
		if (Integer.parseInt(summaryManifest.getKeyGroupId()) >= 10000) {
			keyGroupManifestActualConflicts.setDeviceTypeUserDefined(true);
		}

	}

	/**
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @param keyGroupManifestActualConflicts
	 * @throws KLMException
	 */
	private void getClientConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema, ImportConflicts keyGroupManifestActualConflicts) throws KLMException {

		// Same batching as the device type check, but for clients: UUIDs and client names are both
		// quoted with doubled inner quotes and matched against KMT_CLIENT UUID and NAME.
		List<DeviceManifest> clientList = summaryManifest.getClientsList();
		if (clientList != null) {
			int totalCount = clientList.size();

			int i = 0;
			while (i < totalCount) {
				int startRowNum = i;
				int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
				i = endRowNum;

				StringBuffer uuidSb = new StringBuffer();
				StringBuffer nameSb = new StringBuffer();
				for (int j = startRowNum; j < endRowNum; j++) {
					DeviceManifest deviceManifest = clientList.get(j);
					uuidSb.append("'").append(String.valueOf(deviceManifest.getUuid()).replace("'", "''")).append("'");
					nameSb.append("'").append(String.valueOf(deviceManifest.getClientName()).replace("'", "''")).append("'");
					if (j != endRowNum - 1) {
						uuidSb.append(" ,");
						nameSb.append(" ,");
					}

				}
				String tableName = "KMT_CLIENT";
				String tableDataSql = "Select UUID from " + databaseSchema + tableName + " where UUID in (" + uuidSb + ")";
				Statement statement = null;
				ResultSet rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getClientConflicts().addClientId(rs.getString("UUID"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

				tableName = "KMT_CLIENT";
				tableDataSql = "Select NAME from " + databaseSchema + tableName + " where NAME in (" + nameSb + ")";
				statement = null;
				rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getClientConflicts().addClientName(rs.getString("NAME"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

			}
		}

	}

	/**
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @param keyGroupManifestActualConflicts
	 * @throws KLMException
	 */
	private void getDeviceConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema, ImportConflicts keyGroupManifestActualConflicts) throws KLMException {
		// Device UUIDs are matched against KMT_DEVICE.UUID and the manifest's getClientName values
		// against SERIALNO; both lists are quoted with doubled inner quotes, in batches of up to
		// pageCount.
		List<DeviceManifest> deviceList = summaryManifest.getDevicesList();
		if (deviceList != null) {
			int totalCount = deviceList.size();

			int i = 0;

			while (i < totalCount) {
				int startRowNum = i;
				int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
				i = endRowNum;

				StringBuffer uuidSb = new StringBuffer();
				StringBuffer nameSb = new StringBuffer();
				for (int j = startRowNum; j < endRowNum; j++) {
					DeviceManifest deviceManifest = deviceList.get(j);
					uuidSb.append("'").append(String.valueOf(deviceManifest.getUuid()).replace("'", "''")).append("'");
					nameSb.append("'").append(String.valueOf(deviceManifest.getClientName()).replace("'", "''")).append("'");
					if (j != endRowNum - 1) {
						uuidSb.append(" ,");
						nameSb.append(" ,");
					}

				}
				String tableName = "KMT_DEVICE";
				String tableDataSql = "Select UUID from " + databaseSchema + tableName + " where UUID in (" + uuidSb + ")";
				Statement statement = null;
				ResultSet rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getDeviceConflicts().addDeviceId(rs.getString("UUID"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

				tableName = "KMT_DEVICE";
				tableDataSql = "Select SERIALNO from " + databaseSchema + tableName + " where SERIALNO in (" + nameSb + ")";
				statement = null;
				rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getDeviceConflicts().addDeviceName(rs.getString("SERIALNO"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

			}

		}

	}

	/**
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @param keyGroupManifestActualConflicts
	 * @throws KLMException
	 */
	private void getKeyConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema, ImportConflicts keyGroupManifestActualConflicts) throws KLMException {
		// Key UUIDs are looked up in KMT_KEY, while aliases are looked up in KMT_KEYSTR_RN, where
		// DISTINCT reports each clashing alias once even when several rows share it.
		List<KeyManifest> keysList = summaryManifest.getKeysList();
		if (keysList != null) {
			int totalCount = keysList.size();

			int i = 0;

			while (i < totalCount) {
				int startRowNum = i;
				int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
				i = endRowNum;

				StringBuffer uuidSb = new StringBuffer();
				StringBuffer aliasSb = new StringBuffer();
				for (int j = startRowNum; j < endRowNum; j++) {
					KeyManifest keyManifest = keysList.get(j);
					uuidSb.append("'").append(String.valueOf(keyManifest.getUuid()).replace("'", "''")).append("'");
					aliasSb.append("'").append(String.valueOf(keyManifest.getAlias()).replace("'", "''")).append("'");
					if (j != endRowNum - 1) {
						uuidSb.append(" ,");
						aliasSb.append(" ,");
					}

				}
				String tableName = "KMT_KEY";
				String tableDataSql = "Select UUID from " + databaseSchema + tableName + " where UUID in (" + uuidSb + ")";
				Statement statement = null;
				ResultSet rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getKeyConflicts().addKeyId(rs.getString("UUID"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

				tableName = "KMT_KEYSTR_RN";
				tableDataSql = "Select DISTINCT ALIAS from " + databaseSchema + tableName + " where ALIAS in (" + aliasSb + ")";
				statement = null;
				rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getKeyConflicts().addKeyAlias(rs.getString("ALIAS"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

			}
		}

	}

	/**
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @param keyGroupManifestActualConflicts
	 * @throws KLMException
	 */
	private void getCertificateConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema, ImportConflicts keyGroupManifestActualConflicts)
			throws KLMException {

		// Certificate UUIDs are looked up in KMT_CERT and aliases in KMT_CERTSTR_RN; without
		// DISTINCT, an alias held by several rows is added once per row.
		List<CertificateManifest> certList = summaryManifest.getCertificatesList();
		if (certList != null) {
			int totalCount = certList.size();

			int i = 0;

			while (i < totalCount) {
				int startRowNum = i;
				int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
				i = endRowNum;

				StringBuffer uuidSb = new StringBuffer();
				StringBuffer aliasSb = new StringBuffer();
				for (int j = startRowNum; j < endRowNum; j++) {
					CertificateManifest certManifest = certList.get(j);
					uuidSb.append("'").append(String.valueOf(certManifest.getUuid()).replace("'", "''")).append("'");
					aliasSb.append("'").append(String.valueOf(certManifest.getAlias()).replace("'", "''")).append("'");
					if (j != endRowNum - 1) {
						uuidSb.append(" ,");
						aliasSb.append(" ,");
					}

				}
				String tableName = "KMT_CERT";
				String tableDataSql = "Select UUID from " + databaseSchema + tableName + " where UUID in (" + uuidSb + ")";
				Statement statement = null;
				ResultSet rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getCertificateConflicts().addCertificateId(rs.getString("UUID"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

				tableName = "KMT_CERTSTR_RN";
				tableDataSql = "Select ALIAS from " + databaseSchema + tableName + " where ALIAS in (" + aliasSb + ")";
				statement = null;
				rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getCertificateConflicts().addCertificateAlias(rs.getString("ALIAS"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

			}
		}

	}

	/**
	 * @param summaryManifest
	 * @param conn
	 * @param databaseSchema
	 * @param keyGroupManifestActualConflicts
	 * @throws KLMException
	 */
	private void getLTOKeyGroupConflicts(SummaryManifest summaryManifest, Connection conn, String databaseSchema, ImportConflicts keyGroupManifestActualConflicts) throws KLMException {

		// Key group UUIDs and names are both matched in KMT_GROUP, on UUID and on GROUPNAME.
		List<KeyGroupManifest> keysList = summaryManifest.getKeyGroupsList();
		if (keysList != null) {
			int totalCount = keysList.size();

			int i = 0;

			while (i < totalCount) {
				int startRowNum = i;
				int endRowNum = startRowNum + pageCount > totalCount ? totalCount : startRowNum + pageCount;
				i = endRowNum;

				StringBuffer uuidSb = new StringBuffer();
				StringBuffer nameSb = new StringBuffer();
				for (int j = startRowNum; j < endRowNum; j++) {
					KeyGroupManifest keyManifest = keysList.get(j);
					uuidSb.append("'").append(String.valueOf(keyManifest.getUuid()).replace("'", "''")).append("'");
					nameSb.append("'").append(String.valueOf(keyManifest.getName()).replace("'", "''")).append("'");
					if (j != endRowNum - 1) {
						uuidSb.append(" ,");
						nameSb.append(" ,");
					}

				}
				String tableName = "KMT_GROUP";
				String tableDataSql = "Select UUID from " + databaseSchema + tableName + " where UUID in (" + uuidSb + ")";
				Statement statement = null;
				ResultSet rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getKeyGroupConflicts().addKeyGroupId(rs.getString("UUID"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

				// The table name set for the UUID query is reused for the name query.
				tableDataSql = "Select GROUPNAME from " + databaseSchema + tableName + " where GROUPNAME in (" + nameSb + ")";
				statement = null;
				rs = null;
				try {
					statement = conn.createStatement();
					rs = statement.executeQuery(tableDataSql);

					while (rs.next()) {
						keyGroupManifestActualConflicts.getKeyGroupConflicts().addKeyGroupName(rs.getString("GROUPNAME"));
					}
				} catch (SQLException e) {
					throw new KLMException(e);
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						logError(e.getMessage(), e);
					}

				}

			}
		}

	}

	/**
	 * For each request element, rebuilds a ChangeSetRecordHolder from its "referencedObjectMap"
	 * object and asks it for delete conflicts on a connection from ConnectionFactory; only
	 * non-null conflicts are collected. Every element must be a JSON object, or the cast fails.
	 */
	public DeleteConflicts getDeleteImportConflicts(JSONArray reqBody) throws KLMException {
		DeleteConflicts deleteConflicts = new DeleteConflicts();

		Connection conn = null;
		String databaseSchema = null;
		if (conn == null) {
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		for (int i = 0; i < reqBody.size(); i++) {
			JSONObject jsonObj = (JSONObject) reqBody.get(i);
			String uuid = (String) jsonObj.get("uuid");

			ChangeSetRecordHolder csRecordholder = ChangeSetRecordHolder.getObjectFromJSONObject((JSONObject) jsonObj.get("referencedObjectMap"));
			Conflict conflict = csRecordholder.getDeleteConflictDetails(conn);
			log("conflict=" + conflict);
			if (conflict != null) {
				deleteConflicts.add(conflict);
			}
		}
		return deleteConflicts;
	}

	/**
	 * Turns a section body into table name to select statement, one table per line. A line split
	 * by "|" into several segments, each "columns,table,condition", builds nested IN subqueries
	 * keyed by the first segment's table. One segment with three or more fields gives "select f0
	 * from f1 where f2 = ?"; a shorter one gives "select * from" plus the line, keyed by its first
	 * field. A later line for the same table replaces an earlier one.
	 */
	public static Map<String, String> parseStatements(String statements) {

		Map<String, String> statementsList = new HashMap<String, String>();

		String[] arrStmts = statements.split("\\n");
		// Counts the subqueries left open by middle segments, so the right number of closing
		// brackets can be added after the last segment.
		int closingBracket = 0;

		for (String stmts : arrStmts) {

			String[] stmts2 = stmts.split("\\|");
			String query = "";
			String tableName = "";

			if (stmts2.length >= 2) {

				for (int i = 0; i < stmts2.length; i++) {

					String[] tokens = stmts2[i].split(",");

					if (query.isEmpty()) {
						// Example: "*,A,X|Y,B,Z|W,C,V" yields "select * from A where X in ( select
						// Y from B where Z  in ( select W from C where V= ? ))": the first segment
						// opens the query, the middle one adds an open subquery, the last closes
						// its own with "= ? )", and the loop below adds the one remaining bracket.
						query = query + "select " + tokens[0] + " from " + tokens[1] + " where " + tokens[2];
						tableName = tokens[1];

					} else {
						if ((i + 1) == stmts2.length)
							query = query + " in ( select " + tokens[0] + " from " + tokens[1] + " where " + tokens[2] + "= ? )";
						else {
							query = query + " in ( select " + tokens[0] + " from " + tokens[1] + " where " + tokens[2] + " ";
							closingBracket++;
						}
					}
				}

				for (int j = 0; j < closingBracket; j++) {
					query = query + ")";

				}
				// Reset per line, so brackets counted for one line never spill into the next.
				closingBracket = 0;
				statementsList.put(tableName, query);
			} else {

				String[] tokens = stmts2[0].split(",");
				if (tokens.length > 2)
					statementsList.put(tokens[1], "select " + tokens[0] + " from " + tokens[1] + " where " + tokens[2] + " = ?");
				else
					statementsList.put(tokens[0], "select * from " + stmts2[0]);

			}

		}

		// Order every query by the first two columns of its table.
		Set<String> tableNames = statementsList.keySet();

		// A put on an existing key only replaces the value, so the key set being iterated is not
		// changed structurally and the loop stays valid.
		for (String tableName : tableNames) {
			TableNameDetails tableNameDetails = mapTables.get(tableName);
			String columnNames = null;
			try {

				// A throwaway row object is built reflectively just to read its column list; if it
				// cannot be created, the statement stays unordered.
				Object obj = tableNameDetails.getRowClass().newInstance();
				List<TableColumnDetails> columnDetails = JAXBHelper.getAllTableColumnDetails(obj);

				// Use the first 2 columns in the ORDER BY
				columnNames = columnDetails.get(0).getColumnName() + ",";
				columnNames = columnNames + columnDetails.get(1).getColumnName();

			} catch (IllegalAccessException | InstantiationException e) {
				// the query is left unordered
			}
			if (columnNames != null) {
				String sql = statementsList.get(tableName);
				sql = sql + " ORDER BY " + columnNames;
				statementsList.put(tableName, sql);
			}

		}

		return statementsList;

	}

	/**
	 * Reads tablerelation.properties from this class's package path through its class loader, or
	 * the system loader when that is null, inside doPrivileged. readLine strips "\r\n" as well as
	 * "\n", and the joined text is split at runs of blank lines; a line holding only spaces does
	 * not count as blank. Entries overwrite earlier ones of the same name.
	 */
	public static Map<String, String> loadTableRelations() {

		final String PROPERTIES_FILE = "com.ibm.sklm.server.export.tablerelation";

		final String resName = PROPERTIES_FILE.replace('.', '/') + ".properties";
		InputStream stream = (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				Class c = DBExportImport.class;

				ClassLoader loader = (c == null ? null : c.getClassLoader());
				if (loader != null) {
					debug.trace("klmapi", CLASS_NAME, "getDefaultPolicy", "loadPermBundle loader is not null");

					return loader.getResourceAsStream(resName);
				}
				debug.trace("klmapi", CLASS_NAME, "getDefaultPolicy", "loadPermBundle loader is  null");

				return ClassLoader.getSystemResourceAsStream(resName);
			}
		});

		String tableRelationStr = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line gets its own "\n", so a blank line shows up as two or more newlines
				// in a row for the splitter.
				tableRelationStr += line + "\n";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Sections are separated by blank lines; the first line of a section is its name.
		Pattern p = Pattern.compile("\\n[\\n]+");
		String[] strs = p.split(tableRelationStr);
		for (String str : strs) {

			String[] stmts = str.split("\\n", 2);
			// A section with only its name line is dropped.
			if (stmts.length == 2) {
				tableRelationMap.put(stmts[0].trim(), stmts[1].trim());
			}

		}

		return tableRelationMap;
	}

	/**
	 * Each section name here has to exist in the resource; the eleven statement maps are rebuilt
	 * from scratch on every getInstance call.
	 */
	private static void loadDefaultTablesMap() {

		certificateStmts = parseStatements(tableRelationMap.get("Certificates"));
		clientStmts = parseStatements(tableRelationMap.get("Client"));
		devicesStmts = parseStatements(tableRelationMap.get("Devices"));
		keysStmts = parseStatements(tableRelationMap.get("Keys"));
		kmipCertificateAttrStmts = parseStatements(tableRelationMap.get("KMIP certificate attributes"));
		kmipCommonAttrStmts = parseStatements(tableRelationMap.get("KMIP Managed Attributes"));
		kmtGroupsStmts = parseStatements(tableRelationMap.get("Key groups"));
		opaqueObjectStmts = parseStatements(tableRelationMap.get("OPAQUE"));
		secretDataStmts = parseStatements(tableRelationMap.get("Secret"));
		masterDataStmts = parseStatements(tableRelationMap.get("Master tables"));
		metaDataStmts = parseStatements(tableRelationMap.get("Metadata tables"));

	}

	/**
	 * Full restore. Applies the config overrides, then, unless RestoreStatus already holds
	 * "Completed DB restore", extracts the archive and restores master, metadata and other tables,
	 * then the default device groups, then any other device group folder, and finally records
	 * completion. Each device group runs in its own DeviceGroupImportThread following
	 * sequenceOfRestorev26.
	 */
	public void importDatabase(Connection conn, String importDir, String importFile, String databaseSchema, boolean standalone) throws KLMException {

		File dbexportDir = createTempDirectory(importDir, "dbfiles");

		restoreStatus = RestoreStatus.getInstance();

		// Stays set on the shared instance for later imports too.
		isStandalone = standalone;

		Config config = TKLMUtil.getConfig(true);

		String tableThreadsStr = (String) config.get(tableThreads);
		String deviceGroupThreadsStr = (String) config.get(deviceGroupThreads);
		String batchSizeStr = (String) config.get(batchSize);

		// The overrides write static fields of the trackers and ImportFileThread, so they stay in
		// force for later imports in the same process; zero, negative or unparsable values leave
		// the current value.
		if (tableThreadsStr != null) {
			int tempTableThreads = 0;
			try {
				tempTableThreads = Integer.parseInt(tableThreadsStr);
			} catch (NumberFormatException e) {
				// keep the default
			}

			if (tempTableThreads > 0) {
				ImportStatusTracker.numberOfThreads = tempTableThreads;
			}
		}
		if (deviceGroupThreadsStr != null) {
			int tempdeviceGroupThreads = 0;
			try {
				tempdeviceGroupThreads = Integer.parseInt(deviceGroupThreadsStr);
			} catch (NumberFormatException e) {
				// keep the default
			}
			if (tempdeviceGroupThreads > 0) {
				DeviceGroupImportStatusTracker.numberOfThreads = tempdeviceGroupThreads;
			}
		}

		if (batchSizeStr != null) {
			int tempBatchSize = 0;
			try {
				tempBatchSize = Integer.parseInt(batchSizeStr);
			} catch (NumberFormatException e) {
				// keep the default
			}
			if (tempBatchSize > 0) {
				ImportFileThread.insertBatchSize = tempBatchSize;
			}
		}

		// Outside standalone mode the passed connection is closed here, and each file import takes
		// its own from ConnectionFactory; in standalone mode it stays open and is shared.
		if (conn != null && !isStandalone)
			try {
				conn.close();
			} catch (SQLException e) {
				// do nothing
			}

		try {
			// A restore that already finished returns at once, after only the temporary folder has
			// been created.
			if (restoreStatus.isExists("Completed DB restore")) {
				return;
			}

			restoreStatus.updateStatusFile("Started DB restore");

			// Read contents of db archive and get all the file paths created.

			List<String> allFiles = JarFileUtils.readDBArchive(dbexportDir.getAbsolutePath(), importFile);

			List<String> masterData = getFilesForCategory(allFiles, "master");

			String enableAuthorizationRestoreStr = (String) config.get(AUTHORIZATION_RESTORE);
			Boolean enableAuthorizationRestore = false;
			if (enableAuthorizationRestoreStr != null) {

				// new Boolean(String) is true only for "true" in any letter case; any other value
				// keeps KMT_APP tables out of every phase below.
				enableAuthorizationRestore = new Boolean(enableAuthorizationRestoreStr);
			}

			// Each line of the "Master tables" section is used whole as a table name, so those
			// lines must be plain table names; the same holds for "Metadata tables".
			String[] stmts = tableRelationMap.get("Master tables").split("\\n");

			// One tracker is shared by the master, metadata and other-table phases, so they all
			// respect the same thread cap.
			ImportStatusTracker importStatusTracker = new ImportStatusTracker();

			for (String table : stmts) {

				// Tables with the KMT_APP prefix are restored only when
				// authorization restore is enabled
				if (!enableAuthorizationRestore && table.startsWith("KMT_APP")) {
					continue;
				}

				try {
					insertFilesDataToTable(masterData, mapTables, "", conn, table, importStatusTracker);
				} catch (SQLException e1) {
					throw new KLMException(e1);
				}

				// Master tables load one at a time: the wait after each table means a table starts
				// only after all files of the previous one are done, in the order the section
				// lists them.
				while (!importStatusTracker.isProcessingComplete()) {
					try {
						Thread.sleep(threadSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				log("Table complete" + table);
			}

			// Meta data

			List<String> metaData = getFilesForCategory(allFiles, "metadata");

			stmts = tableRelationMap.get("Metadata tables").split("\\n");

			// Metadata tables are started without waiting between tables, as are the other tables
			// below, so their files run in parallel up to the tracker's cap; the single wait after
			// the other tables covers both phases.
			for (String table : stmts) {
				// Tables with the KMT_APP prefix are restored only when
				// authorization restore is enabled

				if (!enableAuthorizationRestore && table.startsWith("KMT_APP")) {
					continue;
				}

				try {
					insertFilesDataToTable(metaData, mapTables, "", conn, table, importStatusTracker);
				} catch (SQLException e1) {
					throw new KLMException(e1);
				}
				log("Table complete" + table);
			}

			// otherdata

			List<String> otherData = getFilesForCategory(allFiles, "otherdata");

			stmts = tableRelationMap.get("Other tables").split("\\n");

			for (String table : stmts) {

				// The KMT_APP test looks at the whole "table,statement" line, which starts with
				// the table name.
				if (!enableAuthorizationRestore && table.startsWith("KMT_APP")) {
					continue;
				}

				// The table name is the first comma-separated field of the line.
				table = table.split(",")[0];

				try {
					insertFilesDataToTable(otherData, mapTables, "", conn, table, importStatusTracker);
				} catch (SQLException e1) {
					throw new KLMException(e1);
				}
				log("Table complete" + table);
			}

			while (!importStatusTracker.isProcessingComplete()) {
				try {
					Thread.sleep(threadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Restore the default device groups in threads.

			DeviceGroupImportStatusTracker deviceGroupImportStatusTracker = new DeviceGroupImportStatusTracker();

			// Default groups start in defaultDeviceGroups order, no more at once than
			// DeviceGroupImportStatusTracker allows; groups RestoreStatus marks complete are
			// skipped.
			for (String deviceGroupName : defaultDeviceGroups) {

				if (restoreStatus.isExists("Completed " + deviceGroupName + " Device Group")) {
					// Means the device group has been restored, skip the
					// restore of the group.
					continue;
				}

				while (!deviceGroupImportStatusTracker.canStartNewThread()) {
					try {
						Thread.sleep(threadSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The group's files are those under a folder named after the group, matching
				// exportDatabase, which writes them to devicegroups/<device type name>.
				DeviceGroupImportThread deviceGroupImportThread = new DeviceGroupImportThread(conn, getFilesForCategory(allFiles, deviceGroupName), mapTables, databaseSchema, false, null,
						sequenceOfRestorev26, isStandalone, deviceGroupName);
				deviceGroupImportStatusTracker.registerThread(deviceGroupImportThread);
				deviceGroupImportThread.start();

				log("Device complete" + deviceGroupName);
			}

			// All default groups finish before the remaining groups start.
			while (!deviceGroupImportStatusTracker.isProcessingComplete()) {
				try {
					Thread.sleep(threadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The remaining groups are the folder names under devicegroups minus the default
			// names; the folder exists only if the archive brought it.
			File deviceGroupsDir = new File(dbexportDir.getAbsolutePath() + File.separator + "devicegroups");

			if (deviceGroupsDir.exists()) {
				ArrayList<String> deviceGroupNames = new ArrayList<String>();
				deviceGroupNames.addAll(Arrays.asList(deviceGroupsDir.list()));
				deviceGroupNames.removeAll(defaultDeviceGroups);
				for (String deviceGroupName : deviceGroupNames) {

					if (restoreStatus.isExists("Completed " + deviceGroupName + "  Device Group")) {
						// Means the device group has been restored, skip the
						// restore of the group.
						continue;
					}

					while (!deviceGroupImportStatusTracker.canStartNewThread()) {
						try {
							Thread.sleep(threadSleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Import files for the device group specified.
					DeviceGroupImportThread deviceGroupImportThread = new DeviceGroupImportThread(conn, getFilesForCategory(allFiles, deviceGroupName), mapTables, databaseSchema, false,
							null, sequenceOfRestorev26, isStandalone, deviceGroupName);
					deviceGroupImportStatusTracker.registerThread(deviceGroupImportThread);
					deviceGroupImportThread.start();
					log("Device complete" + deviceGroupName);

				}
			}

			while (!deviceGroupImportStatusTracker.isProcessingComplete()) {
				try {
					Thread.sleep(threadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Written only after every phase has finished, so the early return at the top takes
			// effect only on runs after a complete restore.
			restoreStatus.updateStatusFile("Completed DB restore");
			log("Successsful restore");

		} catch (KLMException e) {
			throw e;
		}

	}

	/**
	 * Full backup export into dbexportDir, which must already exist. Each device type row gets its
	 * own folder under devicegroups, filled in backup mode with no keys, so no row modifiers apply
	 * and the KMIP attribute tables are left out. Master, other and metadata tables follow at the
	 * top level, and the method returns only after every page thread has finished.
	 */
	public List<String> exportDatabase(String databaseSchema, File dbexportDir, Connection conn) throws KLMException {

		// Get all the distinct deviceTypes
		ResultSet rs = null;
		Statement st = null;

		ArrayList<KLMDeviceType> devTypes = new ArrayList<KLMDeviceType>();
		try {
			st = conn.createStatement();
			// Device types are read straight from KMT_DEVICE_TYPE, without the schema prefix.
			rs = st.executeQuery("Select * from KMT_DEVICE_TYPE");
			devTypes = processResultSet(rs);
		} catch (SQLException e) {
			throw new KLMException(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		// The export threads add to this list concurrently.
		List<String> filePaths = Collections.synchronizedList(new ArrayList<String>());
		SKLMDB sklmdb = new SKLMDB();
		Map<String, TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetailsMap(sklmdb);

		// One tracker covers every category, so the thread cap applies across device groups and
		// master, other and metadata tables alike.
		ExportStatusTracker exportStatusTracker = new ExportStatusTracker();

		// Create a folder for deviceType
		File deviceGroupsFolder = new File(dbexportDir.getAbsolutePath() + File.separator + "devicegroups");
		deviceGroupsFolder.mkdir();
		// For each devicetype export in threads
		for (KLMDeviceType deviceType : devTypes) {

			try {
				// Create files for devicetype
				File deviceGroupFolder = new File(deviceGroupsFolder.getAbsolutePath() + File.separator + deviceType.getName());
				// The device type name becomes the folder name, which importDatabase later matches
				// as a category when it selects the group's files.
				deviceGroupFolder.mkdir();
				try {
					// With isBackup true the key arguments are not read by any of the category
					// exports, so null is passed for both.
					exportDevicesForDeviceTypes(deviceGroupFolder, conn, filePaths, exportStatusTracker, databaseSchema, tableNames, deviceType, null, null, true);
				} catch (Exception e) {
					exportStatusTracker.printStatus();
					throw new KLMException(e);
				}

			} catch (KLMException e) {
				exportStatusTracker.printStatus();
				throw e;
			}
		}

		// Master Data export
		try {
			exportMasterData(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames);
		} catch (KLMException e) {
			exportStatusTracker.printStatus();
			throw new KLMException(e);
		}

		// Other Data export
		try {
			exportOtherData(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames);
		} catch (KLMException e) {
			exportStatusTracker.printStatus();
			throw new KLMException(e);
		}

		try {
			exportMetaData(dbexportDir, conn, filePaths, exportStatusTracker, databaseSchema, tableNames);
			// Polls until every thread started above has finished; an interrupt here ends the
			// export with KLMException, unlike the other wait loops.
			while (!exportStatusTracker.isProcessingComplete()) {
				try {
					Thread.sleep(threadSleepTime);
				} catch (InterruptedException e) {
					exportStatusTracker.printStatus();
					throw new KLMException(e);
				}
			}
		} catch (KLMException e) {
			exportStatusTracker.printStatus();
			throw new KLMException(e);
		}

		return filePaths;

	}

	/**
	 * Maps six columns of each KMT_DEVICE_TYPE row to a KLMDeviceType; on SQLException the rows
	 * read so far are returned.
	 */
	private ArrayList<KLMDeviceType> processResultSet(ResultSet rs) {
		ArrayList<KLMDeviceType> klmDeviceTypes = new ArrayList<KLMDeviceType>();
		try {
			while (rs.next()) {
				KLMDeviceType deviceType = new KLMDeviceType();
				deviceType.setInstanceId(rs.getInt("UUID"));
				deviceType.setBaseDeviceFamily(rs.getInt("BASE_FAMILY_ID"));
				deviceType.setName(rs.getString("NAME"));
				deviceType.setRoleName(rs.getString("ROLE_NAME"));
				deviceType.setVersion(rs.getInt("VERSION"));
				deviceType.setDeviceGroupTypeName(rs.getString("DEVICE_GROUP_TYPE"));
				klmDeviceTypes.add(deviceType);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return klmDeviceTypes;
	}

}
