/*
 * Command-line client that asks the configured agent to set itself up as an isolated server and
 * turns the agent's answer into the process exit code. main first loads this instance's own
 * multi-master record from the agent configuration to get the agent host and port. It then opens
 * an SSL client connection, retrying on localhost if the configured host fails, and sends one
 * generic request. The response status is mapped to 0 or -1, and an exception at any step is
 * logged and also yields -1 before the final System.exit.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import javax.net.ssl.SSLSocketFactory;

public class AgentSetupAsIsolatedServer {

    private static final String PLUGIN_NAME = "AGENT";
    private static final String CLASS_NAME = AgentSetupAsIsolatedServer.class.getName();

    static AgentLogger debug = null;
    /**
     * When false, log lines show asterisks in place of the agent host; the value is read once, at
     * class load, from PropertyChecker.
     */
    private static boolean shouldDisplaySecretTags = false;

    static {
        debug = AgentLogger.getInstance();
        shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
    }

    public static void main(String[] args) {
        String methodName = "main";
        AgentConfigHelper agentConfig = null;
        String agentIp = null;
        int agentPort = 0;
        KMTMultiMasterInstance mmInst = null;
        AgentClient client = null;
        SSLSocketFactory ssFactory = null;
        int exitCode = 0;

        try {

            // Names this run's log file before the first trace call below.
            debug.initWithFilename("AgentSetupAsIsolatedServer.log");
            agentConfig = AgentConfigHelper.getInstance();
            // getInstanceConfig(false).getSelf() gives the instance record that supplies the host
            // and port used for the connection.
            mmInst = agentConfig.getInstanceConfig(false).getSelf();
            // This case ends the process here with exit code -1.
            if (mmInst == null) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Cannot load local MMInstance object.");
                System.exit(-1);
            }
            agentIp = mmInst.getIpHostname();
            agentPort = mmInst.getAgentPort();

            debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

            // get client connection
            ssFactory = SKLMAgentUtil.loadSocketfactory();
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "try connecting to agent with ip =" + agentIp);
            try {
                // If building the client for the configured host throws, a second attempt uses
                // localhost with the same port and socket factory; if that also throws, the outer
                // catch sets exit code -1.
                client = new AgentClient(agentIp, agentPort, ssFactory);
            } catch (Exception e) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "failed connecting to agent with ip =" + agentIp
                        + ". try using localhost");
                client = new AgentClient("localhost", agentPort, ssFactory);
            }

            // create setup isolated server request.
            AgentRequestHeader reqHeader = new AgentRequestHeader("1.0", 21);

            AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
            reqPayload.setRequestHeader(reqHeader);

            if (shouldDisplaySecretTags) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connected to Agent on " + agentIp);
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connected to Agent on ******");
            }

            IAgentClientResponsePayload resPayload = client.processRequest(reqPayload);

            // Status 0 counts as success and gives exit code 0. Status 2 is logged as a version
            // mismatch, and any other value is logged as a failure; both give -1.
            if (resPayload.getResponseHeader().getResponseStatus() == 0) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "response received for Setup isolated server.");
                exitCode = 0;
            } else {
                if (resPayload.getResponseHeader().getResponseStatus() == 2) {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "server / client version mismatch found during stop agent request.");
                    exitCode = -1;
                } else {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "response status : Failed.");
                    exitCode = -1;

                }
            }
            
            // This is logged whatever the status was, so the exit code, not this message, tells
            // the outcome.
            if (shouldDisplaySecretTags) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Setup isolated server request sent successfully to " + agentIp);
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Setup isolated server request sent successfully to " + "******");
            }
            // Reached only when no earlier step threw; otherwise control jumps straight to the
            // catch.
            client.closeAgentClient();
        } catch (Exception e) {
            e.printStackTrace();
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            exitCode = -1;
        }
        System.exit(exitCode);
    }
}
