/*
 * Chooses how events are formatted and published from the configured channel name. getInstance
 * creates the single factory on its first call and reads that name from the agent configuration;
 * if reading fails, the default FILE stays. The static getters return the XML formatter and the
 * file channel when the name is null, empty or FILE in any case, and null for any other value,
 * SMTP included.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;

public class NotificationFactory {
	
	private static final String CLASS_NAME = NotificationFactory.class.getName();
	private static AgentLogger debug = AgentLogger.getInstance();
	private static AgentConfigHelper helper;
	private static NotificationFactory factory = null;
	private static String eventPublishChannel = "FILE";

	private NotificationFactory() {}

	/**
	 * The name is read only on the first call; static getters used before that see the default
	 * FILE.
	 */
	public static NotificationFactory getInstance() throws AgentException{
		String METHOD_NAME = "getInstance()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);

		if (factory == null) {
			factory = new NotificationFactory();
			helper = AgentConfigHelper.getInstance();
			initializeNotificationMetaData();
			
		}

		debug.exit("all",CLASS_NAME,METHOD_NAME);
		return factory;
	}

	private static  void initializeNotificationMetaData()  {
		String METHOD_NAME = "initializeNotificationMetaData()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		
		try{
			eventPublishChannel = helper.getNotificationEventPublishChannel();
			debug.trace("AGENT",CLASS_NAME,"eventPublishChannel="+eventPublishChannel,"");
		}catch(AgentException e){
			debug.trace("AGENT",CLASS_NAME,"Unable to read required event format from AgentStarter.properties",e);
		}
		
		debug.exit("all",CLASS_NAME,METHOD_NAME);
	}
	
	public static INotificationEventFormatter getNotificationEventFormattor(){
		String METHOD_NAME = "getNotificationEventFormattor()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		INotificationEventFormatter formatter = null;
		
		// For example, "file" or "" give the XML formatter. "SMTP" passes the outer test, matches
		// the inner one and leaves formatter null.
		if(eventPublishChannel != null && !(eventPublishChannel.equalsIgnoreCase("") || eventPublishChannel.equalsIgnoreCase("FILE"))){
			
			if(eventPublishChannel.equalsIgnoreCase("SMTP")){
			}
		}else{
			formatter = new NotificationEventXMLFormatter();
		}
		
		debug.exit("all",CLASS_NAME,METHOD_NAME);
		return formatter;
	}
	
	public static NotificationEventsFileChannel getNotificationPublisherChannel(){
		String METHOD_NAME = "getNotificationPublisherChannel()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		NotificationEventsFileChannel channel = null;
		if(eventPublishChannel != null && !(eventPublishChannel.equalsIgnoreCase("") || eventPublishChannel.equalsIgnoreCase("FILE"))){
			if(eventPublishChannel.equalsIgnoreCase("SMTP")){
			}
		}else{
			// A new channel, and so a new timestamped file, is made on every call.
			channel = new NotificationEventsFileChannel();
		}
	
		debug.exit("all",CLASS_NAME,METHOD_NAME);
		return channel;
	}


}
