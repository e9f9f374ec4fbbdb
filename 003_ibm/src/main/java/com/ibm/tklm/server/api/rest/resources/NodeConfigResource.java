/*
 * Serves the v1/ckms/config/nodes REST endpoints that build, grow, shrink, synchronise, stop,
 * restart and inspect a multi-master cluster from the node that handles the request. Every
 * endpoint except setupAsReadOnlyMaster first calls verifyUserAuthentication. Request bodies are
 * checked against the static allow-lists, except in updateClusterStatus, and MultiMasterService,
 * NodeService and MasterKeyTransmitterService are then driven through a fixed sequence of steps,
 * with each stage recorded through setMultiMasterProgress. The long operations keep boolean flags
 * for the steps already done, so their catch blocks undo only those steps. userSession, resource,
 * locale and debug are inherited from AbstractMultimasterResource, and many failures come back as
 * a success response that carries an error code and status.
 */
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
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerParamArray;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.ibm.tklm.server.api.rest.MMConfigOperations;
import com.ibm.tklm.server.api.rest.MultiMasterConfigRollbackHandler;
import javax.ws.rs.core.MediaType;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.server.api.rest.Result;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import javax.ws.rs.GET;
import com.ibm.tklm.common.config.MMConfig;
import javax.ws.rs.core.Response.Status;

@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {
	/**
	 * Runtime class name passed as the class argument to the debug entry, exit, trace and error
	 * calls and to both log helpers.
	 */
	private final String CLASS_NAME = this.getClass().getName();

	/**
	 * Looked up from ServiceFactory each time a resource instance is built; the endpoints only
	 * call through these handles.
	 */
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	private MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory.getMasterKeyTransmitterService();

	private NodeService nodeService = ServiceFactory.getNodeService();
	/**
	 * Package-private, unlike the other service fields. isNodeIsolatedFromCluster reads the
	 * multimasterRole entry through it, and reconfigureMMAfterRestore reads the SSL certificate
	 * alias through it.
	 */
	ConfigService config = ServiceFactory.getConfigService();

	/**
	 * Relative path that is PUT to a remote node through
	 * RestServiceHelper.executeRESTServiceWithLogin with a one-key JSON body. addNodes sends
	 * user.gui.init.config, mergeHADRClusters toggles stopAgentInvocation, and
	 * reconfigureMMAfterRestore pushes the certificate alias.
	 */
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

	/**
	 * Path of this resource's own updateClusterStatus endpoint. mergeHADRClusters POSTs to it on
	 * the primary to mark an unreachable member OUT_OF_SYNC there.
	 */
	public static String UPDATE_CLUSTER_STATUS = "SKLM/rest/v1/ckms/config/nodes/updateClusterStatus";

	/**
	 * Names allowed in the leading cluster-level object of an array request: the cluster name, the
	 * primary HADR port and the ignore switches. Every endpoint that validates an array body
	 * passes this list as the second list to validateRequestArrayParameterNames, next to its own
	 * node-level list.
	 */
	private static final ArrayList<String> ClusterConfigValidParamNames = new ArrayList<String>();
	/**
	 * These are declared final without an initializer, and each is assigned exactly once in the
	 * second static block. Static initializers run in textual order, so that block must stay ahead
	 * of every block that adds to these lists.
	 */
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
		// Creates the six lists declared above. If a block that calls add were moved above this
		// one, class initialisation would fail with a NullPointerException. Only the
		// single-password list is filled here.
		ConfigValidParamNames = new ArrayList<String>();
		ConfigValidParamNamesForRemoveNode = new ArrayList<String>();
		ConfigValidParamNamesForPromotingPrimary = new ArrayList<String>();
		CreateValidParamNamesForUpdateMaster = new ArrayList<String>();
		CreateValidParamNamesForDB2PasswordUpdate = new ArrayList<String>();
		ConfigValidParamNamesForSyncService = new ArrayList<String>();

		CreateValidParamNamesForDB2PasswordUpdate.add("newDb2Password");
	}

	/**
	 * Declared after the block that creates the other lists and before the block that fills it, so
	 * its initializer has already run when the next block adds to it.
	 */
	private static final ArrayList<String> CreateValidParamNamesForClusterDB2PasswordUpdate = new ArrayList<String>();

	static {

		// A cluster-wide password update accepts a cluster name and the new password, and
		// updateDB2PasswordForCluster requires both to be non-blank.
		CreateValidParamNamesForClusterDB2PasswordUpdate.add("clusterName");
		CreateValidParamNamesForClusterDB2PasswordUpdate.add("newDb2Password");
	}

	static {
		// Allow-list for updateNodeWithConnectionValidation. It has no type or hadrPort entry;
		// that endpoint copies the instance type from the stored row instead.
		CreateValidParamNamesForUpdateMaster.add("httpPort");
		CreateValidParamNamesForUpdateMaster.add("ipHostname");
		CreateValidParamNamesForUpdateMaster.add("sklmUsername");
		CreateValidParamNamesForUpdateMaster.add("sklmPassword");
		CreateValidParamNamesForUpdateMaster.add("wasUsername");
		CreateValidParamNamesForUpdateMaster.add("wasPassword");
	}

	/**
	 * Configuration key of the SSL certificate alias. reconfigureMMAfterRestore reads and pushes
	 * the same key, written there as a literal string.
	 */
	private static final String SSL_CERTALIAS = "config.keystore.ssl.certalias";

	static {
		// Node-level names shared by configureNodes and addNodes. addNodes later consults
		// isAutoAccept and checkReachable on the first parsed instance.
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
		// removeNode reads only ipHostname, from the second array object. The name check also
		// accepts type, but removeNode never reads it.
		ConfigValidParamNamesForRemoveNode.add("ipHostname");
		ConfigValidParamNamesForRemoveNode.add("type");
	}

	static {

		// promoteAsPrimary needs only the host name of the node that is to take over.
		ConfigValidParamNamesForPromotingPrimary.add("ipHostname");

	}

	static {

		// syncMaster names the member to resynchronise by host name in the second array object.
		ConfigValidParamNamesForSyncService.add("ipHostname");

	}

	/**
	 * JAX-RS injects the headers, servlet context and servlet request, which are handed to the
	 * superclass constructor. A KLMException thrown there means no resource instance is created
	 * for the request.
	 */
	public NodeConfigResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {

		super(httpHeaders, servletContext, request);
	}

	/**
	 * Creates a new cluster from the supplied instances with this node as primary. After
	 * validation it stops the agents, sends the master key to each non-primary instance and writes
	 * the node rows. It then reconfigures and restarts the agents, optionally builds HADR between
	 * the primary and the standbys, points the application server configuration at the cluster and
	 * restarts the servers. Early refusals use codes 1 to 4 in a success response. A later
	 * Throwable undoes the completed steps and returns HTTP 500, unless the rollback itself throws
	 * a KLMException, which goes to handleError.
	 */
	@POST
	@Path("configureNodes")
	@RestrictInContainer
	@Produces({ "application/json" })
	@DelModRestricted
	@DualClusterRestricted
	public Response configureNodes(JSONArray reqBody) {
		final String METHOD_NAME = "configureNodes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		// Stays null until the setup phase reads this node's instance. The rollback resets the
		// node table only when the instance was read.
		KMTMultiMasterInstance myNodeInstance = null;
		List<KMTMultiMasterInstance> instances = null;
		String clusterName = null;
		// Both switches default to false. Only a case-insensitive "true" in the first array object
		// turns one on; "yes", "1" or a missing key leave the check in force.
		boolean ignoreSetupHADR = false;
		boolean ignoreOSValidation = false;

		OrderedJSONObject response = new OrderedJSONObject();
		try {
			// An authentication failure returns the exception's own response before any parameter
			// is read, and before the try whose finally adds the closing pause.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// Passes both the node-level and the cluster-level allow-lists. A rejected name
			// arrives as a KLMException, which handleError turns into an HTTP 200 Result carrying
			// that message ID.
			this.validateRequestArrayParameterNames(reqBody, ConfigValidParamNames, ClusterConfigValidParamNames);

			Iterator iter = reqBody.iterator();
			// Only the first array object is read here, and it must carry a non-blank clusterName.
			// An empty array skips this block and leaves clusterName null.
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
			// Builds the instance list that every later setup step works on. A KLMException from
			// parsing also goes to handleError.
			instances = getNodeInstances(reqBody, true);
		} catch (KLMException e) {
			// handleError answers HTTP 200 with a Result whose first field is 1 and whose text is
			// looked up from the message ID, not taken from the exception.
			return handleError(e, e.getMessageID());
		}

		// Progress flags for the rollback. Each one is set when its step runs and is read only in
		// the catch block, which undoes the steps whose flag is true.
		List<KMTMultiMasterInstance> discoveredNodes = null;
		KMTMultiMasterInstance primaryInstance = null;
		List<KMTMultiMasterInstance> standbyInstances = null;
		boolean stoppedAgents = false;
		boolean schedulersStopped = false;
		boolean hadrSetupDone = false;
		boolean wasConfigDone = false;
		boolean nodeDetailsChanged = false;
		// The finally attached to this try adds a five-second pause to every outcome of the setup
		// phase, success or failure. The earlier returns for authentication and parameter errors
		// sit outside it and return at once.
		try {
			myNodeInstance = multiMasterService.getMyNodeInstance(userSession);

			// Runs before any remote change. A failure here leaves every flag false, so the
			// rollback only records FAILED progress.
			MultimasterUtil.validateThisInstanceAsPrimary(myNodeInstance, instances);

			// A cluster of this name that is already configured ends the call with code 1, before
			// anything is changed.
			boolean isMultiMasterConfigured = multiMasterService.isMultiMasterConfigured(userSession, clusterName);
			if (isMultiMasterConfigured) {
				response.put("code", "1");
				response.put("status", resource.getString("CTGKM2953E"));
				return Util.successResponse(response, locale);
			}

			// A non-null list signals credential failures. Every message is written to the same
			// status key, and code 2 is returned without any change.
			List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(instances, resource);
			if (invalidLoginList != null) {
				response.put("code", "2");
				for (String invalidLoginMessage : invalidLoginList) {
					response.put("status", invalidLoginMessage);
				}
				return Util.successResponse(response, locale);
			}

			// Unless ignoreOSValidation is set, the standbys are compared with this node's OS
			// details. A non-null result is formatted into the CTGKM2971E text and returned with
			// code 3.
			if (!ignoreOSValidation) {
				String standbyList = MultimasterUtil.areOSSameForAllStandbys(instances, TKLMUtil.getOSDetails());
				if (standbyList != null) {
					response.put("code", "3");
					response.put("status", resource.getFormattedString("CTGKM2971E", new Object[] { standbyList }));
					return Util.successResponse(response, locale);
				}
			}

			// The master key that is sent below must exist on this node. Without one the call ends
			// with code 4, still before any change.
			if (!EncryptionManager.hasMasterKey()) {
				response.put("code", "4");
				response.put("status", resource.getFormattedString("CTGKM2955E", null));
				return Util.successResponse(response, locale);
			}

			// From here on, every stage is followed by setMultiMasterProgress on all request
			// instances, so the recorded state names the last stage that finished.
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED.name());

			multiMasterService.stopAgentServices(userSession, instances);
			// Set after stopAgentServices returns. A failure inside that call therefore does not
			// trigger the agent restart in the rollback.
			stoppedAgents = true;
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_AGENTS.name());

			// The PRIMARY-type instance keeps its own key. Every other instance is sent the master
			// key through sendMasterKey, with null as the third argument.
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					continue;
				}
				masterKeyTransmitterService.sendMasterKey(userSession, instance, null);
			}
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.MASTERKEY_SYNCHRONIZED.name());

			// The flag is set before the call, so a partly populated node table is also reset.
			nodeDetailsChanged = true;
			multiMasterService.populateNodeDetailsinPrimary(userSession, clusterName, instances);
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.POPULATED_NODE_DETAILS.name());

			// Agents are reconfigured while they are still stopped. They start again only after
			// the ten-second pause below.
			multiMasterService.reconfigureAllAgents(userSession, instances);
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RECONFIGURED_AGENTS.name());

			// The populated list, not the request list, is what the HADR split, the configuration
			// step and the server restart below use.
			discoveredNodes = multiMasterService.getPopulatedInstances(userSession, instances);

			try {
				Thread.sleep(10000); // wait before starting the agents
			} catch (InterruptedException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
			multiMasterService.startAgentServices(userSession, instances);
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED_AGENTS.name());
			// With ignoreSetupHADR, the primary and standby variables stay null and hadrSetupDone
			// and schedulersStopped stay false, so the rollback skips the database steps.
			if (!ignoreSetupHADR) {

				standbyInstances = new ArrayList<KMTMultiMasterInstance>();
				// Splits the populated instances by HADR type. If several are PRIMARY, the last
				// one wins; NODE-type instances join neither group.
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
				// Database resources and schedulers stop only on the standbys. schedulersStopped
				// is set after the call returns.
				multiMasterService.stopDB2ResourcesAndSchedulers(userSession, standbyInstances);
				schedulersStopped = true;
				multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_DB_ACESS.name());

				// Unlike schedulersStopped, this flag is set before setupHADR runs, so a setup
				// that fails part way is still reset by resetDBHADRConfiguration in the rollback.
				hadrSetupDone = true;
				// The same standby list fills both standby arguments. addNodes, by contrast,
				// passes all standbys and the new standbys as separate lists.
				multiMasterService.setupHADR(userSession, primaryInstance, standbyInstances, standbyInstances);
				multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.HADR_SETUP_COMPLETE.name());

			}

			// Every populated instance is both the full member list and the set to update.
			multiMasterService.updateWASCfg(userSession, discoveredNodes, discoveredNodes);
			wasConfigDone = true;
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.WAS_SETUP_COMPLETE.name());

			// Cleared once the application server configuration is in place. A failure in the
			// progress write or in restartServers after this no longer restarts the standby
			// database resources.
			schedulersStopped = false;
			multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());

			// Servers restart after SUCCESSFUL is recorded. If the restart throws, the catch still
			// undoes every step whose flag is set and then records FAILED.
			multiMasterService.restartServers(userSession, discoveredNodes);
			response.put("code", "0");
			response.put("status", resource.getString("CTGKM6026I"));

			return Util.successResponse(response, locale);

		} catch (Throwable th) {
			// The Throwable is logged first. It is classified only after the rollback, to choose
			// the error response.
			log(METHOD_NAME, th.getMessage(), th);

			try {
				// Rollback first resets the node table to this node alone, once node details were
				// being populated, then undoes the remaining steps in the order they were done.
				if (myNodeInstance != null && nodeDetailsChanged) {
					nodeService.deleteAllNodes(userSession, false);
					nodeService.updateNode(userSession, myNodeInstance);
				}

				// stoppedAgents is never cleared in this method. Once it is set, any failure
				// restarts the agents on the request list.
				if (stoppedAgents) {
					multiMasterService.startAgentServices(userSession, instances);
				}

				if (schedulersStopped) {
					// Uses the standby list taken from the populated instances. This flag is true
					// only between the database stop and the configuration step.
					multiMasterService.startDB2ResourcesAndSchedulers(userSession, standbyInstances);
				}

				if (hadrSetupDone) {
					// primaryInstance and standbyInstances were both assigned before hadrSetupDone
					// could become true, since that flag is set only inside the HADR branch.
					multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance, standbyInstances);
				}

				if (wasConfigDone) {
					// Points each populated instance back at its local database configuration.
					// discoveredNodes is always set when wasConfigDone is true.
					for (KMTMultiMasterInstance kmtMultiMasterInstance : discoveredNodes) {
						multiMasterService.updateWASCfgForLocalDB(userSession, kmtMultiMasterInstance);
					}
				}

				multiMasterService.setMultiMasterProgress(userSession, instances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());

			} catch (KLMException e) {
				// A failing rollback step skips the remaining ones. handleError then replies with
				// HTTP 200 and the rollback exception's message ID in place of the original error.
				log(METHOD_NAME, e.getLocalizedMessage(), e);
				return handleError(e, e.getMessageID());
			}

			// A KLMException carries a localisable message for Util.errorMessage. Any other
			// Throwable is reported with its raw message as both arguments.
			if (th instanceof KLMException) {
				KLMException e = (KLMException) th;
				log(METHOD_NAME, e.getLocalizedMessage(), e);

				return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
			}
			log(METHOD_NAME, th.getMessage(), th);
			return Util.errorResponse(500, Util.errorMessage(th.getMessage(), th.getMessage()), locale);

		} finally {
			try {
				// Five-second pause applied to success and failure alike before the response
				// leaves.
				Thread.sleep(5000); // wait before returning
			} catch (InterruptedException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
		}

	}


	/**
	 * Adds a master to the cluster. While the cluster has fewer than two members, it creates the
	 * cluster with this node as primary. The first try only validates, and it turns each
	 * KLMException into a code and status. The second try stops agents, sends master keys, writes
	 * node rows, reconfigures and restarts agents, and joins new standbys to HADR. It then updates
	 * the application server and multi-master configuration and restarts servers. A failure in the
	 * second phase unwinds the completed steps, resynchronises the reachable agents and answers
	 * CTGKM2986E.
	 */
	@POST
	@Path("addNodes")
	@Produces("application/json")
	@DelModRestricted
	@RestrictInContainer
	@DualClusterRestricted
	@SwaggerDescription(tag = "tag.multiMaster")
	@SwaggerParamArray({
			@SwaggerObject({
							@SwaggerParam(name = "clusterName"),
							@SwaggerParam(name = "primaryHadrPort", required = false) }),
			@SwaggerObject({
							@SwaggerParam(name = "type"),
							@SwaggerParam(name = "httpPort"),
							@SwaggerParam(name = "ipHostname"),
							@SwaggerParam(name = "sklmUsername"),
							@SwaggerParam(name = "sklmPassword"),
							@SwaggerParam(name = "wasUsername"),
							@SwaggerParam(name = "wasPassword"),
							@SwaggerParam(name = "standbyPriorityIndex", required = false),
							@SwaggerParam(name = "autoaccept", required = false) }) 
	})
	public Response addNodes(JSONArray reqBody) {
		final String METHOD_NAME = "addNodes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject obj = new OrderedJSONObject();
		log(METHOD_NAME, "Add Nodes - started");
		try {
			this.verifyUserAuthentication();
		} catch (final AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// clusterName is first read from the request and then replaced by the cluster's stored
		// name. primaryHadrPort stays null unless the first object carries it.
		String clusterName = null;
		String checkReachable = "";
		Integer primaryHadrPort = null;
		List<KMTMultiMasterInstance> newInstances = null;
		List<KMTMultiMasterInstance> existingInstances = null;
		List<KMTMultiMasterInstance> allInstances = null;
		// Host names of unreachable members, grouped by HADR type. The lists start empty and are
		// replaced by separateInstances only when some member is unreachable.
		List<String> ignorePrimarySet = new ArrayList<String>();
		List<String> ignoreStandbySet = new ArrayList<String>();
		List<String> ignoreNodeSet = new ArrayList<String>();
		// The instances whose agents, configuration and progress the second phase touches: the
		// acting primary, either the existing standbys or the existing nodes, and the new
		// instances. The list is built at the end of validation.
		List<KMTMultiMasterInstance> configurableInstances = null;
		boolean doesStandbyExist = false;
		boolean ignoreSetupHADR = false;
		boolean ignoreOSValidation = false;
		KMTMultiMasterInstance populatedNewInstance = null;
		String unreachableIP = "";
		KMTMultiMasterInstance instanceTobeAdded = null;
		try {

			// input validation
			this.validateRequestArrayParameterNames(reqBody, ConfigValidParamNames, ClusterConfigValidParamNames);

			{
				final Iterator iter = reqBody.iterator();
				if (iter.hasNext()) { // parse clusterName, primaryHadrPort
					JSONObject nodeJsonObj = (JSONObject) iter.next();
					// primaryHadrPort is optional
					clusterName = this.getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
					// Optional. A value that is present must pass validatePort; when it is
					// missing, the cluster-creation branch below falls back to its default.
					primaryHadrPort = this.getParameterInt(nodeJsonObj, "primaryHadrPort");
					if (primaryHadrPort != null) {
						MultimasterUtil.validatePort(primaryHadrPort, "primaryHadrPort");
					}

					// As in configureNodes, only a case-insensitive "true" enables either switch.
					String ignoreSetupHADRStr = this.getParameterString(nodeJsonObj, "ignoreSetupHADR");
					if (ignoreSetupHADRStr != null && ignoreSetupHADRStr.equalsIgnoreCase("true")) {
						ignoreSetupHADR = true;
					}
					String ignoreOSValidationStr = this.getParameterString(nodeJsonObj,
							"ignoreOSValidation");
					if (ignoreOSValidationStr != null && ignoreOSValidationStr.equalsIgnoreCase("true")) {
						ignoreOSValidation = true;
					}

				}
			}

			{
				// The stored cluster name replaces the one from the request, so the request value
				// only has to be non-blank.
				clusterName = multiMasterService.getClusterName(this.userSession);
				// The current members. Their count decides below whether this call creates the
				// cluster (fewer than two) or extends it.
				existingInstances = multiMasterService.getInstancesForMyCluster(this.userSession);

				// Records whether any current member is a standby. Without one, only a standby may
				// be added.
				for (KMTMultiMasterInstance existingInstance : existingInstances) {
					if (existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
						doesStandbyExist = true;
					}
				}

				log(METHOD_NAME, "Add Nodes - existingInstances=" + existingInstances);
				// Parses the node objects of the request. The whole list is later sent master keys
				// and populated, but only the first entry gets the per-candidate checks.
				newInstances = this.getNodeInstances(reqBody, true);

				// Read from the array body and only traced. The skip lists actually come from
				// getAllUnreachable further down.
				String ignoreMasters = this.getParameterString(reqBody, "ignoreMasters");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "ignoreMasters = " + ignoreMasters);

				log(METHOD_NAME, "Add Nodes - newInstances=" + newInstances);
				// The first parsed node is the candidate this call adds. The host-name, login,
				// reachability, prerequisite and instance-ID steps below look only at it.
				instanceTobeAdded = newInstances.get(0);

				// check for character in hostname
				if (!this.isValidIpHostName(instanceTobeAdded.getIpHostname())) {
					// A rejected host name answers CTGKM0630E, formatted with the field name and
					// the offending value.
					obj.put("code", "CTGKM0630E");
					obj.put("status",
							resource.getFormattedString("CTGKM0630E",
									new Object[] { "ipHostname", instanceTobeAdded.getIpHostname() }));
					return Util.successResponse(obj, locale);
				}

				// check for server certificate
				boolean isServerCertInUse = MultimasterUtil.isServerCertInUse();
				// Without a server certificate in use, the call stops here with CTGKM3369E, before
				// any login to the candidate.
				if (!isServerCertInUse) {
					obj.put("code", "CTGKM3369E");
					obj.put("status", resource.getString("CTGKM3369E"));
					log(METHOD_NAME, resource.getString("CTGKM2983E"));
					return Util.successResponse(obj, locale);
				}

				// While no standby exists, the instance to be added must be a standby
				if (!doesStandbyExist && (instanceTobeAdded != null && instanceTobeAdded.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())) {
					// In a cluster that has no standby yet, a candidate of any other type is
					// refused with CTGKM2983E.
					obj.put("code", "CTGKM2983E");
					obj.put("status", resource.getString("CTGKM2983E"));
					log(METHOD_NAME, resource.getString("CTGKM2983E"));
					return Util.successResponse(obj, locale);
				}
				// A failed login to the candidate is forgiven only when the candidate is marked
				// auto-accept and its certificate can be trusted. Otherwise the original
				// exception, or CTGKM3287E when trusting fails, ends validation. The login is not
				// retried here; verifyLoginCredentialsForAllInstances checks it again further
				// down.
				try {
					MultimasterUtil.verifyLoginCredentialsValidity(instanceTobeAdded);
				} catch (KLMException e) {
					if (instanceTobeAdded.isAutoAccept()) {
						if (!MultimasterUtil.addTrustedCertificate(this.userSession, instanceTobeAdded.getIpHostname(),
								instanceTobeAdded.getHttpPort())) {
							throw new KLMException("CTGKM3287E");
						}
					} else {
						throw e;
					}
				}

				// Fewer than two members means the cluster is being created. This node is made the
				// MULTI_MASTER primary and appended to newInstances, so it is configured together
				// with the candidate. Example: an empty member list gives newInstances =
				// [candidate, this node].
				if (existingInstances.size() < 2) {
					// add the primary itself
					if (primaryHadrPort != null) {
						MultimasterUtil.validatePort(primaryHadrPort, "primaryHadrPort");
					} else {
						// Default primary HADR port, used when the request gives none.
						primaryHadrPort = 60028;
					}
					KMTMultiMasterInstance myNodeInstance = multiMasterService.getMyNodeInstance(this.userSession);
					// Passwords are decrypted in place before this node's own instance is used for
					// the login check and the later remote calls.
					MultimasterUtil.decryptPasswordsForInstance(myNodeInstance);
					myNodeInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
					myNodeInstance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
					myNodeInstance.setHadrPort(primaryHadrPort);
					
					// Unlike the candidate, this node's own certificate is trusted after any login
					// failure, without an auto-accept flag. Only a failed trust step aborts.
					try {
						MultimasterUtil.verifyLoginCredentialsValidity(myNodeInstance);
					} catch (KLMException e) {
						if (!MultimasterUtil.addTrustedCertificate(this.userSession, myNodeInstance.getIpHostname(),
								myNodeInstance.getHttpPort())) {
							throw new KLMException("CTGKM3287E");
						}
					}
					newInstances.add(myNodeInstance); // add my primary instance
				} else {
					// When an existing cluster is extended, every member's passwords are decrypted
					// in place for the login checks and remote calls that follow.
					Iterator<KMTMultiMasterInstance> i = existingInstances.iterator();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();

						// Decrypt password
						MultimasterUtil.decryptPasswordsForInstance(instance);

					}
				}

				log(METHOD_NAME, "Add Nodes - Validating new instances");
				MultimasterUtil.validateInstancesAreNew(existingInstances, newInstances);
				log(METHOD_NAME, "Add Nodes - Validated new instances");
				
				// isPreReqMet stays true unless a prerequisite key ends in E. hostNamesSb collects
				// the candidate's host name once the prerequisites pass.
				boolean isPreReqMet = true;
				List<KMTMultiMasterInstance> unreachableInstList = new ArrayList<KMTMultiMasterInstance>();
				List<String> preReqResultList = new ArrayList<String>();
				StringBuffer hostNamesSb = new StringBuffer();

				debug.trace("server", CLASS_NAME, "addNodes", "instanceTobeAdded = " + instanceTobeAdded.toString());

				// Unreachable members are looked up in the candidate's cluster, and their host
				// names are grouped by HADR type. Unreachable NODE-type members never block the
				// add; they are only skipped when members are classified.
				unreachableInstList = this.multiMasterService.getAllUnreachable(this.userSession,
						instanceTobeAdded.getClusterName());

				if (unreachableInstList != null && !(unreachableInstList.isEmpty())) {
					ignorePrimarySet = this.multiMasterService.separateInstances(unreachableInstList,
							KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
					ignoreStandbySet = this.multiMasterService.separateInstances(unreachableInstList,
							KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal());
					ignoreNodeSet = this.multiMasterService.separateInstances(unreachableInstList,
							KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal());

					// Only primaries and standbys are listed in the refusal messages below.
					List<String> unreachableList = new ArrayList<String>();
					unreachableList.addAll(ignorePrimarySet);
					unreachableList.addAll(ignoreStandbySet);
					StringBuffer stringb = new StringBuffer();

					// Adding a standby is refused outright while any primary or standby is
					// unreachable, and CTGKM3383E lists those hosts. Example: an unreachable
					// primary P1 and an unreachable node N1 give the list "P1".
					if ((!ignoreStandbySet.isEmpty() || !ignorePrimarySet.isEmpty())
							&& instanceTobeAdded.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
						stringb = new StringBuffer();
						stringb.append(resource.getFormattedString("CTGKM3383E",
								new Object[] { String.join(",", unreachableList) }));
						obj.put("code", "CTGKM3383E");
						obj.put("status", stringb.toString());
						return Util.successResponse(obj, locale);
					}

					// For any other candidate, the same condition stops the call only when the
					// candidate asked for a reachability check; it then answers with CTGKM3384W.
					// Without checkReachable the add goes ahead and the unreachable hosts are
					// skipped.
					if (instanceTobeAdded.checkReachable()
							&& (!ignoreStandbySet.isEmpty() || !ignorePrimarySet.isEmpty())) {
						stringb = new StringBuffer();
						stringb.append(resource.getFormattedString("CTGKM3384W",
								new Object[] { String.join(",", unreachableList) }));
						obj.put("code", "CTGKM3384W");
						obj.put("status", stringb.toString());
						return Util.successResponse(obj, locale);
					}
				}
				// Returns message keys for the candidate. A null or empty list means there is
				// nothing to report.
				preReqResultList = this.multiMasterService.checkPreRequisite(userSession, instanceTobeAdded);
	
				if(preReqResultList != null && !preReqResultList.isEmpty()){
					StringBuffer sb = new StringBuffer();
					sb.append(resource.getFormattedString("CTGKM3229E", new Object[]{instanceTobeAdded.getIpHostname()}));
					sb.append("<br>");
							
					Iterator<String> itrKeySetPreReqResult = preReqResultList.iterator();
					while(itrKeySetPreReqResult.hasNext()){
						String strKeySetPreReqResultKey = itrKeySetPreReqResult.next();
						// The test runs on the trimmed key as returned, so only a key ending in a
						// capital E fails the prerequisites. Other keys, such as one ending in W,
						// are listed but let the add go on. Example: one key ending in W and one
						// ending in E give two lines and CTGKM3229E.
						if(strKeySetPreReqResultKey.trim().endsWith("E")){
							isPreReqMet = false;
						}
						debug.trace("server", CLASS_NAME, "addNodes", "strKeySetPreReqResultKey = "+strKeySetPreReqResultKey);
						// Each key is upper-cased into a message ID and formatted with the
						// candidate's host. Every line ends in <br> for display.
						sb.append(resource.getFormattedString(strKeySetPreReqResultKey.toUpperCase(), new Object[]{instanceTobeAdded.getIpHostname()}));
						sb.append("<br>");
					}
					if(!isPreReqMet){
						obj.put("code", "CTGKM3229E");
						obj.put("status", sb.toString());
						return Util.successResponse(obj, locale);
					}
				}
						
				if(isPreReqMet) {
					hostNamesSb.append(instanceTobeAdded.getIpHostname());
				}

				log(METHOD_NAME, "Add Nodes - verify login credentials-" + newInstances);
				// Checks the credentials of every new instance, including this node when the
				// cluster is being created. Each message is written to the one status key under
				// CTGKM2954E.
				List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(newInstances,
						resource);
				if (invalidLoginList != null) {
					obj.put("code", "CTGKM2954E");
					for (String invalidLoginMessage : invalidLoginList) {
						obj.put("status", invalidLoginMessage);
					}
					return Util.successResponse(obj, locale);
				}

				log(METHOD_NAME, "Add Nodes - ignore standby set - " + ignoreStandbySet);
				log(METHOD_NAME, "Add Nodes - ignore node set - " + ignoreNodeSet);
				KMTMultiMasterInstance primaryInstance = null;
				List<KMTMultiMasterInstance> existingStandbys = null;
				List<KMTMultiMasterInstance> existingNodes = null;

				// verify existing standby to be reachable
				for (KMTMultiMasterInstance kmtMultiMasterInstance : existingInstances) {

					// Classifies the current members for the checks below. An acting primary of
					// PRIMARY or STANDBY type becomes primaryInstance unless its host is
					// unreachable. Example: after a takeover, a standby S1 that is acting primary
					// becomes primaryInstance, while the demoted primary P1 goes to
					// existingStandbys.
					if (kmtMultiMasterInstance.getActingPrimary()) {
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							if (ignorePrimarySet != null
									&& ignorePrimarySet.contains(kmtMultiMasterInstance.getIpHostname())) {
                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
                                                + kmtMultiMasterInstance);
                            } else {
                                primaryInstance = kmtMultiMasterInstance;
                            }
                            
						}
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							if (ignoreStandbySet != null
									&& ignoreStandbySet.contains(kmtMultiMasterInstance.getIpHostname())) {
                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
                                                + kmtMultiMasterInstance);
                            } else {
                                primaryInstance = kmtMultiMasterInstance;
                            }
                            
						}
					}
					// Non-acting primaries and standbys are both collected as existingStandbys.
					// Unreachable ones are skipped with continue, so they reach neither the login
					// checks nor the configurable list.
					if (!kmtMultiMasterInstance.getActingPrimary()) {
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							if (ignorePrimarySet != null
									&& ignorePrimarySet.contains(kmtMultiMasterInstance.getIpHostname())) {
								log(METHOD_NAME,
										"Add Nodes - ignoring node while adding node - " + kmtMultiMasterInstance);
								continue;
							}

							if (existingStandbys == null) {
								existingStandbys = new ArrayList<KMTMultiMasterInstance>();
							}
							existingStandbys.add(kmtMultiMasterInstance);
						}
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							if (ignoreStandbySet != null
									&& ignoreStandbySet.contains(kmtMultiMasterInstance.getIpHostname())) {
								log(METHOD_NAME,
										"Add Nodes - ignoring node while adding node - " + kmtMultiMasterInstance);
								continue;
							}

							if (existingStandbys == null) {
								existingStandbys = new ArrayList<KMTMultiMasterInstance>();
							}
							existingStandbys.add(kmtMultiMasterInstance);
						}
					}
					// NODE-type members are gathered whatever their acting-primary flag;
					// unreachable ones are skipped.
					if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
						if (ignoreNodeSet != null && ignoreNodeSet.contains(kmtMultiMasterInstance.getIpHostname())) {
							log(METHOD_NAME,
									"Add Nodes - ignoring node while adding node - " + kmtMultiMasterInstance);
							continue;
						}
						if (existingNodes == null) {
							existingNodes = new ArrayList<KMTMultiMasterInstance>();
						}
						existingNodes.add(kmtMultiMasterInstance);
					}

				}
				log(METHOD_NAME, "Add Nodes - existing standbys - " + existingStandbys);
				// Reachable existing standbys must accept their stored credentials whatever the
				// candidate's type. A failure returns CTGKM2954E before any change.
				if (existingStandbys != null) {
					invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(existingStandbys,
							resource);
					if (invalidLoginList != null) {
						log(METHOD_NAME, "Add Nodes - unable to connect to existing standbys - " + existingStandbys);
						obj.put("code", "CTGKM2954E");
						for (String invalidLoginMessage : invalidLoginList) {
							obj.put("status", invalidLoginMessage);
						}
						return Util.successResponse(obj, locale);
					}
				}
				log(METHOD_NAME, "Add Nodes - existing nodes - " + existingNodes);
				// Existing nodes are login-checked only for a standby candidate, because only that
				// case puts them into configurableInstances.
				if (instanceTobeAdded.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					if (existingNodes != null) {
						invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(existingNodes,
								resource);
						if (invalidLoginList != null) {
							log(METHOD_NAME, "Add Nodes - unable to connect to existing nodes - " + existingNodes);
							obj.put("code", "CTGKM2954E");
							for (String invalidLoginMessage : invalidLoginList) {
								obj.put("status", invalidLoginMessage);
							}
							return Util.successResponse(obj, locale);
						}
					}
				}

				// validate the given instances
				// get instance ID for new instance

				populatedNewInstance = multiMasterService.getRemoteNodeInstance(this.userSession, clusterName,
						instanceTobeAdded);

				// populatedNewInstance comes from getRemoteNodeInstance. When the cluster is being
				// created, it is also checked against this node's own instance with
				// validateInstanceIsNew.
				if (existingInstances.size() < 2) {
					KMTMultiMasterInstance myPrimaryNodeInstance = multiMasterService.getMyNodeInstance(userSession);
					MultimasterUtil.validateInstanceIsNew(myPrimaryNodeInstance, populatedNewInstance);
				}
				// Only the first new instance gets the fetched instance ID. When the cluster is
				// being created, this node's entry keeps the ID it already had.
				newInstances.get(0).setInstanceId(populatedNewInstance.getInstanceId());
				// The membership after the add: the current members followed by the new instances.
				allInstances = new ArrayList<KMTMultiMasterInstance>();
				allInstances.addAll(existingInstances);
				allInstances.addAll(newInstances);
				log(METHOD_NAME, "Add Nodes - allInstances=" + allInstances);
				// validate standby priority
				MultimasterUtil.validateStandbyPriorityIndexes(existingInstances, instanceTobeAdded);
				log(METHOD_NAME, "Add Nodes - validated standby priority indexes");

				// get configurable instances
				if (populatedNewInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					// A standby candidate is configured together with the acting primary, the
					// existing nodes and the new instances. Any other candidate is configured with
					// the acting primary, the existing standbys and the new instances. Example:
					// with members P, S and N, a new standby gives [P, N, new] and a new node
					// gives [P, S, new].
					configurableInstances = new ArrayList<KMTMultiMasterInstance>();
					if (primaryInstance != null) {
						configurableInstances.add(primaryInstance);
					}
					if (existingNodes != null) {
						configurableInstances.addAll(existingNodes);
					}
					configurableInstances.addAll(newInstances);

				} else {
					configurableInstances = new ArrayList<KMTMultiMasterInstance>();

					if (primaryInstance != null) {
						configurableInstances.add(primaryInstance);
					}
					if (existingStandbys != null) {
						configurableInstances.addAll(existingStandbys);
					}
					configurableInstances.addAll(newInstances);
				}
				log(METHOD_NAME, "Add Nodes - configurableInstances=" + configurableInstances);

			}
		} catch (final KLMException e1) {
			// Every KLMException in the validation phase ends here. Its message ID becomes the
			// code, and the status is the resolved text, formatted when the exception carries
			// arguments. No progress state has been written yet, so there is nothing to roll back.
			String msgId = e1.getMessageID();
			Object[] args = e1.getArguments();
			String msg = resource.getString(msgId);
			if (args != null) {
				msg = resource.getFormattedString(msgId, args);
			}
			obj.put("code", msgId);
			obj.put("status", msg);
			log(METHOD_NAME, resource.getString(msgId));
			return Util.successResponse(obj, locale);
		}

		/********************************************
		 * Adding node.
		 *********************************************/
		KMTMultiMasterInstance myNodeInstance = null;
		// Second-phase flags. Each is set once its step has run and is read by the catch block to
		// choose what to undo; stoppedAgents is cleared again after the agents restart.
		KMTMultiMasterInstance primaryInstance = null;
		List<KMTMultiMasterInstance> standbyInstances = null;
		List<KMTMultiMasterInstance> newStandbyInstances = null;
		List<KMTMultiMasterInstance> allPopulatedInstances = null;
		List<KMTMultiMasterInstance> configurablePopulatedInstances = null;
		boolean populatedInstances = false;
		boolean schedulersStopped = false;
		boolean stoppedAgents = false;
		boolean hadrSetupDone = false;
		boolean wasConfigDone = false;
		boolean sklmConfigDone = false;
		boolean reconfiguredAgents = false;
		try {
			log(METHOD_NAME, "Add Nodes - get my node instance");

			myNodeInstance = multiMasterService.getMyNodeInstance(this.userSession);
			// A missing cluster name on this node's instance is replaced by an empty string before
			// the instance is written back or audited.
			if (myNodeInstance.getClusterName() == null) {
				myNodeInstance.setClusterName("");
			}
			// validate that the OS is the same for all new standbys and me
			log(METHOD_NAME, "Add Nodes - ignoreOSValidation-" + ignoreOSValidation);
			// The OS comparison covers the new instances, including this node when it is being
			// made primary.
			if (!ignoreOSValidation) {
				String version = TKLMUtil.getOSDetails();
				String standbyList = MultimasterUtil.areOSSameForAllStandbys(newInstances, version);
				if (standbyList != null) {
					obj.put("code", "CTGKM2971E");
					obj.put("status",
							resource.getFormattedString("CTGKM2971E", new Object[] { standbyList }));
					return Util.successResponse(obj, locale);
				}
			}
			// validate that the master key is already present
			log(METHOD_NAME, "Add Nodes - check has master key");
			// This check and the OS check return before any progress is written, so they skip the
			// rollback but still get the five-second pause from the finally block.
			if (!EncryptionManager.hasMasterKey()) {
				obj.put("code", "CTGKM2955E");
				obj.put("status", resource.getFormattedString("CTGKM2955E", null));
				return Util.successResponse(obj, locale);
			}
			{ // we are good for configuration; set configuration progress to STARTED

				// Progress is recorded on configurableInstances, the same set whose agents are
				// stopped next.
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED.name());

				log(METHOD_NAME, "Add Nodes - stop agent services");
				this.multiMasterService.stopAgentServices(this.userSession, configurableInstances);
				// Set once stopAgentServices returns and cleared after startAgentServices below,
				// so the rollback restarts agents only while they are down.
				stoppedAgents = true;
				log(METHOD_NAME, "Add Nodes - stopped agent services");
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_AGENTS.name());

				// send my master key to new instances
				log(METHOD_NAME, "Add Nodes - send master key to all new instances");
				// With an HSM-based key store, no key is transmitted here. Otherwise every new
				// instance that is not PRIMARY type is sent the master key; during cluster
				// creation that excludes this node.
				if (EncryptionManager.getInstance().isHSMBased()) {
					log(METHOD_NAME, "Add Nodes - using HSM");
				} else {
					Iterator<KMTMultiMasterInstance> i = newInstances.iterator();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();
						if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							this.masterKeyTransmitterService.sendMasterKey(this.userSession, instance, null);
						}

					}
				}
				// Update the SKLM configuration of the new instances for the server certificate
				this.multiMasterService.updateSKLMConfigForServerCert(this.userSession, newInstances);

				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.MASTERKEY_SYNCHRONIZED.name());
				log(METHOD_NAME, "Add Nodes - sent master key to all new instances");

				// populate node instance details in the primary
				this.multiMasterService.populateNodeDetailsinPrimary(this.userSession, clusterName, newInstances);
				// After the node rows are written, every member still reported unreachable is
				// marked OUT_OF_SYNC. syncMaster accepts only members in that status.
				this.multiMasterService.updateStatus(this.userSession, multiMasterService.getAllUnreachable(this.userSession,  instanceTobeAdded.getClusterName()),
						KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal());
				log(METHOD_NAME, "Add Nodes - Updated OUT_OF_SYNC status in DB");
				// Set after both database writes. The rollback then rewrites this node's own row
				// even when no existing row matched.
				populatedInstances = true;
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.POPULATED_NODE_DETAILS.name());
				log(METHOD_NAME, "Add Nodes - populated node details of all new instances");

				// Agents are reconfigured while stopped. The populated lists are read next, so
				// later steps use the instance details as stored after population.
				this.multiMasterService.reconfigureAllAgents(this.userSession, configurableInstances);
				reconfiguredAgents = true;
				log(METHOD_NAME, "Add Nodes - reconfigured all agents");
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RECONFIGURED_AGENTS.name());

				allPopulatedInstances = this.multiMasterService.getPopulatedInstances(this.userSession, allInstances);
				configurablePopulatedInstances = this.multiMasterService.getPopulatedInstances(this.userSession,
						configurableInstances);
				List<KMTMultiMasterInstance> newPopulatedInstances = this.multiMasterService
						.getPopulatedInstances(this.userSession, newInstances);

				// start agents
				try {
					// Sixty-second pause before the agents come back. A thread interrupt only cuts
					// the pause short and is logged.
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {
					log(METHOD_NAME, e.getLocalizedMessage(), e);
				}
				// Agents restart on the populated configurable set, not on the list that was used
				// to stop them.
				this.multiMasterService.startAgentServices(this.userSession, configurablePopulatedInstances);
				stoppedAgents = false;
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED_AGENTS.name());
				log(METHOD_NAME, "Add Nodes - started all agents");
				try {
					// Wait for the agents to get fully reloaded.
					Thread.sleep(45 * 1000);
				} catch (InterruptedException e) {
					log(METHOD_NAME, e.getLocalizedMessage(), e);
				}
				// stop DB2 access for standby
				log(METHOD_NAME, "Add Nodes - ignoreSetupHADR=" + ignoreSetupHADR);
				if (!ignoreSetupHADR) {

					// Rebuilds the acting primary and the standby list from the populated
					// membership, using the same rules as validation. Acting primaries are
					// assigned and then skipped with continue, so they never join
					// standbyInstances.
					Iterator<KMTMultiMasterInstance> i = allPopulatedInstances.iterator();
					standbyInstances = new ArrayList<KMTMultiMasterInstance>();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();
						if (instance.getActingPrimary()) {
							if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
								if (ignorePrimarySet != null
										&& ignorePrimarySet.contains(instance.getIpHostname())) {
		                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
		                                                + instance);
		                            } else {
		                                primaryInstance = instance;
		                            }
							}
							if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
								if (ignoreStandbySet != null
										&& ignoreStandbySet.contains(instance.getIpHostname())) {
		                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
		                                                + instance);
		                            } else {
		                                primaryInstance = instance;
		                            }
							}
							
							continue;
						}
						if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							if (ignorePrimarySet != null
										&& ignorePrimarySet.contains(instance.getIpHostname())) {
									log(METHOD_NAME,
											"Add Nodes - ignoring node while adding node - " + instance);
									continue;
								}
							if (standbyInstances == null) {
								standbyInstances = new ArrayList<KMTMultiMasterInstance>();
							}
							standbyInstances.add(instance);
						}
						if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							
							if (ignoreStandbySet != null
										&& ignoreStandbySet.contains(instance.getIpHostname())) {
									log(METHOD_NAME,
											"Add Nodes - ignoring node while adding node - " + instance);
									continue;
								}
							if (standbyInstances == null) {
								standbyInstances = new ArrayList<KMTMultiMasterInstance>();
							}
							standbyInstances.add(instance);
						}
					}

					// Only new instances of STANDBY type join HADR. A new node, or this node being
					// made primary, leaves the list empty, and the whole HADR stage is skipped.
					newStandbyInstances = new ArrayList<KMTMultiMasterInstance>();
					i = newPopulatedInstances.iterator();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();
						if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							newStandbyInstances.add(instance);

						}
					}
					log(METHOD_NAME, "Add Nodes - primaryInstance=" + primaryInstance);
					log(METHOD_NAME, "Add Nodes - standbyInstances=" + standbyInstances);
					log(METHOD_NAME, "Add Nodes - newStandbyInstances=" + newStandbyInstances);
					if (newStandbyInstances.size() > 0) {
						// Database resources and schedulers stop only on the new standbys.
						// schedulersStopped stays true until after the servers restart at the end.
						this.multiMasterService.stopDB2ResourcesAndSchedulers(this.userSession, newStandbyInstances);
						schedulersStopped = true;
						log(METHOD_NAME, "Add Nodes - stopped db2 resources for all new standbys");
						this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
								MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_DB_ACESS.name());

						// setup HADR
						log(METHOD_NAME, "Add Nodes - start HADR configuration");
						// Set before setupHADR, so a setup that is only partly applied is still
						// reset by the rollback.
						hadrSetupDone = true;

						// setupHADR receives all reachable standbys and, separately, the new ones.
						this.multiMasterService.setupHADR(this.userSession, primaryInstance, standbyInstances,
								newStandbyInstances);
						log(METHOD_NAME, "Add Nodes - HADR configuration done");
						try {
							// Thirty-second pause after the HADR setup, followed by a login to
							// each configurable instance. The resulting list is only logged.
							Thread.sleep(30 * 1000);
						} catch (InterruptedException e) {
							log(METHOD_NAME, e.getLocalizedMessage(), e);
						}
						List<String> invalidLogins = MultimasterUtil
								.verifyLoginCredentialsValidityOfSKLMUserForAllInstances(
										configurablePopulatedInstances, resource);
						log(METHOD_NAME, "Add Nodes - Cleared stale connections=" + invalidLogins);
						this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
								MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.HADR_SETUP_COMPLETE.name());
					}
				}
				// configure WAS
				log(METHOD_NAME, "Add Nodes - update WAS Configuration");
				// The application server configuration is built from the full membership and
				// applied to the configurable set.
				this.multiMasterService.updateWASCfg(this.userSession, allPopulatedInstances,
						configurablePopulatedInstances);
				wasConfigDone = true;
				log(METHOD_NAME, "Add Nodes - updated WAS Configuration");
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.WAS_SETUP_COMPLETE.name());

				// Configure Multimaster details in the configuration
				this.multiMasterService.setMultiMasterDetailsinConfig(this.userSession, allPopulatedInstances,
						configurablePopulatedInstances);
				// Marks that multi-master details were written, so the rollback clears them from
				// the candidate and rewrites them on the other members.
				sklmConfigDone = true;

				// Configure Kerberos principal
				if (PropertyChecker.isKerberosConfigured()) {
					// Kerberos principals are added only when PropertyChecker reports Kerberos as
					// configured.
					this.multiMasterService.addKerberosPrincipal(this.userSession, configurablePopulatedInstances);
				}
				// Set user.gui.init.config on each configured instance
				for (KMTMultiMasterInstance existingInst : configurablePopulatedInstances) {
					// Each configurable instance receives user.gui.init.config=true through a PUT.
					// A failure is logged and the loop goes on, so one failed PUT does not fail
					// the add.
					JSONObject input = new JSONObject();
					input.put("user.gui.init.config", "true");
					try {
						RestServiceHelper.executeRESTServiceWithLogin(existingInst.getIpHostname(),
								existingInst.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input,
								existingInst.getSklmUserName(), existingInst.getSklmPassword());
					} catch (Exception e) {
						log(METHOD_NAME, "Add Nodes - Updated property to user.gui.init.config=true ");
					}
				}

				// SUCCESSFUL is recorded before the restart. If restartServers throws, the catch
				// still unwinds every step whose flag is set and records FAILED.
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
				log(METHOD_NAME, "Add Nodes - Restarting servers. All configuration done");
				this.multiMasterService.restartServers(this.userSession, configurablePopulatedInstances);
				// Cleared only after the restart succeeds, unlike in configureNodes. A failing
				// restart therefore also restarts the database resources on the standbys.
				schedulersStopped = false;

			}

			// The success audit names this node and the candidate's host.
			APIUtil.auditMultiMasterEventSuccess(this, "Add master server", resource.getString("CTGKM3002I"),
					myNodeInstance.getIpHostname(), instanceTobeAdded.getIpHostname());

			obj.put("code", "0");
			obj.put("status", resource.getString("CTGKM3002I"));

			return Util.successResponse(obj, locale);
		} catch (final Throwable th) {
			// instanceTobeAdded is non-null here, because this phase is reached only after
			// validation parsed it.
			log(METHOD_NAME, th.getMessage(), th);
			APIUtil.auditMultiMasterEventFailure(this, "Add master server",
					resource.getString("CTGKM2986E") + "\n" + th,
					myNodeInstance != null ? myNodeInstance.getIpHostname() : null,
					instanceTobeAdded.getIpHostname());
			try {
				log(METHOD_NAME, "Add Nodes - Exception - start ", th);

				// cleanup
				log(METHOD_NAME, "Add Nodes - Exception - stoppedAgents=" + stoppedAgents);
				// Each rollback step below has its own try, so its failure is logged and the next
				// step still runs. The status update, the node-table writes and the FAILED
				// progress write are unguarded; if one throws, the rollback ends in the outer
				// KLMException catch.
				if (stoppedAgents) { // start all agents again
					try {
						// Agents are started on configurableInstances, the list that was used to
						// stop them.
						this.multiMasterService.startAgentServices(this.userSession, configurableInstances);
					} catch (KLMException ex) {
						log(METHOD_NAME, "Add Nodes - Exception - error starting the agents. Proceeding further...", ex);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - started all agents");

				log(METHOD_NAME, "Add Nodes - Exception - schedulersStopped=" + schedulersStopped);
				// start DB2 access for standby
				if (schedulersStopped) {
					try {
						// standbyInstances holds the existing standbys as well as the new ones,
						// and all of them get their database resources started.
						this.multiMasterService.startDB2ResourcesAndSchedulers(this.userSession, standbyInstances);
					} catch (KLMException ex) {
						log(METHOD_NAME, "Add Nodes - Exception - error starting the DB2 resources. Proceeding further...", ex);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - started db2 and schedulers");

				log(METHOD_NAME, "Add Nodes - Exception - hadrSetupDone=" + hadrSetupDone);
				// reset HADR
				if (hadrSetupDone) {
					try {
						// Remove new instance from standby list
						List<KMTMultiMasterInstance> resetStandbyInstances = new ArrayList<KMTMultiMasterInstance>();
						// Drops the candidate from the standby list by case-insensitive host name.
						// The remaining standbys, if any, are reset against the primary. Example:
						// standbys [S1, new] give the reset list [S1].
						for (int i = 0; i < standbyInstances.size(); i++) {
							if (!(standbyInstances.get(i).getIpHostname()
									.equalsIgnoreCase(populatedNewInstance.getIpHostname()))) {
								resetStandbyInstances.add(standbyInstances.get(i));
							}
						}
						log(METHOD_NAME,
								"Add Nodes - Exception - resetStandbyInstances=" + resetStandbyInstances);
						if (resetStandbyInstances.size() > 0) {
							this.multiMasterService.resetDBHADRConfiguration(this.userSession, primaryInstance,
									resetStandbyInstances);
						}
						// Unset database configuration for HADR
						log(METHOD_NAME, "Add Nodes - Exception - unset hadr=" + populatedNewInstance);
						// The candidate's own HADR settings are unset and its initial backup
						// restored. Each configurable instance is then logged into to clear stale
						// connections.
						this.multiMasterService.unsetDb2HadrConfigurations(this.userSession, populatedNewInstance);
						this.multiMasterService.restoreInitialBackup(userSession, populatedNewInstance);
						List<String> invalidLogins = MultimasterUtil
								.verifyLoginCredentialsValidityOfSKLMUserForAllInstances(
										configurablePopulatedInstances, resource);
						log(METHOD_NAME, "Add Nodes - Cleared stale connections=" + invalidLogins);
					} catch (KLMException ex) {
						log(METHOD_NAME, "Add Nodes - Exception - error resetting HADR. Proceeding further...",
								ex);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - rollback of HADR done");

				log(METHOD_NAME, "Add Nodes - Exception - wasConfigDone=" + wasConfigDone);
				// revert WAS config
				// Prepare allPopulatedInstances and configurablePopulatedInstances without the new instance so that the WAS cfg can be rolled back

				List<KMTMultiMasterInstance> allPopulatedInstancesMinusNewInstance = new ArrayList<KMTMultiMasterInstance>();
				// Copies without the candidate, used for the configuration rollback. A failure
				// before the populated lists existed leaves these copies empty.
				if (allPopulatedInstances != null) {
					for (int i = 0; i < allPopulatedInstances.size(); i++) {
						if (!(allPopulatedInstances.get(i).getIpHostname()
								.equalsIgnoreCase(populatedNewInstance.getIpHostname()))) {
							allPopulatedInstancesMinusNewInstance.add(allPopulatedInstances.get(i));
						}
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - allPopulatedInstancesMinusNewInstance="
						+ allPopulatedInstancesMinusNewInstance);

				List<KMTMultiMasterInstance> configurablePopulatedInstancesMinusNewInstance = new ArrayList<KMTMultiMasterInstance>();
				if (configurablePopulatedInstances != null) {
					for (int i = 0; i < configurablePopulatedInstances.size(); i++) {
						if (!(configurablePopulatedInstances.get(i).getIpHostname()
								.equalsIgnoreCase(populatedNewInstance.getIpHostname()))) {
							configurablePopulatedInstancesMinusNewInstance
									.add(configurablePopulatedInstances.get(i));
						}
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - configurablePopulatedInstancesMinusNewInstance="
						+ configurablePopulatedInstancesMinusNewInstance);

				// change status
				this.multiMasterService.updateStatus(this.userSession, multiMasterService.getAllUnreachable(this.userSession,  instanceTobeAdded.getClusterName()),
						KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
				log(METHOD_NAME, "Add Nodes - Exception - changeStatus");

				// The candidate returns to its local database configuration. If exactly one member
				// remains, it is switched to its local database as well; otherwise the remaining
				// members get a configuration rebuilt without the candidate. Example: [self, new]
				// leaves [self], so self goes back to its local database.
				if (wasConfigDone) {
					try {
						this.multiMasterService.updateWASCfgForLocalDB(this.userSession, populatedNewInstance);
					} catch (KLMException ex) {
						log(METHOD_NAME,
								"Add Nodes - Exception - error updating populated new instance for WAS cfg. Proceeding further...",
								ex);
					}
					if (allPopulatedInstancesMinusNewInstance.size() == 1) {
						try {
							this.multiMasterService.updateWASCfgForLocalDB(this.userSession,
									allPopulatedInstancesMinusNewInstance.get(0));
						} catch (KLMException ex) {
							log(METHOD_NAME,
									"Add Nodes - Exception - error updating populated new instance 1 for WAS cfg. Proceeding further...",
									ex);
						}
					} else {
						try {
							this.multiMasterService.updateWASCfg(this.userSession,
									allPopulatedInstancesMinusNewInstance,
									configurablePopulatedInstancesMinusNewInstance);
						} catch (KLMException ex) {
							log(METHOD_NAME, "Add Nodes - Exception - error updating WAS cfg. Proceeding further...",
									ex);
						}
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - update of WAS cfg done");

				log(METHOD_NAME, "Add Nodes - Exception - update Node details");
				// Node-table cleanup. With existing members, every row whose host was not a member
				// is deleted, and for each retained row this node's instance is written back. With
				// no members, the table is emptied and only this node's row is restored.
				if (myNodeInstance != null) {
					boolean updatedMyNodeInstance = false;
					if (existingInstances != null && existingInstances.size() != 0) {
						Map<String, KMTMultiMasterInstance> existingInstanceMap = new HashMap<String, KMTMultiMasterInstance>();
						for (KMTMultiMasterInstance instance : existingInstances) {
							existingInstanceMap.put(instance.getIpHostname(), instance);
						}
						log(METHOD_NAME, "Add Nodes - Exception - existingInstanceMap=" + existingInstanceMap);

						Collection<KMTMultiMasterInstance> allNodes = this.nodeService.listNodes(this.userSession);
						for (KMTMultiMasterInstance node : allNodes) {
							if (!existingInstanceMap.containsKey(node.getIpHostname())) {
								this.nodeService.deleteNode(this.userSession, node.getInstanceId());
							} else {
								this.nodeService.updateNode(this.userSession, myNodeInstance);
								updatedMyNodeInstance = true;

							}
						}
						log(METHOD_NAME, "Add Nodes - Exception - done update");
					} else {
						this.nodeService.deleteAllNodes(this.userSession, false);
						this.nodeService.updateNode(this.userSession, myNodeInstance);
						updatedMyNodeInstance = true;
						log(METHOD_NAME, "Add Nodes - Exception - deleted and updated node");
					}
					log(METHOD_NAME,
							"Add Nodes - Exception - updatedMyNodeInstance=" + updatedMyNodeInstance);
					// When no row was rewritten but node details had been populated, this node's
					// row is written once more.
					if (!updatedMyNodeInstance && populatedInstances) {
						this.nodeService.updateNode(this.userSession, myNodeInstance);
						log(METHOD_NAME,
								"Add Nodes - Exception - populated myNodeInstance=" + myNodeInstance);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - update Node details done");

				// Revert Multimaster details in the configuration

				if (sklmConfigDone) {
					// Mirrors the configuration rollback above. The candidate's multi-master
					// details are cleared, and a single remaining member is cleared too, while a
					// larger remainder is rewritten without the candidate.
					try {
						this.multiMasterService.clearMultiMasterDetailsinConfig(this.userSession, populatedNewInstance);
					} catch (KLMException ex) {
						log(METHOD_NAME,
								"Add Nodes - Exception - error updating populated new instance for cfg. Proceeding further...",
								ex);
					}
					if (allPopulatedInstancesMinusNewInstance.size() == 1) {
						try {
							this.multiMasterService.clearMultiMasterDetailsinConfig(this.userSession,
									allPopulatedInstancesMinusNewInstance.get(0));
						} catch (KLMException ex) {
							log(METHOD_NAME,
									"Add Nodes - Exception - error updating populated new instance 1 for cfg. Proceeding further...",
									ex);
						}
					} else {
						try {
							this.multiMasterService.setMultiMasterDetailsinConfig(this.userSession,
									allPopulatedInstancesMinusNewInstance,
									configurablePopulatedInstancesMinusNewInstance);
						} catch (KLMException ex) {
							log(METHOD_NAME, "Add Nodes - Exception - error updating cfg. Proceeding further...",
									ex);
						}
					}
				}

				// FAILED is recorded on configurableInstances. Reaching this line means every
				// unguarded rollback step succeeded.
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());

			} catch (KLMException e) {
				// A KLMException from an unguarded rollback step returns CTGKM2986E. The finally
				// below still resynchronises the agents before that response leaves.
				log(METHOD_NAME, e.getLocalizedMessage(), e);
				obj.put("code", "CTGKM2986E");
				obj.put("status", resource.getString("CTGKM2986E"));
				return Util.successResponse(obj,locale);
			} finally {
				// Runs after every rollback, whether it succeeded or not. Agents on the reachable
				// populated members are stopped and reconfigured, and their servers are restarted;
				// a failure is only logged.
				try {
					List<KMTMultiMasterInstance> unreachableInstList = new ArrayList<KMTMultiMasterInstance>();
					List<KMTMultiMasterInstance> reachableInstList = new ArrayList<KMTMultiMasterInstance>();
						unreachableInstList = this.multiMasterService.getAllUnreachable(this.userSession,
								populatedNewInstance.getClusterName());
					// Reachable means in allPopulatedInstances and not in the freshly fetched
					// unreachable list for the candidate's cluster.
					reachableInstList = MultimasterUtil.getReachableInstancesFromGiveList(allPopulatedInstances, unreachableInstList);
					// stop agents
					this.multiMasterService.stopAgentServices(this.userSession, reachableInstList);
					// reconfigure agents
					this.multiMasterService.reconfigureAllAgents(this.userSession, reachableInstList);

					// restart the servers
					this.multiMasterService.restartServers(this.session, reachableInstList);
				} catch (final KLMException e) {
					log(METHOD_NAME, e.getLocalizedMessage(), e);
				}
			}
			// Both branches give the same CTGKM2986E answer; the branch only changes what is
			// logged.
			if (th instanceof KLMException) {
				KLMException e = (KLMException) th;
				log(METHOD_NAME, e.getLocalizedMessage(), e);
				obj.put("code", "CTGKM2986E");
				obj.put("status", resource.getString("CTGKM2986E"));
				return Util.successResponse(obj,locale);
			} else {
				log(METHOD_NAME, th.getMessage(), th);
				obj.put("code", "CTGKM2986E");
				obj.put("status", resource.getString("CTGKM2986E"));
				return Util.successResponse(obj,locale);
			}
		} finally {
			try {
				// Five-second pause on every exit from the second phase. Returns from the
				// validation phase come earlier and are not delayed.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
			}

		}
	}

	/**
	 * Adds to ignoreSet every host name whose mapped master type equals masterType, changing the
	 * set in place and leaving other entries out. Example: the map {a=1, b=2} with masterType 1
	 * adds a. The map value is unboxed to int, so a key mapped to null would throw
	 * NullPointerException.
	 */
	private void updateIgnoreMasters(int masterType, HashSet<String> ignoreSet,
			Map<String, Integer> ignoreMastersMap) {
		String methodName = "updateIgnoreMasters(masterType, ignoreStandbySet, ignoreMastersMap)";
		debug.entry("server", CLASS_NAME, methodName);

		debug.trace("server", CLASS_NAME, methodName, "masterType = " + masterType);

		Set<String> ignoreMastersKeySet = ignoreMastersMap.keySet();
		Iterator<String> itr = ignoreMastersKeySet.iterator();

		while (itr.hasNext()) {

			String masterHostname = itr.next();

			debug.trace("server", CLASS_NAME, methodName, "masterHostname = " + masterHostname);

			int thisMasterType = ignoreMastersMap.get(masterHostname);

			debug.trace("server", CLASS_NAME, methodName, masterHostname + " :: " + masterType);

			if (thisMasterType == masterType) {
				debug.trace("server", CLASS_NAME, methodName, "Adding " + masterHostname + " to ignoreSet");
				ignoreSet.add(masterHostname);
			}
		}

		debug.exit("server", CLASS_NAME, methodName);
	}

	/**
	 * Trace-level message for normal progress.
	 */
	private void log(String methodName, String message) {
		debug.trace("server", this.CLASS_NAME, methodName, message);
	}

	/**
	 * Error-level message with the throwable attached. removeNode also calls this with a null
	 * throwable.
	 */
	private void log(String methodName, String message, Throwable th) {
		debug.error("server", this.CLASS_NAME, methodName, message, th);
	}

	/**
	 * Removes node from Multimaster setup
	 * @param reqBody request array holding the cluster name and the target node
	 * @return response with code and status
	 */
	@POST
	@Path("removeNode")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@RestrictInContainer
	@SwaggerParamArray(
			{
				@SwaggerObject({
					@SwaggerParam(name = "clusterName")
				}),@SwaggerObject({
					@SwaggerParam(name = "type"),
					@SwaggerParam(name = "ipHostname")
				})
			}
			)
	@SwaggerDescription(tag="tag.multiMaster")
	public Response removeNode(final JSONArray reqBody){
		// Only standby and node targets can be removed; PRIMARY-type targets, acting or demoted,
		// are refused. Validation runs first. Each later stage that can be undone queues an entry
		// in MultiMasterConfigRollbackHandler, and a failing stage calls doRollback, records
		// FAILED and returns its own code. The target's own configuration, agent and server steps
		// are skipped when the target is in the unreachable list. Removing the only standby from a
		// cluster without nodes breaks the cluster up.
		final String METHOD_NAME = "removeNode";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		// Rollback instance
		MultiMasterConfigRollbackHandler rollbackHandler = null;
		// Holds the single target for each rollback queue entry; a new list is built for each
		// entry.
		List<KMTMultiMasterInstance> rollbackTragetInstances = null;
		//Verify if user is authenticated or not
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		String clusterName = null;
		String ipHostname = null;
		List<KMTMultiMasterInstance> reqBodyinstances = new ArrayList<KMTMultiMasterInstance>();
		KMTMultiMasterInstance targetInstance = null;
		List<KMTMultiMasterInstance> existingInstances = null;
		List<KMTMultiMasterInstance> standByInstances = null;
		List<KMTMultiMasterInstance> primaryInstances = null;
		List<KMTMultiMasterInstance> unreachableInstList = new ArrayList<KMTMultiMasterInstance>();
		List<KMTMultiMasterInstance> reachableExistingInstances = null;
		KMTMultiMasterInstance selfInstance = null;
		// Set when the only standby is removed from a cluster that has no NODE members. That path
		// unsets HADR and switches every reachable member to its local database instead of
		// resetting HADR.
		boolean isClusterBreakScenario = false;
		try {
			// Verify request parameter names
			validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForRemoveNode, ClusterConfigValidParamNames);
			Iterator iter = reqBody.iterator();
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				// The request must carry a non-blank clusterName, but the cluster's stored name is
				// used from here on.
				clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
				clusterName = multiMasterService.getClusterName(userSession);
				log(METHOD_NAME, "ClusterName : " + clusterName);
			}
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				// Read from the second array object; with a single-object array, ipHostname stays
				// null.
				ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
				log(METHOD_NAME, "ipHostname : " + ipHostname);
			}
			log(METHOD_NAME, "Remove Nodes - Extracted targeted Node Object from request");
			// Passwords are decrypted in place on every member, because these instances are used
			// for login checks and remote calls throughout.
			existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			for(KMTMultiMasterInstance instance : existingInstances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}

			//Fetch standby instances only
			standByInstances = MultimasterUtil.getInstancesListForHADRType(
					existingInstances, KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal(), true);
			//Fetch primary instances only
			primaryInstances = MultimasterUtil.getInstancesListForHADRType(existingInstances, KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal(), true);
			// A cluster without a PRIMARY-type member is answered with HTTP 500, unlike the other
			// refusals here, which use a success response.
			if(primaryInstances.size() < 1) {
				obj.put("code", "CTGKM3578E");
				obj.put("status", resource.getString("CTGKM3578E"));
				log(METHOD_NAME, resource.getString("CTGKM3578E"));

				return Util.errorResponse(500, obj, locale);
			}
			// The handler is bound to the standbys and the first primary. It only undoes
			// operations that are queued later through addToRollbackQueue.
			rollbackHandler = new MultiMasterConfigRollbackHandler(userSession, standByInstances, primaryInstances.get(0));
		} catch (KLMException e) {
			// Any KLMException from parsing or the member lookup is answered with CTGKM0630E, not
			// with the exception's own message ID.
			obj.put("code", "CTGKM0630E");
			obj.put("status", resource.getString("CTGKM0630E"));
			log(METHOD_NAME, resource.getString("CTGKM0630E"), e);
			return Util.successResponse(obj, locale);
		}
		try {
			targetInstance = MultimasterUtil.getSingleInstanceFromList(existingInstances, ipHostname);
			selfInstance = multiMasterService.getMyNodeInstance(userSession);
			if(targetInstance == null) {
				obj.put("code", "CTGKM2973E");
				obj.put("status", resource.getString("CTGKM2973E"));
				log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " doesn't exists in existingMasters List");
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2973E"), selfInstance.getIpHostname(), ipHostname);
				return Util.successResponse(obj, locale);
			}
			// Unreachable members come from the target's cluster. A standalone target is added to
			// the list, so every later reachability test skips remote work on it.
			unreachableInstList = multiMasterService.getAllUnreachable(userSession, targetInstance.getClusterName());
			boolean isStandalone = MultimasterUtil.isInstanceStandalone(targetInstance);
			if(isStandalone) {
				unreachableInstList.add(targetInstance);
			}
			for(KMTMultiMasterInstance unreachableInstance : unreachableInstList) {
				log(METHOD_NAME, "unreachableInstance : " + unreachableInstance.getIpHostname() );
			}
			// From here on, existingInstances excludes the target, and reachableExistingInstances
			// is that list without unreachable members. Progress writes use the reachable list.
			existingInstances = MultimasterUtil.removeInstanceFromListForMMInstances(existingInstances, targetInstance);
			reachableExistingInstances = MultimasterUtil.getReachableInstancesFromGiveList(existingInstances, unreachableInstList);
			//A reachable standby target can't be removed while another standby is unreachable
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				// result is true when the target itself is unreachable, and then the loop lets
				// every unreachable standby pass. Otherwise the first unreachable standby produces
				// CTGKM3402E. Example: a reachable target S1 with S2 unreachable names S2.
				boolean result = MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance);
				for(KMTMultiMasterInstance instance : unreachableInstList) {
					if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !result) {
						String msg = resource.getFormattedString("CTGKM3402E", new Object[]{instance.getIpHostname()});
						obj.put("code", "CTGKM3402E");
						obj.put("status", msg);
						log(METHOD_NAME, msg);
						APIUtil.auditMultiMasterEventFailure(this, "Remove master server", "CTGKM3402E" + msg, selfInstance.getIpHostname(), instance.getIpHostname());
						return Util.successResponse(obj, locale);
					}
				}
			}
			// Only a reachable target must accept its stored credentials. The failure text is
			// formatted with the target's host and port.
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				//Check the login credentials of the target node
				boolean isLoginValid = MultimasterUtil.verifyLoginCredentialsForTargetInstance(targetInstance, resource);
				if(!isLoginValid) {
					String msg = resource.getFormattedString("CTGKM2954E", new Object[]{targetInstance.getIpHostname(), targetInstance.getHttpPort()});
					obj.put("code", "CTGKM2954E");
					obj.put("status", msg);
					log(METHOD_NAME, msg, null);
					APIUtil.auditMultiMasterEventFailure(this, "Remove master server", "CTGKM2954E" + msg, selfInstance.getIpHostname(), targetInstance.getIpHostname());
					return Util.successResponse(obj, locale);
				}
			}
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				// For a standby target, every reachable standby, the target included, must also
				// accept its credentials.
				List<KMTMultiMasterInstance>reachableStandbyInstances = MultimasterUtil.getReachableInstancesFromGiveList(
						standByInstances, unreachableInstList);
				//Check login of the reachable standby nodes
				List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(
						reachableStandbyInstances, resource);
				String message = "";
				if(invalidLoginList != null) {
					obj.put("code", "CTGKM2954E");
					for(String invalidLoginMessage : invalidLoginList) {
						obj.put("status", invalidLoginMessage);
						message = message + "\n" + invalidLoginMessage;
					}
					APIUtil.auditMultiMasterEventFailure(this, "Remove master server", "CTGKM2954E" + message, selfInstance.getIpHostname(), targetInstance.getIpHostname());
					return Util.successResponse(obj, locale);
				}
			}
			// Update setup state
			multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.REMOVE_MASTER_STARTED.name());
			// One-element list used for the target-only calls: stopping agents, restarting servers
			// and the final progress write.
			reqBodyinstances.add(targetInstance);
			// Progress already reads REMOVE_MASTER_STARTED, so each refusal from here on writes
			// FAILED before it answers.
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && targetInstance.getActingPrimary()) {
				log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " is of PRIMARY TYPE. Not allowed to be removed");
				obj.put("code", "CTGKM2974E");
				obj.put("status", resource.getString("CTGKM2974E"));
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2974E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			} else if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && !targetInstance.getActingPrimary()) {
				//Acting primary has been demoted and forbid the removal of this instance.
				log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " is of Demoted PRIMARY TYPE. Not allowed to be removed");
				obj.put("code", "CTGKM3401E");
				obj.put("status", resource.getString("CTGKM3401E"));
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3401E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			} else if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				// Removing the only standby is allowed only when no NODE-type member remains. In
				// that case isClusterBreakScenario stays true and the standby list is emptied of
				// the target. Example: with P and S1, removing S1 breaks the cluster; with P, S1
				// and N1, removing S1 gives CTGKM3400E.
				if(standByInstances.size() == 1) {
					// Its the case of 1 cluster break. So we need to check for cluster break.
					isClusterBreakScenario = true;
					for(KMTMultiMasterInstance instance : existingInstances) {
						if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
							isClusterBreakScenario = false;
							break;
						}
					}
					if(!isClusterBreakScenario) {
						log(METHOD_NAME, "Remove Nodes - Single standby " + targetInstance.getIpHostname() + " is NOT ALLOWED to be removed because there exists NON HADR masters in the cluster");
						obj.put("code", "CTGKM3400E");
						obj.put("status", resource.getString("CTGKM3400E"));
						try {
							multiMasterService.setMultiMasterProgress(userSession, existingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
						} catch(Exception ex) {
							log(METHOD_NAME, ex.getMessage(), ex);
						}
						APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3400E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
						return Util.successResponse(obj, locale);
					} else {
						List<KMTMultiMasterInstance> tempInstances = new ArrayList<KMTMultiMasterInstance>();
						for(KMTMultiMasterInstance temp : standByInstances) {
							if(!temp.getIpHostname().equals(targetInstance.getIpHostname())) {
								tempInstances.add(temp);
							}
						}
						standByInstances = tempInstances;
						tempInstances = null;
					}
				} else if(standByInstances.size() <= 1) {
					// Reached with an empty standby list, which is answered with CTGKM2975E.
					log(METHOD_NAME, "Remove Nodes - MM Cluster doesn't have multiple StandBy. Removing of standby :" + targetInstance.getIpHostname() + " is NOT ALLOWED");
					obj.put("code", "CTGKM2975E");
					obj.put("status", resource.getString("CTGKM2975E"));
					try {
						multiMasterService.setMultiMasterProgress(userSession, existingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
					} catch(Exception ex) {
						log(METHOD_NAME, ex.getMessage(), ex);
					}
					APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2975E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
						
					return Util.successResponse(obj, locale);
				} else {
					// With two or more standbys, the target is dropped from the list by exact host
					// name. The standbys that remain are the ones renumbered and reset later.
					List<KMTMultiMasterInstance> tempInstances = new ArrayList<KMTMultiMasterInstance>();
					for(KMTMultiMasterInstance temp : standByInstances) {
						if(!temp.getIpHostname().equals(targetInstance.getIpHostname())) {
							tempInstances.add(temp);
						}
					}
					standByInstances = tempInstances;
					tempInstances = null;
				}
			}
		} catch (Exception e) {
			// Any exception in the checks, runtime errors included, answers CTGKM2987E. The audit
			// allows for selfInstance or targetInstance still being null.
			log(METHOD_NAME, e.getLocalizedMessage(), e);
			e.printStackTrace();
			obj.put("code", "CTGKM2987E");
			obj.put("status", resource.getString("CTGKM2987E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2987E") + "\n" + e.getLocalizedMessage(), selfInstance != null ? selfInstance.getIpHostname() : null, targetInstance != null ? targetInstance.getIpHostname() : ipHostname);
			return Util.successResponse(obj, locale);
		}

		try {
			// First change: a reachable target is pointed at its local database, and
			// WASCFG_HADRDBs is queued so doRollback can undo it.
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				// Update WASCfg entries for LocalDB on the target Node
				multiMasterService.updateWASCfgForLocalDB(userSession, targetInstance);
				rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
				rollbackTragetInstances.add(targetInstance);
				rollbackHandler.addToRollbackQueue(MMConfigOperations.WASCFG_HADRDBs, rollbackTragetInstances);
				log(METHOD_NAME, "Remove Nodes - Updated WASConfig for LocalDB");
			}
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - UpdateWASCfg failed on targetInstance : " + targetInstance.getIpHostname(), e);
			obj.put("code", "CTGKM2976E");
			obj.put("status", resource.getString("CTGKM2976E"));
			try {
				// doRollback undoes whatever has been queued so far; a failure of the rollback
				// itself is only logged.
				rollbackHandler.doRollback();
			} catch(KLMException ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		try {
			log(METHOD_NAME, "Remove Nodes  - Deleting Instance Node :"+ targetInstance.getInstanceId());
			// Deleting the target's row queues DATABASE_INSERT, so a later rollback can put the
			// row back.
			nodeService.deleteNode(userSession, targetInstance.getInstanceId());
			rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
			rollbackTragetInstances.add(targetInstance);
			rollbackHandler.addToRollbackQueue(MMConfigOperations.DATABASE_INSERT, rollbackTragetInstances);
			log(METHOD_NAME, "Remove Nodes - Instance Node :" + targetInstance.getInstanceId() + "is deleted from Database");
		} catch (KLMException e) {
			log(METHOD_NAME, e.getLocalizedMessage(), e);
			e.printStackTrace();
			try {
				rollbackHandler.doRollback();
			} catch (KLMException e1) {
				log(METHOD_NAME, e1.getMessage(), e1);
			}
			obj.put("code", "CTGKM2987E");
			obj.put("status", resource.getString("CTGKM2987E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2987E") + "\n" + e.getLocalizedMessage(), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		List<KMTMultiMasterInstance> allInstances = null;
		// Update WASCfg entries for HADR Databases in case of target Node is StandBy Node
		if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !isClusterBreakScenario) {
			log(METHOD_NAME, "Remove Nodes - Updating WASConfig in case of target Node is StandByNode : " + targetInstance.getIpHostname());
			try {
				// Removing one of several standbys: the node table is read again after the delete,
				// and the remaining standbys' priority indexes are renumbered before the
				// application server configuration is rebuilt.
				allInstances = (List) nodeService.listNodes(userSession);
				List<KMTMultiMasterInstance> reachableInstances = null;
				for(KMTMultiMasterInstance instance : allInstances) {
					MultimasterUtil.decryptPasswordsForInstance(instance);
				}
				for(KMTMultiMasterInstance instance : standByInstances) {
					int currentIndex = instance.getStandbyPriorityIndex();
					// Indexes above 1 other than 3 drop by one, while 1 and 3 keep their value.
					// Example: 2 becomes 1, 4 becomes 3 and 3 stays 3.
					if(!instance.getIpHostname().equalsIgnoreCase(targetInstance.getIpHostname()) && 
							instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && currentIndex > 1 && currentIndex != 3) {
						int updatedIndex = currentIndex;
						if(updatedIndex > 1)
							updatedIndex = updatedIndex - 1;
						// Update NodeTable
						instance.setStandbyPriorityIndex(updatedIndex);
						// The row is encrypted for the write and decrypted straight after, because
						// the same object stays in standByInstances and is used again for the HADR
						// reset.
						MultimasterUtil.encryptPasswordsForInstance(instance);
						nodeService.updateNode(userSession, instance);
						MultimasterUtil.decryptPasswordsForInstance(instance);
						log(METHOD_NAME, "Remove Nodes - Updating Priority Index to " + updatedIndex + " for StandByNode : " + instance.getIpHostname());
					}
				}
				reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				// Every reachable member gets a configuration built from all reachable members,
				// and RESET_HADR is queued for the target.
				multiMasterService.updateWASCfg(userSession, reachableInstances, reachableInstances);
				log(METHOD_NAME, "Remove Nodes - Updated WASConfig at all the nodes, removed STANDBY entries.");
				rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
				rollbackTragetInstances.add(targetInstance);
				rollbackHandler.addToRollbackQueue(MMConfigOperations.RESET_HADR, rollbackTragetInstances);
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Update WASConfig failed in case of removing StandByNode : " + targetInstance.getIpHostname(), e);
				obj.put("code", "CTGKM2976E");
				obj.put("status", resource.getString("CTGKM2976E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		// The node table is read again so the multi-master details reflect the deletion. Details
		// are built from every member and applied on the reachable ones.
		try {
			// Update MultiMasterConfig entries at all the nodes
			allInstances = (List) nodeService.listNodes(userSession);
			for(KMTMultiMasterInstance instance : allInstances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}
			List<KMTMultiMasterInstance> reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
			multiMasterService.setMultiMasterDetailsinConfig(userSession, allInstances, reachableInstances);
			log(METHOD_NAME, "Remove Nodes - Updated Multi Master Config entries at all the nodes");
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - Updating MultiMasterConfig entries failed for removing StandByNode : " + targetInstance.getIpHostname(), e);
			// A failure of this step answers CTGKM3235E text and does not call doRollback.
			obj.put("code", "ctgkm3235e");
			obj.put("status", resource.getString("CTGKM3235E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3235E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !isClusterBreakScenario) {
			// Reset HADR Configuration in case of target Node is StandByNode
			try {
				// Resets HADR between the first primary and the reachable standbys that remain.
				KMTMultiMasterInstance primaryInstance = primaryInstances.get(0);
				List<KMTMultiMasterInstance> refinedStandByInstances = MultimasterUtil.removeInstanceFromListForMMInstances(standByInstances, targetInstance);
				List<KMTMultiMasterInstance> reachableStandbyInstances = MultimasterUtil.getReachableInstancesFromGiveList(refinedStandByInstances, unreachableInstList);
				multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance, reachableStandbyInstances);
				// rollbackTragetInstances still holds the target list from the last queued entry.
				rollbackHandler.addToRollbackQueue(MMConfigOperations.RESET_HADR, rollbackTragetInstances);
				log(METHOD_NAME, "Remove Nodes - Resetting HADR Succeeded in case of StandBy");
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RESET_HADR_COMPLETE.name());
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Resetting HADR Failed");
				obj.put("code", "CTGKM2979E");
				obj.put("status", resource.getString("CTGKM2979E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2979E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		// Cluster break: HADR settings are unset on each reachable member, and then each member is
		// switched to its local database. temp records the member being handled, for the error
		// log.
		if (isClusterBreakScenario) {
			KMTMultiMasterInstance temp = null;
			try {
				allInstances = (List) nodeService.listNodes(userSession);
				log(METHOD_NAME, "Remove Nodes - Starting Unsetting HADR in case of Cluster Break.");
				List<KMTMultiMasterInstance> reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				for(KMTMultiMasterInstance instance : reachableInstances) {
					temp = instance;
					log(METHOD_NAME, "Remove Nodes - Unsetting HADR in case of Cluster Break at : " + temp.getIpHostname());
					multiMasterService.unsetDb2HadrConfigurations(userSession, instance);
				}
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Unsetting HADR failed in case of Cluster Break : " + temp.getIpHostname(), e);
				obj.put("code", "CTGKM2976E");
				obj.put("status", resource.getString("CTGKM2976E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E") + "\n" + e.getMessage(), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
			// Update WASCfg entries for LocalDB in case of Cluster Break Scenario of target Node is StandByNode
			log(METHOD_NAME, "Remove Nodes - Updating WASConfig to LocalDB in Cluster Break Scenario of target Node is StandByNode : " + targetInstance.getIpHostname());
			try {
				List<KMTMultiMasterInstance> reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				for(KMTMultiMasterInstance instance : reachableInstances) {
					temp = instance;
					multiMasterService.updateWASCfgForLocalDB(userSession, instance);
					log(METHOD_NAME, "Remove Nodes - Updated WASConfig to LocalDB in Cluster Break Scenario of target Node is StandByNode : " + instance.getIpHostname());
				}
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Update WASConfig for LocalDB failed in case of Cluster Break : " + temp.getIpHostname(), e);
				obj.put("code", "CTGKM2976E");
				obj.put("status", resource.getString("CTGKM2976E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E") + "\n" + e.getMessage(), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
			// A reachable standby target has its initial backup restored. Each reachable remaining
			// member is then logged into to clear stale connections.
			try {
				// Restore Initial Backup in case of StandBy Node
				if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
					log(METHOD_NAME, "Remove Nodes - Restore Initial Backup Started");
					multiMasterService.restoreInitialBackup(userSession, targetInstance);
					log(METHOD_NAME, "Remove Nodes - Restore Initial Backup Succeeded in case of StandBy");
				}
				//Verify logins at the reachable nodes to clear stale connections
				List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(
						existingInstances, unreachableInstList);
				List<String> invalidLogins = MultimasterUtil.verifyLoginCredentialsValidityOfSKLMUserForAllInstances(
						reachableInstances, resource);
				log(METHOD_NAME, "Remove Nodes - Cleared stale connections=" + invalidLogins);
			} catch (KLMException e1) {
				log(METHOD_NAME, "Remove Nodes - Restore Initial Backup HADR Failed");
				obj.put("code", "CTGKM3224E");
				obj.put("status", resource.getString("CTGKM3224E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3224E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		try {
			// Clearing SKLMConfig properties from targetInstance is in case of all type of target Node
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				// Multi-master details and the server certificate are removed from a reachable
				// target's configuration. A failure sets an error code and is audited, but
				// processing continues, and the success code 0 is written over it later.
				multiMasterService.clearMultiMasterDetailsinConfig(userSession, targetInstance);
				multiMasterService.removeServerCertFromSKLMConfig(userSession, targetInstance);
				log(METHOD_NAME, "Remove Nodes - Passed Clearing SKLMConfig.properties");
			}
		} catch (Exception ex) {
			log(METHOD_NAME, "Remove Nodes - Clearing SKLMConfig.properties failed");
			obj.put("code", "CTGKM3224E");
			obj.put("status", resource.getString("CTGKM2987E"));
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3224E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
		}
		// Clearing SKLMConfig properties from all Nodes in case of ClusterBreaScenario
		if(isClusterBreakScenario) {
			log(METHOD_NAME, "Remove Nodes - Cleaning MM Properties from SKLMConfig.property in ClusterBreakScenario");
			// Cluster break: every reachable remaining member drops its multi-master properties.
			// Each failure is logged and the loop goes on.
			for(KMTMultiMasterInstance instance : reachableExistingInstances) {
				try {
					multiMasterService.removeMultiMasterPropertiesFromSKLMConfig(userSession, instance);
					log(METHOD_NAME, "Remove Nodes - Cleaned MM Properties from SKLMConfig.property on :" + instance.getIpHostname());
				} catch (KLMException e) {
					log(METHOD_NAME, e.getMessage(), e);
				}
			}
		}
		try {
			// Stop the Agent Services for targetInstance for all type of targetInstance
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				// The target's agents stop first. Removing one of several standbys also stops
				// agents on every reachable member listed after the delete.
				multiMasterService.stopAgentServices(userSession, reqBodyinstances);
				log(METHOD_NAME, "Remove Nodes - Agent Service is stopped at target Node");
			}
			//Stop Agent Services for allInstances in case of StandBy Node
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !isClusterBreakScenario) {
				List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				multiMasterService.stopAgentServices(userSession, reachableInstances);
				log(METHOD_NAME, "Remove Nodes - Agent Service is stopped at All the Nodes in case of removing StandBy Node");
			}
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - Agent Service failed to stop", e);
			e.printStackTrace();
			obj.put("code", "CTGKM2977E");
			obj.put("status", resource.getString("CTGKM2977E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch (Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2977E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		try {
			// Update setup state in Nodes Successful at targetInstance
			List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(reqBodyinstances, unreachableInstList);
			// SUCCESSFUL is written on the target only when it is reachable, and then on the
			// remaining members. Failures in either write are only logged.
			if(reachableInstances.size() > 0){
				multiMasterService.setMultiMasterProgress(userSession, reachableInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
				log(METHOD_NAME, "Remove Nodes - MultiMaster setup state is set SUCCESSFUL on targetInstance");
			}
		}catch (Exception ex) {
			log(METHOD_NAME, ex.getMessage(), ex);
		}
		try {
			// Update setup state in AllNodes Successful
			multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
			log(METHOD_NAME, "Remove Nodes - MultiMaster setup state is set SUCCESSFUL on all Instances");
		} catch (Exception ex) {
			log(METHOD_NAME, ex.getMessage(), ex);
		}
		try {
			// Agents on the remaining members are reconfigured whatever the target type; a failure
			// does not stop the removal.
			multiMasterService.reconfigureAllAgents(userSession, reachableExistingInstances);
		} catch (KLMException e1) {
			log(METHOD_NAME, e1.getMessage(), e1);
		}
		if(isClusterBreakScenario) {
			// Cleaning InstanceType and HADR Type from DB in ClusterBreakScenario
			log(METHOD_NAME, "Remove Nodes - Cleaning InstanceType and HADR Type from DB in ClusterBreakScenario");
			for(KMTMultiMasterInstance instance : reachableExistingInstances) {
				try {
					// Cluster break: each reachable PRIMARY-type member is updated through
					// updatePrimaryInstanceInClusterBreak.
					if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
						multiMasterService.updatePrimaryInstanceInClusterBreak(userSession, instance);
						log(METHOD_NAME, "Remove Nodes - Cleaned InstanceType and HADR Type from DB on :" + instance.getIpHostname());
					}
				} catch (KLMException e) {
					log(METHOD_NAME, e.getMessage(), e);
				}
			}
		}
		try {
			// Restart Servers for targetInstance in case of any Node Type
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				// The target restarts when it is reachable. For any standby target, all reachable
				// remaining members restart as well, in a cluster break too.
				multiMasterService.restartServers(userSession, reqBodyinstances);
				log(METHOD_NAME, "Remove Nodes - WAS is restarted at target Node");
			}
			// Restart Servers for allNodes in case of StandBy Node
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(existingInstances, unreachableInstList);
				multiMasterService.restartServers(userSession, reachableInstances);
				log(METHOD_NAME, "Remove Nodes - WAS is restarted at all the Nodes in case of removing StandBy Node");
			}
			// The target's certificate is removed from the agent trust store by instance ID, even
			// when the target is unreachable.
			String instanceId = reqBodyinstances.get(0).getInstanceId();
			multiMasterService.removeCertificateFromAgentTrustStore(userSession, instanceId);
			log(METHOD_NAME, "Remove Nodes - Certificate removed from Agent Trust Store Successfully");
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - Restarting Servers failed", e);
			e.printStackTrace();
			obj.put("code", "CTGKM2978E");
			obj.put("status", resource.getString("CTGKM2978E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2978E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3236I"));
		log(METHOD_NAME, "Remove Nodes - Successfully Removed the Node");

		//Mark the remaining unreachable nodes as out of sync
		try {
			// The target is taken out of the unreachable list before the others are marked
			// OUT_OF_SYNC. The break right after remove ends the for-each before its iterator
			// could see the changed list.
			for(KMTMultiMasterInstance instance : unreachableInstList) {
				if(instance.getIpHostname().equalsIgnoreCase(targetInstance.getIpHostname())) {
					unreachableInstList.remove(instance);
					break;
				}
			}
			multiMasterService.updateStatus(userSession, unreachableInstList, KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal());
		} catch(KLMException ex) {
			log(METHOD_NAME, ex.getMessage(), ex);
		}
		APIUtil.auditMultiMasterEventSuccess(this, "Remove master server", resource.getString("CTGKM3236I"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
		return Util.successResponse(obj, locale);
	}


	/**
	 * Builds an HTTP 200 GUI error from the message ID alone. The text is looked up through a new
	 * PropertyResource for the request locale and wrapped in a Result with code 1 and an empty
	 * second field.
	 */
	private Response handleError(Exception e, String messageId) {
		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
		String message = pr.getString(messageId);
		String localizedMessage = "";
		if (e instanceof KLMException) {
			localizedMessage = ((KLMException )e).getMessage(locale);
		} else {
			localizedMessage = e.getMessage();
		}
		Result result = new Result(1, "", messageId, message);
		return Util.errorGUIResponse(HttpURLConnection.HTTP_OK, result.toString(), locale);
	}

	/**
	 * Tests new connection details for an existing node and, when the login succeeds, stores the
	 * new passwords on its row. The host name and httpPort are required, and the port must pass
	 * validatePort. The four credential values are read with getParameterStringNonBlank.
	 */
	@POST @Path("updateMaster") @RestrictInContainer
	@Produces(MediaType.APPLICATION_JSON) @DelModRestricted @DualClusterRestricted
	@SwaggerObject({
		@SwaggerParam(name="ipHostname"),
		@SwaggerParam(name="httpPort"),
		@SwaggerParam(name="sklmUsername"),
		@SwaggerParam(name="sklmPassword"),
		@SwaggerParam(name="wasUsername"),
		@SwaggerParam(name="wasPassword")
	})
	@SwaggerDescription(tag="tag.multiMaster")
	public Response updateNodeWithConnectionValidation(OrderedJSONObject reqBody){

		final String METHOD_NAME =  "updateNodeWithConnectionValidation(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();


		String ipHostname = "";
		Integer httpPort;
		String sklmUsername;
		String sklmPassword;
		String wasUsername;
		String wasPassword;
		try {
			verifyUserAuthentication();
		}  catch ( AuthVerificationException e ) {
			e.printStackTrace();
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			validateRequestParameterNames(reqBody, CreateValidParamNamesForUpdateMaster);
			log(METHOD_NAME, "Modify Node - Validated Request parameters");
			ipHostname = getParameterStringRequiredNonBlank(reqBody, "ipHostname");
			httpPort = getParameterIntRequired(reqBody, "httpPort");
			MultimasterUtil.validatePort(httpPort, "UI Port");
			sklmUsername = getParameterStringNonBlank(reqBody, "sklmUsername");
			sklmPassword = getParameterStringNonBlank(reqBody, "sklmPassword");
			wasUsername = getParameterStringNonBlank(reqBody, "wasUsername");
			wasPassword = getParameterStringNonBlank(reqBody, "wasPassword");
		} catch ( KLMException e ) {
			obj.put("code", e.getMessageID());
			obj.put("status", e.getMessage());
			log(METHOD_NAME, "Modify Node -  Parameter Validation failed", e);
			return Util.successResponse(obj, locale);
		}
		try{
			// Both objects start out new. nodeInstance is replaced at once by the stored row, and
			// tempInstance carries the request values for the connection test only.
			KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();
			KMTMultiMasterInstance tempInstance = new KMTMultiMasterInstance();

			nodeInstance = nodeService.getNodeForIPHostname(userSession, ipHostname);
			// An unknown host answers CTGKM2973E, while the audit records CTGKM2988E.
			if(nodeInstance == null){
				APIUtil.auditMultiMasterEventFailure(this, "Modify master server",resource.getString("CTGKM2988E"), null, ipHostname);
				obj.put("code", "CTGKM2973E");
				obj.put("status", resource.getString("CTGKM2973E"));
				log(METHOD_NAME, "Modify Nodes - Target Node["+ipHostname+"] doesn't exists in Multi-master cluster");
				return  Util.successResponse(obj,locale);
			}

			tempInstance.setInstanceId(nodeInstance.getInstanceId());
			tempInstance.setIpHostname(ipHostname);
			tempInstance.setHttpPort(httpPort);
			tempInstance.setSklmUserName(sklmUsername);
			tempInstance.setWasUserName(wasUsername);
			tempInstance.setSklmPassword(sklmPassword);
			tempInstance.setWasPassword(wasPassword);
			// The stored instance type is kept, so the connection test and the encryption below
			// use the node's own type.
			tempInstance.setInstanceType(nodeInstance.getInstanceType());


			debug.trace("server",CLASS_NAME, METHOD_NAME, "nodeInstance[" + ipHostname + "] = " + tempInstance.toString());
			boolean isConnectionSuccessful = MultimasterUtil.verifyLoginCredentialsValidity(tempInstance);
			log(METHOD_NAME, "Modify Nodes - -isConnectionSuccessful : "+ isConnectionSuccessful);
			if(!isConnectionSuccessful){
				APIUtil.auditMultiMasterEventFailure(this, "Modify master server",resource.getString("CTGKM2988E"), null, ipHostname);
				obj.put("code", "CTGKM2988E");
				obj.put("status", resource.getString("CTGKM2988E"));
				log(METHOD_NAME, "Modify Node - Test Connection Failed");
				return  Util.successResponse(obj,locale);
			}
			// Only the two passwords are written back, encrypted for the node's instance type.
			// httpPort and the user names serve the connection test alone.
			nodeInstance.setSklmPassword(MultimasterUtil.encryptPassword(sklmPassword,nodeInstance.getInstanceType()));
			nodeInstance.setWasPassword(MultimasterUtil.encryptPassword(wasPassword,nodeInstance.getInstanceType()));
			nodeService.updateNode(userSession, nodeInstance);
			obj.put("code", "0");
			obj.put("status", resource.getString("CTGKM2989I"));
		} catch(KLMException e) {
			log(METHOD_NAME, "Update Nodes Failed", e);
			obj.put("code", "CTGKM2988E");
			obj.put("status", resource.getString("CTGKM2988E"));
			return  Util.successResponse(obj,locale);
		}

		log(METHOD_NAME, "Modify Node - Succesfully modified Node");
		return Util.successResponse(obj,locale);
	}

	/**
	 * Asks the node named in the second array object to take over as HADR primary through
	 * takeoverHADRService. A false result answers CTGKM2982E, and lookup or takeover exceptions
	 * answer with the CTGKM3003E text.
	 */
	@POST @Path("takeoverAsPrimary")
	@Produces(MediaType.APPLICATION_JSON)  @DelModRestricted @RestrictInContainer @DualClusterRestricted
	@SwaggerParamArray({
		@SwaggerObject({
			@SwaggerParam(name="clusterName")
		}),
		@SwaggerObject({
			@SwaggerParam(name="ipHostname")
		})
	})
	@SwaggerDescription(tag="tag.multiMaster")
	public Response promoteAsPrimary(JSONArray reqBody) {
		final String METHOD_NAME =  "promoteAsPrimary(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		boolean result=true;
		String clusterName = null;
		String ipHostName = null;
		List<KMTMultiMasterInstance> reqBodyinstances=null;
		KMTMultiMasterInstance targetInstance = null;
		try {
			verifyUserAuthentication();
		}  catch ( AuthVerificationException e ) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try{
			validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForPromotingPrimary, ClusterConfigValidParamNames);
			Iterator iter = reqBody.iterator();
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject)iter.next();
				clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
				// As in the other endpoints, the request's clusterName must be non-blank but is
				// replaced by the stored name.
				clusterName=multiMasterService.getClusterName(userSession);
			}
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject)iter.next();
				ipHostName = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
			}
		} catch(KLMException e){
			log(METHOD_NAME, "Standby Node : "+ ipHostName + " failed to takeover as Primary.", e);
			e.printStackTrace();
			obj.put("code", "CTGKM3033E");
			obj.put("status", resource.getString("CTGKM3003E"));
			return  Util.successResponse(obj,locale);
		}
		try{
			// A missing row answers CTGKM2973E before any takeover is attempted.
			targetInstance = nodeService.getNodeForIPHostname(userSession, ipHostName);
			if(targetInstance == null){
				obj.put("code", "CTGKM2973E");
				obj.put("status", resource.getString("CTGKM2973E"));
				log(METHOD_NAME, "Target Node : "+ ipHostName + " doesn't exists in Database");
				return  Util.successResponse(obj,locale);
			}
		}catch(KLMException e){
			log(METHOD_NAME, "Standby Node : "+ ipHostName + " failed to takeover as Primary.", e);
			e.printStackTrace();
			obj.put("code", "ctgkm3003e");
			obj.put("status", resource.getString("CTGKM3003E"));
			return  Util.successResponse(obj,locale);
		}
		try{
			// The takeover is addressed to the target's agent port, not its httpPort.
			result=multiMasterService.takeoverHADRService(userSession,targetInstance.getIpHostname(),targetInstance.getAgentPort());
			log(METHOD_NAME,"result : "+ result);
			if(!result){
				obj.put("code", "CTGKM2982E");
				obj.put("status", resource.getString("CTGKM2982E"));
				log(METHOD_NAME,"Standby Node : "+ ipHostName + " failed to takeover as Primary.");
		   		return  Util.successResponse(obj,locale);
			}
		} catch (KLMException e) {
			log(METHOD_NAME,"Standby Node : "+ ipHostName + " failed to takeover as Primary.",e);
			e.printStackTrace();
			obj.put("code", "ctgkm3003e");
			obj.put("status", resource.getString("CTGKM3003E"));
			return  Util.successResponse(obj,locale);
		}
		log(METHOD_NAME,"Standby Node : "+ ipHostName + " Successfully takeover as Primary.");
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM2993I"));
		return  Util.successResponse(obj,locale);
	}

	/**
	 * Reports whether this node counts as isolated. That is the case when its multimasterRole
	 * entry names NODE_ISOLATED, or when the role is set to something else but looking up this
	 * host's node row throws. A missing role leaves the answer false.
	 */
	@GET @Path("isNodeIsolatedFromCluster")
	@Produces(MediaType.APPLICATION_JSON)
	@RestrictInContainer
	@SwaggerDescription(tag="tag.multiMaster")
	public Response isNodeIsolatedFromCluster() {
		final String METHOD_NAME =  "isNodeIsolatedFromCluster()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		boolean isNodeIsolatedFromCluster;
		String multiMasterRole;


		try {
			verifyUserAuthentication();
			isNodeIsolatedFromCluster = false;
			multiMasterRole = null;
		} catch ( AuthVerificationException e ) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			// Reads multimasterRole from the MM section, with null as the default.
			multiMasterRole = (String) config.getConfigEntry(
					userSession, "multimasterRole", null, "MM");
			if(multiMasterRole != null){
				if(multiMasterRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name())){
					isNodeIsolatedFromCluster = true;
				} else { // Additional Check to verify if the current node is found in nodes list.
					try {
						// Only an exception counts as absence here; a null return from
						// getNodeForIPHostname leaves the flag false.
						nodeService.getNodeForIPHostname(userSession, InetAddress.getLocalHost().getHostName());
					} catch (Exception e) {
						isNodeIsolatedFromCluster = true; // Current Node not found in Nodes List.
					}
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME,
                    METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, Util.errorMessage(e, locale), locale);
		}

		// Both values are sent as strings. Example: the role NODE_ISOLATED gives "true" and
		// "NODE_ISOLATED", and no role gives "false" and "null".
		obj.put("nodeIsolatedFromCluster", "" + isNodeIsolatedFromCluster);
		obj.put("multimasterRole", "" + multiMasterRole);
		debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);
	}


	/**
	 * Stores a new database password on this host's own node row. Any exception in the lookup or
	 * the update answers CTGKM3013E and is audited as a failure.
	 */
	@POST @Path("updateDB2PasswordForThisInstance")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateDB2PasswordForThisInstance(OrderedJSONObject reqBody) {

		final String METHOD_NAME =  "updateDB2PasswordForThisInstance(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		}  catch ( AuthVerificationException e ) {
			e.printStackTrace();
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String db2Password = ""; // The password which we need to set.
		String ipHostName = "";
		KMTMultiMasterInstance myInstance = null;

		try {
			validateRequestParameterNames(reqBody, CreateValidParamNamesForDB2PasswordUpdate);
			log(METHOD_NAME, "Update SKLMDB2Password - Validated Request parameters");
			db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
		} catch ( KLMException e ) {
			obj.put("code", e.getMessageID());
			obj.put("status", e.getMessage());
			log(METHOD_NAME, "Update DB2Password -  Parameter Validation failed", e);
			return Util.successResponse(obj, locale);
		}

		try {
			// The row is looked up by the local host name from InetAddress.getLocalHost().
			ipHostName = InetAddress.getLocalHost().getHostName();
			myInstance = nodeService.getNodeForIPHostname(userSession, ipHostName);
			// The new password is set between a decrypt and an encrypt of the whole instance, the
			// pattern this resource follows whenever it rewrites a stored row.
			MultimasterUtil.decryptPasswordsForInstance(myInstance);
			myInstance.setDbPassword(db2Password); // Sets new password in our object.
			MultimasterUtil.encryptPasswordsForInstance(myInstance);
			nodeService.updateNode(userSession, myInstance);
		} catch(Exception e) {
			APIUtil.auditMultiMasterEventFailure(this, "Update DB password of server",resource.getString("CTGKM3013E"), null,
					myInstance != null ? myInstance.getIpHostname() : ipHostName);
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			obj.put("code", "CTGKM3013E");
			obj.put("status", resource.getString("CTGKM3013E"));
			return  Util.successResponse(obj,locale);
		}

		APIUtil.auditMultiMasterEventSuccess(this, "Update DB password of server", resource.getString("CTGKM3012I"), null, myInstance.getIpHostname());
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3012I"));
		log(METHOD_NAME, "Update SKLMDB2Password  - Succesfully updated Db2 password");
		return Util.successResponse(obj,locale);
	}


	/**
	 * Sets one new database password on every member of the cluster. Each row is decrypted,
	 * changed, re-encrypted and written in turn, with no undo. A failure in the middle of the loop
	 * leaves the earlier members updated and answers CTGKM3015E.
	 */
	@POST
	@Path("updateDB2PasswordForCluster")
	@RestrictInContainer
	@Produces("application/json")
	@DelModRestricted
	public Response updateDB2PasswordForCluster(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateDB2PasswordForCluster(reqBody)";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {
			e1.printStackTrace();
			this.log(METHOD_NAME, "Authentication Failed");
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}
				
	    String db2Password;
	    String ipHostName = null;
	    KMTMultiMasterInstance primaryInstance = null;
		try {
			validateRequestParameterNames(reqBody, CreateValidParamNamesForClusterDB2PasswordUpdate);
			this.log(METHOD_NAME,"Update MultiMasterDB2Password - Validated Request parameters");
			String clusterName = getParameterStringRequiredNonBlank(reqBody, "clusterName");
			clusterName = multiMasterService.getClusterName(userSession);
			db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
		} catch(KLMException e) {
			//parameter validation failed
			obj.put("code", e.getMessageID());
			obj.put("status", e.getMessage());
			this.log(METHOD_NAME,"Update MultiMasterDB2Password -  Parameter Validation failed",e);
			return Util.successResponse(obj, locale);	
		}

		try {
			ipHostName = InetAddress.getLocalHost().getHostName();
			/* Get instances for cluster */
			List<KMTMultiMasterInstance> existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			for(KMTMultiMasterInstance instance : existingInstances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
				if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
					primaryInstance = instance;
			}
			
			/*
			 * Set the new password on every instance, encrypt the passwords again
			 * and save each instance.
			 */
			for(KMTMultiMasterInstance instance : existingInstances) {
				instance.setDbPassword(db2Password);
				MultimasterUtil.encryptPasswordsForInstance(instance);
				nodeService.updateNode(userSession, instance);
			}	
		} catch (Exception e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Update DB password of cluster", resource.getString("CTGKM3015E"), null, null);
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			obj.put("code", "CTGKM3015E");
			obj.put("status", resource.getString("CTGKM3015E"));	
			return Util.successResponse(obj, locale);	
		}
		
		APIUtil.auditMultiMasterEventSuccess(this,  "Update DB password of cluster", resource.getString("CTGKM3014I"), null, null);
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3014I"));	
		this.log(METHOD_NAME,"Update MultiMasterDB2Password  - Succesfully updated Db2 password");
		return Util.successResponse(obj, locale);
	}
	/**
	 * Reports the read only master status message
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("setupAsReadOnlyMaster")
	@RestrictInContainer
	@Produces("application/json")
	public Response setupAsReadOnlyMaster() {
		// Performs no authentication and no change; it only answers code 0 with the CTGKM3240I
		// text.
		String METHOD_NAME = "setupAsReadOnlyMaster()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
	
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3240I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	/**
	 * Sets up this server as an isolated server
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("setupAsReadWriteMaster")
	@RestrictInContainer
	@Produces("application/json")
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response setupAsReadWriteMaster() {
		String METHOD_NAME = "setupAsReadOnlyMaster()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {			
			debug.trace("server",CLASS_NAME, METHOD_NAME,"Authentication Failed");			
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}		
		try {
			// setupAsIsolatedServer does the work. Its KLMException becomes CTGKM3019E, and
			// success answers CTGKM3018I.
			multiMasterService.setupAsIsolatedServer(userSession);
		} catch (KLMException e1) {
			debug.trace("server",CLASS_NAME, METHOD_NAME,e1.getLocalizedMessage(),e1);
			obj.put("code", "CTGKM3019E");
			obj.put("status", resource.getString("CTGKM3019E"));
			return Util.successResponse(obj, locale);
		}
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3018I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	/**
	 * Joins this server back to its cluster
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("joinBackTheCluster")
	@RestrictInContainer
	@Produces("application/json")
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response joinBackTheCluster() {
		String METHOD_NAME = "joinBackTheCluster()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {			
			debug.trace("server",CLASS_NAME, METHOD_NAME,"Authentication Failed");			
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}		
		try {
			// A non-null JSON result from the service is returned unchanged as the response. A
			// null result means success, with code 0 and CTGKM3220I.
			JSONObject jsonObj = multiMasterService.joinBackTheCluster(userSession);
			if(jsonObj != null) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, jsonObj.toString());
				debug.exit("server",CLASS_NAME, METHOD_NAME);
				return Util.successResponse(jsonObj, locale);
			}
		} catch (KLMException e1) {
			debug.trace("server",CLASS_NAME, METHOD_NAME,e1.getLocalizedMessage(),e1);
			obj.put("code", "CTGKM3221E");
			obj.put("status", resource.getString("CTGKM3221E"));
			return Util.successResponse(obj, locale);
		}
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3220I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	/**
	 * Merge the multimaster HADR cluster for any missed out events
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("mergeHADRClusters")
	@RestrictInContainer
	@Produces("application/json")
	public Response mergeHADRClusters() {
		// Runs the merge as a fixed sequence, in which each stage returns its own code on failure.
		// It pauses agent invocation on the reachable members, stops the agents for sixty seconds,
		// restarts them and resumes invocation. It then takes a backup, merges, resynchronises the
		// database and the application server configuration, deletes the maintenance flags and
		// restarts the servers. An unreachable standby stops the merge before any agent is
		// touched.
		String METHOD_NAME = "mergeHADRClusters()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {			
			debug.trace("server",CLASS_NAME, METHOD_NAME,"Authentication Failed");			
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}		
		String clusterName;
		KMTMultiMasterInstance primaryInstance = null;
		List<KMTMultiMasterInstance> existingInstances = null;
		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
		try {
			clusterName = multiMasterService.getClusterName(userSession);
			existingInstances = multiMasterService.getInstancesForCluster(userSession, clusterName);
			this.log(METHOD_NAME,"Merge Nodes - existingInstances="+ existingInstances);
			// Members are decrypted in place and split: STANDBY type goes to standbyInstances and
			// PRIMARY type to primaryInstance, where the last one found wins.
			for(KMTMultiMasterInstance existingInstance: existingInstances) {
				MultimasterUtil.decryptPasswordsForInstance(existingInstance);
				if(existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					standbyInstances.add(existingInstance);
				} else if(existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					primaryInstance = existingInstance;
				}
			}
			/* Take all the unreachable instances; if an unreachable standby instance exists, we dont proceed with merge */
			List<KMTMultiMasterInstance> unreachableInstances = multiMasterService.getAllUnreachable(userSession, clusterName);
			this.log(METHOD_NAME,"Merge Nodes - unreachableInstances="+ unreachableInstances);
			if(unreachableInstances != null && !unreachableInstances.isEmpty()) {
				boolean isBreakReq = false;
				for(KMTMultiMasterInstance unreachableInstance: unreachableInstances) {
					// Each unreachable member is dropped from existingInstances, so the agent,
					// configuration and restart stages work on reachable members only.
					boolean isRemoved = existingInstances.remove(unreachableInstance);
					// The first unreachable standby ends the loop. Unreachable members listed
					// before it have already been marked OUT_OF_SYNC on the primary.
					if(unreachableInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
						this.log(METHOD_NAME,"Merge Nodes - FOUND STANDBY UNREACHABLE"+unreachableInstance.getIpHostname());
						isBreakReq = true;
						break;
					} 
					/* Mark the unreachable instance as out of sync on the primary instance */
					JSONArray array = new JSONArray();
					// One-element array in the shape updateClusterStatus reads: the host name and
					// the OUT_OF_SYNC ordinal as a string.
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("ipHostname", unreachableInstance.getIpHostname());
					jsonObj.put("clusterStatusValue", (KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal()+""));
					array.add(jsonObj);
					try {
						// Sent with the primary's stored credentials. A failure is only traced,
						// and the merge goes on.
						RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), UPDATE_CLUSTER_STATUS, "POST", array, primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());
						debug.trace("server",CLASS_NAME, METHOD_NAME,"Cluster status updated on Primary Instance for instance : "+unreachableInstance.getIpHostname());
					} catch (Exception e) {
						debug.trace("server",CLASS_NAME, METHOD_NAME,resource.getString("CTGKM3485E"));
					}
					if(isRemoved) {
						this.log(METHOD_NAME,"unreachableInstance is removed from existing list");
					}
				}
				if(isBreakReq) {
					APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3483E"), null, null);
					debug.trace("server",CLASS_NAME, METHOD_NAME,resource.getString("CTGKM3483E"));
					obj.put("code", "CTGKM3483E");
					obj.put("status", resource.getString("CTGKM3483E"));
					return Util.successResponse(obj, locale);
				}
			}
			
			/*
			 * STOP AGENT INVOCATION SERVICE
			 * START
			 */
			for(KMTMultiMasterInstance existingInst:existingInstances){
				// stopAgentInvocation=true is set on each reachable member before its agents stop.
				// The value goes back to false after the agents have run for forty-five seconds,
				// and failed PUTs are logged and skipped.
				JSONObject input = new JSONObject();
				input.put("stopAgentInvocation", "true");
				try {
				 RestServiceHelper.executeRESTServiceWithLogin(existingInst.getIpHostname(), existingInst.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, existingInst.getSklmUserName(), existingInst.getSklmPassword());
				}catch (Exception e) {
					this.log(METHOD_NAME,"Merge Nodes - Failed to update property to stopAgentInvocationService=true ");
				}
			}
			/* try to stop  the agents */
			multiMasterService.stopAgentServices(userSession, existingInstances);
			this.log(METHOD_NAME,"Sync Service - stopped agent services");
			
			/* sleep for 60 seconds */
			try {
			    Thread.sleep(60000);
			    }catch (InterruptedException e) {
			    this.log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
			
			/* start the agents */
			multiMasterService.startAgentServices(userSession, existingInstances);
			this.log(METHOD_NAME,"Sync Service - Started Agent");
			/*
			 * START AGENT INVOCATION SERVICE
			 * START
			 */
			try {
			    Thread.sleep(45000);
			    }
			catch (InterruptedException e) {
			    this.log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
			for(KMTMultiMasterInstance existingInst:existingInstances){
				JSONObject input = new JSONObject();
				input.put("stopAgentInvocation", "false");
				try {
				   RestServiceHelper.executeRESTServiceWithLogin(existingInst.getIpHostname(), existingInst.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, existingInst.getSklmUserName(), existingInst.getSklmPassword());
				}catch (Exception e) {
					this.log(METHOD_NAME,"Merge Nodes - Failed to update property to stopAgentInvocationService=false  ");
				}
			}				
		} catch (KLMException exp) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3481E"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,exp.getLocalizedMessage(),exp);
			obj.put("code", "CTGKM3481E");
			obj.put("status", resource.getString("CTGKM3481E"));
			return Util.successResponse(obj, locale);
		}

		try {
			// A false result and an exception both answer CTGKM3484E, which ends the merge after
			// the agents have already been restarted.
			boolean isBackupSuccess = multiMasterService.takeSKLMBackup(userSession);
			if(isBackupSuccess) {
				this.log(METHOD_NAME,"Merge HADR Cluster - SKLM Backup operation is successful");
			} else {
				APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3484E"), null, null);
				obj.put("code", "CTGKM3484E");
				obj.put("status", resource.getString("CTGKM3484E"));
				return Util.successResponse(obj, locale);
			}
		} catch (KLMException exp) {
				APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3484E"), null, null);
				debug.trace("server",CLASS_NAME, METHOD_NAME,exp.getLocalizedMessage(),exp);
				obj.put("code", "CTGKM3484E");
				obj.put("status", resource.getString("CTGKM3484E"));
				return Util.successResponse(obj, locale);
		}
			
		try {
			/* A non-null result holds the data conflicts found during the merge */
			JSONObject jsonObj = multiMasterService.mergeHADRClusters(userSession);
			// Conflicts are returned to the caller unchanged, and the audit records the merge as
			// failed.
			if(jsonObj != null) {
				this.log(METHOD_NAME,"Merge Nodes - Data conflicts found");
				APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3475E"), null, null);
				debug.trace("server",CLASS_NAME, METHOD_NAME, jsonObj.toString());
				debug.exit("server",CLASS_NAME, METHOD_NAME);
				return Util.successResponse(jsonObj, locale);
			} else {
				this.log(METHOD_NAME,"Merge Nodes - Data Merged Successfully Without conflicts");
			}
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3475E"), null, null);					
			debug.trace("server",CLASS_NAME, METHOD_NAME,e.getLocalizedMessage(),e);
			obj.put("code", "CTGKM3475E");
			obj.put("status", resource.getString("CTGKM3475E"));
			return Util.successResponse(obj, locale);
		}
		
		try {
			// The database resync uses the primary and standbys found before unreachable members
			// were dropped, while the configuration update covers only the reachable members.
			multiMasterService.synchDBAfterClusterMerge(userSession,primaryInstance,standbyInstances);	
			this.log(METHOD_NAME,"Merge Nodes - Data Synched Successfully");
			/* After synching the db we need to update the WAS configuration on all nodes */
			this.log(METHOD_NAME,"Merge Nodes - Starting Update WAS");
			multiMasterService.updateWASCfg(userSession,existingInstances,existingInstances);
			this.log(METHOD_NAME,"Merge Nodes - Completed Update WAS");
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3476E"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,e.getLocalizedMessage(),e);
			obj.put("code", "CTGKM3476E");
			obj.put("status", resource.getString("CTGKM3476E"));
			return Util.successResponse(obj, locale);
		}
		
		/*
		 * Delete the maintenance flags on all instances
		 */
		try {
			// Both maintenance flags are deleted from every reachable member before the servers
			// restart.
			multiMasterService.updateMaintenanceFlag(userSession, existingInstances, "DELETE","TakeoverChangesetTracking");
			multiMasterService.updateMaintenanceFlag(userSession, existingInstances,"DELETE","maintenanceOperation");
		} catch (KLMException e1) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3479I"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,e1.getLocalizedMessage(),e1);
			obj.put("code", "CTGKM3479E");
			obj.put("status", resource.getString("CTGKM3479I"));
			return Util.successResponse(obj, locale);
		}
			
	    try {
	    	multiMasterService.restartServers(userSession, existingInstances);
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM2978E"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,e.getLocalizedMessage(),e);
			obj.put("code", "CTGKM2978E");
			obj.put("status", resource.getString("CTGKM2978E"));
			return Util.successResponse(obj, locale);
		}
			
		APIUtil.auditMultiMasterEventSuccess(this,  "Merge clusters", resource.getString("CTGKM3478I"), null, null);
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3478I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	


	@POST
	@Path("updateClusterStatus")
	@RestrictInContainer
	@Produces({"application/json"})
	@DelModRestricted
	public Response updateClusterStatus(JSONArray reqBody){
		// Sets the cluster status on one member's row from a request array, in the form that
		// mergeHADRClusters sends to the primary. Every object is parsed, but each one overwrites
		// the previous host and value, so only the last object is applied. Example: [{h1, 2}, {h2,
		// 3}] sets h2 to 3.
		String METHOD_NAME = "updateClusterStatus(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,"Authentication Failed" );
			debug.exit("server", CLASS_NAME, METHOD_NAME) ;
			return e.getResponse();
		}

		List<KMTMultiMasterInstance> existingInstances = null ;
		KMTMultiMasterInstance targetInstance = null;
		Iterator iter = reqBody.iterator();

		String ipHostname = null;
		int clusterStatusValue = -1;
		try {
			existingInstances = this.multiMasterService.getInstancesForMyCluster(userSession);
			while (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				ipHostname = this.getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "ipHostname : "+ipHostname);
				clusterStatusValue = Integer.parseInt(this.getParameterStringRequiredNonBlank(nodeJsonObj, "clusterStatusValue"));
				debug.trace("server", CLASS_NAME, METHOD_NAME, "clusterStatusValue : "+clusterStatusValue);
			}
			targetInstance = MultimasterUtil.getSingleInstanceFromList(existingInstances, ipHostname);
			targetInstance.setStatus(clusterStatusValue);
			this.nodeService.updateNode(userSession, targetInstance);
			debug.trace("server", CLASS_NAME, METHOD_NAME,"targetInstance : "+ targetInstance + " status updated successfully");
		} catch (KLMException ex) {
			APIUtil.auditMultiMasterEventFailure(this, "Update cluster status", this.resource.getString("CTGKM3485E"), null, null);
			debug.trace("server", CLASS_NAME, METHOD_NAME,ex.getMessageID() );
			obj.put("code","1");
			obj.put("status", this.resource.getString("CTGKM3485E"));
			obj.put("messageId", "CTGKM3485E");
			return Util.successResponse(obj, this.locale);
		}		

		APIUtil.auditMultiMasterEventSuccess(this, "Update cluster status", this.resource.getString("CTGKM3486I"), null, null);
		obj.put("code","0");
		obj.put("status", this.resource.getString("CTGKM3486I"));
		obj.put("messageId", "CTGKM3486I");
		log(METHOD_NAME,"Cluster status updated Successfully");
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, this.locale);
	}

	@POST
	@Path("syncmaster")
	@RestrictInContainer
	@Produces({"application/json"})
	@DelModRestricted
	public Response syncMaster(JSONArray reqBody){
		// Resynchronises one OUT_OF_SYNC member. Its agents are stopped, reconfigured and
		// restarted after sixty seconds, its maintenance flags are deleted, its multi-master
		// details are rewritten and its status is reset to NOT_CONFIGURED. A NODE-type member also
		// gets a new application server configuration and a server restart. Success answers with
		// code CTGKM3392I, not 0.
		String methodName = "syncMaster(reqBody)";
		debug.entry("server", CLASS_NAME, methodName);

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, methodName, "Authentication Failed" );
			debug.exit("server", CLASS_NAME, methodName) ;
			return e.getResponse();
		}

		String ipHostname = null;
		String clusterName = null;
		try {
			validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForSyncService, ClusterConfigValidParamNames);
			Iterator iter = reqBody.iterator();
			if (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				// the request must carry a cluster name, but the cluster's own name is used
				clusterName = this.getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
				clusterName = this.multiMasterService.getClusterName(userSession);
				log(methodName, "ClusterName : "+clusterName);
			}

			if (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				ipHostname = this.getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
				log(methodName, "ipHostname : "+ipHostname);
			}
			List<KMTMultiMasterInstance> allInstances = this.multiMasterService.getInstancesForMyCluster(userSession);
			for(KMTMultiMasterInstance allInst:allInstances) {
				MultimasterUtil.decryptPasswordsForInstance(allInst);
			}
			KMTMultiMasterInstance instanceToSync = MultimasterUtil.getSingleInstanceFromList(allInstances, ipHostname);
			// Only a member marked OUT_OF_SYNC may be synchronised; any other status is refused
			// with CTGKM3391E.
			if (instanceToSync.getStatus() != KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal()) {
				APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3391E"), null, ipHostname);
				debug.trace("server", CLASS_NAME, methodName, "Out of sync");
				obj.put("code", "CTGKM3391E");
				obj.put("status", this.resource.getString("CTGKM3391E"));
				return Util.successResponse(obj, this.locale);
			}
			// A null or empty role read from the member's configuration is refused with
			// CTGKM3391E, and the role NODE_ISOLATED is refused with CTGKM3397E.
			String multiMasterRole =  this.multiMasterService.getMMDetailsFromConfig(userSession, ipHostname);
			if (multiMasterRole == null || multiMasterRole.isEmpty()) {
				APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3391E"), null, ipHostname);
				debug.trace("server", CLASS_NAME, methodName, "Not reachable "+ipHostname);
				obj.put("code", "CTGKM3391E");
				obj.put("status", this.resource.getString("CTGKM3391E"));
				return Util.successResponse(obj, this.locale);
			}else if(multiMasterRole.equals("NODE_ISOLATED")){
				APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3397E"), null, ipHostname);
				debug.trace("server", CLASS_NAME, methodName, "Read-write master");
				obj.put("code", "CTGKM3397E");
				obj.put("status", this.resource.getString("CTGKM3397E"));
				return Util.successResponse(obj, this.locale);
			}
			List<KMTMultiMasterInstance> instancestoSync =  new ArrayList<KMTMultiMasterInstance>();
			instancestoSync.add(instanceToSync);
			this.multiMasterService.stopAgentServices(userSession, instancestoSync);
			log(methodName, "Sync Service - stopped agent services");
			this.multiMasterService.reconfigureAllAgents(userSession, instancestoSync);
			log(methodName, "Sync Service - Configured Agent");
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				log(methodName, e.getLocalizedMessage(), e);
			}
			this.multiMasterService.startAgentServices(userSession, instancestoSync);
			log(methodName, "Sync Service - Started Agent");
			try {
				Thread.sleep(45000L);
			} catch (InterruptedException e) {
				log(methodName, e.getLocalizedMessage(), e);
			}
			this.multiMasterService.updateMaintenanceFlag(userSession, instancestoSync, "DELETE", "TakeoverChangesetTracking");
			log(methodName, "Sync Service - Remove changeset tracking.");
			this.multiMasterService.updateMaintenanceFlag(userSession, instancestoSync, "DELETE", "maintenanceOperation");
			log(methodName, "Sync Service - Remove maintenance operation.");
			// Multi-master details are built from the full member list and applied to the
			// synchronised member only.
			this.multiMasterService.setMultiMasterDetailsinConfig(userSession, allInstances,instancestoSync);
			log(methodName, "Sync Service - Update SKLMConfig.properties");
			// Resetting the status to NOT_CONFIGURED clears OUT_OF_SYNC, so a second call for the
			// same member is refused by the status check.
			this.multiMasterService.updateStatus(userSession, instancestoSync, KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
			log(methodName, "Sync Service - Update Status");
			if (instanceToSync.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
				this.multiMasterService.updateWASCfg(userSession, allInstances,instancestoSync);
				log(methodName, "Sync Service - Update WAS CFG");
				this.multiMasterService.restartServers(userSession, instancestoSync);
				log(methodName, "Sync Service - Restart Server");
			}
		}catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3391E") + "\n" + e.getLocalizedMessage(), null, ipHostname);
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			obj.put("code", "CTGKM3391E");
			obj.put("status", this.resource.getString("CTGKM3391E"));
			return Util.successResponse(obj, this.locale);
		}
		APIUtil.auditMultiMasterEventSuccess(this, "Sync master server", this.resource.getString("CTGKM3392I"), null, ipHostname);
		obj.put("code", "CTGKM3392I");
		obj.put("status", this.resource.getString("CTGKM3392I"));
		debug.trace("server", CLASS_NAME, methodName, obj.toString());
		debug.exit("server", CLASS_NAME, methodName);
		return Util.successResponse(obj, this.locale);
	}
	
	@POST
	@Path("restartCluster")
	@RestrictInContainer
	@Produces({"application/json"})
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerDescription(tag="tag.multiMaster")
	public Response restartCluster() {
		// Restarts the cluster only when every agent and database is running and no member other
		// than NODE type is unreachable. Unreachable NODE-type members are left out and named in
		// the success text, and each blocking check answers with its own code and the hosts
		// concerned.
		String methodName = "restartCluster()";
		debug.entry("server", CLASS_NAME, methodName);
		OrderedJSONObject obj = new OrderedJSONObject();
		List<KMTMultiMasterInstance> allInstances = new ArrayList<>();
		try {
			verifyUserAuthentication();
		} catch(AuthVerificationException e) {
			debug.trace("server",this.getClass().getName(),methodName,"Authentication Failed");
			debug.exit("server", CLASS_NAME, methodName);
			return e.getResponse();
		}

		/** main logic of restart cluster starts here**/
		try {
			allInstances = this.multiMasterService.getInstancesForMyCluster(userSession);

		}catch(Exception e) {
			obj.put("code", "CTGKM3451E");
			obj.put("status", resource.getString("CTGKM3451E"));
			debug.trace("server", CLASS_NAME, methodName, obj.toString());
			debug.exit("server", CLASS_NAME, methodName);
			return Util.successResponse(obj, this.locale);
		}
		List<String> unreachableList = new ArrayList<>();
		List<String> unreachableDBList = new ArrayList<>();
		List<String> unreachableWASList = new ArrayList<>();
		List<String> unreachableNodeList = new ArrayList<>();
		List<KMTMultiMasterInstance> unreachableNodeInstances = new ArrayList<>();
		List<KMTMultiMasterInstance> getAllUnreachable = new ArrayList<>();
		StringBuffer stringb = new StringBuffer();
		try {
			for(KMTMultiMasterInstance instance: allInstances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}
			// Returns the hosts whose agent is not running; any entry stops the restart with
			// CTGKM3436E.
			unreachableList = this.multiMasterService.isAgentRunning(userSession, allInstances);
			if(!unreachableList.isEmpty()) {
				stringb = new StringBuffer(); 
				stringb.append(resource.getFormattedString("CTGKM3436E", new Object[] {String.join(",", unreachableList)}));
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3436E") + "\n" + stringb.toString(), null, null);
				obj.put("code", "CTGKM3436E");
				obj.put("status", stringb.toString());
				return Util.successResponse(obj, this.locale);
			}
			unreachableDBList = this.multiMasterService.isDBRunning(userSession, allInstances);
			if(!unreachableDBList.isEmpty()) {
				stringb = new StringBuffer(); 
				stringb.append(resource.getFormattedString("CTGKM3439E", new Object[] {String.join(",", unreachableDBList)}));
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3439E") + "\n" + stringb.toString(), null, null);
				obj.put("code", "CTGKM3439E");
				obj.put("status", stringb.toString());
				return Util.successResponse(obj, this.locale);
			}
			KMTMultiMasterInstance selfInst = this.multiMasterService.getMyNodeInstance(userSession);								
			getAllUnreachable = this.multiMasterService.getAllUnreachable(userSession, selfInst.getClusterName());
			
			if(!getAllUnreachable.isEmpty()) {
				
				// Unreachable members are split: NODE type is tolerated and left out, and any
				// other type blocks. Example: unreachable N1 and S1 give CTGKM3440E listing
				// "S1,N1", while N1 alone lets the restart go ahead without N1.
				for(KMTMultiMasterInstance inst: getAllUnreachable) {
					if(inst.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
						unreachableNodeInstances.add(inst);
						unreachableNodeList.add(inst.getIpHostname());
					}
					else {
						unreachableWASList.add(inst.getIpHostname());
					}
				}
			}
			
			
			if(!unreachableWASList.isEmpty()) {
				List<String> totalList = new ArrayList<>();
				totalList.addAll(unreachableWASList);
				totalList.addAll(unreachableNodeList);
				stringb = new StringBuffer(); 
				stringb.append(resource.getFormattedString("CTGKM3440E", new Object[] {String.join(",", totalList)}));
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3440E") + "\n" + stringb.toString(), null, null);
				obj.put("code", "CTGKM3440E");
				obj.put("status", stringb.toString());
				return Util.successResponse(obj, this.locale);
			}
			// Unreachable nodes are removed from the member list with removeAll, which matches
			// entries through equals.
			allInstances.removeAll(unreachableNodeInstances);
			// A non-zero return code answers CTGKM3432E; zero is followed by the server restarts.
			int returnCode = this.multiMasterService.restartCluster(userSession, allInstances);
			if(returnCode!=0) {
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3432E"), null, null);
				obj.put("code", "CTGKM3432E");
				obj.put("status", resource.getString("CTGKM3432E"));
				debug.trace("server", CLASS_NAME, methodName, obj.toString());
				debug.exit("server", CLASS_NAME, methodName);
				return Util.successResponse(obj, this.locale);
			}
			this.multiMasterService.restartServers(userSession, allInstances);
			stringb = new StringBuffer(); 
			// The success text appends CTGKM3441I with the skipped nodes only when some nodes were
			// skipped.
			if(!unreachableNodeList.isEmpty()) {
				stringb.append(resource.getFormattedString("CTGKM3441I", new Object[] {String.join(",", unreachableNodeList)}));
			}
			obj.put("code", "CTGKM3433I");
			obj.put("status", resource.getString("CTGKM3433I") + "\n" + stringb.toString());			
			APIUtil.auditMultiMasterEventSuccess(this, "Restart cluster", resource.getString("CTGKM3433I") + "\n" + stringb.toString(), null, null);
			debug.trace("server", CLASS_NAME, methodName, obj.toString());
			debug.exit("server", CLASS_NAME, methodName);
			return Util.successResponse(obj, this.locale);
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", this.resource.getString("CTGKM3432E"), null, null);
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			obj.put("code", "CTGKM3432E");
			obj.put("status", resource.getString("CTGKM3432E"));			
			return Util.successResponse(obj, this.locale);
		}
		
	}

// REST endpoints for stopping and reconfiguring a multi-master cluster, checking
// cluster separation, and reading or regenerating the cluster name.

	
	@POST
	@Path("stopCluster")
	@Produces("application/json")
	@DelModRestricted
	@RestrictInContainer
	@DualClusterRestricted
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response stopCluster() {
		// Stops the whole cluster after the same agent and database checks as restartCluster,
		// except that any unreachable member, NODE type included, blocks the stop. After a zero
		// return code it audits success, adds the maintenanceOperation flag to every member that
		// is not NODE type and stops the servers of all members.
		String methodName = "stopCluster()";
		debug.entry( "server",CLASS_NAME, methodName );
		OrderedJSONObject obj = new OrderedJSONObject();
		List<KMTMultiMasterInstance> allInstances = new ArrayList<KMTMultiMasterInstance>();
		int returnCode = 0;
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace( "server",CLASS_NAME, methodName,  "Authentication Failed" );
			debug.exit( "server",CLASS_NAME, methodName );
			return e.getResponse();
		}
		try {
			try {
				allInstances = multiMasterService.getInstancesForMyCluster(
																userSession);
			} catch (Exception e) {
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3451E"), null, null );
				obj.put("code", "CTGKM3451E");					
				obj.put("status", resource.getString("CTGKM3451E"));	
				debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
				debug.exit( "server",CLASS_NAME, methodName );
				return Util.successResponse(obj, locale);				
			}
			List<String> unreachableList = new ArrayList<String>();
			List<String> unreachableDBList = new ArrayList<String>();
			List<String> unreachableWASList = new ArrayList<String>();
			List<KMTMultiMasterInstance> getAllUnreachable = new ArrayList<KMTMultiMasterInstance>();
			StringBuffer stringb = new StringBuffer();
			
			for(KMTMultiMasterInstance instance : allInstances)
			{
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}
			
			unreachableList = multiMasterService.isAgentRunning(userSession,allInstances);
			
			if(!unreachableList.isEmpty())
			{
				stringb = new StringBuffer();
				stringb.append(resource.getFormattedString("CTGKM3436E", new Object[] { String.join(",",unreachableList)}));
				
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3436E") +"\n"+ stringb.toString(), null, null );
				obj.put("code", "CTGKM3436E");					
				obj.put("status", stringb.toString());					
				return Util.successResponse(obj, locale);
			}
			
			unreachableDBList = multiMasterService.isDBRunning(userSession,allInstances);
			
			if(!unreachableDBList.isEmpty())
			{
				stringb = new StringBuffer();
				stringb.append(resource.getFormattedString("CTGKM3439E", new Object[] { String.join(",",unreachableDBList)}));
				
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3439E") +"\n"+ stringb.toString(), null, null );
				obj.put("code", "CTGKM3439E");					
				obj.put("status", stringb.toString());					
				return Util.successResponse(obj, locale);
			}
			KMTMultiMasterInstance selfInst = multiMasterService.getMyNodeInstance(userSession);
			getAllUnreachable = multiMasterService.getAllUnreachable(userSession,selfInst.getClusterName());
			if(!getAllUnreachable.isEmpty())
			{
				for(KMTMultiMasterInstance inst:getAllUnreachable)
				{
					unreachableWASList.add(inst.getIpHostname());
				}
				stringb = new StringBuffer();
				stringb.append(resource.getFormattedString("CTGKM3440E", new Object[] { String.join(",",unreachableWASList)}));
				
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3440E") +"\n"+ stringb.toString(), null, null );
				obj.put("code", "CTGKM3440E");					
				obj.put("status", stringb.toString());					
				return Util.successResponse(obj, locale);
			}
			returnCode = multiMasterService.stopCluster( userSession, allInstances );				
			if (returnCode != 0) {
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
							resource.getString("CTGKM3434E"), null, null );
				obj.put("code", "CTGKM3434E");					
				obj.put("status", resource.getString("CTGKM3434E"));	
				debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
				debug.exit( "server",CLASS_NAME, methodName );
				return Util.successResponse(obj, locale);
			}		
			
			// Success is audited before the flag update and the server stop. If either of those
			// throws, the catch also audits a failure.
			APIUtil.auditMultiMasterEventSuccess( this, "Stop cluster",
					resource.getString("CTGKM3435I"), null, null );
			
			// Every member that is not NODE type gets the maintenanceOperation flag.
			List<KMTMultiMasterInstance> hadrNodes=new ArrayList<KMTMultiMasterInstance>();
			
			for (KMTMultiMasterInstance instanceToUpdate : allInstances) {
				if (instanceToUpdate.getHadrType()!=KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
					hadrNodes.add(instanceToUpdate);	
				}
				
			}
			multiMasterService.updateMaintenanceFlag(userSession,hadrNodes,"ADD","maintenanceOperation");
			
			multiMasterService.stopServer(userSession,allInstances);
			
			obj.put("code", "CTGKM3435I");					
			obj.put("status", resource.getString("CTGKM3435I"));	
			debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
			debug.exit( "server",CLASS_NAME, methodName );
			return Util.successResponse(obj, locale);
					
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
					resource.getString("CTGKM3434E"), null, null );
			debug.trace( "server",CLASS_NAME, methodName, e.getLocalizedMessage(), 
					e );
			obj.put("code", "CTGKM3434E");					
			obj.put("status", resource.getString("CTGKM3434E"));	
			return Util.successResponse(obj, locale);
		}
		
	}
	
	@GET	
	@Path("isClusterSeparated")
	@Produces("application/json")
	@RestrictInContainer
	public Response isClusterSeparated() {
		// Answers whether this node sees the cluster as split after a takeover.
		// TakeoverChangesetTracking in the multi-master configuration must be "true" in any case,
		// and this node must either have standby priority index 1 or be a PRIMARY-type member that
		// is no longer acting primary. Example: tracking true with index 1 gives "true", and
		// missing tracking gives "false".
		final String METHOD_NAME = "isClusterSeparated()";
		debug.entry( "server",CLASS_NAME, "isClusterSeparated()" );	

		OrderedJSONObject obj = new OrderedJSONObject();
		
		
		boolean isClusterSeparated = false; 
		String takeoverType=null;
		try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace( "server",CLASS_NAME, "isClusterSeparated()",  "Authentication Failed" );
            debug.exit( "server",CLASS_NAME, "isClusterSeparated()" );
            return e.getResponse();
        }
	try {
		// The multi-master configuration is loaded with true as the argument, and the tracking
		// value is cast to String.
		MMConfig mmConf= TKLMUtil.getMMConfig(true);
		
		takeoverType  =  (String)mmConf.get("TakeoverChangesetTracking");
		KMTMultiMasterInstance selfInst = multiMasterService.getMyNodeInstance(userSession);

		if(takeoverType!=null && takeoverType instanceof String){
			if (("true").equalsIgnoreCase(takeoverType.toString()) && selfInst.getStandbyPriorityIndex() == 1) {
				isClusterSeparated = true;
				debug.trace( "server",CLASS_NAME, "isClusterSeparated()", "Cluster is separated" );				
			} else if (("true").equalsIgnoreCase(takeoverType.toString()) && selfInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
					&& !selfInst.getActingPrimary()) {
				// original primary that is no longer the acting primary
				isClusterSeparated = true;
				debug.trace( "server",CLASS_NAME, "isClusterSeparated()", "Cluster is separated" );				
			} else {
				debug.trace( "server",CLASS_NAME, "isClusterSeparated()", "Cluster is intact and not separated or this instance is original primary" );
			}
		} 
	
	
		}
	 catch (KLMException e) {
			debug.trace( "server",CLASS_NAME, "isClusterSeparated()", e.getLocalizedMessage(), e );
			 return Util.errorResponse( Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, locale), locale );
		}
	
	obj.put("isClusterSeparated", ""+isClusterSeparated);
		debug.trace( "server",CLASS_NAME, "isClusterSeparated()", obj.toString() );
		debug.exit( "server",CLASS_NAME, "isClusterSeparated()" );
		return Util.successResponse(obj, locale);
	}
	
	@POST
	@Path("reconfig")
	@Produces("application/json")
	@DelModRestricted
	@RestrictInContainer
	@DualClusterRestricted
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response reconfigureMMAfterRestore() {
		// Reconfigures the cluster from this node, which must be the acting primary; otherwise the
		// answer is CTGKM3498E. Reachable members other than the acting primary receive the master
		// key and this node's SSL certificate alias. All reachable members get their agents
		// reconfigured, stopped for ten seconds and started, and every reachable member except the
		// acting primary is then restarted.
		String methodName = "stopCluster()";
		debug.entry( "server",CLASS_NAME, methodName );
		OrderedJSONObject obj = new OrderedJSONObject();
		KMTMultiMasterInstance myNodeInstance = null;
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace( "server",CLASS_NAME, methodName,  "Authentication Failed" );
			debug.exit( "server",CLASS_NAME, methodName );
			return e.getResponse();
		}
		
		try {
			myNodeInstance = multiMasterService.getMyNodeInstance(userSession);
			if(!myNodeInstance.getActingPrimary()) {
				APIUtil.auditMultiMasterEventFailure( this, "Reconfigure cluster",
					resource.getString("CTGKM3498E"), myNodeInstance.getIpHostname(), null );
				obj.put("code", "CTGKM3498E");					
				obj.put("status", resource.getString("CTGKM3498E"));	
				return Util.successResponse(obj, locale);
			}	
		} catch (KLMException e1) {
			debug.trace( "server",CLASS_NAME, methodName, e1.getLocalizedMessage(), 
					e1 );
			obj.put("code", "CTGKM3499E");					
			obj.put("status", resource.getString("CTGKM3499E"));	
			return Util.successResponse(obj, locale);
		}
		
		String clusterName = null;
		
		KMTMultiMasterInstance primaryInstance = null;
		
		List<KMTMultiMasterInstance> existingInstances = null;
		
		try {
			clusterName = multiMasterService.getClusterName(userSession);
		
			existingInstances = multiMasterService.getInstancesForCluster(userSession, clusterName);
			log( methodName, "Merge Nodes - existingInstances=" + existingInstances );
			for (KMTMultiMasterInstance existingInstance:existingInstances) {
				MultimasterUtil.decryptPasswordsForInstance(existingInstance);
				// The acting primary found among the members is remembered so it can be left out
				// of the final server restart.
				if(existingInstance.getActingPrimary()) {
					primaryInstance = existingInstance;
				}
			}
			
			// filter out any unreachable instances
			List<KMTMultiMasterInstance> unreachableInstances = multiMasterService.getAllUnreachable(userSession, clusterName);
			log( methodName, "Merge Nodes - unreachableInstances=" + unreachableInstances );
			if(unreachableInstances != null && !unreachableInstances.isEmpty()){
				for (KMTMultiMasterInstance unreachableInstance:unreachableInstances){
					// Unreachable members are removed, so no key, property or agent call is sent
					// to them.
					existingInstances.remove(unreachableInstance);
				}
			}
			
			// send master key from Primary
			for (KMTMultiMasterInstance instance : existingInstances ){		
				
				if(!instance.getActingPrimary()) {
					masterKeyTransmitterService.sendMasterKey(userSession, instance, 
							null);
				}
			}
			
			// The alias is read once from this node's configuration and pushed unchanged. A failed
			// PUT is logged and the loop goes on.
			String certAlias =(String) config.getConfigEntry(userSession,
					"config.keystore.ssl.certalias", null); 

			for (KMTMultiMasterInstance instance : existingInstances ){		
				if(!instance.getActingPrimary()) {
					// push the primary's SSL certificate alias to the other nodes
					JSONObject input = new JSONObject();
					input.put("config.keystore.ssl.certalias", certAlias);

					try {

						RestServiceHelper.executeRESTServiceWithLogin(
								instance.getIpHostname(), instance.getHttpPort(),
								UPDATE_PROPERTIES_REST_URL,"PUT", input, instance.getSklmUserName(),
								instance.getSklmPassword());

					} catch (Exception e) {
						log( methodName, "Error - Update property to config.keystore.ssl.certalias" );
						
					}
				}
			}
								
			// Agents are reconfigured first, then stopped and started again with a ten-second gap.
			multiMasterService.reconfigureAllAgents(userSession, existingInstances);
			
			multiMasterService.stopAgentServices(userSession, existingInstances);

			try {
				Thread.sleep(10000);

			} catch(InterruptedException ex) {
				log( methodName, ex.getLocalizedMessage(), ex );
			}

			multiMasterService.startAgentServices(userSession, existingInstances);

			// The acting primary found above is left out of the server restart.
			existingInstances.remove(primaryInstance);

			multiMasterService.restartServers(userSession, existingInstances);

		} catch (KLMException e) {
			// myNodeInstance is non-null here, because its lookup succeeded before this try was
			// entered.
			APIUtil.auditMultiMasterEventFailure( this, "Reconfigure cluster",
					resource.getString("CTGKM3499E"), myNodeInstance.getIpHostname(), null );
			debug.trace( "server",CLASS_NAME, methodName, e.getLocalizedMessage(), 
					e );
			obj.put("code", "CTGKM3499E");					
			obj.put("status", resource.getString("CTGKM3499E"));	
			return Util.successResponse(obj, locale);	
		}
		
		APIUtil.auditMultiMasterEventSuccess( this, "Reconfigure cluster",
				resource.getString("CTGKM3500I"), myNodeInstance.getIpHostname(), null );
		obj.put("code", "CTGKM3500I");					
		obj.put("status", resource.getString("CTGKM3500I"));	
		debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
		debug.exit( "server",CLASS_NAME, methodName );
		return Util.successResponse(obj, locale);
		
	}
	
	
	
    
	@GET	
	@Path("getClusterName")
	@Produces("application/json")
	@RestrictInContainer
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response getClusterName() {
		// Returns the stored cluster name only when this node's instance type is MULTI_MASTER.
		// Other types answer CTGKM3530E, a lookup error gives HTTP 500, and a null name is sent as
		// the string "null".
		final String METHOD_NAME = "getClusterName()";
		debug.entry( "server",CLASS_NAME, METHOD_NAME );	

		OrderedJSONObject obj = new OrderedJSONObject();
		
		try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace( "server",CLASS_NAME, METHOD_NAME,  "Authentication Failed" );
            debug.exit( "server",CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
		
		try {
			KMTMultiMasterInstance myInstance = multiMasterService.getMyNodeInstance(userSession);
			if(myInstance.getInstanceType()==KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()){	
				String clusterName = multiMasterService.getClusterName(userSession);				
				obj.put("clusterName", ""+clusterName);				
				debug.trace( "server",CLASS_NAME, METHOD_NAME, obj.toString() );
				debug.exit( "server",CLASS_NAME, METHOD_NAME);
				return Util.successResponse(obj, locale);
			} else {
				obj.put("code", "CTGKM3530E");
				obj.put("status", resource.getString("CTGKM3530E"));
				log( METHOD_NAME, resource.getString("CTGKM3530E") );
				return Util.successResponse(obj, locale);
			}
		} catch (KLMException e) {
			debug.trace( "server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e );
			 return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, locale), locale );
		}

	}
	
	@POST
	@Path("regenerateClusterName")
	@Produces("application/json")
	@RestrictInContainer
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response regenerateClusterName() {
		// Uses the same MULTI_MASTER gate as getClusterName, but has the service generate a new
		// cluster name and returns that name.
		final String METHOD_NAME = "regenerateClusterName()";
		debug.entry( "server", CLASS_NAME, METHOD_NAME );	
			
		OrderedJSONObject obj = new OrderedJSONObject();
		
		try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace( "server",CLASS_NAME, METHOD_NAME,  "Authentication Failed" );
            debug.exit( "server",CLASS_NAME, METHOD_NAME );
            return e.getResponse();
        }
		
		try {
			KMTMultiMasterInstance myInstance = multiMasterService.getMyNodeInstance(userSession);
			if(myInstance.getInstanceType()==KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()){					
				String clusterName = multiMasterService.regenerateClusterName(userSession);				
				obj.put("clusterName", ""+clusterName);				
				debug.trace( "server", CLASS_NAME, METHOD_NAME, obj.toString() );
				debug.exit( "server", CLASS_NAME, METHOD_NAME );
				return Util.successResponse(obj, locale);
			} else {
				obj.put("code", "CTGKM3530E");
				obj.put("status", resource.getString("CTGKM3530E"));
				log( METHOD_NAME, resource.getString("CTGKM3530E") );
				return Util.successResponse(obj, locale);
			}
		} catch (KLMException e) {
			debug.trace( "server",CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e );
			 return Util.errorResponse( Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, locale), locale );
		}

	}
	
}
