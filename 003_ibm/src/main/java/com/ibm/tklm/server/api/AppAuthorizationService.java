/*
 * Offers application user, group and role administration by passing every call, with unchanged
 * arguments, to the AppAuthorizationServiceSpi given at construction. Each method returns the
 * provider's result as is and lets its KLMException propagate. All handling of empty names,
 * unknown users, sorting and duplicates is therefore the provider's.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppRoleDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserProfile;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.server.api.spi.AppAuthorizationServiceSpi;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAuthorizationService implements KLMService {
	private AppAuthorizationServiceSpi spi;

	/**
	 * Package-private, so only classes in this package can create the service and choose its
	 * provider.
	 */
	AppAuthorizationService(AppAuthorizationServiceSpi spi) {
		this.spi = spi;
	}

	public HashMap<String,List<String>> getUserRoles() throws KLMException{
		return spi.getUserRoles();
	}
	
	public HashMap<String,List<String>> getGroupRoles() throws KLMException{
		return spi.getGroupRoles();
	}
	
	public HashMap<String,List<String>> getRoleUsers() throws KLMException{
		return spi.getRoleUsers();
	}
	
	public HashMap<String,List<String>> getRolesGroups() throws KLMException{
		return spi.getRolesGroups();
	}
	
	public Collection<KLMAppRole> getAllRoles() throws KLMException{
		return spi.getAllRoles();
	}
	
	/**
	 * Unlike the no-argument getRoleUsers, which returns a map of lists, this overload asks the
	 * provider for the users of one named role.
	 */
	public Collection<String> getRoleUsers(String roleName) throws KLMException{
		return spi.getRoleUsers(roleName);
	}
	
	public List<String> getUsersList() throws KLMException{
		return spi.getUsersList();
	}
	
	/**
	 * partialsearch is passed through untouched; what counts as a partial match is decided by the
	 * provider.
	 */
	public List<Object> getSKLMAuthenticationServiceProvidersUsers(String name, boolean partialsearch) throws KLMException {
		return spi.getSKLMAuthenticationServiceProvidersUsers(name, partialsearch);
	}
	
	public List<KLMAppUserDetails> getUsers(String sort) throws KLMException {
		return spi.getUsers(sort);
	}
	
	public List<KLMNameDescription> getRoles(String sort) throws KLMException {
		return spi.getRoles(sort);
	}
	
	public List<KLMAppUserGroupDetails> getGroups(String sort) throws KLMException {
		return spi.getGroups(sort);
	}
	
	public void createGroup(String name, String description)
			throws KLMException {
		spi.createGroup(name, description);
		
	}
    
	public void updateGroup(String oldName, String name, String description)
			throws KLMException {
		spi.updateGroup(oldName, name, description);
	}
	
	public void deleteGroup(String name)
			throws KLMException {
		spi.deleteGroup(name);
	}
	
	public void createRole(String name) throws KLMException {
		spi.createRole(name);
	}
	
	public void deleteRole(String name) throws KLMException {
		spi.deleteRole(name);
	}
	
	public KLMAppUserGroupProfile getGroupAssociations(String name) throws KLMException {
		return spi.getGroupAssociations(name);
	}
	
	public KLMAppRoleDetails getRolesAssociations(String name) throws KLMException {
		return spi.getRolesAssociations(name);
	}
	
	public KLMAppUserProfile getUserAssociations(String name) throws KLMException {
		return spi.getUserAssociations(name);
	}

	/**
	 * The whole array goes to the provider in one call, so any adding or removing for this user is
	 * done there.
	 */
	public void addRemoveGroupsToUser(String[] groupNames, String userName)
		throws KLMException {
		spi.addRemoveGroupsToUser(groupNames, userName);
	}
	
	public void addRemoveRoleToUser(String[] roleNames, String userName)
			throws KLMException {
		spi.addRemoveRoleToUser(roleNames, userName);
	}

	public void addRemoveRoleFromGroup(String[] roleNames, String groupName)
		throws KLMException {
		spi.addRemoveRoleFromGroup(roleNames, groupName);
	}
	
	public void removeSKLMUserRoles(String name) throws KLMException {
		spi.removeSKLMUserRoles(name);
	}
	
	
	/**
	 * The raw Map reaches the provider without checks at this layer, so key and value types are
	 * whatever the caller put in.
	 */
	public void updateAuthenticationConfiguration(
			Map configuration) 
			throws KLMException {
		spi.updateAuthenticationConfiguration(configuration);
		
	}
	
	
	public Map<String, String> getAuthenticationConfigProperties() throws KLMException {
		return spi.getAuthenticationConfigProperties();
	}
	
}
