/*
 * Inserts one row into KMT_KEY_GROUP_MEMBERS for a group member, reached through
 * KeyGroupMembersEntity.create. The member's group id is overwritten with the given id, its fields
 * are turned into named column parameters stamped with the current time, and the same member
 * object is returned.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;
import java.util.Date;

class KeyGroupMembersFactory  {
	private static KeyGroupMembersFactory factory = null;
	private static final String className = KeyGroupMembersFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Returns the shared factory instance, creating it on first use.
	 */
	public static KeyGroupMembersFactory getInstance() {
		if(factory == null)
			factory = new KeyGroupMembersFactory();
		return factory;
	}

	/**
	 * Create a new database entity for the group member based on the 
	 * contents of the group member object.
	 */
	KMTKeyGroupMember create(String groupId, KMTKeyGroupMember groupMember) throws TklmDataStoreException{
		final String methodName = "create(KMTKeyGroupMembers)";
		debug.entry("klmstoreapi",className, methodName, new Object[]{groupMember.toString()});
		Insert insert = new Insert();
		// Column values come from the member object, with its group id taken from the argument.
		groupMember.setGroupId(groupId);
		// The parameters read the group id from the member, so the assignment above must come
		// first or the row would get the member's earlier group id.
		NamedParameters params = getNamedParametersMap(groupMember);
		insert.executeWithColumnPositions(KeyGroupMembersEntity.TABLE_NAME, "", params);
		// Copies back the GROUP_ID value held in the parameters, which is the id set above, so the
		// returned member carries it.
		groupMember.setGroupId((String) params.getParamValue(KeyGroupMembersEntity.COLUMN_GROUP_ID));
		debug.exit("klmstoreapi",className, methodName, groupMember.toString());
		return groupMember;
	}

	/**
	 * Maps group id, member id and member type to their columns and adds a last-update time taken
	 * when the map is built, so each insert is stamped with the time of its own call.
	 */
	private NamedParameters getNamedParametersMap(KMTKeyGroupMember groupMembers) {
		final String methodName = "getNamedParametersMap(KMTKeyGroupMembers)";
		debug.entry("klmstoreapi",className, methodName);
		final NamedParameters np = new NamedParameters();
		np.addParam(KeyGroupMembersEntity.COLUMN_GROUP_ID, groupMembers.getGroupId());
		np.addParam(KeyGroupMembersEntity.COLUMN_MEMBER_ID, groupMembers.getMemberId());
		np.addParam(KeyGroupMembersEntity.COLUMN_MEMBER_TYPE, groupMembers.getMemberType());
		// The current time goes through TKLMUtil.formatDateToUTC before it becomes the last-update
		// column value.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		np.addParam(KeyGroupMembersEntity.COLUMN_LASTUPDATETIMESTAMP, ts);	
		debug.exit("klmstoreapi",className, methodName);
		return np;
	}
}
