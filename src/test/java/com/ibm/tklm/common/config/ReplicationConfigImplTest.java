/*
 * Loads replication settings from ISO-8859-1 text, the encoding that Properties streams use, then
 * merges a second text into them. merge replaces only the keys that the new text names and keeps
 * the others.
 */
package com.ibm.tklm.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ReplicationConfigImplTest {

	private static ByteArrayInputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void mergeKeepsTheOtherSettings() throws Exception {
		ReplicationConfigImpl config = new ReplicationConfigImpl();
		config.load(text("backup.keystore.name=ks1\nreplication.role=MASTER\n"));

		// backup.DirName has nothing after the equals sign, so the merge stores it as an empty
		// string, not as an absent key.
		config.merge(text("replication.role=CLONE\nbackup.DirName=\n"));

		assertEquals("ks1", config.get("backup.keystore.name"));
		assertEquals("CLONE", config.get("replication.role"));
		assertEquals("", config.get("backup.DirName"));
	}
}
