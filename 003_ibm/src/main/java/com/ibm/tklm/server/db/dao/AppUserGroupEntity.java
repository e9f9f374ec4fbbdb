/*
 * Checks the rules for creating, changing, deleting and looking up user groups in
 * KMT_APP_USER_GROUP, and then hands the work on. Reads go to AppUserGroupSearch, inserts to
 * AppUserGroupFactory and updates to AppUserGroupUpdate, while deletes run through the Delete
 * helper directly. Before any write it uses searchByGroupName to check that a new name is unique
 * and that the target group exists. It refuses to change or delete a group whose UUID begins
 * "0000". Each rejected request throws TklmDataStoreException with a message code, such as
 * CTGKM5004E for a duplicate name or CTGKM3040E for a missing group.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The DAO class to handle CRUD operations of App User Groups
 */
public class AppUserGroupEntity extends TklmEntity {

	/**
	 * AppUserGroupFactory also uses the table and column names below when it builds its insert.
	 */
	public static final String TABLE_NAME = "KMT_APP_USER_GROUP";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String CREATION_TIME = "CREATION_TIMESTAMP";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	private static final String CLASS_NAME = AppUserGroupEntity.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static AppUserGroupEntity theInstance = null;

	private AppUserGroupEntity() {
	}

	/*
	 * get the singleton instance
	 */
	public static AppUserGroupEntity getInstance() {
		if (theInstance == null) {
			theInstance = new AppUserGroupEntity();
		}
		return theInstance;
	}

	/*
	 * create a new user group entry in the KMT_APP_USER_GROUP table
	 */
	public KLMAppUserGroup create(KLMAppUserGroup appUserGroup) throws TklmDataStoreException {
		String methodName = "create";
		debug.entry("klmstoreapi", CLASS_NAME, "create", appUserGroup != null?appUserGroup.toString():null );
		// A null group returns null without touching the database.
		if (appUserGroup == null) {
			debug.exit("klmstoreapi", CLASS_NAME, "create", "appUserGroup == null");
			return null;
		}
		// A group with the same name must not already exist; if one is found, CTGKM5004E is thrown
		// before anything is inserted.
		KLMAppUserGroup group = AppUserGroupSearch.getInstance().searchByGroupName(appUserGroup.getName());
		if(group != null){
			throw new TklmDataStoreException("CTGKM5004E", new Object[] {appUserGroup.getName()});			
		}

		// The factory inserts the row, sets the newly generated UUID on the object it was given
		// and returns that same object.
		KLMAppUserGroup createdEntity = AppUserGroupFactory.getInstance().create(appUserGroup);
		debug.exit("klmstoreapi", CLASS_NAME, "create", appUserGroup.toString());
		return createdEntity;
	}

	/*
	 * returns all the user groups in the KMT_APP_USER_GROUP table
	 */
	public Collection<KLMAppUserGroup> getAll() throws TklmDataStoreException {
		return AppUserGroupSearch.getInstance().getAll();
	}

	/*
	 * update the group details of the group identified by the groupName
	 */
	public void update(String groupName, KLMAppUserGroup changes) throws TklmDataStoreException {
		String methodName = "update";
		debug.entry("klmstoreapi", CLASS_NAME, "update", changes);
		// changes must not be null. The uniqueness check runs only when the name really changes,
		// and the comparison ignores case, so renaming "Ops" to "OPS" skips it.
		if (changes.getName() != null && !changes.getName().isEmpty() && !changes.getName().equalsIgnoreCase(groupName)) {
			KLMAppUserGroup group = AppUserGroupSearch.getInstance().searchByGroupName(changes.getName());
			if(group != null){
				throw new TklmDataStoreException("CTGKM5004E", new Object[] {changes.getName()});
			}
		}

		// This existence check comes after the conflict check, so renaming a missing group to a
		// name already taken reports CTGKM5004E, not CTGKM3040E.
		KLMAppUserGroup oldGroup = AppUserGroupSearch.getInstance().searchByGroupName(groupName);
		if (oldGroup == null) {
			// throw TklDataStoreException
			throw new TklmDataStoreException("CTGKM3040E", new Object[] { groupName });
		}
		// A request that changes nothing is rejected: renaming "Ops" to "OPS" with the same
		// description throws CTGKM5009E. A null new name never equals the old name here, so this
		// check cannot reject a request that leaves the name null.
		if ((oldGroup.getName().equalsIgnoreCase(changes.getName())) && (TKLMUtil.compareEquals(oldGroup.getDescription(), changes.getDescription()))) {
			throw new TklmDataStoreException("CTGKM5009E");
		}

		// Groups whose UUID begins "0000" are protected from change; because this check comes
		// after the no-change check, an unchanged request for such a group gets CTGKM5009E
		// instead.
		if (oldGroup.getUUID().startsWith("0000")) {
			throw new TklmDataStoreException("CTGKM5010E", new Object[] { groupName });
		}
		
		AppUserGroupUpdate groupUpdate = AppUserGroupUpdate.getInstance();
		groupUpdate.update(groupName, changes);
		debug.exit("klmstoreapi", CLASS_NAME, "update", changes);
	}

	/*
	 * delete a user group based on group name
	 */
	public void delete(String name) throws TklmDataStoreException {
		String methodName = "delete";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, name);
		// A null name returns quietly without deleting anything.
		if (name == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null Parameters");
			return;
		}
		KLMAppUserGroup oldGroup = AppUserGroupSearch.getInstance().searchByGroupName(name);
		if (oldGroup == null) {
			// throw TklDataStoreException
			throw new TklmDataStoreException("CTGKM3040E", new Object[] { name });
		}

		// Groups whose UUID begins "0000" cannot be deleted and throw CTGKM5005E.
		if (oldGroup.getUUID().startsWith("0000")) {
			throw new TklmDataStoreException("CTGKM5005E", new Object[] { name });
		}

		Delete delete = new Delete();
		int count = delete.delete(TABLE_NAME, "", COLUMN_NAME, name);
		// If no row was deleted, the same not-found code is thrown as when the lookup finds
		// nothing.
		if(count == 0) {
			throw new TklmDataStoreException("CTGKM3040E", new Object[] { name });
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/*
	 * search for a group entry based on group name
	 */
	public KLMAppUserGroup searchByName(String groupName)  throws TklmDataStoreException {
		String methodName = "searchByName";
		debug.entry("klmstoreapi", CLASS_NAME, "searchByName", groupName);
		// A null name returns null, but a name that matches no group throws CTGKM3040E instead of
		// returning null.
		if (groupName == null) {
			debug.exit("klmstoreapi", CLASS_NAME, "searchByName", "Null groupName parameter");
			return null;
		}
		 KLMAppUserGroup group = AppUserGroupSearch.getInstance().searchByGroupName(groupName);
		 if (group == null){
			 throw new TklmDataStoreException("CTGKM3040E", new Object[] { groupName });						
		 }
		 debug.exit("klmstoreapi", CLASS_NAME, "searchByName");
		 return group;
	}

	/*
	 * get  list of App User Groups for a given role name
	 */
	public List<KLMAppUserGroup> getGroupsForRole(String roleName) throws TklmDataStoreException {
		String methodName = "getGroupsForRole";
		debug.entry("klmstoreapi", CLASS_NAME, "getGroupsForRole", roleName);
		// A null role name returns null, not an empty list; any other name goes straight to
		// AppUserGroupSearch.
		if (roleName == null) {
			debug.exit("klmstoreapi", CLASS_NAME, "getGroupsForRole", "Null memberId parameter");
			return null;
		}
		List<KLMAppUserGroup> groups = AppUserGroupSearch.getInstance().getGroupsForRole(roleName);
		debug.exit("klmstoreapi", CLASS_NAME, roleName);
		return groups;
	}

	/*
	 * get all users and groups as a Map object
	 */
	public Map<String, KLMAppUserDetails> getAllUsersAndGroups() throws TklmDataStoreException {
		return AppUserGroupSearch.getInstance().getAllUsersAndGroups();

	}

	/*
	 * get list of App User Groups for a given user id
	 */
	public List<KLMAppUserGroupDetails> getGroupsForUserId(String userId) throws TklmDataStoreException {
		String methodName = "getGroupsForUserId";
		debug.entry("klmstoreapi", CLASS_NAME, "getGroupsForUserId", userId);
		// A null user id returns null, not an empty list.
		if (userId == null) {
			debug.exit("klmstoreapi", CLASS_NAME, "getGroupsForUserId", "Null memberId parameter");
			return null;
		}
		List<KLMAppUserGroupDetails> groups = AppUserGroupSearch.getInstance().getGroupsForUserId(userId);
		debug.exit("klmstoreapi", CLASS_NAME, userId);
		return groups;
	}

}
