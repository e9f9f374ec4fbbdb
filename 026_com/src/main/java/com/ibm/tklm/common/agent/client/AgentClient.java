/*
 * Opens a TLS connection to an agent while the object is constructed, then exchanges one
 * serialized request for one serialized reply on each processRequest call over that same socket.
 * Construction stores the address, falls back to the platform default SSL socket factory when none
 * is given, and connects, picking the socket configuration by the timeout flag. Connection
 * failures are traced, audited (except configuration failures) and rethrown as AgentException.
 * Replies are read through a deserialization filter that admits only a fixed set of classes.
 * closeAgentClient releases the streams and socket and fails if the socket was never connected.
 */
package com.ibm.tklm.common.agent.client;

import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AgentClient {

	public static final String AGENT_CLIENT_VERSION = "1.0";

	protected static final String PLUGIN_NAME = "AGENT";
	protected static final String CLASS_NAME = AgentClient.class.getName();

	/**
	 * Trace calls log under the AGENT plugin name and this class name.
	 */
	protected KMSDebug debug = KMSDebug.getInstance();

	protected String ipAddress;
	protected int portNum;

	protected SSLSocketFactory sf;
	/**
	 * Set by connect and never reassigned, so every request and the close path share this single
	 * socket.
	 */
	protected SSLSocket sslSocket;
	
	/**
	 * Raw socket streams captured once in connect; processRequest wraps them anew on each call.
	 */
	protected InputStream ins;
	protected OutputStream outs;
	
	protected PropertyResource resource;
	
	/**
	 * Selects configureAgentSocket over configureSocket in connect; false when the three-argument
	 * constructor is used.
	 */
	protected boolean configureTimeOut = false;

	public AgentClient(String ip, int port, SSLSocketFactory sf) throws AgentException {
		// Delegates with the timeout flag off, so the socket gets the general configuration.
		this(ip, port, sf, false);
		String methodName = "AgentClient(ip,port,sf)";
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	public AgentClient(String ip, int port, SSLSocketFactory sf, boolean configureTimeOut) throws AgentException {
		String methodName = "AgentClient(ip,port,sf,configureTimeOut)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		this.configureTimeOut = configureTimeOut;
		// The agent address is written to the trace only when secret tags may be shown, otherwise
		// it is masked.
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "IP :" + ip);
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "IP : ******");
		}
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "port :" + port);
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "socket factory :" + sf);
		init(ip, port, sf);
		resource = new PropertyResource("com.ibm.tklm.messages.");
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}
	
	/**
	 * Only a positive read timeout is extended, since zero means no timeout; for example 30000 ms
	 * becomes 40000 ms, and each further call adds another 10000 ms.
	 */
	public void updateTimeOutForLocalAgentCall() {
		try {
			// Extend an already configured read timeout by 10 seconds
			if (sslSocket.getSoTimeout() > 0)
				sslSocket.setSoTimeout(sslSocket.getSoTimeout() + 10000);
		} catch (SocketException se) {
			debug.warning(PLUGIN_NAME, CLASS_NAME, "updateTimeOutForLocalAgentCall", "Error updating socket timeout.", se);
		}
	}

	/**
	 * Connecting here means a constructed AgentClient either holds an open socket or the
	 * constructor threw.
	 */
	private void init(String ip, int port, SSLSocketFactory sf) throws AgentException {
		String methodName = "init(ip,port,sf)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		this.ipAddress = ip;
		this.portNum = port;
		if (sf == null) {
			String msg = "Socket factory is null, setting it default.";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, msg);
			this.sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
		} else {
			this.sf = sf;
		}

		connect();

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	private void connect() throws AgentException {
		String methodName = "connect";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		try {
			// Creating the socket both resolves the host and connects, so lookup and connect
			// failures surface here.
			sslSocket = (SSLSocket) sf.createSocket(ipAddress, portNum);
			// Disables Nagle's algorithm so small request writes are sent without delay.
			sslSocket.setTcpNoDelay(true);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "SSLSocket opened");
			SocketConfigHelper sch = new SocketConfigHelper();
			
			if (configureTimeOut)
				sch.configureAgentSocket(sslSocket);
			
			else
				sch.configureSocket(sslSocket);

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "SSLSocket configured");

			ins = sslSocket.getInputStream();
			outs = sslSocket.getOutputStream();
			
		} catch (KLMException km) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "SSLSocket cannot be configured." + km.getMessage(), km);
			throw new AgentException(km);
		} catch (SocketException ste) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "SSLSocket cannot be configured." + ste.getMessage(), ste);
			TKLMUtil.auditMultiMasterEventFailure(this, "Agent Connection", ste.getMessage(), null, null);
			throw new AgentException(ste);
		} catch (UnknownHostException uhe) {
			String msg = "unable to connect to host :" + ipAddress + " ." + uhe.getMessage();
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, msg, uhe);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "unable to connect to host : ******." + uhe.getMessage(), uhe);
			}
			TKLMUtil.auditMultiMasterEventFailure(this, "Agent Connection", resource.getFormattedString("CTGKM3521E", new Object[]{ipAddress, uhe.getMessage()}), null, null);
			throw new AgentException(uhe);
		} catch (IOException ioe) {
			String msg = "unable to connect to host :" + ipAddress + " ." + ioe.getMessage();
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, msg, ioe);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "unable to connect to host : ******." + ioe.getMessage(), ioe);
			}
			TKLMUtil.auditMultiMasterEventFailure(this, "Agent Connection", resource.getFormattedString("CTGKM3521E", new Object[]{ipAddress, ioe.getMessage()}), null, null);
			throw new AgentException(ioe);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	public IAgentClientResponsePayload processRequest(IAgentClientRequestPayload req) throws AgentException {
		String methodName = "processRequest";
		// The request validates itself before the socket is checked, so an invalid request fails
		// before anything is sent.
		req.validate();
		IAgentClientResponsePayload resPayload = null;

		ObjectInputStream din = null;
		ObjectOutputStream dout = null;

		if (sslSocket == null) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "sslSocket : is null");
			throw new AgentException("AgentClient is not initialized.");
		}

		try {
			// Each call builds new object streams on the same socket, so a fresh stream header is
			// written for every request; the ObjectInputStream constructor blocks until the
			// agent's reply stream header arrives.
			dout = new ObjectOutputStream(outs);
			din = new ObjectInputStream(ins);
			// only the reply classes that the agents send may be read
			din.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;"
					+ "com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;"
					+ "java.util.Properties;java.util.Hashtable;java.util.Map$Entry;java.lang.String;"
					+ "java.lang.Integer;java.lang.Number;!*"));
			// Patterns are matched in order: the listed reply, header and collection classes are
			// allowed, and the trailing !* rejects every other class before it is instantiated.
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "AgentClient initialized.");
			dout.writeObject(req);
			// The flush pushes the buffered header and request onto the socket before the blocking
			// read of the reply.
			dout.flush();
			resPayload = (IAgentClientResponsePayload) din.readObject();
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while Agent request processing.", e);
			throw new AgentException(e);
		}
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "resPayload : " + resPayload);
		return resPayload;
	}

	public void closeAgentClient() throws AgentException {
		String methodName = "closeAgentClient";

		// Closing is attempted only when the socket exists and reports connected; otherwise the
		// method throws rather than returning quietly.
		if (sslSocket != null && sslSocket.isConnected()) {
			try {
				if (ins != null) {
					ins.close();
				}

				if (outs != null) {
					outs.flush();
					outs.close();
				}

				// The socket is closed only if it is not already closed.
				if (sslSocket != null && !sslSocket.isClosed()) {
					sslSocket.close();
				}

				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection closed with Host :" + ipAddress + " .");
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection closed with Host : ******.");
				}
			} catch (IOException ioe) {
				String msg = "unable to close agent client connected to host :" + ipAddress + " ." + ioe.getMessage();
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, msg, ioe);
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "unable to close agent client connected to host : ******." + ioe.getMessage(), ioe);
				}
				throw new AgentException(ioe);
			}
		} else {
			// This message still carries the address; only the trace line is masked, the exception
			// text is not.
			String msg = "Unable close agent client, Agent client is not connected to Agent listener on host " + ipAddress;
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, msg);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable close agent client, Agent client is not connected to Agent listener on host ******");
			}
			throw new AgentException(msg);
		}
	}
}
