/*
 * Declares the replication operations a provider implements: starting, stopping and querying
 * replication for a user session, applying replication data tagged with a sequence number, and
 * reading an overall status flag that takes no session.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.util.ArrayList;

public interface ReplicationServiceSpi {

	
	public ArrayList replicate(KLMUserSession user, String replData, Integer seqNum) throws KLMException;
	
	
	public int startReplication(KLMUserSession user) throws KLMException;

	
	public int stopReplication(KLMUserSession user) throws KLMException;
	
	
	public ArrayList statusReplication(KLMUserSession user) throws KLMException ;
	
	public Boolean getReplicationStatus() throws KLMException ;
}
