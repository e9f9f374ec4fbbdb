// Stand-in for the application server's admin command framework: a command could not be rebuilt
// from its command data.
package com.ibm.websphere.management.cmdframework;

public class CommandLoadException extends CommandException {

	private static final long serialVersionUID = 1L;

	public CommandLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
