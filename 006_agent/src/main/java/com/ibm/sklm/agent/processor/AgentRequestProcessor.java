/*
 * Base for the agent's request handlers. It holds the socket, the object streams the factory
 * opened, and the decoded request payload, and gives subclasses one way to write a reply. Each
 * subclass is a Runnable whose run does the work and writes its reply to dout, directly or through
 * sendResponse. getRequestId reports the id the factory uses to pick the subclass.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public abstract class AgentRequestProcessor implements Runnable {
	/**
	 * getClass() gives the concrete subclass, so log entries name the actual processor rather than
	 * this base class.
	 */
	protected final String CLASS_NAME = this.getClass().getName();
	protected final String PLUGIN_NAME = "AGENT";
	protected AgentLogger debug = AgentLogger.getInstance();
	protected PropertyResource resource;
	
	protected ObjectInputStream din=null;
	protected ObjectOutputStream dout=null;

	protected SSLSocket clSocket = null;
	protected IAgentClientRequestPayload payload = null;
	
	/**
	 * The streams passed here already read the request, so replies use them rather than new
	 * streams on the socket, which would send a second stream header.
	 */
	public AgentRequestProcessor(SSLSocket clSocket,ObjectInputStream din,ObjectOutputStream dout,IAgentClientRequestPayload payload) {
		this.clSocket = clSocket;
		this.din = din;
		this.dout = dout;
		this.payload = payload;
		// Subclasses format their error message keys from this resource.
		resource = new PropertyResource("com.ibm.tklm.messages.");
		
	}
	public abstract int getRequestId();
	
	/**
	 * method to construct AgentResponseHeader, AgentGenericResPayload objects and write the response payload
	 * on the socket.
	 * @param success status code of the response
	 * @param message response message
	 */
	public void sendResponse(int success, String message){
		String methodName = "sendResponse(success, message)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		
		AgentResponseHeader header = new AgentResponseHeader("1.0", success, message);
		AgentGenericResPayload payload = new AgentGenericResPayload(header);		
		try {
			dout.writeObject(payload);
			dout.flush();
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message + ", Error while sending response.", e);
		}  
		
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);		
	}

	/**
	 * Same as the two-argument form, but the reply also carries the given properties back to the
	 * client.
	 */
	public void sendResponse(int success, String message, Properties properties){
		String methodName = "sendResponse(success, message,properties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		
		AgentResponseHeader header = new AgentResponseHeader("1.0", success, message);
		AgentGenericResPayload payload = new AgentGenericResPayload(header,properties);		
		try {
			dout.writeObject(payload);
			dout.flush();
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message + ", Error while sending response.", e);
		}  
		
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);	
	}
}
