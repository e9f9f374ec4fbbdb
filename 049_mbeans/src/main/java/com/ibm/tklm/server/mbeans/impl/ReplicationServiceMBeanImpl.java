/*
 * Lets replication be run, started, stopped and queried through a WebSphere runtime MBean. Each
 * call is forwarded to a ReplicationService from ServiceFactory, passing a null KLMUserSession.
 * The raw ArrayList and int results come straight from the service.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.ReplicationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.ReplicationServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.ArrayList;

public class ReplicationServiceMBeanImpl extends RuntimeCollaborator implements ReplicationServiceMBean {

	private ReplicationService replicationService = null;

	public ReplicationServiceMBeanImpl()
									throws KLMException {
		replicationService = ServiceFactory.getReplicationService();
	}

	@Override
	public ArrayList replicate(String namespace, Integer domainId) throws KLMException {
		// namespace and domainId go to the service unchanged, and a null domainId is not checked
		// here.
		return replicationService.replicate((KLMUserSession) null, namespace, domainId);
	}

	@Override
	public int startReplication() throws KLMException {
		// The int status code from the service is returned without interpretation, as is the one
		// from stopReplication.
		return replicationService.startReplication((KLMUserSession) null);
	}

	@Override
	public int stopReplication() throws KLMException {
		return replicationService.stopReplication((KLMUserSession) null);
	}

	@Override
	public ArrayList statusReplication() throws KLMException {
		return replicationService.statusReplication((KLMUserSession) null);
	}

}
