/*
 * Common contract for audit events: type, time, source, outcome, component id, users and message,
 * plus the toString and toLeefFormatString renderings.
 */
package com.ibm.tklm.common.audit;

import java.io.Serializable;
import java.util.Date;

public interface Security_Event extends Serializable{

    public String getAuditMsg();

    public String getEventType();
    
    public Date getTimestamp();
    
    public Object getEventSource();
    
    public AuditOutcomeType getOutcome();

    public ComponentId getCompId();
    
    public UserInfo[] getUsers();
    
    public String toString();
    
    public String toLeefFormatString();
   
}
