/*
 * Persists KMIP opaque objects in the KMT_KMIP_OBJECT_OPAQUE table, acting as a lazily created
 * singleton shared through getInstance. Registration is handed to KmipOpaqueObjectFactory, lookups
 * and bulk reads to KmipOpaqueObjectSearch, and content changes to KmipOpaqueObjectUpdate, while
 * deletes, owner rewrites and the backup check run here. A delete removes multivalued attributes,
 * then attribute rows, then the opaque row, and finally flags the matching KMT object row instead
 * of removing it.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.server.db.dao.KMTObjectEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class KmipOpaqueObjectEntity implements KmipEntityInterface {

    /**
     * Built on the first getInstance call and reused for every later call.
     */
    private static KmipOpaqueObjectEntity theInstance;
    public static final String COLUMN_DEVICE_TYPE_ID = "DEVICE_TYPE_ID";

    /**
     * The table name
     */
    public static final String TABLE_NAME = "KMT_KMIP_OBJECT_OPAQUE";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_LARGE_DATA = "LARGE_DATA";
    public static final String COLUMN_VERSION = "VERSION";
    public static final String COLUMN_OPAQUE_DATA_TYPE = "OPAQUE_DATA_TYPE";
    public static final String COLUMN_CREATED_BY = "CREATED_BY";
    /**
     * Cross joins with KMT_BACKUP and returns one UUID of a non-destroyed object that has no
     * backup date to compare against or was created after the last backup; an empty KMT_BACKUP
     * yields no rows, so the check then reports false.
     */
    private static final String EXIST_OPAQUE_WITH_NO_BACKUP_SQL_QUERY = "SELECT KMT_KMIP_OBJECT_OPAQUE.UUID FROM KMT_KMIP_OBJECT_OPAQUE, KMT_BACKUP WHERE KMT_KMIP_OBJECT_OPAQUE.DESTROYDATE IS NULL AND ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_KMIP_OBJECT_OPAQUE.INITIAL_DATE > KMT_BACKUP.LASTBACKUPDATE)) FETCH FIRST ROW ONLY ";
    private final static String CLASS_NAME = KmipOpaqueObjectEntity.class.getName();
    // Initialize the trace facility
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Private constructor; use getInstance().
     */
    private KmipOpaqueObjectEntity() {
    }

    /**
     * Get an instance of the KMIP object entity.
     *
     * @return the singleton instance
     */
    public static final KmipOpaqueObjectEntity getInstance() {
        // Creates the instance only when none exists yet.
        if (theInstance == null) theInstance = new KmipOpaqueObjectEntity();
        return theInstance;
    }

    /**
     * The factory assigns a UUID when missing, encrypts the opaque bytes and writes the row and
     * its attributes.
     */
    public OpaqueObject register(OpaqueObject opaqueObject) throws TklmDataStoreException {
        return KmipOpaqueObjectFactory.getInstance().register(opaqueObject);
    }

    /**
     * Resolves the object through the search helper, tracing the identifiers on entry and the
     * found object on exit.
     */
    public OpaqueObject lookup(String uniqueIdentifier, String identifierType) throws TklmDataStoreException {
        String methodName = "lookup(String uniqueIdentifier, String identifierType)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uniqueIdentifier, identifierType});
        KmipOpaqueObjectSearch search = KmipOpaqueObjectSearch.getInstance();
        OpaqueObject opaqueObj = search.lookup(uniqueIdentifier, identifierType);
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName, opaqueObj);
        return opaqueObj;
    }

    /**
     * An object without a UUID is left untouched; otherwise dependent rows go first and the KMT
     * object row is only flagged at the end.
     */
    public void delete(OpaqueObject opaqueObj) throws TklmDataStoreException {

        String myUuid = opaqueObj.getUUID();
        if (myUuid != null) {
            KmipEntityUtils.deleteMultivaluedAttributes(opaqueObj);
            KmipAttributeEntity.getInstance().deleteByUuid(myUuid);
            Delete delete = new Delete();
            // Removes the opaque row whose UUID column equals the object's UUID.
            delete.delete(KmipOpaqueObjectEntity.TABLE_NAME, null, "UUID", myUuid);
            deleteFromKMTObject(myUuid);
        }
    }

    /**
     * Does not delete the KMT object row; it updates that row so column1 becomes "Y".
     */
    private void deleteFromKMTObject(String keyUuid) {
        KMTObject objChanges = new KMTObject();
        objChanges.setColumn1("Y");
        KMTObjectEntity kmtObjEntity = KMTObjectEntity.getInstance();
        kmtObjEntity.update(keyUuid, objChanges);
    }

    public void update(String uuid, OpaqueObject changes) throws TklmDataStoreException {
        String methodName = "update (String, OpaqueObject)";
        // Unless secret tags may be displayed, the changes object is traced as asterisks so its
        // contents stay out of the trace.
        if (PropertyChecker.shouldDisplaySecretTags()) this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid, changes});
        else this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid, "******"});
        // A null UUID or null changes ends the call after an exit trace, with nothing written.
        if (uuid == null || changes == null) {
            this.debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null parameters");
            return;
        }

        KmipOpaqueObjectUpdate update = KmipOpaqueObjectUpdate.getInstance();
        update.update(uuid, changes);
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    public boolean existOpaqueWithNoBackup() throws TklmDataStoreException {
        String methodName = "existOpaqueWithNoBackup ()";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
        boolean returnFlag = false;
        ResultSet rs = null;
        Search search = new Search();
        String sql = EXIST_OPAQUE_WITH_NO_BACKUP_SQL_QUERY;
        NamedParameters filterParams = new NamedParameters();
        // The query has no placeholders, so an empty parameter set is passed; a null result set is
        // read as no unbacked object.
        rs = search.executeSQL(sql, filterParams);
        if (rs == null) {
            return false;
        }
        try {
            // A single row is enough because the query only tests whether any unbacked object
            // exists.
            if (rs.next()) {
                returnFlag = true;
            }
        } catch (java.sql.SQLException sqlException) {
            // SQL errors go to the shared handler and the method then answers false.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            returnFlag = false;
        } finally {
            try {
                if (rs != null) {
                    // The statement behind the result set is closed first, then the result set
                    // itself.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (java.sql.SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        return returnFlag;
    }

    /**
     * Rewrites every row whose OWNER equals oldThumb to newThumb in one statement and traces the
     * affected row count.
     */
    public void updateObjectsOwnerValue(String oldThumb, String newThumb) throws TklmDataStoreException {
        String methodName = "updateObjectOwnerValue";
        PreparedStatement pstmt = null;
        int updatedRows;
        String updateOwnerSQL = "UPDATE KMT_KMIP_OBJECT_OPAQUE SET OWNER=? WHERE OWNER=?";
        try {
            pstmt = Utils.createPreparedStatement(updateOwnerSQL);
            pstmt.setString(1, newThumb);
            pstmt.setString(2, oldThumb);
            updatedRows = pstmt.executeUpdate();
            this.debug.trace("klmstoreapi", CLASS_NAME, "updateObjectOwnerValue", "updated " + updatedRows + " rows.");
        } catch (java.sql.SQLException sqlException) {
            // SQL failures are passed to the shared handler instead of being thrown from here.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, "updateObjectOwnerValue", sqlException);
        } finally {
            try {
                pstmt.close();
            } catch (java.sql.SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, "updateObjectOwnerValue", sqlException);
            }
        }
    }

    /**
     * Traces entry and returns the map produced by the search helper without further processing.
     */
    public Map<String, byte[]> getAllWithOpaque() throws TklmDataStoreException {
        String methodName = "getAllWithOpaque";
        this.debug.entry("klmstoreapi", CLASS_NAME, "getAllWithOpaque");
        return KmipOpaqueObjectSearch.getInstance().getAllWithOpaque();
    }

    /**
     * Hands the raw bytes to the update helper's byte-array overload; no null check on uuid or
     * data is done here, unlike update(String, OpaqueObject).
     */
    public void updateOpaqueData(String uuid, byte[] opaqueData) throws TklmDataStoreException {
        String methodName = "updateOpaqueData";
        this.debug.entry("klmstoreapi", CLASS_NAME, "updateOpaqueData");
        KmipOpaqueObjectUpdate.getInstance().update(uuid, opaqueData);
    }

    /**
     * Same bulk read as getAllWithOpaque(), with the device type id passed to the search helper as
     * a filter.
     */
    public Map<String, byte[]> getAllWithOpaque(int deviceTypeId) throws TklmDataStoreException {
        return KmipOpaqueObjectSearch.getInstance().getAllWithOpaque(deviceTypeId);

    }

}
