/*
 * Checks whether each STANDBY agent in hadrNodes answers a ping, but only when this node's own
 * multimaster role is PRIMARY, and turns each failed ping into a notification event.
 * collectEventData drives each cycle: it resets allEvents, pings every standby and passes the
 * outcome to createNotificationEvent. That method builds the event and sends failures through
 * addAndFilterDuplicateEvents. An event equal to one held in the static pastEventsInCache is not
 * passed to addEvents. When a run gets past the role check, the cache is replaced at the end with
 * this object's currentCycleEventsList.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generates HADR specific notification events when the PRIMARY is unable to reach the agent of a STANDBY.
 * The events are later published to the Notification Service of the server.
 */
public class StandbyMasterEventsCheck extends AbstractEventsDataCollector {
	private static AgentLogger debug = AgentLogger.getInstance();
	
	private static final String CLASS_NAME = StandbyMasterEventsCheck.class.getName(); 
	/**
	 * Static, so every instance shares it; it holds the events of the last completed cycle, and
	 * new events are checked against it for duplicates.
	 */
	private static List<NotificationEvent> pastEventsInCache = new ArrayList<NotificationEvent>();
	/**
	 * Receives every event that createNotificationEvent builds on this object, including bare
	 * events for standbys that answered; it becomes the next cache.
	 */
	private List<NotificationEvent> currentCycleEventsList = new ArrayList<NotificationEvent>();
	
	@Override
	public void collectEventData() {
		final String METHOD_NAME = "collectEventData()";
        // Reset at the start of each cycle, before any event is added.
        this.allEvents = new ArrayList<NotificationEvent>();
        boolean result = false;
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        
        KMTMultiMasterInstance instance = null;
        String selfMMRole = SKLMAgentUtil.getMultimasterRole(selfNode.getIpHostname());
        // A null or empty role ends the cycle here, which also leaves pastEventsInCache unchanged.
        if(null ==  selfMMRole || selfMMRole.equalsIgnoreCase(""))
        		return;
         
        debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"selfMMRole=" + selfMMRole);

		// For any role other than PRIMARY the loop is skipped, but the cache is still replaced
		// below.
		if (selfMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
			Iterator<Map.Entry<String, KMTMultiMasterInstance>> instanceIterator = this.hadrNodes.entrySet().iterator();
			while (instanceIterator.hasNext()) {
				Map.Entry<String, KMTMultiMasterInstance> instanceSet = instanceIterator.next();
				instance =  instanceSet.getValue();
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"Instance IP = " + instance.getIpHostname());
				String instanceRole = SKLMAgentUtil.getMultimasterRole(instance.getIpHostname());
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"instanceRole=" + instanceRole);
				if (instanceRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.STANDBY.name())) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"Checking Standby machine access from Primary");
					result = SKLMAgentUtil.pingNodeAgent(instance);
					
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"Pinged to Standby's Agent");
					// The ping has already run, but a standby entry whose host matches this node's
					// own host gets no event.
					if (this.selfNode.getIpHostname().equalsIgnoreCase(instance.getIpHostname())) {
						debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"Invalid situation to create event");
						continue;
					}
						createNotificationEvent(instance, result);
					}
			}
		} 
		// Assigns the list itself, so afterwards the cache and currentCycleEventsList are the same
		// object.
		pastEventsInCache = currentCycleEventsList;	
		debug.exit("all", CLASS_NAME, METHOD_NAME);		
	}

	private void createNotificationEvent(KMTMultiMasterInstance instance, boolean result) {
		final String METHOD_NAME = "createNotificationEvent()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		event.setNeedPublish(true);
		// Only a failed ping (result false) fills in the code, message, source, target and time
		// and goes through the duplicate filter. A successful ping still adds a bare event to
		// currentCycleEventsList.
		if (!result) {
			Object[] args2 = { instance.getIpHostname(), this.selfNode.getIpHostname() };
			// Message CTGKM3386I is formatted with the standby host first and this node's host
			// second.
			String eventData = this.resource.getFormattedString("CTGKM3386I", args2);
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"eventData = " + eventData);
			event.setEventCode("CTGKM3386I");
			event.setEventData(eventData);
			event.setEventSourceMMInstance(selfNode);
			event.setEventTargetMMInstance(instance);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			event.setEventDateTime(eventTime.toString());
			addAndFilterDuplicateEvents(event);
		}
		currentCycleEventsList.add(event);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Compares the event with every cached event using NotificationEvent.equals. The loop does not
	 * stop at the first match, but one match is enough to skip addEvents. With an empty cache, as
	 * on the first cycle, the event is always added.
	 */
	public void addAndFilterDuplicateEvents(NotificationEvent event) {
		final String METHOD_NAME = "addAndFilterDuplicateEvents()";
		
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		boolean result = false;
		for (NotificationEvent pastEvent : pastEventsInCache) {
			if (event.equals(pastEvent)) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"Duplicate event is ignored");
				result = true;
			}
		}
		if (!result) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,"Adding an event for Publish");
			addEvents(event);
		}
		
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}
}
