package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A connection to one peer over which transport messages are exchanged.
 */
public interface Transport {

	TransportMessage receive() throws KLMException, IOException;

	void send(TransportMessage message) throws IOException;

	void close() throws IOException;

	InetAddress getInetAddress();

	int getPort();
}
