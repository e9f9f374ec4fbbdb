/*
 * Builds once, in a static JUnit temporary folder, an application-server home whose properties
 * file points the install root at a sibling folder with config, logs and data folders and a
 * configuration file, then points the WAS_HOME system property at that home. The test asks the
 * servlet through ServletCall whether a directory's parent exists, and it matches the JSON answer
 * as escaped text.
 */
package com.ibm.tklm.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GET with actionRequest=isParentDirectoryExist on an install tree made in a temporary folder,
 * whose data folder exists and no browse root is set.
 */
class BackupRestoreServletTest {

	@TempDir
	static Path base;

	@BeforeAll
	static void makeInstallTree() throws Exception {
		Path wasHome = base.resolve("was");
		Path root = base.resolve("sklm");
		Files.createDirectories(wasHome.resolve("properties"));
		Files.createDirectories(root.resolve("config"));
		Files.createDirectories(root.resolve("logs"));
		Files.createDirectories(root.resolve("data"));
		Files.write(wasHome.resolve("properties/sklm.properties"),
				("TKLM_INSTALL_ROOT=" + root.toString().replace('\\', '/') + "\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.write(root.resolve("config/SKLMConfig.properties"), String.join("\n",
				"tklm.encryption.keystore=tklmKeystore.jceks",
				"tklm.encryption.algorithm=AES",
				"tklm.encryption.keysize=128",
				"tklm.encryption.passwordDigest=SHA-256",
				"debug=none",
				"debug.output.file=logs/debug",
				"").getBytes(StandardCharsets.ISO_8859_1));
		// System properties last for the whole JVM, so WAS_HOME stays set for every test that runs
		// after this class.
		System.setProperty("WAS_HOME", wasHome.toString());
	}

	private static String get(Map<String, String> parameters) throws Exception {
		return ServletCall.call(new BackupRestoreServlet()::doGet, parameters);
	}

	@Test
	void aMissingDirectoryUnderTheDataFolderIsReportedMissing() throws Exception {
		String body = get(Map.of("actionRequest", "isParentDirectoryExist", "dirName", "missing"));
		// The content is a JSON string inside the JSON result, so its quotes arrive preceded by
		// backslashes; the check looks for parentDirExist set to false.
		assertTrue(body.contains("parentDirExist\\\":\\\"false"), body);
	}
}
