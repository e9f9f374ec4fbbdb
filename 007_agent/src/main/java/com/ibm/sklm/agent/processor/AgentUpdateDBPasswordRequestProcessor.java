/*
 * Propagates a new database password across the cluster. It first reads KMT_MM_INSTANCE using the
 * password from the request. Service type 39, carrying the password and the stored WAS
 * credentials, goes to every instance except the one whose hostname matches the Hostname property.
 * Service type 40, carrying the password alone, then goes to every instance, this one included.
 * Afterwards HADR is stopped on the primary and standbys and WAS on the other instances, then both
 * are started again in the same order. The first non-zero agent status aborts all the remaining
 * steps.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AgentStartStopHADRService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;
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

public class AgentUpdateDBPasswordRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 0x26;

	public AgentUpdateDBPasswordRequestProcessor(final SSLSocket clSocket, final ObjectInputStream din,
			final ObjectOutputStream dout, final IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run() - AgentUpdateDBPassword";

		String message = "Update DB2 password in DB Service successful";
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		debug.entry("AGENT", CLASS_NAME, methodName);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		KMTMultiMasterInstance primaryInstance = null;
		final List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();

		final Properties props = payload.getProperties();

		// This is read before the try block, so a failure here is not turned into an error reply
		// by the handlers below.
		final String dbPassword = props.getProperty("dbPassword");

		try {

			final List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

			// The connection uses the new password from the request, so the table is read with the
			// credentials being propagated.
			conn = SKLMAgentUtil.getConnectionWithNewPassword(10, dbPassword);

			final String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
			debug.trace("AGENT", CLASS_NAME, methodName, "After Select Query");

			stmt = conn.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			KMTMultiMasterInstance item = null;

			while (rs.next()) {
				item = SKLMAgentUtil.processResultSet(rs);
				instances.add(item);
			}
			final Properties sklmProps = TKLMUtil.getSKLMProperties();
			final String ipHostname = sklmProps.getProperty("Hostname");
			debug.trace("AGENT", CLASS_NAME, methodName, "Instances fetched : " + instances.toString());

			for (KMTMultiMasterInstance inst : instances) {
				debug.trace("AGENT", CLASS_NAME, methodName, "Instance for password update = " + inst);
				// The self check ignores case: a stored "HostA" matches a Hostname property of
				// "hosta".
				if (inst.getIpHostname().equalsIgnoreCase(ipHostname)) {
					debug.trace("AGENT", CLASS_NAME, methodName,
							"Skipping Self Instance : " + instances.toString());
					continue;
				}

				final Properties prop = new Properties();
				prop.setProperty("dbPassword", dbPassword);
				prop.setProperty("wasUsername", inst.getWasUserName());
				// The WAS password is sent in the form stored in the table, without decoding it
				// here.
				prop.setProperty("wasPassword", inst.getWasPassword());
				final AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(39);
				agentServiceParameters.setParams(prop);
				debug.trace("AGENT", CLASS_NAME, methodName,
						"calling was update service for IP=" + inst.getIpHostname());
				final AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(),
						inst.getAgentPort(), agentServiceParameters);
				debug.trace("AGENT", CLASS_NAME, methodName, "response for was update service for IP="
						+ inst.getIpHostname() + " is " + response);
				// The first failing instance throws here; instances already updated keep the
				// change, and no type 40 request has been sent yet.
				validateResponse(response);
			}

			final List<KMTMultiMasterInstance> allOtherInstances = new ArrayList<KMTMultiMasterInstance>();

			// This loop covers every instance, self included, and classifies them as the
			// stop-cluster flow does. The acting primary is tested first, other non-NODE rows
			// become standbys, and if several rows are flagged acting primary the last one wins.
			for (KMTMultiMasterInstance inst : instances) {

				if (!inst.getIpHostname().equalsIgnoreCase(ipHostname)) {
					allOtherInstances.add(inst);
				}

				if (inst.getActingPrimary()) {
					primaryInstance = inst;
				} else if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					standbyInstances.add(inst);
				}

				// A fresh Properties object carrying only the password is built for each type 40
				// request.
				final Properties prop = new Properties();
				prop.setProperty("dbPassword", dbPassword);

				final AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
				agentServiceParameters.setType(40);
				agentServiceParameters.setParams(prop);
				debug.trace("AGENT", CLASS_NAME, methodName,
						"calling agent config update service for IP=" + inst.getIpHostname());
				final AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(),
						inst.getAgentPort(), agentServiceParameters);
				debug.trace("AGENT", CLASS_NAME, methodName,
						"response for agent config update service for IP=" + inst.getIpHostname() + " is " + response);
				validateResponse(response);
			}

			debug.trace("AGENT", CLASS_NAME, methodName, "Standby Instances : " + standbyInstances.toString());

			debug.trace("AGENT", CLASS_NAME, methodName, "primary Instance : " + primaryInstance);

			debug.trace("AGENT", CLASS_NAME, methodName, "All Other Instances : " + allOtherInstances);

			AgentConfigHelper.getInstance();
			AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService.getInstance();

			// HADR is stopped before WAS, and HADR is restarted before WAS. WAS is cycled only on
			// allOtherInstances, so these calls leave the local WAS alone.
			agentStartStopHADRService.stopHADR(primaryInstance, standbyInstances);
			agentStartStopHADRService.stopWAS(allOtherInstances);

			agentStartStopHADRService.startHADR(primaryInstance, standbyInstances);
			agentStartStopHADRService.startWAS(allOtherInstances);

			// The success reply is written directly with status 0 rather than through
			// sendResponse.
			header = new AgentResponseHeader("1.0", 0, message);
			resPayload = new AgentGenericResPayload(header, null);
			dout.writeObject(resPayload);
			dout.flush();
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "Update DB password service" }));
		} catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "Update DB password service" }));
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
