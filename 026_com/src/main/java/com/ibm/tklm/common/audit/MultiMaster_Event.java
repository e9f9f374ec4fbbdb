/*
 * Audit event record for a multi-master operation, implementing Security_Event. The constructor
 * captures the source's class name, the action, one user, the outcome, the creation time and the
 * source and target instance names; after that the object only carries them. A message and a
 * component id can be set later. toString renders a multi-line readable block, and
 * toLeefFormatString renders tab-separated key=value pairs. Both leave out the message and the
 * instance names when they are null.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class MultiMaster_Event implements Security_Event {

    private static final long serialVersionUID = 1L;

    private String source;

    private String action;

    private AuditOutcomeType outcome;

    private String message;

    private java.util.Date timestamp;

    private UserInfo[] users;

    /**
     * Starts as a fresh ComponentId, so toString prints a real id unless setCompId is later given
     * null.
     */
    private ComponentId compId = new ComponentId();

    private String eventSourceMMInstance;

    private String eventTargetMMInstance;

    /**
     * source must be non-null, because only source.getClass().getName() is kept; getEventSource
     * therefore returns that class name String, not the object. The user is wrapped in a
     * one-element array, so getUsers has length 1 even when user is null.
     */
    public MultiMaster_Event(Object source, String action, UserInfo user, AuditOutcomeType outcome,
            String sourceMMInstance, String targetMMInstance) {
        this.source = source.getClass().getName();
        this.action = action;
        this.outcome = outcome;
        // Creation time by default; setTimestamp may replace it.
        this.timestamp = new java.util.Date();
        this.users = new UserInfo[] { user };
        this.eventSourceMMInstance = sourceMMInstance;
        this.eventTargetMMInstance = targetMMInstance;
    }

    public String getAction() {
        return action;
    }

    public UserInfo[] getUsers() {
        return users;
    }

    public void setAuditMsg(String msg) {
        this.message = msg;
    }

    public String getAuditMsg() {
        return this.message;
    }

    public String getEventType() {
        return "SECURITY_MULTI_MASTER";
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

    public ComponentId getCompId() {
        return this.compId;
    }

    public void setCompId(ComponentId compId) {
        this.compId = compId;
    }

    public String getEventSourceMMInstance() {
        return this.eventSourceMMInstance;
    }

    public String getEventTargetMMInstance() {
        return this.eventTargetMMInstance;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Multi-Master event:[");
        sb.append("\n  timestamp=" + TKLMUtil.formatDate(timestamp));
        sb.append("\n  ComponentId=" + this.compId);
        sb.append("\n  event source=" + this.source);
        // outcome is dereferenced here, so a null outcome makes toString throw
        // NullPointerException.
        sb.append("\n  outcome=" + this.outcome.toString());
        sb.append("\n  event type=SECURITY_MULTI_MASTER");
        sb.append("\n  action=" + this.action);
        if (this.users != null && this.users.length > 0) {
            // String.valueOf prints "null" for a null user; users a and b would print as
            // "user=a,b".
            String users = String.valueOf(this.users[0]);
            for (int i = 1; i < this.users.length; i++) {
                users += "," + this.users[i];
            }
            sb.append("\n  user=" + users);
        }

        if (this.message != null)
            sb.append("\n  message=" + this.message);
        if (eventSourceMMInstance != null)
            sb.append("\n  source=" + this.eventSourceMMInstance);
        if (this.eventTargetMMInstance != null)
            sb.append("\n  target=" + this.eventTargetMMInstance);
        sb.append("\n  ]\n");
        return sb.toString();
    }

    public String toLeefFormatString() {

        StringBuffer sb = new StringBuffer();

        // Every field is prefixed by a tab and no header is added, so the result starts with a
        // tab.
        sb.append("\t" + "ComponentId=" + this.compId);
        sb.append("\t" + "eventSource=" + this.source);

        sb.append("\t" + "action=" + this.action);

        if (this.users != null && this.users.length > 0) {
            // The first user is shown by its user name while later entries use their toString; a
            // null first user prints "usrName=null".
            String users = this.users[0] != null ? this.users[0].getUserName() : null;
            for (int i = 1; i < this.users.length; i++) {
                users += "," + this.users[i];
            }
            sb.append("\t" + "usrName=" + users);
        }

        if (this.message != null)
            sb.append("\t" + "message=" + this.message);
        if (this.eventSourceMMInstance != null)
            sb.append("\t" + "source=" + this.eventSourceMMInstance);
        if (this.eventTargetMMInstance != null)
            sb.append("\t" + "target=" + this.eventTargetMMInstance);

        return sb.toString();
    }
}
