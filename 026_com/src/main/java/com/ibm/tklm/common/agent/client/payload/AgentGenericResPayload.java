/*
 * A serializable response that pairs a header with a property set. The properties start as an
 * empty set, but the two-argument constructor and the setter replace it, so a caller that passes
 * null leaves them null. Nothing is validated here.
 */
package com.ibm.tklm.common.agent.client.payload;

import java.util.Properties;

public class AgentGenericResPayload implements IAgentClientResponsePayload {

	private static final long serialVersionUID = 1L;
	private AgentResponseHeader responseHeader;
	private Properties properties = new Properties();

	public AgentGenericResPayload(AgentResponseHeader rh) {
		responseHeader = rh;
	};

	public AgentGenericResPayload(AgentResponseHeader rh, Properties p) {
		this(rh);
		properties = p;
	}

	public AgentResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(AgentResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

}
