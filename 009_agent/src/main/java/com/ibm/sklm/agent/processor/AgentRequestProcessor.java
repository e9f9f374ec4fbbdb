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

/**
 * All the processor classes must inherit this class.
 * 
 */
public abstract class AgentRequestProcessor implements Runnable {

	/**
	 * Resolved from the runtime class, so traces from a subclass carry the subclass name.
	 */
	protected final String CLASS_NAME = this.getClass().getName();

	protected final String PLUGIN_NAME = "AGENT";

	protected AgentLogger debug = AgentLogger.getInstance();

	protected PropertyResource resource;

	protected ObjectInputStream din = null;

	protected ObjectOutputStream dout = null;

	protected SSLSocket clSocket = null;

	protected IAgentClientRequestPayload payload = null;

	/**
	 * Return request id of this processor.
	 * 
	 * @return the request id of this processor.
	 */
	public abstract int getRequestId();

	/**
	 * Constructor
	 * 
	 * @param clSocket
	 *            the client socket reference used to read/write data.
	 * @param din
	 *            the ObjectInputStream
	 * @param dout
	 *            the ObjectOutputStream
	 * @param payload
	 *            request payload passed to request processor.
	 */
	public AgentRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		this.clSocket = clSocket;
		this.din = din;
		this.dout = dout;
		this.payload = payload;
		// Each processor builds its own PropertyResource over the com.ibm.tklm.messages. prefix.
		// Subclasses pass message keys such as CTGKM2995E through getFormattedString.
		this.resource = new PropertyResource("com.ibm.tklm.messages.");
	}

	/**
	 * helper function to send response
	 * 
	 * @param success
	 *            response status
	 * @param message
	 *            response message
	 */
	public void sendResponse(int success, String message) {
		// The callers shown pass 0 for success and 1 for failure. An IOException is only logged,
		// so the caller cannot tell whether the reply reached the client.
		final String methodName = "sendResponse(success, message)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		IAgentClientResponsePayload resPayload = null;
		// The header version is always "1.0", the same value the subclasses use when they build
		// replies directly.
		AgentResponseHeader header = new AgentResponseHeader("1.0", success, message);
		resPayload = new AgentGenericResPayload(header);
		try {
			dout.writeObject(resPayload);
			dout.flush();
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message + ", Error while sending response.", e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * helper function to send response with payload
	 * 
	 * @param success
	 *            response status
	 * @param message
	 *            response message
	 * @param properties
	 *            response properties
	 */
	public void sendResponse(int success, String message, Properties properties) {
		final String methodName = "sendResponse(success, message,properties)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = new AgentResponseHeader("1.0", success, message);
		// The properties travel with the header in one payload object; nothing here checks them
		// for null.
		resPayload = new AgentGenericResPayload(header, properties);
		try {
			// These traces log only the version and message, not the properties.
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Writing response Header: " + resPayload.getResponseHeader().getAgentServerVersion());
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Writing response Header: " + resPayload.getResponseHeader().getMessage());
			dout.writeObject(resPayload);
			dout.flush();
		} catch (IOException e) {
			// As in the two-argument form, the failure is logged and not rethrown.
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message + ", Error while sending response.", e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

}
