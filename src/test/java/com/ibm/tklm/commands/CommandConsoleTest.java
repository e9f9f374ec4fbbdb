package com.ibm.tklm.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.RunningServer;
import com.ibm.websphere.management.cmdframework.CommandConsole;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin commands, each run by the command console in a JVM of its own against the running
 * server, whose admin service it reaches over the JMX connector. The instance row that the first
 * start does not write (it stops on the obfuscated passwords) is written here, so that new objects
 * get their ids; the pending device comes by SQL, as the key server writes it.
 */
class CommandConsoleTest {

	private static final String PORT = "9545";
	private static final String TAG = Long.toString(Math.abs(new Random().nextLong()) % 1_000_000_000L, 36).toUpperCase();
	private static Connection db;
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
		System.setProperty("WAS_ADMIN_PORT", PORT);
		RunningServer.start();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("target/test-sklm/properties/sklm.properties")) {
			p.load(in);
		}
		db = DriverManager.getConnection("jdbc:postgresql://" + p.getProperty("Hostname") + ":" + p.getProperty("TKLM_DB_PORT") + "/"
				+ p.getProperty("TKLM_DB_NAME"), p.getProperty("TKLM_DB_ADMIN"), p.getProperty("TKLM_DB_PASSWORD"));
		String host = InetAddress.getLocalHost().getHostName();
		if (query("SELECT INSTANCE_ID FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?", host) == null) {
			sql("INSERT INTO KMT_MM_INSTANCE (INSTANCE_ID, NAME, IP_HOSTNAME) VALUES ('1234567', '1234567', ?)", host);
			instanceAdded = true;
		}
		ServiceFactory.getInstanceService().getSKLMInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		if (instanceAdded) {
			sql("DELETE FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?", InetAddress.getLocalHost().getHostName());
		}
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
		return new Run(p.waitFor(), out);
	}

	private static Run ok(String... command) throws Exception {
		Run r = console(command);
		assertEquals(0, r.code, r.out);
		return r;
	}

	@Test
	void versionComesFromTheServer() throws Exception {
		Run r = ok("tklmVersionInfo");
		assertTrue(r.out.contains("CTGKM0001I") && r.out.contains("PostgreSQL"), r.out);
	}

	@Test
	void configurationIsListedAndAPropertyChanged() throws Exception {
		assertTrue(ok("tklmConfigList").out.contains("config.keystore.name=defaultKeyStore"));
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
		assertFalse(ok("tklmReplicationConfigList").out.contains("replication.MaxBackupNum"));
	}

	@Test
	void keyGroupIsCreatedListedAndDeleted() throws Exception {
		String name = "KG" + TAG;
		ok("tklmGroupCreate", "-name", name, "-type", "keyGroup", "-usage", "LTO");
		String uuid = query("SELECT UUID FROM KMT_GROUP WHERE GROUPNAME = ?", name);
		assertTrue(ok("tklmGroupList", "-type", "keyGroup").out.contains(uuid));
		ok("tklmGroupDelete", "-uuid", uuid);
		assertEquals(null, query("SELECT UUID FROM KMT_GROUP WHERE GROUPNAME = ?", name));
	}

	@Test
	void deviceGroupAndDeviceAreAddedListedAndDeleted() throws Exception {
		String group = "DG" + TAG;
		String serial = ("SN" + TAG + "0000000000").substring(0, 12);
		ok("tklmDeviceGroupCreate", "-name", group, "-deviceFamily", "LTO", "-attributes", "shortName=s" + TAG + ",longName=drives of " + TAG);
		assertTrue(ok("tklmDeviceGroupList").out.contains("drives of " + TAG));
		ok("tklmDeviceAdd", "-type", group, "-serialNumber", serial, "-attributes", "description=d" + TAG);
		Run list = ok("tklmDeviceList", "-usage", group, "-v", "y");
		assertTrue(list.out.contains(serial) && list.out.contains("d" + TAG), list.out);
		ok("tklmDeviceDelete", "-uuid", query("SELECT UUID FROM KMT_DEVICE WHERE SERIALNO = ?", serial));
		ok("tklmDeviceGroupDelete", "-name", group);
		assertFalse(ok("tklmDeviceGroupList").out.contains(group));
	}

	@Test
	void pendingDeviceIsListedAndAccepted() throws Exception {
		String uuid = "DEVICE-" + TAG;
		sql("INSERT INTO KMT_DEVICE (UUID, DEVICETYPE, SERIALNO, DEVICEPENDING, DEVICEPENDINGDATE, ORIGDEVICETYPE, VERSION) "
				+ "SELECT ?, UUID, ?, 1, CURRENT_TIMESTAMP, UUID, 0 FROM KMT_DEVICE_TYPE WHERE NAME = 'LTO'", uuid,
				("PD" + TAG + "0000000000").substring(0, 12));
		try {
			assertTrue(ok("tklmPendingDeviceList").out.contains(uuid));
			ok("tklmPendingDeviceAccept", "-deviceUUID", uuid, "-usage", "LTO");
			assertFalse(ok("tklmPendingDeviceList").out.contains(uuid));
			assertTrue(ok("tklmDeviceList", "-usage", "LTO").out.contains(uuid));
		} finally {
			sql("DELETE FROM KMT_DEVICE WHERE UUID = ?", uuid);
		}
	}

	@Test
	void aMissingRequiredParameterIsTheCommandsOwnError() throws Exception {
		Run r = console("tklmGroupCreate", "-type", "keyGroup");
		assertEquals(1, r.code, r.out);
		assertTrue(r.out.contains("CTGKM0631E") && r.out.contains("name"), r.out);
	}

	private static void sql(String statement, String... values) throws Exception {
		try (PreparedStatement s = db.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				s.setString(i + 1, values[i]);
			}
			s.executeUpdate();
		}
	}

	private static String query(String statement, String value) throws Exception {
		try (PreparedStatement s = db.prepareStatement(statement)) {
			s.setString(1, value);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
