/*
 * Applies a batch of Kerberos settings sent by a client to this agent's configuration, then
 * answers on the same stream. run stores each request property through the shared config service
 * under the type "Kerberos". It then writes a version "2.0" header with status 0. Any failure is
 * reported through sendResponse with status 1 instead.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentUpdateConfigService;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLSocket;

public class AgentUpdateKrbPropsRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 44;

	public AgentUpdateKrbPropsRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run() - AgentUpdateKrbPropsRequestProcessor";
		String message = "Updated Kerberos properties on the instance.";

		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;

		debug.entry("AGENT", CLASS_NAME, methodName);

		try {
			AgentUpdateConfigService configService = AgentUpdateConfigService.getInstance();

			Properties prop = payload.getProperties();

			String type = "Kerberos";
			Set<String> keys = prop.stringPropertyNames();
			// Keys come in no set order. An empty property set skips the loop and still reports
			// success. A throw stops at the failing key, and this method does not undo the keys
			// already added.
			for ( String key : keys ){
				configService.addConfig(type, key, prop.getProperty(key));
			}
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload = new AgentGenericResPayload(header, null);

			dout.writeObject(resPayload);
			dout.flush();
		} catch (AgentException e) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			sendResponse(1, resource
					.getFormattedString(message, new Object[]{"Update Config service"}));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, th);
			sendResponse(1, resource
					.getFormattedString(message, new Object[]{"Update Config service"}));
		}
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
