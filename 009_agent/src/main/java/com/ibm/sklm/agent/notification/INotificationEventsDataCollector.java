package com.ibm.sklm.agent.notification;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * All the sub classes will have to define a method which will implement how events are collected
 */
public interface INotificationEventsDataCollector extends Callable<List<NotificationEvent>>{
	
	/**
	 * Must assign allEvents and fill it; call() returns that list.
	 */
	public void collectEventData();
	
}
