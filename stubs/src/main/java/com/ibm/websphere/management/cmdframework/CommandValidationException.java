// Stand-in for the application server's admin command framework: the command's parameters break
// its metadata.
package com.ibm.websphere.management.cmdframework;

public class CommandValidationException extends CommandException {

	private static final long serialVersionUID = 1L;

	public CommandValidationException(String message) {
		super(message);
	}
}
