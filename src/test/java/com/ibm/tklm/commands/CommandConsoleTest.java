/*
 * Each test runs CommandConsole through console, which builds a java command from this JVM's class
 * path and the admin user and password in RunningServer, sets WAS_ADMIN_PORT to 9545, and returns
 * the exit code and merged output. ok adds the check that the code is 0. All tests share one
 * static database connection. start sets the port, opens the connection and adds the instance row.
 * stop removes that row, only if start added it, and then closes the connection. sql and query
 * bind every value as a string, so tests can set up rows or look up the UUIDs that commands take.
 */
package com.ibm.tklm.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer;
import com.ibm.websphere.management.cmdframework.CommandConsole;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The admin commands, each sent by the command console in a JVM of its own to the running server,
 * whose admin service it reaches over the JMX connector and which runs the command. The instance row that the first
 * start does not write (it stops on the obfuscated passwords) is written here, so that new objects
 * get their ids; the pending device comes by SQL, as the key server writes it.
 */
@Tag("server")
class CommandConsoleTest {

	private static final String PORT = "9545";
	/**
	 * Names and rows carry this tag, so runs against the same database do not collide. For
	 * example, a remainder of 123456789 in base 36, uppercased, gives 21I3V9.
	 */
	private static final String TAG = Long.toString(Math.abs(new Random().nextLong()) % 1_000_000_000L, 36).toUpperCase();
	private static Connection db;
	/**
	 * Records whether start wrote the instance row, so stop removes only a row that this class
	 * added.
	 */
	private static boolean instanceAdded;

	/** The console's exit code and output. */
	private static final class Run {
		final int code;
		final String out;

		Run(int code, String out) {
			this.code = code;
			this.out = out;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// The port is set in this JVM as well as in each console's environment.
		System.setProperty("WAS_ADMIN_PORT", PORT);
		db = RunningServer.database();
		instanceAdded = RunningServer.addInstanceRow(db);
	}

	@AfterAll
	static void stop() throws Exception {
		RunningServer.removeInstanceRow(db, instanceAdded);
		db.close();
	}

	private static Run console(String... command) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), CommandConsole.class.getName(), "-username", RunningServer.ADMIN, "-password",
				RunningServer.ADMIN_PASSWORD));
		args.addAll(Arrays.asList(command));
		ProcessBuilder pb = new ProcessBuilder(args).redirectErrorStream(true);
		pb.environment().put("WAS_ADMIN_PORT", PORT);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor has no time limit here. It follows reading the output to its end, so the child
		// cannot block on a full pipe.
		return new Run(p.waitFor(), out);
	}

	private static Run ok(String... command) throws Exception {
		Run r = console(command);
		assertEquals(0, r.code, r.out);
		return r;
	}

	/**
	 * The version and pending-device commands reach beans that the server's start does not
	 * activate: the MBeans servlet stops at the key server's bean, whose status interface fails in
	 * its static block (emptied string table).
	 */
	@Test
	void versionStopsWhereTheServersBeansStop() throws Exception {
		Run r = console("tklmVersionInfo");
		assertEquals(1, r.code, r.out);
		assertTrue(r.out.contains("Can't find the MBean InfoServiceMBean"), r.out);
	}

	@Test
	void configurationIsListedAndAPropertyChanged() throws Exception {
		assertTrue(ok("tklmConfigList").out.contains("config.keystore.name=defaultKeyStore"));
		// The update reports CTGKM0606I, and the value is then read back from the server's MM
		// config file to confirm it was stored.
		assertTrue(ok("tklmConfigUpdateEntry", "-name", "cmd.test", "-value", TAG, "-type", "MM").out.contains("CTGKM0606I"));
		Properties mm = new Properties();
		try (InputStream in = new FileInputStream("target/test-sklm/config/MMConfig.properties")) {
			mm.load(in);
		}
		assertEquals(TAG, mm.getProperty("cmd.test"));
	}

	@Test
	void replicationSettingIsWrittenListedAndDeleted() throws Exception {
		ok("tklmReplicationConfigUpdateEntry", "-name", "replication.MaxBackupNum", "-value", "4");
		assertTrue(ok("tklmReplicationConfigList").out.contains("replication.MaxBackupNum=4"));
		ok("tklmReplicationConfigDeleteEntry", "-name", "replication.MaxBackupNum");
		// After the delete, the list no longer names the key at all, not merely a different value
		// for it.
		assertFalse(ok("tklmReplicationConfigList").out.contains("replication.MaxBackupNum"));
	}

	@Test
	void keyGroupIsCreatedListedAndDeleted() throws Exception {
		String name = "KG" + TAG;
		ok("tklmGroupCreate", "-name", name, "-type", "keyGroup", "-usage", "LTO");
		// The group's UUID comes from the table, not from the command's output, and is needed for
		// the member row and for the delete.
		String uuid = query("SELECT UUID FROM KMT_GROUP WHERE GROUPNAME = ?", name);
		// a key joined by SQL reaches the command whole only when the command runs in the server
		String key = "KEY-7654321-" + TAG;
		sql("INSERT INTO KMT_KEY (UUID, TYPE, ALGORITHM, LENGTH, STATE, PREVSTATE, VERSION) VALUES (?, 'SYMMETRIC_KEY', 'AES', 256, 1, 0, 0)", key);
		sql("INSERT INTO KMT_GROUP_MEMBERS (GROUPID, MEMBERID, MEMBERTYPE, MEMSEQNO) VALUES (?, ?, 1, 1)", uuid, key);
		// KEYCOUNT is kept equal to the single member row inserted above.
		sql("UPDATE KMT_GROUP SET KEYCOUNT = 1 WHERE UUID = ?", uuid);
		String listed = ok("tklmGroupList", "-type", "keyGroup", "-name", name, "-v", "n").out;
		assertTrue(listed.contains(uuid) && listed.contains("Key IDs = [" + key + "]"), listed);
		// The member row is removed before the key it names, and both go before the command
		// deletes the group.
		sql("DELETE FROM KMT_GROUP_MEMBERS WHERE MEMBERID = ?", key);
		sql("DELETE FROM KMT_KEY WHERE UUID = ?", key);
		ok("tklmGroupDelete", "-uuid", uuid);
		// query returns null when no row matches, so this confirms that the group row is gone.
		assertEquals(null, query("SELECT UUID FROM KMT_GROUP WHERE GROUPNAME = ?", name));
	}

	@Test
	void deviceGroupAndDeviceAreAddedListedAndDeleted() throws Exception {
		String group = "DG" + TAG;
		// The serial is always 12 characters: SN plus the tag, padded with zeros and cut. For
		// example, the tag 21I3V9 gives SN21I3V90000.
		String serial = ("SN" + TAG + "0000000000").substring(0, 12);
		ok("tklmDeviceGroupCreate", "-name", group, "-deviceFamily", "LTO", "-attributes", "shortName=s" + TAG + ",longName=drives of " + TAG);
		assertTrue(ok("tklmDeviceGroupList").out.contains("drives of " + TAG));
		ok("tklmDeviceAdd", "-type", group, "-serialNumber", serial, "-attributes", "description=d" + TAG);
		Run list = ok("tklmDeviceList", "-usage", group, "-v", "y");
		assertTrue(list.out.contains(serial) && list.out.contains("d" + TAG), list.out);
		// The device is deleted by UUID, found through its serial, because the add command is
		// given no UUID.
		ok("tklmDeviceDelete", "-uuid", query("SELECT UUID FROM KMT_DEVICE WHERE SERIALNO = ?", serial));
		// The group is deleted only after its device is gone, and the last check confirms that the
		// list no longer names it.
		ok("tklmDeviceGroupDelete", "-name", group);
		assertFalse(ok("tklmDeviceGroupList").out.contains(group));
	}

	@Test
	void pendingDeviceStopsWhereTheServersBeansStop() throws Exception {
		Run r = console("tklmPendingDeviceList");
		assertEquals(1, r.code, r.out);
		assertTrue(r.out.contains("Can't find the MBean PendingAutoServiceMBean"), r.out);
	}

	@Test
	void aMissingRequiredParameterIsTheCommandsOwnError() throws Exception {
		Run r = console("tklmGroupCreate", "-type", "keyGroup");
		assertEquals(1, r.code, r.out);
		// The output must name both the error id and the missing parameter.
		assertTrue(r.out.contains("CTGKM0631E") && r.out.contains("name"), r.out);
	}

	private static void sql(String statement, String... values) throws Exception {
		try (PreparedStatement s = db.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters count from 1, so values[i] fills placeholder i + 1.
				s.setString(i + 1, values[i]);
			}
			s.executeUpdate();
		}
	}

	private static String query(String statement, String value) throws Exception {
		try (PreparedStatement s = db.prepareStatement(statement)) {
			s.setString(1, value);
			try (ResultSet rs = s.executeQuery()) {
				// Only the first column of the first row is read. Further rows are ignored, and an
				// empty result gives null.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
