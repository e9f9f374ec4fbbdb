/*
 * Gives replication code the authorization service from ServiceFactory, the same shared instance.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;

/**
 * Hands the replication code the services it uses; they are the ones of ServiceFactory.
 */
public class ReplicationServiceFactory {

	public static AuthorizationService getAuthorizationService() throws KLMException {
		return ServiceFactory.getAuthorizationService();
	}
}
