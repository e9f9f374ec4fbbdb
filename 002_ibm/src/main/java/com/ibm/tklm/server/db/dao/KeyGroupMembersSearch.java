/*
 * Reads all member rows of one key group from KMT_KEY_GROUP_MEMBERS and turns each row into a
 * KMTKeyGroupMember. getInstance hands out one shared instance. findAllMembers runs a search on
 * GROUP_ID and copies three columns from each row. It closes the result set in every case before
 * it returns the list.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the member rows of KMT_KEY_GROUP_MEMBERS.
 */
public class KeyGroupMembersSearch {

	private static final String CLASS_NAME = KeyGroupMembersSearch.class.getName();
	/**
	 * Package-visible, so other classes of this package can use the same table name.
	 */
	static final String TABLE_NAME = "KMT_KEY_GROUP_MEMBERS";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static KeyGroupMembersSearch theInstance = null;

	private KeyGroupMembersSearch() {
	}

	/**
	 * Synchronized, so two threads that call at the same time cannot both see null and each build
	 * an instance.
	 */
	public static synchronized KeyGroupMembersSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KeyGroupMembersSearch();
		}
		return theInstance;
	}

	public List<KMTKeyGroupMember> findAllMembers(String groupId) throws TklmDataStoreException {
		final String methodName = "findAllMembers(groupId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, groupId);
		ResultSet rs = new Search().searchByName(TABLE_NAME, "", "GROUP_ID", groupId);
		List<KMTKeyGroupMember> members = new ArrayList<KMTKeyGroupMember>();
		try {
			// The null check covers a search that returns no result set; the method then returns
			// an empty list and still passes the null to close.
			while (rs != null && rs.next()) {
				KMTKeyGroupMember member = new KMTKeyGroupMember();
				member.setGroupId(rs.getString("GROUP_ID"));
				member.setMemberType(rs.getInt("MEMBER_TYPE"));
				member.setMemberId(rs.getString("MEMBER_ID"));
				members.add(member);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Member count = " + members.size());
		return members;
	}
}
