/*
 * Checks what JAXBHelper reads off the schema classes. Tables are keyed by their element name and
 * carry their table and row classes. The columns of a row carry the column name, the primary key
 * mark, the Java type and the Java field name, and the field name is the form that
 * JAXBHelper.setField takes.
 */
package com.ibm.sklm.server.migrate.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The table and column descriptions the backup and export code reads off the schema classes.
 */
class JAXBHelperTableDetailsTest {

	@Test
	void tablesAreFoundByElementNameWithTheirRowClass() {
		Map<String, TableNameDetails> tables = JAXBHelper.getAllTableNameDetailsMap(new SKLMDB());
		// The key is the element name with underscores, not the Java class name KMTKMIPATTRCUSTOM.
		TableNameDetails custom = tables.get("KMT_KMIP_ATTR_CUSTOM");
		assertEquals("KMT_KMIP_ATTR_CUSTOM", custom.getTableName());
		assertEquals(SKLMDB.KMTKMIPATTRCUSTOM.class, custom.getTableClass());
		assertEquals(SKLMDB.KMTKMIPATTRCUSTOM.Row.class, custom.getRowClass());
	}

	@Test
	void columnsCarryTheirJavaTypeAndPrimaryKeyMark() {
		List<TableColumnDetails> columns = JAXBHelper.getAllTableColumnDetails(new SKLMDB.KMTKMIPATTRCUSTOM.Row());
		Map<String, TableColumnDetails> byName = new HashMap<String, TableColumnDetails>();
		// Indexed by column name for lookup; a repeated name would keep only the last column.
		for (TableColumnDetails column : columns) {
			byName.put(column.getColumnName(), column);
		}
		assertTrue(byName.get("ATTR_NAME").isPrimaryKey());
		assertFalse(byName.get("ATTR_VALUE").isPrimaryKey());
		// INDEX_ID maps to the primitive short and to the field name "indexid", lower case with
		// the underscore removed.
		assertEquals(short.class, byName.get("INDEX_ID").getJavaType());
		assertEquals("indexid", byName.get("INDEX_ID").getJavaFieldName());
	}
}
