/*
 * Manages the rows of KMT_KEY_GROUP_MEMBERS through one shared, lazily built instance. Adding a
 * member goes through KeyGroupMembersFactory, listing members goes through KeyGroupMembersSearch,
 * and removal deletes all rows for a group id in one call. The update and lookup methods delegate
 * to GroupUpdate and GroupSearch and work on group objects rather than member rows.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

import java.util.List;

public class KeyGroupMembersEntity extends TklmEntity {
	// Table Name
	public static final String TABLE_NAME = "KMT_KEY_GROUP_MEMBERS";

	public static final String COLUMN_GROUP_ID = "GROUP_ID";
	public static final String COLUMN_MEMBER_TYPE = "MEMBER_TYPE";
	public static final String COLUMN_MEMBER_ID = "MEMBER_ID";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	
	int groupDeleteSize = 2000;
	int groupDeletePTime = 60;
	
	private static final String CLASS_NAME = KeyGroupMembersEntity.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Set on the first getInstance call; the private constructor keeps getInstance the only
	 * source.
	 */
	private static KeyGroupMembersEntity theInstance = null;

	private KeyGroupMembersEntity(){
		
	}
	
	public static KeyGroupMembersEntity getInstance(){
		if(theInstance == null)
			theInstance = new KeyGroupMembersEntity();
		
		return theInstance;
	}

	/**
	 * groupId is passed separately to the factory, which writes it onto the member before the
	 * insert, so any group id already held by the member is replaced.
	 */
	public KMTKeyGroupMember create(String groupId, final KMTKeyGroupMember keyGroupMember) throws TklmDataStoreException {
		final String methodName = "create(keyGroup)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{keyGroupMember});
		KMTKeyGroupMember newKeyGroup = KeyGroupMembersFactory.getInstance().create(groupId,keyGroupMember);	
		debug.exit("klmstoreapi",CLASS_NAME, methodName,newKeyGroup);
		return newKeyGroup;
	}

	/**
	 * Removes every member row of the group in one statement, rather than a single member. A null
	 * id is a no-op, and a group with no member rows gives a count of 0 and throws
	 * ObjectDoesNotExistException of type GROUPMEMBER.
	 */
	public void delete(final String groupId) throws TklmDataStoreException {
		final String methodName = "delete(groupId)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{groupId});
		if (groupId == null) {
			debug.exit("klmstoreapi",CLASS_NAME, methodName, "Null Parameters");
			return;
		}
		Delete delete = new Delete();
		final int count = delete.delete(TABLE_NAME, "", COLUMN_GROUP_ID, groupId);

		if (count == 0) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(groupId);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.GROUPMEMBER);
			throw odnee;
		}

		debug.exit("klmstoreapi",CLASS_NAME, methodName);
	}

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
	 * Returns the group found by GroupSearch, not its member rows; use findAllMembers for those.
	 */
	public KLMGroup lookup(final String groupId)
			throws TklmDataStoreException {
		final String methodName = "lookup(groupId)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName,new Object[]{groupId});
		GroupSearch search = GroupSearch.getInstance();
		KLMGroup group = search.lookup(groupId);
		debug.exit("klmstoreapi",CLASS_NAME, methodName,group);
		return group;
	}
	
	/**
	 * The member list comes straight from KeyGroupMembersSearch for the given group id.
	 */
	public List<KMTKeyGroupMember> findAllMembers(final String groupId) throws TklmDataStoreException {
		final String methodName = "findAllMembers(groupId)";
		debug.entry("klmstoreapi",CLASS_NAME, methodName);
		KeyGroupMembersSearch search = KeyGroupMembersSearch.getInstance();
		List<KMTKeyGroupMember> members = search.findAllMembers(groupId);
		debug.exit("klmstoreapi",CLASS_NAME, methodName,members);
		return members;
	}

}
