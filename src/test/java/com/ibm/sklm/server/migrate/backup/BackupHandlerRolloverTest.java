/*
 * Calls the private backupRollover of the BackupHandler singleton by reflection, after its fields
 * are set to standalone mode, a proxy connection and a temporary backup directory. The connection,
 * statement and result set are dynamic proxies. Their single row gives the user "was admin", "00"
 * for any other string column, and the multi-master instance type. The script under WAS_HOME/bin
 * writes each argument it gets on its own line, which shows whether the name with a space arrived
 * as one argument. The fields and WAS_HOME are reset in finally, because the singleton and the
 * system properties outlive this test.
 */
package com.ibm.sklm.server.migrate.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A standalone backup lists the scheduler's timers with the application server's findEJBTimers
 * script (a stand-in here, under WAS_HOME), signed in with the user of this host's instance row
 * (its password cannot be decrypted here, so the script gets "null" for it).
 */
class BackupHandlerRolloverTest {

	@Test
	void handsTheTimerScriptTheUserNameWhole(@TempDir Path dir) throws Exception {
		// Skipped when the environment sets WAS_HOME; this test supplies WAS_HOME only through a
		// system property.
		assumeTrue(System.getenv("WAS_HOME") == null);
		Files.createDirectories(dir.resolve("bin"));
		Files.write(dir.resolve("bin/findEJBTimers.sh"), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > " + dir + "/args\n").getBytes());
		// The script needs the executable bit to be run directly.
		assertTrue(dir.resolve("bin/findEJBTimers.sh").toFile().setExecutable(true));
		System.setProperty("WAS_HOME", dir.toString());
		ResultSet row = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class }, new java.lang.reflect.InvocationHandler() {
			private boolean read;

			public Object invoke(Object proxy, Method m, Object[] args) {
				switch (m.getName()) {
				case "next":
					// Gives true on the first call only, because read is set inside the
					// expression; the result set thus holds exactly one row.
					return !read && (read = true);
				case "getString":
					// The space in the user name checks that it stays a single argument.
					return "WAS_USERNAME".equals(args[0]) ? "was admin" : "00";
				case "getInt":
					// Every integer column reads as the ordinal of MULTI_MASTER.
					return KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal();
				default:
					// Other calls, such as close, return null.
					return null;
				}
			}
		});
		// Every prepareStatement call returns this statement, and every executeQuery returns the
		// same one-row result set.
		PreparedStatement stmt = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreparedStatement.class },
				(p, m, a) -> "executeQuery".equals(m.getName()) ? row : null);
		Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, a) -> "prepareStatement".equals(m.getName()) ? stmt : null);
		BackupHandler handler = BackupHandler.getInstance();
		set(handler, "isStandalone", true);
		set(handler, "conn", conn);
		set(handler, "backupRootDir", dir.toString());
		Method rollover = BackupHandler.class.getDeclaredMethod("backupRollover");
		rollover.setAccessible(true);

		try {
			rollover.invoke(handler);
		} finally {
			set(handler, "isStandalone", false);
			set(handler, "conn", null);
			System.clearProperty("WAS_HOME");
		}

		// Only the first four arguments are compared; the arguments after them carry the password.
		assertEquals(Arrays.asList("server1", "-all", "-username", "was admin"), Files.readAllLines(dir.resolve("args")).subList(0, 4));
	}

	/**
	 * Sets a declared BackupHandler field by name, opening private access. The class is fixed, so
	 * only BackupHandler's own fields can be set.
	 */
	private static void set(Object o, String name, Object value) throws Exception {
		Field f = BackupHandler.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
