/*
 * Calls each command-line password tool's main with one argument and expects class initialization
 * to fail before any of the tool's own work happens.
 */
package com.ibm.tklm.obfuscation;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The password tools started from the command line. Their string tables are emptied, so each
 * stops in its static block before main runs.
 */
class PasswordToolJobsTest {

	private static void assertStopsOnStringTable(Runnable job) {
		// assertThrows returns the thrown error so its cause can be checked; a
		// StringIndexOutOfBoundsException cause shows that the static initializer read past a
		// string's end, rather than failing in some other way.
		ExceptionInInitializerError error = assertThrows(ExceptionInInitializerError.class, job::run);
		assertInstanceOf(StringIndexOutOfBoundsException.class, error.getCause());
	}

	@Test
	void launcherStopsOnItsStringTable() {
		// Each tool class is touched only once per JVM here, because after a failed static
		// initializer any later use throws NoClassDefFoundError instead, and the assertion would
		// not hold.
		assertStopsOnStringTable(() -> com.ibm.tklm.obfuscation.operations.Launcher.main(new String[] { "secret" }));
	}

	@Test
	void utilPasswordToolStopsOnItsStringTable() {
		assertStopsOnStringTable(() -> com.ibm.tklm.obfuscation.util.PasswordTool.main(new String[] { "secret" }));
	}

	@Test
	void filesPasswordToolStopsOnItsStringTable() {
		assertStopsOnStringTable(() -> com.ibm.tklm.obfuscation.files.PasswordTool.main(new String[] { "secret" }));
	}
}
