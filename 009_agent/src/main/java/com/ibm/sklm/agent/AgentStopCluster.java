/*
 * Sends a stop-cluster request to the local agent and reports the outcome through the exit status.
 * The host and port come from the local instance in the configuration. A client built with the
 * utility socket factory connects there, falling back to localhost on the same port if
 * construction throws. A header-only payload is sent; status 0 exits 0, and status 2, any other
 * status or any exception exits -1.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import javax.net.ssl.SSLSocketFactory;

public class AgentStopCluster {
	private static final String PLUGIN_NAME = "AGENT";
	private static final String CLASS_NAME = AgentStopCluster.class.getName();
	private static AgentLogger debug = AgentLogger.getInstance();

	public static void main(String[] args) {
		String methodName = "main";
		AgentConfigHelper agentConfig = null;
		String agentIp = null;
		int agentPort = 0;
		KMTMultiMasterInstance mmInst = null;

		AgentClient client = null;
		SSLSocketFactory ssFactory = null;

		int exitCode = 0;

		try {
			agentConfig = AgentConfigHelper.getInstance();
			mmInst = agentConfig.getInstanceConfig(false).getSelf();
			// Without a local instance there is nothing to contact, so exit with status -1.
			if (mmInst == null) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Cannot load local MMInstance object.");
				// Exits at once with status -1, before debug.entry is logged.
				System.exit(-1);
			}

			agentIp = mmInst.getIpHostname();
			agentPort = mmInst.getAgentPort();

			debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
						
			ssFactory = SKLMAgentUtil.loadSocketfactory();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"try connecting to agent with ip =" + agentIp);
			try {
				// Any exception from this constructor is swallowed and followed by one attempt on
				// localhost. An exception from that second attempt reaches the outer catch.
				client = new AgentClient(agentIp, agentPort, ssFactory);
			} catch (Exception ignore) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"failed connecting to agent with ip =" + agentIp
								+ ". try using localhost");
				client = new AgentClient("localhost", agentPort, ssFactory);
			}

			// create an agent request
			AgentRequestHeader reqHeader = new AgentRequestHeader(
					"1.0",
					33);

			// create the generic request payload
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);

			// The agent host is replaced by "******" in the trace unless secret tags may be
			// displayed.
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connected to Agent on " + agentIp);
			else
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connected to Agent on " + "******");

			// send the request and get the response
			IAgentClientResponsePayload resPayload = client
					.processRequest(reqPayload);
			// Status 2 and any other non-zero status both exit -1. Only the catch-all branch
			// prints the server's message to standard output.
			if (resPayload.getResponseHeader().getResponseStatus() == 0) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response received for Stop Cluster service.");
				exitCode = 0;
			} else if (resPayload.getResponseHeader().getResponseStatus() == 2) {
				debug.trace(
						PLUGIN_NAME,
						CLASS_NAME,
						methodName,
						"server / client version mismatch found during stop agent request.");
				exitCode = -1;
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response status : Failed.");
				System.out
						.println("Stop Cluster service failed with exception : "
								+ resPayload.getResponseHeader().getMessage());
				exitCode = -1;
			}

			// Closes the connection only after a reply is received; the exception path skips this
			// line.
			client.closeAgentClient();
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			exitCode = -1;
		}
		// Both the normal path and the exception path finish here with the recorded code.
		System.exit(exitCode);
	}
}
