/*
 * Reads rows from the database for a migration run and turns them into value objects: groups,
 * devices, certificates, keys, device audit entries, device type attributes, scheduler tasks and
 * unknown device serial numbers, plus helpers that clear or reset column values and delete
 * relation rows. Most searches take one path: getSQL finds the query text by property key in
 * migration.properties, which is loaded once into a static Properties shared by all instances.
 * Utils then creates a statement, the query runs, and a private process method walks the ResultSet
 * into a list and closes both the result set and its statement. Other queries are built inline,
 * with quoted values passed through escapeSqlLiteral. SQLExceptions go to
 * Utils.defaultSqlExceptionHandler; if that handler returns, rs stays null and most searches
 * return null (or 0 for the counting methods).
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmDeviceTypeAttribute;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SearchDbEntitiesToBeMigrated {
	private static final String className = SearchDbEntitiesToBeMigrated.class.getName();
	private static final String category = "migrate";
	private static final String MIGRATION_PROP_FILE_NAME = "migration.properties";
	/**
	 * Holds the contents of migration.properties once getSQL has loaded them; it is static, so
	 * every instance shares one copy, and it is not reloaded while non-null.
	 */
	private static Properties migrationProperties = null;
	/**
	 * Keys looked up in migration.properties; each value there is the full SQL text of one
	 * migration query.
	 */
	private static final String MIGRATE_GROUP = "migrate.group";
	private static final String MIGRATE_DEVICE = "migrate.device";
	private static final String MIGRATE_CERTIFICATE = "migrate.certificate";
	private static final String MIGRATE_KEY = "migrate.key";
	private static final String MIGRATE_KEY_TYPES = "migrate.key.types";
	private static final String MIGRATE_DEVICEAUDIT = "migrate.deviceaudit";
	private static final String MIGRATE_DEVICETYPEATTRS = "migrate.devicetypeattrs";
	private static final String MIGRATE_ROLLOVERTASKS = "migrate.rollovertasks";
	private static final String MIGRATE_MIGRATED_TASKSCOUNT = "migrate.migratedtaskscount";
	private static final String MIGRATE_LOOKUP_KEY_BY_ALIAS = "migrate.lookup.key.by.alias";
	private static final KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Runs the query stored under migrate.group and maps its rows through processGroupResult.
	 * Returns null both when the query could not be executed and when it found no groups, because
	 * processGroupResult turns an empty list into null.
	 */
	public List<KLMGroup> searchGroups() throws TklmDataStoreException {
		final String methodName = "searchGroups ()";
		ResultSet rs = null;
		Statement stmt = null;
		List<KLMGroup> groupList = new ArrayList<KLMGroup>();
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			// Failures from getSQL, such as a missing properties file, are wrapped as
			// TklmDataStoreException. A key absent from the file gives null query text rather than
			// an exception here.
			queryKey = getSQL(MIGRATE_GROUP);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(queryKey);
		} catch (SQLException e) {
			e.printStackTrace();
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			// The statement is closed only on this failure path; on success it stays open until
			// the process method closes it through rs.getStatement().
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		// rs is still null only when creating or executing the statement failed and the handler
		// returned instead of throwing.
		if (rs == null) {
			return null;
		}
		groupList = processGroupResult(rs);
		return groupList;
	}
	
	/**
	 * Same pattern as searchGroups, using the migrate.device query; returns null when the query
	 * fails or when no device rows exist.
	 */
	public List<KLMDevice> searchDevices() throws TklmDataStoreException {
		final String methodName = "searchDevices ()";
		ResultSet rs = null;
		Statement stmt = null;
		List<KLMDevice> deviceList = new ArrayList<KLMDevice>();
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_DEVICE);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(queryKey);
		} catch (SQLException e) {
			e.printStackTrace();
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			return null;
		}
		deviceList = processDeviceResult(rs);
		return deviceList;
	}
	
	/**
	 * Runs the migrate.certificate query as a parameterless prepared statement and maps the rows
	 * through processCertResult.
	 */
	public List<KLMCertificate> searchCertificates() throws TklmDataStoreException {
		final String methodName = "searchCertificates ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMCertificate> certList = new ArrayList<KLMCertificate>();
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_CERTIFICATE);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		// processCertResult returns an empty list for no rows, so this check is what turns "no
		// certificates" into null for the caller.
		certList = processCertResult(rs);
		if (certList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		debug.exit(category, className, methodName, "certList.size=" + certList.size());
		return certList;
	}
	
	/**
	 * Works in two stages. The migrate.key query yields key UUIDs, which processKeyResult wraps in
	 * KLMKey objects. Each UUID is then looked up in full through KeyMetaDataEntity. Returns null
	 * when the query fails or finds no rows.
	 */
	public List<KLMKey> searchKeys() throws TklmDataStoreException {
		final String methodName = "searchKeys ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_KEY);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		keyList = processKeyResult(rs);
		if (keyList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		List<KLMKey> retList = new ArrayList<KLMKey>();
		KLMKey key;
		KeyMetaDataEntity kmEntity = KeyMetaDataEntity.getInstance();
		// retList keeps the query's row order and holds one entry per row: whatever
		// kmEntity.lookup returns for that UUID.
		for (Iterator<KLMKey> it = keyList.iterator(); it.hasNext();) {
			key = it.next();
			key = kmEntity.lookup(key.getUUID());
			retList.add(key);
		}
		debug.exit(category, className, methodName, "keyList.size=" + retList.size());
		return retList;
	}
	
	/**
	 * Runs the migrate.key.types query and builds keys with mapped type, previous state,
	 * algorithm, state dates, aliases and password through processKeyResultForTypeAlgState.
	 * KLMException can come from the key-store relation search made for each row. Returns null
	 * when the query fails or finds nothing.
	 */
	public List<KLMKey> searchKeysForMigratingTypeAlgState() throws TklmDataStoreException, KLMException {
		final String methodName = "searchKeysForMigratingTypeAlgState ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_KEY_TYPES);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		keyList = processKeyResultForTypeAlgState(rs);
		if (keyList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		debug.exit(category, className, methodName, "keyList.size=" + keyList.size());
		return keyList;
	}
	
	/**
	 * Runs the migrate.deviceaudit query. processDeviceAuditResult reads columns by position, so
	 * that query must select the UUID first and the device type code second. Returns null when the
	 * query fails or finds no rows.
	 */
	public List<KLMDeviceAudit> searchDeviceAudit() throws TklmDataStoreException {
		final String methodName = "searchDeviceAudit ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMDeviceAudit> deviceAuditList = new ArrayList<KLMDeviceAudit>();
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_DEVICEAUDIT);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
				pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "returning null");
			return null;
		}
		deviceAuditList = processDeviceAuditResult(rs);
		if (deviceAuditList.size() == 0) {
			debug.exit(category, className, methodName, "returning null");
			return null;
		}
		debug.exit(category, className, methodName, "deviceAuditList.size()" + deviceAuditList.size());
		return deviceAuditList;
	}
	
	/**
	 * Runs the migrate.devicetypeattrs query and returns the attribute list from
	 * processDeviceAttributeResult. That list is null when there are no rows, and the result is
	 * also null if the query fails.
	 */
	public ArrayList<TklmDeviceTypeAttribute> searchDeviceTypeAttrs() throws KLMException {
		final String METHOD_NAME = "searchDeviceTypeAttrs()";
		debug.entry(category, className, METHOD_NAME);
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_DEVICETYPEATTRS);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		ArrayList<TklmDeviceTypeAttribute> deviceAttrsList = new ArrayList<TklmDeviceTypeAttribute>();
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, METHOD_NAME, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e2) {
					Utils.defaultSqlExceptionHandler(className, METHOD_NAME, e2);
				}
			}
		}
		if (rs == null) {
			return null;
		}
		deviceAttrsList = processDeviceAttributeResult(rs);
		debug.exit(category, className, METHOD_NAME);
		return deviceAttrsList;
	}
	
	/**
	 * Builds one KLMGroup per row from UUID, GROUPNAME, GROUPTYPE and VERSION. If reading fails
	 * part way and the handler returns, the groups read so far are kept. An empty result is
	 * returned as null, not as an empty list.
	 */
	private List<KLMGroup> processGroupResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processGroupResult(rs)");
		KLMGroup group = null;
		List<KLMGroup> groupList = new ArrayList<KLMGroup>();
		try {
			while (rs.next()) {
				group = new KLMGroup();
				group.setUuid(rs.getString("UUID"));
				group.setGroupName(rs.getString("GROUPNAME"));
				group.setType(rs.getInt("GROUPTYPE"));
				group.setVersion(rs.getInt("VERSION"));
				groupList.add(group);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processGroupResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					// getStatement must be called before rs.close(), because JDBC does not allow
					// getStatement on a closed result set. Closing the statement here also
					// releases the statement that the calling search left open.
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processGroupResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processGroupResult(rs)", "Number of groups found: " + groupList.size());
		if (groupList.size() == 0) {
			groupList = null;
		}
		return groupList;
	}

	/**
	 * Builds one KLMDevice per row from UUID, SERIALNO, the integer DEVICETYPE and VERSION. Closes
	 * the result set and its statement in finally, and returns null instead of an empty list.
	 */
	private List<KLMDevice> processDeviceResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processDeviceResult(rs)");
		KLMDevice device = null;
		List<KLMDevice> deviceList = new ArrayList<KLMDevice>();
		try {
			while (rs.next()) {
				device = new KLMDevice();
				device.setUuid(rs.getString("UUID"));
				device.setSerialNumber(rs.getString("SERIALNO"));
				device.setDeviceType(rs.getInt("DEVICETYPE"));
				device.setVersion(rs.getInt("VERSION"));
				deviceList.add(device);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processDeviceResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processDeviceResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processDeviceResult(rs)", "Number of devices found: " + deviceList.size());
		if (deviceList.size() == 0) {
			deviceList = null;
		}
		return deviceList;
	}

	/**
	 * Builds one KLMCertificate per row. HASHVALUE is read as raw bytes, and the stored PREVSTATE
	 * code is converted through MigrateUtil.MapV1StateToV2State before it is set. Unlike the group
	 * and device variants, this returns an empty list for no rows.
	 */
	private List<KLMCertificate> processCertResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processCertResult(rs)");
		KLMCertificate cert = null;
		List<KLMCertificate> certList = new ArrayList<KLMCertificate>();
		try {
			while (rs.next()) {
				cert = new KLMCertificate();
				cert.setUUID(rs.getString("UUID"));
				cert.setHashValue(rs.getBytes("HASHVALUE"));
				cert.setVersion(rs.getInt("VERSION"));
				cert.setAlias(rs.getString("ALIAS"));
				cert.setPreviousState(MigrateUtil.MapV1StateToV2State(rs.getInt("PREVSTATE")));
				certList.add(cert);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processCertResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processCertResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processCertResult(rs)", "Number of certificates found: " + certList.size());
		return certList;
	}
	
	/**
	 * Wraps each row's UUID in a KLMKey and reacts to the row's STATE code. For example, a row
	 * with STATE 0 gives a pending key with no deactivation date. STATE 3 gives a non-pending key
	 * whose deactivation date is the moment of reading. Any other code leaves both unset.
	 */
	private List<KLMKey> processKeyResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processKeyResult(rs)");
		KLMKey key = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				key = new KLMKey();
				key.setUUID(rs.getString("UUID"));
				//A key in DATA_MODIFICATION state is marked as pending.
				if (rs.getInt("STATE") == 0) { //DATA_MODIFICATION
					debug.trace(category, className, "processKeyResult(rs)", "DATA_MODIFICATION key with UUID " + key.getUUID() + " marked as pending.");
					key.setPending(true);
				} else if (rs.getInt("STATE") == 3) {
					key.setDeactivationDate(new Date());
				}
				keyList.add(key);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processKeyResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processKeyResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processKeyResult(rs)", "Number of keys found: " + keyList.size());
		return keyList;
	}

	/**
	 * For each row this sets the UUID, the mapped TYPE, the converted PREVSTATE and VERSION. It
	 * adds dates that depend on the stored STATE, then makes one key-store relation search per key
	 * to fill in aliases and the password. The first relation's alias feeds the algorithm mapping.
	 * All column values are read before the relation search runs.
	 */
	private List<KLMKey> processKeyResultForTypeAlgState(ResultSet rs) throws TklmDataStoreException, KLMException {
		debug.entry(category, className, "processKeyResultForTypeAlgState(rs)");
		KLMKey key = null;
		KeyStoreRelationSearch ksRelSearch = KeyStoreRelationSearch.getInstance();
		TklmKeyStoreRelation[] keyRelation = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				key = new KLMKey();
				String aliasValue = null;
				key.setUUID(rs.getString("UUID"));
				String v1Type = rs.getString("TYPE");
				key.setType(MigrateUtil.mapV1KeyTypeToV2(v1Type));
				key.setPreviousState(MigrateUtil.MapV1StateToV2State(rs.getInt("PREVSTATE")));
				key.setVersion(rs.getInt("VERSION"));
				int v1State = rs.getInt("STATE");
				// STATE 7 takes as its deactivation date whichever of DESTROYDATE and RETIREDATE
				// MigrateUtil.getEarlierDate picks. STATE 8 stamps both the destroy and compromise
				// dates with the current time.
				if (v1State == 7) { //checking deactivated state
					Date date = MigrateUtil.getEarlierDate(rs.getDate("DESTROYDATE"), rs.getDate("RETIREDATE"));
					key.setDeactivationDate(date);
				} else if (v1State == 8) { //Compromised. Set the destroy and compromise date
					key.setDestroyDate(new Date());
					key.setCompromiseDate(new Date());
				}
				// keyRelation is null when the key has no relation rows; setAliasesAndPasswords
				// then leaves the key with an empty alias list, and aliasValue below stays null.
				keyRelation = ksRelSearch.searchByKeyId(key.getUUID());
				setAliasesAndPasswords(keyRelation, key);
				String algorithm = rs.getString("ALGORITHM");
				if (keyRelation != null) {
					aliasValue = keyRelation[0].getAlias();
				}
				// A result of "AlgorithmName" from mapV1AlgToV2Alg means no mapped algorithm, and
				// the key's algorithm is left unset. Any other result is computed again with the
				// same arguments and stored.
				if (!(MigrateDataInDb.mapV1AlgToV2Alg(algorithm, aliasValue, v1Type).equals("AlgorithmName"))) {
					key.setAlgorithm(MigrateDataInDb.mapV1AlgToV2Alg(algorithm, aliasValue, v1Type));
				}
				keyList.add(key);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processKeyResultForTypeAlgState(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processKeyResultForTypeAlgState(rs)", e1);
			}
		}
		debug.exit(category, className, "processKeyResultForTypeAlgState(rs)", "Number of keys found: " + keyList.size());
		return keyList;
	}
	
	/**
	 * Builds one TklmDeviceTypeAttribute per row from UUID, ATTR_NAME, ATTR_VALUE and the integer
	 * DEVICE_TYPE_ID. Returns null when no rows were read.
	 */
	private ArrayList<TklmDeviceTypeAttribute> processDeviceAttributeResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processDeviceAttributeResult(rs)");
		TklmDeviceTypeAttribute deviceTypeAttr = null;
		ArrayList<TklmDeviceTypeAttribute> deviceAttrsList = new ArrayList<TklmDeviceTypeAttribute>();
		try {
			while (rs.next()) {
				deviceTypeAttr = new TklmDeviceTypeAttribute();
				deviceTypeAttr.setUuid(rs.getString("UUID"));
				deviceTypeAttr.setAttributeName(rs.getString("ATTR_NAME"));
				deviceTypeAttr.setAttributeValue(rs.getString("ATTR_VALUE"));
				deviceTypeAttr.setDeviceTypeId(rs.getInt("DEVICE_TYPE_ID"));
				deviceAttrsList.add(deviceTypeAttr);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processDeviceAttributeResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processDeviceAttributeResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processDeviceAttributeResult(rs)", "Number of device type attribute list found: " + deviceAttrsList.size());
		if (deviceAttrsList.size() == 0) {
			deviceAttrsList = null;
		}
		return deviceAttrsList;
	}
	
	/**
	 * Reads by column index rather than by name. Column 1 is the UUID, and column 2 is an integer
	 * device type that KLMDevice.getDeviceType turns into the name stored on the audit entry.
	 * Returns an empty list for no rows, which searchDeviceAudit then maps to null.
	 */
	private List<KLMDeviceAudit> processDeviceAuditResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processDeviceAuditResult(rs)");
		KLMDeviceAudit audit = null;
		List<KLMDeviceAudit> auditList = new ArrayList<KLMDeviceAudit>();
		try {
			while (rs.next()) {
				audit = new KLMDeviceAudit();
				audit.setUuid(rs.getString(1));
				audit.setDeviceTypeName(KLMDevice.getDeviceType(rs.getInt(2)));
				auditList.add(audit);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processDeviceAuditResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processDeviceAuditResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processDeviceAuditResult(rs)", "Number of device audit data found: " + auditList.size());
		return auditList;
	}
	
	/**
	 * Runs the migrate.rollovertasks query and returns the tasks. An empty result comes back as an
	 * empty list, not null; null is returned only when the query could not be executed.
	 */
	public List<KLMSchedulerTask> searchRollOverTasks() throws TklmDataStoreException {
		final String methodName = "searchRollOverTasks ()";
		ResultSet rs = null;
		Statement stmt = null;
		List<KLMSchedulerTask> taskList = new ArrayList<KLMSchedulerTask>();
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_ROLLOVERTASKS);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(queryKey);
		} catch (SQLException e) {
			debug.trace(category, className, methodName, e);
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "returning null");
			return null;
		}
		taskList = processRollOverTaskResult(rs);
		debug.exit(category, className, methodName, "taskList.size=" + taskList.size());
		return taskList;
	}

	/**
	 * Builds one KLMSchedulerTask per row from taskid, name and nextfiretime. The fire time column
	 * is read as a double and truncated to whole milliseconds for the Date. For example, 1.5E12
	 * becomes 1500000000000 ms. A SQL NULL reads as 0.0 under JDBC and so becomes Date(0).
	 */
	private List<KLMSchedulerTask> processRollOverTaskResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processRollOverTaskResult(rs)");
		KLMSchedulerTask task = null;
		List<KLMSchedulerTask> taskList = new ArrayList<KLMSchedulerTask>();
		try {
			Double nextFireTime;
			long t1;
			while (rs.next()) {
				task = new KLMSchedulerTask();
				task.setTaskId(rs.getString("taskid"));
				task.setName(rs.getString("name"));
				nextFireTime = rs.getDouble("nextfiretime");
				t1 = nextFireTime.longValue();
				debug.trace(category, className, "processRollOverTaskResult(rs)", "taskId=" + task.getTaskId());
				debug.trace(category, className, "processRollOverTaskResult(rs)", "name=" + task.getName());
				debug.trace(category, className, "processRollOverTaskResult(rs)", "nextfiretime=" + nextFireTime);
				task.setNextFireTime(new Date(t1));
				debug.trace(category, className, "processRollOverTaskResult(rs)", "Date=" + task.getNextFireTime());
				taskList.add(task);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processRollOverTaskResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processRollOverTaskResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processRollOverTaskResult(rs)", "Number of roll over tasks found: " + taskList.size());
		return taskList;
	}
	
	/**
	 * Looks up keys by one alias. The migrate.lookup.key.by.alias query text must end where a
	 * string literal is expected, because the quoted, escaped alias is appended directly. For
	 * example, alias a'b becomes 'a''b'. Each row gives a key with UUID, VERSION and
	 * DEVICE_TYPE_ID. Returns an array in row order, or null when nothing matched or the query
	 * failed.
	 */
	protected KLMKey[] lookupKeyByAlias(String alias) throws TklmDataStoreException {
		final String methodName = "lookupKeyByAlias";
		debug.entry(category, className, methodName, new Object[] { alias });
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		KLMKey key;
		ResultSet rs = null;
		Statement stmt = null;
		String queryKey = null;
		String sql;
		try {
			queryKey = getSQL(MIGRATE_LOOKUP_KEY_BY_ALIAS);
			// Building the SQL sits inside the getSQL try, so any failure here is also wrapped as
			// TklmDataStoreException.
			sql = queryKey + "'" + escapeSqlLiteral(alias) + "'";
			debug.trace(category, className, methodName, "sql=" + sql);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(sql);
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqle);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
				stmt = null;
			}
		}
		if (rs == null) {
			return null;
		}
		try {
			while (rs.next()) {
				key = new KLMKey();
				key.setUUID(rs.getString("UUID"));
				key.setVersion(rs.getInt("VERSION"));
				key.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
				keyList.add(key);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, methodName, e1);
			}
		}
		int numOfKeysFound = keyList != null ? keyList.size() : 0;
		debug.exit(category, className, methodName, "Total number of keys=" + numOfKeysFound);
		if (numOfKeysFound > 0) {
			// Copies the list into an array of exactly the matched size; for example, 3 rows give
			// an array of length 3 filled in index order 0, 1, 2.
			KLMKey[] keys = new KLMKey[numOfKeysFound];
			Iterator<KLMKey> it = keyList.iterator();
			int i = 0;
			while (it.hasNext()) {
				keys[i] = it.next();
				i++;
			}
			return keys;
		} else {
			return null;
		}
	}
	
	/**
	 * Runs the migrate.migratedtaskscount query and returns the integer in column 1. When several
	 * rows come back, the value from the last row wins, so the query is expected to return a
	 * single count row. Returns 0 if the query could not be executed. A read failure is wrapped as
	 * TklmDataStoreException.
	 */
	public int searchMigratedTasksCount() throws TklmDataStoreException {
		final String methodName = "searchMigratedTasksCount ()";
		ResultSet rs = null;
		Statement stmt = null;
		int unMigratedCount = 0;
		debug.entry(category, className, methodName);
		String queryKey = null;
		try {
			queryKey = getSQL(MIGRATE_MIGRATED_TASKSCOUNT);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(queryKey);
		} catch (SQLException e) {
			debug.trace(category, className, methodName, e);
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "returning null");
			return 0;
		}
		try {
			while(rs.next()){
				unMigratedCount = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new TklmDataStoreException(e);
		}	
		debug.exit(category, className, methodName, "Number of migrated tasks=" + unMigratedCount);	
		return unMigratedCount;
	}
	
	/**
	 * Loads the properties file on first use from MigrateUtil.TKLMV2_ROOT plus "migration" plus
	 * migration.properties, joined with the platform separator. For example, root /opt/m gives
	 * /opt/m/migration/migration.properties on Unix. Later calls read the cached Properties.
	 * Returns null for a key the file does not define.
	 */
	private String getSQL(String queryKey) throws Exception {
		final String methodName = "getSQL";
		debug.entry(category, className, methodName);
		if (migrationProperties == null) {
			String TKLMV2_ROOT = MigrateUtil.TKLMV2_ROOT;
			String file = TKLMV2_ROOT + File.separator + "migration" + File.separator + MIGRATION_PROP_FILE_NAME;
			InputStream input = new FileInputStream(file);
			migrationProperties = new Properties();
			migrationProperties.load(input);
			input.close();
		}
		debug.exit(category, className, methodName, "queryKey=" + migrationProperties.getProperty(queryKey));
		return migrationProperties.getProperty(queryKey);
	}
	
	/**
	 * Checks that the shared connection still works by counting rows in KMT_META_DATA. If
	 * preparing or running that query fails, it closes the statement, quietly ignoring close
	 * errors, and asks GetDbConnection.renewConnection for a new connection. A failed renewal
	 * becomes TklmDataStoreException. On success the count is used only for the exit log.
	 */
	public void checkForStaleConnection() throws TklmDataStoreException {
		final String methodName = "checkForStaleConnection ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		int keyCount = 0;
		debug.entry(category, className, methodName);
		String queryKey = "SELECT COUNT (*) FROM KMT_META_DATA";
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			//Get a new connection.
			if (pStmt != null) {
				try {
				pStmt.close();
				} catch (SQLException e1) {
				}
			}
			try {
				GetDbConnection.renewConnection();
			} catch (KLMException e1) {
				debug.trace(category, className, methodName, e1);
				throw new TklmDataStoreException("Cannot get new connection.");
			}
			debug.exit(category, className, methodName);
			return;
		}
		// The while loop leaves the value of the last row in keyCount; COUNT(*) returns exactly
		// one row.
		if (rs != null) {
			try {
				while (rs.next())
					keyCount = rs.getInt(1);
			} catch (SQLException e) {
				debug.exit(category, className, methodName, "Encountered SQL Exception. Got a new connection." + e.getMessage());
				return;
			} finally {
				try {
					if (rs != null) {
						rs.getStatement().close(); rs.close(); rs = null;
					}
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		debug.exit(category, className, methodName, keyCount);
	}
	
	/**
	 * Wraps only the UUID of each row in a KLMCertificate, for the split search below. Returns an
	 * empty list when no rows were read.
	 */
	private List<KLMCertificate> processCertTobeSplitResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processCertResult(rs)");
		KLMCertificate cert = null;
		List<KLMCertificate> certList = new ArrayList<KLMCertificate>();
		try {
			while (rs.next()) {
				cert = new KLMCertificate();
				cert.setUUID(rs.getString("UUID"));
				certList.add(cert);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processCertResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processCertResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processCertResult(rs)", "Number of certificates found: " + certList.size());
		return certList;
	}
	
	
	/**
	 * Finds certificate UUIDs that have more than one row in KMT_CERTSTR_RN. For example, rows
	 * (u1,a), (u1,b) and (u2,c) give only u1. Returns null when the query fails or no UUID
	 * repeats.
	 */
	public List<KLMCertificate> searchCertificatesToBeSplit() throws TklmDataStoreException {
		final String methodName = "searchCertificatesToBeSplit ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMCertificate> certList = new ArrayList<KLMCertificate>();
		final String queryKey = "SELECT UUID FROM KMT_CERTSTR_RN GROUP BY UUID HAVING COUNT(UUID) > 1";
		debug.entry(category, className, methodName);
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		certList = processCertTobeSplitResult(rs);
		if (certList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		debug.exit(category, className, methodName, "certList.size=" + certList.size());
		return certList;
	}
	
	/**
	 * Joins KMT_CERT with KMT_CERTSTR_RN on UUID and filters by the escaped alias. EXPIRATIONDATE
	 * becomes the deactivation date and COMPROMISEDATE the compromise date. Each row replaces
	 * cert, so with several matches the last row read wins. cert stays null when no row matches.
	 */
	public KLMCertificate searchCertificateWithAlias(String alias) throws TklmDataStoreException {
		final String methodName = "searchCertificateWithAlias ()";
		ResultSet rs = null;
		Statement stmt = null;
		KLMCertificate cert = null;
		String queryKey = "SELECT EXPIRATIONDATE, COMPROMISEDATE FROM KMT_CERT T1, KMT_CERTSTR_RN T2 WHERE T1.UUID=T2.UUID AND T2.ALIAS='" + 
				escapeSqlLiteral(alias) + "'";
		debug.entry(category, className, methodName);
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(queryKey);
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		try {
			while (rs.next()) {
				cert = new KLMCertificate();
				cert.setDeactivationDate(rs.getTimestamp("EXPIRATIONDATE"));
				cert.setCompromiseDate(rs.getTimestamp("COMPROMISEDATE"));
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, methodName, e1);
			}
		}
		debug.exit(category, className, methodName, "cert=" + cert);
		return cert;
	}
	
	/**
	 * Key counterpart of searchCertificatesToBeSplit: returns key UUIDs that appear on more than
	 * one row of KMT_KEYSTR_RN, or null when there are none or the query fails.
	 */
	public List<KLMKey> searchKeysTobeSplit() throws TklmDataStoreException {
		final String methodName = "searchKeysToBeSplit ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		final String queryKey = "SELECT UUID FROM KMT_KEYSTR_RN GROUP BY UUID HAVING COUNT(UUID) > 1 ";
		debug.entry(category, className, methodName);
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		keyList = processKeysTobeSplitResult(rs);
		if (keyList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		debug.exit(category, className, methodName, "keyList.size=" + keyList.size());
		return keyList;
	}

	/**
	 * Wraps each row's UUID in a KLMKey with no other fields set; returns an empty list when no
	 * rows were read.
	 */
	private List<KLMKey> processKeysTobeSplitResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processKeyTobeSplitResult(rs)");
		KLMKey key = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				key = new KLMKey();
				key.setUUID(rs.getString("UUID"));
				keyList.add(key);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processKeyTobeSplitResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processKeyTobeSplitResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processKeyTobeSplitResult(rs)", "Number of keys found: " + keyList.size());
		return keyList;
	}
	
	/**
	 * Returns the UUID and alias of every PRIVATE_KEY whose key-store relation alias also appears
	 * as a certificate relation alias. Because this is a plain join, a key alias that matches two
	 * certificate relation rows yields that key twice. Returns null when nothing matches or the
	 * query fails.
	 */
	public List<KLMKey> searchForPrivateKeys() throws TklmDataStoreException {
		final String methodName = "searchForPrivateKeys ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		final String queryKey = "SELECT T2.UUID, T2.ALIAS FROM KMT_CERTSTR_RN T1, KMT_KEYSTR_RN T2, KMT_KEY T3 WHERE T1.ALIAS=T2.ALIAS " +
				"AND T2.UUID=T3.UUID AND T3.TYPE IN ('PRIVATE_KEY')";
		debug.entry(category, className, methodName);
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		keyList = processKeysResult(rs);
		if (keyList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		debug.exit(category, className, methodName, "privateKeyList.size=" + keyList.size());
		return keyList;
	}
	
	/**
	 * Finds PUBLIC_KEY relation rows with the given alias and returns the key from the first row
	 * read. With no ORDER BY, the choice among several matches is left to the database. Returns
	 * null when nothing matches or the query fails.
	 */
	public KLMKey searchForPublicKey(String alias) throws TklmDataStoreException {
		final String methodName = "searchForPublicKeys ()";
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		final String queryKey = "SELECT T1.UUID, T1.ALIAS FROM  KMT_KEYSTR_RN T1, KMT_KEY T2 WHERE T1.ALIAS='" + escapeSqlLiteral(alias) + 
				"' AND T1.UUID=T2.UUID AND T2.TYPE IN ('PUBLIC_KEY')";
		debug.entry(category, className, methodName);
		try {
			pStmt = Utils.createPreparedStatement(queryKey);
			rs = pStmt.executeQuery();
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, methodName, e);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException e1) {
					Utils.defaultSqlExceptionHandler(className, methodName, e1);
				}
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		keyList = processKeysResult(rs);
		if (keyList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		debug.exit(category, className, methodName, "publicKeyList.size=" + keyList.size());
		return keyList.iterator().next();
	}
	
	/**
	 * Shared by the private- and public-key searches: builds keys carrying only UUID and ALIAS.
	 * Errors while closing the result set or statement are swallowed here rather than passed to
	 * the handler.
	 */
	private List<KLMKey> processKeysResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processPrivateKeyResult(rs)");
		KLMKey key = null;
		List<KLMKey> keyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				key = new KLMKey();
				key.setUUID(rs.getString("UUID"));
				key.setAlias(rs.getString("ALIAS"));
				keyList.add(key);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processPrivateKeyResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
			}
		}
		debug.exit(category, className, "processPrivateKeyResult(rs)", "Number of keys found: " + keyList.size());
		return keyList;
	}
	
	/**
	 * Replaces the key's alias list with the aliases of every relation, in array order. A null
	 * array results in an empty list.
	 */
	private void setAliasesAndPasswords(TklmKeyStoreRelation[] keyRelation, KLMKey key) {
		List<String> aliasesList = new ArrayList<String>();
		for (int i = 0; keyRelation != null && i < keyRelation.length; i++) {
			aliasesList.add(keyRelation[i].getAlias());
			// get the first password
			if (key.getPassword() != null)
				key.setPassword(keyRelation[0].getPassword().toCharArray());
		}
		key.setAliases(aliasesList);
	}
	
	/**
	 * Answers whether any row of the table has a non-null value in the column; the result is 1 or
	 * 0, not a real count. FETCH FIRST 1 ROWS ONLY stops the scan at the first match. The table
	 * and column names go into the SQL unquoted, so they must be valid identifiers. Returns 0 when
	 * the query cannot be executed.
	 */
	public int searchObjects(String tableName, String columnName) throws TklmDataStoreException {
		final String methodName = "searchObjects (tableName, columnName)";
		debug.entry(category, className, methodName);
		
		ResultSet rs = null;
		Statement stmt = null;
		int count = 0;
		String sql = "SELECT UUID FROM " + tableName + " WHERE " + columnName + " IS NOT NULL " + " FETCH FIRST 1 ROWS ONLY";
		debug.trace(category, className, methodName, "sql=" + sql);
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(sql);
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqle);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(className, methodName, e);
				}
				stmt = null;
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "0");
			return 0;
		}
		try {
			while (rs.next()) {
				String value = rs.getString(1);
				// count becomes 1 only if the returned UUID value itself is not null.
				if (value != null) {
					count = 1;
				}
			}
		} catch (SQLException e) {
			debug.trace(category, className, methodName, "Error determining the number of column values to be reset", e);
			throw new TklmDataStoreException("Error determining the number of column values to be reset" + e.getLocalizedMessage());
		} finally {
			// Both the statement and the result set are closed here whether reading succeeded or
			// threw; close errors are ignored.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
				stmt = null;
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
				rs = null;
			}
		}
		debug.exit(category, className, methodName, "count=" + count);
		return count;
	}
	
	/**
	 * Like the two-argument form, but checks for a row whose column differs from value. Under SQL
	 * comparison rules, rows where the column is NULL never satisfy !=. For example, with value 2,
	 * rows holding 1, 2 and NULL give 1 because of the first row only.
	 */
	public int searchObjects(String tableName, String columnName, int value) throws TklmDataStoreException {
		final String methodName = "searchObjects (tableName, columnName, value)";
		debug.entry(category, className, methodName);
		
		ResultSet rs = null;
		Statement stmt = null;
		int count = 0;
		String sql = "SELECT UUID " + " FROM " + tableName + " WHERE " + columnName + " != " + value + " " + "FETCH FIRST 1 ROWS ONLY";
		debug.trace(category, className, methodName, "sql=" + sql);
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(sql);
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqle);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(className, methodName, e);
				}
				stmt = null;
			}
		}
		if (rs == null) {
			debug.exit(category, className, methodName, "0");
			return 0;
		}
		try {
			while (rs.next()) {
				String returnedValue = rs.getString(1);
				if (returnedValue != null) {
					count = 1;
				}
			}
		} catch (SQLException e) {
			debug.trace(category, className, methodName, "Error determining the number of column values to be reset", e);
			throw new TklmDataStoreException("Error determining the number of column values to be reset" + e.getLocalizedMessage());
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
				stmt = null;
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
				rs = null;
			}
		}
		debug.exit(category, className, methodName, "count=" + count);
		return count;
	}
	
	/**
	 * Sets the column to NULL on at most 100 rows per call. The subquery picks up to 100 UUIDs
	 * whose column is still set, so clearing a large table takes repeated calls. searchObjects
	 * with the same table and column reports 1 while rows remain. Rows are matched by UUID, so the
	 * table needs a UUID column.
	 */
	public boolean updateObjects(String tableName, String columnName) throws TklmDataStoreException {
		final String methodName = "updateObjects (tableName, columnName)";
		boolean updated = false;
		debug.entry(category, className, methodName);
		
		Statement stmt = null;
		final String sql = "UPDATE  " + tableName + " SET " + columnName + " = NULL " + "WHERE UUID IN (SELECT UUID FROM " + tableName + " WHERE "
				+ columnName + " IS NOT NULL FETCH FIRST 100 ROWS ONLY)";
		
		debug.trace(category, className, methodName, "sql=" + sql);
		try {
			stmt = Utils.createStatement();
			updated = stmt.execute(sql);
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqle);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(className, methodName, e);
				}
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
				stmt = null;
			}
		}
		debug.exit(category, className, methodName, "updateFlag=" + updated);
		return updated;
	}
	
	/**
	 * Sets the column to severValue on at most 100 rows per call, chosen from rows whose value
	 * differs. Rows holding NULL are not picked by != and keep NULL. For example, with severValue
	 * 3, rows 1, 3 and NULL update only the first. The three-argument searchObjects reports 1
	 * while such rows remain.
	 */
	public boolean updateObjects(String tableName, String columnName, int severValue) throws TklmDataStoreException {
		final String methodName = "updateObjects (tableName, columnName)";
		boolean updated = false;
		debug.entry(category, className, methodName);
		
		Statement stmt = null;
		final String sql = "UPDATE  " + tableName + " SET " + columnName + " = " + severValue + " "
				+ "WHERE UUID IN (SELECT UUID FROM " + tableName + " WHERE " + columnName + " != " + severValue + " FETCH FIRST 100 ROWS ONLY)";
		
		debug.trace(category, className, methodName, "sql=" + sql);
		try {
			stmt = Utils.createStatement();
			updated = stmt.execute(sql);
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqle);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(className, methodName, e);
				}
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
				stmt = null;
			}
		}
		debug.exit(category, className, methodName, "updateFlag=" + updated);
		return updated;
	}
	
	/**
	 * Deletes only the relation row matching both the escaped alias and UUID, so other aliases of
	 * the same UUID stay in the table. The table name is placed in the SQL as given. SQL errors go
	 * to the handler, and the statement is closed in finally.
	 */
	public void deleteAliasFromRelationTable(String tableName, String alias, String uuid) throws KLMException {
		final String methodName = "delteAliasFromRelationTable";
		debug.entry(category, className, methodName, new Object[]{ tableName, alias, uuid });
		String sql = "DELETE FROM " + tableName + " " +
				"WHERE ALIAS='" + escapeSqlLiteral(alias) + "' AND UUID='" + escapeSqlLiteral(uuid) + "'";
		Statement stmt = null;
		try {
			stmt = Utils.createStatement();
			stmt.execute(sql);
		} catch (SQLException e1) {
			Utils.defaultSqlExceptionHandler(className, methodName, e1);
			if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e2) {
				Utils.defaultSqlExceptionHandler(className, methodName, e2);
			}
			stmt = null;
			}
		} 
		finally {
			if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
			}
			stmt = null;
			}
		}
	} // end of delete individual RN entry
	
	/**
	 * Collects the serial numbers of KMT_DEVICE rows whose DEVICETYPE is 0. Returns null when no
	 * such device exists.
	 */
	public List<String> searchUnknownDevices() throws TklmDataStoreException {
		final String methodName = "searchUnknownDevices()";
		debug.entry(category, className, methodName);
		
		ResultSet rs = null;
		Statement stmt = null;
		List<String> unknownNumsList = new ArrayList<String>();;
		String sql = "SELECT SERIALNO FROM KMT_DEVICE WHERE DEVICETYPE = 0";
		debug.trace(category, className, methodName, "sql=" + sql);
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery(sql);
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqle);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(className, methodName, e);
				}
			}
		}
		unknownNumsList = processUnknownDeviceResult(rs);
		if (unknownNumsList.size() == 0) {
			debug.exit(category, className, methodName, "null");
			return null;
		}
		debug.exit(category, className, methodName, "unknown device list.size=" + unknownNumsList.size());
		return unknownNumsList;
	}
	
	/**
	 * Adds each row's SERIALNO to the list in row order, then closes the result set and its
	 * statement; returns an empty list for no rows.
	 */
	private List<String> processUnknownDeviceResult(ResultSet rs) throws TklmDataStoreException {
		debug.entry(category, className, "processUnknownDeviceResult(rs)");
		List<String> unknownDeviceList = new ArrayList<String>();
		try {
			while (rs.next()) {
				unknownDeviceList.add(rs.getString("SERIALNO"));
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(className, "processUnknownDeviceResult(rs)", e);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); rs.close(); rs = null;
				}
			} catch (SQLException e1) {
				Utils.defaultSqlExceptionHandler(className, "processUnknownDeviceResult(rs)", e1);
			}
		}
		debug.exit(category, className, "processUnknownDeviceResult(rs)", "Number of unknown devices found: " + unknownDeviceList.size());
		return unknownDeviceList;
	}
	
	// Doubles single quotes so the value stays inside a quoted SQL literal; null is passed through.
	private static String escapeSqlLiteral(String value) {
		// For example, it's becomes it''s, which the database reads back as the original text
		// inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
}
