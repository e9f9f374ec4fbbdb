/*
 * Decides whether to launch the local multi-master agent and, if so, runs its starter script.
 * run() first checks the main config and restarts the server when a restart flag is set. It then
 * reads the multi-master setup state and stops early while setup is neither successful nor failed.
 * Next it looks up this host's instance through MultiMasterService, which fills the two instance
 * fields that updateMultiMasterConfigFile() and the port choice read. Only when invocation is not
 * stopped and the port is free does it align the configured listener port and run the script,
 * waiting for it to finish.
 */
package com.ibm.tklm.ui.thread;

import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.mbeanclient.MultiMasterService;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MultiMasterAgentInvokerThread implements Runnable {
	private MultiMasterService multiMasterService;
	private KMTMultiMasterInstance multiMasterAgentInstance;

	/**
	 * Starts as the shared default and is overwritten in run() by the instance's own port unless
	 * that port is -1, so a changed value stays on this object for later runs.
	 */
	private int AGENT_DEFAULT_PORT = SKLMAgentConstants.DEFAULT_AGENT_PORT;

	private static final String AGENT_STARTER_FILE_NAME = "agentStarter"; //$NON-NLS-1$
	private static final KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = MultiMasterAgentInvokerThread.class
			.getName();
	private final String WAS_HOME = System.getenv("WAS_HOME"); //$NON-NLS-1$

	public static final String MULTIMASTER_SETUP_STATE = "multimasterSetupState"; //$NON-NLS-1$

	@Override
	public void run() {
		String methodName = "run()"; //$NON-NLS-1$
		debug.entry("server", CLASS_NAME, methodName); //$NON-NLS-1$

		Config config = TKLMUtil.getConfig();
		MMConfig mmConfig = TKLMUtil.getMMConfig();

		//check the serverRestartRequired config property before invoking the agent.
		try {
			config.reload();

			String serverRestartRequired = (String) config
					.get("serverRestartRequired"); //$NON-NLS-1$
			// The flag matches "true" in any case; a missing key counts as not set.
			if (serverRestartRequired != null
					&& serverRestartRequired
							.equalsIgnoreCase("true")) { //$NON-NLS-1$
				debug.trace(
						"console", //$NON-NLS-1$
						CLASS_NAME,
						"agentInvocation()", "Restarting server necessary."); //$NON-NLS-1$ //$NON-NLS-2$
				// The flag is removed and written back before the restart, so a later run does not
				// find it set and restart again.
				config.delete("serverRestartRequired"); //$NON-NLS-1$
				config.write();
				RestartWebSphereServer.restart();

			}
		} catch (KLMException e) {
			// A config failure here is only printed; the method still goes on to the setup-state
			// check.
			e.printStackTrace();
		}

		// Filled from the multi-master config below; null is handled the same as a finished setup.
		String multimasterSetupState = null;

		try {
			mmConfig.reload();
			multimasterSetupState = (String) mmConfig.get(MULTIMASTER_SETUP_STATE);
			debug.trace(
					"server", //$NON-NLS-1$
					CLASS_NAME,
					methodName, MULTIMASTER_SETUP_STATE + " = " + multimasterSetupState); //$NON-NLS-1$
		} catch (KLMException e) {
			debug.trace(
					"console", //$NON-NLS-1$
					CLASS_NAME,
					methodName, e);
			// A failed read leaves the state null, which the check below lets through.
			multimasterSetupState = null;
		}

		//if multimaster setup is in progress, do not invoke the agent.
		if ((multimasterSetupState != null)
				&& ((!multimasterSetupState
						.equalsIgnoreCase("SUCCESSFUL")) && (!multimasterSetupState //$NON-NLS-1$
						.equalsIgnoreCase("FAILED")))){ //$NON-NLS-1$
			// Reached for any state other than null, SUCCESSFUL or FAILED, compared ignoring case,
			// so the agent is not touched.
			debug.trace("console", CLASS_NAME, methodName, //$NON-NLS-1$
					"multimaster setup is in progress, so avoid invoking the agent"); //$NON-NLS-1$
			return;
		}

		String agentStarterFilePath = null;

		try {
			// Must run before the next block because it sets multiMasterService and
			// multiMasterAgentInstance. Failures are only traced, leaving those fields and
			// agentStarterFilePath as they were.
			getMultiMasterInstance();
			agentStarterFilePath = MultiMasterAgentUtil
					.getAgentScriptsFilePath();
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e); //$NON-NLS-1$
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e); //$NON-NLS-1$
		}

		boolean isAgentPortAvailable = false;

		try {
			// A port of -1 keeps the current value; any other port, e.g. 9999, replaces it.
			if (multiMasterAgentInstance.getAgentPort() != -1) {
				AGENT_DEFAULT_PORT = multiMasterAgentInstance.getAgentPort();
			}
			// if the agent port is already bound, don't invoke agent.
			isAgentPortAvailable = MultiMasterAgentUtil
					.isAgentPortAvailable(AGENT_DEFAULT_PORT);

			boolean isAgentInvocationBlocked = MultiMasterAgentUtil
					.isAgentInvocationStopped();
			debug.trace(
					"server", //$NON-NLS-1$
					CLASS_NAME,
					methodName,
					"isAgentInvocationBlocked = " + isAgentInvocationBlocked); //$NON-NLS-1$
			// Runs before and regardless of the block and port checks, so the config file is
			// updated even when the agent is not started.
			updateMultiMasterConfigFile();

			if (!isAgentInvocationBlocked) {
				if (isAgentPortAvailable) {
					debug.trace(
							"server", //$NON-NLS-1$
							CLASS_NAME,
							methodName,
							"isAgentPortAvailable = " + isAgentPortAvailable); //$NON-NLS-1$
						// update the port in the config
					config = TKLMUtil.getConfig(true);
					// The stored listener port is rewritten only when the key exists and differs,
					// e.g. stored "1000" with a chosen 9999 becomes "9999"; a missing key stays
					// missing.
					String agentPort = (String) config
							.get("AgentListener.ssl.port"); //$NON-NLS-1$
					if (agentPort != null
							&& !agentPort.equals(String
									.valueOf(AGENT_DEFAULT_PORT))) {
						config.add("AgentListener.ssl.port", //$NON-NLS-1$
								String.valueOf(AGENT_DEFAULT_PORT));
						config.write();
					}

					config = TKLMUtil.getConfig(true);
					Runtime runTime = Runtime.getRuntime();

					String commandStartAgent;

					if (MultiMasterAgentUtil.isWindows()) {
						// Both the script path and WAS_HOME are quoted so spaces survive; WAS_HOME
						// comes from the environment and becomes the text "null" when unset.
						commandStartAgent = "\""
								+ agentStarterFilePath
								+ '/'
								+ "agent"
								+ "/" + AGENT_STARTER_FILE_NAME + ".bat\"" + " \"" + WAS_HOME + '\"'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					} else {
						// Gives e.g. "sh /opt/x/agent/agentStarter.sh" plus WAS_HOME; Runtime.exec
						// splits this string on whitespace into the arguments.
						commandStartAgent = "sh " + agentStarterFilePath + '/' + "agent"
								+ "/" + AGENT_STARTER_FILE_NAME + ".sh " + WAS_HOME; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
					debug.trace(
							"server", //$NON-NLS-1$
							CLASS_NAME,
							methodName,
							"commandStartAgent = " + commandStartAgent); //$NON-NLS-1$
					// The script runs with the agent folder as working directory; a null
					// environment array makes it inherit this process's environment.
					Process process = runTime.exec(commandStartAgent, null,
							new File(agentStarterFilePath + '/'
									+ "agent")); //$NON-NLS-1$
					// Blocks this thread until the script exits; destroy() afterwards only
					// releases the finished process.
					process.waitFor();
					process.destroy();
					debug.trace(
							"server", //$NON-NLS-1$
							CLASS_NAME,
							methodName,
							"Agent Invoker returned no connection, calling Agent Starter"); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			// Every exception from the port check onward, including from the script, is only
			// traced, and run() still logs its exit.
			debug.trace("server", CLASS_NAME, methodName, e); //$NON-NLS-1$
		}

		debug.exit("server", CLASS_NAME, methodName); //$NON-NLS-1$
	}

	private void updateMultiMasterConfigFile() throws KLMException {
		debug.entry("server", CLASS_NAME, //$NON-NLS-1$
				"updateMultiMasterConfigFile()"); //$NON-NLS-1$

		// Passes this host's instance id, so getMultiMasterInstance() must have set both fields
		// first.
		multiMasterService.updateMultiMasterConfigFile(multiMasterAgentInstance
				.getInstanceId());

		debug.exit("server", CLASS_NAME, //$NON-NLS-1$
				"updateMultiMasterConfigFile()"); //$NON-NLS-1$
	}

	/**
	 * The instance is matched by the local host name from InetAddress; an unresolvable local host
	 * is wrapped in a KLMException. A null lookup result is only traced here.
	 */
	private void getMultiMasterInstance() throws KLMException {
		String methodName = "getMultiMasterInstance()"; //$NON-NLS-1$
		debug.entry("server", CLASS_NAME, methodName); //$NON-NLS-1$

		multiMasterService = MultiMasterService.getInstance();
		try {
			multiMasterAgentInstance = multiMasterService
					.lookupForHostName(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			debug.trace("server", CLASS_NAME, methodName, //$NON-NLS-1$
					e);
			throw new KLMException(e);
		}
		debug.trace(
				"server", //$NON-NLS-1$
				CLASS_NAME,
				methodName,
				"multiMasterAgentInstance = " + (multiMasterAgentInstance != null ? multiMasterAgentInstance //$NON-NLS-1$
						.getIpHostname() : "Error fetching multi master instance")); //$NON-NLS-1$

		debug.exit("server", CLASS_NAME, methodName); //$NON-NLS-1$
	}
}
