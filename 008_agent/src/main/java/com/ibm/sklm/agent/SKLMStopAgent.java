/*
 * Sends a stop request to the agent listener of the local multi-master instance and turns the
 * outcome into a process exit code. main only runs stopAgent and exits with its result. stopAgent
 * takes the host from the local instance entry and reads the listener SSL port from configuration,
 * falling back to a default. It then opens an AgentClient over the loaded SSL socket factory,
 * sends a generic request and audits success or failure according to the response status. The
 * result is 0 on success and -1 on any failure.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.Date;

import javax.net.ssl.SSLSocketFactory;

public class SKLMStopAgent {
    private final static String PLUGIN_NAME = "AGENT";
    private final static String CLASS_NAME = SKLMStopAgent.class.getName();
    static AgentLogger debug = AgentLogger.getInstance();
    /**
     * Message bundle used to format the audit texts CTGKM3510I and CTGKM2984E, each with the agent
     * host as its only substitute.
     */
    private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

    /**
     * stopAgent creates an instance only to pass it to the audit helpers as the event source.
     */
    public SKLMStopAgent() {

    }

    public static void main(String args[]){
        String methodName = "main";
        int exitCode = stopAgent();
        // A result of -1 is seen by most shells as exit status 255.
        System.exit(exitCode);
    }

    public static int stopAgent() {
        String methodName = "stopAgent";
        AgentConfigHelper agentConfig = null;
        String agentIp = null;
        int exitCode = 0;
        int agentPort = 0;

        KMTMultiMasterInstance mmInst = null;
        AgentClient client = null;
        SSLSocketFactory ssFactory = null;
        SKLMStopAgent obj = new SKLMStopAgent();
        try {
            System.out.println("now=" + TKLMUtil.formatDateToUTC(new Date()));
            // Logging is pointed at AgentStop.log before the first trace so that every later trace
            // lands in that file.
            debug.initWithFilename("AgentStop.log");
            agentConfig = AgentConfigHelper.getInstance();
            mmInst = agentConfig.getInstanceConfig(false).getSelf();

            // Without a local instance entry there is no host to contact, so the method returns -1
            // before any network work and without an audit record.
            if (mmInst == null) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Cannot load local MMInstance object.");
                return -1;
            }

            agentIp = mmInst.getIpHostname();

            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "getting local AgentPort");

            try {
                // Worked cases: "1441" gives 1441; "0" or "-5" pass parsing and are replaced by
                // the default below; a missing property makes parseInt(null) throw, and "abc"
                // throws too, so both reach the catch and get the default.
                agentPort = Integer.parseInt((String) TKLMUtil.getConfig(true).get("AgentListener.ssl.port"));
                if (agentPort <=0) {
                    // read from config and default in case the config is not valid
                    agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
                }
            } catch (Exception e) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error reading the config property AgentListener.ssl.port", e);
                // set default if the config is missing or not valid
                agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
            }

            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "agentPort=" + agentPort);

            ssFactory = SKLMAgentUtil.loadSocketfactory();
            client  = new AgentClient(agentIp, agentPort, ssFactory);
            // Sending agent stop request
            AgentRequestHeader reqHeader = new AgentRequestHeader("2.0", 0);
            AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
            reqPayload.setRequestHeader(reqHeader);
            // The host appears in the log only when secret tags may be shown; otherwise it is
            // masked as ******.
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connected to Agent on " + agentIp);
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connected to Agent on ******");
            }
            IAgentClientResponsePayload resPayload = client.processRequest(reqPayload);
            // Status 0 gives exit code 0 and a success audit. Status 2 is logged as a version
            // mismatch and every other status as a plain failure, but both give -1 and the same
            // CTGKM2984E failure audit.
            if (resPayload.getResponseHeader().getResponseStatus() == 0) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Stop agent response received");
                exitCode = 0;
                SKLMAgentUtil.auditMultiMasterEventSuccess(obj, "Stop agent", resource.getFormattedString("CTGKM3510I", new Object[] { agentIp }), null, null );
            } else if (resPayload.getResponseHeader().getResponseStatus() == 2){
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "server / client version mismatch found during stop agent request.");
                exitCode = -1;
                SKLMAgentUtil.auditMultiMasterEventFailure(obj, "Stop agent", resource.getFormattedString("CTGKM2984E", new Object[] { agentIp }),  null, null );
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "response status : Failed.");
                exitCode = -1;
                SKLMAgentUtil.auditMultiMasterEventFailure(obj, "Stop agent", resource.getFormattedString("CTGKM2984E", new Object[] { agentIp }),  null, null );
            }
            // This trace is written after every response status, whether the stop succeeded or
            // not.
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent stop request sent successfully to " + agentIp);
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent stop request sent successfully to ******" );
            }
            client.closeAgentClient();
        } catch (Exception e) {
            System.out.println("now=" + new Date());
            e.printStackTrace();
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "now=" + TKLMUtil.formatDateToUTC(new Date()));
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            exitCode = -1;
        }
        return exitCode;
    }
}
