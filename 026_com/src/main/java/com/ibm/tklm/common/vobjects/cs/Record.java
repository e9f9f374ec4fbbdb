/*
 * Holds one row as its column values together with two query strings supplied by whoever builds
 * it.
 */
package com.ibm.tklm.common.vobjects.cs;

import java.util.List;

public class Record {
	
	private String queryStart;
	private String query;
	private List<ColumnData> dataColumns;
		
	public Record(String queryStart, String query, List<ColumnData> dataColumns) {
		this.queryStart = queryStart;
		this.query = query;
		this.dataColumns = dataColumns;
	}

	public String getQuery() {
		return query;
	}
	
	public List<ColumnData> getDataColumns() {
		return dataColumns;
	}
		
	/**
	 * queryStart is left out of this text.
	 */
	@Override
	public String toString() {
		return "Record [query=" + query + ", dataColumns=" + dataColumns + "]";
	}

	public String getQueryStart() {
		return queryStart;
	}
	
}
