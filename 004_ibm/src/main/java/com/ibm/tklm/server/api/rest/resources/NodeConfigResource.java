/*
 * Exposes REST endpoints under v1/ckms/config/nodes that create a cluster of key-server instances,
 * add and remove members, edit stored credentials, request a takeover, and report or change
 * whether the local node is isolated. Most endpoints first call verifyUserAuthentication, check
 * request keys against one of the static name lists, and then drive MultiMasterService,
 * NodeService and MasterKeyTransmitterService through ordered steps, recording each stage with
 * setMultiMasterProgress. The long flows track completed steps with boolean flags, or with a
 * MultiMasterConfigRollbackHandler queue, so that a failure undoes only what was done. Most
 * outcomes, failures included, are sent through Util.successResponse as JSON whose code key is 0
 * on success and a message id or small number otherwise; only a few paths answer 500. Apart from
 * the static name lists, nothing is shared between calls inside this class: state lives in the
 * services and in the inherited session, locale and message resource.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MMConfigOperations;
import com.ibm.tklm.server.api.rest.MultiMasterConfigRollbackHandler;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {

    /**
     * Taken from the runtime class rather than a literal, so a subclass would trace under its own
     * name; every debug and log call in this class passes it as the component name.
     */
    private final String CLASS_NAME = this.getClass().getName();
    /**
     * Service handles are fetched from ServiceFactory when the resource object is constructed and
     * kept for its lifetime; every cluster, node and master-key operation below goes through one
     * of these fields.
     */
    private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
    private MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory.getMasterKeyTransmitterService();
    private NodeService nodeService = ServiceFactory.getNodeService();
    /**
     * Package-private, unlike the other handles; isNodeIsolatedFromCluster is the only reader,
     * using it to fetch the multimasterRole entry.
     */
    ConfigService config = ServiceFactory.getConfigService();

    /**
     * Cluster-wide keys that may appear in a request array next to the per-node keys;
     * configureNodes, addNodes, removeNode and promoteAsPrimary pass it as the second list to
     * validateRequestArrayParameterNames, and the cluster values themselves are read from the
     * first array element.
     */
    private static final ArrayList<String> ClusterConfigValidParamNames = new ArrayList<String>();
    /**
     * Whitelists of accepted request keys: ConfigValidParamNames serves configureNodes and
     * addNodes, the RemoveNode and PromotingPrimary lists serve those two array endpoints, and the
     * three Create lists serve updateMaster and the two password updates. They are filled once at
     * class load and afterwards only read.
     */
    private static final ArrayList<String> ConfigValidParamNames;
    private static final ArrayList<String> ConfigValidParamNamesForRemoveNode;
    private static final ArrayList<String> ConfigValidParamNamesForPromotingPrimary;
    private static final ArrayList<String> CreateValidParamNamesForUpdateMaster;
    private static final ArrayList<String> CreateValidParamNamesForDB2PasswordUpdate;
    private static final ArrayList<String> CreateValidParamNamesForClusterDB2PasswordUpdate;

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
        // Only created here; its nine entries are added by a later static block. Static
        // initializers run top to bottom, so this creation must stay above the block that fills
        // it, or the final field would be referenced before assignment and the class would not
        // compile.
        ConfigValidParamNames = new ArrayList<String>();
    }

    static {
        ConfigValidParamNamesForRemoveNode = new ArrayList<String>();
    }
    static {
        ConfigValidParamNamesForPromotingPrimary = new ArrayList<String>();
    }

    static {
        // Created empty for the same ordering reason; the block after the two password lists fills
        // it with the six updateMaster keys.
        CreateValidParamNamesForUpdateMaster = new ArrayList<String>();
    }
    static {
        // Keys for updateDB2PasswordForThisInstance; both are then read as required, non-blank
        // values.
        CreateValidParamNamesForDB2PasswordUpdate = new ArrayList<String>();
        CreateValidParamNamesForDB2PasswordUpdate.add("existingDb2Password");
        CreateValidParamNamesForDB2PasswordUpdate.add("newDb2Password");
    }
    static {
        // The single-instance keys plus clusterName, which updateDB2PasswordForCluster uses to
        // load every member before changing their passwords.
        CreateValidParamNamesForClusterDB2PasswordUpdate = new ArrayList<String>();
        CreateValidParamNamesForClusterDB2PasswordUpdate.add("clusterName");
        CreateValidParamNamesForClusterDB2PasswordUpdate.add("existingDb2Password");
        CreateValidParamNamesForClusterDB2PasswordUpdate.add("newDb2Password");
    }

    static {
        // Keys accepted by updateNodeWithConnectionValidation; ipHostname and httpPort are then
        // read as required, the four credential keys with getParameterStringNonBlank.
        CreateValidParamNamesForUpdateMaster.add("httpPort");
        CreateValidParamNamesForUpdateMaster.add("ipHostname");
        CreateValidParamNamesForUpdateMaster.add("sklmUsername");
        CreateValidParamNamesForUpdateMaster.add("sklmPassword");
        CreateValidParamNamesForUpdateMaster.add("wasUsername");
        CreateValidParamNamesForUpdateMaster.add("wasPassword");
    }

    static {
        // Per-node keys accepted by configureNodes and addNodes; getNodeInstances builds the
        // instance objects from the array entries that carry them.
        ConfigValidParamNames.add("type");
        ConfigValidParamNames.add("ipHostname");
        ConfigValidParamNames.add("httpPort");
        ConfigValidParamNames.add("hadrPort");
        ConfigValidParamNames.add("sklmUsername");
        ConfigValidParamNames.add("sklmPassword");
        ConfigValidParamNames.add("wasUsername");
        ConfigValidParamNames.add("wasPassword");
        ConfigValidParamNames.add("standbyPriorityIndex");
    }

    static {
        // removeNode reads clusterName from the first array element and ipHostname from the
        // second.
        ConfigValidParamNamesForRemoveNode.add("ipHostname");
        ConfigValidParamNamesForRemoveNode.add("type");
    }

    static {
        // promoteAsPrimary uses the same two-element layout as removeNode: clusterName in the
        // first element, the standby's ipHostname in the second.
        ConfigValidParamNamesForPromotingPrimary.add("ipHostname");
    }

    /**
     * JAX-RS injects the headers, servlet context and request, and they are passed unchanged to
     * the superclass; the debug, resource, locale and userSession members used by every endpoint
     * are inherited rather than declared here.
     */
    public NodeConfigResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
            @Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, servletContext, request);
    }

    /**
     * Adds to ignoreSet every hostname key of ignoreMastersMap whose integer value equals
     * masterType. For example, {hostA=1, hostB=2} with masterType 1 adds only hostA. The set is
     * changed in place and entries already present are kept; a null value in the map throws
     * NullPointerException at intValue.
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
            int thisMasterType = ignoreMastersMap.get(masterHostname).intValue();
            debug.trace("server", CLASS_NAME, methodName, masterHostname + " :: " + masterType);
            if (thisMasterType == masterType) {
                debug.trace("server", CLASS_NAME, methodName, "Adding " + masterHostname + " to ignoreSet");
                ignoreSet.add(masterHostname);
            }
        }
        debug.exit("server", CLASS_NAME, methodName);
    }

    /**
     * Sends the message both to the debug trace and to standard output, so each step of the long
     * set-up and rollback flows shows in the server console as well as in the trace.
     */
    private void log(String methodName, String message) {
        debug.trace("server", CLASS_NAME, methodName, message);
        System.out.println(message);
    }

    /**
     * Also prints the stack trace to standard error; callers pass the exception that ended a step,
     * or the interrupt from one of the fixed sleeps.
     */
    private void log(String methodName, String message, Throwable th) {
        log(methodName, message);
        th.printStackTrace();
    }
    
    /**
     * Builds the error reply used for parameter-parsing and some authentication failures: the text
     * is the bundle entry for messageId in the request locale, wrapped in a Result built with 1
     * and that id, and sent through errorGUIResponse with HTTP 200, so clients must inspect the
     * body rather than the HTTP status.
     */
    private Response handleError(Exception e, String messageId) {

        PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
        String message = pr.getString(messageId);
        String localizedMessage = "";
        if (e instanceof KLMException) {
            localizedMessage = ((KLMException) e).getMessage(locale);
        } else {
            localizedMessage = e.getMessage();
        }

        Result result = new Result(1, "", messageId, message);
        return Util.errorGUIResponse(HttpServletResponse.SC_OK, result.toString(), locale);
    }

    /**
     * Creates a new cluster from the node list in reqBody, run on the node that is to become
     * primary. Checks reply with code 1 (already configured), 2 (rejected credentials), 3
     * (different operating system) or 4 (no master key). The set-up then stops agents, sends the
     * master key, stores node rows, reconfigures and restarts agents, sets up HADR on standbys
     * unless skipped, runs updateWASCfg and restarts the servers, recording a progress state after
     * each step.
     */
    @POST
    @Path("configureNodes")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response configureNodes(JSONArray reqBody) {
        String METHOD_NAME = "configureNodes";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        // Response
        OrderedJSONObject obj = new OrderedJSONObject();

        // Required info to rollback configuration.
        List<KMTMultiMasterInstance> instances = null;
        KMTMultiMasterInstance myNodeInstance = null;
        KMTMultiMasterInstance primaryInstance = null;
        List<KMTMultiMasterInstance> standbyInstances = null;
        List<KMTMultiMasterInstance> populatedInstances = null;
        boolean schedulersStopped = false;
        boolean stoppedAgents = false;
        boolean hadrSetupDone = false;
        boolean wasConfigDone = false;
        boolean nodeDetailsChanged = false;

        try {
            // An authentication failure returns the exception's own response before any parsing,
            // and before the try whose finally adds the closing delay.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            log(METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // Cluster-wide settings are read only from the first array element; with an empty array
        // the loop never runs, leaving clusterName null and both flags false.
        String clusterName = null;
        boolean ignoreSetupHADR = false;
        boolean ignoreOSValidation = false;

        try {

            // Rejects unknown keys before anything is read, checking node keys and cluster keys
            // against their separate lists.
            validateRequestArrayParameterNames(reqBody, ConfigValidParamNames, ClusterConfigValidParamNames);
            // Extract cluster general parameters.
            for (Iterator iter = reqBody.iterator(); iter.hasNext();) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();

                clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
                String ignoreSetupHADRStr = getParameterString(nodeJsonObj, "ignoreSetupHADR");
                // Only the text true, in any letter case, sets the flag; a missing key or any
                // other value leaves it false. ignoreOSValidation below follows the same rule.
                if (ignoreSetupHADRStr != null && ignoreSetupHADRStr.equalsIgnoreCase("true")) {
                    ignoreSetupHADR = true;
                }

                String ignoreOSValidationStr = getParameterString(nodeJsonObj, "ignoreOSValidation");
                if (ignoreOSValidationStr != null && ignoreOSValidationStr.equalsIgnoreCase("true")) {
                    ignoreOSValidation = true;
                }

                break;
            }

            // Builds the instance objects from the array; any KLMException up to here ends the
            // request through handleError, before anything on any server has changed.
            instances = getNodeInstances(reqBody, true);
        } catch (KLMException e) {
            return handleError(e, e.getMessageID());
        }

        try {

            // Get my instance and verify that it is a primary node.
            myNodeInstance = multiMasterService.getMyNodeInstance(userSession);
            // The local node must be the primary named in the request. A KLMException here reaches
            // the catch below with no flags set, so the rollback only records FAILED and the reply
            // is a 500.
            MultimasterUtil.validateThisInstanceAsPrimary(myNodeInstance, instances);

            // Check that this is not a multimaster configured already.
            boolean isMultiMasterConfigured = multiMasterService.isMultiMasterConfigured(userSession, clusterName);
            // Code 1: clusterName already has a cluster configured; nothing has been changed yet.
            if (isMultiMasterConfigured) {
                obj.put("code", "1");
                obj.put("status", resource.getString("CTGKM2953E"));
                return Util.successResponse(obj, locale);
            }

            // Check if users credentials are valid to set up multimaster
            List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(instances, resource);
            // A non-null list means at least one instance rejected the supplied credentials; the
            // reply is code 2 and nothing has been changed.
            if (invalidLoginList != null) {
                obj.put("code", "2");
                for (String invalidLoginMessage : invalidLoginList) {
                    obj.put("status", invalidLoginMessage);
                }
                return Util.successResponse(obj, locale);
            }

            // Check OS version
            if (!ignoreOSValidation) {
                // areOSSameForAllStandbys returns null when every standby matches the local
                // operating system, otherwise text naming the mismatching standbys, which is
                // formatted into CTGKM2971E with code 3. The check is skipped when
                // ignoreOSValidation is set.
                String standbyList = MultimasterUtil.areOSSameForAllStandbys(instances, TKLMUtil.getOSDetails());
                if (standbyList != null) {
                    obj.put("code", "3");
                    obj.put("status", resource.getFormattedString("CTGKM2971E", new Object[] { standbyList }));
                    return Util.successResponse(obj, locale);
                }
            }

            // Check if master key is available.
            if (!EncryptionManager.hasMasterKey()) {
                // Code 4 when EncryptionManager reports no master key, since the step below sends
                // that key to the other instances.
                obj.put("code", "4");
                obj.put("status", resource.getFormattedString("CTGKM2955E", null));
                return Util.successResponse(obj, locale);
            }

            // Allow multi-master setup, Stop all agent services.
            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED.name());

            // From here on each completed step is followed by a progress state, STARTED,
            // STOPPED_AGENTS, MASTERKEY_SYNCHRONIZED and so on up to SUCCESSFUL, recorded against
            // the request's instances; after a failure the last state reached stays until the
            // rollback records FAILED.
            multiMasterService.stopAgentServices(userSession, instances);
            stoppedAgents = true;
            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_AGENTS.name());

            // Send master key to all instances(Exclude primary node)
            for (KMTMultiMasterInstance instance : instances) {
                // The primary already holds the master key, so it is sent only to the other
                // instances in the request.
                if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                    masterKeyTransmitterService.sendMasterKey(userSession, instance);
                }
            }

            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.MASTERKEY_SYNCHRONIZED.name());

            // Populate details of all nodes in the primary node.
            nodeDetailsChanged = true;
            // Writes the request's instances under clusterName on this primary; the rollback can
            // return the table to a single-node state because the local record was captured
            // earlier as myNodeInstance.
            multiMasterService.populateNodeDetailsinPrimary(userSession, clusterName, instances);
            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.POPULATED_NODE_DETAILS.name());

            // Update configuration of all Agents to configure them with multi-master.
            multiMasterService.reconfigureAllAgents(userSession, instances);
            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RECONFIGURED_AGENTS.name());

            // Get instances with updated information almost from the primary node.
            populatedInstances = multiMasterService.getPopulatedInstances(userSession, instances);

            // Wait for a while and then start agents
            try {
                // Fixed ten-second pause between reconfiguring and starting the agents. An
                // interrupt is only logged and the set-up carries on, so interrupting the thread
                // does not shorten or stop the flow.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                log(METHOD_NAME, e.getLocalizedMessage(), e);
            }

            // Agents are started from the request's list, while the HADR, updateWASCfg and restart
            // steps below use populatedInstances, the copy reloaded after the node rows were
            // written.
            multiMasterService.startAgentServices(userSession, instances);
            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED_AGENTS.name());

            // With ignoreSetupHADR the standby list and primary stay null and no database step
            // runs, so the schedulersStopped and hadrSetupDone flags stay false and the rollback
            // never touches them.
            if (!ignoreSetupHADR) {

                // Stop DB2 resources and schedulers on all standby instances.
                standbyInstances = new ArrayList<KMTMultiMasterInstance>();
                // Splits the reloaded list: each STANDBY goes into standbyInstances and the last
                // PRIMARY seen becomes primaryInstance; entries of other HADR types take no part
                // in the database steps.
                for (KMTMultiMasterInstance instance : populatedInstances) {
                    if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                        standbyInstances.add(instance);
                    }

                    if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                        primaryInstance = instance;
                    }
                }

                try {
                    // Another fixed fifteen seconds after the agents start, before the standby
                    // databases are stopped; interrupts again only log.
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    log(METHOD_NAME, e.getLocalizedMessage(), e);
                }

                // Only standbys have their database resources and schedulers stopped; the primary
                // is passed to setupHADR separately.
                multiMasterService.stopDB2ResourcesAndSchedulers(userSession, standbyInstances);
                schedulersStopped = true;
                multiMasterService.setMultiMasterProgress(userSession, instances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_DB_ACESS.name());

                // Setup HADR on DB2, on all instances with standbyPriorityIndex.
                multiMasterService.setupHADR(userSession, primaryInstance, standbyInstances, standbyInstances);
                hadrSetupDone = true;
                multiMasterService.setMultiMasterProgress(userSession, instances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.HADR_SETUP_COMPLETE.name());
            }

            // Update WAS configuration on all instances to point to all masterHosts.
            multiMasterService.updateWASCfg(userSession, populatedInstances, populatedInstances);
            wasConfigDone = true;
            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.WAS_SETUP_COMPLETE.name());

            // Cleared once updateWASCfg has succeeded, so a later failure in the progress update
            // or in restartServers does not restart the standby schedulers, while wasConfigDone
            // still makes the rollback point every instance back at its local database.
            schedulersStopped = false;

            multiMasterService.setMultiMasterProgress(userSession, instances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());

            // Restart all nodes.
            multiMasterService.restartServers(userSession, populatedInstances);

            // Set success message.
            obj.put("code", "0");
            obj.put("status", resource.getString("CTGKM6026I"));
            return Util.successResponse(obj, locale);
        } catch (Throwable th) {
            // Make a best effort to roll back.
            log(METHOD_NAME, th.getMessage(), th);

            // Rollback undoes only the steps whose flag was set once they returned, except the
            // node table, which is reset once population has begun. The first
            // KLMException stops the rest of the rollback and answers through handleError, with
            // HTTP 200 and result code 1, instead of the 500 below.
            try {
                if (myNodeInstance != null && nodeDetailsChanged) {
                    // This runs only once populating node details has begun, so a partly
                    // populated node table is also reset.
                    nodeService.deleteAllNodes(userSession, false);
                    // After the table is emptied, only the local node's own record is written
                    // back, returning the node table to its single-node state.
                    nodeService.updateNode(userSession, myNodeInstance);
                }

                // Agents are restarted from the request's list, the same list they were stopped
                // with.
                if (stoppedAgents) {
                    multiMasterService.startAgentServices(userSession, instances);
                }

                if (schedulersStopped) {
                    // standbyInstances is non-null whenever this flag is set, because the flag is
                    // raised only after that list has been built.
                    multiMasterService.startDB2ResourcesAndSchedulers(userSession, standbyInstances);
                }

                if (hadrSetupDone) {
                    multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance, standbyInstances);
                }

                if (wasConfigDone) {
                    // Undoes updateWASCfg one reloaded instance at a time by pointing each back at
                    // its local database.
                    for (KMTMultiMasterInstance kmtMultiMasterInstance : populatedInstances) {
                        multiMasterService.updateWASCfgForLocalDB(userSession, kmtMultiMasterInstance);
                    }
                }
                multiMasterService.setMultiMasterProgress(userSession, instances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
            } catch (KLMException ignore) {
                log(METHOD_NAME, ignore.getLocalizedMessage(), ignore);
                return handleError(ignore, ignore.getMessageID());
            }

            // The original failure decides the reply: a KLMException gives a localized message,
            // any other Throwable its raw message; both answer 500, unlike the check replies
            // above, which go through successResponse.
            if (th instanceof KLMException) {
                KLMException e = (KLMException) th;
                log(METHOD_NAME, e.getLocalizedMessage(), e);
                return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
            } else {
                log(METHOD_NAME, th.getMessage(), th);
                return Util.errorResponse(500, Util.errorMessage(th.getMessage(), th.getMessage()), locale);
            }
        } finally {
            // Wait for 5 sec before finishing of the flow.
            try {
                // Applies to every exit from the set-up block, including check replies and the
                // rollback path; authentication and parsing failures return before that block and
                // skip this delay.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                log(METHOD_NAME, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * REST call to add new node(s) to existing multi-master cluster.
     * 
     * @param reqBody
     * @return
     */
    @POST
    @Path("addNodes")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response addNodes(JSONArray reqBody) {
        // Adds the first node in reqBody to the existing cluster named there. The first phase only
        // reads and validates, replying with the exception's message id on any KLMException. The
        // second phase changes the cluster and, on any Throwable, undoes completed steps one by
        // one, logging and skipping undo failures, and replies CTGKM2986E.
        String METHOD_NAME = "addNodes";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        // Response
        OrderedJSONObject obj = new OrderedJSONObject();

        log(METHOD_NAME, "Add Nodes - started");
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            log(METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            // Unlike configureNodes, an authentication failure here is answered through
            // handleError, with HTTP 200 and a Result built with 1.
            return handleError(e, e.getMessageID());
        }

        // Required info to rollback configuration.
        String clusterName = null;
        Integer primaryHadrPort = null;
        List<KMTMultiMasterInstance> newInstances = null;
        List<KMTMultiMasterInstance> existingInstances = null;
        List<KMTMultiMasterInstance> allInstances = null;
        // Start empty and are replaced by the parsed ignoreStandbys and ignoreNodes values;
        // members listed there are left out of credential checks, agent stop and restart, and the
        // HADR standby list.
        HashSet<String> ignoreStandbySet = new HashSet<String>();
        HashSet<String> ignoreNodeSet = new HashSet<String>();
        // configurableInstances is the subset that the second phase stops, reconfigures, restarts
        // and records progress on; allInstances also holds ignored members and is the first
        // argument to updateWASCfg and setMultiMasterDetailsinConfig.
        List<KMTMultiMasterInstance> configurableInstances = null;

        boolean doesStandbyExist = false;
        boolean ignoreSetupHADR = false;
        boolean ignoreOSValidation = false;
        KMTMultiMasterInstance populatedNewInstance = null; // This will have
                                                            // DbPassword

        KMTMultiMasterInstance myNodeInstance = null;
        KMTMultiMasterInstance primaryInstance = null;
        List<KMTMultiMasterInstance> standbyInstances = null;
        List<KMTMultiMasterInstance> newStandbyInstances = null;
        List<KMTMultiMasterInstance> allPopulatedInstances = null; // does not
                                                                   // include
                                                                   // the
                                                                   // DbPassword
        List<KMTMultiMasterInstance> configurablePopulatedInstances = null; // does
                                                                            // not
                                                                            // include
                                                                            // the
                                                                            // DbPassword

        boolean populatedInstances = false;
        // Rollback flags for the second phase. stoppedAgents is cleared again once the agents run
        // and schedulersStopped once the servers restart, so those two are undone only if the
        // failure falls inside their window.
        boolean schedulersStopped = false;
        boolean stoppedAgents = false;
        boolean hadrSetupDone = false;
        boolean wasConfigDone = false;
        boolean sklmConfigDone = false;
        boolean reconfiguredAgents = false;

        try {

            validateRequestArrayParameterNames(reqBody, ConfigValidParamNames, ClusterConfigValidParamNames);
            // Extract cluster general parameters.
            for (Iterator iter = reqBody.iterator(); iter.hasNext();) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();

                clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
                // Optional; when present it must pass validatePort. It is only applied when the
                // cluster has fewer than two members and the local node is added as PRIMARY.
                primaryHadrPort = getParameterInt(nodeJsonObj, "primaryHadrPort");
                if (primaryHadrPort != null) {
                    MultimasterUtil.validatePort(primaryHadrPort, "primaryHadrPort");
                }
                String ignoreSetupHADRStr = getParameterString(nodeJsonObj, "ignoreSetupHADR");
                if (ignoreSetupHADRStr != null && ignoreSetupHADRStr.equalsIgnoreCase("true")) {
                    ignoreSetupHADR = true;
                }

                String ignoreOSValidationStr = getParameterString(nodeJsonObj, "ignoreOSValidation");
                if (ignoreOSValidationStr != null && ignoreOSValidationStr.equalsIgnoreCase("true")) {
                    ignoreOSValidation = true;
                }

                // Comma-separated hostnames split without trimming, so a,b yields {a, b} while a,
                // b yields {a, " b"} with a leading space; an empty or missing value leaves the
                // set empty.
                String ignoreStandbys = getParameterString(nodeJsonObj, "ignoreStandbys");
                String[] ignoreStandbysArr;
                if (ignoreStandbys != null && !ignoreStandbys.isEmpty()) {
                    ignoreStandbySet = new HashSet<String>();
                    ignoreStandbysArr = ignoreStandbys.split(",");
                    for (int i = 0; i < ignoreStandbysArr.length; i++) {
                        ignoreStandbySet.add(ignoreStandbysArr[i]);
                    }
                }

                String ignoreNodes = getParameterString(nodeJsonObj, "ignoreNodes");
                String[] ignoreNodesArr;
                if (ignoreNodes != null && !ignoreNodes.isEmpty()) {
                    ignoreNodeSet = new HashSet<String>();
                    ignoreNodesArr = ignoreNodes.split(",");
                    for (int i = 0; i < ignoreNodesArr.length; i++) {
                        ignoreNodeSet.add(ignoreNodesArr[i]);
                    }
                }
                break;
            }

            // Loads the current members of clusterName; doesStandbyExist records whether any of
            // them is already a STANDBY.
            existingInstances = multiMasterService.getInstancesForCluster(userSession, clusterName);
            for (KMTMultiMasterInstance existingInstance : existingInstances) {
                if (existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                    doesStandbyExist = true;
                }
            }
            log(METHOD_NAME, "Add Nodes - existingInstances=" + existingInstances);

            newInstances = getNodeInstances(reqBody, true);

            String ignoreMasters = getParameterString(reqBody, "ignoreMasters");
            debug.trace("server", CLASS_NAME, METHOD_NAME, "ignoreMasters = " + ignoreMasters);

            log(METHOD_NAME, "Add Nodes - newInstances=" + newInstances);
            // Only the first instance parsed from the request is treated as the node to add; the
            // prerequisite check, remote lookup, instance-id copy and priority-index check below
            // apply to it alone.
            KMTMultiMasterInstance instanceTobeAdded = newInstances.get(0);
            // Until the cluster has a standby, the node added must be a STANDBY; otherwise
            // CTGKM2983E is returned and nothing has changed.
            if (!doesStandbyExist) {
                if (instanceTobeAdded != null && instanceTobeAdded.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY
                        .ordinal()) {
                    obj.put("code", "CTGKM2983E");
                    obj.put("status", resource.getString("CTGKM2983E"));
                    log(METHOD_NAME, resource.getString("CTGKM2983E"));
                    return Util.successResponse(obj, locale);
                }
            }

            // With zero or one existing member, newInstances ends up holding the requested node
            // followed by the local node, reloaded, decrypted and marked PRIMARY with the chosen
            // HADR port; for example, one existing member plus request node X gives newInstances
            // [X, local].
            if (existingInstances.size() < 2) {
                // only one Master exists till now.
                // so add this new node as Standby (and thus no need to pick up
                // standBy-Priority-Index)
                // So also add the primaryInstance in the newInstances list.

                if (primaryHadrPort != null) {
                    MultimasterUtil.validatePort(primaryHadrPort, "primaryHadrPort");
                } else {
                    primaryHadrPort = 60020; // default Value - this won't effect
                                             // since as there's only one node
                                             // in Cluster - No Need of HADR
                                             // Configuration
                }
                KMTMultiMasterInstance myNodeInstance1 = multiMasterService.getMyNodeInstance(userSession);
                MultimasterUtil.decryptPasswordsForInstance(myNodeInstance1);
                myNodeInstance1.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
                myNodeInstance1.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
                myNodeInstance1.setHadrPort(primaryHadrPort);

                newInstances.add(myNodeInstance1);
            } else {
                // multimaster cluster has more than one master.
                // decrypt passwords of all existing instances.
                for (KMTMultiMasterInstance instance : existingInstances) {
                    MultimasterUtil.decryptPasswordsForInstance(instance);
                }
            }

            // check if newly added rows are same as present in existingInstance
            // List
            log(METHOD_NAME, "Add Nodes - Validating new instances");
            MultimasterUtil.validateInstancesAreNew(existingInstances, newInstances);
            log(METHOD_NAME, "Add Nodes - Validated new instances");

            // Check if pre-requisites are met on the new node to be added
            boolean isPreReqMet = true;
            List<String> preReqResultList = new ArrayList<String>();
            StringBuffer hostNamesSb = new StringBuffer();
            debug.trace("server", CLASS_NAME, METHOD_NAME, "instanceTobeAdded = " + instanceTobeAdded.toString());

            // checkPreRequisite returns message keys for the conditions the node fails; a null or
            // empty list means it passes and the flow goes on.
            preReqResultList = multiMasterService.checkPreRequisite(userSession, instanceTobeAdded);

            if (preReqResultList != null && !preReqResultList.isEmpty())

            {
                isPreReqMet = false;
                // Builds an HTML reply: CTGKM3229E with the node's hostname, then one line for
                // each returned key, each upper-cased and formatted with the same hostname,
                // separated by <br>.
                StringBuffer sb = new StringBuffer();
                sb.append(resource.getFormattedString("CTGKM3229E", new Object[] { instanceTobeAdded.getIpHostname() }));
                sb.append("<br>");
                Iterator<String> itrKeySetPreReqResult = preReqResultList.iterator();
                while (itrKeySetPreReqResult.hasNext()) {
                    String strKeySetPreReqResultKey = itrKeySetPreReqResult.next();
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "strKeySetPreReqResultKey = " + strKeySetPreReqResultKey);
                    sb.append(resource.getFormattedString(strKeySetPreReqResultKey.toUpperCase(),
                            new Object[] { instanceTobeAdded.getIpHostname() }));
                    sb.append("<br>");
                }
                obj.put("code", "CTGKM3229E");
                obj.put("status", sb.toString());
                return Util.successResponse(obj, locale);
            }

            if (isPreReqMet) {
                hostNamesSb.append(instanceTobeAdded.getIpHostname());
            }

            // Verify login credentials of the new instances.
            log(METHOD_NAME, "Add Nodes - verify login credentials-" + newInstances);
            // Same credential check as configureNodes, here only on newInstances, which also holds
            // the local node when it was appended above.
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

            KMTMultiMasterInstance primaryInstance1 = null;
            List<KMTMultiMasterInstance> existingStandbys = null;
            List<KMTMultiMasterInstance> existingNodes = null;
            // Sorts the existing members: the PRIMARY is kept, and STANDBY and NODE members are
            // kept unless their hostname is in the matching ignore set. A kept list stays null
            // when no member qualifies, which is why every use below checks for null.
            for (KMTMultiMasterInstance kmtMultiMasterInstance : existingInstances) {
                if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                    primaryInstance1 = kmtMultiMasterInstance;
                }
                if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                    if (ignoreStandbySet == null || !ignoreStandbySet.contains(kmtMultiMasterInstance.getIpHostname())) {
                        if (existingStandbys == null) {
                            existingStandbys = new ArrayList<KMTMultiMasterInstance>();
                        }
                        existingStandbys.add(kmtMultiMasterInstance);
                    } else {
                        log(METHOD_NAME,
                                "Add Nodes - ignoring standby while adding node - " + kmtMultiMasterInstance);
                    }
                }
                if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
                    if (ignoreNodeSet == null || !ignoreNodeSet.contains(kmtMultiMasterInstance.getIpHostname())) {
                        if (existingNodes == null) {
                            existingNodes = new ArrayList<KMTMultiMasterInstance>();
                        }
                        existingNodes.add(kmtMultiMasterInstance);
                    } else {
                        log(METHOD_NAME, "Add Nodes - ignoring node while adding node - " + kmtMultiMasterInstance);
                    }
                }
            }
            log(METHOD_NAME, "Add Nodes - existing standbys - " + existingStandbys);
            // The kept standbys are reconfigured by the second phase, so each must accept its
            // stored credentials; any failure returns CTGKM2954E before anything has changed.
            if (existingStandbys != null) {
                invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(existingStandbys, resource);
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

            // Existing nodes are checked only when a standby is being added, because only then
            // does the branch below put them into configurableInstances.
            if (instanceTobeAdded.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                if (existingNodes != null) {
                    invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(existingNodes, resource);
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

            // Fetches the node's own details remotely; its instance id is copied onto the first
            // request entry, and the rollback later picks this instance out by hostname.
            populatedNewInstance = multiMasterService.getRemoteNodeInstance(userSession, clusterName, instanceTobeAdded);

            // In a one-member cluster the local node itself must not be the node being added.
            if (existingInstances.size() < 2) {
                KMTMultiMasterInstance myPrimaryNodeInstance = multiMasterService.getMyNodeInstance(userSession);

                MultimasterUtil.validateInstanceIsNew(myPrimaryNodeInstance, populatedNewInstance);
            }

            newInstances.get(0).setInstanceId(populatedNewInstance.getInstanceId());

            // Every existing member plus newInstances, ignored ones included; for existing P and S
            // plus new X this is [P, S, X].
            allInstances = new ArrayList<KMTMultiMasterInstance>();
            allInstances.addAll(existingInstances);
            allInstances.addAll(newInstances);
            log(METHOD_NAME, "Add Nodes - allInstances=" + allInstances);

            MultimasterUtil.validateStandbyPriorityIndexes(existingInstances, instanceTobeAdded);
            log(METHOD_NAME, "Add Nodes - validated standby priority indexes");

            // updating Masters list without the instances which are added to
            // ignoreMasters List
            // existingStandbys ==> will not have masters in the ignoreMasters
            // list (existing)
            // existingNodes ==> will not have masters in the ignoreMasters list
            // (existing)
            // there's no impact of ignoreMasters hostnames on primary
            if (populatedNewInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) { // if
                                                                                                           // added
                                                                                                           // node
                                                                                                           // is
                                                                                                           // STANDBY
                configurableInstances = new ArrayList<KMTMultiMasterInstance>();

                // The member set depends on the remote copy's HADR type. A new standby gets the
                // primary, kept standbys, kept nodes and newInstances; a new node leaves the
                // existing nodes out. With P, S1, N1 and nothing ignored, new standby X gives [P,
                // S1, N1, X] and new node X gives [P, S1, X].
                if (primaryInstance1 != null) {
                    configurableInstances.add(primaryInstance1);
                }

                if (existingStandbys != null) {
                    configurableInstances.addAll(existingStandbys);
                }
                if (existingNodes != null) {
                    configurableInstances.addAll(existingNodes);
                }
                configurableInstances.addAll(newInstances);

            } else { // if added node is NODE (aprt from STANDBY)
                configurableInstances = new ArrayList<KMTMultiMasterInstance>();

                if (primaryInstance1 != null) {
                    configurableInstances.add(primaryInstance1);
                }
                if (existingStandbys != null) {
                    configurableInstances.addAll(existingStandbys);
                }
                configurableInstances.addAll(newInstances);

            }
            log(METHOD_NAME, "Add Nodes - configurableInstances=" + configurableInstances);

            // Rollback inputs and flags enter the second phase cleared; each is set only by the
            // step it tracks.
            myNodeInstance = null;
            primaryInstance = null;
            standbyInstances = null;
            newStandbyInstances = null;
            allPopulatedInstances = null;
            configurablePopulatedInstances = null;

            populatedInstances = false;
            reconfiguredAgents = false;
            stoppedAgents = false;
            schedulersStopped = false;
            hadrSetupDone = false;
            sklmConfigDone = false;
            wasConfigDone = false;

        } catch (KLMException e) {
            // Validation failures reply with the exception's message id as code and its bundle
            // text, formatted with the exception's arguments when it has any.
            String msgId = e.getMessageID();
            Object[] args = e.getArguments();
            String msg = resource.getString(msgId);
            if (args != null) {
                msg = resource.getFormattedString(msgId, args);
            }

            obj.put("code", msgId);
            obj.put("status", msg);

            log(METHOD_NAME, resource.getString(msgId));
            return Util.successResponse(obj, locale);

        }

        try {

            log(METHOD_NAME, "Add Nodes - get my node instance");
            // The local record captured here is what the node-table rollback writes back; a null
            // cluster name is replaced with an empty string.
            myNodeInstance = multiMasterService.getMyNodeInstance(userSession);

            if (myNodeInstance.getClusterName() == null) {
                myNodeInstance.setClusterName("");
            }

            // Validate whether the operating system of standby being added is
            // same as that of master
            log(METHOD_NAME, "Add Nodes - ignoreOSValidation-" + ignoreOSValidation);
            if (!ignoreOSValidation) {
                // Only newInstances are compared with the local operating system; the reply is
                // CTGKM2971E with the mismatching list, unless ignoreOSValidation was set.
                String standbyList = MultimasterUtil.areOSSameForAllStandbys(newInstances, TKLMUtil.getOSDetails());
                if (standbyList != null) {
                    obj.put("code", "CTGKM2971E");
                    obj.put("status", resource.getFormattedString("CTGKM2971E", new Object[] { standbyList }));
                    return Util.successResponse(obj, locale);
                }
            }

            // Check if master key is available.
            log(METHOD_NAME, "Add Nodes - check has master key");
            if (!EncryptionManager.hasMasterKey()) {
                obj.put("code", "CTGKM2955E");
                obj.put("status", resource.getFormattedString("CTGKM2955E", null));
                return Util.successResponse(obj, locale);
            }

            // Allow multi-master setup, Stop all agent services.
            multiMasterService.setMultiMasterProgress(userSession, configurableInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED.name());

            log(METHOD_NAME, "Add Nodes - stop agent services");

            // Agents are stopped only on configurableInstances, so ignored members keep their
            // agents running throughout.
            multiMasterService.stopAgentServices(userSession, configurableInstances);
            stoppedAgents = true;

            log(METHOD_NAME, "Add Nodes - stopped agent services");
            multiMasterService.setMultiMasterProgress(userSession, configurableInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_AGENTS.name());
            // Send master key to all new instance(Exclude primary node)
            log(METHOD_NAME, "Add Nodes - send master key to all new instances");

            // With an HSM-based EncryptionManager no key is transmitted. Otherwise each new
            // instance receives the master key, except the local node appended as PRIMARY in the
            // one-member case.
            if (EncryptionManager.getInstance().isHSMBased()) {
                log(METHOD_NAME, "Add Nodes - using HSM");
            } else {
                for (KMTMultiMasterInstance instance : newInstances) {
                    if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                        masterKeyTransmitterService.sendMasterKey(userSession, instance);
                    }
                }
            }

            // Runs for every new instance, the appended local node included, whether or not a key
            // was sent.
            multiMasterService.updateSKLMConfigForServerCert(userSession, newInstances);

            multiMasterService.setMultiMasterProgress(userSession, configurableInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.MASTERKEY_SYNCHRONIZED.name());

            log(METHOD_NAME, "Add Nodes - sent master key to all new instances");
            // Populate details of all nodes in the primary node.
            multiMasterService.populateNodeDetailsinPrimary(userSession, clusterName, newInstances);
            // Marks that node rows for the new instances have been written; the rollback uses it
            // to write the local record back even when no existing row matched.
            populatedInstances = true;
            multiMasterService.setMultiMasterProgress(userSession, configurableInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.POPULATED_NODE_DETAILS.name());
            log(METHOD_NAME, "Add Nodes - populated node details of all new instances");

            // Reconfigure all agent services with multi-master started
            multiMasterService.reconfigureAllAgents(userSession, configurableInstances);
            reconfiguredAgents = true;

            log(METHOD_NAME, "Add Nodes - reconfigured all agents");
            multiMasterService.setMultiMasterProgress(userSession, configurableInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RECONFIGURED_AGENTS.name());

            // Get instances with updated information almost from the primary
            // node.
            allPopulatedInstances = multiMasterService.getPopulatedInstances(userSession, allInstances);

            // Three reloaded views are used from here on: all members, the configurable subset and
            // only the new instances. HADR, updateWASCfg, the config update and the restart all
            // use these copies rather than the lists built in the first phase.
            configurablePopulatedInstances = multiMasterService.getPopulatedInstances(userSession,
                    configurableInstances);

            List<KMTMultiMasterInstance> newPopulatedInstances = multiMasterService.getPopulatedInstances(userSession,
                    newInstances);

            // Wait for a while and then start agents
            try {
                // Fixed sixty seconds between reconfiguring and starting the agents, then
                // forty-five more before HADR; interrupts are logged and the flow continues.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                log(METHOD_NAME, e.getLocalizedMessage(), e);
            }

            multiMasterService.startAgentServices(userSession, configurablePopulatedInstances);

            // The agents run again, so a later failure no longer restarts them in the rollback.
            stoppedAgents = false;
            multiMasterService.setMultiMasterProgress(userSession, configurablePopulatedInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED_AGENTS.name());
            log(METHOD_NAME, "Add Nodes - started all agents");

            try {
                Thread.sleep(45000);
            } catch (InterruptedException e) {
                log(METHOD_NAME, e.getLocalizedMessage(), e);
            }

            log(METHOD_NAME, "Add Nodes - ignoreSetupHADR=" + ignoreSetupHADR);

            if (!ignoreSetupHADR) {
                // Setup HADR for new standby if added

                standbyInstances = new ArrayList<KMTMultiMasterInstance>();
                // From the reloaded list of all members, standbyInstances collects every standby
                // not ignored, the new one included, and primaryInstance takes the last PRIMARY
                // found.
                for (KMTMultiMasterInstance instance : allPopulatedInstances) {
                    if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                        if (ignoreStandbySet == null || !ignoreStandbySet.contains(instance.getIpHostname())) {
                            standbyInstances.add(instance);
                        } else {
                            log(METHOD_NAME,
                                    "Add Nodes - ignoring standby for HADR configuration " + instance.toString());
                        }
                    }

                    if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                        primaryInstance = instance;
                    }
                }

                // Only stop db2 resource and schedulers on new standby nodes.
                // If multiple are selected then one of them should have
                // standbyPriorityIndex
                newStandbyInstances = new ArrayList<KMTMultiMasterInstance>();
                // newStandbyInstances holds only the added standbys; adding an instance that is
                // not a standby leaves it empty, so the whole database block is skipped.
                for (KMTMultiMasterInstance instance : newPopulatedInstances) {
                    if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                        newStandbyInstances.add(instance);
                    }
                }
                log(METHOD_NAME, "Add Nodes - primaryInstance=" + primaryInstance);
                log(METHOD_NAME, "Add Nodes - standbyInstances=" + standbyInstances);
                log(METHOD_NAME, "Add Nodes - newStandbyInstances=" + newStandbyInstances);
                if (newStandbyInstances.size() > 0) {

                    multiMasterService.stopDB2ResourcesAndSchedulers(userSession, newStandbyInstances);
                    schedulersStopped = true;
                    log(METHOD_NAME, "Add Nodes - stopped db2 resources for all new standbys");
                    multiMasterService.setMultiMasterProgress(userSession, configurablePopulatedInstances,
                            MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_DB_ACESS.name());

                    // Setup HADR on DB2, on all instances with
                    // standbyPriorityIndex
                    log(METHOD_NAME, "Add Nodes - start HADR configuration");

                    // setupHADR receives the full kept standby list and the new subset as separate
                    // arguments.
                    multiMasterService.setupHADR(userSession, primaryInstance, standbyInstances, newStandbyInstances);
                    hadrSetupDone = true;
                    log(METHOD_NAME, "Add Nodes - HADR configuration done");
                    // A non-null list of failed logins is only logged here; it does not fail the
                    // flow.
                    List<String> invalidLogins = MultimasterUtil
                            .verifyLoginCredentialsValidityOfSKLMUserForAllInstances(configurablePopulatedInstances,
                                    resource);
                    log(METHOD_NAME, "Add Nodes - Cleared stale connections=" + invalidLogins);

                    multiMasterService.setMultiMasterProgress(userSession, configurablePopulatedInstances,
                            MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.HADR_SETUP_COMPLETE.name());
                }
            }

            // Update WAS configuration on all instances to point to all
            // masterHosts.
            log(METHOD_NAME, "Add Nodes - update WAS Configuration");
            // The first argument is every reloaded member, the second the configurable subset; the
            // rollback repeats this call with both lists minus the new instance.
            multiMasterService.updateWASCfg(userSession, allPopulatedInstances, configurablePopulatedInstances);
            wasConfigDone = true;
            log(METHOD_NAME, "Add Nodes - updated WAS Configuration");
            multiMasterService.setMultiMasterProgress(userSession, configurablePopulatedInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.WAS_SETUP_COMPLETE.name());

            // Add multi-master configuration in config table.
            multiMasterService.setMultiMasterDetailsinConfig(userSession, allPopulatedInstances,
                    configurablePopulatedInstances);
            sklmConfigDone = true;

            multiMasterService.setMultiMasterProgress(userSession, configurablePopulatedInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());

            log(METHOD_NAME, "Add Nodes - Restarting servers. All configuration done");
            // Restart all nodes.
            multiMasterService.restartServers(userSession, configurablePopulatedInstances);
            // Cleared only after restartServers returns, so a restart failure still has the
            // rollback restart database resources on the standby list.
            schedulersStopped = false;

            // Set success message.
            obj.put("code", "0");
            obj.put("status", resource.getString("CTGKM3002I"));
            return Util.successResponse(obj, locale);
        } catch (Throwable th) {
            // Make a best effort to roll back.
            log(METHOD_NAME, th.getMessage(), th);

            try {
                log(METHOD_NAME, "Add Nodes - Exception - start ", th);
                log(METHOD_NAME, "Add Nodes - Exception - stoppedAgents=" + stoppedAgents);

                // Each undo step catches and logs its own KLMException, so one failed undo does
                // not stop the next. Agents are restarted from configurableInstances, the same
                // list they were stopped with.
                if (stoppedAgents) {
                    try {
                        multiMasterService.startAgentServices(userSession, configurableInstances);
                    } catch (KLMException ex) {
                        log(METHOD_NAME, "Add Nodes - Exception - error starting the agents. Proceeding further...", ex);
                    }
                }
                log(METHOD_NAME, "Add Nodes - Exception - started all agents");
                log(METHOD_NAME, "Add Nodes - Exception - schedulersStopped=" + schedulersStopped);

                if (schedulersStopped) {
                    try {
                        multiMasterService.startDB2ResourcesAndSchedulers(userSession, standbyInstances);
                    } catch (KLMException ex) {
                        log(METHOD_NAME,
                                "Add Nodes - Exception - error starting the DB2 resources. Proceeding further...", ex);
                    }
                }
                log(METHOD_NAME, "Add Nodes - Exception - started db2 and schedulers");
                log(METHOD_NAME, "Add Nodes - Exception - hadrSetupDone=" + hadrSetupDone);
                if (hadrSetupDone) {
                    try {
                        // Existing standbys get a HADR reset while the new one is excluded by
                        // hostname, ignoring case; the new standby is instead unset and restored
                        // from its initial backup. With standbys S1, S2 and new X this resets [S1,
                        // S2], then unsets and restores X.
                        List<KMTMultiMasterInstance> resetStandbyInstances = new ArrayList<KMTMultiMasterInstance>();
                        for (int i = 0; i < standbyInstances.size(); i++) {
                            if (!(standbyInstances.get(i).getIpHostname()
                                    .equalsIgnoreCase(populatedNewInstance.getIpHostname()))) {
                                resetStandbyInstances.add(standbyInstances.get(i));
                            }
                        }
                        log(METHOD_NAME,
                                "Add Nodes - Exception - resetStandbyInstances=" + resetStandbyInstances);
                        if (resetStandbyInstances.size() > 0) {
                            multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance,
                                    resetStandbyInstances);
                        }
                        log(METHOD_NAME, "Add Nodes - Exception - unset hadr=" + populatedNewInstance);
                        multiMasterService.unsetDb2HadrConfigurations(userSession, populatedNewInstance);
                        // restore newly added instance back to previous state
                        multiMasterService.restoreInitialBackup(userSession, populatedNewInstance);
                        List<String> invalidLogins = MultimasterUtil
                                .verifyLoginCredentialsValidityOfSKLMUserForAllInstances(configurablePopulatedInstances,
                                        resource);
                        log(METHOD_NAME, "Add Nodes - Cleared stale connections=" + invalidLogins);
                    } catch (KLMException ex) {
                        log(METHOD_NAME, "Add Nodes - Exception - error resetting HADR. Proceeding further...", ex);
                    }
                }
                log(METHOD_NAME, "Add Nodes - Exception - rollback of HADR done");

                log(METHOD_NAME, "Add Nodes - Exception - wasConfigDone=" + wasConfigDone);

                // Copies of the reloaded lists without the new instance, matched by hostname
                // ignoring case; they stay empty if the failure came before the reload. For [P,
                // S1, X] the copy is [P, S1].
                List<KMTMultiMasterInstance> allPopulatedInstancesMinusNewInstance = new ArrayList<KMTMultiMasterInstance>();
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
                            configurablePopulatedInstancesMinusNewInstance.add(configurablePopulatedInstances.get(i));
                        }
                    }
                }
                log(METHOD_NAME, "Add Nodes - Exception - configurablePopulatedInstancesMinusNewInstance="
                        + configurablePopulatedInstancesMinusNewInstance);

                if (wasConfigDone) {

                    try {
                        multiMasterService.updateWASCfgForLocalDB(userSession, populatedNewInstance);
                    } catch (KLMException ex) {
                        log(METHOD_NAME, "Add Nodes - Exception - error updating populated new instance for WAS cfg. Proceeding further...", ex);
                    }

                    // If exactly one member is left, it is pointed back at its local database as a
                    // single node; otherwise updateWASCfg is run again on the reduced lists.
                    if (allPopulatedInstancesMinusNewInstance.size() == 1) {
                        try {
                            multiMasterService.updateWASCfgForLocalDB(userSession,
                                    allPopulatedInstancesMinusNewInstance.get(0));
                        } catch (KLMException ex) {
                            log(METHOD_NAME, "Add Nodes - Exception - error updating populated new instance 1 for WAS cfg. Proceeding further...", ex);
                        }
                    } else {
                        try {
                            multiMasterService.updateWASCfg(userSession, allPopulatedInstancesMinusNewInstance,
                                    configurablePopulatedInstancesMinusNewInstance);
                        } catch (KLMException ex) {
                            log(METHOD_NAME, "Add Nodes - Exception - error updating WAS cfg. Proceeding further...", ex);
                        }
                    }
                }
                log(METHOD_NAME, "Add Nodes - Exception - update of WAS cfg done");

                log(METHOD_NAME, "Add Nodes - Exception - update Node details");
                // The node-table undo has no try of its own: a KLMException here jumps to the
                // outer catch, so the config undo and the FAILED progress state below are skipped.
                if (myNodeInstance != null) {
                    boolean updatedMyNodeInstance = false;
                    if (existingInstances != null && existingInstances.size() != 0) {
                        Map<String, KMTMultiMasterInstance> existingInstanceMap = new HashMap<String, KMTMultiMasterInstance>();
                        for (KMTMultiMasterInstance instance : existingInstances) {
                            existingInstanceMap.put(instance.getIpHostname(), instance);
                        }
                        log(METHOD_NAME, "Add Nodes - Exception - existingInstanceMap=" + existingInstanceMap);
                        // Rows whose hostname belonged to the cluster before the call are kept,
                        // and for each such row the local node record is written again; every
                        // other row, the added one included, is deleted by instance id.
                        Collection<KMTMultiMasterInstance> allNodes = nodeService.listNodes(userSession);

                        for (KMTMultiMasterInstance node : allNodes) {
                            if (existingInstanceMap.containsKey(node.getIpHostname())) {
                                nodeService.updateNode(userSession, myNodeInstance);
                                updatedMyNodeInstance = true;
                            } else {
                                nodeService.deleteNode(userSession, node.getInstanceId());
                            }
                        }
                        log(METHOD_NAME, "Add Nodes - Exception - done update");
                    } else {
                        // No earlier members: the table is emptied and only the local node's
                        // record is written back.
                        nodeService.deleteAllNodes(userSession, false);
                        nodeService.updateNode(userSession, myNodeInstance);
                        updatedMyNodeInstance = true;
                        log(METHOD_NAME, "Add Nodes - Exception - deleted and updated node");
                    }
                    log(METHOD_NAME, "Add Nodes - Exception - updatedMyNodeInstance=" + updatedMyNodeInstance);
                    // If no kept row caused a rewrite but node rows were written, the local record
                    // is still restored here.
                    if (!updatedMyNodeInstance && populatedInstances) {
                        nodeService.updateNode(userSession, myNodeInstance);
                        log(METHOD_NAME, "Add Nodes - Exception - populated myNodeInstance=" + myNodeInstance);
                    }
                }
                log(METHOD_NAME, "Add Nodes - Exception - update Node details done");
                // Mirrors the updateWASCfg undo: clear the new instance's config entries, then
                // either clear the sole remaining member or rewrite the details for the reduced
                // lists.
                if (sklmConfigDone) {

                    try {
                        multiMasterService.clearMultiMasterDetailsinConfig(userSession, populatedNewInstance);
                    } catch (KLMException ex) {
                        log(METHOD_NAME, "Add Nodes - Exception - error updating populated new instance for cfg. Proceeding further...", ex);
                    }

                    if (allPopulatedInstancesMinusNewInstance.size() == 1) {
                        try {
                            multiMasterService.clearMultiMasterDetailsinConfig(userSession,
                                    allPopulatedInstancesMinusNewInstance.get(0));
                        } catch (KLMException ex) {
                            log(METHOD_NAME, "Add Nodes - Exception - error updating populated new instance 1 for cfg. Proceeding further...", ex);
                        }
                    } else {
                        try {
                            multiMasterService.setMultiMasterDetailsinConfig(userSession,
                                    allPopulatedInstancesMinusNewInstance,
                                    configurablePopulatedInstancesMinusNewInstance);
                        } catch (KLMException ex) {
                            log(METHOD_NAME, "Add Nodes - Exception - error updating cfg. Proceeding further...", ex);
                        }
                    }
                }

                // FAILED is recorded against configurableInstances, the list that STARTED was
                // recorded on.
                multiMasterService.setMultiMasterProgress(userSession, configurableInstances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
            } catch (KLMException ignore) {
                log(METHOD_NAME, ignore.getLocalizedMessage(), ignore);
                // A KLMException that escaped an undo step lands here and gets the same CTGKM2986E
                // reply as the original failure.
                obj.put("code", "CTGKM2986E");
                obj.put("status", resource.getString("CTGKM2986E"));
                return Util.successResponse(obj, locale);
            }

            // Both branches send the same CTGKM2986E reply; the failure's type only changes what
            // is logged.
            if (th instanceof KLMException) {
                KLMException e = (KLMException) th;
                log(METHOD_NAME, e.getLocalizedMessage(), e);
                obj.put("code", "CTGKM2986E");
                obj.put("status", resource.getString("CTGKM2986E"));
                return Util.successResponse(obj, locale);
            } else {
                log(METHOD_NAME, th.getMessage(), th);
                obj.put("code", "CTGKM2986E");
                obj.put("status", resource.getString("CTGKM2986E"));
                return Util.successResponse(obj, locale);
            }
        } finally {
            // Wait for 5 sec before finishing of the flow.
            try {
                // Applies to every exit from the second phase; first-phase replies return before
                // it.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                log(METHOD_NAME, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * REST call to remove existing node of multi-master cluster.
     * 
     * @param reqBody
     * @return
     */
    @POST
    @Path("removeNode")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response removeNode(JSONArray reqBody) {
        // Parses the request, loads and decrypts the cluster, and refuses the primary or the only
        // standby. It then points the target at its local database and deletes its row; for a
        // standby it also reruns updateWASCfg and the config update on the rest, resets HADR and
        // restores the target's backup. It ends by clearing the target's config, stopping agents,
        // recording SUCCESSFUL, restarting servers and removing the target's agent certificate.
        // Only failures of the local-database, delete, updateWASCfg, HADR-reset and backup-restore
        // steps call doRollback.
        String METHOD_NAME = "removeNode";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        // Response
        OrderedJSONObject obj = new OrderedJSONObject();
        MultiMasterConfigRollbackHandler rollbackHandler = null;
        List<KMTMultiMasterInstance> rollbackTragetInstances = null;

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            log(METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return handleError(e, e.getMessageID());
        }

        String clusterName = null;
        String ipHostname = null;
        List<KMTMultiMasterInstance> reqBodyinstances = new ArrayList<KMTMultiMasterInstance>();
        KMTMultiMasterInstance targetInstance = null;
        List<KMTMultiMasterInstance> existingInstances = null;

        List<KMTMultiMasterInstance> standByInstances = null;
        List<KMTMultiMasterInstance> primaryInstances = null;
        try {

            validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForRemoveNode, ClusterConfigValidParamNames);
            // Extract cluster general parameters, then the target node.
            Iterator iter = reqBody.iterator();
            // The first element must carry clusterName and the second ipHostname; with a single
            // element ipHostname stays null.
            if (iter.hasNext()) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();

                clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
                log(METHOD_NAME, "ClusterName : " + clusterName);
            }

            if (iter.hasNext()) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();
                ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
                log(METHOD_NAME, "ipHostname : " + ipHostname);
            }

            log(METHOD_NAME, "Remove Nodes - Extracted targeted Node Object from request");
            // get ExistingInstance for the clustername
            existingInstances = multiMasterService.getInstancesForCluster(userSession, clusterName);
            // Passwords are decrypted once here, and every later call receives these decrypted
            // instances.
            for (KMTMultiMasterInstance instance : existingInstances) {
                MultimasterUtil.decryptPasswordsForInstance(instance);
            }
            standByInstances = MultimasterUtil.getInstancesListForHADRType(existingInstances,
                    KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal());
            primaryInstances = MultimasterUtil.getInstancesListForHADRType(existingInstances,
                    KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());

            // The rollback handler is bound to the standbys as loaded and to the first primary. A
            // cluster without a primary makes get(0) throw IndexOutOfBoundsException, which this
            // KLMException catch does not handle.
            rollbackHandler = new MultiMasterConfigRollbackHandler(userSession, standByInstances,
                    primaryInstances.get(0));
        } catch (KLMException e) {
            // Any failure while loading replies CTGKM0630E before anything has changed.
            obj.put("code", "CTGKM0630E");
            obj.put("status", resource.getString("CTGKM0630E"));
            log(METHOD_NAME, resource.getString("CTGKM0630E"), e);
            return Util.successResponse(obj, locale);
        }
        try {
            // existingInstances is reduced to the members other than the target, so every later
            // progress state on it covers only the remaining members; the target's own state is
            // recorded through reqBodyinstances.
            targetInstance = MultimasterUtil.getSingleInstanceFromList(existingInstances, ipHostname);

            existingInstances = MultimasterUtil.removeInstanceFromListForMMInstances(existingInstances, targetInstance);

            if (targetInstance == null) {
                obj.put("code", "CTGKM2973E");
                obj.put("status", resource.getString("CTGKM2973E"));
                log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " doesn't exists in existingMasters List");
                return Util.successResponse(obj, locale);
            }
            // The target must accept its stored credentials; the CTGKM2954E text is formatted with
            // its hostname and HTTP port.
            boolean isLoginValid = MultimasterUtil.verifyLoginCredentialsForTargetInstance(targetInstance, resource);
            if (!isLoginValid) {
                String msg = resource.getFormattedString("CTGKM2954E",
                        new Object[] { targetInstance.getIpHostname(), targetInstance.getHttpPort() });
                obj.put("code", "CTGKM2954E");
                obj.put("status", msg);
                log(METHOD_NAME, msg);
                return Util.successResponse(obj, locale);
            }

            // When a standby is removed, every standby, the target included, must also accept its
            // credentials, since the standby list is used by the HADR reset below.
            if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(standByInstances,
                        resource);
                if (invalidLoginList != null) {
                    obj.put("code", "CTGKM2954E");
                    for (String invalidLoginMessage : invalidLoginList) {
                        obj.put("status", invalidLoginMessage);
                    }
                    return Util.successResponse(obj, locale);
                }
            }

            // REMOVE_MASTER_STARTED is recorded before the type checks, so a refused primary or
            // only standby moves straight to FAILED.
            multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.REMOVE_MASTER_STARTED.name());

            reqBodyinstances.add(targetInstance);

            if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " is of PRIMARY TYPE. Not allowed to be removed");
                obj.put("code", "CTGKM2974E");
                obj.put("status", resource.getString("CTGKM2974E"));
                try {
                    multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                            MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
                } catch (Exception ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }
                return Util.successResponse(obj, locale);
            }

            if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {

                // The list still contains the target here, so a size of 1 means the target is the
                // only standby: with [S1], removing S1 is refused; with [S1, S2] the removal goes
                // on and the list becomes [S2].
                if (standByInstances.size() <= 1) {
                    log(METHOD_NAME, "Remove Nodes - MM Cluster doesn't have multiple StandBy. Removing of standby :"
                            + targetInstance.getIpHostname() + " is NOT ALLOWED");

                    obj.put("code", "CTGKM2975E");
                    obj.put("status", resource.getString("CTGKM2975E"));
                    try {
                        multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                                MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
                    } catch (Exception ex) {
                        log(METHOD_NAME, ex.getMessage(), ex);
                    }
                    return Util.successResponse(obj, locale);
                }

                // update StandBy List once targetInstance is removed
                List<KMTMultiMasterInstance> tempInstances = new ArrayList<KMTMultiMasterInstance>();
                for (KMTMultiMasterInstance temp : standByInstances) {
                    if (!temp.getIpHostname().equals(targetInstance.getIpHostname())) {
                        tempInstances.add(temp);
                    }
                }
                standByInstances = tempInstances;
                tempInstances = null;
            }
        } catch (Exception e) {
            // Any exception in the checks, KLMException or not, replies CTGKM2987E and records
            // FAILED on the remaining members; no rollback is needed because nothing has changed
            // yet.
            log(METHOD_NAME, e.getLocalizedMessage(), e);
            e.printStackTrace();
            obj.put("code", "CTGKM2987E");
            obj.put("status", resource.getString("CTGKM2987E"));
            try {
                multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
            } catch (Exception ex) {
                log(METHOD_NAME, ex.getMessage(), ex);
            }
            return Util.successResponse(obj, locale);
        }

        try {
            // First change: the target is pointed at its local database, and WASCFG_HADRDBs is
            // queued with the target so that doRollback can undo it.
            multiMasterService.updateWASCfgForLocalDB(userSession, targetInstance);
            rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
            rollbackTragetInstances.add(targetInstance);
            rollbackHandler.addToRollbackQueue(MMConfigOperations.WASCFG_HADRDBs, rollbackTragetInstances);
            log(METHOD_NAME, "Remove Nodes - Updated WASConfig for LocalDB");
        } catch (KLMException e) {
            log(METHOD_NAME, "Remove Nodes - UpdateWASCfg failed on targetInstance : " + targetInstance.getIpHostname(),
                    e);
            obj.put("code", "CTGKM2976E");
            obj.put("status", resource.getString("CTGKM2976E"));
            try {
                rollbackHandler.doRollback();
            } catch (KLMException ex) {
                log(METHOD_NAME, ex.getMessage(), ex);
            }
            try {
                multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
            } catch (Exception ex) {
                log(METHOD_NAME, ex.getMessage(), ex);
            }
            return Util.successResponse(obj, locale);
        }

        try {

            log(METHOD_NAME, "Remove Nodes  - Deleting Instance Node :" + targetInstance.getInstanceId());
            // The target's row is deleted by instance id, and DATABASE_INSERT is queued with it
            // for doRollback.
            nodeService.deleteNode(userSession, targetInstance.getInstanceId());
            rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
            rollbackTragetInstances.add(targetInstance);
            rollbackHandler.addToRollbackQueue(MMConfigOperations.DATABASE_INSERT, rollbackTragetInstances);

            log(METHOD_NAME,
                    "Remove Nodes - Instance Node :" + targetInstance.getInstanceId() + "is deleted from Database");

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
                multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
            } catch (Exception ex) {
                log(METHOD_NAME, ex.getMessage(), ex);
            }
            return Util.successResponse(obj, locale);
        }
        List<KMTMultiMasterInstance> allInstances = null;
        // Standby removal only: allInstances is reloaded from the node table after the delete, so
        // it lists just the remaining members, and updateWASCfg and the config update use it for
        // both arguments. For any other target type, allInstances stays null.
        if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
            log(METHOD_NAME, "Remove Nodes - Updating WASConfig in case of target Node is StandByNode : "
                    + targetInstance.getIpHostname());
            try {
                allInstances = (List<KMTMultiMasterInstance>) nodeService.listNodes(userSession);
                for (KMTMultiMasterInstance instance : allInstances) {
                    MultimasterUtil.decryptPasswordsForInstance(instance);
                }
                // This lists out all the masters except the deleted one.
                multiMasterService.updateWASCfg(userSession, allInstances, allInstances);
                log(METHOD_NAME,
                        "Remove Nodes - Updated WASConfig at all the nodes, removed STANDBY entries.");
                rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
                rollbackTragetInstances.add(targetInstance);
                rollbackHandler.addToRollbackQueue(MMConfigOperations.RESET_HADR, rollbackTragetInstances);
            } catch (KLMException e) {
                log(METHOD_NAME, "Remove Nodes - Update WASConfig failed in case of removing StandByNode : "
                        + targetInstance.getIpHostname(), e);
                obj.put("code", "CTGKM2976E");
                obj.put("status", resource.getString("CTGKM2976E"));
                try {
                    rollbackHandler.doRollback();
                } catch (KLMException ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }

                try {
                    multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                            MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
                } catch (Exception ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }
                return Util.successResponse(obj, locale);
            }
            // Update multi-master details in config for the remaining nodes.
            try {
                multiMasterService.setMultiMasterDetailsinConfig(userSession, allInstances, allInstances);
                log(METHOD_NAME,
                        "Remove Nodes - Updated Multi Master Config entries at all the nodes");
            } catch (KLMException e) {

                // A failed config update records FAILED but does not call doRollback.
                log(METHOD_NAME, "Remove Nodes - Updating MultiMasterConfig entries failed for removing StandByNode : "
                        + targetInstance.getIpHostname(), e);

                obj.put("code", "ctgkm3235e");
                obj.put("status", resource.getString("CTGKM3235E"));
                try {
                    multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                            MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
                } catch (Exception ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }
                return Util.successResponse(obj, locale);
            }
        }

        if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
            try {
                // HADR is reset on the primary with the standby list minus the target; the
                // RESET_HADR entry reuses the one-element target list built above.
                KMTMultiMasterInstance primaryInstance = primaryInstances.get(0);
                List<KMTMultiMasterInstance> refinedStandByInstances = MultimasterUtil
                        .removeInstanceFromListForMMInstances(standByInstances, targetInstance);
                multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance, refinedStandByInstances);
                rollbackHandler.addToRollbackQueue(MMConfigOperations.RESET_HADR, rollbackTragetInstances);
                log(METHOD_NAME, "Remove Nodes - Resetting HADR Succeeded in case of StandBy");
                multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RESET_HADR_COMPLETE.name());
            } catch (KLMException e) {
                log(METHOD_NAME, "Remove Nodes - Resetting HADR Failed");
                obj.put("code", "CTGKM2979E");
                obj.put("status", resource.getString("CTGKM2979E"));
                try {
                    rollbackHandler.doRollback();
                } catch (KLMException ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }

                try {
                    multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                            MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
                } catch (Exception ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }
                return Util.successResponse(obj, locale);
            }
        }

        if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
            try {
                log(METHOD_NAME, "Remove Nodes - Restore Initial Backup Started");
                // The target is restored from its initial backup; then logins to the remaining
                // members are tried again and any failures are only logged.
                multiMasterService.restoreInitialBackup(userSession, targetInstance);
                log(METHOD_NAME, "Remove Nodes - Restore Initial Backup Succeeded in case of StandBy");

                // clear the stale connections
                List<String> invalidLogins = MultimasterUtil
                        .verifyLoginCredentialsValidityOfSKLMUserForAllInstances(existingInstances, resource);
                log(METHOD_NAME, "Add Nodes - Cleared stale connections=" + invalidLogins);

            } catch (KLMException e) {
                log(METHOD_NAME, "Remove Nodes - Restore Initial Backup HADR Failed");
                obj.put("code", "CTGKM3224E");
                obj.put("status", resource.getString("CTGKM3224E"));
                try {
                    rollbackHandler.doRollback();
                } catch (KLMException ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }

                try {
                    multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                            MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
                } catch (Exception ex) {
                    log(METHOD_NAME, ex.getMessage(), ex);
                }
                return Util.successResponse(obj, locale);
            }
        }

        try {
            // If clearing the target's config or removing its server certificate fails, the reply
            // is marked but the removal is not stopped; the remaining steps still run.
            multiMasterService.clearMultiMasterDetailsinConfig(userSession, targetInstance);
            multiMasterService.removeServerCertFromSKLMConfig(userSession, targetInstance);
            log(METHOD_NAME, "Remove Nodes - Passed Clearing SKLMConfig.properties");
        } catch (Exception ex) {
            log(METHOD_NAME, "Remove Nodes - Clearing SKLMConfig.properties failed");
            obj.put("code", "CTGKM3224E");
            obj.put("status", resource.getString("CTGKM2987E"));
        }

        try {
            // Agents stop on the target, and for a standby also on every remaining member listed
            // in allInstances.
            multiMasterService.stopAgentServices(userSession, reqBodyinstances);
            log(METHOD_NAME, "Remove Nodes - Agent Service is stopped at target Node");

            if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                multiMasterService.stopAgentServices(userSession, allInstances);
                log(METHOD_NAME,
                        "Remove Nodes - Agent Service is stopped at All the Nodes in case of removing StandBy Node");
            }
        } catch (KLMException e) {
            log(METHOD_NAME, "Remove Nodes - Agent Service failed to stop", e);
            e.printStackTrace();
            obj.put("code", "CTGKM2977E");
            obj.put("status", resource.getString("CTGKM2977E"));
            try {
                multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
            } catch (Exception ex) {
                log(METHOD_NAME, ex.getMessage(), ex);
            }
            return Util.successResponse(obj, locale);
        }

        try {
            // SUCCESSFUL is recorded before the restart; if the restart then fails, FAILED is
            // recorded on the remaining members only.
            multiMasterService.setMultiMasterProgress(userSession, reqBodyinstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
            multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                    MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
        } catch (Exception ex) {
            log(METHOD_NAME, ex.getMessage(), ex);
        }

        try {
            multiMasterService.restartServers(userSession, reqBodyinstances);
            log(METHOD_NAME, "Remove Nodes - WAS is restarted at target Node");

            if (targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                // Removing a standby also restarts every remaining member.
                multiMasterService.restartServers(userSession, existingInstances);
                log(METHOD_NAME,
                        "Remove Nodes - WAS is restarted at all the Nodes in case of removing StandBy Node");

            }
            // reqBodyinstances holds only the target, so this removes the target's certificate,
            // after its server restart has been requested.
            String instanceId = reqBodyinstances.get(0).getInstanceId();
            multiMasterService.removeCertificateFromAgentTrustStore(userSession, instanceId);
            log(METHOD_NAME, "Remove Nodes - Certificate removed from Agent Trust Store Successfully");

        } catch (KLMException e) {

            log(METHOD_NAME, "Remove Nodes - Restarting Servers failed", e);

            e.printStackTrace();
            obj.put("code", "CTGKM2978E");
            obj.put("status", resource.getString("CTGKM2978E"));
            try {
                multiMasterService.setMultiMasterProgress(userSession, existingInstances,
                        MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
            } catch (Exception ex) {
                log(METHOD_NAME, ex.getMessage(), ex);
            }
            return Util.successResponse(obj, locale);
        }

        obj.put("code", "0");
        obj.put("status", resource.getString("CTGKM3236I"));
        log(METHOD_NAME, "Remove Nodes - Successfully Removed the Node");
        return Util.successResponse(obj, locale);

    }

    /**
     * REST call to update existing node of multi-master cluster with
     * connection validation.
     * 
     * @param reqBody
     * @return
     */
    @POST
    @Path("updateMaster")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response updateNodeWithConnectionValidation(OrderedJSONObject reqBody) {

        // Response
        String METHOD_NAME = "updateNodeWithConnectionValidation(reqBody)";
        // Updates the stored credentials of one node, found by hostname, but only after a login
        // with the new values succeeds.
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            e.printStackTrace();
            log(METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        String ipHostname;
        Integer httpPort;
        String sklmUsername;
        String sklmPassword;
        String wasUsername;
        String wasPassword;
        try {

            // Every key in the body must be on the updateMaster list; ipHostname and httpPort are
            // required, and the port must pass validatePort.
            validateRequestParameterNames(reqBody, CreateValidParamNamesForUpdateMaster);
            log(METHOD_NAME, "Modify Node - Validated Request parameters");
            ipHostname = getParameterStringRequiredNonBlank(reqBody, "ipHostname");
            httpPort = getParameterIntRequired(reqBody, "httpPort");
            MultimasterUtil.validatePort(httpPort, "UI Port");
            sklmUsername = getParameterStringNonBlank(reqBody, "sklmUsername");
            sklmPassword = getParameterStringNonBlank(reqBody, "sklmPassword");
            wasUsername = getParameterStringNonBlank(reqBody, "wasUsername");
            wasPassword = getParameterStringNonBlank(reqBody, "wasPassword");

        } catch (KLMException e) {
            // Parameter errors reply with the exception's message id and its message text
            // directly, not a bundle lookup.
            obj.put("code", e.getMessageID());
            obj.put("status", e.getMessage());
            log(METHOD_NAME, "Modify Node -  Parameter Validation failed", e);
            return Util.successResponse(obj, locale);
        }

        try {
            // Look up the node to be modified
            KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();
            KMTMultiMasterInstance tempInstance = new KMTMultiMasterInstance();
            // The node is found by hostname alone; no cluster name is involved.
            nodeInstance = nodeService.getNodeForIPHostname(userSession, ipHostname);
            if (nodeInstance == null) {
                obj.put("code", "CTGKM2973E");
                obj.put("status", resource.getString("CTGKM2973E"));
                log(METHOD_NAME, "Modify Nodes - Target Node[" + ipHostname + "] doesn't exists in Multi-master cluster");
                return Util.successResponse(obj, locale);

            }
            // A scratch instance combines the stored id and type with the request's hostname,
            // port, usernames and passwords, so the connection test uses the new values without
            // changing the stored record.
            tempInstance.setInstanceId(nodeInstance.getInstanceId());
            tempInstance.setIpHostname(ipHostname);
            tempInstance.setHttpPort(httpPort);
            tempInstance.setSklmUserName(sklmUsername);
            tempInstance.setWasUserName(wasUsername);
            tempInstance.setSklmPassword(sklmPassword);
            tempInstance.setWasPassword(wasPassword);
            tempInstance.setInstanceType(nodeInstance.getInstanceType());

            debug.trace("server", CLASS_NAME, METHOD_NAME, "nodeInstance[" + ipHostname + "] = " + tempInstance.toString());

            boolean isConnectionSuccessful = MultimasterUtil.verifyLoginCredentialsValidity(tempInstance);
            log(METHOD_NAME, "Modify Nodes - -isConnectionSuccessful : " + isConnectionSuccessful);

            if (!isConnectionSuccessful) {
                obj.put("code", "CTGKM2988E");
                obj.put("status", resource.getString("CTGKM2988E"));
                log(METHOD_NAME, "Modify Node - Test Connection Failed");
                return Util.successResponse(obj, locale);
            }

            // Only the two passwords are stored, each encrypted according to the node's instance
            // type; the port and usernames from the request are used for the connection test.
            nodeInstance.setSklmPassword(MultimasterUtil.encryptPassword(sklmPassword, nodeInstance.getInstanceType()));
            nodeInstance.setWasPassword(MultimasterUtil.encryptPassword(wasPassword, nodeInstance.getInstanceType()));

            nodeService.updateNode(userSession, nodeInstance);
            obj.put("code", "0");
            obj.put("status", resource.getString("CTGKM2989I"));

        } catch (KLMException e) {
            // Any KLMException from the lookup, the encryption or the update replies CTGKM2988E,
            // the same code as a failed connection test.
            log(METHOD_NAME, "Update Nodes Failed", e);
            obj.put("code", "CTGKM2988E");
            obj.put("status", resource.getString("CTGKM2988E"));
            return Util.successResponse(obj, locale);
        }
        log(METHOD_NAME, "Modify Node - Succesfully modified Node");
        return Util.successResponse(obj, locale);
    }

    /**
     * REST call to promote Standby Node of multi-master cluster to Primary.
     * 
     * @param reqBody
     * @return
     */
    @POST
    @Path("takeoverAsPrimary")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response promoteAsPrimary(JSONArray reqBody) {
        // Asks the standby named in the second array element to take over as primary, after
        // finding its row by hostname.
        String METHOD_NAME = "promoteAsPrimary(reqBody)";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            log(METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        String clusterName = null;
        String ipHostName = null;
        List<KMTMultiMasterInstance> reqBodyinstances = null;
        KMTMultiMasterInstance targetInstance = null;

        boolean result = true;
        try {
            validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForPromotingPrimary, ClusterConfigValidParamNames);

            // Extract cluster general parameters, then the target node.
            Iterator iter = reqBody.iterator();
            if (iter.hasNext()) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();
                clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
            }

            if (iter.hasNext()) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();
                ipHostName = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
            }

        } catch (KLMException e) {
            log(METHOD_NAME, "Standby Node : " + ipHostName + " failed to takeover as Primary.", e);
            e.printStackTrace();
            obj.put("code", "CTGKM3033E");
            obj.put("status", resource.getString("CTGKM3003E"));
            return Util.successResponse(obj, locale);
        }

        try {

            // The target row is looked up by hostname; a missing row replies CTGKM2973E.
            targetInstance = nodeService.getNodeForIPHostname(userSession, ipHostName);

            if (targetInstance == null) {
                obj.put("code", "CTGKM2973E");
                obj.put("status", resource.getString("CTGKM2973E"));
                log(METHOD_NAME, "Target Node : " + ipHostName + " doesn't exists in Database");
                return Util.successResponse(obj, locale);
            }

        } catch (KLMException e) {
            log(METHOD_NAME, "Standby Node : " + ipHostName + " failed to takeover as Primary.", e);
            e.printStackTrace();
            obj.put("code", "ctgkm3003e");
            obj.put("status", resource.getString("CTGKM3003E"));
            return Util.successResponse(obj, locale);
        }

        try {
            // The takeover is requested with the target's hostname and the agent port from its
            // stored row; a false result replies CTGKM2982E, and a KLMException the CTGKM3003E
            // text.
            result = multiMasterService.takeoverHADRService(userSession, targetInstance.getIpHostname(),
                    targetInstance.getAgentPort());
            log(METHOD_NAME, "result : " + result);
            if (!result) {
                obj.put("code", "CTGKM2982E");
                obj.put("status", resource.getString("CTGKM2982E"));
                log(METHOD_NAME, "Standby Node : " + ipHostName + " failed to takeover as Primary.");
                return Util.successResponse(obj, locale);
            }

        } catch (KLMException e) {
            log(METHOD_NAME, "Standby Node : " + ipHostName + " failed to takeover as Primary.", e);
            e.printStackTrace();
            obj.put("code", "ctgkm3003e");
            obj.put("status", resource.getString("CTGKM3003E"));
            return Util.successResponse(obj, locale);
        }

        log(METHOD_NAME, "Standby Node : " + ipHostName + " Successfully takeover as Primary.");

        obj.put("code", "0");
        obj.put("status", resource.getString("CTGKM2993I"));
        return Util.successResponse(obj, locale);
    }

    /**
     * This checks if a node is isolated from cluster or not i.e. SetupAsReadeOnlyMaster
     * has been executed on this node or not.
     * 
     * @return response with the isolation flag and the multi-master role
     */
    @GET
    @Path("isNodeIsolatedFromCluster")
    @Produces(MediaType.APPLICATION_JSON)
    public Response isNodeIsolatedFromCluster() {
        String METHOD_NAME = "isNodeIsolatedFromCluster()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        boolean isNodeIsolatedFromCluster = false;
        String multiMasterRole = null;

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            // An authentication failure is answered as an error with HTTP 200 rather than a
            // failure status.
            return Util.errorResponse(HttpServletResponse.SC_OK, Util.errorMessage(e, locale), locale);
        }

        try

        {
            // Without a multimasterRole entry both values keep their defaults, so the reply says
            // false and carries the text null as the role.
            multiMasterRole = (String) config.getConfigEntry(userSession, "multimasterRole", null);
            if (multiMasterRole != null) {
                if (multiMasterRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name())) {
                    isNodeIsolatedFromCluster = true;
                } else {
                    // Any other role counts as isolated only if looking up the local host name in
                    // the node table throws; a lookup that returns, even with null, leaves the
                    // flag false.
                    try {
                        nodeService.getNodeForIPHostname(userSession, InetAddress.getLocalHost().getHostName());
                    } catch (Exception ex) {
                        isNodeIsolatedFromCluster = true;
                    }
                }
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale),
                    locale);
        }

        // Both values are sent as strings, so clients receive the words true or false and the role
        // name.
        obj.put("nodeIsolatedFromCluster", "" + isNodeIsolatedFromCluster);
        obj.put("multimasterRole", "" + multiMasterRole);
        debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);

    }

    /**
     * Changes the stored database password of the node row whose hostname matches this machine's
     * host name, after the caller supplies the current password.
     */
    @POST
    @Path("updateDB2PasswordForThisInstance")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateDB2PasswordForThisInstance(OrderedJSONObject reqBody) {

        // Response
        String METHOD_NAME = "updateDB2PasswordForThisInstance(reqBody)";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            e.printStackTrace();
            log(METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        String oldDb2password;
        String db2Password;
        try {

            validateRequestParameterNames(reqBody, CreateValidParamNamesForDB2PasswordUpdate);
            log(METHOD_NAME, "Update SKLMDB2Password - Validated Request parameters");
            oldDb2password = getParameterStringRequiredNonBlank(reqBody, "existingDb2Password");
            db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");

        } catch (KLMException e) {
            obj.put("code", e.getMessageID());
            obj.put("status", e.getMessage());
            log(METHOD_NAME, "Update DB2Password -  Parameter Validation failed", e);
            return Util.successResponse(obj, locale);
        }

        String ipHostName = null;
        KMTMultiMasterInstance myInstance = null;
        try // Check whether oldDb2password is matching or not.
        {
            // The row is found through the local host name; if none matches, the dereference below
            // fails and the generic catch replies CTGKM3013E.
            ipHostName = InetAddress.getLocalHost().getHostName();
            myInstance = nodeService.getNodeForIPHostname(userSession, ipHostName);
            MultimasterUtil.decryptPasswordsForInstance(myInstance);
            // Exact, case-sensitive comparison with the decrypted stored password; a mismatch
            // replies CTGKM3011E and changes nothing.
            if (!myInstance.getDbPassword().equals(oldDb2password)) {
                obj.put("code", "CTGKM3011E");
                obj.put("status", resource.getString("CTGKM3011E"));
                log(METHOD_NAME, "Update SKLMDB2Password -  Existing DB2 Password is wrong. Doesn't matches with provided in Req Parameters");
                return Util.successResponse(obj, locale);
            }

            myInstance.setDbPassword(db2Password);

            // The record's passwords were decrypted above, so all of them are encrypted again
            // before the write.
            MultimasterUtil.encryptPasswordsForInstance(myInstance);
            nodeService.updateNode(userSession, myInstance);

        } catch (Exception e) {
            // Any exception, including failure to resolve the local host name, replies CTGKM3013E.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            obj.put("code", "CTGKM3013E");
            obj.put("status", resource.getString("CTGKM3013E"));
            return Util.successResponse(obj, locale);
        }
        obj.put("code", "0");
        obj.put("status", resource.getString("CTGKM3012I"));
        log(METHOD_NAME, "Update SKLMDB2Password  - Succesfully updated Db2 password");
        return Util.successResponse(obj, locale);
    }

    /**
     * Changes the stored database password on every member of clusterName, after checking the
     * supplied current password against the primary's record.
     */
    @POST
    @Path("updateDB2PasswordForCluster")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response updateDB2PasswordForCluster(OrderedJSONObject reqBody) {

        // Response
        String METHOD_NAME = "updateDB2PasswordForCluster(reqBody)";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            e.printStackTrace();
            log(METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        String clusterName;
        String oldDb2password;
        String db2Password;
        try {

            validateRequestParameterNames(reqBody, CreateValidParamNamesForClusterDB2PasswordUpdate);
            log(METHOD_NAME, "Update MultiMasterDB2Password - Validated Request parameters");
            clusterName = getParameterStringRequiredNonBlank(reqBody, "clusterName");
            oldDb2password = getParameterStringRequiredNonBlank(reqBody, "existingDb2Password");
            db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");

        } catch (KLMException e) {
            obj.put("code", e.getMessageID());
            obj.put("status", e.getMessage());
            log(METHOD_NAME, "Update MultiMasterDB2Password -  Parameter Validation failed", e);
            return Util.successResponse(obj, locale);
        }

        String ipHostName = null;
        KMTMultiMasterInstance primaryInstance = null;
        try // Check whether oldDb2password is matching or not.
        {
            ipHostName = InetAddress.getLocalHost().getHostName();

            List<KMTMultiMasterInstance> existingInstances = multiMasterService.getInstancesForCluster(userSession,
                    clusterName);

            // All members are decrypted, and the last PRIMARY in the list supplies the password to
            // check; with no primary, the null dereference below lands in the catch with
            // CTGKM3015E.
            for (KMTMultiMasterInstance instance : existingInstances) {
                MultimasterUtil.decryptPasswordsForInstance(instance);
                if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                    primaryInstance = instance;
                }
            }

            if (!primaryInstance.getDbPassword().equals(oldDb2password)) {
                obj.put("code", "CTGKM3011E");
                obj.put("status", resource.getString("CTGKM3011E"));
                log(METHOD_NAME,
                        "Update MultiMasterDB2Password -  Existing DB2 Password is wrong. Doesn't matches with provided in Req Parameters");
                return Util.successResponse(obj, locale);
            }

            // Each member row is encrypted and written separately, so a failure part-way leaves
            // earlier rows with the new password and later rows with the old one.
            for (KMTMultiMasterInstance instance : existingInstances) {
                instance.setDbPassword(db2Password);
                MultimasterUtil.encryptPasswordsForInstance(instance);
                nodeService.updateNode(userSession, instance);
            }

        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            obj.put("code", "CTGKM3015E");
            obj.put("status", resource.getString("CTGKM3015E"));
            return Util.successResponse(obj, locale);
        }
        obj.put("code", "0");
        obj.put("status", resource.getString("CTGKM3014I"));
        log(METHOD_NAME, "Update MultiMasterDB2Password  - Succesfully updated Db2 password");
        return Util.successResponse(obj, locale);
    }

    @GET
    @Path("setupAsReadOnlyMaster")
    @Produces(MediaType.APPLICATION_JSON)
    public Response setupAsReadOnlyMaster() {

        String METHOD_NAME = "setupAsReadOnlyMaster()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        obj.put("code", "0");
        obj.put("status", resource.getString("CTGKM3240I"));
        debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);

    }

    /**
     * Calls setupAsIsolatedServer for the local node and replies CTGKM3018I on success or
     * CTGKM3019E on a KLMException; an authentication failure is answered as an error with HTTP
     * 200.
     */
    @GET
    @Path("setupAsReadWriteMaster")
    @Produces(MediaType.APPLICATION_JSON)
    public Response setupAsReadWriteMaster() {

        String METHOD_NAME = "setupAsReadOnlyMaster()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_OK, Util.errorMessage(e, locale), locale);
        }

        try {
            multiMasterService.setupAsIsolatedServer(userSession);
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            obj.put("code", "CTGKM3019E");
            obj.put("status", resource.getString("CTGKM3019E"));
            return Util.successResponse(obj, locale);
        }

        obj.put("code", "0");
        obj.put("status", resource.getString("CTGKM3018I"));
        debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);

    }

    /**
     * Asks the service to rejoin the local node to its cluster; a non-null JSON result from the
     * service is returned as the body unchanged, and otherwise a fixed code 0 with CTGKM3220I is
     * sent.
     */
    @GET
    @Path("joinBackTheCluster")
    @Produces(MediaType.APPLICATION_JSON)
    public Response joinBackTheCluster() {
        String METHOD_NAME = "joinBackTheCluster()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(HttpServletResponse.SC_OK, Util.errorMessage(e, locale), locale);
        }

        try {
            JSONObject jsonObj = multiMasterService.joinBackTheCluster(userSession);

            if (jsonObj != null) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, jsonObj.toString());
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                return Util.successResponse(jsonObj, locale);
            }
        } catch (KLMException e) {
            // A KLMException from the join replies CTGKM3221E.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            obj.put("code", "CTGKM3221E");
            obj.put("status", resource.getString("CTGKM3221E"));
            return Util.successResponse(obj, locale);
        }
        obj.put("code", "0");
        obj.put("status", resource.getString("CTGKM3220I"));
        debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);
    }

}
