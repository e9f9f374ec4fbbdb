/*
 * Declares the service that builds, maintains and takes apart a multi-master cluster of nodes
 * described by KMTMultiMasterInstance, along with the setup states and configuration key names it
 * shares with callers. Almost every operation takes the caller's KLMUserSession and reports
 * failure as KLMException. Most operations accept a list of instances, so one call covers every
 * node involved. Setup progress is passed to setMultiMasterProgress as a string, which
 * getMULTIMASTER_SETUP_STATE_TYPE converts back to the enum.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface MultiMasterServiceSpi {

	/*
	 * States of the multimaster setup at different stages of Multi-master
	 * process.
	 */
	public static enum MULTIMASTER_SETUP_STATE_TYPE {
		/**
		 * The parser below compares strings against these constant names exactly, so a progress
		 * string must match a name character for character.
		 */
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
		 * Checks the string against each constant's name() in turn, using case-sensitive equals.
		 * For example "FAILED" gives FAILED, but "failed" matches nothing and falls through to
		 * SUCCESSFUL. Unlike valueOf, it never throws on an unknown name. A null argument throws
		 * NullPointerException at the first equals call.
		 */
		public static MULTIMASTER_SETUP_STATE_TYPE getMULTIMASTER_SETUP_STATE_TYPE(String type) {

			if (type.equals(STARTED.name())) {
				return STARTED;
			} else if (type.equals(REMOVE_MASTER_STARTED.name())) {
				return REMOVE_MASTER_STARTED;
			} else if (type.equals(RESET_HADR_COMPLETE.name())) {
				return RESET_HADR_COMPLETE;
			} else if (type.equals(STOPPED_AGENTS.name())) {
				return STOPPED_AGENTS;
			} else if (type.equals(MASTERKEY_SYNCHRONIZED.name())) {
				return MASTERKEY_SYNCHRONIZED;
			} else if (type.equals(POPULATED_NODE_DETAILS.name())) {
				return POPULATED_NODE_DETAILS;
			} else if (type.equals(RECONFIGURED_AGENTS.name())) {
				return RECONFIGURED_AGENTS;
			} else if (type.equals(STARTED_AGENTS.name())) {
				return STARTED_AGENTS;
			} else if (type.equals(STOPPED_DB_ACESS.name())) {
				return STOPPED_DB_ACESS;
			} else if (type.equals(HADR_SETUP_COMPLETE.name())) {
				return HADR_SETUP_COMPLETE;
			} else if (type.equals(WAS_SETUP_COMPLETE.name())) {
				return WAS_SETUP_COMPLETE;
			} else if (type.equals(SUCCESSFUL.name())) {
				return SUCCESSFUL;
			} else if (type.equals(FAILED.name())) {
				return FAILED;
			} else {
				// Default is Successful
				return SUCCESSFUL;
			}
		}
	}

	/**
	 * Shared key names; callers and implementations must use these same constants, because a
	 * changed value names a different entry.
	 */
	public static final String MULTIMASTER_SETUP_STATE = "multimasterSetupState";
	public static final String MULTIMASTER_ROLE = "multimasterRole";
	public static final String MULTIMASTER_PRIMARY = "multimasterPrimary";
	public static final String MULTIMASTER_STANDBYS = "multimasterStandbys";
	public static final String MULTIMASTER_NODES = "multimasterNodes";

	public static final String MAINTENANCE_OPERATION = "maintenanceOperation";
	
	/**
	 * Unlike the camel-case keys above, this key starts with a capital letter, so its exact
	 * spelling matters wherever it is looked up.
	 */
	public static final String TAKEOVER_CHANGESET_TRACKING = "TakeoverChangesetTracking";

	// Default Agent port
	public static final int DEFAULT_AGENT_PORT = SKLMAgentConstants.DEFAULT_AGENT_PORT;

	// Default HADR port
	public static final int DEFAULT_HADR_PORT = 60028;

	/**
	 * Takes its options as one string and returns an int status rather than throwing for every
	 * outcome.
	 */
	public int updateMultiMasterConfigFile(KLMUserSession session, String options) throws KLMException;

	/**
	 * Returns a single instance for an alias, while the next two methods return every instance, or
	 * only the unreachable ones, for the same alias.
	 */
	public KMTMultiMasterInstance lookup(KLMUserSession session, String alias) throws KLMException;

	public List<KMTMultiMasterInstance> getInstancesForCluster(KLMUserSession session, String alias) throws KLMException;

	public List<KMTMultiMasterInstance> getAllUnreachable(KLMUserSession session, String alias) throws KLMException;
	
	/**
	 * The single forms act only on the calling server and return an int status. The list forms
	 * below act on the given instances and report failure only by exception.
	 */
	public int startAgentService(KLMUserSession session) throws KLMException;

	public int stopAgentService(KLMUserSession session) throws KLMException;

	public void startAgentServices(KLMUserSession session, List<KMTMultiMasterInstance> instances) throws KLMException;

	public void stopAgentServices(KLMUserSession session, List<KMTMultiMasterInstance> instances) throws KLMException;

	/**
	 * The option string selects what is checked, and the answer is a plain yes or no.
	 */
	public boolean isMultiMasterConfigured(KLMUserSession session, String option) throws KLMException;

	/**
	 * The primary is named by a host name string, while the nodes whose details are filled in are
	 * passed as instances.
	 */
	public void populateNodeDetailsinPrimary(KLMUserSession session, String primaryHost,
			List<KMTMultiMasterInstance> instances) throws KLMException;

	/**
	 * Unlike most operations here, this one takes no session.
	 */
	public int updateAgentConfigPropertiesFile(List<KMTMultiMasterInstance> instances) throws KLMException;

	public void reconfigureAllAgents(KLMUserSession httpSessionId, List<KMTMultiMasterInstance> instance) throws KLMException;

	/**
	 * progressType should be one of the MULTIMASTER_SETUP_STATE_TYPE names, because
	 * getMULTIMASTER_SETUP_STATE_TYPE reads any other text as SUCCESSFUL.
	 */
	public void setMultiMasterProgress(KLMUserSession session, List<KMTMultiMasterInstance> instance, String progressType)
			throws KLMException;

	/**
	 * Returns the instance of the local node.
	 * @param session - the client session
	 * @return local instance
	 */
	public KMTMultiMasterInstance getMyNodeInstance(KLMUserSession session) throws KLMException;

	public List<KMTMultiMasterInstance> getPopulatedInstances(KLMUserSession session, List<KMTMultiMasterInstance> input_instances)
			throws KLMException;

	/**
	 * The primary is passed separately from the standby list, and the last list carries the
	 * instances the setup applies to.
	 */
	public void setupHADR(KLMUserSession httpSessionId, KMTMultiMasterInstance primary, List<KMTMultiMasterInstance> standby,
			List<KMTMultiMasterInstance> instances) throws KLMException;

	/**
	 * Takes the primary apart from the full instance list, like setupHADR.
	 */
	public void synchDBAfterClusterMerge(KLMUserSession session, KMTMultiMasterInstance primary, List<KMTMultiMasterInstance> instances)
			throws KLMException;

	/**
	 * Two overloads: this one takes whole lists of new and existing instances, while the next
	 * takes one local instance, the existing nodes and the previous primary.
	 */
	public void updateWASCfg(KLMUserSession session, List<KMTMultiMasterInstance> instances, List<KMTMultiMasterInstance> existingInstances)
			throws KLMException;

	public void updateWASCfg(KLMUserSession session, KMTMultiMasterInstance localinstance,
			List<KMTMultiMasterInstance> existingInstances, KMTMultiMasterInstance previousPrimary) throws KLMException;

	public void updateWASCfgForLocalDB(KLMUserSession session, KMTMultiMasterInstance localNodeInstance) throws KLMException;

	/**
	 * The stop, restart and start calls share the same instance-list signature, so one list can be
	 * passed through a stop, restart, start sequence.
	 */
	public void stopDB2ResourcesAndSchedulers(KLMUserSession session, List<KMTMultiMasterInstance> instances) throws KLMException;

	public void restartServers(KLMUserSession session, List<KMTMultiMasterInstance> instances) throws KLMException;

	public void startDB2ResourcesAndSchedulers(KLMUserSession session, List<KMTMultiMasterInstance> instances) throws KLMException;

	/**
	 * The debug mode is passed as a string and applied to every listed instance.
	 */
	public void setDebugStateOnInstances(KLMUserSession session, List<KMTMultiMasterInstance> instances, String debugMode)
			throws KLMException;

	/**
	 * Returns the agent status as Properties instead of a typed object.
	 */
	public Properties getAgentStatus(KLMUserSession session) throws KLMException;

	public void rollforwardEndOfLogs(KLMUserSession session, KMTMultiMasterInstance instance) throws KLMException;

	public void unsetDb2HadrConfigurations(KLMUserSession session, KMTMultiMasterInstance instance) throws KLMException;

	/**
	 * Takes the primary instance separately from the full list, matching setupHADR.
	 */
	public void resetDBHADRConfiguration(KLMUserSession session, KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> instances) throws KLMException;

	/*
	 * Lookup for the node with the given hostname
	 */
	public KMTMultiMasterInstance lookupForHostname(KLMUserSession httpSessionId, String hostname)
			throws KLMException;

	/**
	 * The HADR role is passed as an int, and the boolean result reports whether the takeover
	 * happened.
	 */
	public boolean takeoverHADRService(KLMUserSession session, String option, int hadrRole) throws KLMException;

	public int refreshInstanceStatus(KLMUserSession httpSessionId, String option) throws KLMException;

	/*
	 * Builds a remote node instance from its JSON description
	 */
	public KMTMultiMasterInstance getRemoteNodeInstance(KLMUserSession session, String instanceJSON,
			KMTMultiMasterInstance localInstance) throws KLMException;

	/**
	 * Takes two separate lists, instances and nodes, both written into the configuration;
	 * clearMultiMasterDetailsinConfig removes details using a single reference instance.
	 */
	public void setMultiMasterDetailsinConfig(KLMUserSession httpSessionId, List<KMTMultiMasterInstance> instances,
			List<KMTMultiMasterInstance> nodes) throws KLMException;

	public void clearMultiMasterDetailsinConfig(KLMUserSession session, KMTMultiMasterInstance reference)
			throws KLMException;

	public void setupAsIsolatedServer(KLMUserSession session) throws KLMException;

	/**
	 * Both cluster operations return their outcome as a JSONObject rather than a typed result.
	 */
	public JSONObject joinBackTheCluster(KLMUserSession session) throws KLMException;

	public JSONObject mergeHADRClusters(KLMUserSession session) throws KLMException;

	public void updateSKLMConfigForServerCert(KLMUserSession session, List<KMTMultiMasterInstance> list) throws KLMException;

	public String getClusterHADRStatus(KLMUserSession session) throws KLMException;
	
	public String getSelfHADRRole(KLMUserSession session) throws  KLMException;

	public void restoreInitialBackup(KLMUserSession session, KMTMultiMasterInstance instance) throws KLMException;

	/*
	 * Maps the cluster instances to their current database status.
	 */
	public Map<String, String> getClusterInstancesHADRStatus() throws KLMException;

	public void removeServerCertFromSKLMConfig(KLMUserSession session, KMTMultiMasterInstance instance)
			throws KLMException;

	public void removeMultiMasterPropertiesFromSKLMConfig(KLMUserSession session, KMTMultiMasterInstance instance)
			throws KLMException;

	/**
	 * Takes a host name string, not an instance, to select the certificate.
	 */
	public void removeCertificateFromAgentTrustStore(KLMUserSession session, String hostname) throws KLMException;

	/*
	 * Runs the preliminary checks required before a cluster merge.
	 */
	public List<String> checkPreRequisite(KLMUserSession session, KMTMultiMasterInstance instance) throws KLMException;

	/*
	 * Separate the target and merging cluster nodes.
	 */
	public List<String> separateInstances(List<KMTMultiMasterInstance> instance, int cluster) throws KLMException ;

	/**
	 * The int cluster parameter selects the group in the same way as in separateInstances.
	 */
	public void updateStatus(KLMUserSession session, List<KMTMultiMasterInstance> instance, int cluster) throws KLMException;

	public void updatePrimaryInstanceInClusterBreak(KLMUserSession session, KMTMultiMasterInstance instance) throws KLMException;

	public String getMMDetailsFromConfig(KLMUserSession httpSessionId, String option) throws KLMException;

	/**
	 * Cluster and server start and stop operations return an int status code.
	 */
	public int restartCluster(KLMUserSession session, List<KMTMultiMasterInstance> instance) throws KLMException;

	public int stopCluster(KLMUserSession session, List<KMTMultiMasterInstance> instance) throws KLMException;

	public int stopServer(KLMUserSession session, List<KMTMultiMasterInstance> instance) throws KLMException;

	/**
	 * Both checks return a list of strings for the given instances rather than one boolean.
	 */
	public List<String> isAgentRunning(KLMUserSession httpSessionId, List<KMTMultiMasterInstance> instances) throws KLMException;

	public List<String> isDBRunning(KLMUserSession httpSessionId, List<KMTMultiMasterInstance> instances) throws KLMException;

	/**
	 * The operation and value strings go into the maintenance setting named by
	 * MAINTENANCE_OPERATION.
	 */
	public void updateMaintenanceFlag(KLMUserSession httpSessionId, List<KMTMultiMasterInstance> instances,
			String operation, String value) throws KLMException;

	/**
	 * The standalone form needs only the config file, while the multi-master form also takes the
	 * instances to update.
	 */
	public int changeDB2PasswordOnStandalone(KLMUserSession httpSessionId, String configFile) throws KLMException;

	public int changeDB2PasswordOnMM(KLMUserSession httpSessionId, String configFile, List<KMTMultiMasterInstance> instances)
			throws KLMException;

	public int startCluster(KLMUserSession httpSessionId, List<KMTMultiMasterInstance> instance) throws KLMException;

	public int startDB2HADROnSingleInstance(KLMUserSession session, KMTMultiMasterInstance instance) throws KLMException;

	/**
	 * The database and server passwords arrive as plain strings.
	 */
	public int runUpdateSKLMDatasourceScript(KLMUserSession session, String dbUser, String dbPassword, String wasPassword)
			throws KLMException;

	/**
	 * Declares plain Exception, not KLMException, so callers must handle any checked exception;
	 * the database Connection is supplied by the caller.
	 */
	public List<KMTMultiMasterInstance> getAllInstancesFromDB(KLMUserSession session, Connection dbConn, String instance)
			throws Exception;

	public boolean takeSKLMBackup(KLMUserSession session) throws KLMException;

	public String getClusterName(KLMUserSession session) throws KLMException;

	public List<KMTMultiMasterInstance> getInstancesForMyCluster(KLMUserSession session) throws KLMException;

	/**
	 * Returns the new cluster name as a string, alongside getClusterName, which reads the current
	 * one.
	 */
	public String regenerateClusterName(KLMUserSession session) throws KLMException;

	public void addKerberosPrincipal(KLMUserSession session, List<KMTMultiMasterInstance> instances) throws KLMException;



}
