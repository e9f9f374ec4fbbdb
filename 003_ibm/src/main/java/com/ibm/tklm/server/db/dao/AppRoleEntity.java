/*
 * Manages application roles stored in KMT_APP_ROLE. Lookups, inserts and updates are handed to
 * AppRoleSearch, AppRoleFactory and AppRoleUpdate, while deletes by name run here through the JDBC
 * Delete helper. Every write first looks the role up by name: create and rename reject a name
 * already in use, and update and delete reject a missing role or one whose UUID begins with
 * "0000". Callers reach the class through the lazily created shared instance returned by
 * getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

import java.util.Collection;
import java.util.List;

/**
 * 
 * Class that interacts with table KMT_APP_ROLE
 * 
 *
 */
public class AppRoleEntity extends TklmEntity {
	/**
	 * AppRoleFactory reads these table and column names when it builds its insert parameters, so
	 * renaming one changes both the insert and the delete by name.
	 */
	public static final String TABLE_NAME = "KMT_APP_ROLE"; //$NON-NLS-1$
	public static final String COLUMN_NAME = "NAME"; //$NON-NLS-1$
	public static final String CREATION_TIME = "CREATION_TIMESTAMP"; //$NON-NLS-1$
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP"; //$NON-NLS-1$
	
	private static final String CLASS_NAME = AppRoleEntity.class.getName();
	private static final KMSDebug debug = KMSDebug
			.getDebug();

	private static AppRoleEntity theInstance = null;
	private AppRoleEntity () {		
	}
	
	/**
	 * The first call creates the instance and later calls return that same object; the private
	 * constructor leaves getInstance as the only way to obtain one.
	 */
	public static AppRoleEntity getInstance () {
		if (theInstance == null ) {
			theInstance = new AppRoleEntity () ;
		}
		return theInstance;
	}
	
	public KLMAppRole create(KLMAppRole appRole) throws TklmDataStoreException {
		final String methodName = "create";
		debug.entry("klmstoreapi",CLASS_NAME, "create", new Object[]{ (appRole!=null)?appRole.toString(): (String)null });
		
		// A null role is not an error: the call logs and returns null, so callers must check the
		// result before using it.
		if ( appRole == null) {
			debug.exit("klmstoreapi",CLASS_NAME, "create", "appRole == null");
			return null;
		}
		
		// Ensure the new role name is not present in the db. If present, throw error 
		KLMAppRole role= AppRoleSearch.getInstance().searchByRoleName(appRole.getName());
		if ( role != null) {
			throw new TklmDataStoreException ("CTGKM5004E", new Object[] {appRole.getName()});
		}
		
		// The factory inserts the row and writes the generated UUID back into the same object, so
		// the returned role is the argument with its UUID filled in.
		KLMAppRole createdAppRole = AppRoleFactory.getInstance().create(appRole);
		
		debug.exit("klmstoreapi", CLASS_NAME,"create", appRole.toString());
		
		return createdAppRole;
	}
	
	public Collection<KLMAppRole> getAll() throws TklmDataStoreException {
		return AppRoleSearch.getInstance().getAll();
	}
	

	public void update(String roleName, KLMAppRole changes) throws TklmDataStoreException {
		final String methodName = "update";
		debug.entry("klmstoreapi", CLASS_NAME, "update", new Object[]{ changes });
		
		// A null or empty name in changes means no rename, so the uniqueness check is skipped. A
		// non-empty name that matches any existing role, including roleName itself, is rejected
		// with CTGKM5004E.
		if ( changes.getName() != null && !changes.getName().isEmpty()) {
			// Ensure the new role name is not present in the db. If present, throw error 
			KLMAppRole role= AppRoleSearch.getInstance().searchByRoleName(changes.getName());
			if ( role != null) {
				throw new TklmDataStoreException ("CTGKM5004E", new Object[] {changes.getName()});
			}
		}
		
		// Ensure the existing role name is present in the db. If not present, throw error
		KLMAppRole oldRole= AppRoleSearch.getInstance().searchByRoleName(roleName);
		if ( oldRole == null) {
			throw new TklmDataStoreException ("CTGKM3040E", new Object[] {roleName});
		}
		
		// Ensure the default system role cannot be updated
		if ( oldRole.getUUID().startsWith("0000")) {
			throw new TklmDataStoreException ("CTGKM5005E", new Object[] {roleName});
		}
		
		AppRoleUpdate roleUpdate = AppRoleUpdate.getInstance();
		roleUpdate.update(roleName, changes);
		
		debug.exit("klmstoreapi", CLASS_NAME,"update", changes);
	}
	
	public void delete (String name) throws TklmDataStoreException {
		final String methodName = "delete" ;
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ name });
		
		if ( name == null ) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null Parameters");
			return;
		}
		
		KLMAppRole role = AppRoleSearch.getInstance().searchByRoleName(name);
		if ( role == null ) {
			throw new TklmDataStoreException ("CTGKM3040E", new Object[] {name});
		}
		
		// Ensure the default system role cannot be deleted
				if ( role.getUUID().startsWith("0000")) {
					throw new TklmDataStoreException ("CTGKM5005E", new Object[] {name});
				}
		
		Delete delete = new Delete();
		// Removes the rows whose NAME equals name. A zero count is reported with the same
		// CTGKM3040E error as a role the lookup above did not find.
		int count = delete.delete (TABLE_NAME, "",  COLUMN_NAME, name );
		if ( count == 0 ) {
			throw new TklmDataStoreException ("CTGKM3040E", new Object[] {name});
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	public KLMAppRole searchByName(String roleName) throws TklmDataStoreException {
		final String methodName = "searchByName";
		
		debug.entry("klmstoreapi", CLASS_NAME, "searchByName" , new Object[]{ roleName });
		// A null name returns null and an unknown name throws CTGKM3040E, so any non-null input
		// either returns a role or throws. AppRoleMember relies on this when it calls getUUID
		// directly on the result.
		if ( roleName == null) {
			debug.exit("klmstoreapi", CLASS_NAME, "searchByName", "Null roleName parameter");
			return null;
		}
		
		KLMAppRole role = AppRoleSearch.getInstance().searchByRoleName(roleName);
		if ( role == null) {
			throw new TklmDataStoreException  ("CTGKM3040E", new Object[] {roleName});
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, roleName);
		return role;
	}

	
	public List<KLMAppRole> getRolesForMember (String memberId) throws TklmDataStoreException {
		final String methodName = "getRolesForMember";
		debug.entry("klmstoreapi", CLASS_NAME, "getRolesForMember" , new Object[]{ memberId});
		
		// A null memberId returns null rather than an empty list.
		if ( memberId == null ) {
			debug.exit("klmstoreapi", CLASS_NAME, "getRolesForMember", "Null memberId parameter");
			return null;
		}
		
		List<KLMAppRole> roles = AppRoleSearch.getInstance().getRolesForMember(memberId);

		debug.exit("klmstoreapi", CLASS_NAME, memberId);
		return roles;
	}
}
