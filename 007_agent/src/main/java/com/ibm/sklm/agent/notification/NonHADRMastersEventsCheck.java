package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*
 * From the HADR Primary, pings the agents of the non HADR master nodes of the cluster and
 * creates an event for each node whose agent cannot be reached.
 * Duplicate events of the previous cycle are ignored. Collected events are stored in cache.
 */
public class NonHADRMastersEventsCheck extends AbstractEventsDataCollector {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = NonHADRMastersEventsCheck.class.getName();
	/**
	 * Static, so it is shared by all instances. It is replaced at the end of every collect cycle.
	 */
	private static List<NotificationEvent> pastEventsInCache = new ArrayList<NotificationEvent>();
	
	/**
	 * This is a temporary "cycle cache" in which to store the events generated during the current cycle of creating Events.
	 * At the end of the cycle, replace "pastEventsInCache" with this variable's current contents.
	 */
	private List<NotificationEvent> currentCycleEventsList = new ArrayList<NotificationEvent>();
	
	@Override
	public void collectEventData() {
		final String METHOD_NAME = "collectEventData()";
		boolean result = false;
		allEvents = new ArrayList<NotificationEvent>();
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		KMTMultiMasterInstance instance = null;
		String selfMMRole = SKLMAgentUtil.getMultimasterRole(selfNode.getIpHostname());
		debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "selfMMRole=" + selfMMRole);
		for (Map.Entry<String, KMTMultiMasterInstance> instanceSet : clusterNodes.entrySet()) {
			instance = instanceSet.getValue();
			String instanceMMRole = SKLMAgentUtil.getMultimasterRole(instance.getIpHostname());
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "instanceMMRole=" + instanceMMRole);
			// Only the pair "this node is PRIMARY, peer is NODE" is checked. Every other role pair
			// adds nothing to currentCycleEventsList for that peer.
			if (selfMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())
					&& instanceMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.NODE.name())) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Checking NON HADR machine access from Primary");
				// The ping runs before the self check below, so this node's own entry is pinged
				// but never produces an event.
				result = SKLMAgentUtil.pingNodeAgent(instance);
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Pinged to NON HADR Agent");
				if (selfNode.getIpHostname().equalsIgnoreCase(instance.getIpHostname())) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Invalid situation to create event");
					continue;
				}
				createNotificationEvent(instance, result);
			}
		}
		// Assigns the list object itself, not a copy. It is replaced even when no peer matched the
		// role check.
		pastEventsInCache = currentCycleEventsList;
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	// creates the events
	private void createNotificationEvent(KMTMultiMasterInstance instance,boolean result ) {
		final String METHOD_NAME = "createNotificationEvent()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		event.setNeedPublish(true);
		// Only a failed ping fills the event. For a reachable peer, an empty event is still added
		// to the current cycle list.
		if(!result) {
			// Message arguments are the unreachable peer's host first, then this node's host.
			String eventData = resource.getFormattedString("CTGKM3388I", new Object[] {instance.getIpHostname(), selfNode.getIpHostname()});
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = " + eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3388I");
			event.setEventSourceMMInstance(selfNode);
			java.util.Date eventTime = TKLMUtil.formatDateToUTC(new java.util.Date());
			event.setEventDateTime(eventTime.toString());
			// The target instance is set only here, so an event can name which peer failed.
			event.setEventTargetMMInstance(instance);
			addAndFilterDuplicateEvents(event);
		}
		currentCycleEventsList.add(event);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	// checks if this event is already returned in the past collect iteration. 
	// Does not publish duplicate event of the past cycle
	public void addAndFilterDuplicateEvents(NotificationEvent event) {
		final String METHOD_NAME = "addAndFilterDuplicateEvents()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		boolean result = false;

		// Check if the current event is same as previous cycle event
		for (NotificationEvent pastEvent : pastEventsInCache) {
			if (event.equals(pastEvent)) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Duplicate event is ignored");
				result = true;
			}
		}

		if (!result) {
			/*
			 * This is a new event not raise in the past events cycle, add it
			 * allEvents list for further publish
			 */
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Adding an event for Publish");
			addEvents(event);
		}

		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

}
