/*
 * Reads member rows of the group member table: the member ids of one type in a group, paged or
 * capped lists of a group's key ids, and all memberships of one member id. findMembers is the
 * common query, bound by named parameters and read in MEMSEQNO order; the two findAllMemberKeys
 * methods cut its result in memory and return null instead of an empty list. Each reading method
 * logs entry and exit and passes its result set to TklmEntity.close in a finally block. One lazily
 * created instance is shared through the synchronized getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmGroupMember;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the member rows of KMT_GROUP_MEMBERS. Every method closes its result set before
 * returning.
 */
public class GroupMemberSearch {

	private static final String CLASS_NAME = GroupMemberSearch.class.getName();
	static final String TABLE_NAME = "KMT_GROUP_MEMBERS";

	/**
	 * MEMSEQNO ordering is what gives member order to every list built here.
	 */
	private static final String MEMBERS_OF_TYPE = "SELECT * FROM KMT_GROUP_MEMBERS WHERE GROUPID = ? AND MEMBERTYPE = ?"
			+ " ORDER BY MEMSEQNO";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static GroupMemberSearch theInstance = null;

	private GroupMemberSearch() {
	}

	public static synchronized GroupMemberSearch getInstance() {
		if (theInstance == null) {
			theInstance = new GroupMemberSearch();
		}
		return theInstance;
	}

	/**
	 * Ids of the first numOfKeys keys of the group in member order (all of them for a negative
	 * number), or null when the group has no key.
	 */
	public List<String> findAllMemberKeys(String groupId, int numOfKeys) throws TklmDataStoreException {
		List<String> ids = findMembers(groupId, KLMGroup.MEMBER_TYPE.KEY.getMemberType());
		// The cap only applies to a non-negative number: with 5 keys, 3 gives the first 3, -1
		// gives all 5 and 0 gives none, which becomes null below.
		if (numOfKeys >= 0 && ids.size() > numOfKeys) {
			ids = new ArrayList<String>(ids.subList(0, numOfKeys));
		}
		return ids.isEmpty() ? null : ids;
	}

	/**
	 * Ids of the keys of page offset (counted from 1) of numOfKeys keys, or null when the page is
	 * empty. With needCount the number of keys in the group goes into cntHolder.
	 */
	public List<String> findAllMemberKeys(String groupId, int offset, int numOfKeys, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		List<String> ids = findMembers(groupId, KLMGroup.MEMBER_TYPE.KEY.getMemberType());
		if (needCount && cntHolder != null) {
			cntHolder.setCount(ids.size());
		}
		// Pages count from 1: with 15 keys and 10 per page, offset 2 gives start 10 and end 15,
		// while offset 3 gives start 20 and end 15, an empty page and so null. A numOfKeys of 0
		// always gives null.
		int start = Math.max(0, (offset - 1) * numOfKeys);
		int end = Math.min(ids.size(), start + numOfKeys);
		if (start >= end) {
			return null;
		}
		return new ArrayList<String>(ids.subList(start, end));
	}

	/**
	 * Ids of the members of the given type in member order.
	 */
	List<String> findMembers(String groupId, int memberType) throws TklmDataStoreException {
		final String methodName = "findMembers(groupId, memberType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, groupId, memberType);
		NamedParameters params = new NamedParameters();
		params.addParam("GROUPID", groupId);
		params.addParam("MEMBERTYPE", memberType);
		// The SQL is the fixed MEMBERS_OF_TYPE text; group and type go in as parameters.
		ResultSet rs = new Search().executeSQL(MEMBERS_OF_TYPE, params);
		List<String> ids = new ArrayList<String>();
		try {
			while (rs != null && rs.next()) {
				ids.add(rs.getString("MEMBERID"));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Member count = " + ids.size());
		return ids;
	}

	/**
	 * The group memberships of the given key, certificate or device.
	 */
	public Collection<TklmGroupMember> searchByMemberId(String memberId) throws TklmDataStoreException {
		final String methodName = "searchByMemberId(memberId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, memberId);
		// The match is on MEMBERID alone, so the memberships of one id in every group come back,
		// whatever their member type.
		ResultSet rs = new Search().searchByName(TABLE_NAME, "", "MEMBERID", memberId);
		Collection<TklmGroupMember> members = new ArrayList<TklmGroupMember>();
		try {
			while (rs != null && rs.next()) {
				TklmGroupMember member = new TklmGroupMember();
				// Only group id and member id are set on each membership; type and sequence number
				// are not read.
				member.setGroupId(rs.getString("GROUPID"));
				member.setMemberId(rs.getString("MEMBERID"));
				members.add(member);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Membership count = " + members.size());
		return members;
	}
}
