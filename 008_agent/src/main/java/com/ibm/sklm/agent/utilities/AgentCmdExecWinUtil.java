/*
 * Runs Db2 HADR and WebSphere administration steps on Windows by turning each request into a
 * command line and starting it as an external process. Db2 work goes through the inherited
 * db2ExecuteCommand, most of it wrapped in db2cmd. WAS work builds a cmd /c line and runs it with
 * Runtime.exec, reading stdout and stderr on separate reader threads. The methods share the
 * install path, database name and command directories held by the superclass. db2ADMDir is
 * assigned only in loadDb2CommandDirPaths, so that must run before any method that uses it.
 * Failures are wrapped in AgentException, and most methods return the exit code of the last
 * process they ran.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Windows variant of the agent's command runner: the superclass supplies the shared state and
 * db2ExecuteCommand, and this class fills in the Windows command strings and the script-based
 * command array.
 */
public class AgentCmdExecWinUtil extends AbstractAgentCmdExecUtil {

	/**
	 * Appended to localDBInstallPath to form the one directory that serves as both command
	 * directories; an install path of C:\DB2 yields C:\DB2\bin.
	 */
	private static final String DB2_AMD_DIR_SUFFIX = File.separator	+ "bin";
	/**
	 * Batch script that getDB2CommandArray runs through cmd /c; it is named without a path, so cmd
	 * resolves it against the working directory or PATH.
	 */
	private static final String DB2_COMMAND_EXEC_SCRIPT_NAME = "DB2SklmCmdExec.bat";

	protected AgentCmdExecWinUtil() throws AgentException {
	}

	/**
	 * Runs db2pd -hadr for the local database and returns its exit code. Unlike the CLP commands,
	 * db2pd is called directly rather than through db2cmd, with db2ADMDir as its home directory;
	 * the output is only traced here.
	 */
	@Override
	public int execDB2PD() throws AgentException {
		String methodName = "execDB2PD";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);
		debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd");
		// For a database named MYDB this is db2pd -d MYDB -hadr.
		String cmdDb2PD = "db2pd -d " + localDBName + " -hadr";
		try {
			cmdRetCode = db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output."
					+ getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing takeOver command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2pd command output."
					+ getErrorContent());
			// Any failure, checked or not, is traced and rethrown as AgentException, so callers
			// see one exception type.
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Starts HADR with the local database as standby and returns the exit code. db2cmd /w /c /i
	 * runs the Db2 command in a Db2 command environment, waits for it to finish and shares the
	 * current console.
	 */
	@Override
	public int execDB2StartHADRasStandby() throws AgentException {
		String methodName = "execDB2StartHADRasStandby";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);
		debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd");
		String cmdStartHADR = "db2cmd /w /c /i db2 start hadr on database " + localDBName
				+ " as standby";
		try {
			cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Db2 start hadr as standby command output." + getCommandContent()
							+ getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing start hadr as standby command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Db2 start hadr as standby command output." + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Makes the local database the HADR primary in two steps: activate, then takeover by force.
	 * The activation's exit code is overwritten without being checked, so the takeover runs
	 * whenever activation returns, and only the takeover's code reaches the caller. An exception
	 * from either step skips the rest.
	 */
	@Override
	public int execDB2TakeoverHADR() throws AgentException {
		String methodName = "execDB2TakeoverHADR";
		debug.entry("AGENT", CLASS_NAME, methodName);
		// For MYDB the two lines are db2cmd /w /c /i db2 activate database MYDB and db2cmd /w /c
		// /i db2 takeover hadr on database MYDB by force.
		String cmdActivate = "db2cmd /w /c /i db2 activate database " + localDBName;
		String cmdTakeover = "db2cmd /w /c /i db2 takeover hadr on database " + localDBName
				+ " by force";
		int returnCode = 0;

		try {
			returnCode = db2ExecuteCommand(cmdActivate, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output."
					+ getCommandContent() + getErrorContent());
			returnCode = db2ExecuteCommand(cmdTakeover, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 takeover command output."
					+ getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing activate/takeOver command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Db2 activate/takeover command output." + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;
	}

	/**
	 * Sets db2ADMDir and db2BINDir to the same File, <install path>\bin, so code using either
	 * field sees one directory; every method that passes db2ADMDir.getAbsolutePath() depends on
	 * this having run.
	 */
	@Override
	public void loadDb2CommandDirPaths() {
		db2ADMDir = new File(localDBInstallPath + DB2_AMD_DIR_SUFFIX);
		db2BINDir = db2ADMDir;
	}

	/**
	 * Wraps a Db2 command for DB2SklmCmdExec.bat: cmd /c runs the script with the install path,
	 * the command string and the home directory as its three arguments, in that order, each kept
	 * as its own array element rather than one joined string.
	 */
	@Override
	public String[] getDB2CommandArray(String cmdStr, String cmdHomeDir) {

		String[] cmdArray = { "cmd", "/c", DB2_COMMAND_EXEC_SCRIPT_NAME,
				localDBInstallPath, cmdStr, cmdHomeDir };
		return cmdArray;
	}

	/**
	 * Manual entry point: creates an instance through newInstance, runs execDB2PD and prints the
	 * exit code and both captured outputs. On AgentException it prints the outputs only if the
	 * instance exists; a failure inside newInstance leaves cmdUtil null and prints nothing.
	 */
	public static void main(String[] agrs) {
		AbstractAgentCmdExecUtil cmdUtil = null;
		try {
			cmdUtil = AgentCmdExecWinUtil.newInstance();
			int retCode = cmdUtil.execDB2PD();
			System.out.println("RetCode : " + retCode);
			System.out.println(cmdUtil.getCommandContent());
			System.out.println(cmdUtil.getErrorContent());
		} catch (AgentException e) {
			if (cmdUtil != null) {
				System.out.println(cmdUtil.getCommandContent());
				System.out.println(cmdUtil.getErrorContent());
			}
		}
	}

	/**
	 * Starts HADR with the local database as primary and returns the db2cmd exit code; the trace
	 * logs the command text followed by its output.
	 */
	@Override
	public int execDB2StartHADRasPrimary() throws AgentException {
		String methodName = "execDB2StartHADRasPrimary()";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdStartHADR = "db2cmd /w /c /i db2 start hadr on database " + localDBName
				+ " as primary";
		try {
			cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStartHADR + getCommandContent()
					+ getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing start hadr as primary command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing start hadr as primary command." + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Stops HADR on the local database through db2cmd and returns the exit code, with the same
	 * trace-then-rethrow handling as the start methods.
	 */
	@Override
	public int execDB2StopHADR() throws AgentException {
		String methodName = "execDB2StopHADR()";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdStopHADR = "db2cmd /w /c /i db2 stop hadr on database " + localDBName;
		try {
			cmdRetCode = db2ExecuteCommand(cmdStopHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStopHADR + getCommandContent()
					+ getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing stop HADR.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing stop HADR."
					+ getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Points the local database's HADR settings at its partner and writes them with a chain of Db2
	 * updates. Each step runs only if the previous one returned 0; the first step also accepts 2.
	 * The method returns the code of the last step that ran. For example, if the HADR_LOCAL_SVC
	 * update returns 4, the remote host, port, instance, sync mode and db2set steps are skipped
	 * and 4 is returned. When self is the primary, standbyInstances must hold at least one entry.
	 */
	@Override
	public int updateDb2HadrConfigurations(KMTMultiMasterInstance selfInstance,
			KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances)
			throws AgentException {

		String methodName = "updateDb2HadrConfigurations(primaryMultiMasterInstance, standbyMultiMasterInstance)";
		debug.entry("AGENT", CLASS_NAME, methodName);

		int returnCode = -1;
		KMTMultiMasterInstance remoteInstance = null;
		String hadrSynchMode = null;
		// Self is matched to the primary by an exact string comparison of host names. As primary,
		// the partner is the first standby in the list and the mode is SYNC. As a standby, the
		// partner is the primary and getHADRSyncMode picks the mode from self and the standby
		// list.
		if (selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())) {
			remoteInstance = standbyInstances.get(0);
			debug.trace("AGENT", CLASS_NAME, methodName, "remoteInstance [if] = " + remoteInstance.toString());
			hadrSynchMode = "SYNC";
		} else {
			remoteInstance = primaryInstance;
			debug.trace("AGENT", CLASS_NAME, methodName, "remoteInstance [else] = " + remoteInstance.toString());
			hadrSynchMode = getHADRSyncMode(selfInstance,
					standbyInstances);
		}

		// NULL is the literal Db2 value written into the config when there is at most one standby;
		// it is not a Java null.
		String targetList = "NULL";

		// A real target list is built only with two or more standbys, as host:port entries joined
		// by |.
		if (standbyInstances.size() > 1) {
			if (selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())) {
				targetList = "";
				// Primary side: every standby in list order, for example A:51012|B:51013|C:51014
				// for three standbys; a | follows every entry but the last.
				for (int i = 0; i < standbyInstances.size(); i++) {
					KMTMultiMasterInstance standbyInstance = standbyInstances
							.get(i);
					targetList += standbyInstance.getIpHostname() + ":"
							+ standbyInstance.getHadrPort();
					if (i < standbyInstances.size() - 1) {
						targetList += "|";
					}
				}

			} else {
				targetList = "";
				// Standby side: the primary comes first with its separator, then every other
				// standby, with self left out by host name.
				targetList = primaryInstance.getIpHostname() + ":"
						+ primaryInstance.getHadrPort() + "|";

				// Counts the separators still owed after the primary's: one fewer than the
				// standbys other than self. With primary P and standbys A, B (self), C: start
				// P:pp| with count 1. A adds A:pa| and the count drops to 0. B is skipped. C adds
				// C:pc with no separator, giving P:pp|A:pa|C:pc.
				int delimeterCount = standbyInstances.size() - 2;
				for (int i = 0; i < standbyInstances.size(); i++) {
					KMTMultiMasterInstance standbyInstance = standbyInstances
							.get(i);
					// Only standbys other than self consume the counter, so self's position in the
					// list does not shift where the separators fall.
					if (!selfInstance.getIpHostname().equals(standbyInstance.getIpHostname())) {
						targetList += standbyInstance.getIpHostname() + ":"
								+ standbyInstance.getHadrPort();
						if (delimeterCount > 0) {
							targetList += "|";
						}
						delimeterCount--;
					}
				}
			}
		}
		debug.trace("AGENT", CLASS_NAME, methodName, "Updated targetList=" + targetList);

		String cmdLine = "db2cmd /w /c /i ";

		String updateHadrTargetList = null;
		File tempFile = null;
		if (targetList != null) {
			// The setting goes into a CLP script ending in ';' instead of onto the command line,
			// which keeps the | separators away from cmd, where | is the pipe operator.
			String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName()
					+ " USING HADR_TARGET_LIST " + targetList + ";";
			// Unless secret tags may be shown, the trace masks the target list, because it carries
			// host names and ports.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("AGENT", CLASS_NAME, methodName, "fileContent=" + fileContent);
			} else {
				debug.trace("AGENT", CLASS_NAME, methodName, "fileContent = UPDATE DB CFG FOR "
						+ selfInstance.getDbName() + " USING HADR_TARGET_LIST ******");
			}

			String tempDir = FileUtil.getTempDir();
			try {
				// The file is created in FileUtil's temp directory under a generated unique name;
				// the finally block below deletes it once the command chain ends.
				tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(fileContent.getBytes());
				fos.close();
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName,
						"Error while creating temp file in db2 HADR configuration.", e);
				throw new AgentException(e);
			}
			// db2 -tvf runs the file as a CLP script: -t treats ';' as the statement end, -v
			// echoes each statement and -f reads from the file.
			updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
		}

		// HADR_REMOTE_INST gets the partner's Db2 user name, stripped of any Windows domain
		// prefix.
		String db2InstanceName = remoteInstance.getDbUserName();

		if (db2InstanceName.contains("\\")) {
			debug.trace("AGENT", CLASS_NAME, methodName, "db2 user is domain user. extracting instance name ");
			int separator = db2InstanceName.lastIndexOf('\\');
			db2InstanceName = db2InstanceName.substring(separator + 1);
		}

		// Local host and service come from selfInstance, and remote host, service and instance
		// come from remoteInstance; every update targets selfInstance's database.
		String updateLocalHostIp = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_LOCAL_HOST " + selfInstance.getIpHostname();
		String updateLocalHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_LOCAL_SVC " + selfInstance.getHadrPort();

		String updateRemoteHostIp = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_HOST " + remoteInstance.getIpHostname();
		String updateRemoteHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_SVC " + remoteInstance.getHadrPort();
		String updateRemoteHostInstance = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_INST " + db2InstanceName;

		String updateHADRSyncMode = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING hadr_syncmode " + hadrSynchMode;

		// Registry settings made with db2set run without the db2cmd prefix, unlike the DB CFG
		// updates. DB2_HADR_ROS turns on reads on the standby, and DB2_STANDBY_ISO=UR sets their
		// isolation to uncommitted read.
		String updateHADR_ROS = "db2set DB2_HADR_ROS=ON";

		String updateSTANDBY_ISO = "db2set DB2_STANDBY_ISO=UR";
		try {
			if (updateHadrTargetList != null) {
				returnCode = db2ExecuteCommand(cmdLine + updateHadrTargetList,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHadrTargetList
						+ getCommandContent() + getErrorContent());
			} else {
				returnCode = 0;
			}

			// Return code 2 (warning) from the target list update is tolerated
			if (returnCode == 0 || returnCode == 2) {
				// From here on a step runs only after exit code 0; a 2 from any later step ends
				// the chain and is returned.
				returnCode = db2ExecuteCommand(cmdLine + updateLocalHostIp,
						db2ADMDir.getAbsolutePath(), true);
				// Host names are masked in the trace unless secret tags may be shown; the port and
				// instance updates are traced in full.
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostIp + getCommandContent()
							+ getErrorContent());
				} else {
					debug.trace("AGENT", CLASS_NAME, methodName, "db2 UPDATE DB CFG FOR "
							+ selfInstance.getDbName() + " USING HADR_LOCAL_HOST ****** "
							+ getCommandContent() + getErrorContent());
				}
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateLocalHostPort,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostPort
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostIp,
						db2ADMDir.getAbsolutePath(), true);
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostIp + getCommandContent()
							+ getErrorContent());
				} else {
					debug.trace("AGENT", CLASS_NAME, methodName, "db2 UPDATE DB CFG FOR "
							+ selfInstance.getDbName() + " USING HADR_REMOTE_HOST ******"
							+ getCommandContent() + getErrorContent());
				}

			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostPort,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostPort
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostInstance,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostInstance
						+ getCommandContent() + getErrorContent());
			}
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateHADRSyncMode,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHADRSyncMode
						+ getCommandContent() + getErrorContent());
			}

			// db2set is run with db2ADMDir as its home; its exit code gates the isolation setting
			// that follows.
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateHADR_ROS, db2ADMDir.getAbsolutePath(),
						true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHADR_ROS
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateSTANDBY_ISO, db2ADMDir.getAbsolutePath(),
						true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateSTANDBY_ISO
						+ getCommandContent() + getErrorContent());
			}
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while updating db2 HADR configuration.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while updating db2 HADR configuration." + getErrorContent());

			throw new AgentException(e);
		} finally {
			if (tempFile != null) {
				tempFile.delete();
			}
		}

		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;
	}

	/**
	 * Runs setupWAS.bat from <agentPath>\agent and returns the script's exit code. It passes the
	 * wsadmin.bat path, the WAS credentials, the database name, the primary and standby host and
	 * port, and the agent directory, in that order.
	 */
	@Override
	public int updateWASConfiguration(String agentPath, String wasPath, String wasUsername,
			String wasPassword,String dbName, String primaryDbHostname, String primaryDbPort,
			String standbyDbHostname, String standbyDbPort) throws AgentException {
		String methodName = "updateWASConfiguration(agentPath, wasPath, wasUsername, wasPassword, dbName, primaryDbHostname, primaryDbPort, standbyDbHostname, standbyDbPort)";
		debug.entry("AGENT", CLASS_NAME, methodName);

		int cmdRetCode = -1;

		Runtime runTime = Runtime.getRuntime();

		// Each argument is quoted so that paths and values with spaces stay whole. One extra pair
		// of quotes wraps the whole line after cmd /c, which strips the outermost pair when the
		// line starts with a quote.
		String commandUpdateWas = "cmd /c \"" + "\"" + agentPath + "\\agent\\"
				+ "setupWAS.bat"
				+ "\" " + "\"" + wasPath + "\\bin\\" + "wsadmin.bat"
				+ "\" "
				+ "\"" + wasUsername + "\" " 
				+ "\"" + wasPassword + "\" "
				+ "\"" + dbName 
				+ "\" " + 
				"\"" + primaryDbHostname 
				+ "\" " + "\"" + primaryDbPort
				+ "\" " + "\"" + standbyDbHostname 
				+ "\" " + "\"" + standbyDbPort + 
				"\" \"" + agentPath 
				+ "\\agent\"" + "\"";
		// The password is masked before the command is printed
		System.out.println("\n\n commandUpdateWas : \n"
				+ (wasPassword == null || wasPassword.isEmpty() ? commandUpdateWas
						: commandUpdateWas.replace(wasPassword, "********")));
		try {

			// The process starts in <agentPath>\agent, the folder the script is run from.
			Process process = runTime.exec(commandUpdateWas, null, new File(agentPath
					+ File.separatorChar + "agent"));
			// Both readers start before waitFor, so the child's output and error pipes have a
			// consumer while it runs and the wait can end.
			ProcessStreamReader ops = new ProcessStreamReader(process.getInputStream(), true);
			ProcessStreamReader eps = new ProcessStreamReader(process.getErrorStream(), true);

			ops.start();
			eps.start();

			process.waitFor();
			// exitValue is read only after waitFor returns; cmdRetCode keeps -1 only on paths that
			// throw, so a normal return always carries the real exit code.
			cmdRetCode = process.exitValue();

			debug.trace("AGENT", CLASS_NAME, methodName, ops.getStreamContent());
			debug.trace("AGENT", CLASS_NAME, methodName, eps.getStreamContent());

		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} catch (Exception e) {
			// InterruptedException from waitFor and any runtime failure land here and are wrapped
			// the same way as I/O errors.
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Runs the same db2pd -hadr command as execDB2PD but ignores its exit code. It returns
	 * whatever getCommandContent holds after the call, as text.
	 */
	@Override
	public String getDb2HadrStatus() throws AgentException {
		String methodName = "getDb2HadrStatus()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		String cmdDb2PD = "db2pd -d " + localDBName + " -hadr";
		try {
			db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Get DB2 HADR Status output : "
					+ getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing Get DB2 HADR Status command.");
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2pd command output."
					+ getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return getCommandContent();
	}

	/**
	 * Runs rollforward to end of logs and complete on the local database through db2cmd and
	 * returns its exit code.
	 */
	@Override
	public int execDDB2RollforwardEndOfLogs() throws AgentException {
		String methodName = "execDDB2RollforwardEndOfLogs()";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdRollforwardLogs = "db2cmd /w /c /i db2 rollforward db " + localDBName
				+ " to end of logs and complete";
		try {
			cmdRetCode = db2ExecuteCommand(cmdRollforwardLogs, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdRollforwardLogs
					+ getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing Rollforward to end of logs.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing Rollforward to end of logs" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Stops the Db2 database manager with force, which ends connected applications; it acts on the
	 * whole instance rather than only localDBName.
	 */
	@Override
	public int stopDB2() throws AgentException {
		String methodName = "stopDB2()";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdStopDB2 = "db2cmd /w /c /i db2 stop db manager force ";

		try {
			cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStopDB2 + getCommandContent()
					+ getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Stop DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Stop DB2 command"
					+ getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Starts the Db2 database manager through db2cmd and returns its exit code; like stopDB2, it
	 * takes no database name.
	 */
	@Override
	public int startDB2() throws AgentException {
		String methodName = "startDB2()";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdStartDB2 = "db2cmd /w /c /i db2 start db manager";

		try {
			cmdRetCode = db2ExecuteCommand(cmdStartDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStartDB2 + getCommandContent()
					+ getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing Start DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing Start DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Deactivates the local database through db2cmd and returns the exit code.
	 */
	@Override
	public int deactivateDB2HADR() throws AgentException {
		String methodName = "deactivateDB2HADR()";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdStopDB2 = "db2cmd /w /c /i db2 deactivate db " + localDBName;

		try {
			cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStopDB2 + getCommandContent()
					+ getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing deactivate DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing deactivate DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Activates the local database through db2cmd and returns the exit code; execDB2TakeoverHADR
	 * runs the same activation before its takeover.
	 */
	@Override
	public int activateDB2HADR() throws AgentException {
		String methodName = "activateDB2HADR()";
		int cmdRetCode = 0; // Success
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdStopDB2 = "db2cmd /w /c /i db2 activate db " + localDBName;

		try {
			cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStopDB2 + getCommandContent()
					+ getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing activate DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing activate DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Clears the HADR settings of selfInstance's database by setting each to NULL, using the same
	 * gated order as updateDb2HadrConfigurations. The target list goes first, and exit code 2 is
	 * accepted there; then come the alternate server, local host and service, and remote host,
	 * service and instance. It leaves hadr_syncmode and the db2set registry values untouched and
	 * returns the last step's exit code.
	 */
	@Override
	public int unsetDb2HadrConfiguration(KMTMultiMasterInstance selfInstance) throws AgentException {
		String methodName = "unsetDb2HadrConfiguration(selfInstance)";
		debug.entry("AGENT", CLASS_NAME, methodName);

		int returnCode = -1;

		String cmdLine = "db2cmd /w /c /i ";

		// Clears the alternate server entry for the database by setting both its host name and
		// port to NULL.
		String updatealternateServerName = "DB2 UPDATE ALTERNATE SERVER FOR DATABASE "
				+ selfInstance.getDbName() + " USING HOSTNAME NULL  PORT NULL";

		String updateLocalHostIp = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_LOCAL_HOST NULL";
		String updateLocalHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_LOCAL_SVC NULL";

		String updateRemoteHostIp = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_HOST NULL";
		String updateRemoteHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_SVC NULL";
		String updateRemoteHostInstance = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_INST NULL";

		// Always NULL here, so the script file always clears HADR_TARGET_LIST; it still goes
		// through a file, as on the update path.
		String targetList = "NULL";

		String updateHadrTargetList = null;
		File tempFile = null;
		if (targetList != null) {
			String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName()
					+ " USING HADR_TARGET_LIST " + targetList + ";";
			debug.trace("AGENT", CLASS_NAME, methodName, "fileContent=" + fileContent);

			String tempDir = FileUtil.getTempDir();
			try {
				tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(fileContent.getBytes());
				fos.close();
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName,
						"Error while creating temp file in db2 HADR configuration.", e);
				throw new AgentException(e);
			}
			updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
		}

		try {
			// The target-list script runs first; its temp file is removed in the finally block
			// once the chain ends.
			returnCode = db2ExecuteCommand(cmdLine + updateHadrTargetList,
					db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName, updateHadrTargetList
					+ getCommandContent() + getErrorContent());

			// Return code 2 (warning) from the target list update is tolerated
			if (returnCode == 0 || returnCode == 2) {
				returnCode = db2ExecuteCommand(cmdLine + updatealternateServerName,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updatealternateServerName
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateLocalHostIp,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostIp
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateLocalHostPort,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostPort
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostIp,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostIp
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostPort,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostPort
						+ getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostInstance,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostInstance
						+ getCommandContent() + getErrorContent());
			}

		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while unsetting db2 HADR configuration.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while unsetting db2 HADR configuration." + getErrorContent());

			throw new AgentException(e);
		} finally {
			if (tempFile != null) {
				tempFile.delete();
			}
		}

		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;

	}

	/**
	 * Stops the WAS server named server1 by running stopServer.bat from <wasPath>\bin with the
	 * given user and password, waits for it and returns its exit code.
	 */
	@Override
	public int stopWAS(String wasPath, String wasUsername, String wasPassword)
			throws AgentException {
		String methodName = "stopWAS(String wasPath, String wasUsername, String wasPassword)";
		debug.entry("AGENT", CLASS_NAME, methodName);

		int cmdRetCode = -1;

		Runtime runTime = Runtime.getRuntime();
		// The password is quoted and the user name is not, so only the password may contain
		// spaces; one outer pair of quotes wraps the whole line for cmd /c.
		String commandStopWas = "cmd /c " + "\"" + "\""
				+ wasPath + "\\bin\\"
				+ "stopServer.bat" + "\" " + "server1" + " " + "-username" 
				+ " " + wasUsername + " " + "-password" + " " + "\"" + wasPassword + "\"" + "\"";
		try {

			Process process = runTime.exec(commandStopWas, null, new File(wasPath
					+ File.separatorChar + "bin"));
			ProcessStreamReader ops = new ProcessStreamReader(process.getInputStream(), true);
			ProcessStreamReader eps = new ProcessStreamReader(process.getErrorStream(), true);

			ops.start();
			eps.start();

			process.waitFor();
			cmdRetCode = process.exitValue();

			debug.trace("AGENT", CLASS_NAME, methodName, ops.getStreamContent());
			debug.trace("AGENT", CLASS_NAME, methodName, eps.getStreamContent());

		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Starts server1 with startServer.bat from <wasPath>\bin, passing no credentials on the
	 * command line, and returns the script's exit code.
	 */
	@Override
	public int startWAS(String wasPath, String wasUsername, String wasPassword)
			throws AgentException {
		String methodName = "startWAS(String wasPath, String wasUsername, String wasPassword)";
		debug.entry("AGENT", CLASS_NAME, methodName);

		int cmdRetCode = -1;

		Runtime runTime = Runtime.getRuntime();
		String commandStartWas = "cmd /c " + "\"" + "\""
				+ wasPath + "\\bin\\"
				+ "startServer.bat" + "\" " + "server1" 
				+ "\"";

		try {

			Process process = runTime.exec(commandStartWas, null, new File(wasPath
					+ File.separatorChar + "bin"));
			ProcessStreamReader ops = new ProcessStreamReader(process.getInputStream(), true);
			ProcessStreamReader eps = new ProcessStreamReader(process.getErrorStream(), true);

			ops.start();
			eps.start();

			process.waitFor();
			cmdRetCode = process.exitValue();

			debug.trace("AGENT", CLASS_NAME, methodName, ops.getStreamContent());
			debug.trace("AGENT", CLASS_NAME, methodName, eps.getStreamContent());

		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Runs updateSKLMDataSource.py through wsadmin in Jython mode, with the WAS credentials and
	 * with newDBPassword as the script's argument, and returns wsadmin's exit code. The script
	 * path is SKLMAgentUtil.getAgentPath() plus \bin\was.
	 */
	@Override
	public int updateWASDatasource(String wasPath, String wasUsername, String wasPassword,
			String newDBPassword) throws AgentException {
		String methodName = "updateWASDatasource(String wasPath, String wasUsername, String wasPassword, String sklmHome)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		int cmdRetCode = -1;

		Runtime runTime = Runtime.getRuntime();
		try {

			String sklmInstallDir = SKLMAgentUtil.getAgentPath();
			String commandUpdateWAS = "cmd /c " + "\"" + "\""
					+ wasPath + "\\bin\\"
					+ "wsadmin.bat" + "\" -lang jython -username " + wasUsername + " "
					+ "-password" + " " + "\"" + wasPassword + "\"" + " " + "-f" + " "
					+ "\"" + sklmInstallDir  + "\\bin\\was\\" + "updateSKLMDataSource.py"  + "\" "
					+ "\"" + newDBPassword + "\"" + " \"";

			Process process = runTime.exec(commandUpdateWAS, null, new File(wasPath
					+ File.separatorChar  + "bin"));

			// The readers consume both pipes so that wsadmin cannot stall on its output; their
			// content is not traced in this method.
			ProcessStreamReader ops = new ProcessStreamReader(process.getInputStream(), true);
			ProcessStreamReader eps = new ProcessStreamReader(process.getErrorStream(), true);

			ops.start();
			eps.start();

			process.waitFor();
			cmdRetCode = process.exitValue();

		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Runs the named Kerberos Jython script from <agentPath>\kerberos through wsadmin and returns
	 * wsadmin's exit code. It passes the database service name, user id, password and the
	 * krb5.conf and jaas.conf paths.
	 */
	@Override
	public int updateWASDatasourceForKerberos(String scriptName, String wasPath, String wasUsername,
			String wasPassword, String dbServiceName, String userId, String password)
			throws AgentException {

		String methodName = "updateWASDatasourceForKerberos(String wasPath, String wasUsername, String wasPassword, String sklmHome)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		int cmdRetCode = -1;

		Runtime runTime = Runtime.getRuntime();
		try {

			String sklmInstallDir = SKLMAgentUtil.getAgentPath();
			// The config files live in a kerberos subfolder of the agent scripts path; the
			// trailing separator lets the file names be appended directly.
			String kerberosFolderPath = MultiMasterAgentUtil.getAgentScriptsFilePath()
					+ File.separator + "kerberos" + File.separator;
			// Use the short path form so the path contains no spaces
			if (kerberosFolderPath.contains("Program Files")) {
				kerberosFolderPath = kerberosFolderPath.replace("Program Files", "Progra~1");
			}
			String krbConfPath = kerberosFolderPath + "krb5.conf";
			String jaasConfPath = kerberosFolderPath + "jaas.conf";

			// The service name and user id go unquoted, so they must contain no spaces; the
			// password and both config paths are quoted.
			String commandUpdateWAS = "cmd /c " + "\"" + "\""
					+ wasPath + "\\bin\\"
					+ "wsadmin.bat" + "\" -lang jython -username " + wasUsername + " " 
					+ "-password" + " \"" + wasPassword + "\" -f \"" + sklmInstallDir + "\\kerberos\\" + scriptName + "\" " 
					+ dbServiceName + " " + userId + " \"" + password + "\" \"" + krbConfPath + "\" \"" + jaasConfPath + "\" \"";
			// Traces the same command line with both passwords replaced by asterisks.
			debug.trace("AGENT", CLASS_NAME, methodName, "commandStartAgent : cmd /c \"\"" + wasPath
					+ "\\bin\\"
					+ "wsadmin.bat" + "\" -lang jython -username " + wasUsername + " " 
					+ "-password" + " ********* -f \"" + sklmInstallDir + "\\kerberos\\" + scriptName + "\" " 
					+ dbServiceName + " " + userId + " ******** \"" + krbConfPath + "\" \"" + jaasConfPath + "\" \"");
			// The working directory is wasPath/bin; Windows accepts the forward slash as a path
			// separator.
			Process process = runTime.exec(commandUpdateWAS, null, new File(wasPath + "/bin"));
			ProcessStreamReader ops = new ProcessStreamReader(process.getInputStream(), true);
			ProcessStreamReader eps = new ProcessStreamReader(process.getErrorStream(), true);

			ops.start();
			eps.start();

			process.waitFor();
			cmdRetCode = process.exitValue();

		} catch (Exception e) {
			// Every failure, including I/O errors and interruption, is traced and wrapped in
			// AgentException.
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}
}
