/*
 * Drives a local DB2 installation on Windows by building DB2 command-line strings and handing them
 * to the inherited db2ExecuteCommand, which also fills the command and error output read back
 * through getCommandContent and getErrorContent. Most methods run one fixed command against
 * localDBName, trace the captured output, wrap any failure in AgentException and return the
 * process return code. The two HADR configuration methods run a chain of database configuration
 * updates, where each step runs only if the previous one succeeded. loadDb2CommandDirPaths must
 * run before any method that reads db2ADMDir, since that field is only set there.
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
 *
 *         This class deals with execution of db2 command in windows
 *         environment.
 */
public class AgentCmdExecWinUtil extends AbstractAgentCmdExecUtil {

    /**
     * Appended to localDBInstallPath in loadDb2CommandDirPaths, so both command directories
     * resolve to the installation's bin folder.
     */
    private static final String DB2_AMD_DIR_SUFFIX = File.separator + "bin"; //$NON-NLS-1$

    /**
     * Batch script that getDB2CommandArray places after "cmd /c"; it is named without a directory,
     * so it must be reachable from the working directory or the PATH.
     */
    private static final String DB2_COMMAND_EXEC_SCRIPT_NAME = "DB2SklmCmdExec.bat"; //$NON-NLS-1$

    /**
     * Does no set-up of its own; the DB2 paths and names are filled by the superclass and by
     * loadDb2CommandDirPaths.
     */
    protected AgentCmdExecWinUtil() throws AgentException {
    }

       /**
     * This method executes 'db2pd' command.
     *
     * @throws AgentException
     */
    @Override
    public int execDB2PD() throws AgentException {
        // The result is the db2pd return code; the HADR report itself is left in the command
        // output for the caller to read through getCommandContent.
        String methodName = "execDB2PD"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);
        debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd"); //$NON-NLS-1$

        // For example, with localDBName "KMDB" this becomes "db2pd -d KMDB -hadr", run from
        // db2ADMDir, so that directory must already have been loaded.
        String cmdDb2PD = "db2pd -d " + localDBName + " -hadr"; //$NON-NLS-1$ //$NON-NLS-2$

        try {
            cmdRetCode = db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(),
                    true);
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2 activate command output." + getCommandContent() + getErrorContent()); //$NON-NLS-1$
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing takeOver command.", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2pd command output." + getErrorContent()); //$NON-NLS-1$
            // Every exception, checked or unchecked, is rewrapped so callers only ever see
            // AgentException.
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    /*
     *   Starts HADR on the local database as standby
     */
    @Override
    public int execDB2StartHADRasStandby() throws AgentException {
        String methodName = "execDB2StartHADRasStandby"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);
        debug.trace("AGENT", CLASS_NAME, methodName, "executing db2pd"); //$NON-NLS-1$

        // db2cmd with /w /c /i opens a DB2 command environment in the current console, runs the
        // command and waits for it, which the db2 CLP needs on Windows; an empty home directory is
        // passed because db2cmd is found without one.
        String cmdStartHADR = "db2cmd /w /c /i db2 start hadr on database " + localDBName + " as standby";

        try {
            cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2 start hadr as standby command output." + getCommandContent() + getErrorContent()); //$NON-NLS-1$
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing start hadr as standby command.", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2 start hadr as standby command output." + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int execDB2TakeoverHADR() throws AgentException {
        String methodName = "execDB2TakeoverHADR"; //$NON-NLS-1$
        debug.entry("AGENT", CLASS_NAME, methodName);

        // Activation runs first and takeover second; the takeover runs even when activation
        // returns a non-zero code.
        String cmdActivate = "db2cmd /w /c /i db2 activate database " //$NON-NLS-1$
                + localDBName;
        String cmdTakeover = "db2cmd /w /c /i db2 takeover hadr on database " //$NON-NLS-1$
                + localDBName + " by force"; //$NON-NLS-1$
        int returnCode = 0;

        try {
            returnCode = db2ExecuteCommand(cmdActivate,"",true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2 activate command output." + getCommandContent() + getErrorContent()); //$NON-NLS-1$

            // Only the takeover return code is returned, because it overwrites the activation
            // code.
            returnCode = db2ExecuteCommand(cmdTakeover,"",true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2 takeover command output." + getCommandContent() + getErrorContent()); //$NON-NLS-1$

        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing activate/takeOver command.", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2 activate/takeover command output." + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return returnCode;
    }

    @Override
    public void loadDb2CommandDirPaths() {
        // Both command directories point at the same bin folder, so code that picks db2ADMDir or
        // db2BINDir gets the same result on Windows.
        db2ADMDir = new File(localDBInstallPath + DB2_AMD_DIR_SUFFIX);
        db2BINDir = db2ADMDir; // Same Directory
    }

    @Override
    public String[] getDB2CommandArray(String cmdStr, String cmdHomeDir) {

        // will execute the db2 command by calling db2 exec utility
        // first get the exec utility and execute it passing db2 command string
        // as parameter
        String[] cmdArray = { "cmd", "/c", //$NON-NLS-1$ //$NON-NLS-2$
                DB2_COMMAND_EXEC_SCRIPT_NAME, localDBInstallPath, cmdStr,
                cmdHomeDir };

        return cmdArray;
    }

    /**
     * Manual check of the db2pd path: prints the return code and both captured outputs, and on
     * failure prints whatever output was captured if an instance was made.
     */
    public static void main(String[] agrs){
        AbstractAgentCmdExecUtil cmdUtil = null;
        try {
            cmdUtil = newInstance();

             int retCode = cmdUtil.execDB2PD();
             System.out.println("RetCode : "+retCode);
             System.out.println(cmdUtil.getCommandContent());
            System.out.println(cmdUtil.getErrorContent());
        } catch (AgentException e) {
            if(null!=cmdUtil){
                System.out.println(cmdUtil.getCommandContent());
                System.out.println(cmdUtil.getErrorContent());
            }
        }
    }

    @Override
    public int execDB2StartHADRasPrimary() throws AgentException {
        // The trailing parentheses in methodName are kept so the trace names match the other HADR
        // methods.
        String methodName = "execDB2StartHADRasPrimary()"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);

        // Starting as primary is meant for the node that will own the database; the standby nodes
        // are started with execDB2StartHADRasStandby.
        String cmdStartHADR = "db2cmd /w /c /i db2 start hadr on database " + localDBName + " as primary";

        try {
            cmdRetCode = db2ExecuteCommand(cmdStartHADR, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    cmdStartHADR + getCommandContent() + getErrorContent());
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing start hadr as primary command.", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing start hadr as primary command." + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int execDB2StopHADR() throws AgentException {
        String methodName = "execDB2StopHADR()"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);

        // Stops HADR on the local database only; the database configuration written by
        // updateDb2HadrConfigurations is left as it is.
        String cmdStopHADR = "db2cmd /w /c /i db2 stop hadr on database " + localDBName;

        try {
            cmdRetCode = db2ExecuteCommand(cmdStopHADR, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    cmdStopHADR + getCommandContent() + getErrorContent());
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing stop HADR.", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing stop HADR." + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int updateDb2HadrConfigurations(
            KMTMultiMasterInstance selfInstance,
            KMTMultiMasterInstance primaryInstance,
            List<KMTMultiMasterInstance> standbyInstances)
            throws AgentException {
    	// Sets this node's HADR parameters from three inputs: this node, the primary, and the list
    	// of standbys, which may include this node.
    	String methodName = "updateDb2HadrConfigurations(primaryMultiMasterInstance, standbyMultiMasterInstance)"; //$NON-NLS-1$
    	debug.entry("AGENT", CLASS_NAME, methodName);
    	// Starts at -1 and ends as the return code of the last command that ran.
    	int returnCode = -1;

    	KMTMultiMasterInstance remoteInstance = null;
    	String hadrSynchMode = null;

    	// Nodes are told apart only by getIpHostname, so the same host written in two forms, for
    	// example a name and an IP, would not match.
    	if(selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())){
    		// On the primary, the first standby in the list becomes the remote partner, and the
    		// sync mode is fixed at SYNC.
    		remoteInstance = standbyInstances.get(0);
    		debug.trace("AGENT", CLASS_NAME, methodName,
    				"remoteInstance [if] = "
    						+ remoteInstance.toString());
    		hadrSynchMode = "SYNC";
    	}
    	else{
    		remoteInstance = primaryInstance;
    		debug.trace("AGENT", CLASS_NAME, methodName,
    				"remoteInstance [else] = "
    						+ remoteInstance.toString());
    		// On a standby, the primary is always the remote partner, and the sync mode comes from
    		// getHADRSyncMode for this node and the standby list.
    		hadrSynchMode = getHADRSyncMode(selfInstance,standbyInstances);
    	}
    	/**
    	 * hadr_target_list
    	 */
    	String targetList = "NULL";
    	if(standbyInstances.size()>1){
    		// On the primary, the target list is every standby joined by "|"; for example,
    		// standbys b:5001 and c:5002 give "b:5001|c:5002".
    		if(selfInstance.getIpHostname().equals(primaryInstance.getIpHostname())){
    			targetList = "";
    			for(int i=0;i<standbyInstances.size();i++)
    			{
    				KMTMultiMasterInstance standbyInstance = standbyInstances.get(i);
    				targetList += standbyInstance.getIpHostname()+":"+standbyInstance.getHadrPort();
    				if(i!=standbyInstances.size()-1){
    					targetList += "|";	
    				}
    			}
    		}
    		else{
    			targetList = "";
    			// On a standby, the primary comes first, followed by every other standby.
    			targetList = primaryInstance.getIpHostname()+":"+primaryInstance.getHadrPort()+"|";
    			// Counts the separators still owed after the primary's own: one fewer than the
    			// number of other standbys, assuming this node appears in the list once.
    			int delimeterCount = standbyInstances.size()-2;
    			for(int i=0;i<standbyInstances.size();i++)
    			{
    				KMTMultiMasterInstance standbyInstance = standbyInstances.get(i);
    				// This node is skipped, so it never lists itself as a target.
    				if(selfInstance.getIpHostname().equals(standbyInstance.getIpHostname()))
    					continue;
    				else{
    					targetList += standbyInstance.getIpHostname()+":"+standbyInstance.getHadrPort();
    					// For example, primary a:5000 with standbys b (this node), c:5002 and
    					// d:5003 gives a count of 1, so "|" follows c but not d, yielding
    					// "a:5000|c:5002|d:5003".
    					if(delimeterCount>0) {
    						targetList += "|";
    					}
    					delimeterCount--;
    				}
    			}
    		}
    	}
    	debug.trace("AGENT", CLASS_NAME, methodName,
				"Updated targetList="+targetList);


    	// Every update below is run through db2cmd, so it gets the same console and waiting
    	// behaviour as the single-command methods.
    	String cmdLine = "db2cmd /w /c /i ";

    	String updateHadrTargetList = null;
    	File tempFile = null;
    	if(targetList!=null){
    		// The target-list update is written to a script file and run with "db2 -tvf", where -t
    		// makes the trailing semicolon end the statement.
    		String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_TARGET_LIST "+targetList+";";
    		// When secret tags are hidden, only the database name is traced and the hostnames and
    		// ports in the list are masked.
    		if(shouldDisplaySecretTags){
    		debug.trace("AGENT",CLASS_NAME, methodName, "fileContent="+fileContent);
    		}
    		else{
    		debug.trace("AGENT",CLASS_NAME, methodName, "fileContent = UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_TARGET_LIST ******");
    		}
    		String tempDir = FileUtil.getTempDir();
    		try {
				 // The file is created in the product temp directory and removed in the finally
				 // block below, whether or not the updates succeed.
				 tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(fileContent.getBytes());
				fos.close();
			} catch (Exception e) {
				debug.trace("AGENT",CLASS_NAME, methodName, "Error while creating temp file in db2 HADR configuration.",e); //$NON-NLS-1$
	            throw new AgentException(e);
			}

    		// Left null only if targetList were null, in which case the chain below starts with a
    		// return code of 0.
    		updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
    	}

    	/**
    	 * alternate server name
    	 */
    	String updatealternateServerName = "DB2 UPDATE ALTERNATE SERVER FOR DATABASE "
    			+ selfInstance.getDbName() + " USING HOSTNAME "
    			+ remoteInstance.getIpHostname()
    			+ " PORT "
    			+ remoteInstance.getDbPort();

    	/**
    	 * local host data
    	 */
    	String updateLocalHostIp = "DB2 UPDATE DB CFG FOR "+selfInstance.getDbName()+" USING HADR_LOCAL_HOST "+selfInstance.getIpHostname();
    	// HADR_LOCAL_SVC and HADR_REMOTE_SVC take the HADR ports from getHadrPort, which are
    	// separate from the database ports used for the alternate server.
    	String updateLocalHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
    			+ " USING HADR_LOCAL_SVC "
    			+ selfInstance.getHadrPort();

    	/**
    	 * remote host data
    	 */
    	String updateRemoteHostIp = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
    			+ " USING HADR_REMOTE_HOST "
    			+ remoteInstance.getIpHostname();


    	String updateRemoteHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
    			+ " USING HADR_REMOTE_SVC "
    			+ remoteInstance.getHadrPort();

        // The remote instance name is taken from the remote node's database user name.
        String updateRemoteHostInstance = "DB2 UPDATE DB CFG FOR "+selfInstance.getDbName()+" USING HADR_REMOTE_INST "+remoteInstance.getDbUserName();

    	// SYNC on the primary, or the value from getHADRSyncMode on a standby.
    	String updateHADRSyncMode = "DB2 UPDATE DB CFG FOR "+selfInstance.getDbName()+" USING hadr_syncmode "+hadrSynchMode;

    	try {
    		if(updateHadrTargetList!=null){
    			returnCode = db2ExecuteCommand(cmdLine + updateHadrTargetList, db2ADMDir.getAbsolutePath(), true);
    			debug.trace("AGENT", CLASS_NAME, methodName,
    					updateHadrTargetList + getCommandContent() + getErrorContent());
    		}
    		else {
    			returnCode = 0;
    		}
    		// Return code 2 is accepted only after the target-list script, because the DB2 command
    		// line processor returns 2 when a statement gives a warning; every later step needs
    		// exactly 0.
    		if(returnCode == 0 || returnCode == 2) {
    			returnCode = db2ExecuteCommand(cmdLine + updatealternateServerName, db2ADMDir.getAbsolutePath(), true);
    			// When secret tags are hidden, the remote hostname is masked in the trace while
    			// the port is still shown.
    			if(shouldDisplaySecretTags){
    				debug.trace("AGENT", CLASS_NAME, methodName,
    						updatealternateServerName + getCommandContent() + getErrorContent());
    			}
    			else{
    				debug.trace("AGENT", CLASS_NAME, methodName,
    						"db2 UPDATE ALTERNATE SERVER FOR DATABASE "
    						+ selfInstance.getDbName() + " USING HOSTNAME ****** "
    						+ " PORT "
    						+ remoteInstance.getDbPort()+ getCommandContent() + getErrorContent());
    			}
    		}

    		// A non-zero code skips all remaining steps and is returned as is, so the caller can
    		// tell a partly applied configuration from a complete one only by checking for 0.
    		if(returnCode == 0){
    			returnCode = db2ExecuteCommand(cmdLine + updateLocalHostIp, db2ADMDir.getAbsolutePath(), true);
    			if(shouldDisplaySecretTags){
    				debug.trace("AGENT", CLASS_NAME, methodName,
    						updateLocalHostIp + getCommandContent() + getErrorContent());
    			}
    			else{
    				debug.trace("AGENT", CLASS_NAME, methodName,
    						"db2 UPDATE DB CFG FOR "
    						+ selfInstance.getDbName()
    						+ " USING HADR_LOCAL_HOST ****** "
    						+ getCommandContent() + getErrorContent());
    			}
    		}

    		if(returnCode == 0){
    			returnCode = db2ExecuteCommand(cmdLine + updateLocalHostPort,db2ADMDir.getAbsolutePath(), true);
    			debug.trace("AGENT", CLASS_NAME, methodName,
    					updateLocalHostPort + getCommandContent() + getErrorContent());
    		}
    		// The remote hostname is masked in the same way as the local host above.
    		if(returnCode == 0){
    			returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostIp,db2ADMDir.getAbsolutePath(),true);
    			if(shouldDisplaySecretTags){
    				debug.trace("AGENT", CLASS_NAME, methodName,
    						updateRemoteHostIp + getCommandContent()+ getErrorContent());
    			}
    			else{
    				debug.trace("AGENT", CLASS_NAME, methodName,
    						"db2 UPDATE DB CFG FOR "
    						+ selfInstance.getDbName()
    						+ " USING HADR_REMOTE_HOST ******"
    						+ getCommandContent() + getErrorContent());
    			}
    		}

    		if(returnCode == 0){
    			returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostPort,db2ADMDir.getAbsolutePath(),true);
    			debug.trace("AGENT", CLASS_NAME, methodName,
    					updateRemoteHostPort + getCommandContent()+ getErrorContent());
    		}

    		if(returnCode == 0){
    			returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostInstance,db2ADMDir.getAbsolutePath(),true);
    			debug.trace("AGENT", CLASS_NAME, methodName,
    					updateRemoteHostInstance + getCommandContent()+ getErrorContent());
    		}

    		// The sync mode is set last, after the hosts, ports and instance are in place.
    		if(returnCode == 0){
    			returnCode = db2ExecuteCommand(cmdLine + updateHADRSyncMode,db2ADMDir.getAbsolutePath(),true);
    			debug.trace("AGENT", CLASS_NAME, methodName,
    					updateHADRSyncMode + getCommandContent()+ getErrorContent());
    		}

    	} catch (Exception e) {
    		debug.trace("AGENT", CLASS_NAME, methodName,
    				"Error while updating db2 HADR configuration.", e); //$NON-NLS-1$
    		debug.trace("AGENT", CLASS_NAME, methodName,
    				"Error while updating db2 HADR configuration."
    						+ getErrorContent());
    		// An exception from any step stops the chain, so the settings already applied stay in
    		// place.
    		throw new AgentException(e);
    	}
    	finally{
    		// Deleting here also covers the path where a command throws, so no script with
    		// hostnames is left in the temp directory.
    		if(tempFile!=null){
    			
    			tempFile.delete();
    			
    		}
    	}

    	debug.exit("AGENT", CLASS_NAME, methodName);
    	return returnCode;
    }

    @Override
    public int updateWASConfiguration(String agentPath, String wasPath,
            String wasUsername, String wasPassword, String dbName,
            String primaryDbHostname, String primaryDbPort,
            String standbyDbHostname, String standbyDbPort)
                    throws AgentException {
        String methodName = "updateWASConfiguration(agentPath, wasPath, wasUsername, wasPassword, dbName, primaryDbHostname, primaryDbPort, standbyDbHostname, standbyDbPort)"; //$NON-NLS-1$
        debug.entry("AGENT", CLASS_NAME, methodName);

        int cmdRetCode = -1;
        // This method starts its own process rather than using db2ExecuteCommand, because it runs
        // a WebSphere admin script and not a DB2 command.
        Runtime runTime = Runtime.getRuntime();

        // The whole command line is wrapped in one more pair of quotes because cmd /c removes the
        // first and last quote when the line starts with one, which keeps the quoted script path
        // and the quoted arguments intact.
        String commandUpdateWas = "cmd /c " 
                + "\"" 
                + "\"" + agentPath + "\\agent\\setupWAS.bat" + "\" "                     // setupWAS.bat path 
                + "\"" + wasPath + "\\bin\\wsadmin.bat" + "\" "                          // wsadmin.bat path 
                + "\"" + wasUsername + "\" "                                             // WAS Admin Username 
                + "\"" + wasPassword + "\" "                                             // WAS Admin Password 
                + "\"" + dbName + "\" "                                                  // DB Name 
                + "\"" + primaryDbHostname + "\" "                                       // Primary Db Hostname 
                + "\"" + primaryDbPort + "\" "                                           // Primary DB port 
                + "\"" + standbyDbHostname + "\" "                                       // Standby DB Hostname 
                + "\"" + standbyDbPort + "\" "                                           // Standby DB Port 
                + "\"" + agentPath + "\\agent\""                                         // agent directory 
                + "\"";

        try {
            // The process runs with agentPath plus "agent" as its working directory, the same
            // directory that is passed as the last script argument.
            Process process = runTime.exec(commandUpdateWas,null,new File(agentPath + File.separatorChar + "agent"));
            // Standard output and standard error are read on separate threads so that neither pipe
            // fills up and blocks the child process while waitFor is pending.
            ProcessStreamReader inputStreamReader = new ProcessStreamReader(process.getInputStream(), true);
            ProcessStreamReader errStreamReader = new ProcessStreamReader(process.getErrorStream(), true);
            inputStreamReader.start();
            errStreamReader.start();
            process.waitFor();
            // The script's exit code is returned unchanged; the -1 set earlier is never returned,
            // because every failure throws instead.
            cmdRetCode = process.exitValue();
            debug.trace("AGENT", CLASS_NAME, methodName, inputStreamReader.getStreamContent());
            debug.trace("AGENT", CLASS_NAME, methodName, errStreamReader.getStreamContent());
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
     * This method executes 'db2pd' command and returns its output.
     *
     * @throws AgentException
     */
    @Override
    public String getDb2HadrStatus() throws AgentException {
        String methodName = "getDb2HadrStatus()"; //$NON-NLS-1$
        debug.entry("AGENT", CLASS_NAME, methodName);

        String cmdDb2PD = "db2pd -d " + localDBName + " -hadr"; //$NON-NLS-1$ //$NON-NLS-2$

        try {
            // The db2pd return code is ignored here; only the captured standard output is
            // returned, so a failed db2pd run shows up as empty or error output and not as an
            // exception.
            db2ExecuteCommand(cmdDb2PD, db2ADMDir.getAbsolutePath(), true);
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Get DB2 HADR Status output : " + getCommandContent() + getErrorContent()); //$NON-NLS-1$
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing Get DB2 HADR Status command.", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Db2pd command output." + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return getCommandContent();
    }

    @Override
    public int execDDB2RollforwardEndOfLogs() throws AgentException {
        String methodName = "execDDB2RollforwardEndOfLogs()"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);

        // Rolls the local database forward through all available logs and completes the
        // rollforward, leaving it usable as a normal database.
        String cmdRollforwardLogs = "db2cmd /w /c /i db2 rollforward db "
                + localDBName + " to end of logs and complete";

        try {
            cmdRetCode = db2ExecuteCommand(cmdRollforwardLogs, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    cmdRollforwardLogs + getCommandContent() + getErrorContent());
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing Rollforward to end of logs.", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing Rollforward to end of logs" + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int stopDB2() throws AgentException {
        String methodName = "stopDB2()"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);

        // The force option stops the instance even while applications are connected, and it acts
        // on the whole instance and not only localDBName.
        String cmdStopDB2 = "db2cmd /w /c /i db2 stop db manager force "; 

        try {
            cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName, cmdStopDB2 + getCommandContent() + getErrorContent());
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing Stop DB2 command", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing Stop DB2 command" + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int startDB2() throws AgentException {
        String methodName = "startDB2()"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);

        // Starts the DB2 instance; databases are brought online separately, for example with
        // activateDB2HADR.
        String cmdStartDB2 = "db2cmd /w /c /i db2 start db manager"; 

        try {
            cmdRetCode = db2ExecuteCommand(cmdStartDB2, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName, cmdStartDB2 + getCommandContent() + getErrorContent());
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing Start DB2 command", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing Start DB2 command" + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }
    
    @Override
    public int deactivateDB2HADR() throws AgentException {
        String methodName = "deactivateDB2HADR()"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);

        // Deactivating localDBName alone leaves the instance and any other databases running.
        String cmdStopDB2 = "db2cmd /w /c /i db2 deactivate db " + localDBName; 

        try {
            cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName, cmdStopDB2 + getCommandContent() + getErrorContent());
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing deactivate DB2 command", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing deactivate DB2 command" + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public int activateDB2HADR() throws AgentException {
        String methodName = "activateDB2HADR()"; //$NON-NLS-1$
        int cmdRetCode = 0;
        debug.entry("AGENT", CLASS_NAME, methodName);

        // Activating the database brings it online, and for an HADR database this starts it in its
        // configured role.
        String cmdStopDB2 = "db2cmd /w /c /i db2 activate db " + localDBName; 

        try {
            cmdRetCode = db2ExecuteCommand(cmdStopDB2, "", true); //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName, cmdStopDB2 + getCommandContent() + getErrorContent());
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing activate DB2 command", e);  //$NON-NLS-1$
            debug.trace("AGENT", CLASS_NAME, methodName,
                    "Error while executing activate DB2 command" + getErrorContent()); //$NON-NLS-1$
            throw new AgentException(e);
        }

        debug.exit("AGENT", CLASS_NAME, methodName);
        return cmdRetCode;
    }

	@Override
	public int unsetDb2HadrConfiguration(KMTMultiMasterInstance selfInstance)
			throws AgentException {
		// Resets every HADR setting that updateDb2HadrConfigurations writes, except the sync mode,
		// which is left unchanged.
		String methodName = "unsetDb2HadrConfiguration(selfInstance)"; //$NON-NLS-1$
		debug.entry("AGENT", CLASS_NAME, methodName);
		int returnCode = -1;
		// The same db2cmd prefix is used as in updateDb2HadrConfigurations, so the commands run in
		// the same way.
		String cmdLine = "db2cmd /w /c /i ";
		/**
		 * alternate server name
		 */
		String updatealternateServerName = "DB2 UPDATE ALTERNATE SERVER FOR DATABASE "
				+ selfInstance.getDbName() + " USING HOSTNAME "
				+ "NULL "
				+ " PORT " + "NULL";
		/**
		 * local host data
		 */
		String updateLocalHostIp = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_LOCAL_HOST NULL";
		String updateLocalHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_LOCAL_SVC NULL";
		/**
		 * remote host data
		 */
		String updateRemoteHostIp = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_HOST NULL";
		String updateRemoteHostPort = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_SVC NULL";
		String updateRemoteHostInstance = "DB2 UPDATE DB CFG FOR " + selfInstance.getDbName()
				+ " USING HADR_REMOTE_INST NULL";
				
				/**
				 * hadr_target_list
				 */
				String targetList = "NULL";
				
				String updateHadrTargetList = null;
				File tempFile = null;
				if(targetList!=null){
					// The target-list statement again goes through a temp script run with "db2
					// -tvf", which matches how it was set.
					String fileContent = "UPDATE DB CFG FOR " + selfInstance.getDbName() + " USING HADR_TARGET_LIST "+targetList+";";
					debug.trace("AGENT",CLASS_NAME, methodName, "fileContent="+fileContent);
					String tempDir = FileUtil.getTempDir();
					try {
						 tempFile = File.createTempFile("updatehadrtargetlist", "db2", new File(tempDir));
						FileOutputStream fos = new FileOutputStream(tempFile);
						fos.write(fileContent.getBytes());
						fos.close();
					} catch (Exception e) {
						debug.trace("AGENT",CLASS_NAME, methodName, "Error while creating temp file in db2 HADR configuration.",e); //$NON-NLS-1$
			            throw new AgentException(e);
					}

		    		updateHadrTargetList = "db2 -tvf " + tempFile.getAbsolutePath();
		    	}
		try {
			returnCode = db2ExecuteCommand(cmdLine + updateHadrTargetList,
					db2ADMDir.getAbsolutePath(), true);
			debug.trace("AGENT", CLASS_NAME, methodName,
					updateHadrTargetList + getCommandContent() + getErrorContent());
			// As in the update method, a warning code of 2 from the script still lets the chain go
			// on, and every later step needs 0.
			if (returnCode == 0 || returnCode == 2) {
				returnCode = db2ExecuteCommand(cmdLine + updatealternateServerName,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName,
						updatealternateServerName + getCommandContent() + getErrorContent());
			}
			// A non-zero code from any step skips the rest and is returned, leaving the remaining
			// HADR settings unchanged.
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateLocalHostIp,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName,
						updateLocalHostIp + getCommandContent() + getErrorContent());
			}
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateLocalHostPort,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName,
						updateLocalHostPort + getCommandContent() + getErrorContent());
			}
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostIp,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName,
						updateRemoteHostIp + getCommandContent()
								+ getErrorContent());
			}
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostPort,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName,
						updateRemoteHostPort + getCommandContent()
								+ getErrorContent());
			}
			if (returnCode == 0) {
				returnCode = db2ExecuteCommand(cmdLine + updateRemoteHostInstance,
						db2ADMDir.getAbsolutePath(), true);
				debug.trace("AGENT", CLASS_NAME, methodName,
						updateRemoteHostInstance + getCommandContent()
								+ getErrorContent());
			}
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while unsetting db2 HADR configuration.", e); //$NON-NLS-1$
			debug.trace("AGENT", CLASS_NAME, methodName,
					"Error while unsetting db2 HADR configuration."
							+ getErrorContent());
			throw new AgentException(e);
		}
		finally{
    		// The temp script is removed whether the reset succeeded, stopped early or threw.
    		if(tempFile!=null){
    			
    			tempFile.delete();
    			
    		}
    	}
		debug.exit("AGENT", CLASS_NAME, methodName);
		return returnCode;
	}

}
