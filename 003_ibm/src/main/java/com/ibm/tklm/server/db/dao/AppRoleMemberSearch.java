/*
 * Reads role assignments from KMT_APP_ROLE_MEMBERS, joined where needed with KMT_APP_ROLE and the
 * user-group tables, and reshapes the rows into maps and lists keyed by member or by role. Almost
 * every query method follows the same steps: build the SQL, put its parameters into a
 * NamedParameters, run it through a new Search, walk the ResultSet, then close the statement and
 * result set in a finally block. A MEMBERTYPE of 1 marks a user row and 0 marks a group row. The
 * only shared state is the debug handle held by the single instance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserRoleDetails;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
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

public class AppRoleMemberSearch {

	/**
	 * Passed to every debug and exception-handler call so that trace output names this class.
	 */
	private static final String CLASS_NAME = AppRoleMemberSearch.class
			.getName();

	private KMSDebug debug;

	/**
	 * Created on the first getInstance call and reused after that, so the debug handle is looked
	 * up once.
	 */
	private static AppRoleMemberSearch theInstance = null;

	private AppRoleMemberSearch() {
		this.debug = KMSDebug.getDebug();
	}

	public static AppRoleMemberSearch getInstance() {
		if (theInstance == null) {
			theInstance = new AppRoleMemberSearch();
		}

		return theInstance;
	}

	/*
	 * Gets a HashMap of List of user roles with user names in the key
	 * 
	 * @return HashMap<String, List<String>>
	 */
	public HashMap<String, List<String>> getUserRoles()
			throws TklmDataStoreException {
		// Keys are the raw MEMBERID values of user rows, and each list holds that user's directly
		// assigned role names.
		return getMemberToRolesMap(1); // user == 1
	}

	/*
	 * Gets a HashMap of List of group roles with group name in the key
	 * 
	 * @return HashMap<String, List<String>>
	 */
	public HashMap<String, List<String>> getGroupRoles()
			throws TklmDataStoreException {
		// For groups the helper joins KMT_APP_USER_GROUP, so keys are group names, not the group
		// UUIDs stored in MEMBERID.
		return getMemberToRolesMap(0); // group == 0
	}

	/*
	 * Gets a HashMap of List of user names with the Role in the key
	 * 
	 * @return HashMap<String, List<String>>
	 */
	public HashMap<String, List<String>> getRoleUsers()
			throws TklmDataStoreException {
		// Inverse of getUserRoles: each role name maps to the MEMBERIDs of the users assigned to
		// it directly.
		return getRolesToMemberMap(1); // user == 1
	}

	public HashMap<String, List<String>> getRoleGroups()
			throws TklmDataStoreException {
		// No group table is joined here, so the lists hold group UUIDs as stored in MEMBERID, not
		// group names.
		return getRolesToMemberMap(0); // group == 0
	}

	public List<String> getUsers() throws TklmDataStoreException {
		// Returns each user that has at least one direct role row; group-derived roles are not
		// considered.
		return getUsersWithSKLMRolesAssignments();
	}
	
	/*
	 * Gets a Map of user details, including the directly assigned roles,
	 * with the user name in the key
	 * 
	 * @return Map<String, KLMAppUserDetails>
	 */
	public Map<String, KLMAppUserDetails> getAllUsersAndRoles()
			throws TklmDataStoreException {
		final String methodName = "getAllUsersAndRoles";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// The ORDER BY keeps each member's rows together, but the map lookup below does not depend
		// on that order.
		String SQL = "SELECT KMT_APP_ROLE_MEMBERS.MEMBERID , KMT_APP_ROLE.NAME FROM KMT_APP_ROLE_MEMBERS,KMT_APP_ROLE WHERE KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID AND KMT_APP_ROLE_MEMBERS.MEMBERTYPE =  1 order by KMT_APP_ROLE_MEMBERS.MEMBERID";
		ResultSet rs = null;
		debug.trace("klmstoreapi", CLASS_NAME, methodName,
				"selectCmd=" + SQL);
		Search search = new Search();

		NamedParameters np = new NamedParameters();

		rs = search.executeSQL(SQL, np);
		// Returns null, not an empty map, when Search yields no result set, so callers must tell
		// the two apart.
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		Map<String, KLMAppUserDetails> retList = new HashMap<String, KLMAppUserDetails>();
		try {
			String user="";
			while (rs.next()) {
				user = rs.getString(1); // username
				// The first row for a user creates its details object, and later rows for the same
				// user only append a role to it.
				if(retList.get(user) ==null){
					KLMAppUserDetails roleDetails = new KLMAppUserDetails();
					roleDetails.setName(user);
					retList.put(user, roleDetails);
				}
				retList.get(user).getRoles().add(rs.getString(2)); // Role
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"roles to group or user mapping Count: " + retList.size());
		return retList;
	}
	
	/*
	 * Gets the roles of a user, both directly assigned and assigned through
	 * the user's groups
	 * 
	 * @return List<KLMAppUserRoleDetails>
	 */
	public List<KLMAppUserRoleDetails> getAllUserRoles(String userName)
			throws TklmDataStoreException {
		final String methodName = "getAllUserRoles";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// The first branch covers direct assignments and fills the group column with an empty
		// literal; the second finds the user's groups and the roles assigned to those groups.
		// Because this is UNION rather than UNION ALL, identical rows are merged.
		String SQL = "SELECT KMT_APP_ROLE_MEMBERS.UUID,KMT_APP_ROLE.NAME,'user', ''  FROM KMT_APP_ROLE_MEMBERS,KMT_APP_ROLE WHERE KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID AND KMT_APP_ROLE_MEMBERS.MEMBERID =  ?  UNION "
				+ "SELECT KMT_APP_ROLE_MEMBERS.UUID,KMT_APP_ROLE.NAME,'group', KMT_APP_USER_GROUP.NAME FROM KMT_APP_ROLE_MEMBERS,KMT_APP_USERGROUP_MEMBERS,KMT_APP_USER_GROUP,KMT_APP_ROLE WHERE KMT_APP_USERGROUP_MEMBERS.USER_ID = ?  AND KMT_APP_USERGROUP_MEMBERS.GROUP_UUID = KMT_APP_ROLE_MEMBERS.MEMBERID AND KMT_APP_USER_GROUP.UUID = KMT_APP_USERGROUP_MEMBERS.GROUP_UUID AND KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID";
				ResultSet rs = null;
				debug.trace("klmstoreapi", CLASS_NAME, methodName,
						"selectCmd=" + SQL);
				Search search = new Search();

				NamedParameters np = new NamedParameters();
				// Parameters are added in the order the two placeholders appear, one for each
				// branch of the UNION.
				np.addParam("MEMBERID", userName);
				np.addParam("USER_ID", userName);
				rs = search.executeSQL(SQL, np);
				if (rs == null) {
					debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
					return null;
				}

				List<KLMAppUserRoleDetails> retList = new ArrayList<KLMAppUserRoleDetails>();
				try {
					while (rs.next()) {
						KLMAppUserRoleDetails roleDetails = new KLMAppUserRoleDetails();
						// Columns are read by position because the two UNION branches name their
						// columns differently; an assignment counts as default when its member-row
						// UUID begins with "0000".
						roleDetails.setIsDefault(rs.getString(1).startsWith("0000")); //default
						roleDetails.setName(rs.getString(2)); // Role
						// Direct assignments get the empty literal from the first branch as their
						// group name.
						roleDetails.setGroupName(rs.getString(4)); // Group for group
						roleDetails.setRoleAssignment(rs.getString(3)); // 'user' or 'group'
						retList.add(roleDetails);
					}
				} catch (SQLException sqlException) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
							sqlException);
				} finally {
					try {
						if (rs != null) {
							rs.getStatement().close();
							rs.close();
							rs = null;
						}
					} catch (SQLException t) {
						Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
					}
				}
				debug.exit("klmstoreapi", CLASS_NAME, methodName,
						"roles to group or user mapping Count: " + retList.size());
				return retList;
	}
	
	/*
	 * Gets the names of the roles assigned to a group
	 * 
	 * @return List<String>
	 */
	public List<String> getAllGroupRoles(String groupUUID)
			throws TklmDataStoreException {
		final String methodName = "getAllUserRoles";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// Matches MEMBERID with no MEMBERTYPE filter, so any member row whose id equals groupUUID
		// contributes its role name.
		String SQL = "SELECT KMT_APP_ROLE.NAME FROM KMT_APP_ROLE_MEMBERS,KMT_APP_ROLE WHERE KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID AND KMT_APP_ROLE_MEMBERS.MEMBERID =  ? ";
		ResultSet rs = null;
		debug.trace("klmstoreapi", CLASS_NAME, methodName,
				"selectCmd=" + SQL);
		Search search = new Search();

		NamedParameters np = new NamedParameters();
		np.addParam("MEMBERID", groupUUID);
		rs = search.executeSQL(SQL, np);
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		List<String> retList = new ArrayList<String>();
		try {
			while (rs.next()) {
				
				// One entry per assignment row, so a role appears once for each matching member
				// row.
				retList.add(rs.getString(1)); // Role
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"roles to group or user mapping Count: " + retList.size());
		return retList;
	}

	private List<String> getUsersWithSKLMRolesAssignments() throws TklmDataStoreException {
		final String methodName = "getUsersWithSKLMRolesAssignments";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// DISTINCT makes a user with several role assignments appear once in the result.
		String SQL = "SELECT DISTINCT KMT_APP_ROLE_MEMBERS.MEMBERID FROM KMT_APP_ROLE_MEMBERS WHERE KMT_APP_ROLE_MEMBERS.MEMBERTYPE =  1";
		ResultSet rs = null;
		debug.trace("klmstoreapi", CLASS_NAME, methodName,
				"selectCmd=" + SQL);
		Search search = new Search();
		
		NamedParameters np = new NamedParameters();
		rs = search.executeSQL(SQL, np);
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		List<String> retList = new ArrayList<String>();
		try {
			while (rs.next()) {
				retList.add(rs.getString("MEMBERID")); // User
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"roles to group or user mapping Count: " + retList.size());
		return retList;
	}

	private HashMap<String, List<String>> getRolesToMemberMap(int memberType) throws TklmDataStoreException {
		final String methodName = "getRolesToMemberMap";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// The member type is concatenated into the SQL text, so no NamedParameters entries are
		// needed.
		String SQL = "SELECT KMT_APP_ROLE_MEMBERS.MEMBERID , KMT_APP_ROLE.NAME FROM KMT_APP_ROLE_MEMBERS,KMT_APP_ROLE WHERE KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID AND KMT_APP_ROLE_MEMBERS.MEMBERTYPE =  "
				+ memberType;
		ResultSet rs = null;
		debug.trace("klmstoreapi", CLASS_NAME, methodName,
				"selectCmd=" + SQL);
		Search search = new Search();

		NamedParameters np = new NamedParameters();

		rs = search.executeSQL(SQL, np);
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		HashMap<String, List<String>> retList = new HashMap<String, List<String>>();
		try {
			// Example: rows (alice, Admin), (bob, Admin), (alice, Audit) produce {Admin=[alice,
			// bob], Audit=[alice]}.
			while (rs.next()) {
				String username = rs.getString("MEMBERID"); // username / email / group
				String rolename = rs.getString("NAME"); // Role
				// A role's list is created on its first row, and later rows append to it.
				if (retList.get(rolename) == null) {
					retList.put(rolename, new ArrayList<String>());
				}
				retList.get(rolename).add(username);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"roles to group or user mapping Count: " + retList.size());
		return retList;
	}
	
	private HashMap<String, List<String>> getMemberToRolesMap(int memberType) throws TklmDataStoreException {
		final String methodName = "getMemberToRolesMap";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		String SQL = "";
		String column = "";
		// The group query pulls the group name from KMT_APP_USER_GROUP by matching its UUID to
		// MEMBERID. Group rows with no matching group record drop out of the join.
		if ( 0 == memberType ){
			SQL = "SELECT KMT_APP_USER_GROUP.NAME , KMT_APP_ROLE.NAME FROM KMT_APP_ROLE_MEMBERS,KMT_APP_ROLE,KMT_APP_USER_GROUP WHERE KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID AND KMT_APP_ROLE_MEMBERS.MEMBERTYPE =  "
					+ memberType + " AND "
					+ "KMT_APP_USER_GROUP" + "." + "UUID"
					+ " =  " + "KMT_APP_ROLE_MEMBERS" + "." + "MEMBERID";
			column = "NAME";
		} else {
			SQL = "SELECT KMT_APP_ROLE_MEMBERS.MEMBERID , KMT_APP_ROLE.NAME FROM KMT_APP_ROLE_MEMBERS,KMT_APP_ROLE WHERE KMT_APP_ROLE_MEMBERS.ROLEID = KMT_APP_ROLE.UUID AND KMT_APP_ROLE_MEMBERS.MEMBERTYPE =  "
					+ memberType;
			column = "MEMBERID";
		}

		ResultSet rs = null;
		debug.trace("klmstoreapi", CLASS_NAME, methodName,
				"selectCmd=" + SQL);
		Search search = new Search();

		NamedParameters np = new NamedParameters();

		rs = search.executeSQL(SQL, np);
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		HashMap<String, List<String>> retList = new HashMap<String, List<String>>();
		try {
			// Columns are read by position because in the group query both selected columns are
			// labelled NAME, so a lookup by label would be ambiguous.
			while (rs.next()) {
				String username = rs.getString(1); // username / email / group
				String rolename = rs.getString(2); // Role
				// Example: rows (alice, Admin), (alice, Audit), (bob, Admin) produce
				// {alice=[Admin, Audit], bob=[Admin]}.
				if (retList.get(username) == null) {
					retList.put(username, new ArrayList<String>());
				}
				retList.get(username).add(rolename);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"roles to group or user mapping Count: " + retList.size());
		return retList;
	}
	
	public List<KLMNameDescription> getUsers(String roleUUID)
			throws TklmDataStoreException {
		final String methodName = "getUsers";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// Lists only users assigned the role directly; users who hold it through a group are left
		// out.
		String SQL = "SELECT KMT_APP_ROLE_MEMBERS.MEMBERID,KMT_APP_ROLE_MEMBERS.UUID FROM KMT_APP_ROLE_MEMBERS WHERE KMT_APP_ROLE_MEMBERS.ROLEID = ?  AND KMT_APP_ROLE_MEMBERS.MEMBERTYPE = 1";
		Search search = new Search();

		NamedParameters params = new NamedParameters();
		params.addParam("ROLEID", roleUUID);
		// Unlike the other query methods, this one has no null check on the result before
		// iterating.
		ResultSet rs = search.executeSQL(SQL, params);

		List<KLMNameDescription> retList = new ArrayList<KLMNameDescription>();
		try {
			while (rs.next()) {
				KLMNameDescription ret = new KLMNameDescription();
				// The default flag uses the same "0000" UUID-prefix test as getAllUserRoles and
				// isDefaultRoleAssociation.
				ret.setIsDefault(rs.getString("UUID").startsWith("0000"));
				ret.setName(rs.getString("MEMBERID"));
				retList.add(ret);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllChanges Count = "
				+ retList.size());
		return retList;
	}

	/**
	 * Looks up the admin member row through a fixed member UUID chosen by the auth source. It
	 * returns that row's MEMBERID, or null when no row matches.
	 */
	public String getAdminUserName(String authSource)
			throws TklmDataStoreException {
		final String methodName = "getAdminUserName";
		// select MEMBERID from KMT_APP_ROLE_MEMBERS where UUID = the admin member UUID of the auth source
		NamedParameters np = new NamedParameters();
		String uuid = "";

		// The source name is compared case-insensitively, so "ldap" and "LDAP" pick the same UUID.
		if ("LDAP".equalsIgnoreCase(authSource)) {
			uuid = "00000000-0000-0000-0000-000000000031";
		}

		if ("FILE".equalsIgnoreCase(authSource)) {
			uuid = "00000000-0000-0000-0000-000000000030";
		}

		np.addParam("UUID", uuid);
		Search search = new Search();

		ResultSet rs = null;
		try {
			// Filters KMT_APP_ROLE_MEMBERS on the UUID column alone, via the single parameter
			// added above.
			rs = search.searchByANDFilter("KMT_APP_ROLE_MEMBERS", "", np);
			// Returns on the first row. The finally block still runs, so the statement is closed
			// before the value reaches the caller.
			while (rs.next()) {
				return rs.getString("MEMBERID");
			}
			return null;
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}

		// Reached only when the SQL exception handler returns instead of throwing.
		return null;
	}

	/**
	 * Collects users who hold the role either directly or through membership in a group that holds
	 * it.
	 */
	public Collection<String> getUsersWithRoleAndUserWithrolebyGroupAssignment(String roleUUID)
			throws TklmDataStoreException {
		final String methodName = "getUsers";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// Inner query: the UUIDs of groups assigned the role, which then select group members in
		// GroupUsersSQL.
		String RoleGroupsSQL = "SELECT KMT_APP_ROLE_MEMBERS.MEMBERID FROM KMT_APP_ROLE_MEMBERS WHERE KMT_APP_ROLE_MEMBERS.ROLEID = ?  AND KMT_APP_ROLE_MEMBERS.MEMBERTYPE = 0";
		
		String GroupUsersSQL = "SELECT DISTINCT KMT_APP_USERGROUP_MEMBERS.USER_ID FROM KMT_APP_USERGROUP_MEMBERS WHERE KMT_APP_USERGROUP_MEMBERS.GROUP_UUID in ( "
		+ RoleGroupsSQL + ")" ;
	
		// The direct-user branch comes first, so the combined column carries the MEMBERID label
		// read below. UNION merges duplicates, so a user who holds the role both directly and
		// through a group is listed once.
		String SQL = "SELECT KMT_APP_ROLE_MEMBERS.MEMBERID FROM KMT_APP_ROLE_MEMBERS WHERE KMT_APP_ROLE_MEMBERS.ROLEID = ?  AND KMT_APP_ROLE_MEMBERS.MEMBERTYPE = 1 UNION "
				+ GroupUsersSQL;
		

		Search search = new Search();
		NamedParameters params = new NamedParameters();
		// Added twice, once for the placeholder in the direct branch and once for the one inside
		// the nested group subquery, in that order.
		params.addParam("ROLEID", roleUUID);
		params.addParam("ROLEID", roleUUID);
		ResultSet rs = search.executeSQL(SQL, params);

		List<String> retList = new ArrayList<String>();
		try {
			while (rs.next()) {
				retList.add(rs.getString("MEMBERID"));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement is fetched from the result set before the result set is
					// closed; under JDBC, getStatement on a closed result set throws.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllChanges Count = "
				+ retList.size());
		return retList;
	}

	/**
	 * True when at least one assignment row matches all three of role, member and member type,
	 * since searchByANDFilter combines the parameters.
	 */
	public boolean exists(String roleuuid, String memberId, int memberType) throws TklmDataStoreException {
		final String methodName = "exists";
		NamedParameters np = new NamedParameters();
		np.addParam("ROLEID", roleuuid);
		np.addParam("MEMBERID", memberId);
		np.addParam("MEMBERTYPE", memberType);

		Search search = new Search();

		ResultSet rs = null;
		try {
			rs = search.searchByANDFilter("KMT_APP_ROLE_MEMBERS", "", np);
			// The first matching row is enough, so the loop body returns at once.
			while (rs.next()) {
				return true;
			}
			return false;
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}

		// Reached only when the SQL exception handler returns, and it then reports no match.
		return false;
	}

	/**
	 * Finds the assignment row matching role, member and type, and reports whether its UUID begins
	 * with "0000". Returns false when no such row exists.
	 */
	public boolean isDefaultRoleAssociation(String roleuuid, String memberId, int memberType) throws TklmDataStoreException {
		final String methodName = "isDefaultROleAssociation";
		NamedParameters np = new NamedParameters();
		np.addParam("ROLEID", roleuuid);
		np.addParam("MEMBERID", memberId);
		np.addParam("MEMBERTYPE", memberType);

		Search search = new Search();

		ResultSet rs = null;
		try {
			rs = search.searchByANDFilter("KMT_APP_ROLE_MEMBERS", "", np);
			while (rs.next()) {
				// Only the first matching row is checked; if several rows match, any others are
				// ignored.
				return (rs.getString("UUID").startsWith("0000"));
			}
			return false;
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException t) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, t);
			}
		}

		return false;
	}
}
