package com.ibm.tklm.server.db.dao.jdbc.changeset;

/**
 * A {@link ChangeSetHandler} implementation to process the groupname processing.
 * 
 */
public class GroupChangeSetHandler extends AbstractSingleParamChangeSetHandler {


    public GroupChangeSetHandler(String tableName) {
        super(tableName);
    }

	/**
	 * The GROUPNAME parameter value becomes the change set's name alias.
	 */
	public String getParameterName() {
		return "GROUPNAME";
	}



}
