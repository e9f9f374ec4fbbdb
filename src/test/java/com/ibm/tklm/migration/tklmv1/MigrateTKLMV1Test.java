package com.ibm.tklm.migration.tklmv1;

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
 * The version 1 migration program, run as its own process: it checks both TIP homes, turns on
 * its debug entry in the configuration and refuses a JDBC password with shell characters before
 * any step runs.
 */
class MigrateTKLMV1Test {

	private static int run(Path dir, String wasHome, StringBuilder out, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(MigrateTKLMV1.class.getName());
		for (String a : args) {
			cmd.add(a);
		}
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		pb.environment().remove("WAS_HOME");
		if (wasHome != null) {
			pb.environment().put("WAS_HOME", wasHome);
		}
		Process p = pb.start();
		out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	void refusesAJdbcPasswordWithShellCharacters(@TempDir Path dir) throws Exception {
		Path was = Files.createDirectories(dir.resolve("was/properties"));
		Path root = Files.createDirectories(dir.resolve("root/config"));
		Files.write(was.resolve("sklm.properties"), ("TKLM_INSTALL_ROOT=" + dir.resolve("root").toString().replace('\\', '/')).getBytes());
		Path config = root.resolve("SKLMConfig.properties");
		Files.write(config, "a=1\nb=2\nc=3\nd=4\ne=5\n".getBytes());
		for (String home : new String[] { "v1", "v2" }) {
			Files.createFile(Files.createDirectories(dir.resolve(home + "/properties")).resolve("tip.properties"));
		}

		StringBuilder out = new StringBuilder();
		int rc = run(dir, dir.resolve("was").toString(), out, dir.resolve("v1").toString(),
				dir.resolve("v2").toString(), "pw;rm", "old", "new", "admin");
		assertEquals(1, rc, out.toString());
		assertTrue(out.toString().contains("CTGKS0134E"), out.toString());
		assertTrue(new String(Files.readAllBytes(config)).contains("debug=migrate"));
		assertTrue(Files.notExists(dir.resolve("v2/products")));
	}

	@Test
	void stopsWhenTheOldTipHomeIsMissing(@TempDir Path dir) throws Exception {
		StringBuilder out = new StringBuilder();
		int rc = run(dir, dir.toString(), out, dir.resolve("none").toString(), dir.toString());
		assertEquals(1, rc);
		assertTrue(out.toString().contains("CTGKS0124E"), out.toString());
	}
}
