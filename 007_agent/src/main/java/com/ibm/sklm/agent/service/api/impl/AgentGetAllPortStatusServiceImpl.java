package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.service.api.AgentGetAllPortStatusService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.MonitorPorts;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the status of the ports configured for the local instance
 * 
 *
 */
public class AgentGetAllPortStatusServiceImpl extends
		AgentGetAllPortStatusService
{
	/**
	 * The plugin name
	 */
	private static final String PLUGIN_NAME = "AGENT";

	/**
	 * The logger
	 */
	private static AgentLogger debug = AgentLogger.getInstance();

	/**
	 * The class name, Using this as the third parameter for many of the trace
	 * methods.
	 */
	private static String CLASS_NAME = AgentGetAllPortStatusServiceImpl.class
			.getName();

	/**
	 * KMT Multi Master instance entity object
	 */
	private static KMTMultiMasterInstanceEntity multiMasterInstanceEntity = KMTMultiMasterInstanceEntity
			.getInstance();

	/**
	 * Helper method to validate the response
	 * 
	 * @param response
	 * @throws AgentException
	 */
	private void validateResponse(AgentServiceResponseParameters response)
			throws AgentException
	{
		// Any non-zero status is treated as failure, and the exception carries the response's own
		// message.
		if (response.getStatus() != 0)
		{
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * Get all port status of main server
	 * 
	 * @return map
	 */
	@Override
	public Map<String, Integer> getAllPortsStatus(Connection conn,
			KMTMultiMasterInstance selfInst) throws AgentException
	{
		// Reads the ports recorded for this host and filters them through MonitorPorts. A host
		// name lookup failure is turned into AgentException before any database access.
		final String METHOD_NAME = "getAllPortsStatus(Connection conn, KMTMultiMasterInstance selfInst)";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		String hostName = null;
		try
		{
			hostName = SKLMAgentUtil.getLocalHostName();
		}
		catch (UnknownHostException e)
		{
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"Unable to get local hostName", e);
			// The wrapped value is the lookup exception's cause, not the lookup exception itself.
			throw new AgentException(e.getCause());
		}

		multiMasterInstanceEntity.getMultiMasterInstance(conn, hostName);
		Map<String, Integer> allPortsMap = getAllPorts(conn, hostName);
		Map<String, Integer> nonReachablePortsMap = new HashMap<String, Integer>();

		// Only entries for which isPortAvailable returns true are kept, with their key and port
		// unchanged. An empty map means no port matched.
		for (Map.Entry<String, Integer> port : allPortsMap.entrySet())
		{
			if (isPortAvailable(port.getValue()))
			{
				nonReachablePortsMap.put(port.getKey(), port.getValue());
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"nonReachablePort = " + port);
			}
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return nonReachablePortsMap;
	}

	/**
	 * Get all list of ports from local node's instance
	 * 
	 * @return
	 * @throws AgentException
	 */
	private Map<String, Integer> getAllPorts(Connection connObj, String hostName)
			throws AgentException
	{
		final String METHOD_NAME = "getAllPorts()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		Map<String, Integer> ports = new HashMap<String, Integer>();

		// The empty map created above is replaced by the entity's result.
		ports = multiMasterInstanceEntity.getAllPorts(connObj, hostName);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return ports;
	}

	/**
	 * Takes port as a input parameter and check where the port is reachable or
	 * not
	 * 
	 * @param port
	 * @return
	 */
	private boolean isPortAvailable(int port)
	{
		final String METHOD_NAME = "isPortAvailable(port)";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		MonitorPorts monitorPorts = MonitorPorts.getInstance();
		// Returns exactly what MonitorPorts reports for the port; no further check is made here.
		boolean isPortReachable = monitorPorts.isPortAvailable(port);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return isPortReachable;
	}

}
