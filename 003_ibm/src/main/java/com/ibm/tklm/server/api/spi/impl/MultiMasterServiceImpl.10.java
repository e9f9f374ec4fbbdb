package com.ibm.tklm.server.api.spi.impl;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

/**
 * Every public operation checks Config_List permission before doing any work.
 */
public class MultiMasterServiceImpl implements MultiMasterServiceSpi {

	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private PropertyResource resource;
	private AuthorizationService authService;

	/**
	 * WAS_HOME is read from the environment when the object is built. All wsadmin paths and
	 * working directories derive from it.
	 */
	private final String WAS_HOME = System.getenv("WAS_HOME");


	@Override
	public int changeDB2PasswordOnStandalone(KLMUserSession user, String newPassword)
			throws KLMException {

		String methodName = "changeDB2PasswordOnStandalone(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = 1;
		Connection dbConn = null;
		String wasUsername = null;
		String wasPassword = null;

		try {
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			final String PWD_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET DB_PASSWORD = ?";

			// Get local connection with new password
			dbConn = MultimasterUtil.getLocalDBConnection(newPassword);

			// Encrypt new password
			String encryptedPassword = MultimasterUtil.encryptPassword(newPassword, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());

			// Update password in KMT_MM_INSTANCE table
			PreparedStatement pstatement = dbConn.prepareStatement(PWD_UPDATE_SQL);
			// This UPDATE has no WHERE clause, so every row in KMT_MM_INSTANCE gets the new
			// encrypted password. It is committed before the WAS details are read, so it stays in
			// place even if the datasource script later fails and the method returns 1.
			pstatement.setString(1, encryptedPassword);
			pstatement.executeUpdate();
			pstatement.close();
			dbConn.commit();

			// Get WAS details to update Datasource config
			final String GET_WAS_DETAILS_SQL = "SELECT WAS_USERNAME,WAS_PASSWORD FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME=?";
			debug.trace("server", CLASS_NAME, methodName, "Select Query : " + GET_WAS_DETAILS_SQL);
			PreparedStatement pstat = dbConn.prepareCall(GET_WAS_DETAILS_SQL);
			pstat.setString(1, ipHostname);

			ResultSet rs = pstat.executeQuery();

			// If several rows match the hostname, the last one wins. If none match, both values
			// stay null and the method ends with rc 1 through the catch block.
			while(rs.next()) {
				wasUsername = rs.getString("WAS_USERNAME");
				wasPassword = rs.getString("WAS_PASSWORD");
			}
			
			// Empty WAS credentials stop the method before any script runs. This KLMException is
			// caught below and is not passed to the caller.
			if(wasUsername.isEmpty() || wasPassword.isEmpty()) {
				throw new KLMException(resource.getFormattedString("CTGKM3013E", null));
			}
			
			wasPassword = decryptPassword(wasPassword);
			pstat.close();
			dbConn.commit();

			int runScript = runUpdateSKLMDatasourceScript(user, newPassword, wasUsername, wasPassword);

			if(runScript != 0) {
				throw new KLMException(resource.getFormattedString("CTGKM3013E", null));
			}

			rc = 0;

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
		} finally {
			// The connection is closed whatever the outcome. Statements are closed only on the
			// success path.
			try {
				if (dbConn != null && !dbConn.isClosed()) {
					dbConn.close();
				}
			} catch (SQLException se) {
				debug.trace("server", CLASS_NAME, methodName, se.getLocalizedMessage() + "Error while closing database connection."+ se.getMessage());
			}
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;

	}


	@Override
	public int changeDB2PasswordOnMM(KLMUserSession user, String newDBPassword, List<KMTMultiMasterInstance> instances)
			throws KLMException {
		String methodName = "changeDB2PasswordOnMM(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = 1;
		Connection dbConn = null;
		String wasUsername = null;
		String wasPassword = null;

		try {
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			// Get list of HADR Instance from config table
			JSONObject hadrInstances = getHADRInstancesFromConfig(user, ipHostname);

			// Get hostname of HADR instances from HADR Instance
			List<String> instanceHostnames = getHADRInstanceHostname(user, hadrInstances);

			// Try to connect to DB2
			dbConn  = getDBConnection(user, instanceHostnames,newDBPassword);

			// Encrypt new password
			final String PWD_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET DB_PASSWORD = ?";
			// This must stay paired with decryptPasswordForMM below, which reads back values
			// written in this mode.
			String encryptedPassword = MultimasterUtil.encryptPassword(newDBPassword, KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
			PreparedStatement pstatement = dbConn.prepareStatement(PWD_UPDATE_SQL);
			pstatement.setString(1, encryptedPassword);
			pstatement.executeUpdate();
			pstatement.close();
			dbConn.commit();

			// Get WAS details to update Datasource config
			final String GET_WAS_DETAILS_SQL = "SELECT WAS_USERNAME,WAS_PASSWORD FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME=?";
			debug.trace("server", CLASS_NAME, methodName, "Select Query : " + GET_WAS_DETAILS_SQL);
			PreparedStatement pstat = dbConn.prepareCall(GET_WAS_DETAILS_SQL);
			pstat.setString(1, ipHostname);

			ResultSet rs = pstat.executeQuery();

			while(rs.next()) {
				wasUsername = rs.getString("WAS_USERNAME");
				wasPassword = rs.getString("WAS_PASSWORD");
			}
			wasPassword = decryptPasswordForMM(wasPassword);

			pstat.close();
			dbConn.commit();

			//Update WAS DA on self Instance
			runUpdateSKLMDatasourceScript(user, newDBPassword, wasUsername, wasPassword);
			debug.trace("server", CLASS_NAME, methodName, "Updated WAS DA on self instance");
			
			// Invoke change db password api to propogate on HADR instances
			rc = invokeChangeDbPassword(user, newDBPassword);

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
		} finally {
			try {
				if (dbConn != null && !dbConn.isClosed()) {
					dbConn.close();
				}
			} catch (SQLException se) {
				debug.trace("server", CLASS_NAME, methodName, se.getLocalizedMessage() + "Error while closing database connection."+ se.getMessage());
			}
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;

	}
	
	@Override
	public int runUpdateSKLMDatasourceScript(KLMUserSession user, String newPassword, String wasUsername, String wasPassword) throws KLMException {
		String methodName = "runUpdateSKLMDatasourceScript(String newPassword, String wasUsername, String wasPassword)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		int cmdRetCode = 1;

		try {

			Runtime runTime = Runtime.getRuntime();
			
			String sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();
			String[] commandUpdateWAS;
			if(MultiMasterAgentUtil.isWindows()) {
				// On Windows the .bat file is started directly; elsewhere wsadmin.sh is passed to
				// sh. newPassword must remain the last argument, since it is the script's
				// argument.
				commandUpdateWAS = new String[] { WAS_HOME + "\\bin\\wsadmin.bat", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "\\bin\\was\\updateSKLMDataSource.py", newPassword };
				// Both the WAS password and the new database password are masked in this trace.
				// Keep them masked if the command changes.
				debug.trace("server", CLASS_NAME, methodName, "commandUpdateWAS : cmd /c \"\"" + WAS_HOME + "\\bin\\wsadmin.bat\" -lang jython -username " + wasUsername + " -password ******** -f \""+ sklmInstallDir +"\\bin\\was\\updateSKLMDataSource.py\" ******** \"");
			} else {
				commandUpdateWAS = new String[] { "sh", WAS_HOME + "/bin/wsadmin.sh", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "/bin/was/updateSKLMDataSource.py", newPassword };
				debug.trace("server", CLASS_NAME, methodName, "commandUpdateWAS : sh " + WAS_HOME + "/bin/wsadmin.sh -lang jython -username " + wasUsername + " -password ******** -f " + sklmInstallDir + "/bin/was/updateSKLMDataSource.py ********");
			}

			// The script runs with WAS_HOME/bin as its working directory and inherits this
			// process's environment. waitFor blocks until wsadmin exits, and its exit code becomes
			// the return value, with 0 meaning success.
			Process process = runTime.exec(commandUpdateWAS, null, new File(WAS_HOME + File.separatorChar + "bin"));
			process.waitFor();

			cmdRetCode = process.exitValue();

		} catch (Exception e) {
			debug.error("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			// A failure to launch or wait gives the same 1 as a nonzero script exit.
			cmdRetCode = 1;
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return cmdRetCode;
	}
	
	@Override
	public int startDB2HADROnSingleInstance(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {

		String methodName = "startDB2HADROnSingleInstancew(user, instance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = -1;
		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			Properties props = new Properties();
			SSLSocketFactory sf = null;

			// Start HADR on instance
				props = new Properties();
				// The request goes to the agent on this node, which acts on the instance named by
				// ipHostname and port.
				props.setProperty("ipHostname", instance.getIpHostname());
				props.setProperty("port", String.valueOf(instance.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(9));

				agentServiceParameters.setParams(props);

				sf = null;
				sf =  AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response =
						SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(),
								agentServiceParameters, sf);

				validateResponse(response);
				rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			rc = -2;
		}
		// Any failure, including one from validateResponse, surfaces as a bare KLMException.
		// Success returns 0.
		if (rc != 0) {
			throw new KLMException();
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}

	@Override
	public int startCluster(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {

		String methodName = "startCluster(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		int rc = -1;


		// Get AgentParams and self instance
		// loop through instances and start standby instances

		try {
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			agentServiceParameters.setType(20);
			KMTMultiMasterInstance self = getMyNodeInstance();
			List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
			KMTMultiMasterInstance primaryInstance = null;

			// Instances are split by the acting-primary flag. If more than one is flagged, the
			// last one is used as the primary.
			for (KMTMultiMasterInstance instance : instances) {
				if (instance.getActingPrimary()) {
					primaryInstance = instance;
				} else {
					standbyInstances.add(instance);
				}
			}

			Properties props = new Properties();
			SSLSocketFactory sf = null;

			// First start HADR on standby instances
			for (KMTMultiMasterInstance inst : standbyInstances) {
				// A fresh Properties object per target keeps keys from carrying over, while the
				// same request object is reused with its params replaced.
				props = new Properties();
				props.setProperty("ipHostname", inst.getIpHostname());
				props.setProperty("port", String.valueOf(inst.getAgentPort()));
				props.setProperty("agentRequestId", String.valueOf(9));

				agentServiceParameters.setParams(props);

				sf = null;
				sf =  AgentServiceUtil.loadAgentClientSocketFactory(null);
				AgentServiceResponseParameters response =
						SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(),
								agentServiceParameters, sf);

				// A rejected standby response throws here, so the primary is never started and the
				// method returns -2.
				validateResponse(response);
			}

			// Then start HADR on primary instance

			props = new Properties();
			props.setProperty("ipHostname", primaryInstance.getIpHostname());
			props.setProperty("port", String.valueOf(primaryInstance.getAgentPort()));
			props.setProperty("agentRequestId", String.valueOf(9));

			agentServiceParameters.setParams(props);

			sf = null;
			sf =  AgentServiceUtil.loadAgentClientSocketFactory(null);
			AgentServiceResponseParameters response =
					SKLMAgentServiceUtil.executeAgentService(self.getIpHostname(), self.getAgentPort(),
							agentServiceParameters, sf);

			validateResponse(response);
			rc = 0;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			rc = -2;
		}	

		debug.serviceExit("server", CLASS_NAME, methodName);
		return rc;
	}


	/**
	 * This has the same command shape as the datasource script but without a password argument.
	 * Launch failures return 1.
	 */
	private int runRestartSKLMApp(String wasUsername, String wasPassword) {
				
		String methodName = "runRestartSKLMApp(String wasUsername, String wasPassword)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		int cmdRetCode = 1;

		try {

			Runtime runTime = Runtime.getRuntime();
			String sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();
			String[] commandUpdateWAS;
			if(MultiMasterAgentUtil.isWindows()) {
				commandUpdateWAS = new String[] { WAS_HOME + "\\bin\\wsadmin.bat", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "\\bin\\was\\restartSKLMApp.py" };
				debug.trace("server", CLASS_NAME, methodName, "commandUpdateWAS : cmd /c \"\"" + WAS_HOME + "\\bin\\wsadmin.bat\" -lang jython -username " + wasUsername + " -password ******** -f \""+sklmInstallDir+ "\\bin\\was\\restartSKLMApp.py\"  \"");
			} else {
				commandUpdateWAS = new String[] { "sh", WAS_HOME + "/bin/wsadmin.sh", "-lang", "jython", "-username", wasUsername, "-password", wasPassword, "-f", sklmInstallDir + "/bin/was/restartSKLMApp.py" };
			}

			Process process = runTime.exec(commandUpdateWAS, null, new File(WAS_HOME + File.separatorChar + "bin"));
			process.waitFor();

			cmdRetCode = process.exitValue();

		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			cmdRetCode = 1;
		} 

		debug.serviceExit("server", CLASS_NAME, methodName);
		return cmdRetCode;
	}


	public JSONObject getHADRInstancesFromConfig(KLMUserSession user, String ipHostname) throws KLMException {
		String methodName = "getHADRInstancesFromConfig(user, inst)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		JSONObject properties = new JSONObject();

		try {
			MMConfig cfg =  TKLMUtil.getMMConfig(true);

			// Values are copied as read from the config, and either one may be null.
			String primaryHostname = (String)cfg.get("multimasterPrimary");
			properties.put("multimasterPrimary", primaryHostname);
			String standbyHostnames = (String)cfg.get("multimasterStandbys");
			properties.put("multimasterStandbys", standbyHostnames);

		} catch (Exception e) {

			debug.trace("server", CLASS_NAME, methodName,e.getLocalizedMessage(),e);
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return properties;
	}


	public List<String> getHADRInstanceHostname(KLMUserSession user, JSONObject instances) throws KLMException {
		String methodName = "getHADRInstanceHostname(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		List<String> instanceHostnames = new ArrayList<String>();

		String primaryHostname = (String)instances.get("multimasterPrimary");
		// Entries are in host:port form. For example, primary "hostA:50000" with standbys
		// "hostB:50001,hostC:50002" gives [hostA, hostB, hostC].
		primaryHostname = primaryHostname.split(":")[0];

		String standbyHostnames = (String)instances.get("multimasterStandbys");
		List<String> standbyInstances = new ArrayList<String>();
		List<String> standbys = new ArrayList<String>();

		// If the standby key is absent, the result holds only the primary.
		if(standbyHostnames != null) {
			standbyInstances = Arrays.asList(standbyHostnames.split(","));
			for(String node : standbyInstances) {
				standbys.add(node.split(":")[0]);
			}
		}

		instanceHostnames.add(primaryHostname);

		if (standbys != null)
			instanceHostnames.addAll(standbys);

		debug.serviceExit("server", CLASS_NAME, methodName);

		return instanceHostnames;
	}

	/**
	 * Tries the hosts in list order (primary first) and returns the first connection that opens.
	 * Returns null if no host accepts the password. The 10-second login timeout applies to each
	 * attempt and is set on DriverManager for the whole JVM.
	 */
	public Connection getDBConnection(KLMUserSession user, List<String> instanceHostnames, String newDBPassword) throws Exception {
		String methodName = "getDBConnection(user, instanceHostnames)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);

		Properties sklmProps = null;
		sklmProps = TKLMUtil.getSKLMProperties();
		String dbPort;
		String dbName;
		String dbUsername;
		dbPort = sklmProps.getProperty("TKLM_DB_PORT");
		dbName = sklmProps.getProperty("TKLM_DB_NAME");
		dbUsername = sklmProps.getProperty("TKLM_DB_ADMIN");

		Connection connectionObj = null;

		for(String instance: instanceHostnames) {
			String jdbcUrl = "jdbc:db2://"+instance+":"+ dbPort +"/" + dbName;
			debug.trace("server", CLASS_NAME, methodName,"jdbcUrl => " + jdbcUrl);

			try {
				Class.forName("com.ibm.db2.jcc.DB2Driver");
				DriverManager.setLoginTimeout(10);
				connectionObj = DriverManager.getConnection(jdbcUrl, dbUsername, newDBPassword);
				if(connectionObj != null) {
					break;
				}
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, methodName,"Exception => " + e);
				debug.trace("server", CLASS_NAME, methodName,"Exception => " + e.getLocalizedMessage());
				// An error whose message contains the CTGKM3442I text ends the search with
				// CTGKM3237E. Any other error moves on to the next host.
				if(e.getLocalizedMessage().contains(resource.getString("CTGKM3442I"))) {
					throw new KLMException("CTGKM3237E");
				}
			}
		}

		debug.serviceExit("server", CLASS_NAME, methodName);

		return connectionObj;
	}

}
