package com.ibm.tklm.server.api.spi.impl;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

/**
 * Implements MultiMaster operations 
 *  - enforce authorization
 *  - delegate agent and REST requests to the cluster nodes
 * 
 */

public class MultiMasterServiceImpl implements MultiMasterServiceSpi {

	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Supplies the cached instance status rows and the agent trust store entries.
	 */
	private DataStoreLocal store;
	
	private AuthorizationService authService;
	
	private ConfigService configService;
	
	/**
	 * Path on each node's HTTP port. PUT updates the properties in the body, and DELETE removes
	 * the one named in the body.
	 */
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

	
	
	@Override
	public void updateSKLMConfigForServerCert(KLMUserSession session,
			List<KMTMultiMasterInstance> newInstances)
			throws KLMException {
		final String methodName = "updateSKLMConfigForServerCert(user, newInstances)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);

		
		try {
			
			// Every node except the primary receives the certificate alias configured on this
			// node, and the flag skips config validation on the receiving node. The first failing
			// node aborts the loop, and nodes already updated keep the new alias.
			for (KMTMultiMasterInstance instance : newInstances ) {
				if ( instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					JSONObject input = new JSONObject();
					String certalias = (String) configService.getConfigEntry(session, "config.keystore.ssl.certalias", null );
					input.put("config.keystore.ssl.certalias", certalias);
					input.put("MULTIMASTER.SKIP.CONFIG.VALIDATION", "true");
					RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(), instance.getSklmPassword());
				}
			}
		
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}

		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}
	
	/**
	 * Asks this node's agent for the calculated cluster HADR status.
	 */
	@Override
	public String getClusterHADRStatus(KLMUserSession user)
			throws KLMException {
		final String methodName = "getClusterHADRStatus(user)";
		
		String agentPortStr = "";
		
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		if ( user != null ) {
			authService.checkPermission(user, KLMOperation.Key_List, null);
		}
		
		SSLSocketFactory sf = null;
		
		try {
			
			Properties props = new Properties();
			List<String> hadrStatus = new ArrayList<String>();
			
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null); // setup Agent socketfactory
						
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();  
			try {
				// If the local host name cannot be resolved, the agent is addressed as
				// "localhost".
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			
			// Without a session the port is read straight from the configuration instead of
			// through the config service.
			if ( user == null ) {
				Config config = TKLMUtil.getConfig(true);
				agentPortStr = (String) config.get("AgentListener.ssl.port");
			} else { 
				agentPortStr = (String) configService.getConfigEntry(user, "AgentListener.ssl.port", null);
			}
			
			// A missing or non-numeric port makes parseInt throw, which the catch below turns into
			// a KLMException.
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(28);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "Get all DB HADR status response => " + response);
			if ( response == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			props = response.getParams();

			if ( props == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props " + props.elements());

			// Null when the agent reply has no such property.
			String calculatedHADRStatus = props.getProperty("calculatedHADRStatus"); 
		
			debug.trace("server", CLASS_NAME, methodName, hadrStatus.toString());
			return calculatedHADRStatus;
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			debug.serviceExit("server",CLASS_NAME,methodName);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Asks this node's agent for the HADR role of this node only.
	 */
	@Override
	public String getSelfHADRRole(KLMUserSession user)
			throws KLMException {
		final String methodName = "getSelfHADRRole(user)";
		
		String agentPortStr = "";
		
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		if ( user != null ) {
			authService.checkPermission(user, KLMOperation.Key_List, null); 
		}
		
		SSLSocketFactory sf = null;
		
		try {
			
			Properties props = new Properties();
			String hadrRole = null;
			
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null); // setup Agent socketfactory
						
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();  
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			
			if ( user == null ) {
				Config config = TKLMUtil.getConfig(true);
				agentPortStr = (String) config.get("AgentListener.ssl.port");
			} else { 
				agentPortStr = (String) configService.getConfigEntry(user, "AgentListener.ssl.port", null);
			}
			
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(13);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "Get Self DB HADR status response => " + response);
			if ( response == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received for Self Role!");
				throw new KLMException("No DB HADR status received!");
			}

			props = response.getParams();

			if ( props == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received for Self Role!");
				throw new KLMException("No DB HADR status received!");
			}

			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props " + props.elements());
			
			// Null when the agent reply has no such property.
			hadrRole = props.getProperty("hadrRole"); 
			debug.trace("server", CLASS_NAME, methodName, "HADR Role : " + hadrRole);
			debug.exit("server", CLASS_NAME, methodName, hadrRole);
			
			return hadrRole;
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			debug.serviceExit("server",CLASS_NAME,methodName);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Builds the cluster HADR status map from the status rows stored in the database. It returns
	 * an empty map when no row yields a usable pair.
	 */
	private Map<String,String> getClusterInstancesHADRStatusFromdatabase() throws TklmDataStoreException {

		final String methodName = "getClusterInstancesHADRStatusFromdatabase()";
		
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		// Only status rows of type "TakeOverService" feed the cluster map.
		Collection<KMTMultiMasterInstanceStatus> mmInstanceStatus = store.getAllInstanceStatusOfType("TakeOverService");
		
		Map<String,String> clusterStatus = new HashMap<String,String>();
		// All instances are merged into one map, so a key reported by several instances keeps the
		// value of the last one iterated.
		for (KMTMultiMasterInstanceStatus instanceStatus : mmInstanceStatus ) {
			// An entry holds either one "key=value" pair or two joined by the first "#". For
			// example, "k1=v1#k2=v2" yields k1->v1 and k2->v2. A null status would throw here.
			if ( instanceStatus.getHadrStatus().contains("#") ) {
				String primaryStatus = instanceStatus.getHadrStatus().substring(0, instanceStatus.getHadrStatus().indexOf("#"));

				String[] status = primaryStatus.split("=");
				// A part that does not split into exactly two pieces is skipped. "k=v=w" gives
				// three pieces, and "k=" gives one because split drops trailing empty strings.
				if ( status.length == 2 ) {
					clusterStatus.put(status[0],status[1]); // add primary status
				}
	
				// Everything after the first "#" is treated as a single pair, so any further "#"
				// ends up inside its key or value.
				String calculatedStatus = instanceStatus.getHadrStatus().substring(instanceStatus.getHadrStatus().indexOf("#") + 1); 
				status = calculatedStatus.split("=");
				if ( status.length == 2 ) {
					clusterStatus.put(status[0],status[1]); // add calculated status
				}
			} else {
				String[] status = instanceStatus.getHadrStatus().split("=");
				if ( status.length == 2 ) {
					clusterStatus.put(status[0],status[1]); // add primary status
				}
			}
			debug.trace("server", CLASS_NAME, methodName, "HARD Status => " + instanceStatus.getInstanceId() + " : " + instanceStatus.getHadrStatus());
		}
		
		debug.serviceExit("server", CLASS_NAME, methodName);
		return clusterStatus;
	}

	
	/**
	 * Returns the HADR status of all cluster instances. It uses the database cache when that is
	 * enabled and non-empty, otherwise it asks the local agent. No session is taken, so no
	 * permission check is made.
	 */
	@Override
	public Map<String,String> getClusterInstancesHADRStatus()
			throws KLMException {
		final String methodName = "getClusterInstancesHADRStatus(user)";
		
		String agentPortStr = "";
		
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		SSLSocketFactory sf = null;
		
		try {
			
			Map<String,String> clusterStatus = new HashMap<String,String>();
			Config config = TKLMUtil.getConfig(true);
			
			String enableHADRStatusInKMIPQueryFromDbCache = (String) config.get("enableHADRStatusInKMIPQueryFromDbCache");
			// The database cache is used when the property is absent or equals "true", ignoring
			// case and surrounding spaces. Any other value goes straight to the agent.
			if (enableHADRStatusInKMIPQueryFromDbCache == null || "true".equalsIgnoreCase(enableHADRStatusInKMIPQueryFromDbCache.trim())){
				clusterStatus = getClusterInstancesHADRStatusFromdatabase();
				// An empty map from the database counts as no data, so the agent is asked instead.
				if(clusterStatus.size()>0){
					debug.trace("server", CLASS_NAME, methodName, "returning status with getClusterInstancesHADRStatusFromdatabase");
					debug.serviceExit("server",CLASS_NAME,methodName);

					return clusterStatus;
				}
				// no status data available in the DB, fall back to fetching the status through the agent
			}

			Properties props = new Properties();
			List<String> hadrStatus = new ArrayList<String>();
			
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null); // setup Agent socketfactory
						
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();  
			try {
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}

			agentPortStr = (String) config.get("AgentListener.ssl.port");
			
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			// Same request type as getClusterHADRStatus. Here every property of the reply is
			// returned rather than a single one.
			agentServiceParameters.setType(28);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "Get all DB HADR status response => " + response);
			// A null response and a response without parameters both end in the same exception.
			props = response != null ? response.getParams() : null;
			
			if ( props == null ) {
				debug.trace("server", CLASS_NAME, methodName, "No DB HADR status received!");
				throw new KLMException("No DB HADR status received!");
			}

			debug.trace("server", CLASS_NAME, methodName, "HADR Response Props " + props.elements());

			// propertyNames also returns keys from any defaults of the Properties object, so every
			// entry the agent returned is copied as is.
			Enumeration enumProps = props.propertyNames();
			String keyValue; 
			String status;			
			while(enumProps.hasMoreElements()) {        			
				keyValue = (String)enumProps.nextElement();
				status = props.getProperty(keyValue);
				clusterStatus.put(keyValue,status);
			}
			
			debug.trace("server", CLASS_NAME, methodName, hadrStatus.toString());
			return clusterStatus;
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			debug.serviceExit("server",CLASS_NAME,methodName);
			throw new KLMException(e);
		}
	}
	
	@Override
	public void restoreInitialBackup(KLMUserSession user,
			KMTMultiMasterInstance instance) throws KLMException {
		final String methodName = "restoreInitialBackup(user)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);

		try {
			
			// The request goes to this node's own agent. The target instance is only named in the
			// parameters.
			KMTMultiMasterInstance self = this.getMyNodeInstance();
			
			Properties props = new Properties();
			props.put("ipHostname", instance.getIpHostname());
			props.put("port", String.valueOf(instance.getAgentPort()));
			props.put("agentRequestId", String.valueOf(29));
			agentServiceParameters.setParams(props);
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);

			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			
			// A non-zero status means failure. A null response throws here as well, and the catch
			// wraps either case into a new KLMException.
			if (response.getStatus() != 0) {
				throw new KLMException("Restore InitialBackup failed");
			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}


	@Override
	public void removeServerCertFromSKLMConfig(KLMUserSession session,
			KMTMultiMasterInstance removedInstance)
			throws KLMException {
		final String methodName = "removeServerCertFromSKLMConfig(user, removedInstance)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);
		
		try {
			JSONObject input = new JSONObject();
			input.put("propertyName","config.keystore.ssl.certalias");
			// Removes the alias property on the removed node itself, authenticating with that
			// node's credentials.
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}


	@Override
	public void removeMultiMasterPropertiesFromSKLMConfig(
			KLMUserSession session, KMTMultiMasterInstance removedInstance)
			throws KLMException {
		final String methodName = "removeMultiMasterPropertiesFromSKLMConfig(user, removedInstance)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);
		
		try {

			// The five properties are removed one request at a time, in this order. A failure
			// stops the rest, and those already deleted stay deleted.
			JSONObject input = new JSONObject();
			input.put("propertyName","multimasterNodes");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterNodes");	
			
			input = new JSONObject();
			input.put("propertyName","multimasterStandbys");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterStandbys");	
			
			input = new JSONObject();
			input.put("propertyName","multimasterSetupState");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterSetupState");	
			input = new JSONObject();
			input.put("propertyName","multimasterPrimary");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterPrimary");	
			
			input = new JSONObject();
			input.put("propertyName","multimasterRole");
			input.put("type","MM");
			RestServiceHelper.executeRESTServiceWithLogin(removedInstance.getIpHostname(), removedInstance.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "DELETE", input, removedInstance.getSklmUserName(), removedInstance.getSklmPassword());
			debug.trace("server", CLASS_NAME, methodName, "removed property : multimasterRole");	

			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
	}


	@Override
	public void removeCertificateFromAgentTrustStore(KLMUserSession session,
			String instanceId) throws KLMException {
		final String methodName = "removeCertificateFromAgentTrustStore(user, instanceId)";
		debug.serviceEntry("server",CLASS_NAME,methodName);
		
		// see if user is allowed to do this operation
		authService.checkPermission(session, KLMOperation.Config_List, null);
		
		try {
			store.removeCertificateFromAgentTrusStore(instanceId);
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}
		
		debug.serviceExit("server",CLASS_NAME,methodName);
		
	}


}
