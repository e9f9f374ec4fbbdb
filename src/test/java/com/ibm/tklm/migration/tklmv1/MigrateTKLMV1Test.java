/*
 * Tests MigrateTKLMV1 in two ways. Some tests call its steps in process, with the static roots
 * redirected by useRoot. Others run it as a child JVM through run, which sets WAS_HOME, CLASSPATH
 * and WAS_ADMIN_PORT and returns the exit code. Scripts written under dir/bin save their arguments
 * to files, so the tests can check that values with spaces or shell characters arrive whole. The
 * full migration test copies the install, fills a new PostgreSQL database with the schema and
 * version 1 rows, and starts the new server with startServer. It checks the results through
 * console and SQL, and it stops the server and drops the database in finally.
 */
package com.ibm.tklm.migration.tklmv1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The version 1 migration program, run as its own process: it checks both TIP homes, turns on
 * its debug entry in the configuration and refuses a JDBC password with shell characters before
 * any step runs; given a version 1 install and database, it runs to its end. Its removal step
 * hands the old TIP password to its script as given, and its post-migration step the database
 * arguments.
 */
class MigrateTKLMV1Test {

	/**
	 * The migration, the server and the console all get this port, so they reach the same admin
	 * endpoint.
	 */
	private static final String ADMIN_PORT = "9549";

	/**
	 * Starts MigrateTKLMV1 in a new JVM on this test's class path, working in dir. It appends the
	 * merged output to out and returns the exit code.
	 */
	private static int run(Path dir, String wasHome, StringBuilder out, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// The install's java.security is passed only when it exists under wasHome.
		if (wasHome != null && new File(wasHome, "config/java.security").exists()) {
			cmd.add("-Djava.security.properties=" + wasHome + "/config/java.security");
		}
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(MigrateTKLMV1.class.getName());
		for (String a : args) {
			cmd.add(a);
		}
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		// The inherited WAS_HOME is removed, so the child gets WAS_HOME only when wasHome is
		// given.
		pb.environment().remove("WAS_HOME");
		pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
		pb.environment().put("WAS_ADMIN_PORT", ADMIN_PORT);
		if (wasHome != null) {
			pb.environment().put("WAS_HOME", wasHome);
		}
		Process p = pb.start();
		// The output is read to its end before waiting, so a full pipe cannot hold the child back.
		out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// waitFor returns false after 60 s, and exitValue would then throw, so the assertion comes
		// first.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	void runsAScriptThatWritesMuchToItsErrorStream(@TempDir Path dir) throws Exception {
		// Writes 5000 lines of 41 bytes each, about 205,000 bytes, to stderr, more than a pipe
		// buffer usually holds, and then prints Return=0. executeCmdUnix has to return true within
		// the time limit.
		String script = "i=0; while [ $i -lt 5000 ]; do echo 'a line of the script on its error stream' >&2; i=$((i+1)); done; echo Return=0";
		// assertTimeoutPreemptively runs the call on another thread and aborts it after 60 s.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(60), () -> MigrateUtil.executeCmdUnix(script, dir.toString(), null, false)));
	}

	@Test
	void passesTheOldTipPasswordWholeToTheRemovalScript(@TempDir Path dir) throws Exception {
		write(dir + "/migration/migratestatus.properties", "");
		// The script saves only its fourth argument, with no trailing newline, so the file must
		// equal the password exactly.
		write(dir + "/bin/removewar.sh", "printf %s \"$4\" > " + dir + "/password\necho Return=0\n");
		assertTrue(dir.resolve("bin/removewar.sh").toFile().setExecutable(true));
		// Points the step at this directory and its status file before the step runs.
		useRoot(dir);
		// "$$" would expand to a process id if the value went through a shell unquoted.
		MigrationProps v1 = new MigrationProps(dir + "/v1", "db", "pa$$word", null);
		v1.setTipAdmin("tipadmin");

		new UndeployTKLMV1(v1, new MigrationProps(dir + "/v2", "db", "new", "admin")).undeployTKLMWar();

		assertEquals("pa$$word", new String(Files.readAllBytes(dir.resolve("password"))));
	}

	@Test
	void passesTheDatabaseArgumentsWholeToThePostMigrationScript(@TempDir Path dir) throws Exception {
		write(dir + "/migration/migratestatus.properties", "");
		// Prints each argument on its own line; the home path with a space shows as one line only
		// if it was passed as one argument.
		write(dir + "/bin/dbtklmpostmigration.sh", "printf '%s\\n' \"$@\" > " + dir + "/args\necho Return=0\n");
		assertTrue(dir.resolve("bin/dbtklmpostmigration.sh").toFile().setExecutable(true));
		useRoot(dir);
		MigrationProps v2 = new MigrationProps(dir + "/v2", "db2-pw", "new", "admin");
		v2.setDbInstOwner("db2inst1");
		v2.setDbName("sklmdb");
		v2.setDbInstOwnerHome("/home/db2 inst1");
		v2.setTklmHome(dir.toString());
		// The migrate log is opened before the step runs, so the step can write to it.
		MigrateUtil.openMigrateLog(v2);

		new PostMigrationTasks(null, v2).migrate();

		// Expected order: log file name, instance owner, database name, owner again, password,
		// owner home.
		assertEquals(Arrays.asList("migrate_dbposmigrationsql.log", "db2inst1", "sklmdb", "db2inst1", "db2-pw", "/home/db2 inst1"),
				Files.readAllLines(dir.resolve("args")));
	}

	@Test
	void refusesAJdbcPasswordWithShellCharacters(@TempDir Path dir) throws Exception {
		Path was = Files.createDirectories(dir.resolve("was/properties"));
		Path root = Files.createDirectories(dir.resolve("root/config"));
		Files.write(was.resolve("sklm.properties"), ("TKLM_INSTALL_ROOT=" + dir.resolve("root").toString().replace('\\', '/')).getBytes());
		Path config = root.resolve("SKLMConfig.properties");
		// Five plain entries; the run is expected to add debug=migrate here before it refuses the
		// password.
		Files.write(config, "a=1\nb=2\nc=3\nd=4\ne=5\n".getBytes());
		// Empty tip.properties files let both TIP homes pass their existence check.
		for (String home : new String[] { "v1", "v2" }) {
			Files.createFile(Files.createDirectories(dir.resolve(home + "/properties")).resolve("tip.properties"));
		}

		StringBuilder out = new StringBuilder();
		// The third argument, the JDBC password, holds a semicolon.
		int rc = run(dir, dir.resolve("was").toString(), out, dir.resolve("v1").toString(),
				dir.resolve("v2").toString(), "pw;rm", "old", "new", "admin");
		assertEquals(1, rc, out.toString());
		assertTrue(out.toString().contains("CTGKS0134E"), out.toString());
		assertTrue(new String(Files.readAllBytes(config)).contains("debug=migrate"));
		// No product files appear in v2, so no migration step ran before the refusal.
		assertTrue(Files.notExists(dir.resolve("v2/products")));
	}

	@Test
	void stopsWhenTheOldTipHomeIsMissing(@TempDir Path dir) throws Exception {
		StringBuilder out = new StringBuilder();
		// The old TIP home dir/none does not exist; dir serves as both WAS_HOME and the new TIP
		// home.
		int rc = run(dir, dir.toString(), out, dir.resolve("none").toString(), dir.toString());
		assertEquals(1, rc);
		assertTrue(out.toString().contains("CTGKS0124E"), out.toString());
	}

	/**
	 * A version 1 TIP home and database (the tables of the server, schema version 1, the keystore row,
	 * a pending device, a key of version 1's type, a key group with that key and one without keys,
	 * each with its rollover task) migrated into a copy of the install: the product scripts sign in
	 * through the users files, work on the database through psql and the stand-in db2, and add the
	 * tasks on the new server, which serves that database. Needs root (/tklmtemp, createdb as
	 * postgres) and PostgreSQL.
	 */
	@Test
	@Tag("server")
	void migratesAVersion1InstallToItsEnd(@TempDir Path dir) throws Exception {
		// A writable / is taken to mean root; without it the test is skipped.
		Assumptions.assumeTrue(Files.isWritable(Paths.get("/")), "needs root");
		Properties db = new Properties();
		// The database host, port, admin user and password come from the source tree's install
		// properties, by a path relative to the working directory.
		try (InputStream in = new FileInputStream("003_ibm/src/main/install/properties/sklm.properties")) {
			db.load(in);
		}
		String name = "sklmv1test", v2 = dir.resolve("sklm").toString(), v1 = dir.resolve("v1").toString();
		// A single shell line copies the install and the bin scripts into v2, points its
		// properties at v2 and the test database, makes the web keystore, and recreates the
		// database owned by the admin user. The && chain stops at the first failure.
		int setup = new ProcessBuilder("sh", "-c", "cp -r 003_ibm/src/main/install " + v2 + " && cp -r stubs/bin " + v2 + " && sed -i 's|=target/sklm|=" + v2
				+ "|; s|^TKLM_DB_NAME=.*|TKLM_DB_NAME=" + name + "|' " + v2 + "/properties/sklm.properties " + v2 + "/config/SKLMConfig.properties && "
				+ System.getProperty("java.home") + "/bin/keytool -genkeypair -alias web -keyalg RSA -dname CN=localhost -storetype PKCS12 -keystore " + v2
				+ "/web.p12 -storepass changeit -keypass changeit && runuser -u postgres -- dropdb --if-exists " + name
				+ " && runuser -u postgres -- createdb -O " + db.getProperty("TKLM_DB_ADMIN") + " " + name).inheritIO().start().waitFor();
		assertEquals(0, setup);
		// Properties shared by both TIP homes; each home then adds its own user and roots.
		String tip = "TKLM_DB_ADMIN=" + db.getProperty("TKLM_DB_ADMIN") + "\nTKLM_DB_NAME=" + name + "\nTKLM_DB_PORT=" + db.getProperty("TKLM_DB_PORT")
				+ "\nHostname=" + db.getProperty("Hostname") + "\nDB2_INSTALL_DIRECTORY=/opt/db2\nTKLM_DB_HOME=" + dir + "\n";
		write(v2 + "/properties/tip.properties", tip + "WASUserID=SKLMAdmin\nTKLM_INSTALL_ROOT=" + v2 + "\nTKLM_HOME_DIR=" + v2 + "\n");
		// Appends a TKLMAdmin user with two groups to the new install's users file.
		Files.write(Paths.get(v2, "config/users.txt"), "TKLMAdmin:tklmadmin:klmSecurityOfficerGroup,klmGUICLIAccessGroup\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		write(v2 + "/migration/migratestatus.properties", "migrate.removefiles=NOTSTARTED\n");
		write(v2 + "/config/datastore.properties", "");
		String root = v1 + "/products/tklm";
		write(v1 + "/properties/tip.properties", tip + "WASUserID=tipadmin\nTKLM_INSTALL_ROOT=" + root + "\nTKLM_HOME_DIR=" + root + "\n");
		write(v1 + "/config/users.txt", "tipadmin:oldtip:\n");
		// The version 1 configuration has an empty encryption password entry.
		write(root + "/config/SKLMConfig.properties", "config.keystore.name=v1Store\nTransportListener.tcp.port=3801\ntklm.encryption.password=\n");
		write(root + "/config/datastore.properties", "");
		// One JCEKS store with a single AES entry is written under both file names. The keystore
		// row below points at v1Store.jceks.
		KeyStore ks = KeyStore.getInstance("JCEKS");
		ks.load(null, null);
		KeyGenerator aes = KeyGenerator.getInstance("AES");
		ks.setKeyEntry("aes1", aes.generateKey(), "pw".toCharArray(), null);
		for (String f : new String[] { "tklmKeystore.jceks", "v1Store.jceks" }) {
			Files.createDirectories(Paths.get(root, "keystore"));
			try (java.io.OutputStream out = Files.newOutputStream(Paths.get(root, "keystore", f))) {
				ks.store(out, "pw".toCharArray());
			}
		}
		// Names the test database in /tklmtemp; at the end the test checks that /tklmtemp is gone.
		write("/tklmtemp/db2unix.srcit", "export DB2DBNAME=" + name + "\n");
		Process server = null;
		String url = "jdbc:postgresql://" + db.getProperty("Hostname") + ":" + db.getProperty("TKLM_DB_PORT") + "/" + name;
		try (Connection c = DriverManager.getConnection(url, db.getProperty("TKLM_DB_ADMIN"), db.getProperty("TKLM_DB_PASSWORD"));
				Statement st = c.createStatement()) {
			String schema = new String(Files.readAllBytes(Paths.get("050_mbeans/src/main/config/sklm41properties/scripts/sklm_postgresql.sql")));
			// Comment lines are removed before the split on ";", so a semicolon in a comment
			// cannot split a statement. Blank pieces are skipped.
			for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
			// Schema major version 1 marks the database as version 1; after the migration the row
			// reads 2.
			st.execute("INSERT INTO KMT_METADATA (PROPERTY_NAME, PROPERTY_VALUE) VALUES ('SchemaMajorVersion', '1')");
			st.execute("INSERT INTO KMT_KEYSTR (UUID, KEYSTORELOCATION, KEYSTOREPWD, KEYSTORETYPE, KEYSTORENAME, VERSION) VALUES ('KS1', '" + root
					+ "/keystore/v1Store.jceks', 'pw', 'JCEKS', 'v1Store', 0)");
			st.execute("INSERT INTO KMT_DEVICE (UUID, DEVICETYPE, SERIALNO, VERSION, DEVICEPENDING) VALUES ('DEVICE-1', 1, '000001234567', 0, 1)");
			st.execute("INSERT INTO KMT_KEY (UUID, TYPE, ALGORITHM, STATE, PREVSTATE, VERSION) VALUES ('KEY-1', 'AESKey', 'AES', 1, 0, 0)");
			st.execute("INSERT INTO KMT_KEYSTR_RN (UUID, KEYSTOREID, ALIAS) VALUES ('KEY-1', 'KS1', 'aes1')");
			st.execute("INSERT INTO KMT_GROUP (UUID, GROUPTYPE, GROUPNAME, KEYCOUNT, VERSION) VALUES ('GROUP-1', 1, 'grp1', 1, 0), ('GROUP-2', 1, 'grp2', 0, 0)");
			st.execute("INSERT INTO KMT_GROUP_MEMBERS (GROUPID, MEMBERID, MEMBERTYPE, MEMSEQNO) VALUES ('GROUP-1', 'KEY-1', 1, 1)");
			st.execute("INSERT INTO KMT_CERT (UUID, STATE, PREVSTATE, VERSION, EXPIRATIONDATE) VALUES ('CERTIFICATE-1', 2, 0, 0, NOW() + INTERVAL '1 year')");
			st.execute("INSERT INTO KMT_CERTSTR_RN (UUID, KEYSTOREID, ALIAS) VALUES ('CERTIFICATE-1', 'KS1', 'cert1')");
			long next = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
			// Three rollover tasks due in 30 days, that is 2,592,000,000 ms from now: two for the
			// key groups and one for the certificate.
			st.execute("INSERT INTO KMT_SCH_TASK (TASKID, NAME, NEXTFIRETIME) VALUES (11, 'LTO_DEFAULT_SYSTEM_ROLLOVER|r1|GROUP-1', " + next
					+ "), (12, 'LTO_DEFAULT_SYSTEM_ROLLOVER|r2|GROUP-2', " + next + "), (13, 'JAG_SYSTEM_DEFAULT_ROLLOVER|r3|CERTIFICATE-1', " + next + ")");
			// This host's instance row, with only its identifying columns set.
			st.execute("INSERT INTO KMT_MM_INSTANCE (INSTANCE_ID, NAME, IP_HOSTNAME) VALUES ('1234567', '1234567', '"
					+ java.net.InetAddress.getLocalHost().getHostName() + "')");
			// The server is started before the migration, which adds its tasks through it.
			server = startServer(dir, v2);

			StringBuilder out = new StringBuilder();
			// "oldtip" is the password of tipadmin in v1's users.txt.
			int rc = run(dir, v2, out, v1, v2, db.getProperty("TKLM_DB_PASSWORD"), "oldtip", "sklmadmin", "tklmadmin");
			assertEquals(0, rc, out.toString());
			assertTrue(out.toString().contains("CTGKS0151I"), out.toString());
			assertTrue(out.toString().contains("CTGKS0186I") && out.toString().contains("grp2"), out.toString());
			String listed = console(v2, "tklmKeyGroupDefaultRolloverList", "-usage", "LTO");
			// grp1, the group holding a key, is listed as the LTO default with an effective date.
			// grp2 has no keys and appears only in the migration output.
			assertTrue(listed.matches("(?s).*System default for LTO += grp1\\s+Effective date += \\S+.*"), listed);
			listed = console(v2, "tklmCertDefaultRolloverList", "-usage", "3592", "-alias", "cert1");
			assertTrue(listed.contains("System default for 3592 = cert1"), listed);
			// Four values are joined into one string, so a single row checks them all. The
			// expected result is 2, then 0, then SYMMETRIC_KEY, then the keystore path moved under
			// v2.
			try (ResultSet rs = st.executeQuery("SELECT (SELECT PROPERTY_VALUE FROM KMT_METADATA WHERE PROPERTY_NAME = 'SchemaMajorVersion')"
					+ " || (SELECT DEVICEPENDING FROM KMT_DEVICE) || (SELECT TYPE FROM KMT_KEY) || (SELECT KEYSTORELOCATION FROM KMT_KEYSTR)")) {
				rs.next();
				assertEquals("20SYMMETRIC_KEY" + v2 + "/products/tklm/keystore/v1Store.jceks", rs.getString(1));
			}
		} finally {
			// The server is stopped and waited for before dropdb, since PostgreSQL will not drop a
			// database that still has connections.
			if (server != null) {
				server.destroy();
				server.waitFor();
			}
			new ProcessBuilder("runuser", "-u", "postgres", "--", "dropdb", "--if-exists", name).inheritIO().start().waitFor();
		}
		// The log line is checked after cleanup, so the database is dropped even if this check
		// fails.
		assertTrue(new String(Files.readAllBytes(Paths.get(v2, "migration/migrate.log"))).contains("tklmdbmigr: the database " + name + " answers"));
		// The migration removes the old config directory and /tklmtemp.
		assertTrue(Files.notExists(Paths.get(root, "config")) && Files.notExists(Paths.get("/tklmtemp")));
	}

	/** Runs a command on the new server with the command console; its output. */
	private static String console(String v2, String... command) throws Exception {
		// Runs a CommandConsole command as SKLMAdmin against ADMIN_PORT. A non-zero exit fails the
		// test, with the output as the message.
		List<String> args = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.ibm.websphere.management.cmdframework.CommandConsole", "-username", "SKLMAdmin", "-password", "sklmadmin"));
		args.addAll(Arrays.asList(command));
		ProcessBuilder list = new ProcessBuilder(args).redirectErrorStream(true);
		list.environment().put("WAS_HOME", v2);
		list.environment().put("WAS_ADMIN_PORT", ADMIN_PORT);
		Process p = list.start();
		String listed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), listed);
		return listed;
	}

	/** The new server, from the install v2, on the database of its sklm.properties; its log in server.log. */
	private static Process startServer(Path dir, String v2) throws Exception {
		// Starts ServerLauncher with the install's security, user registry and authorization files
		// and the web keystore; all output goes to server.log.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.security.properties=" + v2 + "/config/java.security",
				"-Duser.registry.file=" + v2 + "/config/users.txt", "-Dconfig.authorization.file=" + v2 + "/config/authorization.txt", "-cp",
				System.getProperty("java.class.path"), "com.ibm.ws.runtime.ServerLauncher", "003_ibm/src/main/webapp", v2 + "/web.p12", "changeit")
				.redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile());
		pb.environment().put("WAS_HOME", v2);
		// HOME is the source tree's config directory, given as an absolute path.
		pb.environment().put("HOME", Paths.get("050_mbeans/src/main/config").toAbsolutePath().toString());
		pb.environment().put("SKLM_HTTP_PORT", "9548");
		pb.environment().put("WAS_ADMIN_PORT", ADMIN_PORT);
		Process server = pb.start();
		// Tries port 9548 every 250 ms for up to 120 s and stops early if the process dies. The
		// first connection that opens counts as the server being up.
		for (long until = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < until && server.isAlive(); Thread.sleep(250)) {
			try (java.net.Socket s = new java.net.Socket("localhost", 9548)) {
				return server;
			} catch (java.io.IOException e) {
				// not up yet
			}
		}
		// On timeout or early exit the process is killed, and its log goes into the exception.
		server.destroy();
		throw new IllegalStateException("the server did not start: " + new String(Files.readAllBytes(dir.resolve("server.log"))));
	}

	/** Makes dir the install root of the migration steps, with its status file and scripts (dir/bin). */
	private static void useRoot(Path dir) throws Exception {
		// These static roots and the MigrateStatus singleton last across tests in the JVM.
		// Clearing theInstance makes the next use create a new one.
		MigrateUtil.TKLMV2_ROOT = dir.toString();
		MigrateUtil.SCRIPT_DIR = dir + "/bin/";
		Field status = MigrateStatus.class.getDeclaredField("theInstance");
		status.setAccessible(true);
		status.set(null, null);
	}

	/**
	 * Creates the parent directories, then writes the text as UTF-8, replacing any existing file.
	 */
	private static void write(String file, String text) throws Exception {
		Files.createDirectories(Paths.get(file).getParent());
		Files.write(Paths.get(file), text.getBytes(StandardCharsets.UTF_8));
	}
}
