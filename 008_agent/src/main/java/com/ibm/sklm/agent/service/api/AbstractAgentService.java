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
 * This is the abstract class which holds the generic service properties which
 * need to be implemented.
 */

public abstract class AbstractAgentService implements IAgentService, SKLMAgentConstants 
{
    /** The CLASS_NAME of this class */
    protected final String CLASS_NAME = this.getClass().getName();
    /** The PLUGIN_NAME of this class */
    protected final String PLUGIN_NAME = "AGENT";

    /** The instance of the AgenLogger is created here */
    protected AgentLogger debug = AgentLogger.getInstance();
    
    /** Specify to command the multimaster setup state */
    private static final String MULTIMASTER_SETUP_STATE = "multimasterSetupState";

    public static PropertyResource resource;
    /**
     * The null initializer runs before the static block below because it comes first. If the block
     * were moved above this declaration, this line would reset the locale to null after the block
     * had set it.
     */
    private static Locale locale = null;

    static {
        // Any failure here ends class initialization for every subclass. That includes a missing
        // user.language or user.country property, since the Locale constructor throws on a null
        // argument.
        try {
            locale = getLocale();
            /*
             * PropertyResource constructor takes the Locale and the prefix of the
             * message resources.
             */
            resource = new PropertyResource(locale, "com.ibm.tklm.messages.");
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * This is the run method implementation, which skips the service while the
     * multimaster setup is in progress, obtains a database connection and
     * invokes the actual implementation of the service which is defined in its
     * child classes.
     * 
     * If an error is hit while performing the performService, which has to be
     * ignored it needs to be handled in the respective child classes.
     */
    @Override
    public void run() {
        String methodName = "run";

        int retVal = 0;
        String multimasterSetupState = null;
        Connection conn = null;
        AgentConfigHelper helper = null;
        KMTMultiMasterInstance mmSelfInst = null;

        // If any read here fails, the setup state is treated as null and the service still runs.
        // mmSelfInst stays null when the failure happens before it is assigned, so performService
        // may receive a null instance.
        try {
            final MMConfig mmConfig = TKLMUtil.getMMConfig(true);

            helper = AgentConfigHelper.getInstance();
            mmSelfInst = helper.getInstanceConfig(false).getSelf();

            multimasterSetupState = (String) mmConfig.get(MULTIMASTER_SETUP_STATE);

        } catch (final Exception e) {
            debug.trace("all", CLASS_NAME, "run() - Error while reading property '" + MULTIMASTER_SETUP_STATE + "' ", e);

            multimasterSetupState = null;
        }

        // The service runs only when the state is null (absent or unreadable), SUCCESSFUL or
        // FAILED, compared ignoring case. Any other value means setup is still in progress, and
        // this cycle is skipped.
        if (multimasterSetupState != null && !multimasterSetupState.equalsIgnoreCase("SUCCESSFUL") && !multimasterSetupState.equalsIgnoreCase("FAILED")) {
            debug.trace("all", CLASS_NAME, "run()", "multimaster setup is in progress, so avoid invoking the agent service.");
            return;
        }

        // The second call is tried only when the first one throws. If both fail, performService
        // still runs with a null connection, so implementations must cope with that.
        try {
            conn = SKLMAgentUtil.getConnection(10, true);
        } catch (final AgentException ae) {
            debug.trace("AGENT", CLASS_NAME, methodName, "Unable to get DB connection", ae);
            conn = null;
            try {
                conn = SKLMAgentUtil.getConnection(10, false);
            } catch (final AgentException e) {
                debug.trace("AGENT", CLASS_NAME, methodName, "Unable to get DB connection", e);
                conn = null;
            }
        }

        // An AgentException from performService is logged and ends this cycle, while any other
        // exception propagates out of run. The return code is only logged.
        try {
            // Get the retCode
            retVal = this.performService(conn, mmSelfInst);
            debug.trace("AGENT", CLASS_NAME, methodName, "done performService on " + this.getName() + ", return code " + retVal);
        } catch (final AgentException ae) {
            debug.trace("AGENT", CLASS_NAME, methodName, "Error while performService on " + this.getName(), ae);

            return;
        } finally {
            // The connection is closed whether performService succeeds or throws, so services must
            // not keep it beyond the call.
            if (conn != null) {
                SKLMAgentUtil.closeConnection(conn);
            }
        }
    }

    /**
     * This method gets the current system time in UTC specification in long
     * value.
     */
    protected long getPresentUTCTimeInLong() throws AgentException 
    {
        String methodName = "getPresentUTCTimeInLong()";

        debug.entry("AGENT", CLASS_NAME, methodName);

        long presentUTCTimeInLong = 0l;

        // The time zone does not affect the result, because getTime() gives milliseconds since the
        // epoch, which are the same in every zone.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        presentUTCTimeInLong = calendar.getTime().getTime();

        debug.trace("AGENT", CLASS_NAME, methodName, "presentUTCTimeInLong => " + presentUTCTimeInLong);
        debug.exit("AGENT", CLASS_NAME, methodName);

        return presentUTCTimeInLong;
    }

    /**
     * This method will return the locale built from the user language and
     * country system properties
     */
    public static Locale getLocale() {
        // The locale is computed once and cached, so later changes to the user.language or
        // user.country properties have no effect.
        if (locale == null) {
            locale = new Locale(System.getProperty("user.language"), System.getProperty("user.country"));
        }

        return locale;
    }
}
