/*
 * Builds the list of agent services to run from the configured service string. Each known service
 * name found in that string selects its implementation, which is fetched through its getInstance
 * method, initialized with the agent configuration and no extra properties, and added to the list.
 * The order of the returned list is fixed by this code, not by the order of names in the
 * configuration.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.notification.NotificationServiceImpl;
import com.ibm.sklm.agent.service.api.impl.AgentMaintenanceServiceImpl;
import com.ibm.sklm.agent.service.api.impl.AgentMonitorServiceImpl;
import com.ibm.sklm.agent.service.api.impl.AgentUpdateTruststoreServiceImpl;
import com.ibm.sklm.agent.service.api.impl.ClusterManagementServiceImpl;
import com.ibm.sklm.agent.service.api.impl.DataSynchronizeServiceImpl;
import com.ibm.sklm.agent.service.api.impl.HADRTakeoverServiceImpl;
import com.ibm.sklm.agent.service.api.impl.PortMonitoringServiceImpl;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This will create all service instances and store them in a list
 *
 */
public class ServiceManager {

	public static List<AbstractAgentService> getServices(AgentConfigHelper agentConfig) throws KLMException{
		
		List<AbstractAgentService> services = new ArrayList<AbstractAgentService>();
		// Matching is by substring, so separators don't matter; a value such as
		// "TakeOverService,PortMonitoring" yields the port monitoring service and then the
		// takeover service. A null string throws a NullPointerException at the first contains
		// check.
		String servicesList = agentConfig.getService();
		 
		//create services based on the configured service list
 		
		if(servicesList.contains(IAgentService.AGENT_MONITORING_SERVICE)){
			AbstractAgentService service = AgentMonitorServiceImpl.getInstance();
			// If any initService throws, the exception propagates and the services already
			// initialized are not returned.
			service.initService(agentConfig, null);
			services.add(service);
		}
		
		if(servicesList.contains(IAgentService.PORT_MONITORING_SERVICE)){
			AbstractAgentService service = PortMonitoringServiceImpl.getInstance();
			service.initService(agentConfig, null);
			services.add(service);
		}
		
		if(servicesList.contains(IAgentService.TAKE_OVER_SERVICE)){
			AbstractAgentService service = HADRTakeoverServiceImpl.getInstance();
			service.initService(agentConfig, null);
			services.add(service);
		}
		
		if(servicesList.contains(IAgentService.DATA_SYNCHRONIZE_SERVICE)){
			AbstractAgentService service = DataSynchronizeServiceImpl.getInstance();
			service.initService(agentConfig, null);
			services.add(service);
		}
		
		if(servicesList.contains(IAgentService.AGENT_MAINTENANCE_SERVICE)){
			AbstractAgentService service = AgentMaintenanceServiceImpl.getInstance();
			service.initService(agentConfig, null);
			services.add(service);
		}
		
		if(servicesList.contains(IAgentService.NOTIFICATION_SERVICE)){
			AbstractAgentService service = NotificationServiceImpl.getInstance();
			service.initService(agentConfig, null);
			services.add(service);
		}
		
		if(servicesList.contains(IAgentService.TRUSTSTORE_SERVICE)){
			AbstractAgentService service = AgentUpdateTruststoreServiceImpl.getInstance();
			service.initService(agentConfig, null);
			services.add(service);
		}
		if(servicesList.contains(IAgentService.CLUSTER_MANAGEMENT_SERVICE)){
			AbstractAgentService service = ClusterManagementServiceImpl.getInstance();
			service.initService(agentConfig, null);
			services.add(service);
		}
		
		return services;
	}
}
