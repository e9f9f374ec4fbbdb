/*
 * Reads, updates and inserts rows in the KMT_MM_INSTANCE_STATUS table, where a row is found by its
 * instance ID and service pair and holds per-port status codes, notification details and
 * timestamps. Callers get the one shared object through getInstance and pass their own Connection
 * to each method. The methods close only the statements and result sets they open; they never
 * commit or close the caller's connection. getMultiMasterStatus reports whether a row exists: the
 * instance ID on the returned object is filled in only when a row matches, so a caller can choose
 * between update and create. Both write paths set LAST_UPDATE_TIMESTAMP to the current time
 * converted by TKLMUtil.formatDateToUTC, and both wrap any SQLException in AgentException.
 */
package com.ibm.sklm.agent.db.dao;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class KMTMultiMasterInstanceStatusEntity 
{
	/** 
	 * Trace Mechanism
	 */
	private static final String CLASS_NAME = KMTMultiMasterInstanceStatusEntity.class.getName();
	/**
	 * The logger is held per object, but because the class is a singleton there is in practice
	 * one.
	 */
	private final AgentLogger debug = AgentLogger.getDebug();
	
	/**
	 * The datastore table name
	 */
	public static final String TABLE_NAME = "KMT_MM_INSTANCE_STATUS";
	
	/**
	 * A possible port status value indicating the port is running.
	 */
	public static final int STATUS_RUNNING = 0;
	
	/**
	 * A possible port status value indicating the port can not be reached.
	 */
	public static final int STATUS_NOT_REACHABLE = 1;
	
	/**
	 * A possible port status value indicating the port status is not applicable.
	 */
	public static final int STATUS_NA = 2;
	
	/**
	 * Table Column String Representations
	 */
	public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
	/**
	 * These names are joined into the SQL text below, so changing one changes every statement that
	 * uses it.
	 */
	public static final String COLUMN_TIME = "TIME";
	public static final String COLUMN_SERVICE = "SERVICE";
	public static final String COLUMN_TCP_PORT_STATUS = "TCP_PORT_STATUS";
	public static final String COLUMN_HTTP_PORT_STATUS = "HTTP_PORT_STATUS";
	public static final String COLUMN_ADMIN_PORT_STATUS = "ADMIN_PORT_STATUS";
	public static final String COLUMN_SSL_PORT_STATUS = "SSL_PORT_STATUS";
	public static final String COLUMN_KMIP_PORT_STATUS = "KMIP_PORT_STATUS";
	public static final String COLUMN_DB_PORT_STATUS = "DB_PORT_STATUS";
	public static final String COLUMN_HADR_PORT_STATUS = "HADR_PORT_STATUS";
	public static final String COLUMN_AGENT_PORT_STATUS = "AGENT_PORT_STATUS";
	public static final String COLUMN_NOTIFICATION_SENT_TIME = "NOTIFICATION_SENT_TIME";
	public static final String COLUMN_NOTIFICATION_SENT_TO = "NOTIFICATION_SENT_T0";
	public static final String COLUMN_AGENTS_REACHABLE = "AGENTS_REACHABLE";
	public static final String COLUMN_LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	
	/**
	 * The private singleton constructor
	 */
	private KMTMultiMasterInstanceStatusEntity()
	{
		
	}
	
	/**
	 * The singleton entity object used for access to the
	 * multi-master instance status table.
	 */
	private static KMTMultiMasterInstanceStatusEntity theInstance = null;
	
	/**
	 * Returns the singleton KMTMultiMasterInstanceStatusEntity
	 * 
	 * @return the singleton KMTMultiMasterInstanceStatusEntity
	 */
	public static KMTMultiMasterInstanceStatusEntity getInstance() {
		// The object is built on the first call, and every later call returns that same object.
		if (theInstance == null) {
			theInstance = new KMTMultiMasterInstanceStatusEntity();
		}
		return theInstance;
	}
	
	/**
	 * Never returns null; it returns a new status object or throws AgentException. Only the
	 * instance ID is copied from the database, and it keeps its default value unless a row matches
	 * both instanceId and service.
	 */
	public KMTMultiMasterInstanceStatus getMultiMasterStatus(Connection connObj, String instanceId, String service) throws AgentException {

		final String methodName = "lookup(connObj, instanceId)";
		debug.entry( "all", CLASS_NAME, methodName, new Object[]{ instanceId, service } );
		
		KMTMultiMasterInstanceStatus multiMasterInstanceStatus = new KMTMultiMasterInstanceStatus();
		// Only INSTANCE_ID is selected, because the row's presence is the whole answer; the status
		// columns are not read back.
		String querySql = "SELECT " + COLUMN_INSTANCE_ID + " FROM " + TABLE_NAME +
			" WHERE " + COLUMN_INSTANCE_ID + "= ? AND " 
					+ COLUMN_SERVICE + "= ?";
		// The full SQL is traced only when the secret-tags property allows it; otherwise a masked
		// placeholder is logged.
		if(PropertyChecker.shouldDisplaySecretTags())
		{
			debug.trace( "all", CLASS_NAME, methodName, "querySql => " + querySql );
		} else {
			debug.trace( "all", CLASS_NAME, methodName, "querySql => ******" );
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connObj.prepareStatement(querySql);
			pstmt.setString(1, instanceId);
			pstmt.setString(2, service);
			rs = pstmt.executeQuery();
			// If more than one row matched, each pass overwrites the ID, so the last row read
			// wins.
			while(rs.next()) {
				// the row exists and set the instanceId
				multiMasterInstanceStatus.setInstanceId(rs.getString(1));
			}
		} catch ( SQLException e ) {
			debug.trace( "all", CLASS_NAME, "lookup(connObj, instanceId)", e );
			throw new AgentException(e);
		} finally {
			// Close local statement and resultSet.
			SKLMAgentUtil.closeResultSet(rs);
			// The statement and result set are closed in finally so they are released on both the
			// success path and the SQLException path.
			SKLMAgentUtil.closeStatement(pstmt);
		}
		debug.exit( "all", CLASS_NAME, methodName, new Object[]{ instanceId, service } );
		return multiMasterInstanceStatus;
	}

	/**
	 * Updates the status row identified by the instance ID and service of the passed
	 * KMTMultiMasterInstanceStatus object.  This method does NOT execute Select statements
	 * to verify updates have completed successfully.
	 * 
	 * @param connObj - A Connection object to the database.
	 * @param multiMasterInstanceStatusChanges - A KMTMultiMasterInstanceStatus object containing the new status values.
	 * @return the SQL update results, or -1 if the instance ID is null
	 * @throws AgentException
	 */
	public int update(Connection connObj, KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges) throws AgentException {

		final String methodName = "update (connObj, multiMasterInstanceStatusChanges)";
		// getInstanceId is called here before the null check below, so a null status object throws
		// NullPointerException instead of returning -1.
		debug.entry( "all", CLASS_NAME, methodName, new Object[]{ multiMasterInstanceStatusChanges.getInstanceId() } );

		PreparedStatement ps = null;
		int updationStatus = -1;

		// With no instance ID, -1 is returned and no SQL runs, which tells this case apart from 0
		// rows updated.
		if( multiMasterInstanceStatusChanges.getInstanceId() == null) {
			debug.exit( "all", CLASS_NAME, methodName, "Null Parameters" );
			return updationStatus;
		}

		// SERVICE is both set (parameter 2) and matched in WHERE (parameter 16) from the same
		// getter, so the stored service keeps its value. The statement has 16 placeholders, and
		// each setter index below must match its position here.
		String queryStr =
			"UPDATE " + TABLE_NAME +
			" SET " 
			+ COLUMN_TIME + "= ?, "
			+ COLUMN_SERVICE + "= ?, "
			+ COLUMN_TCP_PORT_STATUS + "= ?, "
			+ COLUMN_HTTP_PORT_STATUS + "= ?, "		
			+ COLUMN_ADMIN_PORT_STATUS + "= ?, "
			+ COLUMN_SSL_PORT_STATUS + "= ?, "
			+ COLUMN_KMIP_PORT_STATUS + "= ?, "
			+ COLUMN_DB_PORT_STATUS + "= ?, "
			+ COLUMN_HADR_PORT_STATUS + "= ?, "
			+ COLUMN_AGENT_PORT_STATUS + "= ?, "
			+ COLUMN_NOTIFICATION_SENT_TIME + "= ?, "
			+ COLUMN_NOTIFICATION_SENT_TO + "= ?, "
			+ COLUMN_AGENTS_REACHABLE + "= ?, "
			+ COLUMN_LAST_UPDATE_TIMESTAMP + "= ? "
			+ "WHERE " + COLUMN_INSTANCE_ID + "= ? AND " 
			+ COLUMN_SERVICE + "= ?";


		if(PropertyChecker.shouldDisplaySecretTags())
		{
			debug.trace("all", CLASS_NAME, methodName, "queryStr = " + queryStr );
		}
		else
		{
			debug.trace("all", CLASS_NAME, methodName, "queryStr = ******" );
		}

		try {
			ps = connObj.prepareStatement(queryStr);

			//Set parameter values on the prepared Statement
			ps.setTimestamp (1, TKLMUtil.formatDateToUTC(multiMasterInstanceStatusChanges.getTime()));
			ps.setString    (2, multiMasterInstanceStatusChanges.getService());
			ps.setInt       (3, multiMasterInstanceStatusChanges.getTcpPortStatus());
			ps.setInt       (4, multiMasterInstanceStatusChanges.getHttpPortStatus());
			ps.setInt       (5, multiMasterInstanceStatusChanges.getAdminPortStatus());
			ps.setInt       (6, multiMasterInstanceStatusChanges.getSslPortStatus());
			ps.setInt       (7, multiMasterInstanceStatusChanges.getKmipPortStatus());
			ps.setInt       (8, multiMasterInstanceStatusChanges.getDbPortStatus());
			ps.setInt       (9, multiMasterInstanceStatusChanges.getHadrPortStatus());
			ps.setInt       (10, multiMasterInstanceStatusChanges.getAgentPortStatus());
			ps.setString    (11, multiMasterInstanceStatusChanges.getNotificationSentTime());
			ps.setString    (12, multiMasterInstanceStatusChanges.getNotificationSentTo());
			ps.setString    (13, multiMasterInstanceStatusChanges.getAgentsReachable());
			// LAST_UPDATE_TIMESTAMP always takes the current time, never a value from the status
			// object.
			ps.setTimestamp (14, TKLMUtil.formatDateToUTC(new Date()));
			ps.setString	(15, multiMasterInstanceStatusChanges.getInstanceId());
			ps.setString    (16, multiMasterInstanceStatusChanges.getService());

			// Execute the Prepared Statement object with the proper field values to update the instance status.
			updationStatus = ps.executeUpdate();

		} catch (SQLException se) {
			debug.trace( "all", CLASS_NAME, methodName, se );
			throw new AgentException( se );
		} finally {
			// Close the prepared statement
			SKLMAgentUtil.closeStatement(ps);
		}
		debug.exit( "all", CLASS_NAME, methodName);
		return updationStatus;
	}
	
	/**
	 * Inserts one row built from the given object and returns that same object. A null instance ID
	 * throws AgentException before any SQL is prepared.
	 */
	public KMTMultiMasterInstanceStatus create(Connection connObj, KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws AgentException {
		
		final String METHOD_NAME = "create(connObj, multiMasterInstanceStatus)";
		debug.entry( "all", CLASS_NAME, METHOD_NAME );

		PreparedStatement ps = null;
		
		/**
		 * Validate the input parameters
		 */
		if( multiMasterInstanceStatus.getInstanceId() == null) {
			debug.exit( "all", CLASS_NAME, METHOD_NAME, "Null Parameters" );
			throw new AgentException("Instance ID is null");
		}
		
		// The statement lists fifteen columns with fifteen placeholders, and parameter N below
		// binds the Nth column in this list, starting with INSTANCE_ID.
		String queryStr =
				"INSERT INTO " + TABLE_NAME +
				" (" + COLUMN_INSTANCE_ID + ", " 
					+ COLUMN_TIME + ", "
					+ COLUMN_SERVICE + ","
					+ COLUMN_TCP_PORT_STATUS + ", "
					+ COLUMN_HTTP_PORT_STATUS + ", "		
					+ COLUMN_ADMIN_PORT_STATUS + ", "
					+ COLUMN_SSL_PORT_STATUS + ", "
					+ COLUMN_KMIP_PORT_STATUS + ", "
					+ COLUMN_DB_PORT_STATUS + ", "
					+ COLUMN_HADR_PORT_STATUS + ", "
					+ COLUMN_AGENT_PORT_STATUS + ", "
					+ COLUMN_NOTIFICATION_SENT_TIME + ", "
					+ COLUMN_NOTIFICATION_SENT_TO + ", "
					+ COLUMN_AGENTS_REACHABLE + ", "
					+ COLUMN_LAST_UPDATE_TIMESTAMP + ") "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		if(PropertyChecker.shouldDisplaySecretTags())
		{
			debug.trace("all", CLASS_NAME, METHOD_NAME, "queryStr = " + queryStr );
		} else {
			debug.trace("all", CLASS_NAME, METHOD_NAME, "queryStr = ******" );
		}

		try {
			ps = connObj.prepareStatement(queryStr);

			//Set parameter values on the prepared Statement
			ps.setString(1, multiMasterInstanceStatus.getInstanceId());
			ps.setTimestamp(2, TKLMUtil.formatDateToUTC(multiMasterInstanceStatus.getTime()));
			ps.setString(3, multiMasterInstanceStatus.getService());
			ps.setInt(4, multiMasterInstanceStatus.getTcpPortStatus());
			ps.setInt(5, multiMasterInstanceStatus.getHttpPortStatus());
			ps.setInt(6, multiMasterInstanceStatus.getAdminPortStatus());
			ps.setInt(7, multiMasterInstanceStatus.getSslPortStatus());
			ps.setInt(8, multiMasterInstanceStatus.getKmipPortStatus());
			ps.setInt(9, multiMasterInstanceStatus.getDbPortStatus());
			ps.setInt(10, multiMasterInstanceStatus.getHadrPortStatus());
			ps.setInt(11, multiMasterInstanceStatus.getAgentPortStatus());
			ps.setString(12, multiMasterInstanceStatus.getNotificationSentTime());
			ps.setString(13, multiMasterInstanceStatus.getNotificationSentTo());
			ps.setString(14, multiMasterInstanceStatus.getAgentsReachable());
			// The insert time comes from a new Date and is not written back into the status
			// object.
			ps.setTimestamp(15, TKLMUtil.formatDateToUTC(new Date()));

			// Execute the Prepared Statement object with the proper field values.
			ps.executeUpdate();
		} catch (SQLException e) {
			debug.trace( "all", CLASS_NAME, METHOD_NAME, e );
			throw new AgentException( e );
		} finally {
			// Close the prepared statement
			SKLMAgentUtil.closeStatement(ps);
		}
		debug.exit( "all", CLASS_NAME, METHOD_NAME );
		// The object is returned as passed in, so its fields do not show the stored
		// LAST_UPDATE_TIMESTAMP.
		return multiMasterInstanceStatus;
	}

}
