package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.net.ssl.SSLSocket;

/**
 * Runs a DB2 HADR takeover on this node. If the node then reports the primary role, it is marked
 * as the cluster's acting primary in KMT_MM_INSTANCE.
 */
public class AgentHADRTakeoverReqProcessor extends AgentRequestProcessor {
	
	private final int REQUEST_ID = 16;
	
	private AgentConfigHelper helper = null;
	private KMTMultiMasterInstance selfInst = null;
	private KMTMultiMasterInstance primaryInst = null;

	public AgentHADRTakeoverReqProcessor(SSLSocket clSocket,
										 ObjectInputStream din,
										 ObjectOutputStream dout,
										 IAgentClientRequestPayload payload) {
		// Config is read once, at construction. If loading fails, selfInst and primaryInst stay
		// null for run().
		super(clSocket, din, dout, payload);
		String methodName = "run()";
		try {
			helper = AgentConfigHelper.getInstance();
			selfInst = helper.getInstanceConfig(true).getSelf();
			primaryInst = helper.getInstanceConfig(true).getPrimary();
		} catch (AgentException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Unable to load AgentConfigHelper in constructor. ", e);
		}
	}

	/**
	 * Invoke DB2 takeover command
	 */
	@Override
	public void run() {
		String methodName = "run()";
		String message = "HADR Takeover completed successfully";

		AbstractAgentCmdExecUtil cmdUtil = null;
		// Holds -1 until the takeover command runs, so it can never read as success.
		int retVal = -1; // return value of the command execution
		// Stays 1 (failure) unless the takeover is verified below.
		int responseStatus = 1;
	
		debug.entry("AGENT", CLASS_NAME, methodName);
		
		try{
			
			/*
			 * Takeover is refused if the instance is not of HADR type 2 or 1,
			 * or if it is already the acting primary
			 */
			if ((selfInst != null && (selfInst.getHadrType() != 2
							&& selfInst.getHadrType() != 1)
					||  selfInst.getActingPrimary())){
				message = "Cannot TAKEOVER as, instance is not configured as HADR standby, It may be primary, Node OR acting primary. ";
				debug.trace("AGENT", CLASS_NAME, methodName, message);
				sendResponse(responseStatus, message);
				return;
			}
			
			cmdUtil = AbstractAgentCmdExecUtil.newInstance();
			retVal = cmdUtil.execDB2TakeoverHADR();
			
			debug.trace("AGENT", CLASS_NAME, methodName, "Takeove command retCode : " + retVal);
			debug.trace("AGENT", CLASS_NAME, methodName, "Takeove command output : " + cmdUtil.getCommandContent() + cmdUtil.getErrorContent());
			
			if (retVal == 0) {
				// A zero exit code alone is not taken as success. The db2pd output must also show
				// HADR_ROLE = PRIMARY.
				cmdUtil.execDB2PD();
				
				// verify if node can assume the primary role, after takeover operation
				String cmdContent = cmdUtil.getCommandContent();
				if (cmdContent != null && cmdContent.indexOf("HADR_ROLE = PRIMARY") >= 0) {
					
					debug.trace("AGENT", CLASS_NAME, methodName, "HADR Role updated to primary");

					responseStatus = 0;
					message = "CTGKM3005I";

					// The database is updated only after the role is verified. Errors in that
					// update are only logged, and the reply still reports success.
					updateDatabasePostTakeover(); /* write changes to database */

				} else {
					message = "CTGKM3006E";
					debug.trace("AGENT", CLASS_NAME, methodName, "Couldn't verify if HADR role upgraded to Primary.");
				}
				
			} else {
				debug.trace("AGENT", CLASS_NAME, methodName, "Takeove command failed");
				message = "CTGKM2995E";
			}
		}catch(AgentException ie){
			message= "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
		} catch(Throwable th){
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, th);
		}

		// All outcomes except the early refusal meet here. The message key is resolved with the
		// service name as its argument, so exactly one reply is sent.
		sendResponse(responseStatus, resource.getFormattedString(message, new Object[] { "HADR takeover service" }));
		debug.exit("AGENT", CLASS_NAME, methodName);
	}
	
	/*
	 * This method make changes in the database table after takeover
	 * 1. Reset (clear) ACTING_PRIMARY flag to '0' for all instances of the cluster
	 * 2. Set ACTING_PRIMARY flag to be '1' for current instance
	 */
	private void updateDatabasePostTakeover(){
		
		String methodName = "updateDatabasePostTakeover()";
		Connection conn = null;
		PreparedStatement pstat = null;
		int recordsUpdated=0;
		
		String MM_INST_UPDATE_ACTP_FALSE_SQL = "UPDATE KMT_MM_INSTANCE SET "
				+ "ACTING_PRIMARY = ?  WHERE CLUSTER_NAME = ? ";
		
		String MM_INST_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET "
				+ "ACTING_PRIMARY = ? WHERE IP_HOSTNAME = ?";
	
		try {
			
			conn = SKLMAgentUtil.getDBConnectionFromMMInstance(selfInst, 30);
			
			/*
			 * Update all instances for given cluster
			 * set ACTING_PRIMARY flag to false for all instances in the cluster
			 */
			pstat = conn.prepareStatement(MM_INST_UPDATE_ACTP_FALSE_SQL);
			
			// Order matters: clearing every row in the cluster first and then setting this host
			// leaves this host as the only acting primary, provided its row carries the same
			// cluster name.
			pstat.setInt(1, 0); /* 0 ='false', reset the acting flag of all the instances in the cluster*/
			pstat.setString(2, selfInst.getClusterName()); /* Update all the nodes of this cluster*/
			
			recordsUpdated = pstat.executeUpdate();
			debug.trace("AGENT", CLASS_NAME, methodName, "Set isActingPrimary to false, Records updated "+recordsUpdated);
			
			pstat.close();
			
			/*
			 * Update current instance
			 * enable ACTING_PRIMARY flag for current node 
			 */
			pstat = conn.prepareStatement(MM_INST_UPDATE_SQL);
			
			pstat.setInt(1, 1); /*1 ='true' set the calling instance as acting primary */
			pstat.setString(2, selfInst.getIpHostname()); /*update only for current node*/
			
			recordsUpdated = pstat.executeUpdate();
			debug.trace("AGENT", CLASS_NAME, methodName, "Set isActingPrimary to true, Records updated "+recordsUpdated);
		
			pstat.close();
			
			// commit the changes
			conn.commit();
			
		} catch (Exception ex) {
			// Failures are only logged. run() cannot tell a failed update from a successful one.
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while updating database after takeover", ex);
		} finally {
			SKLMAgentUtil.closeConnection(conn);
		}
		
	}

	@Override
	public int getRequestId() {
		return this.REQUEST_ID;
	}

}
