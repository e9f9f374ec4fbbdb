/*
 * Exposes REST endpoints under v1/replicate that start, stop, report on and immediately run
 * replication. Each endpoint turns integer or list results from a ReplicationService into JSON
 * entries that carry a message code and its localized text. Every endpoint first authenticates the
 * caller and, on failure, returns the authentication response unchanged. It then re-checks the
 * replication config file through ReplicationConfigValidator and records the outcome in a static
 * flag shared by all instances. The replicate-now endpoint also validates its body, requires the
 * config to describe a master, and expands the service's flat result list into one entry per clone
 * using the two response-building helpers.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.ReplicationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST resource to start, stop, query and run replication.
 *
 */
@Path("v1/replicate")
public class ReplicationResource extends APIResource {
    /**
     * Canonical name of the runtime class, passed as the class identifier to every debug entry,
     * trace and exit call in this class.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();
    /**
     * Obtained from ServiceFactory in the constructor; every start, stop, status and replicate
     * call goes through it with the caller's userSession.
     */
    private ReplicationService replicationService;

    /**
     * Validator created per instance. Each endpoint calls existsConfigFile first, and because of
     * the short-circuit && it calls validateConfigFileValues only when the file exists;
     * replicationNow also asks it isMaster.
     */
    private final ReplicationConfigValidator rcv;
    /**
     * Static, so one value is shared by every instance of the resource; each endpoint assigns it
     * from its own validator check before reading it later in the same method.
     */
    private static boolean isReplicationConfigFileValid = false;
    /**
     * Static flag assigned only by replicationNow, and only when the config file is valid; it
     * decides whether replication runs or the REPLICATION_NOT_MASTER entry is returned.
     */
    private static boolean isReplicationConfigFileMaster = false;

    /*
     * Sets the constuction and gets the replication service and the validator
     */
    public ReplicationResource(@Context HttpHeaders httpHeaders,
            @Context ServletContext servletContext,
            @Context HttpServletRequest request) throws KLMException {
        // The superclass receives the injected headers, servlet context and request; debug,
        // resource, locale, userSession and servletRequest used below are not declared here and
        // come from the superclass hierarchy.
        super(httpHeaders, servletContext, request);
        this.replicationService = ServiceFactory.getReplicationService();
        this.rcv = new ReplicationConfigValidator();
    }

    /**
     * Code reported by all four endpoints when the config file is missing or fails validation;
     * unlike the other codes it is an instance field rather than static.
     */
    private final String REPLICATION_NO_CONFIG = "CTGKM2222E";
    
    /**
     * Codes for startReplication, chosen by the service result: 0 selects START_SUCCESSFUL, 1
     * START_FAILED and -1 ALREADY_UP.
     */
    private static final String REPLICATION_START_SUCCESSFUL = "CTGKM2205I";
    private static final String REPLICATION_START_FAILED = "CTGKM2206E";
    private static final String REPLICATION_ALREADY_UP = "CTGKM2207W";

    /**
     * Codes for stopReplication, chosen the same way: 0 selects STOP_SUCCESSFUL, 1 STOP_FAILED and
     * -1 ALREADY_DOWN.
     */
    private static final String REPLICATION_STOP_SUCCESSFUL = "CTGKM2208I";
    private static final String REPLICATION_STOP_FAILED = "CTGKM2209E";
    private static final String REPLICATION_ALREADY_DOWN = "CTGKM2210W";

    /**
     * Codes used as entries by getReplicationStatus: task up or down, last replication known or
     * none, and, for a master, the next scheduled replication, none, or scheduled time reached.
     */
    private static final String REPLICATION_TASK_UP = "CTGKM2215I";
    private static final String REPLICATION_TASK_DOWN = "CTGKM2216I";
    private static final String REPLICATION_NEXT_SCHEDULED = "CTGKM2217I";
    private static final String REPLICATION_LAST_COMPLETE = "CTGKM2218I";
    private static final String REPLICATION_LAST_NONE = "CTGKM2220I";
    private static final String REPLICATION_NEXT_NONE = "CTGKM2221I";
    private static final String REPLICATION_SCHEDULED_REACHED = "CTGKM2238I";

    /**
     * Codes used by replicationNow and its two builders, which map per-clone return codes 0, 1, -1
     * or -5, -2, -3 and -4 to SUCCESSFUL, NOT_REQUIRED, FAILED, CONNECTION_ERROR, VALIDATION_ERROR
     * and TIMEOUT.
     */
    private static final String REPLICATION_SUCCESSFUL = "CTGKM2200I";
    private static final String REPLICATION_NOT_REQUIRED = "CTGKM2201W";
    private static final String REPLICATION_FAILED = "CTGKM2202E";
    private static final String REPLICATION_CONNECTION_ERROR = "CTGKM2203E";
    /**
     * Used as status text when the service returns an empty result list, paired with the literal
     * code -7.
     */
    private static final String REPLICATION_NO_CLONE_DETAILS = "CTGKM3393E";
    private static final String REPLICATION_VALIDATION_ERROR = "CTGKM2204E";
    private static final String REPLICATION_TIMEOUT = "CTGKM2212E";
    /**
     * Thrown with the hostname and port values when a master request supplies only one of the two.
     */
    private static final String REPLICATION_MISSING_PARM = "CTGKM2214E";
    /**
     * Returned when the config file is valid but the validator reports that this server is not the
     * master.
     */
    private static final String REPLICATION_NOT_MASTER = "CTGKM2243E";

    /**
     * Replication - v1/replicate/start ----------------------------------
     *
     * Starts the replication task when the replication configuration is valid.
     *
     * @return a Response - a success/error Response instance
     */
    @POST
    @Path("start")
    @Produces({
        MediaType.APPLICATION_JSON
    })
    @SwaggerDescription(tag = "tag.replication")
    public Response startReplication() {
        // Every return path below calls debug.exit before leaving, so entry and exit traces stay
        // paired.
        final String METHOD_NAME = "startReplication";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject obj = new OrderedJSONObject();

        // Authenticate user
        try {
            // Must succeed before any config check or service call; the catch returns the
            // exception's own response, so a failed authentication never reaches the replication
            // service.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // Check replication config file and replication attributes
        // set isReplicationConfigFileValid to true (validConfig)
        // or false (if not validConfig)
        if (rcv.existsConfigFile() && rcv.validateConfigFileValues()) {
            // The flag is assigned on both branches, so it is set on every call before it is read
            // below.
            isReplicationConfigFileValid = true;
        } else {
            isReplicationConfigFileValid = false;
        }
        // Start the replication task if the config file is valid
        try{

            // With an invalid config the service is not called at all, and the fixed result 2 is
            // returned with REPLICATION_NO_CONFIG.
            if (isReplicationConfigFileValid) {
                // The integer selects the entry. Each entry echoes the integer as result, next to
                // the message code and its localized status text.
                int startResult = replicationService.startReplication(userSession);

                if (startResult == 0) {
                    obj.put("result", startResult);
                    obj.put("code", REPLICATION_START_SUCCESSFUL);
                    obj.put("status",  resource.getString(REPLICATION_START_SUCCESSFUL));          
                } else if (startResult == 1) {
                    obj.put("result", startResult);
                    obj.put("code", REPLICATION_START_FAILED);
                    obj.put("status",  resource.getString(REPLICATION_START_FAILED));         
                } else if (startResult == -1) {
                    obj.put("result", startResult);
                    obj.put("code", REPLICATION_ALREADY_UP);
                    obj.put("status",  resource.getString(REPLICATION_ALREADY_UP));             
                }
            } else {  // If replication configuration file is not valid return error 
                      // result = 2, code = CTGKM2222E
                obj.put("result", 2);
                obj.put("code", REPLICATION_NO_CONFIG);
                // The literal 2 is set here and does not come from the service call above.
                obj.put("status",  resource.getString(REPLICATION_NO_CONFIG));
            }


        } catch (KLMException e) {
            // A KLMException from the service is logged and its stack trace printed. The response
            // is then built from status 500 and the locale only, so the partially filled obj is
            // discarded.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            e.printStackTrace();
            return Util.successResponse(500, locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);

        // On success a single object is returned, for example result 0 with code CTGKM2205I and
        // its localized status.
        return Util.successResponse(obj, locale);
    }

    /**
     * Replication - v1/replicate/stop ------------------------------------
     *
     * This rest api stops the replication task. If the replication
     * configuration is not valid, this is reported as well.
     *
     * @return a Response - a success/error Response instance
     */
    @POST
    @Path("stop")
    @Produces({
        MediaType.APPLICATION_JSON
    })
    @SwaggerDescription(tag = "tag.replication")
    public Response stopReplication() {

        final String METHOD_NAME = "stopReplication";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject obj = new OrderedJSONObject();
        // Used only when the config is invalid. In that case the stop entry and the no-config
        // entry are returned together as an array instead of a single object.
        JSONArray responseArray = new JSONArray();

        // Authenticate user
        try {
            verifyUserAuthentication();
        } catch(AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // Check replication config file and replication attributes
        // set isReplicationConfigFileValid to true (validConfig)
        // or false (if not validConfig)
        if (rcv.existsConfigFile() && rcv.validateConfigFileValues()) {
            // Same check as in startReplication; here it decides only whether a second, no-config
            // entry is added.
            isReplicationConfigFileValid = true;
        } else {
            isReplicationConfigFileValid = false;
        }

        try {

            // Unlike start, stop calls the service even when the config is invalid, so the task
            // can be stopped whatever the config state.
            int stopResult = replicationService.stopReplication(userSession);

            if (stopResult == 0) {
                obj.put("result", stopResult);
                obj.put("code", REPLICATION_STOP_SUCCESSFUL);
                obj.put("status",  resource.getString(REPLICATION_STOP_SUCCESSFUL));
            } else if (stopResult == 1) {
                obj.put("result", stopResult);
                obj.put("code", REPLICATION_STOP_FAILED);
                obj.put("status",  resource.getString(REPLICATION_STOP_FAILED));
            } else if (stopResult == -1) {
                obj.put("result", stopResult);
                obj.put("code", REPLICATION_ALREADY_DOWN);
                obj.put("status",  resource.getString(REPLICATION_ALREADY_DOWN));
            }
            // The stop entry is always added first; when the config is valid the array is not
            // returned, and obj itself is sent.
            responseArray.add(obj);

            // set obj for no valid config exist + add it to the response
            if (!isReplicationConfigFileValid) {
                // A fresh object is needed because obj already sits in responseArray and reusing
                // it would overwrite the stop entry. The no-config entry repeats stopResult as its
                // result.
                obj = new OrderedJSONObject();
                obj.put("result", stopResult);
                obj.put("code", REPLICATION_NO_CONFIG);
                obj.put("status",  resource.getString(REPLICATION_NO_CONFIG));
                responseArray.add(obj);
            }

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            e.printStackTrace();
            // Same 500 handling as in start; any entries already added are dropped.
            return Util.successResponse(500, locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);

        // Example: stopResult 0 with an invalid config returns an array holding CTGKM2208I then
        // CTGKM2222E, both with result 0. With a valid config only the CTGKM2208I object is
        // returned.
        if (!isReplicationConfigFileValid) {
            return Util.successResponse(responseArray, locale);
        }
        return Util.successResponse(obj, locale);
    }

    /**
     * Replication - v1/replicate/status ---------------------------------------
     *
     * This rest api gets the status of the replication service to be returned to
     * the GUI
     *
     * @return a Response - a response instance
     */
    @GET
    @Path("status")
    @Produces({
        MediaType.APPLICATION_JSON
    })
    @SwaggerDescription(tag = "tag.replication")
    public Response getReplicationStatus() {
        final String METHOD_NAME = "getReplicationStatus";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        // Entries are appended to responseArray in order. responseObject is replaced with a new
        // instance after each add, so earlier entries are not changed.
        OrderedJSONObject responseObject = new OrderedJSONObject();
        JSONArray responseArray = new JSONArray();

        // Authenticate user
        try {
            verifyUserAuthentication();
        } catch(AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // Check replication config file and replication attributes
        // set isReplicationConfigFileValid to true (validConfig)
        // or false (if not validConfig)
        if (rcv.existsConfigFile() && rcv.validateConfigFileValues()) {
            // Read only at the end, to decide whether the no-config entry is appended after the
            // task entries.
            isReplicationConfigFileValid = true;
        } else {
            isReplicationConfigFileValid = false;
        }

        try {

            // The service returns an untyped list read by position. Position 0 is task started, 1
            // is master role, 2 is the last successful replication text (null when none), 3 is the
            // next replication text (null when none, or scheduledtimereached), and 4 is listener
            // running.
            ArrayList replicationStatusArray = replicationService.statusReplication(userSession);

            // Get the results from the replication service
            Boolean isReplicationTaskStarted = (Boolean) replicationStatusArray.get(0);
            // Example: a list true, false, "t1", "t2", true gives role CLONE and two entries, task
            // up and last complete t1. Here t2 is ignored, because the next replication is
            // reported only for a master.
            Boolean isMasterRole = (Boolean) replicationStatusArray.get(1);
            String lastSuccessfulReplication = (String) replicationStatusArray.get(2);
            String nextReplication = (String) replicationStatusArray.get(3);
            Boolean isListenerRunning = (Boolean) replicationStatusArray.get(4);

            // Exactly one of the two ifs below matches a true or false role, so the NOT SET
            // default is replaced by MASTER or CLONE.
            String replicationRole = "NOT SET";
            if (isMasterRole)
                replicationRole = "MASTER";
            if (!isMasterRole )
                replicationRole = "CLONE";

            // Replication task and listener are both running.
            if (isReplicationTaskStarted && isListenerRunning) {

                // Each entry has two fields whose names are the resource strings for CTGKM6008I
                // and CTGKM6010I. The first field holds the raw message code, the second its
                // localized text, here with the role appended.
                responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_TASK_UP);
                responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_TASK_UP) + " Role set to: " + replicationRole);
                responseArray.add(responseObject);
                responseObject = new OrderedJSONObject();

                // Send back the last successful replication.
                if (lastSuccessfulReplication == null) {
                    // Last replication: None
                    responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_LAST_NONE);
                    // A null last-replication value selects REPLICATION_LAST_NONE; any other text
                    // is appended after the REPLICATION_LAST_COMPLETE message.
                    responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_LAST_NONE));
                } else {
                    responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_LAST_COMPLETE);
                    responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_LAST_COMPLETE) + " " +lastSuccessfulReplication);
                }
                responseArray.add(responseObject);
                responseObject = new OrderedJSONObject();

                // On a master, send back the next scheduled replication.
                if (isMasterRole) {
                    // Only a master reports the next replication. The literal scheduledtimereached
                    // is compared case-insensitively and mapped to REPLICATION_SCHEDULED_REACHED;
                    // any other non-null text is appended to the REPLICATION_NEXT_SCHEDULED
                    // message.
                    if (nextReplication == null) {
                        // Next replication: None
                        responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_NEXT_NONE);
                        responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_NEXT_NONE));
                    } else if (nextReplication.equalsIgnoreCase("scheduledtimereached")){

                        // Next replication: Scheduled time reached
                        responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_SCHEDULED_REACHED);
                        responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_SCHEDULED_REACHED));
                    } else {
                        responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_NEXT_SCHEDULED);
                        responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_NEXT_SCHEDULED) + " " + nextReplication);
                    }
                    responseArray.add(responseObject);
                }

            } else {  // Replication task is down so send the task is not enabled message
                // This branch is taken when either the task or the listener is not running, even
                // if the task itself started; no last or next entries are then sent.
                responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_TASK_DOWN);
                responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_TASK_DOWN));
                responseArray.add(responseObject);
            }

            // The no-config entry is appended last whatever the task state, so a running task with
            // an invalid config still reports its status plus this entry.
            if (!isReplicationConfigFileValid) {
                responseObject = new OrderedJSONObject();
                responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_NO_CONFIG);
                responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_NO_CONFIG));
                responseArray.add(responseObject);
            }

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            e.printStackTrace();
            // Unlike start and stop, the status error response carries the exception's localized
            // message.
            return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);

        // The status endpoint always answers with an array holding between one and four entries.
        return Util.successResponse(responseArray, locale);
    }

    /*
     * Replication - v1/replicate/now --------------------------------------------
     *
     * Runs replication now, either to the targets from the config file or to the
     * supplied hostname and port.
     *
     * params
     * replicationTargetFromConfig = yes or no
     * hostname = string type
     * port = int type
     *
     * Returns a list of responses, one per clone.
     */
    private static final ArrayList<String> NowValidParamNames = new ArrayList<String>();
    static {
        // The only body keys replicationNow accepts; validateRequestParameterNames checks the
        // request body against this list.
        NowValidParamNames.add("replicationTargetFromConfig");
        NowValidParamNames.add("hostname");
        NowValidParamNames.add("port");
    }
    /**
     * These two restriction annotations mark only this endpoint; start, stop and status carry
     * neither.
     */
    @DelModRestricted
    @POST
    @RestrictAdministration()
    @Path("now")
    @Produces({
        MediaType.APPLICATION_JSON
    })
    @SwaggerObject(value = {
        @SwaggerParam(name = "replicationTargetFromConfig", required = false),
        @SwaggerParam(name = "hostname",                    required = false),
        @SwaggerParam(name = "port",                        required = false),
    })
    @SwaggerDescription(tag = "tag.replication")
    public Response replicationNow(OrderedJSONObject reqBody) {

        final String METHOD_NAME = "replicationNow";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        // Two parallel sets are built, one entry per clone in each. The 200 set is returned when
        // any clone returned 0 or 1, and the 500 set only when every clone read failed.
        OrderedJSONObject responseObjectFor200 = new OrderedJSONObject();
        OrderedJSONObject responseObjectFor500 = new OrderedJSONObject();

        JSONArray responseArrayFor200 = new JSONArray();
        JSONArray responseArrayFor500 = new JSONArray();

        int cloneCount = 0; // Incremented for each clone result read.
        String replicationTargetFromConfig = null;
        String hostname = null;
        Integer port = null;
        // Starts true and is cleared only on a master whose hostname and port are both set or both
        // unset; replicate is called only when it is false.
        boolean isHostPortInValid = true;

        // Built before any result is read, so its count part is 0 for every early return; it is
        // rebuilt after the loop. Example: a Range header items=0-9 gives items=0-9/0.
        String headerValue = servletRequest.getHeader("Range")+"/"+ String.valueOf(cloneCount);
        boolean InternalServerError500 = true; // True if no return code is zero or 1

        // Authenticate user
        try {
            verifyUserAuthentication();
        } catch(AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // Parse and validate all parameters
        try {       
            // Rejects any body key not in NowValidParamNames; its KLMException becomes a 400 in
            // the catch below, like every other parameter error here.
            validateRequestParameterNames(reqBody, NowValidParamNames);

            // Get replicationTargetFromConfig parameter 
            replicationTargetFromConfig = getParameterStringNonBlank(reqBody, "replicationTargetFromConfig");
            debug.trace("server", CLASS_NAME, METHOD_NAME, "get replicationTargetFromConfig parameter");

            // If replication target parameter is set to yes use the config file values else use supplied host / port values
            if(replicationTargetFromConfig == null || !replicationTargetFromConfig.equals("yes")) {

                // Get hostname parameter
                debug.trace("server", CLASS_NAME, METHOD_NAME, "get hostname parameter");
                // Any replicationTargetFromConfig other than exactly yes (case-sensitive),
                // including an absent one, routes here, and both values are fetched with the
                // Required getters. With yes, both stay null and replicate later receives nulls.
                hostname = getParameterStringRequiredNonBlank(reqBody, "hostname");
                // Get port parameter
                debug.trace("server", CLASS_NAME, METHOD_NAME, "get port parameter");
                port = getParameterIntRequired(reqBody, "port");
            }

            // Ensure the config file is valid
            if (rcv.existsConfigFile() && rcv.validateConfigFileValues()) {
                // Config validity and master role are checked only after parameter parsing has
                // succeeded, so a malformed body gets a 400 even when the config is invalid.
                isReplicationConfigFileValid = true;

                debug.trace("server", CLASS_NAME, METHOD_NAME, "config file OK");

                // isMaster is consulted only for a valid config. On a clone the host and port
                // pairing is not checked, and isHostPortInValid stays true.
                if (rcv.isMaster()) {
                    isReplicationConfigFileMaster = true;

                    debug.trace("server", CLASS_NAME, METHOD_NAME, "Master server");

                    // Ensure that both hostname and port were provided or both were missing
                    // If no params then go to config. If only hostname or port is given return error message.
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "validate hostname and port both coded");
                    // Worked cases: hostname h with port 5696, or both null, pass and clear
                    // isHostPortInValid. Hostname h with a null port throws
                    // REPLICATION_MISSING_PARM with h and null, which the catch returns as a 400.
                    if ( ( (hostname == null) && (port != null) ) || ( (hostname != null) && (port == null) ) ) {
                        isHostPortInValid = true;
                        throw new KLMException(REPLICATION_MISSING_PARM, new Object[]{hostname, port});
                    }else{
                        isHostPortInValid = false;
                    }
                } else {
                    isReplicationConfigFileMaster = false;
                }
            } else {
                isReplicationConfigFileValid = false;
            }
        } catch(KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            // Every KLMException from parsing or the pairing check yields a 400 with its localized
            // message; none of these paths reach the service.
            return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
        }



        // If the config file is not valid, return response that the config file is wrong.
        // If the config file is not a master, return a response that it is not a master.
        // Else, call the services to do the replication
        //
        try{

            /*
             *  Return results if valid or return based on validation and if master or clone.
             */
            if (!isReplicationConfigFileValid) { // invalid config file
                // Invalid config, clone role and a runnable master are mutually exclusive here.
                // The first two add one entry and fall through to the final return, where
                // cloneCount 0 selects the 200 set.
                responseObjectFor200.put("code", REPLICATION_NO_CONFIG);
                responseObjectFor200.put("status", resource.getString(REPLICATION_NO_CONFIG));
                responseArrayFor200.add(responseObjectFor200);
            } else if ( (isReplicationConfigFileValid) && (!isReplicationConfigFileMaster) ) { //  if replication configuration file is a clone
                                                                                               //  and not a master return an error message
                responseObjectFor200.put("code", REPLICATION_NOT_MASTER);
                responseObjectFor200.put("status", resource.getString(REPLICATION_NOT_MASTER));
                responseArrayFor200.add(responseObjectFor200);
            } else {
                if (!isHostPortInValid) { // if the hostname and port are not coded, then call the replicate
                                          // services with config file settings else use provided parameters.
                    /*
                    * Run replication and capture individual results
                    */
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "Call replication.");
                    // The service receives the possibly null hostname and port. The list it
                    // returns is handled below as null, empty, a single return code, or repeated
                    // host, port and rc triplets.
                    ArrayList resultArray = replicationService.replicate(userSession, hostname, port);

                    debug.trace("server", CLASS_NAME, METHOD_NAME, "Back from replication.");

                    String host = null;
                    Integer portnum = null;
                    Integer rc = null;

                    debug.trace("server", CLASS_NAME, METHOD_NAME,"Read through results.");
                    if (resultArray == null) {

                        // resultArray is NULL, no valid clone details found
                        debug.trace("server", CLASS_NAME, METHOD_NAME,"resultArray is NULL, no valid clone details found");
                        // A null list is reported with the literal code -6 and the
                        // REPLICATION_CONNECTION_ERROR text. This and the following early returns
                        // reuse headerValue with count 0.
                        responseObjectFor200.put("code", "-6");
                        responseObjectFor200.put("status", resource.getString(REPLICATION_CONNECTION_ERROR));
                        responseArrayFor200.add(responseObjectFor200);
                        return Util.successGUIResponse(responseArrayFor200.toString(),locale,headerValue);

                    } else if (resultArray.size() == 0) {

                        // resultArray size is 0, no valid clone details found
                        debug.trace("server", CLASS_NAME, METHOD_NAME,"resultArray size is 0, no valid clone details found");

                        // An empty list is reported with the literal code -7 and the
                        // REPLICATION_NO_CLONE_DETAILS text.
                        responseObjectFor200.put("code", "-7");
                        responseObjectFor200.put("status", resource.getString(REPLICATION_NO_CLONE_DETAILS));
                        responseArrayFor200.add(responseObjectFor200);
                        return Util.successGUIResponse(responseArrayFor200.toString(),locale,headerValue);

                    // A single element result holds only a return code.
                    } else if ( resultArray.size() == 1 ) {

                        // The single element is cast to int. A value of 2 gives NOT_REQUIRED, and
                        // any other nonzero value gives CTGKM2237E. A value of 0 goes to
                        // buildResponseObjectFor200 with no host and port, which yields
                        // CTGKM2236I.
                        if ( (int) resultArray.get(0) == 2 ) {
                            responseObjectFor200.put("code", REPLICATION_NOT_REQUIRED);
                            responseObjectFor200.put("status", resource.getString(REPLICATION_NOT_REQUIRED));
                            responseArrayFor200.add(responseObjectFor200);
                            return Util.successGUIResponse(responseArrayFor200.toString(),locale,headerValue);

                        }
                        else if ( (int) resultArray.get(0) != 0 ) {
                            responseObjectFor200.put("code", "CTGKM2237E");
                            responseObjectFor200.put("status",  resource.getString("CTGKM2237E"));
                            responseArrayFor200.add(responseObjectFor200);
                            return Util.successGUIResponse(responseArrayFor200.toString(),locale,headerValue);
                        }
                        responseArrayFor200.add(buildResponseObjectFor200(null, 0, 0));
                        return Util.successGUIResponse(responseArrayFor200.toString(),locale,headerValue);
                    }

                   /*
                    * Build the 200 and 500 responses from the results,
                    * read in sets of 3 (host, port, rc) per clone.
                    */
                    for (int i = 0;  i < resultArray.size(); i = i + 3) {
                         // Each pass consumes three elements, so a list of six yields two clones
                         // and cloneCount 2.
                         cloneCount++; 

                         debug.trace("server", CLASS_NAME, METHOD_NAME, "Counter = " + i);

                         // Example: h1, 5696, -2, h2, 5696, 1 gives cloneCount 2, and the second
                         // rc clears InternalServerError500. The 200 set is then returned, with
                         // CONNECTION_ERROR h1:5696 and NOT_REQUIRED h2:5696.
                         host = (String) resultArray.get(i);
                         debug.trace("server", CLASS_NAME, METHOD_NAME, "hostname = " + host);
                         // Port and rc are unboxed through int casts. The same host, port and rc
                         // feed both builders, so the two sets stay index-aligned.
                         portnum = (int) resultArray.get(i+1);
                         debug.trace("server", CLASS_NAME, METHOD_NAME, "Port = " + portnum);
                         rc = (int) resultArray.get(i+2);
                         debug.trace("server", CLASS_NAME, METHOD_NAME, "rc = " + rc);

                        // Set InternalServerError500 to false if there is a single successful transaction.
                       if ( InternalServerError500 && ( (rc == 0) || (rc == 1) ) ) {
                           // Once false it stays false; later failing clones do not set it back.
                           InternalServerError500 = false;
                       }

                         // Both entries are built for every clone, although only one of the two
                         // sets is eventually returned.
                         responseObjectFor200 = buildResponseObjectFor200(host, portnum, rc);
                         responseArrayFor200.add(responseObjectFor200);
                         responseObjectFor500 = buildResponseObjectFor500(host, portnum, rc);
                         responseArrayFor500.add(responseObjectFor500);
                     }
                 }
            }

        } catch(KLMException e){
            // Catches a KLMException thrown by replicate or by either builder during the loop.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();


            // For CTGKM3366E one message is returned in the code and status strings
            // to the GUI.
            if (e.getMessageID().equals("CTGKM3366E")) {
                // Only CTGKM3366E is reported as an entry carrying the exception's own ID and
                // localized message. Any other KLMException is returned as a 500 error with its
                // localized message.
                responseObjectFor200.put("code", e.getMessageID());
                // This path answers through successResponse with the array and locale only,
                // without the Range-based header value used by the other outcomes of this method.
                responseObjectFor200.put("status", e.getMessage(locale));
                responseArrayFor200.add(responseObjectFor200);
                return Util.successResponse(responseArrayFor200, locale);
            } else {
                return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
            }
        }

        // Rebuilt so that the count part reflects how many clones were read. For example, Range
        // items=0-9 with two clones gives items=0-9/2.
        headerValue = servletRequest.getHeader("Range")+"/"+ String.valueOf(cloneCount);

        if (InternalServerError500 && cloneCount > 0) {
            // No clone succeeded: return the 500 response set.
            return Util.successGUIResponse(responseArrayFor500.toString(),locale,headerValue);
        } else {
            // At least one clone succeeded, or none was tried (no valid config, or a clone): return
            // the 200 response set.
            return Util.successGUIResponse(responseArrayFor200.toString(),locale,headerValue);
        }
    }

    /*
    * buildResponseObjectFor200
    */
    private OrderedJSONObject buildResponseObjectFor200(final String host, final int port, final int rc) throws KLMException {

        // Maps one clone return code to a code and status pair. When host is non-null and port is
        // positive, the status gets host:port appended; otherwise a hostless message is used. For
        // 0, -1, -5 and unknown codes, the hostless case also switches the code to CTGKM2236I or
        // CTGKM2237E.
        final String METHOD_NAME = "buildResponseObjectFor200";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        debug.trace("server", CLASS_NAME, METHOD_NAME, "rc = " + rc);

        OrderedJSONObject responseObject = new OrderedJSONObject();

        // Example: rc 0 with host h and port 5696 gives REPLICATION_SUCCESSFUL with status text
        // followed by h:5696; rc 0 with port 0 gives CTGKM2236I.
        if (rc == 0) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_SUCCESSFUL);
                responseObject.put("status", resource.getString(REPLICATION_SUCCESSFUL) + " " + host + ":" + port);
            } else { // Missing host and or port returns different return code and message.
                responseObject.put("code", "CTGKM2236I");
                responseObject.put("status", resource.getString("CTGKM2236I"));
            }
        } else if (rc == 1) {
            if ((host != null) && (port > 0)) {
                // rc 1 keeps REPLICATION_NOT_REQUIRED in both cases; only the host:port suffix
                // depends on the host and port check.
                responseObject.put("code", REPLICATION_NOT_REQUIRED);
                responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_NOT_REQUIRED);
                responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED));
            }
        } else if ((rc == -1) || (rc == -5)) {
            if ((host != null) && (port > 0)) {
                // -1 and -5 share the failure mapping, and any rc outside 1, 0 and -1 to -5 falls
                // to the final else, where it is reported the same way.
                responseObject.put("code", REPLICATION_FAILED);
                responseObject.put("status", resource.getString(REPLICATION_FAILED) + " " + host + ":" + port);
            } else {
                responseObject.put("code", "CTGKM2237E");
                responseObject.put("status", resource.getString("CTGKM2237E"));
            }
        } else if (rc == -2) {
            if ((host != null) && (port > 0)) {
                // For -2, -3 and -4 the code is the same with or without host and port; only the
                // status suffix differs.
                responseObject.put("code", REPLICATION_CONNECTION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_CONNECTION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR));
            }
        } else if (rc == -3) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_VALIDATION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_VALIDATION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR));
            }
        } else if (rc == -4) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_TIMEOUT);
                responseObject.put("status", resource.getString(REPLICATION_TIMEOUT) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_TIMEOUT);
                responseObject.put("status", resource.getString(REPLICATION_TIMEOUT));
            }
        } else {
            if ((host != null) && (port > 0)) {
                // An unknown code such as 7 is treated like -1: REPLICATION_FAILED with host:port,
                // or CTGKM2237E without a usable host or port.
                responseObject.put("code", REPLICATION_FAILED);
                responseObject.put("status", resource.getString(REPLICATION_FAILED) + " " + host + ":" + port);
            } else { // Missing host and or port returns different return code and message.
                responseObject.put("code", "CTGKM2237E");
                responseObject.put("status", resource.getString("CTGKM2237E"));
            }
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return responseObject;

    }

    /*
    * buildResponseObjectFor500
    */
    private OrderedJSONObject buildResponseObjectFor500(final String host, final int port, final int rc) throws KLMException {

        // Uses the same mapping as buildResponseObjectFor200 for 0, 1, -1, -5 and unknown codes;
        // its entries form the set returned when no clone returned 0 or 1.
        final String METHOD_NAME = "buildResponseObjectFor500";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        debug.trace("server", CLASS_NAME, METHOD_NAME, "rc = " + rc);

        OrderedJSONObject responseObject = new OrderedJSONObject();

        // rc 0 and 1 are built here too, but a set containing either is not the one returned,
        // because those codes clear InternalServerError500 in replicationNow.
        if (rc == 0) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_SUCCESSFUL);
                responseObject.put("status", resource.getString(REPLICATION_SUCCESSFUL) + " " + host + ":" + port);
            } else { // Missing host and or port returns different return code and message.
                responseObject.put("code", "CTGKM2236I");
                responseObject.put("status", resource.getString("CTGKM2236I"));
            }
        } else if (rc == 1) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_NOT_REQUIRED);
                responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_NOT_REQUIRED);
                responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED));
            }
        } else if ((rc == -1) || (rc == -5)) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_FAILED);
                responseObject.put("status", resource.getString(REPLICATION_FAILED) + " " + host + ":" + port);
            } else {
                responseObject.put("code", "CTGKM2237E");
                responseObject.put("status", resource.getString("CTGKM2237E"));
            }
        } else if (rc == -2) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_CONNECTION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_CONNECTION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR) + " " + host + ":" + port);
            }
        } else if (rc == -3) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_VALIDATION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_VALIDATION_ERROR);
                responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR) + " " + host + ":" + port);
            }
        } else if (rc == -4) {
            if ((host != null) && (port > 0)) {
                responseObject.put("code", REPLICATION_TIMEOUT);
                responseObject.put("status", resource.getString(REPLICATION_TIMEOUT) + " " + host + ":" + port);
            } else {
                responseObject.put("code", REPLICATION_TIMEOUT);
                responseObject.put("status", resource.getString(REPLICATION_TIMEOUT) + " " + host + ":" + port);
            }
        } else {
            if ((host != null) && (port > 0)) {
                // Example: rc -5 for host h and port 5696 gives REPLICATION_FAILED followed by
                // h:5696; with a null host it gives CTGKM2237E.
                responseObject.put("code", REPLICATION_FAILED);
                responseObject.put("status", resource.getString(REPLICATION_FAILED) + " " + host + ":" + port);
            } else { // Missing host and or port returns different return code and message.
                responseObject.put("code", "CTGKM2237E");
                responseObject.put("status", resource.getString("CTGKM2237E"));
            }
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return responseObject;

    }

}
