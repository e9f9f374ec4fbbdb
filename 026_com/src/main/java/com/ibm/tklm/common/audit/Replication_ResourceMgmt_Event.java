/*
 * Records one replication management audit event: the action, a command type that tells
 * replication configuration apart from server commands, the acting user, the outcome and the time.
 * Each of the three constructors stores the source's class name and stamps the current time; the
 * two that take no type set it to TYPE_CONFIG. The event reports itself under the configuration
 * management event type. toString lays out all fields as a multi-line block.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class Replication_ResourceMgmt_Event implements Replication_Event {

	private static final long serialVersionUID = 3918743844539674123L;
	
	/**
	 * The shorter constructors always pick TYPE_CONFIG, so any other type, such as TYPE_SERVER,
	 * can come only through the five-argument constructor.
	 */
	public static final String TYPE_CONFIG = "replicationconfig";
    public static final String TYPE_SERVER = "server";

    private  String source;
    private  String action; 
    private  String type;
    private  String message;
    private  UserInfo[] users;
    private  AuditOutcomeType outcome;
    private  Date timestamp;
    private ComponentId compId = new ComponentId();
    

    public Replication_ResourceMgmt_Event(Object source, 
            String action, String type, UserInfo user, AuditOutcomeType outcome) {
        this.source = source.getClass().getName();
        this.action = action;
        this.type = type;
        this.users = new UserInfo[] {user};
        this.outcome = outcome;
        this.timestamp = new Date();

    }

    /**
     * Keeps the given UserInfo and AuditOutcomeType objects as passed, unlike the string and
     * boolean form below, which builds both.
     */
    public Replication_ResourceMgmt_Event (Object source, 
            String action, UserInfo user, AuditOutcomeType outcome) {
            this.source = source.getClass().getName();
            this.action = action;
            this.type = this.TYPE_CONFIG;
            this.users = new UserInfo[] {user};
            this.outcome = outcome;
            this.timestamp = new Date();

        }

    /**
     * source must be non-null since its class name is read; the user name and boolean outcome are
     * wrapped in new UserInfo and AuditOutcomeType objects.
     */
    public Replication_ResourceMgmt_Event (Object source, 
            String action, String user,boolean outcome) {
        this.source = source.getClass().getName();
        this.action = action;
        this.type = this.TYPE_CONFIG;
        this.users = new UserInfo[] {new UserInfo(user)};
        this.outcome = new AuditOutcomeType(outcome);
        this.timestamp = new Date();

    }

   
    public String getAction() {
        return this.action;
    }
   
    public String getType() {
        return this.type;
    }
  
    public UserInfo[] getUsers() {
        return this.users;
    }
    
    public void setAuditMsg(String msg){
        this.message = msg;
    }
    
    public String getAuditMsg() {
        return this.message;
    }


    public String getEventType() {
        return SecurityEventType.SECURITY_MGMT_CONFIG;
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
     * outcome and every user entry have toString called on them, so a null outcome or user throws
     * NullPointerException here. The message line appears only when set, and users U1 and U2 share
     * one user line, joined by a comma.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Replication event:[");
        sb.append("\n  timestamp=" + TKLMUtil.formatDate(this.timestamp));
        sb.append("\n  ComponentId="+this.compId);
        sb.append("\n  event source="+ this.source); 
        sb.append("\n  outcome="+ this.outcome.toString());
        sb.append("\n  event type="+ SecurityEventType.SECURITY_MGMT_CONFIG);
        if (this.message != null){
            sb.append("\n  message="+this.message);
        }
        sb.append("\n  action="+ this.action);  
        sb.append("\n  command type="+ this.type);  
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
    
}
