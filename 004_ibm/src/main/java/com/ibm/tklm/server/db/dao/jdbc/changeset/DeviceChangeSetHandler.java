package com.ibm.tklm.server.db.dao.jdbc.changeset;

/**
 * A {@link ChangeSetHandler} implementation to process Device's {@link ChangeSetContext}
 * 
 */
public class DeviceChangeSetHandler extends AbstractSingleParamChangeSetHandler {


    public DeviceChangeSetHandler(String tableName) {
        super(tableName);
    }

	/**
	 * The SERIALNO parameter value becomes the change set's name alias.
	 */
	public String getParameterName() {
		return "SERIALNO";
	}

   

}
