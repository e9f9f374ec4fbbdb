package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.AuthorizationServiceSpi;

import java.util.Collection;
import java.util.List;

/**
 * Thin facade that forwards permission queries to the provider. Unlike AppAuthorizationService,
 * its constructor is public.
 */
public class AuthorizationService implements KLMService {
    private AuthorizationServiceSpi spi;
    
    public AuthorizationService(AuthorizationServiceSpi spi) {
	this.spi = spi;
    }
    
    /**
     * Denial is signalled by a thrown KLMAuthorizationException, not a return value. A normal
     * return means the operation is permitted.
     */
    public void checkPermission(KLMUserSession user, KLMOperation operation, KLMResource resource) throws KLMAuthorizationException {
        spi.checkPermission(user, operation, resource);
    }

    public Collection getPermissions(KLMUserSession user) throws KLMAuthorizationException {
        return spi.getPermissions(user);
    }
    
    public com.ibm.tklm.common.vobjects.KLMPermission getPermission(KLMUserSession user, String deviceType) throws KLMAuthorizationException {
    	return spi.getPermission(user, deviceType);
    }
    
    public Collection getDeviceTypePermissions(KLMUserSession user) throws KLMAuthorizationException {
    	return spi.getDeviceTypePermissions(user);
    }
    
    /**
     * Asks the underlying provider whether the given operation on the given uuid
     * is allowed for the user under the given policy.
     * @param user logged in user
     * @param policy policy to evaluate
     * @param operation Operation to be performed
     * @param uuid UUID/key alias for which the operation is to be performed
     * @return true/false  
     * @throws KLMAuthorizationException
     */
    public boolean isInPolicy(KLMUserSession user, String policy, String operation, String uuid) throws KLMAuthorizationException {
    	return spi.isInPolicy(user, policy, operation, uuid);
    }
    
    public Collection<KLMResource> getAccessibleResources(KLMUserSession user, KLMOperation operation) throws KLMAuthorizationException {
        return spi.getAccessibleResources(user, operation);
    }
    
    /**
     * Unlike the other checks, this one declares no checked exception and answers with a boolean.
     */
    public boolean userHasPermission(KLMUserSession user, com.ibm.tklm.common.vobjects.KLMPermission perm)
    {
    	return spi.userHasPermission(user, perm);    	
    }
    
    public List<String> listUsersOfGroup(String role) throws KLMException {
    	return spi.listUsersOfGroup(role);
    }
    
    public List<String> listGroupOfUser(KLMUserSession user)throws KLMException 
    {
    	return spi.listGroupOfUser(user) ;
    }
    
    public void shutdown() throws KLMException {
		spi.shutdown();
	}
}
