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

/**
 * Implements the multi-master service operations.
 */
public class MultiMasterServiceImpl implements MultiMasterServiceSpi {
	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();

	private PropertyResource resource;
	private DataStoreLocal store;
	private AuthorizationService authService;
	private NodeService nodeService;
	private ConfigService configService;
	private ChangeSetService changeSetService;
	private InfoService infoService;
	
	private static final String AGENT_STARTER_PROPERTIES_FILE_NAME = "/agent/agentStarter.properties";
	private static final String AGENT_STARTER_FILE_NAME= "agentStarter";
	private static final String AGENT_CHANGE_DB_PWD_FILE_NAME= "changeDbPassword";
	private static final String AGENT_STATUS_FILE_NAME = "/agent/agentStatus.txt";
	private static final String STOP_AGENT_FILE_NAME= "stopAgent";
	private static final String ISOLATE_AGENT_FILE_NAME= "setupAsReadOnly";
	private static final String PORT_MONITORING_SERVICE = "PortMonitoring";
	private static final String NOTIFICATION_SERVICE ="NotificationService";
	private static final String TRUSTSTORE_SERVICE ="TruststoreUpdateService";
	private static final String AGENT_MONITORING_SERVICE = "AgentMonitoring";
	private static final String TAKE_OVER_SERVICE = "TakeOverService";
	public static final String CLUSTER_MANAGEMENT_SERVICE = "ClusterManagementService";
	private static final String DATA_SYNCHRONIZATION_SERVICE = "DataSynchronizeService";
	private static final String AGENT_MAINTENANCE_SERVICE = "AgentMaintenanceService";
	public static final String ENABLE_HADR_STATUS_IN_KMIP_QUERY_FROM_DB_CACHE = "enableHADRStatusInKMIPQueryFromDbCache";
	private final String PREFIX_PRIMARY = "PRIMARY";
	private final String PREFIX_STANDBY = "STANDBY";
	private final String PREFIX_SELF = "SELF";
	private final String PREFIX_NODE = "NODE";
	private final String WAS_HOME = System.getenv("WAS_HOME");

	private final int AGENT_DEFAULT_PORT = SKLMAgentConstants.DEFAULT_AGENT_PORT;
	private static final String LABEL_AGENT_VERSION = "VERSION";
	private static final String LABEL_AGENT_STATUS = "STATUS";
	private static final String LABEL_AGENT_LAST_AVAILABLE_TIME = "LAST_AVAILABLE_TIME";
	private static final String LABEL_IP = "SELF_IP_HOSTNAME";
	private static final String LABEL_PORT = "SELF_AGENT_PORT";
	private static final String LABEL_SERVICES = "SERVICE";
	
	public static final String PRE_REQ_CHECK_FLAG = "isMultiMasterPreReqCheckOn";	
	
	public MultiMasterServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages.");
		// Messages are always resolved in US English, whatever the caller's locale.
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
			// The exception is traced and rethrown, so no half-built service is returned when a
			// dependent service cannot be obtained.
			throw ex;
		}
	}

	/*
	 * 0 -- Success
	 * Throws KLMException if no instance entries are found.
	 * */
	@Override
	public int updateMultiMasterConfigFile(KLMUserSession user, String instanceId) throws KLMException {
		debug.serviceEntry("server", CLASS_NAME, "updateMultiMasterConfigFile(user, instanceId");
		// Every instance entry in the store is written, not only the one named by instanceId,
		// which is used only in the error message.
		List<KMTMultiMasterInstance> instances = (List) store.getAllInstanceEntries();
		if (instances.size() > 0) {
			debug.trace("server", CLASS_NAME, "updateMultiMasterConfigFile(user, instanceId)", 
					instances.size() +  " no. of instances found");
			// The status code returned here is not checked. This method returns 0 or throws.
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
		return store.lookupInstanceEntry(agentInstance);
	}
	
	@Override
	public int updateAgentConfigPropertiesFile(List<KMTMultiMasterInstance> instances) throws KLMException {
		debug.serviceEntry("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)");
		int statusCode = -1;
		String agentStarterFileName="";
		try {
			agentStarterFileName = MultiMasterAgentUtil.getAgentScriptsFilePath() + AGENT_STARTER_PROPERTIES_FILE_NAME;
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", e);
		}
		File file = new File(agentStarterFileName); 
		// If the agent scripts path could not be resolved, the file name stays empty, and the
		// check fails here with "does not exist".
		if(!file.exists()) {
			throw new KLMException("Agent Starter Config file does not exist");
		}
		Properties properties = new Properties();		
		OutputStream outputStream = null;
		
		try {
			// Opening the stream truncates the file at once, and the properties are written only
			// by store at the end. Any exception thrown in between, such as an invalid HADR type
			// or no local instance, leaves the file empty.
			outputStream = new FileOutputStream(agentStarterFileName);
			KMTMultiMasterInstance presentSklmInstance = null;
			
			List<KMTMultiMasterInstance> standbySklmInstances = new ArrayList<KMTMultiMasterInstance>();
			List<KMTMultiMasterInstance> nodeSklmInstances = new ArrayList<KMTMultiMasterInstance>();
			int standbyIndex =1;
			int nodeIndex =1;
			String prefix="";
			String services="";
			for (KMTMultiMasterInstance instance : instances) {					
				// The local instance is the first entry whose IP_HOSTNAME equals this machine's
				// host name, ignoring case. An entry stored under an IP address or a different
				// form of the name will not match, and the method then fails after the loop.
				if (presentSklmInstance == null && 
						instance.getIpHostname().equalsIgnoreCase(InetAddress.getLocalHost().getHostName())) {
					presentSklmInstance = instance;
				}
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
						|| instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()) {
					// PRIMARY and LOCAL share the unnumbered PRIMARY_ prefix, so when several such
					// entries exist, the last one's keys overwrite the earlier ones.
					prefix= PREFIX_PRIMARY + "_";			
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					standbySklmInstances.add(instance);
					// Standby and node prefixes are numbered from 1 in list order, for example the
					// second standby gets STANDBY_2_. The counts written later equal the highest
					// index used.
					prefix=PREFIX_STANDBY + "_" + standbyIndex + "_";
					standbyIndex++;
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
					nodeSklmInstances.add(instance);
					prefix=PREFIX_NODE + "_" + nodeIndex + "_";
					nodeIndex++;
				} else {
					debug.trace("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", 
							"Invalid Instance Type : " + instance.toString());
					throw new KLMException("Invalid Instance Type : " + instance.toString());
				}
				updateDetails (properties, instance, prefix);
			}
			if (presentSklmInstance == null) {
				debug.trace("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", 
				              "Local Instance Object not found for host " + InetAddress.getLocalHost().getHostName());
				throw new KLMException("Local Instance Object not found for host " + InetAddress.getLocalHost().getHostName());
			}
			prefix=PREFIX_SELF + "_";
			
			services = NOTIFICATION_SERVICE + ","  + TRUSTSTORE_SERVICE + "," ;
			
			// The services the local agent runs depend on the HADR type of this instance
			if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()) {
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
			
			properties.setProperty(LABEL_SERVICES, services);
			// Keystore and database passwords go through reencryptPassword, so a MULTI_MASTER
			// instance's stored value is decrypted and passed to the keystore password handler
			// before it is written.
			properties.setProperty(prefix + "KEYSTORE_PASSWORD", reencryptPassword(presentSklmInstance.getAgentKeyStorePassword(), 
					                                                                                presentSklmInstance.getInstanceType()));
			properties.setProperty(prefix + "INSTANCE_ID", presentSklmInstance.getInstanceId());
			properties.setProperty(prefix + "NAME", presentSklmInstance.getName());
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
			// These two counts are written without the SELF_ prefix and let the agent know how
			// many numbered STANDBY_n_ and NODE_n_ blocks to read.
			properties.setProperty("STANDBY_INSTANCE_COUNT", String.valueOf(standbySklmInstances.size()));
			properties.setProperty("NODE_INSTANCE_COUNT", String.valueOf(nodeSklmInstances.size()));
			properties.setProperty(prefix + "INSTANCE_TYPE", String.valueOf(presentSklmInstance.getInstanceType()));
			if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
					|| presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()) {	
				properties.setProperty(prefix + "IP_HOSTNAME", presentSklmInstance.getIpHostname());
				properties.setProperty(prefix + "AGENT_PORT", String.valueOf(presentSklmInstance.getAgentPort()));
			}else {
				updateDetails (properties, presentSklmInstance, prefix);
			}
			// This writes the full SELF_ database block for every HADR type, plus SELF_HADR_PORT
			// except for NODE.
			updateDetails (properties, presentSklmInstance, prefix);
			properties.store(outputStream, "");		
			statusCode=0;
			
		} catch (FileNotFoundException e1) {
			debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", e1);
			throw new KLMException(e1);
		} catch (IOException e) {
			debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)", e);
			throw new KLMException(e);
		} finally {			
			try {
				// The catch also covers outputStream still being null when the FileOutputStream
				// could not be opened.
				outputStream.close();
			} catch (Exception e) {
				debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(multiMasterInstance)", e);
			}
		}
		debug.serviceExit("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)");
		return statusCode;
	}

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
		properties.setProperty(prefix + "DB_PASSWORD", 
				                        (instance==null)?""
				                        :reencryptPassword(instance.getDbPassword(), instance.getInstanceType()));
		// NODE entries carry no HADR port, so no HADR_PORT key is written for them.
		if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
			properties.setProperty(prefix + "HADR_PORT", String.valueOf(instance.getHadrPort()));
		}
	}

	private String reencryptPassword(String password, int instanceType) throws KLMException {
		
		// Only MULTI_MASTER instances hold a hex string encrypted by EncryptionManager. Every
		// other instance type returns the password unchanged.
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			try {
				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
	
				PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
				return passHandler.operation1(new String(pswd, "UTF-8"));			
		} catch (Exception e) {
				// Any failure, including a value that is not valid hex or the UTF-8 conversion,
				// surfaces as one KLMException.
				throw new KLMException("Unable to decrypt password", e);
		}
		} return password;
	}
	
	@Override
	public List<KMTMultiMasterInstance> getInstancesForCluster(KLMUserSession user, String clusterName) throws KLMException {
		 String methodName = "getInstancesForCluster(user, clusterName)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		// Listing requires Config_List, while starting and stopping the agent require Config.
		authService.checkPermission(user, KLMOperation.Config_List, null);
		debug.trace("server", CLASS_NAME, methodName, "clusterName = " + clusterName);
		List<KMTMultiMasterInstance> multiMasterinstances = store.getInstancesForCluster(clusterName);
		debug.trace("server", CLASS_NAME, methodName, multiMasterinstances.toString());
		debug.serviceExit("server", CLASS_NAME, methodName);
		return multiMasterinstances;
	}
		
	@Override
	public int startAgentService(KLMUserSession user) throws KLMException {
		
		debug.serviceEntry("server", CLASS_NAME, "startAgentService(user)");
		authService.checkPermission(user, KLMOperation.Config, null);
		boolean isAgentPortAvailable = false;
		String agentFolderFilePath = null;
		try {
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		}  catch (KLMException e) {
			throw e;
		} catch (Exception e1) {
			debug.trace("server", CLASS_NAME, "startAgentService(user)", e1);
		}
		
		int startStatus = -1;
		int agentPort = 0;
		try {
			// A missing, non-numeric or non-positive AgentListener.ssl.port falls back to the
			// default agent port.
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
			// If the port is not available, nothing is launched and -1 is returned.
			isAgentPortAvailable = MultiMasterAgentUtil.isAgentPortAvailable(agentPort);
			if (isAgentPortAvailable) {
				debug.trace("server", CLASS_NAME, "startAgentService(user)", "isAgentPortAvailable = " + isAgentPortAvailable);
				Runtime runTime = Runtime.getRuntime();			
				String commandStartAgent;
				if (MultiMasterAgentUtil.isWindows()) {
					// On Windows the .bat is resolved from the working directory passed to exec
					// below, which is the agent folder. The start command returns without waiting
					// for the script.
					commandStartAgent = "cmd /c start " + AGENT_STARTER_FILE_NAME + ".bat" +  " \"" + WAS_HOME  + "\"";
				} else {
					commandStartAgent = "sh " + agentFolderFilePath + "/agent/" + AGENT_STARTER_FILE_NAME + ".sh " +  WAS_HOME ;
				}
				
				debug.trace("server", CLASS_NAME, "startAgentService(user)", "commandStartAgent = " + commandStartAgent);
				runTime.exec(commandStartAgent, null, new File(agentFolderFilePath + "/agent"));
				// Success is recorded as soon as the script is launched. The polling below never
				// changes it, so 0 is returned even if the agent never reports AGENT_STARTED. Only
				// an exception, such as an interrupted sleep, turns it back to -1.
				startStatus = 0;
				debug.trace("server", CLASS_NAME, "startAgentService(user)", "Calling Agent Starter");
				// This clears the stopAgentInvocation flag only after the start script has been
				// launched.
				configService.updateConfig(user, "stopAgentInvocation", "false", null);
				// Check for agent status
				for (int tries = 0;  tries < 10; tries++) {
	                try {
	                	Properties props = getAgentStatus(user);						
						String agentStatus = (String)props.get(LABEL_AGENT_STATUS);
						debug.trace("server", CLASS_NAME, "startAgentService(user)", "Check for agent connectivity, Try number " + tries + " .");
						
						if("AGENT_STARTED".equalsIgnoreCase(agentStatus)) {
							break;
						}
					} catch (KLMException e) {
						debug.trace("server", CLASS_NAME, "startAgentService(user)", "Unable to read status" + e.getMessage());
					}finally {
						// The sleep is in finally, so it also runs after the break on
						// AGENT_STARTED. A successful start therefore still waits 5 seconds, and
						// ten failed tries wait about 50 seconds in all.
						Thread.sleep(5000);
					}
				}
			}
		} catch (Exception e) {
			startStatus = -1;
			debug.trace("server", CLASS_NAME, "startAgentService(user)", e);
		}
		debug.serviceExit("server", CLASS_NAME, "startAgentService(user)");
		return startStatus;
	}

	@Override
	public int stopAgentService(KLMUserSession user) throws KLMException {
		
		debug.serviceEntry("server", CLASS_NAME, "stopAgentService(user)");
		authService.checkPermission(user, KLMOperation.Config, null);		
			
		String agentFolderFilePath = null;		
		try {
			// Unlike startAgentService, a KLMException from the path lookup is traced here and not
			// rethrown.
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
				commandStopAgent = "cmd /c start " + STOP_AGENT_FILE_NAME + ".bat" +  " \"" + WAS_HOME  + "\"";
			} else {
				commandStopAgent = "sh " + agentFolderFilePath + "/agent/" + STOP_AGENT_FILE_NAME + ".sh "  +  WAS_HOME ;
			}				
			
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", "commandStartAgent = " + commandStopAgent);
			Process process = runTime.exec(commandStopAgent, null, new File(agentFolderFilePath + "/agent"));
			// The return value is the exit code of the launched command. On Windows, "cmd /c
			// start" returns once the window is opened, so the code reflects that launch rather
			// than the stop script. Any exception leaves -1.
			stopStatus = process.waitFor();
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", "Stopping Agent");
			
		} catch (Exception e) {			
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", e);
		}
		debug.serviceExit("server", CLASS_NAME, "stopAgentService(user)");
		return stopStatus;
	}
}
