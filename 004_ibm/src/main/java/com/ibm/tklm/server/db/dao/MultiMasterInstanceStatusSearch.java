/*
 * Reads rows of the KMT_MM_INSTANCE_STATUS table and turns them into KMTMultiMasterInstanceStatus
 * value objects, either the row for one INSTANCE_ID or every row in the table. Both query methods
 * get a ResultSet from a new Search, pass each row to processResultSet for mapping, and then close
 * the row's statement and the result set in a finally block. SQL errors from reading or from
 * closing go to Utils.defaultSqlExceptionHandler. A single lazily created instance is handed out
 * by getInstance, and it keeps no per-query state beyond the debug logger.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

class MultiMasterInstanceStatusSearch {

    private static final String CLASS_NAME = MultiMasterInstanceStatusSearch.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Shared instance, created on the first getInstance call and reused by later calls.
     */
    private static MultiMasterInstanceStatusSearch theInstance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private MultiMasterInstanceStatusSearch() {

    }

    public static MultiMasterInstanceStatusSearch getInstance() {

        if (theInstance == null) {
            theInstance = new MultiMasterInstanceStatusSearch();
        }
        return theInstance;
    }

    /**
     * Returns the status for one instance id, or null when the id is null or no row matches.
     */
    public KMTMultiMasterInstanceStatus lookup(String instanceId) throws TklmDataStoreException {

        final String methodName = "lookup (instanceId)";

        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { instanceId });

        // A null id returns before any query runs, and the matching debug exit trace is not
        // written.
        if (instanceId == null)
            return null;

        // Search builds and runs the query; this method only reads and closes the ResultSet it
        // returns.
        Search search = new Search();

        ResultSet rs = search.lookup("KMT_MM_INSTANCE_STATUS", "", "INSTANCE_ID", instanceId);

        KMTMultiMasterInstanceStatus multiMasterInstanceStatus = null;

        try {

            // Each matching row is mapped, but each one replaces the previous result, so if
            // several rows carry the same id the last row read is returned.
            while (rs.next()) {

                multiMasterInstanceStatus = processResultSet(rs);
            }
        } catch (SQLException sqlException) {

            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {

            try {

                if (rs != null) {

                    // This runs in the finally block, so it happens both after normal reading and
                    // after an SQL error; the statement is closed before the result set.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {

                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstanceStatus);

        return multiMasterInstanceStatus;
    }

    /**
     * Returns a new list with one mapped object per table row, in the order the result set
     * delivers them. The list is empty when the table has no rows.
     */
    public Collection<KMTMultiMasterInstanceStatus> getAll() throws TklmDataStoreException {

        final String methodName = "getAll()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Search search = new Search();
        // fill the rs here
        ResultSet rs = search.searchAll("KMT_MM_INSTANCE_STATUS", "");

        Collection<KMTMultiMasterInstanceStatus> kmtMultiMasterInstanceStatusList = new ArrayList<KMTMultiMasterInstanceStatus>();

        try {

            while (rs.next()) {

                KMTMultiMasterInstanceStatus multiMasterInstanceStatus = processResultSet(rs);
                kmtMultiMasterInstanceStatusList.add(multiMasterInstanceStatus);
            }
        } catch (SQLException sqlException) {

            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {

            try {

                if (rs != null) {

                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {

                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }

        // Only the row count is logged, not the objects themselves.
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "All Multi Master Instance Status Count = "
                + kmtMultiMasterInstanceStatusList.size());

        return kmtMultiMasterInstanceStatusList;
    }

    /**
     * Maps the row the cursor is on into a new value object. The caller moves the cursor with
     * next() and is responsible for closing rs.
     */
    private KMTMultiMasterInstanceStatus processResultSet(ResultSet rs) throws TklmDataStoreException, SQLException {

        final String methodName = "processResultSet(rs)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        KMTMultiMasterInstanceStatus multiMasterInstanceStatus = new KMTMultiMasterInstanceStatus();

        // Each setter runs only if its column is in the result. A query that returns a subset of
        // columns therefore leaves the other fields at the value object's defaults instead of
        // failing on an unknown column name.
        Set<String> colNameSet = Utils.getColumnNameSet(rs);

        debug.trace("klmstoreapi", CLASS_NAME, methodName, colNameSet.toString());

        if (colNameSet.contains("INSTANCE_ID")) {
            multiMasterInstanceStatus.setInstanceId(rs.getString("INSTANCE_ID"));
        }

        if (colNameSet.contains("TIME")) {
            multiMasterInstanceStatus.setTime(rs.getTimestamp("TIME"));
        }

        // For the integer port status columns, JDBC getInt returns 0 when the column holds SQL
        // NULL.
        if (colNameSet.contains("TCP_PORT_STATUS")) {
            multiMasterInstanceStatus.setTcpPortStatus(rs.getInt("TCP_PORT_STATUS"));
        }

        if (colNameSet.contains("HTTP_PORT_STATUS")) {
            multiMasterInstanceStatus.setHttpPortStatus(rs.getInt("HTTP_PORT_STATUS"));
        }

        if (colNameSet.contains("ADMIN_PORT_STATUS")) {
            multiMasterInstanceStatus.setAdminPortStatus(rs.getInt("ADMIN_PORT_STATUS"));
        }

        if (colNameSet.contains("SSL_PORT_STATUS")) {
            multiMasterInstanceStatus.setSslPortStatus(rs.getInt("SSL_PORT_STATUS"));
        }

        if (colNameSet.contains("KMIP_PORT_STATUS")) {
            multiMasterInstanceStatus.setKmipPortStatus(rs.getInt("KMIP_PORT_STATUS"));
        }

        if (colNameSet.contains("DB_PORT_STATUS")) {
            multiMasterInstanceStatus.setDbPortStatus(rs.getInt("DB_PORT_STATUS"));
        }

        if (colNameSet.contains("HADR_PORT_STATUS")) {
            multiMasterInstanceStatus.setHadrPortStatus(rs.getInt("HADR_PORT_STATUS"));
        }

        if (colNameSet.contains("AGENT_PORT_STATUS")) {
            multiMasterInstanceStatus.setAgentPortStatus(rs.getInt("AGENT_PORT_STATUS"));
        }

        if (colNameSet.contains("NOTIFICATION_SENT_TIME")) {
            multiMasterInstanceStatus.setNotificationSentTime(rs.getString("NOTIFICATION_SENT_TIME"));
        }

        if (colNameSet.contains("NOTIFICATION_SENT_T0")) {
            multiMasterInstanceStatus.setNotificationSentTo(rs.getString("NOTIFICATION_SENT_T0"));
        }

        if (colNameSet.contains("AGENTS_REACHABLE")) {
            multiMasterInstanceStatus.setAgentsReachable(rs.getString("AGENTS_REACHABLE"));
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName,
                (multiMasterInstanceStatus != null) ? multiMasterInstanceStatus.toString() : null);

        return multiMasterInstanceStatus;
    }

}
