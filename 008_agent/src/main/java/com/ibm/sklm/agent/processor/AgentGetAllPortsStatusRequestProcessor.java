/*
 * Answers a request for this instance's port status. The constructor looks up the local instance
 * from the agent config. run opens a database connection, asks AgentGetAllPortStatusService for a
 * name-to-status map for that instance, copies the map into a Properties and writes it back over
 * dout as a success payload. If the config lookup failed, selfInst stays null and run still
 * replies with success and an empty property set. Failures in run reach the client through the
 * inherited sendResponse with status 1, and the connection is closed in the finally block on every
 * path.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AgentGetAllPortStatusService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentGetAllPortsStatusRequestProcessor extends
		AgentRequestProcessor {
	private final int REQUEST_ID = 36;

	private AgentConfigHelper helper = null;
	/**
	 * Stays null when the config lookup in the constructor throws; run then skips the status
	 * query.
	 */
	private KMTMultiMasterInstance selfInst = null;

	public AgentGetAllPortsStatusRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);

		// An AgentException here is only traced, so the processor is still built and run answers
		// with empty properties instead of failing.
		try {
			helper = AgentConfigHelper.getInstance();
			selfInst = helper.getInstanceConfig(true).getSelf();
		} catch (AgentException e) {
			// Log that the agent config helper could not be loaded
			debug.trace(PLUGIN_NAME, CLASS_NAME,
					"AgentGetAllPortsStatusRequestProcessor - Constructor",
					"Unable to load AgentConfigHelper in constructor. ", e);
		}

	}

	@Override
	public void run() {
		String methodName = "run() - AgentGetAllPortsStatusRequestProcessor";
		String message = "Get Port status service successful";
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;

		Properties properties = new Properties();

		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		Connection conn = null;

		try {
			// Released in finally, so the connection is closed on success and on every caught
			// failure; if getConnection itself throws, conn is still null when closeConnection
			// runs.
			conn = SKLMAgentUtil.getConnection();
			AgentGetAllPortStatusService getAllPortsStatus = AgentGetAllPortStatusService
					.getInstance();
			// collect the port status of this instance, if it is known
			if (selfInst != null) {
				Map<String, Integer> getAllStatus = getAllPortsStatus
						.getAllPortsStatus(conn, selfInst);
				for (Map.Entry<String, Integer> entry : getAllStatus.entrySet()) {
					// Properties extends Hashtable, so values stay Integer objects rather than
					// strings, and a null key or value in the map throws NullPointerException,
					// which the Throwable branch reports.
					properties.put(entry.getKey(), entry.getValue());
				}
			}

			// success is reported even when no instance config was loaded
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload = new AgentGenericResPayload(header, properties);
			dout.writeObject(resPayload);
			dout.flush();
		} catch (AgentException e) {
			message = "CTGKM2995E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, e);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "Get Ports Status service" }));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, th);
			sendResponse(1, resource.getFormattedString(message,
					new Object[] { "Get Ports Status service" }));
		} finally {
			SKLMAgentUtil.closeConnection(conn);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
