/*
 * Works against a running server. The test makes a device group and a device over REST, runs
 * DBBackup as a separate program and checks that the device row is in its archive. It then wraps
 * the archive and a fresh key store into a backup file and deletes the device and group. A restore
 * with a wrong password must report an error and bring nothing back; a restore with the right
 * password must restore the row and make the REST API see it again. The finally block removes what
 * the test created, whatever the outcome.
 */
package com.ibm.sklm.server.migrate.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sklm.server.migrate.db.backup.DBBackup;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.tklm.server.api.rest.RunningServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database backup (DBBackup) and the restore (RestoreHandler), each run as its own program on
 * the running server's database, with a device group and a device made through the server. The
 * instance row is written by SQL, as in DevicesTest. BackupHandler stops on the keystore password
 * (the obfuscation layer), so the backup file is put together here as it writes one: the database
 * archive of DBBackup and the backup key store, through JarFileUtils.
 */
@Tag("server")
class BackupRestoreTest {

	/**
	 * A random base-36 tag that makes the group name, serial and password unique to one run, so
	 * rows left by an earlier run cannot clash.
	 */
	private static final String TAG = Long.toString(Math.abs(new Random().nextLong()) % 1_000_000_000L, 36).toUpperCase();
	private static final String PASSWORD = "Br" + TAG + "@2026x";

	@Test
	void databaseBackupIsRestoredAndAWrongPasswordRefused(@TempDir Path dir) throws Exception {
		String authId = RunningServer.loginAdmin();
		Connection db = RunningServer.database();
		// The returned flag is handed to removeInstanceRow in the finally block.
		boolean added = RunningServer.addInstanceRow(db);
		// Padded with zeros, then cut to 12 characters: for the tag "ABC123" that gives
		// "BRABC1230000".
		String group = "BR_" + TAG, serial = ("BR" + TAG + "0000000000").substring(0, 12);
		try {
			assertEquals(200, RunningServer.call("POST", "v1/deviceGroups", authId, "{\"name\":\"" + group + "\",\"deviceFamily\":\"LTO\"}").status);
			assertEquals(200, RunningServer.call("POST", "v1/devices", authId, "{\"serialNumber\":\"" + serial + "\",\"type\":\"" + group + "\"}").status);
			// The device's UUID as stored in the database. The archive, the REST calls and the
			// restore checks all use it.
			String uuid = query(db, serial);

			Properties p = new Properties();
			try (InputStream in = new FileInputStream("target/test-sklm/properties/sklm.properties")) {
				p.load(in);
			}
			// The settings DBBackup reads from backup.properties: the connection of the test
			// install's database, and the temp folder as backup target.
			String settings = "DB_IP=" + p.getProperty("Hostname") + "\nDB_PORT=" + p.getProperty("TKLM_DB_PORT") + "\nDB_NAME="
					+ p.getProperty("TKLM_DB_NAME") + "\nDB_USER=" + p.getProperty("TKLM_DB_ADMIN") + "\nDB_PASSWORD="
					+ p.getProperty("TKLM_DB_PASSWORD") + "\nDB_SCHEMA=public\nBACKUP_DIR=" + dir + "\n";
			String out = run(dir, DBBackup.class, settings).trim();
			File archive = new File(out.substring(out.lastIndexOf('\n') + 1)); // the program prints the archive's path last
			try (JarFile jar = new JarFile(archive)) {
				// The device's UUID in the device table's XML entry proves the new row went into
				// the archive.
				assertTrue(new String(jar.getInputStream(jar.getEntry("KMT_DEVICE0.xml")).readAllBytes(), StandardCharsets.UTF_8).contains(uuid));
			}
			File backup = writeBackup(dir, archive);

			// Both are deleted, so that only a restore can bring them back.
			assertEquals(200, RunningServer.call("DELETE", "v1/devices/" + uuid, authId, null).status);
			assertEquals(200, RunningServer.call("DELETE", "v1/deviceGroups/" + group, authId, null).status);
			// BACKUP_PASSWORD is written with no value here; each run below appends its own
			// password.
			settings += "RESTORE_FILE=" + backup + "\nBACKUP_PASSWORD=";
			// One extra character makes the password wrong. The error code must appear in the
			// output, and the row must still be absent, showing nothing was restored.
			assertTrue(run(dir, RestoreHandler.class, settings + PASSWORD + "x").contains("CTGKM0913E"));
			assertNull(query(db, serial));

			// The output is not checked; success is judged by the database row and the REST
			// answers below.
			run(dir, RestoreHandler.class, settings + PASSWORD);
			assertEquals(uuid, query(db, serial));
			assertTrue(RunningServer.call("GET", "v1/devices?uuid=" + uuid, authId, null).body.contains(serial));
			assertEquals(200, RunningServer.call("GET", "v1/deviceGroups?name=" + group, authId, null).status);
		} finally {
			// Cleanup ignores every result, so a failed delete does not hide the test's own
			// failure.
			RunningServer.call("DELETE", "v1/devices/" + query(db, serial), authId, null);
			RunningServer.call("DELETE", "v1/deviceGroups/" + group, authId, null);
			RunningServer.removeInstanceRow(db, added);
			db.close();
		}
	}

	/** A backup file with the database archive, encrypted with a key kept in the backup key store. */
	private static File writeBackup(Path dir, File archive) throws Exception {
		// One password guards the key store, the key entry and the written backup.
		char[] password = PASSWORD.toCharArray();
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(256);
		SecretKey key = generator.generateKey();
		KeyStore store = KeyStore.getInstance("JCEKS");
		// Loading from null creates an empty key store.
		store.load(null, password);
		// A secret key entry needs no certificate chain, so null is passed.
		store.setKeyEntry(BackupHandler.BACKUP_KEY_ALIAS, key, password, null);
		File storeFile = dir.resolve(BackupHandler.BACKUP_KEY_STORE_FILE_EXTENSION).toFile();
		try (OutputStream o = new FileOutputStream(storeFile)) {
			store.store(o, password);
		}
		File file = dir.resolve("sklm_v4.1.0.1_backup.jar").toFile();
		Backup backup = new Backup();
		backup.setInfo(new InfoType());
		backup.setKLMInfo(new KLMType());
		backup.setSourceOS(new SourceOSType());
		backup.getInfo().setPath(file.toString());
		backup.getInfo().setAlgorithm("AES");
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Name and value pairs laid out flat; the loop steps two at a time.
		String[] values = { "DESCRIPTION", "test", "FILE-PATH", file.toString(), "PRODUCT-VERSION", "4.1.0.1 202103261338",
				"SOURCE-OS-DESCRIPTION", "Linux", "SOURCE-OS-TYPE", "Linux", "BACKUP_TIMESTAMP", "2026-01-01T00:00:00.000Z",
				"BACKUP-VERSION", "2.0", "PRODUCT-HOME", dir.toString(), "CREATED-BY", "System", "ALGORITHM", "AES",
				"BACKUP-PROCESS-TYPE", "PBE" };
		for (int i = 0; i < values.length; i += 2) {
			main.putValue(values[i], values[i + 1]);
		}
		// Each row gives the entry name, the source path, the backup type and the item type. The
		// same four values fill both the Backup file list and the manifest section of that entry.
		String[][] items = { { "META_DATA_" + archive.getName(), archive.toString(), "DATABASE", "META_DATA" },
				{ "KEYSTORE!INTERNAL-" + storeFile.getName(), storeFile.toString(), "FILE", "KEYSTORE" } };
		for (String[] item : items) {
			FileType f = new FileType();
			f.setName(item[0]);
			f.setPath(item[1]);
			f.setBackupType(item[2]);
			f.setType(item[3]);
			backup.getFiles().add(f);
			Attributes a = new Attributes();
			a.putValue("ORIGINAL-FILE-PATH", item[1]);
			a.putValue("BACKUP-TYPE", item[2]);
			a.putValue("ITEM-TYPE", item[3]);
			// The size is taken from the file on disk, so it matches what is packed.
			a.putValue("FILE-SIZE", String.valueOf(new File(item[1]).length()));
			a.putValue("FILE-DATE", "2026.01.01 00:00:00+0000");
			manifest.getEntries().put(item[0], a);
		}
		// The tmp folder serves as scratch space for the write. The resulting file is the one
		// named in the backup info's path.
		JarFileUtils.write(backup, manifest, password, key, Files.createDirectories(dir.resolve("tmp")).toFile());
		return file;
	}

	/** Runs a program as its user would: in a folder holding backup.properties, on the server's install. */
	private static String run(Path dir, Class<?> main, String settings) throws Exception {
		// Rewritten on every call, because each program reads it from its working folder, which is
		// set to dir below.
		Files.write(dir.resolve("backup.properties"), settings.getBytes(StandardCharsets.UTF_8));
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.security.properties=" + new File("target/test-sklm/config/java.security").getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), main.getName()).directory(dir.toFile()).redirectErrorStream(true);
		// Points the program at the test install in target/test-sklm.
		pb.environment().put("WAS_HOME", new File("target/test-sklm").getAbsolutePath());
		Process process = pb.start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// All output has already been read, so this waits for the exit. A timeout or failure shows
		// the output as the message.
		assertTrue(process.waitFor(120, TimeUnit.SECONDS), out);
		return out;
	}

	private static String query(Connection db, String serial) throws Exception {
		try (PreparedStatement st = db.prepareStatement("SELECT UUID FROM KMT_DEVICE WHERE SERIALNO = ?")) {
			st.setString(1, serial);
			try (ResultSet rs = st.executeQuery()) {
				// Null when no device has this serial, which is how the tests see that the row is
				// gone.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
