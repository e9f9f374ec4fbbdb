/*
 * Base for replication commands that sets up one shared replication service client the first time
 * an instance is built. Both constructors do the same thing. If getInstance throws, the exception
 * is kept in the inherited getSvcException field and client stays null, so the next instance built
 * tries again.
 */
package com.ibm.tklm.commands.replicationgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.ReplicationService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

@RestrictAdministration(getRestriction = RestrictAdministration.SpecificRestriction.REPLICATION)

public abstract class AbstractReplicationCommand extends AbstractTKLMCommand {
	
	/**
	 * Static, so every replication command shares it; once it is non-null it is never replaced
	 * here.
	 */
	protected static ReplicationService client = null;
	
	public AbstractReplicationCommand(CommandMetadata cmdMeta) throws CommandNotFoundException {
		super(cmdMeta);
		if (client == null) {
			try {
				client = ReplicationService.getInstance();
			} catch (KLMException e) {
				getSvcException = e;			
			}
		}
	}

	public AbstractReplicationCommand(CommandData commandData)
			throws CommandNotFoundException, CommandLoadException {
		super(commandData);
		if (client == null) {
			try {
				client = ReplicationService.getInstance();
			} catch (KLMException e) {
				getSvcException = e;			
			}
		}

	}
}
