// Stand-in for the application server's application management proxy: forwards to the
// "WebSphere:type=AppManagement" MBean registered in this process's admin service.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.util.Hashtable;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.ObjectName;

public class AppManagementProxy implements AppManagement {

	private static final String[] SIGNATURE = { String.class.getName(), Hashtable.class.getName(), String.class.getName() };

	private final AdminService adminService;
	private final ObjectName appManagement;

	private AppManagementProxy(AdminService adminService, ObjectName appManagement) {
		this.adminService = adminService;
		this.appManagement = appManagement;
	}

	public static AppManagement getJMXProxyForServer() throws JMException {
		AdminService adminService = AdminServiceFactory.getAdminService();
		Set names = adminService.queryNames(new ObjectName("WebSphere:type=AppManagement,*"), null);
		if (names.isEmpty()) {
			throw new InstanceNotFoundException("WebSphere:type=AppManagement");
		}
		return new AppManagementProxy(adminService, (ObjectName) names.iterator().next());
	}

	public String startApplication(String appName, Hashtable prefs, String workspaceID) throws JMException {
		return (String) adminService.invoke(appManagement, "startApplication", new Object[] { appName, prefs, workspaceID }, SIGNATURE);
	}

	public String stopApplication(String appName, Hashtable prefs, String workspaceID) throws JMException {
		return (String) adminService.invoke(appManagement, "stopApplication", new Object[] { appName, prefs, workspaceID }, SIGNATURE);
	}
}
