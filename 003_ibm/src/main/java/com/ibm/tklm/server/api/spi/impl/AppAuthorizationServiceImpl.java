/*
 * Serves the application authorization API: it reads and changes roles, groups and user
 * assignments held in the data store, adds role and group descriptions from message bundles, and
 * looks up names in the server's user registry. It also rewrites the file-based and LDAP
 * authentication settings through LibertyServerUtil and server.xml. Each changing method calls the
 * data store, writes a success audit event, and on KLMException traces, writes a failure audit
 * event and rethrows. Where a change can alter what users may do, the affected users are collected
 * first and then passed one by one to AuthorizationServiceImpl.refreshUserId. The data store
 * handle is a static field, set by every constructor call and shared by all instances.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuthzMgmt_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppRoleDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserRoleDetails;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.server.api.spi.AppAuthorizationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.wsspi.security.registry.RegistryHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

public class AppAuthorizationServiceImpl implements AppAuthorizationServiceSpi {

	/**
	 * Bundle prefix for built-in role descriptions, keyed by role name; roles with no entry get
	 * the "CustomRole" pattern formatted with their name.
	 */
	private static final String ROLE_LABEL_PREFIX = "com.ibm.tklm.ui.role.";

	/**
	 * Bundle prefix for built-in group descriptions; groups with no entry keep the description
	 * they already carry.
	 */
	private static final String GROUP_LABEL_PREFIX = "com.ibm.tklm.ui.group.";

	/**
	 * Bundle prefix for audit message patterns such as "GroupCreated" or "RoleDeleted", each
	 * formatted with the names involved.
	 */
	private static final String AUDIT_LABEL_PREFIX = "com.ibm.tklm.authz.";

	private static final String CLASS_NAME = AppAuthorizationServiceImpl.class.getName();

	private static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Static, so every constructor call overwrites it for all instances; the methods below assume
	 * a constructor has already run once.
	 */
	private static DataStoreLocal dataStore = null;
	/**
	 * May be null; both audit writers then return at once and record nothing.
	 */
	private static Audit audit = APIUtil.getAudit();
	private PropertyResource auditMessagesLabel = null;
	private PropertyResource roleDescriptionLabel = null;
	private PropertyResource groupDescriptionLabel = null;

	/**
	 * The three bundles are created before the data store lookup; a failed lookup is traced and
	 * rethrown, so no instance exists without a data store having been obtained.
	 */
	public AppAuthorizationServiceImpl() throws KLMException {
		auditMessagesLabel = new PropertyResource(AUDIT_LABEL_PREFIX);
		roleDescriptionLabel = new PropertyResource(ROLE_LABEL_PREFIX);
		groupDescriptionLabel = new PropertyResource(GROUP_LABEL_PREFIX);

		try {
			dataStore = APIUtil.getDataStore();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "AppAuthorizationServiceImpl()", ex);
			throw ex;
		}

	}

	/**
	 * A MissingResourceException means the role name is not a bundle key, so the role counts as
	 * custom and gets the "CustomRole" pattern with its own name as the only argument.
	 */
	private void setDescription(KLMAppRole role) {
		try {
			role.setDescription(roleDescriptionLabel.getString(role.getName()));
		} catch (MissingResourceException ex) {
			role.setDescription(roleDescriptionLabel.getFormattedString("CustomRole", new Object[] { role.getName() }));
		}

	}

	/**
	 * Unlike the role overloads, a missing key leaves the existing description in place and only
	 * traces, so a user-defined group keeps the text given when it was created.
	 */
	private void setDescription(KLMAppUserGroupDetails group) {
		try {
			group.setDescription(groupDescriptionLabel.getString(group.getName()));
		} catch (MissingResourceException ex) {
			debug.trace("klmapi", CLASS_NAME, "setDescription", "user defined group");
		}

	}

	/**
	 * Same rule as the group overload above: a bundle text for built-in names, otherwise the
	 * stored description stays.
	 */
	private void setDescription(KLMAppUserGroupProfile group) {
		try {
			group.setDescription(groupDescriptionLabel.getString(group.getName()));
		} catch (MissingResourceException ex) {
			debug.trace("klmapi", CLASS_NAME, "setDescription", "user defined group");
		}

	}

	/**
	 * Same bundle lookup and "CustomRole" fallback as for KLMAppRole, applied to this value type.
	 */
	private void setDescription(KLMAppUserRoleDetails role) {
		try {
			role.setDescription(roleDescriptionLabel.getString(role.getName()));
		} catch (MissingResourceException ex) {
			role.setDescription(roleDescriptionLabel.getFormattedString("CustomRole", new Object[] { role.getName() }));
		}

	}

	/**
	 * Same bundle lookup and "CustomRole" fallback as for KLMAppRole, applied to this value type.
	 */
	private void setDescription(KLMNameDescription role) {
		try {
			role.setDescription(roleDescriptionLabel.getString(role.getName()));
		} catch (MissingResourceException ex) {
			role.setDescription(roleDescriptionLabel.getFormattedString("CustomRole", new Object[] { role.getName() }));
		}

	}

	/**
	 * Descriptions are written into the objects the data store returned, so the caller gets that
	 * same collection with descriptions replaced.
	 */
	@Override
	public Collection<KLMAppRole> getAllRoles() throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getAllRoles");
		try {
			Collection<KLMAppRole> roles = dataStore.getAllApplicationRoles();
			for (KLMAppRole role : roles) {
				setDescription(role);
			}
			debug.serviceExit("klmapi", CLASS_NAME, "getAllRoles");
			return roles;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getAllRoles", e);
			throw e;
		}

	}

	/**
	 * Returns the store's user names for one role unchanged; getUsersAssociatedWithRole also
	 * relies on this call.
	 */
	@Override
	public Collection<String> getRoleUsers(String roleName) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getRoleUsers");
		try {
			Collection<String> users = dataStore.getRoleUsers(roleName);
			debug.serviceExit("klmapi", CLASS_NAME, "getRoleUsers");
			return users;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getRoleUsers", e);
			throw e;
		}

	}

	/**
	 * Returns the data store's map unchanged; only entry and exit are traced, as in the next three
	 * map getters.
	 */
	@Override
	public HashMap<String, List<String>> getUserRoles() throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getUserRoles");
		try {
			HashMap<String, List<String>> userRoles = dataStore.getUserRoles();
			debug.serviceExit("klmapi", CLASS_NAME, "getUserRoles");
			return userRoles;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getUserRoles", e);
			throw e;
		}

	}

	@Override
	public HashMap<String, List<String>> getGroupRoles() throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getGroupRoles");
		try {
			HashMap<String, List<String>> userRoles = dataStore.getGroupRoles();
			debug.serviceExit("klmapi", CLASS_NAME, "getGroupRoles");
			return userRoles;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getGroupRoles", e);
			throw e;
		}
	}

	@Override
	public HashMap<String, List<String>> getRoleUsers() throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getRoleUsers");
		try {
			HashMap<String, List<String>> userRoles = dataStore.getRoleUsers();
			debug.serviceExit("klmapi", CLASS_NAME, "getRoleUsers");
			return userRoles;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getRoleUsers", e);
			throw e;
		}
	}

	@Override
	public HashMap<String, List<String>> getRolesGroups() throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getRolesGroups");
		try {
			HashMap<String, List<String>> userRoles = dataStore.getRolesGroups();
			debug.serviceExit("klmapi", CLASS_NAME, "getRolesGroups");
			return userRoles;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getRolesGroups", e);
			throw e;
		}
	}

	/**
	 * Searches the server's user registry rather than the data store, and builds one small map per
	 * match.
	 */
	@Override
	public List<Object> getSKLMAuthenticationServiceProvidersUsers(String name, boolean partialsearch)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getSKLMAuthenticationServiceProvidersUsers");
		try {
			// A null name matches all users with "*", and partialsearch is then ignored.
			if (name == null) {
				name = "*";
			} else if (partialsearch) {
				// wraps the search criteria in stars for a partial users search
				// user name must be lowercase.
				name = "*" + name.toLowerCase() + "*";
			}
			// Trimming runs after the wrapping, so a partial search for " Bob " becomes "* bob *"
			// and keeps its inner spaces; only a plain, non-partial name loses its outer
			// whitespace here.
			name = name.trim();
			try {
				UserRegistry userRegistry = RegistryHelper.getUserRegistry(null);
				// The registry is asked for at most 100 matches, so larger result sets come back
				// cut to that size.
				List<String> users = userRegistry.getUsers(name, 100).getList();
				List<Object> userSearchInfo = new ArrayList<Object>();
				String uniqueSecurityId = null;
				for (String user : users) {
					HashMap<String, String> userInfoMap = new HashMap<String, String>();
					// Each match is turned into its security name, which is used both as the "uid"
					// value and as the key for the display-name lookup.
					uniqueSecurityId = userRegistry.getUserSecurityName(user);
					userInfoMap.put("uid", uniqueSecurityId);
					userInfoMap.put("displayName", userRegistry.getUserDisplayName(uniqueSecurityId));
					userSearchInfo.add(userInfoMap);
				}
				return userSearchInfo;
			} catch (java.rmi.RemoteException e) {
				throw new TklmDataStoreException(e);
			} catch (WSSecurityException e) {
				throw new TklmDataStoreException(e);
			}
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getSKLMAuthenticationServiceProvidersUsers", e);
			throw e;
		}
	}

	@Override
	public List<String> getUsersList() throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getUsers");
		try {
			// Plain names from the data store, with no registry lookup, unlike getUsers.
			return dataStore.getUsersList();
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getUsers", e);
			throw e;
		}
	}

	@Override
	public List<KLMAppUserDetails> getUsers(String sort) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getUsers");
		try {
			// The store supplies the users in the requested sort order; the loop below only adds
			// display names and does not reorder.
			List<KLMAppUserDetails> users = dataStore.getUsers(sort);
			// A registry error ends the loop at the user where it happened: users already done
			// keep their registry display names, the rest keep what the store gave, and the list
			// is still returned.
			try {
				UserRegistry userRegistry = RegistryHelper.getUserRegistry(null);
				for(KLMAppUserDetails user : users) {
					// get full name from local registry. Do not use ws.extended.securityName or realm
					user.setDisplayName(userRegistry.getUserDisplayName(user.getName()));
				}
			} catch(WSSecurityException e) {
				debug.trace("server", CLASS_NAME, "getUsers", "Error reading user display Name: " + e.getLocalizedMessage());
			} catch (RemoteException e) {
				debug.trace("server", CLASS_NAME, "getUsers", "Error reading user display Name: " + e.getLocalizedMessage());
			}
			return users;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getUsers", e);
			throw e;
		}
	}

	@Override
	public List<KLMNameDescription> getRoles(String sort) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getRoles");
		try {
			// Every role gets a description, built-in from the bundle or the "CustomRole" pattern
			// for the others.
			List<KLMNameDescription> ret = dataStore.getRoles(sort);
			for (KLMNameDescription role : ret) {
				setDescription(role);
			}
			return ret;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getRoles", e);
			throw e;
		}
	}

	@Override
	public List<KLMAppUserGroupDetails> getGroups(String sort) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getGroups");
		try {
			List<KLMAppUserGroupDetails> ret = dataStore.getAppUserGroups(sort);
			for(KLMAppUserGroupDetails group : ret) {
				// Only default groups take bundle text; user-made groups keep their stored
				// description.
				if(group.getIsDefault()) {
					setDescription(group);
				}
			}
			return ret;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getGroups", e);
			throw e;
		}
	}
	
	@Override
	public void createGroup(String name, String description) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "createGroup");
		try {
			// The group is built here from the two arguments; the data store does the insert and
			// raises any conflict as a KLMException.
			KLMAppUserGroup appUserGroup = new KLMAppUserGroup();
			appUserGroup.setName(name);
			appUserGroup.setDescription(description);
			dataStore.createAppUserGroup(appUserGroup);
			// The formatted text names the group; the second argument is the authorization type
			// stored on the audit event.
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("GroupCreated", new Object[] { name }), "created");
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "createGroup", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("GroupCreated", new Object[] { name }), "created", e);
			throw e;
		}
	}

	@Override
	public void updateGroup(String oldName, String name, String description) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "updateGroup");
		try {
			KLMAppUserGroup appUserGroup = new KLMAppUserGroup();
			appUserGroup.setName(name);
			appUserGroup.setDescription(description);
			// The group is found by oldName and takes the new name and description, so a rename
			// and a description change happen in one call.
			dataStore.updateAppUserGroup(oldName,appUserGroup);
			// The audit text shows both names only when the name really changes, ignoring case:
			// "ops" to "Ops" logs "ops", while "ops" to "dev" logs "ops:dev".
			String message = oldName.equalsIgnoreCase(name) ? oldName : oldName+":"+name; 
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("GroupUpdated", new Object[] { message }),
					"updated");
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "updateGroup", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("GroupUpdated", new Object[] { oldName }),
					"updated", e);
			throw e;
		}
	}
	
	@Override
	public void deleteGroup(String name) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "deleteGroup");
		try {
			// Members are read before the delete, because afterwards the group's associations can
			// no longer be read; they are refreshed once the delete succeeds.
			Collection<String> users = getGroupUsers(name);
			dataStore.deleteAppUserGroup(name);
			refreshAppUserPermissions(users);
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("GroupDeleted", new Object[] { name }),
					"removed");
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "deleteGroup", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("GroupDeleted", new Object[] { name }),
					"removed", e);
			throw e;
		}

	}
	
	/**
	 * Any exception, a missing group included, yields an empty list, so the calling operation goes
	 * on and simply refreshes nobody.
	 */
	private Collection<String> getGroupUsers(String name) {
		List<String> users = new ArrayList<String>();
		try {
			// The list starts empty so that the fallback on failure needs no extra branch.
			users = dataStore.getGroupAssociations(name).getUsers();
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "deleteGroup", "ignore group not found");
		}
		return users;
			
	}

	/**
	 * Same empty fallback for roles; it goes through getRoleUsers, so that call's tracing also
	 * applies.
	 */
	private Collection<String> getUsersAssociatedWithRole(String name) {
		Collection<String> users = new ArrayList<String>();
		try {
			users = getRoleUsers(name);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "deleteGroup", "ignore role not found");
		}
		return users;
			
	}
	
	/**
	 * Refreshes each user in turn; an empty collection does nothing.
	 */
	private void refreshAppUserPermissions(Collection<String> users) {
		for(String user : users) {
			refreshAppUserPermissions(user);
		}
	}

	private void refreshAppUserPermissions(String user) {
		// Permission refresh is delegated to the static AuthorizationServiceImpl.refreshUserId,
		// one user per call.
		AuthorizationServiceImpl.refreshUserId(user);
		
	}

	@Override
	public void createRole(String name) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "createRole");
		try {
			// Only the name is stored; the description is filled in from the bundle each time
			// roles are read.
			KLMAppRole role = new KLMAppRole();
			role.setName(name);

			dataStore.createRole(role);
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("RoleCreated", new Object[] { name }),
					"created");
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "createRole", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("RoleCreated", new Object[] { name }),
					"created", e);
			throw e;
		}
	}

	@Override
	public void deleteRole(String name) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "deleteRole");
		try {
			// As in deleteGroup, the role's users are gathered before the delete and refreshed
			// only after it succeeds; a missing role gives an empty list.
			Collection<String> users = getUsersAssociatedWithRole(name);
			dataStore.deleteRole(name);
			refreshAppUserPermissions(users);
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("RoleDeleted", new Object[] { name }),
					"removed");
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "deleteRole", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("RoleDeleted", new Object[] { name }),
					"removed", e);
			throw e;
		}

	}

	@Override
	public KLMAppUserGroupProfile getGroupAssociations(String name) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getGroupAssociations");
		try {
			// The group's own description and each role's description are filled in before
			// returning.
			KLMAppUserGroupProfile ret = dataStore.getGroupAssociations(name);
			setDescription(ret);
			for(KLMNameDescription role : ret.getRoles()) {
				setDescription(role);
			}
			return ret;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getGroupAssociations", e);
			throw e;
		}
	}

	@Override
	public KLMAppUserProfile getUserAssociations(String name) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getUserAssociations");
		try {
			KLMAppUserProfile ret = dataStore.getUserAssociations(name);
			// Only default groups get bundle descriptions; all roles get one, with the
			// "CustomRole" fallback.
			for(KLMAppUserGroupDetails group : ret.getGroups()) {
				if(group.getIsDefault()) {
					setDescription(group);
				}

			}
			for(KLMAppUserRoleDetails role : ret.getRoles()) {
				setDescription(role);
			}
			// get full name from local registry. Do not use ws.extended.securityName or realm
			try {
				UserRegistry userRegistry = RegistryHelper.getUserRegistry(null);
				// The display name comes from the registry by the user's name; on a registry error
				// the profile is still returned without it.
				ret.setDisplayName(userRegistry.getUserDisplayName(ret.getName()));
			} catch(WSSecurityException e) {
				debug.trace("server", CLASS_NAME, "getUsers", "Error reading user display Name: " + e.getLocalizedMessage());
			} catch (RemoteException e) {
				debug.trace("server", CLASS_NAME, "getUsers", "Error reading user display Name: " + e.getLocalizedMessage());
			}
			return ret;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getUserAssociations", e);
			throw e;
		}
	}

	@Override
	public void addRemoveGroupsToUser(String[] groupNames, String userName) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getUserAssociations");
		try {
			// The data store receives the whole list of group names for the user; the audit joins
			// them with commas, e.g. {"admins","ops"} gives "admins,ops".
			dataStore.addRemoveGroupsToUser(groupNames, userName);
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("UserGroupUpdated",
					new Object[] { userName, String.join(",", groupNames) }), "updated");
			// The refresh runs only after the store call and the audit write succeed; if the store
			// throws, the user is not refreshed.
			refreshAppUserPermissions(userName);
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getUserAssociations", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("UserGroupUpdated",
					new Object[] { userName, String.join(",", groupNames) }), "updated", e);
			throw e;
		}

	}

	@Override
	public void addRemoveRoleToUser(String[] roleNames, String userName) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "addRoleToUser");
		try {
			// Same pattern for roles: full list to the store, comma-joined names in the audit,
			// then the user is refreshed.
			dataStore.addRemoveRoleToUser(roleNames, userName);
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("RolesUpdated",
					new Object[] { userName, String.join(",", roleNames) }), "updated");
			refreshAppUserPermissions(userName);
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "addRoleToUser", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("RolesUpdated",
					new Object[] { userName, String.join(",", roleNames) }), "updated", e);
			throw e;
		}

	}

	@Override
	public void addRemoveRoleFromGroup(String[] roleNames, String groupName) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "addRoleToUser");
		try {
			// The members are read before the roles change so each can be refreshed after it; an
			// unknown group gives no users to refresh.
			Collection<String> users =getGroupUsers(groupName);

			dataStore.addRemoveRoleFromGroup(roleNames, groupName);
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("RolesUpdated",
					new Object[] { groupName, String.join(",", roleNames) }), "updated");
			refreshAppUserPermissions(users);
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "addRoleToUser", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("RolesUpdated",
					new Object[] { groupName, String.join(",", roleNames) }), "updated", e);
			throw e;
		}

	}

	@Override
	public void removeSKLMUserRoles(String name) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "removeSKLMUserRoles");
		try {
			// The store removes the user's roles; the user is then refreshed so the removal takes
			// effect.
			dataStore.removeSKLMUserRoles(name);
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("UserRemoved", new Object[] { name }),
					"removed");
			refreshAppUserPermissions(name);
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "removeSKLMUserRoles", e);
			writeAuditAuthzFailEvent(auditMessagesLabel.getFormattedString("UserRemoved", new Object[] { name }),
					"removed", e);
			throw e;
		}

	}

	@Override
	public KLMAppRoleDetails getRolesAssociations(String name) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getRolesAssociations");
		try {
			// Same description rule as the role setDescription overloads, written inline because
			// KLMAppRoleDetails has no overload here.
			KLMAppRoleDetails ret =  dataStore.getRolesAssociations(name);
			try {
				ret.setDescription(roleDescriptionLabel.getString(ret.getName()));
			} catch (MissingResourceException ex) {
				ret.setDescription(roleDescriptionLabel.getFormattedString("CustomRole",
						new Object[] { ret.getName() }));
			}
			return ret;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getRolesAssociations", e);
			throw e;
		}
	}

	/**
	 * Records only when audit exists and "authorization"/"success" auditing is on; a null message
	 * becomes an empty string, and the caller id comes from APIUtil.
	 */
	public void writeAuditAuthzSuccessEvent(String message, String authzType) {
		if (audit == null)
			return;
		try {
			if (message == null)
				message = "";
			if (audit.isOn("authorization", "success")) {
				AuthzMgmt_Event event = new AuthzMgmt_Event(this, authzType, APIUtil.getCallerId(), true);
				event.setAuditMsg(message);
				audit.record(event);
			}

		} catch (KLMException e) {
			// Audit errors are traced and swallowed, so a logging problem never changes the result
			// of the operation being audited.
			debug.trace("klmapi", CLASS_NAME, "auditSuccess",
					"Error logging Audit Event: " + e.getMessage(), e);
		}
	}

	/**
	 * Records only when "authorization_terminate"/"failure" auditing is on; the event text is the
	 * exception's message, or null when excpt is null.
	 */
	public void writeAuditAuthzFailEvent(String message, String authzType, Exception excpt) {
		if (audit == null)
			return;
		try {
			if (audit.isOn("authorization_terminate", "failure")) {
				AuthzMgmt_Event event = new AuthzMgmt_Event(this, authzType, APIUtil.getCallerId(), false);
				String msg = excpt != null ? excpt.getMessage() : null;
				event.setAuditMsg(msg);
				audit.record(event);
			}

		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditSuccess",
					"Error logging Audit Event: " + e.getMessage(), e);
		}
	}
	@Override
	public void updateAuthenticationConfiguration(Map configuration) throws KLMException {
		
		// Any non-null "AUTH_TYPE_LDAP" or "AUTH_TYPE_FILE" entry triggers its update; LDAP runs
		// first, both may run in one call, and a map with neither does nothing.
		if(configuration.get("AUTH_TYPE_LDAP") != null) {
			updateAuthenticationConfigurationLDAP(configuration);
		}
		
		if(configuration.get("AUTH_TYPE_FILE") != null) {
			updateAuthenticationConfigurationFile(configuration);
		}


		
	}
	public void updateAuthenticationConfigurationFile(Map configuration) throws KLMException {
		final String METHOD_NAME = "updateAuthenticationConfiguration()";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
		try {

			LibertyServerUtil libertyServerUtil =  new LibertyServerUtil();
			// The raw map is turned into a string map by LibertyServerUtil before any comparison
			// is made.
			HashMap<String, String> inputJson = libertyServerUtil.getParametersHashMapNullIfEmpty(configuration);
			
			//Load existing configuration property
			Map<String, String> configuredProperties = getAuthenticationConfigProperties();
			
			boolean updateServerxml = false;
			
			// Users and the registry in server.xml are changed only when some file property
			// differs from the current settings; the success audit is written either way.
			if(libertyServerUtil.ifAnyFilePropertyChanged(configuredProperties, inputJson)) {
				updateFileBasedAuth(configuredProperties, inputJson, libertyServerUtil);
				updateServerxml = true;
			}
			
			if(updateServerxml) {
				libertyServerUtil.updateServerxml();				
			}
			
			//write audit entry
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("AuthSourceUpdated", 
					new Object[] { libertyServerUtil.getChangedPropertiesForAudit(configuredProperties,inputJson) }), 
					"removed");
			
		} catch (KLMException e) {
			
			// Trace first, then build the audit text from the raw input map.
			debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME, e);

			// Convert Map as String
			StringBuilder mapAsString = new StringBuilder("");
			for (Object key : configuration.keySet()) {
				// Any key containing "PASS" has its value masked, so password values never reach
				// the audit text.
				if(key.toString().contains("PASS"))
					mapAsString.append(key + "=" + "******" + " , ");
				else
					mapAsString.append(key + "=" + configuration.get(key) + " , ");
				
			}
			// Removes the comma of the trailing " , ": "A=1 , B=****** , " becomes "A=1 , B=******
			// ", leaving two trailing spaces.
			mapAsString.deleteCharAt(mapAsString.length()-2);
			
			writeAuditAuthzFailEvent(
					auditMessagesLabel.getFormattedString("AuthSourceUpdated", new Object[] { mapAsString.toString() }),
					"removed", e);
			throw e;
		}
		
	}
	
	public void updateAuthenticationConfigurationLDAP(Map configuration) throws KLMException {
		final String METHOD_NAME = "updateAuthenticationConfiguration()";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
		
		try {
			
			LibertyServerUtil libertyServerUtil =  new LibertyServerUtil();
			// Converted the same way as in the file update, so both paths compare like values.
			HashMap<String, String> inputJson = libertyServerUtil.getParametersHashMapNullIfEmpty(configuration);
			
			// if bind Dn is empty or null, bind password must also be null.
			String bindDN = inputJson.get("LDAP_BIND_DN");
			// A blank or missing bind DN forces the bind password to null, so a password is never
			// stored without a DN.
			if(bindDN == null || bindDN.isEmpty()) {
				inputJson.put("LDAP_BIND_PASSWD", null);
			}
			
			
			//Load existing configuration property
			Map<String, String> configuredProperties = getAuthenticationConfigProperties();
			
			//If LDAP auth changed from true to false remove roles for all none file users
			
			if("false".equalsIgnoreCase(inputJson.get("AUTH_TYPE_LDAP").trim()) && !(configuredProperties.get("LDAP_SKLMADMIN_USERNAME")+"").isEmpty()) {
				// Turning LDAP off while an LDAP admin name is stored revokes admin roles from
				// every stored user who is not in the file registry.
				List<String> fileusers = libertyServerUtil.getAllFileUsers(); 
				List<String> sklmUsers = dataStore.getUsersList();
				for(String user : sklmUsers ) {
					if(!fileusers.contains(user)) {
						dataStore.removeSKLMUserAdminRoles(user);
					}
				}
			}
			
			boolean ldapConfigChanged = false;
			// The admin-name change is found apart from the LDAP settings, so it can be applied on
			// its own.
			boolean ldapAdminUserChanged = libertyServerUtil.ifLDAPAdminChanged(configuredProperties,inputJson);
			
			// When this check is true, LDAP setting changes are not looked at, and only an
			// admin-name change can lead to an update.
			if(libertyServerUtil.isCustomisedLDAPConfigurationNonStatic()) {
				ldapConfigChanged = false;
			} else {
				ldapConfigChanged = libertyServerUtil.ifAnyLDAPPropertyChanged(configuredProperties, inputJson);
			}
			
			
			// With nothing changed, the method returns before any server.xml write or success
			// audit.
			if(!ldapConfigChanged && !ldapAdminUserChanged) {
				debug.exit("server", CLASS_NAME, METHOD_NAME); 
				return;
			}
			
			boolean updateServerxml = false;
			
			if(ldapConfigChanged || ldapAdminUserChanged) {
				// Both flags are passed on so that updateLDAPBasedAuth can apply the admin change
				// and the settings change each on its own.
				updateLDAPBasedAuth(configuredProperties, inputJson, libertyServerUtil, ldapConfigChanged, ldapAdminUserChanged);
				updateServerxml = true;
			}
			
			if(updateServerxml) {
				libertyServerUtil.updateServerxml();				
			}
			
			//write audit entry
			writeAuditAuthzSuccessEvent(auditMessagesLabel.getFormattedString("AuthSourceUpdated", 
					new Object[] { libertyServerUtil.getChangedPropertiesForAudit(configuredProperties,inputJson) }), 
					"removed");
			
		} catch (KLMException e) {
			
			debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME, e);

			// Convert Map as String
			StringBuilder mapAsString = new StringBuilder("");
			for (Object key : configuration.keySet()) {
				if(key.toString().contains("PASS"))
					mapAsString.append(key + "=" + "******" + " , ");
				else
					mapAsString.append(key + "=" + configuration.get(key) + " , ");
				
			}
			mapAsString.deleteCharAt(mapAsString.length()-2);
			
			writeAuditAuthzFailEvent(
					auditMessagesLabel.getFormattedString("AuthSourceUpdated", new Object[] { mapAsString.toString() }),
					"removed", e);
			throw e;
		}
		
	}

	@Override
	public HashMap<String, String> getAuthenticationConfigProperties() throws KLMException {
		final String METHOD_NAME = "getAuthenticationConfigProperties()";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
		try {
			// The file settings are loaded first and the LDAP settings after, into one map.
			LibertyServerUtil libertyServerUtil = new LibertyServerUtil();
			HashMap<String, String> configSet = new HashMap<String, String>();
			
			libertyServerUtil.loadFileConfiguration(configSet);
			libertyServerUtil.loadLDAPConfiguration(configSet);
			
			// The stored LDAP admin name goes under "LDAP_SKLMADMIN_USERNAME" and replaces any
			// value that the loaders put there.
			String LDAPAdminUserName = dataStore.getAdminUserName("LDAP");
			configSet.put("LDAP_SKLMADMIN_USERNAME", LDAPAdminUserName);
			
			return configSet;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME, e);
			throw e;
		}
	}
	
	/*
	 * ldapConfigChanged determines whether the LDAP configuration changed
	 * LDAPUserChanged determines whether LDAP Admin User Name changed or not
	 */
	
	private void updateLDAPBasedAuth(
			Map<String, String> configuredProperties, Map<String, String> newProperties, LibertyServerUtil libertyServerUtil,
			boolean ldapConfigChanged, boolean LDAPUserChanged) throws KLMException {
		
		// The new admin name is lowercased before it is compared with the stored name and before
		// it is stored.
		boolean isLDAPbasedAuthConfigured = "true".equalsIgnoreCase(newProperties.get("AUTH_TYPE_LDAP"));
		String newLDAPSklmAdmin = newProperties.get("LDAP_SKLMADMIN_USERNAME");
		if(newLDAPSklmAdmin != null) {
			newLDAPSklmAdmin = newLDAPSklmAdmin.toLowerCase();	
		}
		boolean isAlreadyLDAPbasedAuthConfigured = "true".equalsIgnoreCase(configuredProperties.get("AUTH_TYPE_LDAP"));
		String alreadyConfiguredLDAPSklmAdmin = configuredProperties.get("LDAP_SKLMADMIN_USERNAME");
		
		if(LDAPUserChanged) {
			//update LDAP_SKLMADMIN_USERNAME First if changes is there
			if(isLDAPbasedAuthConfigured && newLDAPSklmAdmin != null && !TKLMUtil.compareEquals(newLDAPSklmAdmin,alreadyConfiguredLDAPSklmAdmin)) {
				if(alreadyConfiguredLDAPSklmAdmin != null) {
					//rename
					dataStore.updateAppUserName(newLDAPSklmAdmin, alreadyConfiguredLDAPSklmAdmin, "LDAP");
				} else {
					//adding Admin Role
					dataStore.addAppAdminUser(newLDAPSklmAdmin,"LDAP");
				}
			}
			
			//if the LDAP sklm admin was removed, remove the old LDAP sklm admin roles
			if(isLDAPbasedAuthConfigured && newLDAPSklmAdmin == null && alreadyConfiguredLDAPSklmAdmin != null) {
				dataStore.removeSKLMUserAdminRoles(alreadyConfiguredLDAPSklmAdmin);
			}
		}
		
		// Without a settings change, server.xml is left alone once the admin handling is done.
		if(!ldapConfigChanged) return;
		
		//add new LDAP configuration in server.xml if LDAP auth is enabled
		if(isLDAPbasedAuthConfigured) {
			// Enabled LDAP writes the new settings to server.xml, whether it was on before or not.
			libertyServerUtil.updateLDAPConfiguration(newProperties);
		}

		//LDAP auth disabled: remove LDAP configuration from server.xml and roles of non file users
		if(!isLDAPbasedAuthConfigured && isAlreadyLDAPbasedAuthConfigured) {
			// On switching LDAP off, its section leaves server.xml and every stored user who is
			// not in the file registry loses admin roles.
			libertyServerUtil.removeLdapConfigFromServerxml();
			List<String> fileusers = libertyServerUtil.getAllFileUsers(); 
			List<String> sklmUsers = dataStore.getUsersList();
			for(String user : sklmUsers ) {
				if(!fileusers.contains(user)) {
					dataStore.removeSKLMUserAdminRoles(user);
				}
			}
		}
	}
	
	private void updateFileBasedAuth(
			Map<String, String> configuredProperties, Map<String, String> newProperties, LibertyServerUtil libertyServerUtil) throws KLMException {
		
		// As for LDAP, the admin name is lowercased; the password is passed on as given.
		boolean isFilebasedAuthConfigured = "true".equalsIgnoreCase(newProperties.get("AUTH_TYPE_FILE"));
		String newFileSklmAdmin = newProperties.get("SKLMADMIN_USERNAME");
		if(newFileSklmAdmin != null) {
			newFileSklmAdmin = newFileSklmAdmin.toLowerCase();	
		}
		String newFileSklmAdminPassword = newProperties.get("SKLMADMIN_PASSWORD");
		boolean isAlreadyFilebasedAuthConfigured = "true".equalsIgnoreCase(configuredProperties.get("AUTH_TYPE_FILE"));
		String alreadyConfiguredFileSklmAdmin = configuredProperties.get("SKLMADMIN_USERNAME");
	
		//file auth not configured yet: remove roles of any old file sklm admin
		if(!isAlreadyFilebasedAuthConfigured) {
			// If file auth was off before, any admin recorded under "FILE" loses admin roles
			// first, so an admin from an earlier setup does not carry over.
			String oldSKLMAdminIfExists = dataStore.getAdminUserName("FILE");
			if(oldSKLMAdminIfExists != null && !oldSKLMAdminIfExists.isEmpty()) {
				dataStore.removeSKLMUserAdminRoles(oldSKLMAdminIfExists);
			}
		}
		
		//adding new sklm admin user
		if(isFilebasedAuthConfigured && newFileSklmAdmin != null && //file auth is enabled and new user is provided
				(!TKLMUtil.compareEquals(newFileSklmAdmin,alreadyConfiguredFileSklmAdmin) //new user is being added
						|| (newProperties.get("SKLMADMIN_PASSWORD") != null && !newProperties.get("SKLMADMIN_PASSWORD").isEmpty()))) { //password is being updated
			
			// The block runs only with file auth on, a name given, and either a new name or a
			// non-empty password: the same name "admin" with an empty password changes nothing,
			// while a new password with the same name rewrites the user in place.
			if(alreadyConfiguredFileSklmAdmin != null) {
				//replace user name and password
				libertyServerUtil.replaceUserInServerxml(alreadyConfiguredFileSklmAdmin, newFileSklmAdmin,newFileSklmAdminPassword);
				// The server.xml user and the stored name change together, so the registry and the
				// data store stay in step.
				dataStore.updateAppUserName(newFileSklmAdmin, alreadyConfiguredFileSklmAdmin,"FILE");
			} else {
				libertyServerUtil.addUserToServerxml(newFileSklmAdmin,newFileSklmAdminPassword);
				dataStore.addAppAdminUser(newFileSklmAdmin,"FILE");
			}
		}
		
		// Turning file auth on without an admin name is rejected with status 400, after the
		// cleanup above has already run.
		if(isFilebasedAuthConfigured && newFileSklmAdmin == null) {
			throw new KLMException("CTGKM6053E", new Object[] { "LDAP_HOST" }, 400);
		}
		
		//file auth disabled: remove roles of file users
		if(!isFilebasedAuthConfigured && isAlreadyFilebasedAuthConfigured) {
			// On switching file auth off, stored users who are also file-registry users lose admin
			// roles, and then the basic registry is taken out of server.xml.
			List<String> fileusers = libertyServerUtil.getAllFileUsers(); 
			List<String> sklmUsers = dataStore.getUsersList();
			for(String user : sklmUsers ) {
				if(fileusers.contains(user)) {
					dataStore.removeSKLMUserAdminRoles(user);
				}
			}
			
			//remove basicregistry from server.xml
			libertyServerUtil.removeBasicRegistryFromServerxml();
		}
		
	}



}
