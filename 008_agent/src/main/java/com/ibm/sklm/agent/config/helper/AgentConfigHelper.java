/*
 * Reads agent settings from the shared AgentConfig and turns them into plain strings and into
 * KMTMultiMasterInstance objects for every node in the setup. One helper object is created lazily
 * and reused. Every getInstance call fetches AgentConfig again and runs its init, so the helper
 * must be obtained through getInstance before any getter touches the static agentConfig. The
 * simple getters look up one fixed key each and return its value as text. getInstanceConfig builds
 * the primary, standby, bidirectional and self nodes from prefixed keys into an InstanceConfig,
 * which is kept and refilled on demand.
 */
package com.ibm.sklm.agent.config.helper;

import com.ibm.sklm.agent.config.AgentConfig;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.HashMap;

public class AgentConfigHelper {
	
	/**
	 * These fields hold configuration key names, not values. Each getter passes its key to
	 * agentConfig.get and converts the result through getValue.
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
	private String notificationEventFormat = "notification.event.format";
	private String notificationEventPublishChannel = "notification.event.channel";
	
	/**
	 * Both statics are shared by every caller. agentConfig is reassigned on each getInstance call.
	 */
	private static AgentConfigHelper agentConfigHelper;
	private static AgentConfig agentConfig;
	
	// this object will hold primary, standby and self data
	private InstanceConfig instanceConf;
	
	/**
	 * The helper is created only on the first call. AgentConfig.getInstance and init run on every
	 * call, not only the first.
	 */
	public static AgentConfigHelper getInstance() throws AgentException {
		if (agentConfigHelper == null) {
			agentConfigHelper = new AgentConfigHelper();
		}
		
		agentConfig = AgentConfig.getInstance();
		agentConfig.init();
		return agentConfigHelper;
	}
	
	/**
	 * Creating the InstanceConfig here means instanceConf is never null. loadAllNodesDetails can
	 * therefore fill it in place without checking.
	 */
	private AgentConfigHelper() {
		instanceConf = new InstanceConfig();
	}
	
	/**
	 * @return the service
	 * @throws AgentException 
	 */
	public String getService() throws AgentException {
		return getValue(agentConfig.get(service));
	}

	/**
	 * @return the primaryDbName
	 * @throws AgentException 
	 */
	public String getPrimaryDbName() throws AgentException {
		return getValue(agentConfig.get(primaryDbName));
	}

	/**
	 * @return the primaryDbUsername
	 * @throws AgentException 
	 */
	public String getPrimaryDbUsername() throws AgentException {
		return getValue(agentConfig.get(primaryDbUsername));
	}

	/**
	 * @return the primaryDbPassword
	 * @throws AgentException 
	 */
	public String getPrimaryDbPassword() throws AgentException {
		return getValue(agentConfig.get(primaryDbPassword));
	}

	/**
	 * @return the primaryDbIp
	 * @throws AgentException 
	 */
	public String getPrimaryDbIp() throws AgentException {
		return getValue(agentConfig.get(primaryDbIp));
	}

	/**
	 * @return the primaryDbPort
	 * @throws AgentException 
	 */
	public String getPrimaryDbPort() throws AgentException {
		return getValue(agentConfig.get(primaryDbPort));
	}

	/**
	 * @return the standbyDbName
	 * @throws AgentException 
	 */
	public String getStandbyDbName() throws AgentException {
		return getValue(agentConfig.get(standbyDbName));
	}

	/**
	 * @return the standbyDbUserName
	 * @throws AgentException 
	 */
	public String getStandbyDbUserName() throws AgentException {
		return getValue(agentConfig.get(standbyDbUserName));
	}

	/**
	 * @return the standbyDbPassword
	 * @throws AgentException 
	 */
	public String getStandbyDbPassword() throws AgentException {
		return getValue(agentConfig.get(standbyDbPassword));
	}

	/**
	 * @return the standbyDbIp
	 * @throws AgentException 
	 */
	public String getStandbyDbIp() throws AgentException {
		return getValue(agentConfig.get(standbyDbIp));
	}

	/**
	 * @return the standbyDbPort
	 * @throws AgentException 
	 */
	public String getStandbyDbPort() throws AgentException {
		return getValue(agentConfig.get(standbyDbPort));
	}

	/**
	 * @return the keyStorePassword
	 * @throws AgentException 
	 */
	public String getKeyStorePassword() throws AgentException {
		return getValue(agentConfig.get(keyStorePassword));
	}
		
	/**
	 * @return the selfDbIp
	 * @throws AgentException 
	 */
	public String getSelfDbIp() throws AgentException {
		return getValue(agentConfig.get(selfDbIp));
	}

	/**
	 * @return the selfDbPort
	 * @throws AgentException 
	 */
	public String getSelfDbPort() throws AgentException {
		return getValue(agentConfig.get(selfDbPort));
	}

	/**
	 * @return the selfIpHostname
	 * @throws AgentException 
	 */
	public String getSelfIpHostname() throws AgentException {
		return getValue(agentConfig.get(selfIpHostname));
	}
	
	/**
	 * @return the selfAgentPort
	 * @throws AgentException 
	 */
	public String getStandbyAgentPort() throws AgentException {
		return getValue(agentConfig.get(selfAgentPort));
	}

	public String getSelfAgentPort() throws AgentException {
		return getValue(agentConfig.get(selfAgentPort));
	}

	/**
	 * @return the selfDbName
	 * @throws AgentException 
	 */
	public String getSelfDbName() throws AgentException {
		return getValue(agentConfig.get(selfDbName));
	}

	/**
	 * @return the selfDbUsername
	 * @throws AgentException 
	 */
	public String getSelfDbUsername() throws AgentException {
		return getValue(agentConfig.get(selfDbUsername));
	}

	/**
	 * @return the selfDbPassword
	 * @throws AgentException 
	 */
	public String getSelfDbPassword() throws AgentException {
		return getValue(agentConfig.get(selfDbPassword));
	}
	
	public String getSelfHadrType() throws AgentException {
		return getValue(agentConfig.get(selfHadrType));
	}

	/**
	 * @return the selfWasUsername
	 * @throws AgentException 
	 */
	public String getSelfWasUsername() throws AgentException {
		return getValue(agentConfig.get(selfWasUsername));
	}
	
	/**
	 * @return the selfWasPassword
	 * @throws AgentException 
	 */
	public String getSelfWasPassword() throws AgentException {
		return getValue(agentConfig.get(selfWasPassword));
	}
	
	/**
	 * @return the notificationEventFormat
	 * @throws AgentException 
	 */
	public String getNotificationEventFormat() throws AgentException {
		return getValue(agentConfig.get(notificationEventFormat));
	}
	
	/**
	 * @return the notificationEventPublishChannel
	 * @throws AgentException 
	 */
	public String getNotificationEventPublishChannel() throws AgentException {
		return getValue(agentConfig.get(notificationEventPublishChannel));
	}

	/**
	 * A missing key gives "" rather than null, so callers of the getters never receive null. Any
	 * other object is returned as its toString.
	 */
	public String getValue(Object value) {
		if( value != null ) {
			return value.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Nodes are loaded on the first use, whenever no primary has been set, or when forceReload is
	 * true. Otherwise the same cached object is returned. A reload mutates that object in place,
	 * so earlier callers see the new data too.
	 */
	public InstanceConfig getInstanceConfig(boolean forceReload) throws AgentException {
		if(instanceConf == null || instanceConf.getPrimary()==null || forceReload) {
			loadAllNodesDetails();
		}
		
		return instanceConf;
	}
	
	/**
	 * Fresh maps and a fresh list replace the old ones before loading. A caller still holding an
	 * earlier map or list keeps the old contents.
	 */
	private void loadAllNodesDetails() throws AgentException {
		instanceConf.setNodeInstanceMap(new HashMap<String, KMTMultiMasterInstance>());
		instanceConf.setStandByNodeMap(new HashMap<String, KMTMultiMasterInstance>());
		instanceConf.setStandByList(new ArrayList<KMTMultiMasterInstance>());
		
		// A missing count means zero nodes of that kind. A count stored as non-numeric text throws
		// NumberFormatException, and a count stored as a non-String value throws
		// ClassCastException.
		int standByCount = (agentConfig.get("STANDBY_INSTANCE_COUNT")==null) ? 0 : Integer.parseInt((String) agentConfig.get("STANDBY_INSTANCE_COUNT"));
		int nodeCount = (agentConfig.get("NODE_INSTANCE_COUNT")==null) ? 0 : Integer.parseInt((String) agentConfig.get("NODE_INSTANCE_COUNT"));
		KMTMultiMasterInstance inst = null;
		
		// load primary
		inst = loadInstanceDetailsFromProperties("PRIMARY", 0);
		// The primary and self use index 0, which drops the number from the key prefix, so their
		// keys read like PRIMARY_DB_PORT and SELF_DB_PORT.
		instanceConf.setPrimary(inst);
		
		// load all standby nodes and add to the map
		for( int i = 0; i < standByCount; i++ ) {
			// Standbys are numbered from 1, so the second pass (i=1) reads keys such as
			// STANDBY_2_DB_PORT. The map is keyed by host, so a repeated host replaces the earlier
			// entry there, while the list keeps every standby in index order.
			inst = loadInstanceDetailsFromProperties("STANDBY", i+1);
			instanceConf.getStandByNodeMap().put(inst.getIpHostname(), inst);
			instanceConf.getStandByList().add(inst);
		}

		// load all bi-directional nodes and add to the map
		for( int i = 0; i < nodeCount; i++ ) {
			// Bidirectional nodes follow the same numbering under the NODE prefix, for example
			// NODE_1_IP_HOSTNAME.
			inst = loadInstanceDetailsFromProperties("NODE", i+1);
			instanceConf.getNodeInstanceMap().put(inst.getIpHostname(), inst);
		}
		
		// load self
		inst = loadInstanceDetailsFromProperties("SELF", 0);
		// Self is loaded last, after the primary and the other nodes have been set.
		instanceConf.setSelf(inst);
	}

	private KMTMultiMasterInstance loadInstanceDetailsFromProperties(String nodeType, int index)
			throws AgentException {
		// For nodeType "STANDBY" and index 2 the prefix is "STANDBY_2_". For index 0 it is just
		// "PRIMARY_" or "SELF_".
		String propNamePrifix = nodeType+"_"+(index==0?"":index+"_");
		String tempValue = null;
		KMTMultiMasterInstance inst = new KMTMultiMasterInstance();
		inst.setInstanceId((String) agentConfig.get(propNamePrifix+"INSTANCE_ID"));
		inst.setName((String) agentConfig.get(propNamePrifix+"NAME"));
		inst.setClusterName((String)agentConfig.get(propNamePrifix+"CLUSTER_NAME"));
		inst.setIpHostname((String)agentConfig.get(propNamePrifix+"IP_HOSTNAME"));
		
		// The primary and the standbys get a fixed HADR type from the enum's ordinal and ignore
		// any HADR_TYPE key. A standby's priority index is its position number, starting at 1.
		if(nodeType.equals("PRIMARY")) {
			inst.setActingPrimary(true);
			inst.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
		} else if(nodeType.equals("STANDBY")) {
			inst.setHadrType(KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal());
			inst.setStandbyPriorityIndex(index);
		} else {
			// Self and the bidirectional nodes take the HADR type from their own HADR_TYPE key, or
			// 0 if that key is missing.
			tempValue = (String)agentConfig.get(propNamePrifix+"HADR_TYPE");
			inst.setHadrType(tempValue==null ? 0 : Integer.parseInt(tempValue));
		}
		
		// When no IP_HOSTNAME key is set, the database IP is used as the host. That host is also
		// the key used for the maps.
		if(inst.getIpHostname() == null) {
			inst.setIpHostname((String)agentConfig.get(propNamePrifix+"DB_IP"));					
		}
		
		// Each missing numeric key becomes 0. Text that is not a number throws
		// NumberFormatException out of the load.
		tempValue = (String)agentConfig.get(propNamePrifix+"DB_PORT");
		inst.setDbPort(tempValue==null ? 0 : Integer.parseInt(tempValue));
		
		tempValue = (String)agentConfig.get(propNamePrifix+"HADR_PORT");
		inst.setHadrPort(tempValue==null ? 0 : Integer.parseInt(tempValue));
			
		tempValue = (String)agentConfig.get(propNamePrifix+"AGENT_PORT");
		inst.setAgentPort(tempValue==null ? 0 : Integer.parseInt(tempValue));
			
		tempValue = (String)agentConfig.get(propNamePrifix+"INSTANCE_TYPE");
		inst.setInstanceType(tempValue==null ? 0 : Integer.parseInt(tempValue));					

		// The string settings are copied as they are and stay null when missing.
		inst.setDbName((String)agentConfig.get(propNamePrifix+"DB_NAME"));				
		inst.setDbUserName((String)agentConfig.get(propNamePrifix+"DB_USERNAME"));
		inst.setDbPassword((String)agentConfig.get(propNamePrifix+"DB_PASSWORD"));
		inst.setSklmUserName((String)agentConfig.get(propNamePrifix+"SKLM_USERNAME"));
		inst.setSklmPassword((String)agentConfig.get(propNamePrifix+"SKLM_PASSWORD"));
		inst.setWasUserName((String)agentConfig.get(propNamePrifix+"WAS_USERNAME"));
		inst.setWasPassword((String)agentConfig.get(propNamePrifix+"WAS_PASSWORD"));
		inst.setAgentKeyStorePassword((String)agentConfig.get(propNamePrifix+"KEYSTORE_PASSWORD"));
		inst.setOwnerEmailAddress1((String)agentConfig.get(propNamePrifix+"OWNER_EMAIL_ADDR1"));
		inst.setOwnerEmailAddress2((String)agentConfig.get(propNamePrifix+"OWNER_EMAIL_ADDR2"));
		return inst;
	}

	@Override
	public String toString() {
		// Prints the key names held in the fields, not the configured values, so no credential
		// value comes out of this method.
		return "AgentConfigHelper [service=" + service + ", primaryDbName="
				+ primaryDbName + ", primaryDbUsername=" + primaryDbUsername
				+ ", primaryDbPassword=" + primaryDbPassword + ", primaryDbIp="
				+ primaryDbIp + ", primaryDbPort=" + primaryDbPort
				+ ", standbyDbName=" + standbyDbName + ", standbyDbUserName="
				+ standbyDbUserName + ", standbyDbPassword="
				+ standbyDbPassword + ", standbyDbIp=" + standbyDbIp
				+ ", standbyDbPort=" + standbyDbPort
				+ ", keyStorePassword=" + keyStorePassword + "]";
	}
}
