/*
 * Changes existing secret data rows in KMT_KMIP_OBJECT_SECRET_DATA under an optimistic version
 * check. update and updateSecret both reject a negative version, read the stored UUID and VERSION
 * through lookupForUpdate, and throw ConcurrentUpdateException when the stored version is newer
 * than the request. They then write the new values with VERSION set to the stored version plus
 * one, filtered by UUID. update writes the columns from detectChanges and then the attributes;
 * updateSecret writes only KEYPASSWORD. updateObjectsOwnerValue rewrites OWNER across all matching
 * rows without touching versions.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class KmipSecretDataUpdate {

    private static final KMSDebug debug = KMSDebug.getDebug();

    public static final String CLASS_NAME = KmipSecretDataUpdate.class.getName();

    private static KmipSecretDataUpdate theInstance = null;

    /**
     * Read once when the instance is built; when false, entry traces show "******" in place of the
     * changes.
     */
    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    private KmipSecretDataUpdate() {
    }

    public static KmipSecretDataUpdate getInstance() {
        if (theInstance == null) {
            theInstance = new KmipSecretDataUpdate();
        }
        return theInstance;
    }

    /**
     * Updates a object stored in the database with the specified kmip UUID.
     * 
     * @param uuid
     *            the UUID.
     * @param changes
     *            the object containing the updates made to the stored
     *            object.
     * @throws TklmDataStoreException
     */
    public void update(String uuid, SecretData changes) throws TklmDataStoreException {
        // changes must not be null, since both trace branches read it before any check.
        String methodName = "update(String, SecretData)";
        if(shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid, changes.toString()});
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid, "******"});
        }

        // Example: stored version 3 with request 2 throws ConcurrentUpdateException; request 3
        // writes VERSION 4 and sets 4 on changes. A request above the stored version, such as 5,
        // also passes, because only stored > requested is rejected.
        int versionInUpdateRequest = changes.getVersion();
        if (versionInUpdateRequest < 0) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(versionInUpdateRequest);
            throw ive;
        }
        // lookupForUpdate itself throws ObjectDoesNotExistException of type KEY when no row
        // matches; the check below builds one of type SECRET_DATA that also carries the alias.
        SecretData currentKey = lookupForUpdate(uuid);

        if (currentKey == null) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(uuid);
            odnee.setObjectName(changes.getAlias());
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
            throw odnee;
        }
        int versionInStore = currentKey.getVersion();
        if (versionInStore > versionInUpdateRequest) {
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(versionInUpdateRequest);
            throw cue;
        }
    
        // The UUID is copied onto changes because the attribute updates at the end receive only
        // the object.
        changes.setUUID(uuid);
        NamedParameters updateParams = detectChanges(changes);
        // The row and its version change only when detectChanges produced at least one column; the
        // attribute updates below run in either case.
        if (updateParams != null && updateParams.size() > 0) {
            int newVersion = versionInStore + 1;
            updateParams.addParam("VERSION", newVersion);

            // Filters
            NamedParameters filterParams = new NamedParameters();
            filterParams.addParam("UUID", uuid);

            Update update = new Update();
            update.execute("KMT_KMIP_OBJECT_SECRET_DATA", "", updateParams, filterParams);
            // The caller's object gets the new version so it can be passed to update again without
            // reloading.
            changes.setVersion(newVersion);
        }

        KmipEntityUtils.updateMultivaluedAttributes(changes);
        KmipAttributeUpdate.getInstance().update(changes);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    /**
     * Writes secret into KEYPASSWORD as given, with no encryption in this method; lookupByUuid
     * decrypts that column on reading, so a value EncryptionManager cannot decrypt makes later
     * lookups of this UUID fail. Attributes are not touched.
     */
    public void updateSecret(String uuid, String secret, int version) throws TklmDataStoreException {
        String methodName = "updateSecret(uuid,secret,version)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        if (version < 0) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(version);
            throw ive;
        }
        SecretData currentKey = lookupForUpdate(uuid);

        if (currentKey == null) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(uuid);
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
            throw odnee;
        }
        int versionInStore = currentKey.getVersion();
        if (versionInStore > version) {
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(version);
            throw cue;
        }

        NamedParameters updateParams = new NamedParameters();
        updateParams.addParam("KEYPASSWORD", secret);
        // Same versioning rule as update, but VERSION is always incremented because KEYPASSWORD is
        // always written.
        int newVersion = versionInStore + 1;
        updateParams.addParam("VERSION", newVersion);

        // Filters
        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("UUID", uuid);

        Update update = new Update();
        update.execute("KMT_KMIP_OBJECT_SECRET_DATA", "", updateParams, filterParams);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    /**
     * Does not compare against the stored row: it returns PREVSTATE unless it is -1, plus whatever
     * single-valued attributes KmipEntityUtils adds from changes.
     */
    private NamedParameters detectChanges(SecretData changes) throws TklmDataStoreException {
        String methodName = "detectChanges(SecretData)";
        if(shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{changes.toString()});
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{"******"});
        }

        NamedParameters np = new NamedParameters();
        if(changes.getPreviousState()!=-1) {
            np.addParam("PREVSTATE", changes.getPreviousState());
        }
        KmipEntityUtils.appendSinglevaluedAttributes(np, changes);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);

        return np;
    }

    /**
     * Returns a SecretData holding only the stored UUID and VERSION, which is all the version
     * check needs.
     */
    private static SecretData lookupForUpdate(String uuid) throws TklmDataStoreException {
        String methodName = "lookupForUpdate (String)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});

        Search search = new Search();
        ResultSet rs = search.lookupForUpdate("KMT_KMIP_OBJECT_SECRET_DATA", "", uuid);
        SecretData secretData = null;

        try {
            if (rs.next()) {
                secretData = processForUpdateRow(rs);
            } else {
                // The exit trace is written here because the throw skips the one at the end of the
                // method.
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "Key with uuid " + uuid + "does not exist.");
                ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
                odnee.setObjectUUID(uuid);
                odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
                throw odnee;
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    // The statement is closed through the result set; close failures also go to
                    // the shared SQL handler.
                    rs.getStatement().close();
                    rs.close();
                }
                rs = null;
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName, secretData.toString());

        return secretData;
    }

    /**
     * The caller has already moved rs to a row; only UUID and VERSION are read from it.
     */
    private static SecretData processForUpdateRow(ResultSet rs) throws SQLException {
        String methodName = "processForUpdateRow(ResultSet)";

        SecretData secretData = new SecretData();
        secretData.setUUID(rs.getString("UUID"));
        secretData.setVersion(rs.getInt("VERSION"));
        debug.exit("klmstoreapi", CLASS_NAME, methodName,
                "Uuid=" + secretData.getUUID() + ",Version=" + secretData.getVersion());

        return secretData;
    }

    /**
     * Replaces OWNER with newThumb in every row whose OWNER equals oldThumb; zero matches only
     * traces "updated 0 rows". VERSION is not incremented, so later version checks do not see this
     * change.
     */
    public void updateObjectsOwnerValue(String oldThumb, String newThumb) throws TklmDataStoreException {
        String methodName = "updateObjectOwnerValue";
        PreparedStatement pstmt = null;
        String updateOwnerSQL = "UPDATE KMT_KMIP_OBJECT_SECRET_DATA SET OWNER=? WHERE OWNER=?";
        try {
            pstmt = Utils.createPreparedStatement(updateOwnerSQL);
            pstmt.setString(1, newThumb);
            pstmt.setString(2, oldThumb);
            int updatedRows = pstmt.executeUpdate();
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "updated " + updatedRows + " rows.");
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {

            try {
                // pstmt is closed whether or not the update succeeded.
                pstmt.close();
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
    }

}
