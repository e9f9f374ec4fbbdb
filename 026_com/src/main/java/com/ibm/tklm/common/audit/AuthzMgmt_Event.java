package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

/**
 * Event for creating, updating or removing access. Its type is SECURITY_AUTNZ, the same string as
 * Authz_Event. The only constructor builds a one-element users array, and there is no setter for
 * users.
 */
public class AuthzMgmt_Event implements Security_Event {

	private static final long serialVersionUID = -5359103125826694820L;

	public static final String ACCESS_CREATED = "created";
	public static final String ACCESS_UPDATED = "updated";
	public static final String ACCESS_REMOVED = "removed";
	
	private String              source;
	private String              authzType;
	private UserInfo[]    		users;
	private AuditOutcomeType    outcome;
	private String              message;
	private Date                timestamp;
	private ComponentId         compId = new ComponentId();
	
	/*
	 * Create the authorization management event based on the parameter values.
	 */
	public AuthzMgmt_Event(Object source, String authzType, String user_name, boolean outcome) {
		// Only the class name of source is kept, and getEventSource returns that String. A null
		// source throws NullPointerException.
		this.source = source.getClass().getName();
		this.authzType = authzType;
		this.users = new UserInfo[]{new UserInfo(user_name)};
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	/*
	 * Get the user info for the authorization management event.
	 */
	public UserInfo[] getUsers() {
		return users;
	}
	
	/*
	 * Get the authorization type.
	 */
	public String getAuthzType() {
		return authzType;
	}
	
	/*
	 * Set the audit message if needed.
	 */
	public void setAuditMsg(String msg) {
		this.message = msg;
	}
	
	/*
	 * Get the detailed log message for an authorization management event.
	 */
	public String getAuditMsg() {
		return message;
	}
	
	/*
	 * Get the event type.
	 */
	public String getEventType() {
		return "SECURITY_AUTNZ";
	}
	
	/*
	 * Set the time stamp if needed.
	 */
	public void setTimestamp(Date date) {
		this.timestamp = date;
	}
	
	/*
	 * Get the time stamp for the authorization management event.
	 */
	public Date getTimestamp() {
		return this.timestamp;
	}
	
	/*
	 * Get the event source.
	 */
	public Object getEventSource() {
		return this.source;
	}
	
	/*
	 * Get the outcome for the authorization management event.
	 */
	public AuditOutcomeType getOutcome() {
		return this.outcome;
	}
	
	/*
	 * Get the ComponentId of the audit event.
	 */
	public ComponentId getCompId() { return compId; }
	
	/*
	 * Set ComponentId for the audit event.
	 */
	public void setCompId(ComponentId compId) { this.compId = compId; }
	
	/*
	 * Create easy-reading audit message of authorization management outcome.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Authorization event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(timestamp));
		sb.append("\n  ComponentId=" + compId);
		sb.append("\n  event source=" + source);
		sb.append("\n  outcome=" + outcome);
		sb.append("\n  event type=SECURITY_AUTNZ");
		if (message != null) sb.append("\n message=" + message);
		sb.append("\n  Authorization type=" + authzType);
		// users always holds exactly one non-null entry here, because the constructor creates it,
		// so the loop below never runs.
		String users = this.users[0].toString();
		for (int i = 1; i < this.users.length; i++) {
			users += "," + this.users[i].toString();
		}
		sb.append("\n  users=" + users);
		sb.append("\n  ]\n");
		return sb.toString();
	}
	
	/**
	 * Builds tab-separated key=value pairs for LEEF output. Every pair is preceded by a tab.
	 */
	public String toLeefFormatString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tComponentId=" + compId);
		sb.append("\teventSource=" + source);
		if (message != null) sb.append("\tmessage=" + message);
		sb.append("\tauthorizationType=" + authzType);
		String users = this.users[0].getUserName();
		for (int i = 1; i < this.users.length; i++) {
			users += "," + this.users[i].toString();
		}
		sb.append("\tusrName=" + users);
		return sb.toString();
	}

}
