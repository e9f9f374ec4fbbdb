/*
 * Privileged action whose run serves one connection by calling the owning EkmSettings'
 * serveRequest, and always returns null.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import java.security.PrivilegedExceptionAction;

/**
 * Serves the requests of one connection as the server subject.
 */
class SubjectAction implements PrivilegedExceptionAction<Object> {
	final EkmSettings owner;

	SubjectAction(EkmSettings owner) {
		this.owner = owner;
	}

	@Override
	public Object run() throws Exception {
		owner.serveRequest();
		return null;
	}
}
