// Stand-in for the application server's user registry: the users and groups the server
// authenticates against.
package com.ibm.websphere.security;

import java.rmi.RemoteException;
import java.util.List;

public interface UserRegistry {

	boolean isValidUser(String userSecurityName) throws CustomRegistryException, RemoteException;

	String getUserDisplayName(String userSecurityName) throws CustomRegistryException, RemoteException;

	String getUniqueUserId(String userSecurityName) throws CustomRegistryException, RemoteException;

	String getUserSecurityName(String uniqueUserId) throws CustomRegistryException, RemoteException;

	/** Users whose names match the pattern, at most limit of them (0: no limit). */
	Result getUsers(String pattern, int limit) throws CustomRegistryException, RemoteException;

	List getGroupsForUser(String userSecurityName) throws CustomRegistryException, RemoteException;

	Result getUsersForGroup(String groupSecurityName, int limit) throws CustomRegistryException, RemoteException;
}
