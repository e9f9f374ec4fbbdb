/*
 * Stops the replication task once the caller confirms, and reports the outcome as a text result.
 * doCmdExecute calls stopReplicationTask, which reads the "confirm" parameter, calls the inherited
 * client's stop only when it is true, and writes a message for the returned code. The config file
 * check runs afterward and may append a no-config message. Output collects in an in-memory writer
 * whose text becomes the command result; a KLMException appends the stop-failed message with the
 * exception's localized text.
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

@DelModRestricted
@RestrictAdministration(getRestriction = RestrictAdministration.SpecificRestriction.REPLICATION)
public class ReplicationStop extends AbstractReplicationCommand {

    /**
     * Message keys resolved through the resource bundle; the confirm flag and the stop code decide
     * which one is printed.
     */
    private static final String REPLICATION_STOP_SUCCESSFUL     = "CTGKM2208I";
    private static final String REPLICATION_STOP_FAILED         = "CTGKM2209E";
    private static final String REPLICATION_ALREADY_DOWN        = "CTGKM2210W";
    private static final String REPLICATION_FAILED_NO_CONFIRM   = "CTGKM2211E";
    private static final String REPLICATION_NO_CONFIG           = "CTGKM2222E";

    /**
     * Shared with stopReplicationTask; holds only the latest formatted line.
     */
    String hdr = null;
    private static String className = "com.ibm.tklm.commands.replicationgroup.ReplicationStop";

    /**
     * Initial capacity only; the buffer grows and holds output from both methods until the result
     * is set.
     */
    CharArrayWriter chWtr = new CharArrayWriter(REPLICATION_STOP_SUCCESSFUL.length());
    PrintWriter wtr = new PrintWriter(chWtr);
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

    public ReplicationStop(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public ReplicationStop(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("replication", CLASS_NAME, "doCmdExecute");
        // Same key as a stop code of 1, so a client failure and an exception start with the same
        // message.
        String errmsgId = REPLICATION_STOP_FAILED;
        try {
            // The stop runs before the config check, so it is attempted whether or not the config
            // is valid; a no-config message can follow a success message.
            stopReplicationTask();
            ReplicationConfigValidator rcv = new ReplicationConfigValidator();
            // Short-circuit: values are validated only when the file exists.
            if (!ReplicationConfigValidator.existsConfigFile() || !rcv.validateConfigFileValues()) {
                // No config file found or invalid configuration.
                try {
                    wtr.println();
                    hdr = resource.getFormattedString(REPLICATION_NO_CONFIG, null);
                    wtr.println(hdr);
                    wtr.println();
                } catch(java.util.MissingResourceException mre) {               
                    debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_NO_CONFIG);
                }
            }
            // Closing flushes the writer before its text is read into the result.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            debug.trace("replication", CLASS_NAME, "doCmdExecute", e); 
            // Any lines written before the exception stay in the buffer ahead of this failure
            // report.
            try {
                wtr.println();
                hdr = resource.getFormattedString(errmsgId, null);
                String errMsg = "\n" + e.getLocalizedMessage();
                hdr += errMsg ;
                wtr.println(hdr);
                wtr.println();
                wtr.close();
            } catch(java.util.MissingResourceException mre) {               
                // With a missing key, the result keeps earlier output plus the blank line printed
                // first.
                debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + errmsgId);
            }
            result.setResult(chWtr.toString());
            debug.exit("replication", CLASS_NAME, "doCmdExecute");
        }
    }

    /**
     * Writes exactly one framed message for a handled outcome; a KLMException from the client
     * propagates to doCmdExecute's catch.
     */
    private void stopReplicationTask() throws KLMException {
        // Stop is attempted only when this parameter is true; otherwise the client is never
        // called.
        boolean confirm = getConfirmParameter("confirm");
        if (confirm) {
            // Codes 0, 1 and -1 map to success, failure and already-down; any other value writes
            // nothing.
            int stopResult = client.stopReplication();
            if (stopResult == 0) {
                try {
                    wtr.println();
                    hdr = resource.getFormattedString(REPLICATION_STOP_SUCCESSFUL, null);
                    wtr.println(hdr);
                    wtr.println();
                } catch (java.util.MissingResourceException mre) {
                    debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_STOP_SUCCESSFUL);
                }
            } else if (stopResult == 1) {
                try {
                    wtr.println();
                    hdr = resource.getFormattedString(REPLICATION_STOP_FAILED, null);
                    wtr.println(hdr);
                    wtr.println();
                } catch (java.util.MissingResourceException mre) {
                    debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_STOP_FAILED);
                }
            } else if (stopResult == -1) {
                    try {
                        wtr.println();
                        hdr = resource.getFormattedString(REPLICATION_ALREADY_DOWN, null);
                        wtr.println(hdr);
                        wtr.println();
                    } catch(java.util.MissingResourceException mre) {               
                        debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: " + REPLICATION_ALREADY_DOWN);
                    }                       
            }
        } else {
            // Without confirmation, only the no-confirm message is written, and doCmdExecute still
            // runs the config check afterward.
            wtr.println();
            hdr = resource.getFormattedString(REPLICATION_FAILED_NO_CONFIRM, null);
            wtr.println(hdr);
            wtr.println();
        }
    }
}
