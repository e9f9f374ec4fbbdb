/*
 * Command that deletes one configuration entry, named by the name parameter, through the shared
 * ConfigService client and reports whether the server must be restarted. Any KLMException,
 * including the one raised for the protected keystore name, is traced and placed on the result
 * instead of propagating.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.logging.Level;

@ReadOnly
public class ConfigDeleteEntry extends AbstractConfigCommand
{
    public ConfigDeleteEntry(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
    }

    public ConfigDeleteEntry(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
    }
      
    @Override
    protected void doCmdExecute(CommandResultImpl result)
    {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        // Declared outside the try so the catch block can name the property in its trace.
        String attributeName = null;

        try {
            String cmdResult;
            attributeName = getParameterString("name");

            // The keystore name entry must not be deleted.
            if (attributeName.equals("config.keystore.name"))
            {
            	debug.trace("klmapi", "ConfigDeleteEntry", "doCmdExecute","try to delete config.keystore.name");
            	// Thrown inside the try, so it ends up on the result just like a failed delete.
            	throw new KLMException("CTGKM0557E");
            }
            // The second argument is passed as null. The returned flag tells whether the removal
            // needs a server restart.
            boolean restartRequired = client.deleteConfigEntry(attributeName, null);
            trace(Level.FINER, "doCmdExecute", "Delete of property " + attributeName + " successful, server restart required=" + restartRequired);
            // The flag picks one of the two inherited message keys, e.g. true yields the
            // CTGKM0607I text and false the CTGKM0606I text.
            if (restartRequired)
                cmdResult = getMessage(MESSAGE_SERVER_RESTART_REQUIRED, null);
            else
                cmdResult = getMessage(MESSAGE_NO_RESTART_REQUIRED, null);

            result.setResult(cmdResult);
        } catch (KLMException e) {
            trace(Level.FINE, "doCmdExecute", "Exception deleting parameter " + attributeName, e);
            result.setException(e);
        }
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
