/*
 * Command-line entry that asks the locally configured agent to stop. It reads this instance's host
 * from AgentConfigHelper, resolves the agent SSL port from server config, and opens an AgentClient
 * over the SSL socket factory from SKLMAgentUtil. It then sends a generic request whose header is
 * version "1.0" with 0, and maps the reply status to an exit code. stopAgent does the work and
 * returns the code; main passes it to System.exit.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.Date;

import javax.net.ssl.SSLSocketFactory;

public class SKLMStopAgent {

	private static final String PLUGIN_NAME = "AGENT";
	private static final String CLASS_NAME = SKLMStopAgent.class.getName();
	static AgentLogger debug = AgentLogger.getInstance();
	private static PropertyResource resource = new PropertyResource(
			"com.ibm.tklm.messages.");

	public static void main(String[] args) {
		String methodName = "main";

		int exitCode = stopAgent();

		System.exit(exitCode);
	} // main

	/**
	 * Returns 0 when the stop is acknowledged, and -1 on any other outcome, including when no local
	 * instance is configured.
	 */
	public static int stopAgent() {
		String methodName = "stopAgent";

		AgentConfigHelper agentConfig = null;
		String agentIp = null;
		int exitCode = 0;
		int agentPort = 0;
		KMTMultiMasterInstance mmInst = null;
		AgentClient client = null;
		SSLSocketFactory ssFactory = null;
		SKLMStopAgent selfObj = new SKLMStopAgent();
		try {
			System.out.println("now=" + TKLMUtil.formatDateToUTC(new Date()));

			// Trace output from this run goes to AgentStop.log, set up before any other trace call
			// below.
			debug.initWithFilename("AgentStop.log");

			agentConfig = AgentConfigHelper.getInstance();

			mmInst = agentConfig.getInstanceConfig(false).getSelf();
			// Without a local instance there is no host to contact, so the method returns -1
			// before any network work.
			if (mmInst == null) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Cannot load local MMInstance object.");
				return -1;
			}
			agentIp = mmInst.getIpHostname();

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"getting local AgentPort");
			// The port is read as a string. A missing value makes parseInt fail on null and a
			// non-numeric one throws NumberFormatException, and both fall to the default. A parsed
			// value of zero or below, such as "0" or "-5", also falls to the default.
			try {
				agentPort = Integer
						.parseInt((String) TKLMUtil.getConfig(true).get(
								"AgentListener.ssl.port"));
				if( agentPort <= 0 ) {
					agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
				}
			} catch( Exception e ) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Error reading the config property AgentListener.ssl.port", e);
				// choose default agent port
				agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"agentPort=" + agentPort);

			// Method calls for getting the Truststore data
			ssFactory = SKLMAgentUtil.loadSocketfactory();

			client = new AgentClient(agentIp, agentPort, ssFactory);

			AgentRequestHeader reqHeader = new AgentRequestHeader("1.0",
					0);
			// The request carries only this header. A reply status of 2 below is treated as a
			// server/client version mismatch.
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);

			// The agent host is written to the trace only when PropertyChecker allows secret tags;
			// otherwise it is masked as ******.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connected to Agent on " + agentIp);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connected to Agent on ******");
			}

			IAgentClientResponsePayload resPayload = client
					.processRequest(reqPayload);
			// Status 0 is the only success. Status 2 and any other value both yield -1 and differ
			// only in the logged message. A null response or header throws here and is caught
			// below, which also gives -1.
			if (resPayload.getResponseHeader().getResponseStatus() == 0) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Stop agent response received");
				exitCode = 0;
			} else if (resPayload.getResponseHeader().getResponseStatus() == 2) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"server / client version mismatch found during stop agent request.");
				exitCode = -1;
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"response status : Failed.");
				exitCode = -1;
			}

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Agent stop request sent successfully to " + agentIp);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Agent stop request sent successfully to ******");
			}

			client.closeAgentClient();

		} catch (Exception e) {
			System.out.println("now=" + new Date());
			e.printStackTrace();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "now="
					+ TKLMUtil.formatDateToUTC(new Date()));
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			exitCode = -1;
		} // catch

		return exitCode;

	} // stopAgent
}
