package com.ibm.tklm.server.api.spi.impl;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

/**
 * Cluster-wide multimaster operations driven through SKLM agents. Every public method checks
 * Config_List permission before any request is sent.
 */
public class MultiMasterServiceImpl implements MultiMasterServiceSpi {
	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	
	
	private DataStoreLocal store;
	private AuthorizationService authService;

	/**
	 * This path is relative. getMMDetailsFromConfig appends the property name and type, for
	 * example "SKLM/rest/v1/configProperties/multimasterRole?type=MM".
	 */
	public static String GET_PROPERTY_REST_URL = "SKLM/rest/v1/configProperties/";

	/**
	 * Reads the multimasterRole config property from the instance registered for ipHostname,
	 * logging in with that instance's stored SKLM credentials. Failures outside the REST call are
	 * rethrown wrapped in KLMException.
	 */
	@Override
	public String getMMDetailsFromConfig(KLMUserSession user, String ipHostname)throws KLMException{
		
		String methodName = "getMMDetailsFromConfig(user, inst)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		JSONObject response = new JSONObject();
		String mmRole;
		
		try{
			KMTMultiMasterInstance inst = store.getInstanceForIpHostName(ipHostname);
			// This must run before the REST call, which reads the SKLM password from inst.
			MultimasterUtil.decryptPasswordsForInstance(inst);
			try{
				response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(inst.getIpHostname(),inst.getHttpPort(), 
																		GET_PROPERTY_REST_URL+"multimasterRole"+"?type="+"MM", 
																		"GET", null, inst.getSklmUserName(), inst.getSklmPassword());
			}
			catch(Exception e){
				
				if (e.getMessage().equals(404)){
			    	response.put("multimasterRole","");
					
				}
			}
			
			// After a caught REST failure, response has no "value" entry, so the role returned is
			// null.
			mmRole=(String) response.get("value");
		}catch(Exception e){
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server", CLASS_NAME, methodName);
		return mmRole;
	}


	/**
	 * Sends the steps strictly in order and stops at the first one that throws; later requests are
	 * then never sent. Returns 0 when every step succeeds and -2 otherwise. A permission failure
	 * propagates instead of producing a code.
	 */
	@Override
	public int restartCluster(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "restartCluster(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int rc = -1;
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to shutdown. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			// Every request in this method goes to this node's own agent. The target instance is
			// named only by the ipHostname and port properties.
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;
			// The list must hold an acting primary, or the first request below throws and the
			// method returns -2. If several are flagged, the last one in the list becomes the
			// primary and the rest are treated as standbys.
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getActingPrimary()) {
					primaryInstance = instance;
				} else {
					standbyInstances.add(instance);
				}
			}
			
			/* 1. Stop primary SKLM server - Should we be bringing down the primary and standby SKLM servers in parallel? - Assume now that this does happen serially. */
			Properties props = new Properties();
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(10));
			
			// agentServiceParameters is reused for every request. Each setParams call swaps in a
			// fresh Properties, so no key carries over from the previous step.
			agentServiceParameters.setParams(props);
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
					self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			validateResponse(response);
			
			/* 2. Stop standby SKLM server and database */
			for (KMTMultiMasterInstance inst : standbyInstances) {
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(22));
			
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
				
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(10));
				
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			
			/* 3. Stop standby database */
			for (KMTMultiMasterInstance inst : standbyInstances) {
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(9));
				
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			
			/* Stop the database */
			props = new Properties();
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(9));
			
			agentServiceParameters.setParams(props);
			sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			response = SKLMAgentServiceUtil.executeAgentService(
					self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			validateResponse(response);
			
			/* 
			 * TODO: Should we be sleeping here? - How do we make sure that the operations have completed here? Can
			 * we poll somehow? 
			 */
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			rc = -2;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}

	/**
	 * Runs the same first two steps as restartCluster, so no request 9 is sent. The return codes
	 * are the same: 0 on success, -2 on the first failure.
	 */
	@Override
	public int stopCluster(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "stopCluster(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int rc = -1;
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to shutdown. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getActingPrimary()) {
					primaryInstance = instance;
				} else {
					standbyInstances.add(instance);
				}
			}
			
			/* 1. Stop primary SKLM server - Should we be bringing down the primary and standby SKLM servers in parallel? - Assume now that this does happen serially. */
			Properties props = new Properties();
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(10));
			
			agentServiceParameters.setParams(props);
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
					self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			validateResponse(response);
			
			/* 2. Stop standby SKLM server and database */
			for (KMTMultiMasterInstance inst : standbyInstances) {
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(22));
			
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
				
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(10));
				
				agentServiceParameters.setParams(props);
				sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			rc = -2;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}
	
	/**
	 * A thread that asks this node's own agent to stop after a short delay.
	 */
	private class StopSelfThread extends Thread {
		@Override
		public void run() {
			try {
				/* Wait at least ten seconds before stopping the agent */
				try {
					// This is a 10000 ms, or 10 s, delay, so stopServer has long returned before
					// the request goes out. An interrupt cuts the wait short, but the stop request
					// is still sent.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					debug.trace("server", "stopSelfThread", "run", e.getLocalizedMessage(),e);
				}
				
				KMTMultiMasterInstance myInstance = getMyNodeInstance();
				/* Send a stop request to my own agent */
				AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(32);
				agentServiceParameters.setParams(null);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
						myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			} catch (Exception e) {
				debug.trace("server", "stopSelfThread", "run", e.getLocalizedMessage(),e);
			}
		}
	}

	/**
	 * Every instance except this node gets request 32, relayed through this node's agent. This
	 * node is stopped last by a background thread, so its own stop never affects the return code.
	 * If getMyNodeInstance returns null, all instances count as others and no self-stop is
	 * started.
	 */
	@Override
	public int stopServer(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "stopServer(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int rc = -1;
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to shutdown. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> otherInstances = new ArrayList<KMTMultiMasterInstance>();
			/* Send stop to all other servers */
			KMTMultiMasterInstance selfInstance = getMyNodeInstance();
			for (KMTMultiMasterInstance instance : instances) {
				if (!instance.equals(selfInstance)) {
					otherInstances.add(instance);
				}
			}
			for (KMTMultiMasterInstance inst : otherInstances) {
				Properties props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(32));
			
				agentServiceParameters.setParams(props);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
			}
			if (selfInstance != null) {
				/* Stop myself last */
				StopSelfThread selfInst = new StopSelfThread();
				selfInst.start();
			}
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			rc = -2;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}
	
	/**
	 * Returns the hostnames whose agent answered with a non-zero status, using the timeout variant
	 * of the call. If one call throws, the loop ends and the partial list is returned, so later
	 * hosts go unchecked and unreported.
	 */
	@Override
	public List<String> isAgentRunning(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "isAgentRunning(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		List <String> unreachableList = new ArrayList <String>();
		KMTMultiMasterInstance instTemp = null;
		try {
			/* Go through all the agents, ask them for their availability. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			for (KMTMultiMasterInstance inst : instances) {
				instTemp=inst;
				Properties props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(4));
				agentServiceParameters.setParams(props);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(
						self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
				
				if (response.getStatus() != 0){
					unreachableList.add(instTemp.getIpHostname());
					debug.trace("server", CLASS_NAME, methodName, "Agent in IP : " + instTemp.getIpHostname()+ " is not reachable");	
				}
				
			} // for loop

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return unreachableList;
	}
	
	/**
	 * Only instances whose HADR type is PRIMARY or STANDBY are queried; all others are never
	 * listed. A host is listed when there is no response, when the response has no properties, or
	 * when the properties contain DB_PORT. An exception ends the loop and returns the partial
	 * list.
	 */
	@Override
	public List<String> isDBRunning(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "isDBRunning(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		List <String> unreachableList = new ArrayList <String>();
		final int PORT_NOT_REACHABLE = 1;
		final String COLUMN_DB_PORT = "DB_PORT";
		try {
			/* Go through all the agents, ask them for the database availability. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			for (KMTMultiMasterInstance inst : instances) {
				if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()){
					continue;
				} else {
					Properties props = new Properties();
					props.setProperty("ipHostname", inst.getIpHostname());
					props.setProperty("port", String.valueOf(inst.getAgentPort()));
					props.setProperty("agentRequestId", String.valueOf(36));
					agentServiceParameters.setParams(props);
					SSLSocketFactory sf = null;
					sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
					AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(
							self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
					
					if (response == null) {
						debug.trace("server", CLASS_NAME, methodName, "No Response received");
						unreachableList.add(inst.getIpHostname());
						continue;
					}
					
					props = response.getParams();
						
					if (props == null) {
						debug.trace("server", CLASS_NAME, methodName, "No Response received - Properties are null");
						unreachableList.add(inst.getIpHostname());
					} else if (props.containsKey(COLUMN_DB_PORT)) {
						unreachableList.add(inst.getIpHostname());
					} 

				}
			} 

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return unreachableList;
	}

	/**
	 * Unlike the other operations, this connects straight to each instance's own agent rather than
	 * relaying through this node's agent. Every per-instance failure is caught, so the loop still
	 * reaches the remaining instances. Only NoRouteToHostException is logged; any other failure is
	 * dropped without a trace.
	 */
	@Override
	public void updateMaintenanceFlag(KLMUserSession user, List<KMTMultiMasterInstance> instances, String operationType, String configPropertyName) throws KLMException {
		String methodName = "updateMaintenanceFlag(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			/* Go through all the agents, ask them to update the property. */
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();

			for (KMTMultiMasterInstance inst : instances) {
				Properties props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(37));
				props.setProperty("type", "MM");
				
				props.setProperty("property", configPropertyName);
				// Every instance receives the value "true" whatever operationType is.
				props.setProperty("value", "true");//need to pass the value to set

				props.setProperty("operationType", operationType);
				
				agentServiceParameters.setParams(props);
				SSLSocketFactory sf = null;
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				try {
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(
						inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters, sf);
				validateResponse(response);
				
				}catch (Exception e) {
					
					if (e instanceof NoRouteToHostException) // If agent isn't reachable skip updating the maintenance state
					{
						debug.trace("server", CLASS_NAME, methodName, "Unable to update maintainence flag on : " + inst.getIpHostname());
					}
				}
			}

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	
}
