/*
 * Gives stored key-management objects a new identifier or a new name when they clash, by running
 * JDBC statements directly against the database. renewUUID copies an object's row under a freshly
 * created UUID, moves every listed referencing column to it, deletes the old row, records a
 * ConflictChange, and then repoints KMT_CHANGESET_TRACK rows. changeName, renewKeyAlias and
 * changeCertificateAlias rename rows in place and follow the same order: table writes, then the
 * ConflictChange record, then the tracking rows. Each public operation takes an optional
 * connection and schema prefix, and SQL failures are logged and rethrown as KLMException. No
 * method here commits, rolls back or closes the connection.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Keeps no per-call state: every method works only on the connection and schema passed in or
 * fetched for that call, so one shared instance can serve every caller.
 */
public class ConflictResolutionEntity {

	private static final String CLASS_NAME = ConflictResolutionEntity.class.getName();
	/**
	 * Shared tracer for entry, exit and per-statement messages, including the generated SQL text
	 * and the row counts.
	 */
	private static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Stays null until the first getInstance call and is then reused for the life of the class.
	 */
	private static ConflictResolutionEntity theInstance = null;

	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static ConflictResolutionEntity getInstance() {
		if (theInstance == null) {
			theInstance = new ConflictResolutionEntity();
		}
		return theInstance;
	}


	/**
	 * Writes a message at the "all" trace level under the fixed label "log", whichever method
	 * calls it.
	 */
	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
	}

	/**
	 * Same as log but also passes the throwable, so the SQL failure's stack reaches the trace
	 * before it is wrapped in KLMException.
	 */
	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
	}

	/**
	 * Passes a null connection and schema, so the full overload fetches a connection from
	 * ConnectionFactory and uses unqualified table names.
	 */
	public void renewUUID(String type, String oldUUID) throws KLMException {
		renewUUID(type, oldUUID, null, null);
	}

	// Copies the object row under a new UUID, repoints all references to it, then removes the old row.
	public void renewUUID(String type, final String oldUUID, Connection conn, String databaseSchema) throws KLMException {
		// The schema is concatenated straight onto each table name, so a caller must pass it with
		// its trailing separator, e.g. "SCHEMA1." gives "SCHEMA1.KMT_KEY". When no connection is
		// passed, any schema given is discarded and set to "", leaving table names unqualified.
		final String METHOD_NAME = "renewUUID";;
		debug.entry("all", CLASS_NAME, METHOD_NAME, new Object[] {type, oldUUID});
		if (conn == null) {
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		log("Conn=" + conn);
		String newUUID = null;
		// The type match ignores case, so "KEY" and "Key" both select this branch; a type matching
		// none of the five branches throws "unsupported type" before any SQL runs.
		if (type.equalsIgnoreCase("key")) {
			// The lookup's result is not kept; it runs before a new UUID is made or any row is
			// written, so whatever it does for an unknown UUID happens while the tables are still
			// untouched.
			KeyMetaDataEntity.getInstance().lookup(oldUUID);
			// The "KEY" tag is passed to the UUID factory; the other branches pass their own tags
			// ("CERTIFICATE", "DEVICE", "GROUP", "CLIENT").
			newUUID = UUIDFactory.getInstance().createUUID("KEY");
			try {
				// The copy must come first so that a row with the new UUID exists before any
				// reference moves to it; the old row is deleted only after each listed column has
				// been rewritten. If no row has the old UUID, the copy inserts 0 rows without
				// error and the later steps still run.
				insertDuplicateKeyForTable(conn, databaseSchema, "KMT_KEY", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KEYSTR_RN", "UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_GLOBAL_NAMES", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_ALTERNATIVE_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_OBJECTGROUP", "MEMBER_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_APPINFO", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CRYPTOPARAMS", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CUSTOM", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_DIGEST", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				// A link row can name the object as either source or target, so the same table is
				// updated twice, once for each column.
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_SOURCE_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_TARGET_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_GROUP_MEMBERS", "MEMBERID", oldUUID, newUUID);
				// Deleting last leaves the object reachable under one UUID or the other at every
				// step of the sequence.
				deleteValueForKey(conn, databaseSchema, "KMT_KEY", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			// The conflict record and the changeset updates run only after every table write
			// succeeded and sit outside the try, so a KLMException they raise reaches the caller
			// unwrapped.
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.KEY.ordinal(), ConflictChange.ChangeType.UUID.ordinal(),
					oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			// Tracking rows are matched by table name as well as UUID, so both the object table
			// and its relation table need their own update.
			updateChangeSetForUUID(conn, databaseSchema, "KMT_KEY", oldUUID, newUUID);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_KEYSTR_RN", oldUUID, newUUID);
		} else if (type.equalsIgnoreCase("certificate")) {
			CertificateMetaDataEntity.getInstance().lookup(oldUUID);
			newUUID = UUIDFactory.getInstance().createUUID("CERTIFICATE");
			try {
				insertDuplicateCertForTable(conn, databaseSchema, "KMT_CERT", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_CERTSTR_RN", "UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_GLOBAL_NAMES", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_ALTERNATIVE_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_OBJECTGROUP", "MEMBER_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_APPINFO", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CRYPTOPARAMS", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CUSTOM", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_DIGEST", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_SOURCE_OBJECT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_TARGET_OBJECT_UUID", oldUUID, newUUID);
				deleteValueForKey(conn, databaseSchema, "KMT_CERT", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CERTIFICATE.ordinal(), ConflictChange.ChangeType.UUID.ordinal(),
					oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_CERT", oldUUID, newUUID);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_CERTSTR_RN", oldUUID, newUUID);
		} else if (type.equalsIgnoreCase("device")) {
			// As with the other branches, the lookup runs before any write and its result is not
			// used.
			DeviceMetaDataEntity.getInstance().lookup(oldUUID, false);
			newUUID = UUIDFactory.getInstance().createUUID("DEVICE");
			try {
				insertDuplicateDeviceForTable(conn, databaseSchema, "KMT_DEVICE", oldUUID, newUUID);
				// For a device, KMT_MACHINE_DEVICE.DEVICEID is the only referencing column moved
				// to the new UUID.
				updateValueForTable(conn, databaseSchema, "KMT_MACHINE_DEVICE", "DEVICEID", oldUUID, newUUID);
				deleteValueForKey(conn, databaseSchema, "KMT_DEVICE", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.DEVICE.ordinal(), ConflictChange.ChangeType.UUID.ordinal(),
					oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_DEVICE", oldUUID, newUUID);
		} else if (type.equalsIgnoreCase("ltokeygroup")) {
			// Unlike the other branches, this one checks the lookup result itself and throws
			// ObjectDoesNotExistException, carrying the UUID and the GROUP type, before any new
			// UUID is created.
			KMTKeyGroup ltoGroupObj = KeyGroupEntity.getInstance().lookup(oldUUID);
			if (ltoGroupObj == null) {
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(oldUUID);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.GROUP);
				throw odnee;
			}
			newUUID = UUIDFactory.getInstance().createUUID("GROUP");
			try {
				insertDuplicateLTOKeyGroupForTable(conn, databaseSchema, "KMT_GROUP", oldUUID, newUUID);
				// Group membership rows are moved through GROUPID here, whereas the key branch
				// moves the MEMBERID side of the same table.
				updateValueForTable(conn, databaseSchema, "KMT_GROUP_MEMBERS", "GROUPID", oldUUID, newUUID);
				deleteValueForKey(conn, databaseSchema, "KMT_GROUP", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			Date now = new Date();
			// This branch passes a Timestamp of the current instant rather than the UTC-formatted
			// value the key, certificate, device and client branches pass.
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.LTOKEYGROUP.ordinal(), ConflictChange.ChangeType.UUID.ordinal(),
					oldUUID, newUUID, new Timestamp(now.getTime()));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_GROUP", oldUUID, newUUID);
		} else if (type.equalsIgnoreCase("client")) {
			ClientEntity.getInstance().lookup(oldUUID);
			newUUID = UUIDFactory.getInstance().createUUID("CLIENT");
			try {
				insertDuplicateClientForTable(conn, databaseSchema, "KMT_CLIENT", oldUUID, newUUID);
				// Client rows can point at another client through PUUID, so rows in the same table
				// that name the old UUID are repointed after the copy exists.
				updateValueForTable(conn, databaseSchema, "KMT_CLIENT", "PUUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_CLIENT_KEY_CERT_LIST", "CLIENT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_NOTIFICATIONS", "CLIENT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_OBJECT_CLIENT_RN", "CLIENT_UUID", oldUUID, newUUID);
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT", "CLIENT_UUID", oldUUID, newUUID);
				deleteValueForKey(conn, databaseSchema, "KMT_CLIENT", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CLIENT.ordinal(), ConflictChange.ChangeType.UUID.ordinal(),
					oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_CLIENT", oldUUID, newUUID);
		} else {
			// Reached for any other type string, after the connection has already been obtained.
			throw new KLMException("unsupported type");
		}
	}

	/**
	 * Builds an INSERT ... SELECT that copies the client row found by the old UUID (parameter 2)
	 * into a new row keyed by the new UUID (parameter 1). Every listed column is carried over
	 * except LAST_UPDATE_TIMESTAMP, which is set to the database's current time shifted to UTC.
	 * Columns outside the list are not copied, and the statement is closed only after a successful
	 * run.
	 */
	private void insertDuplicateClientForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue)
			throws SQLException {
		final String METHOD_NAME = "insertDuplicateClientForTable";
		String tableDataSql = new StringBuilder()
		.append("Insert into ")
		.append(databaseSchema)
		.append(tableName)
		.append(" (UUID, IP_HOSTNAME,  PORT , PRI_EMAIL, PRI_PHONE, BKUP_EMAIL, BKUP_PHONE, CAPABILITIES, MECHANISMS, INFO, CRYPTO_USAGE, NAME,")
		.append(" TYPE , DEV_TYPE_UUID, ADD_COL_1 , ADD_COL_2, ADD_COL_3, ADD_COL_4,	ADD_COL_5 , LAST_UPDATE_TIMESTAMP ) ")
		.append(" select ? , IP_HOSTNAME,  PORT , PRI_EMAIL, PRI_PHONE, BKUP_EMAIL, BKUP_PHONE, CAPABILITIES, MECHANISMS, INFO, CRYPTO_USAGE, NAME,")
		.append(" TYPE , DEV_TYPE_UUID, ADD_COL_1 , ADD_COL_2, ADD_COL_3, ADD_COL_4,	ADD_COL_5 , (CURRENT TIMESTAMP - CURRENT TIMEZONE) ")
		.append(" from ").append(databaseSchema).append(tableName).append(" where UUID=? ")
		.toString();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Copies the group row under the new UUID with every listed column unchanged, including
	 * VERSION and KEYCOUNT; no timestamp column is refreshed for groups.
	 */
	private void insertDuplicateLTOKeyGroupForTable(Connection conn, String databaseSchema, String tableName, String oldValue,
			String newValue) throws SQLException {
		final String METHOD_NAME = "insertDuplicateLTOKeyGroupForTable";
		String tableDataSql = new StringBuilder()
		.append("Insert into ")
		.append(databaseSchema)
		.append(tableName)
		.append(" (UUID , GROUPTYPE , GROUPNAME , INITIALIZATIONDATE , ACTIVESTATEDURATION , ACTIVATIONDATE , LASTACTIVEMEMBER , KEYCOUNT, KEYUNUSED , VERSION) ")
		.append(" select ? , GROUPTYPE , GROUPNAME , INITIALIZATIONDATE , ACTIVESTATEDURATION , ACTIVATIONDATE , LASTACTIVEMEMBER , KEYCOUNT, KEYUNUSED , VERSION ")
		.append(" from ").append(databaseSchema).append(tableName).append(" where UUID=? ")
		.toString();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Copies the device row under the new UUID, keeping SERIALNO, key aliases and pending state,
	 * and sets LAST_UPDATE_TIMESTAMP to the current UTC time.
	 */
	private void insertDuplicateDeviceForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue)
			throws SQLException {
		final String METHOD_NAME = "insertDuplicateDeviceForTable";
		String tableDataSql = new StringBuilder()
		.append("Insert into ")
		.append(databaseSchema)
		.append(tableName)
		.append(" (UUID , DEVICETYPE , SERIALNO , WWN ,  SYMALIAS, DEVICECERT ,KEYALIAS1, KEYALIAS2 , ")
		.append("DESCRIPTION , VERSION, DEVICETEXT , DEVICEPENDING , DEVICEPENDINGDATE, ORIGDEVICETYPE ,LAST_UPDATE_TIMESTAMP) ")
		.append(" select ? , DEVICETYPE , SERIALNO , WWN ,  SYMALIAS, DEVICECERT ,KEYALIAS1, KEYALIAS2 , DESCRIPTION , VERSION, DEVICETEXT ,")
		.append(" DEVICEPENDING , DEVICEPENDINGDATE, ORIGDEVICETYPE ,(CURRENT TIMESTAMP - CURRENT TIMEZONE) ")
		.append(" from ").append(databaseSchema).append(tableName).append(" where UUID=? ")
		.toString();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Copies the certificate row under the new UUID. LAST_CHANGED_DATE is replaced by the current
	 * UTC time, while CREATIONDATE and ORIGINAL_CREATION_DATE are carried over, so the copy keeps
	 * its original creation history.
	 */
	private void insertDuplicateCertForTable(Connection conn, String databaseSchema, String tableName,
			String oldValue, String newValue) throws SQLException {
		final String METHOD_NAME = "insertDuplicateCertForTable";
		String tableDataSql = new StringBuilder()
		.append("Insert into ")
		.append(databaseSchema)
		.append(tableName)
		.append(" (UUID, DESCRIPTION, ISSUERNAME, SERIALNUMBER, SUBJECTNAME, TARGETUUID, CREATIONDATE, ACTIVATIONDATE, EXPIRATIONDATE, DESTROYDATE, COMPROMISEDATE, RETIREDATE, AUTOSTATECHANGE, STATE, PREVSTATE , ")
		.append(" OWNER, 	ARCHIVETIME,	HASHVALUE, VERSION, NOTIFY, TRUSTED, LEASE_TIME , CONTACT_INFO, LAST_CHANGED_DATE, COMPROMISE_OCCURRENCE_DATE, OPERATIONAL_POLICY, CERTIFICATE_TYPE , PROCESS_START_DATE, ")
		.append(" PROTECT_STOP_DATE, REVOKE_REASON_CODE , REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, USAGE_LIMIT_TYPE, KEY_DATA, PENDING_TRUST, PENDING_TRUST_DATE, DIGITAL_SIGNATURE_ALGORITHM, CERTIFICATE_LENGTH, ")
		.append(" X509EXT_SKI, SHA1PUBKEY_SKI, CRYPTO_USAGE, ALGORITHM, LENGTH, ORIGINAL_CREATION_DATE) ")
		.append(" select ? , DESCRIPTION, ISSUERNAME, SERIALNUMBER, SUBJECTNAME, TARGETUUID, CREATIONDATE, ACTIVATIONDATE, EXPIRATIONDATE, DESTROYDATE, COMPROMISEDATE, RETIREDATE, AUTOSTATECHANGE, STATE, PREVSTATE , ")
		.append(" OWNER, 	ARCHIVETIME,	HASHVALUE, VERSION, NOTIFY, TRUSTED, LEASE_TIME , CONTACT_INFO, (CURRENT TIMESTAMP - CURRENT TIMEZONE), COMPROMISE_OCCURRENCE_DATE, OPERATIONAL_POLICY, CERTIFICATE_TYPE , PROCESS_START_DATE, ")
		.append(" PROTECT_STOP_DATE, REVOKE_REASON_CODE , REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, USAGE_LIMIT_TYPE, KEY_DATA, PENDING_TRUST, PENDING_TRUST_DATE, DIGITAL_SIGNATURE_ALGORITHM, CERTIFICATE_LENGTH, ")
		.append(" X509EXT_SKI, SHA1PUBKEY_SKI, CRYPTO_USAGE, ALGORITHM, LENGTH, ORIGINAL_CREATION_DATE ")
		.append(" from ").append(databaseSchema).append(tableName).append(" where UUID=? ")
		.toString();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Copies the key row under the new UUID with the same pattern: LAST_CHANGED_DATE becomes the
	 * current UTC time, and every other listed column, including KEY_DATA, is copied as stored.
	 */
	private void insertDuplicateKeyForTable(Connection conn, String databaseSchema, String tableName, String oldValue,
			String newValue) throws SQLException {
		final String METHOD_NAME = "insertDuplicateKeyForTable";
		String tableDataSql = new StringBuilder()
		.append("Insert into ")
		.append(databaseSchema)
		.append(tableName)
		.append(" (UUID, TYPE, DESCRIPTION, ALGORITHM, LENGTH, CREATIONDATE, EXPIRATIONDATE, RETIREDATE, DESTROYDATE, AUTOSTATECHANGE, ACTIVATIONDATE, ")
		.append(" COMPROMISEDATE, ARCHIVETIME, STATE, PREVSTATE, OWNER, HASHVALUE, VERSION, PENDING, FORMAT, LEASE_TIME, CONTACT_INFO, LAST_CHANGED_DATE, ")
		.append(" OPERATIONAL_POLICY, COMPROMISE_OCCURRENCE_DATE, PROCESS_START_DATE, PROTECT_STOP_DATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, USAGE_VALUE, ")
		.append(" USAGE_TOTAL, USAGE_LIMIT_TYPE, CRYPTO_USAGE, KEY_DATA, X509EXT_SKI, SHA1PUBKEY_SKI, ORIGINAL_CREATION_DATE) ")
		.append(" select ? , TYPE, DESCRIPTION, ALGORITHM, LENGTH, CREATIONDATE, EXPIRATIONDATE, RETIREDATE, DESTROYDATE, AUTOSTATECHANGE, ACTIVATIONDATE, ")
		.append(" COMPROMISEDATE, ARCHIVETIME, STATE, PREVSTATE, OWNER, HASHVALUE, VERSION, PENDING, FORMAT, LEASE_TIME, CONTACT_INFO, (CURRENT TIMESTAMP - CURRENT TIMEZONE), OPERATIONAL_POLICY, ")
		.append(" COMPROMISE_OCCURRENCE_DATE, PROCESS_START_DATE, PROTECT_STOP_DATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, USAGE_LIMIT_TYPE, CRYPTO_USAGE, KEY_DATA, X509EXT_SKI, SHA1PUBKEY_SKI, ORIGINAL_CREATION_DATE ")
		.append(" from ").append(databaseSchema).append(tableName).append(" where UUID=? ")
		.toString();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Rewrites every row whose column equals the old value, e.g. table KMT_GROUP_MEMBERS, column
	 * MEMBERID, old "A", new "B" gives "Update KMT_GROUP_MEMBERS Set MEMBERID= ? WHERE MEMBERID=
	 * ?" with "B" then "A". Matching no rows is not an error; the count is only traced.
	 */
	private void updateValueForTable(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue,
			String newValue) throws SQLException {
		final String METHOD_NAME = "updateValueForTable";
		String tableDataSql = "Update " + databaseSchema + tableName + " Set " + columnName + "= ? WHERE " + columnName + "= ?";
		debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Removes every row whose column equals the old value; a count of 0 is only traced, not
	 * treated as a failure.
	 */
	private void deleteValueForKey(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue)
			throws SQLException {
		final String METHOD_NAME = "deleteValueForKey";
		String tableDataSql = "Delete From " + databaseSchema + tableName + " WHERE " + columnName + "= ?";
		debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Uses a connection from ConnectionFactory with unqualified table names, as the null arguments
	 * select in the full overload.
	 */
	public void changeName(String type, String oldName, String newName) throws KLMException {
		changeName(type, oldName, newName, null, null);
	}

	/**
	 * Supports only "device", "ltokeygroup" and "client" (case ignored); the stored names are
	 * rewritten in place, so no copy or delete is needed.
	 */
	public void changeName(String type, final String oldName, final String newName, Connection conn,
			String databaseSchema) throws KLMException {
		final String METHOD_NAME = "changeName";;
		debug.entry("all", CLASS_NAME, METHOD_NAME, new Object[] {type, oldName, newName});
		if (conn == null) {
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		log("Conn=" + conn);

		if (type.equalsIgnoreCase("device")) {
			String  tableName = "KMT_DEVICE";
			// Every device whose serial number equals the old name is renamed, not just one, and
			// its LAST_UPDATE_TIMESTAMP is set to the current UTC time.
			String tableDataSql =  "Update " + databaseSchema + tableName + " Set SERIALNO= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE SERIALNO= ?";
			try {
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, newName);
				statement.setString(2, oldName);
				int result = statement.executeUpdate();
				debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			Date now = new Date();
			// A device rename is recorded with the SERIALNUMBER change type, while the group and
			// client renames record ALIAS.
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.DEVICE.ordinal(), ConflictChange.ChangeType.SERIALNUMBER.ordinal(),
					oldName, newName, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForName(conn, databaseSchema, "KMT_DEVICE", oldName, newName);
		} else if (type.equalsIgnoreCase("ltokeygroup")) {
			String  tableName = "KMT_GROUP";
			// Group renames do not touch any timestamp column, unlike the device and client
			// updates.
			String tableDataSql =  "Update " + databaseSchema + tableName + " Set GROUPNAME= ? WHERE GROUPNAME= ?";
			try {
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, newName);
				statement.setString(2, oldName);
				int result = statement.executeUpdate();
				debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.LTOKEYGROUP.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(),
					oldName, newName, new Timestamp(now.getTime()));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForName(conn, databaseSchema, "KMT_GROUP", oldName, newName);
		} else if (type.equalsIgnoreCase("client")) {
			String  tableName = "KMT_CLIENT";
			// Renames every client whose NAME equals the old name and stamps LAST_UPDATE_TIMESTAMP
			// with the current UTC time.
			String tableDataSql =  "Update " + databaseSchema + tableName + " Set NAME= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE NAME= ?";
			try {
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, newName);
				statement.setString(2, oldName);
				int result = statement.executeUpdate();
				debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CLIENT.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(),
					oldName, newName, new Timestamp(now.getTime()));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForName(conn, databaseSchema, "KMT_CLIENT", oldName, newName);
		}  else {
			throw new KLMException("unsupported type");
		}
	}

	/**
	 * Moves tracking rows that refer to the old UUID in the given table to the new UUID. The
	 * REF_TABLE_NAME condition keeps rows for other tables untouched even if they hold the same
	 * UUID text, and matching no rows is not an error.
	 */
	private void updateChangeSetForUUID(Connection conn, String schema, String tableName, String oldUUID, String newUUID) throws KLMException {
		final String METHOD_NAME = "updateChangeSetForName";
		String tableDataSql =  new StringBuilder()
		.append("Update ")
		.append(schema)
		.append("KMT_CHANGESET_TRACK")
		.append(" Set REF_UUID= ? WHERE REF_UUID= ? AND REF_TABLE_NAME=?")
		.toString();
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newUUID);
			statement.setString(2, oldUUID);
			statement.setString(3, tableName);
			int result = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, METHOD_NAME, "Changeset updated for UUID " + oldUUID + " to UUID " + newUUID + ", for table" + tableName );
			debug.trace("all", CLASS_NAME, METHOD_NAME, "Number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
	}

	/**
	 * Same as the UUID variant but for REF_NAME_ALIAS, so tracking rows that record a name or
	 * alias follow the rename within the given table only.
	 */
	private void updateChangeSetForName(Connection conn, String schema, String tableName, String oldName, String newName) throws KLMException {
		final String METHOD_NAME = "updateChangeSetForName";
		String tableDataSql =  new StringBuilder()
		.append("Update ")
		.append(schema)
		.append("KMT_CHANGESET_TRACK")
		.append(" Set REF_NAME_ALIAS= ? WHERE REF_NAME_ALIAS= ? AND REF_TABLE_NAME=?")
		.toString();
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newName);
			statement.setString(2, oldName);
			statement.setString(3, tableName);
			int result = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, METHOD_NAME, "Changeset updated for NAME " + oldName + " to NAME " + newName + ", for table" + tableName );
			debug.trace("all", CLASS_NAME, METHOD_NAME, "Number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
	}

	/**
	 * Uses a connection from ConnectionFactory with unqualified table names.
	 */
	public void renewKeyAlias(String oldAlias, String newAlias) throws KLMException {
		renewKeyAlias(oldAlias, newAlias, null, null);
	}

	public void renewKeyAlias(final String oldAlias, final String newAlias, Connection conn, String databaseSchema) throws KLMException {
		final String METHOD_NAME = "renewKeyAlias";;
		debug.entry("all", CLASS_NAME, METHOD_NAME, new Object[] {oldAlias, newAlias} );
		if (conn == null) {
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		log("Conn=" + conn);

		String tableName = "KMT_KEYSTR_RN";
		// Renames every key relation row carrying the old alias and sets its LAST_CHANGED_DATE to
		// the current UTC time; this method changes no other table.
		String tableDataSql =  "Update " + databaseSchema + tableName + " Set ALIAS= ?, LAST_CHANGED_DATE=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE ALIAS= ?";;
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);			
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			int result = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
		Date now = new Date();
		ConflictChange change = new ConflictChange(ConflictChange.ObjectType.KEY.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(),
				oldAlias, newAlias, TKLMUtil.formatDateToUTC(now));
		ConflictChangeEntity.getInstance().create(change);
		// Tracking rows are rewritten only for KMT_KEYSTR_RN, the one table this method changed.
		updateChangeSetForName(conn, databaseSchema, "KMT_KEYSTR_RN", oldAlias, newAlias);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Uses a connection from ConnectionFactory with unqualified table names.
	 */
	public void changeCertificateAlias(String oldAlias, String newAlias) throws KLMException {
		changeCertificateAlias(oldAlias, newAlias, null, null);
	}

	/**
	 * A certificate alias can also appear as a key alias and as either device key alias, so the
	 * same old-to-new rename is applied to all four columns in turn.
	 */
	public void changeCertificateAlias(final String oldAlias, final String newAlias, Connection conn,
			String databaseSchema) throws KLMException {
		final String METHOD_NAME = "changeCertificateAlias";;
		debug.entry("all", CLASS_NAME, METHOD_NAME, new Object[] {oldAlias, newAlias} );
		if (conn == null) {
			conn = ConnectionFactory.getInstance().getConnection();
			databaseSchema = "";
		}
		log("Conn=" + conn);

		String tableName = "KMT_CERTSTR_RN";
		String tableDataSql =  "Update " + databaseSchema + tableName + " Set ALIAS= ?, LAST_CHANGED_DATE=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE ALIAS= ?";;
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);			
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			int result = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();
			// The key relation table is updated through LAST_UPDATE_TIMESTAMP here, whereas
			// renewKeyAlias sets LAST_CHANGED_DATE on the same table.
			tableName = "KMT_KEYSTR_RN";
			tableDataSql =  "Update " + databaseSchema + tableName + " Set ALIAS= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE ALIAS= ?";
			statement = conn.prepareStatement(tableDataSql);			
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			result = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();
			// A device holds two alias columns, so each gets its own statement; a device naming
			// the alias in both columns has both renamed.
			tableName = "KMT_DEVICE";
			tableDataSql =  "Update " + databaseSchema + tableName + " Set KEYALIAS1= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE KEYALIAS1= ?";
			statement = conn.prepareStatement(tableDataSql);			
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			result = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();
			tableName = "KMT_DEVICE";
			tableDataSql =  "Update " + databaseSchema + tableName + " Set KEYALIAS2= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE KEYALIAS2= ?";
			statement = conn.prepareStatement(tableDataSql);			
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			result = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			// A failure in any of the four statements skips the rest, while those already run stay
			// as the connection's transaction mode leaves them.
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
		Date now = new Date();
		ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CERTIFICATE.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(),
				oldAlias, newAlias, TKLMUtil.formatDateToUTC(now));
		ConflictChangeEntity.getInstance().create(change);
		// The tracking rows are renamed for each of the three tables touched above, and each call
		// is filtered to its own table name.
		updateChangeSetForName(conn, databaseSchema, "KMT_CERTSTR_RN", oldAlias, newAlias);
		updateChangeSetForName(conn, databaseSchema, "KMT_KEYSTR_RN", oldAlias, newAlias);
		updateChangeSetForName(conn, databaseSchema, "KMT_DEVICE", oldAlias, newAlias);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}
}
