/*
 * Configures the running server as a replication clone once before all tests and removes those
 * three properties after them, then checks the configuration endpoints and the replication task's
 * status, start, stop and replicate-now answers under that role. The tests rely on the clone role
 * staying in place between them, and on its listener never coming up, since the status check after
 * start expects the up message to stay absent.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer.Answer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Replication settings and status through the running server. The server is made a clone (the
 * role that needs no obfuscated password); its listener cannot be set up, for its keystore's key
 * managers cannot be loaded here.
 */
@Tag("server")
class ReplicationTest {

	private static final String CONFIG = "v1/replicationConfigProperties";
	private static String authId;

	@BeforeAll
	static void cloneConfig() throws Exception {
		authId = RunningServer.loginAdmin();
		Answer a = RunningServer.call("PUT", CONFIG, authId,
				"{\"replication.role\":\"clone\",\"restore.ListenPort\":\"19543\",\"replication.MasterListenPort\":\"19544\"}");
		assertEquals(200, a.status, a.body);
		assertTrue(a.body.contains("CTGKM0607I"), a.body);
	}

	@AfterAll
	static void dropConfig() throws Exception {
		// All three properties go in one request as a comma-separated propertyName; the answer is
		// not checked.
		RunningServer.call("DELETE", CONFIG, authId,
				"{\"propertyName\":\"replication.role,restore.ListenPort,replication.MasterListenPort\"}");
	}

	@Test
	void settingsAreReadBackAndDeleted() throws Exception {
		Answer one = RunningServer.call("GET", CONFIG + "/restore.ListenPort", authId, null);
		// Answer.toString joins status and body with one space, so this pins the whole JSON body
		// of a single property.
		assertEquals("200 {\"property\":\"restore.ListenPort\",\"value\":\"19543\"}", one.toString());
		Answer all = RunningServer.call("GET", CONFIG, authId, null);
		assertEquals(200, all.status, all.body);
		assertTrue(all.body.contains("\"replication.role\":\"clone\""), all.body);

		assertEquals(200, RunningServer.call("PUT", CONFIG, authId, "{\"replication.MaxBackupNum\":\"3\"}").status);
		assertEquals(200, RunningServer.call("DELETE", CONFIG, authId, "{\"propertyName\":\"replication.MaxBackupNum\"}").status);
		// The 404 after the delete shows the property is gone, not just emptied.
		assertEquals(404, RunningServer.call("GET", CONFIG + "/replication.MaxBackupNum", authId, null).status);
	}

	@Test
	void replicationStartsReportsAndStops() throws Exception {
		Answer status = RunningServer.call("GET", "v1/replicate/status", authId, null);
		assertEquals(200, status.status);
		assertTrue(status.body.contains("CTGKM2216I") && !status.body.contains("CTGKM2222E"), status.body);

		assertTrue(RunningServer.call("POST", "v1/replicate/start", authId, "{}").body.contains("CTGKM2205I"));
		// the task reports up only once its poller thread has set up the listener, which fails here
		for (int i = 0; i < 50 && !status.body.contains("CTGKM2215I"); i++) {
			Thread.sleep(200);
			status = RunningServer.call("GET", "v1/replicate/status", authId, null);
		}
		// After up to fifty polls at 200 ms, about ten seconds, the up message must still be
		// absent while the other message id stays.
		assertTrue(status.body.contains("CTGKM2216I") && !status.body.contains("CTGKM2215I"), status.body);
		assertTrue(RunningServer.call("POST", "v1/replicate/stop", authId, "{}").body.contains("CTGKM2208I"));
	}

	@Test
	void replicateNowOnACloneSaysItIsNoMaster() throws Exception {
		// The request asks for the target from the configuration, and the clone still answers 200
		// with an error message id in the body.
		Answer now = RunningServer.call("POST", "v1/replicate/now", authId, "{\"replicationTargetFromConfig\":\"yes\"}");
		assertEquals(200, now.status);
		assertTrue(now.body.contains("CTGKM2243E"), now.body);
	}
}
