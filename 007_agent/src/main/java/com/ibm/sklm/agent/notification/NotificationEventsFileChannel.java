/*
 * Writes published notification data as text into an XML file in an agent/notifications directory
 * under the agent scripts path. The file name carries the UTC time when the channel was created,
 * so each publish on one instance rewrites that same file.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class NotificationEventsFileChannel implements INotificationEventChannel {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = NotificationEventsFileChannel.class.getName();

	private static File directory;
	private File fileToWriteIn;

	public NotificationEventsFileChannel() {
		try {
			java.util.Date dt = new java.util.Date();
			String strTime = TKLMUtil.formatDateToUTC(dt, "yyyyMMddHHmmss");
			String directorypath = MultiMasterAgentUtil.getAgentScriptsFilePath() + File.separator + "agent"
					+ File.separator + "notifications" + File.separator;
			directory = new File(directorypath);
			String notificationFileName = directorypath + "notification_" + strTime + ".xml";
			fileToWriteIn = new File(notificationFileName);
			// mkdir creates only the last directory level, so the parent path must already exist
			// or createNewFile fails.
			if (!directory.exists()) {
				directory.mkdir();
			}

			if (!fileToWriteIn.exists()) {
				fileToWriteIn.createNewFile();
			}
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, "", "Fail to initialize notificationFileName ", e);
			// Any setup failure, such as a file that cannot be created, surfaces as an unchecked
			// exception from the constructor.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean publishEventInChannel(Object toPublishData) throws AgentException {
		final String METHOD_NAME = "publishEventInChannel()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);

		// Locks on this instance's file object, so writes through one channel instance happen one
		// at a time.
		synchronized (fileToWriteIn) {
			FileWriter fr = null;
			try {
				// FileWriter without the append flag truncates the file, so it keeps only the most
				// recent publish.
				fr = new FileWriter(fileToWriteIn);
				// The cast requires toPublishData to be a String; any other type throws
				// ClassCastException.
				fr.write((String) toPublishData);
				debug.trace("AGENT", CLASS_NAME, "", "Written Events in File Successfully");
			} catch (IOException e) {
				debug.trace("AGENT", CLASS_NAME, "", "Fail to write events in file", e);
				e.printStackTrace();
			} finally {
				// close the file
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		// The result is true on every path that returns; write failures are only traced and
		// printed.
		return true;
	}
}
