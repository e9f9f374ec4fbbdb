/*
 * Handles agent request 31, which starts the HADR cluster recorded in KMT_MM_INSTANCE and then
 * deletes a maintenance property. run loads every instance and checks that each agent answers a
 * ping and each non-NODE instance passes a type 36 service call. On the first failing check it
 * replies with status 1 and the offending hosts. After that it picks the acting primary and the
 * standbys, and AgentStartStopHADRService starts HADR, then WAS. Finally each non-NODE instance
 * gets a type 37 call asking it to delete the MM property maintenanceOperation. validateResponse
 * turns a non-zero status into an AgentException, so success is written only if every instance
 * accepts the deletion.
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

public class AgentStartClusterRequestProcessor extends AgentRequestProcessor {

	/**
	 * Identifier returned by getRequestId.
	 */
	private final int REQUEST_ID = 31;
	
	public AgentStartClusterRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String METHOD_NAME = "run() - AgentStartClusterRequestProcessor";
		
		String message = "Start Cluster Service successful";
		// Failure status shared by both validation replies.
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

			// Every row is read, client instances included, so the agent ping below covers them
			// too.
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
				// All hosts are pinged before the results are checked, so one reply lists every
				// unreachable agent.
				isAgentReachable = SKLMAgentUtil.pingNodeAgent(instance);
				if(!isAgentReachable) {
					unreachableList.add(instance.getIpHostname());
				}
			}

			// Agent on one or more instances is not running
			if (!unreachableList.isEmpty()) {
				message = "Agent on one or more instances is down : " + String.join(",", unreachableList);
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message);
				sendResponse(responseStatus, message);
				// Nothing has been started when this returns; finally still closes the JDBC
				// objects.
				return;
			}

			// Check database status of each instance
			for (KMTMultiMasterInstance instanceToUpdate : instances) {
				// If instance is a client, no further validation is required
				if (instanceToUpdate.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					// NODE instances skip the database probe, and they also skip the
					// maintenanceOperation deletion later.
					continue;
				}

				AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(36);
				agentServiceParameters.setParams(null);
				AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(instanceToUpdate.getIpHostname(),
						instanceToUpdate.getAgentPort(), agentServiceParameters);

				// A missing reply counts as a down database rather than raising an exception, so
				// the loop goes on to the next host.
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
					// If the reply contains the DB_PORT key, the host is also listed as
					// database-down.
					unreachableDBList.add(instanceToUpdate.getIpHostname());
					continue;
				}
			}

			// DB is not running on one or more instance
			if (!unreachableDBList.isEmpty()) {
				message = "Database on one or more instances is down : " + String.join(",", unreachableDBList);
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message);
				sendResponse(responseStatus, message);
				// Both lists are complete at this point, so the reply names every host whose
				// database check failed.
				return;
			}

			KMTMultiMasterInstance primaryInstance = null;
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();

			for (KMTMultiMasterInstance inst : instances) {
				// Store Primary Instance
				if (inst.getActingPrimary()) {
					// The last acting-primary row read is kept and left out of the standby list.
					primaryInstance = inst;
					continue;
				}
				// Client instances are dropped, so the standbys are the non-NODE instances that
				// are not primary.
				if (inst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal())
					continue;

				// Validation complete. Add instance in Standby list
				standbyInstances.add(inst);
			}

			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Primary Instance : " + primaryInstance.getIpHostname());
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Standby Instances : " + standbyInstances.toString());

			// Nothing is stopped first. HADR starts before WAS, and startWAS receives every
			// instance, NODE ones included.
			AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService.getInstance();
			// Start HADR
			agentStartStopHADRService.startHADR(primaryInstance, standbyInstances);

			// Start WAS
			agentStartStopHADRService.startWAS(instances);
			
			// Delete the maintenanceOperation property on the non-client instances
			Properties props = new Properties();
			// One Properties object is reused for every call; its three entries name the MM
			// property maintenanceOperation and request its deletion.
			props.setProperty("type", "MM");
			props.setProperty("property", "maintenanceOperation");
			props.setProperty("operationType", "DELETE");
			
			for (KMTMultiMasterInstance instanceToUpdate : instances) {
				// Client instances are skipped
				if (instanceToUpdate.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					continue;
				}

				AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				// Each reply is checked as soon as it arrives, so the first instance that rejects
				// the call ends the loop, and the instances after it keep the property.
				agentServiceParameters.setType(37);
				agentServiceParameters.setParams(props);
				AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(instanceToUpdate.getIpHostname(),
						instanceToUpdate.getAgentPort(), agentServiceParameters);

				validateResponse(response);
			}
			
			// Reached only after HADR, WAS and every deletion succeed; header status 0 carries the
			// success text.
			header = new AgentResponseHeader("1.0", 0,
					message);
			resPayload = new AgentGenericResPayload(header, null);
			dout.writeObject(resPayload);
			dout.flush();

		} catch (AgentException e) {
			// Also catches the AgentException thrown by validateResponse; its message is logged,
			// but the client receives the formatted CTGKM2995E text.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message, e);
			sendResponse(1, 
					resource.getFormattedString(message, new Object[] { "Start Cluster service" }));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message, th);
			sendResponse(1, 
					resource.getFormattedString(message, new Object[] { "Start Cluster service" }));
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(stmt);
			SKLMAgentUtil.closeConnection(conn);
		}
		debug.exit("AGENT", CLASS_NAME, METHOD_NAME);
	}
	
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		// Any non-zero status counts as failure, and the reply's own message becomes the exception
		// text.
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
