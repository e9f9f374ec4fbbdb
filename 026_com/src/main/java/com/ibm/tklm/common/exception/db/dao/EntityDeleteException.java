/*
 * Data store exception for a failed entity delete, built from a message and flag passed straight
 * to the parent, with group ID, entity ID and a related exception attached afterwards through
 * setters.
 */
package com.ibm.tklm.common.exception.db.dao;

public class EntityDeleteException extends TklmDataStoreException { 
	
	private static final long serialVersionUID = 3230057224897425097L;
	private String groupId = null;
    /**
     * Kept apart from the parent's cause; the only constructor passes no cause, so getEx returns
     * just what setEx stored.
     */
    private Exception ex = null;
    private String entityId = null;
    
    public EntityDeleteException(String message, boolean nls) {
    	super (message, nls);
    }
    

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

	public String getEntityId() {
		return entityId;
	}
	
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
