/*
 * Starts the shared AgentListener on a free loopback port and talks to it over TLS through
 * SKLMAgentServiceUtil. One freshly generated self-signed key serves as both key and trust
 * material for both ends. The requests go in a fixed order: the version request, an unknown type,
 * a raw request whose properties hold a Date, then a second TLS server socket in the test that
 * replies with a Date. The stop request comes last, because the listener thread is then joined and
 * must be dead. The IBMJSSE2 provider and the TLS protocol entry are put in place before the
 * listener is set up.
 */
package com.ibm.sklm.agent.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's listener on a loopback port, asked by the server's own client (SKLMAgentServiceUtil)
 * for its version, sent a request type it does not know and a request carrying a class outside the
 * protocol, and then stopped; the client itself does not read a reply carrying a class outside the
 * protocol.
 */
class AgentListenerTest {

	/**
	 * A new directory for each run; it holds the generated PKCS12 keystore.
	 */
	@TempDir
	Path dir;

	@Test
	void answersVersionRejectsUnknownRequestAndStops() throws Exception {
		// The provider is registered once per JVM; the check skips addProvider when an earlier
		// test already added it.
		if (Security.getProvider("IBMJSSE2") == null) {
			Security.addProvider(new IBMJSSEProvider2());
		}
		// Changes the shared Config singleton before the listener is set up, and the change is not
		// undone afterwards.
		Config.getInstance().replace("TransportListener.ssl.protocols", "TLS");

		// one self-signed key, used by both ends and trusted by both
		String ks = dir.resolve("agent.p12").toString();
		// keytool runs as a child process, and inheritIO puts its output in the test log. The
		// certificate lasts 2 days and names CN=localhost, the host name the client uses below.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "agent", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", ks, "-storepass", "changeit")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			keys.load(in, "changeit".toCharArray());
		}
		// An in-memory truststore holding only the generated certificate; load(null, null) creates
		// it empty.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("agent", keys.getCertificate("agent"));
		// The listener and the client use these same factories, so each side presents the
		// certificate the other trusts.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);

		int port;
		// Binding port 0 yields a free port number, and the socket is closed again so the listener
		// can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The listener is a singleton: init gives it the port and the TLS material, and it is
		// started after that.
		AgentListener listener = AgentListener.getInstance();
		listener.init(port, kmf.getKeyManagers(), tmf.getTrustManagers());
		listener.startAgentListener();

		// The client context is built from the same managers; its socket factory is passed to
		// every request.
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLSocketFactory sf = client.getSocketFactory();

		AgentServiceRequestParameters version = new AgentServiceRequestParameters();
		// The version request: the listener answers with status 0 and the version "2.0".
		version.setType(4);
		version.setParams(new Properties());
		AgentServiceResponseParameters answer = SKLMAgentServiceUtil.executeAgentService("localhost", port, version, sf);
		assertEquals(0, answer.getStatus());
		assertEquals("2.0", answer.getParams().getProperty("version"));

		AgentServiceRequestParameters unknown = new AgentServiceRequestParameters();
		// Type 99 is not a type the listener handles; it still answers, with status 1, rather than
		// dropping the connection.
		unknown.setType(99);
		unknown.setParams(new Properties());
		assertEquals(1, SKLMAgentServiceUtil.executeAgentService("localhost", port, unknown, sf).getStatus());

		// a request carrying a class that no agent client sends is not read, so it gets no answer
		Properties dated = new Properties();
		dated.put("since", new Date());
		try (Socket raw = sf.createSocket("localhost", port)) {
			// With a 3-second read timeout, the missing answer ends in an IOException instead of a
			// hang.
			raw.setSoTimeout(3000);
			ObjectOutputStream out = new ObjectOutputStream(raw.getOutputStream());
			// createRequestPayload builds the payload the client would send with type 4, so only
			// the Date differs from the version request.
			out.writeObject(SKLMAgentServiceUtil.createRequestPayload(4, dated));
			out.flush();
			// Even reading the stream header fails, since nothing is written back before the
			// timeout or the close.
			assertThrows(IOException.class, () -> new ObjectInputStream(raw.getInputStream()).readObject());
		}

		// an agent whose reply carries a class that no agent sends: the client does not read it
		try (SSLServerSocket other = (SSLServerSocket) client.getServerSocketFactory().createServerSocket(0)) {
			// This thread plays the agent: it reads one request and replies with a generic payload
			// whose properties hold the Date. Its exceptions are swallowed, because the client may
			// close before the write ends.
			Thread answers = new Thread(() -> {
				try (Socket s = other.accept()) {
					ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
					// The request is read before replying, so the client's write completes first.
					new ObjectInputStream(s.getInputStream()).readObject();
					out.writeObject(new AgentGenericResPayload(new AgentResponseHeader("2.0", 0), dated));
					out.flush();
				} catch (Exception e) {
				}
			});
			answers.start();
			// The client refuses to deserialize the reply and reports this as an AgentException.
			assertThrows(AgentException.class,
					() -> SKLMAgentServiceUtil.executeAgentService("localhost", other.getLocalPort(), version, sf));
			// The thread gets at most 10 s to end before the server socket is closed.
			answers.join(10000);
		}

		AgentServiceRequestParameters stop = new AgentServiceRequestParameters();
		// Type 0 asks the listener to stop; it still answers with status 0.
		stop.setType(0);
		stop.setParams(new Properties());
		assertEquals(0, SKLMAgentServiceUtil.executeAgentService("localhost", port, stop, sf).getStatus());
		// Pending requests are let finish, then the listener thread is joined for up to 10 s.
		listener.waitForRequestsToComplete(10);
		listener.join(10000);
		assertTrue(!listener.isAlive());
	}
}
