/*
 * The constructor writes the smallest install the tools start from: was/properties/sklm.properties
 * pointing TKLM_INSTALL_ROOT at dir/root, and a config file with five placeholder entries. write
 * and read take names relative to the same folder. run starts the tool with this JVM's java binary
 * and class path, using that folder as its working directory so that the tool's relative files
 * appear there.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a version-to-version tool as its own process in a folder laid out as an install: WAS_HOME
 * names the install root, which holds the server configuration.
 */
final class V2VToolRun {

	final Path dir;
	/**
	 * Output from every call to run is appended here, so a second run's text follows the first.
	 */
	final StringBuilder out = new StringBuilder();

	V2VToolRun(Path dir) throws Exception {
		this.dir = dir;
		Path was = Files.createDirectories(dir.resolve("was/properties"));
		Path root = Files.createDirectories(dir.resolve("root/config"));
		// Forward slashes keep a Windows path intact when the tool loads this file with
		// Properties, where a backslash is an escape.
		Files.write(was.resolve("sklm.properties"),
				("TKLM_INSTALL_ROOT=" + dir.resolve("root").toString().replace('\\', '/')).getBytes());
		Files.write(root.resolve("SKLMConfig.properties"), "a=1\nb=2\nc=3\nd=4\ne=5\n".getBytes());
	}

	void write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		// Parent folders are created, so nested names such as home/sklm41properties/db2unix.srcit
		// can be written directly.
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	int run(Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// the crypto provider that the code names, registered as the server's start does
		cmd.add("-Djava.security.properties=" + new File("003_ibm/src/main/install/config/java.security").getAbsolutePath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main.getName());
		for (String a : args) {
			cmd.add(a);
		}
		// Standard error is merged into standard output, so out holds the tool's messages in the
		// order it printed them.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		Map<String, String> env = pb.environment();
		// WAS_HOME leads the tool to the sklm.properties made in the constructor. HOME points at
		// dir/home, where tests place db2unix.srcit.
		env.put("WAS_HOME", dir.resolve("was").toString());
		env.put("HOME", dir.resolve("home").toString());
		Process p = pb.start();
		// The output is read to its end before waiting, so a child that prints a lot cannot stall
		// on a full pipe. The 120-second limit then only covers the time after the stream closes.
		out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}
}
