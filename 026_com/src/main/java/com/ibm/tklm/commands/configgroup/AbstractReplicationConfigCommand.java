/*
 * Replication counterpart of the config command base: both constructors lazily fill one static
 * ReplicationConfigService client that all subclasses share. A KLMException from getInstance is
 * recorded in getSvcException instead of being thrown, so construction itself still succeeds. The
 * class carries the RestrictAdministration annotation with the REPLICATION restriction.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.ReplicationConfigService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

@RestrictAdministration(getRestriction = RestrictAdministration.SpecificRestriction.REPLICATION)
public abstract class AbstractReplicationConfigCommand extends AbstractTKLMCommand {
    /** Message keys reporting whether a server restart is required */
    protected static final String MESSAGE_NO_RESTART_REQUIRED = "CTGKM0606I";
    protected static final String MESSAGE_SERVER_RESTART_REQUIRED = "CTGKM0607I";

    /** The MBean client to issue requests against. */
    protected static ReplicationConfigService Replicationclient = null;

    public AbstractReplicationConfigCommand(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
        // The client is fetched once. While it stays null after a failure, each new command
        // retries getInstance.
        if (Replicationclient == null) {
       	try {
    		Replicationclient = ReplicationConfigService.getInstance();
    	}catch(KLMException e){
    		getSvcException = e;
    	}
        }
    }

    public AbstractReplicationConfigCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
        // Same lazy fetch and error capture as the metadata constructor, so either entry point
        // leaves the shared client in the same state.
        if (Replicationclient == null) {
        	try {
        		Replicationclient = ReplicationConfigService.getInstance();
        	}catch(KLMException e){
        		getSvcException = e;
        	}
        }
    }

}
