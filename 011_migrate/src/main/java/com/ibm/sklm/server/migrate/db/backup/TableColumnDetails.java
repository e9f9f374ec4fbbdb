/*
 * Immutable description of one backup table column that ties its XML element name to a row field.
 * The values are set once by a constructor and only read afterwards.
 */
package com.ibm.sklm.server.migrate.db.backup;

/**
 * One column of a backup table row: its XML element (column) name, the row field holding it, the
 * column's SQL type name (may be null), the field's Java type and whether it is part of the
 * primary key.
 */
public class TableColumnDetails {

	private final String columnName;
	private final String javaFieldName;
	private final String columnType;
	private final Class javaType;
	private final boolean primaryKey;

	public TableColumnDetails(String columnName, String javaFieldName, String columnType, Class javaType) {
		// The four-argument form marks the column as not part of the primary key. Only columns
		// built with the five-argument form and true report isPrimaryKey.
		this(columnName, javaFieldName, columnType, javaType, false);
	}

	public TableColumnDetails(String columnName, String javaFieldName, String columnType, Class javaType, boolean primaryKey) {
		this.columnName = columnName;
		this.javaFieldName = javaFieldName;
		this.columnType = columnType;
		this.javaType = javaType;
		this.primaryKey = primaryKey;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getJavaFieldName() {
		return javaFieldName;
	}

	public Class getJavaType() {
		return javaType;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
