/*
 * Stores and reads the per-node monitoring rows of the KMT_MM_INSTANCE_STATUS table for a
 * multi-master cluster. Inserts go through MultiMasterInstanceStatusFactory, and single or full
 * lookups go through MultiMasterInstanceStatusSearch. The node-wide reports are plain JDBC queries
 * that join the instance table KMT_MM_INSTANCE with status rows, filtered on the SERVICE column
 * ('PortMonitoringService' or 'AgentMonitoring'). Each query opens its own Statement from
 * Utils.createStatement and releases it through the shared close helper in a finally block. Column
 * names are kept as public constants so the factory and the SQL builders use identical strings.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Lazily created singleton; callers obtain it through getInstance and never construct it directly,
 * since the constructor is private.
 */
public class MultiMasterInstanceStatusEntity extends TklmEntity {
    private static final String className = MultiMasterInstanceStatusEntity.class.getName();
    public static final String TABLE_NAME = "KMT_MM_INSTANCE_STATUS";
    /**
     * The COALESCE default of 1 that getAllNodesLatestStatus uses for a missing port-status value
     * equals STATUS_NOT_REACHABLE.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_NOT_REACHABLE = 1;
    public static final int STATUS_NA = 2;
    public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
    public static final String COLUMN_TIME = "TIME";
    public static final String COLUMN_TCP_PORT_STATUS = "TCP_PORT_STATUS";
    public static final String COLUMN_HTTP_PORT_STATUS = "HTTP_PORT_STATUS";
    public static final String COLUMN_ADMIN_PORT_STATUS = "ADMIN_PORT_STATUS";
    public static final String COLUMN_SSL_PORT_STATUS = "SSL_PORT_STATUS";
    public static final String COLUMN_KMIP_PORT_STATUS = "KMIP_PORT_STATUS";
    public static final String COLUMN_DB_PORT_STATUS = "DB_PORT_STATUS";
    public static final String COLUMN_HADR_PORT_STATUS = "HADR_PORT_STATUS";
    public static final String COLUMN_AGENT_PORT_STATUS = "AGENT_PORT_STATUS";
    public static final String COLUMN_NOTIFICATION_SENT_TIME = "NOTIFICATION_SENT_TIME";
    /**
     * The factory inserts under this exact string, so it has to match the table's column name
     * character for character.
     */
    public static final String COLUMN_NOTIFICATION_SENT_TO = "NOTIFICATION_SENT_T0";
    public static final String COLUMN_AGENTS_REACHABLE = "AGENTS_REACHABLE";
    public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
    private static final String CLASS_NAME = MultiMasterInstanceStatusEntity.class.getName();
    /**
     * Tracing helper used for entry, exit and SQL traces in every method below.
     */
    private final KMSDebug debug = KMSDebug.getDebug();

    private static MultiMasterInstanceStatusEntity theInstance = null;

    private MultiMasterInstanceStatusEntity() {
    }

    /**
     * The first call creates the single instance, and every later call returns that same object.
     */
    public static MultiMasterInstanceStatusEntity getInstance() {
        if (theInstance == null) {
            theInstance = new MultiMasterInstanceStatusEntity();
        }
        return theInstance;
    }

    /**
     * Delegates the insert to the factory and returns the object the factory hands back. A null
     * argument is traced as the text "null" and still passed on to the factory.
     */
    public KMTMultiMasterInstanceStatus create(KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws TklmDataStoreException {
        final String methodName = "create(KMTMultiMasterInstanceStatus)";
        debug.entry("klmstoreapi", className, methodName, (multiMasterInstanceStatus != null ? new Object[] {multiMasterInstanceStatus} : new Object[] {"null"}));
        KMTMultiMasterInstanceStatus kmtMultiMasterInstanceStatus = MultiMasterInstanceStatusFactory.getInstance().create(multiMasterInstanceStatus);
        debug.exit("klmstoreapi", className, methodName, new Object[] {kmtMultiMasterInstanceStatus});
        return kmtMultiMasterInstanceStatus;
    }

    /**
     * Single-row read by instance id, delegated to the search singleton; the result is traced on
     * exit and returned unchanged.
     */
    public KMTMultiMasterInstanceStatus lookup(String instanceId) throws TklmDataStoreException {
        final String methodName = "lookup(instanceId)";
        debug.entry("klmstoreapi", CLASS_NAME, "lookup(instanceId)", new Object[] {instanceId});

        MultiMasterInstanceStatusSearch search = MultiMasterInstanceStatusSearch.getInstance();
        KMTMultiMasterInstanceStatus multiMasterInstanceStatus = search.lookup(instanceId);
        debug.exit("klmstoreapi", CLASS_NAME, "lookup(instanceId)", multiMasterInstanceStatus);
        return multiMasterInstanceStatus;
    }

    /**
     * Reads every status row through the search singleton and returns its collection as is.
     */
    public Collection<KMTMultiMasterInstanceStatus> getAll() throws TklmDataStoreException {
        final String methodName = "getAll()";
        debug.entry("klmapi", className, methodName);
        MultiMasterInstanceStatusSearch search = MultiMasterInstanceStatusSearch.getInstance();
        Collection<KMTMultiMasterInstanceStatus> multiMasterInstanceStatus = search.getAll();
        debug.exit("klmapi", className, methodName);
        return multiMasterInstanceStatus;
    }

    /**
     * Touches only LAST_UPDATE_TIMESTAMP, setting it to the current time for every row whose
     * INSTANCE_ID equals instanceId. A null id returns at once without any database access.
     */
    public void update(String instanceId, KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges) throws TklmDataStoreException {
        final String methodName = "update (instanceId, multiMasterInstanceStatusChanges)";
        debug.entry("klmstoreapi", className, methodName, new Object[] {instanceId});

        if (instanceId == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return;
        }

        /* TODO - Need to be granular, find difference between the new rec and changes */
        Update update = new Update();
        NamedParameters updateParams = new NamedParameters();
        NamedParameters filterParams = new NamedParameters();
        // The filter limits the update to rows of this instance; without it, every row of the
        // table would get the new timestamp.
        filterParams.addParam(COLUMN_INSTANCE_ID, instanceId);
        try {
            // The current time is converted with TKLMUtil.formatDateToUTC, the same way the
            // factory stamps new rows, so inserted and updated timestamps are comparable.
            Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
            updateParams.addParam(COLUMN_LASTUPDATETIMESTAMP, ts);
            update.execute(TABLE_NAME, "", updateParams, filterParams);
        } catch (TklmDataStoreException  e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Runs two queries: a row count of KMT_MM_INSTANCE that is only traced, then an inner join
     * returning one entry per PortMonitoringService status row. A node with no such row is missing
     * from the result, and a node with several rows appears once per row.
     */
    public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus() throws TklmDataStoreException {
        final String methodName = "getAllNodesStatus()";
        debug.entry("klmstoreapi", className, methodName);
        List<KMTMultiMasterInstanceDetailsStatus> multiMasterInstanceStatus = new ArrayList<KMTMultiMasterInstanceDetailsStatus>();

        int instanceCount = 0;

        /* Get number of nodes in the cluster */
        String sql = "SELECT COUNT(*) FROM KMT_MM_INSTANCE";
        debug.trace("server", CLASS_NAME, methodName, "query to get number of nodes in the cluster = " + sql);

        Statement statement = null;
        ResultSet rs = null;

        try {
            statement = Utils.createStatement();
            rs = statement.executeQuery(sql);
            // COUNT(*) yields one row, so the loop runs once and instanceCount holds the total,
            // for example 3 for a three-node cluster.
            while (rs.next()) {
                instanceCount = rs.getInt(1);
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            // Closing in finally releases the result set and statement even when the query throws;
            // both variables are then reset so the second query starts from fresh handles.
            close(rs, statement, methodName);
        }

        debug.trace("server", CLASS_NAME, methodName, "Number of nodes in the cluster = " + instanceCount);
        // Select-list order matters: the loop below reads columns by position 1 through 13, so
        // inserting or reordering a column here shifts every later getter.
        sql = "SELECT I.HADR_TYPE, I.NAME, I.IP_HOSTNAME, I.ACTING_PRIMARY"
                + ", I_S." + COLUMN_AGENT_PORT_STATUS + ", I_S." + COLUMN_LASTUPDATETIMESTAMP + ", I_S." + COLUMN_KMIP_PORT_STATUS + ", I_S." + COLUMN_SSL_PORT_STATUS +
                ", I_S." + COLUMN_TCP_PORT_STATUS + ", I_S." + COLUMN_HTTP_PORT_STATUS + ", I_S." + COLUMN_ADMIN_PORT_STATUS
                + ", I_S." + COLUMN_DB_PORT_STATUS
                + ", I.INSTANCE_ID FROM "
                + "KMT_MM_INSTANCE I JOIN " + TABLE_NAME + " I_S ON I.INSTANCE_ID=" + "I_S." + COLUMN_INSTANCE_ID
                + "  WHERE SERVICE = 'PortMonitoringService'";

        debug.trace("server", CLASS_NAME, methodName, "query to get all nodes status = " + sql);
        statement = null;
        rs = null;

        try {
            statement = Utils.createStatement();
            rs = statement.executeQuery(sql);
            while (rs.next()) {
                KMTMultiMasterInstanceDetailsStatus instanceDetails = new KMTMultiMasterInstanceDetailsStatus();
                instanceDetails.setHadrType(rs.getInt(1));
                instanceDetails.setName(rs.getString(2));
                instanceDetails.setIpHostName(rs.getString(3));

                // Only an ACTING_PRIMARY value of 1 maps to true; 0, any other number, or SQL NULL
                // (which getInt reports as 0) maps to false.
                instanceDetails.setActingPrimary(rs.getInt(4) == 1);
                instanceDetails.setAgentPortStatus(rs.getInt(5));
                // The timestamp is read as a string, so its format is whatever the JDBC driver's
                // string conversion produces.
                instanceDetails.setLastUpdateTimeStamp(rs.getString(6));
                instanceDetails.setKmipPortStatus(rs.getInt(7));
                instanceDetails.setSslPortStatus(rs.getInt(8));
                instanceDetails.setTcpPortStatus(rs.getInt(9));
                instanceDetails.setHttpPortStatus(rs.getInt(10));
                instanceDetails.setAdminPortStatus(rs.getInt(11));
                instanceDetails.setDbPortStatus(rs.getInt(12));
                instanceDetails.setInstanceId(rs.getString(13));

                multiMasterInstanceStatus.add(instanceDetails);
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            close(rs, statement, methodName);
        }

        return multiMasterInstanceStatus;
    }

    /**
     * Returns one entry per joined row, combining each node's latest port-monitoring and
     * agent-monitoring rows. The FULL OUTER JOINs keep nodes that have no status rows, and also
     * keep status rows whose instance is missing from KMT_MM_INSTANCE.
     */
    public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesLatestStatus() throws TklmDataStoreException {
        final String methodName = "getAllNodesLatestStatus()";
        debug.entry("klmstoreapi", className, methodName);
        List<KMTMultiMasterInstanceDetailsStatus> multiMasterInstanceStatus = new ArrayList<KMTMultiMasterInstanceDetailsStatus>();
        // The COALESCE defaults fill gaps left by the outer joins. For example, a node with no
        // PortMonitoringService row reports every port status as 1 and its service as
        // 'PortMonitoringService'. A node with no AgentMonitoring row gets an empty
        // AGENTS_REACHABLE, and its timestamps stay null.
        String sql = "SELECT "
                + "I.INSTANCE_ID"
                + ", I.IP_HOSTNAME"
                + ", I.HADR_TYPE"
                + ", I.ACTING_PRIMARY"
                + ", COALESCE(PM.SERVICE, 'PortMonitoringService') AS PMSERVICE"
                + ", COALESCE(PM." + COLUMN_TCP_PORT_STATUS + ", 1) AS " + COLUMN_TCP_PORT_STATUS
                + ", COALESCE(PM." + COLUMN_HTTP_PORT_STATUS + ", 1) AS " + COLUMN_HTTP_PORT_STATUS
                + ", COALESCE(PM." + COLUMN_ADMIN_PORT_STATUS + ", 1) AS " + COLUMN_ADMIN_PORT_STATUS
                + ", COALESCE(PM." + COLUMN_SSL_PORT_STATUS + ", 1) AS " + COLUMN_SSL_PORT_STATUS
                + ", COALESCE(PM." + COLUMN_KMIP_PORT_STATUS + ", 1) AS " + COLUMN_KMIP_PORT_STATUS
                + ", COALESCE(PM." + COLUMN_DB_PORT_STATUS + ", 1) AS " + COLUMN_DB_PORT_STATUS
                + ", COALESCE(PM." + COLUMN_HADR_PORT_STATUS + ", 1) AS " + COLUMN_HADR_PORT_STATUS
                + ", COALESCE(PM." + COLUMN_AGENT_PORT_STATUS + ", 1) AS " + COLUMN_AGENT_PORT_STATUS
                + ", PM." + COLUMN_LASTUPDATETIMESTAMP + " AS PMLUTIME"
                + ", COALESCE(AM.SERVICE,'AgentMonitoring') AS AMSERVICE"
                + ", COALESCE(AM." + COLUMN_AGENTS_REACHABLE + ",'') " + COLUMN_AGENTS_REACHABLE
                + ", AM." + COLUMN_LASTUPDATETIMESTAMP + " AS AMLUTIME "
                + "FROM KMT_MM_INSTANCE AS I FULL OUTER JOIN (" + "SELECT " + MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID
                + ", SERVICE"
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_AGENTS_REACHABLE
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_LASTUPDATETIMESTAMP
                + " FROM " + MultiMasterInstanceStatusEntity.TABLE_NAME
                + " WHERE SERVICE = 'AgentMonitoring') AS AM ON AM." + MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID
                + " = I.INSTANCE_ID FULL OUTER JOIN (SELECT "
                + MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID
                + ", SERVICE"
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_TCP_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_HTTP_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_ADMIN_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_SSL_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_KMIP_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_DB_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_HADR_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_AGENT_PORT_STATUS
                + ", " + MultiMasterInstanceStatusEntity.COLUMN_LASTUPDATETIMESTAMP
                + " FROM " + MultiMasterInstanceStatusEntity.TABLE_NAME
                + " WHERE SERVICE = 'PortMonitoringService') AS PM ON PM." + MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID
                + " = I.INSTANCE_ID";

        debug.trace("server", CLASS_NAME, methodName, "Query to get the latest status of all the nodes = " + sql);
        Statement statement = null;
        ResultSet rs = null;

        try {
            statement = Utils.createStatement();
            rs = statement.executeQuery(sql);
            // Positions 1 to 17 follow the select list above. For a status row with no matching
            // instance, getInt on the null HADR_TYPE and ACTING_PRIMARY gives 0, so the entry
            // shows hadrType 0 and not acting primary.
            while (rs.next()) {
                KMTMultiMasterInstanceDetailsStatus instanceDetails = new KMTMultiMasterInstanceDetailsStatus();
                instanceDetails.setInstanceId(rs.getString(1));
                instanceDetails.setIpHostName(rs.getString(2));
                instanceDetails.setHadrType(rs.getInt(3));

                instanceDetails.setActingPrimary(rs.getInt(4) == 1);

                instanceDetails.setPortMonService(rs.getString(5));
                instanceDetails.setTcpPortStatus(rs.getInt(6));
                instanceDetails.setHttpPortStatus(rs.getInt(7));
                instanceDetails.setAdminPortStatus(rs.getInt(8));
                instanceDetails.setSslPortStatus(rs.getInt(9));
                instanceDetails.setKmipPortStatus(rs.getInt(10));
                instanceDetails.setDbPortStatus(rs.getInt(11));
                instanceDetails.setHadrPortStatus(rs.getInt(12));
                instanceDetails.setAgentPortStatus(rs.getInt(13));
                instanceDetails.setPortMonLastUpdateTimeStamp(rs.getString(14));

                instanceDetails.setAgentMonService(rs.getString(15));
                instanceDetails.setAgentsReachable(rs.getString(16));
                instanceDetails.setAgentMonLastUpdateTimeStamp(rs.getString(17));

                multiMasterInstanceStatus.add(instanceDetails);
                debug.trace("server", CLASS_NAME, methodName, "Latest status of all the nodes " + instanceDetails);
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            close(rs, statement, methodName);
        }

        return multiMasterInstanceStatus;
    }


    /**
     * Returns the newest AgentMonitoring row for one instance, ordered by LAST_UPDATE_TIMESTAMP
     * descending and limited by FETCH FIRST ROW ONLY. The list therefore holds at most one element
     * and is empty when the instance has no such row.
     */
    public List<KMTMultiMasterInstanceStatus> getRechableNodes(String instanceId) throws TklmDataStoreException {
        final String methodName = "getRechableNodes(instanceId)";
        debug.entry("klmstoreapi", className, methodName);

        List<KMTMultiMasterInstanceStatus> multiMasterInstanceStatus = new ArrayList<KMTMultiMasterInstanceStatus>();

        // single quotes are doubled so the id always stays one SQL string literal
        String sql = "SELECT " + COLUMN_INSTANCE_ID + ", " + COLUMN_AGENTS_REACHABLE + ", " + COLUMN_TIME +
                " FROM " + TABLE_NAME + " WHERE SERVICE = 'AgentMonitoring' AND INSTANCE_ID = '" + String.valueOf(instanceId).replace("'", "''") + "' ORDER BY " + COLUMN_LASTUPDATETIMESTAMP + " DESC FETCH FIRST ROW ONLY";

        debug.trace("server", CLASS_NAME, methodName, "query to get the agents rechable from this node = " + sql);

        Statement statement = null;
        ResultSet rs = null;

        try {
            statement = Utils.createStatement();
            rs = statement.executeQuery(sql);
            while (rs.next()) {
                KMTMultiMasterInstanceStatus instanceStatus = new KMTMultiMasterInstanceStatus();
                instanceStatus.setInstanceId(rs.getString(1));
                instanceStatus.setAgentsReachable(rs.getString(2));
                // TIME is read as a Timestamp here, while the trace below reads the same column
                // again as a string.
                instanceStatus.setTime(rs.getTimestamp(3));

                multiMasterInstanceStatus.add(instanceStatus);
                debug.trace("server", CLASS_NAME, methodName, "last 'AgentMonitoring' ran on " + rs.getString(1) + " at " + rs.getString(3));
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            close(rs, statement, methodName);
        }

        return multiMasterInstanceStatus;
    }

    /**
     * Each close sits in its own try, so a failure closing the result set still lets the statement
     * close; close errors are only traced and never propagate to the caller.
     */
    private void close(ResultSet rs, Statement statement, String methodName) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
        }
    }
}
