/*
 * A serializable request that carries a header and an optional property set; the properties start
 * null and are never checked.
 */
package com.ibm.tklm.common.agent.client.payload;

import com.ibm.tklm.common.agent.exception.AgentException;

import java.util.Properties;

public class AgentGenericReqPayload implements IAgentClientRequestPayload {

	private static final long serialVersionUID = 1L;
	private AgentRequestHeader requestHeader;
	private Properties properties;

	public AgentGenericReqPayload() {

	}

	/**
	 * Fails when the header is missing, and otherwise applies the header's own version and request
	 * id checks.
	 */
	public void validate() throws AgentException {

		if (requestHeader == null)
			throw new AgentException("AgentVersionReqPayload validation failed, client version value is missing.");

		requestHeader.validate();
	}

	public AgentRequestHeader getRequestHeader() {

		return requestHeader;
	}

	public void setRequestHeader(AgentRequestHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return this.properties;
	}

}
