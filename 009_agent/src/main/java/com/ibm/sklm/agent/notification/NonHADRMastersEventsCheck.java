/*
 * Collector that acts only when the self node's multimaster role is PRIMARY. It pings the agent of
 * every cluster node whose role is NODE and, for each failed ping, builds an event with code
 * CTGKM3388I naming that node and the self node. Events equal to one from the previous cycle are
 * suppressed through the static pastEventsInCache. That cache is replaced by this instance's
 * currentCycleEventsList at the end of each run. When the self node is not PRIMARY, no node is
 * pinged and no event is created.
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
import java.util.Set;

public class NonHADRMastersEventsCheck extends AbstractEventsDataCollector{

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = NonHADRMastersEventsCheck.class.getName();
	private static List<NotificationEvent> pastEventsInCache = new ArrayList<NotificationEvent>();
	private List<NotificationEvent> currentCycleEventsList = new ArrayList<NotificationEvent>();

	public NonHADRMastersEventsCheck() {
		super();
	}

	
	/**
	 * 
	 * This is an implemented method defined in the interface to collect events
	 * 
	 */
	@Override
	public void collectEventData() {

		String METHOD_NAME = "collectEventData()";
		boolean result = false;
		allEvents = new ArrayList<NotificationEvent>();
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		KMTMultiMasterInstance instance = null;

		// The self role is looked up once per run. Roles compare to the enum names ignoring case,
		// so "primary" also qualifies.
		String selfMMRole = SKLMAgentUtil.getMultimasterRole(selfNode.getIpHostname());
		debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"selfMMRole="+selfMMRole);
		Set<Map.Entry<String, KMTMultiMasterInstance>> instanceSet = clusterNodes.entrySet();
		for (Map.Entry<String, KMTMultiMasterInstance> instanceTemp : instanceSet) {
			instance = instanceTemp.getValue();
			String instanceMMRole = SKLMAgentUtil.getMultimasterRole(instance.getIpHostname());
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"instanceMMRole="+instanceMMRole);
			if(selfMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name()) && instanceMMRole.equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.NODE.name())){
					debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Checking NON HADR machine access from Primary");
					// true means the ping succeeded; only a false result fills the event.
					result = SKLMAgentUtil.pingNodeAgent(instance);
					debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Pinged to NON HADR Agent");
					createNotificationEvent(instance,result);
				}
		}
		// replace old cache with current values
		pastEventsInCache = currentCycleEventsList;
		
		debug.exit("all",CLASS_NAME,METHOD_NAME);
	}
	
	private void createNotificationEvent(
			KMTMultiMasterInstance instance, boolean result) {
		String METHOD_NAME = "createNotificationEvent()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		NotificationEvent event = new NotificationEvent();
		event.setNeedPublish(true);
			// A reachable node still gets a blank event in currentCycleEventsList, but with a null
			// code it never matches later. Example with a fresh collector per cycle and node A
			// down two cycles in a row: the first cycle publishes and caches the event, and the
			// second builds an equal event (same code, source and target host) and drops it.
			if(result == false){

				String eventData = resource.getFormattedString("CTGKM3388I", new Object[] {instance.getIpHostname(),selfNode.getIpHostname()});
				debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"eventData = "+eventData);
				event.setEventData(eventData);

				event.setEventCode("CTGKM3388I");

				event.setEventSourceMMInstance(selfNode);

				Date eventTime = TKLMUtil.formatDateToUTC(new Date());
				event.setEventDateTime(eventTime.toString());


				event.setEventTargetMMInstance(instance);

				addAndFilterDuplicateEvents(event);

			}

		currentCycleEventsList.add(event);
		debug.exit("all",CLASS_NAME,METHOD_NAME);
	}

	/**
	 * 
	 * method to filter similar event consecutively to avoid spam
	 * @param event
	 */
	public void addAndFilterDuplicateEvents(NotificationEvent event){
		String METHOD_NAME = "addAndFilterDuplicateEvents()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		boolean result = false;

		for (NotificationEvent pastEvent : pastEventsInCache) {
			if(event.equals(pastEvent)){
				debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Duplicate event is ignored");
				result = true; 
			}
		}

		if(result == false){
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Adding an event for Publish");
			addEvents(event);
		}

		debug.exit("all",CLASS_NAME,METHOD_NAME);
	}


}
