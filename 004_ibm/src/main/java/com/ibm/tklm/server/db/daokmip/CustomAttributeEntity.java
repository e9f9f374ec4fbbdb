/*
 * Gives the rest of the server one entry point for custom attributes stored in
 * KMT_KMIP_ATTR_CUSTOM, where each row is keyed by managed-object uuid, attribute name and
 * INDEX_ID. create passes the work to CustomAttributeFactory, and the lookups pass it to
 * CustomAttributeSearch. delete and update run through the JDBC Delete and Update helpers, using a
 * row key built by getNamedParametersMap. The public column-name constants are also used by the
 * factory, so both address the same columns.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class CustomAttributeEntity extends TklmEntity {
	final static public String TABLE_NAME = "KMT_KMIP_ATTR_CUSTOM";
	final static public String COLUMN_INDEX = "INDEX_ID";
	final static public String COLUMN_ATTR_NAME = "ATTR_NAME";
	final static public String COLUMN_ATTR_VALUE = "ATTR_VALUE";
	final static public String COLUMN_MANAGED_OBJECT_UUID = "MANAGED_OBJECT_UUID";
	final static public String COLUMN_TYPE = "TYPE";
	final static public String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private static final String CLASS_NAME = CustomAttributeEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Set lazily by getInstance; every later call returns this same object.
	 */
	private static CustomAttributeEntity theInstance = null;

	/**
	 * Returns a singleton instance of {@link CustomAttributeEntity}.
	 * 
	 * @return singleton instance of {@link CustomAttributeEntity}
	 */
	public static CustomAttributeEntity getInstance() {
		if (theInstance == null) {
			theInstance = new CustomAttributeEntity();
		}

		return theInstance;
	}

	/**
	 * Private constructor, since this class is a singleton.
	 */
	private CustomAttributeEntity() {
	}
	
	/**
	 * Does no JDBC work itself; the factory picks free indexes and returns a new attribute holding
	 * the stored values with the indexes they received.
	 */
	public Custom create(String objectUuid, Custom customAttr) throws TklmDataStoreException {
		final String methodName = "create(Custom)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[]{customAttr});
		
		Custom newCustom = CustomAttributeFactory.getInstance().create(objectUuid, customAttr);
				
		debug.exit("klmstoreapi", CLASS_NAME, methodName, newCustom);
		return newCustom;
	}
	
	public Custom lookup(String objectUuid, String attrName) throws TklmDataStoreException {
		final String methodName = "lookup(String,String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[]{objectUuid,attrName});
		
		CustomAttributeSearch search = CustomAttributeSearch.getInstance();
		Custom customAttr = search.lookup(objectUuid, attrName);
				
		debug.exit("klmstoreapi", CLASS_NAME, methodName, customAttr);
		return customAttr;
	}

	public Collection<Custom> lookupAllBy(String objectUuid) throws TklmDataStoreException {
		final String methodName = "lookup(objectUuid)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[]{objectUuid});
		
		CustomAttributeSearch search = CustomAttributeSearch.getInstance();
		Collection<Custom> customs = search.lookupAllBy(objectUuid);
				
		debug.exit("klmstoreapi", CLASS_NAME, methodName, customs);
		return customs;
	}

	/**
	 * Removes a single row, keyed by uuid, attribute name and the index of the attribute's first
	 * entry, so any further entries in customAttr stay in the table.
	 */
	public void delete(String objectUuid, Custom customAttr) throws TklmDataStoreException {
		final String methodName = "delete(Custom)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{customAttr});
		Delete delete = new Delete();
		delete.deleteByANDFilter(TABLE_NAME, null,
				getNamedParametersMap(objectUuid, customAttr));

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}


	/**
	 * Overwrites the value and timestamp of the one row addressed by the first entry's index, then
	 * reads the attribute back by uuid and name, so the caller gets what the table now holds
	 * rather than the object it passed in.
	 */
	public Custom update(String objectUuid, Custom customAttr) throws TklmDataStoreException {
		final String methodName = "update(Custom)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{customAttr});
		Custom ans = null;
		NamedParameters updateThis = new NamedParameters();
		updateThis.addParam(COLUMN_ATTR_VALUE, ((Custom.CustomValue)customAttr.getEntryAt(0).getAVI()).getValueAsString());
		// The timestamp is stored as a UTC-formatted string of the moment the update runs.
		updateThis.addParam(COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
		new Update().execute(TABLE_NAME, null, updateThis,
				getNamedParametersMap(objectUuid, customAttr));
		ans = CustomAttributeSearch.getInstance().lookup(objectUuid, customAttr.getAttributeName());
		debug.exit("klmstoreapi", CLASS_NAME, methodName, ans);
		return ans;
	}

	/**
	 * Filters on uuid alone, so every custom-attribute row of the object goes, whatever its name
	 * or index.
	 */
	public void deleteByUuid(String uuid) throws TklmDataStoreException {
		final String methodName = "deleteByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});

		NamedParameters params = new NamedParameters();
		params.addParam(COLUMN_MANAGED_OBJECT_UUID, uuid);

		Delete delete = new Delete();
		delete.deleteByANDFilter(TABLE_NAME, null, params);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
	}

	/**
	 * Builds the row key from the first value the iterator returns, so customAttr needs at least
	 * one entry; a null index on that entry maps to 0, so an unindexed entry addresses row 0.
	 */
	private NamedParameters getNamedParametersMap(String objectUuid, Custom customAttr) {
		final String methodName = "getNamedParametersMap(Custom)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		NamedParameters np = new NamedParameters();
		np.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);
		np.addParam(COLUMN_ATTR_NAME, customAttr.getAttributeName());
		Iterator<IndexedAttributeValue> iter = customAttr.getIterator();
		Integer indexI = iter.next().getIndex();
		int index = 0;
		if(indexI != null) index = indexI;
		np.addParam(COLUMN_INDEX, index);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return np;
	}


}
