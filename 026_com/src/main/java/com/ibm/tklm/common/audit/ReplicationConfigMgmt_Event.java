/*
 * Audit event for a replication configuration management action, implementing Replication_Event. A
 * constructor captures the source's class name, the action, the command type, one user, the
 * outcome and the creation time, and the object otherwise only holds them. A message and a
 * component id can be set later. toString renders all fields as a multi-line readable block.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class ReplicationConfigMgmt_Event implements Replication_Event
{
    private static final long serialVersionUID = -6141612376827845273L;

    private String source;

    private String action;

    private String type;

    private String message;

    private UserInfo[] users;

    private AuditOutcomeType outcome;

    private java.util.Date timestamp;

    private ComponentId compId = new ComponentId();

    /**
     * Command type used when the caller passes none; TYPE_SERVER is the other value defined here
     * for the type argument.
     */
    public static final String TYPE_CONFIG = "replicationconfig";

    public static final String TYPE_SERVER = "server";

    /**
     * source must be non-null, since only its class name is kept and getEventSource returns that
     * String. type is stored exactly as given.
     */
    public ReplicationConfigMgmt_Event(Object source, String action, String type, UserInfo user,
            AuditOutcomeType outcome)
    {
        this.source = source.getClass().getName();
        this.action = action;
        this.type = type;
        this.users = new UserInfo[] { user };
        this.outcome = outcome;
        this.timestamp = new java.util.Date();
    }

    /**
     * Same as the constructor above, with the command type fixed to TYPE_CONFIG.
     */
    public ReplicationConfigMgmt_Event(Object source, String action, UserInfo user, AuditOutcomeType outcome)
    {
        this.source = source.getClass().getName();
        this.action = action;
        this.type = TYPE_CONFIG;
        this.users = new UserInfo[] { user };
        this.outcome = outcome;
        this.timestamp = new java.util.Date();
    }

    /**
     * Builds the event from a plain user name and a boolean outcome, wrapping them in UserInfo and
     * AuditOutcomeType; the command type is TYPE_CONFIG.
     */
    public ReplicationConfigMgmt_Event(Object source, String action, String user, boolean outcome)
    {
        this.source = source.getClass().getName();
        this.action = action;
        this.type = TYPE_CONFIG;
        this.users = new UserInfo[] { new UserInfo(user) };
        this.outcome = new AuditOutcomeType(outcome);
        this.timestamp = new java.util.Date();
    }

    public String getAction()
    {
        return action;
    }

    public String getType()
    {
        return type;
    }

    public UserInfo[] getUsers()
    {
        return users;
    }

    public void setAuditMsg(String msg)
    {
        this.message = msg;
    }

    public String getAuditMsg()
    {
        return this.message;
    }

    public String getEventType()
    {
        return "SECURITY_MGMT_CONFIG";
    }

    public void setTimestamp(Date date)
    {
        this.timestamp = date;
    }

    public Date getTimestamp()
    {
        return this.timestamp;
    }

    public Object getEventSource()
    {
        return this.source;
    }

    public AuditOutcomeType getOutcome()
    {
        return this.outcome;
    }

    public ComponentId getCompId()
    {
        return this.compId;
    }

    public void setCompId(ComponentId compId)
    {
        this.compId = compId;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Replication Configuration management event:[");
        sb.append("\n  timestamp=" + TKLMUtil.formatDate(timestamp));
        sb.append("\n  ComponentId=" + this.compId);
        sb.append("\n  event source=" + this.source);
        // outcome is dereferenced, so a null outcome makes toString throw NullPointerException.
        sb.append("\n  outcome=" + this.outcome.toString());
        sb.append("\n  event type=SECURITY_MGMT_CONFIG");
        if (this.message != null)
            sb.append("\n  message=" + this.message);
        sb.append("\n  action=" + this.action);
        sb.append("\n  command type=" + this.type);

        // Each user is printed through toString, so a null user stored by a constructor throws
        // here. Users a and b print as "user=a,b".
        if (this.users != null && this.users.length > 0)
        {
            String users = this.users[0].toString();
            for (int i = 1; i < this.users.length; i++)
            {
                users += "," + this.users[i].toString();
            }
            sb.append("\n  user=" + users);
        }
        sb.append("\n  ]\n");
        return sb.toString();
    }

}
