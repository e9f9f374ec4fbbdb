/*
 * Sends one change-database-password request to the local agent and turns the reply into the
 * process exit status. The host and port come from the local instance in the agent configuration,
 * and the connection uses the socket factory from the agent utilities. The generic payload carries
 * the new password taken from the first argument. A status of 0 exits 0, while status 2, any other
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

import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public class AgentChangeDbPassword {
	private static final String PLUGIN_NAME = "AGENT";
	private static final String CLASS_NAME = AgentChangeDbPassword.class
			.getName();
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
			// Without the local instance the process ends here with status -1.
			if (mmInst == null) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Cannot load local MMInstance object.");
				System.exit(-1);
			}

			agentIp = mmInst.getIpHostname();
			agentPort = mmInst.getAgentPort();

			debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
						
			ssFactory = SKLMAgentUtil.loadSocketfactory();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"try connecting to agent with ip =" + agentIp);
			try {
				// If building the client for the configured host throws, one retry goes to
				// localhost on the same port. A failure there reaches the outer catch and exits
				// -1.
				client = new AgentClient(agentIp, agentPort, ssFactory);
			} catch (Exception ignore) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"failed connecting to agent with ip =" + agentIp
								+ ". try using localhost");
				client = new AgentClient("localhost", agentPort, ssFactory);
			}

			// create a property object holding the new db password
			Properties properties = new Properties();
			// With no argument, args[0] throws ArrayIndexOutOfBoundsException and the outer catch
			// exits -1. The password goes only into the payload properties and is not traced.
			properties.put("dbPassword", args[0]);

			// create an agent request
			AgentRequestHeader reqHeader = new AgentRequestHeader(
					"2.0",
					38);

			// create the generic request payload
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);
			reqPayload.setProperties(properties);

			// Unless secret tags may be shown, the host is masked as "******" in the trace.
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connected to Agent on " + agentIp);
			else
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connected to Agent on " + "******");
			
			// send the request and get the response
			IAgentClientResponsePayload resPayload = client
					.processRequest(reqPayload);
			// Status 2 is logged as a version mismatch. Any other non-zero status also prints the
			// server message to standard output.
			if (resPayload.getResponseHeader().getResponseStatus() == 0) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response received for change password service.");
				exitCode = 0;
			} else if (resPayload.getResponseHeader().getResponseStatus() == 2) {
				debug.trace(
						PLUGIN_NAME,
						CLASS_NAME,
						methodName,
						"server / client version mismatch found during change passwordt request.");
				exitCode = -1;
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response status : Failed.");
				System.out
						.println("change password service failed with exception : "
								+ resPayload.getResponseHeader().getMessage());
				exitCode = -1;
			}

			// Runs only when processRequest returns; if it throws, the catch runs instead.
			client.closeAgentClient();
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			exitCode = -1;
		}
		// The normal and exception paths both leave here. On POSIX systems an exit status of -1
		// reads as 255.
		System.exit(exitCode);
	}
}
