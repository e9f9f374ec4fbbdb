// Stand-in for the application server's security context manager: runs actions as a given
// subject (javax.security.auth.Subject.doAs) or as the server subject, whose one principal is
// the operating-system user the JVM runs as.
package com.ibm.ws.security.core;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.common.auth.WSPrincipalImpl;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class ContextManager {

	private final Subject serverSubject = new Subject();

	ContextManager() {
		serverSubject.getPrincipals().add(new WSPrincipalImpl(System.getProperty("user.name")));
		serverSubject.setReadOnly();
	}

	public Subject getServerSubject() throws WSSecurityException {
		return serverSubject;
	}

	public Object runAsSpecified(Subject subject, PrivilegedExceptionAction action) throws PrivilegedActionException {
		return Subject.doAs(subject, action);
	}

	public Object runAsSpecified(Subject subject, PrivilegedAction action) {
		return Subject.doAs(subject, action);
	}

	public Object runAsSystem(PrivilegedExceptionAction action) throws PrivilegedActionException {
		return Subject.doAs(serverSubject, action);
	}
}
