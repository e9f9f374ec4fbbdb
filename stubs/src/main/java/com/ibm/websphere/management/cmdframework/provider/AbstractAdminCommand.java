// Stand-in for the application server's admin command framework: base of a command. It holds the
// parameter values, checks names against the metadata, checks required parameters in validate()
// and keeps the result execute() sets.
package com.ibm.websphere.management.cmdframework.provider;

import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAdminCommand implements AdminCommand {

	private final CommandMetadata metadata;
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private CommandResult commandResult;

	protected AbstractAdminCommand(CommandMetadata metadata) throws CommandNotFoundException {
		this.metadata = metadata;
	}

	/** Rebuilds a command from its data; a value for an undeclared parameter fails the load. */
	protected AbstractAdminCommand(CommandData data) throws CommandNotFoundException, CommandLoadException {
		this(data.getCommandMetadata());
		for (Map.Entry<String, Object> e : data.getParameters().entrySet()) {
			try {
				setParameter(e.getKey(), e.getValue());
			} catch (InvalidParameterNameException ex) {
				throw new CommandLoadException(data.getName(), ex);
			}
		}
	}

	public String getName() {
		return metadata.getName();
	}

	/** The value set for a declared parameter, null when none was set. */
	public Object getParameter(String name) throws InvalidParameterNameException {
		checkName(name);
		return parameters.get(name);
	}

	public void setParameter(String name, Object value) throws InvalidParameterNameException {
		checkName(name);
		parameters.put(name, value);
	}

	/** Fails on the first required parameter that has no value. */
	public void validate() throws CommandValidationException {
		for (Map.Entry<String, Boolean> p : metadata.getParameters().entrySet()) {
			if (p.getValue().booleanValue() && parameters.get(p.getKey()) == null) {
				throw new CommandValidationException(getName() + ": missing required parameter " + p.getKey());
			}
		}
	}

	public abstract void execute();

	public CommandResult getCommandResult() {
		return commandResult;
	}

	protected void setCommandResult(CommandResult commandResult) {
		this.commandResult = commandResult;
	}

	private void checkName(String name) throws InvalidParameterNameException {
		if (!metadata.getParameters().containsKey(name)) {
			throw new InvalidParameterNameException(name);
		}
	}
}
