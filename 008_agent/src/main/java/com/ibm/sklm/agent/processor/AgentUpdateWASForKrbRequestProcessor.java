/*
 * Reconfigures the WAS datasource on this host to use Kerberos by running a named script through
 * the command helper. run gathers the script name, the WAS credentials, the database service name
 * and the database user credentials from the request. It decrypts the WAS password and passes
 * everything to updateWASDatasource, which runs the command with the WAS_HOME directory and
 * returns its exit code. Exit code 0 yields a status 0 reply and any other code a status 1 reply,
 * both written to the stream. Exceptions go out through sendResponse.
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
 * Agent Processor for updating WAS for Kerberos configuration.
 *
 */
public class AgentUpdateWASForKrbRequestProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 43;
	/**
	 * A new helper is assigned on each updateWASDatasource call.
	 */
	private AbstractAgentCmdExecUtil cmdExecUtil  = null;

	public AgentUpdateWASForKrbRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run() - AgentUpdateWASForKrbRequestProcessor";
		String message = "Configure WAS Datasource for Kerberos on instance successful.";
		String messageFail = "Configure WAS Datasource for Kerberos on instance failed.";

		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;

		debug.entry("AGENT", CLASS_NAME, methodName);

		try {
			debug.trace("AGENT", CLASS_NAME, methodName, "Inside try  ");
			Properties props = payload.getProperties();
			String userId = props.getProperty("userId");
			String password = props.getProperty("password");
			String dbServiceName = props.getProperty("dbServiceName");
			String scriptName = props.getProperty("scriptName");
			// The key is "wasUsername" with a lower-case n, the same key the datasource password
			// processor reads.
			String wasUserName = props.getProperty("wasUsername");
			String wasPassword = props.getProperty("wasPassword");

			// Only the WAS password is decrypted, always with the multi-master instance type. The
			// database user's password is forwarded as it came in the request.
			wasPassword = SKLMAgentUtil.decryptInstancePassword(wasPassword, KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());

			debug.trace("AGENT", CLASS_NAME, methodName, "Before updateWASDatasource");
			int updateWAS = updateWASDatasource(scriptName, wasUserName, wasPassword, dbServiceName, userId, password);
			debug.trace("AGENT", CLASS_NAME, methodName, "After updateWASDatasource");
			if(updateWAS == 0){
				header = new AgentResponseHeader("2.0", 0, message);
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

	private int updateWASDatasource(String scriptName, String wasUsername, String wasPassword, String dbServiceName, String userId, String password) throws AgentException {
		final String methodName = "updateWASDatasource()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		// The starting value of 1 is never returned, because the command call either sets err or
		// throws.
		int err = 1 ;
		try {

			cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
			debug.trace("AGENT", CLASS_NAME, methodName, "WAS_HOME : "+ System.getenv("WAS_HOME"));
			// The arguments go in this position order: script, WAS_HOME, WAS user and password,
			// database service name, then the database user and password.
			err = cmdExecUtil.updateWASDatasourceForKerberos(scriptName, System.getenv("WAS_HOME"), wasUsername, wasPassword, dbServiceName, userId, password);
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
