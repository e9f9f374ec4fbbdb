/*
 * Restarts either the whole application server process or only the sklm_kms application, running
 * the admin work through PrivilegedExceptionActionExecutionHelper.runAsSystem. Both paths set the
 * shared static flag isServerRestarting before acting, and nothing here clears it, so
 * isServerRestarting reports true once either method has reached that point in this JVM. restart
 * records audit events for both success and failure, while restartSKLMApp only writes trace
 * output.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementProxy;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Set;

import javax.management.ObjectName;

public class RestartWebSphereServer {
	
	private static KMSDebug debug = KMSDebug.getDebug();
	private static final String CLASS_NAME = "RestartWebSphereServer";
	private static boolean isServerRestarting = false;
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	/**
	 * Used as the source object in the TKLMUtil audit calls made from the static methods.
	 */
	private static RestartWebSphereServer obj = new RestartWebSphereServer();
	public static final String TKLM_CONNECTION_PROVIDER = "tklm.connection.provider";


	public static void restart() throws KLMException {
		debug.entry( "KMIP", CLASS_NAME, "restart");
		try {
			PrivilegedExceptionActionExecutionHelper.getInstance()
					.runAsSystem(new PrivilegedExceptionAction()  {
						public Object run() throws Exception {
							AdminService adminService = AdminServiceFactory.getAdminService();
							if (adminService != null ) {
								String nodeName = adminService.getNodeName();
								String processName = adminService.getProcessName();
								// The trailing ,* makes this a pattern query, matching Server
								// MBeans for this node and process whatever their other key
								// properties.
								ObjectName objName = new ObjectName(
										"WebSphere:type=Server,node=" + nodeName + ",process=" + processName + ",*");
								// The flag is set before the MBean lookup, so it stays true even
								// when the lookup fails and a KLMException follows.
								isServerRestarting = true;
								Set result = adminService.queryNames(objName, null);
								// Exactly one match is required. Zero matches or several matches
								// take the failure branch, which writes an audit record and throws
								// KLMException.
								if (result.size() == 1) {
									ObjectName finalObjName = (ObjectName) result
											.iterator().next();
									// clear the connection provider property before restarting
									System.clearProperty( TKLM_CONNECTION_PROVIDER );
									debug.trace("klmcli", CLASS_NAME,
											"restart",
											"Restarting Websphere server after successful restore...");
									// The result of the MBean's restart operation becomes
									// runAsSystem's return value, and restart discards it.
									return adminService.invoke(finalObjName, "restart", null, null);								
								} else {
									debug.trace("klmcli", CLASS_NAME,
											"restart",
											"Error restrating server. Can't find Server MBean");
									TKLMUtil.auditRuntimeEventFailure(obj, "Restart Server", "IBM Guardium Key Lifecycle Manager Server", pr.getString("CTGKM2937E"));
									throw new KLMException();
								}
							} else {
								debug.trace("klmcli", CLASS_NAME,
										"restart",
										"Error restrating server. adminService can't be found.");
								TKLMUtil.auditRuntimeEventFailure(obj, "Restart Server", "IBM Guardium Key Lifecycle Manager Server", pr.getString("CTGKM2937E"));
								throw new KLMException();
							}
						}
					});
		} catch (PrivilegedActionException ex) {
			// A PrivilegedActionException is traced, printed, and audited as a failure, then
			// replaced by a plain KLMException that carries no cause.
			debug.trace("klmcli", CLASS_NAME,
					"restart",
					"Error restrating server. " + ex.getMessage());
				ex.printStackTrace();
				TKLMUtil.auditRuntimeEventFailure(obj, "Restart Server", "IBM Guardium Key Lifecycle Manager Server", pr.getString("CTGKM2937E"));
				throw new KLMException();
		}
		// Reached only when runAsSystem returned normally, meaning the restart operation was
		// invoked.
		TKLMUtil.auditRuntimeEventSuccess(obj, "Restart Server", "IBM Guardium Key Lifecycle Manager Server", pr.getString("CTGKM2936I"));
		debug.exit("KMIP", CLASS_NAME, "restart");
	}

	public static void restartSKLMApp() throws KLMException {
		debug.entry( "KMIP", CLASS_NAME, "restartSKLMApp");
		try {
			PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(new PrivilegedExceptionAction()  {
						public Object run() throws Exception {
							AdminServiceFactory.getAdminService();
							isServerRestarting = true;

							// When no proxy is obtained, the stop and start steps are skipped and
							// the method still ends normally, with the flag already set to true.
							AppManagement applicationManager = AppManagementProxy.getJMXProxyForServer();

							if (applicationManager != null) {
								debug.trace("klmcli", CLASS_NAME, "restartSKLMApp", "Stop Application - Start");
								// Stop runs before start; if stopApplication throws,
								// startApplication is never attempted.
								applicationManager.stopApplication("sklm_kms", new Hashtable(), null);
								debug.trace("klmcli", CLASS_NAME, "restartSKLMApp", "Stop Application - Complete");
								debug.trace("klmcli", CLASS_NAME, "restartSKLMApp", "Start Application - Start");
								applicationManager.startApplication("sklm_kms", new Hashtable(), null);
								debug.trace("klmcli", CLASS_NAME, "restartSKLMApp", "Start Application - Complete");
							}
							return applicationManager;
						}
					});
		} catch (PrivilegedActionException ex) {
			debug.trace("klmcli", CLASS_NAME,
					"restartSKLMApp",
					"Error restrating server. " + ex.getMessage());
			// Unlike restart, this failure path writes no audit record and prints no stack trace.
			throw new KLMException();
		}
		debug.exit("KMIP", CLASS_NAME, "restartSKLMApp");
	}
	
	public static boolean isServerRestarting() {
		return isServerRestarting;
	}
}
