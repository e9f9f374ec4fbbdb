// Stand-in for the application server's admin command framework: no command manager could be
// set up for the given admin client.
package com.ibm.websphere.management.cmdframework;

public class CommandMgrInitException extends CommandException {

	private static final long serialVersionUID = 1L;

	public CommandMgrInitException(String message) {
		super(message);
	}
}
