/*
 * Validates the parameter names in multimaster REST requests and turns JSON arrays of node
 * descriptions into KMTMultiMasterInstance objects for subclasses to use.
 * validateRequestArrayParameterNames gathers key names from a servlet request, a JSON object or
 * each element of a JSON array, then passes them to validateParams, which rejects the first name
 * not on the allowed list. getNodeInstances builds minimal records for nodes being added and can
 * first check a leading cluster-header element. getInstances builds full records, filling defaults
 * for ports, types and status. The inherited getParameter* helpers read and require fields, and
 * MultimasterUtil checks values and ranges.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.rest.MultimasterUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;

/**
 * The resource class handling Multimaster configuration
 */
public abstract class AbstractMultimasterResource extends APIResource {

	/**
	 * CLASS_NAME
	 */
	private final String CLASS_NAME = this.getClass().getName();


	/**
	 * debug
	 */
	protected KMSDebug debug = KMSDebug.getDebug();

	/**
	 * @param httpHeaders
	 *            Inject HttpHeaders parmeters.
	 * @param servletContext
	 *            Inject ServletContext parmeters.
	 * @param request
	 *            Inject HttpServletRequest parmeters.
	 * @throws KLMException
	 */
	public AbstractMultimasterResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}
	
	/**
	 * @param requestObject
	 * @param validParamNames
	 * @param clusterConfigValidParamNames
	 * @throws KLMException
	 */
	protected void validateRequestArrayParameterNames(Object requestObject, ArrayList<String> validParamNames, ArrayList<String> clusterConfigValidParamNames) throws KLMException {
		// For a servlet request the names are its request parameter names, and for a JSONObject
		// they are its top-level keys.
		ArrayList<String> paramNames = new ArrayList<String>();
		if (requestObject instanceof HttpServletRequest) {
			Enumeration<String> prmNames = ((HttpServletRequest)requestObject).getParameterNames();
			while (prmNames.hasMoreElements()) {
				paramNames.add(prmNames.nextElement());
			}
		} else if (requestObject instanceof JSONObject) {
			Set set = ((JSONObject) requestObject).keySet();
			Iterator iter = set.iterator();
			while (iter.hasNext()) {
				paramNames.add((String) iter.next());
			}
		} else if (requestObject instanceof JSONArray) { // Added For MultiMaster Configuration
			Iterator  iter = ((JSONArray) requestObject).iterator();
			// When a cluster-header list is given, the first element is checked against it and
			// every later element against validParamNames. For example, with
			// [{"clusterName":"c1"},{"type":"Node"}], "clusterName" is checked against the cluster
			// list and "type" against the node list.
			if (null != clusterConfigValidParamNames) {
				if (iter.hasNext()) {
					paramNames = new ArrayList<String>();
					// Elements are cast to JSONObject, so an element of any other type throws
					// ClassCastException instead of KLMException.
					Set set = ((JSONObject) iter.next()).keySet();
					Iterator setIter = set.iterator();
					while (setIter.hasNext()) {
						paramNames.add((String) setIter.next());
					}
					validateParams(clusterConfigValidParamNames, paramNames);
				}
			}
			// This loop shares the iterator with the header check, so it starts after any element
			// already consumed as the header.
			while(iter.hasNext()){
				paramNames = new ArrayList<String>();
				Set set = ((JSONObject) iter.next()).keySet();
				Iterator setIter = set.iterator();
				while (setIter.hasNext()) {
					paramNames.add((String) setIter.next());
				}
				validateParams(validParamNames, paramNames);
			}
			return;	
		}
		// For a null request or any other object type the list stays empty, so this check passes
		// without error.
		validateParams(validParamNames,paramNames);
	}

	/**
	 * @param validParamNames
	 * @param paramNames
	 * @throws KLMException
	 */
	protected void validateParams(ArrayList<String> validParamNames,ArrayList<String> paramNames) throws KLMException {
		debug.entry("server", CLASS_NAME,"validateParams");
		// Names are checked in their collection order, so when several names are unknown, the
		// first one met is the one reported.
		Iterator<String> paramNamesIter = paramNames.iterator();
		while (paramNamesIter.hasNext()) {
			String thisParamName = paramNamesIter.next();
			if (!validParamNames.contains(thisParamName)) {
				debug.entry("server", CLASS_NAME,"Invalid Param Name :" + thisParamName);
				String msg = "Invalid name ";
			
				// The exception carries the message key and the offending name. Callers in the
				// shown code convert it into an error response.
				throw new KLMException("CTGKM0630E", new Object[]{thisParamName, msg});
			}
		}
		debug.exit("server", CLASS_NAME,"validateParams");
	}

	/**
	 * @param reqBody
	 * @param hasClusterHeader
	 * @return List<KMTMultiMasterInstance>
	 * @throws KLMException
	 */
	protected List<KMTMultiMasterInstance> getNodeInstances(JSONArray reqBody, boolean hasClusterHeader) throws KLMException {
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

		// An empty array returns an empty list.
		Iterator  iter = reqBody.iterator();

		// The first element carries the cluster header
		if (hasClusterHeader) {
			// The header element is consumed only to require a non-blank clusterName. Its value is
			// discarded and it never becomes an instance.
			if (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
			}
		}
		while (iter.hasNext()) {
			JSONObject nodeJsonObj = (JSONObject) iter.next();
			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();

			// Get UserInput
			// Required and Non Blank
			String type = getParameterStringRequiredNonBlank(nodeJsonObj, "type");
			MultimasterUtil.validateTypes(type);

			// set instance type
			instance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());

			// The type is matched case-insensitively. If it matches none of the three names,
			// setHadrType is not called here.
			if (type.equalsIgnoreCase("Primary"))
				instance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
			if (type.equalsIgnoreCase("Standby"))
				instance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal());
			if (type.equalsIgnoreCase("Node"))
				instance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal());

			// Required and Non Blank
			String ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");

			// Required and Validate Integer
			Integer httpPort = getParameterIntRequired(nodeJsonObj, "httpPort");
			MultimasterUtil.validatePort(httpPort, "UI Port");

			// Optional for Primary and Standby, defaults to 60020
			Integer hadrPort = null;
			// hadrPort is read only for Primary and Standby nodes. For Node it stays null, so
			// setHadrPort is skipped below.
			if (((instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
					|| (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()))) {
				hadrPort = getParameterIntPositiveNonZero(nodeJsonObj, "hadrPort"); 
					// A missing hadrPort falls back to 60020. A supplied value must also pass
					// validatePort.
					if (hadrPort != null){
						MultimasterUtil.validatePort(hadrPort,"hadrPort");
					} else {
						hadrPort =  60020;
					}
			}

			String sklmUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmUsername");

			String sklmPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmPassword");

			String wasUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "wasUsername");

			String wasPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "wasPassword");

			// Optional
			Integer standbyPriorityIndex = getParameterInt(nodeJsonObj, "standbyPriorityIndex");
				// standbyPriorityIndex is optional. It is range-checked only when present and left
				// unset on the instance otherwise.
				if (null != standbyPriorityIndex) {
					MultimasterUtil.validateStandbyPriorityIndex(standbyPriorityIndex, "standbyPriorityIndex");
				}

			// Set values into instance
			instance.setIpHostname(ipHostname);
			if (null != hadrPort) {
				instance.setHadrPort(hadrPort);
			}
			instance.setHttpPort(httpPort);

			instance.setSklmUserName(sklmUsername);
			instance.setSklmPassword(sklmPassword);
			instance.setWasUserName(wasUsername);
			instance.setWasPassword(wasPassword);
			if(null != standbyPriorityIndex) {
				instance.setStandbyPriorityIndex(standbyPriorityIndex);
			}

			// Add the instance
			instances.add(instance);
		}
		return instances;
	}

	/**
	 * @param reqBody
	 * @return List<KMTMultiMasterInstance>
	 * @throws KLMException
	 */
	protected List<KMTMultiMasterInstance> getInstances(JSONArray reqBody) throws KLMException {
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

		// Each array element must be a JSONObject describing one full instance, and each element
		// becomes one instance in array order.
		Iterator  iter = reqBody.iterator();
		while (iter.hasNext()) {
			JSONObject nodeJsonObj = (JSONObject) iter.next();

			// Required and Non Blank
			String instanceId = getParameterStringRequiredNonBlank(nodeJsonObj, "instanceId");

			// Required and Non Blank
			String name = getParameterStringRequiredNonBlank(nodeJsonObj, "name");

			// Required and Non Blank
			String clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");

			// Required and Non Blank
			String ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
			
			//Required and Non Blank and restricted port value
			Integer sslPort = getParameterIntRequired(nodeJsonObj, "sslPort");
			// Each port is validated only when a value was returned, so the null check guards
			// validatePort from a null argument.
			if (null != sslPort) {
				MultimasterUtil.validatePort(sslPort,"sslPort");
			} 

			//Required and Non Blank and restricted port value
			Integer tcpPort = getParameterIntRequired(nodeJsonObj, "tcpPort"); 
			if (null != tcpPort) {
				MultimasterUtil.validatePort(tcpPort,"tcpPort");
			}

			//Required and Non Blank and restricted port value
			Integer httpPort = getParameterIntRequired(nodeJsonObj, "httpPort"); 
			if (null != httpPort) {
				MultimasterUtil.validatePort(httpPort,"httpPort");
			} 
			
			//Required and Non Blank and restricted port value
			Integer adminPort = getParameterIntRequired(nodeJsonObj, "adminPort"); 
			if (null != adminPort) {
				MultimasterUtil.validatePort(adminPort,"adminPort");
			} 
			
			//Required and Non Blank and restricted port value
			Integer kmipPort = getParameterIntRequired(nodeJsonObj, "kmipPort"); 
			if (null != kmipPort) {
				MultimasterUtil.validatePort(kmipPort,"kmipPort");
			} 
			
			//Required and Non Blank and restricted port value
			Integer dbPort = getParameterIntRequired(nodeJsonObj, "dbPort"); 
			if (null != dbPort) {
				MultimasterUtil.validatePort(dbPort,"dbPort");
			}

			// A null agent port falls back to 60010.
			Integer agentPort= getParameterIntRequired(nodeJsonObj, "agentPort"); 
			if (null != agentPort) {
				MultimasterUtil.validatePort(agentPort, "agentPort");
			} else {
				agentPort = 60010; // default agent port
			}
			
			// A null hadrType falls back to LOCAL, a null instanceType to STANDALONE and a null
			// status to NOT_CONFIGURED. Each default is stored as the enum ordinal.
			Integer hadrType= getParameterIntRequired(nodeJsonObj, "hadrType"); 
			if (null != hadrType) {
				MultimasterUtil.validateHADRTypes(hadrType, "hadrType");
			} else {
				hadrType = KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal(); 
			}
			
			Integer instanceType = getParameterIntRequired(nodeJsonObj, "instanceType"); 
			if (null != instanceType) {
				MultimasterUtil.validateInstanceTypes(instanceType, "instanceType");
			} else {
				instanceType =  KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal(); // default instance type
			}
			
			// status is read with the optional getter, unlike the required integer fields around
			// it.
			Integer status = getParameterInt(nodeJsonObj, "status");
			if (null != status) {
				MultimasterUtil.validateStatusTypes(status, "status");
			} else {
				status = KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal(); // default status
			}
			
			// Required and Non Blank
			String dbName = getParameterStringRequiredNonBlank(nodeJsonObj, "dbName");

			// Required and Non Blank
			String dbUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "dbUsername");

			// Required and Non Blank
			String dbPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "dbPassword");

			// Required and Non Blank
			
			String sklmUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmUsername");

			String sklmPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmPassword");

			String wasUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "wasUsername");

			String wasPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "wasPassword");
			
			// Optional
			Integer standbyPriorityIndex = getParameterInt(nodeJsonObj, "standbyPriorityIndex");

			// Required and Non Blank
			Integer actingPrimary = getParameterIntRequired(nodeJsonObj, "actingPrimary");

			// Required and Non Blank
			Integer isFaulty = getParameterIntRequired(nodeJsonObj, "isFaulty");

			// Required and Non Blank
			Integer isServerRestartRequired = getParameterIntRequired(nodeJsonObj, "isServerRestartRequired");

			// Required and Non Blank
			String agentKeystorePassword = getParameterStringRequiredNonBlank(nodeJsonObj, "agentKeystorePassword");

			// Optional
			String ownerEmailAddress1 = getParameterString(nodeJsonObj, "ownerEmailAddress1");

			// Optional
			String ownerEmailAddress2 = getParameterString(nodeJsonObj, "ownerEmailAddress2");

			// The instance is created only after every field has been read and checked, so a
			// failure leaves no partly filled instance in the list.
			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
			
			// Set values into instance
			instance.setInstanceId(instanceId);
			instance.setName(name);
			instance.setClusterName(clusterName);			
			instance.setTcpPort(tcpPort);
			instance.setHttpPort(httpPort);
			instance.setAdminPort(adminPort);
			instance.setKmipPort(kmipPort);
			instance.setDbPort(dbPort);
			instance.setAgentPort(agentPort); 
			instance.setHadrType(hadrType); 
			instance.setDbName(dbName);
			instance.setDbUserName(dbUsername);
			instance.setDbPassword(dbPassword);
			instance.setAgentKeyStorePassword(agentKeystorePassword);
			instance.setInstanceType(instanceType); 
			instance.setIpHostname(ipHostname);
			
			Integer hadrPort = null;
			// This check reads the hadrType already stored on the instance, so it must follow
			// setHadrType. For Primary and Standby the port is validated and defaults to 60020.
			// For other types it is optional and not validated.
			if (((instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
					|| (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()))) {
				hadrPort = getParameterIntPositiveNonZero(nodeJsonObj, "hadrPort"); 
					if (hadrPort != null){ 
						MultimasterUtil.validatePort(hadrPort,"hadrPort");
					} else {
						hadrPort =  60020;
					}
			} else {
				hadrPort = getParameterInt(nodeJsonObj, "hadrPort");
			}
			if (null != hadrPort) {
				instance.setHadrPort(hadrPort);
			}
			
			instance.setSslPort(sslPort);

			instance.setSklmUserName(sklmUsername);
			instance.setSklmPassword(sklmPassword);
			instance.setWasUserName(wasUsername);
			instance.setWasPassword(wasPassword);
			instance.setOwnerEmailAddress1(ownerEmailAddress1);	
			instance.setOwnerEmailAddress2(ownerEmailAddress2);	

			
			instance.setStatus(status);
			if(null != standbyPriorityIndex) {
				instance.setStandbyPriorityIndex(standbyPriorityIndex);
			}
			// The integer flags become booleans: only 1 gives true. For example, actingPrimary 2
			// or a missing value gives false.
			if(null != actingPrimary) {
				instance.setActingPrimary((actingPrimary == 1) ? true : false);
			} else {
				instance.setActingPrimary(false);
			}
			
			if (null !=  isFaulty) {	
				instance.setIsFaulty((isFaulty == 1) ? true : false);
			} else {
				instance.setIsFaulty(false);
			}
			
			if (null !=  isServerRestartRequired) {		
				instance.setIsServerRestartRequired((isServerRestartRequired == 1) ? true : false);
			} else {
				instance.setIsServerRestartRequired(false);
			}

			// Add the instance
			instances.add(instance);
		}
		return instances;
	}


	/**
	 * Sends a message both to the debug trace and to standard output. The three-argument form also
	 * prints the stack trace of the given throwable.
	 */
	private void log(String methodName, String message) {
		debug.trace("server", CLASS_NAME,methodName, message);		 
		System.out.println(message);
	}

	private void log(String methodName, String message, Throwable th) {
		log(methodName, message);
		th.printStackTrace();
	}	
}
