/*
 * Tests KMIP clients, client groups, objects, secret data and templates over HTTP, and skips the
 * whole class unless the key server's keystore class is on the classpath. Create, assign and
 * delete requests are expected to fail with the missing-instance-id code. The rows that reads and
 * deletes need are therefore inserted by sql, which opens its own connection from the install's
 * properties file for each statement. Seeded rows carry random suffixes and are removed at the end
 * of each test, with dropClient undoing seedClient.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * KMIP clients and their objects, secret data and KMIP templates through the running server.
 * Creating a client or an object stops where the instance id is missing (the initializer stops in
 * the obfuscation layer), so the clients, objects and templates that the other jobs read and
 * delete are rows put in the database, as a restore would put them.
 */
@Tag("server")
class KmipClientsTest {

	/** UUIDFactory's answer when no instance id was stored. */
	private static final String NO_INSTANCE_ID = "CTGKM2926E";

	/**
	 * Session id from loginAdmin, sent with every call.
	 */
	private static String authId;

	@BeforeAll
	static void start() throws Exception {
		// every resource here builds the KMIP service, which needs the key server's keystore interface
		Assumptions.assumeTrue(present("com.ibm.tklm.keyserver.api.KSKeyStoreInterfaceImpl"), "the key server is not built");
		authId = RunningServer.loginAdmin();
	}

	@Test
	void clientIsListedAndReadWhileWritesStopOnTheInstanceId() throws Exception {
		String name = "KT" + suffix().toUpperCase();
		// The create is tried before seeding, to show that it is refused with the
		// missing-instance-id code.
		assertTrue(call("POST", "v1/clients", "{\"clientName\":\"" + name + "\"}").body.contains(NO_INSTANCE_ID));
		String[] client = seedClient(name);
		assertTrue(call("GET", "v1/clients", null).body.contains("\"clientName\":\"" + name + "\""));
		assertEquals(200, call("GET", "v1/clients/" + name, null).status);
		// A client with no objects must answer exactly [].
		assertEquals("[]", call("GET", "v1/clients/" + name + "/listObjectsToClient", null).body);
		// the admin user is a client user and passes the check; the change set of the assignment
		// and of the delete needs an id with the instance id in it
		assertTrue(call("GET", "v1/clients/users", null).body.contains(RunningServer.ADMIN));
		assertTrue(call("PUT", "v1/clients/" + name + "/assignUsers", "{\"users\":[\"" + RunningServer.ADMIN + "\"]}").body.contains(NO_INSTANCE_ID));
		assertTrue(call("DELETE", "v1/clients/" + name, null).body.contains(NO_INSTANCE_ID));
		// The REST delete failed, so the seeded rows are removed directly.
		dropClient(client);
	}

	@Test
	void groupsAreListedByGroupName() throws Exception {
		String[] names = { "KG" + suffix().toUpperCase(), "KG" + suffix().toUpperCase() };
		String[] uuids = { "CLIENTGROUP-T-" + suffix(), "CLIENTGROUP-T-" + suffix() };
		for (int i = 0; i < 2; i++) {
			// Two group rows of TYPE 4; the filter on the first name must not return the second.
			sql("INSERT INTO KMT_CLIENT (UUID, NAME, TYPE) VALUES (?, ?, 4)", uuids[i], names[i]);
		}
		try {
			RunningServer.Answer list = call("GET", "v1/clients/groups?groupName=" + names[0], null);
			assertTrue(list.body.contains("\"groupName\":\"" + names[0] + "\"") && !list.body.contains(names[1]), list.toString());
		} finally {
			// The finally block removes both group rows even when the assertion fails.
			sql("DELETE FROM KMT_CLIENT WHERE UUID IN (?, ?)", uuids[0], uuids[1]);
		}
	}

	@Test
	void objectOfAClientIsListedAndDeleted() throws Exception {
		String name = "KO" + suffix().toUpperCase();
		String[] client = seedClient(name);
		// The secret is tied to the client's device type id, which is parsed back from its string
		// form.
		String uuid = seedSecret(Integer.parseInt(client[1]));
		sql("INSERT INTO KMT_OBJECT (UUID, NAME, TYPE, TYPE_TABLE) VALUES (?, ?, 5, 'KMT_KMIP_OBJECT_SECRET_DATA')", uuid, name);
		// The object row and its link to the client make the secret count as the client's object.
		sql("INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID, OBJECT_UUID) VALUES (?, ?)", client[0], uuid);
		assertTrue(call("POST", "v1/objects/secret", "{\"clientName\":\"" + name + "\",\"prefixName\":\"sec\"}").body.contains(NO_INSTANCE_ID));
		assertTrue(call("GET", "v1/objects?clientName=" + name, null).body.contains(uuid));
		// The single linked object must give a count of 1.
		assertTrue(call("GET", "v1/clients/" + name + "/listObjectsToClient", null).body.contains("\"noOfObjects\":1"));
		// The object delete answers 204, while the secret-data and template deletes answer 200.
		assertEquals(204, call("DELETE", "v1/objects/" + uuid, null).status);
		assertFalse(call("GET", "v1/objects?clientName=" + name, null).body.contains(uuid));
		// Cleanup runs in order: the link row, then the object row, then the client and its device
		// type.
		sql("DELETE FROM KMT_OBJECT_CLIENT_RN WHERE CLIENT_UUID = ?", client[0]);
		sql("DELETE FROM KMT_OBJECT WHERE UUID = ?", uuid);
		dropClient(client);
	}

	@Test
	void secretDataIsListedReadAndDeleted() throws Exception {
		// Passing null leaves the secret without a device type id, so no client owns it.
		String uuid = seedSecret(null);
		assertTrue(call("GET", "v1/secretData", null).body.contains(uuid));
		assertTrue(call("GET", "v1/secretData?uuid=" + uuid, null).body.contains(uuid));
		assertEquals(200, call("DELETE", "v1/secretData/" + uuid, null).status);
		assertFalse(call("GET", "v1/secretData?uuid=" + uuid, null).body.contains(uuid));
	}

	@Test
	void templateIsListedReadAndDeleted() throws Exception {
		// The template row is inserted directly with AES and length 256, and the read below checks
		// the algorithm.
		String uuid = "K_TEMPLATE-T-" + suffix();
		sql("INSERT INTO KMT_KMIP_OBJECT_TEMPLATE (UUID, ALGORITHM, CRYPTO_LENGTH, INITIAL_DATE, VERSION) VALUES (?, 'AES', 256, now(), 0)", uuid);
		assertTrue(call("GET", "v1/kmipTemplate", null).body.contains(uuid));
		assertTrue(call("GET", "v1/kmipTemplate?uuid=" + uuid, null).body.contains("\"AES\""));
		assertEquals(200, call("DELETE", "v1/kmipTemplate/" + uuid, null).status);
		assertFalse(call("GET", "v1/kmipTemplate", null).body.contains(uuid));
	}

	private static RunningServer.Answer call(String method, String path, String body) throws Exception {
		return RunningServer.call(method, path, authId, body);
	}

	/**
	 * Class.forName loads and initializes the class. Only ClassNotFoundException gives false; any
	 * other error is thrown on.
	 */
	private static boolean present(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static String suffix() {
		// The first 12 of the 32 hex digits of a random UUID with its hyphens removed, for example
		// e3b0c44298fc.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	/** A client with its own device type, as createClient makes them; gives its UUID and type id. */
	private static String[] seedClient(String name) throws Exception {
		// Math.random gives a value in [0, 1), so the type id falls between 20000 and 31999
		// inclusive.
		int type = 20000 + (int) (Math.random() * 12000);
		String uuid = "CLIENT-T-" + suffix();
		// The device type's UUID column holds the integer id, and both its name and role name are
		// the client name.
		sql("INSERT INTO KMT_DEVICE_TYPE (UUID, NAME, ROLE_NAME, BASE_FAMILY_ID, VERSION, DEVICE_GROUP_TYPE) VALUES (?, ?, ?, 5, 0, 'CLIENT')", type, name, name);
		sql("INSERT INTO KMT_CLIENT (UUID, NAME, TYPE, DEV_TYPE_UUID) VALUES (?, ?, 3, ?)", uuid, name, type);
		// Both values are returned as strings, so callers parse the type id back to an int.
		return new String[] { uuid, String.valueOf(type) };
	}

	private static void dropClient(String[] client) throws Exception {
		sql("DELETE FROM KMT_CLIENT WHERE UUID = ?", client[0]);
		// The id is parsed back to an int so that it binds the same way as at insert.
		sql("DELETE FROM KMT_DEVICE_TYPE WHERE UUID = ?", Integer.parseInt(client[1]));
	}

	private static String seedSecret(Integer deviceType) throws Exception {
		String uuid = "K_SEC_DATA-T-" + suffix();
		sql("INSERT INTO KMT_KMIP_OBJECT_SECRET_DATA (UUID, TYPE, INITIAL_DATE, VERSION, DEVICE_TYPE_ID) VALUES (?, 1, now(), 0, ?)", uuid, deviceType);
		return uuid;
	}

	/** Runs one statement on the database of the install's sklm.properties. */
	private static void sql(String statement, Object... values) throws Exception {
		RunningServer.start();
		Properties p = new Properties();
		// The path is relative, so the tests must run from the project folder.
		try (InputStream in = new FileInputStream("target/test-sklm/properties/sklm.properties")) {
			p.load(in);
		}
		String url = "jdbc:postgresql://" + p.getProperty("Hostname") + ":" + p.getProperty("TKLM_DB_PORT") + "/" + p.getProperty("TKLM_DB_NAME");
		// A new connection per statement, closed afterwards, so under JDBC's default auto-commit
		// each statement commits on its own.
		try (Connection c = DriverManager.getConnection(url, p.getProperty("TKLM_DB_ADMIN"), p.getProperty("TKLM_DB_PASSWORD"));
				PreparedStatement st = c.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				st.setObject(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}
}
