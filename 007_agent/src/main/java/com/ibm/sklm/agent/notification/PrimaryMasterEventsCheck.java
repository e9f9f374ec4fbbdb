/*
 * Checks whether the primary multi-master node is reachable, first by opening a DB connection to
 * it and then by pinging its agent, and turns an outage into a notification event. Only nodes
 * whose role is not PRIMARY run the check: non-HADR nodes (null or other role) and STANDBY nodes.
 * A standby with priority index 1 gets an event carrying the auto-takeover time in minutes, while
 * other standbys and non-HADR nodes get the plain unreachable event. Repeats across cycles are
 * suppressed by comparison with the static lastCycleEvent, which every check overwrites, with an
 * empty event when the primary is reachable.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

public class PrimaryMasterEventsCheck extends AbstractEventsDataCollector {
	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = PrimaryMasterEventsCheck.class
			.getName();
	/**
	 * Static because a new collector is created every cycle; it keeps the previous outcome between
	 * runs.
	 */
	private static NotificationEvent lastCycleEvent = null;
	private KMTMultiMasterInstance primaryNodeInstance = null;

	@Override
	public void collectEventData() {
		final String METHOD_NAME = "collectEventData()";
		// The inherited allEvents list is replaced on each call so events from an earlier cycle
		// are not returned again.
		allEvents = new ArrayList<NotificationEvent>();
		boolean result = false;
		primaryNodeInstance = getPrimaryRoleInstance();
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
				"selfNode.getInstanceType()=" + selfNode.getInstanceType()
						+ " INSTANCE_TYPE.MULTI_MASTER.ordinal()="
						+ KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER
								.ordinal());
		String selfMMRole = SKLMAgentUtil.getMultimasterRole(selfNode
				.getIpHostname());
		debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "selfMMRole="
				+ selfMMRole);
		// Since && binds tighter than ||, this reads: role is null, or role (case-insensitive) is
		// neither PRIMARY nor STANDBY, which is the non-HADR path.
		if (selfMMRole == null || !selfMMRole
				.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY
						.name())
				&& !selfMMRole
						.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.STANDBY
								.name())) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Checking Primary machine access from NON HADR");
			Connection conn = null;
			try {
				conn = SKLMAgentUtil
						.getDBConnectionFromMMInstance(primaryNodeInstance);
				if (conn != null) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
							"Connected to Primary's DB");
					result = true;
					conn.close();
				}
			} catch (Exception ex) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Unable to connect to Primary's DB");
				result = false;
			}
			// The agent is pinged only after the DB connection succeeded, so result ends true only
			// if both succeed.
			if (result) {
				result = SKLMAgentUtil.pingNodeAgent(primaryNodeInstance);
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Pinged to Primary's Agent");
			}
			createNotificationEvent(result);
		} else if (selfMMRole
				.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.STANDBY
						.name())) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Checking Primary machine access from HADR");
			Connection conn = null;
			try {
				conn = SKLMAgentUtil
						.getDBConnectionFromMMInstance(primaryNodeInstance);
				if (conn != null) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
							"Connected to Primary's DB");
					result = true;
					conn.close();
				}
			} catch (Exception ex) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Unable to connect to Primary's DB");
				result = false;
			}
			if (result) {
				result = SKLMAgentUtil.pingNodeAgent(primaryNodeInstance);
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Pinged to Primary's Agent");
			}
			// If the self host name equals the primary's host name, no event is made and
			// lastCycleEvent is left unchanged.
			if (selfNode.getStandbyPriorityIndex() == 1) {
				if (selfNode.getIpHostname().equalsIgnoreCase(
						primaryNodeInstance.getIpHostname())) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
							"Invalid situation to create event");
				} else {
					createAutoTakeOverNotificationEven(result);
				}
			} else {
				if (selfNode.getIpHostname().equalsIgnoreCase(
						primaryNodeInstance.getIpHostname())) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
							"Invalid situation to create event");
				} else {
					createNotificationEvent(result);
				}
			}
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * On failure builds CTGKM3385I with the primary and self host names and adds it unless it
	 * repeats the last one; on success the event stays empty and only replaces the cache, so a
	 * later outage is reported again.
	 */
	private void createNotificationEvent(boolean result) {
		final String METHOD_NAME = "createNotificationEvent()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		if (result == false) {
			String eventData = resource.getFormattedString(
					"CTGKM3385I", new Object[] {
							primaryNodeInstance.getIpHostname(),
							selfNode.getIpHostname() });
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = "
					+ eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3385I");
			event.setEventSourceMMInstance(selfNode);
			event.setEventTargetMMInstance(primaryNodeInstance);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			event.setEventDateTime(eventTime.toString());
			// Whether two events count as equal is decided by NotificationEvent.equals.
			addAndFilterDuplicateEvents(event);
		}
		populateCacheOfDEvents(event);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	private void createAutoTakeOverNotificationEven(boolean result) {
		final String METHOD_NAME = "createAutoTakeOverNotificationEven()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		// Computed on every call, even on success, where it is not used; on failure it becomes the
		// third message argument.
		long autoTakeoverTime = calculateAutoTakeOverTime();
		if (result == false) {
			String eventData = resource.getFormattedString(
					"CTGKM3487I", new Object[] {
							primaryNodeInstance.getIpHostname(),
							selfNode.getIpHostname(), autoTakeoverTime });
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = "
					+ eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3487I");
			event.setEventSourceMMInstance(selfNode);
			event.setEventTargetMMInstance(primaryNodeInstance);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			event.setEventDateTime(eventTime.toString());
			addAndFilterDuplicateEvents(event);
		}
		populateCacheOfDEvents(event);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	private void populateCacheOfDEvents(NotificationEvent event) {
		final String METHOD_NAME = "populateCacheOfDEvents()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		lastCycleEvent = event;
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Adds the event when no earlier event is cached or when it differs from the cached one.
	 */
	public void addAndFilterDuplicateEvents(NotificationEvent event) {
		final String METHOD_NAME = "addAndFilterDuplicateEvents()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		if (lastCycleEvent == null || !event.equals(lastCycleEvent)) {
			addEvents(event);
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * @return the auto takeover time in minutes, or -1 if the MMConfig
	 *         properties could not be read
	 */
	private long calculateAutoTakeOverTime() {
		final String methodName = "calculateAutoTakeOverTime()";
		MMConfig mmConf = TKLMUtil.getMMConfig(true);
		int tries = 0;
		long takeoverCheckInterval = 5 * 60;
		long takeoverCheckTries = 3;
		long minutes = -1;
		try {
			String takeoverCheckIntervalStr = (String) mmConf
					.get("takeoverRetryTimeInterval");
			if (takeoverCheckIntervalStr != null) {
				takeoverCheckInterval = Long
						.parseLong(takeoverCheckIntervalStr);
			}
			String takeoverCheckTriesStr = (String) mmConf
					.get("takeoverRetryFrequency");
			if (takeoverCheckTriesStr != null) {
				takeoverCheckTries = Long.parseLong(takeoverCheckTriesStr);
			}
			minutes = (takeoverCheckInterval * takeoverCheckTries) / 60;
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName,
					"Exception while reading the takover property from MMConfig.properties", e);
		}
		return minutes;
	}
}
