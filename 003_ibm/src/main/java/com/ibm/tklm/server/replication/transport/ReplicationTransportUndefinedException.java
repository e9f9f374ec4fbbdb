/*
 * A checked exception that carries only a message and no cause, so callers must declare or catch
 * it.
 */
package com.ibm.tklm.server.replication.transport;

/**
 * Thrown when the replication transport (its SSL listener port) is not defined in the
 * configuration.
 */
public class ReplicationTransportUndefinedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReplicationTransportUndefinedException(String message) {
		super(message);
	}
}
