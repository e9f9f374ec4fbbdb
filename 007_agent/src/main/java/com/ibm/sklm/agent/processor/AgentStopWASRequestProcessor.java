/*
 * Stops WAS on the local host. run calls initilize first, which builds cmdExecUtil and fills
 * WAS_USERNAME and WAS_PASSWORD from this instance's database row. stopWAS then passes those
 * fields, with the WAS_HOME environment variable, to the command utility. Those fields are the
 * state shared between the two calls, so stopWAS depends on initilize having run first. Any
 * failure is reported as status 1 with a formatted message key; success reports status 0 with the
 * command's return code.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentStopWASRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 0x20;
	/**
	 * Set by initilize and read by stopWAS; the password field holds the decoded value.
	 */
	private String WAS_USERNAME;
	private String WAS_PASSWORD;

	private AbstractAgentCmdExecUtil cmdExecUtil = null;

	public AgentStopWASRequestProcessor(final SSLSocket clSocket, final ObjectInputStream din,
			final ObjectOutputStream dout, final IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run() - AgentStopWASRequestProcessor";

		String message = "Stop WAS Service successful";
		debug.entry("AGENT", CLASS_NAME, methodName);

		try {
			initilize();
			int retCode = stopWAS();

			// Status 0 is sent whatever retCode is: a return code of 5 still gives "Stop WAS
			// Service successful, retCode = 5" with status 0.
			sendResponse(0, message + ", retCode = " + retCode);
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Stop WAS service" }));
		} catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Stop WAS service" }));
		}

		debug.exit("AGENT", CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

	/**
	 * Loads the WAS credentials of this instance from the database
	 * 
	 * @throws AgentException
	 */
	private void initilize() throws AgentException {
		final String methodName = "initilize()";
		debug.entry("AGENT", CLASS_NAME, methodName);

		AgentConfigHelper agentConfig = AgentConfigHelper.getInstance();
		cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();

		PasswordHandler passHandler = null;
		String dbPassword = null;

		// The request may carry dbPassword; when it is present, the connection is opened with that
		// password instead of the configured one.
		final Properties props = payload.getProperties();

		if (props != null) {
			dbPassword = props.getProperty("dbPassword");
		}

		Connection primaryConnObj = null;
		try {

			passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);

			// If opening the primary connection fails for any reason, this inner try falls back to
			// getSelfConnection rather than aborting the request.
			try {

				if (dbPassword != null) {
					primaryConnObj = SKLMAgentUtil.getConnectionWithNewPassword(10, dbPassword);
				} else {
					primaryConnObj = SKLMAgentUtil.getConnection();
				}

			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName, e);
				primaryConnObj = SKLMAgentUtil.getSelfConnection();
			}
			// The row is selected by the self database IP from the agent configuration.
			KMTMultiMasterInstance selfInstance = KMTMultiMasterInstanceEntity.getInstance()
					.getMultiMasterInstance(primaryConnObj, agentConfig.getSelfDbIp());

			WAS_USERNAME = selfInstance.getWasUserName();
			// The stored password is decoded according to the instance type. For MULTI_MASTER it
			// is a hex string decrypted by EncryptionManager and read as UTF-8 text. Every other
			// type goes through the KEYSTORE handler's operation2.
			if (selfInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
				WAS_PASSWORD = new String(
						EncryptionManager.getInstance()
								.decrypt(TKLMUtil.hexStringToByteArray(selfInstance.getWasPassword())),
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
		} finally {
			// The connection is closed whether or not the lookup succeeded; the credentials have
			// already been copied into fields by then.
			SKLMAgentUtil.closeConnection(primaryConnObj);
		}

		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	/**
	 * Stops WAS with the loaded credentials
	 * 
	 * @return the return code of the stop command
	 * @throws AgentException
	 */
	private int stopWAS() throws AgentException {
		final String methodName = "updateWasConfiguration()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		try {
			// WAS_HOME is read from the process environment at call time; any exception from the
			// command utility is wrapped in AgentException.
			return cmdExecUtil.stopWAS(System.getenv("WAS_HOME"), WAS_USERNAME, WAS_PASSWORD);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
	}

}
