/*
 * Starts the replication task and returns a text report as the command result. doCmdExecute first
 * requires that the replication config file exists and its values validate, and only then asks the
 * inherited client to start replication. It maps the returned code to one localized message,
 * framed by blank lines. Every message goes through a PrintWriter into an in-memory character
 * buffer whose text becomes the result. A KLMException from any step is reported with the
 * start-failed message followed by the exception's localized text.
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
public class ReplicationStart extends AbstractReplicationCommand{

    /**
     * Message keys resolved through the resource bundle; each one selects a single line of the
     * report.
     */
    private static final String REPLICATION_START_SUCCESSFUL   = "CTGKM2205I"; 
    private static final String REPLICATION_START_FAILED       = "CTGKM2206E";
    private static final String REPLICATION_ALREADY_UP         = "CTGKM2207W";
    private static final String REPLICATION_NO_CONFIG          = "CTGKM2222E";
    
    private static String className = "com.ibm.tklm.commands.replicationgroup.ReplicationStart";
    
    /**
     * Holds the most recently formatted message line; each branch overwrites it before printing.
     */
    String hdr = null;
    /**
     * The length only sets the initial capacity; the buffer grows as lines are written and keeps
     * the whole report until toString is called.
     */
    CharArrayWriter chWtr = new CharArrayWriter(REPLICATION_START_SUCCESSFUL.length());
    PrintWriter wtr = new PrintWriter(chWtr);
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

    
    public ReplicationStart(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public ReplicationStart(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("replication", CLASS_NAME, "doCmdExecute");
        // Fixed to the start-failed key, so an exception is reported with the same message as a
        // client return code of 1.
        String errmsgId = REPLICATION_START_FAILED;
        try {
            ReplicationConfigValidator rcv = new ReplicationConfigValidator();
            // The && short-circuits, so values are validated only when the file exists, and the
            // client is never asked to start without a valid config.
            if(ReplicationConfigValidator.existsConfigFile() && rcv.validateConfigFileValues()) {
                // Only codes 0, 1 and -1 are handled; any other value writes nothing, and the
                // result is then an empty string.
                int startResult = client.startReplication();
                if(startResult == 0 ) {                 
                    try {
                        wtr.println();
                        hdr = resource.getFormattedString(REPLICATION_START_SUCCESSFUL, null);
                        wtr.println(hdr);
                        wtr.println();
                    }
                    catch(java.util.MissingResourceException mre) {             
                        debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: "+REPLICATION_START_SUCCESSFUL);
                    }
                }              
                else if(startResult == 1 ) {                                
                    try {
                        wtr.println();
                        hdr = resource.getFormattedString(REPLICATION_START_FAILED, null);
                        wtr.println(hdr);
                        wtr.println();
                    }
                    catch(java.util.MissingResourceException mre) {             
                        debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: "+REPLICATION_START_FAILED);
                    }
                }
                else if (startResult == -1) {
                    try {
                        wtr.println();
                        hdr = resource.getFormattedString(REPLICATION_ALREADY_UP, null);
                        wtr.println(hdr);
                        wtr.println();
                    }
                    catch(java.util.MissingResourceException mre) {             
                        debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: "+REPLICATION_ALREADY_UP);
                    }
                }
            }
            else {
                  // No config file found or invalid configuration.
                  try 
                  {
                      wtr.println();
                      hdr = resource.getFormattedString(REPLICATION_NO_CONFIG, null);
                      wtr.println(hdr);
                      wtr.println();
                  }
                  catch(java.util.MissingResourceException mre) {             
                      debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: "+REPLICATION_NO_CONFIG);
                  }
            }
            // Closing flushes the PrintWriter, so the buffer's text is complete before it is read.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            // Text written before the exception stays in the buffer, and the failure report is
            // appended after it.
            debug.trace("replication", CLASS_NAME, "doCmdExecute", e); 
            try {
                wtr.println();
                hdr = resource.getFormattedString(errmsgId, null);
                // Puts the exception text on its own line under the failure message, giving
                // "<failure message>\n<exception text>".
                String errMsg = "\n" + e.getLocalizedMessage();
                hdr += errMsg ;
                wtr.println(hdr);
                wtr.println();
                wtr.close();
               } catch(java.util.MissingResourceException mre) {             
                   // On a missing key the writer is not closed, and the result holds only earlier
                   // output plus the blank line just printed.
                   debug.trace("replication", className, "doCmdExecute", "Message key missing from resource file: "+errmsgId);
               }
               result.setResult(chWtr.toString());
               debug.exit("replication", CLASS_NAME, "doCmdExecute");
        } 
    }

}
