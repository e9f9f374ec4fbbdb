/*
 * Rotates the DB2 password across every node in the multi-master complex. run reads all
 * KMT_MM_INSTANCE rows over a connection made with the requested password. It then makes remote
 * agent calls in a fixed order: type 39 to every other node with that node's WAS credentials, and
 * type 40 to every node. After that it stops and restarts HADR and the other nodes' WAS servers
 * through AgentStartStopHADRService. A nonzero remote status aborts all remaining steps, so status
 * 0 is returned only when every step finished.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AgentStartStopHADRService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;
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

public class AgentUpdateDBPasswordRequestProcessor extends AgentRequestProcessor {


	private final int REQUEST_ID = 38;
	
	public AgentUpdateDBPasswordRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din,dout, payload );
	}
	
	@Override
	public void run() {
        String methodName = "run() - AgentUpdateDBPassword";
        String message = "Update DB2 password in DB Service successful";
        IAgentClientResponsePayload resPayload = null;
        AgentResponseHeader	header = null;
        debug.entry("AGENT", CLASS_NAME, methodName);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        KMTMultiMasterInstance primaryInstance = null;
        List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
        Properties props = this.payload.getProperties();
        
        String dbPassword  = props.getProperty("dbPassword");
        try {
        	List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
            conn = SKLMAgentUtil.getConnectionWithNewPassword(10, dbPassword);
            String sqlStatement="SELECT * FROM KMT_MM_INSTANCE";
            debug.trace("AGENT", CLASS_NAME, methodName, "After Select Query");
            stmt = conn.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            // Every row is mapped through SKLMAgentUtil.processResultSet, so instances holds all
            // nodes, this one included.
            while (rs.next()) {
            	instances.add(SKLMAgentUtil.processResultSet(rs));
            }
            Properties sklmProps = TKLMUtil.getSKLMProperties();
            // This node is found by comparing each row's host name to this value ignoring case; if
            // the Hostname property is missing nothing is skipped, because equalsIgnoreCase(null)
            // is false.
            String ipHostname = sklmProps.getProperty("Hostname");
            debug.trace("AGENT", CLASS_NAME, methodName, "Instances fetched : "+instances.toString());
            /**Call DB Password update agent service on other nodes*/
            for(KMTMultiMasterInstance inst : instances){
            	debug.trace("AGENT", CLASS_NAME, methodName, "Instance for password update = " + inst);
            	// skip itself
            	if(inst.getIpHostname().equalsIgnoreCase(ipHostname)){
            		debug.trace("AGENT", CLASS_NAME, methodName, "Skipping Self Instance : "+instances.toString());
            		continue;
            	}
            	
            	// Each other node gets the new DB password plus its own WAS user name and password
            	// taken from its row.
            	Properties pwdChangeProps = new Properties();
            	pwdChangeProps.setProperty("dbPassword", dbPassword);
            	pwdChangeProps.setProperty("wasUsername", inst.getWasUserName());
            	pwdChangeProps.setProperty("wasPassword", inst.getWasPassword());
            	AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
        		agentServiceParameters.setType(39);
        		agentServiceParameters.setParams(pwdChangeProps);
        		
        		debug.trace("AGENT", CLASS_NAME, methodName, "calling was update service for IP="+inst.getIpHostname());
        		AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
        		debug.trace("AGENT", CLASS_NAME, methodName, "response for was update service for IP="+inst.getIpHostname()+" is "+response);
        		// A nonzero status throws here, so nodes later in the list get no call while
        		// earlier ones keep their update.
        		this.validateResponse(response);
            }

            /**Call config file update agent service on all nodes*/
            List<KMTMultiMasterInstance> allOtherInstances = new ArrayList<KMTMultiMasterInstance>();
            // This pass sends type 40 to every node, this one included, and sorts nodes for the
            // restart. Every node except this one goes to allOtherInstances, the acting primary
            // becomes primaryInstance, and the remaining nodes whose HADR type is not NODE become
            // standbys.
            for(KMTMultiMasterInstance inst : instances){
            	if(!inst.getIpHostname().equalsIgnoreCase(ipHostname)){
            		allOtherInstances.add(inst);
            	}
            	// If several rows are acting primary the last one wins; if none is,
            	// primaryInstance stays null and that null is passed to the HADR calls.
            	if(inst.getActingPrimary()){
            		primaryInstance = inst;
            	}
            	else if(inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
            		standbyInstances.add(inst);
            	}
            	
            	Properties pwdChangeProps = new Properties();
            	pwdChangeProps.setProperty("dbPassword", dbPassword);
            	AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
        		agentServiceParameters.setType(40);
        		agentServiceParameters.setParams(pwdChangeProps);
        		
        		debug.trace("AGENT", CLASS_NAME, methodName, "calling agent config update service for IP="+inst.getIpHostname());
        		AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
        		debug.trace("AGENT", CLASS_NAME, methodName, "response for agent config update service for IP="+inst.getIpHostname()+" is "+response);
        		this.validateResponse(response);
            }
            debug.trace("AGENT", CLASS_NAME, methodName, "Standby Instances : "+standbyInstances.toString());
            debug.trace("AGENT", CLASS_NAME, methodName, "primary Instance : "+primaryInstance);
            debug.trace("AGENT", CLASS_NAME, methodName, "All Other Instances : "+allOtherInstances);

            /**Stop HADR across complex*/
            AgentConfigHelper.getInstance();
            AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService.getInstance();
            
            // HADR is stopped before the WAS servers on other nodes, and both are started again in
            // the same order; an exception from any step skips the rest and the success reply.
            agentStartStopHADRService.stopHADR(primaryInstance, standbyInstances);
            /**Stop WAS server on other nodes*/
            agentStartStopHADRService.stopWAS(allOtherInstances);
            
            /**Start HADR across complex*/
            agentStartStopHADRService.startHADR(primaryInstance, standbyInstances);
            /**Start WAS Server on other nodes*/
            agentStartStopHADRService.startWAS(allOtherInstances);
            header = new AgentResponseHeader("2.0", 0, message);
            resPayload = new AgentGenericResPayload(header, null);
            dout.writeObject(resPayload);
            dout.flush();
        } catch (AgentException ie) {
                message = "CTGKM2995E";
                debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
                sendResponse(1,resource.getFormattedString(message,"Update DB password service"));
        } catch (Throwable ie) {
                message = "CTGKM2996E";
                debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
                sendResponse(1,resource.getFormattedString(message,"Update DB password service"));
        } finally {
        	// Result set, statement and connection are closed in reverse order of opening on every
        	// path, including the failure replies.
        	SKLMAgentUtil.closeResultSet(rs);
        	SKLMAgentUtil.closeStatement(stmt);
        	SKLMAgentUtil.closeConnection(conn);
        }
        debug.exit("AGENT", CLASS_NAME, methodName);
	}

	/**
	 * Turns a remote status other than 0 into an AgentException with the remote message, which run
	 * answers with message key CTGKM2995E.
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		if(response.getStatus() != 0){
			throw new AgentException(response.getMessage());
		}
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
