/*
 * Lists every replication configuration entry as key=value lines. doCmdExecute fetches all entries
 * from Replicationclient and then checks that the config file exists. If the file is missing, the
 * output is only the REPLICATION_NO_CONFIG message. Otherwise it writes a header line, then in
 * verbose mode a count line underlined with '=' and a blank line, followed by one line per entry.
 * All text goes into a CharArrayWriter that becomes the result string. A KLMException from reading
 * the verbose flag or fetching entries is set on the result as an exception.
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
import java.util.Arrays;
import java.util.Map;
import java.util.MissingResourceException;

@DelModRestricted
@RestrictAdministration (getRestriction=RestrictAdministration.SpecificRestriction.REPLICATION)
public class ReplicationConfigList extends AbstractReplicationConfigCommand {

    // Formatted with the entry count, as a string, for its single argument; shown only in verbose
    // mode.
    private static final String INFO_FOUND_COUNT = "CTGKM0610I";
    private static final String REPLICATION_NO_CONFIG = "CTGKM2222E";

    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

    /**
     * Constructs a command executor using the specified metadata object.
     * 
     * @param metadata
     *            The metadata for this command executor.
     */
    public ReplicationConfigList(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }
    
    /**
     * Constructs a command executor using the specified command data object.
     * 
     * @param cmdData The command data for this command executor.
     */
    public ReplicationConfigList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
    
        super(cmdData);
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        
        debug.entry("replication", CLASS_NAME, "doCmdExecute");
        
        try {
            boolean verbose = getVerboseParameter();
            // Entries are read before the file check, so a KLMException here ends the command with
            // an exception even when the config file is missing.
            Map<String, String> configSet = Replicationclient.getReplicationConfigEntries(null);
            int numEntries = configSet.size();
            // The start capacity assumes about 40 characters per entry, so 5 entries reserve 200.
            // Zero entries give an empty buffer that still grows as text is written.
            CharArrayWriter chWtr = new CharArrayWriter(numEntries * 40); // Rough size estimate
            PrintWriter wtr = new PrintWriter(chWtr);
            
            new ReplicationConfigValidator();
            
            if (!ReplicationConfigValidator.existsConfigFile()) {
                String cmdResult = resource.getFormattedString(REPLICATION_NO_CONFIG, null);
                try {
                    wtr.println(cmdResult);
                    wtr.println();
                } catch (MissingResourceException e) {
                    debug.trace("replication", CLASS_NAME, "doCmdExecute",
                            "Message key missing from resource file: " + REPLICATION_NO_CONFIG);
                }
            } else {
            	
            	
                wtr.println(getMessage("CTGKM0001I", null)); // Write header line
                
                if (verbose) {
                    // Write another line with the number found
                    try {
                        // The count comes from the map size read above, so it always matches the
                        // number of lines printed below.
                        String hdr = resource.getFormattedString(INFO_FOUND_COUNT, new Object[] { Integer.toString(numEntries) });
                        wtr.println(hdr);
                        
                        // The underline matches the header's length, so a 20-character header is
                        // followed by 20 '=' characters.
                        char[] ul = new char[hdr.length()];
                        Arrays.fill(ul, '=');
                        wtr.println(ul);
                        
                        wtr.println(); // Write a blank line before the list itself
                    } catch (MissingResourceException e) {
                        debug.trace("replication", CLASS_NAME, "doCmdExecute",
                                "Message key missing from resource file: " + INFO_FOUND_COUNT);
                    }
                }
                
                // Lines follow the map's key iteration order, which depends on the Map type
                // Replicationclient returns; no sorting is done here.
                for (String key : configSet.keySet()) {
                    String value = configSet.get(key);
                    
                    wtr.print(key);
                    // Verbose mode pads the separator, so key a with value b prints "a = b" in
                    // verbose mode and "a=b" otherwise.
                    wtr.print(verbose ? " = " : "=");
                    wtr.println(value);
                }
            }

            // Closing flushes everything written on either branch into chWtr before it becomes the
            // result.
            wtr.close();
            
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            debug.trace("replication", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        debug.exit("replication", CLASS_NAME, "doCmdExecute");
    }
}
