/*
 * Describes one recorded change to a referenced row: its table, UUID, name alias, operation code,
 * times and a Parameters payload. The payload exists twice, as a Parameters object and as its
 * Java-serialized bytes in referencedObjectMap. The two update methods copy one form into the
 * other, so callers convert explicitly after changing one side and before using the other.
 * CHANGE_OPERATION_TYPE maps operation names and numeric codes to its constants, falling back to
 * CREATE for anything it does not know.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.util.PropertyChecker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class KLMChangeSet implements Serializable {

    private static final long serialVersionUID = -7145485125718099049L;

    private String referencedTableName;
    private String referencedUUID;
    private String referencedNameAlias;

    /**
     * Holds the Java serialization of parameters; it changes only through its setter or
     * updateReferencedObjectMapFromParameters.
     */
    private byte[] referencedObjectMap; // serialized version of Parameters
    /**
     * A plain int; CHANGE_OPERATION_TYPE.getCHANGE_OPERATION_TYPE(int) turns the codes 0 to 6 into
     * constants.
     */
    private int operationType;
    private java.util.Date creationTime;
    private java.util.Date updatedTime;
    private Parameters parameters;

    private String changeSetUUID;
    private String objectType;
    private String name;

    public static enum CHANGE_OPERATION_TYPE {
        CREATE(0),
        UPDATE(1),
        DELETE(2),
        CONFLICT(3),
        SERVICE_CREATE(4),
        SERVICE_UPDATE(5),
        SERVICE_DELETE(6);

        /**
         * The numeric code given to each constant; it is kept separate from ordinal(), though the
         * declared codes 0 to 6 follow declaration order.
         */
        private int i;

        CHANGE_OPERATION_TYPE(int code) {
            this.i = code;
        }

        /**
         * Case-sensitive exact match on the constant name; an unknown string such as "update" or
         * "MOVE" returns CREATE, and a null argument throws NullPointerException from equals.
         */
        public static CHANGE_OPERATION_TYPE getCHANGE_OPERATION_TYPE(String chnageOperationType) {
            if (chnageOperationType.equals(CHANGE_OPERATION_TYPE.CREATE.name())) {
                return CHANGE_OPERATION_TYPE.CREATE;
            } else if (chnageOperationType.equals(CHANGE_OPERATION_TYPE.UPDATE.name())) {
                return CHANGE_OPERATION_TYPE.UPDATE;
            } else if (chnageOperationType.equals(CHANGE_OPERATION_TYPE.DELETE.name())) {
                return CHANGE_OPERATION_TYPE.DELETE;
            } else if (chnageOperationType.equals(CHANGE_OPERATION_TYPE.SERVICE_CREATE.name())) {
                return CHANGE_OPERATION_TYPE.SERVICE_CREATE;
            } else if (chnageOperationType.equals(CHANGE_OPERATION_TYPE.SERVICE_UPDATE.name())) {
                return CHANGE_OPERATION_TYPE.SERVICE_UPDATE;
            } else if (chnageOperationType.equals(CHANGE_OPERATION_TYPE.SERVICE_DELETE.name())) {
                return CHANGE_OPERATION_TYPE.SERVICE_DELETE;
            } else if (chnageOperationType.equals(CHANGE_OPERATION_TYPE.CONFLICT.name())) {
                return CHANGE_OPERATION_TYPE.CONFLICT;
            }

            return CHANGE_OPERATION_TYPE.CREATE;
        }

        /**
         * Maps the codes 0 to 6 to their constants; any other number, such as -1 or 7, returns
         * CREATE.
         */
        public static CHANGE_OPERATION_TYPE getCHANGE_OPERATION_TYPE(int ordinal) {
            switch (ordinal) {
            case 0:
                return CHANGE_OPERATION_TYPE.CREATE;
            case 1:
                return CHANGE_OPERATION_TYPE.UPDATE;
            case 2:
                return CHANGE_OPERATION_TYPE.DELETE;
            case 3:
                return CHANGE_OPERATION_TYPE.CONFLICT;
            case 4:
                return CHANGE_OPERATION_TYPE.SERVICE_CREATE;
            case 5:
                return CHANGE_OPERATION_TYPE.SERVICE_UPDATE;
            case 6:
                return CHANGE_OPERATION_TYPE.SERVICE_DELETE;
            default:
                return CHANGE_OPERATION_TYPE.CREATE;
            }
        }

    }

    public String getReferencedTableName() {
        return referencedTableName;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReferencedTableName(String referencedTableName) {
        this.referencedTableName = referencedTableName;
    }

    public String getReferencedUUID() {
        return referencedUUID;
    }

    public void setReferencedUUID(String referencedUUID) {
        this.referencedUUID = referencedUUID;
    }

    public String getReferencedNameAlias() {
        return referencedNameAlias;
    }

    public void setReferencedNameAlias(String referencedNameAlias) {
        this.referencedNameAlias = referencedNameAlias;
    }

    public byte[] getReferencedObjectMap() {
        return referencedObjectMap;
    }

    public void setReferencedObjectMap(byte[] referencedObjectMap) {
        this.referencedObjectMap = referencedObjectMap;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public java.util.Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(java.util.Date creationTime) {
        this.creationTime = creationTime;
    }

    public java.util.Date getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(java.util.Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setChangeSetUUID(String changeSetUUID) {
        this.changeSetUUID = changeSetUUID;
    }

    public String getChangeSetUUID() {
        return this.changeSetUUID;
    }

    public String toString() {
        // Both branches print the same fields, except that referencedNameAlias is shown as
        // asterisks when PropertyChecker.shouldDisplaySecretTags returns false.
        if (PropertyChecker.shouldDisplaySecretTags()) {
            return "objectType=" + objectType + ", name=" + name + ", changeSetUUID=" + changeSetUUID
                    + ", operationType=" + operationType + ", referencedTableName=" + referencedTableName
                    + ", referencedUUID=" + referencedUUID + ", referencedNameAlias=" + referencedNameAlias
                    + ", parameters=" + parameters + ", referencedObjectMap=" + (referencedObjectMap != null?new String(referencedObjectMap):null);
        } else {
            return "objectType=" + objectType + ", name=" + name + ", changeSetUUID=" + changeSetUUID
                    + ", operationType=" + operationType + ", referencedTableName=" + referencedTableName
                    + ", referencedUUID=" + referencedUUID + ", referencedNameAlias=******" + ", parameters="
                    + parameters + ", referencedObjectMap=" + (referencedObjectMap != null?new String(referencedObjectMap):null);
        }
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Does nothing when parameters is null, so earlier bytes stay in referencedObjectMap; the
     * Parameters object must be serializable or writeObject throws.
     */
    public void updateReferencedObjectMapFromParameters() throws IOException {
        if (parameters != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(this.parameters);
            // Replaces the byte array as a whole, so anyone holding the old array keeps the
            // previous content.
            this.referencedObjectMap = out.toByteArray();
        }

    }

    public void updateParametersFromReferencedObjectMap() throws IOException, ClassNotFoundException {
        // Does nothing when there are no bytes, so current parameters are kept; bytes holding some
        // other type throw ClassCastException on the cast.
        if (referencedObjectMap != null) {

            ByteArrayInputStream in = new ByteArrayInputStream(referencedObjectMap);
            ObjectInputStream is = new ObjectInputStream(in);
            parameters = (Parameters) is.readObject();
        }
    }
}
