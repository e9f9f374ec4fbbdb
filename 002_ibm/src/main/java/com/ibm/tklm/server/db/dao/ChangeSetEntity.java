/*
 * Fronts the changeset tracking table KMT_CHANGESET_TRACK and publishes its table and column names
 * as constants. Inserts are delegated to ChangeSetFactory, and queries and deletions to
 * ChangeSetSearch; both are fetched once when the single instance is built. mergeRecords applies a
 * list of records through DBUtil.consumeRecords. It uses a new DB2 connection to another instance
 * when one is given, and otherwise the local pooled connection. deleteChangeSetRecords lets a
 * record holder delete its own records on the local connection.
 */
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

public class ChangeSetEntity {

    private static final String className = ChangeSetEntity.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Table and column names used by ChangeSetFactory when it builds the insert for a changeset
     * row.
     */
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

    // This class operates on a singleton pattern
    private static ChangeSetEntity theInstance = null;

    /**
     * Fetched once in the private constructor and shared by every call on the single instance.
     */
    private ChangeSetFactory factory = null;

    private ChangeSetSearch search = null;

    private ChangeSetEntity() {
        factory = ChangeSetFactory.getInstance();
        search = ChangeSetSearch.getInstance();
    }

    /**
     * Builds the instance, and with it the factory and search references, on the first call; later
     * calls return the same object.
     */
    public static ChangeSetEntity getInstance() {
        if (theInstance == null) {
            theInstance = new ChangeSetEntity();
        }
        return theInstance;
    }

    /**
     * Returns the object produced by the factory, the same changeset with its object type, UUID
     * and timestamps filled in.
     */
    public KLMChangeSet createChangeSetEntity(KLMChangeSet changeSet) throws KLMException {

        String methodName = "createChangeSetEntity(changeSet)";

        // Unless the secret-tags property allows it, the changeset contents are replaced by
        // asterisks in the trace.
        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.entry("klmstoreapi", className, methodName, new Object[] { changeSet });
        } else {
            debug.entry("klmstoreapi", className, methodName, new Object[] { "******" });
        }

        changeSet = factory.createChangeSet(changeSet);

        debug.exit("klmstoreapi", className, methodName);

        return changeSet;
    }

    public Collection<KLMChangeSet> getAll() throws TklmDataStoreException {

        String methodName = "getAll()";

        debug.entry("klmapi", className, methodName);

        // Passes the search result through unchanged.
        Collection<KLMChangeSet> changeSets = search.getAll();
        
        debug.exit("klmapi", className, methodName);

        return changeSets;
    }

    public Collection<KLMChangeSet> getConflictChangeSets() throws TklmDataStoreException {

        String methodName = "getConflictChangeSets()";
        
        debug.entry("klmapi", className, methodName);
        
        Collection<KLMChangeSet> changeSets = search.getConflicts();
        
        debug.exit("klmapi", className, methodName);

        return changeSets;
    }
    
    public Collection<KLMChangeSet> getDeleteConflictChangeSets() throws TklmDataStoreException {

        String methodName = "getDeleteConflictChangeSets()";
        
        debug.entry("klmapi", className, methodName);
        
        Collection<KLMChangeSet> changeSets = search.getDeleteConflicts();
        
        debug.exit("klmapi", className, methodName);

        return changeSets;
    }

    /**
     * Deletion is done entirely by ChangeSetSearch; this method only adds entry and exit tracing.
     */
    public void deleteCommitedChangeSetRecords() throws TklmDataStoreException {

        String methodName = "deleteCommitedChangeSetRecords()";
        
        debug.entry("klmapi", className, methodName);
        
        search.deleteCommitedChangeSetRecords();
        
        debug.exit("klmapi", className, methodName);
        
    }

    public List<ChangeSetRecordHolder> getCommitedChangeSetRecords() throws TklmDataStoreException {

        String methodName = "getCommitedChangeSetRecords()";
        
        debug.entry("klmapi", className, methodName);
        
        List<ChangeSetRecordHolder> changeSets = search.getCommitedChangeSetRecords();
        
        debug.exit("klmapi", className, methodName);

        return changeSets;
    }

    /**
     * Expands one committed record holder into its individual records, as read by ChangeSetSearch.
     */
    public List<Record> getDetailledRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {

        String methodName = "getDetailledRecords()";
        
        debug.entry("klmapi", className, methodName);
        
        List<Record> records = search.getDetailledRecords(csRecordHolder);
        
        debug.exit("klmapi", className, methodName);
        
        return records;
    }
    
    /**
     * Applies the records to a remote DB2 database when instance is non-null, otherwise to the
     * local database.
     */
    public void mergeRecords(List<Record> records, KMTMultiMasterInstance instance) throws TklmDataStoreException {
        
        String methodName = "mergeRecords()";
        
        debug.entry("klmapi", className, methodName);
        
        Connection conn = null;
        
        if (instance != null) {
            try {
                // Loads and registers the DB2 JDBC driver by reflection before connecting; each
                // loading or connection failure is traced and wrapped in TklmDataStoreException.
                Class clazz = Class.forName("com.ibm.db2.jcc.DB2Driver");
                DriverManager.registerDriver((Driver) clazz.newInstance());
                conn = DriverManager.getConnection(
                        "jdbc:db2://" + instance.getIpHostname() + ":" + instance.getDbPort() + "/"
                                + instance.getDbName(), instance.getDbUserName(),
                        instance.getDbPassword());
            } catch (ClassNotFoundException cnf) {
                debug.trace("klmstoreapi", className, methodName, cnf);
                throw new TklmDataStoreException(cnf);
            } catch (IllegalAccessException ia) {
                debug.trace("klmstoreapi", className, methodName, ia);
                throw new TklmDataStoreException(ia);
            } catch (InstantiationException ins) {
                debug.trace("klmstoreapi", className, methodName, ins);
                throw new TklmDataStoreException(ins);
            } catch (SQLException s) {
                debug.trace("klmstoreapi", className, methodName, s);
                throw new TklmDataStoreException(s);
            }
        } else {
            ConnectionFactory cf = ConnectionFactory.getInstance();
            conn = cf.getConnection();
        }
        
        try {
            // A KLMException while consuming records is traced and rethrown as
            // TklmDataStoreException.
            DBUtil.consumeRecords(conn, records);
        } catch (KLMException e) {
            debug.trace("klmstoreapi", className, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            // Only the connection opened here for a remote instance is closed; the local one comes
            // from ConnectionFactory and is left open. A close failure is only traced, so it
            // cannot hide an earlier exception.
            if (instance != null) {
                try {
                    conn.close();
                } catch (SQLException s) {
                    debug.trace("klmstoreapi", className, methodName, s);
                }
            }
        }
        
        debug.exit("klmapi", className, methodName);
    }

    /**
     * Always works on the local connection from ConnectionFactory; the holder performs the deletes
     * itself, and any KLMException becomes TklmDataStoreException.
     */
    public void deleteChangeSetRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
        String methodName = "deleteChangeSetRecords()";
        
        debug.entry("klmapi", className, methodName);
        
        Connection conn = ConnectionFactory.getInstance().getConnection();
        try {
            csRecordHolder.deleteRecords(conn);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
        
        debug.exit("klmapi", className, methodName);
        
    }
}
