package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
@RestrictAdministration (getRestriction=RestrictAdministration.SpecificRestriction.REPLICATION)
public class ReplicationConfigUpdateEntry extends AbstractReplicationConfigCommand {
    
    // Used only to format the missing-config prefix.
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    private static final String REPLICATION_NO_CONFIG = "CTGKM2102E";
    private static final String COMMAMD_FAILED = "CTGKM0002E";
    CharArrayWriter chWtr = new CharArrayWriter(COMMAMD_FAILED.length()); // At least this long
    PrintWriter wtr = new PrintWriter(chWtr);
    
    /**
     * Constructs a command executor using the specified metadata object.
     * 
     * @param metadata The metadata for this command executor.
     */
    public ReplicationConfigUpdateEntry(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }
    
    /**
     * Constructs a command executor using the specified command data object.
     * 
     * @param cmdData The command data for this command executor.
     */
    public ReplicationConfigUpdateEntry(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
    
        super(cmdData);
    }

    
    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("replication", CLASS_NAME, "doExecuteCmd");


        new ReplicationConfigValidator();

        // Empty by default, so the concatenation at the end adds nothing when the config file
        // exists.
        String configMessage = "";
        if(!ReplicationConfigValidator.existsConfigFile()){
            debug.trace("replication", "ReplicationConfigUpdateEntry", "doCmdExecute", "Replication config was not found in the system.");
            configMessage = resource.getFormattedString(REPLICATION_NO_CONFIG,  null);
        }

        String attributeName = null;
        try {
            attributeName = getParameterString("name");
            // The value must be non-blank here; the name is checked separately by
            // Utils.checkBlankInput and the test below.
            String attributeValue = getParameterStringNonBlank("value");
            Utils.checkBlankInput(attributeName, "name");
            
            
            // A name that is null or only whitespace throws CTGKM0630E with "name" and the given
            // name as message arguments. The catch below then turns that into the result's
            // exception.
            if (attributeName == null || attributeName.trim().length() == 0){
                debug.trace("replication", "ReplicationConfigUpdateEntry", "doCmdExecute", "try to update Replicationconfig parameter.");
                throw new KLMException("CTGKM0630E", new Object[] {"name", attributeName});
            }
            if (attributeName.equalsIgnoreCase("backup.EncryptionPassword")) {
                attributeName = "backup.ObfuscatedEncryptionPassword";
                attributeValue = SmudgedBytes.operation1(attributeValue.getBytes());
                debug.trace("klmcli", CLASS_NAME, "doExecuteCmd", attributeName);
            } 

            // The third argument is null. The returned flag chooses between the restart and
            // no-restart messages.
            boolean restartRequired = Replicationclient.updateReplicationConfigEntry(attributeName, attributeValue, null);
            debug.trace("replication", "ReplicationConfigUpdateEntry", "doCmdExecute", " Update of property " + attributeName + " successful, server restart required=" + restartRequired);
            String cmdResult;
            if (restartRequired){
                cmdResult = getMessage("CTGKM0607I", null);
            } else {
                cmdResult = getMessage("CTGKM0606I", null);
            }
            
            // No separator is inserted, so the missing-config text runs straight into the success
            // message.
            result.setResult(configMessage  + cmdResult);
        } catch (KLMException e) {
            debug.trace("replication", "ReplicationConfigUpdateEntry", "doCmdExecute", "Update failed for property " + attributeName, e);
            result.setException(e);
        }

        debug.exit("replication", CLASS_NAME, "doExecuteCmd");
    }
    
}
