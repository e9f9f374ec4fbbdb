/*
 * Contract for a KMIP server that runs as a Runnable. init takes its settings from Properties.
 * Setters supply the dispatcher and the encoder and decoder classes it uses, and shutdown stops
 * it.
 */
package com.ibm.tklm.kmip.stub;

import com.ibm.tklm.kmip.KMIPDispatcherInterface;

import java.io.IOException;
import java.util.Properties;

/**
 * A long-running KMIP server over TLS: it accepts connections and hands each request to the
 * dispatcher, decoding and encoding with the configured classes.
 */
public interface KMIPSSLServer extends Runnable {

	void init(Properties props) throws IOException;

	void setDispatcher(KMIPDispatcherInterface dispatcher);

	KMIPDispatcherInterface getDispatcher();

	void setEncoderClass(Class<?> encoderClass);

	Class<?> getEncoderClass();

	void setDecoderClass(Class<?> decoderClass);

	Class<?> getDecoderClass();

	void shutdown() throws Exception;
}
