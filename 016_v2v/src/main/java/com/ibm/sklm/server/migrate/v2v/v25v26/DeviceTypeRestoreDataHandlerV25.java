/*
 * Before a device-type table is restored from XML backup files, this handler deletes live
 * KMT_DEVICE_TYPE rows, and their KMT_DEVICE_TYPE_ATTRIBUTES rows, that clash with backup rows. It
 * checks for clashes first by UUID and then by name. preTableRestoreProcessing drives both phases:
 * it reads the live keys, scans every backup file for the table, gathers the clashing keys and
 * deletes the matching attribute rows before the device-type rows. After the restore,
 * postRestoreTableProcessing adds a KMT_KEY_GROUPS row for each device type that has none. The
 * template, default-value and custom-property hooks do nothing.
 */
package com.ibm.sklm.server.migrate.v2v.v25v26;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceTypeRestoreDataHandlerV25 implements ITableRestoreDataHandler{

	/**
	 * Shared trace sink; log and the delete methods write to it.
	 */
	private static KMSDebug debug = KMSDebug.getInstance();

	private static final String CLASS_NAME = DeviceTypeRestoreDataHandlerV25.class.getName();


	/**
	 * These names are used both to build the SQL and, through getFilesForTable, to pick out backup
	 * files.
	 */
	public static final String KMT_DEVICE_TYPE = "KMT_DEVICE_TYPE";
	public static final String KMT_DEVICE_TYPE_ATTRIBUTES = "KMT_DEVICE_TYPE_ATTRIBUTES";
	
	/**
	 * Each message is sent twice, to the debug trace under the "all" component and to standard
	 * output.
	 */
	protected void log(String txt) {
		debug.trace("all" , getClass().getName(), "log", txt);
		System.out.println(txt);
	}

	/**
	 * Keeps the absolute paths of files named tableName followed by digits. For example,
	 * .../KMT_DEVICE_TYPE3.xml matches with group 1 "3", but KMT_DEVICE_TYPE_ATTRIBUTES1.xml does
	 * not, because "_" follows the name instead of a digit.
	 */
	private List<String> getFilesForTable(String tableName, File[] allFiles) {
		// The backslash escapes the platform separator for the regex, so "/" or "\" is matched
		// literally right before the table name.
		Pattern pattern = Pattern.compile(".*\\" + File.separator + tableName
				+ "(\\d+).xml");
		List<String> files = new ArrayList<String>();
		String filePath = null;
		Matcher matcher = null;
		// allFiles must be non-null, because the loop dereferences it directly.
		for (File file : allFiles) {
			filePath = file.getAbsolutePath();
			matcher = pattern.matcher(filePath);
			if (matcher.matches()) {
				log(matcher.group(0));
				log(matcher.group(1));
				files.add(filePath);
			}
		}
		return files;
	}
	
	/**
	 * On SQLException the trace is printed and whatever was read so far is returned, possibly an
	 * empty list, so the caller sees no conflicts instead of an error.
	 */
	private List<Short> getExistingDevTypeUUIDList(Connection conn) {
		List<Short> retList = new ArrayList<Short>();
		
		String sql = "SELECT UUID FROM " + KMT_DEVICE_TYPE;
		try {
			Statement query = conn.createStatement();
			// Execute the query
			ResultSet rs = query.executeQuery(sql);
			if (rs != null) {
				while (rs.next()) {
					retList.add(rs.getShort(1));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return retList;
	}

	/**
	 * Behaves like getExistingDevTypeUUIDList but reads NAME. A query failure likewise yields a
	 * partial or empty list.
	 */
	private List<String> getExistingDevTypeNAMEList(Connection conn) {
		List<String> retList = new ArrayList<String>();
		
		String sql = "SELECT NAME FROM " + KMT_DEVICE_TYPE;
		try {
			Statement query = conn.createStatement();
			// Execute the query
			ResultSet rs = query.executeQuery(sql);
			if (rs != null) {
				while (rs.next()) {
					retList.add(rs.getString(1));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return retList;
	}
	
	/**
	 * Returns the UUIDs from one backup document that are already in the live table. If a UUID
	 * appears in several backup files, it is added once per file, so the result can hold
	 * duplicates.
	 */
	private List<Short> identifyDeviceTypeToRemove(SKLMDB readSklmdb, List<Short> existingUuidList){
		List<Short> listToRemove = new ArrayList<Short>();
		
		final String METHOD = "identifyDeviceTypeToRemove(SKLMDB readSklmdb, "
				+ " List<Short> existingUuidList)";
		
		List<SKLMDB.KMTDEVICETYPE.Row> deviceList = readSklmdb.getKMTDEVICETYPE().getRow();
		log(METHOD + ", Filter existing device type data. ");
		for (SKLMDB.KMTDEVICETYPE.Row deviceType : deviceList) {
			short deviceTypeUUID = deviceType.getUUID();
			if (existingUuidList.contains(deviceTypeUUID)) {
				listToRemove.add(deviceTypeUUID);
			}
		}
		log(METHOD + ", EXIT. ");
		return listToRemove;
	}

	/**
	 * Compares names exactly and case-sensitively through List.contains, and returns each backup
	 * name that already exists live.
	 */
	private List<String> identifyDeviceTypeToRemoveByName(SKLMDB readSklmdb, List<String> existingNameList){
		List<String> listToRemove = new ArrayList<String>();
		
		final String METHOD = "identifyDeviceTypeToRemoveByName(SKLMDB readSklmdb, "
				+ " List<Name> existingNameList)";
		
		List<SKLMDB.KMTDEVICETYPE.Row> deviceList = readSklmdb.getKMTDEVICETYPE().getRow();
		log(METHOD + ", Filter existing device type data based on Name. ");
		for (SKLMDB.KMTDEVICETYPE.Row deviceType : deviceList) {
			String deivceTypeName = deviceType.getNAME();
			if (existingNameList.contains(deivceTypeName)) {
				log("Name Conflict found at : "+deivceTypeName);
				listToRemove.add(deivceTypeName);
			}
		}
		log(METHOD + ", EXIT. ");
		return listToRemove;
	}

	/**
	 * Joins the ids with commas and no spaces, so [3, 7, 12] becomes "3,7,12". An empty list
	 * returns null, and the delete SQL then reads "IN (null)", which matches no rows in SQL.
	 */
	private String convertListToString(List<Short> deviceTypeIds){
		String retval = null;
		
		for (Short val : deviceTypeIds) {
			if (retval == null) {
				retval = val.toString();
			} else {
				retval = retval + "," + val.toString();
			}
		}
		return retval;
	}

	/**
	 * Joins the names with commas but adds no SQL quoting around each one.
	 */
	private String convertStringListToString(List<String> deviceTypeNames){
		String retval = null;
		
		for (String val : deviceTypeNames) {
			if (retval == null) {
				retval = val.toString();
			} else {
				retval = retval + "," + val.toString();
			}
		}
		return retval;
	}
	
	/**
	 * The numeric ids are concatenated straight into both DELETE statements, and one Statement
	 * runs the two updates in turn.
	 */
	private void removeConflictingRows(List<Short> deviceTypeIds, Connection conn) throws SQLException {
		String METHOD_NAME = "removeConflictingRows(List<Short> deviceTypeIds, Connection conn)";

		String parameterval = convertListToString(deviceTypeIds);
		
		String sqlDevType = "DELETE FROM " + KMT_DEVICE_TYPE+ " WHERE  UUID IN (" + parameterval+")"; 
		String sqlDevTypeAttr = "DELETE FROM " + KMT_DEVICE_TYPE_ATTRIBUTES+ " WHERE  DEVICE_TYPE_ID IN (" + parameterval+")";
		
		Statement devTypeStmt = null;
		
		try {
			// The attribute rows that point at these device types through DEVICE_TYPE_ID are
			// deleted first, so no attribute row is left referring to a removed device type.
			devTypeStmt = conn.createStatement();
			
			//First delete in KMT_DEVICE_TYPE_ATTRIBUTES table.
			int devTypeAttrCount = devTypeStmt.executeUpdate(sqlDevTypeAttr);
			
			//Second delete from KMT_DEVICE_TYPE table. 
			int devTypeCount = devTypeStmt.executeUpdate(sqlDevType);
			
			debug.trace("server", CLASS_NAME, METHOD_NAME, 
					KMT_DEVICE_TYPE_ATTRIBUTES+" records removed :" + devTypeAttrCount);

			debug.trace("server", CLASS_NAME, METHOD_NAME, 
					KMT_DEVICE_TYPE+" records removed :" + devTypeCount);
		} catch (SQLException ex) {
			// The exception is rethrown after printing, so filterDevTypeData and
			// preTableRestoreProcessing pass it on to their callers.
			ex.printStackTrace();
			throw ex;
		}
	}

	
	/**
	 * Each name is resolved to its live UUIDs with a parameterized query. The names never enter
	 * SQL text; only the resulting numeric UUIDs are concatenated into the deletes.
	 */
	private void removeConflictingRowsByName(List<String> conflictingNames, Connection conn) throws SQLException {
		String METHOD_NAME = "removeConflictingRowsByName(List<Short> deviceTypeIds, Connection conn)";

		log("************** In removeConflictingRowsByName *****************");
		List<Short> retList = new ArrayList<Short>();
		
		// Each name is queried separately, so a SQLException for one name is printed and skipped
		// while the remaining names are still resolved.
		for (String conflictname : conflictingNames){
			String sql = "SELECT UUID FROM " + KMT_DEVICE_TYPE+ " WHERE NAME = ?";
			try {
				PreparedStatement query = conn.prepareStatement(sql);
				query.setString(1, conflictname);
				// Execute the query
				ResultSet rs = query.executeQuery();
				if (rs != null) {
					while (rs.next()) {
				
						// By JDBC rules, getShort returns 0 for a SQL NULL UUID, so a null UUID
						// becomes id 0 in the delete list.
						Short uuid = rs.getShort(1);
						log("UUID by Name is : "+uuid);
						retList.add(uuid);
					}
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		// If no name resolved to a UUID, this is null and the deletes below match nothing.
		String parameterval = convertListToString(retList);
		
		String sqlDevType = "DELETE FROM " + KMT_DEVICE_TYPE+ " WHERE  UUID IN (" + parameterval+")"; 
		String sqlDevTypeAttr = "DELETE FROM " + KMT_DEVICE_TYPE_ATTRIBUTES+ " WHERE  DEVICE_TYPE_ID IN (" + parameterval+")";
		
		Statement devTypeStmt = null;
		
		try {
			devTypeStmt = conn.createStatement();
			
			//First delete in KMT_DEVICE_TYPE_ATTRIBUTES table.
			int devTypeAttrCount = devTypeStmt.executeUpdate(sqlDevTypeAttr);
			
			//Second delete from KMT_DEVICE_TYPE table. 
			int devTypeCount = devTypeStmt.executeUpdate(sqlDevType);
			
			log("Number of device removed are : "+devTypeCount);
			debug.trace("server", CLASS_NAME, METHOD_NAME, 
					KMT_DEVICE_TYPE_ATTRIBUTES+" records removed :" + devTypeAttrCount);

			debug.trace("server", CLASS_NAME, METHOD_NAME, 
					KMT_DEVICE_TYPE+" records removed :" + devTypeCount);
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	
	/**
	 * Reads every backup file for tableName, gathers the clashing UUIDs from all of them, and then
	 * issues a single pair of deletes at the end.
	 */
	private void filterDevTypeData(Connection conn, String backpFilePath, 
			List<Short> existingUuidList, String tableName) throws Exception {

		final String METHOD = "fixDevTypeAttrbuteList(conn, backpFilePath)";

		File backupDir = new File(backpFilePath);
		log("Entry : " + METHOD);
		try {
			log(METHOD + ", Loading backupFile " + backpFilePath);
			// listFiles returns null when backpFilePath is not a readable directory, and
			// getFilesForTable then fails on that null.
			File[] files = backupDir.listFiles();
			List<String> fileList = getFilesForTable(tableName, files);
			List<Short> devTypeListPerFile = null;
			List<Short> deviceTypeToRemove = new ArrayList<Short>();

			for (String filePath : fileList) {
				SKLMDB readSklmdb = JAXBHelper.readXML(filePath);
				devTypeListPerFile = identifyDeviceTypeToRemove(readSklmdb, existingUuidList);
				deviceTypeToRemove.addAll(devTypeListPerFile);
				log(METHOD + ", Writing device type data to backup file." + filePath);
				log(METHOD + ", File writing complete. ");
			}
			//Now remove the identified Device Types
			removeConflictingRows(deviceTypeToRemove, conn);
		}catch (EncryptionException encx) {
			log("Exit : " + METHOD + ", unable to encrypt certificate dat,: "
					+ encx.getMessage());
			throw encx;
		} catch (KLMException kex) {
			log("Exit : " + METHOD + ", Error loading file to object. "
					+ backpFilePath);
			throw kex;
		} 
		log("Exit : " + METHOD);
	}


	
	/**
	 * Works like filterDevTypeData but matches on names. It collects clashing names across all
	 * files and deletes them once through removeConflictingRowsByName.
	 */
	private void filterDevTypeDataByName(Connection conn, String backpFilePath, 
			List<String> existingNameList, String tableName) throws Exception {

		final String METHOD = "filterDevTypeDataByName(conn, backpFilePath)";

		File backupDir = new File(backpFilePath);
		log("Entry : " + METHOD);
		try {
			log(METHOD + ", Loading backupFile " + backpFilePath);
			File[] files = backupDir.listFiles();
			List<String> fileList = getFilesForTable(tableName, files);
			List<Short> devTypeListPerFile = null;
			List<String> devTypeNameListPerFile = new ArrayList<String>();
			
			for (String filePath : fileList) {
				SKLMDB readSklmdb = JAXBHelper.readXML(filePath);
				devTypeNameListPerFile.addAll(identifyDeviceTypeToRemoveByName(readSklmdb, existingNameList));
				log(METHOD + ", Writing device type data to backup file." + filePath);
				log(METHOD + ", File writing complete. ");
			}
			//Now remove the identified Device Types
			removeConflictingRowsByName(devTypeNameListPerFile, conn);
		}catch (EncryptionException encx) {
			log("Exit : " + METHOD + ", unable to encrypt certificate dat,: "
					+ encx.getMessage());
			throw encx;
		} catch (KLMException kex) {
			log("Exit : " + METHOD + ", Error loading file to object. "
					+ backpFilePath);
			throw kex;
		} 
		log("Exit : " + METHOD);
	}

	
	/**
	 * Only runs when the upper-cased table name ends with KMT_DEVICE_TYPE. For example,
	 * "schema.kmt_device_type" qualifies, while "KMT_DEVICE_TYPE_ATTRIBUTES" returns right away.
	 */
	public void preTableRestoreProcessing(Connection conn,
			TableNameDetails tableNameDetails, String backpFilePath) throws Exception {
		final String METHOD = "preTableRestoreProcessing(conn, tableNameDetails, backpFilePath)";

		log("Entry : " + METHOD);
		
		String tableName = tableNameDetails.getTableName();
		log(METHOD + " tableName="+tableName);
		
		if (!tableName.toUpperCase().endsWith(KMT_DEVICE_TYPE)) {
			log("Exit : " + METHOD + ", table is not "+KMT_DEVICE_TYPE);
			return;
		}
			
		try {
			log(METHOD + ", Loading backupFile " + backpFilePath);
			
			// The UUID phase must run first, because its deletes change what the name phase later
			// reads from the live table.
			List<Short> existingUuidList = getExistingDevTypeUUIDList(conn);
			// Process DevType Attrbute list
			filterDevTypeData(conn, backpFilePath, existingUuidList, KMT_DEVICE_TYPE);
			
			log("Filtering DeviceType based on Name ");
			// The live names are read after the UUID deletes, so names of rows already removed by
			// UUID no longer count as conflicts.
			List<String> existingDeviceTypeNamesList = getExistingDevTypeNAMEList(conn);
			filterDevTypeDataByName(conn, backpFilePath, existingDeviceTypeNamesList, KMT_DEVICE_TYPE);
			
			log(METHOD + ", File writing complete. ");
		}  catch (Exception kex) {
			log("Exit : " + METHOD + ", Error loading file to object. "
					+ backpFilePath);
			throw kex;
		} 
		log("Exit : " + METHOD);
	}
	
	/**
	 * Always returns false for any input.
	 */
	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
		return false;
	}

	/**
	 * Gives each device type without a key group a new group row. The tableName argument is only
	 * printed.
	 */
	public void postRestoreTableProcessing(Connection conn, String tableName)
			throws Exception {
		
		System.out.println("postRestoreTableProcessing : "+tableName);

		// Selects device types whose UUID is not already used as a KMT_KEY_GROUPS UUID, so running
		// this twice adds no second group for the same UUID.
		String sql = "SELECT UUID, NAME FROM KMT_DEVICE_TYPE WHERE UUID NOT IN ("
				+ "SELECT UUID FROM KMT_KEY_GROUPS)";
		
		String insertQuery = "INSERT INTO KMT_KEY_GROUPS  "
				+ "(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) " +
				"VALUES( ?,?,?,?,?)";
		
		try {
			Statement query = conn.createStatement();
			// Execute the query
			ResultSet rs = query.executeQuery(sql);
			// A SQLException on any row ends the loop. It is printed and not rethrown, so rows
			// already inserted remain and the caller sees success.
			while (rs.next()) {
				String devUUID = rs.getString("UUID");
				String devTypeName = rs.getString("NAME");

				// insert a new record for the devUUID
				
				PreparedStatement insertStatement = conn.prepareStatement(insertQuery);
				// The device UUID fills both UUID and REF_IDENTIFIER, and KEY_GROUP_TYPE is 0. For
				// example, device 9 named "X" gives (9, "X", 0, 9, "X Key Group").
				insertStatement.setObject(1, devUUID);
				insertStatement.setObject(2, devTypeName);
				insertStatement.setObject(3, 0);
				insertStatement.setObject(4, devUUID);
				insertStatement.setObject(5, devTypeName + " Key Group");
				insertStatement.executeUpdate();
				
				System.out.println("Inserted a record in KMT_KEY_GROUPS");
			}			
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		System.out.println("POST PROCESSING FINSIHED : "+tableName);
	}

	/**
	 * Inserts fixed device-type and attribute rows in two independent try blocks. A failure in the
	 * first block is printed and does not stop the second block from running.
	 */
	private void addP2P_DS8K_TCT_DeviceGroups(Connection conn, String tableName) {
		System.out.println("addP2P_DS8K_TCT_DeviceGroups : Adding P2P data ");
		String insertP2PDeviceTypeQuery = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) VALUES(14,14,0,'PEER_TO_PEER','PEER_TO_PEER')";
		String insertP2PKeyGroupQuery  = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(14,'PEER_TO_PEER',0,14,'PEER_TO_PEER KEY GROUP')";
		String insertP2PAttrQuery1 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('enableKMIPDelete', '0', 14, 'DEVTYPEATTR-25')";
		String insertP2PAttrQuery2 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('AddNewCertsToPending', 'false', 14, 'DEVTYPEATTR-26')";
		try {
			// Within a block, the inserts run in order, and the first failing one skips the rest
			// of that block.
			PreparedStatement insertStatement = conn.prepareStatement(insertP2PDeviceTypeQuery);
			insertStatement.executeUpdate();
			System.out.println("PEER_TO_PEER Added");

			insertStatement = conn.prepareStatement(insertP2PAttrQuery1);
			insertStatement.executeUpdate();
			System.out.println("enableKMIPDeleteAdded Added");
			
			insertStatement = conn.prepareStatement(insertP2PAttrQuery2);
			insertStatement.executeUpdate();
			System.out.println("AddNewCertsToPending Added");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
			
		System.out.println("postRestoreTableProcessing : Adding DS8K_TCT data ");
		String insertTCTDeviceTypeQuery = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) VALUES(15,12,0,'DS8000_TCT','DS8000_TCT')";
		String insertTCTKeyGroupQuery  = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(15,'DS8000_TCT',0,12,'DS8000_TCT KEY GROUP')";
		String insertTCTAttrQuery1 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('enableKMIPDelete', '0', 15, 'DEVTYPEATTR-27')";
		String insertTCTAttrQuery2 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('AddNewCertsToPending', 'false', 15, 'DEVTYPEATTR-28')";
		try {
			PreparedStatement insertStatement = conn.prepareStatement(insertTCTDeviceTypeQuery);
			insertStatement.executeUpdate();
			System.out.println("DS8K_TCT Added");

			insertStatement = conn.prepareStatement(insertTCTAttrQuery1);
			insertStatement.executeUpdate();
			System.out.println("enableKMIPDeleteAdded Added for DS8K_TCT");
			
			insertStatement = conn.prepareStatement(insertTCTAttrQuery2);
			insertStatement.executeUpdate();
			System.out.println("AddNewCertsToPending Added for DS8K_TCT");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		System.out.println("POST PROCESSING FINSIHED : "+tableName);
	}

	/**
	 * Does nothing, so default-value files are ignored for this table.
	 */
	public void processDefaultValues(TableNameDetails tableNameDetails, String databaseSchema, Connection conn, List<String> defaultFiles)
			throws Exception {
	}

	/**
	 * Does nothing; custom properties are not stored.
	 */
	public void addCustProperty(String property, Object value) {
	}

	/**
	 * Always returns null, whatever property is asked for.
	 */
	public Object getCustProperty(String property) {
		return null;
	}
	
}
