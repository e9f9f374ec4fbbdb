/*
 * Collects the HADR connection status of every cluster node that is a HADR primary or standby and
 * returns all of them in one Properties reply keyed by node host name. It reads the node list from
 * the agent configuration and reloads each node from the database through a single connection. For
 * each primary or standby it then calls that node's agent over SSL. The database connection is
 * closed in the finally block whatever the outcome.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AgentGetAllHadrDbStatusRequestProcessor extends AgentRequestProcessor {

    private final int REQUEST_ID = 28;

    public AgentGetAllHadrDbStatusRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
            IAgentClientRequestPayload genericReqPayload) {
        super(clSocket, din, dout, genericReqPayload);
    }

    @Override
    public void run() {
        String methodName = "run()";
        debug.entry("AGENT", CLASS_NAME, methodName);
        String message = "Get all DB HADR status service";

        AgentClient remoteAgentClient = null;
        AgentGenericResPayload response = null;
        IAgentClientResponsePayload resPayload = null;
        Properties props = new Properties();
        Connection conn = null;
        
        try{
            // Request id 13 is the one AgentGetHADRStatusRequestProcessor answers, so each peer
            // replies with its own HADR status properties; this one payload is built once and
            // reused for every peer.
            AgentRequestHeader reqHeader = new AgentRequestHeader("1.0", 13);
	        AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
	        reqPayload.setRequestHeader(reqHeader);
	        // The map values are copied into a list, and the loop below reassigns each element to
	        // the copy freshly read from the database.
	        Map<String, KMTMultiMasterInstance> nodesMap = AgentConfigHelper.getInstance().getInstanceConfig(true).getAllNodes();
	        debug.trace("AGENT", CLASS_NAME, methodName, "The requesting agent hostname -> "+clSocket.getInetAddress().getHostName());
	        List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>(nodesMap.values());
	        debug.trace("AGENT", CLASS_NAME, methodName, "Cluster instances => "+instances);
	        
	        SSLSocketFactory sf = null;
	        conn = SKLMAgentUtil.getConnection();
			for(KMTMultiMasterInstance instance : instances){
                /**
                 * Reload the instance from the database to get its current HADR type.
                 */
	            instance = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn, instance.getIpHostname());
    		    // Nodes of any other HADR type are skipped and get no entry at all; for example, a
    		    // cluster with a primary, a standby and a plain node yields two entries.
    		    if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
	    	       ||	instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()){
	        	    debug.trace("AGENT", CLASS_NAME, methodName, "Calling "+instance.getIpHostname()+":/"+instance.getAgentPort());
	        	    try {
	        		    // A new socket factory and client are created for each peer called.
	        		    sf = SKLMAgentUtil.loadSocketfactory();
                    	remoteAgentClient = new AgentClient(instance.getIpHostname(), instance.getAgentPort(), sf);
			    		response = (AgentGenericResPayload) remoteAgentClient.processRequest(reqPayload);
				    	// Properties rejects null values, so a peer reply without
				    	// hadrConnectionStatus throws NullPointerException; that escapes the inner
				    	// catch and ends the whole request in the Throwable handler.
				    	props.put(instance.getIpHostname(), response.getProperties().getProperty("hadrConnectionStatus"));
					}catch (AgentException e) {
		        		// An AgentException from one peer only marks that host DISCONNECTED, and
		        		// the loop goes on to the next node.
		        		debug.trace("AGENT", CLASS_NAME, methodName, "AgentException occurred while fetching HADR status of "+instance.getIpHostname(), e);
						props.put(instance.getIpHostname(), "DISCONNECTED");
					}
	    	    }
            }
            debug.trace("AGENT", CLASS_NAME, methodName, props.toString());
            AgentResponseHeader header = new AgentResponseHeader("1.0", 0, message);
            AgentGenericResPayload payload = new AgentGenericResPayload(header, props);
            // The payload is written directly rather than through sendResponse so the Properties
            // reach the caller, e.g. {hostA=<status from hostA>, hostB=DISCONNECTED}.
            dout.writeObject(payload);
    	    dout.flush();
        }catch(IOException ae) {
            message = "CTGKM2994E";
            debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
            // Failures outside the per-peer catch abandon all collected statuses and answer with
            // status 1 only.
            sendResponse(1,
                    resource.getFormattedString(message, new Object[] { "get all DB HADR status service" }));		
        }catch (AgentException ae) {
            message = "CTGKM2995E";
            debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
            sendResponse(1,
                    resource.getFormattedString(message, new Object[] { "get all DB HADR status service" }));		
        } catch (Throwable ae) {
            message = "CTGKM2996E";
            debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
            sendResponse(1,
                    resource.getFormattedString(message, new Object[] { "get all DB HADR status service" }));
        } finally {
            // Closing is attempted after success and failure alike, and an error while closing is
            // only logged.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    debug.trace("AGENT", CLASS_NAME, methodName, "Exception occurred while closing the connection", e);
                }
            }
        }
    }

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
    
}
