/*
 * Reads rows of the KMT_MM_INSTANCE table and turns each into a KMTMultiMasterInstance. Each
 * public query follows the same path: build a Search, get a ResultSet by id, type, filter or full
 * scan, hand every row to processResultSet, then close the result set in a finally block. The
 * single-result queries keep the last row read and return null when none match, while the list
 * queries collect every row in read order. SQL errors are routed to
 * Utils.defaultSqlExceptionHandler with this class and method name, and the only shared state is
 * the lazily created singleton.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Obtained through getInstance; each query method creates its own Search and ResultSet, so no row
 * data is kept between calls.
 */
class MultiMasterInstanceSearch {
    /**
     * Passed with each method name to the debug trace calls and to the SQL exception handler so
     * messages identify their source.
     */
    private static final String CLASS_NAME = MultiMasterInstanceSearch.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static MultiMasterInstanceSearch theInstance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private MultiMasterInstanceSearch() {
        super();
    }

    public static MultiMasterInstanceSearch getInstance() {
        // The first call finds null and creates the object; later calls skip this and reuse it.
        if (theInstance == null) {
            theInstance = new MultiMasterInstanceSearch();
        }
        return theInstance;
    }

    /**
     * Looks up a multimasterinstances based on the instance id
     *
     * @param instanceId the unique multimasterinstances id
     * @return the multimasterinstance or null when the requested instance id does not exist
     * @throws TklmDataStoreException
     */
    public KMTMultiMasterInstance lookup(String instanceId) throws TklmDataStoreException {
        final String methodName = "lookup (instanceId)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{instanceId});

        // A null id returns null before any query runs, the same result the caller gets when no
        // row matches.
        if (instanceId == null) return null;

        Search search = new Search();
        // look up the instance id using KMT_MM_INSTANCE table, and INSTANCE_ID column
        ResultSet rs = search.lookup("KMT_MM_INSTANCE", "", "INSTANCE_ID", instanceId);

        // It would be odd to get back more than one instance id but just in case we pick the last entry
        KMTMultiMasterInstance multiMasterInstance = null;
        // When no row matches, the loop body never runs and null is returned.
        try {
            while (rs.next()) {
                multiMasterInstance = processResultSet(rs);
            }
        } catch (SQLException sqlException) {
            // A failure while reading rows is reported through the shared handler with this class
            // and method name.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            // Runs on both normal and failing paths so the result set is released either way.
            TklmEntity.close(rs, CLASS_NAME, methodName);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstance);
        return multiMasterInstance;
    }

    /**
     * Takes no connection, so Search supplies the connection for this full scan of the table.
     */
    public Collection<KMTMultiMasterInstance> getAll() throws TklmDataStoreException {
        final String methodName = "getAll()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Search search = new Search();
        ResultSet rs = search.searchAll("KMT_MM_INSTANCE", "");
        // Starts empty, so a table with no rows yields an empty list rather than null.
        Collection<KMTMultiMasterInstance> kmtMultiMasterInstancesList = new ArrayList<KMTMultiMasterInstance>();
        try {
            while (rs.next()) {
                KMTMultiMasterInstance multiMasterInstances = processResultSet(rs);
                kmtMultiMasterInstancesList.add(multiMasterInstances);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            // Close the statement and the result set
            try {
                if (rs != null) {
                    // The statement is closed first; under JDBC, closing a statement also closes
                    // its open result set, and the following close on an already closed result set
                    // has no effect.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                // A failure while closing goes to the same handler as a failure while reading.
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "All Multi Master Instances Count = " + kmtMultiMasterInstancesList.size());
        return kmtMultiMasterInstancesList;
    }

    /**
     * Same as getAll(), but the read runs on the connection the caller supplies, which stays open.
     */
    public Collection<KMTMultiMasterInstance> getAll(Connection conn) throws TklmDataStoreException {
        final String methodName = "getAll(Connection)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Search search = new Search();
        // Runs the full scan on the caller's connection; the finally block below closes the
        // statement and result set but never calls close on conn.
        ResultSet rs = search.searchAll(conn, "KMT_MM_INSTANCE", "");
        Collection<KMTMultiMasterInstance> kmtMultiMasterInstancesList = new ArrayList<KMTMultiMasterInstance>();
        try {
            while (rs.next()) {
                kmtMultiMasterInstancesList.add(processResultSet(rs));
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
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "All Multi Master Instances Count = " + kmtMultiMasterInstancesList.size());
        return kmtMultiMasterInstancesList;
    }

    /**
     * Matches rows whose HADR_TYPE column equals hadrType; if two rows share the type, say both
     * with value 1, the second one read replaces the first and is returned.
     */
    public KMTMultiMasterInstance getInstanceEntry(int hadrType) throws TklmDataStoreException {
        final String methodName = "getInstanceEntry (hadrType)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{Integer.valueOf(hadrType)});

        Search search = new Search();
        // The integer overload of the search is used because HADR_TYPE is read as an int in
        // processResultSet.
        ResultSet rs = search.searchByIntegerId("KMT_MM_INSTANCE", "", "HADR_TYPE", hadrType);

        // TODO - This is suspicious code, do we really expect more than one instance entry matching the hadr type.
        KMTMultiMasterInstance multiMasterInstance = null;
        try {
            while (rs.next()) { // Keep reading till the end of ResultSet and place the last entry
                multiMasterInstance = processResultSet(rs);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            TklmEntity.close(rs, CLASS_NAME, methodName);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstance);
        return multiMasterInstance;
    }

    /**
     * Returns every row with the given cluster name, in the order the result set delivers them, or
     * an empty list when none match.
     */
    public List<KMTMultiMasterInstance> getInstancesForCluster(String clusterName) throws TklmDataStoreException {
        final String methodName = "getInstancesForCluster(clusterName)";
        // Traces under the klmapi component, whereas the other methods here use klmstoreapi.
        debug.entry("klmapi", CLASS_NAME, methodName);

        List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();

        Search search = new Search();
        NamedParameters filterParams = new NamedParameters();
        // A null cluster name adds no CLUSTER_NAME condition, so the AND filter is built from an
        // empty parameter set.
        if (clusterName != null) {
            filterParams.addParam("CLUSTER_NAME", clusterName);
        }
        ResultSet rs = search.searchByANDFilter("KMT_MM_INSTANCE", "", filterParams);

        try {
            while (rs.next()) {
                instances.add(processResultSet(rs));
            }
        } catch (SQLException e) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
        } finally {
            TklmEntity.close(rs, CLASS_NAME, methodName);
        }
        debug.exit("klmapi", CLASS_NAME, methodName);
        return instances;
    }

    /**
     * Finds the row whose IP_HOSTNAME equals ipHostName; with several matches the last one read
     * wins, and with none the result is null.
     */
    public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName) throws TklmDataStoreException {
        final String methodName = "getInstanceForIpHostName(ipHostName)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{ipHostName});

        Search search = new Search();
        NamedParameters filterParams = new NamedParameters();
        // Added even when ipHostName is null, unlike the cluster name check in
        // getInstancesForCluster.
        filterParams.addParam("IP_HOSTNAME", ipHostName);

        ResultSet rs = search.searchByANDFilter("KMT_MM_INSTANCE", "", filterParams);

        // It would be odd to get back more than one instance id but just in case we pick the last entry
        KMTMultiMasterInstance multiMasterInstance = null;
        try {
            while (rs.next()) {
                multiMasterInstance = processResultSet(rs);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            TklmEntity.close(rs, CLASS_NAME, methodName);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstance);
        return multiMasterInstance;
    }

    /**
     * This method is used in several places where the individual methods implicitly refer to singular instance
     * .
     * TODO review each place and use a filter to reinforce that only one instance is allowed to be present
     *
     * @throws TklmDataStoreException
     */
    private KMTMultiMasterInstance processResultSet(ResultSet rs) throws TklmDataStoreException, SQLException {
        final String methodName = "processResultSet(rs)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        // Only columns present in the result set are copied into the instance.
        KMTMultiMasterInstance kmtMultiMasterInstances = new KMTMultiMasterInstance();

        // Collected once per row so each field below is read only when the query returned that
        // column.
        Set<String> colNameSet = Utils.getColumnNameSet(rs);
        // Logs which columns the query returned, which shows why a field of the result may be left
        // unset.
        debug.trace("klmstoreapi", CLASS_NAME, methodName, colNameSet.toString());

        // Each guard keeps a column that is absent from the result set from being requested, which
        // would raise SQLException; fields for absent columns keep the defaults of a new
        // KMTMultiMasterInstance.
        if (colNameSet.contains("INSTANCE_ID")) {
            kmtMultiMasterInstances.setInstanceId(rs.getString("INSTANCE_ID"));
        }
        if (colNameSet.contains("NAME")) {
            kmtMultiMasterInstances.setName(rs.getString("NAME"));
        }
        if (colNameSet.contains("CLUSTER_NAME")) {
            kmtMultiMasterInstances.setClusterName(rs.getString("CLUSTER_NAME"));
        }
        if (colNameSet.contains("IP_HOSTNAME")) {
            kmtMultiMasterInstances.setIpHostname(rs.getString("IP_HOSTNAME"));
        }
        if (colNameSet.contains("TCP_PORT")) {
            // JDBC getInt returns 0 for SQL NULL, so a null port and a port of 0 look the same
            // here.
            kmtMultiMasterInstances.setTcpPort(rs.getInt("TCP_PORT"));
        }
        if (colNameSet.contains("HTTP_PORT")) {
            kmtMultiMasterInstances.setHttpPort(rs.getInt("HTTP_PORT"));
        }
        if (colNameSet.contains("ADMIN_PORT")) {
            kmtMultiMasterInstances.setAdminPort(rs.getInt("ADMIN_PORT"));
        }
        if (colNameSet.contains("SSL_PORT")) {
            kmtMultiMasterInstances.setSslPort(rs.getInt("SSL_PORT"));
        }
        if (colNameSet.contains("KMIP_PORT")) {
            kmtMultiMasterInstances.setKmipPort(rs.getInt("KMIP_PORT"));
        }
        if (colNameSet.contains("DB_PORT")) {
            kmtMultiMasterInstances.setDbPort(rs.getInt("DB_PORT"));
        }
        if (colNameSet.contains("HADR_PORT")) {
            kmtMultiMasterInstances.setHadrPort(rs.getInt("HADR_PORT"));
        }
        if (colNameSet.contains("AGENT_PORT")) {
            kmtMultiMasterInstances.setAgentPort(rs.getInt("AGENT_PORT"));
        }
        if (colNameSet.contains("HADR_TYPE")) {
            // The same HADR_TYPE value that getInstanceEntry filters on.
            kmtMultiMasterInstances.setHadrType(rs.getInt("HADR_TYPE"));
        }
        if (colNameSet.contains("INSTANCE_TYPE")) {
            kmtMultiMasterInstances.setInstanceType(rs.getInt("INSTANCE_TYPE"));
        }
        if (colNameSet.contains("STATUS")) {
            kmtMultiMasterInstances.setStatus(rs.getInt("STATUS"));
        }
        if (colNameSet.contains("DB_NAME")) {
            kmtMultiMasterInstances.setDbName(rs.getString("DB_NAME"));
        }
        if (colNameSet.contains("DB_USERNAME")) {
            kmtMultiMasterInstances.setDbUserName(rs.getString("DB_USERNAME"));
        }
        if (colNameSet.contains("DB_PASSWORD")) {
            // Copied exactly as the column holds it; this method does no decoding.
            kmtMultiMasterInstances.setDbPassword(rs.getString("DB_PASSWORD"));
        }
        if (colNameSet.contains("SKLM_USERNAME")) {
            kmtMultiMasterInstances.setSklmUserName(rs.getString("SKLM_USERNAME"));
        }
        if (colNameSet.contains("SKLM_PASSWORD")) {
            kmtMultiMasterInstances.setSklmPassword(rs.getString("SKLM_PASSWORD"));
        }
        if (colNameSet.contains("WAS_USERNAME")) {
            kmtMultiMasterInstances.setWasUserName(rs.getString("WAS_USERNAME"));
        }
        if (colNameSet.contains("WAS_PASSWORD")) {
            kmtMultiMasterInstances.setWasPassword(rs.getString("WAS_PASSWORD"));
        }
        if (colNameSet.contains("AGENT_KEYSTORE_PASSWORD")) {
            kmtMultiMasterInstances.setAgentKeyStorePassword(rs.getString("AGENT_KEYSTORE_PASSWORD"));
        }
        if (colNameSet.contains("STANDBY_PRIORITY_INDEX")) {
            // A null priority index is read as 0 by getInt.
            kmtMultiMasterInstances.setStandbyPriorityIndex(rs.getInt("STANDBY_PRIORITY_INDEX"));
        }
        if (colNameSet.contains("ACTING_PRIMARY")) {
            // Only the stored value 1 gives true; 0, any other number, or SQL NULL, which getInt
            // reads as 0, gives false.
            kmtMultiMasterInstances.setActingPrimary((rs.getInt("ACTING_PRIMARY") == 1 ? true : false));
        }
        if (colNameSet.contains("IS_FAULTY")) {
            // Same rule as ACTING_PRIMARY: only 1 marks the instance as faulty.
            kmtMultiMasterInstances.setIsFaulty((rs.getInt("IS_FAULTY") == 1 ? true : false));
        }
        if (colNameSet.contains("IS_SERVER_RESTART_REQUIRED")) {
            // Same rule: only 1 sets the restart-required flag.
            kmtMultiMasterInstances.setIsServerRestartRequired((rs.getInt("IS_SERVER_RESTART_REQUIRED") == 1 ? true : false));
        }
        if (colNameSet.contains("OWNER_EMAIL_ADDR1")) {
            kmtMultiMasterInstances.setOwnerEmailAddress1(rs.getString("OWNER_EMAIL_ADDR1"));
        }
        if (colNameSet.contains("OWNER_EMAIL_ADDR2")) {
            kmtMultiMasterInstances.setOwnerEmailAddress2(rs.getString("OWNER_EMAIL_ADDR2"));
        }
        if (colNameSet.contains("LAST_UPDATE_TIMESTAMP")) {
            // getTimestamp returns null for SQL NULL, so the timestamp may be null even when the
            // column is present.
            kmtMultiMasterInstances.setLastUpdatedTimeStamp(rs.getTimestamp("LAST_UPDATE_TIMESTAMP"));
        }
        // The object is created at the top of this method and never reassigned, so the toString
        // branch is the one taken.
        debug.exit("klmstoreapi", CLASS_NAME, methodName, (kmtMultiMasterInstances != null) ? kmtMultiMasterInstances.toString() : null);
        return kmtMultiMasterInstances;
    }
}
