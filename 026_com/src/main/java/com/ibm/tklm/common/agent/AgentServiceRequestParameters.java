/*
 * Plain holder for an agent request. Until they are set, type reads 0 and params reads null. The
 * setter keeps the caller's Properties object itself, not a copy.
 */
package com.ibm.tklm.common.agent;

import java.util.Properties;

/**
 * One request to an agent: the request type ID and its name/value parameters, which may be null.
 */
public class AgentServiceRequestParameters {

	private int type;
	private Properties params;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Properties getParams() {
		return params;
	}

	public void setParams(Properties params) {
		this.params = params;
	}
}
