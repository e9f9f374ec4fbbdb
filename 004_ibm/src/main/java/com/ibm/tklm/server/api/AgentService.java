/*
 * Forwards agent-service requests unchanged to the AgentServiceSpi given at construction, either
 * as is or aimed at a given multi-master instance; unlike the other services here it does not
 * implement KLMService.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.spi.AgentServiceSpi;

public class AgentService {
    /**
     * Set only in the constructor and never checked for null, so a null spi fails only when a
     * method is first called.
     */
    private AgentServiceSpi spi;

    public AgentService(AgentServiceSpi spi) {
        this.spi = spi;
    }

    public AgentServiceResponseParameters invokeAgentService(KLMUserSession user,
            AgentServiceRequestParameters agentRequest) throws KLMException {
        return this.spi.invokeAgentService(user, agentRequest);
    }

    public AgentServiceResponseParameters invokeAgentService(KLMUserSession user, KMTMultiMasterInstance instance,
            AgentServiceRequestParameters agentRequest) throws KLMException {
        return this.spi.invokeAgentService(user, instance, agentRequest);
    }
}
