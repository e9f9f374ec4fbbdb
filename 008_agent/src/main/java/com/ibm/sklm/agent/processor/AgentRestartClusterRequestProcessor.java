/*
 * Restarts every server listed in the KMT_MM_INSTANCE table when request id 35 arrives. run loads
 * all rows, requires every node agent to answer a ping, and asks the agent of each non-NODE
 * instance for service type 36. A failure in either check ends the request with status 1 and a
 * comma-joined list of the hosts involved. Only when both checks pass does it choose the acting
 * primary and the standbys and call AgentStartStopHADRService to stop HADR, stop WAS, start HADR
 * and start WAS, then reply with status 0. The database handles are closed in finally on every
 * path.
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

public class AgentRestartClusterRequestProcessor extends
		AgentRequestProcessor {

	/**
	 * Matches case 35 in AgentRequestProcessorFactory; getRequestId returns this value.
	 */
	private final int REQUEST_ID = 35;

	public AgentRestartClusterRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {

		final String methodName = "run() - AgentRestartClusterRequestProcessor";
		String message = "Restart Cluster Service successful";
		// Starts at 1 and is never changed, so both early exits send status 1; the success reply
		// uses a literal 0.
		int responseStatus = 1;
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		debug.entry("AGENT", CLASS_NAME,
				methodName);

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
            boolean isAgentReachable = false;
			
			/*
			 * 1. Ping all agents 2. get all DB instances and ping them 3. Get
			 * primary and standby 4. StopHADR 5. do stopWAS tasks for all
			 * servers 6. startHADR 7. do startWAS on all servers
			 */

			conn = SKLMAgentUtil.getConnection();
			// The key looked for in each instance's service reply during database validation.
			String COLUMN_DB_PORT = "DB_PORT";
			List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
			String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
			debug.trace("AGENT", CLASS_NAME,
					methodName, "After Select Query");
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			// Each row becomes one instance through SKLMAgentUtil.processResultSet. An empty table
			// gives an empty list, and nothing is then added to either failure list.
			while (rs.next()) {
				instances.add(SKLMAgentUtil.processResultSet(rs));
			}
			debug.trace("AGENT", CLASS_NAME,
					methodName, "Instances fetched : "
							+ instances.toString());

			/** ping validation */
            List<String> unreachableList = new ArrayList<String>();
			List<String> unreachableDBList = new ArrayList<String>();
			// Every instance is pinged before any decision, so the reply names all unreachable
			// hosts, not just the first. For example, two down hosts give "Agent on one or more
			// instances is down : hostA,hostB".
			for (KMTMultiMasterInstance instance : instances) {
                isAgentReachable = SKLMAgentUtil.pingNodeAgent(instance);
				if (!isAgentReachable) {
                    unreachableList.add(instance.getIpHostname());
				}
			}

            // One or more Node agent are unreachable, exit with response.
            if (!unreachableList.isEmpty()) {
                message = "Agent on one or more instances is down : "
                        + String.join(",", unreachableList);
				debug.trace("AGENT",
						CLASS_NAME, methodName, message);
				sendResponse(responseStatus, message);
				return;
			}

			/** database validation */
			for (KMTMultiMasterInstance instanceToUpdate : instances) {

				// NODE-type instances are skipped; every other instance's agent is asked for
				// service type 36 with no parameters.
				if (instanceToUpdate.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE
						.ordinal()) {
					AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
					agentServiceParameters
							.setType(36);
					agentServiceParameters.setParams(null);

					AgentServiceResponseParameters response = SKLMAgentUtil
							.executeAgentService(
									instanceToUpdate.getIpHostname(),
									instanceToUpdate.getAgentPort(),
									agentServiceParameters);

					// A null reply, or null parameters below, marks the host as failing and moves
					// on, so the remaining instances are still checked.
					if (response == null) {
						debug.trace("server", CLASS_NAME, methodName,
								"No Response received");
						unreachableDBList.add(instanceToUpdate.getIpHostname());
						continue;
					}

					Properties props = response.getParams();

					if (props == null) {
						debug.trace(
								"server",
								CLASS_NAME,
								methodName,
								"No Response received - Properties are null");
						unreachableDBList.add(instanceToUpdate.getIpHostname());
						continue;
					}

					// A host also counts as failing when its returned parameters contain the
					// DB_PORT key; a reply without that key passes.
					if (props.containsKey(COLUMN_DB_PORT)) {
						unreachableDBList.add(instanceToUpdate.getIpHostname());
					}
				}
			}

			// One or more Database is down, exit with response.
			if (!unreachableDBList.isEmpty()) {
				message = "Database on one or more instances is down : "
						+ String.join(",", unreachableDBList);
				debug.trace("AGENT",
						CLASS_NAME, methodName, message);
				sendResponse(responseStatus, message);
				return;
			}

            // Get the primary and standby instances
			KMTMultiMasterInstance primaryInstance = null;
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			// If several rows are acting primary, the last one in table order wins. Instances that
			// are neither primary nor NODE type become standbys. NODE instances are left out of
			// the HADR calls but still take part in the WAS calls.
			for (KMTMultiMasterInstance inst : instances) {
				if (inst.getActingPrimary()) {
					primaryInstance = inst;
				} else if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE
						.ordinal()) {
					standbyInstances.add(inst);
				}
			}
		
			debug.trace("AGENT",
					CLASS_NAME, methodName,
					"Primary Instance : " + primaryInstance.getIpHostname());

			debug.trace("AGENT",
					CLASS_NAME, methodName,
					"Standby Instances : " + standbyInstances.toString());

			AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService
					.getInstance();

			// stop HADR
			agentStartStopHADRService.stopHADR(primaryInstance,
					standbyInstances);

			// stop WAS
			agentStartStopHADRService.stopWAS(instances);

			// start HADR
			agentStartStopHADRService.startHADR(primaryInstance,
					standbyInstances);

			// Start WAS
			agentStartStopHADRService.startWAS(instances);

			// The success reply has status 0, the unchanged success message and no properties, and
			// is written and flushed on the inherited stream.
			header = new AgentResponseHeader(
					"2.0",
					0, message);
			resPayload = new AgentGenericResPayload(header, null);

			super.dout.writeObject(resPayload);
			super.dout.flush();

		} catch (AgentException e) {
			// Service failures map to resource key CTGKM2995E and all other throwables to
			// CTGKM2996E. Both are formatted with the operation name and sent with status 1.
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME,
					methodName, message, e);
			sendResponse(1,
					super.resource.getFormattedString(message,
							new Object[] { "Restart Cluster service" }));
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME,
					methodName, message, th);
			sendResponse(1,
					super.resource.getFormattedString(message,
							new Object[] { "Restart Cluster service" }));
		} finally {
			// Closed in reverse order of opening; these calls also run after the early returns
			// above.
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(stmt);
			SKLMAgentUtil.closeConnection(conn);
		}
		debug.exit("AGENT", CLASS_NAME,
				methodName);
	}

	@Override
	public int getRequestId() {
		return this.REQUEST_ID;
	}

}
