package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

/**
 * Authentication event with type SECURITY_AUTHN. The AUTHN_ constants are the expected authnType
 * values.
 */
public class Authn_Event implements Security_Event {

	private static final long serialVersionUID = -5359103125826694820L;

	public static final String AUTHN_SSL                      = "SSL";
	public static final String AUTHN_BASIC_AUTH               = "BasicAuthn";
	public static final String AUTHN_TOKEN_USERNAME            = "TokenUserName";
	
	private String              source;
	private String              authnType;
	private UserInfo[]             users;
	private AuditOutcomeType    outcome;
	private String              message;
	private Date                timestamp;
	private ComponentId         compId = new ComponentId();
	
	/*
	 * Create the authentication event based on the parameter values.
	 */
	public Authn_Event(Object source, String authn_type, String user_name, boolean outcome) {
		// Only the class name of source is kept, and getEventSource returns that String. A null
		// source throws NullPointerException.
		this.source = source.getClass().getName();
		this.authnType = authn_type;
		this.users = new UserInfo[]{new UserInfo(user_name)};
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	/*
	 * Create the authentication event based on the parameter values.
	 */
	public Authn_Event(Object source, String authn_type, UserInfo u, AuditOutcomeType outcome) {
		this.source = source.getClass().getName();
		this.authnType = authn_type;
		this.users = new UserInfo[]{u};
		this.outcome = outcome;
		this.timestamp = new Date();
	}
	
	/*
	 * Create the authentication event based on the parameter values.
	 */
	public Authn_Event(Object source, String authn_type, UserInfo[] users, AuditOutcomeType outcome) {
		this.source = source.getClass().getName();
		this.authnType = authn_type;
		// The array is stored as passed, not copied, so later changes by the caller show up in
		// this event.
		this.users = users;
		this.outcome = outcome;
		this.timestamp = new Date();
	}
	
	/*
	 * Get the user info for the authentication event.
	 */
	public UserInfo[] getUsers() {
		return users;
	}
	
	/*
	 * Get the authentication type.
	 */
	public String getAuthnType() {
		return authnType;
	}
	
	/*
	 * Set the audit message if needed.
	 */
	public void setAuditMsg(String msg) {
		this.message = msg;
	}
	
	/*
	 * Get the detailed log message for an authentication event.
	 */
	public String getAuditMsg() {
		return message;
	}
	
	/*
	 * Get the event type.
	 */
	public String getEventType() {
		return "SECURITY_AUTHN";
	}
	
	/*
	 * Set the time stamp if needed.
	 */
	public void setTimestamp(Date date) {
		this.timestamp = date;
	}
	
	/*
	 * Get the time stamp for the authentication event.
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
	 * Get the outcome for the authentication event.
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
	 * Create easy-reading audit message of authentication outcome.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Authentication event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(timestamp));
		sb.append("\n  ComponentId=" + compId);
		sb.append("\n  event source=" + source);
		sb.append("\n  outcome=" + outcome);
		sb.append("\n  event type=SECURITY_AUTHN");
		if (message != null) sb.append("\n message=" + message);
		sb.append("\n  authentication type=" + authnType);
		// users must be non-null and hold at least one element, or indexing throws. Entries are
		// joined by commas, e.g. "a,b".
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
		// omit Object timestamp
		sb.append("\tComponentId=" + compId);
		sb.append("\teventSource=" + source);
		// omit event type and outcome
		if (message != null) sb.append("\tmessage=" + message);
		sb.append("\tauthenticationType=" + authnType);
		// users must be non-null and hold at least one element, or indexing throws.
		String users = this.users[0].getUserName();
		for (int i = 1; i < this.users.length; i++) {
			users += "," + this.users[i].toString();
		}
		sb.append("\tusrName=" + users);
		return sb.toString();
	}

}
