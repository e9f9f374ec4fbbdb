/*
 * Keeps one ChangeSetContext per thread through static set, get and unset. get returns null on a
 * thread until set is called there.
 */
package com.ibm.tklm.server.db.dao.jdbc.changeset;

public class CSThreadLocal {

    static public final ThreadLocal<ChangeSetContext> changesetThreadLocal = new ThreadLocal<ChangeSetContext>();

    static public void set(ChangeSetContext cs) {
        changesetThreadLocal.set(cs);
    }

    /**
     * remove clears the value, so a reused pooled thread does not see the previous context.
     */
    static public void unset() {
        changesetThreadLocal.remove();
    }

    static public ChangeSetContext get() {
        return changesetThreadLocal.get();
    }
}
