/*
 * Reports component versions through a shared Versions singleton. After the Version_Info
 * permission check, it returns the singleton at once if it is already complete. Otherwise it
 * gathers the Java runtime properties, the database version from the data store and the
 * application server version. The server version comes from running the server's versionInfo
 * script and scanning its output. It then fills in the singleton.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.InfoServiceSpi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class InfoServiceImpl extends InfoServiceSpi {

	private static KMSDebug debug = APIUtil.getDebug();
	private static String className = InfoServiceImpl.class.getName();

	/**
	 * Initialised when the object is built, which is why the constructor declares KLMException.
	 */
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();

	private final static String VERSION_PATTERN = ".*Version: ([0-9\\.]+).*";
	private final static Pattern PATTERN = Pattern.compile(VERSION_PATTERN);
	private final static String LINUX_COMMAND = "sh /usr/ibm/common/acsi/bin/listIU.sh";

	public InfoServiceImpl() throws KLMException {
		super();
	}

	@Override
	public Versions getVersions(KLMUserSession user) throws KLMException {

		debug.entry("klmapi", className, "getVersions");
		authService.checkPermission(user, KLMOperation.Version_Info, new KLMConfig());

		// Fast path: once the singleton is complete, no script is run again.
		if (Versions.isComplete()) /* is sufficiently filled out */
		{
			return Versions.getInstance();
		}

		// On first version call, collect the versions and
		// filling out the object in a singleton style.
		Versions v = Versions.getInstance();

		String javaVersion = "JRE " + System.getProperty("java.version") + " " + System.getProperty("java.vm.name")
				+ " " + System.getProperty("java.vm.version");

		String DB2Version = APIUtil.getDataStore().lookupDBVersion();
		// Strips the "DB2 v" prefix so that only the version number remains. Any other form is
		// kept unchanged.
		if (DB2Version != null && DB2Version.startsWith("DB2 v")) {
			DB2Version = DB2Version.substring("DB2 v".length());
		}

		String WASVersion = null;
		String agentVersion = "";
		try {
			String command = generateCommand();

			Runtime r = Runtime.getRuntime();
			Process proc = null;
			try {
				// If launching the script fails, the launch is retried once with the command
				// wrapped in double quotes.
				proc = r.exec(command);
			} catch (Exception e) {
				e.printStackTrace();
				proc = r.exec("\"" + command + "\"");
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			String versionLine = "";
			boolean isReadVersion = false;
			// Sets a flag on the line that names the application server, then takes the first
			// later line that contains "Version".
			while ((line = reader.readLine()) != null) {
				if (line.contains("Name") && line.contains("IBM WebSphere Application Server")) {
					isReadVersion = true;
				}
				if (line.contains("Version") && isReadVersion) {
					versionLine = new String(line);
					isReadVersion = false;
					break;
				}
			}

			// For example, "Version   1.2.3" becomes "Version1.2.3" and then "1.2.3". If no line
			// matched, the empty string makes substring throw, and that lands in the catch below.
			WASVersion = versionLine.replaceAll(" ", "").substring("Version".length());
			agentVersion = "1.0";
		} catch (Exception ex) {
			debug.trace("klmcli", className, "doCmdExecute", ex);
			throw new KLMException("CTGKM0929E", new Object[] {});
		}

		String TKLMVersion = "3.0.0.2";
		String TKLMBuild = "201810011109";

		v.setVersions(DB2Version, javaVersion, TKLMVersion, TKLMBuild, WASVersion, TKLMUtil.getOSDetails(),
				agentVersion);

		debug.exit("klmapi", className, "getVersions");

		return v;
	}

	/**
	 * Builds the script path from the WAS_HOME environment variable. It uses versionInfo.bat with
	 * backslashes on Windows and versionInfo.sh with forward slashes elsewhere.
	 */
	private String generateCommand() {
		debug.entry("klmapi", className, "generateCommand");

		String wasHome = System.getenv("WAS_HOME");
		String command;
		if (System.getProperty("os.name").startsWith("Windows")) {
			command = wasHome + "\\bin\\versionInfo.bat";
		} else {
			command = wasHome + "/bin/versionInfo.sh";
		}

		debug.exit("klmapi", className, "generateCommand");
		return command;
	}
}
