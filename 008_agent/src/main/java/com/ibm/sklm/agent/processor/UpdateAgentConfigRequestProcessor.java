/*
 * Handles agent request 40, which rebuilds the agent configuration file from the instance table.
 * run() opens a database connection, using the payload's dbPassword when one is supplied. It reads
 * every KMT_MM_INSTANCE row into a list, passes that list to updateAgentConfigPropertiesFile, and
 * answers status 0 or 1 depending on the result. Exceptions become status 1 responses with
 * formatted messages.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class UpdateAgentConfigRequestProcessor extends AgentRequestProcessor { 

	/**
	 * Identifier returned by getRequestId for this request type.
	 */
	private final int REQUEST_ID = 40;

	public UpdateAgentConfigRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run() - AgentUpdateWASDatasourceRequestProcessor";
		String message = "Update agent config Service successful";
		
		String messagePass = "Update agent config Service successful";
		String messageFail = "Update agent config Service failed";
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		
		debug.trace("AGENT", CLASS_NAME, methodName, "Inside run() ");
		
		debug.entry("AGENT", CLASS_NAME, methodName);

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			debug.trace("AGENT", CLASS_NAME, methodName, "Inside try  ");
			
			Properties props = payload.getProperties();
			String dbPassword = props.getProperty("dbPassword");
			
			List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
			
			// A supplied password is passed, together with the value 10, to
			// getConnectionWithNewPassword; without one, the default connection is used.
			if (dbPassword != null) {
				conn = SKLMAgentUtil.getConnectionWithNewPassword(10, dbPassword);				
			} else {
				conn = SKLMAgentUtil.getConnection();
			}
			
			String sqlStatement = "SELECT * FROM " + "KMT_MM_INSTANCE";
	    debug.trace("AGENT", CLASS_NAME, methodName, "After Select Query");
			// The query has no parameters, so prepareCall simply executes the full table select.
			stmt = conn.prepareCall(sqlStatement);
			rs = stmt.executeQuery();
			// Each row is mapped to an instance; an empty table still passes an empty list to the
			// file update.
			while (rs.next()) {
				instances.add(SKLMAgentUtil.processResultSet(rs));
			}
			int status=SKLMAgentUtil.updateAgentConfigPropertiesFile(instances);
			
			// A non-zero status from the file update produces a status 1 "failed" response without
			// any exception being raised.
			if(status == 0) {
			header = new AgentResponseHeader("2.0", 0, messagePass);

			resPayload = new AgentGenericResPayload(header, null);
			} else {
				
				header = new AgentResponseHeader("2.0", 1, messageFail);

				resPayload = new AgentGenericResPayload(header, null);
				}
			dout.writeObject(resPayload);
			dout.flush();
		 
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Update WAS Datasource service"}));
		} catch (Throwable ie) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[] { "Update WAS Datasource service"}));
		} finally {
			// Resources are closed in reverse order of opening: result set, then statement, then
			// connection.
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(stmt);
			SKLMAgentUtil.closeConnection(conn);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
