/*
 * Tests key groups, keys and certificates over HTTP. Key groups are created, read and deleted in
 * full. Key and certificate creation is expected to end in 500, while their listings still answer
 * 200 with a message code. Setup and teardown share the login, the connection and the instance row
 * as in the other classes, and remove the row only when it was added here.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Key groups, keys and certificates through the running server, with the instance row that the
 * start stops before written as an earlier start would have. Key groups go the whole way; keys
 * and certificates are listed, and their creation stops: there is no keystore row (the keystore
 * service needs the key server) and the keystore password goes through the obfuscation layer.
 */
@Tag("server")
class KeysAndCertificatesTest {

	private static String authId;
	private static Connection db;
	private static boolean instanceAdded;

	@BeforeAll
	static void start() throws Exception {
		authId = RunningServer.loginAdmin();
		db = RunningServer.database();
		instanceAdded = RunningServer.addInstanceRow(db);
	}

	@AfterAll
	static void stop() throws Exception {
		RunningServer.removeInstanceRow(db, instanceAdded);
		db.close();
	}

	@Test
	void keyGroupIsCreatedReadByNameAndDeleted() throws Exception {
		// System.nanoTime makes the name unique, so the listing by name sees only this group.
		String name = "kg" + System.nanoTime();
		RunningServer.Answer create = RunningServer.call("POST", "v1/groups", authId,
				"{\"name\":\"" + name + "\",\"type\":\"keygroup\",\"usage\":\"LTO\"}");
		assertEquals(200, create.status, create.body);
		RunningServer.Answer read = RunningServer.call("GET", "v1/groups?type=keygroup&name=" + name, authId, null);
		// The UUID is taken from the body as KEYGROUP- followed by letters, digits and hyphens.
		// group() runs only after find() has succeeded inside the assertion.
		Matcher uuid = Pattern.compile("KEYGROUP-[-0-9a-zA-Z]+").matcher(read.body);
		assertTrue(read.body.contains(name) && uuid.find(), read.toString());
		assertEquals(200, RunningServer.call("DELETE", "v1/groups/" + uuid.group(), authId, null).status);
		// After the delete, the listing by name must be an empty array once whitespace is trimmed.
		assertEquals("[]", RunningServer.call("GET", "v1/groups?type=keygroup&name=" + name, authId, null).body.trim());
	}

	@Test
	void keysAreListedAndTheirCreationStopsWithoutAKeystore() throws Exception {
		String alias = "ky" + System.nanoTime();
		// The create must end in 500.
		assertEquals(500, RunningServer.call("POST", "v1/keys", authId, "{\"alias\":\"" + alias + "\",\"usage\":\"LTO\"}").status);
		RunningServer.Answer list = RunningServer.call("GET", "v1/keys?alias=" + alias, authId, null);
		assertEquals(200, list.status, list.body);
		// Even with no key under the alias, the listing answers 200 with message code CTGKM0710I.
		assertTrue(list.body.contains("CTGKM0710I"), list.body);
	}

	@Test
	void certificatesAreListedAndSelfSignedCreationStopsWithoutAKeystore() throws Exception {
		String alias = "crt" + System.nanoTime();
		// The validity is sent as the string "365".
		assertEquals(500, RunningServer.call("POST", "v1/certificates", authId, "{\"type\":\"selfsigned\",\"alias\":\"" + alias
				+ "\",\"cn\":\"" + alias + "\",\"usage\":\"SSLSERVER\",\"algorithm\":\"RSA\",\"validity\":\"365\"}").status);
		RunningServer.Answer list = RunningServer.call("GET", "v1/certificates?alias=" + alias, authId, null);
		assertEquals(200, list.status, list.body);
		// An empty certificate listing still answers 200, with message code CTGKM0661I.
		assertTrue(list.body.contains("CTGKM0661I"), list.body);
	}
}
