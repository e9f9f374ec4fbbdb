/*
 * Manages the links between roles and members in KMT_APP_ROLE_MEMBERS; each row holds a role UUID,
 * a member id and a member type. Users are stored under the name passed in, while groups are first
 * resolved to their UUID through AppUserGroupEntity. Roles are resolved from name to UUID through
 * AppRoleEntity.searchByName, which throws when the role does not exist. Inserts go through
 * AppRoleMemberFactory, renames through AppRoleMemberUpdate and most reads through
 * AppRoleMemberSearch, while deletes run here through the JDBC Delete helper.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserRoleDetails;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class that interacts with table KMT_APP_ROLE_MEMBERS
 * 
 *
 */
public class AppRoleMember extends TklmEntity {
	public static final String TABLE_NAME = "KMT_APP_ROLE_MEMBERS"; //$NON-NLS-1$
	public static final String COLUMN_ROLEID = "ROLEID"; //$NON-NLS-1$
	public static final String COLUMN_MEMBERID = "MEMBERID"; //$NON-NLS-1$
	public static final String COLUMN_MEMBERTYPE = "MEMBERTYPE"; //$NON-NLS-1$
	public static final String CREATION_TIME = "CREATION_TIMESTAMP"; //$NON-NLS-1$
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP"; //$NON-NLS-1$
	
	/**
	 * These values are written to the MEMBERTYPE column. Any type other than MEMBERTYPE_GROUP is
	 * handled as a user, and its member id is stored without resolution.
	 */
	public static final int MEMBERTYPE_USER = 1;
	public static final int MEMBERTYPE_GROUP = 0; 
	 
	private static final String CLASS_NAME = AppRoleMember.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	private static AppRoleMember theInstance = null;
	
	public static AppRoleMember getInstance () {
		if ( theInstance == null) {
			theInstance = new AppRoleMember();
		}
		return theInstance;
	}
	
	/**
	 * The four map getters and getUsers pass straight through to AppRoleMemberSearch, which
	 * decides the map keys and the list contents.
	 */
	public HashMap<String,List<String>> getUserRoles () throws TklmDataStoreException {
		return AppRoleMemberSearch.getInstance().getUserRoles () ;
	}
	
	public HashMap<String,List<String>> getGroupRoles () throws TklmDataStoreException  {
		return AppRoleMemberSearch.getInstance().getGroupRoles();
	}
	
	public HashMap<String,List<String>> getRoleUsers () throws TklmDataStoreException  {
		return AppRoleMemberSearch.getInstance().getRoleUsers();
	}
	
	public HashMap<String,List<String>> getRolesGroups () throws TklmDataStoreException  {
		return AppRoleMemberSearch.getInstance().getRoleGroups();
	}
	
	public List<String> getUsers () throws TklmDataStoreException  {
		return AppRoleMemberSearch.getInstance().getUsers();
	}
	
	public void createAdminUser (String memberId, String authType) throws TklmDataStoreException {
		final String methodName  = "createAdminUser";
		debug.entry("klmstoreapi",CLASS_NAME, methodName, new Object[] {memberId, authType});
		
		// Default role assignments for the admin user use fixed UUIDs
		
		if ( "LDAP".equalsIgnoreCase (authType)) {
			String roleuuid = AppRoleEntity.getInstance().searchByName("klmSecurityOfficer").getUUID();
			AppRoleMemberFactory.getInstance().create (roleuuid, memberId, MEMBERTYPE_USER, "00000000-0000-0000-0000-000000000031");
			
			roleuuid = AppRoleEntity.getInstance().searchByName("suppressmonitor").getUUID();
			AppRoleMemberFactory.getInstance().create (roleuuid, memberId, MEMBERTYPE_USER, "00000000-0000-0000-0000-000000000032");
			
			roleuuid = AppRoleEntity.getInstance().searchByName("klmClientUser").getUUID();
			AppRoleMemberFactory.getInstance().create (roleuuid, memberId, MEMBERTYPE_USER, "00000000-0000-0000-0000-000000000034");
		}		
		
		if ( "FILE".equalsIgnoreCase (authType)) {
			String roleuuid =AppRoleEntity.getInstance().searchByName("klmSecurityOfficer").getUUID();
			AppRoleMemberFactory.getInstance().create (roleuuid, memberId, MEMBERTYPE_USER, "00000000-0000-0000-0000-000000000029");
					
			roleuuid =AppRoleEntity.getInstance().searchByName("suppressmonitor").getUUID();
			AppRoleMemberFactory.getInstance().create (roleuuid, memberId, MEMBERTYPE_USER, "00000000-0000-0000-0000-000000000030");
			
			roleuuid = AppRoleEntity.getInstance().searchByName("klmClientUser").getUUID();
			AppRoleMemberFactory.getInstance().create (roleuuid, memberId, MEMBERTYPE_USER, "00000000-0000-0000-0000-000000000033");
		}
		
		debug.exit("klmstoreapi",CLASS_NAME, "createAdminUser",  new Object[] {memberId ,authType});
	}

	public void create (String roleName, String memberIdIn, int memberType ) throws TklmDataStoreException {
		final String methodName = "create";
		debug.entry("klmstoreapi",CLASS_NAME, methodName, new Object[] {roleName, memberIdIn, memberType});
		
		String memberId = memberIdIn;
		// A group is resolved by name to its UUID so that the stored MEMBERID matches the group
		// entity. For example, create("r", "admins", MEMBERTYPE_GROUP) stores the UUID of the
		// group admins, not the text admins.
		if ( memberType == MEMBERTYPE_GROUP) {
			memberId = AppUserGroupEntity.getInstance().searchByName (memberId).getUUID();
		}	
		
		String roleuuid = AppRoleEntity.getInstance().searchByName (roleName).getUUID();
		// The duplicate check uses the resolved ids, but the error text uses the names as passed
		// in, in the form member-role.
		if ( AppRoleMemberSearch.getInstance().exists (roleuuid, memberId, memberType)) {
			throw new TklmDataStoreException ("CTGKM5001E", new Object [] {memberIdIn + "-" + roleName});
		}
		
		AppRoleMemberFactory.getInstance().create (roleuuid, memberId, memberType);
		
		debug.exit("klmstoreapi",CLASS_NAME, "create", new Object[] {roleName, memberId, memberType});
	}
	
	public boolean delete (String roleName, String memberName, int memberType) throws TklmDataStoreException {
		final String methodName = "delete";
		debug.entry("klmstoreapi",CLASS_NAME, "delete", new Object[] {roleName, memberName, memberType});
		
		String memberId = memberName;
		if ( memberType == MEMBERTYPE_GROUP) {
			memberId = AppUserGroupEntity.getInstance().searchByName(memberId).getUUID();
		}
		Delete delete = new Delete ();
		
		NamedParameters namedParams = new NamedParameters ();
		namedParams.addParam(AppRoleMember.COLUMN_ROLEID, AppRoleEntity.getInstance().searchByName(roleName).getUUID());
		namedParams.addParam (AppRoleMember.COLUMN_MEMBERID, memberId);
		namedParams.addParam (AppRoleMember.COLUMN_MEMBERTYPE, memberType);
		
		// Associations that AppRoleMemberSearch reports as default are refused with CTGKM5003E
		// before anything is deleted.
		if ( AppRoleMemberSearch.getInstance().isDefaultRoleAssociation ((String)namedParams.getParamValue(AppRoleMember.COLUMN_ROLEID), memberId, memberType)) {
			throw new TklmDataStoreException ("CTGKM5003E", new Object [] {memberName + "-" + roleName});
		}
		
		// All three filter values must match, so only that one role, member and type combination
		// is removed. A zero count throws CTGKM5002E, so the method either returns true or throws;
		// it never returns false.
		int count = delete.deleteByANDFilter(AppRoleMember.TABLE_NAME, "",  namedParams);
		
		if ( count == 0) {
			throw new TklmDataStoreException ("CTGKM5002E", new Object [] {memberName + "-" + roleName});
		}
		
		debug.exit("klmstoreapi",CLASS_NAME, "delete", "true");
		return true;
	}
	
	public boolean removeAllRolesFrommember (String memberId ) throws TklmDataStoreException {
		final String methodName = "removeAllRolesFrommember";
		debug.entry("klmstoreapi",CLASS_NAME, "removeAllRolesFrommember", new Object[] { memberId} );
		
		Delete delete = new Delete ();
		
		NamedParameters namedParams = new NamedParameters ();
		// Only MEMBERID is filtered, so rows for every role and every member type with that id are
		// removed, default associations included. For a group the caller must pass its UUID,
		// because that is what is stored. A false result means no row matched.
		namedParams.addParam (AppRoleMember.COLUMN_MEMBERID, memberId);
		
		int count = delete.deleteByANDFilter(AppRoleMember.TABLE_NAME, "",  namedParams);
		
		if ( count == 0) {
			return false;
		}
		
		debug.exit("klmstoreapi",CLASS_NAME, "removeAllRolesFrommember", "true");
		return true;
	}
	
	
	public List<KLMNameDescription> getUsers (String roleUUID) throws TklmDataStoreException  {
		return AppRoleMemberSearch.getInstance().getUsers(roleUUID);
	}
	
	public Collection<String> getUsersWithRoleAndUserWithrolebyGroupAssignment(String roleUUID ) throws TklmDataStoreException {
		return AppRoleMemberSearch.getInstance().getUsersWithRoleAndUserWithrolebyGroupAssignment (roleUUID);
	}
		
	public String getAdminUserName (String authSource) throws TklmDataStoreException {
		return AppRoleMemberSearch.getInstance().getAdminUserName(authSource);
	}
	
	/**
	 * The new name comes first and the old name second; every row whose MEMBERID equals
	 * oldUserName is rewritten.
	 */
	public void updateAppUserName( String newUserName, String oldUserName ) throws TklmDataStoreException {
		AppRoleMemberUpdate.getInstance().updateUserName(newUserName, oldUserName);
	}
	
	public List<KLMAppUserRoleDetails> getAllUserRoles (String userName) throws TklmDataStoreException {
		return AppRoleMemberSearch.getInstance().getAllUserRoles(userName);
	}
	
	public List<String> getAllGroupRoles (String groupUUID) throws TklmDataStoreException {
		return AppRoleMemberSearch.getInstance().getAllGroupRoles(groupUUID);
	}
	
	public Map<String, KLMAppUserDetails> getAllUsersAndRoles() throws TklmDataStoreException {
		return AppRoleMemberSearch.getInstance().getAllUsersAndRoles();
	}
}
