/*
 * Wraps a NodeServiceSpi to list, create, update, delete and look up cluster node records, each
 * described as a KMTMultiMasterInstance. Every method forwards its arguments to the SPI unchanged
 * and returns its result directly, with KLMException propagating to the caller.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.server.api.spi.NodeServiceSpi;

import java.util.Collection;
import java.util.List;

public class NodeService {

    private NodeServiceSpi spi;

    /**
     * Public, unlike the multi-master facade's constructor, so any caller holding an SPI can build
     * one; the SPI is stored once and not replaced.
     */
    public NodeService(NodeServiceSpi spi) {
        this.spi = spi;
    }

    public Collection<KMTMultiMasterInstance> listNodes(KLMUserSession userSession) throws KLMException {
        return spi.listNodes(userSession);
    }

    public KMTMultiMasterInstance createNode(KLMUserSession userSession, KMTMultiMasterInstance nodeInstance)
            throws KLMException {
        // The returned instance is whatever the SPI returns, which need not be the same object
        // passed in.
        return spi.createNode(userSession, nodeInstance);
    }
    
    public void updateNode(KLMUserSession userSession, KMTMultiMasterInstance nodeInstance)
            throws KLMException {
        spi.updateNode(userSession, nodeInstance);
    }


    public void deleteNode(KLMUserSession userSession, String instanceId) throws KLMException {
        spi.deleteNode(userSession, instanceId);
    }

    public void deleteAllNodes(KLMUserSession userSession, boolean deleteSelfInstance) throws KLMException {
        // The flag is passed straight to the SPI; this class does not decide which nodes are kept.
        spi.deleteAllNodes(userSession, deleteSelfInstance);
    }

    public KMTMultiMasterInstance getNodeForInstance(KLMUserSession userSession, String instanceID)
            throws KLMException {
        return spi.getNodeForInstance(userSession, instanceID);
    }
        
    public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus(KLMUserSession userSession) throws KLMException {
		return spi.getAllNodesStatus(userSession);
    }

    public KMTMultiMasterInstance getNodeForIPHostname(KLMUserSession userSession, String ipHostname)
            throws KLMException {
        return spi.getNodeForIPHostname(userSession, ipHostname);

    }
}
