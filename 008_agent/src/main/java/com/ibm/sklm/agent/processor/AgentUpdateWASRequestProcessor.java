/*
 * Rewrites the WAS datasource settings on this host so they point at a primary database server
 * plus one or more standby servers. run first checks the request with validateInput: port and host
 * formats, then a database name probe. initilize then loads this instance's WAS credentials from
 * the instance table into fields. Only after that does updateWasConfiguration run the agent's
 * command with those credentials and the requested servers. The command's return code is appended
 * to a status 0 reply; any validation, lookup or command error produces a status 1 reply.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.SKLMCommonValidator;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentUpdateWASRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 12;
	/**
	 * Set by initilize and read by updateWasConfiguration, so initilize must run first on the same
	 * instance.
	 */
	private String WAS_USERNAME;
	private String WAS_PASSWORD;
	private AbstractAgentCmdExecUtil cmdExecUtil  = null;

	public AgentUpdateWASRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	/**
	 * Returns false on the first bad port or host name. If all formats pass, it checks dbName
	 * against the primary instance, then this instance, then this instance through localhost, in
	 * that order. Alternate servers and ports are optional here.
	 */
	private boolean validateInput(Properties wasDatasourceProperties) {
		String methodName = "validateInput";
		boolean retVal = true;
		KMTMultiMasterInstance inst = null;
		String dbName = wasDatasourceProperties.getProperty("dbName");
		String alternatePortNumber = wasDatasourceProperties.getProperty("alternatePortNumber");
		String primaryDbportNumber = wasDatasourceProperties.getProperty("primaryDbportNumber");
		String primaryDbServerName = wasDatasourceProperties.getProperty("primaryDbServerName");
		String alternateServerName = wasDatasourceProperties.getProperty("alternateServerName");

		if (alternatePortNumber != null && !alternatePortNumber.isEmpty()) {
			// several standbys come as a comma separated list
			for (String alternatePort : alternatePortNumber.split(",")) {
				// Once one entry fails, && skips validation of the rest. For "50001,abc,50003"
				// only the first two are checked, and the result is false.
				retVal = retVal && SKLMCommonValidator.validatePort(alternatePort);
			}
		}
		if (retVal) {
			retVal = SKLMCommonValidator.validatePort(primaryDbportNumber);
		}
		if (retVal) {
			retVal = SKLMCommonValidator.validateHostName(primaryDbServerName);
		}
		if (retVal && alternateServerName != null && !alternateServerName.isEmpty()) {
			for (String alternateServer : alternateServerName.split(",")) {
				retVal = retVal && SKLMCommonValidator.validateHostName(alternateServer);
			}
		}

		if (retVal) {

			try {
				inst = AgentConfigHelper.getInstance()
						.getInstanceConfig(false).getPrimary();
				// A false result from one instance moves the check on to the next candidate.
				retVal = SKLMAgentUtil.validateDBName(dbName, inst);
				debug.trace("AGENT", CLASS_NAME, methodName, "Database connection for " + inst.getIpHostname() + " is " + retVal);
				if (!(retVal)) {  
					inst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
					retVal = SKLMAgentUtil.validateDBName(dbName, inst);
					debug.trace("AGENT", CLASS_NAME, methodName, "Database connection for " + inst.getIpHostname() + " is " + retVal);
				}
				if (!(retVal)) {
					inst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
					String selfIpHostname = inst.getIpHostname();
					// Points the self instance at localhost to probe a database on this machine
					// when its configured host name does not answer.
					inst.setIpHostname("localhost");
					retVal = SKLMAgentUtil.validateDBName(dbName, inst);
					debug.trace("AGENT", CLASS_NAME, methodName, "Database connection for " + inst.getIpHostname() + " is " + retVal);
					// the self instance is the cached configuration object
					inst.setIpHostname(selfIpHostname);

				}
			} catch (AgentException e) {
				debug.trace("AGENT", CLASS_NAME, methodName, "Error : ", e);
				retVal = false;
			}

		}
		return retVal;
	}

	@Override
	public void run() {
		String methodName = "run()";
		int retCode = -1;
		String message = "Update WAS configuration Services successful";
		debug.entry("AGENT", CLASS_NAME, methodName);
		Properties wasDatasourceProperties = payload.getProperties();
		String dbName = wasDatasourceProperties.getProperty("dbName");
		String primaryDbServerName = wasDatasourceProperties.getProperty("primaryDbServerName");
		String primaryDbportNumber = wasDatasourceProperties.getProperty("primaryDbportNumber");
		String alternateServerName = wasDatasourceProperties.getProperty("alternateServerName");
		String alternatePortNumber = wasDatasourceProperties.getProperty("alternatePortNumber");
		try {
				// Validation failures are raised as AgentException, so they share the CTGKM2995E
				// reply with lookup and command errors.
				if (!validateInput(wasDatasourceProperties)) {
					throw new AgentException("Invalid WAS datasource input");
				}
				initilize();
				retCode = updateWasConfiguration(dbName, primaryDbServerName, primaryDbportNumber ,alternateServerName ,alternatePortNumber);
				// Status 0 is sent whatever the command returned. The caller sees the code only in
				// the text, for example "Update WAS configuration Services successful, retCode =
				// 0".
				sendResponse(0, message + ", retCode = "+retCode);
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource
					.getFormattedString(message, new Object[] { "update WAS configuration service"}));

		} catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource
					.getFormattedString(message, new Object[] { "update WAS configuration service"}));

		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

	private void initilize() throws AgentException {

		String methodName = "initilize()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		AgentConfigHelper agentConfig = AgentConfigHelper.getInstance(); 
		cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
		try {
			
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);   
			Connection primaryConnObj;
			// Falls back to this instance's own database when the primary connection cannot be
			// opened. If that also fails, the outer catch wraps the error.
			try {
			primaryConnObj = SKLMAgentUtil.getConnection();
			}
			catch(Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName, e);
				primaryConnObj = SKLMAgentUtil.getSelfConnection();
			}
			// The row for this instance is looked up by the self database address from the agent
			// configuration, on whichever connection was opened.
			KMTMultiMasterInstance selfInstance = KMTMultiMasterInstanceEntity
			.getInstance().getMultiMasterInstance(primaryConnObj,
					agentConfig.getSelfDbIp());
			
			WAS_USERNAME = selfInstance.getWasUserName();
			// The stored WAS password is decoded by instance type. Multi-master rows hold a hex
			// string that is decrypted with EncryptionManager and read as UTF-8; other rows go
			// through the keystore password handler.
			if (selfInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
				WAS_PASSWORD = new String(EncryptionManager.getInstance()
						.decrypt(TKLMUtil.hexStringToByteArray(
								selfInstance.getWasPassword())), "UTF-8");
			} else {
				
			WAS_PASSWORD = passHandler.operation2(selfInstance.getWasPassword());
			}
		} catch (UnknownHostException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);

		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	private int updateWasConfiguration(String dbName, String primaryDbServerName, String primaryDbportNumber,String alternateServerName,String alternatePortNumber) throws AgentException {
		final String methodName = "updateWasConfiguration()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		int cmdRetCode;
		// Unlike validateInput, this step requires a standby server and port. A request without
		// them passes validation and then fails here.
		if (alternateServerName == null || alternateServerName.isEmpty() || alternatePortNumber == null || alternatePortNumber.isEmpty()) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Alternate database IP/port is not set");
			throw new AgentException("Standby database IP/port is not set");
		}
		try {

			// Both comma-separated lists are passed to the command unchanged, along with the agent
			// path and WAS_HOME from the environment.
			cmdRetCode = cmdExecUtil.updateWASConfiguration(SKLMAgentUtil.getAgentPath(),System.getenv("WAS_HOME"),WAS_USERNAME,WAS_PASSWORD, dbName, primaryDbServerName, primaryDbportNumber, alternateServerName, alternatePortNumber);
		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					e);
			throw new AgentException(e);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName,
					e);
			throw new AgentException(e);

		}
		return cmdRetCode;
	}
}
