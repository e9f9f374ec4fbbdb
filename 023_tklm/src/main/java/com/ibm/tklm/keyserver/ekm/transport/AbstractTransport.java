/*
 * Contract for one accepted connection. open prepares it, receive and send exchange whole
 * TransportMessages, and close ends it, after which isClosed reports that state. Transport
 * forwards its calls to this class, and getType, getHost and getPort describe the connection and
 * its peer.
 */
package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;

/**
 * One accepted connection: the transport messages it reads and writes, and its peer.
 */
public abstract class AbstractTransport {

	public abstract void open() throws KLMException;

	public abstract void setConfig(Config config);

	public abstract int available();

	public abstract TransportMessage receive() throws KLMException, IOException;

	public abstract void send(TransportMessage message) throws IOException;

	public abstract void close() throws IOException;

	public abstract boolean isClosed();

	public abstract String getType();

	public abstract int getPort();

	public abstract String getHost();
}
