package com.ibm.sklm.server.migrate.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Standalone backup settings: a key the settings file does not hold gives the caller's default.
 */
class MigrationConfigTest {

	@Test
	void missingSettingGivesTheDefault() {
		assertEquals("50060", MigrationConfig.getInstance().getProperty("DB_PORT_NOT_SET", "50060"));
	}
}
