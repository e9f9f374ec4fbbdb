/*
 * Calls a remote agent over SSL on behalf of a user session. Each request first passes an
 * authorization check for the Config operation. It then builds a client socket factory through
 * AgentServiceUtil and sends the request with SKLMAgentServiceUtil to a host and agent port. These
 * come either from a caller-given multi-master instance or from this node's own instance. Both
 * services are looked up once in the constructor and shared by the two methods.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.AgentServiceSpi;

import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

public class AgentServiceImpl implements AgentServiceSpi {
	private static final String CLASS_NAME = AgentServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private  PropertyResource resource = null;
	private  AuthorizationService authService;
	private  MultiMasterService muliMasterService;

	/**
	 * If either service cannot be obtained, the exception is traced and rethrown, so no instance
	 * is built without them.
	 */
	public AgentServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
		try {
			authService = ServiceFactory.getAuthorizationService();
			muliMasterService = ServiceFactory.getMultiMasterService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "AgentServiceImpl()", ex);
			throw ex;
		}
	}

	public AgentServiceResponseParameters invokeAgentService(
			KLMUserSession user, KMTMultiMasterInstance instance,
			AgentServiceRequestParameters agentRequest) throws KLMException {

		final String METHOD_NAME = "invokeAgentService";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
		// The check sits outside the try, so a permission failure reaches the caller as thrown.
		// Any failure inside the try, including a KLMException, is wrapped in a new KLMException.
		authService.checkPermission(user, KLMOperation.Config, null);
		
		try {
			
		   SSLSocketFactory sf = null;
		   // Passing null makes AgentServiceUtil fall back to its default key store target.
		   sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
		   

			return SKLMAgentServiceUtil.executeAgentService(
					instance.getIpHostname(), instance.getAgentPort(),
					agentRequest, sf);
		} catch (Exception e) {

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage(), e);
			throw new KLMException(e);
		}

	}
	
	/**
	 * Works like the other overload but targets the local node. It resolves that node's instance
	 * through the multi-master service using the caller's session.
	 */
	public AgentServiceResponseParameters invokeAgentService(
			KLMUserSession user, AgentServiceRequestParameters agentRequest)
			throws KLMException {

		final String METHOD_NAME = "invokeAgentService";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

		authService.checkPermission(user, KLMOperation.Config, null);
		
		SSLSocketFactory sf = null;
		try {
			
			// Fetched inside the try, so a lookup failure is traced and wrapped like a connection
			// failure.
			KMTMultiMasterInstance myInstance = muliMasterService
					.getMyNodeInstance(user);
			
		    sf = AgentServiceUtil.loadAgentClientSocketFactory(null);


			return SKLMAgentServiceUtil.executeAgentService(
					myInstance.getIpHostname(), myInstance.getAgentPort(),
					agentRequest, sf);
		} catch (Exception e) {

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage(), e);
			throw new KLMException(e);

		}
	}

}
