/*
 * Contract for turning a list of events into one publishable object.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.exception.AgentException;

import java.util.List;

public interface INotificationEventFormatter {
	public Object convertEventInFormat(List<NotificationEvent> event) throws AgentException;
}
