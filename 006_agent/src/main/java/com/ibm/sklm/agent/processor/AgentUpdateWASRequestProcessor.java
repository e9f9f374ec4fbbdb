/*
 * Handles an agent request that updates the WAS data source with a primary and an alternate
 * database server. run reads the database name, the primary server and port and the alternate
 * server and port from the payload, then calls validateInput, initilize and updateWasConfiguration
 * in that order. initilize sets cmdExecUtil, WAS_USERNAME and WAS_PASSWORD, which
 * updateWasConfiguration reads, so it must run first. The reply carries the command's return code
 * with status 0, and any failure is reported with status 1.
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
	 * Set by initilize from this agent's own instance record; null until then.
	 */
	private String WAS_USERNAME;
	/**
	 * Holds the decrypted password after initilize and is passed as is to the command utility.
	 */
	private String WAS_PASSWORD;	
	/**
	 * Created in initilize; null before that call.
	 */
	private AbstractAgentCmdExecUtil cmdExecUtil = null;

	public AgentUpdateWASRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}
	
	/**
	 * Returns true when both ports and both host names pass and the database name is accepted for
	 * one of three candidates tried in turn: the configured primary, the self instance, then the
	 * self instance with its host name set to "localhost". The first candidate that matches ends
	 * the search, and a configuration error yields false.
	 */
	private boolean validateInput(Properties wasDatasourceProperties) {
		String methodName = "validateInput";
		boolean retVal = false;

		KMTMultiMasterInstance inst = null;
		
		String dbName = wasDatasourceProperties.getProperty("dbName");
		String alternatePortNumber = wasDatasourceProperties.getProperty("alternatePortNumber");
		String primaryDbportNumber  = wasDatasourceProperties.getProperty("primaryDbportNumber");
		String primaryDbServerName =  wasDatasourceProperties.getProperty("primaryDbServerName");
		String alternateServerName = wasDatasourceProperties.getProperty("alternateServerName");
		
		// Ports arrive here as strings from the payload and are validated before any configuration
		// lookup.
		retVal = SKLMCommonValidator.validatePort(alternatePortNumber);
		if (retVal) {
			retVal = SKLMCommonValidator.validatePort(primaryDbportNumber);
		}
				
		if (retVal) {
			retVal = SKLMCommonValidator.validateHostName(primaryDbServerName);
		}
		
		if (retVal) {
			retVal = SKLMCommonValidator.validateHostName(alternateServerName);
		}

		if (retVal) {
			try {
				/*
				 * check primary instance database is used
				 */
				inst = AgentConfigHelper.getInstance().getInstanceConfig(false).getPrimary();
								
				retVal = SKLMAgentUtil.validateDBName(dbName, inst);
				debug.trace("AGENT", CLASS_NAME, methodName, "Database connection for " + inst.getIpHostname() + " is " + retVal);

				if (!retVal) {
					/*
					 * check self instance database is used
					 */
					inst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
					retVal = SKLMAgentUtil.validateDBName(dbName, inst);
					debug.trace("AGENT", CLASS_NAME, methodName, "Database connection for " + inst.getIpHostname() + " is " + retVal);
				}
				
				if (!retVal) {
					/*
					 * check 'localhost' instance database is used
					 */
					inst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
					// Last fallback: the host name is set to "localhost" before this final name
					// check.
					inst.setIpHostname("localhost");
					retVal = SKLMAgentUtil.validateDBName(dbName, inst);
					debug.trace("AGENT", CLASS_NAME, methodName, "Database connection for " + inst.getIpHostname() + " is " + retVal);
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

		final String methodName = "run()";
		String message = "Update WAS configuration Services successful";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		/*
		 * Get WAS data source properties from the request payload
		 */
		
		Properties wasDatasourceProperties = payload.getProperties();
		
		String dbName = wasDatasourceProperties.getProperty("dbName");
		String primaryDbServerName =  wasDatasourceProperties.getProperty("primaryDbServerName");
		String primaryDbportNumber  = wasDatasourceProperties.getProperty("primaryDbportNumber");
		String alternateServerName = wasDatasourceProperties.getProperty("alternateServerName");
		String alternatePortNumber = wasDatasourceProperties.getProperty("alternatePortNumber");

		try {
			
			// Validation runs before initilize, so invalid input never triggers the database
			// lookup or the credential decryption.
			if (!validateInput(wasDatasourceProperties)) {
				message = "CTGKM3226E";
				debug.trace("AGENT", CLASS_NAME, methodName, "Value is not valid !");
				sendResponse(1, resource.getFormattedString(message, new Object[] { "Primary IP/Host Name" }));
				debug.exit("AGENT", CLASS_NAME, methodName);
				return;
			}
			
			initilize();
			/*
			 * Update WAS data source configuration with primary db and standby db
			 */
			
			int retCode = updateWasConfiguration(dbName, primaryDbServerName, primaryDbportNumber, alternateServerName, alternatePortNumber);
			
			sendResponse(0, message + ", retCode = " + retCode);
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "update WAS configuration service" }));
		} catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "update WAS configuration service" }));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
	
	/**
	 * Creates the command utility, opens a connection and loads the multi-master instance row
	 * keyed by the self database IP, then sets the WAS credentials from that row. Every exception
	 * is wrapped in AgentException, so run reports it through its AgentException branch.
	 */
	private void initilize() throws AgentException {
		final String methodName = "initilize()";
		debug.entry("AGENT", CLASS_NAME, methodName);

		AgentConfigHelper agentConfig = AgentConfigHelper.getInstance();

		cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
		
		try {
			/*
			 * To decrypt the password
			 */
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);

			Connection primaryConnObj;
		
			try {
				// Any failure to reach the primary falls back to this agent's own database
				// connection.
				primaryConnObj = SKLMAgentUtil.getConnection();
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName, e);
				primaryConnObj = SKLMAgentUtil.getSelfConnection();
			}

			KMTMultiMasterInstance selfInstance = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(primaryConnObj,
					agentConfig.getSelfDbIp());
			WAS_USERNAME = selfInstance.getWasUserName();
			// Instance type is compared by enum ordinal. For MULTI_MASTER the stored password is a
			// hex string decrypted by EncryptionManager and read as UTF-8; for any other type it
			// goes through the KEYSTORE handler's operation2.
			if (selfInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
				WAS_PASSWORD = new String(EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(selfInstance.getWasPassword())),
				    "UTF-8");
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
	
	/**
	 * Requires a non-empty alternate server and port and throws before running any command when
	 * either is null or empty; the primary values are not checked again here.
	 */
	private int updateWasConfiguration(String dbName, String primaryDbServerName, String primaryDbportNumber, String alternateServerName, String alternatePortNumber) throws AgentException {
		final String methodName = "updateWasConfiguration()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		if (alternateServerName == null || alternateServerName.isEmpty() || alternatePortNumber == null || alternatePortNumber.isEmpty()) {
			
			debug.trace("AGENT", CLASS_NAME, methodName, "Alternate database IP/port is not set");
			throw new AgentException("Standby database IP/port is not set");
		}
		
		try {
			
			// Passes the agent path, the WAS_HOME environment variable (null if unset) and the
			// credentials; the command's return code is returned unchanged.
			int cmdRetCode = cmdExecUtil.updateWASConfiguration(SKLMAgentUtil.getAgentPath(), System.getenv("WAS_HOME"), WAS_USERNAME, WAS_PASSWORD, dbName, primaryDbServerName, primaryDbportNumber, alternateServerName, alternatePortNumber);
			
			return cmdRetCode;
			
		} catch (IOException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
	}
}
