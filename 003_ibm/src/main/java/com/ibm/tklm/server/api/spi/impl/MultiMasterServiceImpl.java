/*
 * Coordinates a cluster of server instances: stores instance entries, writes the local agent's
 * agentStarter.properties, runs agent and wsadmin scripts, sends requests to agents over SSL
 * sockets and calls other instances' REST endpoints with each instance's stored credentials. Most
 * public methods check the caller's permission, build a Properties or JSON payload, send it and
 * turn a nonzero status or code into a KLMException. Agent requests usually go to this node's own
 * agent, found by getMyNodeInstance from the local host name, with the target host and port inside
 * the parameters. Fields hold only constants, the message resource, the store and the
 * constructor's services.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ChangeSetService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.InfoService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import java.util.Collections;
import javax.net.ssl.SSLSocketFactory;
import java.io.FileInputStream;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance.HADR_TYPE;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import java.util.Enumeration;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.Versions;
import java.util.Iterator;
import java.net.NoRouteToHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Implements the multi-master service operations.
 */
public class MultiMasterServiceImpl implements MultiMasterServiceSpi {
	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	/**
	 * Static so that the nested RestartThread, which has no enclosing instance, can trace through
	 * the same debug channel as the service methods.
	 */
	private static KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Message bundle for the CTGKM codes used in exceptions and audit records. The constructor
	 * pins it to Locale.US, so formatted texts are English whatever the caller's locale.
	 */
	private PropertyResource resource;
	/**
	 * Data store for instance entries and instance status rows. Reads and writes of instance
	 * entries go through it, except in the two password-change methods and getAllInstancesFromDB,
	 * which run SQL on their own JDBC connection.
	 */
	private DataStoreLocal store;
	private AuthorizationService authService;
	private NodeService nodeService;
	private ConfigService configService;
	private ChangeSetService changeSetService;
	private InfoService infoService;
	
	/**
	 * Appended to the agent scripts directory to locate the properties file that
	 * updateAgentConfigPropertiesFile rewrites. getAgentStatus reads the same file through an
	 * equal literal path.
	 */
	private static final String AGENT_STARTER_PROPERTIES_FILE_NAME = "/agent/agentStarter.properties";
	private static final String AGENT_STARTER_FILE_NAME= "agentStarter";
	private static final String AGENT_CHANGE_DB_PWD_FILE_NAME= "changeDbPassword";
	private static final String AGENT_STATUS_FILE_NAME = "/agent/agentStatus.txt";
	private static final String STOP_AGENT_FILE_NAME= "stopAgent";
	private static final String ISOLATE_AGENT_FILE_NAME= "setupAsReadOnly";
	/**
	 * The service names below are joined with commas into the single SERVICE property of the agent
	 * starter file.
	 */
	private static final String PORT_MONITORING_SERVICE = "PortMonitoring";
	private static final String NOTIFICATION_SERVICE ="NotificationService";
	private static final String TRUSTSTORE_SERVICE ="TruststoreUpdateService";
	private static final String AGENT_MONITORING_SERVICE = "AgentMonitoring";
	private static final String TAKE_OVER_SERVICE = "TakeOverService";
	/**
	 * Public, unlike its neighbours, so that other classes can refer to the same service name
	 * string.
	 */
	public static final String CLUSTER_MANAGEMENT_SERVICE = "ClusterManagementService";
	private static final String DATA_SYNCHRONIZATION_SERVICE = "DataSynchronizeService";
	private static final String AGENT_MAINTENANCE_SERVICE = "AgentMaintenanceService";
	/**
	 * Config property name that getClusterInstancesHADRStatus reads as a literal. When the
	 * property is absent or "true", that method tries the stored status rows first.
	 */
	public static final String ENABLE_HADR_STATUS_IN_KMIP_QUERY_FROM_DB_CACHE = "enableHADRStatusInKMIPQueryFromDbCache";
	/**
	 * Key prefixes for the agent starter file. Each is followed by "_" and, for standbys and
	 * nodes, by a 1-based index, giving keys such as STANDBY_2_DB_PORT or SELF_INSTANCE_ID.
	 */
	private final String PREFIX_PRIMARY = "PRIMARY";
	private final String PREFIX_STANDBY = "STANDBY";
	private final String PREFIX_SELF = "SELF";
	private final String PREFIX_NODE = "NODE";
	/**
	 * Read from the environment once per service object. Every agent script receives it as an
	 * argument, and the wsadmin commands are built from its bin directory.
	 */
	private final String WAS_HOME = System.getenv("WAS_HOME");

	/**
	 * Starting value of the port in refreshInstanceStatus, before the stored instance's own agent
	 * port replaces it.
	 */
	private final int AGENT_DEFAULT_PORT = SKLMAgentConstants.DEFAULT_AGENT_PORT;
	/**
	 * Key names used in the agent status file and the starter file. getAgentStatus returns values
	 * under these exact names, and startAgentService reads STATUS through LABEL_AGENT_STATUS.
	 */
	private static final String LABEL_AGENT_VERSION = "VERSION";
	private static final String LABEL_AGENT_STATUS = "STATUS";
	private static final String LABEL_AGENT_LAST_AVAILABLE_TIME = "LAST_AVAILABLE_TIME";
	private static final String LABEL_IP = "SELF_IP_HOSTNAME";
	private static final String LABEL_PORT = "SELF_AGENT_PORT";
	private static final String LABEL_SERVICES = "SERVICE";
	
	/**
	 * Name of the config entry that checkPreRequisite reads. The value "no", trimmed and compared
	 * without regard to case, turns every prerequisite check off.
	 */
	public static final String PRE_REQ_CHECK_FLAG = "isMultiMasterPreReqCheckOn";	
	
	/**
	 * Builds the message resource, the data store handle and five service references. A
	 * KLMException from ServiceFactory is traced and rethrown, so no object is created with a
	 * missing service.
	 */
	public MultiMasterServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
		store = APIUtil.getDataStore();
		try {
			authService = ServiceFactory.getAuthorizationService();
			nodeService = ServiceFactory.getNodeService();
			configService=ServiceFactory.getConfigService();
			changeSetService=ServiceFactory.getChangeSetService(); 
			infoService=ServiceFactory.getInfoService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "MultiMasterServiceImpl()", ex);
			throw ex;
		}
	}

	/*
	 * 0 -- Success
	 * Throws KLMException if no instance entries are found.
	 * */
	@Override
	public int updateMultiMasterConfigFile(KLMUserSession user, String instanceId) throws KLMException {
		// Loads every instance entry, whatever instanceId says, and hands the full list to
		// updateAgentConfigPropertiesFile; instanceId only appears in the error text. The callee
		// either writes the file or throws, so this method returns 0 or throws and never returns
		// another code.
		debug.serviceEntry("server", CLASS_NAME, "updateMultiMasterConfigFile(user, instanceId");
		List<KMTMultiMasterInstance> instances = (List) store.getAllInstanceEntries();
		if (instances.size() > 0) {
			debug.trace("server", CLASS_NAME, "updateMultiMasterConfigFile(user, instanceId)", 
					instances.size() +  " no. of instances found");
			updateAgentConfigPropertiesFile(instances);
		} else {
			debug.trace("server", CLASS_NAME, "updateMultiMasterConfigFile(user, instanceId)", 
					"No Multi Master entry found for the instance ID = " + instanceId);
			throw new KLMException("No Multi Master entry found for the instance ID = " + instanceId);
		}
		
		debug.serviceExit("server", CLASS_NAME, "updateMultiMasterConfigFile(user, instanceId)");
		return 0;
	}

	/**
	 * This method looks up for an agent instance in the database with the
	 * InstanceID provided.
	 * 
	 * @param user           - {@link KLMUserSession}.
	 * @param agentInstance  - InstanceID of the agent.
	 * @return -{@link KMTMultiMasterInstance}
	 * @throws KLMException - If any exception occurred to lookup for an agent
	 *                      instance.
	 */
	@Override
	public KMTMultiMasterInstance lookup(KLMUserSession user, String agentInstance) throws KLMException {
		// Plain store lookup with no permission check and no tracing; the session argument is not
		// used.
		return store.lookupInstanceEntry(agentInstance);
	}
	
	/**
	 * Rebuilds agentStarter.properties from the given instance list. Each instance gets a key
	 * group under a prefix chosen by its HADR type. The instance whose host name matches this
	 * machine is then written again under SELF_, together with the services the local agent should
	 * run and the standby and node counts. Returns 0 once the file is written; every failure is a
	 * KLMException.
	 */
	@Override
	public int updateAgentConfigPropertiesFile(List<KMTMultiMasterInstance> instances) throws KLMException {
		debug.serviceEntry("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)");
		// Stays -1 until properties.store succeeds; the only return that is not an exception sets
		// it to 0 first.
		int statusCode = -1;
		String agentStarterFileName="";
		// A failure to resolve the scripts directory is only traced and leaves the name empty. new
		// File("") does not exist, so the check below then throws the "does not exist" exception.
		try {
			agentStarterFileName = MultiMasterAgentUtil.getAgentScriptsFilePath() + AGENT_STARTER_PROPERTIES_FILE_NAME;
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", e);
		}
		File file = new File(agentStarterFileName); 
		// The file must already be present: the method rewrites an existing starter file and does
		// not set up a missing one.
		if(!file.exists()) {
			throw new KLMException("Agent Starter Config file does not exist");
		}
		// A fresh Properties object is filled and written over the file. Keys of instances no
		// longer in the list therefore disappear instead of being merged with the old contents.
		Properties properties = new Properties();		
		OutputStream outputStream = null;
		
		try {
			KMTMultiMasterInstance presentSklmInstance = null;
			
			List<KMTMultiMasterInstance> standbySklmInstances = new ArrayList<KMTMultiMasterInstance>();
			List<KMTMultiMasterInstance> nodeSklmInstances = new ArrayList<KMTMultiMasterInstance>();
			// Standby and node prefixes are numbered from 1 in list order. Example: [PRIMARY a,
			// STANDBY b, NODE c, STANDBY d] gives PRIMARY_, STANDBY_1_, NODE_1_ and STANDBY_2_,
			// and STANDBY_INSTANCE_COUNT=2 and NODE_INSTANCE_COUNT=1 are written below.
			int standbyIndex =1;
			int nodeIndex =1;
			String prefix="";
			String services="";
			for (KMTMultiMasterInstance instance : instances) {					
				// The local entry is the first whose stored ipHostname equals this machine's host
				// name, ignoring case. An entry stored under an IP address, or under a name that
				// differs from what getHostName() returns, does not match.
				if (presentSklmInstance == null && 
						instance.getIpHostname().equalsIgnoreCase(InetAddress.getLocalHost().getHostName())) {
					presentSklmInstance = instance;
				}
				// PRIMARY and LOCAL entries share the unnumbered PRIMARY_ prefix, so if both
				// appear the later entry's keys overwrite the earlier one's.
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
						|| instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()) {
					prefix= PREFIX_PRIMARY + "_";			
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					standbySklmInstances.add(instance);
					prefix=PREFIX_STANDBY + "_" + standbyIndex + "_";
					standbyIndex++;
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
					nodeSklmInstances.add(instance);
					prefix=PREFIX_NODE + "_" + nodeIndex + "_";
					nodeIndex++;
				} else {
					// Any other HADR type aborts the whole rewrite. The output stream is opened
					// only at the end, so the file is left unchanged.
					debug.trace("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", 
							"Invalid Instance Type : " + instance.toString());
					throw new KLMException("Invalid Instance Type : " + instance.toString());
				}
				// Every instance, the local one included, gets its connection details under its
				// role prefix. The local instance is written a second time under SELF_ below.
				updateDetails (properties, instance, prefix);
			}
			// No entry matched this machine's host name, so there is no SELF_ group to write and
			// the method throws before touching the file.
			if (presentSklmInstance == null) {
				debug.trace("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", 
				              "Local Instance Object not found for host " + InetAddress.getLocalHost().getHostName());
				throw new KLMException("Local Instance Object not found for host " + InetAddress.getLocalHost().getHostName());
			}
			prefix=PREFIX_SELF + "_";
			
			services = NOTIFICATION_SERVICE + ","  + TRUSTSTORE_SERVICE + "," ;
			
			// The services the local agent runs depend on the HADR type of this instance
			if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()) {
				// Per role: LOCAL runs three services, NODE runs five (adding agent maintenance
				// and cluster management), and PRIMARY and STANDBY run seven (adding agent
				// monitoring, takeover, data synchronization and cluster management). Any other
				// type throws before the file is touched.
				services = PORT_MONITORING_SERVICE + "," + NOTIFICATION_SERVICE + "," + TRUSTSTORE_SERVICE;
			} else if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
				services = PORT_MONITORING_SERVICE + "," + AGENT_MAINTENANCE_SERVICE + "," 
						+ NOTIFICATION_SERVICE + ","  + TRUSTSTORE_SERVICE + "," +  CLUSTER_MANAGEMENT_SERVICE;
			} else if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()	
					|| presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				services = PORT_MONITORING_SERVICE + ","+ AGENT_MONITORING_SERVICE + "," + TAKE_OVER_SERVICE + "," + DATA_SYNCHRONIZATION_SERVICE + ","
						+ NOTIFICATION_SERVICE + "," + TRUSTSTORE_SERVICE + "," + CLUSTER_MANAGEMENT_SERVICE;
			} else {
				throw new KLMException("HADR Type (" + presentSklmInstance.getHadrType() + ") is not a valid one for : " 
						                                     + presentSklmInstance.getInstanceId());
			}
			
			// SERVICE is written without a prefix; getAgentStatus reads it back under that name.
			properties.setProperty(LABEL_SERVICES, services);
			// The keystore password goes through reencryptPassword. For MULTI_MASTER instances the
			// file holds the KEYSTORE handler's operation1 output; for other types it holds the
			// stored value unchanged.
			properties.setProperty(prefix + "KEYSTORE_PASSWORD", reencryptPassword(presentSklmInstance.getAgentKeyStorePassword(), 
					                                                                                presentSklmInstance.getInstanceType()));
			properties.setProperty(prefix + "INSTANCE_ID", presentSklmInstance.getInstanceId());
			properties.setProperty(prefix + "NAME", presentSklmInstance.getName());
			// Null cluster names and owner addresses become empty strings because Properties, a
			// Hashtable, rejects null values with a NullPointerException.
			properties.setProperty(prefix + "CLUSTER_NAME",         (presentSklmInstance.getClusterName() == null)?""
					                                                   :presentSklmInstance.getClusterName());
			properties.setProperty(prefix + "HADR_TYPE", String.valueOf(presentSklmInstance.getHadrType()));
			properties.setProperty(prefix + "TCP_PORT", String.valueOf(presentSklmInstance.getTcpPort()));
			properties.setProperty(prefix + "HTTP_PORT", String.valueOf(presentSklmInstance.getHttpPort()));
			properties.setProperty(prefix + "ADMIN_PORT", String.valueOf(presentSklmInstance.getAdminPort()));
			properties.setProperty(prefix + "SSL_PORT", String.valueOf(presentSklmInstance.getSslPort()));
			// KMIP Port entry
			properties.setProperty(prefix + "KMIP_PORT", String.valueOf(presentSklmInstance.getKmipPort()));
			properties.setProperty(prefix + "OWNER_EMAIL_ADDR1", (presentSklmInstance.getOwnerEmailAddress1()==null) ?""
					                                                   :presentSklmInstance.getOwnerEmailAddress1());
			properties.setProperty(prefix + "OWNER_EMAIL_ADDR2", (presentSklmInstance.getOwnerEmailAddress2()==null) ?""
					                                                    :presentSklmInstance.getOwnerEmailAddress2());
			// The counts are global keys so that a reader knows how many numbered STANDBY_n_ and
			// NODE_n_ groups exist. They count list entries, so two list entries for the same
			// standby count as two.
			properties.setProperty("STANDBY_INSTANCE_COUNT", String.valueOf(standbySklmInstances.size()));
			properties.setProperty("NODE_INSTANCE_COUNT", String.valueOf(nodeSklmInstances.size()));
			properties.setProperty(prefix + "INSTANCE_TYPE", String.valueOf(presentSklmInstance.getInstanceType()));
			// SELF_IP_HOSTNAME and SELF_AGENT_PORT are the keys getAgentStatus later copies out of
			// this file, and every role gets them, either here or through updateDetails.
			if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
					|| presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()) {	
				properties.setProperty(prefix + "IP_HOSTNAME", presentSklmInstance.getIpHostname());
				properties.setProperty(prefix + "AGENT_PORT", String.valueOf(presentSklmInstance.getAgentPort()));
			}else {
				updateDetails (properties, presentSklmInstance, prefix);
			}
			updateDetails (properties, presentSklmInstance, prefix);
			// The file is opened, and so truncated, only once all properties are built. An
			// exception thrown before this point, such as an invalid HADR type or no local
			// instance, leaves the file as it was.
			outputStream = new FileOutputStream(agentStarterFileName);
			// Properties.store writes an empty comment line and a date comment line before the
			// keys.
			properties.store(outputStream, "");		
			statusCode=0;
			
		} catch (FileNotFoundException e1) {
			// FileNotFoundException is a subclass of IOException, so Java requires it to be caught
			// first. Both are traced and wrapped into KLMException.
			debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", e1);
			throw new KLMException(e1);
		} catch (IOException e) {
			debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", e);
			throw new KLMException(e);
		} finally {			
			try {
				// Closing errors are only traced. The catch takes any Exception, so a stream that
				// was never opened does not replace the exception already propagating.
				outputStream.close();
			} catch (Exception e) {
				debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(multiMasterInstance)", e);
			}
		}
		debug.serviceExit("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)");
		return statusCode;
	}

	/**
	 * Writes one instance's connection keys under the given prefix. DB_IP repeats the instance's
	 * ipHostname, and HADR_PORT is left out for NODE entries. Example: prefix "NODE_1_" gives
	 * NODE_1_IP_HOSTNAME, NODE_1_AGENT_PORT, NODE_1_DB_IP, NODE_1_DB_PORT, NODE_1_DB_NAME,
	 * NODE_1_DB_USERNAME and NODE_1_DB_PASSWORD, but no NODE_1_HADR_PORT. A null host name,
	 * database name or user name makes setProperty throw NullPointerException.
	 */
	private void updateDetails(Properties properties, KMTMultiMasterInstance instance, String prefix) throws KLMException {
		properties.setProperty(prefix + "IP_HOSTNAME", instance.getIpHostname());
		properties.setProperty(prefix + "AGENT_PORT", String.valueOf(instance.getAgentPort()));
		properties.setProperty(prefix + "DB_IP", (instance==null)?""
				                                                  :instance.getIpHostname());
		properties.setProperty(prefix + "DB_PORT", String.valueOf(instance.getDbPort()));
		properties.setProperty(prefix + "DB_NAME",(instance==null)?""
				                                                  :instance.getDbName());
		properties.setProperty(prefix + "DB_USERNAME",(instance==null)?""
				                                                       :instance.getDbUserName());
		// The database password follows the same rule as the keystore password: MULTI_MASTER
		// entries are converted by reencryptPassword, and other types are copied as stored.
		properties.setProperty(prefix + "DB_PASSWORD", 
				                        (instance==null)?""
				                        :reencryptPassword(instance.getDbPassword(), instance.getInstanceType()));
		if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
			properties.setProperty(prefix + "HADR_PORT", String.valueOf(instance.getHadrPort()));
		}
	}

	/**
	 * For MULTI_MASTER instance types, hex-decodes the stored password, decrypts it with
	 * EncryptionManager, decodes the bytes as UTF-8 and returns what the KEYSTORE password
	 * handler's operation1 makes of that text. Other types get the input back unchanged. Any
	 * failure in the chain becomes "Unable to decrypt password" with the cause attached.
	 * decryptInstancePassword repeats the first half of this chain and uses operation2 for the
	 * other types.
	 */
	private String reencryptPassword(String password, int instanceType) throws KLMException {
		
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			try {
				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
	
				PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
				return passHandler.operation1(new String(pswd, "UTF-8"));			
		} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
		}
		} return password;
	}
	
	/**
	 * After a Config_List check, returns the store's list of entries for the given cluster name as
	 * the store built it.
	 */
	@Override
	public List<KMTMultiMasterInstance> getInstancesForCluster(KLMUserSession user, String clusterName) throws KLMException {
		 String methodName = "getInstancesForCluster(user, clusterName)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		debug.trace("server", CLASS_NAME, methodName, "clusterName = " + clusterName);
		List<KMTMultiMasterInstance> multiMasterinstances = store.getInstancesForCluster(clusterName);
		debug.trace("server", CLASS_NAME, methodName, multiMasterinstances.toString());
		debug.serviceExit("server", CLASS_NAME, methodName);
		return multiMasterinstances;
	}
		
	/**
	 * Starts the local agent when its SSL port is available. It resolves the scripts directory and
	 * the configured agent port, launches the starter script without waiting for it, resets
	 * stopAgentInvocation and then polls the agent status file. Needs the Config permission, not
	 * Config_List. Returns 0 once the script was launched, and -1 if the port was unavailable or
	 * any step failed.
	 */
	@Override
	public int startAgentService(KLMUserSession user) throws KLMException {
		
		debug.serviceEntry("server", CLASS_NAME, "startAgentService(user)");
		authService.checkPermission(user, KLMOperation.Config, null);
		boolean isAgentPortAvailable = false;
		String agentFolderFilePath = null;
		try {
			// A KLMException from the path lookup aborts the call. Any other exception is only
			// traced and leaves the path null for the commands below.
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		}  catch (KLMException e) {
			throw e;
		} catch (Exception e1) {
			debug.trace("server", CLASS_NAME, "startAgentService(user)", e1);
		}
		
		int startStatus = -1;
		int agentPort = 0;
		try {
			// The port comes from the "AgentListener.ssl.port" config value. Zero or a negative
			// value falls back to the default, and so does a missing or non-numeric value through
			// the catch; for example "" throws NumberFormatException and yields
			// DEFAULT_AGENT_PORT.
			agentPort = Integer.parseInt((String)TKLMUtil.getConfig(true).get("AgentListener.ssl.port"));
			if (agentPort <= 0) {
				agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
			} 
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "startAgentService(user)", "Error reading the config property " 
					                                   + "AgentListener.ssl.port" , e);
			agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
		}
		try {
			isAgentPortAvailable = MultiMasterAgentUtil.isAgentPortAvailable(agentPort);
			// If the port is not available, nothing is launched and the method returns -1 without
			// an error; only an available port leads to the script run.
			if (isAgentPortAvailable) {
				debug.trace("server", CLASS_NAME, "startAgentService(user)", "isAgentPortAvailable = " + isAgentPortAvailable);
				Runtime runTime = Runtime.getRuntime();			
				String commandStartAgent;
				// On Windows, "cmd /c start" opens the batch file in a new console and returns at
				// once; elsewhere sh runs the script by its absolute path. Both commands pass
				// WAS_HOME as the argument and run with the agent folder as working directory.
				if (MultiMasterAgentUtil.isWindows()) {
					commandStartAgent = "cmd /c start " + AGENT_STARTER_FILE_NAME + ".bat" +  " \"" + WAS_HOME  + "\"";
				} else {
					commandStartAgent = "sh " + agentFolderFilePath + "/agent/" + AGENT_STARTER_FILE_NAME + ".sh " +  WAS_HOME ;
				}
				
				debug.trace("server", CLASS_NAME, "startAgentService(user)", "commandStartAgent = " + commandStartAgent);
				// The process is not waited on; the launched script keeps running after this
				// method returns.
				runTime.exec(commandStartAgent, null, new File(agentFolderFilePath + "/agent"));
				// Set before any status check, so 0 means the launch command was accepted, not
				// that the agent reported itself started.
				startStatus = 0;
				debug.trace("server", CLASS_NAME, "startAgentService(user)", "Calling Agent Starter");
				// Written as "false" after every local launch, as startAgentServices does over
				// REST for remote instances.
				configService.updateConfig(user, "stopAgentInvocation", "false", null);
				// Check for agent status
				for (int tries = 0;  tries < 10; tries++) {
	                // Polls up to ten times. The finally block sleeps 5 seconds after every try,
	                // even after the break, so the wait lasts 5 to 50 seconds. If STATUS reads
	                // AGENT_STARTED on the first try, the method returns after about 5 seconds; if
	                // it never does, the loop ends after about 50 seconds and the return value is
	                // still 0.
	                try {
	                	Properties props = getAgentStatus(user);						
						String agentStatus = (String)props.get(LABEL_AGENT_STATUS);
						debug.trace("server", CLASS_NAME, "startAgentService(user)", "Check for agent connectivity, Try number " + tries + " .");
						
						if("AGENT_STARTED".equalsIgnoreCase(agentStatus)) {
							break;
						}
					} catch (KLMException e) {
						// A KLMException while reading the status file, for example while the file
						// does not exist yet, only costs one try.
						debug.trace("server", CLASS_NAME, "startAgentService(user)", "Unable to read status" + e.getMessage());
					}finally {
						Thread.sleep(5000);
					}
				}
			}
		} catch (Exception e) {
			// Any other exception, such as an interrupted sleep or a failed exec, resets the
			// result to -1. The caller sees a status code, not an exception.
			startStatus = -1;
			debug.trace("server", CLASS_NAME, "startAgentService(user)", e);
		}
		debug.serviceExit("server", CLASS_NAME, "startAgentService(user)");
		return startStatus;
	}

	/**
	 * Runs the stop script from the agent folder and waits for it. Returns the process exit code,
	 * or -1 if the command could not be run. Needs the Config permission. A failure to find the
	 * scripts directory is only traced, so the command is still attempted.
	 */
	@Override
	public int stopAgentService(KLMUserSession user) throws KLMException {
		
		debug.serviceEntry("server", CLASS_NAME, "stopAgentService(user)");
		authService.checkPermission(user, KLMOperation.Config, null);		
			
		String agentFolderFilePath = null;		
		try {
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		}  catch (Exception e1) {
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", e1);
		}
		int stopStatus = -1;
		
		try {
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", "Stop Agent");
			Runtime runTime = Runtime.getRuntime();
			String commandStopAgent;
			
			if (MultiMasterAgentUtil.isWindows()) {
				// With "cmd /c start", the exit code returned is that of cmd, which exits once the
				// new console is launched, so on Windows the value does not reflect the script's
				// own result.
				commandStopAgent = "cmd /c start " + STOP_AGENT_FILE_NAME + ".bat" +  " \"" + WAS_HOME  + "\"";
			} else {
				commandStopAgent = "sh " + agentFolderFilePath + "/agent/" + STOP_AGENT_FILE_NAME + ".sh "  +  WAS_HOME ;
			}				
			
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", "commandStartAgent = " + commandStopAgent);
			Process process = runTime.exec(commandStopAgent, null, new File(agentFolderFilePath + "/agent"));
			stopStatus = process.waitFor();
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", "Stopping Agent");
			
		} catch (Exception e) {			
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", e);
		}
		debug.serviceExit("server", CLASS_NAME, "stopAgentService(user)");
		return stopStatus;
	}


	/**
	 * Returns true only when this node's entry is MULTI_MASTER, the node service lists at least
	 * two nodes, and every entry of the named cluster has status value 5. Needs Config_List.
	 */
	@Override
	public boolean isMultiMasterConfigured(KLMUserSession user, String clusterName) throws KLMException {

		String methodName = "isMulitMasterConfigured(user, clusterName)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		KMTMultiMasterInstance myInstance = getMyNodeInstance();
		if (myInstance.getInstanceType() != KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			return false;
		}

		// Fewer than two listed nodes gives false before the cluster entries are read.
		Collection<KMTMultiMasterInstance> instanceColls = nodeService.listNodes(user);

		if (instanceColls.size() < 2) {
			return false;
		}

		List<KMTMultiMasterInstance> instances = getInstancesForCluster(user, clusterName);
		for (KMTMultiMasterInstance instance : instances) {
			// The loop returns false at the first entry whose status is not 5. A cluster name with
			// no entries never enters the loop and so yields true.
			if (instance.getStatus() == 5) {
				continue;
			}
			debug.trace("server", CLASS_NAME, methodName, "return false");
			debug.serviceExit("server", CLASS_NAME, methodName);
			return false;
		}

		debug.trace("server", CLASS_NAME, methodName, "return true");
		debug.serviceExit("server", CLASS_NAME, methodName);

		return true;
	}

	/**
	 * Records the planned roles of a new cluster in the local store. The PRIMARY entry of the
	 * request updates this node's own row, which becomes acting primary, MULTI_MASTER and
	 * NOT_CONFIGURED in the given cluster. STANDBY entries and all others are fetched from the
	 * remote instance over REST, given their role, cluster and credentials from the request, and
	 * then created or updated by instance id. KLMExceptions pass through; other exceptions are
	 * wrapped.
	 */
	@Override
	public void populateNodeDetailsinPrimary(KLMUserSession user, String clusterName,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "populateNodeDetailsinPrimary(user, clusterName, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					KMTMultiMasterInstance myInstance = getMyNodeInstance();
					// Reencrypt the passwords if this instance is not yet a
					// multi-master instance
					if (myInstance.getInstanceType() != KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
						// Runs while the stored type is still not MULTI_MASTER. Once
						// setInstanceType below has saved MULTI_MASTER, a repeated call skips it,
						// so this conversion happens once per row.
						MultimasterUtil.reencryptInstancePasswords(myInstance);
					}

					myInstance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
					// A HADR port of -1 in the request means none was given, and the fixed port
					// 60028 is used instead. Example: a request port of -1 stores 60028, and a
					// request port of 61000 stores 61000.
					if (instance.getHadrPort() == -1) {
						myInstance.setHadrPort(60028);
					} else {
						myInstance.setHadrPort(instance.getHadrPort());
					}
					myInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
					myInstance.setClusterName(clusterName);
					myInstance.setStatus(KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
					// Only this branch sets the acting-primary flag. takeoverHADRService and the
					// cluster restart, stop and start methods later pick the entry whose flag is
					// set.
					myInstance.setActingPrimary(true);
					store.updateInstanceEntry(myInstance.getInstanceId(), myInstance);
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					KMTMultiMasterInstance nodeInstance = getRemoteNodeInstance(clusterName, instance);
					nodeInstance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal());
					if (instance.getHadrPort() == -1) {
						nodeInstance.setHadrPort(60028);
					} else {
						nodeInstance.setHadrPort(instance.getHadrPort());
					}
					nodeInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
					nodeInstance.setClusterName(clusterName);
					nodeInstance.setStatus(KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
					// The priority index is copied so that updateWASCfg can later sort standbys by
					// it when it builds the alternate server list.
					nodeInstance.setStandbyPriorityIndex(instance.getStandbyPriorityIndex());
					nodeInstance.setWasUserName(instance.getWasUserName());

					// The passwords from the request are encrypted in MULTI_MASTER form before the
					// row is stored; the user names are copied as they are.
					nodeInstance.setWasPassword(MultimasterUtil.encryptPassword(instance.getWasPassword(),
							KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()));

					nodeInstance.setSklmUserName(instance.getSklmUserName());

					nodeInstance.setSklmPassword(MultimasterUtil.encryptPassword(instance.getSklmPassword(),
							KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()));

					// Looked up by instance id, so that calling again with the same instance
					// updates the existing row instead of creating a second one.
					KMTMultiMasterInstance remoteInstance = store.lookupInstanceEntry(nodeInstance.getInstanceId());
					if (remoteInstance == null) {
						store.createInstanceEntry(nodeInstance);
					} else {
						store.updateInstanceEntry(nodeInstance.getInstanceId(), nodeInstance);
					}
				} else {
					// Every HADR type other than PRIMARY and STANDBY, LOCAL included, is stored as
					// a NODE. These rows get no HADR port and no standby priority.
					KMTMultiMasterInstance nodeInstance = getRemoteNodeInstance(clusterName, instance);
					nodeInstance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal());
					nodeInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
					nodeInstance.setClusterName(clusterName);
					nodeInstance.setStatus(KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
					nodeInstance.setWasUserName(instance.getWasUserName());
					nodeInstance.setWasPassword(MultimasterUtil.encryptPassword(instance.getWasPassword(),
							KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()));
					nodeInstance.setSklmUserName(instance.getSklmUserName());
					nodeInstance.setSklmPassword(MultimasterUtil.encryptPassword(instance.getSklmPassword(),
							KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()));
					KMTMultiMasterInstance remoteInstance = store.lookupInstanceEntry(nodeInstance.getInstanceId());
					if (remoteInstance == null) {
						store.createInstanceEntry(nodeInstance);
					} else {
						store.updateInstanceEntry(nodeInstance.getInstanceId(), nodeInstance);
					}
				}
			}
		} catch (KLMException exception) {
			// KLMExceptions, such as CTGKM3004E from the remote fetch, pass through unchanged;
			// anything else is traced and wrapped.
			throw exception;
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, "populateNodeDetailsinPrimary", exception.getLocalizedMessage(),
					exception);
			throw new KLMException(exception);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	/**
	 * Public form of the local lookup, with a Config_List check in front.
	 */
	@Override
	public KMTMultiMasterInstance getMyNodeInstance(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Config_List, null);
		return getMyNodeInstance();
	}

	/**
	 * Finds this node's row by the local host name from InetAddress.getLocalHost().getHostName().
	 * An unresolvable local host becomes a KLMException. What happens when no row has that name is
	 * up to the store; refreshInstanceStatus and stopServer test the result for null.
	 */
	private KMTMultiMasterInstance getMyNodeInstance() throws KLMException {

		String methodName = "getMyNodeInstance()";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		KMTMultiMasterInstance myInstance = null;
		String myHostname = null;
		try {
			myHostname = InetAddress.getLocalHost().getHostName();
			myInstance = store.getInstanceForIpHostName(myHostname);
		} catch (UnknownHostException uhe) {
			debug.trace("server", CLASS_NAME, methodName, uhe);
			throw new KLMException(uhe);
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
		return myInstance;
	}
	
	/**
	 * Calls a REST endpoint on the instance's host and HTTP port, logging in with its stored user
	 * name and password, and returns the response's "code" string as an int. The response must be
	 * a JSON object. A missing or non-numeric code makes Integer.parseInt throw
	 * NumberFormatException, which the callers wrap into KLMException. Callers treat 0 as success.
	 */
	private int executeServiceForInstance(KMTMultiMasterInstance instance, String restServiceURL, JSONArtifact input, String restMethod) throws Exception {
		JSONObject jsonObj = (JSONObject)RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), restServiceURL, restMethod, input, instance.getSklmUserName(), instance.getSklmPassword());
		
		String code = (String)jsonObj.get("code");
		 
		return Integer.parseInt(code);
	}
	
	/**
	 * Convenience form that sends no request body and uses POST.
	 */
	private int executeServiceForInstance(KMTMultiMasterInstance instance, String restServiceURL) throws Exception {
		return executeServiceForInstance(instance, restServiceURL, null, "POST");
	}
	
	/**
	 * Same as executeServiceForInstance but through executeRESTServiceWithoutLogout;
	 * restartServers uses it for the remote restart request.
	 */
	private int executeServiceForInstanceWithoutLogut(KMTMultiMasterInstance instance, String restServiceURL,JSONArtifact input, String restMethod) throws Exception {
		JSONObject jsonObj = (JSONObject)RestServiceHelper.executeRESTServiceWithoutLogout(instance.getIpHostname(), instance.getHttpPort(), restServiceURL, restMethod, input, instance.getSklmUserName(), instance.getSklmPassword());
		
		String code = (String)jsonObj.get("code");
		 
		return Integer.parseInt(code);
	}
	
	/**
	 * Convenience form that sends no request body and uses POST.
	 */
	private int executeServiceForInstanceWithoutLogut(KMTMultiMasterInstance instance, String restServiceURL) throws Exception {
		return executeServiceForInstanceWithoutLogut(instance, restServiceURL, null, "POST");
	}

	/**
	 * Endpoint paths relative to an instance. RestServiceHelper combines them with the host name
	 * and HTTP port of the instance being called.
	 */
	public static String AGENT_START_DB2_SCHEDULERS_URL = "SKLM/rest/v1/ckms/servermanagement/startDB2andSchedulers";
	public static String AGENT_STOP_DB2_SCHEDULERS_URL = "SKLM/rest/v1/ckms/servermanagement/stopDB2ResourcesAndScheduler";
	public static String AGENT_RESTART_SERVERS_URL = "SKLM/rest/v1/ckms/servermanagement/restartServer";
	public static String AGENT_START_REST_URL = "SKLM/rest/v1/ckms/multimaster/startagent";
	public static String AGENT_STOP_REST_URL = "SKLM/rest/v1/ckms/multimaster/stopagent";
	public static String AGENT_UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/ckms/multimaster/configuration/updateagentproperties";

	public static String IMPORT_CONFLICTS_REST_URL = "SKLM/rest/v1/ckms/changeSet/importConflicts";
	public static String DELETE_CHANGESET_TRACKING_REST_URL = "SKLM/rest/v1/ckms/changeSet/deleteCommitedChangeSetRecords";
	public static String IMPORT_DELETE_CONFLICTS_REST_URL = "SKLM/rest/v1/ckms/changeSet/importDeleteConflicts";
	public static String MERGE_CS_RECORDS_REST_URL = "SKLM/rest/v1/ckms/changeSet/mergeChangeSetRecords";
	/**
	 * Used with PUT to set config properties, and with DELETE and a propertyName body to remove
	 * them. GET_PROPERTY_REST_URL ends with a slash so that a property name and query can be
	 * appended.
	 */
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";
	public static String GET_PROPERTY_REST_URL = "SKLM/rest/v1/configProperties/";
	public static String CHANGE_DB_PASSWORD_STANDALONE_REST_URL = "SKLM/rest/v1/ckms/config/nodes/updateDB2PasswordForThisInstance";
	public static String UPDATE_DB_PWD_IN_WAS_DATASOURCE = "SKLM/rest/v1/ckms/changePassword/updateWASDatasource";
	
	/**
	 * Same key string as the "AgentListener.ssl.port" literals read in several methods below.
	 */
	public static final String AGENT_PORT = "AgentListener.ssl.port";
	static final String SSL_CERT = "config.keystore.ssl.certalias";

	/**
	 * Public wrapper with no permission check. KLMExceptions pass through unchanged; others are
	 * traced and wrapped.
	 */
	@Override
	public KMTMultiMasterInstance getRemoteNodeInstance(KLMUserSession user, String clusterName,
			KMTMultiMasterInstance instance) throws KLMException {

		String methodName = "getRemoteNodeInstance(user, clusterName, instance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		try {
			KMTMultiMasterInstance nodeInstance = getRemoteNodeInstance(clusterName, instance);
			debug.serviceExit("server", CLASS_NAME, methodName);
			return nodeInstance;
		} catch (KLMException exception) {
			throw exception;
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}

	}

	/**
	 * Logs in to the remote instance with its stored credentials and reads its node list with GET
	 * on nodes/reencrypted. More than two entries fails with CTGKM3004E naming the host; fewer
	 * than two makes get(1) fail. Otherwise entry 1 is converted to an instance object. The result
	 * is always marked MULTI_MASTER and given the caller's cluster name, whatever the remote
	 * reported.
	 */
	private KMTMultiMasterInstance getRemoteNodeInstance(String clusterName, KMTMultiMasterInstance instance)
			throws Exception {
		JSONArray arrObj = (JSONArray)RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), "SKLM/rest/v1/ckms/nodes/reencrypted", "GET", null, instance.getSklmUserName(), instance.getSklmPassword());

		if (arrObj.size() > 2) {
			throw new KLMException("CTGKM3004E", new Object[] { instance.getIpHostname() });
		}

		JSONObject jsonInsance = (JSONObject) arrObj.get(1);

		KMTMultiMasterInstance nodeInstance = MultimasterUtil.convertJSONInstanceToMultiMasterInstance(jsonInsance);
		nodeInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
		nodeInstance.setClusterName(clusterName);
		return nodeInstance;
	}

	/**
	 * For each instance in order, POSTs startagent and requires code 0, then PUTs
	 * stopAgentInvocation=false on the same instance. The first nonzero code throws CTGKM2984E
	 * with that host and leaves later instances untouched. The PUT's response is not checked.
	 */
	@Override
	public void startAgentServices(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {

		String methodName = "startAgentServices(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			for (KMTMultiMasterInstance instance : instances) {
				// Success is code 0 in the JSON answer; a missing or non-numeric code surfaces as
				// NumberFormatException and is wrapped by the catch below.
				int code = executeServiceForInstance(instance, AGENT_START_REST_URL);
							
				if (code != 0) {
					throw new KLMException(
							resource.getFormattedString("CTGKM2984E", new Object[] { instance.getIpHostname() }));
				}
				
				JSONObject input = new JSONObject();
				input.put("stopAgentInvocation", "false");
				RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(), instance.getSklmPassword());
			}
		} catch (KLMException exception) {
			throw exception;
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	/**
	 * POSTs stopagent to each instance in order. A nonzero code stops the loop with an exception
	 * naming that instance, so agents earlier in the list have been stopped and later ones are
	 * left running.
	 */
	@Override
	public void stopAgentServices(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "stopAgentServices(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {

			for (KMTMultiMasterInstance instance : instances) {

				debug.trace("server", CLASS_NAME, methodName, "Stopping AgentService at " + instance);

				int code = executeServiceForInstance(instance, AGENT_STOP_REST_URL);

				debug.trace("server", CLASS_NAME, methodName, "return Code = " + code);
				if (code != 0) {
					throw new KLMException("Failed to stop the Agent on Instance-" + instance);
				}
			}
		} catch (KLMException exception) {
			throw exception;
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	/**
	 * Sends every instance in the argument the same payload: the node service's full node list as
	 * a JSON array, not the argument list. Each agent therefore receives the whole cluster view.
	 * The first nonzero code throws, and later instances are not reconfigured.
	 */
	@Override
	public void reconfigureAllAgents(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {

		String methodName = "reconfigureAllAgents(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		Collection<KMTMultiMasterInstance> nodeInstances = nodeService.listNodes(user);

		// Built before the try, so a failure to list or convert the nodes reaches the caller
		// without the tracing done in the catch below.
		JSONArray jsonNodeInstances = MultimasterUtil.getJSONMuliMasterInstanceArray(new ArrayList<>(nodeInstances));

		try {

			debug.trace("server", CLASS_NAME, methodName, "jsonNodeInstances=" + jsonNodeInstances.serialize(true));
			for (KMTMultiMasterInstance instance : instances) {

				int code = executeServiceForInstance(instance, AGENT_UPDATE_PROPERTIES_REST_URL, jsonNodeInstances, "POST");
				
				if (code != 0) {
					throw new KLMException("Reconfigure Agents failed-" + instance);
				}
			}
		} catch (KLMException exception) {
			throw exception;
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	/**
	 * PUTs multimasterSetupState=state with type MM to each instance; responses are not checked.
	 * Every exception, a KLMException included, is traced and wrapped in a new KLMException, and
	 * the first failure stops the loop.
	 */
	@Override
	public void setMultiMasterProgress(KLMUserSession user, List<KMTMultiMasterInstance> instances, String state)
			throws KLMException {
		String methodName = "setMultiMasterProgress(user, instances, state)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				JSONObject input = new JSONObject();
				input.put("multimasterSetupState", state);
				input.put("type", "MM");
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(), instance.getSklmPassword());
			}
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

	}
	
	/**
	 * PUTs the debug property with the given value to each instance. As in setMultiMasterProgress,
	 * responses are not checked, and the first failure stops the loop as a wrapped KLMException.
	 */
	@Override
	public void setDebugStateOnInstances(KLMUserSession user, List<KMTMultiMasterInstance> instances, String state)
			throws KLMException {
		String methodName = "enableDebugonInstances(user, instances, state)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				JSONObject input = new JSONObject();
				input.put("debug", state);
				RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(), instance.getSklmPassword());
			}
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

	}

	/**
	 * Maps caller-supplied instances to their full stored rows by instance id and copies the
	 * caller's getSklmPassword and getWasPassword values onto the stored row. Instances without a
	 * stored row are dropped, and the order follows the request list. Example: a request [id1,
	 * id9] against a store holding [id1, id2] gives [stored id1 carrying the request's two
	 * passwords].
	 */
	@Override
	public List<KMTMultiMasterInstance> getPopulatedInstances(KLMUserSession user,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "getPopulatedInstances(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		List<KMTMultiMasterInstance> allInstances = (List<KMTMultiMasterInstance>) store.getAllInstanceEntries();
		List<KMTMultiMasterInstance> populatedInstances = new ArrayList<KMTMultiMasterInstance>();

		try {
			Map<String, KMTMultiMasterInstance> instanceMap = new HashMap<String, KMTMultiMasterInstance>();
			for (KMTMultiMasterInstance instance : allInstances) {
				instanceMap.put(instance.getInstanceId(), instance);
			}

			debug.trace("server", CLASS_NAME, methodName, "instanceMap=" + instanceMap);
			for (KMTMultiMasterInstance instance : instances) {

				KMTMultiMasterInstance populatedInstance = instanceMap.get(instance.getInstanceId());
				debug.trace("server", CLASS_NAME, methodName,
						"instance.getIpHostname()=" + instance.getIpHostname() + ", populatedInstance="
								+ populatedInstance);
				if (populatedInstance != null) {
					// The returned objects keep every other stored field, including the stored
					// database password, so they mix stored values with these two caller-provided
					// ones.
					populatedInstance.setSklmPassword(instance.getSklmPassword());
					populatedInstance.setWasPassword(instance.getWasPassword());
					populatedInstances.add(populatedInstance);
				}

			}

		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}
		debug.serviceExit("server", CLASS_NAME, methodName, populatedInstances);
		return populatedInstances;
	}


	// Restarts the local server after a short delay so the current request can complete
	private static class RestartThread extends Thread {

		/**
		 * The 10-second sleep is that delay; an interrupt only ends it early and the restart still
		 * runs. A KLMException from the restart can only be traced, because no caller waits on
		 * this thread.
		 */
		@Override
		public void run() {
			try {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					debug.trace("server", "RestartThread", "run", e.getLocalizedMessage(), e);
				}
				RestartWebSphereServer.restart();
			} catch (KLMException e) {
				debug.trace("server", "RestartThread", "run", e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Describes the HADR pair to this node's agent with request type 14. It sends one STANDBY_n_
	 * group per standby, numbered from 0 and marked IS_NEW when its host name is among
	 * newStandbyInstances, then the PRIMARY_ keys and STANDBY_COUNT. A nonzero agent status
	 * becomes a KLMException with the agent's message as cause.
	 */
	@Override
	public void setupHADR(KLMUserSession user, KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances, List<KMTMultiMasterInstance> newStandbyInstances)
			throws KLMException {
		String methodName = "setupHADR(user, primaryInstance, standbyInstances, newStandbyInstances)";

		debug.serviceEntry("server", CLASS_NAME, methodName, new Object[] { primaryInstance, standbyInstances, newStandbyInstances });

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(14);

		// Keyed by host name. Only containsKey is used later, so a repeated host keeps its first
		// entry without affecting the result. A null list leaves the map empty and makes every
		// IS_NEW "false".
		Map<String, KMTMultiMasterInstance> newStandbyInstanceMap = new HashMap<>();
		if (newStandbyInstances != null) {
			for (KMTMultiMasterInstance instance : newStandbyInstances) {
				if (newStandbyInstanceMap.get(instance.getIpHostname()) == null) {
					newStandbyInstanceMap.put(instance.getIpHostname(), instance);
				}
			}
		}

		Properties properties = new Properties();

		int standbyIndex = 0;
		if (standbyInstances != null) {
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				// Numbered from 0 here, unlike the 1-based groups of the agent starter file.
				// Example: standbys [b, c] with new [c] give STANDBY_0_IS_NEW=false,
				// STANDBY_1_IS_NEW=true and STANDBY_COUNT=2. A null host, DB name or user name
				// makes Properties.put throw NullPointerException before the try, so it reaches
				// the caller unwrapped.
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IP_HOSTNAME", standbyInstance.getIpHostname());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "HADR_PORT", "" + standbyInstance.getHadrPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_NAME", standbyInstance.getDbName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "AGENT_PORT", "" + standbyInstance.getAgentPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_PORT", "" + standbyInstance.getDbPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_USERNAME", standbyInstance.getDbUserName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IS_NEW", ""
								+ (newStandbyInstanceMap.containsKey(standbyInstance.getIpHostname())));

				standbyIndex++;
			}
		}
		// 0 when the standby list is null or empty; the primary keys are sent either way.
		properties.put("STANDBY_COUNT", "" + standbyIndex);

		properties.put("PRIMARY_" + "IP_HOSTNAME",
				primaryInstance.getIpHostname());
		properties.put("PRIMARY_" + "HADR_PORT",
				"" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_" + "DB_NAME",
				primaryInstance.getDbName());
		properties.put("PRIMARY_" + "AGENT_PORT",
				"" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_" + "DB_PORT",
				"" + primaryInstance.getDbPort());
		properties.put("PRIMARY_" + "DB_USERNAME",
				primaryInstance.getDbUserName());

		agentServiceParameters.setParams(properties);

		debug.trace("server", CLASS_NAME, methodName, "properties=" + properties);
		debug.trace("server", CLASS_NAME, methodName, "agentServiceParameters=" + agentServiceParameters);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			// Socket factory for the SSL agent connection. This step and every later one run
			// inside the try, so any failure is traced and wrapped.
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			// validateResponse throws AgentException on a nonzero status, and the catch below
			// turns it into a KLMException.
			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

	}

	/**
	 * Sends the same standby and primary key groups as setupHADR, with request type 41. The map is
	 * never filled here, so every STANDBY_n_IS_NEW is "false". Failures are traced and wrapped.
	 */
	@Override
	public void synchDBAfterClusterMerge(KLMUserSession user, KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances) throws KLMException {
		String methodName = "setupHADR(user, primaryInstance, standbyInstances, newStandbyInstances)";

		debug.serviceEntry("server", CLASS_NAME, methodName, new Object[] { primaryInstance, standbyInstances });

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(41);

		Map<String, KMTMultiMasterInstance> newStandbyInstanceMap = new HashMap<>();

		Properties properties = new Properties();

		int standbyIndex = 0;
		if (standbyInstances != null) {
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IP_HOSTNAME", standbyInstance.getIpHostname());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "HADR_PORT", "" + standbyInstance.getHadrPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_NAME", standbyInstance.getDbName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "AGENT_PORT", "" + standbyInstance.getAgentPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_PORT", "" + standbyInstance.getDbPort());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "DB_USERNAME", standbyInstance.getDbUserName());
				properties.put("STANDBY_" + standbyIndex + "_"
						+ "IS_NEW", ""
								+ (newStandbyInstanceMap.containsKey(standbyInstance.getIpHostname())));

				standbyIndex++;
			}
		}
		properties.put("STANDBY_COUNT", "" + standbyIndex);

		properties.put("PRIMARY_" + "IP_HOSTNAME",
				primaryInstance.getIpHostname());
		properties.put("PRIMARY_" + "HADR_PORT",
				"" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_" + "DB_NAME",
				primaryInstance.getDbName());
		properties.put("PRIMARY_" + "AGENT_PORT",
				"" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_" + "DB_PORT",
				"" + primaryInstance.getDbPort());
		properties.put("PRIMARY_" + "DB_USERNAME",
				primaryInstance.getDbUserName());

		agentServiceParameters.setParams(properties);

		debug.trace("server", CLASS_NAME, methodName, "properties=" + properties);
		debug.trace("server", CLASS_NAME, methodName, "agentServiceParameters=" + agentServiceParameters);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

	}

	/**
	 * Only the status field decides: a nonzero status throws AgentException carrying the agent's
	 * message. A null response throws NullPointerException, which the callers' catch blocks wrap.
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * Builds datasource settings for request type 15 from the full instance list. The PRIMARY
	 * entry supplies the database name, server and port, and the standbys, sorted by priority
	 * index, supply comma-separated alternate servers and ports. Each instance in updateInstances
	 * is added as a NODE_n_ group. allInstances must contain a PRIMARY entry; if several do, the
	 * last one is used. The request goes to this node's agent, and failures are wrapped.
	 */
	@Override
	public void updateWASCfg(KLMUserSession user, List<KMTMultiMasterInstance> allInstances,
			List<KMTMultiMasterInstance> updateInstances) throws KLMException {
		String methodName = "updateWASCfg(user, allInstances, updateInstances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);

		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<>();
		KMTMultiMasterInstance primaryInstance = null;

		for (KMTMultiMasterInstance instance : allInstances) {
			if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				standbyInstances.add(instance);
				debug.trace("server", CLASS_NAME, methodName,
						KMTMultiMasterInstance.HADR_TYPE.STANDBY + ": " + instance.getIpHostname());
			}

			if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
				primaryInstance = instance;
				debug.trace("server", CLASS_NAME, methodName,
						KMTMultiMasterInstance.HADR_TYPE.PRIMARY + ": " + instance.getIpHostname());
			}
		}

		String dbName = primaryInstance.getDbName();

		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";

		// Sorted by ascending priority index, so the lowest index comes first in the alternate
		// lists. Example: b with index 2 and c with index 1 give alternateServerName "c,b" and the
		// ports in the same order.
		Collections.sort(standbyInstances, (s1, s2) -> s1.getStandbyPriorityIndex() - s2.getStandbyPriorityIndex());

		int numberOfStandbys = standbyInstances.size();

		// Commas go only between entries: one standby gives its host and port with no comma, and
		// no standby gives two empty strings.
		for (int i = 0; i < numberOfStandbys; i++) {

			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			if (i < (numberOfStandbys - 1)) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if (i < (numberOfStandbys - 1)) {
				alternatePortNumber += ",";
			}

		}

		String logInstances = "primaryDbServerName: " + primaryDbServerName + ", primaryDbportNumber: "
				+ primaryDbportNumber + ", alternateServerName: " + alternateServerName + ", alternatePortNumber: "
				+ alternatePortNumber;

		debug.trace("server", CLASS_NAME, methodName, "logInstances: " + logInstances);

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		wasDatasourceProperties.setProperty("alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", alternatePortNumber);

		// The zero-based NODE_n_ groups carry only host name and agent port. NODE_COUNT is 0 when
		// updateInstances is null or empty.
		int nodeIndex = 0;

		if (updateInstances != null) {
			for (KMTMultiMasterInstance nodeInstance : updateInstances) {
				wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
						+ "IP_HOSTNAME", nodeInstance.getIpHostname());
				wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
						+ "AGENT_PORT", "" + nodeInstance.getAgentPort());

				nodeIndex++;
			}
		}

		wasDatasourceProperties.put("NODE_COUNT", "" + nodeIndex);

		agentServiceParameters.setParams(wasDatasourceProperties);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);

			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

	}

	/**
	 * POSTs the stop endpoint to each instance in order and requires code 0. The first failure
	 * throws and leaves later instances running. KLMExceptions pass through unchanged; others are
	 * wrapped.
	 */
	@Override
	public void stopDB2ResourcesAndSchedulers(KLMUserSession user, List<KMTMultiMasterInstance> instances)
			throws KLMException {
		String methodName = "stopDB2ResourcesAndSchedulers(user, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				int code = executeServiceForInstance(instance, AGENT_STOP_DB2_SCHEDULERS_URL);
				if (code != 0) {
					throw new KLMException("Failed to stop db2 resources on Instance-" + instance);
				}
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	/**
	 * Counterpart of stopDB2ResourcesAndSchedulers using the start endpoint, with the same order
	 * and the same stop-at-first-failure rule.
	 */
	@Override
	public void startDB2ResourcesAndSchedulers(KLMUserSession user, List<KMTMultiMasterInstance> instances)
			throws KLMException {
		String methodName = "startDB2ResourcesAndSchedulers(user, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				int code = executeServiceForInstance(instance, AGENT_START_DB2_SCHEDULERS_URL);
				if (code != 0) {
					throw new KLMException("Failed to start db2 resources on Instance-" + instance);
				}
			}

		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	/**
	 * Restarts every listed server, this one last. The local server is recognised by comparing
	 * each host name, ignoring case, with the "Hostname" entry of the server properties rather
	 * than with InetAddress, and it is not called over REST. Remote servers get the restart
	 * request through the call that skips logout. A RestartThread is started for this server only
	 * after every remote call returned code 0; on any failure this server keeps running and the
	 * method throws.
	 */
	@Override
	public void restartServers(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "restartServers(user, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {

			KMTMultiMasterInstance selfInstance = null;
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				int code = -1;
				// A listed host equal to the configured Hostname is counted as success here; its
				// restart happens after the loop.
				if (instance.getIpHostname().equalsIgnoreCase(ipHostname)) {
					selfInstance = instance;
					code = 0;
				} else {
					// Remote restart through the no-logout helper; the returned code must be 0, or
					// the loop throws and stops.
					code = executeServiceForInstanceWithoutLogut(instance, AGENT_RESTART_SERVERS_URL);
				}

				if (code != 0) {
					throw new KLMException("Failed to restart the server on Instance-" + instance);
				}
			}

			// Running the local restart on a background thread lets every remote request go out
			// and this request return before this server goes down.
			if (selfInstance != null) {
				RestartThread restartThread = new RestartThread();
				restartThread.start();
			}

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	/**
	 * Uses the same request type 15 as updateWASCfg, but the primary and alternate entries both
	 * point at the target's own database. The target is the single NODE_0_ group, so NODE_COUNT is
	 * 1. A nonzero status throws "UpdateWASCfgForLocalDB failed", and that KLMException passes the
	 * catch unchanged.
	 */
	@Override
	public void updateWASCfgForLocalDB(KLMUserSession user, KMTMultiMasterInstance targetInstance) throws KLMException {
		String methodName = "updateWASCfgForLocalDB(user, targetInstance)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);

		String dbName = targetInstance.getDbName();

		String primaryDbServerName = targetInstance.getIpHostname();
		String primaryDbportNumber = "" + targetInstance.getDbPort();

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		wasDatasourceProperties.setProperty("alternateServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", primaryDbportNumber);

		int nodeIndex = 0;
		wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
				+ "IP_HOSTNAME", targetInstance.getIpHostname());
		wasDatasourceProperties.put("NODE_" + nodeIndex + "_"
				+ "AGENT_PORT", "" + targetInstance.getAgentPort());
		nodeIndex++;

		wasDatasourceProperties.put("NODE_COUNT", "" + nodeIndex);

		agentServiceParameters.setParams(wasDatasourceProperties);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(),
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);

			// Checked directly rather than through validateResponse, so the error carries this
			// method's own message instead of the agent's.
			if (response.getStatus() != 0) {
				throw new KLMException("UpdateWASCfgForLocalDB failed");
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	
	/**
	 * Reads the agent's status file for VERSION, STATUS and, when present, LAST_AVAILABLE_TIME. It
	 * then loads agentStarter.properties into the same Properties object and copies SERVICE,
	 * SELF_IP_HOSTNAME and SELF_AGENT_PORT. A missing or unreadable file becomes a KLMException. A
	 * file that lacks VERSION, STATUS or one of the copied starter keys makes setProperty throw
	 * NullPointerException, which is not wrapped here.
	 */
	@Override
	public Properties getAgentStatus(KLMUserSession user) throws KLMException {
		final String methodName = "getAgentStatus(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		String agentStatusFileName = "";
		String agentPropertyFileName = "";
		Properties statusProperties = new Properties();
		Properties properties = new Properties();

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			// A failure to resolve the scripts directory is only traced and leaves empty names.
			// FileInputStream("") then throws FileNotFoundException, which the IOException catch
			// wraps.
			agentStatusFileName =  MultiMasterAgentUtil.getAgentScriptsFilePath()+ "/agent/agentStatus.txt";
			agentPropertyFileName = MultiMasterAgentUtil.getAgentScriptsFilePath()+ "/agent/agentStarter.properties";
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e);
		}
		try {
			FileInputStream fis = new FileInputStream(agentStatusFileName);
			statusProperties.load(fis);
			properties.setProperty("VERSION",statusProperties.getProperty("VERSION"));
			properties.setProperty("STATUS",statusProperties.getProperty("STATUS"));
			// Checked for null because setProperty rejects null values; the other keys get no such
			// check.
			if(statusProperties.getProperty("LAST_AVAILABLE_TIME")!=null)
				properties.setProperty("LAST_AVAILABLE_TIME",statusProperties.getProperty("LAST_AVAILABLE_TIME"));
			// The second load adds the starter keys to the same object. The status keys were
			// already copied, so the merge does not change the result.
			fis = new FileInputStream(agentPropertyFileName);
			statusProperties.load(fis);
			properties.setProperty("SERVICE",statusProperties.getProperty("SERVICE"));
			properties.setProperty("SELF_IP_HOSTNAME",statusProperties.getProperty("SELF_IP_HOSTNAME"));
			properties.setProperty("SELF_AGENT_PORT",statusProperties.getProperty("SELF_AGENT_PORT"));
			debug.trace("Agent", CLASS_NAME, methodName, properties.values().toString());
		} catch (IOException e) {
			debug.trace("Agent", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		}
		return properties;
	}

	/**
	 * Sends request type 20 to this node's agent with the target's host, agent port and
	 * agentRequestId 17. A nonzero status throws "RollforwardEndOfLogs failed"; other failures are
	 * traced and wrapped.
	 */
	@Override
	public void rollforwardEndOfLogs(KLMUserSession user, KMTMultiMasterInstance targetInstance) throws KLMException {
		final String methodName = "rollforwardEndOfLogs(user, targetInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);
		
		try {
			KMTMultiMasterInstance self = getMyNodeInstance();
			Properties props = new Properties();
			props.setProperty("ipHostname", targetInstance.getIpHostname());
			props.setProperty("port", String.valueOf(targetInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(17));
			agentServiceParameters.setParams(props);
			
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), 
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			 if(response.getStatus() != 0) {
				 throw new KLMException("RollforwardEndOfLogs failed");
			 }
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {			
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	
	/**
	 * Invokes agent to reset the DB HADR Configuration
	 * @throws KLMException
	 */
	@Override
	public void resetDBHADRConfiguration(KLMUserSession user, KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances) throws KLMException {
		// Sends request type 19, with the same PRIMARY_ and zero-based STANDBY_n_ keys as
		// setupHADR but without IS_NEW, to this node's agent. A nonzero status throws "Reset DB
		// HADR Configuration failed", which passes the catch unchanged.
		final String methodName = "resetDBHADRConfiguration(user, targetInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
	
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(19);
		AgentServiceResponseParameters response = null;		
		Properties properties = new Properties();
		
		int standbyIndex = 0;
		if(standbyInstances != null) {
			for(KMTMultiMasterInstance standbyInstance : standbyInstances) {	
				properties.put("STANDBY_" + standbyIndex + "_" + "IP_HOSTNAME", standbyInstance.getIpHostname());
				properties.put("STANDBY_" + standbyIndex + "_" + "HADR_PORT", "" + standbyInstance.getHadrPort());
				properties.put("STANDBY_" + standbyIndex + "_" + "DB_NAME", standbyInstance.getDbName());
				properties.put("STANDBY_" + standbyIndex + "_" + "AGENT_PORT", "" + standbyInstance.getAgentPort());
				properties.put("STANDBY_" + standbyIndex + "_" + "DB_PORT", "" + standbyInstance.getDbPort());
				properties.put("STANDBY_" + standbyIndex + "_" + "DB_USERNAME", standbyInstance.getDbUserName());
				
				standbyIndex++;
			}
		}
		properties.put("STANDBY_COUNT", "" + standbyIndex);
		properties.put("PRIMARY_IP_HOSTNAME", primaryInstance.getIpHostname());
		properties.put("PRIMARY_HADR_PORT", "" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_DB_NAME", primaryInstance.getDbName());
		properties.put("PRIMARY_AGENT_PORT", "" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_DB_PORT", "" + primaryInstance.getDbPort());
		properties.put("PRIMARY_DB_USERNAME", primaryInstance.getDbUserName());
			
		agentServiceParameters.setParams(properties);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();
			
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			 if(response.getStatus() != 0) {
				 throw new KLMException("Reset DB HADR Configuration failed");
			 }
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {		
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		} 
		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	
	/**
	 * Looks up the TKLM instance registered for the given IP/hostname.
	 * 
	 * @param user
	 * @param hostname
	 * @return
	 * @throws KLMException
	 */
	@Override
	public KMTMultiMasterInstance lookupForHostname(KLMUserSession user, String hostname) throws KLMException {
		
		// No permission check; returns the store's entry for that exact host name string.
		final String METHOD_NAME = "lookupForHostname(user, hostname)";
		debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
		
		KMTMultiMasterInstance instance = store.getInstanceForIpHostName(hostname);

		debug.trace("server", CLASS_NAME, METHOD_NAME, "instance(" + instance + ") found for hostname " + hostname);
		debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
		return instance;
	}
	
	/**	
	 * Invokes HADR takeover service. In response to the request, the agent brings up the standby node as new primary.
	 * 
	 * @param user
	 * @param hostname
	 * @param agentPort
	 * @return
	 * @throws KLMException
	 */
	@Override
	public boolean takeoverHADRService(KLMUserSession user, String hostname, int agentPort) throws KLMException {
		// Sends request type 16 straight to the given host and agent port, not through this node's
		// agent. If that succeeds, and both the current acting primary and the entry for that host
		// have a standby priority index of 1 or less, request type 9 goes to the old primary's
		// agent; only this second step is audited. Example: primary index 0 and standby index 1
		// run both steps, while standby index 2 stops after the first and returns true without an
		// audit.
		boolean retVal = false;
		final String methodName = "takeoverHADRService(user, targetInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		KMTMultiMasterInstance self = null;

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(16);
		
		try {
			// The public form, so the caller needs Config_List. A failure here leaves self null,
			// which the audit call in the catch allows for.
			self = getMyNodeInstance(user);
			Collection<KMTMultiMasterInstance> instances = store.getAllInstanceEntries();
			// Both searches scan the same stored rows: the acting primary by its flag, the target
			// by case-insensitive host name. If several rows match, findAny may return any of
			// them.
			KMTMultiMasterInstance primaryInstance = instances.stream().filter(p -> p.getActingPrimary()).findAny().orElse(null);		
			KMTMultiMasterInstance standbyInstance = instances.stream().filter(p -> (p.getIpHostname().equalsIgnoreCase(hostname))).findAny().orElse(null);

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);	
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(hostname, agentPort,
						agentServiceParameters, sf);	
			// A null response counts as a failed takeover, the same as a nonzero status; the
			// method then returns false without an exception.
			if (response != null) {
				if (response.getStatus() == 0) {
					retVal = true;
					debug.trace("server", CLASS_NAME, methodName, "Takeover done by : " + hostname + " successfully.");
				} else {
					retVal = false;
					debug.trace("server", CLASS_NAME, methodName, "Takeover by : " + hostname + " failed.");
				}
			} else {
				retVal = false;
				debug.trace("server", CLASS_NAME, methodName, "Takeover by : " + hostname + " failed.");
			}
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
	
			
			if(retVal && primaryInstance != null && primaryInstance.getStandbyPriorityIndex()<=1
					&& standbyInstance != null && standbyInstance.getStandbyPriorityIndex()<=1) {
				//Start standby agent running on the primary node. This will demote the primary as standby.
				agentServiceParameters = new AgentServiceRequestParameters();
				// The second request carries no parameters; its target is the old primary's host
				// and stored agent port.
				agentServiceParameters.setType(9);
				agentServiceParameters.setParams(null);
				
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(primaryInstance.getIpHostname(), primaryInstance.getAgentPort(),
							agentServiceParameters, sf);	
				if (response != null) {
					if (response.getStatus() == 0) {
						retVal = true;
						APIUtil.auditMultiMasterEventSuccess(this, "Take over as primary",
								resource.getString("CTGKM2993I"), self.getIpHostname(), hostname);
						debug.trace("server", CLASS_NAME, methodName, "Demoted old primary as standby"+ primaryInstance.getIpHostname()+" successfully.");
					} else {
						retVal = false;
						APIUtil.auditMultiMasterEventFailure(this, "Take over as primary",
								resource.getString("CTGKM2982E"), self.getIpHostname(), hostname);						
						debug.trace("server", CLASS_NAME, methodName, "Failed to start standby on " + primaryInstance.getIpHostname() + " failed.");
					}
				} else {
					retVal = false;
					APIUtil.auditMultiMasterEventFailure(this, "Take over as primary",
							resource.getString("CTGKM2982E"), self.getIpHostname(), hostname);					
					debug.trace("server", CLASS_NAME, methodName, "Failed to start standby on  " + primaryInstance.getIpHostname() + " failed.");
				}
				debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			}

		} 
		
		catch (Exception e) {
			// Any exception, including one from the second request, is audited as a takeover
			// failure with the exception text and rethrown as KLMException.
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			APIUtil.auditMultiMasterEventFailure(this, "Take over as primary",
					resource.getString("CTGKM2982E")+"\n"+ e.getLocalizedMessage(), self != null ? self.getIpHostname() : null, hostname);
			throw new KLMException(e);
		}

		return retVal;
	}
	
	
	/**
	 * Request agent to do SKLM scheduled backup manually.
	 * @param user
	 * @return
	 * @throws KLMException
	 */
	@Override
	public boolean takeSKLMBackup(KLMUserSession user) throws KLMException {
		// Sends request type 30 to this node's agent and returns true only when the agent answers
		// with status 0; a null response or a nonzero status gives false. The local lookup runs
		// before the try, so its KLMException passes unwrapped.
		boolean retVal = false;
		final String methodName = "takeSKLMBackup(user,)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(30);

		
		KMTMultiMasterInstance selfInstance = getMyNodeInstance();
		try {
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			String hostname = selfInstance.getIpHostname();
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService
						(hostname, selfInstance.getAgentPort(), agentServiceParameters, sf);

				if (response != null) {
					if (response.getStatus() == 0) {
					retVal = true;
					debug.trace("server", CLASS_NAME, methodName, "Backup taken at : " + hostname + " successfully.");
				} else {
					retVal = false;
					debug.trace("server", CLASS_NAME, methodName, "Backup at : " + hostname + " failed.");
				}
				} else {
					retVal = false;
					debug.trace("server", CLASS_NAME, methodName, "Backup at : " + hostname + " failed.");
				}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}		
		return retVal;
	}

	
	/**
	 * Ping the instance = hostname, to compute response status (Both port monitoring and Agent monitoring)
	 * 
	 * @param hostname
	 * @return
	 * @throws KLMException
	 */
	@Override
	public int refreshInstanceStatus(KLMUserSession user, String hostname) throws KLMException {
		// Probes an instance through this node's agent with request type 20, twice: agentRequestId
		// 1 and then 2, both carrying the target's host and stored agent port. The first status is
		// only traced and the second is returned. Throws CTGKM2991E when this node has no entry
		// and CTGKM2990E when the given host has none.
		final String methodName = "refreshInstanceStatus(user, hostname)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int retVal = -1;
		int agentPort = AGENT_DEFAULT_PORT;		
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		KMTMultiMasterInstance thisInstance = getMyNodeInstance();

		if (thisInstance == null) {
			debug.trace("server", CLASS_NAME, methodName, "Error fetching present instance.");
			throw new KLMException(resource.getString("CTGKM2991E"));
		}
		String thisInstanceIpHostname = thisInstance.getIpHostname();
		int thisInstanceAgentPort = thisInstance.getAgentPort();

		
		KMTMultiMasterInstance instance = store.getInstanceForIpHostName(hostname);
		
		if (instance != null) {
			agentPort = instance.getAgentPort();

			Properties props = new Properties();
			props.setProperty("ipHostname", hostname);
			props.setProperty("port", String.valueOf(agentPort));

			// gather instance agent port monitoring status
			props.setProperty("agentRequestId", String.valueOf(1));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			agentServiceParameters.setParams(props);
			
			try {
				SSLSocketFactory sf = null;
				
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(thisInstanceIpHostname,
						thisInstanceAgentPort, agentServiceParameters, sf);
				// The first response is only logged; a null response here throws
				// NullPointerException, which the catch wraps.
				debug.trace("server", CLASS_NAME, methodName, "Port Monitoring Service ran, exit status = " + response.getStatus());

				// gather agent instance agent monitoring status
				props.setProperty("agentRequestId", String.valueOf(2));
				// The same Properties object was changed and is set again, so the second request
				// differs from the first only in agentRequestId.
				agentServiceParameters.setParams(props);

				response = SKLMAgentServiceUtil.executeAgentService(thisInstanceIpHostname, thisInstanceAgentPort,
						agentServiceParameters, sf);
				// The returned value is the agent's status for the second request; 0 is what the
				// agent reports for a reachable target.
				retVal = response.getStatus();
				debug.trace("server", CLASS_NAME, methodName, "Agent Monitoring Service ran, exit status = " + response.getStatus());
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, methodName, e);
				throw new KLMException(e);
			}
			debug.serviceExit("server", CLASS_NAME, methodName);
			return retVal;
		} else {
			debug.trace("server", CLASS_NAME, methodName, "Error fetching instance for IP/Hostname : " + hostname);
			throw new KLMException(resource.getFormattedString("CTGKM2990E", new Object[] { hostname }));
		}
	}

	/**
	 * Variant of updateWASCfg for a known primary and standby list. Standbys are used in the given
	 * order without sorting, and at most one NODE_0_ group is added, for toUpdateInstance.
	 * standbyInstances must not be null, since its size is read directly.
	 */
	@Override
	public void updateWASCfg(KLMUserSession user, KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances,
			KMTMultiMasterInstance toUpdateInstance) throws KLMException {
		final String methodName = "updateWASCfg(user, primaryInstance, standbyInstances,toUpdateInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
	
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);
		
		String dbName = primaryInstance.getDbName();
		
		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";
		
		// Same join rule as the other overload: commas only between entries, and empty strings
		// when the list is empty.
		int numberOfStandbys = standbyInstances.size();
		for(int i=0; i<numberOfStandbys; ++i) {
			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			if(i < numberOfStandbys-1) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if(i < numberOfStandbys-1) {
				alternatePortNumber += ",";
			}
		}
		
		String logInstances = "primaryDbServerName: " + primaryDbServerName
				+ ", primaryDbportNumber: " + primaryDbportNumber
				+ ", alternateServerName: " + alternateServerName
				+ ", alternatePortNumber: " + alternatePortNumber;
		
		debug.trace("server", CLASS_NAME, methodName, "logInstances: " + logInstances);
		
		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		wasDatasourceProperties.setProperty("alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", alternatePortNumber);
		
		int nodeIndex = 0;
		if(toUpdateInstance != null) {
			wasDatasourceProperties.put("NODE_" + nodeIndex + "_" + "IP_HOSTNAME", toUpdateInstance.getIpHostname());
			wasDatasourceProperties.put("NODE_" + nodeIndex + "_" + "AGENT_PORT", "" + toUpdateInstance.getAgentPort());
			nodeIndex++;
		}
		wasDatasourceProperties.put("NODE_COUNT", "" + nodeIndex);
		
		agentServiceParameters.setParams(wasDatasourceProperties);
	
		try {
			KMTMultiMasterInstance self = getMyNodeInstance();
			
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService
						(self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		} 
		debug.serviceExit("server", CLASS_NAME, methodName);
	}


    /**
     * Set the multi-master role details in the configuration of the given
     * instances.
     * 
     * @param user
     * @throws KLMException
     */
    @Override
    public void setMultiMasterDetailsinConfig(KLMUserSession user,
            List<KMTMultiMasterInstance> allPopulatedInstances,
            List<KMTMultiMasterInstance> updateInstances) throws KLMException {
        // Pushes each member's multi-master role and the cluster layout into the config of every
        // instance in updateInstances. The primary and the lists of standbys and nodes are taken
        // from allPopulatedInstances and written as comma-separated "host:agentPort" strings. Each
        // PUT also carries type MM and the instance's own role name. A PRIMARY entry is required.
        String methodName = "setMultiMasterDetailsinConfig(user, allPopulatedInstances)";
        debug.serviceEntry("server", CLASS_NAME, methodName);
        authService.checkPermission(user, KLMOperation.Config_List, null);
        try {
            List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
            KMTMultiMasterInstance primaryInstance = null;
            List<KMTMultiMasterInstance> nodeInstances = new ArrayList<KMTMultiMasterInstance>();
            for (KMTMultiMasterInstance instance : allPopulatedInstances) {
                if (instance.getHadrType() == HADR_TYPE.STANDBY.ordinal()) {
                    standbyInstances.add(instance);
                    debug.trace("server", CLASS_NAME, methodName, HADR_TYPE.STANDBY
                            + ": " + instance.getIpHostname());
                }
                if (instance.getHadrType() == HADR_TYPE.PRIMARY.ordinal()) {
                    primaryInstance = instance;
                    debug.trace("server", CLASS_NAME, methodName, HADR_TYPE.PRIMARY
                            + ": " + instance.getIpHostname());
                }
                if (instance.getHadrType() == HADR_TYPE.NODE.ordinal()) {
                    nodeInstances.add(instance);
                    debug.trace("server", CLASS_NAME, methodName, HADR_TYPE.NODE
                            + ": " + instance.getIpHostname());
                }
            }

            debug.trace("server", CLASS_NAME, methodName, "primaryInstance="
                    + primaryInstance);
            debug.trace("server", CLASS_NAME, methodName, "standbyInstances="
                    + standbyInstances);
            debug.trace("server", CLASS_NAME, methodName, "nodeInstances="
                    + nodeInstances);

            // Left null when there are no standbys, in which case multimasterStandbys is left out
            // of the PUT entirely. Example: standbys b and c, both with agent port 7000, give
            // "b:7000,c:7000".
            StringBuffer standbySb = null;
            int standbySize = standbyInstances.size();
            if (standbySize > 0) {
                standbySb = new StringBuffer();
                for (int i = 0; i < standbySize; i++) {
                    KMTMultiMasterInstance instance = standbyInstances.get(i);
                    standbySb.append(instance.getIpHostname()).append(":")
                            .append(instance.getAgentPort());
                    if (i < standbySize - 1) {
                        standbySb.append(",");
                    }
                }
            }

            StringBuffer nodeSb = null;
            int nodeSize = nodeInstances.size();
            if (nodeSize > 0) {
                nodeSb = new StringBuffer();
                for (int i = 0; i < nodeSize; i++) {
                    KMTMultiMasterInstance instance = nodeInstances.get(i);
                    nodeSb.append(instance.getIpHostname()).append(":")
                            .append(instance.getAgentPort());
                    if (i < nodeSize - 1) {
                        nodeSb.append(",");
                    }
                }
            }
            debug.trace("server", CLASS_NAME, methodName, "standbySb="
                    + standbySb);
            debug.trace("server", CLASS_NAME, methodName, "nodeSb=" + nodeSb);

            for (KMTMultiMasterInstance instance : updateInstances) {
                JSONObject input = new JSONObject();
                // The role name is that of the HADR_TYPE constant matching the instance's stored
                // type, for example STANDBY.
                String myMultiMasterRole = HADR_TYPE.getHADR_TYPE(
                        instance.getHadrType()).name();
                input.put("multimasterRole", myMultiMasterRole);
                input.put("multimasterPrimary", primaryInstance.getIpHostname()
                        + ":" + primaryInstance.getAgentPort());
                if (standbySb != null) {
                    input.put("multimasterStandbys", standbySb.toString());
                }
                // Unlike the standbys, an empty node list is sent as an empty multimasterNodes
                // value rather than being left out.
                if (nodeSb != null) {
                    input.put("multimasterNodes", nodeSb.toString());
                } else {
                    input.put("multimasterNodes", "");
                }
                input.put("type", "MM");
                RestServiceHelper.executeRESTServiceWithLogin(
                        instance.getIpHostname(), instance.getHttpPort(),
                        UPDATE_PROPERTIES_REST_URL, "PUT", input,
                        instance.getSklmUserName(), instance.getSklmPassword());
            }
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        debug.serviceExit("server", CLASS_NAME, methodName);
    }

    /**
     * Sends request type 20 to this node's agent with agentRequestId 27, the target's host and
     * agent port, and SELF_-prefixed keys describing the target's HADR port, database name and
     * port. A nonzero status throws "Unset HADR Configuration failed".
     */
    @Override
    public void unsetDb2HadrConfigurations(KLMUserSession user,
            KMTMultiMasterInstance targetInstance) throws KLMException {
        String methodName = "unsetDb2HadrConfigurations(user, targetInstance)";
        debug.serviceEntry("server", CLASS_NAME, methodName);
        String SELF_PREFIX = "SELF";
        authService.checkPermission(user, KLMOperation.Config_List, null);
        AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
        agentServiceParameters.setType(20);
        try {
            KMTMultiMasterInstance self = this.getMyNodeInstance();
            Properties props = new Properties();
            props.put("ipHostname", targetInstance.getIpHostname());
            props.put("port", String.valueOf(targetInstance.getAgentPort()));
            props.put("agentRequestId", String.valueOf(27));

            // The SELF_ keys repeat the target's own address and ports, so the request describes
            // the target as the agent that should act.
            props.put(SELF_PREFIX + "_IP_HOSTNAME", targetInstance.getIpHostname());
            props.put(SELF_PREFIX + "_HADR_PORT", "" + targetInstance.getHadrPort());
            props.put(SELF_PREFIX + "_DB_NAME", targetInstance.getDbName());
            props.put(SELF_PREFIX + "_AGENT_PORT", "" + targetInstance.getAgentPort());
            props.put(SELF_PREFIX + "_DB_PORT", "" + targetInstance.getDbPort());
            agentServiceParameters.setParams(props);

            SSLSocketFactory sf = null;
            sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
            AgentServiceResponseParameters response = SKLMAgentServiceUtil
                    .executeAgentService(self.getIpHostname(),
                            self.getAgentPort(), agentServiceParameters, sf);
            debug.trace("server", CLASS_NAME, methodName, "response="
                    + response);
            if (response.getStatus() != 0) {
                throw new KLMException("Unset HADR Configuration failed");
            }
        } catch (KLMException e) {
            throw e;
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        debug.serviceExit("server", CLASS_NAME, methodName);
    }

    /**
     * Clear multi-master configuration properties on the given instance.
     */
    @Override
    public void clearMultiMasterDetailsinConfig(KLMUserSession user,
            KMTMultiMasterInstance populatedNewInstance) throws KLMException {
        // Sends a single DELETE, type MM, that removes the four role and layout properties named
        // in one comma-separated propertyName. removeMultiMasterPropertiesFromSKLMConfig instead
        // sends one DELETE per property.
        String methodName = "clearMultiMasterDetailsinConfig(user, populatedNewInstance)";
        debug.serviceEntry("server", CLASS_NAME, methodName);
        authService.checkPermission(user, KLMOperation.Config_List, null);
        try {
            JSONObject input = new JSONObject();
            input.put("propertyName",
                    "multimasterRole,multimasterPrimary,multimasterStandbys,multimasterNodes");
            input.put("type", "MM");
            // The response is not checked; only an exception from the call counts as failure.
            RestServiceHelper.executeRESTServiceWithLogin(
                    populatedNewInstance.getIpHostname(),
                    populatedNewInstance.getHttpPort(),
                    UPDATE_PROPERTIES_REST_URL, "DELETE", input,
                    populatedNewInstance.getSklmUserName(),
                    populatedNewInstance.getSklmPassword());
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        debug.serviceExit("server", CLASS_NAME, methodName);
    }

    /**
     * Sets this server up as an isolated server, then restarts it.
     * 
     * @throws KLMException
     */
    @Override
    public void setupAsIsolatedServer(KLMUserSession user) throws KLMException {
        // Runs the setupAsReadOnly script from the agent folder and waits for it, then waits
        // another 60 seconds and schedules a restart through RestartThread, which adds its own 10
        // seconds. The script's exit code is only traced, so a nonzero code still counts as
        // success. Failures are audited and rethrown as KLMException.
        String methodName = "setupAsIsolatedServer(user)";
        debug.serviceEntry("server", CLASS_NAME, methodName);

        authService.checkPermission(user, KLMOperation.Config_List, null);

        String agentFolderFilePath = null;
        int cmdStatus = -1;
        try {
            agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new KLMException(e);
        }
        try {
            Runtime runTime = Runtime.getRuntime();
            String command;
            // Unlike the agent start and stop commands, the Windows form has no "start", so
            // waitFor covers the batch file itself.
            if (MultiMasterAgentUtil.isWindows()) {
                command = "cmd /c setupAsReadOnly.bat " + "\""
                        + this.WAS_HOME + "\"";
            } else {
                command = "sh" + " " + agentFolderFilePath
                        + "/agent/"
                        + "setupAsReadOnly"
                        + ".sh" + " " + this.WAS_HOME;
            }
            debug.trace("server", CLASS_NAME, methodName, "command = " + command);
            Process process = runTime.exec(command, null, new File(
                    agentFolderFilePath + "/agent"));
            // The exit code is kept only for the trace line below.
            cmdStatus = process.waitFor();
           
            debug.trace("server", CLASS_NAME, methodName, 
            		"Completed isolated agent service. now restarting the server. status =" +cmdStatus);
            try {
                // This 60-second sleep runs on the request thread, so the caller waits for it
                // before getting a response.
                Thread.sleep(60000*1);
            } catch (InterruptedException e) {
                debug.trace("server", "RestartThread", "run",
                        e.getLocalizedMessage(), e);
            }
            RestartThread restartThread = new RestartThread();
            restartThread.start();
            
        } catch (Exception e) {
		   APIUtil.auditMultiMasterEventFailure(this,
		            "Set master server as isolated",
		            resource.getString("CTGKM3019E")
		                    + "\n" + e.getLocalizedMessage(), null, null);
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        
	    APIUtil.auditMultiMasterEventSuccess(this,
	            "Set master server as isolated",
	            resource.getString("CTGKM3018I"),
                null, null);
     
        debug.serviceExit("server", CLASS_NAME, methodName);
    }


    /**
     * Rejoins this node to its cluster as a NODE. It asks this node's agent for cluster
     * information from the configured primary, falling back to each configured standby, and reads
     * the acting primary's address and credentials from the answer. It then checks versions, sends
     * possible conflicts and merges committed local change sets on that primary. Finally it
     * updates the datasource, stops the local agent, changes the config and schedules a restart.
     * Returns null on success, or an error object.
     */
    @Override
    public JSONObject joinBackTheCluster(KLMUserSession user)
            throws KLMException {
        String methodName = "joinBackTheCluster(user)";
        debug.serviceEntry("server", CLASS_NAME, methodName);

        authService.checkPermission(user, KLMOperation.Config_List, null);

        KMTMultiMasterInstance myInstance = null; 
        try {
        	SSLSocketFactory sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
            myInstance = new KMTMultiMasterInstance();
            try {
            	myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
            } catch (UnknownHostException e1) {
            	// An unresolvable host name falls back to "localhost", so the agent requests below
            	// still have an address.
            	myInstance.setIpHostname("localhost");
            }
            String agentPortStr = (String) configService.getConfigEntry(user,
					"AgentListener.ssl.port", null);
            // A missing or non-numeric port value throws here, and the catch audits it as a join
            // failure.
            myInstance.setAgentPort(Integer.parseInt(agentPortStr));
        	
            // get the cluster details from online server
            MMConfig mmConfig = TKLMUtil.getMMConfig();
        	// The value has the form "host:port"; getClusterInfo splits it at the colon.
        	String primaryInfo = (String) mmConfig.get("multimasterPrimary");
            // getClusterInfo returns null instead of throwing, so a primary that cannot be reached
            // leads to the standby fallback rather than an error.
            AgentServiceResponseParameters clusterInfoResponse = this.getClusterInfo(primaryInfo, myInstance, sf);
            if( clusterInfoResponse == null) {
	        	String standbysInfo = (String) mmConfig.get("multimasterStandbys");
	        	// The standby list has the form "host:port,host:port", and the entries are tried
	        	// in order until one answers. Example: "b:7000,c:7000" tries b and tries c only if
	        	// b fails.
	        	String[] standbys = standbysInfo.split(",");
	            for(int i = 0; i < standbys.length; i++) {
	            	clusterInfoResponse = this.getClusterInfo(standbys[i], myInstance, sf);
	            	if(clusterInfoResponse != null) {
            	    	debug.trace("server", CLASS_NAME, methodName, "got response from instance="+standbysInfo);
	            		break;
	            	}
	            }
            } else {
        	    debug.trace("server", CLASS_NAME, methodName, "got response from instance="+primaryInfo);
            }
            
            // Neither the primary nor any standby answered; the exception is audited and wrapped
            // in the catch.
            if(clusterInfoResponse == null) {
        	    debug.trace("server", CLASS_NAME, methodName, "None of the cluster member is reachable.");
            	throw new Exception("None of the cluster member is reachable.");
            }
            
            Properties clusterProperties = clusterInfoResponse.getParams();
            debug.trace("server", CLASS_NAME, methodName, "clusterProperties="+clusterProperties);
            
            KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
            // The acting-primary prefix comes from the answer and is put directly in front of the
            // key suffixes, so a key of exactly that prefix followed by "IP_HOSTNAME" must be
            // present.
            String PRIMARY_PREFIX = clusterProperties.getProperty("ACTING_PRIMARY_PREFIX");
            primaryInstance.setIpHostname(clusterProperties.getProperty(PRIMARY_PREFIX + "IP_HOSTNAME"));
            primaryInstance.setHttpPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "HTTP_PORT")));
            primaryInstance.setSklmUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_USERNAME"));
            primaryInstance.setDbUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_USERNAME"));
            debug.trace("server", CLASS_NAME, methodName, "primaryInstance="+primaryInstance);
            
            // The passwords travel as hex strings. Each is decoded, decrypted with
            // EncryptionManager and read as UTF-8, the same steps decryptInstancePassword uses for
            // MULTI_MASTER.
            byte[] pswd = EncryptionManager.getInstance().decrypt(
                    TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_PASSWORD")));
            primaryInstance.setSklmPassword(new String(pswd, "UTF-8"));
            
            byte[] dbpswd = EncryptionManager.getInstance().decrypt(
                    TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_PASSWORD")));
            primaryInstance.setDbPassword(new String(dbpswd, "UTF-8"));
            
            // A version mismatch returns a CTGKM3241E object instead of throwing. The failure
            // audit in the catch is therefore not written, and nothing has been changed yet.
            if(!MultimasterUtil.isSKLMVersionSameForInstance(primaryInstance, "4.1.0.4")) {
            	OrderedJSONObject responseObj = new OrderedJSONObject();
            	responseObj.put("code", "CTGKM3241E");
            	responseObj.put("status", resource.getFormattedString("CTGKM3241E",new Object[] {}));
            	return responseObj;
            }
            
        	// get the possible conflicts on this node
            JSONArray conflictChangeSets = this.getPossibleConflictsOnthisNode(user);
            debug.trace("server", CLASS_NAME, methodName, "possible conflictChangeSets size="+conflictChangeSets.size());
            debug.trace("server", CLASS_NAME, methodName, "possible conflictChangeSets="+conflictChangeSets.serialize(true));
        	// Conflicts go to the primary before anything is merged. A nonzero code returns the
        	// primary's response, and this node stays as it is.
        	if(conflictChangeSets.size() > 0) {
                JSONObject responseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
                		primaryInstance.getIpHostname(),
                		primaryInstance.getHttpPort(),
                		IMPORT_CONFLICTS_REST_URL, "POST", conflictChangeSets,
                		primaryInstance.getSklmUserName(),
                		primaryInstance.getSklmPassword());

    			// The primary's answer must carry a numeric "code"; anything else throws and is
    			// audited as a join failure.
    			String code = (String) responseObj.get("code");
		        int iCode = Integer.parseInt(code);
		        if(iCode != 0) {
		        	// return the error
		        	return responseObj;
		        }
        	}
        	
        	// get all local commited changesets to merge to online server DB.
        	List<ChangeSetRecordHolder> changesetRecords = changeSetService.getCommitedChangeSetRecords(user);
        	// The backup and merge run only when there are committed records; with none, the
        	// method goes straight to the datasource update.
        	if(changesetRecords != null && changesetRecords.size() > 0) {            	
                // back up the local database into the "joinback" folder first
                AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
                agentServiceParameters.setType(7);
                Properties backupParams = new Properties();
        	    backupParams.put("backupFolder", "joinback");
                agentServiceParameters.setParams(backupParams);

                // Request type 7 with backupFolder "joinback" goes to this node's own agent, at
                // the address and port worked out above.
                AgentServiceResponseParameters response = SKLMAgentServiceUtil
                        .executeAgentService(myInstance.getIpHostname(), myInstance.getAgentPort(),
                                agentServiceParameters, sf);

        	    // A failed backup aborts before any record leaves this node.
        	    this.validateResponse(response);

	        	// merge
        	    JSONArray jsonChangesetRecords = getJSONCommitedChangeSetRecords(changesetRecords);

        		// add hostname as header
    		    JSONObject hostnameObj = new JSONObject();
    		    // The array sent is [header, record1, record2, ...], with the header carrying this
    		    // node's host name.
    		    hostnameObj.put("type", "Header");
        	    hostnameObj.put("hostname", myInstance.getIpHostname());
        	    
        	    JSONArray jsonRecordWithHostname = new JSONArray();
        	    jsonRecordWithHostname.add(hostnameObj);
        	    jsonRecordWithHostname.addAll(jsonChangesetRecords);
        	
                // merge the local records on the acting primary
                JSONObject responseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
                		primaryInstance.getIpHostname(),
                		primaryInstance.getHttpPort(),
                		MERGE_CS_RECORDS_REST_URL, "POST", jsonRecordWithHostname,
                		primaryInstance.getSklmUserName(),
                		primaryInstance.getSklmPassword());
                
                String code = (String) responseObj.get("code");
                int iCode = Integer.parseInt(code);
                if(iCode != 0) {
                	// return the error
                	return responseObj;
                }
        	}
        	
        	// set instance as new Node
            this.updateWASProperties(clusterInfoResponse, myInstance, sf);
            this.stopAgentService(user);
        	
            // Cleared before the role is set to NODE in the MM config.
            configService.updateConfig(user, "isDeleteModifyRestricted", "false", null);
            configService.updateConfig(user, "multimasterRole", HADR_TYPE.NODE.name(), null, "MM");
            
            RestartThread restartThread = new RestartThread();
            restartThread.start();         
        } catch(Exception e) {
		   // Every failure in the sequence, including one after a step that already changed
		   // something, is audited with CTGKM3221E and rethrown; earlier steps are not undone.
		   APIUtil.auditMultiMasterEventFailure(this,
		            "Join back in the cluster",
		            resource.getString("CTGKM3221E")
		                    + "\n" + e.getLocalizedMessage(), myInstance==null?null:myInstance.getIpHostname(), null);
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
		   
        APIUtil.auditMultiMasterEventSuccess(this,
			            "Join back in the cluster",
			            resource.getString("CTGKM3220I"),
                        myInstance.getIpHostname(), null);
     
        debug.serviceExit("server", CLASS_NAME, methodName);
        // null tells the caller that no error object was produced; the error paths above return
        // the primary's response or the version error instead.
        return null;
    }
    

	
	/**
	 * Merges this node's data into the cluster of the configured primary. Only the primary is
	 * asked for cluster information; there is no standby fallback. Both create and delete
	 * conflicts are sent, and if either is reported, the response is returned and nothing is
	 * merged. Otherwise committed records are backed up and merged on the primary, the primary's
	 * change set tracking is deleted, the datasource is updated and the local committed records
	 * are deleted. No agent stop or restart follows. Returns null on success.
	 */
	@Override
	public JSONObject mergeHADRClusters(KLMUserSession user) throws KLMException {
		final String methodName = "mergeHADRClusters(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			SSLSocketFactory sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			String agentPortStr = (String) configService.getConfigEntry(user, "AgentListener.ssl.port", null);
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			/* First, get the Primary instance information from the multi-master configuration. */
			MMConfig mmConfig = TKLMUtil.getMMConfig();
			// Only this "host:port" entry is tried; a failure is not retried against the standbys.
			String primaryInfo = (String) mmConfig.get("multimasterPrimary");

			/*
			 * Get the cluster info through the agent of the current node.
			 */ 
			AgentServiceResponseParameters clusterInfoResponse = getClusterInfo(primaryInfo, myInstance, sf);
			if (clusterInfoResponse == null) {
				/* Report an error back to the user. */
				debug.trace("server", CLASS_NAME, methodName, "Primary  of the cluster member is reachable.");
				// The unreachable primary is turned into an exception, which the catch below
				// wraps.
				throw new Exception("Primary of the cluster member is reachable.");
			} else {
				debug.trace("server", CLASS_NAME, methodName, "got response from instance=" + primaryInfo);
				Properties clusterProperties = clusterInfoResponse.getParams();
				debug.trace("server", CLASS_NAME, methodName, "clusterProperties=" + clusterProperties);
				KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();

				// Same prefix handling as in joinBackTheCluster: the answer names the prefix, and
				// the key suffixes are appended to it directly.
				String PRIMARY_PREFIX = clusterProperties.getProperty("ACTING_PRIMARY_PREFIX");
				primaryInstance.setIpHostname(clusterProperties.getProperty(PRIMARY_PREFIX + "IP_HOSTNAME"));
				primaryInstance.setHttpPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "HTTP_PORT")));
				primaryInstance.setSklmUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_USERNAME"));
				primaryInstance.setDbUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_USERNAME"));
				debug.trace("server", CLASS_NAME, methodName, "primaryInstance=" + primaryInstance);

				/* Decrypt the passwords */
				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_PASSWORD")));
				primaryInstance.setSklmPassword(new String(pswd, "UTF-8"));
				byte[] dbpswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_PASSWORD")));
				primaryInstance.setDbPassword(new String(dbpswd, "UTF-8"));
				// Same version gate as joinBackTheCluster, returning CTGKM3241E without throwing.
				if (!MultimasterUtil.isSKLMVersionSameForInstance(primaryInstance, "4.1.0.4")) {

					OrderedJSONObject responseObj = new OrderedJSONObject();
					responseObj.put("code", "CTGKM3241E");
					responseObj.put("status", resource.getFormattedString("CTGKM3241E", new Object[] {}));
					return responseObj;
				}
				/*
				 * Now, get list of possible conflicts on this node and send it over to the Master Primary Instance.
				 */
				JSONArray conflictChangeSets = getPossibleConflictsOnthisNode(user);
				debug.trace("server", CLASS_NAME, methodName, "possible conflictChangeSets=" + conflictChangeSets.serialize(true));
				JSONObject createConflictresponseObj = null;
				// Both codes start at 0, so an empty conflict list counts as no conflict.
				int icreateCode = 0;
				if (conflictChangeSets.size() > 0) {
					createConflictresponseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), IMPORT_CONFLICTS_REST_URL, "POST", conflictChangeSets, primaryInstance.getSklmUserName(),
							primaryInstance.getSklmPassword());

					debug.trace("server", CLASS_NAME, methodName, "createConflictresponseObj=" + createConflictresponseObj);
					String createCode = (String) createConflictresponseObj.get("code");
					icreateCode = Integer.parseInt(createCode);
				}
				// Delete conflicts are collected and sent even when create conflicts were already
				// reported, so both sets can be combined below.
				JSONArray deleteconflictChangeSets = getPossibleDeleteConflictsOnthisNode(user);
				debug.trace("server", CLASS_NAME, methodName, "possible deleteconflictChangeSets=" + deleteconflictChangeSets.serialize(true));
				int idelCode = 0;
				JSONObject delConflictResponseObj = null;
				if (deleteconflictChangeSets.size() > 0) {
					delConflictResponseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), IMPORT_DELETE_CONFLICTS_REST_URL, "POST", deleteconflictChangeSets,
							primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());

					debug.trace("server", CLASS_NAME, methodName, "delConflictResponseObj=" + delConflictResponseObj);
					String delCode = (String) delConflictResponseObj.get("code");
					idelCode = Integer.parseInt(delCode);
				}
				// Both codes nonzero: the create-conflict response is returned with the delete
				// response's deleteConflicts added. Only the create code nonzero: that response
				// alone. Only the delete code nonzero: the delete response. Both zero: the merge
				// proceeds.
				if (icreateCode != 0) {
					if (idelCode != 0) {
						createConflictresponseObj.put("deleteConflicts", delConflictResponseObj.get("deleteConflicts"));
					}
					return createConflictresponseObj;
				} else if (idelCode != 0) {
					return delConflictResponseObj;
				} else {
					/* collect the committed change set records on this node */

					List<ChangeSetRecordHolder> changesetRecords = changeSetService.getCommitedChangeSetRecords(user);

					// With no committed records, the merge block is skipped and the method goes
					// straight to the datasource update and the local deletion; these two run only
					// when both conflict codes were 0 and any merge returned code 0.
					if ((changesetRecords != null) && (changesetRecords.size() > 0)) {
						/*
						 * Back up the storage of this node into the joinback folder, then send the change set records to the
						 * Primary node and delete the Change Set Tracking data there through the Primary REST services.
						 */
						AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
						agentServiceParameters.setType(7);
						Properties backupParams = new Properties();
						backupParams.put("backupFolder", "joinback");
						agentServiceParameters.setParams(backupParams);
						// Request type 7 with backupFolder "joinback" to this node's agent; a
						// nonzero status aborts before any record is sent.
						AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
						validateResponse(response);
						
						
						JSONArray jsonChangesetRecords = getJSONCommitedChangeSetRecords(changesetRecords);
						JSONObject hostnameObj = new JSONObject();
						hostnameObj.put("type", "Header"); 
						hostnameObj.put("hostname", myInstance.getIpHostname()); 
						JSONArray jsonRecordWithHostname = new JSONArray();
						jsonRecordWithHostname.add(hostnameObj);
						jsonRecordWithHostname.addAll(jsonChangesetRecords);

						JSONObject responseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), MERGE_CS_RECORDS_REST_URL, "POST", jsonRecordWithHostname,
								primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());

						// Sent right after the merge call and before the merge code is checked;
						// its own response is not examined.
						RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), DELETE_CHANGESET_TRACKING_REST_URL, "DELETE", null,
								primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());
						debug.trace("server", CLASS_NAME, methodName, "Deleted Change Set Tracking data on Primary");
						String code = (String) responseObj.get("code");
						int iCode = Integer.parseInt(code);
						// A rejected merge returns the primary's response before the datasource
						// update and before local records are deleted.
						if (iCode != 0) {
							return responseObj;
						}
					}
					/* Update the WAS datasource properties before the Change Set data on this node is deleted. */
					updateWASProperties(clusterInfoResponse, myInstance, sf);

					/*
					 * Now, we can remove the Change Set Tracking data on this node.
					 */
					changeSetService.deleteCommitedChangeSetRecords(user);
					debug.trace("server", CLASS_NAME, methodName, "Changeset Data deleted successfully after merging the data");
				}

			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
		return null;
	}

	/**
	 * Builds one JSON item per delete-conflict change set, with uuid and nameAlias when present
	 * and the referenced object map parsed as JSON. Unlike the create-conflict list, no type field
	 * is added. A map that fails to parse is printed, and the item is added without it.
	 */
	private JSONArray getPossibleDeleteConflictsOnthisNode(KLMUserSession user) throws KLMException { 

		JSONArray conflictChangeSets = new JSONArray(); 
		List<KLMChangeSet> changes = changeSetService.getDeleteConflictChangeSets(user);
		for (KLMChangeSet changeset : changes) {
			OrderedJSONObject changeItem = new OrderedJSONObject(); 

			
		 
			if (changeset.getReferencedUUID() != null) {
				changeItem.put("uuid", changeset.getReferencedUUID());
			}
			if (changeset.getReferencedNameAlias() != null) {
				changeItem.put("nameAlias", changeset.getReferencedNameAlias());

			}
			if(changeset.getReferencedObjectMap()!=null){	
				try {
					// new String(byte[]) decodes with the platform default charset.
					changeItem.put("referencedObjectMap", JSONObject.parse(new String(changeset.getReferencedObjectMap())));
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
			conflictChangeSets.add(changeItem);
		}
		return conflictChangeSets;
	}
	/**
	 * Keeps the records' order; the callers append the result after the header element.
	 */
	private static JSONArray getJSONCommitedChangeSetRecords(List<ChangeSetRecordHolder> changesetRecords) {
		JSONArray jsonRecords = new JSONArray();
		for(ChangeSetRecordHolder record : changesetRecords) {
			jsonRecords.add(record.toJSONObject());
		}
		return jsonRecords;
	}
	
	
	/**
	 * Builds one JSON item per possible conflict: uuid and nameAlias when present, and a type
	 * derived from the referenced table name, compared ignoring case. Example: KMT_CERTSTR_RN
	 * gives "certificate" and KMT_DEVICE_TYPE gives "deviceType". A table not in the list yields
	 * an item without a type.
	 */
	private JSONArray getPossibleConflictsOnthisNode(KLMUserSession user) throws KLMException {
		JSONArray conflictChangeSets = new JSONArray();
		List<KLMChangeSet> changes = changeSetService.getConflictChangeSets(user);

		for (KLMChangeSet changeset : changes) {
			OrderedJSONObject changeItem = new OrderedJSONObject();
			String referencedTableName = changeset.getReferencedTableName();
			if (changeset.getReferencedUUID() != null) {
				changeItem.put("uuid", changeset.getReferencedUUID());
			}
			if (changeset.getReferencedNameAlias() != null) {
				changeItem.put("nameAlias", changeset.getReferencedNameAlias());
			}
			if (referencedTableName.equalsIgnoreCase("KMT_KEYSTR_RN")) {
				changeItem.put("type", "key");
 			} else if (referencedTableName.equalsIgnoreCase("KMT_CERTSTR_RN")) {
				changeItem.put("type", "certificate");

			} else if (referencedTableName.equalsIgnoreCase("KMT_DEVICE")) {
				changeItem.put("type", "device");

			} else if (referencedTableName.equalsIgnoreCase("KMT_GROUP")) {
				changeItem.put("type", "keygroup");

			} else if (referencedTableName.equalsIgnoreCase("KMT_CLIENT")) {
				changeItem.put("type", "client");

			}else if (referencedTableName.equalsIgnoreCase("KMT_DEVICE_TYPE")) {
				changeItem.put("type", "deviceType");

			}
			conflictChangeSets.add(changeItem);
		}
		return conflictChangeSets;
	}

	/**
	 * Turns a cluster-information answer into datasource settings for this node. The fixed
	 * PRIMARY_ keys give the database name, server and port, and STANDBY_COUNT zero-based
	 * STANDBY_n_ groups give the comma-separated alternates in answer order. The settings go with
	 * request type 12 to this node's agent, and a nonzero status throws AgentException. Unlike
	 * joinBackTheCluster, it ignores ACTING_PRIMARY_PREFIX and reads the PRIMARY_ keys.
	 */
	private void updateWASProperties(AgentServiceResponseParameters clusterInfoResponse, KMTMultiMasterInstance myInstance, SSLSocketFactory sf) throws Exception, AgentException {
		final String methodName = "updateWASProperties";
		String PRIMARY_PREFIX = "PRIMARY";
		String STANDBY_PREFIX = "STANDBY";
		Properties clusterProperties = clusterInfoResponse.getParams();
		debug.trace("server", CLASS_NAME, methodName, "clusterProperties=" + clusterProperties);
		KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
		primaryInstance.setIpHostname(clusterProperties.getProperty(PRIMARY_PREFIX + "_IP_HOSTNAME"));
		primaryInstance.setHadrPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "_HADR_PORT")));
		primaryInstance.setDbName(clusterProperties.getProperty(PRIMARY_PREFIX + "_DB_NAME"));
		primaryInstance.setAgentPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "_AGENT_PORT")));
		primaryInstance.setDbPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "_DB_PORT")));
		debug.trace("server", CLASS_NAME, methodName, "primaryInstance=" + primaryInstance);
		String countStr = clusterProperties.getProperty(STANDBY_PREFIX + "_COUNT");
		// A missing or non-numeric count throws NumberFormatException. Example: STANDBY_COUNT=2
		// reads STANDBY_0_ and STANDBY_1_.
		int count = Integer.parseInt(countStr);
		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
		for (int i = 0; i < count; i++) {
			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
			instance.setIpHostname(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_IP_HOSTNAME"));
			instance.setHadrPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_HADR_PORT")));
			instance.setDbName(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_DB_NAME"));
			instance.setAgentPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_AGENT_PORT")));
			instance.setDbPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_DB_PORT")));
			standbyInstances.add(instance);
		}
		debug.trace("server", CLASS_NAME, methodName, "standbyInstances=" + standbyInstances);

		String dbName = primaryInstance.getDbName();
		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";
		int numberOfStandbys = standbyInstances.size();
		for (int i = 0; i < numberOfStandbys; i++) {
			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			/*
			 * if this is the last element, then no need to add the comma -
			 * otherwise add the comma
			 */
			if (i < (numberOfStandbys - 1)) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if (i < (numberOfStandbys - 1)) {
				alternatePortNumber += ",";
			}
		}
		String logInstances = "primaryDbServerName: " + primaryDbServerName + ", primaryDbportNumber: " + primaryDbportNumber + ", alternateServerName: " + alternateServerName + ", alternatePortNumber: " + alternatePortNumber;
		debug.trace("server", CLASS_NAME, methodName, "logInstances: " + logInstances);

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		wasDatasourceProperties.setProperty("alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", alternatePortNumber);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(12);
		agentServiceParameters.setParams(wasDatasourceProperties);
		debug.trace("server", CLASS_NAME, methodName, "calling was update service for IP=" + myInstance.getIpHostname());
		AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
		debug.trace("server", CLASS_NAME, methodName, "response for was update service for IP=" + myInstance.getIpHostname() + " is " + response);
		validateResponse(response);
	}
	
	
	/**
	 * This method is used to get the info about the current Acting Primary Instance in the cluster.
	 * @param hostPortDetails - host:port
	 */
	
	private com.ibm.tklm.common.agent.AgentServiceResponseParameters getClusterInfo(String hostPortDetails, KMTMultiMasterInstance myInstance, SSLSocketFactory sf) {
		// Asks this node's agent, with a timeout, for the cluster information held by the member
		// at hostPortDetails, using request type 20 and agentRequestId 26. Any failure inside the
		// try, a nonzero status included, is traced and yields null, so callers can try another
		// member.
		final String methodName = "getClusterInfo";
		// Splits at the first colon: "hostB:7000" gives "hostB" and "7000". A string without a
		// colon makes substring throw here, outside the try, so the exception reaches the caller.
		String host = hostPortDetails.substring(0, hostPortDetails.indexOf(":"));  
		String port = hostPortDetails.substring(hostPortDetails.indexOf(":")+1);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);
		Properties props = new Properties();
		props.put("ipHostname", host);
		props.put("port" , port);
		props.put("agentRequestId" , String.valueOf(26));
		agentServiceParameters.setParams(props);
		debug.trace("server", CLASS_NAME, methodName, "calling cluster info service for IP=" + host);
		try {
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname() , myInstance.getAgentPort() , agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response for cluster info service for IP=" + host + " is " + response);
			validateResponse(response);
			return response;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, "excpetion while calling cluster info service for IP=" + host, e);
			return null;
		}
	}

/**
 * Implements MultiMaster operations 
 *  - enforce authorization
 *  - delegate agent and REST requests to the cluster nodes
 * 
 */

	
	
	@Override
	public void updateSKLMConfigForServerCert(KLMUserSession session,
			List<KMTMultiMasterInstance> newInstances)
			throws KLMException {
		// Copies this node's server certificate alias into the config of each new instance that is
		// not PRIMARY, together with a flag that skips config validation on that instance. PRIMARY
		// entries are left alone.
		final String methodName = "updateSKLMConfigForServerCert(user, newInstances)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);

		
		try {
			
			for (KMTMultiMasterInstance instance : newInstances ) {
				if ( instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					JSONObject input = new JSONObject();
					// The alias is read from this node's config again for every instance, so all
					// non-primary instances get the same value.
					String certalias = (String) configService.getConfigEntry(session, "config.keystore.ssl.certalias", null );
					input.put("config.keystore.ssl.certalias", certalias);
					input.put("MULTIMASTER.SKIP.CONFIG.VALIDATION", "true");
					RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(), instance.getSklmPassword());
				}
			}
		
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}

		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}
	
	/**
	 * Asks this node's agent, with a timeout, for the cluster HADR status using request type 28,
	 * and returns its calculatedHADRStatus property, which may be null. A null session skips the
	 * permission check and reads the agent port from the config directly.
	 */
	@Override
	public String getClusterHADRStatus(KLMUserSession user)
			throws KLMException {
		final String methodName = "getClusterHADRStatus(user)";
		
		String agentPortStr = "";
		
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		if ( user != null ) {
			// Needs Key_List rather than the Config_List used by most other methods here.
			authService.checkPermission(user, KLMOperation.Key_List, null);
		}
		
		SSLSocketFactory sf = null;
		
		try {
			
			Properties props = new Properties();
			List<String> hadrStatus = new ArrayList<String>();
			
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null); // setup Agent socketfactory
						
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();  
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			
			if ( user == null ) {
				// Read straight from the server config, since there is no session for
				// configService.
				Config config = TKLMUtil.getConfig(true);
				agentPortStr = (String) config.get("AgentListener.ssl.port");
			} else { 
				agentPortStr = (String) configService.getConfigEntry(user, "AgentListener.ssl.port", null);
			}
			
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(28);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "Get all DB HADR status response => " + response);
			// A null answer, or an answer without parameters, throws; both are wrapped by the
			// catch below.
			if ( response == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			props = response.getParams();

			if ( props == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props " + props.elements());

			String calculatedHADRStatus = props.getProperty("calculatedHADRStatus"); 
		
			debug.trace("server", CLASS_NAME, methodName, hadrStatus.toString());
			return calculatedHADRStatus;
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			debug.serviceExit("server",CLASS_NAME,methodName);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Same flow as getClusterHADRStatus, but with request type 13, and it returns the hadrRole
	 * property.
	 */
	@Override
	public String getSelfHADRRole(KLMUserSession user)
			throws KLMException {
		final String methodName = "getSelfHADRRole(user)";
		
		String agentPortStr = "";
		
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		if ( user != null ) {
			authService.checkPermission(user, KLMOperation.Key_List, null); 
		}
		
		SSLSocketFactory sf = null;
		
		try {
			
			Properties props = new Properties();
			String hadrRole = null;
			
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null); // setup Agent socketfactory
						
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();  
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			
			if ( user == null ) {
				Config config = TKLMUtil.getConfig(true);
				agentPortStr = (String) config.get("AgentListener.ssl.port");
			} else { 
				agentPortStr = (String) configService.getConfigEntry(user, "AgentListener.ssl.port", null);
			}
			
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(13);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "Get Self DB HADR status response => " + response);
			if ( response == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received for Self Role!");
				throw new KLMException("No DB HADR status received!");
			}

			props = response.getParams();

			if ( props == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received for Self Role!");
				throw new KLMException("No DB HADR status received!");
			}

			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props " + props.elements());
			
			hadrRole = props.getProperty("hadrRole"); 
			debug.trace("server", CLASS_NAME, methodName, "HADR Role : " + hadrRole);
			debug.exit("server", CLASS_NAME, methodName, hadrRole);
			
			return hadrRole;
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			debug.serviceExit("server",CLASS_NAME,methodName);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Builds a key-to-status map from the stored TakeOverService status rows. Each row's text is
	 * "key=value" or "key=value#key=value", and each part with exactly one "=" adds an entry;
	 * later rows overwrite earlier keys. Example: "a=x#b=y" adds a→x and b→y.
	 */
	private Map<String,String> getClusterInstancesHADRStatusFromdatabase() throws TklmDataStoreException {

		final String methodName = "getClusterInstancesHADRStatusFromdatabase()";
		
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		Collection<KMTMultiMasterInstanceStatus> mmInstanceStatus = store.getAllInstanceStatusOfType("TakeOverService");
		
		Map<String,String> clusterStatus = new HashMap<String,String>();
		for (KMTMultiMasterInstanceStatus instanceStatus : mmInstanceStatus ) {
			if ( instanceStatus.getHadrStatus().contains("#") ) {
				String primaryStatus = instanceStatus.getHadrStatus().substring(0, instanceStatus.getHadrStatus().indexOf("#"));

				// String.split drops trailing empty parts, so "k=" gives one part and is skipped,
				// and so is "k=v=w", which gives three.
				String[] status = primaryStatus.split("=");
				if ( status.length == 2 ) {
					clusterStatus.put(status[0],status[1]); // add primary status
				}
	
				String calculatedStatus = instanceStatus.getHadrStatus().substring(instanceStatus.getHadrStatus().indexOf("#") + 1); 
				status = calculatedStatus.split("=");
				if ( status.length == 2 ) {
					clusterStatus.put(status[0],status[1]); // add calculated status
				}
			} else {
				String[] status = instanceStatus.getHadrStatus().split("=");
				if ( status.length == 2 ) {
					clusterStatus.put(status[0],status[1]); // add primary status
				}
			}
			debug.trace("server", CLASS_NAME, methodName, "HARD Status => " + instanceStatus.getInstanceId() + " : " + instanceStatus.getHadrStatus());
		}
		
		debug.serviceExit("server", CLASS_NAME, methodName);
		return clusterStatus;
	}

	
	/**
	 * Returns a key-to-status map, first from the stored status rows and, when they yield nothing,
	 * from this node's agent. The stored rows are used when enableHADRStatusInKMIPQueryFromDbCache
	 * is absent or, after trimming, "true" in any case; "false" goes straight to the agent. No
	 * session or permission check is involved.
	 */
	@Override
	public Map<String,String> getClusterInstancesHADRStatus()
			throws KLMException {
		final String methodName = "getClusterInstancesHADRStatus(user)";
		
		String agentPortStr = "";
		
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		SSLSocketFactory sf = null;
		
		try {
			
			Map<String,String> clusterStatus = new HashMap<String,String>();
			Config config = TKLMUtil.getConfig(true);
			
			// Example: " TRUE " counts as true after trimming, while "yes" skips the stored rows.
			String enableHADRStatusInKMIPQueryFromDbCache = (String) config.get("enableHADRStatusInKMIPQueryFromDbCache");
			if (enableHADRStatusInKMIPQueryFromDbCache == null || "true".equalsIgnoreCase(enableHADRStatusInKMIPQueryFromDbCache.trim())){
				clusterStatus = getClusterInstancesHADRStatusFromdatabase();
				if(clusterStatus.size()>0){
					debug.trace("server", CLASS_NAME, methodName, "returning status with getClusterInstancesHADRStatusFromdatabase");
					debug.serviceExit("server",CLASS_NAME,methodName);

					return clusterStatus;
				}
				// no status data available in the DB, fall back to fetching the status through the agent
			}

			Properties props = new Properties();
			List<String> hadrStatus = new ArrayList<String>();
			
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null); // setup Agent socketfactory
						
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();  
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}

			agentPortStr = (String) config.get("AgentListener.ssl.port");
			
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(28);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "Get all DB HADR status response => " + response);
			// A null response is treated like an answer without parameters and throws below.
			props = response != null ? response.getParams() : null;
			
			if ( props == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props " + props.elements());

			// Every property of the agent's answer is copied into the map unchanged.
			Enumeration enumProps = props.propertyNames();
			String keyValue; 
			String status;			
			while(enumProps.hasMoreElements()) {        			
				keyValue = (String)enumProps.nextElement();
				status = props.getProperty(keyValue);
				clusterStatus.put(keyValue,status);
			}
			
			debug.trace("server", CLASS_NAME, methodName, hadrStatus.toString());
			return clusterStatus;
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			debug.serviceExit("server",CLASS_NAME,methodName);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Sends request type 20 to this node's agent with agentRequestId 29 and the target's host and
	 * agent port. A nonzero status throws "Restore InitialBackup failed", which the catch wraps
	 * once more.
	 */
	@Override
	public void restoreInitialBackup(KLMUserSession user,
			KMTMultiMasterInstance instance) throws KLMException {
		final String methodName = "restoreInitialBackup(user)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);

		try {
			
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			
			Properties props = new Properties();
			props.put("ipHostname", instance.getIpHostname());
			props.put("port", String.valueOf(instance.getAgentPort()));
			props.put("agentRequestId", String.valueOf(29));
			agentServiceParameters.setParams(props);
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			
			if (response.getStatus() != 0) {
				throw new KLMException("Restore InitialBackup failed");
			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}


	/**
	 * Sends a DELETE of config.keystore.ssl.certalias to the removed instance, logged in with its
	 * stored credentials; the response is not checked.
	 */
	@Override
	public void removeServerCertFromSKLMConfig(KLMUserSession session,
			KMTMultiMasterInstance removedInstance)
			throws KLMException {
		final String methodName = "removeServerCertFromSKLMConfig(user, removedInstance)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);
		
		try {
			JSONObject input = new JSONObject();
			input.put("propertyName","config.keystore.ssl.certalias");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}


	/**
	 * Removes five properties, type MM, from the removed instance with one DELETE each, in the
	 * order nodes, standbys, setup state, primary, role. The first failure stops the rest, so
	 * earlier deletions stay done.
	 */
	@Override
	public void removeMultiMasterPropertiesFromSKLMConfig(
			KLMUserSession session, KMTMultiMasterInstance removedInstance)
			throws KLMException {
		final String methodName = "removeMultiMasterPropertiesFromSKLMConfig(user, removedInstance)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);
		
		try {

			JSONObject input = new JSONObject();
			input.put("propertyName","multimasterNodes");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterNodes");	
			
			input = new JSONObject();
			input.put("propertyName","multimasterStandbys");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterStandbys");	
			
			input = new JSONObject();
			input.put("propertyName","multimasterSetupState");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterSetupState");	
			input = new JSONObject();
			input.put("propertyName","multimasterPrimary");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterPrimary");	
			
			input = new JSONObject();
			input.put("propertyName","multimasterRole");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterRole");	

			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}


	/**
	 * Delegates to the store's trust store removal for that instance id after a Config_List check;
	 * failures are wrapped.
	 */
	@Override
	public void removeCertificateFromAgentTrustStore(KLMUserSession session,
			String instanceId) throws KLMException {
		final String methodName = "removeCertificateFromAgentTrustStore(user, instanceId)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);
		
		try {
			store.removeCertificateFromAgentTrusStore(instanceId);
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
		
	}


	
	
	
	/**
	 * Checks whether a new master can be added to the cluster: credentials, Kerberos,
	 * SKLM version, ports, master key, server certificate, standby setup, transport
	 * protocols, DB2 and OS levels, temp directory access, kernel parameters,
	 * cleanliness of the incoming instance, remote agent, HSM, DB2 credentials and
	 * connectivity.
	 * 
	 * @param user
	 * @param newInstance
	 * @return the message keys of the failed checks
	 * @throws KLMException
	 */
	@Override
	public List<String> checkPreRequisite(KLMUserSession user,
			KMTMultiMasterInstance newInstance) throws KLMException {
		// Runs the checks in order and collects the message keys of those that fail. Invalid
		// credentials or a missing Kerberos setup return at once with one key; a version mismatch,
		// invalid ports, a failed level lookup or a failed credential lookup throw. Other failures
		// append keys, so one key can appear twice. At the end, an empty list is audited as
		// success and anything else as failure with all formatted messages. With the flag "no",
		// only the null check and the self lookup run before the success audit.
		String methodName = "checkPreRequisite(user, newInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		boolean isPreReqMet = false;
		List<String> preReqResultList = new ArrayList<String>();
		boolean hasMasterKey = false;
		boolean isTempAccessible = false;
		
		String preReqCheckStr = (String)configService.getConfigEntry(user, "isMultiMasterPreReqCheckOn", null);
		
		boolean shouldCheckPreReq = true;
		KMTMultiMasterInstance selfNode=null;
		if(preReqCheckStr != null) {
			preReqCheckStr = preReqCheckStr.trim();
			if(preReqCheckStr.equalsIgnoreCase("no"))
				shouldCheckPreReq = false;
		}
		
		if(newInstance == null) {
			debug.trace("server", CLASS_NAME, methodName, "Instance to be compared is null");
			throw new KLMException("CTGKP5015E", new Object[]{"Instance to be compared is null"});
		}
		String clusterName = newInstance.getClusterName();
		String ipHostname = newInstance.getIpHostname();//using IP instead of hostname
		int sklmUIPort = newInstance.getHttpPort();
		int sklmHadrPort = newInstance.getHadrPort();
		List<KMTMultiMasterInstance> existingInstances = null;
		boolean doesStandbyExist = false;
		// Looked up whether or not the checks run, because the audit calls use its host name.
		selfNode = getMyNodeInstance(user);
		
		if(shouldCheckPreReq) {
			//verify login credentials; on a certificate error with auto-accept, trust the certificate and retry
			boolean areCredsValid = false;
			try{
				areCredsValid = MultimasterUtil.verifyLoginCredentialsValidityForPreReqCheck(newInstance);
			}catch(KLMException e){
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite",e.getMessage(), selfNode.getIpHostname(), newInstance.getIpHostname());
				// A certificate error with auto-accept set makes
				// MultimasterUtil.addTrustedCertificate run for the host and HTTP port, followed
				// by one retry. Without auto-accept, or on any other error, the exception is
				// rethrown. The failure audit above is written even when the retry succeeds.
				if(e.getMessage().contains("CTGKM3285E") || e.getMessage().contains("CTGKM3286E")){
					if(newInstance.isAutoAccept()){
						if(MultimasterUtil.addTrustedCertificate(ipHostname, sklmUIPort)){
							areCredsValid = MultimasterUtil.verifyLoginCredentialsValidityForPreReqCheck(newInstance);
						}else{
							throw new KLMException("CTGKM3287E");
						}
					}else{
						throw(e);
					}
				}else{
					throw(e);
				}
			}
			isPreReqMet = isPreReqMet && areCredsValid;
			debug.trace("server", CLASS_NAME, methodName, areCredsValid?"Credentials are valid":"Credentials are NOT valid");
			
			// Returns before the summary audit at the end, so an invalid login without an
			// exception is not audited as a prerequisite failure.
			if(!areCredsValid){
				preReqResultList.add("CTGKM3245E");
				return preReqResultList;
			}

			// The incoming server must use Kerberos only when this server does; otherwise its
			// setup is not checked.
			if(PropertyChecker.isKerberosConfigured()){
				boolean isIncomingConfiguredWithKerberos = MultimasterUtil.isKerberosConfigured(newInstance);
				
				if(!isIncomingConfiguredWithKerberos){
					preReqResultList.add("CTGKM3570E");
					return preReqResultList;
				}
			
			}
			
			//checking if sklm version is same as required
			boolean isSklmVersionCorrect = false;
			isSklmVersionCorrect = MultimasterUtil.isSKLMVersionSameForInstance(newInstance, "4.1.0.4");
			if(!isSklmVersionCorrect) {
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getString("CTGKM3241E"), selfNode.getIpHostname(), newInstance.getIpHostname());
				debug.trace("server", CLASS_NAME, methodName, "SKLM Version doesn't match between master and requested master");
				throw new KLMException("CTGKM3241E");
			}
			
			//start the agent on this master and on the incoming one
			try {
				// Starting the agents here is best effort. A failure is audited and traced, but
				// the checks continue, and the remote agent check below retries on its own.
				int startStatus = startAgentService(user);
				debug.trace("server", CLASS_NAME, methodName, "Agent Start Status on Self Instance: " + startStatus);
				List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
				instances.add(newInstance);
				startAgentServices(user, instances);
				debug.trace("server", CLASS_NAME, methodName, "Agent Start Status on Instance: " + instances.toString());
			} catch (KLMException ex) {
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", ex.getLocalizedMessage(), selfNode.getIpHostname(), newInstance.getIpHostname());
				debug.trace("server", CLASS_NAME, methodName, "Fail to start agent");
				debug.trace("server", CLASS_NAME, methodName, ex.getLocalizedMessage(), ex);
			}
			
			try{
				MultimasterUtil.validatePort(sklmUIPort, "httpPort");
				// A HADR port of -1 means none was given, and it is not validated.
				if(sklmHadrPort != -1) //the HADR port is only validated when set
					MultimasterUtil.validatePort(sklmHadrPort, "hadrPort");
			}catch(KLMException e){
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3230E", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
				debug.trace("server", CLASS_NAME, methodName, e.getCause().getMessage(), e);
				throw new KLMException("CTGKM3230E", new Object[]{ipHostname});
			}
			
			// The existing members are those of the incoming instance's cluster name, which need
			// not be this node's cluster.
			existingInstances = getInstancesForCluster(user, clusterName);
			//Check if there is a master in the cluster whose hadr type is standby
			for(KMTMultiMasterInstance existingInstance : existingInstances){
				if(existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())
					doesStandbyExist = true;
			}
			
			
			
			if(!EncryptionManager.hasMasterKey()){
				preReqResultList.add("CTGKM2955E");
				debug.trace("server", CLASS_NAME, methodName, resource.getString("CTGKM2955E"));
			}
			
			// The server certificate must be in use here; otherwise CTGKM3369E is added.
			boolean isServerCertInUse = MultimasterUtil.isServerCertInUse();
			if(!isServerCertInUse){
				preReqResultList.add("CTGKM3369E");
				debug.trace("server", CLASS_NAME, methodName, resource.getString("CTGKM3369E"));
			}
			
			
			//verify valid standby
			if(doesStandbyExist == false && newInstance!=null && newInstance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()){
				// The cluster needs a standby: if none exists and the incoming instance is not
				// one, CTGKM2983E is added. Example: a cluster with only a primary and an incoming
				// NODE fails this check.
				preReqResultList.add("CTGKM2983E");
				debug.trace("server", CLASS_NAME, methodName, resource.getString("CTGKM2983E"));
			}
			
			//Checking valid set of standby instance rather then simply asking for HADR Type is Standby
			try {
				// A priority index clash is reported as CTGKM2966E in the list rather than thrown.
				MultimasterUtil.validateStandbyPriorityIndexes(existingInstances, newInstance);
			} catch (KLMException e) {
				preReqResultList.add("CTGKM2966E");
			}

			//verify transport protocol version same
			boolean isProtocolSame = MultimasterUtil.isTransportProtocolSame(newInstance);
			isPreReqMet = isPreReqMet && isProtocolSame;
			debug.trace("server", CLASS_NAME, methodName, isProtocolSame?"TransportListener.ssl.protocols versions match": "TransportListener.ssl.protocols versions do not match");
			if(!isProtocolSame)
			{
				preReqResultList.add("CTGKM3380E");// error code for TransportListener.ssl.protocols difference
			}
			
			// Database and operating system levels are compared only for an incoming standby; a
			// failed lookup throws CTGKM3231E.
			if(newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				try {
					Versions versions = infoService.getVersions(user);
					isPreReqMet = MultimasterUtil.areDBLevelsAndOSLevelsSame(newInstance, versions);
					debug.trace("server", CLASS_NAME, methodName, isPreReqMet?"OS and DB2 levels matched!": "OS and DB2 levels did not match!");
					if(!isPreReqMet)
					{
						preReqResultList.add("CTGKM3242E");
					}
				} catch (KLMException e) {
					APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3231E", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
					debug.trace("server", CLASS_NAME, methodName, e.getCause().getMessage(), e);
					throw new KLMException("CTGKM3231E", new Object[]{ipHostname});
				}
			}
			
			//checking user has permissions for the temp directory
			isTempAccessible = MultimasterUtil.canDb2InstanceUserAccessTempDirectory();
			// Both temp directory checks add CTGKM3243E, so a failure on both sides puts the key
			// in the list twice.
			isPreReqMet = isPreReqMet && isTempAccessible;
			debug.trace("server", CLASS_NAME, methodName, isTempAccessible?"User has permission to the temp directory":"User doesn't have permission to the temp directory") ;
			if(!isTempAccessible)
			{
				preReqResultList.add("CTGKM3243E");
			}
			isTempAccessible = MultimasterUtil.isTempAccessibleByIncomingDBUsr(newInstance);
			isPreReqMet = isPreReqMet && isTempAccessible;
			debug.trace("server", CLASS_NAME, methodName, isTempAccessible?"User on Incoming master has permission to the temp directory":"User on Incoming master doesn't have permission to the temp directory") ;
			if(!isTempAccessible)
			{
				preReqResultList.add("CTGKM3243E");
			}
			
			//DB2 kernel parameter checks on both masters
			if (!MultiMasterAgentUtil.isWindows()) {
				// The kernel checks run only when uname reports Linux. A shortfall on this server
				// gives an error key for LOCAL, PRIMARY or STANDBY roles and a warning key
				// otherwise.
				String operatingSystem = MultimasterUtil.executeCommand(new String[]{"bash", "-c", "uname"});
				if (operatingSystem != null && operatingSystem.equalsIgnoreCase("Linux")) {	// check for validations on kernelParameters only on Linux Env
					boolean validKernelParameters = MultimasterUtil.validkernelParamertersValues();
					isPreReqMet = isPreReqMet && validKernelParameters;
					debug.trace("server", CLASS_NAME, methodName, validKernelParameters ? "Master has minimum required values of db2 kernel Parameters" : "Master doesn't has minimum required values of db2 kernel Parameters");
					if(!validKernelParameters)
					{
						if(selfNode.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal() || selfNode.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() || selfNode.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() )
							preReqResultList.add("CTGKM3531E");
						else
							preReqResultList.add("CTGKM3386W");
					}
				
					final String GET_VERSIONINFO_REST_URL = "SKLM/rest/v1/ckms/versionInfo";
					try{
							JSONObject remoteInstanceVersionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(newInstance.getIpHostname(), newInstance.getHttpPort(), GET_VERSIONINFO_REST_URL,"GET", null ,newInstance.getSklmUserName(), newInstance.getSklmPassword());
							if(remoteInstanceVersionInfo != null)
							{
							String osVersion = (String) remoteInstanceVersionInfo.get("os_version");
							debug.trace("server", CLASS_NAME, methodName, "Incoming osVersion : " + osVersion);
								// The incoming server's parameters are checked only when its
								// reported OS version contains "Linux". A shortfall gives an error
								// key for an incoming standby and a warning key otherwise.
								// Failures of the version query are only traced.
								if(osVersion.trim().contains("Linux"))
								{
									boolean validIncomingKernelParameters = MultimasterUtil.validIncomingkernelParamertersValues(newInstance);
									isPreReqMet = isPreReqMet && validIncomingKernelParameters;
									debug.trace("server", CLASS_NAME, methodName, validIncomingKernelParameters ? "Added Master has minimum required values of db2 kernel Parameters" : "Added Master doesn't has minimum required values of db2 kernel Parameters");
									if(!validIncomingKernelParameters)
									{
										if(newInstance!=null && newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())
											preReqResultList.add("CTGKM3532E");
										else
											preReqResultList.add("CTGKM3385W");
									}
								}
							}
					}
					catch(Exception ex)
					{
						debug.trace("server", CLASS_NAME, methodName, ex.getLocalizedMessage(), ex);
					}
				}
			}
			
			// The variable holds the result of the clean-instance check; CTGKM3244E is added when
			// the incoming instance is not clean.
			hasMasterKey = MultimasterUtil.isRemoteMasterClean(newInstance);
			isPreReqMet = isPreReqMet && hasMasterKey;
			debug.trace("server", CLASS_NAME, methodName, hasMasterKey?"Incoming instance is clean":"Incoming instance is NOT clean");
			if(!hasMasterKey)
			{
				preReqResultList.add("CTGKM3244E");
			}
			boolean isRemoteAgentAccessible = false;
			// Up to four tries, with a 5-second sleep after each failed one, the last included, so
			// an unreachable agent adds about 20 seconds.
			for(int tries = 0; tries < 4; tries++)//Trying 4 times
			{
				isRemoteAgentAccessible = MultimasterUtil.isRemoteAgentAccessible(newInstance);
				debug.trace("server", CLASS_NAME, methodName, "Check Remote Agent Connectivity, Try number " + tries + " .");
				if(isRemoteAgentAccessible)
				{
					break;
				}
				
				try
				{
					java.lang.Thread.sleep(5000);
				}
				catch(InterruptedException e) {e.printStackTrace();}
			}//waits 5 seconds after each failed try
			
			isPreReqMet = isPreReqMet && isRemoteAgentAccessible;
			debug.trace("server", CLASS_NAME, methodName, isRemoteAgentAccessible?"Remote agent is UP":"Remote agent is DOWN");
			if(!isRemoteAgentAccessible)
			{
				preReqResultList.add("CTGKM3246E");
			}
			
			// The incoming server must have an HSM configured only when this server uses one.
			if(EncryptorFactory.isHSMInUse()){
				boolean isRemoteHSMConfigured = MultimasterUtil.isRemoteHSMConfigured(newInstance);
				isPreReqMet = isPreReqMet && isRemoteHSMConfigured;
				debug.trace("server", CLASS_NAME, methodName, isRemoteHSMConfigured?"HSM is configured on Incoming master":"HSM is not configured on Incoming master");
				if(!isRemoteHSMConfigured)
				{
					preReqResultList.add("CTGKM3327E");
				}
			}
			
			/*
			 * For a standby or node instance, the DB2 credentials of the incoming master
			 * are compared with those of the present master.
			 */
			if (newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
					.ordinal() 
					|| newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE
					.ordinal()) {
				try {
					// The present master's stored passwords are decrypted and the incoming
					// master's row is fetched over REST before the DB2 credentials are compared.
					// Any KLMException here is audited and rethrown as CTGKM3237E.
					KMTMultiMasterInstance presentMaster = getMyNodeInstance(user);
					MultimasterUtil.decryptPasswordsForInstance(presentMaster);
					KMTMultiMasterInstance newMasterRemoteInstance = getRemoteNodeInstance(user, clusterName, newInstance);
					boolean areDb2CredentialsValid = MultimasterUtil.areDb2CredentialsValid(newMasterRemoteInstance,presentMaster, newInstance);
					isPreReqMet = isPreReqMet && areDb2CredentialsValid;
					debug.trace("server", CLASS_NAME, methodName, areDb2CredentialsValid?
							"DB2 credentials of the incoming master match with that of the present master" :
								"DB2 credentials of the incoming master do NOT match with that of the present master");
					
					if(!areDb2CredentialsValid)
					{
						preReqResultList.add("CTGKM3247E");
					}
				} catch (KLMException e) {
					APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3237E", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
					debug.trace("server", CLASS_NAME, methodName, "Exception getting present master details : " + e);
					throw new KLMException("CTGKM3237E",new Object[]{ipHostname});
					
				}

			}
			
			//check that the incoming master can reach this master's database
			String hostName=selfNode.getIpHostname();
			// This server's database host and port are what the incoming instance must reach; a
			// failure adds CTGKM3427E.
			String dbPort = ""+String.valueOf(selfNode.getDbPort());
			boolean isConnectivity = MultimasterUtil.checkConnectivityFromIncoming(newInstance, hostName, dbPort);
			if(!isConnectivity)
			{
				preReqResultList.add("CTGKM3427E");
			}
			
		}
		StringBuffer sb = new StringBuffer();
		
		if(preReqResultList != null && !preReqResultList.isEmpty())
		{
			String strKeySetPreReqResultKey = null;
			Iterator<String> itrKeySetPreReqResult = preReqResultList.iterator();
			while(itrKeySetPreReqResult.hasNext()){
				strKeySetPreReqResultKey = itrKeySetPreReqResult.next();
				// Each key is upper-cased, formatted with the incoming host name and ended with a
				// newline, and all of them go into one failure audit record.
				sb.append(resource.getFormattedString(strKeySetPreReqResultKey.toUpperCase(),new Object[]{newInstance.getIpHostname()} ));// append-formated text of Error Code
				sb.append("\n");
			}
			APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3229E", new Object[]{ipHostname}) + "\n" + sb.toString(), selfNode.getIpHostname(), newInstance.getIpHostname());
		}
		else
		{
			APIUtil.auditMultiMasterEventSuccess(this, "Check prerequisite", resource.getFormattedString("CTGKM3228I", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
		}
		
		debug.serviceExit("server", CLASS_NAME, methodName);
		return preReqResultList;
	}
	
	/**
	 * Returns the host names of the instances whose HADR type equals type, in list order; there is
	 * no permission check.
	 */
	@Override
	public List<String> separateInstances(List<KMTMultiMasterInstance> instances, int type)
			throws KLMException {
		String methodName = "separateInstances(instances, type)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		List<String> typeInst = new ArrayList<String>();
		for(KMTMultiMasterInstance inst : instances)
			if(inst.getHadrType() == type)
				typeInst.add(inst.getIpHostname());
		debug.serviceExit("server", CLASS_NAME, methodName);
		return typeInst;
	}
	
	/**
	 * Decrypts the passwords of the cluster's stored entries in place on the fetched objects, then
	 * returns those that MultimasterUtil.checkReachable reports. The permission check happens in
	 * getInstancesForCluster.
	 */
	@Override
	public List<KMTMultiMasterInstance> getAllUnreachable(KLMUserSession user,
			String clusterName) throws KLMException {
		String methodName = "getAllUnreachable(instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		List<KMTMultiMasterInstance> allInstances = getInstancesForCluster(user, clusterName);
		for(KMTMultiMasterInstance instance : allInstances)
			MultimasterUtil.decryptPasswordsForInstance(instance);
		// The decrypted objects are passed on, so the reachability check can log in with real
		// credentials; nothing is written back to the store.
		List<KMTMultiMasterInstance> allUnReachable = MultimasterUtil.checkReachable(allInstances);

		debug.serviceExit("server", CLASS_NAME, methodName);
		return allUnReachable;
	}

	/**
	 * Each listed instance is looked up again by host name, and only that row's status is changed
	 * and saved. A null list does nothing.
	 */
	@Override
	public void updateStatus(KLMUserSession user,
			List<KMTMultiMasterInstance> instancesIP, int status) throws KLMException {
		String methodName = "updateIgnoredStatus(user, instancesIP)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		if(instancesIP != null)
			for(KMTMultiMasterInstance instance : instancesIP)
			{
				KMTMultiMasterInstance inst = store.getInstanceForIpHostName(instance.getIpHostname());
				// The status comes from the argument; the caller's objects are used only for their
				// host names.
				inst.setStatus(status);
				store.updateInstanceEntry(inst.getInstanceId(), inst);
			}
		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	
	/**
	 * Turns the stored entry for the instance's host back into a standalone LOCAL entry with an
	 * empty cluster name.
	 */
	@Override
	public void updatePrimaryInstanceInClusterBreak(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {
		String methodName = "updateIgnoredStatus(user, instancesIP)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		KMTMultiMasterInstance inst = store.getInstanceForIpHostName(instance.getIpHostname());
		// The passwords are decrypted while the row still has its old type and encrypted again
		// only after the type is set to STANDALONE below.
		MultimasterUtil.decryptPasswordsForInstance(inst);
			inst.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE
					.ordinal());
			inst.setHadrType(KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal());
			inst.setClusterName("");
			MultimasterUtil.encryptPasswordsForInstance(inst);
			store.updateInstanceEntry(inst.getInstanceId(), inst);
		debug.serviceExit("server", CLASS_NAME, methodName);
	}


	/**
	 * Reads the multimasterRole property, type MM, from the instance stored for ipHostname, using
	 * its decrypted credentials. If the REST call fails, no "value" is set and null is returned,
	 * unless the exception has no message, in which case the message check throws and the call
	 * ends in a KLMException.
	 */
	@Override
	public String getMMDetailsFromConfig(KLMUserSession user, String ipHostname)throws KLMException{
		
		String methodName = "getMMDetailsFromConfig(user, inst)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		JSONObject response = new JSONObject();
		String mmRole;
		
		try{
			KMTMultiMasterInstance inst = store.getInstanceForIpHostName(ipHostname);
			MultimasterUtil.decryptPasswordsForInstance(inst);
			try{
				// The property name and the type go in the query string of a GET.
				response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(inst.getIpHostname(),inst.getHttpPort(), 
																		GET_PROPERTY_REST_URL+"multimasterRole"+"?type="+"MM", 
																		"GET", null, inst.getSklmUserName(), inst.getSklmPassword());
			}
			catch(Exception e){
				
				if (e.getMessage().equals(404)){
			    	response.put("multimasterRole","");
					
				}
			}
			
			// "value" holds the property value in the REST answer.
			mmRole=(String) response.get("value");
		}catch(Exception e){
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server", CLASS_NAME, methodName);
		return mmRole;
	}


	/**
	 * Shuts the cluster down in steps through this node's agent, with request type 20 each time.
	 * The acting primary gets agentRequestId 10, each other member gets 22 and then 10, each other
	 * member then gets 9, and finally the primary gets 9. Every answer must have status 0. Returns
	 * 0 when all steps succeed and -2 on the first failure, which stops the remaining steps.
	 */
	@Override
	public int restartCluster(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "restartCluster(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int rc = -1;
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to shutdown. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;
			// Every member without the acting-primary flag, nodes included, goes into the second
			// list. Without a flagged member the first step fails and -2 is returned; with
			// several, the last one is used and the others are skipped.
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getActingPrimary()) {
					primaryInstance = instance;
				} else {
					standbyInstances.add(instance);
				}
			}
			
			/* 1. Stop primary SKLM server - Should we be bringing down the primary and standby SKLM servers in parallel? - Assume now that this does happen serially. */
			Properties props = new Properties();
			// The target's address goes in the parameters; the request itself always goes to this
			// node's agent.
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(10));
			
			agentServiceParameters.setParams(props);
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
					self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			validateResponse(response);
			
			/* 2. Stop standby SKLM server and database */
			for (KMTMultiMasterInstance inst : standbyInstances) {
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(22));
			
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
				
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(10));
				
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			
			/* 3. Stop standby database */
			for (KMTMultiMasterInstance inst : standbyInstances) {
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(9));
				
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			
			/* Stop the database */
			props = new Properties();
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(9));
			
			agentServiceParameters.setParams(props);
			sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			response = SKLMAgentServiceUtil.executeAgentService(
					self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			validateResponse(response);
			
			/* 
			 * TODO: Should we be sleeping here? - How do we make sure that the operations have completed here? Can
			 * we poll somehow? 
			 */
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			rc = -2;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}

	/**
	 * Runs only the first two phases of restartCluster: agentRequestId 10 for the acting primary,
	 * then 22 and 10 for each other member, all through this node's agent. Returns 0 or -2.
	 */
	@Override
	public int stopCluster(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "stopCluster(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int rc = -1;
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to shutdown. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getActingPrimary()) {
					primaryInstance = instance;
				} else {
					standbyInstances.add(instance);
				}
			}
			
			/* 1. Stop primary SKLM server - Should we be bringing down the primary and standby SKLM servers in parallel? - Assume now that this does happen serially. */
			Properties props = new Properties();
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(10));
			
			agentServiceParameters.setParams(props);
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
					self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			validateResponse(response);
			
			/* 2. Stop standby SKLM server and database */
			for (KMTMultiMasterInstance inst : standbyInstances) {
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(22));
			
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
				
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(10));
				
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			rc = -2;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}
	
	/**
	 * A thread that asks this node's own agent to stop after a short delay.
	 */
	private class StopSelfThread extends Thread {
		/**
		 * Inner class, not static, so that it can use getMyNodeInstance and validateResponse. It
		 * waits 10 seconds, then sends request type 32 with no parameters straight to this node's
		 * agent; every failure is only traced.
		 */
		@Override
		public void run() {
			try {
				/* Wait at least ten seconds before stopping the agent */
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					debug.trace("server", "stopSelfThread", "run", e.getLocalizedMessage(),e);
				}
				
				KMTMultiMasterInstance myInstance = getMyNodeInstance();
				/* Send a stop request to my own agent */
				AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(32);
				agentServiceParameters.setParams(null);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
						myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			} catch (Exception e) {
				debug.trace("server", "stopSelfThread", "run", e.getLocalizedMessage(),e);
			}
		}
	}

	/**
	 * Asks every listed member except this node to stop, through this node's agent with request
	 * type 20 and agentRequestId 32, then stops this node from a StopSelfThread. This node is
	 * stopped whenever its own entry exists, even if it was not listed. Returns 0, or -2 at the
	 * first failure, in which case this node is not stopped.
	 */
	@Override
	public int stopServer(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "stopServer(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int rc = -1;
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to shutdown. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> otherInstances = new ArrayList<KMTMultiMasterInstance>();
			/* Send stop to all other servers */
			KMTMultiMasterInstance selfInstance = getMyNodeInstance();
			for (KMTMultiMasterInstance instance : instances) {
				// A member is skipped when it equals this node's stored entry, as decided by the
				// instance class's equals method.
				if (!instance.equals(selfInstance)) {
					otherInstances.add(instance);
				}
			}
			for (KMTMultiMasterInstance inst : otherInstances) {
				Properties props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(32));
			
				agentServiceParameters.setParams(props);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			if (selfInstance != null) {
				/* Stop myself last */
				StopSelfThread selfInst = new StopSelfThread();
				selfInst.start();
			}
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			rc = -2;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}
	
	/**
	 * Checks each member's agent through this node's agent with request type 20 and agentRequestId
	 * 4, with a timeout; a nonzero status adds the host to the returned list. An exception ends
	 * the loop and returns the hosts found so far. Example: a answers, b returns status 1, c
	 * throws and d is not tried, giving [b].
	 */
	@Override
	public List<String> isAgentRunning(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "isAgentRunning(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		List <String> unreachableList = new ArrayList <String>();
		KMTMultiMasterInstance instTemp = null;
		try {
			/* Go through all the agents, ask them for their availability. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			for (KMTMultiMasterInstance inst : instances) {
				instTemp=inst;
				Properties props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(4));
				agentServiceParameters.setParams(props);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				
				// instTemp mirrors the loop variable, so the host reported here is the member just
				// checked.
				if (response.getStatus() != 0){
					unreachableList.add(instTemp.getIpHostname());
					debug.trace("server", CLASS_NAME, methodName, "Agent in IP : " + instTemp.getIpHostname()+ " is not reachable");	
				}
				
			} // for loop

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return unreachableList;
	}
	
	/**
	 * Only PRIMARY and STANDBY members are checked, with agentRequestId 36 through this node's
	 * agent. A host is listed when no answer arrives, when the answer has no parameters, or when
	 * the parameters contain a DB_PORT key. An exception ends the loop and returns what was found
	 * so far.
	 */
	@Override
	public List<String> isDBRunning(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "isDBRunning(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		List <String> unreachableList = new ArrayList <String>();
		final int PORT_NOT_REACHABLE = 1;
		final String COLUMN_DB_PORT = "DB_PORT";
		try {
			/* Go through all the agents, ask them for the database availability. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			for (KMTMultiMasterInstance inst : instances) {
				if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()){
					continue;
				} else {
					Properties props = new Properties();
					props.setProperty("ipHostname", inst.getIpHostname());
					props.setProperty("port", String.valueOf(inst.getAgentPort()));
					props.setProperty("agentRequestId", String.valueOf(36));
					agentServiceParameters.setParams(props);
					SSLSocketFactory sf = null;
					sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
					AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(
							self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
					
					if (response == null) {
						debug.trace("server", CLASS_NAME, methodName, "No Response received");
						unreachableList.add(inst.getIpHostname());
						continue;
					}
					
					props = response.getParams();
						
					if (props == null) {
						debug.trace("server", CLASS_NAME, methodName, "No Response received - Properties are null");
						unreachableList.add(inst.getIpHostname());
					} else if (props.containsKey(COLUMN_DB_PORT)) {
						// The presence of a DB_PORT key alone marks the member; its value is not
						// read.
						unreachableList.add(inst.getIpHostname());
					} 

				}
			} 

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return unreachableList;
	}

	/**
	 * Sends agentRequestId 37 with the property name, the operation type, the value "true" and
	 * type MM directly to each member's own agent, not through this node's agent. Errors for one
	 * member are swallowed, and a NoRouteToHostException is also traced, so one unreachable member
	 * does not stop the rest. Only the permission check can throw.
	 */
	@Override
	public void updateMaintenanceFlag(KLMUserSession user, List<KMTMultiMasterInstance> instances, String operationType, String configPropertyName) throws KLMException {
		String methodName = "updateMaintenanceFlag(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to update the property. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();

			for (KMTMultiMasterInstance inst : instances) {
				Properties props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(37));
				props.setProperty("type", "MM");
				
				props.setProperty("property", configPropertyName);
				props.setProperty("value", "true");//need to pass the value to set

				props.setProperty("operationType", operationType);
				
				agentServiceParameters.setParams(props);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				try {
				// Each member's agent is addressed at its own host and agent port, so an
				// unreachable member fails alone.
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
						inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
				
				}catch (Exception e) {
					
					// Only NoRouteToHostException is traced; every other failure for this member
					// is dropped silently.
					if (e instanceof NoRouteToHostException) // If agent isn't reachable skip updating the maintenance state
					{
						debug.trace("server", CLASS_NAME, methodName, "Unable to update maintainence flag on : " + inst.getIpHostname());
					}
				}
			}

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	



	/**
	 * Changes the database password on a standalone server. It opens a local connection with the
	 * new password, stores the password encrypted in STANDALONE form, reads this server's WAS
	 * credentials, decrypts that password and runs the datasource update script. Returns 0 only
	 * when everything, the script included, succeeds; any failure is traced and gives 1.
	 */
	@Override
	public int changeDB2PasswordOnStandalone(KLMUserSession user, String newPassword)
			throws KLMException {

		String methodName = "changeDB2PasswordOnStandalone(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = 1;
		Connection dbConn = null;
		String wasUsername = null;
		String wasPassword = null;

		try {
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			// No WHERE clause: the password column is set in every row of the table.
			final String PWD_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET DB_PASSWORD = ?";

			// Get local connection with new password
			dbConn = MultimasterUtil.getLocalDBConnection(newPassword);

			// Encrypt new password
			String encryptedPassword = MultimasterUtil.encryptPassword(newPassword, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());

			// Update password in KMT_MM_INSTANCE table
			PreparedStatement pstatement = dbConn.prepareStatement(PWD_UPDATE_SQL);
			// The stored value is the STANDALONE encoding, which decryptPassword reverses.
			pstatement.setString(1, encryptedPassword);
			pstatement.executeUpdate();
			pstatement.close();
			dbConn.commit();

			// Get WAS details to update Datasource config
			final String GET_WAS_DETAILS_SQL = "SELECT WAS_USERNAME,WAS_PASSWORD FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME=?";
			debug.trace("server", CLASS_NAME, methodName, "Select Query : " + GET_WAS_DETAILS_SQL);
			PreparedStatement pstat = dbConn.prepareCall(GET_WAS_DETAILS_SQL);
			pstat.setString(1, ipHostname);

			ResultSet rs = pstat.executeQuery();

			// If several rows match, the last one wins. No match leaves the names null, the check
			// below then throws, and the method returns 1.
			while(rs.next()) {
				wasUsername = rs.getString("WAS_USERNAME");
				wasPassword = rs.getString("WAS_PASSWORD");
			}
			
			// Empty credentials fail before the script runs, so the datasource keeps the old
			// password although the table already holds the new one.
			if(wasUsername.isEmpty() || wasPassword.isEmpty()) {
				throw new KLMException(resource.getFormattedString("CTGKM3013E", null));
			}
			
			// The WAS password is stored in the same STANDALONE encoding and must be decrypted
			// before wsadmin can use it.
			wasPassword = decryptPassword(wasPassword);
			pstat.close();
			dbConn.commit();

			// Only an exit code of 0 from the datasource script lets the method report success.
			int runScript = runUpdateSKLMDatasourceScript(user, newPassword, wasUsername, wasPassword);

			if(runScript != 0) {
				throw new KLMException(resource.getFormattedString("CTGKM3013E", null));
			}

			rc = 0;

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
		} finally {
			try {
				if (dbConn != null && !dbConn.isClosed()) {
					dbConn.close();
				}
			} catch (SQLException se) {
				debug.trace("server", CLASS_NAME, methodName, se.getLocalizedMessage() + "Error while closing database connection."+ se.getMessage());
			}
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;

	}


	/**
	 * Multi-master form of the password change. It connects to the first reachable database among
	 * the configured primary and standbys using the new password, writes the password encrypted in
	 * MULTI_MASTER form, updates this server's datasource through the script and then runs the
	 * changeDbPassword agent script. The return code is that script's exit status, or 1 if an
	 * earlier step threw; the datasource script's own result is not checked.
	 */
	@Override
	public int changeDB2PasswordOnMM(KLMUserSession user, String newDBPassword, List<KMTMultiMasterInstance> instances)
			throws KLMException {
		String methodName = "changeDB2PasswordOnMM(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = 1;
		Connection dbConn = null;
		String wasUsername = null;
		String wasPassword = null;

		try {
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			// Get list of HADR Instance from config table
			JSONObject hadrInstances = getHADRInstancesFromConfig(user, ipHostname);

			// Get hostname of HADR instances from HADR Instance
			List<String> instanceHostnames = getHADRInstanceHostname(user, hadrInstances);

			// Try to connect to DB2
			dbConn  = getDBConnection(user, instanceHostnames,newDBPassword);

			// Encrypt new password
			final String PWD_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET DB_PASSWORD = ?";
			// getDBConnection returns null when no host accepts the login, so prepareStatement
			// then throws and the method returns 1.
			String encryptedPassword = MultimasterUtil.encryptPassword(newDBPassword, KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
			PreparedStatement pstatement = dbConn.prepareStatement(PWD_UPDATE_SQL);
			pstatement.setString(1, encryptedPassword);
			pstatement.executeUpdate();
			pstatement.close();
			dbConn.commit();

			// Get WAS details to update Datasource config
			final String GET_WAS_DETAILS_SQL = "SELECT WAS_USERNAME,WAS_PASSWORD FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME=?";
			debug.trace("server", CLASS_NAME, methodName, "Select Query : " + GET_WAS_DETAILS_SQL);
			PreparedStatement pstat = dbConn.prepareCall(GET_WAS_DETAILS_SQL);
			pstat.setString(1, ipHostname);

			ResultSet rs = pstat.executeQuery();

			while(rs.next()) {
				wasUsername = rs.getString("WAS_USERNAME");
				wasPassword = rs.getString("WAS_PASSWORD");
			}
			// The WAS password is stored in MULTI_MASTER form here, matching the instance type
			// used for the database password.
			wasPassword = decryptPasswordForMM(wasPassword);

			pstat.close();
			dbConn.commit();

			//Update WAS DA on self Instance
			runUpdateSKLMDatasourceScript(user, newDBPassword, wasUsername, wasPassword);
			// The datasource step's return code is not kept; the change continues to the agent
			// script regardless.
			debug.trace("server", CLASS_NAME, methodName, "Updated WAS DA on self instance");
			
			// Invoke change db password api to propogate on HADR instances
			rc = invokeChangeDbPassword(user, newDBPassword);

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
		} finally {
			try {
				if (dbConn != null && !dbConn.isClosed()) {
					dbConn.close();
				}
			} catch (SQLException se) {
				debug.trace("server", CLASS_NAME, methodName, se.getLocalizedMessage() + "Error while closing database connection."+ se.getMessage());
			}
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;

	}
	
	/**
	 * Runs wsadmin with the updateSKLMDataSource.py script, passing the WAS user, the WAS password
	 * and the new database password as separate array elements, with WAS_HOME/bin as working
	 * directory, and returns the exit code. Any exception gives 1. The traced command masks both
	 * passwords.
	 */
	@Override
	public int runUpdateSKLMDatasourceScript(KLMUserSession user, String newPassword, String wasUsername, String wasPassword) throws KLMException {
		String methodName = "runUpdateSKLMDatasourceScript(String newPassword, String wasUsername, String wasPassword)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		int cmdRetCode = 1;

		try {

			Runtime runTime = Runtime.getRuntime();
			
			String sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();
			String[] commandUpdateWAS;
			if(MultiMasterAgentUtil.isWindows()) {
				// An array passes each argument as one element, so values with spaces are not
				// split as they would be in a single command string.
				commandUpdateWAS = new String[] { WAS_HOME + "\\bin\\wsadmin.bat", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "\\bin\\was\\updateSKLMDataSource.py", newPassword };
				debug.trace("server", CLASS_NAME, methodName, "commandUpdateWAS : cmd /c \"\"" + WAS_HOME + "\\bin\\wsadmin.bat\" -lang jython -username " + wasUsername + " -password ******** -f \""+ sklmInstallDir +"\\bin\\was\\updateSKLMDataSource.py\" ******** \"");
			} else {
				commandUpdateWAS = new String[] { "sh", WAS_HOME + "/bin/wsadmin.sh", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "/bin/was/updateSKLMDataSource.py", newPassword };
				debug.trace("server", CLASS_NAME, methodName, "commandUpdateWAS : sh " + WAS_HOME + "/bin/wsadmin.sh -lang jython -username " + wasUsername + " -password ******** -f " + sklmInstallDir + "/bin/was/updateSKLMDataSource.py ********");
			}

			Process process = runTime.exec(commandUpdateWAS, null, new File(WAS_HOME + File.separatorChar + "bin"));
			// waitFor blocks until wsadmin finishes, so exitValue below cannot throw for a running
			// process.
			process.waitFor();

			cmdRetCode = process.exitValue();

		} catch (Exception e) {
			debug.error("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			cmdRetCode = 1;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return cmdRetCode;
	}
	
	/**
	 * Sends request type 20 with agentRequestId 9 for one instance through this node's agent.
	 * Success returns 0; any failure is traced and then thrown as a KLMException without a
	 * message.
	 */
	@Override
	public int startDB2HADROnSingleInstance(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {

		String methodName = "startDB2HADROnSingleInstancew(user, instance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = -1;
		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			Properties props = new Properties();
			SSLSocketFactory sf = null;

			// Start HADR on instance
				props = new Properties();
				props.setProperty("ipHostname", instance.getIpHostname());
				props.setProperty("port", String.valueOf(instance.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(9));

				agentServiceParameters.setParams(props);

				sf = null;
				sf =  AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response =
						SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(),
								agentServiceParameters, sf);

				validateResponse(response);
				rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			rc = -2;
		}
		if (rc != 0) {
			throw new KLMException();
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}

	/**
	 * Starts in reverse of the shutdown order: each member without the acting-primary flag first,
	 * then the acting primary, all with agentRequestId 9 through this node's agent. Returns 0, or
	 * -2 at the first failure.
	 */
	@Override
	public int startCluster(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {

		String methodName = "startCluster(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = -1;


		// Get AgentParams and self instance
		// loop through instances and start standby instances

		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;

			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getActingPrimary()) {
					primaryInstance = instance;
				} else {
					standbyInstances.add(instance);
				}
			}

			Properties props = new Properties();
			SSLSocketFactory sf = null;

			// First start HADR on standby instances
			for (KMTMultiMasterInstance inst : standbyInstances) {
				// Standbys come first, so the primary's request is sent only after every standby
				// answered with status 0.
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(9));

				agentServiceParameters.setParams(props);

				sf = null;
				sf =  AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response =
						SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(),
								agentServiceParameters, sf);

				validateResponse(response);
			}

			// Then start HADR on primary instance

			props = new Properties();
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(9));

			agentServiceParameters.setParams(props);

			sf = null;
			sf =  AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response =
					SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(),
							agentServiceParameters, sf);

			validateResponse(response);
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			rc = -2;
		}	

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}


	/**
	 * Runs wsadmin with restartSKLMApp.py and the given WAS credentials from WAS_HOME/bin and
	 * returns its exit code, or 1 on exception. Only the Windows branch traces the command.
	 */
	private int runRestartSKLMApp(String wasUsername, String wasPassword) {
				
		String methodName = "runRestartSKLMApp(String wasUsername, String wasPassword)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int cmdRetCode = 1;

		try {

			Runtime runTime = Runtime.getRuntime();
			String sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();
			String[] commandUpdateWAS;
			if(MultiMasterAgentUtil.isWindows()) {
				commandUpdateWAS = new String[] { WAS_HOME + "\\bin\\wsadmin.bat", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "\\bin\\was\\restartSKLMApp.py" };
				debug.trace("server", CLASS_NAME, methodName, "commandUpdateWAS : cmd /c \"\"" + WAS_HOME + "\\bin\\wsadmin.bat\" -lang jython -username " + wasUsername + " -password ******** -f \""+sklmInstallDir+ "\\bin\\was\\restartSKLMApp.py\"  \"");
			} else {
				commandUpdateWAS = new String[] { "sh", WAS_HOME + "/bin/wsadmin.sh", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "/bin/was/restartSKLMApp.py" };
			}

			Process process = runTime.exec(commandUpdateWAS, null, new File(WAS_HOME + File.separatorChar + "bin"));
			process.waitFor();

			cmdRetCode = process.exitValue();

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			cmdRetCode = 1;
		} 

		debug.serviceExit("server", CLASS_NAME, methodName);
		return cmdRetCode;
	}


	/**
	 * Reads multimasterPrimary and multimasterStandbys from a freshly loaded multi-master config
	 * into a JSON object; ipHostname does not affect the result.
	 */
	public JSONObject getHADRInstancesFromConfig(KLMUserSession user, String ipHostname) throws KLMException {
		String methodName = "getHADRInstancesFromConfig(user, inst)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		JSONObject properties = new JSONObject();

		try {
			MMConfig cfg =  TKLMUtil.getMMConfig(true);

			String primaryHostname = (String)cfg.get("multimasterPrimary");
			properties.put("multimasterPrimary", primaryHostname);
			String standbyHostnames = (String)cfg.get("multimasterStandbys");
			properties.put("multimasterStandbys", standbyHostnames);

		} catch (Exception e) {

			debug.trace("server", CLASS_NAME, methodName,e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return properties;
	}


	/**
	 * Strips the port from each "host:port" entry and returns the primary's host followed by the
	 * standbys'. Example: primary "a:7000" and standbys "b:7000,c:7000" give [a, b, c]. Without a
	 * standby entry the list holds just the primary.
	 */
	public List<String> getHADRInstanceHostname(KLMUserSession user, JSONObject instances) throws KLMException {
		String methodName = "getHADRInstanceHostname(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		List<String> instanceHostnames = new ArrayList<String>();

		String primaryHostname = (String)instances.get("multimasterPrimary");
		// A primary value without a colon is used whole, since split returns the original string
		// as its only part.
		primaryHostname = primaryHostname.split(":")[0];

		String standbyHostnames = (String)instances.get("multimasterStandbys");
		List<String> standbyInstances = new ArrayList<String>();
		List<String> standbys = new ArrayList<String>();

		if(standbyHostnames != null) {
			standbyInstances = Arrays.asList(standbyHostnames.split(","));
			for(String node : standbyInstances) {
				standbys.add(node.split(":")[0]);
			}
		}

		instanceHostnames.add(primaryHostname);

		if (standbys != null)
			instanceHostnames.addAll(standbys);

		debug.serviceExit("server", CLASS_NAME, methodName);

		return instanceHostnames;
	}

	/**
	 * Tries a JDBC connection to each host in order, with port, database and admin user from the
	 * server properties and the new password. The first success is returned, and null if every
	 * host fails. An error whose message contains the CTGKM3442I text stops the search with
	 * CTGKM3237E; other errors move on to the next host.
	 */
	public Connection getDBConnection(KLMUserSession user, List<String> instanceHostnames, String newDBPassword) throws Exception {
		String methodName = "getDBConnection(user, instanceHostnames)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		Properties sklmProps = null;
		sklmProps = TKLMUtil.getSKLMProperties();
		String dbPort;
		String dbName;
		String dbUsername;
		dbPort = sklmProps.getProperty("TKLM_DB_PORT");
		dbName = sklmProps.getProperty("TKLM_DB_NAME");
		dbUsername = sklmProps.getProperty("TKLM_DB_ADMIN");

		Connection connectionObj = null;

		for(String instance: instanceHostnames) {
			String jdbcUrl = "jdbc:db2://"+instance+":"+ dbPort +"/" + dbName;
			debug.trace("server", CLASS_NAME, methodName,"jdbcUrl => " + jdbcUrl);

			try {
				Class.forName("com.ibm.db2.jcc.DB2Driver");
				// setLoginTimeout is a static DriverManager setting, so the 10-second limit
				// applies to every later JDBC login in this JVM.
				DriverManager.setLoginTimeout(10);
				connectionObj = DriverManager.getConnection(jdbcUrl, dbUsername, newDBPassword);
				if(connectionObj != null) {
					break;
				}
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, methodName,"Exception => " + e);
				debug.trace("server", CLASS_NAME, methodName,"Exception => " + e.getLocalizedMessage());
				if(e.getLocalizedMessage().contains(resource.getString("CTGKM3442I"))) {
					throw new KLMException("CTGKM3237E");
				}
			}
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

		return connectionObj;
	}


	/**
	 * Reads every KMT_MM_INSTANCE row into instance objects. Without a connection argument, one is
	 * opened through the configured HADR hosts and the new password and closed afterwards; a
	 * connection passed in is left open for the caller.
	 */
	@Override
	public List<KMTMultiMasterInstance> getAllInstancesFromDB(KLMUserSession user, Connection conn, String newDBPassword)
			throws Exception {
		String methodName = "getAllInstancesFromDB(user, conn)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		// Check User Authorization
		authService.checkPermission(user, KLMOperation.Config_List, null);

		boolean selfConnection = false;
		// A null connection is taken to mean the caller wants this method to find a reachable
		// database itself.
		if (conn == null) {
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			JSONObject hadrInstances = getHADRInstancesFromConfig(user, ipHostname);
			List<String> instanceHostnames = getHADRInstanceHostname(user, hadrInstances);

			conn = getDBConnection(user, instanceHostnames, newDBPassword);
			selfConnection = true;
		}

		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

		String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";

		debug.trace("server", CLASS_NAME, methodName, "After Select Query");

		PreparedStatement stmt;

		stmt = conn.prepareCall(sqlStatement);

		ResultSet rs = stmt.executeQuery();

		while (rs.next()) {
			instances.add(MultimasterUtil.processResultSet(rs));
		}
		if (selfConnection) {
			conn.close();
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
		return instances;
	}

	/**
	 * STANDALONE rows: decryptInstancePassword uses the KEYSTORE handler's operation2.
	 */
	private static String decryptPassword(String password) throws KLMException {
		return decryptInstancePassword(password, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());
	}

	/**
	 * MULTI_MASTER rows: the value is hex-decoded and decrypted with EncryptionManager.
	 */
	private static String decryptPasswordForMM(String password) throws KLMException {
		return decryptInstancePassword(password, KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
	}

	/**
	 * MULTI_MASTER values are hex strings decrypted by EncryptionManager and read as UTF-8; every
	 * other type goes to the KEYSTORE password handler's operation2. Any failure is wrapped as
	 * "Unable to decrypt password".
	 */
	private static String decryptInstancePassword(String password, int instanceType) throws KLMException {
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			try {

				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
				return new String(pswd, "UTF-8");
			} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
			}
		} else {
			try {
				PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
						.getPasswordHandler(PasswordHandlerType.KEYSTORE);

				return passHandler.operation2(password);
			} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
			}
		}
	}

	/**
	 * Runs the changeDbPassword agent script from the agent folder with WAS_HOME and the new
	 * password as separate arguments, waits for it and returns its exit code, or -1 if it could
	 * not be run. Needs the Config permission.
	 */
	private int invokeChangeDbPassword(KLMUserSession user, String newDbPassword) throws KLMException {
		debug.entry("server", CLASS_NAME, "invokeChangeDbPassword(user)");
		// Check User Authorization
		authService.checkPermission(user, KLMOperation.Config, null);

		boolean isAgentPortAvailable = false;
		String agentFolderFilePath = null;
		try {
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (KLMException e1) {
			throw e1;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)", e);
		}

		int status = -1;
		try {
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)",
					"isAgentPortAvailable = " + isAgentPortAvailable);
			Runtime runTime = Runtime.getRuntime();
			String[] commandStartAgent;
			if (MultiMasterAgentUtil.isWindows()) {
				// The Windows form runs the batch file through cmd in the agent folder without
				// "start", so waitFor covers the script itself.
				commandStartAgent = new String[] { "cmd", "/c", "changeDbPassword" + ".bat", WAS_HOME,
						newDbPassword };
			} else {
				commandStartAgent = new String[] { "sh", agentFolderFilePath + "/agent/" + "changeDbPassword" + ".sh",
						WAS_HOME, newDbPassword };
			}

			Process process = runTime.exec(commandStartAgent, null, new File(agentFolderFilePath + "/agent"));
			process.waitFor();
			status = process.exitValue();
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)", "Calling Change Db Password");

		} catch (Exception e) {
			status = -1;
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)", e);
		}

		debug.exit("server", CLASS_NAME, "invokeChangeDbPassword(user)");
		return status;
	}

	/**
	 * Returns this node's stored cluster name or, when that is null or empty, the generated name;
	 * nothing is saved. Example: host "hostA" with no cluster name gives "hostA-cluster".
	 */
	@Override
	public String getClusterName(KLMUserSession user) throws KLMException {
		String methodName = "getClusterName(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		// user can be null when the cluster name is requested internally
		if (user != null) {
			// Check User Authorization
			authService.checkPermission(user, KLMOperation.Config_List, null);
		}
		KMTMultiMasterInstance selfInst = getMyNodeInstance();
		String clusterName = selfInst.getClusterName();
		if (clusterName == null || clusterName.isEmpty()) {
			clusterName = generateClusterName(selfInst);
		}

		debug.trace("server", CLASS_NAME, methodName, "clusterName=" + clusterName);
		debug.serviceExit("server", CLASS_NAME, methodName);
		return clusterName;
	}

	// builds the cluster name from the ip_hostname of the given instance
	private String generateClusterName(KMTMultiMasterInstance selfInst) {
		return selfInst.getIpHostname() + "-cluster";
	}

	/**
	 * Permission checks run inside both called methods.
	 */
	@Override
	public List<KMTMultiMasterInstance> getInstancesForMyCluster(KLMUserSession user) throws KLMException {
		return getInstancesForCluster(user, getClusterName(user));
	}

	// re-generates the current cluster name and saves it back to all members of the
	// cluster
	@Override
	public String regenerateClusterName(KLMUserSession user) throws KLMException {
		// The first member in list order that is PRIMARY or carries the acting-primary flag
		// decides the name; with neither, null is written to every member. Each member is saved
		// through the node service. Example: members [NODE n, PRIMARY p] both get "p-cluster".
		String methodName = "regenerateClusterName(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		String clusterName = null;
		List<KMTMultiMasterInstance> existingInstances = getInstancesForMyCluster(user);
		for (KMTMultiMasterInstance existingInstance : existingInstances) {
			if (existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
				clusterName = generateClusterName(existingInstance);
				break;
			}
			else if (existingInstance.getActingPrimary()) {
				clusterName = generateClusterName(existingInstance);
				break;
			}
		}

		debug.trace("server", CLASS_NAME, methodName, "clusterName=" + clusterName);

		for (KMTMultiMasterInstance existingInstance : existingInstances) {
			existingInstance.setClusterName(clusterName);
			nodeService.updateNode(user, existingInstance);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return clusterName;
	}

	/**
	 * The collected map is keyed by host name, so two instances with the same host keep the value
	 * read last. A failure while reading means no instance is written; a failure while writing
	 * leaves earlier instances already updated. Example: instances a and b each end up with
	 * kerberos.db2ServicePrincipal_a and kerberos.db2ServicePrincipal_b.
	 */
	@Override
	public void addKerberosPrincipal(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "addKerberosPrincipal(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		// Check User Authorization
		authService.checkPermission(user, KLMOperation.Config_List, null);

		/*
		 * for each instance, get kerberos.db2ServicePrincipal update input Map with
		 * {kerberos.db2ServicePrincipal_<ip_hostname>, <db2ServicePrincipal value>}
		 * once done, update each instance with all entries in the input map
		 */

		Map<String, String> clusterKrbPrincipals = new HashMap<String, String>();
		try {
			for (KMTMultiMasterInstance instance : instances) {
				JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
						instance.getIpHostname(), instance.getHttpPort(),
						GET_PROPERTY_REST_URL + "kerberos.db2ServicePrincipal" + "?type=Kerberos", "GET", null,
						instance.getSklmUserName(), instance.getSklmPassword());

				// The value is stored as returned, so a missing "value" in an answer is written
				// out as null.
				clusterKrbPrincipals.put("kerberos.db2ServicePrincipal_" + instance.getIpHostname(),
						(String) response.get("value"));
			}

			for (KMTMultiMasterInstance instance : instances) {
				JSONObject input = new JSONObject();
				for (Map.Entry<String, String> entry : clusterKrbPrincipals.entrySet()) {
					input.put(entry.getKey(), entry.getValue());
				}
				input.put("type", "Kerberos");
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
						MultiMasterServiceImpl.UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(),
						instance.getSklmPassword());
			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

}
