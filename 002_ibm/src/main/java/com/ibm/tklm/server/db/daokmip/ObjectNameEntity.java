/*
 * Writes and deletes the Name attribute of managed objects across two tables, and passes reads on
 * to ObjectNameSearch. For each name, create makes a new name UUID and inserts the name type, the
 * text and the owning object UUID into the global names table. It then inserts the index row that
 * ties the object to that name UUID. deleteByUuid clears both tables using the object UUID column,
 * which both carry. Names are numbered from 0 on every create call, so a second call for the same
 * object repeats indexes unless deleteByUuid runs first.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.util.Date;
import java.util.Iterator;

/**
 * Names of KMIP managed objects. The name text lives in KMT_KMIP_GLOBAL_NAMES under its own
 * NAME_UUID; KMT_KMIP_ATTR_NAME ties each name, by index, to the object.
 */
public class ObjectNameEntity extends TklmEntity {

	public static final String TABLE_NAME = "KMT_KMIP_ATTR_NAME";
	public static final String GLOBAL_NAMES_TABLE_NAME = "KMT_KMIP_GLOBAL_NAMES";

	/**
	 * Used as a column name in both the global names table and the index table.
	 */
	public static final String COLUMN_MANAGED_OBJECT_UUID = "MANAGED_OBJECT_UUID";
	public static final String COLUMN_INDEX = "INDEX_ID";
	public static final String COLUMN_NAME_UUID = "NAME_UUID";
	public static final String COLUMN_NAME_TYPE = "NAME_TYPE";
	public static final String COLUMN_NAME_VALUE = "NAME_VALUE";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private static final String CLASS_NAME = ObjectNameEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static ObjectNameEntity theInstance = null;

	private ObjectNameEntity() { }

	public static ObjectNameEntity getInstance() {
		if (theInstance == null) {
			theInstance = new ObjectNameEntity();
		}
		return theInstance;
	}

	/**
	 * Stores every name of the object, numbered in order from 0.
	 */
	public Name create(String objectUuid, Name names) throws TklmDataStoreException {
		final String methodName = "create(String, Name)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid, names });
		if (names == null) {
			return null;
		}
		int index = 0;
		for (Iterator<IndexedAttributeValue> iter = names.getIterator(); iter.hasNext();) {
			// Every entry must hold a Name.NameValue; any other value type throws
			// ClassCastException.
			Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
			String nameUuid;
			try {
				// Every name gets its own UUID, so two names with the same text are still stored
				// as separate rows.
				nameUuid = UUIDFactory.getInstance().createUUID(UUIDFactory.PREFIX_KMIP_NAME);
			} catch (KLMException e) {
				// A KLMException from UUID creation is rethrown as TklmDataStoreException. Rows
				// already inserted for earlier names in this loop stay in place.
				throw new TklmDataStoreException((Exception) e);
			}
			NamedParameters np = new NamedParameters();
			np.addParam(COLUMN_NAME_UUID, nameUuid);
			// In NameValue, getValue is the name type and getName is the text.
			// ObjectNameSearch.lookup rebuilds them in the same order, as NameValue(type, text).
			np.addParam(COLUMN_NAME_TYPE, nv.getValue());
			np.addParam(COLUMN_NAME_VALUE, nv.getName());
			np.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);
			np.addParam(COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
			// The global row is inserted before the index row that refers to its NAME_UUID.
			new Insert().execute(GLOBAL_NAMES_TABLE_NAME, "", np);

			NamedParameters link = new NamedParameters();
			link.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);
			// Post-increment numbers this object's names 0, 1, 2 in iterator order.
			link.addParam(COLUMN_INDEX, index++);
			link.addParam(COLUMN_NAME_UUID, nameUuid);
			link.addParam(COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
			new Insert().execute(TABLE_NAME, "", link);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, names);
		// Returns the given names unchanged, not rebuilt with the stored indexes.
		return names;
	}

	public Name lookup(String objectUuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });
		// Only passes the call on; the join and ordering happen in ObjectNameSearch.lookup.
		Name names = ObjectNameSearch.getInstance().lookup(objectUuid);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, names);
		return names;
	}

	/**
	 * Removes all names of the object from both tables.
	 */
	public void deleteByUuid(String uuid) throws TklmDataStoreException {
		final String methodName = "deleteByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });
		NamedParameters params = new NamedParameters();
		params.addParam(COLUMN_MANAGED_OBJECT_UUID, uuid);
		// One Delete object and one filter are reused for both tables. The index rows are removed
		// first, then the global names.
		Delete delete = new Delete();
		delete.deleteByANDFilter(TABLE_NAME, null, params);
		delete.deleteByANDFilter(GLOBAL_NAMES_TABLE_NAME, null, params);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
	}
}
