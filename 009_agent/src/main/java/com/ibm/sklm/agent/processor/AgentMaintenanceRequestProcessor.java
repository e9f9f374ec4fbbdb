/*
 * Starts the agent maintenance service on a separate thread and answers the client at once with a
 * status 0 response, without waiting for the service to do its work.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.service.api.impl.AgentMaintenanceServiceImpl;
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
 * AgentMaintenanceRequestProcessor class is responsible for Agent maintenance service.
 *
 */
public class AgentMaintenanceRequestProcessor extends AgentRequestProcessor {

  /**
   * Request code 24, returned by getRequestId to identify this processor.
   */
  private final int REQUEST_ID = 24;

  public AgentMaintenanceRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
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
    final String methodName = "run";
    debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
    String message = "Agent Maintenance request processed successfully.";
    IAgentClientResponsePayload resPayload = null;
    AgentResponseHeader header = null;
    try {
      // The service comes from AgentMaintenanceServiceImpl.getInstance and runs on its own thread,
      // so this request thread finishes as soon as it starts.
      Thread agentMaintenanceThread = new Thread(AgentMaintenanceServiceImpl.getInstance());
      agentMaintenanceThread.start();
      header = new AgentResponseHeader("1.0", 0, message);
      resPayload = new AgentGenericResPayload(header);
      dout.writeObject(resPayload);
      dout.flush();
    } catch (KLMException e) {
      debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
      message = "CTGKM2998E";
      this.sendResponse(1, resource.getFormattedString(message, new Object[] { "AgentMaintenanceService" }));
    } catch (IOException e) {
      debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
      message = "CTGKM2994E";
      this.sendResponse(1, resource.getFormattedString(message, new Object[] { "AgentMaintenanceService" }));
    }
    debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
  }
}
