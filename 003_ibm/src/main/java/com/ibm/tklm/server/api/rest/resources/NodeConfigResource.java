package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {
	private final String CLASS_NAME = this.getClass().getName();

	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	private MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory.getMasterKeyTransmitterService();

	private NodeService nodeService = ServiceFactory.getNodeService();
	ConfigService config = ServiceFactory.getConfigService();

	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

	public static String UPDATE_CLUSTER_STATUS = "SKLM/rest/v1/ckms/config/nodes/updateClusterStatus";

	private static final ArrayList<String> ClusterConfigValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> ConfigValidParamNames;
	private static final ArrayList<String> ConfigValidParamNamesForRemoveNode;
	private static final ArrayList<String> ConfigValidParamNamesForPromotingPrimary;
	private static final ArrayList<String> CreateValidParamNamesForUpdateMaster;
	private static final ArrayList<String> CreateValidParamNamesForDB2PasswordUpdate;
	private static final ArrayList<String> ConfigValidParamNamesForSyncService;

	static {
		ClusterConfigValidParamNames.add("clusterName");
		ClusterConfigValidParamNames.add("primaryHadrPort");
		ClusterConfigValidParamNames.add("ignoreSetupHADR");
		ClusterConfigValidParamNames.add("ignoreOSValidation");
		ClusterConfigValidParamNames.add("ignoreStandbys");
		ClusterConfigValidParamNames.add("ignoreNodes");
		ClusterConfigValidParamNames.add("ignoreMasters");
	}

	static {
		ConfigValidParamNames = new ArrayList<String>();
		ConfigValidParamNamesForRemoveNode = new ArrayList<String>();
		ConfigValidParamNamesForPromotingPrimary = new ArrayList<String>();
		CreateValidParamNamesForUpdateMaster = new ArrayList<String>();
		CreateValidParamNamesForDB2PasswordUpdate = new ArrayList<String>();
		ConfigValidParamNamesForSyncService = new ArrayList<String>();

		CreateValidParamNamesForDB2PasswordUpdate.add("newDb2Password");
	}

	private static final ArrayList<String> CreateValidParamNamesForClusterDB2PasswordUpdate = new ArrayList<String>();

	static {

		CreateValidParamNamesForClusterDB2PasswordUpdate.add("clusterName");
		CreateValidParamNamesForClusterDB2PasswordUpdate.add("newDb2Password");
	}

	static {
		CreateValidParamNamesForUpdateMaster.add("httpPort");
		CreateValidParamNamesForUpdateMaster.add("ipHostname");
		CreateValidParamNamesForUpdateMaster.add("sklmUsername");
		CreateValidParamNamesForUpdateMaster.add("sklmPassword");
		CreateValidParamNamesForUpdateMaster.add("wasUsername");
		CreateValidParamNamesForUpdateMaster.add("wasPassword");
	}

	private static final String SSL_CERTALIAS = "config.keystore.ssl.certalias";

	static {
		ConfigValidParamNames.add("type");
		ConfigValidParamNames.add("ipHostname");
		ConfigValidParamNames.add("httpPort");
		ConfigValidParamNames.add("hadrPort");
		ConfigValidParamNames.add("sklmUsername");
		ConfigValidParamNames.add("sklmPassword");
		ConfigValidParamNames.add("wasUsername");
		ConfigValidParamNames.add("wasPassword");
		ConfigValidParamNames.add("standbyPriorityIndex");
		ConfigValidParamNames.add("autoaccept");
		ConfigValidParamNames.add("checkReachable");
	}

	static {
		ConfigValidParamNamesForRemoveNode.add("ipHostname");
		ConfigValidParamNamesForRemoveNode.add("type");
	}

	static {

		ConfigValidParamNamesForPromotingPrimary.add("ipHostname");

	}

	static {

		ConfigValidParamNamesForSyncService.add("ipHostname");

	}

	public NodeConfigResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {

		super(httpHeaders, servletContext, request);
	}

	@POST
	@Path("configureNodes")
	@RestrictInContainer
	@Produces({ "application/json" })
	@DelModRestricted
	@DualClusterRestricted
	public Response configureNodes(JSONArray reqBody) {
		final String METHOD_NAME = "configureNodes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		KMTMultiMasterInstance myNodeInstance = null;
		List<KMTMultiMasterInstance> instances = null;
		String clusterName = null;
		boolean ignoreSetupHADR = false;
		boolean ignoreOSValidation = false;

		OrderedJSONObject response = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// Each array element may carry only per-node names or the cluster-wide names listed
			// above; any other name fails here, before anything is changed.
			this.validateRequestArrayParameterNames(reqBody, ConfigValidParamNames, ClusterConfigValidParamNames);

			Iterator iter = reqBody.iterator();
			// Cluster-wide settings are read only from the first element; later elements may carry
			// them but they are ignored. Only the exact text "true", in any case, turns a flag on.
			if (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				clusterName = this.getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");

				String ignoreSetupHADRStr = this.getParameterString(nodeJsonObj, "ignoreSetupHADR");
				if (ignoreSetupHADRStr != null) {
					if (ignoreSetupHADRStr.equalsIgnoreCase("true")) {
						ignoreSetupHADR = true;
					}
				}

				String ignoreOSValidationStr = this.getParameterString(nodeJsonObj, "ignoreOSValidation");
				if (ignoreOSValidationStr != null) {
					if (ignoreOSValidationStr.equalsIgnoreCase("true")) {
						ignoreOSValidation = true;
					}
				}
			}
			instances = getNodeInstances(reqBody, true);
		} catch (KLMException e) {
			// Validation errors return before the main try block, so the closing five-second wait
			// in the finally block does not apply to them.
			return handleError(e, e.getMessageID());
		}

		// These flags record which steps have run so the catch block undoes only those. Rollback
		// is keyed on them, not on the progress state.
		List<KMTMultiMasterInstance> discoveredNodes = null;
		KMTMultiMasterInstance primaryInstance = null;
		List<KMTMultiMasterInstance> standbyInstances = null;
		boolean stoppedAgents = false;
		boolean schedulersStopped = false;
		boolean hadrSetupDone = false;
		boolean wasConfigDone = false;
		try {
			myNodeInstance = multiMasterService.getMyNodeInstance(userSession);

			MultimasterUtil.validateThisInstanceAsPrimary(myNodeInstance, instances);

			boolean isMultiMasterConfigured = multiMasterService.isMultiMasterConfigured(userSession, clusterName);
			// Codes 1 to 4 are precondition failures sent as a success response with a code and
			// status. Nothing has been changed yet at that point, but the finally-block wait still
			// applies.
			if (isMultiMasterConfigured) {
				response.put("code", "1");
				response.put("status", resource.getString("CTGKM2953E"));
				return Util.successResponse(response, locale);
			}

			List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(instances, resource);
			if (invalidLoginList != null) {
				response.put("code", "2");
				for (String invalidLoginMessage : invalidLoginList) {
					response.put("status", invalidLoginMessage);
				}
				return Util.successResponse(response, locale);
			}

			if (!ignoreOSValidation) {
				String standbyList = MultimasterUtil.areOSSameForAllStandbys(instances, TKLMUtil.getOSDetails());
				if (standbyList != null) {
					response.put("code", "3");
					response.put("status", resource.getFormattedString("CTGKM2971E", new Object[] { standbyList }));
					return Util.successResponse(response, locale);
				}
			}

			// This node's master key is what gets copied to the other nodes, so setup cannot start
			// without one.
			if (!EncryptionManager.hasMasterKey()) {
				response.put("code", "4");
				response.put("status", resource.getFormattedString("CTGKM2955E", null));
				return Util.successResponse(response, locale);
			}

			// Progress is recorded after each step so the setup state can be followed and a
			// failure marked FAILED.
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED.name());

			multiMasterService.stopAgentServices(userSession, instances);
			stoppedAgents = true;
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_AGENTS.name());

			// The primary is skipped because it already holds the master key; every other instance
			// receives it.
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					continue;
				}
				masterKeyTransmitterService.sendMasterKey(userSession, instance, null);
			}
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.MASTERKEY_SYNCHRONIZED.name());

			multiMasterService.populateNodeDetailsinPrimary(userSession, clusterName, instances);
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.POPULATED_NODE_DETAILS.name());

			multiMasterService.reconfigureAllAgents(userSession, instances);
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RECONFIGURED_AGENTS.name());

			// The HADR roles and WAS updates below use the populated instances, not the request's
			// list.
			discoveredNodes = multiMasterService.getPopulatedInstances(userSession, instances);

			try {
				Thread.sleep(10000); // wait before starting the agents
			} catch (InterruptedException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
			multiMasterService.startAgentServices(userSession, instances);
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED_AGENTS.name());
			if (!ignoreSetupHADR) {

				standbyInstances = new ArrayList<KMTMultiMasterInstance>();
				for (KMTMultiMasterInstance instance : discoveredNodes) {

					if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
						standbyInstances.add(instance);
					}
					if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
						primaryInstance = instance;
					}

				}

				try {
					Thread.sleep(15000); // wait before stopping the DB2 resources and schedulers
				} catch (InterruptedException e) {
					log(METHOD_NAME, e.getLocalizedMessage(), e);
				}
				multiMasterService.stopDB2ResourcesAndSchedulers(userSession, standbyInstances);
				schedulersStopped = true;
				multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_DB_ACESS.name());

				// The flag is set before setupHADR runs, so a partial HADR setup that throws is
				// still reset in the catch block.
				hadrSetupDone = true;
				multiMasterService.setupHADR(userSession, primaryInstance, standbyInstances, standbyInstances);
				multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.HADR_SETUP_COMPLETE.name());

			}

			// This runs whether or not HADR setup was skipped.
			multiMasterService.updateWASCfg(userSession, discoveredNodes, discoveredNodes);
			wasConfigDone = true;
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.WAS_SETUP_COMPLETE.name());

			// Clearing the flag means a failure in restartServers does not restart the standby DB2
			// resources and schedulers. The HADR and WAS rollbacks still run because their flags
			// stay set.
			schedulersStopped = false;
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());

			multiMasterService.restartServers(userSession, discoveredNodes);
			response.put("code", "0");
			response.put("status", resource.getString("CTGKM6026I"));

			return Util.successResponse(response, locale);

		} catch (Throwable th) {
			log(METHOD_NAME, th.getMessage(), th);

			try {
				// Rollback first resets the node table to this node alone, then undoes the
				// remaining steps in the order they were done.
				if (myNodeInstance != null) {
					nodeService.deleteAllNodes(userSession, false);
					nodeService.updateNode(userSession, myNodeInstance);
				}

				if (stoppedAgents) {
					multiMasterService.startAgentServices(userSession, instances);
				}

				if (schedulersStopped) {
					multiMasterService.startDB2ResourcesAndSchedulers(userSession, standbyInstances);
				}

				if (hadrSetupDone) {
					multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance, standbyInstances);
				}

				if (wasConfigDone) {
					for (KMTMultiMasterInstance kmtMultiMasterInstance : discoveredNodes) {
						multiMasterService.updateWASCfgForLocalDB(userSession, kmtMultiMasterInstance);
					}
				}

				multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());

			} catch (KLMException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
				return handleError(e, e.getMessageID());
			}

			// Errors from the service layer carry a localized message; any other Throwable is
			// reported by its raw message. Both produce HTTP 500.
			if (th instanceof KLMException) {
				KLMException e = (KLMException) th;
				log(METHOD_NAME, e.getLocalizedMessage(), e);

				return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
			}
			log(METHOD_NAME, th.getMessage(), th);
			return Util.errorResponse(500, Util.errorMessage(th.getMessage(), th.getMessage()), locale);

		} finally {
			try {
				Thread.sleep(5000); // wait before returning
			} catch (InterruptedException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
		}

	}

}
