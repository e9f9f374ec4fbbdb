// Stand-in for the application server's subject access. Caller and run-as subject are both the
// subject the current thread runs as (javax.security.auth.Subject.doAs), null outside of one.
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.WSSecurityException;

import java.security.AccessController;

import javax.security.auth.Subject;

public class WSSubject {

	private WSSubject() {
	}

	public static Subject getCallerSubject() throws WSSecurityException {
		return Subject.getSubject(AccessController.getContext());
	}

	public static Subject getRunAsSubject() throws WSSecurityException {
		return Subject.getSubject(AccessController.getContext());
	}
}
