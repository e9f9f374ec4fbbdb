/*
 * Command-line tool that asks an agent to take over as acting primary, records the result in the
 * multi-master configuration and publishes a notification event. main finds the target host and
 * port, runs the agent validator, loads the SSL socket factory and builds one SKLMTakeoverHADR.
 * Because that class extends AgentClient, the object is itself the connection. sendTakeoverRequest
 * sends a single request on it and closes it in a finally block, so each instance is used for
 * exactly one request. On success it writes the host as actingPrimary and calls
 * publishNotificationEvent, which formats and publishes one event through the factory's formatter
 * and channel. main maps the outcome to exit codes: 0 for success, 1 for a refused takeover, -1
 * for invalid usage, -2 for an exception and -3 for a missing local instance.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.notification.INotificationEventChannel;
import com.ibm.sklm.agent.notification.INotificationEventFormatter;
import com.ibm.sklm.agent.notification.NotificationEvent;
import com.ibm.sklm.agent.notification.NotificationFactory;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

/**
 * Extending AgentClient lets the request and logging code use the inherited ipAddress, portNum and
 * resource fields directly.
 */
public class SKLMTakeoverHADR extends AgentClient {
    private final static String PLUGIN_NAME = "AGENT";
    private final static String CLASS_NAME = SKLMTakeoverHADR.class.getName();
    private static AgentLogger debug = AgentLogger.getInstance();
    private NotificationFactory notificationFactory = null;

    /**
     * Any exception raised while opening the client propagates to main, which reports it as exit
     * code -2.
     */
    public SKLMTakeoverHADR(String ip, int port, SSLSocketFactory socketFactory) throws Exception {
        super(ip, port, socketFactory);
        this.notificationFactory = NotificationFactory.getInstance();
    }

    /**
     * Returns true only when the agent answers with status 0 and the acting primary entry has been
     * written. A null reply, any other status, or any exception gives false.
     */
    private boolean sendTakeoverRequest() {
        final String methodName = "sendTakeoverRequest(host,port)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        boolean retVal = false;

        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to host : " + ipAddress + " on port : " + portNum );
        } else {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to host : ****** on port : " + portNum);
        }
        // aClient is the same object as this, so the close in the finally block ends this
        // instance's connection.
        AgentClient aClient = this;
        AgentGenericReqPayload reqPayload = null;
        AgentGenericResPayload resPayload = null;

        reqPayload = new AgentGenericReqPayload();
        // The header carries the version string "2.0" and the request code 16 that the agent
        // receives.
        reqPayload.setRequestHeader(new AgentRequestHeader("2.0", 16));
        try {
            // A reply that is not an AgentGenericResPayload causes a ClassCastException, which the
            // catch below turns into false.
            resPayload = (AgentGenericResPayload) aClient.processRequest(reqPayload);
            if (resPayload != null) {
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover response from : " + ipAddress + ", response status : " + resPayload.getResponseHeader().getResponseStatus() + ", response message : " + resPayload.getResponseHeader().getMessage() );
                } else {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover response from : ******, response status : " + resPayload.getResponseHeader().getResponseStatus() + ", response message : " + resPayload.getResponseHeader().getMessage() );
                }
                if (resPayload.getResponseHeader().getResponseStatus() == 0) {
                    retVal = true;
                    // The host is stored as actingPrimary and persisted at once. If reading or
                    // writing the configuration throws, the catch resets retVal to false even
                    // though the agent accepted the request.
                    MMConfig mmConf = TKLMUtil.getMMConfig(true);
                    mmConf.add("actingPrimary", ipAddress);
                    mmConf.write();
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover done by : " + ipAddress + " successfully.");
                    } else {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover done by : ****** successfully.");
                    }
                } else {
                    retVal = false;
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : " + ipAddress + " failed.");
                    } else {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : ****** failed.");
                    }
                }
            } else {
                retVal = false;
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : " + ipAddress + " failed.");
                } else {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : ****** failed.");
                }
            }
        } catch (Exception e) {
            // Connection, request and configuration errors all land here; they are logged and
            // reported as false.
            retVal = false;
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + ipAddress + " failed.", e);
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : ****** failed.", e);
            }
        } finally {
            // The close runs on every path, including failures. An AgentException from close is
            // only logged and does not change retVal.
            if (aClient != null) {
                try {
                    aClient.closeAgentClient();
                } catch (AgentException e) {
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error in takeover request while closing connection to : " + ipAddress + " .", e);
                    } else {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error in takeover request while closing connection to : ****** .", e);
                    }
                }
            }
        }
        // The notification is sent only after a successful takeover, once the connection has
        // already been closed.
        if (retVal) {
            this.publishNotificationEvent();
        }
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return retVal;
    }

    /**
     * Builds one CTGKM3389I event whose text names the acting host and publishes it. Publishing
     * errors are logged and swallowed, so they never affect the takeover result.
     */
    private void publishNotificationEvent(){
        String methodName = "selfInst";
        List<NotificationEvent> events = new ArrayList<>();

        NotificationEvent event = new NotificationEvent();
        String eventData = null;

        /* CTGKM3389I message substitute strings: ip address
        * **/
        eventData = this.resource.getFormattedString( "CTGKM3389I", new Object[] { this.ipAddress });
        // The message text is formatted through the inherited resource with this.ipAddress as its
        // only substitute.
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "eventData = " + eventData);
        event.setEventData(eventData);
        event.setEventCode("CTGKM3389I");

        // The time is converted to UTC first, and the event stores that Date's toString form.
        Date eventTime = TKLMUtil.formatDateToUTC(new Date());
        event.setEventDateTime(eventTime.toString());
        events.add(event);

        INotificationEventFormatter formattor = NotificationFactory.getNotificationEventFormattor();
        INotificationEventChannel channel = NotificationFactory.getNotificationPublisherChannel();

        try {
            // The formatter turns the whole event list into the channel's format before the
            // channel publishes it in a single call.
            Object eventsToPublish = formattor.convertEventInFormat(events);
            channel.publishEventInChannel(eventsToPublish);
        } catch (AgentException e) {
            debug.trace("all", CLASS_NAME,methodName,"Error during publishing Auto takeover notificationEvents", e);
        }
        debug.trace("all", CLASS_NAME,methodName,"Auto takeover event Published successfully");

    }

    private static void printUsage(){

        System.out.println("Invalid usage, Invalid parameters supplied. Valid usage SKLMTakeoverHADR <Hostname> <port>");

    }

    /**
     * Worked cases: no arguments gives true; one or three arguments give false; a blank hostname
     * with "1441" prints a message and gives false; ("host", "x") prints an invalid port message
     * but still gives true.
     */
    private static boolean validateInput(String[] args) {
        boolean retVal = true;
        if (args.length == 0) {
            // no arguments: the local instance is used
            return true;
        }

        if (args.length !=2){
            return false;
        }
        String hostname = args[0];
        String portStr= args[1];
        int portVal = 0;
        if (hostname == null || hostname.trim().length() == 0) {
            System.out.println("missing hostname/ip address.");
            retVal = false;
        }
        if (portStr == null) {
            System.out.println("missing agent port value.");
            retVal = false;
        }
        if (portStr != null){
            portStr = portStr.trim();
            try {
                portVal = Integer.parseInt(portStr);
            } catch (NumberFormatException ne){
                System.out.println("Invalid agent port value supplied.");
            }
        }
        return retVal;
    }
    /**
     * Builds a message bundle for the locale reported by SKLMAgentUtil; main calls it and ignores
     * the returned object.
     */
    private static PropertyResource getPropertyResource(){
        Locale locale = SKLMAgentUtil.getLocale();
        return new PropertyResource(locale, "com.ibm.tklm.messages.");
    }
    public static void main(String [] args){
        String methodName = "main";

        // The arguments are replaced with an empty array, so validateInput always passes and the
        // local instance branch is always taken; values given on the command line do not reach the
        // request.
        args = new String[0];
        AgentConfigHelper agentConfig = null;
        String agentIp = null;
        // Starts at -1, so the invalid usage exit below reports -1.
        int exitCode = -1;
        int agentPort = 0;

        KMTMultiMasterInstance mmInst = null;
        SKLMTakeoverHADR client = null;
        SSLSocketFactory ssFactory = null;
        boolean retStatus = false;

        getPropertyResource();

        if (false == validateInput(args)) {
            printUsage();
            System.exit(exitCode);
            return;
        }

        try {

            // Logging is pointed at SKLMTakeOverHADR.log before the first trace.
            debug.initWithFilename("SKLMTakeOverHADR.log");
            agentConfig = AgentConfigHelper.getInstance();
            if (args.length == 0) {
                mmInst = agentConfig.getInstanceConfig(false).getSelf();

                // A missing local entry sets -3 and leaves agentIp null, so the request block is
                // skipped and the process exits with -3.
                if (mmInst == null) {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Cannot load local MMInstance object.");
                    exitCode = -3;
                } else {
                    agentIp = mmInst.getIpHostname();
                    agentPort = mmInst.getAgentPort();
                }
            } else {
                agentIp = args[0];
                agentPort = Integer.parseInt(args[1].trim());
            }
            if (agentIp != null) {
                debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
                // Validate the agent configuration before sending the request
                SKLMAgentValidator.getInstance().validate(agentConfig);
                ssFactory = SKLMAgentUtil.loadSocketfactory();
                client = new SKLMTakeoverHADR(agentIp, agentPort, ssFactory);
                retStatus = client.sendTakeoverRequest();
                if (retStatus == true) {
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        System.out.println("Takeover successful on " + agentIp);
                    } else {
                        System.out.println("Takeover successful on ******");
                    }
                    exitCode = 0;
                } else {
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        System.out.println("Takeover failed on " + agentIp);
                    } else {
                        System.out.println("Takeover failed on ******");
                    }
                    exitCode = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            exitCode = -2;
        }
        // Printed on every path that reaches here; only the invalid usage path exits before it.
        System.out.println("Please check logs for more details.");
        System.exit(exitCode);
    }
}
