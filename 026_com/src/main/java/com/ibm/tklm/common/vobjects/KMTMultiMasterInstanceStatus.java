/*
 * Holds one monitoring service's record for one instance: when it was taken, each port's status,
 * the agents reached, the HADR status text, and when and to whom a notification was last sent.
 * Objects of this class pair with KMTMultiMasterInstanceDetailsStatus, which keeps the port and
 * agent monitor entries side by side with string time stamps.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Status that one monitoring service recorded for a multi-master instance: the reachability of
 * each port, the agents it can reach, and the last notification sent. A port status of -1 means
 * not set.
 */
public class KMTMultiMasterInstanceStatus implements Serializable {

	private static final long serialVersionUID = -5090783871347864700L;

	private String instanceId;
	/**
	 * Names the monitoring service that wrote this record; one instance can have a record per
	 * service.
	 */
	private String service;
	/**
	 * Held as a java.sql.Timestamp, which keeps nanosecond precision, and stored as the caller's
	 * reference without a copy.
	 */
	private Timestamp time;
	/**
	 * Only hadrPortStatus starts at -1; this and the other port status fields start at 0 until
	 * set.
	 */
	private int tcpPortStatus;
	private int httpPortStatus;
	private int adminPortStatus;
	private int sslPortStatus;
	private int kmipPortStatus;
	private int dbPortStatus;
	/**
	 * Starts at -1, the "not set" value, until a monitor records a HADR port result.
	 */
	private int hadrPortStatus = -1;
	private int agentPortStatus;
	/**
	 * Both notification fields are plain text, null until set, and this class neither parses nor
	 * checks them.
	 */
	private String notificationSentTime;
	private String notificationSentTo;
	/**
	 * Text exactly as recorded, as in KMTMultiMasterInstanceDetailsStatus.
	 */
	private String agentsReachable;
	/**
	 * Free HADR status text, separate from the numeric hadrPortStatus; this class does not relate
	 * the two.
	 */
	private String hadrStatus;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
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

	public String getNotificationSentTime() {
		return notificationSentTime;
	}

	public void setNotificationSentTime(String notificationSentTime) {
		this.notificationSentTime = notificationSentTime;
	}

	public String getNotificationSentTo() {
		return notificationSentTo;
	}

	public void setNotificationSentTo(String notificationSentTo) {
		this.notificationSentTo = notificationSentTo;
	}

	public String getAgentsReachable() {
		return agentsReachable;
	}

	public void setAgentsReachable(String agentsReachable) {
		this.agentsReachable = agentsReachable;
	}

	public String getHadrStatus() {
		return hadrStatus;
	}

	public void setHadrStatus(String hadrStatus) {
		this.hadrStatus = hadrStatus;
	}
}
