/*
 * Describes one server instance in a group of instances: its identity, host, ports, database and
 * server credentials, role and status codes, and several flags. Three nested enums turn stored
 * names, and for HADR_TYPE also ints, back into constants, and each falls back to a fixed default
 * for any value it does not recognise. equals and hashCode rest only on ipHostname and instanceId,
 * so two objects with the same pair match in sets and maps whatever their other fields hold.
 * toString picks one of two masked forms on every call, depending on
 * PropertyChecker.shouldDisplaySecretTags.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.util.PropertyChecker;

import java.io.Serializable;
import java.util.Date;

public class KMTMultiMasterInstance implements Serializable {

	private static final long serialVersionUID = 2375369519480368982L;

	public enum HADR_TYPE {
		LOCAL, PRIMARY, STANDBY, NODE, NODE_ISOLATED;
		/**
		 * Matches the exact, case-sensitive constant name with String.equals; any other text, such
		 * as "primary" or "", returns LOCAL, so callers cannot tell an unknown value from a real
		 * LOCAL, and a null argument throws NullPointerException because equals is called on it.
		 */
		public static HADR_TYPE getHADR_TYPE(String hadrType) {
			if (hadrType.equals(LOCAL.name())) {
				return LOCAL;
			} else if (hadrType.equals(PRIMARY.name())) {
				return PRIMARY;
			} else if (hadrType.equals(STANDBY.name())) {
				return STANDBY;
			} else if (hadrType.equals(NODE.name())) {
				return NODE;
			} else if (hadrType.equals(NODE_ISOLATED.name())) {
				return NODE_ISOLATED;
			}

			return LOCAL;
		}

		/**
		 * Compares against each constant's ordinal, so 0 gives LOCAL, 1 PRIMARY, 2 STANDBY, 3 NODE
		 * and 4 NODE_ISOLATED; any other number, including the -1 default of the hadrType field,
		 * gives LOCAL. Reordering or inserting constants changes what stored numbers map to.
		 */
		public static HADR_TYPE getHADR_TYPE(int hadrType) {
			if (hadrType == LOCAL.ordinal()) {
				return LOCAL;
			} else if (hadrType == PRIMARY.ordinal()) {
				return PRIMARY;
			} else if (hadrType == STANDBY.ordinal()) {
				return STANDBY;
			} else if (hadrType == NODE.ordinal()) {
				return NODE;
			} else if (hadrType == NODE_ISOLATED.ordinal()) {
				return NODE_ISOLATED;
			}

			return LOCAL;
		}
	}

	public enum INSTANCE_TYPE {
		STANDALONE, REPLICATION, MULTI_MASTER;
		/**
		 * Same exact-name matching as HADR_TYPE; unknown strings give STANDALONE, a null argument
		 * throws NullPointerException, and no int lookup is declared for this enum.
		 */
		public static INSTANCE_TYPE getINSTANCE_TYPE(String instanceType) {
			if (instanceType.equals(STANDALONE.name())) {
				return STANDALONE;
			} else if (instanceType.equals(REPLICATION.name())) {
				return REPLICATION;
			} else if (instanceType.equals(MULTI_MASTER.name())) {
				return MULTI_MASTER;
			}

			return STANDALONE;
		}
	}

	public enum STATUS_TYPE {
		NOT_CONFIGURED, NODES_CONFIGURED, AGENTS_CONFIGURED, DB2_CONFIGURED, WAS_CONFIGURED, CONFIGURED, OUT_OF_SYNC;

		/**
		 * Matches the seven names exactly; any other string gives NOT_CONFIGURED, the same result
		 * as an exact "NOT_CONFIGURED" match.
		 */
		public static STATUS_TYPE getSTATUS_TYPE(String statusType) {
			if (statusType.equals(NOT_CONFIGURED.name())) {
				return NOT_CONFIGURED;
			} else if (statusType.equals(NODES_CONFIGURED.name())) {
				return NODES_CONFIGURED;
			} else if (statusType.equals(AGENTS_CONFIGURED.name())) {
				return AGENTS_CONFIGURED;
			} else if (statusType.equals(DB2_CONFIGURED.name())) {
				return DB2_CONFIGURED;
			} else if (statusType.equals(WAS_CONFIGURED.name())) {
				return WAS_CONFIGURED;
			} else if (statusType.equals(CONFIGURED.name())) {
				return CONFIGURED;
			} else if (statusType.equals(OUT_OF_SYNC.name())) {
				return OUT_OF_SYNC;
			} else {
				return NOT_CONFIGURED;
			}
		}
	}

	protected String instanceId;
	protected String name;
	protected String clusterName;
	protected String ipHostname;
	/**
	 * Every port starts at -1, which its getter returns until the matching setter runs; no setter
	 * checks the range.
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
	 * These three hold int codes starting at -1; hadrType can be turned into a constant with
	 * HADR_TYPE.getHADR_TYPE(int), where -1 becomes LOCAL.
	 */
	protected int hadrType = -1;
	protected int instanceType = -1;
	protected int status = -1;
	protected String dbName;
	protected String dbUserName;
	protected String dbPassword;
	protected String sklmUserName;
	protected String sklmPassword;
	protected String wasUserName;
	protected String wasPassword;
	protected String agentKeyStorePassword;
	/**
	 * Starts at -1 like the ports, and the flags below start false.
	 */
	protected int standbyPriorityIndex = -1;
	protected boolean actingPrimary;
	protected boolean isFaulty;
	protected boolean isServerRestartRequired;
	protected String ownerEmailAddress1;
	protected String ownerEmailAddress2;
	protected Date lastUpdatedTimeStamp;
	protected boolean autoAccept;
	protected boolean checkReachable;

	/**
	 * Getter for the checkReachable flag, named after the field rather than with an is or get
	 * prefix.
	 */
	public boolean checkReachable() {
		return checkReachable;
	}

	public void setCheckReachable(boolean checkReachable) {
		this.checkReachable = checkReachable;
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

	public void setLastUpdatedTimeStamp(Date lastUpdatedTimeStamp) {
		this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
	}

	/**
	 * Multiplies the two hash codes, with int overflow simply wrapping; objects that are equal
	 * share both fields and so get the same hash. Both fields must be non-null or this throws
	 * NullPointerException, and changing either field while the object sits in a hash-based set or
	 * map leaves it unreachable there.
	 */
	@Override
	public int hashCode() {
		return ipHostname.hashCode() * instanceId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null and for other classes, so equals(null) returns false, while
		// subclass instances pass this check.
		if (!(obj instanceof KMTMultiMasterInstance)) {
			return false;
		} else {
			KMTMultiMasterInstance other = (KMTMultiMasterInstance) obj;
			// Only the host and instance id are compared, so differing names, ports or status
			// still count as equal; this object's two fields must be non-null, while other's may
			// be null and then simply fail the match.
			if (this.ipHostname.equals(other.ipHostname) && this.instanceId.equals(other.instanceId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// In this form the host, user names and email addresses print in clear, while all four
		// password fields are replaced by fixed asterisks; autoAccept and checkReachable appear in
		// neither form.
		if (PropertyChecker.shouldDisplaySecretTags()) {
			return "KMTMultiMasterInstance [instanceId=" + instanceId + ", name=" + name + ", clusterName=" + clusterName + ", ipHostname=" + ipHostname + ", tcpPort=" + tcpPort + ", httpPort=" + httpPort + ", adminPort=" + adminPort + ", sslPort=" + sslPort + ", kmipPort=" + kmipPort + ", dbPort=" + dbPort + ", hadrPort=" + hadrPort + ", agentPort=" + agentPort + ", hadrType=" + hadrType + ", instanceType=" + instanceType + ", status=" + status + ", dbName=" + dbName + ", dbUserName=" + dbUserName + ", dbPassword=**************, sklmUserName=" + sklmUserName + ", sklmPassword=**************, wasUserName=" + wasUserName + ", wasPassword=**************, agentKeyStorePassword=**************, standbyPriorityIndex=" + standbyPriorityIndex + ", actingPrimary=" + actingPrimary + ", isFaulty=" + isFaulty + ", isServerRestartRequired=" + isServerRestartRequired + ", ownerEmailAddress1=" + ownerEmailAddress1 + ", ownerEmailAddress2=" + ownerEmailAddress2 + ", lastUpdatedTimeStamp=" + lastUpdatedTimeStamp + "]";
		} else {
			// This form also masks the host, the three user names and both email addresses;
			// dbName, ports, codes, flags and the timestamp print in both forms.
			return "KMTMultiMasterInstance [instanceId=" + instanceId + ", name=" + name + ", clusterName=" + clusterName + ", ipHostname= ******, tcpPort=" + tcpPort + ", httpPort=" + httpPort + ", adminPort=" + adminPort + ", sslPort=" + sslPort + ", kmipPort=" + kmipPort + ", dbPort=" + dbPort + ", hadrPort=" + hadrPort + ", agentPort=" + agentPort + ", hadrType=" + hadrType + ", instanceType=" + instanceType + ", status=" + status + ", dbName=" + dbName + ", dbUserName=" + "******" + ", dbPassword=" + "**************" + ", sklmUserName=" + "******" + ", sklmPassword=" + "**************" + ", wasUserName=" + "******" + ", wasPassword=" + "**************" + ", agentKeyStorePassword=" + "**************" + ", standbyPriorityIndex=" + standbyPriorityIndex + ", actingPrimary=" + actingPrimary + ", isFaulty=" + isFaulty + ", isServerRestartRequired=" + isServerRestartRequired + ", ownerEmailAddress1=" + "******" + ", ownerEmailAddress2=" + "******" + ", lastUpdatedTimeStamp=" + lastUpdatedTimeStamp + "]";
		}
	}

}
