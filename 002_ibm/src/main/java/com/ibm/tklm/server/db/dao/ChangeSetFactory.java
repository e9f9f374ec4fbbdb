/*
 * Inserts one row into KMT_CHANGESET_TRACK for each changeset passed in. createChangeSet first
 * stamps the object type, name and changeset UUID from the thread's ChangeSetContext held by
 * CSThreadLocal, or uses defaults when none is set. getNamedParametersMap then maps the fields
 * onto the column names defined in ChangeSetEntity, defaulting the timestamps, and Insert writes
 * the row. The same object is changed in place and returned.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.changeset.CSThreadLocal;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.sql.Timestamp;
import java.util.Date;

public class ChangeSetFactory {

    /**
     * Created lazily by getInstance and returned on every later call.
     */
    private static ChangeSetFactory factory = null;

    private static final String className = ChangeSetFactory.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    public static ChangeSetFactory getInstance() {
        if (factory == null) {
            factory = new ChangeSetFactory();
        }
        return factory;
    }

    /**
     * Changes the given object in place, then inserts it and returns it.
     */
    public KLMChangeSet createChangeSet(KLMChangeSet changeset) throws KLMException {

        String methodName = "createChangeSet(changeset)";

        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.entry("klmstoreapi", className, "createChangeSet(changeset)", new Object[] { changeset });
        } else {
            debug.entry("klmstoreapi", className, "createChangeSet(changeset)", new Object[] { "******" });
        }

        Insert insert = new Insert();
        
        // Changesets recorded without a ChangeSetContext on this thread get the
        // undefined object type and a newly generated UUID.
        if (CSThreadLocal.get() != null) {
            // Values from the thread's context replace anything the caller set on these three
            // fields.
            changeset.setObjectType(CSThreadLocal.get().getObjectType().name());
            changeset.setName(CSThreadLocal.get().getName());
            changeset.setChangeSetUUID(CSThreadLocal.get().getChangeSetUUID());
        } else {
            // With no context, the caller's name is kept as is, and the UUID comes from the
            // CHG_TRACK sequence in UUIDFactory.
            changeset.setObjectType(ChangeSetContext.OBJECT_TYPE.UNDEFINED.name());
            changeset.setChangeSetUUID(UUIDFactory.getInstance().createUUID("CHG_TRACK"));
        }

        NamedParameters params = getNamedParametersMap(changeset);

        // Inserts only the columns present in the map.
        insert.executeWithColumnPositions(ChangeSetEntity.TABLE_NAME, "", params);

        debug.exit("klmstoreapi", className, "createChangeSet(changeset)", changeset);

        return changeset;
    }

    /**
     * REF_TABLE_NAME and OPERATION_TYPE are always added, even when null; the other optional
     * columns are added only when set, so a null leaves that column out of the insert.
     */
    private NamedParameters getNamedParametersMap(KLMChangeSet changeset) {

        String methodName = "getNamedParametersMap(changeset)";
        debug.entry("klmstoreapi", className, "getNamedParametersMap(changeset)");

        NamedParameters np = new NamedParameters();
        np.addParam(ChangeSetEntity.REF_TABLE_NAME, changeset.getReferencedTableName());

        if (changeset.getObjectType() != null) {
            np.addParam(ChangeSetEntity.OBJECT_TYPE, changeset.getObjectType());
        }

        if (changeset.getName() != null) {
            np.addParam(ChangeSetEntity.NAME, changeset.getName());
        }

        if (changeset.getChangeSetUUID() != null) {
            np.addParam(ChangeSetEntity.UUID, changeset.getChangeSetUUID());
        }

        if (changeset.getReferencedUUID() != null) {
            np.addParam(ChangeSetEntity.REF_UUID, changeset.getReferencedUUID());
        }

        if (changeset.getReferencedNameAlias() != null) {
            np.addParam(ChangeSetEntity.REF_NAME_ALIAS, changeset.getReferencedNameAlias());
        }

        if (changeset.getReferencedObjectMap() != null) {
            np.addParam(ChangeSetEntity.REF_OBJECT_MAP, changeset.getReferencedObjectMap());
        }

        np.addParam(ChangeSetEntity.OPERATION_TYPE, changeset.getOperationType());

        Date now = new java.util.Date();
        
        // Missing timestamps are filled in on the object itself. A new changeset gets creation and
        // update time both set to now. A caller-supplied creation time T with no update time gives
        // T for both, formatted as UTC strings.
        if (changeset.getCreationTime() == null) {
        	changeset.setCreationTime(now);
        }
        
        np.addParam(ChangeSetEntity.CREATION_TIME, TKLMUtil.formatDateToUTC(changeset.getCreationTime()));
            
        if (changeset.getUpdatedTime() == null) {
        	changeset.setUpdatedTime(changeset.getCreationTime());
        }
        
        np.addParam(ChangeSetEntity.LAST_UPDATE_TIME, TKLMUtil.formatDateToUTC(changeset.getUpdatedTime()));
        
        debug.exit("klmstoreapi", className, "getNamedParametersMap(changeset)");
        return np;
    }

    /**
     * Returns null for a null date; otherwise a Timestamp with the same millisecond value.
     */
    private Timestamp convertToTimestamp(Date date) {
        String methodName = "convertToTimeStamp (Date)";

        Timestamp ts = null;
        debug.entry("klmstoreapi", className, "convertToTimeStamp (Date)", new Object[] { date });

        if (date != null) {
        	ts = new Timestamp(date.getTime());
        }

        debug.exit("klmstoreapi", className, "convertToTimeStamp (Date)", (date == null ? null : ts.toString()));
        return ts;
    }

}
