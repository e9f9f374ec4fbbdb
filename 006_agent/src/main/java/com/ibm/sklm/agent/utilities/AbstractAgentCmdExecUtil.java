/*
 * Serves as the base for platform-specific helpers that run DB2 and WAS administration commands as
 * operating-system processes. Construction reads the install directory and DB2 settings from the
 * product properties, then calls the subclass's loadDb2CommandDirPaths. newInstance picks the
 * Windows or Linux subclass. Each command run starts two ProcessStreamReader threads for the
 * process's output and error streams and keeps them in fields, so getCommandContent and
 * getErrorContent return what the latest run on the same object captured. getHADRSyncMode turns
 * this instance's position among the standby instances into a sync mode.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public abstract class AbstractAgentCmdExecUtil {
	protected static final String CLASS_NAME = AbstractAgentCmdExecUtil.class.getName();
	protected static final String PLUGIN_NAME = "AGENT";

	protected AgentLogger debug = AgentLogger.getInstance();
	/**
	 * Replaced on each command run, so the getters read whichever pair was created last; both are
	 * null until the first run.
	 */
	protected ProcessStreamReader inputStreamReader = null;
	protected ProcessStreamReader errStreamReader = null;

	/**
	 * Filled from the DB2 properties in loadInstanceDetails; each is null when its key is absent.
	 */
	protected String localDBName = null;
	protected String localDBUserName = null;
	protected String localDBInstallPath = null;
	protected String localDBInstancePath = null;

	/**
	 * Working directory for db2ExecuteCommand: the agent folder under the install directory.
	 */
	protected File agentCmdDir = null;
	protected File db2ADMDir = null;
	protected File db2BINDir = null;
	
	protected boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

	/**
	 * loadDb2CommandDirPaths is called from here, before a subclass's field initializers and
	 * constructor body run, so an override cannot rely on subclass state, and a subclass field
	 * with an initializer would be reset after the override assigns it.
	 */
	protected AbstractAgentCmdExecUtil() throws AgentException {
		loadInstanceDetails();
	}

	public abstract int execDB2StopHADR() throws AgentException;

	public abstract int execDB2TakeoverHADR() throws AgentException;

	public abstract int execDB2StartHADRasStandby() throws AgentException;
	
	public abstract int execDB2StartHADRasPrimary() throws AgentException;

	public abstract int execDB2PD() throws AgentException;

	public abstract int updateDb2HadrConfigurations(KMTMultiMasterInstance selfInstance,
			KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances) throws AgentException;
	
	public abstract int updateWASConfiguration(String wasHome, String wasProfile, String wasServer, String wasCell,
			String wasNode, String wasUser, String wasPassword, String keyStorePath, String keyStorePassword) throws AgentException;
	
	public abstract String getDb2HadrStatus() throws AgentException;
	
	public abstract int execDDB2RollforwardEndOfLogs() throws AgentException;
	
	/**
	 * Called once per object from the constructor, after the DB2 path fields have been loaded.
	 */
	public abstract void loadDb2CommandDirPaths();
	
	/**
	 * Used by db2ExecuteCommand to turn a command string and its home directory into the process
	 * argument array.
	 */
	public abstract String[] getDB2CommandArray(String cmdStr, String cmdHomeDir);
	
	public abstract int stopDB2() throws AgentException;
	
	public abstract int startDB2() throws AgentException;
	
	public abstract int deactivateDB2HADR() throws AgentException;
 	
	public abstract int activateDB2HADR() throws AgentException;
	
	public abstract int unsetDb2HadrConfiguration(KMTMultiMasterInstance selfInstance) throws AgentException;

	private void loadInstanceDetails() throws AgentException {
		String methodName = "loadInstanceDetails";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		try {
			// For example, an install directory of /opt/sklm gives /opt/sklm/agent on Linux.
			String agentHome = (String) TKLMUtil.getSKLMProperties().get("SKLM_INSTALL_DIR") + File.separator + "agent";
			agentCmdDir = new File(agentHome);

			Properties db2Props = TKLMUtil.getDB2Properties("sklm30properties");
			localDBInstallPath = (String) db2Props.get("DB2INSTALLDIR");
			localDBInstancePath = (String) db2Props.get("INSTANCEHOME");
			localDBName = (String) db2Props.get("DB2DBNAME");
			localDBUserName = (String) db2Props.get("DB2ADMINID");
			// Double quotes are removed anywhere in the install path, so a quoted C:\IBM\DB2
			// becomes C:\IBM\DB2; the instance path is used exactly as read.
			localDBInstallPath = (localDBInstallPath != null) ? localDBInstallPath.replaceAll("\"", "") : null;
			
			// Runs after the fields above are set so the override can build its paths from them.
			loadDb2CommandDirPaths();
			
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "\nagentHome : " + agentHome + "\ndb2InstallHome : "
					+ localDBInstallPath + "\ndb2InstanceHome : " + localDBInstancePath + "\ndbName : " + localDBName);
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "error while loading init data");
			// Any exception in loading aborts construction with an AgentException that wraps the
			// cause.
			throw new AgentException(e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	public int db2ExecuteCommand(String cmdStr, String cmdHomeDir, boolean waitForComplete) throws IOException, AgentException,
			InterruptedException {
		String methodName = "executeCommand";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int returnCode = -1;

		String[] cmdArray = getDB2CommandArray(cmdStr, cmdHomeDir);
		
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Executing command : " + Arrays.toString(cmdArray));
		// A null environment makes the child inherit the agent's environment; the child runs in
		// agentCmdDir.
		Process p = Runtime.getRuntime().exec(cmdArray, null, agentCmdDir);

		inputStreamReader = new ProcessStreamReader(p.getInputStream(), true);
		errStreamReader = new ProcessStreamReader(p.getErrorStream(), true);

		// Each stream is drained on its own thread so a process that writes a lot does not block
		// on a full pipe while waitFor is pending.
		errStreamReader.start();
		inputStreamReader.start();

		// Without waiting, the exit value is not known, so -1 is returned.
		if (waitForComplete) {
			p.waitFor();
			returnCode = p.exitValue();
		}

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return returnCode;
	}

	public String getErrorContent() {
		return errStreamReader.getStreamContent();
	}
	
	public String getCommandContent() {
		return inputStreamReader.getStreamContent();
	}

	public static AbstractAgentCmdExecUtil newInstance() throws AgentException {
		AbstractAgentCmdExecUtil cmdUtil = null;
		// Pick the platform-specific implementation
		if (SKLMAgentUtil.isWindows()) {
			cmdUtil = new AgentCmdExecWinUtil();
		} else {
			cmdUtil = new AgentCmdExecLinUtil();
		}
		return cmdUtil;
	}
	
	/**
	 * Unlike db2ExecuteCommand, runs an already-built array in a caller-chosen directory, always
	 * waits, and traces both outputs.
	 */
	public int executeCommand(File directory, String[] cmdArray) throws IOException, AgentException, InterruptedException {
		String methodName = "executeCommand(directory, cmdArray[])";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int returnCode = 0;

		Process p = Runtime.getRuntime().exec(cmdArray, null, directory);
		inputStreamReader = new ProcessStreamReader(p.getInputStream(), true);
		errStreamReader = new ProcessStreamReader(p.getErrorStream(), true);

		errStreamReader.start();
		inputStreamReader.start();

	    p.waitFor();
	    
	    returnCode = p.exitValue();
	    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, inputStreamReader.getStreamContent());
	    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, errStreamReader.getStreamContent());
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return returnCode;
	}
	
	public int executeCommand(File directory, String cmdExecStr) throws IOException, AgentException, InterruptedException {
		String methodName = "executeCommand(directory, cmdExecStr)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int returnCode = 0;

		// Runtime.exec splits this string at whitespace with no quote handling, so an argument
		// that contains spaces needs the array overload.
		Process p = Runtime.getRuntime().exec(cmdExecStr, null, directory);
		inputStreamReader = new ProcessStreamReader(p.getInputStream(), true);
		errStreamReader = new ProcessStreamReader(p.getErrorStream(), true);

		errStreamReader.start();
		inputStreamReader.start();

	    p.waitFor();
	    
	    returnCode = p.exitValue();
	    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, inputStreamReader.getStreamContent());
	    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, errStreamReader.getStreamContent());
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return returnCode;
	}
	/**
	 * Maps the position of this instance in the standby list to a HADR sync mode.
	 * 
	 * @param selfInstance
	 * @param standbyInstances
	 * @return
	 */
	protected String getHADRSyncMode(KMTMultiMasterInstance selfInstance, List<KMTMultiMasterInstance> standbyInstances) {
		int standbyIndex = getStandbyInstanceIndex(selfInstance, standbyInstances);
		// First standby gives SYNC, second ASYNC, third SUPERASYNC; index 0 (not in the list) or 4
		// and above falls to SYNC.
		switch (standbyIndex) {
		case 1: return "SYNC";
		case 2: return "ASYNC";
		case 3: return "SUPERASYNC";
		default: return "SYNC";
		
		}
	}

	/**
	 * Returns the 1-based position of this instance in the standby list, or 0 if absent.
	 * 
	 * @param selfInstance
	 * @param standbyInstances
	 * @return
	 */
	private int getStandbyInstanceIndex(KMTMultiMasterInstance selfInstance,
			List<KMTMultiMasterInstance> standbyInstances) {
		KMTMultiMasterInstance instance = null;
		// Host names compare ignoring case and the first match wins; with the list [hostA, hostB]
		// and self hostB the result is 2.
		for (int i = 0; i < standbyInstances.size(); i++) {
			instance = standbyInstances.get(i);
			if (selfInstance.getIpHostname().equalsIgnoreCase(instance.getIpHostname()))
				return i + 1;
		}
		return 0;
	}
}
