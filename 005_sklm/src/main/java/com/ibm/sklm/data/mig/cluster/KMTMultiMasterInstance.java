/*
 * Holds the settings of one cluster instance: host, ports, database and server credentials, role
 * flags and owner contacts, each with a plain getter and setter. Two instances count as equal when
 * both host name and instance id match, and hashCode is built from the same pair. toString masks
 * every password, and because shouldDisplaySecretTags never changes, it also masks the host name,
 * user names and owner addresses. The nested enums turn stored names or numbers into STATUS_TYPE,
 * INSTANCE_TYPE and HADR_TYPE values, and unknown input falls back to the first constant.
 */
package com.ibm.sklm.data.mig.cluster;

import java.io.Serializable;
import java.util.Date;

public class KMTMultiMasterInstance implements Serializable {

	/**
	 * A fixed serialization id, so serialized objects stay compatible across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 2375369519480368982L;
	
	/**
	 * Private and never changed in this class, so toString always takes its masked branch.
	 */
	private boolean shouldDisplaySecretTags = false;

	// Fixed Attributes
	protected String instanceId;
	protected String name;
	protected String clusterName;
	protected String ipHostname;
	/**
	 * Every port starts at -1 until its setter runs, so -1 marks a port that was never set.
	 */
	protected int tcpPort = -1;
	protected int httpPort = -1;
	protected int adminPort = -1;
	protected int sslPort = -1;
	protected int kmipPort = -1;
	protected int dbPort = -1;
	protected int hadrPort = -1;
	protected int agentPort = -1;

	/**
	 * These start at -1 too. HADR_TYPE.getHADR_TYPE(int) maps numbers by ordinal, so 2 gives
	 * STANDBY, while -1 matches no ordinal and gives LOCAL.
	 */
	protected int hadrType = -1;
	protected int instanceType = -1;
	protected int status = -1;

	protected String dbName;
	protected String dbUserName;
	/**
	 * Credentials are stored exactly as given, and toString never prints the password fields in
	 * either branch.
	 */
	protected String dbPassword;
	protected String sklmUserName;
	protected String sklmPassword;
	protected String wasUserName;
	protected String wasPassword;
	protected String agentKeyStorePassword;

	// Role management attributes.
	protected int standbyPriorityIndex = -1;
	/**
	 * These role flags default to false until they are set.
	 */
	protected boolean actingPrimary;
	protected boolean isFaulty;
	protected boolean isServerRestartRequired;

	protected String ownerEmailAddress1;
	protected String ownerEmailAddress2;

	// Standard fields
	protected Date lastUpdatedTimeStamp;

	protected boolean autoAccept;

	public KMTMultiMasterInstance() {
		super();
	}

	public boolean isAutoAccept() {
		return autoAccept;
	}

	public void setAutoAccept(boolean autoAccept) {
		this.autoAccept = autoAccept;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getName() {
		return name;
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getIpHostname() {
		return ipHostname;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public int getSslPort() {
		return sslPort;
	}

	public int getKmipPort() {
		return kmipPort;
	}

	public int getDbPort() {
		return dbPort;
	}

	public int getHadrPort() {
		return hadrPort;
	}

	public int getAgentPort() {
		return agentPort;
	}

	public int getHadrType() {
		return hadrType;
	}

	public int getInstanceType() {
		return instanceType;
	}

	public int getStatus() {
		return status;
	}

	public String getDbName() {
		return dbName;
	}

	public String getDbUserName() {
		return dbUserName;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public String getSklmUserName() {
		return sklmUserName;
	}

	public String getSklmPassword() {
		return sklmPassword;
	}

	public String getWasUserName() {
		return wasUserName;
	}

	public String getWasPassword() {
		return wasPassword;
	}

	public String getAgentKeyStorePassword() {
		return agentKeyStorePassword;
	}

	public int getStandbyPriorityIndex() {
		return standbyPriorityIndex;
	}

	public boolean getActingPrimary() {
		return actingPrimary;
	}

	public boolean getIsFaulty() {
		return isFaulty;
	}

	public boolean getIsServerRestartRequired() {
		return isServerRestartRequired;
	}

	public String getOwnerEmailAddress1() {
		return ownerEmailAddress1;
	}

	public String getOwnerEmailAddress2() {
		return ownerEmailAddress2;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public void setIpHostname(String ipHostname) {
		this.ipHostname = ipHostname;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}

	public void setSslPort(int sslPort) {
		this.sslPort = sslPort;
	}

	public void setKmipPort(int kmipPort) {
		this.kmipPort = kmipPort;
	}

	public void setDbPort(int dbPort) {
		this.dbPort = dbPort;
	}

	public void setHadrPort(int hadrPort) {
		this.hadrPort = hadrPort;
	}

	public void setAgentPort(int agentPort) {
		this.agentPort = agentPort;
	}

	public void setHadrType(int hadrType) {
		this.hadrType = hadrType;
	}

	public void setInstanceType(int instanceType) {
		this.instanceType = instanceType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setDbUserName(String dbUserName) {
		this.dbUserName = dbUserName;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public void setSklmUserName(String sklmUserName) {
		this.sklmUserName = sklmUserName;
	}

	public void setSklmPassword(String sklmPassword) {
		this.sklmPassword = sklmPassword;
	}

	public void setWasUserName(String wasUserName) {
		this.wasUserName = wasUserName;
	}

	public void setWasPassword(String wasPassword) {
		this.wasPassword = wasPassword;
	}

	public void setAgentKeyStorePassword(String agentKeyStorePassword) {
		this.agentKeyStorePassword = agentKeyStorePassword;
	}

	public void setStandbyPriorityIndex(int standbyPriorityIndex) {
		this.standbyPriorityIndex = standbyPriorityIndex;
	}

	public void setActingPrimary(boolean actingPrimary) {
		this.actingPrimary = actingPrimary;
	}

	public void setIsFaulty(boolean isFaulty) {
		this.isFaulty = isFaulty;
	}

	public void setIsServerRestartRequired(boolean isServerRestartRequired) {
		this.isServerRestartRequired = isServerRestartRequired;
	}

	public void setOwnerEmailAddress1(String ownerEmailAddress1) {
		this.ownerEmailAddress1 = ownerEmailAddress1;
	}

	public void setOwnerEmailAddress2(String ownerEmailAddress2) {
		this.ownerEmailAddress2 = ownerEmailAddress2;
	}

	public Date getLastUpdatedTimeStamp() {
		return lastUpdatedTimeStamp;
	}

	/**
	 * The Date is kept by reference, so later changes to the caller's Date object also show up
	 * here.
	 */
	public void setLastUpdatedTimeStamp(Date lastUpdatedTimeStamp) {
		this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
	}

	@Override
	public int hashCode() {
		// Multiplies the two string hash codes and lets int overflow wrap; for example, hash codes
		// 3 and 5 give 15. A null host name or instance id throws NullPointerException, so both
		// must be set before the object goes into a hash-based collection.
		return (ipHostname.hashCode() * instanceId.hashCode());
	}

	@Override
	public boolean equals(Object otherObj) {
		// A null argument fails the instanceof test and returns false.
		if (!(otherObj instanceof KMTMultiMasterInstance)) {
			return false;
		}

		KMTMultiMasterInstance otherMultiMasterInstance = (KMTMultiMasterInstance) otherObj;
		// This object's host name and id must be non-null. The other object's may be null, in
		// which case the two compare unequal.
		if (ipHostname.equals(otherMultiMasterInstance.ipHostname)
				&& instanceId.equals(otherMultiMasterInstance.instanceId)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		if (shouldDisplaySecretTags) {
			return "KMTMultiMasterInstance [instanceId=" + instanceId + ", name=" + name + ", clusterName="
					+ clusterName + ", ipHostname=" + ipHostname + ", tcpPort=" + tcpPort + ", httpPort=" + httpPort
					+ ", adminPort=" + adminPort + ", sslPort=" + sslPort + ", kmipPort=" + kmipPort + ", dbPort="
					+ dbPort + ", hadrPort=" + hadrPort + ", agentPort=" + agentPort + ", hadrType=" + hadrType
					+ ", instanceType=" + instanceType + ", status=" + status + ", dbName=" + dbName + ", dbUserName="
					+ dbUserName + ", dbPassword=**************, sklmUserName=" + sklmUserName
					+ ", sklmPassword=**************, wasUserName=" + wasUserName
					+ ", wasPassword=**************, agentKeyStorePassword=**************" + ", standbyPriorityIndex="
					+ standbyPriorityIndex + ", actingPrimary=" + actingPrimary + ", isFaulty=" + isFaulty
					+ ", isServerRestartRequired=" + isServerRestartRequired + ", ownerEmailAddress1="
					+ ownerEmailAddress1 + ", ownerEmailAddress2=" + ownerEmailAddress2 + ", lastUpdatedTimeStamp="
					+ lastUpdatedTimeStamp + "]";
		} else {
			// Besides the passwords, this form replaces the host name, all user names and both
			// owner addresses with asterisks. Ports, names, types and flags stay visible.
			return "KMTMultiMasterInstance [instanceId=" + instanceId + ", name=" + name + ", clusterName="
					+ clusterName + ", ipHostname= ******, tcpPort=" + tcpPort + ", httpPort=" + httpPort
					+ ", adminPort=" + adminPort + ", sslPort=" + sslPort + ", kmipPort=" + kmipPort + ", dbPort="
					+ dbPort + ", hadrPort=" + hadrPort + ", agentPort=" + agentPort + ", hadrType=" + hadrType
					+ ", instanceType=" + instanceType + ", status=" + status + ", dbName=" + dbName
					+ ", dbUserName=******, dbPassword=**************, sklmUserName=******, "
					+ "sklmPassword=**************, wasUserName=******, wasPassword=**************, "
					+ "agentKeyStorePassword=**************" + ", standbyPriorityIndex=" + standbyPriorityIndex
					+ ", actingPrimary=" + actingPrimary + ", isFaulty=" + isFaulty + ", isServerRestartRequired="
					+ isServerRestartRequired + ", ownerEmailAddress1=******, ownerEmailAddress2=******"
					+ ", lastUpdatedTimeStamp=" + lastUpdatedTimeStamp + "]";
		}
	}

	// ==============================================================================
	// Inner class / business enums related to this table's properties.
	// ==============================================================================
	public enum STATUS_TYPE {
		NOT_CONFIGURED, NODES_CONFIGURED, AGENTS_CONFIGURED, DB2_CONFIGURED, WAS_CONFIGURED, CONFIGURED;

		/**
		 * Matching is exact and case-sensitive, so "configured" yields NOT_CONFIGURED, and a null
		 * string throws NullPointerException.
		 */
		public static STATUS_TYPE getSTATUS_TYPE(String strType) {
			if (strType.equals(NOT_CONFIGURED.name()))
				return NOT_CONFIGURED;

			if (strType.equals(NODES_CONFIGURED.name()))
				return NODES_CONFIGURED;

			if (strType.equals(AGENTS_CONFIGURED.name()))
				return AGENTS_CONFIGURED;

			if (strType.equals(DB2_CONFIGURED.name()))
				return DB2_CONFIGURED;

			if (strType.equals(WAS_CONFIGURED.name()))
				return WAS_CONFIGURED;

			if (strType.equals(CONFIGURED.name()))
				return CONFIGURED;

			return NOT_CONFIGURED;
		}
	}

	// ==============================================================================
	// Inner class / business enums related to this table's properties.
	// ==============================================================================
	public enum INSTANCE_TYPE {
		STANDALONE, REPLICATION, MULTI_MASTER;

		/**
		 * Unknown names, such as "MULTIMASTER" without the underscore, fall back to STANDALONE; a
		 * null string throws NullPointerException.
		 */
		public static INSTANCE_TYPE getINSTANCE_TYPE(String strType) {
			if (strType.equals(STANDALONE.name()))
				return STANDALONE;

			if (strType.equals(REPLICATION.name()))
				return REPLICATION;

			if (strType.equals(MULTI_MASTER.name()))
				return MULTI_MASTER;

			return STANDALONE;
		}
	}

	// ==============================================================================
	// Inner class / business enums related to this table's properties.
	// ==============================================================================
	public enum HADR_TYPE {
		/**
		 * The constant order fixes the ordinals read by getHADR_TYPE(int): LOCAL 0, PRIMARY 1,
		 * STANDBY 2, NODE 3, NODE_ISOLATED 4. Reordering the constants changes what stored numbers
		 * mean.
		 */
		LOCAL, PRIMARY, STANDBY, NODE, NODE_ISOLATED;

		/**
		 * Matches exact names, with LOCAL as the fallback for any unknown name.
		 */
		public static HADR_TYPE getHADR_TYPE(String strType) {
			if (strType.equals(LOCAL.name()))
				return LOCAL;

			if (strType.equals(PRIMARY.name()))
				return PRIMARY;

			if (strType.equals(STANDBY.name()))
				return STANDBY;

			if (strType.equals(NODE.name()))
				return NODE;

			if (strType.equals(NODE_ISOLATED.name()))
				return NODE_ISOLATED;

			return LOCAL;
		}

		/**
		 * Any number outside 0 to 4, including the -1 default of hadrType, returns LOCAL.
		 */
		public static HADR_TYPE getHADR_TYPE(int typeInt) {
			if (typeInt == LOCAL.ordinal())
				return LOCAL;

			if (typeInt == PRIMARY.ordinal())
				return PRIMARY;

			if (typeInt == STANDBY.ordinal())
				return STANDBY;

			if (typeInt == NODE.ordinal())
				return NODE;

			if (typeInt == NODE_ISOLATED.ordinal())
				return NODE_ISOLATED;

			return LOCAL;
		}
	}

}
