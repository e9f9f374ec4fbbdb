/*
 * Base for the agent's platform-specific command runners. newInstance picks the Windows or Linux
 * subclass, and the constructor loads the agent directory and local database settings before any
 * command can run. Subclasses implement the abstract database and application-server operations.
 * Each launcher shown here starts a child process, attaches readers to its output and error
 * streams, and keeps them in shared fields. getCommandContent and getErrorContent then read the
 * output of the most recent launch. getHADRSyncMode maps this instance's position in the standby
 * list to a sync mode string.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public abstract class AbstractAgentCmdExecUtil {

	protected static final String CLASS_NAME = AbstractAgentCmdExecUtil.class
			.getName();
	protected static final String PLUGIN_NAME = "AGENT";
	protected AgentLogger debug = AgentLogger.getInstance();
	/**
	 * Replaced on every launch, so they hold only the latest process's streams and stay null until
	 * the first launch.
	 */
	protected ProcessStreamReader inputStreamReader = null;
	protected ProcessStreamReader errStreamReader = null;
	/**
	 * Filled by loadInstanceDetails from the database properties; subclasses read them when
	 * building commands.
	 */
	protected String localDBName = null;
	protected String localDBUserName = null;
	protected String localDBInstallPath = null;
	protected String localDBInstancePath = null;
	/**
	 * Working directory for db2ExecuteCommand, set to the install directory plus "agent".
	 */
	protected File agentCmdDir = null;
	protected File db2ADMDir = null;
	protected File db2BINDir = null;

	/**
	 * loadInstanceDetails calls the abstract loadDb2CommandDirPaths from here. That runs before
	 * the subclass constructor body and its field initializers, so the override can rely only on
	 * fields already set in this class.
	 */
	protected AbstractAgentCmdExecUtil() throws AgentException {
		loadInstanceDetails();
	}

	public abstract int execDB2PD() throws AgentException;

	public abstract int execDB2StartHADRasStandby() throws AgentException;

	public abstract int execDB2TakeoverHADR() throws AgentException;

	public abstract int execDB2StopHADR() throws AgentException;

	/**
	 * Called once during construction, after the database paths are read, so implementations can
	 * derive db2ADMDir and db2BINDir from localDBInstallPath.
	 */
	public abstract void loadDb2CommandDirPaths();

	public abstract String[] getDB2CommandArray(String cmdStr, String cmdHomeDir);

	public abstract int execDB2StartHADRasPrimary() throws AgentException;

	public abstract int updateDb2HadrConfigurations(
			KMTMultiMasterInstance primaryInstance,
			KMTMultiMasterInstance selfInstance,
			List<KMTMultiMasterInstance> standbyInstances)
			throws AgentException;

	public abstract int updateWASConfiguration(String wasHome,
			String wasProfile, String wasCell, String wasNode,
			String wasServer, String dbName, String dbUser, String dbPassword,
			String dbHost) throws AgentException;

	public abstract String getDb2HadrStatus() throws AgentException;

	public abstract int stopWAS(String wasHome, String wasProfile,
			String wasServer) throws AgentException;

	public abstract int startWAS(String wasHome, String wasProfile,
			String wasServer) throws AgentException;

	public abstract int updateWASDatasource(String wasHome, String wasProfile,
			String dsName, String dsJndiName) throws AgentException;

	public abstract int execDDB2RollforwardEndOfLogs() throws AgentException;

	public abstract int stopDB2() throws AgentException;

	public abstract int startDB2() throws AgentException;

	public abstract int deactivateDB2HADR() throws AgentException;

	public abstract int activateDB2HADR() throws AgentException;

	public abstract int unsetDb2HadrConfiguration(
			KMTMultiMasterInstance instance) throws AgentException;
	
	public abstract int updateWASDatasourceForKerberos(String wasHome,
			String wasProfile, String dsName, String dsJndiName, 
			String kerberosRealm, String kerberosKdc, String kerberosPrincipal) throws AgentException;

	/**
	 * Every failure, including a missing properties source, is wrapped in AgentException, so
	 * construction either completes with these fields set or throws.
	 */
	private void loadInstanceDetails() throws AgentException {
		String methodName = "loadInstanceDetails";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		try {
			// If the install directory property is absent, string concatenation gives a path
			// beginning with the text null rather than throwing.
			String agentHome = (String) TKLMUtil.getSKLMProperties()
					.get("SKLM_INSTALL_DIR")
					+ File.separator + "agent";

			agentCmdDir = new File(agentHome);

			Properties db2Props = TKLMUtil
					.getDB2Properties("sklm41properties");
			
			localDBInstallPath = (String) db2Props
					.get("DB2INSTALLDIR");
			
			localDBInstancePath = (String) db2Props
					.get("INSTANCEHOME");
			
			localDBName = (String) db2Props
					.get("DB2DBNAME");
			
			localDBUserName = (String) db2Props
					.get("DB2ADMINID");
			
			// Only the install path has its double quotes stripped, so a value stored as "C:\db"
			// becomes C:\db; the other values are used exactly as read.
			localDBInstallPath = (localDBInstallPath != null ? 
					localDBInstallPath.replaceAll("\"", "") : null);

			// Must come after the install path is set and cleaned, because the override builds the
			// command directories from it.
			loadDb2CommandDirPaths();

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"\nagentHome : " + agentHome + "\ndb2InstallHome : "
							+ localDBInstallPath + "\ndb2InstanceHome : "
							+ localDBInstancePath + "\ndbName : " + localDBName);
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"error while loading init data");
			throw new AgentException(e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * Runs in agentCmdDir and inherits the agent's environment, because the env argument is null.
	 * When waitForComplete is false, the exit value is not known and -1 is returned.
	 */
	public int db2ExecuteCommand(String cmdStr, String cmdHomeDir,
			boolean waitForComplete) throws IOException, AgentException,
			InterruptedException {
		String methodName = "executeCommand";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		// Remains -1 when the caller does not wait, since no exit value is read in that case.
		int returnCode = -1;
		String[] cmdArray = getDB2CommandArray(cmdStr, cmdHomeDir);

		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Executing command : "
				+ Arrays.toString(cmdArray));
		Process p = Runtime.getRuntime().exec(cmdArray, null, agentCmdDir);

		inputStreamReader = new ProcessStreamReader(p.getInputStream(), true);
		errStreamReader = new ProcessStreamReader(p.getErrorStream(), true);

		// Both readers start before waitFor so the child can keep writing while it runs, instead
		// of stalling on a full pipe.
		errStreamReader.start();
		inputStreamReader.start();

		if (waitForComplete) {
			p.waitFor();
			returnCode = p.exitValue();
		}

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return returnCode;
	}

	/**
	 * Reads the reader from the latest launch; before any launch the field is null and this throws
	 * NullPointerException.
	 */
	public String getErrorContent() {
		return errStreamReader.getStreamContent();
	}

	public String getCommandContent() {
		return inputStreamReader.getStreamContent();
	}

	/**
	 * The platform check runs on every call, and each call builds a new instance that reloads the
	 * properties.
	 */
	public static AbstractAgentCmdExecUtil newInstance()
			throws AgentException {
		AbstractAgentCmdExecUtil cmdUtil = null;
		if (SKLMAgentUtil.isWindows()) {
			cmdUtil = new AgentCmdExecWinUtil();

		} else {
			cmdUtil = new AgentCmdExecLinUtil();
		}

		return cmdUtil;
	}

	public int executeCommand(File directory, String[] cmdArray)
			throws IOException, AgentException, InterruptedException {

		String methodName = "executeCommand(directory, cmdArray[])";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int returnCode = 0;

		// Runs with the agent's inherited environment in the given directory and always waits for
		// exit, unlike db2ExecuteCommand.
		Process p = Runtime.getRuntime().exec(cmdArray, null, directory);

		inputStreamReader = new ProcessStreamReader(p.getInputStream(), true);
		errStreamReader = new ProcessStreamReader(p.getErrorStream(), true);

		errStreamReader.start();
		inputStreamReader.start();

		p.waitFor();

		returnCode = p.exitValue();

		// Output is traced only after the exit, so the trace shows what the readers had gathered
		// at that point.
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				inputStreamReader.getStreamContent());
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				errStreamReader.getStreamContent());

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return returnCode;
	}

	public int executeCommand(File directory, String cmdExecStr)
			throws IOException, AgentException, InterruptedException {

		String methodName = "executeCommand(directory, cmdExecStr)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int returnCode = 0;

		// Runtime.exec(String) splits the command on whitespace, so a quoted argument that
		// contains spaces is not kept as one token.
		Process p = Runtime.getRuntime().exec(cmdExecStr, null, directory);

		inputStreamReader = new ProcessStreamReader(p.getInputStream(), true);
		errStreamReader = new ProcessStreamReader(p.getErrorStream(), true);

		errStreamReader.start();
		inputStreamReader.start();

		p.waitFor();

		returnCode = p.exitValue();

		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				inputStreamReader.getStreamContent());
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				errStreamReader.getStreamContent());

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return returnCode;
	}
	
	/**
	 * Positions 1, 2 and 3 give SYNC, ASYNC and SUPERASYNC. Any other position gives SYNC,
	 * including 0 (not listed) and 4 or more. For example, matching the second standby returns
	 * ASYNC.
	 */
	protected String getHADRSyncMode(KMTMultiMasterInstance selfInstance,
			List<KMTMultiMasterInstance> standbyInstances) {
		
		int standbyIndex = getStandbyInstanceIndex(selfInstance, standbyInstances);
		
		switch (standbyIndex) {
		case 1:
			return "SYNC";
		case 2:
			return "ASYNC";
		case 3:
			return "SUPERASYNC";
		
		}
		
		return "SYNC";
	}
	
	/**
	 * Returns a 1-based position so that 0 can mean not found. Host names are compared ignoring
	 * case, and the first match wins.
	 */
	private int getStandbyInstanceIndex(KMTMultiMasterInstance selfInstance,
			List<KMTMultiMasterInstance> standbyInstances) {
		KMTMultiMasterInstance instance = null;
		for(int i=0; i < standbyInstances.size(); i++) {
			instance = standbyInstances.get(i);
			if(selfInstance.getIpHostname().equalsIgnoreCase(instance.getIpHostname())) {
				return i+1;
			}
		}
		return 0;
	}

}
