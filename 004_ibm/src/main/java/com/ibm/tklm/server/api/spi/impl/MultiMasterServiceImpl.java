/*
 * Implements the key server's multi-master cluster operations. It keeps cluster members as
 * KMTMultiMasterInstance records in the local data store, writes the local agent's starter
 * properties file, and launches or stops that agent through scripts. It reaches other members
 * either through their authenticated REST interface or through requests sent to this host's agent.
 * Most public methods first check the caller's permission, then build a Properties or JSON payload
 * from instance records and hand it to RestServiceHelper or SKLMAgentServiceUtil, turning a
 * non-zero result code into a KLMException. The local member is found by matching the machine's
 * host name against stored records, so host names in the store must match what the operating
 * system reports.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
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
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public class MultiMasterServiceImpl implements MultiMasterServiceSpi {

	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	/**
	 * Shared static tracer; the static nested RestartThread also logs through it, which is why it
	 * is static rather than per instance.
	 */
	private static KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Message catalog fixed to the US locale by the constructor; it turns CTGKM message keys into
	 * text for some of the exceptions thrown below.
	 */
	private PropertyResource resource;
	/**
	 * Data store holding the KMTMultiMasterInstance records; every read and write of cluster
	 * membership in this class goes through it.
	 */
	private DataStoreLocal store;
	/**
	 * Consulted at the start of most public methods. getClusterHADRStatus skips it when the
	 * session is null. updateMultiMasterConfigFile, lookup, updateAgentConfigPropertiesFile,
	 * lookupForHostname and getClusterInstancesHADRStatus do not call it directly.
	 */
	private AuthorizationService authService;
	/**
	 * Used by isMultiMasterConfigured to count nodes and by reconfigureAllAgents to build the node
	 * list sent to every agent.
	 */
	private NodeService nodeService;
	/**
	 * Reads the agent port, the SSL certificate alias and the prerequisite flag, and is the one
	 * used to write multimasterRole and isDeleteModifyRestricted when joining back.
	 */
	private ConfigService configService;
	/**
	 * Supplies conflict change sets and committed change-set records that joinBackTheCluster sends
	 * to the acting primary.
	 */
	private ChangeSetService changeSetService;
	/**
	 * Provides the local version information that checkPreRequisite compares with an incoming
	 * standby.
	 */
	private InfoService infoService;

	/**
	 * Relative to the directory returned by MultiMasterAgentUtil.getAgentScriptsFilePath().
	 * updateAgentConfigPropertiesFile rewrites this file and getAgentStatus reads SERVICE and the
	 * SELF_ keys back from it.
	 */
	private static final String AGENT_STARTER_PROPERTIES_FILE_NAME = "/agent/agentStarter.properties";
	/**
	 * Base name only: the launch command appends .bat on Windows and .sh elsewhere, so both script
	 * variants must exist under the agent folder.
	 */
	private static final String AGENT_STARTER_FILE_NAME = "agentStarter";
	/**
	 * Read by getAgentStatus for VERSION, STATUS and LAST_AVAILABLE_TIME; nothing in this class
	 * writes it.
	 */
	private static final String AGENT_STATUS_FILE_NAME = "/agent/agentStatus.txt";
	/**
	 * Like the starter name, these are base names completed with .bat or .sh by the matching
	 * launch method.
	 */
	private static final String STOP_AGENT_FILE_NAME = "stopAgent";
	private static final String ISOLATE_AGENT_FILE_NAME = "setupAsReadOnly";

	// hadr services
	private static final String PORT_MONITORING_SERVICE = "PortMonitoring";
	/**
	 * Service names are joined with commas into the SERVICE property. Which of them the local
	 * agent gets depends on the local instance's HADR type.
	 */
	private static final String AGENT_MONITORING_SERVICE = "AgentMonitoring";
	private static final String TAKE_OVER_SERVICE = "TakeOverService";
	private static final String DATA_SYNCHRONIZATION_SERVICE = "DataSynchronizeService";
	private static final String AGENT_MAINTENANCE_SERVICE = "AgentMaintenanceService";

	// multimaster Types
	private final String PREFIX_PRIMARY = "PRIMARY";
	/**
	 * Key prefixes, joined with an underscore and, for standbys and nodes, an index, e.g.
	 * STANDBY_2_DB_PORT. The starter file counts from 1; the agent request payloads count from 0.
	 */
	private final String PREFIX_STANDBY = "STANDBY";
	private final String PREFIX_SELF = "SELF";
	private final String PREFIX_NODE = "NODE";

	/**
	 * Read from the environment when the object is built and passed as the single argument to
	 * every agent script this class launches.
	 */
	private final String WAS_HOME = System.getenv("WAS_HOME");
	/**
	 * Port probed by startAgentService before launching the agent. refreshInstanceStatus starts
	 * from it but replaces it with the stored port of the member it refreshes.
	 */
	private final int AGENT_DEFAULT_PORT = 60010;

	// Keys read from the agent status and agent starter properties files
	private static final String LABEL_AGENT_VERSION = "VERSION";
	/**
	 * Keys copied from the agent status file into the result of getAgentStatus.
	 */
	private static final String LABEL_AGENT_STATUS = "STATUS";
	private static final String LABEL_AGENT_LAST_AVAILABLE_TIME = "LAST_AVAILABLE_TIME";
	/**
	 * These two come from the starter properties file, not the status file, and must match the
	 * SELF_ prefix used when that file is written.
	 */
	private static final String LABEL_IP = "SELF_IP_HOSTNAME";
	private static final String LABEL_PORT = "SELF_AGENT_PORT";
	/**
	 * Holds the comma-joined service list written by updateAgentConfigPropertiesFile and echoed by
	 * getAgentStatus.
	 */
	private static final String LABEL_SERVICES = "SERVICE";

	/**
	 * Config key read by checkPreRequisite. Only the value no (any case, with surrounding spaces
	 * trimmed) turns the checks off; a missing entry leaves them on.
	 */
	public static final String PRE_REQ_CHECK_FLAG = "isMultiMasterPreReqCheckOn";

	/**
	 * Wires every dependency up front. Failing to obtain any service is traced and rethrown, so
	 * callers never receive a half-built object.
	 */
	public MultiMasterServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
		store = APIUtil.getDataStore();
		try {
			authService = ServiceFactory.getAuthorizationService();
			nodeService = ServiceFactory.getNodeService();
			configService = ServiceFactory.getConfigService();
			changeSetService = ServiceFactory.getChangeSetService();
			infoService = ServiceFactory.getInfoService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "MultiMasterServiceImpl()", ex);
			throw ex;
		}
	}

	/**
	 * Regenerates the agent starter file from every instance in the store. instanceId is used only
	 * in the error text and does not filter the list. Returns 0 after a successful write; an empty
	 * store raises KLMException, and errors from the file update pass through unchanged.
	 */
	@Override
	public int updateMultiMasterConfigFile(KLMUserSession user,
			String instanceId) throws KLMException {
		debug.entry("server", CLASS_NAME,
				"updateMultiMasterConfigFile(user, instanceId");
		// The store returns a plain collection that is cast to a list of instance records; the
		// cast is unchecked.
		List<KMTMultiMasterInstance> instances = (List<KMTMultiMasterInstance>) store
				.getAllInstanceEntries();
		if (instances.size() > 0) {
			debug.trace("server", CLASS_NAME,
					"updateMultiMasterConfigFile(user, instanceId)",
					instances.size() + " no. of instances found");
			this.updateAgentConfigPropertiesFile(instances);
			debug.exit("server", CLASS_NAME,
					"updateMultiMasterConfigFile(user, instanceId)");
			return 0;
		} else {
			debug.trace("server", CLASS_NAME,
					"updateMultiMasterConfigFile(user, instanceId)",
					"No Multi Master entry found for the instance ID = "
							+ instanceId);
			throw new KLMException(
					"No Multi Master entry found for the instance ID = "
							+ instanceId);
		}
	}

	/**
	 * No permission check. The store's result is returned as is, and populateNodeDetailsinPrimary
	 * treats null from the same store call as a record not yet stored.
	 */
	@Override
	public KMTMultiMasterInstance lookup(KLMUserSession user,
			String agentInstance) throws KLMException {
		return store.lookupInstanceEntry(agentInstance);
	}

	/**
	 * Rewrites agentStarter.properties from the given instances. Each member's details go under
	 * PRIMARY_, STANDBY_n_ or NODE_n_ keys, with n counting from 1 in list order. The member whose
	 * host name matches this machine is then written again under SELF_ with its services, ports
	 * and key-store password. The old file is not loaded first, so keys not produced by this run
	 * disappear. Returns 0 once stored; the file must already exist, and an unknown HADR type or
	 * no local match raises KLMException before the file is opened.
	 */
	@Override
	public int updateAgentConfigPropertiesFile(
			List<KMTMultiMasterInstance> instances) throws KLMException {

		debug.entry("server", CLASS_NAME,
				"updateAgentConfigPropertiesFile(instances)");

		// Reset to 0 only after the store call succeeds; every failure path throws rather than
		// returning this value.
		int statusCode = -1;

		String agentStarterFileName = "";
		// A failure to resolve the scripts path is only traced. The name is then left unresolved,
		// and the existence check below reports the problem to the caller.
		try {
			agentStarterFileName = MultiMasterAgentUtil.getAgentScriptsFilePath()
					+ AGENT_STARTER_PROPERTIES_FILE_NAME;
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME,
					"updateAgentConfigPropertiesFile(instances)", e);
		}

		File file = new File(agentStarterFileName);

		// The method rewrites the file but refuses to create it, so installation must have placed
		// it first.
		if (!file.exists()) {
			throw new KLMException("Agent Starter Config file does not exist");
		}

		Properties properties = new Properties();
		OutputStream outputStream = null;

		try {
			KMTMultiMasterInstance presentSklmInstance = null;
			List<KMTMultiMasterInstance> standbySklmInstances = new ArrayList<KMTMultiMasterInstance>();
			List<KMTMultiMasterInstance> nodeSklmInstances = new ArrayList<KMTMultiMasterInstance>();
			// Standby and node indexes start at 1 here, while setupHADR, resetDBHADRConfiguration
			// and the updateWASCfg variants number their keys from 0.
			int standbyIndex = 1;
			int nodeIndex = 1;
			String prefix = "";
			for (KMTMultiMasterInstance instance : instances) {

				// The first instance whose host name equals this machine's name, ignoring case,
				// becomes the local instance; later matches are ignored.
				if (presentSklmInstance == null
						&& instance.getIpHostname().equalsIgnoreCase(InetAddress
								.getLocalHost().getHostName())) {
					presentSklmInstance = instance;
				}

				// Roles are compared as HADR_TYPE ordinals, so stored numbers depend on the enum's
				// order. PRIMARY and LOCAL share the unindexed PRIMARY_ prefix. Example: [PRIMARY
				// a, STANDBY b, STANDBY c, NODE d] gives PRIMARY_, STANDBY_1_, STANDBY_2_ and
				// NODE_1_.
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
						.ordinal()
						|| instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL
								.ordinal()) {
					prefix = PREFIX_PRIMARY + "_";
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
						.ordinal()) {
					standbySklmInstances.add(instance);
					prefix = PREFIX_STANDBY + "_" + standbyIndex + "_";
					standbyIndex = standbyIndex + 1;
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE
						.ordinal()) {
					nodeSklmInstances.add(instance);
					prefix = PREFIX_NODE + "_" + nodeIndex + "_";
					nodeIndex = nodeIndex + 1;
				} else {
					// Any other HADR type aborts the whole run before the output stream is opened,
					// leaving the existing file as it was.
					debug.trace(
							"server",
							CLASS_NAME,
							"updateAgentConfigPropertiesFile(instances)",
							"Invalid Instance Type : " + instance.toString());
					throw new KLMException("Invalid Instance Type : "
							+ instance.toString());
				}

				// Writes this member's host, agent port, database fields and, unless it is a node,
				// its HADR port under the chosen prefix.
				this.updateDetails(properties, instance, prefix);
			}

			// Without a local match there is nothing to put under SELF_, so the run stops here and
			// the file is not touched.
			if (presentSklmInstance == null) {
				debug.trace("server", CLASS_NAME,
						"updateAgentConfigPropertiesFile(instances)",
						"Local Instance Object not found for host "
								+ InetAddress.getLocalHost().getHostName());
				throw new KLMException("Local Instance Object not found for host "
						+ InetAddress.getLocalHost().getHostName());
			}
			// From here the local instance is written a second time under SELF_, alongside its
			// role-specific group above.
			prefix = PREFIX_SELF + "_";

			// Figure out what services to configure for the instance
			String services = "";
			// Services depend on the local role. LOCAL gets only port monitoring; NODE adds agent
			// maintenance. PRIMARY and STANDBY get port monitoring, agent monitoring, takeover and
			// data synchronization, so a STANDBY host writes
			// SERVICE=PortMonitoring,AgentMonitoring,TakeOverService,DataSynchronizeService.
			if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL
					.ordinal()) {
				services = PORT_MONITORING_SERVICE;
			} else if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE
					.ordinal()) {
				services = PORT_MONITORING_SERVICE + "," + AGENT_MAINTENANCE_SERVICE;
			} else if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
					.ordinal()
					|| presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
							.ordinal()) {
				services = PORT_MONITORING_SERVICE + ","
						+ AGENT_MONITORING_SERVICE + "," + TAKE_OVER_SERVICE
						+ "," + DATA_SYNCHRONIZATION_SERVICE;
			} else {
				throw new KLMException("HADR Type ("
						+ presentSklmInstance.getHadrType()
						+ ") is not a valid one for : "
						+ presentSklmInstance.getInstanceId());
			}
			properties.setProperty(LABEL_SERVICES, services);
			// The key-store password passes through reencryptPassword, which transforms it only
			// for MULTI_MASTER instances and otherwise writes the stored value unchanged.
			properties.setProperty(prefix + "KEYSTORE_PASSWORD",
					this.reencryptPassword(
							presentSklmInstance.getAgentKeyStorePassword(),
							presentSklmInstance.getInstanceType()));
			properties.setProperty(prefix + "INSTANCE_ID",
					presentSklmInstance.getInstanceId());
			properties.setProperty(prefix + "NAME",
					presentSklmInstance.getName());
			// A null cluster name or owner address is written as an empty string because
			// Properties, being a Hashtable, rejects null values.
			properties.setProperty(prefix + "CLUSTER_NAME",
					presentSklmInstance.getClusterName() == null ? ""
							: presentSklmInstance.getClusterName());
			properties.setProperty(prefix + "HADR_TYPE",
					String.valueOf(presentSklmInstance.getHadrType()));
			properties.setProperty(prefix + "TCP_PORT",
					String.valueOf(presentSklmInstance.getTcpPort()));
			properties.setProperty(prefix + "HTTP_PORT",
					String.valueOf(presentSklmInstance.getHttpPort()));
			properties.setProperty(prefix + "ADMIN_PORT",
					String.valueOf(presentSklmInstance.getAdminPort()));
			properties.setProperty(prefix + "SSL_PORT",
					String.valueOf(presentSklmInstance.getSslPort()));
			properties.setProperty(prefix + "KMIP_PORT",
					String.valueOf(presentSklmInstance.getKmipPort()));
			properties.setProperty(prefix + "OWNER_EMAIL_ADDR1",
					presentSklmInstance.getOwnerEmailAddress1() == null ? ""
							: presentSklmInstance.getOwnerEmailAddress1());
			properties.setProperty(prefix + "OWNER_EMAIL_ADDR2",
					presentSklmInstance.getOwnerEmailAddress2() == null ? ""
							: presentSklmInstance.getOwnerEmailAddress2());
			// The counts equal the highest indexes written above; two standbys give
			// STANDBY_INSTANCE_COUNT=2 with key groups STANDBY_1_ and STANDBY_2_.
			properties.setProperty("STANDBY_INSTANCE_COUNT",
					String.valueOf(standbySklmInstances.size()));
			properties.setProperty("NODE_INSTANCE_COUNT",
					String.valueOf(nodeSklmInstances.size()));
			// For PRIMARY or LOCAL the SELF_ host and agent port are set directly. Other roles get
			// them through updateDetails.
			if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
					.ordinal()
					|| presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL
							.ordinal()) {
				properties.setProperty(prefix + "IP_HOSTNAME",
						presentSklmInstance.getIpHostname());
				properties.setProperty(prefix + "AGENT_PORT",
						String.valueOf(presentSklmInstance.getAgentPort()));
			} else {
				this.updateDetails(properties, presentSklmInstance, prefix);
			}

			// Runs for every role. It sets SELF_ host and agent port again and adds the SELF_
			// database fields and, for non-nodes, the SELF_ HADR port.
			this.updateDetails(properties, presentSklmInstance, prefix);

			// FileOutputStream truncates the existing file. Properties.store writes the keys in
			// hash order, after an empty comment line and the timestamp line it always adds.
			outputStream = new FileOutputStream(agentStarterFileName);
			properties.store(outputStream, "");
			statusCode = 0;

		} catch (FileNotFoundException e1) {
			// Both I/O failures are traced and wrapped as KLMException; the separate catch only
			// gives the missing-file case its own trace.
			debug.trace("console", CLASS_NAME,
					"updateAgentConfigPropertiesFile(instances)", e1);
			throw new KLMException(e1);
		} catch (IOException e) {
			debug.trace("console", CLASS_NAME,
					"updateAgentConfigPropertiesFile(instances)", e);
			throw new KLMException(e);
		} finally {
			// Any error while closing, including when the stream was never opened, is only traced
			// and does not replace the outcome above.
			try {
				outputStream.close();
			} catch (Exception e) {
				debug.trace("console", CLASS_NAME,
						"updateAgentConfigPropertiesFile(multiMasterInstance)",
						e);
			}
		}

		debug.exit("server", CLASS_NAME,
				"updateAgentConfigPropertiesFile(instances)");
		return statusCode;
	}

	/**
	 * Writes one member's connection details under the given prefix. For example, STANDBY_1_
	 * yields STANDBY_1_IP_HOSTNAME, STANDBY_1_AGENT_PORT, STANDBY_1_DB_IP, STANDBY_1_DB_PORT,
	 * STANDBY_1_DB_NAME, STANDBY_1_DB_USERNAME, STANDBY_1_DB_PASSWORD and, unless the member is a
	 * NODE, STANDBY_1_HADR_PORT.
	 */
	private void updateDetails(Properties properties,
			KMTMultiMasterInstance instance, String prefix) throws KLMException {
		properties.setProperty(prefix + "IP_HOSTNAME",
				instance.getIpHostname());
		properties.setProperty(prefix + "AGENT_PORT",
				String.valueOf(instance.getAgentPort()));
		// The database host key is filled from the instance's host name; there is no separate
		// database host field.
		properties
				.setProperty(prefix + "DB_IP", instance == null ? "" : instance
						.getIpHostname());
		properties.setProperty(prefix + "DB_PORT",
				String.valueOf(instance.getDbPort()));
		properties.setProperty(prefix + "DB_NAME", instance == null ? ""
				: instance.getDbName());
		properties.setProperty(prefix + "DB_USERNAME", instance == null ? ""
				: instance.getDbUserName());
		// The database password is handled like the key-store password: it is transformed only for
		// MULTI_MASTER instances.
		properties.setProperty(
				prefix + "DB_PASSWORD",
				instance == null ? ""
						: this.reencryptPassword(instance.getDbPassword(),
								instance.getInstanceType()));
		// Nodes carry no HADR port in the file; primaries, standbys and LOCAL instances do.
		if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE
				.ordinal()) {
			properties.setProperty(prefix + "HADR_PORT",
					String.valueOf(instance.getHadrPort()));
		}
	}

	/**
	 * For MULTI_MASTER instances, the stored value is read as hex text, converted to bytes and
	 * decrypted with EncryptionManager. The result is read as UTF-8 and handed to the KEYSTORE
	 * password handler's operation1, whose result is returned. Any failure becomes 'Unable to
	 * decrypt password'. Other instance types are returned untouched, so the caller gets whatever
	 * form the store holds.
	 */
	private String reencryptPassword(String password, int instanceType)
			throws KLMException {
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
				.ordinal()) {
			try {
				byte[] pswd = EncryptionManager.getInstance().decrypt(
						TKLMUtil.hexStringToByteArray(password));

				PasswordHandler passHandler = PasswordHandlerFactory
						.getInstance().getPasswordHandler(
								PasswordHandlerType.KEYSTORE);
				password = passHandler.operation1(new String(pswd, "UTF-8"));
			} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
			}
		}

		return password;
	}

	/**
	 * Requires Config_List and returns the store's members for clusterName as is.
	 * isMultiMasterConfigured uses it as the last step of its check.
	 */
	@Override
	public List<KMTMultiMasterInstance> getInstancesForCluster(KLMUserSession user,
			String clusterName) throws KLMException {
		String methodName = "getInstancesForCluster(user, clusterName)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		debug.trace("server", CLASS_NAME, methodName, "clusterName = "
				+ clusterName);

		List<KMTMultiMasterInstance> multiMasterinstances = store
				.getInstancesForCluster(clusterName);
		debug.trace("server", CLASS_NAME, methodName,
				multiMasterinstances.toString());

		debug.entry("server", CLASS_NAME, methodName);
		return multiMasterinstances;
	}

	/**
	 * Launches the agent starter script from the agent folder, but only when port 60010 is free,
	 * and does not wait for the script. Returns 0 once the process is spawned, or -1 when the port
	 * is in use or spawning fails. Only a KLMException from resolving the scripts path is
	 * rethrown; other failures are traced.
	 */
	@Override
	public int startAgentService(KLMUserSession user) throws KLMException {
		debug.entry("server", CLASS_NAME, "startAgentService(user)");
		authService.checkPermission(user, KLMOperation.Config, null);

		boolean isAgentPortAvailable = false;
		String agentFolderFilePath = null;
		// A KLMException from the path lookup propagates. Any other error leaves the path null and
		// is only traced.
		try {
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (KLMException e) {
			throw e;
		} catch (Exception e1) {
			debug.trace("server", CLASS_NAME, "startAgentService(user)", e1);
		}

		int startStatus = -1;
		String commandStartAgent;
		try {

			isAgentPortAvailable = MultiMasterAgentUtil
					.isAgentPortAvailable(AGENT_DEFAULT_PORT);
			if (isAgentPortAvailable) {
				debug.trace("server", CLASS_NAME, "startAgentService(user)",
						"isAgentPortAvailable = " + isAgentPortAvailable);
				Runtime runTime = Runtime.getRuntime();

				// On Windows the .bat file is started through cmd /c start and found by way of the
				// working directory set below. Elsewhere sh runs the .sh file by its full path.
				// Both pass WAS_HOME as the script's argument.
				if (MultiMasterAgentUtil.isWindows()) {
					commandStartAgent = "cmd /c start "
							+ AGENT_STARTER_FILE_NAME + ".bat " + "\""
							+ WAS_HOME + "\"";
				} else {
					commandStartAgent = "sh "
							+ agentFolderFilePath
							+ "/agent/"
							+ AGENT_STARTER_FILE_NAME
							+ ".sh "
							+ WAS_HOME;
				}
				debug.trace("server", CLASS_NAME, "startAgentService(user)",
						"commandStartAgent = " + commandStartAgent);

				// exec returns as soon as the process starts, so a result of 0 means the script
				// was launched, not that the agent is running.
				runTime.exec(commandStartAgent, null, new File(
						agentFolderFilePath + "/agent"));
				startStatus = 0;
				debug.trace("server", CLASS_NAME, "startAgentService(user)",
						"Calling Agent Starter");

			}
		} catch (Exception e) {
			startStatus = -1;
			debug.trace("server", CLASS_NAME, "startAgentService(user)", e);
		}

		debug.exit("server", CLASS_NAME, "startAgentService(user)");
		return startStatus;
	}

	/**
	 * Runs the stop script and waits for it, returning the process exit value. It returns -1 when
	 * the script cannot be started or the wait fails; path lookup errors are only traced. On
	 * Windows the value is cmd's, and cmd returns once start has launched the batch file.
	 */
	@Override
	public int stopAgentService(KLMUserSession user) throws KLMException {

		debug.entry("server", CLASS_NAME, "stopAgentService(user)");
		authService.checkPermission(user, KLMOperation.Config, null);

		Process process = null;
		String agentFolderFilePath = null;
		try {
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (Exception e1) {
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", e1);
		}

		String commandStopAgent;
		int stopStatus = -1;
		try {
			debug.trace("server", CLASS_NAME, "stopAgentService(user)",
					"Stop Agent");
			Runtime runTime = Runtime.getRuntime();
			if (MultiMasterAgentUtil.isWindows()) {
				commandStopAgent = "cmd /c start " + STOP_AGENT_FILE_NAME
						+ ".bat " + "\"" + WAS_HOME + "\"";
			} else {
				commandStopAgent = "sh " + agentFolderFilePath + "/agent/"
						+ STOP_AGENT_FILE_NAME + ".sh " + WAS_HOME;
			}
			debug.trace("server", CLASS_NAME, "stopAgentService(user)",
					"commandStartAgent = " + commandStopAgent);

			process = runTime.exec(commandStopAgent, null, new File(
					agentFolderFilePath + "/agent"));
			// waitFor blocks the calling thread until the script process ends.
			stopStatus = process.waitFor();
			debug.trace("server", CLASS_NAME, "stopAgentService(user)",
					"Stopping Agent");
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "stopAgentService(user)", e);
		}

		debug.exit("server", CLASS_NAME, "stopAgentService(user)");
		return stopStatus;
	}

	/**
	 * Returns true only when this host's stored record is MULTI_MASTER, the node service lists at
	 * least two nodes, and every member of clusterName has status 5. With no members in the
	 * cluster the loop is skipped, so the result is true whenever the first two checks pass.
	 */
	@Override
	public boolean isMultiMasterConfigured(KLMUserSession user, String clusterName)
			throws KLMException {

		String methodName = "isMulitMasterConfigured(user, clusterName)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		KMTMultiMasterInstance myInstance = getMyNodeInstance();
		if (myInstance.getInstanceType() != KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
				.ordinal()) {
			return false;
		}

		// Nodes are counted across the whole node service, not per cluster; fewer than two ends
		// the check early with false.
		Collection<KMTMultiMasterInstance> instanceColls = nodeService
				.listNodes(user);
		if (instanceColls.size() < 2) {
			return false;
		}
		List<KMTMultiMasterInstance> instances = this
				.getInstancesForCluster(user, clusterName);
		for (KMTMultiMasterInstance instance : instances) {
			if (instance.getStatus() != 5) {
				debug.trace("server", CLASS_NAME, methodName, "return false");
				debug.exit("server", CLASS_NAME, methodName);
				return false;
			}
		}

		debug.trace("server", CLASS_NAME, methodName, "return true");
		debug.exit("server", CLASS_NAME, methodName);
		return true;
	}

	/**
	 * Records a planned cluster in the local store. The PRIMARY entry in instances updates this
	 * host's own record. Every other entry is fetched from its own server through
	 * getRemoteNodeInstance and marked MULTI_MASTER in clusterName with NOT_CONFIGURED status. The
	 * supplied WAS and key-server credentials are encrypted onto it before it is created or
	 * updated by instance id. Members written before a failure stay written.
	 */
	@Override
	public void populateNodeDetailsinPrimary(KLMUserSession user,
			String clusterName, List<KMTMultiMasterInstance> instances)
			throws KLMException {
		String methodName = "populateNodeDetailsinPrimary(user, clusterName, instances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
						.ordinal()) {
					// The local record is loaded by host name, not taken from the list entry; only
					// the HADR port is taken from the PRIMARY entry.
					KMTMultiMasterInstance myInstance = this.getMyNodeInstance();
					// A local record that is not yet MULTI_MASTER has its passwords passed through
					// MultimasterUtil.reencryptInstancePasswords before its type is switched to
					// MULTI_MASTER below.
					if (myInstance.getInstanceType() != KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
							.ordinal()) {
						MultimasterUtil.reencryptInstancePasswords( myInstance);
					}
					myInstance
							.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY
									.ordinal());
					// An incoming HADR port of -1 is replaced with 60020; any other value is
					// copied. Standbys follow the same rule below.
					if (instance.getHadrPort() == -1) {
						myInstance.setHadrPort(60020);
					} else {
						myInstance.setHadrPort(instance.getHadrPort());
					}
					myInstance
							.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
									.ordinal());
					myInstance.setClusterName(clusterName);
					myInstance
							.setStatus(KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED
									.ordinal());
					// Only this host's record is flagged as acting primary; no remote record gets
					// the flag here.
					myInstance.setActingPrimary(true);
					store.updateInstanceEntry(myInstance.getInstanceId(),
							myInstance);
				} else {
					KMTMultiMasterInstance nodeInstance = null;
					if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
							.ordinal()) {
						// The record is built from what the member's own server reports, not from
						// the request entry, which contributes only role, HADR port, priority and
						// credentials.
						nodeInstance = this.getRemoteNodeInstance(clusterName,
								instance);
						nodeInstance
								.setHadrType(KMTMultiMasterInstance.HADR_TYPE.STANDBY
										.ordinal());
						if (instance.getHadrPort() == -1) {
							nodeInstance
									.setHadrPort(60020);
						} else {
							nodeInstance.setHadrPort(instance.getHadrPort());
						}
						nodeInstance
								.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
										.ordinal());
						nodeInstance.setClusterName(clusterName);
						nodeInstance
								.setStatus(KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED
										.ordinal());
						// The standby priority index is kept from the caller's entry because the
						// remote answer is not used for it.
						nodeInstance
								.setStandbyPriorityIndex(instance
										.getStandbyPriorityIndex());

						nodeInstance.setWasUserName(instance.getWasUserName());
						// Passwords from the request are encrypted for the MULTI_MASTER type
						// before storage, matching the instance type set above.
						nodeInstance.setWasPassword(MultimasterUtil
								.encryptPassword(instance.getWasPassword(),
										KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
												.ordinal()));
						nodeInstance.setSklmUserName(instance.getSklmUserName());
						nodeInstance.setSklmPassword(MultimasterUtil
								.encryptPassword(instance.getSklmPassword(),
										KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
												.ordinal()));

						// The create-or-update decision is keyed on the instance id the remote
						// server reported, so running setup again for the same member updates its
						// record instead of duplicating it.
						if (store.lookupInstanceEntry(nodeInstance
								.getInstanceId()) == null) {
							store.createInstanceEntry(nodeInstance);
						} else {
							store.updateInstanceEntry(
									nodeInstance.getInstanceId(), nodeInstance);
						}
					} else {
						// Any role other than PRIMARY or STANDBY is stored as NODE, with no HADR
						// port or priority set.
						nodeInstance = this.getRemoteNodeInstance(clusterName,
								instance);

						nodeInstance
								.setHadrType(KMTMultiMasterInstance.HADR_TYPE.NODE
										.ordinal());
						nodeInstance
								.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
										.ordinal());
						nodeInstance.setClusterName(clusterName);
						nodeInstance
								.setStatus(KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED
										.ordinal());

						nodeInstance.setWasUserName(instance.getWasUserName());
						nodeInstance.setWasPassword(MultimasterUtil
								.encryptPassword(instance.getWasPassword(),
										KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
												.ordinal()));
						nodeInstance.setSklmUserName(instance.getSklmUserName());
						nodeInstance.setSklmPassword(MultimasterUtil
								.encryptPassword(instance.getSklmPassword(),
										KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
												.ordinal()));

						if (store.lookupInstanceEntry(nodeInstance
								.getInstanceId()) == null) {
							store.createInstanceEntry(nodeInstance);
						} else {
							store.updateInstanceEntry(
									nodeInstance.getInstanceId(), nodeInstance);
						}
					}
				}
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "populateNodeDetailsinPrimary",
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Permission-checked public form of the private host-name lookup below.
	 */
	@Override
	public KMTMultiMasterInstance getMyNodeInstance(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Config_List, null);
		return this.getMyNodeInstance();		
	}
	
	/**
	 * Looks up this host's record by the machine's host name and returns the store's answer as is.
	 * refreshInstanceStatus checks that answer for null; most other callers use it directly. An
	 * unresolvable local host becomes KLMException.
	 */
	private KMTMultiMasterInstance getMyNodeInstance() throws KLMException {
		String methodName = "getMyNodeInstance()";
		debug.entry("server", CLASS_NAME, methodName);

		KMTMultiMasterInstance myInstance = null;
		try {
			myInstance = store.getInstanceForIpHostName(InetAddress
					.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		}

		debug.exit("server", CLASS_NAME, methodName);
		return myInstance;
	}

	/**
	 * Relative REST paths on a member's HTTP port, combined with the member's host and port by
	 * RestServiceHelper.
	 */
	public static String AGENT_START_DB2_SCHEDULERS_URL = "SKLM/rest/v1/ckms/servermanagement/startDB2andSchedulers";
	public static String AGENT_STOP_DB2_SCHEDULERS_URL = "SKLM/rest/v1/ckms/servermanagement/stopDB2ResourcesAndScheduler";
	public static String AGENT_RESTART_SERVERS_URL = "SKLM/rest/v1/ckms/servermanagement/restartServer";
	public static String AGENT_START_REST_URL = "SKLM/rest/v1/ckms/multimaster/startagent";
	public static String AGENT_STOP_REST_URL = "SKLM/rest/v1/ckms/multimaster/stopagent";
	public static String AGENT_UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/ckms/multimaster/configuration/updateagentproperties";
	public static String IMPORT_CONFLICTS_REST_URL = "SKLM/rest/v1/ckms/changeSet/importConflicts";
	public static String MERGE_CS_RECORDS_REST_URL = "SKLM/rest/v1/ckms/changeSet/mergeChangeSetRecords";
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";
	/**
	 * Config key holding this host's agent port as text. Callers parse it with Integer.parseInt,
	 * so a missing or non-numeric value ends in an exception.
	 */
	public static final String AGENT_PORT = "AgentListener.ssl.port";
	/**
	 * Config key whose value updateSKLMConfigForServerCert pushes to other members and
	 * removeServerCertFromSKLMConfig deletes from them.
	 */
	static final String SSL_CERT = "config.keystore.ssl.certalias";

	/**
	 * Calls a member's REST service with the member's stored key-server user and password and
	 * returns the response's code field as an int. Callers treat only 0 as success. A response
	 * that is not a JSON object or has no numeric code fails with a cast or number-format
	 * exception, which callers wrap.
	 */
	private int executeServiceForInstance(KMTMultiMasterInstance instance,
			String restServiceURL, JSONArtifact input, String restMethod)
			throws Exception {
		JSONObject jsonObj = (JSONObject) RestServiceHelper
				.executeRESTServiceWithLogin(instance.getIpHostname(),
						instance.getHttpPort(), restServiceURL, restMethod,
						input, instance.getSklmUserName(),
						instance.getSklmPassword());
		String code = (String) jsonObj.get("code");
		return Integer.parseInt(code);
	}

	/**
	 * Shorthand for a POST without a body.
	 */
	private int executeServiceForInstance(KMTMultiMasterInstance instance,
			String restServiceURL) throws Exception {
		return executeServiceForInstance(instance, restServiceURL, null, "POST");
	}

	/**
	 * Same contract as executeServiceForInstance, but goes through
	 * RestServiceHelper.executeRESTServiceWithoutLogout; restartServers uses it for the remote
	 * restart call.
	 */
	private int executeServiceForInstanceWithoutLogut(
			KMTMultiMasterInstance instance, String restServiceURL,
			JSONArtifact input, String restMethod) throws Exception {
		JSONObject jsonObj = (JSONObject) RestServiceHelper
				.executeRESTServiceWithoutLogout(instance.getIpHostname(),
						instance.getHttpPort(), restServiceURL, restMethod,
						input, instance.getSklmUserName(),
						instance.getSklmPassword());
		String code = (String) jsonObj.get("code");
		return Integer.parseInt(code);
	}

	/**
	 * Shorthand for a POST without a body through the without-logout path.
	 */
	private int executeServiceForInstanceWithoutLogut(
			KMTMultiMasterInstance instance, String restServiceURL)
			throws Exception {
		return executeServiceForInstanceWithoutLogut(instance, restServiceURL,
				null, "POST");
	}

	/**
	 * Public wrapper: keeps a KLMException as is and wraps any other failure from the remote
	 * fetch.
	 */
	@Override
	public KMTMultiMasterInstance getRemoteNodeInstance(KLMUserSession user,
			String clusterName, KMTMultiMasterInstance instance)
			throws KLMException {

		String methodName = "getRemoteNodeInstance(user, clusterName, instance)";
		debug.entry("server", CLASS_NAME, methodName);

		try {
			KMTMultiMasterInstance nodeInstance = this.getRemoteNodeInstance(
					clusterName, instance);
			debug.exit("server", CLASS_NAME, methodName);
			return nodeInstance;
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
	}

	/**
	 * GETs the member's own node list in its reencrypted form, logging in with the member's
	 * credentials. More than two elements raises CTGKM3004E with the member's host. Otherwise the
	 * element at index 1 is converted to a record, marked MULTI_MASTER and assigned to
	 * clusterName.
	 */
	@SuppressWarnings("unchecked")
	private KMTMultiMasterInstance getRemoteNodeInstance(String clusterName,
			KMTMultiMasterInstance instance) throws Exception {
		JSONArray arrObj = (JSONArray) RestServiceHelper
				.executeRESTServiceWithLogin(instance.getIpHostname(),
						instance.getHttpPort(),
						"SKLM/rest/v1/ckms/nodes/reencrypted", "GET",
						null, instance.getSklmUserName(),
						instance.getSklmPassword());
		if (arrObj.size() > 2) {
			throw new KLMException("CTGKM3004E", new Object[] { instance
					.getIpHostname() });
		}
		JSONObject jsonInsance = (JSONObject) arrObj.get(1);
		KMTMultiMasterInstance nodeInstance = MultimasterUtil
				.convertJSONInstanceToMultiMasterInstance(jsonInsance);
		nodeInstance
				.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
						.ordinal());
		nodeInstance.setClusterName(clusterName);
		return nodeInstance;
	}

	/**
	 * POSTs the start-agent call to each member in list order and stops at the first non-zero code
	 * with CTGKM2984E for that host. Members earlier in the list have already been asked to start.
	 */
	@Override
	public void startAgentServices(KLMUserSession user,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "startAgentServices(user, instances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			for (KMTMultiMasterInstance instance : instances) {
				int code = this.executeServiceForInstance(instance,
						AGENT_START_REST_URL);
				if (code != 0) {
					throw new KLMException(resource.getFormattedString(
							"CTGKM2984E",
							new Object[] { instance.getIpHostname() }));
				}
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Mirrors startAgentServices with the stop call; the first non-zero code aborts the rest and
	 * names the failing member.
	 */
	@Override
	public void stopAgentServices(KLMUserSession user,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "stopAgentServices(user, instances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName,
						"Stopping AgentService at " + instance);
				int code = this.executeServiceForInstance(instance,
						AGENT_STOP_REST_URL);
				debug.trace("server", CLASS_NAME, methodName, "return Code = "
						+ code);
				if (code != 0) {
					throw new KLMException("Failed to stop the Agent on Instance-"
							+ instance);
				}
			}

		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Sends the full node list from the node service, as one JSON array, to each given member's
	 * update-agent-properties service. Every member receives the same array, and the first
	 * non-zero code aborts the remaining calls.
	 */
	@Override
	public void reconfigureAllAgents(KLMUserSession user,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "reconfigureAllAgents(user, instances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		Collection<KMTMultiMasterInstance> nodeInstances = nodeService
				.listNodes(user);
		// Built once before the loop, so a member added to the node service during the loop is not
		// included.
		JSONArray jsonNodeInstances = MultimasterUtil
				.getJSONMuliMasterInstanceArray(new ArrayList<KMTMultiMasterInstance>(
						nodeInstances));
		try {
			debug.trace("server", CLASS_NAME, methodName,
					"jsonNodeInstances="
							+ jsonNodeInstances.serialize(true));
			for (KMTMultiMasterInstance instance : instances) {
				int code = this.executeServiceForInstance(instance,
						AGENT_UPDATE_PROPERTIES_REST_URL, jsonNodeInstances,
						"POST");
				if (code != 0) {
					throw new KLMException("Reconfigure Agents failed-"
							+ instance);
				}
			}

		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * PUTs multimasterSetupState=state into each member's config properties. The REST responses
	 * are not inspected, so only exceptions from the call stop the loop; those, including
	 * KLMException, are wrapped in a new KLMException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setMultiMasterProgress(KLMUserSession user,
			List<KMTMultiMasterInstance> instances, String state)
			throws KLMException {

		String methodName = "setMultiMasterProgress(user, instances, state)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				JSONObject input = new JSONObject();
				input.put("multimasterSetupState", state);

				debug.trace("server", CLASS_NAME, methodName, "instance="
						+ instance);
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
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Same pattern as setMultiMasterProgress, but it sets the debug property on each member.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setDebugStateOnInstances(KLMUserSession user,
			List<KMTMultiMasterInstance> instances, String state)
			throws KLMException {

		String methodName = "enableDebugonInstances(user, instances, state)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : instances) {
				JSONObject input = new JSONObject();
				input.put("debug", state);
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
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Maps each requested instance to the stored record with the same instance id and copies the
	 * caller's key-server and WAS passwords onto that record. The records are returned in request
	 * order. Requests with no stored match are dropped, so the result can be shorter than the
	 * input. The passwords are set on the objects the store returned.
	 */
	@Override
	public List<KMTMultiMasterInstance> getPopulatedInstances(KLMUserSession user,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "getPopulatedInstances(user, instances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		List<KMTMultiMasterInstance> allInstances = (List<KMTMultiMasterInstance>) store.getAllInstanceEntries();
		List<KMTMultiMasterInstance> populatedInstances = new ArrayList<KMTMultiMasterInstance>();
		try {
			// Indexed by instance id; if the store holds duplicate ids, the last one read wins.
			Map<String, KMTMultiMasterInstance> instanceMap = new HashMap<String, KMTMultiMasterInstance>();
			for (KMTMultiMasterInstance instance : allInstances) {
				instanceMap.put(instance.getInstanceId(), instance);
			}
			debug.trace("server", CLASS_NAME, methodName, "instanceMap="
					+ instanceMap);
			for (KMTMultiMasterInstance instance : instances) {				
				KMTMultiMasterInstance populatedInstance = instanceMap.get(instance
						.getInstanceId());
				debug.trace(
						"server",
						CLASS_NAME,
						methodName,
						"instance.getIpHostname()=" + instance.getIpHostname()
								+ ", populatedInstance=" + populatedInstance);
				if (populatedInstance != null) {
					populatedInstance.setSklmPassword(instance.getSklmPassword());
					populatedInstance.setWasPassword(instance.getWasPassword());
					populatedInstances.add(populatedInstance);
				}
			}

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName, populatedInstances);
		return populatedInstances;
	}
	
	/**
	 * Sends the primary and standby details to this host's agent as request type 14. Standbys
	 * become STANDBY_i_ key groups from 0 with host, HADR port, database name, agent port, DB port
	 * and user. Each group also gets IS_NEW, which is true when its host appears in
	 * newStandbyInstances. A non-zero agent status becomes an AgentException, which is then
	 * wrapped in KLMException.
	 */
	@Override
	public void setupHADR(KLMUserSession user, KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances,
			List<KMTMultiMasterInstance> newStandbyInstances)
			throws KLMException {
		String methodName = "setupHADR(user, primaryInstance, standbyInstances, newStandbyInstances)";
		debug.entry("server", CLASS_NAME, methodName, new Object[] {
				primaryInstance, standbyInstances, newStandbyInstances });

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(14);

		// Keyed by host name, keeping the first entry for each host; only the keys matter, because
		// they serve the IS_NEW test.
		Map<String, KMTMultiMasterInstance> newStandbyInstanceMap = new HashMap<String, KMTMultiMasterInstance>();
		if (newStandbyInstances != null) {
			for (KMTMultiMasterInstance instance : newStandbyInstances) {
				if (newStandbyInstanceMap.get(instance.getIpHostname()) == null) {
					newStandbyInstanceMap.put(instance.getIpHostname(),
							instance);
				}
			}
		}
		Properties properties = new Properties();
		int standbyIndex = 0;

		if (standbyInstances != null) {
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "IP_HOSTNAME",
						standbyInstance.getIpHostname());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "HADR_PORT", ""
						+ standbyInstance.getHadrPort());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "DB_NAME",
						standbyInstance.getDbName());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "AGENT_PORT", ""
						+ standbyInstance.getAgentPort());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "DB_PORT", ""
						+ standbyInstance.getDbPort());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "DB_USERNAME",
						standbyInstance.getDbUserName());
				// For example, standbys [b, c] with new standbys [c] give STANDBY_0_IS_NEW=false,
				// STANDBY_1_IS_NEW=true and STANDBY_COUNT=2.
				properties.put(
						PREFIX_STANDBY + "_" + standbyIndex + "_"
								+ "IS_NEW",
						""
								+ (newStandbyInstanceMap
										.containsKey(standbyInstance
												.getIpHostname())));
				standbyIndex += 1;
			}
		}

		// STANDBY_COUNT equals the number of standby groups written; primary keys use fixed
		// PRIMARY_ names without an index.
		properties.put("STANDBY_COUNT", ""
				+ standbyIndex);
		properties.put("PRIMARY_IP_HOSTNAME", primaryInstance.getIpHostname());
		properties.put("PRIMARY_HADR_PORT", "" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_DB_NAME", primaryInstance.getDbName());
		properties
				.put("PRIMARY_AGENT_PORT", "" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_DB_PORT", "" + primaryInstance.getDbPort());
		properties.put("PRIMARY_DB_USERNAME",
				primaryInstance.getDbUserName());
		agentServiceParameters.setParams(properties);
		debug.trace("server", CLASS_NAME, methodName, "properties="
				+ properties);
		debug.trace("server", CLASS_NAME, methodName,
				"agentServiceParameters=" + agentServiceParameters);
		try {
			// The request goes to this host's own agent at its stored host name and agent port,
			// using the client socket factory from AgentServiceUtil.
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(self.getIpHostname(),
							self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
			this.validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}
	
	
	/**
	 * Turns any non-zero agent status into an AgentException carrying the agent's message.
	 */
	private void validateResponse(AgentServiceResponseParameters response)
			throws AgentException {
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * Sends data source settings to this host's agent as request type 15. dbName and the primary
	 * host and DB port come from the PRIMARY member; alternate hosts and ports come from STANDBY
	 * members in list order, joined with commas. NODE_i_ host and agent-port keys come from
	 * updateInstances, with NODE_COUNT. For example, standbys b on 50001 and c on 50002 give
	 * alternateServerName=b,c and alternatePortNumber=50001,50002.
	 */
	@Override
	public void updateWASCfg(KLMUserSession user,
			List<KMTMultiMasterInstance> allInstances,
			List<KMTMultiMasterInstance> updateInstances) throws KLMException {
		String methodName = "updateWASCfg(user, allInstances, updateInstances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);

		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
		KMTMultiMasterInstance primaryInstance = null;

		for (KMTMultiMasterInstance instance : allInstances) {
			if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
					.ordinal()) {
				standbyInstances.add(instance);
				debug.trace("server", CLASS_NAME, methodName,
						KMTMultiMasterInstance.HADR_TYPE.STANDBY + ": "
								+ instance.getIpHostname());
			}
			// If allInstances holds several PRIMARY entries, the last one in the list is used.
			if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
					.ordinal()) {
				primaryInstance = instance;
				debug.trace("server", CLASS_NAME, methodName,
						KMTMultiMasterInstance.HADR_TYPE.PRIMARY + ": "
								+ instance.getIpHostname());
			}
		}

		String dbName = primaryInstance.getDbName();
		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";

		// A separator is added only between entries, so there is no trailing comma; with no
		// standbys both strings stay empty.
		int numberOfStandbys = standbyInstances.size();
		for (int i = 0; i < numberOfStandbys; i++) {
			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			if (i < numberOfStandbys - 1) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if (i < numberOfStandbys - 1) {
				alternatePortNumber += ",";
			}
		}

		String logInstances = "primaryDbServerName: " + primaryDbServerName
				+ ", primaryDbportNumber: " + primaryDbportNumber
				+ ", alternateServerName: " + alternateServerName
				+ ", alternatePortNumber: " + alternatePortNumber;
		debug.trace("server", CLASS_NAME, methodName, "logInstances: "
				+ logInstances);

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty(
				"primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber",
				primaryDbportNumber);
		wasDatasourceProperties.setProperty(
				"alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber",
				alternatePortNumber);

		// Node keys count from 0; a null updateInstances gives NODE_COUNT=0.
		int nodeIndex = 0;
		if (updateInstances != null) {
			for (KMTMultiMasterInstance nodeInstance : updateInstances) {
				wasDatasourceProperties.put(PREFIX_NODE + "_" + nodeIndex + "_"
						+ "IP_HOSTNAME",
						nodeInstance.getIpHostname());
				wasDatasourceProperties.put(PREFIX_NODE + "_" + nodeIndex + "_"
						+ "AGENT_PORT", ""
						+ nodeInstance.getAgentPort());
				nodeIndex += 1;
			}
		}
		wasDatasourceProperties.put("NODE_COUNT", ""
				+ nodeIndex);
		agentServiceParameters.setParams(wasDatasourceProperties);

		try {
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(self.getIpHostname(),
							self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
			this.validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * POSTs the stop-database-resources-and-schedulers call to each listed member and halts at the
	 * first non-zero code, naming that member.
	 */
	@Override
	public void stopDB2ResourcesAndSchedulers(KLMUserSession user,
			List<KMTMultiMasterInstance> standbyInstances) throws KLMException {
		String methodName = "stopDB2ResourcesAndSchedulers(user, instances)";
		debug.entry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			for (KMTMultiMasterInstance instance : standbyInstances) {
				debug.trace("server", CLASS_NAME, methodName, "instance="
						+ instance);
				int code = this.executeServiceForInstance(instance,
						AGENT_STOP_DB2_SCHEDULERS_URL);
				if (code != 0) {
					throw new KLMException(
							"Failed to stop db2 resources on Instance-"
									+ instance);
				}
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);

	}

	/**
	 * Counterpart of stopDB2ResourcesAndSchedulers with the start call; members before a failing
	 * one have already been started.
	 */
	@Override
	public void startDB2ResourcesAndSchedulers(KLMUserSession user,
			List<KMTMultiMasterInstance> standbyInstances) throws KLMException {
		String methodName = "startDB2ResourcesAndSchedulers(user, instances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			for (KMTMultiMasterInstance instance : standbyInstances) {
				debug.trace("server", CLASS_NAME, methodName, "instance="
						+ instance);
				int code = this.executeServiceForInstance(instance,
						AGENT_START_DB2_SCHEDULERS_URL);
				if (code != 0) {
					throw new KLMException(
							"Failed to start db2 resources on Instance-"
									+ instance);
				}
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Asks every non-primary member to restart through the without-logout REST call. If the list
	 * had a PRIMARY entry, this server is then restarted on a background thread. The PRIMARY entry
	 * is never called remotely, and the local restart starts only after every other member
	 * returned 0. Any exception, including the KLMException for a non-zero code, is wrapped in a
	 * new KLMException.
	 */
	@Override
	public void restartServers(KLMUserSession user,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "restartServers(user, instances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			KMTMultiMasterInstance primaryInstance = null;
			for (KMTMultiMasterInstance instance : instances) {
				debug.trace("server", CLASS_NAME, methodName, "instance="
						+ instance);
				int code = -1;
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
						.ordinal()) {
					primaryInstance = instance;
					code = 0;
				} else {
					code = this.executeServiceForInstanceWithoutLogut(instance,
							AGENT_RESTART_SERVERS_URL);
				}
				if (code != 0) {
					throw new KLMException(
							"Failed to restart the server on Instance-"
									+ instance);
				}
			}

			if (primaryInstance != null) {

				// The restart runs on its own thread after a ten-second delay, so this method
				// returns before the server goes down.
				RestartThread restartThread = new RestartThread();
				restartThread.start();
			}

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Points the data source at targetInstance alone. Both the primary and the alternate host and
	 * port are the target's. A single NODE_0_ group with the target's host and agent port is sent
	 * with NODE_COUNT=1, as request type 15 to this host's agent. A non-zero status gives
	 * 'UpdateWASCfgForLocalDB failed'.
	 */
	@Override
	public void updateWASCfgForLocalDB(KLMUserSession user,
			KMTMultiMasterInstance targetInstance) throws KLMException {
		String methodName = "updateWASCfgForLocalDB(user, targetInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);

		String dbName = targetInstance.getDbName();
		String primaryDbServerName = targetInstance.getIpHostname();
		String primaryDbportNumber = "" + targetInstance.getDbPort();

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty(
				"primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber",
				primaryDbportNumber);
		// The alternate server repeats the primary, so no other host is listed as an alternate.
		wasDatasourceProperties.setProperty(
				"alternateServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber",
				primaryDbportNumber);

		int nodeIndex = 0;
		wasDatasourceProperties.put(PREFIX_NODE + "_" + nodeIndex + "_"
				+ "IP_HOSTNAME",
				targetInstance.getIpHostname());
		wasDatasourceProperties.put(PREFIX_NODE + "_" + nodeIndex + "_"
				+ "AGENT_PORT", ""
				+ targetInstance.getAgentPort());
		wasDatasourceProperties.put("NODE_COUNT", ""
				+ (nodeIndex + 1));

		agentServiceParameters.setParams(wasDatasourceProperties);

		try {
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(self.getIpHostname(),
							self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
			if (response.getStatus() != 0) {
				throw new KLMException("UpdateWASCfgForLocalDB failed");
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Merges two files. VERSION, STATUS and, when present, LAST_AVAILABLE_TIME come from the agent
	 * status file; SERVICE, SELF_IP_HOSTNAME and SELF_AGENT_PORT come from the starter properties
	 * file. All keys except the last-available time are expected to be present, since setProperty
	 * rejects a null value. A read failure becomes KLMException.
	 */
	@Override
	public Properties getAgentStatus(KLMUserSession user) throws KLMException {
		String methodName = "getAgentStatus(user)";
		debug.entry("server", CLASS_NAME, methodName);

		String agentStatusFileName = "";
		String agentPropertyFileName = "";
		Properties statusProperties = new Properties();
		Properties properties = new Properties();
		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			agentStatusFileName = MultiMasterAgentUtil.getAgentScriptsFilePath()
					+ AGENT_STATUS_FILE_NAME;
			agentPropertyFileName = MultiMasterAgentUtil.getAgentScriptsFilePath()
					+ AGENT_STARTER_PROPERTIES_FILE_NAME;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e);
		}

		try {
			FileInputStream fis = new FileInputStream(agentStatusFileName);
			statusProperties.load(fis);
			properties.setProperty(LABEL_AGENT_VERSION,
					statusProperties.getProperty(LABEL_AGENT_VERSION));
			properties.setProperty(LABEL_AGENT_STATUS,
					statusProperties.getProperty(LABEL_AGENT_STATUS));
			// LAST_AVAILABLE_TIME is the only key copied conditionally; without it the result
			// simply lacks that key.
			if (statusProperties.getProperty(LABEL_AGENT_LAST_AVAILABLE_TIME) != null) {
				properties.setProperty(LABEL_AGENT_LAST_AVAILABLE_TIME,
						statusProperties
								.getProperty(LABEL_AGENT_LAST_AVAILABLE_TIME));
			}

			// The same Properties object loads the second file, so the starter file's keys are
			// added on top of the status file's.
			fis = new FileInputStream(agentPropertyFileName);
			statusProperties.load(fis);
			properties.setProperty(LABEL_SERVICES,
					statusProperties.getProperty(LABEL_SERVICES));
			properties.setProperty(LABEL_IP,
					statusProperties.getProperty(LABEL_IP));
			properties.setProperty(LABEL_PORT,
					statusProperties.getProperty(LABEL_PORT));
			debug.trace("Agent", CLASS_NAME, methodName, properties.values()
					.toString());
		} catch (IOException e) {
			debug.trace("Agent", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		}
		return properties;
	}

	/**
	 * Sends request type 20 to this host's agent with the target's host and agent port and
	 * agentRequestId 17. refreshInstanceStatus, unsetDb2HadrConfigurations, getClusterInfo and
	 * restoreInitialBackup follow the same pattern with their own ids. A non-zero status gives
	 * 'RollforwardEndOfLogs failed'.
	 */
	@Override
	public void rollforwardEndOfLogs(KLMUserSession user,
			KMTMultiMasterInstance targetInstance) throws KLMException {
		String methodName = "rollforwardEndOfLogs(user, targetInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);

		try {
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			Properties props = new Properties();
			props.setProperty("ipHostname", targetInstance.getIpHostname());
			props.setProperty("port",
					String.valueOf(targetInstance.getAgentPort()));
			props.setProperty("agentRequestId",
					String.valueOf(17));
			agentServiceParameters.setParams(props);

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(self.getIpHostname(),
							self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
			if (response.getStatus() != 0) {
				throw new KLMException("RollforwardEndOfLogs failed");
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Builds the same STANDBY_i_ and PRIMARY_ keys as setupHADR, but without IS_NEW, and sends
	 * them to this host's agent as request type 19. A non-zero status gives 'Reset DB HADR
	 * Configuration failed'.
	 */
	@Override
	public void resetDBHADRConfiguration(KLMUserSession user,
			KMTMultiMasterInstance primaryInstance,
			List<KMTMultiMasterInstance> standbyInstances) throws KLMException {
		String methodName = "resetDBHADRConfiguration(user, targetInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(19);

		AgentServiceResponseParameters response = null;
		Properties properties = new Properties();
		int standbyIndex = 0;

		if (standbyInstances != null) {
			for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "IP_HOSTNAME",
						standbyInstance.getIpHostname());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "HADR_PORT", ""
						+ standbyInstance.getHadrPort());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "DB_NAME",
						standbyInstance.getDbName());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "AGENT_PORT", ""
						+ standbyInstance.getAgentPort());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "DB_PORT", ""
						+ standbyInstance.getDbPort());
				properties.put(PREFIX_STANDBY + "_" + standbyIndex + "_"
						+ "DB_USERNAME",
						standbyInstance.getDbUserName());
				standbyIndex += 1;
			}
		}

		properties.put("STANDBY_COUNT", ""
				+ standbyIndex);
		properties.put("PRIMARY_IP_HOSTNAME", primaryInstance.getIpHostname());
		properties.put("PRIMARY_HADR_PORT", "" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_DB_NAME", primaryInstance.getDbName());
		properties
				.put("PRIMARY_AGENT_PORT", "" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_DB_PORT", "" + primaryInstance.getDbPort());
		properties.put("PRIMARY_DB_USERNAME",
				primaryInstance.getDbUserName());
		agentServiceParameters.setParams(properties);

		try {
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			response = SKLMAgentServiceUtil.executeAgentService(
					self.getIpHostname(), self.getAgentPort(),
					agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
			if (response.getStatus() != 0) {
				throw new KLMException("Reset DB HADR Configuration failed");
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * No permission check; returns the store's record for the given host name as is.
	 */
	@Override
	public KMTMultiMasterInstance lookupForHostname(KLMUserSession user,
			String hostname) throws KLMException {
		final String METHOD_NAME = "lookupForHostname(user, hostname)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		KMTMultiMasterInstance instance = store
				.getInstanceForIpHostName(hostname);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "instance("
				+ instance + ") found for hostname " + hostname);
		debug.exit("server", CLASS_NAME, METHOD_NAME);

		return instance;
	}

	/**
	 * Sends request type 16 straight to the agent at hostname and agentPort, not through this
	 * host's agent. Returns true only for a non-null response with status 0. A transport or
	 * socket-factory failure throws KLMException instead of returning false.
	 */
	@Override
	public boolean takeoverHADRService(KLMUserSession user, String hostname,
			int agentPort) throws KLMException {
		boolean retVal = false;
		String methodName = "takeoverHADRService(user, targetInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(16);

		try {
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(hostname, agentPort,
							agentServiceParameters, sf);
			if (response != null) {
				if (response.getStatus() == 0) {
					retVal = true;
					debug.trace("server", CLASS_NAME, methodName,
							"Takeover done by : " + hostname + " successfully.");
				} else {
					retVal = false;
					debug.trace("server", CLASS_NAME, methodName,
							"Takeover by : " + hostname + " failed.");
				}
			} else {
				retVal = false;
				debug.trace("server", CLASS_NAME, methodName,
						"Takeover by : " + hostname + " failed.");
			}
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		return retVal;
	}

	/**
	 * Runs two requests through this host's agent for the member at hostname: agentRequestId 1,
	 * whose status is only logged, then agentRequestId 2, whose status is returned. The member's
	 * agent port comes from its stored record. An unknown local host raises CTGKM2991E and an
	 * unknown hostname raises CTGKM2990E, both before anything is sent.
	 */
	@Override
	public int refreshInstanceStatus(KLMUserSession user, String hostname)
			throws KLMException {
		String methodName = "refreshInstanceStatus(user, hostname)";
		debug.entry("server", CLASS_NAME, methodName);

		int retVal = -1;
		int agentPort = AGENT_DEFAULT_PORT;
		authService.checkPermission(user, KLMOperation.Config_List, null);

		KMTMultiMasterInstance thisInstance = this.getMyNodeInstance();
		if (thisInstance == null) {
			debug.trace("server", CLASS_NAME, methodName,
					"Error fetching present instance.");
			throw new KLMException(resource.getString("CTGKM2991E"));
		}

		String thisInstanceIpHostname = thisInstance.getIpHostname();
		int thisInstanceAgentPort = thisInstance.getAgentPort();

		// get the port of the node to be refreshed
		KMTMultiMasterInstance instance = store
				.getInstanceForIpHostName(hostname);
		// Once the member is found, the default 60010 is replaced by its stored agent port.
		if (instance != null) {
			agentPort = instance.getAgentPort();

			Properties props = new Properties();
			props.setProperty("ipHostname", hostname);
			props.setProperty("port", String.valueOf(agentPort));
			props.setProperty("agentRequestId",
					String.valueOf(1));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters
					.setType(20);
			agentServiceParameters.setParams(props);

			try {
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil
						.executeAgentService(thisInstanceIpHostname,
								thisInstanceAgentPort, agentServiceParameters,
								sf);
				debug.trace("server", CLASS_NAME, methodName,
						"Port Monitoring Service ran, exit status = "
								+ response.getStatus());

				// The same props and request object are reused; only agentRequestId changes
				// between the two calls.
				props.setProperty("agentRequestId",
						String.valueOf(2));
				agentServiceParameters.setParams(props);

				response = SKLMAgentServiceUtil.executeAgentService(
						thisInstanceIpHostname, thisInstanceAgentPort,
						agentServiceParameters, sf);
				retVal = response.getStatus();
				debug.trace("server", CLASS_NAME, methodName,
						"Agent Monitoring Service ran, exit status = "
								+ response.getStatus());
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, methodName, e);
				throw new KLMException(e);
			}

		} else {
			debug.trace("server", CLASS_NAME, methodName,
					"Error fetching instance for IP/Hostname : " + hostname);
			throw new KLMException(resource.getFormattedString("CTGKM2990E",
					new Object[] { hostname }));
		}

		debug.exit("server", CLASS_NAME, methodName);
		return retVal;
	}

	/**
	 * Overload that takes the primary and standbys directly. It adds at most one NODE_0_ group,
	 * for toUpdateInstance, so NODE_COUNT is 0 or 1. The payload is otherwise the same request
	 * type 15 as the list-based version.
	 */
	@Override
	public void updateWASCfg(KLMUserSession user, KMTMultiMasterInstance primaryInstance, 
			List<KMTMultiMasterInstance> standbyInstances,
			KMTMultiMasterInstance toUpdateInstance) throws KLMException {
		String methodName = "updateWASCfg(user, primaryInstance, standbyInstances,toUpdateInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters
				.setType(15);

		String dbName = primaryInstance.getDbName();
		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";

		int numberOfStandbys = standbyInstances.size();
		for (int i = 0; i < numberOfStandbys; i++) {
			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			if (i < numberOfStandbys - 1) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if (i < numberOfStandbys - 1) {
				alternatePortNumber += ",";
			}
		}

		String logInstances = "primaryDbServerName: " + primaryDbServerName
				+ ", primaryDbportNumber: " + primaryDbportNumber
				+ ", alternateServerName: " + alternateServerName
				+ ", alternatePortNumber: " + alternatePortNumber;
		debug.trace("server", CLASS_NAME, methodName, "logInstances: "
				+ logInstances);

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty(
				"primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber",
				primaryDbportNumber);
		wasDatasourceProperties.setProperty(
				"alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber",
				alternatePortNumber);

		int nodeIndex = 0;
		if (toUpdateInstance != null) {
			wasDatasourceProperties.put(PREFIX_NODE + "_" + nodeIndex + "_"
					+ "IP_HOSTNAME",
					toUpdateInstance.getIpHostname());
			wasDatasourceProperties.put(PREFIX_NODE + "_" + nodeIndex + "_"
					+ "AGENT_PORT", ""
					+ toUpdateInstance.getAgentPort());
			nodeIndex += 1;
		}

		wasDatasourceProperties.put("NODE_COUNT", ""
				+ nodeIndex);
		agentServiceParameters.setParams(wasDatasourceProperties);

		try {
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(self.getIpHostname(),
							self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
			this.validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Publishes the cluster layout to each member in updateInstances by a PUT to its config
	 * properties. The payload holds the member's own role name, the primary as host:agentPort, and
	 * comma-joined host:agentPort lists of standbys and nodes; an empty list is left out. Example:
	 * primary a:60010, standbys b:60010 and c:60010, and no nodes give multimasterPrimary=a:60010
	 * and multimasterStandbys=b:60010,c:60010, with no multimasterNodes key.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setMultiMasterDetailsinConfig(KLMUserSession user,
			List<KMTMultiMasterInstance> allPopulatedInstances,
			List<KMTMultiMasterInstance> updateInstances) throws KLMException {
		String methodName = "setMultiMasterDetailsinConfig(user, allPopulatedInstances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;
			List<KMTMultiMasterInstance> nodeInstances = new ArrayList<KMTMultiMasterInstance>();

			for (KMTMultiMasterInstance instance : allPopulatedInstances) {
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
						.ordinal()) {
					standbyInstances.add(instance);
					debug.trace("server", CLASS_NAME, methodName,
							KMTMultiMasterInstance.HADR_TYPE.STANDBY + ": "
									+ instance.getIpHostname());
				}
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
						.ordinal()) {
					primaryInstance = instance;
					debug.trace("server", CLASS_NAME, methodName,
							KMTMultiMasterInstance.HADR_TYPE.PRIMARY + ": "
									+ instance.getIpHostname());
				}
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE
						.ordinal()) {
					nodeInstances.add(instance);
					debug.trace("server", CLASS_NAME, methodName,
							KMTMultiMasterInstance.HADR_TYPE.NODE + ": "
									+ instance.getIpHostname());
				}
			}
			debug.trace("server", CLASS_NAME, methodName, "primaryInstance="
					+ primaryInstance);
			debug.trace("server", CLASS_NAME, methodName, "standbyInstances="
					+ standbyInstances);
			debug.trace("server", CLASS_NAME, methodName, "nodeInstances="
					+ nodeInstances);

			// Left null when there are no standbys; the null is what keeps multimasterStandbys out
			// of the payload below.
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
				// The role name comes from HADR_TYPE.getHADR_TYPE applied to the member's numeric
				// type, so each member gets its own role while the lists are shared.
				String myMultiMasterRole = KMTMultiMasterInstance.HADR_TYPE
						.getHADR_TYPE(instance.getHadrType()).name();
				input.put("multimasterRole", myMultiMasterRole);
				input.put("multimasterPrimary", primaryInstance.getIpHostname()
						+ ":" + primaryInstance.getAgentPort());
				if (standbySb != null) {
					input.put("multimasterStandbys", standbySb.toString());
				}

				if (nodeSb != null) {
					input.put("multimasterNodes", nodeSb.toString());
				}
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
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Sends request type 20 with agentRequestId 27 to this host's agent. It carries the target's
	 * host and agent port for routing plus the target's own SELF_ host, HADR port, database name,
	 * agent port and DB port. A non-zero status gives 'Unset HADR Configuration failed'.
	 */
	@Override
	public void unsetDb2HadrConfigurations(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {
		String methodName = "unsetDb2HadrConfigurations(user, targetInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);

		try {

			KMTMultiMasterInstance self = this.getMyNodeInstance();
			Properties props = new Properties();
			props.put("ipHostname", instance.getIpHostname());
			props.put("port", String.valueOf(instance.getAgentPort()));
			props.put("agentRequestId",
					String.valueOf(27));


			// The SELF_ keys repeat values of the same target instance, not of this host.
			props.put(PREFIX_SELF + "_" + "IP_HOSTNAME",
					instance.getIpHostname());
			props.put(PREFIX_SELF + "_" + "HADR_PORT",
					"" + instance.getHadrPort());
			props.put(PREFIX_SELF + "_" + "DB_NAME",
					instance.getDbName());
			props.put(PREFIX_SELF + "_" + "AGENT_PORT",
					"" + instance.getAgentPort());
			props.put(PREFIX_SELF + "_" + "DB_PORT",
					"" + instance.getDbPort());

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
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * DELETEs the four layout keys written by setMultiMasterDetailsinConfig from one member,
	 * listing them comma-separated in propertyName. The response is not checked.
	 */
	@Override
	public void clearMultiMasterDetailsinConfig(KLMUserSession user,
			KMTMultiMasterInstance populatedNewInstance) throws KLMException {
		String methodName = "clearMultiMasterDetailsinConfig(user, populatedNewInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			JSONObject input = new JSONObject();
			input.put("propertyName",
					"multimasterRole,multimasterPrimary,multimasterStandbys,multimasterNodes");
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
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Runs the setupAsReadOnly script and waits for it, then waits 60 seconds more, then restarts
	 * this server on a RestartThread after a further ten seconds. The script's exit value is only
	 * logged, so the restart happens whatever it returned. Unlike startAgentService and
	 * stopAgentService, a path lookup failure here is thrown.
	 */
	@Override
	public void setupAsIsolatedServer(KLMUserSession user) throws KLMException {
		String methodName = "setupAsIsolatedServer(user)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		Process process = null;
		String agentFolderFilePath = null;
		try {
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		}

		String command;
		int cmdStatus = -1;
		try {
			Runtime runTime = Runtime.getRuntime();

			if (MultiMasterAgentUtil.isWindows()) {
				command = "cmd /c start " + ISOLATE_AGENT_FILE_NAME
						+ ".bat " + "\"" + WAS_HOME + "\"";
			} else {
				command = "sh " + agentFolderFilePath + "/agent/"
						+ ISOLATE_AGENT_FILE_NAME + ".sh " + WAS_HOME;
			}
			debug.trace("server", CLASS_NAME, methodName, "command = "
					+ command);

			process = runTime.exec(command, null, new File(
					agentFolderFilePath + "/agent"));
			cmdStatus = process.waitFor();

			debug.trace(
					"server",
					CLASS_NAME,
					methodName,
					"Completed isolated agent service. now restarting the server. status ="
							+ cmdStatus);

			// Blocks the calling thread for 60000 ms; an interrupt only cuts the wait short and is
			// logged.
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				debug.trace("server", RestartThread.class.getSimpleName(),
						"run", e.getLocalizedMessage(), e);
			}
			RestartThread restartThread = new RestartThread();
			restartThread.start();

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Rejoins a separated server as a NODE. It finds a member that answers, asks for cluster
	 * details and refuses when the acting primary's version check fails. It then sends local
	 * conflicts to the primary, backs up and merges committed change-set records, rewrites the
	 * data source, stops the local agent, updates config and restarts. A non-zero code from either
	 * primary call, or the version refusal, is returned as the response object. On success it
	 * returns null after starting the delayed restart.
	 */
	@Override
	public JSONObject joinBackTheCluster(KLMUserSession user)
			throws KLMException {

		String methodName = "joinBackTheCluster(user)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			SSLSocketFactory sf = AgentServiceUtil
					.loadAgentClientSocketFactory(null);
			// A bare record with only host name and agent port is enough for the agent calls
			// below; if the local host cannot be resolved, localhost is used.
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost()
						.getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			String agentPortStr = (String) configService.getConfigEntry(user,
					AGENT_PORT, null);
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			Config config = TKLMUtil.getConfig();
			// multimasterPrimary and multimasterStandbys hold host:port text in the form
			// setMultiMasterDetailsinConfig writes. The primary is tried first, then each standby
			// in order until one answers.
			String primaryInfo = (String) config.get("multimasterPrimary");
			AgentServiceResponseParameters clusterInfoResponse = this
					.getClusterInfo(primaryInfo, myInstance, sf);
			if (clusterInfoResponse == null) {
				String standbysInfo = (String) config.get("multimasterStandbys");
				// Splitting on commas assumes each entry is host:port; getClusterInfo cuts each
				// entry at its first colon.
				String[] standbys = standbysInfo.split(",");
				for (int i = 0; i < standbys.length; i++) {
					clusterInfoResponse = this.getClusterInfo(standbys[i],
							myInstance, sf);
					if (clusterInfoResponse != null) {
						debug.trace("server", CLASS_NAME, methodName,
								"got response from instance=" + standbysInfo);
						break;
					}
				}
			} else {
				debug.trace("server", CLASS_NAME, methodName,
						"got response from instance=" + primaryInfo);
			}

			if (clusterInfoResponse == null) {
				debug.trace("server", CLASS_NAME, methodName,
						"None of the cluster member is reachable.");
				// Reaching no member aborts before anything has been changed locally.
				throw new Exception("None of the cluster member is reachable.");
			}

			Properties clusterProperties = clusterInfoResponse.getParams();
			debug.trace("server", CLASS_NAME, methodName, "clusterProperties="
					+ clusterProperties);

			KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
			// The answer names the key prefix of the acting primary; if it were STANDBY_1_, the
			// host would be read from STANDBY_1_IP_HOSTNAME and the HTTP port from
			// STANDBY_1_HTTP_PORT.
			String PRIMARY_PREFIX = clusterProperties
					.getProperty("ACTING_PRIMARY_PREFIX");

			primaryInstance.setIpHostname(clusterProperties
					.getProperty(PRIMARY_PREFIX + "IP_HOSTNAME"));
			primaryInstance.setHttpPort(Integer.parseInt(clusterProperties
					.getProperty(PRIMARY_PREFIX + "HTTP_PORT")));
			primaryInstance.setSklmUserName(clusterProperties
					.getProperty(PRIMARY_PREFIX
							+ "SKLM_USERNAME"));
			primaryInstance.setDbUserName(clusterProperties
					.getProperty(PRIMARY_PREFIX
							+ "DB_USERNAME"));

			debug.trace("server", CLASS_NAME, methodName, "primaryInstance="
					+ primaryInstance);
			// Passwords in the answer are hex text. They are decrypted with EncryptionManager and
			// read as UTF-8 before being used to log in to the primary's REST API.
			byte[] pswd = EncryptionManager
					.getInstance()
					.decrypt(
							TKLMUtil.hexStringToByteArray(clusterProperties
									.getProperty(PRIMARY_PREFIX
											+ "SKLM_PASSWORD")));
			primaryInstance.setSklmPassword(new String(pswd, "UTF-8"));
			byte[] dbpswd = EncryptionManager
					.getInstance()
					.decrypt(
							TKLMUtil.hexStringToByteArray(clusterProperties
									.getProperty(PRIMARY_PREFIX
											+ "DB_PASSWORD")));
			primaryInstance.setDbPassword(new String(dbpswd, "UTF-8"));

			// A failed version check returns a CTGKM2971E response object without any local
			// change.
			if (!MultimasterUtil.isSKLMVersionSameForInstance(primaryInstance,
					"3.0.0.2")) {
				OrderedJSONObject responseObj = new OrderedJSONObject();
				responseObj.put("code", "CTGKM2971E");
				responseObj.put("status",
						resource.getFormattedString("CTGKM2971E", new Object[0]));
				return responseObj;
			}
			JSONArray conflictChangeSets = this
					.getPossibleConflictsOnthisNode(user);
			debug.trace("server", CLASS_NAME, methodName,
					"possible conflictChangeSets size="
							+ conflictChangeSets.size());
			debug.trace("server", CLASS_NAME, methodName,
					"possible conflictChangeSets="
							+ conflictChangeSets.serialize(true));
			// Conflicts are sent only when there are any. A non-zero code returns the primary's
			// response and stops before the records are merged.
			if (conflictChangeSets.size() > 0) {
				JSONObject responseObj = (JSONObject) RestServiceHelper
						.executeRESTServiceWithLogin(
								primaryInstance.getIpHostname(),
								primaryInstance.getHttpPort(),
								IMPORT_CONFLICTS_REST_URL, "POST",
								conflictChangeSets,
								primaryInstance.getSklmUserName(),
								primaryInstance.getSklmPassword());
				String code = (String) responseObj.get("code");
				int iCode = Integer.parseInt(code);

				if (iCode != 0) {
					return responseObj;
				}
			}
			// 3. submit the changeset records to primary server
			List<ChangeSetRecordHolder> changesetRecords = this.changeSetService
					.getCommitedChangeSetRecords(user);
			// Only when committed records exist: the local agent first runs request type 7 with
			// backup folder joinback. The records then go to the primary's merge service; a failed
			// backup aborts through validateResponse before anything is sent.
			if (changesetRecords != null && changesetRecords.size() > 0) {
				// 3.1 backup the present server
				AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(7);
				Properties backupParams = new Properties();
				backupParams.put("backupFolder", "joinback");
				agentServiceParameters.setParams(backupParams);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil
						.executeAgentService(myInstance.getIpHostname(),
								myInstance.getAgentPort(),
								agentServiceParameters, sf);
				this.validateResponse(response);
				// 3.2 merge the changesetRecords
				JSONArray jsonChangesetRecords = MultiMasterServiceImpl
						.getJSONCommitedChangeSetRecords(changesetRecords);
				// Add present server address to the Changeset records;
				JSONObject hostnameObj = new JSONObject();
				// The Header object naming this host is placed first in the array, ahead of every
				// change-set record.
				hostnameObj.put("type", "Header");
				hostnameObj.put("hostname", myInstance.getIpHostname());

				JSONArray jsonRecordWithHostname = new JSONArray();
				jsonRecordWithHostname.add(hostnameObj);
				jsonRecordWithHostname.addAll(jsonChangesetRecords);

				JSONObject responseObj = (JSONObject) RestServiceHelper
						.executeRESTServiceWithLogin(
								primaryInstance.getIpHostname(),
								primaryInstance.getHttpPort(),
								MERGE_CS_RECORDS_REST_URL, "POST",
								jsonRecordWithHostname,
								primaryInstance.getSklmUserName(),
								primaryInstance.getSklmPassword());

				String code = (String) responseObj.get("code");
				int iCode = Integer.parseInt(code);

				if (iCode != 0) {
					return responseObj;
				}
			}
			// From here the server commits to rejoining: the data source is rewritten through the
			// agent, the local agent is stopped, config is updated and a delayed restart is
			// started.
			this.updateWASProperties(clusterInfoResponse, myInstance, sf);
			this.stopAgentService(user);
			// isDeleteModifyRestricted becomes false and multimasterRole becomes NODE in this
			// server's configuration before the restart.
			this.configService.updateConfig(user, "isDeleteModifyRestricted",
					"false", null);
			this.configService.updateConfig(user, "multimasterRole",
					KMTMultiMasterInstance.HADR_TYPE.NODE.name(), null);
			RestartThread restartThread = new RestartThread();
			restartThread.start();
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return null;
	}

	/**
	 * Converts the records to a JSON array in list order, one toJSONObject result per record.
	 */
	private static JSONArray getJSONCommitedChangeSetRecords(
			List<ChangeSetRecordHolder> changesetRecords) {
		JSONArray jsonRecords = new JSONArray();
		for (ChangeSetRecordHolder record : changesetRecords) {
			jsonRecords.add(record.toJSONObject());
		}
		return jsonRecords;
	}

	/**
	 * Turns each conflicting change set into an ordered object with uuid and nameAlias when they
	 * are set, plus a type taken from the referenced table: key, certificate, device, keygroup or
	 * client. A table outside those five gives an item without a type, and it is still added.
	 */
	private JSONArray getPossibleConflictsOnthisNode(KLMUserSession user)
			throws KLMException {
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
			}
			conflictChangeSets.add(changeItem);
		}
		return conflictChangeSets;
	}

	/**
	 * Rebuilds the primary and standby database addresses from the cluster answer, using fixed
	 * PRIMARY_ keys rather than ACTING_PRIMARY_PREFIX and STANDBY_i_ keys from 0. It then asks
	 * this host's agent, as request type 12, to apply dbName, the primary host and port, and the
	 * comma-joined alternates. A missing numeric key ends in NumberFormatException from parseInt.
	 */
	private void updateWASProperties(
			AgentServiceResponseParameters clusterInfoResponse,
			KMTMultiMasterInstance myInstance, SSLSocketFactory sf)
			throws Exception, AgentException {
		String methodName = "updateWASProperties";

		String PRIMARY_PREFIX = PREFIX_PRIMARY;
		String STANDBY_PREFIX = PREFIX_STANDBY;
		Properties clusterProperties = clusterInfoResponse.getParams();
		debug.trace("server", CLASS_NAME, methodName, "clusterProperties="
				+ clusterProperties);
		KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
		primaryInstance.setIpHostname(clusterProperties
				.getProperty(PRIMARY_PREFIX + "_" + "IP_HOSTNAME"));
		primaryInstance.setHadrPort(Integer.parseInt(clusterProperties
				.getProperty(PRIMARY_PREFIX + "_"
						+ "HADR_PORT")));
		primaryInstance.setDbName(clusterProperties
				.getProperty(PRIMARY_PREFIX + "_" + "DB_NAME"));
		primaryInstance.setAgentPort(Integer.parseInt(clusterProperties
				.getProperty(PRIMARY_PREFIX + "_"
						+ "AGENT_PORT")));
		primaryInstance.setDbPort(Integer.parseInt(clusterProperties
				.getProperty(PRIMARY_PREFIX + "_" + "DB_PORT")));
		debug.trace("server", CLASS_NAME, methodName, "primaryInstance="
				+ primaryInstance);
		// Reads STANDBY_COUNT, the same key name setupHADR and resetDBHADRConfiguration write.
		String countStr = clusterProperties
				.getProperty(STANDBY_PREFIX + "_" + "COUNT");

		int count = Integer.parseInt(countStr);
		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
		for (int i = 0; i < count; i++) {
			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
			instance.setIpHostname(clusterProperties
					.getProperty(STANDBY_PREFIX + "_" + i + "_"
							+ "IP_HOSTNAME"));
			instance.setHadrPort(Integer.parseInt(clusterProperties
					.getProperty(STANDBY_PREFIX + "_" + i + "_"
							+ "HADR_PORT")));
			instance.setDbName(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i
					+ "_" + "DB_NAME"));
			instance.setAgentPort(Integer.parseInt(clusterProperties
					.getProperty(STANDBY_PREFIX + "_" + i + "_"
							+ "AGENT_PORT")));
			instance.setDbPort(Integer.parseInt(clusterProperties
					.getProperty(STANDBY_PREFIX + "_" + i + "_"
							+ "DB_PORT")));
			standbyInstances.add(instance);
		}
		debug.trace("server", CLASS_NAME, methodName, "standbyInstances="
				+ standbyInstances);

		String dbName = primaryInstance.getDbName();
		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";

		int numberOfStandbys = standbyInstances.size();
		for (int i = 0; i < numberOfStandbys; i++) {
			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			if (i < numberOfStandbys - 1) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if (i < numberOfStandbys - 1) {
				alternatePortNumber += ",";
			}
		}

		String logInstances = "primaryDbServerName: " + primaryDbServerName
				+ ", primaryDbportNumber: " + primaryDbportNumber
				+ ", alternateServerName: " + alternateServerName
				+ ", alternatePortNumber: " + alternatePortNumber;
		debug.trace("server", CLASS_NAME, methodName, "logInstances: "
				+ logInstances);

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty(
				"primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber",
				primaryDbportNumber);
		wasDatasourceProperties.setProperty(
				"alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber",
				alternatePortNumber);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters
				.setType(12);
		agentServiceParameters.setParams(wasDatasourceProperties);

		debug.trace("server", CLASS_NAME, methodName,
				"calling was update service for IP=" + myInstance.getIpHostname());
		AgentServiceResponseParameters response = SKLMAgentServiceUtil
				.executeAgentService(myInstance.getIpHostname(),
						myInstance.getAgentPort(), agentServiceParameters, sf);
		debug.trace("server", CLASS_NAME, methodName,
				"response for was update service for IP=" + myInstance.getIpHostname() + " is "
						+ response);
		this.validateResponse(response);
	}

	/**
	 * Splits host:port at the first colon and asks this host's agent, with request type 20 and
	 * agentRequestId 26, to query that member. Any failure inside the try, including a non-zero
	 * status, is traced and returned as null, which lets the caller try the next member. Text
	 * without a colon makes substring throw before the try, so that error reaches the caller.
	 */
	private AgentServiceResponseParameters getClusterInfo(String hostPortDetails,
			KMTMultiMasterInstance myInstance, SSLSocketFactory sf) {
		String methodName = "getClusterInfo";
		String host = hostPortDetails.substring(0, hostPortDetails.indexOf(":"));
		String port = hostPortDetails.substring(hostPortDetails.indexOf(":") + 1);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);
		Properties props = new Properties();
		props.put("ipHostname", host);
		props.put("port", port);
		props.put("agentRequestId",
				String.valueOf(26));
		agentServiceParameters.setParams(props);
		debug.trace("server", CLASS_NAME, methodName,
				"calling cluster info service for IP=" + host);
		try {

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(myInstance.getIpHostname(),
							myInstance.getAgentPort(), agentServiceParameters,
							sf);
			debug.trace("server", CLASS_NAME, methodName,
					"response for cluster info service for IP=" + host
							+ " is " + response);
			this.validateResponse(response);
			return response;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					"excpetion while calling cluster info service for IP="
							+ host, e);
			return null;
		}
	}

	/**
	 * Waits ten seconds, then calls RestartWebSphereServer.restart. An interrupt only shortens the
	 * wait, and a KLMException from the restart is traced but never reaches the code that started
	 * the thread.
	 */
	private static class RestartThread extends Thread {

		@Override
		public void run() {
			try {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					debug.trace("server", RestartThread.class.getSimpleName(),
							"run", e.getLocalizedMessage(), e);
				}
				RestartWebSphereServer.restart();
			} catch (KLMException e) {
				debug.trace("server", RestartThread.class.getSimpleName(),
						"run", e.getLocalizedMessage(), e);
			}

		}

	}

	/**
	 * Copies this server's SSL certificate alias, together with
	 * MULTIMASTER.SKIP.CONFIG.VALIDATION=true, into every non-primary member in newInstances by
	 * PUT. The alias is read again for each member, and responses are not checked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void updateSKLMConfigForServerCert(KLMUserSession user,
			List<KMTMultiMasterInstance> newInstances) throws KLMException {
		String methodName = "updateSKLMConfigForServerCert(user, newInstances)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			for (KMTMultiMasterInstance instance : newInstances) {
				if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY
						.ordinal()) {
					// push this server's SSL certificate alias to the
					// non-primary instance's configuration
					JSONObject input = new JSONObject();
					// The alias value is read from this server's config, so all members receive
					// the same alias.
					String certalias = (String) this.configService.getConfigEntry(user, SSL_CERT, null);
					input.put(SSL_CERT, certalias);
					input.put("MULTIMASTER.SKIP.CONFIG.VALIDATION", "true");
					RestServiceHelper.executeRESTServiceWithLogin(
							instance.getIpHostname(), instance.getHttpPort(),
							UPDATE_PROPERTIES_REST_URL, "PUT", input,
							instance.getSklmUserName(),
							instance.getSklmPassword());
				}
			}

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Sends request type 28 to this host's agent and returns only the values of the returned
	 * properties, in the order Properties enumerates them. With a null session it skips the
	 * permission check and reads the agent port from TKLMUtil.getConfig(true); otherwise it uses
	 * the config service. A null response or null properties raises 'No DB HADR status received!'.
	 */
	@Override
	public List<String> getClusterHADRStatus(KLMUserSession user)
			throws KLMException {
		String methodName = "getClusterHADRStatus(user)";
		String agentPortStr = "";
		debug.entry("server", CLASS_NAME, methodName);

		if (user != null) {
			authService.checkPermission(user, KLMOperation.Key_List, null);
		}
		SSLSocketFactory sf = null;
		try {
			Properties props = new Properties();
			List<String> hadrStatus = new ArrayList<String>();

			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost()
						.getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			if (user == null) {
				Config config = TKLMUtil.getConfig(true);
				agentPortStr = (String) config.get(AGENT_PORT);
			} else {
				agentPortStr = (String) configService.getConfigEntry(user,
						AGENT_PORT, null);
			}
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(28);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(myInstance.getIpHostname(),
							myInstance.getAgentPort(), agentServiceParameters,
							sf);
			debug.trace("server", CLASS_NAME, methodName,
					"Get all DB HADR status response => " + response);
			if (response == null) {
				debug.trace("server", CLASS_NAME, methodName,
						"No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}
			props = response.getParams();
			if (props == null) {
				debug.trace("server", CLASS_NAME, methodName,
						"No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props "
					+ props.elements());

			// Keys are dropped and callers get values only; getClusterInstancesHADRStatus sends
			// the same request but keeps the keys.
			Enumeration<?> enumProps = props.propertyNames();
			while (enumProps.hasMoreElements()) {
				String keyValue = (String) enumProps.nextElement();
				hadrStatus.add(props.getProperty(keyValue));
			}

			debug.trace("server", CLASS_NAME, methodName, hadrStatus.toString());
			return hadrStatus;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KLMException(e);
		}
	}

	/**
	 * Sends the same request type 28 as getClusterHADRStatus without any session or permission
	 * check. It reads the agent port from TKLMUtil.getConfig(true) and returns the answer as a
	 * key-to-value map.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map<String, String> getClusterInstancesHADRStatus()
			throws KLMException {
		String methodName = "getClusterInstancesHADRStatus(user)";
		String agentPortStr = "";
		debug.entry("server", CLASS_NAME, methodName);

		SSLSocketFactory sf = null;
		try {
			Properties props = new Properties();
			List<String> hadrStatus = new ArrayList<String>();

			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();
			Map<String, String> clusterStatus = new HashMap<String, String>();
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost()
						.getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			Config config = TKLMUtil.getConfig(true);
			agentPortStr = (String) config.get(AGENT_PORT);

			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(28);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(myInstance.getIpHostname(),
							myInstance.getAgentPort(), agentServiceParameters,
							sf);
			debug.trace("server", CLASS_NAME, methodName,
					"Get all DB HADR status response => " + response);
			props = response.getParams();
			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props "
					+ props.elements());

			if (props == null) {
				debug.trace("server", CLASS_NAME, methodName,
						"No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			Enumeration enumProps = props.propertyNames();
			while (enumProps.hasMoreElements()) {
				String keyValue = (String) enumProps.nextElement();
				String status = props.getProperty(keyValue);
				clusterStatus.put(keyValue, status);
			}
			debug.trace("server", CLASS_NAME, methodName, hadrStatus.toString());
			return clusterStatus;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KLMException(e);
		}
	}

	/**
	 * Sends request type 20 with agentRequestId 29 and the target's host and agent port to this
	 * host's agent. A non-zero status gives 'Restore InitialBackup failed', which the catch then
	 * wraps in another KLMException.
	 */
	@Override
	public void restoreInitialBackup(KLMUserSession user,
			KMTMultiMasterInstance instance) throws KLMException {
		String methodName = "restoreInitialBackup(user)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);

		try {

			KMTMultiMasterInstance self = this.getMyNodeInstance();
			Properties props = new Properties();
			props.put("ipHostname", instance.getIpHostname());
			props.put("port", String.valueOf(instance.getAgentPort()));
			props.put("agentRequestId",
					String.valueOf(29));
			agentServiceParameters.setParams(props);

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil
					.executeAgentService(self.getIpHostname(),
							self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response="
					+ response);
			if (response.getStatus() != 0) {
				throw new KLMException("Restore InitialBackup failed");
			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * DELETEs the SSL certificate alias key from the removed member's config; the response is not
	 * checked.
	 */
	@Override
	public void removeServerCertFromSKLMConfig(KLMUserSession user,
			KMTMultiMasterInstance removedInstance) throws KLMException {
		String methodName = "removeServerCertFromSKLMConfig(user, removedInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			JSONObject input = new JSONObject();
			input.put("propertyName", SSL_CERT);
			RestServiceHelper.executeRESTServiceWithLogin(
					removedInstance.getIpHostname(),
					removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL,
					"DELETE", input, removedInstance.getSklmUserName(),
					removedInstance.getSklmPassword());

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Delegates to the store by instance id and wraps any failure as KLMException.
	 */
	@Override
	public void removeCertificateFromAgentTrustStore(KLMUserSession user,
			String instanceId) throws KLMException {
		String methodName = "removeCertificateFromAgentTrustStore(user, instanceId)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		try {
			store.removeCertificateFromAgentTrusStore(instanceId);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Returns message keys for the unmet prerequisites of adding newInstance. An empty list means
	 * every check passed or the flag turned the checks off. Port validation, and for standbys the
	 * version and database credential steps, throw CTGKM3230E, CTGKM3231E or CTGKM3237E with the
	 * host. The other checks append a key from CTGKM3242E to CTGKM3247E and carry on, so several
	 * problems can be reported together.
	 */
	@Override
	public List<String> checkPreRequisite(KLMUserSession user,
			KMTMultiMasterInstance newInstance) throws KLMException {
		String methodName = "checkPreRequisite(user, newInstance)";
		debug.entry("server", CLASS_NAME, methodName);

		boolean isPreReqMet = false;
		List<String> preReqResultList = new ArrayList<String>();

		String preReqCheckStr = (String) configService.getConfigEntry(user,
				PRE_REQ_CHECK_FLAG, null);
		// Checks run unless the flag reads no; the null-instance test below runs either way.
		boolean shouldCheckPreReq = true;

		if (preReqCheckStr != null) {
			preReqCheckStr = preReqCheckStr.trim();
			if (preReqCheckStr.equalsIgnoreCase("no")) {
				shouldCheckPreReq = false;
			}
		}

		if (newInstance == null) {
			debug.trace("server", CLASS_NAME, methodName,
					"Instance to be compared is null");
			throw new KLMException("CTGKP5015E", new Object[] { "Instance to be compared is null" });
		}

		String clusterName = newInstance.getClusterName();
		String ipHostname = newInstance.getIpHostname();
		int sklmUIPort = newInstance.getHttpPort();
		int sklmHadrPort = newInstance.getHadrPort();

		if (shouldCheckPreReq) {

			try {
				MultimasterUtil.validatePort(sklmUIPort, "httpPort");
				// A HADR port of -1 skips validation, while the HTTP port is validated whenever
				// checks run.
				if (sklmHadrPort != -1) {
					MultimasterUtil.validatePort(sklmHadrPort, "hadrPort");
				}
			} catch (KLMException e) {
				debug.trace("server", CLASS_NAME, methodName, e.getCause()
						.getMessage(), e);
				throw new KLMException("CTGKM3230E", new Object[] { ipHostname });
			}

			if (newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
					.ordinal()) {
				try {
					Versions versions = this.infoService.getVersions(user);
					isPreReqMet = MultimasterUtil.areDBLevelsAndOSLevelsSame(
							newInstance, versions);
					debug.trace("server", CLASS_NAME, methodName, isPreReqMet ? "OS and DB2 levels matched!"
							: "OS and DB2 levels did not match!");
					if (isPreReqMet == false) {
						preReqResultList.add("CTGKM3242E");
					}

				} catch (KLMException e) {
					debug.trace("server", CLASS_NAME, methodName, e.getCause()
							.getMessage(), e);
					throw new KLMException("CTGKM3231E", new Object[] { ipHostname });
				}
			}

			boolean canDb2AccessTempDir = MultimasterUtil
					.canDb2InstanceUserAccessTempDirectory();
			isPreReqMet = isPreReqMet && canDb2AccessTempDir;
			debug.trace("server", CLASS_NAME, methodName, canDb2AccessTempDir ? "User has permission to the temp directory" :
				"User doesn't have permission to the temp directory");
			if (canDb2AccessTempDir == false) {
				preReqResultList.add("CTGKM3243E");
			}

			// The result of isRemoteMasterClean; false adds CTGKM3244E to the list.
			boolean hasMasterKey = MultimasterUtil
					.isRemoteMasterClean(newInstance);
			isPreReqMet = isPreReqMet && hasMasterKey;
			debug.trace("server", CLASS_NAME, methodName, hasMasterKey ? "Incoming instance is clean" 
					: "Incoming instance is NOT clean");
			if (hasMasterKey == false) {
				preReqResultList.add("CTGKM3244E");
			}
			
			boolean areCredsValid = MultimasterUtil
					.verifyLoginCredentialsValidity(newInstance);
			isPreReqMet = isPreReqMet && areCredsValid;
			debug.trace("server", CLASS_NAME, methodName, areCredsValid ? "Credentials are valid" 
					: "Credentials are NOT valid");
			if (areCredsValid == false) {
				preReqResultList.add("CTGKM3245E");
			}

			boolean isRemoteAgentAccessible = MultimasterUtil
			.isRemoteAgentAccessible(newInstance);

			isPreReqMet = isPreReqMet && isRemoteAgentAccessible;
			debug.trace("server", CLASS_NAME, methodName, isRemoteAgentAccessible ? "Remote agent is UP" 
					: "Remote agent is DOWN");
			if (isRemoteAgentAccessible == false) {
				preReqResultList.add("CTGKM3246E");
			}

			if (newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
					.ordinal()) {
				// For standbys, this host's record has its passwords decrypted, and the newcomer's
				// record is fetched from its own server. Both are then passed to
				// areDb2CredentialsValid. The local lookup goes through the permission-checked
				// getMyNodeInstance.
				try {
					KMTMultiMasterInstance presentMaster = this.getMyNodeInstance(user);
					MultimasterUtil.decryptPasswordsForInstance(presentMaster);
					KMTMultiMasterInstance newMasterRemoteInstance = this
							.getRemoteNodeInstance(user, clusterName, newInstance);
					boolean areDb2CredentialsValid = MultimasterUtil
							.areDb2CredentialsValid(newMasterRemoteInstance,
									presentMaster);
					isPreReqMet = isPreReqMet && areDb2CredentialsValid;
					debug.trace("server", CLASS_NAME, methodName, areDb2CredentialsValid ? "DB2 credentials of the incoming master match with that of the present master"
							: "DB2 credentials of the incoming master do NOT match with that of the present master");
					if (areDb2CredentialsValid == false) {
						preReqResultList.add("CTGKM3247E");
					}

				} catch (KLMException e) {
					debug.trace("server", CLASS_NAME, methodName,
							"Exception getting present master details : " + e);
					throw new KLMException("CTGKM3237E", new Object[] { ipHostname });
				}
			}

		}
		debug.exit("server", CLASS_NAME, methodName);

		return preReqResultList;
	}
}
