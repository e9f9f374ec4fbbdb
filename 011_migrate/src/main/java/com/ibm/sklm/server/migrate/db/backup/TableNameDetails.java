/*
 * Immutable description of one backup table that ties its XML element name to the SKLMDB field,
 * the table class and the row class. All four values are fixed at construction.
 */
package com.ibm.sklm.server.migrate.db.backup;

/**
 * One table of the backup schema: its XML element name, the SKLMDB field holding it, the table
 * class and the row class nested in it.
 */
public class TableNameDetails {

	private final String tableName;
	private final String javaFieldName;
	private final Class tableClass;
	private final Class rowClass;

	public TableNameDetails(String tableName, String javaFieldName, Class tableClass, Class rowClass) {
		this.tableName = tableName;
		this.javaFieldName = javaFieldName;
		this.tableClass = tableClass;
		this.rowClass = rowClass;
	}

	public String getTableName() {
		return tableName;
	}

	public String getJavaFieldName() {
		return javaFieldName;
	}

	public Class getTableClass() {
		return tableClass;
	}

	public Class getRowClass() {
		return rowClass;
	}
}
