/*
 * Records one runtime audit event, such as an audit start or stop or a key request and its
 * response: the action, the resource involved, an optional acting user, the outcome and the time.
 * Each of the four constructors stores the source's class name and stamps the current time. Only
 * two of them set users, so events from the other two carry a null user array. Resource strings
 * become ResourceInfo objects, typed TYPE_FILE in the four-argument string form and
 * TYPE_APPLICATION in the five-argument one.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class Runtime_Event implements Security_Event {

	private static final long serialVersionUID = -7109161886642578261L;

	/*
	 * Predefined actions
	 */
	/*
	 * Audit
	 */
	public static final String AUDIT_START = "auditStart";
	public static final String AUDIT_STOP = "auditStop";
	public static final String START = "start";
	public static final String STOP = "stop";
	/*
	 * Key
	 */
    public static final String NEW_KEY_REQUEST = "newKeyRequest";
    /**
     * The constructors accept any action string, not only these request and response names.
     */
    public static final String NEW_KEY_RESPONSE = "newKeyResponse";
    public static final String REKEY_REQUEST = "reKeyRequest";
    public static final String REKEY_RESPONSE = "reKeyResponse";
    public static final String KEY_REQUEST = "keyRequest";
    public static final String KEY_RESPONSE = "keyResponse";
    
    private String source;
    private String action;
    private ResourceInfo resource;
    private AuditOutcomeType outcome;
    private String message;
    private Date timestamp;
    /**
     * Stays null for events built by the constructors without a user; both renderings check for
     * null and for an empty array before listing users.
     */
    private UserInfo[] users;
    private ComponentId compId = new ComponentId();

    
    public Runtime_Event(Object source, String action, ResourceInfo resource,
            AuditOutcomeType outcome) {

        this.source = source.getClass().getName();
        this.action = action;
        this.resource = resource;
        this.outcome = outcome;
        this.timestamp = new Date();

    }

    /**
     * The resource string gets the default TYPE_FILE type and policy, and no user is recorded.
     */
    public Runtime_Event(Object source, String action, String resource, boolean outcome) {

        this.source = source.getClass().getName();
        this.action = action;
        this.resource = new ResourceInfo(resource);
        this.outcome = new AuditOutcomeType(outcome);
        this.timestamp = new Date();

    }

    public Runtime_Event(Object source, String action, UserInfo user,
            ResourceInfo resource, AuditOutcomeType outcome) {

        this.source = source.getClass().getName();
        this.action = action;
        this.resource = resource;
        this.outcome = outcome;
        this.timestamp = new Date();
        this.users = new UserInfo[] {user};

    }
    
    /**
     * Unlike the four-argument string form, tags the resource as TYPE_APPLICATION and records the
     * named user.
     */
    public Runtime_Event(Object source, String action, String resource,
              String user, boolean outcome) {
              this.source = source.getClass().getName();
              this.action = action;
              this.resource = new ResourceInfo(resource, ResourceInfo.TYPE_APPLICATION);
              this.users = new UserInfo[] {new UserInfo(user)};
              this.outcome = new AuditOutcomeType(outcome);
              this.timestamp = new Date();
           }

    public String getAction() {
        return this.action;
    }

    
    public UserInfo[] getUsers() {
        return this.users;
    }

    public ResourceInfo getResource(){
        return this.resource;
    }
    
    public void setAuditMsg(String msg){
        this.message = msg;
    }
    
    public String getAuditMsg() {
        return this.message;
    }


    public String getEventType() {
        return SecurityEventType.SECURITY_RUNTIME;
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

    public ComponentId getCompId(){
        return this.compId;
    }

    public void setCompId(ComponentId compId){
        this.compId = compId;
    }

    /**
     * outcome must be non-null because toString is called on it; resource is only concatenated, so
     * a null resource prints as text. The user line is left out entirely when no user was
     * recorded.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Runtime event:[");
        sb.append("\n  timestamp=" + TKLMUtil.formatDate(this.timestamp));
        sb.append("\n  ComponentId="+this.compId);
        sb.append("\n  event source="+ this.source);        
        sb.append("\n  outcome="+ this.outcome.toString());
        sb.append("\n  event type="+ SecurityEventType.SECURITY_RUNTIME);
        if (this.message != null){
            sb.append("\n  message="+this.message);
        }
        sb.append("\n  resource="+ this.resource);
        sb.append("\n  action="+ this.action);
        if (this.users != null && this.users.length > 0){
            String users = this.users[0].toString();
            for(int i = 1; i < this.users.length; i++){
                users = users + ","+this.users[i].toString();
            }
            sb.append("\n  user="+ users);  
        }     
        sb.append("\n  ]\n"); 

        return sb.toString();
    }

    /**
     * resource and its policy must be non-null, since getName, getType and getPolicy are called.
     * Unlike toString, the resource fields come before the action here. A resource built from the
     * string r with no user yields ComponentId, eventSource, resource=r, resourceType=file and
     * action, with no usrName pair.
     */
    public String toLeefFormatString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\t"+"ComponentId="+this.compId);
        sb.append("\t"+"eventSource="+ this.source);
        if (this.message != null){
            sb.append("\t"+"message="+this.message);
        }
        sb.append("\t"+ "resource=" +this.resource.getName());
        sb.append("\t"+ "resourceType=" + this.resource.getType());
        if(!this.resource.getPolicy().equalsIgnoreCase("Not Available")) {
        	sb.append("\t"+ "resourcePolicy=" + this.resource.getPolicy());
        }
        sb.append("\t"+ "action="+ this.action);
        if (this.users != null && this.users.length > 0){
        	String users = this.users[0].getUserName();
            for(int i = 1; i < this.users.length; i++){
                users = users + ","+this.users[i].toString();
            }
            sb.append("\t"+ "usrName="+ users);
        }
        return sb.toString();
    }
}
