/*
 * Contract for a listener. configure reads its settings from a Config, and setServer supplies the
 * EkmServer. listen accepts connections and shutdown stops the listener. Named parameters are
 * stored and read through setParameter and getParameter, getSupportedKeys lists their names, and
 * getState reports the listener's state as an int.
 */
package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.EkmServer;

import java.util.List;

/**
 * A listener that accepts connections for the key server and hands each one to a
 * TransportWorker of its server. TransportHandler loads it by class name and runs it.
 */
public abstract class TransportBase {

	public abstract void configure(Config config) throws ConfigurationException, KLMException;

	public abstract int getPort();

	public abstract void setPort(int port);

	public abstract EkmServer getServer();

	public abstract void setServer(EkmServer server);

	public abstract void listen();

	public abstract void shutdown();

	public abstract void setParameter(String name, Object value);

	public abstract Object getParameter(String name);

	public abstract List getSupportedKeys();

	public abstract String getTransportType();

	public abstract int getState();
}
