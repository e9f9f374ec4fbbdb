/*
 * The tests call the static checks of MigrationHandlerFactory directly in this JVM: one covers
 * version strings that get no handler at all, the other covers where each supported version line
 * begins and which token of the string is read.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Versions the version-to-version tools take no backup of get no migration handler.
 */
class MigrationHandlerFactoryTest {

	@Test
	void versionsOutsideTheSupportedLinesGetNoHandler() throws Exception {
		// Null and blank input return null rather than throwing.
		assertNull(MigrationHandlerFactory.getMigrationHandler(null));
		assertNull(MigrationHandlerFactory.getMigrationHandler(" "));
		assertNull(MigrationHandlerFactory.getMigrationHandler("1.0.0.3"));
		// Text after the first token does not bring a version into a supported line.
		assertNull(MigrationHandlerFactory.getMigrationHandler("2.6.0.1 build 7"));
		assertNull(MigrationHandlerFactory.getMigrationHandler("4.1.0.5"));
	}

	@Test
	void aLineNeedsItsLowestLevelAndOnlyTheFirstTokenCounts() {
		assertTrue(MigrationHandlerFactory.isEKM21("2.1 EKM"));
		assertTrue(MigrationHandlerFactory.isTKLMV1("1.0.0.7 fp2"));
		assertFalse(MigrationHandlerFactory.isTKLMV1("1.0.0.3"));
		assertTrue(MigrationHandlerFactory.isSKLMV25("2.5.0.3"));
		assertFalse(MigrationHandlerFactory.isSKLMV25("2.5.0.2"));
		assertFalse(MigrationHandlerFactory.isSKLMV25("2.0.0.0 2.5.0.3"));
	}
}
