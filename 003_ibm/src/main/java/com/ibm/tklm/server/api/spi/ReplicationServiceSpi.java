/*
 * Declares replication control for a session: replicate takes a lastRepl string and a count and
 * returns a raw ArrayList. Start and stop return an int status, and status is reported as a list
 * or as one Boolean.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.util.ArrayList;

public interface ReplicationServiceSpi {
	
	/**
	 * count is an Integer, so a null count is possible in a call.
	 */
	public ArrayList replicate(KLMUserSession session, String lastRepl, Integer count) throws KLMException;

	public int startReplication(KLMUserSession session) throws KLMException;
	
	public int stopReplication(KLMUserSession session) throws KLMException;

	public ArrayList statusReplication(KLMUserSession session) throws KLMException;

	/*
	 * Method to get the status of replication.
	 */
	public Boolean getReplicationStatus() throws KLMException;
	
}
