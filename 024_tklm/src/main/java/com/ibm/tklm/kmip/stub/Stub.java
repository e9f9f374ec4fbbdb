/*
 * Contract for a request processor. Setters supply the encoder class, the decoder class and the
 * dispatcher, and init prepares it. process then reads one request from the stream for the
 * identified client and returns the response bytes.
 */
package com.ibm.tklm.kmip.stub;

import com.ibm.tklm.kmip.KMIPClientIdentification;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;

import java.io.InputStream;

/**
 * Processes one encoded KMIP request from a client and returns the encoded response.
 */
public interface Stub {

	void setEncoderClass(Class<?> encoder);

	Class<?> getEncoderClass();

	void setDecoderClass(Class<?> decoder);

	Class<?> getDecoder();

	void setDispatcher(KMIPDispatcherInterface dispatcher);

	KMIPDispatcherInterface getDispatcher();

	void init();

	byte[] process(InputStream in, KMIPClientIdentification kmipClient) throws Exception;
}
