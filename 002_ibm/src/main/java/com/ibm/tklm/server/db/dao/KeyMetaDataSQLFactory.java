/*
 * Assembles SQL text for key searches from a fixed four-table join plus caller conditions.
 * generateSQL appends a filter to the join. generateSearchByTemplateFilterSQL builds such a filter
 * from the non-null fields of a KLMKey template. That filter has no leading AND, so appendFilter
 * adds one when the two are chained.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.vobjects.KLMKey;

/**
 * Builds the SELECT text for key searches. The query joins KMT_KEY (T1), KMT_KEYSTR (T2),
 * KMT_KEYSTR_RN (T3) and KMT_DEVICE_TYPE (T4); callers add their conditions through generateSQL.
 */
public class KeyMetaDataSQLFactory {

	/**
	 * T4 only restricts the join to relations whose device type row exists; none of its columns
	 * are selected.
	 */
	private static final String SELECT_KEYS = "SELECT T1.*, T2.KEYSTORENAME, T3.ALIAS, T3.DEVICE_TYPE_ID"
			+ " FROM KMT_KEY T1, KMT_KEYSTR T2, KMT_KEYSTR_RN T3, KMT_DEVICE_TYPE T4"
			+ " WHERE T1.UUID = T3.UUID AND T3.KEYSTOREID = T2.UUID AND T3.DEVICE_TYPE_ID = T4.UUID";

	private static KeyMetaDataSQLFactory theInstance = null;

	private KeyMetaDataSQLFactory() {
	}

	public static synchronized KeyMetaDataSQLFactory getInstance() {
		if (theInstance == null) {
			theInstance = new KeyMetaDataSQLFactory();
		}
		return theInstance;
	}

	/**
	 * The joined SELECT followed by the filter. A filter that does not start with AND, ORDER BY or
	 * FETCH is joined with AND.
	 */
	public String generateSQL(String filter) {
		return appendFilter(SELECT_KEYS, filter);
	}

	static String appendFilter(String select, String filter) {
		// Example: filter " order by T1.UUID" trims to "order by T1.UUID", whose upper case starts
		// with "ORDER ", so it is appended after one space. Filter "T1.ALGORITHM = 'AES'" gets "
		// AND " in front instead. A null or blank filter returns the bare select.
		String trimmed = (filter == null) ? "" : filter.trim();
		if (trimmed.length() == 0) {
			return select;
		}
		String upper = trimmed.toUpperCase();
		if (upper.startsWith("AND ") || upper.startsWith("ORDER ") || upper.startsWith("FETCH ")) {
			return select + " " + trimmed;
		}
		return select + " AND " + trimmed;
	}

	/**
	 * Conditions for the set fields of the template, joined with AND, without a leading AND. With
	 * joinedTables false only columns of KMT_KEY (T1) are used, for a query on that table alone.
	 */
	public String generateSearchByTemplateFilterSQL(KLMKey template, boolean joinedTables) {
		StringBuffer buf = new StringBuffer();
		if (joinedTables) {
			addCondition(buf, "T3.ALIAS", template.getAlias());
			addCondition(buf, "T2.KEYSTORENAME", template.getKeyStoreName());
		}
		addCondition(buf, "T1.DESCRIPTION", template.getDescription());
		addCondition(buf, "T1.ALGORITHM", template.getAlgorithm());
		return buf.toString();
	}

	/**
	 * A null value adds nothing, so a template with every field null gives an empty string, and
	 * appendFilter then returns the bare join. The value is turned into SQL text by
	 * SQLFactoryUtil.SqlOr with a one-element array.
	 */
	static void addCondition(StringBuffer buf, String column, String value) {
		if (value == null) {
			return;
		}
		if (buf.length() > 0) {
			buf.append(" AND ");
		}
		buf.append(column).append(" = ").append(SQLFactoryUtil.SqlOr(new String[] { value }));
	}
}
