/*
 * Provides the data-access entry point for key groups stored in KMT_KEY_GROUPS, shared through one
 * lazily created instance. Both create paths first search by name through lookupByName and call
 * KeyGroupFactory only when no group has that name; otherwise they throw DuplicateNameException.
 * Delete runs a direct row delete keyed on UUID and reports a missing group when nothing was
 * removed. Lookups and type reads delegate to KeyGroupSearch, general updates go to GroupUpdate,
 * and renames go to KeyGroupUpdate.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

import java.sql.SQLException;

public class KeyGroupEntity extends TklmEntity {
	public static final String TABLE_NAME = "KMT_KEY_GROUPS";
	/**
	 * Allowed key-group type codes. create rejects any other number, but createKeyGroup performs
	 * no such check.
	 */
	public static final int TYPE_DEVICE = 0, TYPE_KMIP = 1, TYPE_USER_DEFINED = 2;
	
	public static final String COLUMN_UUID = "UUID";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_GROUP_TYPE = "KEY_GROUP_TYPE";
	public static final String COLUMN_REFERENCE_INDENTIFIER = "REF_IDENTIFIER";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private static final String CLASS_NAME = KeyGroupEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Built on the first getInstance call and reused after that. The private constructor leaves
	 * getInstance as the only way to obtain an instance.
	 */
	private static KeyGroupEntity theInstance = null;

	private KeyGroupEntity() {	}
	
	public static KeyGroupEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KeyGroupEntity();
		}
		return theInstance;
	} 

	/**
	 * Returns the group produced by KeyGroupFactory.create. For example, a group of type 3 fails
	 * with KLMException, and a valid type whose name already exists fails with
	 * DuplicateNameException; in either case nothing is inserted.
	 */
	public KMTKeyGroup create(KMTKeyGroup keyGroup) throws SQLException, KLMException {
		String methodName = "create(keyGroup)";
		debug.entry("klmstoreapi", CLASS_NAME, "create(keyGroup)", keyGroup);
		// The name search runs before the type check, so a group with an invalid type still
		// triggers one search.
		KMTKeyGroup kmtKeyGroup = this.lookupByName(keyGroup.getName());
		KMTKeyGroup newKeyGroup = null;
		if (keyGroup.getKeyGroupType() != TYPE_DEVICE && keyGroup.getKeyGroupType() != TYPE_KMIP && keyGroup.getKeyGroupType() != TYPE_USER_DEFINED) {
			throw new KLMException("CTGKM0215E");

		}
		// A null search result is taken to mean the name is free.
		if (kmtKeyGroup == null) {
			newKeyGroup =  KeyGroupFactory.getInstance().create(keyGroup);
			debug.exit("klmstoreapi", CLASS_NAME, "create(keyGroup)", newKeyGroup);
			return newKeyGroup;
		}

		// The exception carries the clashing name plus an object-type label.
		DuplicateNameException dne = new DuplicateNameException();
		dne.setObjectName(keyGroup.getName());

		// This KLMException is never thrown; it is built only to produce the localized label text.
		dne.setObjectType(new KLMException("CTGKM0687I").getLocalizedMessage());
		throw dne;
	}

	/**
	 * A null id returns quietly with no database call.
	 */
	public void delete(String groupId) throws TklmDataStoreException, SQLException {
		String methodName = "delete(groupId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, groupId);

		if (groupId == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null Parameters");
			return;
		}

		Delete delete = new Delete();
		// count is the number of rows removed whose UUID column equals groupId. Zero means no such
		// group, which is reported as ObjectDoesNotExistException tagged GROUP.
		int count = delete.delete(TABLE_NAME, "", "UUID", groupId);
		if (count == 0) {
			 ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			 odnee.setObjectUUID(groupId);
			 odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.GROUP);
			 throw odnee;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return;
}


	/**
	 * All update work is done by GroupUpdate; this method returns nothing to the caller.
	 */
	public void update(String uuid, KLMGroup changes) throws TklmDataStoreException {
		String methodName = "update(uuid, changes)";
		debug.entry("klmstoreapi", CLASS_NAME, "update(uuid, changes)", changes);
		KLMKeyGroup updatedGroup = null;
		GroupUpdate groupUpdate = GroupUpdate.getInstance();
		groupUpdate.update(uuid, changes);
		debug.exit("klmstoreapi", CLASS_NAME, "update(uuid, changes)", updatedGroup);
	}

	/**
	 * Returns whatever KeyGroupSearch.lookup yields for the id, including null.
	 */
	public KMTKeyGroup lookup(String groupId) throws TklmDataStoreException {
		String methodName = "lookup(groupId)";
		debug.entry("klmstoreapi", CLASS_NAME, "lookup(groupId)", groupId);
		KeyGroupSearch search = KeyGroupSearch.getInstance();
		KMTKeyGroup keyGroup = search.lookup(groupId);
		debug.exit("klmstoreapi", CLASS_NAME, "lookup(groupId)", keyGroup);
		return keyGroup;
	}

	/**
	 * Both create paths rely on this method, and a null result is what permits an insert.
	 */
	public KMTKeyGroup lookupByName(String groupName)
			throws TklmDataStoreException {
		String methodName = "lookupByName(groupName)";
		debug.entry("klmstoreapi", CLASS_NAME, "lookupByName(groupName)", groupName);
		KeyGroupSearch search = KeyGroupSearch.getInstance();
		KMTKeyGroup keyGroup = search.searchByGroupName(groupName);
		debug.exit("klmstoreapi", CLASS_NAME, "lookupByName(groupName)", keyGroup);
		return keyGroup;

	}
	
	/**
	 * The returned int can be compared against TYPE_DEVICE, TYPE_KMIP and TYPE_USER_DEFINED.
	 */
	public int getKeyGroupType(String groupUuid) throws TklmDataStoreException {
		String methodName = "getKeyGroupType(groupUuid)";
		debug.entry("klmstoreapi", CLASS_NAME, "getKeyGroupType(groupUuid)", groupUuid);
		KeyGroupSearch search = KeyGroupSearch.getInstance();
		int keyGroupType = search.getKeyGroupType(groupUuid);
		debug.exit("klmstoreapi", CLASS_NAME, "getKeyGroupType(groupUuid)", "keyGroupType = " + keyGroupType);
		return keyGroupType;
	}
	
	/**
	 * Follows the same duplicate-name rule as create but skips type validation. It calls the
	 * factory's createKeyGroup instead of create and declares only TklmDataStoreException.
	 */
	public KMTKeyGroup createKeyGroup(KMTKeyGroup keyGroup) throws TklmDataStoreException {
		String methodName = "createKeyGroup(keyGroup)";
		debug.entry("klmstoreapi", CLASS_NAME, "createKeyGroup(keyGroup)", keyGroup);
		KMTKeyGroup kmtKeyGroup = lookupByName(keyGroup.getName());
		KMTKeyGroup newKeyGroup = null;
		if (kmtKeyGroup == null) {
			newKeyGroup =  KeyGroupFactory.getInstance().createKeyGroup(keyGroup);
			debug.exit("klmstoreapi", CLASS_NAME, "createKeyGroup(keyGroup)", newKeyGroup);
			return newKeyGroup;
		}

		DuplicateNameException dne = new DuplicateNameException();
		dne.setObjectName(keyGroup.getName());

		dne.setObjectType(new KLMException("CTGKM0687I").getLocalizedMessage());
		throw dne;
	}

	/**
	 * KeyGroupUpdate finds the group by oldName and throws if none exists. Nothing here checks
	 * whether newName is already taken.
	 */
	public void updateName(String oldName, String newName) throws TklmDataStoreException {
		KeyGroupUpdate.getInstance().update(oldName, newName);
	}
}
