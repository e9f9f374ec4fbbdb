package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;

/**
 * Declares management calls that start, stop and query replication, and replicate one namespace
 * for a domain ID. The status and replicate calls return raw ArrayLists.
 */
public interface ReplicationServiceMBean {

	public ArrayList replicate(String namespace, Integer domainId) throws KLMException;

	public int startReplication() throws KLMException;

	public int stopReplication() throws KLMException;

	public ArrayList statusReplication() throws KLMException;
}
