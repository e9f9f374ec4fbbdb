/*
 * Writes scheduler task rows in the KMT_SCH_TASK table and, in updateTimestamp, also in the
 * KMT_TIMER_TASK table. Callers use the shared instance from getInstance(). The update method
 * claims a task by writing the application name as its owner token along with a UTC timestamp.
 * updateSchedulerTaskUpdateTime refreshes only the timestamp, and updateChangeSetFordelete records
 * a delete entry for a task id through Utils. updateTimestamp fills LAST_UPDATE_TIMESTAMP in both
 * tables for rows that have none.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SchedulerTaskDataUpdate {
	private KMSDebug debug = KMSDebug.getDebug();
	public static final String TABLE_NAME = "KMT_SCH_TASK";
	private static final String FILTER_COLUMN = "TASKID";
	private static final String UPDATE_COLUMN_NAME = "OWNERTOKEN";
	public static final String className = SchedulerTaskDataUpdate.class
			.getName();
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	/**
	 * Sets the timestamp only on rows where it IS NULL, so rows that already carry a timestamp
	 * keep theirs; the single placeholder is bound in updateTimestamp.
	 */
	private String UPDATE_TIMESTAMP = "UPDATE " + TABLE_NAME + " SET " + COLUMN_LASTUPDATETIMESTAMP + " = ? WHERE " + COLUMN_LASTUPDATETIMESTAMP + " IS NULL";
	/**
	 * Same statement for the KMT_TIMER_TASK table; it receives the same value.
	 */
	private String UPDATE_TIMESTAMP_CONTAINER = "UPDATE KMT_TIMER_TASK SET " + COLUMN_LASTUPDATETIMESTAMP + " = ? WHERE " + COLUMN_LASTUPDATETIMESTAMP + " IS NULL";
		
	private static SchedulerTaskDataUpdate theInstance = null;

	/*
	 * Private constructor; use getInstance().
	 */
	private SchedulerTaskDataUpdate() {
	}

	/**
	 * @return SchedulerTaskDataUpdate
	 */
	public static SchedulerTaskDataUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new SchedulerTaskDataUpdate();
		}
		return theInstance;
	}
	
	public void update(String uuid) 
			throws TklmDataStoreException {
		final String methodName = "update(taskId)";
		// A null id logs entry and exit and returns without touching the database.
		if (uuid == null) {
			debug.entry("klmstoreapi", className, methodName, new Object[] {"Null parameter"});
			debug.exit("klmstoreapi", className, methodName);
			return;
		} else 
			debug.entry("klmstoreapi", className, methodName, new Object[] {uuid});

		// Stays 0 when the id is not numeric, and that selects the string filter below.
		int taskId = 0;
		try {
			taskId = Integer.parseInt(uuid);
		} catch (NumberFormatException ex) {
			/*
			 * Not numeric; the id is used as a string.
			 */
			debug.trace("klmstoreapi", SchedulerTaskDataUpdate.class.getName(), methodName, ex.getMessage());
		}
		
		NamedParameters filterParams = new NamedParameters();
		// An id such as "42" is matched as the integer 42, while "abc" fails to parse and is
		// matched as the string "abc"; "0" parses to 0 and so also takes the string branch.
		if(taskId != 0)
			filterParams.addParam(FILTER_COLUMN, taskId);
		else
			filterParams.addParam(FILTER_COLUMN, uuid);
		
		NamedParameters updateParams = new NamedParameters();
		// The owner token is the application name from JNDI, or an empty string when that lookup
		// fails.
		updateParams.addParam(UPDATE_COLUMN_NAME, getApplicationName());
		// The current time is converted to UTC before it is stored.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", ts);
		
		Update update = new Update();
		update.execute(TABLE_NAME, "", updateParams, filterParams);
			 
		debug.exit("klmstoreapi", className, methodName);
	}
	
	public void updateSchedulerTaskUpdateTime(String uuid) 
			throws TklmDataStoreException {
		final String methodName = "update(taskId)";
		if (uuid == null) {
			debug.entry("klmstoreapi", className, methodName, new Object[] {"Null parameter"});
			debug.exit("klmstoreapi", className, methodName);
			return;
		} else 
			debug.entry("klmstoreapi", className, methodName, new Object[] {uuid});

		NamedParameters filterParams = new NamedParameters();
		
		// Unlike update, the id is always matched as a string, and OWNERTOKEN is left unchanged.
		filterParams.addParam(FILTER_COLUMN, uuid);
		
		NamedParameters updateParams = new NamedParameters();
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", ts);
		
		Update update = new Update();
		update.execute(TABLE_NAME, "", updateParams, filterParams);
			 
		debug.exit("klmstoreapi", className, methodName);
	}

	public void updateChangeSetFordelete(String taskId) 
			throws KLMException {
		final String methodName = "update(taskId)";
		if (taskId == null) {
			debug.entry("klmstoreapi", className, methodName, new Object[] {"Null parameter"});
			debug.exit("klmstoreapi", className, methodName);
			return;
		} else 
			debug.entry("klmstoreapi", className, methodName, new Object[] {taskId});
		
		final Map<String, Object> filterParamMap = new HashMap<String, Object>();
		final Map<String, Object> filledParamMap = new HashMap<String, Object>();
		final Map<String, Integer> emptyParamMap = new HashMap<String, Integer>();
		// Only the TASKID filter is filled; the other two maps are passed to Parameters empty.
		filterParamMap.put("TASKID", taskId);
		Parameters parameters = new Parameters(filledParamMap, emptyParamMap, filterParamMap);		
		// The DELETE operation type is passed as its enum ordinal.
		Utils.updateDeleteChangeSet("KMT_SCH_TASK", parameters, KLMChangeSet.CHANGE_OPERATION_TYPE.DELETE.ordinal());
		
					 
		debug.exit("klmstoreapi", className, methodName);
	}


	
	private String getApplicationName() {
		String applicationName;
		try {
			// Reads the standard Java EE java:app/AppName entry, which names the enclosing
			// application.
			applicationName = (String) new InitialContext()
					.lookup("java:app/AppName");
		} catch (NamingException e) {
			applicationName = "";
		}
		return applicationName;
	}
	
	public void updateTimestamp() throws TklmDataStoreException {
		final String methodName = "updateTimestamp";
		this.debug.entry("klmstoreapi", className, methodName);

		PreparedStatement psmt = null;
		PreparedStatement psmtContainer = null;
		
		try {
			// Both statements are prepared before either one runs, so a failure while preparing
			// leaves both tables unchanged.
			psmt = Utils.createPreparedStatement(this.UPDATE_TIMESTAMP);
			psmtContainer = Utils.createPreparedStatement(this.UPDATE_TIMESTAMP_CONTAINER);
			/* Mark an incremental backup as required. */
			Update.setFlagIncrementalBackupRequired();

			/*
			 * Obtain the current timestamp.
			 */
			final Timestamp ts = TKLMUtil.formatDateToUTC(new Date());

			/*
			 * Prepare the statement.
			 */
			psmt.setObject(1, ts);
			// Both tables receive the same timestamp value.
			psmtContainer.setObject(1, ts);

			/*
			 * Execute the statement.
			 */
			psmt.execute();
			psmtContainer.execute();
		} catch (SQLException e) {
			// Any SQL failure, including one from the second statement after the first has run, is
			// rethrown as TklmDataStoreException.
			throw new TklmDataStoreException(e);
		} finally {
			/* Close the statement. */
			if (psmt != null) {
				// Each statement is closed in its own try and close failures are ignored, so a
				// failure closing the first statement still lets the second one close.
				try {
					psmt.close();
				} catch (SQLException e) {
				}
			}
			
			if (psmtContainer != null) {
				try {
					psmtContainer.close();
				} catch (SQLException e) {
				}
			}
		}
		this.debug.exit("klmstoreapi", className, methodName);
	}
	
}
