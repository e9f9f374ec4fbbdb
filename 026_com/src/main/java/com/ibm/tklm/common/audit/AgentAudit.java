/*
 * Lazily created singleton that forwards agent security events to the SecurityEventListener,
 * keeping its state in static inited and isClosed flags. Callers must call getInstance and then
 * init before record, or record throws KLMException. shutdown stops the listener and clears the
 * singleton, so a later getInstance builds a new object with the flags reset, and init must run
 * again. refresh reaches the listener only while the object is initialized and open.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

public class AgentAudit {
    
    private static AgentLogger debug = AgentLogger.getInstance();
    private static boolean inited=false;
    private static boolean isClosed=false;
    private static SecurityEventListener listener; 
    
    private static AgentAudit audit=null;
    
    private static final String PLUGIN_NAME = "AGENT_AUDIT";
    private static final String CLASS_NAME = AgentAudit.class.getName() ;
    
    /**
     * Synchronized so that concurrent first calls create one instance. The flags are reset only
     * when a new object is made, that is, on first use or after shutdown has nulled audit.
     */
    public static synchronized AgentAudit getInstance(){
        final String METHOD_NAME = "getInstance()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);       
        
        if (audit==null) {
            audit=new AgentAudit();
            isClosed=false;
            inited = false;
        }
        
        debug.exit(PLUGIN_NAME, CLASS_NAME, METHOD_NAME); 
        return audit;       
    }
    
    private AgentAudit(){
        
    }
    
    /**
     * Setup runs only before the first init or after shutdown, so a repeated call on a live
     * instance does nothing. The flags are set last, so a KLMException from listener.init leaves
     * them as they were and record keeps refusing events.
     */
    public synchronized void init() throws KLMException {
        final String METHOD_NAME = "init()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);   
        
        if (inited==false ||isClosed==true){
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "initialize audit");
            
            String etypes=null;            
            
            listener = SecurityEventListener.getInstance();
            listener.init();
            
            inited= true;
            isClosed=false;               
        }       
        debug.exit(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);         
    }
    
    /**
     * The trace calls only log state. The listener is refreshed only when the object is open and
     * initialized; otherwise the call quietly does nothing.
     */
    public void refresh(Config kmconfig){
        final String METHOD_NAME = "refresh(Config)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);    
        
        if (isClosed!=true){
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "The" + this + " :is not Closed");
        } else { 
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "The" + this + " :isClosed");
        }
        
        if (inited==true) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "The" + this + " :this.inited");
        } else {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "The" + this + " :thisis not.inited");
        }
    
        if (isClosed!=true && inited){
             listener.refresh(kmconfig);
        }
        
        debug.exit(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);         
    }
    
    /**
     * The listener is stopped only while the object is open, but audit is cleared on every call
     * that does not throw.
     */
    public void shutdown() throws KLMException {
        final String METHOD_NAME = "shutdown()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);    
        if(isClosed!=true){
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "shut down audit");       
            
            if(listener!=null){
                listener.shutdown();
            }
            listener=null;
            isClosed=true;
        }
        audit=null;
        
        debug.exit(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);         
    }
    
    /**
     * Throws KLMException unless init has run and shutdown has not. Unlike Audit.record, it
     * applies no filtering by event type or outcome.
     */
    public void record(Security_Event event ) throws KLMException{        
        final String METHOD_NAME = "record(Security_Event)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);    
        
        if(isClosed!=true && inited){
            listener.notifyAgentEvent(event);
        }
        else{
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "Cannot do record, Audit object state is incorrect.");   
            throw new KLMException("Cannot do record, Audit object state is incorrect.");        
        }
        
        debug.exit(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);         
    } 
    
}
