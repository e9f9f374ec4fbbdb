/*
 * Drives login through the shared running server: a valid admin login yields an authId that opens
 * a protected listing until logout, and a wrong password or an absent Authorization header both
 * end in 401.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Logging in and off through the running server, and the refusals. */
@Tag("server")
class LoginTest {

	@Test
	void loginGivesASessionThatLogoffEnds() throws Exception {
		String authId = RunningServer.loginAdmin();
		assertEquals(200, RunningServer.call("GET", "v1/pendingClientCertificates", authId, null).status);
		assertEquals(200, RunningServer.call("DELETE", "v1/ckms/logout", authId, "{\"userAuthId\":\"" + authId + "\"}").status);
		// The same authId is refused after logout, so the session ended on the server and not only
		// at the client.
		assertEquals(401, RunningServer.call("GET", "v1/pendingClientCertificates", authId, null).status);
	}

	@Test
	void wrongPasswordAndMissingAuthIdAreRefused() throws Exception {
		RunningServer.start();
		assertEquals(401, RunningServer.call("POST", "v1/ckms/login", null,
				"{\"userid\":\"" + RunningServer.ADMIN + "\",\"password\":\"wrong\"}").status);
		assertEquals(401, RunningServer.call("GET", "v1/pendingClientCertificates", null, null).status);
	}
}
