/*
 * Exposes REST endpoints under v1/ckms/nodes that read, create, update and delete multi-master
 * node records, and that report port, connection and HADR status. Every endpoint first calls the
 * inherited verifyUserAuthentication and returns early if it fails. It then reads and validates
 * the request with the inherited parameter helpers and delegates to NodeService or
 * MultiMasterService under the caller's userSession. The outcome is wrapped with Util's success or
 * error responses. Node records become JSON through MultimasterUtil, and the status endpoint joins
 * stored records with live port status by instance id.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import javax.ws.rs.core.Response;

/**
 * NodeResource implementation for setting HA configuration on Node and other configuration related with
 * KLC Multimaster feature on sklm server
 * 
 * NodeResourceAPIs 
 *      2. getNodeForInstance 
 *      3. listNodes 
 *      4. listNodeNames 
 *      5. createNode 
 *      6. updateNode 
 *      7. deleteNode
 *		8.	allNodeStatus
 */

@Path(value = "v1/ckms/nodes")
public class NodeResource extends AbstractMultimasterResource {
	/**
	 * Canonical class name passed as the logging class to every debug entry, trace and exit call
	 * in this resource.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();
	OrderedJSONObject error;
	/**
	 * Used for stored node records: lookup by instance id or hostname, listing, create, update,
	 * delete and the combined status list.
	 */
	NodeService nodeService;
	/**
	 * Used for operations on the running cluster: this node's own record, status refresh, cluster
	 * HADR status and prerequisite checks.
	 */
	MultiMasterService multiMasterService;
	/**
	 * Consulted only by testConnection, which requires the Config operation permission before
	 * testing.
	 */
	private AuthorizationService authService;
	private InfoService infoService;
	private PropertyResource labels;

	/**
	 * JSON keys written by updateOrderedJSONObject for each entry that getAllNodesStatus returns.
	 */
	private final String NODE_TYPE = "nodeType";
	private final String NODE_IP  = "nodeIP";
	private final String IPP_PORT_STATUS  = "ippPortStatus";
	private final String KMIP_PORT_STATUS = "kmipPortStatus";
	private final String AGENT_PORT_STATUS = "agentPortStatus";
	private final String SSL_PORT_STATUS = "sslPortStatus";
	private final String HTTP_PORT_STATUS = "httpPortStatus";
	private final String DB_PORT_STATUS = "dbPortStatus";
	private final String ADMIN_PORT_STATUS = "adminPortStatus";
	private final String ACTING_PRIMARY = "actingPrimary";
	private final String LAST_UPDATE_TIMESTAMP = "lastUpdateTimeStamp";
	/**
	 * Resource key whose localized text replaces every port status, the acting-primary flag and
	 * the timestamp when a node has no status record.
	 */
	private final String NOT_APPLICABLE = "CTGKM3227W"; 
	
	/**
	 * Allowed top-level request body names. Both createNode and updateNode pass this list to
	 * validateRequestParameterNames, so a change here affects both endpoints.
	 */
	private static final ArrayList<String> CreateValidParamNames =  new ArrayList<String>();
	
	
	//Add parameter to list only if it is supposed to be sent in request body for creating New Node and is acceptable	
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
	 * The JAX-RS runtime injects the headers, servlet context and request, which go to the
	 * superclass. The constructor then fetches each service from ServiceFactory, and a
	 * KLMException from any lookup aborts construction.
	 */
	public NodeResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		nodeService = ServiceFactory.getNodeService();
		multiMasterService = ServiceFactory.getMultiMasterService();
		authService = ServiceFactory.getAuthorizationService();
		labels =  new PropertyResource();
		infoService =  ServiceFactory.getInfoService();

	}

	/**
	 * 
	 * @param instanceId
	 * @return Response
	 */
	@GET
	@Path(value = "getNodeForInstance/{instanceId}")
	@Produces("application/json")
	public Response getNodeForInstance(@PathParam(value = "instanceId") String instanceId) {
		// Returns a JSON array whose first element is a status object with a count message. The
		// count is 0 when no node matches the instance id and 1 otherwise. The node's JSON follows
		// when a node is found, so a missing node is not treated as an error.
		final String METHOD_NAME = "getNodeForInstance";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray arrObj = new JSONArray();
		//Authenticate 
		try {
			// On authentication failure the exception's own prepared response is returned before
			// any service call, and the same pattern opens most endpoints here.
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			KMTMultiMasterInstance node = nodeService.getNodeForInstance(this.userSession, instanceId);
			// A null result counts as no match: count 0, and the array holds only the status
			// object.
			int numEntries = node == null ? 0 : 1;
			OrderedJSONObject result = new OrderedJSONObject();
			result.put("status",
					resource.getFormattedString("CTGKM2952I",
							new Object[] { Integer.toString(numEntries) }));
			arrObj.add(result); 

			if(node != null)
			{
				OrderedJSONObject nodeItem = MultimasterUtil.getJSONMuliMasterInstance(node);                                  	
				arrObj.add(nodeItem);
			}

		}
		catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			e.printStackTrace();
			// Service failures become HTTP 500 with the localized exception message, while request
			// validation failures in createNode and updateNode use 400.
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(arrObj, locale);
	}


	/**
	 * 
	 * @return Listing
	 */
	@GET
	@Produces("application/json")
	public Response listNodes() {
		// Uses the same response shape as getNodeForInstance, with the count taken from the
		// collection size. For three nodes the array has four elements, with the status object
		// first.
		final String METHOD_NAME = "listNodes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray arrObj = new JSONArray();
		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			Collection < KMTMultiMasterInstance > nodeSet = nodeService.listNodes(this.userSession);
			OrderedJSONObject result =  new OrderedJSONObject();
			result.put("status",
					resource.getFormattedString("CTGKM2952I",
							new Object[] { Integer.toString(nodeSet.size()) }));
			arrObj.add(result);
			OrderedJSONObject nodeItem = null;
			for (KMTMultiMasterInstance node: nodeSet) {
				nodeItem = MultimasterUtil.getJSONMuliMasterInstance(node);                                  	
				arrObj.add(nodeItem);
			}
		}
		catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(arrObj, locale);
	}


	/**
	 * 
	 * @return Listing
	 */
	@GET
	@Path(value = "listNodeNames")
	@Produces("application/json")
	public Response listNodeNames() {
		// Returns a bare array of objects with name and label, both set to the node's ipHostname,
		// with no leading status object. The total count is reported through a range header
		// instead.
		final String METHOD_NAME = "listNodeNames()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray arrObj = new JSONArray();
		String headerValue = "";
		int masterCount = 0;

		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			Collection < KMTMultiMasterInstance > nodeSet = nodeService.listNodes(this.userSession);
			// The count is taken from the whole collection returned by the service and is later
			// placed after the slash in the header.
			masterCount = nodeSet.size();
			for (KMTMultiMasterInstance node: nodeSet) {
				OrderedJSONObject nodeItem = new OrderedJSONObject(); 
				nodeItem.put("name", node.getIpHostname());
				nodeItem.put("label", node.getIpHostname());
				arrObj.add(nodeItem);
			}
		}
		catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), Util.errorMessage(e, locale), locale);
		}

		// Joins the request's Range header to the node count. For example, a Range of items=0-9
		// and 3 nodes give items=0-9/3, which is passed to successGUIResponse with the array text.
		headerValue = servletRequest.getHeader("Range") + "/"
				+ String.valueOf(masterCount);

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successGUIResponse(arrObj.toString(), locale, headerValue);
	}

	
	/**
	 * 
	 * @return Listing
	 */
	@GET
	@Path(value = "reencrypted")
	@Produces("application/json")
	public Response listNodesWithPasswordsReencrypted() {
		// Gives the same output shape as listNodes, except that each node first passes through
		// MultimasterUtil.reencryptInstancePasswords before it is converted to JSON.
		final String METHOD_NAME = "listNodes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray arrObj = new JSONArray();
		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			Collection < KMTMultiMasterInstance > nodeSet = nodeService.listNodes(this.userSession);
			OrderedJSONObject result =  new OrderedJSONObject();
			result.put("status",
					resource.getFormattedString("CTGKM2952I",
							new Object[] { Integer.toString(nodeSet.size()) }));
			arrObj.add(result);
			OrderedJSONObject nodeItem = null;
			for (KMTMultiMasterInstance node: nodeSet) {
				// Must run before getJSONMuliMasterInstance, because the JSON is built from the
				// node's fields as they are at conversion time.
				MultimasterUtil.reencryptInstancePasswords(node);
				nodeItem = MultimasterUtil.getJSONMuliMasterInstance(node);                                  	
				arrObj.add(nodeItem);
			}
		}
		catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(arrObj, locale);
	}

	/**
	 * 
	 * @param reqBody
	 * @return Listing
	 */
	@POST
	@Path(value = "createNode")
	@Produces("application/json")
	@DelModRestricted
	public Response createNode( OrderedJSONObject reqBody) {
		// Creates a node record in two phases. First every field is read and validated, and any
		// KLMException there returns HTTP 400. Then a KMTMultiMasterInstance is filled and passed
		// to nodeService.createNode, and a failure there returns HTTP 500. On success the body
		// holds code 0 and a fixed status message, not the created node.
		final String METHOD_NAME = "createNode";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		 
		// These are declared without values. Each is assigned inside the validation try, whose
		// catch returns, so all are definitely assigned when the build phase starts.
		String instanceId, name, ipHostname,
		sklmUsername, sklmPassword, wasUsername, wasPassword, agentKeystorePassword, dbName, dbUsername, dbPassword,
				ownerEmailAddress1, ownerEmailAddress2 = null;
		Integer instanceType = -1, actingPrimary, isFaulty, isServerRestartRequired, standbyPriorityIndex, hadrType;

		//Port numbers are considered to be Integer.
		Integer tcpPort, httpPort,adminPort, sslPort, kmipPort,dbPort,hadrPort,agentPort;
		//Validations
		try {
			// Body names are checked against CreateValidParamNames before any single field is
			// read.
			validateRequestParameterNames(reqBody, CreateValidParamNames);
			// instanceId is limited to 64 characters. The name, hostname, database and credential
			// strings below are limited to 255.
			instanceId = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "instanceId", 64);
			name = this.getParameterStringRequiredNonBlankWithinSize(reqBody,
					"name", 255);
			ipHostname = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "ipHostname",
					255);
			tcpPort = this.getParameterIntRequired(reqBody, "tcpPort");
			MultimasterUtil.validatePort(tcpPort, "tcpPort");
			
			httpPort = this.getParameterIntRequired(reqBody, "httpPort");
			MultimasterUtil.validatePort(httpPort, "httpPort");
			
			adminPort = this.getParameterIntRequired(reqBody, "adminPort");
			MultimasterUtil.validatePort(adminPort, "adminPort");
			
			sslPort = this.getParameterIntRequired(reqBody, "sslPort");
			MultimasterUtil.validatePort(sslPort, "sslPort");
			
			kmipPort = this.getParameterIntRequired(reqBody, "kmipPort");
			MultimasterUtil.validatePort(kmipPort, "kmipPort");
			
			dbPort = this.getParameterIntRequired(reqBody, "dbPort");
			MultimasterUtil.validatePort(dbPort, "dbPort");
			
			
			// hadrPort is optional on create and is range-checked only when present. A missing
			// value is replaced by 60020 in the build phase.
			hadrPort = this.getParameterInt(reqBody, "hadrPort");
			if(hadrPort!=null) MultimasterUtil.validatePort(hadrPort, "hadrPort");
			
			agentPort = this.getParameterIntRequired(reqBody, "agentPort");
			MultimasterUtil.validatePort(agentPort, "agentPort");
			
			// A missing hadrType defaults to the ordinal of HADR_TYPE.LOCAL, so the created record
			// always gets an explicit type.
			hadrType = this.getParameterInt(reqBody, "hadrType");
			if(hadrType!=null) MultimasterUtil.validateHADRTypes(hadrType,"hadrType");
			else hadrType = KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal();
			
			instanceType = this.getParameterIntRequired(reqBody, "instanceType");
			MultimasterUtil.validateInstanceTypes(instanceType,"instanceType");
			
			dbName = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "dbName",
					255);
			
			dbUsername = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "dbUsername",
					255);
			dbPassword = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "dbPassword",
					255);
			
			sklmUsername = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "sklmUsername",
					255);
			sklmPassword = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "sklmPassword",
					255);
			wasUsername = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "wasUsername",
					255);
			wasPassword = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "wasPassword",
					255);		
			
			agentKeystorePassword = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "agentKeystorePassword",
					255);
			// Optional, and checked by validateStandbyPriorityIndex only when present.
			standbyPriorityIndex = this.getParameterInt(
					reqBody, "standbyPriorityIndex");
			if(standbyPriorityIndex!=null)
			{
				MultimasterUtil.validateStandbyPriorityIndex(standbyPriorityIndex, "standbyPriorityIndex");
			}
			// The three flags are required on create and must pass validateBinaryValue. Each is
			// later stored as a boolean that is true only for 1.
			actingPrimary = this.getParameterIntRequired(reqBody, "actingPrimary");
			MultimasterUtil.validateBinaryValue(actingPrimary,"actingPrimary");
			
			isFaulty = this.getParameterIntRequired(reqBody, "isFaulty");
			MultimasterUtil.validateBinaryValue(isFaulty,"isFaulty");
			
			isServerRestartRequired = this.getParameterIntRequired(reqBody, "isServerRestartRequired");
			MultimasterUtil.validateBinaryValue(isServerRestartRequired,"isServerRestartRequired");
			
			// Owner addresses are optional, and a null result means their setters are not called.
			ownerEmailAddress1 = this.getParameterStringNonBlank(reqBody, "ownerEmailAddress1");
			ownerEmailAddress2 = this.getParameterStringNonBlank(reqBody, "ownerEmailAddress2");
			
		} catch (KLMException e) {					
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(),
					Util.errorMessage(e, locale), locale);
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
			// Default HADR port applied when the request omitted hadrPort.
			if(hadrPort==null) hadrPort = 60020;
			nodeInstance.setHadrPort(hadrPort);
			if(agentPort==null) agentPort = 60010;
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
			// The priority setter is skipped both when the field was absent and when it is -1.
			if(standbyPriorityIndex!=null && standbyPriorityIndex!=-1) nodeInstance.setStandbyPriorityIndex(standbyPriorityIndex);
			// For example, actingPrimary 1 stores true and 0 stores false, and the same applies to
			// isFaulty and isServerRestartRequired.
			if(actingPrimary!=null) nodeInstance.setActingPrimary(actingPrimary==1);
			if(isFaulty!=null) nodeInstance.setIsFaulty(isFaulty==1);
			if(isServerRestartRequired!=null) nodeInstance.setIsServerRestartRequired(isServerRestartRequired==1);
			if(ownerEmailAddress1!=null)nodeInstance.setOwnerEmailAddress1(ownerEmailAddress1);
			if(ownerEmailAddress2!=null)nodeInstance.setOwnerEmailAddress2(ownerEmailAddress2);

			// The record is created under the caller's session. The reply built below carries only
			// code 0 and a message.
			nodeInstance = nodeService.createNode(this.userSession,nodeInstance);
			
			obj.put("code", "0");
			obj.put("status",
					resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), Util.errorMessage(e, locale), locale);
		}
		 
		return Util.successResponse(obj, locale);
	}

	/**
	 * 
	 * @param reqBody
	 * @return Listing
	 */
	@POST
	@Path(value = "updateNode")
	@Produces("application/json")
	@DelModRestricted
	public Response updateNode( OrderedJSONObject reqBody) {
		// Performs a partial update keyed by instanceId. Only instanceId is required; every other
		// field is validated and copied only when present, so omitted fields are not set on the
		// instance passed to nodeService.updateNode. The three status flags differ: when omitted
		// they are sent as false.
		final String METHOD_NAME = "updateNode";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();

		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		 
		String instanceId, name, ipHostname,
		sklmUsername, sklmPassword, wasUsername, wasPassword, agentKeystorePassword, dbName, dbUsername, dbPassword,
				ownerEmailAddress1, ownerEmailAddress2 = null;
		Integer instanceType = -1, actingPrimary, isFaulty, isServerRestartRequired, standbyPriorityIndex, hadrType;

		//Port numbers are considered to be Integer.
		Integer tcpPort, httpPort,adminPort, sslPort, kmipPort,dbPort,hadrPort,agentPort;

		try {
			// Uses the same allowed-name list as createNode, so names such as clusterName are
			// accepted here too.
			validateRequestParameterNames(reqBody, CreateValidParamNames);
			instanceId = this.getParameterStringRequiredNonBlankWithinSize(
					reqBody, "instanceId", 64);
			// Strings here have no length limit, unlike createNode. A null from the helper means
			// the field is left unset below.
			name = this.getParameterStringNonBlank(reqBody,
					"name");
			ipHostname = this.getParameterStringNonBlank(
					reqBody, "ipHostname");
			
			tcpPort = this.getParameterInt(reqBody, "tcpPort");
			if(tcpPort!=null) MultimasterUtil.validatePort(tcpPort, "tcpPort");
			
			httpPort = this.getParameterInt(reqBody, "httpPort");
			if(httpPort!=null)MultimasterUtil.validatePort(httpPort, "httpPort");
			
			adminPort = this.getParameterInt(reqBody, "adminPort");
			if(adminPort!=null)MultimasterUtil.validatePort(adminPort, "adminPort");
			
			sslPort = this.getParameterInt(reqBody, "sslPort");
			if(sslPort!=null)MultimasterUtil.validatePort(sslPort, "sslPort");
			
			kmipPort = this.getParameterInt(reqBody, "kmipPort");
			if(kmipPort!=null) MultimasterUtil.validatePort(kmipPort, "kmipPort");
			
			dbPort = this.getParameterInt(reqBody, "dbPort");
			if(dbPort!=null)MultimasterUtil.validatePort(dbPort, "dbPort");
			
			// hadrPort alone is read with getParameterIntPositiveNonZero and is then range-checked
			// like the other ports.
			hadrPort = this.getParameterIntPositiveNonZero(reqBody, "hadrPort");
			if(hadrPort!=null)MultimasterUtil.validatePort(hadrPort, "hadrPort");
			
			agentPort = this.getParameterInt(reqBody, "agentPort");
			if(agentPort!=null)MultimasterUtil.validatePort(agentPort, "agentPort");
			
			// There is no default here. An absent hadrType stays unset rather than becoming LOCAL
			// as in createNode.
			hadrType = this.getParameterInt(reqBody, "hadrType");
			if(hadrType!=null)MultimasterUtil.validateHADRTypes(hadrType,"hadrType");
			
			instanceType = this.getParameterInt(reqBody, "instanceType");
			if(instanceType!=null)MultimasterUtil.validateInstanceTypes(instanceType,"instanceType");
			
			dbName = this.getParameterStringNonBlank(
					reqBody, "dbName");
			
			dbUsername = this.getParameterStringNonBlank(
					reqBody, "dbUsername");
			
			dbPassword = this.getParameterStringNonBlank(
					reqBody, "dbPassword");
			
			sklmUsername = this.getParameterStringNonBlank(
					reqBody, "sklmUsername");
			sklmPassword = this.getParameterStringNonBlank(
					reqBody, "sklmPassword");
			wasUsername = this.getParameterStringNonBlank(
					reqBody, "wasUsername");
			wasPassword = this.getParameterStringNonBlank(
					reqBody, "wasPassword");		
			
			agentKeystorePassword = this.getParameterStringNonBlank(
					reqBody, "agentKeystorePassword");
			
			standbyPriorityIndex = this.getParameterInt(
					reqBody, "standbyPriorityIndex");
			if(standbyPriorityIndex!=null)
			{
				MultimasterUtil.validateStandbyPriorityIndex(standbyPriorityIndex, "standbyPriorityIndex");
			}
			actingPrimary = this.getParameterInt(reqBody, "actingPrimary");
			if(actingPrimary!=null)MultimasterUtil.validateBinaryValue(actingPrimary,"actingPrimary");
			
			isFaulty = this.getParameterInt(reqBody, "isFaulty");
			if(isFaulty!=null)MultimasterUtil.validateBinaryValue(isFaulty,"isFaulty");
			
			isServerRestartRequired = this.getParameterInt(reqBody, "isServerRestartRequired");
			if(isServerRestartRequired!=null)MultimasterUtil.validateBinaryValue(isServerRestartRequired,"isServerRestartRequired");
			
			ownerEmailAddress1 = this.getParameterStringNonBlank(reqBody, "ownerEmailAddress1");
			ownerEmailAddress2 = this.getParameterStringNonBlank(reqBody, "ownerEmailAddress2");
			
		} catch (KLMException e) {					
			return Util.errorResponse(Response.Status.BAD_REQUEST.getStatusCode(),
					Util.errorMessage(e, locale), locale);
		}	
		
		try {
			
			KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();
			// instanceId is always set, because it identifies which record updateNode changes.
			nodeInstance.setInstanceId(instanceId);			
			if(name!=null)nodeInstance.setName(name);			
			if(ipHostname!=null)	nodeInstance.setIpHostname(ipHostname);
			
			if(tcpPort!=null)nodeInstance.setTcpPort(tcpPort);		
			if(httpPort!=null)nodeInstance.setHttpPort(httpPort);			
			if(adminPort!=null)nodeInstance.setAdminPort(adminPort);			
			if(sslPort!=null)nodeInstance.setSslPort(sslPort);			
			if(kmipPort!=null)nodeInstance.setKmipPort(kmipPort);			
			if(dbPort!=null)nodeInstance.setDbPort(dbPort);
			
			if(hadrPort!=null)nodeInstance.setHadrPort(hadrPort);
			if(agentPort!=null)nodeInstance.setAgentPort(agentPort);			
			if(hadrType!=null) 	nodeInstance.setHadrType(hadrType);	
			if(instanceType!=null) nodeInstance.setInstanceType(instanceType);
			
			if(dbName!=null)	nodeInstance.setDbName(dbName);
			if(dbUsername!=null)	nodeInstance.setDbUserName(dbUsername);	
			if(dbPassword!=null)nodeInstance.setDbPassword(dbPassword);			
			if(sklmUsername!=null) nodeInstance.setSklmUserName(sklmUsername);		
			if(sklmPassword!=null)nodeInstance.setSklmPassword(sklmPassword);
			if(wasUsername!=null)	nodeInstance.setWasUserName(wasUsername);
			if(wasPassword!=null) nodeInstance.setWasPassword(wasPassword);
			
			if(agentKeystorePassword!=null) nodeInstance.setAgentKeyStorePassword(agentKeystorePassword);
			if(sklmPassword!=null)nodeInstance.setSklmPassword(sklmPassword);
			// As in createNode, a priority of -1 is not copied onto the instance.
			if(standbyPriorityIndex!=null && standbyPriorityIndex!=-1) nodeInstance.setStandbyPriorityIndex(standbyPriorityIndex);
			
			// An absent flag becomes false, not unchanged. A request that omits actingPrimary
			// therefore sends actingPrimary false to updateNode.
			if(actingPrimary!=null) nodeInstance.setActingPrimary(actingPrimary==1);
			else nodeInstance.setActingPrimary(false);
			if(isFaulty!=null) nodeInstance.setIsFaulty(isFaulty==1);
			else nodeInstance.setIsFaulty(false);
			if(isServerRestartRequired!=null) nodeInstance.setIsServerRestartRequired(isServerRestartRequired==1);
			else nodeInstance.setIsServerRestartRequired(false);
			
			if(ownerEmailAddress1!=null)nodeInstance.setOwnerEmailAddress1(ownerEmailAddress1);
			if(ownerEmailAddress2!=null)nodeInstance.setOwnerEmailAddress2(ownerEmailAddress2);						
			
			nodeService.updateNode(this.userSession,nodeInstance);
			
			obj.put("code", "0");
			obj.put("status",
				resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), Util.errorMessage(e, locale), locale);
		}						
		return Util.successResponse(obj, locale);
	}

	/**
	 * 
	 * @param instanceId
	 * @return Delete
	 */
	@DELETE
	@Path(value = "deleteNode/{instanceId}")
	@DelModRestricted
	@Produces("application/json")
	public Response deleteNode(@PathParam(value = "instanceId") String instanceId) {
		// Deletes the node named by the path instance id through nodeService.deleteNode. It
		// returns code 0 with a fixed message, or HTTP 500 on KLMException.
		final String METHOD_NAME = "deleteKey";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			nodeService.deleteNode(this.userSession, instanceId);			
			obj.put("code",
					"0");
			obj.put("status",
					resource.getString("CTGKM6026I"));
		}
		catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), Util.errorMessage(e, locale), locale);
		}
		return Util.successResponse(obj, locale);
	}
/**
 * 
 * @return	Entries of all configured multi-master nodes along with there statuses
 */
	@GET
	@Path(value = "allNodeStatus")
	@Produces("application/json")
	public Response getAllNodesStatus()
	{
		// Returns one JSON object per stored node, in listNodes order. Status records from
		// nodeService.getAllNodesStatus are first indexed by instance id. A node with a matching
		// record is described from that record, and a node without one is described from its
		// stored fields with not-applicable status values. The node count goes into the range
		// header, as in listNodeNames.
		final String METHOD_NAME = "getAllNodesStatus()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray responseArray = new JSONArray();
		OrderedJSONObject obj = null;

		int nodeCount = 0; String headerValue;
		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			List <KMTMultiMasterInstanceDetailsStatus> nodesStatus = nodeService.getAllNodesStatus(this.userSession);
			// Keyed by instance id. If two status records share an id, the later one replaces the
			// earlier.
			Map <String, KMTMultiMasterInstanceDetailsStatus> nodesStatusMap = new HashMap <String, KMTMultiMasterInstanceDetailsStatus>();
			
			for(Iterator <KMTMultiMasterInstanceDetailsStatus> nodesStatusItr= nodesStatus.iterator(); nodesStatusItr.hasNext();)
			{
				KMTMultiMasterInstanceDetailsStatus nodeStatus = nodesStatusItr.next();
				nodesStatusMap.put(nodeStatus.getInstanceId(), nodeStatus);	
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"nodeStatus = "+nodeStatus.toString());
			}
			
			for(int i=0;i<nodesStatusMap.size();i++)
			{
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"nodesStatusMap.get("+i+") = "+nodesStatusMap.get(i));
			}
			// Stored nodes drive the output, so a status record whose instance id matches no node
			// does not appear.
			Collection < KMTMultiMasterInstance > nodeSet = nodeService.listNodes(this.userSession);
			KMTMultiMasterInstanceDetailsStatus nodeDetails;
			for (KMTMultiMasterInstance node: nodeSet) {
				// A fresh object is made for each node, because each one is added to the array by
				// reference.
				obj =  new OrderedJSONObject();
				nodeCount++;
				
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"node("+nodeCount+"): "+node.toString());
				
				nodeDetails = nodesStatusMap.get(node.getInstanceId());
				
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"nodeDetails = "+nodeDetails);
				
				if(nodeDetails!= null)
				{	
					debug.trace("server", CLASS_NAME, METHOD_NAME,
							"nodeDetails("+nodeCount+"): "+nodeDetails.toString());
					// The node is passed as null so that updateOrderedJSONObject takes the
					// status-record branch.
					updateOrderedJSONObject(null, nodeDetails, obj);
				}
				else 
				{
					// With no status record, the node branch fills every status field with the
					// not-applicable text.
					updateOrderedJSONObject(node, null, obj);
				}
				responseArray.add(obj);
				
			}
			// headerValue is assigned only here. The catch below returns, so it is always set when
			// the final return is reached.
			headerValue = servletRequest.getHeader("Range") + "/"
					+ String.valueOf(nodeCount);
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
				.getStatusCode(), Util.errorMessage(e, locale), locale);
		}
			
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successGUIResponse(responseArray.toString(), locale, headerValue);
	}
/**
 * Fill JSON object with status of different ports
 * @param node
 * @param nodeDetails
 * @param obj
 */
	private void updateOrderedJSONObject(KMTMultiMasterInstance node,
			KMTMultiMasterInstanceDetailsStatus nodeDetails, OrderedJSONObject obj)
	{
		// Writes the same nine keys from whichever source is non-null, and uses nodeDetails when
		// both are given. The type label is chosen in this order: acting primary gives PRIMARY.
		// Otherwise the HADR type ordinal maps LOCAL to LOCAL, STANDBY or PRIMARY to STANDBY, and
		// NODE to NODE, and any other ordinal leaves an empty label. For example, a node whose
		// hadrType equals PRIMARY's ordinal but which is not acting primary is labelled STANDBY.
		String methodName = "updateOrderedJSONObject(node, nodeDetails, obj)";
		debug.entry("server", CLASS_NAME, methodName);
		String nodeType = "";
		if(nodeDetails!=null)
		{
			// The acting-primary flag is tested first, so it overrides whatever the HADR type
			// ordinal says.
			if(nodeDetails.getActingPrimary())
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name();
			}
			else if(nodeDetails.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal())
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.LOCAL.name();
			}
			else if((nodeDetails.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())
					||(nodeDetails.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()))
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.STANDBY.name();
			}
			else if(nodeDetails.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal())
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.NODE.name();
			}
			
			obj.put(NODE_TYPE, nodeType);
			obj.put(NODE_IP,nodeDetails.getIpHostName());

			// Port status values are copied exactly as the status record holds them.
			obj.put(IPP_PORT_STATUS,nodeDetails.getTcpPortStatus());
			obj.put(KMIP_PORT_STATUS,nodeDetails.getKmipPortStatus());
			obj.put(AGENT_PORT_STATUS,nodeDetails.getAgentPortStatus());
			obj.put(SSL_PORT_STATUS,nodeDetails.getSslPortStatus());
			obj.put(ADMIN_PORT_STATUS,nodeDetails.getAdminPortStatus());
			obj.put(DB_PORT_STATUS,nodeDetails.getDbPortStatus());
			obj.put(HTTP_PORT_STATUS,nodeDetails.getHttpPortStatus());

			obj.put(ACTING_PRIMARY,nodeDetails.getActingPrimary());
			obj.put(LAST_UPDATE_TIMESTAMP,nodeDetails.getPortMonLastUpdateTimeStamp());
		}
		else if(node!=null)
		{
			// Applies the same type mapping as the branch above, read from the stored node instead
			// of a status record.
			if(node.getActingPrimary())
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name();
			}
			else if(node.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal())
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.LOCAL.name();
			}
			else if((node.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())
					||(node.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()))
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.STANDBY.name();
			}
			else if(node.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal())
			{
				nodeType = KMTMultiMasterInstance.HADR_TYPE.NODE.name();
			}
			obj.put(NODE_TYPE, nodeType);
			obj.put(NODE_IP,node.getIpHostname());
		
			// No live status exists for this node, so every status field gets the same localized
			// not-applicable text. This includes the acting-primary flag and the timestamp, which
			// the other branch writes from the record.
			obj.put(IPP_PORT_STATUS,resource.getString(NOT_APPLICABLE));
			obj.put(KMIP_PORT_STATUS,resource.getString(NOT_APPLICABLE));
			obj.put(AGENT_PORT_STATUS,resource.getString(NOT_APPLICABLE));
			obj.put(SSL_PORT_STATUS,resource.getString(NOT_APPLICABLE));
			obj.put(ADMIN_PORT_STATUS,resource.getString(NOT_APPLICABLE));
			obj.put(DB_PORT_STATUS,resource.getString(NOT_APPLICABLE));
			obj.put(HTTP_PORT_STATUS,resource.getString(NOT_APPLICABLE));
		
			obj.put(ACTING_PRIMARY,resource.getString(NOT_APPLICABLE));
			obj.put(LAST_UPDATE_TIMESTAMP,resource.getString(NOT_APPLICABLE));
		}
		else
		{
			// When both arguments are null, the object is left unchanged and only this trace is
			// written.
			debug.trace("server", CLASS_NAME, methodName,
					"Error updating OrderedJSONObject");
		}
		
		debug.trace("server", CLASS_NAME, methodName,
				"obj = "+obj.toString());

		
		debug.exit("server", CLASS_NAME, methodName);
	}
	
/**
 * 
 * @return Details of the node where the APIs are being called
 */
	@GET
	@Path(value = "getThisNodeDetails")
	@Produces("application/json")
	public Response getThisNodeDetails() {
		// Returns the record of the node serving the request, obtained from
		// multiMasterService.getMyNodeInstance and converted by MultimasterUtil. The JSON goes to
		// successResponse as text rather than as an object.
		final String METHOD_NAME = "getThisNodeDetails()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();		
		//Authenticate 
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			KMTMultiMasterInstance presentNode = multiMasterService.getMyNodeInstance(this.userSession);						
			obj = MultimasterUtil.getJSONMuliMasterInstance(presentNode);
		}
		catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR
				.getStatusCode(), Util.errorMessage(e, locale), locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj.toString(), locale);
	}
	
	/**
	 * Test connectivity with the first node given in the request
	 * @param reqBody array of node instances
	 * @return Response to decide whether connectivity with the node is working or not
	 */
	@POST
	@Path(value = "testNodeConnection")
	@Produces("application/json")
	public Response testConnection(JSONArray reqBody) {
		// Checks authentication, then the Config permission, then converts the request array with
		// getNodeInstances and tests only its first instance with verifyLoginCredentialsValidity.
		// Unlike most endpoints here, authentication and permission failures go through
		// Util.errorResponse with status 200. A KLMException during the test becomes a success
		// response with code 1 and the exception message.
		final String METHOD_NAME = "testConnection(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		// Authentication and Authorization Check
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(200, Util.errorMessage(e,
					locale), locale);
		}
		try {
			// Requires Config permission on a new KLMConfig before any connection attempt is made.
			authService.checkPermission(this.userSession, KLMOperation.Config, new KLMConfig());
		} catch (KLMAuthorizationException e1) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(200, Util.errorMessage(e1,
					locale), locale);
		}
		List <KMTMultiMasterInstance> reqBodyinstances;
		String ipHostname;
		Integer httpPort;
		boolean isConnectionSuccessful;
		try {
			// getNodeInstances is called with true as its second argument. Only element 0 of the
			// result is used, and further entries are ignored.
			reqBodyinstances = getNodeInstances(reqBody,true);
			ipHostname = reqBodyinstances.get(0).getIpHostname();
			httpPort = Integer.valueOf(reqBodyinstances.get(0).getHttpPort());
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Test connection of instance = "+ ipHostname);
			isConnectionSuccessful= MultimasterUtil.verifyLoginCredentialsValidity(reqBodyinstances.get(0));
			
			debug.trace("server", CLASS_NAME, METHOD_NAME, "isConnectionSuccessful : "+ isConnectionSuccessful);
		} 
		catch (KLMException e) {
				e.printStackTrace();
				// The keys of this failure object are localized resource strings themselves, not
				// the fixed code and status keys used on the normal path.
				obj.put(resource.getString("CTGKM6008I"), "1");
				obj.put(resource.getString("CTGKM6010I"), e.getMessage());
				debug.trace("server", CLASS_NAME, METHOD_NAME,"Test Connection Failed");
				return Util.successResponse(obj, locale);
		}
		Object[] args = { ipHostname };			
		// Code 0 with a success message when the credential check returns true, and code 1 with an
		// error message otherwise. Both messages are formatted with the hostname.
		obj.put("code", isConnectionSuccessful ? "0" : "1");
		obj.put("status", isConnectionSuccessful ? resource.getFormattedString("CTGKM2981I", args) 
				: resource.getFormattedString("CTGKM2985E", args) );
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	
	/**
	 * Refresh the status of the node with the given hostname
	 * @param reqBody request containing the node hostname
	 * @return Response telling whether the node status was refreshed
	 */
	@POST
	@Path(value = "refreshNodeStatus")
	@Produces("application/json")
	public Response refreshNodeStatus(OrderedJSONObject reqBody) {
		// Requires a non-blank ipHostname in the body and asks
		// multiMasterService.refreshInstanceStatus to refresh that node. It always answers with
		// status 200, using the service's return value as the code.
		final String METHOD_NAME = "refreshNodeStatus(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String ipHostname = "";
		// Stays -1 if the refresh throws, so any failure yields the error message.
		int retVal = -1;
		OrderedJSONObject obj = new OrderedJSONObject();
		// Authentication check
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(200, Util.errorMessage(e,
					locale), locale);
		}
		try {
			ipHostname = this.getParameterStringRequiredNonBlank(reqBody, "ipHostname");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			return Util.errorResponse(200, Util.errorMessage(e,
					locale), locale);			
		}
		
		try {
			retVal = multiMasterService.refreshInstanceStatus(this.userSession, ipHostname);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
		}

		obj.put("code", retVal);			
		// Only a return value of 0 counts as success. Any other value, including -1, selects the
		// error message formatted with the hostname.
		obj.put("status", retVal == 0 ? resource.getFormattedString("CTGKM2992I", new Object[]{ipHostname}) 
				: resource.getFormattedString("CTGKM3001E", new Object[]{ipHostname}) );			

		return Util.successResponse(obj, locale);
	}
	

	
	/**
	 * Get the node configured with the given hostname
	 * @param ipHostname hostname of the node
	 * @return node info with code 0 if found, else code -1
	 */
	@GET
	@Path("getNodeForIPHostname/{ipHostname}")
	@Produces("application/json")
	public Response getNodeForIPHostname(@PathParam(value = "ipHostname") String ipHostname)
	{
		// Looks up the node by hostname and returns code 0 when found, or -1 when the service
		// returns null, with the node JSON under status. Authentication and lookup errors are
		// returned with status 200.
		String METHOD_NAME = "getNodeForIPHostname(ipHostname)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
		OrderedJSONObject obj = new OrderedJSONObject();
		// Authentication check
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(200, Util.errorMessage(e,
					locale), locale);
		}
		int i=-1;		
		try {
			instance = nodeService.getNodeForIPHostname(this.userSession, ipHostname);
			i = instance!=null?0:-1;			
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			return Util.errorResponse(200, Util.errorMessage(e,
					locale), locale);			
		}

		obj.put("code", i);			
		obj.put("status", MultimasterUtil.getJSONMuliMasterInstance(instance));			
		

		return Util.successResponse(obj, locale);
	}
	
	/**
	 * Summarize the HADR connection status of the cluster databases
	 * @return JSONObject with a code and a status message for the cluster HADR state
	 */
	@GET
	@Path(value = "getClusterHADRStatus")
	@Produces("application/json")
	public Response getClusterHADRStatus() {
		// Counts the exact strings CONNECTED, DISCONNECTED and Not In Cluster in the service's
		// list, and does not count any other string. The rules apply in order: any Not In Cluster
		// gives -4; otherwise connected with no disconnected gives 0; both present gives -2; no
		// connected gives -3.
		final String METHOD_NAME = "getClusterHADRStatus()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();		
		List<String> hadrConnectionStatus = new ArrayList<String>();
		// Authentication check
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(200, Util.errorMessage(e,
					locale), locale);
		}
		// Remains -1, with an empty status, if the service throws, because the catch only traces
		// and the response is still built and returned.
		int hadrCode = -1;
		String hadrStatus ="";		
		try {
			hadrConnectionStatus = multiMasterService.getClusterHADRStatus(this.userSession);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Cluster HADR status = "+hadrConnectionStatus);
			int noOfConnected = Collections.frequency(hadrConnectionStatus, "CONNECTED");
			int noOfDisonnected = Collections.frequency(hadrConnectionStatus, "DISCONNECTED");
			int noOfNotInCluster = Collections.frequency(hadrConnectionStatus, "Not In Cluster");
			// For example, CONNECTED plus one Not In Cluster gives -4 with a count of 1, because
			// this test comes before the others.
			if(noOfNotInCluster>0)
			{
				hadrCode = -4;
				hadrStatus = "HADR is not started on "+noOfNotInCluster+" no. of DBs";
			}
			else if((noOfDisonnected==0)&&(noOfConnected>0))
			{
				// For example, a list of two CONNECTED entries gives code 0.
				hadrCode = 0;
				hadrStatus = "All HADR DBs are CONNECTED";
			}
			else if((noOfDisonnected>0)&&(noOfConnected>0))
			{
				hadrCode = -2;
				hadrStatus = "Few ("+ (noOfDisonnected>noOfConnected?noOfDisonnected-noOfConnected:noOfConnected-noOfDisonnected) + ") HADR DBs are DISCONNECTED";
			}
			else if(noOfConnected==0)
			{
				// Also reached for an empty list, since both counts are then zero.
				hadrCode = -3;
				hadrStatus = "All HADR DBs are DISCONNECTED";
			}
			
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
		}

		obj.put("code", hadrCode);			
		obj.put("status", hadrStatus);			

		return Util.successResponse(obj, locale);
	}
	

	/**
	 * Check the prerequisites for adding the node described in the request
	 * @param reqBody node hostname, cluster name, credentials and ports
	 * @return JSONObject with the prerequisite check code and status
	 */
	@POST
	@DelModRestricted
	@Path(value = "checkPreRequisite")
	@Produces("application/json")
	public Response checkPreRequisite(OrderedJSONObject reqBody) {
		// Validates the hostname, cluster name, credentials and sklmUIPort, then builds a partial
		// KMTMultiMasterInstance and passes it to multiMasterService.checkPreRequisite. The
		// returned list names failed checks. A null or empty list yields code CTGKM3228I, and a
		// non-empty one yields CTGKM3237E with one line per failure. Validation and service errors
		// both give code -1, and every outcome uses a success response.
		final String METHOD_NAME = "checkPreRequisite(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();		
		boolean isPreReqMet = true;	
		List<String> preReqResultList = new ArrayList<String>();
		String clusterName = "", ipHostname ="", sklmUsername="", sklmPassword = "",
				wasUsername="",  wasPassword="";
		// -1 marks sklmHadrPort as not supplied.
		int sklmUIPort = -1, sklmHadrPort=-1 ;
		// Authentication check
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			ipHostname = this.getParameterStringRequiredNonBlank(reqBody, "ipHostname");
			clusterName = this.getParameterStringRequiredNonBlank(reqBody, "clusterName");
			sklmUsername = this.getParameterStringRequiredNonBlank(reqBody, "sklmUsername");
			sklmPassword = this.getParameterStringRequiredNonBlank(reqBody, "sklmPassword");
			wasUsername = this.getParameterStringRequiredNonBlank(reqBody, "wasUsername");
			wasPassword = this.getParameterStringRequiredNonBlank(reqBody, "wasPassword");			

			sklmUIPort = this.getParameterIntRequired(reqBody,
					"sklmUIPort");
						
			Integer standbyHadrPort = this.getParameterInt(reqBody,
					"standbyHadrPort");
			// An absent standbyHadrPort becomes -1, so the HADR port setter is skipped when the
			// instance is built.
			sklmHadrPort = standbyHadrPort != null ? standbyHadrPort : -1;
			
			// Passwords are masked in the trace, and the other values are logged as received.
			debug.trace("server", CLASS_NAME, METHOD_NAME, "ipHostname = "+ipHostname
					+", clusterName = "+clusterName+", sklmUsername = "+sklmUsername
					+", sklmPassword = ******, wasUsername = "+wasUsername
					+", wasPassword = ******, sklmUIPort = "+sklmUIPort
					+", standbyHadrPort = "+sklmHadrPort);
			
		} catch (KLMException e1) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getLocalizedMessage(), e1);			
			obj.put("code", "-1");
			obj.put("status", resource.getFormattedString("CTGKM3003E", new Object[]{ipHostname}) );
			return Util.successResponse(obj, locale);
		}
		
		KMTMultiMasterInstance newMasterInstance = new KMTMultiMasterInstance();
		newMasterInstance.setIpHostname(ipHostname);
		newMasterInstance.setClusterName(clusterName);
		newMasterInstance.setSklmUserName(sklmUsername);
		newMasterInstance.setSklmPassword(sklmPassword);
		newMasterInstance.setWasUserName(wasUsername);
		newMasterInstance.setWasPassword(wasPassword);
		// sklmUIPort is stored as the HTTP port of the candidate instance that is checked.
		newMasterInstance.setHttpPort(sklmUIPort);
		if(sklmHadrPort!= -1)newMasterInstance.setHadrPort(sklmHadrPort);

		try {
			preReqResultList = multiMasterService.checkPreRequisite(this.userSession, newMasterInstance);
			if(preReqResultList!= null && !preReqResultList.isEmpty())
			{
				isPreReqMet =false;
				
				StringBuffer sb = new StringBuffer();
				Iterator<String> itrKeySetPreReqResult = preReqResultList.iterator();
				while(itrKeySetPreReqResult.hasNext())
				{
					// Each entry is upper-cased and used as a resource key. Its line reads KEY :
					// message, with the message formatted with the hostname and ended by a
					// newline, so two failed checks give two lines.
					String strKeySetPreReqResultKey = itrKeySetPreReqResult.next();
					debug.trace("server", CLASS_NAME, METHOD_NAME, "strKeySetPreReqResultKey = "+ strKeySetPreReqResultKey);
					sb.append(strKeySetPreReqResultKey.toUpperCase());
					sb.append(" : ");
					sb.append(resource.getFormattedString(strKeySetPreReqResultKey.toUpperCase(), new Object[]{newMasterInstance.getIpHostname()}));
					sb.append("\n");
				}
				obj.put("code", "CTGKM3237E");
				obj.put("status", sb.toString());
								
				return Util.successResponse(obj, locale);
			}			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			obj.put("code", "-1");
			obj.put("status", resource.getFormattedString("CTGKM3003E", new Object[]{ipHostname}) );
			return Util.successResponse(obj, locale);
		}

		// Reached only when the service returned a null or empty list, so the success code and
		// message are chosen here.
		obj.put("code", isPreReqMet?"CTGKM3228I":"CTGKM3229E");			
		obj.put("status", isPreReqMet?resource.getFormattedString("CTGKM3228I", new Object[]{ipHostname}):
				resource.getFormattedString("CTGKM3229E", new Object[]{ipHostname}) );			

		return Util.successResponse(obj, locale);
	}
}
