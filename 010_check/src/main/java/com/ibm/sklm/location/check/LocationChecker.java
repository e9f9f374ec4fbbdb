/*
 * Checks an install location during an installer job and returns an Eclipse status; job types
 * other than install always get OK. The profile ID picks the offering rules. For the Db2 profile,
 * the path must have no spaces (Windows Program Files paths excepted) and pass the permission
 * check. For the SKLM profile, only the permission check applies. When that check returns OK, the
 * location must also be local. On Unix-like systems it must not start with a remote mount point
 * parsed from df output. On Windows its drive must be a writable root that net use does not flag
 * as networked.
 */
package com.ibm.sklm.location.check;

import com.ibm.cic.agent.core.api.IAgentJobType;
import com.ibm.cic.agent.core.api.ILocationCheck;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.sklm.common.installer.PermissionCheckUtil;
import com.ibm.sklm.common.installer.SKLMLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Keeps no instance state, so each run call depends only on the given profile and the system it
 * runs on.
 */
public class LocationChecker implements ILocationCheck {

    private static final String WINDOWS_OS = "win";
    private static final String OS_NAME = "os.name";
    private static final String PLUGIN_ID = "com.ibm.sklm.location.check";

    /**
     * Both prefixes are lowercased once here so run can compare them against the lowercased
     * profile ID, making the prefix test case-insensitive.
     */
    private static final String SKLM_PROFILE_PREFIX = "IBM Security Guardium Key Lifecycle Manager".toLowerCase();
    private static final String DB2_PROFILE_PREFIX = "IBM Db2 SKLM41".toLowerCase();

    /**
     * Shared by every method, including the static helpers; most calls pass the plugin ID, class
     * name and method name as log context.
     */
    private static SKLMLogger logger = SKLMLogger.getLogger();
    private static final String CLASS_NAME = "LocationChecker";

    /**
     * The order of steps matters: the offering-specific check runs first, and only an OK result
     * leads to the local-filesystem test; otherwise that result is returned unchanged. Non-install
     * jobs skip straight to the OK return.
     */
    @SuppressWarnings("restriction")
    public IStatus run(IProfile profile_p, IAgentJobType type_p, IProgressMonitor monitor_p) {

        String methodName = "run";
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "type : entry");

        if (type_p.isInstall()) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "type : install flow");

            String installLocation = profile_p.getInstallLocation();
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Install Location : " + installLocation);

            /* Profile ID decides which offering's location check applies */
            String profileId = profile_p.getProfileId();
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "ProfileId Location : " + profileId);

            IStatus profileCheckStatus = null;
            // The ID is lowercased before the test, so an ID written in any letter case matches
            // the same prefix.
            if (profileId.toLowerCase().startsWith(DB2_PROFILE_PREFIX)) {
                logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Location check for Db2 offering");
                profileCheckStatus = checkDB2Location(profile_p);
            }
            else if (profileId.toLowerCase().startsWith(SKLM_PROFILE_PREFIX)) {
                logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Location check for SKLM offering");
                profileCheckStatus = checkSKLMLocation(profile_p);
            }

            if (profileCheckStatus != null && profileCheckStatus.isOK()) {

                logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Profile Location Check: " + installLocation);

                // A null location skips the local-filesystem test and reaches the OK return at the
                // end.
                if (installLocation != null) {

                    if (!isWindows()) {

                        try {
                            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "getting mounted file systems.");
                            // Any failure while running or parsing df, including df writing only
                            // to stderr, is caught below and returned as an error status carrying
                            // the exception message.
                            String[] mountedFileSystems = loadAllMountedFileSystems();

                            for (int i = 0; i < mountedFileSystems.length; i++) {

                                // A plain string prefix test: with mount point "/mnt/nfs", the
                                // location "/mnt/nfs/sklm" is rejected. The first matching mount
                                // point ends the method.
                                if (installLocation.startsWith(mountedFileSystems[i])) {
                                    logger.log(PLUGIN_ID, CLASS_NAME, methodName, "'" + installLocation + "' is not local file system," + mountedFileSystems[i] + " is mounted fs");

                                    logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit - returning error status.");
                                    return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.ERR_PATH_NOT_LOCAL_NIX, new String[] {installLocation}));
                                }
                            }
                        }
                        catch (Exception exe) {
                            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception Message: ", exe);
                            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit - returning error status.");
                            return new Status(IStatus.ERROR, PLUGIN_ID, exe.getMessage());
                        }
                    }
                    else {

                        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Checking install location for windows");

                        // Keeps everything up to and including the first colon, e.g. "C:\Program
                        // Files\IBM\SKLM" gives "C:". A path with no colon gives an empty string,
                        // which matches no drive letter and so is rejected.
                        String rootDrive = installLocation.substring(0, installLocation.indexOf(':') + 1);

                        // The list of drives is rebuilt on every call, running net use once per
                        // filesystem root.
                        if (!isLocalDrive(rootDrive, loadWritableLocalDrives())) {

                            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit - returning error status.");
                            return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.ERR_PATH_NOT_LOCAL, new String[] {installLocation}));
                        }
                    }
                }
            }
            else {

                logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit - Failed : returning folder check result");
                return profileCheckStatus;
            }
        }

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit - returning OK status.");
        return Status.OK_STATUS;
    }

    /**
     * Runs the whitespace check first and the permission check only if that passes, so a path with
     * spaces is reported without touching the folder. The returned status comes from whichever
     * check ran last.
     */
    private IStatus checkDB2Location(IProfile profile_p) {
        final String METHOD_NAME = "checkDB2Location(IProfile)";

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "entry");

        String db2InstallLocation = profile_p.getInstallLocation(); //this gives path where you entered db2 installation e.g., C:\program files(x86)\IBM\SKLM

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "DB2 install location " + db2InstallLocation);

        IStatus status;

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "check DB2 install location for white spaces.");

        status = checkWhiteSpaceInPath(db2InstallLocation); // here we do checking for whitespaces in path

        if (status.isOK()) {
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "Db2 path is valid, no white spaces found in path.");
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "check for folder permission");

            status = checkFolderPermission(db2InstallLocation);
        }
        else {

            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "Invalid Db2 path entered, white spaces found in path '" + db2InstallLocation + "'");
        }

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "exit");
        return status;
    }

    /**
     * checks whether SKLM installation path has the permission
     * @param profile_p
     * @return the status
     */
    private IStatus checkSKLMLocation(IProfile profile_p) {
        // Unlike the Db2 branch, spaces in the path are allowed here; only the permission check
        // decides the result.
        final String METHOD_NAME = "checkSKLMLocation(IProfile)";

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "entry");

        String sklmInstallLocation = profile_p.getInstallLocation();

        logger.log(CLASS_NAME, METHOD_NAME, "SKLM install location " + sklmInstallLocation);
        logger.log(CLASS_NAME, METHOD_NAME, "returning value " + checkFolderPermission(sklmInstallLocation));

        logger.log(CLASS_NAME, METHOD_NAME, "exit");

        return checkFolderPermission(sklmInstallLocation);
    }

    /**
     * checks whether the path given has the read/write permission
     * @param folderPath
     */
    private IStatus checkFolderPermission(String folderPath) {
        final String METHOD_NAME = "checkFolderPermission(String)";

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "entry");
        boolean result = PermissionCheckUtil.createAndCheckReadWrite(folderPath, false); //permission is checked

        if (result) {
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "permission check passed, sending OK status");
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "exit");
            return Status.OK_STATUS;
        }
        else {
            //sending error status if path does not have read/write permission
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "permission check failed,  sending Error status");
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "exit");
            return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(FixMessageFormat.fixPattern(Messages.INSUFFICIENT_PERMISSION), folderPath));
        }
    }

    /**
     * On Windows, a path under either Program Files directory passes even with spaces, e.g.
     * PROGRAMFILES "C:\Program Files" lets "c:\program files\IBM\SKLM" pass, since both sides are
     * lowercased. Otherwise the path passes only when non-null and free of the space character;
     * other whitespace is not looked for.
     */
    private IStatus checkWhiteSpaceInPath(String folderPath) {

        final String METHOD_NAME = "checkWhiteSpaceInPath(String path)";

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "entry");
        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "folderPath:" + folderPath);

        if (isWindows()) { //check if it is windows

            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "windows o/s detected.");
            String windowsDefaultPath_x86 = System.getenv("PROGRAMFILES");
            String windowsDefaultPath_64 = System.getenv("PROGRAMFILES(x86)");
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "windows default paths are " + windowsDefaultPath_x86 + "," + windowsDefaultPath_64);

            // An unset environment variable is skipped rather than compared, and a null path never
            // takes this shortcut.
            if (folderPath != null && ((windowsDefaultPath_x86 != null && folderPath.toLowerCase().startsWith(windowsDefaultPath_x86.toLowerCase())) || (windowsDefaultPath_64 != null && folderPath.toLowerCase().startsWith(windowsDefaultPath_64.toLowerCase())))) {
                logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "Path is windows default path, returning OK status.");
                logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "exit");
                return Status.OK_STATUS;
            }
        }

        if (folderPath != null && folderPath.indexOf(" ") == -1) { //checking for white spaces in path
            //if there is no white space , it does not throw error
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "Path does not have white spaces, returning OK status.");
            logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "exit");
            return Status.OK_STATUS;
        }

        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "Path has white spaces, returning error status.");
        logger.log(PLUGIN_ID, CLASS_NAME, METHOD_NAME, "exit");
        return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(FixMessageFormat.fixPattern(Messages.ERR_DB2_PATH_HAS_SPACE), null));
    }

    /**
     * Runs df with no arguments and hands its stdout lines to getMountedFileSystems for parsing.
     */
    private String[] loadAllMountedFileSystems() throws Exception {

        String methodName = "loadAllMountedFileSystems()";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        ProcessBuilder processBuilder = new ProcessBuilder("df");
        Process process = processBuilder.start();

        ProcessStreamReader outputReader = new ProcessStreamReader(process.getInputStream());
        ProcessStreamReader errorReader = new ProcessStreamReader(process.getErrorStream());

        // Both readers are started before waitFor and joined after it, so their collected output
        // is complete by the time it is read.
        outputReader.start();
        errorReader.start();

        process.waitFor();

        outputReader.join();
        errorReader.join();

        // Stderr text from df is turned into an exception only when df produced no normal output.
        if (errorReader.hasOutput() && !outputReader.hasOutput()) {

            String[] errorLines = errorReader.getOutputLines();
            String errors = "";

            // Each stderr line is appended with a trailing newline; the joined text becomes the
            // exception message that run returns as its error text.
            for (int i = 0; i < errorLines.length; i++) {

                errors += errorLines[i] + "\n";
            }

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit - throwing an error." + errors);
            throw new Exception(errors);
        }

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit - returning values.");
        return getMountedFileSystems(outputReader.getOutputLines());
    }

    /**
     * Runs "net use" with the root's two-character drive letter, e.g. "net use C:", and lets
     * parseForError judge both outputs. Any exception while starting or waiting for the command
     * makes the drive count as not networked, so it can still be listed as local if it is
     * writable.
     */
    private static boolean isNetworkDrive(File drive) {

        final String methodName = "isNetworkDrive(File drive)";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "checking for drive : " + drive.getAbsolutePath());

        try {

            String driveLetter = "";
            List<String> commands = null;
            Process process = null;
            ProcessStreamReader dataStream = null;
            ProcessStreamReader errStream = null;

            driveLetter = getDriveLetter(drive.getPath());
            commands = new ArrayList<String>();

            commands.add("net");
            commands.add("use");
            commands.add(driveLetter);

            process = new ProcessBuilder(commands).start();

            dataStream = new ProcessStreamReader(process.getInputStream());
            errStream = new ProcessStreamReader(process.getErrorStream());
            dataStream.start();
            errStream.start();
            process.waitFor();
            dataStream.join();
            errStream.join();

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Drive - " + driveLetter + ", stream content : " + dataStream.getStreamContent());
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Drive - " + driveLetter + ", error stream content : " + errStream.getStreamContent());
            boolean isNetwork = parseForError(dataStream.getStreamContent(), errStream.getStreamContent());
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "isNetworkDrive ->Drive - " + driveLetter + ", returning value : " + isNetwork);

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
            return isNetwork;
        }
        catch (Exception exe) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception : ", exe);
        }

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : 'false'");
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
        return false;
    }

    /**
     * Returns false, meaning not a network drive, when stdout or stderr contains the text "2250".
     * Any other output, including none at all, yields true, so that drive is left out of the local
     * list.
     */
    private static boolean parseForError(String inputStreamData, String errStreamData) {

        final String methodName = "parseForError(String inputStreamData,String errStreamData)";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        if (inputStreamData != null && inputStreamData.trim().length() > 0 && inputStreamData.indexOf("2250") != -1) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : false");
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
            return false;
        }
        else if (errStreamData != null && errStreamData.indexOf("2250") != -1) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : false");
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
            return false;
        }
        else {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : true");
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
            return true;
        }
    }

    /**
     * Returns "" for null or blank input, the first two characters when the trimmed path is longer
     * than two, and the path unchanged otherwise. For example, root "C:\" gives "C:" and "D:"
     * stays "D:"; the cut is taken from the untrimmed path.
     */
    private static String getDriveLetter(String path) {

        final String methodName = "getDriveLetter(String path)";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        if (path == null || path.trim().length() == 0) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : <empty String>");
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
            return "";
        }
        else if (path.trim().length() > 2) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : " + path.substring(0, 2));
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
            return path.substring(0, 2);
        }

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : " + path);
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
        return path;
    }

    /**
     * Skips the first line as the df header and collects one mount point from each later line
     * whose device column passes the filter below.
     */
    private static String[] getMountedFileSystems(String[] dfCommandOutput) {

        final String methodName = "getMountedFileSystems(String[] lines)";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        List<String> mountedPointsList = new ArrayList<String>();

        for (int i = 1; i < dfCommandOutput.length; i++) {

            String line = dfCommandOutput[i];
            // Splitting on a single space leaves empty tokens between runs of spaces, so only
            // non-empty tokens count as columns.
            String[] columns = line.split(" ");

            // local devices (absolute path without a host part) are skipped
            if (columns[0].startsWith("/") && columns[0].indexOf(':') == -1) {
                continue;
            }

            // k counts non-empty columns, starting at 1 for the device. At 6, token j is the mount
            // point, rejoined with all later tokens so embedded spacing is kept. For "srv:/export
            // 100 50 50 50% /mnt/nfs", "100", "50", "50" and "50%" bring k to 5, and "/mnt/nfs"
            // brings it to 6. Lines with fewer columns add nothing.
            int k = 1;

            for (int j = 1; j < columns.length; j++) {

                if (columns[j].trim().length() > 0) {
                    k++;
                }

                if (k == 6) {

                    String mountPoint = "";

                    for (int l = j; l < columns.length; l++) {

                        mountPoint += columns[l];

                        if (l < columns.length - 1) {
                            mountPoint += ' ';
                        }
                    }

                    mountedPointsList.add(mountPoint);
                    break;
                }
            }
        }

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
        return mountedPointsList.toArray(new String[0]);
    }

    /**
     * A null argument gives false. Otherwise the result is true only if rootDrive equals an entry
     * ignoring case, e.g. "c:" matches "C:". An empty array, as when no root qualifies, gives
     * false.
     */
    private boolean isLocalDrive(String rootDrive, String[] localRoots) {

        final String methodName = "isLocalDrive(String rootDrive, String[] localRoots)";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Input - rootDrive :" + rootDrive + ", localRoots :" + localRoots);

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, " checking inputs for nullability.");
        if (rootDrive == null || localRoots == null) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, " either one of the input or both inputs are 'null', returning value 'false'");
            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
            return false;
        }

        for (int i = 0; i < localRoots.length; i++) {

            if (rootDrive.equalsIgnoreCase(localRoots[i])) {

                logger.log(PLUGIN_ID, CLASS_NAME, methodName, rootDrive + " is local drive, returning 'true'");
                logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
                return true;
            }
        }

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, rootDrive + " is NOT a local drive, returning 'false'");
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
        return false;
    }

    @SuppressWarnings("unused")
    private boolean isAIX() {

        final String methodName = "isAIX()";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        String osName = System.getProperty(OS_NAME);

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "OS name : " + osName);
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : " + osName.toLowerCase().startsWith("aix"));

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
        return osName.toLowerCase().startsWith("aix");
    }

    /**
     * Keeps each filesystem root that isNetworkDrive clears and File.canWrite reports writable.
     * Each root is stored as its two-character drive letter so it lines up with the prefix run
     * cuts from the install location.
     */
    private String[] loadWritableLocalDrives() {

        final String methodName = "loadWritableLocalDrives()";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        File[] roots = File.listRoots();
        List<String> rootDrives = new ArrayList<String>();

        for (int i = 0; i < roots.length; i++) {

            logger.log(PLUGIN_ID, CLASS_NAME, methodName, "checking if writable " + roots[i].getAbsolutePath());

            if (!isNetworkDrive(roots[i])) {

                if (roots[i].canWrite()) {

                    logger.log(PLUGIN_ID, CLASS_NAME, methodName, roots[i].getAbsolutePath() + " is writable.");
                    rootDrives.add(getDriveLetter(roots[i].getPath()));
                }
            }
        }

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : " + rootDrives.toArray(new String[0]));
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
        return rootDrives.toArray(new String[0]);
    }

    /**
     * Any os.name starting with "win" in any case, such as "Windows 10", counts as Windows; run
     * and checkWhiteSpaceInPath re-read the property on each call.
     */
    private boolean isWindows() {

        final String methodName = "isWindows()";

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

        String osName = System.getProperty(OS_NAME);

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "OS name : " + osName);
        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning value : " + osName.toLowerCase().startsWith(WINDOWS_OS));

        logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
        return osName.toLowerCase().startsWith(WINDOWS_OS);
    }
}
