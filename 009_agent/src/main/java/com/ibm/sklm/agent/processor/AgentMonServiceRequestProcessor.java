/*
 * Starts the agent monitoring service on a separate thread and, once the thread is running, writes
 * a status 0 response to the client without waiting for monitoring to finish. Failures are
 * answered with a status 1 response instead.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.impl.AgentMonitorServiceImpl;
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
 * AgentMonServiceRequestProcessor class is responsible for process running Agent monitoring service.
 * 
 */
public class AgentMonServiceRequestProcessor extends AgentRequestProcessor {

    /**
     * Request code 2, returned by getRequestId to identify this processor.
     */
    private final int REQUEST_ID = 2;

    public AgentMonServiceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
        super(clSocket, din, dout, payload);
    }

    @Override
    public int getRequestId() {
        return REQUEST_ID;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        final String methodName = "run()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        String message = "Agent Monitoring request processed successfully.";

        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        IAgentClientResponsePayload resPayload = null;
        AgentResponseHeader header = null;
        try {
            // AgentMonitorServiceImpl.getInstance supplies the Runnable, which then runs on its
            // own thread while this request thread goes on to reply.
            Thread agentMonThread = new Thread(AgentMonitorServiceImpl.getInstance());
            agentMonThread.start();
            // Status 0 with a plain text message marks success; the failure paths below use
            // formatted message keys instead.
            header = new AgentResponseHeader("1.0", 0, message);
            resPayload = new AgentGenericResPayload(header);
            dout.writeObject(resPayload);
            dout.flush();
        } catch (KLMException e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            message = "CTGKM2998E";
            this.sendResponse(1, resource.getFormattedString(message, new Object[] { "AgentMonitoringService" }));
        } catch (IOException e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            message = "CTGKM2994E";
            this.sendResponse(1, resource.getFormattedString(message, new Object[] { "AgentMonitoringService" }));
        }
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }
}
