/*
 * Manages membership rows in KMT_APP_USERGROUP_MEMBERS, each linking a user id to an application
 * user group's UUID. Callers pass group names, and create and delete resolve them to UUIDs through
 * AppUserGroupEntity before acting. Inserts go to AppUserGroupMemberFactory, reads and existence
 * checks go to AppUserGroupMemberSearch, and renames go to AppUserGroupMemberUpdate, each reached
 * through its lazily created single instance. Memberships inserted by createAdminUser carry fixed
 * UUIDs beginning with "0000", and delete refuses to remove those unless skipDefaultCheck is set.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.List;

public class AppUserGroupMember extends TklmEntity
{

	final public static String COLUMN_USER_ID = "USER_ID";

	final public static String COLUMN_GROUP_UUID = "GROUP_UUID";

	public final static String CREATION_TIME = "CREATION_TIMESTAMP";

	public final static String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	final public static String TABLE_NAME = "KMT_APP_USERGROUP_MEMBERS";

	private static final String CLASS_NAME = AppUserGroupMember.class.getName();
	
	private final KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Created on the first getInstance call and reused afterwards; the constructor is private, so
	 * getInstance is the only way to obtain an instance.
	 */
	private static AppUserGroupMember theInstance = null;

	private AppUserGroupMember()
	{
		
	}

	public static AppUserGroupMember getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new AppUserGroupMember();
		}
		return theInstance;
	}
	
	public List<String> getAllUniqueUserNames()
			throws TklmDataStoreException 
	{
		return AppUserGroupMemberSearch.getInstance().getAllUniqueUserNames();
	}

	/**
	 * Resolves the group name to its UUID and rejects an existing pair with CTGKM5001E, whose
	 * detail is "user-group", for example "u1-g1". Otherwise it inserts a row and lets the factory
	 * generate the row UUID.
	 */
	public void create(String groupName, String userId)
			throws TklmDataStoreException 
	{
		String methodName = "create";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupName, userId});
		
		String groupUUID = AppUserGroupEntity.getInstance().searchByName(groupName).getUUID();
		if (AppUserGroupMemberSearch.getInstance().exists(userId, groupUUID)) {
			throw new TklmDataStoreException("CTGKM5001E", new Object[] {userId+"-"+groupName});			
		}

		AppUserGroupMemberFactory.getInstance().create(groupUUID, userId);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupName, userId});
	}
	
	/**
	 * Adds the member to both klmGUICLIAccessGroup and klmSecurityOfficerGroup with fixed row
	 * UUIDs. LDAP and FILE each use their own pair and are matched case-insensitively. Any other
	 * authType inserts nothing and returns normally.
	 */
	public void createAdminUser(String memberId,
			String authType) throws TklmDataStoreException {
		String methodName = "createAdminUser";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{memberId, authType});
		
		if ("LDAP".equalsIgnoreCase(authType)) {
			String groupUUID = AppUserGroupEntity.getInstance().searchByName("klmGUICLIAccessGroup").getUUID();
			AppUserGroupMemberFactory.getInstance().create(groupUUID, memberId, "00000000-0000-0000-0000-000000000003");
			groupUUID = AppUserGroupEntity.getInstance().searchByName("klmSecurityOfficerGroup").getUUID();
			AppUserGroupMemberFactory.getInstance().create(groupUUID, memberId, "00000000-0000-0000-0000-000000000004");
		}
		
		if ("FILE".equalsIgnoreCase(authType)) {
			String groupUUID = AppUserGroupEntity.getInstance().searchByName("klmGUICLIAccessGroup").getUUID();
			AppUserGroupMemberFactory.getInstance().create(groupUUID, memberId, "00000000-0000-0000-0000-000000000001");
			groupUUID = AppUserGroupEntity.getInstance().searchByName("klmSecurityOfficerGroup").getUUID();
			AppUserGroupMemberFactory.getInstance().create(groupUUID, memberId, "00000000-0000-0000-0000-000000000002");
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{memberId, authType});
	}


	

	/**
	 * Same as delete with skipDefaultCheck false, so a default membership raises CTGKM5003E.
	 */
	public boolean delete(String groupName, String userId)
			throws TklmDataStoreException 
	{
		return delete(groupName, userId, false);
	}

	public boolean delete(String groupName, String userId, boolean skipDefaultCheck)
			throws TklmDataStoreException 
	{
		String methodName = "delete";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupName, userId});
		
		Delete delete = new Delete();
		NamedParameters namedParams = new NamedParameters();
		// Stays null when no group filter is applied, so isDefaultUserGroup then leaves the group
		// out of its filter.
		String groupUUID = null;
        // Add the filter by group here, if applicable
        // -----------------------------------------
        if ((groupName != null) && (groupName.length() > 1)) {
           // Reached only for names of two or more characters, so a one-character name such as "a"
           // adds no group filter; the user id below follows the same rule.
           namedParams.addParam(COLUMN_GROUP_UUID,
                 AppUserGroupEntity.getInstance().searchByName(groupName).getUUID());
           groupUUID = (String) namedParams.getParamValue(COLUMN_GROUP_UUID); // used below for the default check
        }

        // Add the filter by user here, if applicable
        // ------------------------------------------
        if ((userId != null) && (userId.length() > 1)) {
           namedParams.addParam(COLUMN_USER_ID, userId);
        }
		// With neither filter set, returns false before any default check or delete runs.
		if (namedParams.size() < 1) return false;

		// The default check runs before the delete, so a default row stops the whole call with
		// CTGKM5003E and no rows are removed.
		if( (! skipDefaultCheck) && AppUserGroupMemberSearch.getInstance().isDefaultUserGroup(userId, groupUUID)) {
			throw new TklmDataStoreException("CTGKM5003E", new Object[] {userId+"-"+groupName});			
		}
		
		int count = delete.deleteByANDFilter(TABLE_NAME, "", namedParams);
		// Zero deleted rows give false when groupName is null. They give CTGKM5002E for any
		// non-null group name, even one too short to filter on, such as "".
		if (groupName == null && count == 0) {
			return false;
		} else if (groupName != null && count == 0) {
			throw new TklmDataStoreException("CTGKM5002E", new Object[] {userId+"-"+groupName});			
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "true");
		return true;
	}

	public List<String> getUsersOfGroupUUID(String groupuuid)
			throws TklmDataStoreException 
	{
		return AppUserGroupMemberSearch.getInstance().getUsersOfGroupUUID(groupuuid);
	}
	
	public List<String> getGroupsOfUser(String username)
			throws TklmDataStoreException 
	{
		return AppUserGroupMemberSearch.getInstance().getGroupsOfUser(username);
	}
	
	public void updateAppUserName(String newUserName, String oldUserName) throws TklmDataStoreException {
		AppUserGroupMemberUpdate.getInstance().updateUserName(newUserName, oldUserName);		
	}

}
