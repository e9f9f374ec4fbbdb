/*
 * Handles a stop-cluster request with the same prechecks as the start path. It loads every
 * KMT_MM_INSTANCE row, pings each instance's agent, and sends a type 36 query to each non-NODE
 * instance, answering with status 1 and the list of failing hosts if either check fails. When all
 * checks pass, it stops HADR on the acting primary and the standbys, then stops WAS on every
 * instance, and finally sends a type 37 ADD setting maintenanceOperation to true on each non-NODE
 * instance. The status 0 reply goes out only after all of that; exceptions become formatted error
 * responses.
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
	 * Value returned by getRequestId for this processor.
	 */
	private final int REQUEST_ID = 33;

	public AgentStopClusterRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	public void run() {
		String methodName = "run() - AgentStopClusterRequestProcessor";
		String message = "Stop Cluster Service successful";
		// Status sent only by the precheck failure replies; success uses 0 in the header built at
		// the end.
		int responseStatus = 1;
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		debug.entry("AGENT", CLASS_NAME, methodName);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			boolean isAgentReachable = false;
			// Released in the finally block together with the statement and result set, also when
			// a precheck returns early.
			conn = SKLMAgentUtil.getConnection();
			final String COLUMN_DB_PORT = "DB_PORT";
			List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
			String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
			debug.trace("AGENT", CLASS_NAME, methodName, "After Select Query");
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			// One KMTMultiMasterInstance is built per row; the same list drives every later loop.
			while (rs.next()) {
				instances.add(SKLMAgentUtil.processResultSet(rs));
			}
			debug.trace("AGENT", CLASS_NAME, methodName, "Instances fetched : " + instances.toString());
			// Check for the status of java agent on all instances
			List<String> unreachableList = new ArrayList<String>();
			List<String> unreachableDBList = new ArrayList<String>();
			// Every instance is pinged, NODE ones included, and failures are collected rather than
			// ending the loop, so the reply names every unreachable host.
			for (KMTMultiMasterInstance instance : instances) {
				isAgentReachable = SKLMAgentUtil.pingNodeAgent(instance);
				if (!isAgentReachable) {
					unreachableList.add(instance.getIpHostname());
				}
			}
			// Returning here leaves HADR and WAS untouched whenever any agent failed to answer.
			if (!unreachableList.isEmpty()){
				message = "Agent on one or more instances is down : " + String.join(",", unreachableList);
				debug.trace("AGENT", CLASS_NAME, methodName, message);
				sendResponse(responseStatus, message);
				return;
			}
			
			for (KMTMultiMasterInstance instanceToUpdate : instances) {
				// The database query goes only to instances whose HADR type is not NODE.
				if ((instanceToUpdate.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE
						.ordinal())) {
					// Check the database status on each HADR instance
					AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
					agentServiceParameters
							.setType(36);
					agentServiceParameters.setParams(null);
					AgentServiceResponseParameters response = SKLMAgentUtil
							.executeAgentService(
									instanceToUpdate.getIpHostname(),
									instanceToUpdate.getAgentPort(),
									agentServiceParameters);
					// No response at all counts the host as database-down.
					if (response == null) {
						debug.trace("server", CLASS_NAME,
								methodName, "No Response received");
						unreachableDBList.add(instanceToUpdate.getIpHostname());
						continue;
					}

					Properties props = response.getParams();
					if (props == null) {
						debug.trace("server", CLASS_NAME,
								methodName,
								"No Response received - Properties are null");
						unreachableDBList.add(instanceToUpdate.getIpHostname());
					} else {
						// A DB_PORT key in the returned properties also marks the host as
						// database-down; null properties do too, while any other contents pass.
						if (props.containsKey(COLUMN_DB_PORT)) {
							unreachableDBList.add(instanceToUpdate.getIpHostname());
						}
					}					
				}
			}
			
			// Nothing is stopped if any database check failed; the reply lists the failing hosts
			// joined by commas.
			if (!unreachableDBList.isEmpty()){
				message = "Database on one or more instances is down : " + String.join(",", unreachableDBList);
				debug.trace("AGENT", CLASS_NAME, methodName, message);
				sendResponse(responseStatus, message);
				return;
			}
			
			KMTMultiMasterInstance primaryInstance = null;
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			// An instance flagged as acting primary becomes primaryInstance regardless of HADR
			// type, the last such one if several are flagged; other non-NODE instances become
			// standbys and NODE instances are left out.
			for (KMTMultiMasterInstance inst : instances) {
				if (inst.getActingPrimary()) {
					primaryInstance = inst;
				} else {
					if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
						// Adding it in standby instance list
						standbyInstances.add(inst);
					}
				}
			}
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Primary Instance : " + primaryInstance.getIpHostname());
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Standby Instances : " + standbyInstances.toString());
			AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService.getInstance();
			// HADR is stopped before WAS; WAS is stopped on the whole list, NODE instances
			// included.
			agentStartStopHADRService.stopHADR(primaryInstance, standbyInstances);
			agentStartStopHADRService.stopWAS(instances);
			
			// Setting the maintenance mode property on each HADR instance
			Properties props = new Properties();
			props.setProperty("type", "MM");
			props.setProperty("property", "maintenanceOperation");
			props.setProperty("value", "true");
			props.setProperty("operationType", "ADD");
			 debug.trace("AGENT", CLASS_NAME, methodName, "Properties populated : " + props.toString());
			// Only non-NODE instances receive the maintenance property.
			for (KMTMultiMasterInstance instanceToUpdate : instances) {
				if ((instanceToUpdate.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE
						.ordinal())) {
					AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
					agentServiceParameters
							.setType(37);
					agentServiceParameters.setParams(props);
					 debug.trace("AGENT", CLASS_NAME, methodName, "Sending Request");
					AgentServiceResponseParameters response = SKLMAgentUtil
							.executeAgentService(
									instanceToUpdate.getIpHostname(),
									instanceToUpdate.getAgentPort(),
									agentServiceParameters);
					// The first instance answering with a non-zero status aborts the loop through
					// AgentException, so later instances keep their previous property state.
					validateResponse(response);
				}
			}
			
			// Only reached after every stop and property update succeeded, carrying the initial
			// success text.
			header = new AgentResponseHeader("2.0",
					0, message);
			resPayload = new AgentGenericResPayload(header, null);
			dout.writeObject(resPayload);
			dout.flush();
		} catch (AgentException ae) {

			// The key is formatted with the service name and sent with status 1.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"Stop Cluster service"));
		} catch (Throwable ae) {

			// Every other exception or error is reported under this separate key.
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName,
					message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message,
							"Stop Cluster service"));
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(stmt);
			SKLMAgentUtil.closeConnection(conn);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);

	}

	private void validateResponse(
			AgentServiceResponseParameters response) throws AgentException {
		// Accepts only status 0; any other value raises AgentException carrying the instance's
		// message.
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}
	

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
