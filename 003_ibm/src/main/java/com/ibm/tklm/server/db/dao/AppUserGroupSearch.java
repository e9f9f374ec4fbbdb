/*
 * Reads user groups from the KMT_APP_USER_GROUP table and related membership and role tables, and
 * maps each row to group or user value objects. Each public method asks Search for a ResultSet,
 * then walks it with processRow or processRowGroupAndRoles. Rows that belong to the same group or
 * user are merged through a HashMap keyed by name. Every method closes the statement and the
 * result set in a finally block, and hands any SQLException to Utils.defaultSqlExceptionHandler.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUserGroupSearch {

	private static final String CLASS_NAME = AppUserGroupSearch.class.getName();
	private KMSDebug debug;
	/**
	 * Created lazily by the first getInstance call and shared by all later callers.
	 */
	private static AppUserGroupSearch theInstance = null;

	private AppUserGroupSearch() {
		debug = KMSDebug.getDebug();
	}

	/**
	 * using singleton pattern
	 * 
	 * @return
	 */
	public static AppUserGroupSearch getInstance() {
		if (theInstance == null) {
			theInstance = new AppUserGroupSearch();
		}
		return theInstance;
	}

	/**
	 * Returns one KLMAppUserGroup per table row, in the order the ResultSet gives them; an empty
	 * table yields an empty list.
	 */
	public Collection<KLMAppUserGroup> getAll() throws TklmDataStoreException {
		final String methodName = "getAll";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Search search = new Search();
		ResultSet rs = search.searchAll("KMT_APP_USER_GROUP", "");
		Collection<KLMAppUserGroup> changetSetList = new ArrayList<KLMAppUserGroup>();
		try {
			while (rs.next()) {
				KLMAppUserGroup group = processRow(rs);
				changetSetList.add(group);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Closes the statement that produced the result set, then the set itself, whether or
			// not the loop threw.
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"AllChanges Count = " + changetSetList.size());
		return changetSetList;
	}
	
	// Column 4 holds the role name, column 5 the group UUID
	private KLMAppUserGroupDetails processRowGroupAndRoles(ResultSet rs,KLMAppUserGroupDetails entity) throws TklmDataStoreException,
			SQLException {
		final String methodName = "processRow";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Set<String> colNameSet = Utils.getColumnNameSet(rs);
		// Name and description are copied only when a new entity is made, so the first row of a
		// group sets them and later rows only add roles.
		if (entity == null)  {
		entity = new KLMAppUserGroupDetails();
		if (colNameSet.contains("NAME")) {
			entity.setName(rs.getString("NAME"));
		}
		
		if (colNameSet.contains("DESCRIPTION")) {
			entity.setDescription(rs.getString("DESCRIPTION"));
		}
		}
		
		// A group with no role comes back from the LEFT JOIN with a null role column, so nothing
		// is added and its role set stays empty.
		if (colNameSet.contains("NAME") && rs.getString(4) != null) {
			entity.getRoles().add(rs.getString(4));
		}
		if (colNameSet.contains("UUID")) {
			// isDefault is recomputed from column 5 on every row; rows of one group share that
			// UUID, so the value is the same each time.
			entity.setIsDefault(rs.getString(5).startsWith("0000"));
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				(colNameSet != null ? colNameSet.toString() : null));
		return entity;
	}

	/**
	 * Maps one row to a KLMAppUserGroup, setting only the fields whose columns appear in the
	 * result set, so narrower queries still map.
	 */
	private KLMAppUserGroup processRow(ResultSet rs) throws TklmDataStoreException, SQLException {
		final String methodName = "processRow";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		KLMAppUserGroup entity = new KLMAppUserGroup();
		Set<String> colNameSet = Utils.getColumnNameSet(rs);

		if (colNameSet.contains("NAME")) {
			entity.setName(rs.getString("NAME"));
		}
		if (colNameSet.contains("UUID")) {
			entity.setUUID(rs.getString("UUID"));
			// isDefault is true only when the UUID begins with the literal "0000".
			entity.setIsDefault(entity.getUUID().startsWith("0000"));
		}
		if (colNameSet.contains("DESCRIPTION")) {
			entity.setDescription(rs.getString("DESCRIPTION"));
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				(colNameSet != null ? colNameSet.toString() : null));
		return entity;
	}

	/**
	 * Finds groups listed as members of the given role by joining role membership MEMBERID to
	 * group UUID.
	 */
	public List<KLMAppUserGroup> getGroupsForRole(String roleid) throws TklmDataStoreException {
		final String methodName = "getGroupsForRole";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		String GET_ALL_GROUPS_FOR_ROLE = "SELECT KMT_APP_USER_GROUP.NAME , KMT_APP_USER_GROUP.UUID , KMT_APP_USER_GROUP.DESCRIPTION"
										+ " FROM KMT_APP_ROLE_MEMBERS,KMT_APP_USER_GROUP WHERE KMT_APP_ROLE_MEMBERS.ROLEID = ? "
										+ " AND KMT_APP_ROLE_MEMBERS.MEMBERID=KMT_APP_USER_GROUP.UUID";
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam("ROLEID", roleid);
		ResultSet rs = search.executeSQL(GET_ALL_GROUPS_FOR_ROLE, params);
		List<KLMAppUserGroup> groups = new ArrayList<KLMAppUserGroup>();
		try {
			while (rs.next()) {
				KLMAppUserGroup group = processRow(rs);
				groups.add(group);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllChanges Count = " + groups.size());
		return groups;
	}
	
	/**
	 * Builds a map from user id to a KLMAppUserDetails that holds every group name the user
	 * belongs to. Users with no group row never show up, since the query is an inner join.
	 */
	public Map<String,KLMAppUserDetails> getAllUsersAndGroups() throws TklmDataStoreException {
		final String methodName = "getAllUsersAndGroups";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		String GET_ALL_GROUPS_FOR_ROLE = "SELECT KMT_APP_USER_GROUP.NAME , KMT_APP_USERGROUP_MEMBERS.USER_ID"
				+ " FROM KMT_APP_USER_GROUP,KMT_APP_USERGROUP_MEMBERS"
				+ " WHERE KMT_APP_USERGROUP_MEMBERS.GROUP_UUID=KMT_APP_USER_GROUP.UUID";
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		ResultSet rs = search.executeSQL(GET_ALL_GROUPS_FOR_ROLE, params);
		Map<String,KLMAppUserDetails> users = new HashMap<String,KLMAppUserDetails>();
		try {
			String username = "";
			// For rows (G1, u1), (G2, u1), (G1, u2), the loop makes u1 once with groups G1 and G2,
			// then u2 with G1.
			while (rs.next()) {
				username =rs.getString(2);
				if (users.get(username) == null)  {
					KLMAppUserDetails userDetail = new KLMAppUserDetails();
					userDetail.setName(username);
					users.put(username, userDetail);
				}
				users.get(username).getGroups().add(rs.getString(1));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "All Users Count = " + users.size());
		return users;
	}
	
	/**
	 * Returns the groups of one user, each carrying all of its role names. The LEFT JOINs give one
	 * row per group and role pair, so those rows are folded into one entity per group name.
	 */
	public List<KLMAppUserGroupDetails> getGroupsForUserId (String userid) throws TklmDataStoreException {
		final String methodName = "getGroupsForUserId";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		String GET_ALL_GROUPS_FOR_ROLE = "SELECT KMT_APP_USER_GROUP.NAME , KMT_APP_USERGROUP_MEMBERS.UUID , KMT_APP_USER_GROUP.DESCRIPTION ,"
				+ " KMT_APP_ROLE.NAME , KMT_APP_USER_GROUP.UUID"
				+ " FROM KMT_APP_USER_GROUP,KMT_APP_USERGROUP_MEMBERS"
				+ " LEFT JOIN KMT_APP_ROLE_MEMBERS on KMT_APP_USERGROUP_MEMBERS.GROUP_UUID=KMT_APP_ROLE_MEMBERS.MEMBERID"
				+ " LEFT JOIN KMT_APP_ROLE on KMT_APP_ROLE_MEMBERS.ROLEID=KMT_APP_ROLE.UUID"
				+ " WHERE KMT_APP_USERGROUP_MEMBERS.USER_ID = ? "
				+ " AND KMT_APP_USERGROUP_MEMBERS.GROUP_UUID=KMT_APP_USER_GROUP.UUID";

		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam("USER_ID", userid);
		ResultSet rs = search.executeSQL(GET_ALL_GROUPS_FOR_ROLE, params);
		List<KLMAppUserGroupDetails> groups = new ArrayList<KLMAppUserGroupDetails>();
		Map<String,KLMAppUserGroupDetails> groupsMap = new HashMap<String,KLMAppUserGroupDetails>();
		try {
			while (rs.next()) {
				
				// If group A has roles R1 and R2, the first row creates A with R1 and the second
				// finds A in the map and adds R2.
				if (groupsMap.get(rs.getString("NAME")) == null) {
				KLMAppUserGroupDetails group = processRowGroupAndRoles(rs,null);
					groupsMap.put(group.getName(), group);
				} else {
					processRowGroupAndRoles(rs,groupsMap.get(rs.getString("NAME")));
				}
			}
			// The list takes HashMap value order, so group order is not tied to the query order.
			groups.addAll(groupsMap.values());
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "All groups Count = " + groups.size());
		return groups;
	}
	
	/**
	 * 
	 * @param groupName
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMAppUserGroup searchByGroupName(String groupName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, "searchByGroupName", groupName);
		// A null name returns null at once, without running a query.
		if(groupName == null) {
			return null;
		}
		KLMAppUserGroup group = null;
		Search search = new Search();
		ResultSet rs = search.searchByName("KMT_APP_USER_GROUP", "", "NAME", groupName);
		try {
			// If several rows match, the last one read wins; with no match, null is returned.
			while (rs.next()) {
				group = processRow(rs);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, "searchByGroupName", sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, "searchByGroupName", e);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, "searchByGroupName", group);
		return group;
	}
}
