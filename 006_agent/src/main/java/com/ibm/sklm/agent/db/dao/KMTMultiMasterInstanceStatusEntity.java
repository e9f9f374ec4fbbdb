/*
 * Reads, updates and inserts rows of the KMT_MM_INSTANCE_STATUS table through JDBC, matching rows
 * by instance id plus service name. Callers get the shared object from getInstance and pass their
 * own Connection to each method. The methods close only their own statements and never commit or
 * close the connection, so transaction and connection lifetime stay with the caller. A caller can
 * use getMultiMasterStatus to learn whether a row exists, since its instance id is set only when
 * one matches, and then choose update or create. SQL failures are logged and rethrown as
 * AgentException.
 */
package com.ibm.sklm.agent.db.dao;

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

public class KMTMultiMasterInstanceStatusEntity {
    private static final String CLASS_NAME = KMTMultiMasterInstanceStatusEntity.class.getName();

    public static final String TABLE_NAME = "KMT_MM_INSTANCE_STATUS";

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_NOT_REACHABLE = 1;
    public static final int STATUS_NA = 2;

    public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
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
     * Read once when the class loads, so changing the property afterwards does not change whether
     * full SQL text is logged.
     */
    private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    private final AgentLogger debug = AgentLogger.getDebug();
    private static KMTMultiMasterInstanceStatusEntity theInstance = null;


    private KMTMultiMasterInstanceStatusEntity() {
    }

    /**
     * Creates the object lazily on the first call and returns that same object afterwards; the
     * private constructor makes this the only way to obtain one.
     */
    public static KMTMultiMasterInstanceStatusEntity getInstance() {
        if (theInstance == null) {
            theInstance = new KMTMultiMasterInstanceStatusEntity();
        }
        return theInstance;
    }


    /**
     * Get the values stored in Multi Master Instance Status table.
     * 
     * @param connObj Connection object
     * @param instanceId ID of the SKLM block instance
     * @param service service name
     * @return Multi master Instance status information
     * @throws AgentException
     */
    public KMTMultiMasterInstanceStatus getMultiMasterStatus(Connection connObj, String instanceId, String service) throws AgentException {
        String methodName = "lookup(connObj, instanceId)";
        debug.entry("all", CLASS_NAME, methodName, new Object[] { instanceId, service });

        // A new object is returned even when no row matches, so an absent row shows up as a null
        // instance id rather than a null result.
        KMTMultiMasterInstanceStatus multiMasterInstanceStatus = new KMTMultiMasterInstanceStatus();
        // Only the instance id column is selected, so the other fields of the returned object keep
        // whatever values the KMTMultiMasterInstanceStatus constructor gives them.
        String querySql = "SELECT " + COLUMN_INSTANCE_ID +
                          " FROM " + TABLE_NAME +
                          " WHERE " + COLUMN_INSTANCE_ID + "= ?" +
                          " AND " + COLUMN_SERVICE + "= ?";
        // When secret tags are not to be displayed, the statement text is masked in the trace.
        if (shouldDisplaySecretTags)
            debug.trace("all", CLASS_NAME, methodName, "querySql => " + querySql);
        else
            debug.trace("all", CLASS_NAME, methodName, "querySql => ******");
        try {
            PreparedStatement pstmt = connObj.prepareStatement(querySql);
            pstmt.setString(1, instanceId);
            pstmt.setString(2, service);
            ResultSet rs = pstmt.executeQuery();
            // If several rows share the instance id and service, each one overwrites the previous,
            // and the last row read wins.
            while (rs.next()) {
                multiMasterInstanceStatus.setInstanceId(rs.getString(1));
            }
            rs.close();
            pstmt.close();
        } catch (SQLException e) {
            debug.trace("all", CLASS_NAME, methodName, e);
            throw new AgentException(e);
        }

        debug.exit("all", CLASS_NAME, methodName, new Object[] { instanceId, service });
        return multiMasterInstanceStatus;
    }

    /**
     * Update the multi master instance status
     * 
     * @param connObj
     * @param multiMasterInstanceStatusChanges
     * @throws AgentException
     */
    public int update(Connection connObj, KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges) throws AgentException {
        String methodName = "update (connObj, multiMasterInstanceStatusChanges)";
        debug.entry("all", CLASS_NAME, methodName, new Object[] {multiMasterInstanceStatusChanges.getInstanceId()});

        // The method returns -1 only when the instance id is missing. Otherwise it returns the
        // JDBC update count: 0 when no row has this instance id and service, and 1 when a single
        // row matches.
        int updationStatus = -1;
        if (multiMasterInstanceStatusChanges.getInstanceId() == null) {
            debug.exit("all", CLASS_NAME, methodName, "Null Parameters");
            return updationStatus;
        }

        // Service appears in SET (placeholder 2) and in WHERE (placeholder 16), and both are bound
        // from the same getter, so an update rewrites the service with the value it was matched on
        // and never moves a row to another service.
        String queryStr = "UPDATE " + TABLE_NAME
                + " SET " + COLUMN_TIME + "= ?,"
                + " " + COLUMN_SERVICE + "= ?,"
                + " " + COLUMN_TCP_PORT_STATUS + "= ?,"
                + " " + COLUMN_HTTP_PORT_STATUS + "= ?,"
                + " " + COLUMN_ADMIN_PORT_STATUS + "= ?,"
                + " " + COLUMN_SSL_PORT_STATUS + "= ?,"
                + " " + COLUMN_KMIP_PORT_STATUS + "= ?,"
                + " " + COLUMN_DB_PORT_STATUS + "= ?,"
                + " " + COLUMN_HADR_PORT_STATUS + "= ?,"
                + " " + COLUMN_AGENT_PORT_STATUS + "= ?,"
                + " " + COLUMN_NOTIFICATION_SENT_TIME + "= ?,"
                + " " + COLUMN_NOTIFICATION_SENT_TO + "= ?,"
                + " " + COLUMN_AGENTS_REACHABLE + "= ?,"
                + " " + COLUMN_LAST_UPDATE_TIMESTAMP + "= ?"
                + " WHERE " + COLUMN_INSTANCE_ID + "= ?"
                + " AND " + COLUMN_SERVICE + "= ?";

        if (shouldDisplaySecretTags)
            debug.trace("all", CLASS_NAME, methodName, "queryStr = " + queryStr);
        else
            debug.trace("all", CLASS_NAME, methodName, "queryStr = ******");
        
        PreparedStatement ps = null;
        try {
            ps = connObj.prepareStatement(queryStr);
            // Parameter indexes follow the placeholder order in queryStr. Adding or removing a
            // column there means renumbering every later set call.
            ps.setTimestamp(1, TKLMUtil.formatDateToUTC(multiMasterInstanceStatusChanges.getTime()));
            ps.setString(2, multiMasterInstanceStatusChanges.getService());
            ps.setInt(3, multiMasterInstanceStatusChanges.getTcpPortStatus());
            ps.setInt(4, multiMasterInstanceStatusChanges.getHttpPortStatus());
            ps.setInt(5, multiMasterInstanceStatusChanges.getAdminPortStatus());
            ps.setInt(6, multiMasterInstanceStatusChanges.getSslPortStatus());
            ps.setInt(7, multiMasterInstanceStatusChanges.getKmipPortStatus());
            ps.setInt(8, multiMasterInstanceStatusChanges.getDbPortStatus());
            ps.setInt(9, multiMasterInstanceStatusChanges.getHadrPortStatus());
            ps.setInt(10, multiMasterInstanceStatusChanges.getAgentPortStatus());
            ps.setString(11, multiMasterInstanceStatusChanges.getNotificationSentTime());
            ps.setString(12, multiMasterInstanceStatusChanges.getNotificationSentTo());
            ps.setString(13, multiMasterInstanceStatusChanges.getAgentsReachable());
            // LAST_UPDATE_TIMESTAMP comes from the current clock, not from the passed object, and
            // goes through TKLMUtil.formatDateToUTC like the TIME value.
            ps.setTimestamp(14, TKLMUtil.formatDateToUTC(new Date()));
            ps.setString(15, multiMasterInstanceStatusChanges.getInstanceId());
            ps.setString(16, multiMasterInstanceStatusChanges.getService());
            // executeUpdate returns the number of rows changed, and that count becomes the
            // method's result.
            updationStatus = ps.executeUpdate();
            ps.close();
        } catch (SQLException se) {
            debug.trace("all", CLASS_NAME, methodName, se);
            throw new AgentException(se);
        }

        debug.exit("all", CLASS_NAME, methodName);
        return updationStatus;
    }

    /**
     * Create a KMT_MM_INSTANCE_STATUS DAO
     * 
     * @param connObj
     * @param multiMasterInstanceStatus
     * @throws AgentException
     */
    public KMTMultiMasterInstanceStatus create(Connection connObj, KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws AgentException {
        String METHOD_NAME = "create(connObj, multiMasterInstanceStatus)";

        debug.entry("all", CLASS_NAME, METHOD_NAME);
        // Unlike update, which returns -1 in this case, a missing instance id is an error here,
        // because the id is what lookup and update match rows on.
        if (multiMasterInstanceStatus.getInstanceId() == null) {
            debug.exit("all", CLASS_NAME, METHOD_NAME, "Null Parameters");
            throw new AgentException("Instance ID is null");
        }

        // The column list has fifteen columns and the VALUES list has fifteen placeholders. The
        // set calls below must follow the column order exactly.
        String queryStr = "INSERT INTO " + TABLE_NAME
                          +" (" + COLUMN_INSTANCE_ID + ","
                          + " " + COLUMN_TIME + ","
                          + " " + COLUMN_SERVICE + ","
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
                          + COLUMN_LAST_UPDATE_TIMESTAMP + ")"
                          + " VALUES"
                          + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        if (shouldDisplaySecretTags) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, "queryStr = " + queryStr);
        } else {
            debug.trace("all", CLASS_NAME, METHOD_NAME, "queryStr = ******");
        }

        PreparedStatement ps = null;
        try {
            ps = connObj.prepareStatement(queryStr);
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
            // As in update, the last-update time is the current clock, not a field of the passed
            // object.
            ps.setTimestamp(15, TKLMUtil.formatDateToUTC(new Date()));

            // The insert count is ignored. Any rejection by the database arrives as SQLException
            // and is rethrown as AgentException.
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, e);
            throw new AgentException(e);
        }

        debug.exit("all", CLASS_NAME, METHOD_NAME);
        // Returns the same object that was passed in, unchanged.
        return multiMasterInstanceStatus;
    }
}
