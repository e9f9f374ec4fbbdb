package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

/**
 * Audit event for management actions such as add, delete, modify or an audit level change. The
 * event type is always SECURITY_MGMT_AUDIT. Every constructor wraps one user in a one-element
 * array and stamps the current time.
 */
public class AuditMgmt_Event implements Security_Event {

	private static final long serialVersionUID = 8104809332870492849L;

	// set the event action
	public static final String ACTION_AUDITLEVELCHANGE = "auditLevelChange";
	public static final String ACTION_ADD              = "add";
	public static final String ACTION_DELETE           = "delete";
	public static final String ACTION_MODIFY           = "modify";

	private String              source;
	private String              action;
	private String              type;
	private UserInfo[]     		users;
	private AuditOutcomeType    outcome;
	private String              message;
	private Date                timestamp;
	private ComponentId         compId = new ComponentId();
	
	public AuditMgmt_Event(Object source, String action, UserInfo user, boolean outcome) {
		// Only the class name of source is kept, so getEventSource returns a String rather than
		// the caller. For example, a source of type java.lang.String is recorded as
		// "java.lang.String". A null source throws NullPointerException.
		this.source = source.getClass().getName();
		this.action = action;
		// An empty type means there is no type of change, and both string forms then leave that
		// field out.
		this.type   = "";
		this.users = new UserInfo[]{user};
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	public AuditMgmt_Event(Object source, String action, String user, boolean outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type   = "";
		this.users = new UserInfo[]{new UserInfo(user)};
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}

	public AuditMgmt_Event(Object source, String action, String type, String user, boolean outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type   = type;
		this.users = new UserInfo[]{new UserInfo(user)};
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	public AuditMgmt_Event(Object source, String action, String type, UserInfo user, boolean outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type   = type;
		this.users = new UserInfo[]{user};
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	public AuditMgmt_Event(Object source, String action, String type, UserInfo user, AuditOutcomeType outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type   = type;
		this.users = new UserInfo[]{user};
		this.outcome = outcome;
		this.timestamp = new Date();
	}
	
	/*
	 * Get the audit event type.
	 */
	public String getEventType() {
		return "SECURITY_MGMT_AUDIT";
	}
	
	/*
	 * Get the event action.
	 */
	public String getAction() { return action; }
	
	/*
	 * Get the event type of change.
	 */
	public String getType() { return type; }
	
	/*
	 * Get the user info.
	 */
	public UserInfo[] getUsers() { return users; }
	
	/*
	 * Set the audit message if needed.
	 */
	public void setAuditMsg(String message) {
		this.message = message;
	}
	
	/*
	 * Get the detail audit message of the audit management event.
	 */
	public String getAuditMsg() { return message; }
	
	/*
	 * Set the timestamp if needed.
	 */
	public void setTimestamp(Date date) {
		this.timestamp = date;
	}
	
	/*
	 * Get the time stamp of the audit management event.
	 */
	public Date getTimestamp() {
		return timestamp;
	}
	
	/*
	 * Get the event source of the audit management event.
	 */
	public Object getEventSource() {
		return source;
	}
	
	/*
	 * Get the outcome of the audit management event.
	 */
	public AuditOutcomeType getOutcome() { return outcome; }
	
	/*
	 * Get the ComponentId of the audit event.
	 */
	public ComponentId getCompId() { return compId; }
	
	/*
	 * Set ComponentId for the audit event.
	 */
	public void setCompId(ComponentId compId) { this.compId = compId; }
	
	/*
	 * Comprise passed in parameter values to audit management event.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Audit management event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(timestamp));
		sb.append("\n  ComponentId=" + compId);
		sb.append("\n  event source=" + source);
		sb.append("\n  outcome=" + outcome);
		sb.append("\n  event type=SECURITY_MGMT_AUDIT");
		if (message != null) sb.append("\n  message=" + message);
		sb.append("\n  action=" + action);
		// type must not be null here because equals is called on it. The constructors that take a
		// type store it unchecked.
		if (!type.equals("")) sb.append("\n  type of change=" + type);
		// Users are joined by commas in array order, so users "a" and "b" give "a,b". A null or
		// empty array drops the user line.
		if ((users != null) && (users.length > 0)) {
			String users = this.users[0].toString();
			for (int i = 1; i < this.users.length; i++) {
				users += "," + this.users[i].toString();
			}
			sb.append("\n  user=" + users);
		}
		sb.append("\n  ]\n");
		return sb.toString();
	}
	
	/**
	 * Builds tab-separated key=value pairs for LEEF output. Every pair is preceded by a tab, so
	 * the result starts with one.
	 */
	public String toLeefFormatString() {
		StringBuffer sb = new StringBuffer();
		// omit Object timestamp
		sb.append("\tComponentId=" + compId);
		sb.append("\teventSource=" + source);
		// omit event type and outcome
		if (message != null) sb.append("\tmessage=" + message);
		sb.append("\taction=" + action);
		if (!type.equals("")) sb.append("\ttypeOfChange=" + type);
		// The same guard as toString: with no users the usrName pair is left out.
		if ((users != null) && (users.length > 0)) {
			String users = this.users[0].getUserName();
			for (int i = 1; i < this.users.length; i++) {
				users += "," + this.users[i].toString();
			}
			sb.append("\tusrName=" + users);
		}
		return sb.toString();
	}

}
