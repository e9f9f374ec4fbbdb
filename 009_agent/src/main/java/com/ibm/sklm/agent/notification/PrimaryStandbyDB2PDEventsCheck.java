/*
 * Raises a notification when this node, acting as an HADR primary or standby, cannot confirm its
 * own database HADR link. collectEventData runs db2pd through the command utility and passes the
 * outcome to createNotificationEvent. A failure is an exception, a -1492 return code, or a status
 * text containing HADR_CONNECT_STATUS = DISCONNECTED. On failure, createNotificationEvent queues a
 * CTGKM3387I event through addAndFilterDuplicateEvents. It then stores the cycle's event in a
 * static cache, so a failure is queued again only when its event differs from the previous
 * cycle's.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Date;

public class PrimaryStandbyDB2PDEventsCheck extends AbstractEventsDataCollector {

    private static AgentLogger debug = AgentLogger.getInstance();
    private static final String CLASS_NAME = PrimaryStandbyDB2PDEventsCheck.class.getName();
    private AbstractAgentCmdExecUtil cmdExecUtil = null;
    /**
     * Event from the previous collection cycle. It is static, so every instance shares it, and it
     * stays null until the first check on a primary or standby node.
     */
    private static NotificationEvent lastCycleEvent = null;

    public PrimaryStandbyDB2PDEventsCheck() throws AgentException {

        cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
    }

    @Override
    public void collectEventData() {

        final String METHOD_NAME = "collectEventData()";

        // Starts as success, and every failure path below only clears it.
        boolean result = true;
        // A fresh list each cycle, so events queued by an earlier call are not published again.
        allEvents = new ArrayList<NotificationEvent>();

        debug.entry("all", CLASS_NAME, METHOD_NAME);

        String selfMMRole = SKLMAgentUtil.getMultimasterRole(selfNode.getIpHostname());

        debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "selfMMRole=" + selfMMRole);

        // A node with no role or another role skips the check and leaves lastCycleEvent untouched.
        if (selfMMRole != null && (selfMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())
                || selfMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.STANDBY.name()))) {

            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Checking DB2DP call on self machine");
            try {
                int retCode = cmdExecUtil.execDB2PD();
                debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "retCode=" + retCode);

                if (retCode == -1492) {

                    result = false;

                }
                else {

                    // Read only when db2pd did not return -1492; a null status text counts as
                    // success.
                    String cmdRetVal = cmdExecUtil.getDb2HadrStatus();
                    if ((cmdRetVal != null) && (cmdRetVal.indexOf("HADR_CONNECT_STATUS = DISCONNECTED") >= 0)) {

                        result = false;
                    }
                }
            }
            catch (AgentException e) {

                // DB2PD Failed!!
                debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "DB2PD execution failed", e);
                result = false;
            }

            createNotificationEvent(result);
        }

        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

    private void createNotificationEvent(boolean result) {

        final String METHOD_NAME = "createNotificationEvent()";

        debug.entry("all", CLASS_NAME, METHOD_NAME);

        NotificationEvent event = new NotificationEvent();

        if (!result) {

            event.setNeedPublish(true);

            String eventData = resource.getFormattedString("CTGKM3387I", new Object[] { selfNode.getIpHostname() });
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = " + eventData);
            event.setEventData(eventData);
            event.setEventCode("CTGKM3387I");
            event.setEventSourceMMInstance(selfNode);
            Date eventTime = TKLMUtil.formatDateToUTC(new Date());
            event.setEventDateTime(eventTime.toString());

            addAndFilterDuplicateEvents(event);
        }

        // Caching runs after the duplicate check; in the reverse order the event would be compared
        // with itself and dropped. On success an event with no code is built and cached anyway, so
        // a later failure is compared with that event rather than with the last failure.
        populateCacheOfDEvents(event);

        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

    private void populateCacheOfDEvents(NotificationEvent event) {

        final String METHOD_NAME = "populateCacheOfDEvents()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        lastCycleEvent = event;

        debug.exit("all", CLASS_NAME, METHOD_NAME);

    }

    public void addAndFilterDuplicateEvents(NotificationEvent event) {

        final String METHOD_NAME = "addAndFilterDuplicateEvents()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        // The first failure after start-up is always queued.
        if (lastCycleEvent == null) {

            addEvents(event);
        }
        else if (!event.equals(lastCycleEvent)) {

            addEvents(event);
        }

        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }
}
