/*
 * Declares the service contract for application-level users, groups and roles, extending
 * KLMService. Read methods return role, user and group views, some as maps from a string to a list
 * of strings. Write methods create, rename or delete groups and roles and change memberships by
 * name. Every method may throw KLMException, and the interface holds no state.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppRoleDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserProfile;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.server.api.KLMService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface AppAuthorizationServiceSpi extends KLMService {
	public Collection<KLMAppRole> getAllRoles() throws KLMException;

	/**
	 * The four map-returning getters share one shape, a HashMap from a string to a list of
	 * strings, so callers can read any of them the same way.
	 */
	public HashMap<String, List<String>> getUserRoles() throws KLMException;

	public HashMap<String, List<String>> getGroupRoles() throws KLMException;

	public HashMap<String, List<String>> getRoleUsers() throws KLMException;

	public HashMap<String, List<String>> getRolesGroups() throws KLMException;

	/**
	 * This overload of getRoleUsers narrows the result to one role and returns a Collection
	 * instead of the map.
	 */
	public Collection<String> getRoleUsers(String role) throws KLMException;

	/**
	 * Returns List<Object>, so callers must check element types themselves; the boolean parameter
	 * keeps its name recurrsive as it stands.
	 */
	public List<Object> getSKLMAuthenticationServiceProvidersUsers(
			String group, boolean recurrsive) throws KLMException;

	public List<KLMAppUserDetails> getUsers(String filter)
			throws KLMException;

	public List<String> getUsersList() throws KLMException;
	
	public List<KLMNameDescription> getRoles(String filter)
			throws KLMException;

	public List<KLMAppUserGroupDetails> getGroups(String filter)
			throws KLMException;

	public void createGroup(String groupName, String groupDescription)
			throws KLMException;

	public void updateGroup(String groupName, String groupNewName,
			String groupDescription) throws KLMException;

	public void deleteGroup(String groupName) throws KLMException;

	public void createRole(String roleName) throws KLMException;

	public void deleteRole(String roleName) throws KLMException;

	public KLMAppUserGroupProfile getGroupAssociations(String groupName)
			throws KLMException;

	public KLMAppRoleDetails getRolesAssociations(String roleName)
			throws KLMException;

	public KLMAppUserProfile getUserAssociations(String userName)
			throws KLMException;

	/**
	 * The addRemove methods take an array of names for one target in a single call, not one name
	 * at a time.
	 */
	public void addRemoveGroupsToUser(String[] groupNames, String userName)
			throws KLMException;

	public void addRemoveRoleToUser(String[] roleNames, String userName)
			throws KLMException;

	public void addRemoveRoleFromGroup(String[] roleNames, String groupName)
			throws KLMException;

	public void removeSKLMUserRoles(String user) throws KLMException;

	/**
	 * Takes a raw Map, so the compiler checks neither keys nor values, whereas
	 * getAuthenticationConfigProperties returns a typed Map<String, String>.
	 */
	public void updateAuthenticationConfiguration(Map config)
			throws KLMException;

	public Map<String, String> getAuthenticationConfigProperties()
			throws KLMException;
}
