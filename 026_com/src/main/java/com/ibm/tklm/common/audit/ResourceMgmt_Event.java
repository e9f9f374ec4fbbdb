/*
 * Records one security resource management audit event: the action, the resource it touched, the
 * acting user, the outcome and the time. Both constructors store the source's class name and stamp
 * the current time. The string form builds a ResourceInfo with default type and policy from the
 * resource name and wraps the user and the boolean outcome. The event renders in two ways:
 * toString as an indented multi-line block and toLeefFormatString as tab-separated key=value
 * pairs.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class ResourceMgmt_Event implements Security_Event {
    private static final long serialVersionUID = -7821697380066880167L;
    
    
    private  String source;
    private  String action; 
    /**
     * toLeefFormatString calls getName, getType and getPolicy on this, so it must be non-null
     * there; toString only concatenates it and prints null as text.
     */
    private  ResourceInfo resource;
    private  UserInfo[] users;
    private  AuditOutcomeType outcome;
    private  String message;
    private  Date timestamp;
    private ComponentId compId = new ComponentId();

    public ResourceMgmt_Event(Object source, 
            String action, ResourceInfo resource, UserInfo user, AuditOutcomeType outcome) {

        this.source = source.getClass().getName();
        this.action = action;
        this.users = new UserInfo[] {user};
        this.outcome = outcome;
        this.timestamp = new Date();
        this.resource = resource;
    }

    /**
     * The resource string becomes a ResourceInfo of type TYPE_FILE with policy "Not Available", so
     * toLeefFormatString leaves out resourcePolicy for events built this way.
     */
    public ResourceMgmt_Event(Object source, 
            String action, String resource, String user, boolean outcome) {
        this.source = source.getClass().getName();
        this.action = action;
        this.resource = new ResourceInfo(resource);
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
        return SecurityEventType.SECURITY_MGMT_RESOURCE;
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
     * outcome and each user have toString called on them, so none may be null. The message is
     * added only when set, and several users are joined with commas on one user line.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Resource management event:[");
        sb.append("\n  timestamp=" + TKLMUtil.formatDate(this.timestamp));
        sb.append("\n  ComponentId="+this.compId);
        sb.append("\n  event source="+ this.source); 
        sb.append("\n  outcome="+ this.outcome.toString());
        sb.append("\n  event type="+ SecurityEventType.SECURITY_MGMT_RESOURCE);
        if (this.message != null){
            sb.append("\n  message="+this.message);
        }
        sb.append("\n  action="+ this.action);
        if (this.users != null && this.users.length > 0){
            String users = this.users[0].toString();
            for(int i = 1; i < this.users.length; i++){
                users = users + ","+this.users[i].toString();
            }
            sb.append("\n  user="+ users);  
        }
        sb.append("\n  resource="+this.resource);
        sb.append("\n  ]\n"); 

        return sb.toString();
    }
    
    /**
     * Every pair is preceded by a tab, so the result starts with one. The first user contributes
     * getUserName and later users their toString form. resourcePolicy is added only when the
     * policy differs from "Not Available", ignoring case, and a null policy throws here. A
     * resource built from the string r with user U yields ComponentId, eventSource, action,
     * usrName with U's user name, resource=r and resourceType=file.
     */
    public String toLeefFormatString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\t" + "ComponentId="+this.compId);
        sb.append("\t"+"eventSource="+ this.source);            
        if (this.message != null){
            sb.append("\t"+"message="+this.message);
        }
        sb.append("\t"+ "action="+ this.action);
        if (this.users != null && this.users.length > 0){
        	String users = this.users[0].getUserName();
            for(int i = 1; i < this.users.length; i++){
                users = users + ","+this.users[i].toString();
            }
            sb.append("\t"+ "usrName="+ users);
        }
        sb.append("\t"+ "resource=" +this.resource.getName());
        sb.append("\t"+ "resourceType=" + this.resource.getType());
        if(!this.resource.getPolicy().equalsIgnoreCase("Not Available")) {
        	sb.append("\t"+ "resourcePolicy=" + this.resource.getPolicy());
        }      
        return sb.toString();
    }

}
