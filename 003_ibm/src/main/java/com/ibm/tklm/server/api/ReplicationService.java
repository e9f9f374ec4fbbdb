/*
 * Forwards every replication request to the ReplicationServiceSpi supplied to the package-private
 * constructor, adding no logic of its own, so return values and KLMExceptions come straight from
 * the provider.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.ReplicationServiceSpi;

import java.util.ArrayList;

public class ReplicationService implements KLMService
{
	private ReplicationServiceSpi spi;

	/**
	 * Create replication service, delegating to the service provider
	 * implementation as passed in via spi argument
	 */
	ReplicationService(ReplicationServiceSpi spi)
	{
		this.spi = spi; 
	}
	
	
	public ArrayList replicate(KLMUserSession subject, String hostname, Integer port)
	throws KLMException {
		return spi.replicate(subject, hostname, port);
	}

	public int startReplication(KLMUserSession subject)
	throws KLMException {
		return spi.startReplication(subject);
	}

	public int stopReplication(KLMUserSession subject)
	throws KLMException {
		return spi.stopReplication(subject);
	}

	public ArrayList statusReplication(KLMUserSession subject)
	throws KLMException {
		return spi.statusReplication(subject);
	}
	
	/**
	 * Unlike the other calls, takes no user session and passes none to the provider.
	 */
	public Boolean getReplicationStatus() throws KLMException
	{
		return spi.getReplicationStatus();
	}
}
