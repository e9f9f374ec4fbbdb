/*
 * Periodic agent service that publishes notification events about the multi-master cluster. Each
 * cycle first probes the database: on a change between reachable and unreachable, it publishes one
 * failure or one restore event at once, and while the database stays unreachable it skips the rest
 * of the cycle. Otherwise it builds a new five-thread pool with five event collectors, runs them
 * all with invokeAll, and merges their lists. It publishes the merged events as one formatted
 * batch through the factory's channel. The static lastCycleDBConnEvent keeps the connectivity
 * state across cycles, and getInstance reloads the static helper, factory and self node on every
 * call.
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
    private final static String CLASS_NAME = NotificationServiceImpl.class.getName();
        
    private static final String SERVICE_NAME = "NotificationService";
    /**
     * Fallback interval returned by getInterval when notification.svc.interval is not configured.
     */
    private long interval = 300;

    private static NotificationServiceImpl notificationServiceImpl;
    //store for cycle information
    private List<NotificationEvent> notificationEvents = null;
    private List<INotificationEventsDataCollector> eventDataCollectors = null;
    private static NotificationFactory notificationFactory = null;
    public static KMTMultiMasterInstance selfNode;
    ExecutorService executorService =null;
    public static AgentConfigHelper helper;
    /**
     * Remembers the last connectivity event sent: null when none has been sent yet, code
     * CTGKM3403E after a failure event, and CTGKM3404I after a restore event.
     */
    private static NotificationEvent lastCycleDBConnEvent = null;
    
    private NotificationServiceImpl(){
        
    }
    
    /**
     * initialize() runs on every call, not only the first, so the helper, the factory and selfNode
     * are refreshed each time, while the instance itself is created once.
     */
    public static NotificationServiceImpl getInstance() throws KLMException {
        String METHOD_NAME = "getInstance()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        initialize();
        if(notificationServiceImpl == null ) {
            notificationServiceImpl = new NotificationServiceImpl();
        }
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return notificationServiceImpl;
    }

    private static void initialize() throws KLMException {
        final String METHOD_NAME = "initialize_NotificationServiceImpl";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
                
        helper = AgentConfigHelper.getInstance();
        notificationFactory = NotificationFactory.getInstance();
        
        selfNode = helper.getInstanceConfig(true).getSelf();
        
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }
    
  //Check for DB connection. If connection failed or not available create notification Event
    public boolean checkForDBConnEvent(){
    	// Returns true whenever no connection could be obtained, whether or not an event was
    	// published. Trace: first outage with no cached event publishes CTGKM3403E and returns
    	// true; a second outage finds CTGKM3403E cached, publishes nothing and returns true. The
    	// next success publishes CTGKM3404I and returns false; further successes publish nothing.
    	String METHOD_NAME = "checkForDBConnEvent";
    	Connection conn = null;
        boolean result = false;
    	try{
    		conn = SKLMAgentUtil.getConnection(10, false);
	    	if (conn == null){
	    		//db connection is null, create a failure event unless one was already sent
	    		result = true;
	    		if(lastCycleDBConnEvent ==null || lastCycleDBConnEvent.getEventCode().equalsIgnoreCase("CTGKM3404I")){
	    			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "DB Connection is null and last cycle was success");
	    			createDBConnNotificationEvent(false);
	    		}
	    	}
	    	else if(conn!=null && lastCycleDBConnEvent!=null && lastCycleDBConnEvent.getEventCode().equalsIgnoreCase("CTGKM3403E")){
	    		debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "DB Connection is Available and last cycle was failure");
        	    createDBConnNotificationEvent(true);
	    		result = false;
	    	}
    	}
        catch(Exception ex) {
                debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Exception found while checking DB Connection");
                // If getConnection itself threw, conn is still null, so the exception is handled
                // like an unreachable database with the same transition check.
                if (conn == null){
		    		//db connection is null, create a failure event unless one was already sent
	                result = true;
		    		if(lastCycleDBConnEvent ==null || lastCycleDBConnEvent.getEventCode().equalsIgnoreCase("CTGKM3404I")){
                        createDBConnNotificationEvent(false);
		    		}
		    	}
               }finally{
    		SKLMAgentUtil.closeConnection(conn);
    	}
    	return result;
    }
    
    /**
     * false builds the failure event (CTGKM3403E) and true builds the restore event (CTGKM3404I).
     * Both carry the self node's host name, the self node as source and the current UTC time.
     */
    private void createDBConnNotificationEvent(boolean result){
    	String METHOD_NAME = "createDBConnNotificationEvent()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        NotificationEvent event = new NotificationEvent();
        if(!result){
        	debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Creating Ecent for DB Connection failure");
        	String eventData = resource.getFormattedString("CTGKM3403E", new Object[]{selfNode.getIpHostname()});
        	debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = " + eventData);
	        event.setEventData(eventData);
	        event.setEventCode("CTGKM3403E");
	        event.setEventSourceMMInstance(selfNode);
	        Date eventTime = TKLMUtil.formatDateToUTC(new Date());
	        event.setEventDateTime(eventTime.toString());
   	    }
       //create event for publishing db connection restored event
       else{
    	   debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Creating Ecent for DB Connection restore");
    	   String eventData = resource.getFormattedString("CTGKM3404I", new Object[]{selfNode.getIpHostname()});
           debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "eventData = " + eventData);
           event.setEventData(eventData);
           event.setEventCode("CTGKM3404I");
           event.setEventSourceMMInstance(selfNode);
           Date eventTime = TKLMUtil.formatDateToUTC(new Date());
           event.setEventDateTime(eventTime.toString());
       }
       // The cache is updated before publishing, and publishSingleEvent only traces its errors. A
       // publish that fails therefore still counts as sent, and the same transition is not
       // retried.
       populateCacheOfDEvents(event);
       publishSingleEvent(event);
       debug.exit("all", CLASS_NAME, METHOD_NAME);
    }
    
    private void populateCacheOfDEvents(NotificationEvent event){
    	String METHOD_NAME = "populateCacheOfDEvents()";
    	debug.entry("all", CLASS_NAME, METHOD_NAME);
    	lastCycleDBConnEvent =event;
    	debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "DBConnection Event cache is updated");
    	debug.exit("all", CLASS_NAME, METHOD_NAME);

    }
    
    @Override
    public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {
        
    }

    /**
     * A new pool and collector list are created on every cycle. Five threads match the five
     * collectors, so all of them can run at the same time. performService shuts the pool down on
     * every return path after this call.
     */
    private void populateExecutor() throws AgentException {
        executorService = Executors.newFixedThreadPool(5);
        eventDataCollectors = new ArrayList<INotificationEventsDataCollector>();
        eventDataCollectors.add(new PrimaryMasterEventsCheck());
        eventDataCollectors.add(new StandbyMasterEventsCheck());
        eventDataCollectors.add(new PrimaryStandbyDB2PDEventsCheck());
        eventDataCollectors.add(new NonHADRMastersEventsCheck());
        eventDataCollectors.add(new MasterReadOnlyEventsCheck());
    }
    
    @Override
    public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException { 

    	final String METHOD_NAME = "performService()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        String hostName = null;
        
        //Before creating executor, check DB Connection
    	boolean isDBConnEventPublished = checkForDBConnEvent();
    	// An unreachable database ends the cycle with 0, so the collectors do not run while the
    	// outage lasts.
    	if(isDBConnEventPublished) return 0;
        
        this.notificationEvents = new ArrayList<NotificationEvent>();
        populateExecutor();
        
        try {
            hostName = SKLMAgentUtil.getLocalHostName();
        } catch (UnknownHostException e) {
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to get local hostName", e);
            executorService.shutdown();
            // -4 means the local host name could not be resolved; the host name is used only in
            // the trace below.
            return -4;
        }

        if(selfInst == null ) {
            // The host name is written to the trace only when secret tags may be displayed;
            // otherwise it is masked.
            if (PropertyChecker.shouldDisplaySecretTags() ) {
                debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to load local multi master instance object for host " + hostName);
            } else {
                debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to load local multi master instance object for host ******" );
            }
            executorService.shutdown();
            return -3;
        }

        try {
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
                            "Invoking Datacollectors : number is :" + eventDataCollectors.size());
            // invokeAll blocks until every collector has finished or failed, so publishEvents sees
            // only completed futures. This requires each collector to be a Callable returning a
            // list of events.
            List<Future<List<NotificationEvent>>> notificationEvents = executorService.invokeAll(eventDataCollectors);
            this.publishEvents(notificationEvents);
        } catch(InterruptedException e) {
            // After an interruption, nothing is published for this cycle, and the method still
            // returns 0.
            debug.trace("all", CLASS_NAME, METHOD_NAME, "Error during invoking notificationEvents", e);
        }finally {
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

    @Override
    public long getInterval() {
        Config config = TKLMUtil.getConfig(true);
        String intervalStr = null;
        try {
            // A value that is present is returned as it is parsed; a non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            intervalStr = (String) config.get("notification.svc.interval");
            if(intervalStr != null ) {
                return Long.parseLong(intervalStr);
            }
        } catch (KLMException e) {
            debug.trace("AGENT", CLASS_NAME, "getInterval", "Error while reading the interval", e);
        }
        
        return interval;
    }
    
    /**
     * Traces every event from every future; a future that failed is traced and skipped, so the
     * other futures are still logged.
     */
    private void logNotifications(List<Future<List<NotificationEvent>>> notifications) {
        final String METHOD_NAME = "logNotifications()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        /*
         As of now , we are logging messages  
         No need to induce error if any of the events generate error 
        */
        for(Future<List<NotificationEvent>> future : notifications) {
            try {
                List<NotificationEvent> events = future.get();
                debug.trace("all", CLASS_NAME, METHOD_NAME, "events.size() = " + events.size());
                for(NotificationEvent event : events) {
                    debug.trace("all", CLASS_NAME, METHOD_NAME, "event : " + event);
                }
            } catch(Exception e) {
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Error during publishing notificationEvents", e);
            }
        }
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }
    
    
    private void publishEvents(List<Future<List<NotificationEvent>>> notifications) {
        final String METHOD_NAME = "publishEvents()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        INotificationEventFormatter formattor = NotificationFactory.getNotificationEventFormattor();
        INotificationEventChannel channel =null;
        List<NotificationEvent> allEvents = new ArrayList<NotificationEvent>();
        // A collector whose future threw is only traced; events from the other collectors are
        // still merged and published.
        for(Future<List<NotificationEvent>> future : notifications) {
            try {
                List<NotificationEvent> events = future.get();
                debug.trace("all", CLASS_NAME, METHOD_NAME, "events.size() = " + events.size());
                allEvents.addAll(events);
            } catch(Exception e) {
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Error in collating the events", e);
            }
        }
        try {
            // The channel is fetched only when at least one event was collected. All events go out
            // as one formatted object in a single publish, and any failure is only traced.
            if (allEvents.size() > 0 ){
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Channel created for Events Publishing");
                channel = NotificationFactory.getNotificationPublisherChannel();
            	Object eventsToPublish = formattor.convertEventInFormat(allEvents);

                channel.publishEventInChannel(eventsToPublish);
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Events Published successfully");
            }
        } catch(Exception e) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, "Error during publishing notificationEvents", e);
        }
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }
    
    //For Publishing a single event
    public void publishSingleEvent(NotificationEvent notificationEvent){
            final String METHOD_NAME = "publishSingleEvent()";
            debug.entry("all", CLASS_NAME, METHOD_NAME);
            INotificationEventFormatter formattor = NotificationFactory.getNotificationEventFormattor();
            INotificationEventChannel channel=null;
            // Wraps the single event in a list so that the same list-based formatter and channel
            // as the batch path can be reused; the size check is therefore always true.
            List<NotificationEvent> events = new ArrayList<NotificationEvent>();
            events.add(notificationEvent);
            try {
                if (events.size() > 0 ){
                    debug.trace("all", CLASS_NAME, METHOD_NAME, "Channel created for Events Publishing");
                    channel = NotificationFactory.getNotificationPublisherChannel();
                    Object eventsToPublish = formattor.convertEventInFormat(events);

                    channel.publishEventInChannel(eventsToPublish);
                    debug.trace("all", CLASS_NAME, METHOD_NAME, "Event Published successfully");
                }
            } catch(Exception e) {
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Error during publishing notificationEvents", e);
            }
            debug.exit("all", CLASS_NAME, METHOD_NAME);
        }

}
