/*
 * Generates a self-signed CN=localhost key with keytool and makes it the JVM-wide default
 * truststore through javax.net.ssl system properties. The same key is served by a JDK HttpsServer
 * bound to the loopback address on a free port. RestServiceHelper.executeRESTService is called
 * twice on that port, once by host name and once by IP address. The server is stopped in finally,
 * however the calls end.
 */
package com.ibm.sklm.data.mig.cluster;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cluster migration's REST client against a local HTTPS server whose certificate, trusted by the
 * platform, names localhost: asked by that name it gets the answer, asked by the loopback address
 * the certificate does not name it is refused.
 */
class RestServiceHelperTest {

	@Test
	void aServerIsReachedOnlyByANameItsCertificateCarries(@TempDir Path dir) throws Exception {
		String ks = dir.resolve("server.p12").toString();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", ks, "-storepass", "changeit").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		// These properties reach every later default TLS context in this JVM and are not cleared.
		// They must be set before the default SSLContext is first built, because it reads them
		// only once.
		System.setProperty("javax.net.ssl.trustStore", ks);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// The server needs only key managers; with null trust managers it sets up no client
		// certificate checks.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Every request gets a 200 with the two-byte body "{}". The fixed length is passed, so the
		// response is not chunked.
		server.createContext("/SKLM/rest/v1/check", exchange -> {
			byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			assertNotNull(RestServiceHelper.executeRESTService("localhost", port, "SKLM/rest/v1/check", "GET", null, null));
			assertThrows(IOException.class,
					() -> RestServiceHelper.executeRESTService("127.0.0.1", port, "SKLM/rest/v1/check", "GET", null, null));
		} finally {
			// stop(0) closes at once, without waiting for open exchanges.
			server.stop(0);
		}
	}
}
