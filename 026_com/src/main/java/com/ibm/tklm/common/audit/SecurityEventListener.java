/*
 * Checks security audit events for required fields, buffers them in three in-memory queues
 * (general, replication and agent) and passes them in batches to handler objects loaded by class
 * name. One shared instance comes from getInstance. init(Config), init(ReplicationConfig) and
 * init() each load and initialize one handler and set the batch size that all three queues share.
 * Each notify method validates an event, then writes it at once when the size is 0, or appends it
 * and flushes the whole queue first when the queue is full. The refresh methods can change a
 * handler class name; the swap itself happens at the next flush. shutdown drains the queues and
 * shuts the handlers down.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.LinkedList;
import java.util.List;

/**
 * SecurityEventListener listens for Security related events from a IEvent_Source, such as 
 * an authentication service, or an authorization service, or anyone that requires to 
 * record such security events. It then passes these events to a SecurityEventHandler.
 */
public class SecurityEventListener {

/**
 * The object returned by getInstance. shutdown sets it back to null, so the next getInstance
 * builds a new listener with empty queues and no handlers.
 */
private static SecurityEventListener listener;

/**
 * Writes batches from the general queue. It is set by init(Config) and can be replaced inside
 * recordEvents after a refresh changes the class. It must be set before the first flush of
 * eventQueue.
 */
private SecurityEventHandler handler;

/**
 * Writes batches from the replication queue. It is set by init(ReplicationConfig) and can be
 * replaced inside recordReplicationEvents after refresh(ReplicationConfig) names a different
 * class.
 */
private ReplicationEventHandler replicationhandler;

/**
 * Batch size shared by all three queues; 0 means every event is written as soon as it arrives.
 * Each init method overwrites it, so the last init called decides. refresh only changes it to a
 * positive value that differs from the current one.
 */
private int maxInMemoryEvents ;

/**
 * Used by notifyEvent only and guarded by its own monitor; replication and agent events have
 * their own queues. Each record method casts every element it drains to its own event type.
 */
private LinkedList eventQueue;

/**
 * Pending replication events, used as its own lock by notifyReplicationEvent and shutdown. Only
 * Replication_Event objects are added.
 */
private LinkedList replicationEventQueue;

/**
 * Pending agent events, used as its own lock by notifyAgentEvent and shutdown.
 */
private LinkedList agentEventQueue;

private static final String CLASS_NAME = "SecurityEventListener";

/**
 * Config key holding the handler class name. init and refresh read it for both Config and
 * ReplicationConfig.
 */
final static String     AUDIT_HANDLER_CLASS             = "Audit.handler.class";
/**
 * Config key for the batch size, read as a String and parsed as a decimal integer.
 */
final static String     AUDIT_MAX_EVENTS                = "Audit.eventQueue.max";
/**
 * Config kept by refresh(Config) when the class name changes. recordEvents uses it to initialize
 * the new handler and then sets it to null.
 */
private Config new_km_config;
/**
 * Config passed to init(Config). recordEvents uses it to initialize the fallback file handler when
 * a write fails and no swap is pending.
 */
private Config km_config;
/**
 * ReplicationConfig kept by refresh(ReplicationConfig) for the deferred replication handler swap.
 * recordReplicationEvents clears it after the attempt.
 */
private ReplicationConfig new_km_replicationconfig;
/**
 * Class name of the current general handler. refresh compares the configured name against it to
 * decide whether a swap is needed.
 */
private String handlerClass;
private String replicationhandlerClass;
/**
 * The four syslog keys below work together. When the isSyslog value equals "true" in any case and
 * both host and port are non-empty, the isSSL value selects the SSL or plain server handler class.
 */
private static final String AUDIT_IS_SYSLOG_ATTR = "Audit.isSyslog";
private static final String AUDIT_SYSLOG_SERVER_HOST_ATTR = "Audit.syslog.server.host";
private static final String AUDIT_SYSLOG_SERVER_PORT_ATTR = "Audit.syslog.server.port";
private static final String AUDIT_SYSLOG_IS_SSL_ATTR = "Audit.syslog.isSSL";
/**
 * Shared by recordEvents and recordAgentEvents. Whichever of them flushes
 * first after a refresh performs the swap and clears the flag for both.
 */
private boolean needUpdate;

/**
 * Set by refresh(ReplicationConfig) when the class name differs. recordReplicationEvents clears it
 * after trying the swap, whether or not the swap succeeded.
 */
private boolean needReplicationUpdate;


    private KMSDebug debug = KMSDebug.getDebug();
    
    /**
     * Looks up the message text printed and thrown when a handler cannot be loaded.
     */
    private PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

/**
 * Creates the listener on the first call. Later calls return the same object until shutdown clears
 * the field.
 */
public static SecurityEventListener getInstance() { 
		
		if(listener == null) {
			listener = new SecurityEventListener();

		}
		
	return(listener);	

	}

	/**
	 * Private, so instances come only from getInstance. It creates empty queues but no handlers;
	 * an init method must run before events are flushed.
	 */
	private SecurityEventListener() { 
	
		eventQueue = new LinkedList();
		replicationEventQueue = new LinkedList();
		agentEventQueue = new LinkedList();
	}

  /**
   * Validates the fields every event needs, then runs each type-specific check whose instanceof
   * test matches. The tests are independent, so an event matching several types must pass every
   * matching check. Any failed check throws KLMException before the event is queued.
   */
  public void notifyEvent(Security_Event event) throws KLMException {
	debug.entry("audit",CLASS_NAME,"notifyEvent");
    //check event's source, outcome and timestamp
    if (event.getEventSource() == null) {
    	throw new KLMException("Event source can not be null");
    }
    if (event.getOutcome() == null) {
    	throw new KLMException("Event outcome can not be null");
    }
    if (event.getTimestamp() == null) {
    	throw new KLMException("Event timestamp can not be null");
    }
    
    if (event instanceof Authz_Event ) { 
    	checkAuthzEvent ((Authz_Event)event);

    	} 

    
    if (event instanceof ConfigMgmt_Event ) { 
    	checkConfigEvent ((ConfigMgmt_Event)event);

    	} 
    

    if (event instanceof Authn_Event ) { 
    	checkAuthnEvent ((Authn_Event)event);

    	} 
    
    
    if (event instanceof AuditMgmt_Event ) { 
    	checkAuditMgmtEvent ((AuditMgmt_Event)event);

    	} 
    
    if (event instanceof DataSync_Event ) { 
    	checkDataSyncEvent ((DataSync_Event)event);

    	} 
    
    if (event instanceof ResourceMgmt_Event ) { 
    	checkResourceMgmtEvent ((ResourceMgmt_Event)event);

    	} 


    if (event instanceof AuthnTerminate_Event ) { 
    	checkAuthnTerminateEvent ((AuthnTerminate_Event)event);

    	} 


    if (event instanceof Runtime_Event ) { 
    	checkRuntimeEvent ((Runtime_Event)event);

    	} 
    
    // The size is read once, before the lock is taken. A concurrent refresh that changes
    // maxInMemoryEvents therefore affects only later calls.
    int max = maxInMemoryEvents ;
    synchronized(eventQueue) {     	 
	    // Example with a size of 3: the first three events are queued. The fourth call finds the
	    // queue full, flushes those three, then queues the fourth, which waits for a later flush
	    // or for shutdown.
	    if (max == 0) { 
	    	//record the event & return immediately 
	    	eventQueue.add(event);
	    	// recordEvents empties the list it is given, so with a size of 0 the queue is empty
	    	// again after each call.
	    	recordEvents (eventQueue);
	    } else if ( eventQueue.size() < max) {
				eventQueue.addLast (event);
			} else { 
				//record the events & add the latest to the max queue
				recordEvents (eventQueue);
				eventQueue.addLast (event);
			}
	    }
	} 
  

  /**
   * Same validate-then-queue flow as notifyEvent, using the replication queue, its lock and the
   * replication handler. Only two replication subtypes get extra field checks.
   */
  public void notifyReplicationEvent(Replication_Event event) throws KLMException {
	debug.entry("replicationaudit","EventListener","notifyReplicationEvent");
	//check event's source, outcome and timestamp
	if (event.getEventSource() == null) {
		debug.trace("replicationaudit","EventListener","notifyReplicationEvent","replication Event source is null");
		throw new KLMException("Event source can not be null");
	}
	if (event.getOutcome() == null) {
		debug.trace("replicationaudit","EventListener","notifyReplicationEvent","replication Event outcome is null");
		throw new KLMException("Event outcome can not be null");
	}
	if (event.getTimestamp() == null) {
		throw new KLMException("Event timestamp can not be null");
	}
	
	if (event instanceof ReplicationConfigMgmt_Event ) { 
	    checkreplicationConfigEvent ((ReplicationConfigMgmt_Event)event);
	    	}
	    
	   if (event instanceof Replication_ResourceMgmt_Event ) { 
		   checkReplicationResourceMgmtEvent ((Replication_ResourceMgmt_Event)event);

	    	} 

	    int max = maxInMemoryEvents ;
	    synchronized(replicationEventQueue) {     	 
		    if (max == 0) { 
		    	//record the event & return immediately 
		    	replicationEventQueue.add(event);
		    	recordReplicationEvents (replicationEventQueue);
		    } else if ( replicationEventQueue.size() < max) {
					replicationEventQueue.addLast (event);
				} else { 
					//record the events & add the latest to the max queue
					recordReplicationEvents (replicationEventQueue);
					replicationEventQueue.addLast (event);
				}
		    }
		} 
	
	/**
	 * Runtime events need an action and a resource; the first missing field throws.
	 */
	private void checkRuntimeEvent(Runtime_Event event) throws KLMException { 
		debug.entry("replicationaudit","EventListener","checkRuntimeEvent");	
			if (event.getAction()==null) { 
				throw new KLMException("Event action can not be null");
			}
			
			if (event.getResource()==null) { 
				throw new KLMException("Event resource information can not be null");
			}

			debug.exit("replicationaudit","EventListener","checkRuntimeEvent");	
			
	}


	/**
	 * Authentication-termination events need users, an authentication type and a termination
	 * reason, checked in that order.
	 */
	private void checkAuthnTerminateEvent(AuthnTerminate_Event event) throws KLMException { 
		debug.entry("replicationaudit","EventListener","checkAuthnTerminateEvent");	

			if (event.getUsers()==null) { 
				throw new KLMException("Event user information can not be null");
			}

			if (event.getAuthnType()==null) { 
				throw new KLMException("Event authentication type can not be null");
			}
			
			if (event.getTerminateReason()==null) { 
				throw new KLMException("Event terminate reason can not be null");
			}
			debug.exit("replicationaudit","EventListener","checkAuthnTerminateEvent");	
			
	}

	/**
	 * Resource management events need users, a resource and an action.
	 */
	private void checkResourceMgmtEvent(ResourceMgmt_Event event) throws KLMException { 
		debug.entry("replicationaudit","EventListener","checkResourceMgmtEvent");	

			if (event.getUsers()==null) { 
				throw new KLMException("Event user information can not be null");
			}

			if (event.getResource()==null) { 
				throw new KLMException("Event resource information can not be null");
			}

			if (event.getAction()==null) { 
				throw new KLMException("Event action can not be null");
			}
			debug.exit("replicationaudit","EventListener","checkResourceMgmtEvent");	
			
	}

	/**
	 * Replication resource events need users and an action; no resource is required, unlike the
	 * non-replication check.
	 */
	private void checkReplicationResourceMgmtEvent(Replication_ResourceMgmt_Event event) throws KLMException { 
		debug.entry("replicationaudit","EventListener","checkReplicationResourceMgmtEvent");	

			if (event.getUsers()==null) { 
				throw new KLMException("Event user information can not be null");
			}

			if (event.getAction()==null) { 
				throw new KLMException("Event action can not be null");
			}
			debug.exit("replicationaudit","EventListener","checkReplicationResourceMgmtEvent");	
			
	}
	
	
	/**
	 * Data synchronization events need an action and a resource.
	 */
	private void checkDataSyncEvent(DataSync_Event event) throws KLMException { 
		if (event.getAction()==null) { 
			throw new KLMException("Event action can not be null");
		}
		if (event.getResource()==null) { 
			throw new KLMException("Event action can not be null");
		}
	}
	
	/**
	 * Audit management events need an action, a type of change and users.
	 */
	private void checkAuditMgmtEvent(AuditMgmt_Event event) throws KLMException { 
		if (event.getAction()==null) { 
			throw new KLMException("Event action can not be null");
		}
		if (event.getType()==null) { 
			throw new KLMException("Event type of change can not be null");}

		if (event.getUsers()==null) { 
			throw new KLMException("Event user can not be null");}

	}
	
	/**
	 * Authentication events need an authentication type and user information.
	 */
	private void checkAuthnEvent(Authn_Event event) throws KLMException { 
		if (event.getAuthnType()==null) { 
			throw new KLMException("Event authentication type can not be null");}

		if (event.getUsers()==null) { 
			throw new KLMException("Event user information can not be null");}
	}
	
	/**
	 * Configuration events need an action, a type and users.
	 */
	private void checkConfigEvent(ConfigMgmt_Event event) throws KLMException { 
		if (event.getAction()==null) { 
			throw new KLMException("Event action can not be null");
		}
		if (event.getType()==null) { 
			throw new KLMException("Event action can not be null");
		}
		if (event.getUsers()==null) { 
			throw new KLMException("Event user can not be null");}
	}
	
	/**
	 * Replication configuration events need the same three fields as configuration events.
	 */
	private void checkreplicationConfigEvent(ReplicationConfigMgmt_Event event) throws KLMException { 
		if (event.getAction()==null) { 
			throw new KLMException("Event action can not be null");
		}
		if (event.getType()==null) { 
			throw new KLMException("Event action can not be null");
		}
		if (event.getUsers()==null) { 
			throw new KLMException("Event user can not be null");}
	}
	
	/**
	 * An access decision is required only when the outcome's result is true. A decision equal to
	 * exactly "denied" (case-sensitive) also requires a reason. This calls getOutcome without a
	 * null test, relying on notifyEvent having checked the outcome first.
	 */
	private void checkAuthzEvent(Authz_Event aevent) throws KLMException { 
		
		if(aevent.getOutcome().getResult()){
			if(aevent.getAccessDecision() == null){
				throw new KLMException("Access decision can not be null");
			}
		}
		
		if(aevent.getUsers() == null){
			throw new KLMException("User information can not be null");
		}
		
		if(aevent.getResource() == null){
			throw new KLMException("Resource information can not be null");
		}
		
		if(aevent.getCheckedPermissionTypes() == null){
			throw new KLMException("permission types being checked can not be null");
		}
		
		if("denied".equals(aevent.getAccessDecision())){
			if(aevent.getAccessDecisionReason() == null){
				throw new KLMException("Access decision reason can not be null");
			}
		}
	}
	
	
   /**
    * Null until init(Config) has run.
    */
   public SecurityEventHandler getEventHandler() { 

   	return(this.handler);
   	}

   /**
    * Null until init(ReplicationConfig) has run.
    */
   public ReplicationEventHandler getReplicationEventHandler() { 

	   	return(this.replicationhandler);
	   	}
   
	/**
	 * Removes events from the front of the list into an array, so the batch keeps arrival order
	 * and the list ends empty. It then applies any pending handler swap and writes the batch.
	 * Callers hold the eventQueue lock.
	 */
	void recordEvents (List events) throws KLMException { 
		debug.entry("audit",CLASS_NAME,"recordEvents");
			int count = 0 ;
		 // The array is sized before draining, so count ends equal to its length.
		 Security_Event[] sevents = new Security_Event[events.size()];
				//convert the list into an array
				while (events.size() != 0) {
					sevents[count++] = (Security_Event)events.remove(0);
					}
				// A pending swap from refresh(Config). If getInstance or init throws, the
				// exception is caught and the old handler stays. The flag is cleared either way,
				// so each refresh triggers at most one attempt.
				if (needUpdate) {
					debug.trace("audit", CLASS_NAME, "recordEvents",  "need to get new handler");
					SecurityEventHandler temp = null;
					try {
						temp = SecurityEventHandler.getInstance(handlerClass);
						
						// If we can't re-initialize log an error and carry on with the same config
						temp.init(new_km_config);

						if (temp != null) {
							handler = temp;
						}
					} catch (Exception ex) {
						debug.trace("audit", CLASS_NAME, "init",  "Continuing - defaulting to original");
						debug.trace("audit", CLASS_NAME, "init",  ex);
					}
					needUpdate = false;
				}
				
				// If handleEvents throws a KLMException whose message ID contains "CTGKM7004E",
				// the same batch is written through a newly created file handler. Any other
				// KLMException is only traced and the batch is not written again.
				try { 
					handler.handleEvents(sevents);
				} catch(KLMException e) {
					debug.trace("audit", CLASS_NAME, "init",  e);
					if(e.getMessageID().contains("CTGKM7004E")){
						debug.trace("audit", CLASS_NAME, "init",  e);
						debug.trace("audit", CLASS_NAME, "init",  "Conitinuing - using default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler");
						// This fallback handler is local and never stored in handler, so the next
						// batch still goes to the configured handler first.
						String hdrClass = "com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler";
						SecurityEventHandler hdr = SecurityEventHandler.getInstance(hdrClass);
						if (needUpdate) {
							hdr.init(new_km_config);
						}else {
							hdr.init(km_config);
						}
						hdr.handleEvents(sevents);
					}
				}
				// Cleared after every flush, so a later swap needs another refresh to supply a
				// config.
				new_km_config = null;
			
		}
	
	/**
	 * Drains and swaps like recordEvents, but has no fallback. A KLMException from handleEvents
	 * reaches the caller after the events have already left the queue.
	 */
	void recordReplicationEvents (List events) throws KLMException { 
			debug.entry("replicationaudit","SecurityEventListener","recordReplicationEvents");
			int count = 0 ;
		 Replication_Event[] sevents = new Replication_Event[events.size()];

				//convert the list into an array
				while (events.size() != 0) {
					sevents[count++] = (Replication_Event)events.remove(0);
					}
				// Tries a swap requested by refresh(ReplicationConfig). A failure keeps the old
				// handler, and the flag and pending config are cleared either way.
				if (needReplicationUpdate) {
					debug.trace("replicationaudit", "SecurityEventListener", "recordReplicationEvents",  "need to get new handler");
					ReplicationEventHandler temp = null;
					try {
						
						temp = ReplicationEventHandler.getInstance(replicationhandlerClass);
						
						debug.trace("replicationaudit", "SecurityEventListener", "recordReplicationEvents",  "initialise the new handler");
						// If we can't re-initialize log an error and carry on with the same config
						temp.init(new_km_replicationconfig);

						if (temp != null) {
							replicationhandler = temp;
						}
					} catch (Exception ex) {
						debug.trace("replicationaudit", "SecurityEventListener", "recordReplicationEvents",  "Continuing - defaulting to original");
						debug.trace("replicationaudit", "SecurityEventListener", "recordReplicationEvents",  ex);
					}
					new_km_replicationconfig = null;
					needReplicationUpdate = false;
				}
				replicationhandler.handleEvents(sevents);
			
			debug.exit("replicationaudit","SecurityEventListener","recordReplicationEvents");
		}

	/**
	 * Remaining queued events are flushed through their record methods. Both handler and
	 * replicationhandler are used unconditionally, so both init(Config) and
	 * init(ReplicationConfig) must have run; the agent handler is optional.
	 */
	public void shutdown() throws KLMException { 
		// Each queue is flushed under its own lock. The agent queue is flushed only when an agent
		// handler exists.
		debug.entry("audit",CLASS_NAME,"shutdown");
		synchronized(eventQueue) { 
			if (eventQueue.size() > 0) { 
				recordEvents(eventQueue);
				}
			}
		synchronized(replicationEventQueue) { 
			if (replicationEventQueue.size() > 0) { 
				recordReplicationEvents(replicationEventQueue);
				}
			}
		synchronized(agentEventQueue) { 
			if (agentEventQueue.size() > 0 && this.agenthandler != null) { 
				recordAgentEvents(agentEventQueue);
				}
			}

		handler.shutdown();
		replicationhandler.shutdown();
		if(this.agenthandler != null) {
			agenthandler.shutdown();
		}
		// The next getInstance creates a new listener. Callers still holding this object keep
		// references to handlers that are now shut down.
		listener = null;
	}
	/**
	 * Picks the general handler class in this order: the syslog server handler when enabled with a
	 * host and port, otherwise the Audit.handler.class value, otherwise the default file handler.
	 * It then loads and initializes that handler and reads the batch size.
	 */
	public void init(Config kmconfig) throws KLMException {
		debug.entry("audit",CLASS_NAME,"init");		
		
		this.km_config = kmconfig;
		// The values default to empty strings, so the equalsIgnoreCase tests below never see null.
		// The host is trimmed but the port is not.
		String syslogServerPort = "";
		Object syslogServerPortObj = kmconfig.get(AUDIT_SYSLOG_SERVER_PORT_ATTR);
		String syslogServerIP = "";
		Object syslogServerIPObj = kmconfig.get(AUDIT_SYSLOG_SERVER_HOST_ATTR);
		String isSyslog = "";
		Object isSyslogObj = kmconfig.get(AUDIT_IS_SYSLOG_ATTR);
		String isSSLSyslog = "";
		Object isSSLSyslogObj = kmconfig.get(AUDIT_SYSLOG_IS_SSL_ATTR);
		
		if (syslogServerPortObj != null && syslogServerPortObj.toString().length() > 0) syslogServerPort = syslogServerPortObj.toString();
		if (syslogServerIPObj != null && syslogServerIPObj.toString().length() > 0) syslogServerIP = syslogServerIPObj.toString().trim();
		if (isSyslogObj != null && isSyslogObj.toString().length() > 0) isSyslog = isSyslogObj.toString();
		if (isSSLSyslogObj != null && isSSLSyslogObj.toString().length() > 0) isSSLSyslog = isSSLSyslogObj.toString();
		
		// When syslog is enabled but host or port is empty, handlerClass keeps its previous value.
		// On a first call that value is null, so the default file handler is chosen below.
		if(isSyslog.equalsIgnoreCase("true")) {
			if( syslogServerIP != null && syslogServerIP.length() > 0 && syslogServerPort != null && syslogServerPort.length() > 0) {				
				if(isSSLSyslog.equalsIgnoreCase("true")) {
					this.handlerClass = "com.ibm.tklm.common.audit.server.SSLServerSecurityEventHandler";					
				}
				else {
					this.handlerClass = "com.ibm.tklm.common.audit.server.ServerSecurityEventHandler";
				}
			}
		}
		else {
			// A KLMException from the lookup is treated the same as an unset key.
			try { 
				this.handlerClass = (String)kmconfig.get(AUDIT_HANDLER_CLASS);
			} catch (KLMException ex) {
				this.handlerClass = null;
			}
		}
		
		// Names that are empty or only whitespace also fall back to the file handler.
		if (this.handlerClass == null || this.handlerClass.trim().length() == 0 ) { 
			debug.trace("audit", CLASS_NAME, "init",  "Conitinuing - using default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler");
			this.handlerClass = "com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler";					

		} 

		// If loading the chosen class throws, the file handler is loaded instead. If that second
		// load throws too, the exception leaves init.
		try { 
			handler = SecurityEventHandler.getInstance(this.handlerClass);
		} catch (Exception e) { 
			System.out.println(tpr.getString("CTGKS0004E"));
			debug.trace("audit", CLASS_NAME, "init",  tpr.getString("CTGKS0004E"));
			debug.trace("audit", CLASS_NAME, "init",  e);
			debug.trace("audit", CLASS_NAME, "init",  "Conitinuing - using default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler");
			this.handlerClass = "com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler";	
			handler = SecurityEventHandler.getInstance(this.handlerClass);
		}
		// A null from getInstance is fatal here: the message is printed, traced and thrown.
		if (handler == null) { 
			System.out.println(tpr.getString("CTGKS0004E"));
			debug.trace("audit", CLASS_NAME, "init",  tpr.getString("CTGKS0004E"));
			debug.exit("audit",CLASS_NAME,"init");
			throw new KLMException (tpr.getString("CTGKS0004E"));
		} 
		// If init fails with a message ID containing "CTGKM7004E", the file handler replaces the
		// chosen one and is initialized with the same config. Other KLMExceptions from
		// handler.init are not rethrown.
		try {
		handler.init(kmconfig);// catch error - if bad/missing options then continue but use default handler class. 
		} catch(KLMException e){
			
			if(e.getMessageID().contains("CTGKM7004E")){
				debug.trace("audit", CLASS_NAME, "init",  e);
				debug.trace("audit", CLASS_NAME, "init",  "Conitinuing - using default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler");
				this.handlerClass = "com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler";	
				handler = SecurityEventHandler.getInstance(this.handlerClass);
				handler.init(kmconfig);
			}
		}
		// A missing key or a failed lookup gives 0, meaning each event is written at once.
		// Example: a value of "50" makes each queue flush in batches of 50.
		String maxNumString = null;
		try { 
			maxNumString= (String) kmconfig.get(AUDIT_MAX_EVENTS);
		if (maxNumString == null) {
			maxNumString = "0";// default to write every time
			debug.trace("audit", CLASS_NAME, "init", AUDIT_MAX_EVENTS +" not found in config; default to 0");
			
			}
		} catch (KLMException ex) { 
			maxNumString = "0";
		}
		try { 
			// A non-numeric value such as "abc" throws NumberFormatException and the size becomes
			// 0.
			maxInMemoryEvents = new Integer(maxNumString);
		} catch (NumberFormatException ex) { 
			debug.trace("audit", CLASS_NAME, "init",  ex);
			debug.trace("audit", CLASS_NAME, "init",  "Continuing -"+ AUDIT_MAX_EVENTS +" defaulting to 0");
			maxInMemoryEvents  = 0;
		}
		debug.exit("audit",CLASS_NAME,"init");
	
	}



	/**
	 * Loads the replication handler, with no syslog choice; the replication audit file handler is
	 * the default. Unlike init(Config), only a null name falls back, so an empty string is passed
	 * to getInstance. A failure from replicationhandler.init propagates to the caller. It also
	 * overwrites the shared batch size.
	 */
	public void init(ReplicationConfig kmconfig) throws KLMException {
		debug.entry("audit",CLASS_NAME,"init ReplicationConfig");				
		try { 
			this.replicationhandlerClass = (String)kmconfig.get(AUDIT_HANDLER_CLASS);
		} catch (KLMException ex) { 
			this.replicationhandlerClass = null;
		}
		
		if (this.replicationhandlerClass == null  ) { 
			debug.trace("audit", CLASS_NAME, "init ReplicationConfig",  "audit handler class name set to default. ");
			this.replicationhandlerClass = "com.ibm.tklm.common.audit.file.ReplicationAuditEventHandler";					

		} 

		try { 
			replicationhandler = ReplicationEventHandler.getInstance(this.replicationhandlerClass);
		} catch (Exception e) { 
			System.out.println(tpr.getString("CTGKS0004E"));
			debug.trace("replicationaudit", "SecurityEventListener", "init",  tpr.getString("CTGKS0004E"));
			debug.trace("replicationaudit", "SecurityEventListener", "init",  e);
			debug.trace("replicationaudit", "SecurityEventListener", "init",  "Continuing - using default class com.ibm.tklm.common.audit.file.ReplicationAuditEventHandler");
			this.replicationhandlerClass = "com.ibm.tklm.common.audit.file.ReplicationAuditEventHandler";	
			replicationhandler = ReplicationEventHandler.getInstance(this.replicationhandlerClass);
		}
		if (replicationhandler == null) { 
			System.out.println(tpr.getString("CTGKS0004E"));
			debug.trace("replicationaudit", "SecurityEventListener", "init",  tpr.getString("CTGKS0004E"));
			throw new KLMException (tpr.getString("CTGKS0004E"));
		} 
		replicationhandler.init(kmconfig);
		
		String maxNumString = null;
		try { 
			maxNumString= (String) kmconfig.get(AUDIT_MAX_EVENTS);
		if (maxNumString == null) {
			maxNumString = "0";// default to write every time
			debug.trace("replicationaudit", "SecurityEventListener", "init", AUDIT_MAX_EVENTS +" not found in config; default to 0");
			
			}
		} catch (KLMException ex) { 
			maxNumString = "0";
		}
		try { 
			maxInMemoryEvents = new Integer(maxNumString);
		} catch (NumberFormatException ex) { 
			debug.trace("replicationaudit", "SecurityEventListener", "init",  ex);
			debug.trace("replicationaudit", "SecurityEventListener", "init",  "Continuing -"+ AUDIT_MAX_EVENTS +" defaulting to 0");
			maxInMemoryEvents  = 0;
		}
	}

	
	/**
	 * Re-reads the handler settings without throwing. A failed syslog lookup is traced and leaves
	 * the defaults, with isSyslog set to "false", so the file-handler branch runs.
	 */
	public void refresh(Config kmconfig) {
		debug.entry("audit",CLASS_NAME,"refresh");
		String handler_class = null;
		
		// with syslog enabled and a host and port set, route events to the (SSL) syslog server handler;
		// otherwise use the configured handler class
		String syslogServerPort = "";
		String syslogServerIP = "";
		String isSyslog= "false";
		String isSSLSyslog = "false";
		
		try {
			Object syslogServerPortObj = kmconfig.get(AUDIT_SYSLOG_SERVER_PORT_ATTR);			
			Object syslogServerIPObj = kmconfig.get(AUDIT_SYSLOG_SERVER_HOST_ATTR);			
			Object isSyslogObj = kmconfig.get(AUDIT_IS_SYSLOG_ATTR);			
			Object isSSLSyslogObj = kmconfig.get(AUDIT_SYSLOG_IS_SSL_ATTR);		
			
			if (syslogServerPortObj != null && syslogServerPortObj.toString().length() > 0) syslogServerPort = syslogServerPortObj.toString();
			if (syslogServerIPObj != null && syslogServerIPObj.toString().length() > 0) syslogServerIP = syslogServerIPObj.toString().trim();
			if (isSyslogObj != null && isSyslogObj.toString().length() > 0) isSyslog = isSyslogObj.toString();
			if (isSSLSyslogObj != null && isSSLSyslogObj.toString().length() > 0) isSSLSyslog = isSSLSyslogObj.toString();
			
			
        }catch(KLMException e){
        	debug.trace("audit", CLASS_NAME, "init",  e);
        }
		
		if(isSyslog.equalsIgnoreCase("true")){
		if(syslogServerIP != null && syslogServerIP.length() > 0 && syslogServerPort != null && syslogServerPort.length() > 0 ){			
			if(isSSLSyslog.equalsIgnoreCase("true")){
			this.handlerClass = "com.ibm.tklm.common.audit.server.SSLServerSecurityEventHandler";				
			}else{
			this.handlerClass = "com.ibm.tklm.common.audit.server.ServerSecurityEventHandler";
			}
		    }
		} else {//do normal file write
			try { 
				handler_class = (String)kmconfig.get(AUDIT_HANDLER_CLASS);
				
				// A non-null name that differs from handlerClass schedules a swap for the next
				// flush instead of swapping here. The same name, or no name, refreshes the current
				// handler in place. Example: current "A" and configured "B" makes handlerClass
				// "B", sets needUpdate and keeps new_km_config.
				if(handler_class != null && !(handler_class.equals(this.handlerClass))){ 
					debug.trace("audit", CLASS_NAME, "refresh", "change handler class to be: " + handler_class);
					this.handlerClass = handler_class;
					needUpdate = true;
					new_km_config = kmconfig;
				}else{
					handler.refresh (kmconfig); // call generic handler refresh
				}
			
			} catch (KLMException ex) {
//				 call default implementation refresh
				 handler.refresh (kmconfig); 
			}
		}
		//set default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler
		//when no handler class is set.
		if (this.handlerClass==null || this.handlerClass.trim().length()== 0) {
			debug.trace("audit", CLASS_NAME, "init",  "Conitinuing - using default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler");
			this.handlerClass = "com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler";
		}
	


		// The size changes only for a parseable positive value different from the current one. A
		// missing, zero or non-numeric value keeps the old size. Example: 0 with "20" becomes 20;
		// a later "0" leaves it at 20.
		String maxNumString = null;
		try { 
			maxNumString= (String) kmconfig.get(AUDIT_MAX_EVENTS);
		} catch (KLMException ex) { 
			debug.trace("audit", CLASS_NAME, "refresh", ex);
		}
		
		if (maxNumString!=null) {
			try { 
				int new_max = new Integer(maxNumString).intValue();
				debug.trace("audit", CLASS_NAME, "refresh", "new event queue max=" + new_max 
						+ ", current event queue max=" + maxInMemoryEvents);
				if ( (new_max > 0) && ((new_max != maxInMemoryEvents))) { 
					maxInMemoryEvents = new_max;
				}
				
			} catch (NumberFormatException ex) { 
				debug.trace("audit", CLASS_NAME, "refresh",  ex);
				//just keep the old max
				}
			}
		
		}
	
	
	/**
	 * Applies the same deferred-swap rule to the replication handler. A lookup failure makes the
	 * current replication handler refresh in place. The size update follows the same rule as
	 * refresh(Config) and changes the size shared by all queues.
	 */
	public void refresh(ReplicationConfig kmconfig) {
		debug.entry("replicationaudit","SecurityEventListener","refresh");		
		String replicationhandler_class = null;
		try { 
			replicationhandler_class = (String)kmconfig.get(AUDIT_HANDLER_CLASS);
			if(replicationhandler_class != null && !(replicationhandler_class.equals(this.replicationhandlerClass))){
				debug.trace("replicationaudit", "SecurityEventListener", "refresh", "change handler class to be: " + replicationhandler_class);
				this.replicationhandlerClass = replicationhandler_class;
				needReplicationUpdate = true;
				new_km_replicationconfig = kmconfig;
			}else{
				replicationhandler.refresh (kmconfig); // call generic handler refresh
			}
		
		} catch (KLMException ex) {
			 replicationhandler.refresh (kmconfig); 
		}

		String maxNumString = null;
		try { 
			maxNumString= (String) kmconfig.get(AUDIT_MAX_EVENTS);
		} catch (KLMException ex) { 
			debug.trace("replicationaudit", "SecurityEventListener", "refresh", ex);
			
		}
		
		if (maxNumString!=null) {
			try { 
				int new_max = new Integer(maxNumString).intValue();
				debug.trace("replicationaudit", "SecurityEventListener", "refresh", "new event queue max=" + new_max 
						+ ", current event queue max=" + maxInMemoryEvents);
				if ( (new_max > 0) && ((new_max != maxInMemoryEvents))) { 
					maxInMemoryEvents = new_max;
				}
				
			} catch (NumberFormatException ex) { 
				debug.trace("replicationaudit", "SecurityEventListener", "refresh", ex);
				//just keep the old max
				}
			}
			
		
		}
	// AGENT SECTION
private SecurityEventHandler agenthandler;
/**
 * Always set to the agent audit file handler class, so a swap in recordAgentEvents reloads the
 * same class with a new configuration.
 */
private String agenthandlerClass;

/**
 * Builds and initializes its own Config instead of taking one from the caller, then loads the
 * agent handler. The catch block retries the same class name, so a second failure leaves through
 * the exception. It also overwrites the shared batch size.
 */
public void init() throws KLMException { 
	Config kmconfig = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
	kmconfig.init();
	debug.entry("AGENT_AUDIT","SecurityEventListener","init");		
	this.agenthandlerClass = "com.ibm.tklm.common.audit.file.AgentAuditEventHandler";	
	try { 
		agenthandler = SecurityEventHandler.getInstance(this.agenthandlerClass);
	} catch (Exception e) { 
		System.out.println(tpr.getString("CTGKS0004E"));
		debug.trace("AGENT_AUDIT", "SecurityEventListener", "init",  tpr.getString("CTGKS0004E"));
		debug.trace("AGENT_AUDIT", "SecurityEventListener", "init",  e);
		debug.trace("AGENT_AUDIT", "SecurityEventListener", "init",  "Continuing - using default class com.ibm.tklm.common.audit.file.AgentAuditEventHandler");
		this.agenthandlerClass = "com.ibm.tklm.common.audit.file.AgentAuditEventHandler";	
		agenthandler = SecurityEventHandler.getInstance(this.agenthandlerClass);
	}
	if (agenthandler == null) { 
		System.out.println(tpr.getString("CTGKS0004E"));
		debug.trace("AGENT_AUDIT", "SecurityEventListener", "init",  tpr.getString("CTGKS0004E"));
		throw new KLMException (tpr.getString("CTGKS0004E"));
	} 
	agenthandler.init(kmconfig);
	
	String maxNumString = null;
	try { 
		maxNumString= (String) kmconfig.get(AUDIT_MAX_EVENTS);
	if (maxNumString == null) {
		maxNumString = "0";// default to write every time
		debug.trace("AGENT_AUDIT", "SecurityEventListener", "init", 
				AUDIT_MAX_EVENTS +" not found in config; default to 0");
		
		}
	} catch (KLMException ex) { 
		maxNumString = "0";
	}
	try { 
		maxInMemoryEvents = new Integer(maxNumString);
	} catch (NumberFormatException ex) { 
		debug.trace("AGENT_AUDIT", "SecurityEventListener", "init",  ex);
		debug.trace("AGENT_AUDIT", "SecurityEventListener", "init",  "Continuing -"+ AUDIT_MAX_EVENTS +" defaulting to 0");
		maxInMemoryEvents  = 0;
	}
}

  /**
   * Checks only the common fields, with no type-specific checks, then queues the event using the
   * same size rule as notifyEvent, with the agent queue and its lock.
   */
  public void notifyAgentEvent(Security_Event event) throws KLMException {
	debug.entry("AGENT_AUDIT","EventListener","notifyAgentEvent");
	//check event's source, outcome and timestamp
    if (event.getEventSource() == null) {
		debug.trace("AGENT_AUDIT","EventListener","notifyAgentEvent","multi-master Event source is null");
    	throw new KLMException("Event source can not be null");
    }
    if (event.getOutcome() == null) {
		debug.trace("AGENT_AUDIT","EventListener","notifyAgentEvent","multi-master Event outcome is null");
    	throw new KLMException("Event outcome can not be null");
    }
    if (event.getTimestamp() == null) {
    	throw new KLMException("Event timestamp can not be null");
    }
    
    // Nothing here checks agenthandler, so init() must have run before the first flush.
    int max = maxInMemoryEvents ;
    synchronized(agentEventQueue) {     	 
	    if (max == 0) { 
	    	//record the event & return immediately 
	    	agentEventQueue.add(event);
	    	recordAgentEvents(agentEventQueue);
	    } else if ( agentEventQueue.size() < max) {
				agentEventQueue.addLast (event);
			} else { 
				//record the events & add the latest to the max queue
				recordAgentEvents (agentEventQueue);
				agentEventQueue.addLast (event);
			}
	    }
	} 

	/**
	 * Drains like recordEvents. When a refresh has set needUpdate, it rebuilds the agent handler
	 * from a freshly initialized Config, not from the refreshed one. A KLMException from
	 * handleEvents reaches the caller after the events have left the queue.
	 */
	void recordAgentEvents(List events) throws KLMException { 
		debug.entry("AGENT_AUDIT","SecurityEventListener","recordAgentEvents");
			int count = 0 ;
		 Security_Event[] sevents = new Security_Event[events.size()];

				//convert the list into an array
				while (events.size() != 0) {
					sevents[count++] = (Security_Event)events.remove(0);
					}
				if (needUpdate) {
					debug.trace("AGENT_AUDIT", "SecurityEventListener", "recordAgentEvents",  "need to get new handler");
					SecurityEventHandler temp = null;
					try {
						
						temp = SecurityEventHandler.getInstance(this.agenthandlerClass);
						
						debug.trace("AGENT_AUDIT", "SecurityEventListener", "recordAgentEvents",  "initialise the new handler");
						// A new Config is built and initialized for each swap attempt. Any failure
						// from here through temp.init is caught, and the previous agent handler
						// stays.
						Config kmconfig = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
						kmconfig.init();
						// If we can't re-initialize log an error and carry on with the same config
						temp.init(kmconfig);

						if (temp != null) {
							agenthandler = temp;
						}
					} catch (Exception ex) {
						debug.trace("AGENT_AUDIT", "SecurityEventListener", "recordAgentEvents",  "Continuing - defaulting to original");
						debug.trace("AGENT_AUDIT", "SecurityEventListener", "recordAgentEvents",  ex);
					}
					new_km_config = null;
					needUpdate = false;
				}
                agenthandler.handleEvents(sevents);				
			debug.exit("AGENT_AUDIT", "SecurityEventListener", "recordAgentEvents");
	
		}	

}
