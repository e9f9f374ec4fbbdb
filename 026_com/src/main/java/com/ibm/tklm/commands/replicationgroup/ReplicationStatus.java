/*
 * Reports the state of the replication task as a text result. doCmdExecute first calls
 * checkReplicationTaskStatus, which reads a five-element status list from the inherited client.
 * That method writes either a running report into the shared writer, giving role, last completed
 * and next scheduled replication, or a single stopped message. Only afterwards is the config file
 * checked; if it is missing or invalid, a no-config message is appended after the status lines, so
 * both can appear together. A KLMException adds the status-failed message and the exception text
 * after whatever was already written.
 */
package com.ibm.tklm.commands.replicationgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

@DelModRestricted
@RestrictAdministration(getRestriction = RestrictAdministration.SpecificRestriction.REPLICATION)
public class ReplicationStatus extends AbstractReplicationCommand{

    /**
     * Message keys resolved through the resource bundle; the status helper picks among these to
     * build each report line.
     */
    private static final String REPLICATION_TASK_UP            = "CTGKM2215I";
    private static final String REPLICATION_TASK_DOWN          = "CTGKM2216I";
    private static final String REPLICATION_NEXT_SCHEDULED     = "CTGKM2217I";
    private static final String REPLICATION_LAST_COMPLETE      = "CTGKM2218I"; 
    private static final String REPLICATION_STATUS_FAILED      = "CTGKM2219I";
    private static final String REPLICATION_LAST_NONE          = "CTGKM2220I";
    private static final String REPLICATION_NEXT_NONE          = "CTGKM2221I";
    private static final String REPLICATION_NO_CONFIG          = "CTGKM2222E";
    private static final String REPLICATION_SCHEDULED_REACHED  = "CTGKM2238I";
    
    /**
     * Shared by doCmdExecute and checkReplicationTaskStatus; each holds only the latest formatted
     * line.
     */
    String hdr = null;
    private static String className = "com.ibm.tklm.commands.replicationgroup.ReplicationStatus";

    /**
     * Initial capacity only; the buffer grows and collects output from both methods until the
     * result is set.
     */
    CharArrayWriter chWtr = new CharArrayWriter(REPLICATION_TASK_UP.length());
    PrintWriter wtr = new PrintWriter(chWtr);
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    
    public ReplicationStatus(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public ReplicationStatus(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("replication", CLASS_NAME, "doCmdExecute");
        // The catch block reports exceptions with this key.
        String errmsgId = REPLICATION_STATUS_FAILED;
        try {
            // Status is written before the config check, so status lines appear even when the
            // config turns out to be missing or invalid.
            checkReplicationTaskStatus();
            ReplicationConfigValidator rcv = new ReplicationConfigValidator();
            // Short-circuit: values are validated only when the file exists; either failure
            // appends the no-config message.
            if (!ReplicationConfigValidator.existsConfigFile() || !rcv.validateConfigFileValues()) {
                // No config file found or invalid configuration.
                try {
                    wtr.println();
                    hdr = resource.getFormattedString(REPLICATION_NO_CONFIG, null);
                    wtr.println(hdr);
                    wtr.println();
                } catch (java.util.MissingResourceException mre) {
                    debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_NO_CONFIG);
                }
            }
            // Closing flushes the writer so toString returns every line written by both methods.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            // Unlike the normal path, this catch prints no leading blank line, so the failure
            // message follows directly after any earlier output.
            debug.trace("replication", CLASS_NAME, "doCmdExecute", e); 
            try {
                hdr = resource.getFormattedString(errmsgId, null);
                String errMsg = "\n" + e.getLocalizedMessage();
                // Appends the exception text on a new line below the failure message.
                hdr += errMsg ;
                wtr.println(hdr);
                wtr.println();
                wtr.close();
            } catch(java.util.MissingResourceException mre) {        
                // If the key is missing, the writer is left open and the result holds only the
                // output written before the exception.
                debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: "+errmsgId);
            }
            result.setResult(chWtr.toString());
            debug.exit("replication", CLASS_NAME, "doCmdExecute");
        }
    }

    /**
     * Reads the status list by position: 0 is the started flag, 1 the master flag, 2 the last
     * successful replication text or null, 3 the next replication text, a marker or null, and 4 a
     * listener flag. A KLMException from the client propagates before anything is written, so the
     * report then holds only the failure message.
     */
    private void checkReplicationTaskStatus() throws KLMException {
        ArrayList replicationStatusArray = client.statusReplication();
        Boolean isReplicationTaskStarted = (Boolean) replicationStatusArray.get(0);
        Boolean isMasterRole = (Boolean) replicationStatusArray.get(1);
        String lastSuccessfulReplication = (String) replicationStatusArray.get(2);
        String nextReplication = (String) replicationStatusArray.get(3);
        Boolean isListenerRunning = (Boolean) replicationStatusArray.get(4);
        String replicationRole = "NOT SET";
        // A true master flag gives MASTER and false gives CLONE; the role text is appended,
        // untranslated, after the localized message.
        if (isMasterRole) {
            replicationRole = "MASTER";
        }
        if (!isMasterRole) {
            replicationRole = "CLONE";
        }
        // When started, three blocks each begin with a blank line: role, last completion, then
        // next run, followed by one trailing blank line.
        if (isReplicationTaskStarted) {
            try {
                wtr.println();
                hdr = resource.getFormattedString(REPLICATION_TASK_UP, null) + " Role set to: " + replicationRole;
                wtr.println(hdr);
            } catch (java.util.MissingResourceException mre) {
                debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_TASK_UP + " Role set to: " + replicationRole);
            }
            try {
                wtr.println();
                // Null means no completed replication and selects the none message; otherwise the
                // completion message is followed by a space and the returned text.
                if(lastSuccessfulReplication == null) {
                    hdr = resource.getFormattedString(REPLICATION_LAST_NONE, null);
                } else {
                    hdr = resource.getFormattedString(REPLICATION_LAST_COMPLETE, null) + " " + lastSuccessfulReplication;
                }
                wtr.println(hdr);
            } catch (java.util.MissingResourceException mre) {
                debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_LAST_COMPLETE + " " + lastSuccessfulReplication);
            }
            try {
                wtr.println();
                if(nextReplication == null) {
                    hdr = resource.getFormattedString(REPLICATION_NEXT_NONE, null);
                } else if(nextReplication.equalsIgnoreCase("scheduledtimereached")) {
                    hdr = resource.getFormattedString(REPLICATION_SCHEDULED_REACHED, null);
                } else {
                    hdr = resource.getFormattedString(REPLICATION_NEXT_SCHEDULED, null) + " " + nextReplication;
                }
                wtr.println(hdr);
                wtr.println();
            } catch(java.util.MissingResourceException mre) {
                debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_NEXT_SCHEDULED + " " + nextReplication);
            }
        } else {
            // Stopped task: only one message is printed, with no role or times.
            try {
                wtr.println();
                hdr = resource.getFormattedString(REPLICATION_TASK_DOWN, null);
                wtr.println(hdr);
                wtr.println();
            } catch (java.util.MissingResourceException mre) {
                debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_TASK_DOWN);
            }
        }
    }
        

}
