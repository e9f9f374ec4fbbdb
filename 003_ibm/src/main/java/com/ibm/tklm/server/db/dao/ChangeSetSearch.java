/*
 * Reads rows of the KMT_CHANGESET_TRACK table over JDBC and turns them into change-set value
 * objects for callers. Each query method gets a statement from Utils (or a ResultSet from Search),
 * walks the ResultSet turning rows into objects, then closes the result set and its statement. SQL
 * errors are passed to Utils.defaultSqlExceptionHandler. getCommitedChangeSetRecords groups
 * tracked rows that share a change-set UUID into composite records, and getDetailledRecords
 * expands one such record using a connection from ConnectionFactory. One lazily created instance
 * serves all callers, and it keeps no per-call state between calls.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.cs.Certificate;
import com.ibm.tklm.common.vobjects.cs.ChangeSetComplexObject;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Client;
import com.ibm.tklm.common.vobjects.cs.Device;
import com.ibm.tklm.common.vobjects.cs.DeviceType;
import com.ibm.tklm.common.vobjects.cs.Key;
import com.ibm.tklm.common.vobjects.cs.KeyGroup;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeSetSearch {
    private static final String CLASS_NAME = ChangeSetSearch.class.getName();
    private KMSDebug debug = KMSDebug.getDebug();
    /**
     * Holds the single instance that getInstance creates on its first call and returns on every
     * later call.
     */
    private static ChangeSetSearch theInstance = null;

    private static final String DEBUG_PREFIX = "klmstoreapi";
    /**
     * Every query and the delete in this class run against this tracking table.
     */
    private static final String KMT_TRACK_TABLE = "KMT_CHANGESET_TRACK";

    /**
     * These REF_TABLE_NAME values are joined into GET_COMMITED_CS_RECORD and compared in
     * getCommitedChangeSetRecords to choose the record type built for each row.
     */
    private static final String CERT_REF_RECORD_NAME = "KMT_CERT";
    private static final String KEY_REF_RECORD_NAME = "KMT_KEY";
    private static final String DEVICE_REF_RECORD_NAME = "KMT_DEVICE";
    private static final String CLIENT_REF_RECORD_NAME = "KMT_CLIENT";
    private static final String DEVICE_TYPE_REF_RECORD_NAME = "KMT_DEVICE_TYPE";
    private static final String GROUP_REF_RECORD_NAME = "KMT_GROUP";

    /**
     * The table list is written out literally rather than built from the constants above, and its
     * first two names ('KMT_CERTSTR_RN', 'KMT_KEYSTR_RN') differ from CERT_REF_RECORD_NAME and
     * KEY_REF_RECORD_NAME. Certificate and key rows therefore match this query under different
     * names than in GET_COMMITED_CS_RECORD.
     */
    private static final String GET_CONFLICTS = "SELECT * from KMT_CHANGESET_TRACK where REF_TABLE_NAME IN ( 'KMT_CERTSTR_RN', 'KMT_KEYSTR_RN', 'KMT_DEVICE', 'KMT_CLIENT', 'KMT_DEVICE_TYPE', 'KMT_GROUP' ) and OPERATION_TYPE=0";

    /**
     * Private, so instances come only from getInstance.
     */
    private ChangeSetSearch() {

    }

    public static ChangeSetSearch getInstance() {
        if (theInstance == null) {
            theInstance = new ChangeSetSearch();
        }
        return theInstance;
    }

    /**
     * Converts every row of the tracking table with processRow and returns them in result-set
     * order. The list is empty when the table has no rows.
     */
    public Collection<KLMChangeSet> getAll() throws TklmDataStoreException {
        String methodName = "getAll()";
        debug.entry(DEBUG_PREFIX, CLASS_NAME, methodName);

        Search search = new Search();
        ResultSet rs = search.searchAll(KMT_TRACK_TABLE, "");
        Collection<KLMChangeSet> changetSetList = new ArrayList<KLMChangeSet>();

        try {
            while (rs.next()) {
                KLMChangeSet change = processRow(rs);
                changetSetList.add(change);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    // searchAll hands back only the ResultSet, so its statement is reached through
                    // getStatement. Under JDBC, closing the statement also closes its current
                    // result set, which makes the following rs.close a no-op.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }

        debug.exit(DEBUG_PREFIX, CLASS_NAME, methodName, "AllChanges Count = " + changetSetList.size());
        return changetSetList;
    }

    /**
     * Reads only the current row; the caller advances the cursor. A field is set only when its
     * column appears in the result-set metadata, so a query that selects fewer columns still
     * works, and any missing column leaves that field at the KLMChangeSet default.
     */
    private KLMChangeSet processRow(ResultSet rs) throws TklmDataStoreException, SQLException {
        String methodName = "processRow(ResultSet)";
        debug.entry(DEBUG_PREFIX, CLASS_NAME, methodName);
        KLMChangeSet changeSet = new KLMChangeSet();
        Set<String> colNameSet = Utils.getColumnNameSet(rs);
        // Populate a KLMChangeSet from rs.

        if (colNameSet.contains("OBJECT_TYPE")) {
            changeSet.setObjectType(rs.getString("OBJECT_TYPE"));
        }

        if (colNameSet.contains("NAME")) {
            changeSet.setName(rs.getString("NAME"));
        }

        if (colNameSet.contains("REF_UUID")) {
            changeSet.setReferencedUUID(rs.getString("REF_UUID"));
        }

        if (colNameSet.contains("REF_TABLE_NAME")) {
            changeSet.setReferencedTableName(rs.getString("REF_TABLE_NAME"));
        }

        if (colNameSet.contains("REF_NAME_ALIAS")) {
            changeSet.setReferencedNameAlias(rs.getString("REF_NAME_ALIAS"));
        }

        if (colNameSet.contains("REF_OBJECT_MAP")) {
            // The raw bytes are stored first and then used to fill in the change set's parameters.
            // If that step throws ClassNotFoundException or IOException, a warning is logged and
            // the row is still returned with its parameters left unset.
            changeSet.setReferencedObjectMap(rs.getBytes("REF_OBJECT_MAP"));
            try {
                changeSet.updateParametersFromReferencedObjectMap();
            } catch (ClassNotFoundException e) {
                debug.warning(DEBUG_PREFIX, CLASS_NAME, methodName,
                              "Should not be here. Exception ignored to skipsystem failure. Not able to create paremeters used for change set",
                              e);
            } catch (IOException e) {
                debug.warning(DEBUG_PREFIX, CLASS_NAME, methodName,
                              "Should not be here. Exception ignored to skipsystem failure. Not able to create paremeters used for change set",
                              e);
            }
        }

        if (colNameSet.contains("CREATION_TIMESTAMP")) {
            changeSet.setCreationTime(rs.getTimestamp("CREATION_TIMESTAMP"));
        }

        if (colNameSet.contains("LAST_UPDATE_TIMESTAMP")) {
            changeSet.setUpdatedTime(rs.getTimestamp("LAST_UPDATE_TIMESTAMP"));
        }
        if (colNameSet.contains("UUID")) {
            // UUID identifies the change set itself, while REF_UUID above identifies the object it
            // points to; getCommitedChangeSetRecords groups rows on this value.
            changeSet.setChangeSetUUID(rs.getString("UUID"));
        }
        debug.exit(DEBUG_PREFIX, CLASS_NAME, methodName, changeSet != null ? changeSet.toString() : null);
        return changeSet;
    }

    /**
     * Runs in two phases: the first try creates the statement and executes GET_CONFLICTS, and the
     * second iterates the rows and closes the resources.
     */
    public Collection<KLMChangeSet> getConflicts() throws TklmDataStoreException {
        String methodName = "getConflicts";
        debug.entry(DEBUG_PREFIX, CLASS_NAME, methodName);

        Statement st = null;
        ResultSet rs = null;
        try {
            st = Utils.createStatement();

            // The SQL text goes to the trace only when secret tags may be displayed; otherwise it
            // is masked with asterisks.
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace(DEBUG_PREFIX, CLASS_NAME, methodName, "selectCmd=" + GET_CONFLICTS);
            else
                debug.trace(DEBUG_PREFIX, CLASS_NAME, methodName, "selectCmd= ******");
            rs = st.executeQuery(GET_CONFLICTS);

        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            // Only the statement can be closed here, because the result set that would carry it to
            // the later finally block was never obtained.
            if (st != null)
                try {
                    st.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
        }

        Collection<KLMChangeSet> changetSetList = new ArrayList<KLMChangeSet>();

        try {
            while (rs.next()) {
                KLMChangeSet change = processRow(rs);
                changetSetList.add(change);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    // The statement is reached through the result set, so this one block closes
                    // both on both the success and the failure paths of the loop.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }

            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }

        debug.exit(DEBUG_PREFIX, CLASS_NAME, methodName, "AllChanges Count = " + changetSetList.size());
        return changetSetList;
    }

    /**
     * The filter value is the ordinal of SERVICE_DELETE, so it depends on the enum's declaration
     * order. If that constant is moved, the query selects a different operation type.
     */
    private static final String GET_DELETE_CONFLICTS = "SELECT * from " + KMT_TRACK_TABLE + " where OPERATION_TYPE="
                                                       + KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE.ordinal();

    /**
     * Expands to a query ending in REF_TABLE_NAME IN ( 'KMT_CERT', 'KMT_KEY', 'KMT_DEVICE',
     * 'KMT_CLIENT', 'KMT_DEVICE_TYPE', 'KMT_GROUP' ) and OPERATION_TYPE=0.
     */
    private static final String GET_COMMITED_CS_RECORD = "SELECT * from " + KMT_TRACK_TABLE + " where REF_TABLE_NAME IN ( '"
                                                         + CERT_REF_RECORD_NAME + "', " + "'" + KEY_REF_RECORD_NAME + "', "
                                                         + "'" + DEVICE_REF_RECORD_NAME + "', " + "'" + CLIENT_REF_RECORD_NAME
                                                         + "', " + "'" + DEVICE_TYPE_REF_RECORD_NAME + "', " + "'"
                                                         + GROUP_REF_RECORD_NAME + "' ) and OPERATION_TYPE=0";
    /**
     * Has no WHERE clause, so it removes every row of the tracking table, not only the rows
     * GET_COMMITED_CS_RECORD selects.
     */
    private static final String DELETE_COMMITED_CS_RECORD = "DELETE FROM " + KMT_TRACK_TABLE;

    /**
     * Unlike getConflicts, the query and the row loop share one try, so the finally block closes
     * the result set and its statement in every case where the query returned.
     */
    public Collection<KLMChangeSet> getDeleteConflicts() throws TklmDataStoreException {
        String methodName = "getConflicts";
        debug.entry(DEBUG_PREFIX, CLASS_NAME, methodName);

        Statement st = null;
        ResultSet rs = null;

        Collection<KLMChangeSet> changetSetList = new ArrayList<KLMChangeSet>();

        try {

            st = Utils.createStatement();

            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace(DEBUG_PREFIX, CLASS_NAME, methodName, "selectCmd=" + GET_DELETE_CONFLICTS);
            else
                debug.trace(DEBUG_PREFIX, CLASS_NAME, methodName, "selectCmd= ******");

            rs = st.executeQuery(GET_DELETE_CONFLICTS);
            while (rs.next()) {
                KLMChangeSet change = processRow(rs);
                changetSetList.add(change);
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

        debug.exit(DEBUG_PREFIX, CLASS_NAME, methodName, "AllChanges Count = " + changetSetList.size());
        return changetSetList;
    }

    /**
     * Groups rows in a single pass. Certificate, client and group rows each start a composite
     * object, which is put in the map under the change-set UUID and also added to the list. Key,
     * device and device-type rows with a UUID already in the map are merged into that object;
     * otherwise they become standalone records. Merging depends on row order, and the query has no
     * ORDER BY. For example, rows (A, KMT_CERT, c1) then (A, KMT_KEY, k1) give one Certificate c1
     * holding key k1. If the key row comes first, the result is a standalone Key k1 followed by
     * Certificate c1.
     */
    public List<ChangeSetRecordHolder> getCommitedChangeSetRecords() throws TklmDataStoreException {
        String methodName = "getCommitedChangeSetRecords";
        debug.entry(DEBUG_PREFIX, CLASS_NAME, methodName);

        Statement st = null;
        ResultSet rs = null;
        // Stays null, and is returned as null, when statement creation or the query fails before
        // the list is created.
        List<ChangeSetRecordHolder> changesetRecords = null;
        try {

            st = Utils.createStatement();

            rs = st.executeQuery(GET_COMMITED_CS_RECORD);

            changesetRecords = new ArrayList<ChangeSetRecordHolder>();
            Map<String, ChangeSetComplexObject> changeSetMap = new HashMap<String, ChangeSetComplexObject>();
            while (rs.next()) {
                String chgsetuuid = rs.getString("UUID");
                String tableName = rs.getString("REF_TABLE_NAME");
                String uuid = rs.getString("REF_UUID");

                debug.trace(DEBUG_PREFIX, CLASS_NAME, methodName, "chgsetuuid=" + chgsetuuid + ", tablename=" + tableName
                                                                  + ", uuid=" + uuid);

                if (tableName.equals(CERT_REF_RECORD_NAME)) {
                    Certificate cert = new Certificate(uuid);
                    // A later certificate, client or group row with the same change-set UUID
                    // replaces this map entry, so any child rows after it merge into the newer
                    // object.
                    changeSetMap.put(chgsetuuid, cert);
                    changesetRecords.add(cert);
                }

                if (tableName.equals(KEY_REF_RECORD_NAME)) {
                    ChangeSetComplexObject mergeObject = changeSetMap.get(chgsetuuid);
                    if (mergeObject != null) {
                        // The "key", "device" and "deviceType" labels passed to add tell the
                        // composite object which kind of child uuid it receives.
                        mergeObject.add("key", uuid);
                    } else {
                        Key key = new Key(uuid);
                        changesetRecords.add(key);
                    }
                }

                if (tableName.equals(DEVICE_REF_RECORD_NAME)) {
                    ChangeSetComplexObject mergeObject = changeSetMap.get(chgsetuuid);
                    if (mergeObject != null) {
                        mergeObject.add("device", uuid);
                    } else {
                        Device device = new Device(uuid);
                        changesetRecords.add(device);
                    }
                }

                if (tableName.equals(CLIENT_REF_RECORD_NAME)) {
                    Client client = new Client(uuid);
                    changeSetMap.put(chgsetuuid, client);
                    changesetRecords.add(client);
                }

                // Checks for Group Record and update the Map
                if (tableName.equals(GROUP_REF_RECORD_NAME)) {
                    KeyGroup kg = new KeyGroup(uuid);
                    changeSetMap.put(chgsetuuid, kg);
                    changesetRecords.add(kg);
                }

                if (tableName.equals(DEVICE_TYPE_REF_RECORD_NAME)) {
                    ChangeSetComplexObject mergeObject = changeSetMap.get(chgsetuuid);
                    if (mergeObject != null) {
                        mergeObject.add("deviceType", uuid);
                    } else {
                        DeviceType deviceType = new DeviceType(uuid);
                        changesetRecords.add(deviceType);
                    }
                }
            }
            // The assembled list is traced only when secret tags may be displayed; otherwise the
            // trace is masked.
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace(DEBUG_PREFIX, CLASS_NAME, methodName, "changesetRecords=" + changesetRecords);
            else
                debug.trace(DEBUG_PREFIX, CLASS_NAME, methodName, "changesetRecords= ******");
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (st != null)
                try {
                    st.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
        } finally {
            // Closes both resources on every path. st may already have been closed in the catch
            // block, and JDBC makes a second close of a closed statement a no-op.
            try {
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }

        return changesetRecords;
    }

    public void deleteCommitedChangeSetRecords() throws TklmDataStoreException {
        String methodName = "deleteCommitedChangeSetRecords";
        debug.entry(DEBUG_PREFIX, CLASS_NAME, methodName);

        Statement st = null;
        List<ChangeSetRecordHolder> changesetRecords = null;
        try {

            st = Utils.createStatement();

            // executeUpdate returns the number of deleted rows, which is written to the trace on
            // the next line; zero means the table was already empty.
            int result = st.executeUpdate(DELETE_COMMITED_CS_RECORD);
            debug.entry(DEBUG_PREFIX, CLASS_NAME, "Change Set Records deleted result : " + result);
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (st != null)
                try {
                    st.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
        }

        debug.exit(DEBUG_PREFIX, CLASS_NAME, methodName);
    }

    /**
     * Borrows a connection from ConnectionFactory and lets the holder load its detailed records
     * through it. A KLMException from the holder is wrapped in TklmDataStoreException, so callers
     * only have to handle this data-store exception type.
     */
    public List<Record> getDetailledRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
        String methodName = "getDetailledRecords";
        debug.entry(DEBUG_PREFIX, CLASS_NAME, methodName);
        List<Record> records = null;
        Connection conn = ConnectionFactory.getInstance().getConnection();
        try {
            records = csRecordHolder.getDetailledRecords(conn);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
        debug.exit(DEBUG_PREFIX, CLASS_NAME, methodName, "Records Count = " + records.size());
        return records;
    }
}
