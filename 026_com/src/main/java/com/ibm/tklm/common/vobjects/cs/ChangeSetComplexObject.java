/*
 * Lets a change-set object attach a related child by a type string and an id.
 */
package com.ibm.tklm.common.vobjects.cs;

public interface ChangeSetComplexObject {
	
	public void add(String type, String id);
	
}
