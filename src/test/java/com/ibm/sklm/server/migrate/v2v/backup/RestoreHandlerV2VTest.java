package com.ibm.sklm.server.migrate.v2v.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The restore tool reads the database details of the install, adds them to its configuration and
 * stops when it cannot reach the database.
 */
class RestoreHandlerV2VTest {

	@Test
	void takesTheDatabaseDetailsAndStopsWithoutADatabase(@TempDir Path dir) throws Exception {
		V2VToolRun tool = new V2VToolRun(dir);
		tool.write("backup.jar", "");
		tool.write("restore.properties", "BACKUP_PASSWORD=bp\nDB_PASSWORD=db\nRESTORE_FILE="
				+ dir.resolve("backup.jar").toString().replace('\\', '/') + "\n");
		tool.write("home/sklm41properties/db2unix.srcit",
				"export DB2DBNAME=SKLMDB41\nexport DB2ADMIN=sklmdb41\nexport DB2PORTSTART=50050\n");

		assertEquals(255, tool.run(RestoreHandlerV2V.class), tool.out.toString());

		assertTrue(tool.read("restore.log").contains("Please check your database credentials"));
		Properties added = new Properties();
		added.load(new StringReader(tool.read("additonal_restore.properties")));
		assertEquals("SKLMDB41", added.getProperty("DB_NAME"));
		assertEquals("sklmdb41", added.getProperty("DB_SCHEMA"));
		assertEquals("50050", added.getProperty("DB_PORT"));
	}

	@Test
	void stopsWhenTheRestoreFileIsMissing(@TempDir Path dir) throws Exception {
		V2VToolRun tool = new V2VToolRun(dir);
		tool.write("restore.properties", "BACKUP_PASSWORD=bp\nDB_PASSWORD=db\nRESTORE_FILE=nothere.jar\n");
		assertEquals(255, tool.run(RestoreHandlerV2V.class));
		assertTrue(tool.read("restore.log").contains("Restore File doesn't exsist"));
	}
}
