/*
 * Response header that holds the server version, a status and an optional message, all set only
 * through the constructors. Its checks mirror those of the request header.
 */
package com.ibm.tklm.common.agent.client.payload;

import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.Serializable;

public class AgentResponseHeader implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String agentServerVersion;
	private int responseStatus = -1;
	private String message = null;
	
	/**
	 * Leaves the message null.
	 */
	public AgentResponseHeader(String agentServerVersion, int status) {
		this(agentServerVersion, status, null);
	}
	
	public AgentResponseHeader(String agentServerVersion, int status, String msg) {
		this.agentServerVersion = agentServerVersion;
		this.responseStatus = status;
		this.message = msg;
	}
	
	public String getAgentServerVersion() {
		return agentServerVersion;
	}

	public int getResponseStatus() {
		return responseStatus;
	}
	
	public String getMessage() {
		return this.message;
	}
	/**
	 * Rejects a null or all-whitespace server version and any negative status, including the
	 * starting value -1. A status of 0 or above passes. Nothing here reads the message, so a null
	 * message is accepted.
	 */
	public void validate() throws AgentException {

		if (agentServerVersion == null || agentServerVersion.trim().length() == 0)
			throw new AgentException("Agent client version not set in request header.");

		if (responseStatus < 0)
			throw new AgentException("Invalid Agent request id set in request header.");

	}
}
