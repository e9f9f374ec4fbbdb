// Stand-in for the application server's security context manager: keeps the caller subject of
// the request each thread serves (set and cleared by the host), runs actions as a given subject
// or as the server subject (javax.security.auth.Subject.doAs, and the thread's run-as subject for
// the time of the action); the server subject's one principal is the operating-system user the
// JVM runs as.
package com.ibm.ws.security.core;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.common.auth.WSPrincipalImpl;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class ContextManager {

	private final Subject serverSubject = new Subject();
	private final ThreadLocal<Subject> caller = new ThreadLocal<Subject>();
	private final ThreadLocal<Subject> runAs = new ThreadLocal<Subject>();

	ContextManager() {
		serverSubject.getPrincipals().add(new WSPrincipalImpl(System.getProperty("user.name")));
		serverSubject.setReadOnly();
	}

	public Subject getServerSubject() throws WSSecurityException {
		return serverSubject;
	}

	/** The host sets the authenticated caller of the request this thread serves; null clears it. */
	public void setCallerSubject(Subject subject) {
		if (subject == null) {
			caller.remove();
		} else {
			caller.set(subject);
		}
	}

	public Subject getCallerSubject() {
		return caller.get();
	}

	public Subject getInvocationSubject() {
		return runAs.get();
	}

	public Object runAsSpecified(Subject subject, PrivilegedExceptionAction action) throws PrivilegedActionException {
		Subject before = runAs.get();
		runAs.set(subject);
		try {
			return Subject.doAs(subject, action);
		} finally {
			runAs.set(before);
		}
	}

	public Object runAsSpecified(Subject subject, PrivilegedAction action) {
		Subject before = runAs.get();
		runAs.set(subject);
		try {
			return Subject.doAs(subject, action);
		} finally {
			runAs.set(before);
		}
	}

	public Object runAsSystem(PrivilegedExceptionAction action) throws PrivilegedActionException {
		return runAsSpecified(serverSubject, action);
	}
}
