/*
 * Base for the agent's request handlers. Each subclass is built with the client's SSL socket, its
 * object streams and the decoded request payload, then executed as a Runnable whose run writes its
 * reply to dout. getRequestId has each subclass report its fixed id. The two sendResponse
 * overloads give subclasses one way to send a status code and message, with or without properties.
 * Message keys are formatted through the PropertyResource created in the constructor.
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
	 * CLASS_NAME is the runtime class name of the AgentRequestProcessor
	 * implementation.
	 */
	protected final String CLASS_NAME = this.getClass().getName();
	/**
	 * Passed as the first argument of every debug entry, exit and trace call in this class and its
	 * subclasses.
	 */
	protected final String PLUGIN_NAME = "AGENT";

	protected AgentLogger debug = AgentLogger.getInstance();
	/**
	 * Set in the constructor, so every processor has it before run formats an error message.
	 */
	protected PropertyResource resource;
	protected ObjectInputStream din = null;
	/**
	 * Every reply, whether from run or from either sendResponse overload, is written to and
	 * flushed on this one stream.
	 */
	protected ObjectOutputStream dout = null;
	protected SSLSocket clSocket = null;
	protected IAgentClientRequestPayload payload = null;

	public AgentRequestProcessor(SSLSocket clSocket, ObjectInputStream din,
			ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		this.clSocket = clSocket;
		this.din = din;
		this.dout = dout;
		this.payload = payload;
		// Built here so that subclasses can format message keys with getFormattedString in their
		// error paths.
		resource = new PropertyResource("com.ibm.tklm.messages.");
	}

	/**
	 * Each subclass returns its own fixed REQUEST_ID constant, for example 36 for the ports status
	 * processor and 20 for the proxy.
	 */
	public abstract int getRequestId();

	/**
	 * sendResponse
	 * 
	 * @param success
	 *            success=0, unsuccess = non-zero
	 */
	public void sendResponse(int success, String message) {
		String methodName = "sendResponse(success, message)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		// Prepare the response
		IAgentClientResponsePayload resPayload = null;
		// The header version is always "2.0", and this payload carries no properties.
		AgentResponseHeader header = new AgentResponseHeader("2.0",success, message); 
		resPayload = new AgentGenericResPayload(header);
		try {
			dout.writeObject(resPayload);
			dout.flush();
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					message + ", Error while sending response.", e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * sendResponse when certain data(s) need to be sent back to client as part
	 * of response
	 * 
	 * @param success
	 *            success=0, unsuccess should be indicated by non-zero value
	 * @param String
	 *            message: status message
	 * @param Properties
	 *            properties: properties that need to be sent back to client
	 */
	public void sendResponse(int success, String message, Properties properties) {
		String methodName = "sendResponse(success, message,properties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = new AgentResponseHeader("2.0",success, message); 
		resPayload = new AgentGenericResPayload(header, properties);
		try {
			// Both header fields are traced before the write, so they are logged even if
			// writeObject fails.
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Writing response Header: "	+ resPayload.getResponseHeader().getAgentServerVersion());					
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Writing response Header: "	+ resPayload.getResponseHeader().getMessage());					

			dout.writeObject(resPayload);
			dout.flush();
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					message + ", Error while sending response.", e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

}
