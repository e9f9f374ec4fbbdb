/*
 * Shared action labels for audit events, gathered in an interface so its fields are implicitly
 * public, static and final.
 */
package com.ibm.tklm.common.audit;

public interface MgmtActionType {
	/**
	 * The first ten are short lowercase verbs or phrases naming basic operations.
	 */
	String ACTION_CREATE = "create";
	String ACTION_DELETE = "delete";
	String ACTION_MODIFY = "modify";
	String ACTION_SHOW = "show";
	String ACTION_SUSPEND = "suspend";
	String ACTION_REGISTER = "register";
	String ACTION_RESTORE = "restore";
	String ACTION_RETRIEVE = "retrieve";
	String ACTION_EXECUTE = "execute";
	String ACTION_CHECK_PREREQ = "Check prerequisite";
	/**
	 * Cluster and master-server operations use readable sentence-case phrases, so these strings
	 * can appear as they are in audit output.
	 */
	String ACTION_ADD_NODE = "Add master server";
	String ACTION_DELETE_NODE = "Remove master server";
	String ACTION_PROMOTE = "Take over as primary";
	String ACTION_MERGE_CLUSTER = "Merge clusters";
	String ACTION_SETUP_ISOLATED = "Set master server as isolated";
	String ACTION_JOIN_BACK = "Join back in the cluster";
	String ACTION_SYNC_MASTER = "Sync master server";
	String ACTION_UPDATE_MASTER = "Modify master server";
	String ACTION_UPDATE_DB_PASSWORD_CLUSTER = "Update DB password of cluster";
	String ACTION_UPDATE_DB_PASSWORD_INSTANCE = "Update DB password of server";
	String ACTION_RESTART_CLUSTER = "Restart cluster";
	String ACTION_RECONFIG = "Reconfigure cluster";
	String ACTION_UPDATE_CLUSTER_STATUS = "Update cluster status";
	String ACTION_STOP_CLUSTER = "Stop cluster";
	String ACTION_TRANSMIT_MASTER_KEY = "Transmit master key";
	String ACTION_RECEIVE_MASTER_KEY = "Receive master key";
	/**
	 * Agent, certificate, maintenance, data-sync and server-level actions follow.
	 */
	String ACTION_START_AGENT = "Start agent";
	String ACTION_STOP_AGENT = "Stop agent";
	String ACTION_NOTIFY_EXPIRED = "Record agent certificate expiration";
	String ACTION_CERT_ADD = "Add agent certificate";
	String ACTION_MAINTENANCE = "Record cluster in maintenance mode";
	String ACTION_DATASYNC = "Run data synchronization service";
	String ACTION_SERVER_CONFIG = "Record server configuration";
	String ACTION_SERVER_RESTART = "Restart Server";
	String ACTION_DEV_AUDIT_ARCHIVAL = "Archive Served Data";
	/**
	 * User, file transfer, client and group management actions.
	 */
	String ACTION_CHANGE_USER_PWD = "Change user password";
	String ACTION_DOWNLOAD = "Download file";
	String ACTION_UPLOAD = "Upload file";
	String ACTION_CREATE_CLIENT = "Create Client";
	String ACTION_DELETE_CLIENT = "Delete Client";
	String ACTION_UPDATE_CLIENT = "Update Client";
	String ACTION_CREATE_GROUP = "Create Group";
	String ACTION_DELETE_GROUP = "Delete Group";
	String ACTION_UPDATE_GROUP = "Update Group";
	/**
	 * Security configuration and Kerberos setup actions close the set.
	 */
	String ACTION_UPDATE_SECURITY_CONFIG = "Update Security Configuration";
	String ACTION_CONFIGURE_KERBEROS = "Configure Kerberos";
}
