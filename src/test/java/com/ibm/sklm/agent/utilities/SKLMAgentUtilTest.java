package com.ibm.sklm.agent.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SKLMAgentUtil.closeConnection on a connection in auto-commit mode, where the driver refuses the
 * commit, as PostgreSQL's does; and the agent's command utility handing a new database password to
 * the application server's scripting tool (a script here, in an agent JVM of its own with WAS_HOME
 * set, run by main); and the same utility running a DB2 command it does not wait for (NoWait).
 */
class SKLMAgentUtilTest {

	@Test
	void closeConnectionClosesAnAutoCommitConnection() {
		boolean[] closed = { false };
		Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getAutoCommit":
						return true;
					case "isClosed":
						return closed[0];
					case "commit":
						throw new SQLException("Cannot commit when autoCommit is enabled.");
					case "close":
						closed[0] = true;
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});

		SKLMAgentUtil.closeConnection(conn);

		assertTrue(closed[0]);
	}

	@Test
	void updateWASDatasourceHandsTheNewPasswordWhole(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("properties"));
		Files.write(dir.resolve("properties/sklm.properties"), ("SKLM_INSTALL_DIR=" + dir).getBytes());
		Files.createDirectories(dir.resolve("sklm41properties"));
		Files.write(dir.resolve("sklm41properties/db2unix.srcit"), "DB2DBNAME=sklmdb\n".getBytes());
		Files.createDirectories(dir.resolve("bin"));
		Files.write(dir.resolve("bin/wsadmin.sh"), ("printf '%s\\n' \"$@\" > " + dir + "/args\n").getBytes());

		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SKLMAgentUtilTest.class.getName(), dir.toString(), "new db pass").directory(dir.toFile()).redirectErrorStream(true);
		pb.environment().put("WAS_HOME", dir.toString());
		pb.environment().put("HOME", dir.toString());
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);

		assertEquals(Arrays.asList("-lang", "jython", "-username", "wasadmin", "-password", "wasadmin", "-f",
				dir + "/bin/was/updateSKLMDataSource.py", "new db pass"), Files.readAllLines(dir.resolve("args")));
	}

	/** The agent's update of the datasource: WAS_HOME, new database password; exits with its code. */
	public static void main(String[] args) throws Exception {
		System.exit(AbstractAgentCmdExecUtil.newInstance().updateWASDatasource(args[0], "wasadmin", "wasadmin", args[1]));
	}

	@Test
	void db2CommandNotWaitedForReturnsWhileItRuns(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("properties"));
		Files.write(dir.resolve("properties/sklm.properties"), ("SKLM_INSTALL_DIR=" + dir).getBytes());
		Files.createDirectories(dir.resolve("sklm41properties"));
		Files.write(dir.resolve("sklm41properties/db2unix.srcit"),
				("DB2DBNAME=sklmdb\nDB2ADMINID=sklmdb\nINSTANCEHOME=" + dir + "\n").getBytes());
		Files.createDirectories(dir.resolve("agent"));
		Files.write(dir.resolve("agent/DB2SklmCmdExec.sh"), "sleep 3\n".getBytes());

		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				NoWait.class.getName()).directory(dir.toFile()).redirectErrorStream(true);
		pb.environment().put("WAS_HOME", dir.toString());
		pb.environment().put("HOME", dir.toString());
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.endsWith("returned -1"), out);
	}

	/** The agent's run of a DB2 command it does not wait for, in an agent JVM with WAS_HOME set. */
	static class NoWait {
		public static void main(String[] args) throws Exception {
			System.out.print("returned " + AbstractAgentCmdExecUtil.newInstance().db2ExecuteCommand("db2 get db cfg", "", false));
			System.exit(0);
		}
	}
}
