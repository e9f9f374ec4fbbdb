/*
 * Builds SQL fragments for search filters and sorting. Parameterized "col=? AND ..." clauses and
 * ORDER BY clauses are cached in two per-instance maps keyed by column sequence, while the Map
 * variant writes literal values into the SQL on every call without caching. One lazily created
 * instance holds both caches, so a clause built once is reused for every later call with the same
 * columns. Parameters and generated SQL appear in the trace only when
 * PropertyChecker.shouldDisplaySecretTags allows it; otherwise they are masked.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This cache is used to cache the parameterized SQLs that are used for
 * generating different types of filters.
 * <p>
 * WHERE and ORDER BY clauses are cached so that the further communications
 * will not require re-generating those patterns again and again just append the
 * specific parameters into it.
 */
public class FilterSQLFactory {
    private static final String CLASS_NAME = FilterSQLFactory.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Created on the first getInstance call and then reused, together with its caches.
     */
    private static FilterSQLFactory factory = null;

    /**
     * Maps the ordered parameter-name string to its clause, such as "UUID=? AND STATE=?".
     */
    private Map<String, String> ANDFilterMap = null;
    private Map<String, String> SORTFilterMap = null;

    private FilterSQLFactory() {
	ANDFilterMap = new HashMap<String, String>();
	SORTFilterMap = new HashMap<String, String>();
    }

    public static FilterSQLFactory getInstance() {
	if (factory == null) {
	    factory = new FilterSQLFactory();
	}
	return factory;
    }

    public String generateANDFilter(NamedParameters filterParams) throws TklmDataStoreException {
	final String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)";
	if ( PropertyChecker.shouldDisplaySecretTags() ) {
		debug.entry("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", new Object[] { filterParams });
	} else {
		debug.entry("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", new Object[] { "******" });
	}


	String sql = null;

	// Both the cache key and the clause come from the ordered names, so callers must bind their
	// values in that same order.
	String key = filterParams.getOrderedParameterNames();

	sql = ANDFilterMap.get(key);

	if (sql == null) {

	    StringBuffer buf = new StringBuffer();
	    Iterator iter = filterParams.getOrderedNameIterator();

	    // Example: names UUID and STATE give "UUID=? AND STATE=?", with no leading AND. No names
	    // give an empty clause, which is cached too.
	    while (iter.hasNext()) {
		String paramName = (String) iter.next();
		buf.append(paramName);
		buf.append("=");
		buf.append("?");
		if (iter.hasNext()) {
		    buf.append(" AND ");
		}
	    }

	    sql = buf.toString();

	    ANDFilterMap.put(key, sql);
	}
	if (PropertyChecker.shouldDisplaySecretTags()) {
		debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL=" + sql);
	} else {
		debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL= ******");
	}

	return sql;
    }

    /**
     * Every entry is prefixed with " AND " for appending after an existing condition, and values
     * go in as quoted literals. For example, STATE mapped to "ACTIVE%" with wildCardSearch gives "
     * AND STATE LIKE 'ACTIVE%'". The map's iteration order decides the column order, and an empty
     * map returns null.
     */
    public String generateANDFilter(Map filterParams, boolean wildCardSearch) throws TklmDataStoreException {
	final String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)";
	if ( PropertyChecker.shouldDisplaySecretTags() ) {
		debug.entry("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", new Object[] { filterParams });
	} else {
		debug.entry("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", new Object[] { "******" });
	}

	String sql = null;
	StringBuffer buf = new StringBuffer();
	Set keys = filterParams.keySet();
	Iterator itr = keys.iterator();

	while (itr.hasNext()) {
	    String key = (String) itr.next();
	    buf.append(" AND ");
	    buf.append(key);
	    if (wildCardSearch) {
			Object value = filterParams.get(key);
			if (value instanceof String) {
				// Checks run in order: exact "NULL", then a % anywhere, then <>, then plain
				// equality; so a value holding both % and <> becomes a LIKE.
				if (value.equals("NULL")) {
					buf.append(" IS NULL ");
				} else if (value.toString().contains("%")) {
				    buf.append(" LIKE ");
				    // quotes inside the literal are doubled so the value cannot end it
				    buf.append("'" + ((String) value).replace("'", "''") + "'");	
				} else  if  (value.toString().contains("<>")) {
				    // Example: "<> 'abc'" loses the marker and its outer quotes, giving " <>
				    // 'abc'"; "<>O'Neil" gives " <> 'O''Neil'".
				    String operand = value.toString().replace("<>", "").trim();
				    if (operand.length() > 1 && operand.startsWith("'") && operand.endsWith("'")) {
				        operand = operand.substring(1, operand.length() - 1);
				    }
				    buf.append(" <> ");
				    buf.append("'" + operand.replace("'", "''") + "'");
				} else {
				    buf.append("=");
				    buf.append("'" + ((String) value).replace("'", "''") + "'");
			    }

	        }
	    }
	    sql = buf.toString();
	}
	if (PropertyChecker.shouldDisplaySecretTags()) {
		debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL=" + sql);
	} else {
		debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL= ******");
	}

	return sql;
    }

    public String generateOrderBy(String[] orderByParams) throws TklmDataStoreException {
	final String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)";
	if ( PropertyChecker.shouldDisplaySecretTags() ) {
		debug.entry("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)", new Object[] { orderByParams });
	} else {
		debug.entry("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)", new Object[] { "******" });
	}

	String sql = null;
	String key = null;

	// The key begins as null, and string concatenation turns that into "null" followed by each
	// entry and a colon, e.g. "nullNAME: DESC:". Equal arrays therefore share one entry, and an
	// empty array leaves the key null, which HashMap accepts.
	for (int i = 0; i < orderByParams.length; i++)
	    key = key + orderByParams[i] + ":";

	sql = SORTFilterMap.get(key);

	if (sql == null) {

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ORDER BY ");

	    for (int i = 0; i < orderByParams.length; i++) {

		// An entry starting with a space is joined to the previous column without a comma: NAME, "
		// DESC", ID gives " ORDER BY NAME DESC,ID".
		if (i == 0) {
		    buf.append(orderByParams[i]);
		} else if (orderByParams[i].startsWith(" ")) {
		    buf.append(orderByParams[i]);
		} else {
		    buf.append("," + orderByParams[i]);
		}
	    }

	    sql = buf.toString();

	    SORTFilterMap.put(key, sql);
	}
	if (PropertyChecker.shouldDisplaySecretTags()) {
		debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)", "orderBySQL=" + sql);
	} else {
		debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)", "orderBySQL= ******");
	}

	return sql;
    }
}
