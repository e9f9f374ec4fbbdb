/*
 * Contract for requests that AgentClient validates and then serializes whole onto its socket.
 */
package com.ibm.tklm.common.agent.client.payload;

import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.Serializable;
import java.util.Properties;

public interface IAgentClientRequestPayload extends Serializable {

	public void setRequestHeader(AgentRequestHeader requestHeader);

	public AgentRequestHeader getRequestHeader();

	/**
	 * Must throw AgentException for a payload that may not be sent.
	 */
	public void validate() throws AgentException;

	public void setProperties(Properties properties);

	public Properties getProperties();

}
