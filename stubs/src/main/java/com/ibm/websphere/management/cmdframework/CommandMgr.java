// Stand-in for the application server's admin command framework: the command manager that makes
// commands by name. Providers register with their command metadata; commands run in this JVM.
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandProvider;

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
}
