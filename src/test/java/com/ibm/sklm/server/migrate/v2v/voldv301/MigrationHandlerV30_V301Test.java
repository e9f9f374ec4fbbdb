/*
 * Builds an install in a temporary directory. WAS_HOME/properties/sklm.properties points
 * TKLM_INSTALL_ROOT at root, whose config/SKLMConfig.properties holds unreadable password entries.
 * A fresh random AES key serves as the backup key, so both the handler's rewrap and
 * MigrationUtil's replication rekey throw. After each step the file's bytes are compared with what
 * was written, read as ISO-8859-1 as Properties files use.
 */
package com.ibm.sklm.server.migrate.v2v.voldv301;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.sklm.server.migrate.v2v.helper.MigrationUtil;
import com.ibm.tklm.common.util.TKLMUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Re-wrapping the restored passwords works on the install's configuration files, named by
 * WAS_HOME/properties/sklm.properties.
 */
class MigrationHandlerV30_V301Test {

	/**
	 * Stored passwords the given backup key does not open: each step fails and leaves its file
	 * (the configuration, then the replication configuration) as it was.
	 */
	@Test
	void aFailedRewrapLeavesTheConfigFilesAsTheyWere(@TempDir Path dir) throws Exception {
		Path was = Files.createDirectories(dir.resolve("was/properties"));
		Path config = Files.createDirectories(dir.resolve("root/config")).resolve("SKLMConfig.properties");
		Files.write(was.resolve("sklm.properties"),
				("TKLM_INSTALL_ROOT=" + dir.resolve("root").toString().replace('\\', '/') + "\n").getBytes(StandardCharsets.ISO_8859_1));
		String text = "config.keystore.name=defaultKeyStore\nfips=off\ndebug=none\nTransportListener.tcp.port=3801\n"
				+ "tklm.encryption.password=opaque\ntklm.backupkey.enc.password=00112233445566778899aabbccddeeff\n";
		Files.write(config, text.getBytes(StandardCharsets.ISO_8859_1));
		// WAS_HOME is set as a system property and is not cleared after the test.
		System.setProperty("WAS_HOME", was.getParent().toString());
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		// Each generateKey call makes a new random key, so neither step gets a matching key.
		kg.init(128);

		MigrationHandlerV30_V301 handler = new MigrationHandlerV30_V301();
		assertThrows(Throwable.class,
				() -> handler.decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(kg.generateKey(), "pw".toCharArray()));
		assertEquals(text, new String(Files.readAllBytes(config), StandardCharsets.ISO_8859_1));

		// The replication file path comes from TKLMUtil. The file is written only after the first
		// step, so the first step runs without it.
		Path replication = Paths.get(TKLMUtil.getReplicationConfigFile());
		String replicationText = "backup.ObfuscatedEncryptionPassword=opaque\n"
				+ "replication.backupkey.backup.password.Obfuscated=00112233445566778899aabbccddeeff\n";
		Files.write(replication, replicationText.getBytes(StandardCharsets.ISO_8859_1));
		assertThrows(Throwable.class,
				() -> new MigrationUtil().rekeyReplicationBackupPasswordWithTargetPackets(kg.generateKey(), "pw".toCharArray()));
		assertEquals(replicationText, new String(Files.readAllBytes(replication), StandardCharsets.ISO_8859_1));
	}
}
