/*
 * Runs a MultiMasterAgentInvokerThread task on a repeating schedule for the servlet's lifetime,
 * but only when PropertyChecker.isRunningInContainer() reports false. init builds a one-thread
 * scheduled executor that starts the task at once and then waits a configured number of seconds
 * after each run ends before starting the next. destroy stops that executor.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.ui.thread.MultiMasterAgentInvokerThread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class MultiMasterAgentInvokerServlet extends HttpServlet{

	private static final long serialVersionUID = -3419065588025411721L;
	private static final String CLASS_NAME = MultiMasterAgentInvokerServlet.class.getName();
	private static final KMSDebug debug = KMSDebug.getInstance();
	private static final String AGENT_POLLING_INTERVAL_PROPERTY = "agent.invoker.polling.interval";

	/**
	 * Stays null when init skips scheduling, which is why destroy checks it first.
	 */
	ScheduledExecutorService scheduledExecService = null;

	// Stop pool Threads.
	public void destroy() {

		if (scheduledExecService != null) {
			// shutdownNow interrupts a run in progress and drops the pending next run.
			scheduledExecService.shutdownNow();
		}
	}

	// execute a thread task after a fixed delay
	@Override
	public void init() throws ServletException {
		super.init();
		debug.entry("console", CLASS_NAME, "init()");

		if (!PropertyChecker.isRunningInContainer()) {
			MultiMasterAgentInvokerThread agentInvokerThread = new MultiMasterAgentInvokerThread();
			scheduledExecService = Executors.newScheduledThreadPool(1);
			// With a fixed delay and one thread, runs never overlap; with the default of 600, each
			// run starts ten minutes after the previous one finished.
			scheduledExecService.scheduleWithFixedDelay(agentInvokerThread, 0, getTimeInterval(), TimeUnit.SECONDS);
		}
	}

	// determine the time between consecutive agent invocations
	private long getTimeInterval() {

		debug.entry("server", CLASS_NAME, "getTimeInterval()");

		Config config = TKLMUtil.getConfig();
		String agentPollingIntervalProperty = null;

		try {
			agentPollingIntervalProperty = (String) config.get(AGENT_POLLING_INTERVAL_PROPERTY);
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "getTimeInterval()", e);
			agentPollingIntervalProperty = null;
		}

		// A missing property or a failed config read both fall back to 600 seconds.
		if (agentPollingIntervalProperty == null) {
			return 600L;
		}

		debug.exit("server", CLASS_NAME, "getTimeInterval()");

		// The value is read as seconds; text that is not a whole number makes parseLong throw
		// NumberFormatException out of init.
		return Long.parseLong(agentPollingIntervalProperty);
	}
}
