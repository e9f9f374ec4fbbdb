/*
 * Exposes permission lookups for management: all permissions, one by name, and the device type
 * permissions; the collections are raw, so callers cast their elements.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.vobjects.KLMPermission;

import java.util.Collection;

public interface AuthorizationServiceMBean {

	public Collection getPermissions() throws com.ibm.tklm.common.exception.KLMAuthorizationException;

	public KLMPermission getPermission(String permissionName) throws com.ibm.tklm.common.exception.KLMAuthorizationException;

	public Collection getDeviceTypePermissions() throws com.ibm.tklm.common.exception.KLMAuthorizationException;
}
