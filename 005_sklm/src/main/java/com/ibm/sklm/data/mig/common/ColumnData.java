/*
 * Holds a column's type, name and class name, all fixed at construction; only the name can be
 * read.
 */
package com.ibm.sklm.data.mig.common;

public class ColumnData {

	private int type;
	private String name;
	private String className;

	public ColumnData(int type, String name, String className) {
		this.type = type;
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}
}
