/*
 * Serves one agent request that rebuilds the agent's configuration from the database. It opens a
 * connection, reads every row of KMT_MM_INSTANCE into KMTMultiMasterInstance objects and hands
 * that list to SKLMAgentUtil.updateAgentConfigPropertiesFile. It then writes a generic response
 * back on the socket's object stream. The payload, output stream, logger and message resource are
 * inherited from AgentRequestProcessor, and the database resources are released in finally whether
 * or not the request succeeded.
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

public class UpdateAgentConfigRequestProcessor extends AgentRequestProcessor
{
	/**
	 * Fixed identifier that getRequestId returns for this kind of request.
	 */
	private final int REQUEST_ID = 40;
	public UpdateAgentConfigRequestProcessor(SSLSocket clSocket, ObjectInputStream din, 
			ObjectOutputStream dout, IAgentClientRequestPayload reqPayload)
	{
		super(clSocket, din, dout, reqPayload);
	}
	
	@Override
	public void run()
	{
		final String methodName = "run() - AgentUpdateWASDatasourceRequestProcessor";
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
		try{
			debug.trace("AGENT", CLASS_NAME, methodName, "Inside try  ");
			
			Properties props = payload.getProperties();
			// Optional; when the request carries dbPassword, the connection is opened with that
			// password instead of the default one.
			String dbPassword = props.getProperty("dbPassword");

			List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
			// Retrieve the connection.
			if(dbPassword != null)
			{
				conn = SKLMAgentUtil.getConnectionWithNewPassword(10, dbPassword);
			}
			else 
			{
				conn = SKLMAgentUtil.getConnection();
			}
			final String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
			debug.trace("AGENT", CLASS_NAME, methodName, "After Select Query");
			
				// The query has no WHERE clause, so the properties file is rebuilt from all
				// instances, and an empty table gives an empty list.
				stmt = conn.prepareCall(sqlStatement);
				rs = stmt.executeQuery();
			
				// Read the entire result set
				while (rs.next()) {
					// Process the result set.
					instances.add(SKLMAgentUtil.processResultSet(rs));
				}
			int status = SKLMAgentUtil.updateAgentConfigPropertiesFile(instances);
			// Only a status of 0 counts as success; any other value is reported to the client as
			// status 1 with the failure message.
			if(status ==0)
			{
				header = new AgentResponseHeader("1.0",0,messagePass);
				resPayload = new AgentGenericResPayload(header,null);
			}
			else
			{
				header = new AgentResponseHeader("1.0",1,messageFail);
				resPayload = new AgentGenericResPayload(header,null);
			}
	
			// Flushing sends the response to the client at once rather than leaving it in the
			// stream buffer.
			dout.writeObject(resPayload);
	        dout.flush();
	
		}catch (AgentException ie){
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"Update WAS Datasource service"}));
			} catch (Throwable ie){
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			sendResponse(1, resource.getFormattedString(message, new Object[]{"Update WAS Datasource service"}));
			}finally{
			// Closed in reverse order of opening: result set, then statement, then connection.
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(stmt);
			SKLMAgentUtil.closeConnection(conn);
			}
	
			debug.exit("AGENT", CLASS_NAME, methodName);

	}

	@Override
	public int getRequestId()
		{
			return REQUEST_ID;
		}
}
