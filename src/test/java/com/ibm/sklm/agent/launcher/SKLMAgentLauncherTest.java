package com.ibm.sklm.agent.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer;
import com.ibm.tklm.server.api.rest.RunningServer.Answer;
import com.ibm.tklm.server.api.spi.impl.AgentServiceUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent as its launcher starts it, on the test install and the server's database: the server
 * writes the agent's settings from this host's instance row (written here by SQL as the instance's
 * first start writes it, with the passwords as given, since that start stops in the obfuscation
 * layer), the launcher starts SKLMAgent in a JVM of its own, and the agent reads those settings and
 * reports through its status file, which the server reads back. The agent stops where it decodes
 * its stored database password (the obfuscation classes' static blocks). The server's client to the
 * agents trusts the certificates that the agents store in the agent truststore table.
 */
@Tag("server")
class SKLMAgentLauncherTest {

	@Test
	void launchedAgentRunsOnTheServersSettingsUntilItDecodesItsPassword() throws Exception {
		String authId = RunningServer.loginAdmin();
		Path install = Paths.get("target/test-sklm").toAbsolutePath();
		Path sklmFile = install.resolve("properties/sklm.properties");
		Properties sklm = new Properties();
		try (InputStream in = new FileInputStream(sklmFile.toFile())) {
			sklm.load(in);
		}
		// the server runs the agent's scripts and reads its files by this path
		sklm.setProperty("SKLM_INSTALL_DIR", install.toString());
		try (OutputStream out = new FileOutputStream(sklmFile.toFile())) {
			sklm.store(out, null);
		}
		Path agentDir = install.resolve("agent");
		Files.deleteIfExists(agentDir.resolve("agentStatus.txt"));
		Files.deleteIfExists(agentDir.resolve("agentStarter.log"));

		String id = "agent" + System.nanoTime() % 1_000_000;
		try (Connection db = RunningServer.database()) {
			try (PreparedStatement s = db.prepareStatement("INSERT INTO KMT_MM_INSTANCE (INSTANCE_ID, NAME, IP_HOSTNAME, TCP_PORT,"
					+ " HTTP_PORT, ADMIN_PORT, SSL_PORT, KMIP_PORT, DB_PORT, AGENT_PORT, HADR_TYPE, INSTANCE_TYPE, STATUS, DB_NAME, DB_USERNAME,"
					+ " DB_PASSWORD, SKLM_USERNAME, SKLM_PASSWORD, WAS_USERNAME, WAS_PASSWORD, AGENT_KEYSTORE_PASSWORD, ACTING_PRIMARY,"
					+ " IS_FAULTY, IS_SERVER_RESTART_REQUIRED, LAST_UPDATE_TIMESTAMP) VALUES (?, ?, ?, 3801, 9543, 9083, 441, 5696, ?, 60125,"
					+ " 0, 0, 0, ?, ?, ?, 'SKLMAdmin', 'sklmadmin', 'wasadmin', 'wasadmin', 'agentks', 0, 0, 0, LOCALTIMESTAMP)")) {
				s.setString(1, id);
				s.setString(2, id);
				s.setString(3, InetAddress.getLocalHost().getHostName());
				s.setInt(4, Integer.parseInt(sklm.getProperty("TKLM_DB_PORT")));
				s.setString(5, sklm.getProperty("TKLM_DB_NAME"));
				s.setString(6, sklm.getProperty("TKLM_DB_ADMIN"));
				s.setString(7, sklm.getProperty("TKLM_DB_PASSWORD"));
				s.executeUpdate();
			}
			try {
				Answer written = RunningServer.call("POST", "v1/ckms/multimaster/updateAgentConfigFile", authId, "{}");
				assertTrue(written.body.contains("\"code\":\"0\""), written.toString());

				Process launcher = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
						System.getProperty("java.class.path"), SKLMAgentLauncher.class.getName()).directory(agentDir.toFile())
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				assertEquals(0, launcher.waitFor());

				Answer status = null;
				for (long until = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < until; Thread.sleep(500)) {
					status = RunningServer.call("GET", "v1/ckms/multimaster/agentstatus", authId, null);
					if (status.body.contains("AGENT_INVOCATION_FAILED")) {
						break;
					}
				}
				assertTrue(status.body.contains("\"Agent Status\":\"AGENT_INVOCATION_FAILED\"") && status.body.contains("\"Agent Port\":\"60125\"")
						&& status.body.contains("TruststoreUpdateService"), String.valueOf(status));
				String log = new String(Files.readAllBytes(agentDir.resolve("agentStarter.log")));
				assertTrue(log.contains("java.lang.ExceptionInInitializerError"), log);
			} finally {
				try (PreparedStatement s = db.prepareStatement("DELETE FROM KMT_MM_INSTANCE WHERE INSTANCE_ID = ?")) {
					s.setString(1, id);
					s.executeUpdate();
				}
			}
		}
	}

	@Test
	void theServerTrustsAnAgentByTheCertificateTheAgentStored(@TempDir Path dir) throws Exception {
		RunningServer.start();
		// a self-signed agent certificate, as the agent makes its own
		Path ks = dir.resolve("agent.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "agent", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + InetAddress.getLocalHost().getHostName(),
				"-validity", "2", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks.toFile())) {
			keys.load(in, "changeit".toCharArray());
		}
		X509Certificate[] agent = { (X509Certificate) keys.getCertificate("agent") };
		// refused while no agent has stored it (with an empty table the platform refuses with a RuntimeException)
		assertThrows(Exception.class,
				() -> ((X509TrustManager) AgentServiceUtil.loadAgentClientTrustManager()[0]).checkServerTrusted(agent, "RSA"));

		String id = "agent" + System.nanoTime() % 1_000_000;
		try (Connection db = RunningServer.database()) {
			// stored as the agent stores it at its start
			try (PreparedStatement s = db.prepareStatement("INSERT INTO KMT_MM_AGENT_TRUSTSTORE (INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED,"
					+ " LAST_UPDATE_TIMESTAMP) VALUES (?, 'ssl_agent', ?, 1, LOCALTIMESTAMP)")) {
				s.setString(1, id);
				s.setBytes(2, agent[0].getEncoded());
				s.executeUpdate();
			}
			try {
				((X509TrustManager) AgentServiceUtil.loadAgentClientTrustManager()[0]).checkServerTrusted(agent, "RSA");
			} finally {
				try (PreparedStatement s = db.prepareStatement("DELETE FROM KMT_MM_AGENT_TRUSTSTORE WHERE INSTANCE_ID = ?")) {
					s.setString(1, id);
					s.executeUpdate();
				}
			}
		}
	}
}
