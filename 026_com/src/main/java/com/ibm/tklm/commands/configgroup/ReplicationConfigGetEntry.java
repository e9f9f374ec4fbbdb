/*
 * Reads replication configuration entries as an administrative command, returning either all of
 * them or a single named one. doCmdExecute returns the REPLICATION_NO_CONFIG message as plain text
 * when the config file does not exist; otherwise it queries Replicationclient. With no "name"
 * parameter, the whole map of entries becomes the result. With a name, the result is a string
 * holding a header message and the value, or a not-found message. A KLMException from the lookup
 * is set on the result rather than thrown.
 */
package com.ibm.tklm.commands.configgroup;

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
import java.util.Map;
import java.util.MissingResourceException;

@DelModRestricted
@RestrictAdministration (getRestriction=RestrictAdministration.SpecificRestriction.REPLICATION)
public class ReplicationConfigGetEntry extends AbstractReplicationConfigCommand {

    // Formatted with the requested name as its single argument when the lookup yields null.
    private static final String MESSAGE_NOT_FOUND = "CTGKM0556E";
    private static final String REPLICATION_NO_CONFIG = "CTGKM2222E";
    private static final String COMMAMD_FAILED = "CTGKM0002E";
    

    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    
    /**
     * Constructs a command executor using the specified metadata object.
     * 
     * @param metadata The metadata for this command executor.
     */
    public ReplicationConfigGetEntry(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    /**
     * Constructs a command executor using the specified command data object.
     * 
     * @param cmdData The command data for this command executor.
     */
    public ReplicationConfigGetEntry(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {    
    
        super(cmdData);
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        
        debug.entry("replication", CLASS_NAME, "doCmdExecute");
        
        // This buffer is filled only on the missing-config path; the start size is a hint and
        // grows as needed.
        CharArrayWriter chWtr = new CharArrayWriter(COMMAMD_FAILED.length()); // At least this long
        PrintWriter wtr = new PrintWriter(chWtr);
                
        new ReplicationConfigValidator();
		
        // A missing config file gives a normal text result, and no lookup is made.
        if (!ReplicationConfigValidator.existsConfigFile()) {
            String cmdResult = resource.getFormattedString(REPLICATION_NO_CONFIG, null);
            try {
                wtr.println(cmdResult);
                wtr.println();
            } catch (MissingResourceException e) {
                debug.trace("replication", CLASS_NAME, "doCmdExecute",
                        "Message key missing from resource file: " + REPLICATION_NO_CONFIG);
            }
            wtr.close();
            
            result.setResult(chWtr.toString());
            
            debug.exit("replication", CLASS_NAME, "doCmdExecute");
            return;
        }
        
        try {
            String attributeName = getParameterString("name");
            // A null name means the parameter was not given. The result is then the Map itself
            // rather than formatted text, so callers must handle both result types.
            if (attributeName == null) {
                Map<String, String> entries = Replicationclient.getReplicationConfigEntries(null);
                result.setResult(entries);
            } else {
                // If an attribute name is passed in, the default is to return back the value
                Object resultValue;
                resultValue = Replicationclient.getReplicationConfigEntry(attributeName, null);
                // The start capacity of 100 characters is only a hint; a longer value simply grows
                // the buffer.
                StringBuffer buf = new StringBuffer(100);
                // A null from getReplicationConfigEntry is treated as an unknown key. For example,
                // a found value "x" yields the CTGKM0001I text, a newline, then "x".
                if (resultValue != null) {
                    buf.append(getMessage("CTGKM0001I", null));
                    buf.append('\n');
                    buf.append(resultValue);
                } else {
                    buf.append(getMessage(MESSAGE_NOT_FOUND, new Object[] {attributeName}));
                }
                result.setResult(buf.toString());
            }
        } catch (KLMException e) {
            // The exception is traced and attached to the result; no partial text result is set.
            debug.trace("replication", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        debug.exit("replication", CLASS_NAME, "doCmdExecute");
    }

}
