package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Raises a CTGKM3480I event for this node while the MMConfig "maintenanceOperation" flag is true.
 * An event equal to one from the previous cycle is not published again.
 */
public class ClusterSplitEventsCheck extends AbstractEventsDataCollector {	
	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = ClusterSplitEventsCheck.class.getName();
	/**
	 * Static, so it is shared by all instances. Each collect cycle replaces it with the collecting
	 * instance's currentCycleEventsList.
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
		boolean maintenanceOperationFlag = false;
		MMConfig config =TKLMUtil.getMMConfig(true);
		try {
		String maintainFlag = (String) config.get("maintenanceOperation");
		// new Boolean(String) is true only for "true" in any case. Null, other text, or a failed
		// read leaves the flag false.
		maintenanceOperationFlag = new Boolean(maintainFlag);
		}catch(Exception e) {
			//Ignore failure to read the maintainence flag.
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Failed to read maintainence flag");
		}
		createNotificationEvent(selfNode, maintenanceOperationFlag);
		// Assigns the list object itself, so later additions to currentCycleEventsList also appear
		// in the cache.
		pastEventsInCache = currentCycleEventsList;
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}
	
	private void createNotificationEvent(KMTMultiMasterInstance instance,boolean result ) {
		final String METHOD_NAME = "createNotificationEvent()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		event.setNeedPublish(true);
		// Only a true flag fills the event and offers it for publishing. An empty event is still
		// recorded in currentCycleEventsList.
		if(result) {
			String eventData = resource.getFormattedString("CTGKM3480I", new Object[] {});
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = " + eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3480I");
			event.setEventSourceMMInstance(selfNode);
			java.util.Date eventTime = TKLMUtil.formatDateToUTC(new java.util.Date());
			event.setEventDateTime(eventTime.toString());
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
				// Duplicate detection depends entirely on NotificationEvent.equals.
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
