/*
 * Starts the server through RunningServer, then checks the effects of that start in the order they
 * occur. These are the listener class recorded in the system properties, the listener's status and
 * dispatcher, the servlet's URL, and the key server status call made as the admin.
 */
package com.ibm.tklm.kmip.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.tklm.kmip.util.SystemProperties;
import com.ibm.tklm.server.api.rest.RunningServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The server's start runs KMIPServlet (web.xml) with the context's KMIP settings. It builds the
 * KMIP listener, which stops before its dispatcher and port: there is no keystore row for
 * config.keystore.name. So the servlet is unavailable, and the key server that it starts next is
 * not reached. The key server's status stops in KSStatusInterfaceImpl's static block.
 */
@Tag("server")
class KMIPServletStartTest {

	@Test
	void startRunsTheServletUntilTheKmipListenerStops() throws Exception {
		String root = RunningServer.start();
		// The KMIPSSLServer property holds the listener class the servlet uses.
		assertEquals(TKLMSSLServer.class.getName(), SystemProperties.getProperties().getProperty("KMIPSSLServer"));
		assertFalse(TKLMSSLServer.getStatus());
		// The dispatcher is read through a fresh instance, and none is expected.
		assertNull(new TKLMSSLServer().getDispatcher());
		// The servlet's URL is the REST root with "rest/" replaced by the servlet name.
		HttpURLConnection kmip = (HttpURLConnection) new URL(root.replace("rest/", "KMIPServlet")).openConnection();
		// The container answers 404 for the servlet that did not come up.
		assertEquals(404, kmip.getResponseCode());
		// The status call is made with an admin login and fails with 500.
		assertEquals(500, RunningServer.call("GET", "v1/keyServerStatus", RunningServer.loginAdmin(), null).status);
	}
}
