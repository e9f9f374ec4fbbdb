package com.ibm.tklm.server.db.dao.jdbc.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Table {

    /**
     * These are 1-based positions in the result set of DatabaseMetaData.getColumns, in the column
     * order JDBC defines for it. Do not renumber them independently of that order.
     */
    public static final int COLUMN_METADATA_RESULTSET_INDEX_TABLE_CAT = 1;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_TABLE_SCHEM = 2;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_TABLE_NAME = 3;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_COLUMN_NAME = 4;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_DATA_TYPE = 5;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_TYPE_NAME = 6;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_COLUMN_SIZE = 7;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_BUFFER_LENGTH = 8;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_DECIMAL_DIGITS = 9;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_NUM_PREC_RADIX = 10;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_NULLABLE = 11;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_REMARKS = 12;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_COLUMN_DEF = 13;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_SQL_DATA_TYPE = 14;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_SQL_DATETIME_SUB = 15;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_CHAR_OCTET_LENGTH = 16;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_ORDINAL_POSITION = 17;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_IS_NULLABLE = 18;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_SCOPE_CATLOG = 19;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_SCOPE_SCHEMA = 20;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_SCOPE_TABLE = 21;
    public static final int COLUMN_METADATA_RESULTSET_INDEX_SOURCE_DATA_TYPE = 22;
    /**
     * Positions in the result set of DatabaseMetaData.getPrimaryKeys, where COLUMN_NAME is 4 and
     * KEY_SEQ is 5. Sort by KEY_SEQ to get the key column order, since the primary key Set has
     * none.
     */
    public static final int PRIMARY_KEY_COLUMN_INDEX = 4;
    public static final int PRIMARY_KEY_KEY_SEQUENCE_INDEX = 5;
    /**
     * Initial capacity only. A StringBuffer grows past it when the built SQL is longer.
     */
    public static final int STRING_BUFFER_SIZE = 512;

    /**
     * This method returns a String containing the name of the table for this Table object. The name does not have any
     * catalog, scheme, or user qualifier.
     */
    public String getTableName();

    /**
     * This method returns a String containing the name of the table for this Table object. This name is fully qualified
     */
    public String getFullyQualifiedTableName();

    /**
     * This method returns the schema for this table object.
     */
    public String getSchema();

    /**
     * This method returns a List containing the TableColumn objects of this table, in the order they appear in this
     * table.
     */
    public List<TableColumn> getColumns();

    /**
     * This method returns a Set containing the TableColumn objects for this table that make up the primary key. Since
     * this is a set the order of the columns is not defined.
     */
    public Set<TableColumn> getPrimaryKeyColumns();

    /**
     * This method returns a Map containing all columns for this table with each key as the name of the column as a
     * String and the value as the TableColumn object for that table column. All columns are mapped.
     */
    public Map<String, TableColumn> getColumnNameMap();

    /**
     * This method returns a String containing the table columns qualified by the argument. If the argument is empty
     * then the columns will not be qualified. The string, therefore, is of the format prefix.col1, prefix.col2,
     * prefix.col3,...., prefix.coln where prefix is the argument.
     */
    public String getTableColumnListString(String prefix);

    /**
     * Same output format as getTableColumnListString(String), with a flag that selects whether
     * primary key columns are left out.
     */
    public String getTableColumnListString(String prefix, boolean skipPrimaryKeys);

    /**
     * This method returns a String containing a parameter list the columns of the table. It has prefixed '(' and a
     * suffixed ')'. Each parameter is a ?. For example the output would look like this "( ?, ?, ?, ?)"
     */
    public String getParameterList();

    /**
     * Variant of getParameterList() taking a flag; the no-argument form produces "( ?, ?, ?, ?)"
     * with one ? per column.
     */
    public String getParameterList(boolean columnList);

    public List<TableColumn> getColumnsWithGenerated();
}
