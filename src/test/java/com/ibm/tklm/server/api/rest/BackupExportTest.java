/*
 * Drives backup, restore, and device group export and import against a live server through
 * RunningServer. The start method logs in the admin once, opens one database connection and adds
 * the instance row. The stop method hands the returned flag back to removeInstanceRow and then
 * closes the connection. All tests share the authId and the connection, and each request goes
 * through call. The random TAG makes directory and group names unique to a run, and the password
 * is built around it.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.server.api.rest.RunningServer.Answer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Backup and restore, and the export and import of a device group, through the running server. A
 * backup stops where it reads the encryption keystore's password (the obfuscation layer), so no
 * backup file is made. The instance row that the first start would write is written here, as in
 * DevicesTest, so that a device group gets its ids.
 */
@Tag("server")
class BackupExportTest {

	/**
	 * A random number is cut below one billion and written in uppercase base 36. Since 36^6 is
	 * about 2.18 billion, the result is at most six characters.
	 */
	private static final String TAG = Long.toString(Math.abs(new Random().nextLong()) % 1_000_000_000L, 36).toUpperCase();
	/**
	 * Mixed case, digits and a symbol around the tag let this password pass the check that refuses
	 * "short".
	 */
	private static final String PASSWORD = "Bk" + TAG + "@2026x";
	private static String authId;
	private static Connection db;
	private static boolean instanceAdded;

	@BeforeAll
	static void start() throws Exception {
		authId = RunningServer.loginAdmin();
		db = RunningServer.database();
		// The flag records whether this class inserted the row. It is kept for the removal call in
		// stop.
		instanceAdded = RunningServer.addInstanceRow(db);
	}

	@AfterAll
	static void stop() throws Exception {
		RunningServer.removeInstanceRow(db, instanceAdded);
		db.close();
	}

	@Test
	void backupStopsOnTheKeystorePasswordAndItsFolderIsListed() throws Exception {
		// The ${SKLM_DATA} placeholder is sent unexpanded in the JSON. The same text goes,
		// URL-encoded, into the listing query.
		String dir = "${SKLM_DATA}/bk_" + TAG;
		Answer weak = call("POST", "v1/ckms/backups", "{\"backupDirectory\":\"" + dir + "\",\"password\":\"short\"}");
		assertEquals(400, weak.status, weak.body);
		// With a password that passes the check, the failure moves from a 400 to a 500.
		assertEquals(500, call("POST", "v1/ckms/backups", "{\"backupDirectory\":\"" + dir + "\",\"password\":\"" + PASSWORD + "\"}").status);
		Answer list = call("GET", "v1/ckms/backups?backupDirectory=" + URLEncoder.encode(dir, StandardCharsets.UTF_8), null);
		assertEquals(200, list.status, list.body);
		// The listing succeeds even though nothing was written, and it echoes the directory asked
		// for.
		assertTrue(list.body.contains("CTGKM0900I") && list.body.contains(dir), list.body);
	}

	@Test
	void aWeakPasswordIsRefusedWhenTheMasterKeyIsInAnHSM() throws Exception {
		Path config = Paths.get("target/test-sklm/config/SKLMConfig.properties");
		// The original bytes are saved first, so the finally block puts the config back whatever
		// the assertion outcome.
		byte[] before = Files.readAllBytes(config);
		Files.write(config, "\nuseMasterKeyInHSM=true\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		try {
			Answer weak = call("POST", "v1/ckms/backups", "{\"backupDirectory\":\"${SKLM_DATA}/bkh_" + TAG + "\",\"password\":\"short\"}");
			assertEquals(400, weak.status, weak.body);
		} finally {
			Files.write(config, before);
		}
	}

	@Test
	void restoreTakesFilesOfTheDataFolderOnly() throws Exception {
		// A file outside the data folder is refused with a 500 and its message code in the body.
		Answer a = call("POST", "v1/ckms/restore", "{\"backupFilePath\":\"/etc/hosts\",\"password\":\"" + PASSWORD + "\"}");
		assertTrue(a.status == 500 && a.body.contains("CTGKM0901E"), a.toString());
	}

	@Test
	void deviceGroupIsExportedAndImportedBack() throws Exception {
		String group = "BK_" + TAG, renamed = "BKN_" + TAG;
		assertEquals(200, call("POST", "v1/deviceGroups", "{\"name\":\"" + group + "\",\"deviceFamily\":\"GPFS\"}").status);
		Answer export = call("POST", "v1/ckms/deviceGroupsExport", "{\"name\":\"" + group + "\",\"password\":\"" + PASSWORD + "\"}");
		assertTrue(export.body.contains("\"code\":0"), export.toString());
		String file = null;
		// The listing's directory parameter is ${SKLM_DATA} URL-encoded. The entry whose
		// device_group matches ours gives the file, and a later match overwrites an earlier one.
		for (Object o : JSONArray.parse(call("GET", "v1/ckms/deviceGroupsExport?exportDirectory=%24%7BSKLM_DATA%7D", null).body)) {
			if (group.equals(((JSONObject) o).get("device_group"))) {
				file = (String) ((JSONObject) o).get("exported_file");
			}
		}
		assertNotNull(file);
		// The body is left open so that each call below appends its own ending. "x\"}" spoils the
		// password, "\"}" closes it as is, and the rename call adds newDeviceGroupName.
		String body = "{\"importFilePath\":\"" + file + "\",\"password\":\"" + PASSWORD;

		// The group is deleted first so that the first successful import has something to bring
		// back.
		assertEquals(200, call("DELETE", "v1/deviceGroups/" + group, null).status);
		// One extra character makes the password wrong, and the import is refused with its message
		// code.
		assertTrue(call("POST", "v1/ckms/deviceGroupsImport", body + "x\"}").body.contains("CTGKM0913E"));
		Answer back = call("POST", "v1/ckms/deviceGroupsImport", body + "\"}");
		assertTrue(back.body.contains("\"code\":0"), back.toString());
		assertEquals(200, call("GET", "v1/deviceGroups?name=" + group, null).status);
		// The database table is read directly so the result does not rest on the REST answer
		// alone.
		assertEquals(group, query("SELECT NAME FROM KMT_KEY_GROUPS WHERE NAME = ?", group));
		// the group exists now: a plain import is refused, one under a new name is not
		assertTrue(call("POST", "v1/ckms/deviceGroupsImport", body + "\"}").body.contains("\"code\":3"));
		Answer copy = call("POST", "v1/ckms/deviceGroupsImport/importWithNewDeviceGroupName", body + "\",\"newDeviceGroupName\":\"" + renamed + "\"}");
		assertTrue(copy.body.contains("\"code\":0"), copy.toString());
		assertTrue(call("GET", "v1/ckms/deviceGroupsExport/listExportImportHistory", null).body.contains(renamed));

		assertEquals(204, call("DELETE", "v1/ckms/deviceGroupsExport/deleteExportFile?exportFilePath=" + URLEncoder.encode(file, StandardCharsets.UTF_8), null).status);
		// Cleanup deletes are sent without checking their status.
		call("DELETE", "v1/deviceGroups/" + group, null);
		call("DELETE", "v1/deviceGroups/" + renamed, null);
	}

	private static Answer call(String method, String path, String body) throws Exception {
		return RunningServer.call(method, path, authId, body);
	}

	/**
	 * Returns the first column of the first row, or null when the query finds nothing.
	 */
	private static String query(String sql, Object param) throws Exception {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			st.setObject(1, param);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static void sql(String sql, Object... params) throws Exception {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are numbered from 1, hence i + 1.
				st.setObject(i + 1, params[i]);
			}
			st.executeUpdate();
		}
	}
}
