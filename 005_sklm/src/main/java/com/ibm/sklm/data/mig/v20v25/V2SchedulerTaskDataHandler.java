/*
 * Exports scheduled rollover tasks from the source task table into the text file
 * SKLM_HOME/migration/scheduledTasks.txt rather than inserting them into the target. Any existing
 * file is deleted first. For each task that has not expired, NAME is split on '|' into rollover
 * type, task type and entity id. The rollover type is mapped to a numeric task code and a device
 * type, NEXTFIRETIME is formatted as a start date, and the entity id is resolved through the
 * source database to a key group name or a certificate alias. One quoted, comma-separated line is
 * then written. A NAME with fewer than three tokens throws and stops the export.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class V2SchedulerTaskDataHandler extends GenericTableDataMigrator {
	
	public static final String QUOTE = "\"";
	public static final String COMMA = ",";
	
	protected static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_SCH_TASK.name();
	protected static final String SEL_SQL = "SELECT TASKID, TASKTYPE, NAME ,NEXTFIRETIME FROM "+ TABLE_NAME;

	@Override
	public void migrateData(String sourceTableName, String targetTableName, Connection sourceConn, Connection targetConn) throws Exception {
		
		
		// SKLM_HOME must be set, because System.getProperty returns null otherwise and replace
		// then throws NullPointerException. Backslashes become forward slashes before
		// File.separator is appended.
		String fileName = System.getProperty("SKLM_HOME").replace("\\","/") + File.separator + "migration" + File.separator;
		fileName += "scheduledTasks.txt";
        log("Extracting data from KMT_SCH-TASK table and writing the task info to  file " + fileName );
		File scheduledTaskFile = new File(fileName);
		if (scheduledTaskFile.exists()) {
			scheduledTaskFile.delete();
		}
    	 BufferedWriter writer = null;
		 try {
        	 FileOutputStream fout = new FileOutputStream(scheduledTaskFile);
             OutputStreamWriter s = new OutputStreamWriter(fout);
             writer = new BufferedWriter(s);
		 } catch (Exception ex) {
			 if (writer != null) {
				 writer.close();
			 }
			throw ex;
		 }
		ResultSet sourceRS;
		sourceRS = sourceConn.createStatement().executeQuery(SEL_SQL);
		while(sourceRS.next()){
			// Only a BigDecimal value can mark a task as expired; null and other types are never
			// skipped.
			Object expireTime = sourceRS.getObject("NEXTFIRETIME");
			if(taskExpired(expireTime)) {
				log("Rollover task " + sourceRS.getString("NAME") +
						" has expired. Skipping this task");
				continue;
			}
			
			String taskId = sourceRS.getString("TASKID");
			String name = sourceRS.getString("NAME");
			
			// getDouble returns 0 for SQL NULL, so a null fire time becomes the epoch date as
			// formatted in the JVM's default time zone.
			Double nextFireTime = sourceRS.getDouble("NEXTFIRETIME");
			// For example, "LTO_X|T1|abc&LTO" gives rollOverType "LTO_X", taskType "T1" and
			// entityId "abc&LTO". Tokens after the third are ignored.
			StringTokenizer tokens = new StringTokenizer(name, "|");
			String rollOverType = null;
			String taskType = null;
			String entityId = null; 
			String devType = "";
			String startDate = "";
			int taskTypeInt = 0;
			if( tokens.hasMoreTokens()) {
				rollOverType = tokens.nextToken();
			}
			if( tokens.hasMoreTokens()) {
				taskType = tokens.nextToken();
			}
			if( tokens.hasMoreTokens()) {
				entityId = tokens.nextToken();
			}
			taskId.replace(".","");
			
			log("rollOverType=" + rollOverType + " " 
					+ "taskType=" + taskType + " " 
					+"entityId=" + entityId);
			if (rollOverType == null || taskType == null || entityId == null) {
				throw new Exception(name + " - This  roll over task is not in the correct format");
			}
			// JAG_SYSTEM_DEFAULT_ROLLOVER maps to code 1 and 3592, and JAG_SYSTEM_PARTNER_ROLLOVER
			// to code 2 and 3592. Any type starting with LTO maps to code 0 and LTO. Any other
			// type keeps code 0 with an empty device type, so it is also resolved as a key group.
			if ( rollOverType.equals("JAG_SYSTEM_DEFAULT_ROLLOVER") ) {
				devType = "3592";
				taskTypeInt = 1;
			} else if ( rollOverType.equals("JAG_SYSTEM_PARTNER_ROLLOVER") ) {
				devType = "3592";
				taskTypeInt = 2;
			} else if ( rollOverType.startsWith("LTO") ) {
				devType = "LTO";
				taskTypeInt = 0;
			} 
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long fireTime = (long) nextFireTime.doubleValue();
			startDate = sdf.format(new Date(fireTime));
			String refIdentifier = entityId;
			// Entity id may carry a device type after '&'
			if (entityId.contains("&")) {
				refIdentifier = entityId.substring(0, entityId.indexOf('&'));
				// The suffix after '&' overrides the device type chosen from the rollover type,
				// e.g. "abc&LTO" gives refIdentifier "abc" and devType "LTO".
				devType = entityId.substring(entityId.indexOf('&')+1);
			}
			// Both lookups return "" when nothing matches, so an unresolved reference still
			// produces a line, with an empty quoted field.
			if (taskTypeInt == 0 ) {
				refIdentifier = getGroupNameForKeyGroup(sourceConn, refIdentifier);
			} else if ( (taskTypeInt == 1 ) || (taskTypeInt == 2 )  ) {
				refIdentifier = getAliasForCertificate(sourceConn, refIdentifier);
			}
			// The line format is "taskId","name",code,"ref","yyyy-MM-dd","devType" followed by a
			// newline, with only the numeric code left unquoted.
			String taskString = QUOTE + taskId +QUOTE + COMMA + 
								QUOTE + name + QUOTE + COMMA + 
								taskTypeInt + COMMA +
								QUOTE + refIdentifier + QUOTE + COMMA + 
										QUOTE + startDate + QUOTE + COMMA + 
										QUOTE + devType + QUOTE + "\n";
			log("Writing Formatted task to file - " + taskString);
			try {
				writer.write(taskString);
			} catch (IOException e) {
				if (writer != null) {
					writer.close();
				 }
				throw e;
			}
		
		}
		// Closing flushes the BufferedWriter; without it, buffered lines could never reach the
		// file.
		try {
			if (writer != null) {
				 writer.close();
			} 
		 } catch (IOException e) {
				throw e;
		 }
		
	}
	
	/**
	 * Returns true only for a BigDecimal fire time, read as epoch milliseconds, that lies before
	 * the current time.
	 */
	private boolean taskExpired(Object nextFireTime) {
		if(nextFireTime == null) {
			return false;
		}
		if (nextFireTime instanceof BigDecimal) {
			
			BigDecimal bd = (BigDecimal) nextFireTime;
			Date expireTime = new Date(bd.longValue());
			Date currentTime = new Date();
			if (currentTime.after(expireTime)) {
				return true;
			}
			return false;
			
		} else {
			return false;
		}
	}
	
	/**
	 * Joins the certificate to its certificate-store relation row by UUID and takes the first
	 * alias. It returns "" when there is no row, the alias is null, or the query fails.
	 */
	private String getAliasForCertificate(Connection dataConnection, String refIdentifier) {
		String alias = "";

		try {
			String query = "SELECT KMT_CERTSTR_RN.ALIAS from KMT_CERT, KMT_CERTSTR_RN where KMT_CERT.UUID= ?" +
					" AND KMT_CERT.UUID=KMT_CERTSTR_RN.UUID";
			PreparedStatement ps = dataConnection.prepareStatement(query);
			ps.setString(1, refIdentifier);
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				alias = rs.getString(1);
			}
			if(alias == null) {
				alias = "";
			}
		} catch ( Exception ex) {
			// Lookup failures leave the alias empty
		}
		return alias;
	}
	
	/**
	 * Returns the first GROUPNAME whose UUID matches, or "" when there is none, the value is null,
	 * or the query fails.
	 */
	private String getGroupNameForKeyGroup(Connection dataConnection, String refIdentifier) {
		String alias = "";

		try {
			String query = "SELECT GROUPNAME from KMT_GROUP WHERE UUID = ?";
			PreparedStatement ps = dataConnection.prepareStatement(query);
			ps.setString(1, refIdentifier);
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				alias = rs.getString(1);
			}
			if(alias == null) {
				alias = "";
			}
		} catch ( Exception ex) {
			// Lookup failures leave the group name empty
		}
		return alias;
	}

}
