/*
 * Records one configuration-management audit event: the acting user, the action and command type,
 * the outcome and the time. Each constructor copies its arguments into fields and stamps the
 * current time. Setters can later attach a message, replace the timestamp or swap the component
 * id. The getters serve the Security_Event interface, and toString and toLeefFormatString render
 * the same fields either as a readable multi-line block or as tab-separated key=value pairs.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class ConfigMgmt_Event implements Security_Event {

	private static final long serialVersionUID = 6613484876704557845L;

	/**
	 * Values for the type field; constructors that take no type argument use TYPE_CONFIG.
	 */
	public static final String TYPE_CONFIG = "config";
	public static final String TYPE_SERVER = "server";

	/**
	 * Holds the class name of the object passed as source, not the object itself, so
	 * getEventSource returns a String.
	 */
	private String source;
	private String action;
	private String type;
	private String message;
	private UserInfo[] users;
	private AuditOutcomeType outcome;
	private Date timestamp;
	/**
	 * Starts as a fresh ComponentId so both renderers have a value even if setCompId is never
	 * called.
	 */
	private ComponentId compId = new ComponentId();
	
	public ConfigMgmt_Event(Object source, String action, String type, UserInfo user,
			AuditOutcomeType outcome) {
		// A null source throws NullPointerException here, before any other field is set.
		this.source = source.getClass().getName();
		this.action = action;
		this.type = type;
		// Each constructor wraps its single user in a one-element array; a null user still gives
		// length one.
		this.users = new UserInfo[] {user};
		this.outcome = outcome;
		this.timestamp = new Date();
	}

	public ConfigMgmt_Event(Object source, String action, UserInfo user,
			AuditOutcomeType outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type = ConfigMgmt_Event.TYPE_CONFIG;
		this.users = new UserInfo[] {user};
		this.outcome = outcome;
		this.timestamp = new Date();
	}

	public ConfigMgmt_Event(Object source, String action, String user, boolean outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type = ConfigMgmt_Event.TYPE_CONFIG;
		this.users = new UserInfo[] {new UserInfo(user)};
		// The plain user name and boolean outcome are wrapped so every constructor leaves the same
		// field types behind.
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	public String getAction() {
		return this.action;
	}
	
	public String getType() {
		return this.type;
	}

	@Override
	public UserInfo[] getUsers() {
		return this.users;
	}

	public void setAuditMsg(String msg) {
		this.message = msg;
	}
	
	@Override
	public String getAuditMsg() {
		return this.message;
	}

	@Override
	public String getEventType() {
		return "SECURITY_MGMT_CONFIG";
	}

	public void setTimestamp(Date date) {
		this.timestamp = date;
	}
	
	@Override
	public Date getTimestamp() {
		return this.timestamp;
	}

	@Override
	public Object getEventSource() {
		return this.source;
	}

	@Override
	public AuditOutcomeType getOutcome() {
		return this.outcome;
	}
	
	@Override
	public ComponentId getCompId() {
		return this.compId;
	}
	
	public void setCompId(ComponentId compId) {
		this.compId = compId;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("Configuration management event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(this.timestamp));
		sb.append("\n  ComponentId=" + this.compId);
		sb.append("\n  event source=" + this.source);
		sb.append("\n  outcome=" + this.outcome.toString());
		sb.append("\n  event type=SECURITY_MGMT_CONFIG");

		// The message line appears only after setAuditMsg has stored a non-null value.
		if (this.message != null) {
			sb.append("\n  message=" + this.message);
		}
		sb.append("\n  action=" + this.action);
		sb.append("\n  command type=" + this.type);

		// Users after the first are joined with commas: for u1 and u2 the line reads "user=" + u1
		// + "," + u2.
		if (this.users != null && this.users.length > 0) {
			String users = this.users[0].toString();
			
			for (int i=1; i < this.users.length; i++) {
				users = users + "," + this.users[i].toString();
			}
			sb.append("\n  user=" + users);
		}

		sb.append("\n  ]\n");
		
		return sb.toString();
	}

	@Override
    public String toLeefFormatString() {

	    // Every pair is prefixed by a tab, so the result starts with a tab and ends without one;
	    // message and usrName are left out when unset or empty.
	    StringBuffer sb = new StringBuffer();

	    sb.append("\tComponentId=" + this.compId);
	    sb.append("\teventSource=" + this.source);

	    if (this.message != null) {
	        sb.append("\tmessage=" + this.message);
	    }
	    sb.append("\taction=" + this.action);

	    if (this.users != null && this.users.length > 0) {
	        String users = this.users[0].getUserName();

	        for (int i = 1; i < this.users.length; i++) {
	            users = users + "," + this.users[i].toString();
	        }
	        sb.append("\tusrName=" + users);
	    }
	    sb.append("\tcommandType=" + this.type);
	    return sb.toString();
	}
	
}
