// Stand-in for the application server's admin command framework: the outcome of one command run.
package com.ibm.websphere.management.cmdframework;

import java.util.List;

public interface CommandResult {

	/** True when the run left no exception. */
	boolean isSuccessful();

	Object getResult();

	Throwable getException();

	List<String> getWarnings();
}
