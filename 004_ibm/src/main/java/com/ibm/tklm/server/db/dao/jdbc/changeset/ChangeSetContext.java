/*
 * Carries the object type, name and changeset UUID that describe the current changeset. The
 * no-argument constructor gives UNDEFINED and "undefined", and the UUID stays null until set.
 */
package com.ibm.tklm.server.db.dao.jdbc.changeset;

/**
 * Holds context data, representing the current changeset object
 * 
 * 
 */
public class ChangeSetContext {

    /**
     * The codes run from 0 to 7 for the concrete types and jump to 9 for UNDEFINED.
     */
    public enum OBJECT_TYPE {
        CERTIFICATE(0), KEY(1), KEYGROUPS(2), DEVICE(3), CLIENT(4), KEYPAIR(5), SECRETDATA(6), OPAQUE(7), UNDEFINED(9);

        private int code;

        private OBJECT_TYPE(int value) {
            this.code = value;
        }

        /**
         * Matching is exact and case-sensitive on the constant names, so "key" or any unknown text
         * returns UNDEFINED. A null argument throws NullPointerException at the first equals call.
         */
        public static OBJECT_TYPE getOBJECT_TYPE(String objectType) {
            if (objectType.equals(CERTIFICATE.name()))
                return CERTIFICATE;
            if (objectType.equals(KEY.name()))
                return KEY;
            if (objectType.equals(KEYGROUPS.name()))
                return KEYGROUPS;
            if (objectType.equals(CLIENT.name()))
                return CLIENT;
            if (objectType.equals(DEVICE.name()))
                return DEVICE;
            if (objectType.equals(KEYPAIR.name()))
                return KEYPAIR;
            if (objectType.equals(SECRETDATA.name()))
                return SECRETDATA;
            if (objectType.equals(OPAQUE.name()))
                return OPAQUE;
            return UNDEFINED;
        }
    }

    private OBJECT_TYPE objectType;

    private String name;
    /**
     * Neither constructor sets this, so it is null until setChangeSetUUID is called.
     */
    private String changeSetUUID;

    public ChangeSetContext(OBJECT_TYPE objType, String name) {
        this.objectType = objType;
        this.name = name;
    }

    public ChangeSetContext() {
        this(OBJECT_TYPE.UNDEFINED, "undefined");
    }

    /**
     * @return the object type
     */
    public OBJECT_TYPE getObjectType() {
        return objectType;
    }

    /**
     * @param objectType
     *            the object type to set
     */
    public void setObjectType(OBJECT_TYPE objectType) {
        this.objectType = objectType;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getChangeSetUUID() {
        return changeSetUUID;
    }

    public void setChangeSetUUID(String changeSetUUID) {
        this.changeSetUUID = changeSetUUID;
    }

    /**
     * objectType.name() throws NullPointerException if setObjectType was given null, so toString
     * needs a non-null type.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChangeSetContext [name=");
        builder.append(name);
        builder.append(", objectType=");
        builder.append(objectType.name());
        builder.append(", changeSetUUID=");
        builder.append(changeSetUUID);
        builder.append("]");
        return builder.toString();
    }
}
