package com.ibm.tklm.common.audit;

/**
 * Strings returned by each event's getEventType, for example SECURITY_RUNTIME from Runtime_Event.
 * Changing a value changes the event type text in every event's toString.
 */
public interface SecurityEventType {
    
    // User authentication
    public static final String SECURITY_AUTHN = "SECURITY_AUTHN";
    
    // User session termination
    public static final String SECURITY_AUTHN_TERMINATE = "SECURITY_AUTHN_TERMINATE";   

    // User Authorization
    public static final String SECURITY_AUTHZ = "SECURITY_AUTNZ"; 


    // Configuration Management Security Events
    public static final String SECURITY_MGMT_CONFIG = "SECURITY_MGMT_CONFIG";
    
    // Security Resource Management Security Events
    public static final String SECURITY_MGMT_RESOURCE = "SECURITY_MGMT_RESOURCE";   
    
    // Security Runtime Events
    public static final String SECURITY_RUNTIME = "SECURITY_RUNTIME";   

    // Key Management Security Events
    public static final String SECURITY_MGMT_KEY = "SECURITY_MGMT_KEY"; 
    
    public static final String SECURITY_MM = "SECURITY_MULTI_MASTER"; 
    
    public static final String SECURITY_DATA_SYNC = "SECURITY_DATA_SYNC";
    
    public static final String SECURITY_MGMT_AUDIT = "SECURITY_MGMT_AUDIT";
    
    
}
