/*
 * Data store exception for a failed group delete, with only the parent's no-argument constructor;
 * a group ID and a related exception are attached after construction and kept apart from any
 * parent cause.
 */
package com.ibm.tklm.common.exception.db.dao;

public class GroupDeleteException extends TklmDataStoreException { 
	
	private static final long serialVersionUID = -2897265763867569936L;
	private String groupId = null;
    private Exception ex = null;
    
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public Exception getEx() {
		return ex;
	}

	public void setEx(Exception ex) {
		this.ex = ex;
	}

	
}
