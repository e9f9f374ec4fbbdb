/*
 * Gate that decides which security events reach the SecurityEventListener, using two optional
 * configuration properties: event types and outcomes. init (for Config or ReplicationConfig)
 * parses both into the static event_types list and outcome_indicator flags, then starts the
 * listener. refresh re-parses a property only when its text changes. record maps an event's
 * internal type to a configured label and forwards the event only if isOn approves both type and
 * outcome. All state is static, so after shutdown the next getInstance returns a fresh object that
 * needs init again.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Audit {     
    /**
     * Both keys are optional; when one is missing, every event type and both outcomes are audited.
     */
    public static final String AUDIT_EVENT_TYPES = "Audit.event.types";
    public static final String AUDIT_EVENT_OUTCOME = "Audit.event.outcome";    
    
    /**
     * These markers only ever sit alone in event_types. "all" is used when the property is absent
     * or holds no valid token. "none" is used only when the raw value is exactly "none".
     */
    final static String all_type = "all";
    final static String none_type = "none";
    
    /**
     * Assigned in init; the parsing methods, refresh and shutdown call it, so they rely on init
     * having run first.
     */
    private KMSDebug debug=null;
    
    public static final String authentication_type="authentication";
    public static final String backup_type="backup";    
    public static final String authorization_type="authorization";
    public static final String authorization_terminate_type="authorization_terminate";
    public static final String data_synchronization_type="data_synchronization";
    public static final String key_group_type="key_group_type";
    public static final String runtime_type="runtime";	
    public static final String audit_management_type="audit_management";    
    public static final String  config_management_type="configuration_management";
    public static final String resource_management_type="resource_management";
    public static final String security_management_key_type="key_management";
    public static final String replication_Event_Type="replication";
    public static final String multimaster_Event_Type="multimaster_management";
    
    /**
     * Whitelist used by initEventTypes. Configured tokens are lowercased before lookup, so an
     * entry here matches only if it is lowercase.
     */
    static Vector<String> validTypes=new Vector<String>(12);
    
    static {
        validTypes.add(authentication_type);
        validTypes.add(authorization_type);
        validTypes.add(authorization_terminate_type);
        validTypes.add(backup_type);
        validTypes.add(data_synchronization_type);
        validTypes.add(key_group_type);
        validTypes.add(runtime_type);    
        validTypes.add(audit_management_type);    
        validTypes.add(config_management_type);
        validTypes.add(resource_management_type);
        validTypes.add(security_management_key_type);
        validTypes.add(replication_Event_Type);
        validTypes.add(multimaster_Event_Type);
    }    
    
    /**
     * Matched ignoring case when the configuration is parsed, but exactly (case-sensitive) in
     * checkTypeAndOutcome.
     */
    public static final String success_outcome="success";
    public static final String failure_outcome="failure";
    
    private static boolean inited=false;
    private static boolean isClosed=false;
    private static SecurityEventListener listener; 
    
    /**
     * Enabled type labels, or one all/none marker; reads and writes happen inside blocks
     * synchronized on this list.
     */
    private static ArrayList event_types=new ArrayList();
    /**
     * The raw property text applied last; refresh compares against it to skip re-parsing unchanged
     * values.
     */
    private static String etypesSt; 
    private static String outcomeSt; 
    /**
     * Index 0 enables success outcomes and index 1 enables failure outcomes.
     */
    private static boolean[] outcome_indicator=new boolean[2];
    private static boolean[] needUpdate={false,false};
    
    private static Audit audit=null;
    
    /**
     * Synchronized lazy creation; the flags are reset only when a new object is made.
     */
    public static synchronized Audit getInstance(){        
        if (audit==null) {
            audit=new Audit();
            isClosed=false;
            inited = false;
        }
        
        return audit;       
    }
    
    private Audit(){
        
    }
    
    /**
     * Acts only before the first init or after shutdown, so a second init on a live instance keeps
     * the first configuration. A KLMException from get counts as an absent property. The raw
     * strings are stored before parsing so that refresh can detect changes. The flags are set
     * last, so if listener.init fails, record stays unusable.
     */
    public synchronized void init(Config kmconfig) throws KLMException {               
        debug=KMSDebug.getInstance();
        
        debug.entry("audit", "Audit", "init");       
        
        if (inited==false ||isClosed==true){
            debug.trace("audit", "Audit", "init", "initialize audit");
            
            String etypes=null;
            try {
                etypes=(String)kmconfig.get(AUDIT_EVENT_TYPES);
            } catch (KLMException ex) {
                // AUDIT_EVENT_TYPES is optional property, if not found, ignore, then etypes is null                
                etypes=null;
            }
            etypesSt = etypes;
            initEventTypes(etypes);
            
            String outcome_st=null;
            try{
                outcome_st=(String)kmconfig.get(AUDIT_EVENT_OUTCOME);
            }catch(KLMException ex){
                // AUDIT_EVENT_OUTCOME is optional property, if not found, ignore, then outcome_st is null                     
                outcome_st=null;
            }
            outcomeSt=outcome_st;
            initOutcomeTypes(outcome_st);
            
            listener = SecurityEventListener.getInstance();
            listener.init(kmconfig);
            
            inited= true;
            isClosed=false;               
        }        
    }
    
    /**
     * Same sequence as the Config overload, but it logs under the replication component and passes
     * the ReplicationConfig to the listener.
     */
    public synchronized void init(ReplicationConfig kmconfig) throws KLMException {               
        debug=KMSDebug.getInstance();
        
        debug.entry("replication", "Audit", "init");       
        
        if (inited==false ||isClosed==true){
            debug.trace("replication", "Audit", "init", "initialize audit");
            
            String etypes=null;
            try {
                etypes=(String)kmconfig.get(AUDIT_EVENT_TYPES);
            } catch (KLMException ex) {
                // AUDIT_EVENT_TYPES is optional property, if not found, ignore, then etypes is null                
                etypes=null;
            }
            etypesSt = etypes;
            initEventTypes(etypes);
            
            String outcome_st=null;
            try{
                outcome_st=(String)kmconfig.get(AUDIT_EVENT_OUTCOME);
            }catch(KLMException ex){
                // AUDIT_EVENT_OUTCOME is optional property, if not found, ignore, then outcome_st is null                     
                outcome_st=null;
            }
            outcomeSt=outcome_st;
            initOutcomeTypes(outcome_st);
            
            listener = SecurityEventListener.getInstance();
            listener.init(kmconfig);
            
            inited= true;
            isClosed=false;               
        }        
    }
    
    /**
     * Both flags start false and are set for each recognized token. Null input, or input with no
     * success or failure token, enables both. Example: "Failure; junk" splits on ';', "Failure"
     * matches ignoring case, and so only index 1 becomes true.
     */
    private void initOutcomeTypes(String outcomeSt) {
        debug.entry("audit", "Audit", "initOutcomeTypes"); 
        
        outcome_indicator[0]=false;
        outcome_indicator[1]=false;
        
        if (outcomeSt==null) {
            outcome_indicator[0]=true;
            outcome_indicator[1]=true;
        }
        else{
            String delim=",";
            // A semicolon anywhere switches the separator entirely. For example,
            // "success;failure,x" gives the tokens "success" and "failure,x", and the second does
            // not match.
            if(outcomeSt.indexOf(";")>=0){
                delim=";";
            }
            
            boolean validValueFound=false;
            StringTokenizer st= new StringTokenizer(outcomeSt, delim);
            while (st.hasMoreElements()) {
                String value=st.nextToken().trim();                
                if (value.equalsIgnoreCase(success_outcome)) {
                    outcome_indicator[0]=true;
                    validValueFound=true;
                }else if(value.equalsIgnoreCase(failure_outcome)){
                    outcome_indicator[1]=true;    
                    validValueFound=true;
                }
            }
            
            if(!validValueFound){
                debug.trace("audit", "Audit", "initOutcomeTypes", "Invalid values for Audit event types: using defaults"); 
                //there is no valid outcome found, defaulting to all
                outcome_indicator[0]=true;
                outcome_indicator[1]=true;
            }
        }
        
        debug.trace("audit", "Audit", "initOutcomeTypes", "audit success?"+outcome_indicator[0] + " audit failure?"+outcome_indicator[1]);
    }
    
    /**
     * The exact, case-sensitive "none" check runs before lowercasing. So "NONE" is parsed as a
     * token, matches nothing in validTypes and falls back to "all". Other tokens are lowercased,
     * trimmed and kept only if they are whitelisted, and duplicates are kept. Example: "Runtime,
     * backup,bogus" gives [runtime, backup].
     */
    private void initEventTypes(String etypes) {
        debug.trace("audit", "Audit", "initEventTypes", etypes);
        
        synchronized(event_types){
            event_types.clear();
        }
        
        if(etypes==null){
            synchronized(event_types){
                event_types.add(all_type);                
            }
        }else if (etypes.equals(none_type)) {
            synchronized(event_types){
                event_types.add(none_type);
            }
        }
        else{
            etypes=etypes.toLowerCase();
            String delim=",";
            if(etypes.indexOf(";")>=0){
                delim=";";
            }            
            StringTokenizer st= new StringTokenizer(etypes, delim);     
            
            synchronized(event_types){
                event_types=new ArrayList();
                
                while (st.hasMoreElements()) {
                    String tok=st.nextToken().trim();
                    if(validTypes.contains(tok)){
                        event_types.add(tok);
                    }                    
                }                    
                
                // A value such as "foo;bar" filters down to nothing, so "all" is used instead of
                // auditing nothing.
                if(event_types.isEmpty()){
                    debug.trace("audit", "Audit", "initEventTypes", "No valid event type found, defaulting to all");
                    //there is no valid eventType found, defaulting to all
                    event_types.add(all_type);
                }
                
            }
        }
        
        // Builds a comma-terminated summary such as "runtime,backup," only when audit tracing is
        // on.
        if (debug.isOn("audit")) {
            if (event_types!=null) {
                Iterator it= event_types.iterator();
                String temp="";
                while(it.hasNext()){
                    String tmp=(String) it.next();
                    temp += tmp+",";
                } 
                debug.trace("audit", "Audit", "initEventTypes", "event types to be audited="+ temp);
            }
        }
    }
    
    /**
     * Does nothing unless the object is initialized and open. A property is re-parsed only if it
     * is present and differs, ignoring case, from the text applied last; for example, "RUNTIME"
     * after "runtime" is skipped. A property that disappears keeps its previous setting instead of
     * going back to the default. The listener is refreshed on every call that passes the state
     * check.
     */
    public void refresh(Config kmconfig){
        debug.entry("audit", "Audit", "refresh");        
        
        if(isClosed!=true && inited){
            String etypes=null;
            try {
                etypes=(String)kmconfig.get(AUDIT_EVENT_TYPES);
                if (etypes!=null && !etypes.equalsIgnoreCase(etypesSt)){
                    debug.trace("audit", "Audit", "refresh", "refresh event types, new types are " +etypes);        
                    
                    etypesSt = etypes;
                    initEventTypes(etypes);
                }
                
            } catch (KLMException ex) {
                // AUDIT_EVENT_TYPES is optional property, if not found, ignore, then etypes is null                
            }
            
            String outcome_st=null;
            try{
                outcome_st=(String)kmconfig.get(AUDIT_EVENT_OUTCOME);
                if (outcome_st!=null && !outcome_st.equalsIgnoreCase(outcomeSt)){
                    debug.trace("audit", "Audit", "refresh", "refresh outcome types, new outcome types are " +outcome_st);        
                    outcomeSt=outcome_st;
                    initOutcomeTypes(outcome_st);
                }                                              
                
            }catch(KLMException ex){
                // AUDIT_EVENT_OUTCOME is optional property, if not found, ignore, then outcome_st is null
                ex.printStackTrace();
            }
            listener.refresh(kmconfig);
        }
        
        
    }
    
    /**
     * Replication counterpart of refresh(Config), with the same change detection, logged under the
     * replication component.
     */
    public void refresh(ReplicationConfig kmconfig){
        debug.entry("replication", "Audit", "refresh");        
        
        if(isClosed!=true && inited){
            String etypes=null;
            try {
                etypes=(String)kmconfig.get(AUDIT_EVENT_TYPES);
                if (etypes!=null && !etypes.equalsIgnoreCase(etypesSt)){
                    debug.trace("replication", "Audit", "refresh", "refresh event types, new types are " +etypes);        
                    
                    etypesSt = etypes;
                    initEventTypes(etypes);
                }
                
            } catch (KLMException ex) {
                // AUDIT_EVENT_TYPES is optional property, if not found, ignore, then etypes is null                
            }
            
            String outcome_st=null;
            try{
                outcome_st=(String)kmconfig.get(AUDIT_EVENT_OUTCOME);
                if (outcome_st!=null && !outcome_st.equalsIgnoreCase(outcomeSt)){
                    debug.trace("replication", "Audit", "refresh", "refresh outcome types, new outcome types are " +outcome_st);        
                    outcomeSt=outcome_st;
                    initOutcomeTypes(outcome_st);
                }                                              
                
            }catch(KLMException ex){
                // AUDIT_EVENT_OUTCOME is optional property, if not found, ignore, then outcome_st is null
                ex.printStackTrace();
            }
            listener.refresh(kmconfig);
        }
        
        
    }
    
    /**
     * The listener is stopped only once. audit is then cleared, so the next getInstance creates a
     * new object with inited set back to false.
     */
    public void shutdown() throws KLMException {
        debug.entry("audit", "Audit", "shutdown");
        if(isClosed!=true){
            debug.trace("audit", "Audit", "shutdown", "shut down audit");       
            
            if(listener!=null){
                listener.shutdown();
            }
            listener=null;
            isClosed=true;
        }
        audit=null;
    }
    
    /**
     * Throws KLMException unless the object is initialized and open. The event reaches the
     * listener only if isOn approves its mapped type and its outcome; otherwise it is dropped
     * silently. An unmapped type becomes "", which passes only when event_types is the lone "all"
     * marker.
     */
    public void record(Security_Event event ) throws KLMException{
        
        
        if(isClosed!=true && inited){
            String eventType = getConfigurationLableForEventType(event.getEventType());
            String outcomeType = event.getOutcome().getResult() ? "success" : "failure";
            if(audit.isOn(eventType, outcomeType)){
                listener.notifyEvent(event);
            }     
        }
        else{
            throw new KLMException("Can not do record, Audit object state is incorrect");        
        }
    } 
    
    /**
     * Maps eight internal Security_Event type names to configuration labels and returns "" for
     * anything else. The backup, data_synchronization, key_group_type, audit_management and
     * replication labels are never produced here.
     */
    private String getConfigurationLableForEventType(String internalEventTypeName) {
        switch(internalEventTypeName) {
            case "SECURITY_AUTHN":
                return Audit.authentication_type;
            case "SECURITY_AUTHN_TERMINATE":
                return Audit.authorization_terminate_type;
            case "SECURITY_AUTNZ":
                return Audit.authorization_type;
            case "SECURITY_MGMT_KEY":
                return Audit.security_management_key_type;
            case "SECURITY_RUNTIME":
                return Audit.runtime_type;
            case "SECURITY_MGMT_CONFIG":
                return Audit.config_management_type;
            case "SECURITY_MGMT_RESOURCE":
                return Audit.resource_management_type;
            case "SECURITY_MULTI_MASTER":
                return Audit.multimaster_Event_Type;
            default:
                return "";
        }
        
    }
    
    /**
     * Replication events skip isOn: while the object is initialized and open, every one is
     * forwarded whatever types or outcomes are configured.
     */
    public void record(Replication_Event event ) throws KLMException{
            
        if(isClosed!=true && inited){
            listener.notifyReplicationEvent(event);
        }
        else{
            throw new KLMException("Can not do record, Audit object state is incorrect");        
        }
    } 
    
    /**
     * Throws KLMException if the object is closed or uninitialized, or if either argument is null,
     * before it evaluates the filter.
     */
    public boolean isOn(String event_type, String outcome) throws KLMException {
        if(isClosed==true || inited !=true){
            throw new KLMException("Audit is closed");         
        }
        
        if(event_type==null || outcome==null){
            throw new KLMException("Type and outcome must be specify");            
        } 
        
        return checkTypeAndOutcome(event_type, outcome);
        
    }
    
    /**
     * A single-element list is checked for the all/none markers first; with more elements only
     * membership counts. The outcome must equal "success" or "failure" exactly, or the result is
     * false. Example: with [runtime] and flags [true,false], ("runtime","success") is true,
     * ("runtime","failure") is false and ("backup","success") is false.
     */
    private boolean checkTypeAndOutcome(String event_type, String outcome) throws KLMException {    
        boolean isTypeOn=false;  
        
        synchronized(event_types){        
            if (event_types.size()==1){
                if (event_types.contains(all_type)) {
                    isTypeOn=true;
                }else if(event_types.contains(none_type)){
                    isTypeOn=false; 
                }else if (event_types.contains(event_type)) {
                    isTypeOn=true;
                }   
            } 
            else{    
                if(event_types.contains(event_type)) {
                    isTypeOn=true;
                }
            }    
        }
        
        if(outcome.equals(success_outcome)) {
            return outcome_indicator[0] && isTypeOn;
        } else if(outcome.equals(failure_outcome)) {
            return outcome_indicator[1] && isTypeOn;    
        } else {
            return false;
        }        
    }
    
    
}
