/*
 * Handles a configuration request by reading type, property, value and operationType from the
 * payload properties and passing them to the shared AgentUpdateConfigService instance. ADD adds a
 * setting, DELETE deletes one, and GET reads one. The reply is a generic response with status 0,
 * and it carries the read value only for GET. Failures are answered through sendResponse with
 * status 1.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.AgentUpdateConfigService;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentUpdateConfigRequestProcessor extends AgentRequestProcessor {

	
	private final int REQUEST_ID = 37;
	/**
	 * Runtime class name used in every trace call of this class.
	 */
	private final String CLASS_NAME = getClass().getName();
	
	public AgentUpdateConfigRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din,dout, payload );
	}
	
	@Override
	public void run() {
        String methodName = "run";
        IAgentClientResponsePayload resPayload = null;
        AgentResponseHeader	header = null;
        debug.entry("AGENT", CLASS_NAME, methodName);
        String message = "Agent Version";
        try {
        	AgentUpdateConfigService configService = AgentUpdateConfigService.getInstance();
        	
        	Properties prop = this.payload.getProperties();
        	String type = prop.getProperty("type");
        	String property = prop.getProperty("property");
        	String value = prop.getProperty("value");
        	String operationType = prop.getProperty("operationType");
        	Properties props = new Properties();
        	// operationType is compared ignoring case; a null or unknown value performs no
        	// operation and still gets a status 0 reply.
        	if(operationType != null && operationType.equalsIgnoreCase("ADD")){
        		configService.addConfig(type,property,value);
        	}else if(operationType != null && operationType.equalsIgnoreCase("DELETE")){
        		configService.deleteConfig(type,property);
        	}else if(operationType != null && operationType.equalsIgnoreCase("GET")){
        		Object propValue = configService.getConfig(type,property);
        		// A null result from GET leaves props empty, so the reply carries null properties
        		// rather than an empty set.
        		if(propValue != null){
        			props.put("property", propValue);
        		}
        	}
        	
                        
            header = new AgentResponseHeader("2.0", 0, message);
            if(props.isEmpty()){
                resPayload = new AgentGenericResPayload(header, null);
            }else{
            	 resPayload = new AgentGenericResPayload(header, props);
            }
               
            
            dout.writeObject(resPayload);
            dout.flush();
        } catch (AgentException e) {
                // An AgentException from the service and any other throwable get different message
                // keys; both answer with status 1 instead of the generic payload.
                message = "CTGKM2995E";
                debug.trace("AGENT", CLASS_NAME, methodName, message, e);
                sendResponse(1,resource.getFormattedString(message,"Update Config service"));
        } catch (Throwable th) {
                message = "CTGKM2996E";
                debug.trace("AGENT", CLASS_NAME, methodName, message, th);
                sendResponse(1,resource.getFormattedString(message,"Update Config service"));
        }
    }
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
