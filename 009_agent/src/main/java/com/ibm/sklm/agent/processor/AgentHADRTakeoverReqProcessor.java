/*
 * Handles the agent request that promotes this instance's DB2 database to HADR primary. The
 * constructor caches the local and primary instance records and the notification factory. run()
 * refuses instances that are not HADR standbys, runs the takeover command and checks the new role
 * in db2pd output. On success it records this host as acting primary in mm_config and in the
 * KMT_MM_INSTANCE table, then publishes an event and writes one response to the client stream.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.notification.INotificationEventChannel;
import com.ibm.sklm.agent.notification.INotificationEventFormatter;
import com.ibm.sklm.agent.notification.NotificationEvent;
import com.ibm.sklm.agent.notification.NotificationFactory;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLSocket;

public class AgentHADRTakeoverReqProcessor extends AgentRequestProcessor {

	private final int REQUEST_ID = 16;
	private AgentConfigHelper helper = null;
	private KMTMultiMasterInstance selfInst = null;
	private KMTMultiMasterInstance primaryInst = null;
	private NotificationFactory notificationFactory = null;

	/**
	 * Configuration is read once, at construction; if AgentConfigHelper fails, only the trace
	 * records it and the cached fields stay null for run().
	 */
	public AgentHADRTakeoverReqProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);

		final String methodName = "run()";
		try {
			helper = AgentConfigHelper.getInstance();
			selfInst = helper.getInstanceConfig(true).getSelf();
			primaryInst = helper.getInstanceConfig(true).getPrimary();
			notificationFactory = NotificationFactory.getInstance();

		} catch (AgentException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to load AgentConfigHelper in constructor. ", e);
		}
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

	/**
	 * Performs the HADR takeover on this instance and publishes a
	 * notification event when the takeover command succeeds.
	 */
	@Override
	public void run() {
		final String methodName = "run()";
		String message = "HADR Takeover completed successfully";
		AbstractAgentCmdExecUtil cmdUtil = null;
		int retVal = -1;
		// 1 means failure and becomes 0 only once the PRIMARY role is confirmed, so a zero
		// takeover return code alone still answers with failure.
		int responseStatus = 1;

		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		try {
			// Only HADR types 1 and 2 continue, and an instance already flagged as acting primary
			// is refused even then; this reply sends plain text, not a message key.
			if ((selfInst != null && (selfInst.getHadrType() != 2 && selfInst.getHadrType() != 1))
					|| selfInst.getActingPrimary()) {
				message = "Cannot TAKEOVER as, instance is not configured as HADR standby, "
						+ "It may be primary, Node OR acting primary. ";
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message);
				this.sendResponse(responseStatus, message);
				return;
			}

			// run the DB2 HADR takeover command
			cmdUtil = AbstractAgentCmdExecUtil.newInstance();
			// retVal starts at -1, so an exception before this call leaves it non-zero and skips
			// the notification block.
			retVal = cmdUtil.execDB2TakeoverHADR();

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeove command retCode : " + retVal);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeove command output : " + cmdUtil.getCommandContent() + cmdUtil.getErrorContent());
			if (retVal == 0) {

				// check if HADR role updated to PRIMARY
				cmdUtil.execDB2PD();
				String cmdContent = cmdUtil.getCommandContent();
				// The role counts as promoted only if db2pd output contains exactly "HADR_ROLE =
				// PRIMARY"; null output falls through to CTGKM3006E.
				if ((cmdContent != null) && (cmdContent.indexOf("HADR_ROLE = PRIMARY") >= 0)) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "HADR Role updated to primary");

					// update configuration and send response.
					responseStatus = 0;
					message = "CTGKM3005I";

					// update mm_config file
					MMConfig mmConf = TKLMUtil.getMMConfig(true);
					// The file is written before the database, so mm_config names this host as
					// acting primary even if the table update later fails.
					mmConf.add("actingPrimary", selfInst.getIpHostname());
					mmConf.write();

					// Errors inside are traced and swallowed, so the response stays successful
					// whatever the database outcome.
					updateDatabasePostTakeover();
				} else {
					message = "CTGKM3006E";
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Couldn't verify if HADR role upgraded to Primary.");
				}
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeove command failed");
				message = "CTGKM2995E";
			}
		} catch (AgentException ie) {
			message = "CTGKM2995E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, ie);
		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, message, th);
		}

		// Keyed on the command's return code only, so an event is built whenever takeover returned
		// 0, even if the role check did not confirm PRIMARY.
		if(retVal == 0){
			List<NotificationEvent> events = new ArrayList<NotificationEvent>();
			NotificationEvent event = new NotificationEvent();
			String eventData = null;
			// Standby priority index 1 selects CTGKM3389I and any other index CTGKM3390I, each
			// formatted with this host's name.
			if(selfInst.getStandbyPriorityIndex() == 1){
				eventData = resource.getFormattedString("CTGKM3389I", new Object[] {selfInst.getIpHostname()});
				event.setEventCode("CTGKM3389I");
			}
			else {
				eventData = resource.getFormattedString("CTGKM3390I", new Object[] {selfInst.getIpHostname()});
				event.setEventCode("CTGKM3390I");
			}
			
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "eventData = " + eventData );
			event.setEventData(eventData);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			event.setEventDateTime(eventTime.toString());
			events.add(event);
			INotificationEventFormatter formattor = notificationFactory.getNotificationEventFormattor();
			INotificationEventChannel channel = notificationFactory.getNotificationPublisherChannel();
			try {
				// A publish failure is only traced and does not change the response.
				Object eventsToPublish = formattor.convertEventInFormat(events);
				channel.publishEventInChannel(eventsToPublish);
			} catch (AgentException e) {
				debug.trace("all", CLASS_NAME, methodName, "Error during publishing Auto takeover notificationEvents", e);
			}
			
			debug.trace("all", CLASS_NAME, methodName, "Auto takeover event Published successfully");

		}
		
		
		// send response to HADR takeover service
		this.sendResponse(responseStatus, resource.getFormattedString(message, new Object[] { "HADR takeover service" }));
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * Clears ACTING_PRIMARY to 0 for every row in this instance's cluster, then sets it to 1 for
	 * the row matching this host; run in the other order, the cluster-wide clear would reset this
	 * row too. Both updates share one commit, so an exception skips the commit; the connection is
	 * closed in all cases.
	 */
	private void updateDatabasePostTakeover() {
		String methodName = "updateDatabasePostTakeover()";
		Connection conn = null;
		PreparedStatement pstat = null;
		int recordsUpdated = 0;

		String MM_INST_UPDATE_ACTP_FALSE_SQL = "UPDATE KMT_MM_INSTANCE SET ACTING_PRIMARY = ? "
				+ " WHERE CLUSTER_NAME = ? ";

		String MM_INST_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET ACTING_PRIMARY = ? WHERE IP_HOSTNAME = ?";

		try {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self Instance " + selfInst);
			// Waits 15 seconds before connecting; an interrupt here lands in the catch and skips
			// both updates.
			Thread.sleep(15000);
			conn = SKLMAgentUtil.getDBConnectionFromMMInstance(selfInst, 30);
			pstat = conn.prepareStatement(MM_INST_UPDATE_ACTP_FALSE_SQL);
			pstat.setInt(1, 0);
			pstat.setString(2, selfInst.getClusterName());
			recordsUpdated = pstat.executeUpdate();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set isActingPrimary to false, Records updated " + recordsUpdated);
			pstat.close();

			pstat = conn.prepareStatement(MM_INST_UPDATE_SQL);

			pstat.setInt(1, 1);

			pstat.setString(2, selfInst.getIpHostname());

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self IP_HOSTNAME is :  " + selfInst.getIpHostname());
			recordsUpdated = pstat.executeUpdate();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set isActingPrimary to true, Records updated " + recordsUpdated);
			pstat.close();

			conn.commit();

		} catch (Exception ex) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while updating database after takeover", ex);
		} finally {
			SKLMAgentUtil.closeConnection(conn);
		}
	}

}
