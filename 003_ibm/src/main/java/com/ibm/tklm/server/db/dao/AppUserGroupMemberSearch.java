/*
 * Runs read-only queries against the membership table for the other membership classes. Each
 * method builds SQL or a NamedParameters filter, runs it through Search, and copies one column per
 * row into a list or flag. In a finally block it closes the statement and then the result set.
 * SQLExceptions from reading or closing go to Utils.defaultSqlExceptionHandler, and if that
 * returns, whatever was collected so far is returned. When Search gives no result set,
 * getGroupsOfUser returns an empty list, while getUsersOfGroupUUID and getAllUniqueUserNames
 * return null.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppUserGroupMemberSearch {

	
	private static final String CLASS_NAME = AppUserGroupMemberSearch.class.getName();
	
	private KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Lazily created on the first getInstance call; the constructor is private.
	 */
	private static AppUserGroupMemberSearch theInstance = null;

	private AppUserGroupMemberSearch()
	{
		
	}

	public static AppUserGroupMemberSearch getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new AppUserGroupMemberSearch();
		}
		return theInstance;
	}
	

	/**
	 * Joins each membership row to KMT_APP_USER_GROUP on GROUP_UUID = UUID and returns the group
	 * NAME. A user with two membership rows in different groups therefore yields two names.
	 */
	public List<String> getGroupsOfUser(String username) throws TklmDataStoreException {

		String methodName = "getUsers";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		String SQL = null;
		ResultSet rs = null;
		
		SQL = "SELECT KMT_APP_USER_GROUP.NAME" 
				+ " FROM " + AppUserGroupMember.TABLE_NAME + " , KMT_APP_USER_GROUP" 
				+ " WHERE " + AppUserGroupMember.TABLE_NAME + "." + AppUserGroupMember.COLUMN_USER_ID + " =  ?"
				+ " AND KMT_APP_USER_GROUP.UUID =  " + AppUserGroupMember.TABLE_NAME + "." + AppUserGroupMember.COLUMN_GROUP_UUID;

		debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + SQL);
 
		NamedParameters params = new NamedParameters();
		// The user name is the sole parameter value, matching the single ? in the query.
		params.addParam(AppUserGroupMember.COLUMN_GROUP_UUID, username);
		Search search = new Search();
		rs = search.executeSQL(SQL, params);
		
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return new ArrayList<String>();
		}

		List<String> users = new ArrayList<String>();
		try {
			while (rs.next()) {
				
				String user = rs.getString("NAME");
				users.add(user);
				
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
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "roles to group or user mapping Count: " + users.size());
		return users;
	}

	
	public List<String> getUsersOfGroupUUID(String groupuuid)
			throws TklmDataStoreException {
		
		String methodName = "getUsers";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		String SQL = null;
		ResultSet rs = null;

		// DISTINCT covers both USER_ID and the row UUID, so a user id on rows with different UUIDs
		// is kept once per row; only USER_ID is copied into the list.
		SQL = "SELECT DISTINCT " + AppUserGroupMember.TABLE_NAME + "." + AppUserGroupMember.COLUMN_USER_ID + " , " + AppUserGroupMember.TABLE_NAME + ".UUID" 				
				+ " FROM " + AppUserGroupMember.TABLE_NAME
				+ " WHERE " + AppUserGroupMember.TABLE_NAME + "." + AppUserGroupMember.COLUMN_GROUP_UUID + " =  ? ";

		debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + SQL);
 
		NamedParameters params = new NamedParameters();
		params.addParam(AppUserGroupMember.COLUMN_GROUP_UUID, groupuuid);
		Search search = new Search();
		rs = search.executeSQL(SQL, params);
		
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		List<String> users = new ArrayList<String>();
		try {
			while (rs.next()) {
				
				String user = rs.getString(AppUserGroupMember.COLUMN_USER_ID);
				users.add(user);
				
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
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "roles to group or user mapping Count: " + users.size());
		return users;
	}

	
	public List<String> getAllUniqueUserNames()
			throws TklmDataStoreException {
		
		String methodName = "getAllUniqueUserNames";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		String SQL = null;
		ResultSet rs = null;

		// Reads the whole table with an empty parameter set, since the query has no placeholder.
		// DISTINCT keeps each user id once however many groups it belongs to.
		SQL = "SELECT DISTINCT " + AppUserGroupMember.TABLE_NAME + "." + AppUserGroupMember.COLUMN_USER_ID				
				+ " FROM " + AppUserGroupMember.TABLE_NAME; 

		debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + SQL);
 
		NamedParameters params = new NamedParameters();
		Search search = new Search();
		rs = search.executeSQL(SQL, params);
		
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		List<String> users = new ArrayList<String>();
		try {
			while (rs.next()) {
				
				String user = rs.getString(AppUserGroupMember.COLUMN_USER_ID);
				users.add(user);
				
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
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "totoal distinct users in group association: " + users.size());
		return users;
	}
	
	/**
	 * Matches rows on both the user id and the group UUID. The loop stops after its first step, so
	 * true means at least one such row exists.
	 */
	public boolean exists(String userId, String usergroupId) throws TklmDataStoreException {
		String methodName = "exists";
		NamedParameters np = new NamedParameters();
		np.addParam(AppUserGroupMember.COLUMN_USER_ID, userId);
		np.addParam(AppUserGroupMember.COLUMN_GROUP_UUID, usergroupId);
		
		Search search = new Search();
		
		ResultSet rs = null;
		boolean found = false;
		try {
			rs = search.searchByANDFilter(AppUserGroupMember.TABLE_NAME,
					"", np);
			while (rs.next()){
				found = true;
				break;			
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
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		return found;

	}

	/**
	 * A null argument is left out of the filter. A null userId checks every member of the group,
	 * and a null groupUUID checks every group of the user; delete relies on this when only one
	 * filter was given.
	 */
	public boolean isDefaultUserGroup(String userId, String groupUUID) throws TklmDataStoreException {
		String methodName = "isDefaultUserGroup";
		NamedParameters np = new NamedParameters();
		if( userId != null) {
			np.addParam(AppUserGroupMember.COLUMN_USER_ID, userId);
		}
		if(groupUUID != null) {
			np.addParam(AppUserGroupMember.COLUMN_GROUP_UUID, groupUUID);
		}
		Search search = new Search();
		
		ResultSet rs = null;
				
	        try {
			rs = search.searchByANDFilter(AppUserGroupMember.TABLE_NAME, "", np);

			// default memberships carry the fixed UUIDs starting with "0000"
			while (rs.next()) {
				// Any default row among those returned gives true.
				String check = rs.getString("UUID");
				// For example, a row inserted by createAdminUser with
				// "00000000-0000-0000-0000-000000000001" matches, and the method returns at once
				// while the finally block still closes the statement and result set.
				if( check.startsWith("0000")) return true;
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
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		// Reached when no returned row had the prefix, or after a handled SQLException.
		return false;

	}

}
