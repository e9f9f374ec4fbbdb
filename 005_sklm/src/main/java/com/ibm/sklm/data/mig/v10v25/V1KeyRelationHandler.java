/*
 * Copies the key-relation table from the source database into the target, then gives each extra
 * alias of a shared key its own cloned key. migrateData first inserts every source row with the
 * five INSERT_COLS columns, filling KEYSTOREID with the default keystore UUID and DEVICE_TYPE_ID
 * with 2. Only after that does it prepare the shared statements, load lower-cased group names and
 * run the split. For each UUID with more than one relation row, every row after the first is
 * deleted, and its key is cloned into KMT_KEY under a new UUID. The clone is added to the old
 * key's groups and linked again, unless its alias names a group, its keystore is null, or its
 * keystore is NO_KEY_MATERIAL.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.UUIDFactory;
import com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Set;
import java.util.TreeSet;

public class V1KeyRelationHandler extends GenericTableDataMigrator {

	/**
	 * Matched case-insensitively against a row's keystore id in split; such clones join the old
	 * key's groups but get no new relation row.
	 */
	private static final String NO_KEY_MATERIAL = "NO_KEY_MATERIAL";
	private static final String PWD_SELECT_SQL = "SELECT KEYSTOREPWD FROM KMT_KEYSTR WHERE UUID = ?";
	private static final String GRP_SELECT_SQL = "SELECT GROUPID, MEMBERTYPE FROM KMT_GROUP_MEMBERS WHERE MEMBERID = ?";
	private static final Object TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KEYSTR_RN.name();
	private static final String VERSION = "VERSION";
	
	/**
	 * Apart from keyInsPS, these are prepared once in migrateData after the initial copy and
	 * reused for every split row; keyInsPS is built lazily from the first KMT_KEY query's
	 * metadata.
	 */
	private PreparedStatement keyInsPS = null, relnDelPS = null, relnInsPS = null, pwdSelPS = null, 
			grpSelPS = null, grpInsPS = null;
	/**
	 * Holds lower-cased names; while null, isAGroupName treats every alias as not a group.
	 */
	private Set<String> groupNames = null;
	/**
	 * Stays -1 when KMT_KEY has no VERSION column, so the clone loop never matches it.
	 */
	private int versionColIdx = -1;
	private int colCnt;
	private String v25KeystrId = "";
	
	// new column additions to the v2.5 schema
	private static enum NEW_COLS {KEYSTOREID, DEVICE_TYPE_ID}
	
	// insert column list for V2.5
	private static enum INSERT_COLS {ALIAS, DEVICE_TYPE_ID, KEYPASSWORD, KEYSTOREID, UUID}
	
	// columns in the source table
	private static enum COLS {ALIAS, DEVICE_TYPE_ID, KEYPASSWORD, KEYSTOREID, LAST_UPDATE_TIMESTAMP, UUID}
	
	@SuppressWarnings("deprecation")
	@Override
	public void migrateData(String sourceTable, String targetTable,
			Connection sourceConn, Connection targetConn) throws Exception {
		
		if(!sourceTable.equals(TABLE_NAME) || !targetTable.equals(TABLE_NAME)) {
			System.out.println("Invalid source/target table name");
		}
		
		ResultSet rs = sourceConn.createStatement().executeQuery("Select * from " + sourceTable);
		PreparedStatement ps = targetConn.prepareStatement(getSQLForPreparedStatement(targetTable));
		// Resolved once before the copy loop, so every copied row gets the same keystore id.
		v25KeystrId = getKeystoreId(targetConn);
		
		while(rs.next()) {
			populateDBFromGroup(targetTable, targetConn, rs, ps);
		}
		
		// load the statements before split
		relnDelPS = targetConn.prepareStatement("DELETE FROM " + targetTable + " WHERE ALIAS = ? AND UUID = ?");
		relnInsPS = targetConn.prepareStatement("INSERT INTO " + targetTable + " (UUID, KEYSTOREID, KEYPASSWORD, ALIAS, DEVICE_TYPE_ID) VALUES (?, ?, ?, ?, ?)"); 
		pwdSelPS = targetConn.prepareStatement(PWD_SELECT_SQL);
		grpSelPS = targetConn.prepareStatement(GRP_SELECT_SQL);
		grpInsPS = targetConn.prepareStatement("INSERT INTO KMT_GROUP_MEMBERS (GROUPID, MEMBERID, MEMBERTYPE) VALUES (?, ?, ?)");
		
		// load existing group names to skip the aliases which match a group name
		loadGroupNames(targetConn);
		// Split the keys with multiple aliases for the same key material
		splitKeysWithMultiAlias(targetConn, targetTable);
	}

	private void loadGroupNames(Connection targetConn) throws Exception {
		String sql = "SELECT GROUPNAME FROM KMT_GROUP";
		ResultSet rs = targetConn.createStatement().executeQuery(sql);
		groupNames = new TreeSet<String>();
		while(rs.next()) {
			groupNames.add(rs.getString(1).toLowerCase());
		}
	}

	private void splitKeysWithMultiAlias(Connection targetConn,
			String targetTable) throws Exception {
		// Picks only UUIDs shared by several rows, e.g. one key stored under aliases a and b has a
		// count of 2 and is selected.
		String sql = "SELECT UUID FROM " + targetTable + " GROUP BY UUID HAVING COUNT(UUID) > 1";
		ResultSet rs = targetConn.createStatement().executeQuery(sql);
		while(rs.next()) {
			String uuid = rs.getString(1);
			split(targetConn, targetTable, uuid);
		}
	}

	private void split(Connection c, String targetTable, String uuid)
			throws Exception {
		String sql = "SELECT ALIAS, KEYSTOREID, DEVICE_TYPE_ID, KEYPASSWORD FROM " + targetTable + " WHERE UUID = ?";
		PreparedStatement selPS = c.prepareStatement(sql);
		selPS.setString(1, uuid);
		ResultSet rs = selPS.executeQuery();
		// to skip the first record
		rs.next();
		
		while(rs.next()) {
			String alias = rs.getString(COLS.ALIAS.name());
			String keystoreId = rs.getString(COLS.KEYSTOREID.name());
			int deviceTypeId = rs.getInt(COLS.DEVICE_TYPE_ID.name());
			String password = rs.getString(COLS.KEYPASSWORD.name());
			
			// delete alias from the KMT_KEYSTR_RN table
			deleteFromRelationTable(alias, uuid);
			
			
			// change the alias to small case
			alias = alias.toLowerCase();
			
			// clone the key material
			String newKeyUUID = createNewKeyWithAlias(c, uuid, alias, keystoreId);
			if(newKeyUUID != null) {
				// add this new key to the group
				addNewKeyToGroups(c, uuid, newKeyUUID);
					
				if(keystoreId != null && NO_KEY_MATERIAL.equalsIgnoreCase(keystoreId)) {
					continue;
				}
				// update the key relation table
				String existingPassword = getKeystorePassword(keystoreId);
				// A row password equal to the keystore's stored password is written as null. The
				// lookup gives "" when no keystore row is found, so there the row password is kept
				// unless it is itself "".
				if(existingPassword != null && existingPassword.equals(password)) {
					password = null;
				}
				
				insertIntoRelationTable(newKeyUUID, keystoreId, password, alias, deviceTypeId);
			}
		}
	}

	/**
	 * Finds every group that lists the old UUID as MEMBERID and inserts the same GROUPID and
	 * MEMBERTYPE for the new key; a key that belongs to no group adds nothing.
	 */
	private void addNewKeyToGroups(Connection c, String oldKeyUuid, String newKeyUUID) throws Exception {
	
		// retrieve the group lists for the old key
		grpSelPS.setObject(1, oldKeyUuid);
		ResultSet rs = grpSelPS.executeQuery();
		while(rs.next()) {
			addKeyToGroup(rs.getString(1), rs.getInt(2), newKeyUUID);
		}
	}

	private void addKeyToGroup(String groupId, int mType, String newKeyUUID) throws Exception {
		grpInsPS.setObject(1, groupId);
		grpInsPS.setObject(2, newKeyUUID);
		grpInsPS.setObject(3, mType);
		grpInsPS.execute();
	}

	/**
	 * Gives the keystore's stored password, or "" when no row matches or any exception is thrown.
	 */
	private String getKeystorePassword(String keystoreId) {
		try {
			pwdSelPS.setObject(1, keystoreId);
			ResultSet rs = pwdSelPS.executeQuery();
			if(!rs.next()) {
				return "";
			}
			return rs.getString(1);
		}
		catch(Exception e) {
			return "";
		}
	}

	private void insertIntoRelationTable(String uuid, String keystoreId,
			String password, String alias, int deviceTypeId) throws Exception {
		
		relnInsPS.setObject(1, uuid);
		relnInsPS.setObject(2, keystoreId);
		relnInsPS.setObject(3, password);
		relnInsPS.setObject(4, alias);
		relnInsPS.setObject(5, deviceTypeId);
		relnInsPS.execute();
	}

	/**
	 * Returns the new key's UUID, or null when the alias is a group name, the keystore id is null,
	 * or no KMT_KEY row has the old UUID.
	 */
	private String createNewKeyWithAlias(Connection c, String oldKeyUUID, String alias, String keystoreId)
			throws Exception {
		
		if(isAGroupName(alias)) {
			log (alias + " is the name of a group. so not creating a key for this entry");
			return null;
		}
		
		if(keystoreId == null) {
			log ("keystoreId is null for alias " + alias + ". so not creating a key for this entry");
			return null;
		}
		
		PreparedStatement keySelPS = c.prepareStatement("Select *  from KMT_KEY where UUID = ?");
		keySelPS.setString(1, oldKeyUUID);
		ResultSet rs = keySelPS.executeQuery();
		// The INSERT is built from the metadata of the first clone query and reused afterwards;
		// every later query is the same SELECT *, so the column layout matches.
		if(keyInsPS == null) {
			prepareStatement(c, rs.getMetaData());
		}
		
		if(rs.next()) {
			String newKeyUUID = getNewUUID();
			int colCnt = rs.getMetaData().getColumnCount();
			
			// Parameter 1 always receives the new UUID, so KMT_KEY's first column is treated as
			// the key id; the remaining columns are copied by position.
			keyInsPS.setObject(1, newKeyUUID);
			
			for(int i = 2; i <= colCnt; i++) {
				// For example, if VERSION is column 5, parameter 5 is set to 0 instead of the old
				// key's version.
				if(versionColIdx == i) {
					// the cloned key starts with version 0
					keyInsPS.setObject(i, 0);
					continue;
				}
				keyInsPS.setObject(i, rs.getObject(i));
			}
			keyInsPS.execute();
			return newKeyUUID;
		}
		
		return null;
	}

	private boolean isAGroupName(String alias) {
		if(groupNames != null) {
			
			if(groupNames.contains(alias)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds "INSERT INTO KMT_KEY (c1, ..., cn) VALUES (?, ..., ?)" in result-set column order and
	 * records where VERSION sits, matching the name case-insensitively.
	 */
	private void prepareStatement(Connection c, ResultSetMetaData rsmd) throws Exception {
		colCnt = rsmd.getColumnCount();
		StringBuffer buf = new StringBuffer("INSERT INTO KMT_KEY (");
		
		for(int i = 1; i <= colCnt; i++) {
			String colName = rsmd.getColumnName(i);
			buf.append(colName);
			if(colName.equalsIgnoreCase(VERSION)) {
				versionColIdx = i; 
			}
			if(i < colCnt) {
				buf.append(", ");
			}
		}
		buf.append(") VALUES (");

		for(int i = 1; i <= colCnt; i++) {
			buf.append('?');
			if(i < colCnt) {
				buf.append(", ");
			}
		}
		buf.append(')');
		keyInsPS = c.prepareStatement(buf.toString());
	}

	private String getNewUUID() {
		return UUIDFactory.getInstance().createUUID("KEY");
	}

	/**
	 * Removes only the row matching both alias and UUID, so the first row kept by split is
	 * untouched.
	 */
	private void deleteFromRelationTable(String alias, String uuid) throws Exception {
		relnDelPS.setObject(1, alias);
		relnDelPS.setObject(2, uuid);
		relnDelPS.execute();
	}

	/**
	 * Walks COLS in declaration order and counts only the columns that are not skipped, so
	 * parameter indexes follow the INSERT_COLS order: ALIAS 1, DEVICE_TYPE_ID 2 (constant),
	 * KEYPASSWORD 3, KEYSTOREID 4 (default keystore), then LAST_UPDATE_TIMESTAMP is skipped and
	 * UUID is 5. Reordering either enum without the other breaks this match.
	 */
	private void populateDBFromGroup(String targetTable,
			Connection targetConn, ResultSet rs, PreparedStatement ps) throws Exception {
		
		COLS[] cols = COLS.values();
		int pIndex = 0;
		for(int j = 0; j < cols.length; j++) {
			if(skipColumn(cols[j].name())) {
				continue;
			}
			else {
				pIndex++;
			}
			if(isNewColumn(cols[j].name())) {
				ps.setObject(pIndex, getObjectForColumn(cols[j].name(), rs));
			}
			else {
				ps.setObject(pIndex, rs.getObject(cols[j].name()));
			}
		}
		ps.execute();
	}
	
	/**
	 * Only reached for NEW_COLS names, so the final null is not used by populateDBFromGroup.
	 */
	private Object getObjectForColumn(String columnName, ResultSet rs) throws Exception {
		if(NEW_COLS.DEVICE_TYPE_ID.name().equals(columnName)) {
			return 2;
		}
		else if(NEW_COLS.KEYSTOREID.name().equals(columnName)) {
			return v25KeystrId;
		}
		
		return null;
	}
	
	private boolean isNewColumn(String colName) {
		NEW_COLS[] allNewCols = NEW_COLS.values();
		for(int i = 0; i < allNewCols.length; i++) {
			if(allNewCols[i].name().equalsIgnoreCase(colName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Of the COLS values, only LAST_UPDATE_TIMESTAMP is missing from INSERT_COLS, so it is the one
	 * column skipped.
	 */
	private boolean skipColumn(String name) {
		INSERT_COLS[] allInsertCols = INSERT_COLS.values();
		for(int i= 0; i < allInsertCols.length; i++) {
			if(allInsertCols[i].name().equalsIgnoreCase(name)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Yields "INSERT INTO <table>(ALIAS, DEVICE_TYPE_ID, KEYPASSWORD, KEYSTOREID, UUID) VALUES (?,
	 * ?, ?, ?, ?)".
	 */
	private String getSQLForPreparedStatement(String targetTable) {
		StringBuffer b = new StringBuffer("INSERT INTO ").append(targetTable).append("(");
		
		INSERT_COLS[] allInsertCols = INSERT_COLS.values();
		for(int j = 0; j < allInsertCols.length; j++) {
			b.append(allInsertCols[j]);
			if(j < allInsertCols.length - 1) {
				b.append(", ");
			}
		}
		b.append(") VALUES (");
		for(int a = 0; a < allInsertCols.length; a++) {
			b.append('?');
			if(a < allInsertCols.length - 1) {
				b.append(", ");
			}
		}
		b.append(')');
		return b.toString();
	}
	
	protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";
	protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";
	
	/**
	 * Looks up the UUID of the keystore named defaultKeyStore and falls back to
	 * DEFAULT_KEYSTR_UUID when no row is found, the value is null or blank, or the query throws.
	 */
	protected String getKeystoreId(Connection c) {
		String uuid = DEFAULT_KEYSTR_UUID;
		try {
			
			String sql = "SELECT UUID FROM KMT_KEYSTR WHERE KEYSTORENAME = '" + DEFAULT_KESTR_NAME + "'";
			ResultSet rs = c.createStatement().executeQuery(sql);
			if(rs.next()) {
				uuid = rs.getString(1);
			}
			if(uuid == null || uuid.trim().length() == 0) {
				uuid = DEFAULT_KEYSTR_UUID;
			}
		}
		catch(Exception e) {
			uuid = DEFAULT_KEYSTR_UUID;
		}
		return uuid;
	}
}
