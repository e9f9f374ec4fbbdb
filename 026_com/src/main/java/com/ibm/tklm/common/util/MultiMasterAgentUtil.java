/*
 * Static helpers for the agent. isWindows detects Windows from os.name, and
 * getAgentScriptsFilePath reads SKLM_INSTALL_DIR from WAS_HOME/properties/sklm.properties.
 * isAgentPortAvailable tests whether the agent port can be bound, and isAgentInvocationStopped
 * reads a flag from the configuration. The methods share no state apart from the debug logger and
 * can be called in any order.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Properties;

public class MultiMasterAgentUtil {

	private static final KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = MultiMasterAgentUtil.class.getName();
	/**
	 * Config key; only a String value equal to "true", ignoring case, marks invocation as stopped.
	 */
	private static final String AGENT_INVOCATION_STATUS = "stopAgentInvocation";


	/**
	 * Check if the operating system is Windows
	 * 
	 * @return boolean true if windows, else false
	 */
	public static boolean isWindows() {
		debug.entry("server", CLASS_NAME, "isWindows()");

		// Lowercasing first lets "win" match names such as "Windows 10".
		String operatingSystem = System.getProperty("os.name").toLowerCase();
		if ((operatingSystem.indexOf("win") >= 0)) {
			debug.trace("server", CLASS_NAME,
					"isWindows()", "Operating System is = " + operatingSystem);
			return true;
		}
		debug.trace("server", CLASS_NAME,
				"isWindows()", "Operating System is = " + operatingSystem);
		debug.exit("server", CLASS_NAME, "isWindows()");
		return false;

	}

	public static String getAgentScriptsFilePath() throws Exception {
		debug.entry("server", CLASS_NAME, "getAgentStarterFilePath()");
		// If WAS_HOME is unset, getenv returns null and the path starts with "null/properties".
		String configFileLocation = System.getenv("WAS_HOME");
		configFileLocation = configFileLocation + "/properties";

		String agentStarterFileName = configFileLocation + "/sklm.properties";

		File file = new File(agentStarterFileName);
		// A missing file throws a plain Exception, while a missing key throws KLMException, so
		// callers can tell the two cases apart.
		if (!file.exists()) {
			debug.trace("server", CLASS_NAME,
					"getAgentStarterFilePath()", "SKLM Server Config file does not exist");
			throw new Exception("SKLM Server Config file does not exist");
		}

		InputStream inStream = new FileInputStream(agentStarterFileName);
		Properties props = new Properties();
		props.load(inStream);
		inStream.close();
		// The value returned is the SKLM_INSTALL_DIR property itself, not a path to a file.
		if (props.getProperty("SKLM_INSTALL_DIR") != null){
			debug.exit("server", CLASS_NAME, "getAgentStarterFilePath()");
			return props.getProperty("SKLM_INSTALL_DIR");
		} else {
			debug.trace("server", CLASS_NAME,
					"getAgentStarterFilePath()", "SKLM Home directory not found");
			throw new KLMException("SKLM Home directory not found");
		}
	}


	public static boolean isAgentPortAvailable(int port) throws KLMException {
		String methodName = "isAgentPortAvailable()";
		debug.entry("server", CLASS_NAME, methodName);
		boolean isAgentPortAvailable = false;
		ServerSocket serverSock = null;
		try {
			// A BindException means another process already holds the port, which the trace takes
			// as a sign that the agent may be running.
			serverSock =  new ServerSocket(port);
			serverSock.setReuseAddress(true);
			isAgentPortAvailable = true;
			debug.trace("server", CLASS_NAME, 
					methodName, "isAgentPortAvailable = " + isAgentPortAvailable);
		} catch (BindException e) {
			debug.trace("server", CLASS_NAME, 
					methodName, port + " is occupied, agent may be running.");
		} catch (IOException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
		} finally {
			if(serverSock != null) {
				try {
					serverSock.close();
				}catch(IOException ex){
					debug.trace("server", CLASS_NAME, 
							methodName, ex);
				}
			}

			debug.exit("server", CLASS_NAME, methodName);
			// Any other failure is swallowed and reported as unavailable
			return isAgentPortAvailable;
		}
	}
	
	public static boolean isAgentInvocationStopped() throws KLMException {
		Config config = TKLMUtil.getConfig(true);
		boolean isInvocationStopped = false;
		// Any value that is absent, not a String, or not "true" in any case leaves the result
		// false.
		Object propertyValue = config.get(AGENT_INVOCATION_STATUS);
		if (propertyValue != null && propertyValue instanceof String && 
				"true".equalsIgnoreCase(propertyValue.toString())){
			isInvocationStopped = true;
		}
		return isInvocationStopped;
	}

	
}
