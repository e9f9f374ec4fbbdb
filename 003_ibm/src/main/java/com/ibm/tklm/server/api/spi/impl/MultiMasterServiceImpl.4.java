package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends multi-master and HADR requests to node agents over SSL sockets. Every operation except
 * lookupForHostname first checks Config_List permission for the calling user.
 */
public class MultiMasterServiceImpl implements MultiMasterServiceSpi {
	
	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	
	private PropertyResource resource;

	private DataStoreLocal store;

	private AuthorizationService authService;
	
	private final int AGENT_DEFAULT_PORT = SKLMAgentConstants.DEFAULT_AGENT_PORT;
	
	@Override
	public Properties getAgentStatus(KLMUserSession user) throws KLMException {
		final String methodName = "getAgentStatus(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		String agentStatusFileName = "";
		String agentPropertyFileName = "";
		Properties statusProperties = new Properties();
		Properties properties = new Properties();

		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			agentStatusFileName =  MultiMasterAgentUtil.getAgentScriptsFilePath()+ "/agent/agentStatus.txt";
			agentPropertyFileName = MultiMasterAgentUtil.getAgentScriptsFilePath()+ "/agent/agentStarter.properties";
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e);
		}
		try {
			FileInputStream fis = new FileInputStream(agentStatusFileName);
			statusProperties.load(fis);
			// VERSION, STATUS, SERVICE, SELF_IP_HOSTNAME and SELF_AGENT_PORT must be present.
			// setProperty rejects a null value with a NullPointerException, and that exception is
			// not caught here. LAST_AVAILABLE_TIME is optional, which is why it is checked first.
			properties.setProperty("VERSION",statusProperties.getProperty("VERSION"));
			properties.setProperty("STATUS",statusProperties.getProperty("STATUS"));
			if(statusProperties.getProperty("LAST_AVAILABLE_TIME")!=null)
				properties.setProperty("LAST_AVAILABLE_TIME",statusProperties.getProperty("LAST_AVAILABLE_TIME"));
			// The same Properties object is loaded a second time. Keys from the agent starter file
			// are added to, or replace, those from the status file. Only the keys copied out below
			// are returned.
			fis = new FileInputStream(agentPropertyFileName);
			statusProperties.load(fis);
			properties.setProperty("SERVICE",statusProperties.getProperty("SERVICE"));
			properties.setProperty("SELF_IP_HOSTNAME",statusProperties.getProperty("SELF_IP_HOSTNAME"));
			properties.setProperty("SELF_AGENT_PORT",statusProperties.getProperty("SELF_AGENT_PORT"));
			debug.trace("Agent", CLASS_NAME, methodName, properties.values().toString());
		} catch (IOException e) {
			debug.trace("Agent", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		}
		return properties;
	}

	@Override
	public void rollforwardEndOfLogs(KLMUserSession user, KMTMultiMasterInstance targetInstance) throws KLMException {
		final String methodName = "rollforwardEndOfLogs(user, targetInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);
		
		try {
			KMTMultiMasterInstance self = getMyNodeInstance();
			Properties props = new Properties();
			props.setProperty("ipHostname", targetInstance.getIpHostname());
			props.setProperty("port", String.valueOf(targetInstance.getAgentPort()));
			// refreshInstanceStatus sends the same request type 20 with agentRequestId 1 and 2.
			props.setProperty("agentRequestId", String.valueOf(17));
			agentServiceParameters.setParams(props);
			
			SSLSocketFactory sf = null;
			// The request goes to this node's own agent. The target's host and agent port travel
			// only as request parameters.
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), 
					self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			 if(response.getStatus() != 0) {
				 throw new KLMException("RollforwardEndOfLogs failed");
			 }
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {			
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	
	/**
	 * Invokes agent to reset the DB HADR Configuration
	 * @throws KLMException
	 */
	@Override
	public void resetDBHADRConfiguration(KLMUserSession user, KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances) throws KLMException {
		final String methodName = "resetDBHADRConfiguration(user, targetInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
	
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(19);
		AgentServiceResponseParameters response = null;		
		Properties properties = new Properties();
		
		// Standby keys are numbered from 0 in list order, and STANDBY_COUNT is the number written.
		// For example, two standbys give STANDBY_0_* and STANDBY_1_* with STANDBY_COUNT=2. A null
		// or empty list gives STANDBY_COUNT=0.
		int standbyIndex = 0;
		if(standbyInstances != null) {
			for(KMTMultiMasterInstance standbyInstance : standbyInstances) {	
				// Every value stored must be non-null, because Properties rejects null values with
				// a NullPointerException before the request is sent.
				properties.put("STANDBY_" + standbyIndex + "_" + "IP_HOSTNAME", standbyInstance.getIpHostname());
				properties.put("STANDBY_" + standbyIndex + "_" + "HADR_PORT", "" + standbyInstance.getHadrPort());
				properties.put("STANDBY_" + standbyIndex + "_" + "DB_NAME", standbyInstance.getDbName());
				properties.put("STANDBY_" + standbyIndex + "_" + "AGENT_PORT", "" + standbyInstance.getAgentPort());
				properties.put("STANDBY_" + standbyIndex + "_" + "DB_PORT", "" + standbyInstance.getDbPort());
				properties.put("STANDBY_" + standbyIndex + "_" + "DB_USERNAME", standbyInstance.getDbUserName());
				
				standbyIndex++;
			}
		}
		properties.put("STANDBY_COUNT", "" + standbyIndex);
		// primaryInstance must not be null, whatever the standby list holds.
		properties.put("PRIMARY_IP_HOSTNAME", primaryInstance.getIpHostname());
		properties.put("PRIMARY_HADR_PORT", "" + primaryInstance.getHadrPort());
		properties.put("PRIMARY_DB_NAME", primaryInstance.getDbName());
		properties.put("PRIMARY_AGENT_PORT", "" + primaryInstance.getAgentPort());
		properties.put("PRIMARY_DB_PORT", "" + primaryInstance.getDbPort());
		properties.put("PRIMARY_DB_USERNAME", primaryInstance.getDbUserName());
			
		agentServiceParameters.setParams(properties);

		try {
			KMTMultiMasterInstance self = getMyNodeInstance();
			
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			response = SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			 if(response.getStatus() != 0) {
				 throw new KLMException("Reset DB HADR Configuration failed");
			 }
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {		
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		} 
		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	
	/**
	 * Looks up the TKLM instance registered for the given IP/hostname.
	 * 
	 * @param user
	 * @param hostname
	 * @return
	 * @throws KLMException
	 */
	@Override
	public KMTMultiMasterInstance lookupForHostname(KLMUserSession user, String hostname) throws KLMException {
		
		final String METHOD_NAME = "lookupForHostname(user, hostname)";
		debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
		
		KMTMultiMasterInstance instance = store.getInstanceForIpHostName(hostname);

		debug.trace("server", CLASS_NAME, METHOD_NAME, "instance(" + instance + ") found for hostname " + hostname);
		debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
		return instance;
	}
	
	/**	
	 * Invokes HADR takeover service. In response to the request, the agent brings up the standby node as new primary.
	 * 
	 * @param user
	 * @param hostname
	 * @param agentPort
	 * @return
	 * @throws KLMException
	 */
	@Override
	public boolean takeoverHADRService(KLMUserSession user, String hostname, int agentPort) throws KLMException {
		boolean retVal = false;
		final String methodName = "takeoverHADRService(user, targetInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		KMTMultiMasterInstance self = null;

		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(16);
		
		try {
			// self is used only for the IP/hostname in the audit records.
			self = getMyNodeInstance(user);
			Collection<KMTMultiMasterInstance> instances = store.getAllInstanceEntries();
			// The first entry flagged as acting primary is taken. When none is flagged, the value
			// is null and the demotion step below is skipped. The named node is matched on
			// IP/hostname, ignoring case.
			KMTMultiMasterInstance primaryInstance = instances.stream().filter(p -> p.getActingPrimary()).findAny().orElse(null);		
			KMTMultiMasterInstance standbyInstance = instances.stream().filter(p -> (p.getIpHostname().equalsIgnoreCase(hostname))).findAny().orElse(null);

			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);	
			// Unlike the other operations, the takeover request goes straight to the agent at the
			// given hostname and port, not through this node's own agent.
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(hostname, agentPort,
						agentServiceParameters, sf);	
			if (response != null) {
				if (response.getStatus() == 0) {
					retVal = true;
					debug.trace("server", CLASS_NAME, methodName, "Takeover done by : " + hostname + " successfully.");
				} else {
					retVal = false;
					debug.trace("server", CLASS_NAME, methodName, "Takeover by : " + hostname + " failed.");
				}
			} else {
				retVal = false;
				debug.trace("server", CLASS_NAME, methodName, "Takeover by : " + hostname + " failed.");
			}
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
	
			
			// Demoting the old primary runs only when the takeover call succeeded and both the
			// acting primary and the named node have a standby priority index of 1 or less.
			// Otherwise the result of the takeover call alone is returned, the old primary is left
			// as it is, and no audit record is written.
			if(retVal && primaryInstance != null && primaryInstance.getStandbyPriorityIndex()<=1
					&& standbyInstance != null && standbyInstance.getStandbyPriorityIndex()<=1) {
				//Start standby agent running on the primary node. This will demote the primary as standby.
				agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(9);
				agentServiceParameters.setParams(null);
				
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				response = SKLMAgentServiceUtil.executeAgentService(primaryInstance.getIpHostname(), primaryInstance.getAgentPort(),
							agentServiceParameters, sf);	
				if (response != null) {
					if (response.getStatus() == 0) {
						retVal = true;
						APIUtil.auditMultiMasterEventSuccess(this, "Take over as primary",
								resource.getString("CTGKM2993I"), self.getIpHostname(), hostname);
						debug.trace("server", CLASS_NAME, methodName, "Demoted old primary as standby"+ primaryInstance.getIpHostname()+" successfully.");
					} else {
						retVal = false;
						APIUtil.auditMultiMasterEventFailure(this, "Take over as primary",
								resource.getString("CTGKM2982E"), self.getIpHostname(), hostname);						
						debug.trace("server", CLASS_NAME, methodName, "Failed to start standby on " + primaryInstance.getIpHostname() + " failed.");
					}
				} else {
					retVal = false;
					APIUtil.auditMultiMasterEventFailure(this, "Take over as primary",
							resource.getString("CTGKM2982E"), self.getIpHostname(), hostname);					
					debug.trace("server", CLASS_NAME, methodName, "Failed to start standby on  " + primaryInstance.getIpHostname() + " failed.");
				}
				debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			}

		} 
		
		catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			APIUtil.auditMultiMasterEventFailure(this, "Take over as primary",
					resource.getString("CTGKM2982E")+"\n"+ e.getLocalizedMessage(), self != null ? self.getIpHostname() : null, hostname);
			throw new KLMException(e);
		}

		return retVal;
	}
	
	
	/**
	 * Request agent to do SKLM scheduled backup manually.
	 * @param user
	 * @return
	 * @throws KLMException
	 */
	@Override
	public boolean takeSKLMBackup(KLMUserSession user) throws KLMException {
		boolean retVal = false;
		final String methodName = "takeSKLMBackup(user,)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);

		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(30);

		
		// This call sits outside the try, so its exceptions propagate unwrapped. A null result
		// fails inside the try and is wrapped as a KLMException.
		KMTMultiMasterInstance selfInstance = getMyNodeInstance();
		try {
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			String hostname = selfInstance.getIpHostname();
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService
						(hostname, selfInstance.getAgentPort(), agentServiceParameters, sf);

				// A missing response counts as a failed backup and returns false instead of
				// throwing.
				if (response != null) {
					if (response.getStatus() == 0) {
					retVal = true;
					debug.trace("server", CLASS_NAME, methodName, "Backup taken at : " + hostname + " successfully.");
				} else {
					retVal = false;
					debug.trace("server", CLASS_NAME, methodName, "Backup at : " + hostname + " failed.");
				}
				} else {
					retVal = false;
					debug.trace("server", CLASS_NAME, methodName, "Backup at : " + hostname + " failed.");
				}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}		
		return retVal;
	}

	
	/**
	 * Ping the instance = hostname, to compute response status (Both port monitoring and Agent monitoring)
	 * 
	 * @param hostname
	 * @return
	 * @throws KLMException
	 */
	@Override
	public int refreshInstanceStatus(KLMUserSession user, String hostname) throws KLMException {
		final String methodName = "refreshInstanceStatus(user, hostname)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		// Every path below either returns the agent's status or throws, so -1 is never returned.
		int retVal = -1;
		int agentPort = AGENT_DEFAULT_PORT;		
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		KMTMultiMasterInstance thisInstance = getMyNodeInstance();

		// The status requests are relayed through this node's agent, so they cannot be sent
		// without its address.
		if (thisInstance == null) {
			debug.trace("server", CLASS_NAME, methodName, "Error fetching present instance.");
			throw new KLMException(resource.getString("CTGKM2991E"));
		}
		String thisInstanceIpHostname = thisInstance.getIpHostname();
		int thisInstanceAgentPort = thisInstance.getAgentPort();

		
		KMTMultiMasterInstance instance = store.getInstanceForIpHostName(hostname);
		
		if (instance != null) {
			agentPort = instance.getAgentPort();

			Properties props = new Properties();
			props.setProperty("ipHostname", hostname);
			props.setProperty("port", String.valueOf(agentPort));

			// gather instance agent port monitoring status
			props.setProperty("agentRequestId", String.valueOf(1));

			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			agentServiceParameters.setParams(props);
			
			try {
				SSLSocketFactory sf = null;
				
				sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(thisInstanceIpHostname,
						thisInstanceAgentPort, agentServiceParameters, sf);
				// The port-monitoring status is only traced. The caller receives the status of the
				// second, agent-monitoring call.
				debug.trace("server", CLASS_NAME, methodName, "Port Monitoring Service ran, exit status = " + response.getStatus());

				// gather agent instance agent monitoring status
				props.setProperty("agentRequestId", String.valueOf(2));
				agentServiceParameters.setParams(props);

				response = SKLMAgentServiceUtil.executeAgentService(thisInstanceIpHostname, thisInstanceAgentPort,
						agentServiceParameters, sf);
				retVal = response.getStatus();
				debug.trace("server", CLASS_NAME, methodName, "Agent Monitoring Service ran, exit status = " + response.getStatus());
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, methodName, e);
				throw new KLMException(e);
			}
			debug.serviceExit("server", CLASS_NAME, methodName);
			return retVal;
		} else {
			debug.trace("server", CLASS_NAME, methodName, "Error fetching instance for IP/Hostname : " + hostname);
			// An IP/hostname with no stored instance is an error, not a status value.
			throw new KLMException(resource.getFormattedString("CTGKM2990E", new Object[] { hostname }));
		}
	}

	@Override
	public void updateWASCfg(KLMUserSession user, KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances,
			KMTMultiMasterInstance toUpdateInstance) throws KLMException {
		final String methodName = "updateWASCfg(user, primaryInstance, standbyInstances,toUpdateInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
	
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(15);
		
		String dbName = primaryInstance.getDbName();
		
		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";
		
		// standbyInstances must be non-null here, unlike in resetDBHADRConfiguration.
		int numberOfStandbys = standbyInstances.size();
		// This builds parallel comma-separated lists whose positions line up. For example,
		// standbys h1 on 50000 and h2 on 50001 give "h1,h2" and "50000,50001". An empty list
		// leaves both as empty strings.
		for(int i=0; i<numberOfStandbys; ++i) {
			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			if(i < numberOfStandbys-1) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if(i < numberOfStandbys-1) {
				alternatePortNumber += ",";
			}
		}
		
		String logInstances = "primaryDbServerName: " + primaryDbServerName
				+ ", primaryDbportNumber: " + primaryDbportNumber
				+ ", alternateServerName: " + alternateServerName
				+ ", alternatePortNumber: " + alternatePortNumber;
		
		debug.trace("server", CLASS_NAME, methodName, "logInstances: " + logInstances);
		
		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		wasDatasourceProperties.setProperty("alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", alternatePortNumber);
		
		// At most one node is sent: NODE_COUNT is 1 when toUpdateInstance is given, otherwise 0.
		int nodeIndex = 0;
		if(toUpdateInstance != null) {
			wasDatasourceProperties.put("NODE_" + nodeIndex + "_" + "IP_HOSTNAME", toUpdateInstance.getIpHostname());
			wasDatasourceProperties.put("NODE_" + nodeIndex + "_" + "AGENT_PORT", "" + toUpdateInstance.getAgentPort());
			nodeIndex++;
		}
		wasDatasourceProperties.put("NODE_COUNT", "" + nodeIndex);
		
		agentServiceParameters.setParams(wasDatasourceProperties);
	
		try {
			KMTMultiMasterInstance self = getMyNodeInstance();
			
			SSLSocketFactory sf = null;
			sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService
						(self.getIpHostname(), self.getAgentPort(), agentServiceParameters, sf);
			
			debug.trace("server", CLASS_NAME, methodName, "response=" + response);
			validateResponse(response);
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		} 
		debug.serviceExit("server", CLASS_NAME, methodName);
	}
}
