/*
 * Forwards multi-master configuration and instance lookups to the MultiMasterServiceLocal returned
 * by APIUtil at construction, passing a null session each time.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterServiceLocal;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

public class MultiMasterServiceMBeanHelper {

	private MultiMasterServiceLocal multiMasterService = null;

	public MultiMasterServiceMBeanHelper() throws KLMException {
		multiMasterService = APIUtil.getMultiMasterService();
	}

	/**
	 * The int result of the config file update is returned unchanged; lookup and lookupForHostName
	 * likewise return the service's instance object as is.
	 */
	public int updateMultiMasterConfigFile(String instanceId) throws KLMException {
		return multiMasterService.updateMultiMasterConfigFile((KLMUserSession) null, instanceId);
	}

	public KMTMultiMasterInstance lookup(String instanceId) throws KLMException {
		return multiMasterService.lookup((KLMUserSession) null, instanceId);
	}
	
	public KMTMultiMasterInstance lookupForHostName(String hostname) throws KLMException {
		return multiMasterService.lookupForHostName((KLMUserSession) null, hostname);
	}
}
