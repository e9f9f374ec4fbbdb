/*
 * Runs SecretDataMigrationRunner in a child JVM with eleven arguments, with HOME pointing at an
 * empty directory. It then reads the install's migration status file. That file starts with
 * CONFIG_MIGRATED=true, so the test can see that the failed run writes SECRETDATA_MIGRATED=false
 * and keeps the existing entry.
 */
package com.ibm.sklm.im.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stand-alone secret data migration, run as its own program. */
class SecretDataMigrationRunnerTest {

	@TempDir
	Path dir;

	@Test
	void aFailedRunIsRecordedInTheStatusFile() throws Exception {
		Path status = dir.resolve("install/migration/migratestatus.properties");
		Files.createDirectories(status.getParent());
		Files.write(status, "CONFIG_MIGRATED=true\n".getBytes());
		Files.createDirectories(dir.resolve("home"));
		// no database details under HOME: the run fails
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SecretDataMigrationRunner.class.getName(), "wasadmin", "waspwd", "dbpwd", "changeit", "4.0.0.3", dir.resolve("migration.log").toString(),
				dir.resolve("old").toString(), dir.resolve("was").toString(), dir.resolve("install").toString(), "SKLMAdmin", "sklmadmin")
				.redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
		// HOME is an empty directory, so the runner finds no database details there.
		pb.environment().put("HOME", dir.resolve("home").toString());
		Process p = pb.start();
		// The wait is bounded to 60 s. Only the end of the process is checked, not its exit code.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));

		Properties props = new Properties();
		try (InputStream in = new FileInputStream(status.toFile())) {
			props.load(in);
		}
		// The migration log is the failure message, so a wrong or missing entry shows why the run
		// went wrong.
		assertEquals("false", props.getProperty("SECRETDATA_MIGRATED"), new String(Files.readAllBytes(dir.resolve("migration.log"))));
		assertEquals("true", props.getProperty("CONFIG_MIGRATED"));
	}
}
