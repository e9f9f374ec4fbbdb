/*
 * Handles agent request 34, which starts WAS on this machine with the WAS credentials stored for
 * this node. run first calls initilize, which sets cmdExecUtil and the two credential fields, so
 * it must come before startWAS. initilize opens a database connection, finds this node's
 * multimaster row by the configured self database IP and decodes the stored WAS password. startWAS
 * passes those fields and the WAS_HOME environment variable to the command utility. The return
 * code is reported with status 0. An AgentException from either step yields CTGKM2995E and any
 * other failure CTGKM2996E, both with status 1.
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

public class AgentStartWASRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 34;

	/**
	 * Set by initilize and read by startWAS; null until initilize succeeds.
	 */
	private String WAS_USERNAME;
	private String WAS_PASSWORD;

	/**
	 * Created in initilize, so startWAS depends on initilize having run.
	 */
	private AbstractAgentCmdExecUtil cmdExecUtil = null;

	public AgentStartWASRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {

		final String METHOD_NAME = "run() - AgentStartWASRequestProcessor";

		int retCode = 0;

		String message = "Start WAS Service successful";

		debug.entry("AGENT", CLASS_NAME, METHOD_NAME);

		try {
			initilize();
			retCode = startWAS();
			// The return code is appended to the message, e.g. a code of 0 gives "Start WAS
			// Service successful, retCode = 0". The status stays 0 whatever the code is.
			sendResponse(0, message + ", retCode = " + retCode);
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message, ie);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "Start WAS service" }));
		} catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, message, ie);
			sendResponse(1,
					resource.getFormattedString(message, new Object[] { "Start WAS service" }));
		}
		debug.exit("AGENT", CLASS_NAME, METHOD_NAME);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

	private void initilize() throws AgentException {
		final String METHOD_NAME = "initilize()";

		debug.entry("AGENT", CLASS_NAME, METHOD_NAME);

		AgentConfigHelper agentConfig = AgentConfigHelper.getInstance();
		cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();

		String dbPassword = null;

		// The optional dbPassword property decides how the connection is opened; without
		// properties or without that key, the regular connection is used.
		Properties props = payload.getProperties();
		if (props != null) {
			dbPassword = props.getProperty("dbPassword");
		}

		Connection primaryConnObj = null;

		try {
			// Decrypt was password
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
					.getPasswordHandler(PasswordHandlerType.KEYSTORE);

			try {
				if (dbPassword != null) {
					primaryConnObj = SKLMAgentUtil.getConnectionWithNewPassword(10,dbPassword);
				} else {
					primaryConnObj = SKLMAgentUtil.getConnection();
				}
			} catch (Exception e) {
				// Any failure to open the first connection falls back to the node's own connection
				// instead of ending the request.
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, e);
				primaryConnObj = SKLMAgentUtil.getSelfConnection();
			}

			// Looks up the row for this node's own database IP; its WAS user name and password are
			// copied into the fields.
			KMTMultiMasterInstance selfInstance = KMTMultiMasterInstanceEntity.getInstance()
					.getMultiMasterInstance(primaryConnObj, agentConfig.getSelfDbIp());

			WAS_USERNAME = selfInstance.getWasUserName();

			// The stored password format depends on the instance type. MULTI_MASTER rows hold a
			// hex string that is turned into bytes, decrypted and read as UTF-8; other types go
			// through the keystore password handler.
			if (selfInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
				this.WAS_PASSWORD = new String(EncryptionManager.getInstance()
						.decrypt(TKLMUtil.hexStringToByteArray(selfInstance.getWasPassword())), "UTF-8");
			} else {
				this.WAS_PASSWORD = passHandler.operation2(selfInstance.getWasPassword());
			}
		} catch (UnknownHostException e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, e);
			throw new AgentException(e);
		} catch (Exception e) {
			// Every failure, UnknownHostException included, is wrapped in AgentException, so run
			// answers with CTGKM2995E.
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, e);
			throw new AgentException(e);
		} finally {
			// The connection is closed whether or not the lookup succeeded; only the copied fields
			// are used after this.
			SKLMAgentUtil.closeConnection(primaryConnObj);
		}

		debug.exit("AGENT", CLASS_NAME, METHOD_NAME);
	}

	private int startWAS() throws AgentException {
		final String METHOD_NAME = "startWAS()";

		debug.entry("AGENT", CLASS_NAME, METHOD_NAME);

		try {
			// WAS_HOME is read from the environment on each call.
			return cmdExecUtil.startWAS(System.getenv("WAS_HOME"), WAS_USERNAME, WAS_PASSWORD);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, e);
			throw new AgentException(e);
		}
	}
}
