/*
 * Collector that reads the maintenanceOperation setting each cycle and, when it is true, builds
 * one event with code CTGKM3480I whose source and target are the self node. An event equal to one
 * recorded in the previous cycle is not published again. The static pastEventsInCache carries the
 * last cycle's events across instances and is replaced by this instance's currentCycleEventsList
 * at the end of collectEventData.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClusterSplitEventsCheck extends AbstractEventsDataCollector {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = ClusterSplitEventsCheck.class
			.getName();
	private static List<NotificationEvent> pastEventsInCache = new ArrayList<NotificationEvent>();
	private List<NotificationEvent> currentCycleEventsList = new ArrayList<NotificationEvent>();

	
	/**
	 * 
	 * This is an implemented method defined in the interface to collect events
	 * 
	 */
	@Override
	public void collectEventData(){

		String METHOD_NAME = "collectEventData()";
		boolean result = false;
		// A new list per run, so call() returns only events found in this run.
		allEvents = new ArrayList<NotificationEvent>();
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		KMTMultiMasterInstance instance = null;
		boolean maintenanceOperationFlag = false;

		//read the maintenanceOperationFlag flag from configuration
		MMConfig config = TKLMUtil.getMMConfig(true);
		try {
			String maintainFlag = (String) config.get("maintenanceOperation");
			// new Boolean(String) yields true only for "true" in any case: "TRUE" gives true,
			// while "yes" or null give false. A non-String value fails the cast and leaves the
			// flag false.
			maintenanceOperationFlag = new Boolean(maintainFlag);

		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Failed to read maintainence flag");
		}

		//create event n add to allevents
		createNotificationEvent(selfNode,
				maintenanceOperationFlag);

		// replace old cache with current values
		pastEventsInCache = currentCycleEventsList;

		debug.exit("all", CLASS_NAME, METHOD_NAME);

	}

	private void createNotificationEvent(KMTMultiMasterInstance instance,
			boolean result) {
		String METHOD_NAME = "createNotificationEvent()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		event.setNeedPublish(true);
		// When the flag is false the event keeps no code, data or source. It is still recorded in
		// currentCycleEventsList but never published, and its null code keeps it from matching in
		// later duplicate checks.
		if (result == true) {

			// get event Data
			String eventData = resource.getFormattedString(
					"CTGKM3480I", new Object[] {});
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"eventData = " + eventData);
			event.setEventData(eventData);
			// get code
			event.setEventCode("CTGKM3480I");
			// get event source
			event.setEventSourceMMInstance(selfNode);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			// get evnet time
			event.setEventDateTime(eventTime.toString());
			// get target node
			event.setEventTargetMMInstance(instance);

			addAndFilterDuplicateEvents(event);

		}

		currentCycleEventsList.add(event);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * 
	 * method to filter similar event consecutively to avoid spam
	 * @param event
	 */
	public void addAndFilterDuplicateEvents(NotificationEvent event) {
		String METHOD_NAME = "addAndFilterDuplicateEvents()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		boolean result = false;

		// Every cached event is checked and the loop does not stop early; one match is enough to
		// suppress publishing.
		for (NotificationEvent pastEvent : pastEventsInCache) {
			if (event.equals(pastEvent)) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Duplicate event is ignored");
				result = true;
			}
		}

		if (result == false) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Adding an event for Publish");
			addEvents(event);
		}

		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

}
