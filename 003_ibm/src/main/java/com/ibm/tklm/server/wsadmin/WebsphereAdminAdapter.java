/*
 * Each public method builds a JMX ObjectName pattern and passes it, with an operation name, to
 * invokeOnAll. That method queries all matching MBeans and invokes the operation on each one with
 * no arguments. The trailing ",*" lets the pattern match beans that have further key properties,
 * so several MBeans can match one name. No match is treated as an error, not as a silent no-op.
 */
package com.ibm.tklm.server.wsadmin;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.util.Set;

import javax.management.ObjectName;

/**
 * Drives server resources through the application server's admin service: pauses and resumes a
 * data source (found by name) and starts or stops a scheduler (found by JNDI name).
 */
public class WebsphereAdminAdapter {

	private static final String CLASS_NAME = WebsphereAdminAdapter.class.getName();
	private static KMSDebug debug = TKLMUtil.getDebug();

	private final AdminService adminService = AdminServiceFactory.getAdminService();

	public void pauseDataSource(String dataSourceName) throws KLMException {
		// For a data source named myDS the query is WebSphere:type=DataSource,name=myDS,* and the
		// operation is pause.
		invokeOnAll("WebSphere:type=DataSource,name=" + dataSourceName + ",*", "pause");
	}

	public void resumeDataSource(String dataSourceName) throws KLMException {
		invokeOnAll("WebSphere:type=DataSource,name=" + dataSourceName + ",*", "resume");
	}

	public void startScheduler(String schedulerJndiName) throws KLMException {
		invokeOnAll("WebSphere:type=WASScheduler,jndiName=" + schedulerJndiName + ",*", "start");
	}

	public void stopScheduler(String schedulerJndiName) throws KLMException {
		invokeOnAll("WebSphere:type=WASScheduler,jndiName=" + schedulerJndiName + ",*", "stop");
	}

	/**
	 * A KLMException thrown inside is rethrown unchanged. Any other failure, such as a malformed
	 * pattern or a failed invoke, is traced and wrapped. The loop stops at the first MBean that
	 * fails, and beans already invoked keep the result of the operation.
	 */
	private void invokeOnAll(String query, String operation) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, operation, new Object[] { query });
		try {
			Set names = adminService.queryNames(new ObjectName(query), null);
			if (names == null || names.isEmpty()) {
				throw new KLMException("No MBean found for " + query);
			}
			for (Object name : names) {
				adminService.invoke((ObjectName) name, operation, null, null);
			}
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, operation, e.getMessage());
			throw new KLMException(e);
		}
		debug.exit("klmapi", CLASS_NAME, operation);
	}
}
