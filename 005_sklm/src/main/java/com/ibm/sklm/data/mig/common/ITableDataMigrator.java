/*
 * Declares a per-table data copy from a source to a target connection, plus named custom
 * properties a caller can attach and read.
 */
package com.ibm.sklm.data.mig.common;

import java.sql.Connection;

public interface ITableDataMigrator {
	
	void migrateData(String tableName, String dsnName, Connection srcDbCon,
			Connection targetDbCon) throws Exception;
	
	void addCustomProperty(String propName, Object obj);
	
	Object getCustomProperty(String propName);

}
