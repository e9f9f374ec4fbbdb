/*
 * Runs DB2 and application-server administration commands through sh for the multi-master agent.
 * It starts, stops, activates and takes over HADR databases, rewrites their HADR settings, and
 * reconfigures or restarts the server. Each DB2 command is a string passed to the inherited
 * db2ExecuteCommand with a home directory. getDB2CommandArray wraps each command in an sh call to
 * DB2SklmCmdExec.sh. The methods share inherited state: localDBName, localDBInstancePath,
 * localDBUserName, and the db2ADMDir and db2BINDir that loadDb2CommandDirPaths sets. After each
 * run they read output through getCommandContent and getErrorContent. Exceptions are traced and
 * rethrown as AgentException, while exit codes are returned to the caller unjudged.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Each override builds one command line, runs it, traces stdout and stderr, and returns the exit
 * code. The constructor adds nothing to the superclass setup.
 */
public class AgentCmdExecLinUtil extends AbstractAgentCmdExecUtil {
	/**
	 * Appended to the instance path: /home/inst gives /home/inst/sqllib/adm, the home directory
	 * that the db2pd calls in this class use.
	 */
	private static final String DB2_ADM_DIR_SUFFIX 		= File.separator +"sqllib"+File.separator +"adm";
	/**
	 * Same layout for the bin directory: /home/inst becomes /home/inst/sqllib/bin.
	 */
	private static final String DB2_BIN_DIR_SUFFIX 		= File.separator +"sqllib"+File.separator +"bin";
	/**
	 * Every DB2 command runs through this script; getDB2CommandArray names it bare, with no
	 * directory.
	 */
	private static final String DB2_COMMAND_EXEC_SCRIPT_NAME = "DB2SklmCmdExec.sh";
	
	protected AgentCmdExecLinUtil() throws AgentException {
		super();
	}

	/**
	 * Runs the db2pd HADR report for the local database. db2ADMDir must already be set, normally
	 * by loadDb2CommandDirPaths, because its absolute path is read here.
	 */
	@Override
	public int execDB2PD() throws AgentException {
		final String methodName="execDB2PD";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd");
		String cmdDb2PD = "db2pd -d " + localDBName + " -hadr";

		try {
			// Unlike the db2 commands further down, db2pd is given the adm directory as its home
			// directory instead of an empty string.
			cmdRetCode = db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output." + 
					getCommandContent() + getErrorContent());	
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing takeOver command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2pd command output." + 
					getErrorContent());
			// Any exception, runtime ones included, is wrapped, so callers only ever see
			// AgentException from this method.
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Starts HADR with the local database in the standby role. The exit code is returned as is, so
	 * the caller decides what a nonzero value means.
	 */
	@Override
	public int execDB2StartHADRasStandby() throws AgentException {
		final String methodName="execDB2StartHADRasStandby";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd");
		String cmdStartHADR = "db2 start hadr on database " + localDBName + " as standby";

		try {
			cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 start hadr as standby command output." + 
					getCommandContent() + getErrorContent());	
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing start hadr as standby command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 start hadr as standby command output." + 
					getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Activates the local database and then forces an HADR takeover on it, running the two
	 * commands one after the other.
	 */
	@Override
	public int execDB2TakeoverHADR() throws AgentException {
		final String methodName="execDB2TakeoverHADR";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		String cmdActivate = "db2 activate database " + localDBName; 
		String cmdTakeover = "db2 takeover hadr on database " + localDBName + " by force";

		int returnCode = 0;
		try {
			// The activate return code is overwritten by the takeover's. A nonzero activate result
			// therefore does not stop the takeover, and only the takeover code reaches the caller.
			returnCode = db2ExecuteCommand(cmdActivate, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output." + 
					getCommandContent() + getErrorContent());
			
			// execute takeover command
			returnCode = db2ExecuteCommand(cmdTakeover, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 takeover command output." + 
					getCommandContent() + getErrorContent());
			
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing takeOver command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output." + 
					getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;
	}
	
	/**
	 * Derives both DB2 tool directories from localDBInstancePath. It has to run after that field
	 * is set and before execDB2PD or getDb2HadrStatus, which read db2ADMDir.
	 */
	@Override
	public void loadDb2CommandDirPaths() {
		db2ADMDir = new File(localDBInstancePath + DB2_ADM_DIR_SUFFIX);
		db2BINDir = new File(localDBInstancePath + DB2_BIN_DIR_SUFFIX); 
	}

	/**
	 * Builds the argument vector that runs one DB2 command string through sh and
	 * DB2SklmCmdExec.sh: instance path, instance user, the whole command as a single argument, and
	 * its home directory. When Kerberos is configured, the server principal is added as a seventh
	 * element. Example without Kerberos, for command db2 activate db X with home "": sh,
	 * DB2SklmCmdExec.sh, path, user, "db2 activate db X", "".
	 */
	@Override
	public String[] getDB2CommandArray(String cmdStr, String cmdHomeDir) {
		String[] cmdArray = new String[0];
		boolean kerberos = PropertyChecker.isKerberosConfigured();
		if (kerberos) {
			// retrieve kerberos parameters
			String dbServiceName = "";
			String kerberosFolderPath = ""; 
			// Lookup failures are only traced. dbServiceName and the folder path then stay empty,
			// and the Kerberos-form array is still built with an empty principal.
			try {
				dbServiceName = (String) TKLMUtil.getKerberosProperties().get("kerberosServerPrincipal");
				kerberosFolderPath = MultiMasterAgentUtil.getAgentScriptsFilePath()
						+ File.separator + "kerberos" + File.separator;
				// Any Program Files segment is replaced by the space-free short form before the
				// path is used.
				if (kerberosFolderPath.contains("Program Files")) {
					kerberosFolderPath = kerberosFolderPath.replace("Program Files", "Progra~1");
				}
				
			} catch (KLMException e) {
				debug.trace("AGENT", CLASS_NAME, "getDB2CommandArray", e.getMessage());
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, "getDB2CommandArray", e.getMessage());
			}

			debug.trace("AGENT", CLASS_NAME, "getDB2CommandArray", "dbServiceName: " + dbServiceName);
			// This sets a JVM-wide system property, so it applies to every Kerberos use in the
			// process, not only this command. With an empty folder path it becomes the relative
			// name krb5.conf.
			System.setProperty("java.security.krb5.conf", kerberosFolderPath + "krb5.conf");
			
			cmdArray = new String[] { "sh", DB2_COMMAND_EXEC_SCRIPT_NAME, localDBInstancePath, 
					localDBUserName, cmdStr, cmdHomeDir, dbServiceName };
		} else {
			cmdArray = new String[] { "sh", DB2_COMMAND_EXEC_SCRIPT_NAME, localDBInstancePath, 
					localDBUserName, cmdStr, cmdHomeDir };
		}
		return cmdArray;
	}
	
	/**
	 * Starts HADR with the local database as primary. The trace line starts with the command text
	 * itself.
	 */
	@Override
	public int execDB2StartHADRasPrimary() throws AgentException {
		final String methodName="execDB2StartHADRasPrimary()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		String cmdStartHADR = "db2 start hadr on database " + localDBName + " as primary";

		try {
			cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStartHADR + 
					getCommandContent() + getErrorContent());	
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing start hadr as primary command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing start hadr as primary command." + 
					getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Stops HADR on the local database and returns the exit code without checking it.
	 */
	@Override
	public int execDB2StopHADR() throws AgentException {
		final String methodName="execDB2StopHADR()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);

		String cmdStopHADR = "db2 stop hadr on database " + localDBName; 

		try {
			cmdRetCode = db2ExecuteCommand(cmdStopHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStopHADR + getCommandContent() + getErrorContent());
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
	 * Points this database's HADR settings at its partners through a chain of DB2 commands,
	 * returning 0 or the first code that stops the chain. The role is decided by host name. If
	 * self matches the primary, the remote is the first standby and the sync mode is SYNC.
	 * Otherwise the remote is the primary and the mode comes from getHADRSyncMode. In the primary
	 * case, standbyInstances must be non-empty, because get(0) throws IndexOutOfBoundsException on
	 * an empty list.
	 */
	@Override
	public int updateDb2HadrConfigurations(KMTMultiMasterInstance selfInstance,
			KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances) throws AgentException {
		final String methodName="updateDb2HadrConfigurations(primaryMultiMasterInstance, standbyMultiMasterInstance)";
		debug.entry("AGENT", CLASS_NAME, methodName);

		int returnCode = -1;		
		KMTMultiMasterInstance remoteInstance = null;
		String hadrSynchMode = null;

		// Identity is plain string equality on getIpHostname. The same machine given once as a
		// name and once as an IP address counts as two hosts.
		if (selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())){
			// pick first standby instance as remote instance
			remoteInstance = standbyInstances.get(0);
			debug.trace("AGENT", CLASS_NAME, methodName, "remoteInstance [if] = " + remoteInstance.toString());
			hadrSynchMode = "SYNC";
		} else {
			remoteInstance = primaryInstance;
			debug.trace("AGENT", CLASS_NAME, methodName, "remoteInstance [else] = " + remoteInstance.toString());
			hadrSynchMode = getHADRSyncMode(selfInstance, standbyInstances);
		}
		// Stays the literal NULL with zero or one standby, so the script written below then clears
		// HADR_TARGET_LIST.
		String targetList = "NULL";

		// HADR_TARGET_LIST needs to be updated for all cases if the count is greater than 1
		if (standbyInstances.size() > 1) {
			// On the primary, the list holds every standby as host:port joined by a pipe. Standbys
			// A:1 and B:2 give A:1|B:2, with no trailing pipe because the last index is skipped.
			if (selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())){
				targetList = "";			
				for (int i = 0; i < standbyInstances.size(); i++) {
					KMTMultiMasterInstance standbyInstance = standbyInstances.get(i);
					targetList = targetList + standbyInstance.getIpHostname() + ":" + standbyInstance.getHadrPort(); 
					if (i < standbyInstances.size()-1) {
						targetList = targetList + "|";
					}
				}
			} else {
				targetList = "";
				// On a standby, the list starts with the primary and its pipe, followed by the
				// other standbys, with self excluded by host name.
				targetList = primaryInstance.getIpHostname() + ":" + primaryInstance.getHadrPort() + "|";

				// Counts the pipes still needed between the other standbys, which is size minus 2
				// when self is one of them. Example with standbys A, B, C, self B and primary P:9:
				// P:9| then A:pa| (count 1 to 0), B skipped, then C:pc with no pipe, giving
				// P:9|A:pa|C:pc.
				int delimeterCount = standbyInstances.size() - 2;	
				for (int i = 0; i < standbyInstances.size(); i++) {
					KMTMultiMasterInstance standbyInstance = standbyInstances.get(i);
					if(!selfInstance.getIpHostname().equals(standbyInstance.getIpHostname())) {
						targetList = targetList + standbyInstance.getIpHostname() + ":" + standbyInstance.getHadrPort();
						if (delimeterCount > 0) {
							targetList = targetList + "|";
						}
						delimeterCount--;
					}
				}
			}
		}

		debug.trace("AGENT", CLASS_NAME, methodName, "Updated targetList="+targetList);
		String updateHadrTargetList = null;
		File tempFile = null;
		if (targetList != null) {
			String newLine = System.getProperty("line.separator");
			// Written as a CLP script and run with db2 -tvf, where -t makes the semicolon end the
			// statement and -v echoes it. The list therefore reaches DB2 from a file, not as a
			// command-line argument.
			String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName() 
			+ " USING HADR_TARGET_LIST " + targetList + ";" + newLine;
			// Unless secret tags may be shown, the trace masks the list, since it holds host names
			// and ports.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("AGENT", CLASS_NAME, methodName, "fileContent="+fileContent);
			} else {
				debug.trace("AGENT", CLASS_NAME, methodName, "fileContent = UPDATE DB CFG FOR " 
						+ selfInstance.getDbName() + " USING HADR_TARGET_LIST ******");
			}
			String tempDir = FileUtil.getTempDir();
			try {
				// The temp file takes prefix updatehadrtargetlist and suffix db2 in the product
				// temp directory. The finally block below deletes it once the command chain ends,
				// on success or exception.
				tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
				FileOutputStream fos = new FileOutputStream(tempFile);
				// Encoded with the platform default charset.
				fos.write(fileContent.getBytes()); 
				fos.close();
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName, "Error while creating temp file in db2 HADR configuration.", e);
				throw new AgentException(e);
			}
			updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
		}

		// The remote instance name is the remote user name with any domain prefix removed.
		// DOMAIN\inst1 becomes inst1, since only the text after the last backslash is kept.
		String db2InstanceName = remoteInstance.getDbUserName();
		if (db2InstanceName.contains("\\")){
			debug.trace("AGENT", CLASS_NAME, methodName, "db2 user is domain user. extracting instance name ");
			int separator = db2InstanceName.lastIndexOf('\\');
			db2InstanceName = db2InstanceName.substring(separator+1);
		}

		// Each setting is a separate CLP command against selfInstance's database. Local values
		// come from self, and remote values from the remoteInstance chosen above.
		String updateLocalHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_LOCAL_HOST " + selfInstance.getIpHostname();

		String updateLocalHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_LOCAL_SVC " + selfInstance.getHadrPort();

		String updateRemoteHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName()  
		+ " USING HADR_REMOTE_HOST " + remoteInstance.getIpHostname();

		String updateRemoteHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_REMOTE_SVC " + remoteInstance.getHadrPort();

		String updateRemoteHostInstance = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_REMOTE_INST " + db2InstanceName;

		String updateHADRSyncMode = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING " + "hadr_syncmode " + hadrSynchMode;

		// The last two are db2set instance registry settings, not database configuration.
		// DB2_HADR_ROS=ON allows reads on the standby, and DB2_STANDBY_ISO=UR runs them at
		// uncommitted-read isolation.
		String updateHADR_ROS = "db2set DB2_HADR_ROS=ON";

		String updateSTANDBY_ISO = "db2set DB2_STANDBY_ISO=UR";

		try {
			// With no script command, the chain starts as though that step had returned 0.
			if(updateHadrTargetList != null){
				returnCode = db2ExecuteCommand(updateHadrTargetList, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHadrTargetList + getCommandContent() + getErrorContent());
			} else {
				returnCode = 0;
			}
			
			// The target-list step may end with 0 or 2 and the chain still continues. Every later
			// step needs exactly 0, so the first other code skips all remaining steps and is
			// returned.
			if (returnCode == 0 || returnCode == 2) {
				returnCode = db2ExecuteCommand(updateLocalHostIp, "", true);
				// The same masking rule as the file-content trace hides the local host here, and
				// the remote host two steps later.
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostIp + getCommandContent() + getErrorContent());
				} else {
					debug.trace("AGENT", CLASS_NAME, methodName, "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
				+ " USING HADR_LOCAL_HOST ****** " + getCommandContent() + getErrorContent());
				}
			}
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateLocalHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostPort + getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateRemoteHostIp, "", true);
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostIp + getCommandContent() + getErrorContent());
				} else {
					debug.trace("AGENT", CLASS_NAME, methodName, "db2 UPDATE DB CFG FOR " + selfInstance.getDbName()   
							+ " USING HADR_REMOTE_HOST ******" + getCommandContent() + getErrorContent());
				}
			}
			
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateRemoteHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostPort + getCommandContent() + getErrorContent());
			}
			
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateRemoteHostInstance, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostInstance + getCommandContent() + getErrorContent());
			}
			
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateHADRSyncMode, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHADRSyncMode + getCommandContent() + getErrorContent());
			}
			
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateHADR_ROS, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHADR_ROS + getCommandContent() + getErrorContent());
			}
			
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateSTANDBY_ISO, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateSTANDBY_ISO + getCommandContent() + getErrorContent());
			}			
		} catch(Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while updating db2 HADR configuration.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while updating db2 HADR configuration." + getErrorContent());
			throw new AgentException(e);
		} finally {
			// Removes the CLP script whether the chain succeeded, stopped early or threw.
			if(tempFile != null) {
				tempFile.delete();
			}
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;
	}

	/**
	 * Runs agent/setupWAS.sh under sh, with agentPath as the working directory. It passes as
	 * positional arguments the wsadmin.sh path under WAS_HOME, the server credentials, the
	 * database name, the primary and standby host and port, and the agent directory. If WAS_HOME
	 * is unset, getenv returns null and that argument reads null/bin/wsadmin.sh.
	 */
	@Override
	public int updateWASConfiguration(String agentPath, String wasPath, String wasUsername, String wasPassword, String dbName,
			String primaryDbHostname, String primaryDbPort, String standbyDbHostname, String standbyDbPort) throws AgentException {
		final String methodName="updateWASConfiguration("
				+ "agentPath, wasPath, wasUsername, wasPassword, dbName, primaryDbHostname, primaryDbPort, standbyDbHostname, standbyDbPort)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		String [] cmdArray = {"sh", 
				agentPath+"/agent/setupWAS.sh",
				System.getenv("WAS_HOME")+"/bin/wsadmin.sh",
				wasUsername,
				wasPassword,
				dbName,
				primaryDbHostname,
				primaryDbPort,
				standbyDbHostname,
				standbyDbPort,
				agentPath+"/agent" };
		
		int cmdRetCode = -1;
		try {
			// Only IOException and InterruptedException can leave executeCommand here. Both are
			// traced with the captured stderr and wrapped.
			cmdRetCode = executeCommand(new File(agentPath), cmdArray);
			debug.trace("AGENT", CLASS_NAME, methodName, getCommandContent());
		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		} catch (InterruptedException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}
	

	/**
	 * Issues the same db2pd call as execDB2PD, but ignores the exit code and returns the captured
	 * standard output instead. A run that throws nothing always yields whatever getCommandContent
	 * holds afterwards.
	 */
	@Override
	public String getDb2HadrStatus() throws AgentException {
		final String methodName="getDb2HadrStatus()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		String cmdDb2PD = "db2pd -d " + localDBName + " -hadr";

		try {
			db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Get DB2 HADR Status output : " +
					getCommandContent() + getErrorContent());	
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Get DB2 HADR Status command.");
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2pd command output." + 
					getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return getCommandContent();
	}

	/**
	 * Rolls the local database forward through all available logs and completes the rollforward,
	 * returning the CLP exit code.
	 */
	@Override
	public int execDDB2RollforwardEndOfLogs() throws AgentException {
		final String methodName="execDDB2RollforwardEndOfLogs()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		String cmdRollforwardLogs = "db2 rollforward db " + localDBName + " to end of logs and complete"; 

		try {
			cmdRetCode = db2ExecuteCommand(cmdRollforwardLogs, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdRollforwardLogs + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Rollforward to end of logs.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Rollforward to end of logs" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Stops the whole DB2 instance, forcing off connected applications, not just localDBName.
	 */
	@Override
	public int stopDB2() throws AgentException {
		final String methodName="stopDB2()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		String cmdStopDB2 = "db2 stop db manager force "; 

		try {
			cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStopDB2 + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Stop DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Stop DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Starts the DB2 instance's database manager; it takes no database name.
	 */
	@Override
	public int startDB2() throws AgentException {
		final String methodName="startDB2()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		String cmdStartDB2 = "db2 start db manager"; 

		try {
			cmdRetCode = db2ExecuteCommand(cmdStartDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdStartDB2 + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Start DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Start DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Deactivates the local database. It is the counterpart of activateDB2HADR, which issues the
	 * same activation text as the first step of execDB2TakeoverHADR.
	 */
	@Override
	public int deactivateDB2HADR() throws AgentException {
		final String methodName="deactivateDB2HADR()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		String cmdDeactivateDB2HADR = "db2 deactivate db " + localDBName;

		try {
			cmdRetCode = db2ExecuteCommand(cmdDeactivateDB2HADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdDeactivateDB2HADR + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing deactivate DB2 HADR command", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing deactivate DB2 HADR command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Activates the local database and returns the exit code unchecked.
	 */
	@Override
	public int activateDB2HADR() throws AgentException {
		final String methodName="activateDB2HADR()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		String cmdActivateDB2HADR = "db2 activate db " + localDBName; 

		try {
			cmdRetCode = db2ExecuteCommand(cmdActivateDB2HADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, cmdActivateDB2HADR + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing activate DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing activate DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}
	
	/**
	 * Reverses the HADR setup for selfInstance's database. It clears the target list through a
	 * temp CLP script, then sets the alternate server and each HADR host, port and instance
	 * setting to NULL. It uses the same stop-at-first-nonzero chain as
	 * updateDb2HadrConfigurations. The sync mode and the db2set registry values are left as they
	 * are.
	 */
	@Override
	public int unsetDb2HadrConfiguration(KMTMultiMasterInstance selfInstance) throws AgentException {
		final String methodName="unsetDb2HadrConfiguration(selfInstance)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		int returnCode = -1;		

		String cmdLine = "db2cmd /w /c /i ";
		
		// Clears the alternate server host name and port recorded for the database.
		String updatealternateServerName = "db2 UPDATE ALTERNATE SERVER FOR DATABASE " 
				+ selfInstance.getDbName() + " USING HOSTNAME NULL "
				+ " PORT NULL";
		
		String updateLocalHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_LOCAL_HOST NULL";

		String updateLocalHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_LOCAL_SVC NULL";

		String updateRemoteHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName()  
		+ " USING HADR_REMOTE_HOST NULL";

		String updateRemoteHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_REMOTE_SVC NULL";

		String updateRemoteHostInstance = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() 
		+ " USING HADR_REMOTE_INST NULL";

		// Always the literal NULL, so the script always clears HADR_TARGET_LIST.
		String targetList = "NULL";
		
		String updateHadrTargetList = null;
		File tempFile = null;
		if (targetList != null) {
			// Unlike the update path, no line separator follows the semicolon; the file holds this
			// single statement.
			String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName() 
			+ " USING HADR_TARGET_LIST " + targetList + ";";
			debug.trace("AGENT", CLASS_NAME, methodName, "fileContent="+fileContent);
			String tempDir = FileUtil.getTempDir();
			try {
				tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(fileContent.getBytes()); 
				fos.close();
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName, "Error while creating temp file in db2 HADR configuration.", e);
				throw new AgentException(e);
			}
			updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
		}		

		try {
			returnCode = db2ExecuteCommand(updateHadrTargetList, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, updateHadrTargetList + getCommandContent() + getErrorContent());

			// As in the update chain, the script step may return 0 or 2, and every later step
			// needs 0.
			if (returnCode == 0 || returnCode == 2) {
				returnCode = db2ExecuteCommand(updatealternateServerName, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updatealternateServerName + getCommandContent() + getErrorContent());
			} 
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateLocalHostIp, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostIp + getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateLocalHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostPort + getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateRemoteHostIp, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostIp + getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateRemoteHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostPort + getCommandContent() + getErrorContent());
			}

			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(updateRemoteHostInstance, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostInstance + getCommandContent() + getErrorContent());
			}

		} catch(Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while unsetting db2 HADR configuration.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while unsetting db2 HADR configuration." + getErrorContent());
			throw new AgentException(e);
		} finally {
			// Deletes the CLP script after the chain, on success or exception.
			if(tempFile != null) {
				tempFile.delete();
			}
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;
	}

	/**
	 * Stops the server instance named server1 with bin/stopServer.sh, passing the admin user and
	 * password as arguments. wasPath/bin is the working directory, and the script's exit code is
	 * returned.
	 */
	@Override
	public int stopWAS(String wasPath, String wasUsername, String wasPassword) throws AgentException {
		final String methodName="stopWAS(String wasPath, String wasUsername, String wasPassword)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		int cmdRetCode = -1;
		Runtime.getRuntime();
		String [] cmdArray = {"sh",
				wasPath+"/bin/stopServer.sh",
				"server1",
				"-username",
				wasUsername,
				"-password",
				wasPassword };
		try {
			cmdRetCode = executeCommand(new File(wasPath+"/bin/"), cmdArray);
			debug.trace("AGENT", CLASS_NAME, methodName, getCommandContent());
		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		} catch (InterruptedException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Starts server1 with bin/startServer.sh from wasPath/bin; unlike stopWAS, no credentials are
	 * passed.
	 */
	@Override
	public int startWAS(String wasPath, String wasUsername, String wasPassword) throws AgentException {
		final String methodName="startWAS(String wasPath, String wasUsername, String wasPassword)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		int cmdRetCode = -1;
		Runtime.getRuntime();
		String [] cmdArray = {"sh",
				wasPath+"/bin/startServer.sh",
				"server1" };
		try {
			cmdRetCode = executeCommand(new File(wasPath+"/bin/"), cmdArray);
			debug.trace("AGENT", CLASS_NAME, methodName, getCommandContent());
		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		} catch (InterruptedException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Runs wsadmin in Jython mode on bin/was/updateSKLMDataSource.py under the agent path, with
	 * the new database password as the script's one argument. Runtime.exec is called directly, and
	 * this method reads no output from the process. It blocks in waitFor until wsadmin exits and
	 * returns that exit value.
	 */
	@Override
	public int updateWASDatasource(String wasPath, String wasUsername, String wasPassword, String newDBPassword) throws AgentException {
		final String methodName="updateWASDatasource(String wasPath, String wasUsername, String wasPassword, String sklmHome)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		int cmdRetCode = -1;
		Runtime runTime = Runtime.getRuntime();
		try {
			String sklmInstallDir = SKLMAgentUtil.getAgentPath();

			String [] commandStartAgent = {"sh", wasPath + "/bin/wsadmin.sh", "-lang", "jython", "-username", wasUsername,
					"-password", wasPassword, "-f", sklmInstallDir +
					"/bin/was/updateSKLMDataSource.py", newDBPassword };
			// The trace repeats the command with both the admin password and the new database
			// password masked.
			debug.trace("AGENT", CLASS_NAME, methodName, "commandStartAgent : sh " + wasPath + "/bin/wsadmin.sh -lang jython -username " 
					+ wasUsername + " -password ******* -f " + sklmInstallDir + 
					"/bin/was/updateSKLMDataSource.py ********");

			Process	process = runTime.exec(commandStartAgent, null, new File(wasPath+"/bin"));
			process.waitFor();
			cmdRetCode = process.exitValue();
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}  			
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Works like updateWASDatasource, but runs the named script from the kerberos folder under the
	 * agent path. The script receives the database service principal, user id, password, and the
	 * paths of krb5.conf and jaas.conf in the agent scripts kerberos folder.
	 */
	@Override
	public int updateWASDatasourceForKerberos(String scriptName, String wasPath, String wasUsername, String wasPassword,
			String dbServiceName, String userId, String password) throws AgentException {
		final String methodName="updateWASDatasourceForKerberos(String wasPath, String wasUsername, String wasPassword, String sklmHome)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		int cmdRetCode = -1;
		Runtime runTime = Runtime.getRuntime();
		try {
			String sklmInstallDir = SKLMAgentUtil.getAgentPath();
			// Built the same way as in getDB2CommandArray, but without the Progra~1 rewrite.
			String kerberosFolderPath = MultiMasterAgentUtil.getAgentScriptsFilePath()
					+ File.separator + "kerberos" + File.separator ;
			String krbConfPath = kerberosFolderPath + "krb5.conf";
			String jaasConfPath = kerberosFolderPath + "jaas.conf";
			
			String [] commandUpdateWAS = {"sh", wasPath + "/bin/wsadmin.sh", "-lang", "jython", "-username", wasUsername,
					"-password", wasPassword, "-f", sklmInstallDir + "/kerberos/" + scriptName, dbServiceName,
					userId, password, krbConfPath, jaasConfPath };
			// Only the admin password and the script's password argument are masked; the
			// principal, user id and config paths are traced as given.
			debug.trace("AGENT", CLASS_NAME, methodName, "commandStartAgent : sh " + wasPath + "/bin/wsadmin.sh -lang jython -username " 
					+ wasUsername + " -password ******* -f " + sklmInstallDir + "/kerberos/" + scriptName + " " + dbServiceName + " " 
					+ userId + " " + "******** " + krbConfPath + " " + jaasConfPath);
			Process	process = runTime.exec(commandUpdateWAS, null, new File(wasPath+"/bin"));
			process.waitFor();
			cmdRetCode = process.exitValue();
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}  			
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

}
