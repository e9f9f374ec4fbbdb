/*
 * Records one key-management audit event: which keystore, truststore or metadata action ran, who
 * ran it, whether it succeeded, the affected key and key database, and when. Either constructor
 * stores the caller's class name, wraps the user in a one-element array and stamps the current
 * time; the boolean form also builds the outcome object itself. Setters can later attach a message
 * or replace the timestamp, key details or component id. toString renders every field as an
 * indented multi-line block tagged with the key-management event type.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.util.TKLMUtil;

import java.util.Date;

public class Replication_MgmtKey_Event implements Replication_Event {

    private static final long serialVersionUID = 4744414016724082068L;

    /**
     * Values for the action argument; the constructors store and print whatever string they get
     * and do not check it against this list.
     */
    public static final String ACTION_CREATE_KEYSTORE = "createKeyStore";
    public static final String ACTION_DELETE_KEYSTORE = "deleteKeyStore";
    public static final String ACTION_ADD_KEYSTOREENTRY = "addKeyStoreEntry";
    public static final String ACTION_MODIFY_KEYSTOREENTRY = "modifyKeyStoreEntry";
    public static final String ACTION_EXPORT_KEYSTOREENTRY = "exportKeyStoreEntry";
    public static final String ACTION_DELETE_KEYSTOREENTRY = "removeKeyStoreEntry";
 
    public static final String ACTION_CREATE_TRUSTSTORE = "createTrustStore";
    public static final String ACTION_DELETE_TRUSTSTORE = "deleteTrustStore";
    public static final String ACTION_ADD_TRUSTSTOREENTRY = "addTrustStoreEntry";
    public static final String ACTION_MODIFY_TRUSTSTOREENTRY = "modifyTrustStoreEntry";
    public static final String ACTION_DELETE_TRUSTSTOREENTRY = "removeTrustStoreEntry";
    
    public static final String ACTION_CREATE_KEYMETA = "createKeyMetaData";
    public static final String ACTION_MODIFY_KEYMETA = "modifyKeyMetaData";
    public static final String ACTION_DELETE_KEYMETA = "deleteKeyMetaData";
    
    public static final String ACTION_CREATE_CERTIFICATEMETA = "createCertificateMetaData";
    public static final String ACTION_MODIFY_CERTIFICATEMETA = "modifyCertificateMetaData";
    public static final String ACTION_DELETE_CERTIFICATEMETA = "deleteCertificateMetaData";
    
    public static final String ACTION_MODIFY_KEYSTOREMETA = "modifyKeyStoreMetaData";
    
    public static final String ACTION_MODIFY_KEYSTOREPASSWORD = "modifyKeyStorePassword";
    
    public static final String ACTION_ACCESS_ENC_KS_PARAMETER = "accessEncryptionKSParameter";

    /**
     * Holds the fully qualified class name of the object given as source, not the object itself,
     * so getEventSource returns a String.
     */
    private  String source;    
    private  UserInfo[] users;
    private  AuditOutcomeType outcome;
    private  String message;
    private  Date timestamp;
    private  String action;
    private String keyInfo;
    private String keyDatabase;
    /**
     * Every event starts with its own default ComponentId, which changes only through setCompId.
     */
    private ComponentId compId = new ComponentId();
    
    /**
     * Calls getClass on source, so a null source throws NullPointerException before any field is
     * set. The user name is wrapped in a new UserInfo and the boolean in a new AuditOutcomeType.
     */
    public Replication_MgmtKey_Event(Object source,
            String action, String user_name, boolean outcome, String keyInfo, String keyDB) {
                this.source = source.getClass().getName();
                this.action = action;
                this.users = new UserInfo[] {new UserInfo(user_name)};
                this.outcome = new AuditOutcomeType(outcome);
                this.timestamp = new Date();
                this.keyDatabase = keyDB;          
                this.keyInfo = keyInfo;
    }
    
    /**
     * Stores the given UserInfo and outcome objects as passed; a null user still yields a
     * one-element array holding null.
     */
    public Replication_MgmtKey_Event (Object source,
            String action, UserInfo user, AuditOutcomeType outcome, String keyInfo, String keyDB) {
                this.source = source.getClass().getName();
                this.action = action;                
                this.users = new UserInfo[] {user};
                this.outcome = outcome;
                this.timestamp = new Date();
                this.keyInfo = keyInfo;          
                keyDatabase = keyDB;          
            }

    public String getKeyInfo(){
    	return this.keyInfo;
    }
    
    public void setKeyInfo(String keyInfo){
    	this.keyInfo = keyInfo;
    }
    
    public String getKeyDatabase(){
    	return this.keyDatabase;
    }
    
    public void setKeyDatabase(String keyDB){
    	this.keyDatabase = keyDB;
    }
    
    public UserInfo[] getUsers() {
        return this.users;
    }
    
    public String getAction(){
        return this.action;
    }
    
    public void setAuditMsg(String msg){
        this.message = msg;
    }
    
    public String getAuditMsg() {
        return this.message;
    }


    public String getEventType() {
        return SecurityEventType.SECURITY_MGMT_KEY;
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
     * The message line appears only when a message was set, while keyInfo and keyDatabase print as
     * null when absent. Outcome is concatenated directly, so a null outcome prints as text rather
     * than failing. The first user goes through String.valueOf and later ones through
     * concatenation, so users U1 and U2 give one user line with their two string forms joined by a
     * comma.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Key management event:[");
        sb.append("\n  timestamp=" + TKLMUtil.formatDate(this.timestamp));
        sb.append("\n  ComponentId="+this.compId);
        sb.append("\n  event source="+ this.source); 
        sb.append("\n  outcome="+ this.outcome);
        sb.append("\n  event type="+ SecurityEventType.SECURITY_MGMT_KEY);
        if (this.message != null){
            sb.append("\n message="+this.message);
        }
        sb.append("\n  action="+ this.action);        
        if (this.users != null && this.users.length > 0){
            String users = String.valueOf(this.users[0]);
            for(int i = 1; i < this.users.length; i++){
                users = users + ","+this.users[i];
            }
            sb.append("\n  user="+ users);  
        }        
        sb.append("\n keyInfo="+ this.keyInfo);
        sb.append("\n keyDatabase="+ this.keyDatabase);
        sb.append("\n  ]\n");  
        
        return sb.toString();
    }

}
