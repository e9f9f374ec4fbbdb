/*
 * Calls BackupHandler's private CheckBackupFileNum, through reflection, on a folder of empty files
 * whose names look like replication backups. The folder listing is compared before and after the
 * call. An identical listing means the method deleted nothing, because the non-jar file with the
 * oldest stamp did not count towards the limit.
 */
package com.ibm.sklm.server.migrate.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.ibm.tklm.common.config.ReplicationConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Before a replication backup is written, the oldest replication backups are removed until there is
 * room for the new one under replication.MaxBackupNum (10 when not configured).
 */
class BackupHandlerReplicationFilesTest {

	@Test
	void aLeftoverFileWithTheReplicationPrefixIsNotCountedAsABackup(@TempDir Path dir) throws Exception {
		// The oldest stamp belongs to a file that is not a backup jar, next to 9 backups: with the
		// new one that makes 10, so nothing is to be deleted.
		Files.createFile(dir.resolve("replicationBackup_20200101000000_sklm_v4.1.0.1.del"));
		for (int i = 1; i <= 9; i++) {
			// The stamps end in 1 to 9, all later than the 00 stamp of the .del file, so that file
			// would be the first removed if it were counted.
			Files.createFile(dir.resolve("replicationBackup_2020010100000" + i + "_sklm_v4.1.0.1.jar"));
		}
		String[] before = dir.toFile().list();
		Arrays.sort(before);

		// The handler reads its limit through this static field, so the field must be set before
		// the check runs.
		BackupHandler.replicationConfig = ReplicationConfig.getInstance();
		Method check = BackupHandler.class.getDeclaredMethod("CheckBackupFileNum", String.class);
		check.setAccessible(true);
		BackupHandler handler = BackupHandler.getInstance();
		// Preemptive, so the test fails after 20 seconds instead of hanging if the method never
		// returns.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> check.invoke(handler, dir.toString()));

		String[] after = dir.toFile().list();
		Arrays.sort(after);
		// Both listings are sorted because File.list returns names in no fixed order.
		assertArrayEquals(before, after);
	}
}
