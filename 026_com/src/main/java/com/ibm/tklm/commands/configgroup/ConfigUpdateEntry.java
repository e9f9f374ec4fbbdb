/*
 * Command that writes one configuration entry. It reads the name, value and optional type
 * parameters, validates them, sends the update through the shared ConfigService client and reports
 * whether a server restart is needed. Any KLMException from validation or the update is traced and
 * set on the result.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.logging.Level;

@ReadOnly
public class ConfigUpdateEntry extends AbstractConfigCommand
{
    public ConfigUpdateEntry(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
    }

    public ConfigUpdateEntry(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
    }
      
    @Override
    protected void doCmdExecute(CommandResultImpl result)
    {
        debug.entry("klmcli", CLASS_NAME, "doExecuteCmd");

        // Kept outside the try so the failure trace can include the property name.
        String attributeName = null;

        try {
            String cmdResult;
            attributeName = getParameterString("name");
            // The value is read through the non-blank accessor, while the name is checked
            // separately just below.
            String attributeValue = getParameterStringNonBlank("value");
			Utils.checkBlankInput(attributeName,"name");
            
            // The type may be absent. It is passed to the client as is, after the value and a null
            // argument.
            String attributeType = getParameterString("type");
            if(attributeName==null	||	attributeName.trim().length() ==0){
            		throw new KLMException("CTGKM0630E",new Object[]{"name",attributeName});
            }
			// A true return selects the restart-required message; false selects the no-restart
			// message.
			boolean restartRequired = client.updateConfigEntry(attributeName, attributeValue, null, attributeType);
            trace(Level.FINER, "doCmdExecute", "Update of property " + attributeName + " successful, server restart required=" + restartRequired);
            if (restartRequired)
                cmdResult = getMessage(MESSAGE_SERVER_RESTART_REQUIRED, null);
            else
                cmdResult = getMessage(MESSAGE_NO_RESTART_REQUIRED, null);

            result.setResult(cmdResult);
        } catch (KLMException e) {
            trace(Level.FINE, "doExecuteCmd", "Update failed for property " + attributeName, e);
            result.setException(e);
        }

		debug.exit("klmcli", CLASS_NAME, "doExecuteCmd");
	}
}
