/*
 * Abstract base for authorization providers, with no state and no code of its own. Subclasses
 * answer permission checks for a KLMUserSession against KLMOperation and KLMResource values. They
 * also list permissions and reachable resources, resolve group membership and shut down. Unlike
 * the other service contracts, it does not implement KLMService.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;

import java.util.Collection;
import java.util.List;

/**
 * The raw Collection returned by getPermissions and getDeviceTypePermissions carries no element
 * type, so callers must cast each element; checkPermission signals denial only by throwing, while
 * userHasPermission returns a boolean and declares no exception.
 */
public abstract class AuthorizationServiceSpi {

	/**
	 * 
	 * @param userSession
	 * @param operation
	 *            (Permission value)
	 * @param resource
	 * @throws KLMAuthorizationException
	 */
	public abstract void checkPermission(KLMUserSession userSession,
			KLMOperation operation, KLMResource resource)
			throws KLMAuthorizationException;

	/**
	 * 
	 * @param userSession
	 * @return List of all permissions the user has
	 * @throws KLMAuthorizationException
	 */
	public abstract Collection getPermissions(KLMUserSession userSession)
			throws KLMAuthorizationException;

	/**
	 * 
	 * @param userSession
	 * @param objectName
	 * @return The permission the user has on the named object
	 * @throws KLMAuthorizationException
	 */
	public abstract KLMPermission getPermission(KLMUserSession userSession,
			String objectName) throws KLMAuthorizationException;

	/**
	 * 
	 * @param userSession
	 * @return List of all devicetype permissions the user has
	 * @throws KLMAuthorizationException
	 */
	public abstract Collection getDeviceTypePermissions(
			KLMUserSession userSession) throws KLMAuthorizationException;

	/**
	 * Answers with a boolean; the capitalized String parameter names stand as they are.
	 */
	public abstract boolean isInPolicy(KLMUserSession userSession,
			String OperationRestriction, String ObjectRestrictionName,
			String currentItemKey) throws KLMAuthorizationException;

	/**
	 * 
	 * @param userSession
	 * @param operation
	 * @return List of resources the user can perform the operation on
	 * @throws KLMAuthorizationException
	 */
	public abstract Collection<KLMResource> getAccessibleResources(
			KLMUserSession userSession, KLMOperation operation)
			throws KLMAuthorizationException;

	/**
	 * 
	 * @param usrSession
	 * @param permission
	 * @return UserHasPermission
	 */
	public abstract boolean userHasPermission(KLMUserSession usrSession,
			KLMPermission permission);

	/**
	 * The group lookups throw the broader KLMException instead of the KLMAuthorizationException
	 * used by the permission methods.
	 */
	public abstract List<String> listUsersOfGroup(String groupName)
			throws KLMException;

	/**
	 * Takes a session instead of a name, unlike listUsersOfGroup, which takes a group name.
	 */
	public abstract List<String> listGroupOfUser(KLMUserSession usrSession)
			throws KLMException;

	/**
	 * Declared to throw KLMException, so a failing shutdown reaches the caller.
	 */
	public abstract void shutdown() throws KLMException;
}
