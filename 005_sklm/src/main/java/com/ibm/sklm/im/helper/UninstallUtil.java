/*
 * Validates six path and name arguments, then runs rollback.sh from the agent path under /bin/sh,
 * unless a properties file in the JVM temp directory marks an uninstall. The arguments are, in
 * order: native path, park path, park directory, database name, database instance and agent path.
 * The first two must be existing directories. Validation failures reach the caller as a
 * CoreException. Failures while launching or running the script are only printed, and run then
 * returns normally.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.sklm.im.helper.internal.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Runs the rollback script from the agent path, unless an uninstall
 * has been flagged in the temporary sklmUninstall.properties file.
 */
public class UninstallUtil {

	private static final String WINDOWS_OS		= "windows";//$NON-NLS-1$

	public UninstallUtil() {
	}

	public void run(IInvokeContext cntx, String[] args, final PrintWriter writer, IProgressMonitor monitor)
			throws Exception {

		IStatus st;
		String resMsg;
		//Parse the arguments
		if (args == null || args.length !=6) {
			// The message shows the helper name, the expected count of 6 and the actual count,
			// which is reported as 0 when args is null.
			resMsg = Messages.bind(Messages.Message_InvalidNumberOfParameters$message, new Object[] {"UninstallUtil", 6, args == null ? 0 : args.length}); //$NON-NLS-1$
			st = IMStatuses.ERROR.get(
					Messages.Message_InvalidNumberOfParameters$uuid,
					Messages.Message_InvalidNumberOfParameters$explanation,
					Messages.Message_InvalidNumberOfParameters$useraction, 0,
					resMsg);

			throw new CoreException(st);
		}
		//Validate Park Path
		File dir = new File(args[1]);
		// The park path (args[1]) is checked before the native path (args[0]), so when both are
		// missing the error names the park path.
		if (!dir.isDirectory()) {
			resMsg = Messages.bind(
					Messages.Message_FileDoesNotExist$message,
					dir.getAbsolutePath());
			st = IMStatuses.ERROR.get(
					Messages.Message_FileDoesNotExist$uuid,
					Messages.Message_FileDoesNotExist$explanation,
					Messages.Message_FileDoesNotExist$useraction, 0,
					resMsg);

			throw new CoreException(st);
		}
		//Validate Native Path
		File nativeDir = new File(args[0]);
		String nativeDirPath = new String(args[0]);
		String parkPath = new String(args[1]);
		String parkDirectory = new String(args[2]);
		String databaseName = new String(args[3]);
		String DBInstance   = new String(args[4]);
		String agentPath    = new String(args[5]);
		if (!(nativeDir.isDirectory())) {
			resMsg = Messages.bind(
					Messages.Message_FileDoesNotExist$message,
					nativeDir.getAbsolutePath());
			st = IMStatuses.ERROR.get(
					Messages.Message_FileDoesNotExist$uuid,
					Messages.Message_FileDoesNotExist$explanation,
					Messages.Message_FileDoesNotExist$useraction, 0,
					resMsg);
			throw new CoreException(st);
		}
		boolean isUninstall = checkisUninstall(args[0],args[1]);
		// When the flag file reports an uninstall, no script runs and run returns without error.
		if (isUninstall==false){
			//execute the rollback.sh script found in the agent path
			String interpreter = "/bin/sh";//$NON-NLS-1$
			String script = agentPath+"/rollback.sh";	//$NON-NLS-1$
			try {
				// The script receives all six arguments in their original order as $1 to $6, after
				// the interpreter and the script path.
				String cmd[] = new String[8];
				cmd[0] = interpreter;
				cmd[1] = script;
				cmd[2] = nativeDirPath;
				cmd[3] = parkPath;
				cmd[4] = parkDirectory;
				cmd[5] = databaseName;
				cmd[6] = DBInstance;
				cmd[7] = agentPath;
				// ProcessBuilder passes each list element as a single argument, so paths
				// containing spaces are not split.
				ProcessBuilder builder = new ProcessBuilder(Arrays.asList(cmd));
				Process process = builder.start();
				InputStream stdout = process.getInputStream();
		        InputStream stderr = process.getErrorStream();
		        String logFile=parkPath+"/logs/native/FixPackRollback.log";
		        // "read" the OUT and ERROR streams of the spawned process.
		        ProcessStreamReader out = new ProcessStreamReader (stdout,logFile);
		        ProcessStreamReader err = new ProcessStreamReader (stderr,logFile);
		        // Both readers get the same log file under the park path's logs/native directory.
		        // They start before waitFor, so the script's output is read while it runs.
		        err.start();
		        out.start();
		        process.waitFor();
		        int exitValue = process.exitValue();
				// A non-zero exit status only produces a printed stack trace; the caller is not
				// told.
				if(exitValue != 0) {
					try {
						throw new Exception("not able to execute");
						} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Returns true only when java.io.tmpdir/sklmUninstall.properties is a regular file and its
	 * Uninstall value is "true" in any case, for example "TRUE". A missing key yields null, which
	 * parses to false. Any read error also yields false.
	 */
	private boolean checkisUninstall(String NativePath,String ParkPath) {
		String systemPath= System.getProperty("java.io.tmpdir");
		File path = new File(systemPath, "sklmUninstall.properties");
        if (!path.isFile()) {
            return false;
        }
        Properties props = new Properties();
         try {
              props.load(new FileInputStream(path));
              return Boolean.parseBoolean(props.getProperty("Uninstall"));
         } catch (Exception ex) {
         }
		return false;
	}
	private boolean isWindows() {
		// The match ignores case, so an os.name of "Windows Server 2019" gives true.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.contains(WINDOWS_OS)) {
			return true;
		}
		return false;
	}
}
