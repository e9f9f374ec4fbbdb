/*
 * Request header whose client version and request id are fixed by the constructor and have no
 * setters. validate rejects a blank version or a negative id.
 */
package com.ibm.tklm.common.agent.client.payload;

import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.Serializable;

public class AgentRequestHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private String agentClientVersion;
	private int requestId = -1;

	public AgentRequestHeader(String agentClientVersion, int reqId) {
		this.agentClientVersion = agentClientVersion;
		this.requestId = reqId;
	}

	public String getAgentClientVersion() {

		return agentClientVersion;
	}

	public int getRequestId() {

		return requestId;
	}

	/**
	 * An id of 0 passes. An id of -1, the field's starting value, fails, and so does a version
	 * made only of spaces.
	 */
	public void validate() throws AgentException {

		if (agentClientVersion == null || agentClientVersion.trim().length() == 0)
			throw new AgentException("Agent client version not set in request header.");

		if (requestId < 0)
			throw new AgentException("Invalid Agent request id set in request header.");

	}

}
