/*
 * Stores and reads key groups in the KMT_KEY_GROUPS table through one shared instance from
 * getInstance. The create methods first search for an existing group by name and refuse a
 * duplicate, then hand the insert to KeyGroupFactory. Lookups by id or name and the type query go
 * through KeyGroupSearch, and updates go through GroupUpdate. Delete runs a direct row delete on
 * the UUID column and reports a missing group as an exception.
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
	// Table Name
	public static final String TABLE_NAME = "KMT_KEY_GROUPS";

	/**
	 * Group type codes that create accepts; any other value is rejected before anything is
	 * written.
	 */
	public static final int TYPE_DEVICE = 0;
	public static final int TYPE_KMIP = 1;
	public static final int TYPE_USER_DEFINED = 2;
	
	public static final String COLUMN_UUID = "UUID";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_GROUP_TYPE = "KEY_GROUP_TYPE";
	public static final String COLUMN_REFERENCE_INDENTIFIER = "REF_IDENTIFIER";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	
	private static final String CLASS_NAME = KeyGroupEntity.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Built lazily on the first getInstance call; the private constructor makes getInstance the
	 * only way to obtain it.
	 */
	private static KeyGroupEntity theInstance = null;

	private KeyGroupEntity(){
		
	}
	
	public static KeyGroupEntity getInstance(){
		if(theInstance == null)
			theInstance = new KeyGroupEntity();
		
		return theInstance;
	}

	/**
	 * The name search runs before the type check, so a failing search surfaces before a bad type
	 * would; the new group is built by KeyGroupFactory.create only when the name is free and the
	 * type is valid.
	 */
	public KMTKeyGroup create(final KMTKeyGroup keyGroup) throws SQLException, KLMException {
		final String methodName = "create(keyGroup)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{keyGroup});
		KMTKeyGroup kmtKeyGroup = lookupByName(keyGroup.getName());
		KMTKeyGroup newKeyGroup = null;
		// For example, a type of 3 matches none of the three codes and throws CTGKM0215E, with no
		// row inserted.
		if(keyGroup.getKeyGroupType() != KeyGroupEntity.TYPE_DEVICE &&
			keyGroup.getKeyGroupType() != KeyGroupEntity.TYPE_KMIP &&
			keyGroup.getKeyGroupType() != KeyGroupEntity.TYPE_USER_DEFINED){
			//throw exception
			throw new KLMException("CTGKM0215E");
		}
		// A null result from lookupByName means no group has this name yet.
		if(kmtKeyGroup == null){
			newKeyGroup = KeyGroupFactory.getInstance().create(keyGroup);
		}
		else{
			// The duplicate-name exception carries the group name and a localized object-type
			// label taken from message CTGKM0687I.
			DuplicateNameException dne = new DuplicateNameException();
			dne.setObjectName(keyGroup.getName());
			dne.setObjectType( ( new KLMException("CTGKM0687I").getLocalizedMessage()) );
			throw dne;
		}
		debug.exit("klmstoreapi",CLASS_NAME, methodName,newKeyGroup);
		return newKeyGroup;
	}

	/**
	 * A null id returns without deleting anything; otherwise every row whose UUID equals groupId
	 * is removed, and zero rows removed throws ObjectDoesNotExistException of type GROUP. Only
	 * KMT_KEY_GROUPS is touched here.
	 */
	public void delete(final String groupId) throws TklmDataStoreException, SQLException {
		final String methodName = "delete(groupId)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{groupId});
		if (groupId == null) {
			debug.exit("klmstoreapi",CLASS_NAME, methodName, "Null Parameters");
			return;
		}
		Delete delete = new Delete();
		final int count = delete.delete(TABLE_NAME, "", COLUMN_UUID, groupId);

		if (count == 0) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(groupId);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.GROUP);
			throw odnee;
		}

		debug.exit("klmstoreapi",CLASS_NAME, methodName);
	}

	/**
	 * All update work is done by GroupUpdate for the given uuid; nothing is returned.
	 */
	public void update(String uuid, KLMGroup changes)
			throws TklmDataStoreException {
		final String methodName = "update(uuid, changes)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{changes});
		KLMKeyGroup updatedGroup = null;
		GroupUpdate groupUpdate = GroupUpdate.getInstance();
		groupUpdate.update(uuid, changes);
		debug.exit("klmstoreapi",CLASS_NAME, methodName,updatedGroup);
	}

	/**
	 * Returns whatever KeyGroupSearch finds for the id, with no further checks.
	 */
	public KMTKeyGroup lookup(final String groupId)
			throws TklmDataStoreException {
		final String methodName = "lookup(groupId)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{groupId});
		KeyGroupSearch search = KeyGroupSearch.getInstance();
		KMTKeyGroup keyGroup = search.lookup(groupId);
		debug.exit("klmstoreapi",CLASS_NAME, methodName,keyGroup);
		return keyGroup;
	}

	/**
	 * create and createKeyGroup rely on a null result here to mean the name is unused.
	 */
	public KMTKeyGroup lookupByName(final String groupName)
			throws TklmDataStoreException {
		final String methodName = "lookupByName(groupName)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{groupName});
		KeyGroupSearch search = KeyGroupSearch.getInstance();
		KMTKeyGroup keyGroup = search.searchByGroupName(groupName);
		debug.exit("klmstoreapi",CLASS_NAME, methodName,keyGroup);
		return keyGroup;
	}

	/**
	 * The type code comes from KeyGroupSearch, and the value is logged on exit before it is
	 * returned.
	 */
	public int getKeyGroupType(final String groupUuid)
			throws TklmDataStoreException {
		final String methodName = "getKeyGroupType(groupUuid)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{groupUuid});
		KeyGroupSearch search = KeyGroupSearch.getInstance();
		int keyGroupType = search.getKeyGroupType(groupUuid);
		debug.exit("klmstoreapi",CLASS_NAME, methodName,"keyGroupType = "+keyGroupType);
		return keyGroupType;
	}
	
	/**
	 * Uses the same duplicate-name check as create but has no type range check, and hands the
	 * insert to KeyGroupFactory.createKeyGroup; only TklmDataStoreException is declared.
	 */
	public KMTKeyGroup createKeyGroup(final KMTKeyGroup keyGroup) throws TklmDataStoreException {
		final String methodName = "createKeyGroup(keyGroup)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{keyGroup});
		KMTKeyGroup kmtKeyGroup = lookupByName(keyGroup.getName());
		KMTKeyGroup newKeyGroup = null;
		
		if(kmtKeyGroup == null){
			newKeyGroup = KeyGroupFactory.getInstance().createKeyGroup(keyGroup);
		}
		else{
			DuplicateNameException dne = new DuplicateNameException();
			dne.setObjectName(keyGroup.getName());
			dne.setObjectType( ( new KLMException("CTGKM0687I").getLocalizedMessage()) );
			throw dne;
		}
		debug.exit("klmstoreapi",CLASS_NAME, methodName,newKeyGroup);
		return newKeyGroup;
	}

}
