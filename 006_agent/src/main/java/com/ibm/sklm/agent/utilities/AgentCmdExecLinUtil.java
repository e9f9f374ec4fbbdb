/*
 * Builds DB2 and WebSphere command lines for a Linux or Unix host and runs them through the
 * execution helpers inherited from AbstractAgentCmdExecUtil. Most methods form one db2 command
 * from the inherited localDBName, pass it to db2ExecuteCommand, trace the captured output and
 * error text, and wrap any failure in AgentException while returning the command's exit code. The
 * inherited fields localDBInstancePath, localDBUserName and db2ADMDir are shared state: the two
 * db2pd methods read db2ADMDir, which loadDb2CommandDirPaths must have set first. The two HADR
 * configuration methods write the target-list statement to a temporary file, run it with db2 -tvf,
 * then chain UPDATE commands that stop at the first failing exit code.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * This class provides all the necessary API's to execute a db2 utility (db2pd, takeOver e.t.c) and few Was utilities
 * for WAS modifications
 */
public class AgentCmdExecLinUtil extends AbstractAgentCmdExecUtil {

    /**
     * Appended to localDBInstancePath in loadDb2CommandDirPaths, so an instance path of /home/inst
     * gives /home/inst/sqllib/adm on Linux.
     */
    private final static String DB2_ADM_DIR_SUFFIX = File.separator + "sqllib" + File.separator + "adm";
    private final static String DB2_BIN_DIR_SUFFIX = File.separator + "sqllib" + File.separator + "bin";
    /**
     * Passed to sh as a bare file name, so the shell resolves it against the working directory of
     * the launched process, not against either sqllib directory.
     */
    private static final String DB2_COMMAND_EXEC_SCRIPT_NAME = "DB2SklmCmdExec.sh";

    /**
     * Protected, so only subclasses and classes in this package can create an instance; it sets no
     * state of its own and relies on whatever the superclass constructor does.
     */
    protected AgentCmdExecLinUtil() throws AgentException {
    }
    
    /**
     * This API executes a db2pd utility 
     */
    @Override
    public int execDB2PD() throws AgentException {
        // Runs db2pd with the -hadr option against localDBName and returns its exit code; the HADR
        // report stays in the command content that the trace reads, and getDb2HadrStatus is the
        // variant that returns that text.
        String methodName = "execDB2PD";
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);
        debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd");
        String cmdDb2PD =  "db2pd -d " + localDBName + " -hadr";
        try {
			// Unlike the other commands, which pass an empty home directory, this one passes the
			// adm directory, so db2ADMDir must already be non-null or getAbsolutePath throws and
			// the failure surfaces as AgentException.
			cmdRetCode = db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output." + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing takeOver command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2pd command output." + getErrorContent());
			throw new AgentException(e);
		}
        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int execDB2StartHADRasStandby() throws AgentException {
        String methodName = "execDB2StartHADRasStandby";
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);
        debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd");
        // Starts HADR on the local database in the standby role; the exit code of the db2 command
        // is returned unchanged, and any exception from the helper is rethrown as AgentException
        // after the error content is traced.
        String cmdStartHADR =  "db2 start hadr on database " + localDBName + " as standby";
        try {
			cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 start hadr as standby command output." + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing start hadr as standby command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 start hadr as standby command output." + getErrorContent());
			throw new AgentException(e);
		}
        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int execDB2TakeoverHADR() throws AgentException{
        String methodName = "execDB2TakeoverHADR";
        debug.entry("AGENT", CLASS_NAME, methodName);
        // The database is activated before the forced takeover. The activate code is overwritten
        // by the takeover code, so the takeover runs whatever activate returned and only the
        // takeover code reaches the caller.
        String cmdActivate =  "db2 activate database " + localDBName;
        String cmdTakeover = "db2 takeover hadr on database " + localDBName + " by force";
        int returnCode = 0;
        try {
        	returnCode = db2ExecuteCommand(cmdActivate, "", true);
        	debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output." + getCommandContent() + getErrorContent());
			returnCode = db2ExecuteCommand(cmdTakeover, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 takeover command output." + getCommandContent() + getErrorContent());
		}catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing takeOver command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2 activate command output." + getErrorContent());
			throw new AgentException(e);
        }
        debug.exit("AGENT", CLASS_NAME, methodName);
        return returnCode;
    }
    
    @Override
    public void loadDb2CommandDirPaths(){
        // Both directories are derived from the same instance path; this must run after
        // localDBInstancePath is set and before execDB2PD or getDb2HadrStatus.
        db2ADMDir = new File( localDBInstancePath + DB2_ADM_DIR_SUFFIX);
        db2BINDir = new File( localDBInstancePath + DB2_BIN_DIR_SUFFIX);
    }

	@Override
	public String[] getDB2CommandArray(final String cmdStr, final String cmdHomeDir) {
		// Argument order is script name, instance path, user name, the full command and the home
		// directory. The whole command, for example db2 stop hadr on database X, stays one array
		// element, so Java never splits it on spaces.
		final String[] cmdArray = new String[] { "sh", DB2_COMMAND_EXEC_SCRIPT_NAME, localDBInstancePath,
				localDBUserName, cmdStr, cmdHomeDir };
		return cmdArray;
	}

	@Override
	public int execDB2StartHADRasPrimary() throws AgentException {
		String methodName = "execDB2StartHADRasPrimary()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		// Same pattern as the standby start but with the primary role; the command text itself
		// opens the trace line so the log shows exactly what was run.
		String cmdStartHADR = "db2 start hadr on database " + localDBName + " as primary";
		try {
			cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
			        cmdStartHADR + getCommandContent() + getErrorContent());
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

	@Override
	public int execDB2StopHADR() throws AgentException {
		String methodName = "execDB2StopHADR()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		// Stops HADR on localDBName and returns the db2 exit code; exceptions become
		// AgentException after tracing.
		String cmdStopHADR = "db2 stop hadr on database " + localDBName;
		try {
			cmdRetCode = db2ExecuteCommand(cmdStopHADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
			cmdStopHADR + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing stop HADR.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing stop HADR." + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Configures HADR on the local database from the roles of the three given instances. Roles are
	 * decided by comparing getIpHostname values, so hostnames must be written the same way on
	 * every instance. The remote peer, the sync mode and the target list are worked out first, and
	 * then the db2 updates run in a fixed order.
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
		// On the primary, the remote peer is the first standby and the mode is fixed to SYNC, so
		// standbyInstances must hold at least one entry or get(0) throws. On a standby, the peer
		// is the primary and the mode comes from the inherited getHADRSyncMode.
		if(selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())){
			remoteInstance = standbyInstances.get(0);
			debug.trace("AGENT", CLASS_NAME, methodName, "remoteInstance [if] = " + remoteInstance.toString());
			hadrSynchMode = "SYNC";
		}else{
			remoteInstance = primaryInstance;
			debug.trace("AGENT", CLASS_NAME, methodName, "remoteInstance [else] = " + remoteInstance.toString());
			hadrSynchMode = getHADRSyncMode(selfInstance, standbyInstances);
		}
		// With one standby or none, the literal NULL goes into the statement as the target-list
		// value; a real list is built only for more than one standby.
		String targetList = "NULL";
		if(standbyInstances.size() > 1){
			if(selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())){
				targetList = "";
				// Primary side lists every standby, with bars only between entries: standbys A on
				// 4000 and B on 4001 give A:4000|B:4001.
				for(int i=0; i<standbyInstances.size(); i++){
					KMTMultiMasterInstance standbyInstance = standbyInstances.get(i);
					targetList = targetList + (standbyInstance.getIpHostname() + ":" + standbyInstance.getHadrPort());
					if(i < standbyInstances.size()-1){
						targetList = targetList + "|";
					}
				}
			}else{
				targetList = "";
				// Standby side starts with the primary and a trailing bar, then adds every other
				// standby. delimeterCount starts at size minus 2 and drops only for non-self
				// entries. With primary P:4000, self S1 and others S2:4001 and S3:4002, the count
				// goes 1, then 0, giving P:4000|S2:4001|S3:4002.
				targetList = primaryInstance.getIpHostname() + ":" + primaryInstance.getHadrPort() + "|";
				int delimeterCount = (standbyInstances.size() - 2);
				for(int i=0; i<standbyInstances.size(); i++){
					KMTMultiMasterInstance standbyInstance = standbyInstances.get(i);
					if(!selfInstance.getIpHostname().equals(standbyInstance.getIpHostname())){
						targetList = targetList + (standbyInstance.getIpHostname() + ":" + standbyInstance.getHadrPort());
						if(delimeterCount > 0){
							targetList = targetList + "|";
						}
						delimeterCount--;
					}
				}
			}
		}
		debug.trace("AGENT", CLASS_NAME, methodName, "Updated targetList=" + targetList);
		String updateHadrTargetList = null;
		File tempFile = null;
		if(targetList != null){
			String newLine = System.getProperty("line.separator");
			// The statement ends in a semicolon because db2 -t, as used by the -tvf call below,
			// treats the semicolon as the statement terminator.
			String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_TARGET_LIST " + targetList + ";" + newLine;
			// The full statement, which holds hostnames, is traced only when
			// shouldDisplaySecretTags is set; otherwise the target list is masked.
			if(shouldDisplaySecretTags){
				debug.trace("AGENT", CLASS_NAME, methodName, "fileContent=" + fileContent);
			}else{
				debug.trace("AGENT", CLASS_NAME, methodName, "fileContent = UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_TARGET_LIST ******");
			}
			String tempDir = FileUtil.getTempDir();
	        try{
	        	// createTempFile adds generated characters between the prefix and the db2 suffix,
	        	// so concurrent calls get distinct files in the FileUtil temp directory.
	        	tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
		        FileOutputStream fos = new FileOutputStream(tempFile);
		        // getBytes uses the platform default charset, which db2 reads back as the
		        // statement text.
		        fos.write(fileContent.getBytes());
		        fos.close();
	        }catch (Exception e) {
	        	debug.trace("AGENT", CLASS_NAME, methodName, "Error while creating temp file in db2 HADR configuration.", e);
	        	throw new AgentException(e);
			}
	        // Reached only when the file was created and written, since any failure above throws,
	        // so tempFile is non-null here.
	        updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
		}
		// The alternate server uses the remote database port from getDbPort, while the HADR
		// parameters below use the separate HADR port from getHadrPort.
		String updatealternateServerName = "db2 UPDATE ALTERNATE SERVER FOR DATABASE " + selfInstance.getDbName()+
		                                   " USING HOSTNAME " + remoteInstance.getIpHostname() +" PORT " + remoteInstance.getDbPort(); 
		String updateLocalHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_LOCAL_HOST " + selfInstance.getIpHostname();
		String updateLocalHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_LOCAL_SVC " + selfInstance.getHadrPort();
		String updateRemoteHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_REMOTE_HOST " + remoteInstance.getIpHostname();
		String updateRemoteHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_REMOTE_SVC " + remoteInstance.getHadrPort();
		String updateRemoteHostInstance = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_REMOTE_INST " + remoteInstance.getDbUserName();
		String updateHADRSyncMode = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING hadr_syncmode " + hadrSynchMode;
		try {
			if(updateHadrTargetList != null){
				returnCode = db2ExecuteCommand(updateHadrTargetList, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHadrTargetList + getCommandContent() + getErrorContent());
			}else{
				returnCode = 0;
			}
			// The target-list step may also end with 2, which the db2 command line uses for a
			// warning, and the chain still goes on. Every later step needs exactly 0, so the first
			// other code skips the remaining updates and is returned.
			if(returnCode == 0 || returnCode == 2){
				returnCode = db2ExecuteCommand(updatealternateServerName, "", true);
				if(shouldDisplaySecretTags){
					debug.trace("AGENT", CLASS_NAME, methodName, updatealternateServerName + getCommandContent() + getErrorContent());
				}else{
					debug.trace("AGENT", CLASS_NAME, methodName, "db2 UPDATE ALTERNATE SERVER FOR DATABASE " +
		                                   selfInstance.getDbName()+ " USING HOSTNAME " +"****** " + " PORT " + remoteInstance.getDbPort() + getCommandContent() + getErrorContent());
				}
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateLocalHostIp, "", true);
				// Local and remote hostnames are masked in the trace unless
				// shouldDisplaySecretTags is set; port and instance updates are always traced in
				// full.
				if(shouldDisplaySecretTags){
					debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostIp + getCommandContent() + getErrorContent());
				}else{
					debug.trace("AGENT", CLASS_NAME, methodName, "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_LOCAL_HOST ****** " + getCommandContent() + getErrorContent());
				}
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateLocalHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostPort + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateRemoteHostIp, "", true);
				if(shouldDisplaySecretTags){
					debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostIp + getCommandContent() + getErrorContent());
				}else{
					debug.trace("AGENT", CLASS_NAME, methodName, "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_REMOTE_HOST ******" + getCommandContent() + getErrorContent());
				}
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateRemoteHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostPort + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateRemoteHostInstance, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostInstance + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				// Sync mode is set last, so it changes only when every earlier update returned 0.
				returnCode = db2ExecuteCommand(updateHADRSyncMode, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateHADRSyncMode + getCommandContent() + getErrorContent());
			}
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while updating db2 HADR configuration.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while updating db2 HADR configuration." + getErrorContent());
			throw new AgentException(e);
		}finally{
			// The temporary statement file is removed once the commands have run, whether they
			// returned normally or threw.
			if(tempFile != null){
				tempFile.delete();
			}
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		// Returns the code of the last step that ran: 0 when every update succeeded, otherwise the
		// first failing code.
		return returnCode;
	}

	@Override
	public int updateWASConfiguration(String agentPath, String wasPath, String wasUsername, String wasPassword,
			String dbName, String primaryDbHostname, String primaryDbPort, String standbyDbHostname, String standbyDbPort)
			throws AgentException {
		String methodName = "updateWASConfiguration(agentPath, wasPath, wasUsername, wasPassword, dbName, primaryDbHostname, primaryDbPort, standbyDbHostname, standbyDbPort)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		// Builds an 11-argument call to setupWAS.sh under agentPath/agent. It passes the WebSphere
		// admin script from the WAS_HOME environment variable, the credentials, the database name
		// and both database endpoints. An unset WAS_HOME makes System.getenv return null, which
		// concatenates into the text null/bin/wsadmin.sh.
		String[] cmdArray = new String[11];
		cmdArray[0] = "sh";
		cmdArray[1] = agentPath + "/agent/setupWAS.sh";
		cmdArray[2] = System.getenv("WAS_HOME") + "/bin/wsadmin.sh";
		cmdArray[3] = wasUsername;
		cmdArray[4] = wasPassword;
		cmdArray[5] = dbName;
		cmdArray[6] = primaryDbHostname;
		cmdArray[7] = primaryDbPort;
		cmdArray[8] = standbyDbHostname;
		cmdArray[9] = standbyDbPort;
		cmdArray[10] = agentPath + "/agent";
		int cmdRetCode = -1;
		try {
			// Runs with agentPath as the working directory and returns the script's exit code; the
			// output is traced, and IO or interruption failures become AgentException.
			cmdRetCode = executeCommand(new File(agentPath), cmdArray);
			debug.trace("AGENT", CLASS_NAME, methodName, getCommandContent());
		}catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}catch (InterruptedException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			debug.trace("AGENT", CLASS_NAME, methodName, getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	@Override
	public String getDb2HadrStatus() throws AgentException {
		String methodName = "getDb2HadrStatus()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		// Runs the same db2pd report as execDB2PD but ignores the exit code and returns the
		// captured standard output text to the caller instead.
		String cmdDb2PD =  "db2pd -d " + localDBName + " -hadr";
		try {
			db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName, "Get DB2 HADR Status output : " + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Get DB2 HADR Status command.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Db2pd command output." + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return getCommandContent();
	}

	@Override
	public int execDDB2RollforwardEndOfLogs() throws AgentException {
		String methodName = "execDDB2RollforwardEndOfLogs()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		// Rolls the local database forward to the end of its logs and completes the rollforward,
		// returning the db2 exit code.
		String cmdRollforwardLogs = "db2 rollforward db " + localDBName + " to end of logs and complete";
		try {
			cmdRetCode = db2ExecuteCommand(cmdRollforwardLogs, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
			cmdRollforwardLogs + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Rollforward to end of logs.", e);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while executing Rollforward to end of logs" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	@Override
	public int stopDB2() throws AgentException {
		String methodName = "stopDB2()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		// The force option makes db2 end connected applications rather than wait for them; the
		// command does not name a database, so it acts on the whole instance.
		String cmdStopDB2 = "db2 stop db manager force ";
		try {
			cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
			cmdStopDB2 + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Stop DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName,"Error while executing Stop DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	@Override
	public int startDB2() throws AgentException {
		String methodName = "startDB2()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		String cmdStartDB2 = "db2 start db manager";
		try {
			cmdRetCode = db2ExecuteCommand(cmdStartDB2, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
			cmdStartDB2 + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing Start DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName,"Error while executing Start DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	@Override
	public int deactivateDB2HADR() throws AgentException {
		String methodName = "deactivateDB2HADR()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		// Deactivates localDBName and returns the db2 exit code; activateDB2HADR below runs the
		// opposite command.
		String cmdDeactivateDB2HADR = "db2 deactivate db " + localDBName;
		try {
			cmdRetCode = db2ExecuteCommand(cmdDeactivateDB2HADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
			cmdDeactivateDB2HADR + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing deactivate DB2 HADR command", e);
			debug.trace("AGENT", CLASS_NAME, methodName,"Error while executing deactivate DB2 HADR command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	@Override
	public int activateDB2HADR() throws AgentException {
		String methodName = "activateDB2HADR()";
		int cmdRetCode = 0;
		debug.entry("AGENT", CLASS_NAME, methodName);
		// Activates localDBName with the same error handling as the other single-command methods.
		String cmdActivateDB2HADR = "db2 activate db " + localDBName;
		try {
			cmdRetCode = db2ExecuteCommand(cmdActivateDB2HADR, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName,
			cmdActivateDB2HADR + getCommandContent() + getErrorContent());
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while executing activate DB2 command", e);
			debug.trace("AGENT", CLASS_NAME, methodName,"Error while executing activate DB2 command" + getErrorContent());
			throw new AgentException(e);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return cmdRetCode;
	}

	/**
	 * Clears the HADR settings that updateDb2HadrConfigurations sets by writing NULL into each
	 * one, in the same order and with the same chaining. hadr_syncmode is the only setting left as
	 * it is.
	 */
	@Override
	public int unsetDb2HadrConfiguration(KMTMultiMasterInstance selfInstance) throws AgentException {
		String methodName = "unsetDb2HadrConfiguration(selfInstance)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		int returnCode = -1;
		String cmdLine ="db2cmd /w /c /i ";
		String updatealternateServerName = "db2 UPDATE ALTERNATE SERVER FOR DATABASE " + selfInstance.getDbName() +
                " USING HOSTNAME " + "NULL " +" PORT " + "NULL";
		String updateLocalHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_LOCAL_HOST NULL";
		String updateLocalHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_LOCAL_SVC NULL";
		String updateRemoteHostIp = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_REMOTE_HOST NULL";
		String updateRemoteHostPort = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_REMOTE_SVC NULL";
		String updateRemoteHostInstance = "db2 UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_REMOTE_INST NULL";
		// The target list is always the literal NULL here, so the temp file and the -tvf step are
		// always produced.
		String targetList = "NULL";
		String updateHadrTargetList = null;
		File tempFile = null;
		if(targetList != null){
			// Unlike the update method, the statement has no trailing line separator, and it is
			// traced in full because it holds no hostnames.
			String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_TARGET_LIST " + targetList + ";";
			debug.trace("AGENT", CLASS_NAME, methodName, "fileContent=" + fileContent);
			String tempDir = FileUtil.getTempDir();
	        try {
	        	tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
		        FileOutputStream fos = new FileOutputStream(tempFile);
		        fos.write(fileContent.getBytes());
		        fos.close();
	        }catch (Exception e) {
	        	debug.trace("AGENT", CLASS_NAME, methodName, "Error while creating temp file in db2 HADR configuration.", e);
	        	throw new AgentException(e);
			}
	        updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
		}
		try{
			returnCode = db2ExecuteCommand(updateHadrTargetList, "", true);
			debug.trace("AGENT", CLASS_NAME, methodName, updateHadrTargetList + getCommandContent() + getErrorContent());
			// As in the update method, exit code 2 from the target-list step still lets the chain
			// go on, and every later step needs 0; the first other code stops the chain and is
			// returned.
			if(returnCode == 0 || returnCode == 2){
				returnCode = db2ExecuteCommand(updatealternateServerName, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updatealternateServerName + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateLocalHostIp, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostIp + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateLocalHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateLocalHostPort + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateRemoteHostIp, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostIp + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateRemoteHostPort, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostPort + getCommandContent() + getErrorContent());
			}
			if(returnCode == 0){
				returnCode = db2ExecuteCommand(updateRemoteHostInstance, "", true);
				debug.trace("AGENT", CLASS_NAME, methodName, updateRemoteHostInstance + getCommandContent() + getErrorContent());
			}
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while unsetting db2 HADR configuration.", e);
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while unsetting db2 HADR configuration." + getErrorContent());
			throw new AgentException(e);
		}finally{
			// The NULL-statement file is deleted after the chain, whether it completed or threw.
			if(tempFile != null){
				tempFile.delete();
			}
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;
	}

}
