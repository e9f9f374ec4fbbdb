/*
 * Writes changes to existing rows of KMT_KMIP_OBJECT_OPAQUE through one shared instance. Both
 * update methods first confirm that the UUID exists through lookupForUpdate, which throws
 * ObjectDoesNotExistException when no row matches. They then build column values as
 * NamedParameters and pass them to Update.execute with a UUID filter. One method replaces only the
 * stored payload bytes. The other writes the object's single-valued attributes, then passes the
 * same OpaqueObject to KmipEntityUtils and KmipAttributeUpdate for multi-valued and separate
 * attribute records.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KmipOpaqueObjectUpdate {
	private static final String CLASS_NAME = KmipOpaqueObjectUpdate.class
			.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	private static KmipOpaqueObjectUpdate theInstance = null;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private KmipOpaqueObjectUpdate() {
	}

	/**
	 * Static method to get the KmipOpaqueObjectUpdate singleton.
	 *
	 * @return the singleton instance
	 */
	public static KmipOpaqueObjectUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new KmipOpaqueObjectUpdate();
		}
		return theInstance;
	}

	/**
	 * The bytes are written exactly as passed, with no encryption applied here, and only the one
	 * chosen payload column is set.
	 */
	public void update(String uuid, byte[] opaqueData)
			throws TklmDataStoreException {
		String methodName = "update(OpaqueObject)";

		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		OpaqueObject currentKey = lookupForUpdate(uuid);
		if (currentKey == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(uuid);
			// This exception is tagged SECRET_DATA, while the one from lookupForUpdate is tagged
			// KEY.
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
			throw odnee;
		}

		NamedParameters updateParams = new NamedParameters();

		// Example: a 10001-byte payload goes to LARGE_DATA, while one of exactly 10000 bytes stays
		// in DATA.
		if (opaqueData.length > 10000) {
			updateParams.addParam("LARGE_DATA", opaqueData);
		} else {
			updateParams.addParam("DATA", opaqueData);
		}

		NamedParameters filterParams = new NamedParameters();
		filterParams.addParam("UUID", uuid);

		Update update = new Update();
		update.execute("KMT_KMIP_OBJECT_OPAQUE", "", updateParams, filterParams);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Confirms that the row exists and reads back only its UUID; no other column is loaded.
	 */
	private static OpaqueObject lookupForUpdate(String uuid)
			throws TklmDataStoreException {

		String methodName = "lookupForUpdate (String)";

		debug.entry("klmstoreapi", CLASS_NAME,
				"lookupForUpdate (String)", new Object[] { uuid });
		Search search = new Search();
		ResultSet rs = search.lookupForUpdate("KMT_KMIP_OBJECT_OPAQUE", "",
				uuid);

		OpaqueObject opaqueData = null;

		try {
			if (rs.next()) {
				opaqueData = processForUpdateRow(rs);
			} else {
				debug.exit(
						"klmstoreapi",
						CLASS_NAME,
						"lookupForUpdate (String)",
						"Key with uuid " + uuid
								+ "does not exist.");

				// An ObjectDoesNotExistException tagged KEY is not an SQLException, so it passes
				// the catch below and reaches both update methods.
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
				throw odnee;
			}

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); // first close statement to
												// release cursor
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				opaqueData.toString());
		return opaqueData;
	}

	/**
	 * Reads the UUID of the current row into a new OpaqueObject.
	 *
	 * @param rs
	 * @return the OpaqueObject holding the row's UUID
	 * @throws SQLException
	 */
	private static OpaqueObject processForUpdateRow(ResultSet rs)
			throws SQLException {
		String methodName = "processForUpdateRow(ResultSet)";

		OpaqueObject opaqueData = new OpaqueObject();

		opaqueData.setUUID(rs.getString("UUID"));
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"Uuid=" + opaqueData.getUUID());
		return opaqueData;
	}

	/**
	 * Update the attributes of an opaque object
	 *
	 * @param uuid
	 * @param changes
	 * @throws TklmDataStoreException
	 */
	public void update(String uuid, OpaqueObject changes)
			throws TklmDataStoreException {
		String methodName = "update(String, OpaqueObject)";
		// changes is printed in full only when secret tags may be shown.
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {
					uuid, changes.toString() });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {
					uuid, "******" });
		}

		OpaqueObject currentKey = lookupForUpdate(uuid);
		if (currentKey == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(uuid);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
			throw odnee;
		}

		// Setting the UUID on changes makes the attribute updates below target this object even if
		// the caller left its UUID unset or different.
		changes.setUUID(uuid);
		NamedParameters updateParams = detectChanges(changes);

		if (updateParams != null && updateParams.size() > 0) {
			// Only proceed to the update if there are any parameters to update.
			NamedParameters filterParams = new NamedParameters();
			filterParams.addParam("UUID", uuid);

			Update update = new Update();
			update.execute("KMT_KMIP_OBJECT_OPAQUE", "", updateParams,
					filterParams);
		}
		// These run even when no single-valued column changed, so changes that touch only
		// attributes still take effect.
		KmipEntityUtils.updateMultivaluedAttributes(changes);

		KmipAttributeUpdate.getInstance().update(changes);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * @param changes
	 * @return
	 * @throws TklmDataStoreException
	 */
	private NamedParameters detectChanges(OpaqueObject changes)
			throws TklmDataStoreException {
		String methodName = "detectChanges(OpaqueObject)";

		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { changes.toString() });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { "******" });
		}

		// Column values come from changes through KmipEntityUtils.appendSinglevaluedAttributes. np
		// is returned even when nothing was added, so the result is never null.
		NamedParameters np = new NamedParameters();

		KmipEntityUtils.appendSinglevaluedAttributes(np, changes);

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return np;
	}
}
