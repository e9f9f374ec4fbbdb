/*
 * Exposes REST endpoints under v1/ckms/nodes for listing, creating, updating, deleting and
 * inspecting the nodes of a multi-master cluster. Every endpoint first calls
 * verifyUserAuthentication and returns that exception's response when it fails; only after that
 * does it read userSession and call NodeService or MultiMasterService. Request fields are checked
 * by the inherited getParameter helpers before a KMTMultiMasterInstance is built and handed to the
 * service. Results are built as OrderedJSONObject or JSONArray and wrapped by Util. Some endpoints
 * report failures as HTTP 200 bodies with a code field instead of error statuses.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance.HADR_TYPE;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.InfoService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/nodes")
public class NodeResource extends AbstractMultimasterResource {
    /**
     * Computed per instance from the runtime class, so a subclass would log under its own name.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();
    OrderedJSONObject error;
    NodeService nodeService;
    MultiMasterService multiMasterService;
    private AuthorizationService authService;
    private InfoService infoService;

    private PropertyResource labels;

    /**
     * JSON keys of each per-node status object that updateOrderedJSONObject fills; the order of
     * the put calls there, not the order here, sets key order in the output.
     */
    private final String NODE_TYPE = "nodeType";
    private final String NODE_IP = "nodeIP";
    private final String IPP_PORT_STATUS = "ippPortStatus";
    private final String KMIP_PORT_STATUS = "kmipPortStatus";
    private final String AGENT_PORT_STATUS = "agentPortStatus";
    private final String SSL_PORT_STATUS = "sslPortStatus";
    private final String HTTP_PORT_STATUS = "httpPortStatus";
    private final String DB_PORT_STATUS = "dbPortStatus";
    private final String ADMIN_PORT_STATUS = "adminPortStatus";
    private final String ACTING_PRIMARY = "actingPrimary";
    private final String SYNC_STATUS = "syncStatus";
    private final String LAST_UPDATE_TIMESTAMP = "lastUpdateTimeStamp";

    /**
     * Message key looked up through resource for every status field that has no live value because
     * no details-status record exists for a node.
     */
    private final String NOT_APPLICABLE = "CTGKM3227W";

    /**
     * Keys that createNode and updateNode both accept; validateRequestParameterNames checks each
     * request body against this one list, so a key added for one operation is also accepted by the
     * other.
     */
    private static final ArrayList<String> CreateValidParamNames = new ArrayList<String>();
    static {
        CreateValidParamNames.add("instanceId");
        CreateValidParamNames.add("clusterName");
        CreateValidParamNames.add("name");
        CreateValidParamNames.add("ipHostname");
        CreateValidParamNames.add("tcpPort");
        CreateValidParamNames.add("httpPort");
        CreateValidParamNames.add("adminPort");
        CreateValidParamNames.add("sslPort");
        CreateValidParamNames.add("kmipPort");
        CreateValidParamNames.add("dbPort");
        CreateValidParamNames.add("hadrPort");
        CreateValidParamNames.add("agentPort");
        CreateValidParamNames.add("hadrType");
        CreateValidParamNames.add("instanceType");
        CreateValidParamNames.add("dbName");
        CreateValidParamNames.add("dbUsername");
        CreateValidParamNames.add("dbPassword");
        CreateValidParamNames.add("sklmUsername");
        CreateValidParamNames.add("sklmPassword");
        CreateValidParamNames.add("wasUsername");
        CreateValidParamNames.add("wasPassword");
        CreateValidParamNames.add("agentKeystorePassword");
        CreateValidParamNames.add("standbyPriorityIndex");
        CreateValidParamNames.add("actingPrimary");
        CreateValidParamNames.add("isFaulty");
        CreateValidParamNames.add("isServerRestartRequired");
        CreateValidParamNames.add("ownerEmailAddress1");
        CreateValidParamNames.add("ownerEmailAddress2");

    }

    /**
     * Services are fetched from ServiceFactory once per resource instance; the super call must run
     * first because it sets up the session, locale and request state that the endpoints read.
     */
    public NodeResource(@Context HttpHeaders headers, @Context ServletContext servletCtx, @Context HttpServletRequest servletReq)
            throws KLMException {
        super(headers, servletCtx, servletReq);
        this.nodeService = ServiceFactory.getNodeService();
        this.multiMasterService = ServiceFactory.getMultiMasterService();
        authService = ServiceFactory.getAuthorizationService();
        this.labels = new PropertyResource();
        this.infoService = ServiceFactory.getInfoService();
    }

    /**
     * Looks up a single node by instance id and returns an array whose first element is a status
     * message carrying the match count, followed by the node's JSON only when one was found.
     */
    @GET
    @RestrictInContainer
    @Path("getNodeForInstance/{instanceId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getNodeForInstance(@PathParam("instanceId") String instanceId) {
        final String METHOD_NAME = "getNodeForInstance";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        JSONArray arrObj = new JSONArray();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            KMTMultiMasterInstance node = nodeService.getNodeForInstance(userSession, instanceId);
            // The count is 0 or 1, so the array has one element when no node matches and two when
            // one does.
            int numEntries = (node == null) ? 0 : 1;
            OrderedJSONObject result = new OrderedJSONObject();
            // The count is formatted as a string argument, for example "1", into the CTGKM2952I
            // message.
            result.put("status", resource.getFormattedString("CTGKM2952I", new Object[] { Integer.toString(numEntries) }));
            arrObj.add(result);

            if (node != null) {
                OrderedJSONObject nodeItem = MultimasterUtil.getJSONMuliMasterInstance(node);
                arrObj.add(nodeItem);
            }

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(arrObj, this.locale);
    }

    /**
     * This function will return the list of nodes associated with the cluster
     */
    @SuppressWarnings("unchecked")
    @GET
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.multiMaster")
    public Response listNodes() {
        final String METHOD_NAME = "listNodes";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        JSONArray arrObj = new JSONArray();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            // The status element always comes first, so a cluster of 3 nodes yields an array of 4
            // objects, and an empty cluster yields just the status object.
            Collection<KMTMultiMasterInstance> nodeSet = nodeService.listNodes(userSession);
            OrderedJSONObject result = new OrderedJSONObject();
            result.put("status", resource.getFormattedString("CTGKM2952I", new Object[] { Integer.toString(nodeSet.size()) }));
            arrObj.add(result);
            for (KMTMultiMasterInstance node : nodeSet) {
                OrderedJSONObject nodeItem = MultimasterUtil.getJSONMuliMasterInstance(node);
                arrObj.add(nodeItem);
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(arrObj, this.locale);
    }

    /**
     * This function will return the host names of the nodes associated with the cluster
     */
    @SuppressWarnings("unchecked")
    @GET
    @RestrictInContainer
    @Path("listNodeNames")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listNodeNames() {
        // Builds a bare name/label list for UI pickers with no leading status element; the total
        // count travels in the response header instead.
        final String METHOD_NAME = "listNodeNames()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        JSONArray arrObj = new JSONArray();
        String headerValue = "";
        int masterCount = 0;

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            Collection<KMTMultiMasterInstance> nodeSet = nodeService.listNodes(userSession);
            // The size is taken before the loop so that a failure while building items still
            // cannot change the reported total.
            masterCount = nodeSet.size();
            for (KMTMultiMasterInstance node : nodeSet) {
                OrderedJSONObject nodeItem = new OrderedJSONObject();
                // Both name and label carry the host name, so selecting an entry gives back the
                // same value that is shown.
                nodeItem.put("name", node.getIpHostname());
                nodeItem.put("label", node.getIpHostname());

                arrObj.add(nodeItem);
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }
        // The header value echoes the request's Range header, then a slash, then the node count; a
        // Range of "items=0-9" with 3 nodes gives "items=0-9/3".
        headerValue = servletRequest.getHeader("Range") + "/" + masterCount;
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successGUIResponse(arrObj.toString(), this.locale, headerValue);
    }

    /**
     * Same output shape as listNodes, but each node's passwords are passed through
     * MultimasterUtil.reencryptInstancePasswords before being converted to JSON.
     */
    @SuppressWarnings("unchecked")
    @GET
    @RestrictInContainer
    @Path("reencrypted")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listNodesWithPasswordsReencrypted() {
        // Logs under the listNodes method name, so trace entries from this endpoint cannot be told
        // apart from listNodes by name alone.
        final String METHOD_NAME = "listNodes";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        JSONArray arrObj = new JSONArray();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            Collection<KMTMultiMasterInstance> nodeSet = nodeService.listNodes(userSession);
            OrderedJSONObject result = new OrderedJSONObject();
            result.put("status", resource.getFormattedString("CTGKM2952I", new Object[] { Integer.toString(nodeSet.size()) }));
            arrObj.add(result);
            for (KMTMultiMasterInstance node : nodeSet) {
                // The re-encryption acts on the node object just before serialization, so
                // getJSONMuliMasterInstance sees the re-encrypted values.
                MultimasterUtil.reencryptInstancePasswords(node);
                OrderedJSONObject nodeItem = MultimasterUtil.getJSONMuliMasterInstance(node);
                arrObj.add(nodeItem);
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(arrObj, this.locale);
    }

    /**
     * This function will create a new node and add to the cluster
     * 
     * @param reqBody
     */
    @SuppressWarnings("unchecked")
    public Response createNode(OrderedJSONObject reqBody) {
        // Validation and persistence are split into two try blocks: any KLMException in the first
        // becomes a 400 response, and any in the second becomes a 500 response, so a caller can
        // tell bad input apart from a service failure.
        final String METHOD_NAME = "createNode";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }

        String instanceId, name, ipHostname, dbName, dbUsername, dbPassword, sklmUsername, sklmPassword, wasUsername, wasPassword, agentKeystorePassword, ownerEmailAddress1, ownerEmailAddress2;
        // instanceType starts at -1 only to give it a value; getParameterIntRequired always
        // replaces it before it is used.
        Integer tcpPort, httpPort, adminPort, sslPort, kmipPort, dbPort, hadrPort, agentPort, hadrType, instanceType = -1, standbyPriorityIndex, actingPrimary, isFaulty, isServerRestartRequired;

        try {
            // Rejects bodies with unexpected keys before any field is read, so a misspelled key
            // fails the request instead of being silently ignored.
            validateRequestParameterNames(reqBody, CreateValidParamNames);
            // instanceId is capped at 64 characters, while the other required strings are capped
            // at 255.
            instanceId = getParameterStringRequiredNonBlankWithinSize(reqBody, "instanceId", 64);
            name = getParameterStringRequiredNonBlankWithinSize(reqBody, "name", 255);
            ipHostname = getParameterStringRequiredNonBlankWithinSize(reqBody, "ipHostname", 255);

            tcpPort = getParameterIntRequired(reqBody, "tcpPort");
            MultimasterUtil.validatePort(tcpPort, "tcpPort");

            httpPort = getParameterIntRequired(reqBody, "httpPort");
            MultimasterUtil.validatePort(httpPort, "httpPort");

            adminPort = getParameterIntRequired(reqBody, "adminPort");
            MultimasterUtil.validatePort(adminPort, "adminPort");

            sslPort = getParameterIntRequired(reqBody, "sslPort");
            MultimasterUtil.validatePort(sslPort, "sslPort");

            kmipPort = getParameterIntRequired(reqBody, "kmipPort");
            MultimasterUtil.validatePort(kmipPort, "kmipPort");

            dbPort = getParameterIntRequired(reqBody, "dbPort");
            MultimasterUtil.validatePort(dbPort, "dbPort");

            // hadrPort is optional; it is range-checked only when present, and a missing value
            // gets a default later when the instance is built.
            hadrPort = getParameterInt(reqBody, "hadrPort");
            if (hadrPort != null) {
                MultimasterUtil.validatePort(hadrPort, "hadrPort");
            }

            agentPort = getParameterIntRequired(reqBody, "agentPort");
            MultimasterUtil.validatePort(agentPort, "agentPort");

            // An absent hadrType defaults to the ordinal of HADR_TYPE.LOCAL, so a body with no
            // hadrType creates a LOCAL node.
            hadrType = getParameterInt(reqBody, "hadrType");
            if (hadrType != null) {
                MultimasterUtil.validateHADRTypes(hadrType, "hadrType");
            } else {
                hadrType = HADR_TYPE.LOCAL.ordinal();
            }

            instanceType = getParameterIntRequired(reqBody, "instanceType");
            MultimasterUtil.validateInstanceTypes(instanceType, "instanceType");

            dbName = getParameterStringRequiredNonBlankWithinSize(reqBody, "dbName", 255);
            dbUsername = getParameterStringRequiredNonBlankWithinSize(reqBody, "dbUsername", 255);
            dbPassword = getParameterStringRequiredNonBlankWithinSize(reqBody, "dbPassword", 255);

            sklmUsername = getParameterStringRequiredNonBlankWithinSize(reqBody, "sklmUsername", 255);
            sklmPassword = getParameterStringRequiredNonBlankWithinSize(reqBody, "sklmPassword", 255);
            wasUsername = getParameterStringRequiredNonBlankWithinSize(reqBody, "wasUsername", 255);
            wasPassword = getParameterStringRequiredNonBlankWithinSize(reqBody, "wasPassword", 255);

            agentKeystorePassword = getParameterStringRequiredNonBlankWithinSize(reqBody, "agentKeystorePassword", 255);

            // standbyPriorityIndex is optional and is validated only when given; a value of -1
            // that passes validation is still not stored, as the build step below shows.
            standbyPriorityIndex = getParameterInt(reqBody, "standbyPriorityIndex");
            if (standbyPriorityIndex != null) {
                MultimasterUtil.validateStandbyPriorityIndex(standbyPriorityIndex, "standbyPriorityIndex");
            }

            // The three flags are required integers that must pass validateBinaryValue; each is
            // later turned into a boolean that is true only for 1.
            actingPrimary = getParameterIntRequired(reqBody, "actingPrimary");
            MultimasterUtil.validateBinaryValue(actingPrimary, "actingPrimary");

            isFaulty = getParameterIntRequired(reqBody, "isFaulty");
            MultimasterUtil.validateBinaryValue(isFaulty, "isFaulty");

            isServerRestartRequired = getParameterIntRequired(reqBody, "isServerRestartRequired");
            MultimasterUtil.validateBinaryValue(isServerRestartRequired, "isServerRestartRequired");

            // The owner addresses are optional; a null result leaves the matching field unset on
            // the instance.
            ownerEmailAddress1 = getParameterStringNonBlank(reqBody, "ownerEmailAddress1");
            ownerEmailAddress2 = getParameterStringNonBlank(reqBody, "ownerEmailAddress2");
        } catch (KLMException e) {
            // Any failed check, including an unknown key, ends the request here with 400 before
            // anything is created.
            return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), Util.errorMessage(e, this.locale),
                    this.locale);
        }

        try {
            KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();
            nodeInstance.setInstanceId(instanceId);
            nodeInstance.setName(name);
            nodeInstance.setIpHostname(ipHostname);
            nodeInstance.setTcpPort(tcpPort);
            nodeInstance.setHttpPort(httpPort);
            nodeInstance.setAdminPort(adminPort);
            nodeInstance.setSslPort(sslPort);
            nodeInstance.setKmipPort(kmipPort);
            nodeInstance.setDbPort(dbPort);

            // Falls back to the fixed port number 60028 when the request carried no hadrPort.
            if (hadrPort == null)
                hadrPort = 60028;
            nodeInstance.setHadrPort(hadrPort);

            // Falls back to MultiMasterServiceSpi.DEFAULT_AGENT_PORT when agentPort is null.
            if (agentPort == null)
                agentPort = MultiMasterServiceSpi.DEFAULT_AGENT_PORT;
            nodeInstance.setAgentPort(agentPort);

            nodeInstance.setHadrType(hadrType);
            nodeInstance.setInstanceType(instanceType);
            nodeInstance.setDbName(dbName);
            nodeInstance.setDbUserName(dbUsername);
            nodeInstance.setDbPassword(dbPassword);
            nodeInstance.setSklmUserName(sklmUsername);
            nodeInstance.setSklmPassword(sklmPassword);
            nodeInstance.setAgentKeyStorePassword(agentKeystorePassword);
            nodeInstance.setWasUserName(wasUsername);
            nodeInstance.setWasPassword(wasPassword);
            nodeInstance.setSklmPassword(sklmPassword);

            // -1 is skipped so the instance keeps whatever standby priority it starts with; for
            // example 2 is stored, but -1 is not.
            if (standbyPriorityIndex != null && standbyPriorityIndex != -1) {
                nodeInstance.setStandbyPriorityIndex(standbyPriorityIndex);
            }

            // A value of 1 maps to true and any other value maps to false, so 0 gives false.
            if (actingPrimary != null) {
                nodeInstance.setActingPrimary(actingPrimary == 1 ? true : false);
            }
            if (isFaulty != null) {
                nodeInstance.setIsFaulty(isFaulty == 1 ? true : false);
            }
            if (isServerRestartRequired != null) {
                nodeInstance.setIsServerRestartRequired(isServerRestartRequired == 1 ? true : false);
            }

            if (ownerEmailAddress1 != null)
                nodeInstance.setOwnerEmailAddress1(ownerEmailAddress1);
            if (ownerEmailAddress2 != null)
                nodeInstance.setOwnerEmailAddress2(ownerEmailAddress2);

            // The returned instance is assigned back but not used further; the success body is a
            // fixed code "0" plus the CTGKM6026I message.
            nodeInstance = nodeService.createNode(this.userSession, nodeInstance);
            obj.put("code", "0");
            obj.put("status", this.resource.getString("CTGKM6026I"));
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }
        return Util.successResponse(obj, this.locale);
    }

    /**
     * Partial update: only instanceId is required, and every other field is set on the instance
     * only when present, so the service receives a sparse object that identifies the node by
     * instanceId.
     */
    @SuppressWarnings("unchecked")
    @POST
    @Path("updateNode")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    public Response updateNode(OrderedJSONObject reqBody) {
        final String METHOD_NAME = "updateNode";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }

        String instanceId, name, ipHostname, dbName, dbUsername, dbPassword, sklmUsername, sklmPassword, wasUsername, wasPassword, agentKeystorePassword, ownerEmailAddress1, ownerEmailAddress2;
        Integer tcpPort, httpPort, adminPort, sslPort, kmipPort, dbPort, hadrPort, agentPort, hadrType, instanceType = -1, standbyPriorityIndex, actingPrimary, isFaulty, isServerRestartRequired;

        try {
            // Uses the create list of accepted keys, so the same names are valid here even though
            // none besides instanceId are required.
            validateRequestParameterNames(reqBody, CreateValidParamNames);

            instanceId = getParameterStringRequiredNonBlankWithinSize(reqBody, "instanceId", 64);
            name = getParameterStringNonBlank(reqBody, "name");
            ipHostname = getParameterStringNonBlank(reqBody, "ipHostname");
            // validate ipHostname
            if (ipHostname != null && !isValidIpHostName(ipHostname)) {
                // A host name that fails isValidIpHostName is reported as CTGKM0630E and becomes a
                // 400 in the catch below.
                throw new KLMException("CTGKM0630E", new Object[] { "ipHostname", ipHostname });
            }

            tcpPort = getParameterInt(reqBody, "tcpPort");
            if (tcpPort != null) {
                MultimasterUtil.validatePort(tcpPort, "tcpPort");
            }

            httpPort = getParameterInt(reqBody, "httpPort");
            if (httpPort != null) {
                MultimasterUtil.validatePort(httpPort, "httpPort");
            }

            adminPort = getParameterInt(reqBody, "adminPort");
            if (adminPort != null) {
                MultimasterUtil.validatePort(adminPort, "adminPort");
            }

            sslPort = getParameterInt(reqBody, "sslPort");
            if (sslPort != null) {
                MultimasterUtil.validatePort(sslPort, "sslPort");
            }

            kmipPort = getParameterInt(reqBody, "kmipPort");
            if (kmipPort != null) {
                MultimasterUtil.validatePort(kmipPort, "kmipPort");
            }

            dbPort = getParameterInt(reqBody, "dbPort");
            if (dbPort != null) {
                MultimasterUtil.validatePort(dbPort, "dbPort");
            }

            // Unlike the other ports, hadrPort is read through getParameterIntPositiveNonZero
            // before the range check.
            hadrPort = getParameterIntPositiveNonZero(reqBody, "hadrPort");
            if (hadrPort != null) {
                MultimasterUtil.validatePort(hadrPort, "hadrPort");
            }

            agentPort = getParameterInt(reqBody, "agentPort");
            if (agentPort != null) {
                MultimasterUtil.validatePort(agentPort, "agentPort");
            }

            hadrType = getParameterInt(reqBody, "hadrType");
            if (hadrType != null) {
                MultimasterUtil.validateHADRTypes(hadrType, "hadrType");
            }

            instanceType = getParameterInt(reqBody, "instanceType");
            if (instanceType != null) {
                MultimasterUtil.validateInstanceTypes(instanceType, "instanceType");
            }

            dbName = getParameterStringNonBlank(reqBody, "dbName");
            dbUsername = getParameterStringNonBlank(reqBody, "dbUsername");
            dbPassword = getParameterStringNonBlank(reqBody, "dbPassword");

            sklmUsername = getParameterStringNonBlank(reqBody, "sklmUsername");
            sklmPassword = getParameterStringNonBlank(reqBody, "sklmPassword");
            wasUsername = getParameterStringNonBlank(reqBody, "wasUsername");
            wasPassword = getParameterStringNonBlank(reqBody, "wasPassword");

            agentKeystorePassword = getParameterStringNonBlank(reqBody, "agentKeystorePassword");

            // Values are validated only when given; -1 is again left unset when the instance is
            // built.
            standbyPriorityIndex = getParameterInt(reqBody, "standbyPriorityIndex");
            if (standbyPriorityIndex != null) {
                MultimasterUtil.validateStandbyPriorityIndex(standbyPriorityIndex, "standbyPriorityIndex");
            }

            actingPrimary = getParameterInt(reqBody, "actingPrimary");
            if (actingPrimary != null) {
                MultimasterUtil.validateBinaryValue(actingPrimary, "actingPrimary");
            }

            isFaulty = getParameterInt(reqBody, "isFaulty");
            if (isFaulty != null) {
                MultimasterUtil.validateBinaryValue(isFaulty, "isFaulty");
            }

            isServerRestartRequired = getParameterInt(reqBody, "isServerRestartRequired");
            if (isServerRestartRequired != null) {
                MultimasterUtil.validateBinaryValue(isServerRestartRequired, "isServerRestartRequired");
            }

            ownerEmailAddress1 = getParameterStringNonBlank(reqBody, "ownerEmailAddress1");
            ownerEmailAddress2 = getParameterStringNonBlank(reqBody, "ownerEmailAddress2");
        } catch (KLMException e) {
            return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(), Util.errorMessage(e, this.locale),
                    this.locale);
        }

        try {
            // A fresh instance starts with only instanceId set; the null checks that follow keep
            // omitted fields at the defaults of a new KMTMultiMasterInstance.
            KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();
            nodeInstance.setInstanceId(instanceId);

            if (name != null) {
                nodeInstance.setName(name);
            }
            if (ipHostname != null) {
                nodeInstance.setIpHostname(ipHostname);
            }
            if (tcpPort != null) {
                nodeInstance.setTcpPort(tcpPort);
            }
            if (httpPort != null) {
                nodeInstance.setHttpPort(httpPort);
            }
            if (adminPort != null) {
                nodeInstance.setAdminPort(adminPort);
            }
            if (sslPort != null) {
                nodeInstance.setSslPort(sslPort);
            }
            if (kmipPort != null) {
                nodeInstance.setKmipPort(kmipPort);
            }
            if (dbPort != null) {
                nodeInstance.setDbPort(dbPort);
            }
            if (hadrPort != null) {
                nodeInstance.setHadrPort(hadrPort);
            }
            if (agentPort != null) {
                nodeInstance.setAgentPort(agentPort);
            }
            if (hadrType != null) {
                nodeInstance.setHadrType(hadrType);
            }
            if (instanceType != null) {
                nodeInstance.setInstanceType(instanceType);
            }
            if (dbName != null) {
                nodeInstance.setDbName(dbName);
            }
            if (dbUsername != null) {
                nodeInstance.setDbUserName(dbUsername);
            }
            if (dbPassword != null) {
                nodeInstance.setDbPassword(dbPassword);
            }
            if (sklmUsername != null) {
                nodeInstance.setSklmUserName(sklmUsername);
            }
            if (sklmPassword != null) {
                nodeInstance.setSklmPassword(sklmPassword);
            }
            if (wasUsername != null) {
                nodeInstance.setWasUserName(wasUsername);
            }
            if (wasPassword != null) {
                nodeInstance.setWasPassword(wasPassword);
            }
            if (agentKeystorePassword != null) {
                nodeInstance.setAgentKeyStorePassword(agentKeystorePassword);
            }
            if (sklmPassword != null) {
                nodeInstance.setSklmPassword(sklmPassword);
            }
            if (standbyPriorityIndex != null && standbyPriorityIndex != -1) {
                nodeInstance.setStandbyPriorityIndex(standbyPriorityIndex);
            }

            // Unlike the other fields, the three flags are always set: an omitted flag is sent as
            // false rather than left unset, so leaving out actingPrimary in an update clears it.
            if (actingPrimary != null) {
                nodeInstance.setActingPrimary(actingPrimary == 1 ? true : false);
            } else
                nodeInstance.setActingPrimary(false);

            if (isFaulty != null) {
                nodeInstance.setIsFaulty(isFaulty == 1 ? true : false);
            } else
                nodeInstance.setIsFaulty(false);

            if (isServerRestartRequired != null) {
                nodeInstance.setIsServerRestartRequired(isServerRestartRequired == 1 ? true : false);
            } else
                nodeInstance.setIsServerRestartRequired(false);

            if (ownerEmailAddress1 != null)
                nodeInstance.setOwnerEmailAddress1(ownerEmailAddress1);
            if (ownerEmailAddress2 != null)
                nodeInstance.setOwnerEmailAddress2(ownerEmailAddress2);

            nodeService.updateNode(this.userSession, nodeInstance);

            obj.put("code", "0");
            obj.put("status", this.resource.getString("CTGKM6026I"));
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }
        return Util.successResponse(obj, this.locale);
    }

    /**
     * This function will delete the node associated with cluster
     * 
     * @param instanceId
     */
    @SuppressWarnings("unchecked")
    @DELETE
    @RestrictInContainer
    @Path("deleteNode/{instanceId}")
    @DelModRestricted
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteNode(@PathParam("instanceId") String instanceId) {
        // Trace entries use the name deleteKey rather than deleteNode.
        final String METHOD_NAME = "deleteKey";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject obj = new OrderedJSONObject();
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }

        try {

            // instanceId comes straight from the path with no format check here, and any service
            // failure becomes a 500 response.
            this.nodeService.deleteNode(userSession, instanceId);
            obj.put("code", "0");
            obj.put("status", resource.getString("CTGKM6026I"));
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }

        return Util.successResponse(obj, this.locale);

    }

    /**
     * This function will return the status of all nodes in the cluster
     */
    @SuppressWarnings("unchecked")
    @GET
    @Path("allNodeStatus")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.multiMaster")
    public Response getAllNodesStatus() {
        final String METHOD_NAME = "getAllNodesStatus()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        JSONArray responseArray = new JSONArray();
        OrderedJSONObject obj = null;
        String headerValue;
        int nodeCount = 0;
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            // Joins two sources: the live status records from getAllNodesStatus, indexed by
            // instance id, and the configured nodes from listNodes, which decide which rows appear
            // and in what order.
            List<KMTMultiMasterInstanceDetailsStatus> nodesStatus = nodeService.getAllNodesStatus(this.userSession);
            // Keyed by instance id; if two status records share an id, the later one in the list
            // wins.
            Map<String, KMTMultiMasterInstanceDetailsStatus> nodesStatusMap = new HashMap<String, KMTMultiMasterInstanceDetailsStatus>();
            Iterator<KMTMultiMasterInstanceDetailsStatus> nodesStatusItr = nodesStatus.iterator();
            while (nodesStatusItr.hasNext()) {
                KMTMultiMasterInstanceDetailsStatus nodeStatus = nodesStatusItr.next();
                nodesStatusMap.put(nodeStatus.getInstanceId(), nodeStatus);
                debug.trace("server", CLASS_NAME, METHOD_NAME, "nodeStatus = " + nodeStatus.toString());
            }

            for (int i = 0; i < nodesStatusMap.size(); i++) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "nodesStatusMap.get(" + i + ") = "
                        + nodesStatusMap.get(i));
            }

            // Iterating the configured nodes rather than the status list means a node with no
            // status record still gets a row, filled with not-applicable values.
            Collection<KMTMultiMasterInstance> nodeSet = nodeService.listNodes(userSession);

            for (KMTMultiMasterInstance node : nodeSet) {

                obj = new OrderedJSONObject();
                nodeCount++;
                debug.trace("server", CLASS_NAME, METHOD_NAME, "node(" + nodeCount + "): " + node.toString());

                // A hit fills the row from the status record; a miss falls back to the node's own
                // configuration data.
                KMTMultiMasterInstanceDetailsStatus nodeDetails = nodesStatusMap.get(node.getInstanceId());
                debug.trace("server", CLASS_NAME, METHOD_NAME, "nodeDetails = " + nodeDetails);
                if (nodeDetails != null) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "nodeDetails(" + nodeCount + "): " + nodeDetails.toString());
                    updateOrderedJSONObject(null, nodeDetails, obj);
                } else {
                    updateOrderedJSONObject(node, null, obj);
                }
                responseArray.add(obj);
            }
            // nodeCount equals the number of rows added, so the header reports the same total as
            // the array length, for example "items=0-9/4" for four nodes.
            headerValue = servletRequest.getHeader("Range") + "/" + nodeCount;
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successGUIResponse(responseArray.toString(), this.locale, headerValue);
    }

    /**
     * This function will return the status of DB nodes. Standby and Primary both
     */
    @SuppressWarnings("unchecked")
    @GET
    @Path("allDBNodeStatus")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.multiMaster")
    public Response getAllDBNodesStatus() {
        final String METHOD_NAME = "getAllDBNodesStatus()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        JSONArray responseArray = new JSONArray();
        OrderedJSONObject obj = null;
        String headerValue;
        int nodeCount = 0;

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            List<KMTMultiMasterInstanceDetailsStatus> nodesStatus = nodeService.getAllNodesStatus(this.userSession);
            Map<String, KMTMultiMasterInstanceDetailsStatus> nodesStatusMap = new HashMap<String, KMTMultiMasterInstanceDetailsStatus>();
            Iterator<KMTMultiMasterInstanceDetailsStatus> nodesStatusItr = nodesStatus.iterator();
            while (nodesStatusItr.hasNext()) {
                KMTMultiMasterInstanceDetailsStatus nodeStatus = nodesStatusItr.next();
                nodesStatusMap.put(nodeStatus.getInstanceId(), nodeStatus);
                debug.trace("server", CLASS_NAME, METHOD_NAME, "nodeStatus = " + nodeStatus.toString());
            }

            for (int i = 0; i < nodesStatusMap.size(); i++) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "nodesStatusMap.get(" + i + ") = "
                        + nodesStatusMap.get(i));
            }

            Collection<KMTMultiMasterInstance> nodeSet = nodeService.listNodes(userSession);

            for (KMTMultiMasterInstance node : nodeSet) {

                // Same join as getAllNodesStatus, but nodes whose hadrType is the NODE ordinal are
                // skipped; nodeCount counts only rows kept, so the header total matches the
                // filtered array.
                if (node.getHadrType() != HADR_TYPE.NODE.ordinal()) {
                    obj = new OrderedJSONObject();
                    nodeCount++;
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "node(" + nodeCount + "): " + node.toString());

                    KMTMultiMasterInstanceDetailsStatus nodeDetails = nodesStatusMap.get(node.getInstanceId());
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "nodeDetails = " + nodeDetails);
                    if (nodeDetails != null) {
                        debug.trace("server", CLASS_NAME, METHOD_NAME,
                                "nodeDetails(" + nodeCount + "): " + nodeDetails.toString());
                        updateOrderedJSONObject(null, nodeDetails, obj);
                    } else {
                        updateOrderedJSONObject(node, null, obj);
                    }
                    responseArray.add(obj);
                }
            }
            headerValue = servletRequest.getHeader("Range") + "/" + nodeCount;
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);

        return Util.successGUIResponse(responseArray.toString(), this.locale, headerValue);
    }

    /**
     * Fills obj from exactly one source: the status record when nodeDetails is non-null, otherwise
     * the configured node; callers pass null for the other argument. When both are null, obj is
     * left unchanged and only a trace is written.
     */
    @SuppressWarnings("unchecked")
    private void updateOrderedJSONObject(KMTMultiMasterInstance node, KMTMultiMasterInstanceDetailsStatus nodeDetails,
            OrderedJSONObject obj) {
        final String methodName = "updateOrderedJSONObject(node, nodeDetails, obj)";
        debug.entry("server", CLASS_NAME, methodName);
        String nodeType = "";

        if (nodeDetails != null) {
            // The node type is chosen in order: acting primary wins, then LOCAL, then STANDBY for
            // either the STANDBY or the PRIMARY ordinal, then NODE. For example, a record with the
            // PRIMARY ordinal but actingPrimary false is labelled STANDBY, and an unmatched
            // ordinal leaves nodeType as the empty string.
            if (nodeDetails.getActingPrimary()) {
                nodeType = HADR_TYPE.PRIMARY.name();
            } else if (nodeDetails.getHadrType() == HADR_TYPE.LOCAL.ordinal()) {
                nodeType = HADR_TYPE.LOCAL.name();
            } else if (nodeDetails.getHadrType() == HADR_TYPE.STANDBY.ordinal()
                    || nodeDetails.getHadrType() == HADR_TYPE.PRIMARY.ordinal()) {
                nodeType = HADR_TYPE.STANDBY.name();
            } else if (nodeDetails.getHadrType() == HADR_TYPE.NODE.ordinal()) {
                nodeType = HADR_TYPE.NODE.name();
            }
            obj.put(NODE_TYPE, nodeType);
            obj.put(NODE_IP, nodeDetails.getIpHostName());
            obj.put(IPP_PORT_STATUS, nodeDetails.getTcpPortStatus());
            obj.put(KMIP_PORT_STATUS, nodeDetails.getKmipPortStatus());
            obj.put(AGENT_PORT_STATUS, nodeDetails.getAgentPortStatus());
            obj.put(SSL_PORT_STATUS, nodeDetails.getSslPortStatus());
            obj.put(ADMIN_PORT_STATUS, nodeDetails.getAdminPortStatus());
            obj.put(DB_PORT_STATUS, nodeDetails.getDbPortStatus());
            obj.put(HTTP_PORT_STATUS, nodeDetails.getHttpPortStatus());
            obj.put(ACTING_PRIMARY, nodeDetails.getActingPrimary());
            obj.put(SYNC_STATUS, nodeDetails.getSyncStatus());
            obj.put(LAST_UPDATE_TIMESTAMP, nodeDetails.getPortMonLastUpdateTimeStamp());
        } else if (node != null) {
            if (node.getActingPrimary()) {
                nodeType = HADR_TYPE.PRIMARY.name();
            } else if (node.getHadrType() == HADR_TYPE.LOCAL.ordinal()) {
                nodeType = HADR_TYPE.LOCAL.name();
            } else if (node.getHadrType() == HADR_TYPE.STANDBY.ordinal() || node.getHadrType() == HADR_TYPE.PRIMARY.ordinal()) {
                nodeType = HADR_TYPE.STANDBY.name();
            } else if (node.getHadrType() == HADR_TYPE.NODE.ordinal()) {
                nodeType = HADR_TYPE.NODE.name();
            }
            obj.put(NODE_TYPE, nodeType);
            obj.put(NODE_IP, node.getIpHostname());
            // With no status record, every port field, actingPrimary and the timestamp get the
            // localized not-applicable text, so these keys hold strings here instead of the status
            // values the other branch puts.
            obj.put(IPP_PORT_STATUS, this.resource.getString(NOT_APPLICABLE));
            obj.put(KMIP_PORT_STATUS, this.resource.getString(NOT_APPLICABLE));
            obj.put(AGENT_PORT_STATUS, this.resource.getString(NOT_APPLICABLE));
            obj.put(SSL_PORT_STATUS, this.resource.getString(NOT_APPLICABLE));
            obj.put(ADMIN_PORT_STATUS, this.resource.getString(NOT_APPLICABLE));
            obj.put(DB_PORT_STATUS, this.resource.getString(NOT_APPLICABLE));
            obj.put(HTTP_PORT_STATUS, this.resource.getString(NOT_APPLICABLE));
            obj.put(ACTING_PRIMARY, this.resource.getString(NOT_APPLICABLE));
            // The sync status falls back to the node's own stored status value.
            obj.put(SYNC_STATUS, node.getStatus());
            obj.put(LAST_UPDATE_TIMESTAMP, this.resource.getString(NOT_APPLICABLE));
        } else {
            debug.trace("server", CLASS_NAME, methodName, "Error updating OrderedJSONObject");
        }

        debug.trace("server", CLASS_NAME, methodName, "obj = " + obj.toString());
        debug.exit("server", CLASS_NAME, methodName);
    }

    /**
     * This function will return the details of the present node
     */
    @SuppressWarnings("unchecked")
    @GET
    @Path("getThisNodeDetails")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.multiMaster")
    public Response getThisNodeDetails() {
        final String METHOD_NAME = "getThisNodeDetails()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        String selfHadrRole = null;

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {

            // Reads this server's own node record and corrects its primary and standby flags from
            // the live HADR role before returning it.
            KMTMultiMasterInstance presentNode = multiMasterService.getMyNodeInstance(this.userSession);
            try {
                // The role query is made only when hadrType is non-zero; a role of PRIMARY sets
                // actingPrimary, a role of STANDBY clears it and forces hadrType to the raw value
                // 1, and any other role or null leaves the stored values as they are.
                if (presentNode.getHadrType() != 0) {
                    selfHadrRole = multiMasterService.getSelfHADRRole(userSession);
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "selfHadrRole : " + selfHadrRole);
                    if (selfHadrRole != null && selfHadrRole.equalsIgnoreCase("PRIMARY")) {
                        presentNode.setActingPrimary(true);
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "set acting primary : ");
                    } else if (selfHadrRole != null && selfHadrRole.equalsIgnoreCase("STANDBY")) {
                        presentNode.setActingPrimary(false);
                        presentNode.setHadrType(1);
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "set as standby");
                    }
                }
            } catch (Exception ex) {
                // Any exception while querying the role is only traced, so the response falls back
                // to the stored node values instead of failing.
                debug.trace("server", CLASS_NAME, METHOD_NAME,
                        "If selfHadrRole extraction fails then fallback to old method, no need to throw invalid response");
            }
            obj = MultimasterUtil.getJSONMuliMasterInstance(presentNode);

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    Util.errorMessage(e, this.locale), this.locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);

        // The JSON is serialized to a string before wrapping, unlike most endpoints here, which
        // pass the object itself.
        return Util.successResponse(obj.toString(), this.locale);
    }

    /**
     * Checks that this server can log in to another node described by the first element of the
     * request array, after confirming that the caller has configuration permission.
     */
    @POST
    @Path("testNodeConnection")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    public Response testConnection(JSONArray reqBody) {
        final String METHOD_NAME = "testConnection(reqBody)";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }

        // Check for CKMS config permissions
        try {

            // Requires the Config operation on a KLMConfig; a denial is returned as an error body
            // with HTTP 200, not 403.
            this.authService.checkPermission(this.userSession, KLMOperation.Config, new KLMConfig());

        } catch (KLMAuthorizationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getMessage());
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(Response.Status.OK.getStatusCode(), Util.errorMessage(e1, this.locale), this.locale);
        }

        List<KMTMultiMasterInstance> reqBodyinstances;
        String ipHostname;
        Integer httpPort;
        boolean isConnectionSuccessful;

        try {
            // Only element 0 of the parsed list is used; any further elements in the array are
            // ignored.
            reqBodyinstances = getNodeInstances(reqBody, true);
            ipHostname = reqBodyinstances.get(0).getIpHostname();

            // A bad host name is answered with 400 before any network call is made.
            if (!isValidIpHostName(ipHostname)) {
                return Util.errorResponse(
                        Response.Status.BAD_REQUEST.getStatusCode(),
                        Util.errorMessage("CTGKM0630E",
                                resource.getFormattedString("CTGKM0630E", new Object[] { "ipHostname", ipHostname })),
                        this.locale);
            }
            httpPort = reqBodyinstances.get(0).getHttpPort();
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Test connection of instance = " + ipHostname);
            try {
                // First login attempt; its only purpose is to detect CTGKM3285E or CTGKM3286E,
                // which the catch treats as a certificate-trust failure.
                MultimasterUtil.verifyLoginCredentialsValidityForPreReqCheck(reqBodyinstances.get(0));
            } catch (KLMException e) {
                // On those two message IDs with autoAccept set, the remote certificate is added to
                // the trust store and the flow continues; if adding fails, CTGKM3287E is thrown.
                // Any other error, or autoAccept off, rethrows the original error.
                if (e.getMessage().contains("CTGKM3285E") || e.getMessage().contains("CTGKM3286E")) {
                    if (reqBodyinstances.get(0).isAutoAccept()) {
                        if (!MultimasterUtil.addTrustedCertificate(ipHostname, httpPort)) {
                            throw new KLMException("CTGKM3287E");
                        }
                    } else
                        throw e;
                } else
                    throw e;
            }

            // The credentials are verified a second time, so after auto-accepting a certificate
            // the retry runs against the updated trust; on the normal path the check simply runs
            // twice.
            isConnectionSuccessful = MultimasterUtil.verifyLoginCredentialsValidityForPreReqCheck(reqBodyinstances.get(0));
            debug.trace("server", CLASS_NAME, METHOD_NAME, "isConnectionSuccessful : " + isConnectionSuccessful);

        } catch (KLMException e) {
            e.printStackTrace();
            // Failures are reported with HTTP 200, and the keys of the error body are themselves
            // localized message strings rather than fixed field names.
            obj.put(this.resource.getString("CTGKM6008I"), e.getMessageID());
            obj.put(this.resource.getString("CTGKM6010I"), e.getMessage());
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Test Connection Failed");
            return Util.successResponse(obj, this.locale);
        }
        Object[] args = { ipHostname };
        // Both code and status switch on the boolean: CTGKM2981I with the host on success,
        // CTGKM2985E on failure.
        obj.put("code", isConnectionSuccessful ? "CTGKM2981I" : "CTGKM2985E");
        obj.put("status", isConnectionSuccessful ? this.resource.getFormattedString("CTGKM2981I", args)
                : this.resource.getFormattedString("CTGKM2985E", args));
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, this.locale);
    }

    /**
     * Requests a status refresh for one host; the outcome is always returned with HTTP 200 and a
     * numeric code.
     */
    @POST
    @Path("refreshNodeStatus")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    public Response refreshNodeStatus(OrderedJSONObject reqBody) {
        final String METHOD_NAME = "refreshNodeStatus(reqBody)";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        String ipHostname = "";
        int retVal = -1;
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            ipHostname = getParameterStringRequiredNonBlank(reqBody, "ipHostname");
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            // A missing or blank ipHostname is reported as an error body with HTTP 200, not 400.
            return Util.errorResponse(Response.Status.OK.getStatusCode(), Util.errorMessage(e, this.locale), this.locale);
        }
        try {
            // Any exception is only traced and leaves retVal at -1, so a thrown error and a
            // non-zero return both produce the CTGKM3001E status.
            retVal = this.multiMasterService.refreshInstanceStatus(this.userSession, ipHostname);
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
        }
        // code is the service's integer result as is; only 0 counts as success in the status
        // message.
        obj.put("code", retVal);
        obj.put("status", retVal == 0 ? this.resource.getFormattedString("CTGKM2992I", new Object[] { ipHostname }) : this.resource
                .getFormattedString("CTGKM3001E", new Object[] { ipHostname }));
        return Util.successResponse(obj, this.locale);
    }

    /**
     * Returns code 0 with the node JSON as status when the host is known, or code -1 with the
     * CTGKM2990E message for that host; the status field is therefore an object in one case and a
     * string in the other.
     */
    @GET
    @Path("getNodeForIPHostname/{ipHostname}")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    public Response getNodeForIPHostname(@PathParam("ipHostname") String ipHostname) {
        final String METHOD_NAME = "getNodeForIPHostname(ipHostname)";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
        int i;
        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }

        try {
            instance = this.nodeService.getNodeForIPHostname(this.userSession, ipHostname);
            // The empty instance created above is overwritten, so a null from the service
            // correctly yields -1.
            i = instance != null ? 0 : -1;
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            return Util.errorResponse(Response.Status.OK.getStatusCode(), Util.errorMessage(e, this.locale), this.locale);
        }
        obj.put("code", i);
        obj.put("status", instance != null ? MultimasterUtil.getJSONMuliMasterInstance(instance) : resource.getFormattedString(
                "CTGKM2990E", new Object[] { ipHostname }));
        return Util.successResponse(obj, this.locale);
    }

    @GET
    @Path("getClusterHADRStatus")
    @RestrictInContainer
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.multiMaster")
    public Response getClusterHADRStatus() {
        final String METHOD_NAME = "getClusterHADRStatus()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        String calculatedHADRConnectionStatus = null;
        int hadrCode = -1;
        String hadrStatus = "";
        String message = "";

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }
        try {
            calculatedHADRConnectionStatus = this.multiMasterService.getClusterHADRStatus(this.userSession);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Cluster HADR status = " + calculatedHADRConnectionStatus);
            // The service returns the status as a numeric string, which is parsed into the code
            // field.
            hadrCode = Integer.parseInt(calculatedHADRConnectionStatus);
            // "0" and "1" each map to their own message; every other value, for example "2", gets
            // CTGKM3555I.
            if (calculatedHADRConnectionStatus.equals("0")) {
                message = this.resource.getString("CTGKM3554I");
            } else if (calculatedHADRConnectionStatus.equals("1")) {
                message = this.resource.getString("CTGKM3556I");
            } else {
                message = this.resource.getString("CTGKM3555I");
            }
        } catch (KLMException e) {
            // On a service error the response is still 200, with code -1, a null status and an
            // empty message.
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
        }
        obj.put("code", hadrCode);
        obj.put("status", calculatedHADRConnectionStatus);
        obj.put("message", message);

        return Util.successResponse(obj, this.locale);
    }

    /*
     * This function is used to check the prerequisites of the given target instance
     * 
     * @param reqBody
     */
    @SuppressWarnings("unchecked")
    @DelModRestricted
    @POST
    @Path("checkPreRequisite")
    @RestrictInContainer
    @DualClusterRestricted
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerObject({ @SwaggerParam(name = "ipHostname"), @SwaggerParam(name = "clusterName"),
            @SwaggerParam(name = "sklmUsername"), @SwaggerParam(name = "sklmPassword"),
            @SwaggerParam(name = "wasUsername"), @SwaggerParam(name = "wasPassword"),
            @SwaggerParam(name = "sklmUIPort"), @SwaggerParam(name = "autoaccept"),
            @SwaggerParam(name = "hadrType"),
            @SwaggerParam(name = "standbyHadrPort", required = false),
            @SwaggerParam(name = "standbyPriorityIndex", required = false) })
    @SwaggerDescription(tag = "tag.multiMaster")
    public Response checkPreRequisite(OrderedJSONObject reqBody) {
        // Validates the request, builds a candidate instance and reports whether the target host
        // passes every prerequisite; all outcomes, including bad input, are returned with HTTP 200
        // and a code of "0" or "1", or a message ID.
        final String METHOD_NAME = "checkPreRequisite(reqBody)";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getLocalizedMessage(), e1);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }

        OrderedJSONObject obj = new OrderedJSONObject();
        boolean isPreReqMet = true;


        String strKeySetPreReqResultKey;

        List<String> preReqResultList = new ArrayList<String>();
        String clusterName = "";
        String ipHostname = "";
        String sklmUsername = "";
        String sklmPassword = "";
        String wasUsername = "";
        String wasPassword = "";
        // Defaults that stay in place only if parsing stops early; the catch block below returns
        // before any of them is used.
        int sklmUIPort = -1;
        Integer sklmHadrPort = null;
        Integer standbyPriorityIndex = null;
        String autoAccept = null;
        String hadrType = null;

        StringBuffer sb = new StringBuffer();
        StringBuffer preReqCheckList = new StringBuffer();

        try {

            ipHostname = getParameterStringRequiredNonBlank(reqBody, "ipHostname"); // mandatory
            if (!isValidIpHostName(ipHostname)) {
                throw new KLMException("CTGKM0630E", new Object[] { "ipHostname", ipHostname });
            }

            clusterName = getParameterStringRequiredNonBlank(reqBody, "clusterName"); // mandatory


            // The request's clusterName must be present and non-blank, but the value actually used
            // is replaced by the cluster name reported by MultiMasterService.
            clusterName = this.multiMasterService.getClusterName(this.userSession);

            sklmUsername = getParameterStringRequiredNonBlank(reqBody, "sklmUsername"); // mandatory

            sklmPassword = getParameterStringRequiredNonBlank(reqBody, "sklmPassword"); // mandatory

            wasUsername = getParameterStringRequiredNonBlank(reqBody, "wasUsername"); // mandatory

            wasPassword = getParameterStringRequiredNonBlank(reqBody, "wasPassword"); // mandatory

            sklmUIPort = getParameterIntRequired(reqBody, "sklmUIPort"); // mandatory

            // Both optional integers go through getParameterIntPositiveNonZero and are set on the
            // instance only when non-null.
            sklmHadrPort = getParameterIntPositiveNonZero(reqBody, "standbyHadrPort"); // optional

            standbyPriorityIndex = getParameterIntPositiveNonZero(reqBody, "standbyPriorityIndex");

            autoAccept = getParameterStringRequiredNonBlank(reqBody, "autoaccept");

            hadrType = getParameterStringRequiredNonBlank(reqBody, "hadrType");

            debug.trace("server", CLASS_NAME, METHOD_NAME, "ipHostname = " + ipHostname + ", clusterName = "
                    + clusterName + ", sklmUsername = " + sklmUsername + ", sklmPassword = " + "******" + ", wasUsername = "
                    + wasUsername + ", wasPassword = " + "******" + ", sklmUIPort = " + sklmUIPort + ", standbyHadrPort = "
                    + sklmHadrPort);

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            obj.put("code", e.getMessageID());
            obj.put("status", e.getMessage(this.locale));
            // Input errors return the message ID as code and the localized text as status, still
            // with HTTP 200.
            return Util.successResponse(obj, this.locale);
        }


        KMTMultiMasterInstance newMasterInstance = new KMTMultiMasterInstance();
        newMasterInstance.setIpHostname(ipHostname);
        newMasterInstance.setClusterName(clusterName);
        newMasterInstance.setSklmUserName(sklmUsername);
        newMasterInstance.setSklmPassword(sklmPassword);
        newMasterInstance.setWasUserName(wasUsername);
        newMasterInstance.setWasPassword(wasPassword);
        newMasterInstance.setHttpPort(sklmUIPort);
        // Auto-accept is on when the string contains "on" anywhere or equals "true" ignoring case;
        // for example "on" and "TRUE" enable it, while "yes" does not.
        if (autoAccept.contains("on") || autoAccept.equalsIgnoreCase("true")) {
            newMasterInstance.setAutoAccept(true);
        } else {
            newMasterInstance.setAutoAccept(false);
        }
        if (sklmHadrPort != null) {
            newMasterInstance.setHadrPort(sklmHadrPort);
        }
        if (standbyPriorityIndex != null) {
            newMasterInstance.setStandbyPriorityIndex(standbyPriorityIndex);
        }
        // "node", ignoring case, selects the NODE ordinal; any other value, including "primary",
        // becomes STANDBY.
        if (hadrType.equalsIgnoreCase("node")) {
            newMasterInstance.setHadrType(HADR_TYPE.NODE.ordinal());// node type
        } else {
            newMasterInstance.setHadrType(HADR_TYPE.STANDBY.ordinal());// HADR standby
        }

        try {

            // The service returns a list of message keys, one per check; a null or empty list
            // leaves isPreReqMet true and the check list empty.
            preReqResultList = this.multiMasterService.checkPreRequisite(this.userSession, newMasterInstance);

            if (preReqResultList != null) {
                if (!preReqResultList.isEmpty()) {
                    Iterator<String> itrKeySetPreReqResult = preReqResultList.iterator();

                    while (itrKeySetPreReqResult.hasNext()) {
                        strKeySetPreReqResultKey = itrKeySetPreReqResult.next();
                        // Each key is upper-cased and formatted with the target host as its only
                        // argument.
                        String message = this.resource.getFormattedString(strKeySetPreReqResultKey.toUpperCase(),new Object[] { newMasterInstance.getIpHostname() });
                        // A key whose trimmed form ends in "E" marks a failed check; keys ending
                        // otherwise are informational and do not change the result.
                        if (strKeySetPreReqResultKey.trim().endsWith("E")) {
                            debug.error("server", CLASS_NAME, METHOD_NAME, message);
                            isPreReqMet = false;
                        }
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "strKeySetPreReqResultKey = " + strKeySetPreReqResultKey);
                        sb.append(message);
                        sb.append("\n");
                    }
                    // Strip the leading message ID from each line
                    BufferedReader br = new BufferedReader(new StringReader(sb.toString()));
                    try {
						String line;
						while ((line = br.readLine()) != null) {
						  preReqCheckList.append(line.substring(10)).append("\n");
						}	
					} catch (Exception e) {
						debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
					}                                                            
                }
            }

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            // A service exception fails the whole check, and its localized message becomes the
            // only entry in the check list.
            isPreReqMet = false;
            preReqCheckList.append(e.getMessage(this.locale));
        }

        // The status text starts with CTGKM3228I on success or CTGKM3229E on failure, then a
        // newline and the collected per-check lines.
        obj.put("code", isPreReqMet ? "0" : "1");
        obj.put("status", isPreReqMet ? this.resource.getFormattedString("CTGKM3228I", new Object[] { ipHostname })
                + "\n" + preReqCheckList.toString() : this.resource.getFormattedString("CTGKM3229E",
                new Object[] { ipHostname }) + "\n" + preReqCheckList.toString());

        return Util.successResponse(obj, this.locale);
    }


    /**
     * Reports whether MultimasterUtil.validkernelParamertersValues accepts this host's kernel
     * settings, as code "0" for valid or "1" for invalid.
     */
    @GET
    @Path("kernelCheck")
    @Produces(MediaType.APPLICATION_JSON)
    public Response checkKernelParameters() {
        final String METHOD_NAME = "checkKernelParameters()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        boolean validKernelParameters = false;


        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e1) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e1.getResponse();
        }

        try {
            // Any exception is traced and leaves validKernelParameters false, so an error reads
            // the same as invalid settings.
            validKernelParameters = MultimasterUtil.validkernelParamertersValues();
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Kernel Parameters check = " + validKernelParameters);
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
        }
        if (validKernelParameters) {
            obj.put("code", "0");
        } else {
            obj.put("code", "1");
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, this.locale);
    }

}
