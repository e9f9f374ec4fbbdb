/*
 * Stores, reads and removes the Object Group attribute of managed objects, one row per group name
 * keyed by member object UUID and index. create numbers groups from 0 in iterator order. lookup
 * reads them back sorted by that index. deleteByUuid removes every row of the object. Because
 * create always starts at 0, calling it for an object that already has rows adds rows whose
 * indexes repeat the stored ones, unless deleteByUuid runs first. The class keeps no state apart
 * from its shared instance.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

/**
 * Row access for KMT_KMIP_ATTR_OBJECTGROUP, one row per object group of an object.
 */
public class ObjectGroupEntity extends TklmEntity {

	public static final String TABLE_NAME = "KMT_KMIP_ATTR_OBJECTGROUP";

	public static final String COLUMN_GROUP_NAME = "GROUP_NAME";
	/**
	 * The constant's name differs from the column it maps to: this table calls the owning object
	 * MEMBER_OBJECT_UUID.
	 */
	public static final String COLUMN_MANAGED_OBJECT_UUID = "MEMBER_OBJECT_UUID";
	public static final String COLUMN_INDEX = "INDEX_ID";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private static final String CLASS_NAME = ObjectGroupEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static ObjectGroupEntity theInstance = null;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ObjectGroupEntity() { }

	public static ObjectGroupEntity getInstance() {
		if (theInstance == null) {
			theInstance = new ObjectGroupEntity();
		}
		return theInstance;
	}

	/**
	 * Returns the groups it was given, unchanged. Unlike LinkFactory, it does not rebuild them
	 * with the stored indexes, so the caller's indexes may differ from those in the table.
	 */
	public ObjectGroup create(String objectUuid, ObjectGroup groups) throws TklmDataStoreException {
		final String methodName = "create(String, ObjectGroup)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid, groups });
		if (groups == null) {
			return null;
		}
		int index = 0;
		for (Iterator<IndexedAttributeValue> iter = groups.getIterator(); iter.hasNext();) {
			// Each entry must hold an ObjectGroupValue; any other value type throws
			// ClassCastException here.
			ObjectGroup.ObjectGroupValue value = (ObjectGroup.ObjectGroupValue) iter.next().getAVI();
			NamedParameters np = new NamedParameters();
			np.addParam(COLUMN_GROUP_NAME, value.getValue());
			np.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);
			// Post-increment: the first group is stored with index 0, the second with 1, and so
			// on.
			np.addParam(COLUMN_INDEX, index++);
			// Each row takes its own timestamp when it is inserted.
			np.addParam(COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
			new Insert().execute(TABLE_NAME, "", np);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, groups);
		return groups;
	}

	/**
	 * The object groups of the object in index order, or null if it has none.
	 */
	public ObjectGroup lookup(String objectUuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });
		// Stays null until a row is read, so an object with no groups gives null rather than an
		// empty ObjectGroup.
		ObjectGroup result = null;
		NamedParameters params = new NamedParameters();
		params.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);
		String[] orderBy = { COLUMN_INDEX, " ASC " };
		ResultSet rs = new Search().searchByANDFilter(TABLE_NAME, null, params, orderBy, 0);
		try {
			while (rs != null && rs.next()) {
				if (result == null) {
					result = new ObjectGroup();
				}
				// Rebuilds each group from its name, keeping the index stored in the row.
				result.addEntry(new IndexedAttributeValue(rs.getInt(COLUMN_INDEX),
						new ObjectGroup.ObjectGroupValue(rs.getString(COLUMN_GROUP_NAME))));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	/**
	 * Deletes every row whose member object UUID matches. The filter holds no other column, so all
	 * groups of the object go at once.
	 */
	public void deleteByUuid(String uuid) throws TklmDataStoreException {
		final String methodName = "deleteByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });
		NamedParameters params = new NamedParameters();
		params.addParam(COLUMN_MANAGED_OBJECT_UUID, uuid);
		new Delete().deleteByANDFilter(TABLE_NAME, null, params);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
	}
}
