/*
 * Exposes authorization queries for the MBean layer by forwarding each call to the
 * AuthorizationService obtained from ServiceFactory at construction, passing null as the first
 * argument of every call.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.Collection;

public class AuthorizationServiceMBeanHelper {

    private static KMSDebug debug = KMSDebug.getDebug();
    private AuthorizationService authService;

    public AuthorizationServiceMBeanHelper() throws KLMException {
        final String METHOD_NAME = "AuthorizationServiceMBeanImpl constructor";
        final String CLASS_NAME = "AuthorizationServiceMBeanImpl";

        debug.entry("klmmbean", CLASS_NAME, METHOD_NAME);

        // The service is fetched once and reused by all getters, and a KLMException here fails
        // construction.
        authService = ServiceFactory.getAuthorizationService();

        debug.exit("klmmbean", CLASS_NAME, METHOD_NAME + " this is " + this.toString());
    }

    public Collection getPermissions() throws KLMAuthorizationException {
        return authService.getPermissions(null);
    }

    /**
     * deviceType is forwarded unchanged, so any checking of it is left to the service.
     */
    public KLMPermission getPermission(String deviceType) throws KLMAuthorizationException {
        return authService.getPermission(null, deviceType);

    }

    public Collection getDeviceTypePermissions() throws KLMAuthorizationException {
        return authService.getDeviceTypePermissions(null);
    }

}
