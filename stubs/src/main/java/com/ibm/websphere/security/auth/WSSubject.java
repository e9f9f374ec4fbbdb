// Stand-in for the application server's subject access. The caller subject is the one the host
// set for the request the current thread serves (ContextManager.setCallerSubject); the run-as
// subject is the one of a runAsSpecified/runAsSystem in progress on this thread, else the caller.
// Both are kept per thread, so doPrivileged and in-process JMX dispatch do not lose them.
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;

import javax.security.auth.Subject;

public class WSSubject {

	private WSSubject() {
	}

	public static Subject getCallerSubject() throws WSSecurityException {
		return ContextManagerFactory.getInstance().getCallerSubject();
	}

	public static Subject getRunAsSubject() throws WSSecurityException {
		Subject runAs = ContextManagerFactory.getInstance().getInvocationSubject();
		return runAs != null ? runAs : getCallerSubject();
	}
}
