/*
 * Exposes authorization queries for management callers. The constructor looks up the authorization
 * service once and keeps it in a field. Each method then forwards to that service and passes null
 * as the first argument. Entry to and exit from the constructor are traced through the shared
 * debug object. If the service lookup throws KLMException, construction fails and no helper is
 * created.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.Collection;
import java.util.List;

public class AuthorizationServiceMBeanHelper {
    private static KMSDebug debug = KMSDebug.getDebug();
    
    private AuthorizationService authService;
    
    public AuthorizationServiceMBeanHelper() throws KLMException {
      	debug.entry("klmmbean","AuthorizationServiceMBeanImpl","AuthorizationServiceMBeanImpl constructor");
      
        authService = ServiceFactory.getAuthorizationService();
        
        debug.exit("klmmbean","AuthorizationServiceMBeanImpl","AuthorizationServiceMBeanImpl constructor this is " + this.toString());
    }
    
	public Collection getPermissions() throws KLMAuthorizationException {
        return authService.getPermissions(null);
    }
    
    public KLMPermission getPermission(String type) throws KLMAuthorizationException {
        return authService.getPermission(null, type);
    }
    
    public Collection getDeviceTypePermissions() throws KLMAuthorizationException {
        return authService.getDeviceTypePermissions(null);
    }
    

    /**
     * Declares the broader KLMException, unlike the other methods here, which declare
     * KLMAuthorizationException.
     */
    public List<String> listGroupOfUser() throws KLMException{
        return authService.listGroupOfUser(null);
    }
}
