// Stand-in for the application server's admin command framework: a provider that makes the
// command instances for the command metadata it was given.
package com.ibm.websphere.management.cmdframework.provider;

import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

import java.util.List;

public abstract class CommandProvider {

	/** Receives the metadata of the provider's commands and returns the list to register. */
	public abstract List initCommandMetadata(List metadata);

	public abstract AbstractAdminCommand createCommand(CommandMetadata metadata) throws CommandNotFoundException;

	public abstract AbstractAdminCommand loadCommand(CommandData data) throws CommandNotFoundException, CommandLoadException;
}
