package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Facade over ChangeSetFactory for writes and ChangeSetSearch for reads of the change set table.
 * One shared instance is handed out by getInstance.
 */
public class ChangeSetEntity {

    private final static String className = ChangeSetEntity.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    public static final String TABLE_NAME = "KMT_CHANGESET_TRACK";

    public static final String OBJECT_TYPE = "OBJECT_TYPE";

    public static final String NAME = "NAME";

    public static final String UUID = "UUID";

    public static final String REF_TABLE_NAME = "REF_TABLE_NAME";

    public static final String REF_UUID = "REF_UUID";

    public static final String REF_NAME_ALIAS = "REF_NAME_ALIAS";

    public static final String REF_OBJECT_MAP = "REF_OBJECT_MAP";

    public static final String OPERATION_TYPE = "OPERATION_TYPE";

    public static final String CREATION_TIME = "CREATION_TIMESTAMP";

    public static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIMESTAMP";

    private static ChangeSetEntity theInstance = null;

    private ChangeSetFactory factory = null;

    private ChangeSetSearch search = null;

    /**
     * Read once when the instance is built. When false, entry traces show "******" in place of the
     * change set contents.
     */
    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    private ChangeSetEntity() {
        factory = ChangeSetFactory.getInstance();
        search = ChangeSetSearch.getInstance();
    }

    /**
     * Creates the instance on the first call. Every later call returns that same object.
     */
    public static ChangeSetEntity getInstance() {
        if (theInstance == null) {
            theInstance = new ChangeSetEntity();
        }
        return theInstance;
    }

    /**
     * Create a new ChangeSet Entity in the datastore
     * 
     * @param changeSet
     *            the change set to persist
     * @return the persisted change set
     * @throws TklmDataStoreException
     *             On error from the datastore.
     */
    public KLMChangeSet createChangeSetEntity(KLMChangeSet changeSet) throws TklmDataStoreException {
        String methodName = "createChangeSetEntity(changeSet)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", className, methodName, new Object[] { changeSet });
        } else {
            debug.entry("klmstoreapi", className, methodName, new Object[] { "******" });
        }

        // The returned object is the one passed in. The factory may have filled in its object
        // type, name, change set UUID and timestamps.
        changeSet = factory.createChangeSet(changeSet);

        debug.exit("klmstoreapi", className, methodName);

        return changeSet;
    }

    /**
     * Returns a list of all changesets in the datastore.
     * 
     * @return a list of ChangeSet of all types.
     * @throws TklmDataStoreException
     *             On error from the datastore.
     */
    public Collection<KLMChangeSet> getAll() throws TklmDataStoreException {
        String methodName = "getAll()";
        debug.entry("klmapi", className, methodName);

        Collection<KLMChangeSet> changeSets = search.getAll();

        debug.exit("klmapi", className, methodName);

        return changeSets;
    }

    /**
     * Returns a list of all conflicting change sets in the datastore.
     * 
     * @return a list of ChangeSet of all types.
     * @throws TklmDataStoreException
     *             On error from the datastore.
     */
    public Collection<KLMChangeSet> getConflictChangeSets() throws TklmDataStoreException {
        String methodName = "getConflictChangeSets()";
        debug.entry("klmapi", className, methodName);

        Collection<KLMChangeSet> changeSets = search.getConflicts();

        debug.exit("klmapi", className, methodName);

        return changeSets;
    }

    /**
     * Returns a list of all committed change sets in the datastore.
     * 
     * @return a list of change set record holders.
     * @throws TklmDataStoreException
     *             On error from the datastore.
     */
    public List<ChangeSetRecordHolder> getCommitedChangeSetRecords() throws TklmDataStoreException {
        String methodName = "getCommitedChangeSetRecords()";
        debug.entry("klmapi", className, methodName);

        List<ChangeSetRecordHolder> changeSets = search.getCommitedChangeSetRecords();

        debug.exit("klmapi", className, methodName);

        return changeSets;
    }

    /**
     * Returns a list of detailled records in the datastore.
     * 
     * @return a list of records.
     * @throws TklmDataStoreException
     *             On error from the datastore.
     */
    public List<Record> getDetailledRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
        String methodName = "getDetailledRecords()";
        debug.entry("klmapi", className, methodName);

        List<Record> records = search.getDetailledRecords(csRecordHolder);

        debug.exit("klmapi", className, methodName);

        return records;
    }

    /**
     * Merge a list of detailled records in the datastore.
     * 
     * @throws TklmDataStoreException
     *             On error from the datastore.
     */
    public void mergeRecords(List<Record> records, KMTMultiMasterInstance instance) throws TklmDataStoreException {
        // With an instance, records are written to that instance's DB2 database over a direct JDBC
        // connection. With null, the local datastore connection from ConnectionFactory is used.
        String methodName = "mergeRecords()";
        debug.entry("klmapi", className, methodName);
        Connection conn = null;
        if (instance != null) {
            try {
                Class clazz = Class.forName("com.ibm.db2.jcc.DB2Driver");
                DriverManager.registerDriver((Driver) clazz.newInstance());
                conn = DriverManager.getConnection("jdbc:db2://" + instance.getIpHostname() + ":" + instance.getDbPort() + "/" + instance.getDbName(), instance.getDbUserName(), instance.getDbPassword());
            } catch (ClassNotFoundException e) {
                debug.trace("klmstoreapi", className, methodName, e);
                throw new TklmDataStoreException(e);
            } catch (IllegalAccessException e) {
                debug.trace("klmstoreapi", className, methodName, e);
                throw new TklmDataStoreException(e);
            } catch (InstantiationException e) {
                debug.trace("klmstoreapi", className, methodName, e);
                throw new TklmDataStoreException(e);
            } catch (SQLException e) {
                debug.trace("klmstoreapi", className, methodName, e);
                throw new TklmDataStoreException(e);
            }
        } else {
            conn = ConnectionFactory.getInstance().getConnection();
        }

        try {
            // A KLMException from applying the records is wrapped, so callers only ever see
            // TklmDataStoreException.
            DBUtil.consumeRecords(conn, records);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        } finally {
            if (instance != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    debug.trace("klmstoreapi", className, methodName, e);
                }
            }
        }

        debug.exit("klmapi", className, methodName);
    }

    /**
     * delete change set records from the datastore.
     * 
     * @throws TklmDataStoreException
     *             On error from the datastore.
     */
    public void deleteChangeSetRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
        String methodName = "deleteChangeSetRecords()";
        debug.entry("klmapi", className, methodName);

        // Deletion always goes to the local datastore. The record holder decides which rows are
        // removed.
        Connection conn = ConnectionFactory.getInstance().getConnection();
        try {
            csRecordHolder.deleteRecords(conn);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }

        debug.exit("klmapi", className, methodName);
    }
}
