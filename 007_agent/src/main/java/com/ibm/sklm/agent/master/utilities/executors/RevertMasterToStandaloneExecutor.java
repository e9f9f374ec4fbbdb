package com.ibm.sklm.agent.master.utilities.executors;

import com.ibm.sklm.agent.SKLMStopAgent;
import com.ibm.sklm.agent.master.utilities.components.MasterToStandaloneDataModifier;
import com.ibm.sklm.agent.master.utilities.components.MasterUtilitiesConfig;
import com.ibm.sklm.agent.master.utilities.components.RevertHADRToNonHADRDB;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Scanner;

public class RevertMasterToStandaloneExecutor {
	private static final String CLASS_NAME = RevertMasterToStandaloneExecutor.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String RevertMasterToStandaloneEXEC_LOG = "revertMasterToStandalone.log";
	private static boolean details = true;
	private static MasterUtilitiesConfig opConfig = MasterUtilitiesConfig.getInstance();
	private static FileOutputStream fos = null;
	private static PrintStream ps = null ;
	/**
	 * Holds the original console stream, captured before System.out is redirected; the screen
	 * helpers swap it in and back out around each print.
	 */
	private static PrintStream OnScreenOutStream = null;
	private static String displayMessage = " This utility will revert this master server to a standalone server.\r\n" + 
			" Run this utility only for recovery scenarios and when the standard Multi-Master operations do not meet your requirement.\n" +
			" For more information, see the product documentation in the IBM Knowledge Center.";

	public static void main(String[] args) {
		String userDir = System.getProperty("user.dir");
		int returnCode = 0;
		String isInitialBackupRestoreRequire = "no";
		try {
			// The log opens in append mode, so each run adds to the output of earlier runs rather
			// than replacing it.
			fos = new FileOutputStream((userDir + File.separator) + RevertMasterToStandaloneEXEC_LOG,true) ;
			// Autoflush is on, so each println reaches the file despite the buffering.
			ps = new PrintStream( new BufferedOutputStream(fos),true) ;  
			OnScreenOutStream = System.out;
	    	// From here on, plain System.out and System.err writes, stack traces included, go to
	    	// the log file and not to the console.
	    	System.setOut(ps);
	    	System.setErr(ps);	    	
	    	
	    	logOnScreen(displayMessage);
			askQuestion(" Do you still want to proceed (Yes/No)? :");
			Scanner scanner = new Scanner(System.in);
			String reply = scanner.next();
			// Scanner.next reads only the first whitespace-separated token; any reply other than
			// Yes, ignoring case, ends the run with exit code 2 before anything is changed.
			if (null != reply && !reply.equalsIgnoreCase("Yes")) {		    	
		    	System.exit(2);
			}
			
	    	logOnScreen("\nStarting execution\n");	    		    	
			String version = Config.getProductVersion();
			// A null or blank version stops the run with -1 before HADR is touched.
			if( version == null || "".equals(version.trim()))
			{
				log("The Product version is missing");
				System.exit(-1);
				return;
			}
			
			log("=================================");
			/**
			 * Remove HADR Config from the DB / stop
			 */
			RevertHADRToNonHADRDB.getInstance();
			int retVal = RevertHADRToNonHADRDB.unsetAndStopHADR();
			// Only -4 is treated as fatal here; any other return value from unsetAndStopHADR lets
			// the run continue.
			if( retVal == -4 ) {
				String message = "ERROR: Corrupt HADR state. Complete the steps that is documented in the Resolving corrupt HADR state topic in product documentation in the IBM Knowledge Center";
				logOnScreen(message);
				System.exit(-1);
			}
			log("Completed HADR configuration in the Db2 instance");
			logOnScreen("Completed HADR configuration in the Db2 instance");
			log("=================================\n\n");
			
			MasterToStandaloneDataModifier dataModifier = new MasterToStandaloneDataModifier();
			isInitialBackupRestoreRequire = opConfig.getProperty("INITIAL_BACKUP_RESTORE_REQUIRED");
			
			if(isInitialBackupRestoreRequire.equalsIgnoreCase("yes")) {
				log("=================================");
				log("Starting restoring initial backup");
				RevertHADRToNonHADRDB.restoreInitialBackup();
				log("=================================\n\n");			
				dataModifier.resetSelfClusterPropertiesInDB();
			}else {
				dataModifier.obfuscateSelfInstancePasswordsForStandalone();				
				log("Starting reset all the cluster properties in MM Table");
				dataModifier.resetSelfClusterPropertiesInDB();
				log("Cleaned up Multi-Master cluster properties");
				logOnScreen("Cleaned up Multi-Master cluster properties");
				log("=============================================================\n\n");
			}
			log("Starting cleaning non required configurations properties");
			dataModifier.cleanMMConfigProperties();
			dataModifier.cleanSKLMConfigProperty();
			log("Cleaned up Multi-Master cluster properties in the configuration file.");
			logOnScreen("Cleaned up Multi-Master cluster properties in the configuration file.");
			log("=============================================================\n\n");
			
			log("Starting modifying WebSphere Application Server data source to local database");
			dataModifier.modifyWASDatasources();
			log("WebSphere Application Server data source now points to the local database");
			logOnScreen("WebSphere Application Server data source now points to the local database");
			log("=============================================================\n\n");
			
			logOnScreen("Stopping the Agent");
			log("Stopping the Agent");
			// A failure to stop the agent is reported, but the run goes on and the exit code does
			// not change.
			int retCode = SKLMStopAgent.stopAgent();

			if( retCode == 0) {
				log("Successfully Stopped the Agent");
				logOnScreen("Successfully Stopped the Agent");
				// The agent keystore is deleted here only when the agent stopped cleanly.
				SKLMAgentUtil.deleteAgentKeystore();
			} else{
				logOnScreen(" Failed to stop the Agent. You must manually stop Agent.");
				log("Failed to stop the Agent. You must manually stop Agent.");
			}
			log("=============================================================\n\n");
			
			log("Stopping  the Websphere Application Server");
			retCode = dataModifier.stopWAS();
			if (retCode == 0) {
				log("WebSphere Application Server stopped.");
				logOnScreen("WebSphere Application Server stopped");
				// Reached whenever WebSphere stopped, so the keystore is deleted here too, even if
				// the agent stop failed.
				SKLMAgentUtil.deleteAgentKeystore();
				log("=============================================================\n\n");
				
				log("Starting  the Websphere Application Server");
				// A start is attempted only after a successful stop; if the stop failed, the
				// operator is told to restart WebSphere by hand.
				retCode = dataModifier.startWAS();
				if (retCode == 0) {
					log("WebSphere Application Server started.");
					logOnScreen("WebSphere Application Server started.");
				}else {
					log("Failed to start the WebSphere Application Server. You must manually start the WebSphere Application server.");
					logOnScreen("Failed to start the WebSphere Application Server. You must manually start the WebSphere Application server.");
				}
			}else {
				log("Failed to Stop the Websphere Application Server. Please restart it explicitly");
				logOnScreen("Failed to Stop the Websphere Application Server. Please restart it explicitly");
			}

		} catch (Throwable e) {
			// Any error or exception above ends with exit code -1, and the stack trace lands in
			// the log file because System.err was redirected.
			returnCode = -1;
			e.printStackTrace();
			if (debug != null) {
				debug.trace("klmapi", CLASS_NAME, "main", e);
			}
		}
		finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(ps != null)
				ps.close();
		}
		// The exit code is 0 unless a Throwable was caught; the earlier System.exit calls with 2
		// and -1 end the process before this line.
		System.exit(returnCode);
	}

	/**
	 * Writes to the debug trace and also to System.out, which main has pointed at the log file;
	 * details is set only in its declaration, as true.
	 */
	public static void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
		if (details) {
			System.out.println(txt);
		}
	}

	/**
	 * Needs OnScreenOutStream and ps set by main first; swapping the stream around println keeps
	 * this text out of the log file.
	 */
	public static void logOnScreen(String txt) {
		System.setOut(OnScreenOutStream);
		System.out.println(txt);
		System.setOut(ps);
	}

	/**
	 * Uses the same swap as logOnScreen but calls print, so the typed answer stays on the prompt
	 * line.
	 */
	public static void askQuestion(String txt) {
		System.setOut(OnScreenOutStream);
		System.out.print(txt);
		System.setOut(ps);
	}
}
