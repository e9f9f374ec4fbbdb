package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.sklm.im.helper.internal.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * This IMHelper restarts the WAS service, or handles the secure port,
 * depending on the requested operation.
 */
public class WASUtil {

    ILogger logger = IMLogger.getLogger(getClass().getCanonicalName());

    final static private int RESTART_WAS_OP = 1;
    final static private int CHANGE_SECURE_PORT_OP = 2;

    final static private String WAS_SECURE_PORT ="user.WAS_SECURE_PORT";
	/**
	 * Main function
	 */
	public void run(IInvokeContext cntx, String[] args, final PrintWriter writer, IProgressMonitor monitor) throws Exception {

        // Arguments: args[0] product home, args[1] server name, args[2] profile path, args[3]
        // operation code.
        final int numExpectedParams = 5;

        // verify arguments passed in to this function
		if (args == null || args.length != numExpectedParams){
            String resMsg = NLS.bind(Messages.Message_InvalidNumberOfParameters$message, new Object[] {"WASUtil", numExpectedParams, args == null ? 0 : args.length}); //$NON-NLS-1$
            IStatus st = IMStatuses.ERROR.get(
                                              Messages.Message_InvalidNumberOfParameters$uuid,
                                              Messages.Message_InvalidNumberOfParameters$explanation,
                                              Messages.Message_InvalidNumberOfParameters$useraction,
                                              0, resMsg);

            throw new CoreException(st);
        }

        //Validate ProductHome exists
        if(!(new File(args[0]).exists())){
            String resMsg = NLS.bind(Messages.Message_FileDoesNotExist$message, args[0]);
            IStatus st = IMStatuses.ERROR.get(
                                              Messages.Message_FileDoesNotExist$uuid,
                                              Messages.Message_FileDoesNotExist$explanation,
                                              Messages.Message_FileDoesNotExist$useraction,
                                              0,
                                              resMsg);

            throw new CoreException(st);
        }

        //Validate Profile exists
        if(!(new File(args[2]).exists())){
            String resMsg = NLS.bind(Messages.Message_FileDoesNotExist$message, args[2]);
            IStatus st = IMStatuses.ERROR.get(
                                              Messages.Message_FileDoesNotExist$uuid,
                                              Messages.Message_FileDoesNotExist$explanation,
                                              Messages.Message_FileDoesNotExist$useraction,
                                              0,
                                              resMsg);

            throw new CoreException(st);
        }

        // get the requested operation to perform
        int op = RESTART_WAS_OP; // default is to restart WAS
        try {
            // A non-numeric code falls back to a restart, and any number other than 2 also
            // restarts. Example: "2 " trims to 2.
            op = Integer.parseInt(args[3].trim());
        } catch (NumberFormatException e) {
            op = RESTART_WAS_OP;
        }

        if (op == CHANGE_SECURE_PORT_OP) {
            // only the profile is fetched; the ports are left unchanged
            IProfile tmpProfile = cntx.getProfile();
        } else {

           // This is the default case of restarting WAS...

           // Verify WASService exists
           String extension = "";
           // On Windows the service tool is WASService.exe. Elsewhere it has no extension.
           if (Util.isWindows()) {
               extension = ".exe";
           }

            // Example: a product home of /opt/WAS gives /opt/WAS/bin/WASService.
            File wasServiceFile = new File(args[0]+"/bin/WASService"+extension);
            if(!(wasServiceFile.exists())){
                String resMsg = NLS.bind(Messages.Message_FileDoesNotExist$message, wasServiceFile.getAbsolutePath());
                IStatus st = IMStatuses.ERROR.get(
                                                  Messages.Message_FileDoesNotExist$uuid,
                                                  Messages.Message_FileDoesNotExist$explanation,
                                                  Messages.Message_FileDoesNotExist$useraction,
                                                  0,
                                                  resMsg);

                throw new CoreException(st);
            }

            // restart WAS
            restartWASService(wasServiceFile, args[1], args[2]);
        }
	 }

    /**
     * Swaps the WC_defaulthost and WC_defaulthost_secure values in portdef.props. It then stores
     * the old secure port as user data so uninstall can revert it. Example: 9080 and 9443 become
     * 9443 and 9080, and user.WAS_SECURE_PORT is 9443. An empty file or a missing key throws
     * before anything is written.
     */
    private void changeSecurePort(String installLocation, IProfile tmpProfile, String offeringId) throws Exception {
        //1. DefaultProfile properties file
        String portPropertiesFilePath = installLocation + "/properties/portdef.props";

        Properties ports = new Properties();
        ports.load(new FileInputStream(portPropertiesFilePath));
        if (ports.size() == 0) {
            throw new Exception(NLS.bind(Messages.ERR_COULD_NOT_LOAD_PORTS_FILE, portPropertiesFilePath));
        }

        //2. Find http and https ports key in WAS
        // http port prop file key:
        String wasHTTPString = "WC_defaulthost";
        // secure port prop file key:
        String wasSecureString = "WC_defaulthost_secure";
        if(!(ports.containsKey(wasHTTPString) && ports.containsKey(wasSecureString))) {
            throw new Exception(NLS.bind(Messages.ERR_NO_KEYS_IN_PORTS_FILE, portPropertiesFilePath, (wasHTTPString + ", " + wasSecureString)));
        }

        //3. Get the current ports used by WAS:
        String wasHTTP = ports.getProperty(wasHTTPString);
        String wasSecure = ports.getProperty(wasSecureString);

        //4. Switch the values ports used by default WAS:
        ports.put(wasHTTPString, wasSecure);
        // Both values were read before either put, so no temporary is needed for the swap.
        ports.put(wasSecureString, wasHTTP);

        //5. Write the file with the ports switched:
        ports.store(new FileOutputStream(portPropertiesFilePath), "");

        //6. Add user data to profile so that we can revert this on uninstall.
        tmpProfile.setOfferingUserData(WAS_SECURE_PORT, wasSecure, offeringId);
    }

    private void restartWASService(File wasServiceFile, String serverName, String profilePath) throws Exception {
        // The pid and log paths always use the server1 directory under profilePath, whatever
        // serverName is.
        final String PID_FILE = "/logs/server1/server1.pid";
        final String LOG_FILE = profilePath + "/logs/server1/WASUtilOut.txt";
        Process process;
        File pidFile = null;
        try {
            // Only stop the server if process id file exists...
       	    pidFile = new File(profilePath + PID_FILE);
       	    // Without a pid file the method throws before stopping anything, so no restart
       	    // happens.
       	    if (!pidFile.isFile()) {
       	        throw new Exception(Messages.ERR_NO_SERVER_PROCESS);
       	    }
            // create platform specific java process.

            final String cmdArray[] = new String[3];
            cmdArray[0] = Util.isWindows() ? "\"" + wasServiceFile.getAbsolutePath() + "\"" : wasServiceFile.getAbsolutePath(); //$NON-NLS-1$
            cmdArray[1] = "-stop"; //$NON-NLS-1$
            cmdArray[2] = serverName; //$NON-NLS-1$

            process = Runtime.getRuntime().exec(cmdArray);
            // "read" the OUT and ERROR streams of the spawned process.
            ProcessStreamReader out = new ProcessStreamReader(process.getInputStream(), LOG_FILE);
            ProcessStreamReader err = new ProcessStreamReader(process.getErrorStream(), LOG_FILE);
            // The readers drain the child's output and error while waitFor blocks. Both write to
            // the same log file.
            err.start();
            out.start();
            process.waitFor();

            // If OK, then continue...
            if (process.exitValue() != 0) {
                 // A failed stop throws here, so start is never attempted.
                 throw new Exception(NLS.bind(Messages.ERR_EXEC_CMD, toCommandFormat(cmdArray)));
            }

            // loop until server is stopped:
            while (pidFile.exists());
            pidFile = null;
            // A fixed five-second pause follows the pid file's disappearance before the start
            // command.
            Thread.sleep(5000);

            // Start the service again.
            // create platform specific java process.
            cmdArray[1] = "-start"; //$NON-NLS-1$

            // The same array is reused with only the second element changed, so start uses the
            // same executable and server name.
            process = Runtime.getRuntime().exec(cmdArray);
            // "read" the OUT and ERROR streams of the spawned process.
            out = new ProcessStreamReader(process.getInputStream(), LOG_FILE);
            err = new ProcessStreamReader(process.getErrorStream(), LOG_FILE);
            err.start();
            out.start();
            process.waitFor();

            // If OK, then continue...
            if (process.exitValue() != 0) {
                 throw new Exception(NLS.bind(Messages.ERR_EXEC_CMD, toCommandFormat(cmdArray)));
            }
        } catch( Exception e) {
        	throw e;
        }
    }

    /**
     * Joins the parts with single spaces for error messages. Example: {"WASService", "-stop",
     * "server1"} gives "WASService -stop server1". A null or empty array gives "".
     */
    private String toCommandFormat(String[] cmdParts) {
     	String execString = ""; //$NON-NLS-1$
     	if (cmdParts == null || cmdParts.length == 0) {
     		return execString;
     	}
    	for (int i=0; i<cmdParts.length; i++) {
      		execString += cmdParts[i];
      		if (i < (cmdParts.length -1)) {
      			execString += ' ';
      		}
    	}
    	return execString;
    }
}
