/*
 * Abstract configuration source for the agent, with one shared instance created on first request
 * by loading the implementation class by name through reflection. Concrete classes supply init,
 * get and getSelfInstance. getInstance does not call init, so callers must call it before reading
 * values.
 */
package com.ibm.sklm.agent.config;

import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

public abstract class AgentConfig {

	private static AgentConfig agentConfigInstance = null;

	public static final String DEFAULT_AGENT_CONFIG_IMPL_CLASS = "com.ibm.sklm.agent.config.AgentConfigImpl";

	public static AgentConfig getInstance() throws AgentException {
		return getInstance(DEFAULT_AGENT_CONFIG_IMPL_CLASS);
	}

	public abstract void init() throws AgentException;

	public abstract Object get(String item) throws AgentException;

	public abstract KMTMultiMasterInstance getSelfInstance();

	private static AgentConfig getInstance(String configClass)
			throws AgentException {
		Class clazz;
		// Later calls return the cached object. The named class needs an accessible no-argument
		// constructor for newInstance, and its reflective failures are rethrown wrapped in
		// AgentException.
		if (agentConfigInstance == null) {
			try {
				clazz = Class.forName(configClass);
				agentConfigInstance = (AgentConfig) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				throw new AgentException(e);
			} catch (InstantiationException e) {
				throw new AgentException(e);
			} catch (IllegalAccessException e) {
				throw new AgentException(e);
			}
		}
		return agentConfigInstance;
	}
}
