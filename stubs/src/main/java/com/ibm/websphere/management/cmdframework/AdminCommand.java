// Stand-in for the application server's admin command framework: a command instance whose
// parameters are set, then run, then read back through its result.
package com.ibm.websphere.management.cmdframework;


public interface AdminCommand {

	String getName();

	Object getParameter(String name) throws InvalidParameterNameException;

	void setParameter(String name, Object value) throws InvalidParameterNameException;

	void validate() throws CommandValidationException;

	void execute();

	CommandResult getCommandResult();
}
