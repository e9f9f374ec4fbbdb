/*
 * Declares an SKLM data migrator: setting a log stream, migrating data, rollover tasks, client
 * data and timestamps, and reporting finished table names.
 */
package com.ibm.sklm.data.mig.common;

import com.ibm.tklm.common.exception.KLMException;

import java.io.FileOutputStream;

public interface ISKLMMigrator {
	void setLogOutputStream(FileOutputStream os);
	void migrate() throws Exception;
	void migrateRolloverTasks(String sklm_tgt_29_tip_home) throws Exception ;
	String[] getFinishedTables();
	void migrateClientsData() throws KLMException;
	void handleTimestampChanges() throws Exception;
}
