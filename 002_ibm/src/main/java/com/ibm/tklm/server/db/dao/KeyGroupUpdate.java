/*
 * Renames a key group. The current record is found by its old name through KeyGroupSearch, and
 * then the KMT_KEY_GROUPS row matching that record's UUID gets a new NAME and a fresh
 * LAST_UPDATE_TIMESTAMP. One instance is created on first use and shared. If either name is null,
 * the method returns without touching the table; an unknown old name raises
 * ObjectDoesNotExistException.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;
import java.util.Date;

/**
 * KeyGroupUpdate - updates properties of a KMTKeyGroup
 */
class KeyGroupUpdate {
	private static final String CLASS_NAME = KeyGroupUpdate.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	private static KeyGroupUpdate theInstance = null;

	private KeyGroupUpdate() {
	}
	
	public static KeyGroupUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new KeyGroupUpdate();
		}
		return theInstance;
	}
	
	/**
	 * If either argument is null, the method only logs entry and exit and returns. Nothing is
	 * checked about whether newName is already in use.
	 */
	public void update(String oldName, String newName) throws TklmDataStoreException {
		String methodName = "update(String, String)";
		if (oldName == null || newName == null) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, "Null parameters");
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
			return;
		}
		debug.entry("klmstoreapi", CLASS_NAME, methodName, oldName, newName);
		//Look up the key group by the old name.
		KMTKeyGroup currentGroup = lookupGroupForUpdate(oldName);
		// A missing group stops the rename before any SQL update is run, and the exception carries
		// the old name.
		if (currentGroup == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICE);
			odnee.setObjectName(oldName);
			throw odnee;
		}
		// Build the filter parameters (to locate current record)
		NamedParameters filterParams = new NamedParameters();
		// The update is filtered on the UUID from the looked-up record rather than on the name, so
		// only that one row is changed.
		filterParams.addParam("UUID", currentGroup.getUuid());
		// Build the SET parameters
		NamedParameters updateParams = new NamedParameters();
		updateParams.addParam("NAME", newName);
		// The current time is converted by TKLMUtil.formatDateToUTC before being stored.
		Timestamp ts = TKLMUtil.formatDateToUTC(new java.util.Date());
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", ts);
		
		Update update = new Update();
		
		update.execute("KMT_KEY_GROUPS", "", updateParams, filterParams);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}
	
	/**
	 * Returns null when no group has the given name, which update turns into an exception.
	 */
	private KMTKeyGroup lookupGroupForUpdate(String groupName) throws TklmDataStoreException {
		String methodName = "lookupGroupForUpdate(uuid)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, groupName);
		KeyGroupSearch search = KeyGroupSearch.getInstance();
		KMTKeyGroup group = search.searchByGroupName(groupName);
		String str = group == null ? null : "KeyGroup = " + group.toString();
		debug.exit("klmstoreapi", CLASS_NAME, methodName, str);
		return group;
	}
}
