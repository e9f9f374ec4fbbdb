/*
 * Relays a request to another agent. It reads the target host, port and request id from the
 * incoming properties and forwards the remaining properties to that agent under the given id. It
 * then writes the remote agent's response back to its own client without changing it. The outgoing
 * connection uses the socket factory from SKLMAgentUtil.loadSocketfactory. Any failure, from
 * parsing to the remote call, becomes a status-1 reply through sendResponse.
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
	private final int REQUEST_ID = 20;

	public AgentProxyRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run()";
		String message = "";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		Properties requestProperties;
		SSLSocketFactory sf = null;
		
		
		try {
			requestProperties = payload.getProperties();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "requestProperties = " + requestProperties);		
			
			// Loaded before the properties are parsed, so a failure here is reported even when the
			// routing properties are valid.
			sf = SKLMAgentUtil.loadSocketfactory();
			
			//parse required and optional parameters, requestProperties will be further filtered to remove required parameteres
			String ipHostname = requestProperties.getProperty("ipHostname");
			// Both routing numbers must be present and numeric. A missing key gives
			// parseInt(null), and a value such as port="44x" gives a NumberFormatException. Either
			// one lands in the Throwable branch with CTGKM2996E before any connection is tried.
			int port =  Integer.parseInt(requestProperties.getProperty("port"));
			int agentRequestId = Integer.parseInt(requestProperties.getProperty("agentRequestId"));				
			// stringPropertyNames returns only keys whose key and value are Strings, defaults
			// included, so non-String entries in the incoming Properties are not forwarded.
			Iterator reqPropertyIterator = requestProperties.stringPropertyNames().iterator();
			Properties filteredRequestProperties = new Properties();
			while (reqPropertyIterator.hasNext()) {
				String property = (String) reqPropertyIterator.next();				
				// Matched case-insensitively, so a key such as PORT is also dropped; for input
				// {ipHostname=h, port=1, agentRequestId=5, alias=a}, only alias=a is forwarded.
				if (property.equalsIgnoreCase("ipHostname") || property.equalsIgnoreCase("port") || property.equalsIgnoreCase("agentRequestId")) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "skipping " + property);
					continue;
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "processing " + property);
					filteredRequestProperties.setProperty(property, requestProperties.getProperty(property));
				}
			}						
						
			//send the request properties to the remote agent
			AgentRequestHeader reqHeader = new AgentRequestHeader("2.0", agentRequestId);
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);
			reqPayload.setProperties(filteredRequestProperties);
			
			// A new client per call; the remote request carries the id taken from agentRequestId,
			// not this processor's REQUEST_ID.
			AgentClient remoteAgentClient = new AgentClient(ipHostname, port, sf);
			// The cast expects the remote agent to answer with an AgentGenericResPayload; any
			// other type raises a ClassCastException, which the Throwable branch reports.
			AgentGenericResPayload response = (AgentGenericResPayload)remoteAgentClient.processRequest(reqPayload);			
			// Forwarded as received, so the remote status code and message reach this client
			// unchanged.
			dout.writeObject(response);
			dout.flush();

		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "agent proxy service" }));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, th);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "agent proxy service" }));
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
