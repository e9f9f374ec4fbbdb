// Stand-in for the application server's admin command framework: no command of the given name.
package com.ibm.websphere.management.cmdframework;

public class CommandNotFoundException extends CommandException {

	private static final long serialVersionUID = 1L;

	public CommandNotFoundException(String commandName) {
		super(commandName);
	}
}
