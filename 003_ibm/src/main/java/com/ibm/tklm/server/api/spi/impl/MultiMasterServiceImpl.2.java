package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives multi-master cluster setup and agent control. Local state goes through the data store,
 * and remote nodes are reached through their REST services using each instance's stored host, HTTP
 * port and credentials.
 */
public class MultiMasterServiceImpl implements MultiMasterServiceSpi {

	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();

	private PropertyResource resource;
	private DataStoreLocal store;
	private AuthorizationService authService;
	private NodeService nodeService;

	@Override
	public boolean isMultiMasterConfigured(KLMUserSession user, String clusterName) throws KLMException {

		String methodName = "isMulitMasterConfigured(user, clusterName)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		// Every public entry point checks Config_List first, so an unauthorised caller fails
		// before any store or remote call.
		authService.checkPermission(user, KLMOperation.Config_List, null);

		// True only when this node is MULTI_MASTER, at least two nodes are listed, and every
		// instance of the cluster has status 5. An empty cluster list passes the last check.
		KMTMultiMasterInstance myInstance = getMyNodeInstance();
		if (myInstance.getInstanceType() != KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			return false;
		}

		Collection<KMTMultiMasterInstance> instanceColls = nodeService.listNodes(user);

		if (instanceColls.size() < 2) {
			return false;
		}

		List<KMTMultiMasterInstance> instances = getInstancesForCluster(user, clusterName);
		for (KMTMultiMasterInstance instance : instances) {
			// Any instance whose status is not 5 makes the whole answer false.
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

	@Override
	public void populateNodeDetailsinPrimary(KLMUserSession user, String clusterName,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "populateNodeDetailsinPrimary(user, clusterName, instances)";

		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					// The PRIMARY entry describes this node itself, so it updates the local record
					// rather than fetching one from the remote host.
					KMTMultiMasterInstance myInstance = getMyNodeInstance();
					// Reencrypt the passwords if this instance is not yet a
					// multi-master instance
					if (myInstance.getInstanceType() != KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
						MultimasterUtil.reencryptInstancePasswords(myInstance);
					}

					// The reencrypt check above must run while the old instance type is still
					// stored. Setting MULTI_MASTER before it would skip reencryption on the first
					// conversion.
					myInstance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
					// A port of -1 means none was given, so the default 60028 is used. The STANDBY
					// branch applies the same rule.
					if (instance.getHadrPort() == -1) {
						myInstance.setHadrPort(60028);
					} else {
						myInstance.setHadrPort(instance.getHadrPort());
					}
					myInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
					myInstance.setClusterName(clusterName);
					myInstance.setStatus(KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
					myInstance.setActingPrimary(true);
					store.updateInstanceEntry(myInstance.getInstanceId(), myInstance);
				} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					// Standby details come from the remote node itself. The caller's entry only
					// supplies the port, priority and credentials layered on top.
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
					nodeInstance.setStandbyPriorityIndex(instance.getStandbyPriorityIndex());
					nodeInstance.setWasUserName(instance.getWasUserName());

					// Passwords are encrypted for the MULTI_MASTER instance type, matching the
					// type set on this entry above.
					nodeInstance.setWasPassword(MultimasterUtil.encryptPassword(instance.getWasPassword(),
							KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()));

					nodeInstance.setSklmUserName(instance.getSklmUserName());

					nodeInstance.setSklmPassword(MultimasterUtil.encryptPassword(instance.getSklmPassword(),
							KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()));

					// Create-or-update on the instance id, so repeating setup for the same node
					// does not create a duplicate entry.
					KMTMultiMasterInstance remoteInstance = store.lookupInstanceEntry(nodeInstance.getInstanceId());
					if (remoteInstance == null) {
						store.createInstanceEntry(nodeInstance);
					} else {
						store.updateInstanceEntry(nodeInstance.getInstanceId(), nodeInstance);
					}
				} else {
					// Any HADR type other than PRIMARY or STANDBY is stored as NODE. No HADR port
					// or standby priority is copied for it.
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
			throw exception;
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, "populateNodeDetailsinPrimary", exception.getLocalizedMessage(),
					exception);
			throw new KLMException(exception);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

	@Override
	public KMTMultiMasterInstance getMyNodeInstance(KLMUserSession user) throws KLMException {
		authService.checkPermission(user, KLMOperation.Config_List, null);
		return getMyNodeInstance();
	}

	/**
	 * Resolves this node by matching the local host name against stored instance entries.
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
	 * Returns the numeric "code" field of the response, where 0 means success to the callers. A
	 * non-numeric code throws NumberFormatException, which the callers wrap in KLMException.
	 */
	private int executeServiceForInstance(KMTMultiMasterInstance instance, String restServiceURL, JSONArtifact input, String restMethod) throws Exception {
		JSONObject jsonObj = (JSONObject)RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), restServiceURL, restMethod, input, instance.getSklmUserName(), instance.getSklmPassword());
		
		String code = (String)jsonObj.get("code");
		 
		return Integer.parseInt(code);
	}
	
	/**
	 * Shorthand for a POST with no body.
	 */
	private int executeServiceForInstance(KMTMultiMasterInstance instance, String restServiceURL) throws Exception {
		return executeServiceForInstance(instance, restServiceURL, null, "POST");
	}
	
	/**
	 * Same contract as executeServiceForInstance, but the call goes through
	 * executeRESTServiceWithoutLogout.
	 */
	private int executeServiceForInstanceWithoutLogut(KMTMultiMasterInstance instance, String restServiceURL,JSONArtifact input, String restMethod) throws Exception {
		JSONObject jsonObj = (JSONObject)RestServiceHelper.executeRESTServiceWithoutLogout(instance.getIpHostname(), instance.getHttpPort(), restServiceURL, restMethod, input, instance.getSklmUserName(), instance.getSklmPassword());
		
		String code = (String)jsonObj.get("code");
		 
		return Integer.parseInt(code);
	}
	
	private int executeServiceForInstanceWithoutLogut(KMTMultiMasterInstance instance, String restServiceURL) throws Exception {
		return executeServiceForInstanceWithoutLogut(instance, restServiceURL, null, "POST");
	}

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
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";
	public static String GET_PROPERTY_REST_URL = "SKLM/rest/v1/configProperties/";
	public static String CHANGE_DB_PASSWORD_STANDALONE_REST_URL = "SKLM/rest/v1/ckms/config/nodes/updateDB2PasswordForThisInstance";
	public static String UPDATE_DB_PWD_IN_WAS_DATASOURCE = "SKLM/rest/v1/ckms/changePassword/updateWASDatasource";
	
	public static final String AGENT_PORT = "AgentListener.ssl.port";
	static final String SSL_CERT = "config.keystore.ssl.certalias";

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

	private KMTMultiMasterInstance getRemoteNodeInstance(String clusterName, KMTMultiMasterInstance instance)
			throws Exception {
		// Reads the node list from the remote instance, logging in with the credentials carried by
		// the given instance.
		JSONArray arrObj = (JSONArray)RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), "SKLM/rest/v1/ckms/nodes/reencrypted", "GET", null, instance.getSklmUserName(), instance.getSklmPassword());

		// A response with more than two entries is rejected with CTGKM3004E. The entry at index 1
		// is the one taken as the remote node.
		if (arrObj.size() > 2) {
			throw new KLMException("CTGKM3004E", new Object[] { instance.getIpHostname() });
		}

		JSONObject jsonInsance = (JSONObject) arrObj.get(1);

		KMTMultiMasterInstance nodeInstance = MultimasterUtil.convertJSONInstanceToMultiMasterInstance(jsonInsance);
		// Type and cluster are forced here whatever the remote JSON said.
		nodeInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
		nodeInstance.setClusterName(clusterName);
		return nodeInstance;
	}

	@Override
	public void startAgentServices(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {

		String methodName = "startAgentServices(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			// Processing stops at the first failing instance. Agents already started on earlier
			// instances stay started.
			for (KMTMultiMasterInstance instance : instances) {
				int code = executeServiceForInstance(instance, AGENT_START_REST_URL);
							
				if (code != 0) {
					throw new KLMException(
							resource.getFormattedString("CTGKM2984E", new Object[] { instance.getIpHostname() }));
				}
				
				// Runs only after a successful start. The response of this PUT is not checked.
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

	@Override
	public void stopAgentServices(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "stopAgentServices(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {

			for (KMTMultiMasterInstance instance : instances) {

				debug.trace("server", CLASS_NAME, methodName, "Stopping AgentService at " + instance);

				// A non-zero code aborts the loop, so later instances keep their agents running.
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

	@Override
	public void reconfigureAllAgents(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {

		String methodName = "reconfigureAllAgents(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		// Called outside the try, so a KLMException from listing nodes propagates without the
		// trace below.
		Collection<KMTMultiMasterInstance> nodeInstances = nodeService.listNodes(user);

		// Every target receives the full node list, not just the instances passed in.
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

	@Override
	public void setMultiMasterProgress(KLMUserSession user, List<KMTMultiMasterInstance> instances, String state)
			throws KLMException {
		String methodName = "setMultiMasterProgress(user, instances, state)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		// Unlike the methods above, a KLMException here is wrapped in a new KLMException as well.
		try {
			for (KMTMultiMasterInstance instance : instances) {
				JSONObject input = new JSONObject();
				// Each instance gets the same state, sent with type "MM" to the
				// configuration-properties endpoint.
				input.put("multimasterSetupState", state);
				input.put("type", "MM");
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				// Response codes are not checked. Only a thrown exception stops the loop.
				RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(), instance.getSklmPassword());
			}
		} catch (Exception exception) {
			debug.trace("server", CLASS_NAME, methodName, exception.getLocalizedMessage(), exception);
			throw new KLMException(exception);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

	}
	
	@Override
	public void setDebugStateOnInstances(KLMUserSession user, List<KMTMultiMasterInstance> instances, String state)
			throws KLMException {
		String methodName = "enableDebugonInstances(user, instances, state)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		// Same wrapping rule as setMultiMasterProgress. A failure partway leaves earlier instances
		// already updated.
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

	@Override
	public List<KMTMultiMasterInstance> getPopulatedInstances(KLMUserSession user,
			List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "getPopulatedInstances(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);
		List<KMTMultiMasterInstance> allInstances = (List<KMTMultiMasterInstance>) store.getAllInstanceEntries();
		List<KMTMultiMasterInstance> populatedInstances = new ArrayList<KMTMultiMasterInstance>();

		try {
			// Keyed by instance id. If ids repeat, the later stored entry wins.
			Map<String, KMTMultiMasterInstance> instanceMap = new HashMap<String, KMTMultiMasterInstance>();
			for (KMTMultiMasterInstance instance : allInstances) {
				instanceMap.put(instance.getInstanceId(), instance);
			}

			debug.trace("server", CLASS_NAME, methodName, "instanceMap=" + instanceMap);
			for (KMTMultiMasterInstance instance : instances) {

				// Ids that are not in the store are dropped silently. The result follows the order
				// of the input list.
				KMTMultiMasterInstance populatedInstance = instanceMap.get(instance.getInstanceId());
				debug.trace("server", CLASS_NAME, methodName,
						"instance.getIpHostname()=" + instance.getIpHostname() + ", populatedInstance="
								+ populatedInstance);
				if (populatedInstance != null) {
					// The stored entries carry the caller's passwords from here on, replacing
					// whatever the store returned.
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

}
