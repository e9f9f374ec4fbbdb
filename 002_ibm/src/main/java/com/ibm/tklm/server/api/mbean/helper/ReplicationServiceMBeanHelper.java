/*
 * Forwards replication requests to a ReplicationService taken from ServiceFactory at construction,
 * each with a null session; replicate targets a given host and port, start and stop return the
 * service's int result, and statusReplication returns its untyped ArrayList unchanged.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.ReplicationService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.ArrayList;

public class ReplicationServiceMBeanHelper {

private ReplicationService replicationService = null;
	
	public ReplicationServiceMBeanHelper() throws KLMException {
		this.replicationService = ServiceFactory.getReplicationService();
	}
	
	/**
	 * The hostname and port are forwarded without checks.
	 */
	public ArrayList replicate(String hostname, Integer port) throws KLMException {
		return this.replicationService.replicate((KLMUserSession) null, hostname, port);
	}
	
	public int startReplication() throws KLMException {
		return this.replicationService.startReplication((KLMUserSession) null);
	}
	
	public int stopReplication() throws KLMException {
		return this.replicationService.stopReplication((KLMUserSession) null);
	}
	
	public ArrayList statusReplication() throws KLMException {
		return this.replicationService.statusReplication((KLMUserSession) null) ;
	}
}
