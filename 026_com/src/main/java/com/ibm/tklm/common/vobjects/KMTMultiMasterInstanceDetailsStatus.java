/*
 * Joins a multi-master instance's identity, HADR role and sync state with the port and agent
 * status recorded for it. The port monitor and the agent monitor are each kept as a service name
 * plus its own last-update stamp, next to an overall lastUpdateTimeStamp. Every field is a plain
 * value with a getter and setter.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * A multi-master instance together with the status its port and agent monitors last recorded.
 */
public class KMTMultiMasterInstanceDetailsStatus implements Serializable {

	private static final long serialVersionUID = 4441391230390064984L;

	private String instanceId;
	private String name;
	private String ipHostName;
	/**
	 * An int code; this class does not interpret it, and it is 0 until set.
	 */
	private int hadrType;
	/**
	 * Reached through getActingPrimary, so bean tools see a property named actingPrimary; it is
	 * false until set.
	 */
	private boolean actingPrimary;
	private int syncStatus;
	/**
	 * The eight port status fields all start at 0, unlike KMTMultiMasterInstanceStatus, where
	 * hadrPortStatus starts at -1. A copy from that class must set every field to keep -1 visible.
	 */
	private int tcpPortStatus;
	private int httpPortStatus;
	private int adminPortStatus;
	private int sslPortStatus;
	private int kmipPortStatus;
	private int dbPortStatus;
	private int hadrPortStatus;
	private int agentPortStatus;
	/**
	 * Text exactly as recorded; this class does not parse it.
	 */
	private String agentsReachable;
	/**
	 * The time stamps here are Strings, while KMTMultiMasterInstanceStatus keeps its time as a
	 * java.sql.Timestamp, so copying between them needs a conversion.
	 */
	private String lastUpdateTimeStamp;
	/**
	 * Names the port monitor service; portMonLastUpdateTimeStamp is the time of its last record.
	 */
	private String portMonService;
	private String portMonLastUpdateTimeStamp;
	/**
	 * Names the agent monitor service; agentMonLastUpdateTimeStamp is the time of its last record.
	 */
	private String agentMonService;
	private String agentMonLastUpdateTimeStamp;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpHostName() {
		return ipHostName;
	}

	public void setIpHostName(String ipHostName) {
		this.ipHostName = ipHostName;
	}

	public int getHadrType() {
		return hadrType;
	}

	public void setHadrType(int hadrType) {
		this.hadrType = hadrType;
	}

	public boolean getActingPrimary() {
		return actingPrimary;
	}

	public void setActingPrimary(boolean actingPrimary) {
		this.actingPrimary = actingPrimary;
	}

	public int getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

	public int getTcpPortStatus() {
		return tcpPortStatus;
	}

	public void setTcpPortStatus(int tcpPortStatus) {
		this.tcpPortStatus = tcpPortStatus;
	}

	public int getHttpPortStatus() {
		return httpPortStatus;
	}

	public void setHttpPortStatus(int httpPortStatus) {
		this.httpPortStatus = httpPortStatus;
	}

	public int getAdminPortStatus() {
		return adminPortStatus;
	}

	public void setAdminPortStatus(int adminPortStatus) {
		this.adminPortStatus = adminPortStatus;
	}

	public int getSslPortStatus() {
		return sslPortStatus;
	}

	public void setSslPortStatus(int sslPortStatus) {
		this.sslPortStatus = sslPortStatus;
	}

	public int getKmipPortStatus() {
		return kmipPortStatus;
	}

	public void setKmipPortStatus(int kmipPortStatus) {
		this.kmipPortStatus = kmipPortStatus;
	}

	public int getDbPortStatus() {
		return dbPortStatus;
	}

	public void setDbPortStatus(int dbPortStatus) {
		this.dbPortStatus = dbPortStatus;
	}

	public int getHadrPortStatus() {
		return hadrPortStatus;
	}

	public void setHadrPortStatus(int hadrPortStatus) {
		this.hadrPortStatus = hadrPortStatus;
	}

	public int getAgentPortStatus() {
		return agentPortStatus;
	}

	public void setAgentPortStatus(int agentPortStatus) {
		this.agentPortStatus = agentPortStatus;
	}

	public String getAgentsReachable() {
		return agentsReachable;
	}

	public void setAgentsReachable(String agentsReachable) {
		this.agentsReachable = agentsReachable;
	}

	public String getLastUpdateTimeStamp() {
		return lastUpdateTimeStamp;
	}

	public void setLastUpdateTimeStamp(String lastUpdateTimeStamp) {
		this.lastUpdateTimeStamp = lastUpdateTimeStamp;
	}

	public String getPortMonService() {
		return portMonService;
	}

	public void setPortMonService(String portMonService) {
		this.portMonService = portMonService;
	}

	public String getPortMonLastUpdateTimeStamp() {
		return portMonLastUpdateTimeStamp;
	}

	public void setPortMonLastUpdateTimeStamp(String portMonLastUpdateTimeStamp) {
		this.portMonLastUpdateTimeStamp = portMonLastUpdateTimeStamp;
	}

	public String getAgentMonService() {
		return agentMonService;
	}

	public void setAgentMonService(String agentMonService) {
		this.agentMonService = agentMonService;
	}

	public String getAgentMonLastUpdateTimeStamp() {
		return agentMonLastUpdateTimeStamp;
	}

	public void setAgentMonLastUpdateTimeStamp(String agentMonLastUpdateTimeStamp) {
		this.agentMonLastUpdateTimeStamp = agentMonLastUpdateTimeStamp;
	}
}
