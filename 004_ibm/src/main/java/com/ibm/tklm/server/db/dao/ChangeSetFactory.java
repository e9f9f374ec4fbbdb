/*
 * Turns a KLMChangeSet into one new row of the change-set tracking table and returns the same
 * object with its blanks filled. createChangeSet first lets a change set held in CSThreadLocal
 * supply the object type, name and change set UUID. getNamedParametersMap then maps the fields to
 * column names and sets missing timestamps on the object itself, and an Insert writes the row.
 * Callers share the single instance that getInstance returns.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.changeset.CSThreadLocal;

import java.sql.Timestamp;
import java.util.Date;

public class ChangeSetFactory {

    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static ChangeSetFactory factory = null;

    private final static String className = ChangeSetFactory.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Read once when the instance is built; when false, the entry trace shows a masked placeholder
     * in place of the change set's contents.
     */
    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    public static ChangeSetFactory getInstance() {
        if (factory == null) {
            factory = new ChangeSetFactory();
        }
        return factory;
    }

    /**
     * External API to create a change set
     * 
     * @param changeset
     *            The changesetObject to persist in the database
     * @return the persisted change set object.
     * 
     */
    public KLMChangeSet createChangeSet(KLMChangeSet changeset) throws TklmDataStoreException {
        final String methodName = "createChangeSet(changeset)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", className, methodName, new Object[] { changeset });
        } else {
            debug.entry("klmstoreapi", className, methodName, new Object[] { "******" });
        }

        final Insert insert = new Insert();
        // A change set bound to the current thread takes precedence: its object type (as the enum
        // constant's name), name and UUID replace whatever the caller set before the row is built.
        if(CSThreadLocal.get() != null){
        	changeset.setObjectType(CSThreadLocal.get().getObjectType().name());
        	changeset.setName(CSThreadLocal.get().getName());
        	changeset.setChangeSetUUID(CSThreadLocal.get().getChangeSetUUID());
        }
        NamedParameters params = getNamedParametersMap(changeset);
        // Writes the mapped columns as a single row of KMT_CHANGESET_TRACK.
        insert.executeWithColumnPositions(ChangeSetEntity.TABLE_NAME, "", params);

        debug.exit("klmstoreapi", className, methodName, changeset);
        return changeset;
    }

    /**
     * Create the named parameters that are used to create a new entry in the
     * database.
     * 
     * @param changeset
     *            the change set to map
     * @return NamedParameters
     */
    private NamedParameters getNamedParametersMap(KLMChangeSet changeset) {
        final String methodName = "getNamedParametersMap(changeset)";
        debug.entry("klmstoreapi", className, methodName);

        NamedParameters np = new NamedParameters();

        // add the changeset attributes mapped to the changeset table column
        // names.
        np.addParam(ChangeSetEntity.REF_TABLE_NAME, changeset.getReferencedTableName());
        // Optional fields with a null value get no parameter entry, while the referenced table
        // name and the operation type are always added, even when null.
        if(changeset.getObjectType() != null){
        	np.addParam(ChangeSetEntity.OBJECT_TYPE, changeset.getObjectType());
        }
        if(changeset.getName() != null){
        	np.addParam(ChangeSetEntity.NAME, changeset.getName());
        }
        if(changeset.getChangeSetUUID() != null){
        	np.addParam(ChangeSetEntity.UUID, changeset.getChangeSetUUID());
        }
        if(changeset.getReferencedUUID() != null){
        	np.addParam(ChangeSetEntity.REF_UUID, changeset.getReferencedUUID());
        }
        if(changeset.getReferencedNameAlias() != null){
        	np.addParam(ChangeSetEntity.REF_NAME_ALIAS, changeset.getReferencedNameAlias());
        }
        np.addParam(ChangeSetEntity.OPERATION_TYPE, changeset.getOperationType());
        
        Date now = new Date();
        // The defaults are written back into the change set, so the caller sees the stored times;
        // with both times null, both become the same instant.
        if (changeset.getCreationTime() == null) {
            changeset.setCreationTime(now);
        }
        np.addParam(ChangeSetEntity.CREATION_TIME, TKLMUtil.formatDateToUTC(changeset.getCreationTime()));

        // An update time left unset copies the creation time, e.g. a creation time of T and no
        // update time stores T in both columns.
        if (changeset.getUpdatedTime() == null) {
            changeset.setUpdatedTime(changeset.getCreationTime());
        }
        np.addParam(ChangeSetEntity.LAST_UPDATE_TIME, TKLMUtil.formatDateToUTC(changeset.getUpdatedTime()));

        debug.exit("klmstoreapi", className, methodName);
        return np;
    }

    /**
     * Helper method to convert time to time stamp.
     * 
     * @param date
     *            the date to convert, may be null
     * @return the time stamp, or null if date is null
     */
    private Timestamp convertToTimestamp(Date date) {
        final String methodName = "convertToTimeStamp (Date)";
        Timestamp ts = null;
        debug.entry("klmstoreapi", className, methodName, new Object[] { date });
        // A null date yields a null Timestamp, and the exit trace then logs null without calling
        // toString.
        if (date != null) {
            ts = new Timestamp(date.getTime());
        }
        debug.exit("klmstoreapi", className, methodName, (date == null) ? null : ts.toString());
        return ts;
    }

}
