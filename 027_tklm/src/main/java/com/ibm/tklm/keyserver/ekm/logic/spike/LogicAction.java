/*
 * Lets SpikeLogic.LogicProcessMsg be run through a privileged call; run returns null and lets any
 * exception pass through.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import java.security.PrivilegedExceptionAction;

/**
 * Serves the requests of one connection as the server subject.
 */
class LogicAction implements PrivilegedExceptionAction<Object> {
	final SpikeLogic owner;

	LogicAction(SpikeLogic owner) {
		this.owner = owner;
	}

	@Override
	public Object run() throws Exception {
		owner.LogicProcessMsg();
		return null;
	}
}
