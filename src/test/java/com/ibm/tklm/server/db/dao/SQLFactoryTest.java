package com.ibm.tklm.server.db.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.common.vobjects.KLMKey;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The SQL text the search classes get from the SQL factories.
 */
class SQLFactoryTest {

	@Test
	void literalListsDoubleSingleQuotes() {
		assertEquals("'AES', 'O''Neil'", SQLFactoryUtil.SqlOr(new String[] { "AES", "O'Neil" }));
	}

	@Test
	void deviceTypeFiltersAreEmptyWithoutDeviceTypes() {
		DeviceTypeSQLFactory factory = DeviceTypeSQLFactory.getInstance();
		assertEquals("", factory.getDeviceTypeFilter((String[]) null, "T4"));
		assertEquals("", factory.getDeviceTypeFilter(new int[0], null, "DEVICE_TYPE_ID"));
		assertEquals(" AND T4.NAME IN ('LTO', 'DS8K')", factory.getDeviceTypeFilter(new String[] { "LTO", "DS8K" }, "T4"));
		assertEquals(" AND DEVICETYPE IN (1, 3)", factory.getDeviceTypeFilter(new int[] { 1, 3 }, null, "DEVICETYPE"));
	}

	@Test
	void filtersAreJoinedToTheKeyQueryWithAnd() {
		KeyMetaDataSQLFactory factory = KeyMetaDataSQLFactory.getInstance();
		String base = factory.generateSQL("");
		assertEquals(base + " AND T1.STATE = 1", factory.generateSQL("T1.STATE = 1"));
		assertEquals(base + " AND T3.ALIAS = 'a'", factory.generateSQL(" AND T3.ALIAS = 'a'"));
		assertEquals(base + " ORDER BY T3.ALIAS ASC", factory.generateSQL(" ORDER BY T3.ALIAS ASC"));
	}

	@Test
	void keyTemplateUsesJoinedColumnsOnlyWhenJoined() {
		KLMKey template = new KLMKey();
		template.setAlias("k'1");
		template.setDescription("d");
		KeyMetaDataSQLFactory factory = KeyMetaDataSQLFactory.getInstance();
		assertEquals("T3.ALIAS = 'k''1' AND T1.DESCRIPTION = 'd'", factory.generateSearchByTemplateFilterSQL(template, true));
		assertEquals("T1.DESCRIPTION = 'd'", factory.generateSearchByTemplateFilterSQL(template, false));
	}

	@Test
	void privateKeyQueryHasOneParameterPerAlias() {
		CertificateMetaDataSQLFactory factory = CertificateMetaDataSQLFactory.getInstance();
		assertTrue(factory.generateSearchCertsWithPrivateKeySQL(Arrays.asList("a", "b")).endsWith("T3.ALIAS IN (?, ?)"));
		assertTrue(factory.generateSearchCertsWithPrivateKeySQL(Collections.<String> emptyList()).endsWith("1 = 0"));
		assertTrue(factory.getSQL("cert.query.KeyStoreSelect").startsWith("SELECT T1.*"));
	}
}
