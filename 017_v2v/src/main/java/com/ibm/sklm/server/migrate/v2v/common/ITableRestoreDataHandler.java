/*
 * Declares hooks for Java processing around restoring one table: work before and after its
 * extracted data is loaded, filling default values, handling template data, and a key-value
 * property store the hooks can share.
 */
package com.ibm.sklm.server.migrate.v2v.common;

import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.exception.KLMException;

import java.sql.Connection;
import java.util.List;

/* This is structure for adding any Java processing into restore 
 * of any tables
 */

public interface ITableRestoreDataHandler {

	void preTableRestoreProcessing(Connection connection, TableNameDetails sourceTgtTableNameDetails,
			String extractedTablePath) throws Exception;

	boolean handleTemplateData(SKLMDB sklmDB) throws KLMException;

	void postRestoreTableProcessing(Connection connection, String extractedTablePath) throws Exception;

	void processDefaultValues(TableNameDetails sourceTgtTableNameDetails, String extractedTablePath,
			Connection connection, List<String> okColList) throws Exception;

	/**
	 * Pairs with getCustProperty, so one hook can leave a value under a key for a later call on
	 * the same handler to read.
	 */
	void addCustProperty(String customTaskKey, Object customTaskValue);

	Object getCustProperty(String customTaskKey);

}
