/*
 * Takes the name alias from the ALIAS entry of the filled parameter map.
 */
package com.ibm.tklm.server.db.dao.jdbc.changeset;

public class AliasChangeSetHandler extends AbstractSingleParamChangeSetHandler {


    public AliasChangeSetHandler(String tableName) {
        super(tableName);
    }

	public String getParameterName() {
		return "ALIAS";
	}
    
}
