package com.ibm.tklm.common.util;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Authn_Event;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.exception.KLMException;

/**
 * Shared audit helpers. Both writers do nothing while the static audit field is null, and they
 * never throw, so callers can invoke them from error paths.
 */
public class BaseTKLMUtil
{

    protected static String LOGS_BASE_DIR;
    protected static Audit audit = null;

    public BaseTKLMUtil()
    {
        super();
    }

    public static String getLOGS_BASE_DIR()
    {
        return LOGS_BASE_DIR;
    }


    /**
     * Method to audit or log runtime failure event.
     *
     * @param obj The object present at the source of the event.
     * @param reason The reason for runtime failure.
     * @param ex An exception.
     */

	public static void writeAuditRuntimeFailEvent (Object obj,
                String reason, Exception ex) {
        // check for null audit
        if (audit == null)
            return;

        try {

            // Only the runtime writer maps a null reason to an empty string; the authentication
            // writer passes null through.
            if (reason == null)
                reason = "";

            if (audit.isOn("runtime", "failure")) {
                // Recorded as a failed "stop" event.
                Runtime_Event re = new Runtime_Event (obj, "stop", reason, false);

                // log exception error message
                String msg = (ex != null) ? ex.getMessage(): null;
                // The exception message is attached only when there is one, so the audit message
                // stays unset otherwise.
                if (msg != null)
                    re.setAuditMsg(msg);
                audit.record(re);
            }
        } catch (KLMException e) {}
    }

    /**
     * Method to audit authentication failure event.
     *
     * @param obj The object present at the source of the event.
     * @param reason The reason for authentication failure.
     * @param ex An exception.
     */
    public static void writeAuditAuthnFailEvent (Object obj,
            String reason, Exception ex) {

        // check for null audit
        if (audit == null)
            return;

        try {
            // log authentication failure event
            if (audit.isOn("authentication", "failure")) {

                // The event type is always "SSL" and is marked unsuccessful.
                Authn_Event event = new Authn_Event( obj, "SSL", reason, false );

                // log exception error message
                String msg = (ex != null) ? ex.getMessage(): null;
                if (msg != null)
                    event.setAuditMsg(msg);

                 // put the event on the queue for auditing
                audit.record (event);
            }

        // ignore errors when writing audit messages
        } catch (KLMException e) {}
    }

}
