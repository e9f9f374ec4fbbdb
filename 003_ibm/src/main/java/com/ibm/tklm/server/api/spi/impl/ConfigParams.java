/*
 * Defines the server's configuration property names as string constants, along with fixed value
 * strings and numeric upper bounds. Most of those names are registered in a static map that gives
 * each one an integer id. A second static map turns lowercase debug level words into small
 * integers. Both maps are filled by static initializers when the class is first initialized, the
 * id map before the debug map, so any code that reads them afterwards finds them filled. The class
 * reads no configuration file; it only holds names, ids and limits.
 */
package com.ibm.tklm.server.api.spi.impl;

import java.util.HashMap;

/**
 * Every member is static, so instances carry no state. Each String constant is the exact key text
 * a property lookup must use, and that text does not always match the Java name, so go by the
 * string.
 */
public class ConfigParams {
	/**
	 * The Audit keys, including the syslog group declared a few lines below, all share the
	 * "Audit." prefix in their key text.
	 */
	public static final String Audit_event_outcome = "Audit.event.outcome";
	public static final String Audit_eventQueue_max = "Audit.eventQueue.max";
	public static final String Audit_event_types = "Audit.event.types";
	public static final String Audit_handler_file_name = "Audit.handler.file.name";
	public static final String Audit_handler_class = "Audit.handler.class";
	/**
	 * The Java name has a double underscore, but the key text is "Audit.handler.file.size" with
	 * single dots, so callers must use this constant rather than rebuild the name.
	 */
	public static final String Audit__handler_file_size = "Audit.handler.file.size";
	public static final String Audit_handler_file_threadlifespan = "Audit.handler.file.threadlifespan";
	public static final String Audit_handler_file_multithreads = "Audit.handler.file.multithreads";
	/**
	 * Unlike its neighbours, the key text here is "Audit.MaxLogFileNum" rather than an
	 * "Audit.handler.file." name, and it is never put into paramNames, so a paramNames lookup for
	 * it returns null.
	 */
	public static final String Audit_handler_file_num = "Audit.MaxLogFileNum";
	public static final String Audit_isSyslog = "Audit.isSyslog";
	public static final String Audit_syslog_server_host = "Audit.syslog.server.host";
	public static final String Audit_syslog_server_port = "Audit.syslog.server.port";
	public static final String Audit_syslog_isSSL = "Audit.syslog.isSSL";
	public static final String tklm_backup_dir="tklm.backup.dir";
	public static final String backup_keycert_before_serving="backup.keycert.before.serving";
	/**
	 * The key text keeps the mixed case "cert.valiDATE", and HashMap lookups are case-sensitive,
	 * so "cert.validate" would not find id 9.
	 */
	public static final String cert_valiDATE="cert.valiDATE";
	public static final String config_keystore_name = "config.keystore.name";
	public static final String config_keystore_ssl_certalias = "config.keystore.ssl.certalias";
	/**
	 * The Java name says spike while the key text is "config.keystore.IKEV2SERVER.certalias"; only
	 * the key text matters for lookups.
	 */
	public static final String config_keystore_spike_certalias = "config.keystore.IKEV2SERVER.certalias";
	public static final String disableDatabaseBackup = "disableDatabaseBackup";
	public static final String enableKeyRelease = "enableKeyRelease";
	public static final String fips = "fips";
	public static final String release_date = "release.date";
	public static final String requireHardwareProtectionForSymmetricKeys = "requireHardwareProtectionForSymmetricKeys";
	public static final String tklm_backup_db2_dir = "tklm.backup.db2.dir";
	public static final String tklm_encryption_pbe_algorithm = "tklm.encryption.pbe.algorithm";
	/**
	 * The TransportListener group pairs a port key with a timeout key for both the SSL and TCP
	 * listeners; all seven keys get ids 17 through 23.
	 */
	public static final String TransportListener_ssl_ciphersuites = "TransportListener.ssl.ciphersuites";
	public static final String TransportListener_ssl_clientauthentication = "TransportListener.ssl.clientauthentication";
	public static final String TransportListener_ssl_port = "TransportListener.ssl.port";
	public static final String TransportListener_ssl_protocols = "TransportListener.ssl.protocols";
	public static final String TransportListener_ssl_timeout = "TransportListener.ssl.timeout";
	public static final String TransportListener_tcp_port = "TransportListener.tcp.port";
	public static final String TransportListener_tcp_timeout = "TransportListener.tcp.timeout";
	public static final String KMIPListener_ssl_port = "KMIPListener.ssl.port";
	public static final String KMIPListener_ssl_timeout = "KMIPListener.ssl.timeout";
	public static final String stopRoundRobinKeyGrps = "stopRoundRobinKeyGrps";
	public static final String useSKIDefaultLabels = "useSKIDefaultLabels";	
	public static final String zOSCompatibility = "zOSCompatibility";
	public static final String pcache_refresh_interval = "pcache.refresh.interval";
	public static final String debug_output_file = "debug.output.file";
	public static final String debug = "debug";
	public static final String encryption_pwd = "tklm.encryption.password";
	public static final String numberOfKeys = "numberOfKeys";
	public static final String authorization_provider_class = "authorization.provider.class"; 
	public static final String config_spike_SATimeout = "config.IKEV2SERVER.SATimeout";
	public static final String config_spike_CCSTimeout = "config.IKEV2SERVER.CCSTimeout";
	public static final String lock_timeout = "lock.timeout";
	
	/**
	 * None of the agent and monitoring interval keys in this group, the agent port key or the p2p
	 * key is registered in paramNames, so a get on any of them returns null.
	 */
	public static final String agentInvokerInterval = "agent.invoker.polling.interval";
	public static final String agent_monitoring_svc_interval = "agent.monitoring.svc.interval";
	public static final String port_monitoring_svc_interval = "port.monitoring.svc.interval";
	public static final String agent_takeover_svc_interval = "agent.takeover.svc.interval";
	public static final String data_synchronizing_svc_interval = "data.synchronizing.svc.interval";
	public static final String agent_port = "AgentListener.ssl.port";
	public static final String p2p_device_group_creation_allowed = "KMIP.p2p.deviceGroup.creation.allowed";
	
	/**
	 * Of these three keys, only the first two get ids (39 and 40); displaySecretTags has no entry
	 * in paramNames.
	 */
	public static final String enableClientCertPush = "enableClientCertPush";
	public static final String maxPendingClientCerts = "maxPendingClientCerts";
	public static final String displaySecretTags = "displaySecretTags";

	public static final String disableCloneRestriction = "disableCloneRestriction";

	/**
	 * The key text ends in batchUpdateSize and batchUpdateTimer, which differs from the shorter
	 * Java names; these are registered as ids 41 and 42.
	 */
	public static final String config_keystore_batchSize = "config.keystore.batchUpdateSize";
	public static final String config_keystore_batchTimer = "config.keystore.batchUpdateTimer";

	public static final String SSL_TLS="SSL_TLS";

	/**
	 * From here down to JSSE_ALL the constants are value strings rather than property keys, and
	 * none of them is put into paramNames.
	 */
	public final static String success = "success";
	public final static String failure = "failure";
	
	/**
	 * These audit type strings are lowercase with underscores, so a comparison against them with
	 * equals is case-sensitive: "Runtime" would not match audit_type_runtime.
	 */
	public final static String audit_type_all="all";
	public final static String audit_type_authentication="authentication";
	public final static String audit_type_authorization="authorization";
	public final static String audit_type_authorization_terminate="authorization_terminate";
	public final static String audit_type_runtime="runtime";
	public final static String audit_type_audit_mgmt="audit_management";
	public final static String audit_type_config_mgmt="configuration_management";
	public final static String audit_type_res_mgmt="resource_management";
	public final static String audit_type_key_mgmt="key_management";
	public final static String audit_type_none = "none";
	public final static String audit_type_multimaster="multimaster_management";
	
	public final static String on = "on";
	public final static String off = "off";

	public final static String PBEWithMD5AndTripleDES  = "PBEWithMD5AndTripleDES";
	
	public final static String JSSE_ALL = "JSSE_ALL";

	/**
	 * Numeric upper bounds. They are plain constants and are not stored in either map. MAX_Port
	 * equals 65535, the largest value a 16-bit unsigned port number can hold.
	 */
	public static final int MAX_Timeout = 120;
	public static final int MAX_Port = 65535;
	public static final int MAX_Pending_Client = 999;
	public static final int MAX_config_keystore_batch_size = 20000;
	/**
	 * The literal carries the L suffix and the field is a long. The value 86400000 would also fit
	 * in an int, whose maximum is 2147483647.
	 */
	public static final long MAX_config_keystore_batch_timer = 86400000L;
	
	//PKCS#11 attributes
	public static final String pkcs11_pin = "pkcs11.pin";
	public static final String pkcs11_pin_obfuscated = "pkcs11.pin.obfuscated";
	public static final String pkcs11_config = "pkcs11.config";
	
	
	//MR attributes
	public static final String replication_role = "replication.role";
	/**
	 * The replication, backup and restore keys are declared in a different order from their ids,
	 * so the id of a key can't be inferred from its position in this list.
	 */
	public static final String replication_BackupDestDir = "replication.BackupDestDir";
	public static final String replication_AuditLogName = "replication.auditLogName";
	public static final String replication_MaxLogFileSize = "replication.MaxLogFileSize";
	public static final String replication_MaxLogFileNum = "replication.MaxLogFileNum";
	public static final String replication_MaxBackupNum = "replication.MaxBackupNum";
	public static final String replication_Incremental_MaxBackupNum = "replication.Incremental.MaxBackupNum";
	public static final String replication_MasterListenPort = "replication.MasterListenPort";
	public static final String backup_CheckFrequency = "backup.CheckFrequency";
	public static final String replication_Incremental_CheckFrequency = "replication.Incremental.CheckFrequency";
	public static final String replication_Incremental_Enable = "replication.Incremental.Enable";
	public static final String backup_DailyStartReplicationBackupTime = "backup.DailyStartReplicationBackupTime";
	public static final String plannedFullReplicationDate = "replication.plannedFullReplicationDate";
	public static final String backup_SerializeRestores = "backup.SerializeRestores";
	public static final String backup_BackupDescriptionText = "backup.BackupDescriptionText";
	public static final String backup_ReleaseKeys = "backup.ReleaseKeys";

	public static final String restore_ListenPort = "restore.ListenPort";
	public static final String restore_DailyStartReplicationRestoreTime = "restore.DailyStartReplicationRestoreTime";
	public static final String restore_RevertToPeviousBackupOnFailure = "restore.RevertToPeviousBackupOnFailure";
	public static final String restore_NumAttemptRetryFailedRestore ="restore.NumAttemptRetryFailedRestore";
	
	public static final String backup_TLSCertAlias = "backup.TLSCertAlias";


	/**
	 * The 25 numbered client port keys differ only in their numeric suffix, but their ids are not
	 * one contiguous run; see the registrations below.
	 */
	public static final String backup_ClientPort1 = "backup.ClientPort1";
	public static final String backup_ClientPort2 = "backup.ClientPort2";
	public static final String backup_ClientPort3 = "backup.ClientPort3";
	public static final String backup_ClientPort4 = "backup.ClientPort4";
	public static final String backup_ClientPort5 = "backup.ClientPort5";
	public static final String backup_ClientPort6 = "backup.ClientPort6";
	public static final String backup_ClientPort7 = "backup.ClientPort7";
	public static final String backup_ClientPort8 = "backup.ClientPort8";
	public static final String backup_ClientPort9 = "backup.ClientPort9";
	public static final String backup_ClientPort10 = "backup.ClientPort10";
	public static final String backup_ClientPort11 = "backup.ClientPort11";
	public static final String backup_ClientPort12 = "backup.ClientPort12";
	public static final String backup_ClientPort13 = "backup.ClientPort13";
	public static final String backup_ClientPort14 = "backup.ClientPort14";
	public static final String backup_ClientPort15 = "backup.ClientPort15";
	public static final String backup_ClientPort16 = "backup.ClientPort16";
	public static final String backup_ClientPort17 = "backup.ClientPort17";
	public static final String backup_ClientPort18 = "backup.ClientPort18";
	public static final String backup_ClientPort19 = "backup.ClientPort19";
	public static final String backup_ClientPort20 = "backup.ClientPort20";
	public static final String backup_ClientPort21 = "backup.ClientPort21";
	public static final String backup_ClientPort22 = "backup.ClientPort22";
	public static final String backup_ClientPort23 = "backup.ClientPort23";
	public static final String backup_ClientPort24 = "backup.ClientPort24";
	public static final String backup_ClientPort25 = "backup.ClientPort25";
	
	public static final String suiteB = "suiteB";

	// Will use this to disable or enable agent bead going out agent
	public static final String agent_invocation = "stopAgentInvocation";
	
	/**
	 * Password keys here, and the Kerberos ones below, are names of properties only. The Kerberos
	 * keys, config_hash_algo, isLeefFormatEnabled and plannedFullReplicationDate have no
	 * paramNames entry.
	 */
	public static final String backup_EncryptionPassword="backup.EncryptionPassword";
	public static final String backup_ObfuscatedEncryptionPassword="backup.ObfuscatedEncryptionPassword";
	public static final String requireSHA2Signatures = "requireSHA2Signatures";
	public static final String restore_TipadminUsername = "restore.TipadminUsername";
	public static final String restore_TipadminPassword = "restore.TipadminPassword";
	public static final String restore_ObfuscatedTipadminPassword = "restore.ObfuscatedTipadminPassword";
	public static final String last_Successful_Replication_Date = "lastSuccessfulReplicationDate";
	public static final String maximum_Keycert_Expiration_Period_In_Years = "maximum.keycert.expiration.period.in.years";
	public static final String auto_Restart_After_Restore = "autoRestartAfterRestore";
	// Config param for hashing algorithm
	public static final String config_hash_algo = "config.hash.algo";
	
	public static final String isLeefFormatEnabled = "enableLeefFormat";
	
	// Kerberos authentication
	public static final String isKerberosConfigured = "kerberos.isConfigured";
	public static final String kerberosdb2Service   = "kerberos.db2ServicePrincipal";
	public static final String kerberosUserID       = "kerberos.UserId";
	public static final String kerberosUserPassword = "kerberos.UserPassword";
	public static final String kerberosUserPassEncrypted = "kerberos.UserPassword.obfuscated";

	
	/**
	 * Maps each registered key string to an integer id. As filled below, the ids 0 through 108 are
	 * each used exactly once and no key is put twice, so the next unused id is 109. Calling put
	 * again with an existing key would replace its id, not add a second one. Both maps are
	 * protected, static and mutable, so subclasses and same-package code can change them after
	 * class initialization.
	 */
	protected static HashMap<String, Integer> paramNames = new HashMap<String, Integer>();
	/**
	 * Maps a lowercase debug level word to an integer, for example "severe" to 1 and "all" to 2.
	 */
	protected static HashMap<String,Integer> debugValues = new HashMap<String,Integer>(); 
	
	static {
		// Static initializers run once, in the order they appear in the source, during class
		// initialization. This block therefore completes before the debugValues block below, and
		// both complete before any other class can read the maps. Lookup example:
		// paramNames.get("Audit.event.outcome") returns 0, while
		// paramNames.get("agent.monitoring.svc.interval") returns null.
		paramNames.put(Audit_event_outcome, 0);
		paramNames.put(Audit_eventQueue_max, 1);
		paramNames.put(Audit_event_types, 2);
		paramNames.put(Audit_handler_file_name, 3);
		paramNames.put(Audit_handler_class, 4);
		paramNames.put(Audit__handler_file_size, 5);
		paramNames.put(Audit_handler_file_threadlifespan, 6);
		paramNames.put(Audit_handler_file_multithreads, 7);
		paramNames.put(tklm_backup_dir, 8);
		paramNames.put(cert_valiDATE, 9);
		paramNames.put(config_keystore_name, 10);
		paramNames.put(config_keystore_ssl_certalias, 11);
		paramNames.put(disableDatabaseBackup, 12);
		paramNames.put(fips, 13);
		paramNames.put(requireHardwareProtectionForSymmetricKeys, 14);
		paramNames.put(tklm_backup_db2_dir, 15);
		paramNames.put(tklm_encryption_pbe_algorithm, 16);
		paramNames.put(TransportListener_ssl_ciphersuites, 17);
		paramNames.put(TransportListener_ssl_clientauthentication, 18);
		paramNames.put(TransportListener_ssl_port, 19);
		paramNames.put(TransportListener_ssl_protocols, 20);
		paramNames.put(TransportListener_ssl_timeout, 21);
		paramNames.put(TransportListener_tcp_port, 22);
		paramNames.put(TransportListener_tcp_timeout, 23);
		paramNames.put(stopRoundRobinKeyGrps, 24);
		paramNames.put(useSKIDefaultLabels, 25);
		paramNames.put(zOSCompatibility, 26);
		paramNames.put(pcache_refresh_interval, 27);
		paramNames.put(debug_output_file, 28);
		paramNames.put(debug, 29);
		paramNames.put(config_keystore_spike_certalias, 30);
		paramNames.put(encryption_pwd, 31);
		paramNames.put(numberOfKeys, 32);
		paramNames.put(authorization_provider_class, 33);
		paramNames.put(config_spike_SATimeout, 34);
		paramNames.put(config_spike_CCSTimeout, 35);
		paramNames.put(lock_timeout, 36);
		paramNames.put(KMIPListener_ssl_port, 37);
		// Ids 0 through 48 are assigned in a straight sequence, though not in the order the
		// constants are declared; here the key text "backup.keycert.before.serving" gets 38.
		paramNames.put(backup_keycert_before_serving,38);
		paramNames.put(enableClientCertPush, 39);
		paramNames.put(maxPendingClientCerts, 40);
		paramNames.put(config_keystore_batchSize, 41);
		paramNames.put(config_keystore_batchTimer, 42);
		paramNames.put(KMIPListener_ssl_timeout, 43);
		paramNames.put(enableKeyRelease, 44);
		paramNames.put(release_date, 45);
		paramNames.put(pkcs11_pin, 46);
		paramNames.put(pkcs11_pin_obfuscated, 47);
		paramNames.put(pkcs11_config, 48); 
		//MR attributes		
		paramNames.put(replication_MaxLogFileSize, 49); 
		// The replication and backup keys in this run take ids 49 through 54, continuing straight
		// on from the PKCS#11 ids.
		paramNames.put(replication_MaxLogFileNum, 50);
		paramNames.put(replication_MaxBackupNum, 51);
		paramNames.put(replication_MasterListenPort, 52);
		paramNames.put(backup_CheckFrequency, 53);
		paramNames.put(backup_DailyStartReplicationBackupTime, 54);
		
		paramNames.put(backup_SerializeRestores, 55);
		paramNames.put(backup_BackupDescriptionText, 56);
		paramNames.put(backup_ReleaseKeys, 57);
		paramNames.put(restore_ListenPort, 58);
		paramNames.put(restore_DailyStartReplicationRestoreTime, 59);
		// Here the id order differs from the declaration order: the retry key gets 60 and the
		// revert key, declared before it, gets 61.
		paramNames.put(restore_NumAttemptRetryFailedRestore, 60 );
		paramNames.put(restore_RevertToPeviousBackupOnFailure, 61);
		paramNames.put(backup_TLSCertAlias, 62);
		// Client ports 1 to 10 take the contiguous ids 63 through 72.
		paramNames.put(backup_ClientPort1, 63);
		paramNames.put(backup_ClientPort2, 64);
		paramNames.put(backup_ClientPort3, 65);
		paramNames.put(backup_ClientPort4, 66);
		paramNames.put(backup_ClientPort5, 67);
		paramNames.put(backup_ClientPort6, 68);
		paramNames.put(backup_ClientPort7, 69);
		paramNames.put(backup_ClientPort8, 70);
		paramNames.put(backup_ClientPort9, 71);
		paramNames.put(backup_ClientPort10, 72);
		// The run breaks at port 11, which gets 89, not 73. Ports 11 to 25 occupy 89 through 103,
		// because 73 through 88 go to the keys registered after this run.
		paramNames.put(backup_ClientPort11, 89);
		paramNames.put(backup_ClientPort12, 90);
		paramNames.put(backup_ClientPort13, 91);
		paramNames.put(backup_ClientPort14, 92);
		paramNames.put(backup_ClientPort15, 93);
		paramNames.put(backup_ClientPort16, 94);
		paramNames.put(backup_ClientPort17, 95);
		paramNames.put(backup_ClientPort18, 96);
		paramNames.put(backup_ClientPort19, 97);
		paramNames.put(backup_ClientPort20, 98);
		paramNames.put(backup_ClientPort21, 99);
		paramNames.put(backup_ClientPort22, 100);
		paramNames.put(backup_ClientPort23, 101);
		paramNames.put(backup_ClientPort24, 102);
		paramNames.put(backup_ClientPort25, 103);
		
		paramNames.put(backup_EncryptionPassword, 73);
		paramNames.put(replication_role, 74);
		paramNames.put(backup_ObfuscatedEncryptionPassword, 77);
		paramNames.put(replication_AuditLogName, 76);
		paramNames.put(replication_BackupDestDir, 75);
		// Though placed here in the source, suiteB receives 108, the highest id in the map. Put
		// order does not affect lookups in a HashMap.
		paramNames.put(suiteB, 108);
		// This group fills ids 78 through 84 without gaps, from requireSHA2Signatures through the
		// auto restart key.
		paramNames.put(requireSHA2Signatures, 78);
		paramNames.put(restore_TipadminUsername, 79);
		paramNames.put(restore_TipadminPassword, 80);
		paramNames.put(restore_ObfuscatedTipadminPassword, 81);
		paramNames.put(last_Successful_Replication_Date,82);
		paramNames.put(maximum_Keycert_Expiration_Period_In_Years, 83);
		paramNames.put(auto_Restart_After_Restore, 84);
		
		// The four syslog keys take 85 through 88, closing the gap between the BackupDestDir group
		// and the second client port run.
		paramNames.put(Audit_isSyslog, 85);
		paramNames.put(Audit_syslog_server_host, 86);
		paramNames.put(Audit_syslog_server_port, 87);
		paramNames.put(Audit_syslog_isSSL, 88);
		
		// The key text is "stopAgentInvocation", so the id 104 belongs to that string and not to
		// the Java name agent_invocation.
		paramNames.put(agent_invocation, 104);
		// Incremental replication config
		paramNames.put(replication_Incremental_MaxBackupNum, 105);
		// With 105 and 106 here and 107 next, the incremental replication keys sit just below
		// suiteB's 108.
		paramNames.put(replication_Incremental_CheckFrequency, 106);
		paramNames.put(replication_Incremental_Enable, 107);

	}
	
	/**
	 * initialization the value for debug
	 */	
	static {
		// The upper-case literals are lowercased before insertion, so the stored keys are "severe"
		// and "all". HashMap lookups are case-sensitive, so a caller must lowercase its input
		// first: get("SEVERE") returns null, while get("severe") returns 1.
		debugValues.put("SEVERE".toLowerCase(), 1);
		debugValues.put("ALL".toLowerCase(), 2);
		
	}
}
