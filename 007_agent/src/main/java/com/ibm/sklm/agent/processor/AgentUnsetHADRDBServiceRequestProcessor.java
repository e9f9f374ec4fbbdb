/*
 * Removes the HADR setup from this host's database. A KMTMultiMasterInstance is built from
 * SELF_-prefixed request properties. The database service is then called in a fixed order:
 * deactivate, stop HADR, unset the configuration, and roll forward to the end of the logs. On
 * success the client receives two replies, one after the unset step and one after the roll
 * forward.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentUnsetHADRDBServiceRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 0x1b;

	public AgentUnsetHADRDBServiceRequestProcessor(final SSLSocket clSocket, final ObjectInputStream din,
			final ObjectOutputStream dout, final IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run()";
		String message = "Unset HADR DB Services successful";
		
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		// Initialize the retval for tracing purposes.
		int retVal = -1;
		// Keys read from the request have the form SELF_IP_HOSTNAME, SELF_HADR_PORT, SELF_DB_NAME,
		// SELF_AGENT_PORT and SELF_DB_PORT.
		final String SELF_PREFIX = "SELF";
		final Properties requestProperties = payload.getProperties();
		debug.trace("AGENT", CLASS_NAME, methodName, "requestProperties=" + requestProperties);

		try {
			// Setup the Self multimaster Instance Object
			final KMTMultiMasterInstance selfInstance = new KMTMultiMasterInstance();
			selfInstance.setIpHostname(requestProperties.getProperty(SELF_PREFIX + "_IP_HOSTNAME"));
			// A missing or non-numeric port makes parseInt throw before any database call; the
			// Throwable handler turns that into a CTGKM2996E reply.
			selfInstance.setHadrPort(Integer.parseInt(requestProperties.getProperty(SELF_PREFIX + "_HADR_PORT")));
			selfInstance.setDbName(requestProperties.getProperty(SELF_PREFIX + "_DB_NAME"));
			selfInstance.setAgentPort(Integer.parseInt(requestProperties.getProperty(SELF_PREFIX + "_AGENT_PORT")));
			selfInstance.setDbPort(Integer.parseInt(requestProperties.getProperty(SELF_PREFIX + "_DB_PORT")));
			debug.trace("AGENT", CLASS_NAME, methodName, "selfInstance=" + selfInstance);

			// Begin the call sequence

			final AgentDBUpdationService agentDbUpdationService = AgentDBUpdationService.getInstance();
			// The return values of the first two steps are only traced; a non-zero value does not
			// stop the sequence, only a thrown exception does.
			retVal = agentDbUpdationService.deactivateDB2HADR();
			debug.trace("AGENT", CLASS_NAME, methodName, "DeactivateDb2 response=" + retVal);

			retVal = agentDbUpdationService.stopHadrOnDb();
			debug.trace("AGENT", CLASS_NAME, methodName, "StopHadr response=" + retVal);

			retVal = agentDbUpdationService.unsetDb2HadrConfiguration(selfInstance);

			// This reply is sent before the roll forward, so if the roll forward then throws, the
			// client gets an error reply after this success reply.
			sendResponse(0, message + ", retVal = " + retVal);

			retVal = agentDbUpdationService.rollforwardEndOfLogs();
			sendResponse(0, "Roll Forward logs" + ", retVal = " + retVal);

		} catch(AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Uunset HADR DB Service" }));
		} catch(Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Uunset HADR DB Service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
