/*
 * Contract for the object AgentClient reads back after each request and casts to this type.
 */
package com.ibm.tklm.common.agent.client.payload;

import java.io.Serializable;
import java.util.Properties;

public interface IAgentClientResponsePayload extends Serializable {

	public AgentResponseHeader getResponseHeader();

	public void setResponseHeader(AgentResponseHeader responseHeader);

	public void setProperties(Properties properties);

	public Properties getProperties();
}
