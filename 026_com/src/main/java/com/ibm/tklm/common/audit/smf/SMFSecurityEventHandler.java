package com.ibm.tklm.common.audit.smf;

import com.ibm.tklm.common.audit.SecurityEventHandlerSpi;
import com.ibm.tklm.common.audit.Security_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The class is a security event handler that creates an SMF
 * audit record for the specified security event. 
 */
public class SMFSecurityEventHandler extends SecurityEventHandlerSpi {
	/*
	 * The start of the SMF audit record. This text will appear at the start of 
	 * all of the SMF audit records.
	 */
	private static final String TKLM_AUDIT_RECORD_STRING = "TKLM Audit Record: ";
	/*
	 * The FMID for the product.
	 */
	private static final String TKLM_FMID_ON_ZOS = "HCKL110";
	/*
	 * The audit component, with the platform suffix (-zOS).
	 */
	private static final String TKLM_COMPONENT_NAME = "TKLM" + "-zOS";
	
	private KMSDebug debug = KMSDebug.getInstance();
	
	/**
	 * The Rauditx class is looked up by name at run time, so this class has no compile-time
	 * dependency on it. init throws KLMException where that class cannot be found.
	 */
	private Class rauditxClass = null;
	private Object rauditxInstance = null;
	private Constructor rauditxConstructor = null;
	
	/*
	 * Methods on the Rauditx object.
	 */
	private static final String setComponentMethodName = "setComponent",
									setAuthenticationEventMethodName = "setAuthenticationEvent",
									setAuthorizationEventMethodName = "setAuthorizationEvent",
									setEventMethodName = "setEvent",
									setSubtypeMethodName = "setSubtype",
									setLogStringMethodName = "setLogString",
									addRelocateSectionMethodName = "addRelocateSection",
									setFmidMethodName = "setFmid",
									setAlwaysLogSuccessesMethodName = "setAlwaysLogSuccesses",
									setAlwaysLogFailuresMethodName = "setAlwaysLogFailures",
									setEventSuccessMethodName = "setEventSuccess",
									setEventFailureMethodName = "setEventFailure",
									issueMethodName = "issue";
	
	/**
	 * These are resolved once in init. handleEvents calls them reflectively and needs init to have
	 * completed first.
	 */
	private Method setComponentMethod = null,
					setAuthenticationEventMethod = null,
					setAuthorizationEventMethod = null,
					setEventMethod = null,
					setSubtypeMethod = null,
					setLogStringMethod = null,
					addRelocateSectionMethod = null,
					setFmidMethod = null,
					setAlwaysLogSuccessesMethod = null,
					setAlwaysLogFailuresMethod = null,
					setEventSuccessMethod = null,
					setEventFailureMethod = null,
					issueMethod = null;
	/**
	 * Default constructor.
	 */
	public SMFSecurityEventHandler() {
	}
	
	/**
	 * Initialize the object.
	 * 
	 * @param config The key management server's configuration.
	 * 
	 * @throws KLMException
	 * 		Thrown if there are any errors encountered while initializing the object.
	 */	
	public void init(Config config) throws KLMException {
		// Any failed lookup (class, constructor or method) is traced and rethrown with the
		// original exception as its cause. Fields resolved before the failure stay set and the
		// rest stay null.
		try {
			rauditxClass = Class.forName("com.ibm.jzos.Rauditx");
			rauditxConstructor = rauditxClass.getConstructor();
			/*
			 * Get method signatures.
			 */
			setComponentMethod = rauditxClass.getMethod(setComponentMethodName, String.class);
			
			setAuthenticationEventMethod = rauditxClass.getMethod(setAuthenticationEventMethodName);
			setAuthorizationEventMethod = rauditxClass.getMethod(setAuthorizationEventMethodName);
			
			setEventMethod = rauditxClass.getMethod(setEventMethodName, int.class);
			setSubtypeMethod = rauditxClass.getMethod(setSubtypeMethodName, int.class);
			
			setLogStringMethod = rauditxClass.getMethod(setLogStringMethodName, String.class);
			addRelocateSectionMethod = rauditxClass.getMethod(addRelocateSectionMethodName, int.class, String.class);
			
			setFmidMethod = rauditxClass.getMethod(setFmidMethodName, String.class);
			
			setAlwaysLogSuccessesMethod = rauditxClass.getMethod(setAlwaysLogSuccessesMethodName);
			setAlwaysLogFailuresMethod = rauditxClass.getMethod(setAlwaysLogFailuresMethodName);
			
			setEventSuccessMethod = rauditxClass.getMethod(setEventSuccessMethodName);
			setEventFailureMethod = rauditxClass.getMethod(setEventFailureMethodName);
			
			issueMethod = rauditxClass.getMethod(issueMethodName);
		} catch (Exception e) {
			debug.trace("audit", "SMFSecurityEventHandler", "init", e);
			throw (KLMException) new KLMException().initCause(e);
		}
	}
	
	/**
	 * Sends a single security event to SMF.
	 * @param event The security event to send.
	 */
	public void handleEvent(Security_Event event) {
		// The single event is wrapped in an array so every record is built by the same code path.
		Security_Event [] events = new Security_Event [] {
									event
		};
		
		handleEvents(events);
	}
	
	/**
	 * Method to handle a group of security audit events.
	 * @param events the security audit events to be recorded
	 */
	public void handleEvents(Security_Event[] events) {
		debug.trace("audit", "SMFSecurityEventHandler", "handleEvents", "Calling Rauditx to send security events to SMF on z/OS");
		
		// A failure on any event ends the loop. This includes a null entry or a call made before
		// init. Later events are not sent, and the error is only traced, never thrown to the
		// caller.
		try {
			String eventType = null, eventToString = null;
			int numEvents = events.length;
			for(int i = 0; i < numEvents; i++) {
				// A new Rauditx object is built for every event. The field holds only the most
				// recent one.
				rauditxInstance = rauditxConstructor.newInstance();
				
				setComponentMethod.invoke(rauditxInstance, SMFSecurityEventHandler.TKLM_COMPONENT_NAME);
				
				// Event types not matched below are sent with 1; the comparison ignores case. Only
				// the authentication and authorization types also call a category setter.
				int eventType_toSend = 1;
				
				eventType = events[i].getEventType();
				
				// A null event type throws here and ends the batch through the catch below.
				if (eventType.equalsIgnoreCase("SECURITY_AUTHN")) {
					/*
					 * Authentications only.
					 */
					eventType_toSend = 2;
					setAuthenticationEventMethod.invoke(rauditxInstance);
				} else if (eventType.equalsIgnoreCase("SECURITY_AUTHN_TERMINATE")) {
					/*
					 * Terminate of an authentication.
					 */
					eventType_toSend = 3;
					setAuthenticationEventMethod.invoke(rauditxInstance);
				} else if (eventType.equalsIgnoreCase("SECURITY_AUTNZ")) {
					/*
					 * Authorizations only.
					 */
					eventType_toSend = 4;
					setAuthorizationEventMethod.invoke(rauditxInstance);
				}  else if (eventType.equalsIgnoreCase("SECURITY_DATA_SYNC")) {
					/*
					 * Data sync.
					 */
					eventType_toSend = 5;
				} else if (eventType.equalsIgnoreCase("SECURITY_MGMT_AUDIT")) {
					/*
					 * Logging (audit) management.
					 */
					eventType_toSend = 6;
				} else if (eventType.equalsIgnoreCase("SECURITY_MGMT_CONFIG")) {
					/*
					 * Configuration management.
					 */
					eventType_toSend = 7;
				} else if (eventType.equalsIgnoreCase("SECURITY_MGMT_KEY")) {
					/*
					 * Key management.
					 */
					eventType_toSend = 8;
				} else if (eventType.equalsIgnoreCase("SECURITY_MGMT_RESOURCE")) {
					/*
					 * Resource management.
					 */
					eventType_toSend = 9;
				} else if (eventType.equalsIgnoreCase("SECURITY_RUNTIME")) {
					/*
					 * Runtime events.
					 */
					eventType_toSend = 10;
				}
				
				// This sends the code chosen above. The subtype set next is the same for every
				// event.
				setEventMethod.invoke(rauditxInstance, eventType_toSend);

				/*
				 * Fixed subtype for the log string.
				 */
				setSubtypeMethod.invoke(rauditxInstance, 6);
				
				/*
				 * Obtain the event string to log.
				 */
				eventToString = events[i].toString();
				/*
				 * Log string is saved as the start of the audit record.
				 */
				setLogStringMethod.invoke(rauditxInstance, SMFSecurityEventHandler.TKLM_AUDIT_RECORD_STRING);
				/*
				 * Add the audit event text as a relocate section.
				 */
				addRelocateSectionMethod.invoke(rauditxInstance, 150, eventToString);
				
				// These settings are identical on every record. Only the event code, category, log
				// text and outcome vary per event.
				setFmidMethod.invoke(rauditxInstance, SMFSecurityEventHandler.TKLM_FMID_ON_ZOS);
				setAlwaysLogSuccessesMethod.invoke(rauditxInstance);
				setAlwaysLogFailuresMethod.invoke(rauditxInstance);

				// true marks the record as a success and false as a failure. getOutcome() must not
				// return null.
				if (events[i].getOutcome().getResult()) {
					setEventSuccessMethod.invoke(rauditxInstance);
				} else {
					setEventFailureMethod.invoke(rauditxInstance);
				}
				
				/*
				 * Send it to SMF.
				 */
				issueMethod.invoke(rauditxInstance);	
			}
		} catch (Exception e) {
			debug.trace("audit", "SMFSecurityEventHandler", "handleEvents", e);
			return;
		}
		
		debug.trace("audit", "SMFSecurityEventHandler", "handleEvents", "done");
	}
		
	/**
	 * No configuration is read by this handler, so there is nothing to reapply.
	 */
	public void refresh(Config config) {
	}
	
	public void shutdown() {
		debug.entry("audit", "SMFSecurityEventHandler", "shutdown");
	}
	
	/**
	 * This is the type name reported for this handler.
	 */
	public String getType() {
		return "SMF";
	}
}
