/*
 * Sends one request to an agent over SSL and turns the reply into AgentServiceResponseParameters.
 * Both public entry points feed one private method, and they differ only in whether timeouts are
 * set up. That method builds an AgentClient, wraps the request type and properties in a payload
 * headed by AGENT_VERSION, sends it, and copies the reply's header and properties back. Any
 * exception from the client propagates to the caller.
 */
package com.ibm.tklm.common.agent;

import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public final class SKLMAgentServiceUtil {

	private SKLMAgentServiceUtil() {		
	} 
    
    public static AgentServiceResponseParameters executeAgentService(String ipHostname, int port, AgentServiceRequestParameters agentServiceParameters,SSLSocketFactory socFactory)  throws Exception {
    	return executeAgentService(ipHostname, port, agentServiceParameters, socFactory, false);
    }
    
    public static AgentServiceResponseParameters executeAgentServiceWithTimeOut(String ipHostname, int port, 
    		AgentServiceRequestParameters agentServiceParameters,SSLSocketFactory socFactory)  throws Exception {
    	return executeAgentService(ipHostname, port, agentServiceParameters, socFactory, true);
    }
    private static AgentServiceResponseParameters executeAgentService(String ipHostname, int port, AgentServiceRequestParameters agentServiceParameters,
    			SSLSocketFactory socFactory, boolean configureTimeout)  throws Exception {
    	AgentServiceResponseParameters responseParameters = null;
    	AgentClient primaryClient = new AgentClient(ipHostname, port, socFactory, configureTimeout);
    	if(configureTimeout) {
    		// The timeout flag is passed to the AgentClient constructor and also triggers this
    		// extra update.
    		primaryClient.updateTimeOutForLocalAgentCall();
    	}
    	AgentGenericReqPayload agentReqPayload = createRequestPayload(agentServiceParameters.getType(), agentServiceParameters.getParams());
    	IAgentClientResponsePayload resPayload = primaryClient.processRequest(agentReqPayload);
    	
    	// A reply of any other type, or no reply at all, fails this instanceof test, and the
    	// method then returns null, so callers must check for null.
    	if(resPayload instanceof  AgentGenericResPayload)
    	{
    		responseParameters = new AgentServiceResponseParameters();
    		// The type is echoed from the request, not read from the reply.
    		responseParameters.setType(agentServiceParameters.getType());
    		responseParameters.setStatus(resPayload.getResponseHeader().getResponseStatus());
    		responseParameters.setMessage(resPayload.getResponseHeader().getMessage());
    		responseParameters.setParams(resPayload.getProperties());
    	}
    	return responseParameters;
	    }
    
	public static AgentGenericReqPayload createRequestPayload(int reqType, Properties properties) {
		AgentGenericReqPayload agentReqPayload = new AgentGenericReqPayload();
    	agentReqPayload.setRequestHeader(new AgentRequestHeader(SKLMAgentConstants.AGENT_VERSION, reqType));
    	agentReqPayload.setProperties(properties);
    	return agentReqPayload;
	}

	/**
	 * Throws UnknownHostException when the local host name cannot be resolved to an address.
	 */
	public static String getLocalHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

}
