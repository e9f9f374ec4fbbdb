/*
 * Handles agent request 35, which restarts the HADR cluster described by the rows of
 * KMT_MM_INSTANCE. run reads every instance and validates in two stages: every agent must answer a
 * ping, and every non-NODE instance must answer a type 36 service call whose reply passes a
 * properties check. The first stage that fails sends status 1 with the offending hosts and
 * returns. Once both stages pass, run works out the acting primary and the standby list.
 * AgentStartStopHADRService then stops HADR, stops WAS, starts HADR and starts WAS, and a status 0
 * header is written to the client stream.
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

public class AgentRestartClusterRequestProcessor extends AgentRequestProcessor {

	/**
	 * Returned by getRequestId as this processor's request identifier.
	 */
	private final int REQUEST_ID = 35;
	
	public AgentRestartClusterRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String METHOD_NAME = "run() - AgentRestartClusterRequestProcessor";
		
		String message = "Restart Cluster Service successful";
		// Status 1 is used for both validation failure replies; success writes status 0 directly
		// in the header.
		int responseStatus = 1;
		
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;

		debug.entry("AGENT", CLASS_NAME, METHOD_NAME);
				
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			boolean isAgentReachable = false;

			conn = SKLMAgentUtil.getConnection();

			String COLUMN_DB_PORT = "DB_PORT";

			List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

			// Loads every row, client (NODE) instances included, and turns each one into a
			// KMTMultiMasterInstance.
			String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "After Select Query");
			stmt = conn.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();
			while (rs.next()) {
				instances.add(SKLMAgentUtil.processResultSet(rs));
			}

			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Instances fetched : " + instances.toString());

			List<String> unreachableList = new ArrayList<String>();
			List<String> unreachableDBList = new ArrayList<String>();

			// Validations
			// Check whether Agent is up and running and database is running on
			// all instances
			for (KMTMultiMasterInstance instance : instances) {
				// Every instance, NODE ones included, is pinged before any decision, so the reply
				// names all unreachable hosts at once.
				isAgentReachable = SKLMAgentUtil.pingNodeAgent(instance);
				if(!isAgentReachable) {
					unreachableList.add(instance.getIpHostname());
				}
			}

			// Agent on one or more instances is not running
			if (!unreachableList.isEmpty()) {
				// Hosts are comma-joined, e.g. failed hosts a and b give "Agent on one or more
				// instances is down : a,b".
				message = "Agent on one or more instances is down : " + String.join(",", unreachableList);
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message);
				sendResponse(responseStatus, message);
				// Returning inside try still runs finally, so the JDBC objects are closed; no HADR
				// or WAS action has been taken yet.
				return;
			}

			// Check database status of each instance
			for (KMTMultiMasterInstance instanceToUpdate : instances) {
				// If instance is a client, no further validation is required
				if (instanceToUpdate.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					continue;
				}

				AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(36);
				agentServiceParameters.setParams(null);
				AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(instanceToUpdate.getIpHostname(),
						instanceToUpdate.getAgentPort(), agentServiceParameters);

				// A null reply, like a reply with null properties, marks the host's database as
				// down and does not throw.
				if (response == null) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, "No Response received");
					unreachableDBList.add(instanceToUpdate.getIpHostname());
					continue;
				}

				Properties props = response.getParams();
				if (props == null) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, "No Response received - Properties are null");
					unreachableDBList.add(instanceToUpdate.getIpHostname());
				} else if (props.containsKey(COLUMN_DB_PORT)) {
					// A reply whose properties contain the DB_PORT key also puts the host in the
					// database-down list.
					unreachableDBList.add(instanceToUpdate.getIpHostname());
					continue;
				}
			}

			// DB is not running on one or more instance
			if (!unreachableDBList.isEmpty()) {
				message = "Database on one or more instances is down : " + String.join(",", unreachableDBList);
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message);
				sendResponse(responseStatus, message);
				return;
			}

			KMTMultiMasterInstance primaryInstance = null;
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();

			for (KMTMultiMasterInstance inst : instances) {
				// Store Primary Instance
				if (inst.getActingPrimary()) {
					// If several rows are acting primary, the last one read is kept; the primary
					// never enters the standby list.
					primaryInstance = inst;
					continue;
				}
				// NODE instances are skipped, so the standbys are the non-NODE instances that are
				// not acting primary.
				if (inst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal())
					continue;

				// Validation complete. Add instance in Standby list
				standbyInstances.add(inst);
			}

			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Primary Instance : " + primaryInstance.getIpHostname());
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Standby Instances : " + standbyInstances.toString());

			// The four calls below run in a fixed order: HADR stops before WAS, and HADR starts
			// again before WAS. Both WAS calls get the full instance list, NODE instances
			// included.
			AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService.getInstance();

			// Stop HADR
			agentStartStopHADRService.stopHADR(primaryInstance, standbyInstances);

			// Stop WAS
			agentStartStopHADRService.stopWAS(instances);

			// Start HADR
			agentStartStopHADRService.startHADR(primaryInstance, standbyInstances);

			// Start WAS
			agentStartStopHADRService.startWAS(instances);
			
			// Reached only when all four service calls return without throwing; message still
			// holds the initial success text.
			header = new AgentResponseHeader("1.0", 0,
					message);
			resPayload = new AgentGenericResPayload(header, null);
			dout.writeObject(resPayload);
			dout.flush();

		} catch (AgentException e) {
			// An AgentException from any step, including the HADR and WAS calls, is answered with
			// the formatted CTGKM2995E text; any other Throwable gets CTGKM2996E.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message, e);
			sendResponse(1, 
					resource.getFormattedString(message, new Object[] { "Restart Cluster service" }));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message, th);
			sendResponse(1, 
					resource.getFormattedString(message, new Object[] { "Restart Cluster service" }));
		} finally {
			// Runs on every path, including the early validation returns.
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(stmt);
			SKLMAgentUtil.closeConnection(conn);
		}
		debug.exit("AGENT", CLASS_NAME, METHOD_NAME);
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
