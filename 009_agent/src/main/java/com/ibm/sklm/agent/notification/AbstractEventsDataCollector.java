/*
 * Base for the notification collectors. A static initializer loads the agent configuration once
 * and shares the helper, node maps, self node, locale and message resource with every subclass.
 * Each collector runs as a Callable: call() lets the subclass fill allEvents through
 * collectEventData and addEvents, then returns that list.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class AbstractEventsDataCollector implements INotificationEventsDataCollector {

	private NotificationEvent notificationEvent;
	protected List<NotificationEvent> allEvents;
	private static final String CLASS_NAME = AbstractEventsDataCollector.class.getName();
	private static AgentLogger debug = AgentLogger.getInstance();
	public static AgentConfigHelper helper;
	public static Map<String,KMTMultiMasterInstance> clusterNodes;
	public static Map<String,KMTMultiMasterInstance> hadrNodes;
	public static KMTMultiMasterInstance selfNode;
	public static Locale locale;
	public static PropertyResource resource;

//static loading to initialize all common objects for all sub collectors
	static {

		// Runs once at class load. A failure here is rethrown unchecked, so class initialization
		// fails and no collector subclass can be used.
		try {

			helper = AgentConfigHelper.getInstance();
			clusterNodes = helper.getInstanceConfig(true).getAllNodes();
			hadrNodes = helper.getInstanceConfig(true).getAllHADRNodes();
			selfNode = helper.getInstanceConfig(true).getSelf();
			// locale is still null at this point, so getLocale builds it from the user.language
			// and user.country system properties.
			locale = getLocale();
			resource = new PropertyResource(locale,"com.ibm.tklm.messages.");
		} catch (AgentException exc) {
			debug.trace("AGENT",CLASS_NAME,"","Fail to initialize Collectors static block",exc);
			throw new RuntimeException(exc);
		}
		
	}
	
	@Override
	public List<NotificationEvent> call() throws Exception {
		// Order matters: collectEventData assigns allEvents, so it must run before the list is
		// returned.
		collectEventData();
		return getAllEvents();
	}

	public List<NotificationEvent> getAllEvents() {
		return allEvents;
	}

	public void setAllEvents(List<NotificationEvent> allEvents) {
		this.allEvents = allEvents;
	}

	public NotificationEvent getNotificationEvent() {
		return notificationEvent;
	}

	public void setNotificationEvent(NotificationEvent notificationEvent) {
		this.notificationEvent = notificationEvent;
	}
	
	/**
	 *  method to add event in all list which will to be published
	 * @param event
	 */
	protected void addEvents(NotificationEvent event){
		// Requires allEvents to be non-null; subclasses assign a new list at the start of
		// collectEventData.
		allEvents.add(event);
	}
	
	/**
	 *  method to get event locale
	 */
	public static Locale getLocale(){
		// Cached in the shared static field, so later calls return the same Locale.
		if (locale == null) {
			locale = new Locale(System.getProperty("user.language"), System.getProperty("user.country"));
		}
		return locale;
	}
	
	/**
	 * method to calculate and return which instance is having PRIMARY hadr role
	 * @return KMTMultiMasterInstance
	 */
	public KMTMultiMasterInstance getPrimaryRoleInstance(){
		KMTMultiMasterInstance instance = null;
		Set<String> ipNames=hadrNodes.keySet();
				// Returns the first HADR node whose role equals PRIMARY ignoring case. If none
				// matches, the loop ends holding the last node visited. With an empty map the
				// result stays null.
				for (String ipName : ipNames) {
					instance = hadrNodes.get(ipName);
					String instanceMMRole = SKLMAgentUtil.getMultimasterRole(instance.getIpHostname());
					if(instanceMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())){
						break;
					}
				}
		
		return instance;
	}

}
