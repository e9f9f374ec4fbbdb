/*
 * Base for configuration commands: both constructors lazily fill one static ConfigService client
 * that every subclass shares, and the subclasses' doCmdExecute methods then call it. If
 * getInstance throws, the KLMException is kept in getSvcException and the client stays null, so a
 * later construction tries again.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractConfigCommand extends AbstractTKLMCommand {
    /** Message keys reporting whether a server restart is required */
    protected static final String MESSAGE_NO_RESTART_REQUIRED = "CTGKM0606I";
    protected static final String MESSAGE_SERVER_RESTART_REQUIRED = "CTGKM0607I";

    /** The MBean client to issue requests against. */
    protected static ConfigService client = null;

    public AbstractConfigCommand(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);

        // Only the first successful construction fetches the instance. Later commands reuse the
        // same client.
        if (client == null) {
       	try {
    		client = ConfigService.getInstance();
    	}catch(KLMException e){
    		getSvcException = e;
    	}
            
        }
    }

    public AbstractConfigCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);

        // The command-data path repeats the same lazy fetch and error capture as the metadata
        // constructor.
        if (client == null) {
       	try {
    		client = ConfigService.getInstance();
    	}catch(KLMException e){
    		getSvcException = e;
    	}
            
        }
    }

}
