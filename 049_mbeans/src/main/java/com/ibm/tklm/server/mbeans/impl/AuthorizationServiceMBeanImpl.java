package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.AuthorizationServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Collection;

/**
 * AuthorizationServiceMBeanImpl
 * 
 *  This MBean is used for retrieving permissions
 */
public class AuthorizationServiceMBeanImpl extends RuntimeCollaborator implements AuthorizationServiceMBean {

	private static KMSDebug debug = KMSDebug.getDebug();
	
	private AuthorizationService authService = null;
	
    /**
     * constructor
     * 
     * @throws KLMException Thrown if the services in the factory cannot
     *  be obtained
     *  
     */
	public AuthorizationServiceMBeanImpl() throws KLMException {

		debug.entry("klmmbean", "AuthorizationServiceMBeanImpl",
				"AuthorizationServiceMBeanImpl constructor");
		
		// The service is fetched once, at construction. If ServiceFactory throws KLMException,
		// MBeansServlet logs it and leaves this MBean inactive.
		this.authService = ServiceFactory.getAuthorizationService();
		
		debug.exit("klmmbean", "AuthorizationServiceMBeanImpl",
				"AuthorizationServiceMBeanImpl constructor this is " + this.toString());
		
	}
	
	/**
	 * Retrieves all permissions.
	 * 
	 * @return A collection of KLMPermission objects
	 * 
	 * @throws KLMAuthorizationException Thrown if user is not authorized to
	 * retrieve the permissions.
	 */
	public Collection getPermissions() throws com.ibm.tklm.common.exception.KLMAuthorizationException {
		// A null user session is passed here, as in every method of this class.
		return this.authService.getPermissions(null);
	}
	
	/**
	 * Retrieves a specific permission.
	 * 
	 * @param permissionName Permission name
	 * 
	 * @return A KLMPermission object for the specified permission
	 * 
	 * @throws KLMAuthorizationException Thrown if user is not authorized to
	 * retrieve the permission.
	 */
	public KLMPermission getPermission(String permissionName) throws com.ibm.tklm.common.exception.KLMAuthorizationException {
		return this.authService.getPermission(null, permissionName);
	}
	
	/**
	 * Retrieves all device type permissions.
	 * 
	 * @return A collection of KLMPermission objects
	 * 
	 * @throws KLMAuthorizationException Thrown if user is not authorized to
	 * retrieve the permissions.
	 */
	public Collection getDeviceTypePermissions() throws com.ibm.tklm.common.exception.KLMAuthorizationException {
		return this.authService.getDeviceTypePermissions(null);
	}
}
