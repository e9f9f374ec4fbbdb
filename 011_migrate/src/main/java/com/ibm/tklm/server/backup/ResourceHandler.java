/*
 * Both public operations build a PrivilegedExceptionAction and hand it to runAsServer, which gets
 * the server subject and runs the action under it. Inside each action, a new WebsphereAdminAdapter
 * issues the admin calls in order. Every failure, whether from the subject lookup, the admin calls
 * or the action itself, reaches the caller as a KLMException.
 */
package com.ibm.tklm.server.backup;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.server.wsadmin.WebsphereAdminAdapter;
import com.ibm.websphere.security.WSSecurityException;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Stops and starts the server's database resources and scheduler, as the server identity: the
 * scheduler data source is paused to stop; both data sources are resumed and the scheduler started
 * to start.
 */
public class ResourceHandler {

	private static final String CLASS_NAME = ResourceHandler.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();

	private static final String TKLM_SCHEDULER_JNDI_NAME = "sched/sklmScheduler";
	private static final String TKLM_DATASOURCE_NAME = "SKLM DataSource";
	private static final String TKLM_SCHEDULER_XA_DATASOURCE_NAME = "SKLM scheduler XA Datasource";

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static ResourceHandler theInstance = new ResourceHandler();

	private ResourceHandler() {
	}

	public static ResourceHandler getInstance() {
		return theInstance;
	}

	public void stopDB2ResourcesAndScheduler() throws KLMException {
		runAsServer("stopDB2ResourcesAndScheduler", new PrivilegedExceptionAction<Object>() {
			@Override
			public Object run() throws Exception {
				WebsphereAdminAdapter client = new WebsphereAdminAdapter();
				client.pauseDataSource(TKLM_SCHEDULER_XA_DATASOURCE_NAME);
				return null;
			}
		});
	}

	public void startDB2andSchedulers() throws KLMException {
		runAsServer("startDB2andSchedulers", new PrivilegedExceptionAction<Object>() {
			@Override
			public Object run() throws Exception {
				WebsphereAdminAdapter client = new WebsphereAdminAdapter();
				// The steps run in order. If one throws, the later steps are skipped and
				// runAsServer turns the error into a KLMException.
				client.resumeDataSource(TKLM_DATASOURCE_NAME);
				client.resumeDataSource(TKLM_SCHEDULER_XA_DATASOURCE_NAME);
				client.startScheduler(TKLM_SCHEDULER_JNDI_NAME);
				return null;
			}
		});
	}

	private void runAsServer(String methodName, PrivilegedExceptionAction<Object> action) throws KLMException {
		try {
			Subject subject;
			try {
				subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
			} catch (WSSecurityException e) {
				// Thrown outside the PrivilegedActionException catch below, so this KLMException
				// goes straight to the caller.
				debug.trace("klmapi", CLASS_NAME, methodName, e.getMessage());
				throw new KLMException(e);
			}
			PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, action);
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			// A KLMException thrown by the action is rethrown as is and not traced. Other
			// exceptions are traced under the caller's method name and then wrapped.
			if (e instanceof KLMException) {
				throw (KLMException) e;
			}
			debug.trace("klmapi", CLASS_NAME, methodName, e.getMessage());
			throw new KLMException(e);
		}
	}
}
