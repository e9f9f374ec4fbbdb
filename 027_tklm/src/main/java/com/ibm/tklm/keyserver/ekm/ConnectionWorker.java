/*
 * Creates the transport handler for one address, configures it, registers the server as its
 * handler and wraps it in a thread of the server's transport thread group. The caller obtains that
 * thread through getWorker and starts it. The two constructors differ in how the config reaches
 * configure and in how failures surface.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.ConfigurationException;
import com.ibm.tklm.keyserver.ekm.transport.TransportHandler;

public class ConnectionWorker {

	private EkmServer connection;
	private String address;
	private Config config;
	private TransportHandler transport;
	private Thread worker;

	private static final String errorMessage = "";

	/*
	 * @param connection The main connection of the server that coordinates the
	 * sessions
	 * @param address 
	 * 
	 *----------------------------------------------------------------------------*/
	ConnectionWorker(EkmServer connection, String address) throws KLMException {
		// The server is required because its transport thread group and handler role are used
		// below.
		if(connection == null) {
			throw new KLMException(errorMessage);
		}

		this.connection = connection;
		this.address = address;
		try {
			this.transport = TransportHandler.createInstance(address);
			this.transport.configure(config);
			this.transport.setHandler(connection);

			this.worker = new Thread(connection.getTransportThreadGroup(), transport);
		}
		catch(Exception e) {
			throw new KLMException(e.toString());
		}

	}


	/*
	 * @param connection The main connection of the server that coordinates the
	 * sessions
	 * @param address 
	 * @param config
	 * 
	 *----------------------------------------------------------------------------*/
	ConnectionWorker(EkmServer connection, String address, Config config) throws ConfigurationException, KLMException {
		// The config is stored before anything else so that configure below receives it through
		// the field.
		setConfig(config);
		if(connection == null) {
			throw new KLMException(errorMessage);
		}

		this.connection = connection;
		this.address = address;
		try {
			this.transport = TransportHandler.createInstance(address);
			this.transport.configure(this.config);
			this.transport.setHandler(connection);

			this.worker = new Thread(connection.getTransportThreadGroup(), transport);
		} catch (ConfigurationException e) {
			throw e;
		} 
		catch(KLMException e) {
			throw e;
		}
	}
	
	/*
	 * @return The transport worker thread
	 * 
	 *----------------------------------------------------------------------------*/
	Thread getWorker() {
		return this.worker;
	}

	/*
	 * @return The transport object 
	 * 
	 *----------------------------------------------------------------------------*/
	TransportHandler getTransport() {
		return this.transport;
	}

	/*
	 * @return The transport worker address 
	 * 
	 *----------------------------------------------------------------------------*/
	String getAddress() {
		return this.address;
	}
	/**
	 * Only replaces the stored config; a transport that was already configured is not configured
	 * again.
	 */
	void setConfig(Config config) {
		this.config = config;
	}
}
