/*
 * Command that reads configuration through the shared client. With no name parameter the whole
 * entry map becomes the result; otherwise a single entry is looked up and rendered as text. Lookup
 * failures surface as an exception on the result.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Map;

/**
 * Searches for a specified attribute and returns the value associated with the 
 * property as a java.lang.String. Without an attribute name, all entries are returned.
 *
 */
public class ConfigGetEntry extends AbstractConfigCommand
{
    /** Message when parameter not found in repository */
    private static final String MESSAGE_NOT_FOUND = "CTGKM0556E";

    public ConfigGetEntry(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
    }
    
    public ConfigGetEntry(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result)
    {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try 
		{
		
			String attributeName = getParameterString("name");
			// A missing name means list everything, and the raw map, not formatted text, is set as
			// the result.
			if (attributeName == null) 
			{
				Map<String, String> entries = client.getConfigEntries(null);
				result.setResult(entries);
			} 
			else
			{		
				// A null value means the entry does not exist and yields the not-found message
				// with the name filled in.
				Object resultValue = client.getConfigEntry(attributeName, null);
				StringBuffer buf = new StringBuffer(100);
				if(resultValue!=null)
				{
					// A found value appears as the CTGKM0001I message, a newline, then the value's
					// string form.
					buf.append(getMessage("CTGKM0001I", null));
					buf.append('\n');
					buf.append(resultValue);
				} 
				else
				{
					buf.append(getMessage(MESSAGE_NOT_FOUND, new Object[] { attributeName }));
				}
				
				result.setResult(buf.toString());
			}
          
        } catch (KLMException e) {
            debug.trace("klmcli",CLASS_NAME, "doCmdExecute",e);
            result.setException(e);
        }
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
