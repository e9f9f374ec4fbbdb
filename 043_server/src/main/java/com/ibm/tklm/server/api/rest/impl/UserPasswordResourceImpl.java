/*
 * Changes the current user's password by running the WebSphere admin command changeMyPassword over
 * a SOAP connection to the local server, logging in as that user with the current password. The
 * SOAP port is read from AboutThisProfile.txt in the profile's logs folder under WAS_HOME, with a
 * default when that file cannot be read. A failed command result and each admin-client exception
 * are turned into a KLMException that carries the underlying message. Two failure cases are
 * replaced by fixed messages instead.
 */
package com.ibm.tklm.server.api.rest.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandMgrInitException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.wim.exception.PasswordCheckFailedException;
import com.ibm.websphere.wim.exception.WIMApplicationException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class UserPasswordResourceImpl {
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	protected KMSDebug debug = KMSDebug.getDebug();
	public static final String WAS_HOME = "WAS_HOME";

	public UserPasswordResourceImpl() {}

	public void updatePassword(KLMUserSession session, String currentUserPasswd, 
			String newUserPassword, String confirmNewUserPassword) throws KLMException {

		String methodName = "updatePassword";
		debug.entry("server", CLASS_NAME, methodName);

		String host = "localhost";
		final String principalName = session.getUsername();
		String aboutProfileFolder = System.getenv("WAS_HOME") + "/profiles/KLMProfile/logs/";
		String fileName = "AboutThisProfile.txt";
		aboutProfileFolder.replace("\\", "/");
		String filePath = aboutProfileFolder + fileName;
		// Despite its name, host receives the port string from getSOAPPort; the connection host
		// itself is always localhost.
		host = this.getSOAPPort(filePath);

		Properties connectProperties = new Properties();
		connectProperties.put("host", "localhost");
		connectProperties.put("port", host);
		connectProperties.put("type", "SOAP");

		// The login uses the session's username and the current password, so the command runs
		// under the identity whose password it changes.
		connectProperties.put("username", principalName);
		connectProperties.put("password", currentUserPasswd);

		AdminClient adminClient;
		try {
			adminClient = AdminClientFactory.createAdminClient( connectProperties );
			CommandMgr cmdMgr = CommandMgr.getCommandMgr( adminClient );
			AdminCommand cmd = cmdMgr.createCommand("changeMyPassword");

			cmd.setParameter("oldPassword", currentUserPasswd);
			cmd.setParameter("newPassword", newUserPassword);
			cmd.setParameter("confirmNewPassword", confirmNewUserPassword);

			cmd.execute();

			CommandResult results;
			results = cmd.getCommandResult();
			// Only a successful result returns normally; every other branch below ends in a
			// KLMException.
			if ( results.isSuccessful() ) {
				debug.exit("server", CLASS_NAME, methodName);
				return;
			}else {
				Throwable resultException = results.getException();
				if ( resultException instanceof WIMApplicationException ){
					String exeptionTxt = ( (WIMApplicationException)resultException).getMessage();
					// A CWWIM5500E text is swapped for a fixed mismatch message that names the new
					// and confirm password fields.
					if (exeptionTxt.contains("CWWIM5500E")) {
						WIMApplicationException wimEx = new WIMApplicationException("CWWIM5500E  The values for {0} and {1} do not match.",  
								new Object[] { "newUserPasword", "confirmNewUserPassword" });
						throw new KLMException(wimEx.getMessage(), false);
					}else {
						throw new KLMException(exeptionTxt, false); 
					}

				}else if ( resultException instanceof PasswordCheckFailedException ) {
					PasswordCheckFailedException pce = (PasswordCheckFailedException)resultException;
					throw new KLMException(pce.getMessage(), false);
				}else {
					// Falls back to a fixed text when the result has no exception or the exception
					// has no message.
					throw new KLMException(resultException != null && resultException.getMessage() != null ? resultException.getMessage() : "The changeMyPassword command failed.", false);
				}
			}
		} catch (ConnectorException e) {
			debug.exit("server", CLASS_NAME, methodName);
			throw new KLMException(e.getMessage(), false); 
		} catch (CommandMgrInitException e) {
			debug.exit("server", CLASS_NAME, methodName);
			throw new KLMException(e.getMessage(), false);
		} catch (CommandNotFoundException e) {
			debug.exit("server", CLASS_NAME, methodName);
			throw new KLMException(e.getMessage(), false);
		} catch (CommandException e) {
			debug.exit("server", CLASS_NAME, methodName);
			// An access-denied failure on getCommandMetaInfo is reported as a password match
			// failure, with the principal name quoted in the message.
			if (e.getCause().getMessage().contains("ADMN0022E: Access is denied for the getCommandMetaInfo")) {
				PasswordCheckFailedException pfe = new PasswordCheckFailedException("CWWIM4513E  The password match failed for the {0} principal name.",  
						new Object[] { "'" + principalName + "'" });
				throw new KLMException(pfe.getMessage(), false);
			}else {
				throw new KLMException(e.getCause().getMessage(), false); 
			}
		}

	}

	/**
	 * Every line is scanned, so the last line containing the marker wins, and the port is the
	 * field after the first colon. Example: "SOAP connector port: 8880" gives " 8880", which is
	 * trimmed to "8880". A missing or unreadable file leaves the default 9085.
	 */
	private String getSOAPPort(String input) {
		String host = "9085";
		try (BufferedReader br = new BufferedReader(new FileReader(input))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("SOAP connector port")) {
					String[] split = line.split(":");
					host = split[1];
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			// the default port is used
		} catch (IOException e) {
			// the default port is used
		}
		return host.trim();
	}
}
