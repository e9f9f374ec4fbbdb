/*
 * Checks configuration properties, version, health, counts and the password policy against the
 * running server. Each test logs in by itself, so no state is shared between tests. Property names
 * carry System.nanoTime so runs do not collide, and each test deletes its property at the end.
 * Files under target/test-sklm/config are edited only inside try blocks whose finally restores the
 * saved content.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The server's configuration, version, health and counts, and the password policy, through the running server. */
@Tag("server")
class ConfigurationTest {

	@Test
	void configPropertiesAreReadAndOneIsChanged() throws Exception {
		String authId = RunningServer.loginAdmin();
		// A single property read by path comes back as one object that names the property.
		RunningServer.Answer one = RunningServer.call("GET", "v1/configProperties/debug", authId, null);
		assertEquals(200, one.status, one.body);
		assertEquals("debug", JSONObject.parse(one.body).get("property"));
		// A comma-separated list in the query gives a JSON array with one element per name, here
		// two.
		RunningServer.Answer two = RunningServer.call("GET", "v1/configProperties?properties=debug,fips", authId, null);
		assertEquals(2, JSONArray.parse(two.body).size(), two.body);

		String name = "configTest.p" + System.nanoTime();
		RunningServer.Answer put = RunningServer.call("PUT", "v1/configProperties", authId,
				"{\"type\":\"MM\",\"" + name + "\":\"on\"}");
		// Success is judged by the message code in the body, not by the status.
		assertTrue(put.body.contains("CTGKM0606I"), put.toString());
		RunningServer.Answer read = RunningServer.call("GET", "v1/configProperties/" + name + "?type=MM", authId, null);
		assertEquals("on", JSONObject.parse(read.body).get("value"), read.body);
		RunningServer.call("DELETE", "v1/configProperties", authId, "{\"type\":\"MM\",\"propertyName\":\"" + name + "\"}");
		// Once deleted, reading the property back gives 404.
		assertEquals(404, RunningServer.call("GET", "v1/configProperties/" + name + "?type=MM", authId, null).status);
	}

	@Test
	void numberAndBooleanValuesAreTakenAsText() throws Exception {
		String authId = RunningServer.loginAdmin();
		String name = "configTest.n" + System.nanoTime();
		RunningServer.Answer put = RunningServer.call("PUT", "v1/configProperties", authId,
				"{\"type\":\"MM\",\"MULTIMASTER.SKIP.CONFIG.VALIDATION\":true,\"" + name + "\":1441}");
		assertEquals(200, put.status, put.body);
		RunningServer.Answer read = RunningServer.call("GET", "v1/configProperties/" + name + "?type=MM", authId, null);
		// The number comes back as the text "1441".
		assertEquals("1441", JSONObject.parse(read.body).get("value"), read.body);
		RunningServer.call("DELETE", "v1/configProperties", authId, "{\"type\":\"MM\",\"propertyName\":\"" + name + "\"}");
	}

	@Test
	void aUserWithoutConfigPermissionMayNotChangeAProperty() throws Exception {
		String authId = RunningServer.loginAdmin();
		String name = "configTest.u" + System.nanoTime();
		Path users = Paths.get("target/test-sklm/config/users.txt");
		// The users file is saved as text so the finally block can write it back unchanged.
		String before = new String(Files.readAllBytes(users));
		// Each line holds user, password and group separated by colons. This one adds a user in
		// the GUI/CLI access group only.
		Files.write(users, (before + "\nconfigtestuser:configtestpw:klmGUICLIAccessGroup\n").getBytes());
		try {
			// The PUT's status is not checked. The outcome is judged by the property still being
			// absent when the admin reads it.
			RunningServer.call("PUT", "v1/configProperties", RunningServer.login("configtestuser", "configtestpw"),
					"{\"type\":\"MM\",\"" + name + "\":\"on\"}");
			assertEquals(404, RunningServer.call("GET", "v1/configProperties/" + name + "?type=MM", authId, null).status);
		} finally {
			Files.write(users, before.getBytes());
			// The property is deleted here too, in case the change went through.
			RunningServer.call("DELETE", "v1/configProperties", authId, "{\"type\":\"MM\",\"propertyName\":\"" + name + "\"}");
		}
	}

	@Test
	void versionInfoNamesTheHostAndTheDatabase() throws Exception {
		RunningServer.Answer a = RunningServer.call("GET", "v1/ckms/versionInfo", RunningServer.loginAdmin(), null);
		assertEquals(200, a.status, a.body);
		JSONObject versions = JSONObject.parse(a.body);
		assertEquals("0.0.0.0-stand-in", versions.get("was_version"));
		// Only the prefix is checked, so the rest of the version text may vary.
		assertTrue(((String) versions.get("db_version")).startsWith("PostgreSQL"), a.body);
	}

	@Test
	void healthReportsTheDatabaseAndTheOverallState() throws Exception {
		String authId = RunningServer.loginAdmin();
		RunningServer.Answer db = RunningServer.call("GET", "v1/health?componentType=DATABASE", authId, null);
		// The database component is reported as the boolean true, not as text.
		assertEquals(Boolean.TRUE, JSONObject.parse(db.body).get("database"), db.toString());
		RunningServer.Answer overall = RunningServer.call("GET", "v1/health", authId, null);
		// Only the presence of the overall key is checked, not its value.
		assertTrue(JSONObject.parse(overall.body).containsKey("overall"), overall.toString());
	}

	@Test
	void countsGiveEveryCount() throws Exception {
		RunningServer.Answer a = RunningServer.call("GET", "v1/ckms/counts", RunningServer.loginAdmin(), null);
		assertEquals(200, a.status, a.body);
		JSONObject counts = JSONObject.parse(a.body);
		for (String name : new String[] { "PendingDevice", "LowKeyKeyGroups", "PendingCertificates", "ExpiringCertificates",
				"PendingClientCert" }) {
			// Each count must be a string holding an integer. A missing key gives null, and
			// parseInt then throws NumberFormatException, which fails the test.
			Integer.parseInt((String) counts.get(name + "Count"));
		}
	}

	@Test
	void weakNewPasswordIsRefusedByThePolicy() throws Exception {
		// The current password is right, so the 400 and the policy code can only come from the
		// three-character new password.
		RunningServer.Answer a = RunningServer.call("PUT", "v1/ckms/userpassword", RunningServer.loginAdmin(),
				"{\"userName\":\"" + RunningServer.ADMIN + "\",\"currentUserPassword\":\"" + RunningServer.ADMIN_PASSWORD
						+ "\",\"newUserPassword\":\"ab1\",\"confirmNewUserPassword\":\"ab1\"}");
		assertEquals(400, a.status, a.body);
		assertEquals("CTGKO0101E", JSONObject.parse(a.body).get("code"), a.body);
	}
}
