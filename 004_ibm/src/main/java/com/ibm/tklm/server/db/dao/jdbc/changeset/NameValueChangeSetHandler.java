package com.ibm.tklm.server.db.dao.jdbc.changeset;

/**
 * A {@link ChangeSetHandler} implementation to process name value {@link ChangeSetContext}
 * 
 */
public class NameValueChangeSetHandler extends AbstractSingleParamChangeSetHandler {


    public NameValueChangeSetHandler(String tableName) {
        super(tableName);
    }

	/**
	 * The NAME_VALUE parameter value becomes the change set's name alias.
	 */
	public String getParameterName() {
		return "NAME_VALUE";
	}

    

}
