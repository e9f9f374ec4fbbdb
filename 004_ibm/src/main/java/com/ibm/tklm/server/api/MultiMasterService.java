/*
 * Exposes the multi-master cluster operations of the KLMService contract through a thin facade
 * that forwards every call to a MultiMasterServiceSpi held in one field. No method adds logic:
 * arguments reach the SPI exactly as given, results come back unchanged, and any KLMException the
 * SPI throws propagates to the caller. Instances are built inside this package, for example by
 * MultiMasterServiceBean, which loads the SPI implementation reflectively and wraps it here. Any
 * ordering between operations, such as HADR setup versus agent restarts, is left to the SPI and
 * its callers.
 */
package com.ibm.tklm.server.api;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MultiMasterService implements KLMService {

    /**
     * Set once by the constructor and never reassigned here, so every method talks to the same SPI
     * object for the life of this facade; a null SPI would only surface as a NullPointerException
     * on the first call.
     */
    private MultiMasterServiceSpi spi;

    /**
     * Package-private, so only code in com.ibm.tklm.server.api can create the facade; callers
     * elsewhere obtain it from such code.
     */
    MultiMasterService(MultiMasterServiceSpi aSpi) {
        spi = aSpi;
    }

    @Override
    public Properties agentStatus(KLMUserSession aUserSession) throws KLMException {
        // Returns the Properties object produced by the SPI as is; no copy is made here, so
        // changes by the caller affect that same object.
        return spi.getAgentStatus(aUserSession);
    }

    @Override
    public int updateMultiMasterConfigFile(KLMUserSession aUserSession, String aMultiMasterInstance)
            throws KLMException {
        // The int status is passed through untouched; its meaning is defined by the SPI
        // implementation, not by this class.
        return spi.updateMultiMasterConfigFile(aUserSession, aMultiMasterInstance);
    }

    @Override
    public KMTMultiMasterInstance lookup(KLMUserSession aUserSession, String instanceId) throws KLMException {
        // A null or unknown instance id is not checked here; whatever the SPI does with it, a
        // return value or an exception, reaches the caller directly.
        return spi.lookup(aUserSession, instanceId);
    }

    @Override
    public List<KMTMultiMasterInstance> getInstancesForCluster(KLMUserSession aUserSession, String clusterName)
            throws KLMException {
        return spi.getInstancesForCluster(aUserSession, clusterName);
    }

    @Override
    public int startAgentService(KLMUserSession aUserSession) throws KLMException {
        // The single-node start and stop return an int status, while the list versions below
        // return nothing and report failure only through KLMException.
        return spi.startAgentService(aUserSession);
    }

    @Override
    public int stopAgentService(KLMUserSession aUserSession) throws KLMException {
        return spi.stopAgentService(aUserSession);
    }

    @Override
    public void startAgentServices(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances)
            throws KLMException {
        // The instance list goes to the SPI as given, so the implementation decides how an empty
        // or null list is handled or rejected.
        spi.startAgentServices(aUserSession, instances);

    }

    @Override
    public void stopAgentServices(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances)
            throws KLMException {
        spi.stopAgentServices(aUserSession, instances);

    }

    @Override
    public boolean isMultiMasterConfigured(KLMUserSession userSession, String clustername) throws KLMException {
        return spi.isMultiMasterConfigured(userSession, clustername);
    }

    @Override
    public void populateNodeDetailsinPrimary(KLMUserSession aUserSession, String status,
            List<KMTMultiMasterInstance> instances) throws KLMException {
        spi.populateNodeDetailsinPrimary(aUserSession, status, instances);

    }

    @Override
    public int updateAgentConfigPropertiesFile(List<KMTMultiMasterInstance> instances) throws KLMException {
        // One of only two operations here that take no user session; the other is
        // getClusterInstancesHADRStatus.
        return spi.updateAgentConfigPropertiesFile(instances);
    }

    @Override
    public void reconfigureAllAgents(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances)
            throws KLMException {
        spi.reconfigureAllAgents(aUserSession, instances);
    }

    @Override
    public void setMultiMasterProgress(KLMUserSession aUserSession, List<KMTMultiMasterInstance> aInstanceList,
            String status) throws KLMException {
        spi.setMultiMasterProgress(aUserSession, aInstanceList, status);
    }

    @Override
    public KMTMultiMasterInstance getMyNodeInstance(KLMUserSession aUserSession) throws KLMException {
        return spi.getMyNodeInstance(aUserSession);
    }

    @Override
    public KMTMultiMasterInstance getRemoteNodeInstance(KLMUserSession aUserSession, String status,
            KMTMultiMasterInstance miInstance) throws KLMException {
        return spi.getRemoteNodeInstance(aUserSession, status, miInstance);
    }

    @Override
    public List<KMTMultiMasterInstance> getPopulatedInstances(KLMUserSession aUserSession,
            List<KMTMultiMasterInstance> instances) throws KLMException {
        return spi.getPopulatedInstances(aUserSession, instances);
    }

    @Override
    public void setupHADR(KLMUserSession aUserSession, KMTMultiMasterInstance primaryInstance,
            List<KMTMultiMasterInstance> instances, List<KMTMultiMasterInstance> newInstances) throws KLMException {
        // Passes the chosen primary, the existing instance list and the list of newly added
        // instances without merging or de-duplicating them.
        spi.setupHADR(aUserSession, primaryInstance, instances, newInstances);
    }

    @Override
    public void updateWASCfg(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances,
            List<KMTMultiMasterInstance> instances1) throws KLMException {
        // Two overloads share this name: this one takes two lists, the next one a single instance,
        // a list and a second instance; Java picks between them by argument types at compile time.
        spi.updateWASCfg(aUserSession, instances, instances1);

    }

    @Override
    public void updateWASCfg(KLMUserSession aUserSession, KMTMultiMasterInstance instance,
            List<KMTMultiMasterInstance> instances, KMTMultiMasterInstance instance1) throws KLMException {
        spi.updateWASCfg(aUserSession, instance, instances, instance1);
    }

    @Override
    public void updateWASCfgForLocalDB(KLMUserSession aUserSession, KMTMultiMasterInstance instance)
            throws KLMException {
        spi.updateWASCfgForLocalDB(aUserSession, instance);
    }

    @Override
    public void startDB2ResourcesAndSchedulers(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances)
            throws KLMException {
        spi.startDB2ResourcesAndSchedulers(aUserSession, instances);
    }

    @Override
    public void stopDB2ResourcesAndSchedulers(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances)
            throws KLMException {
        spi.stopDB2ResourcesAndSchedulers(aUserSession, instances);
    }

    @Override
    public void restartServers(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances)
            throws KLMException {
        spi.restartServers(aUserSession, instances);
    }

    @Override
    public void setDebugStateOnInstances(KLMUserSession aUserSession, List<KMTMultiMasterInstance> instances,
            String string) throws KLMException {
        spi.setDebugStateOnInstances(aUserSession, instances, string);
    }

    @Override
    public void rollforwardEndOfLogs(KLMUserSession aUserSession, KMTMultiMasterInstance instance)
            throws KLMException {
        spi.rollforwardEndOfLogs(aUserSession, instance);
    }

    @Override
    public void resetDBHADRConfiguration(KLMUserSession aUserSession, KMTMultiMasterInstance primaryInstance,
            List<KMTMultiMasterInstance> updateInstances) throws KLMException {
        spi.resetDBHADRConfiguration(aUserSession, primaryInstance, updateInstances);

    }

    @Override
    public KMTMultiMasterInstance lookupForHostname(KLMUserSession aUserSession, String hostname)
            throws KLMException {
        return spi.lookupForHostname(aUserSession, hostname);
    }

    @Override
    public boolean takeoverHADRService(KLMUserSession aUserSession, String instanceId, int port)
            throws KLMException {
        // The boolean result and the port are forwarded unchanged; no range check on the port
        // happens here.
        return spi.takeoverHADRService(aUserSession, instanceId, port);
    }

    @Override
    public int refreshInstanceStatus(KLMUserSession userSession, String instanceId) throws KLMException {
        return spi.refreshInstanceStatus(userSession, instanceId);
    }

    @Override
    public void setMultiMasterDetailsinConfig(KLMUserSession userSession, List<KMTMultiMasterInstance> populatedInstances, List<KMTMultiMasterInstance> instance) throws KLMException
    {
		// The populated list and the second list are forwarded in this order, so arguments swapped
		// at a call site would not be caught here.
		spi.setMultiMasterDetailsinConfig(userSession, populatedInstances, instance);
    	
    }

	@Override
	public void unsetDb2HadrConfigurations(KLMUserSession userSession, KMTMultiMasterInstance instance) throws KLMException {
		spi.unsetDb2HadrConfigurations(userSession, instance);
	}

	@Override
	public void clearMultiMasterDetailsinConfig(KLMUserSession userSession, KMTMultiMasterInstance populatedInstance) throws KLMException {
		spi.clearMultiMasterDetailsinConfig(userSession, populatedInstance);
	}
	
	@Override
	public void removeServerCertFromSKLMConfig(KLMUserSession userSession, KMTMultiMasterInstance instance) throws KLMException{
		
		spi.removeServerCertFromSKLMConfig(userSession, instance);
	}

	@Override
	public void setupAsIsolatedServer(KLMUserSession userSession) throws KLMException {
		spi.setupAsIsolatedServer(userSession);
	}

	public JSONObject joinBackTheCluster(KLMUserSession userSession) throws KLMException {
		return spi.joinBackTheCluster(userSession);
	}
	
	@Override
	public void updateSKLMConfigForServerCert(KLMUserSession userSession, List<KMTMultiMasterInstance> instances) throws KLMException {
		spi.updateSKLMConfigForServerCert(userSession, instances);		
	}

    @Override
	public List<String> getClusterHADRStatus(KLMUserSession userSession) throws KLMException {
		return spi.getClusterHADRStatus(userSession);
    }

	@Override
	public void restoreInitialBackup(KLMUserSession userSession, KMTMultiMasterInstance instance) throws KLMException {
		spi.restoreInitialBackup(userSession, instance);
	}

	@Override
	public Map<String, String> getClusterInstancesHADRStatus() throws KLMException {		
		// Takes no session at all, so nothing identifying the caller reaches the SPI for this
		// status query.
		return spi.getClusterInstancesHADRStatus();
	}

    @Override
	public void removeCertificateFromAgentTrustStore(KLMUserSession userSession, String instanceId)
			throws KLMException {
		spi.removeCertificateFromAgentTrustStore(userSession, instanceId);		
	}

    @Override
    public List<String> checkPreRequisite(KLMUserSession userSession, KMTMultiMasterInstance instance)
            throws KLMException {
        // Returns the SPI's list of strings unchanged; whether an empty list or null comes back is
        // decided by the implementation.
        return spi.checkPreRequisite(userSession, instance);
    }

}
