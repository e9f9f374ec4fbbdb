/*
 * Starts the port monitoring service on a separate thread and immediately writes a status 0
 * response to the client. If that fails, it replies with status 1 and a formatted message key.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.impl.PortMonitoringServiceImpl;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

/**
 * AgentPortMonRequestProcessor implementation class
 * 
 */
public class AgentPortMonRequestProcessor extends AgentRequestProcessor {

    /**
     * Request code 1, returned by getRequestId to identify this processor.
     */
    private final int REQUEST_ID = 1;

    public AgentPortMonRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
        super(clSocket, din, dout, payload);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        final String methodName = "run";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        String message = "Port Monitoring request processed successfully.";

        IAgentClientResponsePayload resPayload = null;
        AgentResponseHeader header = null;
        try {
            // PortMonitoringServiceImpl.getInstance supplies the Runnable; it runs on its own
            // thread, so the reply below does not wait for monitoring.
            Thread portMonThread = new Thread(PortMonitoringServiceImpl.getInstance());
            portMonThread.start();
            // Status 0 with a plain text message signals success; only the failure paths use
            // message keys.
            header = new AgentResponseHeader("1.0", 0, message);
            resPayload = new AgentGenericResPayload(header);
            dout.writeObject(resPayload);
            dout.flush();
        } catch (KLMException e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            message = "CTGKM2998E";
            this.sendResponse(1, resource.getFormattedString(message, new Object[] { "PortMonitoringService" }));
        } catch (IOException e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            message = "CTGKM2994E";
            this.sendResponse(1, resource.getFormattedString(message, new Object[] { "PortMonitoringService" }));
        }
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.sklm.agent.processor.AgentRequestProcessor#getRequestId()
     */
    @Override
    public int getRequestId() {
        return REQUEST_ID;
    }

}
