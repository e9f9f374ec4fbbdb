/*
 * Command-line tool that turns this multi-master server back into a standalone server, step by
 * step in a fixed order. It sends System.out and System.err to a log file that is appended to in
 * the working directory, and prints only chosen progress lines on the console through logOnScreen
 * and askQuestion. After the user confirms, it stops HADR, then either restores the initial backup
 * or resets the cluster properties in the database. It then cleans configuration properties,
 * points the data sources at the local database, stops the agent, and restarts the application
 * server. The process exits with 0 when it completes, 2 when the user declines, and -1 on a
 * missing version, a corrupt HADR state or any Throwable.
 */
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
    private final static String CLASS_NAME = RevertMasterToStandaloneExecutor.class.getName();
    private static KMSDebug debug = KMSDebug.getInstance();
    private static final String RevertMasterToStandaloneEXEC_LOG = "revertMasterToStandalone.log";
    private static boolean details = true;
    private static MasterUtilitiesConfig opConfig = MasterUtilitiesConfig.getInstance();
    private static FileOutputStream fos = null;
    private static PrintStream ps = null;
    /**
     * Holds the real console stream captured before redirection, so logOnScreen and askQuestion
     * can briefly switch back to it.
     */
    private static PrintStream OnScreenOutStream = null;
    private static String displayMessage = " This utility will revert this master server to a standalone server.\r\n"
            + " Run this utility only for recovery scenarios and when the standard Multi-Master operations do not meet your requirement.\n"
            + " For more information, see the product documentation in the IBM Knowledge Center.";


    public static void main(String[] args) {
        final String userDir = System.getProperty("user.dir");
        int returnCode = 0;
        String isInitialBackupRestoreRequire = "no";
        try {

            fos = new FileOutputStream(userDir + File.separator + RevertMasterToStandaloneEXEC_LOG, true);
            // Autoflush is on, so each println reaches the log file at once, even when System.exit
            // later skips the finally block.
            ps = new PrintStream(new BufferedOutputStream(fos), true);
            OnScreenOutStream = System.out;

            // From here on, log() output, stack traces and any other console output from libraries
            // go to the log file, not to the terminal.
            System.setOut(ps);
            System.setErr(ps);
            logOnScreen(displayMessage);
            askQuestion(" Do you still want to proceed (Yes/No)? :");
            Scanner scanner = new Scanner(System.in);
            // next() reads only the first whitespace-delimited token, so an answer of "yes please"
            // is read as "yes" and accepted. If input is closed, next() throws and the catch below
            // ends the run with -1.
            String reply = scanner.next();
            // Any token other than "Yes" in any letter case exits with code 2 before any change is
            // made. System.exit here bypasses the finally block.
            if (reply != null && !reply.equalsIgnoreCase("Yes")) {
                System.exit(2);
            }
            logOnScreen("\nStarting execution\n");

            String version = Config.getProductVersion();
            if (version == null || "".equals(version.trim())) {
                log("The Product version is missing");
                System.exit(-1);
                return;
            }

            log("=================================");
            RevertHADRToNonHADRDB.getInstance();
            // Only -4 stops the run; every other return value is treated as success and the revert
            // goes on.
            int retVal = RevertHADRToNonHADRDB.unsetAndStopHADR();

            // -4 signals a corrupt HADR state
            if (retVal == -4) {
                String message = "ERROR: Corrupt HADR state. Complete the steps that is documented in the Resolving corrupt HADR state topic in "
                        + "product documentation in the IBM Knowledge Center";
                logOnScreen(message);
                System.exit(-1);
            }
            log("Completed HADR configuration in the Db2 instance");
            logOnScreen("Completed HADR configuration in the Db2 instance");
            log("=================================\n\n");

            MasterToStandaloneDataModifier dataModifier = new MasterToStandaloneDataModifier();
            // If this property is absent, the null value makes equalsIgnoreCase throw, and the
            // catch turns that into exit code -1.
            isInitialBackupRestoreRequire = opConfig.getProperty("INITIAL_BACKUP_RESTORE_REQUIRED");
            if (isInitialBackupRestoreRequire.equalsIgnoreCase("yes")) {
                log("=================================");
                log("Starting restoring initial backp");
                RevertHADRToNonHADRDB.restoreInitialBackup();
                log("=================================\n\n");

                // Both branches end by resetting the self cluster properties; only the non-restore
                // branch runs the password step before it.
                dataModifier.resetSelfClusterPropertiesInDB();
            } else {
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
            // A failed agent stop does not stop the revert: the keystore is kept, and the user is
            // told to stop the agent by hand.
            int retCode = SKLMStopAgent.stopAgent();
            if (retCode == 0) {
                log("Successfully Stopped the Agent");
                logOnScreen("Successfully Stopped the Agent");
                SKLMAgentUtil.deleteAgentKeystore();
            } else {
                logOnScreen(" Failed to stop the Agent. You must manually stop Agent.");
                log("Failed to stop the Agent. You must manually stop Agent.");
            }
            log("=============================================================\n\n");

            log("Stopping  the Websphere Application Server");
            // The server is started again only if the stop returned 0, so a failed stop leaves it
            // running on its old data source settings.
            retCode = dataModifier.stopWAS();
            if (retCode == 0) {
                log("WebSphere Application Server stopped.");
                logOnScreen("WebSphere Application Server stopped");
                SKLMAgentUtil.deleteAgentKeystore();
                log("=============================================================\n\n");

                log("Starting  the Websphere Application Server");
                retCode = dataModifier.startWAS();
                if (retCode == 0) {
                    log("WebSphere Application Server started.");
                    logOnScreen("WebSphere Application Server started.");
                } else {
                    log("Failed to start the WebSphere Application Server. You must manually start the WebSphere Application server.");
                    logOnScreen("Failed to start the WebSphere Application Server. You must manually start the WebSphere Application server.");
                }
            } else {
                log("Failed to Stop the Websphere Application Server. Please restart it explicitly");
                logOnScreen("Failed to Stop the Websphere Application Server. Please restart it explicitly");
            }

        } catch (Throwable e) {
            returnCode = -1;
            e.printStackTrace();
            if (debug != null) {
                debug.trace("klmapi", CLASS_NAME, "main", e);
            }
        } finally {
            // System.out and System.err still point at the closed PrintStream after this, so later
            // output would go nowhere.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ps != null) {
                ps.close();
            }
        }

        // finaly, exit with a returnCode.
        System.exit(returnCode);
    }


    /**
     * Always writes to the trace log; also prints to the redirected stdout (the log file) while
     * details is true, and no shown code clears it.
     */
    public static void log(String txt) {
        debug.trace("all", CLASS_NAME, "log", txt);

        if (details) {
            System.out.println(txt);
        }
    }

    /**
     * Swaps System.out to the saved console stream for one line, then back to the log stream. It
     * relies on main having set both streams first.
     */
    public static void logOnScreen(String txt) {
        System.setOut(OnScreenOutStream);
        System.out.println(txt);
        System.setOut(ps);
    }
    /**
     * Uses print instead of println, so the reply is typed on the same line as the prompt.
     */
    public static void askQuestion(String txt) {
        System.setOut(OnScreenOutStream);
        System.out.print(txt);
        System.setOut(ps);
    }


}
