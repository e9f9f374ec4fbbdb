/*
 * Records one data-synchronization audit event tied to a resource: the action, the resource, an
 * optional user, the outcome and the time. Constructors copy their arguments into fields, while
 * the timestamp, action and component id start from field initializers that a constructor or
 * setter may overwrite. toString and toLeefFormatString render the fields either as a readable
 * multi-line block or as tab-separated key=value pairs, the latter splitting the resource into
 * name, type and policy.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class DataSync_Event implements Security_Event {
	private static final long serialVersionUID = 1743047968221207813L;
	/**
	 * Values for the action field; ACTION_RECONCILE is also the default.
	 */
	public static final String ACTION_RECONCILE = "reconcile";
	public static final String ACTION_UNSOLICITED_NOTIFICATION = "unsolicitedNotification";
	/**
	 * Stays null for constructors that take no user, which is why both renderers test it before
	 * joining.
	 */
	private UserInfo[] users;
	private String source;
	private ResourceInfo resource;
	private AuditOutcomeType outcome;
	/**
	 * Set when the object is created, before any constructor body runs; setTimestamp can replace
	 * it.
	 */
	private Date timestamp = new Date();
	private String message;
	/**
	 * The two boolean-outcome constructors never assign action, so their events keep "reconcile".
	 */
	private String action = ACTION_RECONCILE;
	private ComponentId compId = new ComponentId();

	public DataSync_Event (Object source, String action, ResourceInfo resource,
                AuditOutcomeType outcome) {
	    // Stores the source's class name; a null source throws NullPointerException.
	    this.source = source.getClass().getName();
		this.action = action;
		this.resource = resource;
		this.outcome = outcome;		
	}
	public DataSync_Event (Object source, String action, ResourceInfo resource,
	                UserInfo user, AuditOutcomeType outcome) {
	    this.source = source.getClass().getName();
		this.action = action;
		this.resource = resource;
		this.users = new UserInfo[] {user};
		this.outcome = outcome;
	}

	public
		    DataSync_Event (Object source, String resource,
							boolean outcome) {
		this.source = source.getClass().getName();
		// The resource string is wrapped in ResourceInfo so toLeefFormatString can ask it for
		// name, type and policy.
		this.resource = new ResourceInfo(resource);
		this.outcome = new AuditOutcomeType(outcome);
	}

	public DataSync_Event (Object source, String resource, String user,
							boolean outcome) {
		this.source = source.getClass().getName();
		this.resource = new ResourceInfo(resource);
		this.users = new UserInfo[] {new UserInfo(user)};
		this.outcome = new AuditOutcomeType(outcome);
	}

	public String getAction() {
		return action;
	}

	@Override
	public UserInfo[] getUsers() {
		return this.users;
	}

	public ResourceInfo getResource() {
		return resource;
	}

	public void setAuditMsg(String msg) {
		this.message = msg;
	}

	public String getAuditMsg() {
		return this.message;
	}

	public String getEventType() {
		return "SECURITY_DATA_SYNC";
	}

	public void setTimestamp(Date date) {
		this.timestamp = date;
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	public Object getEventSource() {
		return this.source;
	}

	public AuditOutcomeType getOutcome() {
		return this.outcome;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("Data synchronization event:[");
		sb.append("\n  timestamp=" + TKLMUtil.formatDate(this.timestamp));
		// compId is the initial ComponentId unless setCompId replaced it.
		sb.append("\n  ComponentId=" + compId);
		sb.append("\n  event source=" + this.source);
		sb.append("\n  outcome=" + this.outcome.toString());
		sb.append("\n  event type=SECURITY_DATA_SYNC");

		if (this.message != null) {
			sb.append("\n  message=" + this.message);
		}
		sb.append("\n  action=" + this.action);
		sb.append("\n  resource=" + this.resource);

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
	public ComponentId getCompId() {
		return compId;
	}
	public void setCompId(ComponentId compId) {
		this.compId = compId;
	}
	
	@Override
    public String toLeefFormatString() {

	    StringBuffer sb = new StringBuffer();

	    sb.append("\tComponentId=" + this.compId);
	    sb.append("\teventSource=" + this.source);

	    if (this.message != null) {
	        sb.append("\tmessage=" + this.message);
	    }
	    sb.append("\taction=" + this.action);

	    // resource is used without a null test here, so this renderer needs a non-null
	    // ResourceInfo.
	    sb.append("\tresource=" + resource.getName());
	    sb.append("\tresourceType=" + resource.getType());

	    // The policy pair is omitted when the policy reads "Not Available" in any letter case, so
	    // "NOT AVAILABLE" also suppresses it.
	    if(!resource.getPolicy().equalsIgnoreCase("Not Available")) {
	        sb.append("\tresourcePolicy=" + resource.getPolicy());
	    }

	    // usrName is written only when users were given; the user-less constructors leave it out
	    // entirely.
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
