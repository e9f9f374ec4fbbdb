/*
 * Copies the key-manager database to and from a directory of per-table XML files bundled in one
 * archive, with a version-specific IMigrationHandler choosing the tables, their order and
 * per-table data handlers. Backup pages each table out to TablePageThreadV2V workers, then
 * archives the files and deletes the loose copies. Restore unpacks the archive and loads master
 * data. It then loads each table's default, template and numbered page files, the last through
 * RestorePageThread workers, committing per table and recording progress in RestoreStatusV2V so
 * that a rerun resumes. For older sources it then builds client device groups and exports
 * scheduler tasks. Static configuration and the timestamp mode are shared by every caller.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.IDBBackupV2V;
import com.ibm.sklm.server.migrate.v2v.backup.BackupStatus;
import com.ibm.sklm.server.migrate.v2v.backup.MigrationConfigPropertiesV2V;
import com.ibm.sklm.server.migrate.v2v.backup.MigrationConfigV2V;
import com.ibm.sklm.server.migrate.v2v.backup.MigrationHandlerFactory;
import com.ibm.sklm.server.migrate.v2v.backup.RestoreStatusV2V;
import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.ProductVersion;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The private constructor and the eager dbBackup instance make every caller share the static
 * fields below, including the timestamp mode, the log detail flag and the page sizes that restore
 * and backup overwrite from configuration.
 */
public class DBBackupV2V implements MigrationConfigPropertiesV2V, Constants,
		IDBBackupV2V {
	private static final String SCHEDULED_TASKS_TXT = "scheduledTasks.txt";

	/**
	 * Rows per backup page; each page becomes one file named after the table plus its starting
	 * row, e.g. rows 100000 to 199999 of KMT_KEY go to KMT_KEY100000.xml.
	 */
	private static int pageCount = 100000;

	/**
	 * Static default that restoreDatabase replaces with BATCH_SIZE when that parses to a positive
	 * number; an unparsable or non-positive value leaves the previous value in place.
	 */
	private static int batchSize = 5000;

	private static final String CLASS_NAME = DBBackupV2V.class.getName();

	private static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Created at class load; getInstance always returns this same object.
	 */
	private static DBBackupV2V dbBackup = new DBBackupV2V();

	/**
	 * Set by skipTimestampChanges(version) during restore and read by processTablerows,
	 * updateLastModifiedTime and each RestorePageThread; a null or blank version leaves whatever
	 * value an earlier restore set.
	 */
	private static Boolean skipTimestampChanges = false;

	public static File directory;

	/**
	 * Refreshed by getInstance and read by getLocalConnection, so a connection cannot be opened
	 * through this class until getInstance has run at least once.
	 */
	public static MigrationConfigV2V migrationConfig;

	/**
	 * Gates console output in log; processTablerows turns it off unless the log level is ALL and
	 * sets it back to true when it finishes.
	 */
	private static boolean details = true;

	/**
	 * Instance default read by processTablerows; restoreDatabase replaces it with LOG_LEVEL when
	 * that property is present.
	 */
	private String logLevel = "MIN";

	/**
	 * Filled with a fixed set of table names at the start of every restoreDatabase call; tables in
	 * it keep null lastupdatetimestamp values instead of receiving the restore time. It must be
	 * populated before loadMasterData or the template path runs, because updateLastModifiedTime
	 * dereferences it.
	 */
	Map<String, String> lastUpdateTimestampIgnoreTables;

	private DBBackupV2V() {

	}

	/**
	 * Reloads the static migration configuration on every call before returning the shared
	 * instance, so the configuration read later by the connection code is current.
	 */
	public static DBBackupV2V getInstance() {
		migrationConfig = MigrationConfigV2V.getInstance();
		return dbBackup;
	}

	/**
	 * Every message goes to the debug trace; it is echoed to standard output only while details is
	 * true.
	 */
	public static void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
		if (details) {
			System.out.println(txt);
		}
	}

	private static void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
		System.out.println(txt + " " + th);
	}

	/**
	 * Prefixing a random UUID keeps repeated backups or restores under the same root from sharing
	 * a directory, giving a name like <uuid>_dbfiles. mkdir creates only the final level, so
	 * rootDirPath must already exist, and the File is returned whether or not creation succeeded.
	 */
	public static File createTempDirectory(String rootDirPath, String dirName) {
		UUID uuid = UUID.randomUUID();
		String dirFullPath = rootDirPath + File.separator + uuid + "_"
				+ dirName;
		File f = new File(dirFullPath);
		f.mkdir();
		return f;
	}

	/**
	 * Standalone entry point: backs up the configured database into BACKUP_DIR, or into the
	 * working directory when that property is absent, under the base name backupFile, and prints
	 * the archive name.
	 */
	public static void main(String[] args) throws KLMException {
		MigrationConfigV2V migrationConfig = MigrationConfigV2V.getInstance();

		String backupdir = migrationConfig.getProperty("BACKUP_DIR");
		if (backupdir == null) {
			backupdir = System.getProperty("user.dir");
		}
		String backupFile = "backupFile";

		System.out.println(getInstance()
				.backupDatabase(backupdir, backupFile, true));
	}

	/**
	 * Defaults to standalone mode, where the connection is built from the DB_* migration
	 * properties.
	 */
	@Override
	public void restoreDatabase(String restoreDir, String restoreFile,
			String klmVersion) throws KLMException {
		restoreDatabase(restoreDir, restoreFile, klmVersion, true);
	}

	/**
	 * Rows removed per DELETE in deleteDataFromtables; the statement's FETCH FIRST clause limits
	 * each pass to this many rows.
	 */
	private int deleteBatch = 50000;

	public static final String COLUMN_MEMSEQNO = "MEMSEQNO";

	public static final String COLUMN_SRNO = "SRNO";

	public static final String COLUMN_ID = "ID";

	private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";

	/**
	 * Empties every table that the handler for klmVersion restores, in reverse restore order, so
	 * the database can receive a fresh restore. Standalone mode opens its own connection and
	 * qualifies tables with DB_SCHEMA (default tklmdb2); otherwise it uses the server's connection
	 * with unqualified names.
	 */
	@Override
	public void deleteDataFromTables(String restoreDir, String restoreFile,
			String klmVersion, boolean isStandalone) throws KLMException {

		String databaseSchema = null;
		Connection conn = null;
		try {
			// ConnectionFactory access is opened only while the connection is obtained; the
			// finally block restricts it again even if getting the connection throws.
			ConnectionFactory.restrictAccess = false;
			if (isStandalone) {
				conn = getLocalConnection();

				databaseSchema = MigrationConfigV2V.getInstance().getProperty(
						"DB_SCHEMA");
				if (databaseSchema == null || databaseSchema.equalsIgnoreCase("")) {
					databaseSchema = "tklmdb2";
				}
				// The trailing dot lets later SQL concatenate schema and table name directly, e.g.
				// tklmdb2.KMT_KEY; the empty string in the other branch leaves names unqualified.
				databaseSchema = databaseSchema + ".";

			} else {
				conn = ConnectionFactory.getInstance().getConnection();
				databaseSchema = "";
			}

		} finally {
			ConnectionFactory.restrictAccess = true;
		}
		log("Conn=" + conn);
		IMigrationHandler migrationHandler = null;
		migrationHandler = MigrationHandlerFactory
				.getMigrationHandler(klmVersion);

		// The handler is looked up before any deletion, so an unsupported version fails without
		// touching data.
		if (migrationHandler == null) {
			throw new KLMException("Migration not handled for the KLM Version="
					+ klmVersion);
		}

		try {

			deleteDataFromtables(conn, databaseSchema, migrationHandler);

		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
					logError(e.getMessage(), e);
				}
			}

		}

	}

	/**
	 * Restores an archive produced by backupDatabase. Progress is recorded in RestoreStatusV2V
	 * after master data, after each page file, after post-processing and after each table, so a
	 * rerun skips finished work. Each table runs in its own transaction, committed before its
	 * completion mark is written.
	 */
	@Override
	public void restoreDatabase(String restoreDir, String restoreFile,
			String klmVersion, boolean isStandalone) throws KLMException {

		// Tables listed here keep missing lastupdatetimestamp values as they are; every other
		// table gets the restore time filled in for rows that lack one.
		lastUpdateTimestampIgnoreTables = new HashMap<String, String>();
		lastUpdateTimestampIgnoreTables.put("KMT_SCH_TREG", "KMT_SCH_TREG");
		lastUpdateTimestampIgnoreTables.put("KMT_SCH_LMGR", "KMT_SCH_LMGR");
		lastUpdateTimestampIgnoreTables.put("KMT_KEY", "KMT_KEY");
		lastUpdateTimestampIgnoreTables.put("KMT_CERT", "KMT_CERT");
		lastUpdateTimestampIgnoreTables.put("KMT_SCH_TASK", "KMT_SCH_TASK");
		lastUpdateTimestampIgnoreTables.put("KMT_SCH_LMPR", "KMT_SCH_LMPR");
		lastUpdateTimestampIgnoreTables.put("KMT_KMIP_OBJECT_OPAQUE",
				"KMT_KMIP_OBJECT_OPAQUE");
		lastUpdateTimestampIgnoreTables.put("KMT_KMIP_OBJECT_TEMPLATE",
				"KMT_KMIP_OBJECT_TEMPLATE");
		lastUpdateTimestampIgnoreTables.put("KMT_KMIP_OBJECT_TEMPLATE_BODY",
				"KMT_KMIP_OBJECT_TEMPLATE_BODY");
		lastUpdateTimestampIgnoreTables.put("KMT_KMIP_OBJECT_SECRET_DATA",
				"KMT_KMIP_OBJECT_SECRET_DATA");
		lastUpdateTimestampIgnoreTables.put("KMT_OBJECT_CLIENT_RN",
				"KMT_OBJECT_CLIENT_RN");
		lastUpdateTimestampIgnoreTables.put("KMT_KEY_GROUPS",
				"KMT_KEY_GROUPS");
		lastUpdateTimestampIgnoreTables.put("KMT_CFGT_INSTDETAILS",
				"KMT_CFGT_INSTDETAILS");
		lastUpdateTimestampIgnoreTables.put("KMT_KMIP_WRAPDATA",
				"KMT_KMIP_WRAPDATA");

		// The archive is unpacked into a fresh <uuid>_dbfiles directory; processDataForTable
		// relies on that _dbfiles suffix to build per-file resume keys.
		File dbbackupDir = createTempDirectory(restoreDir, "dbfiles");
		List<String> allFiles = JarFileUtils.readDBArchive(
				dbbackupDir.getAbsolutePath(), restoreFile);

		SKLMDB sklmdb = new SKLMDB();

		List<TableNameDetails> tableNames = JAXBHelper
				.getAllTableNameDetails(sklmdb);

		// Indexes the schema model by table name so the handler's restore order, given as names,
		// can be resolved to row and field details.
		Map<String, TableNameDetails> mapTables = getMapofTables(tableNames);

		String databaseSchema = null;
		Connection conn = null;
		try {
			ConnectionFactory.restrictAccess = false;

			if (isStandalone) {
				conn = getLocalConnection();

				databaseSchema = MigrationConfigV2V.getInstance().getProperty(
						"DB_SCHEMA");

				if (databaseSchema == null || databaseSchema.equalsIgnoreCase("")) {
					databaseSchema = "tklmdb2";
				}
				databaseSchema = databaseSchema + ".";

			} else {
				conn = ConnectionFactory.getInstance().getConnection();
				databaseSchema = "";
			}
		} finally {
			ConnectionFactory.restrictAccess = true;
		}

		log("Conn=" + conn);
		IMigrationHandler migrationHandler = null;
		migrationHandler = MigrationHandlerFactory
				.getMigrationHandler(klmVersion);

		if (migrationHandler == null) {
			throw new KLMException("Migration not handled for the KLM Version="
					+ klmVersion);
		}
		// Must run before any rows are loaded, because it fixes how timestamps are converted for
		// the whole restore, including master data.
		skipTimestampChanges(klmVersion);

		RestoreStatusTracker restoreStatusTracker = null;

		RestoreStatusV2V restoreStatusV2V = RestoreStatusV2V.getInstance();

		String restoreThreadsStr = MigrationConfigV2V.getInstance().getProperty(
				"THREAD_NUMBER");

		String batchSizeStr = MigrationConfigV2V.getInstance()
				.getProperty("BATCH_SIZE");
		String logLevel = MigrationConfigV2V.getInstance().getProperty(
				"LOG_LEVEL");
		if (logLevel != null) {
			this.logLevel = logLevel;
		}

		// A BATCH_SIZE that is not a positive integer is ignored rather than failing the restore.
		if (batchSizeStr != null) {
			int tmpBatch = 0;
			try {
				tmpBatch = Integer.parseInt(batchSizeStr);
			} catch (NumberFormatException e) {
			}
			if (tmpBatch > 0) {
				batchSize = tmpBatch;
			}
		}

		// THREAD_NUMBER caps the number of concurrent RestorePageThread workers; missing,
		// unparsable or non-positive values fall back to the tracker's default constructor.
		if (restoreThreadsStr != null) {
			int restoreThreads = 0;
			try {
				restoreThreads = Integer.parseInt(restoreThreadsStr);
			} catch (NumberFormatException e) {
			}
			if (restoreThreads > 0) {
				restoreStatusTracker = new RestoreStatusTracker(restoreThreads);
			} else {
				restoreStatusTracker = new RestoreStatusTracker();
			}
		} else {
			restoreStatusTracker = new RestoreStatusTracker();
		}

		try {

			// Master table needs to be loaded first completely
			if (!restoreStatusV2V.isMasterDataComplete()) {
				restoreStatusV2V
						.updateStatusFile("Started master data restore");
				// Master data loads in the connection's existing commit mode, before autocommit is
				// switched off, and is marked complete only after every master table has been
				// inserted; a failure part way leaves the mark unset, so the next run reloads it.
				loadMasterData(conn, databaseSchema, mapTables, migrationHandler);
				restoreStatusV2V.updateStatusFileForMasterData();
			}

			// From here on rows go into per-table transactions; the commit after each table is
			// what makes it safe to write the table-complete mark.
			conn.setAutoCommit(false);

			for (String tableName : migrationHandler
					.getVersionSpecificRestoreTablesOrder()) {
				// Resume point: a table recorded as complete by an earlier run is not touched
				// again.
				if (restoreStatusV2V.isTableComplete(tableName)) {
					continue;
				}

				// Every name in the handler's order is expected to exist in the schema model; an
				// unknown name would leave tableNameDetails null.
				TableNameDetails tableNameDetails = mapTables.get(tableName);

				log("Table Name=" + tableName);
				log("Table Name Class=" + tableNameDetails.getJavaFieldName());

				// Skipped tables are recorded through updateStatus but not marked complete in
				// RestoreStatusV2V, so a rerun evaluates them again.
				if (migrationHandler.skipTable(tableName)) {
					log("Skipping table " + tableName);
					updateStatus(tableName);
					continue;
				}

				// The handler supplies table-specific pre- and post-processing and may consume
				// default or template files itself.
				ITableRestoreDataHandler datahandler = migrationHandler
						.getRestoreDataHandler(tableName);

				// Add a flag if this is a stand alone version restore
				datahandler.addCustProperty("isStandAlone", new Boolean(
						isStandalone));

				log("Handling table " + tableName + " datahandler = "
						+ datahandler);

				if (datahandler != null) {
					try {
						datahandler.preTableRestoreProcessing(conn,
								tableNameDetails, dbbackupDir.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
						throw new KLMException(e);
					}
				}

				// Default table needs to be processed
				List<String> defaultFiles = getDefaultFilesForTable(tableName,
						allFiles);

				// _DEFAULT files are handed wholly to the data handler before templates and
				// numbered pages, so the defaults exist before ordinary rows are inserted.
				if (!defaultFiles.isEmpty()) {
					// Process these files first
					datahandler.processDefaultValues(tableNameDetails,
							databaseSchema, conn, defaultFiles);
				}

				List<String> templateFiles = getTempalteFilesForTable(
						tableName, allFiles);

				// Template files are inserted on this thread unless handleTemplateData reports
				// that it has dealt with them.
				if (!templateFiles.isEmpty()) {
					processTempalteDataForTable(tableNameDetails,
							databaseSchema, conn, templateFiles, datahandler);
				}

				List<String> files = getFilesForTable(tableName, allFiles);

				// Numbered page files are loaded by worker threads sharing conn;
				// processDataForTable returns only after all of them finish, so the commit below
				// covers every page.
				if (!files.isEmpty()) {

					processDataForTable(tableNameDetails, databaseSchema, conn,
							files, datahandler, restoreStatusTracker, logLevel);
				}

				// Post-processing has its own completion mark, so a crash after it but before the
				// table commit does not repeat it on the next run.
				if (!restoreStatusV2V.isPostRestoreForTableComplete(tableName)) {
					restoreStatusV2V
							.updateStatusFile("Started post restore processing "
									+ tableName);
					datahandler.postRestoreTableProcessing(conn, tableName);
					restoreStatusV2V
							.updateStatusFileForPostRestoreTable(tableName);
				}

				// The commit comes before updateStatusFileForTable: a crash between the two
				// reloads the table next time rather than leaving it marked done without its data.
				conn.commit();
				restoreStatusV2V.updateStatusFileForTable(tableName);
				log("Inserted =" + tableName);

			}

			// Sources whose version string contains EKM skip the client and scheduler conversions
			// entirely.
			String sourceVersionStr = migrationHandler.getSourceVersion();

			if (!sourceVersionStr.contains("EKM")) {

				// The characters from index 6 onward must form an integer, or
				// NumberFormatException aborts the restore; e.g. a tail of 25 gives 25, which is
				// below both 40 and 41, so both conversions run, while 301 is matched explicitly.
				int sourceVersion = Integer.parseInt(sourceVersionStr.substring(6));

				// Create clients if the source server is older than 4.0
				if (sourceVersion < 40 || sourceVersion == 301 ) {
					// Runs inside the restore transaction after all tables have been committed;
					// its changes are committed by the finally block.
					migrateClientsData(conn);
				}
	
				// Write out the scheduled tasks to a new file if the source
				// server is older than 4.1
				if (sourceVersion < 41 || sourceVersion == 301) {
					// Exports the KMT_SCH_TASK rows to a file and then empties the scheduler
					// tables.
					writeScheduledTasksToFile(conn);
				}
			}

		} catch (Exception e) {
			logError(e.getMessage(), e);
			// Rollback undoes only the current table's uncommitted rows; tables committed earlier
			// stay, matching their completion marks.
			if (conn != null) {
				try {
					if (!conn.getAutoCommit()) {
						conn.rollback();
					}
				} catch (SQLException e1) {
					logError(e1.getMessage(), e1);
				}
			}
			throw new KLMException(e);
		} finally {
			// The finally commit also runs after a rollback, when nothing is pending, and on
			// success it commits the client and scheduler changes made after the last table.
			if (conn != null) {
				try {
					conn.commit();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
					logError(e.getMessage(), e);
				}

			}
		}

	}

	/**
	 * For each certificate linked with DEVICE_TYPE_ID 8 that no client references yet, creates a
	 * new client device group and client, then assigns that certificate's objects to it. Device
	 * type UUIDs continue above the current maximum, with 10000 as the floor, and attribute UUIDs
	 * start at DEVTYPEATTR-10000, two per certificate. Afterwards, existing clients without a
	 * device group get one using the next ids.
	 */
	private void migrateClientsData(Connection conn) throws KLMException {
		String clientCertsNotInUse = "select * from KMT_CERT,KMT_CERTSTR_RN where KMT_CERT.UUID = "
				+ "KMT_CERTSTR_RN.UUID and KMT_CERTSTR_RN.DEVICE_TYPE_ID = 8 and KMT_CERT.UUID not in "
				+ "(select KEYCERT_UUID from KMT_CERT,KMT_CLIENT_KEY_CERT_LIST)";
		// initialize with 10000
		int maxDeviceTypeId = 10000;
		int deviceTypeAttr = 10000;
		int count = 0;

		System.out.println("Migrating clients");
		try {
			
			ResultSet rs = conn.createStatement().executeQuery("SELECT MAX(UUID) FROM " + "KMT_DEVICE_TYPE");
			
			// MAX returns one row; a NULL maximum reads as 0 through getInt and is then raised to
			// 10000.
			while (rs.next()) {
				maxDeviceTypeId = rs.getInt(1);
			}
			if (maxDeviceTypeId < 10000) {
				maxDeviceTypeId = 10000;
			}
			rs.getStatement().close();
			rs = conn.createStatement().executeQuery(clientCertsNotInUse);
			EncryptionManager enc = EncryptionManager.getInstance();
			
			// The stored certificate bytes are encrypted, so each certificate is decrypted and
			// parsed as X.509 to derive the ThumbCredential whose string form is the OWNER value
			// that objects carry for that certificate.
			while (rs.next()) {
				String clientCertUUID = rs.getString("UUID");
				byte[] encryptedCertData = rs.getBytes("KEY_DATA");
				// The hash is copied unchanged into the new client-to-certificate link.
				byte[] hashValue = rs.getBytes("HASHVALUE");
				byte[] decryptedCertData = enc.decrypt(encryptedCertData);
				java.security.cert.CertificateFactory certFactory = java.security.cert.CertificateFactory
						.getInstance("X.509");
				X509Certificate xklmCert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(
								decryptedCertData));
				ThumbCredential creds = new ThumbCredential(xklmCert);
				System.out.println("Certificate creds are " + creds);
				String alias = rs.getString("ALIAS");
				// Incrementing before use makes the first new device type max+1; e.g. a max of
				// 10000 yields 10001 and 10002 for two certificates. Attribute ids are
				// 10000+count*2, so the first certificate uses DEVTYPEATTR-10000 and -10001 and
				// the second uses -10002 and -10003.
				maxDeviceTypeId++;
				createClientForCert(conn, alias, maxDeviceTypeId, deviceTypeAttr+count*2, creds.getValueAsString(),
						xklmCert, clientCertUUID, hashValue);
				count++;
			}
			rs.getStatement().close();
			// Advances past the last id a certificate used, so existing clients start on a fresh
			// id; with two certificates and a max of 10000 the next id is 10003, and attributes
			// start from 10000+2*2.
			maxDeviceTypeId++;
			updateExistingClients(conn,maxDeviceTypeId,deviceTypeAttr+count*2);
			System.out.println("Clients migration completed");
		} catch (SQLException ex) {
			throw new KLMException(ex);
		} catch (EncryptionException e) {
			throw new KLMException(e);
		} catch (CertificateException e) {
			throw new KLMException(e);
		}
	}

	/**
	 * Gives every client that has no device group and no IP_HOSTNAME its own device group, key
	 * group and two attributes, renames it to the upper-cased and possibly suffixed name, then
	 * moves objects into its ownership. deviceTypeId rises by one per client and deviceTypeAttr is
	 * pre-incremented twice per client, so a start of 10004 yields DEVTYPEATTR-10005 and -10006
	 * for the first client.
	 */
	private void updateExistingClients(Connection conn, int deviceTypeId, int deviceTypeAttr) throws SQLException, CertificateException, EncryptionException {
		String searchClients = "SELECT * from KMT_CLIENT where DEV_TYPE_UUID IS NULL AND IP_HOSTNAME IS NULL";
		ResultSet rs = conn.createStatement().executeQuery(searchClients);
		// check for non-device group clients
		while(rs.next()){
			String clientId = rs.getString("UUID");
			String clientName = rs.getString("NAME");
			// find the certificate of the client
			String getClientcertrelation = "SELECT KEYCERT_UUID FROM KMT_CLIENT_KEY_CERT_LIST WHERE CLIENT_UUID = ?" ;
			String getClientCert = "SELECT * from KMT_CERT where UUID IN (" + getClientcertrelation + ") AND KEY_DATA IS NOT NULL";
			clientName = clientName.toUpperCase();
			PreparedStatement certStatement = conn.prepareStatement(getClientCert);
			certStatement.setString(1, clientId);
			ResultSet rs1 = certStatement.executeQuery();
			ThumbCredential creds =null;
			EncryptionManager enc = EncryptionManager.getInstance();
			// If a client has several certificates, the credential of the last one read is the one
			// used below.
			while(rs1.next()){
				byte[] encryptedCertData = rs1.getBytes("KEY_DATA");
				byte[] decryptedCertData = enc.decrypt(encryptedCertData);
				java.security.cert.CertificateFactory certFactory = java.security.cert.CertificateFactory
						.getInstance("X.509");
				X509Certificate xklmCert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(
								decryptedCertData));
				creds = new ThumbCredential(xklmCert);
				System.out.println("Certificate creds are " + creds);
			}
			rs1.getStatement().close();
			
			String findexistingClients = "SELECT * FROM KMT_DEVICE_TYPE where NAME = ?";
			PreparedStatement findStatement = conn.prepareStatement(findexistingClients);
			findStatement.setString(1, clientName);
			rs1 = findStatement.executeQuery();
			// A device type with the same upper-cased name already exists, so the current time in
			// milliseconds is appended to keep the name distinct.
			if (rs1.next()) {
				clientName = clientName + "_" + System.currentTimeMillis();
			}
			
			rs1.getStatement().close();
			
			// Create the device type for the client
			String insertDeviceType = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME,DEVICE_GROUP_TYPE) VALUES (?,?,?,?,?,?)";
			PreparedStatement pst = conn.prepareStatement(insertDeviceType);
			
			pst.setInt(1, deviceTypeId);
			pst.setInt(2, 5);
			pst.setInt(3, 0);
			pst.setString(4, clientName);
			pst.setString(5, clientName);
			pst.setString(6, "CLIENT");
			
			pst.execute();
			pst.close();
			
			// Create key group and relationship
			String insertKeyGroup = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(?,?,?,?,?)";
			pst = conn.prepareStatement(insertKeyGroup);
			// The key group reuses deviceTypeId both as its UUID and as REF_IDENTIFIER, tying it
			// to the device type just created.
			pst.setInt(1, deviceTypeId);
			pst.setString(2, clientName);
			pst.setInt(3, 0);
			pst.setInt(4, deviceTypeId);
			pst.setString(5, clientName + " KEY GROUP");
			pst.execute();
			pst.close();
			
			// create device type attributes
			
			String insertDevTypeAttr1 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)";
			pst = conn.prepareStatement(insertDevTypeAttr1);
			pst.setString(1, "enableKMIPDelete");
			pst.setString(2, "0");
			pst.setInt(3, deviceTypeId);
			pst.setString(4, "DEVTYPEATTR-"+ ++deviceTypeAttr);
			pst.execute();
			pst.close();
			
			String insertDevTypeAttr2 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)";
			pst = conn.prepareStatement(insertDevTypeAttr2);
			pst.setString(1, "AddNewCertsToPending");
			pst.setString(2, "false");
			pst.setInt(3, deviceTypeId);
			pst.setString(4, "DEVTYPEATTR-"+ ++deviceTypeAttr);
			pst.execute();
			pst.close();
			
			// update the KMT_CLIENT table entries
			String updateClient = "UPDATE KMT_CLIENT SET TYPE = 3, DEV_TYPE_UUID = ?, NAME = ? where UUID = ?";
			// The client row takes the new device type and name; TYPE 3 is the same value
			// createClientForCert writes for new clients.
			pst = conn.prepareStatement(updateClient);
			pst.setInt(1, deviceTypeId);
			pst.setString(2, clientName);
			pst.setString(3, clientId);
			pst.execute();
			pst.close();
			
			// Objects still owned by the certificate credential are moved to the client before the
			// OWNER IS NULL pass below.
			if(creds != null){
				assignObjectsToClient(conn,clientId,creds.getValueAsString(),deviceTypeId);
			}
			
			// Assign the key objects to this client
			String getObjectsAssociatedWithClients = "SELECT OBJECT_UUID from KMT_OBJECT_CLIENT_RN where CLIENT_UUID = ?";
			
			// update key table and KMT_KEYSTR_RN table
			String findKeyObjects = "SELECT UUID FROM KMT_KEY WHERE OWNER IS NULL AND UUID IN ("+getObjectsAssociatedWithClients+")";
			String updateKeyTable = "UPDATE KMT_KEY SET OWNER = ?"
					+ " WHERE UUID IN (" + findKeyObjects + ")";
			String updateKeyRelationTable = "UPDATE KMT_KEYSTR_RN SET DEVICE_TYPE_ID = "
					+ deviceTypeId + " where UUID IN (" + findKeyObjects + ")";
			
			// The relation table is updated before KMT_KEY because its subquery selects keys whose
			// OWNER is still null; once updateKeyTable sets OWNER, the same subquery would find
			// nothing. The relation SQL has one placeholder and the key SQL has two: OWNER and the
			// nested CLIENT_UUID.
			executeForClient(conn, updateKeyRelationTable, clientId, 1);
			executeForClient(conn, updateKeyTable, clientId, 2);
			// update Cert table and KMT_CERTSTR_RN table
			String findCertObjects = "SELECT UUID FROM KMT_CERT"
					+ " WHERE OWNER IS NULL AND UUID IN ("+getObjectsAssociatedWithClients+")";
			String updateCertTable = "UPDATE KMT_CERT SET OWNER = ?"
					+ " WHERE UUID IN (" + findCertObjects + ")";
			String updateCertRelationTable = "UPDATE KMT_CERTSTR_RN SET DEVICE_TYPE_ID = "
					+ deviceTypeId + " where UUID IN (" + findCertObjects
					+ ")";
			
			// Same ordering reason as for keys: the certificate relation rows must be updated
			// while the certificates' OWNER is still null.
			executeForClient(conn, updateCertRelationTable, clientId, 1);
			executeForClient(conn, updateCertTable, clientId, 2);
			
			// update other objects
			
			String findSecretObjects = "SELECT UUID FROM KMT_KMIP_OBJECT_SECRET_DATA WHERE OWNER IS NULL AND UUID IN ("+getObjectsAssociatedWithClients+")";
			String updateSecretTable = "UPDATE KMT_KMIP_OBJECT_SECRET_DATA SET OWNER = ?"
					+ ", DEVICE_TYPE_ID = "+deviceTypeId+" WHERE UUID IN (" + findSecretObjects + ")";
			
			// Secret data and opaque objects hold DEVICE_TYPE_ID directly, so one statement sets
			// both the owner and the device type.
			executeForClient(conn, updateSecretTable, clientId, 2);
			
			String findOpaqueObjects = "SELECT UUID FROM KMT_KMIP_OBJECT_OPAQUE WHERE OWNER IS NULL AND UUID IN ("+getObjectsAssociatedWithClients+")";
			String updateOpaqueTable = "UPDATE KMT_KMIP_OBJECT_OPAQUE SET OWNER = ?"
					+ ", DEVICE_TYPE_ID = "+deviceTypeId+" WHERE UUID IN (" + findOpaqueObjects + ")";
			
			executeForClient(conn, updateOpaqueTable, clientId, 2);
			deviceTypeId++;
		}
		rs.getStatement().close();
	}

	/**
	 * Binds clientId to each of the first paramCount placeholders, which suits statements where
	 * every parameter is the client id, e.g. OWNER = ? plus the nested CLIENT_UUID = ?. The
	 * statement is closed even when execution fails.
	 */
	private void executeForClient(Connection conn, String sql, String clientId,
			int paramCount) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 1; i <= paramCount; i++) {
				ps.setString(i, clientId);
			}
			ps.execute();
		} finally {
			ps.close();
		}
	}

	/**
	 * Builds a complete client for one certificate: a device type, a key group, two device type
	 * attributes, a KMT_CLIENT row whose UUID is CLIENT- plus the device type id, and a key-cert
	 * link carrying the certificate's stored hash. The alias is upper-cased and suffixed with the
	 * current milliseconds if it collides with an existing device type name, and suffixed again if
	 * it collides with a client name.
	 */
	private void createClientForCert(Connection conn, String aliasName,
			int deviceTypeId, int deviceTypeAttr, String creds, Certificate xklmCert,
			String clientCertUUID,byte[] hashValue) throws SQLException {

		aliasName = aliasName.toUpperCase();
		String findExistingDeviceGroups = "SELECT * FROM KMT_DEVICE_TYPE where NAME = ?";
		PreparedStatement findStatement = conn.prepareStatement(findExistingDeviceGroups);
		findStatement.setString(1, aliasName);
		ResultSet rs1 = findStatement.executeQuery();
		if (rs1.next()) {
			aliasName = aliasName + "_" + System.currentTimeMillis();
		}
		rs1.getStatement().close();
		
		String findExistingClients = "SELECT * FROM KMT_CLIENT where NAME = ?";
		findStatement = conn.prepareStatement(findExistingClients);
		findStatement.setString(1, aliasName);
		rs1 = findStatement.executeQuery();
		if (rs1.next()) {
			aliasName = aliasName + "_" + System.currentTimeMillis();
		}
		rs1.getStatement().close();
		
		// Create the device type for the client
		String insertDeviceType = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME,DEVICE_GROUP_TYPE) VALUES (?,?,?,?,?,?)";
		PreparedStatement pst = conn.prepareStatement(insertDeviceType);
		
		pst.setInt(1, deviceTypeId);
		pst.setInt(2, 5);
		pst.setInt(3, 0);
		pst.setString(4, aliasName);
		pst.setString(5, aliasName);
		pst.setString(6, "CLIENT");
		
		pst.execute();
		pst.close();
		
		// Create key group and relationship
		String insertKeyGroup = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(?,?,?,?,?)";
		pst = conn.prepareStatement(insertKeyGroup);
		pst.setInt(1, deviceTypeId);
		pst.setString(2, aliasName);
		pst.setInt(3, 0);
		pst.setInt(4, deviceTypeId);
		pst.setString(5, aliasName + " KEY GROUP");
		pst.execute();
		pst.close();
		
		// create device type attributes
		
		String insertDevTypeAttr1 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)";
		pst = conn.prepareStatement(insertDevTypeAttr1);
		pst.setString(1, "enableKMIPDelete");
		pst.setString(2, "0");
		pst.setInt(3, deviceTypeId);
		// Uses deviceTypeAttr as given and then the next value, so the caller must step by two per
		// certificate.
		pst.setString(4, "DEVTYPEATTR-"+ deviceTypeAttr);
		pst.execute();
		pst.close();
		
		String insertDevTypeAttr2 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)";
		pst = conn.prepareStatement(insertDevTypeAttr2);
		pst.setString(1, "AddNewCertsToPending");
		pst.setString(2, "false");
		pst.setInt(3, deviceTypeId);
		pst.setString(4, "DEVTYPEATTR-"+ ++deviceTypeAttr);
		pst.execute();
		pst.close();
		
		// create client
		String insertClient = "INSERT INTO KMT_CLIENT(UUID,NAME,TYPE,DEV_TYPE_UUID,PORT) VALUES(?,?,?,?,-1)";
		pst = conn.prepareStatement(insertClient);
		pst.setString(1, "CLIENT-"+deviceTypeId);
		pst.setString(2, aliasName);
		pst.setInt(3, 3);
		pst.setInt(4, deviceTypeId);
		pst.execute();
		pst.close();
		
		// add relation ship with cert
		String insertKeyCertRelation = "INSERT INTO KMT_CLIENT_KEY_CERT_LIST "
				+ "(CLIENT_UUID,KEYCERT_UUID,KEYCERT_HASH) VALUES (?,?,?)";
		pst = conn.prepareStatement(insertKeyCertRelation);
		pst.setString(1, "CLIENT-"+deviceTypeId);
		pst.setString(2, clientCertUUID);
		pst.setBytes(3, hashValue);
		pst.execute();
		pst.close();
		
		// Ownership moves only after the client and its certificate link exist.
		assignObjectsToClient(conn,"CLIENT-"+deviceTypeId,creds,deviceTypeId);
	}

	/**
	 * For each object table (keys, certificates, secret data, opaque objects), runs two passes
	 * over rows whose OWNER equals the certificate credential. First, rows not yet in KMT_OBJECT
	 * get a KMT_OBJECT row and a KMT_OBJECT_CLIENT_RN link to clientId. Second, every such row
	 * gets OWNER set to clientId, CREATED_BY set to the credential, and its device type id
	 * recorded. The linking pass must come first, because the ownership pass changes OWNER and the
	 * first query would then match nothing.
	 */
	private void assignObjectsToClient(Connection conn, String clientId,
			String creds, int DeviceTypeId) throws SQLException {
		//
		// find the objects assigned to this client cert but not assigned to any client
		//
		String objects = "SELECT * FROM KMT_KEY where KEY_DATA IS NOT NULL AND OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)";
		PreparedStatement statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			String uuid = rs.getString("UUID");
			String typeName = rs.getString("TYPE");
			// Key types are mapped by type name; a name other than private, symmetric or public
			// key is stored with type -1.
			int type = -1;
			if (typeName.equals(KMTObjectTypeEnum.PRIVATEKEY.getTypeName())) {
				type = KMTObjectTypeEnum.PRIVATEKEY.getType();
			} else if (typeName.equals(KMTObjectTypeEnum.SYMMETRICKEY
					.getTypeName())) {
				type = KMTObjectTypeEnum.SYMMETRICKEY.getType();
			} else if (typeName.equals(KMTObjectTypeEnum.PUBLICKEY
					.getTypeName())) {
				type = KMTObjectTypeEnum.PUBLICKEY.getType();
			}
			// insert into KMT_OBJECT table
            String insertObject = "INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)";
            PreparedStatement statement1 = conn.prepareStatement(insertObject);
            statement1.setString(1, uuid);
            statement1.setInt(2, type);
            statement1.setString(3, "KMT_KEY");
            statement1.execute();
            statement1.close();
            
            // insert into KMT_OBJECT_CLIENT_RN table
            String insertObjectRN = "INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)";
            statement1 = conn.prepareStatement(insertObjectRN);
            statement1.setString(1, clientId);
            statement1.setString(2, uuid);
            statement1.execute();
            statement1.close();
		}
		statement.close();
		//
		//	find the objects assigned to this client cert but not assigned to any client group
		//
		objects = "SELECT UUID FROM KMT_KEY where KEY_DATA IS NOT NULL AND OWNER = ?";
		statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		rs = statement.executeQuery();
		while(rs.next()){
			String uuid = rs.getString("UUID");
			// update owner
			String updateOwner = "UPDATE KMT_KEY SET OWNER = ?, CREATED_BY = ? WHERE UUID = ?";
			statement = conn.prepareStatement(updateOwner);
			statement.setString(1, clientId);
			statement.setString(2, creds);
			statement.setString(3, uuid);
			statement.executeUpdate();
			statement.close();
			
			// update device type in keystr_rn table
			String updateRelation = "UPDATE KMT_KEYSTR_RN SET DEVICE_TYPE_ID = ? WHERE UUID = ?";
			statement = conn.prepareStatement(updateRelation);
			statement.setInt(1, DeviceTypeId);
			statement.setString(2, uuid);
			statement.execute();
			statement.close();
		}
		
		rs.getStatement().close();
		//
		// find the objects assigned to this client cert but not assigned to any client
		//
		objects = "SELECT * FROM KMT_CERT where KEY_DATA IS NOT NULL AND OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)";
		statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		rs = statement.executeQuery();
		while (rs.next()) {
			String uuid = rs.getString("UUID");
			// insert into KMT_OBJECT table
            String insertObject = "INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)";
            PreparedStatement statement1 = conn.prepareStatement(insertObject);
            statement1.setString(1, uuid);
            // The TYPE value stored here is the enum constant's ordinal.
            statement1.setInt(2, KMTObjectTypeEnum.CERTIFICATE.ordinal());
            statement1.setString(3, "KMT_CERT");
            statement1.execute();
            statement1.close();
            
            // insert into KMT_OBJECT_CLIENT_RN table
            String insertObjectRN = "INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)";
            statement1 = conn.prepareStatement(insertObjectRN);
            statement1.setString(1, clientId);
            statement1.setString(2, uuid);
            statement1.execute();
            statement1.close();
		}
		//
		//	find the objects assigned to this client cert but not assigned to any client group
		//
		objects = "SELECT UUID FROM KMT_CERT where KEY_DATA IS NOT NULL AND OWNER = ?";
		statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		rs = statement.executeQuery();
		while(rs.next()){
			String uuid = rs.getString("UUID");
			// update owner
			String updateOwner = "UPDATE KMT_CERT SET OWNER = ?, CREATED_BY = ? WHERE UUID = ?";
			statement = conn.prepareStatement(updateOwner);
			statement.setString(1, clientId);
			statement.setString(2, creds);
			statement.setString(3, uuid);
			statement.executeUpdate();
			statement.close();
			
			// update device type in certstr_rn table
			String updateRelation = "UPDATE KMT_CERTSTR_RN SET DEVICE_TYPE_ID = ? WHERE UUID = ?";
			statement = conn.prepareStatement(updateRelation);
			statement.setInt(1, DeviceTypeId);
			statement.setString(2, uuid);
			statement.execute();
			statement.close();
		}
		
		rs.getStatement().close();
		//
		// find the objects assigned to this client cert but not assigned to any client
		//
		objects = "SELECT * FROM KMT_KMIP_OBJECT_SECRET_DATA where OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)";
		// Secret data and opaque rows are matched on OWNER alone, with no KEY_DATA condition.
		statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		rs = statement.executeQuery();
		while (rs.next()) {
			String uuid = rs.getString("UUID");
			// insert into KMT_OBJECT table
            String insertObject = "INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)";
            PreparedStatement statement1 = conn.prepareStatement(insertObject);
            statement1.setString(1, uuid);
            statement1.setInt(2, KMTObjectTypeEnum.SECRETDATA.ordinal());
            statement1.setString(3, "KMT_KMIP_OBJECT_SECRET_DATA");
            statement1.execute();
            statement1.close();
            
            // insert into KMT_OBJECT_CLIENT_RN table
            String insertObjectRN = "INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)";
            statement1 = conn.prepareStatement(insertObjectRN);
            statement1.setString(1, clientId);
            statement1.setString(2, uuid);
            statement1.execute();
            statement1.close();
		}
		//
		//	find the objects assigned to this client cert but not assigned to any client group
		//
		objects = "SELECT UUID FROM KMT_KMIP_OBJECT_SECRET_DATA where OWNER = ?";
		statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		rs = statement.executeQuery();
		while(rs.next()){
			String uuid = rs.getString("UUID");
			// update owner
			String updateOwner = "UPDATE KMT_KMIP_OBJECT_SECRET_DATA SET DEVICE_TYPE_ID = ?,OWNER = ?, " +
					"CREATED_BY = ? WHERE UUID = ?";
			statement = conn.prepareStatement(updateOwner);
			statement.setInt(1, DeviceTypeId);
			statement.setString(2, clientId);
			statement.setString(3, creds);
			statement.setString(4, uuid);
			statement.executeUpdate();
			statement.close();
		}
		
		rs.getStatement().close();
		//
		// find the objects assigned to this client cert but not assigned to any client
		//
		objects = "SELECT * FROM KMT_KMIP_OBJECT_OPAQUE where OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)";
		statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		rs = statement.executeQuery();
		while (rs.next()) {
			String uuid = rs.getString("UUID");
			// insert into KMT_OBJECT table
            String insertObject = "INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)";
            PreparedStatement statement1 = conn.prepareStatement(insertObject);
            statement1.setString(1, uuid);
            statement1.setInt(2, KMTObjectTypeEnum.OPAQUEOBJECT.ordinal());
            statement1.setString(3, "KMT_KMIP_OBJECT_OPAQUE");
            statement1.execute();
            statement1.close();
            
            // insert into KMT_OBJECT_CLIENT_RN table
            String insertObjectRN = "INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)";
            statement1 = conn.prepareStatement(insertObjectRN);
            statement1.setString(1, clientId);
            statement1.setString(2, uuid);
            statement1.execute();
            statement1.close();
		}
		
		//
		//	find the objects assigned to this client cert but not assigned to any client group
		//
		objects = "SELECT UUID FROM KMT_KMIP_OBJECT_OPAQUE where OWNER = ?";
		statement = conn.prepareStatement(objects);
		statement.setString(1, creds);
		rs = statement.executeQuery();
		while(rs.next()){
			String uuid = rs.getString("UUID");
			// update owner
			String updateOwner = "UPDATE KMT_KMIP_OBJECT_OPAQUE SET DEVICE_TYPE_ID = ?,OWNER = ?, " +
					"CREATED_BY = ? WHERE UUID = ?";
			statement = conn.prepareStatement(updateOwner);
			statement.setInt(1, DeviceTypeId);
			statement.setString(2, clientId);
			statement.setString(3, creds);
			statement.setString(4, uuid);
			statement.executeUpdate();
			statement.close();
		}
		
		rs.getStatement().close();
	}

	/**
	 * Sets the shared timestamp mode from the first space-separated token of the version. It
	 * becomes true for any major version above 3, or for major 3 with a non-zero service pack or
	 * tiny level; e.g. a major of 4 gives true, and a plain major 3 with neither gives false. A
	 * null or blank version returns without changing the current value.
	 */
	private void skipTimestampChanges(String klmVersion) {
		if (klmVersion == null || klmVersion.trim().length() == 0) {
			return;
		}
		String[] versions = klmVersion.split(" ");
		ProductVersion supportedVersion = new ProductVersion(versions[0]);
		if ((supportedVersion.getMajor() == 3)
				&& (supportedVersion.getServicePack() > 0)
				|| ((supportedVersion.getMajor() == 3)
						&& (supportedVersion.getTiny() > 0))
				|| supportedVersion.getMajor() > 3) {
			skipTimestampChanges = true;
		} else {
			skipTimestampChanges = false;
		}
	}

	/**
	 * Turns each KMT_SCH_TASK row into one line of quoted, comma-separated fields in
	 * config/schedulerTask.txt under the instance configuration location, replacing any earlier
	 * file, then deletes all rows from the four scheduler tables. A task name that does not hold
	 * three |-separated tokens aborts the export with an exception. Always returns null.
	 */
	private String writeScheduledTasksToFile(Connection conn) throws Exception {

		// get configDir location for tklm instance
		String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation()+File.separator+"config";
		String rollOverTasksFile = tklmConfigDirPath + File.separator
				+ "schedulerTask.txt";

		log("Extracting data from KMT_SCH-TASK table and writing the task info to "
				+ " file " + rollOverTasksFile);

		// delete any existing file
		File f = new File(rollOverTasksFile);
		if (f.exists()) {
			f.delete();
		}

		BufferedWriter bufw = null;
		try {
			FileOutputStream os = new FileOutputStream(f);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			bufw = new BufferedWriter(osw);
		} catch (Exception e1) {
			if (bufw != null) {
				bufw.close();
			}
			throw e1;
		}

		Statement stmt = conn.createStatement();
		String Get_TASKS = "SELECT TASKID, TASKTYPE, NAME ,NEXTFIRETIME FROM KMT_SCH_TASK";
		ResultSet rs = stmt.executeQuery(Get_TASKS);

		String taskId;
		String taskName;
		Double nextFireTime;

		while (rs.next()) {
			taskId = rs.getString("TASKID");
			taskName = rs.getString("NAME");
			nextFireTime = rs.getDouble("NEXTFIRETIME");

			// RolloverType is the first token
			String rollOverTypeStr = null;
			// next token is the task type roll over
			String taskTypeStr = null;
			// next token is the id of the entity
			String entityId = null;

			// NAME is parsed as rolloverType|taskType|entityId; e.g. LTO_ROLL|T|G1&LTO yields
			// rollover type 0, entity G1 and device type LTO.
			StringTokenizer st = new StringTokenizer(taskName, "|");
			if (st.hasMoreTokens()) {
				rollOverTypeStr = st.nextToken();
			}

			if (st.hasMoreTokens()) {
				taskTypeStr = st.nextToken();
			}
			if (st.hasMoreTokens()) {
				entityId = st.nextToken();
			}

			taskId.replace(".", "");

			// initialize types

			String entityName = "";

			int rollOverType = 0;

			log("rollOverType=" + rollOverTypeStr + " taskType=" + taskTypeStr
					+ " entityId=" + entityId);

			// if there is a null value, throw exception
			if (rollOverTypeStr == null || taskTypeStr == null
					|| entityId == null) {
				throw new Exception(taskName
						+ " - This  roll over task is not in the correct format");
			}

			// Rollover types 1 and 2 mark the two certificate rollover kinds, and 0 covers names
			// starting with LTO; any other name also stays 0 with an empty device type, and so is
			// treated as a key-group rollover below.
			String deviceType = "";
			// For encryption certs --- JAG_SYSTEM_DEFAULT_ROLLOVER or
			// JAG_SYSTEM_PARTNER_ROLLOVER
			if (rollOverTypeStr.equals("JAG_SYSTEM_DEFAULT_ROLLOVER")) {
				deviceType = "3592";
				rollOverType = 1;
			} else if (rollOverTypeStr
					.equals("JAG_SYSTEM_PARTNER_ROLLOVER")) {
				deviceType = "3592";
				rollOverType = 2;
			} else if (rollOverTypeStr.startsWith("LTO")) {
				deviceType = "LTO";
				rollOverType = 0;
			}

			// date format is yyyy-MM-dd
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

			// convert next fire time to date format
			long l = nextFireTime.longValue();
			// NEXTFIRETIME is read as a double of epoch milliseconds and formatted as yyyy-MM-dd
			// in the JVM's default time zone; a NULL column reads as 0.
			String dateStr = dateFormatter.format(new Date(l));

			entityName = entityId;

			// the entity id may carry the device type after '&'
			if (entityId.contains("&")) {
				// A device type after '&' overrides the one chosen from the rollover type, and
				// only the part before '&' is used for the name lookup.
				entityName = entityId
						.substring(0, entityId.indexOf("&"));
				deviceType = entityId.substring(entityId
						.indexOf("&") + 1);
			}

			// get the group name, if it is an encryption key rollover
			if (rollOverType == 0) {
				// The key-group and certificate-alias lookups return an empty string when no row
				// matches or the query fails, so the line is still written.
				entityName = getGroupNameForKeyGroup(conn, entityName);
			}

			// get the alias of the certificate, if it is a jag cert system
			// default
			// or jag cert partner
			if (rollOverType == 1
					|| rollOverType == 2) {
				entityName = getAliasForCertificate(conn, entityName);
			}

			// Fields in order: task id, full task name, rollover type, resolved name, date, device
			// type and raw entity id, each quoted except the numeric rollover type.
			String formattedTaskStr = "\"" + taskId + "\",\"" + taskName
					+ "\"," + rollOverType + ",\"" + entityName + "\",\""
					+ dateStr + "\",\"" + deviceType + "\",\"" + entityId
					+ "\"\n";

			// write the task in the required format to the file

			log("Writing Formatted task to file - " + formattedTaskStr);

			try {
				bufw.write(formattedTaskStr);
			} catch (IOException e) {
				if (bufw != null) {
					bufw.close();
				}
				throw e;
			}
		}

		// The file is complete and closed before the scheduler tables are emptied; the deletes
		// belong to the caller's transaction.
		bufw.flush();
		bufw.close();

		// clear the kmt_sch_task rows
		stmt.execute("DELETE FROM KMT_SCH_TASK");

		// clear the kmt_sch_lmgr rows
		stmt.execute("DELETE FROM KMT_SCH_LMGR");

		// clear the kmt_sch_lmpr rows
		stmt.execute("DELETE FROM KMT_SCH_LMPR");

		// clear the kmt_sch_treg rows
		stmt.execute("DELETE FROM KMT_SCH_TREG");

		return null;

	}

	/**
	 * Returns the alias from KMT_CERTSTR_RN for a certificate UUID, or an empty string when there
	 * is no match, the alias is null, or any exception occurs.
	 */
	private String getAliasForCertificate(Connection con, String uuid) {

		String alias = "";

		try {
			String sql = "SELECT KMT_CERTSTR_RN.ALIAS from KMT_CERT,"
					+ " KMT_CERTSTR_RN where KMT_CERT.UUID= ?"
					+ " AND KMT_CERT.UUID=KMT_CERTSTR_RN.UUID";

			PreparedStatement aliasSt = con.prepareStatement(sql);
			aliasSt.setString(1, uuid);

			ResultSet aliasRS = aliasSt.executeQuery();

			if (aliasRS.next()) {
				alias = aliasRS.getString(1);
			}

			if (alias == null) {
				alias = "";
			}

		} catch (Exception e) {
		}

		return alias;
	}

	/**
	 * Same lookup pattern as getAliasForCertificate, against KMT_GROUP.GROUPNAME.
	 */
	private String getGroupNameForKeyGroup(Connection con, String uuid) {

		String alias = "";

		try {
			String sql = "SELECT GROUPNAME from KMT_GROUP WHERE UUID = ?";

			PreparedStatement aliasSt = con.prepareStatement(sql);
			aliasSt.setString(1, uuid);

			ResultSet aliasRS = aliasSt.executeQuery();

			if (aliasRS.next()) {
				alias = aliasRS.getString(1);
			}

			if (alias == null) {
				alias = "";
			}

		} catch (Exception e) {
		}

		return alias;
	}

	/**
	 * Loads each master table the handler names, in the handler's order; a null list loads
	 * nothing.
	 */
	private void loadMasterData(Connection conn, String databaseSchema,
			Map<String, TableNameDetails> mapTables,
			IMigrationHandler migrationHandler) throws Exception {
		String[] masterTableList = migrationHandler.getMasterTableDetails();

		if (masterTableList != null) {
			for (int i = 0; i < masterTableList.length; i++) {
				loadMasterDataForTable(masterTableList[i], conn, databaseSchema,
						mapTables);
			}
		}

	}

	/**
	 * Master rows come from JAXBHelper.getMasterDataForTable rather than from the archive; missing
	 * timestamps are filled before insertion.
	 */
	private void loadMasterDataForTable(String tableName, Connection conn,
			String databaseSchema, Map<String, TableNameDetails> mapTables)
			throws Exception {
		log("Loading Master data for " + tableName);
		SKLMDB readSklmdb = JAXBHelper.getMasterDataForTable(tableName);

		updateLastModifiedTime(readSklmdb, tableName,
				mapTables.get(tableName));

		processTablerows(tableName, databaseSchema, conn,
				mapTables.get(tableName), readSklmdb);
	}

	/**
	 * Fills lastupdatetimestamp with the current time on rows where it is null, leaving set values
	 * and the tables in lastUpdateTimestampIgnoreTables alone. In skip mode the current time is
	 * first passed through TKLMUtil.formatDateToUTC.
	 */
	private void updateLastModifiedTime(SKLMDB readSklmdb, String tableName,
			TableNameDetails tableNameDetails) throws Exception {
		if (lastUpdateTimestampIgnoreTables.containsKey(tableName)) {
			return;
		}
		Object table = JAXBHelper.getField(readSklmdb,
				tableNameDetails.getJavaFieldName());

		List rows = JAXBHelper.getRows(table);
		GregorianCalendar cal = new GregorianCalendar();

		if (skipTimestampChanges) {
			cal.setTime(TKLMUtil.formatDateToUTC(new Date()));
		} else {
			cal.setTime(new Date());
		}

		XMLGregorianCalendar now = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar(cal);
		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				Object row = rows.get(i);
				Object value = JAXBHelper.getField(row, "lastupdatetimestamp");
				if (value == null) {
					JAXBHelper.setField(row, "lastupdatetimestamp", now);
				}
			}
		}
	}

	/**
	 * Reads each _TEMPLATE file, fills in missing timestamps, and inserts its rows directly on the
	 * calling thread unless the data handler reports that it consumed the data.
	 */
	private void processTempalteDataForTable(
			TableNameDetails tableNameDetails, String databaseSchema,
			Connection conn, List<String> files,
			ITableRestoreDataHandler datahandler) throws Exception {
		String tableName = tableNameDetails.getTableName();
		for (String filePath : files) {
			SKLMDB readSklmdb = JAXBHelper.readXML(filePath);
			updateLastModifiedTime(readSklmdb, tableName, tableNameDetails);
			log("readSklmdb=" + readSklmdb);

			if (!datahandler.handleTemplateData(readSklmdb)) {
				processTablerows(tableName, databaseSchema, conn,
						tableNameDetails, readSklmdb);
			}
		}
	}

	/**
	 * Starts one RestorePageThread per numbered page file, waiting in 2-second steps whenever the
	 * tracker reports no free slot, then blocks until the tracker reports that every thread has
	 * finished. Files already recorded in RestoreStatusV2V are skipped.
	 */
	private void processDataForTable(TableNameDetails tableNameDetails,
			String databaseSchema, Connection conn, List<String> files,
			ITableRestoreDataHandler datahandler,
			RestoreStatusTracker restoreStatusTracker, String logLevel)
			throws Exception {
		String tableName = tableNameDetails.getTableName();

		RestoreStatusV2V restoreStatusV2V = RestoreStatusV2V.getInstance();

		for (String filePath : files) {
			// The resume key is the path after the 8-character _dbfiles directory suffix, e.g.
			// .../abc_dbfiles/KMT_KEY0.xml gives the separator plus KMT_KEY0.xml, which stays the
			// same across restores despite the random directory prefix.
			String subStr = filePath.substring(filePath.indexOf("_dbfiles") + 8);
			if (restoreStatusV2V.isExists(subStr)) {
				continue;
			}
			while (!restoreStatusTracker.canStartNewThread()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Each worker receives the shared connection, the current timestamp mode, and whether
			// this table keeps null timestamps.
			RestorePageThread restorePageThread = new RestorePageThread(
					databaseSchema, conn, tableName, tableNameDetails, filePath,
					skipTimestampChanges, logLevel,
					lastUpdateTimestampIgnoreTables.containsKey(tableName));
			restoreStatusTracker.registerThread(restorePageThread);
			restorePageThread.start();
		}
		while (!restoreStatusTracker.isProcessingComplete()) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts every row of one table from an unmarshalled SKLMDB, using a single prepared INSERT
	 * executed once per row. Columns come from the first row's details; MEMSEQNO, SRNO and ID are
	 * left out both here and in createPreparedStatemntSQL, so placeholder positions stay aligned
	 * only while both skip the same names. An empty or null row list inserts nothing.
	 */
	private void processTablerows(String tableName, String databaseSchema,
			Connection conn, TableNameDetails tableNameDetails,
			SKLMDB readSklmdb) throws KLMException, SQLException {
		if (logLevel != null && logLevel.equalsIgnoreCase("ALL")) {
			details = true;
		} else {
			details = false;
		}

		Object table = JAXBHelper.getField(readSklmdb,
				tableNameDetails.getJavaFieldName());

		List rows = JAXBHelper.getRows(table);

		if (rows != null && rows.size() > 0) {
			List<TableColumnDetails> columnDetails = null;
			if (columnDetails == null) {
				columnDetails = JAXBHelper.getAllTableColumnDetails(rows.get(0));
			}
			String insertSql = createPreparedStatemntSQL(databaseSchema,
					tableName, columnDetails);
			log("insertSql=" + insertSql);
			PreparedStatement insertPSSql = conn.prepareStatement(insertSql);

			for (int currentRow = 0; currentRow < rows.size(); currentRow++) {
				Object row = rows.get(currentRow);

				log("===============================Processing Row="
						+ currentRow + " for Table=" + tableName
						+ "======================");

				int setColumnIndex = 1;
				for (int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++) {
					TableColumnDetails tableColumnDetails = columnDetails
							.get(columnIndex);
					log("column=" + tableColumnDetails.getColumnName());
					if (tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
							|| tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
							|| tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
						continue;
					}
					Object value = JAXBHelper.getField(row,
							tableColumnDetails.getJavaFieldName());
					log("javatype=" + tableColumnDetails.getJavaType());
					log("value=" + value);
					if (value != null) {
						log("valuetype=" + value.getClass());
						// Calendar values from XML become database timestamps: in skip mode the
						// calendar's fields are kept regardless of time zone; otherwise the
						// instant is converted with formatDateToUTC.
						if (value instanceof XMLGregorianCalendar) {
							XMLGregorianCalendar cal = (XMLGregorianCalendar) value;
							if (skipTimestampChanges) {
								value = TKLMUtil
										.formatDateToTimestampIgnoreTimezone(cal
												.toGregorianCalendar());
							} else {
								value = TKLMUtil.formatDateToUTC(cal
										.toGregorianCalendar().getTime());

							}
							log("UTC Value = " + value);
						}

						// Deal with Short

						if (tableColumnDetails.getJavaType().equals(
								Short.class)) {
							value = (Short) value;
						}
						if (tableColumnDetails.getJavaType().equals(
								short.class)) {
							value = (Short) value;
						}

						// A Blob is copied to a byte array of its full length before binding.
						if (value instanceof Blob) {
							log("Blob");
							Blob blobValue = (Blob) value;

							int length = (int) blobValue.length();

							byte[] data = new byte[length];

							log("   Body Size = " + length);

							data = blobValue.getBytes(1, length);
							value = data;
						}

					}

					// setColumnIndex advances only for bound columns, so it trails columnIndex by
					// the number of identity columns skipped so far.
					insertPSSql.setObject(setColumnIndex, value);
					setColumnIndex++;
				}
				int numberOfInserts = insertPSSql.executeUpdate();

				log("inserted number of rows = " + numberOfInserts + " in  "
						+ tableName);

			}

			insertPSSql.close();
		}
		// Restores console echo for code that runs after this method.
		details = true;
	}

	/**
	 * A later entry with the same table name replaces an earlier one.
	 */
	private Map<String, TableNameDetails> getMapofTables(
			List<TableNameDetails> tableNames) {

		Map<String, TableNameDetails> tableMap = new HashMap<String, TableNameDetails>();

		for (TableNameDetails tableNameDetails : tableNames) {
			String tableName = tableNameDetails.getTableName();

			tableMap.put(tableName, tableNameDetails);

		}

		return tableMap;
	}

	/**
	 * Builds INSERT INTO <schema><table> (cols) VALUES (?, ...) without MEMSEQNO, SRNO and ID. The
	 * separator is chosen from the column's position in the full list, so when the last column is
	 * skipped the text ends in ", " and is trimmed and closed afterwards. E.g. columns ID, A, B
	 * give "A, B )", while A, B, ID first build "A, B, " and then become "A, B )".
	 */
	private String createPreparedStatemntSQL(String databaseSchema,
			String tableName, List<TableColumnDetails> columnDetails) {
		/*
		 * Sample Insert Sql =
		 * "INSERT INTO tklmdb1.Address (STREET, CITY, STATE, ZIP) VALUES (?, ?, ?, ?)"
		 */
		StringBuffer insertSql = new StringBuffer();

		insertSql.append("INSERT INTO ").append(databaseSchema)
				.append(tableName).append("  (");

		int columnsSize = columnDetails.size();
		for (int i = 0; i < columnsSize; i++) {
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if (tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
					|| tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
					|| tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
				continue;
			}
			insertSql.append(tableColumnDetails.getColumnName());

			if (i < columnsSize - 1) {
				insertSql.append(", ");
			} else {
				insertSql.append(" ) ");
			}
		}

		if (insertSql.toString().endsWith(", ")) {
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}
		insertSql.append(" VALUES ( ");

		for (int i = 0; i < columnsSize; i++) {
			TableColumnDetails tableColumnDetails = columnDetails.get(i);
			if (tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
					|| tableColumnDetails.getColumnName().equals(COLUMN_SRNO)
					|| tableColumnDetails.getColumnName().equals(COLUMN_ID)) {
				continue;
			}
			insertSql.append(" ? ");
			if (i < columnsSize - 1) {
				insertSql.append(", ");
			} else {
				insertSql.append(" ) ");
			}
		}

		if (insertSql.toString().endsWith(", ")) {
			insertSql.setLength(insertSql.length() - 2);
			insertSql.append(" ) ");
		}
		return insertSql.toString();
	}

	private List<String> getTempalteFilesForTable(String tableName,
			List<String> allFiles) {

		// Matches a full path ending in the separator, the table name and _TEMPLATE.xml; the
		// leading backslash escapes the separator for the regex, which matters when the separator
		// is a backslash. The dot before xml is unescaped, so it matches any character.
		Pattern pattern = Pattern.compile(".*\\" + File.separator + tableName
				+ "_TEMPLATE.xml");

		List<String> files = new ArrayList<String>();

		for (String filePath : allFiles) {
			Matcher matcher = pattern.matcher(filePath);
			if (matcher.matches()) {
				log(matcher.group(0));
				files.add(filePath);
			}
		}

		return files;
	}

	private List<String> getDefaultFilesForTable(String tableName,
			List<String> allFiles) {

		// Same matching as for template files, applied to the _DEFAULT.xml files that backup
		// writes from addDefaultValues.
		Pattern pattern = Pattern.compile(".*\\" + File.separator + tableName
				+ "_DEFAULT.xml");

		List<String> files = new ArrayList<String>();

		for (String filePath : allFiles) {
			Matcher matcher = pattern.matcher(filePath);
			if (matcher.matches()) {
				log(matcher.group(0));
				files.add(filePath);
			}
		}

		return files;
	}

	private List<String> getFilesForTable(String tableName, List<String> allFiles) {

		// Matches the page files backup writes as the table name plus the starting row, e.g.
		// KMT_KEY100000.xml; because digits must follow the name directly, KMT_KEY does not pick
		// up KMT_KEY_GROUPS files.
		Pattern pattern = Pattern.compile(".*\\" + File.separator + tableName
				+ "(\\d+).xml");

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

	/**
	 * Walks the handler's restore order backwards, so tables restored later are emptied first.
	 * Each table is cleared in chunks of deleteBatch rows, identified by the concatenation of its
	 * first two columns, repeating until a pass deletes nothing. A plain DELETE then removes
	 * whatever remains. Tables absent from the schema model get only the plain DELETE.
	 */
	private void deleteDataFromtables(Connection conn, String databaseSchema,
			IMigrationHandler migrationHandler) throws KLMException {
		String[] sequenceOfRestorev26 = migrationHandler
				.getVersionSpecificRestoreTablesOrder();

		SKLMDB sklmdb = new SKLMDB();
		List<TableNameDetails> tableNames = JAXBHelper
				.getAllTableNameDetails(sklmdb);

		Map<String, TableNameDetails> mapTables = getMapofTables(tableNames);

		// Delete in the reverse of the restore order
		for (int i = 0; i < sequenceOfRestorev26.length; i++) {

			String tableName = sequenceOfRestorev26[sequenceOfRestorev26.length - (i + 1)];
				
			TableNameDetails tableNameDetails = mapTables.get(tableName);

			int deletedRows = 0;
			int totalDeleted = 0;

			if (tableNameDetails != null) {
				String columnNames = null;

				try {
					// Get an instance of the row type
					Object obj = tableNameDetails.getRowClass().newInstance();

					// Get all the column details of the row type
					List<TableColumnDetails> columnDetails = JAXBHelper
							.getAllTableColumnDetails(obj);

					// Only the first two columns are used to identify the rows
					columnNames = columnDetails.get(0).getColumnName() + ",";
					columnNames += columnDetails.get(1).getColumnName();
				} catch (IllegalAccessException e) {

				} catch (InstantiationException e) {

				}

				log("Deleting Table data=" + tableName);

				// FETCH FIRST limits each DELETE to deleteBatch rows, which keeps each committed
				// unit of work bounded for large tables.
				String deleteSql = "delete from  " + databaseSchema + tableName
						+ " where CONCAT(" + columnNames + ") IN ( select"
						+ " CONCAT(" + columnNames + ") from " + databaseSchema
						+ tableName + " FETCH FIRST " + deleteBatch + " rows only)";
				// Delete deleteBatch rows at a time until none are left
				do {
					// deleteTableData commits after each chunk when autocommit is off, so an
					// interrupted run leaves the table partly emptied.
					deletedRows = deleteTableData(conn, deleteSql);
					totalDeleted += deletedRows;
				} while (deletedRows > 0);
			}

			// Delete any remaining rows
			String deleteSql = "delete from " + databaseSchema + tableName;
			// Runs for every table, including ones missing from the schema model, so rows are
			// removed even when the chunked loop did not run.
			totalDeleted += deleteTableData(conn, deleteSql);

			log("Number of Rows deleted =" + totalDeleted);

		}

	}

	/**
	 * Runs one DELETE, commits when autocommit is off (a failed commit is ignored), and returns
	 * the affected row count; SQL errors become KLMException.
	 */
	private int deleteTableData(Connection conn, String deleteSql)
			throws KLMException {

		try {
			Statement statement = conn.createStatement();

			int deleted = statement.executeUpdate(deleteSql);

			statement.close();
			if (!conn.getAutoCommit()) {
				try {
					conn.commit();
				} catch (Exception e) {

				}
			}
			return deleted;
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
	}

	@Override
	public String backupDatabase(String backupdir, String backupFile)
			throws KLMException {
		return backupDatabase(backupdir, backupFile, true);
	}

	/**
	 * Writes every table as XML page files into a fresh <uuid>_<backupFile> directory, bundles
	 * them with JarFileUtils.writeDBArchive, deletes the loose files and returns the archive name.
	 * The handler is chosen from the running product version. ConnectionFactory access stays open
	 * for the whole backup and is restricted again in the finally block.
	 */
	@Override
	public String backupDatabase(String backupdir, String backupFile,
			boolean isStandalone) throws KLMException {
		File dbbackupDir = createTempDirectory(backupdir, backupFile);
		Connection conn = null;
		try {
			ConnectionFactory.restrictAccess = false;

			String databaseSchema = null;

			if (isStandalone) {
				conn = getLocalConnection();
				databaseSchema = MigrationConfigV2V.getInstance().getProperty(
						"DB_SCHEMA");
				if (databaseSchema == null || databaseSchema.equalsIgnoreCase("")) {
					databaseSchema = "tklmdb2";
				}
				databaseSchema = databaseSchema + ".";

			} else {
				conn = ConnectionFactory.getInstance().getConnection();
				databaseSchema = "";
			}

			log("Conn=" + conn);

			String klmVersion = Config.getProductVersion();

			IMigrationHandler migrationHandler = null;
			migrationHandler = MigrationHandlerFactory
					.getMigrationHandler(klmVersion);

			if (migrationHandler == null) {
				throw new KLMException(
						"Migration not handled for the KLM Version="
								+ klmVersion);
			}

			List<String> filePaths = backupDatabaseTables(databaseSchema,
					dbbackupDir, conn, migrationHandler, isStandalone);

			String fileName = JarFileUtils.writeDBArchive(filePaths,
					dbbackupDir);

			// If the file is successfully created, delete all others
			deleteFiles(filePaths);

			return fileName;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
					logError(e.getMessage(), e);
				}
			}
			ConnectionFactory.restrictAccess = true;
		}

	}

	/**
	 * Removes each listed file if it exists; the temporary directory itself is left in place.
	 */
	private void deleteFiles(List<String> filePaths) {
		for (String filePath : filePaths) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Iterates tables in schema-model order, letting the handler skip a table, write a _DEFAULT
	 * file, or suppress row export. A large KMT_DEVAUDIT table is archived separately instead of
	 * paged. Remaining tables are split into pages of pageCount rows, each written into filePaths
	 * by its own TablePageThreadV2V. The method waits for all threads only after the last table,
	 * then returns the list.
	 */
	private List<String> backupDatabaseTables(String databaseSchema,
			File dbbackupDir, Connection conn,
			IMigrationHandler migrationHandler, boolean isStandalone)
			throws KLMException {
		List<String> filePaths = new ArrayList<String>();

		SKLMDB sklmdb = new SKLMDB();
		List<TableNameDetails> tableNames = JAXBHelper
				.getAllTableNameDetails(sklmdb);
		BackupStatusTracker backupStatusTracker = null;

		String backupThreadsStr = MigrationConfigV2V.getInstance().getProperty(
				"THREAD_NUMBER");
		String logLevel = MigrationConfigV2V.getInstance().getProperty(
				"LOG_LEVEL");
		if (backupThreadsStr != null) {
			int backupThreads = 0;
			try {
				backupThreads = Integer.parseInt(backupThreadsStr);
			} catch (NumberFormatException e) {
			}
			if (backupThreads > 0) {
				backupStatusTracker = new BackupStatusTracker(backupThreads);
			} else {
				backupStatusTracker = new BackupStatusTracker();
			}
		} else {
			backupStatusTracker = new BackupStatusTracker();
		}

		try {

			for (TableNameDetails tableNameDetails : tableNames) {
				String tableName = tableNameDetails.getTableName();
				log("Table Name=" + tableNameDetails.getTableName());

				if (migrationHandler.skipTable(tableName)) {
					log("Skipping table " + tableName);
					updateStatus(tableName);
					continue;
				}

				// At 100000 or more audit rows the table goes through archiveDevAuditTable,
				// produces no page files here, and is not recorded by updateStatus.
				if (tableName.equalsIgnoreCase("KMT_DEVAUDIT")) {
					int numberOfRecords = checkDevAuditRecordNumber(conn);
					if (numberOfRecords >= 100000) {
						log("Handling table " + tableName + " "
								+ "Archiving it");
						// Archive devaudit records
						archiveDevAuditTable(conn, isStandalone);
						continue;
					}
				}

				ITableDataHandler datahandler = migrationHandler
						.getDataHandler(tableName);

				log("Handling table " + tableName + " datahandler = "
						+ datahandler);

				if (datahandler != null) {
					try {
						datahandler.preTableProcessing(conn, tableNameDetails,
								dbbackupDir.getAbsolutePath(), filePaths);

						String outputFilePath = dbbackupDir.getAbsolutePath()
								+ File.separator + tableName + "_DEFAULT.xml";

						SKLMDB defaultSklmdb;
						// A non-null result from addDefaultValues is written as
						// <table>_DEFAULT.xml, which restore finds with getDefaultFilesForTable.
						if ((defaultSklmdb = (SKLMDB) datahandler
								.addDefaultValues(tableNameDetails)) != null) {
							JAXBHelper.createBackupFile(outputFilePath,
									defaultSklmdb);
							filePaths.add(outputFilePath);
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new KLMException(e);
					}

					// A handler that returns false from processRows has finished the table itself,
					// so no pages are produced.
					if (!datahandler.processRows()) {
						updateStatus(tableName);
						continue;
					}

				}
				// ORDER BY on the first two columns gives every page query the same row order, so
				// separate page queries split the table without overlap.
				String columnNames = null;
				try {
					// Get an instance of the row type
					Object obj = tableNameDetails.getRowClass().newInstance();

					// Get all the column details of the row type
					List<TableColumnDetails> columnDetails = JAXBHelper
							.getAllTableColumnDetails(obj);

					// Rows are ordered by the first two columns only
					columnNames = columnDetails.get(0).getColumnName() + ", ";
					columnNames += columnDetails.get(1).getColumnName();
				} catch (InstantiationException e) {

				} catch (IllegalAccessException e) {

				}

				String countSql = "Select count(*) from " + databaseSchema
						+ tableName;
				int totalCount = getNumberOfRows(conn, countSql);

				log("Total Records=" + totalCount);

				int i = 0;
				// Pages cover [start, end) in steps of pageCount; e.g. 250000 rows give 0 to
				// 100000, 100000 to 200000 and 200000 to 250000, written as files ending 0.xml,
				// 100000.xml and 200000.xml. A count of -1 or 0 produces no pages.
				while (i < totalCount) {
					int startRowNum = i;
					int endRowNum = startRowNum + pageCount > totalCount ? totalCount
							: startRowNum + pageCount;

					String tableDataSql = "Select * from " + databaseSchema
							+ tableName + " ORDER BY " + columnNames;

					i = endRowNum;

					// Waits in 5-second steps while the tracker has no free thread slot.
					while (!backupStatusTracker.canStartNewThread()) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					log("startRowNum=" + startRowNum + " endRowNum="
							+ endRowNum);

					// Each page thread gets a fresh handler from getDataHandler and shares conn
					// and filePaths with the others.
					TablePageThreadV2V tablePageThreadV2V = new TablePageThreadV2V(
							dbbackupDir, conn, filePaths, tableNameDetails,
							tableNameDetails.getTableName(), startRowNum,
							endRowNum, tableDataSql,
							migrationHandler.getDataHandler(tableName),
							logLevel);
					backupStatusTracker.registerThread(tablePageThreadV2V);
					tablePageThreadV2V.start();
				}

				if (datahandler != null) {
					datahandler.postTableProcessing();
				}
				// Recorded once all of the table's page threads have been started, not when they
				// finish.
				updateStatus(tableName);
			}

			// Waits in 15-second steps for the page threads of all tables before the file list is
			// handed back for archiving.
			while (!backupStatusTracker.isProcessingComplete()) {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			backupStatusTracker.printStatus();
			logError("Error while creating backup", e);
			throw new KLMException("Error while creating backup");
		}
		return filePaths;
	}

	/**
	 * Appends the table to BackupStatus's colon-separated list, e.g. KMT_KEY, then
	 * KMT_KEY:KMT_CERT.
	 */
	private void updateStatus(String tableName) {
		try {
			String tableBackup = BackupStatus.getInstance().getTablesBackup();
			if (tableBackup == null) {
				tableBackup = tableName;
			} else {
				tableBackup = tableBackup + ":" + tableName;
			}

			BackupStatus.getInstance().setTablesBackup(tableBackup);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first column of the first row parsed as an int, or -1 when the query yields no
	 * row.
	 */
	private int getNumberOfRows(Connection conn, String countSql)
			throws KLMException {
		int numOfRows = -1;
		try {
			Statement statement = conn.createStatement();

			ResultSet rs = statement.executeQuery(countSql);
			if (rs.next()) {
				Object value = rs.getObject(1);
				numOfRows = Integer.parseInt(value.toString());
			}
			rs.close();
			statement.close();
			return numOfRows;
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}

	}

	/**
	 * Reads rows start+1 through end of the ordered query into a one-table SKLMDB and writes it as
	 * <table><start>.xml, adding the path to filePaths. The data handler is consulted for each row
	 * and column to skip obsolete columns and to supply new or existing values.
	 */
	private void getTablePageDetails(File dbbackupDir, Connection conn,
			List<String> filePaths, TableNameDetails tableNameDetails,
			int startRowNum, int endRowNum, String sql,
			ITableDataHandler datahandler) throws KLMException {

		SKLMDB sklmdb = new SKLMDB();
		String tableName = tableNameDetails.getTableName();

		try {

			Object table = tableNameDetails.getTableClass().newInstance();
			JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(),
					table);

			// ROW_NUMBER numbers the first endRowNum rows of the ordered query, and the outer
			// filter keeps those above startRowNum; e.g. start 100000 and end 200000 return rows
			// 100001 to 200000.
			String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
					+ sql
					+ "  FETCH FIRST "
					+ String.valueOf(endRowNum)
					+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE "
					+ "WHERE OUTER_TABLE.ROW_NUM > "
					+ String.valueOf(startRowNum);

			Statement statement = conn.createStatement();

			ResultSet rs = statement.executeQuery(pagingSQL);

			List<TableColumnDetails> columnDetails = null;

			int currentRow = 0;
			while (rs.next()) {
				Object row = tableNameDetails.getRowClass().newInstance();
				JAXBHelper.addRow(table, row);

				if (columnDetails == null) {
					columnDetails = JAXBHelper.getAllTableColumnDetails(row);
				}

				log("===============================Processing Row="
						+ currentRow + " for Table=" + tableName
						+ "======================");

				// Lets the handler read the current result-set row before any column value is
				// requested from it.
				if (datahandler != null) {
					datahandler.preGetObjectofColumns(rs);
				}
				for (TableColumnDetails tableColumnDetails : columnDetails) {
					String columnName = tableColumnDetails.getColumnName();

					log("columnName=" + columnName);

					if (datahandler != null && datahandler.isObsolete(columnName)) {
						continue;
					}

					Object value = null;

					if (datahandler != null && datahandler.isNewColumn(columnName)) {
						value = datahandler.getObjectForColumn(columnName);
					} else {
						value = datahandler
								.getObjectForExistingColumn(columnName);
					}

					log("javatype=" + tableColumnDetails.getJavaType());
					log("value=" + value);

					if (value != null) {
						log("valuetype=" + value.getClass());
						// Timestamps are stored as XML calendars; during restore, processTablerows
						// turns calendar values back into timestamps.
						if (value instanceof Timestamp) {
							GregorianCalendar cal = new GregorianCalendar();
							cal.setTime((Timestamp) value);
							value = DatatypeFactory.newInstance()
									.newXMLGregorianCalendar(cal);
						}

						// handle types
						if (tableColumnDetails.getJavaType().equals(
								Short.class)) {
							// Integer and String values are narrowed to Short for Short fields; an
							// Integer outside the short range wraps, and an out-of-range String
							// fails to parse.
							if (value instanceof Integer) {
								value = new Short(new Integer(value.toString())
										.shortValue());
							}
							if (value instanceof String) {
								value = new Short((String) value);
							}
						}
						if (tableColumnDetails.getJavaType().equals(
								short.class)) {
							if (value instanceof Integer) {
								value = new Integer(value.toString())
										.shortValue();
							}
							if (value instanceof String) {
								value = Short.parseShort((String) value);
							}
						}

						if (value instanceof Blob) {
							log("Blob");
							Blob blobValue = (Blob) value;

							int length = (int) blobValue.length();

							byte[] data = new byte[length];

							log("   Body Size = " + length);

							data = blobValue.getBytes(1, length);
							value = data;
						}

					}
					// Clob values become their full text; this check sits outside the null test
					// because instanceof is false for null.
					if (value instanceof Clob) {
						Clob clobValue = (Clob) value;
						value = clobValue.getSubString(1, (int) clobValue.length());
					}

					JAXBHelper.setField(row, tableColumnDetails.getJavaFieldName(),
							value);
				}
				currentRow++;
			}

			rs.close();
			statement.close();

			// The file name is the table name plus the start row, the form getFilesForTable
			// expects.
			String outputFilePath = dbbackupDir.getAbsolutePath()
					+ File.separator + tableName + startRowNum + ".xml";

			JAXBHelper.createBackupFile(outputFilePath, sklmdb);
			filePaths.add(outputFilePath);

		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);

		}

	}

	/**
	 * Reads KEYSTORELOCATION from the first KMT_KEYSTR row using the standalone connection.
	 * Returns null when the connection cannot be opened, no row exists, or any exception occurs,
	 * including when getInstance has not yet loaded migrationConfig.
	 */
	public static String getKeystoreFilePath() throws Exception {
		try {
			Connection srcCon = getLocalConnection();

			if (srcCon != null) {
				String sql = "Select KEYSTORETYPE, KEYSTORELOCATION from KMT_KEYSTR";
				Statement st = srcCon.createStatement();
				ResultSet keyStrRS = st.executeQuery(sql);

				String keyStorePath = null;
				String keystoreType = DEFAULT_KEYSTORE_TYPE;

				if (keyStrRS.next()) {
					keystoreType = keyStrRS.getString(1);
					if (keystoreType == null || keystoreType.trim().length() == 0) {
						keystoreType = DEFAULT_KEYSTORE_TYPE;

					}
					keyStorePath = keyStrRS.getString(2);
				}

				return keyStorePath;
			}
			else {
				debug.trace("klmapi", CLASS_NAME,
						"getKeystoreFilePath", "ERR_CANT_GET_KEYSTORE_LOCATION");
				return null;
			}

		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "getKeystoreFilePath", "Error", e);
			return null;
		}

	}

	/**
	 * Builds a jdbc:db2 URL from DB_IP, DB_PORT and DB_NAME and registers credentials with
	 * DBPropertiesProviderImpl. It uses the Kerberos user, password and server principal when
	 * KerberosConfig is loadable and Kerberos is configured, otherwise DB_USER and DB_PASSWORD.
	 * The two system properties make ConnectionFactory use the external driver manager provider
	 * for the whole JVM. Errors while registering credentials are only printed, and a
	 * TklmDataStoreException from ConnectionFactory yields null.
	 */
	private static Connection getLocalConnection() {
		String databaseIP = migrationConfig.getProperty("DB_IP");
		String databasePort = migrationConfig.getProperty("DB_PORT");
		String databaseName = migrationConfig.getProperty("DB_NAME");
		String databaseUser = migrationConfig.getProperty("DB_USER");
		String databasePassword = migrationConfig.getProperty("DB_PASSWORD");
		migrationConfig.getProperty("DB_TYPE");

		Connection conn = null;

		String connectionString = "jdbc:db2://" + databaseIP + ":"
				+ databasePort + "/" + databaseName;

		log(connectionString);
		try {

			try {

				if (checkForKerberos() && PropertyChecker.isKerberosConfigured()) {

					Properties prop = TKLMUtil.getKerberosProperties();

					DBPropertiesProviderImpl.setConnectionProperties(
							connectionString, (String) prop.get("user"),
							(String) prop.get("password"),
							(String) prop.get("kerberosServerPrincipal"),
							"com.ibm.db2.jcc.DB2Driver");

				} else {
					DBPropertiesProviderImpl.setConnectionProperties(
							connectionString, databaseUser, databasePassword,
							"com.ibm.db2.jcc.DB2Driver");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.setProperty("tklm.connection.properties.provider",
					DBPropertiesProviderImpl.class.getName());

			System.setProperty("tklm.connection.provider",
					ExternalDriverManagerConnectionProvider.class.getName());

			conn = ConnectionFactory.getInstance().getConnection();
			log("Conn=" + conn);

		} catch (TklmDataStoreException e) {
			e.printStackTrace();
			conn = null;
		}

		return conn;
	}

	/**
	 * Same setup as getLocalConnection, but it reads the configuration itself and lets every
	 * exception propagate, so isValidDBConnection can report failure.
	 */
	private static Connection testLocalConnection() throws Exception {
		MigrationConfigV2V migrationConfig = MigrationConfigV2V.getInstance();

		String databaseIP = migrationConfig.getProperty("DB_IP");
		String databasePort = migrationConfig.getProperty("DB_PORT");
		String databaseName = migrationConfig.getProperty("DB_NAME");
		String databaseUser = migrationConfig.getProperty("DB_USER");
		String databasePassword = migrationConfig.getProperty("DB_PASSWORD");
		migrationConfig.getProperty("DB_TYPE");

		Connection conn = null;

		String connectionString = "jdbc:db2://" + databaseIP + ":"
				+ databasePort + "/" + databaseName;

		log(connectionString);

		if (checkForKerberos() && PropertyChecker.isKerberosConfigured()) {

			Properties prop = TKLMUtil.getKerberosProperties();

			DBPropertiesProviderImpl.setConnectionProperties(connectionString,
					(String) prop.get("user"), (String) prop.get("password"),
					(String) prop.get("kerberosServerPrincipal"),
					"com.ibm.db2.jcc.DB2Driver");

		} else {
			DBPropertiesProviderImpl.setConnectionProperties(connectionString,
					databaseUser, databasePassword,
					"com.ibm.db2.jcc.DB2Driver");

		}

		System.setProperty("tklm.connection.properties.provider",
				DBPropertiesProviderImpl.class.getName());

		System.setProperty("tklm.connection.provider",
				ExternalDriverManagerConnectionProvider.class.getName());

		conn = ConnectionFactory.getInstance().getConnection();
		log("Conn=" + conn);

		return conn;
	}

	/**
	 * Returns false if opening the test connection throws, true otherwise; either way the
	 * connection is closed and ConnectionFactory access is restricted again.
	 */
	public static boolean isValidDBConnection() {
		Connection conn = null;
		try {
			ConnectionFactory.restrictAccess = false;
			conn = testLocalConnection();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			ConnectionFactory.restrictAccess = true;
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return true;

	}

	/**
	 * Wraps any failure from the archive step in KLMException; the exit is traced only on success.
	 */
	private void archiveDevAuditTable(Connection connection,
			boolean isStandalone)
			throws KLMException {
		final String methodName = "archiveDevAuditTable";

		debug.entry("klmapi", CLASS_NAME, methodName);

		// Create XML file for the devaudit table to be archived
		try {
			createArchiveForKMTDevAudit(connection, isStandalone);
			debug.trace("klmapi", CLASS_NAME, methodName,
					"Dev Audit exported successfully");

		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName,
					"Fail to Archive Dev Audit Data", e);
			throw new KLMException(e);
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
	}

	/**
	 * Finds the KMT_DEVAUDIT table details in the schema model and hands them, with the schema
	 * prefix, to ServedDataBackupV2V to write the archive; returns the path it reports.
	 */
	private String createArchiveForKMTDevAudit(Connection conn,
			boolean isStandalone)
			throws KLMException {
		final String METHOD_NAME = "createArchiveForKMTDevAudit(conn)";

		SKLMDB sklmdb = new SKLMDB();
		List<TableNameDetails> tableNames = JAXBHelper
				.getAllTableNameDetails(sklmdb);
		TableNameDetails kmtDevAuditTableName = null;
		for (TableNameDetails tableNameDetails : tableNames) {
			String tableName = tableNameDetails.getTableName();
			if (tableName.equalsIgnoreCase("KMT_DEVAUDIT")) {
				kmtDevAuditTableName = tableNameDetails;
				break;
			}
		}
		log("kmtDevAuditTableName=" + kmtDevAuditTableName.toString());
		String createdFile = null;
		try {
			String databaseSchema = getSchemaName(isStandalone);
			createdFile = ServedDataBackupV2V.getInstance()
					.createKMTDevAuditTableArchive(databaseSchema, conn,
							kmtDevAuditTableName);
		} catch (Exception e) {
			throw new KLMException(e);
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, "createArchiveForKMTDevAudit(conn)");

		return createdFile;
	}

	/**
	 * ALTER TABLE ... ACTIVATE NOT LOGGED INITIALLY WITH EMPTY TABLE empties KMT_DEVAUDIT without
	 * logging each row; SQL errors go to Utils.defaultSqlExceptionHandler.
	 */
	private void purgeDevAuditTable(Connection conn)
			throws TklmDataStoreException {
		final String methodName = "purgeDevAuditTable(conn)";
		Statement stmt = null;

		try {
			stmt = createStatement(conn);
			stmt.executeUpdate("ALTER TABLE KMT_DEVAUDIT ACTIVATE "
					+ "NOT LOGGED INITIALLY WITH EMPTY TABLE");
			
			log("Successfully deleted DevAudit Table");
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
							sql1Exception);
				}
			}
		} finally {
			ConnectionFactory.restrictAccess = false;
		}
	}

	/**
	 * Traces entry and returns a plain Statement, which the caller must close.
	 */
	public static Statement createStatement(Connection conn)
			throws TklmDataStoreException, SQLException {
		final String methodName = "createPreparedStatement(sql, params)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		return conn.createStatement();
	}

	/**
	 * Same schema rule as the connection code: DB_SCHEMA, or tklmdb2, plus a dot in standalone
	 * mode, and empty otherwise.
	 */
	private String getSchemaName(boolean isStandalone) {
		String databaseSchema = null;

		if (isStandalone) {
			databaseSchema = MigrationConfigV2V.getInstance().getProperty("DB_SCHEMA");
			if (databaseSchema == null || databaseSchema.equalsIgnoreCase("")) {
				databaseSchema = "tklmdb2";
			}
			databaseSchema = databaseSchema + ".";

		} else {
			databaseSchema = "";
		}

		return databaseSchema;
	}

	/**
	 * Returns the KMT_DEVAUDIT row count, or -1 if the count query returns no row; any failure
	 * becomes TklmDataStoreException.
	 */
	public int checkDevAuditRecordNumber(Connection conn) throws TklmDataStoreException {
		final String methodName = "checkDevAuditRecordNumber(conn)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[0]);
		Statement stmt = null;
		int recordCount = -1;
		try {
			stmt = createStatement(conn);
			ResultSet res = stmt.executeQuery("SELECT COUNT(*) FROM KMT_DEVAUDIT");
			while (res.next()) {
				recordCount = res.getInt(1);
				debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"Successfully read number of records : " + recordCount);
			}
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"Successfully truncated DevAudit Table");
		} catch(Exception e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
			throw new TklmDataStoreException(e);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return recordCount;
	}
	
	/**
	 * Kerberos support is detected by whether KerberosConfig can be loaded; when it cannot, the
	 * plain DB_USER and DB_PASSWORD credentials are used.
	 */
	private static boolean checkForKerberos(){
		boolean retVal = true;
		
		try {
			Class.forName("com.ibm.tklm.common.config.KerberosConfig");
		} catch (ClassNotFoundException e) {
			debug.trace("klmstoreapi", CLASS_NAME,
					"checkForKerberos()", "Version is older than 4.1.0.1");
			retVal = false;
		}
		
		return retVal;
	}
}
