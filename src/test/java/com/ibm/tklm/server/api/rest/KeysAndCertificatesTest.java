package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Key groups, keys and certificates through the running server. Reads answer; every write stops
 * where a new object's id is made (CTGKM2926E), because the server's instance id is never made:
 * the start stops in the obfuscation layer before it stores the instance.
 */
class KeysAndCertificatesTest {

	private static final String STOP = "CTGKM2926E";

	private static void assertStops(RunningServer.Answer a) {
		assertEquals(500, a.status, a.body);
		assertTrue(a.body.contains(STOP), a.body);
	}

	@Test
	void keyGroupIsReadByNameAndItsCreateAndDeleteStopAtTheInstanceId() throws Exception {
		String authId = RunningServer.loginAdmin();
		String name = "kg" + System.nanoTime();
		assertStops(RunningServer.call("POST", "v1/groups", authId,
				"{\"name\":\"" + name + "\",\"type\":\"keygroup\",\"usage\":\"LTO\"}"));
		RunningServer.Answer read = RunningServer.call("GET", "v1/groups?type=keygroup&name=" + name, authId, null);
		assertEquals(200, read.status, read.body);
		assertEquals("[]", read.body.trim());
		assertStops(RunningServer.call("DELETE", "v1/groups/KEYGROUP-" + name, authId, null));
	}

	@Test
	void keysAreListedAndTheirCreateAndDeleteStopAtTheInstanceId() throws Exception {
		String authId = RunningServer.loginAdmin();
		String alias = "ky" + System.nanoTime();
		assertStops(RunningServer.call("POST", "v1/keys", authId, "{\"alias\":\"" + alias + "\",\"usage\":\"LTO\"}"));
		RunningServer.Answer list = RunningServer.call("GET", "v1/keys?alias=" + alias, authId, null);
		assertEquals(200, list.status, list.body);
		assertTrue(list.body.contains("CTGKM0710I"), list.body);
		assertStops(RunningServer.call("DELETE", "v1/keys/" + alias, authId, null));
	}

	@Test
	void certificatesAreListedAndSelfSignedCreateAndDeleteStopAtTheInstanceId() throws Exception {
		String authId = RunningServer.loginAdmin();
		String alias = "crt" + System.nanoTime();
		assertStops(RunningServer.call("POST", "v1/certificates", authId, "{\"type\":\"selfsigned\",\"alias\":\"" + alias
				+ "\",\"cn\":\"" + alias + "\",\"usage\":\"SSLSERVER\",\"algorithm\":\"RSA\",\"validity\":\"365\"}"));
		RunningServer.Answer list = RunningServer.call("GET", "v1/certificates?alias=" + alias, authId, null);
		assertEquals(200, list.status, list.body);
		assertTrue(list.body.contains("CTGKM0661I"), list.body);
		assertStops(RunningServer.call("DELETE", "v1/certificates/" + alias, authId, null));
	}
}
