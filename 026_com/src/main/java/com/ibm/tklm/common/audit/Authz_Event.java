/*
 * Records one authorization check as an audit event: the users, the resource, the permission types
 * checked, the access decision and its outcome. Constructors stamp the current time and keep the
 * source object's class name rather than the object itself, while the decision reason and audit
 * message are added later through setters. toString builds a multi-line readable form, and
 * toLeefFormatString builds tab-separated key=value pairs that leave out the timestamp, event type
 * and outcome.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class Authz_Event implements Security_Event {

	private static final long serialVersionUID = 1775958093366893847L;
	
	// values for accessDecision
	public static final String ACCESS_DENIED   = "denied";
	public static final String ACCESS_PERMITTED   = "permitted";
	public static final String ACCESS_PERMITTED_WARNING   = "permittedWarning";
	public static final String ACCESS_UNKNOWN   = "unknown";
	
	// values for accessDecisionReason
	public static final String AUTHN_LEVEL_UNAUTHORIZED   = "authnLevelUnauthorized";
	public static final String AUTHN_RULE_UNAUTHORIZED    = "authzRuleUnauthorized";
	public static final String DELEGATE_UNAUTHORIZED      = "delegateUnauthorized";
	public static final String QOP_UNAUTHORIZED           = "qopUnauthorized";
	
	private UserInfo[]                   users;
	private String                        accessDecision;
	private String                        accessDecisionReason;
	private String                        message;
	private Date                          timestamp;
	private ResourceInfo                  resource;
	/**
	 * Holds the class name of the object passed to a constructor, not the object, and
	 * getEventSource returns this string.
	 */
	private String                        source;
	private AuditOutcomeType              outcome;
	/**
	 * Both renderers read element 0 directly, so this array must be non-null and hold at least one
	 * entry before toString or toLeefFormatString runs.
	 */
	private String[]                      checkedPermissionTypes;
	private ComponentId                   compId = new ComponentId();
	
	/**
	 * Stores the arrays, resource and outcome by reference as given, so later changes the caller
	 * makes to those arrays show up in the event.
	 */
	public Authz_Event(Object source, String accessDecision,
			String[] checkedPermissionTypes, UserInfo[] users,
			ResourceInfo resource, AuditOutcomeType outcome) 
					throws KLMException {
		// A null source fails here with NullPointerException, since its class is read at once.
		this.source = source.getClass().getName();
		this.accessDecision = accessDecision;
		this.checkedPermissionTypes = checkedPermissionTypes;
		this.users = users;
		this.resource = resource;
		this.outcome = outcome;
		this.timestamp = new Date();
	}
	
	/*
	 * Create authorization event based on the parameter values.
	 */
	public Authz_Event(Object source, String accessDecision,
			String[] checkedPermissionTypes, String username,
			String resource, boolean outcome) {
		this.source = source.getClass().getName();
		this.accessDecision = accessDecision;
		this.checkedPermissionTypes = checkedPermissionTypes;
		// Wraps the single user name and resource name in one-element UserInfo and ResourceInfo
		// objects, giving the same shape the array-based constructor takes.
		this.users = new UserInfo[]{new UserInfo(username)};
		this.resource = new ResourceInfo(resource);
		// Only the success flag is recorded, so the major and minor status codes stay at
		// STATUS_UNDEFINED.
		this.outcome = new AuditOutcomeType(outcome);
		this.timestamp = new Date();
	}
	
	/*
	 * Get the access decision.
	 */
	public String getAccessDecision() {
		return accessDecision;
	}
	
	/*
	 * Get the permission types.
	 */
	public String[] getCheckedPermissionTypes() {
		return checkedPermissionTypes;
	}
	
	/*
	 * Get the user info.
	 */
	public UserInfo[] getUsers() {
		return users;
	}
	
	/*
	 * Get the resource info.
	 */
	public ResourceInfo getResource() {
		return resource;
	}
	
	/*
	 * Set the access decision reason if needed.
	 */
	public void setAccessDecisionReason(String reason) {
		this.accessDecisionReason = reason;
	}
	
	/*
	 * Get the access decision reason.
	 */
	public String getAccessDecisionReason() {
		return accessDecisionReason;
	}
	
	/*
	 * Set the audit message if needed.
	 */
	public void setAuditMsg(String msg) {
		this.message = msg;
	}
	
	/*
	 * Get the detail audit message for the authorization event.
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
	 * Get the time stamp for the authorization event.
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
	 * Get the outcome for the authorization event.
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
	 * Create easy-reading audit message of authorization outcome.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Authorization event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(timestamp));
		sb.append("\n  ComponentId=" + compId);
		sb.append("\n  event source=" + source);
		sb.append("\n  outcome=" + outcome.toString());
		sb.append("\n  event type=SECURITY_AUTNZ");
		if (message != null) sb.append("\n  message=" + message);
		sb.append("\n  access decision=" + accessDecision);
		if (accessDecisionReason != null) {
			sb.append("\n  access decision reason=" + accessDecisionReason);
		}
		// Joins the permission types with commas, so {"read","write"} becomes "read,write".
		String permissions = checkedPermissionTypes[0];
		for (int i = 1; i < checkedPermissionTypes.length; i++) {
			permissions += "," + checkedPermissionTypes[i];
		}
		sb.append("\n  checked permissions=" + permissions);
		sb.append("\n  resource=" + resource);
		// Users print through their own toString, joined by commas; the users array must be
		// non-empty.
		String users = this.users[0].toString();
		for (int i = 1; i < this.users.length; i++) {
			users += "," + this.users[i].toString();
		}
		sb.append("\n  users=" + users);
		sb.append("\n  ]\n");
		return sb.toString();
	}
	
	public String toLeefFormatString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tComponentId=" + compId);
		sb.append("\teventSource=" + source);
		if (message != null) sb.append("\tmessage=" + message);
		sb.append("\taccessDecision=" + accessDecision);
		if (accessDecisionReason != null) {
			sb.append("\taccessDecisionReason=" + accessDecisionReason);
		}
		String permissions = checkedPermissionTypes[0];
		for (int i = 1; i < checkedPermissionTypes.length; i++) {
			permissions += "," + checkedPermissionTypes[i];
		}
		sb.append("\tcheckedPermissions=" + permissions);
		// resource must be non-null here, because these calls dereference it, whereas toString
		// only concatenates it.
		sb.append("\tresource=" + resource.getName());
		sb.append("\tresourceType=" + resource.getType());
		// The policy is written only when it differs, ignoring case, from "Not Available";
		// getPolicy must not return null.
		if (!resource.getPolicy().equalsIgnoreCase("Not Available")) sb.append("\tresourcePolicy=" + resource.getPolicy());
		// The first user contributes only its user name while each later user is appended through
		// toString, so with two users the value is the first name, a comma, then the second user's
		// full toString text.
		String users = this.users[0].getUserName();
		for (int i = 1; i < this.users.length; i++) {
			users += "," + this.users[i].toString();
		}
		sb.append("\tusrName=" + users);
		return sb.toString();
	}
}
