/*
 * Collects named values for a SQL statement and keeps them in two places: a name-to-value map for
 * lookup, and a list of names in the order they were added. Callers fill the object through the
 * addParam overloads or addNullParam. Package code then reads it back through getMap and the two
 * ordered iterators, which walk the name list and fetch each value from the map.
 * getOrderedParameterNames joins the same list into a colon-separated string, which
 * SearchSQLFactory puts into its cache keys. Entry and exit traces mask values unless secret tags
 * may be displayed; the string and array overloads also mask any column that Utils.isSecret flags.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.PropertyChecker;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NamedParameters {

	private static final String className = NamedParameters.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private final String category = "klmstoreapi";

	/**
	 * Holds the latest value per name. addNullParam stores a null value, so contains still reports
	 * that name as present.
	 */
	Map<String, Object> params = null;
	/**
	 * Records every add in order, so adding one name twice leaves it here twice while the map
	 * keeps only the second value. In that case size exceeds getSize, and both ordered iterators
	 * visit the name twice, yielding the later value each time.
	 */
	List<String> orderedParamNames = null;

	public NamedParameters() {
		params = new HashMap<String, Object>();
		orderedParamNames = new ArrayList<String>();
	}

	/**
	 * Stores the text under the column name and appends the name to the order list; adding an
	 * existing name replaces its value but appends the name again.
	 */
	public void addParam(String columnName, String paramValue) {
		String methodName = "addParam(String, String)";
		// When secret tags may be displayed, the value is traced unless Utils.isSecret flags the
		// column name; otherwise the value is always masked.
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, Utils.isSecret(columnName)?"******":paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}
	
	public void addParam(String columnName, BigDecimal paramValue) {
		String methodName = "addParam(String, BigInteger)";
		// The numeric, timestamp and boolean overloads trace the value whenever secret tags may be
		// displayed, with no per-column check.
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}	

	public void addParam(String columnName, int paramValue) {
		String methodName = "addParam(String, int)";
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}

	public void addParam(String columnName, long paramValue) {
		String methodName = "addParam(String, long)";
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}

	public void addParam(String columnName, Timestamp paramValue) {
		String methodName = "addParam(String,  java.sql.Timestamp)";
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}

	public void addParam(String columnName, boolean paramValue) {
		String methodName = "addParam(String,  boolean)";
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}
		
	/**
	 * The array overloads store the caller's array itself, so later changes to that array show
	 * through getParamValue and the value iterator.
	 */
	public void addParam(String columnName, char[] paramValue) {
		String methodName = "addParam(String,  char[])";
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, Utils.isSecret(columnName)?"******":paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}

	public void addParam(String columnName, byte[] paramValue) {
		String methodName = "addParam(String,  byte[])";
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { columnName, Utils.isSecret(columnName)?"******":paramValue });
		else debug.entry(category, className, methodName, new Object[] { columnName, "******" });
		params.put(columnName, paramValue);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}

	/**
	 * Maps the name to null and records its position, so the value iterator yields null at that
	 * spot in the order.
	 */
	public void addNullParam(String columnName) {
		String methodName = "addNullParam(String)";
		debug.entry(category, className, methodName, new Object[] { columnName });
		params.put(columnName, null);
		orderedParamNames.add(columnName);
		debug.exit(category, className, methodName);
	}

	/**
	 * Looks the name up in the map only. It returns null both for a name added through
	 * addNullParam and for a name never added, so use contains to tell them apart.
	 */
	public Object getParamValue(String paramName) {
		String methodName = "getParamValue (String)";
		if (PropertyChecker.shouldDisplaySecretTags()) debug.entry(category, className, methodName, new Object[] { paramName });
		else debug.entry(category, className, methodName, new Object[] { "******" });
		// The exit trace repeats the lookup so the value can be logged or masked under the same
		// rules as the entry trace.
		if (PropertyChecker.shouldDisplaySecretTags()) debug.exit(category, className, methodName, new Object[] { Utils.isSecret(paramName)?"******":params.get(paramName) });
		else debug.exit(category, className, methodName, new Object[] { "******" });
		return params.get(paramName);
	}

	/**
	 * Get the count of the key/value pair for the NamedParamters object.
	 * 
	 * @return int The count of the key/value pair for the NamedParamters object.
	 */
	public int getSize() {
		String methodName = "getSize";
		debug.entry(category, className, methodName);
		// Counts distinct names in the map, which is fewer than size when a name was added more
		// than once.
		debug.exit(category, className, methodName, "param size=" + params.size());
		return params.size();
	}
	
	/**
	 * Returns the live map rather than a copy, so any change made through it alters this object.
	 */
	Map getMap() {
		return this.params;
	}

	Iterator getOrderedNameIterator() {
		return new OrderedNameIterator();
	}

	public class OrderedNameIterator implements Iterator {

		/**
		 * Takes its iterator from the name list when this object is created; adding a parameter
		 * after that makes the next ArrayList iterator call throw ConcurrentModificationException.
		 */
		private final Iterator iter = orderedParamNames.iterator();

		public OrderedNameIterator() {
		}

		public boolean hasNext() {
			return iter.hasNext();
		}

		public String next() {
			return (String) iter.next();
		}

		/**
		 * Removal is not supported; only the add methods change the contents.
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	Iterator getOrderedValueIterator() {
		return new OrderedValueIterator();
	}

	public class OrderedValueIterator implements Iterator {

		private final Iterator iter = orderedParamNames.iterator();

		public OrderedValueIterator() {
		}

		public boolean hasNext() {
			return iter.hasNext();
		}

		/**
		 * Resolves each name through the map, so a repeated name yields its latest value at each
		 * of its positions.
		 */
		public Object next() {
			String paramName = (String) iter.next();
			return params.get(paramName);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Get all the param names and values in string format, masking secret values.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Walks the map's key set, so lines come in hash order rather than insertion order, and a
		// repeated name appears once. For example, A=1 and B=2 give "A: 1\nB: 2" or the reverse.
		Iterator iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String paramName = (String) iter.next();
			Object paramValue = params.get(paramName);
			buff.append(paramName + ": ");
			// Secret names are masked here whatever the display setting.
			if (Utils.isSecret(paramName)) buff.append("******");
			else buff.append(paramValue);
			if (iter.hasNext()) {
				buff.append("\n");
			}
		}

		return buff.toString();
	}

	/**
	 * Get a string containing each parameter name separated by a colon (:).
	 * The names are in the order they were added.
	 * 
	 * @return String
	 */
	public String getOrderedParameterNames() {
		String methodName = "getOrdereParameterNames()";
		debug.entry(category, className, methodName);
		StringBuffer buff = new StringBuffer();
		// For names UUID then VERSION this yields "UUID:VERSION"; an empty object yields an empty
		// string.
		Iterator iter = orderedParamNames.iterator();
		while (iter.hasNext()) {
			String paramName = (String) iter.next();
			buff.append(paramName);
			if (iter.hasNext()) buff.append(":");
		}
		if (PropertyChecker.shouldDisplaySecretTags()) debug.exit(category, className, methodName, buff.toString());
		else debug.exit(category, className, methodName, "******");
		
		return buff.toString();
	}
	
	/**
	 * Size of the ordered names list
	 * 
	 * @return int
	 */
	public int size() {
		int size = 0;
		if (orderedParamNames != null) size = orderedParamNames.size();
		return size;
	}
	
	/**
	 * Check for existence of param name in params map
	 * 
	 * @param paramName
	 * @return boolean
	 */
	public boolean contains(String paramName) {
		// Also true for names added through addNullParam.
		return params.containsKey(paramName);
	}
}
