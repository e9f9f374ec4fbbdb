// Stand-in for the application server's admin command framework: the command declares no
// parameter of this name.
package com.ibm.websphere.management.cmdframework;

public class InvalidParameterNameException extends CommandValidationException {

	private static final long serialVersionUID = 1L;

	public InvalidParameterNameException(String parameterName) {
		super(parameterName);
	}
}
