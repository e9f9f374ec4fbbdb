/*
 * Handles a stop-cluster request by reading every row of KMT_MM_INSTANCE, pinging each instance's
 * agent, and then asking each non-NODE instance's agent for a status through service type 36. If
 * any agent or database check fails, it replies with the failing hostnames and stops without
 * touching anything. Otherwise it stops HADR on the acting primary and the standbys, stops WAS on
 * all instances, and sends service type 37 with a maintenanceOperation property to each non-NODE
 * instance. The connection, statement and result set opened here are closed in the finally block
 * on every path, including the early returns.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentStartStopHADRService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentStopClusterRequestProcessor extends AgentRequestProcessor {

	/**
	 * Constant request identifier reported through getRequestId.
	 */
	private final int REQUEST_ID = 0x21;

	public AgentStopClusterRequestProcessor(final SSLSocket clSocket, final ObjectInputStream din,
			final ObjectOutputStream dout, final IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run() - AgentStopClusterRequestProcessor";

		String message = "Stop Cluster Service successful";
		// Status 1 is used for every sendResponse in this method, including the early returns for
		// unreachable hosts; only the success path writes its own header with status 0.
		final int responseStatus = 1;
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		debug.entry("AGENT", CLASS_NAME, methodName);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// Overwritten on each pass of the ping loop, so only the current instance's result is
			// ever tested.
			boolean isAgentReachable = false;

			conn = SKLMAgentUtil.getConnection();
			final String COLUMN_DB_PORT = "DB_PORT";
			final List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
			final String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
			debug.trace("AGENT", CLASS_NAME, methodName, "After Select Query");
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			KMTMultiMasterInstance item = null;

			// All rows are mapped by processResultSet before any network call, so every later loop
			// works on the same list taken from one query.
			while (rs.next()) {
				item = SKLMAgentUtil.processResultSet(rs);
				instances.add(item);
			}

			debug.trace("AGENT", CLASS_NAME, methodName, "Instances fetched : " + instances.toString());

			final List<String> unreachableList = new ArrayList<String>();
			final List<String> unreachableDBList = new ArrayList<String>();

			// Every agent is pinged before anything is acted on, so one unreachable agent aborts
			// with nothing stopped; with hosts a and b down the reply is "Agent on one or more
			// instances is down : a,b".
			for (KMTMultiMasterInstance instance : instances) {
				isAgentReachable = SKLMAgentUtil.pingNodeAgent(instance);
				if (!isAgentReachable) {
					unreachableList.add(instance.getIpHostname());
				}
			}

			if (!unreachableList.isEmpty()) {
				message = "Agent on one or more instances is down : " + String.join(",", unreachableList);
				debug.trace("AGENT", CLASS_NAME, methodName, message);
				sendResponse(responseStatus, message);
				return;
			}

			for (KMTMultiMasterInstance instanceToUpdate : instances) {
				// NODE entries are skipped here, so only non-NODE instances take part in the
				// database check.
				if (instanceToUpdate.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					final AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
					agentServiceParameters.setType(36);
					agentServiceParameters.setParams(null);
					final AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(
							instanceToUpdate.getIpHostname(), instanceToUpdate.getAgentPort(), agentServiceParameters);
					// A null response, or a response with null properties, counts as the database
					// being down on that host, and continue moves on to the next instance.
					if (response == null) {
						debug.trace("server", CLASS_NAME, methodName, "No Response received");
						unreachableDBList.add(instanceToUpdate.getIpHostname());
						continue;
					}

					final Properties props = response.getParams();

					if (props == null) {
						debug.trace("server", CLASS_NAME, methodName,
								"No Response received - Properties are null");
						unreachableDBList.add(instanceToUpdate.getIpHostname());
						continue;
					}

					// A host is listed as down only when the returned properties contain a DB_PORT
					// key; any other non-null property set passes the check.
					if (props.containsKey(COLUMN_DB_PORT)) {
						unreachableDBList.add(instanceToUpdate.getIpHostname());
					}
				}
			}
			if (!unreachableDBList.isEmpty()) {
				message = "Database on one or more instances is down : " + String.join(",", unreachableDBList);
				debug.trace("AGENT", CLASS_NAME, methodName, message);
				sendResponse(responseStatus, message);
				return;
			}

			KMTMultiMasterInstance primaryInstance = null;
			final List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();

			for (KMTMultiMasterInstance inst : instances) {
				// The acting primary is picked out before the HADR type test, so it is never added
				// to the standbys; if several rows are flagged acting primary, the last one read
				// wins.
				if (inst.getActingPrimary()) {
					primaryInstance = inst;
					continue;
				}

				if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					standbyInstances.add(inst);
				}

			}

			debug.trace("AGENT", CLASS_NAME, methodName,
					"Primary Instance : " + primaryInstance.getIpHostname());
			debug.trace("AGENT", CLASS_NAME, methodName, "Standby Instances : " + instances.toString());

			AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService.getInstance();

			// HADR is stopped on the primary and standbys before WAS is stopped, and stopWAS
			// receives the full list including NODE entries.
			agentStartStopHADRService.stopHADR(primaryInstance, standbyInstances);
			agentStartStopHADRService.stopWAS(instances);

			// One Properties object is shared by every type 37 request sent in the loop below.
			final Properties props = new Properties();
			props.setProperty("type", "MM");
			props.setProperty("property", "maintenanceOperation");
			props.setProperty("value", "true");
			props.setProperty("operationType", "ADD");

			debug.trace("AGENT", CLASS_NAME, methodName, "Properties populated : " + props.toString());

			for (KMTMultiMasterInstance instanceToUpdate : instances) {
				if (instanceToUpdate.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					final AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
					agentServiceParameters.setType(37);
					agentServiceParameters.setParams(props);
					debug.trace("AGENT", CLASS_NAME, methodName, "Sending Request");
					final AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(
							instanceToUpdate.getIpHostname(), instanceToUpdate.getAgentPort(), agentServiceParameters);
					// The first non-zero status throws AgentException, so later instances are not
					// sent the flag; a null response fails inside validateResponse and is caught
					// as a Throwable, giving CTGKM2996E instead of CTGKM2995E.
					validateResponse(response);
				}
			}

			// The success reply is written directly with status 0 and the default message rather
			// than through sendResponse.
			header = new AgentResponseHeader("1.0", 0, message);
			resPayload = new AgentGenericResPayload(header, null);
			dout.writeObject(resPayload);
			dout.flush();
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(responseStatus, resource.getFormattedString(message, new Object[] { "Stop Cluster service" }));
		} catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(responseStatus, resource.getFormattedString(message, new Object[] { "Stop Cluster service" }));
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(stmt);
			SKLMAgentUtil.closeConnection(conn);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	/**
	 * Status 0 means success; any other status becomes an AgentException carrying the agent's
	 * message.
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
