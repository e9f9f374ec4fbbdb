package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

/**
 * Forwards every call to a SecurityEventHandlerSpi whose class is chosen by name at runtime.
 */
public class SecurityEventHandler {
    private SecurityEventHandlerSpi handler;
    
    /**
     * Protected, so callers get instances through getInstance or a subclass.
     */
    protected SecurityEventHandler(SecurityEventHandlerSpi spi){
        this.handler = spi;
    }
    
    /**
     * Returns instance of SecurityEventHandler
     * 
     * @param providerClass name of the SecurityEventHandlerSpi implementation to load
     * @return an instance of SecurityEventHandler.
     * @exception KLMException if the class cannot be loaded or instantiated, or is not a SecurityEventHandlerSpi
     */
    
    public static SecurityEventHandler getInstance(String providerClass)
            throws KLMException {

        Class classObj = null;
        Object obj = null;
        try {
             // Class.forName resolves the name with this class's loader, so the provider must be
             // visible to it. A null name throws NullPointerException.
             classObj = Class.forName(providerClass);
        } catch (ClassNotFoundException ex) {
            throw (KLMException)new KLMException().initCause(ex);
        }
        try {
            // The provider needs an accessible no-argument constructor. An exception thrown inside
            // that constructor propagates unwrapped.
            obj = classObj.newInstance();
        } catch (InstantiationException ex) {
            throw (KLMException)new KLMException().initCause(ex);
        } catch (IllegalAccessException ex) {
            throw (KLMException)new KLMException().initCause(ex);
        }
        // The type is checked only after instantiation, so the constructor of a wrong class has
        // already run.
        if (obj instanceof SecurityEventHandlerSpi){
            return new SecurityEventHandler((SecurityEventHandlerSpi)obj);
        } else {
            throw new KLMException("The instantiated object is not instance of SecurityEventHandlerSpi");
        }

    }
    
    /**
     * Calls init of the provider
     * @param kmconfig
     * @throws KLMException
     */
    public void init(Config kmconfig) throws KLMException{
       handler.init(kmconfig);       
    }
    
    /**
     * Calls handleEvents method of the provider
     * @param events
     */
    public void handleEvents(Security_Event[] events) throws KLMException {
        handler.handleEvents(events);
    }
    /**
     * Calls handleEvent method of the provider
     * @param event
     * @throws KLMException
     */
    public void handleEvent(Security_Event event) throws KLMException {
        handler.handleEvent(event);
    }
    /**
     * Returns provider's type
     */
    public String getType(){
        return handler.getType();
    }
    
    /**
     * Calls shutdown method of provider
     */
    public void shutdown(){
        handler.shutdown();
    }

    public void refresh(Config config){
        handler.refresh(config);
    }
}
