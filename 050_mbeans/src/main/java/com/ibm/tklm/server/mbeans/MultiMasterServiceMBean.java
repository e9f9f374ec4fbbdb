/*
 * Declares multi-master operations: updating configuration from a file path, returning an int, and
 * looking up an instance by key label or host name.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

public interface MultiMasterServiceMBean {
	public static final String ID = "MultiMasterServiceMBeanId";
	
	int updateMultiMasterConfigFile(String filePath) throws KLMException;

	KMTMultiMasterInstance lookup(String keyLabel) throws KLMException;

	KMTMultiMasterInstance lookupForHostName(String hostName) throws KLMException;
	
}
