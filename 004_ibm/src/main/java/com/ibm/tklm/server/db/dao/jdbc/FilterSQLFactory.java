/*
 * Builds SQL fragments for WHERE filters and ORDER BY clauses, which callers append to their own
 * statements. A single lazily created instance holds caches of generated text. The NamedParameters
 * overload produces placeholder text such as "a=? AND b=?" cached by parameter names, the Map
 * overload inlines quoted literal values and is rebuilt on every call, and generateOrderBy joins
 * column names and caches the clause by the array contents. Trace output shows filters only when
 * shouldDisplaySecretTags is on.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FilterSQLFactory {

	private static final String CLASS_NAME = FilterSQLFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Created on the first getInstance() call; its caches then last as long as the class is
	 * loaded.
	 */
	private static FilterSQLFactory factory = null;
	/**
	 * Maps an ordered-name key to generated placeholder SQL; entries are never removed.
	 */
	private Map<String,String> ANDFilterMap = null;
	private Map<String,String> SORTFilterMap = null;
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

	
	private FilterSQLFactory () {
		
		ANDFilterMap = new HashMap<String,String>();
		SORTFilterMap = new HashMap<String,String>();
	}
	
	
	public static FilterSQLFactory getInstance () {
		
		if (factory == null) {
			factory = new FilterSQLFactory ();
		}
		
		return factory;
		
	}
	
	
	/**
	 * Generate a SQL like
	 * '<columnName>=? AND <columnName>=?'
	 * 
	 * @param filterParams
	 * @return
	 * @throws TklmDataStoreException
	 */
	public String generateANDFilter(NamedParameters filterParams) throws TklmDataStoreException {
		
		String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object [] {filterParams});
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object [] {"******"});
		}
		String sql = null;
		
		// The key depends only on parameter names and their order, so calls with different values
		// share one cached string; the values are bound later through the placeholders.
		String key = filterParams.getOrderedParameterNames();
		
		sql = ANDFilterMap.get(key);
		
		// If the sql was not already generated
		if (sql == null) {

			StringBuffer buf = new StringBuffer();

			Iterator iter = filterParams.getOrderedNameIterator();
			// iterate the param names
			while (iter.hasNext()) {
				String paramName = (String)iter.next();
				buf.append(paramName);
				buf.append("=");
				buf.append("?");
				// " AND " is added only between names: names a and b give "a=? AND b=?", a single
				// name gives "a=?", and no names give an empty string that is also cached.
				if (iter.hasNext()) {
					buf.append(" AND ");
				}
			}

			sql = buf.toString();
			
			// store in the cache
			ANDFilterMap.put(key, sql);
		}
		if (shouldDisplaySecretTags) {
			debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL=" + sql);
		} else {
			debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL= ******");
		}
		return sql;
	}
	
	
	/**
	 * Generate a SQL like
	 * ' AND <columnName>='<value>'' (or IS NULL / LIKE for wildcard searches)
	 * 
	 * @param filterParams
	 * @param wildCardSearch
	 * @return
	 * @throws TklmDataStoreException
	 */
	public String generateANDFilter(Map filterParams, boolean wildCardSearch) throws TklmDataStoreException {
		
		String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)";
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object [] {filterParams});
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object [] {"******"});
		}
		
		String sql = null;
		
		StringBuffer buf = new StringBuffer();

		// Terms follow the map's iteration order, and every term starts with " AND ", so the
		// result is meant to follow an existing condition, for example {status: x} gives " AND
		// status='x'".
		Set keys = filterParams.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
			String key = (String)itr.next();
			buf.append (" AND ");
			buf.append(key);
			Object value = filterParams.get(key);
			// Only wildcard searches on String values get special handling: the literal text NULL
			// becomes IS NULL, and a value containing % becomes a LIKE comparison.
			if (wildCardSearch && value instanceof String) {
                	// escape embedded quotes in the literal
                	if (value.equals("NULL")) buf.append(" IS NULL ");
                	else if (value.toString().contains("%")) {
                		buf.append (" LIKE ");
                		buf.append("'"+value.toString().replace("'", "''")+"'");
                	} else {
                		buf.append("=");
                		// Single quotes are doubled, so O'Brien is written as 'O''Brien'.
                		buf.append("'"+value.toString().replace("'", "''")+"'");
                	}
                
			} else {
				buf.append("=");
				// Non-string values are also quoted after String.valueOf, so 5 becomes '5'.
				buf.append("'"+String.valueOf(value).replace("'", "''")+"'");
			}
			// sql is assigned only inside the loop, so an empty map returns null rather than an
			// empty string.
			sql = buf.toString();
		}
		
		if (shouldDisplaySecretTags) {
			debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL=" + sql);
		} else {
			debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, filterParams)", "filterSQL= ******");
		}

		return sql;
		
		
	}
	
	/**
	 * Generate a SQL like
	 * ' ORDER BY <orderByParams[0]>,<orderByParams[1]>,<orderByParams[2]>...
	 * 
	 * @param orderByParams
	 * @return
	 * @throws TklmDataStoreException
	 */
	public String generateOrderBy(String [] orderByParams) throws TklmDataStoreException {
		
		String methodName = "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)";
		
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object [] {orderByParams});
		} else {
			debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object [] {"******"});
		}
		
		String sql = null;
		
		String key = null;
		// The key joins every element followed by a colon, so arrays with the same elements in the
		// same order reach the same cache entry.
		for (int i=0; i<orderByParams.length; i++) {
			
			key = key + orderByParams[i] + ":";
		}
		
		sql = SORTFilterMap.get(key);
		
		if (sql == null) {
			
			StringBuffer buf = new StringBuffer ();
			
			// generate ' order by' clause
			buf.append(" ORDER BY ");
			
			// iterate each passed column
			for ( int i=0; i<orderByParams.length; i++) {
				
		          // if the first element
		          if(i == 0) {
		        	  buf.append(orderByParams[i]);

		          }else if(orderByParams[i].startsWith(" ")) {
		        	  buf.append(orderByParams[i]);
		        	  
		          }else{
		        	  buf.append("," + orderByParams[i]);
		          }

			}
			
			// An empty array yields just " ORDER BY " with no columns.
			sql = buf.toString();

		    // store in the cache
			SORTFilterMap.put(key, sql);
		}
		
		if (shouldDisplaySecretTags) {
			debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)", "orderBySQL=" + sql);
		} else {
			debug.exit("klmstoreapi", CLASS_NAME, "generateSearchByAndFilter(tableName, tableNameSuffix, orderByParams)", "orderBySQL= ******");
		}

		
		return sql;
	}
	
}
