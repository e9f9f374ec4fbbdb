/*
 * Moves stored objects to a new identity when they must stop using an old one. For keys,
 * certificates, devices, groups, clients and device types it makes a new UUID, copies the row,
 * points every column that held the old value at the new one, and deletes the original row;
 * changeName, renewKeyAlias and changeCertificateAlias instead rewrite a name or alias column in
 * place. Each public method has a short overload that takes a connection from ConnectionFactory
 * and uses an empty schema prefix. Every path runs its row changes first, then stores a
 * ConflictChange through ConflictChangeEntity, and last adjusts the KMT_CHANGESET_TRACK rows that
 * refer to the old value.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that holds no state for a single call: each method works only on the connection and
 * schema prefix it is given or fetches, so calls do not depend on one another.
 */
public class ConflictResolutionEntity {

	private static final String CLASS_NAME = ConflictResolutionEntity.class.getName();

	/**
	 * Shared tracer used by every method for entry, exit and per-statement row counts.
	 */
	private static KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ConflictResolutionEntity theInstance = null;

	/**
	 * Builds the instance lazily on first use and returns the same one on each later call.
	 */
	public static ConflictResolutionEntity getInstance() {

		if (theInstance == null)
			theInstance = new ConflictResolutionEntity();
		return theInstance;

	}

	/**
	 * Traces under the "all" category with the method label "log", whatever method calls it.
	 */
	private void log(String txt) {
		debug.trace("all",CLASS_NAME, "log", txt);
	}

	/**
	 * Same as log but also passes the Throwable to the tracer; each SQL catch block below calls it
	 * before wrapping the error in a KLMException.
	 */
	private void logError(String txt, Throwable th) {
		debug.trace("all",CLASS_NAME, "log", txt, th);
	}

	/**
	 * Passes null connection and schema, so the full method fetches its own connection and uses no
	 * schema prefix.
	 */
	public void renewUUID(String type, String oldUUID) throws KLMException {

		renewUUID(type, oldUUID, null, null);
	}

	/**
	 * Chooses a branch by a case-insensitive match of type against key, certificate, device,
	 * ltokeygroup, client and deviceType; any other value throws KLMException. A caller that
	 * passes a connection must pass a non-null schema prefix that includes its own separator,
	 * because it is joined straight onto table names: "S1." gives "S1.KMT_KEY".
	 */
	public void renewUUID(String type, String oldUUID, Connection conn, String databaseSchema) throws KLMException {
		String METHOD_NAME = "renewUUID";
		debug.entry("all",CLASS_NAME, METHOD_NAME, new Object[] { type, oldUUID });
		// Only the fallback path resets the schema; a caller's connection keeps the caller's
		// prefix.
		if (conn == null) {
			ConnectionFactory cf = ConnectionFactory.getInstance();
			conn = cf.getConnection();
			databaseSchema = ""; // need to keep this an empty string to not break the sql statement
		}
		log("Conn=" + conn);

		if (type.equalsIgnoreCase("key")) {
			// The lookup's result is not used; the call runs before a new UUID is made or any row
			// is touched.
			KeyMetaDataEntity.getInstance().lookup(oldUUID);
			// The "KEY" argument is passed to the factory with each request; the other branches
			// pass their own type word the same way.
			String newUUID = UUIDFactory.getInstance().createUUID("KEY");
			try {
				// The copy comes first, so the new UUID already names a row while the referencing
				// columns below are switched, and the old row is deleted only after nothing here
				// points at it.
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

				// KMT_KMIP_ATTR_LINK is updated twice because the old UUID may sit in either the
				// source or the target column of a link.
				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_SOURCE_OBJECT_UUID", oldUUID, newUUID);

				updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_TARGET_OBJECT_UUID", oldUUID, newUUID);

				// Moves the key to the new UUID in every group it belongs to.
				updateValueForTable(conn, databaseSchema, "KMT_GROUP_MEMBERS", "MEMBERID", oldUUID, newUUID);

				// Deletes by UUID, so only the original row goes; the copy made above has the new
				// UUID and stays.
				deleteValueForKey(conn, databaseSchema, "KMT_KEY", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}
			

			// The ConflictChange keeps the enum ordinals for object type and change type, the old
			// and new UUIDs, and the current time formatted as UTC.
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.KEY.ordinal(), ConflictChange.ChangeType.UUID.ordinal(), oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			// Repoints change-set rows for both the key table and the key store table. Each call
			// matches only rows whose REF_TABLE_NAME is that table.
			updateChangeSetForUUID(conn, databaseSchema, "KMT_KEY", oldUUID, newUUID);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_KEYSTR_RN", oldUUID, newUUID);
			// Adds one change-set row that records the old-to-new UUID mapping for KMT_KEY.
			updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_KEY", oldUUID, newUUID);
			
		} else if (type.equalsIgnoreCase("certificate")) {
			// As in the key branch, the lookup's result is unused and the lookup runs before any
			// change.
			CertificateMetaDataEntity.getInstance().lookup(oldUUID);
			String newUUID = UUIDFactory.getInstance().createUUID("CERTIFICATE");
			try {

				// Copies the certificate row under the new UUID before any referencing column is
				// switched.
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

				// No Group
				deleteValueForKey(conn, databaseSchema, "KMT_CERT", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CERTIFICATE.ordinal(), ConflictChange.ChangeType.UUID.ordinal(), oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_CERT", oldUUID, newUUID);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_CERTSTR_RN", oldUUID, newUUID);
			updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_CERT", oldUUID, newUUID);

		} else if (type.equalsIgnoreCase("device")) {
			// The lookup's result is unused here too.
			DeviceMetaDataEntity.getInstance().lookup(oldUUID, false);
			String newUUID = UUIDFactory.getInstance().createUUID("DEVICE");
			try {

				// A device has fewer dependants than a key or certificate: only its copy, the
				// machine-device link below and the delete of the original.
				insertDuplicateDeviceForTable(conn, databaseSchema, "KMT_DEVICE", oldUUID, newUUID);

				// Machine Device
				updateValueForTable(conn, databaseSchema, "KMT_MACHINE_DEVICE", "DEVICEID", oldUUID, newUUID);

				deleteValueForKey(conn, databaseSchema, "KMT_DEVICE", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.DEVICE.ordinal(), ConflictChange.ChangeType.UUID.ordinal(), oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_DEVICE", oldUUID, newUUID);
			updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_DEVICE", oldUUID, newUUID);

		} else if (type.equalsIgnoreCase("ltokeygroup")) {
			// Unlike the other branches, this one checks the lookup's result and stops when no
			// group is found.
			KMTKeyGroup group = KeyGroupEntity.getInstance().lookup(oldUUID);
			if (group == null) {
				// The exception carries the UUID and the GROUP object type, and it is thrown
				// before any UUID is made or any row changes.
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(oldUUID);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.GROUP);
				throw odnee;
			}

			String newUUID = UUIDFactory.getInstance().createUUID("GROUP");
			try {

				// The group copy sets no timestamp column; every listed column, apart from UUID,
				// keeps the original's value.
				insertDuplicateLTOKeyGroupForTable(conn, databaseSchema, "KMT_GROUP", oldUUID, newUUID);

				// Moves every membership row from the old group to the new one. The key branch
				// changes the member side of the same table.
				updateValueForTable(conn, databaseSchema, "KMT_GROUP_MEMBERS", "GROUPID", oldUUID, newUUID);

				deleteValueForKey(conn, databaseSchema, "KMT_GROUP", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			// This branch passes a Timestamp built from now rather than the UTC-formatted value
			// that the key, certificate and device branches use.
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.LTOKEYGROUP.ordinal(), ConflictChange.ChangeType.UUID.ordinal(), oldUUID, newUUID, new Timestamp(now
			        .getTime()));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_GROUP", oldUUID, newUUID);
			updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_GROUP", oldUUID, newUUID);

		} else if (type.equalsIgnoreCase("client")) {
			ClientEntity.getInstance().lookup(oldUUID);
			String newUUID = UUIDFactory.getInstance().createUUID("CLIENT");
			try {
				// Copies the client row under the new UUID. NAME stays the same, so the old and
				// the new row share a name until the old row is deleted.
				insertDuplicateClientForTable(conn, databaseSchema, "KMT_CLIENT", oldUUID, newUUID);

				// Rows of KMT_CLIENT whose PUUID column held the old UUID now hold the new one.
				// The copy made just above already has the new UUID, so it is not matched.
				updateValueForTable(conn, databaseSchema, "KMT_CLIENT", "PUUID", oldUUID, newUUID);

				updateValueForTable(conn, databaseSchema, "KMT_CLIENT_KEY_CERT_LIST", "CLIENT_UUID", oldUUID, newUUID);

				updateValueForTable(conn, databaseSchema, "KMT_NOTIFICATIONS", "CLIENT_UUID", oldUUID, newUUID);

				updateValueForTable(conn, databaseSchema, "KMT_OBJECT_CLIENT_RN", "CLIENT_UUID", oldUUID, newUUID);

				updateValueForTable(conn, databaseSchema, "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT", "CLIENT_UUID", oldUUID, newUUID);

				deleteValueForKey(conn, databaseSchema, "KMT_CLIENT", "UUID", oldUUID);
				// It sits inside the try but throws KLMException by itself, so the catch below
				// does not wrap it again. It runs before the change record, unlike in the other
				// branches.
				updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_CLIENT", oldUUID, newUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CLIENT.ordinal(), ConflictChange.ChangeType.UUID.ordinal(), oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			// Only the change-set rows tagged with KMT_CLIENT are repointed; rows for the relation
			// tables updated above keep the old UUID.
			updateChangeSetForUUID(conn, databaseSchema, "KMT_CLIENT", oldUUID, newUUID);

		} else if (type.equalsIgnoreCase("deviceType")) {

                        // test if oldUUID is a number
                        try {
                            // The device-type key is numeric, so a value that will not parse (null
                            // included) ends the call here as a KLMException, before any lookup or
                            // change.
                            Integer.parseInt(oldUUID);
                        } catch (Exception e) {
                            throw new KLMException(e);
                        }
			// The parsed number is used for the lookup, and the name of the returned device type
			// is needed later, both for the rename and for the copy.
			KLMDeviceType oldKLMDeviceType = DeviceTypeEntity.getInstance().lookup(Integer.parseInt(oldUUID));
			// system generate the UUID automatically
			String newUUID = getNextDeviceTypePrimaryKey();
			try {
				
				
				// First rename the old row so that the duplicate can take over its name
				String tableName = "KMT_DEVICE_TYPE";
				// Matches by NAME and not by UUID, so every row with that name gets the
				// placeholder. The old row, still keyed by oldUUID, is deleted at the end of the
				// branch.
				String tableDataSql = "Update " + databaseSchema + tableName + " Set NAME= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE NAME= ?";
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, "DELETEME$RESERVED");
				statement.setString(2, oldKLMDeviceType.getName());
				int result = statement.executeUpdate();
				debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();				
				

				// The source row now holds the placeholder name, so the copy receives the original
				// name as a parameter rather than copying the NAME column.
				insertDuplicateDeviceTypeForTable(conn, databaseSchema, "KMT_DEVICE_TYPE", oldUUID, newUUID, oldKLMDeviceType);

				// These columns are numeric, so the int variant parses both keys.
				// KMT_KEY_GROUPS.REF_IDENTIFIER below is a text column and uses the string variant
				// with the same values.
				updateIntValueForTable(conn, databaseSchema, "KMT_DEVICE_TYPE_ATTRIBUTES", "DEVICE_TYPE_ID", oldUUID, newUUID);

				// Key groups holding the old deviceTypeUUID
				updateValueForTable(conn, databaseSchema, "KMT_KEY_GROUPS", "REF_IDENTIFIER", oldUUID, newUUID);

				updateIntValueForTable(conn, databaseSchema, "KMT_CLIENT", "DEV_TYPE_UUID", oldUUID, newUUID);

				// Key source and Certificate source
				updateIntValueForTable(conn, databaseSchema, "KMT_KEYSTR_RN", "DEVICE_TYPE_ID", oldUUID, newUUID);

				updateIntValueForTable(conn, databaseSchema, "KMT_CERTSTR_RN", "DEVICE_TYPE_ID", oldUUID, newUUID);

				updateIntValueForTable(conn, databaseSchema, "KMT_KMIP_OBJECT_SECRET_DATA", "DEVICE_TYPE_ID", oldUUID, newUUID);

				updateIntValueForTable(conn, databaseSchema, "KMT_KMIP_OBJECT_OPAQUE", "DEVICE_TYPE_ID", oldUUID, newUUID);

				// The change-set row is written inside the try, before the old row is deleted. Any
				// KLMException it throws is not caught by the SQLException handler.
				updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_DEVICE_TYPE", oldUUID, newUUID);
				// The old key is numeric, so the int delete is used. Only the renamed original row
				// is removed; the copy keeps the real name.
				deleteValueForIntKey(conn, databaseSchema, "KMT_DEVICE_TYPE", "UUID", oldUUID);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.DEVICETYPE.ordinal(), ConflictChange.ChangeType.UUID.ordinal(), oldUUID, newUUID, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForUUID(conn, databaseSchema, "KMT_DEVICE_TYPE", oldUUID, newUUID);
		} else {
			// Raised for any type that matches none of the branches above, before any connection
			// work is done for that type.
			throw new KLMException("unsupported type");
		}

	}

	/**
	 * INSERT ... SELECT copies the single row whose UUID equals oldValue, giving it newValue as
	 * UUID and the current database time as LAST_UPDATE_TIMESTAMP. If no row matches, nothing is
	 * inserted and no error is raised; only the logged count of 0 shows it.
	 */
	private void insertDuplicateClientForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue)
	        throws SQLException {
		String METHOD_NAME = "insertDuplicateClientForTable";
		// The insert list and the select list are paired by position, so a column added to one
		// must go at the same place in the other. Columns not listed get the table defaults in the
		// copy.
		String tableDataSql = "Insert into " + databaseSchema + tableName
		        + " (UUID, IP_HOSTNAME,  PORT , PRI_EMAIL, PRI_PHONE, BKUP_EMAIL, BKUP_PHONE, CAPABILITIES, MECHANISMS, INFO, CRYPTO_USAGE, NAME, TYPE , DEV_TYPE_UUID, ADD_COL_1 , ADD_COL_2, ADD_COL_3, ADD_COL_4,\tADD_COL_5 , LAST_UPDATE_TIMESTAMP )  select ? , IP_HOSTNAME,  PORT , PRI_EMAIL, PRI_PHONE, BKUP_EMAIL, BKUP_PHONE, CAPABILITIES, MECHANISMS, INFO, CRYPTO_USAGE, NAME, TYPE , DEV_TYPE_UUID, ADD_COL_1 , ADD_COL_2, ADD_COL_3, ADD_COL_4,\tADD_COL_5 , (CURRENT TIMESTAMP - CURRENT TIMEZONE)  from "
		        + databaseSchema + tableName + " where UUID=? ";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();

	}

	/**
	 * Copies the device-type row like the other duplicators, but with three parameters: the new
	 * numeric key, the name given by the caller (the stored NAME is the placeholder by now) and
	 * the old numeric key.
	 */
	private void insertDuplicateDeviceTypeForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue, KLMDeviceType oldKLMDeviceType) throws SQLException {
		String METHOD_NAME = "insertDuplicateDeviceTypeForTable";
		String tableDataSql = "Insert into " + databaseSchema + tableName + " (UUID, BASE_FAMILY_ID,  NAME , ROLE_NAME, VERSION, LAST_UPDATE_TIMESTAMP, DEVICE_GROUP_TYPE )  select ? , BASE_FAMILY_ID,  ?  , ROLE_NAME, VERSION, (CURRENT TIMESTAMP - CURRENT TIMEZONE), DEVICE_GROUP_TYPE " + "  from "
		        + databaseSchema + tableName + " where UUID=? ";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		// Both keys are bound as ints. Here oldValue was checked by the deviceType branch, and
		// newValue comes from getNextDeviceTypePrimaryKey.
		statement.setInt(1, Integer.parseInt(newValue));
		statement.setString(2, oldKLMDeviceType.getName());
		statement.setInt(3, Integer.parseInt(oldValue));
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();

	}

	/**
	 * Copies a group row under the new UUID. No timestamp column is listed, so every value, apart
	 * from UUID, is carried over unchanged.
	 */
	private void insertDuplicateLTOKeyGroupForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue) throws SQLException {
		String METHOD_NAME = "insertDuplicateLTOKeyGroupForTable";
		String tableDataSql = "Insert into " + databaseSchema
		        + tableName
		        + " (UUID , GROUPTYPE , GROUPNAME , INITIALIZATIONDATE , ACTIVESTATEDURATION , ACTIVATIONDATE , LASTACTIVEMEMBER , KEYCOUNT, KEYUNUSED , VERSION)  select ? , GROUPTYPE , GROUPNAME , INITIALIZATIONDATE , ACTIVESTATEDURATION , ACTIVATIONDATE , LASTACTIVEMEMBER , KEYCOUNT, KEYUNUSED , VERSION  from "
		        + databaseSchema + tableName + " where UUID=? ";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();

	}

	/**
	 * Copies a device row under the new UUID, keeping serial number, aliases and pending state,
	 * and setting LAST_UPDATE_TIMESTAMP to the current database time.
	 */
	private void insertDuplicateDeviceForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue) throws SQLException {
		String METHOD_NAME = "insertDuplicateDeviceForTable";
		String tableDataSql = "Insert into "
		        + databaseSchema
		        + tableName
		        + " (UUID , DEVICETYPE , SERIALNO , WWN ,  SYMALIAS, DEVICECERT ,KEYALIAS1, KEYALIAS2 , DESCRIPTION , VERSION, DEVICETEXT , DEVICEPENDING , DEVICEPENDINGDATE, ORIGDEVICETYPE ,LAST_UPDATE_TIMESTAMP)  select ? , DEVICETYPE , SERIALNO , WWN ,  SYMALIAS, DEVICECERT ,KEYALIAS1, KEYALIAS2 , DESCRIPTION , VERSION, DEVICETEXT , DEVICEPENDING , DEVICEPENDINGDATE, ORIGDEVICETYPE ,(CURRENT TIMESTAMP - CURRENT TIMEZONE)  from "
		        + databaseSchema + tableName + " where UUID=? ";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();

	}

	/**
	 * For certificates the refreshed column is LAST_CHANGED_DATE. The select list's current-time
	 * value sits right after CONTACT_INFO to line up with it.
	 */
	private void insertDuplicateCertForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue) throws SQLException {

		String METHOD_NAME = "insertDuplicateCertForTable";
		String tableDataSql = "Insert into "
		        + databaseSchema
		        + tableName
		        + " (UUID, DESCRIPTION, ISSUERNAME, SERIALNUMBER, SUBJECTNAME, TARGETUUID, CREATIONDATE, ACTIVATIONDATE, EXPIRATIONDATE, DESTROYDATE, COMPROMISEDATE, RETIREDATE, AUTOSTATECHANGE, STATE, PREVSTATE ,  OWNER, \tARCHIVETIME,\tHASHVALUE, VERSION, NOTIFY, TRUSTED, LEASE_TIME , CONTACT_INFO, LAST_CHANGED_DATE, COMPROMISE_OCCURRENCE_DATE, OPERATIONAL_POLICY, CERTIFICATE_TYPE , PROCESS_START_DATE,  PROTECT_STOP_DATE, REVOKE_REASON_CODE , REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, USAGE_LIMIT_TYPE, KEY_DATA, PENDING_TRUST, PENDING_TRUST_DATE, DIGITAL_SIGNATURE_ALGORITHM, CERTIFICATE_LENGTH,  X509EXT_SKI, SHA1PUBKEY_SKI, CRYPTO_USAGE, ALGORITHM, LENGTH, ORIGINAL_CREATION_DATE)  select ? , DESCRIPTION, ISSUERNAME, SERIALNUMBER, SUBJECTNAME, TARGETUUID, CREATIONDATE, ACTIVATIONDATE, EXPIRATIONDATE, DESTROYDATE, COMPROMISEDATE, RETIREDATE, AUTOSTATECHANGE, STATE, PREVSTATE ,  OWNER, \tARCHIVETIME,\tHASHVALUE, VERSION, NOTIFY, TRUSTED, LEASE_TIME , CONTACT_INFO, (CURRENT TIMESTAMP - CURRENT TIMEZONE), COMPROMISE_OCCURRENCE_DATE, OPERATIONAL_POLICY, CERTIFICATE_TYPE , PROCESS_START_DATE,  PROTECT_STOP_DATE, REVOKE_REASON_CODE , REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, USAGE_LIMIT_TYPE, KEY_DATA, PENDING_TRUST, PENDING_TRUST_DATE, DIGITAL_SIGNATURE_ALGORITHM, CERTIFICATE_LENGTH,  X509EXT_SKI, SHA1PUBKEY_SKI, CRYPTO_USAGE, ALGORITHM, LENGTH, ORIGINAL_CREATION_DATE  from "
		        + databaseSchema + tableName + " where UUID=? ";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();

	}

	/**
	 * Copies a key row the same way. LAST_CHANGED_DATE gets the current time, and every other
	 * listed column, KEY_DATA included, is copied as it stands.
	 */
	private void insertDuplicateKeyForTable(Connection conn, String databaseSchema, String tableName, String oldValue, String newValue) throws SQLException {
		String METHOD_NAME = "insertDuplicateKeyForTable";
		String tableDataSql = "Insert into "
		        + databaseSchema
		        + tableName
		        + " (UUID, TYPE, DESCRIPTION, ALGORITHM, LENGTH, CREATIONDATE, EXPIRATIONDATE, RETIREDATE, DESTROYDATE, AUTOSTATECHANGE, ACTIVATIONDATE,  COMPROMISEDATE, ARCHIVETIME, STATE, PREVSTATE, OWNER, HASHVALUE, VERSION, PENDING, FORMAT, LEASE_TIME, CONTACT_INFO, LAST_CHANGED_DATE,  OPERATIONAL_POLICY, COMPROMISE_OCCURRENCE_DATE, PROCESS_START_DATE, PROTECT_STOP_DATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, USAGE_VALUE,  USAGE_TOTAL, USAGE_LIMIT_TYPE, CRYPTO_USAGE, KEY_DATA, X509EXT_SKI, SHA1PUBKEY_SKI, ORIGINAL_CREATION_DATE)  select ? , TYPE, DESCRIPTION, ALGORITHM, LENGTH, CREATIONDATE, EXPIRATIONDATE, RETIREDATE, DESTROYDATE, AUTOSTATECHANGE, ACTIVATIONDATE,  COMPROMISEDATE, ARCHIVETIME, STATE, PREVSTATE, OWNER, HASHVALUE, VERSION, PENDING, FORMAT, LEASE_TIME, CONTACT_INFO, (CURRENT TIMESTAMP - CURRENT TIMEZONE), OPERATIONAL_POLICY,  COMPROMISE_OCCURRENCE_DATE, PROCESS_START_DATE, PROTECT_STOP_DATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, USAGE_LIMIT_TYPE, CRYPTO_USAGE, KEY_DATA, X509EXT_SKI, SHA1PUBKEY_SKI, ORIGINAL_CREATION_DATE  from "
		        + databaseSchema + tableName + " where UUID=? ";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Sets and matches the same column, so it turns each oldValue into newValue in that one column
	 * and leaves all other columns alone. The table and column names are joined into the SQL,
	 * while the values are bound as strings.
	 */
	private void updateValueForTable(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue, String newValue) throws SQLException {
		String METHOD_NAME = "updateValueForTable";
		String tableDataSql = "Update " + databaseSchema + tableName + " Set " + columnName + "= ? WHERE " + columnName + "= ?";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, newValue);
		statement.setString(2, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Same as updateValueForTable for numeric columns. Both values must parse as int; a value that
	 * does not throws NumberFormatException, which is not an SQLException.
	 */
	private void updateIntValueForTable(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue, String newValue) throws SQLException {
		String METHOD_NAME = "updateIntValueForTable";
		String tableDataSql = "Update " + databaseSchema + tableName + " Set " + columnName + "= ? WHERE " + columnName + "= ?";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setInt(1, Integer.parseInt(newValue));
		statement.setInt(2, Integer.parseInt(oldValue));
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Removes every row whose given column equals oldValue. Callers pass UUID, so at most the
	 * original object row matches.
	 */
	private void deleteValueForKey(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue) throws SQLException {
		String METHOD_NAME = "deleteValueForKey";
		String tableDataSql = "Delete From " + databaseSchema + tableName + " WHERE " + columnName + "= ?";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setString(1, oldValue);
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Int-bound form of deleteValueForKey, used only for the numeric device-type key.
	 */
	private void deleteValueForIntKey(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue) throws SQLException {
		String METHOD_NAME = "deleteValueForIntKey";
		String tableDataSql = "Delete From " + databaseSchema + tableName + " WHERE " + columnName + "= ?";
		debug.trace("all",CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
		PreparedStatement statement = conn.prepareStatement(tableDataSql);
		statement.setInt(1, Integer.parseInt(oldValue));
		int result = statement.executeUpdate();
		debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
		statement.close();
	}

	/**
	 * Passes null connection and schema, so the full method fetches its own connection and uses an
	 * empty prefix.
	 */
	public void changeName(String type, String oldName, String newName) throws KLMException {

		changeName(type, oldName, newName, null, null);
	}

	/**
	 * Renames in place: no new UUID or row copy, only one UPDATE on the name column for the type,
	 * then a ConflictChange and a change-set rename. A type other than device, ltokeygroup, client
	 * or deviceType throws KLMException.
	 */
	public void changeName(String type, String oldName, String newName, Connection conn, String databaseSchema) throws KLMException {
		String METHOD_NAME = "changeName";
		debug.entry("all",CLASS_NAME, METHOD_NAME, new Object[] { type, oldName, newName });

		if (conn == null) {
			ConnectionFactory cf = ConnectionFactory.getInstance();
			conn = cf.getConnection();
			databaseSchema = ""; // need to keep this an empty string to not break the sql statement
		}
		log("Conn=" + conn);

		if (type.equalsIgnoreCase("device")) {
			String tableName = "KMT_DEVICE";
			// For devices the "name" that is changed is SERIALNO. Every device with the old serial
			// number is updated, not just one row.
			String tableDataSql = "Update " + databaseSchema + tableName + " Set SERIALNO= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE SERIALNO= ?";
			try {
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, newName);
				statement.setString(2, oldName);
				int result = statement.executeUpdate();
				debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			// The change record and the change-set update happen even when the UPDATE matched no
			// row, because the row count is only traced.
			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.DEVICE.ordinal(), ConflictChange.ChangeType.SERIALNUMBER.ordinal(), oldName, newName, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForName(conn, databaseSchema, "KMT_DEVICE", oldName, newName);
			
		} else if (type.equalsIgnoreCase("ltokeygroup")) {
			String tableName = "KMT_GROUP";
			// The group name lives in GROUPNAME, and each group carrying the old name gets the new
			// one.
			String tableDataSql = "Update " + databaseSchema + tableName + " Set GROUPNAME= ? , LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE GROUPNAME= ?";
			try {
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, newName);
				statement.setString(2, oldName);
				int result = statement.executeUpdate();
				debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			// As in renewUUID's group branch, the time is passed as a Timestamp rather than as a
			// UTC-formatted value.
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.LTOKEYGROUP.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(), oldName, newName, new Timestamp(now
			        .getTime()));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForName(conn, databaseSchema, "KMT_GROUP", oldName, newName);

		} else if (type.equalsIgnoreCase("client")) {
			String tableName = "KMT_CLIENT";
			// Renames every client whose NAME equals oldName.
			String tableDataSql = "Update " + databaseSchema + tableName + " Set NAME= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE NAME= ?";
			try {
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, newName);
				statement.setString(2, oldName);
				int result = statement.executeUpdate();
				debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CLIENT.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(), oldName, newName, new Timestamp(now
			        .getTime()));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForName(conn, databaseSchema, "KMT_CLIENT", oldName, newName);
			
		} else if (type.equalsIgnoreCase("deviceType")) {
			String tableName = "KMT_DEVICE_TYPE";
			// ROLE_NAME is overwritten with the new name as well, so after this call NAME and
			// ROLE_NAME are equal for each renamed row.
			String tableDataSql = "Update " + databaseSchema + tableName + " Set NAME= ?, ROLE_NAME= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE NAME= ?";
			try {
				PreparedStatement statement = conn.prepareStatement(tableDataSql);
				statement.setString(1, newName);
				statement.setString(2, newName);
				statement.setString(3, oldName);
				int result = statement.executeUpdate();
				debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
				statement.close();
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				throw new KLMException(e);
			}

			Date now = new Date();
			ConflictChange change = new ConflictChange(ConflictChange.ObjectType.DEVICETYPE.ordinal(), ConflictChange.ChangeType.NAME.ordinal(), oldName, newName, TKLMUtil.formatDateToUTC(now));
			ConflictChangeEntity.getInstance().create(change);
			updateChangeSetForName(conn, databaseSchema, "KMT_DEVICE_TYPE", oldName, newName);
		} else {
			throw new KLMException("unsupported type");
		}

	}
	
	/*
	 * oldUUID is the one that was removed because of the conflict
	 * newUUID is the one that is retained 
	 */
	private void updateChangeSetForUUID(Connection conn, String schema, String tableName, String oldUUID, String newUUID) throws KLMException {
		String METHOD_NAME = "updateChangeSetForName";
		// Repoints change-set rows from the old UUID to the new one, but only those whose
		// REF_TABLE_NAME matches tableName. For example, with KMT_KEY, a row tagged KMT_KEYSTR_RN
		// for the same UUID is left alone, which is why renewUUID calls this once per table.
		String tableDataSql = "Update " + schema + "KMT_CHANGESET_TRACK" + " Set REF_UUID= ? WHERE REF_UUID= ? AND REF_TABLE_NAME=?";
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newUUID);
			statement.setString(2, oldUUID);
			statement.setString(3, tableName);
			int result = statement.executeUpdate();
			debug.trace("all",CLASS_NAME, METHOD_NAME, "Changeset updated for UUID " + oldUUID + " to UUID " + newUUID + ", for table" + tableName);
			debug.trace("all",CLASS_NAME, METHOD_NAME, "Number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
	}
	
	/*
	 * oldUUID is the one that was removed because of the conflict
	 * newUUID is the one that is retained 
	 */
	private void updateChangeSetForConflictedUUID(Connection conn, String schema, String tableName, String oldUUID, String newUUID) throws KLMException {
		String METHOD_NAME = "updateChangeSetForName";
		// Adds a new change-set row rather than changing existing ones. REF_UUID holds the
		// retained value, REF_OBJECT_MAP holds both values in serialized form, and both timestamps
		// are the current database time.
		String tableDataSql = "INSERT into  " + schema + "KMT_CHANGESET_TRACK" + 
			" ( OPERATION_TYPE, REF_UUID ,REF_OBJECT_MAP , REF_TABLE_NAME, LAST_UPDATE_TIMESTAMP , CREATION_TIMESTAMP ) VALUES(3,?,?,?,(CURRENT TIMESTAMP - CURRENT TIMEZONE),(CURRENT TIMESTAMP - CURRENT TIMEZONE))";
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);
			// Parameters 1 and 3 are bound now. Parameter 2 is bound after the map is serialized
			// below, and all three must be set before executeUpdate.
			statement.setString(1, newUUID);
			statement.setString(3, tableName);
		
	    	Map<String, Object> filterParamMap = new HashMap<String, Object>();
	    	Map<String, Object> filledParamMap = new HashMap<String, Object>();
	    	Map<String, Integer> emptyParamMap = new HashMap<String, Integer>();
	    	// Only the filled map has entries, under the keys OLD_UUID and NEW_UUID; the other two
	    	// maps go in empty.
	    	filledParamMap.put("OLD_UUID", oldUUID);
	    	filledParamMap.put("NEW_UUID", newUUID);
			Parameters parameters = new Parameters(filledParamMap,emptyParamMap,filterParamMap);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Standard Java serialization: Parameters and everything it holds must be
			// Serializable, or writeObject throws an IOException that is reported through the
			// catch below.
			ObjectOutputStream os = new ObjectOutputStream(out);
			os.writeObject(parameters);
			byte[] referencedObjectMap = out.toByteArray();
			
			// The serialized bytes are bound as a plain byte array, so a reader of REF_OBJECT_MAP
			// needs Java deserialization to get the maps back.
			statement.setObject(2, referencedObjectMap);
			int result = statement.executeUpdate();

			debug.trace("all",CLASS_NAME, METHOD_NAME, "Changeset updated for UUID " + oldUUID + " to UUID " + newUUID + ", for table" + tableName);
			debug.trace("all",CLASS_NAME, METHOD_NAME, "Number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} catch (IOException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
	}	
	
	/*
	 * oldName is the one that was replaced because of the conflict
	 * newName is the one that is retained 
	 */
	private void updateChangeSetForName(Connection conn, String schema, String tableName, String oldName, String newName) throws KLMException {
		String METHOD_NAME = "updateChangeSetForName";
		// Renames REF_NAME_ALIAS in the change-set rows for one table only, like
		// updateChangeSetForUUID does for REF_UUID.
		String tableDataSql = "Update " + schema + "KMT_CHANGESET_TRACK" + " Set REF_NAME_ALIAS= ? WHERE REF_NAME_ALIAS= ? AND REF_TABLE_NAME=?";
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newName);
			statement.setString(2, oldName);
			statement.setString(3, tableName);
			int result = statement.executeUpdate();
			debug.trace("all",CLASS_NAME, METHOD_NAME, "Changeset updated for NAME " + oldName + " to NAME " + newName + ", for table" + tableName);
			debug.trace("all",CLASS_NAME, METHOD_NAME, "Number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}
	}		

	/**
	 * Passes null connection and schema, so the full method fetches its own connection.
	 */
	public void renewKeyAlias(String oldAlias, String newAlias) throws KLMException {

		renewKeyAlias(oldAlias, newAlias, null, null);
	}

	/**
	 * Renames a key alias in place. All KMT_KEYSTR_RN rows that hold the old alias get the new
	 * one, then a ConflictChange is stored and the change set is updated.
	 */
	public void renewKeyAlias(String oldAlias, String newAlias, Connection conn, String databaseSchema) throws KLMException {

		String METHOD_NAME = "renewKeyAlias";
		debug.entry("all",CLASS_NAME, METHOD_NAME, new Object[] { oldAlias, newAlias });

		if (conn == null) {
			ConnectionFactory cf = ConnectionFactory.getInstance();
			conn = cf.getConnection();
			databaseSchema = ""; // need to keep this an empty string to not break the sql statement
		}
		log("Conn=" + conn);
		String tableName = "KMT_KEYSTR_RN";
		// Matches on ALIAS alone, so every key store row with that alias changes, and its
		// LAST_UPDATE_TIMESTAMP is refreshed.
		String tableDataSql = "Update " + databaseSchema + tableName + " Set ALIAS= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE ALIAS= ?";
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			int result = statement.executeUpdate();
			debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}

		Date now = new Date();
		ConflictChange change = new ConflictChange(ConflictChange.ObjectType.KEY.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(), oldAlias, newAlias, TKLMUtil.formatDateToUTC(now));
		ConflictChangeEntity.getInstance().create(change);
		// Renames the alias inside existing change-set rows for the key store table.
		updateChangeSetForName(conn, databaseSchema, "KMT_KEYSTR_RN", oldAlias, newAlias);
		// Aliases are passed in the UUID slots here, so the inserted change-set row has the new
		// alias as REF_UUID and the serialized map holds both aliases under OLD_UUID and NEW_UUID.
		updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_KEYSTR_RN", oldAlias, newAlias);

		debug.exit("all",CLASS_NAME, METHOD_NAME);

	}

	/**
	 * Passes null connection and schema, so the full method fetches its own connection.
	 */
	public void changeCertificateAlias(String oldAlias, String newAlias) throws KLMException {

		changeCertificateAlias(oldAlias, newAlias, null, null);
	}

	/**
	 * Replaces one alias everywhere it is stored as a certificate alias, key store alias or device
	 * key alias. The four UPDATEs share one try, so a failure on any of them skips the change
	 * record and every change-set step.
	 */
	public void changeCertificateAlias(String oldAlias, String newAlias, Connection conn, String databaseSchema) throws KLMException {

		String METHOD_NAME = "changeCertificateAlias";
		debug.entry("all",CLASS_NAME, METHOD_NAME, new Object[] { oldAlias, newAlias });

		if (conn == null) {
			ConnectionFactory cf = ConnectionFactory.getInstance();
			conn = cf.getConnection();
			databaseSchema = ""; // need to keep this an empty string to not break the sql statement
		}
		log("Conn=" + conn);

		// Certificate
		String tableName = "KMT_CERTSTR_RN";
		// Certificate store rows record the change in LAST_CHANGED_DATE, while the key store and
		// device updates below use LAST_UPDATE_TIMESTAMP.
		String tableDataSql = "Update " + databaseSchema + tableName + " Set ALIAS= ?, LAST_CHANGED_DATE=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE ALIAS= ?";
		try {
			PreparedStatement statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			int result = statement.executeUpdate();
			debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();

			// Alias for Device Stuff
			tableName = "KMT_KEYSTR_RN";
			tableDataSql = "Update " + databaseSchema + tableName + " Set ALIAS= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE ALIAS= ?";
			statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			result = statement.executeUpdate();
			debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();

			// KEYALIAS1 and KEYALIAS2 are updated by two separate statements, so each column is
			// matched by itself. A device that holds the old alias in both columns has both
			// replaced.
			tableName = "KMT_DEVICE";
			tableDataSql = "Update " + databaseSchema + tableName + " Set KEYALIAS1= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE KEYALIAS1= ?";
			statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			result = statement.executeUpdate();
			debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();

			tableName = "KMT_DEVICE";
			tableDataSql = "Update " + databaseSchema + tableName + " Set KEYALIAS2= ?, LAST_UPDATE_TIMESTAMP=(CURRENT TIMESTAMP - CURRENT TIMEZONE) WHERE KEYALIAS2= ?";
			statement = conn.prepareStatement(tableDataSql);
			statement.setString(1, newAlias);
			statement.setString(2, oldAlias);
			result = statement.executeUpdate();
			debug.trace("all",CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
			statement.close();
		} catch (SQLException e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		}

		Date now = new Date();
		ConflictChange change = new ConflictChange(ConflictChange.ObjectType.CERTIFICATE.ordinal(), ConflictChange.ChangeType.ALIAS.ordinal(), oldAlias, newAlias, TKLMUtil.formatDateToUTC(now));
		ConflictChangeEntity.getInstance().create(change);
		// Change-set names are updated for each of the three tables whose rows were changed above.
		// Each call matches only rows tagged with its own table name.
		updateChangeSetForName(conn, databaseSchema,"KMT_CERTSTR_RN", oldAlias, newAlias);
		updateChangeSetForName(conn, databaseSchema,"KMT_KEYSTR_RN", oldAlias, newAlias);
		updateChangeSetForName(conn, databaseSchema, "KMT_DEVICE", oldAlias, newAlias);
		// Only one conflicted-value row is added, tagged KMT_CERTSTR_RN, with the aliases in the
		// UUID slots, as in renewKeyAlias.
		updateChangeSetForConflictedUUID(conn, databaseSchema, "KMT_CERTSTR_RN", oldAlias, newAlias);
		

		debug.exit("all",CLASS_NAME, METHOD_NAME);

	}
	
	/**
	 * Computes the next numeric device-type key as text: the largest existing UUID plus one, but
	 * never below 10000.
	 */
	private String getNextDeviceTypePrimaryKey() throws TklmDataStoreException {
		String methodName = "getNextDeviceTypePrimaryKey";
		int maxUuid = 0;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// The query runs through a statement from Utils, not through the connection passed to
			// renewUUID, and the table name has no schema prefix.
			stmt = Utils.createStatement();
			rs = stmt.executeQuery("SELECT MAX(UUID) FROM KMT_DEVICE_TYPE");
			// MAX always returns one row, so the loop body runs once. Examples: max 10500 gives
			// 10501; max 42 gives 10000; an empty table gives SQL NULL, which getInt reads as 0,
			// so the result is 10000.
			while (rs.next()) {
				maxUuid = rs.getInt(1);
				if (maxUuid < 10000)
					maxUuid = 10000; // valid starting UUID
				else
					maxUuid = maxUuid + 1;
			}

		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
		} finally {
			// Both resources are closed in finally, whether the query succeeded or not; a close
			// failure goes to the same handler.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
				}
			}
		}
		// Returned as a decimal string, because renewUUID handles all UUIDs as strings and parses
		// this one back to an int where a numeric column needs it.
		return maxUuid + "";
	}
	
	
}
