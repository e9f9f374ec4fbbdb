/*
 * Reports a duplicate name under CTGKM1546E with a two-slot argument array that the setters fill:
 * type in slot 0, name in slot 1.
 */
package com.ibm.tklm.common.exception.db.dao;

public class DuplicateNameException extends TklmDataStoreException {
    private static final long serialVersionUID = 5259704962487180294L;

    private String objectName = null;
    private String nameType = null;

    public DuplicateNameException() {
        super("CTGKM1546E", new String[2]);
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * Writes slot 1, so the message shows the name second whichever setter runs first; a slot
     * never set stays null.
     */
    public void setObjectName(String name) {
        this.objectName = name;
        args[1] = objectName;
    }

    public void setObjectType(String type) {
        this.nameType = type;
        args[0] = nameType;
    }
}
