/*
 * Plain holder for an agent response. All fields start at 0 or null, so a status that was never
 * set reads as 0, the success value. The setters keep the given references, so later changes to
 * the caller's Properties show through getParams.
 */
package com.ibm.tklm.common.agent;

import java.util.Properties;

/**
 * An agent's answer to one request: the request type, the status (0 means success), the agent's
 * message and the returned name/value parameters.
 */
public class AgentServiceResponseParameters {

	private int type;
	private int status;
	private String message;
	private Properties params;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Properties getParams() {
		return params;
	}

	public void setParams(Properties params) {
		this.params = params;
	}
}
