package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

/**
 * Authentication event that records why a session ended. Its type is SECURITY_AUTHN, the same
 * string as Authn_Event. The constants above are the expected terminateReason values.
 */
public class AuthnTerminate_Event implements Security_Event {

	private static final long serialVersionUID = 6319549560687239792L;
	
	// values for terminateReason
	public static final String IDLE_TIMEOUT           = "idleTimeout";
	public static final String SESSION_EXPIRED        = "sessionExpired";
	public static final String SESSION_TERMINATEDBYADMIN = "sessionTerminatedByAdmin";
	public static final String USER_LOGGEDOUT         = "userLoggedOut";
	public static final String REAUTH_LOCKOUT         = "reauthLockout";
	
	private String              source;
	private String              authnType;
	private UserInfo[]             users;
	private AuditOutcomeType    outcome;
	private String              message;
	private Date                timestamp;
	private String              terminateReason;
	private ComponentId         compId = new ComponentId();

	/*
	 * Create the authentication event based on the parameter values.
	 */
	public AuthnTerminate_Event(Object source, String authn_type, String user_name, String terminate_reason, boolean outcome) {
		// Only the class name of source is kept, and getEventSource returns that String. A null
		// source throws NullPointerException.
		this.source = source.getClass().getName();
		this.authnType = authn_type;
		this.users = new UserInfo[]{new UserInfo(user_name)};
		this.terminateReason = terminate_reason;
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	/*
	 * Create the authentication event based on the parameter values.
	 */
	public AuthnTerminate_Event(Object source, String authn_type, UserInfo user, String terminate_reason, AuditOutcomeType outcome) {
		this.source = source.getClass().getName();
		this.authnType = authn_type;
		this.users = new UserInfo[]{user};
		this.terminateReason = terminate_reason;
		this.outcome = outcome;
		this.timestamp = new Date();
	}
	
	/*
	 * Create the authentication event based on the parameter values.
	 */
	public AuthnTerminate_Event(Object source, String authn_type, UserInfo[] users, String terminate_reason, AuditOutcomeType outcome) {
		this.source = source.getClass().getName();
		this.authnType = authn_type;
		// The array is stored as passed, not copied, so later changes by the caller show up in
		// this event.
		this.users = users;
		this.terminateReason = terminate_reason;
		this.outcome = outcome;
		this.timestamp = new Date();
	}
	
	/*
	 * Get the event type.
	 */
	public String getEventType() {
		return "SECURITY_AUTHN";
	}
	
	/*
	 * Get the reason why the authentication is terminated.
	 */
	public String getTerminateReason() {
		return terminateReason;
	}
	
	/*
	 * Get the user info.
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
	 * Get the detail audit message for the authentication event.
	 */
	public String getAuditMsg() {
		return message;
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
		sb.append("Authentication terminate event:[");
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
		// terminateReason is always appended, even when it is null, in which case it prints as
		// "null".
		sb.append("\n  terminate reason=" + terminateReason);
		sb.append("\n  ]\n");
		return sb.toString();
	}

	/**
	 * Builds tab-separated key=value pairs for LEEF output, with terminateReason last.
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
		sb.append("\tterminateReason=" + terminateReason);
		return sb.toString();
	}
}
