/*
 * Runs a periodic agent service that first checks the local database connection and, only if it is
 * reachable, runs a set of event collectors on a thread pool and publishes what they return as one
 * batch. getInstance refreshes the static config helper, factory and self node on every call
 * before returning the single lazily created instance. checkForDBConnEvent publishes a failure or
 * restore event only when the connection state changes, tracking the last one in the static
 * lastCycleDBConnEvent. In performService the collectors are rebuilt, run through invokeAll,
 * merged by publishEvents into one formatted message, and the pool is then shut down.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NotificationServiceImpl extends AbstractAgentService {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = NotificationServiceImpl.class
			.getName();
	private static final String SERVICE_NAME = "NotificationService";
	/**
	 * Fallback returned by getInterval (5 * 60 = 300) when notification.svc.interval is absent or
	 * the config read throws KLMException.
	 */
	private long interval = 5 * 60;
	private static NotificationServiceImpl notificationServiceImpl;
	private List<NotificationEvent> notificationEvents = null;
	private List<INotificationEventsDataCollector> eventDataCollectors = null;
	private static NotificationFactory notificationFactory = null;
	public static KMTMultiMasterInstance selfNode;
	ExecutorService executorService = null;
	public static AgentConfigHelper helper;
	/**
	 * Last DB connection event published, either a failure (CTGKM3403E) or a restore (CTGKM3404I);
	 * static, so it persists across cycles, and null until the first failure is seen.
	 */
	private static NotificationEvent lastCycleDBConnEvent = null;

	private NotificationServiceImpl() {
	}

	/**
	 * initialize runs on every call, not only the first, so helper, factory and selfNode are
	 * re-read even when the instance already exists.
	 */
	public static NotificationServiceImpl getInstance() throws KLMException {
		final String METHOD_NAME = "getInstance()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		initialize();
		if (notificationServiceImpl == null) {
			notificationServiceImpl = new NotificationServiceImpl();
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return notificationServiceImpl;
	}

	/**
	 * Initializes the config helper, the NotificationFactory instance and the
	 * local node.
	 * 
	 * @throws KLMException
	 */
	private static void initialize() throws KLMException {
		final String METHOD_NAME = "initialize_NotificationServiceImpl";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		helper = AgentConfigHelper.getInstance();
		notificationFactory = NotificationFactory.getInstance();
		// selfNode becomes the source node and host name of the DB connection events built in
		// createDBConnNotificationEvent.
		selfNode = helper.getInstanceConfig(true).getSelf();
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Returns true when the local DB connection is unavailable.
	 */
	public boolean checkForDBConnEvent() {
		final String METHOD_NAME = "checkForDBConnEvent";
		Connection conn = null;
		boolean result = false;
		try {
			conn = SKLMAgentUtil.getConnection(10, false);
			if (conn == null) {
				result = true;
				// A failure is published only on a transition: no earlier event, or the earlier
				// one was a restore.
				if (lastCycleDBConnEvent == null
						|| lastCycleDBConnEvent.getEventCode()
								.equalsIgnoreCase("CTGKM3404I")) {
					debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
							"DB Connection is null and last cycle was success");
					createDBConnNotificationEvent(false);
				}
			} else if (conn != null && lastCycleDBConnEvent != null
					&& lastCycleDBConnEvent.getEventCode().equalsIgnoreCase(
							"CTGKM3403E")) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"DB Connection is Available and last cycle was failure");
				createDBConnNotificationEvent(true);
				result = false;
			}
		} catch (Exception ex) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Exception found while checking DB Connection");
			// If an exception occurs while no connection is held, the cycle is treated as a DB
			// failure with the same transition rule as above.
			if (conn == null) {
				result = true;
				if (lastCycleDBConnEvent == null
						|| lastCycleDBConnEvent.getEventCode()
								.equalsIgnoreCase("CTGKM3404I")) {
					createDBConnNotificationEvent(false);
				}
			}
		} finally {
			SKLMAgentUtil.closeConnection(conn);
		}
		return result;

	}

	/**
	 * Builds a failure event (result false) or a restore event (result true) with the self host
	 * name in the message, the self node as source and a UTC timestamp, then records it and
	 * publishes it on its own.
	 */
	private void createDBConnNotificationEvent(boolean result) {
		final String METHOD_NAME = "createDBConnNotificationEvent()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		if (result == false) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Creating Ecent for DB Connection failure");
			String eventData = resource.getFormattedString(
					"CTGKM3403E",
					new Object[] { selfNode.getIpHostname() });
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = "
					+ eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3403E");
			event.setEventSourceMMInstance(selfNode);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			event.setEventDateTime(eventTime.toString());
		} else {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Creating Ecent for DB Connection restore");
			String eventData = resource.getFormattedString(
					"CTGKM3404I",
					new Object[] { selfNode.getIpHostname() });
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = "
					+ eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3404I");
			event.setEventSourceMMInstance(selfNode);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			event.setEventDateTime(eventTime.toString());
		}
		// The cache is updated before publishing, and publishSingleEvent swallows its errors, so
		// the state flips even if sending fails and the same transition is not sent again next
		// cycle.
		populateCacheOfDEvents(event);
		publishSingleEvent(event);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	private void populateCacheOfDEvents(NotificationEvent event) {
		final String METHOD_NAME = "populateCacheOfDEvents()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		lastCycleDBConnEvent = event;
		debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
				"DBConnection Event cache is updated");
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps)
			throws AgentException {

	}

	/**
	 * Creates a new pool of five threads and five new collectors each cycle, one thread per
	 * collector; state that must survive between cycles therefore lives in static fields such as
	 * PrimaryMasterEventsCheck.lastCycleEvent.
	 */
	private void populateExecutor() throws AgentException {
		executorService = Executors.newFixedThreadPool(5);
		eventDataCollectors = new ArrayList<INotificationEventsDataCollector>();
		eventDataCollectors.add(new PrimaryMasterEventsCheck());
		eventDataCollectors.add(new StandbyMasterEventsCheck());
		eventDataCollectors.add(new PrimaryStandbyDB2PDEventsCheck());
		eventDataCollectors.add(new NonHADRMastersEventsCheck());
		eventDataCollectors.add(new ClusterSplitEventsCheck());
	}

	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst)
			throws AgentException {
		final String METHOD_NAME = "performService()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		String hostName = null;
		// When the local DB is unreachable the cycle ends here with 0 and no collectors run.
		boolean isDBConnEventPublished = checkForDBConnEvent();
		if (isDBConnEventPublished == true) {
			return 0;
		}
		notificationEvents = new ArrayList<NotificationEvent>();
		populateExecutor();
		try {
			hostName = SKLMAgentUtil.getLocalHostName();
		} catch (UnknownHostException e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to get local hostName", e);
			// Return codes: -4 when the local host name cannot be resolved, -3 when no local
			// multi-master instance is given; the host name is used only in the log and is masked
			// unless secret tags may be shown.
			return -4;
		}
		if (selfInst == null) {
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Unable to load local multi master instance object for host "
								+ hostName);
			} else {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Unable to load local multi master instance object for host "
								+ "******");
			}
			return -3;
		}
		try {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Invoking Datacollectors : number is :"
							+ eventDataCollectors.size());
			// invokeAll blocks until every collector has finished or thrown; the futures come back
			// in the order of eventDataCollectors. On interruption nothing is published, but the
			// pool is still shut down.
			List<Future<List<NotificationEvent>>> notificationEvents = executorService
					.invokeAll(eventDataCollectors);
			publishEvents(notificationEvents);
		} catch (InterruptedException e) {
			debug.trace("all", CLASS_NAME, METHOD_NAME,
					"Error during invoking notificationEvents", e);
		} finally {
			// shutdown lets running tasks finish but accepts no new ones; the next cycle builds a
			// fresh pool in populateExecutor.
			executorService.shutdown();
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return 0;
	}

	@Override
	public void destroyService() throws AgentException {

	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}

	/**
	 * The property is read again on every call, so a changed interval applies without restarting
	 * the service.
	 */
	@Override
	public long getInterval() {
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("notification.svc.interval");
			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, "getInterval",
					"Error while reading the interval", e);
		}

		return interval;
	}

	/**
	 * Waits on each future in turn and traces its event count and events; a future that fails is
	 * logged and the rest are still read.
	 */
	private void logNotifications(
			List<Future<List<NotificationEvent>>> notifications) {
		final String METHOD_NAME = "logNotifications()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		for (Future<List<NotificationEvent>> future : notifications) {
			try {
				List<NotificationEvent> events = future.get();
				debug.trace("all", CLASS_NAME, METHOD_NAME, "events.size() = "
						+ events.size());
				for (NotificationEvent event : events) {
					debug.trace("all", CLASS_NAME, METHOD_NAME, "event : "
							+ event);
				}
			} catch (Exception e) {
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"Error during publishing notificationEvents", e);
			}
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Collates events from all futures into one list; future.get rethrows a collector's exception
	 * as ExecutionException, which is logged, and that collector's events are skipped while the
	 * others are still published. One channel call sends everything, and none is made when the
	 * list is empty.
	 */
	private void publishEvents(
			List<Future<List<NotificationEvent>>> notifications) {
		final String METHOD_NAME = "publishEvents()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		INotificationEventFormatter formattor = NotificationFactory
				.getNotificationEventFormattor();
		INotificationEventChannel channel = null;
		List<NotificationEvent> allEvents = new ArrayList<NotificationEvent>();
		for (Future<List<NotificationEvent>> future : notifications) {
			try {
				List<NotificationEvent> events = future.get();
				debug.trace("all", CLASS_NAME, METHOD_NAME, "events.size() = "
						+ events.size());
				allEvents.addAll(events);
			} catch (Exception e) {
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"Error in collating the events", e);
			}
		}
		try {
			if (allEvents.size() > 0) {
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"Channel created for Events Publishing");
				channel = NotificationFactory.getNotificationPublisherChannel();
				Object eventsToPublish = formattor
						.convertEventInFormat(allEvents);
				channel.publishEventInChannel(eventsToPublish);
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"Events Published successfully");
			}
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, METHOD_NAME,
					"Error during publishing notificationEvents", e);
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Wraps one event in a list so it goes through the same formatter and channel path as a batch;
	 * errors are logged and not rethrown, so callers cannot tell whether it was sent.
	 */
	public void publishSingleEvent(NotificationEvent notificationEvent) {
		final String METHOD_NAME = "publishSingleEvent()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		INotificationEventFormatter formattor = NotificationFactory
				.getNotificationEventFormattor();
		INotificationEventChannel channel = null;
		List<NotificationEvent> events = new ArrayList<NotificationEvent>();
		events.add(notificationEvent);
		try {
			if (events.size() > 0) {
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"Channel created for Events Publishing");
				channel = NotificationFactory.getNotificationPublisherChannel();
				Object eventsToPublish = formattor.convertEventInFormat(events);
				channel.publishEventInChannel(eventsToPublish);
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"Event Published successfully");
			}
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, METHOD_NAME,
					"Error during publishing notificationEvents", e);
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}

}
