/*
 * The first two tests run RestoreHandlerV2V as a separate process in a V2VToolRun install tree and
 * check what it logs and writes before it stops. The third test needs the running server. It
 * builds an encrypted backup jar with writeBackup, restores that jar into the database named by
 * the test server's sklm.properties, and checks the result through RunningServer's REST calls and
 * the install's config file. The tool takes its database details from a db2unix.srcit file under
 * HOME, which V2VToolRun points at dir/home.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.server.api.rest.RunningServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The restore tool reads the database details of the install, adds them to its configuration and
 * stops when it cannot reach the database; given an older version's backup, it restores it into
 * the server's database.
 */
@Tag("server")
class RestoreHandlerV2VTest {

	@Test
	void takesTheDatabaseDetailsAndStopsWithoutADatabase(@TempDir Path dir) throws Exception {
		V2VToolRun tool = new V2VToolRun(dir);
		// The restore file only has to exist for this run, so an empty file gets past the
		// existence check that the next test trips.
		tool.write("backup.jar", "");
		// Backslashes become forward slashes because Properties.load treats a backslash as an
		// escape and would drop the separators of a Windows path.
		tool.write("restore.properties", "BACKUP_PASSWORD=bp\nDB_PASSWORD=db\nRESTORE_FILE="
				+ dir.resolve("backup.jar").toString().replace('\\', '/') + "\n");
		// The values exported here come back, as the checks below show, as DB_NAME, DB_SCHEMA and
		// DB_PORT in the file the tool writes.
		tool.write("home/sklm41properties/db2unix.srcit",
				"export DB2DBNAME=SKLMDB41\nexport DB2ADMIN=sklmdb41\nexport DB2PORTSTART=50050\n");

		assertEquals(255, tool.run(RestoreHandlerV2V.class), tool.out.toString());

		// No database listens on port 50050 here, so the connection fails after the details have
		// already been written out.
		assertTrue(tool.read("restore.log").contains("Please check your database credentials"));
		Properties added = new Properties();
		added.load(new StringReader(tool.read("additonal_restore.properties")));
		assertEquals("SKLMDB41", added.getProperty("DB_NAME"));
		assertEquals("sklmdb41", added.getProperty("DB_SCHEMA"));
		assertEquals("50050", added.getProperty("DB_PORT"));
	}

	@Test
	void stopsWhenTheRestoreFileIsMissing(@TempDir Path dir) throws Exception {
		V2VToolRun tool = new V2VToolRun(dir);
		// nothere.jar is never created, so the tool stops at the existence check before it does
		// any database work.
		tool.write("restore.properties", "BACKUP_PASSWORD=bp\nDB_PASSWORD=db\nRESTORE_FILE=nothere.jar\n");
		assertEquals(255, tool.run(RestoreHandlerV2V.class));
		assertTrue(tool.read("restore.log").contains("Restore File doesn't exsist"));
	}

	/**
	 * A backup of version 2.1 (a drive and the key manager's configuration, under a backup
	 * password) restored into the server's database: the running server lists the drive and the
	 * device types of the master data, and the configuration takes the key manager's setting.
	 */
	@Test
	void restoresAnOlderVersionsBackupIntoTheServersDatabase(@TempDir Path dir) throws Exception {
		// Logs in before the restore. The returned id authorises both REST calls at the end.
		String authId = RunningServer.loginAdmin();
		Properties db = new Properties();
		// Reads the test server's own database settings, so the restored rows land in the database
		// that the running server reads.
		try (InputStream in = new FileInputStream("target/test-sklm/properties/sklm.properties")) {
			db.load(in);
		}
		V2VToolRun tool = new V2VToolRun(dir);
		// Replaces the five placeholder entries that V2VToolRun writes with the full server
		// configuration, which the restore then extends with the backup's key manager setting.
		Files.copy(Paths.get("003_ibm/src/main/install/config/SKLMConfig.properties"), dir.resolve("root/config/SKLMConfig.properties"),
				StandardCopyOption.REPLACE_EXISTING);
		Files.createDirectories(dir.resolve("root/data"));
		tool.write("home/sklm41properties/db2unix.srcit", "export DB2DBNAME=" + db.getProperty("TKLM_DB_NAME") + "\nexport DB2ADMIN="
				+ db.getProperty("TKLM_DB_ADMIN") + "\nexport DB2PORTSTART=" + db.getProperty("TKLM_DB_PORT") + "\n");
		Path jar = dir.resolve("ekm_v2.1_migration_backup.jar");
		// The serial varies from run to run, so repeated runs against the same database insert
		// separate drives, and the device check finds this run's drive. For example, a nanoTime of
		// 12345678901234 gives EKM678901234.
		String serial = "EKM" + System.nanoTime() % 1_000_000_000L;
		writeBackup(dir, jar, serial);
		// BACKUP_PASSWORD must equal the old-pw that writeBackup encrypts with. The database
		// password comes from the same server properties as the details in db2unix.srcit.
		tool.write("restore.properties", "BACKUP_PASSWORD=old-pw\nDB_PASSWORD=" + db.getProperty("TKLM_DB_PASSWORD")
				+ "\nDB_TYPE=postgres\nDB_SCHEMA=public\nRESTORE_USER_ROLES=n\nRESTORE_FILE=" + jar.toString().replace('\\', '/') + "\n");

		// On failure, the message shows the restore log rather than the console output.
		assertEquals(0, tool.run(RestoreHandlerV2V.class), tool.read("restore.log"));

		RunningServer.Answer devices = RunningServer.call("GET", "v1/devices?type=DS8000", authId, null);
		assertTrue(devices.body.contains(serial), devices.toString());
		assertTrue(RunningServer.call("GET", "v1/deviceTypes?deviceFamily=LTO", authId, null).body.contains("\"LTO\""));
		// The setting comes from the backup's CONFIG item, KeyManagerConfig.properties, and now
		// appears in the install's SKLMConfig.properties.
		assertTrue(tool.read("root/config/SKLMConfig.properties").contains("config.keystore.ssl.certalias=ekmcert"));
	}

	/** Writes a backup as the tool of version 2.1 does: its manifest, config file and table archive. */
	private static void writeBackup(Path dir, Path jar, String serial) throws Exception {
		// Plain files are made in dir/old. The encrypted jar goes to the path set as the backup's
		// info path, with dir/encrypted passed as a work folder.
		Path work = Files.createDirectories(dir.resolve("old"));
		SKLMDB tables = new SKLMDB();
		SKLMDB.KMTDEVICE.Row drive = new SKLMDB.KMTDEVICE.Row();
		drive.setUUID("DEVICE-" + serial);
		drive.setSERIALNO(serial);
		// The device type is stored as a short in the row.
		drive.setDEVICETYPE((short) 3);
		drive.setDESCRIPTION("from the old server");
		tables.setKMTDEVICE(new SKLMDB.KMTDEVICE());
		tables.getKMTDEVICE().getRow().add(drive);
		// Serialises the one-row table to XML, and writeDBArchive packs that XML into an archive.
		// The returned path becomes the path of the META_DATA item below.
		JAXBHelper.createBackupFile(work.resolve("KMT_DEVICE0.xml").toString(), tables);
		String archive = JarFileUtils.writeDBArchive(Collections.singletonList(work.resolve("KMT_DEVICE0.xml").toString()), work.toFile());
		Path config = Files.write(work.resolve("KeyManagerConfig.properties"), "config.keystore.ssl.certalias=ekmcert\n".getBytes());

		Backup backup = new Backup();
		backup.setInfo(new InfoType());
		backup.setKLMInfo(new KLMType());
		backup.setSourceOS(new SourceOSType());
		backup.getInfo().setPath(jar.toString());
		// The algorithm is given twice, here and as the PBE_ALGORITHM manifest attribute, and both
		// name the same PBKDF2 variant.
		backup.getInfo().setAlgorithm("PBKDF2WithHmacSHA1");
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Names and values alternate, and the loop reads them two at a time, so the array must
		// keep an even length or attributes[i + 1] runs past its end.
		String[] attributes = { "DESCRIPTION", "old", "FILE-PATH", jar.toString(), "PRODUCT-VERSION", "2.1.0.0", "SOURCE-OS-DESCRIPTION",
				"Linux", "SOURCE-OS-TYPE", "LINUX", "BACKUP_TIMESTAMP", "2012-01-01T00:00:00Z", "BACKUP-VERSION", "1", "PRODUCT-HOME",
				"/opt/ekm", "CREATED-BY", "Unknown", "PBE_ALGORITHM", "PBKDF2WithHmacSHA1" };
		for (int i = 0; i < attributes.length; i += 2) {
			main.put(new Attributes.Name(attributes[i]), attributes[i + 1]);
		}
		// Each row holds the entry name, the file path, the item type and the backup type, in the
		// order the loop indexes them.
		String[][] items = { { "CONFIG-1_KeyManagerConfig.properties", config.toString(), "CONFIG", "FILE" },
				{ "META_DATA_tklmDbArchive.jar", archive, "META_DATA", "DATABASE" } };
		for (String[] item : items) {
			FileType file = new FileType();
			file.setName(item[0]);
			file.setPath(item[1]);
			file.setType(item[2]);
			file.setBackupType(item[3]);
			backup.getFiles().add(file);
			Attributes entry = new Attributes();
			// FILE-SIZE is read from the file as it now sits on disk, so it matches the bytes that
			// go into the jar.
			entry.put(new Attributes.Name("FILE-SIZE"), String.valueOf(Files.size(Paths.get(item[1]))));
			entry.put(new Attributes.Name("FILE-DATE"), "2012.01.01 00:00:00+0000");
			entry.put(new Attributes.Name("ORIGINAL-FILE-PATH"), item[1]);
			entry.put(new Attributes.Name("BACKUP-TYPE"), item[3]);
			entry.put(new Attributes.Name("ITEM-TYPE"), item[2]);
			manifest.getEntries().put(item[0], entry);
		}
		// Encrypts the jar with old-pw, the password that the restore run is given as
		// BACKUP_PASSWORD.
		JarFileUtils.write(backup, manifest, "old-pw".toCharArray(), null, Files.createDirectories(dir.resolve("encrypted")).toFile());
	}
}
