/*
 * Command that asks the shared ConfigService client to start the application and hands whatever
 * object comes back straight to the command result, without formatting. A KLMException from the
 * call is traced and set on the result instead.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

public class ConfigStartApplication extends AbstractConfigCommand
{
    public ConfigStartApplication(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
    }
    
    public ConfigStartApplication(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result)
    {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        try {
			// No parameters are read; the client does all the work.
			Object resultValue = client.startApplication();
			result.setResult(resultValue);
        } catch (KLMException e) {
        	debug.trace("klmcli",CLASS_NAME, "doCmdExecute",e);
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
