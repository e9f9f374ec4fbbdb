package com.ibm.tklm.server.api;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Facade over MultiMasterServiceSpi. Every method forwards its arguments unchanged and returns the
 * provider's result as is, including int status codes and null values. Exceptions propagate
 * without being caught or wrapped.
 */
public class MultiMasterService implements KLMService {

	private MultiMasterServiceSpi spi;
	
	/**
     * MultiMaster Service
	 * <p>
	 * Delegates to the service provider implementation passed in via the spi argument.
	 * </p>
	 */
	MultiMasterService(MultiMasterServiceSpi spi)
	{
		this.spi = spi;
	}
	
	/**
	 * Returns the status for MultiMaster Agent
	 */
	 public Properties agentStatus(KLMUserSession user) throws KLMException {
		 return spi.getAgentStatus(user);
	 }
	 
	 /**
	  * Update the MultiMaster Agent config file for the given instance
	  * @param instanceId
	  * @return
	  * @throws KLMException
	  */
	 public int updateMultiMasterConfigFile(KLMUserSession user, String instanceId) throws KLMException {
		 return spi.updateMultiMasterConfigFile(user, instanceId);
	 }
	 
	 /**
	  * Looks up the details of the MultiMaster server
	  * @param givenip
	  * @return
	  * @throws KLMException
	  */
	public KMTMultiMasterInstance lookup(KLMUserSession user, String givenip) throws KLMException {
		return spi.lookup(user, givenip);
	}
	
	/**
	 * Gets list of instances from the clustername
	 * @param clustername
	 * @return
	 * @throws KLMException
	 */
	public List <KMTMultiMasterInstance> getInstancesForCluster(KLMUserSession user, String clustername) throws KLMException {
		return spi.getInstancesForCluster(user, clustername);
	}
	
	 /**
	  * Start the MultiMaster agent
	  * @return
	  * @throws KLMException
	  */
	 public int startAgentService(KLMUserSession user) throws KLMException {
		 return spi.startAgentService(user);
	 }
	 
	 /** 
	  * Stop the MultiMaster agent
	  * @return
	  * @throws KLMException
	  */
	 public int stopAgentService(KLMUserSession user) throws KLMException {
		 return spi.stopAgentService(user);
	 }
	 
	 public void startAgentServices(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		 spi.startAgentServices(user, instances);
	 }
	 
	 
	 public void stopAgentServices(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		 spi.stopAgentServices(user, instances);
	 }
	 
	 /**
	  * Checks if Multi Master is configured
	  * @param clustername
	  * @return
	  * @throws KLMException
	  */
	 public boolean isMultiMasterConfigured(KLMUserSession user, String clustername) throws KLMException {
		 return spi.isMultiMasterConfigured(user, clustername);
	 }
	 
	 /**
	  * Populates the node details into the primary
	  * @param clusterName
	  * @param newInstance
	  * @throws KLMException
	  */
	 public void populateNodeDetailsinPrimary(KLMUserSession user, String clusterName, List<KMTMultiMasterInstance> newInstance) throws KLMException {
		 spi.populateNodeDetailsinPrimary(user, clusterName, newInstance);
	 }
	
	 

	 
	 /**
	  * Unlike most methods here, this one takes no user session, so the provider receives no
	  * caller context.
	  */
	 public int updateAgentConfigPropertiesFile(List<KMTMultiMasterInstance> instances) throws KLMException {
		 return spi.updateAgentConfigPropertiesFile(instances);
	 }

	/**
	 * Reconfigures all the MultiMaster agents
	 * @param instances
	 * @throws KLMException
	 */
	public void reconfigureAllAgents(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		spi.reconfigureAllAgents(user, instances);

	}
	
	/**
	 * The state string is passed through as given. No values are checked here.
	 */
	public void setMultiMasterProgress(KLMUserSession user, List<KMTMultiMasterInstance> instancesIP, String state) throws KLMException {
		spi.setMultiMasterProgress(user,instancesIP, state);

	}
	
	/**
	 * Get this instance instance
	 * @return
	 * @throws KLMException
	 */
	public KMTMultiMasterInstance getMyNodeInstance(KLMUserSession user) throws KLMException {
		return spi.getMyNodeInstance(user);
	}
	
	/**
	 * Get other instances which are not this instance
	 * @param clusterName
	 * @param myInstance
	 * @return
	 * @throws KLMException
	 */
	public KMTMultiMasterInstance getRemoteNodeInstance(KLMUserSession user, String clusterName, KMTMultiMasterInstance myInstance) throws KLMException {
		return spi.getRemoteNodeInstance(user, clusterName, myInstance);
	}
	
	/**
	 * Gets the populated instances
	 * @param selectedInstances
	 * @return
	 * @throws KLMException
	 */
	public List<KMTMultiMasterInstance> getPopulatedInstances(KLMUserSession user, List<KMTMultiMasterInstance> selectedInstances) throws KLMException {
		return spi.getPopulatedInstances(user, selectedInstances);
	}
	
	/**
	 * Sets up the HADR
	 * @param primaryInstance
	 * @param standbyInstances
	 * @param standbyInstancesPopulated
	 * @throws KLMException
	 */
	public void setupHADR(KLMUserSession user, KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances, List<KMTMultiMasterInstance> standbyInstancesPopulated) throws KLMException{
		spi.setupHADR(user, primaryInstance, standbyInstances, standbyInstancesPopulated );
	}


	/**
	 * Synchronize the DB after the cluster merge
	 * @param myInstance
	 * @param newInstances
	 * @throws KLMException
	 */
	public void synchDBAfterClusterMerge(KLMUserSession user, KMTMultiMasterInstance myInstance,  List<KMTMultiMasterInstance> newInstances) throws KLMException {
		spi.synchDBAfterClusterMerge(user, myInstance, newInstances);
	}
	
	/**
	 * Updates the cfg for all the new instances
	 * @param myInstancesMM
	 * @param newInstances
	 * @throws KLMException
	 */
	public void updateWASCfg(KLMUserSession user, List<KMTMultiMasterInstance> myInstancesMM,  List<KMTMultiMasterInstance> newInstances) throws KLMException {
		// This overload takes lists of existing and new instances. The overload below takes a
		// single primary, the standby list and one new instance, and the parameter types alone
		// select between them.
		spi.updateWASCfg(user, myInstancesMM, newInstances);
	}
	
	/**
	 * Updates the cfg for the new instance
	 * @param primary
	 * @param standby
	 * @param newInstances
	 * @throws KLMException
	 */
	public void updateWASCfg(KLMUserSession user, KMTMultiMasterInstance primary, List<KMTMultiMasterInstance> standby, KMTMultiMasterInstance newInstances) throws KLMException {
		spi.updateWASCfg(user, primary, standby, newInstances);
	}

	/**
	 * Updates the cfg file for the local DB
	 * @param remoteInstances
	 * @throws KLMException
	 */
	public void updateWASCfgForLocalDB(KLMUserSession user, KMTMultiMasterInstance remoteInstances) throws KLMException {
		spi.updateWASCfgForLocalDB(user, remoteInstances);
	}
	
	/**
	 * Starts the DB2 resources and schedulers
	 * @param instances
	 * @throws KLMException
	 */
	public void startDB2ResourcesAndSchedulers(KLMUserSession user, List <KMTMultiMasterInstance> instances) throws KLMException{
		spi.startDB2ResourcesAndSchedulers(user, instances);
	}

	/**
	 * Stop the DB2 resources and schedulers
	 * @param instances
	 * @throws KLMException
	 */
	public void stopDB2ResourcesAndSchedulers(KLMUserSession user, List <KMTMultiMasterInstance> instances) throws KLMException{
		spi.stopDB2ResourcesAndSchedulers(user, instances);
	}
	
	/**
	 * Restart server
	 * @param instances
	 * @throws KLMException
	 */
	public void restartServers(KLMUserSession user, List <KMTMultiMasterInstance> instances) throws KLMException{
		spi.restartServers(user, instances);
	}
	
	public void setDebugStateOnInstances(KLMUserSession user, List <KMTMultiMasterInstance> instances, String state) throws KLMException {
		spi.setDebugStateOnInstances(user, instances, state);
	}
	
	/**
	 * Rollforward the end of logs
	 * @param instance
	 * @throws KLMException
	 */
	public void rollforwardEndOfLogs(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {
		spi.rollforwardEndOfLogs(user, instance);
	}
	
	public void resetDBHADRConfiguration(KLMUserSession user, KMTMultiMasterInstance primary, List<KMTMultiMasterInstance> standby) throws KLMException {
		spi.resetDBHADRConfiguration(user, primary, standby);

	}
	
	/**
	 * Looks up the details of the MultiMaster server for hostname
	 *  
	 * @param hostname
	 * @return
	 * @throws KLMException
	 */
	public KMTMultiMasterInstance lookupForHostname(KLMUserSession user, String hostname) throws KLMException {
		return spi.lookupForHostname(user, hostname);
	}
	/**
	 * Takes over the HADR service on the passed hostname
	 * @param hostname
	 * @param agentPort
	 * @return
	 * @throws KLMException
	 */
	public boolean takeoverHADRService(KLMUserSession user, String hostname, int agentPort) throws KLMException{
		return spi.takeoverHADRService(user, hostname, agentPort);
	}
	
	public int refreshInstanceStatus(KLMUserSession user, String hostname) throws KLMException{
		return spi.refreshInstanceStatus(user, hostname);
	}
	
	public void setMultiMasterDetailsinConfig(KLMUserSession user, List <KMTMultiMasterInstance> allInstances, List <KMTMultiMasterInstance> instances) throws KLMException {
		spi.setMultiMasterDetailsinConfig(user, allInstances, instances);
	}
	
	public void unsetDb2HadrConfigurations(KLMUserSession user, KMTMultiMasterInstance myInstance) throws KLMException{
		spi.unsetDb2HadrConfigurations(user, myInstance);
	}
	
	public void clearMultiMasterDetailsinConfig(KLMUserSession user, KMTMultiMasterInstance myInstance) throws KLMException{
		spi.clearMultiMasterDetailsinConfig(user, myInstance);
	}
	
	public void removeServerCertFromSKLMConfig(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {
		spi.removeServerCertFromSKLMConfig(user, instance);
	}
	
	public void removeMultiMasterPropertiesFromSKLMConfig(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {
		spi.removeMultiMasterPropertiesFromSKLMConfig(user, instance);
	}
	
	public void setupAsIsolatedServer(KLMUserSession user) throws KLMException{
		spi.setupAsIsolatedServer(user);
	}
	
	public JSONObject joinBackTheCluster(KLMUserSession user) throws KLMException{
		return spi.joinBackTheCluster(user);
	}
	
	public JSONObject mergeHADRClusters(KLMUserSession user) throws KLMException{
		return spi.mergeHADRClusters(user);
	}
	
	public void updateSKLMConfigForServerCert(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException 
	{
		spi.updateSKLMConfigForServerCert(user, instances);
	}
	
	public String getClusterHADRStatus(KLMUserSession user) throws KLMException{
		return spi.getClusterHADRStatus(user);
	}
	
	public String getSelfHADRRole(KLMUserSession user) throws KLMException{
		return spi.getSelfHADRRole(user);
	}
	
	public void restoreInitialBackup(KLMUserSession user, KMTMultiMasterInstance primary) throws KLMException{
		spi.restoreInitialBackup(user, primary);
	}
	
	/**
	 * No session is passed. The map comes straight from the provider.
	 */
	public Map<String, String> getClusterInstancesHADRStatus()  throws KLMException{
		return spi.getClusterInstancesHADRStatus();
	}
	
	public void removeCertificateFromAgentTrustStore(KLMUserSession user, String instanceId) throws KLMException {
		spi.removeCertificateFromAgentTrustStore(user, instanceId);
	}
	
	public List<String> checkPreRequisite (KLMUserSession user, KMTMultiMasterInstance myInstanceMMMsg) throws KLMException{
		return spi.checkPreRequisite(user, myInstanceMMMsg);
	}
	
	/**
	 * No session is passed. The meaning of type is left entirely to the provider.
	 */
	public List<String> separateInstances(List<KMTMultiMasterInstance> instances, int type) throws KLMException{
		return spi.separateInstances(instances, type);
	}
	
	/**
	 * The int status is forwarded unchanged for every instance in the list.
	 */
	public void updateStatus(KLMUserSession user, List<KMTMultiMasterInstance> myInstancesMM, int status)
			throws KLMException{
		spi.updateStatus(user, myInstancesMM, status);
	}
	
	public void updatePrimaryInstanceInClusterBreak(KLMUserSession user, KMTMultiMasterInstance newPrimary) throws KLMException{
		spi.updatePrimaryInstanceInClusterBreak(user, newPrimary);
	}
	
	public List<KMTMultiMasterInstance> getAllUnreachable (KLMUserSession user, String clusterName) throws KLMException{
		return spi.getAllUnreachable(user, clusterName);
	}

	public String getMMDetailsFromConfig(KLMUserSession user, String ip) throws KLMException{
		return spi.getMMDetailsFromConfig(user, ip);
	}
	
	public int restartCluster(KLMUserSession user, List<KMTMultiMasterInstance> allInstances) throws KLMException{
		return spi.restartCluster(user, allInstances);
	}

	public int stopCluster(KLMUserSession user, List<KMTMultiMasterInstance> allInstances) throws KLMException{
		return spi.stopCluster(user, allInstances);
	}
	
	public int stopServer(KLMUserSession user, List<KMTMultiMasterInstance> allInstances) throws KLMException{
		return spi.stopServer(user, allInstances);
	}

	public List<String> isAgentRunning(KLMUserSession user, List<KMTMultiMasterInstance> allInstances) throws KLMException{
		return spi.isAgentRunning(user, allInstances);
	}
	
	public List<String> isDBRunning(KLMUserSession user, List<KMTMultiMasterInstance> allInstances) throws KLMException{
		return spi.isDBRunning(user, allInstances);
	}

	/**
	 * Both strings are forwarded as given. This class does not check the operation type or
	 * property name.
	 */
	public void updateMaintenanceFlag(KLMUserSession user, List<KMTMultiMasterInstance> allInstances,
			String operationType, String configPropertyName) throws KLMException{
		spi.updateMaintenanceFlag(user, allInstances, operationType,configPropertyName);
	}
	
	/**
	 * The new password is forwarded unchanged and is not kept in this class.
	 */
	public int changeDB2PasswordOnStandalone(KLMUserSession user, String newDBPassword) throws KLMException{
		return spi.changeDB2PasswordOnStandalone(user, newDBPassword);
	}
	
	public int changeDB2PasswordOnMM(KLMUserSession user, String newDBPassword, List<KMTMultiMasterInstance> allInstances) throws KLMException{
		return spi.changeDB2PasswordOnMM(user, newDBPassword, allInstances);
	}

	/**
	 * Start the cluster
	 * @param user
	 * @param allInstances
	 * @return
	 * @throws KLMException
	 */
	public int startCluster(KLMUserSession user, List<KMTMultiMasterInstance> allInstances) throws KLMException{
		return spi.startCluster(user, allInstances);

	}
	
	/**
	 * Starts HADR on the instance
	 * @param user
	 * @param instance
	 * @return
	 * @throws KLMException
	 */
	public int startDB2HADROnSingleInstance(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException{
		return spi.startDB2HADROnSingleInstance(user, instance);
	}
	
	/**
	 * The new database password and the WAS credentials go straight to the provider and are not
	 * kept here.
	 */
	public int runUpdateSKLMDatasourceScript(KLMUserSession user, String newdbpassword, String wasUserName, String wasPassword)
	throws KLMException{
		return spi.runUpdateSKLMDatasourceScript(user, newdbpassword, wasUserName, wasPassword);
	}

	/**
	 * Declares Exception rather than KLMException, so callers must handle any exception type. The
	 * connection passed in is used by the provider and is not closed here.
	 */
	public List<KMTMultiMasterInstance> getAllInstancesFromDB (KLMUserSession user, Connection dbConn, String newDBPassword) throws Exception{
		return spi.getAllInstancesFromDB(user, dbConn, newDBPassword);
	}

	public boolean takeSKLMBackup (KLMUserSession user) throws KLMException{
		return spi.takeSKLMBackup(user);
	}
	
	/**
	 * Returns the cluster name
	 * @return
	 * @throws KLMException
	 */
	public String getClusterName(KLMUserSession user) throws KLMException {
		return spi.getClusterName(user);
    }
	
	/**
	 * Returns the list of instances for this instance's cluster
	 * @param user
	 * @return
	 * @throws KLMException
	 */
	public List <KMTMultiMasterInstance> getInstancesForMyCluster(KLMUserSession user) throws KLMException {
		return spi.getInstancesForMyCluster(user);
    }
	
	/**
	 * Regenerates and returns the cluster name
	 * @param user
	 * @return
	 * @throws KLMException
	 */
	public String regenerateClusterName(KLMUserSession user) throws KLMException {
		return spi.regenerateClusterName(user);
    }
	
	/**
	 * Adds the Kerberos principal for the given instances
	 * @param user
	 * @param instances
	 * @throws KLMException
	 */
	public void addKerberosPrincipal(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		spi.addKerberosPrincipal(user, instances);
    }
}
