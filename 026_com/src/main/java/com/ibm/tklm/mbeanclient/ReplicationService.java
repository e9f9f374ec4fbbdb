/*
 * Lazily created singleton client that maps starting, stopping, querying and triggering
 * replication onto named operations of the inherited invoke, each with a matching type-signature
 * array. Start and stop unbox an Integer reply, so a null reply there throws a
 * NullPointerException. The list-returning calls pass the reply through as a raw ArrayList.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;

public class ReplicationService extends MBeanClient {
	private static final String SERVICE_NAME = "ReplicationService";
	private static ReplicationService client;
	
	private ReplicationService() throws KLMException {
		super(SERVICE_NAME);
	}
	
	public static ReplicationService getInstance() throws KLMException {
		// Created on first use and reused afterwards; unlike ReplicationConfigService, no proxy
		// lookup is involved.
		if(client == null) client = new ReplicationService(); 
		return client;
	}

	public int startReplication() throws KLMException {
		final String opName = "startReplication";
		final String [] signature = null;
		final String [] params = null;
		final Object result =invoke(opName, params, signature);
		return ((Integer)result).intValue();		
	}
	
	public int stopReplication() throws KLMException {
		final String opName = "stopReplication";
		final String [] signature = null;
		final String [] params = null;
		final Object result =invoke(opName, params, signature);
		return ((Integer)result).intValue();		
	}
	
	public ArrayList statusReplication() throws KLMException {
		final String opName = "statusReplication";
		final String [] signature = null;
		final String [] params = null;
		final Object result =invoke(opName, params, signature);
		return (ArrayList)result;
	}
	
	public ArrayList replicate(String hostname, Integer port) throws KLMException {
		final String opName = "replicate";
		final String [] signature = { "java.lang.String", "java.lang.Integer"};
		// Host and port go in an Object array so the port keeps its boxed Integer type, matching
		// its signature entry.
		final Object [] params = {hostname, port};
		final Object result =invoke(opName, params, signature);
		return (ArrayList)result;
	}
}
