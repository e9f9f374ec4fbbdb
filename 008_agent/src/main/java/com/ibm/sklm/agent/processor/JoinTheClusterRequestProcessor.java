/*
 * Joins this agent's instance to an existing cluster by fetching the cluster layout from a member
 * and passing datasource settings to a service on its own agent. run first asks the configured
 * primary, given as host:port, for request type 26, then tries each configured standby in turn,
 * and uses the first reply whose status is 0. From that reply it rebuilds the primary and every
 * standby, then joins the standby hosts and DB ports into comma-separated lists. These lists, with
 * the primary's DB name, host and port, go as a type 12 request to this instance's own agent. The
 * caller gets status 0 or 1.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class JoinTheClusterRequestProcessor extends AgentRequestProcessor{
	private static final String CLASS_NAME = JoinTheClusterRequestProcessor.class.getName();
	/**
	 * Request type answered here; the layout it asks members for is request type 26, answered by
	 * ClusterInfoRequestProcessor.
	 */
	private final int REQUEST_ID = 25;
	
	public JoinTheClusterRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload){
		super(clSocket,din,dout, payload);
	}

	public void run() 
	{
		final String methodName = "run()";
		String message = "join to cluster done successfully";
		debug.entry("AGENT",CLASS_NAME,methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;		
		try{
			
			// selfInst is used only at the end, for the host and agent port of the local service
			// call.
			KMTMultiMasterInstance selfInst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
			
			MMConfig mmConfig = TKLMUtil.getMMConfig();
			// The value is expected as host:port; getClusterInfo splits it at the first colon.
			String primaryInfo = (String) mmConfig.get("multimasterPrimary");
			AgentServiceResponseParameters clusterInfoResponse = getClusterInfo(primaryInfo);
						
			// fall back to the standbys when the primary gives no answer
			if(clusterInfoResponse==null) {
				String standbysInfo = (String) mmConfig.get("multimasterStandbys");
				// The standbys setting is a comma-separated list of host:port entries, tried in
				// order until one of them answers.
				String[] standbys = standbysInfo.split(",");
				for(int i=0;i<standbys.length;i++){
					clusterInfoResponse = getClusterInfo(standbys[i]);
					if(clusterInfoResponse!=null) {
						debug.trace("AGENT",CLASS_NAME,methodName,"got response from instance="+standbys[i]);
						break;
					}
				}
				
			}else{			
				debug.trace("AGENT",CLASS_NAME,methodName,"got response from instance="+primaryInfo);
			}
			
			if(clusterInfoResponse==null){
				debug.trace("AGENT",CLASS_NAME,methodName,"None of the cluster member is reachable.");
				// Returning here means no datasource update is attempted.
				sendResponse(1,"None of the cluster member is reachable.");
				return;
			}
			
			final String PRIMARY_PREFIX = "PRIMARY";
			final String STANDBY_PREFIX = "STANDBY";
			
			// Keys follow the layout written by ClusterInfoRequestProcessor: PRIMARY_<field>,
			// STANDBY_<i>_<field> and STANDBY_COUNT.
			Properties clusterProperties = clusterInfoResponse.getParams();
			// only the keys are logged, the values hold passwords
			debug.trace("AGENT",CLASS_NAME,methodName,"clusterProperties="+(clusterProperties==null ? null : clusterProperties.keySet()));
			
			// Only the host, HADR, agent and DB ports and the database name are read; credentials,
			// HTTP port, NODE_ entries and ACTING_PRIMARY_PREFIX in the reply are not used here.
			KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
			primaryInstance.setIpHostname(clusterProperties.getProperty(PRIMARY_PREFIX+"_IP_HOSTNAME"));
			// If a key is absent, Integer.parseInt(null) throws NumberFormatException, which
			// reaches the Throwable handler and gives status 1.
			primaryInstance.setHadrPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX+"_HADR_PORT")));
			primaryInstance.setDbName(clusterProperties.getProperty(PRIMARY_PREFIX+"_DB_NAME"));
			primaryInstance.setAgentPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX+"_AGENT_PORT")));
			primaryInstance.setDbPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX+"_DB_PORT")));
			
			debug.trace("AGENT",CLASS_NAME,methodName,"primaryInstance="+primaryInstance);
			
			String countStr = clusterProperties.getProperty(STANDBY_PREFIX+"_COUNT");
			// STANDBY_COUNT bounds the loop, and indexes 0 to count-1 match the dense indexes the
			// sender assigned.
			int count = Integer.parseInt(countStr);
			
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			for(int i=0;i<count;i++){
				KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
				instance.setIpHostname(clusterProperties.getProperty(STANDBY_PREFIX+"_"+i+"_IP_HOSTNAME"));
				instance.setHadrPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX+"_"+i+"_HADR_PORT")));
				instance.setDbName(clusterProperties.getProperty(STANDBY_PREFIX+"_"+i+"_DB_NAME"));
				instance.setAgentPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX+"_"+i+"_AGENT_PORT")));
				instance.setDbPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX+"_"+i+"_DB_PORT")));
				standbyInstances.add(instance);
			}
			
			debug.trace("AGENT",CLASS_NAME,methodName,"standbyInstances="+standbyInstances);
			
			// The primary becomes the datasource's main server, and the standbys become its
			// alternates.
			String dbName = primaryInstance.getDbName();
			String primaryDbServerName = primaryInstance.getIpHostname();
			String primaryDbportNumber = primaryInstance.getDbPort()+"";
			String alternateServerName = "";
			String alternatePortNumber = "";
			
			int numberOfStandbys = standbyInstances.size();
			// Builds two matching comma lists with no trailing comma; standbys hostA and hostB
			// with DB ports 50001 and 50002 give "hostA,hostB" and "50001,50002", and with no
			// standbys both stay empty.
			for(int i=0;i<numberOfStandbys;i++){
				KMTMultiMasterInstance instance = standbyInstances.get(i);
				alternateServerName += instance.getIpHostname();
				if(i<numberOfStandbys-1){
					alternateServerName += ",";
				}
				
				alternatePortNumber += instance.getDbPort();
				if(i<numberOfStandbys-1){
					alternatePortNumber += ",";
				}
			}
			
			String logInstances = "primaryDbServerName: "+primaryDbServerName
						+", primaryDbportNumber: "+primaryDbportNumber
						+", alternateServerName: "+alternateServerName
						+", alternatePortNumber: "+alternatePortNumber;
			
			debug.trace("all",CLASS_NAME,methodName,"logInstances: "+logInstances);
			Properties wasDatasourceProperties = new Properties();
			wasDatasourceProperties.setProperty("dbName", dbName);
			wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
			wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
			wasDatasourceProperties.setProperty("alternateServerName", alternateServerName);
			wasDatasourceProperties.setProperty("alternatePortNumber", alternatePortNumber);
			
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			// Type 12 goes to this instance's own agent at its host and agent port; the traces
			// call it the was update service.
			agentServiceParameters.setType(12);
			agentServiceParameters.setParams(wasDatasourceProperties);
				
			debug.trace("AGENT",CLASS_NAME,methodName,"calling was update service for IP="+selfInst.getIpHostname());

			AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(selfInst.getIpHostname(), selfInst.getAgentPort(), 
																agentServiceParameters);
			
			debug.trace("AGENT",CLASS_NAME,methodName,"response for was update service for IP="+selfInst.getIpHostname() +" is "+response);
			
			// A non-zero status becomes an AgentException carrying the remote message, so the
			// caller gets status 1 and never the success header.
			validateResponse(response);	
			
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload = new AgentGenericResPayload(header, null);
			dout.writeObject(resPayload);
			dout.flush();
			
		}catch(IOException ae) {
			// Each handler sends status 1 with fixed text, unlike the message keys of the cluster
			// info processor, and control then reaches debug.exit.
			message = "IOException while joining to cluster";
			debug.trace("AGENT", CLASS_NAME, methodName,message, ae);
			sendResponse(1,message);
		}catch(AgentException ae) {
			message = "AgentException while joining to cluster";
			debug.trace("AGENT", CLASS_NAME, methodName,message, ae);
			sendResponse(1,message);
		}catch(Throwable ae) {
			message = "Error while joining to cluster";
			debug.trace("AGENT", CLASS_NAME, methodName,message, ae);
			sendResponse(1,message);
		}
		debug.exit("AGENT",CLASS_NAME,methodName);
	}
	
	/**
	 * Asks one member for its cluster layout; "hostA:3801" splits into host hostA and port 3801. A
	 * string with no colon makes substring throw before the try, so that exception reaches run's
	 * Throwable handler. Any failure inside the try, including a non-zero status, is logged and
	 * returned as null, which run treats as "try the next member".
	 */
	private AgentServiceResponseParameters getClusterInfo(String hostPortDetails){		
		final String methodName = "getClusterInfo";
		
		String host = hostPortDetails.substring(0, hostPortDetails.indexOf(":"));
		String port = hostPortDetails.substring(hostPortDetails.indexOf(":")+1);
		
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(26);
		agentServiceParameters.setParams(null);
		debug.trace("AGENT",CLASS_NAME,methodName,"calling cluster info service for IP="+host);
		
		try {
			AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(host, Integer.parseInt(port), 
			                                                             agentServiceParameters);
			debug.trace("AGENT",CLASS_NAME,methodName,"response for cluster info service for IP="+host +" is "+response);
			
			validateResponse(response);
			return response;
		}catch(Exception e){
			debug.trace("AGENT",CLASS_NAME,methodName,"excpetion while calling cluster info service for IP="+host, e);
		}
		return null;
	}
	
	/**
	 * Only status 0 passes; a null response raises NullPointerException, which getClusterInfo
	 * catches as Exception but which reaches run's Throwable handler after the type 12 call.
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		if(response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
