/*
 * Lifecycle of a security event handler. init takes the configuration, handleEvent and
 * handleEvents take one event or a batch, refresh takes a new configuration, and shutdown ends
 * use. getType names the kind of handler.
 */
package com.ibm.tklm.common.audit;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

/**
 * Provider contract for security event handlers. Subclasses need an accessible no-arg
 * constructor because SecurityEventHandler creates them by reflection.
 */
public abstract class SecurityEventHandlerSpi {

	public abstract void init(Config kmconfig) throws KLMException;

	public abstract void handleEvents(Security_Event[] events) throws KLMException;

	public abstract void handleEvent(Security_Event event) throws KLMException;

	public abstract void shutdown();

	public abstract void refresh(Config kmconfig);

	public abstract String getType();
}
