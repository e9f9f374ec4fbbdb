/*
 * Declares the agent-service contract. Both overloads take a user session and request parameters,
 * return response parameters and report failure as KLMException. The second overload also takes a
 * KMTMultiMasterInstance.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

/**
 * This interface describe the features of Agent in general
 * 
 */

public interface AgentServiceSpi {
	
	
	public AgentServiceResponseParameters invokeAgentService(KLMUserSession userSession,AgentServiceRequestParameters parameters) throws KLMException;
	
	public AgentServiceResponseParameters invokeAgentService(KLMUserSession userSession, KMTMultiMasterInstance mmtInstance, AgentServiceRequestParameters parameters) throws KLMException;
	
}
