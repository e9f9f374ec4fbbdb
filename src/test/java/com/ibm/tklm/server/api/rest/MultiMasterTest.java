/*
 * Exercises the multi-master node endpoints of a running server against one node row. node inserts
 * that row by SQL under a random id, and dropNode deletes it and closes the shared connection. The
 * tests list the nodes and their status, post node updates and read the node back by instance id,
 * and set its last-update time straight in the table. They also check that a user in a restricted
 * group is refused when sending a master key. All tests share the one row, so their checks hold
 * whatever order they run in.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer.Answer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Multi-master nodes: listing, status and update through the running server. The node row is
 * written here by SQL, as an instance's first start writes it (the start stops before, on the
 * obfuscated passwords); its host is no name of this machine, so it is never this node.
 */
@Tag("server")
class MultiMasterTest {

	/**
	 * "mm" plus up to six lower-case base-36 characters from a random number, such as "mm21i3v9".
	 */
	private static final String ID = "mm" + Long.toString(Math.abs(new Random().nextLong()) % 1_000_000_000L, 36);
	/**
	 * A host under .localhost, such as "mm21i3v9.localhost"; the node status list shows it as
	 * nodeIP.
	 */
	private static final String HOST = ID + ".localhost";
	private static String authId;
	private static Connection db;

	@BeforeAll
	static void node() throws Exception {
		authId = RunningServer.loginAdmin();
		db = RunningServer.database();
		// Ports and flags are fixed in the SQL and the last-update time is the database's local
		// time. HTTP_PORT 9543 is the value the name-only update must leave in place.
		try (PreparedStatement s = db.prepareStatement("INSERT INTO KMT_MM_INSTANCE (INSTANCE_ID, NAME, IP_HOSTNAME, HTTP_PORT, HADR_TYPE, INSTANCE_TYPE,"
				+ " STATUS, ACTING_PRIMARY, IS_FAULTY, IS_SERVER_RESTART_REQUIRED, LAST_UPDATE_TIMESTAMP) VALUES (?, ?, ?, 9543, 0, 0, 0, 0, 0, 0, LOCALTIMESTAMP)")) {
			s.setString(1, ID);
			s.setString(2, ID);
			s.setString(3, HOST);
			s.executeUpdate();
		}
	}

	@AfterAll
	static void dropNode() throws Exception {
		try (PreparedStatement s = db.prepareStatement("DELETE FROM KMT_MM_INSTANCE WHERE INSTANCE_ID = ?")) {
			s.setString(1, ID);
			s.executeUpdate();
		}
		db.close();
	}

	@Test
	void nodesAreListedWithTheirStatus() throws Exception {
		Answer list = RunningServer.call("GET", "v1/ckms/nodes", authId, null);
		assertEquals(200, list.status, list.body);
		// The list answer must carry message CTGKM2952I and the node's instanceId field.
		assertTrue(list.body.contains("CTGKM2952I") && list.body.contains("\"instanceId\":\"" + ID + "\""), list.body);
		Answer status = RunningServer.call("GET", "v1/ckms/nodes/allNodeStatus", authId, null);
		assertEquals(200, status.status, status.body);
		assertTrue(status.body.contains("\"nodeIP\":\"" + HOST + "\""), status.body);
	}

	@Test
	void aNodeUpdateIsStored() throws Exception {
		// Every port and actingPrimary are sent as strings. The owner address is built on the
		// node's host, so the read-back can find it.
		Answer update = RunningServer.call("POST", "v1/ckms/nodes/updateNode", authId, "{\"instanceId\":\"" + ID + "\",\"ipHostname\":\""
				+ HOST + "\",\"tcpPort\":\"3801\",\"httpPort\":\"9543\",\"adminPort\":\"9543\",\"sslPort\":\"441\",\"kmipPort\":\"5696\","
				+ "\"dbPort\":\"5432\",\"hadrPort\":\"60028\",\"agentPort\":\"60015\",\"actingPrimary\":\"1\",\"ownerEmailAddress1\":\"owner@"
				+ HOST + "\"}");
		assertEquals(200, update.status, update.body);
		Answer node = RunningServer.call("GET", "v1/ckms/nodes/getNodeForInstance/" + ID, authId, null);
		assertTrue(node.body.contains("\"actingPrimary\":\"1\"") && node.body.contains("owner@" + HOST), node.body);
	}

	@Test
	void aNodeUpdateMayChangeTheNameAlone() throws Exception {
		// Only instanceId and name are sent, so the other fields must stay as they were.
		Answer update = RunningServer.call("POST", "v1/ckms/nodes/updateNode", authId, "{\"instanceId\":\"" + ID + "\",\"name\":\"" + ID + "x\"}");
		assertEquals(200, update.status, update.body);
		Answer node = RunningServer.call("GET", "v1/ckms/nodes/getNodeForInstance/" + ID, authId, null);
		// httpPort is 9543 both as inserted and as the full update sets it, so this check passes
		// whether or not the other update ran first.
		assertTrue(node.body.contains("\"name\":\"" + ID + "x\"") && node.body.contains("\"httpPort\":\"9543\""), node.body);
	}

	@Test
	void aNodeShowsTheTimeOfItsLastUpdate() throws Exception {
		// The last-update time is written by SQL, since no endpoint here sets it.
		try (PreparedStatement s = db.prepareStatement("UPDATE KMT_MM_INSTANCE SET LAST_UPDATE_TIMESTAMP = ? WHERE INSTANCE_ID = ?")) {
			s.setTimestamp(1, Timestamp.valueOf("2021-03-04 13:14:15"));
			s.setString(2, ID);
			s.executeUpdate();
		}
		Answer node = RunningServer.call("GET", "v1/ckms/nodes/getNodeForInstance/" + ID, authId, null);
		assertEquals(200, node.status, node.body);
		// Only ":14:15" is matched, so a shift of whole hours when the server renders the time
		// still passes.
		assertTrue(node.body.contains("\"lastUpdateTimestamp\"") && node.body.contains(":14:15"), node.body);
	}

	@Test
	void aUserWithoutConfigPermissionMayNotSendAMasterKey() throws Exception {
		// Relative path, so the test must run from the directory that holds the test server's
		// target folder.
		Path users = Paths.get("target/test-sklm/config/users.txt");
		String before = new String(Files.readAllBytes(users));
		// Adds a user line in the form id:password:group, with the group klmGUICLIAccessGroup, so
		// the new user can log in.
		Files.write(users, (before + "\n" + ID + ":" + ID + "pw:klmGUICLIAccessGroup\n").getBytes());
		try {
			Answer receive = RunningServer.call("POST", "v1/ckms/masterKey/receiver/receiveMasterKey", RunningServer.login(ID, ID + "pw"),
					"{\"publicKey\":\"00\",\"masterKeyEncrypted\":\"00\"}");
			// The restricted user must get 401.
			assertEquals(401, receive.status, receive.body);
		} finally {
			// The original users file is written back even when the call or the assertion fails.
			Files.write(users, before.getBytes());
		}
	}
}
