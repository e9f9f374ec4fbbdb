/*
 * Loads the section texts of the table relation file and checks two things. A device group's key
 * select goes through the key relation table, with one bound parameter. Every table named in the
 * backup sections is a table of the schema that JAXBHelper derives from SKLMDB.
 */
package com.ibm.sklm.server.export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The export reads tablerelation.properties: per device group, the selects of each section; for a
 * full backup, the tables of the master, metadata and other sections.
 */
class TableRelationTest {

	@Test
	void keysOfADeviceGroupAreSelectedThroughTheKeyRelation() {
		// Called only for its side effect before the static helpers are used; the returned
		// instance is not kept.
		DBExportImport.getInstance();
		// loadTableRelations maps section names to their text, and parseStatements turns a section
		// into a map from table name to its select statement.
		Map<String, String> keys = DBExportImport.parseStatements(DBExportImport.loadTableRelations().get("Keys"));
		assertTrue(keys.get("KMT_KEY").startsWith(
				"select * from KMT_KEY where UUID in ( select UUID from KMT_KEYSTR_RN where DEVICE_TYPE_ID= ? ) ORDER BY "),
				keys.get("KMT_KEY"));
	}

	@Test
	void wholeTablesOfTheBackupAreSchemaTables() {
		Map<String, String> sections = DBExportImport.loadTableRelations();
		Map<String, ?> schema = JAXBHelper.getAllTableNameDetailsMap(new SKLMDB());
		for (String section : new String[] { "Master tables", "Metadata tables", "Other tables" }) {
			for (String line : sections.get(section).split("\\n")) {
				// The table name is the text before the first comma of a line, and it must be one
				// of the element names in the schema map.
				assertTrue(schema.containsKey(line.split(",")[0]), section + ": " + line);
			}
		}
	}
}
