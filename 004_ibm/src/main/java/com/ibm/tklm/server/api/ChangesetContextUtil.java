/*
 * Opens and closes the change-set context held by CSThreadLocal around a named operation.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.changeset.CSThreadLocal;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

public final class ChangesetContextUtil {
    public static void clearCSContext(String method) {
        // Removes the context only if its name equals method, so a nested call cannot clear an
        // outer caller's context.
        if ((CSThreadLocal.get() != null) && (CSThreadLocal.get().getName().equals(method)))
            CSThreadLocal.unset();
    }

    public static void initializeCSContext(ChangeSetContext.OBJECT_TYPE type, String method) throws KLMException {
        // Creates a context with a fresh UUID only when none is set; otherwise the existing one is
        // kept.
        if (CSThreadLocal.get() == null) {
            ChangeSetContext changeSetContext = new ChangeSetContext(type, method);
            changeSetContext.setChangeSetUUID(UUIDFactory.getInstance().createUUID("CHG_TRACK"));
            CSThreadLocal.set(changeSetContext);
        }
    }
}
