/*
 * Identifies the process that reports an audit event. The host name and pid are taken when the
 * object is created, and toString gives them as [host=...;pid=...].
 */
package com.ibm.tklm.common.audit;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Names the component that raised an audit event: the local host and the process id of this JVM,
 * taken when the event is made.
 */
public class ComponentId implements Serializable {
	private static final long serialVersionUID = 1L;

	private String hostName = "localhost";
	private long processId = ProcessHandle.current().pid();

	public ComponentId() {
		try {
			// If the local host cannot be resolved, the constructor keeps the field's initial
			// value instead of failing.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// keep "localhost"
		}
	}

	public String toString() {
		return "[host=" + hostName + ";pid=" + processId + "]";
	}
}
