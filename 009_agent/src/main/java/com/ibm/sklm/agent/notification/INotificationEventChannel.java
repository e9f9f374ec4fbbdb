/*
 * Contract for sending already formatted event data to a destination.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.exception.AgentException;

public interface INotificationEventChannel {

	public boolean publishEventInChannel(Object obj) throws AgentException;
}
