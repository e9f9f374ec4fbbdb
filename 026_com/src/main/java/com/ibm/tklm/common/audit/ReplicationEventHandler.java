/*
 * Wraps a ReplicationEventHandlerSpi chosen by class name at run time and forwards init, event
 * handling, refresh, type lookup and shutdown to it unchanged.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.exception.KLMException;

public class ReplicationEventHandler {

	private ReplicationEventHandlerSpi handler ;
	
	protected ReplicationEventHandler(ReplicationEventHandlerSpi spi){
		handler = spi;
	}
	
	/**
	 * Creates a new ReplicationEventHandler instance given the provider class name
	 * @param providerClass
	 * @return
	 * @throws KLMException
	 */
	
	public static ReplicationEventHandler getInstance(String providerClass) throws KLMException{
		Class classObj = null;
		Object obj = null;
		
		try {
			// Loads the class with Class.forName and creates it through its accessible no-argument
			// constructor; each reflective failure becomes a KLMException with the original
			// exception as its cause.
			classObj = Class.forName(providerClass);
		} catch (ClassNotFoundException e) {
			throw (KLMException) new KLMException().initCause(e);
		}
		try {
			obj = classObj.newInstance();
		} catch (InstantiationException e) {
			throw (KLMException) new KLMException().initCause(e);
		} catch (IllegalAccessException e) {
			throw (KLMException) new KLMException().initCause(e);
		}
		// A created object that does not extend ReplicationEventHandlerSpi is rejected rather than
		// wrapped.
		if(obj instanceof ReplicationEventHandlerSpi ){
			return new ReplicationEventHandler((ReplicationEventHandlerSpi)obj);
		}else{
			throw new KLMException("The instantiated object is not instance of ReplicationEventHandlerSpi");
		}
	}
	
	public void init(ReplicationConfig kmconfig) throws KLMException
	{
		handler.init(kmconfig);
	}
	
	public void handleEvents(Replication_Event[] events) throws KLMException
	{
		handler.handleEvents(events);
	}
	
	public void handleEvent(Replication_Event event) throws KLMException
	{
		handler.handleEvent(event);
	}
	
	public String getType()
	{
		return handler.getType();		
	}
	
	public void shutdown()
	{
		 handler.shutdown();
	}

	public void refresh(ReplicationConfig kmconfig)
	{
		handler.refresh(kmconfig);
		
	}

}
