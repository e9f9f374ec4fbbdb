/*
 * Forwards key server status requests to a KeyServerService fetched from ServiceFactory when the
 * helper is created; getKeyServerStatus passes null for both of its arguments, while
 * getKeyServerStatusForUI takes none.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.server.api.KeyServerService;
import com.ibm.tklm.server.api.ServiceFactory;

/** 
 * Delegates key server status queries to the KeyServerService.
 */

public class KeyServerServiceMBeanHelper {
	
	private KeyServerService service = ServiceFactory.getKeyServerService();

	public KeyServerServiceMBeanHelper() throws KLMException {
	}

	public TklmKeyServerStatus getKeyServerStatus() throws KLMException {
		return service.getKeyServerStatus(null, null); 
	}
	
	public TklmKeyServerStatus getKeyServerStatusForUI() throws KLMException {
		return service.getKeyServerStatusForUI(); 
	}
	
}
