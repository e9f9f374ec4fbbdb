/*
 * Lists the multi-master rollback steps, each carrying a string that the rollback code matches
 * case-insensitively.
 */
package com.ibm.tklm.server.api.rest;

public enum MMConfigOperations {
	
	RESET_HADR("Reset_HADR"), WASCFG_LOCAL("WAScfg_Local"), WASCFG_HADRDBs("WAScfg_HADRDBs"), DATABASE_INSERT("Database_Insert"),
	DATABASE_UPDATE("Database_Update"),DATABASE_DELETE("Database_Delete");

	private String ops;

	MMConfigOperations(String value) {
		this.ops = value;
	}

	public String getValue() {
		return ops;
	}

}
