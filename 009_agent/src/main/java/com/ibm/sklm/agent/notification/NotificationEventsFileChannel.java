/*
 * Publishing channel that writes a formatted event string to a file. The constructor picks one
 * file per instance in agent/notifications under the agent scripts path, named notification_ plus
 * a timestamp and .xml, and creates the directory and an empty file. Each publish rewrites that
 * file.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationEventsFileChannel implements INotificationEventChannel {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = NotificationEventsFileChannel.class.getName();
	private static File directory;
	private File fileToWriteIn;
	
	public NotificationEventsFileChannel() {
		super();
		try {
			Date startTimestamp = new Date();
			// Fourteen digits of local date and time followed by the zone offset, so channels
			// created in the same second share one file name.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmssZ");
			String strTime = formatter.format (startTimestamp);
			String directorypath =MultiMasterAgentUtil.getAgentScriptsFilePath()+File.separator+"agent"+File.separator+"notifications"+File.separator;
			directory = new File(directorypath);
			String notificationFileName = directorypath+"notification_"+strTime+".xml";
			fileToWriteIn = new File(notificationFileName);

			if(!directory.exists()){
				// mkdir creates only the last directory level; if a parent is missing,
				// createNewFile fails and the constructor throws.
				directory.mkdir();
			}
			if (!fileToWriteIn.exists()) {
				fileToWriteIn.createNewFile();
			}
		}catch(Exception e){
			debug.trace("AGENT",CLASS_NAME,"","Fail to initialize notificationFileName ",e);
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public boolean publishEventInChannel(Object toPublishData)
			throws AgentException {
		String METHOD_NAME="publishEventInChannel()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);

		// The lock is this instance's File object, so it orders publishes on the same channel
		// only.
		synchronized (fileToWriteIn) {

			FileWriter fr = null;
			try {
				
				// FileWriter opens in overwrite mode, so each publish replaces the previous
				// content.
				fr = new FileWriter(fileToWriteIn); 
				// The data must be a String, as the XML formatter returns; write errors are only
				// logged and the method still returns true.
				fr.write((String)toPublishData);
				debug.trace("AGENT",CLASS_NAME,"","Written Events in File Successfully");
			}  catch (IOException e) {
				debug.trace("AGENT",CLASS_NAME,"","Fail to write events in file",e);
				e.printStackTrace();
			} finally {
				//close resources
				try {
					if (fr != null) {
						fr.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		debug.exit("all",CLASS_NAME,METHOD_NAME);
		return true;
			
	}

}
