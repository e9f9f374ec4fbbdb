/*
 * Wraps the WebSphere ContextManagerFactory so that callers can run a PrivilegedExceptionAction
 * under a given Subject or as the server's system identity, and can fetch the server Subject. A
 * shared instance created at class initialization is reached through getInstance. Each instance
 * method passes its call straight to the current ContextManagerFactory instance.
 */
package com.ibm.tklm.common.util;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Class to ensure exception action is executed in a privileged block i.e.
 * through a Subject.
 */
public class PrivilegedExceptionActionExecutionHelper {

	// static object initialization thread safe
	private static PrivilegedExceptionActionExecutionHelper instance = new PrivilegedExceptionActionExecutionHelper();

	public PrivilegedExceptionActionExecutionHelper() {

	}

	public static PrivilegedExceptionActionExecutionHelper getInstance() {
		return instance;
	}

	public Object runAsSpecified(Subject subject, PrivilegedExceptionAction pea)
			throws PrivilegedActionException {
		return ContextManagerFactory.getInstance().runAsSpecified(subject, pea);
	}

	/**
	 * Always returns false, whatever the state.
	 */
	public static boolean isPrivilegedSubjectExecution() {
		return false;
	}

	public Subject getServerSubject() throws WSSecurityException {
		return ContextManagerFactory.getInstance().getServerSubject();
	}

	public Object runAsSystem(PrivilegedExceptionAction pea)
			throws PrivilegedActionException {
		return ContextManagerFactory.getInstance().runAsSystem(pea);
	}

}
