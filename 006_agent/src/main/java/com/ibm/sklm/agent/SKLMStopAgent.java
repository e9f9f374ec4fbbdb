/*
 * Command-line tool that asks the local agent to stop. It reads the local instance from the agent
 * config, takes the agent's SSL port from the config, opens an AgentClient to that host and port,
 * sends a stop request and exits with a status code. The exit code is 0 only when the response
 * status is 0. A version mismatch (status 2), any other status or any exception gives -1, and a
 * missing local instance exits with -1 straight away.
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
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.Date;

import javax.net.ssl.SSLSocketFactory;

public class SKLMStopAgent {

	private static final String PLUGIN_NAME = "AGENT";
	private static final String CLASS_NAME = SKLMStopAgent.class.getName();
	static AgentLogger debug = AgentLogger.getInstance();
	/**
	 * Read once when the class loads; when false, every trace and console message below prints
	 * ****** in place of the agent host.
	 */
	private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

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
			System.out.println("now=" +TKLMUtil.formatDateToUTC(new Date()));
			// Logging is pointed at its own file before the config is read, so later traces,
			// including failures while loading the config, land in it.
			debug.initWithFilename("AgentStop.log");
						
			agentConfig = AgentConfigHelper.getInstance();
			mmInst = agentConfig.getInstanceConfig(false).getSelf();
			
			// System.exit here ends the JVM at once, so the rest of the try block and the final
			// exit are skipped.
			if (mmInst == null) {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "Cannot load local MMInstance object.");
				System.exit(-1);
			}
			
			agentIp = mmInst.getIpHostname();
			debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "getting local AgentPort");
			// use default port if there is any issue reading the port from
			// config
			try {
				// A null, non-numeric or non-string value makes this line throw, and a value of
				// zero or below is also replaced, so "0" and "abc" both end with
				// DEFAULT_AGENT_PORT.
				agentPort = Integer.parseInt((String)TKLMUtil.getConfig(true).get("AgentListener.ssl.port"));
				if (agentPort <= 0) {
					agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
				}
			} catch (Exception e) {
				debug.trace(PLUGIN_NAME,CLASS_NAME,
						methodName,
						"Error reading the config property AgentListener.ssl.port",e);
				agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
			}
			
			debug.trace(PLUGIN_NAME,CLASS_NAME,methodName, "agentPort=" + agentPort);
			
			// The factory is handed to the AgentClient constructor, so the connection to agentIp
			// and agentPort is built over it.
			ssFactory = SKLMAgentUtil.loadSocketfactory();
			client = new AgentClient(agentIp, agentPort, ssFactory);
			
			// request type 0: stop agent
			AgentRequestHeader reqHeader = new AgentRequestHeader("1.0", 0);
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			
			reqPayload.setRequestHeader(reqHeader);
			
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "connected to Agent on " + agentIp);
			} else {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "connected to Agent on ******");
			}
			// Blocks until the agent replies; a network error, or a null response reaching
			// getResponseHeader, lands in the catch below and becomes exit code -1.
			IAgentClientResponsePayload resPayload = client.processRequest(reqPayload);
			
			// status 0: success, 2: version mismatch
			if (resPayload.getResponseHeader().getResponseStatus() == 0) {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "Stop agent response received");
				exitCode = 0;
				
			} else if (resPayload.getResponseHeader().getResponseStatus() == 2) {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "server / client version mismatch found during stop agent request.");
				exitCode = -1;
			} else {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "response status : Failed.");
				exitCode = -1;
			}
	
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "Agent stop request sent successfully to " + agentIp);
			} else {
				debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "Agent stop request sent successfully to ******");
			}
			
			client.closeAgentClient();
			if (shouldDisplaySecretTags) {
				System.out.println("Agent stop request sent successfully to " + agentIp);
			} else {
				System.out.println("Agent stop request sent successfully to ******");
			}
			} catch (Exception e) {
			// Any failure in the steps above, whether config loading, socket factory setup or the
			// request itself, ends here and sets exit code -1.
			System.out.println("now=" +new Date());
			e.printStackTrace();
			debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, "now=" +TKLMUtil.formatDateToUTC(new Date()));
			debug.trace(PLUGIN_NAME,CLASS_NAME, methodName, e);
			exitCode = -1;
		} 
		// Reached unless the missing-instance exit fired, so the process status here is either 0
		// or -1.
		System.exit(exitCode);
	}

}
