/*
 * Holds string keys for agent properties and configuration, JCE provider names, numeric request
 * and response codes, and defaults for agent keystores and certificates.
 * SKLMAgentServiceUtil.createRequestPayload puts the request codes into the request header next to
 * AGENT_VERSION. Most fields are compile-time constants that get inlined into callers. The
 * exceptions are the two default provider fields, which call TKLMUtil when the interface is first
 * initialized, and DEFAULT_AGENT_PORT, which is a boxed Integer object.
 */
package com.ibm.tklm.common.agent;

import com.ibm.tklm.common.util.TKLMUtil;

/**
 * The constants required to get common properties for SKLM agents.
 *
 */
public interface SKLMAgentConstants {
	
	//Agent properties
    String AGENT_PORT = "AgentListener.ssl.port";
    /**
     * Keys for the multimaster layout: this node's role, the primary, the standbys and all nodes.
     */
    String MULTIMASTER_ROLE = "multimasterRole";
    String MULTIMASTER_PRIMARY = "multimasterPrimary";
    String MULTIMASTER_STANDBYS = "multimasterStandbys";
    String MULTIMASTER_NODES = "multimasterNodes";
    String MAINTENANCE_OPERATION = "maintenanceOperation";
    String DB2_PASSWORD_CHANGE_ACTIVITY = "Db2PasswordChangeActivity";
    String TAKEOVER_RETRY_INTERVAL  = "takeoverRetryTimeInterval";
    String TAKEOVER_RETRY_FREQUENCY   = "takeoverRetryFrequency";
    String WAS_HOME = "WAS_HOME";
    String SERVICE = "SERVICE";
    
    /**
     * Primary and standby keys come in matching pairs. The standby set refers only to the first
     * standby, as the "STANDBY_1_" prefix of each value shows.
     */
    String PRIMARY_DB_NAME = "PRIMARY_DB_NAME";
    String PRIMARY_DB_USERNAME = "PRIMARY_DB_USERNAME";
    String PRIMARY_DB_PASSWORD = "PRIMARY_DB_PASSWORD";
    String PRIMARY_DB_IP = "PRIMARY_DB_IP";
    String PRIMARY_DB_PORT = "PRIMARY_DB_PORT";
    String STANDBY_DB_NAME = "STANDBY_1_DB_NAME";
    String STANDBY_DB_USERNAME = "STANDBY_1_DB_USERNAME";
    String STANDBY_DB_PASSWORD = "STANDBY_1_DB_PASSWORD";
    String STANDBY_DB_IP = "STANDBY_1_DB_IP";
    String STANDBY_DB_PORT = "STANDBY_1_DB_PORT";
    
    /**
     * The field name and its key string differ: the stored key is "SELF_KEYSTORE_PASSWORD".
     */
    String KEYSTORE_PASSWORD = "SELF_KEYSTORE_PASSWORD";
    String SELF_IP_HOSTNAME = "SELF_IP_HOSTNAME";
    String SELF_AGENT_PORT = "SELF_AGENT_PORT";
    String SELF_DB_IP = "SELF_DB_IP";
    String SELF_DB_PORT = "SELF_DB_PORT";
    String SELF_DB_PASSWORD = "SELF_DB_PASSWORD";
    String SELF_DB_NAME = "SELF_DB_NAME";
    String SELF_DB_USERNAME = "SELF_DB_USERNAME";
    String SELF_HADR_TYPE = "SELF_HADR_TYPE";
    String SELF_WAS_USERNAME = "SELF_WAS_USERNAME";
    String SELF_WAS_PASSWORD = "SELF_WAS_PASSWORD";
  
    
    //Agent config properties
    String SMTP_HOST = "mail.smtp.host";
    String SMTP_PORT = "mail.smtp.port";
    String SENDER_EMAIL_ADDRESS = "sender.emailAddress";
    String SENDER_EMAIL_PASSWORD = "sender.password";
	
	/**
	 * Each interval key must match the stored property name character for character, so use these
	 * key strings exactly as written.
	 */
	String AGENT_MONITORING_SVC_INTERVAL = "agent.monitoring.svc.interval";
	String PORT_MONITORING_SVC_INTERVAL = "port.monitoring.svc.interval";
	String NOTIFICATION_SVC_INTERVAL = "notification.svc.interval";
	String AGENT_TAKEOVER_SVC_INTERVAL = "agent.takeover.svc.interval";
	String DATA_SYNCHORNIZING_SVC_INTERVAL = "data.synchronizing.svc.interval";
	String AGENT_MAINTENANCE_SVC_INTERVAL = "agent.maintenace.svc.interval";	
	String TRUSTSTORE_UPDATE_SVC_INTERVAL = "truststore.update.svc.interval";
	String CLUSTER_MANAGEMENT_SVC_INTERVAL = "cluster.management.svc.interval";
    String BACKUP_PASSWORD = "data.synchronizing.backup.password";
    /**
     * Same key as BACKUP_PASSWORD with ".obf" appended.
     */
    String BACKUP_PASSWORD_OBF = "data.synchronizing.backup.password.obf";
    String NOTIFICATION_EVENT_FORMAT = "notification.event.format";
    String NOTIFICATION_EVENT_CHANNEL = "notification.event.channel";

    //Security configuration
    String PROVIDER_IBMJCE = "IBMJCE";
    /**
     * These are not compile-time constants. Reading either one runs TKLMUtil during interface
     * initialization, and the result then stays fixed for the life of the loaded interface.
     */
    String DEFAULT_JAVA_SECURITY_PROVIDER = TKLMUtil.getConfiguredJCEProvider();
    String DEFAULT_JAVA_FIPS_SECURITY_PROVIDER = TKLMUtil.getConfiguredJCEFipsProvider();
    String PROVIDER_IBMJCECCA = "IBMJCECCA";

	// Notification Constants
	String EMAIL_SUBJECT = "IBM Security Guardium Key Lifecycle ports not reachable";


    //Default port property for GKLM agent
    Integer DEFAULT_AGENT_PORT = new Integer (60015);
    
    //Agent Version
    String AGENT_VERSION = "2.0";
    
	//Agent request type ID
    int AGENT_REQ_STOP_ID = 0;
    /**
     * Request IDs run from 0 through 44 with no gaps or repeats. A new request type needs an
     * unused number, because this integer goes into the request header as the request type.
     */
    int AGENT_REQ_PORT_MON_ID = 1;
    int AGENT_REQ_AGENT_MON_ID = 2;
    int AGENT_REQ_TAKE_OVER_ID = 3;
    int AGENT_REQ_VERSION_CHECK_ID = 4;
    int AGENT_UPDATE_DB_SERVICE_ID = 5;
    int AGENT_UPDATE_DB_HADR_SERVICE_ID = 6;
    int AGENT_TAKE_DB_BACKUP_SERVICE_ID = 7;
    int AGENT_RESTORE_DB_BACKUP_SERVICE_ID = 8;
    int AGENT_START_HADR_ON_DB_SERVICE_ID = 9;
    int AGENT_STOP_HADR_ON_DB_SERVICE_ID = 10;
    int AGENT_SEND_DB_BACKUP_FILE_SERVICE_ID = 11;
    int AGENT_UPDATE_WAS_SERVICE_ID = 12;
    int AGENT_GET_HADR_STATUS_SERVICE_ID = 13;
    int AGENT_SETUP_HADR_SERVICE_ID = 14;
    int AGENT_SETUP_HADR_WAS_SERVICE_ID = 15;
    int AGENT_REQ_HADR_TAKEOVER = 16;
    int AGENT_ROLLFORWARD_END_OF_LOGS = 17;
    int AGENT_TRANSFER_DB_BACKUP_FILE_SERVICE_ID = 18;
    int AGENT_RESET_HADR_ID = 19;
    int AGENT_REQ_PROXY = 20;
    int AGENT_SETUP_ISOLATED_SERVER = 21;
    int AGENT_DEACTIVATE_HADR_ON_DB_SERVICE_ID = 22;
    int AGENT_ACTIVATE_HADR_ON_DB_SERVICE_ID = 23;
    int AGENT_REQ_MAINTENANCE_SERVICE_ID = 24;
    int JOIN_CLUSTER_SERVICE_ID = 25;
    int CLUSTER_INFO_SERVICE_ID = 26;
    int AGENT_UNSET_DB_HADR_SERVICE_ID = 27;
    int AGENT_GET_ALL_DB_HADR_STATUS_SERVICE_ID = 28;
    int AGENT_RESTORE_INITIAL_BACKUP_SERVICE_ID = 29;
    int AGENT_TAKE_BACKUP_SERVICE_ID = 30;
    int AGENT_START_CLUSTER_SERVICE_ID = 31;
    int AGENT_STOP_WAS_SERVICE_ID = 32;
    int AGENT_STOP_CLUSTER_SERVICE_ID = 33;
    int AGENT_START_WAS_SERVICE_ID = 34;
    int AGENT_RESTART_CLUSTER_SERVICE_ID = 35;
    int AGENT_GET_ALL_PORTS_STATUS_SERVICE_ID = 36;
    int AGENT_UPDATE_CONFIG_SERVICE_ID = 37;
    int AGENT_UPDATE_DB_PASSWORD_SERVICE_ID = 38;
    int AGENT_UPDATE_WAS_DATASOURCE_SERVICE_ID = 39;
    int UPDATE_AGENT_CONFIG_SERVICE_ID = 40;
    int SYNCH_DB_AFTER_CLUSTER_MERGE_SERVICE_ID = 41;
    int AGENT_CONFIGURE_KERBEROS_SERVICE_ID = 42;
    int AGENT_UPDATE_WAS_DATASOURCE_KERBEROS_SERVICE_ID = 43;
    int AGENT_UPDATE_CONFIG_KERBEROS_SERVICE_ID = 44;
	
	//Agent request text
	String AGENT_STR_HADR_ROLE_PRIMARY = "HADR_ROLE = PRIMARY";
	/**
	 * Whole "KEY = VALUE" lines, with single spaces around the equals sign, for HADR role and
	 * connection state.
	 */
	String AGENT_STR_HADR_ROLE_STANDBY = "HADR_ROLE = STANDBY";
	String AGENT_STR_HADR_CONNECT_STATUS = "HADR_CONNECT_STATUS = CONNECTED";
	String AGENT_STR_HADR_DISCONNECT_STATUS = "HADR_CONNECT_STATUS = DISCONNECTED";

    //Agent response type ID
        int AGENT_RESPONSE_SUCCESS = 0;
        /**
         * Codes 0, 1 and 2 stand for success, failure and version mismatch. They match the status
         * that SKLMAgentServiceUtil copies from the response header.
         */
        int AGENT_RESPONSE_FAILED = 1;
        int AGENT_RESPONSE_VERSION_MISMATCH = 2;
        

    //Default agent constants
        int AGENT_DEFAULT_PRIMARY_KEY_SIZE = 2048;
        String AGENT_DEFAULT_ASYM_ALG = "RSA";
        String AGENT_DEFAULT_SIGN_ALG = "SHA256WithRSA";
        int AGENT_DEFAULT_CERT_VALIDITY_DAYS = 1461;     
        String SKLM_PROP_FOLDER_NAME = "sklm41properties";
        /**
         * The keystore type is JCEKS even though both file names end in ".jks", so the files must
         * be opened with that type.
         */
        String AGENT_KS_TYPE = "JCEKS";
        String AGENT_KS_FILE = "agentks.jks";
        String AGENT_TS_FILE = "agentts.jks";
        String AGENT_STARTER_LOG_FILE = "agentStarter.log";
        
        //Agent configuration update
        String ADD_CONFIG = "ADD";
		String DELETE_CONFIG = "DELETE";	
		String GET_CONFIG = "GET";

    //Agent internal properties
        String DB2_PWD_CHANGE_STATUS = "Db2PasswordChangeStatus";
        String TAKEOVER_CHANGESET_TRACKING = "TakeoverChangesetTracking";
        String ACTING_PRIMARY = "actingPrimary";
}
