/*
 * A singleton data-access object reads, updates and inserts rows of the KMT_MM_INSTANCE_STATUS
 * table, where each row is keyed by instance id and service. All three operations run on a JDBC
 * connection that the caller supplies, and none of the shown code closes or commits it. create
 * writes the first row for an instance, and update then rewrites every column of that row.
 * getMultiMasterStatus only checks whether a row exists. SQL failures are logged and rethrown
 * wrapped in AgentException, and the full SQL text is logged only when PropertyChecker allows
 * secret tags to be shown.
 */
package com.ibm.sklm.agent.db.dao;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class KMTMultiMasterInstanceStatusEntity {
    private static final String CLASS_NAME = KMTMultiMasterInstanceStatusEntity.class.getName();
    public static final String TABLE_NAME = "KMT_MM_INSTANCE_STATUS";

    // Port Status(Connect):
    // 0 - Running; 1 - Not Reachable; 2 - not applicable(n/a); 
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_NOT_REACHABLE = 1;
    public static final int STATUS_NA = 2;

    // Columns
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
     * Per-instance logger; since only one instance is ever handed out through getInstance, every
     * call shares it.
     */
    private final AgentLogger debug = AgentLogger.getDebug();

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static KMTMultiMasterInstanceStatusEntity theInstance = null;

    private KMTMultiMasterInstanceStatusEntity() {
    }

    public static KMTMultiMasterInstanceStatusEntity getInstance() {
        if (theInstance == null) {
            theInstance = new KMTMultiMasterInstanceStatusEntity();
        }
        return theInstance;
    }

   
    /**
     * Reads only the INSTANCE_ID column, so the result says whether a row exists for this instance
     * and service, not what its statuses are. A new object is always returned; its instance id is
     * set only when a row matches, otherwise it is returned exactly as constructed.
     */
    public KMTMultiMasterInstanceStatus getMultiMasterStatus(Connection connObj, String instanceId, String service) throws AgentException {
        String methodName = "lookup(connObj, instanceId)";
        debug.entry("all", CLASS_NAME, methodName, new Object [] { instanceId, service});

        KMTMultiMasterInstanceStatus multiMasterInstanceStatus = new KMTMultiMasterInstanceStatus();

        String querySql = "SELECT " + 
                                        COLUMN_INSTANCE_ID + 
                    " FROM " + TABLE_NAME + 
                    " WHERE " + 
                    COLUMN_INSTANCE_ID + "= ? AND " +
                    COLUMN_SERVICE + "= ?";

        // The SQL text is masked in the trace unless secret tags may be shown; the bound values
        // are never logged here.
        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace("all", CLASS_NAME, methodName, "querySql => " + querySql);
        } else {
            debug.trace("all", CLASS_NAME, methodName, "querySql => ******");
        }

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = connObj.prepareStatement(querySql);
            pstmt.setString(1, instanceId);
            pstmt.setString(2, service);

            rs = pstmt.executeQuery();
            // The WHERE clause fixes INSTANCE_ID, so every matching row yields the same value;
            // with rows for instance "A" and service "S", each pass sets "A" again.
            while (rs.next()) {
                multiMasterInstanceStatus.setInstanceId(rs.getString(1));
            }
        }
        catch (SQLException e) {
            debug.trace("all", CLASS_NAME, methodName, e);
            throw new AgentException(e);
        }
        finally {
            // Result set and statement are closed in separate try blocks, so a failure closing one
            // still lets the other close; close errors are only traced, never thrown. The caller's
            // connection is left open.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                debug.trace("all", CLASS_NAME, methodName, e);
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                debug.trace("all", CLASS_NAME, methodName, e);
            }
        }

        debug.exit("all", CLASS_NAME, methodName, new Object [] {instanceId, service});

        return multiMasterInstanceStatus;
    }


    
    /**
     * Returns -1 without touching the database when the instance id is null. Otherwise it returns
     * the executeUpdate row count, which is 0 when no row matches the instance id and service.
     * SERVICE appears in both SET and WHERE and gets the same value, so the service of a row never
     * changes.
     */
    public int update(Connection connObj, KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges) throws AgentException {
        String methodName = "update (connObj, multiMasterInstanceStatusChanges)";
        debug.entry("all", CLASS_NAME, methodName, new Object[] { multiMasterInstanceStatusChanges.getInstanceId()} );

        // set default to return -1 for failure
        int updationStatus = -1;

        if (multiMasterInstanceStatusChanges.getInstanceId() == null) {
            debug.exit("all", CLASS_NAME, methodName, "Null Parameters");
            return updationStatus;
        }
        String queryStr = "UPDATE " + TABLE_NAME + " SET " + 
            COLUMN_TIME + "= ?, " + 
            COLUMN_SERVICE + "= ?, " +  
            COLUMN_TCP_PORT_STATUS + "= ?, " +  
            COLUMN_HTTP_PORT_STATUS + "= ?, " + 
            COLUMN_ADMIN_PORT_STATUS + "= ?, " +  
            COLUMN_SSL_PORT_STATUS + "= ?, " +  
            COLUMN_KMIP_PORT_STATUS + "= ?, " +  
            COLUMN_DB_PORT_STATUS + "= ?, " + 
            COLUMN_HADR_PORT_STATUS + "= ?, " +  
            COLUMN_AGENT_PORT_STATUS + "= ?, " + 
            COLUMN_NOTIFICATION_SENT_TIME + "= ?, " +  
            COLUMN_NOTIFICATION_SENT_TO + "= ?, " +  
            COLUMN_AGENTS_REACHABLE + "= ?, " + 
            COLUMN_LAST_UPDATE_TIMESTAMP + "= ?" + 
            " WHERE " + 
            COLUMN_INSTANCE_ID + "= ? AND " +
            COLUMN_SERVICE + "= ?";

        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace("all", CLASS_NAME, methodName, "queryStr = " + queryStr);
        } else {
            debug.trace("all", CLASS_NAME, methodName, "queryStr = ******");
        }

        PreparedStatement ps = null;
        try {
            ps = connObj.prepareStatement(queryStr);
            // Placeholder order must match the SET list. Slot 1 is TIME, 2 is SERVICE, 3 to 10 are
            // the eight port statuses in column order, 11 to 13 are the notification and agents
            // fields, 14 is LAST_UPDATE_TIMESTAMP, and 15 and 16 are the WHERE keys.
            ps.setTimestamp(1, com.ibm.tklm.common.util.TKLMUtil.formatDateToUTC(
                            multiMasterInstanceStatusChanges.getTime()));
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
            // LAST_UPDATE_TIMESTAMP is always the moment of this call, converted by
            // formatDateToUTC; the object carries no value for it.
            ps.setTimestamp(14, com.ibm.tklm.common.util.TKLMUtil.formatDateToUTC(
                            new java.util.Date()));

            ps.setString(15, multiMasterInstanceStatusChanges.getInstanceId());
            ps.setString(16, multiMasterInstanceStatusChanges.getService());

            // set updationStatus to number of rows updated
            updationStatus = ps.executeUpdate();

            ps.close();
        } catch (SQLException se) {
            debug.trace("all", CLASS_NAME, methodName, se);
            throw new AgentException(se);
        }

        debug.exit("all", CLASS_NAME, methodName);
        return updationStatus;
    }

    
    /*
     * 
     * create entry for an instance for 1st time
     */
    
    public KMTMultiMasterInstanceStatus create(Connection connObj,
                    KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws AgentException {

        // A null instance id is an error here and throws, whereas update reports the same case by
        // returning -1.
        final String METHOD_NAME = "create(connObj, multiMasterInstanceStatus)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        if (multiMasterInstanceStatus.getInstanceId() == null) {
            debug.exit("all", CLASS_NAME, METHOD_NAME, "Null Parameters");
            throw new AgentException("Instance ID is null");
        }

        // Fifteen columns take fifteen placeholders. Because INSTANCE_ID comes first, each value
        // sits one slot later than in update: TIME is 2 instead of 1, and the TCP status is 4
        // instead of 3.
        String queryStr = "INSERT INTO " + TABLE_NAME + 
            " (" + 
            COLUMN_INSTANCE_ID + ", " + 
            COLUMN_TIME + ", " + 
            COLUMN_SERVICE + "," + 
            COLUMN_TCP_PORT_STATUS + ", "+
            COLUMN_HTTP_PORT_STATUS + ", "+
            COLUMN_ADMIN_PORT_STATUS + ", "+
            COLUMN_SSL_PORT_STATUS + ", "+
            COLUMN_KMIP_PORT_STATUS + ", "+
            COLUMN_DB_PORT_STATUS + ", "+
            COLUMN_HADR_PORT_STATUS + ", "+
            COLUMN_AGENT_PORT_STATUS + ", "+
            COLUMN_NOTIFICATION_SENT_TIME + ", "+
            COLUMN_NOTIFICATION_SENT_TO + ", "+
            COLUMN_AGENTS_REACHABLE + ", "+
            COLUMN_LAST_UPDATE_TIMESTAMP +
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, "queryStr = " + queryStr);
        } else {
            debug.trace("all", CLASS_NAME, METHOD_NAME, "queryStr = ******");
        }
        PreparedStatement ps = null;
        try {
            ps = connObj.prepareStatement(queryStr);
            ps.setString(1, multiMasterInstanceStatus.getInstanceId());
            ps.setTimestamp(2, com.ibm.tklm.common.util.TKLMUtil.formatDateToUTC(
                            multiMasterInstanceStatus.getTime()));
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
            // As in update, the stored last-update time is taken from the clock at insert time.
            ps.setTimestamp(15, com.ibm.tklm.common.util.TKLMUtil.formatDateToUTC(
                            new java.util.Date()));

            // The affected-row count is not checked; success is inferred from the absence of an
            // SQLException.
            ps.executeUpdate();

            ps.close();

        } catch (SQLException e) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, e);
            throw new AgentException(e);
        }

        debug.exit("all", CLASS_NAME, METHOD_NAME);
        // The same object passed in is returned, with nothing read back from the database.
        return multiMasterInstanceStatus;
    }

}
