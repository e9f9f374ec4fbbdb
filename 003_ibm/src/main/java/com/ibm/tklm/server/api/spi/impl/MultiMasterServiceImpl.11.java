package com.ibm.tklm.server.api.spi.impl;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MultiMasterServiceImpl implements MultiMasterServiceSpi {

	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();

	private static KMSDebug debug = KMSDebug.getDebug();

	private AuthorizationService authService;
	private NodeService nodeService;
	/**
	 * Read from the environment once per service object. It is null if the variable is unset, and
	 * it is passed to the script as it stands.
	 */
	private final String WAS_HOME = System.getenv("WAS_HOME");
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";
	/**
	 * The trailing slash lets a property name be appended directly, as in
	 * ".../configProperties/kerberos.db2ServicePrincipal".
	 */
	public static String GET_PROPERTY_REST_URL = "SKLM/rest/v1/configProperties/";

	@Override
	public List<KMTMultiMasterInstance> getAllInstancesFromDB(KLMUserSession user, Connection conn, String newDBPassword)
			throws Exception {
		String methodName = "getAllInstancesFromDB(user, conn)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		// Check User Authorization
		authService.checkPermission(user, KLMOperation.Config_List, null);

		// When no connection is passed in, this method opens one to the HADR instances using
		// newDBPassword and closes only that one. A connection supplied by the caller is left open
		// for the caller to manage.
		boolean selfConnection = false;
		if (conn == null) {
			Properties sklmProps = TKLMUtil.getSKLMProperties();
			String ipHostname = sklmProps.getProperty("Hostname");

			JSONObject hadrInstances = getHADRInstancesFromConfig(user, ipHostname);
			List<String> instanceHostnames = getHADRInstanceHostname(user, hadrInstances);

			conn = getDBConnection(user, instanceHostnames, newDBPassword);
			selfConnection = true;
		}

		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

		String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";

		debug.trace("server", CLASS_NAME, methodName, "After Select Query");

		PreparedStatement stmt;

		stmt = conn.prepareCall(sqlStatement);

		ResultSet rs = stmt.executeQuery();

		while (rs.next()) {
			instances.add(MultimasterUtil.processResultSet(rs));
		}
		// Only the connection opened here is closed.
		if (selfConnection) {
			conn.close();
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
		return instances;
	}

	private static String decryptPassword(String password) throws KLMException {
		return decryptInstancePassword(password, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());
	}

	private static String decryptPasswordForMM(String password) throws KLMException {
		return decryptInstancePassword(password, KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
	}

	/**
	 * MULTI_MASTER passwords are hex strings decrypted by EncryptionManager and read as UTF-8.
	 * Every other type goes through the keystore password handler. Any failure becomes a
	 * KLMException.
	 */
	private static String decryptInstancePassword(String password, int instanceType) throws KLMException {
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			try {

				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
				return new String(pswd, "UTF-8");
			} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
			}
		} else {
			try {
				PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
						.getPasswordHandler(PasswordHandlerType.KEYSTORE);

				return passHandler.operation2(password);
			} catch (Exception e) {
				throw new KLMException("Unable to decrypt password", e);
			}
		}
	}

	/**
	 * Runs the changeDbPassword agent script with WAS_HOME and the new password as arguments. It
	 * returns the script's exit status, or -1 if the script could not be started or the wait
	 * failed.
	 */
	private int invokeChangeDbPassword(KLMUserSession user, String newDbPassword) throws KLMException {
		debug.entry("server", CLASS_NAME, "invokeChangeDbPassword(user)");
		// Check User Authorization
		authService.checkPermission(user, KLMOperation.Config, null);

		boolean isAgentPortAvailable = false;
		String agentFolderFilePath = null;
		try {
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (KLMException e1) {
			throw e1;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)", e);
		}

		int status = -1;
		try {
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)",
					"isAgentPortAvailable = " + isAgentPortAvailable);
			Runtime runTime = Runtime.getRuntime();
			String[] commandStartAgent;
			// On Windows the script name is relative and is resolved through the working directory
			// that exec sets below. Elsewhere sh is given the full path.
			if (MultiMasterAgentUtil.isWindows()) {
				commandStartAgent = new String[] { "cmd", "/c", "changeDbPassword" + ".bat", WAS_HOME,
						newDbPassword };
			} else {
				commandStartAgent = new String[] { "sh", agentFolderFilePath + "/agent/" + "changeDbPassword" + ".sh",
						WAS_HOME, newDbPassword };
			}

			Process process = runTime.exec(commandStartAgent, null, new File(agentFolderFilePath + "/agent"));
			// Blocks until the script ends. exitValue() is valid only once the process has
			// terminated.
			process.waitFor();
			status = process.exitValue();
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)", "Calling Change Db Password");

		} catch (Exception e) {
			status = -1;
			debug.trace("server", CLASS_NAME, "invokeChangeDbPassword(user)", e);
		}

		debug.exit("server", CLASS_NAME, "invokeChangeDbPassword(user)");
		return status;
	}

	@Override
	public String getClusterName(KLMUserSession user) throws KLMException {
		String methodName = "getClusterName(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		// user can be null when the cluster name is requested internally
		if (user != null) {
			// Check User Authorization
			authService.checkPermission(user, KLMOperation.Config_List, null);
		}
		KMTMultiMasterInstance selfInst = getMyNodeInstance();
		String clusterName = selfInst.getClusterName();
		// With no stored name, one is derived from this node instead, for example host "kms1"
		// gives "kms1-cluster".
		if (clusterName == null || clusterName.isEmpty()) {
			clusterName = generateClusterName(selfInst);
		}

		debug.trace("server", CLASS_NAME, methodName, "clusterName=" + clusterName);
		debug.serviceExit("server", CLASS_NAME, methodName);
		return clusterName;
	}

	// builds the cluster name from the ip_hostname of the given instance
	private String generateClusterName(KMTMultiMasterInstance selfInst) {
		return selfInst.getIpHostname() + "-cluster";
	}

	@Override
	public List<KMTMultiMasterInstance> getInstancesForMyCluster(KLMUserSession user) throws KLMException {
		// The permission check is done inside getClusterName, and it is skipped when user is null.
		return getInstancesForCluster(user, getClusterName(user));
	}

	// re-generates the current cluster name and saves it back to all members of the
	// cluster
	@Override
	public String regenerateClusterName(KLMUserSession user) throws KLMException {
		String methodName = "regenerateClusterName(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);

		String clusterName = null;
		// The name comes from the first PRIMARY or acting-primary member in list order. If there
		// is none, clusterName stays null, and null is then written to every member.
		List<KMTMultiMasterInstance> existingInstances = getInstancesForMyCluster(user);
		for (KMTMultiMasterInstance existingInstance : existingInstances) {
			if (existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
				clusterName = generateClusterName(existingInstance);
				break;
			}
			else if (existingInstance.getActingPrimary()) {
				clusterName = generateClusterName(existingInstance);
				break;
			}
		}

		debug.trace("server", CLASS_NAME, methodName, "clusterName=" + clusterName);

		// Each member is saved separately. An exception stops the loop, and members saved before
		// it keep the new name.
		for (KMTMultiMasterInstance existingInstance : existingInstances) {
			existingInstance.setClusterName(clusterName);
			nodeService.updateNode(user, existingInstance);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
		return clusterName;
	}

	@Override
	public void addKerberosPrincipal(KLMUserSession user, List<KMTMultiMasterInstance> instances) throws KLMException {
		String methodName = "addKerberosPrincipal(user, instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		// Check User Authorization
		authService.checkPermission(user, KLMOperation.Config_List, null);

		/*
		 * for each instance, get kerberos.db2ServicePrincipal update input Map with
		 * {kerberos.db2ServicePrincipal_<ip_hostname>, <db2ServicePrincipal value>}
		 * once done, update each instance with all entries in the input map
		 */

		Map<String, String> clusterKrbPrincipals = new HashMap<String, String>();
		// There are two passes so that every instance receives the whole cluster's set of
		// principals, its own included. The keys are per host, so two instances with the same
		// ip_hostname collapse to one entry and the later value wins.
		try {
			for (KMTMultiMasterInstance instance : instances) {
				JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
						instance.getIpHostname(), instance.getHttpPort(),
						GET_PROPERTY_REST_URL + "kerberos.db2ServicePrincipal" + "?type=Kerberos", "GET", null,
						instance.getSklmUserName(), instance.getSklmPassword());

				clusterKrbPrincipals.put("kerberos.db2ServicePrincipal_" + instance.getIpHostname(),
						(String) response.get("value"));
			}

			for (KMTMultiMasterInstance instance : instances) {
				JSONObject input = new JSONObject();
				for (Map.Entry<String, String> entry : clusterKrbPrincipals.entrySet()) {
					input.put(entry.getKey(), entry.getValue());
				}
				// Tells the PUT endpoint which property group the entries belong to.
				input.put("type", "Kerberos");
				debug.trace("server", CLASS_NAME, methodName, "instance=" + instance);
				RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
						MultiMasterServiceImpl.UPDATE_PROPERTIES_REST_URL, "PUT", input, instance.getSklmUserName(),
						instance.getSklmPassword());
			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			// Any failure is wrapped here. PUTs that have already run stay applied on their
			// instances.
			throw new KLMException(e);
		}

		debug.serviceExit("server", CLASS_NAME, methodName);
	}

}
