/*
 * Periodic agent service that reloads the trust store through SKLMAgentUtil.loadtrustStore each
 * time performService runs. getInstance hands out one shared instance. The run interval comes from
 * the truststore.update.svc.interval config key and falls back to 300. Setup and teardown hooks do
 * nothing.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.Map;

public class AgentUpdateTruststoreServiceImpl extends AbstractAgentService {

	private long interval = 300;
	private static AgentUpdateTruststoreServiceImpl agentUpdateTruststore = null;
	private static final String SERVICE_NAME = "TruststoreUpdateService";

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static AgentUpdateTruststoreServiceImpl getInstance() throws KLMException {
		initialize();
		if (agentUpdateTruststore == null) {
			agentUpdateTruststore = new AgentUpdateTruststoreServiceImpl();
		}
		return agentUpdateTruststore;
	}

	private static void initialize() throws KLMException {

	}

	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {

	}

	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {
		final String METHOD_NAME = "performService()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		// Load failures are logged and swallowed, so performService returns 0 whether or not the
		// trust store was reloaded.
		try {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Initiating loadtruststore()");
			SKLMAgentUtil.loadtrustStore();
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "finished loadtruststore()");
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Exception while loading truststore", e);
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return 0;
	}

	@Override
	public void destroyService() throws AgentException {
 
	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}

	/**
	 * Reads the config on every call, so a changed key is seen the next time the interval is asked
	 * for; a missing key or a KLMException yields the default 300, while a value such as "600" is
	 * parsed to 600.
	 */
	@Override
	public long getInterval() {
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("truststore.update.svc.interval");
			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}

		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return interval;
	}

}
