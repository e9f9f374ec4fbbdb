// Stand-in for the application server's admin command framework: the command manager that makes
// commands by name. Providers register with their command metadata; commands run in this JVM.
// In the server, the admin service's command runner (an MBean of type CommandRunner, which the
// host activates with its provider) runs the commands that the command console sends.
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.RuntimeCollaborator;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandProvider;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Collections;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandMgr {

	private static final Map<String, CommandMetadata> metadataByName = new ConcurrentHashMap<String, CommandMetadata>();
	private static final Map<String, CommandProvider> providerByName = new ConcurrentHashMap<String, CommandProvider>();
	private static final CommandMgr instance = new CommandMgr();

	private CommandMgr() {
	}

	public static CommandMgr getCommandMgr(AdminClient adminClient) throws CommandMgrInitException {
		// The admin client is only checked for null and otherwise ignored, so every caller gets
		// the same manager that makes commands in this JVM, whereas the server's command manager
		// works through the admin client it is given.
		if (adminClient == null) {
			throw new CommandMgrInitException("no admin client");
		}
		return instance;
	}

	/** Registers the metadata the provider returns from initCommandMetadata under each name. */
	public static void registerProvider(CommandProvider provider, List<CommandMetadata> metadata) {
		for (Object o : provider.initCommandMetadata(metadata)) {
			CommandMetadata md = (CommandMetadata) o;
			metadataByName.put(md.getName(), md);
			providerByName.put(md.getName(), provider);
		}
	}

	public AdminCommand createCommand(String name) throws CommandNotFoundException, CommandException {
		CommandMetadata md = metadataByName.get(name);
		if (md == null) {
			throw new CommandNotFoundException(name);
		}
		return providerByName.get(name).createCommand(md);
	}

	/** The command runner's MBean interface. */
	public interface CommandRunner {

		CommandResult run(String name, Map<String, Object> parameters) throws CommandException;
	}

	/**
	 * Runs a command in the server, as the caller of the MBean operation: each given parameter is
	 * declared optional (a command checks its required ones itself) and set. The outcome goes back
	 * as the result's text, the exception's message and the warnings.
	 */
	public static final class Runner extends RuntimeCollaborator implements CommandRunner {

		private final CommandProvider provider;

		public Runner(CommandProvider provider) {
			this.provider = provider;
		}

		public CommandResult run(String name, Map<String, Object> parameters) throws CommandException {
			CommandMetadata metadata = new CommandMetadata(name);
			parameters.keySet().forEach(p -> metadata.addParameter(p, false));
			AdminCommand command;
			synchronized (CommandMgr.class) {
				registerProvider(provider, Collections.singletonList(metadata));
				command = instance.createCommand(name);
			}
			for (Map.Entry<String, Object> e : parameters.entrySet()) {
				command.setParameter(e.getKey(), e.getValue());
			}
			command.execute();
			CommandResult done = command.getCommandResult();
			CommandResultImpl result = new CommandResultImpl();
			result.setResult(done.getResult() != null ? done.getResult().toString() : null);
			result.setException(done.isSuccessful() ? null : new CommandException(done.getException().getLocalizedMessage()));
			done.getWarnings().forEach(result::addWarnings);
			return result;
		}
	}
}
