package com.ibm.sklm.agent.config;

import com.ibm.tklm.common.agent.exception.AgentException;

/**
 * Holds one process-wide configuration object, made by reflection from a class name, which
 * defaults to AgentConfigImpl. Callers must call init() on it before get() returns loaded values.
 */
public abstract class AgentConfig  {
	private static AgentConfig agentConfigInstance = null;
	public static final String DEFAULT_AGENT_CONFIG_IMPL_CLASS = "com.ibm.sklm.agent.config.AgentConfigImpl";
	
	public static AgentConfig getInstance() throws AgentException {
		return getInstance(DEFAULT_AGENT_CONFIG_IMPL_CLASS);
	}
	
	public abstract void init() throws AgentException;
	
	public abstract Object get(String item) throws AgentException;
	
	/**
	 * The first call creates the instance with its no-argument constructor. Later calls return
	 * that cached instance and ignore configClass. Reflection failures are wrapped in
	 * AgentException.
	 */
	private static AgentConfig getInstance(String configClass)
			throws AgentException {
		if (agentConfigInstance == null) {
			try {
				Class c = Class.forName(configClass);
				agentConfigInstance = (AgentConfig) (c.newInstance());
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
