/*
 * Front end for master key management records in the KMT_MASTER_KEY_MGMT table. It publishes the
 * table's column names and passes create, update and search calls to the MasterKeyMgmtFactory,
 * MasterKeyMgmtUpdate and MasterKeyMgmtSearch singletons, tracing entry and exit around each call.
 * It holds no state beyond its lazily created single instance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;

public class MasterKeyMgmtEntity extends TklmEntity {
    /**
     * Column names used elsewhere for this table. Some constant names differ from their columns:
     * COLUMN_STARTED_BY_USERID maps to STARTED_BY_USER and COLUMN_LAST_MODIFY_DATE maps to
     * LAST_UPDATE_TIMESTAMP.
     */
    public static final String TABLE_NAME = "KMT_MASTER_KEY_MGMT";//$NON-NLS-1$
    public static final String COLUMN_SRNO = "SRNO";//$NON-NLS-1$
    public static final String COLUMN_OPERATION = "OPERATION";//$NON-NLS-1$
    public static final String COLUMN_FROM_STORE = "FROM_STORE";//$NON-NLS-1$
    public static final String COLUMN_TO_STORE = "TO_STORE";//$NON-NLS-1$
    public static final String COLUMN_STATUS = "STATUS";//$NON-NLS-1$
    public static final String COLUMN_STARTED_ON_HOST = "STARTED_ON_HOST";//$NON-NLS-1$
    public static final String COLUMN_STARTED_BY_USERID = "STARTED_BY_USER";//$NON-NLS-1$
    public static final String COLUMN_MASTER_KEY_SIZE = "MASTER_KEY_SIZE";//$NON-NLS-1$
    public static final String COLUMN_TABLES_PROCESSED = "TABLES_PROCESSED";//$NON-NLS-1$
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";//$NON-NLS-1$
    public static final String COLUMN_CREATION_DATE = "CREATION_DATE";//$NON-NLS-1$
    public static final String COLUMN_LAST_MODIFY_DATE = "LAST_UPDATE_TIMESTAMP";//$NON-NLS-1$

    private static final String CLASS_NAME = MasterKeyMgmtEntity.class.getName();
    private static final KMSDebug debug = KMSDebug.getDebug();

    private static MasterKeyMgmtEntity theInstance = null;

    private MasterKeyMgmtEntity() {

    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static MasterKeyMgmtEntity getInstance() {
        if (theInstance == null) {
            theInstance = new MasterKeyMgmtEntity();
        }
        return theInstance;
    }

    /**
     * A null argument returns null without reaching the factory; otherwise returns whatever
     * MasterKeyMgmtFactory.create produces for the given entry.
     */
    public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        String methodName = "createNewMKMEntry(KMTMasterKeyMgmt)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        KMTMasterKeyMgmt createdMKMEntry = null;
        if (kmtMasterKeyMgmt == null) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, "kmtMasterKeyMgmt == null");
            return createdMKMEntry;
        }
        createdMKMEntry = MasterKeyMgmtFactory.getInstance().create(kmtMasterKeyMgmt);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return createdMKMEntry;

    }

    /**
     * Returns the entry produced by MasterKeyMgmtUpdate for the given record.
     */
    public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        String methodName = "updateMKMEntry(KMTMasterKeyMgmt)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        KMTMasterKeyMgmt updatedEntry = null;
        if (kmtMasterKeyMgmt == null) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, "kmtMasterKeyMgmt == null");
        }
        updatedEntry = MasterKeyMgmtUpdate.getInstance().update(kmtMasterKeyMgmt);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return updatedEntry;
    }

    /**
     * Returns whatever getPendingStatusEntry yields, unchanged; no further filtering happens here.
     */
    public KMTMasterKeyMgmt searchMKMEntry() throws TklmDataStoreException {
        String methodName = "searchMKMEntry()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        KMTMasterKeyMgmt resultEntry = null;
        resultEntry = MasterKeyMgmtSearch.getInstance().getPendingStatusEntry();

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return resultEntry;
    }

    /**
     * Passes srNo to getEntryBySrNo and returns its result unchanged.
     */
    public KMTMasterKeyMgmt searchMKMEntryWithSRNO(int srNo) throws TklmDataStoreException {
        String methodName = "searchMKMEntryWithSRNO()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        KMTMasterKeyMgmt resultEntry = null;
        resultEntry = MasterKeyMgmtSearch.getInstance().getEntryBySrNo(srNo);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return resultEntry;
    }

}
