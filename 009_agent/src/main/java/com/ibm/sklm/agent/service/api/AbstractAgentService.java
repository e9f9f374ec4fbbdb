/*
 * Provides the shared body of run() for agent services. Each run reads the multi-master setup
 * state and returns early while a setup is still in progress. Otherwise it opens a database
 * connection, passes it with the local instance record to the subclass's performService, and
 * closes it afterwards. A static initializer builds the message resource from the JVM's language
 * and country, which getLocale caches in the static locale field.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 * Abstract Class for all agent services
 *
 */
public abstract class AbstractAgentService implements IAgentService,SKLMAgentConstants{

	/**
	 * Resolved from the runtime class, so traces name the concrete subclass rather than this
	 * abstract type.
	 */
	protected final String CLASS_NAME = this.getClass().getName();
	protected final String PLUGIN_NAME = "AGENT";
    protected AgentLogger debug = AgentLogger.getInstance();
    private static final String MULTIMASTER_SETUP_STATE = "multimasterSetupState";
    public static PropertyResource resource ;
    private static Locale locale ;
	
    
    static {
		try{
			locale = getLocale();
			resource = new PropertyResource(locale, "com.ibm.tklm.messages.");
		} catch (Exception exc) {
			// A failure here stops the class from loading, so no agent service can be created
			// without the message resource.
			throw new RuntimeException(exc);
		}
    }
	
	
	public void run() {
		String methodName = "run";
		int retVal = 0;
		String multimasterSetupState = null;
		Connection conn = null;
		AgentConfigHelper helper = null;
		KMTMultiMasterInstance mmSelfInst = null;
		
		// skip the service while a multi master setup is in progress
		try {
			MMConfig mmConfig = TKLMUtil.getMMConfig(true);
			helper = AgentConfigHelper.getInstance();
			mmSelfInst = helper.getInstanceConfig(false).getSelf();
			multimasterSetupState = (String) mmConfig.get(MULTIMASTER_SETUP_STATE);
			
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, "run() - Error while reading property 'multimasterSetupState' ", e);
			// A failed read counts as no setup state, so the service still runs, and mmSelfInst
			// may still be null when it reaches performService.
			multimasterSetupState = null;
		}

	    // The service runs only when the state is absent or is SUCCESSFUL or FAILED in any letter
	    // case; for example, a value of "INPROGRESS" returns here.
	    if(multimasterSetupState != null && !multimasterSetupState.equalsIgnoreCase("SUCCESSFUL") && !multimasterSetupState.equalsIgnoreCase("FAILED")) {
			debug.trace("all", CLASS_NAME, "run()", "multimaster setup is in progress, so avoid invoking the agent service.");
			return;
		}
		
		try {
			conn = SKLMAgentUtil.getConnection();
		} catch (AgentException ae) {
			debug.trace("AGENT", CLASS_NAME, methodName, "Unable to get DB connection", ae);
			// performService is still called with a null connection, so implementations must
			// handle that case.
			conn = null;
		}
		try {
				
			retVal = performService(conn, mmSelfInst);
			debug.trace("AGENT", CLASS_NAME, methodName, "done performService " + "on " + getName() + ", return code " + retVal);
		} catch (AgentException ae) {
			// Only AgentException is caught here; any other exception leaves run() after the
			// finally block has closed the connection.
			debug.trace("AGENT", CLASS_NAME, methodName, "Error while performService on " + getName(), ae);
		} finally {
			if (conn != null) {
				SKLMAgentUtil.closeConnection(conn);
			}
		}
	}
	
	protected long getPresentUTCTimeInLong() throws AgentException{
		String methodName = "getPresentUTCTimeInLong()" ;
        debug.entry(PLUGIN_NAME, this.CLASS_NAME, methodName);
     	long presentUTCTimeInLong = 0;
     	// The UTC zone does not change the result, because Date.getTime() is epoch milliseconds in
     	// any zone.
     	Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
     	presentUTCTimeInLong = calendar.getTime().getTime();
     	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "presentUTCTimeInLong => " + presentUTCTimeInLong );
     	debug.exit(PLUGIN_NAME, this.CLASS_NAME, methodName);
        return presentUTCTimeInLong;
     }
	
	/**
	 * Builds the locale once from user.language and user.country and caches it; if either property
	 * is missing, the Locale constructor throws a NullPointerException, which the static block
	 * turns into a RuntimeException.
	 */
	public static Locale getLocale() {
		// uses the system locale
		
		if (locale == null)
			locale = new Locale(System.getProperty("user.language"),
					System.getProperty("user.country"));

		return locale;
	}

}
