/*
 * Builds by hand the same minimal install tree that V2VToolRun makes, then runs DBBackupV2V as a
 * separate JVM. It sets WAS_HOME, but not HOME or the security properties file, and reads the
 * merged output. The program reads backup.properties from its working folder. The checks show that
 * it makes its work folder in BACKUP_DIR before the version check stops it.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database backup program makes its work folder in BACKUP_DIR and stops, since no migration
 * handler takes the version of this install.
 */
class DBBackupV2VTest {

	@Test
	void makesItsWorkFolderAndRefusesTheCurrentVersion(@TempDir Path dir) throws Exception {
		Path was = Files.createDirectories(dir.resolve("was/properties"));
		Files.createDirectories(dir.resolve("root/config"));
		Files.write(was.resolve("sklm.properties"),
				("TKLM_INSTALL_ROOT=" + dir.resolve("root").toString().replace('\\', '/')).getBytes());
		Files.write(dir.resolve("root/config/SKLMConfig.properties"), "a=1\nb=2\nc=3\nd=4\ne=5\n".getBytes());
		Path out = Files.createDirectories(dir.resolve("out"));
		// BACKUP_DIR uses forward slashes, so Properties parsing does not treat Windows separators
		// as escapes.
		Files.write(dir.resolve("backup.properties"), ("BACKUP_DIR=" + out.toString().replace('\\', '/')).getBytes());

		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(DBBackupV2V.class.getName());
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		// was is dir/was/properties, so its parent, dir/was, is the home that holds
		// properties/sklm.properties.
		pb.environment().put("WAS_HOME", was.getParent().toString());
		Process p = pb.start();
		// The output is read fully before waitFor, so the child never blocks on a full pipe.
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));

		// This program exits with 1 on the refusal, where the handler tools run through V2VToolRun
		// exit with 255.
		assertEquals(1, p.exitValue(), text);
		assertTrue(text.contains("Migration not handled for the KLM Version="), text);
		File[] made = out.toFile().listFiles();
		// Exactly one entry is expected: the work folder, which exists even though nothing is
		// backed up.
		assertEquals(1, made.length);
		assertTrue(made[0].getName().endsWith("_backupFile"));
	}
}
