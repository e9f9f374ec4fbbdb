/*
 * Base for periodic agent services, where each call to run() is one tick. A tick reads the
 * multimaster setup state from config and skips itself while a setup is in progress. Otherwise it
 * opens a DB connection, calls the subclass's performService with it and the self instance, and
 * closes the connection afterwards. Subclasses supply performService, getName and the rest of
 * IAgentService. getPresentUTCTimeInLong gives them the current time in epoch milliseconds.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class AbstractAgentService implements Runnable, IAgentService, SKLMAgentConstants {

	/**
	 * Holds the runtime subclass's name, so traces show the concrete service.
	 */
	protected final String CLASS_NAME = this.getClass().getName();
	protected final String PLUGIN_NAME = "AGENT";
	protected AgentLogger debug = AgentLogger.getInstance();
	private static final String MULTIMASTER_SETUP_STATE = "multimasterSetupState";

	@Override
	public void run() {
		final String methodName = "run";
		int retVal = 0;
		String multimasterSetupState = null;
		Connection conn = null;
		KMTMultiMasterInstance mmSelfInst = null;
		AgentConfigHelper helper = null;
		// Any failure here leaves the state null, so the tick still runs; mmSelfInst may then be
		// null when passed to performService.
		try {
			Config config = TKLMUtil.getConfig(true);
			helper = AgentConfigHelper.getInstance();
			mmSelfInst = helper.getInstanceConfig(false).getSelf();
			multimasterSetupState = (String) config.get(MULTIMASTER_SETUP_STATE);
		} catch (Exception e) {
			// if we can't get the state, log it and continue as if no setup is running
			debug.trace("all", CLASS_NAME, "run() - Error while reading property '"
					+ MULTIMASTER_SETUP_STATE + "' ", e);
			multimasterSetupState = null;
		}

		// Only null, SUCCESSFUL or FAILED (any case) let the tick continue. Any other value means
		// a setup is under way, and the tick returns without touching the database.
		if (!(multimasterSetupState == null || multimasterSetupState.equalsIgnoreCase("SUCCESSFUL")
				|| multimasterSetupState.equalsIgnoreCase("FAILED"))) {
			debug.trace("all", CLASS_NAME, "run()",
					"multimaster setup is in progress, so avoid invoking the agent service.");
			return;
		}
		// A connection failure is tolerated, and performService is then called with a null
		// connection.
		try {
			conn = SKLMAgentUtil.getConnection();
		} catch (AgentException ae) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to get DB connection", ae);
			conn = null;
		}
		try {
			// Only AgentException is caught here; a runtime exception from performService leaves
			// run after the finally block closes the connection.
			retVal = performService(conn, mmSelfInst);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"done performService on " + this.getName() + ", return code " + retVal);
		} catch (AgentException ae) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while performService on " + this.getName(), ae);
		} finally {
			if (conn != null) {
				SKLMAgentUtil.closeConnection(conn);
			}
		}
	}

	/**
	 * Date.getTime is epoch milliseconds and does not depend on the calendar's time zone, so the
	 * UTC calendar yields the current instant.
	 */
	protected long getPresentUTCTimeInLong() throws AgentException {
		final String methodName = "getPresentUTCTimeInLong()";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		long presentUTCTimeInLong = 0;
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		Date date = calendar.getTime();
		presentUTCTimeInLong = date.getTime();
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "presentUTCTimeInLong => " + presentUTCTimeInLong);
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return presentUTCTimeInLong;
	}
}
