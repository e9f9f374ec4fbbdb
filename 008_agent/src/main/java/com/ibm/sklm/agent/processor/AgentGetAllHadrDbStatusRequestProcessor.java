/*
 * Collects the HADR connection status of every primary and standby node in the cluster and reduces
 * them to one overall value. run reads the HADR node list from the agent config and refreshes each
 * node from the database. In a parallel stream it sends each primary or standby node's agent a
 * type-13 request and stores the returned hadrConnectionStatus under the node's hostname. The
 * statuses are folded into a primary code and a standby code, and those two give
 * calculatedHADRStatus, returned along with the per-host statuses.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AgentGetAllHadrDbStatusRequestProcessor extends
		AgentRequestProcessor {
	/**
	 * Identifier this processor returns from getRequestId.
	 */
	private final int REQUEST_ID = 28;

	/**
	 * Constructor with parameters
	 * 
	 * @param clSocket
	 *            Client socket
	 * @param din
	 *            Data input stream
	 * @param dout
	 *            Data output stream
	 * @param payload
	 *            Agent client request
	 */

	public AgentGetAllHadrDbStatusRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	/**
	 * Run function of the thread
	 */
	@Override
	public void run() {
		final String methodName = "run()";

		debug.entry("AGENT", CLASS_NAME, methodName);
		String message = "Get all DB HADR status service";
		IAgentClientResponsePayload resPayload = null;
		// Written by all parallel tasks; Properties inherits Hashtable's synchronized put, so
		// concurrent writes do not interleave within one put.
		Properties props = new Properties();
		try {

			// request type 13: DB HADR status of a single node
			AgentRequestHeader reqHeader = new AgentRequestHeader(
					"2.0",
					13);

			// Built once and sent unchanged to every queried node.
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);

			// Get the list of nodes
			Map<String, KMTMultiMasterInstance> nodesMap = AgentConfigHelper
					.getInstance().getInstanceConfig(true).getAllHADRNodes();

			debug.trace("AGENT", CLASS_NAME, methodName,
					"The requesting agent hostname -> "
							+ clSocket.getInetAddress().getHostName());

			// Values of the node map; every HADR type is included here and filtered inside the
			// loop.
			List<KMTMultiMasterInstance> instances = new ArrayList<>(
					nodesMap.values());
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Cluster instances => " + instances);

			SSLSocketFactory sf = SKLMAgentUtil.loadSocketfactory();
			// One connection serves the per-node lookups of every parallel task and is closed only
			// after the stream ends.
			Connection conn = SKLMAgentUtil.getConnection();
			int primaryStatus = -1, standbyStatus = -1;
			// Lambdas can capture only effectively final locals, so single-element arrays hold the
			// codes the tasks write; -1 means no matching status was seen.
			int[] primaryStatusArray = { -1 }, standbyStatusArray = { -1 };

			try {
				instances.parallelStream().forEach(instance -> {
					debug.trace("AGENT", CLASS_NAME, methodName,
							"Instance found -> " + instance.getIpHostname());

					try {
						// The node is reloaded from the database by hostname, so its HADR type and
						// agent port come from the table; an AgentException is wrapped in
						// RuntimeException because the lambda cannot throw a checked exception.
						instance = KMTMultiMasterInstanceEntity.getInstance()
								.getMultiMasterInstance(conn,
										instance.getIpHostname());
					} catch (AgentException e) {
						throw new RuntimeException(e);
					}
					// Nodes of any other HADR type are skipped and add no entry to the result.
					if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
							.ordinal()
							|| instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
									.ordinal()) {
						debug.trace("AGENT", CLASS_NAME, methodName,
								"Calling " + instance.getIpHostname() + ":/"
										+ instance.getAgentPort());
						AgentClient remoteAgentClient = null;
						try {
							remoteAgentClient = new AgentClient(
									instance.getIpHostname(),
									instance.getAgentPort(), sf, true);
							AgentGenericResPayload response = (AgentGenericResPayload) remoteAgentClient
									.processRequest(reqPayload);
							String hardConnStatus = response.getProperties()
									.getProperty("hadrConnectionStatus");
							// The raw status string is stored under the node's hostname whatever
							// its role.
							props.put(instance.getIpHostname(), hardConnStatus);

							if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
									.ordinal()) {
								debug.trace("AGENT", CLASS_NAME,
										methodName,
										"**************hardConnStatus************\n"
												+ hardConnStatus);
								// "_DISCONNECTED" does not contain "_CONNECTED" (an S, not an
								// underscore, precedes CONNECTED), so the tests are independent.
								// Only disconnected gives 2, both give 1, only connected gives 0,
								// and neither leaves the code unchanged; with several primaries
								// the last write decides.
								if (hardConnStatus
										.contains("_DISCONNECTED")
										&& !hardConnStatus.contains("_CONNECTED")) {
									primaryStatusArray[0] = 2;
									debug.trace("AGENT", CLASS_NAME,
											methodName,
											"Set primaryStatus = "
													+ primaryStatusArray[0]);
								} else if (hardConnStatus
										.contains("_DISCONNECTED")
										&& hardConnStatus
												.contains("_CONNECTED")) {
									primaryStatusArray[0] = 1;
									debug.trace("AGENT", CLASS_NAME,
											methodName,
											"Set primaryStatus = "
													+ primaryStatusArray[0]);
								} else if (hardConnStatus
										.contains("_CONNECTED")
										&& !hardConnStatus
												.contains("_DISCONNECTED")) {
									primaryStatusArray[0] = 0;
									debug.trace("AGENT", CLASS_NAME,
											methodName,
											"Set primaryStatus = "
													+ primaryStatusArray[0]);
								}
							} else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
									.ordinal()) {
								debug.trace("AGENT", CLASS_NAME,
										methodName,
										"**************hardConnStatus************\n"
												+ hardConnStatus);
								// A connected standby sets 0 only if no other standby has set 2,
								// so one disconnected standby keeps the code at 2; a value holding
								// both tokens takes this first branch.
								if (hardConnStatus.contains("_CONNECTED")) {
									if (standbyStatusArray[0] == 0
											|| standbyStatusArray[0] == -1) {
										standbyStatusArray[0] = 0;
										debug.trace("AGENT", CLASS_NAME,
												methodName,
												"Set standbyStatus = "
														+ standbyStatusArray[0]);
									}
								} else if (hardConnStatus
										.contains("_DISCONNECTED")
										|| hardConnStatus
												.contains("NOT_AVAILABLE")) {
									standbyStatusArray[0] = 2;
									debug.trace("AGENT", CLASS_NAME,
											methodName,
											"Set standbyStatus = "
													+ standbyStatusArray[0]);
								}
							}

						} catch (AgentException e) {
							debug.trace(
									"AGENT",
									CLASS_NAME,
									methodName,
									"AgentException occurred while fetching HADR status of "
											+ instance.getIpHostname(), e);
							// A node whose agent call fails is reported as "_DISCONNECTED" in the
							// result, but the primary and standby codes stay as they were; an
							// unreachable primary leaves its code at -1.
							props.put(instance.getIpHostname(),
									"_DISCONNECTED");
						} finally {
							if (remoteAgentClient != null) {
								try {
									remoteAgentClient.closeAgentClient();
								} catch (AgentException ce) {
									// Close failures are only traced and do not change the node's
									// result.
									debug.trace("AGENT", CLASS_NAME, methodName, "Error while closing agent client", ce);
								}
							}
						}
					}
				});
			} catch (Throwable t) {
				debug.trace(
						"AGENT",
						CLASS_NAME,
						methodName,
						"AgentException occurred while fetching HADR status of ",
						t);
				// Only a Throwable whose direct cause is an AgentException is rethrown, to be
				// answered as CTGKM2995E; anything else is traced and the status is still computed
				// from what the tasks recorded.
				if (t.getCause() instanceof AgentException) {
					throw (AgentException) t.getCause();
				}
			} finally {
				// Closed once the stream has finished or failed.
				SKLMAgentUtil.closeConnection(conn);
			}

			primaryStatus = primaryStatusArray[0];
			standbyStatus = standbyStatusArray[0];

			// 0 = all connected, 2 = all failed, 1 = partial HADR error
			if (primaryStatus == 0 && standbyStatus == 0) {
				// For example, primary 0 with standby 2 gives 1, and primary 0 with no standby
				// status seen (-1) also gives 1.
				props.put("calculatedHADRStatus",
						"0");
			} else if (primaryStatus == 2 && standbyStatus == 2) {
				props.put("calculatedHADRStatus",
						"2");
			} else {
				props.put("calculatedHADRStatus",
						"1");
			}

			debug.trace("AGENT", CLASS_NAME, methodName, props.toString());

			AgentResponseHeader header = new AgentResponseHeader(
					"2.0",
					0, message);
			// The reply carries every queried hostname's raw status plus calculatedHADRStatus in
			// one property set.
			resPayload = new AgentGenericResPayload(header, props);
			dout.writeObject(resPayload);
			dout.flush();
		} catch (IOException ae) {
			// Raised by writing the reply to the client stream.
			message = "CTGKM2994E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message, new Object[] { "get all DB HADR status service" }));
		} catch (AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message, new Object[] { "get all DB HADR status service" }));
		} catch (Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(
					1,
					resource.getFormattedString(message, new Object[] { "get all DB HADR status service" }));
		}
	}

	/**
	 * overriding the abstract method
	 */
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
