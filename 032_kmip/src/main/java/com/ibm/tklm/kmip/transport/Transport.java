/*
 * A KMIP client's channel to a server: configure takes properties, invokeStream sends request
 * bytes and returns the reply stream, and close ends use of the transport.
 */
package com.ibm.tklm.kmip.transport;

import com.ibm.tklm.kmip.proxy.KMIPProxyException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * How a KMIP client sends an encoded request to a server and reads the response.
 */
public interface Transport {

	void configure(Properties props);

	/**
	 * Sends the request bytes and returns the stream the response is read from.
	 */
	InputStream invokeStream(byte[] bytes) throws IOException, KMIPProxyException;

	void close() throws IOException;
}
