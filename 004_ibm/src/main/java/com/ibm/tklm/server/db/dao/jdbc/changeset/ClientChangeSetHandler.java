package com.ibm.tklm.server.db.dao.jdbc.changeset;

/**
 * A {@link ChangeSetHandler} implementation to process Clients' {@link ChangeSetContext}
 * 
 */
public class ClientChangeSetHandler extends AbstractSingleParamChangeSetHandler {


    public ClientChangeSetHandler(String tableName) {
        super(tableName);
    }

	/**
	 * The NAME parameter value becomes the change set's name alias.
	 */
	public String getParameterName() {
		return "NAME";
	}

}
