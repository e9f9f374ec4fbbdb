/*
 * Lets a node in the HADR primary role check that each standby node's agent answers, and queues a
 * CTGKM3386I notification for each standby it cannot reach. collectEventData looks up every HADR
 * node's role, pings each standby and hands the ping result to createNotificationEvent. That
 * method records every event of the cycle in currentCycleEventsList and, on failure, passes it to
 * addAndFilterDuplicateEvents. There an event equal to any event kept from the previous cycle in
 * the static pastEventsInCache is dropped. At the end of a collection the current list replaces
 * the cache and a new empty list starts.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StandbyMasterEventsCheck extends AbstractEventsDataCollector {

    private static AgentLogger debug = AgentLogger.getInstance();
    private static final String CLASS_NAME = StandbyMasterEventsCheck.class.getName();
    /**
     * Events of the last completed cycle. It is static, so every instance shares it, and it is
     * used only for duplicate filtering.
     */
    private static List<NotificationEvent> pastEventsInCache = new ArrayList<NotificationEvent>();
    private List<NotificationEvent> currentCycleEventsList = new ArrayList<NotificationEvent>();

    @Override
    public void collectEventData() {

        final String METHOD_NAME = "collectEventData()";
        allEvents = new ArrayList<NotificationEvent>();
        boolean result = false;

        debug.entry("all", CLASS_NAME, METHOD_NAME);

        KMTMultiMasterInstance instance = null;

        String selfMMRole = SKLMAgentUtil.getMultimasterRole(selfNode.getIpHostname());
        // A null or empty role returns at once without rotating the cache, so the previous cycle's
        // events remain the duplicate filter.
        if (selfMMRole != null && !selfMMRole.equalsIgnoreCase("")) {

            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "selfMMRole=" + selfMMRole);

            // A node with any other non-empty role skips the loop but still reaches the rotation
            // below, which replaces the cache with an empty list.
            if (selfMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {

                for (Map.Entry<String, KMTMultiMasterInstance> instanceSet : hadrNodes.entrySet()) {

                    instance = instanceSet.getValue();
                    debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Instance IP = " + instance.getIpHostname());

                    String instanceRole = SKLMAgentUtil.getMultimasterRole(instance.getIpHostname());
                    debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "instanceRole=" + instanceRole);

                    // The constant is the receiver, so a null role from the lookup just fails the
                    // comparison and the node is skipped.
                    if (KMTMultiMasterInstance.HADR_TYPE.STANDBY.name().equalsIgnoreCase(instanceRole)) {

                        debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
                                "Checking Standby machine access from Primary");
                        result = SKLMAgentUtil.pingNodeAgent(instance);
                        debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Pinged to Standby's Agent");

                        createNotificationEvent(instance, result);

                    }

                }
            }
        }
        else {
            return;
        }

        // Example: a standby that is unreachable in two cycles in a row produces equal events only
        // if its event equals the cached one. Once a cycle's ping succeeds, the cache holds only
        // the plain success event for that standby, so a new failure is queued again.
        pastEventsInCache = currentCycleEventsList;
        currentCycleEventsList = new ArrayList<NotificationEvent>();

        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

    private void createNotificationEvent(KMTMultiMasterInstance instance, boolean result) {

        final String METHOD_NAME = "createNotificationEvent()";

        debug.entry("all", CLASS_NAME, METHOD_NAME);

        NotificationEvent event = new NotificationEvent();
        // Every event is flagged for publishing, but only failed pings are queued through
        // addEvents.
        event.setNeedPublish(true);

        if (!result) {

            String eventData = resource.getFormattedString("CTGKM3386I",
                    new Object[] { instance.getIpHostname(), selfNode.getIpHostname() });
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = " + eventData);
            event.setEventCode("CTGKM3386I");
            event.setEventData(eventData);
            event.setEventSourceMMInstance(selfNode);
            event.setEventTargetMMInstance(instance);
            Date eventTime = TKLMUtil.formatDateToUTC(new Date());
            event.setEventDateTime(eventTime.toString());
            addAndFilterDuplicateEvents(event);
        }
        // Successful pings add an event too, so the next cycle's cache has one entry for each
        // standby checked.
        currentCycleEventsList.add(event);
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

    public void addAndFilterDuplicateEvents(NotificationEvent event) {

        final String METHOD_NAME = "addAndFilterDuplicateEvents()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        boolean result = false;

        // All past events are scanned; a single match is enough to suppress the event.
        for (NotificationEvent pastEvent : pastEventsInCache) {

            if (event.equals(pastEvent)) {

                debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Duplicate event is ignored");
                result = true;
            }
        }

        if (!result) {

            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Adding an event for Publish");
            addEvents(event);
        }

        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

}
