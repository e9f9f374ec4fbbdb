/*
 * Returns the status of this node's ports to a requesting agent. The constructor looks up this
 * node's own instance from the agent configuration. run opens a database connection, asks
 * AgentGetAllPortStatusService for a map of status values for that instance, copies every entry
 * into a Properties object and writes it back in a generic response with status 0. Failures are
 * answered with status 1 and a formatted message, and the connection is handed to closeConnection
 * on every path.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AgentGetAllPortStatusService;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class AgentGetAllPortsStatusRequestProcessor extends AgentRequestProcessor {

    /**
     * The ID of the request that is processed by this request processor.
     */
    private final int REQUEST_ID = 36;

    private AgentConfigHelper helper = null;
    /**
     * Stays null when the configuration cannot be loaded in the constructor.
     */
    private KMTMultiMasterInstance selfInst = null;

    public AgentGetAllPortsStatusRequestProcessor(SSLSocket clSocket, ObjectInputStream din,
            ObjectOutputStream dout, IAgentClientRequestPayload payload) {
        super(clSocket, din, dout, payload);
        try {
            helper = AgentConfigHelper.getInstance();
            selfInst = helper.getInstanceConfig(true).getSelf();
        } catch (AgentException e) {
            // The error is only logged, and the processor is still built; run then sends a
            // successful reply with no ports.
            debug.trace("AGENT", CLASS_NAME,
                    "AgentGetAllPortsStatusRequestProcessor - Constructor",
                    "Unable to load AgentConfigHelper in constructor. ", e);
        }
    }

    @Override
    public void run() {
        final String methodName = "run() - AgentGetAllPortsStatusRequestProcessor";
        String message = "Get Port status service successful";
        IAgentClientResponsePayload resPayload = null;
        AgentResponseHeader header = null;
        Properties properties = new Properties();

        debug.entry("AGENT", CLASS_NAME, methodName);
        Connection conn = null;
        try {
            conn = SKLMAgentUtil.getConnection();
            AgentGetAllPortStatusService getAllPortsStatus = AgentGetAllPortStatusService.getInstance();

            // With no self instance the service is not called and the reply carries an empty
            // property set.
            if (selfInst != null) {
                Map<String, Integer> getAllStatus = getAllPortsStatus.getAllPortsStatus(conn,
                        selfInst);
                Iterator<Map.Entry<String, Integer>> iterator = getAllStatus.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    // Keys are copied as the service returns them, and values stay Integer objects
                    // rather than strings.
                    properties.put(entry.getKey(), entry.getValue());
                }
            }

            header = new AgentResponseHeader("1.0",
                    0, message);
            resPayload = new AgentGenericResPayload(header, properties);
            dout.writeObject(resPayload);
            dout.flush();
        } catch (AgentException e) {
            // Agent errors get CTGKM2995E and any other failure CTGKM2996E, both sent with status
            // 1.
            message = "CTGKM2995E";
            debug.trace("AGENT", CLASS_NAME, methodName, message, e);
            sendResponse(1, resource.getFormattedString(message,
                    new Object[] { "Get Ports Status service" }));
        } catch (Throwable th) {
            message = "CTGKM2996E";
            debug.trace("AGENT", CLASS_NAME, methodName, message, th);
            sendResponse(1, resource.getFormattedString(message,
                    new Object[] { "Get Ports Status service" }));
        } finally {
            // conn may still be null here if getConnection threw.
            SKLMAgentUtil.closeConnection(conn);
        }
        debug.exit("AGENT", CLASS_NAME, methodName);
    }

    @Override
    public int getRequestId() {
        return REQUEST_ID;
    }

}
