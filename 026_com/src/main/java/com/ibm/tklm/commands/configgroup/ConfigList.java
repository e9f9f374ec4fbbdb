/*
 * Command that prints every configuration entry as a key/value line into an in-memory character
 * buffer and sets that text as the result. With the verbose option it adds an entry-count header
 * underlined with '=' characters and puts spaces around the equals sign. Failures from the client
 * become an exception on the result.
 */
package com.ibm.tklm.commands.configgroup;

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
import java.util.logging.Level;

/**
 * Lists the configuration entries and their values.
 *
 */
public class ConfigList extends AbstractConfigCommand
{
    private static final String INFO_FOUND_COUNT = "CTGKM0610I";

    /**
     * Used only to format the verbose count header.
     */
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

    public ConfigList(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
    }
    
    public ConfigList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result)
    {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
            boolean verbose = getVerboseParameter();
            Map<String, String> configSet = client.getConfigEntries(null);
            int numEntries = configSet.size();

            // The initial capacity is a rough guess of 40 characters per entry, and the writer
            // grows past it as needed. Zero entries give a zero-capacity buffer, which still
            // works.
            CharArrayWriter chWtr = new CharArrayWriter(numEntries * 40);
            PrintWriter wtr = new PrintWriter(chWtr);
            wtr.println(getMessage("CTGKM0001I", null));

            if (verbose)
            {
                try {
                    String hdr = resource.getFormattedString(INFO_FOUND_COUNT, new Object[] { Integer.toString(numEntries) });
                    wtr.println(hdr);
                    // The underline is exactly as long as the header, e.g. a 20-character header
                    // gets 20 '=' characters.
                    char[] ul = new char[hdr.length()];
                    Arrays.fill(ul, '=');
                    wtr.println(ul);
                    wtr.println();
                }catch(MissingResourceException e){
                    trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + INFO_FOUND_COUNT);
                }
            }

            // write all the entries from the config repository.
            for (String key: configSet.keySet()) 
            {
                String value = configSet.get(key);
                wtr.print(key);
                // Verbose output spaces the separator, e.g. key a with value b prints "a = b"
                // rather than "a=b".
                wtr.print(verbose ? " = " : "=");
                wtr.println(value);
            }
            // Closing flushes the PrintWriter so the buffer holds all the text before it is copied
            // into the result.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
        	debug.trace("klmcli",CLASS_NAME, "doCmdExecute",e);
            result.setException(e);
        }
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
