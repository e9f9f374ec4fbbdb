/*
 * Forwards permission queries to a remote service by operation name through the inherited invoke.
 * Each call passes a parameter array and a matching array of type names, then casts the untyped
 * result to the expected type. All callers share one lazily created instance obtained from
 * getInstance.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMPermission;

import java.util.Collection;

public class AuthorizationService extends MBeanClient {
    private static final String SERVICE_NAME = "AuthorizationService";
    private static AuthorizationService client;
    
    private AuthorizationService() throws KLMException {
        super(SERVICE_NAME);
    }
    
    public static AuthorizationService getInstance() throws KLMException {
        // The instance is created on the first call. If the constructor throws, client stays null,
        // so the next call tries again.
        if (client == null)
            client = new AuthorizationService();
        
        return client;
    }
    
    public Collection getPermissions() throws KLMAuthorizationException, KLMException {
        final String opName = "getPermissions";
        final String[] signature = null;
        final Object[] params = null;
        
        return (Collection)invoke(opName, params, signature);
    }
    
    public KLMPermission getPermission(String deviceType) throws KLMAuthorizationException, KLMException {
        final String opName = "getPermission";
        // Each signature entry is a fully qualified type name for the params element in the same
        // position.
        final String[] signature = { "java.lang.String" };
        final Object[] params = { deviceType };
        
        return (KLMPermission)invoke(opName, params, signature);
    }
    
    public Collection getDeviceTypePermissions() throws KLMAuthorizationException, KLMException {
        final String opName = "getDeviceTypePermissions";
        final String[] signature = null;
        final Object[] params = null;
        
        return (Collection)invoke(opName, params, signature);
    }
    
    
}
