/*
 * Pushes a new database password into the WAS datasource on this host by running an external
 * command. run takes the database password and the WAS credentials from the request properties and
 * decrypts the WAS password. It hands them to updateWASDatasource, which runs the command against
 * the WAS_HOME directory and returns its exit code. Exit code 0 gives a status 0 reply and any
 * other code a status 1 reply. Exceptions go out through sendResponse instead.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

/**
 * Agent Processor for updating the WAS datasource password 
 *
 */
public class AgentUpdateWASDatasourceRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 39;
	/**
	 * A new helper is assigned on every updateWASDatasource call; nothing else in this class reads
	 * it.
	 */
	private AbstractAgentCmdExecUtil cmdExecUtil  = null;

	public AgentUpdateWASDatasourceRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run() - AgentUpdateWASDatasourceRequestProcessor";
		String message = "Update WAS datasource Successful";
		String messagePass = "Update WAS datasource with DB Password Service successful";
		String messageFail = "Update WAS datasource with DB Password Service failed";

		debug.trace("AGENT", CLASS_NAME, methodName, "Inside run() ");
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;

		debug.entry("AGENT", CLASS_NAME, methodName);

		try{
			debug.trace("AGENT", CLASS_NAME, methodName, "Inside try  ");
			Properties props = payload.getProperties();
			String dbPassword = props.getProperty("dbPassword");
			String wasUsername = props.getProperty("wasUsername");
			String wasPassword = props.getProperty("wasPassword");

			// The incoming WAS password is always decrypted as a multi-master instance password,
			// whatever this instance's type is. The database password is passed on as received.
			wasPassword = SKLMAgentUtil.decryptInstancePassword(wasPassword, KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());

			debug.trace("AGENT", CLASS_NAME, methodName, "Before updateWASDatasource");
			int updateWAS = updateWASDatasource(wasUsername, wasPassword, dbPassword);
			debug.trace("AGENT", CLASS_NAME, methodName, "After updateWASDatasource");
			// Both outcomes are written straight to the stream, so a non-zero exit code is a
			// normal reply rather than an exception.
			if(updateWAS == 0){
				header = new AgentResponseHeader("2.0", 0, messagePass);
				resPayload = new AgentGenericResPayload(header, null);
			}
			else{
				header = new AgentResponseHeader("2.0", 1, messageFail);
				resPayload = new AgentGenericResPayload(header, null);
			}
			dout.writeObject(resPayload);
			dout.flush();
		}catch(AgentException ie){
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource
					.getFormattedString(message, new Object[]{"Update WAS Datasource service"}));
		} 
		catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource
					.getFormattedString(message, new Object[]{"Update WAS Datasource service"}));
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	private int updateWASDatasource(String wasUsername, String wasPassword, String newDBPassword) throws AgentException {
		final String methodName = "updateWASDatasource()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		// The starting value of 1 is never returned, because the command call either assigns err
		// or throws.
		int err = 1 ;
		try {

			cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
			debug.trace("AGENT", CLASS_NAME, methodName, "WAS_HOME : "+ System.getenv("WAS_HOME"));
			// WAS_HOME is read from the process environment on each call; if it is unset, null is
			// passed to the helper.
			err = cmdExecUtil.updateWASDatasource(System.getenv("WAS_HOME"), wasUsername, wasPassword, newDBPassword);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
		return err;
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
