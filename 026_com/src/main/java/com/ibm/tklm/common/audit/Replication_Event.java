package com.ibm.tklm.common.audit;

import java.io.Serializable;
import java.util.Date;

/**
 * Events are Serializable, so any field added to an implementation must be serializable too. The
 * implementations here store the source as a class-name String, which serializes whatever the
 * original source was.
 */
public interface Replication_Event extends Serializable {

	/**
	 * Returns an arbitrary string message describing the event, if one is set.
	 */
	public String getAuditMsg();

	/**
	 * return the event type of the replication event;
	 * 
	 * @return
	 */
	public String getEventType();

	/**
	 * return the event time 
	 * 
	 * @return
	 */
	public Date getTimestamp();

	/**
	 * return the event source 
	 * 
	 * @return
	 */
	public Object getEventSource();

	/**
	 * return the outcome: success or failure
	 * 
	 * @return
	 */
	public AuditOutcomeType getOutcome();

	/**
	 * The component identifier that objects which want to notify events must
	 * set.
	 */
	public ComponentId getCompId();

	/**
	 * Returns an array of UserInfo objects which describe the user(s) that
	 * trigger this event..
	 */
	public UserInfo[] getUsers();

	/**
	 * Returns a string representation of this object.
	 */
	public String toString();
}
