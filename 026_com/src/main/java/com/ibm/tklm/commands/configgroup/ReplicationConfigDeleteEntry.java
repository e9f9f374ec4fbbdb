/*
 * Deletes one named entry from the replication configuration as an administrative command.
 * doCmdExecute first checks that the replication config file exists. If it does not, the formatted
 * REPLICATION_NO_CONFIG message becomes the text result and nothing is deleted. Otherwise it reads
 * the "name" parameter, refuses the keystore-name entry, and asks Replicationclient to delete the
 * entry. It then reports one of two messages, depending on whether the deletion needs a server
 * restart. Any KLMException, including that refusal, is set on the result instead of a text
 * result.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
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
import java.util.MissingResourceException;

@ReadOnly
@DelModRestricted
@RestrictAdministration (getRestriction=RestrictAdministration.SpecificRestriction.REPLICATION)
public class ReplicationConfigDeleteEntry extends AbstractReplicationConfigCommand {
    
    private static final String REPLICATION_NO_CONFIG = "CTGKM2222E";
    private static final String COMMAMD_FAILED = "CTGKM0002E";
    

    // Used only to format the missing-config text; the success messages come through getMessage
    // instead.
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    
    /**
     * Constructs a command executor using the specified metadata object.
     * 
     * @param metadata The metadata for this command executor.
     */
    public ReplicationConfigDeleteEntry(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }
    
    /**
     * Constructs a command executor using the specified command data object.
     * 
     * @param cmdData The command data for this command executor.
     */
    public ReplicationConfigDeleteEntry(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
    
        super(cmdData);
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result) {        
        debug.entry("replication", CLASS_NAME, "doCmdExecute");
        
        // The start size is the length of COMMAMD_FAILED, ten characters, and the buffer grows on
        // demand as lines are written.
        CharArrayWriter chWtr = new CharArrayWriter(COMMAMD_FAILED.length()); // At least this long
        PrintWriter wtr = new PrintWriter(chWtr);
        
        new ReplicationConfigValidator();
		
        // Without a config file the command ends with an ordinary text result, not an exception,
        // so callers see the message as normal output.
        if (!ReplicationConfigValidator.existsConfigFile()) {
            String cmdResult = resource.getFormattedString(REPLICATION_NO_CONFIG, null);
            try {
                wtr.println(cmdResult);
                wtr.println();
            } catch (MissingResourceException e) {
                debug.trace("replication", CLASS_NAME, "doCmdExecute",
                        "Message key missing from resource file: " + REPLICATION_NO_CONFIG);
            }
            // Closing flushes the PrintWriter into chWtr before its contents are read for the
            // result.
            wtr.close();
            
            result.setResult(chWtr.toString());
            
            debug.exit("replication", CLASS_NAME, "doCmdExecute");
            // Returning here skips the delete path; debug.exit is called just above so the entry
            // and exit traces stay paired.
            return;
        }

        String attributeName = null;
        try {
            attributeName = getParameterString("name");
            
            // The keystore-name entry can never be deleted through this command. The exact,
            // case-sensitive match throws CTGKM0557E, which the catch below turns into the
            // result's exception.
            if (attributeName.equals("Replication.config.keystore.name")) {
                debug.trace("replication", "ReplicationConfigDeleteEntry", "doCmdExecute", "try to delete Replication.config.keystore.name");
                throw new KLMException("CTGKM0557E");
            }
            
            // The second argument is null. The returned flag says whether the deletion only takes
            // effect after a server restart.
            boolean restartRequired = Replicationclient.deleteReplicationConfigEntry(attributeName, null);

            debug.trace("replication", "ReplicationConfigDeleteEntry", " Delete of property ",
                    attributeName + " successful, server restart required=" + restartRequired);
            
            String cmdResult;
            // A true flag selects CTGKM0607I and false selects CTGKM0606I; either way the result
            // is a plain message string.
            if (restartRequired){
                cmdResult = getMessage("CTGKM0607I", null);
            } else {
                cmdResult = getMessage("CTGKM0606I", null);
            }
            
            result.setResult(cmdResult);
        } catch (KLMException e) {
            debug.trace("replication", "ReplicationConfigDeleteEntry", " Delete of property ",
                    "Exception deleting parameter " + attributeName, e);
            result.setException(e);
        }

        
        debug.exit("replication", CLASS_NAME, "doCmdExecute");
    }

}
