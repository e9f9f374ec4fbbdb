/*
 * Each test builds a fresh install tree with V2VToolRun and starts BackupHandlerV2V as its own
 * process, then checks the exit code, the captured output and the files the tool leaves in the
 * working folder.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The backup tool, run on an install of this very version: it refuses, since it only takes
 * backups of older versions, logs why in backup.log and saves the backup status.
 */
class BackupHandlerV2VTest {

	@Test
	void refusesToBackUpTheCurrentVersion(@TempDir Path dir) throws Exception {
		V2VToolRun tool = new V2VToolRun(dir);
		// The tool runs with this folder as its working directory, so it picks up this properties
		// file and writes backup.log and the status file beside it.
		tool.write("backup.properties", "KEYSTORE_PASSWORD=ks\nDB_PASSWORD=db\nBACKUP_PASSWORD=bp\n");

		// The argument names dir/was as the server home. The third argument makes a failing check
		// print all of the tool's captured output.
		assertEquals(255, tool.run(BackupHandlerV2V.class, dir.resolve("was").toString()), tool.out.toString());

		String log = tool.read("backup.log");
		assertTrue(log.contains("Migration not handled for the KLM Version="), log);
		// The status file is saved even though the backup is refused.
		assertTrue(Files.exists(dir.resolve(BackupStatus.STATUS_FILE)));
	}

	@Test
	void needsTheServerHome(@TempDir Path dir) throws Exception {
		V2VToolRun tool = new V2VToolRun(dir);
		// With no argument, the tool stops with the same exit code and asks for the home directory
		// in its output.
		assertEquals(255, tool.run(BackupHandlerV2V.class));
		assertTrue(tool.out.toString().contains("TKLM TIP Home"), tool.out.toString());
	}
}
