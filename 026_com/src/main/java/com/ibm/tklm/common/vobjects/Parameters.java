/*
 * Carries the three column maps of one statement so they can be stored and replayed with a change
 * set, and prints only their column names.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Map;

/**
 * The column values bound by one insert, update or delete, kept with its change set: the columns
 * bound to a value, the columns bound to SQL NULL (with their SQL type), and the filter columns
 * of the WHERE clause. A change set may store it in serialized form, so the field layout is part
 * of the stored data.
 */
public class Parameters implements Serializable {

	private static final long serialVersionUID = -2214503672985034461L;

	private Map<String, Object> filledParamMap;
	private Map<String, Integer> emptyParamMap;
	private Map<String, Object> filterParamMap;

	public Parameters() {
	}

	/**
	 * Keeps both maps by reference, so later changes to them show here; the filter map stays null.
	 */
	public Parameters(Map<String, Object> filledParamMap, Map<String, Integer> emptyParamMap) {
		this.filledParamMap = filledParamMap;
		this.emptyParamMap = emptyParamMap;
	}

	public Parameters(Map<String, Object> filledParamMap, Map<String, Integer> emptyParamMap,
			Map<String, Object> filterParamMap) {
		this(filledParamMap, emptyParamMap);
		this.filterParamMap = filterParamMap;
	}

	public Map<String, Object> getFilledParamMap() {
		return filledParamMap;
	}

	public Map<String, Object> getFilterParamMap() {
		return filterParamMap;
	}

	/**
	 * Lists the column names only; the bound values may be key material or passwords, and this
	 * text goes to trace output.
	 */
	@Override
	public String toString() {
		return "Parameters [filled=" + keys(filledParamMap) + ", empty=" + keys(emptyParamMap)
				+ ", filter=" + keys(filterParamMap) + "]";
	}

	/**
	 * Returns the key set view, or null so that a missing map prints as "null". For example, a
	 * filled map with columns A and B prints as "filled=[A, B]", in the map's own key order.
	 */
	private static Object keys(Map<String, ?> map) {
		return (map == null) ? null : map.keySet();
	}

}
