/*
 * Reads agent settings through the shared AgentConfig and shapes them for callers. getInstance
 * keeps one helper but fetches and re-initialises AgentConfig on every call, so each call reloads
 * the settings file. The single-value getters map a fixed key to a string, with a missing key
 * giving "". getInstanceConfig builds an InstanceConfig from key groups prefixed PRIMARY_,
 * STANDBY_n_, NODE_n_ and SELF_. That InstanceConfig is cached in this helper until a reload is
 * forced.
 */
package com.ibm.sklm.agent.config.helper;

import com.ibm.sklm.agent.config.AgentConfig;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.HashMap;

public class AgentConfigHelper {

	/**
	 * These fields hold property key names, not values. Each getter passes one of them to
	 * AgentConfig.get.
	 */
	private String service = "SERVICE";
	private String primaryDbName = "PRIMARY_DB_NAME";
	private String primaryDbUsername = "PRIMARY_DB_USERNAME";
	private String primaryDbPassword = "PRIMARY_DB_PASSWORD";
	private String primaryDbIp = "PRIMARY_DB_IP";
	private String primaryDbPort = "PRIMARY_DB_PORT";

	private String standbyDbName = "STANDBY_1_DB_NAME";
	private String standbyDbUserName = "STANDBY_1_DB_USERNAME";
	private String standbyDbPassword = "STANDBY_1_DB_PASSWORD";
	private String standbyDbIp = "STANDBY_1_DB_IP";
	private String standbyDbPort = "STANDBY_1_DB_PORT";

	private String keyStorePassword = "SELF_KEYSTORE_PASSWORD";
	private String selfIpHostname = "SELF_IP_HOSTNAME";
	private String selfAgentPort = "SELF_AGENT_PORT";
	private String selfDbIp = "SELF_DB_IP";
	private String selfDbPort = "SELF_DB_PORT";
	private String selfDbName = "SELF_DB_NAME";
	private String selfDbUsername = "SELF_DB_USERNAME";
	private String selfDbPassword = "SELF_DB_PASSWORD";
	private String selfHadrType = "SELF_HADR_TYPE";
	private String selfWasUsername = "SELF_WAS_USERNAME";
	private String selfWasPassword = "SELF_WAS_PASSWORD";

	private static AgentConfigHelper agentConfigHelper;
	/**
	 * Static, and replaced on each getInstance call. All getters read whichever instance was set
	 * last.
	 */
	private static AgentConfig agentConfig;
	/**
	 * Created once per helper and reused. loadAllNodesDetails swaps in fresh maps instead of
	 * creating a new object.
	 */
	private InstanceConfig instanceConf = new InstanceConfig();

	private AgentConfigHelper() {
	}

	public static AgentConfigHelper getInstance() throws AgentException {
		if (agentConfigHelper == null) {
			agentConfigHelper = new AgentConfigHelper();
		}
		// This runs on every call, not only the first, so callers pay a file reload each time.
		agentConfig = AgentConfig.getInstance();
		agentConfig.init();
		return agentConfigHelper;
	}

	public String getService() throws AgentException {
		return getValue(agentConfig.get(service));
	}

	public String getPrimaryDbName() throws AgentException {
		return getValue(agentConfig.get(primaryDbName));
	}

	public String getPrimaryDbUsername() throws AgentException {
		return getValue(agentConfig.get(primaryDbUsername));
	}

	public String getPrimaryDbPassword() throws AgentException {
		return getValue(agentConfig.get(primaryDbPassword));
	}

	public String getPrimaryDbIp() throws AgentException {
		return getValue(agentConfig.get(primaryDbIp));
	}

	public String getPrimaryDbPort() throws AgentException {
		return getValue(agentConfig.get(primaryDbPort));
	}

	public String getStandbyDbName() throws AgentException {
		return getValue(agentConfig.get(standbyDbName));
	}

	public String getStandbyDbUserName() throws AgentException {
		return getValue(agentConfig.get(standbyDbUserName));
	}

	public String getStandbyDbPassword() throws AgentException {
		return getValue(agentConfig.get(standbyDbPassword));
	}

	public String getStandbyDbIp() throws AgentException {
		return getValue(agentConfig.get(standbyDbIp));
	}

	public String getStandbyDbPort() throws AgentException {
		return getValue(agentConfig.get(standbyDbPort));
	}

	public String getKeyStorePassword() throws AgentException {
		return getValue(agentConfig.get(keyStorePassword));
	}

	public String getSelfDbIp() throws AgentException {
		return getValue(agentConfig.get(selfDbIp));
	}

	public String getSelfDbPort() throws AgentException {
		return getValue(agentConfig.get(selfDbPort));
	}

	public String getSelfIpHostname() throws AgentException {
		return getValue(agentConfig.get(selfIpHostname));
	}

	/**
	 * Reads the SELF_AGENT_PORT key.
	 */
	public String getStandbyAgentPort() throws AgentException {
		return getValue(agentConfig.get(selfAgentPort));
	}

	public String getSelfDbName() throws AgentException {
		return getValue(agentConfig.get(selfDbName));
	}

	public String getSelfDbUsername() throws AgentException {
		return getValue(agentConfig.get(selfDbUsername));
	}

	public String getSelfDbPassword() throws AgentException {
		return getValue(agentConfig.get(selfDbPassword));
	}

	public String getSelfHadrType() throws AgentException {
		return getValue(agentConfig.get(selfHadrType));
	}

	public String getSelfWasUsername() throws AgentException {
		return getValue(agentConfig.get(selfWasUsername));
	}

	public String getSelfWasPassword() throws AgentException {
		return getValue(agentConfig.get(selfWasPassword));
	}

	/**
	 * Turns null into "" and anything else into its toString(). AgentConfigImpl has already
	 * trimmed string values.
	 */
	public String getValue(Object value) {
		if (value != null) {
			return value.toString();
		} else {
			return "";
		}
	}

	/**
	 * Map will be loaded once, unless forceReload is true
	 */
	public InstanceConfig getInstanceConfig(boolean forceReload)
			throws AgentException {
		// On the first call primary is still null, so the load runs. After that it runs again only
		// when forceReload is true.
		if (instanceConf == null||instanceConf.getPrimary() == null||forceReload ) {
			loadAllNodesDetails();
		}
		return instanceConf;
	}

	private void loadAllNodesDetails() throws AgentException {
		instanceConf.setNodeInstanceMap(new HashMap<String, KMTMultiMasterInstance>());
		instanceConf.setStandByNodeMap(new HashMap<String, KMTMultiMasterInstance>());

		// A missing count means 0. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which is not wrapped in AgentException.
		int standByCount = agentConfig.get("STANDBY_INSTANCE_COUNT") == null ? 0
				: Integer
						.parseInt((String) agentConfig.get("STANDBY_INSTANCE_COUNT"));

		int nodeCount = agentConfig.get("NODE_INSTANCE_COUNT") == null ? 0
				: Integer
						.parseInt((String) agentConfig.get("NODE_INSTANCE_COUNT"));
		KMTMultiMasterInstance inst = null;

		inst = loadInstanceDetailsFromProperties("PRIMARY", 0);
		instanceConf.setPrimary(inst);

		// Standby indexes start at 1. For example, STANDBY_INSTANCE_COUNT=2 loads the prefixes
		// STANDBY_1_ and STANDBY_2_.
		for (int i = 0; i < standByCount; i++) {
			inst = loadInstanceDetailsFromProperties("STANDBY", (i + 1));
			// The map is keyed by host. Two standbys with the same IP_HOSTNAME keep only the later
			// one, and a null host is stored under a null key.
			instanceConf.getStandByNodeMap().put(inst.getIpHostname(), inst);
		}

		for (int i = 0; i < nodeCount; i++) {
			inst = loadInstanceDetailsFromProperties("NODE", (i + 1));
			instanceConf.getNodeInstanceMap().put(inst.getIpHostname(), inst);
		}

		// Self is loaded last, with index 0, so its keys use the plain SELF_ prefix.
		inst = loadInstanceDetailsFromProperties("SELF", 0);
		instanceConf.setSelf(inst);
	}

	private KMTMultiMasterInstance loadInstanceDetailsFromProperties(
			String nodeType, int index) throws AgentException {


		// Index 0 gives "PRIMARY_" or "SELF_", and index 2 gives "STANDBY_2_". Standby 1 therefore
		// uses the same STANDBY_1_ keys as the standby getters above.
		String propNamePrifix = nodeType + "_"
				+ ((index == 0) ? "" : (index + "_"));
		String tempValue = null;

		KMTMultiMasterInstance inst = new KMTMultiMasterInstance();
		inst.setInstanceId((String) agentConfig.get(propNamePrifix
				+ "INSTANCE_ID"));
		inst.setName((String) agentConfig.get(propNamePrifix + "NAME"));
		inst.setClusterName((String) agentConfig.get(propNamePrifix
				+ "CLUSTER_NAME"));
		inst.setIpHostname((String) agentConfig.get(propNamePrifix
				+ "IP_HOSTNAME"));
		
		// PRIMARY and STANDBY take a fixed HADR type, and a standby's priority is its index. NODE
		// and SELF read HADR_TYPE as an integer, defaulting to 0.
		if (nodeType.equals("PRIMARY")){
			inst.setActingPrimary(true);
			inst.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
		}else if (nodeType.equals("STANDBY")){
			inst.setHadrType(KMTMultiMasterInstance.HADR_TYPE.STANDBY
					.ordinal());
			inst.setStandbyPriorityIndex(index);			
		} else {
			tempValue = (String) agentConfig.get(propNamePrifix
					+ "HADR_TYPE");
			inst.setHadrType(tempValue == null ? 0 : Integer.parseInt(tempValue));
		}
		

		// When IP_HOSTNAME is absent, DB_IP is used as the host, which also becomes the map key.
		if (inst.getIpHostname() == null)
			inst.setIpHostname((String) agentConfig.get(propNamePrifix
					+ "DB_IP"));
		
		tempValue = (String) agentConfig
				.get(propNamePrifix + "DB_PORT");
		// Any absent port becomes 0. A non-numeric port throws NumberFormatException.
		inst.setDbPort(tempValue==null?0:Integer.parseInt(tempValue));
		
		tempValue = (String) agentConfig
				.get(propNamePrifix + "HADR_PORT");
		inst.setHadrPort(tempValue==null?0:Integer.parseInt(tempValue));
		
		tempValue = (String) agentConfig
				.get(propNamePrifix + "AGENT_PORT");
		inst.setAgentPort(tempValue==null?0:Integer.parseInt(tempValue));		
		
		inst.setDbName((String) agentConfig.get(propNamePrifix
				+ "DB_NAME"));
		inst.setDbUserName((String) agentConfig.get(propNamePrifix
				+ "DB_USERNAME"));
		inst.setDbPassword((String) agentConfig.get(propNamePrifix
				+ "DB_PASSWORD"));
		inst.setSklmUserName((String) agentConfig.get(propNamePrifix
				+ "SKLM_USERNAME"));
		inst.setSklmPassword((String) agentConfig.get(propNamePrifix
				+ "SKLM_PASSWORD"));
		inst.setWasUserName((String) agentConfig.get(propNamePrifix
				+ "WAS_USERNAME"));
		inst.setWasPassword((String) agentConfig.get(propNamePrifix
				+ "WAS_PASSWORD"));
		inst.setAgentKeyStorePassword((String) agentConfig.get(propNamePrifix
				+ "KEYSTORE_PASSWORD"));
		inst.setOwnerEmailAddress1((String) agentConfig.get(propNamePrifix
				+ "OWNER_EMAIL_ADDR1"));
		inst.setOwnerEmailAddress2((String) agentConfig.get(propNamePrifix
				+ "OWNER_EMAIL_ADDR2"));

		return inst;
	}

	@Override
	public String toString() {
		// Prints the key names held in the fields, not the configured values, so no password
		// values appear.
		return "AgentConfigHelper [service=" + service + ", primaryDbName="
				+ primaryDbName + ", primaryDbUsername=" + primaryDbUsername
				+ ", primaryDbPassword=" + primaryDbPassword + ", primaryDbIp="
				+ primaryDbIp + ", primaryDbPort=" + primaryDbPort
				+ ", standbyDbName=" + standbyDbName + ", standbyDbUserName="
				+ standbyDbUserName + ", standbyDbPassword=" + standbyDbPassword
				+ ", standbyDbIp=" + standbyDbIp + ", standbyDbPort="
				+ standbyDbPort + ", keyStorePassword=" + keyStorePassword + "]";
	}

}
