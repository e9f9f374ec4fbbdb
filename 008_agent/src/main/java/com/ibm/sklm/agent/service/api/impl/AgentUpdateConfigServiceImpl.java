/*
 * Reads, adds or deletes a single property in one of several configuration stores, chosen by a
 * case-insensitive type string. "MM" selects the multi-master config. "Kerberos" selects the
 * Kerberos config, but only for add. Any other type, including null, uses the main config. Each
 * change is persisted right after it is made. Exceptions are traced and not rethrown.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.service.api.AgentUpdateConfigService;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.KerberosConfig;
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
			if(type != null && type.equalsIgnoreCase("MM")){
				MMConfig mmConfig = TKLMUtil.getMMConfig(true);
				mmConfig.add(property, value);
				mmConfig.write();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in MMConfig");
			} else if (type != null && type.equalsIgnoreCase("Kerberos")) {
				KerberosConfig krbConfig = TKLMUtil.getKerberosConfig(true);
				krbConfig.add(property, value);
				krbConfig.sync();
			} else {
				Config config = TKLMUtil.getConfig(true);
				config.add(property, value);
				config.write();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in SKLMConfig");
			}
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to update property" + e);
		}
	}

	@Override
	public void deleteConfig(String type, String property) throws AgentException {
		String methodName = "deleteConfig(String type, String property)";
		try{
			if(type != null && type.equalsIgnoreCase("MM")){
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
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to delete property" + e);
		}
	}

	@Override
	public Object getConfig(String type, String property) throws AgentException {
		String methodName = "getConfig(String type, String property)";
		Object value = null;
		try {
			if(type != null && type.equalsIgnoreCase("MM")){
				MMConfig mmConfig = TKLMUtil.getMMConfig(true);
				value = mmConfig.get(property);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in MMConfig");
			} else {
				Config config = TKLMUtil.getConfig(true);
				value = config.get(property);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "in SKLMConfig");
			}
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to delete property" + e);
		}
		return value;
	}

}
