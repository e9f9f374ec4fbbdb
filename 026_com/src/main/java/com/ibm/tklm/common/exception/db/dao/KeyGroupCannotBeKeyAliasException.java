/*
 * Data store exception with the fixed message ID CTGKM0801E; the caller supplies only the message
 * arguments.
 */
package com.ibm.tklm.common.exception.db.dao;

public class KeyGroupCannotBeKeyAliasException extends TklmDataStoreException {

    private static final long serialVersionUID = 6259305034783928162L;

    private static final String MESSAGEID = "CTGKM0801E";

    public KeyGroupCannotBeKeyAliasException(Object[] args) {
        super(MESSAGEID, args);
    }
}
