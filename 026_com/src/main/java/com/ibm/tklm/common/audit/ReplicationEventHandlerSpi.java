/*
 * Contract that a replication event handler provider implements so that ReplicationEventHandler
 * can load it by class name. Loading requires an accessible no-argument constructor.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.exception.KLMException;

public abstract class ReplicationEventHandlerSpi {


	public abstract void init(ReplicationConfig kmconfig) throws KLMException;
	
	public abstract void handleEvents(Replication_Event[] events) throws KLMException;
	
	public abstract void handleEvent(Replication_Event event) throws KLMException;
	 
	public abstract void shutdown();

	public abstract void refresh(ReplicationConfig kmconfig);
	
	public abstract String getType();
}
