/*
 * Binds a key server session to a transport created for an address, and builds an unstarted thread
 * in the session's listener thread group to run that transport. Both constructors reject a null
 * session, create the transport through ModuleRunner.create, configure it, pass it the session as
 * context, and then wrap it in a Thread. The caller starts that thread and reaches the transport
 * and address through the package-level getters. The three-argument constructor stores the given
 * config first and lets ConfigurationException and KLMException pass through unchanged.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.ConfigurationException;
import com.ibm.tklm.keyserver.ekm.transport.ModuleRunner;

public class EkmConnection {
	private ModuleRunner transport = null;
	private Thread thread = null;
	private String address = null;
	private Config config = null;
	private KeyServerSession keyServer = null;
	
	/**
	 * EkmConnection constructor.
	 * @param ekmKeyServer
	 * @param connectionAddress
	 * @throws KLMException
	 */
	EkmConnection(KeyServerSession ekmKeyServer, String connectionAddress) throws KLMException {
		if (ekmKeyServer == null)
			throw new KLMException(nullMessage);
		
		this.keyServer = ekmKeyServer;
		this.address = connectionAddress;

		try {
			// create the transport
			transport = ModuleRunner.create(address);
			transport.configure(config);
			transport.setContext(ekmKeyServer);
			
			// make a thread
			thread = new Thread(ekmKeyServer.getListenerThreadGroup(), transport );

		} catch (Exception e) {
			// Any failure, checked or runtime, is rethrown as a KLMException built from the
			// exception's toString, so the original exception's type and cause are not carried
			// along.
			throw new KLMException(e.toString());
		}
	}

	EkmConnection(KeyServerSession ekmKeyServer, String ekmAddress, Config config) throws ConfigurationException, KLMException {
		setConfig(config);
		if (ekmKeyServer == null)
			throw new KLMException(nullMessage);
		
		this.keyServer = ekmKeyServer;
		this.address = ekmAddress;		
		try {
			transport = ModuleRunner.create(address);
			// configure receives the config argument itself, the same value that setConfig stored
			// just above.
			transport.configure(config);
			transport.setContext(ekmKeyServer);
			
			// The thread is created but not started here; whoever takes it through getThread must
			// start it.
			thread = new Thread(ekmKeyServer.getListenerThreadGroup(), transport );

		} catch (ConfigurationException e) {
			throw e;
		} catch (KLMException e) {
			throw e;
		}
	}
	
	/**
	 * Getter
	 */
	Thread getThread() {
		return thread;
	}
	
	ModuleRunner getTransport() {
		return transport;
	}
	
	String getAddress() {
		return address;
	}
	
	void setConfig(Config config) {
		this.config = config;
	}

    private static final String nullMessage = decode("".toCharArray());

	// Reverses the XOR masking of a string literal.
	private static String decode(char[] chars) { int index = 0; do { chars[index] = (char) (chars[index] ^ ((index % 5) == 0 ? (char)91 : (index % 5) == 1 ? (char)34 : (index % 5) == 2 ? (char)112 : (index % 5) == 3 ? (char)22 : (char)97)); index++; } while (index < chars.length); return new String(chars).intern(); }
}
