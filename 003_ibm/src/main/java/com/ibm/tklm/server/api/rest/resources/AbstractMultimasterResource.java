/*
 * Base for multi-master REST resources: it checks request parameter names against allowed lists
 * and turns JSON arrays of node descriptions into KMTMultiMasterInstance objects. A subclass
 * typically calls validateRequestArrayParameterNames first, then getNodeInstances for new nodes or
 * getInstances for full instance records. When the array carries cluster configuration, the first
 * element is checked separately and is never turned into an instance. Field values are read with
 * getParameter* helpers inherited from APIResource, and port, type and status values are
 * range-checked through MultimasterUtil before they are stored on an instance.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;

public abstract class AbstractMultimasterResource extends APIResource {

	/**
	 * Built from getClass(), so debug output names the concrete subclass rather than this abstract
	 * class.
	 */
	private final String	CLASS_NAME	= getClass().getName();
	protected KMSDebug debug =  KMSDebug.getDebug();

	public AbstractMultimasterResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);

	}

	/**
	 * Collects the parameter names from a servlet request, a JSON object or a JSON array, then
	 * rejects any name that is not allowed. For any other type, including null, the name list
	 * stays empty and nothing is thrown. For an array, each element is checked on its own, so a
	 * name is judged only against the list that applies to its element.
	 */
	protected void validateRequestArrayParameterNames(Object requestObject, ArrayList<String> validParamNames, ArrayList<String> clusterConfigValidParamNames) throws KLMException {

		ArrayList<String> paramNames = new ArrayList<String>();
		if (requestObject instanceof HttpServletRequest) {
			Enumeration<String> prmNames = ((HttpServletRequest) requestObject).getParameterNames();
			while (prmNames.hasMoreElements()) {
				paramNames.add(prmNames.nextElement());
			}
		} else if (requestObject instanceof JSONObject) {

			Set set = ((JSONObject) requestObject).keySet();
			Iterator iter = set.iterator();
			while (iter.hasNext()) {
				paramNames.add((String) iter.next());
			}
		} else if (requestObject instanceof JSONArray) {

			// The first element holds the cluster configuration when cluster parameter names are given
			Iterator iter = ((JSONArray) requestObject).iterator();
			// With no cluster list, the first element is not special and is checked against
			// validParamNames like every other element.
			if (clusterConfigValidParamNames != null) {
				if (iter.hasNext()) {

					// A fresh list per element keeps names from earlier elements from being
					// checked again against the wrong list.
					paramNames = new ArrayList<String>();

					// Each array element must be a JSON object; any other element type fails this
					// cast with a ClassCastException.
					Set set = ((JSONObject) iter.next()).keySet();
					Iterator setIter = set.iterator();
					while (setIter.hasNext()) {
						paramNames.add((String) setIter.next());
					}

					validateParams(clusterConfigValidParamNames, paramNames);
				}

			}

			while (iter.hasNext()) {

				paramNames = new ArrayList<String>();

				Set set = ((JSONObject) iter.next()).keySet();
				Iterator setIter = set.iterator();
				while (setIter.hasNext()) {
					paramNames.add((String) setIter.next());
				}

				validateParams(validParamNames, paramNames);
			}

			// Returning here matters: after the loop, paramNames still holds the last element's
			// keys. Falling through would check them again against validParamNames. For example,
			// an array holding only the cluster element would then be tested against the node list
			// and could be rejected.
			return;

		}

		validateParams(validParamNames, paramNames);

	}

	/**
	 * Throws KLMException CTGKM0630E on the first name not found in validParamNames. The match
	 * uses List.contains, so it is exact and case-sensitive. An empty paramNames list always
	 * passes, and duplicate names are simply checked twice.
	 */
	protected void validateParams(ArrayList<String> validParamNames, ArrayList<String> paramNames) throws KLMException {

		debug.entry("server", CLASS_NAME, "validateParams");

		Iterator<String> paramNamesIter = paramNames.iterator();
		String thisParamName = null;

		while (paramNamesIter.hasNext()) {

			thisParamName = paramNamesIter.next();

			if (!(validParamNames.contains(thisParamName))) {

				debug.entry("server", CLASS_NAME, "Invalid Param Name :" + thisParamName);
				String msg = "Invalid name ";
				throw new KLMException("CTGKM0630E", new Object[] { thisParamName, msg });
			}

		}

		debug.exit("server", CLASS_NAME, "validateParams");
	}

	/**
	 * Returns false if the value contains a backslash, '<', '>', '&' or a double quote, and true
	 * otherwise, including for an empty string. The value must not be null, since indexOf on null
	 * throws NullPointerException.
	 */
	protected boolean isValidIpHostName(String value) {

		if ((value.indexOf("\\") == -1) && (value.indexOf("<") == -1) && (value.indexOf(">") == -1) && (value.indexOf("&") == -1) && (value.indexOf("\"") == -1)) {

			return true;
		}
		return false;

	}

	/**
	 * Builds one instance per node object in the array. With hasClusterHeader set, the first
	 * element is read only to require a non-blank clusterName and is then skipped. Every instance
	 * built here gets the MULTI_MASTER instance type. Its HADR type comes from the "type" text,
	 * matched case-insensitively against Primary, Standby and Node.
	 */
	protected List<KMTMultiMasterInstance> getNodeInstances(JSONArray reqBody, boolean hasClusterHeader) throws KLMException {

		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

		Iterator iter = reqBody.iterator();
		iter = reqBody.iterator();

		if (hasClusterHeader) {
			if (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
			}
		}

		while (iter.hasNext()) {
			JSONObject nodeJsonObj = (JSONObject) iter.next();

			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();

			String type = getParameterStringRequiredNonBlank(nodeJsonObj, "type");
			MultimasterUtil.validateTypes(type);

			instance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
			if (type.equalsIgnoreCase("Primary")) {
				instance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
			}

			if (type.equalsIgnoreCase("Standby")) {
				instance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal());
			}

			if (type.equalsIgnoreCase("Node")) {
				instance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal());
			}

			String ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
			Integer httpPort = getParameterIntRequired(nodeJsonObj, "httpPort");
			MultimasterUtil.validatePort(httpPort, "UI Port");

			Integer hadrPort = null;

			// Only PRIMARY and STANDBY nodes get a HADR port. For example, {"type":"standby"} with
			// no hadrPort gets 60028. A "Node" entry leaves hadrPort null, so setHadrPort is
			// skipped further down.
			if ((instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) || (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())) {

				hadrPort = getParameterIntPositiveNonZero(nodeJsonObj, "hadrPort");
				if (hadrPort != null) {

					MultimasterUtil.validatePort(hadrPort, "hadrPort");
				} else {
					hadrPort = 60028;
				}
			}

			String sklmUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmUsername");
			String sklmPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmPassword");
			String wasUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "wasUsername");
			String wasPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "wasPassword");
			String autoAccept = getParameterStringRequiredNonBlank(nodeJsonObj, "autoaccept");

			// Optional. Any present value other than "true" (in any case) sets false; when the key
			// is absent, the instance keeps its own default.
			String checkReachable = getParameterString(nodeJsonObj, "checkReachable");
			if (checkReachable != null) {

				if (checkReachable.equalsIgnoreCase("true")) {
					instance.setCheckReachable(true);
				} else {
					instance.setCheckReachable(false);
				}
			}

			// Optional. It is validated and copied onto the instance only when it is present.
			Integer standbyPriorityIndex = getParameterInt(nodeJsonObj, "standbyPriorityIndex");
			if (standbyPriorityIndex != null) {
				MultimasterUtil.validateStandbyPriorityIndex(standbyPriorityIndex, "standbyPriorityIndex");
			}

			// True when the text contains "on" (a case-sensitive substring) or equals "true"
			// ignoring case. For example, "on" and "TRUE" give true, while "ON" gives false.
			if (autoAccept.contains("on") || (autoAccept.equalsIgnoreCase("true"))) {
				instance.setAutoAccept(true);
			} else {
				instance.setAutoAccept(false);
			}

			instance.setIpHostname(ipHostname);
			if (hadrPort != null) {
				instance.setHadrPort(hadrPort);
			}
			instance.setHttpPort(httpPort);
			instance.setSklmUserName(sklmUsername);
			instance.setSklmPassword(sklmPassword);
			instance.setWasUserName(wasUsername);
			instance.setWasPassword(wasPassword);
			if (standbyPriorityIndex != null) {
				instance.setStandbyPriorityIndex(standbyPriorityIndex);
			}

			instances.add(instance);
		}

		return instances;

	}

	/**
	 * Builds a full instance record from every array element; no leading cluster element is
	 * skipped here. Each port is validated only when a value came back. Missing values are filled
	 * with defaults: agentPort falls back to DEFAULT_AGENT_PORT, hadrType to LOCAL, instanceType
	 * to STANDALONE and status to NOT_CONFIGURED.
	 */
	protected List<KMTMultiMasterInstance> getInstances(JSONArray reqBody) throws KLMException {

		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

		Iterator iter = reqBody.iterator();
		iter = reqBody.iterator();

		while (iter.hasNext()) {
			JSONObject nodeJsonObj = (JSONObject) iter.next();

			String instanceId = getParameterStringRequiredNonBlank(nodeJsonObj, "instanceId");
			String name = getParameterStringRequiredNonBlank(nodeJsonObj, "name");
			String clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");

			String ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");

			Integer sslPort = getParameterIntRequired(nodeJsonObj, "sslPort");
			if (sslPort != null) {
				MultimasterUtil.validatePort(sslPort, "sslPort");
			}

			Integer tcpPort = getParameterIntRequired(nodeJsonObj, "tcpPort");
			if (tcpPort != null) {
				MultimasterUtil.validatePort(tcpPort, "tcpPort");
			}

			Integer httpPort = getParameterIntRequired(nodeJsonObj, "httpPort");
			if (httpPort != null) {
				MultimasterUtil.validatePort(httpPort, "httpPort");
			}

			Integer adminPort = getParameterIntRequired(nodeJsonObj, "adminPort");
			if (adminPort != null) {
				MultimasterUtil.validatePort(adminPort, "adminPort");
			}

			Integer kmipPort = getParameterIntRequired(nodeJsonObj, "kmipPort");
			if (kmipPort != null) {
				MultimasterUtil.validatePort(kmipPort, "kmipPort");
			}

			Integer dbPort = getParameterIntRequired(nodeJsonObj, "dbPort");
			if (dbPort != null) {
				MultimasterUtil.validatePort(dbPort, "dbPort");
			}

			Integer agentPort = getParameterIntRequired(nodeJsonObj, "agentPort");
			if (agentPort != null) {
				MultimasterUtil.validatePort(agentPort, "agentPort");
			} else {
				agentPort = MultiMasterServiceSpi.DEFAULT_AGENT_PORT;
			}

			Integer hadrType = getParameterIntRequired(nodeJsonObj, "hadrType");
			if (hadrType != null) {
				MultimasterUtil.validateHADRTypes(hadrType, "hadrType");
			} else {
				hadrType = KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal();
			}

			Integer instanceType = getParameterIntRequired(nodeJsonObj, "instanceType");
			if (instanceType != null) {
				MultimasterUtil.validateInstanceTypes(instanceType, "instanceType");
			} else {
				instanceType = KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal();
			}

			// Status is read with the optional getter, so a missing status falls through to
			// NOT_CONFIGURED.
			Integer status = getParameterInt(nodeJsonObj, "status");
			if (status != null) {
				MultimasterUtil.validateStatusTypes(status, "status");
			} else {
				status = KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal();
			}

			String dbName = getParameterStringRequiredNonBlank(nodeJsonObj, "dbName");
			String dbUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "dbUsername");
			String dbPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "dbPassword");
			String sklmUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmUsername");
			String sklmPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "sklmPassword");
			String wasUsername = getParameterStringRequiredNonBlank(nodeJsonObj, "wasUsername");
			String wasPassword = getParameterStringRequiredNonBlank(nodeJsonObj, "wasPassword");

			Integer standbyPriorityIndex = getParameterInt(nodeJsonObj, "standbyPriorityIndex");

			// These three flags are numeric. Only 1 maps to true; any other number, or a missing
			// value, maps to false further down.
			Integer actingPrimary = getParameterIntRequired(nodeJsonObj, "actingPrimary");
			Integer isFaulty = getParameterIntRequired(nodeJsonObj, "isFaulty");
			Integer isServerRestartRequired = getParameterIntRequired(nodeJsonObj, "isServerRestartRequired");

			String agentKeystorePassword = getParameterStringRequiredNonBlank(nodeJsonObj, "agentKeystorePassword");
			String ownerEmailAddress1 = getParameterString(nodeJsonObj, "ownerEmailAddress1");
			String ownerEmailAddress2 = getParameterString(nodeJsonObj, "ownerEmailAddress2");

			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();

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

			// This must come after setHadrType, because the branch reads the HADR type back from
			// the instance. PRIMARY and STANDBY require a positive, validated port, or default to
			// 60028. Any other type copies whatever hadrPort was sent, unvalidated, and only if it
			// is present.
			Integer hadrPort = null;
			if ((instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) || (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())) {

				hadrPort = getParameterIntPositiveNonZero(nodeJsonObj, "hadrPort");
				if (hadrPort != null) {
					MultimasterUtil.validatePort(hadrPort, "hadrPort");
				} else {
					hadrPort = 60028;
				}
			} else {
				hadrPort = getParameterInt(nodeJsonObj, "hadrPort");
			}

			if (hadrPort != null) {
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

			if (standbyPriorityIndex != null) {
				instance.setStandbyPriorityIndex(standbyPriorityIndex);
			}

			if (actingPrimary != null) {
				instance.setActingPrimary(actingPrimary.intValue() == 1);
			} else {
				instance.setActingPrimary(false);
			}

			if (isFaulty != null) {
				instance.setIsFaulty(isFaulty.intValue() == 1);
			} else {
				instance.setIsFaulty(false);
			}

			if (isServerRestartRequired != null) {
				instance.setIsServerRestartRequired(isServerRestartRequired.intValue() == 1);
			} else {
				instance.setIsServerRestartRequired(false);
			}

			instances.add(instance);
		}

		return instances;

	}

	/**
	 * Writes a trace line under the "server" component, tagged with the concrete class name.
	 */
	private void log(String methodName, String message) {

		debug.trace("server", CLASS_NAME, methodName, message);
	}

}
