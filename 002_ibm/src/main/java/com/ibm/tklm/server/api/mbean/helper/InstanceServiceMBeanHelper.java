/*
 * Gives the management-bean layer the current instance details by delegating to an instance
 * service obtained once when the helper is built.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.api.InstanceServiceLocal;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

public class InstanceServiceMBeanHelper {
	
    private InstanceServiceLocal instanceService = null;
	
    public InstanceServiceMBeanHelper() throws KLMException {
    	    
		// Obtained from APIUtil rather than ServiceFactory.
		instanceService = APIUtil.getInstanceService();
	}
    
    public SKLMInstance getSKLMInstance() throws KLMException {
        // The null is cast to KLMUserSession to select that parameter type.
        return instanceService.getSKLMInstance((KLMUserSession)null); 
    }
}
