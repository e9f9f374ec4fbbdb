/*
 * Command-line client that asks the agent on this machine to stop its cluster service, following
 * the same steps as the start client but with header code 33. main finds the local instance's host
 * and agent port and builds an SSL socket factory. It connects with an AgentClient, using
 * "localhost" when the configured host fails, and sends a generic request with version "2.0". The
 * response status is turned into an exit code, 0 for success and -1 otherwise, and exceptions also
 * end in -1.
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

/**
 * Sends a stop cluster request to the local agent.
 */
public class AgentStopCluster {
	private static final String PLUGIN_NAME = "AGENT";
	private static final String CLASS_NAME = AgentStopCluster.class.getName();
	private static AgentLogger debug = AgentLogger.getInstance();

	@SuppressWarnings("unused")
	public static void main(String[] args) {
		String methodName = "main";
		AgentConfigHelper agentConfig = null;;
		String agentIp = null;
		int agentPort = 0;
		KMTMultiMasterInstance mmInst = null;
		AgentClient client = null;
		SSLSocketFactory ssFactory = null;
		// Exit code handed to System.exit at the end; it becomes -1 on any non-zero response
		// status or caught exception.
		int exitCode = 0;
		try {
			agentConfig = AgentConfigHelper.getInstance();
			mmInst = agentConfig.getInstanceConfig(false).getSelf();
			// Without the local instance there is no host or port to connect to. main exits here
			// with -1, so no request is sent.
			if (mmInst == null) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,"Cannot load local MMInstance object.");
				System.exit(-1);
			}
			agentIp = mmInst.getIpHostname();
			agentPort = mmInst.getAgentPort();

			debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);


			ssFactory = SKLMAgentUtil.loadSocketfactory();

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "try connecting to agent with ip =" + agentIp);
			// A constructor failure with the configured host is retried once on "localhost" with
			// the same port. If that also throws, the exception escapes to the outer catch.
			try {
				client = new AgentClient( agentIp, agentPort,ssFactory);
			}catch(Exception e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "failed connecting to agent with ip =" + agentIp + ". try using localhost");
				client = new AgentClient( "localhost", agentPort,ssFactory);
			}
			AgentRequestHeader reqHeader = new AgentRequestHeader("2.0", 33);
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);

			// Whether the real host appears in the trace depends on PropertyChecker; otherwise it
			// is replaced with asterisks.
			if(PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connected to Agent on " + agentIp);
			}else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connected to Agent on ******");
			}

			IAgentClientResponsePayload resPayload = client.processRequest(reqPayload);

			// Only status 0 counts as success. Status 2 is traced as a version mismatch, and any
			// other status prints the header's message. Both of these give -1.
			if (resPayload.getResponseHeader().getResponseStatus() == 0) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "response received for Stop Cluster service.");
				exitCode = 0;
			}else if (resPayload.getResponseHeader().getResponseStatus() == 2) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "server / client version mismatch found during stop agent request.");
				exitCode = -1;
			}else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "response status : Failed.");
				System.out.println("Stop Cluster service failed with exception : " + resPayload.getResponseHeader().getMessage());
				exitCode = -1;
			}

			// Reached only if processRequest and the status checks return normally.
			client.closeAgentClient();

		}catch (Exception e) {
			e.printStackTrace();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			exitCode = -1;
		}
		// Every path except the early exit ends here with 0 or -1.
		System.exit(exitCode);
	}
	
}
