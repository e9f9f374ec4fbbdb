/*
 * Sets up an older database as a schema copy of the server's public tables, runs two migrations
 * into the server, then restores the server. olderDatabase copies every table twice, into OLD and
 * SAVED, changes OLD and adds rows to it, and writes the details and install files the migrators
 * read. One test runs MigrationRunner directly, the other runs MigrationHelper through InvokeHost,
 * each in a child JVM. dropOlderDatabase reloads the public rows from SAVED and drops both
 * schemas. All tests share the static connection, the table list and the temporary folder.
 */
package com.ibm.sklm.im.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database upgrade from a 4.0 database into the running server's, by the stand-alone runner and
 * by the installer's migration action. The older database is a schema of the server's database that
 * the install properties name (SRC_DB_SCHEMA): a copy of the server's tables as 4.0 had them (no
 * LAST_UPDATE_TIMESTAMP in KMT_DEVICE_TYPE) with one more device and client. The migration empties
 * the server's tables and fills them from that copy; a second copy gives them back their rows at
 * the end.
 */
@Tag("server")
class MigrationRunnerTest {

	/**
	 * A random base-36 tag of up to six characters keeps schema names, UUIDs and serial numbers
	 * unique per run.
	 */
	private static final String TAG = Long.toString(Math.abs(new Random().nextLong()) % 1_000_000_000L, 36);
	private static final String OLD = "mig40_" + TAG;
	private static final String SAVED = "migsaved_" + TAG;
	/**
	 * MG plus the upper-cased tag, padded with zeros and cut to 12 characters: a five-character
	 * tag gives MG, those five characters and five zeros.
	 */
	private static final String SERIAL = ("MG" + TAG.toUpperCase() + "0000000000").substring(0, 12);
	/**
	 * Opened in olderDatabase and closed only in dropOlderDatabase; every sql and query call runs
	 * on it.
	 */
	private static Connection db;
	private static Properties sklm = new Properties();
	/**
	 * Filled once with the public table names, parents first, and reused for copying, deleting and
	 * restoring.
	 */
	private static List<String> tables = new ArrayList<String>();

	@TempDir
	static Path dir;

	@BeforeAll
	static void olderDatabase() throws Exception {
		db = RunningServer.database();
		try (InputStream in = new FileInputStream("target/test-sklm/properties/sklm.properties")) {
			sklm.load(in);
		}
		// the foreign keys' parents first
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT tablename FROM pg_tables WHERE schemaname = 'public'"
				+ " ORDER BY tablename <> 'kmt_device_type', tablename <> 'kmt_client'")) {
			// false sorts before true, so kmt_device_type comes first, then kmt_client, then the
			// other tables in no set order.
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
		}
		// OLD becomes the source the migration reads; SAVED is left alone for the restore.
		sql("CREATE SCHEMA " + OLD);
		sql("CREATE SCHEMA " + SAVED);
		for (String t : tables) {
			// CREATE TABLE AS copies rows and column types but not keys or constraints, so the
			// link row added to OLD below needs no matching object.
			sql("CREATE TABLE " + OLD + "." + t + " AS SELECT * FROM public." + t);
			sql("CREATE TABLE " + SAVED + "." + t + " AS SELECT * FROM public." + t);
		}
		// The migrated device types are later asserted to have this column filled.
		sql("ALTER TABLE " + OLD + ".KMT_DEVICE_TYPE DROP COLUMN LAST_UPDATE_TIMESTAMP");
		// The first test looks for this serial through the devices REST call, and the second
		// counts it in KMT_DEVICE.
		sql("INSERT INTO " + OLD + ".KMT_DEVICE (UUID, DEVICETYPE, SERIALNO, DESCRIPTION, VERSION, DEVICEPENDING) VALUES ('DEVICE-" + TAG + "', 3, '"
				+ SERIAL + "', 'old_" + TAG + "', 0, 0)");
		// A client of device type 3 with one object link, so the migration has to insert the
		// device type, client and link in parent order.
		sql("INSERT INTO " + OLD + ".KMT_CLIENT (UUID, NAME, TYPE, DEV_TYPE_UUID) VALUES ('CLIENT-" + TAG + "', 'OLD_" + TAG + "', 3, 3)");
		sql("INSERT INTO " + OLD + ".KMT_OBJECT_CLIENT_RN (CLIENT_UUID, OBJECT_UUID) VALUES ('CLIENT-" + TAG + "', 'KEY-" + TAG + "')");

		// Both details files carry the database name, admin and port as shell exports; only the
		// second adds the password.
		String details = "export DB2DBNAME=" + sklm.getProperty("TKLM_DB_NAME") + "\nexport DB2ADMIN=" + sklm.getProperty("TKLM_DB_ADMIN")
				+ "\nexport DB2PORTSTART=" + sklm.getProperty("TKLM_DB_PORT") + "\n";
		write("home/sklm40properties/db2unix.srcit", details);
		write("home/sklm41properties/db2unix.srcit", details + "export DB2ADMINPWD=" + sklm.getProperty("TKLM_DB_PASSWORD") + "\n");
		// Written under tmp, which run passes to each child JVM as java.io.tmpdir, so the
		// migrators find it in their temp folder.
		write("tmp/sklmInstall.properties", "SRC_DB_SCHEMA=" + OLD + "\n");
		// An empty folder that both tests give as the older install's home.
		Files.createDirectories(dir.resolve("old"));
	}

	/** The server's tables get back the rows they had, whatever the migrations left. */
	@AfterAll
	static void dropOlderDatabase() throws Exception {
		// All rows are deleted before any are put back, so restored rows never clash with rows the
		// migrations left.
		for (String t : tables) {
			sql("DELETE FROM public." + t);
		}
		for (String t : tables) {
			sql("INSERT INTO public." + t + " SELECT * FROM " + SAVED + "." + t);
		}
		// CASCADE drops each schema together with its copied tables.
		sql("DROP SCHEMA " + OLD + " CASCADE");
		sql("DROP SCHEMA " + SAVED + " CASCADE");
		db.close();
	}

	@Test
	void runnerMigratesThe40DatabaseIntoTheServers() throws Exception {
		// Starts the status file at CONFIG_MIGRATED=false; the last assertion checks that the
		// runner has added KMT_DEVICE to it.
		write("install/migration/migratestatus.properties", "CONFIG_MIGRATED=false\n");
		String admin = RunningServer.loginAdmin();
		assertEquals(0, run(MigrationRunner.class.getName(), "wasadmin", "waspwd", sklm.getProperty("TKLM_DB_PASSWORD"), "changeit", "4.0.0.3",
				dir.resolve("migration.log").toString(), dir.resolve("old").toString(), new File("target/test-sklm").getAbsolutePath(),
				dir.resolve("install").toString(), dir.resolve("home").toString(), dir.resolve("home").toString()));

		// The migration log is the failure message, so a missing device shows why.
		assertTrue(RunningServer.call("GET", "v1/devices?type=DS8000", admin, null).body.contains(SERIAL), read("migration.log"));
		// the client comes after its device type, and its objects after it (the foreign keys)
		assertEquals("1 1", query("SELECT COUNT(*), COUNT(t.LAST_UPDATE_TIMESTAMP) FROM KMT_CLIENT c JOIN KMT_DEVICE_TYPE t ON t.UUID = c.DEV_TYPE_UUID"
				+ " JOIN KMT_OBJECT_CLIENT_RN o ON o.CLIENT_UUID = c.UUID WHERE c.UUID = 'CLIENT-" + TAG + "'"));
		// The migration empties the server's tables first, so equal counts mean the device types
		// are now exactly OLD's.
		assertEquals(query("SELECT COUNT(*) FROM " + OLD + ".KMT_DEVICE_TYPE"), query("SELECT COUNT(*) FROM KMT_DEVICE_TYPE"));
		assertTrue(read("install/migration/migratestatus.properties").contains("KMT_DEVICE;"));
	}

	@Test
	void installerActionMigratesThe40DatabaseThroughTheInstallerHost() throws Exception {
		// Removes the device the other test may have migrated, so the count of 1 below shows that
		// this run inserted it again.
		sql("DELETE FROM KMT_DEVICE WHERE UUID = 'DEVICE-" + TAG + "'");
		Files.createDirectories(dir.resolve("install/migration/bin"));
		// The response file gives the installer host the install folder, the older version and
		// home, the credentials, and the test install as user.WAS_HOME.
		write("profile.properties", "installLocation=" + dir.resolve("install") + "\nuser.TKLM_VERSION=4.0.0.3\nuser.TKLM_TIP_HOME="
				+ dir.resolve("old") + "\nuser.WAS_ADMIN_ID=wasadmin\nuser.WAS_ADMIN_PASSWORD=waspwd\nuser.SKLM_ADMIN_USER=SKLMAdmin\n"
				+ "user.SKLM_ADMIN_PASSWORD=sklmadmin\nuser.TKLM_DB_PWD=" + sklm.getProperty("TKLM_DB_PASSWORD") + "\nuser.WAS_HOME="
				+ new File("target/test-sklm").getAbsolutePath() + "\n");
		// InvokeHost runs MigrationHelper from profile.properties with product ID SKLM, a log path
		// and folders; exit code 0 is required.
		assertEquals(0, run("com.ibm.cic.agent.core.api.InvokeHost", dir.resolve("profile.properties").toString(), MigrationHelper.class.getName(),
				"SKLM", dir.resolve("helper.log").toString(), dir.resolve("im").toString(), dir.resolve("home").toString()));

		assertEquals("1", query("SELECT COUNT(*) FROM KMT_DEVICE WHERE SERIALNO = '" + SERIAL + "'"), read("helper.log"));
		// The helper must record the older version in migration.properties under the install
		// folder.
		assertTrue(read("install/migration/migration.properties").contains("TKLM_VERSION=4.0.0.3"));
		assertTrue(read("install/migration/migratestatus.properties").contains("KMT_DEVICE;"));
	}

	/** Runs a program as its own process, with the details folders under HOME and its temp folder. */
	private static int run(String main, String... args) throws Exception {
		// The child uses this JVM's java binary and class path, and its temp folder is dir/tmp,
		// where sklmInstall.properties was written.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.io.tmpdir=" + dir.resolve("tmp"), "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		// Output goes to out.txt rather than a pipe, so a child with a lot of output cannot block
		// on a full pipe buffer.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
		pb.environment().put("HOME", dir.resolve("home").toString());
		Process p = pb.start();
		// waitFor returns false after 120 seconds, which fails the test; exitValue is read only
		// after the process ends, since it throws otherwise.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}

	private static void sql(String sql) throws Exception {
		try (Statement st = db.createStatement()) {
			st.execute(sql);
		}
	}

	private static String query(String sql) throws Exception {
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Reads only the first row, and callers pass aggregate queries that return one; an
			// empty result makes getString throw SQLException.
			rs.next();
			// Columns are joined with single spaces, so COUNT(*) and COUNT(column) of 1 and 1 read
			// "1 1".
			StringBuilder row = new StringBuilder(rs.getString(1));
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append(' ').append(rs.getString(i));
			}
			return row.toString();
		}
	}

	private static void write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		// Parent folders are created first, so paths such as home/sklm40properties/db2unix.srcit
		// work in a fresh temporary folder.
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String name) throws Exception {
		// Decoded as UTF-8, matching the encoding write uses.
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}
}
