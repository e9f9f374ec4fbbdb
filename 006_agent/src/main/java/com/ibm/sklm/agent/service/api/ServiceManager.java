/*
 * Builds the list of agent services enabled in the agent config's service string. Each enabled
 * service is fetched through its own getInstance and initialised before it is added.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.impl.AgentMaintenanceServiceImpl;
import com.ibm.sklm.agent.service.api.impl.AgentMonitorServiceImpl;
import com.ibm.sklm.agent.service.api.impl.DataSynchronizeServiceImpl;
import com.ibm.sklm.agent.service.api.impl.HADRTakeoverServiceImpl;
import com.ibm.sklm.agent.service.api.impl.PortMonitoringServiceImpl;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.List;

/*
 * This Class is used to get/return all the configured Agent Services in List object
 * */
public class ServiceManager {

	
	/**
	 * Tokens are matched with String.contains, so order in the string has no effect: the list
	 * always follows AgentMonitoring, PortMonitoring, TakeOver, DataSynchronize, AgentMaintenance.
	 * For example, "PortMonitoring,AgentMonitoring" gives the agent monitor first, then port
	 * monitoring. A token repeated in the string still yields one entry, and an empty string
	 * yields an empty list.
	 */
	public static List<AbstractAgentService> getServices(AgentConfigHelper helper) throws KLMException {
	
		List<AbstractAgentService> services = new ArrayList<AbstractAgentService>();

		String servicesList = helper.getService();

		if (servicesList.contains(IAgentService.AGENT_MONITORING_SERVICE)) {
			AbstractAgentService service = AgentMonitorServiceImpl.getInstance();
			// initService runs before the service is added, so an exception here aborts the whole
			// call and returns no list.
			service.initService(helper, null);
			services.add(service);
		}

		if (servicesList.contains(IAgentService.PORT_MONITORING_SERVICE)) {
			AbstractAgentService service = PortMonitoringServiceImpl.getInstance();
			service.initService(helper, null);
			services.add(service);
		}

		if (servicesList.contains(IAgentService.TAKE_OVER_SERVICE)) {
			AbstractAgentService service = HADRTakeoverServiceImpl.getInstance();
			service.initService(helper, null);
			services.add(service);
		}

		if (servicesList.contains(IAgentService.DATA_SYNCHRONIZE_SERVICE)) {
			AbstractAgentService service = DataSynchronizeServiceImpl.getInstance();
			service.initService(helper, null);
			services.add(service);
		}
		
		if (servicesList.contains(IAgentService.AGENT_MAINTENANCE_SERVICE)) {
			AbstractAgentService service = AgentMaintenanceServiceImpl.getInstance();
			service.initService(helper, null);
			services.add(service);
		}

		return services;
	}
}
