/*
 * Notification collector that tests whether the local node can open a database connection and,
 * when it cannot, queues a CTGKM3568I event naming the self node. Repeats are held back by
 * comparing each new event with a static list kept from the previous collection, using
 * NotificationEvent.equals. At the end of each collection, that static list is replaced by this
 * instance's list of events built in the cycle. populateExecutor creates a new instance for every
 * service cycle, so the list for each cycle starts empty. A cycle where the connection works
 * therefore empties the cache, and the next failure is published again.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MasterReadOnlyEventsCheck extends AbstractEventsDataCollector {
    private static AgentLogger debug = AgentLogger.getInstance();
    private final static String CLASS_NAME = MasterReadOnlyEventsCheck.class.getName();

    /**
     * Static, so it outlives the per-cycle instances; it carries the previous cycle's events into
     * the duplicate check.
     */
    private static List<NotificationEvent> pastEventsInCache = new ArrayList<NotificationEvent>();
    private List<NotificationEvent> currentCycleEventsList = new ArrayList<NotificationEvent>();

    @Override
    public void collectEventData() {
		final String METHOD_NAME = "collectEventData()";
        // Reset at every call, so only events from this collection reach the superclass's publish
        // list.
        allEvents = new ArrayList<NotificationEvent>();
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        Connection conn = null;
        try {
            // An exception leaves conn null, so a failure to connect and an error while connecting
            // are both reported as the same event.
            conn = SKLMAgentUtil.getConnection(10, true);
        } catch (Exception e) {
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Failed to read maintainence flag");
        }
        if (conn == null) {
            createNotificationEvent(selfNode);
        } else {
            // The connection is opened only as a probe and is closed right away.
            SKLMAgentUtil.closeConnection(conn);
        }

        pastEventsInCache = currentCycleEventsList;
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

    private void createNotificationEvent(KMTMultiMasterInstance instance) {
        final String METHOD_NAME = "createNotificationEvent()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        NotificationEvent event = new NotificationEvent();
        event.setNeedPublish(true);
        String eventData = resource.getFormattedString("CTGKM3568I", new Object[0]);
        debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = " + eventData);
        event.setEventData(eventData);
        event.setEventCode("CTGKM3568I");
        event.setEventSourceMMInstance(selfNode);
        Date eventTime = TKLMUtil.formatDateToUTC(new Date());
        event.setEventDateTime(eventTime.toString());
        addAndFilterDuplicateEvents(event);
        // Recorded even when filtered as a duplicate, so it stays in the cache and keeps
        // suppressing the same event next cycle.
        currentCycleEventsList.add(event);
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

    public void addAndFilterDuplicateEvents(NotificationEvent event) {
        final String METHOD_NAME = "addAndFilterDuplicateEvents()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        boolean result = false;
        // The loop does not stop at the first match; any match among the cached events marks the
        // event as a duplicate.
        for (NotificationEvent pastEvent : pastEventsInCache) {
            if (event.equals(pastEvent)) {
                debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Duplicate event is ignored");
                result = true;
            }
        }
        if (false == result) {
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Adding an event for Publish");
            addEvents(event);
        }
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }
}
