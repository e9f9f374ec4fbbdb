/*
 * Declares the multi-master cluster contract that implementations fulfil under a KLMUserSession:
 * looking up and populating node instances, starting, stopping and reconfiguring agent services,
 * setting up or resetting DB2 HADR, updating WAS and SKLM configuration, and recording setup
 * progress. Progress is modelled by MULTIMASTER_SETUP_STATE_TYPE, whose string names round-trip
 * through its parser, and stored under the config key names declared here. Every operation reports
 * failure through KLMException, and operations that return void have no other way to report
 * failure.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface MultiMasterServiceSpi {
	
	/**
	 * Setup and removal progress states. The parser below compares exact name() strings, so
	 * renaming a constant changes which stored text it accepts.
	 */
	public static enum MULTIMASTER_SETUP_STATE_TYPE{
		STARTED,
		REMOVE_MASTER_STARTED,
		STOPPED_AGENTS,
		MASTERKEY_SYNCHRONIZED,
		POPULATED_NODE_DETAILS,
		RECONFIGURED_AGENTS,
		RESET_HADR_COMPLETE,
		STARTED_AGENTS,
		STOPPED_DB_ACESS,
		HADR_SETUP_COMPLETE,
		WAS_SETUP_COMPLETE,
		
		SUCCESSFUL,
		FAILED;
		
		/**
		 * Maps text back to a constant by case-sensitive equals against each name(). Unlike
		 * valueOf, it never throws for unknown text: "started" or "DONE" both yield SUCCESSFUL. A
		 * null argument throws NullPointerException at the first equals call.
		 */
		public static MULTIMASTER_SETUP_STATE_TYPE getMULTIMASTER_SETUP_STATE_TYPE(String _type) {
			if (_type.equals(STARTED.name())) {
				return STARTED;
			} else if(_type.equals(REMOVE_MASTER_STARTED.name())) {
				return REMOVE_MASTER_STARTED;
			} else if(_type.equals(RESET_HADR_COMPLETE.name())) {
				return RESET_HADR_COMPLETE;
			} else if(_type.equals(STOPPED_AGENTS.name())) {
				return STOPPED_AGENTS;
			} else if(_type.equals(MASTERKEY_SYNCHRONIZED.name())) {
				return MASTERKEY_SYNCHRONIZED;
			} else if(_type.equals(POPULATED_NODE_DETAILS.name())) {
				return POPULATED_NODE_DETAILS;
			}
			else if(_type.equals(RECONFIGURED_AGENTS.name())) {
				return RECONFIGURED_AGENTS;
			}
			else if(_type.equals(STARTED_AGENTS.name())) {
				return STARTED_AGENTS;
			}
			else if(_type.equals(STOPPED_DB_ACESS.name())) {
				return STOPPED_DB_ACESS;
			}
			else if(_type.equals(HADR_SETUP_COMPLETE.name())) {
				return HADR_SETUP_COMPLETE;
			}
			else if(_type.equals(WAS_SETUP_COMPLETE.name())) {
				return WAS_SETUP_COMPLETE;
			}
			else if(_type.equals(SUCCESSFUL.name())) {
				return SUCCESSFUL;
			}
			else if(_type.equals(FAILED.name())) {
				return FAILED;
			}
			// Every unmatched string lands here, so a caller cannot tell unknown text from a real
			// SUCCESSFUL value.
			return SUCCESSFUL;
		}
	};
	
	//config.keys constants for multimaster related status
	public static final String MULTIMASTER_SETUP_STATE	  = "multimasterSetupState";

	/**
	 * Further config key names alongside MULTIMASTER_SETUP_STATE for the node's role, primary,
	 * standbys and node list.
	 */
	public static final String MULTIMASTER_ROLE 		  = "multimasterRole";
	public static final String MULTIMASTER_PRIMARY 		  = "multimasterPrimary";
	public static final String MULTIMASTER_STANDBYS 	  = "multimasterStandbys";
	public static final String MULTIMASTER_NODES		  = "multimasterNodes";
	
	//public agent services & hadr default port constants
	public static final int DEFAULT_AGENT_PORT = 60010;
	public static final int DEFAULT_HADR_PORT  = 60020;
		
	public int updateMultiMasterConfigFile(KLMUserSession userSession,String remoteNodeHostname) throws KLMException;
	public KMTMultiMasterInstance lookup(KLMUserSession userSession,String remoteNodeHostname) throws KLMException;
	public List<KMTMultiMasterInstance> getInstancesForCluster(KLMUserSession userSession,String nodeHostname) throws KLMException;
	/**
	 * The single-instance agent start and stop return an int status, while the list forms below
	 * return void.
	 */
	public int startAgentService(KLMUserSession userSession) throws KLMException;
	public int stopAgentService(KLMUserSession userSession) throws KLMException;
	public void startAgentServices(KLMUserSession userSession, List<KMTMultiMasterInstance> instances) throws KLMException;
	public void stopAgentServices(KLMUserSession userSession, List<KMTMultiMasterInstance> instances) throws KLMException;
	public boolean isMultiMasterConfigured(KLMUserSession userSession,String remoteNodeHostname) throws KLMException;
	public void populateNodeDetailsinPrimary(KLMUserSession userSession,String remoteMasterNodeHostname,List<KMTMultiMasterInstance> instances) throws KLMException;
	public int updateAgentConfigPropertiesFile(List<KMTMultiMasterInstance> instances) throws KLMException;
	public void reconfigureAllAgents(KLMUserSession userSession,List<KMTMultiMasterInstance> shadowGroup) throws KLMException;
	/**
	 * The status is a free String; if it is later read back through
	 * getMULTIMASTER_SETUP_STATE_TYPE, any unrecognized value reads as SUCCESSFUL.
	 */
	public void setMultiMasterProgress(KLMUserSession userSession,List<KMTMultiMasterInstance> instances,String status) throws KLMException;
	public KMTMultiMasterInstance getMyNodeInstance(KLMUserSession userSession) throws KLMException;
	public List<KMTMultiMasterInstance> getPopulatedInstances(KLMUserSession userSession, List<KMTMultiMasterInstance> instances)  throws KLMException;
	public void setupHADR(KLMUserSession userSession,KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> primaryInstances, List<KMTMultiMasterInstance> standbyInstances) throws KLMException;
	/**
	 * Two overloads: this one takes primary and standby lists, the next takes one primary, the
	 * standby list and one specific standby instance. Java picks the overload by argument types at
	 * compile time.
	 */
	public void updateWASCfg(KLMUserSession userSession,List<KMTMultiMasterInstance> primaryInstances,List<KMTMultiMasterInstance> standbyInstances) throws KLMException;
	public void updateWASCfg(KLMUserSession userSession,KMTMultiMasterInstance primaryInstance,List<KMTMultiMasterInstance> standbyInstances,KMTMultiMasterInstance standbyInstance) throws KLMException;
	public void updateWASCfgForLocalDB(KLMUserSession userSession,KMTMultiMasterInstance localInstance) throws KLMException;
	public void stopDB2ResourcesAndSchedulers(KLMUserSession userSession, List<KMTMultiMasterInstance> shadowGroup) throws KLMException;
	public void restartServers(KLMUserSession userSession, List<KMTMultiMasterInstance> shadowGroup) throws KLMException;
	public void startDB2ResourcesAndSchedulers(KLMUserSession userSession, List<KMTMultiMasterInstance> shadowGroup) throws KLMException;
	public void setDebugStateOnInstances(KLMUserSession userSession, List<KMTMultiMasterInstance> instances, String debugState) throws KLMException;
	public Properties getAgentStatus(KLMUserSession userSession)  throws KLMException;
	public void rollforwardEndOfLogs(KLMUserSession userSession,KMTMultiMasterInstance localInstance)  throws KLMException;
	public void unsetDb2HadrConfigurations(KLMUserSession userSession, KMTMultiMasterInstance localInstance) throws KLMException;
	public void resetDBHADRConfiguration(KLMUserSession userSession,KMTMultiMasterInstance localInstance,List<KMTMultiMasterInstance> shadowGroup)  throws KLMException;
	public KMTMultiMasterInstance lookupForHostname(KLMUserSession userSession,String hostname) throws KLMException;
	/**
	 * The takeover is bounded by a caller-supplied timeout in seconds and reports its result as a
	 * boolean.
	 */
	public boolean takeoverHADRService(KLMUserSession userSession,String clusterName, int timeoutInSeconds)  throws KLMException;	
	public int refreshInstanceStatus(KLMUserSession userSession, String AdminUsername) throws KLMException;
	public KMTMultiMasterInstance getRemoteNodeInstance(KLMUserSession userSession,String remoteMasterNodeHostname, KMTMultiMasterInstance localInstance)  throws KLMException;
	public void setMultiMasterDetailsinConfig(KLMUserSession userSession, List<KMTMultiMasterInstance> primaryInstances, List<KMTMultiMasterInstance> standbyInstances)  throws KLMException;
	public void clearMultiMasterDetailsinConfig(KLMUserSession userSession, KMTMultiMasterInstance localInstance) throws KLMException;
	public void setupAsIsolatedServer(KLMUserSession userSession) throws KLMException;
	public JSONObject joinBackTheCluster(KLMUserSession userSession) throws KLMException;
	public void updateSKLMConfigForServerCert(KLMUserSession userSession, List<KMTMultiMasterInstance> instances) throws KLMException;
	public List<String> getClusterHADRStatus(KLMUserSession userSession)  throws KLMException;
	public void restoreInitialBackup(KLMUserSession userSession,KMTMultiMasterInstance localInstance)  throws KLMException;
	/**
	 * Unlike its neighbours, this takes no KLMUserSession.
	 */
	public Map<String, String> getClusterInstancesHADRStatus() throws KLMException;
	
	public void removeServerCertFromSKLMConfig(KLMUserSession userSession,KMTMultiMasterInstance localInstance) throws KLMException;
	public void removeCertificateFromAgentTrustStore(KLMUserSession userSession,String node) throws KLMException;
	
	public List<String> checkPreRequisite(KLMUserSession userSession,KMTMultiMasterInstance instance) throws KLMException;
}
