/*
 * Declares the authorization operations a provider supplies. They cover an operation-and-resource
 * check, permission lookups for a session, a policy-membership test, a resource listing per
 * operation, a boolean permission test and a group-to-users lookup. Every method except the group
 * lookup takes the caller's KLMUserSession, and every method except the boolean test declares a
 * checked exception.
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

public abstract class AuthorizationServiceSpi {

	/**
	 * Returns nothing, so a denial can only be reported through the declared
	 * KLMAuthorizationException.
	 */
	public abstract void checkPermission(KLMUserSession session, KLMOperation op, KLMResource res) throws KLMAuthorizationException;

	public abstract Collection getPermissions(KLMUserSession session) throws KLMAuthorizationException;

	public abstract KLMPermission getPermission(KLMUserSession session, String permName) throws KLMAuthorizationException;

	public abstract Collection getDeviceTypePermissions(KLMUserSession session) throws KLMAuthorizationException;

	public abstract boolean isInPolicy(KLMUserSession session, String policyType, String resourceType, String wwn) throws KLMAuthorizationException;

	public abstract Collection<KLMResource> getAccessibleResources(KLMUserSession session, KLMOperation op) throws KLMAuthorizationException;

	/**
	 * Declares no checked exception, so callers read a boolean instead of catching
	 * KLMAuthorizationException.
	 */
	public abstract boolean userHasPermission(KLMUserSession session, KLMPermission perm);
	
	public abstract List<String> listUsersOfGroup(String group) throws KLMException;
}
