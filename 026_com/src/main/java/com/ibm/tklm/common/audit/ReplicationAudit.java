/*
 * Process-wide replication audit switch whose state is kept in static fields behind a single
 * instance. It reads two configuration entries, the event types and the outcomes to audit, into
 * filter tables and starts the SecurityEventListener. Calls go getInstance, then init, then any
 * mix of refresh, isOn and record, then shutdown; record and isOn throw KLMException before init
 * or after shutdown. isOn answers whether a type and outcome pair passes the filters, while record
 * hands the event to the listener without consulting them. Both entries accept comma- or
 * semicolon-separated values and fall back to auditing everything when nothing valid is
 * configured.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReplicationAudit
{
    /**
     * Configuration key for the event types to audit; its value is parsed by initEventTypes.
     */
    public static final String AUDIT_EVENT_TYPES = "Audit.event.types";

    /**
     * Configuration key for the outcomes to audit; its value is parsed by initOutcomeTypes into
     * outcome_indicator.
     */
    public static final String AUDIT_EVENT_OUTCOME = "Audit.event.outcome";

    /**
     * Marker placed alone in event_types to let every type pass; it is not in validTypes, so
     * writing it in the configuration counts as an unknown token.
     */
    final static String all_type = "all";

    /**
     * Marker that blocks every type; only the exact, lower-case configuration value "none" selects
     * it.
     */
    final static String none_type = "none";

    private static KMSDebug debug = KMSDebug.getDebug();
    
    public static final String config_management_type = "configuration_management";

    public static final String replication_Event_Type = "replication";

    /**
     * Type names accepted from configuration. Tokens are lower-cased before lookup, so
     * configuration matching ignores case.
     */
    static Vector<String> validTypes = new Vector<String>(11);

    static
    {
        validTypes.add(config_management_type);
        validTypes.add(replication_Event_Type);
    }

    public static final String success_outcome = "success";

    public static final String failure_outcome = "failure";
    
    /**
     * inited and isClosed are static and gate every public operation; getInstance resets both when
     * it creates a new instance.
     */
    private static boolean inited = false;

    private static boolean isClosed = false;

    private static SecurityEventListener listener;

    /**
     * Current type filter: either a single marker (all or none) or the valid configured type
     * names. Access is guarded by synchronizing on the list.
     */
    private static ArrayList event_types = new ArrayList();

    /**
     * etypesSt and outcomeSt keep the raw strings last applied, so refresh can skip re-parsing
     * unchanged values.
     */
    private static String etypesSt = null;

    private static String outcomeSt = null;

    /**
     * Index 0 enables success outcomes and index 1 enables failure outcomes.
     */
    private static boolean[] outcome_indicator = new boolean[2];

    private static boolean[] needUpdate = new boolean[2];

    /**
     * Shared instance; shutdown clears it, so the next getInstance builds a fresh, uninitialized
     * one.
     */
    private static ReplicationAudit replicationaudit;

    /**
     * Creates the singleton lazily. Because it also clears inited and isClosed, init must be
     * called again after a shutdown.
     */
    public static synchronized ReplicationAudit getInstance()
    {
        debug.entry("replicationaudit","ReplicationAudit", "getInstance()");
        if (replicationaudit == null)
        {
        	replicationaudit = new ReplicationAudit();
        	replicationaudit.isClosed = false;
        	replicationaudit.inited = false;
        }
        debug.exit("replicationaudit","ReplicationAudit", "getInstance()");
        return replicationaudit;
        
    }
    
    private ReplicationAudit()
    {
    	
    }    
    
    /**
     * Does its work only on first use or after shutdown; a second init on a live instance leaves
     * the existing filters and listener untouched, even if kmconfig differs.
     */
    public synchronized void init(ReplicationConfig kmconfig) throws KLMException
    {
        debug.entry("replicationaudit","ReplicationAudit", "init the replication config file");
        
        if (!inited || isClosed )
        {
        	debug.trace("replicationaudit","ReplicationAudit", "init", "initialize audit");
            // initialize audit
            String etypes = null;
            try
            {
                etypes = (String) kmconfig.get(AUDIT_EVENT_TYPES);
            }
            catch (KLMException ex)
            {

                // A missing or unreadable entry becomes null, which initEventTypes treats as
                // auditing all types.
                debug.trace("replicationaudit","ReplicationAudit", "refresh","The audit event type didn't find in the config file, it will be set to default");  
            	etypes = null;
            }
            etypesSt = etypes;
            initEventTypes(etypes);

            String outcome_st = null;
            try
            {
                // Same fallback as for types: null makes initOutcomeTypes enable both outcomes.
                outcome_st = (String) kmconfig.get(AUDIT_EVENT_OUTCOME);
            }
            catch (KLMException ex)
            {
                // ignore
                outcome_st = null;
            }
            outcomeSt = outcome_st;
            initOutcomeTypes(outcome_st);

            // The listener gets the same configuration and is refreshed and shut down together
            // with this object.
            listener = SecurityEventListener.getInstance();
            listener.init(kmconfig);

            // If listener.init throws, these flags keep their old values, so the instance stays
            // unusable and init runs again on its next call.
            inited = true;
            isClosed = false;
        }

        debug.exit("replicationaudit","ReplicationAudit", "init()");
    }

    /**
     * Parses the outcome type string, and sets the appropriate outcome
     * indicators
     * 
     * @param outcomeSt
     */
    private void initOutcomeTypes(String outcomeSt)
    {
        debug.entry("replicationaudit","ReplicationAudit", "initOutcomeTypes");
        if (outcomeSt == null)
        {
            outcome_indicator[0] = true;
            outcome_indicator[1] = true;
        }
        else
        {
            String delim = ",";
            // If any semicolon appears, the whole string is split on semicolons only. For example,
            // "success;failure" enables both, while "success,failure;x" yields the tokens
            // "success,failure" and "x"; neither is valid, so both indicators fall back to true.
            if (outcomeSt.indexOf(";") >= 0)
            {
                delim = ";";
            }
            // clear previous settings so only the configured outcomes are audited
            outcome_indicator[0] = false;
            outcome_indicator[1] = false;
            boolean validValueFound = false;
            StringTokenizer st = new StringTokenizer(outcomeSt, delim);
            while (st.hasMoreElements())
            {
                String value = st.nextToken().trim();
                // Matching ignores case and surrounding spaces, so " Failure " alone enables only
                // failure auditing.
                if (value.equalsIgnoreCase(success_outcome))
                {
                    outcome_indicator[0] = true;
                    validValueFound = true;
                }
                else if (value.equalsIgnoreCase(failure_outcome))
                {
                    outcome_indicator[1] = true;
                    validValueFound = true;
                }
            }
            // Unknown tokens alone would leave nothing enabled, so both outcomes are re-enabled
            // rather than auditing none.
            if (!validValueFound)
            {
                // no valid values found, use all as default
                debug.trace("replicationaudit","ReplicationAudit", "initOutcomeTypes", "Invalid values for Audit event types: using defaults");
                outcome_indicator[0] = true;
                outcome_indicator[1] = true;

            }
        }
        debug.trace("replicationaudit","ReplicationAudit", "initOutcomeTypes",
                         "audit success?" + outcome_indicator[0] + " audit failure?" + outcome_indicator[1]);
        debug.exit("replicationaudit","ReplicationAudit", "initOutcomeTypes");

    }

    /**
     * Parses the types string, and sets the event type indicators
     * 
     * @param etypes,
     *            a comma or semicolon delimited string of event types. Defaults
     *            to all events if null or no valid type is found.
     */
    private void initEventTypes(String etypes)
    {
        debug.entry("replicationaudit","ReplicationAudit", "initEventTypes");
        synchronized (event_types)
        {
            event_types.clear();
        }
        if (etypes == null)
        {
            synchronized (event_types)
            {
                event_types.add(all_type);
            }
        }
        else if (etypes.equals(none_type))
        {
            synchronized (event_types)
            {
                event_types.add(none_type);
            }
        }
        else
        {
            // Only the exact string "none" took the branch above. "NONE" arrives here, is
            // lower-cased to "none", is not a valid type and so falls back to all.
            etypes = etypes.toLowerCase();
            String delim = ",";
            if (etypes.indexOf(";") >= 0)
            {
                delim = ";";
            }
            StringTokenizer st = new StringTokenizer(etypes, delim);

            synchronized (event_types)
            {

                event_types = new ArrayList();
                while (st.hasMoreElements())
                {
                    String tok = st.nextToken().trim();
                    // For example, "Replication, bogus" lower-cases and splits into "replication"
                    // and "bogus"; only "replication" is kept.
                    if (validTypes.contains(tok))
                    {
                        event_types.add(tok);
                    }
                }
                // When every token is unknown, the filter becomes the single all marker.
                if (event_types.isEmpty())
                {
                    debug.trace("replicationaudit","ReplicationAudit", "initEventTypes", "No valid event type found, defaulting to all");
                    event_types.add(all_type);
                }
            }
        }
        // Builds a comma-terminated list such as "replication," only when tracing is on for this
        // component.
        if (debug.isOn("replicationaudit"))
        {
            if (event_types != null)
            {
                Iterator it = event_types.iterator();
                String temp = "";
                while (it.hasNext())
                {
                    String tmp = (String) it.next();
                    temp += (tmp + ",");
                }
                debug.trace("replicationaudit","ReplicationAudit", "initEventTypes", "event types to be audited=" + temp);
            }
        }
        debug.exit("replicationaudit","ReplicationAudit", "initEventTypes");
    }

    /**
     * Re-reads both entries on a live instance. A value that is null, or equal to the stored
     * string ignoring case, is skipped, so removing an entry keeps the previous filter instead of
     * restoring defaults. Read errors are traced and swallowed.
     */
    public void refresh(ReplicationConfig kmconfig)
    {
        debug.entry("replicationaudit","ReplicationAudit", "refresh");
        if(!isClosed)
        	debug.trace("replicationaudit","ReplicationAudit", "refresh","The" +  this + " :is not Closed");
        else
        	debug.trace("replicationaudit","ReplicationAudit", "refresh","The" +  this + " :isClosed");
        if(inited)
        	debug.trace("replicationaudit","ReplicationAudit", "refresh","The" +  this + " :this.inited");
        else
        	debug.trace("replicationaudit","ReplicationAudit", "refresh","The" +  this + " :thisis not.inited");
                	
        // Before init or after shutdown nothing happens, not even the listener refresh.
        if (!isClosed && inited)
        {
            String etypes = null;
            try
            {
                etypes = (String) kmconfig.get(AUDIT_EVENT_TYPES);
                // new string not equals the old string, need to refresh

                if (etypes != null && !etypes.equalsIgnoreCase(etypesSt))
                {
                	debug.trace("replicationaudit","ReplicationAudit", "refresh", "refresh event types, new types are " + etypes);
                    // Stored before parsing, so the next refresh compares against this value.
                    etypesSt = etypes;
                    initEventTypes(etypes);
                }
            }
            catch (KLMException ex)
            {
                debug.trace("replicationaudit","ReplicationAudit", "refresh", "Error refreshing the event types: " + etypes);
            }

            String outcome_st = null;
            try
            {
                outcome_st = (String) kmconfig.get(AUDIT_EVENT_OUTCOME);
                // new string not equals the old string, need to refresh

                if (outcome_st != null && !outcome_st.equalsIgnoreCase(outcomeSt))
                {
                	debug.trace("replicationaudit","ReplicationAudit", "refresh", "refresh outcome types, new outcome types are " + outcome_st);
                	outcomeSt = outcome_st;
                    initOutcomeTypes(outcome_st);

                }
            }
            catch (KLMException ex)
            {
            	debug.trace("replicationaudit","ReplicationAudit", "refresh", "Error refreshing the outcome types: " + outcome_st);

            }

            // The listener is refreshed on every call, whether or not either filter changed.
            listener.refresh(kmconfig);
        }
        debug.exit("replicationaudit","ReplicationAudit", "refresh");
    }

    /**
     * Shuts the listener down only while open. The instance reference is cleared on every call, so
     * a later getInstance returns a new object that needs init.
     */
    public void shutdown() throws KLMException
    {
        debug.entry("replication","ReplicationAudit", "shutdown");
        
        if (!isClosed)
        {
            debug.trace("replicationaudit","ReplicationAudit", "shutdown", "shut down audit");

            if (listener != null)
            {
                listener.shutdown();
            }
           
            listener = null;
            isClosed = true;

        }
        replicationaudit = null;

        debug.exit("replication","ReplicationAudit", "shutdown");
    }

    /**
     * Forwards the event to the listener without applying the type and outcome filters; that check
     * is left to isOn.
     */
    public void record(Replication_Event event) throws KLMException
    {
        debug.entry("replicationaudit","ReplicationAudit", "Record the replication Events");

        if (!isClosed && inited)
        {
        	listener.notifyReplicationEvent(event);
			debug.exit("replicationaudit", "ReplicationAudit", "Record the replication Events");
        }
        else
        {
        	debug.trace("replicationaudit", "ReplicationAudit", "record", "Cannot do record, Audit object state is incorrect.");
			// Thrown before init and after shutdown.
			throw new KLMException("Cannot do record, Audit object state is incorrect.");
        }
    }


    /**
     * The state check comes first, so a closed instance throws "Audit is closed" even when the
     * arguments are null.
     */
    public boolean isOn(String event_type, String outcome) throws KLMException
    {
        debug.entry("replicationaudit","ReplicationAudit", "isOn");

        if (isClosed || !inited)
        {
        	debug.exit("replicationaudit","ReplicationAudit", "isOn");
            throw new KLMException("Audit is closed");
        }
        else if (event_type == null || outcome == null)
        {
            throw new KLMException("Type and outcome must be specify");
        }
        else
        {
            return checkTypeAndOutcome(event_type, outcome);
        }

    }

    /**
     * Validates the event type and outcome, and returns true if both are set to
     * true;
     * 
     * @param event_type
     *            , the type of the event
     * @param outcome
     *            , success or failure
     * @return true, if both values of the event type indicator and outcome
     *         indicator are true
     */
    private boolean checkTypeAndOutcome(String event_type, String outcome) throws KLMException
    {
        debug.entry("replicationaudit","ReplicationAudit", "checkTypeAndOutcome");
        boolean isTypeOn = false;

        synchronized (event_types)
        {

            // A single-entry list may be a marker: all passes every type, none blocks every type,
            // and otherwise the entry is an ordinary type name. Longer lists hold only configured
            // names and are checked by membership, case-sensitively, so "Replication" does not
            // match "replication".
            if (event_types.size() == 1)
            {
                if (event_types.contains("all"))
                {
                    isTypeOn = true;
                }
                else if (event_types.contains("none"))
                {
                    isTypeOn = false;
                }
                else if (event_types.contains(event_type))
                {
                    isTypeOn = true;
                }
            }
            else if (event_types.contains(event_type))
            {
                isTypeOn = true;
            }
        }

        // Outcome names are compared case-sensitively, and anything other than success or failure
        // yields false. With types [replication] and indicators {true, false},
        // ("replication","success") gives true and ("replication","failure") gives false.
        if (outcome.equals(success_outcome))
        {
            debug.exit("replicationaudit","ReplicationAudit", "checkTypeAndOutcome");
            return (outcome_indicator[0] && isTypeOn);
        }
        else if (outcome.equals(failure_outcome))
        {
            debug.exit("replicationaudit","ReplicationAudit", "checkTypeAndOutcome");
            return (outcome_indicator[1] && isTypeOn);
        }
        debug.exit("replicationaudit","ReplicationAudit", "checkTypeAndOutcome");
        return false;
    }
}
