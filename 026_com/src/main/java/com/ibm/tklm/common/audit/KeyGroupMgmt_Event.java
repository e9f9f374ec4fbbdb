/*
 * Records one key-group management audit event: the acting user, the action and command type, the
 * outcome and the time. Each constructor copies its arguments, defaults the type to TYPE_KEY_GROUP
 * when none is passed, and stamps the current time. Setters may later attach a message, replace
 * the timestamp or swap the component id. toString gives a readable multi-line block and
 * toLeefFormatString gives tab-separated key=value pairs from the same fields.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class KeyGroupMgmt_Event implements Security_Event {

	private static final long serialVersionUID = -3028161300089878088L;

	/**
	 * Values for the type field; TYPE_SERVER is only used when a caller passes it to the first
	 * constructor.
	 */
	public static final String TYPE_KEY_GROUP = "keyGroup";
	public static final String TYPE_SERVER = "server";

	/**
	 * Holds the source object's class name rather than the object.
	 */
	private String source;
	private String action;
	private String type;
	private String message;
	private UserInfo[] users;
	private AuditOutcomeType outcome;
	private Date timestamp;
	/**
	 * Initialized so the renderers always have a component id even without setCompId.
	 */
	private ComponentId compId = new ComponentId();
	
	public KeyGroupMgmt_Event(Object source, String action, String type, UserInfo user,
			AuditOutcomeType outcome) {
		// A null source throws NullPointerException here.
		this.source = source.getClass().getName();
		this.action = action;
		this.type = type;
		// Each constructor stores exactly one user in a new array, even when that user is null.
		this.users = new UserInfo[] {user};
		this.outcome = outcome;
		this.timestamp = new Date();
	}

	public KeyGroupMgmt_Event(Object source, String action, UserInfo user,
			AuditOutcomeType outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type = KeyGroupMgmt_Event.TYPE_KEY_GROUP;
		this.users = new UserInfo[] {user};
		this.outcome = outcome;
		this.timestamp = new Date();
	}

	public KeyGroupMgmt_Event(Object source, String action, String user, boolean outcome) {
		this.source = source.getClass().getName();
		this.action = action;
		this.type = KeyGroupMgmt_Event.TYPE_KEY_GROUP;
		this.users = new UserInfo[] {new UserInfo(user)};
		// Wrapping the boolean and the user name gives this constructor the same field types as
		// the others.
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
		
		sb.append("Key Group management event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(this.timestamp));
		sb.append("\n  ComponentId=" + this.compId);
		sb.append("\n  event source=" + this.source);
        sb.append("\n  outcome=" + this.outcome.toString());
		sb.append("\n  event type=SECURITY_MGMT_CONFIG");

		// The message line appears only after a non-null setAuditMsg.
		if (this.message != null) {
			sb.append("\n  message=" + this.message);
		}
		sb.append("\n  action=" + this.action);
		sb.append("\n  command type=" + this.type);

		// Users after the first are appended with commas, e.g. "user=" + u1 + "," + u2 for two
		// users.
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

	    // Every pair starts with a tab; unlike the configuration event, commandType comes before
	    // usrName here.
	    StringBuffer sb = new StringBuffer();

	    sb.append("\tComponentId=" + this.compId);
	    sb.append("\teventSource=" + this.source);

	    if (this.message != null) {
	        sb.append("\tmessage=" + this.message);
	    }
	    sb.append("\taction=" + this.action);
	    sb.append("\tcommandType=" + this.type);

	    if (this.users != null && this.users.length > 0) {
	        String users = this.users[0].getUserName();

	        for (int i = 1; i < this.users.length; i++) {
	            users = users + "," + this.users[i].toString();
	        }
	        sb.append("\tusrName=" + users);
	    }
	    
	    return sb.toString();
	}

}
