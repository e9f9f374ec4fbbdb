/*
 * Declares session-scoped create, read, update and delete of cluster node records held as
 * KMTMultiMasterInstance values. Deletion is keyed by hostname, lookups go by instance name or by
 * IP hostname, and node status comes back as a list of KMTMultiMasterInstanceDetailsStatus.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;

import java.util.Collection;
import java.util.List;

public interface NodeServiceSpi {
	
	public Collection<KMTMultiMasterInstance> listNodes(KLMUserSession userSession) throws KLMException;
	public KMTMultiMasterInstance createNode(KLMUserSession userSession, KMTMultiMasterInstance node) throws KLMException;
	public void updateNode(KLMUserSession userSession, KMTMultiMasterInstance node) throws KLMException;
	public void deleteNode(KLMUserSession userSession, String  hostname) throws KLMException;
	/**
	 * The first parameter is a KLMUserSession despite its name nodeName; the node is found by
	 * instanceName.
	 */
	public KMTMultiMasterInstance getNodeForInstance(KLMUserSession nodeName, String  instanceName) throws KLMException;
	public void deleteAllNodes(KLMUserSession userSession, boolean deleteNodes) throws KLMException;
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus(KLMUserSession userSession) throws KLMException;
	public KMTMultiMasterInstance getNodeForIPHostname(KLMUserSession userSession, String hostname) throws KLMException;
}
