/*
 * Reads, adds and deletes single properties in one of two local configuration stores, chosen by
 * the type argument. "MM" in any letter case selects the MMConfig store, while anything else,
 * including null, selects the general Config store. Add and delete write the store back right
 * after the change. Every method catches Exception, logs it and returns normally, so callers get
 * no AgentException from these paths.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.service.api.AgentUpdateConfigService;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.util.TKLMUtil;

public class AgentUpdateConfigServiceImpl extends AgentUpdateConfigService{
	
	private static final String PLUGIN_NAME = "AGENT";
	private static AgentLogger debug = AgentLogger.getInstance();
	private static String CLASS_NAME = AgentUpdateConfigServiceImpl.class.getName();
	
	
	@Override
	public void addConfig(String type, String property, String value) throws AgentException {
		String methodName = "addConfig(String type, String property, String value)";
		try {
			if (type != null && type.equalsIgnoreCase("MM")) {
				MMConfig mmConfig = TKLMUtil.getMMConfig(true);
			mmConfig.add(property, value);
			mmConfig.write();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in MMConfig");
			} else {
				Config config = TKLMUtil.getConfig(true);
				config.add(property, value);
				config.write();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in SKLMConfig");
			}
		} catch (Exception e) {
			// A failed load, add or write leaves only a trace entry; the caller cannot tell that
			// the property was not stored.
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to update property" + e);
		}
	}
	 
	@Override
	public void deleteConfig(String type, String property) throws AgentException {
		String methodName = "deleteConfig(String type, String property)";
		try {
			if (type != null && type.equalsIgnoreCase("MM")) {
				MMConfig mmConfig = TKLMUtil.getMMConfig(true);
			mmConfig.delete(property);
			mmConfig.write();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in MMConfig");
			} else {
				Config config = TKLMUtil.getConfig(true);
				config.delete(property);
				config.write();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in SKLMConfig");
			}		
		}catch (Exception e) {
			// As with addConfig, a failed delete is only traced and the method still returns
			// normally.
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to delete property" + e);
		}
	}

	/**
	 * Returns null when reading fails, because value starts as null and the catch leaves it
	 * unchanged; callers cannot tell a failed read from a stored null.
	 */
	@Override
	public Object getConfig(String type, String property) throws AgentException {
		String methodName = "getConfig(String type, String property)";
		Object value = null;
		try {
			if (type != null && type.equalsIgnoreCase("MM")) {
				MMConfig mmConfig = TKLMUtil.getMMConfig(true);
				value  = mmConfig.get(property);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in MMConfig");
			} else {
				Config config = TKLMUtil.getConfig(true);
				value = config.get(property);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in SKLMConfig");
			}				
		}catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to delete property" + e);
		}
		return value;
	}

}
