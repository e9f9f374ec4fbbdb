/*
 * Runs wsadmin Jython scripts from the agent scripts directory to change the application server's
 * LDAP setup, either adding a user to a group or configuring an LDAP repository. The constructor
 * gets the authorization service and resolves WAS_HOME into a static field that both operations
 * read. Each operation checks the Config_List permission, then builds an argument array, but only
 * when running in a container. It then starts the script with WAS_HOME/bin as the working
 * directory and returns the process exit code, or 1 on any exception. Passwords are masked with
 * asterisks in trace output but passed in clear to the script.
 */
package com.ibm.tklm.server.api.rest.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LDAPConfigurationResourceImpl{

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	protected KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Static and rewritten by every constructor call, so all instances share the value resolved by
	 * the most recent one; it stays null when neither the environment variable nor the system
	 * property is set, and the built paths then begin with "null".
	 */
	public static String WAS_HOME;


	private AuthorizationService authService;

	/**
	 * A failure to obtain the authorization service is logged and rethrown, so no instance exists
	 * without authService.
	 */
	public LDAPConfigurationResourceImpl() throws KLMException {
		try {
			this.authService = ServiceFactory.getAuthorizationService();
		} catch (KLMException ex) {
			debug.error("klmapi", this.CLASS_NAME, "LDAPConfigurationResourceImpl()", "Failed LDAPConfigurationResourceImpl init authService", ex);
			throw ex;
		}
		// The environment variable takes precedence; the system property is consulted only when
		// the environment has no WAS_HOME.
		WAS_HOME = System.getenv("WAS_HOME");
		if(WAS_HOME == null)
		{
                WAS_HOME = System.getProperty("WAS_HOME");
		}
	}


	/**
	 * The permission check sits outside the try block, so an authorization failure propagates as
	 * KLMException instead of turning into return code 1; the user and group are passed to
	 * addLDAPUserToGroup.py as the last two positional arguments.
	 */
	public int addLDAPUserToGroup(final KLMUserSession userSession, String user, String group, String wasUsername, String wasPassword) throws KLMException {
		final String methodName = "addLDAPUserToGroup()";
		debug.serviceEntry("server", this.CLASS_NAME, methodName);
		authService.checkPermission(userSession, KLMOperation.Config_List, null);

		// Starts at 1 so every path that never reaches exitValue reports failure.
		int cmdRetCode = 1;

		try {

			Runtime runTime = Runtime.getRuntime();

			// Base directory under which the bin/LDAPIntegration scripts are looked up.
			String sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();

			List<String> commandUpdateWAS = new ArrayList<String>();
			if (PropertyChecker.isRunningInContainer())
			{


                commandUpdateWAS.add(WAS_HOME + "/bin/wsadmin.sh");
                commandUpdateWAS.add("-lang");
                commandUpdateWAS.add("jython");
                commandUpdateWAS.add("-username");
                // String.valueOf turns a null argument into the literal text "null" rather than
                // throwing, so the script receives "null" for any missing value.
                commandUpdateWAS.add(String.valueOf(wasUsername));
                commandUpdateWAS.add("-password");
                commandUpdateWAS.add(String.valueOf(wasPassword));
                commandUpdateWAS.add("-f");
                commandUpdateWAS.add(sklmInstallDir + "/bin/LDAPIntegration/addLDAPUserToGroup.py");
                commandUpdateWAS.add(String.valueOf(user));
                commandUpdateWAS.add(String.valueOf(group));
                // The trace rebuilds the command line for logging with the password replaced by
                // asterisks.
                debug.trace("server", this.CLASS_NAME, methodName, WAS_HOME + "/bin/wsadmin.sh -lang jython" +
                                   " -username " + wasUsername +
                                   " -password ********" +
                                   " -f " + sklmInstallDir + "/bin/LDAPIntegration/addLDAPUserToGroup.py " +
                                   user + " " +
                                   group);

			}
            else
			{
				debug.error("server", this.CLASS_NAME, methodName, "Not suported");
				cmdRetCode = 1;
			}
			// The array form of exec starts the program without a shell; a null environment makes
			// the child inherit this process's environment.
			Process process = runTime.exec(commandUpdateWAS.toArray(new String[0]), null, new File(WAS_HOME + File.separatorChar + "bin"));
			process.waitFor();
			// Read only after waitFor returns, because exitValue throws if the process is still
			// running.
			cmdRetCode = process.exitValue();

		} catch (Exception e) {
			// Any failure, including an interrupted wait or a failed start, is logged and mapped
			// to return code 1.
			debug.error("server", this.CLASS_NAME, methodName,e.getLocalizedMessage(), e);
			cmdRetCode = 1;
		}

		debug.serviceExit("server", this.CLASS_NAME, methodName);

		return cmdRetCode;
	}


	/**
	 * Reads fixed keys from properties and passes them to configureLDAPRepo.py as positional
	 * arguments, so the order of the add calls is the contract with the script. BIND_DN and
	 * BIND_PASSWD are optional trailing arguments.
	 */
	public int configureLDAP(final KLMUserSession user, Properties properties, String wasUsername, String wasPassword) throws KLMException {

		final String methodName = "configureLDAP()";
		debug.serviceEntry("server", this.CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int cmdRetCode = 1;

		try {

			Runtime runTime = Runtime.getRuntime();

			String sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();

			List<String> commandUpdateWAS = new ArrayList<String>();
			if (PropertyChecker.isRunningInContainer())
			{

                commandUpdateWAS.add(WAS_HOME + "/bin/wsadmin.sh");
                commandUpdateWAS.add("-lang");
                commandUpdateWAS.add("jython");
                commandUpdateWAS.add("-username");
                commandUpdateWAS.add(String.valueOf(wasUsername));
                commandUpdateWAS.add("-password");
                commandUpdateWAS.add(String.valueOf(wasPassword));
                commandUpdateWAS.add("-f");
                commandUpdateWAS.add(sklmInstallDir + "/bin/LDAPIntegration/configureLDAPRepo.py");
                commandUpdateWAS.add(String.valueOf(properties.getProperty("LDAP_TYPE")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("LOGIN_ID_ATTR")));
                // Because no shell is involved, the surrounding quote characters reach the script
                // as part of the argument; a missing LDAP_HOST becomes "\"null\"".
                commandUpdateWAS.add("\"" + properties.getProperty("LDAP_HOST") + "\"");
                commandUpdateWAS.add(String.valueOf(properties.getProperty("LDAP_PORT")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("GR_NAME")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("PR_NAME")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("GR_OBJ_CLASS")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("PR_OBJ_CLASS")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("MEM_NAME")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("MEM_OBJ_CLASS")));
                commandUpdateWAS.add("\"" + properties.getProperty("BASE_ENTRY") + "\"");
                commandUpdateWAS.add(String.valueOf(properties.getProperty("SCOPE")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("DB_REPO_NAME")));
                commandUpdateWAS.add(String.valueOf(properties.getProperty("LDAP_REPO_NAME")));

                // A parallel string that mirrors the argument list for the trace log, kept in the
                // same order so the logged command matches the executed one.
                String printString = WAS_HOME + "/bin/wsadmin.sh -lang jython" +
                                   " -username " + wasUsername +
                                   " -password ********" +
                                   " -f " + sklmInstallDir + "/bin/LDAPIntegration/configureLDAPRepo.py " +
                                   properties.getProperty("LDAP_TYPE") + " " +
                                   properties.getProperty("LOGIN_ID_ATTR") + " " +
                                   "\"" + properties.getProperty("LDAP_HOST") + "\"" + " " +
                                   properties.getProperty("LDAP_PORT") + " " +
                                   properties.getProperty("GR_NAME") + " " +
                                   properties.getProperty("PR_NAME") + " " +
                                   properties.getProperty("GR_OBJ_CLASS") + " " +
                                   properties.getProperty("PR_OBJ_CLASS") + " " +
                                   properties.getProperty("MEM_NAME") + " " +
                                   properties.getProperty("MEM_OBJ_CLASS") + " " +
                                   "\"" + properties.getProperty("BASE_ENTRY") + "\"" + " " +
                                   properties.getProperty("SCOPE") + " " +
                                   properties.getProperty("DB_REPO_NAME") + " " +
                                   properties.getProperty("LDAP_REPO_NAME");

                // Uses get rather than getProperty, so a value stored under BIND_DN is appended
                // whenever it is non-null, whatever its type, converted with String.valueOf.
                if (properties.get("BIND_DN") != null) {
                            commandUpdateWAS.add(String.valueOf(properties.get("BIND_DN")));
                            printString = printString + " " + properties.get("BIND_DN");
                }
                // BIND_PASSWD is added to the command but masked in printString.
                if (properties.get("BIND_PASSWD") != null) {
                            commandUpdateWAS.add(String.valueOf(properties.get("BIND_PASSWD")));
                            printString = printString + " " + "********";
                }

                debug.trace("server", this.CLASS_NAME, methodName, printString);

			}
            else
			{
				debug.error("server", this.CLASS_NAME, methodName, "Not suported");
				cmdRetCode = 1;
			}
			Process process = runTime.exec(commandUpdateWAS.toArray(new String[0]), null, new File(WAS_HOME + File.separatorChar + "bin"));

			//use buffered reader to get the output
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			//use buffer reader to get the error.
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			//to print out the output
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ( (line = output.readLine()) != null) {
			    builder.append(line);
			    builder.append(System.getProperty("line.separator"));
			}
			while ( (line = error.readLine()) != null) {
			    builder.append(line);
			    builder.append(System.getProperty("line.separator"));
			}

			String result = builder.toString();

			//use this to wait for it to complete.
			process.waitFor();

			cmdRetCode = process.exitValue();

			// Exit code 0 is treated as success and the script output is traced; any other code
			// logs the same output as an error.
			if(cmdRetCode == 0)
			{
				debug.trace("server", this.CLASS_NAME, methodName, result);	
			}
			else
			{
				debug.error("server", this.CLASS_NAME, methodName, result);	
			}




		} catch (Exception e) {
			debug.error("server", this.CLASS_NAME, methodName,e.getLocalizedMessage(), e);
			cmdRetCode = 1;
		}

		debug.serviceExit("server", this.CLASS_NAME, methodName);

		return cmdRetCode;
	}



}
