/*
 * Command that asks the shared ConfigService client to stop the application and passes the
 * returned object unchanged to the command result. A KLMException is traced and set on the result,
 * so the command itself never throws it.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

public class ConfigStopApplication extends AbstractConfigCommand
{

    public ConfigStopApplication(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
    }

    public ConfigStopApplication(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result)
    {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        try {
			// Nothing is validated or read from parameters before the call.
			Object resultValue = client.stopApplication();
			result.setResult(resultValue);
        } catch (KLMException e) {
        	debug.trace("klmcli",CLASS_NAME, "doCmdExecute",e);
            result.setException(e);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
