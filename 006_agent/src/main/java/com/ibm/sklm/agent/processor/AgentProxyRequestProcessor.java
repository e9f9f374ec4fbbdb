/*
 * Relays a request to another agent. The incoming properties name the target host, port and the
 * request id to run there, and every other property becomes the body of a new generic request. An
 * AgentClient built with the agent's secure socket factory sends it, and the remote response
 * object is written back unchanged to the original caller. Any failure, including bad numbers or
 * an unexpected response type, is answered with status 1.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AgentProxyRequestProcessor extends AgentRequestProcessor {

	/**
	 * Matches case 20 in AgentRequestProcessorFactory.
	 */
	private final int REQUEST_ID = 20;

	public AgentProxyRequestProcessor(SSLSocket clSocket,ObjectInputStream din,ObjectOutputStream dout,IAgentClientRequestPayload payload) {
		super(clSocket,din,dout,payload);
	}	

	public void run() {
		
		String methodName = "run()";
		String message = "";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		SSLSocketFactory sf = null;
		try{
			// Get proxy request properties
			Properties requestProperties = payload.getProperties();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "requestProperties = " + requestProperties);
			
			// Get secure agent client socket factory
			sf = SKLMAgentUtil.loadSocketfactory();
			// extract entries for ipHostname, port and request id. These will be used to create new payload for actual request.
			String ipHostname = requestProperties.getProperty("ipHostname");
			// A missing or non-numeric port or agentRequestId makes parseInt throw
			// NumberFormatException, which ends in the Throwable branch below.
			int port = Integer.parseInt(requestProperties.getProperty("port"));
			int agentRequestId = Integer.parseInt(requestProperties.getProperty("agentRequestId"));
			
			// create AgentGenericReqPayload with agentRequestId and property set
			Iterator reqPropertyIterator = requestProperties.stringPropertyNames().iterator();
			Properties filteredRequestProperties = new Properties();
			while (reqPropertyIterator.hasNext()) {
				String property = (String)reqPropertyIterator.next();
				if(property.equalsIgnoreCase("ipHostname") || property.equalsIgnoreCase("port") || property.equalsIgnoreCase("agentRequestId")) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "skipping "+property);
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "processing "+property);
					filteredRequestProperties.setProperty(property, requestProperties.getProperty(property));
				}
			}
			// "1.0" is the only client version AgentRequestProcessorFactory accepts.
			AgentRequestHeader reqHeader = new AgentRequestHeader("1.0", agentRequestId);
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);
			reqPayload.setProperties(filteredRequestProperties);
			// Create agent client for ipHostname and port
			AgentClient remoteAgentClient = new AgentClient(ipHostname, port, sf);
			
			// process the request
			AgentGenericResPayload response = (AgentGenericResPayload)remoteAgentClient.processRequest(reqPayload);
			// Forwarded as is, so the remote status code and message reach the caller unchanged.
			dout.writeObject(response);
			dout.flush();
		}catch (AgentException ie) {
			// AgentException gets its own message key; every other throwable uses the one below.
			message = "CTGKM2995E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,message,ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] {"agent proxy service" }));
		}catch (Throwable th){
			message = "CTGKM2996E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,message,th);
			sendResponse(1, resource.getFormattedString(message, new Object[] {"agent proxy service" }));
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);	
	}
			

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
