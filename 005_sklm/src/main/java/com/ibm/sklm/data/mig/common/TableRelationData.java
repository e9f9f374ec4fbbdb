/*
 * Holds a table name and the names of its parent tables, so that a list of tables can be sorted
 * with parents first. Equality and hashing use only the table name.
 */
package com.ibm.sklm.data.mig.common;

public class TableRelationData implements Comparable<TableRelationData> {

	private String tableName;
	private String[] parentTables;
	
	public TableRelationData(String tableName, String[] parentTables){
		this.tableName = tableName;
		this.parentTables = parentTables;
	}
	
	public TableRelationData(String tableName){
		this(tableName, null);
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String[] getParentTables() {
		return parentTables;
	}
	public void setParentTables(String[] parentTables) {
		this.parentTables = parentTables;
	}
	
	/**
	 * True when this table's name appears in trd's parent list; a null or empty list means trd has
	 * no parents.
	 */
	public boolean isParentOf(TableRelationData trd){
		String[] tdParentTbls = trd.getParentTables();
		if(tdParentTbls == null || tdParentTbls.length == 0){
			return false;
		}
		
		for(int i =0; i < tdParentTbls.length; i++){
			if(tdParentTbls[i].equals(this.tableName)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * A direct parent sorts before its child (-1) and a direct child after its parent (1).
	 * Unrelated tables, including tables linked only through other tables, compare as 0.
	 */
	@Override
	public int compareTo(TableRelationData o) {
		
		if(this.isParentOf(o)){
			return -1;
		}
		
		if(o.isParentOf(this)){
			return 1;
		}
		
		return 0;
	}
	
	public boolean hasParents(){
		return parentTables != null && parentTables.length > 0;
	}

	@Override
	public String toString() {
		return this.tableName;
	}	
	
	@Override
	public boolean equals(Object o) {
		
		if(o instanceof TableRelationData){
			// Only names are compared, so two entries with different parent lists are equal.
			return ((TableRelationData) o).getTableName().equals(tableName);
		}
		
		// For any object that is not a TableRelationData, this falls back to identity and returns
		// false.
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		if(tableName != null){
			return tableName.hashCode();
		}
		
		return super.hashCode();
	}
	
}
