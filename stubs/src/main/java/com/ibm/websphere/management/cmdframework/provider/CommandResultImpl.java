// Stand-in for the application server's admin command framework: the result a command fills in
// while it runs, its result object, exception and warnings.
package com.ibm.websphere.management.cmdframework.provider;

import com.ibm.websphere.management.cmdframework.CommandResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommandResultImpl implements CommandResult, Serializable {

	private static final long serialVersionUID = 1L;

	private Object result;
	private Throwable exception;
	private final List<String> warnings = new ArrayList<String>();

	public void reset() {
		result = null;
		exception = null;
		warnings.clear();
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public void addWarnings(String warning) {
		warnings.add(warning);
	}
}
