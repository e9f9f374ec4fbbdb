/*
 * Answers a request for the HADR connection status of the whole cluster by asking each primary and
 * standby node's agent for its own status. run builds one request with ID 13 and walks every HADR
 * node from the agent configuration. For each node it re-reads the node's database record to learn
 * its current role and calls that node's agent over a new SSL client. Each reply's
 * hadrConnectionStatus goes into a Properties object under the node's hostname and is folded into
 * a primary or a standby status code. The two codes are combined into calculatedHADRStatus, and
 * the whole set is written back to the caller as one response.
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

    /**
     * The ID of the request that is processed by this request processor.
     */
    private final int REQUEST_ID = 28;

    public AgentGetAllHadrDbStatusRequestProcessor(SSLSocket clSocket, ObjectInputStream din,
            ObjectOutputStream dout, IAgentClientRequestPayload payload) {
        super(clSocket, din, dout, payload);
    }

    @Override
    public void run() {
        String _mn = "run()";
        debug.entry("AGENT", CLASS_NAME, _mn);
        String message = "Get all DB HADR status service";
        AgentClient remoteAgentClient = null;
        AgentGenericResPayload response = null;
        IAgentClientResponsePayload resPayload = null;
        Properties props = new Properties();
        Connection conn = null;
        try {
            // ID 13 is the REQUEST_ID of AgentGetHADRStatusRequestProcessor, so each node is asked
            // for its own HADR status; the same payload object is sent to every node.
            AgentRequestHeader reqHeader = new AgentRequestHeader("1.0", 13);
            AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
            reqPayload.setRequestHeader(reqHeader);

            Map<String, KMTMultiMasterInstance> nodesMap = AgentConfigHelper.getInstance()
                    .getInstanceConfig(true).getAllHADRNodes();
            debug.trace("AGENT", CLASS_NAME, _mn,
                    "The requesting agent hostname -> " + clSocket.getInetAddress().getHostName());
            List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>(
                    nodesMap.values());
            debug.trace("AGENT", CLASS_NAME, _mn, "Cluster instances => " + instances);
            SSLSocketFactory sf = null;
            // One database connection serves all node lookups in the loop and is closed in the
            // outer finally.
            conn = SKLMAgentUtil.getConnection();

            // -1 means not set yet, 0 connected and 2 disconnected; the primary can also get 1
            // when its text holds both markers.
            int primaryStatus = -1;
            int standbyStatus = -1;

            for (KMTMultiMasterInstance instance : instances) {
                debug.trace("AGENT", CLASS_NAME, _mn,
                        "Instance found -> " + instance.getIpHostname());

                // The configured entry is replaced by the stored record, so the role tested below
                // comes from the database, not from the configuration.
                instance = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(
                        conn, instance.getIpHostname());

                // A node in neither role is not contacted and gets no entry in the response.
                if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY
                        .ordinal()
                        && instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY
                                .ordinal()) {
                    continue;
                }

                debug.trace("AGENT", CLASS_NAME, _mn,
                        "Calling " + instance.getIpHostname() + ":/" + instance.getAgentPort());
                try {
                    // A socket factory is loaded again for each node called.
                    sf = SKLMAgentUtil.loadSocketfactory();

                    remoteAgentClient = new AgentClient(instance.getIpHostname(),
                            instance.getAgentPort(), sf);
                    response = (AgentGenericResPayload) remoteAgentClient
                            .processRequest(reqPayload);
                    String hardConnStatus = response.getProperties().getProperty(
                            "hadrConnectionStatus");
                    
                    // The raw status text goes into the response under the node's hostname, next
                    // to the calculated value added after the loop.
                    props.put(instance.getIpHostname(), hardConnStatus);
                    
                    // Each primary reply that matches a branch overwrites primaryStatus, so with
                    // several primaries the last match wins.
                    if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
                            .ordinal()) {

                        debug.trace("AGENT", CLASS_NAME, _mn,
                                "**************hardConnStatus************\n" + hardConnStatus);
                        if (hardConnStatus
                                .contains("_DISCONNECTED")
                                && !hardConnStatus
                                        .contains("_CONNECTED")) {
                            primaryStatus = 2;
                            debug.trace("AGENT", CLASS_NAME, _mn,
                                    "Set primaryStatus = " + primaryStatus);

                        } else if (hardConnStatus
                                .contains("_DISCONNECTED")
                                && hardConnStatus
                                        .contains("_CONNECTED")) {
                            primaryStatus = 1;
                            debug.trace("AGENT", CLASS_NAME, _mn,
                                    "Set primaryStatus = " + primaryStatus);
                        } else if ((hardConnStatus
                                .contains("_CONNECTED"))
                                && !(hardConnStatus
                                        .contains("_DISCONNECTED"))) {
                            primaryStatus = 0;
                            debug.trace("AGENT", CLASS_NAME, _mn,
                                    "Set primaryStatus = " + primaryStatus);
                        }
                    } else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
                            .ordinal()) {

                        // processing standby machine HADR status
                        debug.trace("AGENT", CLASS_NAME, _mn,
                                "**************hardConnStatus************\n" + hardConnStatus);
                        if (hardConnStatus
                                .contains("_CONNECTED")) {
                            // Once any standby has set 2, a later connected standby cannot bring
                            // it back to 0. For example, standby A connected then B disconnected
                            // gives 0 then 2, and B then A leaves 2.
                            if ((standbyStatus == 0) || (standbyStatus == -1)) {
                                standbyStatus = 0;
                                debug.trace("AGENT", CLASS_NAME, _mn,
                                        "Set standbyStatus = " + standbyStatus);
                            }
                        } else if ((hardConnStatus
                                .contains("_DISCONNECTED"))
                                || (hardConnStatus
                                        .contains("NOT_AVAILABLE"))) {
                            standbyStatus = 2;
                            debug.trace("AGENT", CLASS_NAME, _mn,
                                    "Set standbyStatus = " + standbyStatus);
                        }
                    }
                } catch (AgentException e) {
                    // The node is reported as _DISCONNECTED in the response, but neither status
                    // code changes and the loop goes on to the next node.
                    debug.trace("AGENT", CLASS_NAME, _mn,
                            "AgentException occurred while fetching HADR status of "
                                    + instance.getIpHostname(), e);
                    props.put(instance.getIpHostname(), "_DISCONNECTED");
                } finally {
                    if (remoteAgentClient != null) {
                        try {
                            remoteAgentClient.closeAgentClient();
                        } catch (AgentException ce) {
                            debug.trace("AGENT", CLASS_NAME, _mn, "Error while closing agent client", ce);
                        }
                        // Reset so that if building the next node's client throws, this finally
                        // block does not close the same client a second time.
                        remoteAgentClient = null;
                    }
                }
            }

            // Both codes must agree to give 0 or 2, and any other pair gives 1. Example: the
            // primary answers connected (0) but every standby call fails (-1 stays), which yields
            // 1.
            if (primaryStatus == 0 && standbyStatus == 0) {
                props.put("calculatedHADRStatus", "0");
            } else if (primaryStatus == 2 && standbyStatus == 2) {
                props.put("calculatedHADRStatus", "2");
            } else {
                props.put("calculatedHADRStatus", "1");
            }

            debug.trace("AGENT", CLASS_NAME, _mn, props.toString());
            // Status 0 in the header tells the caller the request succeeded.
            AgentResponseHeader header = new AgentResponseHeader("1.0",
                    0, message);
            resPayload = new AgentGenericResPayload(header, props);
            dout.writeObject(resPayload);
            dout.flush();
        } catch (IOException ae) {
            // A failure before or while writing the reply is answered through sendResponse with
            // status 1. The message code follows the exception type: CTGKM2994E for I/O,
            // CTGKM2995E for agent errors, CTGKM2996E for anything else.
            message = "CTGKM2994E";
            debug.trace("AGENT", CLASS_NAME, _mn, message, ae);
            sendResponse(1, resource.getFormattedString(message,
                    new Object[] { "get all DB HADR status service" }));
        } catch (AgentException ae) {
            message = "CTGKM2995E";
            debug.trace("AGENT", CLASS_NAME, _mn, message, ae);
            sendResponse(1, resource.getFormattedString(message,
                    new Object[] { "get all DB HADR status service" }));
        } catch (Throwable ae) {
            message = "CTGKM2996E";
            debug.trace("AGENT", CLASS_NAME, _mn, message, ae);
            sendResponse(1, resource.getFormattedString(message,
                    new Object[] { "get all DB HADR status service" }));
        } finally {
            // Runs on every path, including after an error response, so the connection taken
            // before the loop is released.
            SKLMAgentUtil.closeConnection(conn);
        }

    }

    @Override
    public int getRequestId() {

        return REQUEST_ID;
    }

}
